package com.downloader;

/** Replacement for PRDownloader's Progress (not the library): bytes so far and in all (-1: unknown). */
public class Progress {
    public long currentBytes;
    public long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
