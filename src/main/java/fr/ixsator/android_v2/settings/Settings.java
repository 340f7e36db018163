/*
 * Persisted user preferences for itinerary search, history, notifications, speech and map display,
 * kept as string-keyed values through SettingsManager. Most getters follow one lazy-default
 * pattern: when a key is absent they read a default from Android resources, write it to the store
 * and return it, so later calls, and later resource changes, see the stored value instead.
 * getTransportModes turns per-mode or per-family boolean keys into a list of mode codes, choosing
 * between a detailed map and a unified family map. Both maps are filled once in static
 * initializers that read resource flags through G.app.context, so that context must exist before
 * the class is first used.
 */
package fr.ixsator.android_v2.settings;

import android.content.Context;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Settings {

	/**
	 * Storage keys for the per-mode booleans. Each string equals its constant name, and each of
	 * these mode keys is a key of settingsKeysTransportModesMap, four of them only when the
	 * matching resource flag is true.
	 */
	private final static String SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_SUBWAY = "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_SUBWAY";
	private final static String SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TRAMWAY = "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TRAMWAY";
	private final static String SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_BUS = "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_BUS";
	private final static String SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_VELOV = "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_VELOV";
	private final static String SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TER = "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TER";
    private final static String SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_CAR = "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_CAR";
    private final static String SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TRAIN = "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TRAIN";
    private final static String SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TOD = "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TOD";
    private final static String SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_PLANE = "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_PLANE";
    private final static String SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_OTHER_TRAIN = "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_OTHER_TRAIN";
	private final static String SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TGV = "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TGV";
	private final static String SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_BIKE = "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_BIKE";
    private final static String SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_BOAT = "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_BOAT";
	public final static String SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_HST = "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_HST";
    public final static String SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_CARSHARING = "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_CARSHARING";
    public final static String SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TROLLEY = "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TROLLEY";
	/**
	 * A different key from SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_CARPOOLING; it is read only
	 * through the unified map, where it maps to the CAR code.
	 */
	public final static String SETTINGS_KEY_ITINERARY_CAR_POOLING = "SETTINGS_KEY_ITINERARY_CAR_POOLING";
    public final static String SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_COACH = "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_COACH";
	private final static String SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_CARPOOLING = "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_CARPOOLING";
	private final static String SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_SCHOOL = "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_SCHOOL";
	private final static String SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TAXIBUS = "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TAXIBUS";
	private final static String SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_FUNICULAR = "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_FUNICULAR";

	public final static String SETTINGS_KEY_ITINERARY_RECORDING = "SETTINGS_KEY_ITINERARY_RECORDING";

	/**
	 * Family switches used in place of the per-mode keys when the unified mode is on; each maps to
	 * one family code in settingsKeysUnifiedTransportModesMap.
	 */
	public final static String SETTINGS_SWITCH_KEY_ITINERARY_TRANSPORTFAMILLY = "SETTINGS_SWITCH_KEY_ITINERARY_TRANSPORTFAMILLY";
    public final static String SETTINGS_SWITCH_KEY_ITINERARY_BIKE_TRANSPORTFAMILLY = "SETTINGS_SWITCH_KEY_ITINERARY_BIKE_TRANSPORTFAMILLY";
    public final static String SETTINGS_SWITCH_KEY_ITINERARY_CAR_TRANSPORTFAMILLY = "SETTINGS_SWITCH_KEY_ITINERARY_CAR_TRANSPORTFAMILLY";

	public final static String SETTINGS_KEY_ITINERARY_TRIPOPTIONS = "SETTINGS_KEY_ITINERARY_TRIPOPTIONS";
	public final static String SETTINGS_KEY_ITINERARY_TRIPOPTIONS_DISTANCE = "SETTINGS_KEY_ITINERARY_TRIPOPTIONS_DISTANCE";
	/**
	 * Keys ending in INDEX store a position in a resource array, not the value itself; the
	 * matching getters resolve the value by looking it up in that array.
	 */
	public final static String SETTINGS_KEY_ITINERARY_WALK_SPEED_INDEX = "SETTINGS_KEY_ITINERARY_WALK_SPEED_INDEX";
	public final static String SETTINGS_KEY_ITINERARY_PUBLIC_TRANSPORT_SPEED_INDEX = "SETTINGS_KEY_ITINERARY_PUBLIC_TRANSPORT_SPEED_INDEX";
	public final static String SETTINGS_KEY_ITINERARY_TRIPOPTIONS_TOLERANCE = "SETTINGS_KEY_ITINERARY_TRIPOPTIONS_TOLERANCE";
	public final static String SETTINGS_KEY_ITINERARY_TRIPOPTIONS_DISTANCE_TC_TOLERANCE = "SETTINGS_KEY_ITINERARY_TRIPOPTIONS_DISTANCE_TC_TOLERANCE";
    public final static String SETTINGS_KEY_ITINERARY_TRIPOPTIONS_DISTANCE_LEG_TOLERANCE = "SETTINGS_KEY_ITINERARY_TRIPOPTIONS_DISTANCE_LEG_TOLERANCE";
	public final static String SETTINGS_KEY_ITINERARY_TRIPOPTIONS_TOLERANCE_CORRESPONDENCE = "SETTINGS_KEY_ITINERARY_TRIPOPTIONS_TOLERANCE_CORRESPONDENCE";

    public final static String SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_TYPE_INDEX = "SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_TYPE_INDEX";
    public final static String SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_LOCATION_INDEX = "SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_LOCATION_INDEX";
    public final static String SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_PATHS = "SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_PATHS";
    public final static String SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_DISTANCE = "SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_DISTANCE";
    public final static String SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_SPEED_INDEX = "SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_SPEED_INDEX";
    public final static String SETTINGS_KEY_ITINERARY_CAR_SHARING = "SETTINGS_KEY_ITINERARY_CAR_SHARING";
    public final static String SETTINGS_KEY_ITINERARY_BOAT = "SETTINGS_KEY_ITINERARY_BOAT";
    public final static String SETTINGS_KEY_ITINERARY_PLANE = "SETTINGS_KEY_ITINERARY_PLANE";
    public final static String SETTINGS_KEY_ITINERARY_CAR_JOURNEY_DISTANCE = "SETTINGS_KEY_ITINERARY_CAR_JOURNEY_DISTANCE";
    public final static String SETTINGS_KEY_ITINERARY_CAR_LOCATION_INDEX = "SETTINGS_KEY_ITINERARY_CAR_LOCATION_INDEX";


	/**
	 * Holds an index into R.array.history_retain, which getHistoryRetainTimeValue resolves.
	 */
	public final static String SETTINGS_KEY_INFORMATION_HISTORY_RETAIN_INDEX = "SETTINGS_KEY_INFORMATION_HISTORY_RETAIN_INDEX";

	/**
	 * The same key is read by isSatellitePreferredMapType and written by
	 * saveSatellitePreferredMapType.
	 */
	public final static String SETTINGS_KEY_PROXIMITY_MAP_TYPE = "SETTINGS_KEY_PROXIMITY_MAP_TYPE";

    /**
	 * Notifications
	 */
	public final static String SETTINGS_KEY_NOTIFICATIONS_ENABLED = "SETTINGS_KEY_NOTIFICATIONS_ENABLED";
	public final static String SETTINGS_KEY_NOTIFICATIONS_SOUND_ENABLED = "SETTINGS_KEY_NOTIFICATIONS_SOUND_ENABLED";

	/**
	 * Both speech flags have explicit save methods below as well as lazy-default getters.
	 */
	public final static String SETTINGS_KEY_SPEECH_NEXT_HOUR_FIRST_TIME_ENABLED = "SETTINGS_KEY_SPEECH_NEXT_HOUR_FIRST_TIME_ENABLED";
	public final static String SETTINGS_KEY_SPEECH_NEXT_HOUR_ENABLED = "SETTINGS_KEY_SPEECH_NEXT_HOUR_ENABLED";

	/**
	 * Maps each per-mode storage key to the mode code that getTransportModes returns when the
	 * unified mode is off. Built once at class load: a mode whose resource flag is false is never
	 * in the map, so it never appears in the result and its key is never defaulted there.
	 */
	@SuppressWarnings("serial")
	private static final HashMap<String,String> settingsKeysTransportModesMap = new HashMap<String,String>()
	{{
		put(SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_BUS, "BUS");
		put(SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_SUBWAY, "METRO");
		put(SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TRAMWAY, "TRAMWAY");
        // The resource flag is read once, at class load, through G.app.context; changing its value
        // afterwards does not change this map.
        if(G.app.context.getResources().getBoolean(R.bool.settings_add_itinerary_bikestation)) {
            put(SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_VELOV, "VELOV");
        }
		put(SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TER, "LOCAL_TRAIN");
        if(G.app.context.getResources().getBoolean(R.bool.settings_add_itinerary_bicycle)) {
            put(SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_BIKE, "BICYCLE");
        }
        if(G.app.context.getResources().getBoolean(R.bool.settings_add_itinerary_privatevehicle)) {
            put(SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_CAR, "PRIVATE_VEHICLE");
        }
        if(G.app.context.getResources().getBoolean(R.bool.settings_add_itinerary_carsharing)) {
            put(SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_CARSHARING, "CAR_SHARING");
        }
        put(SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_CARPOOLING, "CAR_POOL");
        put(SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_SCHOOL,"SCHOOL");
        put(SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TGV,"RAPID_TRANSIT");
        put(SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_BOAT,"FERRY");
        put(SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_COACH,"COACH");
        put(SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TRAIN,"TRAIN");
        put(SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TOD,"TOD");
        put(SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_PLANE,"AIR");
        put(SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_OTHER_TRAIN,"LONG_DISTANCE_TRAIN");
		put(SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_HST, "HST");
        put(SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TROLLEY, "TROLLEY_BUS");
		put(SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TAXIBUS, "TAXI");
		put(SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_FUNICULAR, "FUNICULAR");
	}};

    /**
     * Family-level alternative to the map above, used when riUnifiedEnabled is true. Two keys can
     * map to CAR, so when the car family switch and the car pooling key are both stored as true,
     * the returned list holds CAR twice.
     */
    @SuppressWarnings("serial")
    private static final HashMap<String,String> settingsKeysUnifiedTransportModesMap = new HashMap<String,String>()
    {{
        put(SETTINGS_SWITCH_KEY_ITINERARY_TRANSPORTFAMILLY,"PT");
        put(SETTINGS_SWITCH_KEY_ITINERARY_BIKE_TRANSPORTFAMILLY,"BIKE");
        put(SETTINGS_SWITCH_KEY_ITINERARY_CAR_TRANSPORTFAMILLY,"CAR");
        // The car pooling key joins the map only under this project flag; without it that key is
        // neither defaulted nor read by getTransportModes.
        if (G.app.context.getResources().getBoolean(R.bool.specific_project_car_pooling_transport_mode_select)){
            put(SETTINGS_KEY_ITINERARY_CAR_POOLING,"CAR");
        }
    }};

    /**
     * Lazy default for an int setting: on first read the resource integer is saved, so the stored
     * value wins on every later call even if the resource changes. Example: with resource default
     * 500 and the key absent, the call stores and returns 500; after saveInt writes 800, the next
     * call returns 800.
     */
    private static int getIntValueOrDefault(Context context, String configKey, int defautValueIdInResource)
    {
        int configValue;
        if(!SettingsManager.contains(context, configKey))
        {
            configValue = context.getResources().getInteger(defautValueIdInResource);
            SettingsManager.saveInt(context, configKey, configValue);
        }
        else
        {
            configValue = SettingsManager.getInt(context, configKey);
        }
        return configValue;
    }

    /**
     * Boolean counterpart of getIntValueOrDefault, with the same store-on-first-read rule.
     */
    private static boolean getBooleanValueOrDefault(Context context, String configKey, int defautValueIdInResource)
    {
        boolean configValue;
        if(!SettingsManager.contains(context, configKey))
        {
            configValue = context.getResources().getBoolean(defautValueIdInResource);
            SettingsManager.saveBoolean(context, configKey, configValue);
        }
        else
        {
            configValue = SettingsManager.getBoolean(context, configKey);
        }
        return configValue;
    }

    /**
     * Shorthand with ignoreFilters false, so keys seen for the first time take the resource
     * default rather than true.
     */
    public static ArrayList<String> getTransportModes(Context _oContext, boolean bJustTC)
	{
		return getTransportModes(_oContext, bJustTC, false);
	}

    /**
     * Reads the unified flag from resources, so callers that do not pass it follow the project
     * configuration.
     */
    public static ArrayList<String> getTransportModes(Context _oContext, boolean bJustTC, boolean ignoreFilters)
    {
        boolean riUnifiedEnabled = _oContext.getResources().getBoolean(R.bool.specific_project_ri_unified_enabled);
        return getTransportModes(_oContext,bJustTC,ignoreFilters,riUnifiedEnabled);
    }

	/**
	 * Builds the list of enabled mode codes. For each key of the chosen map, a key not yet stored
	 * first gets a default saved, then the stored boolean decides inclusion. The list order
	 * follows HashMap iteration, not the order of the put calls, and the list is empty when no key
	 * is true.
	 */
	public static ArrayList<String> getTransportModes(Context _oContext, boolean bJustTC, boolean ignoreFilters, boolean riUnifiedEnabled)
	{

		ArrayList<String> oTransportModes = new ArrayList<String>();
		boolean settings_default_itinerary_transport_mode_checked = false;
		String sTransportModeValue;
		
		// This flag is only the default written for keys without a dedicated resource;
		// ignoreFilters forces it to true, but it neither overrides values already stored nor the
		// TGV and family defaults.
		if(ignoreFilters || _oContext.getResources().getBoolean(R.bool.settings_default_itinerary_transport_mode_checked))
		{
			settings_default_itinerary_transport_mode_checked = true;
		}

        // Works on a fresh copy, so nothing this method does changes the static maps.
        HashMap<String,String> settingsKeysTemporaryTransportModesMap = new HashMap<String,String>();

        if (riUnifiedEnabled)
        {
            settingsKeysTemporaryTransportModesMap.putAll(settingsKeysUnifiedTransportModesMap);
        }
        else
        {
            settingsKeysTemporaryTransportModesMap.putAll(settingsKeysTransportModesMap);
        }

		for (Map.Entry<String, String> oTransportModeSettingsKey : settingsKeysTemporaryTransportModesMap.entrySet())
		{
			final String settingsKey = oTransportModeSettingsKey.getKey();
			sTransportModeValue = oTransportModeSettingsKey.getValue();
			
			// First call for this key: the default is chosen by key. compareToIgnoreCase returning
			// 0 is a case-insensitive equality test against each special key.
			if(!SettingsManager.contains(_oContext, settingsKey))
			{
				if (settingsKey.compareToIgnoreCase(SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TGV)==0) 
				{
					boolean settings_default_itinerary_transport_mode_tgv_checked 
					= _oContext.getResources().getBoolean(R.bool.settings_default_itinerary_transport_mode_tgv_checked);
					SettingsManager.saveBoolean(_oContext, settingsKey, settings_default_itinerary_transport_mode_tgv_checked);
				}
				else if (settingsKey.compareToIgnoreCase(SETTINGS_SWITCH_KEY_ITINERARY_TRANSPORTFAMILLY)==0)
				{
					boolean settings_default_itinerary_transport_family_checked
							= _oContext.getResources().getBoolean(R.bool.settings_default_itinerary_transport_family_checked);
					SettingsManager.saveBoolean(_oContext, settingsKey, settings_default_itinerary_transport_family_checked);
				}
                else if (settingsKey.compareToIgnoreCase(SETTINGS_SWITCH_KEY_ITINERARY_BIKE_TRANSPORTFAMILLY)==0)
                {
                    boolean settings_default_itinerary_bike_transport_family_checked
                            = _oContext.getResources().getBoolean(R.bool.settings_default_itinerary_bike_transport_family_checked);
                    SettingsManager.saveBoolean(_oContext, settingsKey, settings_default_itinerary_bike_transport_family_checked);
                }
                else if (settingsKey.compareToIgnoreCase(SETTINGS_SWITCH_KEY_ITINERARY_CAR_TRANSPORTFAMILLY)==0)
                {
                    boolean settings_default_itinerary_car_transport_family_checked
                            = _oContext.getResources().getBoolean(R.bool.settings_default_itinerary_car_transport_family_checked);
                    SettingsManager.saveBoolean(_oContext, settingsKey, settings_default_itinerary_car_transport_family_checked);
                }
				else
				{
					// Every other key, including HST, COACH and the unified car pooling key, takes
					// the shared default computed above.
					SettingsManager.saveBoolean(_oContext, settingsKey, settings_default_itinerary_transport_mode_checked);
				}

				// On this first pass, inclusion follows the per-key value just saved, as it does
				// on every later call.
				if (SettingsManager.getBoolean(_oContext, settingsKey))
				{
					if (bJustTC)  // Renvoyer que les modes de transport si JustTC = true.
					{
						// When bJustTC is true, the VELOV, BICYCLE and COACH codes are kept out of
						// the list in this branch.
						if(sTransportModeValue.equals("VELOV") == false && sTransportModeValue.equals("BICYCLE") == false && sTransportModeValue.equals("COACH") == false)
							oTransportModes.add(sTransportModeValue);
					}
					else
					{
						oTransportModes.add(sTransportModeValue);
					}
				}
			}
			else if(SettingsManager.getBoolean(_oContext, settingsKey))
			{
				oTransportModes.add(sTransportModeValue);
			}
		}
		// Clearing only empties the local copy; the static maps keep their entries.
		settingsKeysTemporaryTransportModesMap.clear();
		
		return oTransportModes;
	}

	/**
	 * Same lazy-default pattern as getIntValueOrDefault, applied to a string read from
	 * R.string.settings_default_itinerary_tripoptions.
	 */
	public static String getTripOption(Context _oContext)
	{
		String sCurrentTripOption;
		if(!SettingsManager.contains(_oContext, SETTINGS_KEY_ITINERARY_TRIPOPTIONS))
		{
			sCurrentTripOption = _oContext.getString(R.string.settings_default_itinerary_tripoptions);
			SettingsManager.saveString(_oContext, SETTINGS_KEY_ITINERARY_TRIPOPTIONS, sCurrentTripOption);
		}
		else
		{    
			sCurrentTripOption = SettingsManager.getString(_oContext, SETTINGS_KEY_ITINERARY_TRIPOPTIONS);
		}	
		return sCurrentTripOption;		
	}

	/**
	 * Maximum walking distance, taken from one of two sources chosen by the combo mode resource.
	 */
	public static int getMaximumWalkDistance(Context _oContext)
	{		
		// In combo mode 1 the user's walking profile type is 1-based: type 1 reads element 0 of
		// walk_distance_value and type 3 reads element 2. A type of 0, or one past the array
		// length, throws ArrayIndexOutOfBoundsException. Any other mode reads the stored distance
		// with its resource default.
		if (_oContext.getResources().getInteger(R.integer.specific_project_journey_combo_mode)==1)
			return _oContext.getResources().getIntArray(R.array.walk_distance_value)[G.app.getUser_2().getWalkingAndMeType()-1];
		else 
			return getIntValueOrDefault(_oContext, SETTINGS_KEY_ITINERARY_TRIPOPTIONS_DISTANCE, R.integer.settings_distance_default_walk);
	}

	/**
	 * Index into R.array.walk_speed_value; getWalkSpeedValue turns it into the speed.
	 */
	public static int getWalkSpeedSelectedIndex(Context _oContext)
	{
		return getIntValueOrDefault(_oContext, Settings.SETTINGS_KEY_ITINERARY_WALK_SPEED_INDEX, R.integer.settings_default_itinerary_walk_speed_index);
	}
    /**
     * Combo mode 1 indexes by the 1-based walking profile type, as getMaximumWalkDistance does;
     * otherwise by the stored index, which must lie within the array because
     * saveWalkSpeedSelectedIndex writes any int. Example: a stored index of 2 returns
     * walk_speed_value[2].
     */
    public static int getWalkSpeedValue(Context _oContext)
    {
        if (_oContext.getResources().getInteger(R.integer.specific_project_journey_combo_mode)==1)
            return _oContext.getResources().getIntArray(R.array.walk_speed_value)[G.app.getUser_2().getWalkingAndMeType()-1];
        else
            return _oContext.getResources().getIntArray(R.array.walk_speed_value)[getWalkSpeedSelectedIndex(_oContext)];
    }

	/**
	 * The tolerance getters share the lazy int default, each with its own key and resource
	 * default.
	 */
	public static int getTripOptionsTolerance(Context _oContext)
	{
		return getIntValueOrDefault(_oContext, Settings.SETTINGS_KEY_ITINERARY_TRIPOPTIONS_TOLERANCE, R.integer.settings_default_itinerary_tripoptions_tolerance);
	}

	public static int getTripTCOptionsDistanceTolerance(Context _oContext)
	{
		return getIntValueOrDefault(_oContext, Settings.SETTINGS_KEY_ITINERARY_TRIPOPTIONS_DISTANCE_TC_TOLERANCE, R.integer.settings_default_itinerary_tripoptions_distance_tc_tolerance);
	}

    public static int getTripLEGOptionsDistanceTolerance(Context _oContext)
    {
        return getIntValueOrDefault(_oContext, Settings.SETTINGS_KEY_ITINERARY_TRIPOPTIONS_DISTANCE_LEG_TOLERANCE, R.integer.settings_default_itinerary_tripoptions_distance_leg_tolerance);
    }

	/**
	 * The stored int is widened to long on return.
	 */
	public static long getTripOptionsToleranceCorrespondence(Context _oContext)
	{
		return getIntValueOrDefault(_oContext, Settings.SETTINGS_KEY_ITINERARY_TRIPOPTIONS_TOLERANCE_CORRESPONDENCE, R.integer.settings_default_itinerary_tripoptions_tolerance_correspondence);
	}

    /**
     * Returns the bare index; getBikeTypeTranslatedVerboseValue resolves it to text.
     */
    public static int getBikeTypeSelectedIndex(Context _oContext)
    {
        return getIntValueOrDefault(_oContext, Settings.SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_TYPE_INDEX, R.integer.settings_default_itinerary_biketraffic_bike_type_index);
    }

    public static int getBikeLocationSelectedIndex(Context _oContext)
    {
        return getIntValueOrDefault(_oContext, Settings.SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_LOCATION_INDEX, R.integer.settings_default_itinerary_biketraffic_bike_location_index);
    }

    /**
     * Looks up the display text for the stored bike type index in R.array.bike_type; an index
     * outside that array throws.
     */
    public static CharSequence getBikeTypeTranslatedVerboseValue(Context _oContext)
    {
        return _oContext.getResources().getTextArray(R.array.bike_type)[getBikeTypeSelectedIndex(_oContext)];
    }

    /**
     * The boolean flags from here down use getBooleanValueOrDefault, so the first read stores the
     * resource default under the key.
     */
    public static boolean isBikePathSelected(Context _oContext)
    {
        return getBooleanValueOrDefault(_oContext, Settings.SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_PATHS,
                R.bool.settings_default_itinerary_biketraffic_bikepaths_checked);
    }

    public static boolean isCarSharingSelected(Context _oContext)
    {
        return getBooleanValueOrDefault(_oContext, Settings.SETTINGS_KEY_ITINERARY_CAR_SHARING,
                R.bool.settings_default_itinerary_car_sharing_checked);
    }

    public static boolean isBoatSelected(Context _oContext)
    {
        return getBooleanValueOrDefault(_oContext, Settings.SETTINGS_KEY_ITINERARY_BOAT,
                R.bool.settings_default_itinerary_boat_checked);
    }

    public static boolean isPlaneSelected(Context _oContext)
    {
        return getBooleanValueOrDefault(_oContext, Settings.SETTINGS_KEY_ITINERARY_PLANE,
                R.bool.settings_default_itinerary_plane_checked);
    }
    /**
     * Bike counterpart of getMaximumWalkDistance: combo mode 1 indexes bike_distance_value by the
     * 1-based bikes profile type minus one, otherwise the stored distance is returned.
     */
    public static int getMaximumBikeDistance(Context _oContext)
    {
        if (_oContext.getResources().getInteger(R.integer.specific_project_journey_combo_mode)==1)
            return _oContext.getResources().getIntArray(R.array.bike_distance_value)[G.app.getUser_2().getBikesAndMeType()-1];
        else
            return getIntValueOrDefault(_oContext, SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_DISTANCE, R.integer.settings_distance_default_bike);
    }

    public static int getBikeSpeedSelectedIndex(Context _oContext)
    {
        return getIntValueOrDefault(_oContext, Settings.SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_SPEED_INDEX, R.integer.settings_default_itinerary_biketraffic_speed_index);
    }
    /**
     * Same two sources as getWalkSpeedValue, using the bikes profile type or the stored bike speed
     * index into bike_speed_value.
     */
    public static int getBikeSpeedValue(Context _oContext)
    {
        if (_oContext.getResources().getInteger(R.integer.specific_project_journey_combo_mode)==1)
            return _oContext.getResources().getIntArray(R.array.bike_speed_value)[G.app.getUser_2().getBikesAndMeType()-1];
        else
            return _oContext.getResources().getIntArray(R.array.bike_speed_value)[getBikeSpeedSelectedIndex(_oContext)];
    }
    /**
     * Reads the text from R.array.bike_speed at the stored bike speed index; the combo mode is not
     * consulted here.
     */
    public static CharSequence getBikeSpeedTranslatedVerboseValue(Context _oContext)
    {
        return _oContext.getResources().getTextArray(R.array.bike_speed)[getBikeSpeedSelectedIndex(_oContext)];
    }

    /**
     * Car counterpart of getMaximumBikeDistance, indexed by the cars profile type minus one in
     * combo mode 1.
     */
    public static int getMaximumCarDistance(Context _oContext)
    {
        if (_oContext.getResources().getInteger(R.integer.specific_project_journey_combo_mode)==1)
            return _oContext.getResources().getIntArray(R.array.car_distance_value)[G.app.getUser_2().getCarsAndMeType()-1];
        else
            return getIntValueOrDefault(_oContext, Settings.SETTINGS_KEY_ITINERARY_CAR_JOURNEY_DISTANCE, R.integer.settings_distance_default_car);
    }

    /**
     * Returns the bare index; nothing in this class maps it to a value.
     */
    public static int getCarLocationSelectedIndex(Context _oContext)
    {
        return getIntValueOrDefault(_oContext, Settings.SETTINGS_KEY_ITINERARY_CAR_LOCATION_INDEX, R.integer.settings_default_itinerary_car_location_index);
    }

    /**
     * Lazy-default boolean; the key is public, so other code can write it.
     */
    public static boolean areJourneysAutomaticalyRecorded(Context _oContext)
	{
		return getBooleanValueOrDefault(_oContext, SETTINGS_KEY_ITINERARY_RECORDING, R.bool.settings_default_itinerary_recording_checked);
	}

	public static int getHistoryRetainTimeIndex(Context _oContext)
	{
		return getIntValueOrDefault(_oContext, SETTINGS_KEY_INFORMATION_HISTORY_RETAIN_INDEX, R.integer.settings_default_information_history_retain_index);
	}

	/**
	 * Resolves the stored history index against R.array.history_retain. Example: index 1 returns
	 * the array's second element; an index outside the array throws.
	 */
	public static int getHistoryRetainTimeValue(Context _oContext)
	{
		return _oContext.getResources().getIntArray(R.array.history_retain)[getHistoryRetainTimeIndex(_oContext)];
	}

	/**
	 * Lazy-default boolean; the sound flag below is stored under its own key, independent of this
	 * one.
	 */
	public static boolean areNotificationsEnabled(Context _oContext)
	{
		return getBooleanValueOrDefault(_oContext, SETTINGS_KEY_NOTIFICATIONS_ENABLED, R.bool.settings_default_notifications_checked);
	}

	public static boolean areNotificationsSoundsEnabled(Context _oContext)
	{
		return getBooleanValueOrDefault(_oContext, SETTINGS_KEY_NOTIFICATIONS_SOUND_ENABLED, R.bool.settings_default_notifications_sounds_checked);
	}

	/**
	 * Read with a lazy default and written by saveSpeechNextHourFirstTime, which overwrites
	 * whatever is stored.
	 */
	public static boolean isSpeechNextHourFirstTimeEnabled(Context _oContext)
	{
		return getBooleanValueOrDefault(_oContext, SETTINGS_KEY_SPEECH_NEXT_HOUR_FIRST_TIME_ENABLED, R.bool.settings_default_speech_next_hour_first_time_checked);
	}
	
	public static void saveSpeechNextHourFirstTime(Context _oContext, final boolean p_bEnabled)
	{
		SettingsManager.saveBoolean(_oContext, SETTINGS_KEY_SPEECH_NEXT_HOUR_FIRST_TIME_ENABLED, p_bEnabled);
	}

	/**
	 * Paired with saveSpeechNextHour on the same key, like the first-time flag above.
	 */
	public static boolean isSpeechNextHourEnabled(Context _oContext)
	{
		return getBooleanValueOrDefault(_oContext, SETTINGS_KEY_SPEECH_NEXT_HOUR_ENABLED, R.bool.settings_default_speech_next_hour_checked);
	}
	
	public static void saveSpeechNextHour(Context _oContext, final boolean p_bEnabled)
	{
		SettingsManager.saveBoolean(_oContext, SETTINGS_KEY_SPEECH_NEXT_HOUR_ENABLED, p_bEnabled);
	}

	// Proximity parameters

	public static boolean isSatellitePreferredMapType(Context _oContext)
	{
		// Uses the same key that saveSatellitePreferredMapType writes.
		return getBooleanValueOrDefault(_oContext, SETTINGS_KEY_PROXIMITY_MAP_TYPE, R.bool.settings_default_proximity_map_type_satellite);
	}

	public static void saveSatellitePreferredMapType(Context _oContext, final boolean p_bSatellite)
	{
		SettingsManager.saveBoolean(_oContext, SETTINGS_KEY_PROXIMITY_MAP_TYPE, p_bSatellite);
	}

    /**
     * Stores the index as given; getWalkSpeedValue later uses it directly as an array index.
     */
    public static void saveWalkSpeedSelectedIndex(Context _oContext, final int selectedId)
    {
        SettingsManager.saveInt(_oContext, SETTINGS_KEY_ITINERARY_WALK_SPEED_INDEX, selectedId);
    }

    /**
     * Writes the public transport speed index with saveInt, as given.
     */
    public static void savePublicTransportSpeedSelectedIndex(Context _oContext, final int selectedId)
    {
        SettingsManager.saveInt(_oContext, SETTINGS_KEY_ITINERARY_PUBLIC_TRANSPORT_SPEED_INDEX, selectedId);
    }

    /**
     * Stores the index as given; getBikeSpeedValue and getBikeSpeedTranslatedVerboseValue later
     * use it as an array index.
     */
    public static void saveBikeSpeedSelectedIndex(Context _oContext, final int selectedId)
    {
        SettingsManager.saveInt(_oContext, SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_SPEED_INDEX, selectedId);
    }

    /**
     * The key is chosen by the caller, unlike the fixed keys above; pair it with
     * isProximityTypeOverlay using the same key string.
     */
    public static void saveProximityTypeOverlay(Context _oContext, final String key, final boolean p_bSatellite)
    {
        SettingsManager.saveBoolean(_oContext, key, p_bSatellite);
    }

    /**
     * Every key read here shares one resource default, settings_default_proximity_map_type, which
     * is stored under the given key on first read.
     */
    public static boolean isProximityTypeOverlay(Context _oContext, final String key)
    {
        return getBooleanValueOrDefault(_oContext, key, R.bool.settings_default_proximity_map_type);
    }
}
