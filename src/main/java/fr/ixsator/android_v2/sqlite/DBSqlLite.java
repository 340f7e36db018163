package fr.ixsator.android_v2.sqlite;

import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite helper of the application. Among others, it holds the SQL statements
 * used to alter existing tables when the database schema is upgraded.
 */
public class DBSqlLite extends SQLiteOpenHelper {
    /**
     * Each ADD COLUMN statement in this class can run only once per database. SQLite raises a
     * duplicate-column error if the column already exists, so a statement cannot be replayed on a
     * database that already has the column. Rows already in the table read the new column as NULL,
     * or as the declared DEFAULT when one is given.
     */
    private static final String ALTER_TABLE_BIKESTATION_AVAILABILITY_V29 = "" +
            "ALTER TABLE BikeStationAvailability " +
            "ADD COLUMN bikestationavailabilityplaceid INTEGER NULL;";

    // ALTER table STATEMENT
    private static final String ALTER_TABLE_CITY_V2 = ""
            + "ALTER TABLE City ADD COLUMN cityadd INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_CITY_V4 = ""
            + "ALTER TABLE City ADD COLUMN citynamephonetic TEXT NULL;";

    private static final String ALTER_TABLE_DB_V5 = ""
            + "ALTER TABLE Db ADD COLUMN dbappversion TEXT NULL;";

    /**
     * Despite the STEP and STOP in these names, the five statements from here alter
     * DisruptionEvent and Disruption.
     */
    private static final String ALTER_TABLE_DISRUPTION_EVENT_STEP_V15_1 = ""
            + "ALTER TABLE DisruptionEvent ADD COLUMN disruptioneventidrecord INTEGER NULL;";
    private static final String ALTER_TABLE_DISRUPTION_EVENT_STEP_V15_2 = ""
            + "ALTER TABLE DisruptionEvent ADD COLUMN disruptioneventvalue INTEGER NULL;";
    /**
     * Existing Disruption rows read 0 for both validity columns after the upgrade, not NULL.
     */
    private static final String ALTER_TABLE_DISRUPTION_STOP_V15_1 = ""
            + "ALTER TABLE Disruption ADD COLUMN disruptionbeginvaliditydatems INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_DISRUPTION_STOP_V15_2 = ""
            + "ALTER TABLE Disruption ADD COLUMN disruptionendvaliditydatems INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_DISRUPTION_STOP_V15_3 = ""
            + "ALTER TABLE Disruption ADD COLUMN disruptionmaxseverity INTEGER DEFAULT 0;";

    /**
     * Every FavoriteBikeStation row present at upgrade time gets 0 as favoritebikestationserverid.
     */
    private static final String ALTER_TABLE_FAVORITE_BIKE_STATION_V18 = ""
            + "ALTER TABLE FavoriteBikeStation ADD COLUMN favoritebikestationserverid INTEGER DEFAULT 0;";
    /**
     * Every FavoriteParking row present at upgrade time gets 0 as favoriteparkingserverid.
     */
    private static final String ALTER_TABLE_FAVORITE_PARKING_V30 = "" +
            "ALTER TABLE FavoriteParking ADD COLUMN favoriteparkingserverid " +
            "INTEGER DEFAULT 0;";

    private static final String ALTER_TABLE_FAVORITE_STOP_V13_1 = ""
            + "ALTER TABLE FavoriteStop ADD COLUMN favoritestopstopid INTEGER DEFAULT 0;";
    /**
     * Every FavoriteStop row that exists when this runs gets 0, not NULL. A query testing IS NULL
     * on this column matches none of those rows.
     */
    private static final String ALTER_TABLE_FAVORITE_STOP_V13_2 = ""
            + "ALTER TABLE FavoriteStop ADD COLUMN favoritestopserverid INTEGER DEFAULT 0;";
    /**
     * Despite the FAVORITE_STOP prefix, this statement and the next three alter FavoriteStreet,
     * FavoritePlace, FavoriteLine and FavoriteJourney, not FavoriteStop.
     */
    private static final String ALTER_TABLE_FAVORITE_STOP_V13_3 = ""
            + "ALTER TABLE FavoriteStreet ADD COLUMN favoritestreetserverid INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_FAVORITE_STOP_V13_4 = ""
            + "ALTER TABLE FavoritePlace ADD COLUMN favoriteplaceserverid INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_FAVORITE_STOP_V13_5 = ""
            + "ALTER TABLE FavoriteLine ADD COLUMN favoritelineserverid INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_FAVORITE_STOP_V13_6 = ""
            + "ALTER TABLE FavoriteJourney ADD COLUMN favoritejourneyserverid INTEGER DEFAULT 0;";

