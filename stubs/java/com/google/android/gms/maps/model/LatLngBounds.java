// Stand-in for com.google.android.gms.maps.model.LatLngBounds (Google Maps Android API, not served here).
// A stand-in written for this project: only the members the app uses.
package com.google.android.gms.maps.model;

/**
 * A latitude/longitude rectangle given by its south-west and north-east corners (no crossing of
 * the 180th meridian).
 */
public final class LatLngBounds
{
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast)
	{
		if (northeast.latitude < southwest.latitude)
			throw new IllegalArgumentException("southern latitude exceeds northern latitude (" + southwest.latitude + " > " + northeast.latitude + ")");
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public static Builder builder()
	{
		return new Builder();
	}

	public LatLng getCenter()
	{
		return new LatLng((southwest.latitude + northeast.latitude) / 2.0, (southwest.longitude + northeast.longitude) / 2.0);
	}

	/** Whether the point lies in the rectangle, edges included. */
	public boolean contains(LatLng point)
	{
		return point.latitude >= southwest.latitude && point.latitude <= northeast.latitude
				&& point.longitude >= southwest.longitude && point.longitude <= northeast.longitude;
	}

	/** The smallest rectangle holding this one and the point. */
	public LatLngBounds including(LatLng point)
	{
		return new Builder().include(southwest).include(northeast).include(point).build();
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (!(o instanceof LatLngBounds))
			return false;
		LatLngBounds other = (LatLngBounds) o;
		return southwest.equals(other.southwest) && northeast.equals(other.northeast);
	}

	@Override
	public int hashCode()
	{
		return southwest.hashCode() * 31 + northeast.hashCode();
	}

	@Override
	public String toString()
	{
		return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
	}

	/**
	 * Grows a rectangle around the points it is given.
	 */
	public static final class Builder
	{
		private double south = Double.POSITIVE_INFINITY;
		private double north = Double.NEGATIVE_INFINITY;
		private double west = Double.POSITIVE_INFINITY;
		private double east = Double.NEGATIVE_INFINITY;

		public Builder()
		{
		}

		public Builder include(LatLng point)
		{
			south = Math.min(south, point.latitude);
			north = Math.max(north, point.latitude);
			west = Math.min(west, point.longitude);
			east = Math.max(east, point.longitude);
			return this;
		}

		public LatLngBounds build()
		{
			if (Double.isInfinite(south))
				throw new IllegalStateException("no included points");
			return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
		}
	}
}
