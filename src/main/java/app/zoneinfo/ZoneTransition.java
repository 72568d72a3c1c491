package app.zoneinfo;

import app.binary.JulianDate;

import java.util.Locale;

/**
 * A ZoneTransition is a single row in the transitions table for a specific time zone.
 * It has a date/time transition point, followed by details about the time zone in effect from
 * that point on.
 * <p>
 * Flags:
 * <pre>
 * 	0x0100	The UTC offset changes
 * 	0x0200	The daylight saving state changes
 * 	0x0800	Only the abbreviation changes
 * 	0x1000	The second just before a time change
 * </pre>
 */
public class ZoneTransition implements Comparable<ZoneTransition> {
	JulianDate dateTime;

	/**
	 * Total offset from UTC in seconds.
	 */
	int totalOffset;

	String dstLetter;
	String abbrevPattern;
	int flags;

	/**
	 * Standard (non-DST) offset from UTC in seconds.
	 */
	int standardOffset;

	/**
	 * How much daylight saving time is assumed in effect
	 * (Zero if daylight saving is not active, and otherwise typically one hour)
	 */
	int dstSaving;

	/**
	 * Starts with a fresh date object so setDateTime can copy into it and the transition owns its
	 * own date.
	 */
	public ZoneTransition() {
		dateTime = new JulianDate();
	}

	/**
	 * Copies the given date, so later changes to the caller's object do not move this transition.
	 */
	public ZoneTransition(JulianDate dt) {
		this.dateTime = new JulianDate(dt);
	}

	/**
	 * Format an abbreviation from the raw pattern used in a rules set
	 *
	 * @param abbrevPattern
	 *            An abbreviation pattern. This might be a simple abbreviation,
	 *            such as GMT, a pattern using %s as a wildcard for the DST letter,
	 *            or a standard/daylight pair such as GMT/BST.
	 * @param dstLetter
	 *            The text substituted for the wildcard, such as S or D
	 * @param dstSavings
	 *            Daylight saving in seconds; a positive value selects the
	 *            second half of a standard/daylight pair.
	 * @return the abbreviation, or an empty string when there is no pattern
	 */
	public static String formatAbbreviation(String abbrevPattern, String dstLetter, int dstSavings) {
		// A missing pattern gives an empty abbreviation rather than failing.
		if (abbrevPattern == null)
			return "";

		// Standard/daylight pair, e.g. GMT/BST
		int slash = abbrevPattern.indexOf("/");
		// A slash at index 0 is not treated as a pair, so a pattern starting with '/' falls
		// through to the wildcard scan.
		if (slash > 0) {
			// Only positive saving selects the daylight half; zero or negative saving gives the
			// standard half, e.g. "GMT/BST" with 3600 gives "BST".
			if (dstSavings > 0)
				return abbrevPattern.substring(slash+1);
			else
				return abbrevPattern.substring(0,slash);
		}

		int i = 0;
		int slen = abbrevPattern.length();
		StringBuffer out = new StringBuffer(10);
		while (i < slen) {
			char ch = abbrevPattern.charAt(i++);
			if (ch == '%') {
				// The character after '%' is skipped whatever it is, so "%s" and "%z" both become
				// the DST letter; a trailing lone '%' throws StringIndexOutOfBoundsException.
				ch = abbrevPattern.charAt(i++);
				// A null letter is appended as the text "null".
				out.append(dstLetter);
			} else
				out.append(ch);
		}
		return out.toString();
	}

	/**
	 * Describe a change of UTC offset, e.g. "1 hour and 30 minutes ahead"
	 *
	 * @param delta Offset change in seconds
	 * @return A description of the time offset change
	 */
	public static final String describeTimeChange(int delta) {
		if (delta == 0)
			return "No time change";
		String suffix;
		if (delta < 0) {
			suffix = "%s behind";
			// Works on the magnitude so the division and remainder below stay non-negative;
			// Integer.MIN_VALUE stays negative here.
			delta = -delta;
		} else {
			suffix = "%s ahead";
		}

		// Hours, minutes, seconds
		int hrs = (delta / 3600);
		// E.g. 5400 seconds gives 1 hour, 30 minutes and 0 seconds, read as "1 hour and 30 minutes
		// ahead".
		int min = ((delta / 60) % 60);
		int sec = (delta % 60);


		StringBuffer out = new StringBuffer();
		if (hrs > 0) {
			String word = (hrs == 1) ? "hour" : "hours";
			out.append(hrs + " "+word);
		}
		if (min > 0) {
			if (out.length() != 0)
				out.append(" and ");
			// Minutes and seconds always use the plural word, even for a count of 1.
			out.append(min);
			out.append(" minutes");
		}
		if (sec > 0) {
			if (out.length() != 0)
				out.append(" and ");
			out.append(sec);
			out.append(" seconds");
		}

		// Insert the amount into the ahead/behind phrase
		return String.format(suffix,out.toString());
	}

