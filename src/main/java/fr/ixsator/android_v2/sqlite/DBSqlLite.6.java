package fr.ixsator.android_v2.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the preference key names and the per-table column name arrays as shared constants. If an
 * array is passed as a query projection, the cursor returns columns in array order, so reordering
 * an array shifts the index of every later column.
 */
public class DBSqlLite extends SQLiteOpenHelper {
    /**
     * The single placeholder binds exactly one value, so each run sets stopwithinperimeter to 1
     * only for stops whose stopcityid equals that one bound value. A comma-joined list bound here
     * is compared as one value, not expanded into several ids. Both column names must stay in step
     * with TABLE_STOP_ALL_COLUMNS.
     */
    private static final String UPGRADE_TABLE_STOP_V5_1_SPECIFIC = "UPDATE Stop SET stopwithinperimeter=1 WHERE stopcityid IN (?);";

    // User preference keys
    public static final String USER_DEVICE_ID = "userdeviceid";
    public static final String USER_TIME_DELTA = "usertimedelta";
    public static final String USER_HOMELAT = "userhomelat";
    public static final String USER_HOMELNG = "userhomelng";
    public static final String USER_HOMETYPE = "userhometype";
    public static final String USER_ADD = "useradd";
    public static final String USER_STREETID = "userstreetid";
    public static final String USER_STREET_NUMBER = "userstreetnumber";
    public static final String USER_WORKLAT = "userworklat";
    public static final String USER_WORKLNG = "userworklng";
    public static final String USER_WORKTYPE = "userworktype";
    public static final String USER_WORKSTREETID = "userworkstreetid";
    public static final String USER_WORKSTREET_NUMBER = "userworkstreetnumber";
    public static final String USER_LASTTIME_USE = "userlasttimeuse";
    public static final String USER_ABNID = "userabnid";
    public static final String USER_MAIL = "usermail";
    public static final String USER_PASSWORD = "userpassword";
    public static final String USER_SERVER_TIME = "userservertime";
    public static final String USER_JOURNEY_MODE = "userjourneymode";
    public static final String USER_JOURNEY_TYPE = "userjourneytype";
    public static final String USER_JOURNEY_HOUR = "userjourneyhour";
    public static final String USER_HOUR_TYPE = "userhourtype";
    public static final String USER_HOUR_HOUR = "userhourhour";
    public static final String USER_COMMITMENT_TYPES = "usercommitmenttypes";
    public static final String USER_BIKES_AND_ME_TYPE = "userbikesandmetype";
    public static final String USER_CARS_AND_ME_TYPE = "usercarsandmetype";
    public static final String USER_PUBLIC_TRANSPORT_AND_ME_TYPE = "userpublictransportandmetype";
    public static final String USER_WALKING_AND_ME_TYPE = "userwalkingandmetype";
    /**
     * These keys use the same strings as TABLE_USER_SOURCING_ALL_COLUMNS. Renaming a key without
     * renaming the matching array entry breaks that one-to-one match.
     */
    public static final String USER_SOURCING_ID = "usersourcingid";
    public static final String USER_SOURCING_SERVER_ID = "usersourcingserverid";
    public static final String USER_SOURCING_LATITUDE = "usersourcinglatitude";
    public static final String USER_SOURCING_LONGITUDE = "usersourcinglongitude";
    public static final String USER_SOURCING_EVENT_TYPE_ID = "usersourcingeventtypeid";
    public static final String USER_SOURCING_CREATION_DATE = "usersourcingcreationdate";
    public static final String USER_SOURCING_STREET_ID = "usersourcingstreetid";
    public static final String USER_SOURCING_STATUS_ID = "usersourcingstatusid";

    /**
     * The final modifier fixes only the array reference, not its contents. Every caller shares the
     * same instance, so writing into any of these arrays changes the column list for all users.
     */
    public static final String[] TABLE_DB_ALL_COLUMNS = {"dbnetworkname", "dbnetworkversion", "dbnetworkformat",
            "dbupdatedate", "dbappversion"};

    public static final String[] TABLE_CITY_ALL_COLUMNS = {"cityid", "cityname", "citycodeinsee",
            "cityadd", "citynamephonetic"};

