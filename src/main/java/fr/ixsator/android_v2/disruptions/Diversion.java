package fr.ixsator.android_v2.disruptions;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Route that a section follows instead of its usual path because of a disruption.
 */
public class Diversion {

	private final List<LatLng> diversionRoute;

	public Diversion(List<LatLng> diversionRoute) {
		this.diversionRoute = diversionRoute != null ? diversionRoute : new ArrayList<LatLng>();
	}

	/**
	 * Never null; empty when the section has no diversion.
	 */
	public List<LatLng> getDiversionRoute() {
		return diversionRoute;
	}
}
