/*
 * Reads and writes the application data over the schema inherited from DBSqlLite. Each public
 * method builds SQL, binds its values through toArgs and turns rows into model objects with the
 * build...FromCursor helpers, whose getX readers give 0 or null for NULL or absent columns. Every
 * call goes through db(), so the first call may create or upgrade the file. Reference data arrive
 * through loadReferenceData or applyPatch, each in one transaction. Realtime feeds and journey
 * results are copied in from a staging instance by the ...FromAnotherDatabase methods through an
 * attached schema alias. Methods returning a Cursor leave closing it to the caller, while
 * list-returning methods close theirs.
 */
package fr.ixsator.android_v2.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingEvent;
import fr.ixsator.android_v2.crowdsourcing.UserSourcingEvent;
import fr.ixsator.android_v2.crowdsourcing.UserSourcingEventStatus;
import fr.ixsator.android_v2.json.JsonJourney;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oBikeStationAvailability;
import fr.ixsator.android_v2.object.oCategoryPlace;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oDb;
import fr.ixsator.android_v2.object.oDisruption;
import fr.ixsator.android_v2.object.oDisruptionEvent;
import fr.ixsator.android_v2.object.oDisruptionEventComment;
import fr.ixsator.android_v2.object.oDisruptionLine;
import fr.ixsator.android_v2.object.oDisruptionStop;
import fr.ixsator.android_v2.object.oExternalTripPoint;
import fr.ixsator.android_v2.object.oFavoriteBikeStation;
import fr.ixsator.android_v2.object.oFavoriteJourney;
import fr.ixsator.android_v2.object.oFavoriteLine;
import fr.ixsator.android_v2.object.oFavoriteParking;
import fr.ixsator.android_v2.object.oFavoritePlace;
import fr.ixsator.android_v2.object.oFavoritePtTransit;
import fr.ixsator.android_v2.object.oFavoriteStop;
import fr.ixsator.android_v2.object.oFavoriteStreet;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oJourneyDetailedStep;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineHistoryEntry;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oLineStop;
import fr.ixsator.android_v2.object.oLogicalStop;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oODHistoryEntry;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oParkingAvailability;
import fr.ixsator.android_v2.object.oPinedFavorite;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oRecordedTime;
import fr.ixsator.android_v2.object.oState;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.object.oTracking;
import fr.ixsator.android_v2.object.oTrackingNotification;
import fr.ixsator.android_v2.object.oTransport;
import fr.ixsator.android_v2.object.oTransportMode;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.roadttraffic.RoadTrafficAsset;
import fr.ixsator.android_v2.roadttraffic.RoadTrafficEvent;
import fr.ixsator.android_v2.tool.Phonetic;
import fr.ixsator.android_v2.tool.Tools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Data access of the application over the schema of DBSqlLite. One instance is the main database
 * (R.string.db_name, opened by ServiceMain and AppMain); the staging databases of AttachedDB are
 * instances too. Reads return model objects (or cursors for the list screens that walk them),
 * writes take model objects. Values always go to SQLite as bound parameters.
 */
public class SmartmovesDB extends DBSqlLite
{
	/**
	 * Log tag of the copy and parse failures logged here.
	 */
	private static final String TAG = "SmartmovesDB";

	/* Result codes of the journey computations (json.Journey) */
	public static final int JOURNEY_SOLUTION_OK = 0;
	public static final int JOURNEY_NO_SOLUTION = 1;
	public static final int JOURNEY_NO_SOLUTION_NO_POSITION = 2;
	public static final int JOURNEY_INTERNAL_ERROR = 3;

	/* Journey.journeytype: the date is a departure or an arrival date (same values as oUser.getJourneyType) */
	public static final int JOURNEY_TYPE_DEPARTURE = 0;
	/**
	 * Stored in Journey.journeytype through journeyValues; any other value is written as given.
	 */
	public static final int JOURNEY_TYPE_ARRIVAL = 1;

