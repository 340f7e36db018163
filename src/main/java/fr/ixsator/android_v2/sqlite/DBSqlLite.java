/*
 * Defines the application's SQLite schema on top of Android's SQLiteOpenHelper and carries a
 * database from any earlier schema version to the current one. On a fresh install the helper calls
 * onCreate, which issues one CREATE TABLE per table with every column already present and then
 * hands the empty tables to DBSqlLiteData.populate. On an existing database the helper calls
 * onUpgrade, which runs, in ascending order, each upgradeToVersionN step whose N exceeds the
 * stored version, and then calls DBSqlLiteData.upgrade. Most steps add nullable or zero-default
 * columns, and a few drop and recreate a table, which discards its rows. Every step catches its
 * own exceptions, so a refused statement never aborts onUpgrade. The class also publishes table
 * names, column names and projection arrays that other code uses to build queries; a schema change
 * has to reach both onCreate and a new guarded step so that both paths end with the same columns.
 */
package fr.ixsator.android_v2.sqlite;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.log.Logger;

import org.apache.commons.lang3.ArrayUtils;

/**
 * SQLite helper of the application. Among others, it holds the SQL statements
 * used to alter existing tables when the database schema is upgraded.
 */
public class DBSqlLite extends SQLiteOpenHelper {
    /**
     * Schema version: onUpgrade runs the steps up to upgradeToVersion44.
     */
    public static final int DATABASE_VERSION = 44;

    /**
     * Adds the place id to bike station availability as a nullable INTEGER, so rows stored before
     * the change read NULL. upgradeToVersion29 runs this same text through protectExecSQL, and
     * onCreate builds BikeStationAvailability with the column already in place.
     */
    private static final String ALTER_TABLE_BIKESTATION_AVAILABILITY_V29 = "" +
            "ALTER TABLE BikeStationAvailability " +
            "ADD COLUMN bikestationavailabilityplaceid INTEGER NULL;";

    // ALTER table STATEMENT
    private static final String ALTER_TABLE_CITY_V2 = ""
            + "ALTER TABLE City ADD COLUMN cityadd INTEGER DEFAULT 0;";
    /**
     * Nullable TEXT, so City rows that predate version 4 read NULL here until an update such as
     * UPDATE_TABLE_CITY_PHONETIC_FROM_TRIP_POINT writes a value. upgradeToVersion4 issues the same
     * ALTER inline as the last statement of its block.
     */
    private static final String ALTER_TABLE_CITY_V4 = ""
            + "ALTER TABLE City ADD COLUMN citynamephonetic TEXT NULL;";

    /**
     * Gives the Db bookkeeping table its fifth column. TABLE_DB_ALL_COLUMNS and the onCreate
     * definition already list dbappversion, so fresh and upgraded databases answer the same
     * projection.
     */
    private static final String ALTER_TABLE_DB_V5 = ""
            + "ALTER TABLE Db ADD COLUMN dbappversion TEXT NULL;";

    /**
     * SQLite refuses ADD COLUMN for a name the table already has. The DisruptionEvent tables built
     * by onCreate and by upgradeToVersion2 already contain disruptioneventidrecord and
     * disruptioneventvalue, so this pair is refused on them. upgradeToVersion15 runs the pair last
     * in its block, so the refusal skips nothing but its success log.
     */
    private static final String ALTER_TABLE_DISRUPTION_EVENT_STEP_V15_1 = ""
            + "ALTER TABLE DisruptionEvent ADD COLUMN disruptioneventidrecord INTEGER NULL;";
    private static final String ALTER_TABLE_DISRUPTION_EVENT_STEP_V15_2 = ""
            + "ALTER TABLE DisruptionEvent ADD COLUMN disruptioneventvalue INTEGER NULL;";
    /**
     * Despite STOP in these constant names, the three V15 statements alter the Disruption table,
     * not DisruptionStop. Both millisecond columns default to 0, so disruptions stored before
     * version 15 read a begin and an end of 0 ms until they are written again.
     */
    private static final String ALTER_TABLE_DISRUPTION_STOP_V15_1 = ""
            + "ALTER TABLE Disruption ADD COLUMN disruptionbeginvaliditydatems INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_DISRUPTION_STOP_V15_2 = ""
            + "ALTER TABLE Disruption ADD COLUMN disruptionendvaliditydatems INTEGER DEFAULT 0;";
    /**
     * Rows that predate version 15 read a maximum severity of 0 through the default, the same
     * value onCreate gives to new rows that leave the column out.
     */
    private static final String ALTER_TABLE_DISRUPTION_STOP_V15_3 = ""
            + "ALTER TABLE Disruption ADD COLUMN disruptionmaxseverity INTEGER DEFAULT 0;";

    /**
     * Server id of a favourite bike station; the default 0 is what every row stored before version
     * 18 reads after the upgrade adds the column.
     */
    private static final String ALTER_TABLE_FAVORITE_BIKE_STATION_V18 = ""
            + "ALTER TABLE FavoriteBikeStation ADD COLUMN favoritebikestationserverid INTEGER DEFAULT 0;";
    /**
     * Same pattern as the bike station server id: existing FavoriteParking rows read 0 once
     * upgradeToVersion30 adds the column through protectExecSQL.
     */
    private static final String ALTER_TABLE_FAVORITE_PARKING_V30 = "" +
            "ALTER TABLE FavoriteParking ADD COLUMN favoriteparkingserverid " +
            "INTEGER DEFAULT 0;";

    /**
     * The stop id of a favourite stop, separate from favoritestopid, which is the table's
     * AUTOINCREMENT row key. upgradeToVersion13 deletes every FavoriteStop row before adding this
     * column, so no older row is left holding the default 0.
     */
    private static final String ALTER_TABLE_FAVORITE_STOP_V13_1 = ""
            + "ALTER TABLE FavoriteStop ADD COLUMN favoritestopstopid INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_FAVORITE_STOP_V13_2 = ""
            + "ALTER TABLE FavoriteStop ADD COLUMN favoritestopserverid INTEGER DEFAULT 0;";
    /**
     * Carries a FavoriteStop name but adds the server id to FavoriteStreet; V13_4, V13_5 and V13_6
     * likewise target FavoritePlace, FavoriteLine and FavoriteJourney, in the same order
     * upgradeToVersion13 runs its inline copies.
     */
    private static final String ALTER_TABLE_FAVORITE_STOP_V13_3 = ""
            + "ALTER TABLE FavoriteStreet ADD COLUMN favoritestreetserverid INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_FAVORITE_STOP_V13_4 = ""
            + "ALTER TABLE FavoritePlace ADD COLUMN favoriteplaceserverid INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_FAVORITE_STOP_V13_5 = ""
            + "ALTER TABLE FavoriteLine ADD COLUMN favoritelineserverid INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_FAVORITE_STOP_V13_6 = ""
            + "ALTER TABLE FavoriteJourney ADD COLUMN favoritejourneyserverid INTEGER DEFAULT 0;";

    /**
     * The three V21 statements give FavoriteStreet a street number and coordinates, all as TEXT
     * rather than numeric types. upgradeToVersion24 later drops and recreates the table with these
     * columns built in, so their contents do not outlive that step.
     */
    private static final String ALTER_TABLE_FAVORITE_STREET_V21_1 = ""
            + "ALTER TABLE FavoriteStreet ADD COLUMN favoritestreetnumber TEXT NULL;";
    private static final String ALTER_TABLE_FAVORITE_STREET_V21_2 = ""
            + "ALTER TABLE FavoriteStreet ADD COLUMN favoritestreetlatitude TEXT NULL;";
    private static final String ALTER_TABLE_FAVORITE_STREET_V21_3 = ""
            + "ALTER TABLE FavoriteStreet ADD COLUMN favoritestreetlongitude TEXT NULL;";

    /**
     * DROP TABLE without IF EXISTS throws when the table is absent. upgradeToVersion24 wraps its
     * drop and its create in separate try blocks, so a refused drop still lets V24_2 run; a
     * successful drop discards every stored favourite street.
     */
    public static final String ALTER_TABLE_FAVORITE_STREET_V24_1 = ""
            + "DROP TABLE FavoriteStreet";
    /**
     * Matches CREATE_TABLE_FAVORITE_STREET and the onCreate statement. The key is
     * favoritestreetprimaryid and favoritestreetid carries no constraint, so two rows may hold the
     * same street id and differ only by number or coordinates.
     */
    public static final String ALTER_TABLE_FAVORITE_STREET_V24_2 = ""
            + "CREATE TABLE FavoriteStreet ("
            + "favoritestreetprimaryid INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "favoritestreetid INTEGER DEFAULT 0, "
            + "favoritestreetserverid INTEGER DEFAULT 0, "
            + "favoritestreetnumber TEXT NULL, "
            + "favoritestreetlatitude TEXT NULL, "
            + "favoritestreetlongitude TEXT NULL);";

    /**
     * Flag column added by upgradeToVersion19; sections that predate it read 0 through the
     * default.
     */
    private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V19_1 = ""
            + "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionisdateextended INTEGER DEFAULT 0;";
    /**
     * Section attributes as nullable TEXT; existing sections read NULL after upgradeToVersion22
     * adds it.
     */
    private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V22 = ""
            + "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionattributes TEXT NULL;";
    /**
     * Public, like its V24_2 sibling. upgradeToVersion24 gives each of the two section columns its
     * own try block, so a refusal of one does not skip the other.
     */
    public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V24_1 = ""
            + "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiondestination TEXT NULL;";
    public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V24_2 = ""
            + "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectioncodeactivity TEXT NULL;";

    /**
     * The five V28 columns share the tad prefix and are all nullable TEXT. upgradeToVersion28
     * sends each through protectExecSQL, so a column that is already present is passed over
     * without blocking the other four.
     */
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

    /**
     * Line name and number are stored on the section itself as TEXT, beside the numeric
     * journeydetailedsectionlineid; upgradeToVersion29 adds both through protectExecSQL.
     */
    public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V29_1 = "" +
            "ALTER TABLE JourneyDetailedSection ADD COLUMN " +
            "journeydetailedsectionlinename TEXT NULL;";
    public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V29_2 = "" +
            "ALTER TABLE JourneyDetailedSection ADD COLUMN " +
            "journeydetailedsectionlinenumber TEXT NULL;";

    /**
     * The start and end date type columns default to 0, so sections stored before version 2 read 0
     * for both.
     */
    private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V2_1 = ""
            + "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionstartdatetype INTEGER DEFAULT 0;";
    /**
     * The literal begins with a space; SQLite skips whitespace before a statement, so this runs
     * exactly like the unspaced V2_1.
     */
    private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V2_2 = " "
            + "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionenddatetype INTEGER DEFAULT 0;";

    /**
     * Disruption flag on a section, added through protectExecSQL by upgradeToVersion33; older
     * sections read 0.
     */
    public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V33 = ""
            + "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionisdisrupted INTEGER DEFAULT 0;";

    /**
     * The five V3 section columns arrive together in upgradeToVersion3's single try block; four
     * are INTEGER DEFAULT 0 and only the price is nullable TEXT.
     */
    private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V3_1 = ""
            + "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionvehiclejourneyref INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V3_2 = ""
            + "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionislastvehiclejourney INTEGER DEFAULT 0;";
    /**
     * The section price is TEXT here, as on JourneyDetailed, so SQLite stores any value written to
     * it with text affinity rather than as a number.
     */
    private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V3_3 = ""
            + "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionprice TEXT NULL;";
    private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V3_4 = ""
            + "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiondirection INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V3_5 = ""
            + "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionlaststopid INTEGER DEFAULT 0;";
    /**
     * Course code as nullable TEXT; upgradeToVersion4 adds it after the Street, User, Stop and
     * Place columns, so a refusal of any of those skips it.
     */
    private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V4_1 = ""
            + "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectioncoursecode TEXT NULL;";
    /**
     * Diversion and geometry both arrive in upgradeToVersion9 as nullable TEXT, and sections
     * stored earlier read NULL for each.
     */
    private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V9_1 = ""
            + "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiondiversion TEXT NULL;";
    public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V9_2 = ""
            + "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiongeometry TEXT NULL;";

    /**
     * The ten V43 covp columns are added by upgradeToVersion43, each through protectExecSQL, so
     * one column already present does not stop the rest. Eight are nullable TEXT; free places and
     * trip price are INTEGER with a default of -1.
     */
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
     * The -1 default applies both to sections stored before version 43 and to later inserts that
     * omit the column, which keeps them distinct from an explicit count of 0.
     */
    public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V43_4 = "" +
            "ALTER TABLE JourneyDetailedSection ADD COLUMN " +
            "journeydetailedsectioncovpfreeplaces INTEGER DEFAULT -1;";
    /**
     * The column is spelled opertaing, and JOURNEY_DETAILED_SECTION_COVP_OPERATINGDAYIMAGE holds
     * that same spelling in its value, so queries built from the key constant reach this column.
     */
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
     * Trip price shares the -1 default of free places and is INTEGER, unlike
     * journeydetailedsectionprice, which is TEXT.
     */
    public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V43_9 = "" +
            "ALTER TABLE JourneyDetailedSection ADD COLUMN " +
            "journeydetailedsectioncovptripprice INTEGER DEFAULT -1;";
    public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V43_10 = "" +
            "ALTER TABLE JourneyDetailedSection ADD COLUMN " +
            "journeydetailedsectioncovptype TEXT NULL;";
    /**
     * V43_11 to V43_18 give a section its own start and end names, city names and coordinates as
     * TEXT, alongside the numeric start and end ids the table already held.
     */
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
     * Elevation flag on a section, added by upgradeToVersion44 together with the three step
     * elevation columns; sections that predate it read 0.
     */
    public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V44 = "" +
            "ALTER TABLE JourneyDetailedSection ADD COLUMN " +
            "journeydetailedsectioniselevated INTEGER DEFAULT 0;";

    /**
     * Street section id as TEXT, unlike most id columns in this schema, which are INTEGER.
     */
    private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V10 = ""
            + "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepstreetsectionid TEXT NULL;";
    /**
     * Step geometry plus magnetic and relative directions; the two direction columns default to 0,
     * geometry to NULL, all three added in one try block by upgradeToVersion12.
     */
    private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V12_1 = ""
            + "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepgeometry TEXT NULL;";
    private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V12_2 = ""
            + "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepmagneticdirection INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V12_3 = ""
            + "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedsteprelativedirection INTEGER DEFAULT 0;";
    /**
     * Path type as TEXT. upgradeToVersion15 adds it in the same try block as the Disruption
     * columns, so it runs only if the three Disruption statements before it succeed.
     */
    private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V15_1 = ""
            + "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedsteppathtype TEXT NULL;";

    /**
     * Adds the step direction with DEFAULT 0, whereas onCreate and
     * CREATE_TABLE_JOURNEY_DETAILED_STEP declare journeydetailedstepdirection as INTEGER NULL; an
     * insert that omits the column reads 0 on an upgraded database and NULL on a freshly created
     * one.
     */
    public static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V26_1 = ""
            + "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepdirection INTEGER DEFAULT 0;";
    /**
     * Start and end date type flags for steps, mirroring V2_1 and V2_2 on sections; V2_2 starts
     * with a space that SQLite ignores.
     */
    private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V2_1 = ""
            + "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepstartdatetype INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V2_2 = " "
            + "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstependdatetype INTEGER DEFAULT 0;";

    /**
     * Traffic state defaults to 0 and path subtype to NULL; upgradeToVersion39 adds both through
     * protectExecSQL.
     */
    public static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V39_1 = "" +
            "ALTER TABLE JourneyDetailedStep ADD COLUMN " +
            "journeydetailedsteptrafficstate INTEGER DEFAULT 0;";
    public static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V39_2 = "" +
            "ALTER TABLE JourneyDetailedStep ADD COLUMN " +
            "journeydetailedsteppathsubtype TEXT NULL;";

    /**
     * The four V3 step statements store start and end names and city names as TEXT; V3_2 and V3_4
     * begin with a space, which SQLite ignores.
     */
    private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V3_1 = ""
            + "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepstartname TEXT NULL;";
    private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V3_2 = " "
            + "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstependname TEXT NULL;";
    private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V3_3 = ""
            + "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepstartcityname TEXT NULL;";
    private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V3_4 = " "
            + "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstependcityname TEXT NULL;";

    /**
     * The three V44 elevation columns are INTEGER DEFAULT 0, so steps stored before version 44
     * read an elevation start, end and distance of 0.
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

    /**
     * Request URL as nullable TEXT on a detailed journey; rows stored before version 17 read NULL.
     */
    private static final String ALTER_TABLE_JOURNEY_DETAILED_V17_1 = ""
            + "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedrequesturl TEXT NULL;";
    /**
     * Mode id, nullable and without a default, so detailed journeys that predate version 2 read
     * NULL rather than 0.
     */
    private static final String ALTER_TABLE_JOURNEY_DETAILED_V2 = ""
            + "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedmodeid INTEGER NULL;";

    /**
     * Cache data as nullable TEXT, added through protectExecSQL in upgradeToVersion26.
     */
    private static final String ALTER_TABLE_JOURNEY_DETAILED_V26_1 = ""
            + "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedcachedata TEXT NULL;";

    /**
     * The plan-trip response is a BLOB, like journeyplantripresponse on Journey; the two V27
     * counters added beside it default to 0.
     */
    private static final String ALTER_TABLE_JOURNEY_DETAILED_V27_1 = ""
            + "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedplantripresponse BLOB NULL;";
    private static final String ALTER_TABLE_JOURNEY_DETAILED_V27_2 = ""
            + "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailednum INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_JOURNEY_DETAILED_V27_3 = ""
            + "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedsynthesisnum INTEGER DEFAULT 0;";
    /**
     * Detailed journey price as TEXT. It is the first statement of upgradeToVersion3's block, so a
     * refusal here would skip every later statement of that block.
     */
    private static final String ALTER_TABLE_JOURNEY_DETAILED_V3 = ""
            + "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedprice TEXT NULL;";
    /**
     * Planned flag, 0 for detailed journeys stored before version 6.
     */
    private static final String ALTER_TABLE_JOURNEY_DETAILED_V6_1 = ""
            + "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedisplanned INTEGER DEFAULT 0;";
    /**
     * Tracking flag and date-time for detailed journeys, added together in upgradeToVersion8
     * before the Tracking table is created in that same block.
     */
    private static final String ALTER_TABLE_JOURNEY_DETAILED_V8_1 = ""
            + "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedistracked INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_JOURNEY_DETAILED_V8_2 = ""
            + "ALTER TABLE JourneyDetailed ADD COLUMN journeydetaileddatetime TEXT NULL;";

    // Journey extension
    private static final String ALTER_TABLE_JOURNEY_V2_1 = ""
            + "ALTER TABLE Journey ADD COLUMN journeyplantripresponse BLOB NULL;";
    /**
     * Saved-by-user flag; Journey rows stored before version 2 read 0.
     */
    private static final String ALTER_TABLE_JOURNEY_V2_2 = ""
            + "ALTER TABLE Journey ADD COLUMN journeysavedbyuser INTEGER DEFAULT 0;";
    /**
     * Parent journey id for tracking, INTEGER DEFAULT 0, so journeys stored before version 3 or
     * inserted without it read 0.
     */
    private static final String ALTER_TABLE_JOURNEY_V3_1 = ""
            + "ALTER TABLE Journey ADD COLUMN journeytrackingparentjourneyid INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_JOURNEY_V3_2 = ""
            + "ALTER TABLE Journey ADD COLUMN journeystartnumber TEXT NULL;";
    private static final String ALTER_TABLE_JOURNEY_V3_3 = ""
            + "ALTER TABLE Journey ADD COLUMN journeyarrivalnumber TEXT NULL;";
    /**
     * Tracked flag on Journey, added in the same step as the JourneyDetailed tracking flag.
     */
    private static final String ALTER_TABLE_JOURNEY_V8_1 = ""
            + "ALTER TABLE Journey ADD COLUMN journeyistracked INTEGER DEFAULT 0;";

    // Network
    private static final String ALTER_TABLE_NETWORK_V16 = ""
            + "ALTER TABLE Network ADD COLUMN networktransportid TEXT NULL;";

    /**
     * Street number is INTEGER here, whereas FavoriteStreet stores favoritestreetnumber as TEXT.
     */
    private static final String ALTER_TABLE_OD_HISTORY_V21 = ""
            + "ALTER TABLE ODHistory ADD COLUMN odhistorystreetnumber INTEGER NULL;";
    /**
     * ODHistory coordinates as nullable TEXT, added in one try block by upgradeToVersion23.
     */
    private static final String ALTER_TABLE_OD_HISTORY_V23_1 = ""
            + "ALTER TABLE ODHistory ADD COLUMN odhistorylatitude TEXT NULL;";
    private static final String ALTER_TABLE_OD_HISTORY_V23_2 = ""
            + "ALTER TABLE ODHistory ADD COLUMN odhistorylongitude TEXT NULL;";

    /**
     * Nullable place id on ParkingAvailability, the parking counterpart of the v29 bike station
     * column.
     */
    private static final String ALTER_TABLE_PARKING_AVAILABILITY_V30 = "" +
            "ALTER TABLE ParkingAvailability ADD COLUMN " +
            "parkingavailabilityplaceid INTEGER NULL;";

    /**
     * placelpimportid defaults to 0 for places stored before version 2.
     */
    private static final String ALTER_TABLE_PLACE_V2 = ""
            + "ALTER TABLE Place ADD COLUMN placelpimportid INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_PLACE_V3 = ""
            + "ALTER TABLE Place ADD COLUMN placecategorytype INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_PLACE_V4 = ""
            + "ALTER TABLE Place ADD COLUMN placenamephonetic TEXT NULL;";

    /**
     * Drops the whole Position table, discarding every stored position; V34_2 recreates it empty.
     * upgradeToVersion34 runs both through protectExecSQL, so an absent table does not stop the
     * create.
     */
    public static final String ALTER_TABLE_POSITION_V34_1 = ""
            + "DROP TABLE Position";


	/**
	 * Latitude, longitude, altitude, accuracy, speed and bearing are REAL here, unlike the TEXT
	 * coordinates elsewhere in the schema. The timestamp is VARCHAR, which SQLite maps to TEXT
	 * affinity.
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
     * Street flag added in upgradeToVersion2; Street rows that predate it read 0.
     */
    private static final String ALTER_TABLE_STREET_V2 = "ALTER TABLE Street ADD COLUMN streetadd INTEGER DEFAULT 0;";
    
    /**
     * The User V2 statements start with a space, which SQLite ignores; V2_1, declared last of the
     * three, is the one upgradeToVersion2 runs first.
     */
    private static final String ALTER_TABLE_USER_V2_2 = " ALTER TABLE User ADD COLUMN useradd INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_USER_V2_3 = " ALTER TABLE User ADD COLUMN userabnid INTEGER DEFAULT 0;";
    /**
     * userpassword has neither a NULL clause nor a default, so existing User rows read NULL after
     * the upgrade.
     */
    private static final String ALTER_TABLE_USER_V2_1 = "ALTER TABLE User ADD COLUMN userpassword TEXT;";
    
    /**
     * Of the seven V11 User columns, the six INTEGER ones default to 0 and the commitment types
     * are nullable TEXT; upgradeToVersion11 adds them in one try block, so the first refusal skips
     * the rest.
     */
    private static final String ALTER_TABLE_USER_V11_1 = " ALTER TABLE User ADD COLUMN userstreetid INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_USER_V11_2 = " ALTER TABLE User ADD COLUMN userstreetnumber INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_USER_V11_3 = " ALTER TABLE User ADD COLUMN usercarsandmetype INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_USER_V11_4 = " ALTER TABLE User ADD COLUMN userbikesandmetype INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_USER_V11_5 = " ALTER TABLE User ADD COLUMN userwalkingandmetype INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_USER_V11_6 = " ALTER TABLE User ADD COLUMN userpublictransportandmetype INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_USER_V11_7 = " ALTER TABLE User ADD COLUMN usercommitmenttypes TEXT NULL;";

    /**
     * Start and end numbers default to 0 when added by the upgrade, while onCreate declares them
     * INTEGER NULL; an insert that omits them reads 0 on an upgraded database and NULL on a new
     * one.
     */
    private static final String ALTER_TABLE_STREET_V4_1 = "ALTER TABLE Street ADD COLUMN streetstartnumber INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_STREET_V4_2 = "ALTER TABLE Street ADD COLUMN streetendnumber INTEGER DEFAULT 0;";
    
    private static final String ALTER_TABLE_STREET_V4_3 = "ALTER TABLE Street ADD COLUMN streetnamephonetic TEXT NULL;";
    /**
     * Logical stop name as nullable TEXT, added in upgradeToVersion3 between the step columns and
     * the Journey columns.
     */
    private static final String ALTER_TABLE_STOP_V3 = "ALTER TABLE Stop ADD COLUMN stoplogicalname TEXT NULL;";
    /**
     * Time delta defaults to 0 and last time of use to NULL for User rows stored before version 4.
     */
    private static final String ALTER_TABLE_USER_V4_1 = " ALTER TABLE User ADD COLUMN usertimedelta INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_USER_V4_2 = " ALTER TABLE User ADD COLUMN userlasttimeuse TEXT NULL;";
    
