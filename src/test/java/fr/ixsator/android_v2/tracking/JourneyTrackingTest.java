/*
 * Covers turning tracking on and off from the detail switch, the notification's stop action and
 * the prompt shown when leaving the app. Also covers refusal while location is off, the polling
 * alarm that runs the tracking service, a road event on a car journey and the next turn shown on
 * the car map. Each test starts on the home screen, plans with Tracked.plan and turns tracking on
 * with Tracked.track. State is read back through Tracked: trackedId is 0 with no tracked journey,
 * notification is the one with id 30 or null, and pollingAt is 0 without a ServiceTracking alarm.
 */
package fr.ixsator.android_v2.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import fr.ixsator.android_v2.AppRunner;
import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.itinisere.journey.JourneyMapActivity;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.svc.ServiceTracking;
import fr.ixsator.android_v2.tool.TrackingTools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Tracking a planned journey: on and off, the polling service, road events and the map. */
@RunWith(RobolectricTestRunner.class)
public class JourneyTrackingTest
{
	@After
	public void stopServices()
	{
		// Destroys the main service started by Tracked.track, so its receivers do not reach the
		// next test.
		Tracked.stopServices();
	}

	@Test
	public void detailSwitchStartsThenStopsTracking() throws Exception
	{
		Activity home = AppRunner.home();
		oJourneyDetailed tram = Tracked.plan(home, 1111, 1011, "TRAMWAY");
		Activity detail = Tracked.track(home, tram);

		assertEquals(tram.getId(), Tracked.trackedId());
		Notification notification = Tracked.notification();
		assertEquals("Trajet suivi", notification.extras.getString(Notification.EXTRA_TITLE));
		// FLAG_ONGOING_EVENT marks the notification as ongoing, so the user cannot dismiss it
		// while tracking lasts.
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals("Arrêter le suivi", notification.actions[0].title);
		assertEquals("Voir", notification.actions[1].title);
		assertTrue(Tracked.pollingAt() > 0);

		// A second tap on the same switch turns tracking off; the 300 ms let the stop finish
		// before the checks.
		AppRunner.tap(detail.findViewById(R.id.journey_detailed_switch_tracking_switch));
		AppRunner.pass(300);
		assertEquals(0, Tracked.trackedId());
		assertNull(Tracked.notification());
		assertEquals(0, Tracked.pollingAt());
	}

	@Test
	public void trackingIsRefusedWhileTheLocationIsOff() throws Exception
	{
		Activity home = AppRunner.home();
		// The GPS provider is off before the switch is tapped, so the app refuses to track.
		shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Activity detail = Tracked.track(home, Tracked.plan(home, 1111, 1011, "TRAMWAY"));

		assertEquals(0, Tracked.trackedId());
		// The refused switch is left unchecked and a dialog asks to turn location on.
		assertFalse(((CompoundButton) detail.findViewById(R.id.journey_detailed_switch_tracking_switch)).isChecked());
		Dialog gps = ShadowDialog.getLatestDialog();
		assertEquals("Activez la localisation pour utiliser votre position.", ((TextView) gps.findViewById(R.id.dialog_popup_desc)).getText().toString());
		AppRunner.tap(gps.findViewById(R.id.dialog_popup_btn_yes));
		// Yes on that dialog opens the system location settings.
		assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", AppRunner.nextStarted().getAction());
	}

	@Test
	public void trackingAlarmRunsAGuidancePassThenComesBack() throws Exception
	{
		Activity home = AppRunner.home();
		Tracked.track(home, Tracked.plan(home, 1111, 1011, "TRAMWAY"));
		Tracked.fixAt(1111);
		Tracked.fixAt(1111);

		long polling = Tracked.pollingAt();
		// Starts ServiceTracking with the intent its alarm would send, as if the alarm had fired.
		AppRunner.runService(AppRunner.alarmIntent(ServiceTracking.class), 0);
		assertEquals("Montez à Échirolles Gare", Tracked.text());
		// After the pass the service schedules its next run, so the alarm time moves later than
		// the one read before.
		AppRunner.pass(1100);
		assertTrue(Tracked.pollingAt() > polling);
	}

