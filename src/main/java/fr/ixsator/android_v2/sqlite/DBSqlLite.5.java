package fr.ixsator.android_v2.sqlite;

import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the table and column names used to build queries. The SQL strings in this class spell the
 * same names literally, so a changed constant value must be mirrored there.
 */
public class DBSqlLite extends SQLiteOpenHelper {


	/**
	 * Log tag, kept equal to the class name.
	 */
	private static final String TAG = "DBSqlLite";

	/* TABLE NOM */
	public static final String TABLE_DB = "Db";
	/**
	 * Table names are SQL identifiers that SQLite compares without regard to case. Changing a
	 * value renames the table only for code that goes through the constant.
	 */
	public static final String TABLE_SERVICE_LOG = "ServiceLog";
	public static final String TABLE_USER = "User";
	public static final String TABLE_POSITION = "Position";
	public static final String TABLE_STATE = "State";
	public static final String TABLE_TRANSPORT = "Transport";
	public static final String TABLE_TRANSPORT_MODE = "TransportMode";
	public static final String TABLE_RECORDED_TIME = "RecordedTime";
	public static final String TABLE_TRIP_POINT = "TripPoint";
	public static final String TABLE_LINE_STOP = "LineStop";
	public static final String TABLE_STOP = "Stop";
	public static final String TABLE_STREET = "Street";
	public static final String TABLE_PLACE = "Place";
	public static final String TABLE_LINE = "Line";
	public static final String TABLE_LINE_SENS = "LineSens";
	public static final String TABLE_JOURNEY = "Journey";
	public static final String TABLE_JOURNEY_DETAILED = "JourneyDetailed";
	public static final String TABLE_JOURNEY_DETAILED_SECTION = "JourneyDetailedSection";
	public static final String TABLE_JOURNEY_DETAILED_STEP = "JourneyDetailedStep";
	public static final String TABLE_FAVORITE_LINE = "FavoriteLine";
	public static final String TABLE_FAVORITE_JOURNEY = "FavoriteJourney";
	public static final String TABLE_FAVORITE_STOP = "FavoriteStop";
	public static final String TABLE_FAVORITE_PLACE = "FavoritePlace";
	public static final String TABLE_FAVORITE_STREET = "FavoriteStreet";
	public static final String TABLE_FAVORITE_SPECIFIC = "FavoriteSpecific";
	public static final String TABLE_FAVORITE_PARKING = "FavoriteParking";
	public static final String TABLE_FAVORITE_BIKESTATION = "FavoriteBikeStation";
	public static final String TABLE_CITY = "City";
	public static final String TABLE_DISRUPTION = "Disruption";
	public static final String TABLE_LINE_HISTORY = "LineHistory";
	public static final String TABLE_ROAD_TRAFFIC_ASSET = "RoadTrafficAsset";
	public static final String TABLE_ROAD_TRAFFIC_EVENT = "RoadTrafficEvent";
	public static final String TABLE_PARKING_AVAILABILITY = "ParkingAvailability";
	public static final String TABLE_DISRUPTION_EVENT = "DisruptionEvent";
	public static final String TABLE_BIKESTATION_AVAILABILITY = "BikeStationAvailability";
	public static final String TABLE_DISRUPTION_EVENT_COMMENT = "DisruptionEventComment";
	public static final String TABLE_DISRUPTION_LINE = "DisruptionLine";
	public static final String TABLE_DISRUPTION_STOP = "DisruptionStop";
	public static final String TABLE_CROWD_SOURCING = "CrowdSourcing";
	public static final String TABLE_USER_SOURCING = "UserSourcing";
	public static final String TABLE_TRACKING = "Tracking";
	public static final String TABLE_CROWD_SOURCING_ASKED = "CrowdSourcingAsked";
	/**
	 * Lowercase initial, unlike most table names. SQLite still matches it case-insensitively in
	 * SQL.
	 */
	public static final String TABLE_EXTERNAL_TRIP_POINT = "externalTripPoint";
	public static final String TABLE_TRACKING_NOTIFICATION = "TrackingNotification";
	public static final String TABLE_CATEGORY_PLACE = "CategoryPlace";
	/**
	 * All lowercase. Any SQL written by hand must use this exact name or a case variant of it.
	 */
	public static final String TABLE_PUBLIC_TRANSIT_FAVORITE = "publictransitfavorite";
	public static final String TABLE_PINED_FAVORITE = "pinedfavorite";
	public static final String TABLE_DISRUPTION_EVENT_TYPE = "DisruptionEventType";
	public static final String TABLE_NOTIFICATION_ALERT ="NotificationAlert";
	public static final String TABLE_NOTIFICATION_HISTORY = "NotificationHistory";
	public static final String TABLE_NOTIFICATION_DISRUPTION_HISTORY = "NotificationDisruptionHistory";
	public static final String TABLE_MODES = "Modes";
	public static final String TABLE_NETWORK = "Network";
	public static final String TABLE_SYNCHRONIZE_FAVORITE_JOURNEY = "SynchronizeFavoriteJourney";
	public static final String TABLE_SYNCHRONIZE_FAVORITE_PLACE = "SynchronizeFavoritePlace";
	public static final String TABLE_SYNCHRONIZE_FAVORITE_LINE = "SynchronizeFavoriteLine";
	public static final String TABLE_SYNCHRONIZE_FAVORITE_STREET = "SynchronizeFavoriteStreet";
	public static final String TABLE_SYNCHRONIZE_FAVORITE_STOP = "SynchronizeFavoriteStop";
	public static final String TABLE_SYNCHRONIZE_FAVORITE_BIKE_STATION = "SynchronizeFavoriteBikeStation";
	public static final String TABLE_OD_HISTORY="ODHistory";