    /**
     * Two phonetic columns on Stop; UPDATE_TABLE_STOP_PHONETIC_FROM_TRIP_POINT fills
     * stoplogicalnamephonetic and leaves stopnamephonetic as it is.
     */
    private static final String ALTER_TABLE_STOP_V4_1 = "ALTER TABLE Stop ADD COLUMN stopnamephonetic TEXT NULL;";
    private static final String ALTER_TABLE_STOP_V4_2 = "ALTER TABLE Stop ADD COLUMN stoplogicalnamephonetic TEXT NULL;";
    /**
     * The perimeter flag starts at 0 for every stop; upgradeToVersion5 then sets it to 1 with the
     * statement in UPGRADE_TABLE_STOP_V5_1 and again for the cities listed in resources.
     */
    private static final String ALTER_TABLE_STOP_V5_1 = "ALTER TABLE Stop ADD COLUMN stopwithinperimeter INTEGER DEFAULT 0;";
    /**
     * Virtual stop flag added in upgradeToVersion8; older stops read 0.
     */
    private static final String ALTER_TABLE_STOP_V8_1 = "ALTER TABLE Stop ADD COLUMN stopvirtual INTEGER DEFAULT 0;";

    /**
     * Public V24 User columns for the work street and the home and work types, each INTEGER
     * DEFAULT 0; upgradeToVersion24 gives each its own try block.
     */
    public static final String ALTER_TABLE_USER_V24_1 = " ALTER TABLE User ADD COLUMN userworkstreetid INTEGER DEFAULT 0;";
    public static final String ALTER_TABLE_USER_V24_2 = " ALTER TABLE User ADD COLUMN userworkstreetnumber INTEGER DEFAULT 0;";
    public static final String ALTER_TABLE_USER_V24_3 = " ALTER TABLE User ADD COLUMN userworktype INTEGER DEFAULT 0;";
    public static final String ALTER_TABLE_USER_V24_4 = " ALTER TABLE User ADD COLUMN userhometype INTEGER DEFAULT 0;";
    
    /**
     * Home and work coordinates as nullable TEXT, added in one try block by upgradeToVersion25.
     */
    private static final String ALTER_TABLE_USER_V25_1 = " ALTER TABLE User ADD COLUMN userhomelat TEXT NULL;";
    private static final String ALTER_TABLE_USER_V25_2 = " ALTER TABLE User ADD COLUMN userhomelng TEXT NULL;";
    private static final String ALTER_TABLE_USER_V25_3 = " ALTER TABLE User ADD COLUMN userworklat TEXT NULL;";
    private static final String ALTER_TABLE_USER_V25_4 = " ALTER TABLE User ADD COLUMN userworklng TEXT NULL;";

    /**
     * Device id as nullable TEXT, added through protectExecSQL by upgradeToVersion31.
     */
    private static final String ALTER_TABLE_USER_V31_1 = " ALTER TABLE User ADD COLUMN userdeviceid TEXT NULL;";

    /**
     * notificationhistoryid is INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases the rowid:
     * an insert that omits it gets one more than the largest id in use, and an insert that reuses
     * an existing id is rejected as a constraint violation.
     */
    private static final String CREATE_TABLE_DISRUPTION_NOTIFICATION_HISTORY = "CREATE TABLE NotificationHistory ("
    	+ "notificationhistoryid INTEGER PRIMARY KEY, "
    	+ "notificationhistorynotifieddate TEXT NULL"
    	+ "); ";

    /**
     * Server time as nullable TEXT; upgradeToVersion37 adds it through protectExecSQL.
     */
    private static final String ALTER_TABLE_USER_V37_1 = " ALTER TABLE User ADD COLUMN userservertime TEXT NULL;";
    /**
     * BikeStationAvailability has no primary key, so the column named here accepts NULL and
     * repeated values; nothing stops one station appearing in several rows.
     */
    public static final String BIKESTATION_AVAILABILITY_ID = "bikestationavailabilityid";
    
	/**
	 * Column names of City. cityid is its INTEGER PRIMARY KEY, the other columns are nullable, and
	 * cityadd defaults to 0.
	 */
	public static final String CITY_ADD = "cityadd";
	public static final String CATEGORY_PLACE_ID = "categoryplaceid";
	public static final String CATEGORY_PLACE_TYPE = "categoryplacetype";
	public static final String CITY_CODEINSEE = "citycodeinsee";
	public static final String CITY_ID = "cityid";
	public static final String CITY_NAME = "cityname";
	public static final String CITY_NAME_PHONETIC = "citynamephonetic";
    
    /**
     * CategoryPlace has no key and both columns accept NULL, so the same id and type pair can be
     * stored more than once.
     */
    private static final String CREATE_TABLE_CATEGORY_PLACE = "CREATE TABLE CategoryPlace ("
        + "categoryplaceid INTEGER NULL, "
        + "categoryplacetype INTEGER NULL);";
    
	/**
	 * Same definition as the City statement in onCreate; this text and TABLE_CITY_ALL_COLUMNS list
	 * the columns in the same order.
	 */
	private static final String CREATE_TABLE_CITY = "CREATE TABLE City ("
        + "cityid INTEGER PRIMARY KEY, "
        + "cityname TEXT NULL, "
        + "citycodeinsee TEXT NULL, "
        + "cityadd INTEGER DEFAULT 0, "
        + "citynamephonetic TEXT NULL);";
	

	
	/**
	 * Db has no key, so nothing in the schema limits it to one row; every column is nullable TEXT.
	 */
	private static final String CREATE_TABLE_DB = "CREATE TABLE Db ("
        + "dbnetworkname TEXT NULL, "
        + "dbnetworkversion TEXT NULL, "
        + "dbnetworkformat TEXT NULL, "
        + "dbupdatedate TEXT NULL, "
        + "dbappversion TEXT NULL);";
	
	
	

	/**
	 * Matches the onCreate Disruption table: an AUTOINCREMENT id, the TEXT validity dates and
	 * their INTEGER millisecond copies that default to 0.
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
	
	/**
	 * DisruptionStop links a disruption id to a stop id with a service level; neither link column
	 * is constrained, so duplicates and NULLs are accepted.
	 */
	private static final String CREATE_TABLE_DISRUPTION_STOP = "CREATE TABLE DisruptionStop ("
    	+ "disruptionstopid INTEGER PRIMARY KEY AUTOINCREMENT, "
    	+ "disruptionstopdisruptionid INTEGER NULL, "
    	+ "disruptionstopstopid INTEGER NULL, "
    	+ "disruptionstopservicelevelid INTEGER NULL, "
    	+ "disruptionstopservicelevelname TEXT NULL); ";

	
	/**
	 * Named as a Position step but drops pinedfavorite, discarding every pinned favourite stored
	 * since upgradeToVersion30 created the table; V35_2 then recreates it with the same columns.
	 */
	public static final String ALTER_TABLE_POSITION_V35_1 = "DROP TABLE pinedfavorite";
	/**
	 * Same columns as CREATE_TABLE_PINED_FAVORITE, the v30 create and onCreate, so only the rows
	 * change: the recreated table starts empty.
	 */
	public static final String ALTER_TABLE_POSITION_V35_2 = "CREATE TABLE pinedfavorite ("
		+ "pinedfavoriteid INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ "pinedfavoritetrippointid INTEGER DEFAULT 0, "
		+ "pinedfavoritelineid INTEGER DEFAULT 0, "
		+ "pinedfavoritesensid INTEGER NULL, "
		+ "pinedfavoritetype INTEGER NULL, "
		+ "pinedfavoriteposition INTEGER NULL);";
	

	/**
	 * DisruptionLine with an AUTOINCREMENT id, nullable disruption and line ids, a direction in
	 * disruptionlinesens and a service level id and name.
	 */
	private static final String CREATE_TABLE_DISRUPTION_LINE = "CREATE TABLE DisruptionLine ("
    	+ "disruptionlineid INTEGER PRIMARY KEY AUTOINCREMENT, "
    	+ "disruptionlinedisruptionid INTEGER NULL, "
    	+ "disruptionlinelineid INTEGER NULL, "
    	+ "disruptionlineservicelevelid INTEGER NULL, "
    	+ "disruptionlinesens INTEGER NULL, "
    	+ "disruptionlineservicelevelname TEXT NULL); ";
	
	/**
	 * Named for Position but drops DisruptionLine; upgradeToVersion36 runs this and the create
	 * below, and every stored line disruption is lost in between.
	 */
	public static final String ALTER_TABLE_POSITION_V36_1 = "DROP TABLE DisruptionLine";
	/**
	 * Identical text to CREATE_TABLE_DISRUPTION_LINE, so the recreated table ends with the same
	 * columns as on a fresh install.
	 */
	public static final String ALTER_TABLE_POSITION_V36_2 = "CREATE TABLE DisruptionLine ("
    	+ "disruptionlineid INTEGER PRIMARY KEY AUTOINCREMENT, "
    	+ "disruptionlinedisruptionid INTEGER NULL, "
    	+ "disruptionlinelineid INTEGER NULL, "
    	+ "disruptionlineservicelevelid INTEGER NULL, "
    	+ "disruptionlinesens INTEGER NULL, "
    	+ "disruptionlineservicelevelname TEXT NULL); ";
	
	/**
	 * disruptioneventid is the rowid alias without AUTOINCREMENT, so rows are keyed by whatever id
	 * the writer supplies and a second insert with the same id is rejected.
	 * disruptioneventtypetypeid points at DisruptionEventType by value only; the schema declares
	 * no foreign key.
	 */
	private static final String CREATE_TABLE_DISRUPTION_EVENT = "CREATE TABLE DisruptionEvent ("
    	+ "disruptioneventid INTEGER PRIMARY KEY, "
    	+ "disruptioneventidrecord TEXT NULL, "
    	+ "disruptioneventvalue TEXT NULL, "
    	+ "disruptioneventlatitude TEXT NULL, "
    	+ "disruptioneventlongitude TEXT NULL, "
    	+ "disruptioneventenddate TEXT NULL, "
    	+ "disruptioneventstartdate TEXT NULL, "
    	+ "disruptioneventtypetypeid INTEGER DEFAULT 0);";
	
	
	/**
	 * Comments refer to their event through disruptioneventcommenteventid, with
	 * disruptioneventcommentlang beside each text; nothing limits an event to one comment row.
	 */
	private static final String CREATE_TABLE_DISRUPTION_EVENT_COMMENT = "CREATE TABLE DisruptionEventComment ("
    	+ "disruptioneventcommentid INTEGER PRIMARY KEY, "
    	+ "disruptioneventcommenteventid INTEGER NULL, "
    	+ "disruptioneventcommentcomment TEXT NULL, "
    	+ "disruptioneventcommentlang TEXT NULL);";
	
	
	/**
	 * The three is-flags default to 0, so a type inserted without them reads 0 for each.
	 */
	private static final String CREATE_TABLE_DISRUPTION_EVENT_TYPE = "CREATE TABLE DisruptionEventType ("
    	+ "disruptioneventtypeid INTEGER PRIMARY KEY, "
    	+ "disruptioneventtypeidsituation TEXT NULL, "
    	+ "disruptioneventtypeattributtype TEXT NULL, "
    	+ "disruptioneventtypequalification TEXT NULL, "
    	+ "disruptioneventtypeispretrip INTEGER DEFAULT 0, "
    	+ "disruptioneventtypeislevel1 INTEGER DEFAULT 0, "
    	+ "disruptioneventtypeislevel2 INTEGER DEFAULT 0); ";
	
	
	/**
	 * FavoriteSpecific keys rows by a supplied INTEGER PRIMARY KEY; its type columns are TEXT, and
	 * the reference id and coordinates are nullable.
	 */
	private static final String CREATE_TABLE_FAVORITE_SPECIFIC = "CREATE TABLE FavoriteSpecific ("
        + "favoritespecificid INTEGER PRIMARY KEY, "
        + "favoritespecificname TEXT NULL, "
        + "favoritespecifictype TEXT NULL, "
        + "favoritespecificfavtype TEXT NULL, "
        + "favoritespecificrefid INTEGER NULL, "
        + "favoritespecificlatitude TEXT NULL, "
        + "favoritespecificlongitude TEXT NULL);";
	
	
	/**
	 * The RecordedTime V2 and V3 columns are nullable TEXT, so existing RecordedTime rows read
	 * NULL for each new timestamp.
	 */
	private static final String ALTER_TABLE_RECORDED_TIME_V2_1 = "ALTER TABLE RecordedTime ADD COLUMN recordedtimedisruptioneventsavailability TEXT NULL;";
	private static final String ALTER_TABLE_RECORDED_TIME_V2_2 = "ALTER TABLE RecordedTime ADD COLUMN recordedtimefavoritedisruptionavailability TEXT NULL;";
	private static final String ALTER_TABLE_RECORDED_TIME_V3 = "ALTER TABLE RecordedTime ADD COLUMN recordedtimetrackingavailability TEXT NULL;";
	/**
	 * Road events timestamp, added in upgradeToVersion29 through protectExecSQL.
	 */
	private static final String ALTER_TABLE_RECORDED_TIME_V29 = "ALTER TABLE RecordedTime ADD COLUMN recordedtimeroadeventsavailability TEXT NULL;";

	/**
	 * Transport's TEXT transport id sits beside its INTEGER primary key transportid;
	 * TRANSPORT_TRID names it.
	 */
	private static final String ALTER_TABLE_TRANSPORT_V16 = "ALTER TABLE Transport ADD COLUMN transporttransportid TEXT NULL;";
	
	/**
	 * A Tracking table created by upgradeToVersion8 already contains trackingpursued, so this
	 * ALTER is refused there; upgradeToVersion16 runs it through protectExecSQL, so the Transport
	 * and Network ALTERs after it still run.
	 */
	private static final String ALTER_TABLE_TRACKING_V16 = "ALTER TABLE Tracking ADD COLUMN trackingpursued INTEGER DEFAULT 0;";
	/**
	 * One nullable INTEGER and no key, so the same id can be recorded more than once;
	 * upgradeToVersion41 creates the table through protectExecSQL.
	 */
	private static final String CREATE_TABLE_CROWD_SOURCING_ASKED = "CREATE TABLE CrowdSourcingAsked ("
        + "crowdsourcingaskedId INTEGER NULL);";

	
	/**
	 * crowdsourcingId keeps its capital I; SQLite matches column names without regard to case, so
	 * CROWD_SOURCING_ID and any lowercase spelling reach the same column. The last ask date is
	 * INTEGER while the validity date is TEXT.
	 */
	private static final String CREATE_TABLE_CROWD_SOURCING = "CREATE TABLE CrowdSourcing ("
        + "crowdsourcingId INTEGER PRIMARY KEY, "
        + "crowdsourcinglatitude TEXT NULL, "
        + "crowdsourcinglongitude TEXT NULL, "
        + "crowdsourcingeventtypeid TEXT NULL, "
        + "crowdsourcingvaliditydate TEXT NULL, "
        + "crowdsourcingstreetid TEXT NULL, "
        + "crowdsourcingroadname TEXT NULL, "
        + "crowdsourcinglastaskdate INTEGER NULL);";



	/**
	 * FavoriteStop's favoritestopid is the AUTOINCREMENT row key; the stop, line, direction and
	 * server ids are plain INTEGER DEFAULT 0 columns.
	 */
	private static final String CREATE_TABLE_FAVORITE_STOP = "CREATE TABLE FavoriteStop ("
        + "favoritestopid INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "favoritestopstopid INTEGER DEFAULT 0,"
        + "favoritestopname TEXT NULL,"
        + "favoritestoplineid INTEGER DEFAULT 0,"
        + "favoritestoplinesens INTEGER DEFAULT 0,"
        + "favoritestopserverid INTEGER DEFAULT 0);";
	
	/**
	 * FavoriteLine keeps name and number as TEXT next to its AUTOINCREMENT id and its server id.
	 */
	private static final String CREATE_TABLE_FAVORITE_LINE = "CREATE TABLE FavoriteLine ("
        + "favoritelineid INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "favoritelinename TEXT NULL, "
        + "favoritelinenumber TEXT NULL, "
        + "favoritelineserverid INTEGER DEFAULT 0);";

	
	
	/**
	 * The favourite tables for bike stations, places, journeys and parkings each hold only an
	 * AUTOINCREMENT id and a server id defaulting to 0.
	 */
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


	/**
	 * Journey keeps start and arrival coordinates as TEXT, longitude before latitude, and the
	 * plan-trip response as BLOB; the last six columns are the ones upgrades 2, 3 and 8 add to
	 * older databases.
	 */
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
	/**
	 * JourneyDetailed points at its Journey through journeydetailedjourneyid by value only;
	 * duration, change and distance are INTEGER and the dates TEXT.
	 */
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
     * externaltrippointid is INTEGER PRIMARY KEY, so unlike TripPoint, which has no key, this
     * table cannot hold two rows with the same id. The other columns mirror TripPoint, plus
     * externaltrippointcityname.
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
     * SynchronizeFavoriteJourney tables created by upgradeToVersion2 or onCreate already have
     * these three columns; upgradeToVersion3 runs its copies through protectExecSQL, so their
     * refusal does not skip the RecordedTime, step, Stop, Journey and Place changes that follow.
     */
    private static final String ALTER_TABLE_SYNCHRONIZE_FAVORITE_JOURNEY_V3_1 = "ALTER TABLE SynchronizeFavoriteJourney ADD COLUMN synchronizefavoritetrackedtripid INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_SYNCHRONIZE_FAVORITE_JOURNEY_V3_2 = "ALTER TABLE SynchronizeFavoriteJourney ADD COLUMN synchronizefavoritejourneyjourneydetailedid INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_SYNCHRONIZE_FAVORITE_JOURNEY_V3_3 = "ALTER TABLE SynchronizeFavoriteJourney ADD COLUMN synchronizefavoritejourneychildjourneydetailedid INTEGER DEFAULT 0;";

	/**
	 * Column names of BikeStationAvailability; together with BIKESTATION_AVAILABILITY_ID they make
	 * up TABLE_BIKESTATION_AVAILABILITY_ALL_COLUMNS, in table order.
	 */
	public static final String BIKESTATION_AVAILABILITY_PLACEID = "bikestationavailabilityplaceid";

	public static final String BIKESTATION_AVAILABILITY_TIME = "bikestationavailabilitytime";

	public static final String BIKESTATION_AVAILABILITY_REFERENCE = "bikestationavailabilityreference";

	public static final String BIKESTATION_AVAILABILITY_STATUS = "bikestationavailabilitystatus";

	public static final String BIKESTATION_AVAILABILITY_FREEBIKES = "bikestationavailabilityfreebikes";

	public static final String BIKESTATION_AVAILABILITY_FREEPLACES = "bikestationavailabilityfreeplaces";

	/**
	 * Same columns and order as the onCreate statement; the place id, last here, is the column
	 * upgradeToVersion29 adds to older tables.
	 */
	private static final String CREATE_TABLE_BIKESTATION_AVAILABILITY = "CREATE TABLE BikeStationAvailability ("
        + "bikestationavailabilityid INTEGER NULL, "
        + "bikestationavailabilitytime TEXT NULL, "
        + "bikestationavailabilityreference INTEGER NULL, "
        + "bikestationavailabilitystatus TEXT NULL, "
        + "bikestationavailabilityfreebikes INTEGER NULL, "
        + "bikestationavailabilityfreeplaces INTEGER NULL, "
        + "bikestationavailabilityplaceid INTEGER NULL);";
	
	/**
	 * A Tracking table created by upgradeToVersion8 or onCreate already has
	 * trackinglasttoofardate, so there this ALTER is refused; upgradeToVersion42 contains the
	 * refusal through protectExecSQL.
	 */
	private static final String ALTER_TABLE_TRACKING_V42 = "ALTER TABLE Tracking ADD COLUMN trackinglasttoofardate TEXT NULL;";
    
	/**
	 * The TrackingNotification created by upgradeToVersion29 already includes both trip point
	 * columns, so the V40 ALTERs are refused on such a table and protectExecSQL absorbs that;
	 * upgradeToVersion40 runs V40_1 before V40_2.
	 */
	private static final String ALTER_TABLE_TRACKING_NOTIFICATION_V40_2 = "ALTER TABLE TrackingNotification ADD COLUMN trackingnotificationtrippointtype INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_TRACKING_NOTIFICATION_V40_1 = "ALTER TABLE TrackingNotification ADD COLUMN trackingnotificationtrippointid INTEGER DEFAULT 0;";

	

	/**
	 * One long string with the same columns and order as the onCreate JourneyDetailedSection
	 * statement; the piece ending in the comma after attributes joins the next piece without a
	 * space, which SQLite accepts. When a column is added, this text, onCreate and
	 * TABLE_JOURNEY_DETAILED_SECTION_ALL_COLUMNS each need the new name.
	 */
	private static final String CREATE_TABLE_JOURNEY_DETAILED_SECTION = "CREATE TABLE JourneyDetailedSection (journeydetailedsectionid INTEGER PRIMARY KEY AUTOINCREMENT, journeydetailedsectionjourneydetailedid INTEGER NULL, journeydetailedsectiontransportmode TEXT NULL, journeydetailedsectionduration INTEGER NULL, journeydetailedsectiondistance INTEGER NULL, journeydetailedsectionstartid INTEGER NULL, journeydetailedsectionstarttype INTEGER NULL, journeydetailedsectionstartdate TEXT NULL, journeydetailedsectionstartdatetype INTEGER DEFAULT 0, journeydetailedsectionendid INTEGER NULL, journeydetailedsectionendtype INTEGER NULL, journeydetailedsectionenddate TEXT NULL, journeydetailedsectionenddatetype INTEGER DEFAULT 0, journeydetailedsectionlineid INTEGER NULL, journeydetailedsectionvehiclejourneyref INTEGER DEFAULT 0, journeydetailedsectionislastvehiclejourney INTEGER DEFAULT 0, journeydetailedsectionprice TEXT NULL, journeydetailedsectiondirection INTEGER DEFAULT 0, journeydetailedsectionlaststopid INTEGER DEFAULT 0, journeydetailedsectioncoursecode TEXT NULL, journeydetailedsectiondiversion TEXT NULL, journeydetailedsectiongeometry TEXT NULL, journeydetailedsectionisdateextended INTEGER DEFAULT 0, journeydetailedsectionattributes TEXT NULL,"
			+ "journeydetailedsectiondestination TEXT NULL,journeydetailedsectioncodeactivity TEXT NULL, journeydetailedsectiontadcomment TEXT NULL, journeydetailedsectiontadmail TEXT NULL, journeydetailedsectiontadname TEXT NULL, journeydetailedsectiontadtel TEXT NULL, journeydetailedsectiontadurl TEXT NULL, journeydetailedsectionlinename TEXT NULL, journeydetailedsectionlinenumber TEXT NULL, journeydetailedsectionisdisrupted INTEGER DEFAULT 0, "
			+ "journeydetailedsectioncovpurl TEXT NULL, journeydetailedsectioncovpdriverimage TEXT NULL, journeydetailedsectioncovpdrivername TEXT NULL, journeydetailedsectioncovpfreeplaces INTEGER DEFAULT -1, journeydetailedsectioncovpopertaingdayimage TEXT NULL, journeydetailedsectioncovpopertaingdaytext TEXT NULL, journeydetailedsectioncovpprovidername TEXT NULL, journeydetailedsectioncovproundtrip TEXT NULL, journeydetailedsectioncovptripprice INTEGER DEFAULT -1, journeydetailedsectioncovptype TEXT NULL, "
			+ "journeydetailedsectionstartname TEXT NULL, journeydetailedsectionstartcityname TEXT NULL, journeydetailedsectionstartlatitude TEXT NULL, journeydetailedsectionstartlongitude TEXT NULL, journeydetailedsectionendname TEXT NULL, journeydetailedsectionendcityname TEXT NULL, journeydetailedsectionendlatitude TEXT NULL, journeydetailedsectionendlongitude TEXT NULL, journeydetailedsectioniselevated INTEGER DEFAULT 0);";
	
	/**
	 * Here, as in onCreate, journeydetailedstepdirection is INTEGER NULL, whereas
	 * ALTER_TABLE_JOURNEY_DETAILED_STEP_V26_1 adds it with DEFAULT 0.
	 */
	private static final String CREATE_TABLE_JOURNEY_DETAILED_STEP = "CREATE TABLE JourneyDetailedStep (journeydetailedstepid INTEGER PRIMARY KEY AUTOINCREMENT, journeydetailedstepjourneydetailedsectionid INTEGER NULL, journeydetailedstepduration INTEGER NULL, journeydetailedstepdistance INTEGER NULL, journeydetailedstepstartid INTEGER NULL, journeydetailedstepstarttype INTEGER NULL, journeydetailedstepstartdate TEXT NULL, journeydetailedstepstartlatitude TEXT NULL, journeydetailedstepstartlongitude TEXT NULL, journeydetailedstependid INTEGER NULL, journeydetailedstependtype INTEGER NULL, journeydetailedstependdate TEXT NULL, journeydetailedstependlatitude TEXT NULL, journeydetailedstependlongitude TEXT NULL, journeydetailedstepstartdatetype INTEGER DEFAULT 0, journeydetailedstependdatetype INTEGER DEFAULT 0, journeydetailedstepstartname TEXT NULL, journeydetailedstependname TEXT NULL, journeydetailedstepstartcityname TEXT NULL, journeydetailedstependcityname TEXT NULL, journeydetailedstepstreetsectionid TEXT NULL, journeydetailedstepgeometry TEXT NULL, journeydetailedstepmagneticdirection INTEGER DEFAULT 0, journeydetailedsteprelativedirection INTEGER DEFAULT 0, journeydetailedsteppathtype TEXT NULL, journeydetailedstepdirection INTEGER NULL, journeydetailedsteptrafficstate INTEGER DEFAULT 0, journeydetailedsteppathsubtype TEXT NULL, journeydetailedstepelevationstart INTEGER DEFAULT 0, journeydetailedstepelevationend INTEGER DEFAULT 0, journeydetailedstepelevationdistance INTEGER DEFAULT 0);";
	
	/**
	 * Line stores its picture as BLOB and its map URL as TEXT; lineid is a supplied rowid alias.
	 */
	private static final String CREATE_TABLE_LINE = "CREATE TABLE Line (lineid INTEGER PRIMARY KEY, linenetworkid INTEGER NULL, linetransportmodeid INTEGER NULL, linetransportid INTEGER NULL, linename TEXT NULL, linenumber TEXT NULL, linepicture BLOB NULL, linemapurl TEXT NULL);";
	
