package fr.ixsator.android_v2.maptool;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * An info window adapter that also tells which CustomMarker a map marker belongs to.
 */
public interface CustomInfoWindowAdapter extends GoogleMap.InfoWindowAdapter
{
	/** Returns null for a marker this adapter does not own. */
	CustomMarker getCustomMarker(Marker marker);
}
