/*
 * Posts a JSON object to a URL on a background thread and hands the response body to a
 * ResponseListener on the main thread, showing a progress dialog meanwhile. onPreExecute shows the
 * dialog, doInBackground writes the payload and reads the reply, and onPostExecute delivers the
 * result. A non-200 status or any exception yields an empty string, so listeners must treat an
 * empty result as failure.
 */
package com.pridevio.velocity.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.pridevio.velocity.callback.ResponseListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class JsonPostTask extends AsyncTask<String, String, String> {
    Context context;
    JSONObject payload;
    ProgressDialog progressDialog=null;
    String url="";
    String responseText="";
    String errorText="";
    ResponseListener callback;

    /**
     * The context must be able to host a dialog, such as an Activity, because onPreExecute shows a
     * ProgressDialog with it.
     */
    public JsonPostTask(Context context,JSONObject payload,String url,ResponseListener resultCallback){

        this.context=context;
        this.payload=payload;
        this.url=url;
        this.callback=resultCallback;

    }
    @Override
    protected void onPreExecute() {
        if(progressDialog==null){
            progressDialog=new ProgressDialog(context);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
            // The dialog cannot be cancelled, so the user waits until the request ends or times
            // out.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);

        }
    }



    @Override
    protected String doInBackground(String... params) {
        String data = "";
        BufferedReader reader = null;


        try {
            URL url = new URL(this.url);
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setDoInput(true);
            httpConn.setRequestMethod("POST");
            // Connecting and each read may take up to 60 seconds before an exception ends the
            // request with an empty result.
            httpConn.setReadTimeout(60000);
            httpConn.setConnectTimeout(60000);


            httpConn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(httpConn.getOutputStream());
            wr.write(payload.toString());
            wr.flush();
            // getResponseCode sends the request and waits for the status line. Only status 200 has
            // its body read.
            int statusCode = httpConn.getResponseCode();

            if (statusCode == 200) {
                reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = "";
                // readLine drops line breaks, so a multi-line body arrives joined into one line.
                while((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }
                data = sb.toString();
            }

        }catch (Exception e){
            // failures yield an empty response

        } finally{
            try{
                if(reader != null){
                    reader.close();
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }catch(Exception e){}



        }
        return data;
    }




    @Override
    protected void onPostExecute(String result) {
        // The listener runs first, and the dialog is dismissed afterwards if it is still set.
        callback.onResponse(result);
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
