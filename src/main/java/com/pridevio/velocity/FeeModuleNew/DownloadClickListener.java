/*
 * Starts an invoice download when a row's download icon is tapped. It shows a progress dialog,
 * initialises PRDownloader with its database enabled and queues the invoice's URL into the app's
 * external cache Invoices folder under the invoice's file name. Each listener it attaches for
 * start, pause, cancel, progress and completion keeps a reference back to this object to reach the
 * adapter and row position.
 */
package com.pridevio.velocity.FeeModuleNew;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;

import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.pridevio.velocity.R;

import java.text.SimpleDateFormat;
import java.util.Date;

class DownloadClickListener implements View.OnClickListener {

    /**
     * Every download listener reads adapter and position through this object to find the context
     * and the Invoice for this row.
     */
    final InvoiceAdapter adapter;
    final int position;

    DownloadClickListener(InvoiceAdapter adapter,int  position){

        this.adapter = adapter;
        this.position = position;

    }

    @Override
    public void onClick(View v) {

        // This dialog is dismissed by DownloadCallback when the download completes or fails.
        final ProgressDialog dialog = new ProgressDialog(adapter.context);
        dialog.setMessage("Downloading..");
        dialog.show();


        Date now = new Date();
        new SimpleDateFormat("yyMMddhhmmssMs").format(now);
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setDatabaseEnabled(true)
                .build();

        // Initialisation runs on every click and must come before download is called.
        PRDownloader.initialize(adapter.context, config);

        Log.e("error",adapter.invoices.get(position).getUrl().toString());

        PRDownloader.download(
                adapter.invoices.get(position).getUrl(),
                adapter.context.getExternalCacheDir() + "/" + adapter.context.getString(R.string.app_name) + "/Invoices",adapter.invoices.get(position).getFileName())
                .build()
                .setOnStartOrResumeListener(new DownloadStartListener(this))
                .setOnPauseListener(new DownloadPauseListener(this))
                .setOnCancelListener(new DownloadCancelListener(this))
                .setOnProgressListener(new DownloadProgressListener(this))

                .start(new DownloadCallback(this,dialog));
    }
}
