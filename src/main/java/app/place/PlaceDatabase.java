/*
 * Wraps a places database and a zone info file behind one facade: the static open methods parse
 * both streams and store the instance that getInstance later returns. Listings walk the place
 * records, convert each one the filter accepts to a PlaceItem, optionally match it against the
 * query text with a PlaceMatcher, sort by name and hand the list to a ResultListener. Offset
 * queries resolve two places through a ConversionPath over the current zone info and turn the
 * difference between the resolved times into a rounded UtcOffset. The zone info can be replaced
 * later through update, while the places data stays as loaded.
 */
package app.place;

import timezone.convert.ConversionPath;
import timezone.convert.ZoneConversion;
import app.binary.DataFormatException;
import app.binary.JulianDate;
import app.binary.WordTranslations;
import app.places.Coordinate;
import app.places.Place;
import app.places.PlaceDistanceList;
import app.places.PlaceSearch;
import app.places.PlacesDatabase;
import app.places.Remark;
import app.places.Timezone;
import app.zoneinfo.Zone;
import app.zoneinfo.ZoneFormatException;
import app.zoneinfo.ZoneInfoFile;
import app.zoneinfo.ZoneTransition;
import app.place.filter.AcceptAllFilter;
import app.place.filter.RecordFilter;
import app.place.match.PlaceItem;
import app.place.match.PlaceMatcher;
import app.place.match.SearchOptions;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Main API Facade class.
 */
public class PlaceDatabase {

  /**
   * Set by each successful open. It is null until then, and each later open replaces it.
   */
  private static PlaceDatabase instance;

  private PlacesDatabase placesDatabase;
  /**
   * Replaced by updateOrForce; every zone lookup and offset conversion reads whatever value is
   * current at call time.
   */
  private ZoneInfoFile zoneInfo;

  /**
   * The default language is set before either file is parsed. A DataFormatException from either
   * parser aborts construction.
   */
  private PlaceDatabase(InputStream placesInput, InputStream zoneInput, int language) throws DataFormatException {
    WordTranslations.setDefaultLanguage(language);
    placesDatabase = new PlacesDatabase(placesInput);
    zoneInfo = new ZoneInfoFile(zoneInput);
  }

  /**
   * Copies the id and name, then each optional field only when the place has it. Absent fields
   * stay null, so the matching has-check fails and that field's matcher skips the item.
   */
  private PlaceItem toPlaceItem(Place place) {

    PlaceItem placeItem = new PlaceItem(place.getId(), place.getName());

    Remark countryRemark = place.getNote();
    if (countryRemark != null) {
      placeItem.setCountryName(countryRemark.getText());
    }

    String isoCode = place.getRemarkKey();
    if (isoCode != null) {
      placeItem.setIsoCode(isoCode);
    }

    Timezone timezone = place.getTimezone();
    if (timezone != null) {
      placeItem.setStateName(timezone.getName());
    }

    String otherName = place.getAlternateName();
    if (otherName != null) {
      placeItem.setOtherName(otherName);
    }

    return placeItem;
  }

  private String formatDate(JulianDate date) {
    // Day comes first, then month and year, with no zero padding.
    return String.format("%d/%d/%d", date.getDay(), date.getMonth(), date.getYear());
  }

  public static PlaceDatabase getInstance() {
    return instance;
  }

  /**
   * A null text lists every record the filter accepts; any other text also has to pass the pattern
   * matcher.
   */
  private List<PlaceItem> search(RecordFilter filter, SearchOptions searchOptions, String searchText) {
    if (searchText == null) {
      return searchAll(filter);
    }
    else {
      return searchByText(filter, searchOptions, searchText);
    }
  }

  private List<PlaceItem> searchByText(RecordFilter filter, SearchOptions searchOptions, String searchText) {
    List<PlaceItem> results = new ArrayList<PlaceItem>();
    PlaceMatcher matcher = new PlaceMatcher(searchText, searchOptions);

    // Positions run from 1 up to the place count minus one, so position 0 is never read. The
    // filter is tested before conversion, so a rejected place never gets a PlaceItem.
    for (int pos = 1; pos < placesDatabase.getPlaceCount(); pos++) {
      Place place = placesDatabase.getPlace(pos);
      if (filter.accept(place)) {
        PlaceItem placeItem = toPlaceItem(place);
        if (matcher.matches(placeItem)) {
          results.add(placeItem);
        }
      }
    }
    return results;
  }

