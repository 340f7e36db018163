/*
 * Robolectric tests of the 'around me' places map: markers within a circle round the user, the
 * radius bar, layer settings, the list of what lies inside, long presses, and local and online
 * search. aroundMe builds the map screen from the intent the transit map's spinner started and
 * keeps its controller in screen. away and back then use that controller to stop and restart the
 * map around the screens it opens. Every test ends by switching online mode off again.
 */
package fr.ixsator.android_v2.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import fr.ixsator.android_v2.AppRunner;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.itinisere.map.MapProximityActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ProximityMapTest
{
	/**
	 * Runs after every test, so a test that went online does not leave the next one online.
	 */
	@After
	public void offline() throws Exception
	{
		MapRunner.online(false);
	}

	/**
	 * Controller of the map built by aroundMe; away and back drive its lifecycle, so they may only
	 * be called after aroundMe.
	 */
	private ActivityController<? extends Activity> screen;

	/** Home, drawer "Autour de moi", then "Lieux" in the stops map's spinner. */
	private Activity aroundMe() throws Exception
	{
		Activity tr = MapRunner.drawer(MapRunner.home(), R.string.nav_item_public_transit_proximity);
		// Index 1 of the action bar's navigation list is 'Lieux', which starts the places map.
		tr.getActionBar().setSelectedNavigationItem(1);
		AppRunner.pass(300);
		// Robolectric only records started activities, so the queued intent is taken and the
		// activity built and set up by hand.
		screen = Robolectric.buildActivity(MapProximityActivity.class, AppRunner.nextStarted()).setup();
		AppRunner.pass(2000);
		// Left behind: the location permission request, and the selection the stops map's
		// spinner, still laid out here, reports again.
		while (AppRunner.nextStarted() != null)
			;
		return screen.get();
	}

	/** Android leaves the map for the screen it opened, and comes back to it when that one is done. */
	private Activity away() throws Exception
	{
		// Pausing and stopping the map plays it going to the background while the screen it
		// started comes forward.
		screen.pause().stop();
		return MapRunner.opened(1000);
	}

	private void back() throws InterruptedException
	{
		// Restart then resume brings the map back to the front; the pass gives it time to refresh
		// before the test reads it.
		screen.restart().resume();
		AppRunner.pass(1500);
	}

	/**
	 * Sets make the title comparisons ignore marker order.
	 */
	private static Set<String> set(String... titles)
	{
		return new HashSet<String>(Arrays.asList(titles));
	}

	private static Set<String> set(List<String> titles)
	{
		return new HashSet<String>(titles);
	}

	@Test
	public void aroundMeShowsTheBikeStationsAndParkingsWithinTheRadius() throws Exception
	{
		Activity mp = aroundMe();
		assertTrue(mp instanceof MapProximityActivity);
		GoogleMap map = MapRunner.map(mp);
		// Métrovélo Gares (40 m) and Parking Europole (130 m); Parking Hoche (900 m) is too far.
		assertEquals(Arrays.asList("Ma position", "Métrovélo Gares", "Parking Europole"), MapRunner.titles(map));
		// The default radius is 500 m, and the circle is centred on the user's position.
		assertEquals(500, map.getCircles().get(0).getRadius(), 0);
		assertEquals(MapRunner.LON, map.getCircles().get(0).getCenter().longitude, 1e-6);
		assertEquals(MapRunner.LAT, map.getCameraPosition().target.latitude, 1e-3);
	}

	@Test
	public void layerSettingsTakeEffectBackOnTheMap() throws Exception
	{
		Activity mp = aroundMe();
		AppRunner.tap(mp.findViewById(R.id.mapproximity_activity_settings));
		Activity settings = away();
		// Rows: road traffic, then the layers the map shows (parkings, park-and-rides, bike stations).
		RecyclerView layers = (RecyclerView) settings.findViewById(R.id.RecyclerView);
		assertEquals(3, layers.getChildCount());
		((CompoundButton) layers.getChildAt(0).findViewById(R.id.switchComponent)).toggle();
		((CompoundButton) settings.findViewById(R.id.setting_map_proximity_traffic_switch)).toggle();
		// Leaving settings with back and then restarting the map makes it apply the changes: only
		// the user and the bike station remain, and traffic is on.
		settings.onBackPressed();
		back();

		GoogleMap map = MapRunner.map(mp);
		assertEquals(set("Ma position", "Métrovélo Gares"), set(MapRunner.titles(map)));
		assertTrue(map.isTrafficEnabled());
	}

	@Test
	public void wideningTheRadiusBringsInWhatIsNowWithin() throws Exception
	{
		Activity mp = aroundMe();
		SeekBar radius = (SeekBar) mp.findViewById(R.id.mapproximity_activity_sb_distance);
		// A finger down on the middle of the bar (0 to 2000 m) and up again: about 1000 m.
		float x = radius.getPaddingLeft() + (radius.getWidth() - radius.getPaddingLeft() - radius.getPaddingRight()) / 2f;
		long now = SystemClock.uptimeMillis();
		// Down and up at the same spot, 50 ms apart, make a tap that moves the thumb to that
		// point.
		radius.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, radius.getHeight() / 2f, 0));
		radius.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, radius.getHeight() / 2f, 0));
		AppRunner.pass(1000);

		GoogleMap map = MapRunner.map(mp);
		double metres = map.getCircles().get(0).getRadius();
		// 60 m of slack, because the track's midpoint only roughly maps to half of the 0 to 2000 m
		// range.
		assertEquals(1000, metres, 60);
		// The label shows the circle's radius cut to whole metres: 1000.0 becomes '1000m'.
		assertEquals((int) metres + "m", ((TextView) mp.findViewById(R.id.mapproximity_activity_tv_distance)).getText().toString());
		// Métrovélo Victor Hugo (850 m) comes in; Parking Hoche (1020 m) stays out.
		assertEquals(set("Ma position", "Métrovélo Gares", "Parking Europole", "Métrovélo Victor Hugo"), set(MapRunner.titles(map)));
	}

	@Test
	public void theListShowsTheCircleNearestFirstAndATapShowsThePointOnTheMap() throws Exception
	{
		Activity mp = aroundMe();
		shadowOf(mp).clickMenuItem(R.id.menu_mapproximity_list);
		// Peeked, not removed, before away() opens the list, so the same intent can be used later
		// to hand the list's result back.
		Intent opening = shadowOf(mp).peekNextStartedActivityForResult().intent;
		Activity list = away();
		ListView rows = (ListView) list.findViewById(R.id.mapproximitylist_activity_lv_items);
		// Only the two places inside the circle are listed, nearest first.
		assertEquals(Arrays.asList("Métrovélo Gares", "Parking Europole"), MapRunner.names(rows));

		shadowOf(rows).performItemClick(1);
		// Robolectric does not deliver activity results by itself, so the list's result code and
		// intent are passed to the map by hand before it comes back.
		shadowOf(mp).receiveResult(opening, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		back();
		assertEquals("Parking Europole", MapRunner.balloon(mp));
	}

	@Test
	public void aLongTouchPutsTheNearestAddressOnTheMap() throws Exception
	{
		Activity mp = aroundMe();
		GoogleMap map = MapRunner.map(mp);
		// A long press on the Boulevard Gambetta.
		Point p = map.getProjection().toScreenLocation(new LatLng(45.1860, 5.7220));
		View view = mp.findViewById(R.id.mapproximity_activity_map);
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		// Holding for 700 ms, longer than Android's default long-press timeout of 500 ms, makes it
		// a long press.
		AppRunner.pass(700);
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, p.x, p.y, 0));
		// The address lookup may take a while, so this polls up to 100 rounds until a marker with
		// the street's name appears.
		for (int i = 0; i < 100 && !MapRunner.titles(map).contains("Boulevard Gambetta"); i++)
		{
			Thread.sleep(20);
			AppRunner.pass(50);
		}
		assertEquals("Boulevard Gambetta", MapRunner.balloon(mp));
		// The camera then centres on the pressed point, within 0.0001 degree.
		assertEquals(45.1860, map.getCameraPosition().target.latitude, 1e-4);
	}

	@Test
	public void localSearchRanksTheMatchesAndShowsThePickedStop() throws Exception
	{
		Activity mp = aroundMe();
		List<String> found = MapRunner.search(mp, "gare");
		// Names starting with the word come first, then the names where a word starts with it.
		assertEquals("Gares", found.get(0));
		assertTrue(found.toString(), found.containsAll(Arrays.asList("Grenoble Gare SNCF", "Métrovélo Gares", "P+R Échirolles Gare", "Rue de la Gare")));

		// Picking a stop centres the map on it and shows it next to the places around it, here the
		// park-and-ride of the same name.
		MapRunner.pick(MapRunner.suggestions(mp), "Échirolles Gare");
		GoogleMap map = MapRunner.map(mp);
		assertTrue(MapRunner.titles(map).containsAll(Arrays.asList("Échirolles Gare", "P+R Échirolles Gare")));
		assertEquals(45.1482, map.getCameraPosition().target.latitude, 1e-3);

		// A point picked before comes first the next time.
		assertEquals("Échirolles Gare", MapRunner.search(mp, "gare").get(0));
	}

	@Test
	public void onlineTheSearchAsksTheTripPointsServiceAndShowsThePickedStreet() throws Exception
	{
		Activity mp = aroundMe();
		MapRunner.online(true);

		List<String> found = MapRunner.search(mp, "gambetta");
		// Online, the only suggestion is the street the service returns, and picking it puts its
		// marker on the map after a 1.5 s pass.
		assertEquals(Arrays.asList("Boulevard Gambetta"), found);
		MapRunner.pick(MapRunner.suggestions(mp), "Boulevard Gambetta");
		AppRunner.pass(1500);
		GoogleMap map = MapRunner.map(mp);
		assertTrue(MapRunner.titles(map).toString(), MapRunner.titles(map).contains("Boulevard Gambetta"));
	}
}
