package com.pridevio.velocity.adapters;

import f.c.d;

/**
 * Passed to D in DownloadClickListener. j() has an empty body.
 */
class DownloadCancelListener implements d {
    final DownloadClickListener clickListener;

    DownloadCancelListener(DownloadClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void j() {
    }
}
