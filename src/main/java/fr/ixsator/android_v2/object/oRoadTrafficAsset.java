/*
 * Models a road traffic asset, such as a mountain pass, as an item that the proximity map can
 * show, using the same interface as stops and streets. Its fields are filled through setters. The
 * state string is read each time an icon is asked for, so after a change to it the next call to
 * getIcon or getMapIcon returns the new picture. The asset is grouped in the CROWDSOURCING family
 * and has no street number.
 */
package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.map.ProximityFamily;

public class oRoadTrafficAsset implements IMapProximityItem
{
	private int distance;
	private String assetId;
	private String state;
	private String latitude;
	private String longitude;
	private String description;
	private boolean visible;
	private int cityid;
	private oCity _city = null;
	private String name;
	private String streetName;

	public oRoadTrafficAsset()
	{

	}


	@Override
	public int getId()
	{
		// Parses the string id on every call, so a null or non-numeric assetId throws
		// NumberFormatException, while getStringId returns the raw value.
		return Integer.parseInt(assetId);
	}
	
	@Override
	public String getStringId()
	{
		return assetId;
	}

	public void setId(String id)
	{
		assetId = id;
	}

	public String getState()
	{
		return state;
	}

	public void setState(String state)
	{
		this.state = state;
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
		
			// Compares the state case-insensitively: "closed" exactly gives the closed picture,
			// any state containing "NEEDSPECIAL" (for example "needSpecialEquipment") gives the
			// special-equipment picture, and null or anything else gives the opened picture.
			if(state != null && state.toUpperCase().contentEquals("CLOSED"))
				return R.drawable.disruption__mountainpass_closed;
			else if(state != null && state.toUpperCase().contains("NEEDSPECIAL"))
				return R.drawable.disruption__mountainpass_special_equipment;
			else
				return R.drawable.disruption__mountainpass_opened;
			
	}
	

	@Override
	public int getIconDescription()
	{
		// Returns the closed-road description whatever the state is, even when getIcon picks the
		// opened picture.
		return R.string.mapproximity_activity_map_display_closed_road;
	}

	@Override
	public int getMapIcon()
	{
		
		// Applies the same state rules as getIcon, returning the map-marker variant of each
		// picture.
		if(state != null && state.toUpperCase().contentEquals("CLOSED"))
			return R.drawable.disruption__mountainpass_closed_map;
		else if(state != null && state.toUpperCase().contains("NEEDSPECIAL"))
			return R.drawable.disruption__mountainpass_special_equipment_map;
		else
			return R.drawable.disruption__mountainpass_opened_map;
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
		// Assets have no street number, so this is fixed at 0.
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
}
