/*
 * Wraps a latitude and longitude as text so that the user's position can be handled like other map
 * items and trip points. Most identity and appearance methods return constants. The name and icon
 * description come from the user_position string, every icon is the same geolocation drawable, it
 * is never a favourite, and it has no city or street number. Only the coordinates, the distance
 * and the visibility are stored.
 */
package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.map.ProximityFamily;

import java.io.Serializable;

/**
 * The user's own position as a trip point (type 5, coordinates), as offered by the map's user
 * info panel. It has no stored row, so its id is -1.
 */
public class oUserPosition implements Serializable, IMapProximityItem, ITripPoint
{
	private static final long serialVersionUID = -2210771265106287113L;

	private String latitude;
	private String longitude;
	private int distance;
	private boolean visible;

	public oUserPosition()
	{
	}

	/**
	 * Builds the trip point from a stored location fix.
	 */
	public oUserPosition(oPosition position)
	{
		// Double.toString turns the coordinates into text, as the interfaces expose them; for
		// example, 45.5 becomes "45.5".
		latitude = Double.toString(position.getLatitude());
		longitude = Double.toString(position.getLongitude());
	}

	@Override
	public int getId()
	{
		return -1;
	}

	@Override
	public String getStringId()
	{
		return "";
	}

	@Override
	public int getType()
	{
		return 5;
	}

	@Override
	public String getName()
	{
		// Read from resources on each call, so the name follows the app's current locale.
		return G.app.context.getString(R.string.user_position);
	}

	@Override
	public String getDisplayName()
	{
		return getName();
	}

	/**
	 * Does nothing, because the display name is always the resource name returned by getName.
	 */
	@Override
	public void setDisplayName(String displayName)
	{
	}

	@Override
	public ProximityFamily getProximityFamily()
	{
		return ProximityFamily.USER;
	}

	@Override
	public int getCityId()
	{
		return 0;
	}

	@Override
	public oCity getCity()
	{
		// No city; getCityId returns 0 to match.
		return null;
	}

	@Override
	public int getStreetNumber()
	{
		return 0;
	}

	@Override
	public int getMapIcon()
	{
		return R.drawable.map_geolocalisation;
	}

	@Override
	public int getRawMapIcon()
	{
		return R.drawable.map_geolocalisation;
	}

	@Override
	public int getIcon()
	{
		return R.drawable.map_geolocalisation;
	}

	@Override
	public int getRawIcon()
	{
		return R.drawable.map_geolocalisation;
	}

	@Override
	public int getIconDescription()
	{
		return R.string.user_position;
	}

	@Override
	public boolean isFavorite()
	{
		return false;
	}

	@Override
	public boolean isVisible()
	{
		return visible;
	}

	@Override
	public void setVisible(boolean value)
	{
		visible = value;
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
	public void setLatitude(String value)
	{
		latitude = value;
	}

	@Override
	public void setLongitude(String value)
	{
		longitude = value;
	}

	@Override
	public void setDistance(int value)
	{
		distance = value;
	}
}
