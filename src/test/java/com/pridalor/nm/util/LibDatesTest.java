/*
 * Pins Lib's date helpers under a New York default zone. Server strings are read as UTC and shown
 * as local time, and the all-zero date becomes an empty string and then null. Dates stripped by
 * cloneOnlyDate serve as one map key per day, and addHour and daysBetween follow calendar days
 * across the daylight saving switch.
 */
package com.pridalor.nm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The date rules the events (and other lists) rest on, in a time zone with daylight saving. */
public class LibDatesTest {
	private TimeZone saved;

	@Before
	public void newYork() {
		// The default zone is JVM-wide, so it is saved here and put back after each test to keep
		// other tests out of New York.
		saved = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
	}

	@After
	public void restore() {
		TimeZone.setDefault(saved);
	}

	private static Calendar at(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes seconds and milliseconds, so two calendars built here compare equal with
		// assertEquals.
		c.clear();
		c.set(year, month, day, hour, minute);
		return c;
	}

	@Test
	public void serverUtcTimesReadAsTheSameInstantAndTheZeroDateAsNone() {
		// 17:00 UTC on 4 March is 12:00 in New York, which is UTC-5 before the 8 March switch.
		String local = Lib.DateTimeStringToLocalPrintable("2026-03-04 17:00");
		assertEquals("2026-03-04 12:00", local);
		Calendar date = Lib.StringToDate(local);
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		assertEquals("2026-03-04 17:00", utc.format(date.getTime()));

		assertEquals("", Lib.DateTimeStringToLocalPrintable("0000-00-00 00:00"));
		assertNull(Lib.StringToDate(""));
	}

	@Test
	public void datesWithoutTheirTimeAreOneMapKeyPerDay() {
		Map<Calendar, String> byDay = new HashMap<Calendar, String>();
		byDay.put(Lib.cloneOnlyDate(Lib.StringToDate("2026-03-04 08:15")), "day");
		// 23:59 on the same day gives a key equal to the 08:15 one, while midnight of the next day
		// does not.
		assertNotNull(byDay.get(Lib.cloneOnlyDate(at(2026, Calendar.MARCH, 4, 23, 59))));
		assertNull(byDay.get(Lib.cloneOnlyDate(at(2026, Calendar.MARCH, 5, 0, 0))));
	}

	@Test
	public void addHourAndDaysBetweenCountCalendarTime() {
		Calendar late = at(2026, Calendar.MARCH, 7, 23, 30);
		assertEquals(at(2026, Calendar.MARCH, 8, 0, 30), Lib.addHour(late));
		// addHour returns a new calendar and leaves its argument as it was.
		assertEquals(at(2026, Calendar.MARCH, 7, 23, 30), late);

		// 00:01 to 23:30 on one date gives 0, while 23:30 to 00:01 the next date gives 1: dates
		// are counted, not 24-hour spans.
		assertEquals(0, Lib.daysBetween(at(2026, Calendar.MARCH, 7, 0, 1).getTime(), late.getTime()));
		assertEquals(1, Lib.daysBetween(late.getTime(), at(2026, Calendar.MARCH, 8, 0, 1).getTime()));
		// over the switch to daylight saving time (8 March), a 23-hour day still counts as one
		assertEquals(2, Lib.daysBetween(at(2026, Calendar.MARCH, 7, 12, 0).getTime(), at(2026, Calendar.MARCH, 9, 12, 0).getTime()));
	}
}