	/* TABLE SERVICE LOG */
	public static final String SERVICE_LOG_ID = "servicelogid";
	public static final String SERVICE_LOG_NAME = "servicelogname";
	public static final String SERVICE_LOG_DATE = "servicelogdate";
	public static final String SERVICE_LOG_BANDWIDTH_CONSUMPTION = "servicelogbandwidthconsumption";

	/* TABLE POSITION */
	public static final String POSITION_ID = "positionid";
	public static final String POSITION_GMTTIMESTAMP = "positiongmttimestamp";
	public static final String POSITION_LATITUDE = "positionlatitude";
	public static final String POSITION_LONGITUDE = "positionlongitude";
	public static final String POSITION_ACCURACY = "positionaccuracy";
	public static final String POSITION_ALTITUDE = "positionaltitude";
	public static final String POSITION_SPEED = "positionspeed";
	public static final String POSITION_BEARING = "positionbearing";

	/* TABLE STATE */
	public static final String STATE_BATTERY = "statebattery";
	public static final String STATE_DATA = "statedata";
	public static final String STATE_GPS = "stategps";
	public static final String STATE_GPSSTATUS = "stategpsstatus";
	public static final String STATE_NETWORK = "statenetwork";

	

	/**
	 * Sets stopwithinperimeter to 1 for stops whose city has at least one Street row, because the
	 * inner join drops cities without streets. It never writes 0, so other stops keep whatever
	 * value they already had. GROUP BY only collapses the subquery to one row per city; IN would
	 * match the same stops without it. Table and column names are spelled out here, so renaming
	 * the matching constants needs this string changed too.
	 */
	public static final String UPGRADE_TABLE_STOP_V5_1 = "UPDATE Stop SET stopwithinperimeter=1 WHERE stopcityid IN (SELECT cityid FROM City INNER JOIN Street ON cityid=streetcityid GROUP BY cityid);";


