/*
 * Single-method listener that receives one boolean result.
 */
package com.cyritro.countdown.callback;

public interface BooleanCallback {
    void onResult(boolean result);
}