	/**
	 * LineHistory keeps a count and an INTEGER timestamp per line id, with an AUTOINCREMENT id of
	 * its own.
	 */
	private static final String CREATE_TABLE_LINE_HISTORY = "CREATE TABLE LineHistory (linehistoryid INTEGER PRIMARY KEY AUTOINCREMENT, linehistorylineid INTEGER NULL, linehistorycount INTEGER NULL, linehistorytimestamp INTEGER NULL);";
	
	/**
	 * LineSens holds a line id, a direction value and its name with no key, so nothing prevents
	 * the same line and direction pair appearing twice.
	 */
	private static final String CREATE_TABLE_LINE_SENS = "CREATE TABLE LineSens (linesenslineid INTEGER NULL, linesenssens INTEGER NULL, linesensname TEXT NULL);";
	
	/**
	 * LineStop joins lines and stops with an order, a direction and a first flag; it has no key,
	 * so one stop can appear under many lines and one line many times.
	 */
	private static final String CREATE_TABLE_LINE_STOP = "CREATE TABLE LineStop (linestoplineid INTEGER NULL, linestopstopid INTEGER NULL, linestoporder INTEGER NULL, linestopdirection INTEGER NULL, linestopfirst INTEGER NULL);";
	
	/**
	 * Modes has no key, so one modes id can map to several transport mode ids, one row per pair.
	 */
	private static final String CREATE_TABLE_MODES = "CREATE TABLE Modes (modesid INTEGER NULL, modestransportmodeid INTEGER NULL);";
	
	/**
	 * Network's TEXT transport id is added to older databases by upgradeToVersion16.
	 */
	private static final String CREATE_TABLE_NETWORK = "CREATE TABLE Network (networkid INTEGER PRIMARY KEY, networkname TEXT NULL, networktransportid TEXT NULL, networkpicture BLOB NULL);";
	
	/**
	 * Same eight columns as TABLE_OD_HISTORY_ALL_COLUMNS in the same order; the last three already
	 * appear in the table upgradeToVersion14 creates.
	 */
	private static final String CREATE_TABLE_OD_HISTORY = "CREATE TABLE ODHistory (odhistoryid INTEGER PRIMARY KEY AUTOINCREMENT, odhistoryodid INTEGER NULL, odhistoryodtype INTEGER NULL, odhistorycount INTEGER NULL, odhistorytimestamp INTEGER NULL, odhistorystreetnumber INTEGER NULL, odhistorylatitude TEXT NULL, odhistorylongitude TEXT NULL);";
	
	/**
	 * ParkingAvailability has no key; the place id at the end is the column upgradeToVersion30
	 * adds to older tables.
	 */
	private static final String CREATE_TABLE_PARKING_AVAILABILITY = "CREATE TABLE ParkingAvailability (parkingavailabilityid INTEGER NULL, parkingavailabilitytime TEXT NULL, parkingavailabilityreference INTEGER NULL, parkingavailabilitystatus TEXT NULL, parkingavailabilityfreeplaces INTEGER NULL, parkingavailabilitybikecapacity INTEGER NULL, parkingavailabilitycarcapacity INTEGER NULL, parkingavailabilitymotorbikecapacity INTEGER NULL, parkingavailabilityplaceid INTEGER NULL);";

	/**
	 * The same text runs in upgradeToVersion30 and, after a drop, in upgradeToVersion35.
	 */
	private static final String CREATE_TABLE_PINED_FAVORITE = "CREATE TABLE pinedfavorite (pinedfavoriteid INTEGER PRIMARY KEY AUTOINCREMENT, pinedfavoritetrippointid INTEGER DEFAULT 0, pinedfavoritelineid INTEGER DEFAULT 0, pinedfavoritesensid INTEGER NULL, pinedfavoritetype INTEGER NULL, pinedfavoriteposition INTEGER NULL);";

	/**
	 * Place keeps its coordinates as TEXT; the last three columns come from upgrades 2, 3 and 4 on
	 * older databases.
	 */
	private static final String CREATE_TABLE_PLACE = "CREATE TABLE Place (placeid INTEGER PRIMARY KEY, placecityid INTEGER NULL, placename TEXT NULL, placelatitude TEXT NULL, placelongitude TEXT NULL, placelpimportid INTEGER DEFAULT 0, placecategorytype INTEGER DEFAULT 0,placenamephonetic TEXT NULL);";

	/**
	 * Same columns as ALTER_TABLE_POSITION_V34_2 and the onCreate statement.
	 */
	private static final String CREATE_TABLE_POSITION = "CREATE TABLE Position (positionid INTEGER PRIMARY KEY AUTOINCREMENT, positiongmttimestamp VARCHAR, positionlatitude REAL, positionlongitude REAL, positionaltitude REAL, positionaccuracy REAL, positionspeed REAL, positionbearing REAL);";
	
	/**
	 * publictransitid is the AUTOINCREMENT key; publictransitfavoriteid is a plain INTEGER DEFAULT
	 * 0 column.
	 */
	private static final String CREATE_TABLE_PUBLIC_TRANSIT_FAVORITE = "CREATE TABLE publictransitfavorite (publictransitid INTEGER PRIMARY KEY AUTOINCREMENT, publictransitfavoriteid INTEGER DEFAULT 0, publictransitfavoritelineid INTEGER DEFAULT 0, publictransitfavoritesensid INTEGER DEFAULT 0);";
	
	/**
	 * RecordedTime holds seven nullable TEXT timestamps and no key; four of them reach older
	 * databases through upgrades 2, 3 and 29.
	 */
	private static final String CREATE_TABLE_RECORDED_TIME = "CREATE TABLE RecordedTime (recordedtimebikestationavailability TEXT NULL, recordedtimeparkingavailability TEXT NULL, recordedtimedisruptionavailability TEXT NULL, recordedtimedisruptioneventsavailability TEXT NULL, recordedtimefavoritedisruptionavailability TEXT NULL, recordedtimetrackingavailability TEXT NULL, recordedtimeroadeventsavailability TEXT NULL);";

	/**
	 * RoadTrafficAsset and RoadTrafficEvent each pair an AUTOINCREMENT id with a TEXT identifier;
	 * upgradeToVersion38 creates both on older databases.
	 */
	private static final String CREATE_TABLE_ROAD_TRAFFIC_ASSET	= "CREATE TABLE RoadTrafficAsset (roadtrafficassetId INTEGER PRIMARY KEY AUTOINCREMENT, roadtrafficassetidentifier TEXT NULL, roadtrafficassetlatitude TEXT NULL, roadtrafficassetlongitude TEXT NULL, roadtrafficassetupdateddate TEXT NULL, roadtrafficassetroadname TEXT NULL, roadtrafficassetstate TEXT NULL, roadtrafficassetdescription TEXT NULL);";
	
	private static final String CREATE_TABLE_ROAD_TRAFFIC_EVENT = "CREATE TABLE RoadTrafficEvent (roadtrafficeventId INTEGER PRIMARY KEY AUTOINCREMENT, roadtrafficeventidentifier TEXT NULL, roadtrafficeventlatitude TEXT NULL, roadtrafficeventlongitude TEXT NULL, roadtrafficeventstarttime TEXT NULL, roadtrafficeventendtime TEXT NULL, roadtrafficeventroadname TEXT NULL, roadtrafficeventtype TEXT NULL, roadtrafficeventdescription TEXT NULL);";

	/**
	 * ServiceLog's bandwidth consumption is INTEGER; upgradeToVersion2 creates the table on older
	 * databases.
	 */
	private static final String CREATE_TABLE_SERVICE_LOG = "CREATE TABLE ServiceLog (servicelogid INTEGER PRIMARY KEY, servicelogname TEXT NULL, servicelogdate TEXT NULL, servicelogbandwidthconsumption INTEGER NULL);";
	
	/**
	 * Every State column is NOT NULL without a default, so each insert must supply all five values
	 * or SQLite rejects it.
	 */
	private static final String CREATE_TABLE_STATE = "CREATE TABLE State (statedata INTEGER NOT NULL, stategps INTEGER NOT NULL, stategpsstatus INTEGER NOT NULL, statenetwork INTEGER NOT NULL, statebattery INTEGER NOT NULL);";

	/**
	 * The two concatenated halves join after a comma with no space, which SQLite accepts.
	 */
	private static final String CREATE_TABLE_STOP = "CREATE TABLE Stop (stopid INTEGER PRIMARY KEY, stopcityid INTEGER NULL, stoplogicalid INTEGER NULL, stoptransportid INTEGER NULL, stopname TEXT NULL, stoplatitude TEXT NULL, stoplongitude TEXT NULL, stoplogicalname TEXT NULL," +
			"stopnamephonetic TEXT NULL,stoplogicalnamephonetic TEXT NULL, stopwithinperimeter INTEGER DEFAULT 0, stopvirtual INTEGER DEFAULT 0);";


	/**
	 * streetstartnumber and streetendnumber are INTEGER NULL here, while upgradeToVersion4 adds
	 * them with DEFAULT 0.
	 */
	private static final String CREATE_TABLE_STREET = "CREATE TABLE Street (streetid INTEGER PRIMARY KEY, streetname TEXT NULL, streetcityid INTEGER NULL, streetadd INTEGER DEFAULT 0, streetstartnumber INTEGER NULL, streetendnumber INTEGER NULL, streetnamephonetic TEXT NULL);";
		
	/**
	 * The synchronize tables have no key and default every column to 0; each pairs an id with an
	 * add column.
	 */
	private static final String CREATE_TABLE_SYNCHRONIZE_FAVORITE_BIKE_STATION = "CREATE TABLE SynchronizeFavoriteBikeStation (synchronizefavoritebikestationid INTEGER DEFAULT 0, synchronizefavoritebikestationadd INTEGER DEFAULT 0);";
	
	private static final String CREATE_TABLE_SYNCHRONIZE_FAVORITE_JOURNEY = "CREATE TABLE SynchronizeFavoriteJourney (synchronizefavoritejourneyjourneyid INTEGER DEFAULT 0, synchronizefavoritejourneyplantripid INTEGER DEFAULT 0, synchronizefavoritejourneysubscriptionid INTEGER DEFAULT 0, synchronizefavoritejourneyistracked INTEGER DEFAULT 0, synchronizefavoritejourneyadd INTEGER DEFAULT 0, synchronizefavoritetrackedtripid INTEGER DEFAULT 0, synchronizefavoritejourneyjourneydetailedid INTEGER DEFAULT 0, synchronizefavoritejourneychildjourneydetailedid INTEGER DEFAULT 0);";
	
	private static final String CREATE_TABLE_SYNCHRONIZE_FAVORITE_LINE = "CREATE TABLE SynchronizeFavoriteLine (synchronizefavoritelineid INTEGER DEFAULT 0, synchronizefavoritelinedirection INTEGER DEFAULT 0, synchronizefavoritelineadd INTEGER DEFAULT 0);";
	
	private static final String CREATE_TABLE_SYNCHRONIZE_FAVORITE_PLACE = "CREATE TABLE SynchronizeFavoritePlace (synchronizefavoriteplaceid INTEGER DEFAULT 0, synchronizefavoriteplaceadd INTEGER DEFAULT 0);";
	
	private static final String CREATE_TABLE_SYNCHRONIZE_FAVORITE_STOP = "CREATE TABLE SynchronizeFavoriteStop (synchronizefavoritestopid INTEGER DEFAULT 0, synchronizefavoritestopadd INTEGER DEFAULT 0);";
	
	private static final String CREATE_TABLE_SYNCHRONIZE_FAVORITE_STREET = "CREATE TABLE SynchronizeFavoriteStreet (synchronizefavoritestreetid INTEGER DEFAULT 0, synchronizefavoritestreetnumber INTEGER DEFAULT 0, synchronizefavoritestreetadd INTEGER DEFAULT 0);";
	
	/**
	 * trackingpursued and trackinglasttoofardate are already present here and in the
	 * upgradeToVersion8 create, so the later steps that add them are refused on such tables and
	 * protectExecSQL absorbs it.
	 */
	private static final String CREATE_TABLE_TRACKING = "CREATE TABLE Tracking (trackingid INTEGER PRIMARY KEY AUTOINCREMENT, trackingjourneyid INTEGER DEFAULT 0, " +
			"trackingjourneydetailedid INTEGER DEFAULT 0, trackinginitialdeparturedate TEXT NULL, trackinginitialarrivaldate TEXT NULL, " +
			"trackinglastdeparturetoolatedate TEXT NULL, trackinglastarrivaltoolatedate TEXT NULL, trackinglastmissedconnectiondate TEXT NULL, " +
			"trackinglasttoofardate TEXT NULL, trackingended INTEGER DEFAULT 0, trackingpursued INTEGER DEFAULT 0 );";
	
	/**
	 * Includes the trip point id and type, so the V40 ALTERs are refused on tables created from
	 * this text or from the v29 create.
	 */
	private static final String CREATE_TABLE_TRACKING_NOTIFICATION = "CREATE TABLE TrackingNotification (trackingnotificationid INTEGER PRIMARY KEY AUTOINCREMENT, trackingnotificationtrackingid INTEGER DEFAULT 0, " +
			"trackingnotificationdatetime TEXT NULL,trackingnotificationtitle TEXT NULL,trackingnotificationmessage TEXT NULL, " +
			"trackingnotificationdelay INTEGER DEFAULT 0, trackingnotificationtype TEXT NULL, trackingnotificationtrippointid INTEGER DEFAULT 0, " +
			"trackingnotificationtrippointtype INTEGER DEFAULT 0 );";
	
	private static final String CREATE_TABLE_TRANSPORT = "CREATE TABLE Transport (transportid INTEGER PRIMARY KEY, transportname TEXT NULL, transporttransportid TEXT NULL, transportpicture BLOB NULL);";
	
	private static final String CREATE_TABLE_TRANSPORT_MODE = "CREATE TABLE TransportMode (transportmodeid INTEGER PRIMARY KEY, transportmodename TEXT NULL, transportmodetext TEXT NULL);";

	/**
	 * TripPoint has no key, so the same trippointid can appear under several trippointtype values
	 * and even twice under one type; the phonetic UPDATE statements below match on id and type
	 * together.
	 */
	private static final String CREATE_TABLE_TRIP_POINT = "CREATE TABLE TripPoint(trippointid INTEGER DEFAULT 0, trippointtype INTEGER DEFAULT 0, trippointname TEXT NULL, trippointlocalityid INTEGER DEFAULT 0, trippointphonetic TEXT NULL, trippointlongitude TEXT NULL, trippointlatitude TEXT NULL, trippointstartnumroad INTEGER DEFAULT 0, trippointendnumroad INTEGER DEFAULT 0, trippointroadlength INTEGER DEFAULT 0, trippointcategorytype INTEGER DEFAULT 0, trippointlocalitycost INTEGER DEFAULT 0, trippointtransportcost INTEGER DEFAULT 0, trippointusercost INTEGER DEFAULT 0, trippointtypeorder INTEGER DEFAULT 0 );";
	
	/**
	 * usermail is NOT NULL without a default, so every User insert must supply it; the remaining
	 * columns are nullable or default to 0.
	 */
	private static final String CREATE_TABLE_USER = "CREATE TABLE User (usermail TEXT NOT NULL, userstreetid INTEGER, userstreetnumber INTEGER, userhometype INTEGER, userhomelat TEXT NULL, userhomelng TEXT NULL, userworkstreetid INTEGER, userworkstreetnumber INTEGER, userworktype INTEGER, userworklat TEXT NULL, userworklng TEXT NULL, userpassword TEXT, userjourneyhour TEXT, userjourneytype INTEGER, userjourneymode INTEGER, userhourhour TEXT, userhourtype INTEGER, useradd INTEGER DEFAULT 0, userabnid INTEGER DEFAULT 0, usertimedelta INTEGER DEFAULT 0, userlasttimeuse TEXT NULL, usercarsandmetype INTEGER DEFAULT 0, userbikesandmetype INTEGER DEFAULT 0, userwalkingandmetype INTEGER DEFAULT 0, userpublictransportandmetype INTEGER DEFAULT 0, usercommitmenttypes TEXT NULL, userdeviceid TEXT NULL ,userservertime TEXT NULL);";

	/**
	 * NotificationAlert names its line column plain lineid, the same name Line uses for its key,
	 * so a query joining both tables has to qualify it.
	 */
	private static final String CREATE_TABLE_NOTIFICATION_ALERT = "CREATE TABLE NotificationAlert (notificationalertid INTEGER PRIMARY KEY AUTOINCREMENT, directionline INTEGER DEFAULT 0, lineid INTEGER DEFAULT 0 );";
	
	/**
	 * Links a notification history id to a disruption ref and a viewed flag, all defaulting to 0;
	 * the id is a supplied rowid alias.
	 */
	private static final String CREATE_TABLE_NOTIFICATION_DISRUPTION_HISTORY = "CREATE TABLE NotificationDisruptionHistory (notificationdisruptionhistoryid INTEGER PRIMARY KEY, " +
			"notificationdisruptionhistorynotificationhistoryid INTEGER DEFAULT 0, notificationdisruptionhistorydisruptionref INTEGER DEFAULT 0, notificationdisruptionhistoryviewed INTEGER DEFAULT 0); ";


	/**
	 * UserSourcing stores the server id as INTEGER and the event type, street and status ids as
	 * TEXT.
	 */
	private static final String CREATE_TABLE_USER_SOURCING = "CREATE TABLE UserSourcing (usersourcingid INTEGER PRIMARY KEY, usersourcingserverid INTEGER, usersourcinglatitude TEXT NULL, usersourcinglongitude TEXT NULL, usersourcingeventtypeid TEXT NULL, usersourcingcreationdate TEXT NULL, usersourcingstreetid TEXT NULL,usersourcingstatusid TEXT NULL);";
	
	public static final String CROWD_SOURCING_ID = "crowdsourcingId";
	
	public static final String CROWD_SOURCING_STREET_ID = "crowdsourcingstreetid";
	
	public static final String CROWD_SOURCING_ROAD_NAME = "crowdsourcingroadname";

	public static final String CROWD_SOURCING_LATITUDE = "crowdsourcinglatitude";
	
	public static final String CROWD_SOURCING_LONGITUDE = "crowdsourcinglongitude";
	
	public static final String CROWD_SOURCING_EVENT_TYPE_ID = "crowdsourcingeventtypeid";
	
	/**
	 * Maps to crowdsourcingvaliditydate, the only validity date column the table has.
	 */
	public static final String CROWD_SOURCING_END_VALIDITY_DATE = "crowdsourcingvaliditydate";
	
	/**
	 * The last ask date is an INTEGER column, unlike the TEXT validity date in the same table.
	 */
	public static final String CROWD_SOURCING_LAST_ASK_DATE = "crowdsourcinglastaskdate";

	/**
	 * The single column of CrowdSourcingAsked, also spelled with a capital I.
	 */
	public static final String CROWD_SOURCING_ASKED_ID = "crowdsourcingaskedId";

	/**
	 * Disruption and disruption event column names; the _MS keys name the INTEGER millisecond
	 * copies of the TEXT validity dates.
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
	 * Columns of the Db table, listed in TABLE_DB_ALL_COLUMNS in this same order.
	 */
	public static final String DB_NETWORK_NAME = "dbnetworkname";

	public static final String DB_NETWORK_VERSION = "dbnetworkversion";

	public static final String DB_NETWORK_FORMAT = "dbnetworkformat";
	
	public static final String DB_UPDATE_DATE = "dbupdatedate";

	public static final String DB_APP_VERSION = "dbappversion";


	
	/**
	 * Line, LineHistory, LineSens and LineStop column names; the value lineid is also what
	 * NOTIFICATION_ALERT_LINE_ID holds.
	 */
	public static final String LINE_ID="lineid";
	public static final String LINE_NETWORKID="linenetworkid";
	public static final String LINE_NAME="linename";
	public static final String LINE_NUMBER="linenumber";
	public static final String LINE_PICTURE="linepicture";
	public static final String LINE_HISTORY_ID="linehistoryid";
	public static final String LINE_HISTORY_LINE_ID="linehistorylineid";
	public static final String LINE_HISTORY_TIMESTAMP="linehistorytimestamp";
	public static final String LINE_HISTORY_COUNT="linehistorycount";
	public static final String LINE_SENS_LINEID="linesenslineid";
	public static final String LINE_SENS_SENS="linesenssens";
	public static final String LINE_SENS_NAME="linesensname";
	public static final String LINE_STOP_LINEID="linestoplineid";
	public static final String LINE_STOP_STOPID="linestopstopid";//C'est l'id d'un arret, il peut se trouver dans différent ligne.
	public static final String LINE_STOP_ORDER="linestoporder";
	public static final String LINE_STOP_DIRECTION="linestopdirection";
	public static final String LINE_STOP_FIRST="linestopfirst";
	public static final String LINE_MAPURL="linemapurl";
	
	//SECTION JOURNEY_ID---------------------------------
	public static final String JOURNEY_ID="journeyid";
	/**
	 * Journey column names; start and arrival coordinates name TEXT columns and the ids INTEGER
	 * ones.
	 */
	public static final String JOURNEY_TYPE="journeytype";
	public static final String JOURNEY_STARTTYPE="journeystarttype";
	public static final String JOURNEY_STARTID="journeystartid";
	public static final String JOURNEY_STARTLATITUDE="journeystartlatitude";
	public static final String JOURNEY_STARTLONGITUDE="journeystartlongitude";
	public static final String JOURNEY_STARTNAME="journeystartname";
	public static final String JOURNEY_STARTNUMBER="journeystartnumber";
	public static final String JOURNEY_STARTCITYNAME="journeystartcityname";
	public static final String JOURNEY_STARTCITYID="journeystartcityid";
	public static final String JOURNEY_ARRIVALTYPE="journeyarrivaltype";
	public static final String JOURNEY_ARRIVALID="journeyarrivalid";
	public static final String JOURNEY_ARRIVALLATITUDE="journeyarrivallatitude";
	public static final String JOURNEY_ARRIVALLONGITUDE="journeyarrivallongitude";
	public static final String JOURNEY_ARRIVALNAME="journeyarrivalname";
	public static final String JOURNEY_ARRIVALNUMBER="journeyarrivalnumber";
	public static final String JOURNEY_ARRIVALCITYNAME="journeyarrivalcityname";
	public static final String JOURNEY_ARRIVALCITYID="journeyarrivalcityid";
	/**
	 * Names a BLOB column, so a cursor reads it with getBlob rather than getString.
	 */
	public static final String JOURNEY_PLANTRIP_RESPONSE="journeyplantripresponse";
	public static final String JOURNEY_IS_TRACKED="journeyistracked";
	/**
	 * Defaults to 0 for journeys stored before version 3.
	 */
	public static final String JOURNEY_TRACKING_PARENT_JOURNEY_ID="journeytrackingparentjourneyid";
	public static final String JOURNEY_DATETIME="journeydatetime";
	public static final String JOURNEY_MODEID="journeymodeid";
	public static final String JOURNEY_MODESID="journeymodesid";
	public static final String JOURNEY_SAVED_BY_USER ="journeysavedbyuser";
	
	/**
	 * JourneyDetailed column names; JOURNEY_DETAILED_JOURNEYID holds the owning Journey's id by
	 * value.
	 */
	public static final String JOURNEY_DETAILED_ID="journeydetailedid";
	public static final String JOURNEY_DETAILED_JOURNEYID="journeydetailedjourneyid";
	public static final String JOURNEY_DETAILED_NUM="journeydetailednum";
	public static final String JOURNEY_DETAILED_DURATION="journeydetailedduration";
	public static final String JOURNEY_DETAILED_DISTANCE="journeydetaileddistance";
	public static final String JOURNEY_DETAILED_DEPARTUREDATE="journeydetaileddeparturedate";
	public static final String JOURNEY_DETAILED_ARRIVALDATE="journeydetailedarrivaldate";
	public static final String JOURNEY_DETAILED_CHANGE="journeydetailedchange";
	public static final String JOURNEY_DETAILED_MODEID="journeydetailedmodeid";
	public static final String JOURNEY_DETAILED_IS_PLANNED="journeydetailedisplanned";
	public static final String JOURNEY_DETAILED_IS_TRACKED="journeydetailedistracked";
	/**
	 * BLOB column, like the one JOURNEY_PLANTRIP_RESPONSE names.
	 */
	public static final String JOURNEY_DETAILED_PLANTRIP_RESPONSE="journeydetailedplantripresponse";
	public static final String JOURNEY_DETAILED_CACHE_DATA="journeydetailedcachedata";
	public static final String JOURNEY_DETAILED_PRICE="journeydetailedprice";
	public static final String JOURNEY_DETAILED_DATETIME="journeydetaileddatetime";
	public static final String JOURNEY_DETAILED_REQUEST_URL="journeydetailedrequesturl";
	public static final String JOURNEY_DETAILED_SYNTHESIS_NUM="journeydetailedsynthesisnum";
	
