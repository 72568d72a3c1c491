/*
 * Reads a count, then that many 4-byte pointers from the cursor, turning each into a Record; zero
 * pointers are kept as Records at offset 0.
 */
package app.binary;

import java.util.ArrayList;
import java.util.List;

public class RecordArray {
    private Record[] offsets;

    public RecordArray(BaseReader reader, Record pos) {
        int count = reader.readIntAndAdvance(pos);
        List<Record> list = new ArrayList<Record>();
        for (int i = 0; i < count; i++) {
            list.add(reader.readOffset(pos));
        }
        offsets = list.toArray(new Record[list.size()]);
    }

    public Record getOffset(int i) {
        return offsets[i];
    }

    public int size() {
        return offsets.length;
    }

    public Record get(int i) { return getOffset(i); }
}
