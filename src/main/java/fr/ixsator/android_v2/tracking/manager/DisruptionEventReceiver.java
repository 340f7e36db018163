package fr.ixsator.android_v2.tracking.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Receives the broadcast sent when a road disruption event is stored for the tracked journey
 * (Tools.sendMessageToMapActivity(Context, long)) and hands its id to the registered screen, which
 * must implement DisruptionEventMapManager.
 */
public class DisruptionEventReceiver extends BroadcastReceiver {

	public static final String ACTION_DISRUPTION_EVENT = "receive_disruption_event";
	public static final String EXTRA_DISRUPTION_EVENT_ID = "disruptionEventId";

	private Activity activity = null;

	public void register(Activity activity) {
		unregister();
		this.activity = activity;
		LocalBroadcastManager.getInstance(activity).registerReceiver(this, new IntentFilter(ACTION_DISRUPTION_EVENT));
	}

	public void unregister() {
		if (activity != null) {
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
			activity = null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (activity instanceof DisruptionEventMapManager) {
			((DisruptionEventMapManager) activity).displayEventInformationOnMap(intent.getLongExtra(EXTRA_DISRUPTION_EVENT_ID, -1L));
		}
	}
}
