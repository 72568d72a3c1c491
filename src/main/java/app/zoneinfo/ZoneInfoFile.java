/*
 * Opens a binary zone database from a stream, scans its table index for zone, rule and link
 * sections, and then builds Zone objects by name on request. getZone looks a name up among zones,
 * falls back to links resolved through LinkResolver, and caches each built Zone under the
 * requested name. loadRuleSet caches RuleSets by their record reference, so zone lines sharing a
 * reference share one object. The constructor must finish first, because both lookups rely on the
 * caches and index lists it sets up.
 */
package app.zoneinfo;

import app.binary.BaseReader;
import app.binary.DataFormatException;
import app.binary.JulianDateArray;
import app.binary.IndexList;
import app.binary.Record;
import app.binary.RecordReader;
import app.binary.TableIndex;

import java.io.InputStream;
import java.util.HashMap;

public class ZoneInfoFile extends BaseReader {
	private IndexList zoneLine;
	private IndexList ruleLine;
	private IndexList linkLine;

	private HashMap<String, Zone> zonesByName;
	private HashMap<Record,RuleSet> ruleSetCache;

	public ZoneInfoFile(InputStream infile) throws DataFormatException
	{
		super(infile);
		zoneLine = null;
		ruleLine = null;
		linkLine = null;

		RecordReader index = readIndex();
		int count = index.size();
		for (int i=0; i<count; i++) {
			TableIndex entry = index.get(i);
			String name = entry.name();
			Record subdata = entry.record();
			// Entries that parseVersionSection handles skip the section-name checks below.
			if (parseVersionSection(entry))
				continue;

			if (name.equals("ZONE")) {
				zoneLine = new IndexList(this, subdata);
			} else if (name.equals("RULE")) {
				ruleLine = new IndexList(this, subdata);
			} else if (name.equals("LINK")) {
				linkLine = new IndexList(this, subdata);
			} else if (name.equals("PREL")) {
				new IndexList(this, subdata);
			} else if (name.equals("GTRA")) {
				new JulianDateArray(this, subdata);
			}
		}

		// Zones and rules are required; links are optional.
		if (zoneLine == null || ruleLine == null)
			throw new DataFormatException("Did not find zones or rules");
		initRuleCache();
		initZoneCache();
	}

	private void initRuleCache() {
		ruleSetCache = new HashMap<Record, RuleSet>();
	}

	private void initZoneCache () {
		zonesByName = new HashMap<String,Zone>();
	}

	RuleSet loadRuleSet(Record ref) {
		if (ref.isEmpty())
			return null;

		// Attempt to find it in the cache
		RuleSet theSet = ruleSetCache.get(ref);
		if (theSet == null) {
			Record actual = ref.copy();
			theSet = new RuleSet(this, actual);
			ruleSetCache.put(ref, theSet);
		}
		return theSet;
	}

	/**
	 * Synchronized because the name cache is a plain HashMap that is filled on demand.
	 */
	public synchronized Zone getZone(String name) {
		Zone answer = zonesByName.get(name);
		if (answer != null)
			return answer;
		Record actual = zoneLine.find(name);
		if (actual.isEmpty()) {
			if (linkLine == null)
				return null;
			actual = linkLine.find(name);
			if (actual.isEmpty())
				return null;
			// The link record yields a target record, and an empty target means the name resolves
			// to no zone.
			actual = new LinkResolver(this, actual).getTarget();
			if (actual.isEmpty())
				return null;
		}
		answer = new Zone(this, actual);
		zonesByName.put(name, answer);
		return answer;
	}

}
