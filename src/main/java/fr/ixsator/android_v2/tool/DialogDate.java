/*
 * Lets the user edit the hour and the departure or arrival choice for either the journey search or
 * the timetable search. buildDateChoice starts from the stored hour and shows a time picker or a
 * date picker, with optional departure and arrival radio buttons. On OK it merges the picked
 * fields into that hour, writes the result back and saves the user. buildStartEndHourDialog
 * changes only the departure or arrival value, stored as 0 for departure and 1 for arrival. Each
 * save then calls the screen's refresh method through reflection.
 */
package fr.ixsator.android_v2.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oUser;

/**
 * Dialogs choosing the user's date, time and departure/arrival type. Type 0 edits the journey
 * search (oUser journeyHour / journeyType), type 1 the timetable search (hourHour / hourType);
 * the hour is stored with the time_format_dialog pattern. Once saved, the calling screen is
 * refreshed: refreshDataFromDateSelector(), refreshDataFromTimeSelector() or
 * refreshDataFromStartEndSelector() when it has them, else refreshData().
 */
public class DialogDate
{
	private static final String TAG = DialogDate.class.getSimpleName();

	public static final int TYPE_JOURNEY = 0;
	public static final int TYPE_HOUR = 1;

	/** Ids of the departure / arrival buttons inside their own group. */
	private static final int DEPARTURE_ID = 1;
	/**
	 * These radio ids are separate from the stored 0 and 1 values; getCheckedType maps them back.
	 */
	private static final int ARRIVAL_ID = 2;

	/**
	 * @param withStartEndType also choose departure or arrival in this dialog
	 * @param timeOnly         choose the time (else the date)
	 */
	public static void buildDateChoice(final Activity activity, final int type, final boolean withStartEndType, final boolean timeOnly)
	{
		// Nothing is shown when there is no user.
		final oUser user = G.app.getUser_2();
		if (user == null)
		{
			return;
		}
		final Calendar cal = Calendar.getInstance();
		// Starts from the stored hour, or from the current time if none can be read.
		cal.setTime(getStoredDate(activity, user, type));

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);

		final DatePicker datePicker;
		final TimePicker timePicker;
		if (timeOnly)
		{
			datePicker = null;
			timePicker = new TimePicker(activity);
			timePicker.setIs24HourView(true);
			// Only the hour and minute change. For a stored value at 14:05, picking 9:30 gives
			// 9:30:00 on the same stored day.
			timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
			layout.addView(timePicker);
		}
		else
		{
			timePicker = null;
			datePicker = new DatePicker(activity);
			// Calendar.MONTH and the DatePicker month are both zero-based, so the month passes
			// through unchanged.
			datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			layout.addView(datePicker);
		}

		final RadioGroup typeGroup = withStartEndType ? buildStartEndGroup(activity, getStoredStartEndType(user, type)) : null;
		if (typeGroup != null)
		{
			layout.addView(typeGroup);
		}

