// Stand-in for com.google.android.gms.maps.model.GroundOverlay (Google Maps Android API, not served here).
// A stand-in written for this project: only the members the app uses.
package com.google.android.gms.maps.model;

/**
 * An image laid on the ground (size in metres, centred on its position), made by
 * GoogleMap.addGroundOverlay.
 */
public final class GroundOverlay
{
	/** Metres in one degree of latitude. */
	private static final double METRES_PER_DEGREE = 111320.0;

	private final MapObjectHost host;
	private final BitmapDescriptor image;
	private final LatLng position;
	private final float width;
	private final float height;
	private boolean visible;

	/** Stand-in only: called by the stand-in GoogleMap. */
	public GroundOverlay(GroundOverlayOptions options, MapObjectHost host)
	{
		this.host = host;
		image = options.getImage();
		position = options.getLocation();
		width = options.getWidth();
		height = options.getHeight();
		visible = options.isVisible();
	}

	/** The rectangle the image covers. */
	public LatLngBounds getBounds()
	{
		double dLat = height / 2.0 / METRES_PER_DEGREE;
		double dLng = width / 2.0 / (METRES_PER_DEGREE * Math.cos(Math.toRadians(position.latitude)));
		return new LatLngBounds(new LatLng(position.latitude - dLat, position.longitude - dLng),
				new LatLng(position.latitude + dLat, position.longitude + dLng));
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
		host.onObjectChanged();
	}

	public void remove()
	{
		host.onObjectRemoved(this);
	}

	/** Stand-in only: the image drawn by the stand-in map. */
	public BitmapDescriptor getImage()
	{
		return image;
	}
}
