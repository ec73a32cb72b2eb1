/*
 * Lists Invoice rows and supports two actions on each row. Tapping a row posts the school id and
 * the invoice number to the invoice-details endpoint, fills invoiceList with the returned fee
 * lines while summing totalFee, and then opens a dialog that lists them with the total. Tapping
 * the download icon hands the row to DownloadClickListener, whose completion callback calls
 * openInvoiceFile to launch a viewer. The school id is read once, in the constructor, from the
 * local SchoolParent database. invoiceList and totalFee are shared state that each successful
 * details response overwrites before showFeeDetails reads them.
 */
package com.pridevio.velocity.FeeModuleNew;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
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
import com.pridevio.velocity.network.JsonPostTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvoiceAdapter extends BaseAdapter
{
    /**
     * The download listeners also use this context to show toasts, build the cache path and start
     * viewers.
     */
    Context context;
    int layoutId;
    ArrayList<Invoice> invoices;
    String schoolId ;
    ServerConfig serverConfig;

    /**
     * Each successful fetchInvoiceDetails response resets and refills these, and showFeeDetails
     * reads them, so the dialog reflects the most recent response.
     */
    int totalFee = 0;
    List<HashMap<String, String>> invoiceList = new ArrayList<>();
    /**
     * dbDirectory is static, so each constructor call rewrites it for all instances.
     */
    private static String dbDirectory = "";
    private static String dbName = "SchoolParent";
    String userLogin = "";
    String mute = "";
    String studentId = "";

    String dbFilePath;
    SQLiteDatabase database;

    /**
     * The layoutId layout must contain views with ids txtRecieptNo, txtAmount, txtDescription and
     * download, because getView calls methods on each of them.
     */
    public InvoiceAdapter(Context context, int layoutId, ArrayList<Invoice> invoices)
    {
        this.context = context;
        this.layoutId = layoutId;
        this.invoices = invoices;
        serverConfig = new ServerConfig(context);

        // Read the school id from the local parent database
        try {
            // API 17 and later use the application's data directory, and older versions use the
            // parent of the files directory; both end in databases/.
            if (android.os.Build.VERSION.SDK_INT >= 17)
                dbDirectory = context.getApplicationInfo().dataDir + "/databases/";
            else
                dbDirectory = context.getFilesDir().getParentFile().getPath() + "/databases/";

            dbFilePath = dbDirectory + dbName;
            // If no file exists, openOrCreateDatabase creates an empty one; the query below then
            // throws, the empty catch swallows the exception and schoolId stays null.
            database   = SQLiteDatabase.openOrCreateDatabase(dbFilePath, null);

            Cursor cursor = database.rawQuery("select mute,ulogin,school_id,student_id from SchoolParent", null);
            // Only the first row is read, and only its school_id is kept. An empty table makes
            // getString throw, which also leaves schoolId null.
            cursor.moveToFirst();

            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            cursor.close();

        }
        catch (Exception e){

        }

    }

    @Override
    public int getCount() {
        return invoices.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than an Invoice, so callers read invoices directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final InvoiceViewHolder holder;
        // A new row inflates layoutId and caches its four views in a tag holder. A recycled row
        // reuses the holder, and the texts and both listeners below are set again so nothing from
        // an earlier position remains.
        if (convertView == null)
        {
            holder      = new InvoiceViewHolder();
            convertView = LayoutInflater.from(context)
                    .inflate(layoutId, parent, false);

            holder.invoiceNo  = (TextView) convertView.findViewById(R.id.txtRecieptNo);
            holder.amount      = (TextView) convertView.findViewById(R.id.txtAmount);
            holder.description = (TextView) convertView.findViewById(R.id.txtDescription);
            holder.downloadIcon =(ImageView)convertView.findViewById(R.id.download);
            convertView.setTag(holder);
        }
        else
        {
            holder = (InvoiceViewHolder) convertView.getTag();
        }




        // The number is prefixed with "#", so invoice number 105 shows as "#105".
        holder.invoiceNo.setText("#"+invoices.get(position).getInvoiceNo());
        holder.description.setText(invoices.get(position).getDescription());
        holder.amount.setText(invoices.get(position).getAmount());


        // A new listener is created on every bind so that it captures the current position; that
        // is why the parameter is final.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchInvoiceDetails(invoices.get(position).getInvoiceNo());

            }
        });


        // The download listener keeps this adapter and the position, and its completion callback
        // returns here through openInvoiceFile.
        holder.downloadIcon.setOnClickListener(new DownloadClickListener(this,position));


        return convertView;
    }

    static class InvoiceViewHolder
    {

        TextView invoiceNo;
        TextView description;
        TextView amount;
        ImageView downloadIcon;

    }

    /**
     * Below API 24 a plain file URI is used; from API 24 the file is exposed as a FileProvider
     * content URI, and the read-permission flag lets the receiving app open it.
     */
    final void openInvoiceFile(File mFile){

        try
        {
            final Uri uri = (android.os.Build.VERSION. SDK_INT < 24) ? Uri.fromFile(mFile) : FileProvider.getUriForFile
                    (context, "com.pridevio.velocity.GenericFileProvider", mFile);

            Log.e("URL",uri.toString());

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String  mimeType;
            // The extension is matched with contains on the whole path, in this order, and the
            // first hit wins; "report.docx" matches ".doc" first and gets the Word type.
            if(mFile.toString().contains(".doc") || mFile.toString().contains(".docx")) {
                // Word document
                mimeType = "application/msword";
            }
            else if(mFile.toString().contains(".pdf")) {
                // PDF file
                mimeType = "application/pdf";
            }
            else if(mFile.toString().contains(".ppt") || mFile.toString().contains(".pptx")) {
                // Powerpoint file
                mimeType = "application/vnd.ms-powerpoint";
            }
            else if(mFile.toString().contains(".xls") || mFile.toString().contains(".xlsx")) {
                // Excel file
                mimeType = "application/vnd.ms-excel";
            }
            else if(mFile.toString().contains(".zip") || mFile.toString().contains(".rar")) {
                // ZIP or RAR archive
                mimeType = "application/zip";
            }
            else if(mFile.toString().contains(".rtf")) {
                // RTF file
                mimeType = "application/rtf";
            }
            else if(mFile.toString().contains(".wav") || mFile.toString().contains(".mp3")) {
                // WAV audio file
                mimeType = "audio/x-wav";
            }
            else if(mFile.toString().contains(".gif")) {
                // GIF file
                mimeType = "image/gif";
            }
            else if(mFile.toString().contains(".jpg") || mFile.toString().contains(".jpeg") || mFile.toString().contains(".png")) {
                // JPG file
                mimeType = "image/jpeg";
            }
            else if(mFile.toString().contains(".txt")) {
                // Text file
                mimeType = "text/plain";
            }
            else if(mFile.toString().contains(".3gp") || mFile.toString().contains(".mpg") ||
                    mFile.toString().contains(".mpeg") || mFile.toString().contains(".mpe") || mFile.toString().contains(".mp4") || mFile.toString().contains(".avi")) {
                // Video files
                mimeType = "video/*";
            }
            else {
                // Paths with no listed extension get a wildcard type, so the system picks from
                // every app that accepts a view intent.
                mimeType = "*/*";
            }
            intent.setDataAndType(uri, mimeType);
            // This flag lets startActivity run when context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e){
            // When no installed app handles the intent, the user sees this toast instead of the
            // app crashing.
            Toast.makeText(context,"No application found which can open the file",Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * Posts a JSON body with school_id and invoice_id through JsonPostTask; the listener runs only
     * when the response arrives. Only a response whose status field equals "1" refills the shared
     * list and opens the dialog.
     */
    public void fetchInvoiceDetails(String id){

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("school_id", schoolId);
            jsonObject.put("invoice_id",id);

            String url = serverConfig.getBaseUrl() + ApiUrls.invoiceDetails;
            Log.e("url", url);
            Log.e("sending", jsonObject.toString());

            JsonPostTask task = new JsonPostTask(context, jsonObject, url, new ResponseListener() {
                @Override
                public void onResponse(String response) {

                    try {

                        // A null or empty response means the server could not be reached, so the
                        // user is told and nothing changes.
                        if (response == null || TextUtils.isEmpty(response)) {
                            Toast.makeText(context, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG)
                                    .show();
                            return;
                        }
                        Log.e("response", response);

                        try {
                            JSONObject object = new JSONObject(response);

                            // The status field's key comes from the string resource R.string.resp.
                            // Any other value leaves the list as it was, and a missing key throws
                            // into the silent inner catch, so no dialog appears.
                            if (object.getString(context.getString(R.string.resp)).equals("1")) {


                                JSONArray detailsArray = object.getJSONArray("invoice_details");
                                // The total and the list are cleared first so that lines from an
                                // earlier invoice are not added in; for fees 500 and 250, totalFee
                                // ends at 750.
                                totalFee =0;
                                invoiceList.clear();

                                for (int i=0; i< detailsArray.length(); i++) {
                                    JSONObject detailObject = detailsArray.getJSONObject(i);

                                    HashMap<String, String> map = new HashMap<String, String>();
                                    // The map keys are the ones showFeeDetails binds. A row's
                                    // title is fee_head and term_name joined by a space, and its
                                    // amount has the rupee sign in front.
                                    map.put("txtRecieptNo", detailObject.getString("fee_head") +" " + detailObject.getString("term_name"));
                                    map.put("txtAmount", "\u20B9 " + detailObject.getString("fee"));

                                    // getInt needs a numeric fee; a non-numeric fee throws
                                    // partway, leaving invoiceList partly filled, and the inner
                                    // catch skips the dialog.
                                    totalFee += detailObject.getInt("fee");
                                    invoiceList.add(map);
                                }
                                // Passing 1 keeps the footer visible; only 2 hides it.
                                showFeeDetails(1);
                            }
                        }
                        catch (Exception e){

                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // execute starts the request, so this method returns before any response arrives.
            task.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a popup from feedescriptionpopup, with a fixed header label, the rupee total from
     * totalFee and one list row per invoiceList entry. The close button dismisses the popup, and
     * tapping outside also works because the dialog is cancelable.
     */
    public void showFeeDetails(final int layout)
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.feedescriptionpopup);
        dialog.setCancelable(true);
        TextView txtRecieptNo = (TextView) dialog.findViewById(R.id.txtRecieptNo);
        TextView txtAmount = (TextView) dialog.findViewById(R.id.txtAmount);
        LinearLayout footer = (LinearLayout) dialog.findViewById(R.id.footer);

        txtRecieptNo.setText("Fee Datails");
        txtAmount.setText("\u20B9 " + totalFee);

        ListView itemList = (ListView) dialog.findViewById(R.id.feeDetails);
        Button closeButton = dialog.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // A layout value of 2 hides the footer; any other value leaves it shown.
        if (layout == 2)
            footer.setVisibility(View.GONE);
        // from and the id array pair up by index, so key txtRecieptNo fills view txtRecieptNo and
        // txtAmount fills txtAmount.
        String[] from = {"txtRecieptNo", "txtAmount"};
        SimpleAdapter adapter = new SimpleAdapter(context, invoiceList, R.layout.feedescription, from,
                new int[]{R.id.txtRecieptNo, R.id.txtAmount}) {
            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                View row = super.getView(i, view, viewGroup);
                TextView textView = (TextView) row.findViewById(R.id.txtRecieptNo);
                return row;
            }
        };
        itemList.setAdapter(adapter);
        Window window = dialog.getWindow();
        // The window spans the full width, its height follows the content, and it sits centred;
        // the transparent drawable replaces the window's default background.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }


}
