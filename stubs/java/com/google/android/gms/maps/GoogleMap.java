// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps Android API, not served here).
// A stand-in written for this project: only the members the app uses. No tiles are drawn.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapObjectHost;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map of a {@link MapView}: keeps its markers, polylines, circles, ground overlays, camera,
 * map type and settings, and calls its listeners on the main thread. Camera moves are applied at
 * once; the camera-change listener and the animation callbacks follow on the main looper. The
 * my-location layer follows the LocationManager while the view is resumed.
 */
public class GoogleMap
{
	private static final String TAG = "GoogleMap";

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	static final float MIN_ZOOM = 2f;
	static final float MAX_ZOOM = 21f;

	public interface InfoWindowAdapter
	{
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener
	{
		void onCameraChange(CameraPosition position);
	}

	public interface OnMapClickListener
	{
		void onMapClick(LatLng point);
	}

	public interface OnInfoWindowClickListener
	{
		void onInfoWindowClick(Marker marker);
	}

	public interface SnapshotReadyCallback
	{
		void onSnapshotReady(Bitmap snapshot);
	}

	public interface CancelableCallback
	{
		void onFinish();

		void onCancel();
	}

	public interface OnMyLocationChangeListener
	{
		void onMyLocationChange(Location location);
	}

	public interface OnMyLocationButtonClickListener
	{
		boolean onMyLocationButtonClick();
	}

	public interface OnMarkerDragListener
	{
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface OnMapLoadedCallback
	{
		void onMapLoaded();
	}

	private final MapView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Host host = new Host();

	final List<Marker> markers = new ArrayList<Marker>();
	final List<Polyline> polylines = new ArrayList<Polyline>();
	final List<Circle> circles = new ArrayList<Circle>();
	final List<GroundOverlay> groundOverlays = new ArrayList<GroundOverlay>();
	private int nextId;

	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
	private int mapType = MAP_TYPE_NORMAL;
	private boolean trafficEnabled;
	private boolean indoorEnabled = true;
	private boolean buildingsEnabled = true;
	private boolean myLocationEnabled;
	private Location myLocation;
	private boolean running = true;
	private boolean loaded;
	private final UiSettings uiSettings;

	private Marker infoWindowMarker;

	private InfoWindowAdapter infoWindowAdapter;
	private OnCameraChangeListener onCameraChangeListener;
	private OnMapClickListener onMapClickListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private OnMyLocationChangeListener onMyLocationChangeListener;
	private OnMyLocationButtonClickListener onMyLocationButtonClickListener;
	private OnMarkerDragListener onMarkerDragListener;
	private final List<OnMapLoadedCallback> pendingLoadedCallbacks = new ArrayList<OnMapLoadedCallback>();

	private final LocationListener locationListener = new LocationListener()
	{
		@Override
		public void onLocationChanged(Location location)
		{
			setMyLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}

		@Override
		public void onProviderEnabled(String provider)
		{
		}

		@Override
		public void onProviderDisabled(String provider)
		{
		}
	};

	GoogleMap(MapView view)
	{
		this.view = view;
		uiSettings = new UiSettings(new Runnable()
		{
			@Override
			public void run()
			{
				GoogleMap.this.view.updateControls();
			}
		});
	}

	// ---- shapes

	public final Marker addMarker(MarkerOptions options)
	{
		Marker marker = new Marker("m" + (nextId++), options, host);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	public final Polyline addPolyline(PolylineOptions options)
	{
		Polyline polyline = new Polyline(options, host);
		polylines.add(polyline);
		view.invalidate();
		return polyline;
	}

	public final Circle addCircle(CircleOptions options)
	{
		Circle circle = new Circle(options, host);
		circles.add(circle);
		view.invalidate();
		return circle;
	}

	public final GroundOverlay addGroundOverlay(GroundOverlayOptions options)
	{
		GroundOverlay overlay = new GroundOverlay(options, host);
		groundOverlays.add(overlay);
		view.invalidate();
		return overlay;
	}

	/** The markers on the map, oldest first (read-only). */
	public final List<Marker> getMarkers()
	{
		// Not a member of the real GoogleMap, which gives no list of its markers; getPolylines and
		// getCircles below are likewise additions of this stub.
		return Collections.unmodifiableList(markers);
	}

	/** The polylines on the map, oldest first (read-only). */
	public final List<Polyline> getPolylines()
	{
		return Collections.unmodifiableList(polylines);
	}

	/** The circles on the map, oldest first (read-only). */
	public final List<Circle> getCircles()
	{
		return Collections.unmodifiableList(circles);
	}

	/** Removes every marker, polyline, circle and ground overlay. */
	public final void clear()
	{
		host.hideInfoWindow(infoWindowMarker);
		markers.clear();
		polylines.clear();
		circles.clear();
		groundOverlays.clear();
		view.invalidate();
	}

	// ---- camera

	public final CameraPosition getCameraPosition()
	{
		return camera;
	}

	public final void moveCamera(CameraUpdate update)
	{
		setCamera(update.apply(camera, viewWidth(), viewHeight(), density()), null);
	}

	public final void animateCamera(CameraUpdate update)
	{
		animateCamera(update, null);
	}

	public final void animateCamera(CameraUpdate update, CancelableCallback callback)
	{
		setCamera(update.apply(camera, viewWidth(), viewHeight(), density()), callback);
	}

	public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback)
	{
		// The duration is ignored and the move is applied at once, whereas the real map animates
		// over durationMs before calling onFinish.
		animateCamera(update, callback);
	}

