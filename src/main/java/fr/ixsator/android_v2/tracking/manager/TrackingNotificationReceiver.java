package fr.ixsator.android_v2.tracking.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oTrackingNotification;

/**
 * Receives the local broadcasts sent by TrackingTools for each tracking notification and hands
 * them to the registered screen, which must implement TrackingNotificationMapManager.
 */
public class TrackingNotificationReceiver extends BroadcastReceiver {

	private static final String TAG = TrackingNotificationReceiver.class.getSimpleName();

	/** Action of the broadcast sent by TrackingTools. */
	public static final String ACTION_TRACKING_NOTIFICATION = "receive_tracking_notification";

	private Activity activity = null;

	/**
	 * Registering again first drops the previous registration.
	 */
	public void register(Activity activity) {
		unregister();
		this.activity = activity;
		LocalBroadcastManager.getInstance(activity).registerReceiver(this, new IntentFilter(ACTION_TRACKING_NOTIFICATION));
	}

	public void unregister() {
		if (activity != null) {
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
			activity = null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (activity instanceof TrackingNotificationMapManager) {
			oTrackingNotification notification = new oTrackingNotification();
			notification.setTrackingId(intent.getIntExtra("TrackingId", 0));
			notification.setTitle(intent.getStringExtra("title"));
			notification.setMessage(intent.getStringExtra("message"));
			notification.setDateTime(intent.getStringExtra("datetime"));
			notification.setNotificationType(intent.getStringExtra("notificationType"));
			long delay = 0;
			String sDelay = intent.getStringExtra("delay");
			if (sDelay != null) {
				try {
					delay = Long.parseLong(sDelay);
				} catch (NumberFormatException e) {
					Logger.getLogger().d(TAG, "Unreadable delay " + sDelay);
				}
			}
			notification.setDelay(delay);
			// The trip point is kept only when its info window must be shown, since the map opens
			// the window of any notification carrying one.
			if (intent.getBooleanExtra("showInfoWindow", false)) {
				notification.setTripPointId(intent.getIntExtra("tripPointId", 0));
				notification.setTripPointType(intent.getIntExtra("tripPointType", 0));
			}
			((TrackingNotificationMapManager) activity).displayTrackingNotificationOnMap(notification);
		}
	}
}
