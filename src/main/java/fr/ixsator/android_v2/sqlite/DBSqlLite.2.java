package fr.ixsator.android_v2.sqlite;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the SQL for the local SQLite schema and some public column-name constants. CREATE_TABLE
 * statements build a table from nothing. ALTER_TABLE statements change an existing database, and
 * none of them can safely run twice.
 */
public class DBSqlLite extends SQLiteOpenHelper{
	/**
	 * Despite the ALTER name, this is a full CREATE TABLE without IF NOT EXISTS, so it raises an
	 * error on a database that already has a Position table. Coordinates here are REAL, unlike the
	 * TEXT coordinates used by the other tables.
	 */
	public static final String ALTER_TABLE_POSITION_V34_2 = "CREATE TABLE Position ("
		+ "positionid INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ "positiongmttimestamp VARCHAR, "
		+ "positionlatitude REAL, "
		+ "positionlongitude REAL, "
		+ "positionaltitude REAL, "
		+ "positionaccuracy REAL, "
		+ "positionspeed REAL, "
		+ "positionbearing REAL);";
	
	

    /**
     * ADD COLUMN fails with a duplicate column error if the column already exists, so each of
     * these may run only once per database. Rows that already exist receive the default: 0 where
     * DEFAULT 0 is given, NULL otherwise.
     */
    private static final String ALTER_TABLE_STREET_V2 = "ALTER TABLE Street ADD COLUMN streetadd INTEGER DEFAULT 0;";
    
    /**
     * SQLite ignores the leading space.
     */
    private static final String ALTER_TABLE_USER_V2_2 = " ALTER TABLE User ADD COLUMN useradd INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_USER_V2_3 = " ALTER TABLE User ADD COLUMN userabnid INTEGER DEFAULT 0;";
    /**
     * There is no DEFAULT, so userpassword is NULL on every row that existed before the column was
     * added.
     */
    private static final String ALTER_TABLE_USER_V2_1 = "ALTER TABLE User ADD COLUMN userpassword TEXT;";
    
    private static final String ALTER_TABLE_USER_V11_1 = " ALTER TABLE User ADD COLUMN userstreetid INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_USER_V11_2 = " ALTER TABLE User ADD COLUMN userstreetnumber INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_USER_V11_3 = " ALTER TABLE User ADD COLUMN usercarsandmetype INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_USER_V11_4 = " ALTER TABLE User ADD COLUMN userbikesandmetype INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_USER_V11_5 = " ALTER TABLE User ADD COLUMN userwalkingandmetype INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_USER_V11_6 = " ALTER TABLE User ADD COLUMN userpublictransportandmetype INTEGER DEFAULT 0;";
    /**
     * Existing users get NULL here, while the integer columns above get 0, so readers must handle
     * both forms.
     */
    private static final String ALTER_TABLE_USER_V11_7 = " ALTER TABLE User ADD COLUMN usercommitmenttypes TEXT NULL;";

    private static final String ALTER_TABLE_STREET_V4_1 = "ALTER TABLE Street ADD COLUMN streetstartnumber INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_STREET_V4_2 = "ALTER TABLE Street ADD COLUMN streetendnumber INTEGER DEFAULT 0;";
    
    private static final String ALTER_TABLE_STREET_V4_3 = "ALTER TABLE Street ADD COLUMN streetnamephonetic TEXT NULL;";
    private static final String ALTER_TABLE_STOP_V3 = "ALTER TABLE Stop ADD COLUMN stoplogicalname TEXT NULL;";
    private static final String ALTER_TABLE_USER_V4_1 = " ALTER TABLE User ADD COLUMN usertimedelta INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_USER_V4_2 = " ALTER TABLE User ADD COLUMN userlasttimeuse TEXT NULL;";
    
    private static final String ALTER_TABLE_STOP_V4_1 = "ALTER TABLE Stop ADD COLUMN stopnamephonetic TEXT NULL;";
    private static final String ALTER_TABLE_STOP_V4_2 = "ALTER TABLE Stop ADD COLUMN stoplogicalnamephonetic TEXT NULL;";
    private static final String ALTER_TABLE_STOP_V5_1 = "ALTER TABLE Stop ADD COLUMN stopwithinperimeter INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_STOP_V8_1 = "ALTER TABLE Stop ADD COLUMN stopvirtual INTEGER DEFAULT 0;";

