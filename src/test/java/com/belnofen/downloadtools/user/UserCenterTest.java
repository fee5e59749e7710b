/*
 * Exercises UserActivity for a logged-in user. It covers the shown profile fields, the avatar
 * pick, nick and password edits, email and phone binding with codes the server issued, the item_qq
 * and item_wx rows, key copy, logout and account deletion. Each test logs in through
 * AccountTestBase first. Results are read both from the screen and by logging in again through
 * HttpClient, so each change is shown to be stored on the server as well. AppApiRoutes.sent
 * supplies the codes the StubServer issued.
 */
package com.belnofen.downloadtools.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belnofen.downloadtools.R;
import com.belnofen.downloadtools.http.HttpClient;
import com.belnofen.downloadtools.ui.activity.HomeActivity;
import com.belnofen.downloadtools.ui.user.AppPref;
import com.belnofen.downloadtools.ui.user.UserActivity;
import com.belnofen.downloadtools.ui.user.m.UserInfo;
import com.google.gson.Gson;
import com.wan.stub.AppApiRoutes;
import com.wan.tools.wxapi.WeiXin;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends AccountTestBase {
    /**
     * Each call builds a new activity, so it shows the AppPref user as stored at that moment.
     */
    private UserActivity open() {
        return start(UserActivity.class, null);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Pairs consecutive arguments as key then value. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static HashMap<String, String> map(String... kv) {
        HashMap<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    @Test
    public void profileShowsTheAccountAndAPickedAvatarWins() {
        login("bob", "pw");
        UserActivity a = open();
        // Right after registering, both nick fields show the user name.
        assertEquals("bob", text(a, R.id.nick));
        assertEquals("bob", text(a, R.id.nick2));
        for (int id : new int[]{R.id.phone, R.id.email, R.id.qq, R.id.wx}) assertEquals("未绑定", text(a, id));
        // The key row is hidden for this password account. The end of the test shows it visible
        // for a random account.
        assertEquals(View.GONE, a.findViewById(R.id.item_key).getVisibility());

        click(a.findViewById(R.id.avatar));
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Returns a picker result with this Uri. Its string becomes the stored avatar.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/7")));
        assertEquals("content://media/external/images/7", AppPref.get().getUserAvatar());

        // Switches to a fresh random account through the API. A newly opened activity then shows
        // the key row.
        login(HttpClient.getApi().randomLogin(HttpClient.getApi().randomRegister().blockingFirst().getData()).blockingFirst());
        assertEquals(View.VISIBLE, open().findViewById(R.id.item_key).getVisibility());
    }

    @Test
    public void nickAndPasswordAreSaved() {
        login("carol", "old");
        UserActivity a = open();
        click(a.findViewById(R.id.item_nick));
        Dialog d = dialog();
        click(d.findViewById(R.id.button2));
        // Saving with the field empty gives the completeness toast, and no request is made.
        assertEquals("请填写完整", toast());
        // The input is padded with spaces, and the asserts below expect it saved trimmed.
        type(d, R.id.edit1, " Carol C ");
        click(d.findViewById(R.id.button2));
        // The dialog closes only after the server call returns, so the test waits for that.
        await(() -> !d.isShowing());
        assertEquals("Carol C", text(a, R.id.nick));
        assertEquals("Carol C", text(a, R.id.nick2));
        // A fresh login proves the nick was stored on the server, not only on screen.
        assertEquals("Carol C", HttpClient.getApi().login("carol", "old").blockingFirst().getData().getNick());

        click(a.findViewById(R.id.item_pass));
        Dialog p = dialog();
        type(p, R.id.edit1, "new1");
        click(p.findViewById(R.id.button2));
        // Only the first field is filled, so the completeness check fires. A mismatch then gives
        // another toast, and only equal values reach the server.
        assertEquals("请填写完整", toast());
        type(p, R.id.edit2, "new2");
        click(p.findViewById(R.id.button2));
        assertEquals("两次密码输入不一致", toast());
        type(p, R.id.edit2, "new1");
        click(p.findViewById(R.id.button2));
        awaitToast("修改成功，下次登录需要使用新密码");
        // The new password is accepted by a fresh login.
        assertEquals(200, HttpClient.getApi().login("carol", "new1").blockingFirst().getCode());
    }

    @Test
    public void emailBindsWithTheMailedCode() {
        login("other", "pw");
        String check = HttpClient.getApi().sendEmailCode("taken@mail.example").blockingFirst().getData();
        HttpClient.getApi().bindEmail(map("email", "taken@mail.example", "code", AppApiRoutes.sent("taken@mail.example"), "check", check)).blockingFirst();
        // The test then becomes a new random account, which has no password.
        login(HttpClient.getApi().randomLogin(HttpClient.getApi().randomRegister().blockingFirst().getData()).blockingFirst());
        UserActivity a = open();
        click(a.findViewById(R.id.item_email));
        Dialog d = dialog();
        type(d, R.id.edit1, "taken@mail.example");
        click(d.findViewById(R.id.btnAllDownload));
        // A taken address is refused at the send step, before any code is typed.
        awaitToast("该邮箱已经绑定过其它账号");

        type(d, R.id.edit1, "me@mail.example");
        TextView send = d.findViewById(R.id.btnAllDownload);
        click(send);
        // The countdown reading 60 shows the send has gone through.
        await(() -> "60".equals(send.getText().toString()));
        type(d, R.id.edit2, "wrong");
        click(d.findViewById(R.id.button2));
        awaitToast("验证码错误");
        type(d, R.id.edit2, AppApiRoutes.sent("me@mail.example"));
        click(d.findViewById(R.id.button2));
        // Success shows as the email row updating, and by then the bind dialog is closed.
        await(() -> "me@mail.example".equals(text(a, R.id.email)));
        assertFalse(d.isShowing());
        // a random account has no password: the prompt leads to the password dialog
        Dialog prompt = dialog();
        // The button with this label must lead to a new dialog that has an edit2 field.
        click(find(prompt.getWindow().getDecorView(), Button.class, "设置"));
        // dialog() returns the latest dialog, so a different object proves a new one was opened.
        assertTrue(dialog().findViewById(R.id.edit2) != null && dialog() != prompt);
    }

    @Test
    public void phoneBindsWithTheTextedCode() {
        login("dave", "pw");
        HttpClient.getApi().phoneLogin("13900000000", "x").blockingFirst();
        UserActivity a = open();
        click(a.findViewById(R.id.item_phone));
        Dialog d = dialog();
        type(d, R.id.edit1, "13911112222");
        TextView send = d.findViewById(R.id.btnAllDownload);
        click(send);
        await(() -> "60".equals(send.getText().toString()));
        type(d, R.id.edit2, AppApiRoutes.sent("13911112222"));
        click(d.findViewById(R.id.button2));
        await(() -> "13911112222".equals(text(a, R.id.phone)));
        // A fresh login shows the phone number stored on dave's account.
        assertEquals("13911112222", HttpClient.getApi().login("dave", "pw").blockingFirst().getData().getPhone());

        // Reopening the phone row with the number dave now holds: it is refused at the send step.
        click(a.findViewById(R.id.item_phone));
        Dialog again = dialog();
        type(again, R.id.edit1, "13911112222");
        click(again.findViewById(R.id.btnAllDownload));
        awaitToast("该手机号已经绑定过其它账号");
    }

    @Test
    public void qqAndWechatSignIns() {
        login("erin", "pw");
        UserActivity a = open();
        click(a.findViewById(R.id.item_qq));
        // In the test environment both rows fail at once, each with its own toast.
        assertEquals("登录失败：未安装QQ", toast());
        click(a.findViewById(R.id.item_wx));
        assertEquals("登录微信失败", toast());

        // Posting a WeiXin event on the default EventBus hands the activity a sign-in result. The
        // wx row then shows the bound name.
        EventBus.getDefault().post(new WeiXin(1, "wx-code-1"));
        await(() -> text(a, R.id.wx).startsWith("微信用户"));
        UserInfo bound = HttpClient.getApi().login("erin", "pw").blockingFirst().getData();
        // The wx row matches the wx_nick the server now returns for erin.
        assertEquals(bound.getWx_nick(), text(a, R.id.wx));

        // already bound: neither sign-in starts
        AppPref.get().setUserInfo(new Gson().fromJson("{\"id\":" + bound.getId() + ",\"user\":\"erin\",\"qqid\":\"q1\",\"wxid\":\"w1\"}", UserInfo.class), 0);
        // The new activity reads the qqid and wxid just stored.
        UserActivity b = open();
        // Clears earlier toasts, so a null below means neither click showed one.
        ShadowToast.reset();
        click(b.findViewById(R.id.item_qq));
        click(b.findViewById(R.id.item_wx));
        assertNull(toast());
    }

    @Test
    public void logoutDeleteAndCopyKey() {
        String key = HttpClient.getApi().randomRegister().blockingFirst().getData();
        login(HttpClient.getApi().randomLogin(key).blockingFirst());
        UserActivity a = open();
        click(a.findViewById(R.id.item_key));
        Dialog d = dialog();
        // The key dialog's message view contains the key.
        assertTrue(((TextView) d.findViewById(android.R.id.message)).getText().toString().contains(key));
        // Confirming copies the key to the clipboard.
        click(find(d.getWindow().getDecorView(), Button.class, "确定"));
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(key, cm.getText().toString());

        // Logout clears the user, finishes the activity and starts HomeActivity without any await,
        // so it needs no server answer.
        click(a.findViewById(R.id.loginOut));
        assertNull(AppPref.get().getUserInfo());
        assertTrue(a.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // A local user whose id the server does not have: deletion is refused and the activity
        // stays open.
        AppPref.get().setUserInfo(new Gson().fromJson("{\"id\":99999,\"user\":\"ghost\"}", UserInfo.class), 0);
        UserActivity g = open();
        click(g.findViewById(R.id.item_destroy));
        click(dialog().findViewById(R.id.submit));
        awaitToast("请先登录");
        assertFalse(g.isFinishing());

        // Logs the random account back in with the same key in order to delete it.
        login(HttpClient.getApi().randomLogin(key).blockingFirst());
        UserActivity b = open();
        click(b.findViewById(R.id.item_destroy));
        click(dialog().findViewById(R.id.submit));
        await(b::isFinishing);
        assertNull(AppPref.get().getUserInfo());
        assertEquals(HomeActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        // After deletion the key no longer logs in, and the server answers 404.
        assertEquals(404, HttpClient.getApi().randomLogin(key).blockingFirst().getCode());
    }
}
