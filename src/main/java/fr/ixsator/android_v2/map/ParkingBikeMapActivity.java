/*
 * Shows parking lots, park-and-ride sites or bike stations on a Google map, picked from the intent
 * flags, with round marker icons that carry free-place or free-bike counts, plus a search box that
 * finds these points, stops, streets and places. Setup runs through onCreate, then onMapReady,
 * then a delayed block that calls searchProximityByType. That method loads database rows into
 * listBikeStations or listParkings and listMarkerItems, grows the microdegree bounds and posts to
 * handler, which turns each pending MarkerItem into a map marker. Searches run either on a
 * single-thread executor against the database or through ODSelectionWSHelper, and both feed the
 * shared suggestions list that searchHandler renders on the main thread. Info window taps open
 * selection activities with request code 0, and onActivityResult applies their journey and
 * favorite changes back to the map.
 */
package fr.ixsator.android_v2.map;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AccessibilityFocusManager;
import fr.ixsator.android_v2.accessibility.InputMethodHelper;
import fr.ixsator.android_v2.adapter.ActionBarNavigationAdapter;
import fr.ixsator.android_v2.adapter.MapProximitySearchAdapter;
import fr.ixsator.android_v2.adapter.SelectAdapter2;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.api.ISortable;
import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.api.events.OnTouchMapCenterChangedListener;
import fr.ixsator.android_v2.api.events.OnTouchZoomChangedListener;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.bikestation.BikeStationActivity;
import fr.ixsator.android_v2.favorites.OnFavoriteToggleListener;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.journey.JourneyODHistoryManager;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.selection.MapSelectionActionCategory;
import fr.ixsator.android_v2.map.selection.MapSelectionBikeStationActivity;
import fr.ixsator.android_v2.map.selection.MapSelectionParkingActivity;
import fr.ixsator.android_v2.map.selection.MapSelectionUserActivity;
import fr.ixsator.android_v2.maptool.BalloonV2Factory;
import fr.ixsator.android_v2.maptool.CustomMarker;
import fr.ixsator.android_v2.maptool.EventAwareMapView;
import fr.ixsator.android_v2.maptool.MarkerItem;
import fr.ixsator.android_v2.maptool.actions.BalloonAction;
import fr.ixsator.android_v2.maptool.actions.BalloonFavoriteImageAction;
import fr.ixsator.android_v2.maptool.actions.BalloonImageAction;
import fr.ixsator.android_v2.member.WizardController;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.object.oUserPosition;
import fr.ixsator.android_v2.parking.ParkingActivity;
import fr.ixsator.android_v2.settings.Settings;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.GeocoderTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Legend;
import fr.ixsator.android_v2.tool.ODSelectionWSHelper;
import fr.ixsator.android_v2.tool.Phonetic;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.SpinnerNavItem;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.wrapper.TypedValueWrapper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Besides the map callback, the activity is the delegate of the web-service search helper and the
 * list-navigation callback of the action bar spinner, which is only installed in bike station
 * mode.
 */
