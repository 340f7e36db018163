/*
 * Robolectric tests of the stops screen of one line direction, checked against the DataSet the
 * stub server serves. stops() opens the screen with a line and direction and waits until a time
 * appears; rows() renders every row as name, time and markers; and the expected strings are built
 * from the same DataSet runs by hhmm. Together the tests cover switching direction through the
 * directions screen, picking a cancelled run, and the three time states: real, predicted and
 * theoretical.
 */
package fr.ixsator.android_v2.hour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Paint;
import android.widget.ListView;
import android.widget.TextView;

import fr.ixsator.android_v2.AppRunner;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.itinisere.hour.HourLineStopsActivity;
import fr.ixsator.android_v2.itinisere.hour.HourStopActivity;
import fr.ixsator.android_v2.stubserver.DataSet;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HourLineStopsTest
{
	/**
	 * These are DataSet line keys, used both as the line_id extra and with data.lines.get.
	 */
	private static final int C1 = 3;
	/** Coach 7000: a 52-minute run. */
	private static final int COACH = 5;

	@After
	public void tearDown()
	{
		Screens.realZone();
	}

	/** The stops of a line direction, as the directions screen opens them. */
	private static Activity stops(int lineId, int sens) throws Exception
	{
		AppRunner.home();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HourLineStopsActivity.class);
		final Activity stops = AppRunner.start(intent.putExtra("line_id", lineId).putExtra("sens_id", sens));
		// The pattern matches once a digit, a colon and a digit appear in any row, meaning the
		// times have loaded.
		Screens.await(() -> rows(stops).matches(".*[0-9]:[0-9].*"));
		return stops;
	}

	/** Each row: stop name, time, "r" in the real-time colour, "p" in the predicted one, "-" when struck through. */
	private static String rows(Activity stops)
	{
		StringBuilder sb = new StringBuilder();
		ListView list = (ListView) stops.findViewById(R.id.hourlinestops_activity_lv_stops);
		// Header rows are skipped; each row is built fresh with getView and a null view to reuse,
		// so rows off screen are read too.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++)
		{
			android.view.View row = list.getAdapter().getView(i, null, list);
			TextView name = (TextView) row.findViewById(R.id.hourlinestops_display_tv_text);
			TextView time = (TextView) row.findViewById(R.id.hourlinestops_display_tv_hour);
			// A row without the name view stands for the cancelled run and is written as
			// "(cancelled) ".
			if (name == null)
				sb.append("(cancelled) ");
			else
				sb.append(name.getText()).append(' ').append(time.getText())
						.append(time.getCurrentTextColor() == stops.getColor(R.color.text_hour_real) ? "r"
								: time.getCurrentTextColor() == stops.getColor(R.color.text_hour_predicted) ? "p" : "")
						.append((time.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0 ? "-" : "").append(", ");
		}
		return sb.toString();
	}

	private static String hhmm(int minutes)
	{
		// Minutes of the day become a clock time, wrapping past midnight: 605 gives "10:05" and
		// 1445 gives "00:05".
		return String.format("%02d:%02d", minutes / 60 % 24, minutes % 60);
	}

	@Test
	public void theDirectionPanelSwitchesTheStopsToTheOtherDirection() throws Exception
	{
		final Activity stops = stops(C1, 1);
		// The panel starts the directions screen; the test then plays the system's part by pausing
		// the stops screen, starting the captured intent, returning its result and resuming.
		AppRunner.tap(stops.findViewById(R.id.hourlinestops_activity_ll_sens));
		Intent asked = AppRunner.nextStarted();
		Instrumentation android = InstrumentationRegistry.getInstrumentation();
		android.callActivityOnPause(stops);
		Activity directions = AppRunner.start(asked);
		ListView list = (ListView) directions.findViewById(R.id.hourlinesens_activity_lv_sens);
		assertEquals(2, list.getCount());
		Screens.clickRow(list, 1);
		assertTrue(directions.isFinishing());
		// The directions screen has finished, so its result code and intent are handed to the
		// stops screen as if it had returned normally.
		shadowOf(stops).receiveResult(asked, shadowOf(directions).getResultCode(), shadowOf(directions).getResultIntent());
		android.callActivityOnResume(stops);
		// The stops reload asynchronously; in the other direction the first stop is Gares.
		Screens.await(() -> rows(stops).startsWith("Gares "));
		assertEquals("Direction Maupertuis", ((TextView) stops.findViewById(R.id.hourlinestops_activity_tv_sens)).getText().toString());
		assertTrue(rows(stops), rows(stops).startsWith("Gares "));
	}

	@Test
	public void theStopsShowTheTimesOfTheChosenRunAndACancelledRunIsStruckThrough() throws Exception
	{
		Screens.localTime(10, 0);
		DataSet data = AppRunner.server().getData();
		DataSet.VehicleJourney cancelled = null;
		// The last cancelled run among today's direction-1 runs of C1 is the one kept.
		for (DataSet.VehicleJourney run : data.vehicleJourneys(data.lines.get(C1), 1, new Date()))
			if (run.cancelled)
				cancelled = run;
		final Activity stops = stops(C1, 1);

		AppRunner.tap(stops.findViewById(R.id.hourlinestops_activity_btn_time));
		// Picking the run's first time shows that run: each stop is struck through and has no
		// colour letter.
		Screens.pickTime(cancelled.times[0]);
		Screens.assertShows("(cancelled) Maupertuis " + hhmm(cancelled.times[0]) + "-, Verdun Préfecture " + hhmm(cancelled.times[1])
				+ "-, Victor Hugo " + hhmm(cancelled.times[2]) + "-, Gares " + hhmm(cancelled.times[3]) + "-, ", () -> rows(stops));
		ListView list = (ListView) stops.findViewById(R.id.hourlinestops_activity_lv_stops);
		// Adapter rows after the headers are the cancelled row, Maupertuis, then Verdun
		// Préfecture, so this taps Verdun Préfecture, whose stop id must be 1051.
		Screens.clickRow(list, list.getHeaderViewsCount() + 2);
		Intent next = AppRunner.nextStarted();
		assertEquals(HourStopActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1051, next.getIntExtra("stop_id", 0));
	}

	@Test
	public void aRunShowsItsRealTimesThenItsPredictedThenItsTheoreticalOnes() throws Exception
	{
		DataSet data = AppRunner.server().getData();
		final Activity stops = stops(COACH, 1);
		Screens.localTime(10, 0);
		DataSet.VehicleJourney run = null;
		// The first run that is not cancelled and leaves at 10:10 or later is chosen, so that now,
		// ten minutes earlier, stays at or after 10:00.
		for (DataSet.VehicleJourney candidate : data.vehicleJourneys(data.lines.get(COACH), 1, new Date()))
			if (run == null && !candidate.cancelled && candidate.times[0] >= 610)
				run = candidate;
		// Ten minutes before it leaves, its first stops are within the real-time half hour, the
		// next within the predicted one, the last beyond the hour.
		int now = run.times[0] - 10;
		Screens.localTime(now / 60, now % 60);
		AppRunner.tap(stops.findViewById(R.id.hourlinestops_activity_btn_time));
		Screens.pickTime(run.times[0]);

		StringBuilder expected = new StringBuilder();
		for (int i = 0; i < run.stops.length; i++)
		{
			int aimed = run.times[i];
			// A time counts as live within 60 minutes of now and takes the DataSet delay; it is
			// real within 30 minutes. For example, with now at 610, a stop at 630 is "r", one at
			// 660 is "p" and one at 680 is plain.
			boolean live = aimed <= now + 60;
			expected.append(data.stops.get(run.stops[i]).getName()).append(' ').append(hhmm(live ? aimed + DataSet.delayOf(run.id) : aimed))
					.append(live ? aimed <= now + 30 ? "r" : "p" : "").append(", ");
		}
		Screens.assertShows(expected.toString(), () -> rows(stops));
		// Since the run lasts 52 minutes and starts at now plus 10, its last stop falls at now
		// plus 62, beyond the hour. The pattern requires real, then predicted, then plain rows in
		// that order.
		assertTrue(expected.toString(), expected.toString().matches(".*r, .*p, .*[0-9], "));
	}
}
