// Stand-in for com.google.android.gms.maps.Projection (Google Maps Android API, not served here).
// A stand-in written for this project: only the members the app uses.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Screen pixels to and from the ground, for one camera and view size. A plain linear mapping:
 * the camera target is at the view centre; at zoom z the 360 degrees of longitude span
 * 256 dp x 2^z, and a degree of latitude takes as many pixels as a degree of longitude. The view
 * is turned by the camera bearing; tilt is not drawn.
 */
public final class Projection
{
	private final CameraPosition camera;
	private final int width;
	private final int height;
	private final double scale;
	private final double cos;
	private final double sin;

	Projection(CameraPosition camera, int width, int height, float density)
	{
		this.camera = camera;
		this.width = width;
		this.height = height;
		scale = pixelsPerDegree(camera.zoom, density);
		cos = Math.cos(Math.toRadians(camera.bearing));
		sin = Math.sin(Math.toRadians(camera.bearing));
	}

	/** Pixels per degree at a zoom level. */
	static double pixelsPerDegree(float zoom, float density)
	{
		return 256.0 * density * Math.pow(2, zoom) / 360.0;
	}

	/** Pixels per metre on the ground (one degree of latitude is about 111 320 m). */
	double pixelsPerMetre()
	{
		return scale / 111320.0;
	}

	public Point toScreenLocation(LatLng location)
	{
		double dx = (location.longitude - camera.target.longitude) * scale;
		double dy = -(location.latitude - camera.target.latitude) * scale;
		// Turn the map so that the bearing points up.
		double x = dx * cos + dy * sin;
		double y = -dx * sin + dy * cos;
		return new Point((int) Math.round(width / 2.0 + x), (int) Math.round(height / 2.0 + y));
	}

	public LatLng fromScreenLocation(Point point)
	{
		double x = point.x - width / 2.0;
		double y = point.y - height / 2.0;
		double dx = x * cos - y * sin;
		double dy = x * sin + y * cos;
		return new LatLng(camera.target.latitude - dy / scale, camera.target.longitude + dx / scale);
	}

	public VisibleRegion getVisibleRegion()
	{
		LatLng farLeft = fromScreenLocation(new Point(0, 0));
		LatLng farRight = fromScreenLocation(new Point(width, 0));
		LatLng nearLeft = fromScreenLocation(new Point(0, height));
		LatLng nearRight = fromScreenLocation(new Point(width, height));
		LatLngBounds bounds = new LatLngBounds.Builder().include(farLeft).include(farRight).include(nearLeft).include(nearRight).build();
		return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
	}
}
