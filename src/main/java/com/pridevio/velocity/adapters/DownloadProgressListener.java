package com.pridevio.velocity.adapters;

import com.downloader.OnProgressListener;
import com.downloader.Progress;

/**
 * Passed to setOnProgressListener in DownloadClickListener. Its callback has an empty body.
 */
class DownloadProgressListener implements OnProgressListener {
    final DownloadClickListener clickListener;

    DownloadProgressListener(DownloadClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onProgress(Progress progress) {
    }
}
