package com.belnofen.downloadtools.vip;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnofen.downloadtools.R;
import com.belnofen.downloadtools.ui.user.AppPref;
import com.belnofen.downloadtools.ui.user.VipActivity;
import com.belnofen.downloadtools.ui.user.m.UserInfo;
import com.belnofen.downloadtools.user.AccountTestBase;
import com.google.gson.Gson;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Shop screen for a logged-in non-VIP user (a new id per test), over the server stand-in. */
abstract class VipTestBase extends AccountTestBase {
    ActivityController<VipActivity> controller;
    VipActivity activity;
    int uid = 1000 + (int) (Math.random() * 1e6);

    @Before
    public void start() {
        AppPref.get().setUserInfo(new Gson().fromJson("{\"id\":" + uid + ",\"vip\":0}", UserInfo.class), false, 0);
        controller = Robolectric.buildActivity(VipActivity.class).setup();
        activity = controller.get();
        ViewGroup shops = activity.findViewById(R.id.shops);
        await(() -> shops.getChildCount() == 3);
    }

    /** The texts shown in a view tree, joined. */
    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The showing dialog (the latest first) whose texts contain {@code text}, or null. */
    static Dialog showing(String text) {
        return shown(text, true);
    }

    /** The dialog shown at some time (the latest first) whose texts contain {@code text}, or null. */
    static Dialog shown(String text, boolean stillShowing) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if ((d.isShowing() || !stillShowing) && texts(d.getWindow().getDecorView()).contains(text)) return d;
        }
        return null;
    }

    static Dialog shownWith(String text) {
        await(() -> showing(text) != null);
        return showing(text);
    }

    static void click(Dialog d, String text) {
        find(d.getWindow().getDecorView(), TextView.class, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int drawableOf(View v) {
        return shadowOf(v instanceof ImageView ? ((ImageView) v).getDrawable() : v.getBackground()).getCreatedFromResId();
    }

    static void toasted(String text) {
        await(() -> ShadowToast.getLatestToast() != null && (ShadowToast.getTextOfLatestToast()
                + (ShadowToast.getLatestToast().getView() == null ? "" : texts(ShadowToast.getLatestToast().getView()))).contains(text));
    }

    Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the pay dialog of the selected shop (the pay button) and waits for it. */
    Dialog payDialog() {
        activity.findViewById(R.id.pay).performClick();
        return shownWith("合计");
    }

    /** Picks pay row {@code row} of the pay dialog and presses 支付. */
    static void payWith(Dialog d, int row) {
        ((ViewGroup) d.findViewById(R.id.pays)).getChildAt(row).performClick();
        d.findViewById(R.id.pay).performClick();
    }

    /** Leaves the screen and comes back (the payment app's round trip). */
    void comeBack() {
        ShadowDialog.reset();
        controller.pause().resume();
    }

    /** Waits for the payment query that the return started to end. */
    static void queried() {
        await(() -> shown("正在查询支付结果", false) != null && showing("正在查询支付结果") == null);
    }
}
