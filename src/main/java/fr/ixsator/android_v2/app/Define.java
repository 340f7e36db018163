package fr.ixsator.android_v2.app;

import android.util.SparseIntArray;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.map.ProximityFamily;

import java.util.HashMap;
import java.util.Map;

/**
 * Fixed correspondences between web service codes and the application's own ids.
 */
public class Define
{
	/**
	 * ProximityFamily ordinal → journey point type (1 stop, 2 place, 3 address, 8 bike station,
	 * 9 parking; see json.Journey). Families without a point type are absent.
	 */
	public static final SparseIntArray proximityFamilyToPointType = new SparseIntArray();

	/**
	 * Trip planner PlanTripType → journey mode id (0 public transport, 1 car, 2 bike, 3 bike
	 * sharing, 4 public transport + car, 5 public transport + bike, 6 public transport + bike
	 * sharing, 8 walk, 13 on demand, 14 public transport + on demand). A missing type (-1) gives 0.
	 */
	public static final SparseIntArray PLAN_TRIP_TYPE_ID_TO_TRANSPORT_MODE_ID = new SparseIntArray();

	/**
	 * Road disruption event type id → label string (0 other, 1 accident, 2 road works, 3 queueing
	 * traffic, 4 and 5 road closed, 6 disabled vehicle, 7 planned event).
	 */
	public static final SparseIntArray DISRUPTION_EVENT_TYPE_ID_TO_STRING_RESID = new SparseIntArray();

	/** Road disruption event type id → text shown on the map marker. */
	public static final SparseIntArray DISRUPTION_EVENT_TYPE_ID_TO_STRING_MESSAGE = new SparseIntArray();

	/** Road disruption event type id → map marker drawable. */
	public static final SparseIntArray DISRUPTION_EVENT_TYPE_ID_TO_DISRUPTION_DRAWABLE_MAP = new SparseIntArray();

	/** Step MagneticDirection → stored value (0 unknown). */
	public static final Map<String, Integer> JOURNEY_MAGNETIC_DIRECTIONS = new HashMap<String, Integer>();

	/**
	 * Step RelativeDirection → stored value, as drawn by Picture.getDirectionPicture (0 unknown,
	 * 8 continue).
	 */
	public static final Map<String, Integer> JOURNEY_RELATIVE_DIRECTIONS = new HashMap<String, Integer>();

	/** Step TrafficState → stored value, as coloured by the journey map (0 unknown). */
	public static final Map<String, Integer> JOURNEY_TRAFFIC_STATES = new HashMap<String, Integer>();

	static
	{
		proximityFamilyToPointType.put(ProximityFamily.STOPS.ordinal(), 1);
		proximityFamilyToPointType.put(ProximityFamily.PLACES.ordinal(), 2);
		proximityFamilyToPointType.put(ProximityFamily.CARSHARING.ordinal(), 2);
		proximityFamilyToPointType.put(ProximityFamily.STREET.ordinal(), 3);
		proximityFamilyToPointType.put(ProximityFamily.BIKESTATIONS.ordinal(), 8);
		proximityFamilyToPointType.put(ProximityFamily.PARKINGS.ordinal(), 9);

		PLAN_TRIP_TYPE_ID_TO_TRANSPORT_MODE_ID.put(0, 0);	// PUBLIC_TRANSPORT
		PLAN_TRIP_TYPE_ID_TO_TRANSPORT_MODE_ID.put(1, 8);	// WALK
		PLAN_TRIP_TYPE_ID_TO_TRANSPORT_MODE_ID.put(2, 2);	// BIKE
		PLAN_TRIP_TYPE_ID_TO_TRANSPORT_MODE_ID.put(3, 1);	// CAR
		PLAN_TRIP_TYPE_ID_TO_TRANSPORT_MODE_ID.put(4, 3);	// BIKE_SHARING
		PLAN_TRIP_TYPE_ID_TO_TRANSPORT_MODE_ID.put(5, 5);	// PUBLIC_TRANSPORT_AND_BIKE
		PLAN_TRIP_TYPE_ID_TO_TRANSPORT_MODE_ID.put(6, 4);	// PUBLIC_TRANSPORT_AND_CAR
		PLAN_TRIP_TYPE_ID_TO_TRANSPORT_MODE_ID.put(7, 6);	// PUBLIC_TRANSPORT_AND_BIKE_SHARING
		PLAN_TRIP_TYPE_ID_TO_TRANSPORT_MODE_ID.put(8, 13);	// ON_DEMAND
		PLAN_TRIP_TYPE_ID_TO_TRANSPORT_MODE_ID.put(9, 14);	// PUBLIC_TRANSPORT_AND_ON_DEMAND

		putDisruptionType(0, R.string.disruption__miscellaneous, R.drawable.disruption_other_map);
		putDisruptionType(1, R.string.disruption__accident_accident, R.drawable.disruption_accident_map);
		putDisruptionType(2, R.string.disruption__roadworks, R.drawable.disruption_road_works_map);
		putDisruptionType(3, R.string.disruption__abnormaltraffic_queuingtraffic, R.drawable.disruption_queueing_trafic_map);
		putDisruptionType(4, R.string.disruption__road_closed, R.drawable.disruption_road_close_map);
		putDisruptionType(5, R.string.disruption__road_closed, R.drawable.disruption_road_close_map);
		putDisruptionType(6, R.string.disruption__disabledvehicle, R.drawable.disruption_disable_vehicle_map);
		putDisruptionType(7, R.string.disruption__planned_event, R.drawable.disruption_manif_map);

		String[] magneticDirections = { "UNKNOWN", "N", "NE", "E", "SE", "S", "SW", "W", "NW" };
		for (int i = 0; i < magneticDirections.length; i++)
			JOURNEY_MAGNETIC_DIRECTIONS.put(magneticDirections[i], i);

		String[] relativeDirections = { "UNKNOWN", "HARD_LEFT", "SHARP_LEFT", "HARD_RIGHT", "LEFT",
				"SHARP_RIGHT", "RIGHT", "LIGHT_LEFT", "CONTINUE", "LIGHT_RIGHT" };
		for (int i = 0; i < relativeDirections.length; i++)
			JOURNEY_RELATIVE_DIRECTIONS.put(relativeDirections[i], i);

		String[] trafficStates = { "Unknown", "FreeFlow", "HeavyTraffic", "Congested", "Impossible" };
		for (int i = 0; i < trafficStates.length; i++)
			JOURNEY_TRAFFIC_STATES.put(trafficStates[i], i);
	}

	private static void putDisruptionType(int typeId, int labelResId, int mapDrawableResId)
	{
		DISRUPTION_EVENT_TYPE_ID_TO_STRING_RESID.put(typeId, labelResId);
		DISRUPTION_EVENT_TYPE_ID_TO_STRING_MESSAGE.put(typeId, labelResId);
		DISRUPTION_EVENT_TYPE_ID_TO_DISRUPTION_DRAWABLE_MAP.put(typeId, mapDrawableResId);
	}
}
