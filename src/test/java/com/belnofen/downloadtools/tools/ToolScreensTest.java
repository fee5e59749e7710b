/*
 * Robolectric tests for the six tools on HomeActivity's second tab. Each test opens a tool through
 * pick, which checks the launch and picker intents and then delivers the input file. The test then
 * waits for the result text or a toast and inspects the written files. await idles the main looper
 * between sleeps so that work posted back from other threads can run. shown reads the result
 * TextView, where a finished tool lists its output paths one per line. Inputs are written to the
 * app cache dir, and outputs are checked against the AppConfig save folders.
 */
package com.belnofen.downloadtools.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.belnofen.downloadtools.R;
import com.belnofen.downloadtools.ui.activity.ExtractAudioActivity;
import com.belnofen.downloadtools.ui.activity.HomeActivity;
import com.belnofen.downloadtools.ui.activity.GifSplitActivity;
import com.belnofen.downloadtools.ui.activity.PictureNineActivity;
import com.belnofen.downloadtools.utils.video.Video2GifActivity;
import com.belnofen.downloadtools.utils.video.VideoCompressActivity;
import com.belnofen.downloadtools.utils.video.VideoMd5Activity;
import com.blankj.utilcode.util.EncryptUtils;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.ralverel.tools.config.AppConfig;
import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The six tools of HomeActivity's second tab, each opened from its button and handed a file by the picker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolScreensTest {

    /** Opens the screen from its button on HomeActivity's tools tab, taps its button, checks the picker and hands it {@code file}. */
    private static Activity pick(int button, Class<? extends Activity> screen, String type, File file) {
        // A fresh HomeActivity on each call, so its started-activity queue holds only this click's
        // intent.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager2) home.findViewById(R.id.pager)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(button).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        // Only the target class is checked. The same intent then builds the tool, so any extras it
        // carries reach the tool.
        assertEquals(screen.getName(), open.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, open).setup().get();
        activity.findViewById(R.id.pick).performClick();
        // The tool starts a chooser for a result, and the real GET_CONTENT request sits inside the
        // chooser as EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals(type, picker.getType());
        // The result is delivered as if the chooser returned this file URI. The tool's result
        // handling then starts the work, so the caller only waits.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return activity;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 600 rounds of 50 ms, about 30 seconds, idling the main looper each round so
        // posted callbacks run.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so running out of rounds fails with this message.
        assertTrue("timed out", done.getAsBoolean());
    }

    private static String shown(Activity activity) {
        return ((TextView) activity.findViewById(R.id.result)).getText().toString();
    }

    private static File input(String name, byte[] data) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    private static Bitmap decode(String path) throws Exception {
        byte[] data = Files.readAllBytes(new File(path).toPath());
        // BitmapFactory returns null for bytes it cannot decode, so a bad output file fails at the
        // size or pixel checks.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    private static String[] shownFiles(Activity activity) throws InterruptedException {
        // Output paths are absolute, so a leading slash marks a finished run; any earlier text
        // that does not start with / is waited past.
        await(() -> shown(activity).startsWith("/"));
        return shown(activity).split("\n");
    }

    @Test
    public void pictureNineCutsCentredSquareIntoNineTiles() throws Exception {
        // 90 x 60: the centred 60 x 60 square starts at x = 15; left half red, right half blue
        Bitmap src = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.RED);
        // Columns 45..89 turn blue. The centred square x 15..74 is therefore red below x 45 and
        // blue from 45 on.
        for (int x = 45; x < 90; x++) for (int y = 0; y < 60; y++) src.setPixel(x, y, Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        src.compress(Bitmap.CompressFormat.PNG, 100, png);
        String[] paths = shownFiles(pick(R.id.jggqt, PictureNineActivity.class, "image/*", input("in.png", png.toByteArray())));
        // Nine tiles of 60 / 3 = 20 pixels each. The paths are in row order, so index 3 is the
        // middle-left tile and index 5 the middle-right tile.
        assertEquals(9, paths.length);
        for (String path : paths) {
            assertTrue(path.startsWith(AppConfig.saved_path_image));
            Bitmap tile = decode(path);
            assertEquals(20, tile.getWidth());
            assertEquals(20, tile.getHeight());
        }
        // Tile 3 starts at source x 15, so its x 19 is source x 34, still left of 45 and red.
        assertEquals(Color.RED, decode(paths[3]).getPixel(19, 10)); // x 15..34
        // Tile 5 starts at source x 55, right of 45, so its first column is blue.
        assertEquals(Color.BLUE, decode(paths[5]).getPixel(0, 10)); // x 55..74
    }

    @Test
    public void gifSplitSavesEachFrameAsPng() throws Exception {
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        // Each frame is 12 pixels, 4 by 3, as 0xRRGGBB ints.
        int[] red = new int[12], blue = new int[12];
        Arrays.fill(red, 0xFF0000);
        Arrays.fill(blue, 0x0000FF);
        // Two frames on a 4 x 3 screen; each addImage gives width 4, so 12 pixels make 3 rows. The
        // last argument is the loop count.
        new GifEncoder(gif, 4, 3, 0).addImage(red, 4, new ImageOptions()).addImage(blue, 4, new ImageOptions()).finishEncoding();
        Activity activity = pick(R.id.giffj, GifSplitActivity.class, "image/gif", input("in.gif", gif.toByteArray()));
        // For this tool the first result line is the output folder, and the text ends with the
        // frame count.
        String dir = shownFiles(activity)[0];
        assertTrue(dir.startsWith(AppConfig.saved_path_image));
        assertTrue(shown(activity).endsWith("共2帧"));
        Bitmap first = decode(dir + "/1.png"), second = decode(dir + "/2.png");
        assertEquals(4, first.getWidth());
        assertEquals(Color.RED, first.getPixel(1, 1));
        assertEquals(Color.BLUE, second.getPixel(1, 1));
        // Exactly one file per frame: 1.png and 2.png, and nothing else in the folder.
        assertEquals(2, new File(dir).list().length);
    }

    @Test
    public void gifSplitAndPictureNineToastWhatTheyCannotRead() throws Exception {
        // Three bytes that form neither a GIF nor an image, so both tools must fail to read them.
        File junk = input("junk.bin", new byte[]{1, 2, 3});
        pick(R.id.giffj, GifSplitActivity.class, "image/gif", junk);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("无法读取GIF"));
        // Cleared so that the next await waits for the picture tool's own toast, not the earlier
        // GIF one.
        ShadowToast.reset();
        pick(R.id.jggqt, PictureNineActivity.class, "image/*", junk);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("无法读取图片"));
    }

    @Test
    public void videoMd5SavesCopyWithNewMd5() throws Exception {
        byte[] data = new byte[20000];
        // Seeded, so the input bytes are the same on every run.
        new java.util.Random(1).nextBytes(data);
        Activity activity = pick(R.id.spfcf, VideoMd5Activity.class, "video/*", input("in.mp4", data));
        await(() -> shown(activity).contains("新MD5"));
        // Result lines: 0 is the original MD5, 1 the new MD5 and 2 the path of the saved copy.
        String[] lines = shown(activity).split("\n");
        File copy = new File(lines[2]);
        assertTrue(copy.getPath().startsWith(AppConfig.saved_path_video));
        assertEquals("原MD5：" + EncryptUtils.encryptMD5ToString(data), lines[0]);
        assertEquals("新MD5：" + EncryptUtils.encryptMD5File2String(copy), lines[1]);
        // substring(4) strips the 原MD5 or 新MD5 label, so only the colon and hash are compared.
        assertNotEquals(lines[0].substring(4), lines[1].substring(4));
        byte[] saved = Files.readAllBytes(copy.toPath());
        // The copy is the original bytes unchanged, followed by extra bytes, and those extra bytes
        // are what change the MD5.
        assertTrue(saved.length > data.length);
        assertTrue(Arrays.equals(data, Arrays.copyOf(saved, data.length)));
    }

    @Test
    public void video2GifWritesFramesAtFixedStep() throws Exception {
        File video = input("in.mp4", new byte[]{0});
        Uri uri = Uri.fromFile(video);
        // The shadow retriever reports 1000 ms for this URI's data source; the file's single byte
        // is never decoded.
        ShadowMediaMetadataRetriever.addMetadata(
                DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        for (int i = 0; i < 2; i++) {
            Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            frame.eraseColor(i == 0 ? Color.RED : Color.BLUE);
            // Frames at 0 µs (red) and 500,000 µs (blue). The expected GIF holds two frames, one
            // per half second of the 1000 ms clip.
            ShadowMediaMetadataRetriever.addFrame(RuntimeEnvironment.getApplication(), uri, i * 500_000L, frame);
        }
        String path = shownFiles(pick(R.id.sp2gif, Video2GifActivity.class, "video/*", video))[0];
        assertTrue(path.startsWith(AppConfig.saved_path_image) && path.endsWith(".gif"));
        StandardGifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()));
        decoder.read(Files.readAllBytes(new File(path).toPath()));
        assertEquals(2, decoder.getFrameCount());
        // The 640 x 480 source frames come out at half size, 320 x 240.
        assertEquals(320, decoder.getWidth());
        assertEquals(240, decoder.getHeight());
    }

    @Test
    public void transcoderScreensReachTheLibraryAndToastTheHostsFailure() throws Exception {
        // a video with a video and an audio track, as the host's MediaExtractor sees it
        File video = input("in.mp4", new byte[]{1, 2, 3});
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(video));
        MediaFormat videoTrack = MediaFormat.createVideoFormat("video/avc", 1920, 1080);
        videoTrack.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        // Each track is registered with 1000 bytes of sample data for the shadow extractor.
        ShadowMediaExtractor.addTrack(source, videoTrack, new byte[1000]);
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), new byte[1000]);
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            // Round 0 runs the audio extractor and round 1 the compressor, both on the same
            // two-track video.
            Activity activity = i == 0 ? pick(R.id.sptqyp, ExtractAudioActivity.class, "video/*", video)
                    : pick(R.id.spys, VideoCompressActivity.class, "video/*", video);
            await(() -> ShadowToast.getTextOfLatestToast() != null);
            // The toast text doubles as the assertion message, so a different failure shows what
            // was actually toasted.
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("处理失败"));
            // A failed run leaves the result text empty.
            assertEquals("", shown(activity));
        }
        // Neither tool may leave output. The name filter ignores other files that share the video
        // folder.
        assertEquals(0, new File(AppConfig.saved_path_audio).list().length);
        assertEquals(0, new File(AppConfig.saved_path_video).list((dir, name) -> name.startsWith("视频压缩")).length);
    }
}
