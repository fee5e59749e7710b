/*
 * Checks that the second tab's help, share, QQ group and download-manager buttons act on the
 * config from HomeActivity's start-up check. The test sets help and qq on the server's config
 * route before open. It then clicks each button and reads the next started intent from the
 * activity's shadow.
 */
package com.belnofen.downloadtools.update;

import android.content.Intent;

import com.belnofen.downloadtools.R;
import com.ralverel.tools.BrowerActivity;
import com.ralverel.tools.DownloadActivity;
import com.wan.stub.UpdateRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Tab2ConfigTest extends Tab2 {
    @Test
    public void helpShareAndQqGroupUseTheConfigOfTheStartCheck() throws Exception {
        UpdateRoutes.set("config", "help", "https://app.example/faq.html");
        UpdateRoutes.set("config", "qq", "98765");
        open();
        // Both help buttons must open the browser screen at the configured help page.
        for (int id : new int[]{R.id.use, R.id.use2}) {
            click(id);
            Intent help = next();
            assertEquals(BrowerActivity.class.getName(), help.getComponent().getClassName());
            assertEquals("https://app.example/faq.html", help.getStringExtra("url"));
        }
        click(R.id.share);
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share itself is wrapped in a chooser; the text is on the inner intent.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("万能下载器：短视频、图集、音乐一键下载 https://app.example/", share.getStringExtra(Intent.EXTRA_TEXT));
        click(R.id.qqqun);
        // The configured qq value 98765 appears as the uin in the group card link.
        assertEquals("mqqapi://card/show_pslcard?src_type=internal&version=1&uin=98765&card_type=group&source=qrcode",
                next().getDataString());
    }

    @Test
    public void downloadsOpensTheDownloadManager() throws Exception {
        open();
        click(R.id.xzgl);
        assertEquals(DownloadActivity.class.getName(), next().getComponent().getClassName());
    }

    /**
     * Each call takes the next intent from the queue, so each click and its next() must come in
     * order.
     */
    private Intent next() {
        return shadowOf(home).getNextStartedActivity();
    }
}
