/*
 * Holds one occupancy record as plain fields, with a getter and setter for each and no logic. Time
 * and status are kept as strings exactly as set. The free places and the capacities are counts,
 * and nothing checks their range.
 */
package fr.ixsator.android_v2.object;

/**
 * Row of ParkingAvailability: occupancy of the parking whose place id is placeId, as received
 * from the occupancy web service.
 */
public class oParkingAvailability
{
	private int id;
	private String time;
	private int reference;
	private String status;
	/**
	 * A single count of free places, kept apart from the per-vehicle capacities. The class does
	 * not relate it to them.
	 */
	private int freePlaces;
	private int bikeCapacity;
	private int carCapacity;
	private int motorbikeCapacity;
	/**
	 * The link to the parking this record belongs to, while id identifies the row itself.
	 */
	private int placeId;

	public oParkingAvailability()
	{
	}

	public int getId()
	{
		return id;
	}

	public String getTime()
	{
		return time;
	}

	public int getReference()
	{
		return reference;
	}

	public String getStatus()
	{
		return status;
	}

	public int getFreePlaces()
	{
		return freePlaces;
	}

	public int getBikeCapacity()
	{
		return bikeCapacity;
	}

	public int getCarCapacity()
	{
		return carCapacity;
	}

	public int getMotorbikeCapacity()
	{
		return motorbikeCapacity;
	}

	public int getPlaceId()
	{
		return placeId;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setTime(String time)
	{
		this.time = time;
	}

	public void setReference(int reference)
	{
		this.reference = reference;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public void setFreePlaces(int freePlaces)
	{
		this.freePlaces = freePlaces;
	}

	public void setBikeCapacity(int bikeCapacity)
	{
		this.bikeCapacity = bikeCapacity;
	}

	public void setCarCapacity(int carCapacity)
	{
		this.carCapacity = carCapacity;
	}

	public void setMotorbikeCapacity(int motorbikeCapacity)
	{
		this.motorbikeCapacity = motorbikeCapacity;
	}

	public void setPlaceId(int placeId)
	{
		this.placeId = placeId;
	}
}
