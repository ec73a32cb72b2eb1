/*
 * Reads the student's mute flag, login, school id and student id from the first row of the local
 * SchoolParent SQLite table, then, if ConnectivityChecker reports a connection, posts the school
 * and student ids to the collection-history endpoint. Each returned receipt is shown in a ListView
 * as one Invoice. onCreate must set schoolId and studentId and create feeList before
 * loadPaymentHistory runs, because the request body and the response callback read them. The
 * response comes back asynchronously through a ResponseListener. An empty collection array shows a
 * dialog that closes the screen, and an empty response shows a toast.
 */
package com.pridevio.velocity.FeeModuleNew;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.pridevio.velocity.BaseActivity;
import com.pridevio.velocity.ConnectivityChecker;
import com.pridevio.velocity.R;
import com.pridevio.velocity.api.ApiUrls;
import com.pridevio.velocity.callback.ResponseListener;
import com.pridevio.velocity.network.JsonPostTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Collections_new extends BaseActivity{
    ListView feeListView;
    ArrayList<Invoice> feeList;
    InvoiceAdapter adapter;
    String ulogin = "", mute = "",dd = "";

    /**
     * The same string is used both as the database file name and as the table name in the
     * credentials query in onCreate.
     */
    private static String dbName = "SchoolParent";       // Database name
    private static String dbDirectory = "";
    String dbPath, studentId,schoolId;

    SQLiteDatabase database;                            // Database connection
    public void loadPaymentHistory(){
        try {
            JSONObject sendData = new JSONObject();
            sendData.put("school_id", schoolId);
            sendData.put("student_id", studentId);

            String endPoint = ApiUrls.studentCollectionHistory;
            // The full URL is the base URL stored in preferences followed by the endpoint path
            // from ApiUrls.
            String url = preferences.getBaseUrl() + endPoint;
            Log.e("url",url);
            Log.e("sending",sendData.toString());
            JsonPostTask historyTask = new JsonPostTask(this, sendData, url, new ResponseListener() {
                @Override
                public void onResponse(String data) {
                    Log.e("paymentHistory",data);
                    JSONObject responseJson;
                    String status = "";
                    try {
                        if (data != null && !TextUtils.isEmpty(data)) {
                            try {
                                responseJson = new JSONObject(data);
                                // The status key name comes from the R.string.resp resource. Only
                                // status "1" leads to parsing, so any other status leaves the
                                // screen empty with no message.
                                status = responseJson.getString(getString(R.string.resp));


                                if (status.equals("1")) {
                                    JSONArray invoiceArray = responseJson.getJSONArray("collection_details");
                                    // JSONArray.isNull is also true for an index past the end, so
                                    // an empty collection_details array takes the "No Receipts
                                    // Found" branch.
                                    if(!invoiceArray.isNull(0)) {
                                        for (int i = 0; i < invoiceArray.length(); i++) {
                                            JSONObject invoiceJson = invoiceArray.getJSONObject(i);
                                            Invoice item = new Invoice();
                                            item.setDescription(invoiceJson.getString("first_name"));
                                            item.setInvoiceNo(invoiceJson.getString("invoice_id"));

                                            // The amount is shown with a rupee prefix, so a
                                            // total_amount of "1500" displays as "₹ 1500".
                                            item.setAmount("₹ " + invoiceJson.getString("total_amount"));
                                            // The download URL is the top-level download_pdf_url
                                            // with the invoice id appended, and the file name is
                                            // that id plus ".pdf". For invoice "42" the URL ends
                                            // in "42" and the file name is "42.pdf".
                                            item.setUrl(responseJson.getString("download_pdf_url")+invoiceJson.getString("invoice_id"));
                                            item.setFileName(invoiceJson.getString("invoice_id") + ".pdf");
                                            // Items are appended to feeList, which is not cleared
                                            // here, so each call adds to whatever the list already
                                            // holds.
                                            feeList.add(item);
                                        }
                                        // The adapter is created only after the loop completes, so
                                        // the ListView receives the whole list at once.
                                        adapter = new InvoiceAdapter(Collections_new.this, R.layout.feehistorylistitem, feeList);
                                        feeListView.setAdapter(adapter);
                                    }else{
                                        // The dialog cannot be cancelled, so the Okay button,
                                        // which also finishes the activity, is the only way out of
                                        // it.
                                        final AlertDialog alertDialog = new AlertDialog.Builder(Collections_new.this).create();
                                        alertDialog.setMessage("No Receipts Found");
                                        alertDialog.setButton("Okay", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                finish();
                                            }
                                        });
                                        alertDialog.setCancelable(false);
                                        alertDialog.show();

                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else {
                            Toast.makeText(Collections_new.this,"Unable to contact server.Please Try Again",Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            historyTask.execute();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collections);

        /* Getting user credentials */
        Cursor credentials = null;
        try {
            // API 17 and above take the data directory from ApplicationInfo. Older versions use
            // the parent of the files directory. Both paths end in the app's databases folder.
            int deviceVersion = Build.VERSION.SDK_INT;
            if (deviceVersion >= 17)
                dbDirectory = getApplicationInfo().dataDir + "/databases/";
            else
                dbDirectory = getFilesDir().getParentFile().getPath() + "/databases/";
            dbPath = dbDirectory + dbName;
            database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
            credentials = database.rawQuery("select mute,ulogin,school_id,student_id from " + dbName, null);
            // Only the first row is read. If the table is empty, getString throws and the catch
            // below leaves the ids unset.
            credentials.moveToFirst();
            mute = credentials.getString(credentials.getColumnIndex("mute"));
            ulogin = credentials.getString(credentials.getColumnIndex("ulogin"));
            studentId = credentials.getString(credentials.getColumnIndex("student_id"));
            schoolId = credentials.getString(credentials.getColumnIndex("school_id"));


            credentials.close();
        } catch(Exception ex){
            // The cursor is closed; the ids stay unset.
            if (credentials != null)
                credentials.close();
        }

        feeListView = (ListView)findViewById(R.id.feeHistory);
        // feeList must exist before loadPaymentHistory is called, because the response callback
        // appends into it.
        feeList = new ArrayList<>();

        ConnectivityChecker connCheck = new ConnectivityChecker(this);
        // When offline, no request is sent and the list stays empty after the toast.
        if(connCheck.isConnected()) {
            try {
                this.loadPaymentHistory();
            }catch (Exception e){
                Log.e("Exception",e.toString());
            }
        } else
        {
            Toast.makeText(Collections_new.this, "Your not connected to internet",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
