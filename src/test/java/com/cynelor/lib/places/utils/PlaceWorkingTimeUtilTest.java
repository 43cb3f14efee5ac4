/*
 * Tests isWorking and getPrintableWorkingTime on hour strings of the form ST_hhmm_ET_hhmm, with
 * WD, WE, SAT, SUN and FRI prefixes for day groups. Instead of a fixed clock, the tests change the
 * JVM default time zone so that local time is a chosen moment. tearDown restores the zone saved in
 * setUp.
 */
package com.cynelor.lib.places.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PlaceWorkingTimeUtilTest {

	private TimeZone zone;
	private int today;

	/** A time zone in which it is now 12:30, so each test knows the hour without waiting for it. */
	@Before
	public void setUp() {
		zone = TimeZone.getDefault();
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Computes the minutes to add to UTC so that local time is 12:30. For example, at 20:00
		// UTC the offset is 750 - 1200 = -450.
		int offset = 12 * 60 + 30 - (utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE));
		// Wraps the offset into -719..720 so the zone stays within twelve hours. -450 is left as
		// it is and gives GMT-07:30.
		offset = offset > 720 ? offset - 1440 : offset <= -720 ? offset + 1440 : offset;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
		// today is the local weekday in the new zone, which the day-pattern test compares against.
		today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
	}

	/** A time zone in which it is now the given time of the given day of this week or the next. */
	private void setNow(int dayOfWeek, int hour, int minute) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Counts minutes since the start of the UTC week, with Sunday as day 1, and uses the
		// difference to the target minute as the zone's raw offset in milliseconds. For example,
		// for Tuesday 01:00 (2940) at Monday 10:00 UTC (2040), the offset is +900 minutes.
		int now = (utc.get(Calendar.DAY_OF_WEEK) - 1) * 1440 + utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
		TimeZone.setDefault(new SimpleTimeZone(((dayOfWeek - 1) * 1440 + hour * 60 + minute - now) * 60000, "Test"));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void dailyHoursCountTheirHourAndMinuteBoundsAndEndsBeforeTenFallOnTheNextDay() {
		// At 12:30, 12:29–12:32 is open, while a start of 12:32 or an end of 12:29 is closed, so
		// minutes count on both bounds.
		assertTrue(PlaceWorkingTimeUtil.isWorking("ST_1229_ET_1232"));
		assertFalse(PlaceWorkingTimeUtil.isWorking("ST_1232_ET_1400"));
		assertFalse(PlaceWorkingTimeUtil.isWorking("ST_1100_ET_1229"));
		// 09h is tomorrow morning, 10h is today
		assertTrue(PlaceWorkingTimeUtil.isWorking("ST_1200_ET_0900"));
		assertFalse(PlaceWorkingTimeUtil.isWorking("ST_1200_ET_1000"));
	}

	@Test
	public void dayPatternsTakeTheIntervalOfToday() {
		boolean saturday = today == Calendar.SATURDAY;
		boolean sunday = today == Calendar.SUNDAY;
		boolean friday = today == Calendar.FRIDAY;
		String open = "1200", closed = "1300";
		// A start of 12:00 has passed at 12:30 and 13:00 has not, so each assertion expects open
		// only on the days whose group uses the open start.
		assertEquals(!saturday && !sunday, PlaceWorkingTimeUtil.isWorking("WD_ST_" + open + "_WD_ET_1400_WE_ST_" + closed + "_WE_ET_1400"));
		assertEquals(sunday, PlaceWorkingTimeUtil.isWorking(
				"WD_ST_" + closed + "_WD_ET_1400_SAT_ST_" + closed + "_SAT_ET_1400_SUN_ST_" + open + "_SUN_ET_1400"));
		assertEquals(saturday, PlaceWorkingTimeUtil.isWorking("WD_ST_" + closed + "_WD_ET_1400_SAT_ST_" + open + "_SAT_ET_1400"));
		assertEquals(friday, PlaceWorkingTimeUtil.isWorking("FRI_ST_" + open + "_FRI_ET_1400_SAT_ST_" + closed + "_SAT_ET_1400"));
		assertEquals(friday || saturday, PlaceWorkingTimeUtil.isWorking("FRI_ST_" + open + "_FRI_ET_1400_SAT_ST_" + open + "_SAT_ET_1400"));
	}

	@Test
	public void afterMidnightTheIntervalOfTheEveningBeforeRunsAndSundayIsClosedWithoutSundayHours() {
		setNow(Calendar.TUESDAY, 1, 0);
		// At 01:00 on Tuesday, the interval from 22:00 the evening before still runs if it ends at
		// 02:00 but has ended if it ends at 00:30.
		assertTrue(PlaceWorkingTimeUtil.isWorking("ST_2200_ET_0200"));
		assertFalse(PlaceWorkingTimeUtil.isWorking("ST_2200_ET_0030"));
		setNow(Calendar.SUNDAY, 12, 30);
		// With WD and SAT hours but no SUN hours, Sunday noon is closed and Saturday noon is open.
		assertFalse(PlaceWorkingTimeUtil.isWorking("WD_ST_0900_WD_ET_2000_SAT_ST_1000_SAT_ET_1800"));
		setNow(Calendar.SATURDAY, 12, 30);
		assertTrue(PlaceWorkingTimeUtil.isWorking("WD_ST_0900_WD_ET_2000_SAT_ST_1000_SAT_ET_1800"));
	}

	@Test
	public void unknownOrMissingHoursAreClosedEvenAfterAnOpenPlace() {
		assertTrue(PlaceWorkingTimeUtil.isWorking("ST_0000_ET_2359"));
		assertFalse(PlaceWorkingTimeUtil.isWorking("by appointment"));
		assertFalse(PlaceWorkingTimeUtil.isWorking(null));
	}

	@Test
	public void printableFormsShowTheHoursOfEachDayGroup() {
		// Printed hours drop the minutes, so 09:30 to 02:00 gives 09-02h. Day groups are joined
		// with " ; ", and unparsable or null input prints as empty.
		assertEquals("09-02h", PlaceWorkingTimeUtil.getPrintableWorkingTime("ST_0930_ET_0200"));
		assertEquals("MON-FRY: 09-17h ; SAT-SUN: 10-14h",
				PlaceWorkingTimeUtil.getPrintableWorkingTime("WD_ST_0900_WD_ET_1700_WE_ST_1000_WE_ET_1400"));
		assertEquals("MON-FRY: 10-22h ; SAT: 10-22h ; SUN: 11-21h",
				PlaceWorkingTimeUtil.getPrintableWorkingTime("WD_ST_1000_WD_ET_2200_SAT_ST_1000_SAT_ET_2200_SUN_ST_1100_SUN_ET_2100"));
		assertEquals("MON-FRY: 09-20h ; SAT: 10-18h",
				PlaceWorkingTimeUtil.getPrintableWorkingTime("WD_ST_0900_WD_ET_2000_SAT_ST_1000_SAT_ET_1800"));
		assertEquals("FRI: 23-06h ; SAT: 23-06h",
				PlaceWorkingTimeUtil.getPrintableWorkingTime("FRI_ST_2300_FRI_ET_0600_SAT_ST_2300_SAT_ET_0600"));
		assertEquals("", PlaceWorkingTimeUtil.getPrintableWorkingTime("by appointment"));
		assertEquals("", PlaceWorkingTimeUtil.getPrintableWorkingTime(null));
	}
}
