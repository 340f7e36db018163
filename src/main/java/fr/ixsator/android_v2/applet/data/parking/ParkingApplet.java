/*
 * Builds its ParkingSignature from the parking id, and getSignature narrows the stored signature
 * back to that type.
 */
package fr.ixsator.android_v2.applet.data.parking;

import fr.ixsator.android_v2.applet.data.BaseApplet;

/**
 * Availability of one parking.
 */
public class ParkingApplet extends BaseApplet {

	public ParkingApplet(int parkingId) {
		super(Type.PARKING, new ParkingSignature(parkingId));
	}

	@Override
	public ParkingSignature getSignature() {
		return (ParkingSignature) super.getSignature();
	}
}
