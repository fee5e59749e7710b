/*
 * The work block copies the picked video into the video folder and hashes the source bytes as they
 * stream through. It then appends eight random bytes, so the copy's digest differs while the media
 * bytes before them stay the same. The block returns the old MD5, the new MD5 and the output path,
 * one per line.
 */
package com.belnofen.downloadtools.utils.video;

import android.net.Uri;

import com.belnofen.downloadtools.ui.activity.ToolActivity;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.ralverel.tools.config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Random;

/** 视频防重复: a copy of the picked video with a few random bytes appended, so its MD5 changes. */
public class VideoMd5Activity extends ToolActivity {
    public VideoMd5Activity() {
        super("视频防重复", "选择视频", "video/*");
    }

    @Override
    protected void onPicked(Uri uri) {
        work(() -> {
            File file = new File(dir(AppConfig.saved_path_video), "防重复_" + System.currentTimeMillis() + ".mp4");
            MessageDigest oldMd5 = MessageDigest.getInstance("MD5");
            // Try-with-resources closes both streams before the new file is hashed below, so
            // encryptMD5File2String reads the finished file, appended bytes included.
            try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                // Each chunk goes to the digest and to the copy in the same order, so oldMd5
                // covers exactly the source bytes. The loop ends when read returns -1 at end of
                // stream.
                for (int n; (n = in.read(buf)) > 0; ) {
                    oldMd5.update(buf, 0, n);
                    out.write(buf, 0, n);
                }
                byte[] extra = new byte[8];
                new Random().nextBytes(extra);
                out.write(extra);
            }
            return "原MD5：" + ConvertUtils.bytes2HexString(oldMd5.digest())
                    + "\n新MD5：" + EncryptUtils.encryptMD5File2String(file) + "\n" + file;
        });
    }
}
