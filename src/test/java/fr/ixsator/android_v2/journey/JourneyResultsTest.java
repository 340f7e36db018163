/*
 * Drives the journey screens through the Trips helpers the way a user would: it picks the two
 * ends, sets a time or a mode, searches, and then checks the results screen against the trips
 * saved in the database under the journey id that the results screen's intent carries. The tests
 * cover how trips are listed and opened in the detail screen, how a trip too short for transit is
 * dropped, the messages for no trip and for a stopped planner, and the mode parameters sent to the
 * planner. Each test's main service is destroyed afterwards.
 */
package fr.ixsator.android_v2.journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import fr.ixsator.android_v2.AppRunner;
import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class JourneyResultsTest
{
	@After
	public void stopServices()
	{
		// Trips.form() starts ServiceMain, and its receivers are static, so the service has to be
		// destroyed here or it would keep receiving in the next test.
		Trips.stopServices();
	}

	/** The stored results of the journey of the results screen. */
	private static List<oJourneyDetailed> stored(Activity results)
	{
		// A missing extra falls back to id 0, so the query would then return the trips saved under
		// id 0.
		return Trips.stored(results.getIntent().getIntExtra("journey_id", 0));
	}

	@Test
	public void tripsAreListedFromThePlannerAnswerAndOneOpensInTheDetail() throws Exception
	{
		Activity results = Trips.results("Chavant", "Gares");
		ListView list = (ListView) results.findViewById(R.id.journeysynthesis_activity_lv_results);
		List<oJourneyDetailed> trips = stored(results);
		// Every stored trip has to appear as one row, with nothing extra and nothing missing.
		assertEquals(trips.size(), list.getCount());
		String row = AppRunner.describe(results);
		// Characters 11 to 15 of each date are the hour and minute in a date-time written like
		// 2030-01-15T10:05, which gives a row like "10:05 - 10:40"; the screen's text is the
		// failure message.
		assertTrue(row, row.contains(trips.get(0).getDepartureDate().substring(11, 16) + " - " + trips.get(0).getArrivalDate().substring(11, 16)));
		assertTrue(row, row.contains("Direct - 1.60 €"));

		// Position 1 is the second row; a null view and id 0 are enough for the list's click
		// listener.
		list.performItemClick(null, 1, 0);
		Intent detail = AppRunner.nextStarted();
		// The detail screen's intent must carry the id of the trip in the clicked row, not the id
		// of the first trip.
		assertEquals(((oJourneyDetailed) list.getItemAtPosition(1)).getId(), detail.getIntExtra("journeydetailed_id", 0));
	}

	@Test
	public void aTripShorterThanTheTransitMinimumIsLeftOut() throws Exception
	{
		// the two stops are 75 m apart: the planner offers a walk, which is under 300 m
		Activity results = Trips.results("Gares", "Grenoble Gare SNCF");
		// The planner's raw answer is stored as bytes with the journey; decoding it as UTF-8 JSON
		// gives the full list of trips the planner offered before any filtering.
		oJourney journey = (oJourney) G.app.getDB().getJourney(results.getIntent().getIntExtra("journey_id", 0));
		JSONArray answered = new JSONObject(new String(journey.getPlanTripResponse(), "UTF-8")).getJSONArray("Data").getJSONObject(0)
				.getJSONObject("response").getJSONObject("trips").getJSONArray("Trip");
		List<oJourneyDetailed> trips = stored(results);
		// Exactly one offered trip is missing from the saved ones: for example, 3 trips answered
		// give 2 stored.
		assertEquals(answered.length() - 1, trips.size());
		assertEquals(trips.size(), ((ListView) results.findViewById(R.id.journeysynthesis_activity_lv_results)).getCount());
		// None of the remaining trips is under the 300 m minimum.
		for (oJourneyDetailed trip : trips)
			assertTrue(trip.getDistance() >= 300);
	}

	@Test
	public void noTripAndAnUnreachablePlannerAreToldOnTheScreen() throws Exception
	{
		Activity form = Trips.form();
		Trips.pick(form, R.id.journey_activity_et_start, "Voiron Gare Routière", "Voiron Gare Routière");
		Trips.pick(form, R.id.journey_activity_et_end, "Échirolles Gare", "Échirolles Gare");
		// Searching at 02:00 instead of the 10:00 that form() sets gets no trip back, which brings
		// up the empty-result message.
		Trips.time(form, R.id.journey_activity_btn_time, 2, 0);
		Activity results = Trips.search(form);
		assertEquals("Aucun itinéraire trouvé pour cette recherche", Trips.text(results, R.id.journeysynthesis_activity_tv_message));
		assertEquals(0, stored(results).size());

		// Going back and delivering the result makes the form the live screen again, so the second
		// search starts from it.
		results.onBackPressed();
		AppRunner.result(form, results);
		// With the server stopped, the next search cannot reach the planner.
		AppRunner.server().stop();
		try
		{
			results = Trips.search(form);
			assertEquals("Le service de recherche d'itinéraire est indisponible. Réessayez plus tard.",
					Trips.text(results, R.id.journeysynthesis_activity_tv_message));
		}
		finally
		{
			// AppRunner.server() builds and starts a new server only once its static field is
			// null, so this reset runs even when an assertion fails and later tests still get a
			// running server.
			ReflectionHelpers.setStaticField(AppRunner.class, "server", null);
			AppRunner.server();
		}
	}

	@Test
	public void eachModeAsksThePlannerForItsTripsAndTheTripsKeepTheirMode() throws Exception
	{
		Activity form = Trips.form();
		Trips.pick(form, R.id.journey_activity_et_start, "Chavant", "Chavant");
		Trips.pick(form, R.id.journey_activity_et_end, "Maupertuis", "Maupertuis");
		// The four arrays are read at the same index: tile, the TripModes fragment expected in the
		// URL, the URL's tail, and the saved mode id. Car and carpooling both ask for CAR and save
		// mode 1, and only carpooling adds CARPOOLING;1.
		int[] tiles = { R.id.journey_activity_ll_choice_mode_transit, R.id.journey_activity_ll_choice_mode_car, R.id.journey_activity_ll_choice_mode_carpooling };
		String[] asked = { "&TripModes=PT|&", "&TripModes=CAR|&", "&TripModes=CAR|&" };
		String[] options = { "&SpecificOptions=", "&SpecificOptions=", "&SpecificOptions=CARPOOLING;1" };
		int[] modes = { 0, 1, 1 };
		for (int i = 0; i < tiles.length; i++)
		{
			AppRunner.tap(form.findViewById(tiles[i]));
			Activity results = Trips.search(form);
			List<oJourneyDetailed> trips = stored(results);
			// The request URL is saved with each trip, so the first trip shows what was asked.
			String request = trips.get(0).getRequestUrl();
			assertTrue(request, request.contains(asked[i]) && request.endsWith(options[i]));
			for (oJourneyDetailed trip : trips)
				assertEquals(modes[i], trip.getModeId());
			// Going back to the form after each round keeps the two ends picked, and the next tile
			// is tapped on the live form.
			results.onBackPressed();
			AppRunner.result(form, results);
		}
	}
}
