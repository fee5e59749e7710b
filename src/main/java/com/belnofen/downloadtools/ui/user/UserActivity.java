/*
 * Shows and edits the signed-in account's profile: initData fills the views from AppPref's cached
 * user info, and initView wires each row to an action. Phone and email binding use dialogs with
 * two callbacks: the first checks the address against the server and requests a code, and the
 * second submits the code. Phone codes come through SMSSDK, whose handler from initData starts the
 * open dialog's timer. QQ binding runs qqLogin → loginQQListener → getQQUserInfo → qqInfoListener
 * → loginApp. WeChat binding sends an auth request and resumes in onEvent when a WeiXin event
 * arrives, which then also calls loginApp. onDestroy undoes the EventBus and SMSSDK registrations
 * made in initData.
 */
package com.belnofen.downloadtools.ui.user;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.blankj.utilcode.util.ToastUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.belnofen.downloadtools.R;
import com.belnofen.downloadtools.app.AppActivity;
import com.belnofen.downloadtools.http.HttpClient;
import com.belnofen.downloadtools.ui.activity.HomeActivity;
import com.belnofen.downloadtools.ui.user.m.SimpleIUiListener;
import com.belnofen.downloadtools.utils.ViewHelper;
import com.promisex.PromiseX;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.wan.tools.wxapi.WeiXin;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class UserActivity extends AppActivity {
    /**
     * Created by qqLogin on its first run; both QQ listeners read it, so they depend on qqLogin
     * having run first.
     */
    Tencent mTencent = null;
    /**
     * Rebuilt on each getQQUserInfo call from the token held by mTencent.
     */
    UserInfo mInfo = null;
    /**
     * Set when the phone dialog's send-code callback runs, so the SMSSDK handler registered in
     * initData can start that dialog's countdown after the code request completes.
     */
    private EditPhone inputPhoneDialog;
    /**
     * Receives the QQ profile requested by getQQUserInfo and passes the open id, avatar and
     * nickname to loginApp with type "qq".
     */
    IUiListener qqInfoListener = (new IUiListener() {

        @Override
        public void onComplete(Object o) {
            // A failed cast or a missing field throws here, and any exception shows a short
            // failure toast instead of binding.
            try {
                JSONObject json = (JSONObject) o;
                String avatar = json.getString("figureurl_qq_2");
                String nick = json.getString("nickname");
                loginApp(mTencent.getOpenId(), avatar, nick, "qq");
            } catch (Exception e) {
                ToastUtils.showShort("登录失败：code 3");
            }

        }

        // Errors, cancellation and warnings from the profile request are dropped without feedback.
        @Override
        public void onError(UiError error) {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onWarning(int code) {
        }
    });

    /**
     * Sends the third-party account (open id, avatar, nickname and a type of "qq" or "wx") to the
     * bind endpoint while a loading popup is shown. The request runs on the IO scheduler and its
     * result is handled on the main thread, so the views can be updated directly.
     */
    private void loginApp(String openId, String avatar, String nickname, String type) {
        LoadingPopupView loading = new XPopup.Builder(this).asLoading("正在绑定");
        loading.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("openId", openId);
        map.put("avatar", avatar);
        map.put("nickname", nickname);
        map.put("type", type);
        HttpClient.getApi()
                .bindApp(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    // The popup is dismissed before the result is checked; a network error only
                    // dismisses it.
                    loading.dismiss();
                    // Any code other than 200 shows the server's message in an alert.
                    if (res.getCode() != 200) {
                        alert(res.getMsg());
                    } else {
                        com.belnofen.downloadtools.ui.user.m.UserInfo data = res.getData();
                        // Both the QQ and WeChat rows are refreshed from the returned data: a row
                        // shows the nickname when its id is non-null and "未绑定" otherwise.
                        viewHelper
                                .setText(R.id.qq, (data.getQqid() == null) ? "未绑定" : data.getQq_nick())
                                .setText(R.id.wx, (data.getWxid() == null) ? "未绑定" : data.getWx_nick());
                    }
                }, (throwable) -> loading.dismiss());
    }

    /**
     * Opens the Matisse picker for a single image. Request code 5568 is matched in
     * onActivityResult, which displays and stores the chosen URI.
     */
    void changeAvatar() {
        Matisse.from(this).choose(MimeType.ofImage()) // 选择 mime 的类型
                .countable(true) // 显示选择的数量
                .maxSelectable(1) // 图片选择的最多数量
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) // 图片显示的方向：可选竖屏、横屏
                .thumbnailScale(0.55f) // 缩略图的比例
                .imageEngine(new GlideEngine()) // 使用的图片加载引擎
                .showPreview(false) // 选择图片后是否进入预览界面
                .forResult(5568); // 设置作为标记的请求码
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user;
    }

    /**
     * Needs mTencent to already hold the access token and open id set by loginQQListener; the
     * profile arrives in qqInfoListener.
     */
    void getQQUserInfo() {
        mInfo = new UserInfo(this, mTencent.getQQToken());
        mInfo.getUserInfo(qqInfoListener);
    }

    /**
     * Built in initData over the window's decor view and reused by later callbacks to update rows,
     * so those callbacks assume initData has already run.
     */
    private ViewHelper viewHelper;

    @Override
    protected void initData() {
        // Every row is filled from the cached user info. A locally picked avatar URI saved by
        // onActivityResult takes precedence over the server avatar, and a null phone, QQ, WeChat
        // or email field shows "未绑定".
        com.belnofen.downloadtools.ui.user.m.UserInfo data = AppPref.get().getUserInfo();
        // The key row is visible only when the user string is exactly 32 characters long; userCopy
        // shows and copies that same string.
        viewHelper = ViewHelper.from(getWindow().getDecorView())
                .setImage(R.id.avatar, (AppPref.get().getUserAvatar() != null) ? AppPref.get().getUserAvatar() : data.getAvatar())
                .setText(R.id.nick, data.getNick())
                .setText(R.id.nick2, data.getNick())
                .setText(R.id.phone, (data.getPhone() == null) ? "未绑定" : data.getPhone())
                .setText(R.id.qq, (data.getQqid() == null) ? "未绑定" : data.getQq_nick())
                .setText(R.id.wx, (data.getWxid() == null) ? "未绑定" : data.getWx_nick())
                .setText(R.id.email, (data.getEmail() != null) ? data.getEmail() : "未绑定")
                .visible(R.id.item_key, data.getUser().length() == 32);
        // Registering lets onEvent receive WeiXin results; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // A completed code request starts the phone dialog's timer through runOnUiThread. Any
        // result that is not complete, whatever the event, shows its data as a toast.
        SMSSDK.registerEventHandler(new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                System.out.println("afterEvent," + event + "," + result + "," + data);
                if (result == SMSSDK.RESULT_COMPLETE) {
                    if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                        runOnUiThread(() -> inputPhoneDialog.startTimer());
                    }
                } else {
                    ToastUtils.showShort(String.valueOf(data));
                }

            }
        });
    }

    @Override
    protected void initView() {
        setupToolbarAsBack(R.id.toolbar, "个人中心");
        findViewById(R.id.avatar).setOnClickListener(v -> changeAvatar());
        findViewById(R.id.loginOut).setOnClickListener(v -> loginOut());
        findViewById(R.id.item_key).setOnClickListener(v -> userCopy());
        findViewById(R.id.item_destroy).setOnClickListener(v -> item_destroy());
        findViewById(R.id.item_nick).setOnClickListener(v -> item_nick());
        findViewById(R.id.item_pass).setOnClickListener(v -> item_pass());
        findViewById(R.id.item_email).setOnClickListener(v -> item_email());
        findViewById(R.id.item_phone).setOnClickListener(v -> item_phone());
        // The QQ and WeChat rows start binding flows that return early when the account already
        // has that id.
        findViewById(R.id.item_qq).setOnClickListener(v -> qqLogin());
        findViewById(R.id.item_wx).setOnClickListener(v -> wxLogin());
    }

    /**
     * Shows the DestoryUser popup; its confirm callback logs out through AppPref with the
     * arguments true and 3 and then closes this screen.
     */
    void item_destroy() {
        new XPopup.Builder(this)
                .autoDismiss(true)
                .asCustom(new DestoryUser(this, () -> {
                    AppPref.get().loginOut(true, 3);
                    finish();
                }))
                .show();
    }

    /**
     * The first callback runs when the dialog asks for a code. A 200 from forgetPassByEmailQuery
     * means the address already belongs to an account, so no code is sent. Otherwise sendEmailCode
     * is called.
     */
    void item_email() {
        LoadingPopupView loadingPopupView = new XPopup.Builder(this).asLoading("加载中");
        EditEmail.apply(this, "绑定邮箱", PromiseX.when(editEmail -> {
            loadingPopupView.show();
            // The loading popup is dismissed on every result path, including the nested send
            // request.
            HttpClient.getApi().forgetPassByEmailQuery(editEmail.getEmail())
                    .compose(RxPlugin.fromNewToMainThread())
                    .subscribe(res -> {
                        if (res.getCode() == 200) {
                            loadingPopupView.dismiss();
                            toast("该邮箱已经绑定过其它账号");
                        } else {
                            HttpClient.getApi().sendEmailCode(editEmail.getEmail()).compose(RxPlugin.fromNewToMainThread())
                                    .subscribe(response -> {
                                        loadingPopupView.dismiss();
                                        // A 200 starts the dialog countdown and stores the
                                        // returned data with setCheck, because the bind request
                                        // needs it later.
                                        if (response.getCode() == 200) {
                                            editEmail.startTimer();
                                            editEmail.setCheck(response.getData());
                                        } else {
                                            toast("发送验证码失败");
                                        }
                                    }, throwable -> {
                                        loadingPopupView.dismiss();
                                        toast("邮箱被其它人绑定");
                                    });
                        }
                    }, throwable -> {
                        loadingPopupView.dismiss();
                        toast(throwable.toString());
                    });
        }), PromiseX.when(editEmail -> {
            // The second callback submits the email, the code and the stored check value. On 200
            // the email row is updated and the dialog is closed.
            HashMap<String, String> map = new HashMap<>();
            map.put("email", editEmail.getEmail());
            map.put("code", editEmail.getCode());
            map.put("check", editEmail.getCheck());
            HttpClient.getApi().bindEmail(map)
                    .compose(RxPlugin.fromNewToMainThread())
                    .subscribe(res -> {
                        if (res.getCode() == 200) {
                            viewHelper.setText(R.id.email, editEmail.getEmail());
                            editEmail.getAlertDialog().dismiss();
                            // If the response reports no password, a non-cancelable prompt leads
                            // to item_pass.
                            if (!res.isPass()) {
                                new AlertDialog.Builder(this)
                                        .setTitle("提示").setCancelable(false)
                                        .setMessage("您还未设置密码，请立即设置密码。")
                                        .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                item_pass();
                                            }
                                        }).show();
                            }
                        } else {
                            // Any non-200 bind response is reported as a wrong code.
                            Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
                        }
                    }, throwable -> {
                        Toast.makeText(this, throwable.toString(), Toast.LENGTH_SHORT).show();
                    });
        }));
    }

    void item_nick() {
        // The nickname dialog's result updates both nick views; this method makes no server call.
        EditNick.apply(this, PromiseX.when(s -> viewHelper.setText(R.id.nick, s).setText(R.id.nick2, s)));
    }

    void item_pass() {
        EditPassword.apply(this);
    }

    /**
     * Follows the same two-step shape as item_email, except that SMSSDK requests the code and the
     * SMS handler from initData starts the dialog timer.
     */
    void item_phone() {
        LoadingPopupView loadingPopupView = new XPopup.Builder(this).asLoading("加载中");
        EditPhone.apply(this, "绑定手机号", PromiseX.when((editPhone) -> {
            // Stored before the request so the SMS handler can reach this dialog.
            inputPhoneDialog = editPhone;
            loadingPopupView.show();
            HttpClient.getApi().forgetPassByPhoneQuery(editPhone.getPhone())
                    .compose(RxPlugin.fromNewToMainThread())
                    .subscribe(res -> {
                        loadingPopupView.dismiss();
                        // A 200 from the phone query means the number is taken; otherwise SMSSDK
                        // is asked to send a code to the entered number.
                        if (res.getCode() == 200) {
                            toast("该手机号已经绑定过其它账号");
                        } else {
                            // 获取验证码
                            SMSSDK.getVerificationCode("13450604", "86", editPhone.getPhone());
                        }
                    }, throwable -> {
                        loadingPopupView.dismiss();
                        toast(throwable.toString());
                    });
        }), PromiseX.when((inputPhone) -> {
            // Binding sends only the phone and the code. On 200 the phone row updates, the dialog
            // closes, and the same missing-password prompt as the email flow may follow.
            HashMap<String, String> map = new HashMap<>();
            map.put("phone", inputPhone.getPhone());
            map.put("code", inputPhone.getCode());
            HttpClient.getApi().bindPhone(map)
                    .compose(RxPlugin.fromNewToMainThread())
                    .subscribe(res -> {
                        if (res.getCode() == 200) {
                            viewHelper.setText(R.id.phone, inputPhone.getPhone());
                            inputPhone.getAlertDialog().dismiss();
                            if (!res.isPass()) {
                                new AlertDialog.Builder(this)
                                        .setTitle("提示").setCancelable(false)
                                        .setMessage("您还未设置密码，请立即设置密码。")
                                        .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                item_pass();
                                            }
                                        }).show();
                            }
                        } else {
                            toast("验证码错误");
                        }
                    }, throwable -> {
                        toast(throwable.toString());
                    });
        }));
    }

    /**
     * Logs out through AppPref with the arguments true and 2, closes this screen and opens
     * HomeActivity.
     */
    void loginOut() {
        AppPref.get().loginOut(true, 2);
        finish();
        startActivity(new Intent(this, HomeActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the picker's request code 5568 is handled here. The first
        // selected URI is shown and saved as the local avatar, which initData prefers on later
        // visits.
        if (requestCode == 5568 && resultCode == RESULT_OK) {
            List<Uri> mSelected = Matisse.obtainResult(data);
            Uri uri = mSelected.get(0);
            String head = uri.toString();
            viewHelper.setImage(R.id.avatar, head);
            AppPref.get().setUserAvatar(head);
        }
        // Every result is also forwarded to the QQ SDK, so a login started by qqLogin can reach
        // loginQQListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, loginQQListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Removes every SMSSDK handler, including the one registered in initData.
        SMSSDK.unregisterAllEventHandler();
    }

    /**
     * Runs on the main thread and acts only on type 1 events. It exchanges the event's code
     * through getAccessToken, then binds the returned open id, avatar and nickname with type "wx".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WeiXin e) {
        System.out.println("e=>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        if (e.getType()==1){
            LoadingPopupView loadingPopupView = new XPopup.Builder(this).asLoading("登录中");
            loadingPopupView.show();
            HttpClient.getApi().getAccessToken(e.getCode())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(res -> {
                        loadingPopupView.dismiss();
                        if (res.getCode() != 200) {
                            alert(res.getMsg());
                        } else {
                            loginApp(res.getData().getOpenid(),res.getData().getAvatar(),res.getData().getNickname(),"wx");
                        }
                    }, (throwable) -> loadingPopupView.dismiss());
        }
    }

    /**
     * Handles the QQ login result. A null result or a parse error shows a failure toast, and an
     * empty JSON object is ignored. Otherwise the token, expiry and open id are stored on mTencent
     * before the profile is fetched.
     */
    IUiListener loginQQListener = new SimpleIUiListener() {
        @Override
        public void onComplete(Object o) {
            if (o == null) {
                ToastUtils.showShort("登录失败：code 1");
            } else {
                try {
                    JSONObject jo = (JSONObject) o;
                    if (jo.length() != 0) {
                        String token = jo.getString("access_token");
                        String expires = jo.getString("expires_in");
                        String openId = jo.getString("openid");
                        mTencent.setAccessToken(token, expires);
                        mTencent.setOpenId(openId);
                        getQQUserInfo();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort("登录失败：code 2");
                }

            }
        }
    };

    /**
     * Returns at once if the cached user info already has a QQ id. Otherwise it creates the
     * Tencent instance once and starts a login whose result comes back through onActivityResult.
     */
    void qqLogin() {
        if (AppPref.get().getUserInfo().getQqid() != null) {
            return;
        }
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext(), getPackageName());
        }
        mTencent.login(this, "all", loginQQListener);
    }

    /**
     * The dialog shows the user string right away, but the string is copied to the clipboard only
     * when the confirm button is pressed.
     */
    void userCopy() {

        new MaterialAlertDialogBuilder(getContext())
                .setTitle("复制成功")
                .setMessage("您的登录秘钥为：" + AppPref.get().getUserInfo().getUser() + "，已为您复制到剪贴板")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(AppPref.get().getUserInfo().getUser());
                    }
                }).show();
    }

    /**
     * Created and registered on the first wxLogin call and reused afterwards.
     */
    IWXAPI wxAPI = null;

    /**
     * Returns at once if a WeChat id is already bound. The auth request's outcome comes back later
     * as a WeiXin event to onEvent.
     */
    void wxLogin() {
        if (AppPref.get().getUserInfo().getWxid() != null) {
            return;
        }
        if (wxAPI == null) {
            wxAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
            wxAPI.registerApp("YOUR_WECHAT_APP_ID");
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state is the current time in milliseconds.
        req.state = String.valueOf(System.currentTimeMillis());
        boolean data = wxAPI.sendReq(req);
        // A false return from sendReq means the request was not sent, so a failure toast is shown.
        if (!data) {
            ToastUtils.showShort("登录微信失败");
        }
    }
}
