package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IFavoriteRemovable;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

/**
 * Row of FavoritePlace: id is the place id, serverId the id given by the member server.
 */
public class oFavoritePlace extends oFavorite implements IFavoriteRemovable
{
	private static final long serialVersionUID = -3358924580839245562L;

	private int id;
	private int serverId;

	public oFavoritePlace()
	{
	}

	public oFavoritePlace(oPlace place)
	{
		this.id = place.getId();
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
		return DB.removeFavoritePlace(id);
	}

	@Override
	public int getFavoriteRemovedMessageResId()
	{
		return R.string.favorite_place_removed;
	}

	/**
	 * Member server call code of a place removal.
	 */
	@Override
	public int getRemoveCall()
	{
		return 7;
	}
}
