/*
 * Opens a detail screen for a tapped map item: bike stations and parkings each go to their own
 * selection activity. The item's id, distance and class name, the journey id and an action
 * category from selectType go into extras, and the screen is started for a result.
 */
package fr.ixsator.android_v2.itinisere.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.itinisere.map.selection.MapSelectionBikeStationActivity;
import fr.ixsator.android_v2.itinisere.map.selection.MapSelectionParkingActivity;
import fr.ixsator.android_v2.map.selection.MapSelectionActionCategory;

public class ParkingBikeMapActivity extends fr.ixsator.android_v2.map.ParkingBikeMapActivity {
	
	@Override
    protected void openInfoPanel(IMapProximityItem item) {
		
		LatLng p = null; Class<? extends Activity> cls = null;
		switch (item.getProximityFamily()) {
		case BIKESTATIONS: cls = MapSelectionBikeStationActivity.class; break;
		case PARKINGS: cls = MapSelectionParkingActivity.class; break;
		}
		// cls stays null for any other proximity family, so nothing is launched.
		if (cls != null) {
			Intent intent = new Intent(context, cls);
            Bundle bundle = new Bundle();
            bundle.putInt("poi_id", item.getId());
            bundle.putInt("journey_id", journeyId);
            // Called before getDistance is read, so the extra carries whatever this stores on the
            // item.
            setDistance(item);
            bundle.putInt("poi_distance", item.getDistance());
            if(p != null) {
            	   bundle.putParcelable("poi_position", p);
            }
            bundle.putString("backing_class", item.getClass().getName());
            // 0 means journey start and 1 means arrival; any other value leaves action_category
            // out.
            if(selectType == 0) {
            	bundle.putInt("action_category", MapSelectionActionCategory.JOURNEY_START.getId());
            }
            else if(selectType == 1) {
            	bundle.putInt("action_category", MapSelectionActionCategory.JOURNEY_ARRIVAL.getId());
            }
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
		}
    }
}
