package com.downloader;

/** Replacement for PRDownloader's progress listener (not the library); called on the main thread. */
public interface OnProgressListener {
    void onProgress(Progress progress);
}
