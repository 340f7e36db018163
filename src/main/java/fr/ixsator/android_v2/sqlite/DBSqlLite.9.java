package fr.ixsator.android_v2.sqlite;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import fr.ixsator.android_v2.log.Logger;

/**
 * Schema migrations for the local SQLite store. Each upgradeToVersionN moves the schema one step
 * and relies on tables from earlier steps; for example, v21 and v23 alter ODHistory, which v14
 * creates. Every SQL error is swallowed, so no step throws to its caller.
 */
public class DBSqlLite extends SQLiteOpenHelper
{
	/**
	 * Creates ODHistory already holding the street number and coordinate columns that v21 and v23
	 * add again. On a database whose table came from here, those later ALTERs fail and are
	 * ignored.
	 */
	private void upgradeToVersion14(SQLiteDatabase db)
	{
		try {
			//v14
			db.execSQL("CREATE TABLE ODHistory (odhistoryid INTEGER PRIMARY KEY AUTOINCREMENT, odhistoryodid INTEGER NULL, odhistoryodtype INTEGER NULL, odhistorycount INTEGER NULL, odhistorytimestamp INTEGER NULL, odhistorystreetnumber INTEGER NULL, odhistorylatitude TEXT NULL, odhistorylongitude TEXT NULL);");

		} catch (Exception exception) {
		}
	}

	private void upgradeToVersion15(SQLiteDatabase db)
	{
		// One try wraps all six statements, so the first failure skips every later statement and
		// the success log. A column that already exists is one such failure.
		try {
			//v15
			db.execSQL("ALTER TABLE Disruption ADD COLUMN disruptionbeginvaliditydatems INTEGER DEFAULT 0;");
			db.execSQL("ALTER TABLE Disruption ADD COLUMN disruptionendvaliditydatems INTEGER DEFAULT 0;");
			db.execSQL("ALTER TABLE Disruption ADD COLUMN disruptionmaxseverity INTEGER DEFAULT 0;");
			db.execSQL("ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedsteppathtype TEXT NULL;");
			db.execSQL("ALTER TABLE DisruptionEvent ADD COLUMN disruptioneventidrecord INTEGER NULL;");
			db.execSQL("ALTER TABLE DisruptionEvent ADD COLUMN disruptioneventvalue INTEGER NULL;");
			
			// Reached only when all six statements succeeded.
			Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v15");
			} catch (Exception exception) {
		}
	}
	
	private void upgradeToVersion16(SQLiteDatabase db)
	{
		try {
			//v16
			db.execSQL("ALTER TABLE Tracking ADD COLUMN trackingpursued INTEGER DEFAULT 0;");
			db.execSQL("ALTER TABLE Transport ADD COLUMN transporttransportid TEXT NULL;");
			db.execSQL("ALTER TABLE Network ADD COLUMN networktransportid TEXT NULL;");
			
			Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v16");
			} catch (Exception exception) {
		}
	}
	
	private void upgradeToVersion17(SQLiteDatabase db)
	{
		try {
			//v17
			db.execSQL("ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedrequesturl TEXT NULL;");
			
			Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v17");
			} catch (Exception exception) {
		}
	}
	
	private void upgradeToVersion18(SQLiteDatabase db)
	{
		// SynchronizeFavoriteBikeStation has no primary key, so duplicate rows are accepted.
		try {
			//v18
			db.execSQL("CREATE TABLE SynchronizeFavoriteBikeStation (synchronizefavoritebikestationid INTEGER DEFAULT 0, synchronizefavoritebikestationadd INTEGER DEFAULT 0);");
			db.execSQL("ALTER TABLE FavoriteBikeStation ADD COLUMN favoritebikestationserverid INTEGER DEFAULT 0;");
			
			Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v18");
			} catch (Exception exception) {
		}
	}
	
	private void upgradeToVersion19(SQLiteDatabase db)
	{
		try {
			//v19
			db.execSQL("ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionisdateextended INTEGER DEFAULT 0;");
			
			Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v19");
			} catch (Exception exception) {
		}
	}
	
	private void upgradeToVersion20(SQLiteDatabase db)
	{
		try {
			//v20
			db.execSQL("CREATE TABLE LineHistory (linehistoryid INTEGER PRIMARY KEY AUTOINCREMENT, linehistorylineid INTEGER NULL, linehistorycount INTEGER NULL, linehistorytimestamp INTEGER NULL);");
			
			Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v20");
			} catch (Exception exception) {
		}
	}
	
