/*
 * Looks up strings in a binary translation table through a BaseReader. It picks the entry for the
 * requested language, or for a default language that all instances share.
 */
package app.binary;

/**
 * Strings of a resource, each with translations into several languages.
 */
public class WordTranslations
{
    private BaseReader reader;
    private Record header;
    /**
     * Static, so a change affects lookups in every instance; it starts at 1.
     */
    private static int defaultLanguage = 1;

    public WordTranslations(BaseReader r, Record h)
    {
        this.reader = r;
        this.header = h;
    }

    public static int getDefaultLanguage()
    {
        return defaultLanguage;
    }

    public static void setDefaultLanguage(final int language)
    {
        defaultLanguage = language;
    }

    /**
     * Looks up string {@code id} in the given language; language 0 means the default language.
     */
    public String findTranslation(int id, final int language)
    {
        if (Record.isMissing(header)) {
            return null;
        }
        int stringCount = reader.getCount(header);
        int actualLanguage = language;
        if (language == 0)
            actualLanguage = getDefaultLanguage();
        // The language table record sits 4 bytes after the header offset, and the string records
        // start 8 bytes after it.
        Record languageTable = reader.recordAt(4 + header.getOffset());
        if (id >= stringCount) {
            /* Out of range ids give an empty string. */
            return "";
        }
        int ltableCount = reader.readNext(languageTable);
        int curRec = header.getOffset() + 8;
        int ltablePos = languageTable.getOffset();
        for (int i = 0; i < ltableCount; i++) {
            // Records are grouped by language slot: with 10 strings, id 3 in slot 2 is at offset +
            // 8 + (3 + 20) * 4.
            Record wrec = reader.recordAt(curRec + (id + i * stringCount) * 4);

            if (!wrec.isEmpty() && reader.readIntAt(ltablePos + i * 4) == actualLanguage) {
                return reader.readString(wrec);
            }
        }
        // Returns null when no slot with a non-empty record has the language.
        return null;
    }

    public String translate(int id)
    {
        return findTranslation(id, 0);
    }

    @Override
    public String toString()
    {
        return "Translations with " + reader.getCount(header) + " words";
    }

    public String getTranslation(int language)
    {
        // Looks up string 0 only.
        return findTranslation(0, language);
    }
}
