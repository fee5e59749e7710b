/*
 * Displays the key passed in the "key" extra and stores it under the setting name 随机登录密钥. The home
 * button opens HomeActivity and finishes this screen, so back does not return to it.
 */
package com.belnofen.downloadtools.ui.activity;

import android.content.Intent;
import android.widget.TextView;

import com.belnofen.downloadtools.R;
import com.belnofen.downloadtools.app.AppActivity;
import com.xunlei.downloadlib.ext.SettingUtils;

/** Shows the random-login key ("key" extra) and keeps it for the next random login. */
public class LoginSuccessActivity extends AppActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_success;
    }

    @Override
    protected void initView() {
        findViewById(R.id.home).setOnClickListener(v -> {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        });
    }

    @Override
    protected void initData() {
        String key = getIntent().getStringExtra("key");
        ((TextView) findViewById(R.id.key)).setText(key);
        SettingUtils.setStringSetting("随机登录密钥", key);
    }
}
