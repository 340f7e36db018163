// Stand-in for com.google.android.gms.maps.model.PolylineOptions (Google Maps Android API, not served here).
// A stand-in written for this project: only the members the app uses.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What a polyline is made of, given to GoogleMap.addPolyline.
 */
public final class PolylineOptions
{
	private final List<LatLng> points = new ArrayList<LatLng>();
	private int color = 0xff000000;
	private float width = 10f;

	public PolylineOptions()
	{
	}

	public PolylineOptions add(LatLng point)
	{
		points.add(point);
		return this;
	}

	public PolylineOptions color(int color)
	{
		this.color = color;
		return this;
	}

	public PolylineOptions width(float width)
	{
		this.width = width;
		return this;
	}

	public List<LatLng> getPoints()
	{
		return points;
	}

	public int getColor()
	{
		return color;
	}

	public float getWidth()
	{
		return width;
	}
}