    /**
     * stopcityid and stopwithinperimeter are the two columns the stop upgrade statement above
     * reads and writes.
     */
    public static final String[] TABLE_STOP_ALL_COLUMNS = {"stopid", "stopcityid", "stoplogicalid",
            "stoptransportid", "stopname", "stoplatitude", "stoplongitude",
            "stoplogicalname", "stopnamephonetic", "stoplogicalnamephonetic",
            "stopwithinperimeter", "stopvirtual"};

    public static final String[] TABLE_PLACE_ALL_COLUMNS = {"placeid", "placecityid", "placename",
            "placelatitude", "placelongitude", "placelpimportid", "placecategorytype",
            "placenamephonetic"};

    public static final String[] TABLE_STREET_ALL_COLUMNS = {"streetid", "streetname", "streetcityid",
            "streetadd", "streetstartnumber", "streetendnumber", "streetnamephonetic"};

    public static final String[] TABLE_POSITION_ALL_COLUMNS = {"positionid", "positiongmttimestamp", "positionlatitude",
            "positionlongitude", "positionaltitude", "positionaccuracy", "positionspeed", "positionbearing"};

    public static final String[] TABLE_OD_HISTORY_ALL_COLUMNS = {"odhistoryid", "odhistoryodid", "odhistoryodtype",
            "odhistorycount", "odhistorytimestamp", "odhistorystreetnumber",
            "odhistorylatitude", "odhistorylongitude"};

    public static final String[] TABLE_LINE_HISTORY_ALL_COLUMNS = {"linehistoryid", "linehistorylineid",
            "linehistorycount", "linehistorytimestamp"};

    public static final String[] TABLE_JOURNEY_ALL_COLUMNS = {"journeyid", "journeytype", "journeydatetime",
            "journeymodeid", "journeymodesid", "journeystartid", "journeystarttype",
            "journeystartlongitude", "journeystartlatitude", "journeystartname", "journeystartcityid",
            "journeystartcityname", "journeyarrivalid", "journeyarrivaltype", "journeyarrivallongitude",
            "journeyarrivallatitude", "journeyarrivalname", "journeyarrivalcityid",
            "journeyarrivalcityname", "journeyplantripresponse", "journeysavedbyuser",
            "journeytrackingparentjourneyid", "journeystartnumber", "journeyarrivalnumber",
            "journeyistracked"};

    public static final String[] TABLE_JOURNEY_DETAILED_ALL_COLUMNS = {"journeydetailedid", "journeydetailedjourneyid",
            "journeydetaileddeparturedate", "journeydetailedarrivaldate", "journeydetailedduration",
            "journeydetailedchange", "journeydetaileddistance", "journeydetailedmodeid",
            "journeydetailedprice", "journeydetailedisplanned", "journeydetailedistracked",
            "journeydetaileddatetime", "journeydetailedrequesturl", "journeydetailedcachedata",
            "journeydetailedplantripresponse", "journeydetailednum", "journeydetailedsynthesisnum"};

