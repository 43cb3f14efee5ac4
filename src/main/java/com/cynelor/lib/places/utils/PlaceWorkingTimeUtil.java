package com.cynelor.lib.places.utils;

import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * Utility class for working with working time of the places.
 * 
 */
public class PlaceWorkingTimeUtil {

	/**
	 * Separator between starting and ending time in printable working time.
	 */
	private static final String TIME_SEPARATOR = "-";

	/**
	 * ST_ means Starting time. For example following excerpt means that place
	 * is working from 08h to 16h: ST_0800_ET_1600
	 */
	private static final String WT_DAILY_START_PATTERN = "ST_";

	/**
	 * Similar to WT_DAILY_START_PATTERN with difference that it is for the end.
	 */
	private static final String WT_DAILY_END_PATTERN = "ET_";

	/**
	 * Used as prefix for creating printable working time.
	 */
	private static final String WEEKDAY_PRINT_PATTERN = "MON-FRY: ";

	/**
	 * Used as prefix for creating printable working time.
	 */
	private static final String WEEKEND_PRINT_PATTERN = "SAT-SUN: ";

	/**
	 * Used as prefix for creating printable working time.
	 */
	private static final String FRI_PRINT_PATTERN = "FRI: ";

	/**
	 * Separator between times definitions.
	 */
	private static final String DAILY_TIME_SEPARATOR = " ; ";

	/**
	 * WE_ means weekend. For example WE_ST_0800_WE_ET_1600 means that Sat and
	 * Sun are working from 08h to 16h.
	 */
	private static final String WE_START_PATTERN = "WE_ST_";

	/**
	 * Similar to WE_START_PATTERN with difference that it is for the end.
	 */
	private static final String WE_END_PATTERN = "WE_ET_";

	/**
	 * WD_ means working days. For example WD_ST_0800_WD_ET_1600 means that MON,
	 * TUE, WEN, THU, FRY are working from 08h to 16h.
	 */
	private static final String WD_START_PATTERN = "WD_ST_";

	/**
	 * Similar to WD_START_PATTERN with difference that it is for the end.
	 */
	private static final String WD_END_PATTERN = "WD_ET_";

	/**
	 * Saturday pattern used for place starting time
	 */
	private static final String SAT_START_PATTERN = "SAT_ST_";

	/**
	 * Saturday pattern used for place ending time
	 */
	private static final String SAT_END_PATTERN = "SAT_ET_";

	/**
	 * Sunday pattern used for place starting time
	 */
	private static final String SUN_START_PATTERN = "SUN_ST_";

	/**
	 * Sunday pattern used for place ending time
	 */
	private static final String SUN_END_PATTERN = "SUN_ET_";

	/**
	 * Friday pattern used for place starting time
	 */
	private static final String FRI_START_PATTERN = "FRI_ST_";

	/**
	 * Friday pattern used for place ending time
	 */
	private static final String FRI_END_PATTERN = "FRI_ET_";

	/**
	 * Saturday pattern used for printable information about working time
	 */
	private static final String SAT_PRINT_PATTERN = "SAT: ";

	/**
	 * Sunday pattern used for printable information about working time
	 */
	private static final String SUN_PRINT_PATTERN = "SUN: ";

	/**
	 * These four fields hold the interval parsed by the latest isWorking call and are shared by
	 * all callers; each call overwrites them before checkIfWorking reads them.
	 */
	private static String startingHours;

	private static String endingHours;

	private static String startingMinutes;

	private static String endingMinutes;

	private static final String HOUR = "h";

	/**
	 * Following pattern is matching strings in below format, with hours and
	 * minutes as HHmm: ST_0900_ET_0200
	 */
	private static final Pattern WORKING_TIME_DAILY_PATTERN = Pattern
			.compile("ST_\\d{4}_ET_\\d{4}");

