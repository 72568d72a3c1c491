package app.zoneinfo;

import app.binary.JulianDate;
import app.binary.Record;

public class Zone {
	/**
	 * Used as the start point for the first zone line, which has no earlier line.
	 */
	private static final JulianDate epoch = new JulianDate(1800, 01, 01);
	private String name = null;
	private int lineCount = 0;
	private ZoneLine[] lines;

	public Zone(ZoneInfoFile rs, Record rin) {
		name = rs.readString(rin);
		lineCount = rs.readInt(rin);
		lines = new ZoneLine[lineCount];
		for (int i=0; i<lineCount; i++)
			lines[i] = new ZoneLine(rs, rin);
	}

	private class ZoneLine
	{
		int offset;
		RuleSet rules;
		String format;
		JulianDate until;
		int dstSave;
		int flags;
		
		public ZoneLine (ZoneInfoFile rs, Record rin)
		{
			// The leading string of each line is read only to move past it.
			@SuppressWarnings("unused")
			String string = rs.readString(rin);
			Record rules = rs.readRecord(rin);
			offset = rs.readInt(rin);
			dstSave = rs.readInt(rin);
			format = rs.readString(rin);		// E.g. EET
			until = new JulianDate(rs,rin);
			flags = rs.readInt(rin);
			// The rule set is loaded after every field is read, using the record reference just
			// read.
			this.rules = rs.loadRuleSet(rules);
		}
	}
	
	// Collect the rule transitions around startDate, newest years first,
	// then resolve the abbreviation and daylight saving in effect
	private Lookup computeTransitions(RuleSet rules, 
			int zoneOffset, int max, JulianDate startDate, 
			JulianDate prevDate, int prevOffset, int prevDaylight, int dateThreshold)
	{
		// Reusable Julian Date/Time
		JulianDate work = new JulianDate();
		// nextYear only works as a loop flag; the year examined comes from "current".
		int nextYear = startDate.getYear();

		TransitionList transitions = new TransitionList();
		Lookup matches = new Lookup(transitions, "", 0);
		int nFound = 0;
		JulianDate current = startDate;
		while (nextYear != 0 && nFound < max) {
			// Before dateThreshold the search is limited to two found transitions.
			if (nextYear < dateThreshold && max > 2)
				max = 2;
			

			// Year being examined
			int startYear = current.getYear();

			// Next year to examine; zero ends the loop
			int nextR = 0;
			
			// Rules are scanned from last to first, and each year may add one transition per
			// matching rule.
			for (int x=rules.getRuleCount()-1; x>=0; x--)
			{
				Rule r = rules.getRule(x);				
				
				// Match?
				int tRuleYear = 0;
				
				int endYear = r.getToYear();
				int fromYear = r.getFromYear();
				
				// A rule that ended before this year suggests its last year as the next one to
				// scan.
				if (startYear > endYear) {
					if (nextR < endYear)
						nextR = endYear;
					continue;
				} else if (startYear >= fromYear) {
					tRuleYear = startYear;
				}
				else {
					// A rule starting next year counts only when it starts on January 1 and does
					// not push the change back into this year.
					tRuleYear = startYear + 1;
					if (tRuleYear >= fromYear && r.getMonth() == 1 && 
					    r.computeDayOfMonth(tRuleYear, 1, r.getDay()) == 1 &&
					    ((0==r.getOffset() && 0==r.getTime()) || (0 < r.getTime() + prevOffset)))
					{
						// A rule starting on January 1st of the following year still applies
						;
					}
					else {
						tRuleYear = 0;
					}
				}

				if (tRuleYear != 0) {
					// Once any rule matches, the next pass scans the year before.
					nextR = startYear-1;

					int tRuleMonth = r.getMonth();
					int tRuleTime = r.getTime();
					int tRuleDay = r.getDay();
					int tRuleDayOfMonth = r.computeDayOfMonth(tRuleYear, tRuleMonth, tRuleDay);
					
					work.setYear(tRuleYear);
					work.setMonth(tRuleMonth);
					work.setDay(tRuleDayOfMonth);
					
					work.setHour(tRuleTime/3600);
					work.setMinute(tRuleTime/60 % 60);
					work.setSecond(tRuleTime % 60);
					ZoneTransition t = transitions.addEntry();
					
					t.setDateTime(work);	
					t.totalOffset = r.getOffset();
					t.dstLetter = r.getDstLetter();
					
					// Unless flag 1 is set, the rule time is shifted back by the zone offset
					int dstChangeAdjust = 0;
					// Rule flag 1 keeps the rule time as given; otherwise the zone offset is
					// subtracted to move it towards UTC.
					if ((r.getFlags()&1) != 0)
					{
						t.flags = 0x0001 | 0x0004 | 0x0010 | 0x0020 | 0x0040;
					}
					else
					{
						if ((r.getFlags() & 2) != 0)
							t.flags = 0x0001 | 0x0002 | 0x0010 | 0x0020 | 0x0040;
						else
							t.flags = 0x0001 | 0x0002 | 0x0004 | 0x0010 | 0x0020 | 0x0040;
						dstChangeAdjust = zoneOffset;
					}
					if (dstChangeAdjust != 0)
						t.dateTime.addSeconds(-dstChangeAdjust);
					
					// Counts only transitions at or before startDate; these end the search once
					// "max" of them are found.
					if (work.compareTo(startDate) <= 0)
						nFound++;
				}
			}
			nextYear = nextR;

			if ((nextR) == 0) {
				// The Lookup is created with "", so this replaces it with the rule set name, or ""
				// when there is none.
				if (matches.abbreviation != null) {
					if (rules.getName() != null) {
						matches.abbreviation = rules.getName();
					} else
						matches.abbreviation = "";
				}
				if (transitions.count() == 0)
					return matches;
			}
				// Each later pass looks at the last second of the chosen year.
				current = new JulianDate(nextR, 12, 31, 23, 59, 59);
		}
		
		// Resolve abbreviation and daylight saving from the collected transitions
		if (nFound == 0)
			prevDaylight = 0;

		fillLookup(matches, rules, startDate, zoneOffset, prevDate, prevOffset, prevDaylight);
		
		return matches;
	}

