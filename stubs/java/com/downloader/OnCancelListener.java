package com.downloader;

/** Replacement for PRDownloader's listener of the same name (not the library). */
public interface OnCancelListener {
    void onCancel();
}
