/*
 * Stores one location fix as plain fields, with a getter and setter for each and no checks. It is
 * Serializable, and oUserPosition copies its latitude and longitude into strings.
 */
package fr.ixsator.android_v2.object;

import java.io.Serializable;

/**
 * Row of Position: one location fix of the user. -1 marks an altitude, accuracy, speed or bearing
 * the fix did not have.
 */
public class oPosition implements Serializable
{
	/**
	 * A fixed serial version keeps serialized fixes readable as long as the fields stay unchanged.
	 */
	private static final long serialVersionUID = 6409913730386418652L;

	private int id;
	/**
	 * The time of the fix is kept as text and is not parsed here.
	 */
	private String gmtTimeStamp;
	private double latitude;
	private double longitude;
	/**
	 * A missing value is marked with -1 rather than 0, because 0 is a real altitude, speed or
	 * bearing.
	 */
	private double altitude;
	private double accuracy;
	private double speed;
	private double bearing;

	public oPosition()
	{
	}

	public int getId()
	{
		return id;
	}

	public String getGmtTimeStamp()
	{
		return gmtTimeStamp;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	public double getAltitude()
	{
		return altitude;
	}

	public double getAccuracy()
	{
		return accuracy;
	}

	public double getSpeed()
	{
		return speed;
	}

	public double getBearing()
	{
		return bearing;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setGmtTimeStamp(String gmtTimeStamp)
	{
		this.gmtTimeStamp = gmtTimeStamp;
	}

	public void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}

	public void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}

	public void setAltitude(double altitude)
	{
		this.altitude = altitude;
	}

	public void setAccuracy(double accuracy)
	{
		this.accuracy = accuracy;
	}

	public void setSpeed(double speed)
	{
		this.speed = speed;
	}

	public void setBearing(double bearing)
	{
		this.bearing = bearing;
	}
}