	/**
	 * The patterns are tried with matches(), so the whole string must fit one form.
	 * WEEKDAY_SAT_SUN and WEEKDAY_SAT share a prefix, but a full match keeps them apart.
	 */
	private static final Pattern WEEKDAY_WEEKEND_PATTERN = Pattern
			.compile("WD_ST_\\d{4}_WD_ET_\\d{4}_WE_ST_\\d{4}_WE_ET_\\d{4}");

	private static final Pattern WEEKDAY_SAT_SUN_PATTERN = Pattern
			.compile("WD_ST_\\d{4}_WD_ET_\\d{4}_SAT_ST_\\d{4}_SAT_ET_\\d{4}_SUN_ST_\\d{4}_SUN_ET_\\d{4}");

	private static final Pattern WEEKDAY_SAT_PATTERN = Pattern
			.compile("WD_ST_\\d{4}_WD_ET_\\d{4}_SAT_ST_\\d{4}_SAT_ET_\\d{4}");

	private static final Pattern FRI_SAT_PATTERN = Pattern
			.compile("FRI_ST_\\d{4}_FRI_ET_\\d{4}_SAT_ST_\\d{4}_SAT_ET_\\d{4}");

	/**
	 * Check if place is working depending on current time. Following patterns
	 * are available (times as HHmm):
	 * 
	 * ST_HHmm_ET_HHmm
	 * WD_ST_HHmm_WD_ET_HHmm_WE_ST_HHmm_WE_ET_HHmm
	 * WD_ST_HHmm_WD_ET_HHmm_SAT_ST_HHmm_SAT_ET_HHmm_SUN_ST_HHmm_SUN_ET_HHmm
	 * WD_ST_HHmm_WD_ET_HHmm_SAT_ST_HHmm_SAT_ET_HHmm
	 * FRI_ST_HHmm_FRI_ET_HHmm_SAT_ST_HHmm_SAT_ET_HHmm
	 * 
	 * where ST_/ET_ stand for start/end, WD_ for weekdays, WE_ for weekend,
	 * SAT_ for Saturday, SUN_ for Sunday and FRI_ for Friday. For the last
	 * pattern the place is not working on other days, for the one before it
	 * not on Sunday.
	 * 
	 * @param workingTime
	 * @return
	 */
	public static boolean isWorking(final String workingTime) {

		Calendar currentTime;
		int dayOfTheWeek;
		int startingTime;
		int endingTime;

		currentTime = Calendar.getInstance();
		// DAY_OF_WEEK values are Calendar constants, so compare them only with Calendar.SATURDAY
		// and the like, never with plain numbers.
		dayOfTheWeek = currentTime.get(Calendar.DAY_OF_WEEK);

		if (null != workingTime) {

			// The daily form applies the same interval to every day of the week.
			if (WORKING_TIME_DAILY_PATTERN.matcher(workingTime)
					.matches()) {

				// For "ST_0900_ET_0200" the start index is 3 and the end index is 11, pointing at
				// "0900" and "0200".
				startingTime = getTimeIndex(workingTime,
						WT_DAILY_START_PATTERN);

				endingTime = getTimeIndex(workingTime,
						WT_DAILY_END_PATTERN);

				setWorkingTime(workingTime, startingTime, endingTime);

			} else if (WEEKDAY_WEEKEND_PATTERN.matcher(workingTime)
					.matches()) {

				// Saturday and Sunday share the WE_ interval; every other day uses WD_.
				if (Calendar.SATURDAY == dayOfTheWeek
						|| Calendar.SUNDAY == dayOfTheWeek) {

					startingTime = getTimeIndex(workingTime,
							WE_START_PATTERN);

					endingTime = getTimeIndex(workingTime,
							WE_END_PATTERN);

					setWorkingTime(workingTime, startingTime,
							endingTime);

				} else {
					startingTime = getTimeIndex(workingTime,
							WD_START_PATTERN);

					endingTime = getTimeIndex(workingTime,
							WD_END_PATTERN);

					setWorkingTime(workingTime, startingTime,
							endingTime);
				}

			} else if (WEEKDAY_SAT_SUN_PATTERN.matcher(workingTime)
					.matches()) {

				// Monday to Friday fall through to the WD_ interval.
				if (Calendar.SATURDAY == dayOfTheWeek) {

					startingTime = getTimeIndex(workingTime,
							SAT_START_PATTERN);

					endingTime = getTimeIndex(workingTime,
							SAT_END_PATTERN);

					setWorkingTime(workingTime, startingTime,
							endingTime);

				} else if (Calendar.SUNDAY == dayOfTheWeek) {

					startingTime = getTimeIndex(workingTime,
							SUN_START_PATTERN);

					endingTime = getTimeIndex(workingTime,
							SUN_END_PATTERN);

					setWorkingTime(workingTime, startingTime,
							endingTime);

				} else {
					startingTime = getTimeIndex(workingTime,
							WD_START_PATTERN);

					endingTime = getTimeIndex(workingTime,
							WD_END_PATTERN);

					setWorkingTime(workingTime, startingTime,
							endingTime);
				}

			} else if (WEEKDAY_SAT_PATTERN.matcher(workingTime)
					.matches()) {

				if (Calendar.SATURDAY == dayOfTheWeek) {

					startingTime = getTimeIndex(workingTime,
							SAT_START_PATTERN);

					endingTime = getTimeIndex(workingTime,
							SAT_END_PATTERN);

					setWorkingTime(workingTime, startingTime,
							endingTime);

				} else if (Calendar.SUNDAY == dayOfTheWeek) {
					// this form gives no Sunday hours: closed
					return false;
				} else {
					startingTime = getTimeIndex(workingTime,
							WD_START_PATTERN);

					endingTime = getTimeIndex(workingTime,
							WD_END_PATTERN);

					setWorkingTime(workingTime, startingTime,
							endingTime);
				}

			} else if (FRI_SAT_PATTERN.matcher(workingTime)
					.matches()) {

				// On days other than Friday and Saturday this form returns false at once, without
				// calling checkIfWorking.
				if (Calendar.FRIDAY == dayOfTheWeek) {
					startingTime = getTimeIndex(workingTime,
							FRI_START_PATTERN);

					endingTime = getTimeIndex(workingTime,
							FRI_END_PATTERN);

					setWorkingTime(workingTime, startingTime,
							endingTime);

				} else if (Calendar.SATURDAY == dayOfTheWeek) {

					startingTime = getTimeIndex(workingTime,
							SAT_START_PATTERN);

					endingTime = getTimeIndex(workingTime,
							SAT_END_PATTERN);

					setWorkingTime(workingTime, startingTime,
							endingTime);
				} else {
					return false;
				}

			} else {
				// Clearing the fields keeps an interval from an earlier call from being applied to
				// an unrecognised string; checkIfWorking then takes its all-null branch.
				startingHours = null;
				startingMinutes = null;
				endingHours = null;
				endingMinutes = null;
			}
			// Reached after every matched form, and after the unmatched case, but not on the days
			// a form gives no hours for.
			return checkIfWorking(currentTime, startingHours,
					startingMinutes, endingHours, endingMinutes);

		}
		// A null working time always counts as not working.
		return false;
	}

