package fr.ixsator.android_v2.object;

/**
 * Row of TransportMode: a mode code ("BUS", "TRAM", "METRO", "CAR", "TRAIN"…) and its label.
 */
public class oTransportMode
{
	private int id;
	private String name;
	private String text;

	public oTransportMode()
	{
	}

	public int getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getText()
	{
		return text;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setText(String text)
	{
		this.text = text;
	}
}
