package app.places;

import app.binary.Record;
import app.binary.WordTranslations;

/** 
 * Class to represent a currency object from the List of Places data file.
 */
public class Currency {
	private String identifier;  //< The currency code.
	private String nativeName;	//< The name of the currency (not localized).
	private WordTranslations nameSource;
	
	/**
	 * Field order matters: code, then native name, then the translation table.
	 */
	public Currency(PlacesDatabase db, Record data) {
		identifier = db.readString(data);
		nativeName = db.readString(data);
		nameSource = db.readTranslations(data);	// name translations
	}
	
	/**
	 * 
	 * @return the non-localized (native) name of the currency
	 */
	public String getNativeName() {
		return nativeName;
	}
	
	/**
	 * @return the identifier for the currency
	 */
	public String getIdentifier() {
		return identifier;
	}
	
	/**
	 * Get the currency name. This is the translation for language 0
	 * from the table, or the native name if there are no translations.
	 * @return
	 */
	public String getName() {
		// Unlike Place names, an empty or null translation is returned as is, without falling back
		// to the native name.
		if (nameSource != null) {
			return nameSource.getTranslation(0);
		} else {
			return getNativeName();
		}
	}
	
	@Override
	public String toString() {
		return String.format("Currency: identifier='%s', name: '%s'",
				this.getIdentifier(), this.getName());
	}

}
