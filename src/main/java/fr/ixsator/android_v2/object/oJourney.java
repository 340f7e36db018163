package fr.ixsator.android_v2.object;

import android.content.Context;
import android.database.Cursor;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.tracking.JourneyTracking;

import java.io.UnsupportedEncodingException;

/**
 * Row of Journey: a journey request, from a start to an arrival trip point, with its planner
 * mode and its type (SmartmovesDB.JOURNEY_TYPE_DEPARTURE or JOURNEY_TYPE_ARRIVAL). Each end is a
 * trip point given by its type (1 stop, 2 place, 3 and 7 address, 5 the user's position,
 * 6 logical stop, 8 bike station, 9 parking), its id, name, street number, city and position.
 * An end not chosen yet has the id Integer.MIN_VALUE and no name. The solutions of a journey are
 * its oJourneyDetailed rows; the one being tracked is kept once read.
 */
public class oJourney
{
	/** Trip point type of the user's position. */
	public static final int TYPE_MY_POSITION = 5;

	private int id;
	private int type;
	private String dateTime;
	private int modeId;
	private int modesId;
	private int startId = Integer.MIN_VALUE;
	private int startType;
	private String startName;
	private String startNumber;
	private int startCityId;
	private String startCityName;
	private String startLatitude;
	private String startLongitude;
	private int arrivalId = Integer.MIN_VALUE;
	private int arrivalType;
	private String arrivalName;
	private String arrivalNumber;
	private int arrivalCityId;
	private String arrivalCityName;
	private String arrivalLatitude;
	private String arrivalLongitude;
	private int trackingParentJourneyId;
	private boolean savedByUser;
	private boolean isTracked;
	private byte[] planTripResponse;

	private oJourneyDetailed journeyDetailedTracked = null;

	public oJourney()
	{
	}

	public int getId()
	{
		return id;
	}

	public int getType()
	{
		return type;
	}

	public String getDateTime()
	{
		return dateTime;
	}

	public int getModeId()
	{
		return modeId;
	}

	public int getModesId()
	{
		return modesId;
	}

	public int getStartId()
	{
		return startId;
	}

	public int getStartType()
	{
		return startType;
	}

	public String getStartName()
	{
		return startName;
	}

	public String getStartNumber()
	{
		return startNumber;
	}

