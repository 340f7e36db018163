package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of Network. Its lines are not loaded by the network itself: the DB queries that build
 * networks "populated with lines" set them with setLines.
 */
public class oNetwork
{
	private int id;
	private String name;
	private String idTransport;
	private byte[] picture;

	/** Foreign objects */
	private List<oLine> lines;

	public oNetwork()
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

	public String getIdTransport()
	{
		return idTransport;
	}

	public byte[] getPicture()
	{
		return picture;
	}

	/**
	 * Lines set by setLines, sorted; an empty list when none were set.
	 */
	public List<oLine> getLines()
	{
		if (lines == null)
			lines = new ArrayList<oLine>();
		return lines;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setIdTransport(String idTransport)
	{
		this.idTransport = idTransport;
	}

	public void setPicture(byte[] picture)
	{
		this.picture = picture;
	}

	public void setLines(List<oLine> lines)
	{
		this.lines = (lines == null) ? null : Tools.getSortedLines(lines);
	}

	/**
	 * Same rule as oTransport: a network whose transport id ends with the city-event suffix.
	 */
	public boolean isCityEventNetwork()
	{
		return idTransport != null && idTransport.endsWith(G.app.context.getString(R.string.specific_project_cityevent_network_suffix));
	}

	/**
	 * The transport id without the city-event suffix (and one underscore before it), so that a
	 * city-event network and its ordinary network share the same short id.
	 */
	public String getShortIdTransport()
	{
		return idTransport == null ? null : idTransport.replaceFirst("_?" + G.app.context.getString(R.string.specific_project_cityevent_network_suffix) + "\\z", "");
	}

	@Override
	public String toString()
	{
		return name;
	}
}