    public static final String ALTER_TABLE_USER_V24_1 = " ALTER TABLE User ADD COLUMN userworkstreetid INTEGER DEFAULT 0;";
    public static final String ALTER_TABLE_USER_V24_2 = " ALTER TABLE User ADD COLUMN userworkstreetnumber INTEGER DEFAULT 0;";
    public static final String ALTER_TABLE_USER_V24_3 = " ALTER TABLE User ADD COLUMN userworktype INTEGER DEFAULT 0;";
    public static final String ALTER_TABLE_USER_V24_4 = " ALTER TABLE User ADD COLUMN userhometype INTEGER DEFAULT 0;";
    
    /**
     * Coordinates stored as TEXT compare as strings, not numbers: "10.5" sorts before "9.1". Any
     * ordering or range check has to convert them first.
     */
    private static final String ALTER_TABLE_USER_V25_1 = " ALTER TABLE User ADD COLUMN userhomelat TEXT NULL;";
    private static final String ALTER_TABLE_USER_V25_2 = " ALTER TABLE User ADD COLUMN userhomelng TEXT NULL;";
    private static final String ALTER_TABLE_USER_V25_3 = " ALTER TABLE User ADD COLUMN userworklat TEXT NULL;";
    private static final String ALTER_TABLE_USER_V25_4 = " ALTER TABLE User ADD COLUMN userworklng TEXT NULL;";

    private static final String ALTER_TABLE_USER_V31_1 = " ALTER TABLE User ADD COLUMN userdeviceid TEXT NULL;";

    /**
     * Plain INTEGER PRIMARY KEY: an id freed by deleting the highest row can be given out again,
     * unlike the AUTOINCREMENT tables.
     */
    private static final String CREATE_TABLE_DISRUPTION_NOTIFICATION_HISTORY = "CREATE TABLE NotificationHistory ("
    	+ "notificationhistoryid INTEGER PRIMARY KEY, "
    	+ "notificationhistorynotifieddate TEXT NULL"
    	+ "); ";

    private static final String ALTER_TABLE_USER_V37_1 = " ALTER TABLE User ADD COLUMN userservertime TEXT NULL;";
    /**
     * These column-name constants are written separately from the CREATE strings, which spell the
     * names out literally. A rename in one place is not reflected in the other, and queries built
     * from the stale name fail.
     */
    public static final String BIKESTATION_AVAILABILITY_ID = "bikestationavailabilityid";
    
	/**
	 * Must match the column names spelled out in CREATE_TABLE_CITY.
	 */
	public static final String CITY_ADD = "cityadd";
	public static final String CATEGORY_PLACE_ID = "categoryplaceid";
	public static final String CATEGORY_PLACE_TYPE = "categoryplacetype";
	public static final String CITY_CODEINSEE = "citycodeinsee";
	public static final String CITY_ID = "cityid";
	public static final String CITY_NAME = "cityname";
	public static final String CITY_NAME_PHONETIC = "citynamephonetic";
    
    /**
     * No key or constraint, so the same id and type pair can be inserted any number of times.
     */
    private static final String CREATE_TABLE_CATEGORY_PLACE = "CREATE TABLE CategoryPlace ("
        + "categoryplaceid INTEGER NULL, "
        + "categoryplacetype INTEGER NULL);";
    
	private static final String CREATE_TABLE_CITY = "CREATE TABLE City ("
        + "cityid INTEGER PRIMARY KEY, "
        + "cityname TEXT NULL, "
        + "citycodeinsee TEXT NULL, "
        + "cityadd INTEGER DEFAULT 0, "
        + "citynamephonetic TEXT NULL);";
	

	
	/**
	 * No key, so nothing limits this table to one row.
	 */
	private static final String CREATE_TABLE_DB = "CREATE TABLE Db ("
        + "dbnetworkname TEXT NULL, "
        + "dbnetworkversion TEXT NULL, "
        + "dbnetworkformat TEXT NULL, "
        + "dbupdatedate TEXT NULL, "
        + "dbappversion TEXT NULL);";
	
	
	

