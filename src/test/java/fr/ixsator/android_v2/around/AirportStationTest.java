/*
 * End-to-end checks of two home-screen tabs against the stub server: the departures of the second
 * airport and the arrivals at a train station. Each test opens home, pins the local time at 10:00,
 * taps a mode and then a tab, and builds the expected rows from the stub server's DataSet for
 * today. The rows therefore follow the data rather than fixed text. After each test, tearDown
 * calls Screens.realZone.
 */
package fr.ixsator.android_v2.around;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import fr.ixsator.android_v2.AppRunner;
import fr.ixsator.android_v2.around.airport.AirportHourActivity;
import fr.ixsator.android_v2.hour.HourStationActivity;
import fr.ixsator.android_v2.hour.Screens;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.stubserver.DataSet;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AirportStationTest
{
	@After
	public void tearDown()
	{
		Screens.realZone();
	}

	/** The home screen's tab of that mode (its circle item), at 10:00. */
	private static Activity tab(int mode, int tab) throws Exception
	{
		// home() runs a whole first start and skips the member screen, so each tab opens in a
		// freshly started app.
		Activity home = AppRunner.home();
		// The clock is set after start-up, so the lists are built for 10:00. This is why the tests
		// compare minutes against 600.
		Screens.localTime(10, 0);
		AppRunner.tap(home.findViewById(mode));
		AppRunner.tap(home.findViewById(tab));
		return AppRunner.follow(home, 250);
	}

	/** The rows of a list: the texts of the given views, one row a line. */
	private static String rows(ListView list, int... ids)
	{
		StringBuilder sb = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		// With no adapter yet, no rows are read and the string stays empty.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
		{
			// getView gets no recycled view, so every row is built as the list would draw it,
			// whether or not it is on screen.
			View row = adapter.getView(i, null, list);
			for (int id : ids)
				sb.append(((TextView) row.findViewById(id)).getText()).append(id == ids[ids.length - 1] ? "\n" : " | ");
		}
		return sb.toString();
	}

	@Test
	public void planeDeparturesListTheFlightsOfTheChosenAirportFromHalfAnHourAgo() throws Exception
	{
		Activity airports = tab(R.id.mode_plane_view_action, R.id.ll_action_tab_1);
		RecyclerView list = (RecyclerView) airports.findViewById(R.id.airport_list);
		// The stub data holds two airports. The row at index 1 is data.airports.get(1), the
		// airport used for the expected flights.
		assertEquals(2, list.getAdapter().getItemCount());
		AppRunner.tap(list.getChildAt(1));
		final Activity hours = AppRunner.follow(airports, 250);
		assertTrue(hours instanceof AirportHourActivity);

		DataSet data = AppRunner.server().getData();
		StringBuilder expected = new StringBuilder();
		for (DataSet.Flight flight : data.flights(data.airports.get(1), new Date()))
			if (flight.departure && flight.minutes >= 600 - 30)
				expected.append(String.format("%02d:%02d | %s | Vol n° %s | %s%n", flight.minutes / 60, flight.minutes % 60, flight.city,
						flight.number, flight.cancelled ? "Annulé" : flight.minutes + flight.delay <= 600 ? "Parti" : ""));
		// The rows are handed over as a lambda, so assertShows reads them itself from the hour,
		// destination, flight and status columns.
		Screens.assertShows(expected.toString(), () -> rows((ListView) hours.findViewById(R.id.airporthour_activity_lv_hours),
				R.id.hourflight_activity_display_tv_hour, R.id.hourflight_activity_display_tv_destination,
				R.id.hourflight_activity_display_tv_flight_ref, R.id.hourairport_activity_display_tv_status));
	}

	@Test
	public void trainArrivalsListTheRunsReachingTheStationFromNow() throws Exception
	{
		final Activity station = tab(R.id.mode_train_view_action, R.id.ll_action_tab_2);
		assertTrue(station instanceof HourStationActivity);
		DataSet data = AppRunner.server().getData();
		StringBuilder expected = new StringBuilder();
		int count = 0;
		for (DataSet.VehicleJourney run : data.vehicleJourneys(data.lines.get(6), 2, new Date()))
			if (run.times[2] >= 600 && count++ < NextPassingTimesRequest.MAX_ITEMS)
				expected.append(String.format("%02d:%02d | Provenance Voiron Gare SNCF, Voiron | Train n° %d | %s%n", run.times[2] / 60,
						run.times[2] % 60, 17000 + run.id % 10000, run.cancelled ? "Supprimé" : ""));
		Screens.assertShows(expected.toString(), () -> rows((ListView) station.findViewById(R.id.hourstation_activity_lv_hours),
				R.id.hourstationnext_activity_display_tv_hour, R.id.hourstationnext_activity_display_tv_direction,
				R.id.hourstationnext_activity_display_tv_train_number, R.id.hourstationnext_activity_display_tv_status));
	}
}
