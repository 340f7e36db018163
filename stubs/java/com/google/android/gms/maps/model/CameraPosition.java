// Stand-in for com.google.android.gms.maps.model.CameraPosition (Google Maps Android API, not served here).
// A stand-in written for this project: only the members the app uses.
package com.google.android.gms.maps.model;

/**
 * Where the map camera looks: target, zoom level, tilt and bearing (degrees).
 */
public final class CameraPosition
{
	public final LatLng target;
	public final float zoom;
	public final float tilt;
	public final float bearing;

	public CameraPosition(LatLng target, float zoom, float tilt, float bearing)
	{
		if (target == null)
			throw new NullPointerException("null camera target");
		this.target = target;
		this.zoom = zoom;
		// Tilt is stored as given in this stub, unlike the Maps API, which throws
		// IllegalArgumentException for a tilt outside 0 to 90.
		this.tilt = tilt;
		this.bearing = ((bearing % 360f) + 360f) % 360f;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (!(o instanceof CameraPosition))
			return false;
		CameraPosition other = (CameraPosition) o;
		return target.equals(other.target) && Float.floatToIntBits(zoom) == Float.floatToIntBits(other.zoom)
				&& Float.floatToIntBits(tilt) == Float.floatToIntBits(other.tilt)
				&& Float.floatToIntBits(bearing) == Float.floatToIntBits(other.bearing);
	}

	@Override
	public int hashCode()
	{
		int h = target.hashCode();
		h = h * 31 + Float.floatToIntBits(zoom);
		h = h * 31 + Float.floatToIntBits(tilt);
		return h * 31 + Float.floatToIntBits(bearing);
	}

	@Override
	public String toString()
	{
		return "CameraPosition{target=" + target + ", zoom=" + zoom + ", tilt=" + tilt + ", bearing=" + bearing + "}";
	}

	public static final class Builder
	{
		private LatLng target;
		private float zoom;
		private float tilt;
		private float bearing;

		public Builder()
		{
		}

		public Builder target(LatLng location)
		{
			target = location;
			return this;
		}

		public Builder zoom(float zoom)
		{
			this.zoom = zoom;
			return this;
		}

		public Builder tilt(float tilt)
		{
			this.tilt = tilt;
			return this;
		}

		public Builder bearing(float bearing)
		{
			this.bearing = bearing;
			return this;
		}

		public CameraPosition build()
		{
			return new CameraPosition(target, zoom, tilt, bearing);
		}
	}
}
