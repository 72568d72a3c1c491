// Writes the bundled place and zone databases (tad-places.appdb, tad-tz.appdb) in the layout that
// app.places.PlacesDatabase and app.zoneinfo.ZoneInfoFile read. Run it through make-data.sh.
// Arguments: npm node_modules folder, the tz database's zone1970.tab, output folder.
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.zone.ZoneOffsetTransition;
import java.time.zone.ZoneOffsetTransitionRule;
import java.time.zone.ZoneRules;
import java.util.*;

public class PlaceData {
  static final int PLACES = 4366;            // slots 0..4365; slot 0 stays empty
  static final long START = 0;               // zone history from 1970-01-01 UTC
  static final int[] DATE = {2026, 12, 18, 0, 0, 0};
  // Places the app names by id: TestEventSeeder's cities, and 1440, the UTC reference (Abidjan: GMT all year)
  static final Object[] NAMED = {5, "Adelaide", 54, "Kolkata", 60, "Casablanca", 117, "Kathmandu", 166, "Moscow",
      240, "Sydney", 274, "Kiritimati", 750, "Lord Howe Island", 1440, "Abidjan", 3399, "Baker Island",
      4365, "Troll Station"};

  record Place(String name, String country, String state, String zone, double lat, double lon, long pop) {}

  public static void main(String[] a) throws Exception {
    Path npm = Path.of(a[0]), out = Path.of(a[2]);
    Map<String, Object> countries = map(map(json(npm.resolve("i18n-iso-countries/langs/en.json"))).get("countries"));
    Map<String, double[]> zonePos = new HashMap<>();
    Map<String, List<String>> zonesOf = new HashMap<>();
    for (String line : Files.readAllLines(Path.of(a[1]))) {
      if (line.startsWith("#")) continue;
      String[] f = line.split("\t");
      zonePos.put(f[2], coords(f[1]));
      for (String c : f[0].split(",")) zonesOf.computeIfAbsent(c, k -> new ArrayList<>()).add(f[2]);
    }
    List<Place> pool = new ArrayList<>();
    Set<String> seen = new HashSet<>();
    for (Object o : (List<?>) json(npm.resolve("city-timezones/data/cityMap.json"))) {
      Map<String, Object> c = map(o);
      String cc = String.valueOf(c.get("iso2")), zone = (String) c.get("timezone"), prov = (String) c.get("province");
      double lat = ((Number) c.get("lat")).doubleValue(), lon = ((Number) c.get("lng")).doubleValue();
      if (zone == null) { // a place without zone takes its country's zone whose tz position it is
        for (String z : zonesOf.getOrDefault(cc, List.of()))
          if (km(lat, lon, zonePos.get(z)[0], zonePos.get(z)[1]) < 50) zone = z;
      }
      if (zone == null || !countries.containsKey(cc) || !seen.add(c.get("city") + "|" + cc + "|" + prov)) continue;
      Number pop = (Number) c.get("pop");
      pool.add(new Place((String) c.get("city"), cc, prov == null || prov.isEmpty() ? null : prov, zone, lat, lon,
          pop == null ? 0 : Math.round(pop.doubleValue())));
    }
    // Named places that city-timezones lacks: positions from the tz database and from country-state-city
    for (String[] e : new String[][] {{"Kiritimati", "KI", "Pacific/Kiritimati"}, {"Lord Howe Island", "AU", "Australia/Lord_Howe"}}) {
      double[] p = zonePos.get(e[2]);
      pool.add(new Place(e[0], e[1], null, e[2], p[0], p[1], 0));
    }
    for (Object o : (List<?>) json(npm.resolve("country-state-city/lib/assets/state.json"))) {
      Map<String, Object> s = map(o);
      if ("UM-81".equals(s.get("isoCode"))) // Baker Island, uninhabited, keeps UTC-12
        pool.add(new Place((String) s.get("name"), "UM", null, "Etc/GMT+12",
            Double.parseDouble((String) s.get("latitude")), Double.parseDouble((String) s.get("longitude")), 0));
    }
    pool.sort(Comparator.comparingLong(p -> -p.pop()));
    Place[] places = new Place[PLACES];
    for (int k = 0; k < NAMED.length; k += 2) {
      String name = (String) NAMED[k + 1];
      Place p = pool.stream().filter(q -> q.name().equals(name)).findFirst().orElseThrow();
      places[(Integer) NAMED[k]] = p;
      pool.remove(p);
    }
    Iterator<Place> it = pool.iterator();
    for (int i = 1; i < PLACES; i++) if (places[i] == null) places[i] = it.next();
    ZoneRules utc = ZoneId.of(places[1440].zone()).getRules();
    if (utc.nextTransition(java.time.Instant.EPOCH) != null || utc.getOffset(java.time.Instant.EPOCH).getTotalSeconds() != 0)
      throw new IllegalStateException("place 1440 must keep offset 0");

    TreeSet<String> zoneSet = new TreeSet<>();
    LinkedHashSet<String> stateSet = new LinkedHashSet<>();
    for (int i = 1; i < PLACES; i++) {
      zoneSet.add(places[i].zone());
      if (places[i].state() != null) stateSet.add(places[i].state());
    }
    List<String> zones = new ArrayList<>(zoneSet), states = new ArrayList<>(stateSet);
    Files.write(out.resolve("tad-places.appdb"), placesFile(places, countries, states, zones));
    Files.write(out.resolve("tad-tz.appdb"), zoneFile(zones));
    System.out.println((PLACES - 1) + " places, " + states.size() + " states, " + zones.size() + " zones");
  }