	/**
	 * AUTOINCREMENT never reuses an id. With rows 1 to 5, deleting row 5 and inserting gives id 6.
	 * A plain INTEGER PRIMARY KEY would hand out 5 again. The validity dates are stored twice, as
	 * text and as INTEGER milliseconds defaulting to 0. Nothing here keeps the two forms in step.
	 */
	private static final String CREATE_TABLE_DISRUPTION = "CREATE TABLE Disruption ("
    	+ "disruptionid INTEGER PRIMARY KEY AUTOINCREMENT, "
    	+ "disruptionref INTEGER NULL, "
    	+ "disruptioncause INTEGER NULL, "
    	+ "disruptionname TEXT NULL, "
    	+ "disruptiondescription TEXT NULL, "
    	+ "disruptiontype INTEGER NULL, "
    	+ "disruptionbeginvaliditydate TEXT NULL, "
    	+ "disruptionendvaliditydate TEXT NULL, "
    	+ "disruptionbeginvaliditydatems INTEGER DEFAULT 0, "
    	+ "disruptionendvaliditydatems INTEGER DEFAULT 0,"
    	+ "disruptionmaxseverity INTEGER DEFAULT 0); ";
	
	private static final String CREATE_TABLE_DISRUPTION_STOP = "CREATE TABLE DisruptionStop ("
    	+ "disruptionstopid INTEGER PRIMARY KEY AUTOINCREMENT, "
    	+ "disruptionstopdisruptionid INTEGER NULL, "
    	+ "disruptionstopstopid INTEGER NULL, "
    	+ "disruptionstopservicelevelid INTEGER NULL, "
    	+ "disruptionstopservicelevelname TEXT NULL); ";

	
	/**
	 * DROP TABLE has no IF EXISTS, so this fails when pinedfavorite is absent. When it succeeds,
	 * every stored row is lost. Run it just before ALTER_TABLE_POSITION_V35_2, which recreates the
	 * table empty.
	 */
	public static final String ALTER_TABLE_POSITION_V35_1 = "DROP TABLE pinedfavorite";
	/**
	 * Must run after ALTER_TABLE_POSITION_V35_1. Without the drop, this CREATE TABLE fails because
	 * pinedfavorite already exists.
	 */
	public static final String ALTER_TABLE_POSITION_V35_2 = "CREATE TABLE pinedfavorite ("
		+ "pinedfavoriteid INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ "pinedfavoritetrippointid INTEGER DEFAULT 0, "
		+ "pinedfavoritelineid INTEGER DEFAULT 0, "
		+ "pinedfavoritesensid INTEGER NULL, "
		+ "pinedfavoritetype INTEGER NULL, "
		+ "pinedfavoriteposition INTEGER NULL);";
	

	private static final String CREATE_TABLE_DISRUPTION_LINE = "CREATE TABLE DisruptionLine ("
    	+ "disruptionlineid INTEGER PRIMARY KEY AUTOINCREMENT, "
    	+ "disruptionlinedisruptionid INTEGER NULL, "
    	+ "disruptionlinelineid INTEGER NULL, "
    	+ "disruptionlineservicelevelid INTEGER NULL, "
    	+ "disruptionlinesens INTEGER NULL, "
    	+ "disruptionlineservicelevelname TEXT NULL); ";
	
	/**
	 * Same pattern as the pinedfavorite pair: this fails if DisruptionLine is missing, and it
	 * discards every row. The CREATE below has exactly the columns of
	 * CREATE_TABLE_DISRUPTION_LINE, so the table ends up with the same schema as a fresh install,
	 * only empty.
	 */
	public static final String ALTER_TABLE_POSITION_V36_1 = "DROP TABLE DisruptionLine";
	public static final String ALTER_TABLE_POSITION_V36_2 = "CREATE TABLE DisruptionLine ("
    	+ "disruptionlineid INTEGER PRIMARY KEY AUTOINCREMENT, "
    	+ "disruptionlinedisruptionid INTEGER NULL, "
    	+ "disruptionlinelineid INTEGER NULL, "
    	+ "disruptionlineservicelevelid INTEGER NULL, "
    	+ "disruptionlinesens INTEGER NULL, "
    	+ "disruptionlineservicelevelname TEXT NULL); ";
	
