/*
 * Used when events are turned off. Both queries return null instead of a list, so callers must
 * check for null.
 */
package fr.ixsator.android_v2.roadttraffic;

import java.util.List;

public class RoadTrafficEventControllerMock implements RoadTrafficEventController {

	@Override
	public List<RoadTrafficEvent> getEvents() {
		return null;
	}

	@Override
	public List<RoadTrafficEvent> getEventsBetweenLocation(double minLatitude, double maxLatitude, double minLongitude, double maxLongitude) {
		return null;
	}
}