	/**
	 * Correlated subquery with one bind argument, the trip point type. It has no outer WHERE, so
	 * every Place row is rewritten. A place with no TripPoint of that id and type gets NULL,
	 * because SQLite yields NULL for an empty scalar subquery. If several rows match, SQLite takes
	 * whichever it returns first.
	 */
	static final String UPDATE_TABLE_PLACE_PHONETIC_FROM_TRIP_POINT = "update Place set placenamephonetic=(select trippointphonetic from TripPoint where trippointid=placeid and trippointtype=?)";
	/**
	 * Joins on stoplogicalid rather than stopid, so all stops sharing a logical id get the same
	 * logical-name phonetic. As with the Place update, every Stop row is rewritten, and unmatched
	 * ones get NULL. One bind argument: the trip point type.
	 */
	static final String UPDATE_TABLE_STOP_PHONETIC_FROM_TRIP_POINT = "update Stop set stoplogicalnamephonetic=(select trippointphonetic from TripPoint where trippointid=stoplogicalid and trippointtype=?)";
	/**
	 * One bind argument, the trip point type. Streets with no matching TripPoint get NULL in
	 * streetnamephonetic.
	 */
	static final String UPDATE_TABLE_STREET_PHONETIC_FROM_TRIP_POINT = "update Street set streetnamephonetic=(select trippointphonetic from TripPoint where trippointid=streetid and trippointtype=?)";
	/**
	 * Matches cities through trippointlocalityid, not trippointid. Two bind arguments, in this
	 * order: category type, then trip point type. Swapping them filters on the wrong columns
	 * without raising an error.
	 */
	static final String UPDATE_TABLE_CITY_PHONETIC_FROM_TRIP_POINT = "update City set citynamephonetic=(select trippointphonetic from TripPoint where trippointlocalityid=cityid and trippointcategorytype=? and trippointtype=?)";
	/**
	 * Three bind arguments, in this order: locality id, category type, trip point type.
	 */
	static final String UPDATE_TABLE_CITY_PHONETIC_FROM_TRIP_POINT2 = "update City set citynamephonetic=(select trippointphonetic from TripPoint where trippointlocalityid=? and trippointcategorytype=? and trippointtype=?)";

	/* TABLE TRANSPORT */
	public static final String TRANSPORT_ID = "transportid";
	/**
	 * The value repeats "transport". Queries must use it exactly as written.
	 */
	public static final String TRANSPORT_TRID = "transporttransportid";
	public static final String TRANSPORT_NAME = "transportname";
	public static final String TRANSPORT_PICTURE = "transportpicture";

	/* TABLE TRANSPORT MODE */
	public static final String TRANSPORT_MODE_ID = "transportmodeid";
	public static final String TRANSPORT_MODE_NAME = "transportmodename";
	public static final String TRANSPORT_MODE_TEXT = "transportmodetext";

	
	
	/* TABLE TRIP POINT*/
	public static final String TRIP_POINT_ID = "trippointid";
	public static final String TRIP_POINT_LONGITUDE = "trippointlongitude";
	public static final String TRIP_POINT_LATITUDE = "trippointlatitude";
	public static final String TRIP_POINT_NAME = "trippointname";
	/**
	 * The city phonetic updates compare this column against cityid, so it holds city ids for the
	 * rows they target.
	 */
	public static final String TRIP_POINT_LOCALITY_ID = "trippointlocalityid";
	public static final String TRIP_POINT_LOCALITY_COST = "trippointlocalitycost";
	public static final String TRIP_POINT_START_NUM_ROAD = "trippointstartnumroad";
	public static final String TRIP_POINT_END_NUM_ROAD = "trippointendnumroad";
	public static final String TRIP_POINT_ROAD_LENGTH = "trippointroadlength";
	/**
	 * Filter column for the "?" in the phonetic update statements.
	 */
	public static final String TRIP_POINT_TYPE = "trippointtype";
	/**
	 * Filter column for the first "?" in the city phonetic update, which comes ahead of the trip
	 * point type.
	 */
	public static final String TRIP_POINT_CATEGORY_TYPE = "trippointcategorytype";
	public static final String TRIP_POINT_TYPE_ORDER = "trippointtypeorder";
	public static final String TRIP_POINT_TRANSPORT_COST = "trippointtransportcost";
	public static final String TRIP_POINT_USER_COST = "trippointusercost";
	/**
	 * Source value copied by the phonetic update statements into Place, Stop, Street and City.
	 */
	public static final String TRIP_POINT_PHONETIC = "trippointphonetic";

	
	

