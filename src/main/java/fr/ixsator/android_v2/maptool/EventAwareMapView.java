package fr.ixsator.android_v2.maptool;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import fr.ixsator.android_v2.api.events.OnMapLongTouchListener;
import fr.ixsator.android_v2.api.events.OnTouchMapCenterChangedListener;
import fr.ixsator.android_v2.api.events.OnTouchZoomChangedListener;

/**
 * A MapView that reports what the user's fingers do: a long touch on the map (with the touched
 * position), and the zoom and centre changes made by a touch gesture. It also makes the buttons of
 * the open balloon work: the map draws a balloon as a picture, so taps on it are passed here to the
 * balloon view given by setMarkerWithInfoWindow.
 */
public class EventAwareMapView extends MapView
{
	/** Height of the default marker icon; the balloon sits just above the icon. */
	private static final int DEFAULT_MARKER_HEIGHT_DP = 40;

	private GoogleMap googleMap;
	private OnTouchZoomChangedListener onTouchZoomChangedListener;
	private OnTouchMapCenterChangedListener onMapCenterChangedListener;
	private OnMapLongTouchListener onMapLongTouchListener;

	private CustomMarker selectedCustomMarker;
	private View infoWindow;
	private View pressedInfoWindowView;

	private float touchDownX;
	private float touchDownY;
	private float touchStartZoom;
	private LatLng touchStartCenter;
	private final int touchSlop;

