package fr.ixsator.android_v2.sqlite;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import fr.ixsator.android_v2.log.Logger;

/**
 * This class create the database
 * 
 */
public class DBSqlLite extends SQLiteOpenHelper {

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
	
		// Each table is created only when the database file is new. SQLiteOpenHelper does not call
		// onCreate for an existing file, so a column or table added here does not appear on
		// devices that already have the database. Keep one statement per execSQL call, because
		// execSQL does not run several statements separated by semicolons.
		db.execSQL("CREATE TABLE CategoryPlace (" 
				+ "categoryplaceid INTEGER NULL, " 
				+ "categoryplacetype INTEGER NULL);");
	
		// Line, Network and Transport store their pictures as BLOB inside the database, so each
		// such row carries the full image bytes. Select these columns only when they are needed.
		db.execSQL("CREATE TABLE Line (" 
				+ "lineid INTEGER PRIMARY KEY, " 
				+ "linenetworkid INTEGER NULL, " 
				+ "linetransportmodeid INTEGER NULL, "
				+ "linetransportid INTEGER NULL, "
				+ "linename TEXT NULL, "
				+ "linenumber TEXT NULL, "
				+ "linepicture BLOB NULL, "
				+ "linemapurl TEXT NULL);");
	
		// LineStop has no key, so the same stop can be listed twice for one line and direction.
		// SQLite returns rows in no guaranteed order, so stop order has to come from ORDER BY on
		// linestoporder.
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
	
		// usermail is the only NOT NULL column, so an insert without it fails. There is no key, so
		// nothing prevents a second row with the same address.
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
				
		// Unlike most tables, Position stores coordinates and speed as REAL, so numeric
		// comparisons work without a cast. VARCHAR gets TEXT affinity, so the timestamp compares
		// as text.
		db.execSQL("CREATE TABLE Position (" 
				+ "positionid INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ "positiongmttimestamp VARCHAR, "
				+ "positionlatitude REAL, "
				+ "positionlongitude REAL, "
				+ "positionaltitude REAL, "
				+ "positionaccuracy REAL, "
				+ "positionspeed REAL, "
				+ "positionbearing REAL);");
	
		// Every column is NOT NULL and none has a default. An insert that leaves out any of the
		// five values fails with a constraint error.
		db.execSQL("CREATE TABLE State (" 
				+ "statedata INTEGER NOT NULL, " 
				+ "stategps INTEGER NOT NULL, " 
				+ "stategpsstatus INTEGER NOT NULL, " 
				+ "statenetwork INTEGER NOT NULL, "
				+ "statebattery INTEGER NOT NULL);");
	
		// RecordedTime has no key, so nothing restricts it to a single row. An update without a
		// WHERE clause changes every stored row.
		db.execSQL("CREATE TABLE RecordedTime (" 
				+ "recordedtimebikestationavailability TEXT NULL, " 
				+ "recordedtimeparkingavailability TEXT NULL, "
				+ "recordedtimedisruptionavailability TEXT NULL, "
				+ "recordedtimedisruptioneventsavailability TEXT NULL, "
				+ "recordedtimefavoritedisruptionavailability TEXT NULL, "
				+ "recordedtimetrackingavailability TEXT NULL, "
				+ "recordedtimeroadeventsavailability TEXT NULL);");
		
		// AUTOINCREMENT keeps ids from being reused after deletion; the last value is kept in
		// sqlite_sequence. An id of a deleted journey held in another table never matches a later
		// journey.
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
	
		// Modes has no key, so several rows may share one modesid, one per transportmode id.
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
	

		// No FOREIGN KEY clause is declared here or in any table of this schema. Deleting a
		// JourneyDetailed row leaves its sections and their steps in place, so removal has to be
		// done table by table in code. The two covp columns that default to -1 read back -1, not
		// 0, when an insert omits them, so 0 remains a real stored value.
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
	
		// The Favorite tables with only an AUTOINCREMENT id and a server id defaulting to 0 hold a
		// local row per favorite. A server id of 0 is what an insert without that column stores.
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
	
		// Latitude and longitude are TEXT here, as in Stop, Place, Journey and most other tables.
		// A number written into such a column is stored as text, and comparing it with a numeric
		// literal compares text, so '10.5' sorts before '9.2'. Cast to REAL before range filtering
		// or sorting.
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
	
		// This INTEGER PRIMARY KEY has no AUTOINCREMENT, so when the row with the highest id is
		// deleted, that id can be assigned again to the next insert.
		db.execSQL("CREATE TABLE ServiceLog (" 
				+ "servicelogid INTEGER PRIMARY KEY, " 
				+ "servicelogname TEXT NULL, " 
				+ "servicelogdate TEXT NULL, " 
				+ "servicelogbandwidthconsumption INTEGER NULL);");
	
		// None of the Synchronize tables has a key, so the same id can be queued more than once.
		// Removing an entry by id removes every copy.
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
	
		// disruptioneventtypetypeid defaults to 0. The DisruptionEventType key is assigned
		// starting at 1 when none is given, so an event inserted without a type matches no type
		// row.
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
	
