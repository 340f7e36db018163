package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IFavoriteRemovable;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

/**
 * Row of FavoriteJourney: id is the journey id. The source tells where a journey shown in a
 * favourites list comes from (it is not stored).
 */
public class oFavoriteJourney extends oFavorite implements IFavoriteRemovable
{
	private static final long serialVersionUID = -1129186104693208153L;

	public enum SOURCE
	{
		NORMAL, HISTORY, FAVORITE, WINTER
	}

	private int id;
	private int serverId;
	private SOURCE source = SOURCE.NORMAL;

	public oFavoriteJourney()
	{
	}

	public oFavoriteJourney(oJourney journey, SOURCE source)
	{
		this.id = journey.getId();
		this.source = source;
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

	public SOURCE getSource()
	{
		return source;
	}

	public void setSource(SOURCE source)
	{
		this.source = source;
	}

	/**
	 * The journey of this favourite, read from the database.
	 */
	public oJourney getJourney()
	{
		return (oJourney) G.app.getDB().getJourney(id);
	}

	@Override
	public int removeFavoriteFromDB(SmartmovesDB DB)
	{
		return DB.removeFavoriteJourney(id);
	}

	@Override
	public int getFavoriteRemovedMessageResId()
	{
		return R.string.favorite_journey_removed;
	}

	/**
	 * Member server call code of a journey removal.
	 */
	@Override
	public int getRemoveCall()
	{
		return 15;
	}
}