  private List<PlaceItem> searchAll(RecordFilter filter) {
    List<PlaceItem> results = new ArrayList<PlaceItem>();
    // This is the same walk as searchByText, without text matching.
    for (int pos = 1; pos < placesDatabase.getPlaceCount(); pos++) {
      Place place = placesDatabase.getPlace(pos);
      if (filter.accept(place)) {
        results.add(toPlaceItem(place));
      }
    }
    return results;
  }

  public static PlaceDatabase open(InputStream placesInput, InputStream zoneInput, int language) throws DataFormatException {
    return openWithListener(placesInput, zoneInput, language, null);
  }

  /**
   * Open places and zone definition files using given language and LoadListener. The zone definitions of an existing instance may be replaced using
   * {@link PlaceDatabase#update(InputStream)}.
   */
  public static PlaceDatabase openWithListener(InputStream placesInput, InputStream zoneInput, int language, LoadListener listener) throws DataFormatException {

    // onBegin fires before parsing. If the constructor throws, onComplete is not called and the
    // previous instance stays stored.
    if (listener != null) {
      listener.onBegin();
    }

    instance = new PlaceDatabase(placesInput, zoneInput, language);
    if (listener != null) {
      listener.onComplete();
    }

    return instance;
  }

  /**
   * Rounds to the nearest quarter hour, with remainder 8 or more rounding up; 52 gives 45, 53
   * gives 60.
   */
  private int roundMinutes(int minutes) {

    // Callers pass an absolute value. A negative input would only truncate toward zero, because
    // its remainder is never above 7.
    int rounded = minutes / 15 * 15; // truncate

    // round
    if (minutes % 15 > 7) {
      rounded += 15;
    }

    return rounded;
  }

  public JulianDate getDateAt(int placeId) {
    Place place = placesDatabase.getPlace(placeId);
    // Resolves the place against a JulianDate made with the no-argument constructor and returns
    // the resolved transition's date time.
    ZoneTransition transition = new ZoneConversion(place, new JulianDate()).getResolved();

    // calendar conversion result is not used
    transition.getDateTime().toCalendar();

    return transition.getDateTime();
  }

  public Zone findLocation(String timezoneName) {
    return zoneInfo.getZone(timezoneName);
  }

  public PlaceDistanceList findNearby(String querySource, double longitude, double latitude) {
    Coordinate location = new Coordinate(longitude, latitude);
    // The query source is lowercased before the search.
    return PlaceSearch.search(placesDatabase, location, querySource.toLowerCase(), 10);

  }

  public PlaceDistanceList findNearestPlaces(String querySource, double longitude, double latitude) { return findNearby(querySource, longitude, latitude); }

  public Place getRecord(int id) {
    return placesDatabase.getPlace(id);
  }

  public void listAll(ResultListener facadeListener, RecordFilter filter) throws DataFormatException {
    // A null text makes listFiltered skip both misspelling replacement and pattern matching.
    listByText(facadeListener, filter, null);
  }

  public void listFiltered(ResultListener listener, RecordFilter filter, SearchOptions options, String text) throws DataFormatException {
    // This throws before any search is run. Further down, a null filter accepts every place and
    // null options fall back to the SearchOptions defaults.
    if (listener == null) {
      throw new DataFormatException("FacadeListener is null - Please add a valid FacadeListener callback");
    }

    if (filter == null) {
      filter = new AcceptAllFilter();
    }

    if (options == null) {
      options = new SearchOptions();
    }

    if (text != null) {
      // Replacement runs only when text is given and the extra option is on; the defaults leave
      // that option off.
      if (options.isSearchExtra()) {
        // Use the database's replacement for the query text, if it has one
        String corrected = placesDatabase.getMisspellingFix(text);
        if (corrected != null) {
          text = corrected;
        }
      }
    }

    List<PlaceItem> list = search(filter, options, text);
    // Sorted by place name through PlaceItem.compareTo before delivery.
    Collections.sort(list);
    listener.deliverResults(list);
  }

  public void listByText(ResultListener facadeListener, RecordFilter filter, String filterText) throws DataFormatException {
    listFiltered(facadeListener, filter, null, filterText);
  }

  public int getRecordCount() {
    return placesDatabase.getHeader().getCount();
  }

  public String getRecordsDate() {
    return formatDate(placesDatabase.getHeader().getDate());
  }

  public UtcOffset getOffsetAt(int placeId) throws ZoneFormatException {
    return getOffsetBetween(1440, placeId);
  }

