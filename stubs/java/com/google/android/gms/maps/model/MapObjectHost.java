// Stand-in support type for the com.google.android.gms.maps stand-in (not part of the real API):
// lets markers, polylines, circles and ground overlays tell the map that owns them about changes.
package com.google.android.gms.maps.model;

/**
 * Stand-in only: the map side of the shapes it has added.
 */
public interface MapObjectHost
{
	/** A shape changed: the map redraws. */
	void onObjectChanged();

	/** A shape was removed with remove(). */
	void onObjectRemoved(Object object);

	void showInfoWindow(Marker marker);

	void hideInfoWindow(Marker marker);

	boolean isInfoWindowShown(Marker marker);
}
