package fr.ixsator.android_v2.api.events;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

/**
 * Long press on a map.
 */
public interface OnMapLongTouchListener
{
	/**
	 * @return true when the press was used
	 */
	boolean onLongTouch(MapView mapView, LatLng point);
}
