/*
 * Receives the cancel event for one invoice download; onCancel takes no action, so the progress
 * dialog is not closed here.
 */
package com.pridevio.velocity.FeeModuleNew;

import com.downloader.OnCancelListener;

class DownloadCancelListener implements OnCancelListener {

    final DownloadClickListener clickListener;

    DownloadCancelListener(DownloadClickListener clickListener){

        this.clickListener = clickListener;

    }

    @Override
    public void onCancel() {

    }

}
