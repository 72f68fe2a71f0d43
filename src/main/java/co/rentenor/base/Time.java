package co.rentenor.base;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * A point in time in the default time zone. Unlike Calendar, months are counted from 1 in both
 * the constructor and getMonth.
 */
public class Time extends GregorianCalendar {

	/**
	 * Now.
	 */
	public Time() {
		super();
	}

	/**
	 * The given milliseconds since 1970-01-01 UTC.
	 */
	public Time(long millis) {
		super();
		setTimeInMillis(millis);
	}

	/**
	 * Midnight of the given day; month runs from 1 to 12.
	 */
	public Time(int year, int month, int day) {
		super(year, month - 1, day);
	}

	public int getYear() {
		return get(YEAR);
	}

	/**
	 * Month from 1 (January) to 12.
	 */
	public int getMonth() {
		return get(MONTH) + 1;
	}

	/**
	 * Day of the month, from 1.
	 */
	public int getDate() {
		return get(DAY_OF_MONTH);
	}

	/**
	 * For example "2019-02-20 08:30:00".
	 */
	@Override
	public String toString() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		sdf.setTimeZone(getTimeZone());
		return sdf.format(getTime());
	}
}
