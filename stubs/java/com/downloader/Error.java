package com.downloader;

/** Replacement for PRDownloader's Error (not the library): a failed download. */
public class Error {
}
