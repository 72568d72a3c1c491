/*
 * Builds a Google Mobile Ads request from a fresh AdRequest.Builder with no options set.
 */
package com.cyritro.countdown.util;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.RequestConfiguration;

public class AdRequestFactory {

    public static AdRequest create(Context context) {
        AdRequest.Builder adRequest = new AdRequest.Builder();

        new RequestConfiguration.Builder();

        return adRequest.build();
    }
}
