// Stand-in for com.google.android.gms.maps.model.CircleOptions (Google Maps Android API, not served here).
// A stand-in written for this project: only the members the app uses.
package com.google.android.gms.maps.model;

/**
 * What a circle is made of, given to GoogleMap.addCircle. Radius in metres.
 */
public final class CircleOptions
{
	private LatLng center;
	private double radius;
	private int fillColor = 0x00000000;
	private int strokeColor = 0xff000000;
	private float strokeWidth = 10f;

	public CircleOptions()
	{
	}

	public CircleOptions center(LatLng center)
	{
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius)
	{
		this.radius = radius;
		return this;
	}

	public CircleOptions fillColor(int color)
	{
		fillColor = color;
		return this;
	}

	public CircleOptions strokeColor(int color)
	{
		strokeColor = color;
		return this;
	}

	public LatLng getCenter()
	{
		return center;
	}

	public double getRadius()
	{
		return radius;
	}

	public int getFillColor()
	{
		return fillColor;
	}

	public int getStrokeColor()
	{
		return strokeColor;
	}

	public float getStrokeWidth()
	{
		return strokeWidth;
	}
}
