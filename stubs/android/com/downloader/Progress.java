// Stand-in for PRDownloader's com.downloader.Progress (the library is not served by the registry).
package com.downloader;

/**
 * Bytes written so far and the length the server announced (-1 when it gave none).
 */
public class Progress {

    public long currentBytes;
    public long totalBytes;

    Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
