package fr.ixsator.android_v2.object;

import android.location.Location;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Row of JourneyDetailed: one solution found by the journey planner for a journey (oJourney).
 * Departure and arrival dates are kept as text in the R.string.datetimeall_format format;
 * duration is in minutes and distance in metres. cacheData holds the planner cache key and the
 * trip number within the cached answer.
 */
public class oJourneyDetailed
{
	private int id;
	private int journeyId;
	private String departureDate;
	private String arrivalDate;
	private int duration;
	private int change;
	private int distance;
	private int modeId;
	private String price;
	private Date dateTime;
	private String requestUrl;
	private String cacheData;
	private int num;
	private int synthesisNum;
	private boolean isPlanned;
	private boolean isTracked;
	private byte[] planTripResponse;

	public oJourneyDetailed()
	{
	}

	public int getId()
	{
		return id;
	}

	public int getJourneyId()
	{
		return journeyId;
	}

	public String getDepartureDate()
	{
		return departureDate;
	}

	public String getArrivalDate()
	{
		return arrivalDate;
	}

	public int getDuration()
	{
		return duration;
	}

	public int getChange()
	{
		return change;
	}

	public int getDistance()
	{
		return distance;
	}

	public int getModeId()
	{
		return modeId;
	}

	public String getPrice()
	{
		return price;
	}

	public Date getDateTime()
	{
		return dateTime;
	}

	public String getRequestUrl()
	{
		return requestUrl;
	}

	public String getCacheData()
	{
		return cacheData;
	}

	public int getNum()
	{
		return num;
	}

	public int getSynthesisNum()
	{
		return synthesisNum;
	}

	public boolean isPlanned()
	{
		return isPlanned;
	}

	public boolean isTracked()
	{
		return isTracked;
	}

	public byte[] getPlanTripResponse()
	{
		return planTripResponse;
	}

	public Date getDepartureDateAsDate()
	{
		return parseDate(departureDate);
	}

	public Date getArrivalDateAsDate()
	{
		return parseDate(arrivalDate);
	}

