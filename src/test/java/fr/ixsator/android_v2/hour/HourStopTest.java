package fr.ixsator.android_v2.hour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import fr.ixsator.android_v2.AppRunner;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.itinisere.hour.HourStopActivity;
import fr.ixsator.android_v2.stubserver.DataSet;

import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HourStopTest
{
	private static final int C1 = 3;
	/** Verdun Préfecture, direction 1 of C1 (second stop). */
	private static final int VERDUN_1 = 1051;

	@After
	public void tearDown()
	{
		Screens.realZone();
	}

	/** The timetable of a stop as the stops of a line open it. */
	static Activity timetable(int lineId, int sens, int stopId) throws Exception
	{
		AppRunner.home();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HourStopActivity.class).putExtra("line_id", lineId)
				.putExtra("sens_id", sens).putExtra("stop_id", stopId).putExtra("is_event_icon_visible", false).putExtra("start_page_index", 1);
		Activity stop = AppRunner.start(intent);
		AppRunner.pass(500);
		return stop;
	}

	/** The times of the grid, "HH:mm" each, "-" after a struck-through one. */
	static String grid(Activity stop)
	{
		StringBuilder sb = new StringBuilder();
		TableLayout hours = (TableLayout) stop.findViewById(R.id.hourstop_activity_tl_hour);
		TableLayout minutes = (TableLayout) stop.findViewById(R.id.hourstop_activity_tl_minute);
		for (int r = 0; r < hours.getChildCount(); r++)
		{
			String hour = ((TextView) ((TableRow) hours.getChildAt(r)).getChildAt(0)).getText().toString().substring(0, 2);
			TableRow row = (TableRow) minutes.getChildAt(r);
			for (int c = 1; c < row.getChildCount(); c++)
			{
				TextView minute = (TextView) row.getChildAt(c).findViewById(R.id.hourstop_minute_item_text);
				sb.append(hour).append(':').append(minute.getText().toString().replace("\u00a0", ""))
						.append((minute.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0 ? "-" : "").append(' ');
			}
		}
		return sb.toString().trim();
	}

	/** The runs of the data set passing at the stop that day, as the grid shows them when no real time applies. */
	static String runs(int lineId, int sens, int stopId, Date day)
	{
		DataSet data = AppRunner.server().getData();
		StringBuilder sb = new StringBuilder();
		for (DataSet.VehicleJourney run : data.vehicleJourneys(data.lines.get(lineId), sens, day))
		{
			int time = run.times[run.indexOf(stopId)];
			sb.append(String.format("%02d:%02d", time / 60 % 24, time % 60)).append(run.cancelled ? "- " : " ");
		}
		return sb.toString().trim();
	}

	/** Picks the date in the date dialog the screen opened. */
	static void pickDate(Calendar day)
	{
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		Screens.find(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
				day.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void theTimetableShowsTheRunsOfTheChosenDayAndTheStopCanBeAFavourite() throws Exception
	{
		Activity stop = timetable(C1, 1, VERDUN_1);
		assertEquals("Verdun Préfecture", ((TextView) stop.findViewById(R.id.hourstop_activity_tv_stop)).getText().toString());

		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		AppRunner.tap(stop.findViewById(R.id.date_view__layout));
		pickDate(tomorrow);
		AppRunner.pass(500);
		assertEquals(runs(C1, 1, VERDUN_1, tomorrow.getTime()), grid(stop));

		View favourite = stop.findViewById(R.id.hourstop_activity_imgbtn_iconfav);
		AppRunner.tap(favourite);
		assertTrue(favourite.isSelected());
		assertTrue(G.app.getDB().getFavoriteStopByLogicalStopId(105) != null);
		AppRunner.tap(favourite);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRunner.pass(100);
		assertFalse(favourite.isSelected());
		assertTrue(G.app.getDB().getFavoriteStopByLogicalStopId(105) == null);
	}
}
