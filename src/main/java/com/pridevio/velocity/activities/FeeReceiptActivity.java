/*
 * Shows the details of one paid fee invoice and lets the user download and open its PDF receipt.
 * onCreate sets up the action bar and views, reads the school id from the first row of the local
 * SchoolParent table, and then calls loadInvoice for the invoice_id extra. loadInvoice fills in
 * the amount, mode, transaction id, date and time, and stores the download URL. Only then does the
 * download button become visible, so downloadReceipt runs with the URL that a success response
 * carried. downloadReceipt saves the PDF under the external cache, and openFile hands it to a PDF
 * viewer through a FileProvider URI.
 */
package com.pridevio.velocity.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.pridevio.velocity.BaseActivity;
import com.pridevio.velocity.R;
import com.pridevio.velocity.api.ApiUrls;
import com.pridevio.velocity.callback.ResponseListener;
import com.pridevio.velocity.network.JsonPostTask;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

/**
 * Shows the receipt of a fee payment; takes the invoice_id of the paid invoice.
 */
public class FeeReceiptActivity extends BaseActivity {
    TextView tvAmount, tvDate, tvTime, tvMode, tvTransId;
    Button btnDownload;
    /**
     * downloadUrl is set only by a successful loadInvoice.
     */
    String schoolId, invoiceId, downloadUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_receipt);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setTitle("FEE RECEIPT");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);

        tvAmount = findViewById(R.id.TvAmount);
        tvDate = findViewById(R.id.date);
        tvTime = findViewById(R.id.time);
        tvMode = findViewById(R.id.tvMode);
        tvTransId = findViewById(R.id.tvTransId);
        btnDownload = findViewById(R.id.btnDownload);
        // Kept hidden until the invoice has loaded, because its click handler needs downloadUrl.
        btnDownload.setVisibility(View.GONE);

        invoiceId = getIntent().getStringExtra("invoice_id");
        try {
            // Only the first row's school_id is used. If the database, table or row is missing,
            // the exception is caught and schoolId stays null; JSONObject.put then leaves
            // school_id out of the request.
            SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(getApplicationInfo().dataDir + "/databases/SchoolParent", null);
            Cursor cursor = database.rawQuery("select school_id from SchoolParent", null);
            cursor.moveToFirst();
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadReceipt();
            }
        });
        loadInvoice();
    }

    private void loadInvoice() {
        try {
            JSONObject params = new JSONObject();
            params.put("school_id", schoolId);
            params.put("invoice_id", invoiceId);
            String url = preferences.getBaseUrl() + ApiUrls.invoiceDetails;
            new JsonPostTask(this, params, url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    // A null or empty response means the request failed rather than that no
                    // receipt exists, so it gets the retry message.
                    if (response == null || response.equals("")) {
                        Toast.makeText(FeeReceiptActivity.this, "Please Retry", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(response);
                        // This endpoint signals success with "1", not the "success" the other
                        // requests check for.
                        if (json.getString(getString(R.string.resp)).equals("1")) {
                            JSONObject invoice = json.getJSONObject("invoice");
                            downloadUrl = json.getString("download_pdf_url");
                            String mode = invoice.getString("payment_mode");
                            // getString turns a JSON null into the text "null", so the online
                            // check below tests for that text as well as for an empty id.
                            String transId = invoice.getString("transaction_id");
                            tvAmount.setText("\u20b9" + invoice.getString("total_amount"));
                            tvMode.setText(mode);
                            // The transaction id is shown for online payments only.
                            if ((mode.equals("ONLINE") || mode.equals("Online")) && !transId.equals("null") && !transId.equals("")) {
                                tvTransId.setText(transId);
                            }
                            try {
                                // Reformats the server's yyyy-MM-dd date as dd/MM/yyyy, and its
                                // 24-hour time as 12-hour time with a marker: "14:30:00" becomes
                                // "02:30 PM", with the marker text following the default locale. A
                                // ParseException is caught here, so the download button is still
                                // shown; a missing key instead throws JSONException to the outer
                                // catch and leaves the button hidden.
                                tvDate.setText(new SimpleDateFormat("dd/MM/yyyy").format(
                                        new SimpleDateFormat("yyyy-MM-dd").parse(invoice.getString("payment_date"))));
                                tvTime.setText(new SimpleDateFormat("hh:mm a").format(
                                        new SimpleDateFormat("HH:mm:ss").parse(invoice.getString("created_time"))));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            btnDownload.setVisibility(View.VISIBLE);
                        } else {
                            // For any resp other than "1" the download button stays hidden.
                            Toast.makeText(FeeReceiptActivity.this, "Receipt not found", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Downloads the receipt into the external cache (app_name/Invoices) and opens it. */
    private void downloadReceipt() {
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("Loading..");
        progress.setCancelable(false);
        progress.show();
        // The downloader is initialized again on every tap, right before each download.
        PRDownloader.initialize(this, PRDownloaderConfig.newBuilder().setDatabaseEnabled(true).build());
        // Example: invoice id 42 downloads to <external cache>/<app_name>/Invoices/42.pdf, and
        // onDownloadComplete opens that same path.
        final File dir = new File(getExternalCacheDir() + "/" + getString(R.string.app_name) + "/Invoices");
        PRDownloader.download(downloadUrl, dir.getPath(), invoiceId + ".pdf").build().start(new OnDownloadListener() {
            @Override
            public void onDownloadComplete() {
                progress.dismiss();
                openFile(new File(dir, invoiceId + ".pdf"));
            }

            @Override
            public void onError(Error error) {
                progress.dismiss();
                Toast.makeText(FeeReceiptActivity.this, "Unable to download the file", Toast.LENGTH_SHORT).show();
                Log.e("error", error.toString());
            }
        });
    }

    private void openFile(File file) {
        try {
            // FileProvider builds a content URI only for files under the paths that the provider
            // with this authority shares. The read-grant flag lets the receiving viewer open the
            // file.
            Uri uri = FileProvider.getUriForFile(this, "com.pridevio.velocity.GenericFileProvider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/pdf");
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only a missing PDF viewer is caught here; other exceptions from getUriForFile
            // propagate.
            Toast.makeText(this, "No application found which can open the file", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow enabled in onCreate behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
