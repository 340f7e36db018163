package fr.ixsator.android_v2.api.events;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

/**
 * The user moved the centre of a map.
 */
public interface OnTouchMapCenterChangedListener
{
	void onMapCenterChanged(MapView mapView, LatLng oldCenter, LatLng newCenter);
}
