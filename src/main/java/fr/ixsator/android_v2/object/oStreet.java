/*
 * Represents a street or geocoded address that can go on the proximity map, be sorted, and serve
 * as a trip point. It is built in three ways: field by field from the database, from an Android
 * Address through fromAddress, or from a nearest-road JSON response through
 * getFromNearestRoadJson. The city is loaded lazily from the database by id and cached, and
 * setCityId clears it. Favorite status and the favorite map icon query the database on each call.
 */
package fr.ixsator.android_v2.object;

import android.content.Context;
import android.location.Address;
import android.location.Location;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.api.ISortable;
import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.tool.Picture;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class oStreet implements Serializable, IMapProximityItem, ISortable<String, String>, ITripPoint
{
	private static final long serialVersionUID = -5217802675574527309L;

	public static final String NAME_PHONETIC_ORDER = "oStreet.namePhonetic";
	public static final String NAME_ORDER = "oStreet.name";
	
	private int id;
	private int cityid;
	private String name;
	private String namePhonetic;
	private int startnumber;
	private int endnumber;
	private String number;
	/**
	 * Transient, so it is not serialized and reads back as 0 after deserialization.
	 */
	private transient int distance;
	private oCity _city = null;
	/**
	 * Stays -1 until a length is set.
	 */
	private int length = -1;
	private String latitude;
	private String longitude;
	private int add;
	private boolean visible;
	private String sOrder;

	public oStreet()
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
		return "";
	}

	@Override
	public int getType()
	{
		return 3;
	}
	
	@Override
	public String getDisplayName()
	{
		return getName();
	}
	
	@Override
	public void setDisplayName(String s)
	{
		// Streets keep no separate display name: the value is dropped, and getDisplayName always
		// returns the name.
		return;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public int getCityId()
	{
		return cityid;
	}

	public int getStartNumber()
	{
		return startnumber;
	}

	public int getEndNumber()
	{
		return endnumber;
	}

	public String getNamePhonetic()
	{
		return namePhonetic;
	}

	@Override
	public oCity getCity()
	{
		if (_city == null && cityid > 0)
			_city = (oCity) G.app.getDB().getCity(cityid);
		return _city;
	}

	public int getAdd()
	{
		return add;
	}

	public boolean getUserAdd()
	{
		// The add field is stored as an int flag, and any positive value counts as a user-added
		// street.
		return add > 0;
	}

	public String getNameForDb()
	{
		// Normalized form for database lookups: upper-cased and trimmed, with null passed through.
		return (name != null) ? name.toUpperCase().trim() : null;
	}

	@Override
	public String getLongitude()
	{
		return longitude;
	}

	@Override
	public String getLatitude()
	{
		return latitude;
	}

	public String getNumber()
	{
		return number;
	}

	public int getLength()
	{
		return length;
	}

	public void setId(int i)
	{
		this.id = i;
	}

	public void setName(String s)
	{
		name = s;
	}

	public void setCityId(int i)
	{
		cityid = i;
		_city = null;
	}

	public void setStartNumber(int i)
	{
		this.startnumber = i;
	}

	public void setEndNumber(int i)
	{
		this.endnumber = i;
	}

	public void setNamePhonetic(String s)
	{
		this.namePhonetic = s;
	}

	@Override
	public void setLatitude(String paramString)
	{
		this.latitude = paramString;
	}

	@Override
	public void setLongitude(String paramString)
	{
		this.longitude = paramString;
	}

	public void setNumber(String paramString)
	{
		this.number = paramString;
	}

	public void setLength(int i)
	{
		this.length = i;
	}

	public void setAdd(int i)
	{
		this.add = i;
	}

	public void setUserAdd(boolean add)
	{
		this.add = (add) ? 1 : 0;
	}

	public void setCity(oCity city)
	{
		_city = city;
		// Keeps cityid in step with the given city object; a null city throws
		// NullPointerException.
		cityid = city.getId();
	}

	@Override
	public ProximityFamily getProximityFamily()
	{
		return ProximityFamily.STREET;
	}

	@Override
	public int getDistance()
	{
		return distance;
	}
	
	@Override
	public void setDistance(int i)
	{
		distance = i;
	}
	
	@Override
	public int getIcon()
	{
		return getRawIcon();
	}

	@Override
	public int getIconDescription()
	{
		return R.string.mapproximity_activity_map_display_road;
	}

	@Override
	public int getRawIcon()
	{
		int res = Picture.getRoadPicture(G.app.context, false);
		if(res<=0)
			res = R.drawable.poi_road;
		return res;
	}

	@Override
	public int getMapIcon()
	{
		int res = R.drawable.poi_road_map;
		// Swaps in the favorite marker when the street is saved as a favorite, which costs a
		// database lookup on each call.
		if(isFavorite())
			res = R.drawable.icon_map_favorite;
		return res;
	}
	
	@Override
	public int getRawMapIcon()
	{
		return R.drawable.poi_road_map;
	}
	
	public static oStreet fromAddress(Address addr)
	{
		oStreet street = new oStreet();

		// Uses the feature name when it is not blank, otherwise the first address line. The city
		// is built from locality and postal code rather than loaded from the database.
		if(addr.getFeatureName() != null && !("".equalsIgnoreCase(addr.getFeatureName().trim())))
			street.setName(addr.getFeatureName());
		else
		{
			String addressLine = addr.getAddressLine(0);
			street.setName(addressLine);
		}
		
		
		street.setLatitude(String.valueOf(addr.getLatitude()));
		street.setLongitude(String.valueOf(addr.getLongitude()));

		oCity city = new oCity();
		city.setName(addr.getLocality());
		city.setCode(addr.getPostalCode());

		street.setCity(city);
		return street;
	}

	@Override
	public boolean isVisible()
	{
		return visible;
	}

	@Override
	public void setVisible(boolean isVisible)
	{
		this.visible = isVisible;
	}

	@Override
	public boolean isFavorite()
	{
		return G.app.getDB().getFavoriteStreet(this)!=null;
	}
	
	public static oStreet getFromNearestRoadJson(Context context, String result, Location location) throws JSONException
	{
		JSONObject jObject = new JSONObject(result);
		oStreet street = new oStreet();
		
		// Only a status code equal to the configured success value is parsed; any other code
		// returns null.
		if(jObject.getInt("StatusCode") == context.getResources().getInteger(R.integer.webservices_success_status_code))
		{
			JSONObject jRoad = jObject.optJSONObject("Data");
			street.setId(jRoad.optInt("Id"));
			Double dLatitude = jRoad.optDouble("Latitude");
			Double dLongitude = jRoad.optDouble("Longitude");
			String sLatitude;
			String sLongitude;
			// optDouble returns NaN for a missing coordinate, so each axis falls back on its own
			// to the device location.
			if(!dLatitude.isNaN())
				sLatitude = String.valueOf(dLatitude);
			else
				sLatitude = String.valueOf(location.getLatitude());
			
			if(!dLongitude.isNaN())
				sLongitude = String.valueOf(dLongitude);
			else
				sLongitude = String.valueOf(location.getLongitude());
			
			
			street.setName(jRoad.optString("Name"));
			if(jRoad.has("Locality") && !jRoad.isNull("Locality"))
			{
				// Takes the city id from the nested Locality object, leaving the city to be loaded
				// lazily later.
				street.setCityId(jRoad.optJSONObject("Locality").optInt("Id"));
			}
			else
			{
				// No locality: fall back to the street stored locally under the same id
				street.setCityId(0);
				// The stored street replaces the one built so far, so the parsed name is dropped,
				// and the result is null when that id is not stored.
				street = (oStreet) G.app.getDB().getStreet(jRoad.optInt("Id"));
			}
			
			// Whichever street is kept gets the response or device coordinates.
			if(street != null)
			{
				street.setLatitude(sLatitude);
				street.setLongitude(sLongitude);
			}
			
		}
		else
			street = null;
		
		
		return street;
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
		// Same key format as oStop: the chosen name, a space, then the city name. An unknown order
		// returns null.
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
		else if (NAME_ORDER.equals(sOrder))
		{
			name = this.name + " " + cityname;
		}
		return name;
	}

	@Override
	public int getStreetNumber()
	{
		int sn = 0;
		// Parses the house number, and any text that is not a plain integer, such as "12bis",
		// gives 0.
		if(number!=null && number.length()>0){
			try{
				sn = Integer.parseInt(number);
			}catch (Exception e) {
			}
		}
		return sn;
	}
}
