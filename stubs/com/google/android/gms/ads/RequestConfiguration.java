// Stand-in for Google Mobile Ads' RequestConfiguration (not served here): only its Builder is made.
package com.google.android.gms.ads;

public class RequestConfiguration {

    public static class Builder {
    }
}