public class ParkingBikeMapActivity extends SmartmovesMapActivity implements
		OnMapReadyCallback,
		ODSelectionWSHelper.Delegate,
		ActionBar.OnNavigationListener {
	private static final String TAG = ParkingBikeMapActivity.class.getSimpleName();

	/**
	 * Ordinals 0, 1 and 2 are what onCreate reads from the low bits of the intent flags and what
	 * openPOIsList forwards to the list screens.
	 */
	public enum Flags {
		PARKING , PARK_AND_RIDE, BIKESTATION
	}

	/**
	 * A spinner position maps straight onto these ordinals, so position 0 shows free bikes on
	 * station icons and position 1 shows free places.
	 */
	public enum BikeStationMode {
		BIKES, PLACES
	}

	/**
	 * Keys are prefixed with the package name; SELECTED_ITEM carries an int id looked up in the
	 * loaded maps, PROXIMITY_TYPES an int array returned with result 160, ITEM a serializable item
	 * and MAP_PROXIMITY_ITEMS the list scope sent by openPOIsList.
	 */
	public static final String INTENT_EXTRA_ITEM = G.app.getPackageName()+".map.ParkingBikeMapActivity.INTENT_EXTRA_ITEM";
	public static final String INTENT_EXTRA_PROXIMITY_TYPES = G.app.getPackageName()+".map.ParkingBikeMapActivity.INTENT_EXTRA_PROXIMITY_TYPES";
	public static final String INTENT_EXTRA_MAP_PROXIMITY_ITEMS = G.app.getPackageName()+".map.ParkingBikeMapActivity.INTENT_EXTRA_MAP_PROXIMITY_ITEMS";
	public static final String INTENT_EXTRA_SELECTED_ITEM = G.app.getPackageName()+".map.ParkingBikeMapActivity.INTENT_EXTRA_SELECTED_ITEM";
	

	/**
	 * Created lazily, in initializeAllTheUiComponent or on the first local search, and shut down
	 * with interruption in onDestroy; being single-threaded, local searches never run side by
	 * side.
	 */
	private ExecutorService threadPoolExecutor = null;
	/**
	 * Future of the latest local search, cancelled with interruption before each new one starts.
	 */
	private Future runningTaskFurure = null;

	
	private FrameLayout flListAccess;
	private FrameLayout flCenterOnUser;
	private ImageView ivInfoPanelAccess, ivCenterOnUser;
	private MenuItem searchItem;
	private SearchView mSearchView;
	private MapProximitySearchAdapter mSearchAdapter;
	private SelectAdapter2 mEmptyChoiceAdapter;
	private ListView lv_search;
	private LinearLayout ll_search;



	/**
	 * Placeholder rows for the suggestion list; being static they are shared by every instance,
	 * their names are set in initializeAllTheUiComponent and their id INVALID_STREET_ID lets the
	 * click listener tell them apart.
	 */
	private static final oStreet mFakeAddressSearchingItem = new oStreet();
	private static final oStreet mFakeAddressNoResultIem = new oStreet();
	private static final oStreet mFakeSearchingItem = new oStreet();
	private static final oStreet mFakeNoResultIem = new oStreet();
	/**
	 * Sentinel id of the placeholder streets; a street with this id gets no marker, no geocoding
	 * and no history entry when tapped.
	 */
	private static final int INVALID_STREET_ID = -1454554;


	/**
	 * Static, so it outlives the instance; once displayAroundPosition sets it, distances are
	 * measured from trackedItem instead of the user until the center-on-user button clears it.
	 */
	private static boolean bTracked = false;
	/**
	 * Both are reset in initializeAllTheUiComponent; a selectType of 0 makes the selection panels
	 * offer JOURNEY_START, 1 offers JOURNEY_ARRIVAL and any other value sends no action category.
	 */
	protected static int journeyId = 0;
	protected static int selectType = -1;
	/**
	 * Read by the static balloon actions to choose updateAndSendJourney with journeyId over
	 * sendJourney.
	 */
	private static boolean bJourneyActived = false;

	private int defaultDistance;
	private LinearLayout ll_distance, ll_message;

	/**
	 * Static handle on the live instance, set in onCreate and onResume and cleared in onDestroy
	 * only while it still points here, so a newer instance keeps its entry.
	 */
	public static ParkingBikeMapActivity pointer;

	/**
	 * Row limit given to each database name search, read from resources in
	 * initializeAllTheUiComponent; a local search runs four queries, so it can return up to four
	 * times this count.
	 */
	private int mLimitTo;
	private String sSearchText = "";
	/**
	 * Written by the search thread and by newTripPointsSegment and read by searchHandler on the
	 * main thread; the search thread and the handler lock on this list while touching it.
	 */
	private ArrayList<IMapProximityItem> suggestions = new ArrayList<>();
	/**
	 * Tells searchHandler whether an empty list comes from a finished search, in which case it
	 * shows the no-result placeholder instead of the searching one.
	 */
	private boolean bSearchActived = false;

	JourneyODHistoryManager historyManager;

	/**
	 * Static copy of the instance used by displayAroundPosition and the history adapter; onDestroy
	 * clears it only while it still points here.
	 */
	private static Activity activity;

	/**
	 * Bounds are kept in microdegrees, so 1000 adds 0.001 degree on each side, about 110 m of
	 * latitude.
	 */
	private final static int latPadding = 1000;
	private final static int longPadding = 1000;

	/**
	 * Pending and drawn marker descriptions; handler only adds a map marker for items that
	 * findMapItem returns null for, so an item stays here after its marker exists.
	 */
	private ArrayList<MarkerItem> listMarkerItems = new ArrayList<>();
	/**
	 * Keyed by object id; handler and refreshMarkersValues look up the entity behind a marker here
	 * to build its icon text.
	 */
	private Map<Integer, oBikeStation> listBikeStations = new HashMap<>();
	private Map<Integer, oParking> listParkings = new HashMap<>();

	/**
	 * Item whose info window handler reopens after each marker pass and whose panel an info window
	 * click opens; a plain map tap clears it.
	 */
	private IMapProximityItem selectedItem = null;
	private Flags mode;

	/**
	 * Null until the action bar spinner reports a position; while null in bike mode,
	 * refreshMarkersValues leaves every icon untouched.
	 */
	private BikeStationMode bikeStationMode;
	private Menu mainMenu;

	protected float mPreviousZoomLevel = -1;

	private SmartmovesDB DB = null;

	/**
	 * Bounding box of the loaded points in degrees times 1E6; MAX_VALUE for the minimums and
	 * MIN_VALUE for the maximums mean nothing has been added yet.
	 */
	private int minLatitude, maxLatitude, minLongitude, maxLongitude;
	private Resources mResources;
	private Set<Integer> additionnalLayers = new HashSet<>();

	/**
	 * Object ids of markers added by search picks, so removeSearchedElements can take them off the
	 * map on the next pick or when search closes.
	 */
	private ArrayList<Integer> listPointsIdsFromSearch = new ArrayList<>();
	protected Context context;
	private AccessibilityFocusManager focusManager;
	private ActionBar actionBar;
	private ArrayList<SpinnerNavItem> navSpinner;
	private ActionBarNavigationAdapter adapter;
	private ODSelectionWSHelper odSelectionWSHelper;
	private IMapProximityItem trackedItem = null;
	private WizardController wizardController = new WizardController();
	/**
	 * Object id whose marker, once handler draws it, opens its info window and goes to
	 * displayAroundPosition; -1 means nothing pending.
	 */
	private int itemToFocus = -1;


	/*
		Draws a circular marker icon showing the given text
		 */
	public BitmapDescriptor createIcon(String text, int bgColor) {
		// The diameter follows the mode's POI drawable scaled to three quarters, and text size,
		// baseline and ring width scale with it; a 48 px drawable gives a 36 px bitmap, radius 18,
		// text 14.4 px on a baseline at 23.4 px and a 1.44 px white ring.
		int diameter = 100;
		switch(mode){
			case BIKESTATION:
				diameter = mResources.getDrawable(R.drawable.poi_bike_park).getIntrinsicWidth();
				break;
			case PARKING:
			case PARK_AND_RIDE:
				diameter = mResources.getDrawable(R.drawable.poi_parking).getIntrinsicWidth();
				break;
			default:
				break;
		}
		// Truncated to int after scaling, so a 50 px drawable gives 37 px rather than 37.5.
		diameter = (int)((double)diameter * 0.75d);

		int r = diameter / 2;
		float defaultTextSize = diameter * 0.4F;
		float y = diameter * 0.65F;

		Bitmap bm = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
		bm = bm.copy(bm.getConfig(), true);
		Canvas canvas = new Canvas(bm);
		Paint circlePaint = new Paint();
		circlePaint.setAntiAlias(true);
		circlePaint.setColor(bgColor);
		circlePaint.setStyle(Paint.Style.FILL); //Fill pain
		canvas.drawCircle(r, r, r, circlePaint);

		// Circle border
		circlePaint.setColor(Color.WHITE);
		circlePaint.setStyle(Paint.Style.STROKE); //Stroke pain
		float circleSize = diameter * 0.04F;
		circlePaint.setStrokeWidth(circleSize);
		// The ring is drawn at the radius minus half the stroke width so the whole stroke lies
		// inside the bitmap instead of being clipped at its edge.
		canvas.drawCircle(r, r, r - circleSize / 2.0F, circlePaint);

		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);

		textPaint.setTextSize(defaultTextSize);

		textPaint.setTextAlign(Paint.Align.CENTER);
		// Center alignment makes diameter / 2 the horizontal middle of the text, and a baseline at
		// 65 % of the height puts the digits near the vertical middle.
		canvas.drawText(text, diameter / 2, y, textPaint);
		BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bm);
		return icon;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.accessibility_title_around_map);

		// The two lowest bits of the intent flags are read as an ordinal of Flags, so the caller
		// must send 0, 1 or 2 (PARKING, PARK_AND_RIDE, BIKESTATION); launch flags that the system
		// adds sit above them. Reordering the enum changes which mode every caller gets.
		this.mode = Flags.values()[getIntent().getFlags() & 3];
		// Everything that needs the map waits for onMapReady, triggered by getMapAsync below;
		// onCreate only builds views, the action bar and the search helper.
		setContentView(R.layout.mapproximity_activity);
		DB = G.app.getDB();
		isSatellite = Settings.isSatellitePreferredMapType(this);
		mResources = getResources();
		// Bounds start at the empty sentinels; searchProximityByType resets them the same way
		// before every reload.
		minLatitude = Integer.MAX_VALUE;
		maxLatitude = Integer.MIN_VALUE;
		minLongitude = Integer.MAX_VALUE;
		maxLongitude = Integer.MIN_VALUE;
		ParkingBikeMapActivity.pointer = this;
		activity = this;
		context = this;

		focusManager = new AccessibilityFocusManager(context, findViewById(android.R.id.content));

		actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
		}

		// The two spinner entries are in BikeStationMode order, so onNavigationItemSelected turns
		// the position into a mode; the parking modes get no spinner and keep bikeStationMode
		// null.
		if(Flags.BIKESTATION.equals(this.mode)){//navigation spinner only for bike stations
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			navSpinner = new ArrayList<>();
			navSpinner.add(new SpinnerNavItem(context.getString(R.string.bikestation_activity_free_bikes)));
			navSpinner.add(new SpinnerNavItem(context.getString(R.string.bikestation_activity_free_places)));
			adapter = new ActionBarNavigationAdapter(this, navSpinner);
			actionBar.setListNavigationCallbacks(adapter, this);
		}

		mapView = (EventAwareMapView) activity.findViewById(R.id.mapproximity_activity_map);
		mapView.onCreate(savedInstanceState);
		// Map setup carries on in onMapReady once the map object is available.
		mapView.getMapAsync(this);

		ll_distance = (LinearLayout) activity.findViewById(R.id.mapproximity_activity_ll_distance);
		defaultDistance = mResources.getInteger(R.integer.default_distance_for_map);
		ll_message = (LinearLayout) findViewById(R.id.mapproximity_activity_ll_message);
		// The message bar is measured and then given zero height, so it takes no room in the
		// layout until something resizes it.
		ll_message.measure(0, 0);


        ll_message.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 0));

		ll_search = (LinearLayout) findViewById(R.id.mapproximity_activity_search_suggestions_ll);
		lv_search = (ListView) findViewById(R.id.mapproximity_activity_search_suggestions_lv);

		lv_search.setOnItemClickListener(new MapProximityOnItemClickListener());

		// With this activity as delegate, web-service results come back through
		// newTripPointsSegment; segment mode is turned off before any request runs.
		odSelectionWSHelper = new ODSelectionWSHelper(context, DB, this);
		odSelectionWSHelper.setSegmentMode(false);
		requestPermission(136);
	}

	private void drawUserPosition() {
		drawUserPosition(0);
	}

	private void searchProximityByType() {
		searchProximityByType(true);
	}

	/**
	 * Rebuilds the bounding box from scratch: the loaders add every point without padding, a
	 * selected item from the launching intent then replaces the box with its own point, and
	 * padding is added once at the end. For a selected item at latitude 48.8566 both latitude
	 * bounds become 48856600, then 48855600 and 48857600 after padding.
	 */
	private void searchProximityByType(boolean zoomToSpan) {
		this.minLatitude = Integer.MAX_VALUE;
		this.maxLatitude = Integer.MIN_VALUE;
		this.minLongitude = Integer.MAX_VALUE;
		this.maxLongitude = Integer.MIN_VALUE;

		switch (this.mode) {
			case BIKESTATION:
				manageBikeStationsInMap();
				// The selected id is looked up among the rows just loaded; an absent id, or the -1
				// default, leaves selectedItem null.
				if(getIntent().hasExtra(INTENT_EXTRA_SELECTED_ITEM)){
					this.selectedItem = listBikeStations.get(getIntent().getIntExtra(INTENT_EXTRA_SELECTED_ITEM, -1));
				}
				break;
			case PARKING:
			case PARK_AND_RIDE:
				manageParkingsInMap();
				if(getIntent().hasExtra(INTENT_EXTRA_SELECTED_ITEM)){
					this.selectedItem = listParkings.get(getIntent().getIntExtra(INTENT_EXTRA_SELECTED_ITEM, -1));
				}
				break;
			default:
				break;
		}

		// A selected item with coordinates narrows the box to that single point, so the later zoom
		// centers on it rather than on all loaded points.
		if(selectedItem!=null && selectedItem.getLatitude()!=null && selectedItem.getLongitude()!=null) {
			this.minLatitude = (int) (Double.parseDouble(selectedItem.getLatitude()) * 1E6);
			this.maxLatitude = (int) (Double.parseDouble(selectedItem.getLatitude()) * 1E6);
			this.minLongitude = (int) (Double.parseDouble(selectedItem.getLongitude()) * 1E6);
			this.maxLongitude = (int) (Double.parseDouble(selectedItem.getLongitude()) * 1E6);
		}


		// Padding is added only when all four bounds were set, so a load that found no coordinates
		// keeps the sentinel values.
		if (this.maxLatitude != Integer.MIN_VALUE
				&& this.minLatitude != Integer.MAX_VALUE
				&& this.maxLongitude != Integer.MIN_VALUE
				&& this.minLongitude != Integer.MAX_VALUE) {
			this.minLatitude -= latPadding;
			this.maxLatitude += latPadding;
			this.minLongitude -= longPadding;
			this.maxLongitude += longPadding;
		}
		this.drawUserPosition();

		// refreshData passes false here so a reload does not move the camera.
		if(zoomToSpan)
			this.zoomAnimateToSpan();

		// The marker pass runs through handler on the main thread 100 ms later, reading
		// listMarkerItems as filled above.
		Handler waithandler = new Handler();
		waithandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, 100);
	}

	/**
	 * Builds a description of city name then distance, each ending with a break tag: 1534 m
	 * becomes "1.5km", 850 m stays "850m" and a negative distance adds nothing; String.format uses
	 * the default locale, so the decimal separator may be a comma.
	 */
	private void createBikeStationMarkerItem(oBikeStation bikestation) {
		int distance = bikestation.getDistance();
		String sDescription = "";

		// The city joined in by manageBikeStationsInMap is used when present; only a station
		// without one costs a database lookup.
		oCity oCi = bikestation.getCity() != null ? bikestation.getCity() : (oCity) this.DB.getCity(bikestation.getCityId());

		if (oCi != null) {
			sDescription += oCi.getName() + "<br>";
		}

		if (distance >= 0) {
			if (distance >= 1000) {
				double dDistance = (double) distance / 1000.0;
				String sDistance = String.format("%.1f", dDistance);
				sDescription += sDistance + "km<br>";
			} else {
				sDescription += Integer.toString(distance) + "m<br>";
			}
		}

		// Status is -1 for every marker built here.
		int status = -1;
		// A station without coordinates gets no marker item but stays in the station map.
		if (bikestation.getLatitude() != null && bikestation.getLongitude() != null) {

		LatLng gp = Tools.getPoint(bikestation.getLatitude(), bikestation.getLongitude());
		this.listMarkerItems.add(new MarkerItem(bikestation.getMapIcon(), gp, bikestation.getName(), sDescription,
				ProximityFamily.BIKESTATIONS, bikestation.getId(), status));
		}
	}

	/**
	 * Same description layout as bike stations, but the city always comes from a database lookup
	 * by city id; a parking without coordinates gets no marker item.
	 */
	private void createParkingMarkerItem(oParking parking) {
		int distance = parking.getDistance();
		String sDescription = "";

		oCity oCi = null;
		if (parking != null) {
			oCi = (oCity) this.DB.getCity(parking.getCityId());
		}

		if (oCi != null) {
			sDescription += oCi.getName() + "<br>";
		}

		if (distance >= 0) {
			if (distance >= 1000) {
				double dDistance = (double) distance / 1000.0;
				String sDistance = String.format("%.1f", dDistance);
				sDescription += sDistance + "km<br>";
			} else {
				sDescription += Integer.toString(distance) + "m<br>";
			}
		}

		int status = -1;
		if (parking.getLatitude() != null && parking.getLongitude() != null) {

		LatLng gp = Tools.getPoint(parking.getLatitude(), parking.getLongitude());
		this.listMarkerItems.add(new MarkerItem(parking.getMapIcon(), gp, parking.getName(), sDescription,
				ProximityFamily.PARKINGS, parking.getId(), status));
		}
	}

	/**
	 * Builds the marker for a geocoded street; a null street or one without coordinates adds
	 * nothing, and the item is tagged STREET.
	 */
	private void createStreetMarkerItem(oStreet street) {
		if (street != null) {
			int distance = street.getDistance();
			String sDescription = "";

			oCity oCi = null;
			if (street != null) {
				oCi = (oCity) this.DB.getCity(street.getCityId());
			}

			if (oCi != null) {
				sDescription += oCi.getName() + "<br>";
			}

			if (distance >= 0) {
				if (distance >= 1000) {
					double dDistance = (double) distance / 1000.0;
					String sDistance = String.format("%.1f", dDistance);
					sDescription += sDistance + "km<br>";
				} else {
					sDescription += Integer.toString(distance) + "m<br>";
				}
			}

			if (street.getLatitude() != null && street.getLongitude() != null) {

				LatLng gp = Tools.getPoint(street.getLatitude(), street.getLongitude());
				this.listMarkerItems.add(new MarkerItem(street.getMapIcon(), gp, street.getName(), sDescription,
						ProximityFamily.STREET, street.getId(), -1));
			}
		}
	}
	
	
	/**
	 * Same as the street builder but for places, tagged PLACES.
	 */
	private void createPlaceMarkerItem(oPlace place) {
		if (place != null) {
			int distance = place.getDistance();
			String sDescription = "";

			oCity oCi = null;
			if (place != null) {
				oCi = (oCity) this.DB.getCity(place.getCityId());
			}

			if (oCi != null) {
				sDescription += oCi.getName() + "<br>";
			}

			if (distance >= 0) {
				if (distance >= 1000) {
					double dDistance = (double) distance / 1000.0;
					String sDistance = String.format("%.1f", dDistance);
					sDescription += sDistance + "km<br>";
				} else {
					sDescription += Integer.toString(distance) + "m<br>";
				}
			}

			if (place.getLatitude() != null && place.getLongitude() != null) {

				LatLng gp = Tools.getPoint(place.getLatitude(), place.getLongitude());
				this.listMarkerItems.add(new MarkerItem(place.getMapIcon(), gp, place.getName(), sDescription,
						ProximityFamily.PLACES, place.getId(), -1));
			}
		}
	}
	
	/**
	 * Unlike the other builders, the distance is computed here from the current user position and
	 * rounded to whole metres; the kilometre text uses integer division, so 1534 m and 1999 m both
	 * show as "1km".
	 */
	private void createStopMarkerItem(oStop stop) {
		oPosition positionUser = getUserPosition();
		float[] tab = new float[3];
		Location.distanceBetween(positionUser.getLatitude(), positionUser.getLongitude(), new Double(stop.getLatitude()),
				new Double(stop.getLongitude()), tab);
		// distanceBetween writes the distance in metres into the first array slot; the other two
		// slots receive bearings.
		int distance = Math.round(tab[0]);
		String sDescription = "";

		oCity city = null;
		if (stop != null) {
			city = (oCity) this.DB.getCity(stop.getCityId());
		}

		if (city != null) {
			sDescription += city.getName() + "<br>";
		}

		if (distance >= 0) {
			if (distance >= 1000) {
				int dDistance = distance;
				String sDistance = Integer.toString(dDistance / 1000);
				sDescription += sDistance + "km<br>";
			} else {
				sDescription += Integer.toString(distance) + "m<br>";
			}
		}

		if (stop.getLatitude() != null && stop.getLongitude() != null) {

        LatLng gp = Tools.getPoint(stop.getLatitude(), stop.getLongitude());
		// Repeated spaces in the stop's logical name are collapsed for the marker title.
		MarkerItem markerItem = new MarkerItem(stop.getMapIcon(), gp, Tools.removeMultipleWhiteSpaces(stop.getLogicalName()), sDescription, ProximityFamily.STOPS, stop.getId(), -1);
		this.listMarkerItems.add(markerItem);
		}

	}


	/**
	 * Posted to the UI thread so any listener or callback can call it; it refreshes the user
	 * position, reloads points without zooming and rewrites the icon counts.
	 */
	public void refreshData() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				G.log(this, "refreshData");
				refreshUserPosition(0);
				searchProximityByType(false);
				refreshMarkersValues();
			}
		});
	}

	@Override
	public void onBackPressed() {
		finishAndResult();
	}

	/**
	 * Result code 40 goes to the parent activity when this one is embedded, otherwise to this
	 * activity's own caller; the transition animation is applied after finish.
	 */
	public void finishAndResult() {
		G.del(getClass().getName());
		if (getParent() == null) {
			setResult(40, new Intent());
		} else {
			getParent().setResult(40, new Intent());
		}

		finish();

		AnimationTool.rightTransitionAnimation(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the one used by openInfoPanel and openUserInfoPanel; any other request
		// code only reaches the layout request at the end.
		if (requestCode == 0) {
			switch (resultCode) {
				case Activity.RESULT_OK://finish all
					finishApp(false);
					break;
				// Result 160 returns a point type array and an item; when the array is present all
				// loaded data and map markers are dropped before the reload, and the returned item
				// becomes the selection either way.
				case 160:
					if (data != null) {
						Bundle infobunble = data.getExtras();
						if (infobunble != null) {
							int[] returnedArrayProximityTypes = infobunble.getIntArray(INTENT_EXTRA_PROXIMITY_TYPES);
							if(returnedArrayProximityTypes!=null) {
								invalidateOptionsMenu();

								listMarkerItems.clear();
								listBikeStations.clear();
								listParkings.clear();

								removeMapItems();
							}

							selectedItem = (IMapProximityItem) infobunble.getSerializable(INTENT_EXTRA_ITEM);

							this.searchProximityByType();
							// searchProximityByType already posts a delayed marker pass; this
							// extra message draws whatever is pending right away.
							handler.sendEmptyMessage(0);
						}
					}
					break;
				// Results 260 to 300 come from the selection panels: action 1 sets the point as
				// journey start and action 2 as arrival, with the point rebuilt from the database
				// as a place or by trip point type.
				case 270:
				case 260:
				case 280:
				case 290:
				case 300:
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						int action = bundle.getInt("action");
						String backingClass = bundle.getString("backing_class");
						if (action == 1 || action == 2) {
							int id = bundle.getInt("point_id");
							int type = bundle.getInt("point_type");
							IMapProximityItem item;

							if (backingClass != null && backingClass.equals(oPlace.class.getName())) {
								item = (oPlace) this.DB.getPlace(id);
							} else {// by OD type
								item = (IMapProximityItem) this.DB.getITripPoint(type, id);
							}
							if (item != null) {
								boolean isStart = action == 1 ? true : false;
								updateAndSendJourney(context, item, isStart, journeyId);
							}
						}
						
						// Keeping the favorite status of point in sync with the user selection
						if(backingClass!=null) {
							Collection<Integer> idsList = null;
							// Only results 260 and 280 name a key set; removing an id from a
							// HashMap key set also removes that entry from listBikeStations or
							// listParkings, so refreshData loads the row afresh.
							switch (resultCode) {
								case 260:
									idsList = listBikeStations.keySet();
									break;
								case 280:
									idsList = listParkings.keySet();
									break;
								default:
									break;
							}
							// The key "favote_status_did_change" is read with this exact spelling.
							if (bundle.getBoolean("favote_status_did_change")) {
								refreshSelectedMarker(idsList);
							}
						}
					}
					break;
				default:
					break;
			}
		}

		// A layout pass is requested on the map view after any result, even when nothing changed.
		if (mapView != null)
			mapView.requestLayout();

	}

	/**
	 * Subclasses can return another menu resource while keeping the handling in
	 * onCreateOptionsMenu.
	 */
	protected int getMenuLayoutResId() {
		return R.menu.menu_parkingbikemap_activity;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing the previous menu first keeps items from doubling when invalidateOptionsMenu
		// rebuilds it, as after result 160.
		if (this.mainMenu != null) {
			this.mainMenu.clear();
		}
		getMenuInflater().inflate(getMenuLayoutResId(), menu);
		mainMenu = menu;
		
		// Search view
		searchItem = menu.findItem(R.id.menu_mapproximity_search);
		// The search item's action view is cast to SearchView; setupSearchView relies on
		// mSearchView being set here.
		mSearchView = (SearchView) searchItem.getActionView();
		setupSearchView(searchItem);

		MenuItem typeSatellite = menu.findItem(R.id.map_type_satellite);
		// The satellite checkbox mirrors the preference read in onCreate.
		typeSatellite.setChecked(this.isSatellite);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_parkingbikemap_list) {
			openPOIsList();

		} else if (itemId == R.id.menu_parkingbikemap_search) {
			this.onSearchRequested();

		} else if (itemId == R.id.menu_parkingbikemap_quit) {
			this.finishApp();

		} else if (itemId == R.id.caption) {
			showMapLegend();

		} else if (itemId == R.id.map_type_satellite) {
			// The choice is applied to the map and saved at once, so onCreate restores it next
			// time.
			this.isSatellite = !this.isSatellite;
			item.setChecked(this.isSatellite);
			gMap.setMapType(this.isSatellite?GoogleMap.MAP_TYPE_SATELLITE: GoogleMap.MAP_TYPE_NORMAL);

		    Settings.saveSatellitePreferredMapType(this, this.isSatellite);

		} else if(itemId == R.id.share){
			shareMapSnapshot();

		} else if(itemId == R.id.refresh){
			refreshData();

		} else if(itemId == R.id.settings){
			IntentUtils.callExplicitIntent(this, SettingsActivity.class);

		} else if(itemId == R.id.welcome_screen){
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);

		}
		// Every branch still falls through to the superclass, which also sees the selected item.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sends the current bounding box, converted back to degrees, and the user marker position to
	 * the list screen for the mode; min and max are re-sorted so the sentinel state, where min
	 * exceeds max, still yields ordered values.
	 */
	private void openPOIsList() {
		Bundle infoBundle = new Bundle();
		// Creating a map scope object from the current bounds of the displayed points.
		double minLat = ((double) Math.min(this.minLatitude, this.maxLatitude) / (double) 1E6);
		double maxLat = ((double) Math.max(this.minLatitude, this.maxLatitude) / (double) 1E6);
		double minLong = ((double) Math.min(this.minLongitude, this.maxLongitude) / (double) 1E6);
		double maxLong = ((double) Math.max(this.minLongitude, this.maxLongitude) / (double) 1E6);

		Location locationTracked  = new Location("");
		locationTracked.setLatitude(userMarker.getPosition().latitude);
		locationTracked.setLongitude(userMarker.getPosition().longitude);

		infoBundle.putSerializable(INTENT_EXTRA_MAP_PROXIMITY_ITEMS, new MapProximityListScope(Integer.MAX_VALUE,
				locationTracked, minLat, maxLat, minLong, maxLong));

		switch (this.mode) {
			case BIKESTATION:
				// The mode ordinal is passed along, keeping the list screen on the same kind of
				// point.
				IntentUtils.callExplicitIntentWithExtraBundle(this, BikeStationActivity.class, mode.ordinal(), infoBundle);
				break;
			case PARKING:
			case PARK_AND_RIDE:
				IntentUtils.callExplicitIntentWithExtraBundle(this, ParkingActivity.class, mode.ordinal(), infoBundle);
				break;
			default:
				break;
		}
	}

	private void shareMapSnapshot() {
		GoogleMap map = mapView.getMap();
		if(map!=null) {
			// The snapshot arrives asynchronously, so the share sheet opens only once the bitmap
			// is ready; nothing happens when the map object is null.
			map.snapshot(new GoogleMap.SnapshotReadyCallback() {
				@Override
				public void onSnapshotReady(Bitmap bmp) {
					Sharer.shareViewAsImage(ParkingBikeMapActivity.this, bmp,
							ParkingBikeMapActivity.this.getString(R.string.share_standard_subject),
							ParkingBikeMapActivity.this.getString(R.string.share_standard_message));
				}
			});
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		// Menu opens the overflow item and Back or Escape finishes with a result. Every other key
		// goes to the default handling.
		if (keycode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
			// The repeat count check keeps a held Menu key from clicking the overflow item over
			// and over.
			findViewById(R.id.more_overflow_item).callOnClick();
			return true;
		} else if (keycode == KeyEvent.KEYCODE_BACK || keycode == KeyEvent.KEYCODE_ESCAPE) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keycode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		ParkingBikeMapActivity.pointer = this;
		activity = this;
		G.del("new_intent");
		// A marker selected before leaving may have changed in a selection panel, so it is removed
		// and rebuilt before the icon counts are refreshed.
		if(selectedMarker!=null) {
			refreshSelectedMarker(null);
		}
		refreshMarkersValues();
	}

	@Override
	public void onDestroy() {
		// shutdownNow interrupts a local search still running, so it stops querying once the
		// screen is gone.
		if (threadPoolExecutor != null) {
			threadPoolExecutor.shutdownNow();
		}
		// Static handles are cleared only when they still refer to this instance, so a newer
		// instance created before this one is destroyed keeps them.
		if (ParkingBikeMapActivity.pointer == this) {
			ParkingBikeMapActivity.pointer = null;
		}
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	private void setupSearchView(MenuItem searchItem) {

		// The query hint is set to an empty string.
		String sHint = "";
		mSearchView.setQueryHint(sHint);

		// The search button icon is swapped through reflection on SearchView's private fields; if
		// a field is missing or inaccessible the exception is swallowed and the default icon
		// stays.
		try {
			Field searchField = SearchView.class.getDeclaredField("mSearchButton");
			searchField.setAccessible(true);
			ImageView searchBtn = (ImageView) searchField.get(mSearchView);
			searchBtn.setImageResource(R.drawable.ic_action_search);

			Field searchPlateField = SearchView.class.getDeclaredField("mSearchPlate");
			searchPlateField.setAccessible(true);

		} catch (NoSuchFieldException | IllegalAccessException e1) {
		}

		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Submitting only hides the keyboard 300 ms later, since results already come from
				// the text change listener; returning true stops the default submit handling.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// cacher le clavier
						Tools.hideSoftKeyboard(ParkingBikeMapActivity.this, mSearchView);
					}
				}, 300);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Any non-empty text starts a new search; clearing the field puts the history
				// adapter back instead.
				if (newText.length() > 0) {
					sSearchText = newText;

					// Words from the words_to_remove array are dropped only when surrounded by
					// spaces, so for a listed word w, "a w b" becomes "a b" while a leading or
					// trailing w stays.
					if (sSearchText.length() > 1) {
						CharSequence[] wordsToRemove = G.app.context.getResources().getTextArray(R.array.words_to_remove);
						for (CharSequence wordToRemove : wordsToRemove) {
							if (sSearchText.contains(" " + wordToRemove + " ")) {
								sSearchText = sSearchText.replace(" " + wordToRemove + " ", " ");
							}
						}

					}

					// Repeated spaces are collapsed before the text reaches the database query or
					// the web service.
					sSearchText = Tools.removeMultipleWhiteSpaces(sSearchText);

					onSearchAction();
				} else {
					lv_search.setAdapter(mEmptyChoiceAdapter);
				}

				// Returning false leaves the SearchView's own handling of the change in place.
				return false;
			}
		});

		// Closing hides the suggestions, empties them and removes markers that came from search
		// picks.
		mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				ll_search.setVisibility(View.GONE);
				if (mSearchAdapter != null)
					mSearchAdapter.clear();
				removeSearchedElements();
				return false;
			}
		});

		mSearchView.setOnSearchClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both branches show the list; only when there are no suggestions yet is the
				// history adapter put in place.
				if (mSearchAdapter != null && suggestions.size() > 0) {
					ll_search.setVisibility(View.VISIBLE);
				} else {
					ll_search.setVisibility(View.VISIBLE);
					lv_search.setAdapter(mEmptyChoiceAdapter);
				}
			}
		});
	}

	/**
	 * The web service is used only when the resource flag allows it and the helper reports data;
	 * otherwise searches run against the local database.
	 */
	private boolean useWSAutocompeletion() {
		return this.getResources().getBoolean(R.bool.map_proximity_search_use_ws)
				&& odSelectionWSHelper.hasData();
	}

	/**
	 * Each call cancels the previous local task, pending callbacks and any web request before
	 * starting over, so only the latest text produces results.
	 */
	private void onSearchAction() {
		// Clearing the flag makes an empty list render as "searching" until a search finishes.
		this.bSearchActived = false;
		this.ll_search.setVisibility(View.VISIBLE);

		if (this.runningTaskFurure != null) {
			this.runningTaskFurure.cancel(true);
		}

		if (this.searchRunnable != null) {
			searchHandler.removeCallbacks(this.searchRunnable);
		}

		odSelectionWSHelper.abortRunningRequest();

		if (sSearchText.length() > 0) {

			// A single searching placeholder is shown at once while the real results are fetched.
			ArrayList<IMapProximityItem> waitingSuggestions = new ArrayList<IMapProximityItem>();
			waitingSuggestions.add(mFakeSearchingItem);

			if (this.mSearchAdapter == null) {
				this.mSearchAdapter = new MapProximitySearchAdapter(this, 0, waitingSuggestions);
			} else {
				this.mSearchAdapter.clear();
				this.mSearchAdapter.addAll(waitingSuggestions);
			}

			this.lv_search.setAdapter(this.mSearchAdapter);

			// With web-service autocompletion the web service is asked instead; results arrive
			// through newTripPointsSegment. The executor is created here if
			// initializeAllTheUiComponent has not created it yet.
			if(!useWSAutocompeletion()) {
				Logger.getLogger().d(TAG, "Launching local search");
				if (threadPoolExecutor == null) {
					threadPoolExecutor = Executors.newSingleThreadExecutor();
				}
				this.runningTaskFurure = threadPoolExecutor.submit(searchRunnable);
			} else {
				odSelectionWSHelper.runNewRequest(sSearchText);
			}
		} else {
			// With empty text the handler renders the current suggestions, and the history adapter
			// then replaces them in the list.
			searchHandler.sendEmptyMessage(0);
			lv_search.setAdapter(mEmptyChoiceAdapter);

		}
	}

	/**
	 * Runs on the executor thread and reads sSearchText as set by the text listener; results reach
	 * the views only through suggestions and a message to searchHandler.
	 */
	private Runnable searchRunnable = new Runnable() {

		@Override
		public void run() {
			ParkingBikeMapActivity.this.bSearchActived = false;

			// Query database
			List<IMapProximityItem> newFoundItems = new ArrayList<IMapProximityItem>();

			switch (ParkingBikeMapActivity.this.mode) {
				case BIKESTATION:
					// Each mode queries its own point table filtered by its category id; stops,
					// streets and places are then queried in every mode.
					String catIn = "" + mResources.getInteger(R.integer.category_place_bikestation);
					String catEx = "";
					newFoundItems.addAll(DB.getBikeStationsByNameAsList(sSearchText, mLimitTo, catIn, catEx));
					break;
				case PARKING:
					catIn = "" + mResources.getInteger(R.integer.category_place_parking);
					catEx = "";
					newFoundItems.addAll(DB.getParkingsByNameAsList(sSearchText, mLimitTo, catIn, catEx));
					break;
				case PARK_AND_RIDE:
					catIn = "" + mResources.getInteger(R.integer.category_place_parkandride);
					catEx = "";
					newFoundItems.addAll(DB.getParkingsByNameAsList(sSearchText, mLimitTo, catIn, catEx));
					break;
				default:
					break;
			}

			newFoundItems.addAll(DB.getStopsByNameAsList(sSearchText, mLimitTo));
			newFoundItems.addAll(DB.getStreetsByNameAsList(sSearchText, mLimitTo));
			newFoundItems.addAll(DB.getPlacesByNameAsList(sSearchText, mLimitTo, "" + mResources.getInteger(R.integer.category_place_place), ""));

			Logger.getLogger().d(getClass().getSimpleName(), "search has " + newFoundItems.size() + " items");
			// An empty result for non-empty text leaves the previous suggestions in place; they
			// are replaced only when something was found or the text is empty.
			if (newFoundItems.size() > 0 || sSearchText.length()==0) {
				synchronized (ParkingBikeMapActivity.this.suggestions) {
					ParkingBikeMapActivity.this.suggestions.clear();
					ParkingBikeMapActivity.this.suggestions.addAll(newFoundItems);
				}
			}

			// Set before the message so the handler shows the no-result placeholder when the list
			// is empty.
			ParkingBikeMapActivity.this.bSearchActived = true;
			searchHandler.sendEmptyMessage(0);

		}
	};

	/**
	 * Created during construction on the main thread, so its messages run there; it takes a
	 * snapshot of suggestions under the lock and fills the list adapter from it.
	 */
	private Handler searchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			final ArrayList<IMapProximityItem> clonedSuggestions;
			synchronized (suggestions) {
				clonedSuggestions = (ArrayList<IMapProximityItem>) suggestions.clone();
			}

			Logger.getLogger().d(TAG, "we have " + clonedSuggestions.size() + " suggestions");
			// With no results, the placeholder shown depends on whether a search finished since
			// the flag was last cleared.
			if (clonedSuggestions.size() == 0) {
				// If not search actived, we can promp that we are searching
				// if we are calling for autocompletion and we don't have results, prompt not results
				if (ParkingBikeMapActivity.this.bSearchActived)
					clonedSuggestions.add(mFakeNoResultIem);
				else
					clonedSuggestions.add(mFakeSearchingItem);
			} else {
				// Only the five known point classes are kept, matched by exact class; anything
				// else is dropped from the display.
				ArrayList<ISortable<?, String>> listObj = new ArrayList<ISortable<?, String>>();

				int sizeSuggestions = clonedSuggestions.size();
				for (int i = 0; i < sizeSuggestions; i++) {

					Object o = clonedSuggestions.get(i);

					if (o.getClass().equals(oBikeStation.class)) {
						oBikeStation bikestation = (oBikeStation) o;
						listObj.add(bikestation);
					} else if (o.getClass().equals(oParking.class)) {
						oParking parking = (oParking) o;
						listObj.add(parking);
					} else if (o.getClass().equals(oPlace.class)) {
						oPlace place = (oPlace) o;
						listObj.add(place);
					} else if (o.getClass().equals(oStop.class)) {
						oStop stop = (oStop) o;
						listObj.add(stop);
					} else if (o.getClass().equals(oStreet.class)) {
						oStreet street = (oStreet) o;
						listObj.add(street);
					}
				}

				// Local results are reordered by phonetic closeness to the typed text; web-service
				// results keep the order the service gave.
				if(!useWSAutocompeletion())
				Phonetic.sortListByPhoneticMatch(listObj, sSearchText);

				clonedSuggestions.clear();

				ArrayList<IMapProximityItem> iMapProximityItems = new ArrayList<IMapProximityItem>();
				for (ISortable<?, String> stringISortable : listObj) {
					iMapProximityItems.add((IMapProximityItem) stringISortable);
				}

				clonedSuggestions.addAll(iMapProximityItems);

			}

			// Reset after every render, so the next empty list shows "searching" until another
			// search finishes.
			ParkingBikeMapActivity.this.bSearchActived = false;

			if (ParkingBikeMapActivity.this.mSearchAdapter == null) {
				ParkingBikeMapActivity.this.mSearchAdapter = new MapProximitySearchAdapter(ParkingBikeMapActivity.this, 0,
						clonedSuggestions);
				ParkingBikeMapActivity.this.lv_search.setAdapter(ParkingBikeMapActivity.this.mSearchAdapter);
			} else {
				ParkingBikeMapActivity.this.mSearchAdapter.clear();
				ParkingBikeMapActivity.this.mSearchAdapter.addAll(clonedSuggestions);
			}

		}
	};

	/**
	 * Handles a tap on a suggestion: earlier search markers are removed, a marker item and padded
	 * bounds are added for the pick, the pick is written to the history, and the map centers on
	 * it; handler then draws the marker and, because itemToFocus holds its id, opens its info
	 * window.
	 */
	private class MapProximityOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
			removeSearchedElements();
			IMapProximityItem item = (IMapProximityItem) parent.getAdapter().getItem(position);
			// handler compares this id with each newly drawn marker's object id to open its info
			// window once.
			itemToFocus = item.getId();

			selectedItem = item;

			int historyId = -1;
			int historyType = -1;
			int type = 0;

			boolean matched = false;

			// History uses the logical id with type 6 for stops, and the item id with types 2, 8
			// or 9 for places, bike stations and parkings; 8 and 9 match the types given to the
			// history manager in initializeAllTheUiComponent.
			switch (item.getProximityFamily()) {
				case STOPS:

					oStop stop = (oStop) item;

					if (item.getLatitude() == null) {
						item.setLatitude(stop.getLatitude());
					}

					if (item.getLongitude() == null) {
						item.setLongitude(stop.getLongitude());
					}

					setDistance(stop);

					createStopMarkerItem(stop);

					// The id is recorded so the marker goes away with the next pick or when search
					// closes.
					listPointsIdsFromSearch.add(stop.getId());

					historyId = stop.getLogicalId();
					type = 1;

					historyType = 6;

					// Bounds grow around the pick with padding.
					computeMinMaxLatLong(item.getLatitude(), item.getLongitude());

					matched = true;

					break;
				case PLACES:
					setDistance(item);

					createPlaceMarkerItem((oPlace) item);

					computeMinMaxLatLong(item.getLatitude(), item.getLongitude());

					matched = true;

					type = 2;

					listPointsIdsFromSearch.add(item.getId());
					break;
				case BIKESTATIONS:
					setDistance(item);

					createBikeStationMarkerItem((oBikeStation) item);

					computeMinMaxLatLong(item.getLatitude(), item.getLongitude());

					matched = true;

					type = 8;

					listPointsIdsFromSearch.add(item.getId());
					break;
				case PARKINGS:
					setDistance(item);

					createParkingMarkerItem((oParking) item);

					computeMinMaxLatLong(item.getLatitude(), item.getLongitude());

					matched = true;

					type = 9;

					listPointsIdsFromSearch.add(item.getId());
					break;
				case STREET:

					oStreet street = (oStreet) item;

					// Placeholder rows carry INVALID_STREET_ID and fall through with no marker or
					// geocoding.
					if (street.getId() != INVALID_STREET_ID) {

						type = 3;
						oCity city = (oCity) DB.getCity(street.getCityId());
						long l = street.getId();
						String sLocationName = street.getName();
						String sLatitude = street.getLatitude();
						String sLongitude = street.getLongitude();

						String sStreetNumber = Tools.getStreetNumberPattern(sSearchText);

						if (sStreetNumber != null && sStreetNumber.length() > 0) {
							try {
								Integer.parseInt(sStreetNumber);

							} catch (Exception e) {
								Log.e(TAG, "exception StreetNumber", e);
							}
						}

						// Streets get a marker only through the geocoder task and only when the
						// resource flag allows it; with the flag off, a street pick records
						// history and leaves the map as it is.
						if (G.app.getResources().getBoolean(R.bool.journey_select_use_ws_address_location)) {

							GeocoderTool.GetAddressLocationAsyncTask searchLocationAsync = new GeocoderTool.GetAddressLocationAsyncTask(context);

							searchLocationAsync.setListener(new GeocoderTool.GetAddressAsyncTaskListener<oStreet>() {

								@Override
								public void onPreExecute() {
								}

								@Override
								public void onPostExecute(oStreet result) {
									// Runs after geocoding; marker, bounds and search id are added
									// here because they depend on the geocoded coordinates.
									setDistance(result);

									createStreetMarkerItem(result);

									computeMinMaxLatLong(result.getLatitude(), result.getLongitude());

									listPointsIdsFromSearch.add(result.getId());

									mSearchView.onActionViewCollapsed();
									// cacher le clavier
									Tools.hideSoftKeyboard(ParkingBikeMapActivity.this, mSearchView);

									ll_search.setVisibility(View.GONE);

									// After 100 ms the camera fits both the result and the user
									// position with 40 dp of padding, centers on the result when
									// there is no user position, or zooms out one step from the
									// loaded bounds when the result has no coordinates.
									mapView.postDelayed(new Runnable() {
										@Override
										public void run() {
											if (result.getLatitude() != null && result.getLongitude() != null) {
												oPosition positionUser = getUserPosition();

												LatLng resultPos = Tools.getPoint(result.getLatitude(), result.getLongitude());

												if (positionUser != null) {
													Logger.getLogger().d(getClass().getSimpleName(), "zoom on search result and user position");

													LatLng geoPointUserPosition = Tools.getPoint(positionUser.getLatitude(),
															positionUser.getLongitude());

													LatLngBounds.Builder builder = LatLngBounds.builder()
															.include(resultPos)
															.include(geoPointUserPosition);

													gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), Tools.convertDpToPixels(ParkingBikeMapActivity
																	.this,
															40)));
												} else {
													Logger.getLogger().d(getClass().getSimpleName(), "no user position, center on search");

													gMap.animateCamera(CameraUpdateFactory.newLatLng(resultPos));
												}

											} else {
												Logger.getLogger().d(getClass().getSimpleName(), "no coordinates, default zoom");

												zoomAnimateToSpan(2);
											}
										}
									}, 100);

									// Draws the street's marker now that it sits in
									// listMarkerItems.
									handler.sendEmptyMessage(0);
								}
							});

							searchLocationAsync.execute(street);
						}
					}
					break;
			}

			// Placeholder rows get no history entry.
			if (!(item instanceof oStreet && item.getId() == INVALID_STREET_ID)) {
				ParkingBikeMapActivity.this.historyManager.registerODnewUsage(historyId == -1 ? item.getId() : historyId,
						historyType == -1 ? type : historyType);
			}

			// Only the four matched families close the search view here; streets do so in the
			// geocoder callback.
			if (matched) {
				mSearchView.onActionViewCollapsed();
				// cacher le clavier
				Tools.hideSoftKeyboard(ParkingBikeMapActivity.this, mSearchView);

				ll_search.setVisibility(View.GONE);

				// The 100 ms delay lets the marker pass below run first; the camera then centers
				// on the pick, or zooms out one step from the bounds when it has no coordinates.
				mapView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (item.getLatitude() != null && item.getLongitude() != null) {
							oPosition positionUser = getUserPosition();
							LatLng resultPos = Tools.getPoint(item.getLatitude(), item.getLongitude());

							Logger.getLogger().d(getClass().getSimpleName(), "no user position, center on search");

							gMap.animateCamera(CameraUpdateFactory.newLatLng(resultPos));

						} else {
							Logger.getLogger().d(getClass().getSimpleName(), "no coordinates, default zoom");

							zoomAnimateToSpan(2);
						}
					}
				}, 100);

				handler.sendEmptyMessage(0);
			}

			// History suggestions are rebuilt after the new usage, keeping only entries whose icon
			// matches the current mode, as in initializeAllTheUiComponent.
			ParkingBikeMapActivity.this.mEmptyChoiceAdapter.clear();

			List<ITripPoint> tpList = new ArrayList<>();
			switch (mode) {
				case BIKESTATION:
					for (ITripPoint tripPoint : historyManager.getMostUsedODs()) {
						if (tripPoint.getRawIcon() == R.drawable.poi_bike_park)
							tpList.add(tripPoint);
					}
					break;
				case PARKING:
					for (ITripPoint tripPoint : historyManager.getMostUsedODs()) {
						if (tripPoint.getRawIcon() == R.drawable.poi_parking)
							tpList.add(tripPoint);
					}
					break;
				case PARK_AND_RIDE:
					for (ITripPoint tripPoint : historyManager.getMostUsedODs()) {
						if (tripPoint.getRawIcon() == R.drawable.poi_park_and_ride)
							tpList.add(tripPoint);
					}
			}
			ParkingBikeMapActivity.this.mEmptyChoiceAdapter.addAll(tpList);
		}
	}

	/**
	 * Turns pending marker items into map markers on the main thread; items that findMapItem
	 * already finds are only logged.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			Logger.getLogger().d(getClass().getSimpleName(), "handleMessage()");
			Logger.getLogger().d(getClass().getSimpleName(), "listMarkerItems has "+listMarkerItems.size()+" items");
			// A copy is iterated because displayAroundPosition, called inside the loop, reloads
			// points and appends to listMarkerItems.
			for (MarkerItem mItem: new ArrayList<MarkerItem>(listMarkerItems)) {
				if(findMapItem(mItem)==null) {
					CustomMarker customMarker;
					// Stop markers are built by getNewMarker with the map activity type, anchored
					// at their center, and carry no balloon actions.
					if (mItem.getType() == ProximityFamily.STOPS) {
						MarkerOptions options = getNewMarker(mItem.resIcon, getMapActivityType(), mItem.geoPoint, mItem.title, mItem.description);
						options.anchor(.5f, .5f);
						Marker marker = gMap.addMarker(options);
						customMarker = new CustomMarker(marker, true, mItem, new BalloonAction[0]);
						mapItems.add(customMarker);
						if (marker != null && mItem.getObjectId() == itemToFocus) {
							marker.showInfoWindow();
							displayAroundPosition(customMarker, true);
							itemToFocus = -1;
						}
					} else {
						// Other items get a round icon whose text is the live count when the
						// entity reports real-time data, else a fixed label; an item whose id is
						// missing from the map keeps an empty text.
						MarkerOptions options = getNewMarker(mItem.resIcon, 0, mItem.geoPoint, mItem.title, mItem.description);
						mItem.setCentered(false);

						String text = "";

						int color = 0;

						switch (ParkingBikeMapActivity.this.mode) {
							case BIKESTATION:
								oBikeStation bikestation = listBikeStations.get(mItem.getObjectId());
								if (bikestation != null) {
									// In bike mode the spinner choice decides between free places
									// and free bikes; a null mode shows free bikes.
									text += bikestation.isRealtime(ParkingBikeMapActivity.this.context) ?
											String.valueOf(bikeStationMode == BikeStationMode.PLACES ?
													bikestation.getFreePlaces() : bikestation.getFreeBikes()) :
											mResources.getString(R.string.parkingbikemap_activity_icon_bikestation);
								}
								color = mResources.getColor(R.color.map_marker_bikestation);
								break;
							case PARKING:
								oParking parking = listParkings.get(mItem.getObjectId());
								if (parking != null) {
									text += parking.isRealtime(ParkingBikeMapActivity.this.context) ?
											String.valueOf(parking.getFreePlaces()) :
											mResources.getString(R.string.parkingbikemap_activity_icon_parking);
								}
								color = mResources.getColor(R.color.map_marker_parking);
								break;
							case PARK_AND_RIDE:
								oParking parkAndRide = listParkings.get(mItem.getObjectId());
								if (parkAndRide != null) {
									text += parkAndRide.isRealtime(ParkingBikeMapActivity.this.context) ?
											String.valueOf(parkAndRide.getFreePlaces()) :
											mResources.getString(R.string.parkingbikemap_activity_icon_park_and_ride);
								}
								color = mResources.getColor(R.color.map_marker_parking);
								break;
						}

						options.icon(createIcon(text, color));
						Marker marker = gMap.addMarker(options);
						// Non-stop markers carry the three balloon actions go from, go to and
						// favorite.
						customMarker = new CustomMarker(marker, false, mItem, actions);
						mapItems.add(customMarker);
						if (marker != null && mItem.getObjectId() == itemToFocus) {
							marker.showInfoWindow();
							displayAroundPosition(customMarker, true);
							itemToFocus = -1;
						}

					}
					Logger.getLogger().d(getClass().getSimpleName(), "add marker " + mItem.getObjectId() + " "+mItem.title+" to mapItems at " + mItem.geoPoint.latitude + ":" + mItem.geoPoint.longitude + ", " + mapItems.size() + " elems");
				}else{
					Logger.getLogger().d(getClass().getSimpleName(), "marker " + mItem.getObjectId() + " "+mItem.title+" already in mapItems at " + mItem.geoPoint.latitude + ":" + mItem.geoPoint.longitude + ", " + mapItems.size() + " elems");
				}

			}

			// Opening the info window of the selected item
			if (selectedItem != null) {
				// The selected item's info window is reopened after every pass, since markers
				// added above do not show it.
				CustomMarker item = findMapItemById(selectedItem.getId(), selectedItem.getProximityFamily());
				if (item != null)
					item.getMarkerObject().showInfoWindow();
			}
			// Interaction was turned off in initializeAllTheUiComponent while data loaded; the
			// first completed pass turns it back on.
			mapView.setFocusable(true);
			mapView.setClickable(true);
		}
	};

	private void computeMinMaxLatLong(String sLatitude, String sLongitude) {
		this.computeMinMaxLatLong(sLatitude, sLongitude, true);
	}
	
	/**
	 * Converts coordinate strings to microdegrees, truncating toward zero, and widens the box to
	 * include the point; for "45.75" an empty box gets 45750000 on both latitude bounds, then
	 * 45749000 and 45751000 with padding. Padding is added on every call, so each padded point
	 * widens the box by another 1000.
	 */
	private void computeMinMaxLatLong(String sLatitude, String sLongitude, boolean bPadding) {
		// A missing latitude or longitude leaves the box unchanged; a string that is not a number
		// throws NumberFormatException.
		if (sLatitude != null && sLongitude != null) {
			this.minLatitude = Math.min(Integer.valueOf((int) (Double.parseDouble(sLatitude) * 1E6)), this.minLatitude);
			this.maxLatitude = Math.max(Integer.valueOf((int) (Double.parseDouble(sLatitude) * 1E6)), this.maxLatitude);

			this.minLongitude = Math.min(Integer.valueOf((int) (Double.parseDouble(sLongitude) * 1E6)), this.minLongitude);
			this.maxLongitude = Math.max(Integer.valueOf((int) (Double.parseDouble(sLongitude) * 1E6)), this.maxLongitude);

			if (bPadding) {
				this.minLatitude -= latPadding;
				this.maxLatitude += latPadding;

				this.minLongitude -= longPadding;
				this.maxLongitude += longPadding;
			}
		}
	}

	// Clear methods
	private void removeSearchedElements() {

		Logger.getLogger().d(getClass().getSimpleName(), "removeSearchedElements()");
		// Markers are matched by object id only, so a loaded point of another family sharing the
		// id is removed together with the search result.
		if (this.listPointsIdsFromSearch.size() > 0) {
			for (int objectIdToRemove: this.listPointsIdsFromSearch) {
				for (MarkerItem markerItem: new ArrayList<MarkerItem>(this.listMarkerItems)) {
					if (markerItem.getObjectId() == objectIdToRemove) {
						this.listMarkerItems.remove(markerItem);
						removeMapItem(markerItem);
					}
				}
			}

			// The id list is emptied so the next pick starts fresh, and the map view is
			// invalidated to redraw.
			this.listPointsIdsFromSearch.clear();
			this.mapView.invalidate();
		}

	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * The listener only records the latest zoom level.
	 */
	public GoogleMap.OnCameraChangeListener getCameraChangeListener() {
		return new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition position) {
				mPreviousZoomLevel = position.zoom;

			}
		};
	}
	
	
	@SuppressLint("SetJavaScriptEnabled")
	private void showMapLegend() {
		// The legend content comes from an HTML asset bundled with the app.
		Legend.show(this, R.string.mapproximity_activity_legend_title, "file:///android_asset/map_caption.html");
	}



	/**
	 * Only bike stations and parkings open a panel; other families do nothing. The distance is
	 * recomputed before it is sent, and the result returns to onActivityResult with request code
	 * 0.
	 */
	protected void openInfoPanel(IMapProximityItem proximityItem){
		Logger.getLogger().d(TAG, "openInfoPanel'': " + proximityItem);
		boolean bCenter = false;
		LatLng gp = null;

		Class<? extends Activity> activityClass = null;

		switch (proximityItem.getProximityFamily()) {
		case BIKESTATIONS:
			activityClass = MapSelectionBikeStationActivity.class;
			break;
		case PARKINGS:
			activityClass = MapSelectionParkingActivity.class;
			break;
		}

		if (activityClass != null) {
			Intent intent = new Intent(context, activityClass);

			Bundle bundle = new Bundle();

			bundle.putInt("poi_id", proximityItem.getId());
			bundle.putInt("journey_id", journeyId);

			setDistance((IMapProximityItem)proximityItem);

			bundle.putInt("poi_distance", proximityItem.getDistance());

			if (bCenter)
				bundle.putParcelable("poi_position", gp);

			bundle.putString("backing_class", proximityItem.getClass().getName());

			// selectType decides which journey action the panel offers; values other than 0 and 1
			// add no category.
			if(selectType==0){
				bundle.putInt("action_category", MapSelectionActionCategory.JOURNEY_START.getId());
			}else if(selectType==1){
				bundle.putInt("action_category", MapSelectionActionCategory.JOURNEY_ARRIVAL.getId());
			}
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);

		}
	}

	/**
	 * The user's own position is sent with id -1 and distance 0, tagged with the user position
	 * class as backing class.
	 */
	private void openUserInfoPanel(){
		Intent intent = new Intent(context, MapSelectionUserActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("poi_id", -1);
		bundle.putInt("journey_id", journeyId);
		bundle.putInt("poi_distance", 0);
		bundle.putString("backing_class", oUserPosition.class.getName());
		if(selectType==0){
			bundle.putInt("action_category", MapSelectionActionCategory.JOURNEY_START.getId());
		}else if(selectType==1){
			bundle.putInt("action_category", MapSelectionActionCategory.JOURNEY_ARRIVAL.getId());
		}
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}

	/**
	 * Needs gMap set, since it registers click listeners on it; user tracking counts as on only
	 * while the camera target matches the user marker.
	 */
	private void setUpMapViewListeners() {
		mapView.setOnTouchZoomChangedListener(new OnTouchZoomChangedListener() {
			@Override
			public void onZoomChanged(MapView mapView, float preZoomLevel,
					float newZoomLevel) {
				trackUserPosition = userMarker!=null && Tools.isSamePosition(gMap.getCameraPosition().target, userMarker.getPosition());
				ivCenterOnUser.setSelected(trackUserPosition);
			}

			@Override
			public void onZoomChange(MapView mapView, float i, float v) {

			}
		});

		mapView.setOnMapCenterChangedListener(new OnTouchMapCenterChangedListener() {
					@Override
					public void onMapCenterChanged(MapView mapView,
												   LatLng oldCenter, LatLng newCenter) {
						G.app.log("center changed");
						trackUserPosition = userMarker!=null && Tools.isSamePosition(newCenter, userMarker.getPosition());
						ivCenterOnUser.setSelected(trackUserPosition);

					}
				}
		);

		// A plain map tap forgets the selection and switches the info panel button to its disabled
		// image when the selection panel is enabled.
		gMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				if (selectedItem != null) {
					Logger.getLogger().d(getClass().getSimpleName(), "forget selection");
					selectedItem = null;
				}
				if (context.getResources().getBoolean(R.bool.mapproximity_use_selection_panel) && ivInfoPanelAccess != null) {
					ivInfoPanelAccess.setImageResource(R.drawable.info_disabled);
				}
			}
		});

		if (context.getResources().getBoolean(R.bool.mapproximity_use_selection_panel)) {
			// Opens the selected point's panel, or the user panel when the selected marker is the
			// user marker.
			gMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker marker) {
					if (selectedItem != null) {
						openInfoPanel(selectedItem);
					}else if(userMarker!=null && selectedMarker != null && userMarker.getId().equals(selectedMarker.getId())){
						Logger.getLogger().d(TAG, "Click on user marker");
						openUserInfoPanel();
					}


				}
			});
		}
	}

	/**
	 * Loads every bike station of the bike category with its availability, computes its distance
	 * from the reference location and adds it to listBikeStations, the unpadded bounds and
	 * listMarkerItems.
	 */
	private void manageBikeStationsInMap(){
		Logger.getLogger().d(this.getClass().getSimpleName(), "manageBikeStationsInMap()");
		String catIn = "" + mResources.getInteger(R.integer.category_place_bikestation);
		String catEx = "";
		Cursor cBikeStations = this.DB.getBikeStationAvailabilitiesAndPlaces(catIn, catEx);

		Map<Integer, oBikeStation> listNewBikeStations = new HashMap<>();

		oPosition positionUser = ParkingBikeMapActivity.this.getUserPosition();
		Location locationUser = new Location("");
		// After displayAroundPosition the tracked point replaces the user as the origin of
		// distances.
		if(bTracked && trackedItem != null
				&& trackedItem.getLatitude()!=null
				&& trackedItem.getLongitude()!=null) {
			locationUser.setLatitude(Double.parseDouble(trackedItem.getLatitude()));
			locationUser.setLongitude(Double.parseDouble(trackedItem.getLongitude()));
		}else{
			locationUser.setLatitude(positionUser.getLatitude());
			locationUser.setLongitude(positionUser.getLongitude());
		}
		
		
		try {
		if (cBikeStations != null && cBikeStations.moveToFirst()) {
			int distance = this.defaultDistance;
			do {
				oBikeStation objBikeStation = this.DB.buildBikeStationFromCursor(cBikeStations);

				// Distance defaults to -1 so the description omits it when it cannot be computed.
				distance = -1;
				objBikeStation.setDistance(distance);
				if (positionUser != null) {
					if (objBikeStation.getLatitude() != null && objBikeStation.getLongitude() != null) {
						Location locationBikeStation = new Location("");
						locationBikeStation.setLatitude(Double.parseDouble(objBikeStation.getLatitude()));
						locationBikeStation.setLongitude(Double.parseDouble(objBikeStation.getLongitude()));

						distance = (int) locationBikeStation.distanceTo(locationUser);
						objBikeStation.setDistance(distance);
					}
				}

				// City columns come from the joined query; if one is missing the exception is
				// ignored and the station keeps no city, so createBikeStationMarkerItem looks it
				// up in the database.
				try{
					oCity objBikeStationCity = new oCity();
					objBikeStationCity.setId(cBikeStations.getInt(cBikeStations.getColumnIndexOrThrow("cityid")));
					objBikeStationCity.setCode(cBikeStations.getString(cBikeStations.getColumnIndexOrThrow("citycodeinsee")));
					objBikeStationCity.setName(cBikeStations.getString(cBikeStations.getColumnIndexOrThrow("cityname")));
					objBikeStationCity.setAdd(cBikeStations.getInt(cBikeStations.getColumnIndexOrThrow("cityadd")));
					objBikeStationCity.setNamePhonetic(cBikeStations.getString(cBikeStations.getColumnIndexOrThrow("citynamephonetic")));

					objBikeStation.setCity(objBikeStationCity);
				}catch(IllegalArgumentException e){

				}

				listNewBikeStations.put(objBikeStation.getId(), objBikeStation);

				// No padding per point; searchProximityByType pads the whole box once after
				// loading.
				this.computeMinMaxLatLong(objBikeStation.getLatitude(), objBikeStation.getLongitude(), false);
				
				this.listBikeStations.put(objBikeStation.getId(), objBikeStation);

				this.createBikeStationMarkerItem(objBikeStation);
			} while (cBikeStations.moveToNext());

		}
		} finally {
			// The cursor is closed even when building a station throws.
			if (cBikeStations != null) {
				cBikeStations.close();
			}
		}
		this.listBikeStations.putAll(listNewBikeStations);
		Logger.getLogger().d(this.getClass().getSimpleName(), "listBikeStations contains "+listBikeStations.size()+" items");
	}
	
	/**
	 * Same flow as bike stations for the parking or park-and-ride category; a parking without
	 * coordinates keeps whatever distance the cursor gave it.
	 */
	private void manageParkingsInMap() {
		Logger.getLogger().d(getClass().getSimpleName(), String.format("manageParkingsInMap:%1s", this.mode.name()));

		String catIn = this.getParkingCategoryString();
		String catEx = "";

		Cursor cParkings = this.DB.getParkingAvailabilitiesAndPlaces(catIn, catEx);

		Map<Integer, oParking> listNewParkings = new HashMap<>();

		oPosition positionUser = ParkingBikeMapActivity.this.getUserPosition();
		Location locationUser = new Location("");
		if(bTracked && trackedItem != null
				&& trackedItem.getLatitude()!=null
				&& trackedItem.getLongitude()!=null) {
			locationUser.setLatitude(Double.parseDouble(trackedItem.getLatitude()));
			locationUser.setLongitude(Double.parseDouble(trackedItem.getLongitude()));
		}else{
			locationUser.setLatitude(positionUser.getLatitude());
			locationUser.setLongitude(positionUser.getLongitude());
		}

		if (cParkings != null) {
			if (cParkings.moveToFirst()) {
				do {
					oParking objParking = this.DB.buildParkingFromCursor(cParkings);

					if (positionUser != null) {
						if (objParking.getLatitude() != null && objParking.getLongitude() != null) {
							Location locationParking = new Location("");
							locationParking.setLatitude(Double.parseDouble(objParking.getLatitude()));
							locationParking.setLongitude(Double.parseDouble(objParking.getLongitude()));

							int distance = (int) locationParking.distanceTo(locationUser);
							objParking.setDistance(distance);
						}
					}

					listNewParkings.put(objParking.getId(), objParking);

					this.computeMinMaxLatLong(objParking.getLatitude(), objParking.getLongitude(), false);
					
					this.listParkings.put(objParking.getId(), objParking);
					
					this.createParkingMarkerItem(objParking);
				} while (cParkings.moveToNext());
			}

			cParkings.close();
		}
		
		this.listParkings.putAll(listNewParkings);
		Logger.getLogger().d(getClass().getSimpleName(), "listParkings contains "+listParkings.size()+" items");
	}
	
	/**
	 * Park-and-ride uses its own category id, every other mode the plain parking category.
	 */
	private final String getParkingCategoryString() {
		String s = "";
		switch (this.mode) {
		case PARK_AND_RIDE:
			s = String.format("%1s", "" + this.mResources.getInteger(R.integer.category_place_parkandride));
			break;
		default:
			s = String.format("%1s", "" + this.mResources.getInteger(R.integer.category_place_parking));
			break;
		}

		return s;
	}
	
	/**
	 * Debounces the zoom: each call drops a pending animation and schedules a new one 250 ms
	 * later, so a burst of calls zooms once.
	 */
	private void zoomAnimateToSpan() {
		this.mapView.removeCallbacks(scheduledZoomAnim);
		this.mapView.postDelayed(scheduledZoomAnim, 250);
	}
	
	private final Runnable scheduledZoomAnim = new Runnable() {
		public void run() {
			zoomAnimateToSpan(0);
		}
	};
	
	/**
	 * Fits the camera to the four corners of the box, converted back to degrees, plus the selected
	 * item's drawn marker, with padding of 15 % of the screen width, 162 px on a 1080 px screen.
	 */
	private void zoomAnimateToSpan(final int zoom) {
		Logger.getLogger().d(getClass().getSimpleName(), "zoomAnimateToSpan(" + zoom + ")");

		LatLngBounds.Builder latLngBounds = LatLngBounds.builder()
				.include(new LatLng(this.minLatitude/1E6, this.minLongitude/1E6))
				.include(new LatLng(this.maxLatitude/1E6, this.maxLongitude/1E6))
				.include(new LatLng(this.minLatitude/1E6, this.maxLongitude/1E6))
				.include(new LatLng(this.maxLatitude/1E6, this.minLongitude/1E6));

		if(selectedItem!=null){
			for (CustomMarker item: mapItems) {
				// Ids are compared without the family, so the first marker with the same object id
				// is the one included.
				if (selectedItem.getId() == item.getObjectid()) {
					latLngBounds.include(item.getMarkerObject().getPosition());
					break;
				}
			}
		}

		int width = this.getResources().getDisplayMetrics().widthPixels;
		int height = this.getResources().getDisplayMetrics().heightPixels;
		int padding = (int) (width * 0.15);

		final GoogleMap.CancelableCallback cancelableCallback = new GoogleMap.CancelableCallback() {
			@Override
			public void onFinish() {
				// 1 zooms in, 2 zooms out once the bounds are shown
				if (zoom == 1) {
					gMap.animateCamera(CameraUpdateFactory.zoomIn());
				} else if (zoom == 2) {
					gMap.animateCamera(CameraUpdateFactory.zoomOut());
				}
			}

			@Override
			public void onCancel() {

			}

		};

		// If the padded update throws IllegalStateException the same bounds are tried again
		// without padding.
		try {
			this.gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds.build(),
					width, height, padding), cancelableCallback);
		} catch (IllegalStateException e) {
			this.gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds.build(),
					width, height, 0), cancelableCallback);
		}
	}


	@Override
	public void onMapReady(GoogleMap googleMap) {
		// UI setup runs at once, while camera placement, the info window adapter, listeners and
		// the first load wait 250 ms on the map view's queue.
		this.gMap = googleMap;
		MapsInitializer.initialize(this);
		initializeAllTheUiComponent();

		mapView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The camera starts on the user position at the resource default zoom.
				oPosition positionUser = getUserPosition();
				TypedValueWrapper typedValueWrapper = new TypedValueWrapper(ParkingBikeMapActivity.this);
				float zoom = typedValueWrapper.getFloatValue(R.dimen.default_zoom_for_map);
				CameraPosition pos = new CameraPosition(Tools.getPoint(positionUser.getLatitude(),
						positionUser.getLongitude()), zoom, 0, 0);
				gMap.moveCamera(CameraUpdateFactory.newCameraPosition(pos));

				gMap.setMapType(isSatellite?GoogleMap.MAP_TYPE_SATELLITE:GoogleMap.MAP_TYPE_NORMAL);
				gMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
					@Override
					public View getInfoWindow(Marker marker) {
						// Selection is tracked here: each marker tap records the marker and
						// resolves selectedItem from its MarkerItem; when findMapItem returns null
						// the view stays null, getInfoContents also returns null and the map shows
						// its default window.
						selectedMarker = marker;
						Logger.getLogger().d(TAG, "Selected marker: "+selectedMarker.getPosition());
						CustomMarker selectedCustomMarker = findMapItem(marker);
						MarkerItem markerItem = selectedCustomMarker != null ? selectedCustomMarker.getMarkerItem() : null;
						if(markerItem!=null) {
							selectedItem = getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(), markerItem.geoPoint);
						}
						View view = null;
						if(selectedCustomMarker !=null) {
							view = BalloonV2Factory.getView(context,
									selectedCustomMarker,
									context.getResources().getBoolean(R.bool.mapproximity_use_selection_panel));
							mapView.setMarkerWithInfoWindow(selectedCustomMarker, view);
							if (ivInfoPanelAccess != null) {
								ivInfoPanelAccess.setImageResource(R.drawable.info);
							}
						}
						return view;
					}

					@Override
					public View getInfoContents(Marker marker) {
						return null;
					}
				});

				setUpMapViewListeners();
				searchProximityByType();

			}
		}, 250);

		// The zoom recorder is registered at once, before the delayed setup runs.
		gMap.setOnCameraChangeListener(getCameraChangeListener());
	}

	private Marker selectedMarker = null;

	/**
	 * Rebuilds the marker whose info window is open: it leaves the map and listMarkerItems, its id
	 * leaves the given key set, and refreshData recreates it with current data.
	 */
	private void refreshSelectedMarker(Collection<Integer> idsList){
		if(mapView.getSelectedCustomMarker()!=null) {
			MarkerItem markerItem = mapView.getSelectedCustomMarker().getMarkerItem();


			removeMapItem(markerItem);

			// remove drops one occurrence per call, so the loop clears every copy of the item.
			while(listMarkerItems.remove(markerItem)) {}
			// Removing through a HashMap key set also removes the entry from the backing map.
			if(idsList!=null)
				idsList.remove(markerItem.getObjectId());

			refreshData();
			Logger.getLogger().d(TAG, "refreshSelectedMarker done''");
		}

	}

	/**
	 * Called once from onMapReady; it resets the journey state, names the search placeholders,
	 * wires the center-on-user button, creates the executor and history adapter and sets up the
	 * optional accessibility buttons.
	 */
	private void initializeAllTheUiComponent(){

		//disable view interaction while loading data.
		mapView.setFocusable(false);
		mapView.setClickable(false);

		// Static journey state is reset for every new instance.
		journeyId = 0;
		selectType = -1;
		bJourneyActived = false;

		ll_distance.setVisibility(View.GONE);

		additionnalLayers.add(0);

		mLimitTo = mResources.getInteger(R.integer.quick_search_limit_to);

		// The static placeholders get their localized names here; all four share
		// INVALID_STREET_ID.
		mFakeAddressSearchingItem.setName(mResources.getString(R.string.mapproximity_activity_address_search_in_progress));
		mFakeAddressNoResultIem.setName(mResources.getString(R.string.mapproximity_activity_address_search_no_result));
		mFakeAddressSearchingItem.setId(INVALID_STREET_ID);
		mFakeAddressNoResultIem.setId(INVALID_STREET_ID);

		mFakeSearchingItem.setName(mResources.getString(R.string.mapproximity_activity_search_in_progress));
		mFakeNoResultIem.setName(mResources.getString(R.string.mapproximity_activity_search_no_result));
		mFakeSearchingItem.setId(INVALID_STREET_ID);
		mFakeNoResultIem.setId(INVALID_STREET_ID);

		ivCenterOnUser = (ImageView) findViewById(R.id.centerOnUserButton);
		ivCenterOnUser.setSelected(trackUserPosition);
		ivCenterOnUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean selected = true;
				// Shows the location dialog, drops any tracked point and reloads around the user,
				// centers on the user, then toggles the button: an unselected button becomes
				// selected with tracking on, a selected one unselected with tracking off.
				wizardController.displayLocationDialog(activity, context);

				ImageView iv = (ImageView) view;

				if (bTracked) {
					bTracked = false;
					trackedItem = null;
					searchProximityByType();
				}

				centerOnUser(false);

				trackUserPosition = !view.isSelected();
				iv.setSelected(view.isSelected() ? false : selected);
			}
		});

		if (threadPoolExecutor == null)
		threadPoolExecutor = Executors.newSingleThreadExecutor();		

		// History type 8 covers bike stations and 9 parkings, the same types the search click
		// listener records.
		this.historyManager = new JourneyODHistoryManager(context, mode == Flags.BIKESTATION ? 8 : 9, 0, 0, null);
		historyManager.wantPhysicalStops(true);

		mEmptyChoiceAdapter = new SelectAdapter2(ParkingBikeMapActivity.activity, R.layout.journeyselect_display, historyManager, R.color.custom_sugestion_text_color);

		List<ITripPoint> tpList = new ArrayList<>();

		// Only history entries with the current mode's POI icon are offered as empty-query
		// suggestions.
		switch(mode){
			case BIKESTATION:
				for (ITripPoint tripPoint: this.historyManager.getMostUsedODs()) {
					if(tripPoint.getRawIcon()==R.drawable.poi_bike_park)
					tpList.add(tripPoint);
				}
				break;
			case PARKING:
				for (ITripPoint tripPoint: this.historyManager.getMostUsedODs()) {
					if(tripPoint.getRawIcon()==R.drawable.poi_parking)
					tpList.add(tripPoint);
				}
				break;
			case PARK_AND_RIDE:
				for (ITripPoint tripPoint: this.historyManager.getMostUsedODs()) {
					if(tripPoint.getRawIcon()==R.drawable.poi_park_and_ride)
					tpList.add(tripPoint);
				}
				break;
		}



		mEmptyChoiceAdapter.addAll(tpList);

		// Register resource
		G.set(this.getClass().getName(), this);

		// Optional views are looked up by name, so a layout without them yields 0 and skips the
		// block.
		int flListAccessId = context.getResources().getIdentifier("mapproximity_activity_fl_list_access","id",context.getPackageName());
		if(flListAccessId>0) {
			flListAccess = (FrameLayout) findViewById(flListAccessId);
			if (flListAccess != null) {
				// The list and info buttons are shown only while an accessibility input method
				// runs; otherwise they are hidden.
				if (!InputMethodHelper.accessibilityIMEisRunning(context)) {
					flListAccess.setVisibility(View.GONE);
				} else {
					focusManager.addView(flListAccess);
					flListAccess.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openPOIsList();
						}
					});

					flListAccess.requestFocus();

				}
			}
		}

		int flInfoPanelAccessId = context.getResources().getIdentifier("mapproximity_activity_fl_info_panel","id",context.getPackageName());
		if(flInfoPanelAccessId>0) {
			FrameLayout flInfoPanelAccess = (FrameLayout) findViewById(flInfoPanelAccessId);
			if(flInfoPanelAccess != null) {
				if (!InputMethodHelper.accessibilityIMEisRunning(context)) {
					flInfoPanelAccess.setVisibility(View.GONE);
				} else {
					focusManager.addView(flInfoPanelAccess);
					flInfoPanelAccess.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (selectedItem != null) {
								openInfoPanel(selectedItem);
							}
						}
					});
					// The info panel icon is the frame's first child; it switches to the active
					// image when an info window opens and back on a map tap.
					ivInfoPanelAccess = (ImageView) flInfoPanelAccess.getChildAt(0);
				}
			}
		}

		int flCenterOnUserId = context.getResources().getIdentifier("mapproximity_activity_fl_centerOnUser","id",context.getPackageName());
		if(flCenterOnUserId>0) {
			flCenterOnUser = (FrameLayout) findViewById(flCenterOnUserId);
			if (flCenterOnUser != null) {
				// Unlike the other frames, the center-on-user frame is always kept and forwards
				// its click to the image button.
				focusManager.addView(flCenterOnUser);
				flCenterOnUser.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ivCenterOnUser.performClick();
					}
				});
			}
		}

		int flBackId = context.getResources().getIdentifier("mapproximity_activity_fl_back","id",context.getPackageName());
		if(flBackId>0) {
			FrameLayout flBack = (FrameLayout) findViewById(flBackId);
			if (flBack != null) {
				if (!InputMethodHelper.accessibilityIMEisRunning(context)) {
					flBack.setVisibility(View.GONE);
				} else {
					focusManager.addView(flBack);
					flBack.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onBackPressed();
						}
					});
				}
			}
		}
	}

	@Override
	protected int getMapActivityType() {
		// Also passed as the marker type for stop markers in handler.
		return 0;
	}

	@Override
	public void onTripPointsReady() {

	}

	@Override
	public void newTripPointsSegment(List<Object> tripPoints) {
		// Web-service results replace the suggestions wholesale; each must implement
		// IMapProximityItem or the cast throws ClassCastException.
		List<IMapProximityItem> _suggestions = new ArrayList<>(tripPoints.size());
		for(Object tripPoint:tripPoints){
			_suggestions.add((IMapProximityItem)tripPoint);
		}
		suggestions.clear();
		this.suggestions.addAll(_suggestions);
		// Marking the search done makes an empty answer show the no-result placeholder.
		this.bSearchActived = true;
		this.searchHandler.sendEmptyMessage(0);
	}

	@Override
	public void onNewRequestStarting() {

	}

	@Override
	public void onRequestCompleted() {

	}

	@Override
	public void onRequestError(Exception e) {

	}

	@Override
	public void onRequestInterrupted() {

	}

	/**
	 * Switches to tracking a point: the marker's item, with the marker's coordinates, becomes the
	 * origin of distances, user tracking and its button are turned off, points reload and the
	 * camera refits; with keepCenter false the selection is dropped too. It acts on the static
	 * activity reference.
	 */
	private void displayAroundPosition(CustomMarker cOverlayItem, boolean keepCenter) {
		if (cOverlayItem != null) {
			MarkerItem markerItem = cOverlayItem.getMarkerItem();
			if (markerItem != null) {
				IMapProximityItem proximityItem = getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(), markerItem.geoPoint);
				if (proximityItem != null) {
					bTracked = true;
					((ParkingBikeMapActivity)activity).trackUserPosition = false;
					((ParkingBikeMapActivity)activity).ivCenterOnUser.setSelected(false);

					((ParkingBikeMapActivity)activity).trackedItem = proximityItem;
					((ParkingBikeMapActivity)activity).trackedItem.setLatitude(String.valueOf(markerItem.geoPoint.latitude));
					((ParkingBikeMapActivity)activity).trackedItem.setLongitude(String.valueOf(markerItem.geoPoint.longitude));

					if (!keepCenter)
						((ParkingBikeMapActivity)activity).selectedItem = null;

					((ParkingBikeMapActivity) activity).searchProximityByType();
					((ParkingBikeMapActivity) activity).zoomAnimateToSpan();
				}
			}
		}
	}

	/**
	 * Static, so shared by all instances; the clicked view's tag holds the CustomMarker, whose
	 * item is sent with true for start, using journeyId when bJourneyActived is set.
	 */
	private static final BalloonImageAction goFromAction = new BalloonImageAction(R.layout.mapproximity_activity_action,
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.getLogger().d(this.getClass().getSimpleName(), "BalloonAction go from");
					CustomMarker cOverlayItem = (CustomMarker) v.getTag();
					if(cOverlayItem!=null) {
						MarkerItem markerItem = cOverlayItem.getMarkerItem();
						if(markerItem!=null) {
							if(bJourneyActived) {
								updateAndSendJourney(v.getContext(), getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(), markerItem.geoPoint), true, journeyId);
							} else{
								sendJourney(v.getContext(), getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(), markerItem.geoPoint), true);
							}
						}
					}
				}
			}, R.drawable.iti_from);

	/**
	 * Same as goFromAction but sends the point with false, as the arrival.
	 */
	private static final BalloonImageAction goToAction = new BalloonImageAction(R.layout.mapproximity_activity_action,
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.getLogger().d(this.getClass().getSimpleName(), "BalloonAction go to");
					CustomMarker cOverlayItem = (CustomMarker) v.getTag();
					if(cOverlayItem!=null) {
						MarkerItem markerItem = cOverlayItem.getMarkerItem();
						if(markerItem!=null) {
							if(bJourneyActived) {
								updateAndSendJourney(v.getContext(), getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(), markerItem.geoPoint), false, journeyId);
							} else{
								sendJourney(v.getContext(), getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(), markerItem.geoPoint), false);
							}
						}
					}
				}
			}, R.drawable.iti_to);

	/**
	 * An instance field since it needs context and this instance's marker list; after a toggle it
	 * sets the star's selected state, removes the marker and reloads so the icon is rebuilt.
	 */
	private final BalloonFavoriteImageAction favoriteAction = new BalloonFavoriteImageAction(R.layout.mapproximity_activity_action,
			new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					Logger.getLogger().d(this.getClass().getSimpleName(), "BalloonAction favorite");
					final CustomMarker cOverlayItem = (CustomMarker) v.getTag();
					if(cOverlayItem!=null) {
						final MarkerItem markerItem = cOverlayItem.getMarkerItem();
						if(markerItem!=null) {
							toggleFavorite(context, markerItem.getType(), markerItem.getObjectId(), new OnFavoriteToggleListener() {
								@Override
								public void favoriteChanged(boolean isAdd) {
									IMapProximityItem proximityItem = getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(), markerItem.geoPoint);
									if(proximityItem!=null) {
										ImageView iv = (ImageView)v.findViewById(R.id.balloon_action_trigger);
										if (iv != null) {
											iv.setSelected(isAdd);
										}
										removeMapItem(markerItem);

										listMarkerItems.remove(markerItem);
										refreshData();
									}
								}
							});
						}
					}
				}
			}, R.drawable.image_button_favorite);

	/**
	 * Order of the balloon buttons: from, to, favorite.
	 */
	private final BalloonAction[] actions = new BalloonAction[] {
			goFromAction,
			goToAction,
			favoriteAction};

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {


		// An out-of-range position falls back to BIKES without redrawing and returns false; a
		// valid one redraws every icon.
		BikeStationMode[] bikeStationModes = BikeStationMode.values();
		boolean isValidPosition = itemPosition < bikeStationModes.length;
		if(isValidPosition) {
			bikeStationMode = bikeStationModes[itemPosition];
			refreshMarkersValues();
		}else{
			bikeStationMode = bikeStationModes[0];
		}
		return isValidPosition;
	}

	/**
	 * Rewrites the icon of every drawn marker from current entity data; markers whose id is
	 * missing from the mode's map, such as stops or search results, are skipped, and a null
	 * bikeStationMode in bike mode returns before any icon changes.
	 */
	private void refreshMarkersValues(){
		if(mapItems!=null) {
			for (CustomMarker marker : mapItems) {
				String text = "";
				int color = -1;
				if (marker != null && marker.getMarkerItem() != null) {
					switch (ParkingBikeMapActivity.this.mode) {
						case BIKESTATION:
							if (listBikeStations == null || bikeStationMode == null) return;
							oBikeStation bikestation = listBikeStations.get(marker.getMarkerItem().getObjectId());
							if (bikestation == null) continue;
							color = mResources.getColor(R.color.map_marker_bikestation);
							switch (bikeStationMode) {
								case BIKES:
									text += bikestation.isRealtime(ParkingBikeMapActivity.this.context) ?
											String.valueOf(bikestation.getFreeBikes()) :
											mResources.getString(R.string.parkingbikemap_activity_icon_bikestation);
									break;
								case PLACES:
									text += bikestation.isRealtime(ParkingBikeMapActivity.this.context) ?
											String.valueOf(bikestation.getFreePlaces()) :
											mResources.getString(R.string.parkingbikemap_activity_icon_bikestation);
									break;
							}
							break;
						case PARKING:
							if (listParkings == null) return;
							oParking parking = listParkings.get(marker.getMarkerItem().getObjectId());
							if (parking == null) continue;
							text += parking.isRealtime(ParkingBikeMapActivity.this.context) ?
									String.valueOf(parking.getFreePlaces()) :
									mResources.getString(R.string.parkingbikemap_activity_icon_parking);
							color = mResources.getColor(R.color.map_marker_parking);
							break;
						case PARK_AND_RIDE:
							if (listParkings == null) return;
							oParking parkAndRide = listParkings.get(marker.getMarkerItem().getObjectId());
							if (parkAndRide == null) continue;
							text += parkAndRide.isRealtime(ParkingBikeMapActivity.this.context) ?
									String.valueOf(parkAndRide.getFreePlaces()) :
									mResources.getString(R.string.parkingbikemap_activity_icon_park_and_ride);
							color = mResources.getColor(R.color.map_marker_parking);
							break;
					}
					// A fresh bitmap is drawn for each marker on each refresh.
					marker.getMarkerObject().setIcon(createIcon(text, color));
				}
			}
		}
	}
}
