package fr.ixsator.android_v2.tool;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers.
 */
public class Utils
{
	/**
	 * The same day at 00:00:00.000, in the default time zone.
	 */
	public static Date removeTime(Date date)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/**
	 * Whole minutes from now until the date: positive for a future date, negative for a past one
	 * (truncated toward zero).
	 */
	public static long getElapsedTimeInMinute(Date date)
	{
		return (date.getTime() - System.currentTimeMillis()) / (60 * 1000);
	}
}