	/**
	 * Return true if this transition represents a change in DST.
	 */
	public boolean isDstChange() {
		// Each of these tests checks one bit, so a transition can report several kinds of change
		// at once.
		return (flags & 0x0200) != 0;
	}

	/**
	 * Positive when this transition is ahead of the other one.
	 */
	int offsetDifference(ZoneTransition other) {
		return totalOffset - other.totalOffset;
	}

	// Sort on date/time
	@Override
	public int compareTo(ZoneTransition other) {
		return this.dateTime.compareTo(other.dateTime);
	}

	public void setDateTime(JulianDate item) {
		// Copies into the owned date instead of keeping the caller's object.
		dateTime.copyFrom(item);
	}

	public String describeDifferenceFrom(ZoneTransition prev) {
		int delta = offsetDifference(prev);
		return describeTimeChange(delta);
	}

	/**
	 * Returns the live date object; changing it moves this transition and its sort position.
	 */
	public JulianDate getDateTime() {
		return dateTime;
	}

	public String formatOffset(boolean total) {
		int inSecs;
		if (total)
			inSecs = totalOffset;
		else
			inSecs = standardOffset;
		// A zero offset is shown as "+00:00".
		int c = (inSecs >= 0) ? '+' : '-';
		inSecs = Math.abs(inSecs);
		// Seconds in the offset are dropped, e.g. -12600 shows as "-03:30".
		return String.format(Locale.US,"%c%02d:%02d", c,inSecs/3600,(inSecs/60)%60);
	}

	public String getAbbreviation() {
		return formatAbbreviation(this.abbrevPattern, this.dstLetter, dstSaving);
	}

	public int getTotalOffset() {
		return totalOffset;
	}

    /**
     * Describe how this transition related to the previous entry
     * @return a short string explaining the transition situation
     */
    public String describeTransition() {
        String description = "";
        // Repeated second
        if (isRepeatedSecond())
            return "Second before the time change";
        // The repeated-second check comes first and takes priority over every other flag.
        boolean dstChange = isDstChange();
        boolean offsetChange = isOffsetChange();
        if (isOffsetChange()) {
            if (dstChange) {
                if (dstSaving != 0) {
                    description = "Daylight Saving Time starts.";

                } else
                    description = "Daylight Saving Time ends.";
            } else {
                description = "Time zone change.";
            }
        } else if (dstChange)
            description = "Simultanous time zone change and daylight saving time change.";
        else {
            if (isAbbreviationChange())
                description = "New time zone abbreviation";
        }
        // Empty when no known flag is set.
        return description;

    }

    /**
	 * Human-readable line describing this transition.
	 *
	 * @return date/time, offset, abbreviation and description of the transition
	 */
	@Override
	public String toString() {
		String stamp = dateTime.toString();
		String offs = formatOffset(true);
        String desc = describeTransition();
        // The description is never null, so it is always bracketed and padded to 30 characters.
        if (desc != null)
            desc = String.format("   [%-30s]", desc);
        String abbrev = getAbbreviation();
        // Pads short abbreviations to 5 characters so the columns line up; longer ones are not
        // cut.
        abbrev = String.format("%-5s", abbrev);
        return stamp + " " + offs + " " + abbrev + " " + desc;
	}

	/**
	 * An offset change has occurred.
	 * @return True if the UTC offset changes at this transition.
	 */
	public boolean isOffsetChange() {
		return (flags & 0x0100) != 0;
	}

	/*
	 * An abbreviation change has occurred.
	 */
	public boolean isAbbreviationChange() {
		return (flags & 0x0800) != 0;
	}

	/**
	 * @return True if this entry marks the second just before a time change.
	 */
	public boolean isRepeatedSecond() {
		return (flags & 0x1000) != 0;
	}

}
