/*
 * Read-only view and mutable location state of an item shown on a proximity map: its name, family,
 * ids, city, icons, visibility and distance. Coordinates are exchanged as strings.
 */
package fr.ixsator.android_v2.api;

import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.object.oCity;

public interface IMapProximityItem {
	
	String getName();
	
	ProximityFamily getProximityFamily();

	int getId();
	
	String getStringId();

	int getCityId();

	oCity getCity();

	/**
	  * n° de rue 
	  * @return
	  */
	int getStreetNumber();
	
	int getMapIcon();
	
	int getIcon();

	int getIconDescription();
	
	boolean isVisible();
	
	String getLatitude();
	
	String getLongitude();
	
	int getDistance();
	
	void setVisible(boolean value);
	
	void setLatitude(String value);
	
	void setLongitude(String value);
	
	void setDistance(int value);


}
