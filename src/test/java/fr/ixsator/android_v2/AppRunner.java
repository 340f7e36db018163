package fr.ixsator.android_v2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives the app under Robolectric as Android would: the manifest's launcher first, then every
 * activity the current one starts, with app time and real time (for background requests) passing.
 */
public final class AppRunner
{
	private AppRunner() {}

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
