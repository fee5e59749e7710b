/*
 * Cuts the largest centred square of a picked image into nine equal tiles on a worker thread. The
 * tiles are saved as PNGs that share one timestamp and are numbered 1 to 9, and the result text
 * lists all nine paths.
 */
package com.belnofen.downloadtools.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.ralverel.tools.config.AppConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** 九宫格切图: the picked image's centred square cut into 3 x 3 tiles, saved in the image folder. */
public class PictureNineActivity extends ToolActivity {
    public PictureNineActivity() {
        super("九宫格切图", "选择图片", "image/*");
    }

    @Override
    protected void onPicked(Uri uri) {
        work(() -> {
            Bitmap src;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                src = BitmapFactory.decodeStream(in);
            }
            if (src == null) throw new IOException("无法读取图片");
            // side is a third of the shorter edge, rounded down. A 1000×700 image gives side 233,
            // so the grid spans 699 px. An image under 3 px on a side gives side 0, and
            // createBitmap then throws, which work reports as a failure.
            int side = Math.min(src.getWidth(), src.getHeight()) / 3;
            // The leftover pixels are split evenly on both sides. In the 1000×700 example, left =
            // (1000 − 699) / 2 = 150 and top = (700 − 699) / 2 = 0.
            int left = (src.getWidth() - side * 3) / 2, top = (src.getHeight() - side * 3) / 2;
            File dir = dir(AppConfig.saved_path_image);
            long time = System.currentTimeMillis();
            StringBuilder paths = new StringBuilder();
            for (int i = 0; i < 9; i++) {
                File file = new File(dir, "九宫格_" + time + "_" + (i + 1) + ".png");
                // Tile i sits at column i % 3 and row i / 3, so tile 5 (i = 4) is the centre one,
                // offset by one side in each direction.
                savePng(Bitmap.createBitmap(src, left + i % 3 * side, top + i / 3 * side, side, side), file);
                paths.append(file).append('\n');
            }
            return paths.toString();
        });
    }
}
