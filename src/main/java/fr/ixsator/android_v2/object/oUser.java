/*
 * Holds the account, the home and work addresses and the saved preferences as plain fields with
 * getters and setters. The mail is kept non-null the same way as the two time strings: it starts
 * empty and its setter turns null into an empty string. getJourneyHourAsDate is the only method
 * with logic. It parses journeyHour with the app's time_format_dialog pattern on every call and
 * returns null when there is nothing to parse.
 */
package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Row of User: the member account and the user's saved choices. The journey and hour times are
 * kept as text in the R.string.time_format_dialog format; they start empty, never null.
 */
public class oUser
{
	private String mail = "";
	/**
	 * Home address: street id and street number, then homeType and the coordinates as text.
	 */
	private int streetId;
	private int streetNumber;
	private int homeType;
	private String homeLat;
	private String homeLng;
	/**
	 * Work address, laid out the same way as the home fields.
	 */
	private int workStreetId;
	private int workStreetNumber;
	private int workType;
	private String workLat;
	private String workLng;
	private String password;
	private String journeyHour = "";
	private int journeyType;
	private int journeyMode;
	private String hourHour = "";
	private int hourType;
	private int add;
	private int abnId;
	private long timeDelta;
	private String lastTimeUse;
	private int carsAndMeType;
	private int bikesAndMeType;
	private int walkingAndMeType;
	private int publicTransportAndMeType;
	private String commitmentTypes;
	private String deviceId;
	private String serverTime;

	public oUser()
	{
	}

	public String getMail()
	{
		return mail;
	}

	public int getStreetId()
	{
		return streetId;
	}

	public int getStreetNumber()
	{
		return streetNumber;
	}

	public int getHomeType()
	{
		return homeType;
	}

	public String getHomeLat()
	{
		return homeLat;
	}

	public String getHomeLng()
	{
		return homeLng;
	}

	public int getWorkStreetId()
	{
		return workStreetId;
	}

	public int getWorkStreetNumber()
	{
		return workStreetNumber;
	}

	public int getWorkType()
	{
		return workType;
	}

	public String getWorkLat()
	{
		return workLat;
	}

	public String getWorkLng()
	{
		return workLng;
	}

	public String getPassword()
	{
		return password;
	}

	public String getJourneyHour()
	{
		return journeyHour;
	}

	public int getJourneyType()
	{
		return journeyType;
	}

	public int getJourneyMode()
	{
		return journeyMode;
	}

	public String getHourHour()
	{
		return hourHour;
	}

	public int getHourType()
	{
		return hourType;
	}

	public int getAdd()
	{
		return add;
	}

	public int getAbnId()
	{
		return abnId;
	}

	public long getTimeDelta()
	{
		return timeDelta;
	}

	public String getLastTimeUse()
	{
		return lastTimeUse;
	}

	public int getCarsAndMeType()
	{
		return carsAndMeType;
	}

	public int getBikesAndMeType()
	{
		return bikesAndMeType;
	}

	public int getWalkingAndMeType()
	{
		return walkingAndMeType;
	}

	public int getPublicTransportAndMeType()
	{
		return publicTransportAndMeType;
	}

	public String getCommitmentTypes()
	{
		return commitmentTypes;
	}

	public String getDeviceId()
	{
		return deviceId;
	}

	public String getServerTime()
	{
		return serverTime;
	}

	/**
	 * Journey time chosen by the user, or null when none is stored or it does not parse.
	 */
	public Date getJourneyHourAsDate()
	{
		// Returns null before any parsing, so an unset time is not logged as an error.
		if (journeyHour == null || journeyHour.length() == 0)
			return null;
		try
		{
			// A new SimpleDateFormat is built on each call, using the pattern from resources and
			// the default locale. Only the fields in the pattern are set, so any date part keeps
			// the formatter's default, which is 1 January 1970 for a pattern of hours and minutes.
			return new SimpleDateFormat(G.app.context.getString(R.string.time_format_dialog)).parse(journeyHour);
		} catch (ParseException e)
		{
			// Logs the text that failed and returns null, the same result as when no time is
			// stored.
			Logger.getLogger().e("oUser", "Unparsable journey hour " + journeyHour, e);
			return null;
		}
	}

	public void setMail(String mail)
	{
		// Null becomes an empty string, so getMail never returns null.
		this.mail = (mail == null) ? "" : mail;
	}

	public void setStreetId(int streetId)
	{
		this.streetId = streetId;
	}

	public void setStreetNumber(int streetNumber)
	{
		this.streetNumber = streetNumber;
	}

	public void setHomeType(int homeType)
	{
		this.homeType = homeType;
	}

	public void setHomeLat(String homeLat)
	{
		this.homeLat = homeLat;
	}

	public void setHomeLng(String homeLng)
	{
		this.homeLng = homeLng;
	}

	public void setWorkStreetId(int workStreetId)
	{
		this.workStreetId = workStreetId;
	}

	public void setWorkStreetNumber(int workStreetNumber)
	{
		this.workStreetNumber = workStreetNumber;
	}

	public void setWorkType(int workType)
	{
		this.workType = workType;
	}

	public void setWorkLat(String workLat)
	{
		this.workLat = workLat;
	}

	public void setWorkLng(String workLng)
	{
		this.workLng = workLng;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public void setJourneyHour(String journeyHour)
	{
		// Null becomes an empty string, keeping journeyHour non-null as it starts.
		this.journeyHour = (journeyHour == null) ? "" : journeyHour;
	}

	public void setJourneyType(int journeyType)
	{
		this.journeyType = journeyType;
	}

	public void setJourneyMode(int journeyMode)
	{
		this.journeyMode = journeyMode;
	}

	public void setHourHour(String hourHour)
	{
		// Same rule as setJourneyHour: null is stored as an empty string.
		this.hourHour = (hourHour == null) ? "" : hourHour;
	}

	public void setHourType(int hourType)
	{
		this.hourType = hourType;
	}

	public void setAdd(int add)
	{
		this.add = add;
	}

	public void setAbnId(int abnId)
	{
		this.abnId = abnId;
	}

	public void setTimeDelta(long timeDelta)
	{
		this.timeDelta = timeDelta;
	}

	public void setLastTimeUse(String lastTimeUse)
	{
		this.lastTimeUse = lastTimeUse;
	}

	public void setCarsAndMeType(int carsAndMeType)
	{
		this.carsAndMeType = carsAndMeType;
	}

	public void setBikesAndMeType(int bikesAndMeType)
	{
		this.bikesAndMeType = bikesAndMeType;
	}

	public void setWalkingAndMeType(int walkingAndMeType)
	{
		this.walkingAndMeType = walkingAndMeType;
	}

	public void setPublicTransportAndMeType(int publicTransportAndMeType)
	{
		this.publicTransportAndMeType = publicTransportAndMeType;
	}

	public void setCommitmentTypes(String commitmentTypes)
	{
		this.commitmentTypes = commitmentTypes;
	}

	public void setDeviceId(String deviceId)
	{
		this.deviceId = deviceId;
	}

	public void setServerTime(String serverTime)
	{
		this.serverTime = serverTime;
	}
}
