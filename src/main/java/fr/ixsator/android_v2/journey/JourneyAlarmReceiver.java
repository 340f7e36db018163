package fr.ixsator.android_v2.journey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.tool.NotificationTool;

/**
 * Fired by an alarm set before the arrival of a planned journey: shows the message of the alarm
 * (extra EXTRA_ALARM_MESSAGE) as a notification.
 */
public class JourneyAlarmReceiver extends BroadcastReceiver {

	private static final String TAG = JourneyAlarmReceiver.class.getSimpleName();

	public static final String EXTRA_ALARM_MESSAGE = "JourneyAlarmReceiver.EXTRA_ALARM_MESSAGE";

	@Override
	public void onReceive(Context context, Intent intent) {
		String message = intent.getStringExtra(EXTRA_ALARM_MESSAGE);
		if (message == null) {
			return;
		}
		Logger.getLogger().d(TAG, "Journey alarm: " + message);
		String title = context.getString(R.string.journeydetailed_activity_alarm);
		new NotificationTool(context).launchSimpleNotification(R.drawable.settings_default_notifications_drawable, message, title, message, System.currentTimeMillis());
	}
}
