package fr.ixsator.android_v2.svc;

import android.os.Handler;
import android.os.Looper;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;

/**
 * Applies the app state changes sent through ServiceMain.launch. "app_state_foreground" and
 * "app_state_background" set G.app.isForeground, then the running ServiceMain restarts its
 * receivers, GPS logger and alarms, so every interval is read again for the new state.
 */
public class ServiceScheduler
{
	private static final String TAG = ServiceScheduler.class.getSimpleName();

	public static final String ACTION_APP_STATE_FOREGROUND = "app_state_foreground";
	public static final String ACTION_APP_STATE_BACKGROUND = "app_state_background";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Runnable pendingLaunch = null;

	/**
	 * Runs the action on the main thread after delay milliseconds. A newer launch replaces one
	 * that has not run yet, so only the last state requested is applied.
	 */
	public void launch(final String action, long delay)
	{
		if (pendingLaunch != null)
		{
			handler.removeCallbacks(pendingLaunch);
		}
		pendingLaunch = new Runnable()
		{
			@Override
			public void run()
			{
				pendingLaunch = null;
				apply(action);
			}
		};
		handler.postDelayed(pendingLaunch, delay);
	}

	private void apply(String action)
	{
		Logger.getLogger().d(TAG, "launch " + action);
		ServiceMain svc = G.app.svc;

		if (ACTION_APP_STATE_FOREGROUND.equals(action))
		{
			G.app.isForeground = true;
			if (svc != null)
			{
				svc.setServicesInForegroundState();
			}
		}
		else if (ACTION_APP_STATE_BACKGROUND.equals(action))
		{
			G.app.isForeground = false;
			if (svc != null)
			{
				svc.setServicesInBackgroundState();
			}
		}
		else
		{
			Logger.getLogger().d(TAG, "Unknown action: " + action);
		}
	}
}
