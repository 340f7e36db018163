package fr.ixsator.android_v2.accessibility;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;

/**
 * Moves the screen reader's focus and changes what it reads.
 */
public class AccessibilityHelper
{
	/**
	 * Gives the view the input focus and the screen reader's focus.
	 */
	public static void selectItem(View view)
	{
		view.requestFocus();
		view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
		view.performAccessibilityAction(android.view.accessibility.AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
	}

	/**
	 * Same as selectItem, once the view is laid out (for views filled just before).
	 */
	public static void setFocusOn(final View view)
	{
		view.post(new Runnable()
		{
			@Override
			public void run()
			{
				selectItem(view);
			}
		});
	}

	/**
	 * Selects a row of the list and, after the delay, gives it the screen reader's focus.
	 */
	public static void selectListItem(final AdapterView<?> list, final int position, long delayMillis)
	{
		list.setSelection(position);
		list.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				View row = list.getChildAt(position - list.getFirstVisiblePosition());
				if (row != null)
					selectItem(row);
			}
		}, delayMillis);
	}

	/**
	 * Replaces what the screen reader reads for the view; a non-breaking space makes it silent.
	 */
	public static void changeAccessibilityAnnounceForView(View view, String announce)
	{
		view.setContentDescription(announce);
	}
}