	/**
	 * JourneyDetailedSection column names, declared here in an order unrelated to the table's own.
	 */
	public static final String JOURNEY_DETAILED_SECTION_ID="journeydetailedsectionid";
	public static final String JOURNEY_DETAILED_SECTION_LASTSTOPID="journeydetailedsectionlaststopid";
	public static final String JOURNEY_DETAILED_SECTION_ENDLONGITUDE="journeydetailedsectionendlongitude";
	public static final String JOURNEY_DETAILED_SECTION_JOURNEYDETAILEDID="journeydetailedsectionjourneydetailedid";
	public static final String JOURNEY_DETAILED_SECTION_ENDCITYNAME="journeydetailedsectionendcityname";
	public static final String JOURNEY_DETAILED_SECTION_STARTCITYNAME="journeydetailedsectionstartcityname";
	public static final String JOURNEY_DETAILED_SECTION_VEHICLEJOURNEYREF="journeydetailedsectionvehiclejourneyref";
	public static final String JOURNEY_DETAILED_SECTION_LINEID="journeydetailedsectionlineid";
	public static final String JOURNEY_DETAILED_SECTION_LINENAME="journeydetailedsectionlinename";
	public static final String JOURNEY_DETAILED_SECTION_LINENUMBER="journeydetailedsectionlinenumber";
	public static final String JOURNEY_DETAILED_SECTION_ENDTYPE="journeydetailedsectionendtype";
	public static final String JOURNEY_DETAILED_SECTION_ENDNAME="journeydetailedsectionendname";
	public static final String JOURNEY_DETAILED_SECTION_ENDID="journeydetailedsectionendid";
	public static final String JOURNEY_DETAILED_SECTION_STARTNAME="journeydetailedsectionstartname";
	public static final String JOURNEY_DETAILED_SECTION_STARTTYPE="journeydetailedsectionstarttype";
	public static final String JOURNEY_DETAILED_SECTION_STARTID="journeydetailedsectionstartid";
	public static final String JOURNEY_DETAILED_SECTION_STARTLATITUDE="journeydetailedsectionstartlatitude";
	public static final String JOURNEY_DETAILED_SECTION_STARTLONGITUDE="journeydetailedsectionstartlongitude";
	public static final String JOURNEY_DETAILED_SECTION_DISTANCE="journeydetailedsectiondistance";
	public static final String JOURNEY_DETAILED_SECTION_DURATION="journeydetailedsectionduration";
	public static final String JOURNEY_DETAILED_SECTION_STARTDATETYPE="journeydetailedsectionstartdatetype";
	public static final String JOURNEY_DETAILED_SECTION_ISLASTVEHICLEJOURNEY="journeydetailedsectionislastvehiclejourney";
	public static final String JOURNEY_DETAILED_SECTION_TRANSPORTMODE="journeydetailedsectiontransportmode";
	public static final String JOURNEY_DETAILED_SECTION_ENDDATE="journeydetailedsectionenddate";
	public static final String JOURNEY_DETAILED_SECTION_PRICE="journeydetailedsectionprice";
	public static final String JOURNEY_DETAILED_SECTION_ATTRIBUTES="journeydetailedsectionattributes";
	public static final String JOURNEY_DETAILED_SECTION_DESTINATION="journeydetailedsectiondestination";
	public static final String JOURNEY_DETAILED_SECTION_STARTDATE="journeydetailedsectionstartdate";
	/**
	 * The last section column, added in version 44.
	 */
	public static final String JOURNEY_DETAILED_SECTION_ISELEVATED="journeydetailedsectioniselevated";
	public static final String JOURNEY_DETAILED_SECTION_ISDISRUPTED="journeydetailedsectionisdisrupted";
	public static final String JOURNEY_DETAILED_SECTION_DIVERSION="journeydetailedsectiondiversion";
	public static final String JOURNEY_DETAILED_SECTION_ENDLATITUDE="journeydetailedsectionendlatitude";
	public static final String JOURNEY_DETAILED_SECTION_CODEACTIVITY="journeydetailedsectioncodeactivity";
	public static final String JOURNEY_DETAILED_SECTION_TADCOMMENT="journeydetailedsectiontadcomment";
	public static final String JOURNEY_DETAILED_SECTION_TADMAIL="journeydetailedsectiontadmail";
	public static final String JOURNEY_DETAILED_SECTION_TADNAME="journeydetailedsectiontadname";
	public static final String JOURNEY_DETAILED_SECTION_TADTEL="journeydetailedsectiontadtel";
	public static final String JOURNEY_DETAILED_SECTION_TADURL="journeydetailedsectiontadurl";
	public static final String JOURNEY_DETAILED_SECTION_ENDDATETYPE="journeydetailedsectionenddatetype";
	public static final String JOURNEY_DETAILED_SECTION_ISDATEEXTENDED="journeydetailedsectionisdateextended";
	public static final String JOURNEY_DETAILED_SECTION_DIRECTION="journeydetailedsectiondirection";
	public static final String JOURNEY_DETAILED_SECTION_COURSE_CODE="journeydetailedsectioncoursecode";
	public static final String JOURNEY_DETAILED_SECTION_GEOMETRY="journeydetailedsectiongeometry";
	/**
	 * The covp keys; free places and trip price name INTEGER columns that default to -1, the rest
	 * TEXT columns.
	 */
	public static final String JOURNEY_DETAILED_SECTION_COVP_URL="journeydetailedsectioncovpurl";
	public static final String JOURNEY_DETAILED_SECTION_COVP_ROUNDTRIP="journeydetailedsectioncovproundtrip";
	public static final String JOURNEY_DETAILED_SECTION_COVP_TRIPPRICE="journeydetailedsectioncovptripprice";
	/**
	 * The constant name spells OPERATING while its value keeps the schema's opertaing spelling,
	 * and the value is what matches the column.
	 */
	public static final String JOURNEY_DETAILED_SECTION_COVP_OPERATINGDAYIMAGE="journeydetailedsectioncovpopertaingdayimage";
	public static final String JOURNEY_DETAILED_SECTION_COVP_OPERATINGDAYTEXT="journeydetailedsectioncovpopertaingdaytext";
	public static final String JOURNEY_DETAILED_SECTION_COVP_FREEPLACES="journeydetailedsectioncovpfreeplaces";
	public static final String JOURNEY_DETAILED_SECTION_COVP_PROVIDERNAME="journeydetailedsectioncovpprovidername";
	public static final String JOURNEY_DETAILED_SECTION_COVP_DRIVERNAME="journeydetailedsectioncovpdrivername";
	public static final String JOURNEY_DETAILED_SECTION_COVP_DRIVERIMAGE="journeydetailedsectioncovpdriverimage";
	public static final String JOURNEY_DETAILED_SECTION_COVP_TYPE="journeydetailedsectioncovptype";

	
	//SECTION JOURNEY_DETAILED_STEP---------------------------------	
	public static final String JOURNEY_DETAILED_STEP_ID="journeydetailedstepid";
	/**
	 * JourneyDetailedStep column names; a step points at its section through the column
	 * JOURNEY_DETAILED_STEP_JOURNEYDETAILEDSECTIONID names.
	 */
	public static final String JOURNEY_DETAILED_STEP_JOURNEYDETAILEDSECTIONID="journeydetailedstepjourneydetailedsectionid";
	/**
	 * Names a TEXT column, although it holds an id.
	 */
	public static final String JOURNEY_DETAILED_STEP_STREETSECTIONID="journeydetailedstepstreetsectionid";
	public static final String JOURNEY_DETAILED_STEP_DIRECTION="journeydetailedstepdirection";
	public static final String JOURNEY_DETAILED_STEP_GEOMETRY="journeydetailedstepgeometry";
	public static final String JOURNEY_DETAILED_STEP_DISTANCE="journeydetailedstepdistance";
	public static final String JOURNEY_DETAILED_STEP_DURATION="journeydetailedstepduration";
	public static final String JOURNEY_DETAILED_STEP_STARTDATETYPE="journeydetailedstepstartdatetype";
	public static final String JOURNEY_DETAILED_STEP_STARTNAME="journeydetailedstepstartname";
	public static final String JOURNEY_DETAILED_STEP_STARTTYPE="journeydetailedstepstarttype";
	public static final String JOURNEY_DETAILED_STEP_STARTID="journeydetailedstepstartid";
	public static final String JOURNEY_DETAILED_STEP_STARTCITYNAME="journeydetailedstepstartcityname";
	public static final String JOURNEY_DETAILED_STEP_STARTDATE="journeydetailedstepstartdate";
	public static final String JOURNEY_DETAILED_STEP_STARTLATITUDE="journeydetailedstepstartlatitude";
	public static final String JOURNEY_DETAILED_STEP_STARTLONGITUDE="journeydetailedstepstartlongitude";	
	public static final String JOURNEY_DETAILED_STEP_ENDDATETYPE="journeydetailedstependdatetype";
	public static final String JOURNEY_DETAILED_STEP_ENDNAME="journeydetailedstependname";
	public static final String JOURNEY_DETAILED_STEP_ENDTYPE="journeydetailedstependtype";
	public static final String JOURNEY_DETAILED_STEP_ENDID="journeydetailedstependid";
	public static final String JOURNEY_DETAILED_STEP_ENDCITYNAME="journeydetailedstependcityname";
	public static final String JOURNEY_DETAILED_STEP_ENDDATE="journeydetailedstependdate";
	public static final String JOURNEY_DETAILED_STEP_ENDLATITUDE="journeydetailedstependlatitude";
	public static final String JOURNEY_DETAILED_STEP_ENDLONGITUDE="journeydetailedstependlongitude";
	/**
	 * The three elevation columns, INTEGER DEFAULT 0, added in version 44.
	 */
	public static final String JOURNEY_DETAILED_STEP_ELEVATION_START="journeydetailedstepelevationstart";
	public static final String JOURNEY_DETAILED_STEP_ELEVATION_END="journeydetailedstepelevationend";
	public static final String JOURNEY_DETAILED_STEP_ELEVATION_DISTANCE="journeydetailedstepelevationdistance";
	public static final String JOURNEY_DETAILED_STEP_MAGNETIC_DIRECTION="journeydetailedstepmagneticdirection";
	public static final String JOURNEY_DETAILED_STEP_RELATIVE_DIRECTION="journeydetailedsteprelativedirection";
	public static final String JOURNEY_DETAILED_STEP_TRAFFIC_STATE="journeydetailedsteptrafficstate";
	public static final String JOURNEY_DETAILED_STEP_PATH_TYPE="journeydetailedsteppathtype";
	public static final String JOURNEY_DETAILED_STEP_PATH_SUBTYPE="journeydetailedsteppathsubtype";


	//SECTION FAVORITE Specific---------------------------------
	public static final String FAVORITE_SPECIFIC_ID="favoritespecificid";
	/**
	 * FavoriteSpecific column names; the reference id is the only INTEGER besides the key, the
	 * rest name TEXT columns.
	 */
	public static final String FAVORITE_SPECIFIC_NAME="favoritespecificname";
	public static final String FAVORITE_SPECIFIC_REF_ID="favoritespecificrefid";
	public static final String FAVORITE_SPECIFIC_TYPE="favoritespecifictype";
	public static final String FAVORITE_SPECIFIC_FAV_TYPE="favoritespecificfavtype"; 
	public static final String FAVORITE_SPECIFIC_LATITUDE="favoritespecificlatitude";
	public static final String FAVORITE_SPECIFIC_LONGITUDE="favoritespecificlongitude";

	//SECTION Disruption---------------------------------
	public static final String DISRUPTION_ID="disruptionid";
	/**
	 * Disruption rows have their own AUTOINCREMENT disruptionid and a separate INTEGER
	 * disruptionref value.
	 */
	public static final String DISRUPTION_REF="disruptionref";
	public static final String DISRUPTION_MAX_SEVERITY="disruptionmaxseverity";
	public static final String DISRUPTION_TYPE="disruptiontype";
	public static final String DISRUPTION_NAME="disruptionname";
	
	//SECTION Disruption_Event
	public static final String DISRUPTION_EVENT_ID_RECORD="disruptioneventidrecord";
	/**
	 * The column is declared TEXT by onCreate and by upgradeToVersion2.
	 */
	public static final String DISRUPTION_EVENT_VALUE="disruptioneventvalue";
	/**
	 * DISRUPTION_EVENT_TYPE_ID is the key of DisruptionEventType, while
	 * DISRUPTION_EVENT_TYPE_TYPE_ID names the DisruptionEvent column that holds such a key by
	 * value.
	 */
	public static final String DISRUPTION_EVENT_TYPE_ID="disruptioneventtypeid";
	public static final String DISRUPTION_EVENT_TYPE_ID_SITUATION="disruptioneventtypeidsituation";
	public static final String DISRUPTION_EVENT_TYPE_TYPE_ID="disruptioneventtypetypeid";
	public static final String DISRUPTION_EVENT_TYPE_ATTRIBUT_TYPE="disruptioneventtypeattributtype";
	public static final String DISRUPTION_EVENT_TYPE_QUALIFICATION="disruptioneventtypequalification";
	public static final String DISRUPTION_EVENT_TYPE_IS_LEVEL_1="disruptioneventtypeislevel1";
	public static final String DISRUPTION_EVENT_TYPE_IS_LEVEL_2="disruptioneventtypeislevel2";
	public static final String DISRUPTION_EVENT_TYPE_IS_PRE_TRIP="disruptioneventtypeispretrip";
	public static final String DISRUPTION_EVENT_START_DATE="disruptioneventstartdate";	
	public static final String DISRUPTION_EVENT_LATITUDE="disruptioneventlatitude";
	public static final String DISRUPTION_EVENT_LONGITUDE="disruptioneventlongitude";

	
	//SECTION Disruption_Line---------------------------------
	public static final String DISRUPTION_LINE_ID="disruptionlineid";
	/**
	 * DisruptionLine column names; TABLE_DISRUPTION_LINE_ALL_COLUMNS lists the service level name
	 * before sens, the reverse of the table order.
	 */
	public static final String DISRUPTION_LINE_DISRUPTION_ID="disruptionlinedisruptionid";
	public static final String DISRUPTION_LINE_LINE_ID="disruptionlinelineid";
	public static final String DISRUPTION_LINE_SENS="disruptionlinesens";
	public static final String DISRUPTION_LINE_SERVICE_LEVEL_ID="disruptionlineservicelevelid";
	public static final String DISRUPTION_LINE_SERVICE_LEVEL_NAME="disruptionlineservicelevelname";
	
	//SECTION Disruption_Stop---------------------------------
	public static final String DISRUPTION_STOP_ID="disruptionstopid";
	/**
	 * DisruptionStop column names, in table order.
	 */
	public static final String DISRUPTION_STOP_DISRUPTION_ID="disruptionstopdisruptionid";
	public static final String DISRUPTION_STOP_STOP_ID="disruptionstopstopid";
	public static final String DISRUPTION_STOP_SERVICE_LEVEL_ID="disruptionstopservicelevelid";
	public static final String DISRUPTION_STOP_SERVICE_LEVEL_NAME="disruptionstopservicelevelname";
	
	//SECTION FAVORITE LINE ---------------------------------
	public static final String FAVORITE_SERVER_LINE_ID="favoritelineserverid";
	/**
	 * FavoriteLine column names; FAVORITE_LINE_ID is the AUTOINCREMENT row key and
	 * FAVORITE_SERVER_LINE_ID the server id defaulting to 0.
	 */
	public static final String FAVORITE_LINE_ID="favoritelineid";
	public static final String FAVORITE_LINE_NUMBER="favoritelinenumber";
	public static final String FAVORITE_LINE_NAME="favoritelinename";
	
	//SECTION FAVORITE STOP ---------------------------------
	public static final String FAVORITE_SERVER_STOP_ID = "favoritestopserverid";
	/**
	 * In the table, favoritestopid is the AUTOINCREMENT row key, while favoritestopstopid holds
	 * the stop id added in version 13.
	 */
	public static final String FAVORITE_STOP_ID = "favoritestopid";					// id stop
	public static final String FAVORITE_STOP_LINE_SENS = "favoritestoplinesens";
	public static final String FAVORITE_STOP_LINE_ID = "favoritestoplineid";			// id line
	public static final String FAVORITE_STOP_NAME = "favoritestopname";
	public static final String FAVORITE_STOP_STOP_ID = "favoritestopstopid";			// id stop point
	
	//SECTION FAVORITES STATIC ---------------------------------
	public static final String FAVORITE_SERVER_PLACE_ID="favoriteplaceserverid";
	/**
	 * Place, street, bike station and parking favourite column names; each of these tables has an
	 * AUTOINCREMENT id and a server id.
	 */
	public static final String FAVORITE_PLACE_ID="favoriteplaceid";
	public static final String FAVORITE_SERVER_STREET_ID="favoritestreetserverid";
	public static final String FAVORITE_STREET_ID="favoritestreetid";
	/**
	 * The key of FavoriteStreet; FAVORITE_STREET_ID names a plain column whose values can repeat.
	 */
	public static final String FAVORITE_STREET_PRIMARY_ID="favoritestreetprimaryid";
	public static final String FAVORITE_STREET_NUMBER="favoritestreetnumber";
	public static final String FAVORITE_STREET_LATITUDE="favoritestreetlatitude";
	public static final String FAVORITE_STREET_LONGITUDE="favoritestreetlongitude";
	public static final String FAVORITE_SERVER_BIKESTATION_ID="favoritebikestationserverid";
	public static final String FAVORITE_BIKESTATION_ID="favoritebikestationid";
	public static final String FAVORITE_SERVER_PARKING_ID="favoriteparkingserverid";
	public static final String FAVORITE_PARKING_ID="favoriteparkingid";
	
	//SECTION FAVORITES JOURNEY ---------------------------------
	public static final String FAVORITE_SERVER_JOURNEY_ID="favoritejourneyserverid";
	/**
	 * FavoriteJourney's AUTOINCREMENT key; FAVORITE_SERVER_JOURNEY_ID names the server id beside
	 * it.
	 */
	public static final String FAVORITE_JOURNEY_ID="favoritejourneyid";

	/**
	 * externalTripPoint column names, the same set as the TRIP_POINT keys with an external prefix,
	 * plus the city name.
	 */
	public static final String EXTERNAL_TRIP_POINT_ID = "externaltrippointid";
	public static final String EXTERNAL_TRIP_POINT_NAME = "externaltrippointname";
	public static final String EXTERNAL_TRIP_POINT_TRANSPORT_COST = "externaltrippointtransportcost";
	public static final String EXTERNAL_TRIP_POINT_USER_COST = "externaltrippointusercost";
	public static final String EXTERNAL_TRIP_POINT_LOCALITY_COST = "externaltrippointlocalitycost";
	public static final String EXTERNAL_TRIP_POINT_LATITUDE = "externaltrippointlatitude";
	public static final String EXTERNAL_TRIP_POINT_LONGITUDE = "externaltrippointlongitude";
	public static final String EXTERNAL_TRIP_POINT_CITY_NAME = "externaltrippointcityname";
	public static final String EXTERNAL_TRIP_POINT_START_NUM_ROAD = "externaltrippointstartnumroad";
	public static final String EXTERNAL_TRIP_POINT_ROAD_LENGTH = "externaltrippointroadlength";
	public static final String EXTERNAL_TRIP_POINT_END_NUM_ROAD = "externaltrippointendnumroad";
	public static final String EXTERNAL_TRIP_POINT_LOCALITY_ID = "externaltrippointlocalityid";
	public static final String EXTERNAL_TRIP_POINT_CATEGORY_TYPE = "externaltrippointcategorytype";
	public static final String EXTERNAL_TRIP_POINT_PHONETIC = "externaltrippointphonetic";
	public static final String EXTERNAL_TRIP_POINT_TYPE = "externaltrippointtype";
	public static final String EXTERNAL_TRIP_POINT_TYPE_ORDER = "externaltrippointtypeorder";




	private static final String TAG = "DBSqlLite";

	/* TABLE NOM */
	public static final String TABLE_DB = "Db";
	/**
	 * Table names as spelled in the CREATE statements; SQLite matches table names without regard
	 * to case.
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
	 * Starts with a lowercase e, as in its CREATE statement; case makes no difference to SQLite.
	 */
	public static final String TABLE_EXTERNAL_TRIP_POINT = "externalTripPoint";
	public static final String TABLE_TRACKING_NOTIFICATION = "TrackingNotification";
	public static final String TABLE_CATEGORY_PLACE = "CategoryPlace";
	/**
	 * publictransitfavorite and pinedfavorite are the two all-lowercase table names.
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
	/**
	 * ServiceLog column names; SERVICE_LOG_BANDWIDTH_CONSUMPTION names an INTEGER column.
	 */
	public static final String SERVICE_LOG_NAME = "servicelogname";
	public static final String SERVICE_LOG_DATE = "servicelogdate";
	public static final String SERVICE_LOG_BANDWIDTH_CONSUMPTION = "servicelogbandwidthconsumption";

	/* TABLE POSITION */
	public static final String POSITION_ID = "positionid";
	/**
	 * Position column names; the timestamp column is VARCHAR, so TEXT affinity, and the others
	 * REAL, so a cursor reads them with getString and getDouble.
	 */
	public static final String POSITION_GMTTIMESTAMP = "positiongmttimestamp";
	public static final String POSITION_LATITUDE = "positionlatitude";
	public static final String POSITION_LONGITUDE = "positionlongitude";
	public static final String POSITION_ACCURACY = "positionaccuracy";
	public static final String POSITION_ALTITUDE = "positionaltitude";
	public static final String POSITION_SPEED = "positionspeed";
	public static final String POSITION_BEARING = "positionbearing";

	/* TABLE STATE */
	public static final String STATE_BATTERY = "statebattery";
	/**
	 * State column names; all five columns are NOT NULL, so writers must set each one.
	 */
	public static final String STATE_DATA = "statedata";
	public static final String STATE_GPS = "stategps";
	public static final String STATE_GPSSTATUS = "stategpsstatus";
	public static final String STATE_NETWORK = "statenetwork";

	

	/**
	 * Sets the perimeter flag on every stop whose city has at least one street. The join keeps a
	 * city only when a Street row has streetcityid equal to its id, and GROUP BY cityid collapses
	 * repeats: with streets in cities 10, 10 and 30 the list is 10, 30, so stops in 10 and 30 get
	 * 1 and a stop in 20 keeps 0. upgradeToVersion5 runs the same text after adding the column.
	 */
	public static final String UPGRADE_TABLE_STOP_V5_1 = "UPDATE Stop SET stopwithinperimeter=1 WHERE stopcityid IN (SELECT cityid FROM City INNER JOIN Street ON cityid=streetcityid GROUP BY cityid);";


	/**
	 * Correlated update: for each Place row the subquery finds the TripPoint whose trippointid
	 * equals placeid and whose type equals the bound value, and copies its phonetic. A place
	 * without a match gets NULL, because a scalar subquery with no row yields NULL, and with
	 * several matches SQLite takes the first row it finds. With no WHERE clause, every Place row
	 * is rewritten.
	 */
	static final String UPDATE_TABLE_PLACE_PHONETIC_FROM_TRIP_POINT = "update Place set placenamephonetic=(select trippointphonetic from TripPoint where trippointid=placeid and trippointtype=?)";
	/**
	 * Matches trip points on stoplogicalid rather than stopid and fills stoplogicalnamephonetic,
	 * leaving stopnamephonetic untouched; stops sharing a logical id receive the same value.
	 */
	static final String UPDATE_TABLE_STOP_PHONETIC_FROM_TRIP_POINT = "update Stop set stoplogicalnamephonetic=(select trippointphonetic from TripPoint where trippointid=stoplogicalid and trippointtype=?)";
	/**
	 * Same pattern for streets: streetid is compared with trippointid under the bound type, and a
	 * street without a match gets NULL.
	 */
	static final String UPDATE_TABLE_STREET_PHONETIC_FROM_TRIP_POINT = "update Street set streetnamephonetic=(select trippointphonetic from TripPoint where trippointid=streetid and trippointtype=?)";
	/**
	 * Takes two arguments in order, category type then trip point type. Cities are matched through
	 * trippointlocalityid, so each city takes the phonetic of a trip point in its locality that
	 * has the bound category and type, or NULL.
	 */
	static final String UPDATE_TABLE_CITY_PHONETIC_FROM_TRIP_POINT = "update City set citynamephonetic=(select trippointphonetic from TripPoint where trippointlocalityid=cityid and trippointcategorytype=? and trippointtype=?)";
	/**
	 * Three arguments: a locality id, a category type and a type. The locality is bound rather
	 * than taken from the row's cityid, and there is no WHERE clause, so every City row receives
	 * the phonetic found for that one locality, or NULL when none matches.
	 */
	static final String UPDATE_TABLE_CITY_PHONETIC_FROM_TRIP_POINT2 = "update City set citynamephonetic=(select trippointphonetic from TripPoint where trippointlocalityid=? and trippointcategorytype=? and trippointtype=?)";

	/* TABLE TRANSPORT */
	public static final String TRANSPORT_ID = "transportid";
	/**
	 * Transport column names; TRANSPORT_TRID is the TEXT transporttransportid, distinct from the
	 * INTEGER key TRANSPORT_ID.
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
	/**
	 * TripPoint column names; TRIP_POINT_ID and TRIP_POINT_TYPE together select the rows the
	 * phonetic UPDATE statements copy from.
	 */
	public static final String TRIP_POINT_LONGITUDE = "trippointlongitude";
	public static final String TRIP_POINT_LATITUDE = "trippointlatitude";
	public static final String TRIP_POINT_NAME = "trippointname";
	public static final String TRIP_POINT_LOCALITY_ID = "trippointlocalityid";
	public static final String TRIP_POINT_LOCALITY_COST = "trippointlocalitycost";
	public static final String TRIP_POINT_START_NUM_ROAD = "trippointstartnumroad";
	public static final String TRIP_POINT_END_NUM_ROAD = "trippointendnumroad";
	public static final String TRIP_POINT_ROAD_LENGTH = "trippointroadlength";
	public static final String TRIP_POINT_TYPE = "trippointtype";
	public static final String TRIP_POINT_CATEGORY_TYPE = "trippointcategorytype";
	public static final String TRIP_POINT_TYPE_ORDER = "trippointtypeorder";
	public static final String TRIP_POINT_TRANSPORT_COST = "trippointtransportcost";
	public static final String TRIP_POINT_USER_COST = "trippointusercost";
	public static final String TRIP_POINT_PHONETIC = "trippointphonetic";

	
	

