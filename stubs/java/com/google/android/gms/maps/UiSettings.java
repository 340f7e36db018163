// Stand-in for com.google.android.gms.maps.UiSettings (Google Maps Android API, not served here).
// A stand-in written for this project: only the members the app uses.
package com.google.android.gms.maps;

/**
 * Which controls and gestures the map offers. Defaults as in the real map: everything on.
 */
public final class UiSettings
{
	private final Runnable onChange;
	private boolean compassEnabled = true;
	private boolean zoomGesturesEnabled = true;
	private boolean scrollGesturesEnabled = true;
	private boolean rotateGesturesEnabled = true;
	private boolean myLocationButtonEnabled = true;
	private boolean zoomControlsEnabled = true;
	private boolean mapToolbarEnabled = true;

	/** @param onChange run after each change, so the map view updates its controls. */
	UiSettings(Runnable onChange)
	{
		this.onChange = onChange;
	}

	public void setCompassEnabled(boolean enabled)
	{
		compassEnabled = enabled;
		onChange.run();
	}

	public void setZoomGesturesEnabled(boolean enabled)
	{
		zoomGesturesEnabled = enabled;
		onChange.run();
	}

	public void setRotateGesturesEnabled(boolean enabled)
	{
		rotateGesturesEnabled = enabled;
		onChange.run();
	}

	public void setMyLocationButtonEnabled(boolean enabled)
	{
		myLocationButtonEnabled = enabled;
		onChange.run();
	}

	public void setZoomControlsEnabled(boolean enabled)
	{
		zoomControlsEnabled = enabled;
		onChange.run();
	}

	public void setMapToolbarEnabled(boolean enabled)
	{
		mapToolbarEnabled = enabled;
		onChange.run();
	}

	/** Scroll, zoom and rotate gestures. */
	public void setAllGesturesEnabled(boolean enabled)
	{
		scrollGesturesEnabled = enabled;
		zoomGesturesEnabled = enabled;
		rotateGesturesEnabled = enabled;
		onChange.run();
	}

	public boolean isZoomGesturesEnabled()
	{
		return zoomGesturesEnabled;
	}

	public boolean isScrollGesturesEnabled()
	{
		return scrollGesturesEnabled;
	}

	public boolean isMyLocationButtonEnabled()
	{
		return myLocationButtonEnabled;
	}

	public boolean isZoomControlsEnabled()
	{
		return zoomControlsEnabled;
	}
}