  static byte[] placesFile(Place[] places, Map<String, Object> countries, List<String> states, List<String> zones) {
    Out o = new Out();
    int table = o.table("VERS", "PLAC", "COUN", "STAT", "TZMA", "CURY", "SMIS");
    o.patch(table, o.pos());
    o.i(1).i(0).i(PLACES - 1).date(DATE);
    TreeSet<String> used = new TreeSet<>();
    for (int i = 1; i < PLACES; i++) used.add(places[i].country());
    Map<String, Integer> keys = new HashMap<>(), data = new HashMap<>();
    for (String cc : used) {
      keys.put(cc, o.pos());
      o.s(cc);
    }
    for (String cc : used) { // Remark: the text field is the country name
      data.put(cc, o.pos());
      Object name = countries.get(cc);
      o.i(0).s("").s("").s((String) (name instanceof List ? ((List<?>) name).get(0) : name)).s("").s("").s("");
      o.i(0).i(0).s("").i(0).i(0).i(0).s("").s("").s("").s("").s("").s("").i(0).s("").i(0).i(0).s("").s("");
      o.i(0).i(0).i(0).i(0);
    }
    o.patch(table + 16, o.pos());
    o.index(new ArrayList<>(used), keys, data);
    o.patch(table + 24, o.array(states.size() + 1));
    for (int i = 0; i < states.size(); i++) { // Timezone record: its name is the place's state name
      o.patch(o.slot(i + 1), o.pos());
      o.i(0).i(0).i(0).i(0).s(states.get(i)).i(0).i(0).i(0);
    }
    o.patch(table + 32, o.array(zones.size() + 1));
    for (int i = 0; i < zones.size(); i++) { // AdminArea record: its name is the zone id
      o.patch(o.slot(i + 1), o.pos());
      o.i(0).s(zones.get(i)).i(0).i(0).s("").i(0).i(0).f(0).f(0).i(0);
    }
    o.patch(table + 8, o.array(PLACES));
    for (int i = 1; i < PLACES; i++) {
      Place p = places[i];
      o.patch(o.slot(i), o.pos());
      o.i(i).i(keys.get(p.country())).i(p.state() == null ? 0 : states.indexOf(p.state()) + 1)
          .i(zones.indexOf(p.zone()) + 1).i(0).i((int) p.pop()).f((float) p.lat()).f((float) p.lon()).s(p.name());
      o.i(0).s("").i(0).s("").i(0).s("").i(0).s("").s("").s("").s("").i(0).i(0).i(0);
    }
    o.patch(table + 40, o.pos());
    o.i(0).i(0);
    o.patch(table + 48, o.pos());
    o.i(0).i(0);
    return o.bytes();
  }

