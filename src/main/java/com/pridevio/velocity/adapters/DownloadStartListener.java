package com.pridevio.velocity.adapters;

import com.downloader.OnProgressListener;
import com.downloader.Progress;

/**
 * Passed to setOnProgressListener in DownloadClickListener. Its callback has an empty body.
 */
class DownloadStartListener implements OnProgressListener {
    final DownloadClickListener clickListener;

    DownloadStartListener(DownloadClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onProgress(Progress progress) {
    }
}
