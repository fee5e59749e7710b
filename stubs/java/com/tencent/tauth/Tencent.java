// Stand-in for the Tencent QQ SDK (com.tencent.tauth), not the SDK itself: there is no QQ app here,
// so a sign-in always answers with an error.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    private String openId;

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent();
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError("未安装QQ"));
    }

    public QQToken getQQToken() {
        return new QQToken();
    }

    public String getOpenId() {
        return openId;
    }

    /** Nothing here reads the token. */
    public void setAccessToken(String accessToken, String expires) {
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /** No QQ activity ever answers here, so no result is for QQ. */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
    }
}