  static byte[] zoneFile(List<String> zones) {
    Out o = new Out();
    int table = o.table("VERS", "ZONE", "RULE", "LINK");
    o.patch(table, o.pos());
    o.i(2).i(0).i(zones.size()).date(DATE);
    Map<String, Integer> keys = new HashMap<>(), data = new HashMap<>();
    for (String z : zones) {
      keys.put(z, o.pos());
      o.s(z);
      ZoneRules r = ZoneId.of(z).getRules();
      List<ZoneOffsetTransition> hist = new ArrayList<>(r.getTransitions());
      hist.removeIf(t -> t.toEpochSecond() <= START);
      List<ZoneOffsetTransitionRule> last = r.getTransitionRules();
      int ruleSet = 0;
      if (!last.isEmpty()) { // yearly rules, from the year of the last listed change on
        ruleSet = o.pos();
        o.s("").i(last.size()).s("");
        List<ZoneOffsetTransition> all = r.getTransitions();
        int from = all.isEmpty() ? 1969 : all.get(all.size() - 1).getDateTimeBefore().getYear();
        for (ZoneOffsetTransitionRule t : last) {
          int std = t.getStandardOffset().getTotalSeconds(), d = t.getDayOfMonthIndicator();
          if (t.getDayOfWeek() != null && d < 0) d = t.getMonth().minLength() + d + 1 - 6 + (d == -1 ? 0x1000 : 0);
          if (t.getDayOfWeek() != null) d |= t.getDayOfWeek().getValue() << 8;
          if (d < 0 || (t.getDayOfWeek() != null && t.getDayOfMonthIndicator() < -1 && t.getMonth().getValue() == 2))
            throw new IllegalStateException(z + " " + t);
          o.i(from).i(9999).i(t.getTimeDefinition() == ZoneOffsetTransitionRule.TimeDefinition.UTC ? 1
                  : t.getTimeDefinition() == ZoneOffsetTransitionRule.TimeDefinition.STANDARD ? 2 : 0)
              .i(t.getMonth().getValue()).i(d).i(t.getLocalTime().toSecondOfDay() + (t.isMidnightEndOfDay() ? 86400 : 0))
              .i(t.getOffsetAfter().getTotalSeconds() - std).s("");
        }
      }
      data.put(z, o.pos());
      o.s(z).i(hist.size() + 1);
      long t0 = START;
      for (ZoneOffsetTransition t : hist) { // one line of fixed saving per period between changes
        line(o, r, t0, t.toEpochSecond());
        t0 = t.toEpochSecond();
      }
      if (ruleSet != 0) {
        int std = last.get(0).getStandardOffset().getTotalSeconds(), save = 0;
        for (ZoneOffsetTransitionRule t : last) {
          if (t.getStandardOffset().getTotalSeconds() != std) throw new IllegalStateException(z);
          save = Math.max(save, t.getOffsetAfter().getTotalSeconds() - std);
        }
        o.s("").i(ruleSet).i(std).i(0).s(hm(std) + "/" + hm(std + save)).date(9999, 12, 31, 23, 59, 59).i(0);
      } else {
        line(o, r, t0, 253402300799L);
      }
    }
    o.patch(table + 8, o.pos());
    o.index(zones, keys, data);
    o.patch(table + 16, o.pos());
    o.i(0).i(0);
    o.patch(table + 24, o.pos());
    o.i(0).i(0);
    return o.bytes();
  }

  static void line(Out o, ZoneRules r, long from, long until) {
    java.time.Instant t = java.time.Instant.ofEpochSecond(from);
    int std = r.getStandardOffset(t).getTotalSeconds(), total = r.getOffset(t).getTotalSeconds();
    LocalDateTime u = LocalDateTime.ofEpochSecond(until, 0, ZoneOffset.UTC);
    o.s("").i(0).i(std).i(total - std).s(hm(total))
        .date(u.getYear(), u.getMonthValue(), u.getDayOfMonth(), u.getHour(), u.getMinute(), u.getSecond()).i(0x200);
  }

  static String hm(int s) {
    return String.format("%c%02d%02d", s < 0 ? '-' : '+', Math.abs(s) / 3600, Math.abs(s) / 60 % 60);
  }

  static double[] coords(String s) { // ISO 6709: +DDMM+DDDMM or +DDMMSS+DDDMMSS
    int split = Math.max(s.lastIndexOf('+'), s.lastIndexOf('-'));
    return new double[] {angle(s.substring(0, split)), angle(s.substring(split))};
  }

  static double angle(String s) {
    int deg = s.length() % 2 == 1 ? 3 : 4, n = s.length() - deg; // sign + 2 or 3 degree digits
    double v = Integer.parseInt(s.substring(1, deg)) + Integer.parseInt(s.substring(deg, deg + 2)) / 60.0
        + (n > 2 ? Integer.parseInt(s.substring(deg + 2)) / 3600.0 : 0);
    return s.charAt(0) == '-' ? -v : v;
  }

