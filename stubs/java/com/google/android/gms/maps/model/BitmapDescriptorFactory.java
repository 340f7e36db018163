// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (Google Maps Android API, not served here).
// A stand-in written for this project: only the members the app uses.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Makes {@link BitmapDescriptor}s. A resource is decoded when the map first draws it.
 */
public final class BitmapDescriptorFactory
{
	/** Hue of the pin drawn for a marker that has no icon. */
	static final float DEFAULT_HUE = 0.0f;

	private BitmapDescriptorFactory()
	{
	}

	public static BitmapDescriptor fromResource(int resourceId)
	{
		return new BitmapDescriptor(resourceId, null, DEFAULT_HUE);
	}

	public static BitmapDescriptor fromBitmap(Bitmap image)
	{
		return new BitmapDescriptor(0, image, DEFAULT_HUE);
	}

	/** The default pin, used for markers added without an icon. */
	static BitmapDescriptor defaultMarker()
	{
		return new BitmapDescriptor(0, null, DEFAULT_HUE);
	}
}
