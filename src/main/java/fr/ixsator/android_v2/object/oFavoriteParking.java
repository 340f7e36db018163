package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IFavoriteRemovable;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

/**
 * Row of FavoriteParking: id is the parking (place) id, serverId the id given by the member server.
 */
public class oFavoriteParking extends oFavorite implements IFavoriteRemovable
{
	private static final long serialVersionUID = 4211546640129371904L;

	private int id;
	private int serverId;

	public oFavoriteParking()
	{
	}

	public oFavoriteParking(oParking parking)
	{
		this.id = parking.getId();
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
		return DB.removeFavoriteParking(id);
	}

	@Override
	public int getFavoriteRemovedMessageResId()
	{
		return R.string.favorite_parking_removed;
	}

	/**
	 * Member server call code of a parking removal.
	 */
	@Override
	public int getRemoveCall()
	{
		return 31;
	}
}