	private class Lookup {
		public Lookup(TransitionList transitions, String name, int daylight) {
			this.transitions = transitions; 
			this.abbreviation = name;
			this.daylight = daylight;
		}
		TransitionList transitions;
		String abbreviation;
		int daylight;
	}

	// Walk the sorted transitions up to startDate and store the abbreviation
	// and daylight saving in effect at that date into "matches"
	private void fillLookup(Lookup matches, RuleSet rules, JulianDate startDate, int zoneOffset, JulianDate prevDate, int prevOffset, int prevDaylight) {
		String abbrevDaylight = null;
		String abbrevStandard = null;
		int daylightSave = 0;
		
		String answer = null;
		String dstAbbrev = null;
		String stdAbbrev = null;
		String prevDstAbbrev = null;
		String prevStdAbbrev = null;

		JulianDate work = new JulianDate();
		
		// Sorts once; if nothing was collected the abbreviation fallbacks below still run.
		boolean hadMatches = matches.transitions.sortIfGrown();
		int x=0;
		boolean hadPhantom = false;

		if (hadMatches) {
			while (x < matches.transitions.count()) {
				ZoneTransition e = matches.transitions.getEntry(x);
				// Also shift back by the daylight saving in effect before this entry
				if (e.flags == (0x0001 | 0x0002 | 0x0004 | 0x0010 | 0x0020 | 0x0040)) {
					e.flags = 0x0001 | 0x0002 | 0x0010 | 0x0020 | 0x0040;
					e.dateTime.addSeconds(-prevDaylight);
				}

				// prevOffset holds the previous line's offset, so this is the change of
				// standard offset between lines.
				int pcDelta = zoneOffset - prevOffset;
				
				// Without a change of standard offset, use the change of daylight saving
				if (pcDelta == 0)
					pcDelta = prevDaylight - e.totalOffset;
				
				// A change at a line boundary gets a moved copy of its time; the entry itself is
				// changed only when the boundary falls at or after that time.
				if (prevDate != null && e.flags == (0x0001 | 0x0002 | 0x0010 | 0x0020 | 0x0040) && pcDelta != 0) {
					// Set work by add offset to element's DateTime
					work = new JulianDate(e.dateTime);
					work.addSeconds(pcDelta);
					hadPhantom=true;
				}

				// Entries before the previous line's end only contribute abbreviations
				if (prevDate != null && prevDate.compareTo(e.dateTime) > 0) {
					if (!hadPhantom || prevDate.compareTo(work) > 0) {
						if (e.totalOffset != 0)
						{
							abbrevDaylight = e.dstLetter;
							abbrevStandard = stdAbbrev;
						}
						else {
							abbrevStandard = e.dstLetter;
							abbrevDaylight = dstAbbrev;
						}
					} else {
						e.dateTime.copyFrom(work);
						abbrevDaylight = dstAbbrev;
						abbrevStandard = stdAbbrev;
					}
				} else {
					abbrevDaylight = dstAbbrev;
					abbrevStandard = stdAbbrev;
				}

				if (hadPhantom && prevDate!=null ? prevDate.compareTo(work)==0 : false)
					e.dateTime.copyFrom(work);
				
				// Entries up to startDate advance the state; the first later entry stops the walk.
				if (e.dateTime.compareTo(startDate) <= 0) {
					answer = e.dstLetter;
					x++;
					prevDstAbbrev = dstAbbrev;
					dstAbbrev = abbrevDaylight;
					// The saving of the last entry at or before startDate becomes the saving in
					// effect.
					prevDaylight = e.totalOffset;
					prevStdAbbrev = stdAbbrev;
					stdAbbrev = abbrevStandard;
					continue;
				}

				// First transition after the start date
				if (e.totalOffset != 0)
					abbrevDaylight = e.dstLetter;
				else
					abbrevStandard = e.dstLetter;
				break;
			}
			daylightSave = prevDaylight;

			// If the walk used every entry, the previous abbreviations are promoted.
			if (x == matches.transitions.count()) {
				// All transitions lie before the start date
				abbrevStandard = stdAbbrev;
				stdAbbrev = prevStdAbbrev;
				abbrevDaylight = dstAbbrev;
				dstAbbrev = prevDstAbbrev;
			}
		}

		matches.daylight = daylightSave;	// Daylight saving in effect
		if (matches.abbreviation != null)
		{
			// A DST letter found among the transitions takes priority over every fallback.
			if (answer != null)
				matches.abbreviation = answer;
			else {
				String abbrev = "";
				if (daylightSave != 0) {
					if (dstAbbrev == null)
						dstAbbrev = abbrevDaylight;
					if (dstAbbrev != null)
						abbrev = dstAbbrev;
				} else {
					if (stdAbbrev == null)
						stdAbbrev = abbrevStandard;
					if (stdAbbrev != null) {
						matches.abbreviation = stdAbbrev;
						return;
					}
					String ruleName = rules.getName();
					if (ruleName != null) {
						matches.abbreviation = ruleName;
						return;
					}
				}
				matches.abbreviation = abbrev;
			}
		}
	}