		new AlertDialog.Builder(activity)
				.setView(layout)
				.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (timePicker != null)
						{
							// Clearing focus commits a value still being typed in the picker
							// before it is read.
							timePicker.clearFocus();
							cal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
							cal.set(Calendar.MINUTE, timePicker.getCurrentMinute());
						}
						else
						{
							datePicker.clearFocus();
							// Sets the year, month and day but keeps the stored hour and minute.
							cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
						}
						cal.set(Calendar.SECOND, 0);
						cal.set(Calendar.MILLISECOND, 0);
						setStoredDate(activity, user, type, cal.getTime());
						if (typeGroup != null)
						{
							setStoredStartEndType(user, type, getCheckedType(typeGroup));
						}
						// Saves once, after both the hour and the departure or arrival value have
						// changed.
						G.app.updateUser(user);
						refreshCaller(activity, timeOnly ? "refreshDataFromTimeSelector" : "refreshDataFromDateSelector");
					}
				})
				.setNegativeButton(R.string.Cancel, null)
				.show();
	}

	/**
	 * Chooses departure or arrival.
	 *
	 * @param refresh refresh the calling screen after the choice
	 */
	public static void buildStartEndHourDialog(final Activity activity, final int type, final boolean refresh)
	{
		final oUser user = G.app.getUser_2();
		if (user == null)
		{
			return;
		}
		// Item 0 is departure and item 1 is arrival, matching the stored values, so the stored
		// type comes up checked.
		String[] items = { activity.getString(R.string.journey_activity_departure_type), activity.getString(R.string.journey_activity_arrival_type) };
		new AlertDialog.Builder(activity)
				.setSingleChoiceItems(items, getStoredStartEndType(user, type), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Saves straight away and closes the list. Cancel leaves the value
						// unchanged.
						setStoredStartEndType(user, type, which);
						G.app.updateUser(user);
						dialog.dismiss();
						if (refresh)
						{
							refreshCaller(activity, "refreshDataFromStartEndSelector");
						}
					}
				})
				.setNegativeButton(R.string.Cancel, null)
				.show();
	}

	private static RadioGroup buildStartEndGroup(Activity activity, int checkedType)
	{
		RadioGroup group = new RadioGroup(activity);
		group.setOrientation(LinearLayout.HORIZONTAL);
		RadioButton departure = new RadioButton(activity);
		departure.setId(DEPARTURE_ID);
		departure.setText(R.string.journey_activity_departure_type);
		RadioButton arrival = new RadioButton(activity);
		arrival.setId(ARRIVAL_ID);
		arrival.setText(R.string.journey_activity_arrival_type);
		group.addView(departure);
		group.addView(arrival);
		// Any stored value other than 1 checks departure.
		group.check(checkedType == 1 ? ARRIVAL_ID : DEPARTURE_ID);
		return group;
	}

	private static int getCheckedType(RadioGroup group)
	{
		// With no button checked, this returns 0 (departure).
		return group.getCheckedRadioButtonId() == ARRIVAL_ID ? 1 : 0;
	}

	private static Date getStoredDate(Activity activity, oUser user, int type)
	{
		String stored = (type == TYPE_JOURNEY) ? user.getJourneyHour() : user.getHourHour();
		if (stored != null && stored.length() > 0)
		{
			try
			{
				// Uses the same pattern and locale as setStoredDate, so a saved hour reads back
				// the same way.
				return new SimpleDateFormat(activity.getString(R.string.time_format_dialog), Locale.getDefault()).parse(stored);
			}
			catch (ParseException e)
			{
				Logger.getLogger().d(TAG, "Unreadable stored hour: " + stored);
			}
		}
		// A null, empty or unreadable stored value falls back to the current time.
		return new Date();
	}

	private static void setStoredDate(Activity activity, oUser user, int type, Date date)
	{
		String text = new SimpleDateFormat(activity.getString(R.string.time_format_dialog), Locale.getDefault()).format(date);
		if (type == TYPE_JOURNEY)
		{
			user.setJourneyHour(text);
		}
		else
		{
			user.setHourHour(text);
		}
	}

	private static int getStoredStartEndType(oUser user, int type)
	{
		return (type == TYPE_JOURNEY) ? user.getJourneyType() : user.getHourType();
	}

	private static void setStoredStartEndType(oUser user, int type, int startEndType)
	{
		if (type == TYPE_JOURNEY)
		{
			user.setJourneyType(startEndType);
		}
		else
		{
			user.setHourType(startEndType);
		}
	}

	/**
	 * Calls the screen's own refresh for this selector, or its refreshData().
	 */
	private static void refreshCaller(Activity activity, String selectorMethod)
	{
		Method method;
		try
		{
			// getMethod finds only public methods without parameters, inherited ones included. Any
			// other method falls through to refreshData.
			method = activity.getClass().getMethod(selectorMethod);
		}
		catch (NoSuchMethodException e)
		{
			try
			{
				method = activity.getClass().getMethod("refreshData");
			}
			catch (NoSuchMethodException e2)
			{
				Logger.getLogger().d(TAG, activity.getClass().getSimpleName() + " has no refresh");
				return;
			}
		}
		try
		{
			// An exception thrown by the refresh is logged after the dialog has already closed.
			method.invoke(activity);
		}
		catch (Exception e)
		{
			Logger.getLogger().e(TAG, "Refresh of " + activity.getClass().getSimpleName() + " failed", e);
		}
	}
}