	/* TABLE LINE*/
	public static final String LINE_TRANSPORTID = "linetransportid";
	public static final String LINE_TRANSPORTMODEID = "linetransportmodeid";

	/* TABLE STOP */
	public static final String STOP_ID = "stopid";
	/**
	 * Compared with cityid in UPGRADE_TABLE_STOP_V5_1 to decide the perimeter flag.
	 */
	public static final String STOP_CITYID = "stopcityid";
	public static final String STOP_LAT = "stoplatitude";
	public static final String STOP_LONG = "stoplongitude";
	public static final String STOP_NAME = "stopname";
	public static final String STOP_NAME_PHONETIC = "stopnamephonetic";
	/**
	 * Key matched against trippointid when copying the logical-name phonetic.
	 */
	public static final String STOP_LOGICALID = "stoplogicalid";
	public static final String STOP_LOGICALNAME = "stoplogicalname";
	/**
	 * Written by the Stop phonetic update. The update overwrites it on every row, including with
	 * NULL when no trip point matches.
	 */
	public static final String STOP_LOGICALNAME_PHONETIC = "stoplogicalnamephonetic";
	/**
	 * Set to 1 by UPGRADE_TABLE_STOP_V5_1. That statement never clears it.
	 */
	public static final String STOP_WITHIN_PERIMETER = "stopwithinperimeter";
	public static final String STOP_VIRTUAL = "stopvirtual";
	public static final String STOP_TRANSPORTID = "stoptransportid";

	
	/* TABLE STREET*/
	public static final String STREET_ID = "streetid";
	public static final String STREET_NAME = "streetname";
	public static final String STREET_NAME_PHONETIC = "streetnamephonetic";
	/**
	 * Its presence for a city is what UPGRADE_TABLE_STOP_V5_1 checks to mark stops within the
	 * perimeter.
	 */
	public static final String STREET_CITYID = "streetcityid";
	public static final String STREET_ADD = "streetadd";
	public static final String STREET_STARTNUMBER = "streetstartnumber";
	public static final String STREET_ENDNUMBER = "streetendnumber";


	/* TABLE PLACE*/
	public static final String PLACE_ID = "placeid";
	public static final String PLACE_NAME = "placename";
	public static final String PLACE_NAME_PHONETIC = "placenamephonetic";
	public static final String PLACE_LAT = "placelatitude";
	public static final String PLACE_LONG = "placelongitude";
	public static final String PLACE_CITYID = "placecityid";
	public static final String PLACE_CATEGORYTYPE = "placecategorytype";
	public static final String PLACE_LPIMPORTID = "placelpimportid";
	
	/* TABLE SYNCHRONIZE FAVORITEPLACE */
	public static final String SYNCHRONIZE_FAVORITE_PLACE_ADD = "synchronizefavoriteplaceadd";
	public static final String SYNCHRONIZE_FAVORITE_PLACE_ID = "synchronizefavoriteplaceid";
	

	/* TABLE SYNCHRONIZE FAVORITESTREET */
	public static final String SYNCHRONIZE_FAVORITE_STREET_ADD = "synchronizefavoritestreetadd";
	public static final String SYNCHRONIZE_FAVORITE_STREET_ID = "synchronizefavoritestreetid";
	public static final String SYNCHRONIZE_FAVORITE_STREET_NUMBER = "synchronizefavoritestreetnumber";
	
