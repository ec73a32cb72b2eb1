// Stand-in for PRDownloader's com.downloader.OnDownloadListener (the library is not served by the registry).
package com.downloader;

/**
 * Told once, on the main thread, how a download ended.
 */
public interface OnDownloadListener {

    void onDownloadComplete();

    void onError(Error error);
}
