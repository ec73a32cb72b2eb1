/*
 * Pause callback for a download: it holds the DownloadClickListener passed in and takes no action
 * when the download pauses.
 */
package com.pridevio.velocity.FeeModuleNew;

import com.downloader.OnPauseListener;

class DownloadPauseListener implements OnPauseListener {

    final DownloadClickListener clickListener;

    DownloadPauseListener(DownloadClickListener clickListener){
        this.clickListener = clickListener;
    }

    @Override
    public void onPause() {

    }
}
