/*
 * Passes each event query unchanged to SmartmovesDB.
 */
package fr.ixsator.android_v2.roadttraffic;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.util.List;

public class RoadTrafficEventControllerImpl implements RoadTrafficEventController {

	private final SmartmovesDB database;
	
	/**
	 * The database comes from G.app once, here, so G.app must be ready before construction.
	 */
	public RoadTrafficEventControllerImpl() {
		this.database = G.app.getDB();
	}
	
	@Override
	public List<RoadTrafficEvent> getEvents() {
		return database.getAllRoadTrafficEvents();
	}

	@Override
	public List<RoadTrafficEvent> getEventsBetweenLocation(double minLatitude, double maxLatitude, double minLongitude, double maxLongitude) {
		return database.getAllRoadTrafficEventsBetweenLocation(minLatitude, maxLatitude, minLongitude, maxLongitude);
	}
}
