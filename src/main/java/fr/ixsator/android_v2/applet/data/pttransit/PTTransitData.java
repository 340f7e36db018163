/*
 * Carries the result of one fetch of next passing times for a stop, line and direction. It holds
 * the signature it answers, the request timestamp, the resolved stop, line, direction and network
 * objects, and the list of hours. Every field is set once in the constructor and only read
 * afterwards.
 */
package fr.ixsator.android_v2.applet.data.pttransit;

import fr.ixsator.android_v2.applet.data.IAppletData;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStopHour;

import java.util.List;

/**
 * Next passing times of a line direction at a stop, with the stop, line, direction and network
 * they belong to. The hours are null after a failed fetch.
 */
public class PTTransitData implements IAppletData {

	private final PTTransitSignature signature;
	private final long requestTimestamp;
	private final oStop stop;
	private final oLine line;
	private final oLineSens direction;
	private final oNetwork network;
	private final List<oStopHour> stopHours;

	/**
	 * Stores the references as given and does not copy the list, so later changes made by the
	 * caller to stopHours show through getStopHours.
	 */
	public PTTransitData(PTTransitSignature signature, long requestTimestamp, oStop stop, oLine line, oLineSens direction, oNetwork network, List<oStopHour> stopHours) {
		this.signature = signature;
		this.requestTimestamp = requestTimestamp;
		this.stop = stop;
		this.line = line;
		this.direction = direction;
		this.network = network;
		this.stopHours = stopHours;
	}

	@Override
	public PTTransitSignature getSignature() {
		return signature;
	}

	@Override
	public long getRequestTimesamp() {
		return requestTimestamp;
	}

	public oStop getStop() {
		return stop;
	}

	public oLine getLine() {
		return line;
	}

	public oLineSens getDirection() {
		return direction;
	}

	public oNetwork getNetwork() {
		return network;
	}

	public List<oStopHour> getStopHours() {
		return stopHours;
	}
}
