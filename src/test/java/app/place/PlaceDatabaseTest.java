/*
 * Checks PlaceDatabase against the bundled places and time-zone assets, reopened before each test.
 * The tests cover sorted listing and text search, the ranking of nearby places, distances, local
 * times and UTC offsets, and replacing the zone data by version. A final test checks a Duration
 * holding whole weeks. Several tests find places by walking record ids from 1 to getRecordCount,
 * so they depend on ids being contiguous.
 */
package app.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.binary.JulianDate;
import app.geo.GeoDistance;
import app.place.match.PlaceItem;
import app.places.Place;
import app.places.PlaceDistance;
import app.places.PlaceDistanceList;
import app.timeutil.Duration;
import app.zoneinfo.ZoneInfoFile;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.server.UpdateServer;
import timezone.convert.ConversionPath;

@RunWith(RobolectricTestRunner.class)
public class PlaceDatabaseTest {

  private PlaceDatabase db;
  private List<PlaceItem> results;

  private static InputStream asset(String name) throws IOException {
    return RuntimeEnvironment.getApplication().getAssets().open(name);
  }

  @Before
  public void openAsTheAppDoes() throws Exception {
    // Opens the database the way the method name says the app does, from streams over both asset
    // files.
    db = PlaceDatabase.open(asset("tad-places.appdb"), asset("tad-tz.appdb"), 1);
  }

  @Test
  public void listsPlacesSortedByNameAndByText() throws Exception {
    // The assertions read results straight after the call, so they rely on the callback having run
    // before listAll returns.
    db.listAll(list -> results = list, null);
    assertEquals(db.getRecordCount(), results.size());
    // Comparing each neighbouring pair proves the whole list is in compareTo order, and a list of
    // zero or one item passes trivially.
    for (int i = 1; i < results.size(); i++) {
      assertTrue(results.get(i - 1).compareTo(results.get(i)) <= 0);
    }

    // Search is case-insensitive on the place name: "adel" finds "Adelaide", and every result's
    // lowered name must contain it.
    db.listByText(list -> results = list, null, "adel");
    PlaceItem adelaide = results.stream().filter(p -> p.getPlaceId() == 5).findFirst().get();
    assertEquals("Adelaide", adelaide.getPlaceName());
    assertEquals("Australia", adelaide.getCountryName());
    assertEquals("South Australia", adelaide.getStateName());
    for (PlaceItem item : results) {
      assertTrue(item.getPlaceName().toLowerCase().contains("adel"));
    }

    // A text with no match yields an empty list, not null.
    db.listByText(list -> results = list, null, "qxzqx");
    assertTrue(results.isEmpty());
  }

  @Test
  public void findsNearbyPlacesOfTheCountryByPopulationThenDistance() {
    float lon = 138.5f, lat = -35.1f; // near Adelaide
    PlaceDistanceList near = db.findNearby("AU", lon, lat);

    List<Double> keys = new ArrayList<>();
    for (int id = 1; id <= db.getRecordCount(); id++) {
      Place p = db.getRecord(id);
      if (p.getRemarkKey().equals("AU")) {
        // Rebuilds findNearby's key: population plus a closeness bonus of 500000/(500+km). A place
        // 0 km away gains 1000 and one 500 km away gains 500, so population dominates and distance
        // only separates close populations, which is why Sydney outranks places nearer the point.
        keys.add(p.getPopulation() + 500000.0 / (500 + GeoDistance.distanceKm(lon, lat, p.getLongitude(), p.getLatitude())));
      }
    }
    // The keys are sorted in descending order so that index i lines up with the i-th entry of
    // near.
    keys.sort((a, b) -> Double.compare(b, a));
    assertEquals(10, near.size());
    assertEquals("Sydney", near.get(0).getPlace().getName());
    for (int i = 0; i < near.size(); i++) {
      assertEquals("AU", near.get(i).getPlace().getRemarkKey());
      assertEquals(keys.get(i), near.get(i).getSortKey(), 1e-9);
    }

    // With a limit of 2, the inserts go [1], then [3, 1], then [3, 2, 1] trimmed to [3, 2]: the
    // order is descending and the smallest key is dropped.
    PlaceDistanceList sorted = new PlaceDistanceList(); // built by insertSorted alone, keeping two
    for (double key : new double[] {1, 3, 2}) {
      sorted.insertSorted(new PlaceDistance(db.getRecord(5), 0, 0, key), 2);
    }
    assertEquals(2, sorted.size());
    assertEquals(3, sorted.get(0).getSortKey(), 0);
    assertEquals(2, sorted.get(1).getSortKey(), 0);
  }

  @Test
  public void placeIsNoDistanceFromItself() {
    for (int id = 1; id <= db.getRecordCount(); id++) {
      Place p = db.getRecord(id);
      // Each place must lie within 1 m of itself, which catches rounding errors in the distance
      // formula.
      assertEquals(p.getName(), 0, GeoDistance.distanceKm(p.getLongitude(), p.getLatitude(), p.getLongitude(), p.getLatitude()), 0.001);
    }
  }

