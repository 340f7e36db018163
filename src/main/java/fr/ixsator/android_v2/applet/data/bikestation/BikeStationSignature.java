/*
 * Equality and hash both come from the station id alone. Two signatures for station 12 are equal
 * and hash to 12, while an object of another class with the same id never equals one.
 */
package fr.ixsator.android_v2.applet.data.bikestation;

import fr.ixsator.android_v2.applet.data.ISignature;

/**
 * A bike-sharing station, by its place id.
 */
public class BikeStationSignature implements ISignature {

	private final int bikeStationId;

	public BikeStationSignature(int bikeStationId) {
		this.bikeStationId = bikeStationId;
	}

	public int getBikeStationId() {
		return bikeStationId;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BikeStationSignature && ((BikeStationSignature) o).bikeStationId == bikeStationId;
	}

	@Override
	public int hashCode() {
		return bikeStationId;
	}

	@Override
	public String toString() {
		return "BikeStation[" + bikeStationId + "]";
	}
}
