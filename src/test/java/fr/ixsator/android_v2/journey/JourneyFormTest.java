/*
 * Robolectric tests of the journey form: picking ends through the selection screen, swapping them,
 * setting time, arrival mode, travel mode and preferences, and starting the form from "geo:"
 * links. Results are checked on screen, in the planner request URL of the stored trips and in the
 * stored oJourney read through the "journey_id" extra. Trips.stopServices runs after each test.
 */
package fr.ixsator.android_v2.journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.CompoundButton;
import android.widget.ListView;

import fr.ixsator.android_v2.AppRunner;
import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.svc.ServiceGpsLogger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JourneyFormTest
{
	/**
	 * Ids of the start and end fields, used by Trips.pick and Trips.text.
	 */
	private static final int START = R.id.journey_activity_et_start;
	private static final int END = R.id.journey_activity_et_end;

	@After
	public void stopServices()
	{
		Trips.stopServices();
	}

	@Test
	public void endsFromTheDatabaseTheWebServiceAndTheHistoryAreSwappedAndSearched() throws Exception
	{
		Activity form = Trips.form();
		Trips.pick(form, START, "Chavant", "Chavant");
		// the database lists another street first; the web service finds this one, at its number
		Activity select = Trips.pick(form, END, "12 cours jean jaures", "Cours Jean Jaurès");
		assertEquals("Chavant (Grenoble)", Trips.text(form, START));
		assertEquals("12 Cours Jean Jaurès (Grenoble)", Trips.text(form, END));
		oJourney journey = (oJourney) G.app.getDB().getJourney(select.getIntent().getIntExtra("journey_id", 0));
		// The arrival latitude, stored as text, must be within 1e-5 of the position of number 12
		// on street 3001 of the data set.
		assertEquals(AppRunner.server().getData().streets.get(3001).position(12)[0], Double.parseDouble(journey.getArrivalLatitude()), 1e-5);

		// with no text the start field offers the points used before, not the arrival
		AppRunner.tap(form.findViewById(START));
		// Tapping the empty start field opens the selection screen without a query.
		select = AppRunner.follow(form, 1000);
		ListView list = (ListView) select.findViewById(R.id.journeyselect_activity_lv_results);
		assertEquals(1, list.getCount());
		// Only the point used before as a start is offered, not the arrival.
		assertEquals("Chavant", ((IMapProximityItem) list.getItemAtPosition(0)).getName());
		select.onBackPressed();
		// The result of the selection screen is handed back to the form so it can go on with both
		// ends as they were.
		AppRunner.result(form, select);

		shadowOf(form).clickMenuItem(R.id.swap_od);
		// Lets the swap take effect before the fields are read.
		AppRunner.pass(600);
		assertEquals("12 Cours Jean Jaurès (Grenoble)", Trips.text(form, START));
		assertEquals("Chavant (Grenoble)", Trips.text(form, END));

		Activity results = Trips.search(form);
		assertEquals("12 Cours Jean Jaurès (Grenoble)", Trips.text(results, R.id.journeysynthesis_activity_tv_start));
		assertTrue(((ListView) results.findViewById(R.id.journeysynthesis_activity_lv_results)).getCount() > 0);
	}

	@Test
	public void timeArrivalModeAndPreferencesGoIntoThePlannerRequest() throws Exception
	{
		Activity form = Trips.form();
		Trips.pick(form, START, "Chavant", "Chavant");
		Trips.pick(form, END, "Gares", "Gares");

		Trips.time(form, R.id.journey_activity_btn_time, 18, 30);
		AppRunner.tap(form.findViewById(R.id.journey_activity_tv_type));
		// The second item of the type dialog sets the time to mean arrival.
		shadowOf(Trips.dialog()).clickOnItem(1);
		assertEquals("Arrivée", Trips.text(form, R.id.journey_activity_tv_type));
		assertEquals("18:30", Trips.text(form, R.id.journey_activity_btn_time));

		AppRunner.tap(form.findViewById(R.id.journey_activity_ll_choice_mode_bike));
		shadowOf(form).clickMenuItem(R.id.settings);
		Activity settings = AppRunner.follow(form, 500);
		((CompoundButton) settings.findViewById(R.id.settingsjourney_activity__carsharing_switch)).setChecked(true);
		settings.onBackPressed();

		Activity results = Trips.search(form);
		// Request URL of the first trip stored for the results' journey.
		String request = Trips.stored(results.getIntent().getIntExtra("journey_id", 0)).get(0).getRequestUrl();
		// The chosen time and arrival mode must appear in the request's Date and DateType
		// parameters.
		assertTrue(request, request.contains("&Date=2030-01-15_18-30&DateType=ARRIVAL&"));
		assertTrue(request, request.contains("&TripModes=BIKE|&"));
		// The car-sharing switch from the settings screen must be the last parameter of the
		// request.
		assertTrue(request, request.endsWith("&SpecificOptions=CARSHARING;1"));
		// The results header repeats the mode, the form's date and the time.
		assertEquals("Arrivée " + Trips.text(form, R.id.journey_activity_btn_date) + " 18:30", Trips.text(results, R.id.journeysynthesis_activity_tv_date));
	}

	@Test
	public void myPositionAndAGeoLinkBecomeStreetsForTheSearch() throws Exception
	{
		Trips.form();
		// Sets the device position, then runs the GPS logger service so the app knows it before
		// the geo link arrives.
		AppRunner.at(45.1855, 5.7320);
		AppRunner.runService(ServiceGpsLogger.class);

		// a map app opens "geo:" at the Gares: Android finds the journey form for it
		Context app = RuntimeEnvironment.getApplication();
		Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:45.1913,5.7147"));
		// Finds through the package manager which activity handles the "geo:" intent and makes the
		// intent explicit for it. If no activity matches, resolveActivity returns null and this
		// line throws.
		geo.setComponent(new ComponentName(app, app.getPackageManager().resolveActivity(geo, 0).activityInfo.name));
		Activity form = AppRunner.start(geo);
		assertEquals("Ma position", Trips.text(form, START));
		AppRunner.pass(300);
		final Activity[] results = new Activity[1];
		// Polls the started intents and starts the first one that names a component; intents
		// without one are skipped.
		AppRunner.waitFor(() -> {
			Intent next = AppRunner.nextStarted();
			if (next != null && next.getComponent() != null)
				results[0] = AppRunner.start(next);
			return results[0] != null;
		});
		// The "geo:" point must be turned into a street for the end, and the position into a
		// street for the search's start.
		assertEquals("Avenue Alsace-Lorraine (Grenoble)", Trips.text(form, END));
		assertEquals("Rue Félix Poulat (Grenoble)", Trips.text(results[0], R.id.journeysynthesis_activity_tv_start));
		oJourney journey = (oJourney) G.app.getDB().getJourney(results[0].getIntent().getIntExtra("journey_id", 0));
		// The stored start keeps type 3 and the latitude given to AppRunner.at, as text.
		assertEquals(3, journey.getStartType());
		assertEquals("45.1855", journey.getStartLatitude());
	}
}
