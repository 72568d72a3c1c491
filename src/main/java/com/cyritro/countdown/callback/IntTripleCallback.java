package com.cyritro.countdown.callback;

/**
 * Single-method listener that receives three int values at once.
 */
public interface IntTripleCallback {
    void onValues(int x, int y, int z);
}
