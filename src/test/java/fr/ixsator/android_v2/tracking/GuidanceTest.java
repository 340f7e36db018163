/*
 * Drives a tracked journey by setting GPS fixes and running one guidance pass per fix, then reads
 * the tracking notification, the banner on the journey map, and the problem and re-plan dialogs.
 * trackWithMap must run first in each test: it plans and tracks a journey, opens its map through
 * the notification, and sets the journey and map fields the other helpers read. at sets the
 * position, asks TrackingTools for a pass on that journey id, and lets 50 ms run before returning
 * the notification text.
 */
package fr.ixsator.android_v2.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import fr.ixsator.android_v2.AppRunner;
import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.hour.Screens;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.tool.TrackingTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Guidance of a tracked journey from the GPS positions: notifications, arrival, problems. */
@RunWith(RobolectricTestRunner.class)
public class GuidanceTest
{
	/** A re-plan needs a transit trip: the tests run at 10:00 local time, when the lines run. */
	@Before
	public void daytime()
	{
		Screens.localTime(10, 0);
	}

	@After
	public void stopServices()
	{
		Tracked.stopServices();
		// Paired with Screens.localTime in daytime.
		Screens.realZone();
	}

	/**
	 * Both fields are set by trackWithMap and hold the state of the current test only.
	 */
	private oJourneyDetailed journey;
	private Activity map;

	private void trackWithMap(int from, int to, String modes) throws Exception
	{
		Activity home = AppRunner.home();
		journey = Tracked.plan(home, from, to, modes);
		Tracked.track(home, journey);
		// The second notification action is the "Voir" one; sending it starts the map screen,
		// which nextStarted then returns.
		Tracked.notification().actions[1].actionIntent.send();
		map = AppRunner.start(AppRunner.nextStarted());
	}

	/** A GPS fix, then a guidance pass; returns the text of the tracking notification. */
	private String at(double latitude, double longitude) throws Exception
	{
		AppRunner.at(latitude, longitude);
		// The pass is run directly rather than waiting for the polling alarm, so each fix gets
		// exactly one pass.
		TrackingTools.proximityTracking(journey.getId());
		// The 50 ms let posted work finish, so the notification text read next reflects this fix.
		AppRunner.pass(50);
		return Tracked.text();
	}

	private String banner()
	{
		return ((TextView) map.findViewById(R.id.display_tracking_notification)).getText().toString();
	}

	@Test
	public void boardingNextStopAndAlightingAreNotified() throws Exception
	{
		// 2001 lies in 2000 to 2999, so Tracked.plan plans to a place; "TRAMWAY WALK" picks the
		// solution with a tram section followed by a walking section.
		trackWithMap(1111, 2001, "TRAMWAY WALK");
		Tracked.fixAt(1111);

		assertEquals("Montez à Échirolles Gare", at(45.14810, 5.71070));
		assertEquals("Montez à Échirolles Gare", banner());
		// Mid-route the notification names the last stop, while the banner asserted next shows the
		// next step.
		assertEquals("Dernier arrêt : Chavant", at(45.15900, 5.71850));
		assertEquals("Prochaine étape : Chavant", banner());
		assertEquals("Descendez à Chavant", at(45.18530, 5.73220));
		assertEquals("Descendez à Chavant", banner());
	}

	@Test
	public void reachingTheLastStopEndsTheTracking() throws Exception
	{
		trackWithMap(1111, 1011, "TRAMWAY");
		Tracked.fixAt(1111);
		// The first fix near the boarding stop starts the ride, so the later fix at the end is
		// handled as an arrival.
		at(45.14810, 5.71070);

		assertEquals("Vous êtes arrivé à destination.", at(45.18970, 5.71900));
		Intent end = AppRunner.nextStarted();
		assertEquals(6, end.getIntExtra(TrackingAlertDialogActivity.INTENT_EXTRA_PROBLEM_TYPE, 0));
		AppRunner.start(end);
		assertEquals("Trajet terminé", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		// trackedId returns 0 when no journey is tracked, so arrival also ends the tracking.
		assertEquals(0, Tracked.trackedId());
	}

	@Test
	public void recalculationWithoutSolutionOffersToTryAgain() throws Exception
	{
		trackWithMap(1111, 1011, "TRAMWAY");
		Tracked.fixAt(1111);
		at(45.14810, 5.71070);

		// This fix is far from the planned route, so the problem screen opens, and the re-plan
		// asked for from here finds no solution.
		at(45.76000, 4.84000);
		AppRunner.start(AppRunner.nextStarted());
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Polls up to 100 times, 50 ms each, and stops as soon as a new dialog replaces the one
		// just answered.
		for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == ask; i++)
			AppRunner.pass(50);
		assertEquals("Le nouvel itinéraire n'a pas pu être calculé. Voulez-vous réessayer ?",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	/** The tram of 1111 tracked from its first stop, then a fix at a point off its route: the problem screen asked for. */
	private Intent offRouteAt(double latitude, double longitude) throws Exception
	{
		trackWithMap(1111, 1011, "TRAMWAY");
		Tracked.fixAt(1111);
		at(45.14810, 5.71070);
		at(latitude, longitude);
		return AppRunner.nextStarted();
	}

	@Test
	public void offRouteRaisesTheProblemThenRecalculatesFromThePosition() throws Exception
	{
		// Problem type 10 comes with the "too far" description.
		Intent problem = offRouteAt(45.15800, 5.70000);
		assertEquals(10, problem.getIntExtra(TrackingAlertDialogActivity.INTENT_EXTRA_PROBLEM_TYPE, 0));
		assertEquals("Vous êtes trop loin de votre trajet.", problem.getStringExtra(TrackingAlertDialogActivity.INTENT_EXTRA_PROBLEM_DESCRIPTION));

		AppRunner.start(problem);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Nouvel itinéraire", shadowOf(ask).getTitle());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == ask; i++)
			AppRunner.pass(50);
		AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Un nouvel itinéraire a été calculé depuis votre position.", shadowOf(done).getMessage());
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRunner.pass(50);

		// Accepting the new route finishes the old map and starts a map of the same class for the
		// newly tracked journey, whose id differs from the first one.
		assertTrue(map.isFinishing());
		Intent newMap = AppRunner.nextStarted();
		assertEquals(map.getClass().getName(), newMap.getComponent().getClassName());
		assertNotEquals(journey.getId(), Tracked.trackedId());
		assertEquals(Tracked.trackedId(), newMap.getIntExtra("journeydetailed_id", 0));
	}

	@Test
	public void tooFarAlertOpenedOnceTrackingIsStoppedJustCloses() throws Exception
	{
		Intent problem = offRouteAt(45.19400, 5.71000);

		// The first notification action asks before stopping; tapping yes ends the tracking, so
		// the problem screen started after that finishes at once.
		Tracked.notification().actions[0].actionIntent.send();
		AppRunner.tap(AppRunner.start(AppRunner.nextStarted()).findViewById(R.id.tracking_dialog_activity_btn_yes));
		assertEquals(0, Tracked.trackedId());
		assertTrue(AppRunner.start(problem).isFinishing());
	}
}
