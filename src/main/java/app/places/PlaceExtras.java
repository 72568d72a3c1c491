package app.places;

import app.binary.Record;

/** 
 * Reads past the extra place data in a record.
 * The values are not stored.
 * It is used by the Place and Remark classes.
 */
public class PlaceExtras {

	/**
	 * Six strings then a sub-record; callers rely on this exact count to stay aligned.
	 */
	public PlaceExtras(PlacesDatabase db, Record entry) {
		db.readString(entry);
		db.readString(entry);
		db.readString(entry);
		db.readString(entry);
		db.readString(entry);
		db.readString(entry);
		db.readRecord(entry);
	}
}
