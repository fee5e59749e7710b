package com.belnofen.downloadtools.ui.user.m;

/** The WeChat user a sign-in code stands for. */
public class WxUser {
    private String openid;
    private String nickname;
    private String avatar;

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }
}
