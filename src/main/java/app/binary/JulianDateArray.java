/*
 * Reads an int count, then that many JulianDate entries from the same reader and position, into an
 * array.
 */
package app.binary;

import java.util.ArrayList;
import java.util.List;

public class JulianDateArray {
    private JulianDate[] dates = null;

    public JulianDateArray(BaseReader reader, Record pos) {
        int count = reader.readIntAndAdvance(pos);
        List<JulianDate> list = new ArrayList<JulianDate>();
        // A zero or negative count gives an empty array.
        for (int i = 0; i < count; i++) {
            list.add(new JulianDate(reader, pos));
        }
        dates = list.toArray(new JulianDate[list.size()]);
    }
}
