package fr.ixsator.android_v2.crowdsourcing;

import fr.ixsator.android_v2.roadttraffic.RoadTrafficEventType;

/**
 * Kinds of road events users can report. The id is the RoadDisruptionTypeId of the crowd sourcing
 * web services.
 */
public enum CrowdSourcingEventType {

	ACCIDENT(1, RoadTrafficEventType.ACCIDENT),
	ROAD(2, RoadTrafficEventType.ROADHAZARD),
	TRAFFIC(3, RoadTrafficEventType.TRAFFIC);

	private final int id;
	private final RoadTrafficEventType roadTrafficEventType;

	CrowdSourcingEventType(int id, RoadTrafficEventType roadTrafficEventType) {
		this.id = id;
		this.roadTrafficEventType = roadTrafficEventType;
	}

	public int getId() {
		return id;
	}

	/**
	 * Road traffic type whose label and icons show this kind of report.
	 */
	public RoadTrafficEventType getRoadTrafficEventType() {
		return roadTrafficEventType;
	}

	/**
	 * @return the type with this id, or null for an unknown id.
	 */
	public static CrowdSourcingEventType fromId(int id) {
		for (CrowdSourcingEventType type : values()) {
			if (type.id == id) {
				return type;
			}
		}
		return null;
	}

	/**
	 * Case-insensitive match on the constant name ("accident" gives ACCIDENT); null when none
	 * matches.
	 */
	public static CrowdSourcingEventType fromName(String name) {
		for (CrowdSourcingEventType type : values()) {
			if (type.name().equalsIgnoreCase(name)) {
				return type;
			}
		}
		return null;
	}
}