	private ZoneTransition resolveLookup(JulianDate date) {
		int offset = 0;

		int count = lineCount, i=0;
		while (i<count)
		{
			ZoneLine zone = lines[i];
			// Find the first line still in force after the date
			if (zone.until.compareTo(date) <= 0) {
				i++;
				continue;
			}
			
			ZoneTransition result = new ZoneTransition(date);
			int zoneOffset = zone.offset;
			int dstSaving;
			
			// Zone flag 0x0200 takes a fixed saving from the line and skips the rules.
			if ((zone.flags & 0x0200) != 0)
			{
				// Fixed daylight saving given by the zone line
				dstSaving = zone.dstSave;
				offset = zoneOffset + dstSaving;
				result.dstLetter = "";
			}
			else
			{
				JulianDate prevDate;
				int prevOffset;
				if (i > 0)
				{
					ZoneLine previousLine = lines[i-1];
					prevDate = previousLine.until;
					dstSaving = previousLine.dstSave;
					prevOffset = previousLine.offset;			
				} else {
					// With no previous line, the history is taken to start at 1800 with zero
					// offset and saving.
					prevDate = epoch;
					prevOffset = 0;
					dstSaving = 0;
				}

				// Get DST save and abbreviation of this time zone from its rules
				Lookup ruleLookup = computeTransitions(zone.rules, zoneOffset, 2, date, prevDate, prevOffset, dstSaving, 0 );
				result.dstLetter = ruleLookup.abbreviation;
				dstSaving = ruleLookup.daylight;

				offset = zoneOffset + dstSaving;
			}
			
			if ((offset)!= 0)
				result.dateTime.addSeconds(offset);
			result.abbrevPattern = zone.format;
			result.totalOffset = offset;
			result.standardOffset = zoneOffset;
			result.dstSaving = dstSaving;
			return result;
		}
		// Null when the date lies at or after the last line's end.
		return null;
	}
	
	public ZoneTransition lookup(JulianDate date) {
		return resolveLookup(date);
	}
		
	@Override
	public String toString() {
		return "ZONE: "+name+" (defs "+lineCount+") ";
	}

}
