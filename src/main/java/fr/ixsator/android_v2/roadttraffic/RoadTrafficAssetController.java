/*
 * Declares read queries for road traffic assets: all of them, one by id, those in a state list, or
 * those inside a latitude and longitude box with a state filter.
 */
package fr.ixsator.android_v2.roadttraffic;

import java.util.List;

public interface RoadTrafficAssetController {

	List<RoadTrafficAsset> getAssets();
	List<RoadTrafficAsset> getAssetsBetweenLocation(double minLatitude, double maxLatitude, double minLongitude, double maxLongitude, List<String> stateList);
	RoadTrafficAsset getAsset(String assetId);
	List<RoadTrafficAsset> getAssetsByStates(List<String> stateList);
}
