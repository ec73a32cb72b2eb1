/*
 * Shows a short "Downloading !" toast whenever PRDownloader reports that an invoice download has
 * started or resumed, using the adapter's context reached through the click listener.
 */
package com.pridevio.velocity.FeeModuleNew;

import android.widget.Toast;

import com.downloader.OnStartOrResumeListener;

class DownloadStartListener implements OnStartOrResumeListener {

    final DownloadClickListener clickListener;

    DownloadStartListener(DownloadClickListener clickListener){

        this.clickListener = clickListener;

    }

    @Override
    public void onStartOrResume() {

        Toast.makeText(clickListener.adapter.context,"Downloading !",Toast.LENGTH_SHORT).show();
    }
}
