package app.zoneinfo;

import app.binary.BaseReader;
import app.binary.JulianDate;
import app.binary.Record;

public class Rule {
	private int fromYear;
	private int toYear;
	private int flags;
	
	// Rule
	private int month;
	private int day;
	private int time;
	
	// effect
	private int offset;	// Add to current "zero time" offset to get total UTC offset
	private String dstLetter;

	// Construct from input stream
	public Rule(BaseReader reader, Record rin) {
		fromYear = reader.readInt(rin);
		toYear = reader.readInt(rin);
		flags = reader.readInt(rin);

		month = reader.readInt(rin);
		day = reader.readInt(rin);
		time = reader.readInt(rin);

		offset = reader.readInt(rin);

		dstLetter = reader.readString(rin);
	}

	public int getDay() {
		return day;
	}

	public String getDstLetter() {
		return dstLetter;
	}

	public int getOffset() {
		return offset;
	}

	public int getToYear() {
		return toYear;
	}

	public int getFlags() {
		return flags;
	}

	public int getMonth() {
		return month;
	}

	public int getFromYear() {
		return fromYear;
	}

	public int getTime() {
		return time;
	}

	// Compute "the day" in the month.
	// Day code: low byte is a fixed day, bits 8-11 a weekday,
	// and 0x1000 searches the last week of the month
	public int computeDayOfMonth(int year, int month, int day)
	{
		int handled = day & 0x00FF;
		if (handled == day)
			return day;
		int dayOfWeek = (day & 0x0F00) >> 8;
		// A weekday code of zero gives the 1st, whatever the rest of the code holds.
		if (dayOfWeek == 0)
			return 1;
		// A day count for the start of the year plus the days before the month, used only modulo 7
		// below.
		int dayCount =
			(year+3)/4 +
			year -
			(year+99)/100 +
			(year+399)/400 +
			6 +
			JulianDate.DAYS_BEFORE_MONTH[month];
		// (year>>2<<2)==year tests that the year is a multiple of 4.
		boolean isLeap = ((year>>2 << 2)==year) && ((year % 100)!=0) || ((year % 400) == 0);
		if (isLeap && month>2)
			dayCount+=1;
		if ((day & 0x1000) != 0)
		{
			int dsize = JulianDate.DAYS_IN_MONTH[month];
			if (isLeap && month==2)
				dsize = 29;
			// For the last-week search, the earliest allowed day is 6 days before the month's end,
			// e.g. the 25th in a 31-day month.
			handled = dsize - 6;
		}
		// The 7000 keeps the left side of % positive, giving the first matching weekday on or
		// after the day "handled".
		return (7000 - (handled - 1 + dayCount) + dayOfWeek) % 7 + handled;

	}

	@Override
	public String toString()
	{
		return String.format("Years=%d-%d. Flags=%d. Month=%d. Day=%d. Time=%d. Offset=%d. DST Letter=%s",
				getFromYear(), getToYear(), getFlags(), getMonth(), getDay(), getTime(), getOffset(), getDstLetter());
	}

}
