/*
 * Finishes one invoice download started by DownloadClickListener. On success it rebuilds the saved
 * file's path, closes the progress dialog and hands the file to InvoiceAdapter.openFile. On error
 * it closes the dialog, shows a toast and logs.
 */
package com.pridevio.velocity.adapters;

import android.app.ProgressDialog;
import android.util.Log;
import android.widget.Toast;

import com.pridevio.velocity.R;

import com.downloader.Error;
import com.downloader.OnDownloadListener;

import java.io.File;

class DownloadCallback implements OnDownloadListener {
    final DownloadClickListener clickListener;
    final ProgressDialog dialog;

    DownloadCallback(DownloadClickListener clickListener, ProgressDialog dialog) {
        this.clickListener = clickListener;
        this.dialog = dialog;
    }

    @Override
    public void onDownloadComplete() {
        // This path has to match the directory and file name given to PRDownloader.download in
        // DownloadClickListener: external cache dir, app name, "/Invoices", and the row's
        // getBody(). If either side changes alone, openFile gets a path where nothing was saved.
        File invoiceFile = new File(clickListener.adapter.context.getExternalCacheDir() + "/" + clickListener.adapter.context.getString(R.string.app_name) + "/Invoices",
                clickListener.adapter.feeItems.get(clickListener.position).getBody());
        // The dialog was made non-cancelable, so this callback and onError are the only places it
        // is closed.
        dialog.dismiss();
        clickListener.adapter.openFile(invoiceFile);
    }

    /**
     * Errors are logged, the progress dialog is closed and the user is told.
     */
    @Override
    public void onError(Error error) {
        dialog.dismiss();
        Toast.makeText(clickListener.adapter.context, "Unable to download the file", Toast.LENGTH_SHORT).show();
        Log.e("error", error.toString());
    }
}
