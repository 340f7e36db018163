// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps Android API, not served here).
// A stand-in written for this project: only the members the app uses.
package com.google.android.gms.maps.model;

/**
 * A marker on the map, made by GoogleMap.addMarker. Equality is identity (markers are used as map
 * keys).
 */
public final class Marker
{
	private final String id;
	private final MapObjectHost host;
	private final LatLng position;
	private final String title;
	private final String snippet;
	private BitmapDescriptor icon;
	private final float anchorU;
	private final float anchorV;
	private final boolean flat;
	private final float rotation;
	private final boolean visible;

	/** Stand-in only: called by the stand-in GoogleMap. */
	public Marker(String id, MarkerOptions options, MapObjectHost host)
	{
		this.id = id;
		this.host = host;
		position = options.getPosition();
		title = options.getTitle();
		snippet = options.getSnippet();
		icon = options.getIcon() != null ? options.getIcon() : BitmapDescriptorFactory.defaultMarker();
		anchorU = options.getAnchorU();
		anchorV = options.getAnchorV();
		flat = options.isFlat();
		rotation = options.getRotation();
		visible = options.isVisible();
	}

	public String getId()
	{
		return id;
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

	public void setIcon(BitmapDescriptor icon)
	{
		this.icon = icon != null ? icon : BitmapDescriptorFactory.defaultMarker();
		host.onObjectChanged();
	}

	public float getRotation()
	{
		return rotation;
	}

	public boolean isFlat()
	{
		return flat;
	}

	public boolean isVisible()
	{
		return visible;
	}

	/** Shows this marker's info window (through the map's InfoWindowAdapter when one is set). */
	public void showInfoWindow()
	{
		host.showInfoWindow(this);
	}

	public void hideInfoWindow()
	{
		host.hideInfoWindow(this);
	}

	public boolean isInfoWindowShown()
	{
		return host.isInfoWindowShown(this);
	}

	public void remove()
	{
		hideInfoWindow();
		host.onObjectRemoved(this);
	}

	/** Stand-in only: the icon drawn by the stand-in map. */
	public BitmapDescriptor getIcon()
	{
		return icon;
	}

	/** Stand-in only: horizontal anchor of the icon (0 left, 1 right). */
	public float getAnchorU()
	{
		return anchorU;
	}

	/** Stand-in only: vertical anchor of the icon (0 top, 1 bottom). */
	public float getAnchorV()
	{
		return anchorV;
	}
}
