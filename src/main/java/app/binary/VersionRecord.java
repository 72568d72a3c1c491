/*
 * Version header read from the VERS section: three consecutive ints (file type, subtype, version),
 * then a date, all consumed through the same cursor in that order.
 */
package app.binary;

public class VersionRecord {
    private int fileType;
    private int subtype;
    private int version;
    private JulianDate updateTime;

    public VersionRecord(BaseReader reader, Record pos) {
        fileType = reader.readIntAndAdvance(pos);
        subtype = reader.readIntAndAdvance(pos);
        version = reader.readIntAndAdvance(pos);
        updateTime = reader.readDate(pos);
    }

    public int getSubtype() {
        return subtype;
    }

    public int getFileType() {
        return fileType;
    }

    public JulianDate getUpdateTime() {
        return updateTime;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return String.format("Filetype: '%s', Subtype: '%s', Version: '%s', Update time: '%s'", getFileType(), getSubtype(), getVersion(), getUpdateTime());
    }

    public JulianDate getDate() { return getUpdateTime(); }
    /**
     * Both this and getRecordCount return the version field, not a separately read count.
     */
    public int getCount() { return getVersion(); }
    public int getRecordCount() { return getVersion(); }
}
