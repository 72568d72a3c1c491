package timezone.convert;

import app.binary.JulianDate;
import app.places.Place;
import app.zoneinfo.Zone;
import app.zoneinfo.ZoneFormatException;
import app.zoneinfo.ZoneInfoFile;
import app.zoneinfo.ZoneTransition;

public class TimeResolver {

    /**
     * When a local (Place) time is given, discard the local offset portion and return the local UTC time.
     * Returns null when no place is given.
     *
     * @throws ZoneFormatException if the local time does not exist
     */
    public static JulianDate resolveLocalTime(ZoneInfoFile zoneInfoFile, Place place,
                                              JulianDate jd) throws ZoneFormatException {
        if (place == null) {
            return null;
        }

        Zone tzinfo = getZoneRules(zoneInfoFile, place);
        return resolveGap(tzinfo, jd);
    }

    /**
     * Use timezone info to retrieve offset, along with some other info.
     * Returns null when no timezone info is given.
     */
    public static ZoneTransition resolveTimeInfo(Zone tzinfo, JulianDate jd) {
        // A null zone gives null rather than a lookup failure.
        return (tzinfo != null ? tzinfo.lookup(jd) : null);
    }

    /**
     * When a local (Place) time is given, discard the local offset portion and return the local UTC time.
     *
     * @param local Local time of a place (can be 'ahead' by +12 hrs in the east)
     * @throws ZoneFormatException if the local time falls into a gap
     */
    private static JulianDate resolveGap(Zone tzinfo, JulianDate local) throws
            ZoneFormatException {
        // First guess: treat the local time as if it were UTC to pick an offset.
        int rawTestOffset = (tzinfo.lookup(local)).getTotalOffset();
        // convert to UTC
        JulianDate utc = new JulianDate(new JulianDate(local,-rawTestOffset));
        // Re-checks the offset at the derived UTC instant; a change means the guess crossed a
        // transition.
        int preLambOffset = (tzinfo.lookup(utc)).getTotalOffset();
        // inspect standard time offset, and lamb dst offset and compare
        boolean inSpringForward = (rawTestOffset != preLambOffset);
        if (inSpringForward) {
            // try backing out again
            utc = new JulianDate(new JulianDate(local,-preLambOffset));
            int dstOffset = (tzinfo.lookup(utc)).getTotalOffset();
            if (preLambOffset != dstOffset) {
                throw new ZoneFormatException("Time does not exist. It could be because " +
                        "Daylight Saving Time skipped one hour, or a time zone change. " +
                        "Please try with an hour earlier or later.");
            }
        }

        // Returned value is UTC, e.g. local 10:00 with a +2h offset gives 08:00.
        return utc;
    }

    @Deprecated
    public static Zone getZoneRules(ZoneInfoFile zoneInfoFile, Place place) {
        return zoneInfoFile.getZone(place.getAdminAreaName());
    }

}
