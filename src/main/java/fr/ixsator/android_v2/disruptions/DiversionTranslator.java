package fr.ixsator.android_v2.disruptions;

import fr.ixsator.android_v2.geometry.GeometryTranslator;

/**
 * Reads the Diversion text of a journey section. The planner sends it in the same LINESTRING /
 * MULTILINESTRING form as the section geometry, so the points are read by GeometryTranslator.
 */
public class DiversionTranslator {

	/**
	 * Null, empty or "null" text gives a diversion with an empty route.
	 */
	public Diversion fromString(String string) {
		return new Diversion(new GeometryTranslator().fromString(string).getGeometryRoute());
	}
}
