/*
 * Pairs a name with the Record it points to, as built by IndexList; getKey and getRecord return
 * the same two fields.
 */
package app.binary;

public class IndexEntry {
    private String name;
    private Record position;

    public IndexEntry(String name, Record position) {
        this.name = name;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public Record getPosition() {
        return position;
    }

    public String getKey() { return getName(); }
    public Record getRecord() { return getPosition(); }
}
