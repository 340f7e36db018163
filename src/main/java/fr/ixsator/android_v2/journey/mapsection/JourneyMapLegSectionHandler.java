package fr.ixsator.android_v2.journey.mapsection;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;

import fr.ixsator.android_v2.object.oJourneyDetailedObject;

/**
 * Handler of a section travelled by the user's own means (walk, bicycle, private vehicle, on
 * demand transport): only its start and its end get a marker; the intermediate points are street
 * turns, which only shape the path.
 */
public class JourneyMapLegSectionHandler extends JourneyMapBaseSectionHandler {

	public JourneyMapLegSectionHandler(Context context) {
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
