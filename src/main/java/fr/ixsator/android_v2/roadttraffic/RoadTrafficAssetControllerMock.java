/*
 * Stands in for the asset controller when assets are turned off. Every query returns null rather
 * than an empty list, so callers must check for null.
 */
package fr.ixsator.android_v2.roadttraffic;

import java.util.List;

public class RoadTrafficAssetControllerMock implements RoadTrafficAssetController {

	@Override
	public List<RoadTrafficAsset> getAssets() {
		return null;
	}

	@Override
	public List<RoadTrafficAsset> getAssetsBetweenLocation(double minLatitude, double maxLatitude, double minLongitude, double maxLongitude, List<String> stateList) {
		return null;
	}

	@Override
	public RoadTrafficAsset getAsset(String assetId) {
		return null;
	}
	
	@Override
	public List<RoadTrafficAsset> getAssetsByStates(List<String> stateList) {
		return null;
	}
}