  static double km(double lat1, double lon1, double lat2, double lon2) {
    double p = Math.PI / 180, a = Math.sin(lat1 * p) * Math.sin(lat2 * p)
        + Math.cos(lat1 * p) * Math.cos(lat2 * p) * Math.cos((lon1 - lon2) * p);
    return 6371 * Math.acos(Math.min(1, a));
  }

  /** Little-endian writer; offset 0 means null, so bytes 0-79 stay zero and the section table is at 80. */
  static class Out {
    ByteBuffer b = ByteBuffer.allocate(1 << 24).order(ByteOrder.LITTLE_ENDIAN);
    int arrayAt;

    Out() { b.position(80); }
    int pos() { return b.position(); }
    Out i(int v) { b.putInt(v); return this; }
    Out f(float v) { b.putFloat(v); return this; }
    Out s(String v) { b.put(v.getBytes(StandardCharsets.UTF_8)).put((byte) 0); return this; }
    Out date(int... d) { for (int v : d) i(v); return this; }
    void patch(int at, int v) { b.putInt(at, v); }
    byte[] bytes() { return Arrays.copyOf(b.array(), b.position()); }

    /** Writes the section table, returns where the first pointer goes (pointers are 8 bytes apart). */
    int table(String... tags) {
      i(tags.length);
      for (String t : tags) b.put(Arrays.copyOf(t.getBytes(StandardCharsets.US_ASCII), 4)).putInt(0);
      return 88;
    }

    /** RecordArray: count then count pointers, all 0 until patched through slot(i). */
    int array(int count) {
      int at = pos();
      i(count);
      for (int k = 0; k < count; k++) i(0);
      arrayAt = at;
      return at;
    }
    int slot(int k) { return arrayAt + 4 + 4 * k; }

    /** IndexList: hash h = h*65599 + c over UTF-16 units, bucket 3h mod buckets, linear probing. */
    void index(List<String> names, Map<String, Integer> keys, Map<String, Integer> data) {
      int buckets = 2 * names.size() + 1;
      i(names.size()).i(buckets);
      int base = pos();
      for (int k = 0; k < 2 * buckets; k++) i(0);
      for (String n : names) {
        long h = 0;
        for (char c : n.toCharArray()) h = (h * 65599 + c) & 0xFFFFFFFFL;
        int at = (int) (((3 * h) & 0xFFFFFFFFL) % buckets);
        while (b.getInt(base + 8 * at) != 0) at = (at + 1) % buckets;
        patch(base + 8 * at, keys.get(n));
        patch(base + 8 * at + 4, data.get(n));
      }
    }
  }

  // A small JSON reader for the packages' data files
  static String src;
  static int at;

  static Object json(Path p) throws Exception {
    src = Files.readString(p);
    at = 0;
    return value();
  }

  @SuppressWarnings("unchecked")
  static Map<String, Object> map(Object o) { return (Map<String, Object>) o; }

  static Object value() {
    while (Character.isWhitespace(src.charAt(at))) at++;
    char c = src.charAt(at);
    if (c == '{' || c == '[') {
      Map<String, Object> m = new LinkedHashMap<>();
      List<Object> l = new ArrayList<>();
      at++;
      while (true) {
        while (Character.isWhitespace(src.charAt(at)) || src.charAt(at) == ',') at++;
        if (src.charAt(at) == '}' || src.charAt(at) == ']') { at++; return c == '{' ? m : l; }
        if (c == '[') { l.add(value()); continue; }
        String k = (String) value();
        while (src.charAt(at) != ':') at++;
        at++;
        m.put(k, value());
      }
    }
    if (c == '"') {
      StringBuilder s = new StringBuilder();
      for (at++; src.charAt(at) != '"'; at++) {
        char d = src.charAt(at);
        if (d == '\\') {
          d = src.charAt(++at);
          if (d == 'u') { d = (char) Integer.parseInt(src.substring(at + 1, at + 5), 16); at += 4; }
          else if ("bfnrt".indexOf(d) >= 0) d = "\b\f\n\r\t".charAt("bfnrt".indexOf(d));
        }
        s.append(d);
      }
      at++;
      return s.toString();
    }
    int end = at;
    while (end < src.length() && ",}] \n\r\t".indexOf(src.charAt(end)) < 0) end++;
    String t = src.substring(at, end);
    at = end;
    return t.equals("null") ? null : t.equals("true") ? Boolean.TRUE : t.equals("false") ? Boolean.FALSE : (Object) Double.valueOf(t);
  }
}
