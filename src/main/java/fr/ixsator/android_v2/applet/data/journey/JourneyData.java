/*
 * Holds, in final fields, a journey signature, the request time it answers and the journey object
 * that JourneyDataProvider read for it. The provider builds one only for a journey it found.
 */
package fr.ixsator.android_v2.applet.data.journey;

import fr.ixsator.android_v2.applet.data.IAppletData;
import fr.ixsator.android_v2.object.oJourney;

/**
 * A saved journey read from the database.
 */
public class JourneyData implements IAppletData {

	private final JourneySignature signature;
	private final long requestTimestamp;
	private final oJourney journey;

	public JourneyData(JourneySignature signature, long requestTimestamp, oJourney journey) {
		this.signature = signature;
		this.requestTimestamp = requestTimestamp;
		this.journey = journey;
	}

	@Override
	public JourneySignature getSignature() {
		return signature;
	}

	@Override
	public long getRequestTimesamp() {
		return requestTimestamp;
	}

	public oJourney getJourney() {
		return journey;
	}
}
