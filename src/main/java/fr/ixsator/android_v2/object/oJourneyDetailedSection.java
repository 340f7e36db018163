/*
 * Holds one leg of a planned journey as a bean filled through setters, and adds derived answers
 * read through the app-wide database reached by G.app. Dates stay text and are parsed on each
 * call. The integer flags isDateExtended, isDisrupted and isElevated read as true only when
 * exactly 1. getSteps runs a new query on every call, and isTrafficStateProblem goes through it.
 * computeBoolean loads every section sharing journeyDetailedId and must run before the three
 * public flags are read, since until then they keep their default false. Accessibility and
 * bike-on-board are found by parsing the attributes JSON text again on each call.
 */
package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Row of JourneyDetailedSection: one leg of a planned journey (a walk, a car or bike ride, or a
 * public transport ride on a line). Dates are kept as text in the R.string.datetimeall_format
 * format. The planner's attributes of the ride are kept as a JSON object of names and values.
 * The three public flags describe the whole journey of this section once computeBoolean() ran.
 */
public class oJourneyDetailedSection
{
	/** Transport mode of a car leg. */
	public static final String CAR_MODE = "PRIVATE_VEHICLE";

	/** Attribute of an accessible ride. */
	public static final String ATTRIBUTE_ACCESSIBLE = "PMR";
	/** Attribute of a ride where bikes are allowed on board. */
	public static final String ATTRIBUTE_BIKE_ON_BOARD = "BIKEONBOARD";

	/**
	 * Database row id; getSteps asks the database for the steps of this id.
	 */
	private int id;
	/**
	 * Id of the parent solution; computeBoolean reads every section carrying the same value, and
	 * oJourneyDetailed loads its sections by it.
	 */
	private int journeyDetailedId;
	/**
	 * Compared with CAR_MODE by computeBoolean, where each distinct value, null included, counts
	 * as one mode.
	 */
	private String transportMode;
	private int duration;
	/**
	 * oJourneyDetailed.getTraveledDistance uses it as the segment length when none of the
	 * section's steps has usable positions.
	 */
	private int distance;
	private int startId;
	private int startType;
	private String startDate;
	private int startDateType;
	private String startName;
	private String startCityName;
	/**
	 * Kept as text; getTraveledDistance parses the four coordinates with Double.parseDouble and
	 * drops the segment when any is null or not a number.
	 */
	private String startLatitude;
	private String startLongitude;
	private int endId;
	private int endType;
	private String endDate;
	private int endDateType;
	private String endName;
	private String endCityName;
	private String endLatitude;
	private String endLongitude;
	/**
	 * A value above 0 marks a ride on a line: isCityEventSection looks it up, and
	 * oJourneyDetailed.isPureRI returns false as soon as one section has it.
	 */
	private int lineId;
	private String lineName;
	private String lineNumber;
	private int direction;
	/**
	 * Looked up by getLastStopName to name the end of the ride.
	 */
	private int lastStopId;
	private int vehicleJourneyRef;
	private int isLastVehicleJourney;
	private String price;
	private String courseCode;
	private String diversion;
	private String geometry;
	/**
	 * Integer flag; isDateExtended treats only 1 as true, so 2 or -1 read as false.
	 */
	private int isDateExtended;
	private String destination;
	private String codeActivity;
	private String tadComment;
	private String tadMail;
	private String tadName;
	private String tadTel;
	private String tadUrl;
	private int isDisrupted;
	private int isElevated;
	private String covpUrl;
	private String covpDriverImage;
	private String covpDriverName;
	/**
	 * Starts at -1 rather than 0, so a value never set can be told apart from zero free places.
	 */
	private int covpFreePlaces = -1;
	private String covpOperatingDayImage;
	private String covpOperatingDayText;
	private String covpProviderName;
	private String covpRoundTrip;
	/**
	 * Starts at -1 for the same reason as covpFreePlaces, so an unset price differs from a price
	 * of 0.
	 */
	private int covpTripPrice = -1;
	private String covpType;
	/**
	 * JSON object text of attribute names to values; hasAttribute parses it anew on every call.
	 */
	private String attributes;

	/** Whole journey: every section is a car leg. */
	public boolean isOnlyCarMode;
	/** Whole journey: every section uses the same transport mode. */
	public boolean isMonoMode;
	/** Whole journey: at least one section is a car leg. */
	public boolean isIncludingCarMode;

	public oJourneyDetailedSection()
	{
	}

	public int getId()
	{
		return id;
	}

	public int getJourneyDetailedId()
	{
		return journeyDetailedId;
	}

	public String getTransportMode()
	{
		return transportMode;
	}

	public int getDuration()
	{
		return duration;
	}

	public int getDistance()
	{
		return distance;
	}

	public int getStartId()
	{
		return startId;
	}

