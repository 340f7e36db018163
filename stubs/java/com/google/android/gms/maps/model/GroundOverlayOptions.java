// Stand-in for com.google.android.gms.maps.model.GroundOverlayOptions (Google Maps Android API, not served here).
// A stand-in written for this project: only the members the app uses.
package com.google.android.gms.maps.model;

/**
 * What a ground overlay is made of, given to GoogleMap.addGroundOverlay: an image centred on a
 * position, with a width and height in metres.
 */
public final class GroundOverlayOptions
{
	private BitmapDescriptor image;
	private LatLng position;
	private float width;
	private float height;
	private boolean visible = true;

	public GroundOverlayOptions()
	{
	}

	public GroundOverlayOptions image(BitmapDescriptor image)
	{
		this.image = image;
		return this;
	}

	public GroundOverlayOptions position(LatLng location, float width, float height)
	{
		position = location;
		this.width = width;
		this.height = height;
		return this;
	}

	public BitmapDescriptor getImage()
	{
		return image;
	}

	public LatLng getLocation()
	{
		return position;
	}

	public float getWidth()
	{
		return width;
	}

	public float getHeight()
	{
		return height;
	}

	public boolean isVisible()
	{
		return visible;
	}
}
