/*
 * Binds each ExamReport to a one-line system list row showing its exam type, and on a tap
 * downloads that report while a non-cancellable progress dialog covers the screen. When the
 * download completes, the dialog closes and openFile passes the saved file to an app that can view
 * PDFs. On failure the user gets only a toast and a log line.
 */
package com.pridevio.velocity.adapters;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.pridevio.velocity.R;
import com.pridevio.velocity.model.ExamReport;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists progress reports by exam name. Tapping a row downloads its report PDF into the external
 * cache and opens it through GenericFileProvider.
 */
public class InvoiceAdapter2 extends BaseAdapter {

    Context context;
    ArrayList<ExamReport> reports;

    public InvoiceAdapter2(Context context, ArrayList<ExamReport> reports) {
        this.context = context;
        this.reports = reports;
    }

    @Override
    public int getCount() {
        return reports.size();
    }

    @Override
    public Object getItem(int position) {
        return reports.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, but the text and the click listener are reset on every call,
        // so a recycled row never keeps another row's report.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(reports.get(position).getExamType());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the list at tap time, so the report is whatever sits at this position when
                // the row is tapped.
                downloadReport(reports.get(position));
            }
        });
        return convertView;
    }

    void downloadReport(ExamReport report) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Downloading..");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The downloader is initialised before each download rather than once.
        PRDownloader.initialize(context, PRDownloaderConfig.newBuilder().setDatabaseEnabled(true).build());
        // The download directory and the File below are built from the same dir and file name, so
        // openFile points at the file the downloader writes.
        final String dir = context.getExternalCacheDir() + "/" + context.getString(R.string.app_name) + "/ProgressReports";
        final File file = new File(dir, report.getFileName());
        PRDownloader.download(report.getReportUrl(), dir, report.getFileName()).build()
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // The dialog is dismissed in both callbacks, so it never stays up after
                        // the download ends, whether or not it succeeds.
                        progressDialog.dismiss();
                        openFile(file);
                    }

                    @Override
                    public void onError(Error error) {
                        progressDialog.dismiss();
                        Toast.makeText(context, "Unable to download the file", Toast.LENGTH_SHORT).show();
                        Log.e("error", error.toString());
                    }
                });
    }

    void openFile(File file) {
        try {
            // The authority must match a provider the app declares. getUriForFile throws if the
            // file lies outside that provider's configured paths, and only
            // ActivityNotFoundException is caught here.
            Uri uri = FileProvider.getUriForFile(context, "com.pridevio.velocity.GenericFileProvider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            // Lets the receiving app read the content URI, which it could not open otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No application found which can open the file", Toast.LENGTH_SHORT).show();
        }
    }
}
