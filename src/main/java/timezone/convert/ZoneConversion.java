/*
 * Pairs a place's zone rules with a UTC instant and caches the zone transition for that instant.
 * The rules are found in the PlaceDatabase singleton by the place's admin-area name. setTime
 * reruns the lookup, so the cached transition follows every time change.
 */
package timezone.convert;

import app.binary.JulianDate;
import app.place.PlaceDatabase;
import app.places.Place;
import app.zoneinfo.Zone;
import app.zoneinfo.ZoneTransition;

public class ZoneConversion {

    private JulianDate time;
    private Zone zoneRules;

    private ZoneTransition resolved;

    public ZoneConversion(Place place, JulianDate time) {
        // Rules must be loaded before setTime, since resolve reads them. If no rules are found,
        // resolved becomes null.
        loadZoneRules(place);
        setTime(time); // automatically calls resolve()
    }

    /**
     * Looks up the zone transition for the current time; runs whenever setTime() is called.
     */
    private void resolve() {
        resolved = TimeResolver.resolveTimeInfo(zoneRules, time);
    }

    private void loadZoneRules(Place place) {
        zoneRules = PlaceDatabase.getInstance().findLocation(place.getAdminAreaName());
    }

    public ZoneTransition getResolved() {
        return resolved;
    }

    public void setTime(JulianDate time) {
        this.time = time;
        resolve();
    }


}
