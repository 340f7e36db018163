/*
 * Parses WKT-style LINESTRING and MULTILINESTRING text into Google Maps points. fromString strips
 * the wrappers and merges every part into one comma-separated run of "x y" pairs, reading each
 * pair as longitude then latitude, and builds one Geometry from the result. getGeometryString
 * instead splits a MULTILINESTRING into one string per part.
 */
package fr.ixsator.android_v2.geometry;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class GeometryTranslator {

	private final static String NULL_STRING = "null";
	private final static String EMPTY_STRING = "";
	private final static String FIRST_CHAR_SEPARATOR = "LINESTRING (";
	private final static String FIRST_MULTI_CHAR_SEPARATOR = "MULTILINESTRING ((";
	private final static String LAST_CHAR_SEPARATOR = ")";
	private final static String LAST_MULTI_CHAR_SEPARATOR = "))";
	private final static String STEP_SEPARATOR = ", ";
	private final static String MULTI_OPEN_SEPARATOR = ", (";
	private final static String MULTI_CLOSE_SEPARATOR = "), ";
	private final static String LAT_LNG_SEPARATOR = " ";

	public Geometry fromString(String string) {
		ArrayList<LatLng> geometryRoute = new ArrayList<LatLng>();
		if (string != null && string != NULL_STRING && !string.equals(EMPTY_STRING)) {
			String tmp = string;

			// Removes every ")" before it rewrites ", (", so "MULTILINESTRING ((1 2, 3 4), (5 6))"
			// becomes "1 2, 3 4, (5 6" and then "1 2, 3 4, 5 6".
			tmp = tmp.replace(FIRST_MULTI_CHAR_SEPARATOR, EMPTY_STRING).replace(FIRST_CHAR_SEPARATOR, EMPTY_STRING).replace(LAST_CHAR_SEPARATOR, EMPTY_STRING)
					.replace(MULTI_OPEN_SEPARATOR, STEP_SEPARATOR).replace(MULTI_CLOSE_SEPARATOR, STEP_SEPARATOR);

			if (!tmp.equals(EMPTY_STRING)) {
				String[] split = tmp.split(STEP_SEPARATOR);
				for (String latitudeLongitudeString : split) {
					// Drops one leading space so the pair splits into exactly two tokens.
					if (latitudeLongitudeString.startsWith(LAT_LNG_SEPARATOR) && latitudeLongitudeString.length() > 1) {
						latitudeLongitudeString = latitudeLongitudeString.substring(1, latitudeLongitudeString.length());
					}
					String[] latitudeLongitudeArray = latitudeLongitudeString.split(LAT_LNG_SEPARATOR);
					if (latitudeLongitudeArray.length > 1) {
						// Entries with fewer than two tokens, or with "null" in any letter case,
						// are skipped.
						if (latitudeLongitudeArray[0].compareToIgnoreCase(NULL_STRING) != 0 && latitudeLongitudeArray[1].compareToIgnoreCase(NULL_STRING) != 0) {
							// The first token is the longitude, so "2.35 48.85" gives
							// LatLng(48.85, 2.35). A non-numeric token throws
							// NumberFormatException.
							geometryRoute.add(new LatLng(Double.valueOf(latitudeLongitudeArray[1]), Double.valueOf(latitudeLongitudeArray[0])));
						}
					}
				}
			}
		}
		// Null or empty input yields a Geometry with no points.
		return new Geometry(geometryRoute);
	}

	public List<String> getGeometryString(String string) {
		ArrayList<String> listGeometryString = new ArrayList<String>();
		if (string != null && !string.equals(NULL_STRING) && !string.equals(EMPTY_STRING)) {
			String tmp = string;

			// Only the MULTILINESTRING wrapper is removed, so a plain "LINESTRING (1 2)" comes
			// back as one unchanged element.
			tmp = tmp.replace(FIRST_MULTI_CHAR_SEPARATOR, EMPTY_STRING).replace(LAST_MULTI_CHAR_SEPARATOR, EMPTY_STRING);

			if (!tmp.equals(EMPTY_STRING)) {
				// The regex splits on "), (", so "1 2, 3 4), (5 6" gives the parts "1 2, 3 4" and
				// "5 6". The first part then becomes "1 2, 3 4, 0 0, ".
				String[] split = tmp.split("\\), \\(");
				int count = 1;
				int size = split.length;
				for (String geoString : split) {
					// every part but the last gets a "0 0" separator point appended
					if (count < size) {
						geoString = geoString + ", 0 0, ";
					}
					listGeometryString.add(geoString);
					count++;
				}
			}
		}
		return listGeometryString;
	}
}