	/* TABLE SYNCHRONIZE FAVORITEJOURNEY */
	public static final String SYNCHRONIZE_FAVORITE_JOURNEY_ADD = "synchronizefavoritejourneyadd";
	public static final String SYNCHRONIZE_FAVORITE_JOURNEY_JOURNEY_ID = "synchronizefavoritejourneyjourneyid";
	public static final String SYNCHRONIZE_FAVORITE_JOURNEY_JOURNEY_DETAILED_ID = "synchronizefavoritejourneyjourneydetailedid";
	public static final String SYNCHRONIZE_FAVORITE_JOURNEY_CHILD_JOURNEY_DETAILED_ID = "synchronizefavoritejourneychildjourneydetailedid";
	public static final String SYNCHRONIZE_FAVORITE_JOURNEY_PLAN_TRIP_ID = "synchronizefavoritejourneyplantripid";
	/**
	 * The value does not follow the prefix used by the other columns of this table, so always
	 * refer to it through the constant.
	 */
	public static final String SYNCHRONIZE_FAVORITE_JOURNEY_TRACKED_TRIP_ID = "synchronizefavoritetrackedtripid";
	public static final String SYNCHRONIZE_FAVORITE_JOURNEY_SUBSCRIPTION_ID = "synchronizefavoritejourneysubscriptionid";
	public static final String SYNCHRONIZE_FAVORITE_JOURNEY_IS_TRACKED = "synchronizefavoritejourneyistracked";
	

	/* TABLE SYNCHRONIZE FAVORITESTOP */
	public static final String SYNCHRONIZE_FAVORITE_STOP_ADD = "synchronizefavoritestopadd";
	public static final String SYNCHRONIZE_FAVORITE_STOP_ID = "synchronizefavoritestopid";
	

	/* TABLE SYNCHRONIZE FAVORITEBIKESTATION */
	public static final String SYNCHRONIZE_FAVORITE_BIKE_STATION_ADD = "synchronizefavoritebikestationadd";
	public static final String SYNCHRONIZE_FAVORITE_BIKE_STATION_ID = "synchronizefavoritebikestationid";
	
	
	/* TABLE SYNCHRONIZE FAVORITELINE */
	public static final String SYNCHRONIZE_FAVORITE_LINE_ADD = "synchronizefavoritelineadd";
	public static final String SYNCHRONIZE_FAVORITE_LINE_ID = "synchronizefavoritelineid";
	public static final String SYNCHRONIZE_FAVORITE_LINE_DIRECTION = "synchronizefavoritelinedirection";
	
	/* TABLE PUBLIC TRANSIT FAVORITE */
	
	public static final String PUBLIC_TRANSIT_ID = "publictransitid";
	public static final String PUBLIC_TRANSIT_FAVORITE_ID = "publictransitfavoriteid";
	public static final String PUBLIC_TRANSIT_FAVORITE_LINE_ID = "publictransitfavoritelineid";
	public static final String PUBLIC_TRANSIT_FAVORITE_SENS_ID = "publictransitfavoritesensid";
	
	/* TABLE PINED FAVORITE*/
	
	public static final String PINED_FAVORITE_POSITION = "pinedfavoriteposition";
	public static final String PINED_FAVORITE_ID = "pinedfavoriteid";
	public static final String PINED_FAVORITE_TRIPPOINT_ID = "pinedfavoritetrippointid";
	public static final String PINED_FAVORITE_TYPE = "pinedfavoritetype";
	public static final String PINED_FAVORITE_LINE_ID ="pinedfavoritelineid";
	public static final String PINED_FAVORITE_SENS_ID ="pinedfavoritesensid";
	
	/* RECORDED TIME */
	public static final String RECORDED_TIME_BIKESTATION_AVAILABILITY = "recordedtimebikestationavailability";
	public static final String RECORDED_TIME_DISRUPTION_AVAILABILITY = "recordedtimedisruptionavailability";
	public static final String RECORDED_TIME_PARKING_AVAILABILITY = "recordedtimeparkingavailability";
	public static final String RECORDED_TIME_TRACKING_AVAILABILITY = "recordedtimetrackingavailability";
	public static final String RECORDED_TIME_DISRUPTIONEVENTS_AVAILABILITY = "recordedtimedisruptioneventsavailability";
	public static final String RECORDED_TIME_ROADEVENTS_AVAILABILITY = "recordedtimeroadeventsavailability";
	public static final String RECORDED_TIME_FAVORITEDISRUPTION_AVAILABILITY = "recordedtimefavoritedisruptionavailability";
	
