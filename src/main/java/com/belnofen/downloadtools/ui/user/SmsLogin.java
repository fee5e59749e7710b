/*
 * A centered popup that logs in with a phone number and SMS code and runs the countdown on the
 * send-code button. The login button requires the agreement checkbox and both trimmed fields
 * before calling phoneLogin, which saves user info with tag 7, posts a sticky LoginEvent, opens
 * HomeActivity and finishes the host. The send-code button checks for an 11-character number and
 * asks SMSSDK for a code. The SMSSDK handler registered in onCreate starts the countdown when that
 * request completes, and the handler is dropped in onDestroy.
 */
package com.belnofen.downloadtools.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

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

public class SmsLogin extends CenterPopupView {

    public SmsLogin(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_sms_login;
    }

    /**
     * Static, so every instance shares one countdown; it is reset to 60 each time a code is sent
     * and decremented once per second by startTimer.
     */
    private static int timer = 60;

    @Override
    protected void onCreate() {
        super.onCreate();

        LoadingPopupView loadingPopupView = new XPopup.Builder(getContext()).asLoading("正在登录");

        findViewById(R.id.login).setOnClickListener(v -> {
            CheckBox checkBox = findViewById(R.id.checked);
            // The checkbox is checked before any input is read, so an unchecked box stops the
            // login even with complete fields.
            if (!checkBox.isChecked()) {
                ToastUtils.toast("请先阅读并同意相关政策、协议");
                return;
            }

            String user = ((TextView) findViewById(R.id.user)).getText().toString().trim();
            String pass = ((TextView) findViewById(R.id.pass)).getText().toString().trim();

            // Both values are trimmed, so input made only of spaces counts as empty.
            if (user.isEmpty() || pass.isEmpty()) {
                ToastUtils.toast("请输入完整的信息");
                return;
            }

            loadingPopupView.show();
            HttpClient.getApi().phoneLogin(user, pass)
                    .compose(RxPlugin.fromNewToMainThread())
                    .subscribe(response -> {
                        loadingPopupView.dismiss();
                        if (response.getCode() == 200) {
                            // Tag 7 marks a phone login, distinct from the 5 and 6 used for
                            // random-key logins.
                            AppPref.get().setUserInfo(response.getData(), 7);
                            EventBus.getDefault().postSticky(new LoginEvent());

                            getContext().startActivity(new Intent(getContext(), HomeActivity.class));
                            ((Activity) getContext()).finish();
                        } else {
                            // Unlike the error branch, the server message is shown without a
                            // prefix.
                            ToastUtils.toast(response.getMsg());
                        }
                    }, throwable -> {
                        loadingPopupView.dismiss();
                        ToastUtils.toast("登录失败：" + throwable.toString());
                    });
        });
        findViewById(R.id.btnAllDownload).setOnClickListener(view -> {
            String phoneNum = ((TextView) findViewById(R.id.user)).getText().toString().trim();
            //判断手机号码是否合法
            if (phoneNum.length() != 11) {
                ToastUtils.toast("请输入正确手机号");
                return;
            }
            // 通过sdk发送短信验证
            SMSSDK.getVerificationCode("13450604", "86", phoneNum);
        });
        findViewById(R.id.y).setOnClickListener(v -> Broswer.open(getContext(), "file:///android_asset/隐私政策"));
        findViewById(R.id.x).setOnClickListener(v -> Broswer.open(getContext(), "file:///android_asset/用户协议"));

        // Countdown work goes through runOnUiThread because it changes the button's views.
        SMSSDK.registerEventHandler(new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                System.out.println("afterEvent," + event + "," + result + "," + data);
                // Any result other than complete, for any event, shows the event data as text.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                        ((Activity)getContext()).runOnUiThread(() -> {
                            timer = 60;
                            startTimer();
                        });
                    }
                }else {
                    ToastUtils.toast(String.valueOf(data));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every SMSSDK handler, not only the one this popup registered.
        SMSSDK.unregisterAllEventHandler();
    }
    /**
     * Redraws the button each second through postDelayed until the count drops below zero.
     * Starting from 60 it shows 60, 59 … 0, and at the tick after 0 (timer −1, about 61 seconds
     * in) it re-enables the button with the resend label.
     */
    public void startTimer() {
        if (timer < 0) {
            findViewById(R.id.btnAllDownload).setEnabled(true);
            ((TextView) findViewById(R.id.btnAllDownload)).setText("重新发送");
        } else {
            findViewById(R.id.btnAllDownload).setEnabled(false);
            ((TextView) findViewById(R.id.btnAllDownload)).setText(timer + "");
            postDelayed(() -> {
                timer--;
                startTimer();
            }, 1000);
        }

    }
}
