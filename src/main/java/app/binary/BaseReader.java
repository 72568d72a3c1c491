/*
 * Holds a whole binary input in a little-endian ByteBuffer and decodes values from it at byte
 * offsets carried by Record cursors. Most read methods take a Record, read at its offset and
 * advance it by the bytes consumed, so a caller reads a structure field by field by passing one
 * cursor through in order. A 4-byte int is treated as a pointer: positionOf turns it into a new
 * Record, and a zero pointer means the value is absent. RecordReader and VersionRecord build the
 * section table and the VERS header on demand from these read methods.
 */
package app.binary;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BaseReader {
    /**
     * Set only by parseVersionSection when it meets a VERS section; it stays null until then, and
     * toString prints "null" for it.
     */
    protected VersionRecord header;

    /**
     * Built by getSectionTable on first use and reused after that.
     */
    private RecordReader sectionTable;
    private ByteBuffer buffer = null;

    public BaseReader(InputStream is) throws DataFormatException {
        try {
            // available() and a single read may cover only part of the stream, so read to its end.
            ByteArrayOutputStream content = new ByteArrayOutputStream(Math.max(is.available(), 32));
            byte[] chunk = new byte[8192];
            int n;
            while ((n = is.read(chunk)) != -1) {
                content.write(chunk, 0, n);
            }
            byte[] bdata = content.toByteArray();
            int bytes = bdata.length;

            buffer = ByteBuffer.allocate(bytes);
            // Little-endian order applies to every getInt below, so bytes 01 00 00 00 read as 1.
            // All reads use absolute indexes, so the position that put leaves at the end does not
            // matter.
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(bdata);
        } catch (IOException e) {
            throw new DataFormatException("Error reading input stream: " + e.getMessage());
        }
    }

    /**
     * Decodes one UTF-8 character at pos and advances pos by the bytes read. It returns 0 for a
     * malformed or 4-byte sequence, which makes readString stop there. Example: 0xC3 0xA9 gives
     * ((0xC3-0xC0)<<6)+(0xA9-0x80) = 192+41 = 233.
     */
    private char readUtf8Char(Record pos) {
        int c = readUnsignedByte(pos);

        if (c > 128)
        {
            int c2, c3;
            if (c >= 0xC2 && c <= 0xDF)
            {
                // 2-byte character
                c2 = readUnsignedByte(pos);
                if (0x80 <= c2 && c2 <= 0xBF)
                {
                    return (char) (((c - 0xC0) << 6) + (c2 - 0x80));
                }

                return 0;
            }
            else if (c >= 0xE0 && c <= 0xEF )
            {
                // 3 byte char
                c2 = readUnsignedByte(pos);
                c3 = readUnsignedByte(pos);
                if (0x80 <= c2 && c2 <= 0xBF && 0x80 <= c3 && c3 <= 0xBF) {
                    // Example: 0xE2 0x82 0xAC gives (2<<12)+(2<<6)+0x2C = 8192+128+44 = 8364.
                    return (char) (((c - 0xE0) << 12) + ((c2 - 0x80) << 6) + c3 - 0x80);
                }
                return 0;
            }
            else if (c >= 0xF0)
            {
                // 4-byte char, not supported
                return 0;
            }
        }

        return (char) c;
    }

    /**
     * buffer.get yields a signed byte, so -1 becomes 255 here. The index comes from pos, and only
     * pos moves.
     */
    private int readUnsignedByte(Record pos) {
        int c = buffer.get(pos.getOffset());
        if (c < 0) {
            c = 256 + c;
        }
        pos.advanceByte();
        return c;
    }

    /**
     * Reads an inline zero-terminated UTF-8 string starting at pos and leaves pos just past the
     * terminator. Offset 0 stands for no string and yields null.
     */
    public String readString(Record pos) {
        if (pos.isAtStart()) {
            return null;
        }

        StringBuffer str = new StringBuffer(30);
        while (true) {
            char c = readUtf8Char(pos);
            if (c == '\0') {
                break;
            }

            str.append(c);
        }

        return str.toString();
    }

    /**
     * Recognises only VERS. The section's own Record goes to VersionRecord, which advances it, so
     * after a match the TableIndex no longer holds the section's start offset.
     */
    public boolean parseVersionSection(TableIndex header) {
        String id = header.getId();
        Record pos = header.getPosition();

        if (id.equals("VERS")) {
            this.header = new VersionRecord(this, pos);
            return true;
        }

        return false;
    }

    /**
     * Reads the int stored at byte offset i and uses it as the new Record's offset. A stored 0
     * gives a Record at start, meaning absent.
     */
    public Record positionAt(int i) {
        return new Record(readIntAt(i));
    }

    /**
     * Takes the offset from rec and leaves rec unmoved.
     */
    public Record positionOf(Record rec) {
        return positionAt(rec.getOffset());
    }

    public VersionRecord getHeader() {
        return this.header;
    }

    public int readIntAt(int i) {
        return buffer.getInt(i);
    }

    public int readIntAtPosition(Record rec) {
        return readIntAt(rec.getOffset());
    }

    public RecordReader getSectionTable() {
        if (sectionTable == null) {
            sectionTable = new RecordReader(this);
        }
        return sectionTable;
    }

    /**
     * Reads up to four single-byte characters from pos and stops early at a zero byte. Example:
     * bytes 'V','E','R','S' give "VERS", and 'A','B',0 give "AB". Nothing is advanced.
     */
    public String readTag(int pos) {
        char[] id = new char[4];

        int n = 0;
        for (; n < id.length; n++) {
            byte c = buffer.get(pos++);
            if (c == 0) {
                break;
            }
            id[n] = (char) c;
        }

        return new String(id, 0, n);
    }

    public String readTagAt(Record rec) {
        return readTag(rec.getOffset());
    }

    public String readStringAt(Record rec) {
        return readString(positionOf(rec));
    }

    public JulianDate readDate(Record pos) {
        return new JulianDate(this, pos);
    }

    /**
     * Always moves pos by 4 bytes, even when the tag is shorter than four characters.
     */
    public String readTagAndAdvance(Record pos) {
        String tag = readTagAt(pos);
        pos.advanceInt();
        return tag;
    }

    /**
     * Returns the Record the pointer at pos refers to and moves pos past the 4-byte pointer. It
     * never returns null; an absent target has offset 0.
     */
    public Record readOffset(Record pos) {
        Record position = positionOf(pos);
        pos.advanceRecord();
        return position;
    }

    /**
     * Returns null when the pointer is zero; otherwise returns the ExtensionList stored at the
     * target.
     */
    public ExtensionList readOptionalBlock(Record pos) {
        Record list = readOffset(pos);
        if (!Record.isNullOrAtStart(list)) {
            return new ExtensionList(this, list);
        }

        return null;
    }

    public float readFloat(Record pos) {
        float f = Float.intBitsToFloat(readIntAt(pos.getOffset()));
        pos.advanceInt();
        return f;
    }

    public int readIntAndAdvance(Record pos) {
        int value = readIntAtPosition(pos);
        pos.advanceInt();
        return value;
    }

    /**
     * The string lives at the pointed-to offset, not inline. pos moves only by the 4-byte pointer,
     * and a zero pointer yields null through readString.
     */
    public String readStringAndAdvance(Record pos) {
        String string = readStringAt(pos);
        pos.advanceRecord();
        return string;
    }

    /**
     * Follows the same pattern as readOptionalBlock. Because readOffset never returns null, only
     * the zero offset needs checking.
     */
    public WordTranslations readSubBlock(Record pos) {
        Record block = readOffset(pos);
        if (block.isAtStart()) {
            return null;
        }
        return new WordTranslations(this, block);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(header);
        builder.append(System.getProperty("line.separator"));

        RecordReader sectionTable = getSectionTable();
        builder.append(sectionTable);
        builder.append(System.getProperty("line.separator"));

        for (int i = 0; i < sectionTable.size(); i++) {
            builder.append(sectionTable.getSection(i));
            builder.append(System.getProperty("line.separator"));
        }

        return builder.toString();
    }

    // Names the place and zone readers call these members by
    public int readInt(Record pos) { return readIntAndAdvance(pos); }
    public int readNext(Record pos) { return readIntAndAdvance(pos); }
    public Record readRecord(Record pos) { return readOffset(pos); }
    public String readKey(Record pos) { return readStringAndAdvance(pos); }
    public ExtensionList readReference(Record pos) { return readOptionalBlock(pos); }
    public WordTranslations readTranslations(Record pos) { return readSubBlock(pos); }
    /**
     * Unlike readInt, reads without moving rec.
     */
    public int getCount(Record rec) { return readIntAtPosition(rec); }
    public Record recordAt(int i) { return positionAt(i); }
    /**
     * Reads an inline string, unlike readKey, which follows a pointer.
     */
    public String readContent(Record pos) { return readString(pos); }
    public RecordReader readAnchor() { return getSectionTable(); }
    public RecordReader readIndex() { return getSectionTable(); }
}
