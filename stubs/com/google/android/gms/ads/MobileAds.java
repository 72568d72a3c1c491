// Stand-in for Google Mobile Ads' MobileAds (not served here): initialisation completes at once,
// with no mediation adapters.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Log.d("MobileAds", "Initialised for " + context.getPackageName());
        listener.onInitializationComplete(new InitializationStatus() {
            @Override
            public String toString() {
                return "InitializationStatus: no adapters";
            }
        });
    }
}
