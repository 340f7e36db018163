package fr.ixsator.android_v2.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fr.ixsator.android_v2.log.Logger;

/**
 * Rows the application needs in a new database before the network reference data is downloaded.
 * The reference data itself (cities, stops, lines...) comes from the full download
 * (DataBaseDownloadActivity) and the patches (DataBasePatchActivity).
 */
public class DBSqlLiteData
{
	private static final String TAG = "DBSqlLiteData";

	/**
	 * Flavour flag read by DialogBox and SelectAdapter2: true only for the Moovizy build.
	 */
	public static boolean isMoovisy = false;

	/**
	 * Called by DBSqlLite.onCreate, inside the creation transaction, once every table exists.
	 */
	public static void populate(SQLiteDatabase db)
	{
		insertRequiredRows(db);
		Logger.getLogger().d(TAG, "Initial rows inserted");
	}

	/**
	 * Called at the end of DBSqlLite.onUpgrade, after every schema step.
	 */
	public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Like the upgrade steps, a failure here must not abort the upgrade.
		try
		{
			insertRequiredRows(db);
			Logger.getLogger().d(TAG, "Initial rows checked after upgrade " + oldVersion + " -> " + newVersion);
		}
		catch (Exception e)
		{
			Logger.getLogger().e(TAG, "Initial rows not checked after upgrade", e);
		}
	}

	/**
	 * The transport modes the code names, and the single rows of State and RecordedTime, which
	 * the services and screens read and update (added only when the table is empty).
	 */
	private static void insertRequiredRows(SQLiteDatabase db)
	{
		insertMissingTransportModes(db);

		if (isEmpty(db, DBSqlLite.TABLE_STATE))
		{
			ContentValues values = new ContentValues();
			values.put(DBSqlLite.STATE_DATA, 0);
			values.put(DBSqlLite.STATE_GPS, 0);
			values.put(DBSqlLite.STATE_GPSSTATUS, 0);
			values.put(DBSqlLite.STATE_NETWORK, 0);
			values.put(DBSqlLite.STATE_BATTERY, 0);
			db.insert(DBSqlLite.TABLE_STATE, null, values);
		}

		if (isEmpty(db, DBSqlLite.TABLE_RECORDED_TIME))
		{
			ContentValues values = new ContentValues();
			values.putNull(DBSqlLite.RECORDED_TIME_BIKESTATION_AVAILABILITY);
			db.insert(DBSqlLite.TABLE_RECORDED_TIME, null, values);
		}
	}

	/**
	 * Transport modes named by the code: the filters (settings.TransportMode) and the line order
	 * (tool.Sort, which needs METRO, TRAM, BUS, CAR, SCOLAIRE and TRAIN), with their label.
	 */
	private static final String[][] TRANSPORT_MODES = {
			{ "BUS", "Bus" }, { "METRO", "Métro" }, { "TRAM", "Tram" }, { "VELOV", "Vélo en libre-service" }, { "TER", "TER" },
			{ "VELO", "Vélo" }, { "VOITURE", "Voiture" }, { "TGV", "TGV" }, { "BOAT", "Bateau" }, { "CAR", "Car" },
			{ "TRAIN", "Train" }, { "TAD", "Transport à la demande" }, { "FUNICULAIRE", "Funiculaire" }, { "SCOLAIRE", "Scolaire" } };

	/**
	 * Adds the transport modes of TRANSPORT_MODES the reference data does not hold (new id).
	 */
	public static void insertMissingTransportModes(SQLiteDatabase db)
	{
		for (String[] mode : TRANSPORT_MODES)
		{
			db.execSQL("INSERT INTO TransportMode (transportmodename, transportmodetext) SELECT ?, ?"
					+ " WHERE NOT EXISTS (SELECT 1 FROM TransportMode WHERE transportmodename = ?)", new Object[] { mode[0], mode[1], mode[0] });
		}
	}

	private static boolean isEmpty(SQLiteDatabase db, String table)
	{
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
		try
		{
			return !c.moveToFirst() || c.getInt(0) == 0;
		}
		finally
		{
			c.close();
		}
	}
}
