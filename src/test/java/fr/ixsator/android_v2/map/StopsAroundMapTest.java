package fr.ixsator.android_v2.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import fr.ixsator.android_v2.AppRunner;
import fr.ixsator.android_v2.hour.Screens;
import fr.ixsator.android_v2.map.GetTripPointsService;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.itinisere.map.MapNextSchedulesActivity;
import fr.ixsator.android_v2.itinisere.map.MapProximityTrActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StopsAroundMapTest
{
	/** The panels show next departures: the tests run at 10:00 local time, when the lines run. */
	@Before
	public void daytime()
	{
		Screens.localTime(10, 0);
	}

	@After
	public void offline() throws Exception
	{
		MapRunner.online(false);
		Screens.realZone();
	}

	@Test
	public void drawerOpensTheStopsAroundMeWithTheirNextDepartures() throws Exception
	{
		Activity tr = MapRunner.drawer(MapRunner.home(), R.string.nav_item_public_transit_proximity);
		assertTrue(tr instanceof MapProximityTrActivity);

		GoogleMap map = MapRunner.map(tr);
		List<String> titles = MapRunner.titles(map);
		// Both sides of the three stops within 500 m; Victor Hugo (800 m) is left out.
		assertEquals(7, titles.size());
		assertTrue(titles.containsAll(java.util.Arrays.asList("Gares", "Alsace-Lorraine", "Grenoble Gare SNCF", "Ma position")));
		assertFalse(titles.contains("Victor Hugo"));
		assertEquals(500, map.getCircles().get(0).getRadius(), 0);
		assertEquals(MapRunner.LAT, map.getCircles().get(0).getCenter().latitude, 1e-6);
		assertEquals(MapRunner.LAT, map.getCameraPosition().target.latitude, 1e-3);

		// The panel: one applet a line and direction at these stops, with its next departures.
		String panel = AppRunner.describe(tr);
		assertTrue(panel, panel.contains("7000") && panel.contains("TAG réseau urbain") && panel.contains("Passages suivants"));
	}

	@Test
	public void anAppletOpensTheNextSchedulesMapOfItsLine() throws Exception
	{
		Activity tr = MapRunner.drawer(MapRunner.home(), R.string.nav_item_public_transit_proximity);
		RecyclerView applets = (RecyclerView) tr.findViewById(R.id.mapproximitytr_activity_applets);
		AppRunner.tap(applets.getChildAt(1));
		Activity next = MapRunner.opened(3000);
		assertTrue(next instanceof MapNextSchedulesActivity);

		// Line 7000 towards Échirolles: its five stops and its route, all in view.
		GoogleMap map = MapRunner.map(next);
		assertEquals(java.util.Arrays.asList("Champ de Mars", "Voiron Gare Routière", "Saint-Égrève Gare Routière", "Gares", "Échirolles Gare"),
				MapRunner.titles(map));
		assertEquals(5, map.getPolylines().get(0).getPoints().size());
		LatLngBounds visible = map.getProjection().getVisibleRegion().latLngBounds;
		for (Marker m : map.getMarkers())
			assertTrue(m.getTitle(), visible.contains(m.getPosition()));
		// The steps of the next run from this stop on.
		String screen = AppRunner.describe(next);
		assertTrue(screen, screen.indexOf("Gares") < screen.lastIndexOf("Échirolles Gare"));
	}

	@Test
	public void onlineTheStopsAroundComeFromTheTripPointsService() throws Exception
	{
		Activity home = MapRunner.home();
		MapRunner.online(true);
		Activity tr = MapRunner.drawer(home, R.string.nav_item_public_transit_proximity);

		// Android runs the service the map started; its answer reaches the map.
		Intent asked;
		do
			asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (!asked.getComponent().getClassName().equals(GetTripPointsService.class.getName()));
		assertEquals("500", asked.getStringExtra("Perimeter"));
		Robolectric.buildIntentService(GetTripPointsService.class, asked).create().startCommand(0, 1);
		for (int i = 0; i < 100 && MapRunner.titles(MapRunner.map(tr)).size() < 7; i++)
		{
			Thread.sleep(20);
			AppRunner.pass(50);
		}
		List<String> titles = MapRunner.titles(MapRunner.map(tr));
		assertEquals(7, titles.size());
		assertTrue(titles.containsAll(java.util.Arrays.asList("Gares", "Alsace-Lorraine", "Grenoble Gare SNCF", "Ma position")));
	}

	@Test
	public void offlineTheStopsAroundFollowAMoveFromTheLocalDatabase() throws Exception
	{
		Activity tr = MapRunner.drawer(MapRunner.home(), R.string.nav_item_public_transit_proximity);
		assertTrue(MapRunner.titles(MapRunner.map(tr)).contains("Gares"));
		// the user walks to Chavant and centres the map on himself
		MapRunner.fix(45.18530, 5.73220);
		AppRunner.tap(tr.findViewById(R.id.centerOnUserButton));
		AppRunner.pass(500);
		List<String> titles = MapRunner.titles(MapRunner.map(tr));
		assertTrue(titles.toString(), titles.containsAll(java.util.Arrays.asList("Chavant", "Verdun Préfecture")));
		assertFalse(titles.toString(), titles.contains("Gares"));

		// With a stop's balloon open, the map refreshed again: no second marker for that stop.
		MapRunner.tapMarker(tr, "Verdun Préfecture");
		AppRunner.tap(tr.findViewById(R.id.centerOnUserButton));
		AppRunner.pass(500);
		List<String> again = MapRunner.titles(MapRunner.map(tr));
		assertEquals(again.toString(), titles.size(), again.size());
	}
}
