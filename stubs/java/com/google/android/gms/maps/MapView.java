// Stand-in for com.google.android.gms.maps.MapView (Google Maps Android API, not served here).
// A stand-in written for this project: only the members the app uses. No tiles are drawn: a
// plain background with the map's shapes, markers and the user's location.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

/**
 * A view holding a {@link GoogleMap}. Forward the activity's onCreate, onResume, onPause,
 * onDestroy, onLowMemory and onSaveInstanceState to it. A tap on a marker shows its info window;
 * a tap elsewhere is a map click; a drag scrolls; a double tap zooms in.
 * Inside it, as in the real view, a RelativeLayout holds the zoom controls (id 1) and the
 * my-location button (id 2).
 */
public class MapView extends FrameLayout
{
	private static final String STATE_KEY = "com.google.android.gms.maps.MapView.camera";

	private final GoogleMap map;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final FrameLayout infoWindowLayer;
	private final LinearLayout zoomControls;
	private final ImageButton myLocationButton;
	private final GestureDetector gestures;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private View infoWindow;

	public MapView(Context context)
	{
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setWillNotDraw(false);
		map = new GoogleMap(this);
		float d = getResources().getDisplayMetrics().density;
		int margin = Math.round(12 * d);

		infoWindowLayer = new FrameLayout(context);
		addView(infoWindowLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		RelativeLayout controls = new RelativeLayout(context);
		addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		zoomControls = new LinearLayout(context);
		zoomControls.setId(1);
		zoomControls.setOrientation(LinearLayout.VERTICAL);
		zoomControls.addView(zoomButton(context, "+", CameraUpdateFactory.zoomIn()));
		zoomControls.addView(zoomButton(context, "\u2212", CameraUpdateFactory.zoomOut()));
		RelativeLayout.LayoutParams zlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		zlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		zlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		zlp.setMargins(margin, margin, margin, margin);
		controls.addView(zoomControls, zlp);

		myLocationButton = new ImageButton(context);
		myLocationButton.setId(2);
		myLocationButton.setImageResource(android.R.drawable.ic_menu_mylocation);
		myLocationButton.setContentDescription("My location");
		myLocationButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				map.onMyLocationButtonClicked();
			}
		});
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		llp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		llp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		llp.setMargins(margin, margin, margin, margin);
		controls.addView(myLocationButton, llp);

		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent e)
			{
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				map.onTap(e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				if (map.getUiSettings().isZoomGesturesEnabled())
					map.animateCamera(CameraUpdateFactory.zoomIn());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
			{
				if (map.getUiSettings().isScrollGesturesEnabled())
					map.scrollBy(distanceX, distanceY);
				return true;
			}
		});
		updateControls();
	}

	private Button zoomButton(Context context, String label, final CameraUpdate update)
	{
		Button button = new Button(context);
		button.setText(label);
		button.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				map.animateCamera(update);
			}
		});
		return button;
	}

	// ---- lifecycle

	/** Restores the camera saved by onSaveInstanceState, if any. */
	public void onCreate(Bundle savedInstanceState)
	{
		if (savedInstanceState == null)
			return;
		Bundle state = savedInstanceState.getBundle(STATE_KEY);
		if (state != null)
		{
			CameraPosition camera = new CameraPosition(new LatLng(state.getDouble("lat"), state.getDouble("lng")),
					state.getFloat("zoom"), state.getFloat("tilt"), state.getFloat("bearing"));
			map.moveCamera(CameraUpdateFactory.newCameraPosition(camera));
		}
	}

	public void onResume()
	{
		map.onResume();
	}

	public void onPause()
	{
		map.onPause();
	}

	public void onDestroy()
	{
		map.onPause();
		hideInfoWindow();
	}

	/** Nothing is cached beyond the shapes' own images, which stay in use. */
	public void onLowMemory()
	{
	}

	/** Saves the camera. */
	public void onSaveInstanceState(Bundle outState)
	{
		CameraPosition camera = map.getCameraPosition();
		Bundle state = new Bundle();
		state.putDouble("lat", camera.target.latitude);
		state.putDouble("lng", camera.target.longitude);
		state.putFloat("zoom", camera.zoom);
		state.putFloat("tilt", camera.tilt);
		state.putFloat("bearing", camera.bearing);
		outState.putBundle(STATE_KEY, state);
	}

	// ---- the map

	/** The map of this view (the old synchronous getter). */
	public final GoogleMap getMap()
	{
		// Never null in this stub, whereas the real getter can return null when the map is not
		// available.
		return map;
	}

	/** Gives the map to the callback, on the main looper. */
	public void getMapAsync(final OnMapReadyCallback callback)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onMapReady(map);
			}
		});
	}

	// ---- touch

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Only single taps, double taps and one-finger drags reach the map: unlike the real view,
		// there is no pinch zoom, rotate or tilt gesture.
		return gestures.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		positionInfoWindow();
		if (getWidth() > 0 && getHeight() > 0)
			map.onLaidOut();
	}

	// ---- called by GoogleMap

	void onCameraMoved()
	{
		positionInfoWindow();
		invalidate();
	}

	/** Shows or hides the zoom controls and the my-location button as the settings say. */
	void updateControls()
	{
		UiSettings ui = map.getUiSettings();
		zoomControls.setVisibility(ui.isZoomControlsEnabled() ? VISIBLE : GONE);
		myLocationButton.setVisibility(map.isMyLocationEnabled() && ui.isMyLocationButtonEnabled() ? VISIBLE : GONE);
	}

	/**
	 * Puts the info window of the marker above it: the adapter's window, else its contents in a
	 * plain frame, else the title and snippet. A click anywhere on it is an info window click.
	 */
	void showInfoWindow(final Marker marker, View window, View contents)
	{
		hideInfoWindow();
		Context context = getContext();
		float d = getResources().getDisplayMetrics().density;
		if (window == null)
		{
			LinearLayout frame = new LinearLayout(context);
			frame.setOrientation(LinearLayout.VERTICAL);
			int pad = Math.round(8 * d);
			frame.setPadding(pad, pad, pad, pad);
			GradientDrawable background = new GradientDrawable();
			background.setColor(Color.WHITE);
			background.setStroke(Math.max(1, Math.round(d)), Color.GRAY);
			frame.setBackgroundDrawable(background);
			if (contents != null)
			{
				if (contents.getParent() instanceof ViewGroup)
					((ViewGroup) contents.getParent()).removeView(contents);
				frame.addView(contents);
			}
			else
			{
				TextView title = new TextView(context);
				title.setTypeface(Typeface.DEFAULT_BOLD);
				title.setTextColor(Color.BLACK);
				title.setText(marker.getTitle());
				frame.addView(title);
				if (marker.getSnippet() != null)
				{
					TextView snippet = new TextView(context);
					snippet.setTextColor(Color.DKGRAY);
					snippet.setText(marker.getSnippet());
					frame.addView(snippet);
				}
			}
			window = frame;
		}
		else if (window.getParent() instanceof ViewGroup)
			((ViewGroup) window.getParent()).removeView(window);
		// As in the real map the window is an image: its own children get no touch.
		FrameLayout holder = new FrameLayout(context)
		{
			@Override
			public boolean onInterceptTouchEvent(MotionEvent ev)
			{
				return true;
			}
		};
		holder.addView(window);
		holder.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				map.onInfoWindowClicked(marker);
			}
		});
		infoWindow = holder;
		infoWindowLayer.addView(holder, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
		positionInfoWindow();
	}

	void hideInfoWindow()
	{
		if (infoWindow != null)
		{
			infoWindowLayer.removeView(infoWindow);
			infoWindow = null;
		}
	}

	/** Keeps the info window just above its marker's icon. */
	void positionInfoWindow()
	{
		Marker marker = map.getInfoWindowMarker();
		if (infoWindow == null || marker == null)
			return;
		if (infoWindow.getMeasuredWidth() == 0)
			infoWindow.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		Point p = map.getProjection().toScreenLocation(marker.getPosition());
		Bitmap icon = marker.getIcon().toBitmap(getResources());
		// The window is centred on the marker's point and set above the top of its icon, ignoring
		// any info-window anchor, whereas the real map places it at the marker's info-window
		// anchor (by default the top centre of the icon).
		infoWindow.setTranslationX(p.x - infoWindow.getMeasuredWidth() / 2f);
		infoWindow.setTranslationY(p.y - icon.getHeight() * marker.getAnchorV() - infoWindow.getMeasuredHeight());
	}

	/** The topmost visible marker whose icon is under (x, y), or null. */
	Marker markerAt(float x, float y)
	{
		Projection projection = map.getProjection();
		for (int i = map.markers.size() - 1; i >= 0; i--)
		{
			Marker marker = map.markers.get(i);
			if (!marker.isVisible() || marker.getPosition() == null)
				continue;
			Bitmap icon = marker.getIcon().toBitmap(getResources());
			Point p = projection.toScreenLocation(marker.getPosition());
			float left = p.x - icon.getWidth() * marker.getAnchorU();
			float top = p.y - icon.getHeight() * marker.getAnchorV();
			if (x >= left && x <= left + icon.getWidth() && y >= top && y <= top + icon.getHeight())
				return marker;
		}
		return null;
	}

	// ---- drawing

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		drawMap(canvas);
	}

	/** Background by map type, then ground overlays, circles, polylines, markers and the user. */
	void drawMap(Canvas canvas)
	{
		canvas.drawColor(map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE ? 0xff3b4a35 : 0xffece8df);
		Projection projection = map.getProjection();
		paint.reset();
		paint.setAntiAlias(true);

		for (GroundOverlay overlay : map.groundOverlays)
		{
			if (!overlay.isVisible() || overlay.getImage() == null)
				continue;
			LatLngBounds b = overlay.getBounds();
			Point sw = projection.toScreenLocation(b.southwest);
			Point ne = projection.toScreenLocation(b.northeast);
			RectF dst = new RectF(Math.min(sw.x, ne.x), Math.min(sw.y, ne.y), Math.max(sw.x, ne.x), Math.max(sw.y, ne.y));
			// Only the bounds and the image are used: the overlay's bearing and transparency,
			// which the real map applies, have no effect here.
			canvas.drawBitmap(overlay.getImage().toBitmap(getResources()), null, dst, paint);
		}

		double pxPerMetre = projection.pixelsPerMetre();
		for (Circle circle : map.circles)
		{
			if (circle.getCenter() == null)
				continue;
			Point c = projection.toScreenLocation(circle.getCenter());
			float r = (float) (circle.getRadius() * pxPerMetre);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(circle.getFillColor());
			canvas.drawCircle(c.x, c.y, r, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(circle.getStrokeWidth());
			paint.setColor(circle.getStrokeColor());
			canvas.drawCircle(c.x, c.y, r, paint);
		}

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		for (Polyline polyline : map.polylines)
		{
			Path path = new Path();
			boolean first = true;
			for (LatLng point : polyline.getPoints())
			{
				Point p = projection.toScreenLocation(point);
				if (first)
					path.moveTo(p.x, p.y);
				else
					path.lineTo(p.x, p.y);
				first = false;
			}
			paint.setStrokeWidth(polyline.getWidth());
			paint.setColor(polyline.getColor());
			canvas.drawPath(path, paint);
		}

		paint.setStyle(Paint.Style.FILL);
		float bearing = map.getCameraPosition().bearing;
		for (Marker marker : map.markers)
		{
			if (!marker.isVisible() || marker.getPosition() == null)
				continue;
			Bitmap icon = marker.getIcon().toBitmap(getResources());
			Point p = projection.toScreenLocation(marker.getPosition());
			canvas.save();
			canvas.rotate(marker.isFlat() ? marker.getRotation() - bearing : marker.getRotation(), p.x, p.y);
			canvas.drawBitmap(icon, p.x - icon.getWidth() * marker.getAnchorU(), p.y - icon.getHeight() * marker.getAnchorV(), paint);
			canvas.restore();
		}

		Location location = map.getShownLocation();
		if (location != null)
		{
			float d = getResources().getDisplayMetrics().density;
			Point p = projection.toScreenLocation(new LatLng(location.getLatitude(), location.getLongitude()));
			if (location.hasAccuracy())
			{
				paint.setColor(0x304285f4);
				canvas.drawCircle(p.x, p.y, (float) (location.getAccuracy() * pxPerMetre), paint);
			}
			paint.setColor(Color.WHITE);
			canvas.drawCircle(p.x, p.y, 8 * d, paint);
			paint.setColor(0xff4285f4);
			canvas.drawCircle(p.x, p.y, 6 * d, paint);
		}
	}
}
