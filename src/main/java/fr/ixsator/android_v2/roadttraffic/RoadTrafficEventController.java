/*
 * Declares read queries for road traffic events: all of them, or those inside a latitude and
 * longitude box.
 */
package fr.ixsator.android_v2.roadttraffic;

import java.util.List;

public interface RoadTrafficEventController {

	List<RoadTrafficEvent> getEvents();
	List<RoadTrafficEvent> getEventsBetweenLocation(double minLatitude, double maxLatitude, double minLongitude, double maxLongitude);
}
