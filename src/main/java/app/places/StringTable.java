package app.places;

import app.binary.Record;
import java.util.HashMap;

/**
 * Class to represent a string table in the places database.
 * Instances are cached per record, for a single (current) database only:
 * requesting an instance for another database clears all cached instances.
 * FIXME: a client might still be using an instance from the old database
 * when that happens. So we might need an "add ref" method here to use 
 * while the client is reading out the entries it is interested in...then when
 * they are done using them you need to "release" so the cache can release
 * the instance if it has no other references.
 */
public class StringTable {

	private static PlacesDatabase database;
	private static HashMap<Record,StringTable> instances = new HashMap<Record,StringTable>();
	
	/**
	 * Constructor for the object.  Reads the content of a copy of the record.
	 * @param db
	 * @param rec
	 */
	protected StringTable(PlacesDatabase db, Record rec) {
		// Reads a copy, so the cached record key keeps its own position.
		db.readContent(rec.duplicate());	// reads out the entire table.
	}
	
	/**
	 * Return a StringTable object for this record.
	 * Note that if the database object is new, then this will
	 * clear the cache of StringTable objects that already exist.
	 * @param db the database to apply
	 * @param rec the table record to process
	 * @return
	 */
	public static synchronized StringTable
		getInstance(PlacesDatabase db, Record rec) {
		StringTable result;
		// Compared by identity: a different database object empties the whole cache.
		if (database != db) {
			instances.clear();
			database = db;
		}
		result = instances.get(rec);
		if (result == null) {
			result = new StringTable(db, rec);
			// Records are cache keys, so their equals and hashCode decide when an instance is
			// reused.
			instances.put(rec, result);
		}
		return result;
	}
	
}
