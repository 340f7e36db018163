package fr.ixsator.android_v2.object;

/**
 * Row of CategoryPlace: links a place id to a category type.
 */
public class oCategoryPlace
{
	private int id;
	private int type;

	public oCategoryPlace()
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

	public void setId(int id)
	{
		this.id = id;
	}

	public void setType(int type)
	{
		this.type = type;
	}
}
