package com.belnofen.downloadtools.update;

import android.app.Dialog;
import android.os.Looper;

import androidx.viewpager2.widget.ViewPager2;

import com.belnofen.downloadtools.R;
import com.belnofen.downloadtools.app.RemoteConfig;
import com.belnofen.downloadtools.ui.activity.HomeActivity;
import com.belnofen.downloadtools.user.AccountTestBase;
import com.wan.stub.UpdateRoutes;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/** HomeActivity on its second tab against the server stand-in; the start-up check has answered. */
abstract class Tab2 extends AccountTestBase {
    HomeActivity home;
    /** Where an update is downloaded to. */
    File apk;

    @Before
    public void reset() {
        UpdateRoutes.reset();
        // one external storage for every test: FileProvider keeps the roots it saw first
        File external = new File("target/external").getAbsoluteFile();
        ShadowEnvironment.setExternalStorageDirectory(external.toPath());
        apk = new File(external, "万能下载器/万能下载器.apk");
        apk.delete();
        RemoteConfig.config = null;
    }

    /** The server offers version 3 (1.2), newer than the installed 2. */
    static void newer() {
        UpdateRoutes.set("update", "versionCode", 3);
        UpdateRoutes.set("update", "versionName", "1.2");
    }

    /** Starts HomeActivity, waits for its start-up check and shows the second tab. */
    void open() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        await(() -> RemoteConfig.config != null);
        ((ViewPager2) home.findViewById(R.id.pager)).setCurrentItem(1, false);
        await(() -> home.findViewById(R.id.yygx) != null);
    }

    /** 应用更新: a fresh check, waited for. */
    void checkUpdate() throws Exception {
        RemoteConfig.config = null;
        click(R.id.yygx);
        await(() -> RemoteConfig.config != null);
    }

    void click(int id) {
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog shown now, or null. */
    protected static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }
}
