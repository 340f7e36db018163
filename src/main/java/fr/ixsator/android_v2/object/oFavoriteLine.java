/*
 * Favourite entry for a transport line. The oLine constructor copies the line's id, name and
 * number once, so later changes to that line are not seen here. Removal deletes the local row by
 * line id and reports removal code 8 with the line-removed message.
 */
package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IFavoriteRemovable;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

/**
 * Row of FavoriteLine: id is the line id; name and number are copied from the line.
 */
public class oFavoriteLine extends oFavorite implements IFavoriteRemovable
{
	private static final long serialVersionUID = -2744410879466418025L;

	private int id;
	private String name;
	private String number;
	/**
	 * Not set by either constructor, so it stays 0 until setServerId is called.
	 */
	private int serverId;

	public oFavoriteLine()
	{
	}

	public oFavoriteLine(oLine line)
	{
		this.id = line.getId();
		this.name = line.getName();
		this.number = line.getNumber();
	}

	@Override
	public int getId()
	{
		return id;
	}

	@Override
	public void setId(int id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getNumber()
	{
		return number;
	}

	public void setNumber(String number)
	{
		this.number = number;
	}

	@Override
	public int getServerId()
	{
		return serverId;
	}

	@Override
	public void setServerId(int id)
	{
		this.serverId = id;
	}

	@Override
	public int removeFavoriteFromDB(SmartmovesDB DB)
	{
		// Removes by line id, so at most one favourite per line is assumed by this call.
		return DB.removeFavoriteLine(id);
	}

	@Override
	public int getFavoriteRemovedMessageResId()
	{
		return R.string.favorite_line_removed;
	}

	/**
	 * Member server call code of a line removal.
	 */
	@Override
	public int getRemoveCall()
	{
		return 8;
	}
}
