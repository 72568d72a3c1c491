/*
 * Reads the section table from a fixed offset: a count, then a 4-byte tag and a 4-byte pointer per
 * entry. Only entries with non-zero pointers are kept, so getSection(i) counts kept sections, not
 * table slots.
 */
package app.binary;

import java.util.ArrayList;
import java.util.List;

public class RecordReader {
    private List<TableIndex> sections;

    public RecordReader(BaseReader reader) {
        // The section table starts at a fixed offset
        Record tableOfContents = new Record(80);

        // Each entry moves the cursor 8 bytes; the tag is read as up to four characters.
        int size = reader.readIntAndAdvance(tableOfContents);
        sections = new ArrayList<TableIndex>();
        for (int i = 0; i < size; i++) {
            String id = reader.readTagAndAdvance(tableOfContents);
            Record position = reader.readOffset(tableOfContents);
            if (!position.isAtStart()) {
                sections.add(new TableIndex(id, position));
            }
        }
    }

    public TableIndex getSection(int i) {
        return sections.get(i);
    }

    public int size() {
        return sections.size();
    }

    @Override
    public String toString() {
        return String.format("BinfileSectionsHeader: size='%d'", size());
    }

    public TableIndex get(int i) { return getSection(i); }
}