	/* TABLE TRACKING */
	public static final String TRACKING_ID = "trackingid";
	public static final String TRACKING_JOURNEY_ID = "trackingjourneyid";
	public static final String TRACKING_JOURNEY_DETAILED_ID = "trackingjourneydetailedid";
	public static final String TRACKING_INITIAL_DEPARTURE_DATE = "trackinginitialdeparturedate";
	public static final String TRACKING_INITIAL_ARRIVAL_DATE = "trackinginitialarrivaldate";
	public static final String TRACKING_LAST_DEPARTURE_TOO_LATE_DATE = "trackinglastdeparturetoolatedate";
	public static final String TRACKING_LAST_ARRIVAL_TOO_LATE_DATE = "trackinglastarrivaltoolatedate";
	public static final String TRACKING_LAST_MISSED_CONNECTION_DATE = "trackinglastmissedconnectiondate";
	public static final String TRACKING_LAST_TOO_FAR_DATE = "trackinglasttoofardate";
	public static final String TRACKING_PURSUED = "trackingpursued";
	public static final String TRACKING_ENDED = "trackingended";

	
	/* TABLE TRACKINGNOTIFICATION */
	public static final String TRACKING_NOTIFICATION_ID = "trackingnotificationid";
	public static final String TRACKING_NOTIFICATION_DATETIME = "trackingnotificationdatetime";
	public static final String TRACKING_NOTIFICATION_TITLE = "trackingnotificationtitle";
	public static final String TRACKING_NOTIFICATION_MESSAGE = "trackingnotificationmessage";
	public static final String TRACKING_NOTIFICATION_TYPE = "trackingnotificationtype";
	public static final String TRACKING_NOTIFICATION_DELAY = "trackingnotificationdelay";
	public static final String TRACKING_NOTIFICATION_TRIPPOINT_TYPE = "trackingnotificationtrippointtype";
	public static final String TRACKING_NOTIFICATION_TRIPPOINT_ID = "trackingnotificationtrippointid";
	public static final String TRACKING_NOTIFICATION_TRACKING_ID = "trackingnotificationtrackingid";
	
	/**
	 * Mixed-case "Id" ending. SQLite treats it as the same column as the all-lowercase spelling,
	 * but cursor lookups by name should use this constant.
	 */
	public static final String ROAD_TRAFFIC_EVENT_ID = "roadtrafficeventId";
	
	public static final String ROAD_TRAFFIC_EVENT_IDENTIFIER = "roadtrafficeventidentifier";
	public static final String ROAD_TRAFFIC_EVENT_TYPE = "roadtrafficeventtype";
	public static final String ROAD_TRAFFIC_EVENT_LATITUDE = "roadtrafficeventlatitude";
	public static final String ROAD_TRAFFIC_EVENT_LONGITUDE = "roadtrafficeventlongitude";
	public static final String ROAD_TRAFFIC_EVENT_ROAD_NAME = "roadtrafficeventroadname";
	public static final String ROAD_TRAFFIC_EVENT_START_TIME = "roadtrafficeventstarttime";
	public static final String ROAD_TRAFFIC_EVENT_END_TIME = "roadtrafficeventendtime";
	public static final String ROAD_TRAFFIC_EVENT_DESCRIPTION = "roadtrafficeventdescription";

	/**
	 * Same mixed-case "Id" ending as the road traffic event id.
	 */
	public static final String ROAD_TRAFFIC_ASSET_ID = "roadtrafficassetId";
	public static final String ROAD_TRAFFIC_ASSET_IDENTIFIER = "roadtrafficassetidentifier";
	public static final String ROAD_TRAFFIC_ASSET_LATITUDE = "roadtrafficassetlatitude";
	public static final String ROAD_TRAFFIC_ASSET_LONGITUDE = "roadtrafficassetlongitude";
	public static final String ROAD_TRAFFIC_ASSET_ROAD_NAME = "roadtrafficassetroadname";
	public static final String ROAD_TRAFFIC_ASSET_UPDATED_DATE = "roadtrafficassetupdateddate";
	public static final String ROAD_TRAFFIC_ASSET_DESCRIPTION = "roadtrafficassetdescription";
	public static final String ROAD_TRAFFIC_ASSET_STATE = "roadtrafficassetstate";
	
