/*
 * Login chooser with three buttons: account and password, SMS code, or random key. Each button
 * opens its own XPopup, built with this activity as context.
 */
package com.belnofen.downloadtools.ui.activity;

import com.belnofen.downloadtools.R;
import com.belnofen.downloadtools.app.AppActivity;
import com.belnofen.downloadtools.ui.user.Login;
import com.belnofen.downloadtools.ui.user.RandomLogin;
import com.belnofen.downloadtools.ui.user.SmsLogin;
import com.lxj.xpopup.XPopup;

/** Offers the three ways to log in, each a popup that closes this screen on success. */
public class LoginActivity extends AppActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        // A new popup object is built on every click, so no input or state carries over from an
        // earlier attempt.
        findViewById(R.id.account).setOnClickListener(v -> new XPopup.Builder(this).asCustom(new Login(this)).show());
        findViewById(R.id.sms).setOnClickListener(v -> new XPopup.Builder(this).asCustom(new SmsLogin(this)).show());
        findViewById(R.id.random).setOnClickListener(v -> new XPopup.Builder(this).asCustom(new RandomLogin(this)).show());
    }

    @Override
    protected void initData() {
    }
}
