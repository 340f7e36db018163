package fr.ixsator.android_v2.api.events;

import com.google.android.gms.maps.MapView;

/**
 * Zoom changes of a map made by the user.
 */
public interface OnTouchZoomChangedListener
{
	/**
	 * The zoom has settled on a new level.
	 */
	void onZoomChanged(MapView mapView, float oldZoomLevel, float newZoomLevel);

	/**
	 * The zoom is changing.
	 */
	void onZoomChange(MapView mapView, float oldZoomLevel, float newZoomLevel);
}