	/**
	 * Format of the dates written by the tracking (Tracking.trackinglast*date). A fixed locale, so
	 * a date written in one language is still read after a language change.
	 */
	public static SimpleDateFormat specificLanguageDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.FRANCE);

	/* Types of trip points (ITripPoint.getType) */
	private static final int TRIP_POINT_STOP = 1;
	private static final int TRIP_POINT_PLACE = 2;
	private static final int TRIP_POINT_STREET = 3;
	private static final int TRIP_POINT_LOGICAL_STOP = 6;
	private static final int TRIP_POINT_BIKE_STATION = 8;
	/**
	 * These values are the cases of getITripPoint, and updatePhoneticsFromTripPoints binds 1, 3
	 * and 2 to choose the TripPoint rows for stops, streets and places.
	 */
	private static final int TRIP_POINT_PARKING = 9;

	/* Place columns, then availability, then city, for the bike station cursors: index 1 is the city id and index 10 the name phonetic */
	private static final String BIKE_STATION_COLUMNS = "placeid, placecityid, placename, placelatitude, placelongitude, placelpimportid, "
			+ "bikestationavailabilitystatus, bikestationavailabilityfreebikes, bikestationavailabilityfreeplaces, bikestationavailabilitytime, "
			+ "placenamephonetic, placecategorytype, bikestationavailabilityreference, "
			+ "cityid, citycodeinsee, cityname, cityadd, citynamephonetic";
	/**
	 * LEFT JOINs keep a place that has no availability row or no city; those columns then read
	 * NULL, which buildBikeStationFromCursor turns into 0 or null. A place with several
	 * availability rows would come once per row, which is why the queries group by placeid.
	 */
	private static final String BIKE_STATION_FROM = " FROM Place LEFT JOIN BikeStationAvailability ON bikestationavailabilityplaceid = placeid"
			+ " LEFT JOIN City ON cityid = placecityid";

	/* Place columns, then availability, then city, for the parking cursors: index 1 is the city id and index 12 the name phonetic */
	private static final String PARKING_COLUMNS = "placeid, placecityid, placename, placelatitude, placelongitude, placelpimportid, "
			+ "parkingavailabilitystatus, parkingavailabilityfreeplaces, parkingavailabilitybikecapacity, parkingavailabilitycarcapacity, "
			+ "parkingavailabilitymotorbikecapacity, parkingavailabilitytime, placenamephonetic, placecategorytype, "
			+ "cityid, citycodeinsee, cityname, cityadd, citynamephonetic";
	/**
	 * Same shape as BIKE_STATION_FROM, for ParkingAvailability: a place with no parking row is
	 * still returned, with capacities read as 0.
	 */
	private static final String PARKING_FROM = " FROM Place LEFT JOIN ParkingAvailability ON parkingavailabilityplaceid = placeid"
			+ " LEFT JOIN City ON cityid = placecityid";

	/* Tables filled by the network reference data (full download and patches) */
	private static final String[] REFERENCE_TABLES = { TABLE_DB, TABLE_CITY, TABLE_STOP, TABLE_STREET, TABLE_PLACE, TABLE_CATEGORY_PLACE,
			TABLE_LINE, TABLE_LINE_STOP, TABLE_LINE_SENS, TABLE_NETWORK, TABLE_TRANSPORT, TABLE_TRANSPORT_MODE, TABLE_MODES,
			TABLE_TRIP_POINT, TABLE_DISRUPTION_EVENT_TYPE };

	private final Context context;
	/**
	 * The file name with its .db suffix, used to find the file in the application's databases
	 * directory for isExist and getDatabaseFile without opening it.
	 */
	private final String fileName;

	/**
	 * The database lives in the file "dbName.db" of the application's databases directory.
	 */
	public SmartmovesDB(Context context, String dbName)
	{
		// getFileName is applied both for the helper and for fileName, so the helper, isExist and
		// AttachedDB's delete and attach all name the same file. Example: dbName main opens
		// main.db.
		super(context, getFileName(dbName), null, DATABASE_VERSION);
		this.context = context;
		this.fileName = getFileName(dbName);
	}

	public static String getFileName(String dbName)
	{
		// Only appends the suffix; a name that already ends in .db gets it a second time.
		return dbName + ".db";
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Infrastructure                                                                             */
	/* ---------------------------------------------------------------------------------------- */

	/**
	 * Creates the database file and its schema (onCreate) when they do not exist yet.
	 */
	public void create()
	{
		// SQLiteOpenHelper creates the file and runs onCreate or onUpgrade on the first
		// getWritableDatabase, and keeps the open handle for later calls.
		getWritableDatabase();
	}

	/**
	 * Opens the database, running onCreate on a new file or onUpgrade on an older schema.
	 */
	public void openToCreateOrUpdate()
	{
		// Same call as create: opening the database is what triggers creation or upgrade.
		// AttachedDB calls it on a new staging instance so that the tables exist before its runner
		// writes.
		getWritableDatabase();
	}

	/**
	 * True when the database file exists.
	 */
	public boolean isExist()
	{
		// Looks at the file only, so unlike the other methods it never creates the database.
		return context.getDatabasePath(fileName).exists();
	}

	public File getDatabaseFile()
	{
		return context.getDatabasePath(fileName);
	}

	private SQLiteDatabase db()
	{
		// Every read and write uses this handle; SQLiteOpenHelper returns the same open connection
		// after the first call, so callers may fetch it once per statement.
		return getWritableDatabase();
	}

	/**
	 * Runs one statement with no result (throws android.database.SQLException on failure).
	 */
	public void execSQL(String sql)
	{
		// Takes no bound arguments, so it is only for statements that carry no outside values.
		db().execSQL(sql);
	}

	/**
	 * Runs a text of SQL statements, one statement per line, in one transaction: all of them are
	 * applied or none. Empty lines and lines starting with "--" are skipped. Returns the number of
	 * statements run; throws android.database.SQLException on the first failing statement.
	 */
	public int execSQLScript(String script)
	{
		int count = 0;
		SQLiteDatabase db = db();
		// The transaction makes the script all or nothing: if a statement throws, finally ends the
		// transaction without success and everything run so far rolls back. Called from
		// loadReferenceData or applyPatch, it nests in their transaction, and the outer commit
		// happens only if every level succeeded.
		db.beginTransaction();
		try
		{
			// Split on LF or CRLF, so each statement must fit on one line; a statement spread over
			// lines would be run line by line.
			for (String line : script.split("\r?\n"))
			{
				String statement = line.trim();
				// Example: the lines DELETE FROM Stop, an empty line, -- note, and an INSERT run 2
				// statements and return 2.
				if (statement.length() == 0 || statement.startsWith("--"))
					continue;
				db.execSQL(statement);
				count++;
			}
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
		// Returned after the commit in finally, so the count is only seen when every statement
		// succeeded.
		return count;
	}

	/**
	 * Empties the tables of the network reference data, before a full download.
	 */
	public void clearReferenceData()
	{
		// No transaction of its own: loadReferenceData calls it inside one, so a failing script
		// brings the emptied tables back.
		SQLiteDatabase db = db();
		for (String table : REFERENCE_TABLES)
		{
			// Passing a null where clause deletes every row of the table. TransportMode is emptied
			// too, which is why the callers add the required modes back afterwards.
			db.delete(table, null, null);
		}
	}

	/**
	 * Fills the phonetic names of stops, streets and places from TripPoint (trip point types 1, 3
	 * and 2), when the reference data holds trip points.
	 */
	public void updatePhoneticsFromTripPoints()
	{
		// An empty TripPoint table gives nothing to fill from, so the three updates are skipped
		// and fillMissingPhonetics computes every key.
		if (count("SELECT COUNT(*) FROM TripPoint") == 0)
			return;
		SQLiteDatabase db = db();
		// Each update gets the trip point type of its own table as its one bound value: 1 for
		// stops, 3 for streets and 2 for places.
		db.execSQL(UPDATE_TABLE_STOP_PHONETIC_FROM_TRIP_POINT, new Object[] { TRIP_POINT_STOP });
		db.execSQL(UPDATE_TABLE_STREET_PHONETIC_FROM_TRIP_POINT, new Object[] { TRIP_POINT_STREET });
		db.execSQL(UPDATE_TABLE_PLACE_PHONETIC_FROM_TRIP_POINT, new Object[] { TRIP_POINT_PLACE });
	}

	/**
	 * Full download: replaces the network reference data by the statements of the script (see
	 * execSQLScript) and stores the Db row, all in one transaction.
	 */
	public int loadReferenceData(String script, oDb info)
	{
		SQLiteDatabase db = db();
		// One outer transaction covers the clearing, the script, the phonetic keys, the modes and
		// the Db row. Any exception leaves the previous reference data untouched, because
		// endTransaction without setTransactionSuccessful rolls everything back.
		db.beginTransaction();
		try
		{
			clearReferenceData();
			int count = execSQLScript(script);
			// Keys are taken from trip points first, and then fillMissingPhonetics computes only
			// those still NULL, so the downloaded keys take precedence over computed ones.
			updatePhoneticsFromTripPoints();
			fillMissingPhonetics();
			// clearReferenceData emptied TransportMode, so the modes the code looks up by name are
			// inserted again unless the script already supplied them.
			DBSqlLiteData.insertMissingTransportModes(db);
			// A Db table without the app version column (one of the splash's reasons for a full
			// download) gets it back, as the version 5 upgrade step adds it.
			if (!existsColumnInTable(TABLE_DB, DB_APP_VERSION))
				db.execSQL("ALTER TABLE " + TABLE_DB + " ADD COLUMN " + DB_APP_VERSION + " TEXT NULL;");
			// The Db row is replaced in the same transaction as the data, so the recorded version
			// and the tables are committed together or not at all.
			setDbInfo(info);
			db.setTransactionSuccessful();
			return count;
		}
		finally
		{
			db.endTransaction();
		}
	}

	/**
	 * Patch: runs the statements of the script and sets the new version and format on the Db
	 * row, all in one transaction.
	 */
	public int applyPatch(String script, String networkVersion, String networkFormat)
	{
		SQLiteDatabase db = db();
		// Nothing is cleared: the patch applies on top of the current data. A failing statement
		// rolls back the whole patch, including the version change below.
		db.beginTransaction();
		try
		{
			int count = execSQLScript(script);
			updatePhoneticsFromTripPoints();
			fillMissingPhonetics();
			DBSqlLiteData.insertMissingTransportModes(db);
			ContentValues values = new ContentValues();
			values.put(DB_NETWORK_VERSION, networkVersion);
			values.put(DB_NETWORK_FORMAT, networkFormat);
			// Current time in the fixed pattern dd/MM/yyyy HH:mm:ss, with the French locale,
			// through nowDateString.
			values.put(DB_UPDATE_DATE, nowDateString());
			// No where clause, so the single Db row that setDbInfo keeps gets the new version,
			// format and date, while its network name and app version stay as they were.
			db.update(TABLE_DB, values, null, null);
			db.setTransactionSuccessful();
			return count;
		}
		finally
		{
			db.endTransaction();
		}
	}

	/**
	 * Computes the phonetic names (tool.Phonetic, the keys the searches compare) the reference
	 * data left empty.
	 */
	public void fillMissingPhonetics()
	{
		// Stop carries two names, so it is walked twice, once for the stop name and once for the
		// logical name with its own phonetic column.
		fillMissingPhonetic(TABLE_CITY, CITY_ID, CITY_NAME, CITY_NAME_PHONETIC);
		fillMissingPhonetic(TABLE_STOP, STOP_ID, STOP_NAME, STOP_NAME_PHONETIC);
		fillMissingPhonetic(TABLE_STOP, STOP_ID, STOP_LOGICALNAME, STOP_LOGICALNAME_PHONETIC);
		fillMissingPhonetic(TABLE_STREET, STREET_ID, STREET_NAME, STREET_NAME_PHONETIC);
		fillMissingPhonetic(TABLE_PLACE, PLACE_ID, PLACE_NAME, PLACE_NAME_PHONETIC);
	}

	private void fillMissingPhonetic(String table, String idColumn, String nameColumn, String phoneticColumn)
	{
		SQLiteDatabase db = db();
		// Only rows with a NULL phonetic key and a name are read, so a second run after a complete
		// pass changes nothing. Table and column names are concatenated, since SQL identifiers
		// cannot be bound; every caller passes schema constants.
		Cursor c = db.rawQuery("SELECT " + idColumn + ", " + nameColumn + " FROM " + table + " WHERE " + phoneticColumn + " IS NULL AND " + nameColumn + " IS NOT NULL", null);
		try
		{
			while (c.moveToNext())
			{
				ContentValues values = new ContentValues();
				values.put(phoneticColumn, Phonetic.getPhonetic(c.getString(1)));
				// Each row is updated by its id while the cursor is still open on the same
				// connection; the int id becomes a string argument through toArgs.
				db.update(table, values, idColumn + " = ?", toArgs(c.getInt(0)));
			}
		}
		finally
		{
			c.close();
		}
	}

	public boolean existsColumnInTable(String table, String column)
	{
		Cursor c = db().rawQuery("PRAGMA table_info(" + table + ")", null);
		try
		{
			while (c.moveToNext())
			{
				// Compared ignoring case, as SQLite column names are.
				if (column.equalsIgnoreCase(c.getString(c.getColumnIndex("name"))))
					return true;
			}
			return false;
		}
		finally
		{
			c.close();
		}
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Helpers                                                                                    */
	/* ---------------------------------------------------------------------------------------- */

	private Cursor query(String sql, Object... args)
	{
		// Every ... argument of the query methods is bound this way, never concatenated.
		return db().rawQuery(sql, toArgs(args));
	}

	private static String[] toArgs(Object... values)
	{
		String[] args = new String[values.length];
		for (int i = 0; i < values.length; i++)
			args[i] = values[i] == null ? null : String.valueOf(values[i]);
		return args;
	}

	private static String[] toArgs(List<String> values)
	{
		// Argument lists built up by the where-clause helpers, in placeholder order.
		return values.toArray(new String[values.size()]);
	}

	/**
	 * First column of the first row as an int, 0 when there is no row.
	 */
	private int count(String sql, Object... args)
	{
		// Serves COUNT(*) and also single-value lookups such as MAX(...) or one column by id; no
		// row or a NULL value gives 0.
		return intResult(sql, 0, args);
	}

	private int intResult(String sql, int defaultValue, Object... args)
	{
		Cursor c = query(sql, args);
		try
		{
			// Covers both an empty result and a NULL first column. Example: the lookup in
			// getStopIdFromLineIdInOtherDirection passes -1 and gets -1 back when no stop matches.
			if (c.moveToFirst() && !c.isNull(0))
				return c.getInt(0);
			return defaultValue;
		}
		finally
		{
			c.close();
		}
	}

	private static int getInt(Cursor c, String column)
	{
		int index = c.getColumnIndex(column);
		// An absent column (index -1, when a projection left it out) and a NULL value both read as
		// 0, so one builder can serve SELECTs of different width.
		return index < 0 || c.isNull(index) ? 0 : c.getInt(index);
	}

	private static long getLong(Cursor c, String column)
	{
		int index = c.getColumnIndex(column);
		// Same rule as getInt for longs such as timestamps and time deltas.
		return index < 0 || c.isNull(index) ? 0 : c.getLong(index);
	}

	private static double getDouble(Cursor c, String column)
	{
		int index = c.getColumnIndex(column);
		// Same rule for coordinates and metrics: NULL or absent reads as 0.0.
		return index < 0 || c.isNull(index) ? 0 : c.getDouble(index);
	}

	private static String getString(Cursor c, String column)
	{
		int index = c.getColumnIndex(column);
		// Same rule for text, with null instead of 0.
		return index < 0 || c.isNull(index) ? null : c.getString(index);
	}

	private static byte[] getBlob(Cursor c, String column)
	{
		int index = c.getColumnIndex(column);
		// Same rule for pictures and stored responses: null when absent.
		return index < 0 || c.isNull(index) ? null : c.getBlob(index);
	}

	private static boolean getBoolean(Cursor c, String column)
	{
		// Any non-zero value is true; NULL or an absent column is false.
		return getInt(c, column) != 0;
	}

	/**
	 * Comma separated column list for a SELECT.
	 */
	private static String columns(String[] columns)
	{
		// Example: {stopid, stopname} gives stopid, stopname; an empty array gives an empty
		// string.
		StringBuilder sb = new StringBuilder();
		for (String column : columns)
		{
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(column);
		}
		return sb.toString();
	}

	/**
	 * Same list with each column prefixed by a table or schema name.
	 */
	private static String columns(String prefix, String[] columns)
	{
		StringBuilder sb = new StringBuilder();
		for (String column : columns)
		{
			if (sb.length() > 0)
				sb.append(", ");
			// Example: prefix Stop with {stopid, stopname} gives Stop.stopid, Stop.stopname. The
			// prefix keeps the names unambiguous when City is joined.
			sb.append(prefix).append('.').append(column);
		}
		return sb.toString();
	}

	private static String[] withoutFirst(String[] columns)
	{
		// Drops the first column, the id, so the rows copied from a staging database get new ids
		// from the main table. The ...ALL_COLUMNS arrays passed here must list the id first.
		return Arrays.copyOfRange(columns, 1, columns.length);
	}

	/**
	 * "?, ?, ?" for n values.
	 */
	private static String placeholders(int n)
	{
		// Example: 3 gives ?, ?, ?. 0 gives an empty string, which is why inCondition handles an
		// empty collection before calling it.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append(i == 0 ? "?" : ", ?");
		return sb.toString();
	}

	/**
	 * Splits a list of ids written "3,7" (or "3|7") into its non-empty values.
	 */
	private static List<String> splitIds(String ids)
	{
		List<String> values = new ArrayList<String>();
		if (ids != null)
		{
			// Comma, pipe and semicolon all separate values, and each value is trimmed. Example: '
			// 3, 7;;9 ' gives 3, 7 and 9; null gives an empty list.
			for (String id : ids.split("[,|;]"))
			{
				if (id.trim().length() > 0)
					values.add(id.trim());
			}
		}
		return values;
	}

	/**
	 * " AND col IN (?, ?)" for the given values, nothing for null; an empty collection matches no
	 * row.
	 */
	private static String inCondition(String column, Collection<?> values, List<String> args)
	{
		// null means no filter. An empty collection adds AND 0, a false condition, so no row
		// passes. Otherwise the values are appended to args in order. Example: column lineid with
		// 4 and 9 gives AND lineid IN (?, ?) with args 4 and 9.
		if (values == null)
			return "";
		if (values.isEmpty())
			return " AND 0";
		for (Object value : values)
			args.add(String.valueOf(value));
		return " AND " + column + " IN (" + placeholders(values.size()) + ")";
	}

	private static List<Integer> toList(int[] values)
	{
		// null stays null, so a missing int[] still means no filter in inCondition, while an empty
		// array becomes an empty list that matches nothing.
		if (values == null)
			return null;
		List<Integer> list = new ArrayList<Integer>();
		for (int value : values)
			list.add(value);
		return list;
	}

	/**
	 * Category filter on Place: catIn keeps the places of one of the categories, catEx drops
	 * them (lists of ids as "3,7"). A place has a category through placecategorytype or through a
	 * CategoryPlace row.
	 */
	private static String placeCategoryCondition(String catIn, String catEx, List<String> args)
	{
		StringBuilder sb = new StringBuilder();
		List<String> in = splitIds(catIn);
		// A list is bound twice, once for placecategorytype and once for the CategoryPlace
		// subquery, so args get it twice in placeholder order. Example: catIn 3,7 adds 3, 7, 3, 7.
		// An empty or null list adds no condition.
		if (!in.isEmpty())
		{
			sb.append(" AND (placecategorytype IN (").append(placeholders(in.size())).append(")")
					.append(" OR placeid IN (SELECT categoryplaceid FROM CategoryPlace WHERE categoryplacetype IN (")
					.append(placeholders(in.size())).append(")))");
			args.addAll(in);
			args.addAll(in);
		}
		List<String> ex = splitIds(catEx);
		// Same two-place test, negated, so a place in an excluded category through either path is
		// dropped.
		if (!ex.isEmpty())
		{
			sb.append(" AND NOT (placecategorytype IN (").append(placeholders(ex.size())).append(")")
					.append(" OR placeid IN (SELECT categoryplaceid FROM CategoryPlace WHERE categoryplacetype IN (")
					.append(placeholders(ex.size())).append(")))");
			args.addAll(ex);
			args.addAll(ex);
		}
		return sb.toString();
	}

	/**
	 * Name search: every word of the text is found in one of the name columns, or (withPhonetic)
	 * one phonetic word of the text is found in the phonetic column.
	 */
	private static String nameCondition(String text, String[] nameColumns, String phoneticColumn, boolean withPhonetic, List<String> args)
	{
		String search = text == null ? "" : text.trim();
		// A null or blank text adds no condition, and the search returns every row up to the
		// limit.
		if (search.length() == 0)
			return "";

		StringBuilder words = new StringBuilder();
		// Words are split on whitespace, commas, apostrophes and hyphens, and each word must
		// appear in at least one name column. Example: saint-jean with columns placename and
		// cityname gives (placename LIKE ? OR cityname LIKE ?) AND (placename LIKE ? OR cityname
		// LIKE ?), with args %saint% twice and %jean% twice.
		for (String word : search.split("[\\s,'\\-]+"))
		{
			if (word.length() == 0)
				continue;
			words.append(words.length() == 0 ? "(" : " AND (");
			for (int i = 0; i < nameColumns.length; i++)
			{
				words.append(i == 0 ? "" : " OR ").append(nameColumns[i]).append(" LIKE ?");
				args.add("%" + word + "%");
			}
			words.append(")");
		}
		// Text made only of separators, such as --, leaves no word, so no condition is added.
		if (words.length() == 0)
			return "";

		// The result has the shape AND ((word groups) OR phonetic LIKE ? ...). Because AND binds
		// tighter than OR, one phonetic hit is enough even when the spelled words do not all
		// match.
		StringBuilder sb = new StringBuilder(" AND (").append(words);
		if (withPhonetic && phoneticColumn != null)
		{
			// The whole trimmed text is given to Tools.getListPhoneticWordsPattern; null or empty
			// patterns it returns are skipped.
			for (String phoneticWord : Tools.getListPhoneticWordsPattern(search))
			{
				if (phoneticWord == null || phoneticWord.length() == 0)
					continue;
				sb.append(" OR ").append(phoneticColumn).append(" LIKE ?");
				// Arguments follow the word arguments in placeholder order. Callers that add more
				// conditions must append theirs after calling this.
				args.add("%" + phoneticWord + "%");
			}
		}
		return sb.append(")").toString();
	}

	private static String limit(int limit)
	{
		// 0 or a negative limit adds no LIMIT; the value is an int, so concatenating it is enough.
		return limit > 0 ? " LIMIT " + limit : "";
	}

	private static String bboxCondition(String latColumn, String lngColumn, double minLat, double maxLat, double minLong, double maxLong, List<String> args)
	{
		args.add(String.valueOf(minLat));
		args.add(String.valueOf(maxLat));
		args.add(String.valueOf(minLong));
		args.add(String.valueOf(maxLong));
		// The columns are cast to REAL so the comparison is numeric even when a coordinate is
		// stored as text. BETWEEN is inclusive and needs min not above max; a box given the other
		// way round matches nothing. Arguments go in the order minLat, maxLat, minLong, maxLong.
		return " AND CAST(" + latColumn + " AS REAL) BETWEEN ? AND ? AND CAST(" + lngColumn + " AS REAL) BETWEEN ? AND ?";
	}

	private int getCategory(int resId)
	{
		// Category ids come from integer resources and are not written in this class.
		return context.getResources().getInteger(resId);
	}

	private String nowDateString()
	{
		// Uses the shared specificLanguageDateFormat, so every date written here has the same
		// pattern whatever the device language.
		return specificLanguageDateFormat.format(new Date());
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Db, State, RecordedTime                                                                    */
	/* ---------------------------------------------------------------------------------------- */

	/**
	 * The Db row (network name/version/format of the reference data), as an oDb; null when absent.
	 */
	public Object getDbInfo()
	{
		// SELECT * with lookups by name: on a Db table still missing the app version column,
		// getString finds index -1 and the app version reads null instead of failing.
		Cursor c = query("SELECT * FROM Db LIMIT 1");
		try
		{
			if (!c.moveToFirst())
				return null;
			oDb info = new oDb();
			info.setName(getString(c, DB_NETWORK_NAME));
			info.setVersion(getString(c, DB_NETWORK_VERSION));
			info.setFormat(getString(c, DB_NETWORK_FORMAT));
			info.setUpdateDate(getString(c, DB_UPDATE_DATE));
			info.setAppVersion(getString(c, DB_APP_VERSION));
			return info;
		}
		finally
		{
			c.close();
		}
	}

	/**
	 * Replaces the Db row.
	 */
	public void setDbInfo(oDb info)
	{
		ContentValues values = new ContentValues();
		values.put(DB_NETWORK_NAME, info.getName());
		values.put(DB_NETWORK_VERSION, info.getVersion());
		values.put(DB_NETWORK_FORMAT, info.getFormat());
		values.put(DB_UPDATE_DATE, info.getUpdateDate());
		values.put(DB_APP_VERSION, info.getAppVersion());
		SQLiteDatabase db = db();
		// Delete then insert keeps at most one Db row. There is no transaction here;
		// loadReferenceData supplies one around it.
		db.delete(TABLE_DB, null, null);
		db.insert(TABLE_DB, null, values);
	}

	public Object getState()
	{
		// Only the first row is read; DBSqlLiteData inserts one all-zero State row in a new
		// database.
		Cursor c = query("SELECT * FROM State LIMIT 1");
		try
		{
			if (!c.moveToFirst())
				return null;
			oState state = new oState();
			state.setData(getInt(c, STATE_DATA));
			state.setGps(getInt(c, STATE_GPS));
			state.setGpsStatus(getInt(c, STATE_GPSSTATUS));
			state.setNetwork(getInt(c, STATE_NETWORK));
			state.setBattery(getInt(c, STATE_BATTERY));
			return state;
		}
		finally
		{
			c.close();
		}
	}

	private static ContentValues stateValues(oState state)
	{
		ContentValues values = new ContentValues();
		values.put(STATE_DATA, state.getData());
		values.put(STATE_GPS, state.getGps());
		values.put(STATE_GPSSTATUS, state.getGpsStatus());
		values.put(STATE_NETWORK, state.getNetwork());
		values.put(STATE_BATTERY, state.getBattery());
		return values;
	}

	public long insertState(oState state)
	{
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		return db().insert(TABLE_STATE, null, stateValues(state));
	}

	public int updateState(oState state)
	{
		// No where clause, so every State row takes the values, which with the single row means
		// that row. Returns the number of rows changed, 0 when no row exists.
		return db().update(TABLE_STATE, stateValues(state), null, null);
	}

	/**
	 * The RecordedTime row (last refresh of each realtime feed). The road traffic events, road
	 * traffic assets and crowd sourcing times have no column and are not kept.
	 */
	public Object getRecordedTime()
	{
		// Feeds without a column here are simply not read; null text means that feed has not been
		// refreshed.
		Cursor c = query("SELECT * FROM RecordedTime LIMIT 1");
		try
		{
			if (!c.moveToFirst())
				return null;
			oRecordedTime recordedTime = new oRecordedTime();
			recordedTime.setBikeStationAvailability(getString(c, RECORDED_TIME_BIKESTATION_AVAILABILITY));
			recordedTime.setParkingAvailability(getString(c, RECORDED_TIME_PARKING_AVAILABILITY));
			recordedTime.setDisruptionAvailability(getString(c, RECORDED_TIME_DISRUPTION_AVAILABILITY));
			recordedTime.setDisruptionEventsAvailability(getString(c, RECORDED_TIME_DISRUPTIONEVENTS_AVAILABILITY));
			recordedTime.setFavoriteDisruptionAvailability(getString(c, RECORDED_TIME_FAVORITEDISRUPTION_AVAILABILITY));
			recordedTime.setTrackingAvailability(getString(c, RECORDED_TIME_TRACKING_AVAILABILITY));
			recordedTime.setRoadEventsAvailability(getString(c, RECORDED_TIME_ROADEVENTS_AVAILABILITY));
			return recordedTime;
		}
		finally
		{
			c.close();
		}
	}

	private static ContentValues recordedTimeValues(oRecordedTime recordedTime)
	{
		ContentValues values = new ContentValues();
		values.put(RECORDED_TIME_BIKESTATION_AVAILABILITY, recordedTime.getBikeStationAvailability());
		values.put(RECORDED_TIME_PARKING_AVAILABILITY, recordedTime.getParkingAvailability());
		values.put(RECORDED_TIME_DISRUPTION_AVAILABILITY, recordedTime.getDisruptionAvailability());
		values.put(RECORDED_TIME_DISRUPTIONEVENTS_AVAILABILITY, recordedTime.getDisruptionEventsAvailability());
		values.put(RECORDED_TIME_FAVORITEDISRUPTION_AVAILABILITY, recordedTime.getFavoriteDisruptionAvailability());
		values.put(RECORDED_TIME_TRACKING_AVAILABILITY, recordedTime.getTrackingAvailability());
		values.put(RECORDED_TIME_ROADEVENTS_AVAILABILITY, recordedTime.getRoadEventsAvailability());
		return values;
	}

	public long insertRecordedTime(oRecordedTime recordedTime)
	{
		return db().insert(TABLE_RECORDED_TIME, null, recordedTimeValues(recordedTime));
	}

	public int updateRecordedTime(oRecordedTime recordedTime)
	{
		// Same single-row rule as updateState: no where clause, and 0 when the row is missing.
		return db().update(TABLE_RECORDED_TIME, recordedTimeValues(recordedTime), null, null);
	}

	/* ---------------------------------------------------------------------------------------- */
	/* User                                                                                       */
	/* ---------------------------------------------------------------------------------------- */

	/**
	 * The single User row, null when no account (not even a skipped login) is stored.
	 */
	public oUser getUser()
	{
		Cursor c = query("SELECT * FROM User LIMIT 1");
		try
		{
			// No User row gives null, which SettingsUserProfileActivity.showAccount treats as not
			// signed in.
			if (!c.moveToFirst())
				return null;
			oUser user = new oUser();
			user.setMail(getString(c, USER_MAIL));
			user.setStreetId(getInt(c, USER_STREETID));
			user.setStreetNumber(getInt(c, USER_STREET_NUMBER));
			user.setHomeType(getInt(c, USER_HOMETYPE));
			user.setHomeLat(getString(c, USER_HOMELAT));
			user.setHomeLng(getString(c, USER_HOMELNG));
			user.setWorkStreetId(getInt(c, USER_WORKSTREETID));
			user.setWorkStreetNumber(getInt(c, USER_WORKSTREET_NUMBER));
			user.setWorkType(getInt(c, USER_WORKTYPE));
			user.setWorkLat(getString(c, USER_WORKLAT));
			user.setWorkLng(getString(c, USER_WORKLNG));
			user.setPassword(getString(c, USER_PASSWORD));
			user.setJourneyHour(getString(c, USER_JOURNEY_HOUR));
			user.setJourneyType(getInt(c, USER_JOURNEY_TYPE));
			user.setJourneyMode(getInt(c, USER_JOURNEY_MODE));
			user.setHourHour(getString(c, USER_HOUR_HOUR));
			user.setHourType(getInt(c, USER_HOUR_TYPE));
			user.setAdd(getInt(c, USER_ADD));
			user.setAbnId(getInt(c, USER_ABNID));
			// The time delta is the only long field; the other numbers are ints, and NULL or
			// absent columns read 0.
			user.setTimeDelta(getLong(c, USER_TIME_DELTA));
			user.setLastTimeUse(getString(c, USER_LASTTIME_USE));
			user.setCarsAndMeType(getInt(c, USER_CARS_AND_ME_TYPE));
			user.setBikesAndMeType(getInt(c, USER_BIKES_AND_ME_TYPE));
			user.setWalkingAndMeType(getInt(c, USER_WALKING_AND_ME_TYPE));
			user.setPublicTransportAndMeType(getInt(c, USER_PUBLIC_TRANSPORT_AND_ME_TYPE));
			user.setCommitmentTypes(getString(c, USER_COMMITMENT_TYPES));
			user.setDeviceId(getString(c, USER_DEVICE_ID));
			user.setServerTime(getString(c, USER_SERVER_TIME));
			return user;
		}
		finally
		{
			c.close();
		}
	}

	private static ContentValues userValues(oUser user)
	{
		ContentValues values = new ContentValues();
		// A null mail is stored as an empty string, so this column never gets NULL from here;
		// showAccount treats an empty mail as signed out.
		values.put(USER_MAIL, user.getMail() == null ? "" : user.getMail());
		values.put(USER_STREETID, user.getStreetId());
		values.put(USER_STREET_NUMBER, user.getStreetNumber());
		values.put(USER_HOMETYPE, user.getHomeType());
		values.put(USER_HOMELAT, user.getHomeLat());
		values.put(USER_HOMELNG, user.getHomeLng());
		values.put(USER_WORKSTREETID, user.getWorkStreetId());
		values.put(USER_WORKSTREET_NUMBER, user.getWorkStreetNumber());
		values.put(USER_WORKTYPE, user.getWorkType());
		values.put(USER_WORKLAT, user.getWorkLat());
		values.put(USER_WORKLNG, user.getWorkLng());
		values.put(USER_PASSWORD, user.getPassword());
		values.put(USER_JOURNEY_HOUR, user.getJourneyHour());
		values.put(USER_JOURNEY_TYPE, user.getJourneyType());
		values.put(USER_JOURNEY_MODE, user.getJourneyMode());
		values.put(USER_HOUR_HOUR, user.getHourHour());
		values.put(USER_HOUR_TYPE, user.getHourType());
		values.put(USER_ADD, user.getAdd());
		values.put(USER_ABNID, user.getAbnId());
		values.put(USER_TIME_DELTA, user.getTimeDelta());
		values.put(USER_LASTTIME_USE, user.getLastTimeUse());
		values.put(USER_CARS_AND_ME_TYPE, user.getCarsAndMeType());
		values.put(USER_BIKES_AND_ME_TYPE, user.getBikesAndMeType());
		values.put(USER_WALKING_AND_ME_TYPE, user.getWalkingAndMeType());
		values.put(USER_PUBLIC_TRANSPORT_AND_ME_TYPE, user.getPublicTransportAndMeType());
		values.put(USER_COMMITMENT_TYPES, user.getCommitmentTypes());
		values.put(USER_DEVICE_ID, user.getDeviceId());
		values.put(USER_SERVER_TIME, user.getServerTime());
		return values;
	}

	/**
	 * Stores the user as the single User row (any previous row is replaced).
	 */
	public long insertUser(oUser user)
	{
		SQLiteDatabase db = db();
		// Deleting first keeps the single-row rule, so the table ends with just this user.
		db.delete(TABLE_USER, null, null);
		return db.insert(TABLE_USER, null, userValues(user));
	}

	public int updateUser(oUser user)
	{
		// No where clause: every User row is rewritten with these values.
		return db().update(TABLE_USER, userValues(user), null, null);
	}

	/**
	 * Removes the account. With removeRow the User row is deleted; without it only the account
	 * (mail, password, member id, account flag) is cleared and the journey/hour preferences stay.
	 */
	public int removeUser(boolean removeRow)
	{
		// With removeRow false, the mail becomes empty, the password NULL and the member id and
		// account flag 0, which fails each test of showAccount, while home, work and schedule
		// columns stay. Returns the rows changed or deleted, 0 when there is no row.
		if (removeRow)
			return db().delete(TABLE_USER, null, null);

		ContentValues values = new ContentValues();
		values.put(USER_MAIL, "");
		values.putNull(USER_PASSWORD);
		values.put(USER_ABNID, 0);
		values.put(USER_ADD, 0);
		return db().update(TABLE_USER, values, null, null);
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Position                                                                                   */
	/* ---------------------------------------------------------------------------------------- */

	private static oPosition buildPositionFromCursor(Cursor c)
	{
		oPosition position = new oPosition();
		position.setId(getInt(c, POSITION_ID));
		position.setGmtTimeStamp(getString(c, POSITION_GMTTIMESTAMP));
		position.setLatitude(getDouble(c, POSITION_LATITUDE));
		position.setLongitude(getDouble(c, POSITION_LONGITUDE));
		position.setAltitude(getDouble(c, POSITION_ALTITUDE));
		position.setAccuracy(getDouble(c, POSITION_ACCURACY));
		position.setSpeed(getDouble(c, POSITION_SPEED));
		position.setBearing(getDouble(c, POSITION_BEARING));
		return position;
	}

	private List<oPosition> positionsFromCursor(Cursor c)
	{
		List<oPosition> positions = new ArrayList<oPosition>();
		try
		{
			// Walks from before the first row with moveToNext, builds one object per row and
			// closes the cursor in finally, even when a builder throws. The other ...FromCursor
			// helpers follow the same pattern.
			while (c.moveToNext())
				positions.add(buildPositionFromCursor(c));
		}
		finally
		{
			c.close();
		}
		return positions;
	}

	public long insertPosition(oPosition position)
	{
		ContentValues values = new ContentValues();
		values.put(POSITION_GMTTIMESTAMP, position.getGmtTimeStamp());
		values.put(POSITION_LATITUDE, position.getLatitude());
		values.put(POSITION_LONGITUDE, position.getLongitude());
		values.put(POSITION_ALTITUDE, position.getAltitude());
		values.put(POSITION_ACCURACY, position.getAccuracy());
		values.put(POSITION_SPEED, position.getSpeed());
		values.put(POSITION_BEARING, position.getBearing());
		// positionid is not set here and comes from SQLite, and the position readers order by it
		// as insertion order.
		return db().insert(TABLE_POSITION, null, values);
	}

	public int removePosition(int id)
	{
		return db().delete(TABLE_POSITION, POSITION_ID + " = ?", toArgs(id));
	}

	/**
	 * Every position, in insertion order ("ASC") or newest first ("DESC").
	 */
	public Cursor getPositions(String order)
	{
		// Only DESC, in any case, gives newest first; any other text, null included, gives ASC, so
		// the order text itself never reaches the SQL.
		return query("SELECT * FROM Position ORDER BY positionid " + ("DESC".equalsIgnoreCase(order) ? "DESC" : "ASC"));
	}

	/**
	 * The last positions, newest first; limit is a number of rows ("5").
	 */
	public List<oPosition> getLastPositions(String limit)
	{
		// The limit text is parsed to an int before it is concatenated: a non-numeric text throws
		// NumberFormatException and null throws NullPointerException. Example: 5 returns the five
		// highest positionid rows, newest first.
		return positionsFromCursor(query("SELECT * FROM Position ORDER BY positionid DESC LIMIT " + Integer.parseInt(limit.trim())));
	}

	public oPosition getLastPosition()
	{
		List<oPosition> positions = getLastPositions("1");
		// An empty Position table gives null.
		return positions.isEmpty() ? null : positions.get(0);
	}

	public oPosition getOldestPosition()
	{
		List<oPosition> positions = positionsFromCursor(query("SELECT * FROM Position ORDER BY positionid ASC LIMIT 1"));
		return positions.isEmpty() ? null : positions.get(0);
	}
	/* ---------------------------------------------------------------------------------------- */
	/* Cities                                                                                     */
	/* ---------------------------------------------------------------------------------------- */

	/**
	 * Every city; an empty cursor means the reference data is not downloaded yet.
	 */
	public Cursor getAllCities()
	{
		// The caller owns the cursor and must close it.
		return query("SELECT * FROM City ORDER BY cityname");
	}

	public oCity getCity(int id)
	{
		Cursor c = query("SELECT * FROM City WHERE cityid = ?", id);
		try
		{
			// null when no city has the id.
			return c.moveToFirst() ? buildCityFromCursor(c) : null;
		}
		finally
		{
			c.close();
		}
	}

	private static oCity buildCityFromCursor(Cursor c)
	{
		oCity city = new oCity();
		city.setId(getInt(c, CITY_ID));
		city.setName(getString(c, CITY_NAME));
		city.setCode(getString(c, CITY_CODEINSEE));
		city.setAdd(getInt(c, CITY_ADD));
		city.setNamePhonetic(getString(c, CITY_NAME_PHONETIC));
		return city;
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Stops                                                                                      */
	/* ---------------------------------------------------------------------------------------- */

	/**
	 * Builds a stop from the current row of a cursor holding the Stop columns.
	 */
	public oStop buildStopFromCursor(Cursor c)
	{
		oStop stop = new oStop();
		// Columns are found by name, so any cursor carrying the Stop column names works; a column
		// a query left out reads 0 or null.
		stop.setId(getInt(c, STOP_ID));
		stop.setCityId(getInt(c, STOP_CITYID));
		stop.setLogicalId(getInt(c, STOP_LOGICALID));
		stop.setTransportId(getInt(c, STOP_TRANSPORTID));
		stop.setName(getString(c, STOP_NAME));
		stop.setLatitude(getString(c, STOP_LAT));
		stop.setLongitude(getString(c, STOP_LONG));
		stop.setLogicalName(getString(c, STOP_LOGICALNAME));
		stop.setNamePhonetic(getString(c, STOP_NAME_PHONETIC));
		stop.setLogicalNamePhonetic(getString(c, STOP_LOGICALNAME_PHONETIC));
		stop.setWithinPerimeter(getBoolean(c, STOP_WITHIN_PERIMETER));
		stop.setVirtual(getBoolean(c, STOP_VIRTUAL));
		return stop;
	}

	private ArrayList<oStop> stopsFromCursor(Cursor c)
	{
		ArrayList<oStop> stops = new ArrayList<oStop>();
		try
		{
			while (c.moveToNext())
				stops.add(buildStopFromCursor(c));
		}
		finally
		{
			c.close();
		}
		return stops;
	}

	private oStop firstStop(Cursor c)
	{
		// Reads every row and keeps the first; the queries using it match one row by id or carry
		// LIMIT 1.
		ArrayList<oStop> stops = stopsFromCursor(c);
		return stops.isEmpty() ? null : stops.get(0);
	}

	public oStop getStop(int id)
	{
		return firstStop(query("SELECT * FROM Stop WHERE stopid = ?", id));
	}

	/**
	 * First physical stop of a logical stop.
	 */
	public oStop getStopByLogical(int logicalId)
	{
		// ORDER BY stopid makes the choice repeatable: the physical stop with the lowest id.
		return firstStop(query("SELECT * FROM Stop WHERE stoplogicalid = ? ORDER BY stopid LIMIT 1", logicalId));
	}

	/**
	 * The logical stop (group of physical stops sharing stoplogicalid), placed on its first
	 * physical stop.
	 */
	public oLogicalStop getLogicalStop(int logicalId)
	{
		// Built from that lowest-id stop: the id is the logical id, the names are the stop's
		// logical names, and the position and city are that stop's. null when no stop has the
		// logical id.
		oStop stop = getStopByLogical(logicalId);
		if (stop == null)
			return null;
		oLogicalStop logicalStop = new oLogicalStop();
		logicalStop.setId(logicalId);
		logicalStop.setCityId(stop.getCityId());
		logicalStop.setName(stop.getLogicalName());
		logicalStop.setNamePhonetic(stop.getLogicalNamePhonetic());
		logicalStop.setLatitude(stop.getLatitude());
		logicalStop.setLongitude(stop.getLongitude());
		return logicalStop;
	}

	public ArrayList<oStop> getAllStopsForLogicalIdAsList(int logicalId)
	{
		return stopsFromCursor(query("SELECT * FROM Stop WHERE stoplogicalid = ? ORDER BY stopid", logicalId));
	}

	/**
	 * One stop per logical stop, ordered by logical name, rows start to start + limit - 1.
	 */
	public Cursor getAllStopsGroupedByLogicalIdWithLimit(int start, int limit)
	{
		// GROUP BY keeps one row per logical stop; which physical stop's columns represent a group
		// is left to SQLite. Both numbers are ints concatenated into LIMIT and OFFSET. Example:
		// start 20 with limit 20 gives rows 21 to 40 in logical name order.
		return query("SELECT " + columns(TABLE_STOP_ALL_COLUMNS) + " FROM Stop GROUP BY stoplogicalid ORDER BY stoplogicalname LIMIT " + limit + " OFFSET " + start);
	}

	/**
	 * Stops (one per logical stop, Stop columns) whose name, logical name or city name holds every
	 * word of the text, or (withPhonetic) whose logical phonetic name holds one of its phonetic
	 * words. limit <= 0: no limit.
	 */
	public Cursor getStopsByName(String name, int limit, boolean withPhonetic)
	{
		List<String> args = new ArrayList<String>();
		String where = nameCondition(name, new String[] { "stopname", "stoplogicalname", "cityname" }, "stoplogicalnamephonetic", withPhonetic, args);
		// WHERE 1 lets every optional condition start with AND. City is LEFT JOINed so a stop with
		// no city row is still found by its own names. Example: centre with withPhonetic false
		// binds %centre% three times, for the stop name, the logical name and the city name.
		return db().rawQuery("SELECT " + columns("Stop", TABLE_STOP_ALL_COLUMNS) + " FROM Stop LEFT JOIN City ON cityid = stopcityid WHERE 1" + where
				+ " GROUP BY stoplogicalid ORDER BY stoplogicalname" + limit(limit), toArgs(args));
	}

	public List<oStop> getStopsByNameAsList(String name, int limit)
	{
		// Phonetic matching is always on here, and stopsFromCursor closes the cursor.
		return stopsFromCursor(getStopsByName(name, limit, true));
	}

	/**
	 * Stops inside the box. The categories are those of the map layer and do not apply to stops
	 * (they have none), so they are not used.
	 */
	public Cursor getStopsBetweenLocation(String catIn, String catEx, double minLat, double maxLat, double minLong, double maxLong)
	{
		List<String> args = new ArrayList<String>();
		String where = bboxCondition("stoplatitude", "stoplongitude", minLat, maxLat, minLong, maxLong, args);
		// Not grouped by logical stop, so every physical stop inside the box is a row.
		return db().rawQuery("SELECT * FROM Stop WHERE 1" + where, toArgs(args));
	}

	/**
	 * The stop of the same logical stop served by the line in the other direction, -1 when there
	 * is none.
	 */
	public int getStopIdFromLineIdInOtherDirection(int lineId, int sens, int stopLogicalId)
	{
		return intResult("SELECT stopid FROM Stop JOIN LineStop ON linestopstopid = stopid"
				+ " WHERE linestoplineid = ? AND linestopdirection <> ? AND stoplogicalid = ? ORDER BY linestoporder LIMIT 1",
				-1, lineId, sens, stopLogicalId);
	}

	/**
	 * The other stops of the same logical stop served by the line in the same direction.
	 */
	public List<oStop> getTwinStopsAsListFromSameLogicalSameLineSameDirection(int stopId, int lineId, int sens)
	{
		// The subquery finds the logical stop of stopId, and stopId itself is left out of the
		// result.
		return stopsFromCursor(query("SELECT Stop.* FROM Stop JOIN LineStop ON linestopstopid = stopid"
				+ " WHERE linestoplineid = ? AND linestopdirection = ? AND stopid <> ?"
				+ " AND stoplogicalid = (SELECT stoplogicalid FROM Stop WHERE stopid = ?)", lineId, sens, stopId, stopId));
	}

	/**
	 * True when the line serves this stop in both directions.
	 */
	public boolean sameStopStandsForBothDirections(int lineId, int stopId)
	{
		// Counts the distinct direction values of LineStop rows for this line and stop. Example:
		// rows with directions 1 and 2 give 2, so the result is true; a single direction gives
		// false.
		return count("SELECT COUNT(DISTINCT linestopdirection) FROM LineStop WHERE linestoplineid = ? AND linestopstopid = ?", lineId, stopId) > 1;
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Streets                                                                                    */
	/* ---------------------------------------------------------------------------------------- */

	public oStreet buildStreetFromCursor(Cursor c)
	{
		oStreet street = new oStreet();
		street.setId(getInt(c, STREET_ID));
		street.setName(getString(c, STREET_NAME));
		street.setCityId(getInt(c, STREET_CITYID));
		street.setAdd(getInt(c, STREET_ADD));
		street.setStartNumber(getInt(c, STREET_STARTNUMBER));
		street.setEndNumber(getInt(c, STREET_ENDNUMBER));
		street.setNamePhonetic(getString(c, STREET_NAME_PHONETIC));
		return street;
	}

	private List<oStreet> streetsFromCursor(Cursor c)
	{
		List<oStreet> streets = new ArrayList<oStreet>();
		try
		{
			while (c.moveToNext())
				streets.add(buildStreetFromCursor(c));
		}
		finally
		{
			c.close();
		}
		return streets;
	}

	public oStreet getStreet(int id)
	{
		// null when no street has the id.
		List<oStreet> streets = streetsFromCursor(query("SELECT * FROM Street WHERE streetid = ?", id));
		return streets.isEmpty() ? null : streets.get(0);
	}

	/**
	 * Streets (Street columns) whose name or city name holds every word of the text, or
	 * (withPhonetic) whose phonetic name holds one of its phonetic words.
	 */
	public Cursor getStreetsByName(String name, int limit, boolean withPhonetic)
	{
		List<String> args = new ArrayList<String>();
		String where = nameCondition(name, new String[] { "streetname", "cityname" }, "streetnamephonetic", withPhonetic, args);
		// Same construction as getStopsByName, with street and city names; there is no grouping,
		// so each street row comes once, in name order.
		return db().rawQuery("SELECT " + columns("Street", TABLE_STREET_ALL_COLUMNS) + " FROM Street LEFT JOIN City ON cityid = streetcityid WHERE 1"
				+ where + " ORDER BY streetname" + limit(limit), toArgs(args));
	}

	/**
	 * Same, restricted to the streets whose number range holds the number (streets with no range
	 * are kept).
	 */
	public Cursor getStreetsByNameAndNumber(String name, String number, int limit, boolean withPhonetic)
	{
		List<String> args = new ArrayList<String>();
		String where = nameCondition(name, new String[] { "streetname", "cityname" }, "streetnamephonetic", withPhonetic, args);
		int iNumber = 0;
		try
		{
			// Non-digits are stripped before parsing, so 12 bis gives 12. A number with no digit,
			// or too large for an int, gives 0. A null number throws NullPointerException, which
			// this catch does not take.
			iNumber = Integer.parseInt(number.replaceAll("[^0-9]", ""));
		}
		catch (NumberFormatException e)
		{
			iNumber = 0;
		}
		// The number is bound twice, for the lower and the upper bound. A street with a NULL or 0
		// end number always passes; otherwise start ≤ number ≤ end, with a NULL start read as 0.
		// Example: a range 1 to 40 keeps 12 and drops 55.
		args.add(String.valueOf(iNumber));
		args.add(String.valueOf(iNumber));
		return db().rawQuery("SELECT " + columns("Street", TABLE_STREET_ALL_COLUMNS) + " FROM Street LEFT JOIN City ON cityid = streetcityid WHERE 1"
				+ where + " AND (IFNULL(streetendnumber, 0) = 0 OR (IFNULL(streetstartnumber, 0) <= CAST(? AS INTEGER) AND streetendnumber >= ?))"
				+ " ORDER BY streetname" + limit(limit), toArgs(args));
	}

	public List<oStreet> getStreetsByNameAsList(String name, int limit)
	{
		// Phonetic matching on; the cursor is read and closed here.
		return streetsFromCursor(getStreetsByName(name, limit, true));
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Places                                                                                     */
	/* ---------------------------------------------------------------------------------------- */

	public oPlace buildPlaceFromCursor(Cursor c)
	{
		oPlace place = new oPlace();
		place.setId(getInt(c, PLACE_ID));
		place.setCityId(getInt(c, PLACE_CITYID));
		place.setName(getString(c, PLACE_NAME));
		place.setLatitude(getString(c, PLACE_LAT));
		place.setLongitude(getString(c, PLACE_LONG));
		place.setLpImportId(getInt(c, PLACE_LPIMPORTID));
		place.setCategoryType(getInt(c, PLACE_CATEGORYTYPE));
		place.setNamePhonetic(getString(c, PLACE_NAME_PHONETIC));
		return place;
	}

	private List<oPlace> placesFromCursor(Cursor c)
	{
		List<oPlace> places = new ArrayList<oPlace>();
		try
		{
			while (c.moveToNext())
				places.add(buildPlaceFromCursor(c));
		}
		finally
		{
			c.close();
		}
		return places;
	}

	public oPlace getPlace(int id)
	{
		// null when no place has the id.
		List<oPlace> places = placesFromCursor(query("SELECT * FROM Place WHERE placeid = ?", id));
		return places.isEmpty() ? null : places.get(0);
	}

	/**
	 * Places (Place columns) of the categories (see placeCategoryCondition) inside the box.
	 */
	public Cursor getPlaces(String catIn, String catEx, double minLat, double maxLat, double minLong, double maxLong)
	{
		List<String> args = new ArrayList<String>();
		// The category condition comes first and then the box, and their arguments are added in
		// that same order. Example: catIn 3 with a box binds 3, 3, minLat, maxLat, minLong,
		// maxLong.
		String where = placeCategoryCondition(catIn, catEx, args)
				+ bboxCondition("placelatitude", "placelongitude", minLat, maxLat, minLong, maxLong, args);
		return db().rawQuery("SELECT * FROM Place WHERE 1" + where, toArgs(args));
	}

	/**
	 * Places (Place columns) found by name (see getStopsByName); the categories are dropped from
	 * the result (excludeCategories) or are the only ones kept.
	 */
	public Cursor getAllPlacesByName(String name, int limit, boolean withPhonetic, String[] categories, boolean excludeCategories)
	{
		List<String> args = new ArrayList<String>();
		String where = nameCondition(name, new String[] { "placename", "cityname" }, "placenamephonetic", withPhonetic, args);
		// The category array is joined as 3, 7 and splitIds trims the spaces back off. A null
		// array gives an empty list, so there is no category filter either way.
		String categoryList = categories == null ? "" : columns(categories);
		where += excludeCategories ? placeCategoryCondition(null, categoryList, args) : placeCategoryCondition(categoryList, null, args);
		return db().rawQuery("SELECT " + columns("Place", TABLE_PLACE_ALL_COLUMNS) + " FROM Place LEFT JOIN City ON cityid = placecityid WHERE 1"
				+ where + " ORDER BY placename" + limit(limit), toArgs(args));
	}

	public List<oPlace> getPlacesByNameAsList(String name, int limit, String catIn, String catEx)
	{
		List<String> args = new ArrayList<String>();
		// Same search with phonetic matching always on, and categories given as id lists.
		String where = nameCondition(name, new String[] { "placename", "cityname" }, "placenamephonetic", true, args)
				+ placeCategoryCondition(catIn, catEx, args);
		return placesFromCursor(db().rawQuery("SELECT " + columns("Place", TABLE_PLACE_ALL_COLUMNS)
				+ " FROM Place LEFT JOIN City ON cityid = placecityid WHERE 1" + where + " ORDER BY placename" + limit(limit), toArgs(args)));
	}

	/**
	 * True when no place has the categories.
	 */
	public boolean testPlacesForEmptiness(String catIn, String catEx)
	{
		List<String> args = new ArrayList<String>();
		String where = placeCategoryCondition(catIn, catEx, args);
		// args.toArray() feeds count's ... parameter. With no categories the count covers every
		// place, so the result is true only for an empty Place table.
		return count("SELECT COUNT(*) FROM Place WHERE 1" + where, args.toArray()) == 0;
	}

	/**
	 * Adds a place (the intersections found by the web services); an existing id is replaced.
	 */
	public long insertPlace(oPlace place)
	{
		ContentValues values = new ContentValues();
		values.put(PLACE_ID, place.getId());
		values.put(PLACE_CITYID, place.getCityId());
		values.put(PLACE_NAME, place.getName());
		values.put(PLACE_LAT, place.getLatitude());
		values.put(PLACE_LONG, place.getLongitude());
		values.put(PLACE_LPIMPORTID, place.getLpImportId());
		values.put(PLACE_CATEGORYTYPE, place.getCategoryType());
		values.put(PLACE_NAME_PHONETIC, place.getNamePhonetic());
		// CONFLICT_REPLACE turns this into an upsert: a row clashing on a unique key is deleted
		// and the new one inserted, so columns missing from these values take their defaults.
		return db().insertWithOnConflict(TABLE_PLACE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public long insertCategoryPlace(oCategoryPlace categoryPlace)
	{
		// Deleting the same id and type first means the pair is stored once, however often it is
		// inserted.
		db().delete(TABLE_CATEGORY_PLACE, CATEGORY_PLACE_ID + " = ? AND " + CATEGORY_PLACE_TYPE + " = ?", toArgs(categoryPlace.getId(), categoryPlace.getType()));
		ContentValues values = new ContentValues();
		values.put(CATEGORY_PLACE_ID, categoryPlace.getId());
		values.put(CATEGORY_PLACE_TYPE, categoryPlace.getType());
		return db().insert(TABLE_CATEGORY_PLACE, null, values);
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Bike stations (Place + BikeStationAvailability)                                            */
	/* ---------------------------------------------------------------------------------------- */

	/**
	 * Builds a bike station from a row of a bike station cursor (BIKE_STATION_COLUMNS).
	 */
	public oBikeStation buildBikeStationFromCursor(Cursor c)
	{
		oBikeStation bikeStation = new oBikeStation();
		// Place columns describe the station, availability columns its current state. A station
		// without an availability row reads 0 free bikes and places and a null status and time.
		bikeStation.setId(getInt(c, PLACE_ID));
		bikeStation.setCityId(getInt(c, PLACE_CITYID));
		bikeStation.setName(getString(c, PLACE_NAME));
		bikeStation.setLatitude(getString(c, PLACE_LAT));
		bikeStation.setLongitude(getString(c, PLACE_LONG));
		bikeStation.setLpImportId(getInt(c, PLACE_LPIMPORTID));
		bikeStation.setCategoryType(getInt(c, PLACE_CATEGORYTYPE));
		bikeStation.setNamePhonetic(getString(c, PLACE_NAME_PHONETIC));
		bikeStation.setReference(getInt(c, BIKESTATION_AVAILABILITY_REFERENCE));
		bikeStation.setStatus(getString(c, BIKESTATION_AVAILABILITY_STATUS));
		bikeStation.setFreeBikes(getInt(c, BIKESTATION_AVAILABILITY_FREEBIKES));
		bikeStation.setFreePlaces(getInt(c, BIKESTATION_AVAILABILITY_FREEPLACES));
		bikeStation.setRecordedTime(getString(c, BIKESTATION_AVAILABILITY_TIME));
		return bikeStation;
	}

	private List<oBikeStation> bikeStationsFromCursor(Cursor c)
	{
		List<oBikeStation> bikeStations = new ArrayList<oBikeStation>();
		try
		{
			while (c.moveToNext())
				bikeStations.add(buildBikeStationFromCursor(c));
		}
		finally
		{
			c.close();
		}
		return bikeStations;
	}

	private String bikeStationCategory()
	{
		// The resource id as text, the form placeCategoryCondition reads.
		return String.valueOf(getCategory(R.integer.category_place_bikestation));
	}

	public oBikeStation getBikeStation(int id)
	{
		// The category is not checked: any place id gives an object, with availability fields at 0
		// or null when no availability row exists.
		List<oBikeStation> bikeStations = bikeStationsFromCursor(query("SELECT " + BIKE_STATION_COLUMNS + BIKE_STATION_FROM + " WHERE placeid = ? LIMIT 1", id));
		return bikeStations.isEmpty() ? null : bikeStations.get(0);
	}

	public Object getBikeStationAvailabilityAndPlaceById(int id)
	{
		return getBikeStation(id);
	}

	public Cursor getBikeStationAvailabilitiesAndPlaces(String catIn, String catEx)
	{
		List<String> args = new ArrayList<String>();
		String where = placeCategoryCondition(catIn, catEx, args);
		// GROUP BY placeid folds the repeats a place with several availability rows would produce
		// through the LEFT JOIN; there is no ORDER BY, so the order is SQLite's.
		return db().rawQuery("SELECT " + BIKE_STATION_COLUMNS + BIKE_STATION_FROM + " WHERE 1" + where + " GROUP BY placeid", toArgs(args));
	}

	public Cursor getBikeStationAvailabilitiesAndPlaces(String catIn, String catEx, double minLat, double maxLat, double minLong, double maxLong)
	{
		List<String> args = new ArrayList<String>();
		String where = placeCategoryCondition(catIn, catEx, args)
				+ bboxCondition("placelatitude", "placelongitude", minLat, maxLat, minLong, maxLong, args);
		// Categories, then box, with arguments in that order; grouped as in the version without a
		// box.
		return db().rawQuery("SELECT " + BIKE_STATION_COLUMNS + BIKE_STATION_FROM + " WHERE 1" + where + " GROUP BY placeid", toArgs(args));
	}

	/**
	 * Bike stations (category R.integer.category_place_bikestation) found by name.
	 */
	public Cursor getBikeStationAvailabilitiesAndPlacesByName(String name, int limit, boolean withPhonetic)
	{
		// Restricts to the bike station category with no exclusion.
		return getBikeStationAvailabilitiesAndPlacesByName(name, limit, withPhonetic, bikeStationCategory(), null);
	}

	private Cursor getBikeStationAvailabilitiesAndPlacesByName(String name, int limit, boolean withPhonetic, String catIn, String catEx)
	{
		List<String> args = new ArrayList<String>();
		String where = nameCondition(name, new String[] { "placename", "cityname" }, "placenamephonetic", withPhonetic, args)
				+ placeCategoryCondition(catIn, catEx, args);
		// GROUP BY comes before ORDER BY and LIMIT, so the limit counts stations, not joined rows.
		return db().rawQuery("SELECT " + BIKE_STATION_COLUMNS + BIKE_STATION_FROM + " WHERE 1" + where + " GROUP BY placeid ORDER BY placename" + limit(limit),
				toArgs(args));
	}

	public List<oBikeStation> getBikeStationsByNameAsList(String name, int limit, String catIn, String catEx)
	{
		// Here the categories come from the caller; null for both gives places of any category.
		return bikeStationsFromCursor(getBikeStationAvailabilitiesAndPlacesByName(name, limit, true, catIn, catEx));
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Parkings (Place + ParkingAvailability)                                                     */
	/* ---------------------------------------------------------------------------------------- */

	/**
	 * Builds a parking from a row of a parking cursor (PARKING_COLUMNS).
	 */
	public oParking buildParkingFromCursor(Cursor c)
	{
		oParking parking = new oParking();
		// Capacities and free places read 0, and status and time null, when the place has no
		// ParkingAvailability row.
		parking.setId(getInt(c, PLACE_ID));
		parking.setCityId(getInt(c, PLACE_CITYID));
		parking.setName(getString(c, PLACE_NAME));
		parking.setLatitude(getString(c, PLACE_LAT));
		parking.setLongitude(getString(c, PLACE_LONG));
		parking.setLpImportId(getInt(c, PLACE_LPIMPORTID));
		parking.setNamePhonetic(getString(c, PLACE_NAME_PHONETIC));
		parking.setStatus(getString(c, PARKING_AVAILABILITY_STATUS));
		parking.setFreePlaces(getInt(c, PARKING_AVAILABILITY_FREEPLACES));
		parking.setBikeCapacity(getInt(c, PARKING_AVAILABILITY_BIKECAPACITY));
		parking.setCarCapacity(getInt(c, PARKING_AVAILABILITY_CARCAPACITY));
		parking.setMotorbikeCapacity(getInt(c, PARKING_AVAILABILITY_MOTORBIKECAPACITY));
		parking.setRecordedTime(getString(c, PARKING_AVAILABILITY_TIME));
		return parking;
	}

	private List<oParking> parkingsFromCursor(Cursor c)
	{
		List<oParking> parkings = new ArrayList<oParking>();
		try
		{
			while (c.moveToNext())
				parkings.add(buildParkingFromCursor(c));
		}
		finally
		{
			c.close();
		}
		return parkings;
	}

	/**
	 * Categories of the parkings and park-and-ride places ("3,7").
	 */
	private String parkingCategories()
	{
		// The two resource values joined by a comma; splitIds later turns them into two bound ids.
		return getCategory(R.integer.category_place_parking) + "," + getCategory(R.integer.category_place_parkandride);
	}

	public oParking getParking(int id)
	{
		List<oParking> parkings = parkingsFromCursor(query("SELECT " + PARKING_COLUMNS + PARKING_FROM + " WHERE placeid = ? LIMIT 1", id));
		// As getBikeStation, any place id returns an object, with 0 or null for missing
		// availability.
		return parkings.isEmpty() ? null : parkings.get(0);
	}

	public Object getParkingAvailabilityAndPlaceById(int id)
	{
		return getParking(id);
	}

	public Cursor getParkingAvailabilitiesAndPlaces(String catIn, String catEx)
	{
		List<String> args = new ArrayList<String>();
		String where = placeCategoryCondition(catIn, catEx, args);
		// Same grouping as the bike station cursor, on ParkingAvailability.
		return db().rawQuery("SELECT " + PARKING_COLUMNS + PARKING_FROM + " WHERE 1" + where + " GROUP BY placeid", toArgs(args));
	}

	public Cursor getParkingAvailabilitiesAndPlaces(String catIn, String catEx, double minLat, double maxLat, double minLong, double maxLong)
	{
		List<String> args = new ArrayList<String>();
		String where = placeCategoryCondition(catIn, catEx, args)
				+ bboxCondition("placelatitude", "placelongitude", minLat, maxLat, minLong, maxLong, args);
		return db().rawQuery("SELECT " + PARKING_COLUMNS + PARKING_FROM + " WHERE 1" + where + " GROUP BY placeid", toArgs(args));
	}

	/**
	 * Every parking and park-and-ride place, by name.
	 */
	public Cursor getAllParkingAvailabilitiesAndPlaces()
	{
		// A null name adds no name test and -1 no limit, so every place of the two categories
		// comes back in name order.
		return getParkingAvailabilitiesAndPlacesByName(null, -1, false, parkingCategories(), null);
	}

	/**
	 * Parkings and park-and-ride places found by name.
	 */
	public Cursor getParkingAvailabilitiesAndPlacesByName(String name, int limit, boolean withPhonetic)
	{
		return getParkingAvailabilitiesAndPlacesByName(name, limit, withPhonetic, parkingCategories(), null);
	}

	/**
	 * Places of the categories found by name (limit <= 0: no limit).
	 */
	public Cursor getParkingAvailabilitiesAndPlacesByName(String name, int limit, boolean withPhonetic, String catIn, String catEx)
	{
		List<String> args = new ArrayList<String>();
		String where = nameCondition(name, new String[] { "placename", "cityname" }, "placenamephonetic", withPhonetic, args)
				+ placeCategoryCondition(catIn, catEx, args);
		// Same construction as the bike station search, with PARKING_COLUMNS.
		return db().rawQuery("SELECT " + PARKING_COLUMNS + PARKING_FROM + " WHERE 1" + where + " GROUP BY placeid ORDER BY placename" + limit(limit),
				toArgs(args));
	}

	public List<oParking> getParkingsByNameAsList(String name, int limit, String catIn, String catEx)
	{
		return parkingsFromCursor(getParkingAvailabilitiesAndPlacesByName(name, limit, true, catIn, catEx));
	}

	/**
	 * Adds one availability row (used on the staging database of ServiceParkingAvailibility).
	 */
	public long insertParkingAvailability(oParkingAvailability availability)
	{
		ContentValues values = new ContentValues();
		values.put(PARKING_AVAILABILITY_ID, availability.getId());
		values.put(PARKING_AVAILABILITY_TIME, availability.getTime());
		values.put(PARKING_AVAILABILITY_REFERENCE, availability.getReference());
		values.put(PARKING_AVAILABILITY_STATUS, availability.getStatus());
		values.put(PARKING_AVAILABILITY_FREEPLACES, availability.getFreePlaces());
		values.put(PARKING_AVAILABILITY_BIKECAPACITY, availability.getBikeCapacity());
		values.put(PARKING_AVAILABILITY_CARCAPACITY, availability.getCarCapacity());
		values.put(PARKING_AVAILABILITY_MOTORBIKECAPACITY, availability.getMotorbikeCapacity());
		values.put(PARKING_AVAILABILITY_PLACEID, availability.getPlaceId());
		// Writes the id as given; insert returns -1 instead of throwing when the row is refused.
		return db().insert(TABLE_PARKING_AVAILABILITY, null, values);
	}

	public int removeAllParkingAvailabilities()
	{
		// A null where clause deletes every availability row and returns their count.
		return db().delete(TABLE_PARKING_AVAILABILITY, null, null);
	}

	/**
	 * Copies every availability row of the attached database.
	 */
	public void insertParkingAvailabilitiesFromAnotherDatabase(String attachedAlias)
	{
		String columns = columns(TABLE_PARKING_AVAILABILITY_ALL_COLUMNS);
		// Copies every column, id included; nothing is deleted here, so rows already in the main
		// table stay beside the copies. attachedAlias is a schema name such as
		// AttachedDB.ATTACHED_ALIAS and is concatenated, not bound.
		db().execSQL("INSERT INTO ParkingAvailability (" + columns + ") SELECT " + columns + " FROM " + attachedAlias + ".ParkingAvailability");
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Trip points                                                                                */
	/* ---------------------------------------------------------------------------------------- */

	/**
	 * The item of a trip point type (ITripPoint.getType: 1 stop, 2 place, 3 street, 6 logical
	 * stop, 8 bike station, 9 parking), null for another type or an unknown id.
	 */
	public Object getITripPoint(int type, int id)
	{
		// Types 4, 5, 7 and any other value fall to default and give null. Each branch returns
		// null for an unknown id.
		switch (type)
		{
			case TRIP_POINT_STOP:
				return getStop(id);
			case TRIP_POINT_PLACE:
				return getPlace(id);
			case TRIP_POINT_STREET:
				return getStreet(id);
			case TRIP_POINT_LOGICAL_STOP:
				return getLogicalStop(id);
			case TRIP_POINT_BIKE_STATION:
				return getBikeStation(id);
			case TRIP_POINT_PARKING:
				return getParking(id);
			default:
				return null;
		}
	}

	public long insertExternalTripPoint(oExternalTripPoint tripPoint)
	{
		ContentValues values = new ContentValues();
		values.put(EXTERNAL_TRIP_POINT_ID, tripPoint.getId());
		values.put(EXTERNAL_TRIP_POINT_TYPE, tripPoint.getType());
		values.put(EXTERNAL_TRIP_POINT_NAME, tripPoint.getName());
		values.put(EXTERNAL_TRIP_POINT_CITY_NAME, tripPoint.getCityName());
		values.put(EXTERNAL_TRIP_POINT_LOCALITY_ID, tripPoint.getLocalityId());
		values.put(EXTERNAL_TRIP_POINT_PHONETIC, tripPoint.getPhonetic());
		values.put(EXTERNAL_TRIP_POINT_LONGITUDE, tripPoint.getLongitude());
		values.put(EXTERNAL_TRIP_POINT_LATITUDE, tripPoint.getLatitude());
		values.put(EXTERNAL_TRIP_POINT_START_NUM_ROAD, tripPoint.getStartNumRoad());
		values.put(EXTERNAL_TRIP_POINT_END_NUM_ROAD, tripPoint.getEndNumRoad());
		values.put(EXTERNAL_TRIP_POINT_ROAD_LENGTH, tripPoint.getRoadLength());
		values.put(EXTERNAL_TRIP_POINT_CATEGORY_TYPE, tripPoint.getCategoryType());
		values.put(EXTERNAL_TRIP_POINT_LOCALITY_COST, tripPoint.getLocalityCost());
		values.put(EXTERNAL_TRIP_POINT_TRANSPORT_COST, tripPoint.getTransportCost());
		values.put(EXTERNAL_TRIP_POINT_USER_COST, tripPoint.getUserCost());
		values.put(EXTERNAL_TRIP_POINT_TYPE_ORDER, tripPoint.getTypeOrder());
		// CONFLICT_REPLACE: storing a point that clashes on a unique key replaces the stored one.
		return db().insertWithOnConflict(TABLE_EXTERNAL_TRIP_POINT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public Object getExternalTripPointById(int id)
	{
		Cursor c = query("SELECT * FROM externalTripPoint WHERE externaltrippointid = ?", id);
		try
		{
			// Fields mirror insertExternalTripPoint, so a stored point reads back with the same
			// values; NULL numbers read 0.
			if (!c.moveToFirst())
				return null;
			oExternalTripPoint tripPoint = new oExternalTripPoint();
			tripPoint.setId(getInt(c, EXTERNAL_TRIP_POINT_ID));
			tripPoint.setType(getInt(c, EXTERNAL_TRIP_POINT_TYPE));
			tripPoint.setName(getString(c, EXTERNAL_TRIP_POINT_NAME));
			tripPoint.setCityName(getString(c, EXTERNAL_TRIP_POINT_CITY_NAME));
			tripPoint.setLocalityId(getInt(c, EXTERNAL_TRIP_POINT_LOCALITY_ID));
			tripPoint.setPhonetic(getString(c, EXTERNAL_TRIP_POINT_PHONETIC));
			tripPoint.setLongitude(getString(c, EXTERNAL_TRIP_POINT_LONGITUDE));
			tripPoint.setLatitude(getString(c, EXTERNAL_TRIP_POINT_LATITUDE));
			tripPoint.setStartNumRoad(getInt(c, EXTERNAL_TRIP_POINT_START_NUM_ROAD));
			tripPoint.setEndNumRoad(getInt(c, EXTERNAL_TRIP_POINT_END_NUM_ROAD));
			tripPoint.setRoadLength(getInt(c, EXTERNAL_TRIP_POINT_ROAD_LENGTH));
			tripPoint.setCategoryType(getInt(c, EXTERNAL_TRIP_POINT_CATEGORY_TYPE));
			tripPoint.setLocalityCost(getInt(c, EXTERNAL_TRIP_POINT_LOCALITY_COST));
			tripPoint.setTransportCost(getInt(c, EXTERNAL_TRIP_POINT_TRANSPORT_COST));
			tripPoint.setUserCost(getInt(c, EXTERNAL_TRIP_POINT_USER_COST));
			tripPoint.setTypeOrder(getInt(c, EXTERNAL_TRIP_POINT_TYPE_ORDER));
			return tripPoint;
		}
		finally
		{
			c.close();
		}
	}
	/* ---------------------------------------------------------------------------------------- */
	/* Lines, directions, line stops                                                              */
	/* ---------------------------------------------------------------------------------------- */

	private static oLine buildLineFromCursor(Cursor c)
	{
		oLine line = new oLine();
		line.setId(getInt(c, LINE_ID));
		line.setNetworkId(getInt(c, LINE_NETWORKID));
		line.setTransportModeId(getInt(c, LINE_TRANSPORTMODEID));
		line.setTransportId(getInt(c, LINE_TRANSPORTID));
		line.setName(getString(c, LINE_NAME));
		line.setNumber(getString(c, LINE_NUMBER));
		// The picture is a blob, null when the line has none.
		line.setPicture(getBlob(c, LINE_PICTURE));
		line.setMapUrl(getString(c, LINE_MAPURL));
		return line;
	}

	private ArrayList<oLine> linesFromCursor(Cursor c)
	{
		ArrayList<oLine> lines = new ArrayList<oLine>();
		try
		{
			while (c.moveToNext())
				lines.add(buildLineFromCursor(c));
		}
		finally
		{
			c.close();
		}
		return lines;
	}

	public oLine getLine(int id)
	{
		// null when no line has the id.
		ArrayList<oLine> lines = linesFromCursor(query("SELECT * FROM Line WHERE lineid = ?", id));
		return lines.isEmpty() ? null : lines.get(0);
	}

	/**
	 * Directions of a line: columns linesenslineid, linesenssens, linesensname.
	 */
	public Cursor getLineSens(int lineId)
	{
		// Only these three columns are selected; buildLineSensFromCursor reads exactly them by
		// name.
		return query("SELECT linesenslineid, linesenssens, linesensname FROM LineSens WHERE linesenslineid = ? ORDER BY linesenssens", lineId);
	}

	private static oLineSens buildLineSensFromCursor(Cursor c)
	{
		oLineSens lineSens = new oLineSens();
		lineSens.setLineId(getInt(c, LINE_SENS_LINEID));
		lineSens.setSens(getInt(c, LINE_SENS_SENS));
		lineSens.setName(getString(c, LINE_SENS_NAME));
		return lineSens;
	}

	private List<oLineSens> lineSensFromCursor(Cursor c)
	{
		List<oLineSens> list = new ArrayList<oLineSens>();
		try
		{
			while (c.moveToNext())
				list.add(buildLineSensFromCursor(c));
		}
		finally
		{
			c.close();
		}
		return list;
	}

	public List<oLineSens> getLineSensAsList(int lineId)
	{
		return lineSensFromCursor(getLineSens(lineId));
	}

	public Object getLineSensBySens(int lineId, int sens)
	{
		// SELECT * here, with the same builder; null when the line has no such direction.
		List<oLineSens> list = lineSensFromCursor(query("SELECT * FROM LineSens WHERE linesenslineid = ? AND linesenssens = ?", lineId, sens));
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Directions of the lines serving one of the stops of a logical stop.
	 */
	public List<oLineSens> getAllLineSensForStopLogicalIdAsList(int logicalId)
	{
		// A direction is kept when LineStop has a row with that line and direction at one of the
		// logical stop's physical stops. DISTINCT removes the repeats from several stops, and Line
		// is joined only to sort by line number.
		return lineSensFromCursor(query("SELECT DISTINCT LineSens.* FROM LineSens"
				+ " JOIN LineStop ON linestoplineid = linesenslineid AND linestopdirection = linesenssens"
				+ " JOIN Stop ON stopid = linestopstopid"
				+ " LEFT JOIN Line ON lineid = linesenslineid"
				+ " WHERE stoplogicalid = ? ORDER BY linenumber, linesenssens", logicalId));
	}

	private static oLineStop buildLineStopFromCursor(Cursor c)
	{
		oLineStop lineStop = new oLineStop();
		lineStop.setLineId(getInt(c, LINE_STOP_LINEID));
		lineStop.setStopId(getInt(c, LINE_STOP_STOPID));
		lineStop.setOrder(getInt(c, LINE_STOP_ORDER));
		lineStop.setDirection(getInt(c, LINE_STOP_DIRECTION));
		lineStop.setFirst(getInt(c, LINE_STOP_FIRST));
		return lineStop;
	}

	public List<oLineStop> getLineStopsForStop(int stopId)
	{
		List<oLineStop> list = new ArrayList<oLineStop>();
		// Every line and direction serving the stop, ordered by line id then direction.
		Cursor c = query("SELECT * FROM LineStop WHERE linestopstopid = ? ORDER BY linestoplineid, linestopdirection", stopId);
		try
		{
			while (c.moveToNext())
				list.add(buildLineStopFromCursor(c));
		}
		finally
		{
			c.close();
		}
		return list;
	}

	/**
	 * First line stop of a stop (its line and direction).
	 */
	public Object getLineStopForStop(int stopId)
	{
		List<oLineStop> list = getLineStopsForStop(stopId);
		// The first entry is the lowest line id, then the lowest direction, because of the order
		// in getLineStopsForStop.
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Stops of a line in one direction, in order (LineStop columns).
	 */
	public Cursor getLineStopsBySens(int lineId, int sens)
	{
		// The caller owns and closes the cursor; rows come in stop order along the line.
		return query("SELECT * FROM LineStop WHERE linestoplineid = ? AND linestopdirection = ? ORDER BY linestoporder", lineId, sens);
	}

	/**
	 * Same with the stop position: linestoplineid, linestopstopid, linestoporder,
	 * linestopdirection, linestopfirst, stoplatitude, stoplongitude.
	 */
	public Cursor getLineStopsBySensWithPosition(int lineId, int sens)
	{
		// Inner JOIN: a line stop whose Stop row is missing is left out.
		return query("SELECT linestoplineid, linestopstopid, linestoporder, linestopdirection, linestopfirst, stoplatitude, stoplongitude"
				+ " FROM LineStop JOIN Stop ON stopid = linestopstopid"
				+ " WHERE linestoplineid = ? AND linestopdirection = ? ORDER BY linestoporder", lineId, sens);
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Networks, transports, transport modes                                                      */
	/* ---------------------------------------------------------------------------------------- */

	private static oNetwork buildNetworkFromCursor(Cursor c)
	{
		oNetwork network = new oNetwork();
		network.setId(getInt(c, NETWORK_ID));
		network.setName(getString(c, NETWORK_NAME));
		network.setIdTransport(getString(c, NETWORK_TRID));
		network.setPicture(getBlob(c, NETWORK_PICTURE));
		return network;
	}

	private ArrayList<oNetwork> networksFromCursor(Cursor c)
	{
		ArrayList<oNetwork> networks = new ArrayList<oNetwork>();
		try
		{
			while (c.moveToNext())
				networks.add(buildNetworkFromCursor(c));
		}
		finally
		{
			c.close();
		}
		return networks;
	}

	public Object getNetwork(int id)
	{
		// null when no network has the id.
		ArrayList<oNetwork> networks = networksFromCursor(query("SELECT * FROM Network WHERE networkid = ?", id));
		return networks.isEmpty() ? null : networks.get(0);
	}

	public List<oNetwork> getAllNetworksAsList()
	{
		return networksFromCursor(query("SELECT * FROM Network ORDER BY networkname"));
	}

	/**
	 * Networks having a line that stops in the city.
	 */
	public List<oNetwork> getAllNetworksByCityAsList(int cityId)
	{
		// A network qualifies when one of its lines has a stop with this city id.
		return networksFromCursor(query("SELECT * FROM Network WHERE networkid IN (SELECT linenetworkid FROM Line"
				+ " JOIN LineStop ON linestoplineid = lineid JOIN Stop ON stopid = linestopstopid WHERE stopcityid = ?)"
				+ " ORDER BY networkname", cityId));
	}

	/**
	 * Lines passing the filters: number or name LIKE the pattern (null: any), network or
	 * transport in the ids (null: any), transport mode name in the modes (null: any), stopping in
	 * the city (cityId <= 0: any). Ordered by number.
	 */
	private ArrayList<oLine> getFilteredLines(String like, String idColumn, Collection<Integer> ids, Collection<String> modes, int cityId)
	{
		List<String> args = new ArrayList<String>();
		StringBuilder where = new StringBuilder(" WHERE 1");
		// The pattern is bound as given, so the caller supplies the % wildcards. Example: %C3%
		// matches number C3 and any name containing C3.
		if (like != null)
		{
			where.append(" AND (linenumber LIKE ? OR linename LIKE ?)");
			args.add(like);
			args.add(like);
		}
		where.append(inCondition(idColumn, ids, args));
		// Modes are matched by name through TransportMode; an empty list adds AND 0 inside the
		// subquery, so no line passes.
		if (modes != null)
		{
			where.append(" AND linetransportmodeid IN (SELECT transportmodeid FROM TransportMode WHERE 1").append(inCondition("transportmodename", modes, args)).append(")");
		}
		// A city id of 0 or below skips the city test; otherwise a line passes when at least one
		// of its stops is in that city.
		if (cityId > 0)
		{
			where.append(" AND lineid IN (SELECT linestoplineid FROM LineStop JOIN Stop ON stopid = linestopstopid WHERE stopcityid = ?)");
			args.add(String.valueOf(cityId));
		}
		// The arguments were appended in the order their clauses were added, which is the order of
		// the placeholders.
		return linesFromCursor(db().rawQuery("SELECT * FROM Line" + where + " ORDER BY linenumber", toArgs(args)));
	}

	/**
	 * Groups the lines by network (networks in name order, only those with lines).
	 */
	private ArrayList<oNetwork> networksWithLines(List<oLine> lines)
	{
		// LinkedHashMap groups the lines by network id and keeps their number order inside each
		// group.
		Map<Integer, List<oLine>> byNetwork = new LinkedHashMap<Integer, List<oLine>>();
		for (oLine line : lines)
		{
			List<oLine> networkLines = byNetwork.get(line.getNetworkId());
			if (networkLines == null)
			{
				networkLines = new ArrayList<oLine>();
				byNetwork.put(line.getNetworkId(), networkLines);
			}
			networkLines.add(line);
		}
		ArrayList<oNetwork> networks = new ArrayList<oNetwork>();
		// Output follows getAllNetworksAsList, in name order: a network with no matching line is
		// dropped, and so are lines whose network id has no Network row. Each network object comes
		// fresh from that query, so setLines changes nothing shared.
		for (oNetwork network : getAllNetworksAsList())
		{
			if (byNetwork.containsKey(network.getId()))
			{
				network.setLines(byNetwork.get(network.getId()));
				networks.add(network);
			}
		}
		return networks;
	}

	public List<oNetwork> getAllNetworksAsListPopulatedWithFilteredLines(String like, int[] networkIds, ArrayList<String> modes)
	{
		// cityId 0 turns off the city test; a null networkIds means every network, an empty array
		// none.
		return networksWithLines(getFilteredLines(like, LINE_NETWORKID, toList(networkIds), modes, 0));
	}

	public List<oNetwork> getAllNetworksByCityAsListPopulatedWithFilteredLines(int cityId, String like, int[] networkIds, ArrayList<String> modes)
	{
		// Same as above with the city test on.
		return networksWithLines(getFilteredLines(like, LINE_NETWORKID, toList(networkIds), modes, cityId));
	}

	private static oTransport buildTransportFromCursor(Cursor c)
	{
		oTransport transport = new oTransport();
		transport.setId(getInt(c, TRANSPORT_ID));
		transport.setName(getString(c, TRANSPORT_NAME));
		transport.setIdTransport(getString(c, TRANSPORT_TRID));
		transport.setPicture(getBlob(c, TRANSPORT_PICTURE));
		return transport;
	}

	private ArrayList<oTransport> transportsFromCursor(Cursor c)
	{
		ArrayList<oTransport> transports = new ArrayList<oTransport>();
		try
		{
			while (c.moveToNext())
				transports.add(buildTransportFromCursor(c));
		}
		finally
		{
			c.close();
		}
		return transports;
	}

	public Object getTransport(int id)
	{
		// null when no transport has the id.
		ArrayList<oTransport> transports = transportsFromCursor(query("SELECT * FROM Transport WHERE transportid = ?", id));
		return transports.isEmpty() ? null : transports.get(0);
	}

	public List<oTransport> getAllTransportsAsList()
	{
		return transportsFromCursor(query("SELECT * FROM Transport ORDER BY transportname"));
	}

	/**
	 * Groups the lines by transport (transports in name order, only those with lines).
	 */
	private ArrayList<oTransport> transportsWithLines(List<oLine> lines)
	{
		// Same grouping as networksWithLines, keyed on transport id, with output in transport name
		// order.
		Map<Integer, List<oLine>> byTransport = new LinkedHashMap<Integer, List<oLine>>();
		for (oLine line : lines)
		{
			List<oLine> transportLines = byTransport.get(line.getTransportId());
			if (transportLines == null)
			{
				transportLines = new ArrayList<oLine>();
				byTransport.put(line.getTransportId(), transportLines);
			}
			transportLines.add(line);
		}
		ArrayList<oTransport> transports = new ArrayList<oTransport>();
		for (oTransport transport : getAllTransportsAsList())
		{
			if (byTransport.containsKey(transport.getId()))
			{
				transport.setLines(byTransport.get(transport.getId()));
				transports.add(transport);
			}
		}
		return transports;
	}

	public List<oTransport> getAllTransportsAsListPopulatedWithFilteredLines(String like, int[] transportIds, ArrayList<String> modes)
	{
		// A null transportIds means every transport, an empty array none; there is no city test.
		return transportsWithLines(getFilteredLines(like, LINE_TRANSPORTID, toList(transportIds), modes, 0));
	}

	public List<oTransport> getAllTransportsByCityAsListPopulatedWithFilteredLines(int cityId, String like, int[] transportIds, ArrayList<String> modes)
	{
		return transportsWithLines(getFilteredLines(like, LINE_TRANSPORTID, toList(transportIds), modes, cityId));
	}

	public List<oLine> getAllLinesForTransportAsList(int transportId)
	{
		// Lines of the transport in number order, with no other filter.
		return linesFromCursor(query("SELECT * FROM Line WHERE linetransportid = ? ORDER BY linenumber", transportId));
	}

	/**
	 * Lines of the transport stopping in the city.
	 */
	public List<oLine> getAllLinesForTransportAsList(int transportId, int cityId)
	{
		// A line passes when at least one of its stops has the city id.
		return linesFromCursor(query("SELECT * FROM Line WHERE linetransportid = ? AND lineid IN"
				+ " (SELECT linestoplineid FROM LineStop JOIN Stop ON stopid = linestopstopid WHERE stopcityid = ?) ORDER BY linenumber", transportId, cityId));
	}

	private static oTransportMode buildTransportModeFromCursor(Cursor c)
	{
		oTransportMode mode = new oTransportMode();
		mode.setId(getInt(c, TRANSPORT_MODE_ID));
		mode.setName(getString(c, TRANSPORT_MODE_NAME));
		mode.setText(getString(c, TRANSPORT_MODE_TEXT));
		return mode;
	}

	private List<oTransportMode> transportModesFromCursor(Cursor c)
	{
		List<oTransportMode> modes = new ArrayList<oTransportMode>();
		try
		{
			while (c.moveToNext())
				modes.add(buildTransportModeFromCursor(c));
		}
		finally
		{
			c.close();
		}
		return modes;
	}

	public Object getTransportMode(int id)
	{
		// null when no mode has the id.
		List<oTransportMode> modes = transportModesFromCursor(query("SELECT * FROM TransportMode WHERE transportmodeid = ?", id));
		return modes.isEmpty() ? null : modes.get(0);
	}

	public oTransportMode getTransportModeByName(String name)
	{
		// COLLATE NOCASE lets bus find the BUS row that DBSqlLiteData inserts; the first match is
		// returned.
		List<oTransportMode> modes = transportModesFromCursor(query("SELECT * FROM TransportMode WHERE transportmodename = ? COLLATE NOCASE", name));
		return modes.isEmpty() ? null : modes.get(0);
	}

	/**
	 * Transport modes used by at least one line.
	 */
	public List<oTransportMode> getAllTransportModesByLinesAsList()
	{
		// Modes with no line are left out, in id order.
		return transportModesFromCursor(query("SELECT * FROM TransportMode WHERE transportmodeid IN (SELECT linetransportmodeid FROM Line) ORDER BY transportmodeid"));
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Line usage history                                                                         */
	/* ---------------------------------------------------------------------------------------- */

	private static oLineHistoryEntry buildLineHistoryEntryFromCursor(Cursor c)
	{
		oLineHistoryEntry entry = new oLineHistoryEntry();
		entry.setId(getInt(c, LINE_HISTORY_ID));
		entry.setLineId(getInt(c, LINE_HISTORY_LINE_ID));
		entry.setCount(getInt(c, LINE_HISTORY_COUNT));
		entry.setTimestamp(getLong(c, LINE_HISTORY_TIMESTAMP));
		return entry;
	}

	/**
	 * The most used lines (count, then last use), at most max, restricted to the line ids
	 * (scopingIds), transports and transport mode names given (null: no restriction).
	 */
	public List<oLineHistoryEntry> getLineHistoryBestRatedEntries(int max, Collection<Integer> scopingIds, Collection<Integer> transportIds, Collection<String> modeNames)
	{
		List<String> args = new ArrayList<String>();
		// A null filter is skipped and an empty one excludes every row (see inCondition). The
		// inner JOIN to Line drops history entries of lines missing from the reference data.
		StringBuilder where = new StringBuilder(" WHERE 1");
		where.append(inCondition("linehistorylineid", scopingIds, args));
		where.append(inCondition("linetransportid", transportIds, args));
		if (modeNames != null)
			where.append(" AND linetransportmodeid IN (SELECT transportmodeid FROM TransportMode WHERE 1").append(inCondition("transportmodename", modeNames, args)).append(")");

		List<oLineHistoryEntry> entries = new ArrayList<oLineHistoryEntry>();
		// Count first, last use second. Example: max 3 with counts 5, 5, 2, 1, where the second 5
		// is more recent, returns that 5, then the other 5, then 2.
		Cursor c = db().rawQuery("SELECT LineHistory.* FROM LineHistory JOIN Line ON lineid = linehistorylineid" + where
				+ " ORDER BY linehistorycount DESC, linehistorytimestamp DESC" + limit(max), toArgs(args));
		try
		{
			while (c.moveToNext())
				entries.add(buildLineHistoryEntryFromCursor(c));
		}
		finally
		{
			c.close();
		}
		return entries;
	}

	/**
	 * The history entry of a line, null when the line was never used.
	 */
	public Object getLineHistoryEntry(int lineId)
	{
		Cursor c = query("SELECT * FROM LineHistory WHERE linehistorylineid = ?", lineId);
		try
		{
			// Only the first row is used if a line has several entries.
			return c.moveToFirst() ? buildLineHistoryEntryFromCursor(c) : null;
		}
		finally
		{
			c.close();
		}
	}

	private static ContentValues lineHistoryValues(oLineHistoryEntry entry)
	{
		ContentValues values = new ContentValues();
		values.put(LINE_HISTORY_LINE_ID, entry.getLineId());
		values.put(LINE_HISTORY_COUNT, entry.getCount());
		values.put(LINE_HISTORY_TIMESTAMP, entry.getTimestamp());
		return values;
	}

	public int updateLineHistoryEntry(oLineHistoryEntry entry, int id)
	{
		// The row is chosen by id; the entry's own id field is not written.
		return db().update(TABLE_LINE_HISTORY, lineHistoryValues(entry), LINE_HISTORY_ID + " = ?", toArgs(id));
	}

	public long insertLineHistoryEntry(oLineHistoryEntry entry)
	{
		return db().insert(TABLE_LINE_HISTORY, null, lineHistoryValues(entry));
	}

	public int removeAllLineHistoryEntries()
	{
		return db().delete(TABLE_LINE_HISTORY, null, null);
	}
	/* ---------------------------------------------------------------------------------------- */
	/* Disruptions (Disruption, DisruptionLine, DisruptionStop)                                   */
	/* ---------------------------------------------------------------------------------------- */

	private static oDisruption buildDisruptionFromCursor(Cursor c)
	{
		oDisruption disruption = new oDisruption();
		disruption.setId(getInt(c, DISRUPTION_ID));
		disruption.setRef(getInt(c, DISRUPTION_REF));
		disruption.setCause(getInt(c, DISRUPTION_CAUSE));
		disruption.setName(getString(c, DISRUPTION_NAME));
		disruption.setDescription(getString(c, DISRUPTION_DESCRIPTION));
		disruption.setType(getInt(c, DISRUPTION_TYPE));
		disruption.setBeginValidityDate(getString(c, DISRUPTION_BEGIN_VALIDITY_DATE));
		disruption.setEndValidityDate(getString(c, DISRUPTION_END_VALIDITY_DATE));
		disruption.setBeginValidityDateMs(getLong(c, DISRUPTION_BEGIN_VALIDITY_DATE_MS));
		disruption.setEndValidityDateMs(getLong(c, DISRUPTION_END_VALIDITY_DATE_MS));
		disruption.setMaxSeverity(getInt(c, DISRUPTION_MAX_SEVERITY));
		return disruption;
	}

	private ArrayList<oDisruption> disruptionsFromCursor(Cursor c)
	{
		ArrayList<oDisruption> disruptions = new ArrayList<oDisruption>();
		try
		{
			while (c.moveToNext())
				disruptions.add(buildDisruptionFromCursor(c));
		}
		finally
		{
			c.close();
		}
		return disruptions;
	}

	public oDisruption getDisruption(int id)
	{
		ArrayList<oDisruption> disruptions = disruptionsFromCursor(query("SELECT * FROM Disruption WHERE disruptionid = ?", id));
		return disruptions.isEmpty() ? null : disruptions.get(0);
	}

	public List<oDisruption> getAllDisruptionsAsList()
	{
		return disruptionsFromCursor(query("SELECT * FROM Disruption ORDER BY disruptionid"));
	}

	private static ContentValues disruptionValues(oDisruption disruption)
	{
		ContentValues values = new ContentValues();
		// An id of 0 or below is left out so SQLite assigns one on insert. A positive id is
		// written, and with insertDisruption's REPLACE it overwrites the row holding that id.
		if (disruption.getId() > 0)
			values.put(DISRUPTION_ID, disruption.getId());
		values.put(DISRUPTION_REF, disruption.getRef());
		values.put(DISRUPTION_CAUSE, disruption.getCause());
		values.put(DISRUPTION_NAME, disruption.getName());
		values.put(DISRUPTION_DESCRIPTION, disruption.getDescription());
		values.put(DISRUPTION_TYPE, disruption.getType());
		values.put(DISRUPTION_BEGIN_VALIDITY_DATE, disruption.getBeginValidityDate());
		values.put(DISRUPTION_END_VALIDITY_DATE, disruption.getEndValidityDate());
		// Validity dates are stored both as the given text and as milliseconds for range queries.
		// A date that does not convert is stored as 0, which
		// getMaxSeverityAndCountForLineDisruptionsInPeriod treats as an open bound.
		Date begin = disruption.getBeginValidityDateAsDate();
		Date end = disruption.getEndValidityDateAsDate();
		values.put(DISRUPTION_BEGIN_VALIDITY_DATE_MS, begin == null ? 0 : begin.getTime());
		values.put(DISRUPTION_END_VALIDITY_DATE_MS, end == null ? 0 : end.getTime());
		values.put(DISRUPTION_MAX_SEVERITY, disruption.getMaxSeverity());
		return values;
	}

	public int updateDisruption(oDisruption disruption)
	{
		// Rows are matched on the object's id; returns the number updated.
		return db().update(TABLE_DISRUPTION, disruptionValues(disruption), DISRUPTION_ID + " = ?", toArgs(disruption.getId()));
	}

	public int disruptionsCountHavingSeverity(int severity)
	{
		// Counts the disruptions whose highest severity equals the given value exactly.
		return count("SELECT COUNT(*) FROM Disruption WHERE disruptionmaxseverity = ?", severity);
	}

	public int getMaxSeverityForDisruption(int disruptionId)
	{
		// count is used here as a plain column read: the severity of that disruption, or 0 when
		// the id is unknown or the value is NULL.
		return count("SELECT disruptionmaxseverity FROM Disruption WHERE disruptionid = ?", disruptionId);
	}

	/**
	 * Highest severity and number of the disruptions of a line valid during part of the period.
	 */
	public Pair<Integer, Integer> getMaxSeverityAndCountForLineDisruptionsInPeriod(int lineId, Date periodStart, Date periodEnd)
	{
		// Overlap test: a disruption counts when it starts no later than the period end and ends
		// no earlier than the period start, with 0 as an open bound, which is why the end is bound
		// before the start. Example: a 10:00 to 12:00 period keeps one valid 11:00 to 13:00 and
		// drops one that ended at 09:00.
		Cursor c = query("SELECT MAX(disruptionmaxseverity), COUNT(DISTINCT disruptionid) FROM Disruption"
				+ " WHERE disruptionid IN (SELECT disruptionlinedisruptionid FROM DisruptionLine WHERE disruptionlinelineid = ?)"
				+ " AND (disruptionbeginvaliditydatems = 0 OR disruptionbeginvaliditydatems <= ?)"
				+ " AND (disruptionendvaliditydatems = 0 OR disruptionendvaliditydatems >= ?)",
				lineId, periodEnd.getTime(), periodStart.getTime());
		try
		{
			if (c.moveToFirst())
				return new Pair<Integer, Integer>(c.isNull(0) ? 0 : c.getInt(0), c.getInt(1));
			return new Pair<Integer, Integer>(0, 0);
		}
		finally
		{
			c.close();
		}
	}

	/**
	 * Disruptions of a line; orderBy is an ORDER BY clause of the code ("disruptionendvaliditydate DESC").
	 */
	public ArrayList<oDisruption> getAllDisruptionsForLineAsList(int lineId, String orderBy)
	{
		// The clause is appended after ORDER BY as is, while the line id is bound; an empty
		// orderBy leaves a bare ORDER BY that SQLite rejects.
		return disruptionsFromCursor(query("SELECT * FROM Disruption WHERE disruptionid IN"
				+ " (SELECT disruptionlinedisruptionid FROM DisruptionLine WHERE disruptionlinelineid = ?) ORDER BY " + orderBy, lineId));
	}

	public ArrayList<oDisruption> getAllDisruptionsForStopAsList(int stopId, String orderBy)
	{
		// Same as the line version, through DisruptionStop.
		return disruptionsFromCursor(query("SELECT * FROM Disruption WHERE disruptionid IN"
				+ " (SELECT disruptionstopdisruptionid FROM DisruptionStop WHERE disruptionstopstopid = ?) ORDER BY " + orderBy, stopId));
	}

	private static oDisruptionLine buildDisruptionLineFromCursor(Cursor c)
	{
		oDisruptionLine disruptionLine = new oDisruptionLine();
		disruptionLine.setId(getInt(c, DISRUPTION_LINE_ID));
		disruptionLine.setDisruptionId(getInt(c, DISRUPTION_LINE_DISRUPTION_ID));
		disruptionLine.setLineId(getInt(c, DISRUPTION_LINE_LINE_ID));
		disruptionLine.setSens(getInt(c, DISRUPTION_LINE_SENS));
		disruptionLine.setServiceLevelId(getInt(c, DISRUPTION_LINE_SERVICE_LEVEL_ID));
		disruptionLine.setServiceLevelName(getString(c, DISRUPTION_LINE_SERVICE_LEVEL_NAME));
		return disruptionLine;
	}

	private List<oDisruptionLine> disruptionLinesFromCursor(Cursor c)
	{
		List<oDisruptionLine> list = new ArrayList<oDisruptionLine>();
		try
		{
			while (c.moveToNext())
				list.add(buildDisruptionLineFromCursor(c));
		}
		finally
		{
			c.close();
		}
		return list;
	}

	public List<oDisruptionLine> getDisruptionLinesForDisruptionAsList(int disruptionId)
	{
		return disruptionLinesFromCursor(query("SELECT * FROM DisruptionLine WHERE disruptionlinedisruptionid = ? ORDER BY disruptionlineid", disruptionId));
	}

	public List<oDisruptionLine> getDisruptionLinesForDisruptionAndLineAsList(int disruptionId, int lineId)
	{
		// Ordered by direction, so a line disrupted in both directions gives one row per
		// direction.
		return disruptionLinesFromCursor(query("SELECT * FROM DisruptionLine WHERE disruptionlinedisruptionid = ? AND disruptionlinelineid = ?"
				+ " ORDER BY disruptionlinesens", disruptionId, lineId));
	}

	/**
	 * The line of each DisruptionLine row of the disruption (a line disrupted in both directions
	 * comes twice).
	 */
	public List<oLine> getLinesForDisruptionAsList(int disruptionId)
	{
		// The inner JOIN drops rows whose line is not in Line; the order follows the
		// DisruptionLine ids.
		return linesFromCursor(query("SELECT Line.* FROM DisruptionLine JOIN Line ON lineid = disruptionlinelineid"
				+ " WHERE disruptionlinedisruptionid = ? ORDER BY disruptionlineid", disruptionId));
	}

	public List<oLine> getUniqLinesForDisruptionAsList(int disruptionId)
	{
		// The IN subquery returns each line once, however many DisruptionLine rows it has, in
		// number order.
		return linesFromCursor(query("SELECT * FROM Line WHERE lineid IN"
				+ " (SELECT disruptionlinelineid FROM DisruptionLine WHERE disruptionlinedisruptionid = ?) ORDER BY linenumber", disruptionId));
	}

	public List<oLine> getAllLinesWithDisruptionOrderedByLineNumberAsList()
	{
		// Every line named by at least one DisruptionLine row, in number order.
		return linesFromCursor(query("SELECT * FROM Line WHERE lineid IN (SELECT disruptionlinelineid FROM DisruptionLine) ORDER BY linenumber"));
	}

	public List<oStop> getStopsForDisruptionAsList(int disruptionId)
	{
		// Every stop named by the disruption's DisruptionStop rows, in stop name order.
		return stopsFromCursor(query("SELECT * FROM Stop WHERE stopid IN"
				+ " (SELECT disruptionstopstopid FROM DisruptionStop WHERE disruptionstopdisruptionid = ?) ORDER BY stopname", disruptionId));
	}

	/**
	 * " AND (extra)" for a condition on Line columns given by the code (the screens' mode and
	 * transport filters), nothing when empty.
	 */
	private static String extraCondition(String additionnalFilter)
	{
		// Parentheses keep an OR inside the filter from escaping the AND. Example:
		// linetransportmodeid = 2 OR linetransportmodeid = 3 becomes AND (linetransportmodeid = 2
		// OR linetransportmodeid = 3). The text is concatenated, not bound.
		return additionnalFilter == null || additionnalFilter.trim().length() == 0 ? "" : " AND (" + additionnalFilter + ")";
	}

	/**
	 * Lines of the transport having a disruption; like (when given) is matched on the number or
	 * the name; onlyFavorites keeps the favourite lines.
	 */
	private List<oLine> getDisruptedLinesForTransport(int transportId, String like, String additionnalFilter, boolean onlyFavorites)
	{
		List<String> args = new ArrayList<String>();
		// The transport id comes first because its placeholder is the first in the SQL; the two
		// like arguments follow, and the favourite and extra conditions bind nothing.
		args.add(String.valueOf(transportId));
		String where = "";
		if (like != null)
		{
			where += " AND (linenumber LIKE ? OR linename LIKE ?)";
			args.add(like);
			args.add(like);
		}
		// A line is a favourite when its id appears in FavoriteLine, whose favoritelineid is the
		// line id.
		if (onlyFavorites)
			where += " AND lineid IN (SELECT favoritelineid FROM FavoriteLine)";
		return linesFromCursor(db().rawQuery("SELECT * FROM Line WHERE linetransportid = ? AND lineid IN (SELECT disruptionlinelineid FROM DisruptionLine)"
				+ where + extraCondition(additionnalFilter) + " ORDER BY linenumber", toArgs(args)));
	}

	public List<oLine> getAllDisruptedLinesForTransportAsList(int transportId, String additionnalFilter)
	{
		return getDisruptedLinesForTransport(transportId, null, additionnalFilter, false);
	}

	public List<oLine> getAllDisruptedLinesForTransportAsList(int transportId, String filter, String additionnalFilter)
	{
		// filter is the LIKE pattern, bound for both number and name; the caller supplies any %
		// wildcards.
		return getDisruptedLinesForTransport(transportId, filter, additionnalFilter, false);
	}

	public List<oLine> getAllFavoriteDisruptedLinesForTransportAsList(int transportId, String additionnalFilter)
	{
		return getDisruptedLinesForTransport(transportId, null, additionnalFilter, true);
	}

	public List<oLine> getAllFavoriteDisruptedLinesForTransportAsList(int transportId, String filter, String additionnalFilter)
	{
		return getDisruptedLinesForTransport(transportId, filter, additionnalFilter, true);
	}

	/**
	 * Lines of the network having a disruption and passing the filter.
	 */
	public List<oLine> getAllDisruptedLinesForNetworkAsList(int networkId, String additionnalFilter)
	{
		// Only the network id is bound; the extra condition is appended as is.
		return linesFromCursor(query("SELECT * FROM Line WHERE linenetworkid = ? AND lineid IN (SELECT disruptionlinelineid FROM DisruptionLine)"
				+ extraCondition(additionnalFilter) + " ORDER BY linenumber", networkId));
	}

	/**
	 * Transports having a disrupted line (passing the filter).
	 */
	public List<oTransport> getAllTransportWithDisruptedLinesAsList(String additionnalFilter)
	{
		// The extra condition sits inside the Line subquery, so it filters lines and not
		// transports.
		return transportsFromCursor(query("SELECT * FROM Transport WHERE transportid IN (SELECT linetransportid FROM Line"
				+ " WHERE lineid IN (SELECT disruptionlinelineid FROM DisruptionLine)" + extraCondition(additionnalFilter) + ") ORDER BY transportname"));
	}

	public List<oTransport> getAllTransportWithDisruptedLinesFilteredAsList(String likeLine, String additionnalFilter)
	{
		// likeLine is bound twice, for linenumber and linename.
		return transportsFromCursor(query("SELECT * FROM Transport WHERE transportid IN (SELECT linetransportid FROM Line"
				+ " WHERE lineid IN (SELECT disruptionlinelineid FROM DisruptionLine) AND (linenumber LIKE ? OR linename LIKE ?)"
				+ extraCondition(additionnalFilter) + ") ORDER BY transportname", likeLine, likeLine));
	}

	/* Writes of the disruption download (staging database, then copy) */

	public long insertDisruption(oDisruption disruption)
	{
		// REPLACE on conflict: a disruption stored again with the same id replaces the earlier row
		// instead of failing.
		return db().insertWithOnConflict(TABLE_DISRUPTION, null, disruptionValues(disruption), SQLiteDatabase.CONFLICT_REPLACE);
	}

	public long insertDisruptionLine(oDisruptionLine disruptionLine)
	{
		ContentValues values = new ContentValues();
		// Same rule as disruptionValues: a non-positive id lets SQLite assign one.
		if (disruptionLine.getId() > 0)
			values.put(DISRUPTION_LINE_ID, disruptionLine.getId());
		values.put(DISRUPTION_LINE_DISRUPTION_ID, disruptionLine.getDisruptionId());
		values.put(DISRUPTION_LINE_LINE_ID, disruptionLine.getLineId());
		values.put(DISRUPTION_LINE_SENS, disruptionLine.getSens());
		values.put(DISRUPTION_LINE_SERVICE_LEVEL_ID, disruptionLine.getServiceLevelId());
		values.put(DISRUPTION_LINE_SERVICE_LEVEL_NAME, disruptionLine.getServiceLevelName());
		return db().insertWithOnConflict(TABLE_DISRUPTION_LINE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public long insertDisruptionStop(oDisruptionStop disruptionStop)
	{
		ContentValues values = new ContentValues();
		// Same rule for stop rows: a positive id is written, and REPLACE overwrites the row
		// holding it.
		if (disruptionStop.getId() > 0)
			values.put(DISRUPTION_STOP_ID, disruptionStop.getId());
		values.put(DISRUPTION_STOP_DISRUPTION_ID, disruptionStop.getDisruptionId());
		values.put(DISRUPTION_STOP_STOP_ID, disruptionStop.getStopId());
		values.put(DISRUPTION_STOP_SERVICE_LEVEL_ID, disruptionStop.getServiceLevelId());
		values.put(DISRUPTION_STOP_SERVICE_LEVEL_NAME, disruptionStop.getServiceLevelName());
		return db().insertWithOnConflict(TABLE_DISRUPTION_STOP, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public int removeAllDisruption()
	{
		// A null where clause deletes every disruption; the line and stop rows need their own
		// calls.
		return db().delete(TABLE_DISRUPTION, null, null);
	}

	public int removeAllDisruptionLine()
	{
		return db().delete(TABLE_DISRUPTION_LINE, null, null);
	}

	public int removeAllDisruptionStop()
	{
		return db().delete(TABLE_DISRUPTION_STOP, null, null);
	}

	/**
	 * Copies the disruptions (ids kept), their lines and stops (new ids) of the attached database.
	 */
	public void insertDisruptionsFromAnotherDatabase(String attachedAlias)
	{
		SQLiteDatabase db = db();
		String columns = columns(TABLE_DISRUPTION_ALL_COLUMNS);
		// Disruptions keep their ids through INSERT OR REPLACE, so the line and stop rows copied
		// after them still point to the right disruption. Those rows drop their own id column and
		// get new ids in staging id order. Nothing is deleted first.
		db.execSQL("INSERT OR REPLACE INTO Disruption (" + columns + ") SELECT " + columns + " FROM " + attachedAlias + ".Disruption");
		columns = columns(withoutFirst(TABLE_DISRUPTION_LINE_ALL_COLUMNS));
		db.execSQL("INSERT INTO DisruptionLine (" + columns + ") SELECT " + columns + " FROM " + attachedAlias + ".DisruptionLine ORDER BY disruptionlineid");
		columns = columns(withoutFirst(TABLE_DISRUPTION_STOP_ALL_COLUMNS));
		db.execSQL("INSERT INTO DisruptionStop (" + columns + ") SELECT " + columns + " FROM " + attachedAlias + ".DisruptionStop ORDER BY disruptionstopid");
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Road disruption events (DisruptionEvent, DisruptionEventComment, DisruptionEventType)      */
	/* ---------------------------------------------------------------------------------------- */

	private static Date dateFromMs(String ms)
	{
		// Event dates are stored as millisecond text (see insertDisruptionEvent); null, empty or
		// non-numeric text gives null. Example: 0 gives new Date(0), not null.
		if (ms == null || ms.length() == 0)
			return null;
		try
		{
			return new Date(Long.parseLong(ms));
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	private static oDisruptionEvent buildDisruptionEventFromCursor(Cursor c)
	{
		oDisruptionEvent event = new oDisruptionEvent();
		event.setId(getInt(c, DISRUPTION_EVENT_ID));
		event.setIdRecord(getString(c, DISRUPTION_EVENT_ID_RECORD));
		event.setValueSituationAttribut(getString(c, DISRUPTION_EVENT_VALUE));
		event.setLatitude(getString(c, DISRUPTION_EVENT_LATITUDE));
		event.setLongitude(getString(c, DISRUPTION_EVENT_LONGITUDE));
		event.setStartDate(dateFromMs(getString(c, DISRUPTION_EVENT_START_DATE)));
		event.setEndDate(dateFromMs(getString(c, DISRUPTION_EVENT_END_DATE)));
		// The type id written by insertDisruptionEvent from getEventTypeId reads back into
		// setDisruptionEventTypeId.
		event.setDisruptionEventTypeId(getInt(c, DISRUPTION_EVENT_TYPE_TYPE_ID));
		return event;
	}

	/**
	 * The event of a record id (IdRecord of the road events service), null when not stored.
	 */
	public oDisruptionEvent getDisruptionEvent(String idRecord)
	{
		Cursor c = query("SELECT * FROM DisruptionEvent WHERE disruptioneventidrecord = ?", idRecord);
		try
		{
			// Only the first row is used when several share the record id.
			return c.moveToFirst() ? buildDisruptionEventFromCursor(c) : null;
		}
		finally
		{
			c.close();
		}
	}

	/**
	 * Stores the event and its comments; returns the event row id.
	 */
	public long insertDisruptionEvent(oDisruptionEvent event)
	{
		ContentValues values = new ContentValues();
		// A non-positive id is left out, so SQLite assigns the row id.
		if (event.getId() > 0)
			values.put(DISRUPTION_EVENT_ID, event.getId());
		values.put(DISRUPTION_EVENT_ID_RECORD, event.getIdRecord());
		values.put(DISRUPTION_EVENT_VALUE, event.getValueSituationAttribut());
		values.put(DISRUPTION_EVENT_LATITUDE, event.getLatitude());
		values.put(DISRUPTION_EVENT_LONGITUDE, event.getLongitude());
		values.put(DISRUPTION_EVENT_START_DATE, event.getStartDate() == null ? null : String.valueOf(event.getStartDate().getTime()));
		values.put(DISRUPTION_EVENT_END_DATE, event.getEndDate() == null ? null : String.valueOf(event.getEndDate().getTime()));
		values.put(DISRUPTION_EVENT_TYPE_TYPE_ID, event.getEventTypeId());
		long id = db().insert(TABLE_DISRUPTION_EVENT, null, values);

		// Comments are stored only when the event insert succeeded, and they point to the returned
		// row id, so they follow the event even when SQLite chose its id. Each insert is a
		// separate statement.
		if (id > 0 && event.getComments() != null)
		{
			for (oDisruptionEventComment comment : event.getComments())
			{
				ContentValues commentValues = new ContentValues();
				commentValues.put(DISRUPTION_EVENT_COMMENT_EVENT_ID, id);
				commentValues.put(DISRUPTION_EVENT_COMMENT_COMMENT, comment.getComment());
				commentValues.put(DISRUPTION_EVENT_COMMENT_LANG, comment.getLang());
				db().insert(TABLE_DISRUPTION_EVENT_COMMENT, null, commentValues);
			}
		}
		return id;
	}

	/**
	 * Events whose type (disruptioneventtypetypeid) is not one of the excluded ones (null: all).
	 */
	public List<oDisruptionEvent> getAllDisruptionEventsAsList(String[] excludedTypes)
	{
		List<String> args = new ArrayList<String>();
		String where = "";
		// NOT IN with one placeholder per excluded type, bound as text; a null or empty array
		// gives no WHERE and every event.
		if (excludedTypes != null && excludedTypes.length > 0)
		{
			where = " WHERE disruptioneventtypetypeid NOT IN (" + placeholders(excludedTypes.length) + ")";
			args.addAll(Arrays.asList(excludedTypes));
		}
		List<oDisruptionEvent> events = new ArrayList<oDisruptionEvent>();
		Cursor c = db().rawQuery("SELECT * FROM DisruptionEvent" + where + " ORDER BY disruptioneventid", toArgs(args));
		try
		{
			while (c.moveToNext())
				events.add(buildDisruptionEventFromCursor(c));
		}
		finally
		{
			c.close();
		}
		return events;
	}

	/**
	 * At most limit comments of the event, those whose language holds the country first.
	 */
	public List<oDisruptionEventComment> getDisruptionEventCommentForDisruptionEventId(int eventId, int limit, String country)
	{
		List<oDisruptionEventComment> comments = new ArrayList<oDisruptionEventComment>();
		// The LIKE test yields 1 or 0, so DESC puts comments whose language contains the country
		// first, then id order; a limit of 0 or below returns them all. Example: country FR with
		// languages en, fr-FR and de puts fr-FR first.
		Cursor c = query("SELECT * FROM DisruptionEventComment WHERE disruptioneventcommenteventid = ?"
				+ " ORDER BY (disruptioneventcommentlang LIKE ?) DESC, disruptioneventcommentid" + limit(limit), eventId, "%" + country + "%");
		try
		{
			while (c.moveToNext())
			{
				oDisruptionEventComment comment = new oDisruptionEventComment();
				comment.setId(getInt(c, DISRUPTION_EVENT_COMMENT_ID));
				comment.setEventId(getInt(c, DISRUPTION_EVENT_COMMENT_EVENT_ID));
				comment.setComment(getString(c, DISRUPTION_EVENT_COMMENT_COMMENT));
				comment.setLang(getString(c, DISRUPTION_EVENT_COMMENT_LANG));
				comments.add(comment);
			}
		}
		finally
		{
			c.close();
		}
		return comments;
	}

	/**
	 * Id of the event type of a situation (id situation), qualification and sub qualification
	 * (attribute type; "NULL" matches a type with none); Integer.MIN_VALUE when none matches.
	 */
	public int getDisruptionEventTypeIdBySituationQualificationAndSubqualification(String situation, String qualification, String subQualification)
	{
		// subQualification is bound twice: once compared with the attribute type, and once checked
		// against the text NULL, so that a request carrying NULL matches a type whose attribute is
		// NULL. Integer.MIN_VALUE comes back when no row matches or the id is NULL.
		return intResult("SELECT disruptioneventtypeid FROM DisruptionEventType WHERE disruptioneventtypeidsituation = ?"
				+ " AND disruptioneventtypequalification = ?"
				+ " AND (disruptioneventtypeattributtype = ? OR (? = 'NULL' AND disruptioneventtypeattributtype IS NULL))",
				Integer.MIN_VALUE, situation, qualification, subQualification, subQualification);
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Road traffic events and assets                                                             */
	/* ---------------------------------------------------------------------------------------- */

	private static RoadTrafficEvent buildRoadTrafficEventFromCursor(Cursor c)
	{
		// Arguments follow the constructor order: identifier, latitude, longitude, start, end,
		// type, road name, description. All are strings, so a swap still compiles.
		return new RoadTrafficEvent(getString(c, ROAD_TRAFFIC_EVENT_IDENTIFIER), getString(c, ROAD_TRAFFIC_EVENT_LATITUDE),
				getString(c, ROAD_TRAFFIC_EVENT_LONGITUDE), getString(c, ROAD_TRAFFIC_EVENT_START_TIME), getString(c, ROAD_TRAFFIC_EVENT_END_TIME),
				getString(c, ROAD_TRAFFIC_EVENT_TYPE), getString(c, ROAD_TRAFFIC_EVENT_ROAD_NAME), getString(c, ROAD_TRAFFIC_EVENT_DESCRIPTION));
	}

	private List<RoadTrafficEvent> roadTrafficEventsFromCursor(Cursor c)
	{
		List<RoadTrafficEvent> events = new ArrayList<RoadTrafficEvent>();
		try
		{
			while (c.moveToNext())
				events.add(buildRoadTrafficEventFromCursor(c));
		}
		finally
		{
			c.close();
		}
		return events;
	}

	public List<RoadTrafficEvent> getAllRoadTrafficEvents()
	{
		// Every stored event, in id order.
		return roadTrafficEventsFromCursor(query("SELECT * FROM RoadTrafficEvent ORDER BY roadtrafficeventId"));
	}

	public List<RoadTrafficEvent> getAllRoadTrafficEventsBetweenLocation(double minLatitude, double maxLatitude, double minLongitude, double maxLongitude)
	{
		List<String> args = new ArrayList<String>();
		// Only the box is applied to events, with cast coordinates as in bboxCondition.
		String where = bboxCondition("roadtrafficeventlatitude", "roadtrafficeventlongitude", minLatitude, maxLatitude, minLongitude, maxLongitude, args);
		return roadTrafficEventsFromCursor(db().rawQuery("SELECT * FROM RoadTrafficEvent WHERE 1" + where, toArgs(args)));
	}

	public RoadTrafficEvent getRoadTrafficEvent(String id)
	{
		// null when no event has the identifier.
		List<RoadTrafficEvent> events = roadTrafficEventsFromCursor(query("SELECT * FROM RoadTrafficEvent WHERE roadtrafficeventidentifier = ?", id));
		return events.isEmpty() ? null : events.get(0);
	}

	public long insertRoadTrafficEvents(RoadTrafficEvent event)
	{
		ContentValues values = new ContentValues();
		values.put(ROAD_TRAFFIC_EVENT_IDENTIFIER, event.getEventId());
		values.put(ROAD_TRAFFIC_EVENT_LATITUDE, event.getLatitude());
		values.put(ROAD_TRAFFIC_EVENT_LONGITUDE, event.getLongitude());
		values.put(ROAD_TRAFFIC_EVENT_START_TIME, event.getStartTime());
		values.put(ROAD_TRAFFIC_EVENT_END_TIME, event.getEndTime());
		values.put(ROAD_TRAFFIC_EVENT_ROAD_NAME, event.getRoadName());
		values.put(ROAD_TRAFFIC_EVENT_TYPE, event.getType());
		values.put(ROAD_TRAFFIC_EVENT_DESCRIPTION, event.getDescription());
		// Plain insert with no conflict rule; removeRoadTrafficEvents empties the table before a
		// new load.
		return db().insert(TABLE_ROAD_TRAFFIC_EVENT, null, values);
	}

	public int removeRoadTrafficEvents()
	{
		return db().delete(TABLE_ROAD_TRAFFIC_EVENT, null, null);
	}

	private static RoadTrafficAsset buildRoadTrafficAssetFromCursor(Cursor c)
	{
		// Arguments follow the constructor order: identifier, latitude, longitude, update date,
		// state, road name, description.
		return new RoadTrafficAsset(getString(c, ROAD_TRAFFIC_ASSET_IDENTIFIER), getString(c, ROAD_TRAFFIC_ASSET_LATITUDE),
				getString(c, ROAD_TRAFFIC_ASSET_LONGITUDE), getString(c, ROAD_TRAFFIC_ASSET_UPDATED_DATE), getString(c, ROAD_TRAFFIC_ASSET_STATE),
				getString(c, ROAD_TRAFFIC_ASSET_ROAD_NAME), getString(c, ROAD_TRAFFIC_ASSET_DESCRIPTION));
	}

	private List<RoadTrafficAsset> roadTrafficAssetsFromCursor(Cursor c)
	{
		List<RoadTrafficAsset> assets = new ArrayList<RoadTrafficAsset>();
		try
		{
			while (c.moveToNext())
				assets.add(buildRoadTrafficAssetFromCursor(c));
		}
		finally
		{
			c.close();
		}
		return assets;
	}

	public List<RoadTrafficAsset> getAllRoadTrafficAssets()
	{
		return roadTrafficAssetsFromCursor(query("SELECT * FROM RoadTrafficAsset ORDER BY roadtrafficassetId"));
	}

	/**
	 * Assets inside the box whose state is one of the states (null: any state).
	 */
	public List<RoadTrafficAsset> getAllRoadTrafficAssetsBetweenLocation(double minLatitude, double maxLatitude, double minLongitude, double maxLongitude, List<String> states)
	{
		List<String> args = new ArrayList<String>();
		// Box first, then states, with arguments in that order; null states skip the state test
		// and an empty list returns nothing.
		String where = bboxCondition("roadtrafficassetlatitude", "roadtrafficassetlongitude", minLatitude, maxLatitude, minLongitude, maxLongitude, args)
				+ inCondition("roadtrafficassetstate", states, args);
		return roadTrafficAssetsFromCursor(db().rawQuery("SELECT * FROM RoadTrafficAsset WHERE 1" + where, toArgs(args)));
	}

	public List<RoadTrafficAsset> getAllRoadTrafficAssetsByState(List<String> states)
	{
		List<String> args = new ArrayList<String>();
		// With null states every asset is returned; with an empty list none.
		String where = inCondition("roadtrafficassetstate", states, args);
		return roadTrafficAssetsFromCursor(db().rawQuery("SELECT * FROM RoadTrafficAsset WHERE 1" + where, toArgs(args)));
	}

	public RoadTrafficAsset getRoadTrafficAsset(String id)
	{
		// null when no asset has the identifier.
		List<RoadTrafficAsset> assets = roadTrafficAssetsFromCursor(query("SELECT * FROM RoadTrafficAsset WHERE roadtrafficassetidentifier = ?", id));
		return assets.isEmpty() ? null : assets.get(0);
	}

	public long insertRoadTrafficAssets(RoadTrafficAsset asset)
	{
		ContentValues values = new ContentValues();
		values.put(ROAD_TRAFFIC_ASSET_IDENTIFIER, asset.getAssetId());
		values.put(ROAD_TRAFFIC_ASSET_LATITUDE, asset.getLatitude());
		values.put(ROAD_TRAFFIC_ASSET_LONGITUDE, asset.getLongitude());
		values.put(ROAD_TRAFFIC_ASSET_UPDATED_DATE, asset.getUpdateDate());
		values.put(ROAD_TRAFFIC_ASSET_ROAD_NAME, asset.getRoadName());
		values.put(ROAD_TRAFFIC_ASSET_STATE, asset.getState());
		values.put(ROAD_TRAFFIC_ASSET_DESCRIPTION, asset.getDescription());
		return db().insert(TABLE_ROAD_TRAFFIC_ASSET, null, values);
	}

	public int removeRoadTrafficAssets()
	{
		return db().delete(TABLE_ROAD_TRAFFIC_ASSET, null, null);
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Crowd sourcing (events of the other users) and user sourcing (reports of this device)      */
	/* ---------------------------------------------------------------------------------------- */

	private static String numberOrZero(String value)
	{
		// Lets text columns holding numbers be parsed or passed on as numbers: null or empty
		// becomes 0.
		return value == null || value.length() == 0 ? "0" : value;
	}

	private static CrowdSourcingEvent buildCrowdSourcingEventFromCursor(Cursor c)
	{
		long streetId = 0;
		try
		{
			// The street id is stored as text and parsed here; null, empty or non-numeric text
			// gives 0. The validity date is passed on as text, 0 when empty, and the last ask date
			// is read as a long and given back as text.
			streetId = Long.parseLong(numberOrZero(getString(c, CROWD_SOURCING_STREET_ID)));
		}
		catch (NumberFormatException e)
		{
			streetId = 0;
		}
		return new CrowdSourcingEvent(getInt(c, CROWD_SOURCING_ID), streetId, getString(c, CROWD_SOURCING_LATITUDE), getString(c, CROWD_SOURCING_LONGITUDE),
				numberOrZero(getString(c, CROWD_SOURCING_END_VALIDITY_DATE)), getInt(c, CROWD_SOURCING_EVENT_TYPE_ID), getString(c, CROWD_SOURCING_ROAD_NAME),
				String.valueOf(getLong(c, CROWD_SOURCING_LAST_ASK_DATE)));
	}

	private List<CrowdSourcingEvent> crowdSourcingEventsFromCursor(Cursor c)
	{
		List<CrowdSourcingEvent> events = new ArrayList<CrowdSourcingEvent>();
		try
		{
			while (c.moveToNext())
				events.add(buildCrowdSourcingEventFromCursor(c));
		}
		finally
		{
			c.close();
		}
		return events;
	}

	public List<CrowdSourcingEvent> getAllCrowdSourcingEvents()
	{
		return crowdSourcingEventsFromCursor(query("SELECT * FROM CrowdSourcing ORDER BY crowdsourcingId"));
	}

	public List<CrowdSourcingEvent> getAllCrowdSourcingEventsBetweenLocation(double minLatitude, double maxLatitude, double minLongitude, double maxLongitude)
	{
		List<String> args = new ArrayList<String>();
		String where = bboxCondition("crowdsourcinglatitude", "crowdsourcinglongitude", minLatitude, maxLatitude, minLongitude, maxLongitude, args);
		return crowdSourcingEventsFromCursor(db().rawQuery("SELECT * FROM CrowdSourcing WHERE 1" + where, toArgs(args)));
	}

	public List<CrowdSourcingEvent> getAllCrowdSourcingEventsOnRoadSection(long streetId)
	{
		// Both sides are the decimal text of the id, as insertCrowdSourcingEvent writes it.
		return crowdSourcingEventsFromCursor(query("SELECT * FROM CrowdSourcing WHERE crowdsourcingstreetid = ?", streetId));
	}

	/**
	 * Events still valid (validity date in milliseconds, 0 = none) the user has not been asked
	 * about yet.
	 */
	public List<CrowdSourcingEvent> getAllCrowdSourcingEventsForAsking()
	{
		// An event is kept when its id is not in CrowdSourcingAsked and its validity date is
		// missing, 0 or later than now in milliseconds. Example: with now at 1000, validity 500 is
		// dropped, while 0, NULL and 2000 are kept.
		return crowdSourcingEventsFromCursor(query("SELECT * FROM CrowdSourcing WHERE crowdsourcingId NOT IN (SELECT crowdsourcingaskedId FROM CrowdSourcingAsked)"
				+ " AND (IFNULL(CAST(crowdsourcingvaliditydate AS INTEGER), 0) = 0 OR CAST(crowdsourcingvaliditydate AS INTEGER) > ?)", System.currentTimeMillis()));
	}

	/**
	 * Events of the event types inCategories ("1,4"), minus the types exCategories.
	 */
	public List<CrowdSourcingEvent> getCrowdSourcingEvents(String inCategories, String exCategories)
	{
		List<String> args = new ArrayList<String>();
		// The type condition alone; null for both lists gives every event.
		String where = crowdSourcingTypeCondition(inCategories, exCategories, args);
		return crowdSourcingEventsFromCursor(db().rawQuery("SELECT * FROM CrowdSourcing WHERE 1" + where, toArgs(args)));
	}

	public List<CrowdSourcingEvent> getCrowdSourcingEventsBetweenLocation(String inCategories, String exCategories, double minLatitude, double maxLatitude, double minLongitude, double maxLongitude)
	{
		List<String> args = new ArrayList<String>();
		String where = crowdSourcingTypeCondition(inCategories, exCategories, args)
				+ bboxCondition("crowdsourcinglatitude", "crowdsourcinglongitude", minLatitude, maxLatitude, minLongitude, maxLongitude, args);
		// Types first, then box, with arguments in that order.
		return crowdSourcingEventsFromCursor(db().rawQuery("SELECT * FROM CrowdSourcing WHERE 1" + where, toArgs(args)));
	}

	private static String crowdSourcingTypeCondition(String inCategories, String exCategories, List<String> args)
	{
		String where = "";
		// Type ids are stored as text, so they are cast to INTEGER before IN or NOT IN. Example:
		// in 1,4 with no exclusion gives AND CAST(crowdsourcingeventtypeid AS INTEGER) IN (?, ?)
		// with args 1 and 4.
		List<String> in = splitIds(inCategories);
		if (!in.isEmpty())
		{
			where += " AND CAST(crowdsourcingeventtypeid AS INTEGER) IN (" + placeholders(in.size()) + ")";
			args.addAll(in);
		}
		List<String> ex = splitIds(exCategories);
		if (!ex.isEmpty())
		{
			where += " AND CAST(crowdsourcingeventtypeid AS INTEGER) NOT IN (" + placeholders(ex.size()) + ")";
			args.addAll(ex);
		}
		return where;
	}

	/**
	 * Notes that the user answered about the event now.
	 */
	public int updateCrowdSourcingEvent(int eventId)
	{
		ContentValues values = new ContentValues();
		// Sets the last ask date to now in milliseconds; 0 rows change when the id is unknown.
		values.put(CROWD_SOURCING_LAST_ASK_DATE, System.currentTimeMillis());
		return db().update(TABLE_CROWD_SOURCING, values, CROWD_SOURCING_ID + " = ?", toArgs(eventId));
	}

	public long insertCrowdSourcingAsked(int eventId)
	{
		ContentValues values = new ContentValues();
		values.put(CROWD_SOURCING_ASKED_ID, eventId);
		// Recording the id here is what removes the event from getAllCrowdSourcingEventsForAsking.
		return db().insert(TABLE_CROWD_SOURCING_ASKED, null, values);
	}

	/**
	 * Reports of this device not accepted by the server yet (failed or only saved).
	 */
	public List<UserSourcingEvent> getAllUserSourcingEventsNotSubmitted()
	{
		List<UserSourcingEvent> events = new ArrayList<UserSourcingEvent>();
		// The status is stored as text and cast to INTEGER to compare with the submitted id; text
		// that is not a number casts to 0.
		Cursor c = query("SELECT * FROM UserSourcing WHERE CAST(usersourcingstatusid AS INTEGER) <> ? ORDER BY usersourcingid",
				UserSourcingEventStatus.SUBMITTED.getId());
		try
		{
			while (c.moveToNext())
			{
				int eventTypeId = 0;
				int statusId = 0;
				// A type or status that is not a number is logged and left at 0, and the row is
				// still returned. If the type parses but the status does not, the type keeps its
				// parsed value.
				try
				{
					eventTypeId = Integer.parseInt(numberOrZero(getString(c, USER_SOURCING_EVENT_TYPE_ID)));
					statusId = Integer.parseInt(numberOrZero(getString(c, USER_SOURCING_STATUS_ID)));
				}
				catch (NumberFormatException e)
				{
					Logger.getLogger().e(TAG, "Bad user sourcing row", e);
				}
				events.add(new UserSourcingEvent(getInt(c, USER_SOURCING_ID), getInt(c, USER_SOURCING_SERVER_ID), getString(c, USER_SOURCING_LATITUDE),
						getString(c, USER_SOURCING_LONGITUDE), eventTypeId, getString(c, USER_SOURCING_CREATION_DATE), statusId));
			}
		}
		finally
		{
			c.close();
		}
		return events;
	}

	private long insertUserSourcingEvent(int serverId, String latitude, String longitude, int eventTypeId, long streetId, int statusId)
	{
		ContentValues values = new ContentValues();
		values.put(USER_SOURCING_SERVER_ID, serverId);
		values.put(USER_SOURCING_LATITUDE, latitude);
		values.put(USER_SOURCING_LONGITUDE, longitude);
		// Numbers go in as text, the form the readers parse back. A street id of 0 or below is
		// stored as NULL. The creation date is now in milliseconds, which
		// removeOldUserSourcingEventSaved compares against.
		values.put(USER_SOURCING_EVENT_TYPE_ID, String.valueOf(eventTypeId));
		values.put(USER_SOURCING_CREATION_DATE, String.valueOf(System.currentTimeMillis()));
		values.put(USER_SOURCING_STREET_ID, streetId > 0 ? String.valueOf(streetId) : null);
		values.put(USER_SOURCING_STATUS_ID, String.valueOf(statusId));
		return db().insert(TABLE_USER_SOURCING, null, values);
	}

	/**
	 * Stores a report of this device (creation date in milliseconds); -1 on failure.
	 */
	public long insertUserSourcingEvents(int serverId, String latitude, String longitude, int eventTypeId, int statusId)
	{
		// Own reports have no street, so 0 is passed and stored as NULL.
		return insertUserSourcingEvent(serverId, latitude, longitude, eventTypeId, 0, statusId);
	}

	/**
	 * Stores the answer of this device about an event of another user.
	 */
	public long insertUserSourcingEvents(CrowdSourcingEvent event, int statusId)
	{
		// The other user's event id is stored as the server id, and its street id is kept.
		return insertUserSourcingEvent(event.getEventId(), event.getLatitude(), event.getLongitude(), event.getEventTypeId(), event.getStreetId(), statusId);
	}

	/**
	 * Marks a report as accepted by the server.
	 */
	public int updateUserSourcingEvents(int eventId)
	{
		ContentValues values = new ContentValues();
		values.put(USER_SOURCING_STATUS_ID, String.valueOf(UserSourcingEventStatus.SUBMITTED.getId()));
		// The status becomes SUBMITTED's id as text, so getAllUserSourcingEventsNotSubmitted no
		// longer returns the row.
		return db().update(TABLE_USER_SOURCING, values, USER_SOURCING_ID + " = ?", toArgs(eventId));
	}

	/**
	 * Drops the reports more than one day old: a road event report is no longer worth sending.
	 */
	public int removeOldUserSourcingEventSaved()
	{
		// The cut-off is now minus 86,400,000 ms, whatever the status. Example: a report created
		// 25 hours ago is removed; one created 23 hours ago stays.
		return db().delete(TABLE_USER_SOURCING, "CAST(" + USER_SOURCING_CREATION_DATE + " AS INTEGER) < ?",
				toArgs(System.currentTimeMillis() - 24L * 60 * 60 * 1000));
	}
	/* ---------------------------------------------------------------------------------------- */
	/* Favourites                                                                                 */
	/* ---------------------------------------------------------------------------------------- */

	/* Stops: favoritestopid is the logical stop id, favoritestopstopid the physical stop */

	private static oFavoriteStop buildFavoriteStopFromCursor(Cursor c)
	{
		oFavoriteStop favorite = new oFavoriteStop();
		favorite.setId(getInt(c, FAVORITE_STOP_ID));
		favorite.setStopid(getInt(c, FAVORITE_STOP_STOP_ID));
		favorite.setName(getString(c, FAVORITE_STOP_NAME));
		favorite.setLineid(getInt(c, FAVORITE_STOP_LINE_ID));
		favorite.setLinesens(getInt(c, FAVORITE_STOP_LINE_SENS));
		favorite.setServerId(getInt(c, FAVORITE_SERVER_STOP_ID));
		return favorite;
	}

	public long insertFavoriteStop(oFavoriteStop favorite)
	{
		ContentValues values = new ContentValues();
		// favoritestopid holds the logical stop, so the favourite belongs to the logical stop,
		// while favoritestopstopid records which physical stop was chosen.
		values.put(FAVORITE_STOP_ID, favorite.getId());
		values.put(FAVORITE_STOP_STOP_ID, favorite.getStopid());
		values.put(FAVORITE_STOP_NAME, favorite.getName());
		values.put(FAVORITE_STOP_LINE_ID, favorite.getLineid());
		values.put(FAVORITE_STOP_LINE_SENS, favorite.getLinesens());
		values.put(FAVORITE_SERVER_STOP_ID, favorite.getServerId());
		return db().insert(TABLE_FAVORITE_STOP, null, values);
	}

	public oFavoriteStop getFavoriteStopByLogicalStopId(int logicalStopId)
	{
		Cursor c = query("SELECT * FROM FavoriteStop WHERE favoritestopid = ?", logicalStopId);
		try
		{
			// null when the logical stop is not a favourite.
			return c.moveToFirst() ? buildFavoriteStopFromCursor(c) : null;
		}
		finally
		{
			c.close();
		}
	}

	/**
	 * The favourite of the item (a logical stop id).
	 */
	public oFavoriteStop getFavoriteStopByItemId(int itemId)
	{
		return getFavoriteStopByLogicalStopId(itemId);
	}

	/**
	 * True when the physical stop was chosen as a favourite.
	 */
	public boolean doesFavoriteStopExists(int stopId)
	{
		// Looks at the physical stop column, unlike the lookups by logical id.
		return count("SELECT COUNT(*) FROM FavoriteStop WHERE favoritestopstopid = ?", stopId) > 0;
	}

	public int removeFavoriteStop(int logicalStopId)
	{
		// Deleted by logical stop id; returns the number of rows removed.
		return db().delete(TABLE_FAVORITE_STOP, FAVORITE_STOP_ID + " = ?", toArgs(logicalStopId));
	}

	public List<oFavoriteStop> getAllFavoritesStopsAsList()
	{
		List<oFavoriteStop> favorites = new ArrayList<oFavoriteStop>();
		// Ordered by the stored favourite name.
		Cursor c = query("SELECT * FROM FavoriteStop ORDER BY favoritestopname");
		try
		{
			while (c.moveToNext())
				favorites.add(buildFavoriteStopFromCursor(c));
		}
		finally
		{
			c.close();
		}
		return favorites;
	}

	public int getFavoriteStopsCount()
	{
		return count("SELECT COUNT(*) FROM FavoriteStop");
	}

	/**
	 * Removes the pending server synchronisation of a stop favourite (add: 1 add, 0 removal).
	 */
	public int removeSynchronizeFavoriteStop(int stopId, int add)
	{
		// Both the id and the add flag must match, so a pending add and a pending removal of the
		// same stop are cleared separately.
		return db().delete(TABLE_SYNCHRONIZE_FAVORITE_STOP, SYNCHRONIZE_FAVORITE_STOP_ID + " = ? AND " + SYNCHRONIZE_FAVORITE_STOP_ADD + " = ?", toArgs(stopId, add));
	}

	/* Pending server synchronisations of favourites (add: 1 add, 0 removal), see MemberSynchronize */

	private long insertSynchronizeFavorite(String table, String idColumn, String addColumn, int id, int add)
	{
		// Shared by the tables keyed on one id; add is stored as given, 1 for an add and 0 for a
		// removal.
		ContentValues values = new ContentValues();
		values.put(idColumn, id);
		values.put(addColumn, add);
		return db().insert(table, null, values);
	}

	private int removeSynchronizeFavorite(String table, String idColumn, String addColumn, int id, int add)
	{
		// Deletes only the row with this id and this add flag.
		return db().delete(table, idColumn + " = ? AND " + addColumn + " = ?", toArgs(id, add));
	}

	public long insertSynchronizeFavoriteStop(int stopId, int add)
	{
		return insertSynchronizeFavorite(TABLE_SYNCHRONIZE_FAVORITE_STOP, SYNCHRONIZE_FAVORITE_STOP_ID, SYNCHRONIZE_FAVORITE_STOP_ADD, stopId, add);
	}

	public long insertSynchronizeFavoriteLine(int lineId, int add)
	{
		return insertSynchronizeFavorite(TABLE_SYNCHRONIZE_FAVORITE_LINE, SYNCHRONIZE_FAVORITE_LINE_ID, SYNCHRONIZE_FAVORITE_LINE_ADD, lineId, add);
	}

	public int removeSynchronizeFavoriteLine(int lineId, int add)
	{
		return removeSynchronizeFavorite(TABLE_SYNCHRONIZE_FAVORITE_LINE, SYNCHRONIZE_FAVORITE_LINE_ID, SYNCHRONIZE_FAVORITE_LINE_ADD, lineId, add);
	}

	public long insertSynchronizeFavoritePlace(int placeId, int add)
	{
		return insertSynchronizeFavorite(TABLE_SYNCHRONIZE_FAVORITE_PLACE, SYNCHRONIZE_FAVORITE_PLACE_ID, SYNCHRONIZE_FAVORITE_PLACE_ADD, placeId, add);
	}

	public int removeSynchronizeFavoritePlace(int placeId, int add)
	{
		return removeSynchronizeFavorite(TABLE_SYNCHRONIZE_FAVORITE_PLACE, SYNCHRONIZE_FAVORITE_PLACE_ID, SYNCHRONIZE_FAVORITE_PLACE_ADD, placeId, add);
	}

	public long insertSynchronizeFavoriteBikeStation(int id, int add)
	{
		return insertSynchronizeFavorite(TABLE_SYNCHRONIZE_FAVORITE_BIKE_STATION, SYNCHRONIZE_FAVORITE_BIKE_STATION_ID, SYNCHRONIZE_FAVORITE_BIKE_STATION_ADD, id, add);
	}

	public int removeSynchronizeFavoriteBikeStation(int id, int add)
	{
		return removeSynchronizeFavorite(TABLE_SYNCHRONIZE_FAVORITE_BIKE_STATION, SYNCHRONIZE_FAVORITE_BIKE_STATION_ID, SYNCHRONIZE_FAVORITE_BIKE_STATION_ADD, id, add);
	}

	public long insertSynchronizeFavoriteStreet(int streetId, int number, int add)
	{
		// Street rows carry the number too, so one street with two numbers gives two pending rows,
		// and removal needs all three values.
		ContentValues values = new ContentValues();
		values.put(SYNCHRONIZE_FAVORITE_STREET_ID, streetId);
		values.put(SYNCHRONIZE_FAVORITE_STREET_NUMBER, number);
		values.put(SYNCHRONIZE_FAVORITE_STREET_ADD, add);
		return db().insert(TABLE_SYNCHRONIZE_FAVORITE_STREET, null, values);
	}

	public int removeSynchronizeFavoriteStreet(int streetId, int number, int add)
	{
		return db().delete(TABLE_SYNCHRONIZE_FAVORITE_STREET, SYNCHRONIZE_FAVORITE_STREET_ID + " = ? AND " + SYNCHRONIZE_FAVORITE_STREET_NUMBER
				+ " = ? AND " + SYNCHRONIZE_FAVORITE_STREET_ADD + " = ?", toArgs(streetId, number, add));
	}

	/**
	 * Keeps the journey change as getSynchronizeFavoritesJourney reads it back.
	 */
	public long insertSynchronizeFavoriteJourney(JsonJourney journey)
	{
		ContentValues values = new ContentValues();
		// Stores the fields getSynchronizeFavoritesJourney reads back, with the tracked flag as 1
		// or 0.
		values.put(SYNCHRONIZE_FAVORITE_JOURNEY_JOURNEY_ID, journey.getJourneyId());
		values.put(SYNCHRONIZE_FAVORITE_JOURNEY_PLAN_TRIP_ID, journey.getJourneyServerId());
		values.put(SYNCHRONIZE_FAVORITE_JOURNEY_ADD, journey.getAdd());
		values.put(SYNCHRONIZE_FAVORITE_JOURNEY_IS_TRACKED, journey.isIsTracked() ? 1 : 0);
		return db().insert(TABLE_SYNCHRONIZE_FAVORITE_JOURNEY, null, values);
	}

	public int removeSynchronizeFavoriteJourney(int journeyId, int add)
	{
		return removeSynchronizeFavorite(TABLE_SYNCHRONIZE_FAVORITE_JOURNEY, SYNCHRONIZE_FAVORITE_JOURNEY_JOURNEY_ID, SYNCHRONIZE_FAVORITE_JOURNEY_ADD, journeyId, add);
	}

	/* Lines: favoritelineid is the line id */

	private static oFavoriteLine buildFavoriteLineFromCursor(Cursor c)
	{
		oFavoriteLine favorite = new oFavoriteLine();
		favorite.setId(getInt(c, FAVORITE_LINE_ID));
		favorite.setName(getString(c, FAVORITE_LINE_NAME));
		favorite.setNumber(getString(c, FAVORITE_LINE_NUMBER));
		favorite.setServerId(getInt(c, FAVORITE_SERVER_LINE_ID));
		return favorite;
	}

	public long insertFavoriteLine(oFavoriteLine favorite)
	{
		ContentValues values = new ContentValues();
		values.put(FAVORITE_LINE_ID, favorite.getId());
		values.put(FAVORITE_LINE_NAME, favorite.getName());
		values.put(FAVORITE_LINE_NUMBER, favorite.getNumber());
		values.put(FAVORITE_SERVER_LINE_ID, favorite.getServerId());
		return db().insert(TABLE_FAVORITE_LINE, null, values);
	}

	public Object getFavoriteLine(int lineId)
	{
		Cursor c = query("SELECT * FROM FavoriteLine WHERE favoritelineid = ?", lineId);
		try
		{
			// null when the line is not a favourite.
			return c.moveToFirst() ? buildFavoriteLineFromCursor(c) : null;
		}
		finally
		{
			c.close();
		}
	}

	public List<oFavoriteLine> getAllFavoritesLinesAsList()
	{
		List<oFavoriteLine> favorites = new ArrayList<oFavoriteLine>();
		// Ordered by the stored line number text.
		Cursor c = query("SELECT * FROM FavoriteLine ORDER BY favoritelinenumber");
		try
		{
			while (c.moveToNext())
				favorites.add(buildFavoriteLineFromCursor(c));
		}
		finally
		{
			c.close();
		}
		return favorites;
	}

	public int removeFavoriteLine(int lineId)
	{
		return db().delete(TABLE_FAVORITE_LINE, FAVORITE_LINE_ID + " = ?", toArgs(lineId));
	}

	public int getFavoriteLinesCount()
	{
		return count("SELECT COUNT(*) FROM FavoriteLine");
	}

	/* Places, parkings, bike stations, journeys: the favourite id is the item id */

	private long insertFavoriteById(String table, String idColumn, String serverIdColumn, int id, int serverId)
	{
		// Shared by places, parkings, bike stations and journeys, where the favourite id is the
		// item id.
		ContentValues values = new ContentValues();
		values.put(idColumn, id);
		values.put(serverIdColumn, serverId);
		return db().insert(table, null, values);
	}

	/**
	 * The server id of the favourite, -1 when the item is not a favourite.
	 */
	private int getFavoriteServerId(String table, String idColumn, String serverIdColumn, int id)
	{
		// Returns -1 when no row matches or the server id is NULL; the get...Favorite methods test
		// for a negative value.
		return intResult("SELECT " + serverIdColumn + " FROM " + table + " WHERE " + idColumn + " = ?", -1, id);
	}

	/**
	 * The favourites of a table whose id is a place id (places, parkings, bike stations), by
	 * place name.
	 */
	private Cursor queryFavoritesByPlaceName(String table, String idColumn)
	{
		// LEFT JOIN keeps favourites whose place is gone; their NULL names sort first in SQLite's
		// ascending order.
		return query("SELECT f.* FROM " + table + " f LEFT JOIN Place ON placeid = f." + idColumn + " ORDER BY placename");
	}

	public long insertFavoritePlace(oFavoritePlace favorite)
	{
		return insertFavoriteById(TABLE_FAVORITE_PLACE, FAVORITE_PLACE_ID, FAVORITE_SERVER_PLACE_ID, favorite.getId(), favorite.getServerId());
	}

	public oFavoritePlace getFavoritePlace(int placeId)
	{
		// Only the server id is read; the favourite is rebuilt from the given id and that server
		// id.
		int serverId = getFavoriteServerId(TABLE_FAVORITE_PLACE, FAVORITE_PLACE_ID, FAVORITE_SERVER_PLACE_ID, placeId);
		if (serverId < 0)
			return null;
		oFavoritePlace favorite = new oFavoritePlace();
		favorite.setId(placeId);
		favorite.setServerId(serverId);
		return favorite;
	}

	public int removeFavoritePlace(int placeId)
	{
		return db().delete(TABLE_FAVORITE_PLACE, FAVORITE_PLACE_ID + " = ?", toArgs(placeId));
	}

	public List<oFavoritePlace> getAllFavoritesPlacesAsList()
	{
		List<oFavoritePlace> favorites = new ArrayList<oFavoritePlace>();
		Cursor c = queryFavoritesByPlaceName(TABLE_FAVORITE_PLACE, FAVORITE_PLACE_ID);
		try
		{
			while (c.moveToNext())
			{
				oFavoritePlace favorite = new oFavoritePlace();
				// Only the two id columns are read from each joined row.
				favorite.setId(getInt(c, FAVORITE_PLACE_ID));
				favorite.setServerId(getInt(c, FAVORITE_SERVER_PLACE_ID));
				favorites.add(favorite);
			}
		}
		finally
		{
			c.close();
		}
		return favorites;
	}

	public int getFavoritePlacesCount()
	{
		// Counts every FavoritePlace row, including those whose place no longer exists.
		return count("SELECT COUNT(*) FROM FavoritePlace");
	}

	public long insertFavoriteParking(oFavoriteParking favorite)
	{
		return insertFavoriteById(TABLE_FAVORITE_PARKING, FAVORITE_PARKING_ID, FAVORITE_SERVER_PARKING_ID, favorite.getId(), favorite.getServerId());
	}

	public oFavoriteParking getFavoriteParking(int parkingId)
	{
		// Same lookup as getFavoritePlace, on FavoriteParking.
		int serverId = getFavoriteServerId(TABLE_FAVORITE_PARKING, FAVORITE_PARKING_ID, FAVORITE_SERVER_PARKING_ID, parkingId);
		if (serverId < 0)
			return null;
		oFavoriteParking favorite = new oFavoriteParking();
		favorite.setId(parkingId);
		favorite.setServerId(serverId);
		return favorite;
	}

	public int removeFavoriteParking(int parkingId)
	{
		return db().delete(TABLE_FAVORITE_PARKING, FAVORITE_PARKING_ID + " = ?", toArgs(parkingId));
	}

	public List<oFavoriteParking> getAllFavoritesParkingsAsList()
	{
		List<oFavoriteParking> favorites = new ArrayList<oFavoriteParking>();
		// Ordered by the name of the place the parking favourite points to.
		Cursor c = queryFavoritesByPlaceName(TABLE_FAVORITE_PARKING, FAVORITE_PARKING_ID);
		try
		{
			while (c.moveToNext())
			{
				oFavoriteParking favorite = new oFavoriteParking();
				favorite.setId(getInt(c, FAVORITE_PARKING_ID));
				favorite.setServerId(getInt(c, FAVORITE_SERVER_PARKING_ID));
				favorites.add(favorite);
			}
		}
		finally
		{
			c.close();
		}
		return favorites;
	}

	public int getFavoriteParkingsCount()
	{
		return count("SELECT COUNT(*) FROM FavoriteParking");
	}

	public long insertFavoriteBikeStation(oFavoriteBikeStation favorite)
	{
		return insertFavoriteById(TABLE_FAVORITE_BIKESTATION, FAVORITE_BIKESTATION_ID, FAVORITE_SERVER_BIKESTATION_ID, favorite.getId(), favorite.getServerId());
	}

	public oFavoriteBikeStation getFavoriteBikeStation(int bikeStationId)
	{
		// Same lookup as getFavoritePlace, on FavoriteBikeStation.
		int serverId = getFavoriteServerId(TABLE_FAVORITE_BIKESTATION, FAVORITE_BIKESTATION_ID, FAVORITE_SERVER_BIKESTATION_ID, bikeStationId);
		if (serverId < 0)
			return null;
		oFavoriteBikeStation favorite = new oFavoriteBikeStation();
		favorite.setId(bikeStationId);
		favorite.setServerId(serverId);
		return favorite;
	}

	public int removeFavoriteBikeStation(int bikeStationId)
	{
		return db().delete(TABLE_FAVORITE_BIKESTATION, FAVORITE_BIKESTATION_ID + " = ?", toArgs(bikeStationId));
	}

	public List<oFavoriteBikeStation> getAllFavoritesBikeStationsAsList()
	{
		List<oFavoriteBikeStation> favorites = new ArrayList<oFavoriteBikeStation>();
		Cursor c = queryFavoritesByPlaceName(TABLE_FAVORITE_BIKESTATION, FAVORITE_BIKESTATION_ID);
		try
		{
			while (c.moveToNext())
			{
				oFavoriteBikeStation favorite = new oFavoriteBikeStation();
				favorite.setId(getInt(c, FAVORITE_BIKESTATION_ID));
				favorite.setServerId(getInt(c, FAVORITE_SERVER_BIKESTATION_ID));
				favorites.add(favorite);
			}
		}
		finally
		{
			c.close();
		}
		return favorites;
	}

	public int getFavoriteBikeStationsCount()
	{
		return count("SELECT COUNT(*) FROM FavoriteBikeStation");
	}

	public long insertFavoriteJourney(oFavoriteJourney favorite)
	{
		return insertFavoriteById(TABLE_FAVORITE_JOURNEY, FAVORITE_JOURNEY_ID, FAVORITE_SERVER_JOURNEY_ID, favorite.getId(), favorite.getServerId());
	}

	public oFavoriteJourney getFavoriteJourney(int journeyId)
	{
		// Same lookup, and the favourite is marked as coming from the favourites.
		int serverId = getFavoriteServerId(TABLE_FAVORITE_JOURNEY, FAVORITE_JOURNEY_ID, FAVORITE_SERVER_JOURNEY_ID, journeyId);
		if (serverId < 0)
			return null;
		oFavoriteJourney favorite = new oFavoriteJourney();
		favorite.setId(journeyId);
		favorite.setServerId(serverId);
		favorite.setSource(oFavoriteJourney.SOURCE.FAVORITE);
		return favorite;
	}

	/**
	 * Favourite journeys whose journey still exists, most recent first.
	 */
	public List<oFavoriteJourney> getAllFavoritesJourneysAsList()
	{
		List<oFavoriteJourney> favorites = new ArrayList<oFavoriteJourney>();
		// Favourites whose journey row is gone are skipped but not deleted; the highest journey id
		// comes first.
		Cursor c = query("SELECT * FROM FavoriteJourney WHERE favoritejourneyid IN (SELECT journeyid FROM Journey) ORDER BY favoritejourneyid DESC");
		try
		{
			while (c.moveToNext())
			{
				oFavoriteJourney favorite = new oFavoriteJourney();
				favorite.setId(getInt(c, FAVORITE_JOURNEY_ID));
				favorite.setServerId(getInt(c, FAVORITE_SERVER_JOURNEY_ID));
				favorite.setSource(oFavoriteJourney.SOURCE.FAVORITE);
				favorites.add(favorite);
			}
		}
		finally
		{
			c.close();
		}
		return favorites;
	}

	public int removeFavoriteJourney(int journeyId)
	{
		return db().delete(TABLE_FAVORITE_JOURNEY, FAVORITE_JOURNEY_ID + " = ?", toArgs(journeyId));
	}

	public int getFavoriteJourneysCount()
	{
		// Counts every FavoriteJourney row, including those whose journey is gone.
		return count("SELECT COUNT(*) FROM FavoriteJourney");
	}

	/* Streets: a street favourite is a street id with a number and a position */

	private static oFavoriteStreet buildFavoriteStreetFromCursor(Cursor c)
	{
		oFavoriteStreet favorite = new oFavoriteStreet();
		favorite.setPrimaryId(getInt(c, FAVORITE_STREET_PRIMARY_ID));
		favorite.setId(getInt(c, FAVORITE_STREET_ID));
		favorite.setServerId(getInt(c, FAVORITE_SERVER_STREET_ID));
		favorite.setNumber(getString(c, FAVORITE_STREET_NUMBER));
		favorite.setLatitude(getString(c, FAVORITE_STREET_LATITUDE));
		favorite.setLongitude(getString(c, FAVORITE_STREET_LONGITUDE));
		return favorite;
	}

	private oFavoriteStreet firstFavoriteStreet(Cursor c)
	{
		try
		{
			// Reads only the first row and always closes the cursor.
			return c.moveToFirst() ? buildFavoriteStreetFromCursor(c) : null;
		}
		finally
		{
			c.close();
		}
	}

	public long insertFavoriteStreet(oFavoriteStreet favorite)
	{
		ContentValues values = new ContentValues();
		values.put(FAVORITE_STREET_ID, favorite.getId());
		values.put(FAVORITE_SERVER_STREET_ID, favorite.getServerId());
		values.put(FAVORITE_STREET_NUMBER, favorite.getNumber());
		values.put(FAVORITE_STREET_LATITUDE, favorite.getLatitude());
		values.put(FAVORITE_STREET_LONGITUDE, favorite.getLongitude());
		long primaryId = db().insert(TABLE_FAVORITE_STREET, null, values);
		// The row id is copied into the object as its primary id, which removeFavoriteStreet
		// needs; a failed insert returns -1 and leaves the object unchanged.
		if (primaryId > 0)
			favorite.setPrimaryId((int) primaryId);
		return primaryId;
	}

	/**
	 * The favourite of the street at the street's number (no number: the favourite of the street
	 * with no number).
	 */
	public oFavoriteStreet getFavoriteStreet(oStreet street)
	{
		// IFNULL turns a stored NULL number into an empty string, and a null street number is
		// bound as one too, so the two no-number cases match each other.
		return firstFavoriteStreet(query("SELECT * FROM FavoriteStreet WHERE favoritestreetid = ? AND IFNULL(favoritestreetnumber, '') = ?",
				street.getId(), street.getNumber() == null ? "" : street.getNumber()));
	}

	public oFavoriteStreet getFavoriteStreet(int streetId)
	{
		// When the street has several favourites, the one with the lowest primary id is returned.
		return firstFavoriteStreet(query("SELECT * FROM FavoriteStreet WHERE favoritestreetid = ? ORDER BY favoritestreetprimaryid LIMIT 1", streetId));
	}

	public oFavoriteStreet getFavoriteStreet(int streetId, int serverId)
	{
		return firstFavoriteStreet(query("SELECT * FROM FavoriteStreet WHERE favoritestreetid = ? AND favoritestreetserverid = ? LIMIT 1", streetId, serverId));
	}

	public int removeFavoriteStreet(int primaryId)
	{
		// Deleted by primary id, so only this address of the street is removed.
		return db().delete(TABLE_FAVORITE_STREET, FAVORITE_STREET_PRIMARY_ID + " = ?", toArgs(primaryId));
	}

	/**
	 * Favourite addresses by street name then number.
	 */
	public List<oFavoriteStreet> getAllFavoritesStreetsAsList()
	{
		List<oFavoriteStreet> favorites = new ArrayList<oFavoriteStreet>();
		// Numbers are cast to INTEGER so 9 sorts before 10; a number such as 12b casts to its
		// leading digits, 12. The LEFT JOIN keeps favourites whose street is gone.
		Cursor c = query("SELECT f.* FROM FavoriteStreet f LEFT JOIN Street ON streetid = f.favoritestreetid ORDER BY streetname, CAST(f.favoritestreetnumber AS INTEGER)");
		try
		{
			while (c.moveToNext())
				favorites.add(buildFavoriteStreetFromCursor(c));
		}
		finally
		{
			c.close();
		}
		return favorites;
	}

	public int getFavoriteStreetsCount()
	{
		return count("SELECT COUNT(*) FROM FavoriteStreet");
	}

	public int getFavoriteSpecificsCount()
	{
		return count("SELECT COUNT(*) FROM FavoriteSpecific");
	}

	/* Public transit favourites: a stop with one line and direction */

	public long insertPublicTransitFavorite(oFavoritePtTransit favorite)
	{
		ContentValues values = new ContentValues();
		// publictransitfavoriteid holds the stop id; the row id returned by insert becomes the
		// object's public transit id.
		values.put(PUBLIC_TRANSIT_FAVORITE_ID, favorite.getStopId());
		values.put(PUBLIC_TRANSIT_FAVORITE_LINE_ID, favorite.getLineId());
		values.put(PUBLIC_TRANSIT_FAVORITE_SENS_ID, favorite.getSensId());
		long id = db().insert(TABLE_PUBLIC_TRANSIT_FAVORITE, null, values);
		if (id > 0)
			favorite.setPublicTransitId((int) id);
		return id;
	}

	/**
	 * The first public transit favourite of the stop.
	 */
	public oFavoritePtTransit getPublicTransitFavorite(int stopId)
	{
		// The lowest row id wins when a stop has several line and direction favourites.
		Cursor c = query("SELECT * FROM publictransitfavorite WHERE publictransitfavoriteid = ? ORDER BY publictransitid LIMIT 1", stopId);
		try
		{
			if (!c.moveToFirst())
				return null;
			oFavoritePtTransit favorite = new oFavoritePtTransit(getInt(c, PUBLIC_TRANSIT_FAVORITE_ID), getInt(c, PUBLIC_TRANSIT_FAVORITE_LINE_ID),
					getInt(c, PUBLIC_TRANSIT_FAVORITE_SENS_ID));
			favorite.setPublicTransitId(getInt(c, PUBLIC_TRANSIT_ID));
			return favorite;
		}
		finally
		{
			c.close();
		}
	}

	public int removePublicTransitFavorite(int stopId, int lineId, int sensId)
	{
		// All three values must match, so only this line and direction at the stop is removed.
		return db().delete(TABLE_PUBLIC_TRANSIT_FAVORITE, PUBLIC_TRANSIT_FAVORITE_ID + " = ? AND " + PUBLIC_TRANSIT_FAVORITE_LINE_ID + " = ? AND "
				+ PUBLIC_TRANSIT_FAVORITE_SENS_ID + " = ?", toArgs(stopId, lineId, sensId));
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Pinned favourites (home screen applets)                                                    */
	/* ---------------------------------------------------------------------------------------- */

	private static oPinedFavorite buildPinedFavoriteFromCursor(Cursor c)
	{
		oPinedFavorite pin = new oPinedFavorite();
		pin.setPinedFavoriteId(getInt(c, PINED_FAVORITE_ID));
		pin.setPinedFavoriteTrippointid(getInt(c, PINED_FAVORITE_TRIPPOINT_ID));
		pin.setPinedFavoriteLineid(getInt(c, PINED_FAVORITE_LINE_ID));
		pin.setPinedFavoriteSensid(getInt(c, PINED_FAVORITE_SENS_ID));
		pin.setPinedFavoriteType(getInt(c, PINED_FAVORITE_TYPE));
		pin.setPinedFavoritePosition(getInt(c, PINED_FAVORITE_POSITION));
		// Each field is read by name; NULL reads 0.
		return pin;
	}

	private List<oPinedFavorite> pinedFavoritesFromCursor(Cursor c)
	{
		List<oPinedFavorite> pins = new ArrayList<oPinedFavorite>();
		try
		{
			while (c.moveToNext())
				pins.add(buildPinedFavoriteFromCursor(c));
		}
		finally
		{
			c.close();
		}
		return pins;
	}

	private oPinedFavorite firstPinedFavorite(Cursor c)
	{
		List<oPinedFavorite> pins = pinedFavoritesFromCursor(c);
		return pins.isEmpty() ? null : pins.get(0);
	}

	private static ContentValues pinedFavoriteValues(oPinedFavorite pin)
	{
		ContentValues values = new ContentValues();
		values.put(PINED_FAVORITE_TRIPPOINT_ID, pin.getPinedFavoriteTrippointid());
		values.put(PINED_FAVORITE_LINE_ID, pin.getPinedFavoriteLineid());
		values.put(PINED_FAVORITE_SENS_ID, pin.getPinedFavoriteSensid());
		values.put(PINED_FAVORITE_TYPE, pin.getPinedFavoriteType());
		values.put(PINED_FAVORITE_POSITION, pin.getPinedFavoritePosition());
		return values;
	}

	/**
	 * Adds a pin; a pin with no position goes after the last one. Returns the row id.
	 */
	public long insertPinedFavorite(oPinedFavorite pin)
	{
		// A position of 0 or below means none given. MAX(position) is NULL on an empty table and
		// count reads it as 0, so the first pin gets 1. Example: positions 1, 2 and 5 give the new
		// pin 6.
		if (pin.getPinedFavoritePosition() <= 0)
			pin.setPinedFavoritePosition(count("SELECT MAX(pinedfavoriteposition) FROM pinedfavorite") + 1);
		long id = db().insert(TABLE_PINED_FAVORITE, null, pinedFavoriteValues(pin));
		if (id > 0)
			pin.setPinedFavoriteId((int) id);
		return id;
	}

	public int updatePinedFavorite(oPinedFavorite pin)
	{
		// The row is chosen by pin id, and every stored field is rewritten, position included.
		return db().update(TABLE_PINED_FAVORITE, pinedFavoriteValues(pin), PINED_FAVORITE_ID + " = ?", toArgs(pin.getPinedFavoriteId()));
	}

	public int removePinedFavorite(oPinedFavorite pin)
	{
		return db().delete(TABLE_PINED_FAVORITE, PINED_FAVORITE_ID + " = ?", toArgs(pin.getPinedFavoriteId()));
	}

	public int removePinedFavorite(int trippointId, int type)
	{
		// Removes every pin of that trip point and type.
		return db().delete(TABLE_PINED_FAVORITE, PINED_FAVORITE_TRIPPOINT_ID + " = ? AND " + PINED_FAVORITE_TYPE + " = ?", toArgs(trippointId, type));
	}

	/**
	 * Removes the pin of a stop, line and direction.
	 */
	public int removePinedFavoritePTTransit(oPinedFavorite pin)
	{
		// All three values must match, so other lines at the same stop keep their pins.
		return db().delete(TABLE_PINED_FAVORITE, PINED_FAVORITE_TRIPPOINT_ID + " = ? AND " + PINED_FAVORITE_LINE_ID + " = ? AND " + PINED_FAVORITE_SENS_ID + " = ?",
				toArgs(pin.getPinedFavoriteTrippointid(), pin.getPinedFavoriteLineid(), pin.getPinedFavoriteSensid()));
	}

	public oPinedFavorite getPinedFavoriteByType(int trippointId, int type)
	{
		return firstPinedFavorite(query("SELECT * FROM pinedfavorite WHERE pinedfavoritetrippointid = ? AND pinedfavoritetype = ?", trippointId, type));
	}

	public oPinedFavorite getPinedFavoriteByPosition(int position)
	{
		// When more than one pin has the position, only one is returned.
		return firstPinedFavorite(query("SELECT * FROM pinedfavorite WHERE pinedfavoriteposition = ?", position));
	}

	public oPinedFavorite getPinedFavoriteForPTTransit(int stopId, int lineId, int sensId)
	{
		return firstPinedFavorite(query("SELECT * FROM pinedfavorite WHERE pinedfavoritetrippointid = ? AND pinedfavoritelineid = ? AND pinedfavoritesensid = ?",
				stopId, lineId, sensId));
	}

	public List<oPinedFavorite> getAllPinedFavoriteAsListOrderedByPosition()
	{
		// Ties on position are broken by id, so the order is stable.
		return pinedFavoritesFromCursor(query("SELECT * FROM pinedfavorite ORDER BY pinedfavoriteposition, pinedfavoriteid"));
	}

	/**
	 * Pins of journeys (type 1001, oFavorite.getType of a journey favourite).
	 */
	public List<oPinedFavorite> getAllJourneysPinedFavoriteAsList()
	{
		// The type is written into the SQL as a literal.
		return pinedFavoritesFromCursor(query("SELECT * FROM pinedfavorite WHERE pinedfavoritetype = 1001 ORDER BY pinedfavoriteposition"));
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Journeys (requests: start, arrival, type, mode)                                            */
	/* ---------------------------------------------------------------------------------------- */

	/**
	 * Format of Journey.journeydatetime and JourneyDetailed.journeydetaileddatetime (sortable).
	 */
	private static final String STORED_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static String formatStoredDate(Date date)
	{
		// A new formatter per call, with Locale.US for ASCII digits. The zero-padded fields, from
		// year down to second, make text order equal time order, which the history's date
		// comparison relies on.
		return date == null ? null : new SimpleDateFormat(STORED_DATE_FORMAT, Locale.US).format(date);
	}

	private static Date parseStoredDate(String date)
	{
		if (date == null)
			return null;
		try
		{
			// Text that does not match the pattern gives null instead of an exception.
			return new SimpleDateFormat(STORED_DATE_FORMAT, Locale.US).parse(date);
		}
		catch (java.text.ParseException e)
		{
			return null;
		}
	}

	public oJourney buildJourneyFromCursor(Cursor c)
	{
		oJourney journey = new oJourney();
		journey.setId(getInt(c, JOURNEY_ID));
		journey.setType(getInt(c, JOURNEY_TYPE));
		// The date is kept as the stored text; solutions parse theirs, journeys do not.
		journey.setDateTime(getString(c, JOURNEY_DATETIME));
		journey.setModeId(getInt(c, JOURNEY_MODEID));
		journey.setModesId(getInt(c, JOURNEY_MODESID));
		journey.setStartId(getInt(c, JOURNEY_STARTID));
		journey.setStartType(getInt(c, JOURNEY_STARTTYPE));
		journey.setStartLongitude(getString(c, JOURNEY_STARTLONGITUDE));
		journey.setStartLatitude(getString(c, JOURNEY_STARTLATITUDE));
		journey.setStartName(getString(c, JOURNEY_STARTNAME));
		journey.setStartCityId(getInt(c, JOURNEY_STARTCITYID));
		journey.setStartCityName(getString(c, JOURNEY_STARTCITYNAME));
		journey.setStartNumber(getString(c, JOURNEY_STARTNUMBER));
		journey.setArrivalId(getInt(c, JOURNEY_ARRIVALID));
		journey.setArrivalType(getInt(c, JOURNEY_ARRIVALTYPE));
		journey.setArrivalLongitude(getString(c, JOURNEY_ARRIVALLONGITUDE));
		journey.setArrivalLatitude(getString(c, JOURNEY_ARRIVALLATITUDE));
		journey.setArrivalName(getString(c, JOURNEY_ARRIVALNAME));
		journey.setArrivalCityId(getInt(c, JOURNEY_ARRIVALCITYID));
		journey.setArrivalCityName(getString(c, JOURNEY_ARRIVALCITYNAME));
		journey.setArrivalNumber(getString(c, JOURNEY_ARRIVALNUMBER));
		journey.setPlanTripResponse(getBlob(c, JOURNEY_PLANTRIP_RESPONSE));
		journey.setSavedByUser(getBoolean(c, JOURNEY_SAVED_BY_USER));
		journey.setTrackingParentJourneyId(getInt(c, JOURNEY_TRACKING_PARENT_JOURNEY_ID));
		journey.setIsTracked(getBoolean(c, JOURNEY_IS_TRACKED));
		return journey;
	}

	private List<oJourney> journeysFromCursor(Cursor c)
	{
		List<oJourney> journeys = new ArrayList<oJourney>();
		try
		{
			while (c.moveToNext())
				journeys.add(buildJourneyFromCursor(c));
		}
		finally
		{
			c.close();
		}
		return journeys;
	}

	/**
	 * Values of a journey; the date is the journey's own, or now (the time of the last save).
	 */
	private static ContentValues journeyValues(oJourney journey)
	{
		ContentValues values = new ContentValues();
		values.put(JOURNEY_TYPE, journey.getType());
		// A journey with no date gets the current time in the stored format, so the history places
		// it at its save time.
		values.put(JOURNEY_DATETIME, journey.getDateTime() != null ? journey.getDateTime() : formatStoredDate(new Date()));
		values.put(JOURNEY_MODEID, journey.getModeId());
		values.put(JOURNEY_MODESID, journey.getModesId());
		values.put(JOURNEY_STARTID, journey.getStartId());
		values.put(JOURNEY_STARTTYPE, journey.getStartType());
		values.put(JOURNEY_STARTLONGITUDE, journey.getStartLongitude());
		values.put(JOURNEY_STARTLATITUDE, journey.getStartLatitude());
		values.put(JOURNEY_STARTNAME, journey.getStartName());
		values.put(JOURNEY_STARTCITYID, journey.getStartCityId());
		values.put(JOURNEY_STARTCITYNAME, journey.getStartCityName());
		values.put(JOURNEY_STARTNUMBER, journey.getStartNumber());
		values.put(JOURNEY_ARRIVALID, journey.getArrivalId());
		values.put(JOURNEY_ARRIVALTYPE, journey.getArrivalType());
		values.put(JOURNEY_ARRIVALLONGITUDE, journey.getArrivalLongitude());
		values.put(JOURNEY_ARRIVALLATITUDE, journey.getArrivalLatitude());
		values.put(JOURNEY_ARRIVALNAME, journey.getArrivalName());
		values.put(JOURNEY_ARRIVALCITYID, journey.getArrivalCityId());
		values.put(JOURNEY_ARRIVALCITYNAME, journey.getArrivalCityName());
		values.put(JOURNEY_ARRIVALNUMBER, journey.getArrivalNumber());
		values.put(JOURNEY_PLANTRIP_RESPONSE, journey.getPlanTripResponse());
		values.put(JOURNEY_SAVED_BY_USER, journey.isSavedByUser() ? 1 : 0);
		values.put(JOURNEY_TRACKING_PARENT_JOURNEY_ID, journey.getTrackingParentJourneyId());
		values.put(JOURNEY_IS_TRACKED, journey.isTracked() ? 1 : 0);
		return values;
	}

	public Object getJourney(int id)
	{
		// null when no journey has the id.
		List<oJourney> journeys = journeysFromCursor(query("SELECT * FROM Journey WHERE journeyid = ?", id));
		return journeys.isEmpty() ? null : journeys.get(0);
	}

	public Cursor getAllJourneys()
	{
		// The caller owns and closes the cursor; newest id first.
		return query("SELECT * FROM Journey ORDER BY journeyid DESC");
	}

	public long insertJourney(oJourney journey)
	{
		return db().insert(TABLE_JOURNEY, null, journeyValues(journey));
	}

	public int updateJourney(oJourney journey, int id)
	{
		// Every column is rewritten for the row with this id; a missing date is filled with now.
		return db().update(TABLE_JOURNEY, journeyValues(journey), JOURNEY_ID + " = ?", toArgs(id));
	}

	public int removeJourney(int id)
	{
		return db().delete(TABLE_JOURNEY, JOURNEY_ID + " = ?", toArgs(id));
	}

	/**
	 * Where clause of the history: journeys of the user (not the ones made by the tracking) with
	 * both ends chosen, saved during the last retainDays days (retainDays <= 0: any date).
	 */
	private static String historyCondition(int retainDays, List<String> args)
	{
		// Journeys created by the tracking have a non-zero parent id and are left out, as are
		// those missing an end. The cut-off uses the stored text format, so >= is a date
		// comparison. Example: retainDays 7 binds now minus 604,800,000 ms.
		String where = " WHERE journeytrackingparentjourneyid = 0 AND journeystartname IS NOT NULL AND journeyarrivalname IS NOT NULL";
		if (retainDays > 0)
		{
			where += " AND journeydatetime >= ?";
			args.add(formatStoredDate(new Date(System.currentTimeMillis() - retainDays * 24L * 60 * 60 * 1000)));
		}
		return where;
	}

	/**
	 * The last journeys asked (at most maxItems), most recent first.
	 */
	public List<oJourney> getJourneyHistory(int maxItems, int retainDays)
	{
		List<String> args = new ArrayList<String>();
		String where = historyCondition(retainDays, args);
		// Newest date first, then the highest id among journeys saved in the same second.
		return journeysFromCursor(db().rawQuery("SELECT * FROM Journey" + where + " ORDER BY journeydatetime DESC, journeyid DESC" + limit(maxItems), toArgs(args)));
	}

	public int getJourneyHistoryCount(int maxItems, int retainDays)
	{
		List<String> args = new ArrayList<String>();
		String where = historyCondition(retainDays, args);
		// The count is capped by maxItems to match what getJourneyHistory returns. Example: 40
		// matching journeys and maxItems 25 give 25.
		int count = count("SELECT COUNT(*) FROM Journey" + where, args.toArray());
		return maxItems > 0 ? Math.min(count, maxItems) : count;
	}

	public List<oJourney> getAllJourneysTrackedAsList()
	{
		// Every journey with the tracked flag, in id order.
		return journeysFromCursor(query("SELECT * FROM Journey WHERE journeyistracked = 1 ORDER BY journeyid"));
	}

	/**
	 * The journey being tracked, null when none.
	 */
	public oJourney getJourneyCurrentlyTracked()
	{
		// Several rows may carry the flag; the highest id is the one returned.
		List<oJourney> journeys = journeysFromCursor(query("SELECT * FROM Journey WHERE journeyistracked = 1 ORDER BY journeyid DESC LIMIT 1"));
		return journeys.isEmpty() ? null : journeys.get(0);
	}

	/**
	 * The tracking still running (not ended), null when none.
	 */
	public oTracking getJourneyScheduledTracked()
	{
		// Not-ended trackings only; the newest one wins.
		Cursor c = query("SELECT * FROM Tracking WHERE trackingended = 0 ORDER BY trackingid DESC LIMIT 1");
		try
		{
			return c.moveToFirst() ? buildTrackingFromCursor(c) : null;
		}
		finally
		{
			c.close();
		}
	}

	/**
	 * The server synchronisation row of a journey favourite (add: 1 add, 0 removal), as sent to
	 * the member server; null when none.
	 */
	public JsonJourney getSynchronizeFavoritesJourney(int journeyId, int add)
	{
		// Both the journey id and the add flag must match.
		Cursor c = query("SELECT * FROM SynchronizeFavoriteJourney WHERE synchronizefavoritejourneyjourneyid = ? AND synchronizefavoritejourneyadd = ?", journeyId, add);
		try
		{
			if (!c.moveToFirst())
				return null;
			JsonJourney json = new JsonJourney();
			json.setJourneyId(getInt(c, SYNCHRONIZE_FAVORITE_JOURNEY_JOURNEY_ID));
			json.setJourneyServerId(getInt(c, SYNCHRONIZE_FAVORITE_JOURNEY_PLAN_TRIP_ID));
			json.setAdd(getInt(c, SYNCHRONIZE_FAVORITE_JOURNEY_ADD));
			json.setIsTracked(getBoolean(c, SYNCHRONIZE_FAVORITE_JOURNEY_IS_TRACKED));
			return json;
		}
		finally
		{
			c.close();
		}
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Journey solutions (JourneyDetailed)                                                        */
	/* ---------------------------------------------------------------------------------------- */

	public oJourneyDetailed buildJourneyDetailedFromCursor(Cursor c)
	{
		oJourneyDetailed journeyDetailed = new oJourneyDetailed();
		journeyDetailed.setId(getInt(c, JOURNEY_DETAILED_ID));
		journeyDetailed.setJourneyId(getInt(c, JOURNEY_DETAILED_JOURNEYID));
		journeyDetailed.setDepartureDate(getString(c, JOURNEY_DETAILED_DEPARTUREDATE));
		journeyDetailed.setArrivalDate(getString(c, JOURNEY_DETAILED_ARRIVALDATE));
		journeyDetailed.setDuration(getInt(c, JOURNEY_DETAILED_DURATION));
		journeyDetailed.setChange(getInt(c, JOURNEY_DETAILED_CHANGE));
		journeyDetailed.setDistance(getInt(c, JOURNEY_DETAILED_DISTANCE));
		journeyDetailed.setModeId(getInt(c, JOURNEY_DETAILED_MODEID));
		journeyDetailed.setPrice(getString(c, JOURNEY_DETAILED_PRICE));
		journeyDetailed.setIsPlanned(getBoolean(c, JOURNEY_DETAILED_IS_PLANNED));
		journeyDetailed.setIsTracked(getBoolean(c, JOURNEY_DETAILED_IS_TRACKED));
		// The date is parsed from the stored text; text that does not parse gives null.
		journeyDetailed.setDateTime(parseStoredDate(getString(c, JOURNEY_DETAILED_DATETIME)));
		journeyDetailed.setRequestUrl(getString(c, JOURNEY_DETAILED_REQUEST_URL));
		journeyDetailed.setCacheData(getString(c, JOURNEY_DETAILED_CACHE_DATA));
		journeyDetailed.setPlanTripResponse(getBlob(c, JOURNEY_DETAILED_PLANTRIP_RESPONSE));
		journeyDetailed.setNum(getInt(c, JOURNEY_DETAILED_NUM));
		journeyDetailed.setSynthesisNum(getInt(c, JOURNEY_DETAILED_SYNTHESIS_NUM));
		return journeyDetailed;
	}

	private List<oJourneyDetailed> journeysDetailedFromCursor(Cursor c)
	{
		List<oJourneyDetailed> list = new ArrayList<oJourneyDetailed>();
		try
		{
			while (c.moveToNext())
				list.add(buildJourneyDetailedFromCursor(c));
		}
		finally
		{
			c.close();
		}
		return list;
	}

	private static ContentValues journeyDetailedValues(oJourneyDetailed journeyDetailed)
	{
		ContentValues values = new ContentValues();
		values.put(JOURNEY_DETAILED_JOURNEYID, journeyDetailed.getJourneyId());
		values.put(JOURNEY_DETAILED_DEPARTUREDATE, journeyDetailed.getDepartureDate());
		values.put(JOURNEY_DETAILED_ARRIVALDATE, journeyDetailed.getArrivalDate());
		values.put(JOURNEY_DETAILED_DURATION, journeyDetailed.getDuration());
		values.put(JOURNEY_DETAILED_CHANGE, journeyDetailed.getChange());
		values.put(JOURNEY_DETAILED_DISTANCE, journeyDetailed.getDistance());
		values.put(JOURNEY_DETAILED_MODEID, journeyDetailed.getModeId());
		values.put(JOURNEY_DETAILED_PRICE, journeyDetailed.getPrice());
		values.put(JOURNEY_DETAILED_IS_PLANNED, journeyDetailed.isPlanned() ? 1 : 0);
		values.put(JOURNEY_DETAILED_IS_TRACKED, journeyDetailed.isTracked() ? 1 : 0);
		// A null date is stored as NULL.
		values.put(JOURNEY_DETAILED_DATETIME, formatStoredDate(journeyDetailed.getDateTime()));
		values.put(JOURNEY_DETAILED_REQUEST_URL, journeyDetailed.getRequestUrl());
		values.put(JOURNEY_DETAILED_CACHE_DATA, journeyDetailed.getCacheData());
		values.put(JOURNEY_DETAILED_PLANTRIP_RESPONSE, journeyDetailed.getPlanTripResponse());
		values.put(JOURNEY_DETAILED_NUM, journeyDetailed.getNum());
		values.put(JOURNEY_DETAILED_SYNTHESIS_NUM, journeyDetailed.getSynthesisNum());
		return values;
	}

	public Object getJourneyDetailed(int id)
	{
		List<oJourneyDetailed> list = journeysDetailedFromCursor(query("SELECT * FROM JourneyDetailed WHERE journeydetailedid = ?", id));
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Solutions of a journey, in their order.
	 */
	public Cursor getJourneysDetailedByJourneyId(int journeyId)
	{
		// Ordered by solution number, then by id for equal numbers.
		return query("SELECT * FROM JourneyDetailed WHERE journeydetailedjourneyid = ? ORDER BY journeydetailednum, journeydetailedid", journeyId);
	}

	public long insertJourneyDetailed(oJourneyDetailed journeyDetailed)
	{
		return db().insert(TABLE_JOURNEY_DETAILED, null, journeyDetailedValues(journeyDetailed));
	}

	public int updateJourneyDetailed(oJourneyDetailed journeyDetailed, int id)
	{
		return db().update(TABLE_JOURNEY_DETAILED, journeyDetailedValues(journeyDetailed), JOURNEY_DETAILED_ID + " = ?", toArgs(id));
	}

	/**
	 * Saves only the planned flag of the solution.
	 */
	public int updateJourneyDetailedPlanned(oJourneyDetailed journeyDetailed)
	{
		// Writes only the planned column and leaves the rest of the row as stored.
		ContentValues values = new ContentValues();
		values.put(JOURNEY_DETAILED_IS_PLANNED, journeyDetailed.isPlanned() ? 1 : 0);
		return db().update(TABLE_JOURNEY_DETAILED, values, JOURNEY_DETAILED_ID + " = ?", toArgs(journeyDetailed.getId()));
	}

	/**
	 * Clears the planned flag of the planned solutions already arrived.
	 */
	public void cleanJourneysDetailedPlanned()
	{
		Date now = new Date();
		// All planned solutions are read into memory first, so the cursor is closed before the
		// updates. A solution whose arrival date cannot be read keeps its flag.
		for (oJourneyDetailed journeyDetailed : journeysDetailedFromCursor(query("SELECT * FROM JourneyDetailed WHERE journeydetailedisplanned = 1")))
		{
			Date arrival = journeyDetailed.getArrivalDateAsDate();
			if (arrival != null && arrival.before(now))
			{
				journeyDetailed.setIsPlanned(false);
				updateJourneyDetailedPlanned(journeyDetailed);
			}
		}
	}

	public int removeJourneyDetailed(int id)
	{
		return db().delete(TABLE_JOURNEY_DETAILED, JOURNEY_DETAILED_ID + " = ?", toArgs(id));
	}

	/**
	 * Id of the (last) solution with these values, 0 when none.
	 */
	public int getJourneyDetailedIdByInfos(int journeyId, String departureDate, String arrivalDate, int duration, int distance, Date dateTime)
	{
		// NULLs compare as empty strings on both sides through IFNULL, and the date goes through
		// the same format as on insert, so a solution stored with these values is found. MAX picks
		// the newest match; no match is NULL, read as 0.
		return count("SELECT MAX(journeydetailedid) FROM JourneyDetailed WHERE journeydetailedjourneyid = ?"
				+ " AND IFNULL(journeydetaileddeparturedate, '') = ? AND IFNULL(journeydetailedarrivaldate, '') = ?"
				+ " AND journeydetailedduration = ? AND journeydetaileddistance = ? AND IFNULL(journeydetaileddatetime, '') = ?",
				journeyId, departureDate == null ? "" : departureDate, arrivalDate == null ? "" : arrivalDate, duration, distance,
				dateTime == null ? "" : formatStoredDate(dateTime));
	}

	/**
	 * Copies the solutions of the attached database (new ids).
	 */
	public void insertDetailedJourneysFromAnotherDatabase(String attachedAlias)
	{
		String columns = columns(withoutFirst(TABLE_JOURNEY_DETAILED_ALL_COLUMNS));
		// Rows keep their staging order and get new ids from the main table; the journey id column
		// is copied as it is in the staging rows.
		db().execSQL("INSERT INTO JourneyDetailed (" + columns + ") SELECT " + columns + " FROM " + attachedAlias + ".JourneyDetailed ORDER BY journeydetailedid");
	}

	/**
	 * Copies the sections of the attached database (new ids, same order); false on failure.
	 */
	public boolean insertDetailedSectionsFromAnotherDatabase(String attachedAlias)
	{
		// Unlike the solutions copy, a failure is logged and reported as false instead of thrown.
		try
		{
			String columns = columns(withoutFirst(TABLE_JOURNEY_DETAILED_SECTION_ALL_COLUMNS));
			db().execSQL("INSERT INTO JourneyDetailedSection (" + columns + ") SELECT " + columns + " FROM " + attachedAlias
					+ ".JourneyDetailedSection ORDER BY journeydetailedsectionid");
			return true;
		}
		catch (Exception e)
		{
			Logger.getLogger().e(TAG, "Sections not copied", e);
			return false;
		}
	}

	/**
	 * Copies the steps of the attached database (new ids); false on failure.
	 */
	public boolean insertDetailedStepsFromAnotherDatabase(String attachedAlias)
	{
		try
		{
			// Same as the sections copy: new ids, staging order, and false on failure.
			String columns = columns(withoutFirst(TABLE_JOURNEY_DETAILED_STEP_ALL_COLUMNS));
			db().execSQL("INSERT INTO JourneyDetailedStep (" + columns + ") SELECT " + columns + " FROM " + attachedAlias
					+ ".JourneyDetailedStep ORDER BY journeydetailedstepid");
			return true;
		}
		catch (Exception e)
		{
			Logger.getLogger().e(TAG, "Steps not copied", e);
			return false;
		}
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Sections of a solution                                                                     */
	/* ---------------------------------------------------------------------------------------- */

	public oJourneyDetailedSection buildJourneyDetailedSectionFromCursor(Cursor c)
	{
		oJourneyDetailedSection section = new oJourneyDetailedSection();
		// Column-by-column counterpart of sectionValues; a column added to one needs the same line
		// in the other.
		section.setId(getInt(c, JOURNEY_DETAILED_SECTION_ID));
		section.setJourneyDetailedId(getInt(c, JOURNEY_DETAILED_SECTION_JOURNEYDETAILEDID));
		section.setTransportMode(getString(c, JOURNEY_DETAILED_SECTION_TRANSPORTMODE));
		section.setDuration(getInt(c, JOURNEY_DETAILED_SECTION_DURATION));
		section.setDistance(getInt(c, JOURNEY_DETAILED_SECTION_DISTANCE));
		section.setStartId(getInt(c, JOURNEY_DETAILED_SECTION_STARTID));
		section.setStartType(getInt(c, JOURNEY_DETAILED_SECTION_STARTTYPE));
		section.setStartDate(getString(c, JOURNEY_DETAILED_SECTION_STARTDATE));
		section.setStartDateType(getInt(c, JOURNEY_DETAILED_SECTION_STARTDATETYPE));
		section.setStartName(getString(c, JOURNEY_DETAILED_SECTION_STARTNAME));
		section.setStartCityName(getString(c, JOURNEY_DETAILED_SECTION_STARTCITYNAME));
		section.setStartLatitude(getString(c, JOURNEY_DETAILED_SECTION_STARTLATITUDE));
		section.setStartLongitude(getString(c, JOURNEY_DETAILED_SECTION_STARTLONGITUDE));
		section.setEndId(getInt(c, JOURNEY_DETAILED_SECTION_ENDID));
		section.setEndType(getInt(c, JOURNEY_DETAILED_SECTION_ENDTYPE));
		section.setEndDate(getString(c, JOURNEY_DETAILED_SECTION_ENDDATE));
		section.setEndDateType(getInt(c, JOURNEY_DETAILED_SECTION_ENDDATETYPE));
		section.setEndName(getString(c, JOURNEY_DETAILED_SECTION_ENDNAME));
		section.setEndCityName(getString(c, JOURNEY_DETAILED_SECTION_ENDCITYNAME));
		section.setEndLatitude(getString(c, JOURNEY_DETAILED_SECTION_ENDLATITUDE));
		section.setEndLongitude(getString(c, JOURNEY_DETAILED_SECTION_ENDLONGITUDE));
		section.setLineId(getInt(c, JOURNEY_DETAILED_SECTION_LINEID));
		section.setLineName(getString(c, JOURNEY_DETAILED_SECTION_LINENAME));
		section.setLineNumber(getString(c, JOURNEY_DETAILED_SECTION_LINENUMBER));
		section.setDirection(getInt(c, JOURNEY_DETAILED_SECTION_DIRECTION));
		section.setLastStopId(getInt(c, JOURNEY_DETAILED_SECTION_LASTSTOPID));
		section.setVehicleJourneyRef(getInt(c, JOURNEY_DETAILED_SECTION_VEHICLEJOURNEYREF));
		section.setIsLastVehicleJourney(getInt(c, JOURNEY_DETAILED_SECTION_ISLASTVEHICLEJOURNEY));
		section.setPrice(getString(c, JOURNEY_DETAILED_SECTION_PRICE));
		section.setCourseCode(getString(c, JOURNEY_DETAILED_SECTION_COURSE_CODE));
		section.setDiversion(getString(c, JOURNEY_DETAILED_SECTION_DIVERSION));
		section.setGeometry(getString(c, JOURNEY_DETAILED_SECTION_GEOMETRY));
		section.setIsDateExtended(getInt(c, JOURNEY_DETAILED_SECTION_ISDATEEXTENDED));
		section.setAttributes(getString(c, JOURNEY_DETAILED_SECTION_ATTRIBUTES));
		section.setDestination(getString(c, JOURNEY_DETAILED_SECTION_DESTINATION));
		section.setCodeActivity(getString(c, JOURNEY_DETAILED_SECTION_CODEACTIVITY));
		section.setTadComment(getString(c, JOURNEY_DETAILED_SECTION_TADCOMMENT));
		section.setTadMail(getString(c, JOURNEY_DETAILED_SECTION_TADMAIL));
		section.setTadName(getString(c, JOURNEY_DETAILED_SECTION_TADNAME));
		section.setTadTel(getString(c, JOURNEY_DETAILED_SECTION_TADTEL));
		section.setTadUrl(getString(c, JOURNEY_DETAILED_SECTION_TADURL));
		section.setIsDisrupted(getInt(c, JOURNEY_DETAILED_SECTION_ISDISRUPTED));
		section.setIsElevated(getInt(c, JOURNEY_DETAILED_SECTION_ISELEVATED));
		section.setCovpUrl(getString(c, JOURNEY_DETAILED_SECTION_COVP_URL));
		section.setCovpDriverImage(getString(c, JOURNEY_DETAILED_SECTION_COVP_DRIVERIMAGE));
		section.setCovpDriverName(getString(c, JOURNEY_DETAILED_SECTION_COVP_DRIVERNAME));
		section.setCovpFreePlaces(getInt(c, JOURNEY_DETAILED_SECTION_COVP_FREEPLACES));
		section.setCovpOperatingDayImage(getString(c, JOURNEY_DETAILED_SECTION_COVP_OPERATINGDAYIMAGE));
		section.setCovpOperatingDayText(getString(c, JOURNEY_DETAILED_SECTION_COVP_OPERATINGDAYTEXT));
		section.setCovpProviderName(getString(c, JOURNEY_DETAILED_SECTION_COVP_PROVIDERNAME));
		section.setCovpRoundTrip(getString(c, JOURNEY_DETAILED_SECTION_COVP_ROUNDTRIP));
		section.setCovpTripPrice(getInt(c, JOURNEY_DETAILED_SECTION_COVP_TRIPPRICE));
		section.setCovpType(getString(c, JOURNEY_DETAILED_SECTION_COVP_TYPE));
		return section;
	}

	private List<oJourneyDetailedSection> sectionsFromCursor(Cursor c)
	{
		List<oJourneyDetailedSection> sections = new ArrayList<oJourneyDetailedSection>();
		try
		{
			while (c.moveToNext())
				sections.add(buildJourneyDetailedSectionFromCursor(c));
		}
		finally
		{
			c.close();
		}
		return sections;
	}

	private static ContentValues sectionValues(oJourneyDetailedSection section)
	{
		ContentValues values = new ContentValues();
		values.put(JOURNEY_DETAILED_SECTION_JOURNEYDETAILEDID, section.getJourneyDetailedId());
		values.put(JOURNEY_DETAILED_SECTION_TRANSPORTMODE, section.getTransportMode());
		values.put(JOURNEY_DETAILED_SECTION_DURATION, section.getDuration());
		values.put(JOURNEY_DETAILED_SECTION_DISTANCE, section.getDistance());
		values.put(JOURNEY_DETAILED_SECTION_STARTID, section.getStartId());
		values.put(JOURNEY_DETAILED_SECTION_STARTTYPE, section.getStartType());
		values.put(JOURNEY_DETAILED_SECTION_STARTDATE, section.getStartDate());
		values.put(JOURNEY_DETAILED_SECTION_STARTDATETYPE, section.getStartDateType());
		values.put(JOURNEY_DETAILED_SECTION_STARTNAME, section.getStartName());
		values.put(JOURNEY_DETAILED_SECTION_STARTCITYNAME, section.getStartCityName());
		values.put(JOURNEY_DETAILED_SECTION_STARTLATITUDE, section.getStartLatitude());
		values.put(JOURNEY_DETAILED_SECTION_STARTLONGITUDE, section.getStartLongitude());
		values.put(JOURNEY_DETAILED_SECTION_ENDID, section.getEndId());
		values.put(JOURNEY_DETAILED_SECTION_ENDTYPE, section.getEndType());
		values.put(JOURNEY_DETAILED_SECTION_ENDDATE, section.getEndDate());
		values.put(JOURNEY_DETAILED_SECTION_ENDDATETYPE, section.getEndDateType());
		values.put(JOURNEY_DETAILED_SECTION_ENDNAME, section.getEndName());
		values.put(JOURNEY_DETAILED_SECTION_ENDCITYNAME, section.getEndCityName());
		values.put(JOURNEY_DETAILED_SECTION_ENDLATITUDE, section.getEndLatitude());
		values.put(JOURNEY_DETAILED_SECTION_ENDLONGITUDE, section.getEndLongitude());
		values.put(JOURNEY_DETAILED_SECTION_LINEID, section.getLineId());
		values.put(JOURNEY_DETAILED_SECTION_LINENAME, section.getLineName());
		values.put(JOURNEY_DETAILED_SECTION_LINENUMBER, section.getLineNumber());
		values.put(JOURNEY_DETAILED_SECTION_DIRECTION, section.getDirection());
		values.put(JOURNEY_DETAILED_SECTION_LASTSTOPID, section.getLastStopId());
		values.put(JOURNEY_DETAILED_SECTION_VEHICLEJOURNEYREF, section.getVehicleJourneyRef());
		values.put(JOURNEY_DETAILED_SECTION_ISLASTVEHICLEJOURNEY, section.getIsLastVehicleJourney());
		values.put(JOURNEY_DETAILED_SECTION_PRICE, section.getPrice());
		values.put(JOURNEY_DETAILED_SECTION_COURSE_CODE, section.getCourseCode());
		values.put(JOURNEY_DETAILED_SECTION_DIVERSION, section.getDiversion());
		values.put(JOURNEY_DETAILED_SECTION_GEOMETRY, section.getGeometry());
		values.put(JOURNEY_DETAILED_SECTION_ISDATEEXTENDED, section.getIsDateExtended());
		values.put(JOURNEY_DETAILED_SECTION_ATTRIBUTES, section.getAttributes());
		values.put(JOURNEY_DETAILED_SECTION_DESTINATION, section.getDestination());
		values.put(JOURNEY_DETAILED_SECTION_CODEACTIVITY, section.getCodeActivity());
		values.put(JOURNEY_DETAILED_SECTION_TADCOMMENT, section.getTadComment());
		values.put(JOURNEY_DETAILED_SECTION_TADMAIL, section.getTadMail());
		values.put(JOURNEY_DETAILED_SECTION_TADNAME, section.getTadName());
		values.put(JOURNEY_DETAILED_SECTION_TADTEL, section.getTadTel());
		values.put(JOURNEY_DETAILED_SECTION_TADURL, section.getTadUrl());
		values.put(JOURNEY_DETAILED_SECTION_ISDISRUPTED, section.getIsDisrupted());
		values.put(JOURNEY_DETAILED_SECTION_ISELEVATED, section.getIsElevated());
		values.put(JOURNEY_DETAILED_SECTION_COVP_URL, section.getCovpUrl());
		values.put(JOURNEY_DETAILED_SECTION_COVP_DRIVERIMAGE, section.getCovpDriverImage());
		values.put(JOURNEY_DETAILED_SECTION_COVP_DRIVERNAME, section.getCovpDriverName());
		values.put(JOURNEY_DETAILED_SECTION_COVP_FREEPLACES, section.getCovpFreePlaces());
		values.put(JOURNEY_DETAILED_SECTION_COVP_OPERATINGDAYIMAGE, section.getCovpOperatingDayImage());
		values.put(JOURNEY_DETAILED_SECTION_COVP_OPERATINGDAYTEXT, section.getCovpOperatingDayText());
		values.put(JOURNEY_DETAILED_SECTION_COVP_PROVIDERNAME, section.getCovpProviderName());
		values.put(JOURNEY_DETAILED_SECTION_COVP_ROUNDTRIP, section.getCovpRoundTrip());
		values.put(JOURNEY_DETAILED_SECTION_COVP_TRIPPRICE, section.getCovpTripPrice());
		values.put(JOURNEY_DETAILED_SECTION_COVP_TYPE, section.getCovpType());
		return values;
	}

	/**
	 * Sections of a solution, in their order.
	 */
	public Cursor getJourneysDetailedSectionByJourneyDetailed(int journeyDetailedId)
	{
		// Id order is the section order along the solution.
		return query("SELECT * FROM JourneyDetailedSection WHERE journeydetailedsectionjourneydetailedid = ? ORDER BY journeydetailedsectionid", journeyDetailedId);
	}

	public List<oJourneyDetailedSection> getJourneysDetailedSectionByJourneyDetailedAsList(int journeyDetailedId)
	{
		return sectionsFromCursor(getJourneysDetailedSectionByJourneyDetailed(journeyDetailedId));
	}

	public Object getJourneyDetailedSection(int id)
	{
		List<oJourneyDetailedSection> sections = sectionsFromCursor(query("SELECT * FROM JourneyDetailedSection WHERE journeydetailedsectionid = ?", id));
		return sections.isEmpty() ? null : sections.get(0);
	}

	/**
	 * The public transport section of the solution boarding at, leaving at or passing by the
	 * stop (by the line stops order), null when none.
	 */
	public Object getJourneyDetailedBusSectionPassingThrough(int journeyDetailedId, int stopId)
	{
		// A section qualifies when it has a line and the stop is its start, its end, or a stop
		// between them on the line and direction: the EXISTS finds LineStop rows p for the stop, a
		// for the start and b for the end, and checks a.order ≤ p.order ≤ b.order. Example: start
		// at order 3 and end at 8 match a stop at 5. The lowest section id wins.
		List<oJourneyDetailedSection> sections = sectionsFromCursor(query("SELECT s.* FROM JourneyDetailedSection s"
				+ " WHERE s.journeydetailedsectionjourneydetailedid = ? AND s.journeydetailedsectionlineid > 0"
				+ " AND (s.journeydetailedsectionstartid = ? OR s.journeydetailedsectionendid = ? OR EXISTS (SELECT 1 FROM LineStop p, LineStop a, LineStop b"
				+ " WHERE p.linestoplineid = s.journeydetailedsectionlineid AND p.linestopdirection = s.journeydetailedsectiondirection AND p.linestopstopid = ?"
				+ " AND a.linestoplineid = p.linestoplineid AND a.linestopdirection = p.linestopdirection AND a.linestopstopid = s.journeydetailedsectionstartid"
				+ " AND b.linestoplineid = p.linestoplineid AND b.linestopdirection = p.linestopdirection AND b.linestopstopid = s.journeydetailedsectionendid"
				+ " AND p.linestoporder BETWEEN a.linestoporder AND b.linestoporder))"
				+ " ORDER BY s.journeydetailedsectionid LIMIT 1", journeyDetailedId, stopId, stopId, stopId));
		return sections.isEmpty() ? null : sections.get(0);
	}

	public long insertJourneyDetailedSection(oJourneyDetailedSection section)
	{
		return db().insert(TABLE_JOURNEY_DETAILED_SECTION, null, sectionValues(section));
	}

	public int updateJourneyDetailedSection(oJourneyDetailedSection section, int id)
	{
		return db().update(TABLE_JOURNEY_DETAILED_SECTION, sectionValues(section), JOURNEY_DETAILED_SECTION_ID + " = ?", toArgs(id));
	}

	/**
	 * Gives every section of this (staging) database the solution id.
	 */
	public int updateJourneyDetailedSectionsWithJourneyDetailedId(int journeyDetailedId)
	{
		// No where clause: every section row of this database takes the id, so on the main
		// database it would reassign all sections.
		ContentValues values = new ContentValues();
		values.put(JOURNEY_DETAILED_SECTION_JOURNEYDETAILEDID, journeyDetailedId);
		return db().update(TABLE_JOURNEY_DETAILED_SECTION, values, null, null);
	}

	public int removeJourneysDetailedSectionByJourneyDetailed(int journeyDetailedId)
	{
		// Deletes the sections only; their steps are removed by
		// removeJourneysDetailedStepByJourneyDetailed.
		return db().delete(TABLE_JOURNEY_DETAILED_SECTION, JOURNEY_DETAILED_SECTION_JOURNEYDETAILEDID + " = ?", toArgs(journeyDetailedId));
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Steps of a section                                                                         */
	/* ---------------------------------------------------------------------------------------- */

	public oJourneyDetailedStep buildJourneyDetailedStepFromCursor(Cursor c)
	{
		oJourneyDetailedStep step = new oJourneyDetailedStep();
		step.setId(getInt(c, JOURNEY_DETAILED_STEP_ID));
		step.setJourneyDetailedSectionId(getInt(c, JOURNEY_DETAILED_STEP_JOURNEYDETAILEDSECTIONID));
		step.setDuration(getInt(c, JOURNEY_DETAILED_STEP_DURATION));
		step.setDistance(getInt(c, JOURNEY_DETAILED_STEP_DISTANCE));
		step.setStartId(getInt(c, JOURNEY_DETAILED_STEP_STARTID));
		step.setStartType(getInt(c, JOURNEY_DETAILED_STEP_STARTTYPE));
		step.setStartDate(getString(c, JOURNEY_DETAILED_STEP_STARTDATE));
		step.setStartDateType(getInt(c, JOURNEY_DETAILED_STEP_STARTDATETYPE));
		step.setStartName(getString(c, JOURNEY_DETAILED_STEP_STARTNAME));
		step.setStartCityName(getString(c, JOURNEY_DETAILED_STEP_STARTCITYNAME));
		step.setStartLatitude(getString(c, JOURNEY_DETAILED_STEP_STARTLATITUDE));
		step.setStartLongitude(getString(c, JOURNEY_DETAILED_STEP_STARTLONGITUDE));
		step.setEndId(getInt(c, JOURNEY_DETAILED_STEP_ENDID));
		step.setEndType(getInt(c, JOURNEY_DETAILED_STEP_ENDTYPE));
		step.setEndDate(getString(c, JOURNEY_DETAILED_STEP_ENDDATE));
		step.setEndDateType(getInt(c, JOURNEY_DETAILED_STEP_ENDDATETYPE));
		step.setEndName(getString(c, JOURNEY_DETAILED_STEP_ENDNAME));
		step.setEndCityName(getString(c, JOURNEY_DETAILED_STEP_ENDCITYNAME));
		step.setEndLatitude(getString(c, JOURNEY_DETAILED_STEP_ENDLATITUDE));
		step.setEndLongitude(getString(c, JOURNEY_DETAILED_STEP_ENDLONGITUDE));
		// The street section id is a long, read with getLong.
		step.setStreetSectionId(getLong(c, JOURNEY_DETAILED_STEP_STREETSECTIONID));
		step.setGeometry(getString(c, JOURNEY_DETAILED_STEP_GEOMETRY));
		step.setMagneticDirection(getInt(c, JOURNEY_DETAILED_STEP_MAGNETIC_DIRECTION));
		step.setRelativeDirection(getInt(c, JOURNEY_DETAILED_STEP_RELATIVE_DIRECTION));
		step.setDirection(getInt(c, JOURNEY_DETAILED_STEP_DIRECTION));
		step.setPathType(getString(c, JOURNEY_DETAILED_STEP_PATH_TYPE));
		step.setPathSubType(getString(c, JOURNEY_DETAILED_STEP_PATH_SUBTYPE));
		step.setTrafficState(getInt(c, JOURNEY_DETAILED_STEP_TRAFFIC_STATE));
		step.setElevationStart(getInt(c, JOURNEY_DETAILED_STEP_ELEVATION_START));
		step.setElevationEnd(getInt(c, JOURNEY_DETAILED_STEP_ELEVATION_END));
		step.setElevationDistance(getInt(c, JOURNEY_DETAILED_STEP_ELEVATION_DISTANCE));
		return step;
	}

	private List<oJourneyDetailedStep> stepsFromCursor(Cursor c)
	{
		List<oJourneyDetailedStep> steps = new ArrayList<oJourneyDetailedStep>();
		try
		{
			while (c.moveToNext())
				steps.add(buildJourneyDetailedStepFromCursor(c));
		}
		finally
		{
			c.close();
		}
		return steps;
	}

	/**
	 * Steps of a section, in their order.
	 */
	public Cursor getJourneysDetailedStepByJourneyDetailedSection(int sectionId)
	{
		// Id order is the step order inside the section.
		return query("SELECT * FROM JourneyDetailedStep WHERE journeydetailedstepjourneydetailedsectionid = ? ORDER BY journeydetailedstepid", sectionId);
	}

	public Object getJourneyDetailedStep(int id)
	{
		List<oJourneyDetailedStep> steps = stepsFromCursor(query("SELECT * FROM JourneyDetailedStep WHERE journeydetailedstepid = ?", id));
		return steps.isEmpty() ? null : steps.get(0);
	}

	/**
	 * The (last) step on a street section of the road network.
	 */
	public Object getJourneyDetailedStep(long streetSectionId)
	{
		// The highest step id wins when several steps share the street section; the id is bound as
		// text, the form insertJourneyDetailedStep stores.
		List<oJourneyDetailedStep> steps = stepsFromCursor(query("SELECT * FROM JourneyDetailedStep WHERE journeydetailedstepstreetsectionid = ?"
				+ " ORDER BY journeydetailedstepid DESC LIMIT 1", streetSectionId));
		return steps.isEmpty() ? null : steps.get(0);
	}

	private int[] stepIds(Cursor c)
	{
		try
		{
			// The array is sized from getCount before walking, and column 0 is the one selected
			// column, the step id.
			int[] ids = new int[c.getCount()];
			int i = 0;
			while (c.moveToNext())
				ids[i++] = c.getInt(0);
			return ids;
		}
		finally
		{
			c.close();
		}
	}

	/**
	 * Ids of the steps of the section starting at the point (the steps after a step ending there).
	 */
	public int[] getJourneysDetailedStepByJourneyDetailedSectionAndStartId(int sectionId, int startId)
	{
		// Steps of the section whose start point id equals startId, in id order; an empty array
		// when there are none.
		return stepIds(query("SELECT journeydetailedstepid FROM JourneyDetailedStep WHERE journeydetailedstepjourneydetailedsectionid = ?"
				+ " AND journeydetailedstepstartid = ? ORDER BY journeydetailedstepid", sectionId, startId));
	}

	/**
	 * Ids of the steps of the section ending where the step starts (the steps before it).
	 */
	public int[] getJourneysDetailedStepByJourneyDetailedSectionAndEndId(int sectionId, int stepId)
	{
		// The subquery reads the start point of stepId, and the steps ending there, other than
		// stepId itself, are returned. An unknown stepId makes the subquery NULL, so nothing
		// matches.
		return stepIds(query("SELECT journeydetailedstepid FROM JourneyDetailedStep WHERE journeydetailedstepjourneydetailedsectionid = ?"
				+ " AND journeydetailedstependid = (SELECT journeydetailedstepstartid FROM JourneyDetailedStep WHERE journeydetailedstepid = ?)"
				+ " AND journeydetailedstepid <> ? ORDER BY journeydetailedstepid", sectionId, stepId, stepId));
	}

	/**
	 * The step and the following ones of the section.
	 */
	public List<oJourneyDetailedStep> getJourneysDetailedStepFromCurrentStepAsList(int sectionId, int stepId)
	{
		// Step ids are taken as the section's order, so an id of at least stepId means this step
		// and the later ones.
		return stepsFromCursor(query("SELECT * FROM JourneyDetailedStep WHERE journeydetailedstepjourneydetailedsectionid = ? AND journeydetailedstepid >= ?"
				+ " ORDER BY journeydetailedstepid", sectionId, stepId));
	}

	public long insertJourneyDetailedStep(oJourneyDetailedStep step)
	{
		ContentValues values = new ContentValues();
		values.put(JOURNEY_DETAILED_STEP_JOURNEYDETAILEDSECTIONID, step.getJourneyDetailedSectionId());
		values.put(JOURNEY_DETAILED_STEP_DURATION, step.getDuration());
		values.put(JOURNEY_DETAILED_STEP_DISTANCE, step.getDistance());
		values.put(JOURNEY_DETAILED_STEP_STARTID, step.getStartId());
		values.put(JOURNEY_DETAILED_STEP_STARTTYPE, step.getStartType());
		values.put(JOURNEY_DETAILED_STEP_STARTDATE, step.getStartDate());
		values.put(JOURNEY_DETAILED_STEP_STARTDATETYPE, step.getStartDateType());
		values.put(JOURNEY_DETAILED_STEP_STARTNAME, step.getStartName());
		values.put(JOURNEY_DETAILED_STEP_STARTCITYNAME, step.getStartCityName());
		values.put(JOURNEY_DETAILED_STEP_STARTLATITUDE, step.getStartLatitude());
		values.put(JOURNEY_DETAILED_STEP_STARTLONGITUDE, step.getStartLongitude());
		values.put(JOURNEY_DETAILED_STEP_ENDID, step.getEndId());
		values.put(JOURNEY_DETAILED_STEP_ENDTYPE, step.getEndType());
		values.put(JOURNEY_DETAILED_STEP_ENDDATE, step.getEndDate());
		values.put(JOURNEY_DETAILED_STEP_ENDDATETYPE, step.getEndDateType());
		values.put(JOURNEY_DETAILED_STEP_ENDNAME, step.getEndName());
		values.put(JOURNEY_DETAILED_STEP_ENDCITYNAME, step.getEndCityName());
		values.put(JOURNEY_DETAILED_STEP_ENDLATITUDE, step.getEndLatitude());
		values.put(JOURNEY_DETAILED_STEP_ENDLONGITUDE, step.getEndLongitude());
		// The street section id is stored as the text of the long, matching the lookup that binds
		// it.
		values.put(JOURNEY_DETAILED_STEP_STREETSECTIONID, String.valueOf(step.getStreetSectionId()));
		values.put(JOURNEY_DETAILED_STEP_GEOMETRY, step.getGeometry());
		values.put(JOURNEY_DETAILED_STEP_MAGNETIC_DIRECTION, step.getMagneticDirection());
		values.put(JOURNEY_DETAILED_STEP_RELATIVE_DIRECTION, step.getRelativeDirection());
		values.put(JOURNEY_DETAILED_STEP_DIRECTION, step.getDirection());
		values.put(JOURNEY_DETAILED_STEP_PATH_TYPE, step.getPathType());
		values.put(JOURNEY_DETAILED_STEP_PATH_SUBTYPE, step.getPathSubType());
		values.put(JOURNEY_DETAILED_STEP_TRAFFIC_STATE, step.getTrafficState());
		values.put(JOURNEY_DETAILED_STEP_ELEVATION_START, step.getElevationStart());
		values.put(JOURNEY_DETAILED_STEP_ELEVATION_END, step.getElevationEnd());
		values.put(JOURNEY_DETAILED_STEP_ELEVATION_DISTANCE, step.getElevationDistance());
		return db().insert(TABLE_JOURNEY_DETAILED_STEP, null, values);
	}

	/**
	 * Moves the steps of a section to another section id (staging database).
	 */
	public int updateJourneyDetailedStepWithJourneyDetailedSectionId(int oldSectionId, int newSectionId)
	{
		ContentValues values = new ContentValues();
		values.put(JOURNEY_DETAILED_STEP_JOURNEYDETAILEDSECTIONID, newSectionId);
		// Returns the number of steps moved; 0 when the old section has none.
		return db().update(TABLE_JOURNEY_DETAILED_STEP, values, JOURNEY_DETAILED_STEP_JOURNEYDETAILEDSECTIONID + " = ?", toArgs(oldSectionId));
	}

	/**
	 * Removes the steps of every section of the solution.
	 */
	public int removeJourneysDetailedStepByJourneyDetailed(int journeyDetailedId)
	{
		// Steps do not hold the solution id, so they are found through their sections. The
		// sections must still exist, so this has to run before
		// removeJourneysDetailedSectionByJourneyDetailed.
		return db().delete(TABLE_JOURNEY_DETAILED_STEP, JOURNEY_DETAILED_STEP_JOURNEYDETAILEDSECTIONID
				+ " IN (SELECT journeydetailedsectionid FROM JourneyDetailedSection WHERE journeydetailedsectionjourneydetailedid = ?)", toArgs(journeyDetailedId));
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Tracking                                                                                   */
	/* ---------------------------------------------------------------------------------------- */

	private static oTracking buildTrackingFromCursor(Cursor c)
	{
		oTracking tracking = new oTracking();
		tracking.setId(getInt(c, TRACKING_ID));
		tracking.setJourneyId(getInt(c, TRACKING_JOURNEY_ID));
		tracking.setJourneyDetailedId(getInt(c, TRACKING_JOURNEY_DETAILED_ID));
		tracking.setInitialDepartureDate(getString(c, TRACKING_INITIAL_DEPARTURE_DATE));
		tracking.setInitialArrivalDate(getString(c, TRACKING_INITIAL_ARRIVAL_DATE));
		tracking.setLastDepartureTooLateDate(getString(c, TRACKING_LAST_DEPARTURE_TOO_LATE_DATE));
		tracking.setLastArrivalTooLateDate(getString(c, TRACKING_LAST_ARRIVAL_TOO_LATE_DATE));
		tracking.setLastMissedConnectionDate(getString(c, TRACKING_LAST_MISSED_CONNECTION_DATE));
		tracking.setLastTooFarDate(getString(c, TRACKING_LAST_TOO_FAR_DATE));
		tracking.setIsEnded(getBoolean(c, TRACKING_ENDED));
		tracking.setIsPursued(getBoolean(c, TRACKING_PURSUED));
		return tracking;
	}

	private static ContentValues trackingValues(oTracking tracking)
	{
		ContentValues values = new ContentValues();
		values.put(TRACKING_JOURNEY_ID, tracking.getJourneyId());
		values.put(TRACKING_JOURNEY_DETAILED_ID, tracking.getJourneyDetailedId());
		values.put(TRACKING_INITIAL_DEPARTURE_DATE, tracking.getInitialDepartureDate());
		values.put(TRACKING_INITIAL_ARRIVAL_DATE, tracking.getInitialArrivalDate());
		values.put(TRACKING_LAST_DEPARTURE_TOO_LATE_DATE, tracking.getLastDepartureTooLateDate());
		values.put(TRACKING_LAST_ARRIVAL_TOO_LATE_DATE, tracking.getLastArrivalTooLateDate());
		values.put(TRACKING_LAST_MISSED_CONNECTION_DATE, tracking.getLastMissedConnectionDate());
		values.put(TRACKING_LAST_TOO_FAR_DATE, tracking.getLastTooFarDate());
		values.put(TRACKING_ENDED, tracking.isEnded() ? 1 : 0);
		values.put(TRACKING_PURSUED, tracking.isPursued() ? 1 : 0);
		return values;
	}

	public long insertTracking(oTracking tracking)
	{
		// The new row id is copied into the object, so updateTracking can find the row later; -1
		// leaves the id unchanged.
		long id = db().insert(TABLE_TRACKING, null, trackingValues(tracking));
		if (id > 0)
			tracking.setId((int) id);
		return id;
	}

	public int updateTracking(oTracking tracking)
	{
		// The row is chosen by the object's id, which insertTracking set.
		return db().update(TABLE_TRACKING, trackingValues(tracking), TRACKING_ID + " = ?", toArgs(tracking.getId()));
	}

	public Object getTrackingByJourneyId(int journeyId)
	{
		// The newest tracking of the journey wins.
		Cursor c = query("SELECT * FROM Tracking WHERE trackingjourneyid = ? ORDER BY trackingid DESC LIMIT 1", journeyId);
		try
		{
			return c.moveToFirst() ? buildTrackingFromCursor(c) : null;
		}
		finally
		{
			c.close();
		}
	}

	public int removeTrackingByJourneyId(int journeyId)
	{
		// Removes every tracking of the journey.
		return db().delete(TABLE_TRACKING, TRACKING_JOURNEY_ID + " = ?", toArgs(journeyId));
	}

	public int removeAllTrackings()
	{
		return db().delete(TABLE_TRACKING, null, null);
	}

	public int getTrackingsCount()
	{
		return count("SELECT COUNT(*) FROM Tracking");
	}

	private static oTrackingNotification buildTrackingNotificationFromCursor(Cursor c)
	{
		oTrackingNotification notification = new oTrackingNotification();
		notification.setId(getInt(c, TRACKING_NOTIFICATION_ID));
		notification.setTrackingId(getInt(c, TRACKING_NOTIFICATION_TRACKING_ID));
		notification.setDateTime(getString(c, TRACKING_NOTIFICATION_DATETIME));
		notification.setTitle(getString(c, TRACKING_NOTIFICATION_TITLE));
		notification.setMessage(getString(c, TRACKING_NOTIFICATION_MESSAGE));
		notification.setDelay(getLong(c, TRACKING_NOTIFICATION_DELAY));
		notification.setNotificationType(getString(c, TRACKING_NOTIFICATION_TYPE));
		notification.setTripPointId(getInt(c, TRACKING_NOTIFICATION_TRIPPOINT_ID));
		notification.setTripPointType(getInt(c, TRACKING_NOTIFICATION_TRIPPOINT_TYPE));
		return notification;
	}

	private oTrackingNotification firstTrackingNotification(Cursor c)
	{
		try
		{
			// Reads only the first row and always closes the cursor.
			return c.moveToFirst() ? buildTrackingNotificationFromCursor(c) : null;
		}
		finally
		{
			c.close();
		}
	}

	public long insertTrackingNotification(oTrackingNotification notification)
	{
		ContentValues values = new ContentValues();
		values.put(TRACKING_NOTIFICATION_TRACKING_ID, notification.getTrackingId());
		values.put(TRACKING_NOTIFICATION_DATETIME, notification.getDateTime());
		values.put(TRACKING_NOTIFICATION_TITLE, notification.getTitle());
		values.put(TRACKING_NOTIFICATION_MESSAGE, notification.getMessage());
		values.put(TRACKING_NOTIFICATION_DELAY, notification.getDelay());
		values.put(TRACKING_NOTIFICATION_TYPE, notification.getNotificationType());
		values.put(TRACKING_NOTIFICATION_TRIPPOINT_ID, notification.getTripPointId());
		values.put(TRACKING_NOTIFICATION_TRIPPOINT_TYPE, notification.getTripPointType());
		return db().insert(TABLE_TRACKING_NOTIFICATION, null, values);
	}

	public Object getTrackingNotification(int id)
	{
		return firstTrackingNotification(query("SELECT * FROM TrackingNotification WHERE trackingnotificationid = ?", id));
	}

	/**
	 * Id of the last notification stored, 0 when none.
	 */
	public int getIdOfTheLastTrackingNotification()
	{
		// MAX over an empty table is NULL, read as 0.
		return count("SELECT MAX(trackingnotificationid) FROM TrackingNotification");
	}

	public Object getTrackingNotificationByTitle(int trackingId, String title, String type)
	{
		// Finds whether a notification of this title and type was already stored for the tracking;
		// the first match only.
		return firstTrackingNotification(query("SELECT * FROM TrackingNotification WHERE trackingnotificationtrackingid = ?"
				+ " AND trackingnotificationtitle = ? AND trackingnotificationtype = ? LIMIT 1", trackingId, title, type));
	}

	public Object getTrackingNotificationByTitleAndMessage(int trackingId, String title, String type, String message)
	{
		// Same lookup with the message too.
		return firstTrackingNotification(query("SELECT * FROM TrackingNotification WHERE trackingnotificationtrackingid = ?"
				+ " AND trackingnotificationtitle = ? AND trackingnotificationtype = ? AND trackingnotificationmessage = ? LIMIT 1",
				trackingId, title, type, message));
	}

	public int removeAllTrackingNotifications()
	{
		return db().delete(TABLE_TRACKING_NOTIFICATION, null, null);
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Origin / destination history                                                               */
	/* ---------------------------------------------------------------------------------------- */

	private static oODHistoryEntry buildODHistoryEntryFromCursor(Cursor c)
	{
		oODHistoryEntry entry = new oODHistoryEntry();
		entry.setId(getInt(c, OD_HISTORY_ID));
		entry.setOdId(getInt(c, OD_HISTORY_OD_ID));
		entry.setOdType(getInt(c, OD_HISTORY_OD_TYPE));
		entry.setCount(getInt(c, OD_HISTORY_COUNT));
		entry.setTimestamp(getLong(c, OD_HISTORY_TIMESTAMP));
		entry.setStreetNumber(getInt(c, OD_HISTORY_STREETNUMBER));
		entry.setLatitude(getString(c, OD_HISTORY_LATITUDE));
		entry.setLongitude(getString(c, OD_HISTORY_LONGITUDE));
		return entry;
	}

	/**
	 * The most used origins / destinations (count, then last use), at most max.
	 */
	public List<oODHistoryEntry> getODHistoryBestRatedEntries(int max)
	{
		List<oODHistoryEntry> entries = new ArrayList<oODHistoryEntry>();
		// A max of 0 or below returns every entry; count first, then last use.
		Cursor c = query("SELECT * FROM ODHistory ORDER BY odhistorycount DESC, odhistorytimestamp DESC" + limit(max));
		try
		{
			while (c.moveToNext())
				entries.add(buildODHistoryEntryFromCursor(c));
		}
		finally
		{
			c.close();
		}
		return entries;
	}

	/**
	 * The entry of a point (id, trip point type, street number), null when never used.
	 */
	public Object getODHistoryEntry(int odId, int odType, int streetNumber)
	{
		// The number is cast to INTEGER and a stored NULL number counts as 0, so a point saved
		// without a number matches streetNumber 0.
		Cursor c = query("SELECT * FROM ODHistory WHERE odhistoryodid = ? AND odhistoryodtype = ? AND IFNULL(odhistorystreetnumber, 0) = CAST(? AS INTEGER)", odId, odType, streetNumber);
		try
		{
			return c.moveToFirst() ? buildODHistoryEntryFromCursor(c) : null;
		}
		finally
		{
			c.close();
		}
	}

	private static ContentValues odHistoryValues(oODHistoryEntry entry)
	{
		ContentValues values = new ContentValues();
		values.put(OD_HISTORY_OD_ID, entry.getOdId());
		values.put(OD_HISTORY_OD_TYPE, entry.getOdType());
		values.put(OD_HISTORY_COUNT, entry.getCount());
		values.put(OD_HISTORY_TIMESTAMP, entry.getTimestamp());
		values.put(OD_HISTORY_STREETNUMBER, entry.getStreetNumber());
		values.put(OD_HISTORY_LATITUDE, entry.getLatitude());
		values.put(OD_HISTORY_LONGITUDE, entry.getLongitude());
		return values;
	}

	public int updateODHistoryEntry(oODHistoryEntry entry, int id)
	{
		// The row is chosen by id; the entry's own id field is not written.
		return db().update(TABLE_OD_HISTORY, odHistoryValues(entry), OD_HISTORY_ID + " = ?", toArgs(id));
	}

	public long insertODHistoryEntry(oODHistoryEntry entry)
	{
		return db().insert(TABLE_OD_HISTORY, null, odHistoryValues(entry));
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Services: bike station availability, crowd sourcing events, favourite disruption alerts,   */
	/* data consumption                                                                           */
	/* ---------------------------------------------------------------------------------------- */

	public int removeAllBikeStationAvailabilities()
	{
		// A null where clause deletes every availability row and returns their count.
		return db().delete(TABLE_BIKESTATION_AVAILABILITY, null, null);
	}

	public long insertBikeStationAvailability(oBikeStationAvailability availability)
	{
		ContentValues values = new ContentValues();
		values.put(BIKESTATION_AVAILABILITY_ID, availability.getId());
		values.put(BIKESTATION_AVAILABILITY_TIME, availability.getTime());
		values.put(BIKESTATION_AVAILABILITY_REFERENCE, availability.getReference());
		values.put(BIKESTATION_AVAILABILITY_STATUS, availability.getStatus());
		values.put(BIKESTATION_AVAILABILITY_FREEBIKES, availability.getFreeBikes());
		values.put(BIKESTATION_AVAILABILITY_FREEPLACES, availability.getFreePlaces());
		values.put(BIKESTATION_AVAILABILITY_PLACEID, availability.getPlaceId());
		// The availability id is written as given, not left to SQLite.
		return db().insert(TABLE_BIKESTATION_AVAILABILITY, null, values);
	}

	public int removeAllCrowdSourcingEvents()
	{
		return db().delete(TABLE_CROWD_SOURCING, null, null);
	}

	/**
	 * Stores an event of the other users (dates in milliseconds).
	 */
	public long insertCrowdSourcingEvent(CrowdSourcingEvent event)
	{
		ContentValues values = new ContentValues();
		values.put(CROWD_SOURCING_ID, event.getEventId());
		values.put(CROWD_SOURCING_LATITUDE, event.getLatitude());
		values.put(CROWD_SOURCING_LONGITUDE, event.getLongitude());
		values.put(CROWD_SOURCING_EVENT_TYPE_ID, String.valueOf(event.getEventTypeId()));
		values.put(CROWD_SOURCING_END_VALIDITY_DATE, String.valueOf(event.getEndValidityDate()));
		values.put(CROWD_SOURCING_STREET_ID, String.valueOf(event.getStreetId()));
		values.put(CROWD_SOURCING_ROAD_NAME, event.getRoadName());
		values.put(CROWD_SOURCING_LAST_ASK_DATE, event.getLastAskDate());
		// CONFLICT_REPLACE: an event clashing on a unique key replaces the stored one. The type,
		// validity and street are written as text, the form the readers parse.
		return db().insertWithOnConflict(TABLE_CROWD_SOURCING, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * True when the user was already notified of the disruption.
	 */
	public boolean existsNotificationDisruptionHistory(int disruptionId)
	{
		// Matched on the disruption reference column, with the disruption id as the bound value.
		return count("SELECT COUNT(*) FROM NotificationDisruptionHistory WHERE notificationdisruptionhistorydisruptionref = ?", disruptionId) > 0;
	}

	/**
	 * Notes that the user is notified of the disruption now.
	 */
	public long insertNotificationDisruptionHistory(int disruptionId)
	{
		ContentValues history = new ContentValues();
		history.put(NOTIFICATION_HISTORY_NOTIFIED_DATE, nowDateString());
		// Two rows in order: a NotificationHistory row with the time, then a
		// NotificationDisruptionHistory row holding its id, marked not viewed. The second row's id
		// is returned.
		long historyId = db().insert(TABLE_NOTIFICATION_HISTORY, null, history);

		ContentValues values = new ContentValues();
		values.put(NOTIFICATION_DISRUPTION_HISTORY_NOTIFICATION_HISTORY_ID, historyId);
		values.put(NOTIFICATION_DISRUPTION_HISTORY_DISRUPTION_REF, disruptionId);
		values.put(NOTIFICATION_DISRUPTION_HISTORY_VIEWED, 0);
		return db().insert(TABLE_NOTIFICATION_DISRUPTION_HISTORY, null, values);
	}

	/**
	 * Notes the bytes downloaded by a service.
	 */
	public long insertServiceLog(String serviceName, String date, long bytes)
	{
		ContentValues values = new ContentValues();
		values.put(SERVICE_LOG_NAME, serviceName);
		values.put(SERVICE_LOG_DATE, date);
		values.put(SERVICE_LOG_BANDWIDTH_CONSUMPTION, bytes);
		// The date is stored as the given text and the byte count as a long.
		return db().insert(TABLE_SERVICE_LOG, null, values);
	}
}
