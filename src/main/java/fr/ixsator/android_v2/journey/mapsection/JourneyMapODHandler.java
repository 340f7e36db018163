package fr.ixsator.android_v2.journey.mapsection;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;

import fr.ixsator.android_v2.object.oJourneyDetailedObject;

/**
 * Handler of the origin / destination page of the last section: only the two ends of the section
 * get a marker, the other points only shape the path.
 */
public class JourneyMapODHandler extends JourneyMapBaseSectionHandler {

	public JourneyMapODHandler(Context context) {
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
		addLineOnMap(map, step, drawLine);
	}
}
