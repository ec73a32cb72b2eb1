package com.pridevio.velocity.adapters;

import com.downloader.OnPauseListener;

/**
 * Passed to setOnPauseListener in DownloadClickListener. onPause() has an empty body.
 */
class DownloadPauseListener implements OnPauseListener {
    final DownloadClickListener clickListener;

    DownloadPauseListener(DownloadClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onPause() {
    }
}
