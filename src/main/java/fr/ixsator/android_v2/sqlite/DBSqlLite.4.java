package fr.ixsator.android_v2.sqlite;

import android.database.sqlite.SQLiteOpenHelper;

// String constants that name the database columns for disruptions,
// external trip points, favorites, journeys, line history, lines and line stops.
public class DBSqlLite extends SQLiteOpenHelper{
	
	/**
	 * Each value is a compile-time constant, so Java copies it into every class that uses it.
	 * Changing a value therefore needs a rebuild of all those callers. Each value also carries its
	 * full table-style prefix, so no two constants here share a value, and a join across these
	 * tables yields no ambiguous column names. SQLite compares column names without regard to
	 * case, so two values differing only in case would clash.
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
	/**
	 * ORDER is an SQL keyword, but the stored value is prefixed and so can stand as a column name
	 * without quoting. Keep the prefix if this value is ever edited.
	 */
	public static final String LINE_STOP_ORDER="linestoporder";
	public static final String LINE_STOP_DIRECTION="linestopdirection";
	public static final String LINE_STOP_FIRST="linestopfirst";
	public static final String LINE_MAPURL="linemapurl";
	
	//SECTION JOURNEY_ID---------------------------------
	public static final String JOURNEY_ID="journeyid";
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
	public static final String JOURNEY_PLANTRIP_RESPONSE="journeyplantripresponse";
	public static final String JOURNEY_IS_TRACKED="journeyistracked";
	public static final String JOURNEY_TRACKING_PARENT_JOURNEY_ID="journeytrackingparentjourneyid";
	public static final String JOURNEY_DATETIME="journeydatetime";
	public static final String JOURNEY_MODEID="journeymodeid";
	/**
	 * This name differs from JOURNEY_MODEID by one letter and has its own value, so the two name
	 * separate columns and cannot stand in for each other.
	 */
	public static final String JOURNEY_MODESID="journeymodesid";
	public static final String JOURNEY_SAVED_BY_USER ="journeysavedbyuser";
	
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
	 * This value is distinct from JOURNEY_PLANTRIP_RESPONSE, so the journey and the detailed
	 * journey each keep their own response column.
	 */
	public static final String JOURNEY_DETAILED_PLANTRIP_RESPONSE="journeydetailedplantripresponse";
	public static final String JOURNEY_DETAILED_CACHE_DATA="journeydetailedcachedata";
	public static final String JOURNEY_DETAILED_PRICE="journeydetailedprice";
	public static final String JOURNEY_DETAILED_DATETIME="journeydetaileddatetime";
	public static final String JOURNEY_DETAILED_REQUEST_URL="journeydetailedrequesturl";
	/**
	 * This is a column separate from JOURNEY_DETAILED_NUM, with its own value.
	 */
	public static final String JOURNEY_DETAILED_SYNTHESIS_NUM="journeydetailedsynthesisnum";
	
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
	public static final String JOURNEY_DETAILED_SECTION_COVP_URL="journeydetailedsectioncovpurl";
	public static final String JOURNEY_DETAILED_SECTION_COVP_ROUNDTRIP="journeydetailedsectioncovproundtrip";
	public static final String JOURNEY_DETAILED_SECTION_COVP_TRIPPRICE="journeydetailedsectioncovptripprice";
	public static final String JOURNEY_DETAILED_SECTION_COVP_OPERATINGDAYIMAGE="journeydetailedsectioncovpopertaingdayimage";
	public static final String JOURNEY_DETAILED_SECTION_COVP_OPERATINGDAYTEXT="journeydetailedsectioncovpopertaingdaytext";
	public static final String JOURNEY_DETAILED_SECTION_COVP_FREEPLACES="journeydetailedsectioncovpfreeplaces";
	public static final String JOURNEY_DETAILED_SECTION_COVP_PROVIDERNAME="journeydetailedsectioncovpprovidername";
	public static final String JOURNEY_DETAILED_SECTION_COVP_DRIVERNAME="journeydetailedsectioncovpdrivername";
	public static final String JOURNEY_DETAILED_SECTION_COVP_DRIVERIMAGE="journeydetailedsectioncovpdriverimage";
	public static final String JOURNEY_DETAILED_SECTION_COVP_TYPE="journeydetailedsectioncovptype";

	
	//SECTION JOURNEY_DETAILED_STEP---------------------------------	
	public static final String JOURNEY_DETAILED_STEP_ID="journeydetailedstepid";
	public static final String JOURNEY_DETAILED_STEP_JOURNEYDETAILEDSECTIONID="journeydetailedstepjourneydetailedsectionid";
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
	public static final String FAVORITE_SPECIFIC_NAME="favoritespecificname";
	public static final String FAVORITE_SPECIFIC_REF_ID="favoritespecificrefid";
	public static final String FAVORITE_SPECIFIC_TYPE="favoritespecifictype";
	public static final String FAVORITE_SPECIFIC_FAV_TYPE="favoritespecificfavtype"; 
	public static final String FAVORITE_SPECIFIC_LATITUDE="favoritespecificlatitude";
	public static final String FAVORITE_SPECIFIC_LONGITUDE="favoritespecificlongitude";

