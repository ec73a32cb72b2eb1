package com.pridevio.velocity.adapters;

import com.downloader.OnStartOrResumeListener;

/**
 * Passed to setOnStartOrResumeListener in DownloadClickListener. Opening the file is done by DownloadCallback instead.
 */
class DownloadCompleteListener implements OnStartOrResumeListener {
    final DownloadClickListener clickListener;

    DownloadCompleteListener(DownloadClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onStartOrResume() {
    }
}
