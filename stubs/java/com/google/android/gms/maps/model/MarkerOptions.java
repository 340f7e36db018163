// Stand-in for com.google.android.gms.maps.model.MarkerOptions (Google Maps Android API, not served here).
// A stand-in written for this project: only the members the app uses.
package com.google.android.gms.maps.model;

/**
 * What a marker is made of, given to GoogleMap.addMarker. Anchor defaults to the middle of the
 * bottom edge of the icon.
 */
public final class MarkerOptions
{
	private LatLng position;
	private String title;
	private String snippet;
	private BitmapDescriptor icon;
	private float anchorU = 0.5f;
	private float anchorV = 1.0f;
	private boolean flat;
	private float rotation;
	private boolean visible = true;

	public MarkerOptions()
	{
	}

	public MarkerOptions position(LatLng latlng)
	{
		position = latlng;
		return this;
	}

	public MarkerOptions title(String title)
	{
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet)
	{
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon)
	{
		this.icon = icon;
		return this;
	}

	public MarkerOptions anchor(float u, float v)
	{
		anchorU = u;
		anchorV = v;
		return this;
	}

	public MarkerOptions flat(boolean flat)
	{
		this.flat = flat;
		return this;
	}

	public MarkerOptions rotation(float rotation)
	{
		this.rotation = rotation;
		return this;
	}

	public MarkerOptions visible(boolean visible)
	{
		this.visible = visible;
		return this;
	}

	public LatLng getPosition()
	{
		return position;
	}

	public String getTitle()
	{
		return title;
	}

	public String getSnippet()
	{
		return snippet;
	}

	public BitmapDescriptor getIcon()
	{
		return icon;
	}

	public float getAnchorU()
	{
		return anchorU;
	}

	public float getAnchorV()
	{
		return anchorV;
	}

	public boolean isFlat()
	{
		return flat;
	}

	public float getRotation()
	{
		return rotation;
	}

	public boolean isVisible()
	{
		return visible;
	}
}
