/*
 * Plain bean for one step of a section; its rows are turned into objects by
 * buildJourneyDetailedStepFromCursor when oJourneyDetailedSection.getSteps runs. Only the two date
 * accessors compute anything, parsing the text dates on each call. Its positions and distance feed
 * oJourneyDetailed.getTraveledDistance, and its trafficState feeds
 * oJourneyDetailedSection.isTrafficStateProblem.
 */
package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Row of JourneyDetailedStep: one step (street section or stop to stop) of a journey section.
 * Dates are kept as text in the R.string.datetimeall_format format; date types are 0 scheduled,
 * 1 real time, 2 estimated. trafficState is 0 unknown, 1 free flow, 2 heavy, 3 congested,
 * 4 impossible.
 */
public class oJourneyDetailedStep
{
	private int id;
	/**
	 * Id of the parent section; getSteps on that section returns the steps stored under it.
	 */
	private int journeyDetailedSectionId;
	private int duration;
	/**
	 * Used by getTraveledDistance as the segment length, both summed for the steps before the user
	 * and as the cap on the distance from the segment start.
	 */
	private int distance;
	private int startId;
	private int startType;
	/**
	 * Text in the resource date format; parsed only when getStartDateAsDate is called.
	 */
	private String startDate;
	private int startDateType;
	private String startName;
	private String startCityName;
	/**
	 * Kept as text; the start and end coordinates must all parse as numbers, or
	 * getTraveledDistance skips this step.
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
	private long streetSectionId;
	private String geometry;
	private int magneticDirection;
	private int relativeDirection;
	private int direction;
	private String pathType;
	private String pathSubType;
	/**
	 * isTrafficStateProblem flags the section when this is 3 or more.
	 */
	private int trafficState;
	private int elevationStart;
	private int elevationEnd;
	private int elevationDistance;

	public oJourneyDetailedStep()
	{
	}

	public int getId()
	{
		return id;
	}

	public int getJourneyDetailedSectionId()
	{
		return journeyDetailedSectionId;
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

	public long getStreetSectionId()
	{
		return streetSectionId;
	}

	public String getGeometry()
	{
		return geometry;
	}

	public int getMagneticDirection()
	{
		return magneticDirection;
	}

	public int getRelativeDirection()
	{
		return relativeDirection;
	}

	public int getDirection()
	{
		return direction;
	}

	public String getPathType()
	{
		return pathType;
	}

	public String getPathSubType()
	{
		return pathSubType;
	}

	public int getTrafficState()
	{
		return trafficState;
	}

	public int getElevationStart()
	{
		return elevationStart;
	}

	public int getElevationEnd()
	{
		return elevationEnd;
	}

	public int getElevationDistance()
	{
		return elevationDistance;
	}

	/**
	 * Parses on every call, so callers needing the date often should keep the result.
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
		// Empty text and the literal "null" give null at once, without parsing or logging.
		if (date == null || date.length() == 0 || "null".equals(date))
			return null;
		try
		{
			// The pattern is read through G.app.context, so the application context must be set
			// before any date is parsed.
			return new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format)).parse(date);
		} catch (ParseException e)
		{
			// After logging, an unparsable date yields the same null as a missing one.
			Logger.getLogger().e("oJourneyDetailedStep", "Unparsable date " + date, e);
			return null;
		}
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setJourneyDetailedSectionId(int journeyDetailedSectionId)
	{
		this.journeyDetailedSectionId = journeyDetailedSectionId;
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

	/**
	 * Stored without checking; a bad format surfaces only later as a logged parse error and a null
	 * date.
	 */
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

	/**
	 * Not checked here; a value that fails Double.parseDouble drops the whole step from
	 * getTraveledDistance.
	 */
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

	public void setStreetSectionId(long streetSectionId)
	{
		this.streetSectionId = streetSectionId;
	}

	public void setGeometry(String geometry)
	{
		this.geometry = geometry;
	}

	public void setMagneticDirection(int magneticDirection)
	{
		this.magneticDirection = magneticDirection;
	}

	public void setRelativeDirection(int relativeDirection)
	{
		this.relativeDirection = relativeDirection;
	}

	public void setDirection(int direction)
	{
		this.direction = direction;
	}

	public void setPathType(String pathType)
	{
		this.pathType = pathType;
	}

	public void setPathSubType(String pathSubType)
	{
		this.pathSubType = pathSubType;
	}

	/**
	 * No range check; any value of 3 or more, including values past the listed scale, counts as a
	 * traffic problem.
	 */
	public void setTrafficState(int trafficState)
	{
		this.trafficState = trafficState;
	}

	public void setElevationStart(int elevationStart)
	{
		this.elevationStart = elevationStart;
	}

	public void setElevationEnd(int elevationEnd)
	{
		this.elevationEnd = elevationEnd;
	}

	public void setElevationDistance(int elevationDistance)
	{
		this.elevationDistance = elevationDistance;
	}
}
