package fr.ixsator.android_v2.map;

import android.location.Location;

import java.io.Serializable;

/**
 * The area a list of nearby points covers: a box of coordinates (degrees) and, inside it, a
 * radius in metres around a centre. Without a centre, the user's position is the centre. A
 * radius of Integer.MAX_VALUE means the whole box.
 */
public class MapProximityListScope implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final int radius;
	// Location is not Serializable, so the centre is kept as two numbers.
	private final boolean hasCenter;
	private final double centerLatitude;
	private final double centerLongitude;
	private final double minLatitude;
	private final double maxLatitude;
	private final double minLongitude;
	private final double maxLongitude;

	public MapProximityListScope(int radius, Location center, double minLatitude, double maxLatitude, double minLongitude, double maxLongitude)
	{
		this.radius = radius;
		this.hasCenter = center != null;
		this.centerLatitude = center != null ? center.getLatitude() : 0;
		this.centerLongitude = center != null ? center.getLongitude() : 0;
		this.minLatitude = minLatitude;
		this.maxLatitude = maxLatitude;
		this.minLongitude = minLongitude;
		this.maxLongitude = maxLongitude;
	}

	public int getRadius()
	{
		return radius;
	}

	/** The centre given at creation, or null. */
	public Location getCenter()
	{
		if (!hasCenter)
		{
			return null;
		}
		Location center = new Location("");
		center.setLatitude(centerLatitude);
		center.setLongitude(centerLongitude);
		return center;
	}

	public double getMinLatitude()
	{
		return minLatitude;
	}

	public double getMaxLatitude()
	{
		return maxLatitude;
	}

	public double getMinLongitude()
	{
		return minLongitude;
	}

	public double getMaxLongitude()
	{
		return maxLongitude;
	}
}
