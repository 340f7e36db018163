/*
 * Relays the answers of GetTripPointsService to one controller: register() subscribes this
 * receiver through LocalBroadcastManager for ACTION_TRIP_POINTS and keeps the controller,
 * onReceive() hands it the list (null after a failed request), and unregister() on the same
 * instance stops the flow.
 */
package fr.ixsator.android_v2.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import fr.ixsator.android_v2.map.entity.TripPointEntity;

import java.util.ArrayList;

/**
 * Hands the answers of GetTripPointsService to a controller while it is registered.
 */
public class GetTripPointsReceiver extends BroadcastReceiver
{
	private Context context;
	private GetTripPointsController controller;

	/**
	 * Starts passing the answers to controller, typically a screen, until unregister().
	 */
	public <T extends Context & GetTripPointsController> void register(T controller)
	{
		this.context = controller;
		this.controller = controller;
		LocalBroadcastManager.getInstance(controller).registerReceiver(this, new IntentFilter(GetTripPointsService.ACTION_TRIP_POINTS));
	}

	public void unregister()
	{
		if (context != null)
		{
			LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
			// Clearing both fields makes a repeated unregister() a no-op, and onReceive() then
			// drops any broadcast that still arrives.
			context = null;
			controller = null;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (controller != null)
		{
			controller.onTripPointsReceived((ArrayList<TripPointEntity>) intent.getSerializableExtra(GetTripPointsService.EXTRA_TRIP_POINTS));
		}
	}
}
