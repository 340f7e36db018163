/*
 * Shows transit stops within a chosen radius around a search position on a Google map, with a
 * circle for the radius, a balloon of journey, timetable, favorite and reposition actions on each
 * stop, and a sliding panel fed by a stop fetcher. Stops come from one of two sources picked in
 * onResume by hasData: GetTripPointsService, queried by stopAround and answered in
 * onTripPointsReceived, or a local database box query in manageStopsInMap trimmed to the circle.
 * Both paths share stopMap, listMarkerItems and the inherited mapItems, adding markers only for
 * new stop ids and removing those that fall outside. AroundThisPosition is the search centre; it
 * starts at the user position and moves when the user recentres or uses a balloon's position
 * action, after which refreshDataByPosition redraws the circle and reloads. Several fields are
 * static so the static balloon actions can reach the current instance and stop ids.
 */
package fr.ixsator.android_v2.itinisere.map;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.adapter.ActionBarNavigationAdapter;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.api.events.OnTouchMapCenterChangedListener;
import fr.ixsator.android_v2.api.events.OnTouchZoomChangedListener;
import fr.ixsator.android_v2.api.services.IServiceGpsCallback;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.hour.HourStopActivity;
import fr.ixsator.android_v2.hour.HourStopPhysicalActivity;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.itinisere.hour.HourStopNextActivity;
import fr.ixsator.android_v2.itinisere.map.selection.MapSelectionStopActivity;
import fr.ixsator.android_v2.itinisere.map.selection.MapSelectionStreetActivity;
import fr.ixsator.android_v2.itinisere.widget.SlidingUpPanelHelper;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.FragmentMapActivity;
import fr.ixsator.android_v2.map.GetTripPointsController;
import fr.ixsator.android_v2.map.GetTripPointsReceiver;
import fr.ixsator.android_v2.map.GetTripPointsService;
import fr.ixsator.android_v2.map.OpenBalloonCallback;
import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.map.ProximityLayerType;
import fr.ixsator.android_v2.map.SmartmovesMapActivity;
import fr.ixsator.android_v2.map.entity.TripPointEntity;
import fr.ixsator.android_v2.map.geoloc.IPOIsFetcher;
import fr.ixsator.android_v2.map.geoloc.POIsFetchManager;
import fr.ixsator.android_v2.map.geoloc.StopDbFetcher;
import fr.ixsator.android_v2.map.selection.MapSelectionActionCategory;
import fr.ixsator.android_v2.maptool.BalloonV2Factory;
import fr.ixsator.android_v2.maptool.CustomMarker;
import fr.ixsator.android_v2.maptool.EventAwareMapView;
import fr.ixsator.android_v2.maptool.MarkerItem;
import fr.ixsator.android_v2.maptool.actions.BalloonAction;
import fr.ixsator.android_v2.maptool.actions.BalloonFavoriteImageAction;
import fr.ixsator.android_v2.maptool.actions.BalloonImageAction;
import fr.ixsator.android_v2.member.WizardController;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oFavoriteStop;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oState;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.settings.Settings;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.settings.SettingsManager;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.DialogBox;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.SpinnerNavItem;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.wrapper.TypedValueWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.text.StrSubstitutor;

/**
 * Implements the map-ready, action bar list navigation, trip-point, balloon and GPS service
 * callbacks, so most work here starts from a framework or service callback rather than from a
 * direct call.
 */