	/* TABLE LINE*/
	public static final String LINE_TRANSPORTID = "linetransportid";
	/**
	 * Line columns for transport and transport mode ids; the other Line keys are declared with the
	 * LINE_ group above.
	 */
	public static final String LINE_TRANSPORTMODEID = "linetransportmodeid";

	/* TABLE STOP */
	public static final String STOP_ID = "stopid";
	/**
	 * Stop column names; STOP_LAT and STOP_LONG name TEXT columns.
	 */
	public static final String STOP_CITYID = "stopcityid";
	public static final String STOP_LAT = "stoplatitude";
	public static final String STOP_LONG = "stoplongitude";
	public static final String STOP_NAME = "stopname";
	public static final String STOP_NAME_PHONETIC = "stopnamephonetic";
	public static final String STOP_LOGICALID = "stoplogicalid";
	public static final String STOP_LOGICALNAME = "stoplogicalname";
	public static final String STOP_LOGICALNAME_PHONETIC = "stoplogicalnamephonetic";
	public static final String STOP_WITHIN_PERIMETER = "stopwithinperimeter";
	public static final String STOP_VIRTUAL = "stopvirtual";
	public static final String STOP_TRANSPORTID = "stoptransportid";

	
	/* TABLE STREET*/
	public static final String STREET_ID = "streetid";
	public static final String STREET_NAME = "streetname";
	public static final String STREET_NAME_PHONETIC = "streetnamephonetic";
	public static final String STREET_CITYID = "streetcityid";
	public static final String STREET_ADD = "streetadd";
	public static final String STREET_STARTNUMBER = "streetstartnumber";
	public static final String STREET_ENDNUMBER = "streetendnumber";


	/* TABLE PLACE*/
	public static final String PLACE_ID = "placeid";
	/**
	 * Place column names; PLACE_LAT and PLACE_LONG name TEXT columns.
	 */
	public static final String PLACE_NAME = "placename";
	public static final String PLACE_NAME_PHONETIC = "placenamephonetic";
	public static final String PLACE_LAT = "placelatitude";
	public static final String PLACE_LONG = "placelongitude";
	public static final String PLACE_CITYID = "placecityid";
	public static final String PLACE_CATEGORYTYPE = "placecategorytype";
	public static final String PLACE_LPIMPORTID = "placelpimportid";
	
	/* TABLE SYNCHRONIZE FAVORITEPLACE */
	public static final String SYNCHRONIZE_FAVORITE_PLACE_ADD = "synchronizefavoriteplaceadd";
	/**
	 * Synchronize table column names; each of these tables pairs an id with an add column
	 * defaulting to 0.
	 */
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
	 * The value lacks the journey part of the prefix, matching the column name
	 * synchronizefavoritetrackedtripid used by the CREATE statements and the v3 ALTER.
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
	/**
	 * publictransitfavorite column names; PUBLIC_TRANSIT_ID is the AUTOINCREMENT key and
	 * PUBLIC_TRANSIT_FAVORITE_ID a plain column.
	 */
	public static final String PUBLIC_TRANSIT_FAVORITE_ID = "publictransitfavoriteid";
	public static final String PUBLIC_TRANSIT_FAVORITE_LINE_ID = "publictransitfavoritelineid";
	public static final String PUBLIC_TRANSIT_FAVORITE_SENS_ID = "publictransitfavoritesensid";
	
	/* TABLE PINED FAVORITE*/
	
	public static final String PINED_FAVORITE_POSITION = "pinedfavoriteposition";
	/**
	 * pinedfavorite column names; the sens id, type and position columns accept NULL, while the
	 * trip point and line ids default to 0.
	 */
	public static final String PINED_FAVORITE_ID = "pinedfavoriteid";
	public static final String PINED_FAVORITE_TRIPPOINT_ID = "pinedfavoritetrippointid";
	public static final String PINED_FAVORITE_TYPE = "pinedfavoritetype";
	public static final String PINED_FAVORITE_LINE_ID ="pinedfavoritelineid";
	public static final String PINED_FAVORITE_SENS_ID ="pinedfavoritesensid";
	
	/* RECORDED TIME */
	public static final String RECORDED_TIME_BIKESTATION_AVAILABILITY = "recordedtimebikestationavailability";
	/**
	 * RecordedTime column names, each naming a nullable TEXT timestamp.
	 */
	public static final String RECORDED_TIME_DISRUPTION_AVAILABILITY = "recordedtimedisruptionavailability";
	public static final String RECORDED_TIME_PARKING_AVAILABILITY = "recordedtimeparkingavailability";
	public static final String RECORDED_TIME_TRACKING_AVAILABILITY = "recordedtimetrackingavailability";
	public static final String RECORDED_TIME_DISRUPTIONEVENTS_AVAILABILITY = "recordedtimedisruptioneventsavailability";
	public static final String RECORDED_TIME_ROADEVENTS_AVAILABILITY = "recordedtimeroadeventsavailability";
	public static final String RECORDED_TIME_FAVORITEDISRUPTION_AVAILABILITY = "recordedtimefavoritedisruptionavailability";
	
	/* TABLE TRACKING */
	public static final String TRACKING_ID = "trackingid";
	/**
	 * Tracking column names; the dates are TEXT and the ended and pursued flags default to 0.
	 */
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
	/**
	 * TrackingNotification column names; TRACKING_NOTIFICATION_TRACKING_ID links a notification to
	 * its Tracking row by value only.
	 */
	public static final String TRACKING_NOTIFICATION_DATETIME = "trackingnotificationdatetime";
	public static final String TRACKING_NOTIFICATION_TITLE = "trackingnotificationtitle";
	public static final String TRACKING_NOTIFICATION_MESSAGE = "trackingnotificationmessage";
	public static final String TRACKING_NOTIFICATION_TYPE = "trackingnotificationtype";
	public static final String TRACKING_NOTIFICATION_DELAY = "trackingnotificationdelay";
	public static final String TRACKING_NOTIFICATION_TRIPPOINT_TYPE = "trackingnotificationtrippointtype";
	public static final String TRACKING_NOTIFICATION_TRIPPOINT_ID = "trackingnotificationtrippointid";
	public static final String TRACKING_NOTIFICATION_TRACKING_ID = "trackingnotificationtrackingid";
	
	/**
	 * Capital I, as in the RoadTrafficEvent definition; SQLite ignores case in column names.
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
	 * RoadTrafficAsset column names; the id again keeps a capital I.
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
	/**
	 * ParkingAvailability column names; like BikeStationAvailability, the table has no key.
	 */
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
	/**
	 * NotificationDisruptionHistory column names; all but the id default to 0.
	 */
	public static final String NOTIFICATION_DISRUPTION_HISTORY_NOTIFICATION_HISTORY_ID="notificationdisruptionhistorynotificationhistoryid";
	public static final String NOTIFICATION_DISRUPTION_HISTORY_DISRUPTION_REF = "notificationdisruptionhistorydisruptionref";
	public static final String NOTIFICATION_DISRUPTION_HISTORY_VIEWED = "notificationdisruptionhistoryviewed";
	
	/* TABLE NOTIFICATION HISTORY*/
	public static final String NOTIFICATION_HISTORY_ID="notificationhistoryid";
	/**
	 * NotificationHistory's notified date is a TEXT column.
	 */
	public static final String NOTIFICATION_HISTORY_NOTIFIED_DATE="notificationhistorynotifieddate";
	
	/* TABLE NOTIFICATION ALERT*/
	public static final String NOTIFICATION_ALERT_ID = "notificationalertid";
	/**
	 * Same string as LINE_ID, because NotificationAlert's line column shares Line's key name.
	 */
	public static final String NOTIFICATION_ALERT_LINE_ID = "lineid";
	public static final String NOTIFICATION_ALERT_DIRECTION_LINE = "directionline";
	
	
	/* TABLE MODES*/
	public static final String MODES_ID = "modesid";
	public static final String MODES_TRANSPORT_MODE_ID = "modestransportmodeid";
	
	/* TABLE NETWORK*/
	public static final String NETWORK_ID = "networkid";
	/**
	 * Network column names; NETWORK_TRID is the TEXT networktransportid added in version 16.
	 */
	public static final String NETWORK_TRID = "networktransportid";
	public static final String NETWORK_NAME = "networkname";
	public static final String NETWORK_PICTURE = "networkpicture";
	
	
	/* TABLE OD HISTORY*/
	public static final String OD_HISTORY_ID = "odhistoryid";
	/**
	 * ODHistory column names; latitude and longitude are TEXT, the street number INTEGER.
	 */
	public static final String OD_HISTORY_OD_ID = "odhistoryodid";
	public static final String OD_HISTORY_LATITUDE = "odhistorylatitude";
	public static final String OD_HISTORY_LONGITUDE = "odhistorylongitude";
	public static final String OD_HISTORY_STREETNUMBER = "odhistorystreetnumber";
	public static final String OD_HISTORY_OD_TYPE = "odhistoryodtype";
	public static final String OD_HISTORY_TIMESTAMP = "odhistorytimestamp";
	public static final String OD_HISTORY_COUNT = "odhistorycount";


    /**
     * A single placeholder binds only one city id; upgradeToVersion5Additionnal builds its own
     * statement with one placeholder per city instead of using this text.
     */
    private static final String UPGRADE_TABLE_STOP_V5_1_SPECIFIC = "UPDATE Stop SET stopwithinperimeter=1 WHERE stopcityid IN (?);";

    // User preference keys
    public static final String USER_DEVICE_ID = "userdeviceid";
    /**
     * User column names; USER_MAIL names the NOT NULL column every insert must set, and the lat
     * and lng keys name TEXT columns.
     */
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
     * UserSourcing column names, in the order of TABLE_USER_SOURCING_ALL_COLUMNS.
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
     * Projection with every Db column in table order, so a cursor from a query using it returns
     * dbappversion at index 4.
     */
    public static final String[] TABLE_DB_ALL_COLUMNS = {"dbnetworkname", "dbnetworkversion", "dbnetworkformat",
            "dbupdatedate", "dbappversion"};

    /**
     * Every City column in table order: cityid at index 0, citynamephonetic at index 4.
     */
    public static final String[] TABLE_CITY_ALL_COLUMNS = {"cityid", "cityname", "citycodeinsee",
            "cityadd", "citynamephonetic"};

    /**
     * Twelve Stop columns in table order, so cursor index 10 is stopwithinperimeter and 11 is
     * stopvirtual.
     */
    public static final String[] TABLE_STOP_ALL_COLUMNS = {"stopid", "stopcityid", "stoplogicalid",
            "stoptransportid", "stopname", "stoplatitude", "stoplongitude",
            "stoplogicalname", "stopnamephonetic", "stoplogicalnamephonetic",
            "stopwithinperimeter", "stopvirtual"};

    /**
     * Eight Place columns in table order; the phonetic name sits at index 7.
     */
    public static final String[] TABLE_PLACE_ALL_COLUMNS = {"placeid", "placecityid", "placename",
            "placelatitude", "placelongitude", "placelpimportid", "placecategorytype",
            "placenamephonetic"};

    /**
     * Seven Street columns in table order; the phonetic name sits at index 6.
     */
    public static final String[] TABLE_STREET_ALL_COLUMNS = {"streetid", "streetname", "streetcityid",
            "streetadd", "streetstartnumber", "streetendnumber", "streetnamephonetic"};

    /**
     * Position columns in table order; index 0 is the AUTOINCREMENT id and indices 2 to 7 are
     * REAL.
     */
    public static final String[] TABLE_POSITION_ALL_COLUMNS = {"positionid", "positiongmttimestamp", "positionlatitude",
            "positionlongitude", "positionaltitude", "positionaccuracy", "positionspeed", "positionbearing"};

    /**
     * ODHistory columns in table order; the coordinates sit at indices 6 and 7.
     */
    public static final String[] TABLE_OD_HISTORY_ALL_COLUMNS = {"odhistoryid", "odhistoryodid", "odhistoryodtype",
            "odhistorycount", "odhistorytimestamp", "odhistorystreetnumber",
            "odhistorylatitude", "odhistorylongitude"};

    /**
     * LineHistory columns in table order.
     */
    public static final String[] TABLE_LINE_HISTORY_ALL_COLUMNS = {"linehistoryid", "linehistorylineid",
            "linehistorycount", "linehistorytimestamp"};

    /**
     * All 25 Journey columns in table order, longitude before latitude for both endpoints; index
     * 19 is the BLOB plan-trip response.
     */
    public static final String[] TABLE_JOURNEY_ALL_COLUMNS = {"journeyid", "journeytype", "journeydatetime",
            "journeymodeid", "journeymodesid", "journeystartid", "journeystarttype",
            "journeystartlongitude", "journeystartlatitude", "journeystartname", "journeystartcityid",
            "journeystartcityname", "journeyarrivalid", "journeyarrivaltype", "journeyarrivallongitude",
            "journeyarrivallatitude", "journeyarrivalname", "journeyarrivalcityid",
            "journeyarrivalcityname", "journeyplantripresponse", "journeysavedbyuser",
            "journeytrackingparentjourneyid", "journeystartnumber", "journeyarrivalnumber",
            "journeyistracked"};

    /**
     * All 17 JourneyDetailed columns in table order; index 14 is the BLOB plan-trip response and
     * 16 the synthesis number.
     */
    public static final String[] TABLE_JOURNEY_DETAILED_ALL_COLUMNS = {"journeydetailedid", "journeydetailedjourneyid",
            "journeydetaileddeparturedate", "journeydetailedarrivaldate", "journeydetailedduration",
            "journeydetailedchange", "journeydetaileddistance", "journeydetailedmodeid",
            "journeydetailedprice", "journeydetailedisplanned", "journeydetailedistracked",
            "journeydetaileddatetime", "journeydetailedrequesturl", "journeydetailedcachedata",
            "journeydetailedplantripresponse", "journeydetailednum", "journeydetailedsynthesisnum"};

    /**
     * All 53 section columns, but distance comes before duration (indices 3 and 4) while the table
     * has duration first; cursor indices follow this array, not the CREATE order.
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
     * All 31 step columns, with distance before duration at indices 2 and 3, the reverse of the
     * table; the trailing comma adds no element.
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

    /**
     * The seven BikeStationAvailability columns in table order.
     */
    public static final String[] TABLE_BIKESTATION_AVAILABILITY_ALL_COLUMNS = {"bikestationavailabilityid",
            "bikestationavailabilitytime", "bikestationavailabilityreference", "bikestationavailabilitystatus",
            "bikestationavailabilityfreebikes", "bikestationavailabilityfreeplaces",
            "bikestationavailabilityplaceid"};

    /**
     * The nine ParkingAvailability columns in table order.
     */
    public static final String[] TABLE_PARKING_AVAILABILITY_ALL_COLUMNS = {"parkingavailabilityid",
            "parkingavailabilitytime", "parkingavailabilityreference", "parkingavailabilitystatus",
            "parkingavailabilityfreeplaces", "parkingavailabilitybikecapacity", "parkingavailabilitycarcapacity",
            "parkingavailabilitymotorbikecapacity", "parkingavailabilityplaceid"};

    /**
     * The eleven Disruption columns in table order.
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

    /**
     * Service level name is at index 4 and sens at 5, the reverse of the table order.
     */
    public static final String[] TABLE_DISRUPTION_LINE_ALL_COLUMNS = {
            "disruptionlineid",
            "disruptionlinedisruptionid",
            "disruptionlinelineid",
            "disruptionlineservicelevelid",
            "disruptionlineservicelevelname",
            "disruptionlinesens"};

    /**
     * The five DisruptionStop columns in table order.
     */
    public static final String[] TABLE_DISRUPTION_STOP_ALL_COLUMNS = {
            "disruptionstopid",
            "disruptionstopdisruptionid",
            "disruptionstopstopid",
            "disruptionstopservicelevelid",
            "disruptionstopservicelevelname"};

    /**
     * The eleven Tracking columns in table order.
     */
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

    /**
     * The nine TrackingNotification columns in table order; the trip point id and type are the
     * last two.
     */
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
     * NotificationAlert columns in table order, with lineid last.
     */
    public static final String[] TABLE_NOTIFICATION_ALERT_ALL_COLUMNS = {"notificationalertid",
            "directionline", "lineid"};

    /**
     * CrowdSourcing columns in table order.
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
     * RoadTrafficAsset columns in table order.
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

    /**
     * RoadTrafficEvent columns in table order.
     */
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

    /**
     * UserSourcing columns in table order.
     */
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
     * Read in this class only by upgradeToVersion5, which passes it to
     * upgradeToVersion5Additionnal for resource access.
     */
    private final Context mContext;

    /**
     * Passes its arguments to SQLiteOpenHelper unchanged. The helper opens the file lazily, on the
     * first getWritableDatabase or getReadableDatabase call, and only then compares the stored
     * version with version to choose onCreate or onUpgrade.
     */
    public DBSqlLite(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        // Stored so that the upgrade path can reach resources.
        mContext = context;
    }



