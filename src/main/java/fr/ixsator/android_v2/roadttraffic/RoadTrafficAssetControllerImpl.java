/*
 * Answers each asset query by passing it unchanged to the matching SmartmovesDB method, with no
 * filtering or caching of its own.
 */
package fr.ixsator.android_v2.roadttraffic;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.util.List;

public class RoadTrafficAssetControllerImpl implements RoadTrafficAssetController {

	private final SmartmovesDB database;

	/**
	 * Takes the database from G.app once, at construction. G.app must already be set up, and later
	 * calls all use that same instance.
	 */
	public RoadTrafficAssetControllerImpl() {
		this.database = G.app.getDB();
	}

	@Override
	public List<RoadTrafficAsset> getAssets() {
		return database.getAllRoadTrafficAssets();
	}

	@Override
	public List<RoadTrafficAsset> getAssetsBetweenLocation(double minLatitude, double maxLatitude, double minLongitude, double maxLongitude, List<String> stateList) {
		return database.getAllRoadTrafficAssetsBetweenLocation(minLatitude, maxLatitude, minLongitude, maxLongitude, stateList);
	}
	
	@Override
	public RoadTrafficAsset getAsset(String assetId) {
		return database.getRoadTrafficAsset(assetId);
	}
	
	@Override
	public List<RoadTrafficAsset> getAssetsByStates(List<String> stateList) {
		return database.getAllRoadTrafficAssetsByState(stateList);
	}
}