	public int getStartCityId()
	{
		return startCityId;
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

	public int getArrivalId()
	{
		return arrivalId;
	}

	public int getArrivalType()
	{
		return arrivalType;
	}

	public String getArrivalName()
	{
		return arrivalName;
	}

	public String getArrivalNumber()
	{
		return arrivalNumber;
	}

	public int getArrivalCityId()
	{
		return arrivalCityId;
	}

	public String getArrivalCityName()
	{
		return arrivalCityName;
	}

	public String getArrivalLatitude()
	{
		return arrivalLatitude;
	}

	public String getArrivalLongitude()
	{
		return arrivalLongitude;
	}

	public int getTrackingParentJourneyId()
	{
		return trackingParentJourneyId;
	}

	public boolean isSavedByUser()
	{
		return savedByUser;
	}

	public boolean isTracked()
	{
		return isTracked;
	}

	public byte[] getPlanTripResponse()
	{
		return planTripResponse;
	}

	/**
	 * Inserts this journey, or updates it when it already has an id.
	 */
	public void save()
	{
		SmartmovesDB DB = G.app.getDB();
		if (id > 0)
			DB.updateJourney(this, id);
		else
			id = (int) DB.insertJourney(this);
	}

	/**
	 * A new (unsaved) journey going the other way: start and arrival swapped, same mode and type.
	 */
	public oJourney getReturn()
	{
		oJourney j = new oJourney();
		j.setType(type);
		j.setModeId(modeId);
		j.setModesId(modesId);
		j.setStartId(arrivalId);
		j.setStartType(arrivalType);
		j.setStartName(arrivalName);
		j.setStartNumber(arrivalNumber);
		j.setStartCityId(arrivalCityId);
		j.setStartCityName(arrivalCityName);
		j.setStartLatitude(arrivalLatitude);
		j.setStartLongitude(arrivalLongitude);
		j.setArrivalId(startId);
		j.setArrivalType(startType);
		j.setArrivalName(startName);
		j.setArrivalNumber(startNumber);
		j.setArrivalCityId(startCityId);
		j.setArrivalCityName(startCityName);
		j.setArrivalLatitude(startLatitude);
		j.setArrivalLongitude(startLongitude);
		return j;
	}

	public boolean isDepartureExist()
	{
		return startName != null;
	}

	/**
	 * True when start and arrival are the same trip point (same type and id and street number, or
	 * the same position for the user's position).
	 */
	public boolean areStartArrivalTheSame()
	{
		if (startType != arrivalType)
			return false;
		if (startType == TYPE_MY_POSITION)
			return same(startLatitude, arrivalLatitude) && same(startLongitude, arrivalLongitude);
		return startId == arrivalId && same(startNumber, arrivalNumber);
	}

	private static boolean same(String a, String b)
	{
		return (a == null) ? b == null : a.equals(b);
	}

	/**
	 * True when an end of this journey is the user's position.
	 */
	public boolean concernUserPosition()
	{
		return startType == TYPE_MY_POSITION || arrivalType == TYPE_MY_POSITION;
	}

	/**
	 * Makes the start (isStart) or the arrival the user's position.
	 */
	public void setAsMyPosition(Context context, boolean isStart, oPosition position)
	{
		String name = context.getString(R.string.journey_my_position);
		String latitude = Double.toString(position.getLatitude());
		String longitude = Double.toString(position.getLongitude());
		if (isStart)
		{
			startId = 0;
			startType = TYPE_MY_POSITION;
			startName = name;
			startNumber = null;
			startCityId = 0;
			startCityName = "";
			startLatitude = latitude;
			startLongitude = longitude;
		}
		else
		{
			arrivalId = 0;
			arrivalType = TYPE_MY_POSITION;
			arrivalName = name;
			arrivalNumber = null;
			arrivalCityId = 0;
			arrivalCityName = "";
			arrivalLatitude = latitude;
			arrivalLongitude = longitude;
		}
	}

	/**
	 * Makes the start the user's last known position, when there is one.
	 */
	public void setDepartureAsMyPosition(Context context)
	{
		oPosition position = G.app.getLastPosition();
		if (position != null)
			setAsMyPosition(context, true, position);
	}

	/**
	 * Empties the ends that are the user's position.
	 */
	public void clearAsMyPosition()
	{
		if (startType == TYPE_MY_POSITION)
		{
			startId = Integer.MIN_VALUE;
			startType = 0;
			startName = null;
			startNumber = null;
			startCityId = 0;
			startCityName = null;
			startLatitude = null;
			startLongitude = null;
		}
		if (arrivalType == TYPE_MY_POSITION)
		{
			arrivalId = Integer.MIN_VALUE;
			arrivalType = 0;
			arrivalName = null;
			arrivalNumber = null;
			arrivalCityId = 0;
			arrivalCityName = null;
			arrivalLatitude = null;
			arrivalLongitude = null;
		}
	}

	/**
	 * Moves the ends that are the user's position to his last known position, and saves the
	 * journey if asked.
	 */
	public void refreshUserLocation(boolean save)
	{
		oPosition position = G.app.getLastPosition();
		if (position == null || !concernUserPosition())
			return;
		if (startType == TYPE_MY_POSITION)
		{
			startLatitude = Double.toString(position.getLatitude());
			startLongitude = Double.toString(position.getLongitude());
		}
		if (arrivalType == TYPE_MY_POSITION)
		{
			arrivalLatitude = Double.toString(position.getLatitude());
			arrivalLongitude = Double.toString(position.getLongitude());
		}
		if (save)
			save();
	}

	/**
	 * True when the journey with this id is the tracked journey or the one it was recalculated
	 * from.
	 */
	public static boolean matchTracking(int journeyId)
	{
		oJourney tracked = JourneyTracking.getCurrentlyTrackedJourney();
		return tracked != null && journeyId > 0 && (tracked.getId() == journeyId || tracked.getTrackingParentJourneyId() == journeyId);
	}

	public boolean matchTracking()
	{
		return matchTracking(id);
	}

	/**
	 * A new search is refused while this journey is tracked: the message is shown and false is
	 * returned.
	 */
	public boolean doesNewSynthesisAllowed(int messageResId)
	{
		if (matchTracking())
		{
			Tools.showCroutonInCurrentActivity(messageResId, Style.ALERT, 2000);
			return false;
		}
		return true;
	}

	/**
	 * The solution of this journey that is tracked, or null. Read from the database once, then
	 * kept until cleanJourneyDetailedTracked().
	 */
	public oJourneyDetailed getJourneyDetailedTracked()
	{
		if (journeyDetailedTracked == null && id > 0)
		{
			SmartmovesDB DB = G.app.getDB();
			Cursor cursor = DB.getJourneysDetailedByJourneyId(id);
			if (cursor != null)
			{
				while (journeyDetailedTracked == null && cursor.moveToNext())
				{
					oJourneyDetailed jd = DB.buildJourneyDetailedFromCursor(cursor);
					if (jd.isTracked())
						journeyDetailedTracked = jd;
				}
				cursor.close();
			}
		}
		return journeyDetailedTracked;
	}

	public void cleanJourneyDetailedTracked()
	{
		journeyDetailedTracked = null;
	}

	/**
	 * Tracks the given solution of this journey (see JourneyTracking.enableTracking).
	 *
	 * @return true if the tracking was activated and the journey involves car mode
	 */
	public boolean enableTracking(oJourneyDetailed journeyDetailed, Runnable trackingSuccess, Runnable trackingError)
	{
		cleanJourneyDetailedTracked();
		return JourneyTracking.enableTracking(this, journeyDetailed, trackingSuccess, trackingError);
	}

	public void disableTracking(Runnable trackingSuccess, Runnable trackingError)
	{
		JourneyTracking.disableTracking(this, trackingSuccess, trackingError);
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public void setDateTime(String dateTime)
	{
		this.dateTime = dateTime;
	}

	public void setModeId(int modeId)
	{
		this.modeId = modeId;
	}

	public void setModesId(int modesId)
	{
		this.modesId = modesId;
	}

	public void setStartId(int startId)
	{
		this.startId = startId;
	}

	public void setStartType(int startType)
	{
		this.startType = startType;
	}

	public void setStartName(String startName)
	{
		this.startName = startName;
	}

	public void setStartNumber(String startNumber)
	{
		this.startNumber = startNumber;
	}

	public void setStartCityId(int startCityId)
	{
		this.startCityId = startCityId;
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

	public void setArrivalId(int arrivalId)
	{
		this.arrivalId = arrivalId;
	}

	public void setArrivalType(int arrivalType)
	{
		this.arrivalType = arrivalType;
	}

	public void setArrivalName(String arrivalName)
	{
		this.arrivalName = arrivalName;
	}

	public void setArrivalNumber(String arrivalNumber)
	{
		this.arrivalNumber = arrivalNumber;
	}

	public void setArrivalCityId(int arrivalCityId)
	{
		this.arrivalCityId = arrivalCityId;
	}

	public void setArrivalCityName(String arrivalCityName)
	{
		this.arrivalCityName = arrivalCityName;
	}

	public void setArrivalLatitude(String arrivalLatitude)
	{
		this.arrivalLatitude = arrivalLatitude;
	}

	public void setArrivalLongitude(String arrivalLongitude)
	{
		this.arrivalLongitude = arrivalLongitude;
	}

	public void setTrackingParentJourneyId(int trackingParentJourneyId)
	{
		this.trackingParentJourneyId = trackingParentJourneyId;
	}

	public void setSavedByUser(boolean savedByUser)
	{
		this.savedByUser = savedByUser;
	}

	public void setIsTracked(boolean isTracked)
	{
		this.isTracked = isTracked;
	}

	/**
	 * Stores the planner answer for this journey, UTF-8 encoded.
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
