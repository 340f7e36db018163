/*
 * Robolectric tests of the stop search and of the next-departures screen. The stop search is
 * reached from the home's second tab and the hub; typing a name lists stops, and an empty field
 * shows the history. applets() binds each adapter item into a fresh holder and renders it as "line
 * direction first [next next]". expected() rebuilds that same text at 10:00 from the DataSet runs,
 * so the screen's rounding and its real-time star can be compared exactly. A further test pins a
 * stop favourite through the physical-stop screen and reads it back from the database.
 */
package fr.ixsator.android_v2.hour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import fr.ixsator.android_v2.AppRunner;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.itinisere.hour.HourStopNextActivity;
import fr.ixsator.android_v2.stubserver.DataSet;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HourStopSearchTest
{
	/** Gares: where lines A, B, C1 start and coach 7000 passes both ways. */
	private static final int GARES = 100;

	@After
	public void tearDown()
	{
		Screens.realZone();
	}

	private static Activity stopSearch() throws Exception
	{
		Activity home = AppRunner.home();
		AppRunner.tap(home.findViewById(R.id.ll_action_tab_2));
		Activity hub = AppRunner.follow(home, 250);
		AppRunner.tap(hub.findViewById(R.id.selectionstophours_item_ll_next));
		return AppRunner.follow(hub, 250);
	}

	/** Each applet of the next departures: "line direction first [next next]". */
	static String applets(Activity next)
	{
		StringBuilder sb = new StringBuilder();
		RecyclerView list = (RecyclerView) next.findViewById(R.id.hourstopline_activity_applets);
		RecyclerView.Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getItemCount(); i++)
		{
			// A holder is created and bound for every position, so each item is rendered whatever
			// the RecyclerView has laid out; "*" is added when the real-time broadcast icon is
			// visible.
			RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
			adapter.bindViewHolder(holder, i);
			View v = holder.itemView;
			sb.append(text(v, R.id.hourstop_applet_line_number)).append(' ').append(text(v, R.id.hourstop_applet_direction)).append(' ')
					.append(text(v, R.id.hourstop_applet_next_passing_time)).append(v.findViewById(R.id.ptTransit_realTime_broadcast)
							.getVisibility() == View.VISIBLE ? "*" : "").append(" [").append(text(v, R.id.hourstop_applet_next_schedules_1))
					.append(' ').append(text(v, R.id.hourstop_applet_next_schedules_2)).append("]\n");
		}
		return sb.toString();
	}

	private static String text(View v, int id)
	{
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void stopSearchOpensTheNextDeparturesAndKeepsTheStopInItsHistory() throws Exception
	{
		Activity search = stopSearch();
		((EditText) search.findViewById(R.id.hourstopline_et_stop)).setText("Gares");
		final ListView list = (ListView) search.findViewById(R.id.hourstopline_lv_stop);
		// Results arrive asynchronously, so the test waits until the list has child views.
		Screens.await(() -> list.getChildCount() > 0);
		assertEquals("Gares", text(list.getChildAt(0), R.id.hourstopline_display_tv_title));
		assertEquals("Grenoble", text(list.getChildAt(0), R.id.hourstopline_display_tv_text));
		Screens.clickRow(list, 0);
		Intent next = AppRunner.nextStarted();
		assertEquals(HourStopNextActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(GARES, next.getIntExtra("stop_logical_id", 0));

		((EditText) search.findViewById(R.id.hourstopline_et_stop)).setText("");
		// Once the field is cleared, the list falls back to the history, which holds only the stop
		// opened above.
		AppRunner.pass(100);
		assertEquals(1, list.getCount());
		assertEquals("Gares", text(list.getChildAt(0), R.id.hourstopline_display_tv_title));
		Screens.clickRow(list, 0);
		assertEquals(GARES, AppRunner.nextStarted().getIntExtra("stop_logical_id", 0));
	}

	/** The next departures screen of a stop, as the stop search opens it, at 10:00. */
	private static Activity nextDepartures(int logicalId) throws Exception
	{
		AppRunner.home();
		// The clock is set to 10:00 before the screen starts, matching the 600-minute base used by
		// expected().
		Screens.localTime(10, 0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HourStopNextActivity.class).putExtra("stop_logical_id", logicalId);
		final Activity next = AppRunner.start(intent);
		// The test waits until no applet still shows the text for data that is not yet available.
		Screens.await(() -> !applets(next).contains(next.getString(R.string.applet_data_notavailable)));
		return next;
	}

	@Test
	public void nextDeparturesShowEachLineLeavingTheStopSoonestFirst() throws Exception
	{
		Activity next = nextDepartures(GARES);
		assertEquals("Gares", text(next.getWindow().getDecorView(), R.id.hourstopnext_activity_tv_stop_name));
		String[] applets = applets(next).split("\n");
		String lines = "";
		int previous = 0;
		for (String applet : applets)
		{
			// Searching backwards from two characters before "[" skips the space and the last
			// character of the first time, finding the space before it. "C1 Maupertuis 5* [" thus
			// yields "C1 Maupertuis".
			lines += applet.substring(0, applet.lastIndexOf(' ', applet.indexOf('[') - 2)) + ", ";
			// The first time is read as minutes, with "Proche" counted as 0, and the star dropped,
			// so the applets must be in non-decreasing order.
			int first = Integer.parseInt(applet.replaceAll(".* (\\d+|Proche)\\*? \\[.*", "$1").replace("Proche", "0"));
			assertTrue(applets(next), first >= previous);
			previous = first;
		}
		for (String line : new String[] { "A Échirolles Gare", "B Universités Biologie", "C1 Maupertuis", "7000 Échirolles Gare", "7000 Champ de Mars" })
			assertTrue(lines, lines.contains(line + ", "));
		// One applet each for A, B and C1, plus one for each direction of coach 7000.
		assertEquals(5, applets.length);
	}

	/**
	 * What the applet of a line direction leaving a stop shows at 10:00 by the data set, from the
	 * runs not cancelled of the next four hours: the first in minutes ("*" when real or predicted,
	 * the next hour), then the next two ("N min" within the hour, else the clock time).
	 */
	private static String expected(DataSet.Line line, int direction, int stopId)
	{
		DataSet data = AppRunner.server().getData();
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (DataSet.VehicleJourney run : data.vehicleJourneys(line, direction, new Date()))
		{
			int aimed = run.times[run.indexOf(stopId)];
			// Runs that are cancelled, before 10:00 or after 14:00 are skipped, and so is any run
			// once three have been taken.
			if (run.cancelled || aimed < 600 || aimed > 600 + 240 || count == 3)
				continue;
			if (count == 0)
				sb.append(line.number).append(' ').append(data.stops.get(run.getLastStopId()).getName()).append(' ');
			// Only runs aimed within the hour, at 11:00 or earlier, take the DataSet delay.
			int time = aimed <= 660 ? aimed + DataSet.delayOf(run.id) : aimed;
			String clock = String.format("%02d:%02d", time / 60, time % 60);
			if (count == 0)
				sb.append(time - 600 > 60 ? clock : time == 600 ? "Proche" : String.valueOf(time - 600)).append(aimed <= 660 ? "*" : "").append(" [");
			else
				sb.append(time - 600 > 60 ? clock : (time - 600) + " min").append(count == 1 ? " " : "]");
			count++;
		}
		return sb.toString();
	}

	@Test
	public void nextDeparturesCountTheMinutesToRealOrPredictedTimesAndShowTheClockBeyondAnHour() throws Exception
	{
		DataSet data = AppRunner.server().getData();
		Activity next = nextDepartures(GARES);
		String applets = applets(next);
		// Each line direction is checked at the stop id that its runs index at Gares.
		assertTrue(applets, applets.contains(expected(data.lines.get(1), 2, 1002) + "\n"));
		assertTrue(applets, applets.contains(expected(data.lines.get(2), 1, 1001) + "\n"));
		assertTrue(applets, applets.contains(expected(data.lines.get(3), 2, 1002) + "\n"));
		assertTrue(applets, applets.contains(expected(data.lines.get(5), 1, 1001) + "\n"));
		assertTrue(applets, applets.contains(expected(data.lines.get(5), 2, 1002) + "\n"));
	}

	@Test
	public void aStopFavouriteIsPinnedForTheLineDirectionChosenOnThePhysicalStopScreen() throws Exception
	{
		Activity search = stopSearch();
		((EditText) search.findViewById(R.id.hourstopline_et_stop)).setText("Gares");
		final ListView list = (ListView) search.findViewById(R.id.hourstopline_lv_stop);
		Screens.await(() -> list.getChildCount() > 0);
		AppRunner.tap(list.getChildAt(0).findViewById(R.id.hourstopline_display_iv_fav));
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Activity physical = AppRunner.follow(search, 250);
		assertEquals("Gares", text(physical.getWindow().getDecorView(), R.id.hourstopphysical_activity_tv_stop_name));
		ListView lines = (ListView) physical.findViewById(R.id.hourstopphysical_activity_lv_lines);
		Screens.clickRow(lines, 0);
		// Choosing a line closes the screen, and the pin is then stored in the database.
		assertTrue(physical.isFinishing());
		assertEquals(1001, G.app.getDB().getPinedFavoriteForPTTransit(1001, 5, 1).getPinedFavoriteTrippointid());
	}
}
