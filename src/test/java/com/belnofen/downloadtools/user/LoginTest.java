/*
 * Drives LoginActivity's account, sms and random login buttons against the StubServer. For each it
 * checks the toasts for bad input, the AppPref user stored after success and which activity is
 * started next. Each test opens the activity through open, which clicks one button and leaves the
 * resulting dialog for dialog() to pick up. The sms dialog also carries the two policy links,
 * checked against the app's assets. A last test reads AppPref's VIP and uid answers straight from
 * UserInfo values built by Gson.
 */
package com.belnofen.downloadtools.user;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belnofen.downloadtools.R;
import com.belnofen.downloadtools.event.LoginEvent;
import com.belnofen.downloadtools.ui.activity.HomeActivity;
import com.belnofen.downloadtools.ui.activity.LoginActivity;
import com.belnofen.downloadtools.ui.activity.LoginSuccessActivity;
import com.belnofen.downloadtools.ui.user.AppPref;
import com.belnofen.downloadtools.ui.user.m.UserInfo;
import com.google.gson.Gson;
import com.wan.stub.AppApiRoutes;
import com.xunlei.downloadlib.ext.SettingUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AccountTestBase {
    /**
     * click has already idled the looper, so the dialog this button shows can be fetched with
     * dialog() right away.
     */
    private LoginActivity open(int button) {
        LoginActivity a = start(LoginActivity.class, null);
        click(a.findViewById(button));
        return a;
    }

    /**
     * getNextStartedActivity consumes the intent, so each call sees the next one. It returns null
     * when nothing more was started.
     */
    private static String next(LoginActivity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void accountLoginRegistersThenLogsIn() throws Exception {
        LoginActivity a = open(R.id.account);
        Dialog d = dialog();
        click(d.findViewById(R.id.login));
        // The checkbox guard comes before the field check: with both fields empty, the unticked
        // box alone produces this toast.
        assertEquals("请先阅读并同意相关政策、协议", toast());
        ((CheckBox) d.findViewById(R.id.checked)).setChecked(true);
        click(d.findViewById(R.id.login));
        // With the box ticked, empty fields now give the second toast. No request is made until
        // both are filled.
        assertEquals("请输入完整的用户名密码", toast());
        type(d, R.id.user, "alice");
        type(d, R.id.pass, "secret");
        click(d.findViewById(R.id.login));
        // Login waits on the network, so the test awaits finishing instead of asserting right
        // after the click.
        await(a::isFinishing);
        assertEquals("alice", AppPref.get().getUserInfo().getUser());
        // removeStickyEvent returns the event it removed, so a non-null result proves a sticky
        // LoginEvent was posted. Removing it also keeps it out of later tests on the shared
        // default bus.
        assertNotNull(EventBus.getDefault().removeStickyEvent(LoginEvent.class));
        assertEquals(HomeActivity.class.getName(), next(a));

        // The second attempt uses the alice account created above. A wrong password must leave
        // this activity open.
        LoginActivity b = open(R.id.account);
        d = dialog();
        ((CheckBox) d.findViewById(R.id.checked)).setChecked(true);
        type(d, R.id.user, "alice");
        type(d, R.id.pass, "wrong");
        click(d.findViewById(R.id.login));
        awaitToast("密码错误");
        assertFalse(b.isFinishing());
    }

    @Test
    public void policyLinksOpenTheShippedPages() throws Exception {
        LoginActivity a = open(R.id.sms);
        // R.id.y and then R.id.x each start the browser activity, with a url extra that points
        // into the app's assets.
        click(dialog().findViewById(R.id.y));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals("com.ralverel.tools.BrowerActivity", i.getComponent().getClassName());
        assertEquals("file:///android_asset/隐私政策", i.getStringExtra("url"));
        click(dialog().findViewById(R.id.x));
        assertEquals("file:///android_asset/用户协议", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        // AssetManager.open throws when the asset is absent, so these lines prove both linked
        // pages are shipped.
        a.getAssets().open("隐私政策").close();
        a.getAssets().open("用户协议").close();
    }

    @Test
    public void smsLoginWithTheIssuedCode() {
        LoginActivity a = open(R.id.sms);
        Dialog d = dialog();
        ((CheckBox) d.findViewById(R.id.checked)).setChecked(true);
        // Ten digits, so the send button rejects the number before any request is made.
        type(d, R.id.user, "1380013800");
        click(d.findViewById(R.id.btnAllDownload));
        assertEquals("请输入正确手机号", toast());
        type(d, R.id.user, "13800138000");
        TextView send = d.findViewById(R.id.btnAllDownload);
        click(send);
        // Waits for the countdown text to read 60. The button stays disabled while it counts.
        await(() -> "60".equals(send.getText().toString()));
        assertFalse(send.isEnabled());
        // Advancing the paused main looper by one second ticks the countdown once, from 60 to 59.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("59", send.getText().toString());
        // Reads back the code the server recorded for this number, so the test can type it as a
        // user would.
        String code = AppApiRoutes.sent("13800138000");
        assertNotNull(code);

        // Picks a code that cannot match the issued one: 111111 if the issued code is 000000,
        // otherwise 000000.
        type(d, R.id.pass, code.equals("000000") ? "111111" : "000000");
        click(d.findViewById(R.id.login));
        awaitToast("验证码错误");
        type(d, R.id.pass, code);
        click(d.findViewById(R.id.login));
        await(a::isFinishing);
        assertEquals("13800138000", AppPref.get().getUserInfo().getPhone());
        assertEquals(HomeActivity.class.getName(), next(a));
    }

    @Test
    public void randomLoginRegistersOnceThenUsesTheSavedKey() {
        LoginActivity a = open(R.id.random);
        click(dialog().findViewById(R.id.submit));
        await(a::isFinishing);
        Intent success = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginSuccessActivity.class.getName(), success.getComponent().getClassName());
        String key = success.getStringExtra("key");
        // The key handed to LoginSuccessActivity is 32 characters long.
        assertEquals(32, key.length());
        int id = AppPref.get().getUserInfo().getId();

        // Starts the success screen with the same intent the login screen produced.
        LoginSuccessActivity s = start(LoginSuccessActivity.class, success);
        assertEquals(key, ((TextView) s.findViewById(R.id.key)).getText().toString());
        // The key is also saved in this setting, and the second half of the test shows it being
        // reused.
        assertEquals(key, SettingUtils.getStringSetting("随机登录密钥", ""));
        click(s.findViewById(R.id.home));
        assertEquals(HomeActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());

        // Clears the user. A second random login must then return the same key and account id
        // instead of making a new account.
        AppPref.get().setUserInfo(null, 0);
        LoginActivity b = open(R.id.random);
        click(dialog().findViewById(R.id.submit));
        await(b::isFinishing);
        assertEquals(key, shadowOf(b).getNextStartedActivity().getStringExtra("key"));
        assertEquals(id, AppPref.get().getUserInfo().getId());
    }

    @Test
    public void randomLoginWithATypedKey() {
        // A valid key is created through the API before the UI tries a different one.
        String key = com.belnofen.downloadtools.http.HttpClient.getApi().randomRegister().blockingFirst().getData();
        LoginActivity a = open(R.id.random);
        click(dialog().findViewById(R.id.login));
        Dialog input = dialog();
        // The key input dialog is searched by type and label on its decor view. This text is a
        // well-formed 32-character key that the server does not know.
        find(input.getWindow().getDecorView(), EditText.class, null).setText("0123456789abcdef0123456789abcdef");
        click(find(input.getWindow().getDecorView(), Button.class, "确定"));
        awaitToast("登录失败：秘钥错误");
        // A failed key login leaves no user stored.
        assertNull(AppPref.get().getUserInfo());

        // The activity stayed open after the failure, so the random dialog is reopened on it.
        click(a.findViewById(R.id.random));
        click(dialog().findViewById(R.id.login));
        input = dialog();
        find(input.getWindow().getDecorView(), EditText.class, null).setText(key);
        click(find(input.getWindow().getDecorView(), Button.class, "确定"));
        await(() -> AppPref.get().getUserInfo() != null);
        // For a random account the stored user name is the key itself.
        assertEquals(key, AppPref.get().getUserInfo().getUser());
        assertEquals(HomeActivity.class.getName(), next(a));
    }

    @Test
    public void loggedOutReadsBackNullAndVipIsOnly11To13() {
        // Gson fills only the fields named in the JSON, so this user has id 5, vip 11 and defaults
        // elsewhere.
        AppPref.get().setUserInfo(new Gson().fromJson("{\"id\":5,\"vip\":11}", UserInfo.class), 0);
        assertTrue(AppPref.isVip());
        assertEquals("5", AppPref.getUid());
        // Both edges around 11 to 13 are probed: 10 and 14 read as not VIP, and so does 0.
        for (int vip : new int[]{0, 10, 14}) {
            AppPref.get().setUserInfo(new Gson().fromJson("{\"id\":5,\"vip\":" + vip + "}", UserInfo.class), 0);
            assertFalse(AppPref.isVip());
        }
        // vip 13 counts even with no id in the JSON.
        AppPref.get().setUserInfo(new Gson().fromJson("{\"vip\":13}", UserInfo.class), 0);
        assertTrue(AppPref.isVip());
        AppPref.get().setUserInfo(null, 0);
        // After clearing, the user reads back as null and isVip answers false.
        assertNull(AppPref.get().getUserInfo());
        assertFalse(AppPref.isVip());
    }
}
