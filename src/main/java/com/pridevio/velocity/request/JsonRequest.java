package com.pridevio.velocity.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST request whose body is a JSONObject and whose parsed response is delivered to the listener
 * as a JSONObject.
 */
public class JsonRequest extends  Request<JSONObject> {
    /** Listener */
    private final Response.Listener<JSONObject> listener;

    /** Json Body */
    private final JSONObject body;

    /* *
     * Make a request and return a parsed object from JSON.
     *
     * @param url URL of the request to make
     * @param body Body params to be sent with a POST request
     * @param listener Listener to receive the JSON response
     * @param errorListener Error listener
     */
    public JsonRequest(String url, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, errorListener);
        this.body = body;
        this.listener = listener;
    }


    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // A null body falls back to the superclass body. Otherwise the JSON text is encoded as
        // UTF-8, which matches the charset declared in getBodyContentType.
        return body != null ? body.toString().getBytes(Charset.forName("UTF-8")) : super.getBody();
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=UTF-8";
    }

    @Override
    public Map<String, String> getHeaders() {

        Map<String, String> params = new HashMap<String, String>();
        // A fresh map is returned, so this Content-Type is the only header set here. Nothing from
        // the superclass is merged in.
        params.put("Content-Type", "application/json");
        return params;
    }


    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Decoding failures and malformed JSON are both caught and returned through Response.error, so
        // neither escapes this method as an exception.
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

}
