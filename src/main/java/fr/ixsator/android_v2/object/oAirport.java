/*
 * Id and name pair; toString returns the name, so a list that shows each object's string shows the
 * airport name.
 */
package fr.ixsator.android_v2.object;

/**
 * Airport offered in the airport selection list.
 */
public class oAirport
{
	private int id;
	private String name;

	public oAirport(int id, String name)
	{
		this.id = id;
		this.name = name;
	}

	public int getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
