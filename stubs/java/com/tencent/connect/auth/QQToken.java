// Stand-in for the Tencent QQ SDK (com.tencent.connect), not the SDK itself: token and openid of a sign-in.
package com.tencent.connect.auth;

public class QQToken {
    private String accessToken, expires, openId;

    public String getOpenId() {
        return openId;
    }

    public void setAccessToken(String accessToken, String expires) {
        this.accessToken = accessToken;
        this.expires = expires;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