    /**
     * Keep this list aligned with the section table definition, because a name missing from the
     * table makes any query that projects it fail.
     */
    public static final String[] TABLE_JOURNEY_DETAILED_SECTION_ALL_COLUMNS = {"journeydetailedsectionid",
            "journeydetailedsectionjourneydetailedid", "journeydetailedsectiontransportmode",
            "journeydetailedsectiondistance", "journeydetailedsectionduration",
            "journeydetailedsectionstartid", "journeydetailedsectionstarttype",
            "journeydetailedsectionstartdate", "journeydetailedsectionstartdatetype",
            "journeydetailedsectionendid", "journeydetailedsectionendtype",
            "journeydetailedsectionenddate", "journeydetailedsectionenddatetype",
            "journeydetailedsectionlineid", "journeydetailedsectionvehiclejourneyref",
            "journeydetailedsectionislastvehiclejourney", "journeydetailedsectionprice",
            "journeydetailedsectiondirection", "journeydetailedsectionlaststopid",
            "journeydetailedsectioncoursecode", "journeydetailedsectiondiversion",
            "journeydetailedsectiongeometry", "journeydetailedsectionisdateextended",
            "journeydetailedsectionattributes", "journeydetailedsectiondestination",
            "journeydetailedsectioncodeactivity", "journeydetailedsectiontadcomment",
            "journeydetailedsectiontadmail", "journeydetailedsectiontadname", "journeydetailedsectiontadtel",
            "journeydetailedsectiontadurl", "journeydetailedsectionlinename", "journeydetailedsectionlinenumber",
            "journeydetailedsectionisdisrupted", "journeydetailedsectioncovpurl",
            "journeydetailedsectioncovpdriverimage", "journeydetailedsectioncovpdrivername",
            "journeydetailedsectioncovpfreeplaces", "journeydetailedsectioncovpopertaingdayimage",
            "journeydetailedsectioncovpopertaingdaytext", "journeydetailedsectioncovpprovidername",
            "journeydetailedsectioncovproundtrip", "journeydetailedsectioncovptripprice",
            "journeydetailedsectioncovptype", "journeydetailedsectionstartname",
            "journeydetailedsectionstartcityname", "journeydetailedsectionstartlatitude",
            "journeydetailedsectionstartlongitude", "journeydetailedsectionendname",
            "journeydetailedsectionendcityname", "journeydetailedsectionendlatitude",
            "journeydetailedsectionendlongitude", "journeydetailedsectioniselevated"};

    /**
     * The trailing comma after the last name is legal Java and adds no element; the array holds 31
     * names.
     */
    public static final String[] TABLE_JOURNEY_DETAILED_STEP_ALL_COLUMNS = {"journeydetailedstepid",
            "journeydetailedstepjourneydetailedsectionid", "journeydetailedstepdistance",
            "journeydetailedstepduration", "journeydetailedstepstartid", "journeydetailedstepstarttype",
            "journeydetailedstepstartdate", "journeydetailedstepstartlatitude",
            "journeydetailedstepstartlongitude", "journeydetailedstependid", "journeydetailedstependtype",
            "journeydetailedstependdate", "journeydetailedstependlatitude", "journeydetailedstependlongitude",
            "journeydetailedstepstartdatetype", "journeydetailedstependdatetype",
            "journeydetailedstepstartname", "journeydetailedstependname",
            "journeydetailedstepstartcityname", "journeydetailedstependcityname",
            "journeydetailedstepstreetsectionid", "journeydetailedstepgeometry",
            "journeydetailedstepmagneticdirection", "journeydetailedsteprelativedirection",
            "journeydetailedsteppathtype", "journeydetailedstepdirection",
            "journeydetailedsteptrafficstate", "journeydetailedsteppathsubtype",
            "journeydetailedstepelevationstart", "journeydetailedstepelevationend",
            "journeydetailedstepelevationdistance", };

    public static final String[] TABLE_BIKESTATION_AVAILABILITY_ALL_COLUMNS = {"bikestationavailabilityid",
            "bikestationavailabilitytime", "bikestationavailabilityreference", "bikestationavailabilitystatus",
            "bikestationavailabilityfreebikes", "bikestationavailabilityfreeplaces",
            "bikestationavailabilityplaceid"};

    public static final String[] TABLE_PARKING_AVAILABILITY_ALL_COLUMNS = {"parkingavailabilityid",
            "parkingavailabilitytime", "parkingavailabilityreference", "parkingavailabilitystatus",
            "parkingavailabilityfreeplaces", "parkingavailabilitybikecapacity", "parkingavailabilitycarcapacity",
            "parkingavailabilitymotorbikecapacity", "parkingavailabilityplaceid"};

    /**
     * Each validity bound appears twice, once plainly and once with the ms suffix, so both columns
     * of a pair need updating together.
     */
    public static final String[] TABLE_DISRUPTION_ALL_COLUMNS = {
            "disruptionid",
            "disruptionref",
            "disruptioncause",
            "disruptionname",
            "disruptiondescription",
            "disruptiontype",
            "disruptionbeginvaliditydate",
            "disruptionendvaliditydate",
            "disruptionbeginvaliditydatems",
            "disruptionendvaliditydatems",
            "disruptionmaxseverity"};

