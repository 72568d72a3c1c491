package com.cyritro.countdown.callback;

/**
 * Single-method listener that receives a pair of int values.
 */
public interface IntPairCallback {
    void onUpdate(int x, int y);
}
