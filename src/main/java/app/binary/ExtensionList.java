/*
 * Reads a count followed by that many consecutive 8-byte ExtensionEntry records, moving the one
 * shared cursor through them in order.
 */
package app.binary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExtensionList {
    private ExtensionEntry[] entries;

    public ExtensionList(BaseReader reader, Record pos) {
        // A count of zero or less yields an empty array.
        int size = reader.readIntAndAdvance(pos);
        List<ExtensionEntry> list = new ArrayList<ExtensionEntry>();
        for (int i = 0; i < size; i++) {
            list.add(new ExtensionEntry(reader, pos));
        }
        entries = list.toArray(new ExtensionEntry[list.size()]);
    }

    @Override
    public String toString() {
        return String.format("ExtensionList: count='%d', entries='%s'", entries.length, Arrays.toString(entries));
    }
}
