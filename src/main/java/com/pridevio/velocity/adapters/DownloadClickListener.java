/*
 * Starts a download of one invoice row's file when that row's download button is tapped. It shows
 * a non-cancelable progress dialog, then initializes PRDownloader with its database enabled. It
 * downloads the row's getTag() URL into the external cache under the app name and "/Invoices",
 * with getBody() as the file name. DownloadCallback closes the dialog on completion or error; the
 * start, pause, cancel and progress listeners have empty bodies.
 */
package com.pridevio.velocity.adapters;

import android.app.ProgressDialog;
import android.view.View;

import com.pridevio.velocity.R;

import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Download button click listener for invoice items
 */

class DownloadClickListener implements View.OnClickListener {
    final InvoiceAdapter adapter;
    /**
     * Index into adapter.feeItems, fixed when getView bound the row and read again at tap time, so
     * the list must still hold that index when the button is tapped.
     */
    final int position;

    DownloadClickListener(InvoiceAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        final ProgressDialog progressDialog = new ProgressDialog(adapter.context);
        progressDialog.setMessage("Downloading..");
        // The user cannot dismiss this; only DownloadCallback closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        Date date = new Date();

        String time = new SimpleDateFormat("yyMMddhhmmssMs").format(date);

        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setDatabaseEnabled(true)
                .build();
        // PRDownloader is initialized on every tap, before each download is built.
        PRDownloader.initialize(adapter.context, config);

        // The URL is the row's tag, and the target file is the cache directory plus the row's
        // body. DownloadCallback rebuilds this same path to open the file.
        PRDownloader.download(adapter.feeItems.get(position).getTag(), adapter.context.getExternalCacheDir() + "/" + adapter.context.getString(R.string.app_name) + "/Invoices",
                adapter.feeItems.get(position).getBody())
                .build()
                .setOnStartOrResumeListener(new DownloadStartListener(this))
                .setOnPauseListener(new DownloadPauseListener(this))
                .setOnCancelListener(new DownloadCancelListener(this))
                .setOnProgressListener(new DownloadProgressListener(this))
                .start(new DownloadCallback(this, progressDialog));
    }
}
