// Stand-in for PRDownloader's com.downloader.OnProgressListener (the library is not served by the registry).
package com.downloader;

/**
 * Told on the main thread as bytes arrive.
 */
public interface OnProgressListener {

    void onProgress(Progress progress);
}
