// Stand-in for com.google.android.gms.maps.MapsInitializer (Google Maps Android API, not served here).
// A stand-in written for this project: only the members the app uses.
package com.google.android.gms.maps;

import android.content.Context;

/**
 * The stand-in map needs no Google Play services: initialisation always succeeds.
 */
public final class MapsInitializer
{
	/** ConnectionResult.SUCCESS. */
	private static final int SUCCESS = 0;

	private MapsInitializer()
	{
	}

	/** Returns ConnectionResult.SUCCESS (0). */
	public static synchronized int initialize(Context context)
	{
		return SUCCESS;
	}
}