	private final Runnable longTouchRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			GoogleMap map = getGoogleMap();
			if (onMapLongTouchListener != null && map != null)
			{
				LatLng position = map.getProjection().fromScreenLocation(new Point((int) touchDownX, (int) touchDownY));
				onMapLongTouchListener.onLongTouch(EventAwareMapView.this, position);
			}
		}
	};

	public EventAwareMapView(Context context)
	{
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public EventAwareMapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public EventAwareMapView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Gives the map to watch. Without it, the map is read with getMap() when first needed.
	 */
	public void init(GoogleMap googleMap)
	{
		this.googleMap = googleMap;
	}

	private GoogleMap getGoogleMap()
	{
		if (googleMap == null)
		{
			googleMap = getMap();
		}
		return googleMap;
	}

	public void setOnTouchZoomChangedListener(OnTouchZoomChangedListener listener)
	{
		onTouchZoomChangedListener = listener;
	}

	public void setOnMapCenterChangedListener(OnTouchMapCenterChangedListener listener)
	{
		onMapCenterChangedListener = listener;
	}

	/** Null removes the listener. */
	public void setOnMapLongTouchListener(OnMapLongTouchListener listener)
	{
		onMapLongTouchListener = listener;
	}

	/**
	 * Records the marker whose balloon is being shown and the view drawn for it. The view is laid
	 * out here, since the map never attaches it to a window.
	 */
	public void setMarkerWithInfoWindow(CustomMarker customMarker, View infoWindow)
	{
		this.selectedCustomMarker = customMarker;
		this.infoWindow = infoWindow;
		pressedInfoWindowView = null;
		if (infoWindow != null)
		{
			int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			infoWindow.measure(unspecified, unspecified);
			infoWindow.layout(0, 0, infoWindow.getMeasuredWidth(), infoWindow.getMeasuredHeight());
		}
	}

	/** The marker whose balloon was shown last. */
	public CustomMarker getSelectedCustomMarker()
	{
		return selectedCustomMarker;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		GoogleMap map = getGoogleMap();
		if (map == null)
		{
			return super.dispatchTouchEvent(ev);
		}
		if (dispatchToInfoWindow(ev, map))
		{
			return true;
		}
		switch (ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				CameraPosition camera = map.getCameraPosition();
				touchStartZoom = camera.zoom;
				touchStartCenter = camera.target;
				touchDownX = ev.getX();
				touchDownY = ev.getY();
				removeCallbacks(longTouchRunnable);
				if (onMapLongTouchListener != null)
				{
					postDelayed(longTouchRunnable, ViewConfiguration.getLongPressTimeout());
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				removeCallbacks(longTouchRunnable);
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(ev.getX() - touchDownX) > touchSlop || Math.abs(ev.getY() - touchDownY) > touchSlop)
				{
					removeCallbacks(longTouchRunnable);
				}
				float zoom = map.getCameraPosition().zoom;
				if (onTouchZoomChangedListener != null && zoom != touchStartZoom)
				{
					onTouchZoomChangedListener.onZoomChange(this, touchStartZoom, zoom);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				removeCallbacks(longTouchRunnable);
				boolean handled = super.dispatchTouchEvent(ev);
				notifyGestureEnd(map);
				return handled;
			default:
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Tells the listeners how the gesture that just ended changed the camera.
	 */
	private void notifyGestureEnd(GoogleMap map)
	{
		CameraPosition camera = map.getCameraPosition();
		if (onTouchZoomChangedListener != null && camera.zoom != touchStartZoom)
		{
			onTouchZoomChangedListener.onZoomChanged(this, touchStartZoom, camera.zoom);
		}
		if (onMapCenterChangedListener != null && touchStartCenter != null && !touchStartCenter.equals(camera.target))
		{
			onMapCenterChangedListener.onMapCenterChanged(this, touchStartCenter, camera.target);
		}
	}

	/**
	 * Passes a touch that falls on a button of the open balloon to that button. Returns true when
	 * the touch was taken, so the map does not see it.
	 */
	private boolean dispatchToInfoWindow(MotionEvent ev, GoogleMap map)
	{
		if (selectedCustomMarker == null || infoWindow == null || !selectedCustomMarker.getMarkerObject().isInfoWindowShown())
		{
			pressedInfoWindowView = null;
			return false;
		}
		// The balloon is centred above the marker: above its icon, or above its centre for an
		// icon anchored at its middle.
		Marker marker = selectedCustomMarker.getMarkerObject();
		MarkerItem item = selectedCustomMarker.getMarkerItem();
		Point anchor = map.getProjection().toScreenLocation(marker.getPosition());
		int markerHeight = item.resIcon > 0
				? getResources().getDrawable(item.resIcon).getIntrinsicHeight()
				: (int) (DEFAULT_MARKER_HEIGHT_DP * getResources().getDisplayMetrics().density);
		if (item.isCentered())
		{
			markerHeight /= 2;
		}
		int x = (int) ev.getX() - (anchor.x - infoWindow.getWidth() / 2);
		int y = (int) ev.getY() - (anchor.y - markerHeight - infoWindow.getHeight());

		switch (ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				pressedInfoWindowView = findClickableView(infoWindow, x, y);
				if (pressedInfoWindowView == null)
				{
					return false;
				}
				pressedInfoWindowView.setPressed(true);
				return true;
			case MotionEvent.ACTION_MOVE:
				return pressedInfoWindowView != null;
			case MotionEvent.ACTION_UP:
				if (pressedInfoWindowView == null)
				{
					return false;
				}
				View pressed = pressedInfoWindowView;
				pressedInfoWindowView = null;
				pressed.setPressed(false);
				if (pressed == findClickableView(infoWindow, x, y))
				{
					pressed.performClick();
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				if (pressedInfoWindowView != null)
				{
					pressedInfoWindowView.setPressed(false);
					pressedInfoWindowView = null;
					return true;
				}
				return false;
			default:
				return pressedInfoWindowView != null;
		}
	}

	/**
	 * The deepest clickable view under the point (x, y), given in the coordinates of view, or
	 * null.
	 */
	private static View findClickableView(View view, int x, int y)
	{
		if (x < 0 || y < 0 || x >= view.getWidth() || y >= view.getHeight() || view.getVisibility() != View.VISIBLE)
		{
			return null;
		}
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = group.getChildCount() - 1; i >= 0; i--)
			{
				View child = group.getChildAt(i);
				View found = findClickableView(child, x - child.getLeft(), y - child.getTop());
				if (found != null)
				{
					return found;
				}
			}
		}
		return view.isClickable() ? view : null;
	}
}
