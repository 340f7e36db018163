package fr.ixsator.android_v2.journey.crowdsourcing;

import android.content.Context;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import fr.ixsator.android_v2.maptool.BalloonV2Factory;
import fr.ixsator.android_v2.maptool.CustomMarker;
import fr.ixsator.android_v2.object.oJourneyDetailedStep;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Crowdsourcing handler of the sections that do not follow the road network on the user's own
 * (public transport, on demand transport, waits): road reports do not concern them, so no marker
 * is added. Subclasses add markers through addCustomMarker.
 */
public class JourneyMapDefaultCrowdSourcingHandler implements JourneyMapCrowdSourcingHandler {

	protected final Context context;
	private final Map<Marker, CustomMarker> customMarkers = new HashMap<Marker, CustomMarker>();

	public JourneyMapDefaultCrowdSourcingHandler(Context context) {
		this.context = context;
	}

	@Override
	public void handleStep(GoogleMap googleMap, oJourneyDetailedStep step) {
		// Road reports do not apply to this section.
	}

	protected void addCustomMarker(CustomMarker customMarker) {
		customMarkers.put(customMarker.getMarkerObject(), customMarker);
	}

	@Override
	public Collection<Marker> getMarkers() {
		return Collections.unmodifiableCollection(customMarkers.keySet());
	}

	@Override
	public View getInfoWindow(Marker marker) {
		CustomMarker customMarker = getCustomMarker(marker);
		return customMarker == null ? null : BalloonV2Factory.getView(context, customMarker);
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public CustomMarker getCustomMarker(Marker marker) {
		return customMarkers.get(marker);
	}
}
