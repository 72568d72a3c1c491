package app.places;

import app.binary.Record;

/** 
 * Class to represent an AdminArea (record from the List of Places data file).
 * This is e.g. the "state" for places within a country.
 */
public class AdminArea {
	
	private String name;
	
	/**
	 * The constructor here decodes the database entry to populate all of the member variables. 
	 * @param db
	 * @param entry
	 */
	protected AdminArea(PlacesDatabase db, Record entry) {
		db.readInt(entry);					// unknown int
		this.name = db.readString(entry);
		Record nameKey = db.readRecord(entry);
		// TODO: maybe read out the name from this subrecord.
		StringTable.getInstance(db, nameKey);
		
		Record data = db.readRecord(entry);
		
		// FIXME: what is this?
		if (data != null) {
			db.readInt(data);		// unknown int
		}
		
		db.readString(entry);	// unknown
		db.readInt(entry);	// ?unknown int
		db.readInt(entry);	// ?unknown int

		// More unknowns:
		db.readFloat(entry);
		db.readFloat(entry);
		// The last fields are read to keep record position consistent; their values are discarded.
		db.readTranslations(entry);	
	}

	/**
	 * @return the name of this admin area.
	 */
	public String getName() {
		return this.name;
	}
	
}
