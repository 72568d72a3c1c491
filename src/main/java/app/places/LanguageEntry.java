package app.places;

import app.binary.Record;

/**
 * Class to represent a single element in the list of Languages returned by getLanguages().   
 * Right now we ignore the content of the entries, since for most applications you will
 * not need the data.
 * TODO: When you need the LanguageEntry structure, and fully understand the record format,
 * then:
 * 		Do more decoding for this in the constructor, store the results in new member variables.
 * 		Update toString(),
 * 		Create getter(s) for the identified data.
 */
public class LanguageEntry {
	/**
	 * Reads only to advance past each entry's fields; nothing is stored.
	 */
	public LanguageEntry(PlacesDatabase db, Record data) {
		db.readRecord(data);
		db.readInt(data);
		db.readFloat(data);
		db.readInt(data);
	}
}
