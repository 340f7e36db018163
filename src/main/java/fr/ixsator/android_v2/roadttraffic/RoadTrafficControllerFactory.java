/*
 * Picks real or null-returning controllers from boolean resources. The flags are read on each
 * create call, and each call builds a new controller.
 */
package fr.ixsator.android_v2.roadttraffic;

import android.content.Context;

import fr.ixsator.android_v2.R;

public class RoadTrafficControllerFactory {
    private final Context context;

    public RoadTrafficControllerFactory(Context context) {
        this.context = context;
    }

    public RoadTrafficAssetController createAssetController() {
    	// When settings_road_traffic_assets_enable is true this gives
    	// RoadTrafficAssetControllerImpl, otherwise the mock.
    	return context.getResources().getBoolean(R.bool.settings_road_traffic_assets_enable) ? new RoadTrafficAssetControllerImpl() : new RoadTrafficAssetControllerMock();
    }
    
    public RoadTrafficEventController createEventController() {
    	return context.getResources().getBoolean(R.bool.settings_road_traffic_events_enable) ? new RoadTrafficEventControllerImpl() : new RoadTrafficEventControllerMock();
    }
}