	@Test
	public void notificationStopActionAsksBeforeStopping() throws Exception
	{
		Activity home = AppRunner.home();
		Tracked.track(home, Tracked.plan(home, 1111, 1011, "TRAMWAY"));

		// The first action opens a confirmation screen; no only closes it and keeps the journey
		// tracked, while yes below stops tracking and clears the notification and the alarm.
		Tracked.notification().actions[0].actionIntent.send();
		Activity ask = AppRunner.start(AppRunner.nextStarted());
		assertTrue(AppRunner.describe(ask).contains("Arrêter le suivi de ce trajet ?"));
		AppRunner.tap(ask.findViewById(R.id.tracking_dialog_activity_btn_no));
		assertTrue(ask.isFinishing());
		assertTrue(Tracked.trackedId() > 0);

		Tracked.notification().actions[0].actionIntent.send();
		ask = AppRunner.start(AppRunner.nextStarted());
		AppRunner.tap(ask.findViewById(R.id.tracking_dialog_activity_btn_yes));
		assertEquals(0, Tracked.trackedId());
		assertNull(Tracked.notification());
		assertEquals(0, Tracked.pollingAt());
	}

	@Test
	public void quittingWhileTrackedAsksWhetherToKeepTracking() throws Exception
	{
		Activity home = AppRunner.home();
		Tracked.track(home, Tracked.plan(home, 1111, 1011, "TRAMWAY"));

		// Leaving the home screen with a tracked journey asks whether tracking should go on after
		// the app closes; no stops it, removes the notification and dismisses the dialog.
		home.onBackPressed();
		Dialog keep = ShadowDialog.getLatestDialog();
		assertEquals("Un trajet est suivi. Voulez-vous garder son suivi actif après avoir quitté l'application ?",
				((TextView) keep.findViewById(R.id.dialog_popup_desc)).getText().toString());
		AppRunner.tap(keep.findViewById(R.id.dialog_popup_btn_no));
		assertEquals(0, Tracked.trackedId());
		assertNull(Tracked.notification());
		assertTrue(ShadowDialog.getLatestDialog() != keep);
	}

	@Test
	public void roadEventOnTheTrackedCarJourneyRaisesTheProblemDialog() throws Exception
	{
		Activity home = AppRunner.home();
		// A car journey between stops 1611 and 1411; the road event is raised by the service pass
		// below.
		Tracked.track(home, Tracked.plan(home, 1611, 1411, "PRIVATE_VEHICLE"));
		Tracked.fixAt(1611);
		Tracked.fixAt(1611);

		String tracking = Tracked.text();
		AppRunner.runService(AppRunner.alarmIntent(ServiceTracking.class), 0);
		// Polls up to 100 times, 50 ms each, until the notification text differs from the one
		// before the pass.
		for (int i = 0; i < 100 && Tracked.text().equals(tracking); i++)
			AppRunner.pass(50);
		assertEquals("Une perturbation a été détectée sur votre itinéraire routier", Tracked.text());
		Intent alert = AppRunner.nextStarted();
		// Problem type 13 comes with the road disruption reason shown on the problem screen.
		assertEquals(13, alert.getIntExtra(TrackingAlertDialogActivity.INTENT_EXTRA_PROBLEM_TYPE, 0));

		Activity problem = AppRunner.start(alert);
		assertEquals("Une perturbation a été détectée sur votre itinéraire routier",
				((TextView) problem.findViewById(R.id.tracking_alert_dialog_activity_tv_problem_reason)).getText().toString());
		// Cancel on the problem screen stops the tracking and shows a message confirming it.
		AppRunner.tap(problem.findViewById(R.id.tracking_alert_dialog_activity_btn_cancel));
		AppRunner.pass(300);
		assertEquals("Vous avez choisi d'arrêter le suivi de ce trajet.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		assertEquals(0, Tracked.trackedId());
	}

	@Test
	public void mapOfTheTrackedCarJourneyShowsTheNextTurn() throws Exception
	{
		Activity home = AppRunner.home();
		oJourneyDetailed car = Tracked.plan(home, 1001, 1041, "PRIVATE_VEHICLE");
		Tracked.track(home, car);
		Tracked.notification().actions[1].actionIntent.send();
		Activity map = AppRunner.start(AppRunner.nextStarted());
		assertTrue(map instanceof JourneyMapActivity);

		Tracked.fixAt(1001);
		Tracked.fixAt(1001);
		// The pass is run directly so the map shows the first turn of the car route from stop
		// 1001.
		TrackingTools.proximityTracking(car.getId());
		AppRunner.pass(100);
		assertEquals("Tournez à gauche vers Avenue Alsace-Lorraine", ((TextView) map.findViewById(R.id.display_gps_message)).getText().toString());
		// The distance to the turn is shown as whole metres followed by " m".
		assertTrue(((TextView) map.findViewById(R.id.display_gps_distance)).getText().toString().matches("\\d+ m"));
		assertTrue(map.findViewById(R.id.gps_informations_displayer).isShown());
	}
}
