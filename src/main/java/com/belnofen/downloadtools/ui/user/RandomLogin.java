/*
 * A centered popup that logs the user in with a random key, which is either one already held in
 * settings, a new one got by registering first, or one the user types in. Each path shows one
 * shared loading popup and runs its requests through fromNewToMainThread, so results are handled
 * on the main thread. The loading popup is dismissed on every outcome before the result is read. A
 * successful login saves user info through AppPref with a numeric tag (5 for the settings or
 * registered key, 6 for a typed key) and starts another activity. A failure shows a toast with the
 * server message or the exception text.
 */
package com.belnofen.downloadtools.ui.user;

import static com.belnofen.downloadtools.ui.user.RxPlugin.fromNewToMainThread;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.belnofen.downloadtools.R;
import com.belnofen.downloadtools.event.LoginEvent;
import com.belnofen.downloadtools.http.HttpClient;
import com.belnofen.downloadtools.ui.activity.HomeActivity;
import com.belnofen.downloadtools.ui.activity.LoginSuccessActivity;
import com.belnofen.hostpoll.util.ToastUtils;
import com.xunlei.downloadlib.ext.SettingUtils;

import org.greenrobot.eventbus.EventBus;

public class RandomLogin extends CenterPopupView {

    public RandomLogin(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_login_random;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        // Built once per onCreate and reused by all three flows, so each request pairs one show
        // with a dismiss on every branch.
        LoadingPopupView loadingPopupView = new XPopup.Builder(getContext()).asLoading("正在登录");

        this.findViewById(R.id.submit).setOnClickListener(v -> {
            // An absent setting reads as "", which picks the register-then-login path; any stored
            // value skips registration and logs in with it directly.
            if (TextUtils.isEmpty(SettingUtils.getStringSetting("随机登录密钥", ""))) {
                loadingPopupView.show();
                HttpClient.getApi().randomRegister()
                        .compose(fromNewToMainThread())
                        .subscribe(response -> {
                            if (response.getCode() == 200) {
                                // The key returned by registration is used at once for login and
                                // later passed to LoginSuccessActivity as the "key" extra.
                                HttpClient.getApi().randomLogin(response.getData())
                                        .compose(fromNewToMainThread())
                                        .subscribe(loginResponse -> {
                                            // Dismissed before the code check so the loading popup
                                            // closes on both success and server-side failure.
                                            loadingPopupView.dismiss();
                                            if (loginResponse.getCode() == 200) {
                                                // Tag 5 matches the stored-key path below, so both
                                                // generated-key logins save user info the same way.
                                                AppPref.get().setUserInfo(loginResponse.getData(), 5);
                                                // The cast on the next line requires the popup's
                                                // context to be an Activity; the host is closed only
                                                // after the success screen is started.
                                                getContext().startActivity(new Intent(getContext(), LoginSuccessActivity.class).putExtra("key", response.getData()));
                                                ((Activity) getContext()).finish();
                                            } else {
                                                ToastUtils.toast("登录失败：" + loginResponse.getMsg());
                                            }
                                        }, throwable -> {
                                            throwable.printStackTrace();
                                            loadingPopupView.dismiss();
                                            ToastUtils.toast("登录失败：" + throwable.toString());
                                        });
                            } else {
                                // Only this branch dismisses on a failed registration, since the
                                // nested login request was never started.
                                loadingPopupView.dismiss();
                                ToastUtils.toast("登录失败：" + response.getMsg());
                            }
                        }, throwable -> {
                            throwable.printStackTrace();
                            loadingPopupView.dismiss();
                            ToastUtils.toast("登录失败：" + throwable.toString());
                        });
            } else {
                loadingPopupView.show();
                HttpClient.getApi().randomLogin(SettingUtils.getStringSetting("随机登录密钥", ""))
                        .compose(fromNewToMainThread())
                        .subscribe(response -> {
                            loadingPopupView.dismiss();
                            if (response.getCode() == 200) {
                                AppPref.get().setUserInfo(response.getData(), 5);
                                getContext().startActivity(new Intent(getContext(), LoginSuccessActivity.class).putExtra("key", SettingUtils.getStringSetting("随机登录密钥", "")));
                                ((Activity) getContext()).finish();
                            } else {
                                ToastUtils.toast("登录失败：" + response.getMsg());
                            }
                        }, throwable -> {
                            throwable.printStackTrace();
                            loadingPopupView.dismiss();
                            ToastUtils.toast("登录失败：" + throwable.toString());
                        });
            }
        });

        // The typed text goes to randomLogin as entered, so an empty input still sends a request.
        this.findViewById(R.id.login).setOnClickListener(v -> new XPopup.Builder(getContext()).asInputConfirm("输入秘钥", "", new OnInputConfirmListener() {
            @Override
            public void onConfirm(String text) {
                loadingPopupView.show();
                HttpClient.getApi().randomLogin(text)
                        .compose(fromNewToMainThread())
                        .subscribe(response -> {
                            loadingPopupView.dismiss();
                            if (response.getCode() == 200) {
                                // Tag 6 marks a typed-key login; the sticky LoginEvent stays
                                // available to EventBus subscribers that register after it is
                                // posted, and unlike the other paths the host activity is not
                                // finished.
                                AppPref.get().setUserInfo(response.getData(), 6);
                                EventBus.getDefault().postSticky(new LoginEvent());
                                getContext().startActivity(new Intent(getContext(), HomeActivity.class));
                            } else {
                                ToastUtils.toast("登录失败：" + response.getMsg());
                            }
                        }, throwable -> {
                            throwable.printStackTrace();
                            loadingPopupView.dismiss();
                            ToastUtils.toast("登录失败：" + throwable.toString());
                        });
            }
        }).show());


    }
}
