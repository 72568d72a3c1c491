/*
 * Resolves a Location to a country code with Android's Geocoder off the main thread. It then hands
 * the code and the original Location to a CountryCallback on the UI thread. The result is kept in
 * the countryCode field, which doInBackground returns and onPostExecute reads.
 */
package com.cyritro.countdown.task;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import com.cyritro.countdown.callback.CountryCallback;

import java.io.IOException;
import java.util.List;

public class ReverseGeocodeTask extends AsyncTask<String, Void, String> {
    private Location location;
    private CountryCallback callback;
    private String countryCode;
    private Context context;

    public ReverseGeocodeTask(Context context, Location location, CountryCallback callback) {
        this.location = location;
        this.callback = callback;
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        Geocoder geocoder = new Geocoder(context);
        List<Address> addresses = null;

        try {
            // Asks for at most one address; the execute params are never read.
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

            // Null or empty without a geocoder backend or a match; the country stays unknown.
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                countryCode = address.getCountryCode();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An I/O failure yields an empty code, while no match leaves it null.
            countryCode = "";
        }

        return countryCode;
    }

    @Override
    protected void onPostExecute(String countryName) {
        super.onPostExecute(countryName);
        callback.onCountryFound(countryCode, location);
    }
}
