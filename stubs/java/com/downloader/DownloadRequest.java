package com.downloader;

import android.os.Handler;
import android.os.Looper;

import com.wan.tools.HostSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Replacement for PRDownloader's request (not the library): one download of a URL into
 * dirPath/fileName, written to a ".temp" file that is renamed when complete.
 */
public class DownloadRequest {
    private static final OkHttpClient CLIENT = HostSetting.client().build();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final String url, dirPath, fileName;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnStartOrResumeListener onStartOrResume;
    private OnProgressListener onProgress;

    public static class Builder {
        private final String url, dirPath, fileName;

        Builder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadRequest build() {
            return new DownloadRequest(url, dirPath, fileName);
        }
    }

    private DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener l) {
        onStartOrResume = l;
        return this;
    }

    /** Nothing here pauses or cancels a download, so these listeners are never called. */
    public DownloadRequest setOnPauseListener(OnPauseListener l) {
        // This stub drops the listener, while PRDownloader keeps it and calls it when a download
        // is paused.
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener l) {
        // This stub drops the listener, while PRDownloader keeps it and calls it when a download
        // is cancelled.
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener l) {
        onProgress = l;
        return this;
    }

    /** Starts the download in the background. */
    public void start(OnDownloadListener listener) {
        // This stub returns nothing, while PRDownloader's start returns the download id that
        // pausing, resuming and cancelling take.
        EXECUTOR.execute(() -> run(listener));
    }

    private void run(OnDownloadListener listener) {
        if (onStartOrResume != null) main.post(onStartOrResume::onStartOrResume);
        File dir = new File(dirPath), part = new File(dir, fileName + ".temp");
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                main.post(() -> listener.onError(new Error()));
                return;
            }
            long total = response.body().contentLength(), done = 0;
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    Progress p = new Progress(done, total);
                    if (onProgress != null) main.post(() -> onProgress.onProgress(p));
                }
            }
            File file = new File(dir, fileName);
            if (file.exists() && !file.delete() || !part.renameTo(file)) throw new IOException("cannot write " + file);
            main.post(listener::onDownloadComplete);
        } catch (IOException e) {
            part.delete();
            main.post(() -> listener.onError(new Error()));
        }
    }
}
