package com.belnofen.downloadtools.ui.user;

import android.content.Context;
import android.os.Environment;

import com.belnofen.hostpoll.util.ToastUtils;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves images that Glide loads (over the app's HTTP client) into the app's pictures folder.
 */
public class GlideManager {
    private static final GlideManager INSTANCE = new GlideManager();

    public static GlideManager getInstance() {
        return INSTANCE;
    }

    public void saveImgToLocal(Context context, String imageUrl) {
        Context app = context.getApplicationContext();
        new Thread(() -> {
            try {
                File src = Glide.with(app).asFile().load(imageUrl).submit().get();
                File dir = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                dir.mkdirs();
                File out = new File(dir, "img_" + System.currentTimeMillis() + ".png");
                try (InputStream in = new FileInputStream(src); OutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
                }
                ToastUtils.toast("图片已保存到 " + out.getAbsolutePath());
            } catch (Exception e) {
                ToastUtils.toast("保存失败：" + e.getMessage());
            }
        }).start();
    }
}
