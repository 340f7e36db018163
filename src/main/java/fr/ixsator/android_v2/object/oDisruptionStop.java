/*
 * Plain data holder for one stop point affected by a disruption: every field is written by its
 * setter and read back unchanged, with no checks or defaults beyond Java's 0 and null.
 */
package fr.ixsator.android_v2.object;

/**
 * Row of DisruptionStop: a stop point hit by a disruption and its service level.
 */
public class oDisruptionStop
{
	private int id;
	private int disruptionId;
	private int stopId;
	private int serviceLevelId;
	/**
	 * Stored apart from serviceLevelId, and nothing here keeps the name and the id in step, so
	 * each must be set on its own.
	 */
	private String serviceLevelName;

	public oDisruptionStop()
	{
	}

	public int getId()
	{
		return id;
	}

	public int getDisruptionId()
	{
		return disruptionId;
	}

	public int getStopId()
	{
		return stopId;
	}

	public int getServiceLevelId()
	{
		return serviceLevelId;
	}

	public String getServiceLevelName()
	{
		return serviceLevelName;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setDisruptionId(int disruptionId)
	{
		this.disruptionId = disruptionId;
	}

	public void setStopId(int stopId)
	{
		this.stopId = stopId;
	}

	public void setServiceLevelId(int serviceLevelId)
	{
		this.serviceLevelId = serviceLevelId;
	}

	public void setServiceLevelName(String serviceLevelName)
	{
		this.serviceLevelName = serviceLevelName;
	}
}