    private static final String ALTER_TABLE_FAVORITE_STREET_V21_1 = ""
            + "ALTER TABLE FavoriteStreet ADD COLUMN favoritestreetnumber TEXT NULL;";
    /**
     * TEXT affinity converts numeric input to text. A latitude bound as the number 48.5 is stored
     * and read back as the string "48.5". The same applies to the longitude column below.
     */
    private static final String ALTER_TABLE_FAVORITE_STREET_V21_2 = ""
            + "ALTER TABLE FavoriteStreet ADD COLUMN favoritestreetlatitude TEXT NULL;";
    private static final String ALTER_TABLE_FAVORITE_STREET_V21_3 = ""
            + "ALTER TABLE FavoriteStreet ADD COLUMN favoritestreetlongitude TEXT NULL;";

    /**
     * Drops FavoriteStreet together with every row saved in it. Without IF EXISTS the statement
     * throws when the table is absent, so it can only run against a database that still has the
     * table.
     */
    public static final String ALTER_TABLE_FAVORITE_STREET_V24_1 = ""
            + "DROP TABLE FavoriteStreet";
    /**
     * Must run after ALTER_TABLE_FAVORITE_STREET_V24_1. Without IF NOT EXISTS, CREATE fails while
     * the old table still exists. The new table already declares favoritestreetserverid, number,
     * latitude and longitude. Running ALTER_TABLE_FAVORITE_STOP_V13_3 or any
     * ALTER_TABLE_FAVORITE_STREET_V21_ statement after it would therefore fail with a duplicate
     * column.
     */
    public static final String ALTER_TABLE_FAVORITE_STREET_V24_2 = ""
            + "CREATE TABLE FavoriteStreet ("
            + "favoritestreetprimaryid INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "favoritestreetid INTEGER DEFAULT 0, "
            + "favoritestreetserverid INTEGER DEFAULT 0, "
            + "favoritestreetnumber TEXT NULL, "
            + "favoritestreetlatitude TEXT NULL, "
            + "favoritestreetlongitude TEXT NULL);";

    private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V19_1 = ""
            + "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionisdateextended INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V22 = ""
            + "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionattributes TEXT NULL;";
    public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V24_1 = ""
            + "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiondestination TEXT NULL;";
    public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V24_2 = ""
            + "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectioncodeactivity TEXT NULL;";

    public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V28_1 = ""
            + "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiontadcomment TEXT NULL;";
    public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V28_2 = ""
            + "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiontadmail TEXT NULL;";
    public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V28_3 = ""
            + "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiontadname TEXT NULL;";
    public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V28_4 = ""
            + "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiontadtel TEXT NULL;";
    public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V28_5 = ""
            + "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiontadurl TEXT NULL;";

    public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V29_1 = "" +
            "ALTER TABLE JourneyDetailedSection ADD COLUMN " +
            "journeydetailedsectionlinename TEXT NULL;";
    public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V29_2 = "" +
            "ALTER TABLE JourneyDetailedSection ADD COLUMN " +
            "journeydetailedsectionlinenumber TEXT NULL;";

    private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V2_1 = ""
            + "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionstartdatetype INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V2_2 = " "
            + "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionenddatetype INTEGER DEFAULT 0;";

    /**
     * Existing sections read 0 in journeydetailedsectionisdisrupted after the upgrade.
     */
    public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V33 = ""
            + "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionisdisrupted INTEGER DEFAULT 0;";

    private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V3_1 = ""
            + "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionvehiclejourneyref INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V3_2 = ""
            + "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionislastvehiclejourney INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V3_3 = ""
            + "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionprice TEXT NULL;";
    private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V3_4 = ""
            + "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiondirection INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V3_5 = ""
            + "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionlaststopid INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V4_1 = ""
            + "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectioncoursecode TEXT NULL;";
    private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V9_1 = ""
            + "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiondiversion TEXT NULL;";
    public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V9_2 = ""
            + "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiongeometry TEXT NULL;";

