// Stand-in for PRDownloader's DownloadRequestBuilder (com.downloader.request in the library; the library is not served by the registry).
package com.downloader;

/**
 * Holds the url and target of one download until build().
 */
public class DownloadRequestBuilder {

    private final String url;
    private final String dirPath;
    private final String fileName;

    DownloadRequestBuilder(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest build() {
        return new DownloadRequest(url, dirPath, fileName);
    }
}
