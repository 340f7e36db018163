package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.app.G;

/**
 * Row of LineSens: one direction of a line and its name (usually the terminus).
 */
public class oLineSens
{
	private int lineId;
	private int sens;
	private String name;

	public oLineSens()
	{
	}

	public int getLineId()
	{
		return lineId;
	}

	public int getSens()
	{
		return sens;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * The line of this direction, read from the database on each call.
	 */
	public oLine getLine()
	{
		return G.app.getDB().getLine(lineId);
	}

	public void setLineId(int lineId)
	{
		this.lineId = lineId;
	}

	public void setSens(int sens)
	{
		this.sens = sens;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