	private void upgradeToVersion21(SQLiteDatabase db)
	{
		try {
			//v21
			db.execSQL("ALTER TABLE FavoriteStreet ADD COLUMN favoritestreetnumber TEXT NULL;");
			db.execSQL("ALTER TABLE FavoriteStreet ADD COLUMN favoritestreetlatitude TEXT NULL;");
			db.execSQL("ALTER TABLE FavoriteStreet ADD COLUMN favoritestreetlongitude TEXT NULL;");
			// If ODHistory already has this column, the ALTER fails. Since it is the last
			// statement in the block, only the log below is skipped.
			db.execSQL("ALTER TABLE ODHistory ADD COLUMN odhistorystreetnumber INTEGER NULL;");
			
			Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v21");
			} catch (Exception exception) {
		}
	}
	
	private void upgradeToVersion22(SQLiteDatabase db)
	{
		try {
			//v22
			db.execSQL("ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionattributes TEXT NULL;");
			
			Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v22");
			} catch (Exception exception) {
		}
	}
	
	private void upgradeToVersion23(SQLiteDatabase db)
	{
		// When ODHistory came from v14, the first ALTER fails because the column exists, so the
		// second ALTER and the log are skipped. The table still ends up with both columns.
		try {
			//v23
			db.execSQL("ALTER TABLE ODHistory ADD COLUMN odhistorylatitude TEXT NULL;");
			db.execSQL("ALTER TABLE ODHistory ADD COLUMN odhistorylongitude TEXT NULL;");
			
			Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v23");
			} catch (Exception exception) {
		}
	}
	
	/**
	 * Each statement sits in its own try, so one failure does not stop the rest, and the v24 log
	 * is always written.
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
		
		
		// The DROP fails when the table is absent, but its own try lets the CREATE below still
		// run. Every saved favorite street is discarded.
		try {
			db.execSQL("DROP TABLE FavoriteStreet");
		} catch (Exception exception) {
		}
		
		try {
			// favoritestreetprimaryid becomes the key. favoritestreetid is a plain column
			// defaulting to 0 with no uniqueness rule. The number and coordinate columns from v21
			// are part of the new table.
			db.execSQL("CREATE TABLE FavoriteStreet (favoritestreetprimaryid INTEGER PRIMARY KEY AUTOINCREMENT, favoritestreetid INTEGER DEFAULT 0, favoritestreetserverid INTEGER DEFAULT 0, favoritestreetnumber TEXT NULL, favoritestreetlatitude TEXT NULL, favoritestreetlongitude TEXT NULL);");
		} catch (Exception exception) {
		}
		
		//Users
		
		//Rue de travail
		try {
			db.execSQL(" ALTER TABLE User ADD COLUMN userworkstreetid INTEGER DEFAULT 0;");
		} catch (Exception exception) {
		}
		
		//Numero de rue de travaille
		try {
			db.execSQL(" ALTER TABLE User ADD COLUMN userworkstreetnumber INTEGER DEFAULT 0;");
		} catch (Exception exception) {
		}
		
		// Existing users read 0 for both work and home type.
		try {
			db.execSQL(" ALTER TABLE User ADD COLUMN userworktype INTEGER DEFAULT 0;");
		} catch (Exception exception) {
		}
		
		try {
			db.execSQL(" ALTER TABLE User ADD COLUMN userhometype INTEGER DEFAULT 0;");
		} catch (Exception exception) {
		}
		
		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v24");
	}
	
	private void upgradeToVersion25(SQLiteDatabase db)
	{
		// Same single-try pattern as v15: if userhomelat already exists, the three columns after
		// it are not added.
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
	 * From here on, each statement runs through protectExecSQL. A failing statement does not stop
	 * the next one, and the success log is written even if every statement failed.
	 */
	private void upgradeToVersion26(SQLiteDatabase db)
	{
		//v26
		protectExecSQL(db, "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedcachedata TEXT NULL;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepdirection INTEGER DEFAULT 0;");
		
		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v26");
	}
	