	private static Date parseDate(String date)
	{
		if (date == null || date.length() == 0)
			return null;
		try
		{
			return new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format)).parse(date);
		} catch (ParseException e)
		{
			Logger.getLogger().e("oJourneyDetailed", "Unparsable date " + date, e);
			return null;
		}
	}

	/**
	 * The journey this solution answers, read from the database.
	 */
	public oJourney getJourney()
	{
		return (oJourney) G.app.getDB().getJourney(journeyId);
	}

	/**
	 * True once the arrival time is past.
	 */
	public boolean isFinished()
	{
		Date arrival = getArrivalDateAsDate();
		return arrival != null && arrival.before(new Date());
	}

	/**
	 * True when no section rides a public transport line (walk, bike or car only), so there are
	 * no departure times to refresh.
	 */
	public boolean isPureRI()
	{
		for (oJourneyDetailedSection section : G.app.getDB().getJourneysDetailedSectionByJourneyDetailedAsList(id))
		{
			if (section.getLineId() > 0)
				return false;
		}
		return true;
	}

	/**
	 * Planner cache key of this solution (cacheData is "tripNumber:key").
	 */
	public String getCacheKey()
	{
		if (cacheData == null || cacheData.indexOf(':') < 0)
			return null;
		return cacheData.substring(cacheData.indexOf(':') + 1);
	}

	/**
	 * Rank of this solution in the cached planner answer, -1 when not cached.
	 */
	public int getTripNumber()
	{
		if (cacheData == null || cacheData.indexOf(':') < 0)
			return -1;
		return Integer.parseInt(cacheData.substring(0, cacheData.indexOf(':')));
	}

	public void setCacheData(String cacheKey, int tripNumber)
	{
		this.cacheData = tripNumber + ":" + cacheKey;
	}

	/**
	 * Distance in metres already travelled along this journey by a user at the given location:
	 * the journey is cut in segments (the steps of each section, or the section itself when its
	 * steps have no position); the user is placed on the segment whose ends are the closest to
	 * him, and the distance is the length of the segments before it plus his distance from its
	 * start (at most its length).
	 */
	public float getTraveledDistance(Location userLocation)
	{
		SmartmovesDB DB = G.app.getDB();
		List<double[]> segments = new ArrayList<double[]>();
		for (oJourneyDetailedSection section : DB.getJourneysDetailedSectionByJourneyDetailedAsList(id))
		{
			List<double[]> sectionSegments = new ArrayList<double[]>();
			for (oJourneyDetailedStep step : section.getSteps())
			{
				double[] segment = toSegment(step.getStartLatitude(), step.getStartLongitude(), step.getEndLatitude(), step.getEndLongitude(), step.getDistance());
				if (segment != null)
					sectionSegments.add(segment);
			}
			if (sectionSegments.isEmpty())
			{
				double[] segment = toSegment(section.getStartLatitude(), section.getStartLongitude(), section.getEndLatitude(), section.getEndLongitude(), section.getDistance());
				if (segment != null)
					sectionSegments.add(segment);
			}
			segments.addAll(sectionSegments);
		}

		float traveled = 0;
		float before = 0;
		float bestGap = Float.MAX_VALUE;
		float[] result = new float[1];
		for (double[] segment : segments)
		{
			Location.distanceBetween(userLocation.getLatitude(), userLocation.getLongitude(), segment[0], segment[1], result);
			float fromStart = result[0];
			Location.distanceBetween(userLocation.getLatitude(), userLocation.getLongitude(), segment[2], segment[3], result);
			float toEnd = result[0];
			float gap = fromStart + toEnd - (float) segment[4];
			if (gap < bestGap)
			{
				bestGap = gap;
				traveled = before + Math.min(fromStart, (float) segment[4]);
			}
			before += (float) segment[4];
		}
		return traveled;
	}

	/**
	 * {startLat, startLon, endLat, endLon, length}, or null when a position is missing.
	 */
	private static double[] toSegment(String startLat, String startLon, String endLat, String endLon, int length)
	{
		try
		{
			return new double[] { Double.parseDouble(startLat), Double.parseDouble(startLon), Double.parseDouble(endLat), Double.parseDouble(endLon), length };
		} catch (NumberFormatException | NullPointerException e)
		{
			return null;
		}
	}

	/**
	 * Inserts this solution, or updates it when it already has an id.
	 */
	public void save()
	{
		SmartmovesDB DB = G.app.getDB();
		if (id > 0)
			DB.updateJourneyDetailed(this, id);
		else
			id = (int) DB.insertJourneyDetailed(this);
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setJourneyId(int journeyId)
	{
		this.journeyId = journeyId;
	}

	public void setDepartureDate(String departureDate)
	{
		this.departureDate = departureDate;
	}

	public void setArrivalDate(String arrivalDate)
	{
		this.arrivalDate = arrivalDate;
	}

	public void setDuration(int duration)
	{
		this.duration = duration;
	}

	public void setChange(int change)
	{
		this.change = change;
	}

	public void setDistance(int distance)
	{
		this.distance = distance;
	}

	public void setModeId(int modeId)
	{
		this.modeId = modeId;
	}

	public void setPrice(String price)
	{
		this.price = price;
	}

	public void setDateTime(Date dateTime)
	{
		this.dateTime = dateTime;
	}

	public void setRequestUrl(String requestUrl)
	{
		this.requestUrl = requestUrl;
	}

	public void setCacheData(String cacheData)
	{
		this.cacheData = cacheData;
	}

	public void setNum(int num)
	{
		this.num = num;
	}

	public void setSynthesisNum(int synthesisNum)
	{
		this.synthesisNum = synthesisNum;
	}

	public void setIsPlanned(boolean isPlanned)
	{
		this.isPlanned = isPlanned;
	}

	public void setIsTracked(boolean isTracked)
	{
		this.isTracked = isTracked;
	}

	/**
	 * Stores the planner answer this solution came from, UTF-8 encoded.
	 */
	public void setPlanTripResponse(String planTripResponse) throws UnsupportedEncodingException
	{
		this.planTripResponse = (planTripResponse == null) ? null : planTripResponse.getBytes("UTF-8");
	}

	public void setPlanTripResponse(byte[] planTripResponse)
	{
		this.planTripResponse = planTripResponse;
	}
}
