/*
 * Tests the download that follows the dialog's 更新 button. With storage access already allowed, it
 * downloads the served package and then offers an install intent. Without access, the button leads
 * through a rationale dialog to the all-files-access settings page. Returning from that page
 * either starts the download or shows the denial toast. Access is set on the shadow AppOpsManager,
 * and downloaded bytes are compared one for one with the package the server serves.
 */
package com.belnofen.downloadtools.update;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.ralverel.tools.R;
import com.wan.stub.UpdateRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest extends Tab2 {
    /**
     * The update dialog kept by askPermission, read after the settings page returns.
     */
    private Dialog update;

    @Test
    public void updateWithPermissionDownloadsThenInstalls() throws Exception {
        newer();
        open();
        // button2 is the 更新 button; the same view later shows 下载中 and then 安装.
        TextView update = dialog().findViewById(R.id.button2);
        UpdateRoutes.set("update", "versionName", "1.3"); // the offered package is gone: 更新 again
        update.performClick();
        // A failed download must restore the label and hide the progress bar so that 更新 can be
        // tried again.
        awaitToast("下载失败");
        assertEquals("更新", update.getText().toString());
        assertEquals(View.GONE, dialog().findViewById(R.id.jdt).getVisibility());
        UpdateRoutes.set("update", "versionName", "1.2");
        update.performClick();
        // The label reaches 安装 only after the download completes.
        await(() -> update.getText().toString().equals("安装"));
        // At completion, an install intent through the .provider authority has been started.
        assertDownloaded(".provider");
        // Pressing 安装 starts another install intent, this time through .fileprovider.
        update.performClick();
        assertInstall(shadowOf(home).getNextStartedActivity(), ".fileprovider");
    }

    @Test
    public void grantingThePermissionDownloadsThenInstalls() throws Exception {
        Intent settings = askPermission();
        // Access is granted while the settings page is open; the page then returns.
        storage(AppOpsManager.MODE_ALLOWED);
        shadowOf(home).receiveResult(settings, Activity.RESULT_OK, null);
        await(() -> ((TextView) update.findViewById(R.id.button2)).getText().toString().equals("安装"));
        assertDownloaded(".provider");
    }

    @Test
    public void refusingThePermissionIsReported() throws Exception {
        Intent settings = askPermission();
        // Returning without access must show the denial toast and download nothing.
        shadowOf(home).receiveResult(settings, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("没有读写手机储存的权限，无法下载更新", ShadowToast.getTextOfLatestToast());
        assertFalse(apk.exists());
    }

    /** Without all-files access, 更新 → 申请权限 → 申请 opens the settings page; returns its intent. */
    private Intent askPermission() throws Exception {
        // MODE_ERRORED leaves all-files access denied, so 更新 has to ask for it.
        storage(AppOpsManager.MODE_ERRORED);
        newer();
        open();
        update = dialog();
        update.findViewById(R.id.button2).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // its show listener sets the buttons
        AlertDialog rationale = (AlertDialog) dialog();
        assertEquals("申请权限", ((TextView) rationale.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        Button ask = rationale.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("申请", ask.getText().toString());
        ask.performClick();
        // Started for a result, so its return can be delivered later with receiveResult.
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertNotNull(settings);
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.intent.getAction());
        shadowOf(home).getNextStartedActivity(); // the settings page, if also listed there
        return settings.intent;
    }


    private void storage(int mode) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), "com.wan.tools", mode);
    }

    /** The file holds the served package, and the install intent names it through the provider. */
    private void assertDownloaded(String authority) throws Exception {
        // Fetched from the same server route, so the comparison holds whatever bytes the server
        // serves.
        try (InputStream in = new URL(server.base() + "/update/app-1.2.apk").openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
        assertInstall(shadowOf(home).getNextStartedActivity(), authority);
    }

    private void assertInstall(Intent install, String authority) {
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The expected URI comes from the same authority and file, so the intent must name the
        // downloaded apk through the provider.
        Uri uri = FileProvider.getUriForFile(home, "com.wan.tools" + authority, apk);
        assertEquals(uri, install.getData());
    }
}
