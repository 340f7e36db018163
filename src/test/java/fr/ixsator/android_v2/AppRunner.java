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
