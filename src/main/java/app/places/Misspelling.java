package app.places;

import app.binary.Record;

/** 
 * Class to represent an entry in the Misspellings table.
 * This is represented by two strings, the "misspelled" member is the mis-spelling and
 * getCorrection() will return the corrected spelling.
 */
public class Misspelling {
	private String misspelled;					// the bad word  
	private String correction;			// the correction

	/**
	 * The constructor here decodes the database entry to populate all of the member variables. 
	 * @param db
	 * @param entry
	 */
	public Misspelling(PlacesDatabase db, Record entry) {
		this.misspelled = db.readString(entry);
		String s = db.readString(entry);
		// Correction might be stuffed in quotes, fix that:
		if (s != null) {
			// Quotes become spaces and are then trimmed, so inner quotes leave spaces behind.
			s = s.replace('"', ' ');
			s = s.trim();
		}
		this.correction = s;
	}
	
	/**
	 * @return the misspelled word as stored (not trimmed or lowercased).
	 */
	public String getMisspelled() {
		return misspelled;
	}
	
	/**
	 * @return the corrected word that goes with the misspelled word
	 */
	public String getCorrection() {
		return correction;
	}
	
	@Override
	public String
	toString() {
		return String.format("Misspelling: '%s' -> '%s'",
				this.getMisspelled(), this.getCorrection());
	}

}
