/*
 * Robolectric tests of the home screen's applets panel, a RecyclerView of sections built around
 * the stored position. Expected values come from the stub server itself: firstDeparture replays
 * its DataSet timetable and delays, and available queries its HTTP availability endpoint, so the
 * checks hold at any time of day. The tests also cover pins in the pinned-favourite table, the map
 * intents a row starts, refresh after the position moves, and the see-more footer. HomeViews
 * supplies the home at a position and the row lookups.
 */
package fr.ixsator.android_v2.home;

import static fr.ixsator.android_v2.home.HomeViews.opened;
import static fr.ixsator.android_v2.home.HomeViews.rowWith;
import static fr.ixsator.android_v2.home.HomeViews.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import fr.ixsator.android_v2.AppRunner;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.object.oPinedFavorite;
import fr.ixsator.android_v2.stubserver.DataSet;
import fr.ixsator.android_v2.tool.Tools;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppletsPanelTest
{
	/** Grenoble's railway station: the stop Gares (1001, 1002), a bike station and a car park within 1 km. */
	private static final double LAT = 45.1912, LON = 5.7148;

	private static RecyclerView panel(Activity home)
	{
		return home.findViewById(R.id.home_activty2_applets);
	}

	/** Minutes from now to the first departure the server gives at the stop for the line direction, -1 if none. */
	private static int firstDeparture(int stopId, int lineId, int direction)
	{
		DataSet data = AppRunner.server().getData();
		Date now = new Date();
		int minute = DataSet.minuteOfDay(now);
		for (DataSet.VehicleJourney journey : data.vehicleJourneys(data.lines.get(lineId), direction, now))
		{
			int aimed = journey.times[journey.indexOf(stopId)];
			if (aimed >= minute && aimed <= minute + 240)
				return aimed + (aimed <= minute + 60 ? DataSet.delayOf(journey.id) : 0) - minute;
		}
		return -1;
	}

	@Test
	public void aroundYouShowsTheNextDeparturesTheServerComputes() throws Exception
	{
		RecyclerView panel = panel(HomeViews.homeAt(LAT, LON));
		// Tram A leaves Gares (stop 1002) towards Échirolles every few minutes in the day.
		View row = rowWith(panel, "| A | Gares | Échirolles Gare |");
		int expected = firstDeparture(1002, 1, 2);
		// Outside service hours no departure falls in the window, so the row must be absent.
		if (expected < 0)
		{
			assertNull(row);
			return;
		}
		String next = ((android.widget.TextView) row.findViewById(R.id.hourstop_applet_next_passing_time)).getText().toString();
		// "Proche" is read as 0; a one-minute gap is allowed because the minute can change between
		// the app's answer and this computation.
		int shown = next.equals("Proche") ? 0 : Integer.parseInt(next);
		assertTrue(shown + " min shown, " + expected + " expected", Math.abs(shown - expected) <= 1);
	}

	/** The server's answer for a place at the minute of the date (as the app asks it). */
	private static int available(String service, int placeId, String field, Date at) throws Exception
	{
		// Queries at minute precision, in the same datetime format the app sends.
		String datetime = new SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.US).format(at);
		try (InputStream in = new URL("http://127.0.0.1:8917/" + service + "/availability?datetime=" + datetime).openStream())
		{
			// The "\\A" delimiter makes Scanner return the whole body as one token.
			JSONArray places = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			for (int i = 0; i < places.length(); i++)
				if (places.getJSONObject(i).getInt("placeId") == placeId)
					return places.getJSONObject(i).getInt(field);
		}
		return -1;
	}

	@Test
	public void bikeStationAndParkingShowTheirAvailability() throws Exception
	{
		RecyclerView panel = panel(HomeViews.homeAt(LAT, LON));
		String bikes = texts(rowWith(panel, "Métrovélo Gares"));
		String parking = texts(rowWith(panel, "Parking Europole"));
		// The current minute or the one before is accepted, because the panel may have loaded just
		// before the minute changed.
		Date now = new Date(), before = new Date(now.getTime() - 60000);
		assertTrue(bikes, bikes.contains("Vélos disponibles " + available("bikestation", 2301, "freeBikes", now))
				|| bikes.contains("Vélos disponibles " + available("bikestation", 2301, "freeBikes", before)));
		assertTrue(parking, parking.contains("Places libres " + available("parking", 2102, "freePlaces", now))
				|| parking.contains("Places libres " + available("parking", 2102, "freePlaces", before)));
	}

	@Test
	public void aTransitFavouritePinnedInTheTableShowsInMyFavouritesEvenWithoutDepartures() throws Exception
	{
		Activity first = AppRunner.home();
		// Tram A towards Gares ends at Gares (1001): no departure there, ever.
		oPinedFavorite pin = new oPinedFavorite();
		pin.setPinedFavoriteType(1003);
		pin.setPinedFavoriteTrippointid(1001);
		pin.setPinedFavoriteLineid(1);
		pin.setPinedFavoriteSensid(1);
		G.app.getDB().insertPinedFavorite(pin);
		HomeViews.storePosition(LAT, LON);
		Activity home = AppRunner.start(Tools.createIntentByPackage(first, fr.ixsator.android_v2.home.HomeActivity.class));
		AppRunner.pass(1500);

		RecyclerView panel = panel(home);
		// Row 0 is the favourites header, row 1 the pin, and row 2 the next section's header.
		assertEquals("Mes favoris | ", texts(HomeViews.row(panel, 0)));
		assertTrue(texts(HomeViews.row(panel, 1)).contains("| A | Gares |"));
		assertEquals("Autour de moi | ", texts(HomeViews.row(panel, 2)));

		HomeViews.row(panel, 1).performClick();
		Intent map = AppRunner.nextStarted();
		assertEquals("MapNextSchedulesActivity", opened(map));
		assertEquals(1001, map.getIntExtra("INTENT_EXTRA_STOP_ID", 0));
		assertEquals(1, map.getIntExtra("INTENT_EXTRA_LINE_ID", 0));
		assertEquals(1, map.getIntExtra("INTENT_EXTRA_DIRECTION", 0));
	}

	@Test
	public void bikeStationAndParkingAppletsOpenTheMapOnThem() throws Exception
	{
		RecyclerView panel = panel(HomeViews.homeAt(LAT, LON));
		rowWith(panel, "Métrovélo Gares").performClick();
		Intent bikes = AppRunner.nextStarted();
		rowWith(panel, "Parking Europole").performClick();
		Intent parking = AppRunner.nextStarted();
		String selected = fr.ixsator.android_v2.itinisere.map.ParkingBikeMapActivity.INTENT_EXTRA_SELECTED_ITEM;
		// opened describes the bike intent with ":2" after the class and the parking one without
		// it; both carry the place id as the selected item.
		assertEquals("ParkingBikeMapActivity:2", opened(bikes));
		assertEquals(2301, bikes.getIntExtra(selected, 0));
		assertEquals("ParkingBikeMapActivity", opened(parking));
		assertEquals(2102, parking.getIntExtra(selected, 0));
	}

	@Test
	public void panelRefreshesPeriodicallyAroundTheLastPosition() throws Exception
	{
		Activity home = HomeViews.homeAt(LAT, LON);
		assertNotNull(rowWith(panel(home), "Parking Europole"));
		// Voiron's bus station: the car park of Voiron's centre is near.
		HomeViews.storePosition(45.3650, 5.5880);
		// The old place is still shown after 25000 ms and replaced after 6000 more, so a refresh
		// falls between 25000 and 31000 ms after the move.
		AppRunner.pass(25000);
		assertNotNull(rowWith(panel(home), "Parking Europole"));
		AppRunner.pass(6000);
		assertNull(rowWith(panel(home), "Parking Europole"));
		assertNotNull(rowWith(panel(home), "Parking Centre Voiron"));
	}

	@Test
	public void seeMoreAddsABlockOfPlacesUpToTheMaximum() throws Exception
	{
		RecyclerView panel = panel(HomeViews.homeAt(LAT, LON));
		assertNull(rowWith(panel, "Métrovélo Victor Hugo"));
		// Two see-more clicks bring in a farther station, and then the footer is gone because the
		// maximum is reached.
		for (int click = 1; click <= 2; click++)
		{
			View footer = rowWith(panel, "Voir plus");
			footer.findViewById(R.id.home_activity_panel_see_more_button).performClick();
			AppRunner.pass(1500);
		}
		assertNotNull(rowWith(panel, "Métrovélo Victor Hugo"));
		assertNull(rowWith(panel, "Voir plus"));
	}

	@Test
	public void pinnedFavouritesAreStoredMovedAndRemovedInTheTable() throws Exception
	{
		Activity home = HomeViews.homeAt(LAT, LON);
		RecyclerView panel = panel(home);
		for (String place : new String[] { "Parking Europole", "Métrovélo Gares" })
		{
			rowWith(panel, place).performLongClick();
			HomeViews.tapPopupItem("Ajouter aux favoris");
		}
		// Each pin goes first in the section, and gets the next position in the table.
		assertTrue(texts(HomeViews.row(panel, 1)).startsWith("Métrovélo Gares"));
		assertTrue(texts(HomeViews.row(panel, 2)).contains("Parking Europole"));
		List<oPinedFavorite> pins = G.app.getDB().getAllPinedFavoriteAsListOrderedByPosition();
		// In the table, Europole (type 9, 2102) holds the first position and the bike station
		// (type 8, 2301) the second, the reverse of the panel.
		assertEquals("9:2102 8:2301", pins.get(0).getPinedFavoriteType() + ":" + pins.get(0).getPinedFavoriteTrippointid() + " "
				+ pins.get(1).getPinedFavoriteType() + ":" + pins.get(1).getPinedFavoriteTrippointid());

		HomeViews.row(panel, 1).performLongClick();
		// Moving the top row down swaps the positions, so the bike station now comes first in
		// table order.
		HomeViews.tapPopupItem("Descendre");
		pins = G.app.getDB().getAllPinedFavoriteAsListOrderedByPosition();
		assertEquals(2301, pins.get(0).getPinedFavoriteTrippointid());
		// A new home rebuilds the section from the table in the order shown before.
		panel = panel(AppRunner.start(Tools.createIntentByPackage(home, fr.ixsator.android_v2.home.HomeActivity.class)));
		AppRunner.pass(1500);
		assertTrue(texts(HomeViews.row(panel, 1)).contains("Parking Europole"));

		HomeViews.row(panel, 1).performLongClick();
		HomeViews.tapPopupItem("Retirer des favoris");
		pins = G.app.getDB().getAllPinedFavoriteAsListOrderedByPosition();
		assertEquals(1, pins.size());
		assertEquals(2301, pins.get(0).getPinedFavoriteTrippointid());
		// After Europole is removed, the remaining pin has position 1.
		assertEquals(1, pins.get(0).getPinedFavoritePosition());
	}
}