	private void upgradeToVersion27(SQLiteDatabase db)
	{
		//v27
		protectExecSQL(db, "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedplantripresponse BLOB NULL;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailednum INTEGER DEFAULT 0;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedsynthesisnum INTEGER DEFAULT 0;");
		
		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v27");
	}
	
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
	
	private void upgradeToVersion30(SQLiteDatabase db)
	{
		//v30
		protectExecSQL(db, "ALTER TABLE ParkingAvailability ADD COLUMN parkingavailabilityplaceid INTEGER NULL;");
		// This table is dropped and recreated unchanged in v35.
		protectExecSQL(db, "CREATE TABLE pinedfavorite (pinedfavoriteid INTEGER PRIMARY KEY AUTOINCREMENT, pinedfavoritetrippointid INTEGER DEFAULT 0, pinedfavoritelineid INTEGER DEFAULT 0, pinedfavoritesensid INTEGER NULL, pinedfavoritetype INTEGER NULL, pinedfavoriteposition INTEGER NULL);");
		protectExecSQL(db, "CREATE TABLE publictransitfavorite (publictransitid INTEGER PRIMARY KEY AUTOINCREMENT, publictransitfavoriteid INTEGER DEFAULT 0, publictransitfavoritelineid INTEGER DEFAULT 0, publictransitfavoritesensid INTEGER DEFAULT 0);");
		protectExecSQL(db, "ALTER TABLE FavoriteParking ADD COLUMN favoriteparkingserverid INTEGER DEFAULT 0;");
		
		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v30");
	}
	
	private void upgradeToVersion31(SQLiteDatabase db)
	{
		//v31
		protectExecSQL(db, " ALTER TABLE User ADD COLUMN userdeviceid TEXT NULL;");

		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v31");
	}
	
	private void upgradeToVersion32(SQLiteDatabase db)
	{
		//v32
		protectExecSQL(db, "CREATE TABLE NotificationAlert (notificationalertid INTEGER PRIMARY KEY AUTOINCREMENT, directionline INTEGER DEFAULT 0, lineid INTEGER DEFAULT 0 );");
		
		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v32");
	}
	
	private void upgradeToVersion33(SQLiteDatabase db)
	{
		//v33
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionisdisrupted INTEGER DEFAULT 0;");
		
		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v33");
	}
	
	private void upgradeToVersion34(SQLiteDatabase db)
	{
		//v34
		protectExecSQL(db, "DROP TABLE Position");
		// The DROP above discards all stored positions. If Position did not exist, that failure is
		// ignored and this CREATE still runs. Coordinates, altitude, speed and bearing are stored
		// as REAL here.
		protectExecSQL(db, "CREATE TABLE Position (positionid INTEGER PRIMARY KEY AUTOINCREMENT, positiongmttimestamp VARCHAR, positionlatitude REAL, positionlongitude REAL, positionaltitude REAL, positionaccuracy REAL, positionspeed REAL, positionbearing REAL);");
		
		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v34");
	}
	
	private void upgradeToVersion35(SQLiteDatabase db)
	{
		//v35 Update PinedFavorite table
		protectExecSQL(db, "DROP TABLE pinedfavorite");
		// The column list is the same as in v30, so the only lasting effect of this step is that
		// every pinned favorite row is removed.
		protectExecSQL(db, "CREATE TABLE pinedfavorite (pinedfavoriteid INTEGER PRIMARY KEY AUTOINCREMENT, pinedfavoritetrippointid INTEGER DEFAULT 0, pinedfavoritelineid INTEGER DEFAULT 0, pinedfavoritesensid INTEGER NULL, pinedfavoritetype INTEGER NULL, pinedfavoriteposition INTEGER NULL);");
		
		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v35");
	}
	
	private void upgradeToVersion36(SQLiteDatabase db)
	{
		//v36 Update DisruptionLine table
		protectExecSQL(db, "DROP TABLE DisruptionLine");
		// The DROP above discards every DisruptionLine row before the table is rebuilt with this
		// column list.
		protectExecSQL(db, "CREATE TABLE DisruptionLine (disruptionlineid INTEGER PRIMARY KEY AUTOINCREMENT, disruptionlinedisruptionid INTEGER NULL, disruptionlinelineid INTEGER NULL, disruptionlineservicelevelid INTEGER NULL, disruptionlinesens INTEGER NULL, disruptionlineservicelevelname TEXT NULL); ");
		
		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v36");
	}
	
