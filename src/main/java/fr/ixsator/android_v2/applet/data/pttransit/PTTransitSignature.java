/*
 * Identifies a departures applet by its stop, line and direction ids. Equality and hashing cover
 * all three ids, so a signature can be matched among applets.
 */
package fr.ixsator.android_v2.applet.data.pttransit;

import fr.ixsator.android_v2.applet.data.ISignature;

/**
 * A stop, a line and a direction of the line.
 */
public class PTTransitSignature implements ISignature {

	private final int stopId;
	private final int lineId;
	private final int directionId;

	public PTTransitSignature(int stopId, int lineId, int directionId) {
		this.stopId = stopId;
		this.lineId = lineId;
		this.directionId = directionId;
	}

	public int getStopId() {
		return stopId;
	}

	public int getLineId() {
		return lineId;
	}

	public int getDirectionId() {
		return directionId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof PTTransitSignature))
			return false;
		PTTransitSignature other = (PTTransitSignature) o;
		return stopId == other.stopId && lineId == other.lineId && directionId == other.directionId;
	}

	@Override
	public int hashCode() {
		return (stopId * 31 + lineId) * 31 + directionId;
	}

	@Override
	public String toString() {
		return "PTTransit[stop=" + stopId + ", line=" + lineId + ", direction=" + directionId + "]";
	}
}
