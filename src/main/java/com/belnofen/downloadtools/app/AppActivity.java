package com.belnofen.downloadtools.app;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.ralverel.tools.utils.RequestNetwork;
import com.ralverel.tools.utils.UpdateCheck;
import com.ralverel.tools.utils.Utils;

import java.util.HashMap;

/**
 * Base screen: onCreate sets getLayoutId() as the content, then runs initView() and initData().
 */
public abstract class AppActivity extends AppCompatActivity {
    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView();
        initData();
    }

    public Context getContext() {
        return this;
    }

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void alert(String msg) {
        new MaterialAlertDialogBuilder(this).setMessage(msg).setPositiveButton("确定", null).show();
    }

    /** Makes the toolbar the action bar, titled, with a back arrow that closes the screen. */
    public void setupToolbarAsBack(int toolbarId, String title) {
        Toolbar toolbar = findViewById(toolbarId);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    /**
     * Checks the update/config document at {@code url}: the update dialog when another version
     * exists, and its config into RemoteConfig.config. {@code manual}: the user asked (the tools
     * tab's button) rather than the start-up check, which stays quiet unless there is an update:
     * the user sees the loading dialog while the check runs.
     */
    public void checkUpdate(boolean manual, String url) {
        RequestNetwork.RequestListener update = UpdateCheck.listener(this);
        if (manual) Utils.LoadingDialog(this);
        new RequestNetwork(this).startRequestNetwork("GET", url, "", new RequestNetwork.RequestListener() {
            @Override
            public void onResponse(String tag, String response, HashMap<String, Object> responseHeaders) {
                if (manual) Utils.loadDialog.dismiss();
                update.onResponse(tag, response, responseHeaders);
                RemoteConfig.config = RemoteConfig.Config.of(Utils.config);
            }

            @Override
            public void onErrorResponse(String tag, String message) {
                if (manual) Utils.loadDialog.dismiss();
                update.onErrorResponse(tag, message);
            }
        });
    }
}
