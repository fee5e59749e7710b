/*
 * Splits a picked GIF into PNG frames on a worker thread. It reads the whole input into memory and
 * decodes it with Glide's standard GIF decoder, then saves frame by frame as 1.png, 2.png and so
 * on in a new timestamped folder. The folder path and the frame count become the result text.
 */
package com.belnofen.downloadtools.ui.activity;

import android.net.Uri;

import com.blankj.utilcode.util.ConvertUtils;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.ralverel.tools.config.AppConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** gif分解: each frame of the picked GIF as a PNG, in a folder under the image folder. */
public class GifSplitActivity extends ToolActivity {
    public GifSplitActivity() {
        super("gif分解", "选择GIF", "image/gif");
    }

    @Override
    protected void onPicked(Uri uri) {
        work(() -> {
            byte[] data;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                data = ConvertUtils.inputStream2Bytes(in);
            }
            // BitmapPoolAdapter reuses no bitmaps, so each decoded frame is drawn into a newly
            // created Bitmap.
            StandardGifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()));
            // A GIF that decodes to zero frames counts as unreadable, so the output folder is only
            // created for usable input.
            if (decoder.read(data) != GifDecoder.STATUS_OK || decoder.getFrameCount() == 0) {
                throw new IOException("无法读取GIF");
            }
            File dir = dir(AppConfig.saved_path_image + "gif分解_" + System.currentTimeMillis());
            for (int i = 0; i < decoder.getFrameCount(); i++) {
                // The decoder starts before the first frame, so advance must run before
                // getNextFrame. On the first pass it moves to frame 0.
                decoder.advance();
                savePng(decoder.getNextFrame(), new File(dir, (i + 1) + ".png"));
            }
            return dir + "\n共" + decoder.getFrameCount() + "帧";
        });
    }
}
