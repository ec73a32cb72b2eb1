/*
 * Receives progress updates for one invoice download; onProgress does nothing with them, so the
 * dialog keeps its fixed message.
 */
package com.pridevio.velocity.FeeModuleNew;

import com.downloader.OnProgressListener;
import com.downloader.Progress;

class DownloadProgressListener implements OnProgressListener {

    final DownloadClickListener clickListener;

    DownloadProgressListener(DownloadClickListener clickListener){

        this.clickListener = clickListener;

    }

    @Override
    public void onProgress(Progress progress) {



    }
}