	// TABLE PARKING AVAILABILITY
	public static final String PARKING_AVAILABILITY_ID = "parkingavailabilityid";
	public static final String PARKING_AVAILABILITY_REFERENCE = "parkingavailabilityreference";
	public static final String PARKING_AVAILABILITY_TIME = "parkingavailabilitytime";
	public static final String PARKING_AVAILABILITY_PLACEID = "parkingavailabilityplaceid";
	public static final String PARKING_AVAILABILITY_STATUS = "parkingavailabilitystatus";
	public static final String PARKING_AVAILABILITY_FREEPLACES = "parkingavailabilityfreeplaces";
	public static final String PARKING_AVAILABILITY_CARCAPACITY = "parkingavailabilitycarcapacity";
	public static final String PARKING_AVAILABILITY_MOTORBIKECAPACITY = "parkingavailabilitymotorbikecapacity";
	public static final String PARKING_AVAILABILITY_BIKECAPACITY = "parkingavailabilitybikecapacity";
	
	/* TABLE NOTIFICATION DISRUPTION HISTORY*/
	public static final String NOTIFICATION_DISRUPTION_HISTORY_ID="notificationdisruptionhistoryid";
	public static final String NOTIFICATION_DISRUPTION_HISTORY_NOTIFICATION_HISTORY_ID="notificationdisruptionhistorynotificationhistoryid";
	public static final String NOTIFICATION_DISRUPTION_HISTORY_DISRUPTION_REF = "notificationdisruptionhistorydisruptionref";
	public static final String NOTIFICATION_DISRUPTION_HISTORY_VIEWED = "notificationdisruptionhistoryviewed";
	
	/* TABLE NOTIFICATION HISTORY*/
	public static final String NOTIFICATION_HISTORY_ID="notificationhistoryid";
	public static final String NOTIFICATION_HISTORY_NOTIFIED_DATE="notificationhistorynotifieddate";
	
	/* TABLE NOTIFICATION ALERT*/
	public static final String NOTIFICATION_ALERT_ID = "notificationalertid";
	/**
	 * Unlike the other columns, this one and the next carry no table prefix. A join with another
	 * table that has a column of the same name must qualify it with the table name.
	 */
	public static final String NOTIFICATION_ALERT_LINE_ID = "lineid";
	public static final String NOTIFICATION_ALERT_DIRECTION_LINE = "directionline";
	
	
	/* TABLE MODES*/
	public static final String MODES_ID = "modesid";
	public static final String MODES_TRANSPORT_MODE_ID = "modestransportmodeid";
	
	/* TABLE NETWORK*/
	public static final String NETWORK_ID = "networkid";
	/**
	 * Follows the same naming pattern as TRANSPORT_TRID, but with the network prefix.
	 */
	public static final String NETWORK_TRID = "networktransportid";
	public static final String NETWORK_NAME = "networkname";
	public static final String NETWORK_PICTURE = "networkpicture";
	
	
	/* TABLE OD HISTORY*/
	public static final String OD_HISTORY_ID = "odhistoryid";
	public static final String OD_HISTORY_OD_ID = "odhistoryodid";
	public static final String OD_HISTORY_LATITUDE = "odhistorylatitude";
	public static final String OD_HISTORY_LONGITUDE = "odhistorylongitude";
	public static final String OD_HISTORY_STREETNUMBER = "odhistorystreetnumber";
	public static final String OD_HISTORY_OD_TYPE = "odhistoryodtype";
	public static final String OD_HISTORY_TIMESTAMP = "odhistorytimestamp";
	public static final String OD_HISTORY_COUNT = "odhistorycount";

	
}
