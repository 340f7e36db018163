package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IFavoriteRemovable;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

/**
 * Row of FavoriteStop. A stop favourite stands for a logical stop: id is the logical stop id,
 * stopid the physical stop it was chosen from, with the line and direction (linesens) it was
 * chosen for, if any.
 */
public class oFavoriteStop extends oFavorite implements IFavoriteRemovable
{
	private static final long serialVersionUID = 1838406245539913466L;

	private int id;
	private int stopid;
	private String name;
	private int lineid;
	private int linesens;
	private int serverId;

	public oFavoriteStop()
	{
	}

	/**
	 * Takes the logical stop, the physical stop and the logical name of the given stop.
	 */
	public void setFromStop(oStop stop)
	{
		this.id = stop.getLogicalId();
		this.stopid = stop.getId();
		this.name = stop.getLogicalName();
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

	public int getStopid()
	{
		return stopid;
	}

	public void setStopid(int stopid)
	{
		this.stopid = stopid;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getLineid()
	{
		return lineid;
	}

	public void setLineid(int lineid)
	{
		this.lineid = lineid;
	}

	public int getLinesens()
	{
		return linesens;
	}

	public void setLinesens(int linesens)
	{
		this.linesens = linesens;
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
		return DB.removeFavoriteStop(id);
	}

	@Override
	public int getFavoriteRemovedMessageResId()
	{
		return R.string.favorite_stop_removed;
	}

	/**
	 * Member server call code of a stop removal.
	 */
	@Override
	public int getRemoveCall()
	{
		return 6;
	}
}
