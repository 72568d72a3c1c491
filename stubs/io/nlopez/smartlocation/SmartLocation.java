// Stand-in for SmartLocation (io.nlopez.smartlocation, not served here): location fixes from
// Android's LocationManager, on the best enabled provider.
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

public class SmartLocation {

    private final Context context;

    private SmartLocation(Context context) {
        this.context = context;
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    public LocationControl location() {
        return new LocationControl(context);
    }

    public static class LocationControl {

        private final Context context;
        private boolean oneFix;
        private LocationManager manager;
        private LocationListener updates;

        LocationControl(Context context) {
            this.context = context;
        }

        public LocationControl oneFix() {
            oneFix = true;
            return this;
        }

        public void start(OnLocationUpdatedListener listener) {
            // Uses LocationManager directly, where the library's default provider uses Google Play
            // services' fused location and falls back to LocationManager.
            manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            String provider = manager.getBestProvider(new Criteria(), true);
            if (provider == null) {
                Log.w("SmartLocation", "No location provider is enabled");
                return;
            }
            updates = listener::onLocationUpdated;
            try {
                if (oneFix) {
                    manager.requestSingleUpdate(provider, updates, Looper.getMainLooper());
                } else {
                    manager.requestLocationUpdates(provider, 0, 0, updates, Looper.getMainLooper());
                }
            } catch (SecurityException e) {
                Log.w("SmartLocation", "No permission for location updates", e);
            }
        }

        public void stop() {
            if (updates != null) {
                manager.removeUpdates(updates);
                updates = null;
            }
        }
    }
}
