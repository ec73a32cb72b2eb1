/*
 * Handles the end of one invoice download that DownloadClickListener started. On success it
 * rebuilds the downloaded file's path, closes the progress dialog and passes the file to
 * InvoiceAdapter.openInvoiceFile to open it in a viewer. The click listener supplies the adapter,
 * context and row position that both callbacks use.
 */
package com.pridevio.velocity.FeeModuleNew;

import android.app.ProgressDialog;
import android.util.Log;
import android.widget.Toast;

import com.downloader.OnDownloadListener;
import com.pridevio.velocity.R;

import java.io.File;

class DownloadCallback implements OnDownloadListener {


        final DownloadClickListener clickListener;
        final ProgressDialog progressDialog;

        DownloadCallback(DownloadClickListener clickListener,ProgressDialog progressDialog){
            this.clickListener = clickListener;
            this.progressDialog = progressDialog;
        }


        @Override
        public void onDownloadComplete() {

            // The directory and file name must match the ones passed to PRDownloader.download in
            // DownloadClickListener.onClick; if only one side changes, a different path is opened.
            File taskFile = new File(
                    clickListener.adapter.context.getExternalCacheDir() + "/" +clickListener.adapter.context.getString(R.string.app_name) + "/Invoices",
                    clickListener.adapter.invoices.get(clickListener.position).getFileName());

            progressDialog.dismiss();
            clickListener.adapter.openInvoiceFile(taskFile);
        }

        /**
         * Errors are logged, the progress dialog is closed and the user is told.
         */
        @Override
        public void onError(com.downloader.Error error) {

            progressDialog.dismiss();
            Toast.makeText(clickListener.adapter.context, "Unable to download the file", Toast.LENGTH_SHORT).show();
            Log.e("error",error.toString());
        }


}
