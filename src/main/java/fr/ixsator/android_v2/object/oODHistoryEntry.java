package fr.ixsator.android_v2.object;

/**
 * Row of ODHistory: how many times an origin or destination (trip point id and type, street
 * number and position for streets) was chosen, and when last (milliseconds).
 */
public class oODHistoryEntry
{
	private int id;
	private int odId;
	private int odType;
	private int count;
	private long timestamp;
	private int streetNumber;
	private String latitude;
	private String longitude;

	public oODHistoryEntry()
	{
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getOdId()
	{
		return odId;
	}

	public void setOdId(int odId)
	{
		this.odId = odId;
	}

	public int getOdType()
	{
		return odType;
	}

	public void setOdType(int odType)
	{
		this.odType = odType;
	}

	public int getCount()
	{
		return count;
	}

	public void setCount(int count)
	{
		this.count = count;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	public int getStreetNumber()
	{
		return streetNumber;
	}

	public void setStreetNumber(int streetNumber)
	{
		this.streetNumber = streetNumber;
	}

	public String getLatitude()
	{
		return latitude;
	}

	public void setLatitude(String latitude)
	{
		this.latitude = latitude;
	}

	public String getLongitude()
	{
		return longitude;
	}

	public void setLongitude(String longitude)
	{
		this.longitude = longitude;
	}
}
