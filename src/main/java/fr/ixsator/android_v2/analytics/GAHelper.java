package fr.ixsator.android_v2.analytics;

import android.app.Activity;

/**
 * Google Analytics for one screen. The trackers are shared by the whole application (one
 * GATrackersManager, created by the first screen).
 */
public class GAHelper
{
	private static GATrackersManager trackersManager = null;

	private final Activity activity;

	public GAHelper(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * Creates the configured trackers the first time.
	 */
	public void init()
	{
		getTrackersManager();
	}

	public void reportActivityStart()
	{
		getTrackersManager().reportActivityStart(activity);
	}

	public void reportActivityStop()
	{
		getTrackersManager().reportActivityStop(activity);
	}

	private GATrackersManager getTrackersManager()
	{
		synchronized (GAHelper.class)
		{
			if (trackersManager == null)
			{
				trackersManager = new GATrackersManager(activity.getApplicationContext());
				trackersManager.getDefaultTrackers();
			}
			return trackersManager;
		}
	}
}
