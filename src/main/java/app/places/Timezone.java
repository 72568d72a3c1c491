package app.places;

import app.binary.Record;
import app.binary.WordTranslations;

/** 
 * Class to represent a timezone object (a record from the List of Places data file).
 * Incomplete!
 */
public class Timezone {
	private String name;
	private WordTranslations nameSource;  // name translations, may be null.
	
	/**
	 * The constructor here decodes the database entry to populate all of the member variables. 
	 * @param db
	 * @param entry
	 */
	protected Timezone(PlacesDatabase db, Record entry) {
		// Reads must follow this order to stay aligned with the record; skipped values are not
		// kept.
		db.readInt(entry);
		db.readInt(entry);
		db.readKey(entry);
		db.readRecord(entry);	// details sub-record
		name = db.readString(entry);
		nameSource = db.readTranslations(entry);		// name translations
		db.getLanguages(entry);
		db.readReference(entry);
	}

	public String getName()
	{
		if (nameSource != null) {
			// A present table wins even if its slot 0 translation is null or empty.
			return nameSource.getTranslation(0);
		}
		return this.name;
	}
}
