package fr.ixsator.android_v2.sqlite;

import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the CREATE TABLE statements for the app's local SQLite schema and the public column names
 * used with it. SQLiteOpenHelper runs onCreate only when the database file does not exist yet, so
 * an edited statement reaches an existing install only through the upgrade path.
 */
public class DBSqlLite extends SQLiteOpenHelper
{	

	/**
	 * Sections point to their parent through journeydetailedsectionjourneydetailedid, but there is
	 * no REFERENCES clause, so SQLite neither checks nor cascades it. Deleting a parent leaves its
	 * sections behind unless they are deleted too. Each concatenated piece must end with a comma
	 * so the column list stays valid, and only the last piece closes with ");".
	 */
	private static final String CREATE_TABLE_JOURNEY_DETAILED_SECTION = "CREATE TABLE JourneyDetailedSection (journeydetailedsectionid INTEGER PRIMARY KEY AUTOINCREMENT, journeydetailedsectionjourneydetailedid INTEGER NULL, journeydetailedsectiontransportmode TEXT NULL, journeydetailedsectionduration INTEGER NULL, journeydetailedsectiondistance INTEGER NULL, journeydetailedsectionstartid INTEGER NULL, journeydetailedsectionstarttype INTEGER NULL, journeydetailedsectionstartdate TEXT NULL, journeydetailedsectionstartdatetype INTEGER DEFAULT 0, journeydetailedsectionendid INTEGER NULL, journeydetailedsectionendtype INTEGER NULL, journeydetailedsectionenddate TEXT NULL, journeydetailedsectionenddatetype INTEGER DEFAULT 0, journeydetailedsectionlineid INTEGER NULL, journeydetailedsectionvehiclejourneyref INTEGER DEFAULT 0, journeydetailedsectionislastvehiclejourney INTEGER DEFAULT 0, journeydetailedsectionprice TEXT NULL, journeydetailedsectiondirection INTEGER DEFAULT 0, journeydetailedsectionlaststopid INTEGER DEFAULT 0, journeydetailedsectioncoursecode TEXT NULL, journeydetailedsectiondiversion TEXT NULL, journeydetailedsectiongeometry TEXT NULL, journeydetailedsectionisdateextended INTEGER DEFAULT 0, journeydetailedsectionattributes TEXT NULL,"
			+ "journeydetailedsectiondestination TEXT NULL,journeydetailedsectioncodeactivity TEXT NULL, journeydetailedsectiontadcomment TEXT NULL, journeydetailedsectiontadmail TEXT NULL, journeydetailedsectiontadname TEXT NULL, journeydetailedsectiontadtel TEXT NULL, journeydetailedsectiontadurl TEXT NULL, journeydetailedsectionlinename TEXT NULL, journeydetailedsectionlinenumber TEXT NULL, journeydetailedsectionisdisrupted INTEGER DEFAULT 0, "
			+ "journeydetailedsectioncovpurl TEXT NULL, journeydetailedsectioncovpdriverimage TEXT NULL, journeydetailedsectioncovpdrivername TEXT NULL, journeydetailedsectioncovpfreeplaces INTEGER DEFAULT -1, journeydetailedsectioncovpopertaingdayimage TEXT NULL, journeydetailedsectioncovpopertaingdaytext TEXT NULL, journeydetailedsectioncovpprovidername TEXT NULL, journeydetailedsectioncovproundtrip TEXT NULL, journeydetailedsectioncovptripprice INTEGER DEFAULT -1, journeydetailedsectioncovptype TEXT NULL, "
			+ "journeydetailedsectionstartname TEXT NULL, journeydetailedsectionstartcityname TEXT NULL, journeydetailedsectionstartlatitude TEXT NULL, journeydetailedsectionstartlongitude TEXT NULL, journeydetailedsectionendname TEXT NULL, journeydetailedsectionendcityname TEXT NULL, journeydetailedsectionendlatitude TEXT NULL, journeydetailedsectionendlongitude TEXT NULL, journeydetailedsectioniselevated INTEGER DEFAULT 0);";
	
