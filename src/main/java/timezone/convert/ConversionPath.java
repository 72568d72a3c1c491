/*
 * Gathers zone conversions that all share one starting instant: an origin place plus one or more
 * destination places. The initialize method first turns the given local time at the origin into
 * UTC through TimeResolver. It then builds a ZoneConversion for the origin and one for each
 * destination, all set to that same UTC instant. Conversions are read back by position, with the
 * origin at 0.
 */
package timezone.convert;

import app.binary.JulianDate;
import app.places.Place;
import app.zoneinfo.ZoneFormatException;
import app.zoneinfo.ZoneInfoFile;

import java.util.ArrayList;
import java.util.List;

public class ConversionPath {

    private ZoneConversion first;
    private List<ZoneConversion> others;
    private JulianDate fromTime;

    public ConversionPath(ZoneInfoFile zoneInfoFile, Place from, Place to, JulianDate
            fromTime) throws ZoneFormatException {
        initialize(zoneInfoFile, from, new Place[]{to}, fromTime);
    }

    private void initialize(ZoneInfoFile zoneInfoFile, Place from, Place[] tos, JulianDate
            fromTime) throws ZoneFormatException {

        if (fromTime == null) {
            throw new ZoneFormatException("Need a From Time");
        }
        // Time problems are reported before destination problems: a local time inside a
        // daylight-saving gap throws ZoneFormatException here, ahead of the destination check.
        this.fromTime = TimeResolver.resolveLocalTime(zoneInfoFile, from, fromTime);

        int len = tos.length;
        if (len == 0) {
            throw new ZoneFormatException("Need a To Destination");
        }

        // The list must exist before addDestination runs, because addDestination appends to it.
        others = new ArrayList<ZoneConversion>();
        first = new ZoneConversion(from, this.fromTime);
        for (int i = 0; i < len; i++) {
            addDestination(tos[i]);
        }
    }

    public void addDestination(Place p) {
        // Each added destination uses the already resolved UTC instant, so every conversion in the
        // path describes the same moment.
        ZoneConversion c = new ZoneConversion(p, fromTime);
        others.add(c);
    }

    /**
     * Index 0 is the origin; higher indexes are the destinations in order.
     */
    public ZoneConversion getConversion(int i) {
        if (i == 0) {
            return getFirst();
        }
        // Destination indexes are shifted by one, so getConversion(1) returns the first
        // destination. An index past the last destination throws IndexOutOfBoundsException from
        // the list.
        return getOther(i-1);
    }

    public ZoneConversion getFirst() {
        return first;
    }

    public ZoneConversion getOther(int i) {
        return others.get(i);
    }


}
