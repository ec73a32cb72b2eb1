// Stand-in for PRDownloader's com.downloader.Error (the library is not served by the registry).
package com.downloader;

/**
 * Why a download failed: the server answered with a status other than 200, or the connection or
 * the file write failed.
 */
public class Error {

    private final boolean serverError;
    private final String message;

    Error(boolean serverError, String message) {
        this.serverError = serverError;
        this.message = message;
    }

    @Override
    public String toString() {
        return (serverError ? "Server error: " : "Connection error: ") + message;
    }
}