	/**
	 * Steps link to their section through journeydetailedstepjourneydetailedsectionid, which is
	 * likewise not enforced by SQLite.
	 */
	private static final String CREATE_TABLE_JOURNEY_DETAILED_STEP = "CREATE TABLE JourneyDetailedStep (journeydetailedstepid INTEGER PRIMARY KEY AUTOINCREMENT, journeydetailedstepjourneydetailedsectionid INTEGER NULL, journeydetailedstepduration INTEGER NULL, journeydetailedstepdistance INTEGER NULL, journeydetailedstepstartid INTEGER NULL, journeydetailedstepstarttype INTEGER NULL, journeydetailedstepstartdate TEXT NULL, journeydetailedstepstartlatitude TEXT NULL, journeydetailedstepstartlongitude TEXT NULL, journeydetailedstependid INTEGER NULL, journeydetailedstependtype INTEGER NULL, journeydetailedstependdate TEXT NULL, journeydetailedstependlatitude TEXT NULL, journeydetailedstependlongitude TEXT NULL, journeydetailedstepstartdatetype INTEGER DEFAULT 0, journeydetailedstependdatetype INTEGER DEFAULT 0, journeydetailedstepstartname TEXT NULL, journeydetailedstependname TEXT NULL, journeydetailedstepstartcityname TEXT NULL, journeydetailedstependcityname TEXT NULL, journeydetailedstepstreetsectionid TEXT NULL, journeydetailedstepgeometry TEXT NULL, journeydetailedstepmagneticdirection INTEGER DEFAULT 0, journeydetailedsteprelativedirection INTEGER DEFAULT 0, journeydetailedsteppathtype TEXT NULL, journeydetailedstepdirection INTEGER NULL, journeydetailedsteptrafficstate INTEGER DEFAULT 0, journeydetailedsteppathsubtype TEXT NULL, journeydetailedstepelevationstart INTEGER DEFAULT 0, journeydetailedstepelevationend INTEGER DEFAULT 0, journeydetailedstepelevationdistance INTEGER DEFAULT 0);";
	
	/**
	 * This is INTEGER PRIMARY KEY without AUTOINCREMENT, so ids come from the inserted data.
	 * Inserting an existing lineid again fails on the key unless the insert uses a replace or
	 * ignore conflict mode.
	 */
	private static final String CREATE_TABLE_LINE = "CREATE TABLE Line (lineid INTEGER PRIMARY KEY, linenetworkid INTEGER NULL, linetransportmodeid INTEGER NULL, linetransportid INTEGER NULL, linename TEXT NULL, linenumber TEXT NULL, linepicture BLOB NULL, linemapurl TEXT NULL);";
	
	/**
	 * AUTOINCREMENT means SQLite never hands out a deleted id again, so ids only grow.
	 */
	private static final String CREATE_TABLE_LINE_HISTORY = "CREATE TABLE LineHistory (linehistoryid INTEGER PRIMARY KEY AUTOINCREMENT, linehistorylineid INTEGER NULL, linehistorycount INTEGER NULL, linehistorytimestamp INTEGER NULL);";
	
	/**
	 * This table has no key or unique constraint. Inserting the same line and direction twice
	 * keeps both rows, so a reload has to clear the table first or readers will see duplicates.
	 */
	private static final String CREATE_TABLE_LINE_SENS = "CREATE TABLE LineSens (linesenslineid INTEGER NULL, linesenssens INTEGER NULL, linesensname TEXT NULL);";
	
	/**
	 * This table also has no key, so duplicate stop entries are kept as separate rows.
	 */
	private static final String CREATE_TABLE_LINE_STOP = "CREATE TABLE LineStop (linestoplineid INTEGER NULL, linestopstopid INTEGER NULL, linestoporder INTEGER NULL, linestopdirection INTEGER NULL, linestopfirst INTEGER NULL);";
	
	private static final String CREATE_TABLE_MODES = "CREATE TABLE Modes (modesid INTEGER NULL, modestransportmodeid INTEGER NULL);";
	
	private static final String CREATE_TABLE_NETWORK = "CREATE TABLE Network (networkid INTEGER PRIMARY KEY, networkname TEXT NULL, networktransportid TEXT NULL, networkpicture BLOB NULL);";
	
	private static final String CREATE_TABLE_OD_HISTORY = "CREATE TABLE ODHistory (odhistoryid INTEGER PRIMARY KEY AUTOINCREMENT, odhistoryodid INTEGER NULL, odhistoryodtype INTEGER NULL, odhistorycount INTEGER NULL, odhistorytimestamp INTEGER NULL, odhistorystreetnumber INTEGER NULL, odhistorylatitude TEXT NULL, odhistorylongitude TEXT NULL);";
	
