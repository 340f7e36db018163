// Stand-in for com.google.android.gms.maps.model.Circle (Google Maps Android API, not served here).
// A stand-in written for this project: only the members the app uses.
package com.google.android.gms.maps.model;

/**
 * A circle on the map (radius in metres), made by GoogleMap.addCircle.
 */
public final class Circle
{
	private final MapObjectHost host;
	private LatLng center;
	private double radius;
	private final int fillColor;
	private final int strokeColor;
	private final float strokeWidth;

	/** Stand-in only: called by the stand-in GoogleMap. */
	public Circle(CircleOptions options, MapObjectHost host)
	{
		this.host = host;
		center = options.getCenter();
		radius = options.getRadius();
		fillColor = options.getFillColor();
		strokeColor = options.getStrokeColor();
		strokeWidth = options.getStrokeWidth();
	}

	public LatLng getCenter()
	{
		return center;
	}

	public void setCenter(LatLng center)
	{
		this.center = center;
		host.onObjectChanged();
	}

	public double getRadius()
	{
		return radius;
	}

	public void setRadius(double radius)
	{
		this.radius = radius;
		host.onObjectChanged();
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

	public void remove()
	{
		host.onObjectRemoved(this);
	}
}
