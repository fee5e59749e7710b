/*
 * Saves a remote image to the app's external pictures folder without blocking the caller. A new
 * thread has Glide fetch the image as a file and copies it to a timestamped img_*.png, then toasts
 * either the saved path or the error message. Only the application context is captured, so the
 * thread does not keep the calling activity alive.
 */
package com.belnofen.downloadtools.ui.user;

import android.content.Context;
import android.os.Environment;

import com.belnofen.hostpoll.util.ToastUtils;
import com.blankj.utilcode.util.FileUtils;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;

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
                // get() waits for the download to finish, which Glide does not allow on the main
                // thread. This is why the work runs on its own thread.
                File src = Glide.with(app).asFile().load(imageUrl).submit().get();
                File out = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "img_" + System.currentTimeMillis() + ".png");
                if (!FileUtils.copy(src, out)) throw new IOException("无法写入 " + out);
                ToastUtils.toast("图片已保存到 " + out.getAbsolutePath());
            } catch (Exception e) {
                ToastUtils.toast("保存失败：" + e.getMessage());
            }
        }).start();
    }
}
