/*
 * Plain holder of one City row, filled through setters. toString returns the name, so a list that
 * shows each object's string shows the city name. oBikeStation.getCity loads and caches these by
 * id.
 */
package fr.ixsator.android_v2.object;

import java.io.Serializable;

/**
 * Row of City.
 */
public class oCity implements Serializable
{
	private static final long serialVersionUID = -1986544102187711470L;

	private int id;
	private String name;
	private String code;
	private int add;
	private String namePhonetic;

	public oCity()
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

	/**
	 * INSEE code of the city (column citycodeinsee).
	 */
	public String getCode()
	{
		return code;
	}

	/**
	 * Returned as stored in the add column; this class gives the value no meaning.
	 */
	public int getAdd()
	{
		return add;
	}

	public String getNamePhonetic()
	{
		return namePhonetic;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public void setAdd(int add)
	{
		this.add = add;
	}

	public void setNamePhonetic(String namePhonetic)
	{
		this.namePhonetic = namePhonetic;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