	/**
	 * Create the database if it doesn't exist
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Database creation SQL statement
		db.execSQL("CREATE TABLE Db (" 
				+ "dbnetworkname TEXT NULL, " 
				+ "dbnetworkversion TEXT NULL, "
				+ "dbnetworkformat TEXT NULL, "
				+ "dbupdatedate TEXT NULL, "
				+ "dbappversion TEXT NULL);");

		// Create the table City
		db.execSQL("CREATE TABLE City (" 
				+ "cityid INTEGER PRIMARY KEY, " 
				+ "cityname TEXT NULL, "
				+ "citycodeinsee TEXT NULL, "
				+ "cityadd INTEGER DEFAULT 0, "
				+ "citynamephonetic TEXT NULL);");
	
		// Create the table Stop
		db.execSQL("CREATE TABLE Stop (" 
				+ "stopid INTEGER PRIMARY KEY, " 
				+ "stopcityid INTEGER NULL, " 
				+ "stoplogicalid INTEGER NULL, " 
				+ "stoptransportid INTEGER NULL, "
				+ "stopname TEXT NULL, "
				+ "stoplatitude TEXT NULL, "
				+ "stoplongitude TEXT NULL, "
				+ "stoplogicalname TEXT NULL,"
				+ "stopnamephonetic TEXT NULL,"
				+ "stoplogicalnamephonetic TEXT NULL, "
				+ "stopwithinperimeter INTEGER DEFAULT 0, "
				+ "stopvirtual INTEGER DEFAULT 0);");
	
		// Create the table Place
		db.execSQL("CREATE TABLE Place (" 
				+ "placeid INTEGER PRIMARY KEY, " 
				+ "placecityid INTEGER NULL, " 
				+ "placename TEXT NULL, "
				+ "placelatitude TEXT NULL, "
				+ "placelongitude TEXT NULL, " 
				+ "placelpimportid INTEGER DEFAULT 0, " 
				+ "placecategorytype INTEGER DEFAULT 0," 
				+ "placenamephonetic TEXT NULL);");
	
		// No upgrade step creates or alters CategoryPlace, so this is the only place the code
		// defines it.
		db.execSQL("CREATE TABLE CategoryPlace (" 
				+ "categoryplaceid INTEGER NULL, " 
				+ "categoryplacetype INTEGER NULL);");
	
		// No upgrade step touches Line, LineStop, LineSens or TransportMode, so their definitions
		// here have to equal what older databases already hold.
		db.execSQL("CREATE TABLE Line (" 
				+ "lineid INTEGER PRIMARY KEY, " 
				+ "linenetworkid INTEGER NULL, " 
				+ "linetransportmodeid INTEGER NULL, "
				+ "linetransportid INTEGER NULL, "
				+ "linename TEXT NULL, "
				+ "linenumber TEXT NULL, "
				+ "linepicture BLOB NULL, "
				+ "linemapurl TEXT NULL);");
	
		db.execSQL("CREATE TABLE LineStop (" 
				+ "linestoplineid INTEGER NULL, " 
				+ "linestopstopid INTEGER NULL, "
				+ "linestoporder INTEGER NULL, "
				+ "linestopdirection INTEGER NULL, "
				+ "linestopfirst INTEGER NULL);");
	
		db.execSQL("CREATE TABLE LineSens (" 
				+ "linesenslineid INTEGER NULL, " 
				+ "linesenssens INTEGER NULL, "
				+ "linesensname TEXT NULL);");
	
		db.execSQL("CREATE TABLE TransportMode (" 
				+ "transportmodeid INTEGER PRIMARY KEY, " 
				+ "transportmodename TEXT NULL, "
				+ "transportmodetext TEXT NULL);");
	
		// Network already has networktransportid here; older databases get it from
		// upgradeToVersion16.
		db.execSQL("CREATE TABLE Network (" 
				+ "networkid INTEGER PRIMARY KEY, " 
				+ "networkname TEXT NULL, "
				+ "networktransportid TEXT NULL, "
				+ "networkpicture BLOB NULL);");
	
		db.execSQL("CREATE TABLE Transport (" 
				+ "transportid INTEGER PRIMARY KEY, " 
				+ "transportname TEXT NULL, "
				+ "transporttransportid TEXT NULL, "
				+ "transportpicture BLOB NULL);");
	
		db.execSQL("CREATE TABLE Street (" 
				+ "streetid INTEGER PRIMARY KEY, " 
				+ "streetname TEXT NULL, "
				+ "streetcityid INTEGER NULL, "
				+ "streetadd INTEGER DEFAULT 0, " 
				+ "streetstartnumber INTEGER NULL, "
				+ "streetendnumber INTEGER NULL, "
				+ "streetnamephonetic TEXT NULL);");
	
		// User already carries every column that upgrades 2, 4, 11, 24, 25, 31 and 37 add, in a
		// different order; queries that name columns rather than positions see the same shape
		// either way.
		db.execSQL("CREATE TABLE User (" 
				+ "usermail TEXT NOT NULL, " 
				+ "userstreetid INTEGER, "
				+ "userstreetnumber INTEGER, "
				+ "userhometype INTEGER, "
				+ "userhomelat TEXT NULL, "
				+ "userhomelng TEXT NULL, "
				+ "userworkstreetid INTEGER, "
				+ "userworkstreetnumber INTEGER, "
				+ "userworktype INTEGER, "
				+ "userworklat TEXT NULL, "
				+ "userworklng TEXT NULL, "
				+ "userpassword TEXT, "
				+ "userjourneyhour TEXT, "
				+ "userjourneytype INTEGER, "
				+ "userjourneymode INTEGER, "
				+ "userhourhour TEXT, "
				+ "userhourtype INTEGER, "
				+ "useradd INTEGER DEFAULT 0, "
				+ "userabnid INTEGER DEFAULT 0, "
				+ "usertimedelta INTEGER DEFAULT 0, "
				+ "userlasttimeuse TEXT NULL, "
				+ "usercarsandmetype INTEGER DEFAULT 0, "
				+ "userbikesandmetype INTEGER DEFAULT 0, "
				+ "userwalkingandmetype INTEGER DEFAULT 0, "
				+ "userpublictransportandmetype INTEGER DEFAULT 0, "
				+ "usercommitmenttypes TEXT NULL, "
				+ "userdeviceid TEXT NULL ,"
				+ "userservertime TEXT NULL);");
				
		// Position already in the form upgradeToVersion34 recreates.
		db.execSQL("CREATE TABLE Position (" 
				+ "positionid INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ "positiongmttimestamp VARCHAR, "
				+ "positionlatitude REAL, "
				+ "positionlongitude REAL, "
				+ "positionaltitude REAL, "
				+ "positionaccuracy REAL, "
				+ "positionspeed REAL, "
				+ "positionbearing REAL);");
	
		// State has no upgrade step, and all five columns are NOT NULL.
		db.execSQL("CREATE TABLE State (" 
				+ "statedata INTEGER NOT NULL, " 
				+ "stategps INTEGER NOT NULL, " 
				+ "stategpsstatus INTEGER NOT NULL, " 
				+ "statenetwork INTEGER NOT NULL, "
				+ "statebattery INTEGER NOT NULL);");
	
		// All seven RecordedTime timestamps, four of which older databases receive through
		// upgrades.
		db.execSQL("CREATE TABLE RecordedTime (" 
				+ "recordedtimebikestationavailability TEXT NULL, " 
				+ "recordedtimeparkingavailability TEXT NULL, "
				+ "recordedtimedisruptionavailability TEXT NULL, "
				+ "recordedtimedisruptioneventsavailability TEXT NULL, "
				+ "recordedtimefavoritedisruptionavailability TEXT NULL, "
				+ "recordedtimetrackingavailability TEXT NULL, "
				+ "recordedtimeroadeventsavailability TEXT NULL);");
		
		// Journey with the six columns that upgrades 2, 3 and 8 add to older databases already at
		// the end.
		db.execSQL("CREATE TABLE Journey ("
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
				+ "journeyistracked INTEGER DEFAULT 0 );");
	
		db.execSQL("CREATE TABLE Modes (" 
				+ "modesid INTEGER NULL, " 
				+ "modestransportmodeid INTEGER NULL);");
	
		//Create table FavoriteStops
		db.execSQL("CREATE TABLE FavoriteStop ("
			+ "favoritestopid INTEGER PRIMARY KEY AUTOINCREMENT, " 
			+ "favoritestopstopid INTEGER DEFAULT 0,"
			+ "favoritestopname TEXT NULL," 
			+ "favoritestoplineid INTEGER DEFAULT 0,"
			+ "favoritestoplinesens INTEGER DEFAULT 0,"
			+ "favoritestopserverid INTEGER DEFAULT 0);");
	
	
		//Create table FavoriteLines
		db.execSQL("CREATE TABLE FavoriteLine ("
			+ "favoritelineid INTEGER PRIMARY KEY AUTOINCREMENT, " 
			+ "favoritelinename TEXT NULL, " 
			+ "favoritelinenumber TEXT NULL, "
			+ "favoritelineserverid INTEGER DEFAULT 0);");
	
	
		// BikeStationAvailability with its place id already present, so upgradeToVersion29 is
		// never needed on a fresh database.
		db.execSQL("CREATE TABLE BikeStationAvailability ("
			+ "bikestationavailabilityid INTEGER NULL, " 
			+ "bikestationavailabilitytime TEXT NULL, " 
			+ "bikestationavailabilityreference INTEGER NULL, " 
			+ "bikestationavailabilitystatus TEXT NULL, "
			+ "bikestationavailabilityfreebikes INTEGER NULL, "
			+ "bikestationavailabilityfreeplaces INTEGER NULL, "
			+ "bikestationavailabilityplaceid INTEGER NULL);");
	
		db.execSQL("CREATE TABLE ParkingAvailability ("
				+ "parkingavailabilityid INTEGER NULL, " 
				+ "parkingavailabilitytime TEXT NULL, " 
				+ "parkingavailabilityreference INTEGER NULL, " 
				+ "parkingavailabilitystatus TEXT NULL, "
				+ "parkingavailabilityfreeplaces INTEGER NULL, "
				+ "parkingavailabilitybikecapacity INTEGER NULL, "
				+ "parkingavailabilitycarcapacity INTEGER NULL, "
				+ "parkingavailabilitymotorbikecapacity INTEGER NULL, "
				+ "parkingavailabilityplaceid INTEGER NULL);");
	
		//table to store journey detailed result
				
		db.execSQL("CREATE TABLE JourneyDetailed ("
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
				//journey tracking columns
				+ "journeydetailedistracked INTEGER DEFAULT 0, "
				+ "journeydetaileddatetime TEXT NULL, "
				+ "journeydetailedrequesturl TEXT NULL, "
				+ "journeydetailedcachedata TEXT NULL, "
				+ "journeydetailedplantripresponse BLOB NULL, "
				+ "journeydetailednum INTEGER DEFAULT 0, "
				+ "journeydetailedsynthesisnum INTEGER DEFAULT 0 );");
	

		// The pretrip, covp and endpoint groups below match the columns upgrades 24, 28, 29, 33,
		// 43 and 44 add; this statement and CREATE_TABLE_JOURNEY_DETAILED_SECTION hold the same
		// definition.
		db.execSQL("CREATE TABLE JourneyDetailedSection ("
				+ "journeydetailedsectionid INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ "journeydetailedsectionjourneydetailedid INTEGER NULL, " 
				+ "journeydetailedsectiontransportmode TEXT NULL, "
				+ "journeydetailedsectionduration INTEGER NULL, "
				+ "journeydetailedsectiondistance INTEGER NULL, "
				+ "journeydetailedsectionstartid INTEGER NULL, "
				+ "journeydetailedsectionstarttype INTEGER NULL, " 
				+ "journeydetailedsectionstartdate TEXT NULL, "
				+ "journeydetailedsectionstartdatetype INTEGER DEFAULT 0, "
				+ "journeydetailedsectionendid INTEGER NULL, "
				+ "journeydetailedsectionendtype INTEGER NULL, "
				+ "journeydetailedsectionenddate TEXT NULL, "
				+ "journeydetailedsectionenddatetype INTEGER DEFAULT 0, "
				+ "journeydetailedsectionlineid INTEGER NULL, "
				+ "journeydetailedsectionvehiclejourneyref INTEGER DEFAULT 0, "
				+ "journeydetailedsectionislastvehiclejourney INTEGER DEFAULT 0, " 
				+ "journeydetailedsectionprice TEXT NULL, "
				+ "journeydetailedsectiondirection INTEGER DEFAULT 0, "
				+ "journeydetailedsectionlaststopid INTEGER DEFAULT 0, "
				+ "journeydetailedsectioncoursecode TEXT NULL, "
				+ "journeydetailedsectiondiversion TEXT NULL, "
				+ "journeydetailedsectiongeometry TEXT NULL, "
				+ "journeydetailedsectionisdateextended INTEGER DEFAULT 0, "
				+ "journeydetailedsectionattributes TEXT NULL,"
				+ "journeydetailedsectiondestination TEXT NULL,"
				//pretrip columns
				+ "journeydetailedsectioncodeactivity TEXT NULL, "
				+ "journeydetailedsectiontadcomment TEXT NULL, "
				+ "journeydetailedsectiontadmail TEXT NULL, "
				+ "journeydetailedsectiontadname TEXT NULL, "
				+ "journeydetailedsectiontadtel TEXT NULL, "
				+ "journeydetailedsectiontadurl TEXT NULL, "
				+ "journeydetailedsectionlinename TEXT NULL, "
				+ "journeydetailedsectionlinenumber TEXT NULL, "
				+ "journeydetailedsectionisdisrupted INTEGER DEFAULT 0, "
				//Covoiturage Columns
				+ "journeydetailedsectioncovpurl TEXT NULL, "
				+ "journeydetailedsectioncovpdriverimage TEXT NULL, "
				+ "journeydetailedsectioncovpdrivername TEXT NULL, "
				+ "journeydetailedsectioncovpfreeplaces INTEGER DEFAULT -1, "
				+ "journeydetailedsectioncovpopertaingdayimage TEXT NULL, "
				+ "journeydetailedsectioncovpopertaingdaytext TEXT NULL, "
				+ "journeydetailedsectioncovpprovidername TEXT NULL, "
				+ "journeydetailedsectioncovproundtrip TEXT NULL, "
				+ "journeydetailedsectioncovptripprice INTEGER DEFAULT -1, "
				+ "journeydetailedsectioncovptype TEXT NULL, "			
				//Section StartPoint
				+ "journeydetailedsectionstartname TEXT NULL, "
				+ "journeydetailedsectionstartcityname TEXT NULL, "
				+ "journeydetailedsectionstartlatitude TEXT NULL, "
				+ "journeydetailedsectionstartlongitude TEXT NULL, "
				//section EndPoint
				+ "journeydetailedsectionendname TEXT NULL, "
				+ "journeydetailedsectionendcityname TEXT NULL, "
				+ "journeydetailedsectionendlatitude TEXT NULL, "
				+ "journeydetailedsectionendlongitude TEXT NULL, " 
				+ "journeydetailedsectioniselevated INTEGER DEFAULT 0);");
	
				//table to store step of route section
				
		db.execSQL("CREATE TABLE JourneyDetailedStep ("
				+ "journeydetailedstepid INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ "journeydetailedstepjourneydetailedsectionid INTEGER NULL, " 
				+ "journeydetailedstepduration INTEGER NULL, " 
				+ "journeydetailedstepdistance INTEGER NULL, "
				+ "journeydetailedstepstartid INTEGER NULL, "
				+ "journeydetailedstepstarttype INTEGER NULL, "
				+ "journeydetailedstepstartdate TEXT NULL, "
				+ "journeydetailedstepstartlatitude TEXT NULL, "
				+ "journeydetailedstepstartlongitude TEXT NULL, "
				+ "journeydetailedstependid INTEGER NULL, "
				+ "journeydetailedstependtype INTEGER NULL, "
				+ "journeydetailedstependdate TEXT NULL, "
				+ "journeydetailedstependlatitude TEXT NULL, "
				+ "journeydetailedstependlongitude TEXT NULL, "
				+ "journeydetailedstepstartdatetype INTEGER DEFAULT 0, "
				+ "journeydetailedstependdatetype INTEGER DEFAULT 0, "					
				+ "journeydetailedstepstartname TEXT NULL, "
				+ "journeydetailedstependname TEXT NULL, "
				+ "journeydetailedstepstartcityname TEXT NULL, "
				+ "journeydetailedstependcityname TEXT NULL, "
				+ "journeydetailedstepstreetsectionid TEXT NULL, "
				+ "journeydetailedstepgeometry TEXT NULL, "
				+ "journeydetailedstepmagneticdirection INTEGER DEFAULT 0, "
				+ "journeydetailedsteprelativedirection INTEGER DEFAULT 0, "
				+ "journeydetailedsteppathtype TEXT NULL, "
				+ "journeydetailedstepdirection INTEGER NULL, "
				+ "journeydetailedsteptrafficstate INTEGER DEFAULT 0, "
				+ "journeydetailedsteppathsubtype TEXT NULL, "
				+ "journeydetailedstepelevationstart INTEGER DEFAULT 0, "
				+ "journeydetailedstepelevationend INTEGER DEFAULT 0, "
				+ "journeydetailedstepelevationdistance INTEGER DEFAULT 0);");
	
		// The favourite tables get their server id columns directly, instead of through upgrades
		// 13, 18 and 30.
		db.execSQL("CREATE TABLE FavoriteJourney ("
				+ "favoritejourneyid INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ "favoritejourneyserverid INTEGER DEFAULT 0);");
		
		db.execSQL("CREATE TABLE FavoriteBikeStation ("
				+ "favoritebikestationid INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ "favoritebikestationserverid INTEGER DEFAULT 0);");
	
		db.execSQL("CREATE TABLE FavoriteParking ("
				+ "favoriteparkingid INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "favoriteparkingserverid INTEGER DEFAULT 0);");
	
		db.execSQL("CREATE TABLE FavoritePlace ("
				+ "favoriteplaceid INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "favoriteplaceserverid INTEGER DEFAULT 0);");
	
		// FavoriteStreet in the shape upgradeToVersion24 recreates.
		db.execSQL("CREATE TABLE FavoriteStreet (" 
				+ "favoritestreetprimaryid INTEGER PRIMARY KEY AUTOINCREMENT, "  
				+ "favoritestreetid INTEGER DEFAULT 0, "  
				+ "favoritestreetserverid INTEGER DEFAULT 0, "  
				+ "favoritestreetnumber TEXT NULL, " 
				+ "favoritestreetlatitude TEXT NULL, " 
				+ "favoritestreetlongitude TEXT NULL);");
	
		//table to store disruptions
		db.execSQL("CREATE TABLE Disruption ("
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
				+ "disruptionmaxseverity INTEGER DEFAULT 0); ");
	
		// DisruptionLine in the shape upgradeToVersion36 recreates.
		db.execSQL("CREATE TABLE DisruptionLine ("
				+ "disruptionlineid INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ "disruptionlinedisruptionid INTEGER NULL, " 
				+ "disruptionlinelineid INTEGER NULL, " 
				+ "disruptionlineservicelevelid INTEGER NULL, " 
				+ "disruptionlinesens INTEGER NULL, " 
				+ "disruptionlineservicelevelname TEXT NULL); ");
	
		db.execSQL("CREATE TABLE DisruptionStop ("
				+ "disruptionstopid INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ "disruptionstopdisruptionid INTEGER NULL, " 
				+ "disruptionstopstopid INTEGER NULL, " 
				+ "disruptionstopservicelevelid INTEGER NULL, " 
				+ "disruptionstopservicelevelname TEXT NULL); ");
	
		db.execSQL("CREATE TABLE ServiceLog (" 
				+ "servicelogid INTEGER PRIMARY KEY, " 
				+ "servicelogname TEXT NULL, " 
				+ "servicelogdate TEXT NULL, " 
				+ "servicelogbandwidthconsumption INTEGER NULL);");
	
		// The synchronize tables that upgradeToVersion2 creates on older databases.
		db.execSQL("CREATE TABLE SynchronizeFavoriteLine ("
				+ "synchronizefavoritelineid INTEGER DEFAULT 0, " 
				+ "synchronizefavoritelinedirection INTEGER DEFAULT 0, " 
				+ "synchronizefavoritelineadd INTEGER DEFAULT 0);");
	
		db.execSQL("CREATE TABLE SynchronizeFavoriteStop ("
				+ "synchronizefavoritestopid INTEGER DEFAULT 0, " 
				+ "synchronizefavoritestopadd INTEGER DEFAULT 0);");
	
		db.execSQL("CREATE TABLE SynchronizeFavoritePlace ("
				+ "synchronizefavoriteplaceid INTEGER DEFAULT 0, " 
				+ "synchronizefavoriteplaceadd INTEGER DEFAULT 0);");
	
		db.execSQL("CREATE TABLE SynchronizeFavoriteBikeStation ("
				+ "synchronizefavoritebikestationid INTEGER DEFAULT 0, " 
				+ "synchronizefavoritebikestationadd INTEGER DEFAULT 0);");
	
		db.execSQL("CREATE TABLE SynchronizeFavoriteStreet ("
				+ "synchronizefavoritestreetid INTEGER DEFAULT 0, " 
				+ "synchronizefavoritestreetnumber INTEGER DEFAULT 0, " 
				+ "synchronizefavoritestreetadd INTEGER DEFAULT 0);");
	
		// DisruptionEvent with disruptioneventidrecord and disruptioneventvalue as TEXT, the same
		// as upgradeToVersion2 creates.
		db.execSQL("CREATE TABLE DisruptionEvent (" 
				+ "disruptioneventid INTEGER PRIMARY KEY, " 
				+ "disruptioneventidrecord TEXT NULL, " 
				+ "disruptioneventvalue TEXT NULL, " 
				+ "disruptioneventlatitude TEXT NULL, " 
				+ "disruptioneventlongitude TEXT NULL, " 
				+ "disruptioneventenddate TEXT NULL, " 
				+ "disruptioneventstartdate TEXT NULL, " 
				+ "disruptioneventtypetypeid INTEGER DEFAULT 0);");
	
		db.execSQL("CREATE TABLE DisruptionEventComment (" 
				+ "disruptioneventcommentid INTEGER PRIMARY KEY, " 
				+ "disruptioneventcommenteventid INTEGER NULL, " 
				+ "disruptioneventcommentcomment TEXT NULL, " 
				+ "disruptioneventcommentlang TEXT NULL);");
	
		db.execSQL("CREATE TABLE DisruptionEventType (" 
				+ "disruptioneventtypeid INTEGER PRIMARY KEY, " 
				+ "disruptioneventtypeidsituation TEXT NULL, " 
				+ "disruptioneventtypeattributtype TEXT NULL, " 
				+ "disruptioneventtypequalification TEXT NULL, "
				+ "disruptioneventtypeispretrip INTEGER DEFAULT 0, "
				+ "disruptioneventtypeislevel1 INTEGER DEFAULT 0, "
				+ "disruptioneventtypeislevel2 INTEGER DEFAULT 0); ");
	
		// NotificationHistory and NotificationDisruptionHistory, both created by upgradeToVersion2
		// on older databases.
		db.execSQL("CREATE TABLE NotificationHistory (" 
				+ "notificationhistoryid INTEGER PRIMARY KEY, " 
				+ "notificationhistorynotifieddate TEXT NULL); ");
	
	
		db.execSQL("CREATE TABLE NotificationDisruptionHistory (" 
				+ "notificationdisruptionhistoryid INTEGER PRIMARY KEY, " 
				+ "notificationdisruptionhistorynotificationhistoryid INTEGER DEFAULT 0, "
				+ "notificationdisruptionhistorydisruptionref INTEGER DEFAULT 0, "
				+ "notificationdisruptionhistoryviewed INTEGER DEFAULT 0); ");
	
		// SynchronizeFavoriteJourney with the three columns upgradeToVersion3 adds already
		// present.
		db.execSQL("CREATE TABLE SynchronizeFavoriteJourney (" 	
				+ "synchronizefavoritejourneyjourneyid INTEGER DEFAULT 0, " 
				+ "synchronizefavoritejourneyplantripid INTEGER DEFAULT 0, " 
				+ "synchronizefavoritejourneysubscriptionid INTEGER DEFAULT 0, " 
				+ "synchronizefavoritejourneyistracked INTEGER DEFAULT 0, " 
				+ "synchronizefavoritejourneyadd INTEGER DEFAULT 0, " 
				+ "synchronizefavoritetrackedtripid INTEGER DEFAULT 0, " 
				+ "synchronizefavoritejourneyjourneydetailedid INTEGER DEFAULT 0, " 
				+ "synchronizefavoritejourneychildjourneydetailedid INTEGER DEFAULT 0);");
	
		// TripPoint as upgradeToVersion7 creates it, without a key.
		db.execSQL("CREATE TABLE TripPoint(" 
				+ "trippointid INTEGER DEFAULT 0, " 
				+ "trippointtype INTEGER DEFAULT 0, " 
				+ "trippointname TEXT NULL, " 
				+ "trippointlocalityid INTEGER DEFAULT 0, " 
				+ "trippointphonetic TEXT NULL, " 
				+ "trippointlongitude TEXT NULL, " 
				+ "trippointlatitude TEXT NULL, " 
				+ "trippointstartnumroad INTEGER DEFAULT 0, " 
				+ "trippointendnumroad INTEGER DEFAULT 0, " 
				+ "trippointroadlength INTEGER DEFAULT 0, " 
				+ "trippointcategorytype INTEGER DEFAULT 0, " 
				+ "trippointlocalitycost INTEGER DEFAULT 0, " 
				+ "trippointtransportcost INTEGER DEFAULT 0, " 
				+ "trippointusercost INTEGER DEFAULT 0, " 
				+ "trippointtypeorder INTEGER DEFAULT 0 );");
	
		// No upgrade step creates externalTripPoint; in this class this statement is its only
		// creation.
		db.execSQL("CREATE TABLE externalTripPoint(" 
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
				+ "externaltrippointtypeorder INTEGER DEFAULT 0 );");
		
		// add trackings
		db.execSQL("CREATE TABLE Tracking ("
				+ "trackingid INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "trackingjourneyid INTEGER DEFAULT 0, "
				+ "trackingjourneydetailedid INTEGER DEFAULT 0, "
				+ "trackinginitialdeparturedate TEXT NULL, "
				+ "trackinginitialarrivaldate TEXT NULL, "
				+ "trackinglastdeparturetoolatedate TEXT NULL, "
				+ "trackinglastarrivaltoolatedate TEXT NULL, "
				+ "trackinglastmissedconnectiondate TEXT NULL, "
				+ "trackinglasttoofardate TEXT NULL, "
				+ "trackingended INTEGER DEFAULT 0, "
				+ "trackingpursued INTEGER DEFAULT 0 );");
		
		// CrowdSourcing as upgradeToVersion10 creates it.
		db.execSQL("CREATE TABLE CrowdSourcing (" 
				+ "crowdsourcingId INTEGER PRIMARY KEY, " 
				+ "crowdsourcinglatitude TEXT NULL, " 
				+ "crowdsourcinglongitude TEXT NULL, " 
				+ "crowdsourcingeventtypeid TEXT NULL, " 
				+ "crowdsourcingvaliditydate TEXT NULL, " 
				+ "crowdsourcingstreetid TEXT NULL, "
				+ "crowdsourcingroadname TEXT NULL, "
				+ "crowdsourcinglastaskdate INTEGER NULL);");
		
		// CrowdSourcingAsked as upgradeToVersion41 creates it.
		db.execSQL("CREATE TABLE CrowdSourcingAsked (" 
				+ "crowdsourcingaskedId INTEGER NULL);");
	
		db.execSQL("CREATE TABLE RoadTrafficAsset (" 
				+ "roadtrafficassetId INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ "roadtrafficassetidentifier TEXT NULL, " 
				+ "roadtrafficassetlatitude TEXT NULL, " 
				+ "roadtrafficassetlongitude TEXT NULL, " 
				+ "roadtrafficassetupdateddate TEXT NULL, "
				+ "roadtrafficassetroadname TEXT NULL, "
		        + "roadtrafficassetstate TEXT NULL, "
		        + "roadtrafficassetdescription TEXT NULL);");
	
		db.execSQL("CREATE TABLE RoadTrafficEvent (" 
				+ "roadtrafficeventId INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ "roadtrafficeventidentifier TEXT NULL, " 
				+ "roadtrafficeventlatitude TEXT NULL, " 
				+ "roadtrafficeventlongitude TEXT NULL, " 
				+ "roadtrafficeventstarttime TEXT NULL, " 
				+ "roadtrafficeventendtime TEXT NULL, " 
				+ "roadtrafficeventroadname TEXT NULL, "
				+ "roadtrafficeventtype TEXT NULL, "
				+ "roadtrafficeventdescription TEXT NULL);");
	
		db.execSQL("CREATE TABLE UserSourcing (" 
				+ "usersourcingid INTEGER PRIMARY KEY, " 
				+ "usersourcingserverid INTEGER, " 
				+ "usersourcinglatitude TEXT NULL, " 
				+ "usersourcinglongitude TEXT NULL, " 
				+ "usersourcingeventtypeid TEXT NULL, " 
				+ "usersourcingcreationdate TEXT NULL, " 
				+ "usersourcingstreetid TEXT NULL,"
				+ "usersourcingstatusid TEXT NULL);");
	
		db.execSQL("CREATE TABLE FavoriteSpecific (" 
				+ "favoritespecificid INTEGER PRIMARY KEY, " 
				+ "favoritespecificname TEXT NULL, "
				+ "favoritespecifictype TEXT NULL, "
				+ "favoritespecificfavtype TEXT NULL, "
				+ "favoritespecificrefid INTEGER NULL, "
				+ "favoritespecificlatitude TEXT NULL, "
				+ "favoritespecificlongitude TEXT NULL);");
	
		db.execSQL("CREATE TABLE ODHistory (" 
				+ "odhistoryid INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ "odhistoryodid INTEGER NULL, "
				+ "odhistoryodtype INTEGER NULL, "
				+ "odhistorycount INTEGER NULL, "
				+ "odhistorytimestamp INTEGER NULL, "
				+ "odhistorystreetnumber INTEGER NULL, "
				+ "odhistorylatitude TEXT NULL, "
				+ "odhistorylongitude TEXT NULL);");
		
		db.execSQL("CREATE TABLE LineHistory (" 
				+ "linehistoryid INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ "linehistorylineid INTEGER NULL, "
				+ "linehistorycount INTEGER NULL, "
				+ "linehistorytimestamp INTEGER NULL);");
		
		// TrackingNotification as upgradeToVersion29 creates it.
		db.execSQL("CREATE TABLE TrackingNotification ("
				+ "trackingnotificationid INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ "trackingnotificationtrackingid INTEGER DEFAULT 0, "
				+ "trackingnotificationdatetime TEXT NULL,"
				+ "trackingnotificationtitle TEXT NULL,"
				+ "trackingnotificationmessage TEXT NULL, "
				+ "trackingnotificationdelay INTEGER DEFAULT 0, "
				+ "trackingnotificationtype TEXT NULL, "
				+ "trackingnotificationtrippointid INTEGER DEFAULT 0, "
				+ "trackingnotificationtrippointtype INTEGER DEFAULT 0 );");
		
		// pinedfavorite as upgradeToVersion35 recreates it.
		db.execSQL("CREATE TABLE pinedfavorite ("
				+ "pinedfavoriteid INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ "pinedfavoritetrippointid INTEGER DEFAULT 0, "
				+ "pinedfavoritelineid INTEGER DEFAULT 0, "
				+ "pinedfavoritesensid INTEGER NULL, "
				+ "pinedfavoritetype INTEGER NULL, "
				+ "pinedfavoriteposition INTEGER NULL);");
		
		db.execSQL("CREATE TABLE publictransitfavorite ("
				+ "publictransitid INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ "publictransitfavoriteid INTEGER DEFAULT 0, "
				+ "publictransitfavoritelineid INTEGER DEFAULT 0, "
				+ "publictransitfavoritesensid INTEGER DEFAULT 0);");
		
		// NotificationAlert as upgradeToVersion32 creates it.
		db.execSQL("CREATE TABLE NotificationAlert ("
				+ "notificationalertid INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ "directionline INTEGER DEFAULT 0, "
				+ "lineid INTEGER DEFAULT 0 );");
		// Logged only after every CREATE has returned; onCreate has no catch, so any failing
		// statement throws out of it before this line and the helper rolls back its transaction.
		Logger.getLogger().d("DBSqlLite", "Database sucessfully created");
		
		// Fills the newly created, empty tables. It runs inside the helper's transaction, so if it
		// throws, the created tables are rolled back with it.
		DBSqlLiteData.populate(db);
		
		Logger.getLogger().d("DBSqlLite", "Database sucessfully populated");
	}



	/**
	 * Called by SQLiteOpenHelper inside its transaction when the stored version is lower than the
	 * one given to the constructor. The guards are independent ifs, not else-ifs, so every step
	 * above the old version runs in ascending order: from 41 the code runs steps 42, 43 and 44,
	 * and from 1 it runs all 43 steps. _newVersion plays no part in choosing steps; it is only
	 * logged and passed on.
	 */
	@Override
	public void onUpgrade( SQLiteDatabase _db, int _oldVersion, int _newVersion ) {
		// Uses android.util.Log, while the steps log through Logger.
		Log.i( "DBSqlLite", "Upgrading DB from version " + _oldVersion + " to " + _newVersion );

			// A version 1 database passes this guard and every one below it.
			if( _oldVersion < 2 ) {
				upgradeToVersion2( _db );
			}

			if( _oldVersion < 3 ) {
				upgradeToVersion3( _db );
			}

			if( _oldVersion < 4 ) {
				upgradeToVersion4( _db );
			}

			// Step 5 reads the Context given to the constructor, through mContext.
			if( _oldVersion < 5 ) {
				upgradeToVersion5( _db );
			}

			if( _oldVersion < 6 ) {
				upgradeToVersion6( _db );
			}

			if( _oldVersion < 7 ) {
				upgradeToVersion7( _db );
			}

			if( _oldVersion < 8 ) {
				upgradeToVersion8( _db );
			}

			if( _oldVersion < 9 ) {
				upgradeToVersion9( _db );
			}

			if( _oldVersion < 10 ) {
				upgradeToVersion10( _db );
			}

			if( _oldVersion < 11 ) {
				upgradeToVersion11( _db );
			}

			if( _oldVersion < 12 ) {
				upgradeToVersion12( _db );
			}

			// Step 13 empties FavoriteStop before adding its columns.
			if( _oldVersion < 13 ) {
				upgradeToVersion13( _db );
			}

			// Step 14 creates ODHistory already holding the columns that steps 21 and 23 add
			// again.
			if( _oldVersion < 14 ) {
				upgradeToVersion14( _db );
			}

			if( _oldVersion < 15 ) {
				upgradeToVersion15( _db );
			}

			if( _oldVersion < 16 ) {
				upgradeToVersion16( _db );
			}

			if( _oldVersion < 17 ) {
				upgradeToVersion17( _db );
			}

			if( _oldVersion < 18 ) {
				upgradeToVersion18( _db );
			}

			if( _oldVersion < 19 ) {
				upgradeToVersion19( _db );
			}

			if( _oldVersion < 20 ) {
				upgradeToVersion20( _db );
			}

			if( _oldVersion < 21 ) {
				upgradeToVersion21( _db );
			}

			if( _oldVersion < 22 ) {
				upgradeToVersion22( _db );
			}

			if( _oldVersion < 23 ) {
				upgradeToVersion23( _db );
			}

			// Step 24 drops and recreates FavoriteStreet, so favourite streets do not survive an
			// upgrade that crosses version 24.
			if( _oldVersion < 24 ) {
				upgradeToVersion24( _db );
			}

			if( _oldVersion < 25 ) {
				upgradeToVersion25( _db );
			}

			if( _oldVersion < 26 ) {
				upgradeToVersion26( _db );
			}

			if( _oldVersion < 27 ) {
				upgradeToVersion27( _db );
			}

			if( _oldVersion < 28 ) {
				upgradeToVersion28( _db );
			}

			if( _oldVersion < 29 ) {
				upgradeToVersion29( _db );
			}

			if( _oldVersion < 30 ) {
				upgradeToVersion30( _db );
			}

			if( _oldVersion < 31 ) {
				upgradeToVersion31( _db );
			}

			if( _oldVersion < 32 ) {
				upgradeToVersion32( _db );
			}

			if( _oldVersion < 33 ) {
				upgradeToVersion33( _db );
			}

			// Steps 34, 35 and 36 each drop and recreate a table, Position, pinedfavorite and
			// DisruptionLine in turn, discarding its rows.
			if( _oldVersion < 34 ) {
				upgradeToVersion34( _db );
			}

			if( _oldVersion < 35 ) {
				upgradeToVersion35( _db );
			}

			if( _oldVersion < 36 ) {
				upgradeToVersion36( _db );
			}

			if( _oldVersion < 37 ) {
				upgradeToVersion37( _db );
			}

			if( _oldVersion < 38 ) {
				upgradeToVersion38( _db );
			}

			if( _oldVersion < 39 ) {
				upgradeToVersion39( _db );
			}

			if( _oldVersion < 40 ) {
				upgradeToVersion40( _db );
			}

			if( _oldVersion < 41 ) {
				upgradeToVersion41( _db );
			}

			if( _oldVersion < 42 ) {
				upgradeToVersion42( _db );
			}

			if( _oldVersion < 43 ) {
				upgradeToVersion43( _db );
			}

			// The last guard; a schema change needs a step 45 with its own guard here, the same
			// change in onCreate, and a higher version given to the helper.
			if( _oldVersion < 44 ) {
				upgradeToVersion44( _db );
			}

		// Runs after all schema steps, so DBSqlLiteData.upgrade sees the final columns; it
		// receives both version numbers. Because the steps catch their own exceptions, only a
		// throw from this call would make the helper roll back the upgrade.
		DBSqlLiteData.upgrade(_db, _oldVersion, _newVersion );
	}

