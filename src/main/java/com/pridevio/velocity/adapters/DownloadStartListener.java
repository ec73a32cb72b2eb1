package com.pridevio.velocity.adapters;

import f.c.e;
import f.c.j;

/**
 * Passed to E in DownloadClickListener. Its callback has an empty body.
 */
class DownloadStartListener implements e {
    final DownloadClickListener clickListener;

    DownloadStartListener(DownloadClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void a(j response) {
    }
}
