package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IFavoriteRemovable;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

/**
 * Row of FavoriteStreet: an address. primaryId is the row key; id is the street id, kept with the
 * street number and the position of the address, so one street can be a favourite at several
 * numbers.
 */
public class oFavoriteStreet extends oFavorite implements IFavoriteRemovable
{
	private static final long serialVersionUID = 7153335001519829350L;

	private int primaryId;
	private int id;
	private int serverId;
	private String number;
	private String latitude;
	private String longitude;

	public oFavoriteStreet()
	{
	}

	public oFavoriteStreet(oStreet street)
	{
		this.id = street.getId();
		this.number = street.getNumber();
		this.latitude = street.getLatitude();
		this.longitude = street.getLongitude();
	}

	public int getPrimaryId()
	{
		return primaryId;
	}

	public void setPrimaryId(int primaryId)
	{
		this.primaryId = primaryId;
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

	public String getNumber()
	{
		return number;
	}

	public void setNumber(String number)
	{
		this.number = number;
	}

	public String getLatitude()
	{
		return latitude;
	}

	public void setLatitude(String latitude)
	{
		this.latitude = latitude;
	}

	public String getLongitude()
	{
		return longitude;
	}

	public void setLongitude(String longitude)
	{
		this.longitude = longitude;
	}

	@Override
	public int removeFavoriteFromDB(SmartmovesDB DB)
	{
		return DB.removeFavoriteStreet(primaryId);
	}

	@Override
	public int getFavoriteRemovedMessageResId()
	{
		return R.string.favorite_street_removed;
	}

	/**
	 * Member server call code of an address removal.
	 */
	@Override
	public int getRemoveCall()
	{
		return 9;
	}
}
