/*
 * Mutable byte-offset cursor into BaseReader's buffer. Readers advance it as they consume fields,
 * and offset 0 doubles as the null pointer, tested by isAtStart and its aliases.
 */
package app.binary;

public class Record {
    private int offset;

    public Record() {
        this(0);
    }

    public Record(int offset) {
        this.offset = offset;
    }

    public static boolean isNullOrAtStart(Record rec) {
        return rec == null || rec.isAtStart();
    }

    /**
     * Readers that must not move a stored position, such as IndexList.load, advance a copy
     * instead.
     */
    public Record copy() {
        return new Record(offset);
    }

    public int getOffset() {
        return offset;
    }

    /**
     * One record step is one 4-byte pointer, so advanceBy(n) moves 4*n bytes.
     */
    public void advanceRecord() {
        advanceBy(1);
    }

    public void advanceBy(int n) {
        offset += 4 * n;
    }

    public void advanceByte() {
        offset += 1;
    }

    public void advanceInt() {
        offset += 4;
    }

    public boolean isAtStart() {
        return this.offset == 0;
    }

    @Override
    public int hashCode() {
        return offset;
    }

    @Override
    public String toString() {
        return "Binfile pos[" + offset + "]";
    }

    public boolean isEmpty() { return isAtStart(); }
    public Record duplicate() { return copy(); }
    public static boolean isNullOrEmpty(Record rec) { return isNullOrAtStart(rec); }
    public static boolean isMissing(Record rec) { return isNullOrAtStart(rec); }
}
