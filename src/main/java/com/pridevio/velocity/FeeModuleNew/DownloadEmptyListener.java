package com.pridevio.velocity.FeeModuleNew;

import com.downloader.OnCancelListener;

/**
 * Registered as the cancel listener. A cancellation triggers no action here.
 */
class DownloadEmptyListener implements OnCancelListener {

    final DownloadClickListener clickListener;

    DownloadEmptyListener(DownloadClickListener clickListener){

        this.clickListener = clickListener;

    }

    @Override
    public void onCancel() {

    }

}
