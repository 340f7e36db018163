/*
 * Plain holder of one DisruptionLine row, filled through setters. It ties a disruption id to a
 * line id and one direction of that line, with the service level kept both as an id and as its
 * display name.
 */
package fr.ixsator.android_v2.object;

/**
 * Row of DisruptionLine: a line direction hit by a disruption and its service level.
 */
public class oDisruptionLine
{
	/**
	 * Row id of this link, separate from the disruption id.
	 */
	private int id;
	private int disruptionId;
	private int lineId;
	private int sens;
	private int serviceLevelId;
	/**
	 * Stored beside the id, so the level can be shown without another lookup.
	 */
	private String serviceLevelName;

	public oDisruptionLine()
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

	public int getLineId()
	{
		return lineId;
	}

	public int getSens()
	{
		return sens;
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

	public void setLineId(int lineId)
	{
		this.lineId = lineId;
	}

	public void setSens(int sens)
	{
		this.sens = sens;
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
