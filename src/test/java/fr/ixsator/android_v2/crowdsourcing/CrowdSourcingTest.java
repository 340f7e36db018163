/*
 * Robolectric tests of crowd-sourced traffic reports. One report made from the car tab's map is
 * posted and comes back with the poll service. An event near the user prompts a still-there
 * question, and a report made offline is stored and later sent from the saved list. The helpers
 * drive the screens through AppRunner: map places the user and opens the map, poll runs the
 * service from its alarm, and untilShown waits on the described text because server answers arrive
 * asynchronously. Results are checked in the database reached through G.app and in badge
 * broadcasts.
 */
package fr.ixsator.android_v2.crowdsourcing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import fr.ixsator.android_v2.AppRunner;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.crowdsourcing.dialog.CrowdSourcingDialogBoxController;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.svc.ServiceCrowdSourcing;
import fr.ixsator.android_v2.svc.ServiceMain;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CrowdSourcingTest
{
	/** The car tab's road traffic map, the user being at the given place. */
	private static Activity map(Activity home, double latitude, double longitude) throws Exception
	{
		// The position is set before the map opens, so the map starts around it.
		AppRunner.at(latitude, longitude);
		AppRunner.tap(home.findViewById(R.id.mode_car_view_action));
		AppRunner.tap(home.findViewById(R.id.ll_action_tab_1));
		return AppRunner.follow(home, 2000);
	}

	/** The crowd-sourcing poll, from the alarm ServiceMain sets. */
	private static void poll() throws Exception
	{
		// startServiceCrowdSourcing arms the alarm, and its intent is then run with up to 20000 ms
		// to finish.
		ServiceMain.startServiceCrowdSourcing();
		AppRunner.runService(AppRunner.alarmIntent(ServiceCrowdSourcing.class), 20000);
	}

	private static View withText(View v, String text)
	{
		// Depth-first search for the first TextView whose text equals text exactly, or null; a
		// matching child subtree is searched twice, once to test it and once to return the match.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (withText(((ViewGroup) v).getChildAt(i), text) != null)
				return withText(((ViewGroup) v).getChildAt(i), text);
		return null;
	}

	/** Waits (at most ms) for the app to answer what the server said. */
	private static void untilShown(Activity activity, String text, long ms) throws Exception
	{
		// Checks every 100 ms of virtual time and stops early once the text appears, but gives up
		// without failing after ms, so callers that need the text must assert it themselves.
		for (long t = 0; t < ms && !AppRunner.describe(activity).contains(text); t += 100)
			AppRunner.pass(100);
	}

	@Test
	public void reportFromTheMapIsPostedAndComesBackWithThePoll() throws Exception
	{
		Activity map = map(AppRunner.home(), 45.1700, 5.7300);
		AppRunner.tap(map.findViewById(R.id.maproadtraffic_activity_rfa_btn));
		AppRunner.pass(500);
		// The button opens the report menu, and its entry is found by its label rather than by id.
		withText(map.getWindow().getDecorView(), "Accident").performClick();
		AppRunner.pass(300);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Accident", shadowOf(dialog).getTitle());
		// The positive button confirms the report, which posts it to the server.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		untilShown(map, "Signalement envoyé", 20000);

		Intent poll = null;
		// Keeps the last ServiceCrowdSourcing intent started so far; that is the one runService
		// executes.
		for (Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices())
			if (started.getComponent().getClassName().equals(ServiceCrowdSourcing.class.getName()))
				poll = started;
		AppRunner.runService(poll, 20000);
		boolean back = false;
		for (CrowdSourcingEvent event : G.app.getDB().getAllCrowdSourcingEvents())
			back |= event.getEventType() == CrowdSourcingEventType.ACCIDENT && event.getLatitude().startsWith("45.17");
		assertTrue(back);
		// An empty not-submitted list shows that the report was marked as sent.
		assertTrue(G.app.getDB().getAllUserSourcingEventsNotSubmitted().isEmpty());
	}

	@Test
	public void eventNearTheUserAsksWhetherItIsStillThere() throws Exception
	{
		Activity home = AppRunner.home();
		poll();
		CrowdSourcingEvent seeded = G.app.getDB().getAllCrowdSourcingEvents().get(0);
		// Adding 0.0001 degree of longitude keeps the user about 8 m from the seeded event at this
		// latitude, close enough to trigger the question.
		Activity map = map(home, Double.parseDouble(seeded.getLatitude()), Double.parseDouble(seeded.getLongitude()) + 0.0001);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(String.valueOf(shadowOf(dialog).getMessage()).contains(seeded.getRoadName()));

		// Answering yes confirms the event; after that it must no longer be among the events to
		// ask about.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		untilShown(map, "confirmé", 20000);
		assertTrue(AppRunner.describe(map).contains("confirmé"));
		for (CrowdSourcingEvent event : G.app.getDB().getAllCrowdSourcingEventsForAsking())
			assertFalse(event.getEventId() == seeded.getEventId());
	}

	@Test
	public void reportSavedOfflineIsSentFromTheSavedList() throws Exception
	{
		// Collects every badge count broadcast, storing -1 when the extra is missing.
		final List<Integer> badge = new ArrayList<Integer>();
		Activity map = map(AppRunner.home(), 45.2100, 5.7000);
		LocalBroadcastManager.getInstance(map).registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				badge.add(intent.getIntExtra(CrowdSourcingMenuFactory.EXTRA_BADGE_COUNT, -1));
			}
		}, new IntentFilter(CrowdSourcingMenuFactory.BROADCAST_CROWD_SOURCING_BADGE_UPDATE));
		ConnectivityManager cm = (ConnectivityManager) map.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection, so the report is stored rather
		// than sent.
		shadowOf(cm).setActiveNetworkInfo(null);

		// The submit dialog is created directly with the map's fragment manager instead of through
		// the map's button.
		new CrowdSourcingDialogBoxController(map.getFragmentManager()).createSubmitDialog();
		AppRunner.pass(200);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Choosing the traffic jam layout and then confirming stores one TRAFFIC event that is not
		// yet submitted.
		dialog.findViewById(R.id.traffic_jam_road_layout).performClick();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.pass(200);
		SmartmovesDB db = G.app.getDB();
		assertEquals(CrowdSourcingEventType.TRAFFIC, db.getAllUserSourcingEventsNotSubmitted().get(0).getEventType());

		// Wi-Fi is reconnected before the saved list opens, so clicking the row can send the
		// report.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		Activity saved = AppRunner.start(new Intent(map, CrowdSourcingEventSavedListActivity.class));
		assertTrue(AppRunner.describe(saved).contains("Bouchon"));
		shadowOf((ListView) saved.findViewById(R.id.crowd_sourcing_saved_list_lv_events)).performItemClick(0);
		untilShown(saved, "Aucun signalement en attente", 20000);
		assertTrue(db.getAllUserSourcingEventsNotSubmitted().isEmpty());
		// The badge went to 1 when the offline report was stored and back to 0 once it was sent.
		assertEquals("[1, 0]", badge.toString());
	}
}
