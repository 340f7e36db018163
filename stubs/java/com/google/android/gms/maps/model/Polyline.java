// Stand-in for com.google.android.gms.maps.model.Polyline (Google Maps Android API, not served here).
// A stand-in written for this project: only the members the app uses.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A line through points on the map, made by GoogleMap.addPolyline.
 */
public final class Polyline
{
	private final MapObjectHost host;
	private List<LatLng> points;
	private int color;
	private float width;

	/** Stand-in only: called by the stand-in GoogleMap. */
	public Polyline(PolylineOptions options, MapObjectHost host)
	{
		this.host = host;
		points = new ArrayList<LatLng>(options.getPoints());
		color = options.getColor();
		width = options.getWidth();
	}

	public List<LatLng> getPoints()
	{
		return new ArrayList<LatLng>(points);
	}

	public int getColor()
	{
		return color;
	}

	public void setColor(int color)
	{
		this.color = color;
		host.onObjectChanged();
	}

	public float getWidth()
	{
		return width;
	}

	public void setWidth(float width)
	{
		this.width = width;
		host.onObjectChanged();
	}

	public void remove()
	{
		host.onObjectRemoved(this);
	}
}
