/*
 * Lists invoice summaries and handles their two taps. The constructor reads school_id from the
 * local SQLite database. Tapping a row posts that id and the row's label to the invoice-details
 * endpoint, and a response whose resp field is "1" rebuilds invoiceRows and totalFee and shows
 * them in a dialog. The download button hands the row to DownloadClickListener, which ends in
 * openFile. invoiceRows and totalFee are shared adapter state that each successful response
 * replaces.
 */
package com.pridevio.velocity.adapters;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.pridevio.velocity.R;
import com.pridevio.velocity.api.ApiUrls;
import com.pridevio.velocity.callback.ResponseListener;
import com.pridevio.velocity.config.ServerConfig;
import com.pridevio.velocity.model.ItemSummary;
import com.pridevio.velocity.network.JsonPostTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvoiceAdapter extends BaseAdapter {
    Context context;
    /**
     * The caller's row layout must contain the txtRecieptNo, txtAmount, invoiceDownload and
     * txtPaymentDate ids that getView looks up.
     */
    int layoutResId;
    String dbFilePath;
    private static String DATABASE_NAME = "SchoolParent";
    /**
     * DownloadClickListener and DownloadCallback read this list directly: getTag() as the download
     * URL and getBody() as the file name.
     */
    ArrayList<ItemSummary> feeItems;
    private static String databasePath = "";
    SQLiteDatabase database;
    /**
     * Sum of the "fee" values from the last successful details response, shown as the dialog
     * total.
     */
    int totalFee = 0;
    /**
     * Stays null if the constructor's database read fails; fetchInvoiceDetails sends it as is.
     */
    String schoolId ;
    /**
     * Each map holds the "txtRecieptNo" and "txtAmount" keys that showFeeDetailsDialog binds to
     * its row views.
     */
    List<HashMap<String, String>> invoiceRows = new ArrayList<>();
    ServerConfig serverConfig;
    String mute = "";
    String userLogin = "";
    String studentId = "";

    public InvoiceAdapter(Context context, int layoutResId, ArrayList<ItemSummary> summaryArrayList) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.feeItems = summaryArrayList;
        serverConfig = new ServerConfig(context);
        try {
            // Same databases-folder choice as in FeeAdapter: dataDir from API 17, the files
            // directory's parent below that.
            databasePath = (Build.VERSION.SDK_INT >= 17) ? context.getApplicationInfo().dataDir + "/databases/"
                    : context.getFilesDir().getParentFile().getPath() + "/databases/";
            dbFilePath = databasePath + DATABASE_NAME;
            database = SQLiteDatabase.openOrCreateDatabase(dbFilePath , null);
            Cursor c = database.rawQuery("select mute,ulogin,school_id,student_id from SchoolParent",
                    null);
            // Only the first row is used. An empty or missing table throws, the catch prints it,
            // and schoolId stays null.
            c.moveToFirst();
            schoolId = c.getString(c.getColumnIndex("school_id"));
            c.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public int getCount() {
        return feeItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the ItemSummary.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        TextView titleView;
        TextView amountView;
        TextView dateView;
        Button downloadButton;
    }

    /**
     * DownloadCallback calls this once the download finishes. It picks a URI and MIME type and
     * asks the system for a viewer.
     */
    final void openFile(File file) {
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT < 24) {
                uri = Uri.fromFile(file);
            } else {
                // From API 24 a content URI is needed. This authority must match a FileProvider
                // declared in the app manifest, or getUriForFile throws.
                uri = FileProvider.getUriForFile(context, "com.pridevio.velocity.GenericFileProvider", file);
            }
            Log.e("URL", uri.toString());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Lets the receiving viewer read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Checks run in order with substring contains on the whole path, and the first match
            // wins. For example "bill.docx" matches ".doc" and gets application/msword, while
            // "scan.pdf.txt" matches ".pdf" before ".txt". A ".png" file is sent as image/jpeg.
            intent.setDataAndType(uri, file.toString().contains(".doc") || file.toString().contains(".docx") ? "application/msword"
                    : (file.toString().contains(".pdf") ? "application/pdf"
                    : (file.toString().contains(".ppt") || file.toString().contains(".pptx") ? "application/vnd.ms-powerpoint"
                    : (file.toString().contains(".xls") || file.toString().contains(".xlsx") ? "application/vnd.ms-excel"
                    : (file.toString().contains(".zip") || file.toString().contains(".rar") ? "application/zip"
                    : (file.toString().contains(".rtf") ? "application/rtf"
                    : (file.toString().contains(".wav") || file.toString().contains(".mp3") ? "audio/x-wav"
                    : (file.toString().contains(".gif") ? "image/gif"
                    : (file.toString().contains(".jpg") || file.toString().contains(".jpeg") || file.toString().contains(".png") ? "image/jpeg"
                    : (file.toString().contains(".txt") ? "text/plain"
                    : (file.toString().contains(".3gp") || file.toString().contains(".mpg") || file.toString().contains(".mpeg") || file.toString().contains(".mpe") || file.toString().contains(".mp4") || file.toString().contains(".avi") ? "video/*"
                    : "*/*")))))))))));
            // Needed because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No application found which can open the file", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the request from schoolId and the invoice label, then runs JsonPostTask. The response
     * handler fills invoiceRows and totalFee and opens the dialog.
     */
    public void fetchInvoiceDetails(String invoiceId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("school_id", schoolId);
            jsonObject.put("invoice_id", invoiceId);
            String url = serverConfig.getBaseUrl() + ApiUrls.invoiceDetails;
            Log.e("url", url);
            Log.e("sending", jsonObject.toString());
            new JsonPostTask(context, jsonObject, url, new ResponseListener() {
                @Override
                public void onResponse(String result) {
                    try {
                        // A null or empty result is the only case that shows the server error
                        // toast. Unparseable JSON or a resp other than "1" ends silently.
                        if (result != null && !TextUtils.isEmpty(result)) {
                            Log.e("inVoiceResponse", result);
                            try {
                                JSONObject object = new JSONObject(result);
                                if (object.getString(context.getString(R.string.resp)).equals("1")) {
                                    JSONArray invoiceDetails = object.getJSONArray("invoice_details");
                                    // Reset before the loop so totals and rows do not build up
                                    // across taps. For example, fees 1200 and 800 give totalFee
                                    // 2000 and two rows shown as "₹ 1200" and "₹ 800".
                                    totalFee=0;
                                    invoiceRows.clear();
                                    for (int i = 0; i < invoiceDetails.length(); i++) {
                                        JSONObject jsonObj = invoiceDetails.getJSONObject(i);
                                        HashMap<String, String> hashmap = new HashMap<String, String>();
                                        hashmap.put("txtRecieptNo", jsonObj.getString("fee_head") + " " + jsonObj.getString("term_name"));
                                        hashmap.put("txtAmount", "\u20B9 " + jsonObj.getString("fee"));
                                        // A fee that cannot be read as an int throws here. The
                                        // catch below logs it and no dialog is shown, although the
                                        // rows added before it stay in invoiceRows.
                                        totalFee = totalFee + jsonObj.getInt("fee");
                                        invoiceRows.add(hashmap);

                                    }
                                    // Type 1 keeps the footer with the total visible.
                                    showFeeDetailsDialog(1);
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }


                        } else {
                            Toast.makeText(context, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).execute();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Shows invoiceRows and totalFee as they are when called. Type 2 hides the footer total, and
     * any other value keeps it.
     */
    public void showFeeDetailsDialog(int type) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.feedescriptionpopup);
        dialog.setCancelable(true);
        TextView receipt = (TextView) dialog.findViewById(R.id.txtRecieptNo);

        TextView txtAmount = (TextView) dialog.findViewById(R.id.txtAmount);
        LinearLayout footer = (LinearLayout) dialog.findViewById(R.id.footer);
        receipt.setText("Fee Datails");

        txtAmount.setText("\u20B9 " + totalFee);
        ListView feeDetails = (ListView) dialog.findViewById(R.id.feeDetails);
        Button btnCloseFeeDescription = (Button) dialog.findViewById(R.id.close);

        btnCloseFeeDescription.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        if (type == 2) {
            footer.setVisibility(View.GONE);
        }
        String[] from = {"txtRecieptNo", "txtAmount"};
        // SimpleAdapter copies each map's "txtRecieptNo" and "txtAmount" values into the views
        // with the same ids in R.layout.feedescription.
        SimpleAdapter adapter = new SimpleAdapter(context, invoiceRows,
                R.layout.feedescription, from, new int[]{R.id.txtRecieptNo, R.id.txtAmount}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                TextView receiptView = (TextView) row.findViewById(R.id.txtRecieptNo);
                return row;
            }
        };
        feeDetails.setAdapter(adapter);

        Window window = dialog.getWindow();
        // Full width with height fitted to content; the transparent background leaves the popup
        // layout's own background visible.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
            holder.titleView = convertView.findViewById(R.id.txtRecieptNo);
            holder.amountView = convertView.findViewById(R.id.txtAmount);
            holder.downloadButton = convertView.findViewById(R.id.invoiceDownload);
            holder.dateView = convertView.findViewById(R.id.txtPaymentDate);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        holder.titleView.setText("Inv No : #" + feeItems.get(position).getLabel());
        holder.amountView.setText("Amount : " + feeItems.get(position).getHeader());
        holder.dateView.setText(feeItems.get(position).getSubtitle());

        // Set on every bind so a recycled view fetches details for its current position, not an
        // earlier one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchInvoiceDetails(feeItems.get(position).getLabel());
            }
        });

        // A new listener on each bind carries this adapter and the current position, which the
        // download callbacks use to find the row's URL and file name.
        holder.downloadButton.setOnClickListener(new DownloadClickListener(this, position));

        return convertView;
    }


}
