package fr.ixsator.android_v2.sqlite;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import fr.ixsator.android_v2.R;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Opens the app database and brings older schemas up to date. mContext is kept because the version
 * 5 step reads a city list from resources.
 */
public class DBSqlLite extends SQLiteOpenHelper {
	// Base Données
	private final Context mContext;

	/**
	 * Each block tests only _oldVersion, with no else, so one call runs every step after the
	 * stored version in ascending order. For example, _oldVersion 3 runs upgradeToVersion4 through
	 * upgradeToVersion44, and _newVersion never limits which steps run.
	 */
	@Override
	public void onUpgrade( SQLiteDatabase _db, int _oldVersion, int _newVersion ) {
		Log.i( "DBSqlLite", "Upgrading DB from version " + _oldVersion + " to " + _newVersion );

			// Keep these blocks in ascending order, because later steps alter tables that earlier
			// ones create. Version 3, for instance, adds columns to SynchronizeFavoriteJourney,
			// which version 2 creates. A new schema version goes after the last block, tested with
			// the next number.
			if( _oldVersion < 2 ) {
				upgradeToVersion2( _db );
			}

			if( _oldVersion < 3 ) {
				upgradeToVersion3( _db );
			}

			if( _oldVersion < 4 ) {
				upgradeToVersion4( _db );
			}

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

			if( _oldVersion < 13 ) {
				upgradeToVersion13( _db );
			}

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

			if( _oldVersion < 44 ) {
				upgradeToVersion44( _db );
			}

		// Runs once, after every schema step for this call, and gets the same version pair.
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
		// Every statement of this step sits in one try. The first statement that throws ends the
		// step there, the statements after it are not run, and onUpgrade still goes on to the next
		// step.
		try {
			// City
			_db.execSQL( "ALTER TABLE City ADD COLUMN cityadd INTEGER DEFAULT 0;" );

			// Street
			_db.execSQL( "ALTER TABLE Street ADD COLUMN streetadd INTEGER DEFAULT 0;" );

			// Place
			_db.execSQL( "ALTER TABLE Place ADD COLUMN placelpimportid INTEGER DEFAULT 0;" );

			// User
			_db.execSQL( "ALTER TABLE User ADD COLUMN userpassword TEXT;" );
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
			// Added with no default, so existing RecordedTime rows read null in both new columns.
			_db.execSQL( "ALTER TABLE RecordedTime ADD COLUMN recordedtimefavoritedisruptionavailability TEXT NULL;" );

			//NotificationHistory
			_db.execSQL( "CREATE TABLE NotificationHistory (notificationhistoryid INTEGER PRIMARY KEY, notificationhistorynotifieddate TEXT NULL); " );

			//NotificationDisruptionHistory
			_db.execSQL( "CREATE TABLE NotificationDisruptionHistory (notificationdisruptionhistoryid INTEGER PRIMARY KEY" +
					", notificationdisruptionhistorynotificationhistoryid INTEGER DEFAULT 0, notificationdisruptionhistorydisruptionref INTEGER DEFAULT 0" +
					", notificationdisruptionhistoryviewed INTEGER DEFAULT 0); " );

			// JourneyDetailedSection
			_db.execSQL( "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionstartdatetype INTEGER DEFAULT 0;" );
			_db.execSQL( " ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionenddatetype INTEGER DEFAULT 0;" );

			// JourneyDetailedStep
			_db.execSQL( "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepstartdatetype INTEGER DEFAULT 0;" );
			_db.execSQL( " ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstependdatetype INTEGER DEFAULT 0;" );

			// JourneyDetailed
			_db.execSQL( "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedmodeid INTEGER NULL;" );

			// Journey
			_db.execSQL( "ALTER TABLE Journey ADD COLUMN journeyplantripresponse BLOB NULL;" );
			// Existing Journey rows read 0 here, and journeyplantripresponse is null for them.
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
		try {
			// JourneyDetailed
			_db.execSQL( "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedprice TEXT NULL;" );

			// JourneyDetailedSection
			_db.execSQL( "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionvehiclejourneyref INTEGER DEFAULT 0;" );
			// Existing sections read 0 in the integer columns added here and null in the TEXT
			// ones.
			_db.execSQL( "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionislastvehiclejourney INTEGER DEFAULT 0;" );
			_db.execSQL( "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionprice TEXT NULL;" );
			_db.execSQL( "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiondirection INTEGER DEFAULT 0;" );
			_db.execSQL( "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionlaststopid INTEGER DEFAULT 0;" );

			// SynchronizeFavoriteJourney
			_db.execSQL( "ALTER TABLE SynchronizeFavoriteJourney ADD COLUMN synchronizefavoritetrackedtripid INTEGER DEFAULT 0;" );
			_db.execSQL( "ALTER TABLE SynchronizeFavoriteJourney ADD COLUMN synchronizefavoritejourneyjourneydetailedid INTEGER DEFAULT 0;" );
			_db.execSQL( "ALTER TABLE SynchronizeFavoriteJourney ADD COLUMN synchronizefavoritejourneychildjourneydetailedid INTEGER DEFAULT 0;" );

			//RecordedTime
			_db.execSQL( "ALTER TABLE RecordedTime ADD COLUMN recordedtimetrackingavailability TEXT NULL;" );

			//JourneyDetailedStep
			_db.execSQL( "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepstartname TEXT NULL;" );
			_db.execSQL( " ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstependname TEXT NULL;" );
			_db.execSQL( "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepstartcityname TEXT NULL;" );
			_db.execSQL( " ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstependcityname TEXT NULL;" );

			//Stop
			_db.execSQL( "ALTER TABLE Stop ADD COLUMN stoplogicalname TEXT NULL;" );

			//Journey
			_db.execSQL( "ALTER TABLE Journey ADD COLUMN journeytrackingparentjourneyid INTEGER DEFAULT 0;" );
			// Both numbers are stored as TEXT and are null on existing journeys.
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
		try {
			// Street
			_db.execSQL( "ALTER TABLE Street ADD COLUMN streetstartnumber INTEGER DEFAULT 0;" );
			// Existing streets read 0 for both numbers and null for the phonetic name.
			_db.execSQL( "ALTER TABLE Street ADD COLUMN streetendnumber INTEGER DEFAULT 0;" );
			_db.execSQL( "ALTER TABLE Street ADD COLUMN streetnamephonetic TEXT NULL;" );

			// User
			_db.execSQL( " ALTER TABLE User ADD COLUMN usertimedelta INTEGER DEFAULT 0;" );
			_db.execSQL( " ALTER TABLE User ADD COLUMN userlasttimeuse TEXT NULL;" );

			//Stop
			_db.execSQL( "ALTER TABLE Stop ADD COLUMN stopnamephonetic TEXT NULL;" );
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
		try {
			//Stop
			_db.execSQL( "ALTER TABLE Stop ADD COLUMN stopwithinperimeter INTEGER DEFAULT 0;" );
			// Only stops in a city that has at least one Street row get 1; GROUP BY lists each
			// such city once. Every other stop keeps the column default of 0.
			_db.execSQL( "UPDATE Stop SET stopwithinperimeter=1 WHERE stopcityid IN (SELECT cityid FROM City INNER JOIN Street ON cityid=streetcityid GROUP BY cityid);" );

			//Db
			_db.execSQL( "ALTER TABLE Db ADD COLUMN dbappversion TEXT NULL;" );

			// Must run after the ADD COLUMN above, since it writes stopwithinperimeter. It only
			// sets more stops to 1 and never clears the ones marked by the query above.
			upgradeToVersion5Additionnal( _db, mContext );
		} catch ( Exception c ) {}
	} // upgradeToVersion5

	// Marque comme étant dans le périmètre les arrêts des villes listées en ressource.
	public static void upgradeToVersion5Additionnal( SQLiteDatabase _db, Context _context ) {
		// Static so it can be called with any context. _context must not be null, and
		// upgradeToVersion5 passes mContext.
		Resources r = _context.getResources();

		// An empty resource array leaves every stop as it is.
		int[] cityIds = r.getIntArray( R.array.specific_cities_proximity );
		// This guard is needed because the placeholder list always starts with one "?". With no
		// ids, the statement would have one parameter and no value to bind.
		if( cityIds.length > 0 ) {
			// Un paramètre lié par ville
			StringBuilder placeholders = new StringBuilder( "?" );
			// Starts at 1 because the first "?" is already in the builder. For ids {12, 40, 7} the
			// list is "?,?,?".
			for( int i = 1; i < cityIds.length; i++ ) {
				placeholders.append( ",?" );
			}
			// execSQL binds Object values, so the int[] is boxed to Integer[]. Values bind in
			// array order, one per placeholder.
			_db.execSQL( "UPDATE Stop SET stopwithinperimeter=1 WHERE stopcityid IN (" + placeholders + ");", ArrayUtils.toObject( cityIds ) );
		}
	}// upgradeToVersion5Additionnal

	// Version 5 -> 6
	// - Nouvelle colonne dans :
	// 		- JourneyDetailed => boolean journeyDetailedIsPlanned
	private void upgradeToVersion6( SQLiteDatabase _db ) {
		try {
			//JourneyDetailed
			_db.execSQL( "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedisplanned INTEGER DEFAULT 0;" );
		} catch ( Exception c ) {}
	} // upgradeToVersion6

	// Version 6 -> 7
	// - Nouvelle table :
	// 		- TripPoint
	private void upgradeToVersion7( SQLiteDatabase _db ) {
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
		try {
			// Journey
			_db.execSQL( "ALTER TABLE Journey ADD COLUMN journeyistracked INTEGER DEFAULT 0;" );

			// JourneyDetailed
			_db.execSQL( "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedistracked INTEGER DEFAULT 0;" );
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
		try {
			//JourneyDetailedSection
			_db.execSQL( "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiondiversion TEXT NULL;" );
			_db.execSQL( "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiongeometry TEXT NULL;" );
		} catch ( Exception c ) {}
	} // upgradeToVersion9

	// Version 9 -> 10
	// - Nouvelles tables :
	// 		- CrowdSourcing & UserSourcing
	// - Nouvelles colonnes dans :
	// 		- JourneyDetailedStep => journeyDetailedStepStreetSectionId
	private void upgradeToVersion10( SQLiteDatabase _db ) {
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
		try {
			// User
			_db.execSQL( " ALTER TABLE User ADD COLUMN userstreetid INTEGER DEFAULT 0;" );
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
		try {
			// JourneyDetailedStep
			_db.execSQL( "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepgeometry TEXT NULL;" );
			// Existing steps read 0 for both directions and null for the geometry.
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
		try {
			// FavoriteStop
			_db.execSQL( "DELETE FROM FavoriteStop" );
			// Rows added later get 0 here unless the insert sets a value.
			_db.execSQL( "ALTER TABLE FavoriteStop ADD COLUMN favoritestopstopid INTEGER DEFAULT 0;" );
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
}
