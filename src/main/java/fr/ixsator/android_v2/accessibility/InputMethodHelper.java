package fr.ixsator.android_v2.accessibility;

import android.app.Activity;
import android.content.Context;
import android.view.accessibility.AccessibilityManager;

/**
 * Tells whether a screen reader drives the device (accessibility on with explore-by-touch), in
 * which case screens offer their accessible variants. The state is kept between calls, as
 * adapters ask for it for every row, and read again each time a screen resumes.
 */
public class InputMethodHelper
{
	private static Boolean accessibilityRunning = null;

	/**
	 * Reads the state again; called when a screen resumes, since it may have been changed in the
	 * system settings meanwhile.
	 */
	public static void updateTouchModeStatus(Activity activity)
	{
		accessibilityRunning = readState(activity);
	}

	public static boolean accessibilityIMEisRunning(Context context)
	{
		if (accessibilityRunning == null)
			accessibilityRunning = readState(context);
		return accessibilityRunning;
	}

	private static boolean readState(Context context)
	{
		AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		return am != null && am.isEnabled() && am.isTouchExplorationEnabled();
	}
}
