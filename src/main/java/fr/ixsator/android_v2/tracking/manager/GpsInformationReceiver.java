/*
 * Keeps one activity reference as its only state: register sets it, unregister clears it, and
 * onReceive forwards the five guidance values only while that activity is set and implements
 * GpsInformationMapManager.
 */
package fr.ixsator.android_v2.tracking.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Receives the guidance broadcasts of GPSInformationBuilder.sendMessageToMapActivity and hands
 * them to the registered screen, which must implement GpsInformationMapManager.
 */
public class GpsInformationReceiver extends BroadcastReceiver {

	/**
	 * These keys match the extras written by GPSInformationBuilder.sendMessageToMapActivity, which
	 * uses these same constants.
	 */
	public static final String ACTION_GPS_INFORMATION = "receive_gps_information";
	public static final String EXTRA_DISTANCE = "distance";
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_DIRECTION = "direction";
	public static final String EXTRA_STEP_ID = "stepId";
	public static final String EXTRA_STEP_START_ID = "stepStartId";

	/**
	 * Non-null only between register and unregister, so it also records whether the receiver is
	 * registered.
	 */
	private Activity activity = null;

	public void register(Activity activity) {
		// Drops any earlier registration so the receiver is not registered twice with
		// LocalBroadcastManager.
		unregister();
		this.activity = activity;
		LocalBroadcastManager.getInstance(activity).registerReceiver(this, new IntentFilter(ACTION_GPS_INFORMATION));
	}

	public void unregister() {
		if (activity != null) {
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
			activity = null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// instanceof is false for null, so a broadcast arriving after unregister is ignored; any
		// missing int extra reads as 0.
		if (activity instanceof GpsInformationMapManager) {
			((GpsInformationMapManager) activity).displayGpsInformationOnMap(
					intent.getIntExtra(EXTRA_DISTANCE, 0),
					intent.getStringExtra(EXTRA_MESSAGE),
					intent.getIntExtra(EXTRA_DIRECTION, 0),
					intent.getIntExtra(EXTRA_STEP_ID, 0),
					intent.getIntExtra(EXTRA_STEP_START_ID, 0));
		}
	}
}