	/**
	 * The latitude and longitude in this and the other tables are TEXT. SQLite compares them as
	 * strings in ORDER BY or range filters unless they are cast to a number.
	 */
	private static final String CREATE_TABLE_PARKING_AVAILABILITY = "CREATE TABLE ParkingAvailability (parkingavailabilityid INTEGER NULL, parkingavailabilitytime TEXT NULL, parkingavailabilityreference INTEGER NULL, parkingavailabilitystatus TEXT NULL, parkingavailabilityfreeplaces INTEGER NULL, parkingavailabilitybikecapacity INTEGER NULL, parkingavailabilitycarcapacity INTEGER NULL, parkingavailabilitymotorbikecapacity INTEGER NULL, parkingavailabilityplaceid INTEGER NULL);";

	private static final String CREATE_TABLE_PINED_FAVORITE = "CREATE TABLE pinedfavorite (pinedfavoriteid INTEGER PRIMARY KEY AUTOINCREMENT, pinedfavoritetrippointid INTEGER DEFAULT 0, pinedfavoritelineid INTEGER DEFAULT 0, pinedfavoritesensid INTEGER NULL, pinedfavoritetype INTEGER NULL, pinedfavoriteposition INTEGER NULL);";

	private static final String CREATE_TABLE_PLACE = "CREATE TABLE Place (placeid INTEGER PRIMARY KEY, placecityid INTEGER NULL, placename TEXT NULL, placelatitude TEXT NULL, placelongitude TEXT NULL, placelpimportid INTEGER DEFAULT 0, placecategorytype INTEGER DEFAULT 0,placenamephonetic TEXT NULL);";

	/**
	 * Unlike the other tables, Position stores coordinates as REAL, so numeric comparison works
	 * directly. The VARCHAR timestamp gets TEXT affinity.
	 */
	private static final String CREATE_TABLE_POSITION = "CREATE TABLE Position (positionid INTEGER PRIMARY KEY AUTOINCREMENT, positiongmttimestamp VARCHAR, positionlatitude REAL, positionlongitude REAL, positionaltitude REAL, positionaccuracy REAL, positionspeed REAL, positionbearing REAL);";
	
	private static final String CREATE_TABLE_PUBLIC_TRANSIT_FAVORITE = "CREATE TABLE publictransitfavorite (publictransitid INTEGER PRIMARY KEY AUTOINCREMENT, publictransitfavoriteid INTEGER DEFAULT 0, publictransitfavoritelineid INTEGER DEFAULT 0, publictransitfavoritesensid INTEGER DEFAULT 0);";
	
	/**
	 * RecordedTime has no key. Nothing stops a second row from being inserted, so code that
	 * expects a single row must update the existing one rather than insert another.
	 */
	private static final String CREATE_TABLE_RECORDED_TIME = "CREATE TABLE RecordedTime (recordedtimebikestationavailability TEXT NULL, recordedtimeparkingavailability TEXT NULL, recordedtimedisruptionavailability TEXT NULL, recordedtimedisruptioneventsavailability TEXT NULL, recordedtimefavoritedisruptionavailability TEXT NULL, recordedtimetrackingavailability TEXT NULL, recordedtimeroadeventsavailability TEXT NULL);";

	private static final String CREATE_TABLE_ROAD_TRAFFIC_ASSET	= "CREATE TABLE RoadTrafficAsset (roadtrafficassetId INTEGER PRIMARY KEY AUTOINCREMENT, roadtrafficassetidentifier TEXT NULL, roadtrafficassetlatitude TEXT NULL, roadtrafficassetlongitude TEXT NULL, roadtrafficassetupdateddate TEXT NULL, roadtrafficassetroadname TEXT NULL, roadtrafficassetstate TEXT NULL, roadtrafficassetdescription TEXT NULL);";
	
	/**
	 * This column is spelled roadtrafficeventId. SQLite column names are case-insensitive, so it
	 * matches the lowercase spelling too.
	 */
	private static final String CREATE_TABLE_ROAD_TRAFFIC_EVENT = "CREATE TABLE RoadTrafficEvent (roadtrafficeventId INTEGER PRIMARY KEY AUTOINCREMENT, roadtrafficeventidentifier TEXT NULL, roadtrafficeventlatitude TEXT NULL, roadtrafficeventlongitude TEXT NULL, roadtrafficeventstarttime TEXT NULL, roadtrafficeventendtime TEXT NULL, roadtrafficeventroadname TEXT NULL, roadtrafficeventtype TEXT NULL, roadtrafficeventdescription TEXT NULL);";

