package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IFavoriteRemovable;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

/**
 * Row of publictransitfavorite: the next departures of one line in one direction at one stop
 * point. Its favourite id is the stop id; publicTransitId is the row key.
 */
public class oFavoritePtTransit extends oFavorite implements IFavoriteRemovable
{
	private static final long serialVersionUID = 3573946519893398407L;

	/** Type code of a stop + line + direction favourite, shared with the pinned favourites. */
	public static final int TYPE = 1003;

	private int publicTransitId;
	private int stopId;
	private int lineId;
	private int sensId;
	private int serverId;

	public oFavoritePtTransit()
	{
	}

	public oFavoritePtTransit(int stopId, int lineId, int sensId)
	{
		this.stopId = stopId;
		this.lineId = lineId;
		this.sensId = sensId;
	}

	@Override
	public int getType()
	{
		return TYPE;
	}

	public int getPublicTransitId()
	{
		return publicTransitId;
	}

	public void setPublicTransitId(int publicTransitId)
	{
		this.publicTransitId = publicTransitId;
	}

	/**
	 * The stop id.
	 */
	@Override
	public int getId()
	{
		return stopId;
	}

	@Override
	public void setId(int id)
	{
		this.stopId = id;
	}

	public int getStopId()
	{
		return stopId;
	}

	public void setStopId(int stopId)
	{
		this.stopId = stopId;
	}

	public int getLineId()
	{
		return lineId;
	}

	public void setLineId(int lineId)
	{
		this.lineId = lineId;
	}

	public int getSensId()
	{
		return sensId;
	}

	public void setSensId(int sensId)
	{
		this.sensId = sensId;
	}

	/**
	 * Not synchronized with the member server, so it stays 0 unless set.
	 */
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
		return DB.removePublicTransitFavorite(stopId, lineId, sensId);
	}

	@Override
	public int getFavoriteRemovedMessageResId()
	{
		return R.string.favorite_pttransit_removed;
	}

	/**
	 * No member server call: the removal of the stop favourite that goes with it is sent instead.
	 */
	@Override
	public int getRemoveCall()
	{
		return 0;
	}
}