	/**
	 * Return printable working time, e.g. "09-02h" for ST_0900_ET_0200 or
	 * prefixed per day group for the other patterns. Returns an empty string
	 * when nothing matches.
	 * 
	 * @param workingTime
	 * @return
	 */
	public static String getPrintableWorkingTime(final String workingTime) {
		final StringBuffer printableWorkingTime;
		printableWorkingTime = new StringBuffer(200);

		if (null != workingTime) {

			if (WORKING_TIME_DAILY_PATTERN.matcher(workingTime)
					.matches()) {

				// Only the two hour digits after each prefix are printed and the minutes are
				// dropped, so "ST_0930_ET_0200" prints "09-02h".
				printableWorkingTime.append(workingTime.substring(
						getTimeIndex(workingTime, WT_DAILY_START_PATTERN),
						getTimeIndex(workingTime, WT_DAILY_START_PATTERN) + 2));

				printableWorkingTime.append(TIME_SEPARATOR);

				printableWorkingTime.append(workingTime.substring(
						getTimeIndex(workingTime, WT_DAILY_END_PATTERN),
						getTimeIndex(workingTime, WT_DAILY_END_PATTERN) + 2));

				printableWorkingTime.append(HOUR);

			} else if (WEEKDAY_WEEKEND_PATTERN.matcher(workingTime)
					.matches()) {
				// For example "WD_ST_0900_WD_ET_1700_WE_ST_1000_WE_ET_1400" prints "MON-FRY:
				// 09-17h ; SAT-SUN: 10-14h".
				printableWorkingTime.append(WEEKDAY_PRINT_PATTERN);

				printableWorkingTime.append(workingTime.substring(
						getTimeIndex(workingTime, WD_START_PATTERN),
						getTimeIndex(workingTime, WD_START_PATTERN) + 2));

				printableWorkingTime.append(TIME_SEPARATOR);

				printableWorkingTime.append(workingTime.substring(
						getTimeIndex(workingTime, WD_END_PATTERN),
						getTimeIndex(workingTime, WD_END_PATTERN) + 2));

				printableWorkingTime.append(HOUR);

				printableWorkingTime.append(DAILY_TIME_SEPARATOR);

				printableWorkingTime.append(WEEKEND_PRINT_PATTERN);

				printableWorkingTime.append(workingTime.substring(
						getTimeIndex(workingTime, WE_START_PATTERN),
						getTimeIndex(workingTime, WE_START_PATTERN) + 2));

				printableWorkingTime.append(TIME_SEPARATOR);

				printableWorkingTime.append(workingTime.substring(
						getTimeIndex(workingTime, WE_END_PATTERN),
						getTimeIndex(workingTime, WE_END_PATTERN) + 2));

				printableWorkingTime.append(HOUR);

			} else if (WEEKDAY_SAT_SUN_PATTERN.matcher(workingTime)
					.matches()) {

				printableWorkingTime.append(WEEKDAY_PRINT_PATTERN);

				printableWorkingTime.append(workingTime.substring(
						getTimeIndex(workingTime, WD_START_PATTERN),
						getTimeIndex(workingTime, WD_START_PATTERN) + 2));

				printableWorkingTime.append(TIME_SEPARATOR);

				printableWorkingTime.append(workingTime.substring(
						getTimeIndex(workingTime, WD_END_PATTERN),
						getTimeIndex(workingTime, WD_END_PATTERN) + 2));

				printableWorkingTime.append(HOUR);

				printableWorkingTime.append(DAILY_TIME_SEPARATOR);

				printableWorkingTime.append(SAT_PRINT_PATTERN);

				printableWorkingTime.append(workingTime.substring(
						getTimeIndex(workingTime, SAT_START_PATTERN),
						getTimeIndex(workingTime, SAT_START_PATTERN) + 2));

				printableWorkingTime.append(TIME_SEPARATOR);

				printableWorkingTime.append(workingTime.substring(
						getTimeIndex(workingTime, SAT_END_PATTERN),
						getTimeIndex(workingTime, SAT_END_PATTERN) + 2));

				printableWorkingTime.append(HOUR);

				printableWorkingTime.append(DAILY_TIME_SEPARATOR);

				printableWorkingTime.append(SUN_PRINT_PATTERN);

				printableWorkingTime.append(workingTime.substring(
						getTimeIndex(workingTime, SUN_START_PATTERN),
						getTimeIndex(workingTime, SUN_START_PATTERN) + 2));

				printableWorkingTime.append(TIME_SEPARATOR);

				printableWorkingTime.append(workingTime.substring(
						getTimeIndex(workingTime, SUN_END_PATTERN),
						getTimeIndex(workingTime, SUN_END_PATTERN) + 2));

				printableWorkingTime.append(HOUR);

			} else if (WEEKDAY_SAT_PATTERN.matcher(workingTime)
					.matches()) {

				printableWorkingTime.append(WEEKDAY_PRINT_PATTERN);

				printableWorkingTime.append(workingTime.substring(
						getTimeIndex(workingTime, WD_START_PATTERN),
						getTimeIndex(workingTime, WD_START_PATTERN) + 2));

				printableWorkingTime.append(TIME_SEPARATOR);

				printableWorkingTime.append(workingTime.substring(
						getTimeIndex(workingTime, WD_END_PATTERN),
						getTimeIndex(workingTime, WD_END_PATTERN) + 2));

				printableWorkingTime.append(HOUR);

				printableWorkingTime.append(DAILY_TIME_SEPARATOR);

				printableWorkingTime.append(SAT_PRINT_PATTERN);

				printableWorkingTime.append(workingTime.substring(
						getTimeIndex(workingTime, SAT_START_PATTERN),
						getTimeIndex(workingTime, SAT_START_PATTERN) + 2));

				printableWorkingTime.append(TIME_SEPARATOR);

				printableWorkingTime.append(workingTime.substring(
						getTimeIndex(workingTime, SAT_END_PATTERN),
						getTimeIndex(workingTime, SAT_END_PATTERN) + 2));

				printableWorkingTime.append(HOUR);
			} else if (FRI_SAT_PATTERN.matcher(workingTime)
					.matches()) {

				printableWorkingTime.append(FRI_PRINT_PATTERN);

				printableWorkingTime.append(workingTime.substring(
						getTimeIndex(workingTime, FRI_START_PATTERN),
						getTimeIndex(workingTime, FRI_START_PATTERN) + 2));

				printableWorkingTime.append(TIME_SEPARATOR);

				printableWorkingTime.append(workingTime.substring(
						getTimeIndex(workingTime, FRI_END_PATTERN),
						getTimeIndex(workingTime, FRI_END_PATTERN) + 2));

				printableWorkingTime.append(HOUR);

				printableWorkingTime.append(DAILY_TIME_SEPARATOR);

				printableWorkingTime.append(SAT_PRINT_PATTERN);

				printableWorkingTime.append(workingTime.substring(
						getTimeIndex(workingTime, SAT_START_PATTERN),
						getTimeIndex(workingTime, SAT_START_PATTERN) + 2));

				printableWorkingTime.append(TIME_SEPARATOR);

				printableWorkingTime.append(workingTime.substring(
						getTimeIndex(workingTime, SAT_END_PATTERN),
						getTimeIndex(workingTime, SAT_END_PATTERN) + 2));

				printableWorkingTime.append(HOUR);

			}

		}

		else {
			// Null input gives an empty string. A non-null string that fits no form also gives an
			// empty string, because nothing is appended.
			printableWorkingTime.append("");
		}

		return printableWorkingTime.toString();
	}

