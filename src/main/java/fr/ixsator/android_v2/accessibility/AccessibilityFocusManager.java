package fr.ixsator.android_v2.accessibility;

import android.content.Context;
import android.os.Build;
import android.view.View;

/**
 * Chains views that exist for screen reader users (e.g. the frames laid over a map) so the
 * screen reader goes through them one after the other, in the order they are added.
 */
public class AccessibilityFocusManager
{
	private View lastView = null;

	/**
	 * @param context the screen
	 * @param root    content view of the screen, which holds the views added
	 */
	public AccessibilityFocusManager(Context context, View root)
	{
	}

	/**
	 * Makes the view focusable and reads it after the view added before.
	 *
	 * @return this manager, so calls can be chained
	 */
	public AccessibilityFocusManager addView(View view)
	{
		view.setFocusable(true);
		view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		if (lastView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
		{
			if (lastView.getId() == View.NO_ID)
				lastView.setId(View.generateViewId());
			view.setAccessibilityTraversalAfter(lastView.getId());
		}
		lastView = view;
		return this;
	}
}
