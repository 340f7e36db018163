package fr.ixsator.android_v2.maptool;

/**
 * One entry of a CustomItemizedOverlay: a marker on the map and what it shows.
 */
public class CustomOverlayItem
{
	private final CustomMarker customMarker;

	public CustomOverlayItem(CustomMarker customMarker)
	{
		this.customMarker = customMarker;
	}

	public CustomMarker getCustomMarker()
	{
		return customMarker;
	}
}
