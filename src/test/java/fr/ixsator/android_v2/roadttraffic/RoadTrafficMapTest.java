/*
 * Robolectric tests of the car tab's road-traffic map and its event list. map() places the user in
 * Grenoble and opens the map; pollRoadTraffic() then runs the event and asset services as their
 * alarms would. After that, the map's markers and the list screen show the server's events.
 * Markers are read by reflection from the activity's gMap field. Filters chosen on the filter
 * screen are stored through SettingsManager and take effect once the test returns to the map. A
 * last test checks that the controller factories hand back inert controllers when every boolean
 * resource reads false.
 */
package fr.ixsator.android_v2.roadttraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.widget.ListView;

import com.google.android.gms.maps.model.Marker;

import fr.ixsator.android_v2.AppRunner;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingCallback;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingController;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingControllerFactory;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.settings.SettingsManager;
import fr.ixsator.android_v2.svc.ServiceMain;
import fr.ixsator.android_v2.svc.ServiceRoadTrafficAsset;
import fr.ixsator.android_v2.svc.ServiceRoadTrafficEvent;
import fr.ixsator.android_v2.tool.Tools;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Road events of the server near Grenoble: an accident (A480), road works (N87), congestion (D1075); a market at Voiron, 22 km away. */
@RunWith(RobolectricTestRunner.class)
public class RoadTrafficMapTest
{
	/** Home with the user in Grenoble, then the car tab's road traffic map. */
	private static Activity map() throws Exception
	{
		Activity home = AppRunner.home();
		// The position is set before the map opens, so the nearness checks made by later polls
		// start from Grenoble.
		AppRunner.at(45.1885, 5.7245);
		AppRunner.tap(home.findViewById(R.id.mode_car_view_action));
		AppRunner.tap(home.findViewById(R.id.ll_action_tab_1));
		// Returns the map screen started by the two taps on home.
		return AppRunner.follow(home, 2000);
	}

	/** The alarms ServiceMain sets for the road traffic polls go off. */
	private static void pollRoadTraffic() throws Exception
	{
		// Schedules the road-traffic alarms first; each runService call then runs the service
		// named by that alarm's intent.
		ServiceMain.startServiceRoadTraffic();
		AppRunner.runService(AppRunner.alarmIntent(ServiceRoadTrafficEvent.class), 20000);
		AppRunner.runService(AppRunner.alarmIntent(ServiceRoadTrafficAsset.class), 20000);
		// Lets the map handle the poll results before a test reads its markers.
		AppRunner.pass(500);
	}

	/** The road polls done, the map's menu "view as list": the list of events. */
	private static Activity eventList() throws Exception
	{
		Activity map = map();
		pollRoadTraffic();
		shadowOf(map).clickMenuItem(R.id.menu_maproadtraffic_view_as_list);
		return AppRunner.follow(map, 500);
	}

	/** The snippets of the markers drawn on the map. */
	private static String markers(Activity map)
	{
		StringBuilder sb = new StringBuilder();
		// The markers have no public accessor, so two private fields are read in turn: gMap on the
		// activity, then markers on it. Renaming either field breaks every test that uses this
		// helper.
		List<Marker> markers = ReflectionHelpers.getField(ReflectionHelpers.getField(map, "gMap"), "markers");
		for (Marker marker : markers)
			sb.append(marker.getSnippet()).append('\n');
		return sb.toString();
	}

	@Test
	public void roadPollsFillTheOpenMapWithWhatIsNearTheUser() throws Exception
	{
		Activity map = map();
		// No poll has run yet, so there are no markers and the joined snippet text is empty.
		assertEquals("", markers(map));

		pollRoadTraffic();
		String shown = markers(map);
		assertTrue(shown, shown.contains("Accident Du") && shown.contains("Travaux Du") && shown.contains("Bouchon Du"));
		// The Voiron market and the Col de Porte event are too far from Grenoble, so neither gets
		// a marker.
		assertFalse(shown, shown.contains("Manifestation") || shown.contains("Col de"));

		// near the Col de Porte; the next poll comes too soon to ask the server again but still refreshes the map
		AppRunner.at(45.2905, 5.7655);
		pollRoadTraffic();
		// Moving the user brings the Col de Porte event within range, and it shows without a new
		// server request.
		assertTrue(markers(map), markers(map).contains("Col de Porte"));
	}

	@Test
	public void winterLayerReplacesTheTrafficLayerInTheWinterPeriod() throws Exception
	{
		Activity map = map();
		Object gMap = ReflectionHelpers.getField(map, "gMap");
		// The traffic layer is on before any filter changes.
		assertTrue(ReflectionHelpers.<Boolean>getField(gMap, "trafficEnabled"));

		AppRunner.tap(map.findViewById(R.id.maproadtraffic_activity_disrupt_settings));
		Activity filters = AppRunner.follow(map, 500);
		filters.findViewById(R.id.filters_activity_cb_road_winter).performClick();
		AppRunner.back(filters, map);
		// Gives the map time to apply the winter filter after the return.
		AppRunner.pass(10000);

		// The expected values depend on the current date: in the winter road period the traffic
		// layer goes off and one ground overlay is added; outside it, traffic stays on and no
		// overlay exists.
		boolean winter = Tools.isWinterRoadPeriod();
		assertEquals(!winter, ReflectionHelpers.<Boolean>getField(gMap, "trafficEnabled"));
		assertEquals(winter ? 1 : 0, ReflectionHelpers.<List<?>>getField(gMap, "groundOverlays").size());
	}

