/*
 * Gives each kind of geographic point a local id, a type name and a server id. It offers lookups
 * by name and by server id, and both fall back to ALL_TYPE when nothing matches.
 */
package fr.ixsator.android_v2.synchronize;

/**
 * Global type of geographical location
 *
 */
public enum PointType {
	STOP_TYPE(1, "Stop", 4),
	PLACE_TYPE(2, "Poi", 1),
	STREET_TYPE(3, "Address", 3),
	POSITION_TYPE(4, "Position", -1),
	MYPOSITION_TYPE(5, "MyPosition", -1),
	LOGICALSTOP_TYPE(6, "Logical", -1),
	ROADLINK_TYPE(7, "RoadLink", 7),
	BIKESTATION_TYPE(8, "BikeStation", -1),
	PARKING_TYPE(9, "Parking", -1),
	/**
	 * Fallback for both lookups. Its server id -1 is shared with several other constants.
	 */
	ALL_TYPE(0, "All", -1),
	;
	
	private final int id;
	private final int serverID;
	private final String typeName;
	
	private PointType(int id, String typeName, int serverID) {
		this.id = id;
		this.typeName = typeName;
		this.serverID = serverID;

	}
	
	public int getId() {
		return id;
	}
	
	public String getTypeName() {
    	return typeName;
    }
	
	public static PointType fromName(String name){
		PointType[] list = PointType.values();
		for(PointType i : list){
			// Case-sensitive match on the type name; a null or unknown name returns ALL_TYPE.
			if(i.getTypeName().equals(name))
				return i;
		}
		return ALL_TYPE;
	}
	
	public static PointType fromID(int id){
		PointType[] list = PointType.values();
		for(PointType i : list){
			// Matches on the server id, not getId. Since several constants share -1, fromID(-1)
			// returns the first of them in declaration order, POSITION_TYPE.
			if(i.serverID == id)
				return i;
		}
		return ALL_TYPE;
	}

}
