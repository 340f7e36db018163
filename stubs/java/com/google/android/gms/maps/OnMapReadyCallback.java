// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (Google Maps Android API, not served here).
// A stand-in written for this project: only the members the app uses.
package com.google.android.gms.maps;

/**
 * Told, on the main thread, when the map of a MapView can be used.
 */
public interface OnMapReadyCallback
{
	void onMapReady(GoogleMap googleMap);
}