    public static final String[] TABLE_DISRUPTION_LINE_ALL_COLUMNS = {
            "disruptionlineid",
            "disruptionlinedisruptionid",
            "disruptionlinelineid",
            "disruptionlineservicelevelid",
            "disruptionlineservicelevelname",
            "disruptionlinesens"};

    public static final String[] TABLE_DISRUPTION_STOP_ALL_COLUMNS = {
            "disruptionstopid",
            "disruptionstopdisruptionid",
            "disruptionstopstopid",
            "disruptionstopservicelevelid",
            "disruptionstopservicelevelname"};

    public static final String[] TABLE_TRACKING_ALL_COLUMNS = {
            "trackingid",
            "trackingjourneyid",
            "trackingjourneydetailedid",
            "trackinginitialdeparturedate",
            "trackinginitialarrivaldate",
            "trackinglastdeparturetoolatedate",
            "trackinglastarrivaltoolatedate",
            "trackinglastmissedconnectiondate",
            "trackinglasttoofardate",
            "trackingended",
            "trackingpursued"};

    public static final String[] TABLE_TRACKING_NOTIFICATION_ALL_COLUMNS = {
            "trackingnotificationid",
            "trackingnotificationtrackingid",
            "trackingnotificationdatetime",
            "trackingnotificationtitle",
            "trackingnotificationmessage",
            "trackingnotificationdelay",
            "trackingnotificationtype",
            "trackingnotificationtrippointid",
            "trackingnotificationtrippointtype"};

    /**
     * Two of these names lack the table prefix that the other arrays use, so code referring to
     * them must use the names exactly as written here.
     */
    public static final String[] TABLE_NOTIFICATION_ALERT_ALL_COLUMNS = {"notificationalertid",
            "directionline", "lineid"};

    /**
     * SQLite matches identifiers without regard to case, so the capital letter in the first name
     * still refers to the same column in SQL text.
     */
    public static final String[] TABLE_CROWD_SOURCING_ALL_COLUMNS = {
            "crowdsourcingId",
            "crowdsourcinglatitude",
            "crowdsourcinglongitude",
            "crowdsourcingeventtypeid",
            "crowdsourcingvaliditydate",
            "crowdsourcingstreetid",
            "crowdsourcingroadname",
            "crowdsourcinglastaskdate"};

    /**
     * As in the crowd-sourcing list, only the first name has a capital letter; the rest are lower
     * case.
     */
    public static final String[] TABLE_ROAD_TRAFFIC_ASSET_ALL_COLUMNS = {
            "roadtrafficassetId",
            "roadtrafficassetidentifier",
            "roadtrafficassetlatitude",
            "roadtrafficassetlongitude",
            "roadtrafficassetupdateddate",
            "roadtrafficassetroadname",
            "roadtrafficassetstate",
            "roadtrafficassetdescription"};

    public static final String[] TABLE_ROAD_TRAFFIC_EVENT_ALL_COLUMNS = {
            "roadtrafficeventId",
            "roadtrafficeventidentifier",
            "roadtrafficeventlatitude",
            "roadtrafficeventlongitude",
            "roadtrafficeventstarttime",
            "roadtrafficeventendtime",
            "roadtrafficeventroadname",
            "roadtrafficeventtype",
            "roadtrafficeventdescription"};

    public static final String[] TABLE_USER_SOURCING_ALL_COLUMNS = {
            "usersourcingid",
            "usersourcingserverid",
            "usersourcinglatitude",
            "usersourcinglongitude",
            "usersourcingeventtypeid",
            "usersourcingcreationdate",
            "usersourcingstreetid",
            "usersourcingstatusid"};

    /**
     * The helper keeps a strong reference to whatever context it is given for as long as the
     * helper lives, so an activity passed here stays reachable until the helper is dropped.
     */
    private final Context mContext;

    /**
     * SQLiteOpenHelper rejects a version below 1 with IllegalArgumentException, and a null name
     * gives an in-memory database that is lost when closed. The constructor does not open the
     * file; that happens on the first getReadableDatabase or getWritableDatabase call.
     */
    public DBSqlLite(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
    }

}
