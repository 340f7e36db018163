package fr.ixsator.android_v2.json;

/**
 * Input of a plan trip computation for a tracked journey: which journey and detailed result to
 * check, and the planner answer to compare it with.
 */
public class JsonPlanTripComputer {

	private int journeyId;
	private int journeyDetailedId;
	private String planTripResponse;

	public JsonPlanTripComputer() {
	}

	public JsonPlanTripComputer(int journeyId, int journeyDetailedId, String planTripResponse) {
		this.journeyId = journeyId;
		this.journeyDetailedId = journeyDetailedId;
		this.planTripResponse = planTripResponse;
	}

	public int getJourneyId() {
		return journeyId;
	}

	public void setJourneyId(int journeyId) {
		this.journeyId = journeyId;
	}

	public int getJourneyDetailedId() {
		return journeyDetailedId;
	}

	public void setJourneyDetailedId(int journeyDetailedId) {
		this.journeyDetailedId = journeyDetailedId;
	}

	public String getPlanTripResponse() {
		return planTripResponse;
	}

	public void setPlanTripResponse(String planTripResponse) {
		this.planTripResponse = planTripResponse;
	}
}
