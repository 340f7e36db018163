/*
 * Bean for one stop of a vehicle journey, filled through setters. The only logic is getStop, which
 * keeps the oStop read through the app database and reloads it when stopId no longer matches the
 * cached stop.
 */
package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.app.G;

/**
 * One stop of a line direction with the passing times of a vehicle journey. Times are minutes
 * since midnight; -1 means the time is unknown. restriction is 1 for drop-off only and 2 for
 * boarding only.
 */
public class oJourneyHour
{
	private int lineId;
	private int stopId;
	private int order;
	private int direction;
	private int first;
	private String stopLatitude;
	private String stopLongitude;
	private int distance;
	private int passingTime = -1;
	private int actualTime = -1;
	private int expectedTime = -1;
	private int lastStopId;
	private int restriction;
	/**
	 * Primitive, so isNearestStop returns a boxed value that is never null, false by default.
	 */
	private boolean nearestStop;

	/**
	 * Cache for getStop; holds whichever stop was last loaded, or null.
	 */
	private oStop _stop = null;

	public oJourneyHour()
	{
	}

	public int getLineId()
	{
		return lineId;
	}

	public int getStopId()
	{
		return stopId;
	}

	public int getOrder()
	{
		return order;
	}

	public int getDirection()
	{
		return direction;
	}

	public int getFirst()
	{
		return first;
	}

	public String getStopLatitude()
	{
		return stopLatitude;
	}

	public String getStopLongitude()
	{
		return stopLongitude;
	}

	public int getDistance()
	{
		return distance;
	}

	public int getPassingTime()
	{
		return passingTime;
	}

	public int getActualTime()
	{
		return actualTime;
	}

	public int getExpectedTime()
	{
		return expectedTime;
	}

	public int getLastStopId()
	{
		return lastStopId;
	}

	public int getRestriction()
	{
		return restriction;
	}

	/**
	 * Autoboxes the primitive field, so the result is never null.
	 */
	public Boolean isNearestStop()
	{
		return nearestStop;
	}

	/**
	 * The stop point, read from the database once and kept.
	 */
	public oStop getStop()
	{
		// Reloads when nothing is cached or the cached id differs: with a cached stop 12 and
		// stopId changed to 15, the next call queries stop 15. A null from the database leaves the
		// cache empty, so the next call queries again.
		if (_stop == null || _stop.getId() != stopId)
			_stop = G.app.getDB().getStop(stopId);
		return _stop;
	}

	public void setLineId(int lineId)
	{
		this.lineId = lineId;
	}

	/**
	 * Changing the id makes the next getStop call reload from the database instead of returning
	 * the old cached stop.
	 */
	public void setStopId(int stopId)
	{
		this.stopId = stopId;
	}

	public void setOrder(int order)
	{
		this.order = order;
	}

	public void setDirection(int direction)
	{
		this.direction = direction;
	}

	public void setFirst(int first)
	{
		this.first = first;
	}

	public void setStopLatitude(String stopLatitude)
	{
		this.stopLatitude = stopLatitude;
	}

	public void setStopLongitude(String stopLongitude)
	{
		this.stopLongitude = stopLongitude;
	}

	public void setDistance(int distance)
	{
		this.distance = distance;
	}

	public void setPassingTime(int passingTime)
	{
		this.passingTime = passingTime;
	}

	public void setActualTime(int actualTime)
	{
		this.actualTime = actualTime;
	}

	public void setExpectedTime(int expectedTime)
	{
		this.expectedTime = expectedTime;
	}

	public void setLastStopId(int lastStopId)
	{
		this.lastStopId = lastStopId;
	}

	public void setRestriction(int restriction)
	{
		this.restriction = restriction;
	}

	public void setNearestStop(boolean nearestStop)
	{
		this.nearestStop = nearestStop;
	}
}
