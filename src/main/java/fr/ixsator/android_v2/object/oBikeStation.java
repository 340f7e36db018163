/*
 * Holds one bike-sharing station for the map, the proximity lists, sorting and trip points, filled
 * through setters. The city object is loaded from the database on the first getCity and dropped
 * when the city id changes. isRealtime compares the recorded time with the current time to tell
 * fresh availability from stale. The sort key from getOrderValue depends on the order name given
 * to setOrder, so setOrder must be called before sorting.
 */
package fr.ixsator.android_v2.object;

import android.content.Context;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.api.ISortable;
import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.tool.Tools;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Bike-sharing station: a Place row joined with its BikeStationAvailability row (free bikes and
 * free docks, status and the time they were recorded, in the R.string.datetime_format format).
 */
public class oBikeStation implements IMapProximityItem, Serializable, ISortable<String, String>, ITripPoint
{
	private static final long serialVersionUID = 4925203866431870251L;

	public static final String NAME_ORDER = "oBikeStation.name";
	public static final String NAME_PHONETIC_ORDER = "oBikeStation.namePhonetic";

	private int id;
	private int cityid;
	private String name;
	private String latitude;
	private String longitude;
	private int lpimportid;
	private int categorytype;
	private String namePhonetic;
	private int reference;
	private String status;
	private int freebikes;
	private int freeplaces;
	private String recordedtime;
	private int distance;
	private oCity _city = null;
	private String sOrder;
	private boolean visible;

	public oBikeStation()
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
		// Bike stations have no string id; every caller gets an empty string.
		return "";
	}

	@Override
	public int getType()
	{
		// Same fixed type code for every bike station.
		return 8;
	}

	@Override
	public String getDisplayName()
	{
		return getName();
	}

	/**
	 * The display name always follows the name, as for oParking.
	 */
	@Override
	public void setDisplayName(String displayName)
	{
	}

	@Override
	public int getCityId()
	{
		return cityid;
	}

	@Override
	public String getName()
	{
		return name;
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

	public int getLpImportId()
	{
		return lpimportid;
	}

	public int getCategoryType()
	{
		return categorytype;
	}

	public String getNamePhonetic()
	{
		return namePhonetic;
	}

	public int getReference()
	{
		return reference;
	}

	public String getStatus()
	{
		return status;
	}

	public int getFreeBikes()
	{
		return freebikes;
	}

	public int getFreePlaces()
	{
		return freeplaces;
	}

	public String getRecordedTime()
	{
		return recordedtime;
	}

	@Override
	public int getDistance()
	{
		return distance;
	}

	@Override
	public oCity getCity()
	{
		// Loaded once and cached. A city id of 0 or less gives null without a database read, and a
		// null from the database is looked up again on the next call.
		if (this._city == null && cityid > 0)
			this._city = (oCity) G.app.getDB().getCity(cityid);
		return this._city;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setCityId(int cityId)
	{
		this.cityid = cityId;
		// Clears the cache so the next getCity loads the city of the new id.
		this._city = null;
	}

	public void setCity(oCity city)
	{
		// Sets the cache without changing cityid, so getCity returns this object whatever cityid
		// holds.
		this._city = city;
	}

	public void setName(String name)
	{
		this.name = name;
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

	public void setLpImportId(int lpImportId)
	{
		this.lpimportid = lpImportId;
	}

	public void setCategoryType(int categoryType)
	{
		this.categorytype = categoryType;
	}

	public void setNamePhonetic(String namePhonetic)
	{
		this.namePhonetic = namePhonetic;
	}

	public void setReference(int reference)
	{
		this.reference = reference;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public void setFreeBikes(int freeBikes)
	{
		this.freebikes = freeBikes;
	}

	public void setFreePlaces(int freePlaces)
	{
		this.freeplaces = freePlaces;
	}

	public void setRecordedTime(String recordedTime)
	{
		this.recordedtime = recordedTime;
	}

	@Override
	public void setDistance(int distance)
	{
		this.distance = distance;
	}

	/**
	 * True when the availability was recorded less than the accepted realtime interval ago (in
	 * seconds, taken from Tools for the production or preproduction service).
	 */
	public boolean isRealtime(Context context)
	{
		if (recordedtime == null || recordedtime.length() == 0)
			return false;
		Date lastRecordedDate;
		try
		{
			// Parsed in the default locale; a text that does not match the format is logged and
			// gives false rather than an exception.
			lastRecordedDate = new SimpleDateFormat(context.getString(R.string.datetime_format), Locale.getDefault()).parse(recordedtime);
		} catch (ParseException e)
		{
			Logger.getLogger().e("oBikeStation", "Unparsable recorded time " + recordedtime, e);
			return false;
		}
		// Whole seconds, truncated: recorded at 10:00:00 and checked at 10:01:30.9 gives 90. A
		// recorded time in the future gives a negative diff, which is below any positive interval.
		long diff = (new Date().getTime() - lastRecordedDate.getTime()) / 1000;
		// The preproduction flag is true when the availability URL resource contains "preprod.",
		// and it picks the interval Tools returns.
		boolean isPreprod = context.getString(R.string.url_occupancy_bikestation_availability).contains("preprod.");
		return diff < Tools.getBikestationRealtimeInterval(context, isPreprod);
	}

	@Override
	public ProximityFamily getProximityFamily()
	{
		return ProximityFamily.BIKESTATIONS;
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
		return R.string.mapproximity_activity_map_display_bikestation;
	}

	@Override
	public int getRawIcon()
	{
		return R.drawable.poi_bike_park;
	}

	@Override
	public int getMapIcon()
	{
		// Favourite stations swap the station picture for the favourite one; the check goes
		// through isFavorite.
		return (this.isFavorite()) ? R.drawable.icon_map_favorite : getRawMapIcon();
	}

	@Override
	public int getRawMapIcon()
	{
		return R.drawable.poi_bike_station_map;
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

	@Override
	public boolean isFavorite()
	{
		// Queries the database on every call, so each getMapIcon call reads it as well.
		return (G.app.getDB().getFavoriteBikeStation(this.id) != null);
	}

	@Override
	public void setOrder(String order)
	{
		this.sOrder = order;
	}

	@Override
	public String getOrder()
	{
		return this.sOrder;
	}

	/**
	 * The name or phonetic name chosen by the order, a space, then the city name.
	 */
	@Override
	public String getOrderValue()
	{
		String cityname = "";
		oCity city = getCity();
		if (city != null)
			cityname = city.getName();
		// With NAME_ORDER, a station named "Gare" in city "Lyon" gives "Gare Lyon". Without a city
		// the value ends with a space, and a null name is joined as the text "null".
		if (NAME_PHONETIC_ORDER.equals(this.sOrder))
			return this.namePhonetic + " " + cityname;
		else if (NAME_ORDER.equals(this.sOrder))
			return this.name + " " + cityname;
		// Any other order, including none set, gives null.
		return null;
	}
}
