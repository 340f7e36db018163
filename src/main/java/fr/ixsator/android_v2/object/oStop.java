/*
 * Represents a physical transit stop that can go on the proximity map, be sorted, and serve as a
 * trip point. Most fields are plain values set after construction. Several getters query the
 * application database through G.app.getDB() each time they are called: the city, the physical
 * stops sharing this stop's logical id, the line stop, disruptions, and favorite status. The city
 * is cached once loaded and dropped again when the city id changes. For sorting, a caller sets one
 * of the order keys, and getOrderValue then builds the sort string from the matching name and the
 * city name.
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

public class oStop implements Serializable, IMapProximityItem, ISortable<String, String>, ITripPoint, oBaseStop
{
	private static final long serialVersionUID = -5156101047274715277L;

	/**
	 * Order keys that setOrder stores and that getOrderValue matches to choose which name it sorts
	 * on.
	 */
	public static final String NAME_PHONETIC_ORDER = "oStop.namePhonetic";
	public static final String LOGICAL_NAME_PHONETIC_ORDER = "oStop.logicalNamePhonetic";
	public static final String LOGICAL_NAME_ORDER = "oStop.logicalname";
	
	private int id;
	private int cityid;
	private int logicalid;
	private int transportid;
	private String name;
	private String namePhonetic;
	private String displayName;
	private String latitude;
	private String longitude;
	private String logicalname;
	private String logicalNamePhonetic;
	private int distance;
	private oCity _city = null;
	private boolean withinPerimeter;
	private boolean visible;
	private String sOrder;
	private boolean virtual;

	public oStop()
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
		// Stops expose no string id, so callers must use getId.
		return "";
	}

	@Override
	public int getType()
	{
		// Fixed type code for stops; oStreet returns 3.
		return 1;
	}

	@Override
	public int getCityId()
	{
		return cityid;
	}

	@Override
	public int getLogicalId()
	{
		return logicalid;
	}

	public int getTransportId()
	{
		return transportid;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public String getDisplayName()
	{
		// Falls back to the stop name while no display name has been set.
		return (displayName == null)?name:displayName;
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
	public String getLogicalName()
	{
		// Uses the logical name only when a positive logical id is set, so a stop without a
		// logical group reports its own name.
		if (logicalid > 0)
			return logicalname;
		else
			return this.name;
	}

	public String getLogicalNamePhonetic()
	{
		return logicalNamePhonetic;
	}

	@Override
	public int getDistance()
	{
		return distance;
	}

	@Override
	public oCity getCity()
	{
		// Loads the city lazily from the database and caches it; a city id of 0 or below leaves it
		// null. setCityId clears the cache so the next call reloads it.
		if (_city == null && cityid > 0)
			_city = (oCity) G.app.getDB().getCity(cityid);
		return _city;
	}

	public boolean isWithinPerimeter()
	{
		return withinPerimeter;
	}

	public boolean isVirtual()
	{
		return virtual;
	}

	public void setId(int i)
	{
		this.id = i;
	}

	public void setCityId(int i)
	{
		cityid = i;
		_city = null;
	}

	public void setLogicalId(int i)
	{
		logicalid = i;
	}

	public void setTransportId(int i)
	{
		transportid = i;
	}

	public void setName(String s)
	{
		name = s;
	}
	
	@Override
	public void setDisplayName(String s)
	{
		displayName = s;
	}

	@Override
	public void setLatitude(String s)
	{
		latitude = s;
	}

	@Override
	public void setLongitude(String s)
	{
		longitude = s;
	}

	public void setLogicalName(String s)
	{
		logicalname = s;
	}

	@Override
	public void setDistance(int i)
	{
		distance = i;
	}

	public void setNamePhonetic(String namePhonetic)
	{
		this.namePhonetic = namePhonetic;
	}

	public void setLogicalNamePhonetic(String logicalNamePhonetic)
	{
		this.logicalNamePhonetic = logicalNamePhonetic;
	}

	public void setWithinPerimeter(boolean withinPerimeter)
	{
		this.withinPerimeter = withinPerimeter;
	}

	public void setVirtual(boolean virtual)
	{
		this.virtual = virtual;
	}

	@Override
	public ProximityFamily getProximityFamily()
	{
		return ProximityFamily.STOPS;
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
		// Uses the configured stop picture when Picture gives a positive resource, otherwise the
		// default stop drawable.
		int res = Picture.getStopPicture(G.app.context, false);
		if(res<=0)
			res = R.drawable.poi_stop;
		return res;
	}

	@Override
	public int getMapIcon()
	{
		return R.drawable.poi_stop_map;
	}

	@Override
	public int getRawMapIcon()
	{
		return R.drawable.poi_stop_map;
	}

	public ArrayList<oStop> getPhysicalStops()
	{
		// Runs a new database query on each call for every stop sharing this stop's logical id.
		return G.app.getDB().getAllStopsForLogicalIdAsList(logicalid);
	}

	/*
	 * Gives the only lineStop for this stop point. Unreliable when several
	 * LineStop's exist for a stop point
	 */
	public oLineStop getLineStop()
	{
		return (oLineStop) G.app.getDB().getLineStopForStop(id);
	}

	public ArrayList<oDisruption> getDisruptionsForStop()
	{
		// Disruptions come back ordered by end validity date, the latest first.
		return G.app.getDB().getAllDisruptionsForStopAsList(id, "disruptionendvaliditydate DESC");
	}

	@Override
	public boolean isVisible()
	{
		return visible;
	}

	@Override
	public void setVisible(boolean isVisible)
	{
		visible = isVisible;

	}

	@Override
	public boolean isFavorite()
	{
		// A stop counts as a favorite when any physical stop under the same logical id is saved as
		// a favorite. This makes one query for the list, then one per stop until the first match.
		boolean value = false;
		ArrayList<oStop> listPhysicalStops = G.app.getDB().getAllStopsForLogicalIdAsList(logicalid);
		
		for(oStop physicalStop : listPhysicalStops)
		{
			if(G.app.getDB().doesFavoriteStopExists(physicalStop.getId()))
			{
				value = true;
				break;
			}
		}
		return value;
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

	@Override
	public String getOrderValue()
	{
		// Builds the sort key as the chosen name, a space, then the city name (an empty string
		// when there is no city), for example "gare" and "Lyon" give "gare Lyon". An unset or
		// unknown order returns null, and a null name turns into the text "null".
		String cityname = "";
		String name = null;
		oCity c = getCity();
		if (c != null)
		{
			cityname = c.getName();
		}
		if (NAME_PHONETIC_ORDER.equals(sOrder))
		{
			name = this.namePhonetic + " " + cityname;
		}
		else if (LOGICAL_NAME_PHONETIC_ORDER.equals(sOrder))
		{
			name = logicalNamePhonetic + " " + cityname;
		}
		else if (LOGICAL_NAME_ORDER.equals(sOrder))
		{
			name = logicalname + " " + cityname;
		}
		return name;
	}

	@Override
	public boolean isPhysical()
	{
		return true;
	}

	@Override
	public int getStreetNumber()
	{
		return 0;
	}
	
	public boolean equals(oStop stop){
		
		// Compares name, latitude and logical name; since the parameter type is oStop, this
		// overloads rather than overrides equals(Object). A null argument, or a null name,
		// latitude or logical name on the argument, throws NullPointerException.
		return stop.getName().equals(this.name)
				&& stop.getLatitude().equals(this.latitude)
				&& stop.getLogicalName().equals(this.getLogicalName());
	}
}