	private static final String CREATE_TABLE_DISRUPTION_EVENT = "CREATE TABLE DisruptionEvent ("
    	+ "disruptioneventid INTEGER PRIMARY KEY, "
    	+ "disruptioneventidrecord TEXT NULL, "
    	+ "disruptioneventvalue TEXT NULL, "
    	+ "disruptioneventlatitude TEXT NULL, "
    	+ "disruptioneventlongitude TEXT NULL, "
    	+ "disruptioneventenddate TEXT NULL, "
    	+ "disruptioneventstartdate TEXT NULL, "
    	+ "disruptioneventtypetypeid INTEGER DEFAULT 0);";
	
	
	private static final String CREATE_TABLE_DISRUPTION_EVENT_COMMENT = "CREATE TABLE DisruptionEventComment ("
    	+ "disruptioneventcommentid INTEGER PRIMARY KEY, "
    	+ "disruptioneventcommenteventid INTEGER NULL, "
    	+ "disruptioneventcommentcomment TEXT NULL, "
    	+ "disruptioneventcommentlang TEXT NULL);";
	
	
	private static final String CREATE_TABLE_DISRUPTION_EVENT_TYPE = "CREATE TABLE DisruptionEventType ("
    	+ "disruptioneventtypeid INTEGER PRIMARY KEY, "
    	+ "disruptioneventtypeidsituation TEXT NULL, "
    	+ "disruptioneventtypeattributtype TEXT NULL, "
    	+ "disruptioneventtypequalification TEXT NULL, "
    	+ "disruptioneventtypeispretrip INTEGER DEFAULT 0, "
    	+ "disruptioneventtypeislevel1 INTEGER DEFAULT 0, "
    	+ "disruptioneventtypeislevel2 INTEGER DEFAULT 0); ";
	
	
	private static final String CREATE_TABLE_FAVORITE_SPECIFIC = "CREATE TABLE FavoriteSpecific ("
        + "favoritespecificid INTEGER PRIMARY KEY, "
        + "favoritespecificname TEXT NULL, "
        + "favoritespecifictype TEXT NULL, "
        + "favoritespecificfavtype TEXT NULL, "
        + "favoritespecificrefid INTEGER NULL, "
        + "favoritespecificlatitude TEXT NULL, "
        + "favoritespecificlongitude TEXT NULL);";
	
	
	private static final String ALTER_TABLE_RECORDED_TIME_V2_1 = "ALTER TABLE RecordedTime ADD COLUMN recordedtimedisruptioneventsavailability TEXT NULL;";
	private static final String ALTER_TABLE_RECORDED_TIME_V2_2 = "ALTER TABLE RecordedTime ADD COLUMN recordedtimefavoritedisruptionavailability TEXT NULL;";
	private static final String ALTER_TABLE_RECORDED_TIME_V3 = "ALTER TABLE RecordedTime ADD COLUMN recordedtimetrackingavailability TEXT NULL;";
	private static final String ALTER_TABLE_RECORDED_TIME_V29 = "ALTER TABLE RecordedTime ADD COLUMN recordedtimeroadeventsavailability TEXT NULL;";

	private static final String ALTER_TABLE_TRANSPORT_V16 = "ALTER TABLE Transport ADD COLUMN transporttransportid TEXT NULL;";
	
	private static final String ALTER_TABLE_TRACKING_V16 = "ALTER TABLE Tracking ADD COLUMN trackingpursued INTEGER DEFAULT 0;";
	/**
	 * A single nullable column with no key, so the same id can be stored more than once.
	 */
	private static final String CREATE_TABLE_CROWD_SOURCING_ASKED = "CREATE TABLE CrowdSourcingAsked ("
        + "crowdsourcingaskedId INTEGER NULL);";

	
	private static final String CREATE_TABLE_CROWD_SOURCING = "CREATE TABLE CrowdSourcing ("
        + "crowdsourcingId INTEGER PRIMARY KEY, "
        + "crowdsourcinglatitude TEXT NULL, "
        + "crowdsourcinglongitude TEXT NULL, "
        + "crowdsourcingeventtypeid TEXT NULL, "
        + "crowdsourcingvaliditydate TEXT NULL, "
        + "crowdsourcingstreetid TEXT NULL, "
        + "crowdsourcingroadname TEXT NULL, "
        + "crowdsourcinglastaskdate INTEGER NULL);";



	private static final String CREATE_TABLE_FAVORITE_STOP = "CREATE TABLE FavoriteStop ("
        + "favoritestopid INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "favoritestopstopid INTEGER DEFAULT 0,"
        + "favoritestopname TEXT NULL,"
        + "favoritestoplineid INTEGER DEFAULT 0,"
        + "favoritestoplinesens INTEGER DEFAULT 0,"
        + "favoritestopserverid INTEGER DEFAULT 0);";
	
