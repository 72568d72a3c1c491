/*
 * One extension record read from a cursor: a 4-byte code, then a 4-byte pointer turned into the
 * data Record, moving the cursor 8 bytes in all.
 */
package app.binary;

public class ExtensionEntry {
    private int code;
    private Record data;

    public ExtensionEntry(BaseReader reader, Record pos) {
        code = reader.readIntAndAdvance(pos);
        data = reader.readOffset(pos);
    }

    public int getCode() {
        return code;
    }

    public Record getData() {
        return data;
    }

    @Override
    public String toString() {
        return String.format("Extension entry: code='%d', data='%s'", getCode(), getData());
    }
}