	/**
	 * Returns the index right after the given time pattern, where its HHmm
	 * time value begins.
	 * 
	 * @param workingTime
	 * @param timePattern
	 * @return
	 */
	private static int getTimeIndex(final String workingTime,
			final String timePattern) {
		// If the prefix were absent, indexOf would return -1 and the result would be the prefix
		// length minus one. Callers use this only after a full pattern match, so the prefix is
		// always present.
		return workingTime.indexOf(timePattern) + timePattern.length();
	}

	/**
	 * Setting the interval for the working time.
	 * 
	 * @param workingTime
	 * @param startingTime
	 * @param endingTime
	 */
	private static void setWorkingTime(final String workingTime,
			final int startingTime, final int endingTime) {
		// The start and end indexes must each point at four digits. The patterns guarantee this
		// with \d{4}, so the substrings stay in bounds.
		startingHours = workingTime.substring(startingTime,
				startingTime + 2);

		// add 2 since format is HHmm
		startingMinutes = workingTime.substring(startingTime + 2,
				startingTime + 4);

		endingHours = workingTime.substring(endingTime, endingTime + 2);

		// add 2 since format is HHmm
		endingMinutes = workingTime.substring(endingTime + 2,
				endingTime + 4);
	}

	/**
	 * Checking if place is currently working.
	 * 
	 * @param currentTime
	 * @param startingHours
	 * @param startingMinutes
	 * @param endingHours
	 * @param endingMinutes
	 * @return
	 */
	private static boolean checkIfWorking(final Calendar currentTime,
			final String startingHours, final String startingMinutes,
			final String endingHours, final String endingMinutes) {
		final Calendar startingTime;
		final Calendar endingTime;

		// All four values are null only when isWorking matched no known form.
		if (null == startingHours && null == startingMinutes
				&& null == endingHours && null == endingMinutes) {

			startingTime = Calendar.getInstance(); // NOW
			startingTime.set(Calendar.DAY_OF_MONTH, 12);
			startingTime.set(Calendar.MONTH, Calendar.MAY);
			startingTime.set(Calendar.YEAR, 2012);
			startingTime.set(Calendar.HOUR_OF_DAY, 22);
			startingTime.set(Calendar.MINUTE, 0);
			startingTime.set(Calendar.SECOND, 0);

			endingTime = Calendar.getInstance(); // NOW
			endingTime.set(Calendar.DAY_OF_MONTH, 13);
			endingTime.set(Calendar.MONTH, Calendar.MAY);
			endingTime.set(Calendar.YEAR, 2012);
			endingTime.set(Calendar.HOUR_OF_DAY, 5);
			endingTime.set(Calendar.MINUTE, 0);
			endingTime.set(Calendar.SECOND, 0);

		} else {

			// Start and end are set on today's date, with seconds cleared; milliseconds stay as
			// getInstance returned them.
			startingTime = Calendar.getInstance();
			startingTime.set(Calendar.HOUR_OF_DAY,
					new Integer(startingHours));
			startingTime.set(Calendar.MINUTE,
					new Integer(startingMinutes));
			startingTime.set(Calendar.SECOND, 0);

			endingTime = Calendar.getInstance();
			// The digits come from a \d{4} match, so this parse cannot fail on non-digit text.
			// Calendar is lenient, so an hour such as 25 rolls into the next day instead of
			// throwing.
			Integer endingHour = new Integer(endingHours);
			// ending hours before 10h are taken as the next day
			if (endingHour.intValue() < 10) {
				// The day is moved before the hour is set. For "ST_0900_ET_0200", the end hour 2
				// is below 10, so the end becomes tomorrow at 02:00 while the start stays today at
				// 09:00.
				endingTime.add(Calendar.DAY_OF_MONTH, 1);
			}

			endingTime.set(Calendar.HOUR_OF_DAY, endingHour.intValue());
			endingTime.set(Calendar.MINUTE,
					new Integer(endingMinutes));
			endingTime.set(Calendar.SECOND, 0);

			// after midnight and before the end, the interval that began yesterday is running
			final Calendar yesterdaysEnd = (Calendar) endingTime.clone();
			yesterdaysEnd.add(Calendar.DAY_OF_MONTH, -1);
			if (endingHour.intValue() < 10 && currentTime.before(yesterdaysEnd)) {
				startingTime.add(Calendar.DAY_OF_MONTH, -1);
				endingTime.add(Calendar.DAY_OF_MONTH, -1);
			}
		}

		System.out.println(startingTime.get(Calendar.HOUR));
		System.out.println(currentTime.get(Calendar.HOUR));
		System.out.println(endingTime.get(Calendar.HOUR));

		// Both comparisons are strict, so the exact start instant and the exact end instant both
		// count as not working.
		return currentTime.after(startingTime) && currentTime.before(endingTime) ? true
				: false;
	}
}
