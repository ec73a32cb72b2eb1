// Stand-in for PRDownloader's com.downloader.PRDownloader (the library is not served by the registry).
package com.downloader;

import android.content.Context;

/**
 * Entry point: initialize once, then download(url, dirPath, fileName).build()...start(listener).
 */
public class PRDownloader {

    static PRDownloaderConfig config;

    private PRDownloader() {
    }

    public static void initialize(Context context, PRDownloaderConfig downloaderConfig) {
        config = downloaderConfig;
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
