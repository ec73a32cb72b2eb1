// Stand-in for PRDownloader's com.downloader.OnPauseListener (the library is not served by the registry).
package com.downloader;

/**
 * Kept so callers can register it; this stand-in has no pause, so it is never told.
 */
public interface OnPauseListener {

    void onPause();
}
