package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IFavoriteRemovable;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

/**
 * Row of FavoriteBikeStation: id is the bike station (place) id, serverId the id given by the member server.
 */
public class oFavoriteBikeStation extends oFavorite implements IFavoriteRemovable
{
	private static final long serialVersionUID = -5806611284170394412L;

	private int id;
	private int serverId;

	public oFavoriteBikeStation()
	{
	}

	public oFavoriteBikeStation(oBikeStation bikeStation)
	{
		this.id = bikeStation.getId();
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
		return DB.removeFavoriteBikeStation(id);
	}

	@Override
	public int getFavoriteRemovedMessageResId()
	{
		return R.string.favorite_bikestation_removed;
	}

	/**
	 * Member server call code of a bike station removal.
	 */
	@Override
	public int getRemoveCall()
	{
		return 33;
	}
}
