/*
 * Robolectric tests of ServiceMain, which schedules the app's polling services as repeating alarms
 * and starts the GPS logger with a minTime extra. homeWithServiceMain opens home, then starts
 * ServiceMain with a battery level and keeps it in svc so the @After method can destroy it.
 * alarms() and gpsStarts() read back what the service asked of AlarmManager and of the
 * application. Tests compare poll intervals and GPS minTime before and after changes in network,
 * foreground state and battery.
 */
package fr.ixsator.android_v2.svc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Bundle;

import fr.ixsator.android_v2.AppRunner;
import fr.ixsator.android_v2.api.services.IServiceGpsCallback;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import androidx.test.platform.app.InstrumentationRegistry;

@RunWith(RobolectricTestRunner.class)
public class ServiceMainTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceMain svc;

	@After
	public void stopService()
	{
		// svc stays null when a test fails before starting the service, and the guard skips
		// onDestroy in that case.
		if (svc != null)
			svc.onDestroy();
	}

	/** The battery level as the phone broadcasts it (sticky). */
	private void battery(int level) throws InterruptedException
	{
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, level);
		// With a scale of 100, the level is a percentage, so battery(10) means 10 %.
		battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
		// Sent as a sticky broadcast, so receivers registered later still get the last battery
		// state.
		app.sendStickyBroadcast(battery);
		AppRunner.pass(100);
	}

	/** Home screen, then ServiceMain as Android runs the service AppMain started and bound, in a new process. */
	private Activity homeWithServiceMain(int batteryLevel) throws Exception
	{
		Activity home = AppRunner.home();
		svc = AppRunner.serviceMain(batteryLevel);
		return home;
	}

	/** Scheduled repeating alarms: service simple name → interval in seconds. */
	private Map<String, Long> alarms()
	{
		Map<String, Long> alarms = new TreeMap<String, Long>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
		{
			String cls = shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
			// The key is the class name after its last dot, for example "ServiceDisruption"; the
			// interval is converted from ms to seconds, so 60000 becomes 60.
			alarms.put(cls.substring(cls.lastIndexOf('.') + 1), alarm.interval / 1000);
		}
		return alarms;
	}

	private static long minTime(Intent gps)
	{
		// Returns -1 when a start request has no minTime extra.
		return gps.getLongExtra("minTime", -1);
	}

	/** The start requests of the GPS logger, oldest first. */
	private List<Intent> gpsStarts()
	{
		List<Intent> starts = new ArrayList<Intent>();
		for (Intent intent : shadowOf(app).getAllStartedServices())
			if (intent.getComponent().getClassName().equals(ServiceGpsLogger.class.getName()))
				starts.add(intent);
		return starts;
	}

	private Intent lastGpsStart()
	{
		List<Intent> starts = gpsStarts();
		// Throws if no GPS start was recorded, so callers rely on ServiceMain having started the
		// logger.
		return starts.get(starts.size() - 1);
	}

	@Test
	public void serviceMainSchedulesEveryPollingServiceOnAConnectedNetwork() throws Exception
	{
		homeWithServiceMain(80);

		// The running service is the one registered as G.app.svc.
		assertSame(svc, G.app.svc);
		Map<String, Long> expected = new TreeMap<String, Long>();
		expected.put("ServiceBikeStationAvailibility", 60L);
		expected.put("ServiceParkingAvailibility", 60L);
		expected.put("ServiceDisruption", 300L);
		expected.put("ServiceFavoriteDisruptions", 600L);
		expected.put("ServiceCrowdSourcing", 120L);
		expected.put("ServiceRoadTrafficEvent", 120L);
		expected.put("ServiceRoadTrafficAsset", 300L);
		assertEquals(expected, alarms());
		assertTrue(((oState) G.app.getDB().getState()).getData() > 0);
		assertEquals(80, ((oState) G.app.getDB().getState()).getBattery());
		// In the foreground with 80 % battery, the GPS logger is started with a minTime of 10000.
		assertEquals(10000, minTime(lastGpsStart()));

		// the network goes
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppRunner.pass(100);
		assertTrue(alarms().isEmpty());
		assertEquals(0, ((oState) G.app.getDB().getState()).getData());
	}

	@Test
	public void aFiredPollLogsItsDataConsumption() throws Exception
	{
		homeWithServiceMain(80);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Only the parking alarm is fired; runService then runs the service that alarm starts.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(ServiceParkingAvailibility.class.getName()))
				alarms.fireAlarm(alarm);
		AppRunner.runService(ServiceParkingAvailibility.class);
		// The log row is written asynchronously, so the test waits for the table to have at least
		// one row.
		AppRunner.waitFor(() -> DatabaseUtils.queryNumEntries(G.app.getDB().getReadableDatabase(), "ServiceLog") > 0);

		Cursor c = G.app.getDB().getReadableDatabase().rawQuery("SELECT servicelogname, servicelogbandwidthconsumption FROM ServiceLog", null);
		assertTrue(c.moveToFirst());
		assertEquals("ServiceParkingAvailibility", c.getString(0));
		// A fired poll must log a positive bandwidth figure.
		assertTrue(c.getLong(1) > 0);
		c.close();
	}

	@Test
	public void aGpsPositionIsSavedAndHandedToTheCallbacks() throws Exception
	{
		homeWithServiceMain(80);
		final List<String> calls = new ArrayList<String>();
		G.addServiceCallBack(new IServiceGpsCallback()
		{
			public void refreshPosition() { calls.add("position " + G.app.getLastPosition().getLatitude()); }
			public void onProviderDisabled(String provider) {}
			public void onProviderEnabled(String provider) {}
			public void onStatusChanged(String provider, int status, Bundle extras) {}
			public void onGpsStatusChanged(boolean started, int event) { calls.add("started " + started); }
		});
		// The logger is started after the callback is added, so the callback sees the "started"
		// event.
		AppRunner.runService(ServiceGpsLogger.class);

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(45.1913);
		fix.setLongitude(5.7146);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		AppRunner.pass(100);

		oPosition last = G.app.getLastPosition();
		assertEquals(45.1913, last.getLatitude(), 1e-6);
		assertEquals(5.7146, last.getLongitude(), 1e-6);
		// The order matters: the GPS-started event comes before the position refresh.
		assertEquals("[started true, position 45.1913]", calls.toString());
	}

	@Test
	public void intervalsFollowTheForegroundAndBatteryState() throws Exception
	{
		Activity home = homeWithServiceMain(80);

		// the user leaves the app
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(home);
		AppRunner.pass(1000);
		assertFalse(G.app.isForeground);
		// In the background, the bike poll goes from 60 to 300 seconds.
		assertEquals(Long.valueOf(300), alarms().get("ServiceBikeStationAvailibility"));
		// In the background, the GPS minTime goes from 10000 to 60000.
		assertEquals(60000, minTime(lastGpsStart()));

		// the battery runs low, then the user comes back
		battery(10);
		// The 10 % level sets the low-battery flag.
		assertTrue(G.app.isLowBattery);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
		AppRunner.pass(1000);
		// In the foreground on a low battery, intervals double: bike goes from 60 to 120 and
		// favourites from 600 to 1200, while GPS minTime goes from 10000 to 20000.
		assertEquals(Long.valueOf(120), alarms().get("ServiceBikeStationAvailibility"));
		assertEquals(Long.valueOf(1200), alarms().get("ServiceFavoriteDisruptions"));
		assertEquals(20000, minTime(lastGpsStart()));

		// in the background on a low battery the GPS is off
		int gpsStarts = gpsStarts().size();
		// Sends the background state straight to the service rather than through activity
		// callbacks.
		G.app.svc.launch("app_state_background", 1L);
		AppRunner.pass(1000);
		assertEquals(Long.valueOf(600), alarms().get("ServiceBikeStationAvailibility"));
		// On a low battery in the background, the bike poll is 600 seconds and no new GPS start is
		// recorded.
		assertEquals(gpsStarts, gpsStarts().size());
	}
}
