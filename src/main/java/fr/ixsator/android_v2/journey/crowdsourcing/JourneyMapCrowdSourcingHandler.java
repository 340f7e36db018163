package fr.ixsator.android_v2.journey.crowdsourcing;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import fr.ixsator.android_v2.maptool.CustomInfoWindowAdapter;
import fr.ixsator.android_v2.object.oJourneyDetailedStep;

import java.util.Collection;

/**
 * Puts on the journey map the crowd-sourced road events met by one section, step by step, and
 * serves the info windows of the markers it adds.
 */
public interface JourneyMapCrowdSourcingHandler extends CustomInfoWindowAdapter {

	/**
	 * Called for every step of the section, in order.
	 */
	void handleStep(GoogleMap googleMap, oJourneyDetailedStep step);

	/**
	 * Markers added so far.
	 */
	Collection<Marker> getMarkers();
}
