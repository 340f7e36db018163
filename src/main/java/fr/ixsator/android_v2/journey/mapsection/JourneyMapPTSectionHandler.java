package fr.ixsator.android_v2.journey.mapsection;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;

import fr.ixsator.android_v2.object.oJourneyDetailedObject;

/**
 * Handler of a public transport section (a section with a line): the boarding stop, every stop
 * served on the way and the alighting stop get a marker, and the path joins them.
 */
public class JourneyMapPTSectionHandler extends JourneyMapBaseSectionHandler {

	public JourneyMapPTSectionHandler(Context context) {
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
	 * Intermediate stops are shown only when visible is set, but always extend the path.
	 */
	@Override
	public void addStepMarkerOnMap(GoogleMap map, oJourneyDetailedObject step, MarkerType markerType, boolean visible, boolean drawLine) {
		addMarkerOnMap(map, step, markerType, visible, drawLine);
	}
}
