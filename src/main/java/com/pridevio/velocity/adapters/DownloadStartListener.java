package com.pridevio.velocity.adapters;

import com.downloader.OnStartOrResumeListener;

/**
 * Passed to setOnStartOrResumeListener in DownloadClickListener. onStartOrResume() has an empty body.
 */
class DownloadStartListener implements OnStartOrResumeListener {
    final DownloadClickListener clickListener;

    DownloadStartListener(DownloadClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onStartOrResume() {
    }
}
