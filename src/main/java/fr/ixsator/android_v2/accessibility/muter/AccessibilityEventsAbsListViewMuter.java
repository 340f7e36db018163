package fr.ixsator.android_v2.accessibility.muter;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AbsListView;

import fr.ixsator.android_v2.accessibility.InputMethodHelper;

import it.carlom.stikkyheader.core.StikkyHeaderListView;

/**
 * Keeps a screen reader quiet for a moment while a list is refilled, so it does not read every
 * row that changes. The events are dropped through the list's accessibility delegate, which
 * leaves its scroll listener (owned by the sticky header, when there is one) in place.
 */
public class AccessibilityEventsAbsListViewMuter
{
	private final Activity activity;
	private final int durationMillis;
	private long mutedUntil = 0;

	/**
	 * @param durationMillis length of the silence started by mute()
	 * @param muteList       drop the list's own events (scrolling, content changed)
	 * @param muteChildren   drop the events of its rows
	 * @param stikkyHeader   header stuck over the list, or null
	 */
	public AccessibilityEventsAbsListViewMuter(Activity activity, AbsListView list, int durationMillis,
			final boolean muteList, final boolean muteChildren, StikkyHeaderListView stikkyHeader)
	{
		this.activity = activity;
		this.durationMillis = durationMillis;
		list.setAccessibilityDelegate(new View.AccessibilityDelegate()
		{
			@Override
			public void sendAccessibilityEvent(View host, int eventType)
			{
				if (!(muteList && isMuted()))
					super.sendAccessibilityEvent(host, eventType);
			}

			@Override
			public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event)
			{
				if (!(muteList && isMuted()))
					super.sendAccessibilityEventUnchecked(host, event);
			}

			@Override
			public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event)
			{
				if (muteChildren && isMuted())
					return false;
				return super.onRequestSendAccessibilityEvent(host, child, event);
			}
		});
	}

	/**
	 * Starts the silence; does nothing when no screen reader runs.
	 */
	public void mute()
	{
		if (InputMethodHelper.accessibilityIMEisRunning(activity))
			mutedUntil = SystemClock.uptimeMillis() + durationMillis;
	}

	private boolean isMuted()
	{
		return SystemClock.uptimeMillis() < mutedUntil;
	}
}
