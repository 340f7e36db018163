// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Maps Android API, not served here).
// A stand-in written for this project: only the members the app uses.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Makes {@link CameraUpdate}s.
 */
public final class CameraUpdateFactory
{
	private CameraUpdateFactory()
	{
	}

	public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition)
	{
		return new CameraUpdate(new CameraUpdate.Move()
		{
			@Override
			public CameraPosition apply(CameraPosition current, int width, int height, float density)
			{
				return cameraPosition;
			}
		});
	}

	/** Moves the target, keeping zoom, tilt and bearing. */
	public static CameraUpdate newLatLng(final LatLng latLng)
	{
		return new CameraUpdate(new CameraUpdate.Move()
		{
			@Override
			public CameraPosition apply(CameraPosition current, int width, int height, float density)
			{
				return new CameraPosition(latLng, current.zoom, current.tilt, current.bearing);
			}
		});
	}

	public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom)
	{
		return new CameraUpdate(new CameraUpdate.Move()
		{
			@Override
			public CameraPosition apply(CameraPosition current, int width, int height, float density)
			{
				return new CameraPosition(latLng, zoom, current.tilt, current.bearing);
			}
		});
	}

	/** Fits the bounds in the map view, less padding (pixels) on each side; north up, no tilt. */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding)
	{
		return new CameraUpdate(new CameraUpdate.Move()
		{
			@Override
			public CameraPosition apply(CameraPosition current, int width, int height, float density)
			{
				return fit(bounds, width, height, padding, density);
			}
		});
	}

	/** Fits the bounds in a width x height area (pixels), less padding on each side. */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding)
	{
		return new CameraUpdate(new CameraUpdate.Move()
		{
			@Override
			public CameraPosition apply(CameraPosition current, int viewWidth, int viewHeight, float density)
			{
				return fit(bounds, width, height, padding, density);
			}
		});
	}

	public static CameraUpdate zoomIn()
	{
		return zoomBy(1f);
	}

	public static CameraUpdate zoomOut()
	{
		return zoomBy(-1f);
	}

	/** Moves the camera by xPixel to the right and yPixel down. */
	public static CameraUpdate scrollBy(final float xPixel, final float yPixel)
	{
		return new CameraUpdate(new CameraUpdate.Move()
		{
			@Override
			public CameraPosition apply(CameraPosition current, int width, int height, float density)
			{
				Projection projection = new Projection(current, width, height, density);
				LatLng target = projection.fromScreenLocation(new Point(Math.round(width / 2f + xPixel), Math.round(height / 2f + yPixel)));
				return new CameraPosition(target, current.zoom, current.tilt, current.bearing);
			}
		});
	}

	private static CameraUpdate zoomBy(final float amount)
	{
		return new CameraUpdate(new CameraUpdate.Move()
		{
			@Override
			public CameraPosition apply(CameraPosition current, int width, int height, float density)
			{
				return new CameraPosition(current.target, current.zoom + amount, current.tilt, current.bearing);
			}
		});
	}

	/** Centre of the bounds, and the largest zoom at which the bounds fit the area. */
	private static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding, float density)
	{
		double spanLat = bounds.northeast.latitude - bounds.southwest.latitude;
		double spanLng = bounds.northeast.longitude - bounds.southwest.longitude;
		double w = Math.max(1, width - 2 * padding);
		double h = Math.max(1, height - 2 * padding);
		// Pixels per degree needed on each axis; the smaller one makes both fit.
		double scale = Math.min(spanLng > 0 ? w / spanLng : Double.MAX_VALUE, spanLat > 0 ? h / spanLat : Double.MAX_VALUE);
		float zoom = GoogleMap.MAX_ZOOM;
		if (scale < Double.MAX_VALUE)
			zoom = (float) (Math.log(scale / Projection.pixelsPerDegree(0f, density)) / Math.log(2));
		return new CameraPosition(bounds.getCenter(), zoom, 0f, 0f);
	}
}
