/*
 * Robolectric tests of the parking, park-and-ride and bike-station maps and the lists they open.
 * Each test reaches a screen from home through the drawer, an applet, a search or a menu item,
 * then reads the map's marker titles or the screen's text. availabilityAlarm runs an availability
 * service directly and waits for the open screen's text to change, which is why free places and
 * bike counts only show after it has been called.
 */
package fr.ixsator.android_v2.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import fr.ixsator.android_v2.AppRunner;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.itinisere.bikestation.BikeStationActivity;
import fr.ixsator.android_v2.itinisere.map.ParkingBikeMapActivity;
import fr.ixsator.android_v2.itinisere.map.selection.MapSelectionParkingActivity;
import fr.ixsator.android_v2.itinisere.parking.ParkingActivity;
import fr.ixsator.android_v2.svc.ServiceBikeStationAvailibility;
import fr.ixsator.android_v2.svc.ServiceParkingAvailibility;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParkingBikeMapTest
{
	/**
	 * The alarm of ServiceMain starts the availability service, which polls the server once and
	 * refreshes the open list: returns what the list shows once it changed (or after 2 s).
	 */
	private static String availabilityAlarm(Class<? extends android.app.Service> service, Activity list) throws InterruptedException
	{
		// The screen text before the service runs is the baseline the loop compares against.
		String before = AppRunner.describe(list);
		// Creates the service and delivers one start command with no flags and start id 1.
		Robolectric.buildService(service).create().startCommand(0, 1);
		// Stops as soon as the text differs, otherwise gives up after 100 rounds; the real 20 ms
		// sleeps add up to 2 s and let work off the main looper move on between passes.
		for (int i = 0; i < 100 && AppRunner.describe(list).equals(before); i++)
		{
			Thread.sleep(20);
			AppRunner.pass(50);
		}
		// Returns the latest text even if it never changed, so the caller's assertion fails with
		// that text as its message.
		return AppRunner.describe(list);
	}

	@Test
	public void theDrawerShowsTheParkingsThenTheParkAndRidesAllInView() throws Exception
	{
		Activity home = MapRunner.home();
		Activity parkings = MapRunner.drawer(home, R.string.nav_item_car_parking);
		assertTrue(parkings instanceof ParkingBikeMapActivity);
		GoogleMap map = MapRunner.map(parkings);
		// Compared as sets, so marker order does not matter; 'Ma position' is the user's own
		// marker, shown next to the car parkings.
		assertEquals(new HashSet<String>(Arrays.asList("Ma position", "Parking Hoche", "Parking Europole", "Parking Centre Voiron")),
				new HashSet<String>(MapRunner.titles(map)));
		// Every marker, the user's included, must lie inside the visible bounds, so the camera
		// must be framed on all of them.
		LatLngBounds visible = map.getProjection().getVisibleRegion().latLngBounds;
		for (Marker m : map.getMarkers())
			assertTrue(m.getTitle(), visible.contains(m.getPosition()));

		// The park-and-ride item, opened from the same home, shows its own set of markers and none
		// of the car parkings.
		Activity parkAndRides = MapRunner.drawer(home, R.string.nav_item_car_park_ride);
		assertEquals(new HashSet<String>(Arrays.asList("Ma position", "P+R Échirolles Gare", "P+R Saint-Égrève Gare")),
				new HashSet<String>(MapRunner.titles(MapRunner.map(parkAndRides))));
	}

	@Test
	public void theParkAndRideMapAndListRelaunchedFromTheRecentsKeepTheirKind() throws Exception
	{
		Activity parkAndRides = MapRunner.drawer(MapRunner.home(), R.string.nav_item_car_park_ride);
		// Restarts the map from a copy of its own intent flagged as launched from history, and
		// expects the park-and-ride markers again rather than the parkings.
		Activity again = AppRunner.follow(AppRunner.start(new Intent(parkAndRides.getIntent()).addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)), 1500);
		assertEquals(new HashSet<String>(Arrays.asList("Ma position", "P+R Échirolles Gare", "P+R Saint-Égrève Gare")),
				new HashSet<String>(MapRunner.titles(MapRunner.map(again))));

		shadowOf(again).clickMenuItem(R.id.menu_parkingbikemap_list);
		Activity list = MapRunner.opened(1000);
		// The list relaunched the same way must keep the park-and-ride title.
		Activity listAgain = AppRunner.start(new Intent(list.getIntent()).addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
		assertEquals(list.getString(R.string.nav_item_car_park_ride), listAgain.getTitle().toString());
	}

	@Test
	public void theParkingListShowsTheFreePlacesOnceTheAvailabilityServiceHasRun() throws Exception
	{
		Activity parkings = MapRunner.drawer(MapRunner.home(), R.string.nav_item_car_parking);
		shadowOf(parkings).clickMenuItem(R.id.menu_parkingbikemap_list);
		Activity list = MapRunner.opened(1000);
		assertTrue(list instanceof ParkingActivity);
		// Before the service has run, the list shows no free-place figure.
		assertFalse(AppRunner.describe(list).contains("Places libres"));

		String rows = availabilityAlarm(ServiceParkingAvailibility.class, list);
		// (?s) lets .* cross line breaks, so the free-place count may sit on a later line than the
		// parking's name.
		assertTrue(rows, rows.matches("(?s).*Parking Europole.*Places libres \\d+.*"));
	}

	@Test
	public void aBikeStationAppletOpensTheBikeMapOnItsStationAndTheListFollowsTheAvailability() throws Exception
	{
		Activity home = MapRunner.home();
		MapRunner.tapText(home, "Métrovélo Gares");
		Activity bikes = MapRunner.opened(1500);
		assertTrue(bikes instanceof ParkingBikeMapActivity);
		GoogleMap map = MapRunner.map(bikes);
		assertTrue(MapRunner.titles(map).containsAll(Arrays.asList("Métrovélo Gares", "Métrovélo Victor Hugo", "Métrovélo Campus")));
		// The camera is centred on the tapped station's latitude, within 0.001 degree.
		assertEquals(45.191, map.getCameraPosition().target.latitude, 1e-3);

		shadowOf(bikes).clickMenuItem(R.id.menu_parkingbikemap_list);
		Activity list = MapRunner.opened(1000);
		assertTrue(list instanceof BikeStationActivity);
		// No bike count is shown before the availability service runs.
		assertFalse(AppRunner.describe(list).matches("(?s).*Vélos disponibles \\d+.*"));
		String rows = availabilityAlarm(ServiceBikeStationAvailibility.class, list);
		assertTrue(rows, rows.matches("(?s).*Métrovélo Gares.*Vélos disponibles \\d+.*"));
	}

	@Test
	public void aSearchedParkingShowsOnTheMapAndItsPanelGivesTheFreePlaces() throws Exception
	{
		Activity parkings = MapRunner.drawer(MapRunner.home(), R.string.nav_item_car_parking);
		// Typing 'hoche' must make 'Parking Hoche' the first suggestion.
		assertEquals("Parking Hoche", MapRunner.search(parkings, "hoche").get(0));
		MapRunner.pick(MapRunner.suggestions(parkings), "Parking Hoche");
		assertEquals(45.1857, MapRunner.map(parkings).getCameraPosition().target.latitude, 1e-3);

		// Run before the panel opens so it has a free-place count to show; the returned text is
		// not needed here.
		availabilityAlarm(ServiceParkingAvailibility.class, parkings);
		MapRunner.tapMarker(parkings, "Parking Hoche");
		MapRunner.tapBalloon(parkings);
		Activity panel = MapRunner.opened(1000);
		assertTrue(panel instanceof MapSelectionParkingActivity);
		String free = ((TextView) panel.findViewById(R.id.mapselection_parking_activity_tv_available_places)).getText().toString();
		// The free-places field holds digits only, and the row holding it must be visible.
		assertTrue(free, free.matches("\\d+"));
		assertTrue(panel.findViewById(R.id.mapselection_parking_activity_linear_places).isShown());
	}
}
