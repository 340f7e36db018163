package fr.ixsator.android_v2.object;

/**
 * Row of BikeStationAvailability: the free bikes and free places of a bike station (its place
 * id) at a recorded time, as the availability web service gives them.
 */
public class oBikeStationAvailability
{
	private int id;
	private String time;
	private int reference;
	private String status;
	private int freeBikes;
	private int freePlaces;
	private int placeId;

	public oBikeStationAvailability()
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

	public String getTime()
	{
		return time;
	}

	public void setTime(String time)
	{
		this.time = time;
	}

	public int getReference()
	{
		return reference;
	}

	public void setReference(int reference)
	{
		this.reference = reference;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public int getFreeBikes()
	{
		return freeBikes;
	}

	public void setFreeBikes(int freeBikes)
	{
		this.freeBikes = freeBikes;
	}

	public int getFreePlaces()
	{
		return freePlaces;
	}

	public void setFreePlaces(int freePlaces)
	{
		this.freePlaces = freePlaces;
	}

	public int getPlaceId()
	{
		return placeId;
	}

	public void setPlaceId(int placeId)
	{
		this.placeId = placeId;
	}
}
