/*
 * Identifies a parking place by its integer id alone, so signatures built from the same id are
 * equal and hash alike.
 */
package fr.ixsator.android_v2.applet.data.parking;

import fr.ixsator.android_v2.applet.data.ISignature;

/**
 * A parking (or park-and-ride) place, by its place id.
 */
public class ParkingSignature implements ISignature {

	private final int parkingId;

	public ParkingSignature(int parkingId) {
		this.parkingId = parkingId;
	}

	public int getParkingId() {
		return parkingId;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ParkingSignature && ((ParkingSignature) o).parkingId == parkingId;
	}

	@Override
	public int hashCode() {
		// The id itself is the hash code, so new ParkingSignature(7) hashes to 7, as every
		// signature equal to it does.
		return parkingId;
	}

	@Override
	public String toString() {
		return "Parking[" + parkingId + "]";
	}
}
