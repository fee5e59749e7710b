/*
 * A login popup that needs the agreement box ticked and both fields filled. It then calls register
 * and, once that emits, calls login with the same credentials. A login response with code 200
 * stores the user, posts LoginEvent, opens HomeActivity and finishes the hosting activity. Any
 * other code toasts the server message. Errors from either request toast the error text, and every
 * path dismisses the loading popup.
 */
package com.belnofen.downloadtools.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.belnofen.downloadtools.R;
import com.belnofen.downloadtools.event.LoginEvent;
import com.belnofen.downloadtools.http.HttpClient;
import com.belnofen.downloadtools.ui.activity.HomeActivity;
import com.belnofen.hostpoll.util.ToastUtils;
import com.xieqing.yfoo.advertising.theme.Broswer;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class Login extends CenterPopupView {
    public Login(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_login;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Built once per popup creation and reused for every tap. It is shown before the requests
        // and dismissed on each result branch.
        LoadingPopupView loadingPopupView = new XPopup.Builder(getContext()).asLoading("正在登录");
        findViewById(R.id.login).setOnClickListener(v-> {
            CheckBox checked = findViewById(R.id.checked);
            if (!checked.isChecked()) {
                ToastUtils.toast("请先阅读并同意相关政策、协议");
                return;
            }
            String user = ((TextView)findViewById(R.id.user)).getText().toString().trim();
            String pass = ((TextView)findViewById(R.id.pass)).getText().toString().trim();
            if (user.isEmpty() || pass.isEmpty()) {
                ToastUtils.toast("请输入完整的用户名密码");
                return;
            }
            loadingPopupView.show();
            // The register response is never examined. Login runs whenever register emits a
            // response, so an account that already exists still reaches the login call.
            HttpClient.getApi().register(user, pass)
                    .compose(RxPlugin.fromNewToMainThread())
                    .subscribe(response-> {
                        HttpClient.getApi().login(user, pass)
                                .compose(RxPlugin.fromNewToMainThread())
                                .subscribe(res->{
                                    loadingPopupView.dismiss();
                                    if (res.getCode() != 200 ) {
                                        ToastUtils.toast(res.getMsg());
                                        return;
                                    }
                                    Timber.d("userInfo: "+res.getData());
                                    // Here notify is true, so setUserInfo already posts a plain
                                    // LoginEvent. The next line adds a sticky one that subscribers
                                    // registering later also receive.
                                    AppPref.get().setUserInfo(res.getData(), 4);
                                    EventBus.getDefault().postSticky(new LoginEvent());
                                    // The finish call that follows casts the popup's context to
                                    // Activity, so the popup must be shown from an Activity, or it
                                    // throws after navigation has started.
                                    getContext().startActivity(new Intent(getContext(), HomeActivity.class));
                                    ((Activity)getContext()).finish();
                                }, err -> {
                                    loadingPopupView.dismiss();
                                    ToastUtils.toast("登录失败：" + err.toString());
                                });

                    }, e -> {
                        loadingPopupView.dismiss();
                        ToastUtils.toast("登录失败：" + e.toString());
                    });
        });
        findViewById(R.id.y).setOnClickListener(v-> {
            // Both policy links open bundled asset pages through Broswer.open.
            Broswer.open(getContext(), "file:///android_asset/隐私政策");
        });
        findViewById(R.id.x).setOnClickListener(v-> {
            Broswer.open(getContext(), "file:///android_asset/用户协议");
        });
    }
}