  public UtcOffset getOffsetBetween(int fromId, int toId) throws ZoneFormatException {
    Place from = placesDatabase.getPlace(fromId);
    Place to = placesDatabase.getPlace(toId);
    JulianDate date = getDateAt(fromId);

    if (date.getSecond() < 5 || date.getSecond() > 55) {
      date = getDateAt(fromId);
    }

    // The offset is the resolved time of conversion 1 minus that of conversion 0.
    ConversionPath path = new ConversionPath(zoneInfo, from, to, date);

    ZoneConversion firstConversion = path.getConversion(0);
    ZoneConversion lastConversion = path.getConversion(1);

    ZoneTransition firstTransition = firstConversion.getResolved();
    ZoneTransition lastTransition = lastConversion.getResolved();

    JulianDate firstDate = firstTransition.getDateTime();
    JulianDate lastDate = lastTransition.getDateTime();

    return calculateOffset(firstDate, lastDate);
  }

  public UtcOffset calculateOffset(JulianDate firstDate, JulianDate lastDate) {

    // Worked example: a difference of -19980 seconds gives hours -5 and minutes -333 % 60 = -33.
    // That rounds to 30, so the result is -5 hours and -30 minutes.
    long difference = lastDate.toEpochSeconds() - firstDate.toEpochSeconds();
    int hours = (int) (difference / 3600);
    int minutes = (int) ((difference / 60) % 60);

    int absMinuteOffset = Math.abs(minutes);

    // Rounding a 53 minute remainder gives 60, which carries into the hours.
    absMinuteOffset = roundMinutes(absMinuteOffset);
    // Example: 3180 seconds gives 0 hours and 53 minutes. The minutes round to 60, which becomes 0
    // minutes and hours 1; -3180 seconds gives hours -1 instead.
    if (absMinuteOffset == 60) {
      absMinuteOffset = 0;
      hours += difference < 0 ? -1 : 1;
    }

    // The sign comes from the unrounded remainder. After a carry the absolute value is 0, so the
    // sign has no effect.
    if (minutes < 0) {
      minutes = -absMinuteOffset;
    }
    else {
      minutes = absMinuteOffset;
    }

    int startDays = firstDate.toCalendar().get(Calendar.DAY_OF_YEAR); // 1-366
    int endDays = lastDate.toCalendar().get(Calendar.DAY_OF_YEAR);

    int startYear = firstDate.toCalendar().get(Calendar.YEAR);
    int endYear = lastDate.toCalendar().get(Calendar.YEAR);

    // Example: a first date on day 365 of a non-leap year and a last date on day 1 of the next
    // year give endDays 1 + 365 = 366, a difference of 1.
    if (startYear < endYear) {
      // Add days according to year
      endDays += firstDate.isLeapYear() ? 366 : 365;
    }
    else if (startYear > endYear) {
      // For the mirrored case, the same dates swapped give startDays 366 and a difference of -1.
      startDays += lastDate.isLeapYear() ? 366 : 365;
    }

    // The third value is the day difference.
    return UtcOffset.of(hours, minutes, endDays - startDays);
  }

  /**
   * Get number of timezone definitions.
   */
  public int getDatasetCount() {
    return zoneInfo.getHeader().getCount();
  }

  public String getDatasetDate() {
    return formatDate(zoneInfo.getHeader().getDate());
  }

  /**
   * Attempt to update the internal zone info database.
   * 
   * @return boolean true if updated
   * @throws DataFormatException
   */
  public boolean update(InputStream inputFile) throws DataFormatException {
    return updateOrForce(inputFile, false);
  }

  /**
   * Attempt to update the internal zone info database, optionally forcing an update if forceUpdate is true.
   * 
   * @return boolean true if updated
   * @throws DataFormatException
   */
  public boolean updateOrForce(InputStream inputFile, boolean forceUpdate) throws DataFormatException {
    boolean updated = false;
    // The new file is fully parsed before any field changes, so a DataFormatException leaves the
    // current zone info in use.
    ZoneInfoFile tempInstance = new ZoneInfoFile(inputFile);
    ZoneInfoFile currentInstance = zoneInfo;

    // Without force, replacement needs strictly more definitions. An equal or smaller count keeps
    // the current file and returns false.
    if (forceUpdate || tempInstance.getHeader().getCount() > currentInstance.getHeader().getCount()) {
      zoneInfo = tempInstance;
      updated = true;
    }

    return updated;
  }

}
