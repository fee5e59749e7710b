/*
 * A center popup that inflates popup_phone_login. Its onCreate wires no views and adds nothing
 * beyond the superclass call.
 */
package com.belnofen.downloadtools.ui.user;

import android.content.Context;

import com.lxj.xpopup.core.CenterPopupView;
import com.belnofen.downloadtools.R;

public class PhoneLogin extends CenterPopupView {

    public PhoneLogin(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_phone_login;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
    }
}
