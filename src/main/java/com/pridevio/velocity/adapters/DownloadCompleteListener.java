package com.pridevio.velocity.adapters;

import f.c.f_2;

/**
 * Passed to F in DownloadClickListener. Opening the file is done by DownloadCallback instead.
 */
class DownloadCompleteListener implements f_2 {
    final DownloadClickListener clickListener;

    DownloadCompleteListener(DownloadClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void a() {
    }
}