	private static final String CREATE_TABLE_SERVICE_LOG = "CREATE TABLE ServiceLog (servicelogid INTEGER PRIMARY KEY, servicelogname TEXT NULL, servicelogdate TEXT NULL, servicelogbandwidthconsumption INTEGER NULL);";
	
	/**
	 * Every column here is NOT NULL and has no default. An insert that omits any of the five
	 * columns fails with a constraint error.
	 */
	private static final String CREATE_TABLE_STATE = "CREATE TABLE State (statedata INTEGER NOT NULL, stategps INTEGER NOT NULL, stategpsstatus INTEGER NOT NULL, statenetwork INTEGER NOT NULL, statebattery INTEGER NOT NULL);";

	private static final String CREATE_TABLE_STOP = "CREATE TABLE Stop (stopid INTEGER PRIMARY KEY, stopcityid INTEGER NULL, stoplogicalid INTEGER NULL, stoptransportid INTEGER NULL, stopname TEXT NULL, stoplatitude TEXT NULL, stoplongitude TEXT NULL, stoplogicalname TEXT NULL," +
			"stopnamephonetic TEXT NULL,stoplogicalnamephonetic TEXT NULL, stopwithinperimeter INTEGER DEFAULT 0, stopvirtual INTEGER DEFAULT 0);";


	private static final String CREATE_TABLE_STREET = "CREATE TABLE Street (streetid INTEGER PRIMARY KEY, streetname TEXT NULL, streetcityid INTEGER NULL, streetadd INTEGER DEFAULT 0, streetstartnumber INTEGER NULL, streetendnumber INTEGER NULL, streetnamephonetic TEXT NULL);";
		
	/**
	 * The Synchronize* tables have no key and every column defaults to 0. The same id can appear
	 * more than once, and a row inserted without the add flag reads 0.
	 */
	private static final String CREATE_TABLE_SYNCHRONIZE_FAVORITE_BIKE_STATION = "CREATE TABLE SynchronizeFavoriteBikeStation (synchronizefavoritebikestationid INTEGER DEFAULT 0, synchronizefavoritebikestationadd INTEGER DEFAULT 0);";
	
	private static final String CREATE_TABLE_SYNCHRONIZE_FAVORITE_JOURNEY = "CREATE TABLE SynchronizeFavoriteJourney (synchronizefavoritejourneyjourneyid INTEGER DEFAULT 0, synchronizefavoritejourneyplantripid INTEGER DEFAULT 0, synchronizefavoritejourneysubscriptionid INTEGER DEFAULT 0, synchronizefavoritejourneyistracked INTEGER DEFAULT 0, synchronizefavoritejourneyadd INTEGER DEFAULT 0, synchronizefavoritetrackedtripid INTEGER DEFAULT 0, synchronizefavoritejourneyjourneydetailedid INTEGER DEFAULT 0, synchronizefavoritejourneychildjourneydetailedid INTEGER DEFAULT 0);";
	
	private static final String CREATE_TABLE_SYNCHRONIZE_FAVORITE_LINE = "CREATE TABLE SynchronizeFavoriteLine (synchronizefavoritelineid INTEGER DEFAULT 0, synchronizefavoritelinedirection INTEGER DEFAULT 0, synchronizefavoritelineadd INTEGER DEFAULT 0);";
	
	private static final String CREATE_TABLE_SYNCHRONIZE_FAVORITE_PLACE = "CREATE TABLE SynchronizeFavoritePlace (synchronizefavoriteplaceid INTEGER DEFAULT 0, synchronizefavoriteplaceadd INTEGER DEFAULT 0);";
	
	private static final String CREATE_TABLE_SYNCHRONIZE_FAVORITE_STOP = "CREATE TABLE SynchronizeFavoriteStop (synchronizefavoritestopid INTEGER DEFAULT 0, synchronizefavoritestopadd INTEGER DEFAULT 0);";
	
	private static final String CREATE_TABLE_SYNCHRONIZE_FAVORITE_STREET = "CREATE TABLE SynchronizeFavoriteStreet (synchronizefavoritestreetid INTEGER DEFAULT 0, synchronizefavoritestreetnumber INTEGER DEFAULT 0, synchronizefavoritestreetadd INTEGER DEFAULT 0);";
	
