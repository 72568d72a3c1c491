/*
 * Holds a section tag and the Record where the section starts, as built by RecordReader.
 * getPosition returns that same object, so a reader that advances it, as parseVersionSection does,
 * moves the stored position.
 */
package app.binary;

public class TableIndex {
    private String id;
    private Record position;

    public TableIndex(String id, Record position) {
        this.id = id;
        this.position = position;
    }

    public String getId() {
        return id;
    }

    public Record getPosition() {
        return position;
    }

    @Override
    public String toString() {
        return String.format("BinfileSection: id:'%s', position: '%s'", getId(), getPosition());
    }

    public String getName() { return getId(); }
    public String name() { return getId(); }
    public Record getRecord() { return getPosition(); }
    public Record record() { return getPosition(); }
}
