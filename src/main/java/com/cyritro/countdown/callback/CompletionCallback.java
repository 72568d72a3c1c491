package com.cyritro.countdown.callback;

/**
 * Single-method listener notified, with no data, when work finishes.
 */
public interface CompletionCallback {
    void onComplete();
}
