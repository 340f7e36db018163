/*
 * Represents a logical stop for lists, maps and trip planning: the same object serves as a map
 * proximity item, a sortable entry and a trip point. Most values are plain fields filled by
 * setters, while the city, the physical stops and the favourite state are looked up through
 * G.app.getDB(). The city is cached after the first lookup, and setCityId clears that cache so the
 * next read gives the new city. Sorting needs setOrder to be called with one of oStop's order keys
 * before getOrderValue is used.
 */
package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.api.ISortable;
import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.tool.Picture;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Logical stop: the group of the physical stops (oStop) sharing one stoplogicalid. Its id is the
 * logical id and its name the logical name.
 */
public class oLogicalStop implements Serializable, IMapProximityItem, ISortable<String, String>, ITripPoint, oBaseStop
{
	private static final long serialVersionUID = 8620434718823318810L;

	private int id;
	private int cityid;
	private String name;
	private String namePhonetic;
	private String displayName;
	private String latitude;
	private String longitude;
	private int distance;
	/**
	 * Cache for getCity. It is null until the first lookup and becomes null again after setCityId.
	 */
	private oCity _city = null;
	private boolean visible;
	/**
	 * Sort key set by setOrder. getOrderValue returns null until it equals one of oStop's order
	 * constants.
	 */
	private String sOrder;

	public oLogicalStop()
	{
	}

	@Override
	public int getId()
	{
		return id;
	}

	@Override
	public String getStringId()
	{
		// Always an empty string, so the int id is the only identifier this object gives.
		return "";
	}

	@Override
	public int getType()
	{
		return 6;
	}

	@Override
	public int getCityId()
	{
		return cityid;
	}

	@Override
	public int getLogicalId()
	{
		// The stop is its own logical stop, so the logical id is the same value as the id.
		return id;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public String getLogicalName()
	{
		return name;
	}

	@Override
	public String getDisplayName()
	{
		// Falls back to the stored name until a display name is set.
		return (displayName == null) ? name : displayName;
	}

	public String getNamePhonetic()
	{
		return namePhonetic;
	}

	@Override
	public String getLatitude()
	{
		return latitude;
	}

	@Override
	public String getLongitude()
	{
		return longitude;
	}

	@Override
	public int getDistance()
	{
		return distance;
	}

	@Override
	public oCity getCity()
	{
		// Looks the city up only for a positive city id and keeps the result. A lookup that
		// returns null is tried again on the next call.
		if (_city == null && cityid > 0)
			_city = (oCity) G.app.getDB().getCity(cityid);
		return _city;
	}

	@Override
	public boolean isPhysical()
	{
		return false;
	}

	/**
	 * The physical stops of this logical stop, read from the database on each call.
	 */
	public ArrayList<oStop> getPhysicalStops()
	{
		return G.app.getDB().getAllStopsForLogicalIdAsList(id);
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setCityId(int cityId)
	{
		this.cityid = cityId;
		// Drops the cached city so that getCity reads the new one.
		_city = null;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setNamePhonetic(String namePhonetic)
	{
		this.namePhonetic = namePhonetic;
	}

	@Override
	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	@Override
	public void setLatitude(String latitude)
	{
		this.latitude = latitude;
	}

	@Override
	public void setLongitude(String longitude)
	{
		this.longitude = longitude;
	}

	@Override
	public void setDistance(int distance)
	{
		this.distance = distance;
	}

	@Override
	public ProximityFamily getProximityFamily()
	{
		return ProximityFamily.STOPS;
	}

	@Override
	public int getStreetNumber()
	{
		return 0;
	}

	@Override
	public int getIcon()
	{
		return getRawIcon();
	}

	@Override
	public int getIconDescription()
	{
		return R.string.mapproximity_activity_map_display_points_station;
	}

	@Override
	public int getRawIcon()
	{
		// Picture.getStopPicture may return zero or less, and then the built-in stop drawable is
		// used instead.
		int res = Picture.getStopPicture(G.app.context, false);
		if (res <= 0)
			res = R.drawable.poi_stop;
		return res;
	}

	@Override
	public int getMapIcon()
	{
		// Calls isFavorite, so each call to this method makes a database query.
		return (isFavorite()) ? R.drawable.icon_map_favorite : getRawMapIcon();
	}

	@Override
	public int getRawMapIcon()
	{
		return R.drawable.poi_stop_map;
	}

	@Override
	public boolean isVisible()
	{
		return visible;
	}

	@Override
	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	/**
	 * Stop favourites are keyed by logical stop id.
	 */
	@Override
	public boolean isFavorite()
	{
		return G.app.getDB().getFavoriteStopByLogicalStopId(id) != null;
	}

	@Override
	public void setOrder(String order)
	{
		sOrder = order;
	}

	@Override
	public String getOrder()
	{
		return sOrder;
	}

	/**
	 * Same keys as oStop's logical orders: the (phonetic) logical name, a space, then the city
	 * name.
	 */
	@Override
	public String getOrderValue()
	{
		String cityname = "";
		oCity c = getCity();
		if (c != null)
			cityname = c.getName();
		// Both phonetic keys sort by the phonetic name. When there is no city, the city part is
		// empty and the key is the name followed by a single space.
		if (oStop.LOGICAL_NAME_PHONETIC_ORDER.equals(sOrder) || oStop.NAME_PHONETIC_ORDER.equals(sOrder))
			return namePhonetic + " " + cityname;
		else if (oStop.LOGICAL_NAME_ORDER.equals(sOrder))
			return name + " " + cityname;
		// Any other order key, or none at all, gives null.
		return null;
	}
}