    public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V43_1 = "" +
            "ALTER TABLE JourneyDetailedSection ADD COLUMN " +
            "journeydetailedsectioncovpurl TEXT NULL;";
    public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V43_2 = "" +
            "ALTER TABLE JourneyDetailedSection ADD COLUMN " +
            "journeydetailedsectioncovpdriverimage TEXT NULL;";
    public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V43_3 = "" +
            "ALTER TABLE JourneyDetailedSection ADD COLUMN " +
            "journeydetailedsectioncovpdrivername TEXT NULL;";
    /**
     * Rows already in JourneyDetailedSection read -1 here once the column is added. Most other
     * integer columns in this class fill existing rows with 0 instead.
     */
    public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V43_4 = "" +
            "ALTER TABLE JourneyDetailedSection ADD COLUMN " +
            "journeydetailedsectioncovpfreeplaces INTEGER DEFAULT -1;";
    public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V43_5 = "" +
            "ALTER TABLE JourneyDetailedSection ADD COLUMN " +
            "journeydetailedsectioncovpopertaingdayimage TEXT NULL;";
    public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V43_6 = "" +
            "ALTER TABLE JourneyDetailedSection ADD COLUMN " +
            "journeydetailedsectioncovpopertaingdaytext TEXT NULL;";
    public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V43_7 = "" +
            "ALTER TABLE JourneyDetailedSection ADD COLUMN " +
            "journeydetailedsectioncovpprovidername TEXT NULL;";
    public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V43_8 = "" +
            "ALTER TABLE JourneyDetailedSection ADD COLUMN " +
            "journeydetailedsectioncovproundtrip TEXT NULL;";
    /**
     * Existing rows get -1 here, the same fill as journeydetailedsectioncovpfreeplaces.
     */
    public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V43_9 = "" +
            "ALTER TABLE JourneyDetailedSection ADD COLUMN " +
            "journeydetailedsectioncovptripprice INTEGER DEFAULT -1;";
    public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V43_10 = "" +
            "ALTER TABLE JourneyDetailedSection ADD COLUMN " +
            "journeydetailedsectioncovptype TEXT NULL;";
    public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V43_11 = "" +
            "ALTER TABLE JourneyDetailedSection ADD COLUMN " +
            "journeydetailedsectionstartname TEXT NULL;";
    public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V43_12 = "" +
            "ALTER TABLE JourneyDetailedSection ADD COLUMN " +
            "journeydetailedsectionstartcityname TEXT NULL;";
    public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V43_13 = "" +
            "ALTER TABLE JourneyDetailedSection ADD COLUMN " +
            "journeydetailedsectionstartlatitude TEXT NULL;";
    public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V43_14 = "" +
            "ALTER TABLE JourneyDetailedSection ADD COLUMN " +
            "journeydetailedsectionstartlongitude TEXT NULL;";
    public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V43_15 = "" +
            "ALTER TABLE JourneyDetailedSection ADD COLUMN " +
            "journeydetailedsectionendname TEXT NULL;";
    public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V43_16 = "" +
            "ALTER TABLE JourneyDetailedSection ADD COLUMN " +
            "journeydetailedsectionendcityname TEXT NULL;";
    public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V43_17 = "" +
            "ALTER TABLE JourneyDetailedSection ADD COLUMN " +
            "journeydetailedsectionendlatitude TEXT NULL;";
    public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V43_18 = "" +
            "ALTER TABLE JourneyDetailedSection ADD COLUMN " +
            "journeydetailedsectionendlongitude TEXT NULL;";

    /**
     * Existing JourneyDetailedSection rows get 0 here.
     */
    public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V44 = "" +
            "ALTER TABLE JourneyDetailedSection ADD COLUMN " +
            "journeydetailedsectioniselevated INTEGER DEFAULT 0;";

    private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V10 = ""
            + "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepstreetsectionid TEXT NULL;";
    private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V12_1 = ""
            + "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepgeometry TEXT NULL;";
    private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V12_2 = ""
            + "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepmagneticdirection INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V12_3 = ""
            + "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedsteprelativedirection INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V15_1 = ""
            + "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedsteppathtype TEXT NULL;";

    public static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V26_1 = ""
            + "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepdirection INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V2_1 = ""
            + "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepstartdatetype INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V2_2 = " "
            + "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstependdatetype INTEGER DEFAULT 0;";

    public static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V39_1 = "" +
            "ALTER TABLE JourneyDetailedStep ADD COLUMN " +
            "journeydetailedsteptrafficstate INTEGER DEFAULT 0;";
    public static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V39_2 = "" +
            "ALTER TABLE JourneyDetailedStep ADD COLUMN " +
            "journeydetailedsteppathsubtype TEXT NULL;";

    private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V3_1 = ""
            + "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepstartname TEXT NULL;";
    private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V3_2 = " "
            + "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstependname TEXT NULL;";
    private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V3_3 = ""
            + "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepstartcityname TEXT NULL;";
    private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V3_4 = " "
            + "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstependcityname TEXT NULL;";

    /**
     * These three elevation columns fill existing JourneyDetailedStep rows with 0, not NULL. A
     * stored 0 cannot be told apart from a row written before the columns existed.
     */
    public static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V44_1 = "" +
            "ALTER TABLE JourneyDetailedStep ADD COLUMN " +
            "journeydetailedstepelevationstart INTEGER DEFAULT 0;";
    public static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V44_2 = "" +
            "ALTER TABLE JourneyDetailedStep ADD COLUMN " +
            "journeydetailedstepelevationend INTEGER DEFAULT 0;";
    public static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V44_3 = "" +
            "ALTER TABLE JourneyDetailedStep ADD COLUMN " +
            "journeydetailedstepelevationdistance INTEGER DEFAULT 0;";