public class MapProximityTrActivity extends FragmentMapActivity implements OnMapReadyCallback, ActionBar.OnNavigationListener, 
GetTripPointsController, OpenBalloonCallback, IServiceGpsCallback {
	private static final String TAG = MapProximityTrActivity.class.getSimpleName();
	/**
	 * Set to the latest created instance in onCreate; read by finishAndResult, the static balloon
	 * actions and the delayed map-ready task, none of which hold an instance of their own.
	 */
	private static Activity activity;
	private Context context;
	/**
	 * Static state read by showHourStopAction: parentName decides whether the timetable action
	 * returns to a MapLineStopActivity caller, and lineId, sensId and stopId go into the timetable
	 * intent; stopId also names the stop whose balloon openCurrentStopBalloon reopens.
	 */
	private static String parentName = "";
	private static int lineId = 0;
	private static int sensId = 0;
	private static int stopId = 0;
	
	/**
	 * Opened once at class load from the application object and shared by the static actions as
	 * well as by instances.
	 */
	final static SmartmovesDB db = G.app.getDB();
	private static boolean bTracked = false;
	
	private ActionBar actionBar;
	private ImageView ivCenterOnUser;
	
	private ArrayList<SpinnerNavItem> navSpinner;
	private ActionBarNavigationAdapter adapterSpinner;
	
	private WizardController wizardController = new WizardController();
	
	/**
	 * Radius circle around AroundThisPosition; null until first drawn, and set back to null by
	 * onRadiusChanged so the next draw creates it anew.
	 */
	private Circle mUserSearchCircle = null;
	
	private List<ProximityLayerType> layers;
	/**
	 * Search radius in meters, read from the proximity distance setting; it sizes the circle and
	 * is the cut-off for stop distances.
	 */
	private int mSeekBarProgress;
	/**
	 * Bounding box in microdegrees, degrees times 1E6, so 45.0 becomes 45000000; drawSeekCircle
	 * sets it from the circle, computeMinMaxLatLong widens it, and manageStopsInMap divides back
	 * by 1E6 for its query.
	 */
	private int minLongitude;
	private int minLatitude;
	private int maxLongitude;
	private int maxLatitude;
	
	private MapProximityTrPanel panel;
	/**
	 * One MarkerItem per stop or street marker shown, kept in step with the inherited mapItems so
	 * a marker can be found and removed by object id.
	 */
	private List<MarkerItem> listMarkerItems = new ArrayList<MarkerItem>();
	
	private boolean firstOpen = true;
	private POIsFetchManager fetchManager;
	private ScheduledFuture<?> refreshTask;
	/**
	 * Radius applied at the last onResume; starting at -1 makes the first resume always apply the
	 * setting.
	 */
	private int lastRadius = -1;
	/**
	 * Item whose balloon was last built or opened; used to open the selection screen and to keep
	 * its marker across database searches.
	 */
	private IMapProximityItem selectedItem = null;
	/**
	 * Stops currently drawn, keyed by stop id; a key present here means its marker already exists,
	 * which keeps the same stop from getting a second marker.
	 */
	private Map<Integer, oStop> stopMap = new HashMap<Integer, oStop>();
	
	private IMapProximityItem trackedItem = null;
	
	/**
	 * True when stops come from the trip-point service instead of the local database; decided
	 * again in each onResume.
	 */
	private boolean isGettingStopsByWS;
	
	private GetTripPointsReceiver tripPointsReceiver;
	/**
	 * Guard for the panel refresh loop: stopRefreshPanelLoop clears it so a runnable that is
	 * already running does not post itself again.
	 */
	private boolean refreshPanelInProgress = false;
	
	/**
	 * Centre of the search circle and of every stop query; starts at the user's last known
	 * position.
	 */
	private LatLng AroundThisPosition = null;
	private Menu mainMenu = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mapproximitytr_activity);
		
		// Stored before anything else, since the static balloon actions cast this field back to
		// this class.
		activity = this;
		context = this;
		// Initialize value use to check if the current type is satellite or not
		this.isSatellite = Settings.isSatellitePreferredMapType(this);
		
		// Top-to-bottom gradient between the two action bar colour resources.
		GradientDrawable actionBarBackgroundColor = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                getResources().getColor(R.color.background_actionbar_gradient_start),
                getResources().getColor(R.color.background_actionbar_gradient_end) });
		
		actionBar = getActionBar();
        if (actionBar != null) {
        	// Ensure to hide logo and title in action bar
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            // Set theme for action bar which is the same of HomeActivity
            actionBar.setBackgroundDrawable(actionBarBackgroundColor);
        }
        
        // Reads the saved radius so the circle has a size before onResume compares the setting
        // with lastRadius.
        mSeekBarProgress = SettingsManager.getInt(this, MapProximityActivity.SETTINGS_DISTANCE_PROXIMITY, getResources().getInteger(R.integer.distance_default_proximity));
		
        requestPermission(136);
        
        // The runnable passed here reads panel only when it runs, not now, so it does not matter
        // that initPanel assigns panel further down.
        initSlidingPanel();
        
        // Init POI fetchers
		initPOIsFetcher();
		
		// Init main panel
		initPanel();
		
		// Init layers
		initLayers();
		
		// initPOIsFetcher must come before initPanel, which takes the stop fetcher from
		// fetchManager and registers the panel as its listener; setUpMap then creates the map and
		// asks for the asynchronous onMapReady callback.
		setUpMap(savedInstanceState);
        
		ivCenterOnUser = (ImageView)findViewById(R.id.centerOnUserButton);
		// The button mirrors the inherited tracking flag; zoom and drag gestures clear both in
		// setUpMapViewListeners.
		ivCenterOnUser.setSelected(trackUserPosition);
		ivCenterOnUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Activation of location service if it is inactive
				wizardController.displayLocationDialog(activity, context);
				
				// Update selection button and center user location 
				ImageView iv = (ImageView) v;
				// Centres the map, flips the button state, then moves the search centre back to
				// the user and reloads circle, stops and panel around it.
				centerOnUser(false);
				iv.setSelected(!v.isSelected());
				// Update the select location with current location
				AroundThisPosition= getUserLatLng();
				refreshDataByPosition();
			}
		});
        
        // Set last so onResume, which runs next and may send it to the trip-point service, already
        // has a centre.
        AroundThisPosition = getUserLatLng();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers for GPS service callbacks such as refreshPosition only while visible; onPause
		// removes the registration.
		G.addServiceCallBack(this);
		
		// When hasData is true, stops come from GetTripPointsService and a receiver is registered
		// for its results; when false, onMapReady and refreshDataByPosition run the database query
		// instead.
		isGettingStopsByWS = hasData();
		
        if (isGettingStopsByWS) {
    		tripPointsReceiver = new GetTripPointsReceiver();
    		tripPointsReceiver.register(this);
    		Logger.getLogger().d(TAG, "WS Stops");
        }
        
		int radius = SettingsManager.getInt(this, MapProximityActivity.SETTINGS_DISTANCE_PROXIMITY, getResources().getInteger(R.integer.distance_default_proximity));
		// Only a changed radius redraws the circle and refits the camera; since lastRadius starts
		// at -1, the first resume always does, e.g. a setting of 500 differs from -1.
		if (radius != lastRadius) {
			onRadiusChanged(radius, true);
			lastRadius = radius;
		}
		
		if (isGettingStopsByWS) {
            // Asks the service for stops around AroundThisPosition; markers are made later, in
            // onTripPointsReceived.
            stopAround();
        }
		
		if (panel != null) {
			// Refreshes the panel at once, then every applet_panel_refresh_period seconds until
			// onPause stops the loop.
			refreshPanel();
			startRefreshPanelLoop();
		}
		
		// The list navigation is rebuilt on every resume, with the stop entry at position 0 and
		// the POI entry at position 1.
		initSpinner();
		
		//Ensure that the selected map type will be the google type that preferred by user
		this.isSatellite = Settings.isSatellitePreferredMapType(this);
		refreshOptionsMenu();
		// The preference is read again on each resume so the map type matches it when the screen
		// returns.
		this.gMap.setMapType(isSatellite?GoogleMap.MAP_TYPE_SATELLITE:GoogleMap.MAP_TYPE_NORMAL);
	}
	
	@Override
	public void onPause() {
		super.onPause();

		G.removeServiceCallBack(this);
		// The receiver is only registered when isGettingStopsByWS was true in onResume, so the
		// same flag gates its unregister.
		if (isGettingStopsByWS) {
        	tripPointsReceiver.unregister();
    	}
		stopRefreshPanelLoop();
	}
	
	private Handler handlerRefreshPanel;
	private Runnable runnableRefreshPanel;
	
	private void startRefreshPanelLoop() {
		// The resource holds seconds; times 1000 gives the milliseconds postDelayed expects, so 30
		// becomes 30000.
		final int refreshPeriod = this.getResources().getInteger(R.integer.applet_panel_refresh_period) * 1000;
		handlerRefreshPanel = new Handler();
		runnableRefreshPanel = new Runnable() {
            public void run() {
            	// Reschedule itself only while the loop has not been stopped
            	if (refreshPanelInProgress) {
            		// Posts the next run before refreshing, so the period holds even if the
            		// refresh is slow; the first run comes one period after start, since onResume
            		// has just refreshed.
            		handlerRefreshPanel.postDelayed(this, refreshPeriod);
            		
            		refreshPanel();
            	}
            }
        };
        
        // Set before posting so the first delayed run sees the loop as active.
        refreshPanelInProgress = true;
        handlerRefreshPanel.postDelayed(runnableRefreshPanel, refreshPeriod);
	}
	
	private void stopRefreshPanelLoop() {
		// The handler is null before the first start; removing callbacks drops the pending run,
		// and clearing the flag stops a run that is executing now from posting again.
		if (handlerRefreshPanel != null) {
			handlerRefreshPanel.removeCallbacks(runnableRefreshPanel);
		}
		
		refreshPanelInProgress = false;
	}
	
	private void searchProximityByType() {
		searchProximityByType(false);
	}
	
	/**
	 * Clears the shared new_intent entry, starts the target with request code 0 and plays the left
	 * transition; the navigation spinner uses it to reach the POI map.
	 */
	private void startActivity(Class activityClass) {
    	Intent intent = new Intent(this, activityClass);
    	G.set("new_intent", null);
    	startActivityForResult(intent, 0);
    	AnimationTool.leftTransitionAnimation(this);
    }
	
	/**
	 * Builds the layer list from the mapproximity_layers string array; searchProximityByType later
	 * keeps only its STOPS layers.
	 */
	private void initLayers() {
		layers = new ArrayList<ProximityLayerType>();
		
		String[] layerSeeds = getResources().getStringArray(R.array.mapproximity_layers);
		for (String layerSeed : layerSeeds) {
			ProximityLayerType layerType = ProximityLayerType.fromStringSeed(context, layerSeed);
			
			// Avoid adding layers that cannot possibly yield any result
			if (layerType.getFamily() != ProximityFamily.PLACES || (layerType.isTargetCatExclusive() ?
					!db.testPlacesForEmptiness("", layerType.getTargetCat()) :
					!db.testPlacesForEmptiness(layerType.getTargetCat(), ""))) {
				// Non-PLACES layers are always kept; a PLACES layer is kept only if the database
				// has places for its category, passed as the exclusion argument when the layer is
				// category-exclusive and as the inclusion argument otherwise.
				layers.add(layerType);
			}
		}
	}
	
	/**
	 * Position 0 is this stop map and position 1 the POI map; onNavigationItemSelected switches to
	 * MapProximityActivity for the latter.
	 */
	private void initSpinner() {
		navSpinner = new ArrayList<SpinnerNavItem>();
		navSpinner.add(new SpinnerNavItem(context.getString(R.string.menu_stop)));
		navSpinner.add(new SpinnerNavItem(context.getString(R.string.menu_poi)));
		adapterSpinner = new ActionBarNavigationAdapter(getApplicationContext(), navSpinner);
		
		// Set the navigation mode
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setListNavigationCallbacks(adapterSpinner, this);
	}
	
	private void initSlidingPanel() {
		SlidingUpPanelLayout slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		if (slidingUpPanelLayout != null) {
			SlidingUpPanelHelper.setupPanel(context, slidingUpPanelLayout, new Runnable() {
				@Override
				public void run() {
					panel.scrollToTop();
				}
			}, null, R.id.mapproximitytr_activity_applets_container);
		}
	}
	
	/**
	 * Converts the application's last stored position to a LatLng through Tools.getPoint.
	 */
	private LatLng getUserLatLng() {
		oPosition positionUser = getUserPosition();
		return Tools.getPoint(positionUser.getLatitude(), positionUser.getLongitude());
	}
	
	/**
	 * Creates the radius circle at AroundThisPosition on the first call and afterwards moves and
	 * resizes it, then copies its extent into the microdegree bounds: Rect bottom and top become
	 * min and max latitude, left and right min and max longitude. With animate true the camera is
	 * fitted to the circle after a short delay.
	 */
	private void drawSeekCircle(boolean animate) {
		// Draw seek circle
		if (mSeekBarProgress >= 0) {
			if (mUserSearchCircle == null) {
				// First drawing: setup circle
				mUserSearchCircle = gMap.addCircle(new CircleOptions()
		        .center(AroundThisPosition)
		        .radius(mSeekBarProgress)
		        .fillColor(getResources().getColor(R.color.circle_user_position_fill))
		        .strokeColor(getResources().getColor(R.color.circle_user_position_stroke)));
			} else {
				mUserSearchCircle.setCenter(AroundThisPosition);
				mUserSearchCircle.setRadius(mSeekBarProgress);
			}
		}
		
		// Compute reference coordinates
		Rect coords = Tools.getCircleMinMaxCoord(mUserSearchCircle, gMap);
		
		minLatitude = coords.bottom;
		maxLatitude = coords.top;
		minLongitude = coords.left;
		maxLongitude = coords.right;
		
		if (animate) {
			zoomAnimateToSpan();
		}
	}
	
	/**
	 * Held in a field so zoomAnimateToSpan can cancel a pending instance by identity before
	 * posting it again.
	 */
	private final Runnable scheduledZoomAnim = new Runnable() {
		@Override
		public void run() {
			zoomAnimateToSpan(0);
		}
	};
	
	/**
	 * Debounces camera fits: each call cancels the pending run and posts it 250 ms later, so
	 * several calls within 250 ms give one animation.
	 */
	private void zoomAnimateToSpan() {
		mapView.removeCallbacks(scheduledZoomAnim);
		mapView.postDelayed(scheduledZoomAnim, 250);
	}
	
	/**
	 * Hack for animation.
	 * @param zoom 1 => zoom in / 2 => zoom out
	 */
	private void zoomAnimateToSpan(final int zoom) {
		// Compute reference coordinates
		Rect coords = Tools.getCircleMinMaxCoord(mUserSearchCircle, gMap);
		
		// Local copies shadow the fields, so this fit leaves the bounds used for stop queries
		// untouched.
		int minLatitude = coords.bottom;
		int maxLatitude = coords.top;
		int minLongitude = coords.left;
		int maxLongitude = coords.right;
		
		// Pads the box by 1000 microdegrees, 0.001 degree, on each side so the circle edge does
		// not touch the screen edge.
		minLatitude -= 1000;
		maxLatitude += 1000;
		minLongitude -= 1000;
		maxLongitude += 1000;
		
		Logger.getLogger().d(getClass().getSimpleName(), "zoomAnimateToSpan(" + zoom + ")");
        // The four corners define the bounds; dividing by 1E6 turns 45001000 back into 45.001
        // degrees.
        LatLngBounds.Builder builder = LatLngBounds.builder()
	        .include(new LatLng(minLatitude/1E6, minLongitude/1E6))
	    	.include(new LatLng(maxLatitude/1E6, maxLongitude/1E6))
	        .include(new LatLng(minLatitude/1E6, maxLongitude/1E6))
	        .include(new LatLng(maxLatitude/1E6, minLongitude/1E6));
        // Padding 0 is passed since the box is already widened; when the fit finishes, zoom 1 adds
        // a zoom-in, zoom 2 a zoom-out, and any other value, such as the 0 used by
        // scheduledZoomAnim, keeps the fitted view.
        gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0), new GoogleMap.CancelableCallback() {
    		@Override
			public void onFinish() {
        		if (zoom == 1) {
        			gMap.animateCamera(CameraUpdateFactory.zoomIn());
        		} else if (zoom == 2) {
        			gMap.animateCamera(CameraUpdateFactory.zoomOut());
        		}
			}
    		
    		@Override
			public void onCancel() {
    		}
        });
	}

	/**
	 * Only the STOPS family gets a fetcher, one reading stops from the database; initPanel depends
	 * on it.
	 */
	private void initPOIsFetcher() {
		fetchManager = new POIsFetchManager(context);
		fetchManager.registerFetcher(ProximityFamily.STOPS, new StopDbFetcher(context));
	}
	
	/**
	 * The panel listens to the stop fetcher, so each fetch started by refreshPanel updates the
	 * list in the sliding container.
	 */
	private void initPanel() {
		panel = new MapProximityTrPanel(context);
		panel.setup((RecyclerView) findViewById(R.id.mapproximitytr_activity_applets));
		
		IPOIsFetcher<oStop> fetcher = fetchManager.getFetcher(ProximityFamily.STOPS);
		fetcher.addListener(panel);
	}
	
	/**
	 * Sets the fetch centre to the current search position before fetching; the fetch radius comes
	 * from onRadiusChanged.
	 */
	private void refreshPanel() {
		fetchManager.setFetchCenter(AroundThisPosition);
		fetchManager.fetch();
	}
	
	/**
	 * Alternative periodic refresh on a single background thread that hands each refresh to the UI
	 * thread, first run at once and then every applet_panel_refresh_period seconds; onResume
	 * starts the handler loop above instead.
	 */
	@SuppressWarnings("unused")
	private void startPanelPeriodicRefresh() {
		ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
		
		refreshTask = scheduler.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshPanel();
					}
				});
			}
		}, 0, getResources().getInteger(R.integer.applet_panel_refresh_period), TimeUnit.SECONDS);
		
		Logger.getLogger().d(TAG, "Panel periodic refresh enabled");
	}
	
	/**
	 * Cancels without interrupting a refresh in progress; the log records whether cancel
	 * succeeded.
	 */
	@SuppressWarnings("unused")
	private void stopPanelPeriodicRefresh() {
		if (refreshTask != null) {
			boolean ok = refreshTask.cancel(false);
			
			Logger.getLogger().d(TAG, "Panel periodic refresh disabled: " + ok);
		}
	}
	
	/**
	 * Removes the old circle so drawSeekCircle builds a fresh one at the new radius, sets the
	 * panel fetch radius, and redraws circle and user marker only once the map exists;
	 * centerOnUser only decides whether the camera is refitted to the circle.
	 */
	private void onRadiusChanged(int newRadius, boolean centerOnUser) {
		Logger.getLogger().d(TAG, "Processing radius change");
		
		if (mUserSearchCircle != null) {
			mUserSearchCircle.remove();
			mUserSearchCircle = null;
		}
		
		mSeekBarProgress = newRadius;
		
		fetchManager.setFetchRadius(newRadius);
		
		if (gMap != null) {
			drawSeekCircle(centerOnUser);
			drawUserPosition(1, false, false);
		}
	}
	
	/**
	 * Sends centre and radius as strings, with point type stop_place, to GetTripPointsService; no
	 * marker changes here.
	 */
	private void stopAround() {
    	Intent tripPointslIntent = new Intent(this, GetTripPointsService.class);
    	tripPointslIntent.putExtra("Latitude", Double.toString(AroundThisPosition.latitude));
    	tripPointslIntent.putExtra("Longitude", Double.toString(AroundThisPosition.longitude));
    	tripPointslIntent.putExtra("Perimeter", Integer.toString(mSeekBarProgress));
    	tripPointslIntent.putExtra("PointTypes", "stop_place");
    	tripPointslIntent.putExtras(tripPointslIntent);
    	startService(tripPointslIntent);
	}
	
	/**
	 * Returns true when there is no state row or its data value is non-zero; onResume takes true
	 * to mean that stops are fetched from the service.
	 */
	public boolean hasData() {
    	oState state = (oState) db.getState();
    	return state == null || state.getData() != 0;
	}
	
	/**
	 * True only for a stop with both coordinates whose straight-line distance to position is
	 * strictly under radius meters: with radius 500, a stop at exactly 500 m is outside here,
	 * while manageStopsInMap keeps it because it tests less-or-equal.
	 */
	private final boolean inUserField(Location position, oStop stop, double radius) {
		boolean result = false;
		Location locationStop = new Location("");
		if (stop != null && stop.getLatitude() != null && stop.getLongitude() != null) {
			locationStop.setLatitude(Double.parseDouble(stop.getLatitude()));
			locationStop.setLongitude(Double.parseDouble(stop.getLongitude()));
			if (locationStop.distanceTo(position) < radius) result = true;
		}
		return result;
	}

	@Override
	public void onTripPointsReceived(ArrayList<TripPointEntity> listTripPointEntity) {
		Location position = new Location("");
		position.setLatitude(AroundThisPosition.latitude);
		position.setLongitude(AroundThisPosition.longitude);
		if (listTripPointEntity != null) {
			ArrayList<oStop> listStops = new ArrayList<oStop>();
			for(TripPointEntity tripPointEntity : listTripPointEntity) {
				listStops.addAll(db.getAllStopsForLogicalIdAsList(tripPointEntity.getid()));
			}
			// containsKey keeps a stop already on the map from getting a second marker when the
			// same result comes again.
			for(oStop stop : listStops){
				if(!stopMap.containsKey(stop.getId())){
					stopMap.put(stop.getId(), stop);
					createStopMarkerItem(stop);
				}
			}
			Iterator<Map.Entry<Integer, oStop>> it = stopMap.entrySet().iterator();

			while (it.hasNext()) {
				Map.Entry<Integer, oStop> entry = it.next();
				if (entry != null) {
					int idStopPoint = entry.getKey();
					oStop stopItem = stopMap.get(idStopPoint);
					if (stopItem != null) {
						if (!inUserField(position, stopItem, mSeekBarProgress)) {
							// The break right after removing from listMarkerItems ends this loop
							// before it goes on over the changed list; a map entry is dropped only
							// when a matching STOPS marker was found.
							for (MarkerItem mItem : listMarkerItems) {
								if (mItem.getObjectId() == stopItem.getId() && mItem.getType() == ProximityFamily.STOPS) {
									removeMapItem(mItem);
									listMarkerItems.remove(mItem);
									it.remove();
									break;
								}
							}	
						}
					}
				}
			}
		}else{
			removeMapItems();
			listMarkerItems.clear();
			stopMap.clear();
		}
	}
	
	/**
	 * Builds the balloon text from the stop's city name and its distance from the user's position,
	 * not from AroundThisPosition, then adds the MarkerItem, a centred map marker and a
	 * CustomMarker carrying balloonActions. A null stop or missing coordinates adds nothing.
	 */
	private void createStopMarkerItem(oStop stop) {
		oPosition positionUser = getUserPosition();
		float[] tab = new float[3];
		
		if (stop != null && stop.getLatitude() != null && stop.getLongitude() != null) {
			Location.distanceBetween(positionUser.getLatitude(), positionUser.getLongitude(), new Double(stop.getLatitude()), new Double(stop.getLongitude()), tab);
			int distance = Math.round(tab[0]);
			// Fill information for the balloon
			String sDescription = "";
			oCity city = null;
			if (stop != null) {
				city = (oCity) db.getCity(stop.getCityId());
			}
			
			if (city != null) {
				sDescription += city.getName() + "<br>";
			}
			
			if (distance >= 0) {
				// From 1000 m on, distance is shown in whole kilometres, truncated: 1500 m gives
				// 1.5, cast to 1, so 1km; 850 m stays 850m.
				if (distance >= 1000) {
					double dDistance = distance;
					dDistance /= 1000;
					String sDistance = Integer.toString((int) dDistance);
					sDescription += sDistance + "km<br>";
				} else {
					sDescription += Integer.toString(distance) + "m<br>";
				}
			}
			
			if (stop.getLatitude() == null	|| stop.getLongitude() == null) {
				return;
			}
			LatLng gp = Tools.getPoint(stop.getLatitude(), stop.getLongitude());
			// The title is the logical name with repeated whitespace collapsed; the type is STOPS
			// and the object id is the stop id, which later lookups by stopId rely on.
			MarkerItem markerItem = new MarkerItem(stop.getMapIcon(), gp, 
					Tools.removeMultipleWhiteSpaces(stop.getLogicalName()), sDescription, 
					ProximityFamily.STOPS, stop.getId(), -1);
			
			listMarkerItems.add(markerItem);
		    
		    // Add the marker on the map
		    MarkerOptions options = getNewMarker(markerItem.resIcon, getMapActivityType(), markerItem.geoPoint, markerItem.title, markerItem.description);
			// Anchoring at 0.5, 0.5 puts the icon's centre, not its bottom edge, on the stop.
			options.anchor(0.5f, 0.5f);
			Marker m = gMap.addMarker(options);
			
			CustomMarker customMarker = new CustomMarker(m, true, markerItem, balloonActions);
			// mapItems is what findMapItem scans to match a touched marker back to its item.
			mapItems.add(customMarker);
		
		}
	}
	
	/**
	 * Rebuilds the selected marker so its balloon reflects a changed favorite state: removes the
	 * item from the map, removes every equal entry from listMarkerItems, stores its id in stopId
	 * and recreates it from stopMap. If stopMap has no entry for that id, get returns null and no
	 * marker is recreated.
	 */
	private void refreshSelectedMarker() {
		if (mapView.getSelectedCustomMarker() != null) {
			MarkerItem markerItem = mapView.getSelectedCustomMarker().getMarkerItem();
			
			removeMapItem(markerItem);
			
			// Dirty trick to remove all items
			while (listMarkerItems.remove(markerItem));
			
			stopId = markerItem.getObjectId();
			createStopMarkerItem(stopMap.get(stopId));
			Logger.getLogger().d(TAG, "refreshSelectedMarker done''");
		}
	}
	
	/**
	 * For a stop already favorite, asks to remove it and, on confirmation, rebuilds and reopens
	 * the balloon. Otherwise shows a two-button prompt with the stop name substituted for the
	 * favpinedname variable: one listener opens HourStopPhysicalActivity in favorite mode for the
	 * stop's logical id, the other inserts the favorite directly and rebuilds the balloon. Returns
	 * false on every path; the dialog callbacks update the marker.
	 */
	public boolean toggleStopFavorite(final Context context, final int objectId, ImageView favoriteImageView) {
		final SmartmovesDB DB = G.app.getDB();
		final oStop stop = (oStop) DB.getStop(objectId);
		if (stop.isFavorite()) {
			DialogBox.buildAlertRemoveFavorite(context, stop, new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    	refreshSelectedMarker();
					openCurrentStopBalloon();
					Logger.getLogger().d(TAG, "toggleFavorite: stop removal ok");
				}
			}, null);
		} else {
			String tmp = context.getString(R.string.favorite_pined_message_type_stop);
			final HashMap<String, String> valuesMap = new HashMap<String, String>();
			valuesMap.put("favpinedname", stop.getName());
			final String msg = new StrSubstitutor(valuesMap).replace(tmp);

			DialogBox.buildAlertMessageWithTwoButtons(context, context.getString(R.string.favorite_pined), msg, 
				context.getString(R.string.dialog_popup_yes), context.getString(R.string.dialog_popup_no), 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Bundle infoBundle = new Bundle();
						infoBundle.putInt("fr.ixsator.android_v2.hour.HourStopPhysicalActivity.EXTRA_STOP_LOGICAL_ID", stop.getLogicalId());
						infoBundle.putBoolean("fr.ixsator.android_v2.hour.HourStopPhysicalActivity.EXTRA_FLAG_IS_FOR_FAVORITE", true);
						IntentUtils.callExplicitIntentWithExtraBundle((Activity) context, HourStopPhysicalActivity.class, infoBundle);
						dialog.dismiss();
					}
				}, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						oFavoriteStop favoriteStop = new oFavoriteStop();
						favoriteStop.setFromStop(stop);
						favoriteStop.insertFavoriteWithToast(context, DB);
						refreshSelectedMarker();
						openCurrentStopBalloon();
					}
				}, false);
		}
		return false;
	}
	

	/**
	 * mapView.onCreate must receive the saved state before the map is read; getMapAsync then leads
	 * to onMapReady, where camera and circle are set.
	 */
	private void setUpMap(Bundle bundle) {

		mapView = (EventAwareMapView) this.findViewById(R.id.mapproximity_tr_map);
		mapView.onCreate(bundle);
		
		gMap = mapView.getMap();
		mapView.init(gMap);
		
		setUpMapListeners();
		mapView.getMapAsync(this);
		
	}
	
	/**
	 * The info window adapter builds balloons from CustomMarkers, and the long-touch listener
	 * places a street marker carrying addressActions.
	 */
	private void setUpMapListeners() {
		gMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
			}
		});
		
		gMap.setInfoWindowAdapter(infoWindowAdapter);
		
		bindLongTouchListener();
	}
	
	private void unbindLongTouchListener() {
		mapView.setOnMapLongTouchListener(null);
	}
	
	private void bindLongTouchListener() {
		mapView.setOnMapLongTouchListener(placeStreetOnLongTouchListener);
	}
	
	/**
	 * Any user zoom or map drag stops following the user and unselects the centre button. With
	 * mapproximity_use_selection_panel set, tapping an open balloon opens the selection screen for
	 * selectedItem.
	 */
	private void setUpMapViewListeners() {
		mapView.setOnTouchZoomChangedListener(new OnTouchZoomChangedListener() {
			@Override
			public void onZoomChanged(MapView map, float oldZoomLevel, float newZoomLevel) {
				G.app.log("zoom level:" + newZoomLevel);
				trackUserPosition = false;
				ivCenterOnUser.setSelected(trackUserPosition);
			}

			@Override
			public void onZoomChange(MapView map, float oldZoomLevel, float newZoomLevel) {
			}
		});
		
		// Attach a listener that will reset the position tracking
		mapView.setOnMapCenterChangedListener(new OnTouchMapCenterChangedListener() {
			@Override
			public void onMapCenterChanged(MapView map, LatLng oldCenter, LatLng newCenter) {
				G.app.log("center changed");
				
				trackUserPosition = false;
				ivCenterOnUser.setSelected(trackUserPosition);
			}
		});
		
		if (context.getResources().getBoolean(R.bool.mapproximity_use_selection_panel)) {
			gMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker marker) {
					if (selectedItem != null) {
						openInfoPanel(selectedItem);
					}
				}
			});
		}
	}
	
	/**
	 * Passed as the map activity type to getNewMarker for every stop marker.
	 */
	@Override
	protected int getMapActivityType() {
		return -1;
	}

	@Override
	public void onMapReady(final GoogleMap map) {
		// Initialises the Maps factories so CameraUpdateFactory and drawing calls can be used.
		MapsInitializer.initialize(this);
		
		// The setup runs 250 ms later on the map view: camera to AroundThisPosition at the default
		// zoom resource, preferred map type, circle and user marker, gesture listeners, and, only
		// when stops do not come from the service, the first database search.
		mapView.postDelayed(new Runnable() {
			@Override
			public void run() {
				TypedValueWrapper typedValueWrapper = new TypedValueWrapper(activity);
				float zoom = typedValueWrapper.getFloatValue(R.dimen.default_zoom_for_map);
				CameraPosition pos = new CameraPosition(AroundThisPosition, zoom, 0, 0);
				gMap.moveCamera(CameraUpdateFactory.newCameraPosition(pos));
				
				//Ensure that the selected map type will be the google type that preferred by user
				gMap.setMapType(isSatellite?GoogleMap.MAP_TYPE_SATELLITE:GoogleMap.MAP_TYPE_NORMAL);
				
				gMap.setInfoWindowAdapter(infoWindowAdapter);
				
				drawSeekCircle(true);
				drawUserPosition(1, false, false);
				
				setUpMapViewListeners();
				
				if (!isGettingStopsByWS) {
					Logger.getLogger().d(TAG, "DB Stops");
					searchProximityByType();
				}
			}
		}, 250);
	}
	
	@Override
	protected CustomMarker findMapItem(Marker marker) {
		CustomMarker retour = null;
		
		for (CustomMarker iter : mapItems) {
			if (iter.getMarkerObject().getId().equals(marker.getId())) {
				retour = iter;
				break;
			}
		}
		
		return retour;
	}
	
	/**
	 * Static so the static timetable action can close the current screen: removes its G entry,
	 * sets result code 50 on the parent when hosted in one or on itself otherwise, then finishes
	 * with the right transition.
	 */
	public static void finishAndResult() {
		G.del(activity.getClass().getName());
		if (activity.getParent() == null) {
			activity.setResult(50, new Intent());
		} else {
			activity.getParent().setResult(50, new Intent());
		}
		activity.finish();
		AnimationTool.rightTransitionAnimation(activity);
	}
	
	@Override
	public void onMapItemLoaded() {
		openCurrentStopBalloon();
	}
	
	/**
	 * Looks up the marker of stopId; when found, makes it the selected item and shows its info
	 * window, which runs infoWindowAdapter. firstOpen is cleared whether or not a marker was
	 * found.
	 */
	private void openCurrentStopBalloon() {
		CustomMarker customMarker = findMapItemById(stopId, ProximityFamily.STOPS);
		if (customMarker != null) {
			selectedItem = getIMapProximityItemFromTypeAndId(customMarker.getMarkerItem().getType(), customMarker.getMarkerItem().getObjectId(), customMarker.getMarkerItem().geoPoint);
			customMarker.getMarkerObject().showInfoWindow();
			Logger.getLogger().d(TAG, "Show current stop balloon ok");
		} else {
			Logger.getLogger().d(TAG, "Show current stop balloon ko: " + firstOpen + " " + customMarker);
		}
		firstOpen = false;
	}
	
	/**
	 * Picks the selection screen by family: stops get MapSelectionStopActivity, streets
	 * MapSelectionStreetActivity plus their position. The distance is recomputed by setDistance
	 * before being sent, and the item's class name goes along as backing_class with action
	 * category NONE.
	 */
	private void openInfoPanel(IMapProximityItem proximityItem) {
		Logger.getLogger().d(TAG, "openInfoPanel'': " + proximityItem);
		LatLng position = null;
		Class<? extends Activity> activityClass = null;
		switch (proximityItem.getProximityFamily()) {
			case STOPS:
				activityClass = MapSelectionStopActivity.class;
				break;
			case STREET:
				activityClass = MapSelectionStreetActivity.class;
				position = Tools.getPoint(proximityItem.getLatitude(), proximityItem.getLongitude());
				break;
			default:
				break;
		}
		Intent intent = new Intent(context, activityClass);
		Bundle bundle = new Bundle();
		bundle.putInt("poi_id", proximityItem.getId());
		setDistance(proximityItem);
		bundle.putInt("poi_distance", proximityItem.getDistance());
		if (position != null) {
			bundle.putParcelable("poi_position", position);
		}
		bundle.putString("backing_class", proximityItem.getClass().getName());
		bundle.putInt("action_category", MapSelectionActionCategory.NONE.getId());
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}
	
	/**
	 * Static balloon action: the tapped view's tag holds the CustomMarker, whose item is resolved
	 * to a proximity item and sent as journey origin with true; goToAction below does the same as
	 * destination with false.
	 */
	private final static BalloonImageAction goFromAction = new BalloonImageAction(R.layout.mapproximity_activity_action, new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CustomMarker cOverlayItem = (CustomMarker) v.getTag();
			if (cOverlayItem != null) {
				MarkerItem markerItem = cOverlayItem.getMarkerItem();
				if (markerItem != null) {
					final IMapProximityItem proximityItem = SmartmovesMapActivity.getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(), markerItem.geoPoint);
					SmartmovesMapActivity.sendJourney(v.getContext(), proximityItem, true);
				}
			}
		}
	}, R.drawable.iti_from);
	
	private final static BalloonImageAction goToAction = new BalloonImageAction(R.layout.mapproximity_activity_action, new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CustomMarker cOverlayItem = (CustomMarker) v.getTag();
			if (cOverlayItem != null) {
				MarkerItem markerItem = cOverlayItem.getMarkerItem();
				if (markerItem != null) {
					final IMapProximityItem proximityItem = SmartmovesMapActivity.getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(), markerItem.geoPoint);
					SmartmovesMapActivity.sendJourney(v.getContext(), proximityItem, false);
				}
			}
		}
	}, R.drawable.iti_to);
	
	/**
	 * Opens the timetable for the tapped stop. When parentName is MapLineStopActivity and the stop
	 * is the one in stopId, this screen is finished with a result instead; for another stop, any
	 * open HourStopActivity is finished first. The hourstopnext_enabled flag picks
	 * HourStopActivity with line_id, sens_id and stop_id, or HourStopNextActivity with the stop's
	 * logical id.
	 */
	private static final BalloonImageAction showHourStopAction = new BalloonImageAction(
			R.layout.mapproximity_activity_action, 
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CustomMarker cOverlayItem = (CustomMarker) v.getTag();
					if (cOverlayItem != null) {
						MarkerItem markerItem = cOverlayItem.getMarkerItem();
						if (markerItem != null) {
							boolean bNewIntentHourStop = false;
							if(parentName != null && parentName.compareTo("MapLineStopActivity") == 0){
								if(stopId > 0 && stopId == markerItem.getObjectId()){
									G.del(this.getClass().getName());
									finishAndResult();
								}else{
									if(HourStopActivity.activity != null){
										G.del(HourStopActivity.activity.getClass().getName());
										HourStopActivity.activity.finish();
									}
									bNewIntentHourStop = true;
								}
							}else{
								bNewIntentHourStop = true;
							}
							if(bNewIntentHourStop){
								Context context = v.getContext();
								if(!context.getResources().getBoolean(R.bool.hourstopnext_enabled)){
									// Original hour stop screen
									Intent intentHourStop = Tools.createIntentByPackage(context, HourStopActivity.class);
									G.set("new_intent", null);
									Bundle infobunbleHourStop = new Bundle();
									infobunbleHourStop.putInt("line_id", lineId);
									infobunbleHourStop.putInt("sens_id", sensId);
									infobunbleHourStop.putInt("stop_id", markerItem.getObjectId());
									// start_page_index 1 and PARENT_NAME MapLineStopActivity are
									// fixed values sent with every launch of HourStopActivity from
									// here.
									infobunbleHourStop.putInt("start_page_index", 1);
									infobunbleHourStop.putString("PARENT_NAME", "MapLineStopActivity");
									intentHourStop.putExtras(infobunbleHourStop);
									((Activity) context).startActivityForResult(intentHourStop, 0);
									AnimationTool.leftTransitionAnimation((Activity) context);
								}else{
									// New hour stop screen
									oStop ostop = (oStop) db.getStop(markerItem.getObjectId());
									Intent intentHourStop = new Intent(context, HourStopNextActivity.class);
									G.set("new_intent", null);
									Bundle infobunbleHourStop = new Bundle();
					    			infobunbleHourStop.putInt("stop_logical_id", ostop.getLogicalId());
									intentHourStop.putExtras(infobunbleHourStop);
									((Activity) context).startActivityForResult(intentHourStop, 0);
									AnimationTool.leftTransitionAnimation((Activity) context);
								}
							}
						}
					}
				}
			}, 
			R.drawable.misc_hour2
	);
	
	
	/**
	 * Makes the tapped marker's point the new search centre and reloads circle, stops and panel
	 * around it, reaching the instance through the static activity field.
	 */
	private static final BalloonFavoriteImageAction positionAction = new BalloonFavoriteImageAction(
			R.layout.mapproximity_activity_action, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.getLogger().d(this.getClass().getSimpleName(), "BalloonAction position");
					CustomMarker cOverlayItem = (CustomMarker) v.getTag();
					LatLng position = Tools.getPoint(cOverlayItem.getMarkerItem().geoPoint.latitude, cOverlayItem.getMarkerItem().geoPoint.longitude);
					((MapProximityTrActivity) activity).AroundThisPosition = position;
					((MapProximityTrActivity) activity).refreshDataByPosition();
				}
			}, R.drawable.map_geolocalisation
		);
	
	
	/**
	 * Posts refreshUserPosition(0) to the UI thread; used by the refresh menu item, and unlike
	 * refreshPosition it never reloads the stops.
	 */
	public void refreshData() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				G.log(this,"refreshData");
				refreshUserPosition(0);
			}
		});
	}
	
	/**
	 * Database path of the stop search. Bounds are reset to sentinels, then drawSeekCircle sets
	 * them from the circle and queues a camera fit, manageStopsInMap loads stops for the STOPS
	 * layers, and the user marker is redrawn. A selected item with coordinates gets its distance
	 * to the user updated and, if it is a stop not in stopMap, its marker recreated.
	 */
	private void searchProximityByType(boolean bRefreshed) {
		// Reset region
		minLatitude = Integer.MAX_VALUE;
		maxLatitude = Integer.MIN_VALUE;
		minLongitude = Integer.MAX_VALUE;
		maxLongitude = Integer.MIN_VALUE;
		
		// Dynamically mark the search circle around position
		drawSeekCircle(true);
		
		// Master function for proximity search
		// When "bRefreshed" is true, the camera is not animated to the new span
		
		// 1. Find relevant layers
		Set<ProximityLayerType> stopsSet = new HashSet<ProximityLayerType>();
		for (ProximityLayerType proximityType : layers) {
			if (proximityType.getFamily() == ProximityFamily.STOPS) {
				stopsSet.add(proximityType);
			}
		}
		
		// 2. Perform respective searches
		manageStopsInMap(stopsSet);
		
		// Need to re-add user's position because (almost) all cached markers were removed
		drawUserPosition(1, false, false);
		
		if (selectedItem != null && selectedItem.getLatitude() != null && selectedItem.getLongitude() != null) {
			
			oPosition positionUser = getUserPosition();
			if (positionUser != null) {
				Location locationUser = new Location("");
				locationUser.setLatitude(positionUser.getLatitude());
				locationUser.setLongitude(positionUser.getLongitude());
				Location locationPoint = new Location("");
				locationPoint.setLatitude(Double.parseDouble(selectedItem.getLatitude()));
				locationPoint.setLongitude(Double.parseDouble(selectedItem.getLongitude()));
				selectedItem.setDistance((int) locationPoint.distanceTo(locationUser));
			}
			
			// Recreate the marker of the selected stop
			switch (selectedItem.getProximityFamily()) {
				case STOPS:
					oStop stop = (oStop) selectedItem;
					if (!stopMap.containsKey(stop.getId())) {
						stopMap.put(stop.getId(), stop);
						createStopMarkerItem((oStop) selectedItem);
					}
					break;
					
				default:
					break;
			}
			
			// The selected item's point is folded into the box, each bound clamped against its
			// opposite so min never passes max; e.g. latitudes 45000000 to 45010000 with a
			// selected point at 45020000 give a max of 45020000.
			minLatitude = Math.min(Math.min(minLatitude, (int)(Double.parseDouble(selectedItem.getLatitude()) * 1E6)), maxLatitude);
			maxLatitude = Math.max(Math.max(maxLatitude, (int)(Double.parseDouble(selectedItem.getLatitude()) * 1E6)), minLatitude);
			minLongitude = Math.min(Math.min(minLongitude, (int)(Double.parseDouble(selectedItem.getLongitude()) * 1E6)), maxLongitude);
			maxLongitude = Math.max(Math.max(maxLongitude, (int)(Double.parseDouble(selectedItem.getLongitude()) * 1E6)), minLongitude);
			
			// Eliminate possible problems with bounds eventually left unapplied
			minLatitude = Math.min(minLatitude, maxLatitude);
			maxLatitude = Math.max(maxLatitude, minLatitude);
			minLongitude = Math.min(minLongitude, maxLongitude);
			maxLongitude = Math.max(minLongitude, maxLongitude);
			
			// Stops here while any bound still holds its starting sentinel.
			if (maxLatitude == Integer.MIN_VALUE || minLatitude == Integer.MAX_VALUE || maxLongitude == Integer.MIN_VALUE || minLongitude == Integer.MAX_VALUE) {
				return;
			}
			
			// Apply min/max, as computed
			minLatitude -= 1000;
			maxLatitude += 1000;
			minLongitude -= 1000;
			maxLongitude += 1000;
			
			// searchProximityByType() passes false, so the fit is queued; drawSeekCircle already
			// queued one, and the 250 ms debounce merges the two.
			if (!bRefreshed)
				zoomAnimateToSpan();
		} else {
			if (maxLatitude == Integer.MIN_VALUE || minLatitude == Integer.MAX_VALUE || maxLongitude == Integer.MIN_VALUE || minLongitude == Integer.MAX_VALUE) {
				return;
			}
			
			// TODO Code duplication
			minLatitude -= 1000;
			maxLatitude += 1000;
			minLongitude -= 1000;
			maxLongitude += 1000;
			
			if (!bRefreshed)
				zoomAnimateToSpan();
		}
	}

	/**
	 * Queries stops inside the bounding box for the given layers, keeps those within
	 * mSeekBarProgress meters of AroundThisPosition, adds markers for ids not yet shown, removes
	 * markers of ids no longer kept, and replaces stopMap with the kept set. With no layers no
	 * query runs, so every existing stop marker is removed.
	 */
	private void manageStopsInMap(Set<ProximityLayerType> stopsLayers) {
		Logger.getLogger().d(this.getClass().getSimpleName(), "manageStopPointsInMap()");
		Logger.getLogger().d(this.getClass().getSimpleName(), "old listStopPoints contains " + stopMap.size() + " items");
		Cursor cStopPoints = null;
		
		// Read list of possible points of Stop Point type from DB based on user choice
		if (stopsLayers.size() > 0) {
			// min and max are taken again so the query gets an ordered range even if the bounds
			// were set in either order.
			double minLat = Math.min(minLatitude, maxLatitude) / 1E6;
			double maxLat = Math.max(minLatitude, maxLatitude) / 1E6;
			double minLong = Math.min(minLongitude, maxLongitude) / 1E6;
			double maxLong = Math.max(minLongitude, maxLongitude) / 1E6;
			
			// Layer categories are joined with commas into an include list and an exclude list,
			// e.g. inclusive categories A and B and exclusive C give catIn A,B and catEx C.
			String catIn = "";
			String catEx = "";
			for (ProximityLayerType layerType : stopsLayers) {
				if (layerType.isTargetCatExclusive()) {
					catEx += (catEx.isEmpty() ? "" : ",") + layerType.getTargetCat();
				} else {
					catIn += (catIn.isEmpty() ? "" : ",") + layerType.getTargetCat();
				}
			}
			
			cStopPoints = db.getStopsBetweenLocation(catIn, catEx, minLat, maxLat, minLong, maxLong);
		}
		
		Map<Integer, oStop> listNewStopPoints = new HashMap<Integer, oStop>();
		Location locationPosition = new Location("");
		locationPosition.setLatitude(AroundThisPosition.latitude);
		locationPosition.setLongitude(AroundThisPosition.longitude);
		try {
		// moveToFirst is false for an empty result, which leaves the new set empty and so removes
		// every old marker.
		if (cStopPoints != null && cStopPoints.moveToFirst()) {
			// The search radius in meters, so stops returned by the box query that lie in its
			// corners, outside the circle, are dropped.
			int selectedDistance = mSeekBarProgress;
			do {
				oStop objStopPoint = db.buildStopFromCursor(cStopPoints);
				Location locationStopPoint = new Location("");
				locationStopPoint.setLatitude(Double.parseDouble(objStopPoint.getLatitude()));
				locationStopPoint.setLongitude(Double.parseDouble(objStopPoint.getLongitude()));
				int distance = (int) locationStopPoint.distanceTo(locationPosition);
				objStopPoint.setDistance(distance);
				// Keep the points whose distance to the searched position is within range
				if (distance >= 0 && distance <= selectedDistance) {
					// Only the box's corners fall out here: with radius 500, a stop 520 m away
					// along the diagonal lies inside the box but is dropped.
					listNewStopPoints.put(objStopPoint.getId(), objStopPoint);
					// Widens the bounds with each kept stop, without padding.
					computeMinMaxLatLong(objStopPoint.getLatitude(), objStopPoint.getLongitude(), false);
					if (!stopMap.keySet().contains(objStopPoint.getId())) {
						stopMap.put(objStopPoint.getId(), objStopPoint); 
						createStopMarkerItem(objStopPoint);
					}
				}
				else {
					Logger.getLogger().d(this.getClass().getSimpleName(), "point " + objStopPoint.getName() + " is outside range");
				}
			} while (cStopPoints.moveToNext());
		}
		} finally {
			if (cStopPoints != null) {
				// Closed whatever happens in the loop, including a parse failure on a stop's
				// coordinates.
				cStopPoints.close();
			}
		}
		
		// Must run before stopMap is replaced, since it walks the old keys to find the stops that
		// dropped out.
		removeMarkerOutsideCircle(listNewStopPoints);
		
		stopMap.clear();
		stopMap.putAll(listNewStopPoints);
		
		Logger.getLogger().d(this.getClass().getSimpleName(), "new listStopPoints contains " + stopMap.size() + " items");
	}

	/**
	 * For each old stop id missing from the new set, removes its first STOPS marker item from
	 * listMarkerItems and from the map; the break ends the inner loop right after the list
	 * changes.
	 */
	private void removeMarkerOutsideCircle(Map<Integer, oStop> listNewStopPoints) {
		// Remove the markers of stops that are no longer in the new list
		for (int idStopPoint : stopMap.keySet()) {
			if (!listNewStopPoints.keySet().contains(idStopPoint)) {
				for (MarkerItem mItem : listMarkerItems) {
					if (mItem.getObjectId() == idStopPoint && mItem.getType() == ProximityFamily.STOPS) {
						listMarkerItems.remove(mItem);
						removeMapItem(mItem);
						break;
					}
				}
			}
		}
	}

	/**
	 * Grows the microdegree bounds to include one point, ignoring null coordinates; withPadding
	 * adds 1000 on each side, 0.001 degree.
	 */
	private void computeMinMaxLatLong(String lat, String lng, boolean withPadding) {
		if (lat == null || lng == null) {
			return;
		}
		
		minLatitude = Math.min((int) (Double.parseDouble(lat) * 1E6), minLatitude);
		maxLatitude = Math.max((int) (Double.parseDouble(lat) * 1E6), maxLatitude);
		
		minLongitude = Math.min((int) (Double.parseDouble(lng) * 1E6), minLongitude);
		maxLongitude = Math.max((int) (Double.parseDouble(lng) * 1E6), maxLongitude);
		
		if (withPadding) {
			minLatitude -= 1000;
			maxLatitude += 1000;
			minLongitude -= 1000;
			maxLongitude += 1000;
		}
	}
	
	/**
	 * GPS service callback; only when refreshUserPosition(0) returns true is the search reloaded,
	 * and the search centre itself is not moved to the new position.
	 */
	@Override
	public void refreshPosition() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				G.log(this,"refreshPosition");
				if (refreshUserPosition(0)) {
					refreshDataByPosition();
				}
			}
		});
	}
	
	/**
	 * Re-reads the radius setting, redraws the circle without moving the camera, reloads stops
	 * from the active source and refetches the panel.
	 */
	public void refreshDataByPosition() {
		int radius = SettingsManager.getInt(context, MapProximityActivity.SETTINGS_DISTANCE_PROXIMITY, getResources().getInteger(R.integer.distance_default_proximity));
		
		onRadiusChanged(radius, false);
		
		if (isGettingStopsByWS) {
			stopAround();
		} else {
			searchProximityByType();
		}
		
		if (panel != null) {
			refreshPanel();
		}
	}
	
	/**
	 * Provider and GPS status callbacks do nothing on this screen.
	 */
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onGpsStatusChanged(boolean started, int reason) {
	}
	
	/**
	 * Tests itemId, not itemPosition; 1 opens the POI map and is consumed, any other value returns
	 * false.
	 */
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// itemPosition : 0 = Stop; 1 = POI
		// Only concerned with POI value
		if (itemId==1) {
			startActivity(MapProximityActivity.class);
			return true;
		}
		return false;
	}
	
    /**
     * Menu resource for this screen; onCreateOptionsMenu inflates it only when the id is positive.
     */
    protected int getMenuLayoutResId() {
       return R.menu.menu_mapproximity_settings_activity;
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Kept so refreshOptionsMenu can set the satellite check later; onResume may call that
		// before the menu exists, while mainMenu is still null, and then it does nothing.
		mainMenu = menu;
		
		// add custom menu if defined
		if (getMenuLayoutResId() > 0 && mainMenu != null) {	
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(getMenuLayoutResId(), mainMenu);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	private void refreshOptionsMenu() {
		if (mainMenu != null) {
			MenuItem typeSatellite = mainMenu.findItem(R.id.map_type_satellite);
			typeSatellite.setChecked(isSatellite);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Exit returns true without the superclass handler; every other item runs its own action
		// and then returns whatever the superclass handler returns.
		boolean retour = true;
		
		int itemId = item.getItemId();
		if (itemId == R.id.menu_exit_application) {
			finishApp();
		} else {
			if (itemId == R.id.map_type_satellite) {
				// Toggles satellite, updates the check mark and map type, and saves the choice so
				// onResume restores it.
				isSatellite = !isSatellite;
				item.setChecked(isSatellite);
				gMap.setMapType( (isSatellite?GoogleMap.MAP_TYPE_SATELLITE:GoogleMap.MAP_TYPE_NORMAL) );
				Settings.saveSatellitePreferredMapType(this, isSatellite);
			} else if (itemId == R.id.welcome_screen) {
				// Clears all activities before opening the home screen.
				G.app.clearAllActivities();
				IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
			} else if (itemId == R.id.settings) {
				IntentUtils.callExplicitIntent(this, SettingsActivity.class);
			} else if (itemId == R.id.refresh) {
				refreshData();
			} else if (itemId == R.id.share) {
				shareMapSnapshot();
			}
			retour = super.onOptionsItemSelected(item);
		}
		
		return retour;
	}
	
	/**
	 * Returns the application's last stored position; being static, it needs no instance.
	 */
	public static oPosition getUserPosition() {
		return G.app.getLastPosition();
	}
	
	/**
	 * The snapshot is taken asynchronously; sharing happens in its callback with the standard
	 * subject and message.
	 */
	private void shareMapSnapshot() {
		GoogleMap map = mapView.getMap();
		if (map != null) {
			map.snapshot(new GoogleMap.SnapshotReadyCallback() {
				@Override
				public void onSnapshotReady(final Bitmap bmp) {
					Sharer.shareViewAsImage(MapProximityTrActivity.this, bmp, 
							getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
				}
			});
		}
	}
	
	// Manage the return of the current selected stop via the hour stop page (currently button on each balloon)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles result 400 for request code 0, the code every launch here uses: the selected
		// stop's favorite button is shown selected, the marker rebuilt and its balloon reopened,
		// and a confirmation appears 150 ms later.
		if (requestCode == 0 && resultCode == 400) {
			if (mapView.getSelectedCustomMarker() != null) {
				
				// Change favorite state
				CustomMarker selectedMarker = mapView.getSelectedCustomMarker();
				// balloonActions, handed to every stop marker, has favoriteAction at index 3.
				BalloonAction action = selectedMarker.getExtraActions()[3];
				View actionView = action.getView(getLayoutInflater(), selectedMarker);
				final ImageView iv = (ImageView) actionView.findViewById(R.id.balloon_action_trigger);
				iv.setSelected(true);
				
				refreshSelectedMarker();
				
				openCurrentStopBalloon();
			}
			
			// Notify that the favorite was added
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Crouton.makeText(MapProximityTrActivity.this, R.string.favorite_pined_well_added, Style.INFO, 1000).show();
				}
			}, 150);
		}
	}
	
	/**
	 * For a street marker placed by long touch, resolves the street or builds one named after the
	 * marker title, then always overwrites its coordinates with the marker's point before sending
	 * it as journey origin; streetGoToAction below sends it as destination.
	 */
	private final BalloonImageAction streetGoFromAction = new BalloonImageAction(R.layout.mapproximity_activity_action, new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Logger.getLogger().d(this.getClass().getSimpleName(), "BalloonAction street go from");
			CustomMarker cOverlayItem = (CustomMarker) v.getTag();
			if (cOverlayItem != null) {
				MarkerItem markerItem = cOverlayItem.getMarkerItem();
				if (markerItem != null) {
					oStreet item = (oStreet) getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(), markerItem.geoPoint);
					if (item == null) {
						item = new oStreet();
						item.setName(markerItem.title);
					}
					
					// Protection
					item.setLatitude(String.valueOf(markerItem.geoPoint.latitude));
					item.setLongitude(String.valueOf(markerItem.geoPoint.longitude));
					
					sendJourneyFromMapAddress(v.getContext(), 0, item, true);
				}
			}
		}
	}, R.drawable.iti_from);
	
	private final BalloonImageAction streetGoToAction = new BalloonImageAction(R.layout.mapproximity_activity_action, new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Logger.getLogger().d(this.getClass().getSimpleName(), "BalloonAction street go to");
			CustomMarker cOverlayItem = (CustomMarker) v.getTag();
			if (cOverlayItem != null) {
				MarkerItem markerItem = cOverlayItem.getMarkerItem();
				if (markerItem != null) {
					oStreet item = (oStreet) getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(), markerItem.geoPoint);
					if (item == null) {
						item = new oStreet();
						item.setName(markerItem.title);
					}
					
					// Protection
					item.setLatitude(String.valueOf(markerItem.geoPoint.latitude));
					item.setLongitude(String.valueOf(markerItem.geoPoint.longitude));
					
					sendJourneyFromMapAddress(v.getContext(), 0, item, false);
				}
			}
		}
	}, R.drawable.iti_to);
	
	private final BalloonFavoriteImageAction favoriteAction = new BalloonFavoriteImageAction(R.layout.mapproximity_activity_action, new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Logger.getLogger().d(this.getClass().getSimpleName(), "BalloonAction favorite");
			CustomMarker cOverlayItem = (CustomMarker) v.getTag();
			if (cOverlayItem != null) {
				MarkerItem markerItem = cOverlayItem.getMarkerItem();
				if (markerItem != null) {
					// The trigger image inside the action view shows the favorite state through
					// its selected flag.
					final ImageView iv = (ImageView) v.findViewById(R.id.balloon_action_trigger);
					boolean isAdd = false;
					if (markerItem.getType() == ProximityFamily.STOPS) {
						// Favorite stop stuff
						isAdd = toggleStopFavorite(context, markerItem.getObjectId(), iv);
					} else {
						// Stops go through toggleStopFavorite and other families through the
						// inherited toggleFavorite; the returned flag sets the button, then the
						// marker is rebuilt and the stopId balloon reopened when the item
						// resolves.
						isAdd = toggleFavorite(context, markerItem.getType(), markerItem.getObjectId());
					}

					final IMapProximityItem proximityItem = getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(), markerItem.geoPoint);
					if (proximityItem != null) {
						if (iv != null) {
							iv.setSelected(isAdd);
						}
					
						refreshSelectedMarker();
						openCurrentStopBalloon();
					}
				}
			}
		}
	}, R.drawable.image_button_favorite);
	
	/**
	 * Actions on every stop balloon, in this order; onActivityResult relies on favoriteAction
	 * staying at index 3.
	 */
	private final BalloonAction[] balloonActions = new BalloonAction[] {
		// Go from
		goFromAction,
		// Go to
		goToAction,
		// Show hour stop
		showHourStopAction,
		// Favorite
		favoriteAction,
		// Set as user position
		positionAction
	};
	
	/**
	 * Actions on street markers placed by a long touch; the favorite and position actions are the
	 * same instances as on stops.
	 */
	private final BalloonAction[] addressActions = new BalloonAction[] {
		streetGoFromAction,
		streetGoToAction,
		favoriteAction,
		positionAction
	};
	
	/**
	 * Must stay below addressActions, because field initialisers run in order; placed above, it
	 * would receive null.
	 */
	private PlaceStreetOnLongTouch placeStreetOnLongTouchListener = new PlaceStreetOnLongTouch(addressActions);
	
	/**
	 * Builds the whole balloon for a touched marker, records selectedItem and hands the view to
	 * mapView; for a marker not in mapItems both methods return null, so the Maps API draws its
	 * default window.
	 */
	private final GoogleMap.InfoWindowAdapter infoWindowAdapter = new GoogleMap.InfoWindowAdapter() {
		@Override
		public View getInfoWindow(Marker marker) {
			View infoView = null;
			
			// Build the balloon view for the touched marker
			CustomMarker customMarker = findMapItem(marker);
			if (customMarker != null) {
				selectedItem = getIMapProximityItemFromTypeAndId(customMarker.getMarkerItem().getType(), customMarker.getMarkerItem().getObjectId(), customMarker.getMarkerItem().geoPoint);

				infoView = BalloonV2Factory.getView(context, customMarker, context.getResources().getBoolean(R.bool.mapproximity_use_selection_panel));
				if (infoView != null) {
					mapView.setMarkerWithInfoWindow(customMarker, infoView);
				}
			}
			return infoView;
		}

		@Override
		public View getInfoContents(Marker arg0) {
			return null;
		}
	};
}
