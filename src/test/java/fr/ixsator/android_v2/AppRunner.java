package fr.ixsator.android_v2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.ixsator.android_v2.stubserver.StubServer;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives the app under Robolectric as Android would: the manifest's launcher first, then every
 * activity the current one starts, with app time and real time (for background requests) passing.
 */
public final class AppRunner
{
	private static StubServer server;

	private AppRunner() {}

	/** The stub web-service server on 127.0.0.1:8917, started once for the test run, at network version 1.0. */
	public static synchronized StubServer server()
	{
		if (server == null)
			server = StubServer.start(StubServer.DEFAULT_PORT);
		server.setNetworkVersion("1.0");
		return server;
	}

	/** First start as on a new phone: launcher, splash, network data downloaded from the stub server; returns the screen shown next. */
	public static Activity firstStart() throws Exception
	{
		server();
		return followWhile(start(launcherIntent()), fr.ixsator.android_v2.boot.BootSplashActivity.class,
				fr.ixsator.android_v2.launch.DataBaseDownloadActivity.class);
	}

	/** First start, then "continue without an account" on the member screen: returns the home screen. */
	public static Activity home() throws Exception
	{
		// A new app process: no crouton is left queued from an earlier test's screens
		de.keyboardsurfer.android.widget.crouton.Crouton.cancelAllCroutons();
		Activity member = firstStart();
		tap(member.findViewById(fr.ixsator.android_v2.R.id.member_activity_rl_skip));
		return follow(member, 1500);
	}

	/** The intent Android sends to the launcher activity of the manifest. */
	public static Intent launcherIntent()
	{
		android.content.Context ctx = RuntimeEnvironment.getApplication();
		return ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
	}

	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws ClassNotFoundException
	{
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a phone's screen is touched, not key-driven
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Lets ms of app time pass on the main looper, in small steps that give background threads real time. */
	public static void pass(long ms) throws InterruptedException
	{
		for (long t = 0; t < ms; t += 50)
		{
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Waits (real time, at most 10 s, no app time passing) until the condition holds, running what background threads post to the main thread. */
	public static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception
	{
		for (int i = 0; i < 400 && !condition.call(); i++)
		{
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return condition.call();
	}

	/** The next activity the app asked Android to start, or null. */
	public static Intent nextStarted()
	{
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Runs the service as Android does with the intent the app gave (create, then start command), until it stops itself (at most ms). */
	public static <T extends android.app.Service> T runService(Intent intent, long ms) throws Exception
	{
		@SuppressWarnings("unchecked")
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T service = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
		for (long t = 0; t < ms && !shadowOf(service).isStoppedBySelf(); t += 100)
			pass(100);
		return service;
	}

	/** The intent of the alarm the app set to start the service class, or null. */
	public static Intent alarmIntent(Class<?> service)
	{
		android.app.AlarmManager am = (android.app.AlarmManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ALARM_SERVICE);
		for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms())
		{
			Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
			if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName()))
				return intent;
		}
		return null;
	}

	/** The GPS gives this fix (location allowed), and the app saves it as its last position as ServiceMain does. */
	public static void at(double latitude, double longitude)
	{
		android.app.Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
		android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		fr.ixsator.android_v2.app.G.app.savePosition(fr.ixsator.android_v2.app.G.app.getLastKnownLocation());
	}

	/** Back from the screen shown to the one below it, which comes to the front again. */
	public static void back(Activity shown, Activity below)
	{
		shown.onBackPressed();
		android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnPause(below);
		instrumentation.callActivityOnResume(below);
	}

	/** Follows the started activities for at most ms of app time and returns the last one shown. */
	public static Activity follow(Activity current, long ms) throws Exception
	{
		for (long t = 0; t < ms; t += 250)
		{
			pass(250);
			Intent next = nextStarted();
			if (next != null && next.getComponent() != null)
				current = start(next);
		}
		return current;
	}

	/** Hands the result the finished child set to the parent that started it for a result, as Android does. */
	public static void result(Activity parent, Activity child)
	{
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** A finger down then up on the view, as the touch screen sends it (touch listeners and clicks both see it). */
	public static void tap(View v)
	{
		long now = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Follows the started activities while the one shown is one of the given screens (screens that
	 * wait on a timer or the network), for at most a minute of real time.
	 */
	public static Activity followWhile(Activity current, Class<?>... waiting) throws Exception
	{
		long end = System.currentTimeMillis() + 60000;
		while (java.util.Arrays.asList(waiting).contains(current.getClass()) && System.currentTimeMillis() < end)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			Intent next = nextStarted();
			if (next != null && next.getComponent() != null)
				current = start(next);
		}
		return current;
	}

	/**
	 * Android's part for a service the app started and bound (Robolectric only records those calls): creates the
	 * service, runs onStartCommand with the last intent the app started it with, and hands its binder to the
	 * app's service connections (AppMain's, for ServiceMain, is the only one).
	 */
	public static <T extends android.app.Service> T runService(Class<T> cls)
	{
		android.app.Application app = RuntimeEnvironment.getApplication();
		Intent started = null;
		for (Intent intent : shadowOf(app).getAllStartedServices())
			if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName()))
				started = intent;
		org.robolectric.android.controller.ServiceController<T> service = Robolectric.buildService(cls, started).create();
		if (started != null)
			service.startCommand(0, 1);
		android.os.IBinder binder = service.get().onBind(started);
		if (binder != null)
			for (android.content.ServiceConnection connection : shadowOf(app).getBoundServiceConnections())
				connection.onServiceConnected(new android.content.ComponentName(app, cls), binder);
		return service.get();
	}

	/**
	 * ServiceMain as Android runs the service AppMain started and bound, in a new process, on a
	 * phone whose battery is at the given level and whose network is connected.
	 */
	public static fr.ixsator.android_v2.svc.ServiceMain serviceMain(int batteryLevel) throws Exception
	{
		android.app.Application app = RuntimeEnvironment.getApplication();
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(android.os.BatteryManager.EXTRA_LEVEL, batteryLevel);
		battery.putExtra(android.os.BatteryManager.EXTRA_SCALE, 100);
		app.sendStickyBroadcast(battery);
		app.sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		pass(100);
		fr.ixsator.android_v2.svc.ServiceMain.started = false;
		fr.ixsator.android_v2.svc.ServiceMain svc = runService(fr.ixsator.android_v2.svc.ServiceMain.class);
		pass(1000);
		return svc;
	}

	/** The activity's class and the texts of its visible text views, one per line. */
	public static String describe(Activity activity)
	{
		StringBuilder sb = new StringBuilder(activity.getClass().getName()).append('\n');
		texts(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb)
	{
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append("  ").append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
	}
}
