package app.places;

import app.binary.Record;
import app.binary.WordTranslations;

/** 
 * Class to represent a place object (a record from the List of Places data file).
 * The name getters return translations if available, the other getters directly
 * return the values read from the place data record.
 */
public class Place {
	
	private PlacesDatabase database;
	
	private String remarkKey;				//< Reference to the note (remark) associated with this place.
	private int id;							//< The identifier for this object in the database.
	private int adminAreaIndex;
	private int timezoneIndex;
	private int population;
	private float latitude;
	private float longitude;
	private String name;					// Direct place name.
	private WordTranslations nameSource;  	// "pointer" to the place name table, may be null.
	private Remark note;
	private Timezone timezone;
	
	/**
	 * The constructor here decodes the database entry to populate all of the member variables. 
	 * @param db
	 * @param entry
	 */
	protected Place(PlacesDatabase db, Record entry) {
		// Works on a copy so decoding does not move the caller's record position.
		Record data = entry.duplicate();

		this.database = db;
		
		// These reads follow the record's field order; adding or removing one shifts every later
		// field.
		this.id = db.readInt(data);
		this.remarkKey  = db.readKey(data);
		this.timezoneIndex = db.readInt(data);
		this.adminAreaIndex = db.readInt(data);
		db.readInt(data);					// unknown
		
		// Population is read as a 4-byte int, like the other whole-number fields.
		this.population = db.readInt(data);
		this.latitude = db.readFloat(data);
		this.longitude = db.readFloat(data);
		this.name = db.readString(data);
		db.readInt(data);					// unknown
		
		db.readString(data);		
		db.readRecord(data);
		
		db.readString(data);					// unknown.
		Record extraSubRecord = db.readRecord(data);		// sub-record containing extra place data  		
		// The extras are skipped only when the sub-record has content.
		if (!Record.isNullOrEmpty(extraSubRecord)) {
			new PlaceExtras(db, extraSubRecord);
		}
		
		db.readString(data);			// unknown
		db.readInt(data);			// unknown
		db.readString(data);			// unknown
		db.readString(data);			// unknown
		db.readString(data);			// unknown
		db.readString(data);			// unknown
		
		db.readReference(data);
		db.readInt(data);			// unknown
		this.nameSource = db.readTranslations(data);	// name translations
		
		// Lookup some basic tables:
		this.note = this.database.getNote(this.remarkKey);
		// Timezone lookup happens at construction, so the database's timezone table must already
		// be loaded.
		this.timezone = db.getTimezone(this.timezoneIndex);
	}
	
	/**
	 * Utility to handle the case where we retrieve name of a place in some
	 * language.   Returns the translation for the preferred language if it is
	 * available and not empty, otherwise the given default value.
	 * @param preferredLangNumber
	 * @param defaultValue
	 * @return
	 */
	private String lookupName(int preferredLangNumber, String defaultValue) {
		if (nameSource != null) {
			String result = nameSource.getTranslation(preferredLangNumber);
			if (result != null && result.length() > 0) {
				return result;
			}
		}
		return defaultValue;
	}	
	
	public Remark getNote() {
		return this.note;
	}
	
	/**
	 * @return the "key" for the note (remark) associated with this object.
	 */
	public String getRemarkKey() {
		return remarkKey;
	}
	
	/**
	 * @return  the identifier for this place
	 */
	public int getId() {
		return this.id;
	}

	/**
	 * @return  the population for this place
	 */
	public int getPopulation() {
		return population;
	}

	/**
	 * @return  the latitude for this place
	 */
	public float getLatitude() {
		return latitude;
	}

	
	/**
	 * @return  the longitude for this place
	 */
	public float getLongitude() {
		return longitude;
	}

	/**
	 * Get the place name. This is the translation for language 0
	 * from the table, or the direct name if there is none.
	 * @return
	 */
	public String getName() {
		// Empty or missing translations fall back to the direct name.
		return lookupName(0, this.name);
	}
	
	/**
	 * Get the place name in an alternate language.
	 * @return
	 */
	public String getAlternateName() {
		// Returns null when there is no non-empty translation in slot 1.
		return lookupName(1, null);
	}
	
	public Timezone getTimezone() {
		return this.timezone;
	}
	
	/**
	 * The adminArea is the (optional) state, province, etc. of a country for this place.
	 * @deprecated for now.
	 * @return
	 */
	
	@Deprecated
	public AdminArea getAdminArea() {
		return database.getAdminArea(adminAreaIndex);
	}

	/**	
	 * Get the name of the adminArea from the place (if it is defined).
	 * @deprecated
	 * @return the name or null.
	 */
	@Deprecated 
	public String getAdminAreaName() {
		AdminArea adminArea = getAdminArea();
		return (adminArea != null) ? adminArea.getName() : null;
	}
	
	/**
	 * Place validation check on the geocoordinates.
	 * @deprecated
	 * @return true if place has valid geocoordinates.
	 */
	@Deprecated
	public boolean hasCoordinates() {
		// Only checks latitude above -90.1 and longitude below 180; other out-of-range values
		// pass.
		return (this.latitude > -90.1 && this.longitude < 180.0);
	}
	
	@Override
	public String toString() {
		return "Place[" + this.id + "]= name:" + getName();
	}
}
