package com.downloader;

/** Replacement for PRDownloader's Error (not the library): why a download failed. */
public class Error {
    private final String message;

    public Error(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
