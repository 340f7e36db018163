/*
 * Holds, in final fields, a parking signature, the request time it answers and the parking object.
 * That object's status, free places, capacities and recorded time are whatever ParkingDataProvider
 * set before building it.
 */
package fr.ixsator.android_v2.applet.data.parking;

import fr.ixsator.android_v2.applet.data.IAppletData;
import fr.ixsator.android_v2.object.oParking;

/**
 * A parking with its last known availability.
 */
public class ParkingData implements IAppletData {

	private final ParkingSignature signature;
	private final long requestTimestamp;
	private final oParking parking;

	public ParkingData(ParkingSignature signature, long requestTimestamp, oParking parking) {
		this.signature = signature;
		this.requestTimestamp = requestTimestamp;
		this.parking = parking;
	}

	@Override
	public ParkingSignature getSignature() {
		return signature;
	}

	@Override
	public long getRequestTimesamp() {
		return requestTimestamp;
	}

	public oParking getParking() {
		return parking;
	}
}
