package fr.ixsator.android_v2.json;

/**
 * Payload sent by MemberSynchronize to add (add = 1) or remove (add = 0) a favourite journey on the
 * member's server account. Field names are the JSON keys.
 */
public class JsonJourney {

	private int journeyId;
	private int journeyServerId;
	private int add;
	/** Whether the journey is being tracked (read back from the synchronisation tables). */
	private boolean isTracked;

	public int getJourneyId() {
		return journeyId;
	}

	public void setJourneyId(int journeyId) {
		this.journeyId = journeyId;
	}

	public int getJourneyServerId() {
		return journeyServerId;
	}

	public void setJourneyServerId(int journeyServerId) {
		this.journeyServerId = journeyServerId;
	}

	public int getAdd() {
		return add;
	}

	public void setAdd(int add) {
		this.add = add;
	}

	public boolean isIsTracked() {
		return isTracked;
	}

	public void setIsTracked(boolean isTracked) {
		this.isTracked = isTracked;
	}
}