    private static final String ALTER_TABLE_JOURNEY_DETAILED_V17_1 = ""
            + "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedrequesturl TEXT NULL;";
    /**
     * Unlike most integer columns in this class, journeydetailedmodeid has no default. Existing
     * JourneyDetailed rows read NULL.
     */
    private static final String ALTER_TABLE_JOURNEY_DETAILED_V2 = ""
            + "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedmodeid INTEGER NULL;";

    private static final String ALTER_TABLE_JOURNEY_DETAILED_V26_1 = ""
            + "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedcachedata TEXT NULL;";

    /**
     * A BLOB column has no type affinity, so bytes are kept exactly as bound. Rows that predate
     * the column read NULL.
     */
    private static final String ALTER_TABLE_JOURNEY_DETAILED_V27_1 = ""
            + "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedplantripresponse BLOB NULL;";
    private static final String ALTER_TABLE_JOURNEY_DETAILED_V27_2 = ""
            + "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailednum INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_JOURNEY_DETAILED_V27_3 = ""
            + "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedsynthesisnum INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_JOURNEY_DETAILED_V3 = ""
            + "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedprice TEXT NULL;";
    private static final String ALTER_TABLE_JOURNEY_DETAILED_V6_1 = ""
            + "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedisplanned INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_JOURNEY_DETAILED_V8_1 = ""
            + "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedistracked INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_JOURNEY_DETAILED_V8_2 = ""
            + "ALTER TABLE JourneyDetailed ADD COLUMN journeydetaileddatetime TEXT NULL;";

    // Journey extension
    private static final String ALTER_TABLE_JOURNEY_V2_1 = ""
            + "ALTER TABLE Journey ADD COLUMN journeyplantripresponse BLOB NULL;";
    /**
     * Every Journey row that exists when this runs gets 0 in journeysavedbyuser. Only rows
     * inserted later can hold another value unless they are updated.
     */
    private static final String ALTER_TABLE_JOURNEY_V2_2 = ""
            + "ALTER TABLE Journey ADD COLUMN journeysavedbyuser INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_JOURNEY_V3_1 = ""
            + "ALTER TABLE Journey ADD COLUMN journeytrackingparentjourneyid INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_JOURNEY_V3_2 = ""
            + "ALTER TABLE Journey ADD COLUMN journeystartnumber TEXT NULL;";
    private static final String ALTER_TABLE_JOURNEY_V3_3 = ""
            + "ALTER TABLE Journey ADD COLUMN journeyarrivalnumber TEXT NULL;";
    private static final String ALTER_TABLE_JOURNEY_V8_1 = ""
            + "ALTER TABLE Journey ADD COLUMN journeyistracked INTEGER DEFAULT 0;";

    // Network
    private static final String ALTER_TABLE_NETWORK_V16 = ""
            + "ALTER TABLE Network ADD COLUMN networktransportid TEXT NULL;";

    /**
     * INTEGER affinity stores a bound "12" as the integer 12, while "12bis" stays text. The
     * FavoriteStreet number column is TEXT and keeps "12" as the string "12".
     */
    private static final String ALTER_TABLE_OD_HISTORY_V21 = ""
            + "ALTER TABLE ODHistory ADD COLUMN odhistorystreetnumber INTEGER NULL;";
    /**
     * These coordinates are TEXT, as in FavoriteStreet, so numeric values bound here come back as
     * strings.
     */
    private static final String ALTER_TABLE_OD_HISTORY_V23_1 = ""
            + "ALTER TABLE ODHistory ADD COLUMN odhistorylatitude TEXT NULL;";
    private static final String ALTER_TABLE_OD_HISTORY_V23_2 = ""
            + "ALTER TABLE ODHistory ADD COLUMN odhistorylongitude TEXT NULL;";

    /**
     * Declared INTEGER NULL with no default, so existing ParkingAvailability rows read NULL here
     * rather than 0. The BikeStationAvailability place id column behaves the same way.
     */
    private static final String ALTER_TABLE_PARKING_AVAILABILITY_V30 = "" +
            "ALTER TABLE ParkingAvailability ADD COLUMN " +
            "parkingavailabilityplaceid INTEGER NULL;";

    private static final String ALTER_TABLE_PLACE_V2 = ""
            + "ALTER TABLE Place ADD COLUMN placelpimportid INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_PLACE_V3 = ""
            + "ALTER TABLE Place ADD COLUMN placecategorytype INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_PLACE_V4 = ""
            + "ALTER TABLE Place ADD COLUMN placenamephonetic TEXT NULL;";

    /**
     * Drops Position and all of its rows. Without IF EXISTS this throws when the table is already
     * gone, so it can run only once per database.
     */
    public static final String ALTER_TABLE_POSITION_V34_1 = ""
            + "DROP TABLE Position";
}
