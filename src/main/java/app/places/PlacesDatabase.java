package app.places;

import app.binary.BaseReader;
import app.binary.DataFormatException;
import app.binary.IndexEntry;
import app.binary.IndexList;
import app.binary.Record;
import app.binary.RecordArray;
import app.binary.RecordReader;
import app.binary.TableIndex;
import app.binary.VersionRecord;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Class to wrap the places media database. 
 * The object takes an input stream to the database file.
 * This class provides access to the tables of the overall format.
 */
public class PlacesDatabase extends BaseReader {

	private RecordArray places;
	private IndexList countries;
	private RecordArray timezones;
	private RecordArray adminAreas;
	private IndexList currencies;
	private IndexList misspellings;
	
	private HashMap<String, Remark> remarkMap;
	private Place placeArray[];
	private Timezone timezoneArray[];
	private AdminArea adminAreaArray[];
	private Map<String, Currency> currencyMap;  // Maps currency code to the full object
	private Map<String, String> misspellingMap;  // Maps misspelling (trimmed, lowercase) to the correction
	
	/**
	 * Constructor for object.  This reads in the anchor record of the database
	 * and then loads the tables it refers to.
	 * <br>
	 * If you want to grab a Place object from the media database, you have to pass an index to getPlace() below.
	 * That loads it from media database on first access.
	 * @param input the open input stream to the database
	 */
	public PlacesDatabase(InputStream input) throws DataFormatException {
		super(input);
		remarkMap = new HashMap<String,Remark>();
		readHeaders();
	}
	
	/**
	 * Load all of the currency records into memory. 
	 * (TODO: should we defer this until it is needed?)
	 */
	private void loadCurrencies() {
		int count = this.currencies.size();
		this.currencyMap = new HashMap<String, Currency>(count);
		for (int i=0; i<count; i++) {
			IndexEntry entry = currencies.get(i);
			String remarkCode = entry.getKey();
			Record rec = entry.getRecord();
			Currency currency = new Currency(this, rec);
			currencyMap.put(remarkCode, currency);
		}
	}
	
	
	/**
	 * Load all of the misspellings into a hashmap for quick access. 
	 * (TODO: should we defer this until it is needed?)
	 */
	private void loadMisspellings() {
		int count = this.misspellings.size();
		this.misspellingMap = new HashMap<String, String>(count);
		for (int i=0; i<count; i++) {
			Record rec = misspellings.get(i).getRecord();
			Misspelling misspelling = new Misspelling(this, rec);
			
			String word = misspelling.getMisspelled();
			// Keys are trimmed and lowercased to match the normalization in getMisspellingFix.
			word = word.trim().toLowerCase();	
			
			String fix = misspelling.getCorrection();
			// Duplicate misspellings keep the last correction read.
			misspellingMap.put(word, fix);
		}
	}
	
	
	/**
	 * Allocate an array that will hold all the place objects.
	 * We will read them out on demand.
	 */
	private void allocatePlaceCache() {
		// Sized to the full place count; getPlace maps index n to slot n-1.
		this.placeArray = new Place[this.getPlaceCount()];
	}
	
	/**
	 * Load all the timezones into memory.
	 * FIXME: we should defer until needed.
	 */
	private void loadTimezones() {
		// Reads from adminAreas ("STAT") into timezones; the table swap with loadAdminAreas must
		// be kept together. A missing table throws here.
		int recs = this.adminAreas.size();
		this.timezoneArray = new Timezone[recs+1];
		// Slot 0 is never filled, and the extra slot at recs stays null.
		for (int i=1; i < recs; i++) {
			Record rec = adminAreas.get(i);
			if (!rec.isEmpty()) {
				Timezone tz = new Timezone(this, rec);
				this.timezoneArray[i] = tz;
			}
		}
	}
	