  @Test
  public void givesNamesLocalTimesAndOffsets() throws Exception {
    assertEquals("Kathmandu", db.getRecord(117).getName());
    // 20700 s is 5 h 45 min, the asserted Kathmandu offset. The 5 s tolerance covers the clock
    // moving between the two readings.
    assertEquals(System.currentTimeMillis() / 1000 + 20700, db.getDateAt(117).toEpochSeconds(), 5);
    assertEquals("+5:45", db.getOffsetAt(117).toString());
    // Place 1440 is at +0:00, which is why offsetAt measures from it.
    assertEquals("+0:00", db.getOffsetAt(1440).toString());

    // The same place gives two offsets: +10:30 in January and +9:30 in July.
    assertEquals("+10:30", offsetAt(5, 2030, 1).toString()); // Adelaide, summer
    assertEquals("+9:30", offsetAt(5, 2030, 7).toString());  // and winter

    // Rounded to the quarter hour: 2:59:30 is 3 hours.
    assertEquals("+3:00", db.calculateOffset(new JulianDate(2030, 1, 15, 12, 0, 0), new JulianDate(2030, 1, 15, 14, 59, 30)).toString());
  }

  @Test
  public void negativeOffsetKeepsItsSignOnTheHoursOnly() throws Exception {
    int stJohns = 1;
    // The loop has no upper bound and relies on the zone being present in the asset.
    while (!"America/St_Johns".equals(db.getRecord(stJohns).getAdminAreaName())) {
      stJohns++;
    }
    UtcOffset offset = offsetAt(stJohns, 2030, 1); // Newfoundland standard time
    // Only the hours carry the sign, and the minutes stay positive, so the text reads "-3:30"
    // rather than "-3:-30".
    assertEquals(-3, offset.getHours());
    assertEquals(30, offset.getMinutes());
    assertEquals("-3:30", offset.toString());

    int kolkata = 1;
    while (!"Asia/Kolkata".equals(db.getRecord(kolkata).getAdminAreaName())) {
      kolkata++;
    }
    // Going from Kathmandu to India gives a quarter hour back, and the minus still shows when the
    // hours are zero.
    assertEquals("-0:15", db.getOffsetBetween(117, kolkata).toString()); // Kathmandu to India
  }

  /** The offset of a place from the UTC place at noon UTC on the 15th, along getOffsetBetween's path. */
  private UtcOffset offsetAt(int placeId, int year, int month) throws Exception {
    // Converts noon on the 15th from place 1440 to the given place. Conversions 0 and 1 are the
    // same instant as local times at each end, and their difference is the offset.
    ConversionPath path = new ConversionPath(new ZoneInfoFile(asset("tad-tz.appdb")), db.getRecord(1440),
        db.getRecord(placeId), new JulianDate(year, month, 15, 12, 0, 0));
    return db.calculateOffset(path.getConversion(0).getResolved().getDateTime(),
        path.getConversion(1).getResolved().getDateTime());
  }

  @Test
  public void replacesZonesOnlyWithAHigherVersionUnlessForced() throws Exception {
    Set<String> zones = new HashSet<>();
    for (int id = 1; id <= db.getRecordCount(); id++) {
      String zone = db.getRecord(id).getAdminAreaName();
      // Set.add is true only on a zone's first sighting, so each distinct zone is looked up once.
      if (zones.add(zone)) {
        assertNotNull(zone, db.findLocation(zone));
      }
    }
    int count = db.getDatasetCount();
    // The dataset count must equal the number of distinct zones the places use.
    assertEquals(zones.size(), count);

    byte[] file = asset("tad-tz.appdb").readAllBytes();
    // An equal version is refused without force. One higher is accepted. A forced lower version is
    // accepted and replaces the higher one.
    assertFalse(db.updateOrForce(new ByteArrayInputStream(UpdateServer.withVersion(file, count)), false));
    assertTrue(db.updateOrForce(new ByteArrayInputStream(UpdateServer.withVersion(file, count + 1)), false));
    assertEquals(count + 1, db.getDatasetCount());
    assertTrue(db.updateOrForce(new ByteArrayInputStream(UpdateServer.withVersion(file, count)), true));
    assertEquals(count, db.getDatasetCount());

    // A stream that reports only part of its length as available, as one in two parts does.
    InputStream parts = new SequenceInputStream(new ByteArrayInputStream(file, 0, 1000),
        new ByteArrayInputStream(file, 1000, file.length - 1000));
    // A forced update succeeds with data split over two streams, and Adelaide is still found
    // afterwards.
    assertTrue(db.updateOrForce(parts, true));
    assertNotNull(db.findLocation("Australia/Adelaide"));

    // A zone file without links (its LINK section renamed) answers null for a name that is no zone.
    byte[] noLinks = file.clone();
    // The four bytes are confirmed to read "LINK" before the first one is changed, so the test
    // fails loudly if the file layout moves.
    assertEquals("LINK", new String(noLinks, 84 + 8 * 3, 4, StandardCharsets.US_ASCII));
    noLinks[84 + 8 * 3] = 'X';
    assertTrue(db.updateOrForce(new ByteArrayInputStream(noLinks), true));
    assertNull(db.findLocation("Nowhere/Town"));
  }

  @Test
  public void durationWithWeeksKeepsTheWeeksInItsTotal() {
    // Eight days in milliseconds.
    Duration eightDays = new Duration(8 * 86400000L, true);
    assertEquals(1, eightDays.getWeeks());
    // toString gives the whole total, 8 × 86400000 = 691200000, not the day left over after the
    // week.
    assertEquals("691200000", eightDays.toString());
    assertTrue(eightDays.compareTo(new Duration(2 * 86400000L, true)) > 0);
  }
}
