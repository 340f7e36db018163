/*
 * Robolectric tests of the journey map screen, opened from a trip's detail through its map menu
 * item. They read the map's drawn polylines and the POI provider's markers through reflection,
 * then compare them with the sections' decoded geometry and the data set's road events. They also
 * check the page adapter and that a tap on a section's departure centres the camera on that
 * section. Trips.stopServices runs after each test.
 */
package fr.ixsator.android_v2.journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import fr.ixsator.android_v2.AppRunner;
import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.geometry.GeometryTranslator;
import fr.ixsator.android_v2.journey.pois.JourneyMapPOIsProvider;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.stubserver.DataSet;
import fr.ixsator.android_v2.svc.ServiceDisruptionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class JourneyMapTest
{
	@After
	public void stopServices()
	{
		Trips.stopServices();
	}

	/** The map of the detail's first result, once its sections are drawn. */
	private static Activity map(Activity detail) throws Exception
	{
		Trips.menu(detail, R.id.menu_journeydetailed_map);
		// Waits up to 2000 for the map screen the menu item starts.
		return AppRunner.follow(detail, 2000);
	}

	private static GoogleMap google(Activity map)
	{
		return ((MapView) map.findViewById(R.id.journeymap_activity_mapview)).getMap();
	}

	@Test
	public void eachSectionIsDrawnAlongItsPathWithItsPageAndEnds() throws Exception
	{
		Activity detail = Trips.detail("Chavant", "Gares");
		int tripId = detail.getIntent().getIntExtra("journeydetailed_id", 0);
		List<oJourneyDetailedSection> sections = G.app.getDB().getJourneysDetailedSectionByJourneyDetailedAsList(tripId);
		Activity map = map(detail);

		List<List<LatLng>> drawn = new ArrayList<List<LatLng>>();
		// The map's private "polylines" field is read by reflection. The comparison below is
		// ordered, so sections must be drawn in the order the database returns them.
		for (Polyline line : ReflectionHelpers.<List<Polyline>>getField(google(map), "polylines"))
			drawn.add(line.getPoints());
		List<List<LatLng>> paths = new ArrayList<List<LatLng>>();
		for (oJourneyDetailedSection section : sections)
			paths.add(new GeometryTranslator().fromString(section.getGeometry()).getGeometryRoute());
		assertEquals(paths, drawn);

		ViewPager pager = (ViewPager) map.findViewById(R.id.journeymap_activity_pager);
		// Pages: 0 is "Trajet", sections sit at 2 through n+1 and n+2 is "Arrivée". With 2
		// sections that is 5 pages, the last section on page 3.
		assertEquals(sections.size() + 3, pager.getAdapter().getCount());
		assertEquals("Trajet", pager.getAdapter().getPageTitle(0));
		assertEquals("Arrivée", pager.getAdapter().getPageTitle(sections.size() + 2));

		// the page of the last section tells its ends; its departure centres the map on the section
		int page = sections.size() + 1;
		oJourneyDetailedSection last = sections.get(sections.size() - 1);
		pager.setCurrentItem(page);
		AppRunner.pass(500);
		Fragment od = null;
		// The fragment is found by its "page" argument; if none has it, od stays null and the next
		// line throws.
		for (Fragment fragment : ((FragmentActivity) map).getSupportFragmentManager().getFragments())
			if (fragment.getArguments().getInt("page") == page)
				od = fragment;
		assertEquals(last.getStartName(), Trips.text(od.getView(), R.id.journeymap_od_fragment_tv_departure_name));
		assertEquals(last.getEndName(), Trips.text(od.getView(), R.id.journeymap_od_fragment_tv_arrival_name));
		// Moves the camera far from the route first, so that only the tap on the departure can
		// bring it inside the section's bounds.
		google(map).moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(new LatLng(45.0, 6.0)));
		AppRunner.tap(od.getView().findViewById(R.id.journeymap_od_fragment_ll_departure));
		AppRunner.pass(500);
		// Bounds of the last section's decoded path, built from every point; the camera target
		// must lie inside them, edges included.
		LatLngBounds.Builder section = LatLngBounds.builder();
		for (LatLng point : paths.get(sections.size() - 1))
			section.include(point);
		LatLngBounds bounds = section.build();
		LatLng target = google(map).getCameraPosition().target;
		assertTrue(target + " in " + bounds, bounds.southwest.latitude <= target.latitude && target.latitude <= bounds.northeast.latitude
				&& bounds.southwest.longitude <= target.longitude && target.longitude <= bounds.northeast.longitude);
	}

	/** The markers of the road disruption events along the journey: the points of interest the map draws along its car sections. */
	private static List<Marker> pois(Activity map)
	{
		// Reads the activity's private "poisProvider" field by reflection and takes its markers.
		return ReflectionHelpers.<JourneyMapPOIsProvider>getField(map, "poisProvider").getMarkers();
	}

	@Test
	public void roadDisruptionsAlongACarSectionAreMarked() throws Exception
	{
		Activity form = Trips.form();
		Trips.pick(form, R.id.journey_activity_et_start, "Mairie de Voiron", "Mairie de Voiron");
		Trips.pick(form, R.id.journey_activity_et_end, "Gares", "Gares");
		// Car mode, so the trip has car sections for the road events to be matched against.
		AppRunner.tap(form.findViewById(R.id.journey_activity_ll_choice_mode_car));
		Activity results = Trips.search(form);
		((ListView) results.findViewById(R.id.journeysynthesis_activity_lv_results)).performItemClick(null, 0, 0);
		Activity map = map(AppRunner.follow(results, 500));
		// No road events have arrived yet, so no marker is drawn.
		assertEquals(0, pois(map).size());

		// the road disruption events arrive (their service, as its alarm starts it): the one by the car's way is marked
		Robolectric.buildService(ServiceDisruptionEvent.class).create().startCommand(0, 1);
		AppRunner.waitFor(() -> pois(map).size() > 0);
		// Only one of the data set's road events must be marked, at the position of its event 3.
		assertEquals(1, pois(map).size());
		DataSet.RoadEvent market = AppRunner.server().getData().roadEvents.get(3);
		assertEquals(new LatLng(market.lat, market.lon), pois(map).get(0).getPosition());
	}
}
