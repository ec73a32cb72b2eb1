package com.pridevio.velocity.adapters;

import com.downloader.OnCancelListener;

/**
 * Passed to setOnCancelListener in DownloadClickListener. onCancel() has an empty body.
 */
class DownloadCancelListener implements OnCancelListener {
    final DownloadClickListener clickListener;

    DownloadCancelListener(DownloadClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onCancel() {
    }
}
