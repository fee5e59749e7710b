/*
 * Drives each link tool on the home screen from end to end. setUp grants permissions, prepares the
 * folders Aria writes to, starts a StubServer with port 0, points the app at it through the
 * wan.host system property and then builds HomeActivity. The tests click cards or type links, then
 * use waitFor, which polls while draining the main looper, to wait for dialogs, started screens or
 * finished Aria tasks. waitForTask compares each downloaded file with the bytes the server serves
 * for the same URL. tearDown removes all Aria tasks and stops the server; ariaReady and
 * waitForTask are public static so other test classes reuse them.
 */
package com.ralverel.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.belnofen.downloadtools.ui.activity.HomeActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ralverel.tools.config.AppConfig;
import com.ralverel.tools.fragment.Home1Fragment;
import com.wan.stub.StubServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The link tools of the home tab, from HomeActivity against the server stand-in; the downloads each
 * tool hands to Aria land in the app's folders.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeLinkToolsTest {
    /**
     * Started fresh for each test; its base URL becomes both the wan.host property and the prefix
     * of every page and media link below.
     */
    private StubServer server;
    /**
     * HomeActivity after setup; most clicks start here, and started-activity intents are read from
     * its shadow.
     */
    private Activity home;

    @Before
    public void setUp() throws Exception {
        // Permissions, folders, task slots and free space are prepared before any tool can hand a
        // download to Aria.
        ariaReady();
        server = StubServer.start(0);
        // Set before the activity is built, so any read of wan.host during startup already sees
        // this test's server.
        System.setProperty("wan.host", server.base());
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs the work that setup posted to the main looper before the test starts clicking.
        idle();
    }

    /** What Aria needs to land files in this test's sandbox. */
    public static void ariaReady() {
        // Aria checks both; a device grants INTERNET at install and storage when the user allows it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // AppConfig makes its folders once per class load, which may be an earlier test's sandbox
        for (String dir : new String[]{AppConfig.saved_path_image, AppConfig.saved_path_video, AppConfig.saved_path_audio,
                AppConfig.saved_path_lanzou, AppConfig.saved_path_m3u8}) new File(dir).mkdirs();
        // earlier tests' tasks may still retry against their stopped servers: keep slots free
        Aria.get(RuntimeEnvironment.getApplication()).getDownloadConfig().setMaxTaskNum(20);
        // blockCount, freeBlocks and availableBlocks are all 1 << 20 = 1,048,576, so the root
        // volume reports as entirely free.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20); // Aria checks the free space
    }

    @After
    public void tearDown() {
        // Clears this test's tasks before the server stops, so none of them is left to retry
        // against a dead address.
        Aria.download(RuntimeEnvironment.getApplication()).removeAllTask(true);
        server.stop();
    }

    /**
     * Link of a named HTML page; for example, page("video1") gives base +
     * "/parse/pages/video1.html".
     */
    private String page(String name) {
        return server.base() + "/parse/pages/" + name + ".html";
    }

    /**
     * URL of a served file; for example, media("cover1.png") gives base +
     * "/parse/media/cover1.png". The tests expect these exact strings in sheets, extras and Aria
     * entities.
     */
    private String media(String name) {
        return server.base() + "/parse/media/" + name;
    }

    /**
     * Runs every task queued on the main looper up to now; posted callbacks do not run until the
     * looper is idled.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks done every 50 ms and idles the main looper between checks, so results that background
     * threads post get delivered; 400 rounds cap the wait near 20 s.
     */
    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) { // up to 20 s
            Thread.sleep(50);
            idle();
        }
        // One last check after the loop, so a condition that came true in the final round still
        // passes, and a false one fails with the message what.
        assertTrue(what, done.getAsBoolean());
    }

    /** Aria lands url's bytes, as the server serves them, in a file in dir whose name ends with suffix. */
    public static void waitForTask(String url, String dir, String suffix) throws Exception {
        // After a completed entity appears, the path must lie under dir and end with suffix, and
        // the file must match a fresh read of url byte for byte, so a truncated or misplaced file
        // fails.
        waitFor("Aria download " + url, () -> landed(url) != null);
        String path = landed(url).getFilePath();
        assertTrue(path, path.startsWith(dir) && path.endsWith(suffix));
        try (InputStream served = new URL(url).openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(new File(path).toPath()));
        }
    }

    /** The finished entity of url: a link queued twice has an entity each, and Aria runs one task per link. */
    private static DownloadEntity landed(String url) {
        // No entities for url and no completed entity both give null, which keeps waitFor polling.
        List<DownloadEntity> all = Aria.download(RuntimeEnvironment.getApplication()).getDownloadEntity(url);
        return all == null ? null : all.stream().filter(DownloadEntity::isComplete).findFirst().orElse(null);
    }

    /**
     * The latest dialog must be showing and must contain view id, so an older or unrelated dialog
     * does not match.
     */
    private Dialog waitForDialog(int id) throws InterruptedException {
        waitFor("dialog with view " + id, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Opens a tool's input sheet, types the link and confirms. */
    private void tool(int card, String link) throws InterruptedException {
        home.findViewById(card).performClick();
        // The input sheet is recognised by its text field; button2 confirms, and idle lets the
        // work the confirm posts run.
        Dialog sheet = waitForDialog(R.id.textInputEditText);
        ((EditText) sheet.findViewById(R.id.textInputEditText)).setText(link);
        sheet.findViewById(R.id.button2).performClick();
        idle();
    }

    private Intent waitForStarted(Activity from, Class<?> target) throws InterruptedException {
        // Peeking leaves the intent queued while waiting; getNextStartedActivity then consumes it,
        // so the next call waits for a later start.
        waitFor("started " + target.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(target.getName(), intent.getComponent().getClassName());
        Parcel parcel = Parcel.obtain(); // extras cross to the new screen as a parcel
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    /**
     * Text of the first item of the primary clip; this throws if nothing has been copied yet.
     */
    private String clip() {
        return ((ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void parseBox_videoSheet_imageSet_emptyInput_clearButton() throws Exception {
        EditText input = home.findViewById(R.id.edittext1);
        home.findViewById(R.id.cardview1).performClick();
        // Clicking while the field is empty shows the empty-input toast and opens nothing.
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        // The clear button stays hidden while the field is empty and appears once text is typed.
        assertEquals(View.GONE, home.findViewById(R.id.close).getVisibility());
        // The link sits inside surrounding share text, and the test expects the parse to find it
        // there.
        input.setText("看看这个作品 " + page("video1") + " 复制打开");
        assertEquals(View.VISIBLE, home.findViewById(R.id.close).getVisibility());
        home.findViewById(R.id.cardview1).performClick();
        Dialog sheet = waitForDialog(R.id.down_video);
        // The sheet's cover view holds the cover URL as text.
        assertEquals(media("cover1.png"), ((TextView) sheet.findViewById(R.id.cover)).getText().toString());
        sheet.findViewById(R.id.copy).performClick();
        assertEquals("春天的第一场雨 #日常", clip());
        sheet.findViewById(R.id.preview).performClick();
        assertEquals(media("video1.mp4"), waitForStarted(home, BrowerActivity.class).getStringExtra("url"));
        sheet.findViewById(R.id.preview_image).performClick();
        assertEquals(media("cover1.png"), waitForStarted(home, PhotoActivity.class).getStringExtra("url"));
        sheet.findViewById(R.id.down_video).performClick();
        // Each download button queues one task: the video goes to saved_path_video as .mp4 and the
        // cover to saved_path_image as .png.
        waitForTask(media("video1.mp4"), AppConfig.saved_path_video, ".mp4");
        sheet.findViewById(R.id.down_img).performClick();
        waitForTask(media("cover1.png"), AppConfig.saved_path_image, ".png");

        input.setText(page("set1"));
        home.findViewById(R.id.cardview1).performClick();
        // A set page skips the sheet and opens TujiActivity with its three image links in the imgs
        // extra.
        assertEquals(3, waitForStarted(home, TujiActivity.class).getStringArrayListExtra("imgs").size());
        // The close button empties the field and hides itself again.
        home.findViewById(R.id.close).performClick();
        assertEquals("", input.getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.close).getVisibility());
    }

    @Test
    public void profile_listsWorks_pagesOnScroll_itemSheet_fabQueuesAll() throws Exception {
        tool(R.id.zzzy, "主页 " + page("user1"));
        // Robolectric only records the start, so the screen is built from the recorded intent.
        Activity zhuye = Robolectric.buildActivity(ZhuYeActivity.class, waitForStarted(home, ZhuYeActivity.class)).setup().get();
        RecyclerView list = zhuye.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        // The first load gives 3 rows; the first scroll to the bottom brings the count to 6 and
        // the second to 7, so each bottom loads only the page after the last one.
        for (int rows : new int[]{6, 7}) { // each bottom loads the page after the last one loaded
            idle();
            list.scrollBy(0, 100000);
            waitFor(rows + " rows", () -> list.getAdapter().getItemCount() == rows);
        }
        // Back to the top, so row 0 has a view holder to click.
        list.scrollToPosition(0);
        idle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("春天的第一场雨 #日常", ((TextView) waitForDialog(R.id.down_video).findViewById(R.id.text)).getText().toString());
        // The fab queues all the works; the test waits for the third video, saved under a name
        // ending in 3.mp4.
        zhuye.findViewById(R.id.fab).performClick();
        waitForTask(media("video3.mp4"), AppConfig.saved_path_video, "3.mp4");
    }

    @Test
    public void imageSet_gridSheet_fab_andNotASet() throws Exception {
        // A video page given to this tool gives the not-a-set toast instead of a screen.
        tool(R.id.tjxz, page("video1"));
        waitFor("not-a-set toast", () -> "解析失败，请检查是否为图集作品".equals(ShadowToast.getTextOfLatestToast()));
        tool(R.id.tjxz, page("set1"));
        Activity tuji = Robolectric.buildActivity(TujiActivity.class, waitForStarted(home, TujiActivity.class)).setup().get();
        assertEquals("秋天的三张照片 #摄影", ((TextView) tuji.findViewById(R.id.text)).getText().toString());
        RecyclerView grid = tuji.findViewById(R.id.recyclerView);
        assertEquals(3, grid.getAdapter().getItemCount());
        // Tapping the second cell opens a sheet whose button1 opens PhotoActivity with set1-2.png,
        // the image at position 1.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Dialog sheet = waitForDialog(R.id.button3);
        sheet.findViewById(R.id.button1).performClick();
        assertEquals(media("set1-2.png"), waitForStarted(tuji, PhotoActivity.class).getStringExtra("url"));
        // The fab queues all three images; the test expects set1-3.png under a name ending in
        // 2.png.
        tuji.findViewById(R.id.fab).performClick();
        waitForTask(media("set1-3.png"), AppConfig.saved_path_image, "2.png");
    }

    @Test
    public void overseasAndProductVideo_openTheVideoSheet() throws Exception {
        // Both cards take the same page and must open the video sheet with video2.mp4. Dismissing
        // it lets the next round's waitForDialog find a new sheet rather than this one.
        for (int card : new int[]{R.id.gwpt, R.id.spsp}) {
            tool(card, "分享 " + page("video2"));
            Dialog sheet = waitForDialog(R.id.down_video);
            assertEquals(media("video2.mp4"), ((TextView) sheet.findViewById(R.id.video)).getText().toString());
            sheet.dismiss();
        }
    }

    @Test
    public void lanzou_fileIntoItsFolderUnderItsName() throws Exception {
        // The file lands under saved_path_lanzou with the name that the expected suffix shows, not
        // readme.txt from the URL.
        tool(R.id.lzy, page("lanzou1"));
        waitForTask(media("lanzou/readme.txt"), AppConfig.saved_path_lanzou, "/使用说明.txt");
    }

    @Test
    public void m3u8_playlistIntoItsFolder() throws Exception {
        tool(R.id.m3u8, server.base() + "/parse/m3u8/index.m3u8");
        // Aria finishes playlists on the JVM: the segments, resolved by the fragment's converter, land merged
        waitFor("merged video", () -> {
            // The merged file must be exactly 3 * 8 * 188 = 4512 bytes, and only one such .mp4 may
            // exist in the folder.
            File[] done = new File(AppConfig.saved_path_m3u8).listFiles((d, n) -> n.endsWith(".mp4") && new File(d, n).length() == 3 * 8 * 188);
            return done != null && done.length == 1;
        });
        // a folder whose name is part of the host or path is still a folder
        assertEquals(List.of("http://cdn.example/hls/s/0.ts"), new Home1Fragment.VodTsUrlConverter().convert("http://cdn.example/hls/index.m3u8", List.of("s/0.ts")));
        assertEquals("http://cdn.example/hls/s/index.m3u8", new Home1Fragment.BandWidthUrlConverter().convert("http://cdn.example/hls/master.m3u8", "s/index.m3u8"));
    }

    @Test
    public void biliCover_fromTheBvId() throws Exception {
        // This card takes a bare id rather than a link; the cover is expected from the server's
        // bili route as a .png.
        tool(R.id.bzfm, "BV1GJ411x7h7");
        waitForTask(media("bili/BV1GJ411x7h7.png"), AppConfig.saved_path_image, ".png");
    }

    @Test
    public void kgeSong_mp3IntoTheAudioFolder() throws Exception {
        // The song page leads to an .mp3 in saved_path_audio.
        tool(R.id.qmkg, page("kge1"));
        waitForTask(media("kge1.mp3"), AppConfig.saved_path_audio, ".mp3");
    }

    @Test
    public void supportList_opens() throws Exception {
        // Only the type and the showing state of the opened sheet are checked.
        home.findViewById(R.id.zclb).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /** A request of the page's, as the WebView hands it to its client. */
    private static WebResourceRequest request(String url) {
        // Only the URL varies; every other field reports a GET subresource without a gesture or
        // headers.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return java.util.Map.of(); }
        };
    }

    @Test
    public void sniffing_listsTheMediaThePageRequests() throws Exception {
        home.findViewById(R.id.zyxt).performClick();
        Activity sniff = Robolectric.buildActivity(SniffingActivity.class, waitForStarted(home, SniffingActivity.class)).setup().get();
        WebView web = sniff.findViewById(R.id.webView);
        // The sniffing screen starts on a fixed search page.
        assertEquals("https://www.sogou.com", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Four requests go in: a script, a cover, a video with a query and the same cover again.
        // Each must return null, so the WebView loads it itself. Two rows result, so the script is
        // left out and the repeated cover counts once.
        for (String url : new String[]{"https://www.sogou.com/app.js", media("cover2.png"), media("video2.mp4?t=1"), media("cover2.png")}) {
            assertNull(client.shouldInterceptRequest(web, request(url)));
        }
        idle();
        RecyclerView list = sniff.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 1 is the video; button3 copies its URL with the query kept.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitForDialog(R.id.button3).findViewById(R.id.button3).performClick();
        assertEquals(media("video2.mp4?t=1"), ((ClipboardManager) sniff.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void downloadManager_opensOnEvent_andFollowsAriaCallbacks() throws Exception {
        // Posting the string "download" on the default EventBus makes the home screen start
        // DownloadActivity.
        EventBus.getDefault().post("download");
        idle();
        ActivityController<DownloadActivity> controller = Robolectric.buildActivity(DownloadActivity.class, waitForStarted(home, DownloadActivity.class)).setup();
        Activity manager = controller.get();
        RecyclerView list = manager.findViewById(R.id.recyclerView);
        // Rows left from earlier tasks are counted, so the new task is expected at index before.
        int before = list.getAdapter().getItemCount();
        tool(R.id.qmkg, page("kge1"));
        // Aria reports the task through the proxy, and the row shows it
        waitFor("row for the new task", () -> list.getAdapter().getItemCount() == before + 1);
        waitFor("row state", () -> {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(before);
            // The row must reach the finished text with 100%, which the tool's task reaches
            // through Aria's callbacks.
            return row != null && ((TextView) row.itemView.findViewById(R.id.state)).getText().toString().equals("已完成  100%");
        });
        // Ends the manager's lifecycle before tearDown removes the tasks.
        controller.destroy();
    }
}
