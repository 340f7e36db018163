package fr.ixsator.android_v2.tool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import fr.ixsator.android_v2.app.G;

/**
 * Opens screens from a screen. The class given may be a core class: its flavour override is
 * opened when there is one (Tools.createIntentByPackage). Screens are started for result with
 * request code 0, which the callers' onActivityResult handle (RESULT_OK there quits the
 * application), and slide in from the right.
 */
public class IntentUtils
{
	public static void callExplicitIntent(Activity activity, Class<?> cls)
	{
		callExplicitIntent(activity, cls, false);
	}

	/**
	 * @param clearTop bring back an open instance of the screen, closing those above it
	 */
	public static void callExplicitIntent(Activity activity, Class<?> cls, boolean clearTop)
	{
		start(activity, cls, clearTop ? Intent.FLAG_ACTIVITY_CLEAR_TOP : 0, null);
	}

	public static void callExplicitIntentWithExtraBundle(Activity activity, Class<?> cls, Bundle extras)
	{
		start(activity, cls, 0, extras);
	}

	/**
	 * @param flags intent flags, read back by some screens through getIntent().getFlags()
	 */
	public static void callExplicitIntentWithExtraBundle(Activity activity, Class<?> cls, int flags, Bundle extras)
	{
		start(activity, cls, flags, extras);
	}

	private static void start(Activity activity, Class<?> cls, int flags, Bundle extras)
	{
		Intent intent = Tools.createIntentByPackage(activity, cls);
		intent.setFlags(flags);
		if (extras != null)
		{
			intent.putExtras(extras);
		}
		G.set("new_intent", null);
		if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0)
		{
			// A result cannot come back from another task
			activity.startActivity(intent);
		}
		else
		{
			activity.startActivityForResult(intent, 0);
		}
		AnimationTool.leftTransitionAnimation(activity);
	}
}
