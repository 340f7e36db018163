/*
 * Holds a trip point from an external planner and serves it to the map, the sort and the trip
 * point code. The int type decides the derived values. Types 1 and 6 are stops and types 3 and 7
 * are streets. Every other type is a place, whose icon and map icon also depend on categoryType.
 * Each icon lookup through Picture falls back to a bundled drawable when it returns 0 or less. The
 * city is built on each call from localityId and cityName. The sort key switches between phonetic
 * and plain name according to the order string passed to setOrder.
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

/**
 * Row of externalTripPoint: a trip point given by an external trip planner, unknown to the local
 * reference tables. It carries its own name, city name and position. type uses the trip point
 * codes (1 physical stop, 2 place, 3 street, 6 logical stop…).
 */
public class oExternalTripPoint implements Serializable, IMapProximityItem, ISortable<String, String>, ITripPoint
{
	private static final long serialVersionUID = -3095383361427409717L;

	/**
	 * Order key tested in getOrderValue; passing it to setOrder makes the sort value use the
	 * phonetic name.
	 */
	public static final String NAME_PHONETIC_ORDER = "oExternalTripPoint.namePhonetic";

	private int id;
	private int type;
	private String name;
	private String cityName;
	private int localityId;
	private String phonetic;
	private String latitude;
	private String longitude;
	private int startNumRoad;
	private int endNumRoad;
	private int roadLength;
	private int categoryType;
	private int localityCost;
	private int transportCost;
	private int userCost;
	private int typeOrder;

	/**
	 * Null until setDisplayName is called; getDisplayName then falls back to name.
	 */
	private String displayName;
	/**
	 * Distance, visibility and order are written only through their setters and start at 0, false
	 * and null.
	 */
	private int distance;
	private boolean visible;
	private String sOrder;

	public oExternalTripPoint()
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
		// Always the empty string; getId carries the identifier.
		return "";
	}

	@Override
	public int getType()
	{
		return type;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public String getDisplayName()
	{
		// With name "Gare" and no display name set, "Gare" is returned; after setDisplayName("Gare
		// SNCF") that value wins.
		return (displayName == null) ? name : displayName;
	}

	public String getCityName()
	{
		return cityName;
	}

	public int getLocalityId()
	{
		return localityId;
	}

	public String getPhonetic()
	{
		return phonetic;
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

	public int getStartNumRoad()
	{
		return startNumRoad;
	}

	public int getEndNumRoad()
	{
		return endNumRoad;
	}

	public int getRoadLength()
	{
		return roadLength;
	}

	public int getCategoryType()
	{
		return categoryType;
	}

	public int getLocalityCost()
	{
		return localityCost;
	}

	public int getTransportCost()
	{
		return transportCost;
	}

	public int getUserCost()
	{
		return userCost;
	}

	public int getTypeOrder()
	{
		return typeOrder;
	}

	/**
	 * The locality id given by the planner.
	 */
	@Override
	public int getCityId()
	{
		return localityId;
	}

	/**
	 * The city is not in the local tables: it is made from the locality id and city name.
	 */
	@Override
	public oCity getCity()
	{
		// A new oCity on each call, filled only with id and name, so editing it does not change
		// this point.
		oCity city = new oCity();
		city.setId(localityId);
		city.setName(cityName);
		return city;
	}

	@Override
	public int getDistance()
	{
		return distance;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public void setCityName(String cityName)
	{
		this.cityName = cityName;
	}

	public void setLocalityId(int localityId)
	{
		this.localityId = localityId;
	}

	public void setPhonetic(String phonetic)
	{
		this.phonetic = phonetic;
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

	public void setStartNumRoad(int startNumRoad)
	{
		this.startNumRoad = startNumRoad;
	}

	public void setEndNumRoad(int endNumRoad)
	{
		this.endNumRoad = endNumRoad;
	}

	public void setRoadLength(int roadLength)
	{
		this.roadLength = roadLength;
	}

	public void setCategoryType(int categoryType)
	{
		this.categoryType = categoryType;
	}

	public void setLocalityCost(int localityCost)
	{
		this.localityCost = localityCost;
	}

	public void setTransportCost(int transportCost)
	{
		this.transportCost = transportCost;
	}

	public void setUserCost(int userCost)
	{
		this.userCost = userCost;
	}

	public void setTypeOrder(int typeOrder)
	{
		this.typeOrder = typeOrder;
	}

	@Override
	public void setDistance(int distance)
	{
		this.distance = distance;
	}

	private boolean isStop()
	{
		// The family, icon, description and map icon methods all test this first, so a type that
		// is both stop-like and street-like cannot arise.
		return type == 1 || type == 6;
	}

	private boolean isStreet()
	{
		// Everything that is neither a stop nor a street, type 2 included, falls through to the
		// places branch.
		return type == 3 || type == 7;
	}

	@Override
	public ProximityFamily getProximityFamily()
	{
		if (isStop())
			return ProximityFamily.STOPS;
		if (isStreet())
			return ProximityFamily.STREET;
		return ProximityFamily.PLACES;
	}

	@Override
	public int getStreetNumber()
	{
		// Always 0, even for street types, because no street number is kept on this object.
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
		if (isStop())
			return R.string.mapproximity_activity_map_display_points_station;
		if (isStreet())
			return R.string.mapproximity_activity_map_display_road;
		return R.string.mapproximity_activity_map_display_public_places;
	}

	@Override
	public int getRawIcon()
	{
		int res;
		if (isStop())
		{
			res = Picture.getStopPicture(G.app.context, false);
			// A value of 0 or less means Picture gave no resource, so the bundled stop drawable is
			// used; the same rule holds in the two branches below.
			if (res <= 0)
				res = R.drawable.poi_stop;
		}
		else if (isStreet())
		{
			res = Picture.getRoadPicture(G.app.context, false);
			if (res <= 0)
				res = R.drawable.poi_road;
		}
		else
		{
			// Only places pass categoryType to Picture; stops and streets ignore it.
			res = Picture.getPictureByPlaceCategory(G.app.context, categoryType, false);
			if (res <= 0)
				res = R.drawable.poi_place;
		}
		return res;
	}

	@Override
	public int getMapIcon()
	{
		return getRawMapIcon();
	}

	@Override
	public int getRawMapIcon()
	{
		// Stops and streets get fixed map drawables without calling Picture; only places go
		// through the category lookup and its fallback.
		if (isStop())
			return R.drawable.poi_stop_map;
		if (isStreet())
			return R.drawable.poi_road_map;
		int res = Picture.getMapPictureByPlaceCategory(G.app.context, categoryType);
		if (res <= 0)
			res = R.drawable.poi_place_map;
		return res;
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
	 * External points are not stored as favourites.
	 */
	@Override
	public boolean isFavorite()
	{
		return false;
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
	 * The phonetic name and city name with the phonetic order, the name and city name otherwise
	 * (the searches that list external points set no order).
	 */
	@Override
	public String getOrderValue()
	{
		// A null city becomes "", so name "Gare" with no city gives "Gare " rather than "Gare
		// null"; a null name or phonetic is still concatenated as is.
		String city = (cityName == null) ? "" : cityName;
		// The constant is on the left, so a null sOrder simply fails the test and the plain name
		// is used; phonetic "GAR" with city "Lyon" gives "GAR Lyon".
		if (NAME_PHONETIC_ORDER.equals(sOrder))
			return phonetic + " " + city;
		return name + " " + city;
	}
}
