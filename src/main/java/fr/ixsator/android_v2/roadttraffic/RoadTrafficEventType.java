/*
 * Maps road traffic event type names to a display string resource, a list icon and a map icon.
 * fromName compares names without regard to case and falls back to UNKNOWN for any name not
 * listed.
 */
package fr.ixsator.android_v2.roadttraffic;

import fr.ixsator.android_v2.R;

public enum RoadTrafficEventType {

	/**
	 * Each entry takes the type name, then the string resource, then the list drawable, then the
	 * map drawable. Some entries share resources: MASSTRANSIT reuses TRAFFIC's string and icons,
	 * and ROADHAZARD and OBSTRUCTION use the same ones, so they look alike on screen.
	 */
	UNKNOWN("UNKNOWN", R.string.unknown, R.drawable.disruption_other,R.drawable.disruption_other_map),
	ACCIDENT("Accident", R.string.disruption__accident_accident, R.drawable.disruption_accident,R.drawable.disruption_accident_map),
	TRAFFIC("Congestion", R.string.disruption__abnormaltraffic_queuingtraffic, R.drawable.disruption_queueing_trafic,R.drawable.disruption_queueing_trafic_map),
	WEATHER("Weather", R.string.disruption__weather, R.drawable.cw_event_weather, R.drawable.cw_event_weather_map),
	MISCELLANEOUS("Miscellaneous", R.string.disruption__miscellaneous, R.drawable.disruption_other,R.drawable.disruption_other_map),
	ROADHAZARD("RoadHazard", R.string.disruption__road_closed, R.drawable.disruption_road_close, R.drawable.disruption_road_close_map),
	DISABLEDVEHICLE("DisabledVehicle", R.string.disruption__disabledvehicle, R.drawable.disruption_disable_vehicle, R.drawable.disruption_disable_vehicle_map),
	MASSTRANSIT("MassTransit", R.string.disruption__abnormaltraffic_queuingtraffic, R.drawable.disruption_queueing_trafic, R.drawable.disruption_queueing_trafic_map),
	CONSTRUCTION("Construction", R.string.disruption__roadworks, R.drawable.disruption_road_works, R.drawable.disruption_road_works_map),
	OBSTRUCTION("Obstruction", R.string.disruption__road_closed, R.drawable.disruption_road_close, R.drawable.disruption_road_close_map),
	PLANNEDEVENT("PlannedEvent", R.string.disruption__planned_event, R.drawable.disruption_manif, R.drawable.disruption_manif_map);

	private final String typeName;
	private final int image;
	private final int mapImage;
	private final int nameID;

	private RoadTrafficEventType(String typeName, int nameID, int image, int mapImage) {
		this.typeName = typeName;
		this.image = image;
		this.mapImage = mapImage;
		this.nameID = nameID;
	}
	
	public String getTypeName() {
		return typeName;
	}
	
	public int getNameID() {
		return nameID;
	}

	public int getImage() {
		return image;
	}

	public int getMapImage() {
		return mapImage;
	}

	/**
	 * Scans values() in order and upper-cases both sides, so "accident" and "ACCIDENT" both give
	 * ACCIDENT, while "Fog" gives UNKNOWN. The name must not be null, since toUpperCase is called
	 * on it.
	 */
	public static RoadTrafficEventType fromName(String eventTypeName) {
		for (RoadTrafficEventType type : RoadTrafficEventType.values()) {
			if (type.getTypeName().toUpperCase().equals(eventTypeName.toUpperCase())) {
				return type;
			}
		}
		return RoadTrafficEventType.UNKNOWN;
	}
}
