/*
 * Posts a JSON object to a URL on a background thread and passes the response body to a
 * ResultCallback on the main thread. Unlike JsonPostTask, it uses 50-second timeouts and prints
 * caught exceptions. onPreExecute builds a progress dialog, doInBackground does the request and
 * onPostExecute calls onResult. Any failure or non-200 status gives an empty string, so callers
 * must check for an empty result.
 */
package com.pridevio.velocity.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.pridevio.velocity.ResultCallback;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class LoadingJsonPostTask extends AsyncTask<String, String, String> {
    Context context;
    JSONObject payload;
    ProgressDialog progressDialog=null;
    String url="";
    String responseText="";
    String errorText="";
    ResultCallback callback;
    /**
     * The context is used only to build the ProgressDialog in onPreExecute.
     */
    public LoadingJsonPostTask(Context context,JSONObject payload,String url,ResultCallback resultCallback){

        this.context=context;
        this.payload=payload;
        this.url=url;
        this.callback=resultCallback;

    }



    @Override
    protected void onPreExecute() {

        // the dialog is prepared but never shown
        if(progressDialog==null){
            progressDialog=new ProgressDialog(context);
            progressDialog.setMessage("Loading");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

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
            // Connecting and each read may each take up to 50 seconds before the request fails
            // with an empty result.
            httpConn.setReadTimeout(50000);
            httpConn.setConnectTimeout(50000);


            httpConn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(httpConn.getOutputStream());
            wr.write(payload.toString());
            wr.flush();
            // getResponseCode sends the request and blocks until the status line arrives. A status
            // other than 200 leaves data empty.
            int statusCode = httpConn.getResponseCode();

            if (statusCode == 200) {
                reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = "";
                // readLine strips line breaks, so the joined body has none.
                while((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }
                data = sb.toString();
            }

        }catch (Exception e){
            // The exception is printed, and the method still returns the empty string set above.
            e.printStackTrace();

        } finally{
            try{
                if(reader != null){
                    reader.close();
                }
                if(progressDialog!=null){
                    progressDialog.dismiss();
                    progressDialog=null;

                }

            }catch(Exception e){
                e.printStackTrace();
            }


        }
        return data;
    }



    @Override
    protected void onPostExecute(String result) {
        // onPostExecute runs on the main thread, so the callback may update views. It receives the
        // empty string on failure.
        callback.onResult(result);
        try {
            if(progressDialog!=null){
                progressDialog.dismiss();
                progressDialog=null;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
