package fr.ixsator.android_v2.object;

/**
 * A point of a planned journey drawn on the journey map (start or end of a section or step):
 * trip point id and type, position and passing date.
 */
public class oJourneyDetailedObject
{
	private int id;
	private int type;
	private String date;
	private int dateType;
	private String latitude;
	private String longitude;

	public oJourneyDetailedObject()
	{
	}

	public int getId()
	{
		return id;
	}

	public int getType()
	{
		return type;
	}

	public String getDate()
	{
		return date;
	}

	public int getDateType()
	{
		return dateType;
	}

	public String getLatitude()
	{
		return latitude;
	}

	public String getLongitude()
	{
		return longitude;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public void setDate(String date)
	{
		this.date = date;
	}

	public void setDateType(int dateType)
	{
		this.dateType = dateType;
	}

	public void setLatitude(String latitude)
	{
		this.latitude = latitude;
	}

	public void setLongitude(String longitude)
	{
		this.longitude = longitude;
	}
}
