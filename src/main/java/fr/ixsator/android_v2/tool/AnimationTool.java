package fr.ixsator.android_v2.tool;

import android.app.Activity;

import fr.ixsator.android_v2.R;

/**
 * Screen transitions played when an activity is opened or closed.
 */
public class AnimationTool
{
	/**
	 * Forward transition: the new screen comes in from the right, the old one leaves to the left.
	 * Call it right after startActivity or finish.
	 */
	public static void leftTransitionAnimation(Activity activity)
	{
		activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	/**
	 * Backward transition: the previous screen comes in from the left, the current one leaves to
	 * the right.
	 */
	public static void rightTransitionAnimation(Activity activity)
	{
		activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}
