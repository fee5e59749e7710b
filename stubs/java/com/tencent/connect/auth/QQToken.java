// Stand-in for the Tencent QQ SDK (com.tencent.connect), not the SDK itself: the openid of a sign-in.
package com.tencent.connect.auth;

public class QQToken {
    private String openId;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
