/*
 * Models a road traffic event as an item that the proximity map can show, grouped like assets in
 * the CROWDSOURCING family. Both of its icons come from RoadTrafficEventType, looked up by the
 * type string on each call, so setType must run before either icon is asked for. The id is kept as
 * a string and parsed only when an int is asked for. The other fields are plain values set by the
 * code that builds the event.
 */
package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.roadttraffic.RoadTrafficEventType;

public class oRoadTrafficEvent implements IMapProximityItem
{
	private int distance;
	private String eventId;
	private String latitude;
	private String longitude;
	private String description;
	private String type;
	private boolean visible;
	private int cityid;
	private oCity _city = null;
	private String name;
	private String streetName;

	public oRoadTrafficEvent()
	{
		
	}


	@Override
	public int getId()
	{
		// Parses eventId on every call, so a null or non-numeric id throws NumberFormatException.
		return Integer.parseInt(eventId);
	}
	
	@Override
	public String getStringId()
	{
		return eventId;
	}

	public void setId(String id)
	{
		eventId = id;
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
	public void setLatitude(String s){
		latitude = s;
	}

	@Override
	public String getLongitude()
	{
		return longitude;
	}
	
	@Override
	public void setLongitude(String s){
		longitude = s;
	}

	@Override
	public int getDistance()
	{
		return distance;
	}

	@Override
	public void setDistance(int i){
		distance = i;
	}

	@Override
	public int getIcon()
	{
		// Resolves the type name through RoadTrafficEventType.fromName and takes its list picture,
		// so the icon follows whatever type was last set.
		return RoadTrafficEventType.fromName(type).getImage();
	}

	@Override
	public int getIconDescription()
	{
		// Uses the closed-road description for every event type.
		return R.string.mapproximity_activity_map_display_closed_road;
	}

	@Override
	public int getMapIcon()
	{
		// Same lookup as getIcon, taking the map-marker picture instead.
		return RoadTrafficEventType.fromName(type).getMapImage();
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public oCity getCity()
	{
		return _city;
	}

	public void setCity(oCity _city)
	{
		this._city = _city;
	}

	@Override
	public int getCityId()
	{
		return cityid;
	}

	public void setCityid(int cityid)
	{
		this.cityid = cityid;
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

	public String getStreetName(){
		return streetName;
	}
	public void setStreetName(String streetName){
		this.streetName = streetName;
	}
	public String getDescription(){
		return description;
	}
	public void setDescription(String description){
		this.description = description;
	}
	/**
	 * The type string set here drives both getIcon and getMapIcon.
	 */
	public void setType(String type){this.type = type;}
	public String getType(){return type;}
}
