package com.cyritro.countdown.callback;

import android.location.Location;

/**
 * Listener receiving a country code together with its Location.
 */
public interface CountryCallback {
    void onCountryFound(String countryCode, Location location);
}
