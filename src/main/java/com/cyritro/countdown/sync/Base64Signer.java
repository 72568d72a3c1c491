package com.cyritro.countdown.sync;

import android.util.Base64;

import tzdb.client.Signer;

/**
 * Sends the HMAC bytes of a request as Base64 text on one line, as a header value must be.
 */
public class Base64Signer implements Signer {

    @Override
    public String sign(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