	private void upgradeToVersion37(SQLiteDatabase db)
	{
		//v37
		protectExecSQL(db, " ALTER TABLE User ADD COLUMN userservertime TEXT NULL;");

		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v37");
	}
	
	private void upgradeToVersion38(SQLiteDatabase db)
	{
		//v38
		protectExecSQL(db, "CREATE TABLE RoadTrafficAsset (roadtrafficassetId INTEGER PRIMARY KEY AUTOINCREMENT, roadtrafficassetidentifier TEXT NULL, roadtrafficassetlatitude TEXT NULL, roadtrafficassetlongitude TEXT NULL, roadtrafficassetupdateddate TEXT NULL, roadtrafficassetroadname TEXT NULL, roadtrafficassetstate TEXT NULL, roadtrafficassetdescription TEXT NULL);");
		protectExecSQL(db, "CREATE TABLE RoadTrafficEvent (roadtrafficeventId INTEGER PRIMARY KEY AUTOINCREMENT, roadtrafficeventidentifier TEXT NULL, roadtrafficeventlatitude TEXT NULL, roadtrafficeventlongitude TEXT NULL, roadtrafficeventstarttime TEXT NULL, roadtrafficeventendtime TEXT NULL, roadtrafficeventroadname TEXT NULL, roadtrafficeventtype TEXT NULL, roadtrafficeventdescription TEXT NULL);");

		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v38");
	}
	
	private void upgradeToVersion39(SQLiteDatabase db)
	{
		//v39
		protectExecSQL(db, "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedsteptrafficstate INTEGER DEFAULT 0;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedsteppathsubtype TEXT NULL;");
		
		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v39");
	}
	
	/**
	 * Where TrackingNotification came from v29, both columns already exist. Each ALTER fails on
	 * its own, is ignored, and does not block the other.
	 */
	private void upgradeToVersion40(SQLiteDatabase db)
	{
		//v40
		protectExecSQL(db, "ALTER TABLE TrackingNotification ADD COLUMN trackingnotificationtrippointid INTEGER DEFAULT 0;");
		protectExecSQL(db, "ALTER TABLE TrackingNotification ADD COLUMN trackingnotificationtrippointtype INTEGER DEFAULT 0;");
		
		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v40");
	}
	/**
	 * CrowdSourcingAsked has one nullable column and no key, so the same id can be stored more
	 * than once.
	 */
	private void upgradeToVersion41(SQLiteDatabase db)
	{
		//v41
		protectExecSQL(db, "CREATE TABLE CrowdSourcingAsked (crowdsourcingaskedId INTEGER NULL);");
		
		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v41");
	}
	
	private void upgradeToVersion42(SQLiteDatabase db)
	{
		//v42
		protectExecSQL(db, "ALTER TABLE Tracking ADD COLUMN trackinglasttoofardate TEXT NULL;");

		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v42");
	}
	
	private void upgradeToVersion43(SQLiteDatabase db)
	{
		//v43
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectioncovpurl TEXT NULL;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectioncovpdriverimage TEXT NULL;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectioncovpdrivername TEXT NULL;");
		// Existing rows, and inserts that leave these out, read -1 for free places and for trip
		// price further down, not 0.
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectioncovpfreeplaces INTEGER DEFAULT -1;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectioncovpopertaingdayimage TEXT NULL;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectioncovpopertaingdaytext TEXT NULL;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectioncovpprovidername TEXT NULL;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectioncovproundtrip TEXT NULL;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectioncovptripprice INTEGER DEFAULT -1;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectioncovptype TEXT NULL;");
		
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionstartname TEXT NULL;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionstartcityname TEXT NULL;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionstartlatitude TEXT NULL;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionstartlongitude TEXT NULL;");
		
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionendname TEXT NULL;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionendcityname TEXT NULL;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionendlatitude TEXT NULL;");
		protectExecSQL(db, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionendlongitude TEXT NULL;");

		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v43");
	}
	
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
		try
		{
			db.execSQL(statement);
		}catch(Exception e)
		{
		}
	}
}