	public int getStartType()
	{
		return startType;
	}

	public String getStartDate()
	{
		return startDate;
	}

	public int getStartDateType()
	{
		return startDateType;
	}

	public String getStartName()
	{
		return startName;
	}

	public String getStartCityName()
	{
		return startCityName;
	}

	public String getStartLatitude()
	{
		return startLatitude;
	}

	public String getStartLongitude()
	{
		return startLongitude;
	}

	public int getEndId()
	{
		return endId;
	}

	public int getEndType()
	{
		return endType;
	}

	public String getEndDate()
	{
		return endDate;
	}

	public int getEndDateType()
	{
		return endDateType;
	}

	public String getEndName()
	{
		return endName;
	}

	public String getEndCityName()
	{
		return endCityName;
	}

	public String getEndLatitude()
	{
		return endLatitude;
	}

	public String getEndLongitude()
	{
		return endLongitude;
	}

	public int getLineId()
	{
		return lineId;
	}

	public String getLineName()
	{
		return lineName;
	}

	public String getLineNumber()
	{
		return lineNumber;
	}

	public int getDirection()
	{
		return direction;
	}

	public int getLastStopId()
	{
		return lastStopId;
	}

	public int getVehicleJourneyRef()
	{
		return vehicleJourneyRef;
	}

	public int getIsLastVehicleJourney()
	{
		return isLastVehicleJourney;
	}

	public String getPrice()
	{
		return price;
	}

	public String getCourseCode()
	{
		return courseCode;
	}

	public String getDiversion()
	{
		return diversion;
	}

	public String getGeometry()
	{
		return geometry;
	}

	public int getIsDateExtended()
	{
		return isDateExtended;
	}

	public String getDestination()
	{
		return destination;
	}

	public String getCodeActivity()
	{
		return codeActivity;
	}

	public String getTadComment()
	{
		return tadComment;
	}

	public String getTadMail()
	{
		return tadMail;
	}

	public String getTadName()
	{
		return tadName;
	}

	public String getTadTel()
	{
		return tadTel;
	}

	public String getTadUrl()
	{
		return tadUrl;
	}

	public int getIsDisrupted()
	{
		return isDisrupted;
	}

	public int getIsElevated()
	{
		return isElevated;
	}

	public String getCovpUrl()
	{
		return covpUrl;
	}

	public String getCovpDriverImage()
	{
		return covpDriverImage;
	}

	public String getCovpDriverName()
	{
		return covpDriverName;
	}

	public int getCovpFreePlaces()
	{
		return covpFreePlaces;
	}

	public String getCovpOperatingDayImage()
	{
		return covpOperatingDayImage;
	}

	public String getCovpOperatingDayText()
	{
		return covpOperatingDayText;
	}

	public String getCovpProviderName()
	{
		return covpProviderName;
	}

	public String getCovpRoundTrip()
	{
		return covpRoundTrip;
	}

	public int getCovpTripPrice()
	{
		return covpTripPrice;
	}

	public String getCovpType()
	{
		return covpType;
	}

	public String getAttributes()
	{
		return attributes;
	}

	/**
	 * Only the exact value 1 gives true.
	 */
	public boolean isDateExtended()
	{
		return isDateExtended == 1;
	}

	public boolean isDisrupted()
	{
		return isDisrupted == 1;
	}

	public boolean isElevated()
	{
		return isElevated == 1;
	}

	/**
	 * Parses on every call; null when the date is empty, the text "null", or fails to parse.
	 */
	public Date getStartDateAsDate()
	{
		return parseDate(startDate);
	}

	public Date getEndDateAsDate()
	{
		return parseDate(endDate);
	}