	/**
	 * Load all the adminAreas into memory.
	 * FIXME: this should probably be deferred until needed.
	 */
	private void loadAdminAreas() {
		// Reads the "TZMA" table into the admin-area array, mirroring loadTimezones.
		int recs = this.timezones.size();
		this.adminAreaArray = new AdminArea[recs+1];
		for (int i=1; i < recs; i++) {
			Record rec = timezones.get(i);
			
			if (!rec.isEmpty()) {
				AdminArea adminArea = new AdminArea(this, rec);
				this.adminAreaArray[i] = adminArea;			
			}
		}
	}
	
	
	/**
	 * This reads the anchor record to find the tables,
	 * and then it loads the table contents.
	 * @throws DataFormatException 
	 */
	private void readHeaders() throws DataFormatException {
		RecordReader r = readAnchor();
		for (int i=0; i < r.size(); i++) {
			TableIndex index = r.get(i);
			String tableName = index.getName();
			Record rec = index.getRecord();
			// Unknown table names are ignored; a later table with the same name replaces the
			// earlier one.
			if (tableName.equals("VERS")) {
				this.header = new VersionRecord(this, rec);
			} else if (tableName.equals("PLAC")) {
				this.places = new RecordArray(this, rec);
			} else if (tableName.equals("COUN")) {
				this.countries = new IndexList(this, rec);
			} else if (tableName.equals("TZMA")) {
				this.timezones = new RecordArray(this, rec);
			} else if (tableName.equals("TZAB")) {
				// Constructed but not kept.
				new IndexList(this, rec);
			} else if (tableName.equals("STAT")) {
				this.adminAreas = new RecordArray(this, rec);
			} else if (tableName.equals("CURY")) {
				this.currencies = new IndexList(this, rec);
			} else if (tableName.equals("SMIS")) {
				this.misspellings = new IndexList(this, rec);
			}
		}
		// Only countries and places are required; other missing tables fail later in the loaders.
		if (this.countries == null || 
				this.places == null) {
			throw new DataFormatException("Error reading places database headers");
		}
		// If we got this far we can allocate our Place array:
		allocatePlaceCache();
		// Read the Note table
		loadNotes();
		loadTimezones();
		loadAdminAreas();
		loadCurrencies();
		loadMisspellings();
	}	

	/**
	 * Load all of the country note/remark objects into memory.
	 * (TODO: should we defer this until it is needed?)
	 */
	private void loadNotes() {
		int count = this.countries.size();
		remarkMap = new HashMap<String,Remark>(count);
		for (int i=0; i<count; i++) {
			IndexEntry entry = countries.get(i);
			String remarkCode = entry.getKey();
			Record rec = entry.getRecord();
			Remark remark = new Remark(this, rec);
			remarkMap.put(remarkCode, remark);
		}
	}
	

	/**
	 * Simple helper function to get language info from a record for the
	 * caller, it avoids doing the readRecord() and then creating an instance of the
	 * LanguageList.
	 * @param rec the record to process for languages
	 * @return a new LanguageList, or null if the sub-record is empty.
	 */
	public LanguageList getLanguages(Record rec) {
		Record languageData = this.readRecord(rec);					
		// Throws if readRecord returns null; only an empty sub-record yields null.
		if (languageData.isEmpty()) {
			return null;
		}
		return new LanguageList(this, languageData);
	}
	

	/** 
	 * Check the Misspellings table and return the correction (if any).
	 * @param word
	 * @return known-correct word or null.
	 */
	public String getMisspellingFix(String word) {
		if (word == null) {
			return null;
		}
		String lcword = word.trim().toLowerCase();
		// Throws if the misspellings table was missing, since the map is then never built.
		return misspellingMap.get(lcword);
	}
	
	/**
	 * @return the number of entries in the place table
	 */
	public int getPlaceCount() {
		return (this.places != null) ? this.places.size() : 0;
	}
	
	/**
	 * Get a specific note (country summary data type) object by keyname.
	 * The keyname is generally designed to be a country name but sometimes other objects
	 * @param keyname the name of the object
	 * @return the note object or null if not found.
	 */
	public Remark getNote(String keyname)
	{
		return this.remarkMap.get(keyname);
	}
	
	/**
	 * Read the place object from memory...create it if necessary.
	 * This creates the corresponding object and then caches it.
	 * @param index index (1-based) of the entry to access.
	 * @return that entry
	 */	
	public Place
		getPlace(int index)	{
		int dex = index - 1;
		// Index 0 gives slot -1 and throws; places.get is called with the 1-based index itself.
		if (this.placeArray[dex] == null) {
			placeArray[dex] = 
					new Place(this, this.places.get(index));
		}
		return this.placeArray[dex];
	}
	
	/**
	 * Get the timezone entry shown at the given index
	 * @param index index of the entry
	 * @return the timezone or null if unknown
	 */
	public Timezone getTimezone(int index)
	{
		// Guards only the upper bound; a negative index still throws.
		if (timezoneArray.length <= index) {
			return null;
		}
		return timezoneArray[index];
	}
	
	/**
	 * Get the adminArea entry shown with the given index
	 * @param index index of the entry
	 * @return the adminArea or null if unknown
	 */
	public AdminArea getAdminArea(int index)
	{
		// No bounds check: indexes outside the array throw.
		return adminAreaArray[index];
	}
	
}
