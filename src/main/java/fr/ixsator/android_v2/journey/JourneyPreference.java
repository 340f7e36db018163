package fr.ixsator.android_v2.journey;

import fr.ixsator.android_v2.R;

/**
 * User preferences that the unified planner may have to drop to find a trip. A merged response
 * lists the ids of the dropped ones in each PlanTripDifferenceList; the synthesis screen tells the
 * user about them.
 */
public enum JourneyPreference {

	UNKNOWN(0, R.string.journey_preference_unknown),
	MAX_WALK_DISTANCE(1, R.string.journey_preference_max_walk_distance),
	MAX_BIKE_DISTANCE(2, R.string.journey_preference_max_bike_distance),
	MAX_CAR_DISTANCE(3, R.string.journey_preference_max_car_distance),
	TRANSPORT_MODES(4, R.string.journey_preference_transport_modes),
	FORBIDDEN_OPERATORS(5, R.string.journey_preference_forbidden_operators),
	ACCESSIBILITY(6, R.string.journey_preference_accessibility),
	BIKE_ON_BOARD(7, R.string.journey_preference_bike_on_board);

	private final int id;
	private final int label;

	JourneyPreference(int id, int label) {
		this.id = id;
		this.label = label;
	}

	public int getId() {
		return id;
	}

	/**
	 * String resource naming the preference.
	 */
	public int getLabel() {
		return label;
	}

	/**
	 * An id with no match gives UNKNOWN.
	 */
	public static JourneyPreference fromId(int id) {
		for (JourneyPreference preference : values()) {
			if (preference.id == id) {
				return preference;
			}
		}
		return UNKNOWN;
	}
}
