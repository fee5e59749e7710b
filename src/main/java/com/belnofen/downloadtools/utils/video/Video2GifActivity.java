/*
 * Turns a picked video into an animated GIF on a worker thread. Every 500 ms of the video's
 * duration the retriever samples one frame. Each frame is scaled to the size fixed by the first
 * frame and added with a 500 ms delay, so playback keeps the source's pace. The output file is
 * deleted on any failure, and the retriever is released in every case.
 */
package com.belnofen.downloadtools.utils.video;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.belnofen.downloadtools.ui.activity.ToolActivity;
import com.ralverel.tools.config.AppConfig;
import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/** 视频转GIF: a frame of the picked video every STEP ms, at most WIDTH wide, as a GIF in the image folder. */
public class Video2GifActivity extends ToolActivity {
    private static final long STEP = 500;
    private static final int WIDTH = 320;

    public Video2GifActivity() {
        super("视频转GIF", "选择视频", "video/*");
    }

    @Override
    protected void onPicked(Uri uri) {
        work(() -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            File file = new File(dir(AppConfig.saved_path_image), "视频转GIF_" + System.currentTimeMillis() + ".gif");
            try (OutputStream out = new FileOutputStream(file)) {
                retriever.setDataSource(this, uri);
                // extractMetadata can return null, which makes parseLong throw. The catch below
                // then deletes the file.
                long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                GifEncoder encoder = null;
                int w = 0, h = 0;
                for (long ms = 0; ms < duration; ms += STEP) {
                    // getFrameAtTime takes microseconds, hence ms * 1000. CLOSEST_SYNC picks the
                    // nearest sync frame, so neighbouring samples can repeat the same picture.
                    Bitmap frame = retriever.getFrameAtTime(ms * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    if (frame == null) continue;
                    if (encoder == null) {
                        w = Math.min(WIDTH, frame.getWidth());
                        // The height keeps the first frame's aspect ratio: a 1920×1080 frame gives
                        // w 320 and h 1080 × 320 / 1920 = 180. max(1, …) keeps very wide frames
                        // from getting height 0.
                        h = Math.max(1, frame.getHeight() * w / frame.getWidth());
                        // The encoder is created lazily, so the GIF size comes from the first
                        // frame that decodes. The last argument is the loop count.
                        encoder = new GifEncoder(out, w, h, 0);
                    }
                    int[] pixels = new int[w * h];
                    Bitmap.createScaledBitmap(frame, w, h, true).getPixels(pixels, 0, w, 0, 0, w, h);
                    encoder.addImage(pixels, w, new ImageOptions().setDelay(STEP, TimeUnit.MILLISECONDS));
                }
                // If no frame decoded, encoder is still null. Failing here lets the catch delete
                // the empty file.
                if (encoder == null) throw new IOException("未取到视频帧");
                encoder.finishEncoding();
            } catch (Exception e) {
                file.delete();
                // The exception is rethrown so that work() shows the failure as a toast.
                throw e;
            } finally {
                retriever.release();
            }
            return file.getPath();
        });
    }
}
