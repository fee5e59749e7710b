package com.downloader;

/**
 * Replacement for PRDownloader (not the library): downloads a URL into a file with the app's
 * OkHttp client (com.wan.tools.HostSetting), reporting progress and the outcome on the main thread.
 */
public final class PRDownloader {
    private PRDownloader() {
    }

    public static DownloadRequest.Builder download(String url, String dirPath, String fileName) {
        return new DownloadRequest.Builder(url, dirPath, fileName);
    }
}