	/**************************************************************************************
	 * Version 1 -> 2
	 * - Nouvelles colonnes dans :
	 * 		- City : cityadd
	 * 		- Street : streetadd
	 * 		- Place : placelpimportid
	 * 		- User : userpassword, useradd, userabnid
	 * - Nouvelles tables :
	 * 		- ServiceLog
	 * 		- SynchronizeFavoriteLine
	 * 		- SynchronizeFavoriteStop
	 * 		- SynchronizeFavoritePlace
	 * 		- SynchronizeFavoriteBikeStation
	 * 		- SynchronizeFavoriteStreet
	 **************************************************************************************/
	private void upgradeToVersion2( SQLiteDatabase _db ) {
		// All statements share one try, so the first one that throws skips every statement after
		// it, and the catch discards the exception before onUpgrade moves on to step 3. Beyond the
		// list above, the block also creates the DisruptionEvent tables, both notification history
		// tables and SynchronizeFavoriteJourney, and adds columns to RecordedTime, the journey
		// tables and Journey.
		try {
			// City
			_db.execSQL( "ALTER TABLE City ADD COLUMN cityadd INTEGER DEFAULT 0;" );

			// Street
			_db.execSQL( "ALTER TABLE Street ADD COLUMN streetadd INTEGER DEFAULT 0;" );

			// Place
			_db.execSQL( "ALTER TABLE Place ADD COLUMN placelpimportid INTEGER DEFAULT 0;" );

			// User
			_db.execSQL( "ALTER TABLE User ADD COLUMN userpassword TEXT;" );
			// The leading space in this and the next statement is ignored by SQLite.
			_db.execSQL( " ALTER TABLE User ADD COLUMN useradd INTEGER DEFAULT 0;" );
			_db.execSQL( " ALTER TABLE User ADD COLUMN userabnid INTEGER DEFAULT 0;" );

			// ServiceLog
			_db.execSQL( "CREATE TABLE ServiceLog (servicelogid INTEGER PRIMARY KEY, servicelogname TEXT NULL, servicelogdate TEXT NULL, servicelogbandwidthconsumption INTEGER NULL);" );

			// SynchronizeFavoriteLine
			_db.execSQL( "CREATE TABLE SynchronizeFavoriteLine" +
					" (synchronizefavoritelineid INTEGER DEFAULT 0, synchronizefavoritelinedirection INTEGER DEFAULT 0, synchronizefavoritelineadd INTEGER DEFAULT 0);" );

			// SynchronizeFavoriteStop
			_db.execSQL( "CREATE TABLE SynchronizeFavoriteStop" +
					" (synchronizefavoritestopid INTEGER DEFAULT 0, synchronizefavoritestopadd INTEGER DEFAULT 0);" );

			// SynchronizeFavoritePlace
			_db.execSQL( "CREATE TABLE SynchronizeFavoritePlace" +
					" (synchronizefavoriteplaceid INTEGER DEFAULT 0, synchronizefavoriteplaceadd INTEGER DEFAULT 0);" );

			// SynchronizeFavoriteBikeStation
			_db.execSQL( "CREATE TABLE SynchronizeFavoriteBikeStation" +
					" (synchronizefavoritebikestationid INTEGER DEFAULT 0, synchronizefavoritebikestationadd INTEGER DEFAULT 0);" );

			// SynchronizeFavoriteStreet
			_db.execSQL( "CREATE TABLE SynchronizeFavoriteStreet" +
					" (synchronizefavoritestreetid INTEGER DEFAULT 0, synchronizefavoritestreetnumber INTEGER DEFAULT 0, synchronizefavoritestreetadd INTEGER DEFAULT 0);" );

			// DisruptionEvent
			_db.execSQL( "CREATE TABLE DisruptionEvent (disruptioneventid INTEGER PRIMARY KEY, disruptioneventidrecord TEXT NULL, disruptioneventvalue TEXT NULL, disruptioneventlatitude TEXT NULL" +
					", disruptioneventlongitude TEXT NULL, disruptioneventenddate TEXT NULL, disruptioneventstartdate TEXT NULL, disruptioneventtypetypeid INTEGER DEFAULT 0);" );

			// DisruptionEventComment
			_db.execSQL( "CREATE TABLE DisruptionEventComment (disruptioneventcommentid INTEGER PRIMARY KEY" +
					", disruptioneventcommenteventid INTEGER NULL, disruptioneventcommentcomment TEXT NULL, disruptioneventcommentlang TEXT NULL);" );

			// DisruptionEventType
			_db.execSQL( "CREATE TABLE DisruptionEventType (disruptioneventtypeid INTEGER PRIMARY KEY, disruptioneventtypeidsituation TEXT NULL" +
					", disruptioneventtypeattributtype TEXT NULL, disruptioneventtypequalification TEXT NULL" +
					", disruptioneventtypeispretrip INTEGER DEFAULT 0, disruptioneventtypeislevel1 INTEGER DEFAULT 0, disruptioneventtypeislevel2 INTEGER DEFAULT 0); " );

			//RecordedTime
			_db.execSQL( "ALTER TABLE RecordedTime ADD COLUMN recordedtimedisruptioneventsavailability TEXT NULL;" );
			// Both RecordedTime columns are nullable TEXT, so the existing row or rows read NULL.
			_db.execSQL( "ALTER TABLE RecordedTime ADD COLUMN recordedtimefavoritedisruptionavailability TEXT NULL;" );

			//NotificationHistory
			_db.execSQL( "CREATE TABLE NotificationHistory (notificationhistoryid INTEGER PRIMARY KEY, notificationhistorynotifieddate TEXT NULL); " );

			//NotificationDisruptionHistory
			_db.execSQL( "CREATE TABLE NotificationDisruptionHistory (notificationdisruptionhistoryid INTEGER PRIMARY KEY" +
					", notificationdisruptionhistorynotificationhistoryid INTEGER DEFAULT 0, notificationdisruptionhistorydisruptionref INTEGER DEFAULT 0" +
					", notificationdisruptionhistoryviewed INTEGER DEFAULT 0); " );

			// JourneyDetailedSection
			_db.execSQL( "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionstartdatetype INTEGER DEFAULT 0;" );
			// JourneyDetailedSection and JourneyDetailedStep each get a start and an end date
			// type, all defaulting to 0.
			_db.execSQL( " ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionenddatetype INTEGER DEFAULT 0;" );

			// JourneyDetailedStep
			_db.execSQL( "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepstartdatetype INTEGER DEFAULT 0;" );
			_db.execSQL( " ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstependdatetype INTEGER DEFAULT 0;" );

			// JourneyDetailed
			_db.execSQL( "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedmodeid INTEGER NULL;" );

			// Journey
			_db.execSQL( "ALTER TABLE Journey ADD COLUMN journeyplantripresponse BLOB NULL;" );
			// journeysavedbyuser defaults to 0; the SynchronizeFavoriteJourney created right after
			// already holds the three columns step 3 adds.
			_db.execSQL( "ALTER TABLE Journey ADD COLUMN journeysavedbyuser INTEGER DEFAULT 0;" );

			// Favoris favJourney
			_db.execSQL( "CREATE TABLE SynchronizeFavoriteJourney" +
					" (synchronizefavoritejourneyjourneyid INTEGER DEFAULT 0, synchronizefavoritejourneyplantripid INTEGER DEFAULT 0" +
					", synchronizefavoritejourneysubscriptionid INTEGER DEFAULT 0, synchronizefavoritejourneyistracked INTEGER DEFAULT 0" +
					", synchronizefavoritejourneyadd INTEGER DEFAULT 0, synchronizefavoritetrackedtripid INTEGER DEFAULT 0" +
					", synchronizefavoritejourneyjourneydetailedid INTEGER DEFAULT 0, synchronizefavoritejourneychildjourneydetailedid INTEGER DEFAULT 0);" );
		} catch ( Exception c ) {}
	}

	// Version 2 -> 3
	// - Nouvelles colonnes dans :
	// 		- JourneyDetailed : journeyDetailedPrice
	// 		- JourneyDetailedSection : journeyDetailedSectionVehicleJourneyRef, journeyDetailedSectionIsLastVehicleJourney, journeyDetailedSectionPrice, journeyDetailedSectionDirection,
	// 							journeyDetailedSectionLastStopId
	// 		- SynchronizeFavoriteJourney : synchronizeFavoriteTrackedTripId, synchronizeFavoriteJourneyJourneyDetailedId, synchronizeFavoriteJourneyChildJourneyDetailedId
	// 		- RecordedTime : recordedTimeTrackingAvailability
	// 		- JourneyDetailedStep : journeyDetailedStepStartName, journeyDetailedStepEndName, journeyDetailedStepStartCityName, journeyDetailedStepEndCityName
	// 		- Stop : stopLogicalName
	// 		- Journey : journeyTrackingParentJourneyId
	// 		- Journey : journeyStartNumber, journeyArrivalNumber
	// 		- Place : placeCategoryType
	private void upgradeToVersion3( SQLiteDatabase _db ) {
		// One try for the whole block, with three statements routed through protectExecSQL; any
		// other statement that throws skips the rest of the block.
		try {
			// JourneyDetailed
			_db.execSQL( "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedprice TEXT NULL;" );

			// JourneyDetailedSection
			_db.execSQL( "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionvehiclejourneyref INTEGER DEFAULT 0;" );
			// The four INTEGER section columns default to 0, the price is nullable TEXT.
			_db.execSQL( "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionislastvehiclejourney INTEGER DEFAULT 0;" );
			_db.execSQL( "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionprice TEXT NULL;" );
			_db.execSQL( "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiondirection INTEGER DEFAULT 0;" );
			_db.execSQL( "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionlaststopid INTEGER DEFAULT 0;" );

			// SynchronizeFavoriteJourney
			protectExecSQL( _db, "ALTER TABLE SynchronizeFavoriteJourney ADD COLUMN synchronizefavoritetrackedtripid INTEGER DEFAULT 0;" );
			// The SynchronizeFavoriteJourney created in step 2 already holds these three columns,
			// so SQLite refuses each ALTER; protectExecSQL absorbs the refusal, so the statements
			// after them still run.
			protectExecSQL( _db, "ALTER TABLE SynchronizeFavoriteJourney ADD COLUMN synchronizefavoritejourneyjourneydetailedid INTEGER DEFAULT 0;" );
			protectExecSQL( _db, "ALTER TABLE SynchronizeFavoriteJourney ADD COLUMN synchronizefavoritejourneychildjourneydetailedid INTEGER DEFAULT 0;" );

			//RecordedTime
			_db.execSQL( "ALTER TABLE RecordedTime ADD COLUMN recordedtimetrackingavailability TEXT NULL;" );

			//JourneyDetailedStep
			_db.execSQL( "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepstartname TEXT NULL;" );
			// End name and end city name start with a space that SQLite ignores.
			_db.execSQL( " ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstependname TEXT NULL;" );
			_db.execSQL( "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepstartcityname TEXT NULL;" );
			_db.execSQL( " ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstependcityname TEXT NULL;" );

			//Stop
			_db.execSQL( "ALTER TABLE Stop ADD COLUMN stoplogicalname TEXT NULL;" );

			//Journey
			_db.execSQL( "ALTER TABLE Journey ADD COLUMN journeytrackingparentjourneyid INTEGER DEFAULT 0;" );
			// Journey gains the tracking parent id, then start and arrival numbers as TEXT.
			_db.execSQL( "ALTER TABLE Journey ADD COLUMN journeystartnumber TEXT NULL;" );
			_db.execSQL( "ALTER TABLE Journey ADD COLUMN journeyarrivalnumber TEXT NULL;" );

			// Place
			_db.execSQL( "ALTER TABLE Place ADD COLUMN placecategorytype INTEGER DEFAULT 0;" );
		} catch ( Exception c ) {}
	} // upgradeToVersion3

	// Version 3 -> 4
	// - Nouvelles colonnes dans :
	// 		- Street => streetStartNumber, streetEndNumber, streetNamePhonetic
	// 		- User => userTimeDelta, userLastTimeUse
	// 		- Stop => stopNamePhonetic, stopLogicalNamePhonetic
	// 		- Place => placeNamePhonetic
	// 		- JourneyDetailedSection => journeyDetailedSectionCourseCode
	// 		- City => cityNamePhonetic
	private void upgradeToVersion4( SQLiteDatabase _db ) {
		// One try: a refusal here, for example on a Street that already has streetstartnumber,
		// skips the User, Stop, Place, section and City columns after it.
		try {
			// Street
			_db.execSQL( "ALTER TABLE Street ADD COLUMN streetstartnumber INTEGER DEFAULT 0;" );
			_db.execSQL( "ALTER TABLE Street ADD COLUMN streetendnumber INTEGER DEFAULT 0;" );
			_db.execSQL( "ALTER TABLE Street ADD COLUMN streetnamephonetic TEXT NULL;" );

			// User
			_db.execSQL( " ALTER TABLE User ADD COLUMN usertimedelta INTEGER DEFAULT 0;" );
			// Last time of use is nullable TEXT, the time delta INTEGER defaulting to 0.
			_db.execSQL( " ALTER TABLE User ADD COLUMN userlasttimeuse TEXT NULL;" );

			//Stop
			_db.execSQL( "ALTER TABLE Stop ADD COLUMN stopnamephonetic TEXT NULL;" );
			// Only the logical name phonetic is later filled by
			// UPDATE_TABLE_STOP_PHONETIC_FROM_TRIP_POINT.
			_db.execSQL( "ALTER TABLE Stop ADD COLUMN stoplogicalnamephonetic TEXT NULL;" );

			//Place
			_db.execSQL( "ALTER TABLE Place ADD COLUMN placenamephonetic TEXT NULL;" );

			//JourneyDetailedSection
			_db.execSQL( "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectioncoursecode TEXT NULL;" );

			//City
			_db.execSQL( "ALTER TABLE City ADD COLUMN citynamephonetic TEXT NULL;" );
		} catch ( Exception c ) {}
	} // upgradeToVersion4

	// Version 4 -> 5
	// - Nouvelle colonnes dans :
	// 		- Stop => stopWithinPerimeter
	//		- Db => dbAppVersion
	private void upgradeToVersion5( SQLiteDatabase _db ) {
		// Order matters: the column must exist before the UPDATE writes it, and a refusal of the
		// ALTER skips both the UPDATE and the resource-based marking.
		try {
			//Stop
			_db.execSQL( "ALTER TABLE Stop ADD COLUMN stopwithinperimeter INTEGER DEFAULT 0;" );
			// Marks stops in cities that have at least one street: with streets only in city 10, a
			// stop whose stopcityid is 10 gets 1 and one in city 20 stays at 0.
			_db.execSQL( "UPDATE Stop SET stopwithinperimeter=1 WHERE stopcityid IN (SELECT cityid FROM City INNER JOIN Street ON cityid=streetcityid GROUP BY cityid);" );

			//Db
			_db.execSQL( "ALTER TABLE Db ADD COLUMN dbappversion TEXT NULL;" );

			// Marks the stops of the cities listed in resources as well; the call sits inside this
			// try, so whatever it throws is discarded with the rest.
			upgradeToVersion5Additionnal( _db, mContext );
		} catch ( Exception c ) {}
	} // upgradeToVersion5

	// Marque comme étant dans le périmètre les arrêts des villes listées en ressource.
	public static void upgradeToVersion5Additionnal( SQLiteDatabase _db, Context _context ) {
		// Resources come from the Context argument; in this class the caller passes mContext.
		Resources r = _context.getResources();

		// getIntArray throws Resources.NotFoundException when the array id does not resolve.
		int[] cityIds = r.getIntArray( R.array.specific_cities_proximity );
		// With no city ids the method returns without touching Stop.
		if( cityIds.length > 0 ) {
			// Un paramètre lié par ville
			StringBuilder placeholders = new StringBuilder( "?" );
			// One placeholder per city: the builder starts with one and appends ",?" for each
			// further id, so ids 12, 47 and 90 give "?,?,?".
			for( int i = 1; i < cityIds.length; i++ ) {
				placeholders.append( ",?" );
			}
			// ArrayUtils.toObject turns the int[] into an Integer[], since execSQL binds an
			// Object[]; each id lands in its own placeholder, so with the example above stops
			// whose stopcityid is 12, 47 or 90 get 1.
			_db.execSQL( "UPDATE Stop SET stopwithinperimeter=1 WHERE stopcityid IN (" + placeholders + ");", ArrayUtils.toObject( cityIds ) );
		}
	}// upgradeToVersion5Additionnal

	// Version 5 -> 6
	// - Nouvelle colonne dans :
	// 		- JourneyDetailed => boolean journeyDetailedIsPlanned
	private void upgradeToVersion6( SQLiteDatabase _db ) {
		// A single ALTER; if it is refused, the catch just ends the step.
		try {
			//JourneyDetailed
			_db.execSQL( "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedisplanned INTEGER DEFAULT 0;" );
		} catch ( Exception c ) {}
	} // upgradeToVersion6

	// Version 6 -> 7
	// - Nouvelle table :
	// 		- TripPoint
	private void upgradeToVersion7( SQLiteDatabase _db ) {
		// Creates TripPoint without a primary key; if the table already exists, the CREATE throws
		// and the catch ends the step.
		try {
			//TripPoint
			_db.execSQL( "CREATE TABLE TripPoint(" +
					"trippointid INTEGER DEFAULT 0" +
					", trippointtype INTEGER DEFAULT 0" +
					", trippointname TEXT NULL" +
					", trippointlocalityid INTEGER DEFAULT 0" +
					", trippointphonetic TEXT NULL" +
					", trippointlongitude TEXT NULL" +
					", trippointlatitude TEXT NULL" +
					", trippointstartnumroad INTEGER DEFAULT 0" +
					", trippointendnumroad INTEGER DEFAULT 0" +
					", trippointroadlength INTEGER DEFAULT 0" +
					", trippointcategorytype INTEGER DEFAULT 0" +
					", trippointlocalitycost INTEGER DEFAULT 0" +
					", trippointtransportcost INTEGER DEFAULT 0" +
					", trippointusercost INTEGER DEFAULT 0" +
					", trippointtypeorder INTEGER DEFAULT 0" +
					" );" );
		} catch ( Exception c ) {}
	} // upgradeToVersion7

	// Version 7 -> 8
	// - Nouvelle colonne Journey: 		- JourneyIsTracked
	// - Nouvelle colonne JourneyDetailed : 		- JourneyDetailedIsTracked
	// - Nouvelle colonne JourneyDetailed : 		- JourneyDetailedDateTime
	// - Nouvelle colonne Stop : 		- StopIsVirtual
	// - Nouvelle table :
	// 		- Tracking
	private void upgradeToVersion8( SQLiteDatabase _db ) {
		// One try: the Journey, JourneyDetailed and Stop columns come first, so a refusal among
		// them also skips the Tracking create at the end.
		try {
			// Journey
			_db.execSQL( "ALTER TABLE Journey ADD COLUMN journeyistracked INTEGER DEFAULT 0;" );

			// JourneyDetailed
			_db.execSQL( "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedistracked INTEGER DEFAULT 0;" );
			// Date-time as nullable TEXT, beside the tracked flag.
			_db.execSQL( "ALTER TABLE JourneyDetailed ADD COLUMN journeydetaileddatetime TEXT NULL;" );

			//Stop
			_db.execSQL( "ALTER TABLE Stop ADD COLUMN stopvirtual INTEGER DEFAULT 0;" );

			//Tracking
			_db.execSQL( "CREATE TABLE Tracking" +
					" (trackingid INTEGER PRIMARY KEY AUTOINCREMENT" +
					", trackingjourneyid INTEGER DEFAULT 0" +
					", trackingjourneydetailedid INTEGER DEFAULT 0" +
					", trackinginitialdeparturedate TEXT NULL" +
					", trackinginitialarrivaldate TEXT NULL" +
					", trackinglastdeparturetoolatedate TEXT NULL" +
					", trackinglastarrivaltoolatedate TEXT NULL" +
					", trackinglastmissedconnectiondate TEXT NULL" +
					", trackinglasttoofardate TEXT NULL" +
					", trackingended INTEGER DEFAULT 0" +
					", trackingpursued INTEGER DEFAULT 0" +
					" );" );
		} catch ( Exception c ) {}
	} // upgradeToVersion8

	// Version 8 -> 9
	// - Nouvelles colonnes dans :
	// 		- JourneyDetailedSection => journeyDetailedSectionDiversion, journeyDetailedSectionGeometry
	private void upgradeToVersion9( SQLiteDatabase _db ) {
		// One try for the two section columns.
		try {
			//JourneyDetailedSection
			_db.execSQL( "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiondiversion TEXT NULL;" );
			// A refusal of the diversion ALTER skips this geometry column too.
			_db.execSQL( "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiongeometry TEXT NULL;" );
		} catch ( Exception c ) {}
	} // upgradeToVersion9

	// Version 9 -> 10
	// - Nouvelles tables :
	// 		- CrowdSourcing & UserSourcing
	// - Nouvelles colonnes dans :
	// 		- JourneyDetailedStep => journeyDetailedStepStreetSectionId
	private void upgradeToVersion10( SQLiteDatabase _db ) {
		// Creates CrowdSourcing and UserSourcing, then the step column; if CrowdSourcing already
		// exists, the throw skips the other two.
		try {
			//CrowdSourcing
			_db.execSQL( "CREATE TABLE CrowdSourcing" +
					" (crowdsourcingId INTEGER PRIMARY KEY, crowdsourcinglatitude TEXT NULL" +
					", crowdsourcinglongitude TEXT NULL, crowdsourcingeventtypeid TEXT NULL" +
					", crowdsourcingvaliditydate TEXT NULL, crowdsourcingstreetid TEXT NULL" +
					", crowdsourcingroadname TEXT NULL, crowdsourcinglastaskdate INTEGER NULL);" );

			//UserSourcing
			_db.execSQL( "CREATE TABLE UserSourcing" +
					" (usersourcingid INTEGER PRIMARY KEY, usersourcingserverid INTEGER" +
					", usersourcinglatitude TEXT NULL, usersourcinglongitude TEXT NULL" +
					", usersourcingeventtypeid TEXT NULL, usersourcingcreationdate TEXT NULL" +
					", usersourcingstreetid TEXT NULL,usersourcingstatusid TEXT NULL);" );

			//JourneyDetailedStep
			_db.execSQL( "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepstreetsectionid TEXT NULL;" );
		} catch ( Exception c ) {}
	} // upgradeToVersion10

