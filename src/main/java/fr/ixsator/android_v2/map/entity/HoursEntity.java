package fr.ixsator.android_v2.map.entity;

/**
 * The passing of one vehicle journey at one stop: the times it was planned (theoric), aimed,
 * predicted and really made, for arrival and departure. Times are as the hours web service gives
 * them ("yyyy-MM-dd'T'HH:mm:ss"), null when unknown.
 */
public class HoursEntity
{
	private final String aimedArrivalTime;
	private final String aimedDepartureTime;
	private final int lineId;
	private final int order;
	private final String predictedArrivalTime;
	private final String predictedDepartureTime;
	private final String realArrivalTime;
	private final String realDepartureTime;
	private final String restriction;
	private final int stopId;
	private final String theoricArrivalTime;
	private final String theoricDepartureTime;
	private final int vehicleJourneyId;

	public HoursEntity(String aimedArrivalTime, String aimedDepartureTime, int lineId, int order,
			String predictedArrivalTime, String predictedDepartureTime, String realArrivalTime,
			String realDepartureTime, String restriction, int stopId, String theoricArrivalTime,
			String theoricDepartureTime, int vehicleJourneyId)
	{
		this.aimedArrivalTime = aimedArrivalTime;
		this.aimedDepartureTime = aimedDepartureTime;
		this.lineId = lineId;
		this.order = order;
		this.predictedArrivalTime = predictedArrivalTime;
		this.predictedDepartureTime = predictedDepartureTime;
		this.realArrivalTime = realArrivalTime;
		this.realDepartureTime = realDepartureTime;
		this.restriction = restriction;
		this.stopId = stopId;
		this.theoricArrivalTime = theoricArrivalTime;
		this.theoricDepartureTime = theoricDepartureTime;
		this.vehicleJourneyId = vehicleJourneyId;
	}

	public String getAimedArrivalTime()
	{
		return aimedArrivalTime;
	}

	public String getAimedDepartureTime()
	{
		return aimedDepartureTime;
	}

	public int getLineId()
	{
		return lineId;
	}

	/** Rank of the stop in the vehicle journey. */
	public int getOrder()
	{
		return order;
	}

	public String getPredictedArrivalTime()
	{
		return predictedArrivalTime;
	}

	public String getPredictedDepartureTime()
	{
		return predictedDepartureTime;
	}

	public String getRealArrivalTime()
	{
		return realArrivalTime;
	}

	public String getRealDepartureTime()
	{
		return realDepartureTime;
	}

	public String getRestriction()
	{
		return restriction;
	}

	public int getStopId()
	{
		return stopId;
	}

	public String getTheoricArrivalTime()
	{
		return theoricArrivalTime;
	}

	public String getTheoricDepartureTime()
	{
		return theoricDepartureTime;
	}

	public int getVehicleJourneyId()
	{
		return vehicleJourneyId;
	}

	/**
	 * The best known departure time: real, else predicted, else aimed, else planned.
	 */
	public String getBestDepartureTime()
	{
		if (realDepartureTime != null)
		{
			return realDepartureTime;
		}
		if (predictedDepartureTime != null)
		{
			return predictedDepartureTime;
		}
		if (aimedDepartureTime != null)
		{
			return aimedDepartureTime;
		}
		return theoricDepartureTime;
	}

	/** True when the departure time comes from real-time data (real or predicted). */
	public boolean isRealtime()
	{
		return realDepartureTime != null || predictedDepartureTime != null;
	}
}
