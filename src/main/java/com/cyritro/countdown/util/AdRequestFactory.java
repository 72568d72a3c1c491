package com.cyritro.countdown.util;

import android.content.Context;

import com.google.android.gms.ads.e;
import com.google.android.gms.ads.q;

public class AdRequestFactory {

    public static e createAdRequest(Context context) {
        e.a adRequest = new e.a();

        // This object is created and then discarded, so it has no effect on the request.
        new q.a();

        return adRequest.d();
    }
}