	//SECTION Disruption---------------------------------
	public static final String DISRUPTION_ID="disruptionid";
	public static final String DISRUPTION_REF="disruptionref";
	public static final String DISRUPTION_MAX_SEVERITY="disruptionmaxseverity";
	public static final String DISRUPTION_TYPE="disruptiontype";
	public static final String DISRUPTION_NAME="disruptionname";
	
	//SECTION Disruption_Event
	public static final String DISRUPTION_EVENT_ID_RECORD="disruptioneventidrecord";
	public static final String DISRUPTION_EVENT_VALUE="disruptioneventvalue";
	public static final String DISRUPTION_EVENT_TYPE_ID="disruptioneventtypeid";
	/**
	 * This is a column separate from DISRUPTION_EVENT_TYPE_ID, with its own value.
	 */
	public static final String DISRUPTION_EVENT_TYPE_ID_SITUATION="disruptioneventtypeidsituation";
	/**
	 * This and DISRUPTION_EVENT_TYPE_ID hold distinct values and name two separate columns.
	 */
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
	public static final String DISRUPTION_LINE_DISRUPTION_ID="disruptionlinedisruptionid";
	public static final String DISRUPTION_LINE_LINE_ID="disruptionlinelineid";
	public static final String DISRUPTION_LINE_SENS="disruptionlinesens";
	public static final String DISRUPTION_LINE_SERVICE_LEVEL_ID="disruptionlineservicelevelid";
	public static final String DISRUPTION_LINE_SERVICE_LEVEL_NAME="disruptionlineservicelevelname";
	
	//SECTION Disruption_Stop---------------------------------
	public static final String DISRUPTION_STOP_ID="disruptionstopid";
	public static final String DISRUPTION_STOP_DISRUPTION_ID="disruptionstopdisruptionid";
	public static final String DISRUPTION_STOP_STOP_ID="disruptionstopstopid";
	public static final String DISRUPTION_STOP_SERVICE_LEVEL_ID="disruptionstopservicelevelid";
	public static final String DISRUPTION_STOP_SERVICE_LEVEL_NAME="disruptionstopservicelevelname";
	
	//SECTION FAVORITE LINE ---------------------------------
	public static final String FAVORITE_SERVER_LINE_ID="favoritelineserverid";
	public static final String FAVORITE_LINE_ID="favoritelineid";
	public static final String FAVORITE_LINE_NUMBER="favoritelinenumber";
	public static final String FAVORITE_LINE_NAME="favoritelinename";
	
	//SECTION FAVORITE STOP ---------------------------------
	public static final String FAVORITE_SERVER_STOP_ID = "favoritestopserverid";
	public static final String FAVORITE_STOP_ID = "favoritestopid";					// id stop
	public static final String FAVORITE_STOP_LINE_SENS = "favoritestoplinesens";
	public static final String FAVORITE_STOP_LINE_ID = "favoritestoplineid";			// id line
	public static final String FAVORITE_STOP_NAME = "favoritestopname";
	public static final String FAVORITE_STOP_STOP_ID = "favoritestopstopid";			// id stop point
	
	//SECTION FAVORITES STATIC ---------------------------------
	public static final String FAVORITE_SERVER_PLACE_ID="favoriteplaceserverid";
	public static final String FAVORITE_PLACE_ID="favoriteplaceid";
	public static final String FAVORITE_SERVER_STREET_ID="favoritestreetserverid";
	public static final String FAVORITE_STREET_ID="favoritestreetid";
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
	public static final String FAVORITE_JOURNEY_ID="favoritejourneyid";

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
}