	// Version 10 -> 11
	// - Nouvelles colonnes dans :
	// 		- User => userStreetId, userStreetNumber, userCarsAndMeType, userBikesAndMeType,
	// 				userWalkingAndMeType, userPublicTransportAndMeType, userCommitmentTypes
	private void upgradeToVersion11( SQLiteDatabase _db ) {
		// One try: the first refused User column skips the rest of the seven.
		try {
			// User
			_db.execSQL( " ALTER TABLE User ADD COLUMN userstreetid INTEGER DEFAULT 0;" );
			// Each statement starts with a space, which SQLite ignores.
			_db.execSQL( " ALTER TABLE User ADD COLUMN userstreetnumber INTEGER DEFAULT 0;" );
			_db.execSQL( " ALTER TABLE User ADD COLUMN usercarsandmetype INTEGER DEFAULT 0;" );
			_db.execSQL( " ALTER TABLE User ADD COLUMN userbikesandmetype INTEGER DEFAULT 0;" );
			_db.execSQL( " ALTER TABLE User ADD COLUMN userwalkingandmetype INTEGER DEFAULT 0;" );
			_db.execSQL( " ALTER TABLE User ADD COLUMN userpublictransportandmetype INTEGER DEFAULT 0;" );
			_db.execSQL( " ALTER TABLE User ADD COLUMN usercommitmenttypes TEXT NULL;" );
		} catch ( Exception c ) {}
	} // upgradeToVersion11

	// Version 11 -> 12
	// - Nouvelles tables :
	// 		- FavoriteSpecific
	// - Nouvelles colonnes dans :
	// 		- JourneyDetailedStep => journeyDetailedStepGeometry, journeyDetailedStepMagneticDirection, journeyDetailedStepRelativeDirection
	private void upgradeToVersion12( SQLiteDatabase _db ) {
		// The step columns come before FavoriteSpecific in the block, so a refusal of any of them
		// also skips the table create.
		try {
			// JourneyDetailedStep
			_db.execSQL( "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepgeometry TEXT NULL;" );
			_db.execSQL( "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepmagneticdirection INTEGER DEFAULT 0;" );
			_db.execSQL( "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedsteprelativedirection INTEGER DEFAULT 0;" );

			// FavoriteSpecific
			_db.execSQL( "CREATE TABLE FavoriteSpecific (favoritespecificid INTEGER PRIMARY KEY, favoritespecificname TEXT NULL" +
					", favoritespecifictype TEXT NULL, favoritespecificfavtype TEXT NULL, favoritespecificrefid INTEGER NULL" +
					", favoritespecificlatitude TEXT NULL, favoritespecificlongitude TEXT NULL);" );
		} catch ( Exception c ) {}
	} // upgradeToVersion12

	// Version 12 -> 13
	// - Nouvelles colonnes dans :
	// 		- FavoriteStop => stopId, serverId
	// 		- FavoriteStreet => serverId
	// 		- FavoritePlace => serverId
	// 		- FavoriteLine => serverId
	// 		- FavoriteJourney => serverId
	private void upgradeToVersion13( SQLiteDatabase _db ) {
		// Deletes every FavoriteStop row before adding the stop and server ids, so no favourite
		// stop remains to read the 0 defaults; the other favourite tables keep their rows and read
		// 0 as server id.
		try {
			// FavoriteStop
			_db.execSQL( "DELETE FROM FavoriteStop" );
			// If the DELETE throws, these ALTERs and the others in the block are skipped.
			_db.execSQL( "ALTER TABLE FavoriteStop ADD COLUMN favoritestopstopid INTEGER DEFAULT 0;" );
			// Server id of a favourite stop, defaulting to 0.
			_db.execSQL( "ALTER TABLE FavoriteStop ADD COLUMN favoritestopserverid INTEGER DEFAULT 0;" );

			// FavoriteStreet
			_db.execSQL( "ALTER TABLE FavoriteStreet ADD COLUMN favoritestreetserverid INTEGER DEFAULT 0;" );

			// FavoritePlace
			_db.execSQL( "ALTER TABLE FavoritePlace ADD COLUMN favoriteplaceserverid INTEGER DEFAULT 0;" );

			// FavoriteLine
			_db.execSQL( "ALTER TABLE FavoriteLine ADD COLUMN favoritelineserverid INTEGER DEFAULT 0;" );

			// FavoriteJourney
			_db.execSQL( "ALTER TABLE FavoriteJourney ADD COLUMN favoritejourneyserverid INTEGER DEFAULT 0;" );
		} catch ( Exception c ) {}
	} // upgradeToVersion13


	/**
	 * Creates ODHistory already containing the street number and coordinate columns that steps 21
	 * and 23 add.
	 */
	private void upgradeToVersion14(SQLiteDatabase db)
	{
		// A refused CREATE, for an ODHistory that already exists, is discarded by the catch.
		try {
			//v14
			db.execSQL("CREATE TABLE ODHistory (odhistoryid INTEGER PRIMARY KEY AUTOINCREMENT, odhistoryodid INTEGER NULL, odhistoryodtype INTEGER NULL, odhistorycount INTEGER NULL, odhistorytimestamp INTEGER NULL, odhistorystreetnumber INTEGER NULL, odhistorylatitude TEXT NULL, odhistorylongitude TEXT NULL);");

		} catch (Exception exception) {
		}
	}

	/**
	 * Disruption, step and DisruptionEvent columns for version 15.
	 */
	private void upgradeToVersion15(SQLiteDatabase db)
	{
		// One try: the three Disruption columns, the step path type, then the two DisruptionEvent
		// columns.
		try {
			//v15
			db.execSQL("ALTER TABLE Disruption ADD COLUMN disruptionbeginvaliditydatems INTEGER DEFAULT 0;");
			// The millisecond end date defaults to 0 like the begin date.
			db.execSQL("ALTER TABLE Disruption ADD COLUMN disruptionendvaliditydatems INTEGER DEFAULT 0;");
			db.execSQL("ALTER TABLE Disruption ADD COLUMN disruptionmaxseverity INTEGER DEFAULT 0;");
			db.execSQL("ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedsteppathtype TEXT NULL;");
			// DisruptionEvent as created by onCreate or step 2 already has disruptioneventidrecord
			// and disruptioneventvalue, so SQLite refuses this ALTER there; the two
			// DisruptionEvent statements sit last, so the throw skips only the next statement and
			// the log.
			db.execSQL("ALTER TABLE DisruptionEvent ADD COLUMN disruptioneventidrecord INTEGER NULL;");
			db.execSQL("ALTER TABLE DisruptionEvent ADD COLUMN disruptioneventvalue INTEGER NULL;");
			
			// Reached only when every statement above succeeded.
			Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v15");
			} catch (Exception exception) {
		}
	}
	
	/**
	 * Tracking, Transport and Network changes for version 16.
	 */
	private void upgradeToVersion16(SQLiteDatabase db)
	{
		try {
			//v16
			protectExecSQL(db, "ALTER TABLE Tracking ADD COLUMN trackingpursued INTEGER DEFAULT 0;");
			// Tracking from step 8 already holds trackingpursued, so the protectExecSQL call just
			// above absorbs that refusal and these two ALTERs still run; either of these that
			// throws ends the block before the log.
			db.execSQL("ALTER TABLE Transport ADD COLUMN transporttransportid TEXT NULL;");
			db.execSQL("ALTER TABLE Network ADD COLUMN networktransportid TEXT NULL;");
			
			// Reached only when both plain ALTERs succeeded.
			Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v16");
			} catch (Exception exception) {
		}
	}
	
	/**
	 * A single column for version 17.
	 */
	private void upgradeToVersion17(SQLiteDatabase db)
	{
		try {
			//v17
			db.execSQL("ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedrequesturl TEXT NULL;");
			
			Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v17");
			} catch (Exception exception) {
		}
	}
	
	/**
	 * Bike station favourite changes for version 18.
	 */
	private void upgradeToVersion18(SQLiteDatabase db)
	{
		try {
			//v18
			protectExecSQL(db, "CREATE TABLE SynchronizeFavoriteBikeStation (synchronizefavoritebikestationid INTEGER DEFAULT 0, synchronizefavoritebikestationadd INTEGER DEFAULT 0);");
			// SynchronizeFavoriteBikeStation already exists from step 2, so the create above is
			// refused inside protectExecSQL and this ALTER still runs.
			db.execSQL("ALTER TABLE FavoriteBikeStation ADD COLUMN favoritebikestationserverid INTEGER DEFAULT 0;");
			
			Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v18");
			} catch (Exception exception) {
		}
	}
	
	/**
	 * A single section column for version 19.
	 */
	private void upgradeToVersion19(SQLiteDatabase db)
	{
		try {
			//v19
			db.execSQL("ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionisdateextended INTEGER DEFAULT 0;");
			
			Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v19");
			} catch (Exception exception) {
		}
	}
	
	/**
	 * Creates LineHistory; a refusal only skips the log.
	 */
	private void upgradeToVersion20(SQLiteDatabase db)
	{
		try {
			//v20
			db.execSQL("CREATE TABLE LineHistory (linehistoryid INTEGER PRIMARY KEY AUTOINCREMENT, linehistorylineid INTEGER NULL, linehistorycount INTEGER NULL, linehistorytimestamp INTEGER NULL);");
			
			Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v20");
			} catch (Exception exception) {
		}
	}
	
	/**
	 * FavoriteStreet and ODHistory columns for version 21.
	 */
	private void upgradeToVersion21(SQLiteDatabase db)
	{
		try {
			//v21
			db.execSQL("ALTER TABLE FavoriteStreet ADD COLUMN favoritestreetnumber TEXT NULL;");
			db.execSQL("ALTER TABLE FavoriteStreet ADD COLUMN favoritestreetlatitude TEXT NULL;");
			db.execSQL("ALTER TABLE FavoriteStreet ADD COLUMN favoritestreetlongitude TEXT NULL;");
			// ODHistory created by step 14 already has odhistorystreetnumber, so there this last
			// statement is refused and only the log is skipped; the three FavoriteStreet columns
			// before it are unaffected.
			db.execSQL("ALTER TABLE ODHistory ADD COLUMN odhistorystreetnumber INTEGER NULL;");
			
			Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v21");
			} catch (Exception exception) {
		}
	}
	
	/**
	 * A single section column for version 22.
	 */
	private void upgradeToVersion22(SQLiteDatabase db)
	{
		try {
			//v22
			db.execSQL("ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionattributes TEXT NULL;");
			
			Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v22");
			} catch (Exception exception) {
		}
	}
	
	/**
	 * ODHistory coordinates for version 23.
	 */
	private void upgradeToVersion23(SQLiteDatabase db)
	{
		try {
			//v23
			db.execSQL("ALTER TABLE ODHistory ADD COLUMN odhistorylatitude TEXT NULL;");
			// Step 14's ODHistory already has both coordinate columns, so the latitude ALTER is
			// refused there and the try skips this statement and the log as well.
			db.execSQL("ALTER TABLE ODHistory ADD COLUMN odhistorylongitude TEXT NULL;");
			
			Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v23");
			} catch (Exception exception) {
		}
	}
	
	/**
	 * Each statement has its own try, unlike the earlier steps, so a refusal skips only that
	 * statement and the final log always runs.
	 */
	private void upgradeToVersion24(SQLiteDatabase db)
	{
		try {
			//[Destination]
			db.execSQL("ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiondestination TEXT NULL;");
		} catch (Exception exception) {
		}
		
		
		try {
			//[Activité]
			db.execSQL("ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectioncodeactivity TEXT NULL;");
		} catch (Exception exception) {
		}
		
		
		// Dropping FavoriteStreet discards every favourite street, including the number and
		// coordinates added in step 21.
		try {
			db.execSQL("DROP TABLE FavoriteStreet");
		} catch (Exception exception) {
		}
		
		// Runs even when the drop was refused; if the table still exists, this CREATE is refused
		// in turn.
		try {
			db.execSQL("CREATE TABLE FavoriteStreet (favoritestreetprimaryid INTEGER PRIMARY KEY AUTOINCREMENT, favoritestreetid INTEGER DEFAULT 0, favoritestreetserverid INTEGER DEFAULT 0, favoritestreetnumber TEXT NULL, favoritestreetlatitude TEXT NULL, favoritestreetlongitude TEXT NULL);");
		} catch (Exception exception) {
		}
		
		//Users
		
		//Rue de travail
		try {
			// The four User columns each get their own try, so one that is already present does
			// not block the others.
			db.execSQL(" ALTER TABLE User ADD COLUMN userworkstreetid INTEGER DEFAULT 0;");
		} catch (Exception exception) {
		}
		
		//Numero de rue de travaille
		try {
			db.execSQL(" ALTER TABLE User ADD COLUMN userworkstreetnumber INTEGER DEFAULT 0;");
		} catch (Exception exception) {
		}
		
		try {
			db.execSQL(" ALTER TABLE User ADD COLUMN userworktype INTEGER DEFAULT 0;");
		} catch (Exception exception) {
		}
		
		try {
			db.execSQL(" ALTER TABLE User ADD COLUMN userhometype INTEGER DEFAULT 0;");
		} catch (Exception exception) {
		}
		
		// Logged unconditionally, since every failure above is contained in its own try.
		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v24");
	}
	
	/**
	 * Home and work coordinates for version 25.
	 */
	private void upgradeToVersion25(SQLiteDatabase db)
	{
		// One try: a refusal of the first User column skips the other three and the log.
		try {
			//v25 Gestion de rue personnalisee
			db.execSQL(" ALTER TABLE User ADD COLUMN userhomelat TEXT NULL;");
			db.execSQL(" ALTER TABLE User ADD COLUMN userhomelng TEXT NULL;");
			db.execSQL(" ALTER TABLE User ADD COLUMN userworklat TEXT NULL;");
			db.execSQL(" ALTER TABLE User ADD COLUMN userworklng TEXT NULL;");
			
			Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v25");
			} catch (Exception exception) {
		}
	}
	
	/**
	 * From here on each statement goes through protectExecSQL with no try of its own, so a refused
	 * statement never skips another and the log always runs.
	 */
	private void upgradeToVersion26(SQLiteDatabase db)
	{
		//v26
		protectExecSQL(db, "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedcachedata TEXT NULL;");
		// Adds the step direction with DEFAULT 0, while onCreate declares the same column INTEGER
		// NULL.
		protectExecSQL(db, "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepdirection INTEGER DEFAULT 0;");
		
		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v26");
	}
	
	/**
	 * Plan-trip response and two counters on JourneyDetailed for version 27.
	 */
	private void upgradeToVersion27(SQLiteDatabase db)
	{
		//v27
		protectExecSQL(db, "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedplantripresponse BLOB NULL;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailednum INTEGER DEFAULT 0;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedsynthesisnum INTEGER DEFAULT 0;");
		
		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v27");
	}
	
	/**
	 * The five tad columns for version 28.
	 */
	private void upgradeToVersion28(SQLiteDatabase db)
	{
		//v28
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiontadcomment TEXT NULL;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiontadmail TEXT NULL;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiontadname TEXT NULL;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiontadtel TEXT NULL;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiontadurl TEXT NULL;");

		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v28");
	}
	
	/**
	 * Creates TrackingNotification with the trip point columns that step 40 adds again, then four
	 * ALTERs on other tables.
	 */
	private void upgradeToVersion29(SQLiteDatabase db)
	{
		//v29
		protectExecSQL(db, "CREATE TABLE TrackingNotification (trackingnotificationid INTEGER PRIMARY KEY AUTOINCREMENT, trackingnotificationtrackingid INTEGER DEFAULT 0, trackingnotificationdatetime TEXT NULL,trackingnotificationtitle TEXT NULL,trackingnotificationmessage TEXT NULL, trackingnotificationdelay INTEGER DEFAULT 0, trackingnotificationtype TEXT NULL, trackingnotificationtrippointid INTEGER DEFAULT 0, trackingnotificationtrippointtype INTEGER DEFAULT 0 );");
		protectExecSQL(db, "ALTER TABLE RecordedTime ADD COLUMN recordedtimeroadeventsavailability TEXT NULL;");
		protectExecSQL(db, "ALTER TABLE BikeStationAvailability ADD COLUMN bikestationavailabilityplaceid INTEGER NULL;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionlinename TEXT NULL;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionlinenumber TEXT NULL;");
		
		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v29");
	}
	
	/**
	 * ParkingAvailability, favourite tables and FavoriteParking changes for version 30.
	 */
	private void upgradeToVersion30(SQLiteDatabase db)
	{
		//v30
		protectExecSQL(db, "ALTER TABLE ParkingAvailability ADD COLUMN parkingavailabilityplaceid INTEGER NULL;");
		// pinedfavorite is created here and dropped and recreated by step 35, so pins stored
		// between versions 30 and 35 are discarded then.
		protectExecSQL(db, "CREATE TABLE pinedfavorite (pinedfavoriteid INTEGER PRIMARY KEY AUTOINCREMENT, pinedfavoritetrippointid INTEGER DEFAULT 0, pinedfavoritelineid INTEGER DEFAULT 0, pinedfavoritesensid INTEGER NULL, pinedfavoritetype INTEGER NULL, pinedfavoriteposition INTEGER NULL);");
		protectExecSQL(db, "CREATE TABLE publictransitfavorite (publictransitid INTEGER PRIMARY KEY AUTOINCREMENT, publictransitfavoriteid INTEGER DEFAULT 0, publictransitfavoritelineid INTEGER DEFAULT 0, publictransitfavoritesensid INTEGER DEFAULT 0);");
		protectExecSQL(db, "ALTER TABLE FavoriteParking ADD COLUMN favoriteparkingserverid INTEGER DEFAULT 0;");
		
		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v30");
	}
	
	/**
	 * Device id for version 31.
	 */
	private void upgradeToVersion31(SQLiteDatabase db)
	{
		//v31
		protectExecSQL(db, " ALTER TABLE User ADD COLUMN userdeviceid TEXT NULL;");

		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v31");
	}
	
	/**
	 * Creates NotificationAlert for version 32.
	 */
	private void upgradeToVersion32(SQLiteDatabase db)
	{
		//v32
		protectExecSQL(db, "CREATE TABLE NotificationAlert (notificationalertid INTEGER PRIMARY KEY AUTOINCREMENT, directionline INTEGER DEFAULT 0, lineid INTEGER DEFAULT 0 );");
		
		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v32");
	}
	
	/**
	 * Section disruption flag for version 33.
	 */
	private void upgradeToVersion33(SQLiteDatabase db)
	{
		//v33
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionisdisrupted INTEGER DEFAULT 0;");
		
		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v33");
	}
	
	/**
	 * Recreates Position for version 34.
	 */
	private void upgradeToVersion34(SQLiteDatabase db)
	{
		//v34
		protectExecSQL(db, "DROP TABLE Position");
		// Runs whether or not the drop succeeded; when Position was absent, the drop is refused
		// and this creates it fresh.
		protectExecSQL(db, "CREATE TABLE Position (positionid INTEGER PRIMARY KEY AUTOINCREMENT, positiongmttimestamp VARCHAR, positionlatitude REAL, positionlongitude REAL, positionaltitude REAL, positionaccuracy REAL, positionspeed REAL, positionbearing REAL);");
		
		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v34");
	}
	
	/**
	 * Recreates pinedfavorite for version 35.
	 */
	private void upgradeToVersion35(SQLiteDatabase db)
	{
		//v35 Update PinedFavorite table
		protectExecSQL(db, "DROP TABLE pinedfavorite");
		protectExecSQL(db, "CREATE TABLE pinedfavorite (pinedfavoriteid INTEGER PRIMARY KEY AUTOINCREMENT, pinedfavoritetrippointid INTEGER DEFAULT 0, pinedfavoritelineid INTEGER DEFAULT 0, pinedfavoritesensid INTEGER NULL, pinedfavoritetype INTEGER NULL, pinedfavoriteposition INTEGER NULL);");
		
		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v35");
	}
	
	/**
	 * Recreates DisruptionLine for version 36.
	 */
	private void upgradeToVersion36(SQLiteDatabase db)
	{
		//v36 Update DisruptionLine table
		protectExecSQL(db, "DROP TABLE DisruptionLine");
		protectExecSQL(db, "CREATE TABLE DisruptionLine (disruptionlineid INTEGER PRIMARY KEY AUTOINCREMENT, disruptionlinedisruptionid INTEGER NULL, disruptionlinelineid INTEGER NULL, disruptionlineservicelevelid INTEGER NULL, disruptionlinesens INTEGER NULL, disruptionlineservicelevelname TEXT NULL); ");
		
		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v36");
	}
	
	/**
	 * Server time for version 37.
	 */
	private void upgradeToVersion37(SQLiteDatabase db)
	{
		//v37
		protectExecSQL(db, " ALTER TABLE User ADD COLUMN userservertime TEXT NULL;");

		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v37");
	}
	
	/**
	 * Road traffic tables for version 38.
	 */
	private void upgradeToVersion38(SQLiteDatabase db)
	{
		//v38
		protectExecSQL(db, "CREATE TABLE RoadTrafficAsset (roadtrafficassetId INTEGER PRIMARY KEY AUTOINCREMENT, roadtrafficassetidentifier TEXT NULL, roadtrafficassetlatitude TEXT NULL, roadtrafficassetlongitude TEXT NULL, roadtrafficassetupdateddate TEXT NULL, roadtrafficassetroadname TEXT NULL, roadtrafficassetstate TEXT NULL, roadtrafficassetdescription TEXT NULL);");
		protectExecSQL(db, "CREATE TABLE RoadTrafficEvent (roadtrafficeventId INTEGER PRIMARY KEY AUTOINCREMENT, roadtrafficeventidentifier TEXT NULL, roadtrafficeventlatitude TEXT NULL, roadtrafficeventlongitude TEXT NULL, roadtrafficeventstarttime TEXT NULL, roadtrafficeventendtime TEXT NULL, roadtrafficeventroadname TEXT NULL, roadtrafficeventtype TEXT NULL, roadtrafficeventdescription TEXT NULL);");

		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v38");
	}
	
	/**
	 * Step traffic state and path subtype for version 39.
	 */
	private void upgradeToVersion39(SQLiteDatabase db)
	{
		//v39
		protectExecSQL(db, "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedsteptrafficstate INTEGER DEFAULT 0;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedsteppathsubtype TEXT NULL;");
		
		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v39");
	}
	
	/**
	 * TrackingNotification trip point columns for version 40.
	 */
	private void upgradeToVersion40(SQLiteDatabase db)
	{
		//v40
		protectExecSQL(db, "ALTER TABLE TrackingNotification ADD COLUMN trackingnotificationtrippointid INTEGER DEFAULT 0;");
		// A TrackingNotification made by step 29 or onCreate already has both trip point columns,
		// so both ALTERs are refused there and protectExecSQL absorbs them.
		protectExecSQL(db, "ALTER TABLE TrackingNotification ADD COLUMN trackingnotificationtrippointtype INTEGER DEFAULT 0;");
		
		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v40");
	}
	/**
	 * Creates CrowdSourcingAsked for version 41.
	 */
	private void upgradeToVersion41(SQLiteDatabase db)
	{
		//v41
		protectExecSQL(db, "CREATE TABLE CrowdSourcingAsked (crowdsourcingaskedId INTEGER NULL);");
		
		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v41");
	}
	
	/**
	 * Tracking from step 8 or onCreate already has trackinglasttoofardate; the ALTER is then
	 * refused and protectExecSQL absorbs it.
	 */
	private void upgradeToVersion42(SQLiteDatabase db)
	{
		//v42
		protectExecSQL(db, "ALTER TABLE Tracking ADD COLUMN trackinglasttoofardate TEXT NULL;");

		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v42");
	}
	
	/**
	 * Carpool and endpoint columns on JourneyDetailedSection for version 43.
	 */
	private void upgradeToVersion43(SQLiteDatabase db)
	{
		//v43
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectioncovpurl TEXT NULL;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectioncovpdriverimage TEXT NULL;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectioncovpdrivername TEXT NULL;");
		// Free places and trip price get -1 as default, unlike the INTEGER DEFAULT 0 columns
		// elsewhere in this table.
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectioncovpfreeplaces INTEGER DEFAULT -1;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectioncovpopertaingdayimage TEXT NULL;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectioncovpopertaingdaytext TEXT NULL;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectioncovpprovidername TEXT NULL;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectioncovproundtrip TEXT NULL;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectioncovptripprice INTEGER DEFAULT -1;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectioncovptype TEXT NULL;");
		
		// Start endpoint columns; the four end columns follow.
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionstartname TEXT NULL;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionstartcityname TEXT NULL;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionstartlatitude TEXT NULL;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionstartlongitude TEXT NULL;");
		
		// End endpoint columns, mirroring the start ones.
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionendname TEXT NULL;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionendcityname TEXT NULL;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionendlatitude TEXT NULL;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionendlongitude TEXT NULL;");

		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v43");
	}
	
	/**
	 * Elevation columns for version 44, the last step onUpgrade runs.
	 */
	private void upgradeToVersion44(SQLiteDatabase db)
	{
		//v44 Dénivelés
		protectExecSQL(db, "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepelevationstart INTEGER DEFAULT 0;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepelevationend INTEGER DEFAULT 0;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepelevationdistance INTEGER DEFAULT 0;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectioniselevated INTEGER DEFAULT 0;");

		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v44");
	}
	
	// Runs a statement and ignores any failure, e.g. a column that already exists
	private void protectExecSQL(SQLiteDatabase db,String statement)
	{
		// Returns nothing either way, so callers proceed the same whether the statement ran or was
		// refused.
		try
		{
			// execSQL throws SQLException for a duplicate column or an absent table, and the catch
			// below takes any Exception without logging it.
			db.execSQL(statement);
		}catch(Exception e)
		{
		}
	}
}
