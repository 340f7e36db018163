package fr.ixsator.android_v2.object;

/**
 * Row of pinedfavorite: a favourite pinned on the home screen. trippointid and type identify the
 * favourite (type codes as oFavorite.getType(), 1003 for a stop+line+direction, which also uses
 * lineid and sensid); position is its rank on the home screen.
 */
public class oPinedFavorite
{
	private int pinedFavoriteId;
	private int pinedFavoriteTrippointid;
	private int pinedFavoriteLineid;
	private int pinedFavoriteSensid;
	private int pinedFavoriteType;
	private int pinedFavoritePosition;

	public oPinedFavorite()
	{
	}

	public int getPinedFavoriteId()
	{
		return pinedFavoriteId;
	}

	public int getPinedFavoriteTrippointid()
	{
		return pinedFavoriteTrippointid;
	}

	public int getPinedFavoriteLineid()
	{
		return pinedFavoriteLineid;
	}

	public int getPinedFavoriteSensid()
	{
		return pinedFavoriteSensid;
	}

	public int getPinedFavoriteType()
	{
		return pinedFavoriteType;
	}

	public int getPinedFavoritePosition()
	{
		return pinedFavoritePosition;
	}

	public void setPinedFavoriteId(int id)
	{
		this.pinedFavoriteId = id;
	}

	public void setPinedFavoriteTrippointid(int trippointid)
	{
		this.pinedFavoriteTrippointid = trippointid;
	}

	public void setPinedFavoriteLineid(int lineid)
	{
		this.pinedFavoriteLineid = lineid;
	}

	public void setPinedFavoriteSensid(int sensid)
	{
		this.pinedFavoriteSensid = sensid;
	}

	public void setPinedFavoriteType(int type)
	{
		this.pinedFavoriteType = type;
	}

	public void setPinedFavoritePosition(int position)
	{
		this.pinedFavoritePosition = position;
	}
}
