/*
 * Holds one passing of a vehicle at a stop: realtime, predicted and scheduled times as minutes
 * after midnight, plus line, direction and accessibility details. The hour and minute getters
 * share getHours and getMinutes, which fold times past midnight back into the day. Names and
 * elapsed times are worked out on demand, the last stop's name through a database lookup.
 * minutesToHumanDate is a static helper that turns a minute count into localized text.
 */
package fr.ixsator.android_v2.object;

import android.content.Context;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.tool.Utils;

import java.util.Date;

public class oStopHour
{
	private int realTime;
	private int predictedTime;
	private int passingTime;
	/**
	 * Both default to -1 until set.
	 */
	private int timeType = -1;
	private int diffMinTime = -1;
	private int lastStopId;
	private int stopId;
	private int directionId;
	private int color;
	private int transportMode;
	private int vehicleJourneyId;
	private String boardingStatusRef;
	private int restriction;
	private boolean wheelChairAccess;
	private boolean bikeOnBoard;
	
	private String directionName;

	public oStopHour()
	{
	}

	public int getRealTime()
	{

		return this.realTime;
	}

	public int getPredictedTime()
	{

		return predictedTime;
	}
	
	public int getPassingTime()
	{

		return passingTime;
	}

	public int getTimeType()
	{
		return timeType;
	}

	public int getDiffMinTime()
	{
		return diffMinTime;
	}

	/**
	 * A value of 1440 or more is a time after midnight on the service day, so one day is taken
	 * off: 1500 gives 60, which gives hour 1. Only one day is taken off, so 2900 gives hour 24.
	 * Zero or negative times give 0.
	 */
	private int getHours(int time)
	{
		if (time >= 1440)
		{
			//Manage NightTime
			time = time - 1440;
		}
		int value = 0;
		if(time>0){
			value = (int) (time / 60);
		}
		return value;
	}
	
	/**
	 * Needs no night adjustment because 1440 is a whole number of hours: 1505 % 60 = 5. Zero or
	 * negative times give 0.
	 */
	private int getMinutes(int time)
	{
		int value = 0;
		if(time>0){
			value = (int) (time % 60);
		}
		return value;
	}

	public int getRealTimeHours()
	{
		return getHours(realTime);
	}

	public int getRealTimeMinutes()
	{
		return getMinutes(realTime);
	}

	public int getElapsedRealTimeInMinutes(){
		// Adds realTime minutes to today's midnight, for example 510 gives 08:30 today. It then
		// passes that date to Utils.getElapsedTimeInMinute and narrows the result to int.
		Date dateNowWithoutTime = Utils.removeTime(new Date());
		long realTimeInMilliseconds = dateNowWithoutTime.getTime()+(realTime*60*1000);
		Date d = new Date(realTimeInMilliseconds);
		long elapsedTime = Utils.getElapsedTimeInMinute(d);
		return (int)elapsedTime;
	}
	
	public int getPredictedTimeHours()
	{
		return getHours(predictedTime);
	}

	public int getPredictedTimeMinutes()
	{
		return getMinutes(predictedTime);
	}

	public int getPassingTimeHours()
	{
		return getHours(passingTime);
	}

	public int getPassingTimeMinutes()
	{
		return getMinutes(passingTime);
	}

	public int getLastStopId()
	{
		return lastStopId;
	}

	public int getStopId()
	{
		return stopId;
	}

	public int getDirectionId()
	{
		return directionId;
	}

	public int getColor()
	{
		return color;
	}

	public int getTransportMode()
	{
		return transportMode;
	}

	public int getVehicleJourneyId()
	{
		return vehicleJourneyId;
	}

	public String getBoardingStatusRef()
	{
		return boardingStatusRef;
	}

	public int getRestriction()
	{
		return restriction;
	}

	public String getLastStopName()
	{
		return getLastStopName(true);
	}

	public String getLastStopName(boolean logicalName)
	{
		String name = null;
		// Looks up the last stop in the database on every call and returns null when it is not
		// found. The no-argument version asks for the logical name.
		oStop stop = (oStop) G.app.getDB().getStop(lastStopId);
		if (stop != null)
		{
			if (logicalName)
				name = stop.getLogicalName();
			else
				name = stop.getName();
		}
		return name;
	}

	public String getDirectionName()
	{
		return directionName;
	}

	public void setRealTime(int real)
	{
		this.realTime = real;
	}

	public void setPredictedTime(int predicted)
	{
		this.predictedTime = predicted;
	}

	public void setPassingTime(int passing)
	{
		this.passingTime = passing;
		
	}
	
	public void setTimeType(int timeType)
	{
		this.timeType = timeType;
	}

	public void setDiffMinTime(int diffMinTime)
	{
		this.diffMinTime = diffMinTime;
	}

	public void setLastStopId(int id)
	{
		lastStopId = id;
	}

	public void setStopId(int id)
	{
		stopId = id;
	}

	public void setDirectionId(int id)
	{
		directionId = id;
	}

	public void setColor(int c)
	{
		color = c;
	}

	public void setTransportMode(int mode)
	{
		transportMode = mode;
	}

	public void setVehicleJourneyId(int com)
	{
		vehicleJourneyId = com;
	}

	public void setBoardingStatusRef(String ref)
	{
		boardingStatusRef = ref;
	}

	public void setRestriction(int restriction)
	{
		this.restriction = restriction;
	}

	public boolean hasUsefulInformation()
	{
		// A passing is worth showing when at least one of its three times is positive.
		return (realTime > 0 || predictedTime > 0 || passingTime > 0);
	}

	public void setDirectionName(String directionName)
	{
		this.directionName = directionName;
	}

	@Override
	public String toString()
	{
		return "(rt:" + realTime + ", predT:" + predictedTime + ", pasT:" + passingTime + ")";
	}
	
	/**
	 * Splits the count into hours and remaining minutes and appends each with its singular or
	 * plural unit text, leaving out a part that is zero. For example 125 gives "2" with the hours
	 * text, then "5" with the minutes text, and 60 gives the hour part only. Zero or negative
	 * counts give the vehicle-in-approach text.
	 */
	public static String minutesToHumanDate(long minutes){
		
		Context c = G.app.context;
		String s = "";
		
		if(minutes>0){
		
			long hours = minutes/60;
			minutes = minutes%60;
			
			if(hours==1)
				s += hours + c.getString(R.string.hour);
			else if(hours>1)
				s += hours + c.getString(R.string.hours);
			
			if(minutes==1)
				s += minutes + c.getString(R.string.minute);
			else if(minutes>1)
				s += minutes + c.getString(R.string.minutes);
				
		}else{
			s = c.getString(R.string.hour_stop_coach_in_approach);
		}
		
		return s;
	}
	
	public void setWheelChairAccess(boolean wheelChairAccess)
	{
		this.wheelChairAccess = wheelChairAccess;
	}

	public boolean isWheelChairAccess()
	{
		return wheelChairAccess;
	}
	
	public void setBikeOnBoard(boolean bikeOnBoard)
	{
		this.bikeOnBoard = bikeOnBoard;
	}

	public boolean isBikeOnBoard()
	{
		return bikeOnBoard;
	}
}