	/**
	 * trackingended and trackingpursued default to 0, so a new tracking row starts with both flags
	 * at 0.
	 */
	private static final String CREATE_TABLE_TRACKING = "CREATE TABLE Tracking (trackingid INTEGER PRIMARY KEY AUTOINCREMENT, trackingjourneyid INTEGER DEFAULT 0, " +
			"trackingjourneydetailedid INTEGER DEFAULT 0, trackinginitialdeparturedate TEXT NULL, trackinginitialarrivaldate TEXT NULL, " +
			"trackinglastdeparturetoolatedate TEXT NULL, trackinglastarrivaltoolatedate TEXT NULL, trackinglastmissedconnectiondate TEXT NULL, " +
			"trackinglasttoofardate TEXT NULL, trackingended INTEGER DEFAULT 0, trackingpursued INTEGER DEFAULT 0 );";
	
	private static final String CREATE_TABLE_TRACKING_NOTIFICATION = "CREATE TABLE TrackingNotification (trackingnotificationid INTEGER PRIMARY KEY AUTOINCREMENT, trackingnotificationtrackingid INTEGER DEFAULT 0, " +
			"trackingnotificationdatetime TEXT NULL,trackingnotificationtitle TEXT NULL,trackingnotificationmessage TEXT NULL, " +
			"trackingnotificationdelay INTEGER DEFAULT 0, trackingnotificationtype TEXT NULL, trackingnotificationtrippointid INTEGER DEFAULT 0, " +
			"trackingnotificationtrippointtype INTEGER DEFAULT 0 );";
	
	private static final String CREATE_TABLE_TRANSPORT = "CREATE TABLE Transport (transportid INTEGER PRIMARY KEY, transportname TEXT NULL, transporttransportid TEXT NULL, transportpicture BLOB NULL);";
	
	private static final String CREATE_TABLE_TRANSPORT_MODE = "CREATE TABLE TransportMode (transportmodeid INTEGER PRIMARY KEY, transportmodename TEXT NULL, transportmodetext TEXT NULL);";

	/**
	 * TripPoint has no key, and trippointid defaults to 0. Rows inserted without an id all share 0
	 * and cannot be told apart by id.
	 */
	private static final String CREATE_TABLE_TRIP_POINT = "CREATE TABLE TripPoint(trippointid INTEGER DEFAULT 0, trippointtype INTEGER DEFAULT 0, trippointname TEXT NULL, trippointlocalityid INTEGER DEFAULT 0, trippointphonetic TEXT NULL, trippointlongitude TEXT NULL, trippointlatitude TEXT NULL, trippointstartnumroad INTEGER DEFAULT 0, trippointendnumroad INTEGER DEFAULT 0, trippointroadlength INTEGER DEFAULT 0, trippointcategorytype INTEGER DEFAULT 0, trippointlocalitycost INTEGER DEFAULT 0, trippointtransportcost INTEGER DEFAULT 0, trippointusercost INTEGER DEFAULT 0, trippointtypeorder INTEGER DEFAULT 0 );";
	
	/**
	 * Only usermail is NOT NULL, so every user row needs it. The unqualified INTEGER columns
	 * accept NULL.
	 */
	private static final String CREATE_TABLE_USER = "CREATE TABLE User (usermail TEXT NOT NULL, userstreetid INTEGER, userstreetnumber INTEGER, userhometype INTEGER, userhomelat TEXT NULL, userhomelng TEXT NULL, userworkstreetid INTEGER, userworkstreetnumber INTEGER, userworktype INTEGER, userworklat TEXT NULL, userworklng TEXT NULL, userpassword TEXT, userjourneyhour TEXT, userjourneytype INTEGER, userjourneymode INTEGER, userhourhour TEXT, userhourtype INTEGER, useradd INTEGER DEFAULT 0, userabnid INTEGER DEFAULT 0, usertimedelta INTEGER DEFAULT 0, userlasttimeuse TEXT NULL, usercarsandmetype INTEGER DEFAULT 0, userbikesandmetype INTEGER DEFAULT 0, userwalkingandmetype INTEGER DEFAULT 0, userpublictransportandmetype INTEGER DEFAULT 0, usercommitmenttypes TEXT NULL, userdeviceid TEXT NULL ,userservertime TEXT NULL);";

	/**
	 * The columns lineid and directionline carry no table prefix. lineid has the same name as
	 * Line.lineid, so a join with Line must qualify it.
	 */
	private static final String CREATE_TABLE_NOTIFICATION_ALERT = "CREATE TABLE NotificationAlert (notificationalertid INTEGER PRIMARY KEY AUTOINCREMENT, directionline INTEGER DEFAULT 0, lineid INTEGER DEFAULT 0 );";
	
