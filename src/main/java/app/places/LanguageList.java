package app.places;

import app.binary.Record;

/**
 * Class to represent a list of languages returned by getLanguages().   
 * The list is lazy-loaded, since for most applications you will
 * not need the data and it's complicated and deep to handle.
 * The list is empty (size() zero) if no languages are defined for this entry.
 */
public class LanguageList {
	private LanguageEntry languages[];
	private PlacesDatabase database;
	private Record block;
	
	public LanguageList(PlacesDatabase db, Record data) {
		database = db;
		block = data;
	}

	/**
	 * Synchronized so concurrent first calls decode the block only once; the block is read
	 * destructively.
	 */
	private synchronized void loadLanguages() {
		if (languages == null) {
			// Here we load the table of languages, or create an empty list as default. 
			if (Record.isNullOrEmpty(block)) {
				languages = new LanguageEntry[0];
			} else {
				// The count read here sizes the array; a negative value would make the allocation
				// throw.
				int count = database.readInt(block);  // first value is the number of languages. 
				// Then there is a subsidiary record to read out each entry.
				Record tableData = database.readRecord(block);
				languages = new LanguageEntry[count];
				for (int i=0; i<count; i++) {
					Record entryBlock = database.readRecord(tableData); 
					languages[i] = new LanguageEntry(database, entryBlock);
				}
			}
		}
	}
	
	public LanguageEntry getLanguage(int num) {
		loadLanguages();
		// Throws ArrayIndexOutOfBoundsException for num outside 0..size()-1.
		return languages[num];
	}
	
	public int size() {
		loadLanguages();
		return languages.length;
	}
	
	@Override
	public String toString() {
		int num = this.size();
		StringBuffer s = new StringBuffer();
		s.append("LanguageList with ");	// FIXME: use string format()
		s.append(num);					// to clean up string build code.
		s.append(" entries\n");
		for (int i=0; i<num; i++) {
			LanguageEntry entry = getLanguage(i);
			s.append("#");
			s.append(i+1);
			s.append(entry);
			s.append("\n");
		}
		return s.toString();
	}
}
