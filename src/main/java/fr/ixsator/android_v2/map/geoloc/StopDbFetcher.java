package fr.ixsator.android_v2.map.geoloc;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Finds the stops of the local database within a radius, nearest first. The search runs on the
 * calling thread and the listeners are told on it.
 */
public class StopDbFetcher implements IPOIsFetcher<oStop>
{
	private static final String TAG = StopDbFetcher.class.getSimpleName();
	/** Metres in one degree of latitude. */
	private static final double METRES_PER_DEGREE = 111320.0;

	private final List<Listener<oStop>> listeners = new ArrayList<Listener<oStop>>();

	/**
	 * The stops are read from the application database (G.app), so the context is not kept.
	 */
	public StopDbFetcher(Context context)
	{
	}

	@Override
	public void addListener(Listener<oStop> listener)
	{
		listeners.add(listener);
	}

	@Override
	public void removeListener(Listener<oStop> listener)
	{
		listeners.remove(listener);
	}

	@Override
	public void fetch(LatLng center, int radius)
	{
		List<oStop> stops = findStops(center, radius);
		Logger.getLogger().d(TAG, stops.size() + " stop(s) within " + radius + " m");
		for (Listener<oStop> listener : new ArrayList<Listener<oStop>>(listeners))
		{
			listener.onFetchedPOIs(stops);
		}
	}

	private List<oStop> findStops(LatLng center, int radius)
	{
		// The database is searched in the box around the circle, then the corners are dropped.
		double latSpan = radius / METRES_PER_DEGREE;
		double longSpan = radius / (METRES_PER_DEGREE * Math.cos(Math.toRadians(center.latitude)));
		SmartmovesDB db = G.app.getDB();
		Cursor cursor = db.getStopsBetweenLocation("", "", center.latitude - latSpan, center.latitude + latSpan,
				center.longitude - longSpan, center.longitude + longSpan);

		Location centerLocation = new Location("");
		centerLocation.setLatitude(center.latitude);
		centerLocation.setLongitude(center.longitude);

		List<oStop> stops = new ArrayList<oStop>();
		if (cursor != null)
		{
			if (cursor.moveToFirst())
			{
				do
				{
					oStop stop = db.buildStopFromCursor(cursor);
					if (stop.getLatitude() != null && stop.getLongitude() != null)
					{
						Location stopLocation = new Location("");
						stopLocation.setLatitude(Double.parseDouble(stop.getLatitude()));
						stopLocation.setLongitude(Double.parseDouble(stop.getLongitude()));
						int distance = (int) stopLocation.distanceTo(centerLocation);
						if (distance <= radius)
						{
							stop.setDistance(distance);
							stops.add(stop);
						}
					}
				}
				while (cursor.moveToNext());
			}
			cursor.close();
		}

		Collections.sort(stops, new Comparator<oStop>()
		{
			@Override
			public int compare(oStop lhs, oStop rhs)
			{
				return lhs.getDistance() - rhs.getDistance();
			}
		});
		return stops;
	}
}