	/**
	 * notificationdisruptionhistoryid is INTEGER PRIMARY KEY without AUTOINCREMENT, so a deleted
	 * id may be reused by the next insert that does not supply one.
	 */
	private static final String CREATE_TABLE_NOTIFICATION_DISRUPTION_HISTORY = "CREATE TABLE NotificationDisruptionHistory (notificationdisruptionhistoryid INTEGER PRIMARY KEY, " +
			"notificationdisruptionhistorynotificationhistoryid INTEGER DEFAULT 0, notificationdisruptionhistorydisruptionref INTEGER DEFAULT 0, notificationdisruptionhistoryviewed INTEGER DEFAULT 0); ";


	/**
	 * usersourcingid is the local key, and usersourcingserverid is a separate column with no
	 * constraint.
	 */
	private static final String CREATE_TABLE_USER_SOURCING = "CREATE TABLE UserSourcing (usersourcingid INTEGER PRIMARY KEY, usersourcingserverid INTEGER, usersourcinglatitude TEXT NULL, usersourcinglongitude TEXT NULL, usersourcingeventtypeid TEXT NULL, usersourcingcreationdate TEXT NULL, usersourcingstreetid TEXT NULL,usersourcingstatusid TEXT NULL);";
	
	/**
	 * These public names do not appear in any CREATE statement in this class. Changing a value
	 * changes the key every caller reads or writes, while changing the private statements only
	 * affects tables created afterwards. The mixed-case values match the lowercase spelling in
	 * SQLite column lookups.
	 */
	public static final String CROWD_SOURCING_ID = "crowdsourcingId";
	
	public static final String CROWD_SOURCING_STREET_ID = "crowdsourcingstreetid";
	
	public static final String CROWD_SOURCING_ROAD_NAME = "crowdsourcingroadname";

	public static final String CROWD_SOURCING_LATITUDE = "crowdsourcinglatitude";
	
	public static final String CROWD_SOURCING_LONGITUDE = "crowdsourcinglongitude";
	
	public static final String CROWD_SOURCING_EVENT_TYPE_ID = "crowdsourcingeventtypeid";
	
	public static final String CROWD_SOURCING_END_VALIDITY_DATE = "crowdsourcingvaliditydate";
	
	public static final String CROWD_SOURCING_LAST_ASK_DATE = "crowdsourcinglastaskdate";

	public static final String CROWD_SOURCING_ASKED_ID = "crowdsourcingaskedId";

	/**
	 * The _MS variants are separate names from the plain validity dates, so the two forms are
	 * stored and read under different keys.
	 */
	public static final String DISRUPTION_EVENT_ID = "disruptioneventid";
	
	public static final String DISRUPTION_DESCRIPTION = "disruptiondescription";
	
	public static final String DISRUPTION_CAUSE = "disruptioncause";
	
	public static final String DISRUPTION_END_VALIDITY_DATE = "disruptionendvaliditydate";
	
	public static final String DISRUPTION_BEGIN_VALIDITY_DATE = "disruptionbeginvaliditydate";
	
	public static final String DISRUPTION_EVENT_END_DATE = "disruptioneventenddate";
	
	public static final String DISRUPTION_END_VALIDITY_DATE_MS = "disruptionendvaliditydatems";
	
	public static final String DISRUPTION_BEGIN_VALIDITY_DATE_MS = "disruptionbeginvaliditydatems";
	
	public static final String DISRUPTION_EVENT_COMMENT_COMMENT = "disruptioneventcommentcomment";
	
	public static final String DISRUPTION_EVENT_COMMENT_EVENT_ID = "disruptioneventcommenteventid";
	
	public static final String DISRUPTION_EVENT_COMMENT_ID = "disruptioneventcommentid";

	public static final String DISRUPTION_EVENT_COMMENT_LANG = "disruptioneventcommentlang";

	/**
	 * These DB_ names are a group of keys distinct from the table columns above.
	 */
	public static final String DB_NETWORK_NAME = "dbnetworkname";

	public static final String DB_NETWORK_VERSION = "dbnetworkversion";

	public static final String DB_NETWORK_FORMAT = "dbnetworkformat";
	
	public static final String DB_UPDATE_DATE = "dbupdatedate";

	public static final String DB_APP_VERSION = "dbappversion";

}
