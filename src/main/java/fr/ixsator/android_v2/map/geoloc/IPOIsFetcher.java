package fr.ixsator.android_v2.map.geoloc;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Finds the points of one kind around a centre and hands them to its listeners.
 */
public interface IPOIsFetcher<T>
{
	interface Listener<T>
	{
		/** The points found, nearest first. */
		void onFetchedPOIs(List<T> pois);
	}

	void addListener(Listener<T> listener);

	void removeListener(Listener<T> listener);

	/**
	 * Looks for the points within radius metres of center and gives them to the listeners.
	 */
	void fetch(LatLng center, int radius);
}