	@Test
	public void filterScreenHidesTheUncheckedKinds() throws Exception
	{
		Activity map = map();
		pollRoadTraffic();
		AppRunner.tap(map.findViewById(R.id.maproadtraffic_activity_disrupt_settings));
		Activity filters = AppRunner.follow(map, 500);
		filters.findViewById(R.id.filters_activity_cb_disruption_roadworks).performClick();
		filters.findViewById(R.id.filters_activity_cb_disruption_road_closed).performClick();
		// The third argument is the value read when the key is absent, so false here proves that
		// false was stored.
		assertFalse(SettingsManager.getBoolean(filters, "SETTINGS_KEY_ROAD_DISRUPTION_ROADWORKS", true));
		assertFalse(SettingsManager.getBoolean(filters, "SETTINGS_KEY_ROAD_DISRUPTION_ROAD_CLOSED", true));
		// Planned events were not clicked, so they still read true, either stored or by default.
		assertTrue(SettingsManager.getBoolean(filters, "SETTINGS_KEY_ROAD_DISRUPTION_PLANNED_EVENT", true));

		AppRunner.back(filters, map);
		AppRunner.pass(1000);
		String shown = markers(map);
		assertTrue(shown, shown.contains("Accident Du") && shown.contains("Bouchon Du"));
		// After returning to the map, the unchecked road-works kind has no markers left.
		assertFalse(shown, shown.contains("Travaux"));
	}

	@Test
	public void mapListShowsTheEventsAndOneOpensOnItsDetail() throws Exception
	{
		Activity list = eventList();
		String rows = AppRunner.describe(list);
		// "1.7km" is the distance shown in the accident's row.
		assertTrue(rows, rows.contains("Accident sur l'A480") && rows.contains("1.7km") && rows.contains("D512 entre Sarcenas"));
		// road works are left out of the map's list
		assertFalse(rows, rows.contains("Travaux de nuit"));

		// Row 0 is the A480 accident, so its detail screen is checked next.
		shadowOf((ListView) list.findViewById(R.id.disruptioneventlist_activity_lv_items)).performItemClick(0);
		String detail = AppRunner.describe(AppRunner.follow(list, 500));
		assertTrue(detail, detail.contains("Accident\n") && detail.contains("A480") && detail.contains("Du ") && detail.contains("voie de droite neutralisée"));
	}

	@Test
	public void controllersAreInertWhenTheProjectTurnsTheFeatureOff() throws Exception
	{
		final Resources resources = RuntimeEnvironment.getApplication().getResources();
		// Every getBoolean on this context's resources returns false, so any boolean resource a
		// factory reads looks switched off. The Resources object is built from the app's own
		// assets, metrics and configuration, so other lookups still work.
		Context off = new ContextWrapper(RuntimeEnvironment.getApplication())
		{
			@Override
			public Resources getResources()
			{
				return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration())
				{
					@Override
					public boolean getBoolean(int id)
					{
						return false;
					}
				};
			}
		};
		Context on = RuntimeEnvironment.getApplication();
		// With the real resources, the factories build the Impl controllers.
		assertTrue(new RoadTrafficControllerFactory(on).createEventController() instanceof RoadTrafficEventControllerImpl);
		assertTrue(new RoadTrafficControllerFactory(on).createAssetController() instanceof RoadTrafficAssetControllerImpl);
		// With the off context, the event controller is the Mock, and the asset controller returns
		// null assets.
		assertTrue(new RoadTrafficControllerFactory(off).createEventController() instanceof RoadTrafficEventControllerMock);
		assertNull(new RoadTrafficControllerFactory(off).createAssetController().getAssets());
		CrowdSourcingController crowd = new CrowdSourcingControllerFactory(off).createCrowdSourcingController(CrowdSourcingCallback.NO_OP);
		// The crowd-sourcing controller built from the off context returns null events even for
		// empty arguments.
		assertNull(crowd.getEvents("", ""));
		// The class is matched by its simple name only.
		assertEquals("CrowdSourcingControllerImpl", new CrowdSourcingControllerFactory(on).createCrowdSourcingController(CrowdSourcingCallback.NO_OP).getClass().getSimpleName());
	}

	@Test
	public void aRefreshOfTheListShowsEachEventOnce() throws Exception
	{
		Activity list = eventList();
		ListView rows = (ListView) list.findViewById(R.id.disruptioneventlist_activity_lv_items);
		// The count is taken before the refresh so it can be compared afterwards.
		int count = rows.getAdapter().getCount();
		assertTrue(count > 0);
		shadowOf(list).clickMenuItem(R.id.refresh);
		AppRunner.pass(100);
		// A refresh must replace the rows, not append the same events again, so the count stays
		// equal.
		assertEquals(count, rows.getAdapter().getCount());
	}
}
