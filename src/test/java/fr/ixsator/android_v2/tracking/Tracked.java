package fr.ixsator.android_v2.tracking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import fr.ixsator.android_v2.AppRunner;
import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.itinisere.journey.JourneyDetailedActivity;
import fr.ixsator.android_v2.journey.JourneyPreference;
import fr.ixsator.android_v2.json.Journey;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.svc.ServiceGpsLogger;
import fr.ixsator.android_v2.svc.ServiceMain;
import fr.ixsator.android_v2.svc.ServiceTracking;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * A journey planned by the app's planner call (as the results screen sends it) and tracked from
 * its detail screen.
 */
final class Tracked
{
	private static ServiceMain main;

	private Tracked() {}

	/**
	 * Plans from a stop to a stop, or to a place (ids 2001…), for tomorrow 10:00 and stores the
	 * answer as the results screen does; returns the solution whose sections have these modes.
	 */
	@SuppressWarnings("unchecked")
	static oJourneyDetailed plan(Activity home, int fromStop, int to, String modes) throws Exception
	{
		final oJourney journey = new oJourney();
		oStop start = G.app.getDB().getStop(fromStop);
		journey.setStartId(fromStop);
		journey.setStartType(1);
		journey.setStartName(start.getName());
		journey.setStartLatitude(start.getLatitude());
		journey.setStartLongitude(start.getLongitude());
		oPlace place = to >= 2000 && to < 3000 ? G.app.getDB().getPlace(to) : null;
		journey.setArrivalId(to);
		journey.setArrivalType(place != null ? 2 : 1);
		journey.setArrivalName(place != null ? place.getName() : G.app.getDB().getStop(to).getName());
		journey.save();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);
		tomorrow.set(Calendar.HOUR_OF_DAY, 10);
		tomorrow.set(Calendar.MINUTE, 0);
		final Object[] result = new Object[1];
		Journey.launchJourneySynthesis(home, journey, G.app.getUser_2(), tomorrow.getTime(), 0, new HttpAsync()
		{
			@Override
			public void onSuccess()
			{
				result[0] = Journey.saveMergedJourneys(G.app.getDB(), journey, new String(response), 0, false, url, 0, 1,
						new HashSet<JourneyPreference>());
			}
		});
		for (int i = 0; i < 100 && result[0] == null; i++)
			AppRunner.pass(50);
		for (oJourneyDetailed solution : ((Pair<Integer, List<oJourneyDetailed>>) result[0]).second)
		{
			StringBuilder sectionModes = new StringBuilder();
			for (oJourneyDetailedSection section : G.app.getDB().getJourneysDetailedSectionByJourneyDetailedAsList(solution.getId()))
				sectionModes.append(sectionModes.length() > 0 ? " " : "").append(section.getTransportMode());
			if (sectionModes.toString().equals(modes))
				return solution;
		}
		throw new AssertionError("no " + modes + " solution");
	}

	/**
	 * With the main service and the GPS logger it starts running, opens the detail screen of the
	 * solution and taps its tracking switch.
	 */
	static Activity track(Activity home, oJourneyDetailed solution) throws Exception
	{
		main = AppRunner.serviceMain(80);
		AppRunner.runService(ServiceGpsLogger.class);
		Activity detail = AppRunner.start(new Intent(home, JourneyDetailedActivity.class).putExtra("journeydetailed_id", solution.getId()));
		AppRunner.tap(detail.findViewById(R.id.journey_detailed_switch_tracking_switch));
		AppRunner.pass(300);
		return detail;
	}

	/** Android stops the main service at the end of the test (its receivers are the process's). */
	static void stopServices()
	{
		if (main != null)
			main.onDestroy();
		main = null;
	}

	static void fixAt(int stopId)
	{
		oStop stop = G.app.getDB().getStop(stopId);
		AppRunner.at(Double.parseDouble(stop.getLatitude()), Double.parseDouble(stop.getLongitude()));
	}

	/** The persistent tracking notification (id 30), or null. */
	static Notification notification()
	{
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(30);
	}

	static String text()
	{
		return notification().extras.getString(Notification.EXTRA_TEXT);
	}

	/** When the alarm set to start the tracking service goes off, 0 without one. */
	static long pollingAt()
	{
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
			if (alarm.operation != null && ServiceTracking.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
				return alarm.triggerAtTime;
		return 0;
	}

	static int trackedId()
	{
		oJourney tracked = JourneyTracking.getCurrentlyTrackedJourney();
		return tracked == null ? 0 : tracked.getJourneyDetailedTracked().getId();
	}
}
