/*
 * Looks up names in a hash table stored in the buffer. The header gives an entry count and a slot
 * count, followed by that many 8-byte slots, each a string pointer and a record pointer. Slots are
 * decoded on the first find or getEntry call, then probed linearly from the name's hash. Occupied
 * slots are also kept in slot order for indexed access.
 */
package app.binary;

import java.util.ArrayList;
import java.util.List;

public class IndexList {
    private int size = 0;
    private int bucketCount = 0;

    private IndexEntry[] orderedEntries = null;
    private IndexEntry[] hashBuckets = null;

    private Record pos;

    private BaseReader reader;

    /**
     * Leaves pos 8 bytes in, at the first slot; the same Record object is stored, not a copy.
     */
    public IndexList(BaseReader reader, Record pos) {
        this.size = reader.readIntAndAdvance(pos);
        this.bucketCount = reader.readIntAndAdvance(pos);
        this.pos = pos;
        this.reader = reader;
    }

    /**
     * Works on a copy so the stored start position stays put. An empty slot (zero name pointer)
     * still skips its record pointer, which keeps slots 8 bytes apart.
     */
    private void load() {
        if (hashBuckets != null) {
            return;
        }

        List<IndexEntry> buckets = new ArrayList<IndexEntry>();
        List<IndexEntry> ordered = new ArrayList<IndexEntry>();
        Record p = pos.copy();
        for (int i = 0; i < bucketCount; i++) {
            String name = reader.readStringAndAdvance(p);
            if (name != null) {
                Record position = reader.readOffset(p);
                IndexEntry e = new IndexEntry(name, position);
                buckets.add(e);
                ordered.add(e);
            } else {
                buckets.add(null);
                p.advanceRecord();
            }
        }
        orderedEntries = ordered.toArray(new IndexEntry[ordered.size()]);
        hashBuckets = buckets.toArray(new IndexEntry[buckets.size()]);
    }

    /**
     * Computes h = h*65599 + c per character, since (h<<6)+(h<<16)-h equals h*65599, kept to 32
     * bits. The whole sum is masked because + and - bind tighter than &. The result is then
     * tripled: "A" gives 65, then 195.
     */
    private long hash(String name) {
        long h = 0;
        int length = name.length();

        for (int i = 0; i < length; i++) {
            h = (h << 6) + (h << 16) - h + name.charAt(i) & 0XFFFFFFFFL;
        }

        return (h << 1) + h & 0XFFFFFFFFL;
    }

    /**
     * Returns a Record at offset 0 when the name is absent or there are no slots; the zero-slot
     * check also avoids a modulo by zero. With 10 slots, "A" starts at 195 % 10 = 5 and probes 6,
     * 7 and so on, wrapping to 0.
     */
    public Record find(String name) {
        load();

        if (hashBuckets.length == 0) {
            return new Record();
        }

        int h = (int) (hash(name) % bucketCount);
        while (true) {
            IndexEntry entry = hashBuckets[h];
            if (entry == null) {
                // At an empty bucket, so not there
                return new Record();
            }

            if (name.equals(entry.getName())) {
                return entry.getPosition();
            }

            h++;
            h %= bucketCount;
        }
    }

    /**
     * i counts occupied slots in slot order, not up to the size field read from the header.
     */
    public IndexEntry getEntry(int i) {
        load();
        return orderedEntries[i];
    }

    public int getSize() {
        return size;
    }

    public int size() { return getSize(); }
    public IndexEntry get(int i) { return getEntry(i); }
}
