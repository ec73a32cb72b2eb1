/*
 * Callback that receives a request's raw response body as a string.
 */
package com.pridevio.velocity.callback;

public interface ResponseListener {
    void onResponse(String response);
}
