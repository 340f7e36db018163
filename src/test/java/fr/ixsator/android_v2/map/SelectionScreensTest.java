/*
 * Robolectric tests of the panels opened from a marker's balloon. A bike-station panel and a stop
 * panel are each reached by tapping the marker and then its balloon. actions reads the panel's
 * action list as labels, and run taps the action with a given label; the test then checks the
 * intent or screen that action started.
 */
package fr.ixsator.android_v2.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;

import fr.ixsator.android_v2.AppRunner;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.itinisere.map.MapProximityActivity;
import fr.ixsator.android_v2.itinisere.map.StopDetailsActivity;
import fr.ixsator.android_v2.itinisere.map.selection.MapSelectionBikeStationActivity;
import fr.ixsator.android_v2.itinisere.map.selection.MapSelectionStopActivity;
import fr.ixsator.android_v2.object.oJourney;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectionScreensTest
{
	/** The label of each action the panel lists. */
	private static java.util.List<String> actions(Activity panel)
	{
		ListView list = (ListView) panel.findViewById(R.id.mapselection_lv_actions);
		java.util.List<String> titles = new java.util.ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(panel.getString(((fr.ixsator.android_v2.map.selection.action.BaseAction) list.getAdapter().getItem(i)).getTitle()));
		return titles;
	}

	private static void run(Activity panel, String action) throws InterruptedException
	{
		ListView list = (ListView) panel.findViewById(R.id.mapselection_lv_actions);
		// The row to tap is found from the label's position in actions, so the labels must be
		// unique.
		shadowOf(list).performItemClick(actions(panel).indexOf(action));
		// 300 ms pass before the test reads what the action started.
		AppRunner.pass(300);
	}

	@Test
	public void aBikeStationBalloonOpensItsPanelWhoseActionsPlanAJourneyOrShowWhatIsAround() throws Exception
	{
		Activity tr = MapRunner.drawer(MapRunner.home(), R.string.nav_item_public_transit_proximity);
		tr.getActionBar().setSelectedNavigationItem(1);
		AppRunner.pass(300);
		Activity mp = MapRunner.opened(2000);
		MapRunner.tapMarker(mp, "Métrovélo Gares");
		assertEquals("Métrovélo Gares", MapRunner.balloon(mp));
		MapRunner.tapBalloon(mp);
		Activity panel = MapRunner.opened(1000);
		assertTrue(panel instanceof MapSelectionBikeStationActivity);
		// The panel text shows the station's name with its distance from the user.
		assertTrue(AppRunner.describe(panel).contains("Métrovélo Gares 40 m"));
		assertEquals(java.util.Arrays.asList("Partir d'ici", "Aller ici", "Autour de ce point"), actions(panel));

		run(panel, "Aller ici");
		Intent journey = AppRunner.nextStarted();
		// 'Aller ici' saves a journey and passes its id in this extra; loading that journey from
		// the database shows the station became its arrival.
		oJourney saved = (oJourney) G.app.getDB().getJourney(journey.getIntExtra("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", 0));
		assertEquals("Métrovélo Gares", saved.getArrivalName());

		run(panel, "Autour de ce point");
		Activity around = MapRunner.opened(2000);
		assertTrue(around instanceof MapProximityActivity);
		GoogleMap map = MapRunner.map(around);
		// 'Autour de ce point' opens the places map centred on the station rather than on the
		// user.
		assertEquals(45.191, map.getCircles().get(0).getCenter().latitude, 1e-6);
		assertEquals(5.715, map.getCircles().get(0).getCenter().longitude, 1e-6);
	}

	@Test
	public void aStopPanelLeadsToItsNextDeparturesAndToItsDetails() throws Exception
	{
		Activity tr = MapRunner.drawer(MapRunner.home(), R.string.nav_item_public_transit_proximity);
		MapRunner.tapMarker(tr, "Alsace-Lorraine");
		MapRunner.tapBalloon(tr);
		Activity panel = MapRunner.opened(1000);
		assertTrue(panel instanceof MapSelectionStopActivity);
		// A stop panel adds next departures and more information to the actions a bike station
		// offers.
		assertEquals(java.util.Arrays.asList("Prochains passages", "Partir d'ici", "Aller ici", "Plus d'informations", "Autour de ce point"), actions(panel));

		run(panel, "Prochains passages");
		// 'Prochains passages' starts a screen for the stop's logical id, 101 for Alsace-Lorraine.
		assertEquals(101, AppRunner.nextStarted().getIntExtra("stop_logical_id", 0));

		run(panel, "Plus d'informations");
		Activity details = MapRunner.opened(1000);
		assertTrue(details instanceof StopDetailsActivity);
		// From the stop details service: a tram stop, accessible (its label, then blind, deaf and
		// wheelchair icons), with a shelter, a bike rack and a bench.
		assertEquals(4, ((ViewGroup) details.findViewById(R.id.stop_details_ll_accessibility)).getChildCount());
		assertEquals(3, ((ViewGroup) details.findViewById(R.id.stop_details_ll_amenities)).getChildCount());
		// Lines A and B, each way.
		assertEquals(4, ((ListView) details.findViewById(R.id.stop_details_lv_routes)).getAdapter().getCount());
	}
}
