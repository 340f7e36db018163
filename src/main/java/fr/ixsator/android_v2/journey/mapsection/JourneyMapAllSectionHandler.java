package fr.ixsator.android_v2.journey.mapsection;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;

import fr.ixsator.android_v2.object.oJourneyDetailedObject;

/**
 * Handler of the whole-journey page: it holds the journey departure and arrival markers and the
 * points between them, so its bounds frame the whole journey. It starts no path of its own, the
 * section handlers draw the lines.
 */
public class JourneyMapAllSectionHandler extends JourneyMapBaseSectionHandler {

	public JourneyMapAllSectionHandler(Context context) {
		super(context);
	}

	@Override
	public void addDepartureMarkerOnMap(GoogleMap map, oJourneyDetailedObject departure, MarkerType markerType, boolean visible, boolean drawLine) {
		addMarkerOnMap(map, departure, markerType, visible, drawLine);
	}

	@Override
	public void addArrivalMarkerOnMap(GoogleMap map, oJourneyDetailedObject arrival, MarkerType markerType, boolean visible, boolean drawLine) {
		addMarkerOnMap(map, arrival, markerType, visible, drawLine);
	}

	/**
	 * Intermediate points widen the bounds; they get a marker only when visible is set, since the
	 * section handlers already mark them.
	 */
	@Override
	public void addStepMarkerOnMap(GoogleMap map, oJourneyDetailedObject step, MarkerType markerType, boolean visible, boolean drawLine) {
		if (visible) {
			addMarkerOnMap(map, step, markerType, true, drawLine);
		} else {
			addLineOnMap(map, step, drawLine);
		}
	}
}
