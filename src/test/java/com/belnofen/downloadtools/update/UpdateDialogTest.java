/*
 * Tests the update dialog against the server's update route. When the installed version is on
 * offer, no dialog appears and the 应用更新 loading dialog closes once the answer arrives. A newer
 * versionCode shows a cancelable dialog titled with its versionName, whose 蓝奏云 button opens the
 * update page. A minimum update version above the installed one makes the dialog non-cancelable.
 */
package com.belnofen.downloadtools.update;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.ralverel.tools.R;
import com.ralverel.tools.utils.Utils;
import com.wan.stub.UpdateRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest extends Tab2 {
    @Test
    public void onlyANewerVersionShowsTheDialogAndLanzouOpensThePage() throws Exception {
        open(); // the installed version on offer: neither the start check nor 应用更新 shows a dialog
        assertNull(dialog());
        // Cleared so the next check must create its own loading dialog; a null here would fail the
        // next assertion.
        Utils.loadDialog = null;
        checkUpdate(); // the button's check shows the loading dialog until the answer
        assertFalse(Utils.loadDialog.isShowing());
        assertNull(dialog());
        newer();
        checkUpdate();
        Dialog d = dialog();
        assertTrue(d.isShowing());
        assertEquals("发现新版本1.2", ((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertTrue(shadowOf(d).isCancelable());
        assertEquals("蓝奏云", ((TextView) d.findViewById(R.id.button1)).getText().toString());
        // button1 carries 蓝奏云 and opens the server's update page with ACTION_VIEW.
        d.findViewById(R.id.button1).performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(server.base() + "/update/page", page.getDataString());
    }

    @Test
    public void minimumAboveInstalledCannotBeCancelled() throws Exception {
        newer();
        // A minimum of 3 is above the installed 2, so the update is required and the dialog cannot
        // be cancelled.
        UpdateRoutes.set("update", "minUpdateVersionCode", 3);
        open();
        assertFalse(shadowOf(dialog()).isCancelable());
    }
}