	public final Projection getProjection()
	{
		return new Projection(camera, viewWidth(), viewHeight(), density());
	}

	public final UiSettings getUiSettings()
	{
		return uiSettings;
	}

	/** Sets the camera (zoom kept between MIN_ZOOM and MAX_ZOOM), then tells the listeners. */
	private void setCamera(CameraPosition position, final CancelableCallback callback)
	{
		float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
		camera = new CameraPosition(position.target, zoom, Math.max(0f, Math.min(90f, position.tilt)), position.bearing);
		view.onCameraMoved();
		final CameraPosition moved = camera;
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (onCameraChangeListener != null)
					onCameraChangeListener.onCameraChange(moved);
				if (callback != null)
					callback.onFinish();
			}
		});
	}

	// ---- settings

	public final int getMapType()
	{
		return mapType;
	}

	public final void setMapType(int type)
	{
		mapType = type;
		view.invalidate();
	}

	public final void setTrafficEnabled(boolean enabled)
	{
		// Only stored: this stub draws no traffic layer, unlike the real map.
		trafficEnabled = enabled;
	}

	public final boolean isTrafficEnabled()
	{
		return trafficEnabled;
	}

	public final void setIndoorEnabled(boolean enabled)
	{
		// Only stored, and nothing is returned, whereas the real setIndoorEnabled returns a
		// boolean.
		indoorEnabled = enabled;
	}

	public final void setBuildingsEnabled(boolean enabled)
	{
		buildingsEnabled = enabled;
	}

	boolean isMyLocationEnabled()
	{
		return myLocationEnabled;
	}

	/** Shows the user's location (from the LocationManager) and the my-location button. */
	public final void setMyLocationEnabled(boolean enabled)
	{
		if (myLocationEnabled == enabled)
			return;
		myLocationEnabled = enabled;
		if (enabled && running)
			startLocationUpdates();
		else
			stopLocationUpdates();
		view.updateControls();
		view.invalidate();
	}

	/** The user's location shown on the map, or null when the layer is off or has no fix yet. */
	public final Location getMyLocation()
	{
		// Gives null when the layer is off, whereas the real getMyLocation throws
		// IllegalStateException if the my-location layer is not enabled.
		return myLocationEnabled ? myLocation : null;
	}

	/** Draws the map (without its controls) into a bitmap of the view size. */
	public final void snapshot(final SnapshotReadyCallback callback)
	{
		final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, viewWidth()), Math.max(1, viewHeight()), Bitmap.Config.ARGB_8888);
		view.drawMap(new Canvas(bitmap));
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onSnapshotReady(bitmap);
			}
		});
	}

	// ---- listeners

	public final void setInfoWindowAdapter(InfoWindowAdapter adapter)
	{
		infoWindowAdapter = adapter;
	}

	public final void setOnCameraChangeListener(OnCameraChangeListener listener)
	{
		onCameraChangeListener = listener;
	}

	public final void setOnMapClickListener(OnMapClickListener listener)
	{
		onMapClickListener = listener;
	}

	public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener)
	{
		onInfoWindowClickListener = listener;
	}

	public final void setOnMyLocationChangeListener(OnMyLocationChangeListener listener)
	{
		onMyLocationChangeListener = listener;
	}

	public final void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener)
	{
		onMyLocationButtonClickListener = listener;
	}

	/** Kept; markers of this map are not draggable, so drags never start. */
	public final void setOnMarkerDragListener(OnMarkerDragListener listener)
	{
		onMarkerDragListener = listener;
	}

	/** Called once the map view has been laid out (at once, on the main looper, if it already was). */
	public final void setOnMapLoadedCallback(final OnMapLoadedCallback callback)
	{
		if (callback == null)
			return;
		if (loaded)
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					callback.onMapLoaded();
				}
			});
		}
		else
			pendingLoadedCallbacks.add(callback);
	}

	// ---- called by MapView

	Marker getInfoWindowMarker()
	{
		return infoWindowMarker;
	}

	/** The view has a size: the map counts as loaded. */
	void onLaidOut()
	{
		if (loaded)
			return;
		loaded = true;
		List<OnMapLoadedCallback> callbacks = new ArrayList<OnMapLoadedCallback>(pendingLoadedCallbacks);
		pendingLoadedCallbacks.clear();
		for (OnMapLoadedCallback callback : callbacks)
			callback.onMapLoaded();
	}

	void onResume()
	{
		running = true;
		if (myLocationEnabled)
			startLocationUpdates();
	}

	void onPause()
	{
		running = false;
		stopLocationUpdates();
	}

	/** A tap on the map at (x, y): a marker under it shows its info window, otherwise a map click. */
	void onTap(float x, float y)
	{
		Marker marker = view.markerAt(x, y);
		if (marker != null)
		{
			if (marker.getTitle() != null || marker.getSnippet() != null || infoWindowAdapter != null)
				marker.showInfoWindow();
			animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
			return;
		}
		host.hideInfoWindow(infoWindowMarker);
		if (onMapClickListener != null)
			onMapClickListener.onMapClick(getProjection().fromScreenLocation(new Point(Math.round(x), Math.round(y))));
	}

	/** A click on the info window shown for a marker. */
	void onInfoWindowClicked(Marker marker)
	{
		if (onInfoWindowClickListener != null)
			onInfoWindowClickListener.onInfoWindowClick(marker);
	}

	/** The my-location button: the listener first; unless it consumed the click, centre on the user. */
	void onMyLocationButtonClicked()
	{
		if (onMyLocationButtonClickListener != null && onMyLocationButtonClickListener.onMyLocationButtonClick())
			return;
		if (myLocation != null)
			animateCamera(CameraUpdateFactory.newLatLng(new LatLng(myLocation.getLatitude(), myLocation.getLongitude())));
	}

	/** Moves the camera by a drag of (dx, dy) pixels. */
	void scrollBy(float dx, float dy)
	{
		moveCamera(CameraUpdateFactory.scrollBy(dx, dy));
	}

	Location getShownLocation()
	{
		return myLocationEnabled ? myLocation : null;
	}

	// ---- my location

	private void startLocationUpdates()
	{
		LocationManager lm = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
		if (lm == null)
			return;
		Location best = null;
		for (String provider : lm.getProviders(true))
		{
			if (LocationManager.PASSIVE_PROVIDER.equals(provider))
				continue;
			try
			{
				Location last = lm.getLastKnownLocation(provider);
				if (last != null && (best == null || last.getTime() > best.getTime()))
					best = last;
				lm.requestLocationUpdates(provider, 1000L, 0f, locationListener, Looper.getMainLooper());
			}
			catch (SecurityException e)
			{
				// A missing permission is only logged here, whereas the real setMyLocationEnabled
				// throws SecurityException when the app lacks location permission.
				Log.w(TAG, "no location permission for " + provider);
			}
		}
		if (best != null && myLocation == null)
		{
			final Location first = best;
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (myLocation == null && myLocationEnabled)
						setMyLocation(first);
				}
			});
		}
	}

	private void stopLocationUpdates()
	{
		LocationManager lm = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
		if (lm != null)
			lm.removeUpdates(locationListener);
	}

	private void setMyLocation(Location location)
	{
		myLocation = location;
		view.invalidate();
		if (onMyLocationChangeListener != null)
			onMyLocationChangeListener.onMyLocationChange(location);
	}

	// ---- size

	private int viewWidth()
	{
		return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
	}

	private int viewHeight()
	{
		return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
	}

	private float density()
	{
		return view.getResources().getDisplayMetrics().density;
	}

	/** The map side of its shapes. */
	private class Host implements MapObjectHost
	{
		@Override
		public void onObjectChanged()
		{
			view.invalidate();
			if (infoWindowMarker != null)
				view.positionInfoWindow();
		}

		@Override
		public void onObjectRemoved(Object object)
		{
			markers.remove(object);
			polylines.remove(object);
			circles.remove(object);
			groundOverlays.remove(object);
			view.invalidate();
		}

		@Override
		public void showInfoWindow(Marker marker)
		{
			if (!marker.isVisible() || !markers.contains(marker))
				return;
			View window = null;
			View contents = null;
			if (infoWindowAdapter != null)
			{
				window = infoWindowAdapter.getInfoWindow(marker);
				if (window == null)
					contents = infoWindowAdapter.getInfoContents(marker);
			}
			infoWindowMarker = marker;
			view.showInfoWindow(marker, window, contents);
		}

		@Override
		public void hideInfoWindow(Marker marker)
		{
			if (marker != null && marker == infoWindowMarker)
			{
				infoWindowMarker = null;
				view.hideInfoWindow();
			}
		}

		@Override
		public boolean isInfoWindowShown(Marker marker)
		{
			return marker == infoWindowMarker;
		}
	}
}
