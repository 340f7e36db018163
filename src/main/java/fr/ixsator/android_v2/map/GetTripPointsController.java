package fr.ixsator.android_v2.map;

import fr.ixsator.android_v2.map.entity.TripPointEntity;

import java.util.ArrayList;

/**
 * Receives the trip points found around a position by GetTripPointsService (see
 * GetTripPointsReceiver).
 */
public interface GetTripPointsController
{
	/**
	 * @param listTripPointEntity the points found, or null when the request failed
	 */
	void onTripPointsReceived(ArrayList<TripPointEntity> listTripPointEntity);
}
