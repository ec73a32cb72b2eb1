package com.pridevio.velocity.adapters;

import f.c.b_2;

/**
 * Passed to C in DownloadClickListener. It declares no methods of its own.
 */
class DownloadProgressListener implements b_2 {
    final DownloadClickListener clickListener;

    DownloadProgressListener(DownloadClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
