// Stand-in for PRDownloader's DownloadRequest (com.downloader.request in the library; the library is not served by the registry).
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One download: an HTTP GET on its own thread into dirPath/fileName (missing folders are created).
 * Every listener is called on the main thread.
 */
public class DownloadRequest {

    private static final AtomicInteger nextId = new AtomicInteger(1);

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnStartOrResumeListener startOrResumeListener;
    /**
     * In this stub the pause and cancel listeners are stored but never called, and a download
     * cannot be paused or cancelled. PRDownloader, by contrast, calls them after
     * PRDownloader.pause or PRDownloader.cancel on the download's id.
     */
    private OnPauseListener pauseListener;
    private OnCancelListener cancelListener;
    private OnProgressListener progressListener;
    private OnDownloadListener downloadListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        this.startOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        this.pauseListener = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        this.cancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        this.progressListener = listener;
        return this;
    }

    /**
     * Starts the download and returns its id.
     */
    public int start(OnDownloadListener listener) {
        this.downloadListener = listener;
        int id = nextId.getAndIncrement();
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "PRDownloader-" + id).start();
        return id;
    }

    private void download() {
        post(new Runnable() {
            @Override
            public void run() {
                if (startOrResumeListener != null) startOrResumeListener.onStartOrResume();
            }
        });
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(true);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                fail(new Error(true, "HTTP " + status));
                return;
            }
            long total = connection.getContentLength();
            File file = new File(dirPath, fileName);
            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("cannot create " + parent);
            }
            long written = 0;
            long lastReport = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    written += n;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= 100) {
                        lastReport = now;
                        reportProgress(written, total);
                    }
                }
            }
            reportProgress(written, total);
            post(new Runnable() {
                @Override
                public void run() {
                    if (downloadListener != null) downloadListener.onDownloadComplete();
                }
            });
        } catch (IOException e) {
            fail(new Error(false, e.toString()));
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private void reportProgress(long written, long total) {
        final Progress progress = new Progress(written, total);
        post(new Runnable() {
            @Override
            public void run() {
                if (progressListener != null) progressListener.onProgress(progress);
            }
        });
    }

    private void fail(final Error error) {
        post(new Runnable() {
            @Override
            public void run() {
                if (downloadListener != null) downloadListener.onError(error);
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
