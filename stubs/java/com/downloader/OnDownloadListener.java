package com.downloader;

/** Replacement for PRDownloader's outcome listener (not the library); called on the main thread. */
public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
