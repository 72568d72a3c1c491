package app.places;

import app.binary.Record;
import app.binary.WordTranslations;

/** 
 * Class to represent a note/summary about a country.
 */
public class Remark {
	
	private String text;					//< The note text (not localized).
	private WordTranslations textSource;
	

	
	/**
	 * Every read must happen in this order even when the value is discarded, because each read
	 * advances the shared record position.
	 */
	public Remark(PlacesDatabase db, Record record) {
		db.readKey(record);
		db.readString(record);
		db.readString(record);
		text = db.readString(record);	// the note text
		db.readString(record);
		db.readString(record);
		db.readString(record);
		db.readRecord(record);
		db.readInt(record);
		db.readString(record);
		db.getLanguages(record);
		db.readInt(record);
		db.readInt(record);
		// Constructed only to skip its fields in the record; the object is not kept.
		new PlaceExtras(db, record);
		db.readString(record);
		db.readRecord(record);
		textSource = db.readTranslations(record);  // note text translations
		db.readString(record);
		db.readString(record);
		db.readKey(record);
		db.readInt(record);
		db.readReference(record);
		db.readRecord(record);
	}
	
	/**
	 * Utility to handle the case where we retrieve localized note texts.   
	 * Returns the translation for the preferred language if it is available
	 * and not empty, otherwise the given default value.
	 * @param preferredLangNum
	 * @param defaultValue
	 * @return
	 */
	private String lookupText(int preferredLangNum, String defaultValue) {
		// Falls back to the untranslated text when there is no table or the translation is null or
		// empty.
		if (textSource != null) {
			String result = textSource.getTranslation(preferredLangNum);
			if (result != null && result.length() > 0) {
				return result;
			}
		}
		return defaultValue;
	}

	/**
	 * @return The note text
	 */
	public String getText() {
		// Uses language slot 3 of the translation table, unlike the names elsewhere, which use
		// slot 0.
		return lookupText(3, text);
	}

}
