package fr.ixsator.android_v2.map;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.http.rest.api.KeepGoingError;
import fr.ixsator.android_v2.http.rest.response.jsonResponse.GetTripPointsResponse;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.entity.TripPointEntity;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;

import retrofit.RetrofitError;

/**
 * Asks the trip points web service for the points around a position, off the main thread, and
 * broadcasts the answer in the application (see GetTripPointsReceiver).
 * <p>
 * Extras, all strings: "Latitude", "Longitude", "Perimeter" (metres) and "PointTypes" (e.g.
 * "stop_place").
 */
public class GetTripPointsService extends IntentService
{
	private static final String TAG = GetTripPointsService.class.getSimpleName();

	/** Action of the broadcast sent with the result. */
	public static final String ACTION_TRIP_POINTS = "fr.ixsator.android_v2.map.GetTripPointsService.ACTION_TRIP_POINTS";
	/** The points found (ArrayList of TripPointEntity), absent when the request failed. */
	public static final String EXTRA_TRIP_POINTS = "fr.ixsator.android_v2.map.GetTripPointsService.EXTRA_TRIP_POINTS";

	public GetTripPointsService()
	{
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		ArrayList<TripPointEntity> tripPoints = null;
		try
		{
			boolean isPreprod = getString(R.string.url_get_tripPoints).contains("preprod.");
			GetTripPointsResponse response = G.getGetTripPointsRestApiJSON().getTripPoint(
					intent.getStringExtra("Latitude"),
					intent.getStringExtra("Longitude"),
					intent.getStringExtra("Perimeter"),
					intent.getStringExtra("PointTypes"),
					Tools.getThreeScaleKey(this, isPreprod));
			tripPoints = new ArrayList<TripPointEntity>();
			if (response != null && response.tripPoints != null)
			{
				for (GetTripPointsResponse.TripPoint tripPoint : response.tripPoints)
				{
					tripPoints.add(new TripPointEntity(tripPoint.id, tripPoint.type, tripPoint.name, tripPoint.latitude, tripPoint.longitude));
				}
			}
			Logger.getLogger().d(TAG, tripPoints.size() + " trip point(s) received");
		}
		catch (KeepGoingError | RetrofitError e)
		{
			Logger.getLogger().e(TAG, "Trip points request failed", e);
		}
		Intent result = new Intent(ACTION_TRIP_POINTS);
		result.putExtra(EXTRA_TRIP_POINTS, tripPoints);
		LocalBroadcastManager.getInstance(this).sendBroadcast(result);
	}
}
