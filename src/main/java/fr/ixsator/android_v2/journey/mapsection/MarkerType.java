package fr.ixsator.android_v2.journey.mapsection;

import fr.ixsator.android_v2.R;

/**
 * Kind of marker drawn on the journey map. getColor gives the drawable used as the marker icon,
 * so departure and arrival stand out from the intermediate points.
 */
public enum MarkerType {

	DEFAULT(R.drawable.poi_stop_map),
	FAVORITE(R.drawable.icon_map_favorite),
	DEPARTURE(R.drawable.ic_from),
	ARRIVAL(R.drawable.ic_to);

	private final int color;

	MarkerType(int color) {
		this.color = color;
	}

	/**
	 * Drawable resource id of the marker icon (a bitmap, decoded by the section handlers).
	 */
	public int getColor() {
		return color;
	}
}