	/**
	 * Null for a missing date ("null" in the planner answer) or one that does not parse.
	 */
	private static Date parseDate(String date)
	{
		// An empty string is treated like null and the literal "null", so no parse is tried and
		// nothing is logged.
		if (date == null || date.length() == 0 || "null".equals(date))
			return null;
		try
		{
			// A new SimpleDateFormat per call keeps no formatter shared between callers; the
			// pattern comes from resources, so G.app.context must be ready first.
			return new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format)).parse(date);
		} catch (ParseException e)
		{
			// After logging, a bad date returns the same null as a missing one, so callers cannot
			// tell the two apart.
			Logger.getLogger().e("oJourneyDetailedSection", "Unparsable date " + date, e);
			return null;
		}
	}

	/**
	 * Logical name of the last stop of the ride, empty when the stop is unknown.
	 */
	public String getLastStopName()
	{
		oStop stop = G.app.getDB().getStop(lastStopId);
		// When the database gives no stop back, an empty string is returned instead of null, so
		// callers can display it directly.
		return (stop == null) ? "" : stop.getLogicalName();
	}

	/**
	 * The steps of this section, in order, read from the database.
	 */
	public List<oJourneyDetailedStep> getSteps()
	{
		List<oJourneyDetailedStep> steps = new ArrayList<oJourneyDetailedStep>();
		// A fresh query on every call; a caller that needs the steps more than once should keep
		// the list.
		Cursor cursor = G.app.getDB().getJourneysDetailedStepByJourneyDetailedSection(id);
		// With a null cursor the list is simply empty, so callers get a list and never null.
		if (cursor != null)
		{
			// Rows are read in the order the cursor yields them, each turned into a step by the
			// database helper.
			while (cursor.moveToNext())
				steps.add(G.app.getDB().buildJourneyDetailedStepFromCursor(cursor));
			cursor.close();
		}
		return steps;
	}

	/**
	 * Sets isOnlyCarMode, isMonoMode and isIncludingCarMode from the transport modes of all the
	 * sections of this section's journey.
	 */
	public void computeBoolean()
	{
		Set<String> modes = new HashSet<String>();
		// This section itself takes part only through its stored row with the same
		// journeyDetailedId; unsaved changes to transportMode are not seen.
		for (oJourneyDetailedSection section : G.app.getDB().getJourneysDetailedSectionByJourneyDetailedAsList(journeyDetailedId))
			modes.add(section.getTransportMode());
		// Example: one walking leg and one CAR_MODE leg give the set of two modes, so
		// isIncludingCarMode is true, isMonoMode false and isOnlyCarMode false; two CAR_MODE legs
		// give a single-element set and all three true.
		isIncludingCarMode = modes.contains(CAR_MODE);
		// When no section is found the set is empty, size 0, so all three flags end false.
		isMonoMode = modes.size() == 1;
		isOnlyCarMode = isMonoMode && isIncludingCarMode;
	}

	private boolean hasAttribute(String name)
	{
		// Nothing to parse, so the attribute counts as absent and no error is logged.
		if (attributes == null || attributes.length() == 0)
			return false;
		try
		{
			// optString with a default of "" turns a missing key into "", which matches neither
			// test; a JSON boolean true reads as "true".
			String value = new JSONObject(attributes).optString(name, "");
			// Accepted values: "true" in any case, or a string of digits worth at least 1.
			// Example: "1" and "2" give true, while "0", "yes" and "-1" give false, the last
			// because the pattern allows no sign.
			return "true".equalsIgnoreCase(value) || (value.matches("\\d+") && Integer.parseInt(value) >= 1);
		} catch (JSONException e)
		{
			// Malformed JSON is logged and read as the attribute being absent.
			Logger.getLogger().e("oJourneyDetailedSection", "Bad attributes " + attributes, e);
			return false;
		}
	}

	public boolean isAccessibleSection()
	{
		return hasAttribute(ATTRIBUTE_ACCESSIBLE);
	}

	public boolean isBikesPermittedSection()
	{
		return hasAttribute(ATTRIBUTE_BIKE_ON_BOARD);
	}

	/**
	 * True for a ride on a line of a city-event network.
	 */
	public boolean isCityEventSection()
	{
		// A non-positive lineId means no line is ridden, so the answer is false without touching
		// the database.
		if (lineId <= 0)
			return false;
		oLine line = G.app.getDB().getLine(lineId);
		if (line == null)
			return false;
		// The network comes from the line's network id; a line or network that is not found gives
		// false.
		oNetwork network = (oNetwork) G.app.getDB().getNetwork(line.getNetworkId());
		return network != null && network.isCityEventNetwork();
	}

	/**
	 * True when a step of this section has congested or impossible traffic.
	 */
	public boolean isTrafficStateProblem()
	{
		// Steps are loaded again from the database on each call; the loop stops at the first step
		// at or above 3, and a section without steps gives false.
		for (oJourneyDetailedStep step : getSteps())
		{
			if (step.getTrafficState() >= 3)
				return true;
		}
		return false;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setJourneyDetailedId(int journeyDetailedId)
	{
		this.journeyDetailedId = journeyDetailedId;
	}

	public void setTransportMode(String transportMode)
	{
		this.transportMode = transportMode;
	}

	public void setDuration(int duration)
	{
		this.duration = duration;
	}

	public void setDistance(int distance)
	{
		this.distance = distance;
	}

	public void setStartId(int startId)
	{
		this.startId = startId;
	}

	public void setStartType(int startType)
	{
		this.startType = startType;
	}

	public void setStartDate(String startDate)
	{
		this.startDate = startDate;
	}

	public void setStartDateType(int startDateType)
	{
		this.startDateType = startDateType;
	}

	public void setStartName(String startName)
	{
		this.startName = startName;
	}

	public void setStartCityName(String startCityName)
	{
		this.startCityName = startCityName;
	}

	public void setStartLatitude(String startLatitude)
	{
		this.startLatitude = startLatitude;
	}

	public void setStartLongitude(String startLongitude)
	{
		this.startLongitude = startLongitude;
	}

	public void setEndId(int endId)
	{
		this.endId = endId;
	}

	public void setEndType(int endType)
	{
		this.endType = endType;
	}

	public void setEndDate(String endDate)
	{
		this.endDate = endDate;
	}

	public void setEndDateType(int endDateType)
	{
		this.endDateType = endDateType;
	}

	public void setEndName(String endName)
	{
		this.endName = endName;
	}

	public void setEndCityName(String endCityName)
	{
		this.endCityName = endCityName;
	}

	public void setEndLatitude(String endLatitude)
	{
		this.endLatitude = endLatitude;
	}

	public void setEndLongitude(String endLongitude)
	{
		this.endLongitude = endLongitude;
	}

	/**
	 * Changes what isCityEventSection and oJourneyDetailed.isPureRI decide for this section.
	 */
	public void setLineId(int lineId)
	{
		this.lineId = lineId;
	}

	public void setLineName(String lineName)
	{
		this.lineName = lineName;
	}

	public void setLineNumber(String lineNumber)
	{
		this.lineNumber = lineNumber;
	}

	public void setDirection(int direction)
	{
		this.direction = direction;
	}

	public void setLastStopId(int lastStopId)
	{
		this.lastStopId = lastStopId;
	}

	public void setVehicleJourneyRef(int vehicleJourneyRef)
	{
		this.vehicleJourneyRef = vehicleJourneyRef;
	}

	public void setIsLastVehicleJourney(int isLastVehicleJourney)
	{
		this.isLastVehicleJourney = isLastVehicleJourney;
	}

	public void setPrice(String price)
	{
		this.price = price;
	}

	public void setCourseCode(String courseCode)
	{
		this.courseCode = courseCode;
	}

	public void setDiversion(String diversion)
	{
		this.diversion = diversion;
	}

	public void setGeometry(String geometry)
	{
		this.geometry = geometry;
	}

	/**
	 * Only 1 is later read as true by isDateExtended.
	 */
	public void setIsDateExtended(int isDateExtended)
	{
		this.isDateExtended = isDateExtended;
	}

	public void setDestination(String destination)
	{
		this.destination = destination;
	}

	public void setCodeActivity(String codeActivity)
	{
		this.codeActivity = codeActivity;
	}

	public void setTadComment(String tadComment)
	{
		this.tadComment = tadComment;
	}

	public void setTadMail(String tadMail)
	{
		this.tadMail = tadMail;
	}

	public void setTadName(String tadName)
	{
		this.tadName = tadName;
	}

	public void setTadTel(String tadTel)
	{
		this.tadTel = tadTel;
	}

	public void setTadUrl(String tadUrl)
	{
		this.tadUrl = tadUrl;
	}

	public void setIsDisrupted(int isDisrupted)
	{
		this.isDisrupted = isDisrupted;
	}

	public void setIsElevated(int isElevated)
	{
		this.isElevated = isElevated;
	}

	public void setCovpUrl(String covpUrl)
	{
		this.covpUrl = covpUrl;
	}

	public void setCovpDriverImage(String covpDriverImage)
	{
		this.covpDriverImage = covpDriverImage;
	}

	public void setCovpDriverName(String covpDriverName)
	{
		this.covpDriverName = covpDriverName;
	}

	public void setCovpFreePlaces(int covpFreePlaces)
	{
		this.covpFreePlaces = covpFreePlaces;
	}

	public void setCovpOperatingDayImage(String covpOperatingDayImage)
	{
		this.covpOperatingDayImage = covpOperatingDayImage;
	}

	public void setCovpOperatingDayText(String covpOperatingDayText)
	{
		this.covpOperatingDayText = covpOperatingDayText;
	}

	public void setCovpProviderName(String covpProviderName)
	{
		this.covpProviderName = covpProviderName;
	}

	public void setCovpRoundTrip(String covpRoundTrip)
	{
		this.covpRoundTrip = covpRoundTrip;
	}

	public void setCovpTripPrice(int covpTripPrice)
	{
		this.covpTripPrice = covpTripPrice;
	}

	public void setCovpType(String covpType)
	{
		this.covpType = covpType;
	}

	/**
	 * Stored as given without checking; malformed JSON shows up only when hasAttribute logs it and
	 * answers false.
	 */
	public void setAttributes(String attributes)
	{
		this.attributes = attributes;
	}

	public void setAttributes(Map<String, String> attributes)
	{
		// Builds the JSON text from the map so hasAttribute can read values such as "1" or "true";
		// a null map clears the attributes.
		this.attributes = (attributes == null) ? null : new JSONObject(attributes).toString();
	}
}
