// Stand-in for PRDownloader's com.downloader.OnCancelListener (the library is not served by the registry).
package com.downloader;

/**
 * Kept so callers can register it; this stand-in has no cancel, so it is never told.
 */
public interface OnCancelListener {

    void onCancel();
}
