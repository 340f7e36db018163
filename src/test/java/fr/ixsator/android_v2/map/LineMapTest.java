/*
 * Walks from the home screen to a line's map: it opens the stop details of a stop, taps its first
 * route to reach the hours screen, and uses that screen's map menu to open MapLineStopActivity. It
 * then checks the stop markers and the route polyline, and checks the intent that the hours button
 * in a marker's balloon sends to the stop hours screen.
 */
package fr.ixsator.android_v2.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import fr.ixsator.android_v2.AppRunner;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.itinisere.map.MapLineStopActivity;
import fr.ixsator.android_v2.itinisere.map.StopDetailsActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LineMapTest
{
	@Test
	public void theLineMapShowsTheStopsAndRouteAndABalloonOpensTheStopHours() throws Exception
	{
		Activity home = MapRunner.home();
		// The stop details of Gares, as the stop panel opens them; its first line is the 7000.
		Intent details = new Intent(home, StopDetailsActivity.class);
		details.putExtra("fr.ixsator.android_v2.itinisere.map.StopDetailsActivity.EXTRA_STOP_PHYSICAL_ID", 1001);
		details.putExtra("fr.ixsator.android_v2.itinisere.map.StopDetailsActivity.EXTRA_STOP_LOGICAL_ID", 100);
		Activity stop = AppRunner.follow(AppRunner.start(details), 1000);
		// Row 0 is the first route listed for the stop.
		shadowOf((ListView) stop.findViewById(R.id.stop_details_lv_routes)).performItemClick(0);
		Activity hours = MapRunner.opened(1500);
		shadowOf(hours).clickMenuItem(R.id.menu_hourlinestops_map);
		Activity lineMap = MapRunner.opened(2000);
		assertTrue(lineMap instanceof MapLineStopActivity);

		GoogleMap map = MapRunner.map(lineMap);
		List<String> stops = Arrays.asList("Champ de Mars", "Voiron Gare Routière", "Saint-Égrève Gare Routière", "Gares", "Échirolles Gare");
		// containsAll only requires these five titles; other markers may be on the map as well.
		assertTrue(MapRunner.titles(map).containsAll(stops));
		// The route runs from Champ de Mars to Échirolles Gare through the five stops.
		List<LatLng> route = map.getPolylines().get(0).getPoints();
		// The polyline has one point per stop; with a tolerance of 0.001, the first point is at
		// about 45.364 and the last at about 45.148.
		assertEquals(5, route.size());
		assertEquals(45.364, route.get(0).latitude, 1e-3);
		assertEquals(45.148, route.get(4).latitude, 1e-3);

		// The hours button of a stop's balloon (go from, go to, hours, favourite, details).
		MapRunner.tapMarker(lineMap, "Saint-Égrève Gare Routière");
		// Index 2 is the hours button, the third of the five.
		MapRunner.tapInBalloon(lineMap, MapRunner.balloonButtons(lineMap).get(2));
		Intent stopHours = AppRunner.nextStarted();
		assertEquals("fr.ixsator.android_v2.itinisere.hour.HourStopActivity", stopHours.getComponent().getClassName());
		assertEquals(5, stopHours.getIntExtra("line_id", 0));
		assertEquals(1, stopHours.getIntExtra("sens_id", 0));
		assertEquals(1501, stopHours.getIntExtra("stop_id", 0));
	}
}
