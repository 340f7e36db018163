/*
 * Robolectric tests of the stop timetable screen. Each opens the screen through an intent with the
 * line, direction and stop. It reads the hour and minute grids back into a compact string and
 * compares that with a string built from the server's data set for the same line, direction, stop
 * and day. The local clock is set to 10:00 by changing the default time zone before the screen
 * opens, and the @After hook puts the real zone back. Other tests cover the favourite toggle and
 * the messages for a day without service.
 */
package fr.ixsator.android_v2.hour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import fr.ixsator.android_v2.AppRunner;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.itinisere.hour.HourLineStopsActivity;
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
	/**
	 * Line id passed as "line_id"; every test here uses it with direction 1.
	 */
	private static final int C1 = 3;
	/** Verdun Préfecture, direction 1 of C1 (second stop). */
	private static final int VERDUN_1 = 1051;

	@After
	public void tearDown()
	{
		// Without this the replaced default zone would stay in the JVM and shift the clocks of the
		// test classes that run later.
		Screens.realZone();
	}

	/** The timetable of a stop as the stops of a line open it. */
	static Activity timetable(int lineId, int sens, int stopId) throws Exception
	{
		AppRunner.home();
		// Must come before the activity starts, so the screen and runs() both treat 10:00 as now
		// and the same live window applies to both.
		Screens.localTime(10, 0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HourStopActivity.class).putExtra("line_id", lineId)
				.putExtra("sens_id", sens).putExtra("stop_id", stopId).putExtra("is_event_icon_visible", false).putExtra("start_page_index", 1);
		final Activity stop = AppRunner.start(intent);
		// The grid fills in the background, so this polls until it has at least one time. On a day
		// with no runs the hour message becomes visible instead, which ends the wait as well.
		Screens.await(() -> grid(stop).length() > 0 || stop.findViewById(R.id.hourstop_activity_tv_hour).getVisibility() == View.VISIBLE);
		return stop;
	}

	/**
	 * The times of the grid, "HH:mm" each, then "r" in the real-time colour, "p" in the predicted
	 * one, "-" when struck through.
	 */
	static String grid(Activity stop)
	{
		StringBuilder sb = new StringBuilder();
		TableLayout hours = (TableLayout) stop.findViewById(R.id.hourstop_activity_tl_hour);
		TableLayout minutes = (TableLayout) stop.findViewById(R.id.hourstop_activity_tl_minute);
		for (int r = 0; r < hours.getChildCount(); r++)
		{
			// Only the first two characters of the hour cell are kept, so the hour is taken to be
			// two digits.
			String hour = ((TextView) ((TableRow) hours.getChildAt(r)).getChildAt(0)).getText().toString().substring(0, 2);
			TableRow row = (TableRow) minutes.getChildAt(r);
			// Minutes start at the second child of each row; the first child is not read.
			for (int c = 1; c < row.getChildCount(); c++)
			{
				TextView minute = (TextView) row.getChildAt(c).findViewById(R.id.hourstop_minute_item_text);
				int colour = minute.getCurrentTextColor();
				// Non-breaking spaces are dropped from the minute text. The colour is matched
				// against the two resource colours, so a real-time 05 in the 10 row gives
				// "10:05r". Any other colour adds nothing.
				sb.append(hour).append(':').append(minute.getText().toString().replace("\u00a0", ""))
						.append(colour == stop.getColor(R.color.text_hour_real) ? "r" : colour == stop.getColor(R.color.text_hour_predicted) ? "p" : "")
						.append((minute.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0 ? "-" : "").append(' ');
			}
		}
		// trim drops the trailing space; a grid with no rows gives "".
		return sb.toString().trim();
	}

	/**
	 * The runs of the data set passing at the stop that day, as the grid should show them: today
	 * at 10:00, those not cancelled in the next half hour at their real time, in the half hour
	 * after at their predicted time.
	 */
	static String runs(int lineId, int sens, int stopId, Date day, boolean today)
	{
		DataSet data = AppRunner.server().getData();
		StringBuilder sb = new StringBuilder();
		// Runs of the line in that direction on that day, in the order the data set returns them,
		// which must match the grid's order.
		for (DataSet.VehicleJourney run : data.vehicleJourneys(data.lines.get(lineId), sens, day))
		{
			// aimed is in minutes after midnight at this stop.
			int aimed = run.times[run.indexOf(stopId)];
			// 600 and 660 are 10:00 and 11:00, both inclusive, matching the clock set by
			// localTime(10, 0). Cancelled runs and other days never get a live time.
			boolean live = today && !run.cancelled && aimed >= 600 && aimed <= 660;
			// Example: aimed 615 with a delay of 3 gives 618, shown as "10:18r"; aimed 645 with a
			// delay of 2 gives "10:47p".
			int time = live ? aimed + DataSet.delayOf(run.id) : aimed;
			// time / 60 % 24 wraps past midnight, so 1450 minutes shows as "00:10". A cancelled
			// run keeps its aimed time with no colour letter and gets "-".
			sb.append(String.format("%02d:%02d", time / 60 % 24, time % 60)).append(live ? aimed <= 630 ? "r" : "p" : "")
					.append(run.cancelled ? "- " : " ");
		}
		return sb.toString().trim();
	}

	@Test
	public void theTimetableShowsTheRunsOfTheChosenDayAndTheStopCanBeAFavourite() throws Exception
	{
		final Activity stop = timetable(C1, 1, VERDUN_1);
		assertEquals("Verdun Préfecture", ((TextView) stop.findViewById(R.id.hourstop_activity_tv_stop)).getText().toString());

		// Tomorrow is never today, so runs() is called with false and every time is expected
		// without a colour.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// The date layout opens a date dialog; pickDate answers the most recent dialog.
		AppRunner.tap(stop.findViewById(R.id.date_view__layout));
		Screens.pickDate(tomorrow);
		Screens.assertShows(runs(C1, 1, VERDUN_1, tomorrow.getTime(), false), () -> grid(stop));

		View favourite = stop.findViewById(R.id.hourstop_activity_imgbtn_iconfav);
		AppRunner.tap(favourite);
		assertTrue(favourite.isSelected());
		// The favourite is looked up by logical stop id 105, not by the stop id VERDUN_1.
		assertTrue(G.app.getDB().getFavoriteStopByLogicalStopId(105) != null);
		// Removing the favourite asks for confirmation. The positive button confirms it, and
		// pass(100) lets the removal finish before the checks.
		AppRunner.tap(favourite);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRunner.pass(100);
		assertFalse(favourite.isSelected());
		assertTrue(G.app.getDB().getFavoriteStopByLogicalStopId(105) == null);
	}

	@Test
	public void todayTheTimetableShowsRealThenPredictedThenTheoreticalTimesAndStrikesTheCancelledRun() throws Exception
	{
		final Activity stop = timetable(C1, 1, VERDUN_1);
		Screens.assertShows(runs(C1, 1, VERDUN_1, new Date(), true), () -> grid(stop));
	}

	@Test
	public void aDayWithoutServiceSaysSoOnTheTimetableAndOnTheLineStops() throws Exception
	{
		Calendar mayDay = Calendar.getInstance();
		// Picks the next May 1: on June 15 the month is past May, so the year moves on; on May 1
		// itself this year is kept.
		if (mayDay.get(Calendar.MONTH) > Calendar.MAY || mayDay.get(Calendar.MONTH) == Calendar.MAY && mayDay.get(Calendar.DAY_OF_MONTH) > 1)
			mayDay.add(Calendar.YEAR, 1);
		mayDay.set(Calendar.MONTH, Calendar.MAY);
		mayDay.set(Calendar.DAY_OF_MONTH, 1);
		final Activity stop = timetable(C1, 1, VERDUN_1);
		AppRunner.tap(stop.findViewById(R.id.date_view__layout));
		Screens.pickDate(mayDay);
		// The grid is expected to stay empty while the no-times message is shown.
		Screens.assertShows("", () -> grid(stop));
		assertEquals("Aucun horaire pour cette date", ((TextView) stop.findViewById(R.id.hourstop_activity_tv_hour)).getText().toString());

		// The list of stops for the same line and direction must show its empty message and make
		// its empty layout visible.
		final Activity stops = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), HourLineStopsActivity.class)
				.putExtra("line_id", C1).putExtra("sens_id", 1));
		Screens.assertShows("Aucun passage prévu pour le moment",
				() -> ((TextView) stops.findViewById(R.id.hourlinestops_activity_tv_stops_empty)).getText().toString());
		assertEquals(View.VISIBLE, stops.findViewById(R.id.hourlinestops_activity_ll_stops_empty).getVisibility());
	}
}