	private static final String CREATE_TABLE_FAVORITE_LINE = "CREATE TABLE FavoriteLine ("
        + "favoritelineid INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "favoritelinename TEXT NULL, "
        + "favoritelinenumber TEXT NULL, "
        + "favoritelineserverid INTEGER DEFAULT 0);";

	
	
	private static final String CREATE_TABLE_FAVORITE_BIKESTATION = "CREATE TABLE FavoriteBikeStation ("
        + "favoritebikestationid INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "favoritebikestationserverid INTEGER DEFAULT 0);";
	private static final String CREATE_TABLE_FAVORITE_STREET = "CREATE TABLE FavoriteStreet ("
        + "favoritestreetprimaryid INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "favoritestreetid INTEGER DEFAULT 0, "
        + "favoritestreetserverid INTEGER DEFAULT 0, "
        + "favoritestreetnumber TEXT NULL, "
        + "favoritestreetlatitude TEXT NULL, "
        + "favoritestreetlongitude TEXT NULL);";

	private static final String CREATE_TABLE_FAVORITE_PLACE = "CREATE TABLE FavoritePlace ("
        + "favoriteplaceid INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "favoriteplaceserverid INTEGER DEFAULT 0);";
	private static final String CREATE_TABLE_FAVORITE_JOURNEY = "CREATE TABLE FavoriteJourney ("
        + "favoritejourneyid INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "favoritejourneyserverid INTEGER DEFAULT 0);";

	private static final String CREATE_TABLE_FAVORITE_PARKING = "CREATE TABLE FavoriteParking ("
        + "favoriteparkingid INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "favoriteparkingserverid INTEGER DEFAULT 0);";


	private static final String CREATE_TABLE_JOURNEY = "CREATE TABLE Journey ("
        + "journeyid INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "journeytype INTEGER NULL, "
        + "journeydatetime TEXT NULL, "
        + "journeymodeid INTEGER NULL, "
        + "journeymodesid INTEGER NULL, "
        + "journeystartid INTEGER NULL, "
        + "journeystarttype INTEGER NULL, "
        + "journeystartlongitude TEXT NULL, "
        + "journeystartlatitude TEXT NULL, "
        + "journeystartname TEXT NULL, "
        + "journeystartcityid INTEGER NULL, "
        + "journeystartcityname TEXT NULL, "
        + "journeyarrivalid INTEGER NULL, "
        + "journeyarrivaltype INTEGER NULL, "
        + "journeyarrivallongitude TEXT NULL, "
        + "journeyarrivallatitude TEXT NULL, "
        + "journeyarrivalname TEXT NULL, "
        + "journeyarrivalcityid INTEGER NULL, "
        + "journeyarrivalcityname TEXT NULL, "
        + "journeyplantripresponse BLOB NULL, "
        + "journeysavedbyuser INTEGER DEFAULT 0,"
        + "journeytrackingparentjourneyid INTEGER DEFAULT 0, "
        + "journeystartnumber TEXT NULL, "
        + "journeyarrivalnumber TEXT NULL, "
        + "journeyistracked INTEGER DEFAULT 0 );";
	private static final String CREATE_TABLE_JOURNEY_DETAILED = "CREATE TABLE JourneyDetailed ("
        + "journeydetailedid INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "journeydetailedjourneyid INTEGER NULL, "
        + "journeydetaileddeparturedate TEXT NULL, "
        + "journeydetailedarrivaldate TEXT NULL, "
        + "journeydetailedduration INTEGER NULL, "
        + "journeydetailedchange INTEGER NULL, "
        + "journeydetaileddistance INTEGER NULL, "
        + "journeydetailedmodeid INTEGER NULL, "
        + "journeydetailedprice TEXT NULL, "
        + "journeydetailedisplanned INTEGER DEFAULT 0, "
        + "journeydetailedistracked INTEGER DEFAULT 0, "
        + "journeydetaileddatetime TEXT NULL, "
        + "journeydetailedrequesturl TEXT NULL, "
        + "journeydetailedcachedata TEXT NULL, "
        + "journeydetailedplantripresponse BLOB NULL, "
        + "journeydetailednum INTEGER DEFAULT 0, "
        + "journeydetailedsynthesisnum INTEGER DEFAULT 0 );";
    
    /**
     * SQLite table names are case-insensitive, so externalTripPoint and ExternalTripPoint refer to
     * the same table.
     */
    private static final String CREATE_TABLE_EXTERNAL_TRIP_POINT = "CREATE TABLE externalTripPoint("
        + "externaltrippointid INTEGER PRIMARY KEY DEFAULT 0, "
        + "externaltrippointtype INTEGER DEFAULT 0, "
        + "externaltrippointname TEXT NULL, "
        + "externaltrippointcityname TEXT NULL, "
        + "externaltrippointlocalityid INTEGER DEFAULT 0, "
        + "externaltrippointphonetic TEXT NULL, "
        + "externaltrippointlongitude TEXT NULL, "
        + "externaltrippointlatitude TEXT NULL, "
        + "externaltrippointstartnumroad INTEGER DEFAULT 0, "
        + "externaltrippointendnumroad INTEGER DEFAULT 0, "
        + "externaltrippointroadlength INTEGER DEFAULT 0, "
        + "externaltrippointcategorytype INTEGER DEFAULT 0, "
	    + "externaltrippointlocalitycost INTEGER DEFAULT 0, "
	    + "externaltrippointtransportcost INTEGER DEFAULT 0, "
	    + "externaltrippointusercost INTEGER DEFAULT 0, "
	    + "externaltrippointtypeorder INTEGER DEFAULT 0 );";
    
    /**
     * SQLite's ADD COLUMN takes one column per statement, hence three separate statements. Rows
     * that already exist get 0 in each new column.
     */
    private static final String ALTER_TABLE_SYNCHRONIZE_FAVORITE_JOURNEY_V3_1 = "ALTER TABLE SynchronizeFavoriteJourney ADD COLUMN synchronizefavoritetrackedtripid INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_SYNCHRONIZE_FAVORITE_JOURNEY_V3_2 = "ALTER TABLE SynchronizeFavoriteJourney ADD COLUMN synchronizefavoritejourneyjourneydetailedid INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_SYNCHRONIZE_FAVORITE_JOURNEY_V3_3 = "ALTER TABLE SynchronizeFavoriteJourney ADD COLUMN synchronizefavoritejourneychildjourneydetailedid INTEGER DEFAULT 0;";

	/**
	 * Must match the column names spelled out in CREATE_TABLE_BIKESTATION_AVAILABILITY.
	 */
	public static final String BIKESTATION_AVAILABILITY_PLACEID = "bikestationavailabilityplaceid";

	public static final String BIKESTATION_AVAILABILITY_TIME = "bikestationavailabilitytime";

	public static final String BIKESTATION_AVAILABILITY_REFERENCE = "bikestationavailabilityreference";

	public static final String BIKESTATION_AVAILABILITY_STATUS = "bikestationavailabilitystatus";

	public static final String BIKESTATION_AVAILABILITY_FREEBIKES = "bikestationavailabilityfreebikes";

	public static final String BIKESTATION_AVAILABILITY_FREEPLACES = "bikestationavailabilityfreeplaces";

	/**
	 * There is no primary key and every column is nullable, so duplicate rows are accepted,
	 * including several with the same bikestationavailabilityid.
	 */
	private static final String CREATE_TABLE_BIKESTATION_AVAILABILITY = "CREATE TABLE BikeStationAvailability ("
        + "bikestationavailabilityid INTEGER NULL, "
        + "bikestationavailabilitytime TEXT NULL, "
        + "bikestationavailabilityreference INTEGER NULL, "
        + "bikestationavailabilitystatus TEXT NULL, "
        + "bikestationavailabilityfreebikes INTEGER NULL, "
        + "bikestationavailabilityfreeplaces INTEGER NULL, "
        + "bikestationavailabilityplaceid INTEGER NULL);";
	
	private static final String ALTER_TABLE_TRACKING_V42 = "ALTER TABLE Tracking ADD COLUMN trackinglasttoofardate TEXT NULL;";
    
	/**
	 * ADD COLUMN appends at the end of the table. Running V40_1 before V40_2 puts trippointid
	 * ahead of trippointtype, and code that reads columns by position depends on that order.
	 */
	private static final String ALTER_TABLE_TRACKING_NOTIFICATION_V40_2 = "ALTER TABLE TrackingNotification ADD COLUMN trackingnotificationtrippointtype INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_TRACKING_NOTIFICATION_V40_1 = "ALTER TABLE TrackingNotification ADD COLUMN trackingnotificationtrippointid INTEGER DEFAULT 0;";
}
