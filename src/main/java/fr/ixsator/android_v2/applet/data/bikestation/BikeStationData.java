/*
 * Holds, in final fields, a bike station signature, the time of the request it answers and the
 * station object built for it. The station's availability fields are whatever the provider set
 * before building it.
 */
package fr.ixsator.android_v2.applet.data.bikestation;

import fr.ixsator.android_v2.applet.data.IAppletData;
import fr.ixsator.android_v2.object.oBikeStation;

/**
 * A bike station with its last known availability.
 */
public class BikeStationData implements IAppletData {

	private final BikeStationSignature signature;
	private final long requestTimestamp;
	private final oBikeStation bikeStation;

	public BikeStationData(BikeStationSignature signature, long requestTimestamp, oBikeStation bikeStation) {
		this.signature = signature;
		this.requestTimestamp = requestTimestamp;
		this.bikeStation = bikeStation;
	}

	@Override
	public BikeStationSignature getSignature() {
		return signature;
	}

	@Override
	public long getRequestTimesamp() {
		return requestTimestamp;
	}

	public oBikeStation getBikeStation() {
		return bikeStation;
	}
}
