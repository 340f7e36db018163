package fr.ixsator.android_v2.maptool;

import com.google.android.gms.maps.model.LatLng;

import fr.ixsator.android_v2.map.ProximityFamily;

/**
 * What one map marker stands for: its icon, position and balloon texts, the family of the object
 * and the object's id (numeric, or a string id for objects keyed by text such as road events).
 * Items are compared by identity: lists of items are searched with remove() and ==.
 */
public class MarkerItem
{
	/** Drawable of the marker icon; 0 or less keeps the default marker. */
	public int resIcon;
	public LatLng geoPoint;
	public String title;
	/** Balloon text, may hold simple HTML such as "<br>". */
	public String description;

	private final ProximityFamily type;
	private int objectId;
	private final String objectStringId;
	/** Free status code of the object; -1 when not used. */
	private final int status;
	/** True when the icon is anchored at its centre rather than at its bottom middle. */
	private boolean centered;

	public MarkerItem(int resIcon, LatLng geoPoint, String title, String description, ProximityFamily type, int objectId, int status)
	{
		this.resIcon = resIcon;
		this.geoPoint = geoPoint;
		this.title = title;
		this.description = description;
		this.type = type;
		this.objectId = objectId;
		this.objectStringId = null;
		this.status = status;
	}

	/**
	 * For objects keyed by a string id. The numeric id starts at 0 and can be set later with
	 * setObjectId.
	 */
	public MarkerItem(int resIcon, LatLng geoPoint, String title, String description, ProximityFamily type, String objectStringId, int status)
	{
		this.resIcon = resIcon;
		this.geoPoint = geoPoint;
		this.title = title;
		this.description = description;
		this.type = type;
		this.objectId = 0;
		this.objectStringId = objectStringId;
		this.status = status;
	}

	public ProximityFamily getType()
	{
		return type;
	}

	public int getObjectId()
	{
		return objectId;
	}

	public void setObjectId(int objectId)
	{
		this.objectId = objectId;
	}

	public String getObjectStringId()
	{
		return objectStringId;
	}

	public int getStatus()
	{
		return status;
	}

	public boolean isCentered()
	{
		return centered;
	}

	public void setCentered(boolean centered)
	{
		this.centered = centered;
	}
}
