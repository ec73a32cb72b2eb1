/*
 * Single-method callback that receives one String result when an operation completes.
 */
package com.pridevio.velocity;

public interface ResultCallback {

    void onResult(String result);
}
