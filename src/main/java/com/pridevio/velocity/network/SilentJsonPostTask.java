/*
 * Posts a JSON object to a URL on a background thread with no progress UI and hands the body to a
 * ResponseListener on the main thread. doInBackground writes the payload and reads a 200 response,
 * returning an empty string for any other status or failure. onPostExecute guards the listener
 * call so an exception thrown inside it is printed and goes no further.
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

public class SilentJsonPostTask extends AsyncTask<String, String, String> {
    Context context;
    JSONObject payload;
    ProgressDialog progressDialog = null;
    String url = "";
    String responseText = "";
    String errorText = "";
    ResponseListener callback;

    /**
     * The context is stored but no dialog is made from it, so any context works here.
     */
    public SilentJsonPostTask(Context context, JSONObject payload, String url, ResponseListener resultCallback) {

        this.context = context;
        this.payload = payload;
        this.url = url;
        this.callback = resultCallback;
    }


    @Override
    protected void onPreExecute() {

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
            // Connecting and each read may each take up to 60 seconds, after which the request
            // ends with an empty result.
            httpConn.setReadTimeout(60000);
            httpConn.setConnectTimeout(60000);


            httpConn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(httpConn.getOutputStream());
            wr.write(payload.toString());
            wr.flush();
            // getResponseCode sends the request and waits for the status line.
            int statusCode = httpConn.getResponseCode();

            if (statusCode == 200) {
                reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = "";
                // readLine drops line breaks, so the body arrives as one joined line.
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }
                data = sb.toString();
            }

        } catch (Exception e) {
            // failures yield an empty response

        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
            }


        }
        return data;
    }


    @Override
    protected void onPostExecute(String result) {
        try {
            // Runs on the main thread. An empty string here means the request failed or returned a
            // status other than 200.
            callback.onResponse(result);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
