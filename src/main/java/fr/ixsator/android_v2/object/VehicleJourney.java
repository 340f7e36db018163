/*
 * Value holder for one vehicle journey: the constructor sets all five fields once and the class
 * has only getters, with no checks or derived values.
 */
package fr.ixsator.android_v2.object;

/**
 * Vehicle journey of a next-departures answer.
 */
public class VehicleJourney
{
	private int id;
	private String code;
	private int journeyPatternId;
	private String operatorJourneyId;
	private int transportMode;

	/**
	 * Values are stored as given, so a null code or operator journey id stays null.
	 */
	public VehicleJourney(int id, String code, int journeyPatternId, String operatorJourneyId, int transportMode)
	{
		this.id = id;
		this.code = code;
		this.journeyPatternId = journeyPatternId;
		this.operatorJourneyId = operatorJourneyId;
		this.transportMode = transportMode;
	}

	public int getId()
	{
		return id;
	}

	public String getCode()
	{
		return code;
	}

	public int getJourneyPatternId()
	{
		return journeyPatternId;
	}

	public String getOperatorJourneyId()
	{
		return operatorJourneyId;
	}

	public int getTransportMode()
	{
		return transportMode;
	}
}
