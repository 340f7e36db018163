package fr.ixsator.android_v2.hour;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Small steps the timetable tests share. */
public final class Screens
{
	private static final TimeZone REAL_ZONE = TimeZone.getDefault();

	private Screens() {}

	/**
	 * Makes the local clock (the app's and the stub server's) read hour:minute:30 now, by choosing
	 * the JVM's time zone, so the tests see the same part of the timetable whenever they run; the
	 * half minute covers the test and the few seconds by which the app's clock (Robolectric's)
	 * may differ from the server's. realZone() undoes it.
	 */
	public static void localTime(int hour, int minute)
	{
		long day = 86400000L;
		long offset = ((hour * 60 + minute) * 60000L + 30000 - System.currentTimeMillis() % day + day + day / 2) % day - day / 2;
		TimeZone.setDefault(new SimpleTimeZone((int) offset, "Local"));
	}

	public static void realZone()
	{
		TimeZone.setDefault(REAL_ZONE);
	}

	/**
	 * Lets app time pass, with real time for the background requests, until the condition holds
	 * (at most about ten seconds).
	 */
	public static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception
	{
		for (int i = 0; i < 400 && !condition.call(); i++)
		{
			Thread.sleep(20);
			fr.ixsator.android_v2.AppRunner.pass(50);
		}
	}

	/** Waits (as await) until the screen shows the expected text, then checks it. */
	public static void assertShows(final String expected, final java.util.concurrent.Callable<String> shown) throws Exception
	{
		await(new java.util.concurrent.Callable<Boolean>()
		{
			public Boolean call() throws Exception
			{
				return expected.equals(shown.call());
			}
		});
		org.junit.Assert.assertEquals(expected, shown.call());
	}

	/** A tap on the row at that position of the list, as the list reports it. */
	public static void clickRow(AdapterView<?> list, int position)
	{
		View row = list instanceof ListView ? list.getChildAt(position - list.getFirstVisiblePosition()) : null;
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first view of that type under root, or null. */
	public static <T extends View> T find(View root, Class<T> type)
	{
		if (type.isInstance(root))
			return type.cast(root);
		if (root instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++)
			{
				T found = find(((android.view.ViewGroup) root).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Answers the date dialog the screen opened with that day. */
	public static void pickDate(java.util.Calendar day)
	{
		android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		find(dialog.getWindow().getDecorView(), android.widget.DatePicker.class).updateDate(day.get(java.util.Calendar.YEAR),
				day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
		dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Answers the time dialog the screen opened with that time (minutes after midnight). */
	public static void pickTime(int minutes)
	{
		android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		android.widget.TimePicker picker = find(dialog.getWindow().getDecorView(), android.widget.TimePicker.class);
		// Away from the hour field, which would otherwise put back the hour it held on losing focus.
		dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).requestFocus();
		picker.setHour(minutes / 60);
		picker.setMinute(minutes % 60);
		dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** The menu item as the action bar sends it. */
	public static void menu(Activity activity, int itemId)
	{
		shadowOf(activity).clickMenuItem(itemId);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
