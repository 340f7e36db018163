// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps Android API, not served here).
// A stand-in written for this project: only the members the app uses.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera move, made by {@link CameraUpdateFactory} and applied by GoogleMap.moveCamera or
 * animateCamera. Some moves (bounds, scrolling) depend on the view size at the time they are
 * applied.
 */
public final class CameraUpdate
{
	/** Computes the new camera from the current one and the map view. */
	interface Move
	{
		CameraPosition apply(CameraPosition current, int width, int height, float density);
	}

	private final Move move;

	CameraUpdate(Move move)
	{
		this.move = move;
	}

	CameraPosition apply(CameraPosition current, int width, int height, float density)
	{
		return move.apply(current, width, height, density);
	}
}
