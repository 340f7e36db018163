package fr.ixsator.android_v2.journey.mapsection;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;

import fr.ixsator.android_v2.object.oJourneyDetailedObject;

/**
 * Handler of any other section (no line, not travelled by the user's own means): its points are
 * trip points, so each one gets a marker like a public transport section.
 */
public class JourneyMapDefaultSectionHandler extends JourneyMapBaseSectionHandler {

	public JourneyMapDefaultSectionHandler(Context context) {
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

	@Override
	public void addStepMarkerOnMap(GoogleMap map, oJourneyDetailedObject step, MarkerType markerType, boolean visible, boolean drawLine) {
		addMarkerOnMap(map, step, markerType, visible, drawLine);
	}
}
