package fr.ixsator.android_v2.geometry;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A route as an ordered list of points, as read by GeometryTranslator from a LINESTRING or
 * MULTILINESTRING text.
 */
public class Geometry {

	private final List<LatLng> geometryRoute;

	public Geometry(List<LatLng> geometryRoute) {
		this.geometryRoute = geometryRoute != null ? geometryRoute : new ArrayList<LatLng>();
	}

	/**
	 * Never null; empty when the text held no point.
	 */
	public List<LatLng> getGeometryRoute() {
		return geometryRoute;
	}
}
