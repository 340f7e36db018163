/*
 * Map item for a crowd-sourced road event. Its kind is kept twice: as the crowd-sourcing type and
 * as a road traffic type that supplies the name and both icons. setEventType must be called with a
 * context before getName, getIcon or getMapIcon give a kind-specific answer; until then roadType
 * stays UNKNOWN and name stays null. The city is never loaded from the database: getCity returns
 * only what setCity stored.
 */
package fr.ixsator.android_v2.object;

import android.content.Context;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingEventType;
import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.roadttraffic.RoadTrafficEventType;

/**
 * Crowd-sourced road event shown on the road maps. Its kind (accident, closed road, traffic) picks
 * the label and icons of the matching road traffic event type.
 */
public class oCrowdSourcingEvent implements IMapProximityItem
{
	private int id;
	private CrowdSourcingEventType eventType;
	/**
	 * Starts as UNKNOWN so the icon getters have a value before setEventType.
	 */
	private RoadTrafficEventType roadType = RoadTrafficEventType.UNKNOWN;
	private String name;
	private String latitude;
	private String longitude;
	private String streetName;
	private int cityid;
	private oCity _city = null;
	private int distance;
	private long lastRecordedDate;
	private boolean visible;

	public oCrowdSourcingEvent()
	{
	}

	@Override
	public int getId()
	{
		return id;
	}

	public int getEventId()
	{
		return id;
	}

	@Override
	public String getStringId()
	{
		// Id as decimal text, 42 giving "42".
		return String.valueOf(id);
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public CrowdSourcingEventType getEventType()
	{
		return eventType;
	}

	public int getEventTypeId()
	{
		// -1 marks an event whose kind was never set.
		return (eventType == null) ? -1 : eventType.getId();
	}

	/**
	 * Sets the kind from its id and takes its label from the context.
	 */
	public void setEventType(Context context, int eventTypeId)
	{
		eventType = CrowdSourcingEventType.fromId(eventTypeId);
		// Reset first so a kind other than the three below falls back to UNKNOWN instead of
		// keeping the previous road type.
		roadType = RoadTrafficEventType.UNKNOWN;
		if (eventType == CrowdSourcingEventType.ACCIDENT)
			roadType = RoadTrafficEventType.ACCIDENT;
		else if (eventType == CrowdSourcingEventType.ROAD)
			roadType = RoadTrafficEventType.ROADHAZARD;
		else if (eventType == CrowdSourcingEventType.TRAFFIC)
			roadType = RoadTrafficEventType.TRAFFIC;
		// The name is read from resources once, here, in the language of the given context; it is
		// not refreshed later.
		name = context.getString(roadType.getNameID());
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public ProximityFamily getProximityFamily()
	{
		return ProximityFamily.CROWDSOURCING;
	}

	@Override
	public String getLatitude()
	{
		return latitude;
	}

	@Override
	public void setLatitude(String s)
	{
		latitude = s;
	}

	@Override
	public String getLongitude()
	{
		return longitude;
	}

	@Override
	public void setLongitude(String s)
	{
		longitude = s;
	}

	public String getStreetName()
	{
		return streetName;
	}

	public void setStreetName(String streetName)
	{
		this.streetName = streetName;
	}

	@Override
	public int getCityId()
	{
		return cityid;
	}

	public void setCityid(int cityid)
	{
		// Unlike oBikeStation.setCityId, this leaves _city as it is, so the id and the stored city
		// can differ.
		this.cityid = cityid;
	}

	@Override
	public oCity getCity()
	{
		return _city;
	}

	public void setCity(oCity city)
	{
		this._city = city;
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

	/**
	 * Time (milliseconds) the event was last confirmed.
	 */
	public long getLastRecordedDate()
	{
		return lastRecordedDate;
	}

	public void setLastRecordedDate(long lastRecordedDate)
	{
		this.lastRecordedDate = lastRecordedDate;
	}

	/**
	 * Whole minutes since the event was last confirmed, 0 for a date in the future.
	 */
	public int getLastRecordedTimeInMinute()
	{
		// Integer division drops partial minutes: confirmed 150000 ms ago gives 2. A future date
		// gives a negative count, turned into 0 below.
		long minutes = (System.currentTimeMillis() - lastRecordedDate) / 60000;
		return (minutes > 0) ? (int) minutes : 0;
	}

	@Override
	public int getIcon()
	{
		// An event whose kind was never set shows the UNKNOWN pictures.
		return roadType.getImage();
	}

	@Override
	public int getMapIcon()
	{
		return roadType.getMapImage();
	}

	@Override
	public int getIconDescription()
	{
		return R.string.mapproximity_activity_map_display_road;
	}

	@Override
	public int getStreetNumber()
	{
		return 0;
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
}