		db.execSQL("CREATE TABLE NotificationHistory (" 
				+ "notificationhistoryid INTEGER PRIMARY KEY, " 
				+ "notificationhistorynotifieddate TEXT NULL); ");
	
	
		// The reference columns default to 0. An automatically assigned key is always 1 or more,
		// so 0 never matches an existing NotificationHistory row.
		db.execSQL("CREATE TABLE NotificationDisruptionHistory (" 
				+ "notificationdisruptionhistoryid INTEGER PRIMARY KEY, " 
				+ "notificationdisruptionhistorynotificationhistoryid INTEGER DEFAULT 0, "
				+ "notificationdisruptionhistorydisruptionref INTEGER DEFAULT 0, "
				+ "notificationdisruptionhistoryviewed INTEGER DEFAULT 0); ");
	
		db.execSQL("CREATE TABLE SynchronizeFavoriteJourney (" 	
				+ "synchronizefavoritejourneyjourneyid INTEGER DEFAULT 0, " 
				+ "synchronizefavoritejourneyplantripid INTEGER DEFAULT 0, " 
				+ "synchronizefavoritejourneysubscriptionid INTEGER DEFAULT 0, " 
				+ "synchronizefavoritejourneyistracked INTEGER DEFAULT 0, " 
				+ "synchronizefavoritejourneyadd INTEGER DEFAULT 0, " 
				+ "synchronizefavoritetrackedtripid INTEGER DEFAULT 0, " 
				+ "synchronizefavoritejourneyjourneydetailedid INTEGER DEFAULT 0, " 
				+ "synchronizefavoritejourneychildjourneydetailedid INTEGER DEFAULT 0);");
	
		// With no key, the same trippointid and trippointtype pair can be stored several times.
		// Replacing rows needs an explicit delete first.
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
	
		// Here the id is an INTEGER PRIMARY KEY, so inserting a second row with an existing id
		// fails with a constraint error. TripPoint has no key and accepts the same id twice.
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
		
		// crowdsourcingId differs in case from the other column names. SQLite identifiers are
		// case-insensitive, so queries may spell it in any case.
		db.execSQL("CREATE TABLE CrowdSourcing (" 
				+ "crowdsourcingId INTEGER PRIMARY KEY, " 
				+ "crowdsourcinglatitude TEXT NULL, " 
				+ "crowdsourcinglongitude TEXT NULL, " 
				+ "crowdsourcingeventtypeid TEXT NULL, " 
				+ "crowdsourcingvaliditydate TEXT NULL, " 
				+ "crowdsourcingstreetid TEXT NULL, "
				+ "crowdsourcingroadname TEXT NULL, "
				+ "crowdsourcinglastaskdate INTEGER NULL);");
		
		// The single column is nullable and has no key, so NULL and repeated ids are both
		// accepted. A membership check has to tolerate several matching rows.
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
	
		// odhistorycount and odhistorytimestamp are nullable with no default. Incrementing a NULL
		// count yields NULL, so insert an explicit starting value.
		db.execSQL("CREATE TABLE ODHistory (" 
				+ "odhistoryid INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ "odhistoryodid INTEGER NULL, "
				+ "odhistoryodtype INTEGER NULL, "
				+ "odhistorycount INTEGER NULL, "
				+ "odhistorytimestamp INTEGER NULL, "
				+ "odhistorystreetnumber INTEGER NULL, "
				+ "odhistorylatitude TEXT NULL, "
				+ "odhistorylongitude TEXT NULL);");
		
		// linehistorycount has the same rule as odhistorycount: a NULL count stays NULL when
		// incremented.
		db.execSQL("CREATE TABLE LineHistory (" 
				+ "linehistoryid INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ "linehistorylineid INTEGER NULL, "
				+ "linehistorycount INTEGER NULL, "
				+ "linehistorytimestamp INTEGER NULL);");
		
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
		
		// pinedfavoriteposition is nullable and has no uniqueness rule. Two pins can share a
		// position, and display order needs an explicit ORDER BY.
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
		
		// The lineid column has the same name as Line.lineid, and directionline does not follow
		// the table-name prefix used elsewhere. A join with Line must qualify lineid, otherwise
		// SQLite reports an ambiguous column name.
		db.execSQL("CREATE TABLE NotificationAlert ("
				+ "notificationalertid INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ "directionline INTEGER DEFAULT 0, "
				+ "lineid INTEGER DEFAULT 0 );");
		// Reaching this line means every CREATE TABLE above succeeded. The transaction is only
		// committed after onCreate returns, so the message does not yet mean the schema is on
		// disk.
		Logger.getLogger().d("DBSqlLite", "Database sucessfully created");
		
		// Filling in reference data comes after every CREATE TABLE so that its inserts find their
		// tables. SQLiteOpenHelper runs onCreate inside a single transaction. An exception thrown
		// from populate therefore also rolls back every table created above, no schema version is
		// stored, and onCreate runs again from the start on the next open.
		DBSqlLiteData.populate(db);
		
		// Logged before the commit as well. A failure between here and the end of the transaction
		// still leaves no tables behind.
		Logger.getLogger().d("DBSqlLite", "Database sucessfully populated");
	}
}
