package fr.ixsator.android_v2.map.geoloc;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import fr.ixsator.android_v2.map.ProximityFamily;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs one fetcher per family of points around a common centre and radius.
 */
public class POIsFetchManager
{
	private final Map<ProximityFamily, IPOIsFetcher<?>> fetchers = new LinkedHashMap<ProximityFamily, IPOIsFetcher<?>>();
	private LatLng fetchCenter;
	private int fetchRadius;

	/**
	 * The fetchers get what they need themselves, so the context is not kept.
	 */
	public POIsFetchManager(Context context)
	{
	}

	public void registerFetcher(ProximityFamily family, IPOIsFetcher<?> fetcher)
	{
		fetchers.put(family, fetcher);
	}

	/** The fetcher registered for family, or null. */
	@SuppressWarnings("unchecked")
	public <T> IPOIsFetcher<T> getFetcher(ProximityFamily family)
	{
		return (IPOIsFetcher<T>) fetchers.get(family);
	}

	public void setFetchCenter(LatLng center)
	{
		fetchCenter = center;
	}

	/** Radius in metres. */
	public void setFetchRadius(int radius)
	{
		fetchRadius = radius;
	}

	/**
	 * Makes every fetcher look around the current centre. Nothing is fetched before a centre
	 * is set.
	 */
	public void fetch()
	{
		if (fetchCenter == null)
		{
			return;
		}
		for (IPOIsFetcher<?> fetcher : fetchers.values())
		{
			fetcher.fetch(fetchCenter, fetchRadius);
		}
	}
}
