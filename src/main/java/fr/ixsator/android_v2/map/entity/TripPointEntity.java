package fr.ixsator.android_v2.map.entity;

import java.io.Serializable;

/**
 * A trip point (stop, place, address) found by the trip points web service around a position.
 * For a stop area the id is the logical stop id.
 */
public class TripPointEntity implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final int id;
	private final String type;
	private final String name;
	private final double latitude;
	private final double longitude;

	public TripPointEntity(int id, String type, String name, double latitude, double longitude)
	{
		this.id = id;
		this.type = type;
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public int getid()
	{
		return id;
	}

	/** Kind of point as the web service names it, e.g. "LogicalStop". */
	public String getType()
	{
		return type;
	}

	public String getName()
	{
		return name;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}
}
