/*
 * Shows a map around the user or a tracked item, with a search circle whose radius comes from a
 * seek bar, and markers for the bike stations, parkings and places inside it.
 * searchProximityByType resets the bounding box and lets drawSeekCircle set it from the circle. It
 * then runs the manage*InMap queries, which fill listMarkerItems and the per-family id sets, and
 * posts a delayed message so that handler turns new MarkerItems into map markers with balloon
 * actions. A search box runs either a local database search on a single-thread executor or a
 * web-service trip-point search whose JSON is turned into items in batches. Both paths end in a
 * handler on the main thread that refills the suggestion list, and picking a suggestion adds its
 * marker, records it in the journey history and moves the camera. Several fields are static, so
 * the most recently created instance sets activity, pointer and the journey context that the
 * static balloon actions read.
 */
package fr.ixsator.android_v2.itinisere.map;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.accessibility.AccessibilityFocusManager;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.accessibility.InputMethodHelper;
import fr.ixsator.android_v2.adapter.ActionBarNavigationAdapter;
import fr.ixsator.android_v2.adapter.MapProximitySearchAdapter;
import fr.ixsator.android_v2.adapter.SelectAdapter2;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.api.ISortable;
import fr.ixsator.android_v2.api.events.OnTouchMapCenterChangedListener;
import fr.ixsator.android_v2.api.events.OnTouchZoomChangedListener;
import fr.ixsator.android_v2.api.services.IServiceGpsCallback;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.dialog.DialogUpdate;
import fr.ixsator.android_v2.hour.HourStopPhysicalActivity;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.itinisere.home.HomeActivity;
import fr.ixsator.android_v2.itinisere.map.selection.MapSelectionBikeStationActivity;
import fr.ixsator.android_v2.itinisere.map.selection.MapSelectionParkingActivity;
import fr.ixsator.android_v2.itinisere.map.selection.MapSelectionPlaceActivity;
import fr.ixsator.android_v2.itinisere.map.selection.MapSelectionStopActivity;
import fr.ixsator.android_v2.itinisere.map.selection.MapSelectionStreetActivity;
import fr.ixsator.android_v2.itinisere.settings.SettingsMapProximityActivity;
import fr.ixsator.android_v2.journey.JourneyODHistoryManager;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.MapProximityListActivity;
import fr.ixsator.android_v2.map.MapProximityListScope;
import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.map.ProximityLayerType;
import fr.ixsator.android_v2.map.SmartmovesMapActivity;
import fr.ixsator.android_v2.map.selection.MapSelectionActionCategory;
import fr.ixsator.android_v2.map.selection.MapSelectionUserActivity;
import fr.ixsator.android_v2.maptool.BalloonV2Factory;
import fr.ixsator.android_v2.maptool.CustomMarker;
import fr.ixsator.android_v2.maptool.CustomOverlayItem;
import fr.ixsator.android_v2.maptool.EventAwareMapView;
import fr.ixsator.android_v2.maptool.MarkerItem;
import fr.ixsator.android_v2.maptool.actions.BalloonAction;
import fr.ixsator.android_v2.maptool.actions.BalloonFavoriteImageAction;
import fr.ixsator.android_v2.maptool.actions.BalloonImageAction;
import fr.ixsator.android_v2.member.WizardController;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oCategoryPlace;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oExternalTripPoint;
import fr.ixsator.android_v2.object.oFavoriteStreet;
import fr.ixsator.android_v2.object.oLogicalStop;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oState;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.object.oUserPosition;
import fr.ixsator.android_v2.settings.Settings;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.settings.SettingsManager;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.DataTool;
import fr.ixsator.android_v2.tool.DialogBox;
import fr.ixsator.android_v2.tool.GeocoderTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Legend;
import fr.ixsator.android_v2.tool.ODSelectionWSHelper;
import fr.ixsator.android_v2.tool.Phonetic;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.SpinnerNavItem;
import fr.ixsator.android_v2.tool.StopDetails;
import fr.ixsator.android_v2.tool.StoppableRunnable;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.webmode.WebModeHelper;
import fr.ixsator.android_v2.wrapper.TypedValueWrapper;
import fr.ixsator.android_v2.ws.WSHelper;
import fr.ixsator.android_v2.ws.WsUrl;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map screen that lists nearby items, runs searches and handles marker balloons.
 */
@SuppressLint({ "InflateParams", "DefaultLocale", "HandlerLeak" })
public class MapProximityActivity extends fr.ixsator.android_v2.map.MapProximityActivity implements OnMapReadyCallback, ODSelectionWSHelper.Delegate, ActionBar.OnNavigationListener, SelectRunnableCallback, IServiceGpsCallback {

	// The same two values are passed as literals to WebModeHelper in onCreate. The trip point
	// value is used when the intent carries INTENT_EXTRA_ITEM, and the location value is used
	// otherwise.
	public static final String CTX_LOCATION = "location";
	public static final String CTX_TRIPOINT = "trippoint";
	// Same value as the literal id given to the four placeholder suggestion items in
	// initializeAllTheUiComponent and tested in MapProximityOnItemClickListener. A row carrying
	// this id is a "searching" or "no result" placeholder, not a real street.
	private static final int INVALID_STREET_ID = -1454554;

	// actual activity context
	private static Activity activity = null;
	// Assigned together with activity and context in onCreate, and only when the native layout is
	// built. After a switch to web mode it keeps whatever instance set it last, or null.
	public static MapProximityActivity pointer = null;
	// Bounds in this class are kept in micro-degrees (degrees × 1e6, truncated to int), so 1000 is
	// 0.001 degree. searchProximityByType and computeMinMaxLatLong add the same amount as a
	// literal to pad each side of the box.
	public static final int latPadding = 1000;
	public static final int longPadding = 1000;
	private static final String TAG = MapProximityActivity.class.getSimpleName();

	/** List of enable layers */
	public static List<ProximityLayerType> enableLayers = new ArrayList<>();

	// Each extra key is the package name followed by a fixed suffix. Building it reads G.app while
	// the class is loaded, so the application object must exist before this class is first
	// touched.
	public static final String INTENT_EXTRA_ITEM = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_ITEM";

	public static final String INTENT_EXTRA_ENABLE_LAYERS = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_ENABLE_LAYERS";

	public static final String INTENT_EXTRA_VISIBLE_LAYERS = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_VISIBLE_LAYERS";

	// Read once in initializeAllTheUiComponent. When it is true and the item has usable
	// coordinates, the item becomes trackedItem, following the user stops, and the search circle
	// is centred on the item instead of the user.
	public static final String INTENT_EXTRA_CENTER_ON_ITEM = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_CENTER_ON_ITEM";

	// A single proximity type number. A value of 0 becomes 3 when extras are present, and the
	// value goes into additionnalLayers unless INTENT_EXTRA_PROXIMITY_TYPES is also supplied. Type
	// 7, together with both favorite ids, makes the screen copy the stored favorite street's
	// coordinates onto the selected item.
	public static final String INTENT_EXTRA_PROXIMITY_TYPE = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_PROXIMITY_TYPE";

	// When present, this array replaces the single proximity type in additionnalLayers. A result
	// with code 160 that carries it also makes onActivityResult clear every layer and marker
	// before searching again.
	public static final String INTENT_EXTRA_PROXIMITY_TYPES = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_PROXIMITY_TYPES";

	// Carries the MapProximityListScope built in openPOIsList, which holds the radius, the
	// optional tracked centre and the bounding box in degrees.
	public static final String INTENT_EXTRA_MAP_PROXIMITY_ITEMS = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_MAP_PROXIMITY_ITEMS";

	// Both favorite ids must be greater than 0, and the proximity type must be 7, before the
	// favorite street is looked up. The two ids are passed together to getFavoriteStreet.
	public static final String INTENT_EXTRA_PROXIMITY_FAVORITE_ID = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_PROXIMITY_FAVORITE_ID";

	public static final String INTENT_EXTRA_PROXIMITY_FAVORITE_SERVER_ID = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_PROXIMITY_FAVORITE_SERVER_ID";

	/** Settings "SETTINGS_DISTANCE_PROXIMITY" */ 
	public static final String SETTINGS_DISTANCE_PROXIMITY = G.app.getPackageName() + ".map.MapProximityActivity.SETTINGS_DISTANCE_PROXIMITY";

	/** fake item to show "search" during waiting for results (displayed in the suggested items list) */
	private static final oStreet mFakeAddressSearchingItem = new oStreet();

	/** fake item to show "result not found" (displayed in the suggested items list) */
	private static final oStreet mFakeAddressNoResultIem = new oStreet();

	/** fake item to show "search" during waiting for results (displayed in the suggested items list) */
	private static final oStreet mFakeSearchingItem = new oStreet();

	/** fake item to show "result not found" (displayed in the suggested items list) */
	private static final oStreet mFakeNoResultIem = new oStreet();

	// These are static so that the static balloon actions can read them without an instance, and
	// their values outlive any single screen. bTracked says whether the circle is centred on
	// trackedItem rather than on the user position.
	private static boolean bTracked = false;
	// Taken from the journey_id extra. A value above 0 sets bJourneyActived, which makes the from
	// and to actions update that journey instead of sending a new one. It is also passed to every
	// selection panel.
	private static int journeyId = 0;
	// Set to the type extra minus 1. Without extras it is -1, meaning free browsing. For example,
	// a type extra of 1 gives 0 (departure only), 2 gives 1 (arrival only), and an intent with
	// extras but no type key gives 0 - 1 = -1.
	private static int selectType = -1;
	private static boolean bJourneyActived = false;

	/** Uses the tapped marker as the journey departure */
	private static final BalloonImageAction goFromAction = new BalloonImageAction(R.layout.mapproximity_activity_action,
			new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Logger.getLogger().d(getClass().getSimpleName(), "BalloonAction go from");
			// The action view carries the CustomMarker of its balloon as its tag. A null tag, or a
			// marker without a MarkerItem, makes the tap do nothing.
			CustomMarker cOverlayItem = (CustomMarker) v.getTag();
			if (cOverlayItem != null) {
				MarkerItem markerItem = cOverlayItem.getMarkerItem();
				if (markerItem != null) {							
					// With a journey id from the intent, the existing journey is updated with this
					// point as departure (true). Otherwise a new journey is sent with the point as
					// departure. The item is rebuilt from the marker's family, object id and
					// position.
					if (bJourneyActived) {
						updateAndSendJourney(v.getContext(), SmartmovesMapActivity.getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(), markerItem.geoPoint), true, journeyId);
					}
					else {
						SmartmovesMapActivity.sendJourney(v.getContext(), SmartmovesMapActivity.getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(), markerItem.geoPoint), true);
					}
				}
			}
		}
	}, R.drawable.iti_from);

	/** Uses the tapped marker as the journey arrival */
	private static final BalloonImageAction goToAction = new BalloonImageAction(R.layout.mapproximity_activity_action,
			new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Logger.getLogger().d(getClass().getSimpleName(), "BalloonAction go to");
			CustomMarker cOverlayItem = (CustomMarker) v.getTag();
			if (cOverlayItem != null) {
				MarkerItem markerItem = cOverlayItem.getMarkerItem();
				if (markerItem != null) {				
					// Same rule as the departure action, but false is passed so the point becomes
					// the arrival.
					if (bJourneyActived) {
						updateAndSendJourney(v.getContext(), SmartmovesMapActivity.getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(), markerItem.geoPoint), false, journeyId);
					}
					else {
						SmartmovesMapActivity.sendJourney(v.getContext(), SmartmovesMapActivity.getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(), markerItem.geoPoint), false);
					}
				}
			}
		}
	}, R.drawable.iti_to);

	/** Opens the hours of the tapped stop */
	private static final BalloonImageAction showHoursAction = new BalloonImageAction(R.layout.mapproximity_activity_action,
			new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Logger.getLogger().d(getClass().getSimpleName(), "BalloonAction show hours");
			CustomMarker cOverlayItem = (CustomMarker) v.getTag();
			if (cOverlayItem != null) {
				MarkerItem markerItem = cOverlayItem.getMarkerItem();
				if (markerItem != null) {
					Context context = v.getContext();
					Intent intent = new Intent(context, HourStopPhysicalActivity.class);
					// Clears the shared new_intent entry before leaving. onResume deletes the same
					// key when the screen comes back.
					G.set("new_intent", null);
					Bundle infobunble = new Bundle();
					// The marker's object id is passed as the physical stop id. Request code 0
					// routes any result into the requestCode 0 branch of onActivityResult.
					infobunble.putInt("fr.ixsator.android_v2.hour.HourStopPhysicalActivity.EXTRA_STOP_PHYSICAL_ID", markerItem.getObjectId());
					intent.putExtras(infobunble);
					((Activity)context).startActivityForResult(intent, 0);
					AnimationTool.leftTransitionAnimation((Activity)context);
				}
			}
		}
	}, R.drawable.misc_hour2);

	/** Displays what is around the tapped marker */
	private static final BalloonFavoriteImageAction positionAction = new BalloonFavoriteImageAction(R.layout.mapproximity_activity_action,
			new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Logger.getLogger().d(getClass().getSimpleName(), "BalloonAction position");
			// Works on the static activity, which is the last instance created, rather than on the
			// view's own context. A null tag is ignored by displayAroundPosition.
			CustomMarker cOverlayItem = (CustomMarker) v.getTag();
			((MapProximityActivity)activity).displayAroundPosition(cOverlayItem);
		}
	}, R.drawable.map_geolocalisation);

	/** Opens the details of the tapped stop */
	public static final BalloonImageAction stopDetailsAction = new BalloonImageAction(R.layout.mapproximity_activity_action,
			new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Logger.getLogger().d(getClass().getSimpleName(), "BalloonAction stop details");
			CustomMarker cOverlayItem = (CustomMarker) v.getTag();
			if (cOverlayItem != null) {
				MarkerItem markerItem = cOverlayItem.getMarkerItem();
				if (markerItem != null) {
					// The stop is reloaded from the database by the marker's object id. When no
					// stop is found the tap does nothing, and otherwise both the physical and
					// logical ids are sent to the details screen.
					oStop stop = (oStop) G.app.getDB().getStop((markerItem.getObjectId()));
					if (stop != null) {
						Intent intent = Tools.createIntentByPackage(v.getContext(), StopDetailsActivity.class);
						intent.putExtra("fr.ixsator.android_v2.itinisere.map.StopDetailsActivity.EXTRA_STOP_PHYSICAL_ID", stop.getId());
						intent.putExtra("fr.ixsator.android_v2.itinisere.map.StopDetailsActivity.EXTRA_STOP_LOGICAL_ID", stop.getLogicalId());
						((Activity)v.getContext()).startActivityForResult(intent, 0);
						AnimationTool.leftTransitionAnimation((Activity)v.getContext());
					}
				}
			}
		}
	}, R.drawable.informations);

	public static final BalloonImageAction bikeStationDetailsAction = new BalloonImageAction(R.layout.mapproximity_activity_action,
			new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Logger.getLogger().d(getClass().getSimpleName(), "BalloonAction bike station details");
			CustomMarker cOverlayItem = (CustomMarker) v.getTag();
			if (cOverlayItem != null) {
				MarkerItem markerItem = cOverlayItem.getMarkerItem();
				if (markerItem != null) {
					// Rebuilds the item from family, id and position. showBikeStationDetails then
					// recomputes its distance and passes the static journeyId.
					IMapProximityItem proximityItem = SmartmovesMapActivity.getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(), markerItem.geoPoint);
					MapProximityActivity.showBikeStationDetails(v.getContext(), proximityItem);
				}
			}
		}
	}, R.drawable.informations);

	// Set to this instance in onCreate and used wherever a Context is needed, including from inner
	// listeners and the executor thread.
	private Context context;
	private ListView lv_search;

	private Menu mainMenu;
	private MenuItem savedEventItem;

	JourneyODHistoryManager historyManager;

	private ImageView ivInfoPanelAccess;
	private TextView tv_distance;
	private SeekBar sb_distance;

	private ProgressDialog progressDialog;
	private View crouton_loading_view;
	private ImageView ivCenterOnUser;
	private ImageView imgMessagesIcon;
	private int indexOverlayItem_choosen;
	private String streetSeparatorNumberName;
	private Resources mResources;

	/* ODSelectionWSHelper */
	private ODSelectionWSHelper odSelectionWSHelper;
	private SearchView mSearchView;
	// Bounding box of the search area in micro-degrees. searchProximityByType resets it to the
	// empty values (min = Integer.MAX_VALUE, max = Integer.MIN_VALUE). drawSeekCircle and
	// computeMinMaxLatLong fill or widen it, and the manage*InMap queries, openPOIsList and
	// zoomAnimateToSpan read it. For example, latitude 45.1885 is stored as 45188500.
	private int maxLatitude, minLatitude, maxLongitude, minLongitude;
	private int count = 0;
	private LinearLayout ll_search;
	private MapProximitySearchAdapter mSearchAdapter;
	private MarkerItem selectedMarkerItem;
	// Markers that have been computed, whether or not they are drawn yet. handler adds a map
	// marker for each entry not found in mapItems, and every removal here is paired with
	// removeMapItem so that the two stay in step.
	private ArrayList<MarkerItem> listMarkerItems = new ArrayList<MarkerItem>();
	private LatLng geoPointMarker;
	// mLimitTo and mOneLimitTo cap the local name searches; mOneLimitTo is used for streets when
	// no layer is searched. mSeekBarProgress is the circle radius in metres. The manage*InMap
	// methods treat -1 as having no distance limit, and drawSeekCircle draws nothing for a
	// negative value.
	private int mOneLimitTo, mLimitTo, mSeekBarProgress;
	private AccessibilityFocusManager focusManager;

	// Ids currently drawn, one set per family. The manage*InMap methods use them to skip ids that
	// already have a MarkerItem and to find ids that have left the circle. After each pass,
	// updateCollection replaces each set's contents with the ids found in range.
	private Set<Integer> listStopPoints = new HashSet<Integer>();
	private Set<Integer> listPlaces = new HashSet<Integer>();
	private Set<Integer> listBikeStations = new HashSet<Integer>();
	private Set<Integer> listParkings = new HashSet<Integer>();
	// Rebuilt from the mapproximity_layers resource each time the options menu is created.
	// getEnableLayers copies from it only while the static enableLayers list is empty.
	private List<ProximityLayerType> layers = new ArrayList<>();
	// Layers of these two families are never put into enableLayers, so searchProximityByType does
	// not query stops by location.
	private final List<ProximityFamily> disableFamilies = new ArrayList<ProximityFamily>(Arrays.asList(ProximityFamily.STOPS, ProximityFamily.DISRUPTIONS));
	private SelectAdapter2 mEmptyChoiceAdapter;
	private boolean loadTrafficInProgess = false;
	private boolean interruptTrafficInProgess = false;
	// Map bounds captured when a traffic image is requested. trafficLoaded accepts the image only
	// if the map still shows exactly these bounds.
	private LatLngBounds visibleRegionBoundsToRespect = null;
	private HttpAsync httpRoadTraffic = null;
	// Divisor applied to the map view size when a traffic image is requested. It is forced to 2
	// when the resource gives 0 or less, which keeps the division valid. For example, a 1080 px
	// wide view with scale 2 asks for a 540 px wide image.
	private int trafficWsScale = 1;
	private GroundOverlay trafficImageOverlay = null;
	
	protected float mPreviousZoomLevel = -1;
	private SmartmovesDB DB = null;
	private Circle mUserSearchCircle = null;
	private IMapProximityItem selectedItem = null;
	List<Address> geocoder_addresses = null;
	private boolean bProgressResult = false;

	private String sAddressChoosen = "";
	private String sSearchText = "";
	// Shared between the executor thread, in searchRunnable, and the main thread, in the handlers
	// and newTripPointsSegment. Every read and write locks on the list itself.
	private ArrayList<IMapProximityItem> suggestions = new ArrayList<IMapProximityItem> ();

	// Single-thread executor created in initializeAllTheUiComponent and shut down in onDestroy.
	// Local searches and web-service response parsing therefore run one at a time, in submission
	// order. It is null until the map is ready.
	private ExecutorService threadPoolExecutor = null;
	private Future runningTaskFurure = null;

	private boolean bSearchActived = false;
	// Proximity type numbers taken from the intent. updateOverlayForProximityType adds to or
	// removes from this set.
	private Set<Integer> additionnalLayers = new HashSet<Integer>();
	private Boolean isSeekBarGoesUp = null;
    private final String BUNDLE_MAP_DISPLAY_TYPE = "MapDisplayType";
    private ImageView ivRefresh = null;
    private Animation rotationAnimation = null;
    private boolean stopDetailsEnabled = false;
    private boolean bMessageDisplayed = false;
    // Ids of items placed on the map from the search list. removeSearchedElements removes their
    // markers before the next pick and when the search view closes.
    private ArrayList<Integer> listPointsIdsFromSearch = new ArrayList<Integer>();
    private boolean showStopPointMenuItem = true;
    private boolean showPublicPlaceMenuItem = true;
	private ActionBar actionBar;
    private IMapProximityItem trackedItem = null;
    private Crouton crouton_loading = null;
    private boolean trafficolorEnabled = false;
    private WizardController wizardController = new WizardController();
    // Object id of the item just picked in the search list. handler opens the info window of the
    // first new marker with this id, whatever its family, and then resets it to -1.
    private int itemToFocus = -1;

    // The marker whose info window was built last. STREET info panels take their position from it,
    // and the info window click compares it with the user marker.
    private Marker selectedMarker = null;

	// Balloon actions
    private final BalloonFavoriteImageAction favoriteAction = new BalloonFavoriteImageAction(R.layout.mapproximity_activity_action, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.getLogger().d(getClass().getSimpleName(), "BalloonAction favorite");
            CustomMarker cOverlayItem = (CustomMarker) v.getTag();
            if (cOverlayItem != null) {
                MarkerItem markerItem = cOverlayItem.getMarkerItem();
                if (markerItem != null) {
                    // toggleFavorite returns true when the item became a favorite, and the
                    // button's selected state shows that.
                    boolean isAdd = SmartmovesMapActivity.toggleFavorite(MapProximityActivity.this.context, markerItem.getType(), markerItem.getObjectId());
                    IMapProximityItem proximityItem = getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(), markerItem.geoPoint);
                    if (proximityItem != null) {
                        ImageView iv = (ImageView) v.findViewById(R.id.balloon_action_trigger);
                        if (iv != null) {
                            iv.setSelected(isAdd);
                        }
                        // The marker and its id are dropped so that the next refresh, finding the
                        // id missing from its set, creates a fresh MarkerItem. Any family other
                        // than bike stations and parkings is removed from listPlaces.
                        removeMapItem(markerItem);
                        listMarkerItems.remove(markerItem);
                        if (markerItem.getType() == ProximityFamily.BIKESTATIONS) {
                            listBikeStations.remove(markerItem.getObjectId());
                        } else if (markerItem.getType() == ProximityFamily.PARKINGS) {
                            listParkings.remove(markerItem.getObjectId());
                        } else {
                            listPlaces.remove(markerItem.getObjectId());
                        }
                        refreshData();
                    }
                }
            }
        }
    }, R.drawable.image_button_favorite);
    private final BalloonImageAction streetGoFromAction = new BalloonImageAction(R.layout.mapproximity_activity_action, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.getLogger().d(getClass().getSimpleName(), "BalloonAction street go from");
            CustomMarker cOverlayItem = (CustomMarker) v.getTag();
            if (cOverlayItem != null) {
                MarkerItem markerItem = cOverlayItem.getMarkerItem();
                if (markerItem != null) {
                    // When the lookup finds nothing, a street is built from the marker title. The
                    // coordinates are then overwritten with the marker position in both cases, so
                    // the journey uses the point where the marker sits.
                    oStreet item = (oStreet) getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(),
                            markerItem.geoPoint);
                    if (item == null) {
                        item = new oStreet();
                        item.setName(markerItem.title);
                    }
                    item.setLatitude(String.valueOf(markerItem.geoPoint.latitude));
                    item.setLongitude(String.valueOf(markerItem.geoPoint.longitude));
                    sendJourneyFromMapAddress(v.getContext(), journeyId, item, true);
                }
            }
        }
    }, R.drawable.iti_from);
    private final BalloonImageAction streetGoToAction = new BalloonImageAction(R.layout.mapproximity_activity_action, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.getLogger().d(getClass().getSimpleName(), "BalloonAction street go to");
            CustomMarker cOverlayItem = (CustomMarker) v.getTag();
            if (cOverlayItem != null) {
                MarkerItem markerItem = cOverlayItem.getMarkerItem();
                if (markerItem != null) {
                    // Same construction as the departure street action, but sent with false so the
                    // point becomes the arrival.
                    oStreet item = (oStreet) getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(),
                            markerItem.geoPoint);
                    if (item == null) {
                        item = new oStreet();
                        item.setName(markerItem.title);
                    }
                    item.setLatitude(String.valueOf(markerItem.geoPoint.latitude));
                    item.setLongitude(String.valueOf(markerItem.geoPoint.longitude));
                    sendJourneyFromMapAddress(v.getContext(), journeyId, item, false);
                }

            }
        }
    }, R.drawable.iti_to);
    // Each array lists the balloon buttons, in display order, for one kind of marker. handler
    // chooses one per marker from the family and selectType. The departure and arrival arrays
    // replace all others while a journey end is being chosen.
    private final BalloonAction[] addressActions = new BalloonAction[] { streetGoFromAction, streetGoToAction, favoriteAction, positionAction };
    private final BalloonAction[] addressFromDbActions = new BalloonAction[] { streetGoFromAction, streetGoToAction, favoriteAction, positionAction };
    private final BalloonAction[] stopsActions = new BalloonAction[] { goFromAction, goToAction, showHoursAction, favoriteAction, positionAction };
    private final BalloonAction[] stopsActionsWithStopDetails = new BalloonAction[] { goFromAction, goToAction, showHoursAction, favoriteAction, stopDetailsAction, positionAction };
    private final BalloonAction[] bikeStationActions = new BalloonAction[] { goFromAction, goToAction, favoriteAction, bikeStationDetailsAction, positionAction };
    private final BalloonAction[] othersActions = new BalloonAction[] { goFromAction, goToAction, favoriteAction, positionAction };
    private final BalloonAction[] departureActions = new BalloonAction[] { goFromAction };
    private final BalloonAction[] arrivalActions = new BalloonAction[] { goToAction };

	// event on map view
    // Long-touch places a street marker with the address actions.
    private SmartmovesMapActivity.PlaceStreetOnLongTouch placeStreetOnLongTouchListener = new SmartmovesMapActivity.PlaceStreetOnLongTouch(
            addressActions);

    // Runs on the main thread. It is posted 100 ms after each searchProximityByType, and is also
    // sent directly after a search pick. It turns every MarkerItem without a map marker into a
    // Marker plus CustomMarker, restores the selected item's info window, dismisses the progress
    // dialog and re-enables the map that initializeAllTheUiComponent disabled.
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.getLogger().d(getClass().getSimpleName(), "handleMessage()");

            getResources().getInteger(R.integer.distance_default_proximity);

            boolean searchNotEmpty = listPointsIdsFromSearch.size() > 0;
            if (searchNotEmpty) {
                listPointsIdsFromSearch.get(0).intValue();
            }

            Logger.getLogger().d(getClass().getSimpleName(), "listMarkerItems has " + listMarkerItems.size() + " items");

            // Iterates over a copy because displayAroundPosition, called inside the loop, runs a
            // new search that adds to and removes from listMarkerItems.
            for (MarkerItem mItem : new ArrayList<MarkerItem>(listMarkerItems)) {
                if (findMapItem(mItem) == null) {

                    MarkerOptions options = getNewMarker(mItem.resIcon, 0, mItem.geoPoint, mItem.title, mItem.description);
                    mItem.setCentered(false);

                    BalloonAction[] actions = null;
                    // In free browsing (selectType -1) the actions depend on the family. In
                    // departure or arrival selection (0 or 1) only the matching journey action is
                    // offered, whatever the family.
                    if (selectType < 0) {

                        if (mItem.getType() == ProximityFamily.STOPS) {
                            actions = stopDetailsEnabled ? stopsActionsWithStopDetails : stopsActions; 
                            // Flat stop icons are anchored at their centre instead of the default
                            // bottom point, and the MarkerItem records this.
                            if (flatStopMarker) {									
                                options.anchor(0.5f, 0.5f);
                                mItem.setCentered(true);
                            }
                        }
                        else if (mItem.getType() == ProximityFamily.STREET) {
                        	// A street found in the database that was not added by the user gets
                        	// addressFromDbActions. A missing street, or a user-added one, gets
                        	// addressActions.
                        	oStreet street = (oStreet)getIMapProximityItemFromTypeAndId(mItem.getType(), mItem.getObjectId(), mItem.geoPoint);
                        	if(street != null && street.getUserAdd() == false) {
                        		actions = addressFromDbActions;
                        	} else {
                        		actions = addressActions;
                        	}
                        	
                        }
                        else if (getResources().getBoolean(R.bool.bikestation_selectionpanel_accessible_from_proximity) && mItem.getType() == ProximityFamily.PLACES) {
                            oPlace place = (oPlace)DB.getPlace(mItem.getObjectId());
                            if (place != null && place.getCategoryType() == getResources().getInteger(R.integer.category_place_bikestation)) {
                            	actions = bikeStationActions;
                            } else {
                            	actions = othersActions;
                            }
                        }
                        else {
                            actions = othersActions;
                        }
                    }
                    else if (selectType == 0) {
                        actions = departureActions;
                    }
                    else if (selectType == 1) {
                        actions = arrivalActions;
                    }

                    Marker marker = gMap.addMarker(options);
                    CustomMarker customMarker = new CustomMarker(marker, false, mItem, actions);
                    mapItems.add(customMarker);
                    // Opens the picked item's info window and recentres the search on it silently,
                    // which keeps selectedItem. Resetting to -1 makes this happen once.
                    if (marker != null && mItem.getObjectId() == itemToFocus) {
                        marker.showInfoWindow();
                        displayAroundPosition(customMarker, true);
                        itemToFocus = -1;
                    }
                    Logger.getLogger().d(getClass().getSimpleName(), "add marker " + mItem.getObjectId() + " " + mItem.title +  " to mapItems at "+mItem.geoPoint.latitude+":"+mItem.geoPoint.longitude+ ", " + mapItems.size() + " elems");

                }
                else {
                    Logger.getLogger().d(getClass().getSimpleName(), "marker " + mItem.getObjectId() + " " + mItem.title +  " already in mapItems at "+mItem.geoPoint.latitude+":"+mItem.geoPoint.longitude+ ", " + mapItems.size() + " elems");
                }
            }


            // Reopens the selected item's info window after markers are rebuilt, so the selection
            // stays visible across refreshes.
            if (selectedItem != null) {
                CustomMarker item = findMapItemById(selectedItem.getId(), selectedItem.getProximityFamily());
                if (item != null) {
                    item.getMarkerObject().showInfoWindow();
                }
            }

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }


            mapView.setFocusable(true);
            mapView.setClickable(true);
        }
    };
    // Posted 500 ms after a large seek bar change. The previous post is removed first, so during a
    // drag only the last change triggers a search.
    private final Runnable scheduledProximityRefresh = new Runnable() {
        
        @Override
        public void run() {
            searchProximityByType(false);
        }
    };

    // Runs on the executor thread. bSearchActived is false while it works, which makes
    // searchHandler show "searching" for an empty list, and is set true when results are ready.
    // Each layer family is queried by name, and stops and bike stations are skipped when their
    // settings are off. Streets are searched only once the text reaches the resource length.
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {

            bSearchActived = false;

            List<IMapProximityItem> newFoundItems = new ArrayList<>();
            boolean hasNoLayer = true;

            for (ProximityLayerType proximityType : layers) {
                String catIn, catEx;
                // Each layer's target category is used either as an inclusion filter or as an
                // exclusion filter, so exactly one of catIn and catEx is non-null.
                catIn = proximityType.isTargetCatExclusive()?null:proximityType.getTargetCat();
                catEx = proximityType.isTargetCatExclusive()?proximityType.getTargetCat():null;
                switch (proximityType.getFamily()) {
                case PLACES:				
					newFoundItems.addAll(DB.getPlacesByNameAsList(sSearchText, mLimitTo, catIn, catEx));
                	hasNoLayer = false;
					break;
				case STOPS:
					if (SettingsManager.getBoolean(context, "SETTINGS_SWITCH_KEY_MAP_PROXIMITY_STOP", true)) {
						newFoundItems.addAll(DB.getStopsByNameAsList(sSearchText, mLimitTo));
						hasNoLayer = false;
					}
                	break;
                case BIKESTATIONS:
                	if (SettingsManager.getBoolean(context, "SETTINGS_SWITCH_KEY_MAP_PROXIMITY_BIKE_STATION", true)) {
                		newFoundItems.addAll(DB.getBikeStationsByNameAsList(sSearchText, mLimitTo, catIn, catEx));
                		hasNoLayer = false;
                	}
                	break;
                case PARKINGS:                	
					newFoundItems.addAll(DB.getParkingsByNameAsList(sSearchText, mLimitTo, catIn, catEx));
                	hasNoLayer = false;
                	break;
                default:
                	break;
                }
            }
            int length = mResources.getInteger(R.integer.address_length_to_launch_search);
            if (sSearchText.length() >= length) {
            	// Without any searchable layer the street search uses the other limit,
            	// mOneLimitTo, instead of mLimitTo.
            	if (hasNoLayer) {
            		newFoundItems.addAll(DB.getStreetsByNameAsList(sSearchText, mOneLimitTo));
            	} else {
            		newFoundItems.addAll(DB.getStreetsByNameAsList(sSearchText, mLimitTo));
            	}
            }
            Logger.getLogger().d(getClass().getSimpleName(), "search has " + newFoundItems.size() + " items");
            // The shared list is replaced only when something was found or the text is empty. A
            // non-empty query with no match leaves the previous suggestions in place.
            if (newFoundItems.size() > 0 || sSearchText.length() == 0) {
                synchronized (suggestions) {
                    suggestions.clear();
                    suggestions.addAll(newFoundItems);
                }
            }

            bSearchActived = true;
            searchHandler.sendEmptyMessage(0);
        }
    };
    // Works on a clone taken under the lock, so the executor can refill suggestions meanwhile. An
    // empty clone shows one placeholder: "no result" when a search has finished (bSearchActived
    // true), "searching" otherwise. Only stops, bike stations, parkings, places and streets are
    // kept, matched by exact class, and the flag is cleared afterwards.
    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            @SuppressWarnings("unchecked")
            ArrayList<IMapProximityItem> clonedSuggestions;
            synchronized (suggestions) {
                clonedSuggestions = (ArrayList<IMapProximityItem>) suggestions.clone();
            }
            Logger.getLogger().d(TAG, "we have " + clonedSuggestions.size() + " suggestions");
            
            if (clonedSuggestions.size() == 0) {
                if (bSearchActived) {
                    clonedSuggestions.add(mFakeNoResultIem);
                } else {
                    clonedSuggestions.add(mFakeSearchingItem);
                }
            } else {
                ArrayList<ISortable<?, String>> listObj = new ArrayList<ISortable<?, String>>();
                int sizeSuggestions = clonedSuggestions.size();
                for (int i = 0; i < sizeSuggestions; i++) {
                    Object o = clonedSuggestions.get(i);
                    if (o.getClass().equals(oStop.class)) {
                        oStop stop = (oStop) o;
                        listObj.add(stop);
                    } else if (o.getClass().equals(oBikeStation.class)) {
                        oBikeStation bikestation = (oBikeStation) o;
                        listObj.add(bikestation);
                    } else if (o.getClass().equals(oParking.class)) {
                        oParking parking = (oParking) o;
                        listObj.add(parking);
                    } else if (o.getClass().equals(oPlace.class)) {
                        oPlace place = (oPlace) o;
                        listObj.add(place);
                    } else if (o.getClass().equals(oStreet.class)) {
                        oStreet street = (oStreet) o;
                        listObj.add(street);
                    }
                }
                // Server order is kept when web-service autocompletion is active. Otherwise the
                // items are sorted by phonetic closeness to the text.
                if (!useWSAutocompeletion()) {
                    Phonetic.sortListByPhoneticMatch(listObj, sSearchText);
                }
                clonedSuggestions.clear();
                // Use an intermediate list to respect the type of passing arguments
                ArrayList<IMapProximityItem> iMapProximityItems = new ArrayList<IMapProximityItem>();
                for (ISortable<?, String> stringISortable : listObj) {
                    iMapProximityItems.add((IMapProximityItem) stringISortable);
                }
                clonedSuggestions.addAll(iMapProximityItems);
            }
            bSearchActived = false;
            if (mSearchAdapter == null) {
                mSearchAdapter = new MapProximitySearchAdapter(MapProximityActivity.this, 0, clonedSuggestions);
                lv_search.setAdapter(mSearchAdapter);
            } else {
                mSearchAdapter.clear();
                mSearchAdapter.addAll(clonedSuggestions);
            }
        }
    };
    private int waitMsTime = 250;
    // Zooms to the current bounding box with no extra zoom step. zoomAnimateToSpan() posts it with
    // a delay.
    private final Runnable scheduledZoomAnim = new Runnable() {
        @Override
        public void run() {
            zoomAnimateToSpan(0);
        }
    };

    // Per-type caches that SelectRunnable reads and replaces through getOldList and setOldList.
    ArrayList<Object> oldListStops = new ArrayList<Object>();
    ArrayList<Object> oldListBikeStations = new ArrayList<Object>();
    ArrayList<Object> oldListParkings = new ArrayList<Object>();
    ArrayList<Object> oldListPlaces = new ArrayList<Object>();
    ArrayList<Object> oldListStreets = new ArrayList<Object>();

	/* Part for async search */
    private HttpAsync wsRequest = null;
    // Starts from the current time and is pre-incremented for each remote search. A response whose
    // id is not above wsLastResponseId is dropped, and endProgress runs only for the latest id.
    private long wsLastRequestId = System.currentTimeMillis();
    private long wsLastResponseId = -1;
    private Future wsResponseProcessTask = null;
    private StoppableRunnable wsResponseProcessRunnable = null;
    private Timer wsSearchTimer = null;
    private int searchType = 0;
    private SelectRunnable lastSelectRunnable = null;
	// Receives messages from SelectRunnable, clearAdapter (arg1 2), endProgress (arg1 1) and
	// pushTripPoints. arg1 2 empties the adapter. A message without a list, or with blank search
	// text, changes nothing more, and this is how endProgress messages end. arg2 0 requests
	// phonetic sorting plus history reordering, and web-service batches set arg2 1 to keep server
	// order.
	private Handler selectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 2) {
                mSearchAdapter.clear();
                Logger.getLogger().d(TAG, "Adapter has been cleared");
            }
            if (msg.obj != null && Tools.removeMultipleWhiteSpaces(sSearchText).length() > 0) {
                String sStreet = Tools.getStreetNamePattern(sSearchText);
                ArrayList<ISortable<?, String>> listObj = new ArrayList<ISortable<?, String>>();
                @SuppressWarnings("unchecked")
                ArrayList<Object> listNewObj = (ArrayList<Object>) msg.obj;
                int sizeAdapter = mSearchAdapter.getCount();
                // Merges what the adapter already shows with the new objects, so batches
                // accumulate. For example, with 3 items shown and 3 new ones the loop runs 6
                // times: indices 0–2 come from the adapter and 3–5 from the message. Unknown
                // classes are logged and dropped.
                for (int i = 0; i < listNewObj.size() + sizeAdapter; i++) {
                    Object o;
                    if (i >= sizeAdapter) {
                        o = listNewObj.get(i - sizeAdapter);
                    } else { // use the cache when currently loaded items can be used
                        o = (Object) mSearchAdapter.getItem(i);
                    }
                    if (o.getClass().equals(oStop.class)) {
                        oStop stop = (oStop) o;
                        listObj.add(stop);
                    }
                    else if (o.getClass().equals(oBikeStation.class)) {
                        oBikeStation bikestation = (oBikeStation) o;
                        listObj.add(bikestation);

                    }
                    else if (o.getClass().equals(oParking.class)) {
                        oParking parking = (oParking) o;
                        listObj.add(parking);
                    }
                    else if (o.getClass().equals(oPlace.class)) {
                        oPlace place = (oPlace) o;
                        listObj.add(place);
                    }
                    else if (o.getClass().equals(oStreet.class)) {
                        oStreet street = (oStreet) o;
                        listObj.add(street);
                    } else if (o.getClass().equals(oExternalTripPoint.class)) {
                        oExternalTripPoint externalTripPoint = (oExternalTripPoint) o;
                        listObj.add(externalTripPoint);
                    } else {
                        Logger.getLogger().d(TAG, "Ignoring object of class " + o.getClass().getName());
                    }
                }
                if (msg.arg2 == 0) {
                    Logger.getLogger().d(TAG, "Performing phonetic sort");
                    Phonetic.sortListByPhoneticMatch(listObj, sStreet);
                    if (!getResources().getBoolean(R.bool.externalTripPlanner)) {
						// Items the user has picked often are moved to the front, except with an
						// external trip planner.
						historyManager.reorderODListWithBestEntriesAtFirst(listObj);
					}
                }
                // Use an intermediate list to respect the type of passing arguments
                ArrayList<IMapProximityItem> iMapProximityItems = new ArrayList<IMapProximityItem>();
                for (ISortable<?, String> stringISortable : listObj) {
                    iMapProximityItems.add((IMapProximityItem) stringISortable);
                }
                // New items are appended to the shared list, not swapped in, and the adapter is
                // then refilled with the merged, sorted list.
                synchronized (suggestions) {
                    suggestions.addAll(iMapProximityItems);
                }
                mSearchAdapter.clear();
                mSearchAdapter.addAll(iMapProximityItems);

                Logger.getLogger().d(TAG, "Adapter now have " + listObj.size() + " item(s)");
            }
        }

    };

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.accessibility_title_around_map);

		// Chooses the web mode context from the intent: trip point when an item is passed,
		// location otherwise. If the helper switches to web mode, none of the native setup runs
		// and the view fields stay null.
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey(INTENT_EXTRA_ITEM)
				? !WebModeHelper.switchToWebModeIfRequired(this, "proximity_map", "trippoint") //$NON-NLS-1$ //$NON-NLS-2$
				: !WebModeHelper.switchToWebModeIfRequired(this, "proximity_map", "location") //$NON-NLS-1$ //$NON-NLS-2$
				) {
			setContentView(R.layout.mapproximity_activity);
			
			DB = G.app.getDB();
			isSatellite = Settings.isSatellitePreferredMapType(this);
			mResources = getResources();
			stopDetailsEnabled = mResources.getBoolean(R.bool.specific_project_map_proximity_stop_details);
			streetSeparatorNumberName = mResources.getString(R.string.street_separator_number_name);
			
			// Empty-box values: any real coordinate lowers the minimum and raises the maximum.
			this.minLatitude  = Integer.MAX_VALUE;
			this.maxLatitude  = Integer.MIN_VALUE;
			this.minLongitude = Integer.MAX_VALUE;
			this.maxLongitude = Integer.MIN_VALUE;
			pointer = this;
			activity = this;
			context = this;
			focusManager = new AccessibilityFocusManager(context, this.findViewById(android.R.id.content));
			
			GradientDrawable actionBarBackgroundColor = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
							getResources()
								.getColor(R.color.background_actionbar_gradient_start),
							getResources()
								.getColor(R.color.background_actionbar_gradient_end) });

			//Initialization of ActionBar 
			actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setDisplayShowTitleEnabled(false);
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setDisplayUseLogoEnabled(false);
				actionBar.setDisplayShowHomeEnabled(false);
			
				actionBar.setBackgroundDrawable(actionBarBackgroundColor);
		    }		

			mapView= (EventAwareMapView)activity.findViewById(R.id.mapproximity_activity_map);
			// The MapView needs onCreate forwarded. getMapAsync calls onMapReady later, and most
			// of the screen is set up there.
			mapView.onCreate(savedInstanceState);
			mapView.getMapAsync(this);

			LinearLayout layout = (LinearLayout) activity.findViewById(R.id.mapproximity_activity_ll_distance);
			sb_distance = (SeekBar) activity.findViewById(R.id.mapproximity_activity_sb_distance);
			tv_distance = (TextView) activity.findViewById(R.id.mapproximity_activity_tv_distance);
			TextView tv_mapoverlay = (TextView) activity.findViewById(R.id.mapproximity_activity_tv_mapoverlay);
			TextView tv_listmarker = (TextView) activity.findViewById(R.id.mapproximity_activity_tv_listmarker);
			LinearLayout ll_message = (LinearLayout) findViewById(R.id.mapproximity_activity_ll_message);
			ImageView iv_settings = (ImageView)findViewById(R.id.mapproximity_activity_settings);
			// The measured height is read but the panel is given height 0, so it takes no space.
			ll_message.measure(0, 0);
			ll_message.getMeasuredHeight();
			int height = 0;
			ll_message.setLayoutParams(
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height)
					);

			// Inflated once. showLoading reuses this view for every loading crouton.
			crouton_loading_view = (View)activity.getLayoutInflater().inflate(R.layout.crouton_loading, null);
			TextView tv_crouton_loading = (TextView) crouton_loading_view.findViewById(R.id.crouton_loading_tv_text);
			ProgressBar pb_crouton_loading = (ProgressBar) crouton_loading_view.findViewById(R.id.crouton_loading_pb_load);

			// mode selction adresse ou arret
			ll_search = (LinearLayout)findViewById(R.id.mapproximity_activity_search_suggestions_ll);
			lv_search = (ListView)findViewById(R.id.mapproximity_activity_search_suggestions_lv);
			lv_search.setOnItemClickListener(new MapProximityOnItemClickListener());

			// Gestion de la selection
			odSelectionWSHelper = new ODSelectionWSHelper(context, DB, this);
			odSelectionWSHelper.setSegmentMode(false);
			
			iv_settings.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					IntentUtils.callExplicitIntent(activity, SettingsMapProximityActivity.class);
				}
			});
			
			requestPermission(136);
		}
	}

		
	/**
	 * Dessiner la positiondu user (carré + point)
	 */

	private void drawUserPosition(){
		drawUserPosition(0);
	}

	/**
	 * rechercher les stops satisfaisant à la proximité , les cites proches , les lieux d’intérêt et dessiner le maker 
	 */
	private void searchProximityByType(){
		searchProximityByType(false);
	}

	private void searchProximityByTypeWithoutMove(){
		searchProximityByType(true);
	}

	
	// Rebuilds the markers around the circle centre. It resets the box, places the circle, sorts
	// the enabled layers by family and runs the bike station, place and parking queries. It then
	// adds the selected item, pads the box, zooms unless bRefreshed, and posts handler after 100
	// ms to draw the new markers. Layers of other families, including stops, fall into default and
	// are not queried here.
	private void searchProximityByType(boolean bRefreshed){
		minLatitude  = Integer.MAX_VALUE;
		maxLatitude  = Integer.MIN_VALUE;
		minLongitude = Integer.MAX_VALUE;
		maxLongitude = Integer.MIN_VALUE;
		// The first call passes true, so the circle and the box follow the current radius and
		// centre without moving the camera, and the queries then use that box.
		drawSeekCircle(true);
		
		Set<ProximityLayerType> placesSet = new HashSet<ProximityLayerType>();
		Set<ProximityLayerType> bikeStationsSet = new HashSet<ProximityLayerType>();
		Set<ProximityLayerType> parkingsSet = new HashSet<ProximityLayerType>();
		
		for (ProximityLayerType proximityType : getEnableLayers()) {
			// A missing setting counts as on, so every enabled layer is queried until the user
			// turns it off.
			if(SettingsManager.getBoolean(context, proximityType.getSettingKey(), true)) {
				switch (proximityType.getFamily()) {
				case PLACES:
					placesSet.add(proximityType);
					break;
				case BIKESTATIONS:
					bikeStationsSet.add(proximityType);
					break;
				case PARKINGS:
					parkingsSet.add(proximityType);
					break;
				default:
					break;
				}
			}
		}
		
			manageBikeStationsInMap(bikeStationsSet);
			managePlacesInMap(placesSet);
			manageParkingsInMap(parkingsSet);
			
			// Uses the non-short-circuit |. The camera zooms to the circle only when there is no
			// selected item and bRefreshed is false.
			drawSeekCircle(selectedItem!=null | bRefreshed);
			drawUserPosition();
			
			//dessiner le point sélectionné et ajouter le  maker comme marquer sélectionné
			if(selectedItem != null && selectedItem.getLatitude() != null && selectedItem.getLongitude() != null){
				oPosition positionUser = getUserPosition();

				if(positionUser!=null){
					Location locationUser = new Location("");  
					locationUser.setLatitude(positionUser.getLatitude());
					locationUser.setLongitude(positionUser.getLongitude());

					Location locationPoint = new Location("");  
					locationPoint.setLatitude(Double.parseDouble(selectedItem.getLatitude()));
					locationPoint.setLongitude(Double.parseDouble(selectedItem.getLongitude()));

					selectedItem.setDistance((int)locationPoint.distanceTo(locationUser));
				}
				
				switch (selectedItem.getProximityFamily()) {
				case PLACES:
					// The selected id goes into the set of its family; STOPS and STREET items are
					// drawn but are not recorded in any set.
					listPlaces.add(selectedItem.getId());
					createProximityMarkerItem(selectedItem, ProximityFamily.PLACES);
					break;
				case BIKESTATIONS:
					listBikeStations.add(selectedItem.getId());
					createBikeStationMarkerItem((oBikeStation)selectedItem);
					break;
				case PARKINGS:
					listParkings.add(selectedItem.getId());
					createParkingMarkerItem((oParking)selectedItem);
					break;
				case STOPS:
					createProximityMarkerItem(selectedItem, ProximityFamily.STOPS);
					break;
				case STREET:
					createProximityMarkerItem(selectedItem, ProximityFamily.STREET);
					break;
				default:
					break;
				}
				
				// When the circle already filled the box, the nested min and max widen it to
				// include the selected item. For example, a box of 45180000..45200000 with an item
				// at 45210000 ends as 45180000..45210000, then 45179000..45211000 after the 1000
				// padding.
				minLatitude = Math.min(Math.min(minLatitude , (int)(Double.parseDouble(selectedItem.getLatitude()) * 1e6)), maxLatitude);
				maxLatitude = Math.max(Math.max(maxLatitude , (int)(Double.parseDouble(selectedItem.getLatitude()) * 1e6)), minLatitude);
				minLongitude = Math.min(Math.min(minLongitude, (int)(Double.parseDouble(selectedItem.getLongitude()) * 1e6)), maxLongitude);
				maxLongitude = Math.max(Math.max(maxLongitude, (int)(Double.parseDouble(selectedItem.getLongitude()) * 1e6)), minLongitude);

				minLatitude=Math.min(minLatitude, maxLatitude);
				maxLatitude=Math.max(maxLatitude, minLatitude);
				minLongitude=Math.min(minLongitude, maxLongitude);
				maxLongitude=Math.max(minLongitude, maxLongitude);
				if ( maxLatitude != Integer.MIN_VALUE &&
						minLatitude!= Integer.MAX_VALUE &&
						maxLongitude!=Integer.MIN_VALUE &&
						minLongitude != Integer.MAX_VALUE){
					minLatitude = minLatitude - 1000;
					maxLatitude = maxLatitude + 1000;
					minLongitude = minLongitude - 1000;
					maxLongitude = maxLongitude + 1000;
					if (!bRefreshed){
						zoomAnimateToSpan();
					}
					
				}
			}else{
				if ( maxLatitude != Integer.MIN_VALUE &&
						minLatitude!= Integer.MAX_VALUE &&
						maxLongitude!=Integer.MIN_VALUE &&
						minLongitude != Integer.MAX_VALUE){
					minLatitude = minLatitude - 1000;
					maxLatitude = maxLatitude + 1000;
					minLongitude = minLongitude - 1000;
					maxLongitude = maxLongitude + 1000;
					if (!bRefreshed){
						zoomAnimateToSpan();
					}
				}
			}
			// A new Handler on the main thread delays marker creation by 100 ms, so handler sees
			// all the MarkerItems this pass produced.
			Handler waithandler = new Handler();
			waithandler.postDelayed(new Runnable() {				
				@Override
				public void run() {
						handler.sendEmptyMessage(0);
				}
			},100);
	}

	// Only updates additionnalLayers and invalidates the view, so the map redraws.
	private void updateOverlayForProximityType(int proximityType, boolean isAdd){
		if(isAdd){
			additionnalLayers.add(proximityType);
		}else{
			additionnalLayers.remove(proximityType);
		}
	    mapView.invalidate();

	}

	
	/**
	 * creer les markers pour les stations de velos
	 * @param bikestation
	 */
	private void createBikeStationMarkerItem(oBikeStation bikestation){
		int distance = bikestation.getDistance();
		
		int status = -1;

		// formatage des elements composant le info-bulle
		String sDescription = "";
		oCity oCi;
		
        if(bikestation.getCity() != null){
        	oCi = bikestation.getCity();
        }
        else{
        	oCi = (oCity) DB.getCity(bikestation.getCityId());
        }
		if(oCi != null){
			sDescription += oCi.getName()+"<br>";
		}
		// A negative distance is left out. For example, 1530 becomes "1.5km" and 850 becomes
		// "850m". String.format uses the default locale, so the decimal separator can be a comma.
		if(distance >= 0){
			if(distance >= 1000){
				double dDistance = ((double)distance/(double)1000);
				String sDistance = String.format("%.1f",dDistance);
				sDescription += sDistance+"km<br>";
			}else{
				sDescription += Integer.toString(distance)+"m<br>";
			}
		}
	
		if(G.app.context.getResources().getBoolean(R.bool.specific_project_bikestation_show_availability_status)){
			boolean noStatus = (bikestation.getStatus() == null);
			int freeBikes = bikestation.getFreeBikes();
			int freePlaces = bikestation.getFreePlaces();
			int sumBikesPlaces = freeBikes + freePlaces;
			// The low threshold is level_low_bikestation percent of bikes plus places. For
			// example, 8 bikes + 12 places = 20 at 25 gives 5.0: 6 free bikes show green and 5
			// show red. Free places use green, and grey is used when there is no status.
			double d = (double)sumBikesPlaces * Integer.parseInt(context.getString(R.string.level_low_bikestation)) / (double)100;
			String sColor = "<font color='" + mResources.getColor(noStatus ? R.color.text_grey : R.color.text_number_green) + "'><b> ";
			String sBikesColor = "<font color='" + mResources.getColor(noStatus ? R.color.text_grey : (freeBikes > d ? R.color.text_number_green : R.color.text_number_red)) + "'><b> ";
			sDescription += context.getString(R.string.bikestation_activity_free_bikes) + ":";
			sDescription += sBikesColor;
			sDescription += noStatus ? context.getString(R.string.parking_activity_no_availability_data) : Integer.toString(bikestation.getFreeBikes());
			sDescription += "</b></font><br>";
			sDescription += context.getString(R.string.bikestation_activity_free_places) + ":";
			sDescription += sColor;
			sDescription += noStatus ? context.getString(R.string.parking_activity_no_availability_data) : Integer.toString(bikestation.getFreePlaces());
			sDescription += "</b></font>";
		}
		
		if(bikestation.getLatitude() != null && bikestation.getLongitude() != null){
			LatLng gp = Tools.getPoint(bikestation.getLatitude(), bikestation.getLongitude());
			
			listMarkerItems.add(new MarkerItem(
			bikestation.getMapIcon(),
			gp,
			bikestation.getName(),
			sDescription,
			ProximityFamily.BIKESTATIONS,
			bikestation.getId(),			
			status
			));
		}
	}

	
	/**
	 * Creer les markers pour les parking relais
	 * @param parking
	 */
	private void createParkingMarkerItem(oParking parking){
		int distance = parking.getDistance();

		// formatage des elements composant le info-bulle
		String sDescription = "";
		oCity oCi = null;
		if(parking != null){
			oCi = (oCity) DB.getCity(parking.getCityId());
		}
		if(oCi != null){
			sDescription += oCi.getName()+"<br>";
		}

		if(distance >= 0){
			if(distance >= 1000){
				double dDistance = ((double)distance/(double)1000);
				String sDistance = String.format("%.1f",dDistance);
				sDescription += sDistance+"km<br>";
			}else{
				sDescription += Integer.toString(distance)+"m<br>";
			}
		}

		int status = -1;

		//Ajout du niveau de remplissage
		if(G.app.getResources().getBoolean(R.bool.specific_project_parking_icon_status_actived)){
			boolean noStatus = (parking.getStatus() == null);
			int freePlaces = parking.getFreePlaces();
			int carCapacity = parking.getCarCapacity();
			double dPlacesLowLevel = (double)carCapacity * Integer.parseInt(context.getString(R.string.level_low_parking)) / (double)100;
			sDescription += context.getString(R.string.parking_activity_free_places)+":";
			if(noStatus){
				sDescription += "<font color='" + mResources.getColor(R.color.text_grey) + "'><b> ";
			}else{
				if(freePlaces > dPlacesLowLevel){
					sDescription += "<font color='"+mResources.getColor(R.color.text_number_green)+"'><b> ";
				} else {
					sDescription += "<font color='"+mResources.getColor(R.color.text_number_red)+"'><b> ";
				}
			}
			sDescription += (noStatus ? context.getString(R.string.parking_activity_no_availability_data) : Integer.toString(parking.getFreePlaces()))+"</b></font>";
		}

		if(parking.getLatitude() != null && parking.getLongitude() != null){
			LatLng gp = Tools.getPoint(parking.getLatitude(), parking.getLongitude());

			listMarkerItems.add(new MarkerItem(
			parking.getMapIcon(),
			gp,
			parking.getName(),
			sDescription,
			ProximityFamily.PARKINGS,
			parking.getId(),
			status
			));
		}
	}

	
	/**
	 * Creer les markers des lieu d interet 
	 * @param item 
	 * @param family 
	 */
	private void createProximityMarkerItem(IMapProximityItem item, ProximityFamily family){
		int distance = item.getDistance();
		int status = -1;

		String name = item.getName();
		if (family == ProximityFamily.STREET && (((oStreet) item).getNumber() != null && 
				((oStreet) item).getNumber().length() > 0 && 
				!((oStreet) item).getNumber().equals("0"))){
			name = ((oStreet) item).getNumber() + streetSeparatorNumberName + name;			
		}
		
		// formatage des elements composant le info-bulle
		String sDescription = "";
		oCity oCi = null;
		if(item != null){
			oCi = (oCity) DB.getCity(item.getCityId());
		}
		if(oCi != null){
			sDescription += oCi.getName()+"<br>";
		}


		if(distance >= 0){
			if(distance >= 1000){
				double dDistance = ((double)distance/(double)1000);
				String sDistance = String.format("%.1f",dDistance);
				sDescription += sDistance+"km<br>";
			}else{
				sDescription += Integer.toString(distance)+"m<br>";
			}
		}
		
		if(item.getLatitude() != null && item.getLongitude() != null){
			LatLng gp = Tools.getPoint(item.getLatitude(), item.getLongitude());
			listMarkerItems.add(new MarkerItem(
					item.getMapIcon(),
					gp,
					name,
					sDescription,
					family,
					item.getId(),
					status));
		}
	}

	
	/**
	 * Supprimer le marker selectionne
	 */
	private void destroyStreetMarker(){
		if(selectedMarkerItem != null) {			
			listMarkerItems.remove(selectedMarkerItem);
			removeMapItem(selectedMarkerItem);
			selectedMarkerItem = null;
			selectedItem = null;
		}
	}

	// Posts to the main thread, updates the user position, and re-runs the proximity search with
	// the camera kept still.
	public void refreshData() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				G.log(this,"refreshData");
		        refreshUserPosition(0);
				searchProximityByType(true);
			}
		});
	}

	@Override
	public void refreshPosition() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				G.log(this,"refreshPosition");
				if (refreshUserPosition(0)) {
					searchProximityByType(true);
					if (trackUserPosition)
						centerOnUser(false);
				}
			}
		});
	}

	
	@Override
	public void onProviderDisabled(String provider) {
		// Nothing to do
	}

	@Override
	public void onProviderEnabled(String provider) {
		// Nothing to do
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Nothing to do
	}

	@Override
	public void onGpsStatusChanged(boolean started, int event) {
		// Nothing to do
	}

	 @Override
		public void onBackPressed() {
		 finishAndResult();
		}

	 // Removes this activity's shared entry and passes result code 40 to the parent when the
	 // screen is embedded, or to itself otherwise, before finishing with the right-to-left
	 // transition.
	 public void finishAndResult(){
		 // Removes this activity's entry, keyed by the core class name, before finishing.
		 G.del(fr.ixsator.android_v2.map.MapProximityActivity.class.getName());
		 if (getParent()==null) {
		 		setResult(40, new Intent());
		 	}else{
		 		getParent().setResult(40, new Intent());
		 	}
	 	finish();
		AnimationTool.rightTransitionAnimation(activity);
	 }

	
	/******* ActivityMethodes ***********/
	
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Every screen started from here uses request code 0. RESULT_OK ends the application
			// flow through finishApp(false). Code 160 may bring new layer types and a selected
			// item. Codes 260–300 come from the selection panels.
			if(requestCode== 0){
				if(resultCode == Activity.RESULT_OK){
					this.finishApp(false);
				}else if (resultCode == 160) {
					if (data != null) {
	    				Bundle infobunble = data.getExtras();
	    				if (infobunble != null) {
	    					int[] extraProximityTypes = infobunble.getIntArray(INTENT_EXTRA_PROXIMITY_TYPES);
	    					// New layer types wipe every layer, marker and id set, and the menu is
	    					// rebuilt, so the next search starts from an empty map.
	    					if(extraProximityTypes != null){
	    						this.layers.clear();
	    						this.invalidateOptionsMenu();
	    						
	    						this.listMarkerItems.clear();
	    						this.listPlaces.clear();
	    						this.listBikeStations.clear();
	    						this.listParkings.clear();
	    						this.listStopPoints.clear();
	    						this.removeMapItems();
	    					}
        					this.selectedItem = (IMapProximityItem) infobunble.getSerializable(INTENT_EXTRA_ITEM);

        					this.searchProximityByType();
        					this.handler.sendEmptyMessage(0);
						}
					}
				}else if(resultCode == 270 || resultCode == 260 || resultCode == 280 || resultCode == 290 || resultCode == 300){
					Bundle bundle = data.getExtras();
					
					if(bundle != null){
						// Action 1 passes true, as the departure action does, and action 2 passes
						// false. The item comes from the place table when the backing class is
						// oPlace, otherwise from the trip point lookup by type and id.
						int action = bundle.getInt("action");
						String backingClass = bundle.getString("backing_class");
						if(action == 1 || action == 2){
							int iId = bundle.getInt("point_id");
							int iType = bundle.getInt("point_type");
							
							IMapProximityItem item = null;
							if(backingClass != null && backingClass.equals(oPlace.class.getName())){
								item = (oPlace) DB.getPlace(iId); 
							}else {
								item = (IMapProximityItem) DB.getITripPoint(iType, iId);
							}
							
							if(item != null){	
								boolean isAddAction = (action == 1) ? true : false;
								updateAndSendJourney(context, item, isAddAction, journeyId );
							}
						}
						
						if(backingClass != null){
						
							Collection<Integer> idsList = null;
							if(backingClass.equals(oPlace.class.getName())){
								idsList = this.listPlaces;
							}else {
								// Picks the id set holding the changed item so that its id can be
								// dropped. Code 300 selects none, and refreshSelectedMarker then
								// only removes the marker.
								switch (resultCode) {
									case 260:
										idsList = this.listBikeStations;
										break;
									case 280:
										idsList = this.listParkings;
										break;
									case 290:
										idsList = this.listPlaces;
										break;
									case 300:
										idsList = null;
										break;
		
									default:
										break;
								}
							}
							
							if(bundle.getBoolean("favote_status_did_change")){
								this.refreshSelectedMarker(idsList);
							}
						}
					}
				}
			}
			
			// Asks the map view to lay out again after returning from another screen.
			if(mapView != null)
				mapView.requestLayout();
		}

	
		
		/**
		 * Returns the layout resid.
		 * 
		 * @return The menu layout resource ID.
		 */
		protected int getMenuLayoutResId() {
			return R.menu.menu_mapproximity_activity;
		}

		
		@Override 
		public boolean onPrepareOptionsMenu(Menu menu)
		{
		    return super.onPrepareOptionsMenu(menu);

		}

		
		// Clears the previous menu, inflates the menu and sets up the search view. It then
		// rebuilds layers from resource seeds, dropping a places layer when the database holds no
		// place for its category. An inclusive layer passes its category as the first argument and
		// an exclusive one as the second.
		@Override
		public boolean onCreateOptionsMenu(Menu menu) 
		{
			if(this.mainMenu != null)
				this.mainMenu.clear();
			this.getMenuInflater().inflate(this.getMenuLayoutResId(), menu);
			this.mainMenu = menu;	
			MenuItem typeSatellite = menu.findItem(R.id.map_type_satellite);
			typeSatellite.setChecked(this.isSatellite);
			
			// Setup SearchView
			MenuItem searchItem = menu.findItem(R.id.menu_mapproximity_search);
			this.mSearchView = (SearchView)searchItem.getActionView();
			this.setupSearchView(searchItem);
			
			this.layers.clear();
			String[] layerSeeds = this.getResources().getStringArray(R.array.mapproximity_layers);

			for(String layerSeed : layerSeeds){
				ProximityLayerType layerType = ProximityLayerType.fromStringSeed(this.context, layerSeed);
				
				/*
				 * Pour les layers de type Places
				 * Si la DB ne contient aucun point associé à la catégorie du layer
				 * je ne prend pas le layer en compte.
				 * On va donc tester le target cat et son mode (excl - incl)
				 * si le mode est INCL je passe l'arg1 et si je suis en mode EXCL je passe l'arg2
				 */
				if(layerType.getFamily() != ProximityFamily.PLACES || !this.DB.testPlacesForEmptiness(
						(layerType.isTargetCatExclusive()) ? "" : layerType.getTargetCat(), 
						(layerType.isTargetCatExclusive()) ? layerType.getTargetCat() : ""
				)){
					this.layers.add(layerType);
				}
			}
			
			return super.onCreateOptionsMenu(menu);
		}

		
		
		// Toggling satellite mode changes the map type and saves the choice. Only share, settings
		// and the home screen report true themselves, and every other item also falls through to
		// the parent.
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean result = false;
			int itemId = item.getItemId();
			
			if(itemId == R.id.menu_mapproximity_list){
				this.openPOIsList();
			}else if(itemId == R.id.map_type_satellite){
				this.isSatellite = !this.isSatellite;
				item.setChecked(this.isSatellite);
				this.gMap.setMapType((isSatellite) ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL);
				Settings.saveSatellitePreferredMapType(this, isSatellite);
			
			}else if(itemId == R.id.menu_mapproximity_search){
		        this.onSearchRequested();
			
			} else if (itemId == R.id.share) {
				this.shareMapSnapshot();
				result = true;
		    
			} else if (itemId == R.id.settings) {
				IntentUtils.callExplicitIntent(this, SettingsActivity.class);
				result = true;
			
			} else if (itemId == R.id.welcome_screen) {
				G.app.clearAllActivities();
				IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
				
				result = true;
				
			}
			
			return result || super.onOptionsItemSelected(item);
						
		}

		
		/**
		 * Open the list of POIs
		 * Use the min/max coordinates of the search circle if it exists
		 */
		private void openPOIsList() {
			Bundle infoBundle = new Bundle();
			
			if(this.mUserSearchCircle != null){
				Rect coords = Tools.getCircleMinMaxCoord(this.mUserSearchCircle, this.gMap);
					// Tools.getCircleMinMaxCoord returns the box as a Rect: bottom and top are the
					// latitude limits, and left and right are the longitude limits.
					this.minLatitude = coords.bottom;
					this.maxLatitude = coords.top;
					this.minLongitude = coords.left;
	    			this.maxLongitude = coords.right;
			}
			
			final double minLatInDouble =  (Math.min(this.minLatitude, this.maxLatitude)) / 1E6;
			final double maxLatInDouble = (Math.max(this.minLatitude, this.maxLatitude)) / 1E6;
			final double minLongInDouble =  (Math.min(this.minLongitude, this.maxLongitude)) / 1E6;
			final double maxLongInDouble =  (Math.max(this.minLongitude, this.maxLongitude)) / 1E6;
			
			if(MapProximityActivity.bTracked && this.trackedItem !=null && this.trackedItem.getLatitude() != null && this.trackedItem.getLongitude() != null){
					Location locationTracked = new Location("");
					locationTracked.setLatitude(Double.parseDouble(this.trackedItem.getLatitude()));
			        locationTracked.setLongitude(Double.parseDouble(this.trackedItem.getLongitude()));
			        
			        // For example, seek bar progress 50 becomes a 500 m list radius.
			        if(this.mSeekBarProgress >= 0)
			        	infoBundle.putSerializable(INTENT_EXTRA_MAP_PROXIMITY_ITEMS, new MapProximityListScope(this.sb_distance.getProgress()*10, locationTracked, minLatInDouble, maxLatInDouble, minLongInDouble, maxLongInDouble ));
					else
						infoBundle.putSerializable(INTENT_EXTRA_MAP_PROXIMITY_ITEMS, new MapProximityListScope(Integer.MAX_VALUE, locationTracked, minLatInDouble, maxLatInDouble, minLongInDouble, maxLongInDouble ));					
			}else if(this.mSeekBarProgress >= 0){
				infoBundle.putSerializable(INTENT_EXTRA_MAP_PROXIMITY_ITEMS, new MapProximityListScope(this.sb_distance.getProgress()*10, null, minLatInDouble, maxLatInDouble, minLongInDouble, maxLongInDouble ));
			}else{
				infoBundle.putSerializable(INTENT_EXTRA_MAP_PROXIMITY_ITEMS, new MapProximityListScope(Integer.MAX_VALUE, null, minLatInDouble, maxLatInDouble, minLongInDouble, maxLongInDouble ));
			}
			
			infoBundle.putSerializable(INTENT_EXTRA_ENABLE_LAYERS, new ArrayList<ProximityLayerType>());
			infoBundle.putSerializable(INTENT_EXTRA_VISIBLE_LAYERS, (Serializable) this.getVisibleLayers());
			
			IntentUtils.callExplicitIntentWithExtraBundle(this, MapProximityListActivity.class, infoBundle);
		}

		
		private void openFilter(){
			IntentUtils.callExplicitIntent(this, SettingsMapProximityActivity.class);
		}

		
		/**
		 * Shares a snapshot of the map with the standard subject and message
		 */
		private void shareMapSnapshot(){
				// The snapshot is taken asynchronously. The callback shares the bitmap with the
				// standard subject and message.
				GoogleMap map = this.mapView.getMap();
				
				if(map != null){
			        GoogleMap.SnapshotReadyCallback snapShotCallback = new GoogleMap.SnapshotReadyCallback() {
			            @Override
			            public void onSnapshotReady(Bitmap bmp) {
			            	Sharer.shareViewAsImage(
			            			MapProximityActivity.this, 
			            			bmp, 
			            			MapProximityActivity.this.getString(R.string.share_standard_subject), 
			            			MapProximityActivity.this.getString(R.string.share_standard_message)
	            			);
			            }
			        };
			        
			        map.snapshot(snapShotCallback);
				}
		}

		
		@Override
		public boolean onKeyDown(int keycode, KeyEvent event) {
			// Back and Escape go through onBackPressed and are reported as handled. Every other
			// key goes to the default handling.
			if (keycode == KeyEvent.KEYCODE_BACK ||
					keycode == KeyEvent.KEYCODE_ESCAPE ) {
				this.onBackPressed();
				return true;
			}		
			return super.onKeyDown(keycode, event);
		}

		@Override
		public void onResume(){
			super.onResume();
			G.del("new_intent");
			if(this.selectedMarker != null)
				this.refreshSelectedMarker(null);
			
			//=== TRAFFIC 
			this.trafficolorEnabled = SettingsManager.getBoolean(
					this.context, 
					SettingsMapProximityActivity.IS_SETTINGS_TRAFFIC_SWITCH_ON, 
					false);
			
			/** if the map grid is present **/
			if(this.gMap != null){
				this.searchProximityByTypeWithoutMove();
				
				this.loadTraffic(false);
			}
			
			this.initSpinner();
		}

		@Override
		public void onDestroy(){
			super.onDestroy();
			if(this.wsSearchTimer != null){
				this.wsSearchTimer.cancel();
			}
			if(this.wsRequest != null){
				this.wsRequest.interrupt();
			}
			if(this.threadPoolExecutor != null){
				this.threadPoolExecutor.shutdownNow();
			}
		}

		
		@SuppressLint("NewApi") 
		private void setupSearchView(MenuItem searchItem) {
			String sHint = "";

			mSearchView.setQueryHint(sHint);
			
			try {
		        Field searchField = SearchView.class.getDeclaredField("mSearchButton");
		        searchField.setAccessible(true);
		        ImageView searchBtn = ((ImageView) searchField.get(mSearchView));  
		        searchBtn.setImageResource(R.drawable.ic_action_search);          
		        searchField = SearchView.class.getDeclaredField("mSearchPlate");
		        searchField.setAccessible(true);
		        LinearLayout searchPlate = (LinearLayout) searchField.get(mSearchView);  
			} catch (NoSuchFieldException e) {
			} catch (IllegalAccessException e) {
			}
			
			mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
				
				@Override
				public boolean onQueryTextSubmit(String query) {

					// Submitting only hides the keyboard after 300 ms. Returning true stops the
					// default submit handling.
					new Handler().postDelayed(new Runnable(){
		                @Override
		                public void run() {
		                	/* On cache le clavier et le SearchView (Action Bar) */
		                	Tools.hideSoftKeyboard(
									MapProximityActivity.activity,
									MapProximityActivity.this.mSearchView);
						}
	                }, 300);
		
					return true;				    
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					
					// Empty text shows the history adapter. Otherwise filler words from the
					// words_to_remove array are removed only when they have a space on each side,
					// so "a w b" becomes "a b" but a leading "w b" stays. Spaces are then
					// collapsed and the search starts. Returning false keeps the view's default
					// behaviour.
					if(newText.length() > 0){
						sSearchText = newText;

						if(sSearchText.length() > 1){
						    CharSequence[] words = G.app.context.getResources().getTextArray(R.array.words_to_remove);
						    for(CharSequence word : words){
						        if(sSearchText.contains(" " + word + " ")){
						            sSearchText = sSearchText.replace(" "+ word+ " ", " ");
						        }
						    }
						}
						
						sSearchText = Tools.removeMultipleWhiteSpaces(sSearchText);
						  
						Tools.getStreetNamePattern(sSearchText);
						Tools.getStreetNumberPattern(sSearchText);
						
						onSearchAction(getResources().getBoolean(R.bool.journey_select_use_ws));
						
					}else{
						lv_search.setAdapter(mEmptyChoiceAdapter);
					}
					return false;
				}		
			});
			
			// Closing hides the suggestions, empties the adapter and removes the markers that came
			// from search picks.
			mSearchView.setOnCloseListener(new SearchView.OnCloseListener(){
				@Override
				public boolean onClose() {
					ll_search.setVisibility(View.GONE);
					if(mSearchAdapter != null)
						mSearchAdapter.clear();

					removeSearchedElements();
			    	
					return false;
				}
			});
			
			// Both branches show the panel. Without a suggestion the history adapter is shown
			// instead of the search results.
			mSearchView.setOnSearchClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
				    if(mSearchAdapter != null && suggestions.size()>0){
				    	ll_search.setVisibility(View.VISIBLE);
				    }else{
				    	ll_search.setVisibility(View.VISIBLE);
				    	lv_search.setAdapter(mEmptyChoiceAdapter);			    	
				    }
				}
			});

		}

		
		// Web-service ordering applies only when the resource flag is on and the helper reports
		// data.
		private boolean useWSAutocompeletion(){
			return  this.getResources().getBoolean(R.bool.map_proximity_search_use_ws) && this.odSelectionWSHelper.hasData() ;
		}

		// The web-service path goes through onWebServiceSearchAction. The local path cancels the
		// running task and any queued results, aborts the helper request and shows a "searching"
		// row. It then submits searchRunnable, or starts a helper request when web-service
		// autocompletion is on and at least one type is set.
		private void onSearchAction(boolean hasToUseWebSerice) {
			if(hasToUseWebSerice){
				
				this.onWebServiceSearchAction();
				
			}else{			
			
				bSearchActived = false;
		    	this.ll_search.setVisibility(View.VISIBLE); 
		
				if(this.runningTaskFurure != null){
					this.runningTaskFurure.cancel(true);
				}
				
				if(this.searchRunnable != null){
					searchHandler.removeCallbacks(searchRunnable);
				}
				
				
				odSelectionWSHelper.abortRunningRequest();
			    if(sSearchText.length() > 0 ) {
			    	ArrayList<IMapProximityItem> waitingSuggestions = new ArrayList<IMapProximityItem>();
			    	waitingSuggestions.add(mFakeSearchingItem);
			    	
			    	if(mSearchAdapter == null){
						mSearchAdapter = new MapProximitySearchAdapter(MapProximityActivity.this, 0,waitingSuggestions);
					}else{
						mSearchAdapter.clear();
						mSearchAdapter.addAll(waitingSuggestions);
					}
			    	
			    	lv_search.setAdapter(mSearchAdapter);

			    	//Si on n'utilise pas les WS ou si pas les bonnes infos
			    	if(!useWSAutocompeletion()){
			    		
						Logger.getLogger().d(TAG, "Launching local search");
						
						runningTaskFurure = threadPoolExecutor.submit(searchRunnable);
					
					}else if(setWSHelperParameters()){
				        
						//Launch network demand 
						odSelectionWSHelper.runNewRequest(sSearchText);
					}
				}else{
					searchHandler.sendEmptyMessage(0);
					lv_search.setAdapter(mEmptyChoiceAdapter);
			    }
			}
		}

		// Collects one type number per layer family. Stops and bike stations are included only
		// when their settings are on. Only whether the set is empty decides the result: for
		// example, a single stop layer with the stop switch off gives an empty set, false, and no
		// request.
		private boolean setWSHelperParameters(){
			ArrayList<Integer> nTypeId = new ArrayList<Integer>();
			Collection<Integer> types = new HashSet<Integer>();
			Collection<Integer> categories = new HashSet<Integer>();
			
			for(ProximityLayerType proximityType : layers){
				switch (proximityType.getFamily()) {
					case PLACES:
							types.add(2);
						break;
					case BIKESTATIONS:
							if(SettingsManager.getBoolean(
									this.context, 
									"SETTINGS_SWITCH_KEY_MAP_PROXIMITY_BIKE_STATION", 
									true))
								types.add(8);
						break;
					case PARKINGS:
							types.add(9);
						break;
					case STOPS:
							if(SettingsManager.getBoolean(
									this.context, 
									"SETTINGS_SWITCH_KEY_MAP_PROXIMITY_STOP", 
									true))
								types.add(1);
						break;
					case STREET:
							types.add(3);
						break;
					default:
						break;
				}
				
				if(!proximityType.isTargetCatExclusive()){
					categories.add(Integer.parseInt(proximityType.getTargetCat()));
				}
			}
			return (types.isEmpty()) ? false : true;
		}

		
		// Removes the street marker and every marker whose object id came from a search pick.
		// Matching is by id only, across all families.
		private void removeSearchedElements(){
			Logger.getLogger().d(getClass().getSimpleName(), "removeSearchedElements()");
			
			if( selectedMarkerItem != null){
				destroyStreetMarker();
			}
			
			if(listPointsIdsFromSearch.size() > 0){
		    	for(int objectIdToRemove : listPointsIdsFromSearch){
		    		for(MarkerItem markerItem : new ArrayList<MarkerItem>(this.listMarkerItems)){
		   	    		if(markerItem.getObjectId() == objectIdToRemove){		 
		    	    		listMarkerItems.remove(markerItem);
		    	    		
		    	    		this.removeMapItem(markerItem);    	    		
		    	    	}
		   	    	}
		    	}
			
		    	listPointsIdsFromSearch.clear();
		    	this.mapView.invalidate();
			}
		}

		
		@Override
		protected boolean isRouteDisplayed() {
			return false;
		}

	
	// Records the zoom. When the traffic switch is on and no load is in progress, it calls
	// loadTraffic, which only toggles the map's own traffic layer.
	public GoogleMap.OnCameraChangeListener getCameraChangeListener()
	{
		return new GoogleMap.OnCameraChangeListener()
		{
			@Override
			public void onCameraChange(CameraPosition position)
			{
				mPreviousZoomLevel = position.zoom;
				
				if(SettingsManager.getBoolean(context, "SETTINGS_SWITCH_KEY_MAP_PROXIMITY_TRAFFIC",true) && !loadTrafficInProgess)
					loadTraffic(gMap.getCameraPosition().zoom != mPreviousZoomLevel);
			}
		};
	}

	// Stops a running traffic request and forgets the overlay reference.
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
        super.onSaveInstanceState(savedInstanceState);

		if(httpRoadTraffic!=null)
		{
			httpRoadTraffic.interrupt();
			httpRoadTraffic = null;
		}
			
		trafficImageOverlay = null;
	}

	// The argument is not used. Traffic is shown through the map's built-in layer, switched by the
	// user setting.
	private void loadTraffic(boolean zoomLevelHasChanged)
	{
		loadGoogleMapTraffic();
	}

	private void loadGoogleMapTraffic() {
		gMap.setTrafficEnabled(trafficolorEnabled);
	}

    // Shows an open-ended info crouton and records the current bounds. It then requests a traffic
    // image sized to the view divided by trafficWsScale. Success goes to trafficLoaded. Errors go
    // to trafficLoadingError, and when interruptTrafficInProgess is set and no load is running, a
    // new load starts and the flag is cleared.
    private void loadGeoServerTrafficolor(boolean zoomLevelHasChanged)
    {
        Crouton.showText(
                (Activity)context,
                mResources.getString(R.string.mapproximity_activity_trafficolor_loading),
                Style.INFO,
                -1,
                new Configuration.Builder().setDuration(-1).build()
        );

        Projection projection = gMap.getProjection();
        if(projection!=null) visibleRegionBoundsToRespect = projection.getVisibleRegion().latLngBounds;
        if(visibleRegionBoundsToRespect!=null)
        {
            httpRoadTraffic = new HttpAsync()
            {
                @Override
                public void onSuccess()
                {
                    if(activity != null)
                    {
                        trafficLoaded(tag, response, zoomLevelHasChanged);
                        activity.setProgressBarIndeterminateVisibility(false);
                    }
                }

                @Override
                public void onError()
                {
                    trafficLoadingError(tag, exception);

                    if(activity != null)
                    {
                        activity.setProgressBarIndeterminateVisibility(false);

                        if(interruptTrafficInProgess)
                        {
							if(!loadTrafficInProgess)
                            	loadTraffic(gMap.getCameraPosition().zoom != mPreviousZoomLevel);
                            
                            interruptTrafficInProgess = false;
                        }
                    }
                }
            };

            if(activity != null) activity.setProgressBarIndeterminateVisibility(true);

            loadTrafficInProgess = true;
            httpRoadTraffic.request(WsUrl.getRoadTrafficImageServiceUrlString(
                "" + visibleRegionBoundsToRespect.southwest.longitude,
                "" + visibleRegionBoundsToRespect.southwest.latitude,
                "" + visibleRegionBoundsToRespect.northeast.longitude,
                "" + visibleRegionBoundsToRespect.northeast.latitude,
                "" + mapView.getWidth() / trafficWsScale,
                "" + mapView.getHeight() / trafficWsScale,
                mResources.getString(R.string.traffic_url_realtime_word)
            ));
        }
    }

	
	// The image is used only if the map still shows the requested bounds. Otherwise, or when
	// bounds are unknown, the load restarts. A decoded bitmap above the resource byte minimum
	// becomes a ground overlay centred on the view, with width and height in metres measured from
	// the corner distances. It replaces any previous overlay.
	public void trafficLoaded(String[] tag, byte[] response, boolean zoomLevelHasChanged)
	{
		Projection projection = gMap.getProjection();
		LatLngBounds visibleRegionBounds = null;
		if(projection!=null) visibleRegionBounds = projection.getVisibleRegion().latLngBounds;

		if(visibleRegionBounds == null || visibleRegionBoundsToRespect == null)
		{
			loadTrafficInProgess = false;
			loadTraffic(gMap.getCameraPosition().zoom != mPreviousZoomLevel);
			return;
		}
		
		if(visibleRegionBounds.equals(visibleRegionBoundsToRespect))
		{
			InputStream is = new ByteArrayInputStream(response);
			Bitmap bmp = null;
			try {
				bmp = BitmapFactory.decodeStream(is);
			} catch (Exception e) {bmp = null;}
			
			if(bmp != null && response!=null && response.length > mResources.getInteger(R.integer.map_road_traffic_min_bytes_to_accept))
			{
				LatLngBounds mapBounds = gMap.getProjection().getVisibleRegion().latLngBounds;
				
				Location northEast = new Location("");
				northEast.setLatitude(mapBounds.northeast.latitude);
				northEast.setLongitude(mapBounds.northeast.longitude);
				
				Location northWest = new Location("");
				northWest.setLatitude(mapBounds.northeast.latitude);
				northWest.setLongitude(mapBounds.southwest.longitude);
				
				Location southEast = new Location("");
				southEast.setLatitude(mapBounds.southwest.latitude);
				southEast.setLongitude(mapBounds.northeast.longitude);
				
				BitmapDescriptor fromBitmap = null;
				try
				{
					fromBitmap = BitmapDescriptorFactory.fromBitmap(bmp);
				}
				catch(Exception e)
				{
					Logger.getLogger().e(getClass().getSimpleName(), "An error occurs", e);
				}
				
				GroundOverlayOptions groundOverlayOptions = null;
				
				if(fromBitmap != null)
					groundOverlayOptions = new GroundOverlayOptions()
						.position(mapBounds.getCenter(), northEast.distanceTo(northWest), northEast.distanceTo(southEast))
						.image(fromBitmap);
						
				if(trafficImageOverlay != null)
					trafficImageOverlay.remove();
				
				if(groundOverlayOptions != null)
					trafficImageOverlay = gMap.addGroundOverlay(groundOverlayOptions);
			}
			
			Crouton.clearCroutonsForActivity(this);
			
			loadTrafficInProgess = false;
		}
		else
		{
			loadTrafficInProgess = false;
			loadTraffic(gMap.getCameraPosition().zoom != mPreviousZoomLevel);
		}
	}

	
	// Replaces any crouton with a one-second alert and releases the loading flag, so the next
	// camera change can try again.
	public void trafficLoadingError(String[] tag, Exception e)
	{
		Crouton.clearCroutonsForActivity(this);
		Crouton.showText(
				(Activity)context,
				mResources.getString(R.string.mapproximity_activity_trafficolor_loading_error),
				Style.ALERT,
				-1,
				new Configuration.Builder().setDuration(1000).build());
		
		Logger.getLogger().d("LoadTraffic","trafficLoadingError");
		
		loadTrafficInProgess = false;
	}

	// Uses the project's custom dialog when the flag is on, otherwise a builder dialog whose OK
	// button only closes it.
	public void activeAlertDialog(Activity act, String Message){
		if( getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)){
			DialogUpdate dialog = new DialogUpdate(context, R.string.dialog_popup_switch_title, R.string.dialog_popup_switch_desc,
					0, R.string.dialog_popup_ok);
			dialog.setDescText(Message);
			dialog.show();
		}
		else{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act)
					.setIcon(android.R.drawable.ic_dialog_alert)
					// set dialog message
					.setMessage(Message)
					.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int id) {
						}
					});

			alertDialogBuilder.show();
		}
	}

	public void launchDialog(int indexOverlayItem, CustomOverlayItem item)
	{
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void showMapLegend()
	{
		Legend.show(this, R.string.mapproximity_activity_legend_title, "file:///android_asset/map_caption.html");
	}

	private static void showStopDetails(final Context context, final oStop stop)
	{
		StopDetails stopDetails = new StopDetails(context, stop);
		stopDetails.showDialog();
	}

	// Picks the selection screen by family. Places and car sharing go to the bike station or
	// parking screen when the place category matches, otherwise to the place screen. Streets also
	// pass the selected marker's position. The distance is recomputed before being sent, and
	// action_category is added only when a journey end is being chosen.
	private void openInfoPanel(final IMapProximityItem proximityItem)
	{
		Logger.getLogger().d(TAG, "openInfoPanel'': " + proximityItem);
		final Class<? extends Activity> clazz;
		LatLng position = null;
		switch(proximityItem.getProximityFamily())
		{
			case BIKESTATIONS:
				clazz = MapSelectionBikeStationActivity.class;
				break;
			case CARSHARING:
			case PLACES:
				oPlace place = (oPlace) DB.getPlace(proximityItem.getId());
				if(place != null && place.getCategoryType() == context.getResources().getInteger(R.integer.category_place_bikestation))
				{
					clazz = MapSelectionBikeStationActivity.class;
				}
                else if(place != null && place.getCategoryType() == context.getResources().getInteger(R.integer.category_place_parking))
                {
                    clazz = MapSelectionParkingActivity.class;
                }
                else
				{
					clazz = MapSelectionPlaceActivity.class;
				}
				break;
			case PARKINGS:
				clazz = MapSelectionParkingActivity.class;
				break;
			case STOPS:
				clazz = MapSelectionStopActivity.class;
				break;
			case STREET:
				clazz = MapSelectionStreetActivity.class;
                if(selectedMarker!=null) {
                    position = selectedMarker.getPosition();
                }
				break;
			default:
				clazz =  null;
		}

		if(clazz != null)
		{
			final Intent intent = new Intent(context, clazz);
			Bundle bundle = new Bundle();
			bundle.putInt("poi_id", proximityItem.getId());
			bundle.putInt("journey_id", journeyId);
			setDistance(proximityItem);
			bundle.putInt("poi_distance", proximityItem.getDistance());
			if(position!=null)
				bundle.putParcelable("poi_position", position);
			bundle.putString("backing_class", proximityItem.getClass().getName());
			if(selectType == 0)
			{
				bundle.putInt("action_category", MapSelectionActionCategory.JOURNEY_START.getId());
			}
			else if(selectType == 1)
			{
				bundle.putInt("action_category", MapSelectionActionCategory.JOURNEY_ARRIVAL.getId());
			}
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
		}
	}

    // The user's own position has no database id, so it is sent as poi_id -1 with distance 0.
    private void openUserInfoPanel()
    {
        final Intent intent = new Intent(context, MapSelectionUserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("poi_id", -1);
        bundle.putInt("journey_id", journeyId);
        bundle.putInt("poi_distance", 0);
        bundle.putString("backing_class", oUserPosition.class.getName());
        if(selectType == 0)
        {
            bundle.putInt("action_category", MapSelectionActionCategory.JOURNEY_START.getId());
        }
        else if(selectType == 1)
        {
            bundle.putInt("action_category", MapSelectionActionCategory.JOURNEY_ARRIVAL.getId());
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

	// Static so the static balloon action can use it. It reads the static journeyId and starts the
	// screen from the given context, which must be an Activity.
	private static void showBikeStationDetails(final Context context, final IMapProximityItem bikeStation)
	{
		final Intent intent = new Intent(context, MapSelectionBikeStationActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("poi_id", bikeStation.getId());
		bundle.putInt("journey_id", journeyId);
		setDistance(bikeStation);
		bundle.putInt("poi_distance", bikeStation.getDistance());
		bundle.putString("backing_class", bikeStation.getClass().getName());
		intent.putExtras(bundle);
		((Activity)context).startActivityForResult(intent,0);
	}

	// Zoom and centre changes turn user tracking on only when the camera target sits on the user
	// marker. A map click forgets the selection and greys the info button. With the selection
	// panel flag, an info window click opens the panel for the selected item, or for the user
	// marker. The long touch listener is bound last.
	private void setUpMapViewListeners()
	{
		mapView.setOnTouchZoomChangedListener(new OnTouchZoomChangedListener()
		{
			@Override
			public void onZoomChanged(MapView view, float oldZoom, float newZoom)
			{
				trackUserPosition = userMarker!=null && Tools.isSamePosition(gMap.getCameraPosition().target, userMarker.getPosition());
				ivCenterOnUser.setSelected(trackUserPosition);
			}

			@Override
			public void onZoomChange(MapView view, float oldZoom, float newZoom)
			{

			}
		});

		mapView.setOnMapCenterChangedListener(new OnTouchMapCenterChangedListener() {
			@Override
			public void onMapCenterChanged(MapView view, LatLng oldCenter, LatLng newCenter) {
				G.app.log("center changed");
				trackUserPosition = userMarker != null && Tools.isSamePosition(newCenter, userMarker.getPosition());
				ivCenterOnUser.setSelected(trackUserPosition);
			}
		});

		gMap.setOnMapClickListener(new GoogleMap.OnMapClickListener()
		{
			@Override
			public void onMapClick(LatLng latLng)
			{
				if(selectedItem != null)
				{
					Logger.getLogger().d(getClass().getSimpleName(), "forget selection");
					selectedItem = null;
				}

				if(context.getResources().getBoolean(R.bool.mapproximity_use_selection_panel) && ivInfoPanelAccess != null)
				{
					ivInfoPanelAccess.setImageResource(R.drawable.info_disabled);
				}
			}
		});

		if(context.getResources().getBoolean(R.bool.mapproximity_use_selection_panel))
		{
			gMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
			{
				@Override
				public void onInfoWindowClick(Marker marker)
				{
					if(selectedItem != null)
					{
						openInfoPanel(selectedItem);
					}
					else if(userMarker != null && selectedMarker != null && userMarker.getId().equals(selectedMarker.getId()))
					{
						Logger.getLogger().d(TAG, "Click on user marker");
						openUserInfoPanel();
					}
				}
			});
		}

		bindLongTouchListener();
	}

	// Queries stations inside the box for the layers' categories. Each station's distance is
	// measured from the tracked item or the user, and those within the radius are kept. New ids
	// get a MarkerItem, markers for ids that left the circle are removed, and the id set becomes
	// the ids found now. Distance is computed only when the user position is known; otherwise it
	// stays -1 and the station is skipped.
	private void manageBikeStationsInMap(Set<ProximityLayerType> bikeLayers) {

		Logger.getLogger().d(this.getClass().getSimpleName(), "manageBikeStationsInMap()");

		// get new bikeStations
		Cursor cBikeStations = null;
		if (bikeLayers.size() > 0) {
			double minLat = Math.min(minLatitude, maxLatitude) / 1e6;
			double maxLat = Math.max(minLatitude, maxLatitude) / 1e6;
			double minLong = Math.min(minLongitude, maxLongitude) / 1e6;
			double maxLong = Math.max(minLongitude, maxLongitude) / 1e6;
			String catIn = "";
			String catEx = "";
			for (ProximityLayerType layerType : bikeLayers) {
				if (layerType.isTargetCatExclusive()) {
					catEx += (catEx.isEmpty() ? "" : ",") + layerType.getTargetCat();
				} else {
					catIn += (catIn.isEmpty() ? "" : ",") + layerType.getTargetCat();
				}
			}
			cBikeStations = DB.getBikeStationAvailabilitiesAndPlaces(catIn, catEx, minLat, maxLat, minLong, maxLong);
		}

		ArrayList<Integer> listNewBikeStations = new ArrayList<Integer>();

		oPosition positionUser = getUserPosition();
		Location locationUser = new Location("");

		if (bTracked && trackedItem != null && trackedItem.getLatitude() != null && trackedItem.getLongitude() != null) {
			locationUser.setLatitude(Double.parseDouble(trackedItem.getLatitude()));
			locationUser.setLongitude(Double.parseDouble(trackedItem.getLongitude()));
		} else if (positionUser != null) {
			locationUser.setLatitude(positionUser.getLatitude());
			locationUser.setLongitude(positionUser.getLongitude());
		}

		if (cBikeStations != null && cBikeStations.moveToFirst()) {
			// get distance for filtering
			int selectedDistance = sb_distance.getProgress() * 10;

			// to fix bug on disabled seekbar
			if (this.mSeekBarProgress == -1) {
				selectedDistance = Integer.MAX_VALUE;
			}

			do {
				oBikeStation objBikeStation = DB.buildBikeStationFromCursor(cBikeStations);

				int distance = -1;
				objBikeStation.setDistance(distance);
				if (positionUser != null && objBikeStation.getLatitude() != null && objBikeStation.getLongitude() != null) {
					Location locationBikeStation = new Location("");
					locationBikeStation.setLatitude(Double.parseDouble(objBikeStation.getLatitude()));
					locationBikeStation.setLongitude(Double.parseDouble(objBikeStation.getLongitude()));
					distance = (int) locationBikeStation.distanceTo(locationUser);
					objBikeStation.setDistance(distance);
				}

				try {
					// A cursor without the placecityid column is logged, and the station keeps no
					// city.
					oCity city = (oCity) DB.getCity(cBikeStations.getInt(cBikeStations.getColumnIndexOrThrow("placecityid")));

					objBikeStation.setCity(city);
				} catch (IllegalArgumentException e) {
					Log.e(TAG, "exception", e);
				}

				if (distance >= 0 && distance <= selectedDistance) {
					listNewBikeStations.add(objBikeStation.getId());
					computeMinMaxLatLong(objBikeStation.getLatitude(), objBikeStation.getLongitude(), false);

					if (!listBikeStations.contains(objBikeStation.getId())) {
						listBikeStations.add(objBikeStation.getId());
						createBikeStationMarkerItem(objBikeStation);
					}
				}

			} while (cBikeStations.moveToNext());
		}
		if (cBikeStations != null)
			cBikeStations.close();

		removeAllMarkerOutSideCircle(listBikeStations, listNewBikeStations, ProximityFamily.BIKESTATIONS);

		updateCollection(listBikeStations, listNewBikeStations);

		Logger.getLogger().d(this.getClass().getSimpleName(), "listBikeStations contains " + listBikeStations.size() + " items");
	}

	// The parking categories come from the two parking switches, not from the layers. With both
	// switches off no query runs, the new list is empty, and every parking marker on the map is
	// removed.
	private void manageParkingsInMap(Set<ProximityLayerType> parkingLayers) {

		Logger.getLogger().d(this.getClass().getSimpleName(), "manageParkingsInMap()");

		// get new parkings
		Cursor cParkings = null;
		if (parkingLayers.size() > 0) {
			double minLat = Math.min(minLatitude, maxLatitude) / 1e6;
			double maxLat = Math.max(minLatitude, maxLatitude) / 1e6;
			double minLong = Math.min(minLongitude, maxLongitude) / 1e6;
			double maxLong = Math.max(minLongitude, maxLongitude) / 1e6;
			String catIn = "";
			String catEx = "";

			if (SettingsManager.getBoolean(context, "SETTINGS_SWITCH_KEY_MAP_PROXIMITY_PARKING", true)) {
				catIn += (catIn.isEmpty() ? "" : ",") + mResources.getInteger(R.integer.category_place_parking);
			}
			if (SettingsManager.getBoolean(context, "SETTINGS_SWITCH_KEY_MAP_PROXIMITY_PARK_AND_RIDE", true)) {
				catIn += (catIn.isEmpty() ? "" : ",") + mResources.getInteger(R.integer.category_place_parkandride);
			}

			if (!catIn.isEmpty())
				cParkings = DB.getParkingAvailabilitiesAndPlaces(catIn, catEx, minLat, maxLat, minLong, maxLong);
		}

		ArrayList<Integer> listNewParkings = new ArrayList<Integer>();

		oPosition positionUser = getUserPosition();
		Location locationUser = new Location("");

		if (bTracked && trackedItem != null && trackedItem.getLatitude() != null && trackedItem.getLongitude() != null) {
			locationUser.setLatitude(Double.parseDouble(trackedItem.getLatitude()));
			locationUser.setLongitude(Double.parseDouble(trackedItem.getLongitude()));
		} else if (positionUser != null) {
			locationUser.setLatitude(positionUser.getLatitude());
			locationUser.setLongitude(positionUser.getLongitude());
		}

		if (cParkings != null) {
			if (cParkings.moveToFirst()) {
				// get distance for filtering
				int selectedDistance = sb_distance.getProgress() * 10;

				// to fix bug on disabled seekbar
				if (this.mSeekBarProgress == -1) {
					selectedDistance = Integer.MAX_VALUE;
				}

				do {
					oParking objParking = DB.buildParkingFromCursor(cParkings);

					if (positionUser != null && objParking.getLatitude() != null && objParking.getLongitude() != null) {
						Location locationParking = new Location("");
						locationParking.setLatitude(Double.parseDouble(objParking.getLatitude()));
						locationParking.setLongitude(Double.parseDouble(objParking.getLongitude()));
						int distance = (int) locationParking.distanceTo(locationUser);
						objParking.setDistance(distance);
					} else {
						objParking.setDistance(-1);
					}

					if (objParking.getDistance() >= 0 && objParking.getDistance() <= selectedDistance) {
						listNewParkings.add(objParking.getId());
						computeMinMaxLatLong(objParking.getLatitude(), objParking.getLongitude(), false);
						if (!listParkings.contains(objParking.getId())) {
							listParkings.add(objParking.getId());
							createParkingMarkerItem(objParking);
						}
					}

				} while (cParkings.moveToNext());
			}
			cParkings.close();
		}

		removeAllMarkerOutSideCircle(listParkings, listNewParkings, ProximityFamily.PARKINGS);

		updateCollection(listParkings, listNewParkings);

		Logger.getLogger().d(this.getClass().getSimpleName(), "listParkings contains " + listParkings.size() + " items");
	}

	// Each layer's target category may list several ids separated by commas. For example, "3,5"
	// adds 3 and 5 to catIn. The airport category is appended when its switch is on, and catEx
	// stays empty. Without any category no query runs, and all place markers are removed.
	private void managePlacesInMap(Set<ProximityLayerType> placeLayers) {

		Logger.getLogger().d(this.getClass().getSimpleName(), "managePlacesInMap()");

		// get new places
		Cursor cPlaces = null;
		if (placeLayers.size() > 0) {
			double minLat = Math.min(minLatitude, maxLatitude) / 1e6;
			double maxLat = Math.max(minLatitude, maxLatitude) / 1e6;
			double minLong = Math.min(minLongitude, maxLongitude) / 1e6;
			double maxLong = Math.max(minLongitude, maxLongitude) / 1e6;
			String catIn = "";
			String catEx = "";
			for (ProximityLayerType layerType : placeLayers) {

				String[] targetCats = layerType.getTargetCat().split(",");
				for (String targetCat : targetCats) {

					int cat = Integer.valueOf(targetCat);

					if (SettingsManager.getBoolean(context, layerType.getSettingKey(), true)) {
						catIn += (catIn.isEmpty() ? "" : ",") + cat;
					}
				}
			}
			if (SettingsManager.getBoolean(context, "SETTINGS_SWITCH_KEY_MAP_PROXIMITY_AIRPORT", true)) {
				catIn += (catIn.isEmpty() ? "" : ",") + mResources.getInteger(R.integer.category_place_airport);
			}
			if (!catIn.isEmpty())
				cPlaces = DB.getPlaces(catIn, catEx, minLat, maxLat, minLong, maxLong);
		}

		ArrayList<Integer> listNewPlaces = new ArrayList<Integer>();

		oPosition positionUser = getUserPosition();
		Location locationUser = new Location("");

		if (bTracked && trackedItem != null && trackedItem.getLatitude() != null && trackedItem.getLongitude() != null) {
			locationUser.setLatitude(Double.parseDouble(trackedItem.getLatitude()));
			locationUser.setLongitude(Double.parseDouble(trackedItem.getLongitude()));
		} else if (positionUser != null) {
			locationUser.setLatitude(positionUser.getLatitude());
			locationUser.setLongitude(positionUser.getLongitude());
		}

		if (cPlaces != null && cPlaces.moveToFirst()) {
			// get distance for filtering
			int selectedDistance = sb_distance.getProgress() * 10;

			// to fix bug on disabled seekbar
			if (this.mSeekBarProgress == -1) {
				selectedDistance = Integer.MAX_VALUE;
			}

			do {
				oPlace objPlace = DB.buildPlaceFromCursor(cPlaces);

				if (positionUser != null && objPlace.getLatitude() != null && objPlace.getLongitude() != null) {
					Location locationPlace = new Location("");
					locationPlace.setLatitude(Double.parseDouble(objPlace.getLatitude()));
					locationPlace.setLongitude(Double.parseDouble(objPlace.getLongitude()));
					int distance = (int) locationPlace.distanceTo(locationUser);
					objPlace.setDistance(distance);
				} else {
					objPlace.setDistance(-1);
				}

				if (objPlace.getDistance() >= 0 && objPlace.getDistance() <= selectedDistance) {
					listNewPlaces.add(objPlace.getId());
					computeMinMaxLatLong(objPlace.getLatitude(), objPlace.getLongitude(), false);
					if (!listPlaces.contains(objPlace.getId())) {
						listPlaces.add(objPlace.getId());
						createProximityMarkerItem(objPlace, ProximityFamily.PLACES);
					}
				}

			} while (cPlaces.moveToNext());
		}
		if (cPlaces != null)
			cPlaces.close();

		removeAllMarkerOutSideCircle(listPlaces, listNewPlaces, ProximityFamily.PLACES);

		updateCollection(listPlaces, listNewPlaces);
	}

	/**
	 * Remove markers that are outside the proximity circle
	 * 
	 * @param listGeoPoints A set of geopoints ids (stop, parking, etc.)
	 * @param listNewGeoPoints A list of geopoints ids (stop, parking, etc.)
	 * @param proximityFamily The family of geopoints (e.g. ProximityFamily.STOPS)
	 */
	private void removeAllMarkerOutSideCircle(Collection<Integer> listGeoPoints, ArrayList<Integer> listNewGeoPoints, ProximityFamily proximityFamily) {
		for (int idGeoPoint : listGeoPoints) {
			// remove all points that are in the old list but not in
			// the new list
			if (!listNewGeoPoints.contains(idGeoPoint)) {
				// Stops at the first match, because the list was changed and iterating further
				// would fail.
				for (MarkerItem mItem : listMarkerItems) {
					if (mItem.getObjectId() == idGeoPoint && mItem.getType() == proximityFamily) {
						listMarkerItems.remove(mItem);
						removeMapItem(mItem);
						break;
					}
				}
			}
		}
	}

	// Replaces the contents rather than the object, so references to these sets elsewhere stay
	// valid.
	private void updateCollection(Collection<Integer> list, ArrayList<Integer> newList) {
		list.clear();
		list.addAll(newList);
	}

	/**
	 * Checks the place category against the user settings
	 * 
	 * @param category the category of the place
	 * @param code the code for the place category
	 * @param settingsKey the settings key in case of a visible place
	 * @return false only if the place has this category and its setting is switched off
	 */
	private boolean isHidden(int category, int code, String settingsKey) {
		return mResources.getInteger(code) != category || SettingsManager.getBoolean(context, settingsKey, true);
	}

	// Same steps as the other manage*InMap methods, applied to stops found in the box by category.
	private void manageStopsInMap(Set<ProximityLayerType> stopsLayers) {

		Logger.getLogger().d(this.getClass().getSimpleName(), "manageStopPointsInMap()");

		Logger.getLogger().d(this.getClass().getSimpleName(), "old listStopPoints contains " + listStopPoints.size() + " items");

		// get new stopPoints
		Cursor cStopPoints = null;
		if (stopsLayers.size() > 0) {
			double minLat = Math.min(minLatitude, maxLatitude) / 1e6;
			double maxLat = Math.max(minLatitude, maxLatitude) / 1e6;
			double minLong = Math.min(minLongitude, maxLongitude) / 1e6;
			double maxLong = Math.max(minLongitude, maxLongitude) / 1e6;
			String catIn = "";
			String catEx = "";
			for (ProximityLayerType layerType : stopsLayers) {
				if (layerType.isTargetCatExclusive()) {
					catEx += (catEx.isEmpty() ? "" : ",") + layerType.getTargetCat();
				} else {
					catIn += (catIn.isEmpty() ? "" : ",") + layerType.getTargetCat();
				}
			}
			cStopPoints = DB.getStopsBetweenLocation(catIn, catEx, minLat, maxLat, minLong, maxLong);
		}

		ArrayList<Integer> listNewStopPoints = new ArrayList<Integer>();

		oPosition positionUser = getUserPosition();
		Location locationUser = new Location("");

		if (bTracked && trackedItem != null && trackedItem.getLatitude() != null && trackedItem.getLongitude() != null) {
			locationUser.setLatitude(Double.parseDouble(trackedItem.getLatitude()));
			locationUser.setLongitude(Double.parseDouble(trackedItem.getLongitude()));
		} else if (positionUser != null) {
			locationUser.setLatitude(positionUser.getLatitude());
			locationUser.setLongitude(positionUser.getLongitude());
		}

		if (cStopPoints != null && cStopPoints.moveToFirst()) {
			// get distance for filtering
			int selectedDistance = sb_distance.getProgress() * 10;

			// to fix bug on disabled seekbar
			if (this.mSeekBarProgress == -1) {
				selectedDistance = Integer.MAX_VALUE;
			}

			do {
				oStop objStopPoint = DB.buildStopFromCursor(cStopPoints);

				int distance = -1;
				objStopPoint.setDistance(distance);
				if (positionUser != null) {
					Location locationStopPoint = new Location("");
					locationStopPoint.setLatitude(Double.parseDouble(objStopPoint.getLatitude()));
					locationStopPoint.setLongitude(Double.parseDouble(objStopPoint.getLongitude()));
					distance = (int) locationStopPoint.distanceTo(locationUser);
					objStopPoint.setDistance(distance);
				}

				if (distance >= 0 && distance <= selectedDistance) {
					listNewStopPoints.add(objStopPoint.getId());
					computeMinMaxLatLong(objStopPoint.getLatitude(), objStopPoint.getLongitude(), false);
					if (!listStopPoints.contains(objStopPoint.getId())) {
						listStopPoints.add(objStopPoint.getId());
						createProximityMarkerItem(objStopPoint, ProximityFamily.STOPS);
					}
				} else {
					Logger.getLogger().d(this.getClass().getSimpleName(), "point " + objStopPoint.getName() + " is outside range");
				}

			} while (cStopPoints.moveToNext());
		}
		if (cStopPoints != null)
			cStopPoints.close();
		removeAllMarkerOutSideCircle(listStopPoints, listNewStopPoints, ProximityFamily.STOPS);

		updateCollection(listStopPoints, listNewStopPoints);

		Logger.getLogger().d(this.getClass().getSimpleName(), "new listStopPoints contains " + listStopPoints.size() + " items");
	}

	// Debounces: each call drops the pending zoom and posts a new one 250 ms later, so several
	// calls in a row give one animation.
	private void zoomAnimateToSpan() {
		this.mapView.removeCallbacks(this.scheduledZoomAnim);
		this.mapView.postDelayed(this.scheduledZoomAnim, 250);
	}

	// Fits the camera to the box's four corners, converted from micro-degrees to degrees, plus the
	// selected marker matched by id, with no padding. When the animation ends, 1 zooms in one
	// step, 2 zooms out one step, and any other value does nothing more.
	private void zoomAnimateToSpan(final int zoom) {
		Logger.getLogger().d(this.getClass().getSimpleName(), "zoomAnimateToSpan(" + zoom + ")");

		LatLngBounds.Builder builder = LatLngBounds.builder().include(new LatLng(this.minLatitude / 1E6, this.minLongitude / 1E6))
				.include(new LatLng(this.maxLatitude / 1E6, this.maxLongitude / 1E6)).include(new LatLng(this.minLatitude / 1E6, this.maxLongitude / 1E6))
				.include(new LatLng(this.maxLatitude / 1E6, this.minLongitude / 1E6));

		if (selectedItem != null) {
			for (CustomMarker item : mapItems) {
				if (selectedItem.getId() == item.getObjectid()) {
					builder.include(item.getMarkerObject().getPosition());
					break;
				}
			}
		}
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

	// The flag keeps a second crouton from stacking on the first. The crouton stays until
	// hideLoading.
	private void showLoading() {
		if (!bMessageDisplayed) {
			bMessageDisplayed = true;
			crouton_loading = Crouton.make(MapProximityActivity.activity, crouton_loading_view);
			crouton_loading.setConfiguration(new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE).build());
			crouton_loading.show();
		}
	}

	private void hideLoading() {
		if (bMessageDisplayed) {
			Crouton.hide(crouton_loading);
			bMessageDisplayed = false;
		}
	}

	private boolean isLoading() {
		return bMessageDisplayed;
	}

	private void unbindLongTouchListener() {
		this.mapView.setOnMapLongTouchListener(null);
	}

	private void bindLongTouchListener() {
		this.mapView.setOnMapLongTouchListener(this.placeStreetOnLongTouchListener);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		gMap = googleMap;
		MapsInitializer.initialize(this);
		initializeAllTheUiComponent();
		mapView.postDelayed(new Runnable() {
			@Override
			public void run() {
				oPosition positionUser = getUserPosition();
				float zoom = new TypedValueWrapper(activity).getFloatValue(R.dimen.default_zoom_for_map);
				CameraPosition pos = new CameraPosition(Tools.getPoint(positionUser.getLatitude(), positionUser.getLongitude()), zoom, 0f ,0f);
				gMap.moveCamera(CameraUpdateFactory.newCameraPosition(pos));
				gMap.setMapType(isSatellite ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL);
				gMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
					@Override
					public View getInfoWindow(Marker marker) {
						View v = null;
						selectedMarker = marker;
						Logger.getLogger().d(TAG,"Selected marker: " + selectedMarker.getPosition());
						CustomMarker selectedCustomMarker = findMapItem(marker);
						MarkerItem markerItem = selectedCustomMarker != null ? selectedCustomMarker.getMarkerItem() : null;
						if(markerItem != null){
							selectedItem = getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(), markerItem.geoPoint);
						}
						if(selectedCustomMarker != null){
							boolean infoPanelMode = context.getResources().getBoolean(R.bool.mapproximity_use_selection_panel);
							v = BalloonV2Factory.getView(context, selectedCustomMarker, infoPanelMode);
							mapView.setMarkerWithInfoWindow(selectedCustomMarker, v);
							if(ivInfoPanelAccess != null){
								ivInfoPanelAccess.setImageResource(R.drawable.info);
							}
						}
						return v;
					}
					@Override
					public View getInfoContents(Marker marker) {
						return null;
					}
				});

				setUpMapViewListeners();

				/**
				 * Search all proximity
				 */
				searchProximityByType();
			}
		}, 250);

		gMap.setOnCameraChangeListener(getCameraChangeListener());
	}

	// Removes the selected marker, every copy of its MarkerItem (remove returns true while one is
	// left) and its id from the given set. The refresh that follows recreates the marker with
	// fresh data.
	private void refreshSelectedMarker(Collection<Integer> idsList){
		if(mapView.getSelectedCustomMarker() != null){
			MarkerItem markerItem = mapView.getSelectedCustomMarker().getMarkerItem();
			removeMapItem(markerItem);
			while(listMarkerItems.remove(markerItem)){}
			if(idsList != null){
				idsList.remove(markerItem.getObjectId());
			}
			refreshData();
			Logger.getLogger().d(TAG, "refreshSelectedMarker done''");
		}
	}

	// Both coordinates must be present and convertible by Tools.getPoint. Conversion failures are
	// logged and count as invalid.
	private boolean hasValidCoordinates(IMapProximityItem item){
		if(item.getLatitude() != null && item.getLongitude() != null){
			try {
				Tools.getPoint(item.getLatitude(), item.getLongitude());
				return true;
			} catch (Exception e) {
				Log.e(TAG, "exception hasValidCoordinates " + e);
			}
		}
		return false;
	}

	private void showNoCoordinatesBox(){
		if(getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)){
			DialogUpdate dialog = new DialogUpdate(context, R.string.mapproximity_activity_nocoordinates_title, R.string.mapproximity_activity_nocoordinates_text, 0, R.string.dialog_popup_ok);
			dialog.show();
		}else{
			new AlertDialog.Builder(context)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.mapproximity_activity_nocoordinates_title)
					.setMessage(R.string.mapproximity_activity_nocoordinates_text)
					.setPositiveButton(R.string.Ok, null)
					.show();
		}
	}

	// Restores the saved radius: a default of 500 gives seek bar progress 50 and the text "500m".
	// The map stays inert until handler runs. Extras set the selection, the journey context, the
	// tracked item and the layers, and the remaining setup creates the seek bar listener,
	// placeholders, buttons, executor, history and accessibility frames.
	private void initializeAllTheUiComponent(){
		int distance_default = SettingsManager.getInt(this, SETTINGS_DISTANCE_PROXIMITY, getResources().getInteger(R.integer.distance_default_proximity));
		sb_distance.setProgress(distance_default/10);
		tv_distance.setText(distance_default+"m");
		mSeekBarProgress = distance_default;

		mapView.setFocusable(false);
		mapView.setClickable(false);

		new Geocoder(context);
		int proximityType = 0;
		int[] extraProximityTypes = null;
		Bundle infobunble = getIntent().getExtras();
		if (infobunble != null) {
			proximityType = infobunble.getInt(INTENT_EXTRA_PROXIMITY_TYPE);
			extraProximityTypes = infobunble.getIntArray(INTENT_EXTRA_PROXIMITY_TYPES);
			selectedItem = (IMapProximityItem) infobunble.getSerializable(INTENT_EXTRA_ITEM);

			journeyId = infobunble.getInt("journey_id");
			// Without extras, the else branch resets the static journey context to its free
			// browsing values.
			selectType = infobunble.getInt("type")-1;

			int selectFavoriteId = infobunble.getInt(INTENT_EXTRA_PROXIMITY_FAVORITE_ID);
			int selectFavoriteServerId = infobunble.getInt(INTENT_EXTRA_PROXIMITY_FAVORITE_SERVER_ID);
			if(selectFavoriteId > 0 && selectFavoriteServerId > 0 && proximityType == 7) {
				oFavoriteStreet favoriteStreet = G.app.getDB().getFavoriteStreet(selectFavoriteId, selectFavoriteServerId);
				if(favoriteStreet != null){
					if(favoriteStreet.getLatitude() != null && favoriteStreet.getLongitude() != null && favoriteStreet.getLatitude().length()>0 && favoriteStreet.getLongitude().length()>0){
						selectedItem.setLatitude(favoriteStreet.getLatitude());
						selectedItem.setLongitude(favoriteStreet.getLongitude());
					}
				}
			}

			// An item without coordinates takes poi_position when poi_id matches its id. An item
			// still without valid coordinates shows a dialog and is not tracked.
			if (selectedItem != null){
				if(selectedItem.getLongitude() == null && selectedItem.getLatitude() == null) {
					int poidId = infobunble.getInt("poi_id");
					LatLng poiPosition = infobunble.getParcelable("poi_position");
					if(poidId == selectedItem.getId() && poiPosition != null){
						selectedItem.setLatitude(String.valueOf(poiPosition.latitude));
						selectedItem.setLongitude(String.valueOf(poiPosition.longitude));
					}
				}
				if(!hasValidCoordinates(selectedItem)){
					showNoCoordinatesBox();
				} else {
					if(infobunble.getBoolean(INTENT_EXTRA_CENTER_ON_ITEM, false)){
						trackUserPosition = false;
						bTracked = true;
						trackedItem = selectedItem;
					}
				}
			}

			// While a journey end is being chosen, long-touch markers and the user marker offer
			// only the matching action.
			if(selectType == 0){
				placeStreetOnLongTouchListener = new PlaceStreetOnLongTouch(this.departureActions);
				userActions = new BalloonAction[]{userPositionGoFromAction};
			}else if(selectType == 1){
				placeStreetOnLongTouchListener = new PlaceStreetOnLongTouch(this.arrivalActions);
				userActions = new BalloonAction[]{userPositionGoToAction};
			}
			if(journeyId > 0){
				bJourneyActived = true;
			}
			if(proximityType == 0){
				proximityType = 3;
			}
		} else {
			journeyId = 0;
			selectType = -1;
			bJourneyActived = false;
		}

		if(extraProximityTypes == null){
			additionnalLayers.add(proximityType);
		}else{
			for(int extraProximityType : extraProximityTypes){
				additionnalLayers.add(extraProximityType);
			}
		}

		sb_distance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				handler.removeCallbacksAndMessages(null);
				// Values below the minimum distance are raised to it. For example, with a minimum
				// of 100 any progress under 10 counts as 10.
				if(progress*10 < getResources().getInteger(R.integer.distance_min_proximity))
					progress = getResources().getInteger(R.integer.distance_min_proximity)/10;

				isSeekBarGoesUp = mSeekBarProgress < (progress*10);

				// The threshold is distance_max_proximity / 5 metres. With a maximum of 2000, a
				// change of more than 400 m redraws the circle at once and schedules a search.
				// Smaller changes only update the label and the saved setting, and
				// mSeekBarProgress keeps its old value until the drag ends.
				if(Math.abs(mSeekBarProgress-(progress*10)) > (getResources().getInteger(R.integer.distance_max_proximity)*10*2/100)){
					mSeekBarProgress = progress * 10;
					tv_distance.setText(Integer.toString(mSeekBarProgress) + "m");
					SettingsManager.saveInt(context, MapProximityActivity.SETTINGS_DISTANCE_PROXIMITY, mSeekBarProgress);

					destroyStreetMarker();
					drawSeekCircle(false);					
					mapView.removeCallbacks(scheduledProximityRefresh);
					mapView.postDelayed(scheduledProximityRefresh, 500);
				}else{
					tv_distance.setText(Integer.toString(progress*10) + "m");
					SettingsManager.saveInt(context, MapProximityActivity.SETTINGS_DISTANCE_PROXIMITY, progress*10);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				selectedItem = null;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				handler.removeCallbacksAndMessages(null);
				destroyStreetMarker();
				// Releasing the seek bar always runs a full search that moves the camera.
				searchProximityByType(false);
			}
		});

		mLimitTo = mResources.getInteger(R.integer.quick_search_limit_to);
		mOneLimitTo = mResources.getInteger(R.integer.quick_search_one_limit_to);

		mFakeAddressSearchingItem.setName(mResources.getString(R.string.mapproximity_activity_address_search_in_progress));
		mFakeAddressNoResultIem.setName(mResources.getString(R.string.mapproximity_activity_address_search_no_result));
		// All four placeholders share the reserved id, which the item click listener checks to
		// ignore them.
		mFakeAddressSearchingItem.setId(-1454554);
		mFakeAddressNoResultIem.setId(-1454554);

		mFakeSearchingItem.setName(mResources.getString(R.string.mapproximity_activity_search_in_progress));
		mFakeNoResultIem.setName(mResources.getString(R.string.mapproximity_activity_search_no_result));
		mFakeSearchingItem.setId(-1454554);
		mFakeNoResultIem.setId(-1454554);

		ivCenterOnUser = (ImageView) findViewById(R.id.centerOnUserButton);
		ivCenterOnUser.setSelected(trackUserPosition);
		ivCenterOnUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap stops centring on a tracked item and re-runs the search around the user.
				// It then centres on the user and flips the button state against its state before
				// the tap.
				wizardController.displayLocationDialog(activity, context);
				ImageView iv = ((ImageView) v);


				if (bTracked) {
					bTracked = false;
					trackedItem = null;
					searchProximityByType();
				}
				centerOnUser(false);
				trackUserPosition = !v.isSelected();
				iv.setSelected(trackUserPosition = (v.isSelected() ? false : true));
			}
		});

		// The scale is taken from the mobile-data resource when on mobile data, otherwise from the
		// wifi resource.
		trafficWsScale = DataTool.checkDataConnectionState(MapProximityActivity.this) && DataTool.checkMobileConnectionState(MapProximityActivity.this) ? mResources.getInteger(R.integer.traffic_ws_scale_data) : mResources.getInteger(R.integer.traffic_ws_scale_wifi);
		if (trafficWsScale <= 0) {
			trafficWsScale = 2;
		}

		threadPoolExecutor = Executors.newSingleThreadExecutor();

		// History of picked origins and destinations, including physical stops. The empty-choice
		// adapter starts with the most used entries.
		historyManager = new JourneyODHistoryManager(context, 0, 0, 0, null);
		historyManager.wantPhysicalStops(true);

		mEmptyChoiceAdapter = new SelectAdapter2(MapProximityActivity.activity, R.layout.journeyselect_display, historyManager, R.color.custom_sugestion_text_color);
		mEmptyChoiceAdapter.addAll( historyManager.getMostUsedODs() );

		// Keyed by the core class name, under which the parking availability service looks it up.
		G.set(fr.ixsator.android_v2.map.MapProximityActivity.class.getName(), this);
		// Registers for GPS service callbacks, which arrive in refreshPosition.
		G.addServiceCallBack(this);

		// These frames are optional layout views, looked up by name. Each is hidden unless an
		// accessibility input method runs, except the centre-on-user frame, which is always
		// focusable and forwards clicks.
		int flListAccessId = context.getResources().getIdentifier("mapproximity_activity_fl_list_access", "id", context.getPackageName());
		if(flListAccessId > 0){
			FrameLayout flListAccess = (FrameLayout) this.findViewById(flListAccessId);
			if(flListAccess != null){
				if(!InputMethodHelper.accessibilityIMEisRunning(context)){
					flListAccess.setVisibility(View.GONE);
				}else{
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

		int flInfoPanelAccessId = context.getResources().getIdentifier("mapproximity_activity_fl_info_panel", "id", context.getPackageName());
		if(flInfoPanelAccessId > 0){
			FrameLayout flInfoPanelAccess = (FrameLayout) this.findViewById(flInfoPanelAccessId);
			if(flInfoPanelAccess != null){
				if(!InputMethodHelper.accessibilityIMEisRunning(context)){
					flInfoPanelAccess.setVisibility(View.GONE);
				}else{
					focusManager.addView(flInfoPanelAccess);
					flInfoPanelAccess.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(selectedItem!=null){
								openInfoPanel(selectedItem);
							}
						}
					});
					ivInfoPanelAccess = (ImageView) flInfoPanelAccess.getChildAt(0);
				}
			}
		}
		
		int flCenterOnUserId = context.getResources().getIdentifier("mapproximity_activity_fl_centerOnUser", "id", context.getPackageName());
		if(flCenterOnUserId > 0){
			FrameLayout flCenterOnUser = (FrameLayout) this.findViewById(flCenterOnUserId);
			if(flCenterOnUser != null){
				focusManager.addView(flCenterOnUser);
				flCenterOnUser.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ivCenterOnUser.performClick();
					}
				});	
			}
		}

		int flBackId = context.getResources().getIdentifier("mapproximity_activity_fl_back", "id", context.getPackageName());
		if(flBackId > 0){
			FrameLayout flBack = (FrameLayout) this.findViewById(flBackId);
			if(flBack != null){
				if(!InputMethodHelper.accessibilityIMEisRunning(context)){
					flBack.setVisibility(View.GONE);
				}else{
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
		focusManager .addView(ivCenterOnUser)
					.addView(sb_distance)
					.addView(tv_distance);

	}

	// Fires on the Timer thread and hands the launch to the main thread, where the request is
	// created.
	private class WSSearchLaunch extends TimerTask
	{
		private String keyword;

		WSSearchLaunch(String keyword)
		{
			super();
			this.keyword = keyword;
		}

		@Override
		public void run()
		{
			runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					wsSearchLaunch(keyword);
				}
			});
		}
	}

	private void computeMinMaxLatLong(String latitude, String longitude)
	{
		this.computeMinMaxLatLong(latitude, longitude,true);
	}

	// Widens the box to include the point. With addSpace each call pads every side by 1000 again.
	// For example, a first point at 45.1885 from an empty box gives 45188500 for both limits, then
	// 45187500..45189500.
	private void computeMinMaxLatLong(String latitude, String longitude, boolean addSpace)
	{
		if (latitude != null && longitude != null)
		{
			minLatitude  = Math.min((int) (Double.parseDouble(latitude) * 1E6), minLatitude);
			maxLatitude  = Math.max((int) (Double.parseDouble(latitude) * 1E6), maxLatitude);
			minLongitude = Math.min((int) (Double.parseDouble(longitude) * 1E6), minLongitude);
			maxLongitude = Math.max((int) (Double.parseDouble(longitude) * 1E6), maxLongitude);
			if(addSpace)
			{
				minLatitude -= 1000;
				maxLatitude += 1000;
				minLongitude -= 1000;
				maxLongitude += 1000;
			}
		}
	}

	// Centres the circle on the tracked item while tracking, otherwise on the user. The circle is
	// created once and then moved and resized, and the box is copied from its bounds. A negative
	// radius leaves the circle and the box unchanged.
	private void drawSeekCircle(boolean bUnspanTarget)
	{
		oPosition positionUser = getUserPosition();
		LatLng geoPointUserPosition = Tools.getPoint(positionUser.getLatitude(), positionUser.getLongitude());
		if(bTracked && trackedItem != null)
		{
			geoPointUserPosition =  Tools.getPoint(trackedItem.getLatitude(), trackedItem.getLongitude());
		}
		if ((mSeekBarProgress >= 0))
		{
			if (mUserSearchCircle == null)
			{
				mUserSearchCircle = gMap.addCircle(new CircleOptions().center(geoPointUserPosition).radius(mSeekBarProgress).fillColor(getResources().getColor(R.color.circle_user_position_fill)).strokeColor(getResources().getColor(R.color.circle_user_position_stroke)));
			}
			else
			{
				mUserSearchCircle.setCenter(geoPointUserPosition);
				mUserSearchCircle.setRadius(mSeekBarProgress);
			}
			Rect coords = Tools.getCircleMinMaxCoord(mUserSearchCircle, gMap);
			this.minLatitude = coords.bottom;
			this.maxLatitude = coords.top;
			this.minLongitude = coords.left;
			this.maxLongitude = coords.right;

			if (!bUnspanTarget)
			{
				zoomAnimateToSpan(); // Animation de la camera vers la cible
			}
		}
	}

	@Override
	protected int getMapActivityType()
	{
		return 0;
	}

	@Override
	public void onTripPointsReady()
	{
	}

	
	/**
	 * Remplace les suggestions par les points recus et previent le searchHandler.
	 */
	@Override
	public void newTripPointsSegment(List<Object> tripPoints)
	{
		// Each segment replaces the shared suggestions. Setting bSearchActived before notifying
		// makes an empty segment show "no result".
		List<IMapProximityItem> _suggestions = new ArrayList<IMapProximityItem>(tripPoints.size());
		for(Object tripPoint: tripPoints)
		{
			_suggestions.add((IMapProximityItem)tripPoint);
		}
		synchronized (suggestions) {
			suggestions.clear();
			suggestions.addAll(_suggestions);
		}
		bSearchActived = true;
		searchHandler.sendEmptyMessage(0);
	}

	@Override
	public void onNewRequestStarting()
	{
	}

	@Override
	public void onRequestCompleted()
	{
	}

	@Override
	public void onRequestError(Exception exception)
	{
	}

	@Override
	public void onRequestInterrupted()
	{
	}

	private void displayAroundPosition(CustomMarker cOverlayItem)
	{
		this.displayAroundPosition(cOverlayItem,false);
	}

	// Makes the marker's item the centre of the circle, at the marker's position, and stops
	// following the user. A silent call keeps selectedItem. The refresh keeps the camera still and
	// is followed by a debounced zoom. It works on the static activity instance.
	private void displayAroundPosition(CustomMarker cOverlayItem, boolean silent)
	{
		if(cOverlayItem != null)
		{
			MarkerItem markerItem = cOverlayItem.getMarkerItem();
			if(markerItem != null)
			{
				IMapProximityItem proximityItem = getIMapProximityItemFromTypeAndId(markerItem.getType(),markerItem.getObjectId(),markerItem.geoPoint);
				if(proximityItem!=null)
				{
					bTracked = true;
					((MapProximityActivity) activity).trackUserPosition = false;
					((MapProximityActivity) activity).ivCenterOnUser.setSelected(false);
					((MapProximityActivity) activity).trackedItem = proximityItem;
					((MapProximityActivity) activity).trackedItem.setLatitude(String.valueOf(markerItem.geoPoint.latitude));
					((MapProximityActivity) activity).trackedItem.setLongitude(String.valueOf(markerItem.geoPoint.longitude));
					if(!silent)
					{
						((MapProximityActivity) activity).selectedItem	= null;
					}
					
					((MapProximityActivity) activity).searchProximityByType(true);
					((MapProximityActivity) activity).zoomAnimateToSpan(); // Zoom pour afficher les nouveaux resultats de la cible
				}
			}
		}
	}

	// Rebuilt on every resume, with two entries for list navigation.
	private void initSpinner()
    {
        ArrayList<SpinnerNavItem> navSpinner = new ArrayList<SpinnerNavItem>();
        navSpinner.add(new SpinnerNavItem(context.getString(R.string.menu_poi)));
        navSpinner.add(new SpinnerNavItem(context.getString(R.string.menu_stop)));
         
        ActionBarNavigationAdapter adapterSpinner = new ActionBarNavigationAdapter(getApplicationContext(), navSpinner);
         
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
         
        actionBar.setListNavigationCallbacks(adapterSpinner, this);
    }

     
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId)
	{
		boolean bChange = false;
		// Starts the other map screen only when the adapter reports id 1, and reports the event
		// handled only then.
		if (itemId == 1)
		{
			startActivity( MapProximityTrActivity.class );
			bChange = true;
		}
		return bChange;
	}

    // Clears the shared new_intent entry, starts the screen with request code 0 and plays the left
    // transition.
    private void startActivity(Class activity)
    {
		Intent intent = new Intent(this, activity );
		G.set("new_intent",null);
		startActivityForResult(intent,0);
		AnimationTool.leftTransitionAnimation(this);
    }

	/**
	 * Lance la recherche locale ou Web Service sur le texte saisi
	 */
	private void onWebServiceSearchAction()
	{
		String[] accepteds = {this.getString(R.integer.category_place_bikestation), this.getString(R.integer.category_place_parkandride), this.getString(R.integer.category_place_parking)};

		// A "searching" placeholder is shown at once. The previous request, task and
		// SelectRunnable are stopped before the new one becomes the last one.
		ArrayList<IMapProximityItem> waitingSuggestions = new ArrayList<IMapProximityItem>();
		waitingSuggestions.add(mFakeSearchingItem);

		if (mSearchAdapter == null)
		{
			mSearchAdapter = new MapProximitySearchAdapter(this, 0, waitingSuggestions);
		}
		else
		{
			mSearchAdapter.clear();
			mSearchAdapter.addAll(waitingSuggestions);
		}
		lv_search.setAdapter(mSearchAdapter);

		SelectRunnable selectRunnable = new SelectRunnable(this, selectHandler, sSearchText, searchType, accepteds);

		if (wsRequest != null) {
			wsRequest.interrupt();
			wsRequest = null;
		}
		if(runningTaskFurure != null)
		{
			runningTaskFurure.cancel(true);
			runningTaskFurure = null;
		}
		if(lastSelectRunnable!= null)
		{
			lastSelectRunnable.stop();
			selectHandler.removeCallbacks(lastSelectRunnable);
		}
		lastSelectRunnable = selectRunnable;
		String keyword= Tools.removeMultipleWhiteSpaces(sSearchText);
		if (keyword.length() > 0)
		{
			switchToChoiceAdapter();
            // Without data the SelectRunnable runs locally on the executor. With data each
            // keystroke cancels the pending timer, so only the text typed last is sent once the
            // delay passes, for example 500 ms after the last key. A delay of 0 or less sends at
            // once.
            if(!hasData())
            {
                Logger.getLogger().d(TAG, "Launching local search");
                runningTaskFurure = threadPoolExecutor.submit(selectRunnable);
			}
			else
			{
				if(wsSearchTimer != null)
				{
					wsSearchTimer.cancel();
				}
				long ms = getResources().getInteger(R.integer.journey_select_ws_launch_timeout_ms);
				if(ms > 0)
				{
					wsSearchTimer = new Timer();
					wsSearchTimer.schedule(new WSSearchLaunch(keyword), ms);
					Logger.getLogger().d(TAG,  "WS search launch rescheduled in " + ms + " ms");
				}
				else
				{
					wsSearchLaunch(keyword);
					Logger.getLogger().d(TAG, "WS search directly launched");
				}
			}
		} else 
		{
			// Blank text empties the adapter, ends progress and shows the history.
			clearAdapter();
			endProgress();
			switchToHistoryAdapter();
		}
	}

	
	private void wsSearchLaunch(String keyword)
	{
		// The id is taken before the request starts and travels with its callbacks, so late
		// answers can be recognized. The keyword is URL-encoded in UTF-8.
		final long requestId = ++wsLastRequestId;
		String pointTypes = pointTypesParameter();
        String categoryIds = categoryIdsParameter();
        Logger.getLogger().d(TAG, "Launching remote search " + requestId + " / " + pointTypes);
		wsRequest = new HttpAsync()
		{

			@Override
			public void onSuccess()
			{
				jsonLoaded(tag, response, requestId);
			}

			@Override
			public void onError()
			{
				jsonError(tag, exception, requestId);
			}

		};
		try
		{
			String url = WsUrl.getTripPoints(URLEncoder.encode(keyword,"utf-8"), pointTypes, categoryIds,"");
			Logger.getLogger().d(TAG,"Request url: "+url);
			wsRequest.request(url);
		}
		catch (UnsupportedEncodingException e)
		{
			Logger.getLogger().e(this.getClass().getSimpleName(), "An error occurs", e);
		}
	}

	
	private void switchToChoiceAdapter() {
		mSearchAdapter.clear();
		lv_search.setAdapter(mSearchAdapter);
	}

	
	private void switchToHistoryAdapter() {
		lv_search.setAdapter(mEmptyChoiceAdapter);
	}

	@Override
	public void clearAdapter()
	{
		// Results go through selectHandler so that the adapter is changed on the main thread,
		// including when called from the executor.
		Message msg = Message.obtain();
		msg.arg1 = 2;
		selectHandler.sendMessage(msg);
	}

	@Override
	public void endProgress()
	{
		Message msg = Message.obtain();
		msg.arg1 = 1;
		selectHandler.sendMessage(msg);
	}

	@Override
	public ArrayList<Object> getOldList(PointType pointType)
	{
		switch (pointType)
		{
			case PLACE:
			{
				return oldListPlaces;
			}
			case STREET:
			{
				return oldListStreets;
			}
			case STOP:
			{
				return oldListStops;
			}
			case PARKING:
			{
				return oldListParkings;
			}
			case BIKE:
			{
				return oldListBikeStations;
			}

		}
		return null;
	}

	/**
	 * La glace miroir que nous presente notre ami le type ArrayList<Object>
	 * @param objectArrayList
	 * @param pointType
	 */
	@Override
	public void setOldList(ArrayList<Object> objectArrayList, PointType pointType)
	{
		switch (pointType) {
			case STOP:
				oldListStops = objectArrayList;
				break;
			case PLACE:
				oldListPlaces = objectArrayList;
				break;
			case STREET:
				oldListStreets = objectArrayList;
				break;
			case BIKE:
				oldListBikeStations = objectArrayList;
				break;
			case PARKING:
				oldListParkings = objectArrayList;
				break;
			default:
				break;
		}
	}

	private boolean hasData()
	{
		// A missing state row counts as having data.
		oState state = (oState) G.app.getDB().getState();
        return state == null || state.getData() != 0;
    }

    private void jsonLoaded(final String[] tag, final byte[] response, final long requestId)
	{
		// Drops answers older than the last one processed. For example, if answers for 11 then 10
		// arrive, 10 is ignored. Parsing of a previous answer is cancelled and stopped first.
		if (requestId <= wsLastResponseId)
		{
			Logger.getLogger().d(TAG, "Aborting process of reposne of request " + requestId + " (last: " + wsLastResponseId  + ")");
		}
		else
		{
			this.wsLastResponseId = requestId;
			if(wsResponseProcessTask != null)
			{
				wsResponseProcessTask.cancel(true);
			}
			if(wsResponseProcessRunnable != null)
			{
				wsResponseProcessRunnable.stop();
			}
			wsResponseProcessRunnable = new StoppableRunnable()
			{
				@Override
				public void stoppableRun()
				{
					try
					{
						String s = new String(response);
						if (s != null)
						{
							try
							{
								// Each trip point is converted and pushed in groups of three, so 7
								// items arrive as 3, 3 and 1, with the remainder pushed at the
								// end. An empty answer only clears the list, and a stop request
								// ends the loop early.
								JSONArray jArrayData = WSHelper.getCheckedArrayData(context, s);
								if (jArrayData != null)
								{
									Logger.getLogger().d(TAG, "Processing WS reponse: " + jArrayData.length() + " item(s): " + requestId);
									clearAdapter();
									List<Object> tripPoints	= new ArrayList<Object>();
									for (int i = 0; i < jArrayData.length(); i++)
									{
										if(isStopped())
										{
											Logger.getLogger().d(TAG, "WS reponse process interrupted: " + requestId);
											break;
										}
										JSONObject jTripPoint = jArrayData.getJSONObject(i);
										Pair<Integer, Object> obj = getTripPoint(jTripPoint);
										if (obj != null)
										{
											tripPoints.add(obj.second);
											if (tripPoints.size() == 3)
											{
												pushTripPoints(tripPoints);
												tripPoints.clear();
											}
										}
									}
									if (!tripPoints.isEmpty())
									{
										pushTripPoints(tripPoints);
									}
								}
								else if(WSHelper.isEmptyAnswer(context, s))
								{
									clearAdapter();
									Logger.getLogger().d(TAG, "WS empty reponse " + requestId);
								}
							}
							catch (Exception e)
							{
								Logger.getLogger().e(TAG, "Error reading WS response", e);
							}
						}
					}
					finally
					{
						// Progress ends only if no newer request was started meanwhile.
						if (requestId == wsLastRequestId)
						{
							endProgress();
						}
					}
				}
			};
			wsResponseProcessTask = threadPoolExecutor.submit(wsResponseProcessRunnable);
		}
	}

	private void jsonError(final String[] tag, final Exception e, final long requestId)
	{
		// A null exception means the request was aborted rather than failed.
		if(e != null)
		{
			Logger.getLogger().e(TAG, "Error waiting for WS response", e);
		}
		else
		{
			Logger.getLogger().d(TAG, "Aborted WS request: " + requestId);
		}

		if (requestId == wsLastRequestId)
		{
			endProgress();
		}
	}

	// Maps the __type field to a type number and a local object: Road gives a street (3), Place
	// goes to placeForCategory, LogicalStop gives an external point or a database stop (6), and
	// PhysicalStop gives a stop (1). Coordinates, number and length from the answer override the
	// database values when present. An id of 0 or less, an unknown type or a missing row yields
	// null.
	private Pair<Integer, Object> getTripPoint(JSONObject jTripPoint)
	{
		Object obj = null;
		int tpType = -1;
		int id = jTripPoint.optInt("Id");
		String type = jTripPoint.optString("__type");
		if (id > 0 && type != null)
		{
			if (type.equals("Road"))
			{
				tpType = 3;
				obj = DB.getStreet(id);
				if (obj != null)
				{
					String number = jTripPoint.optString("Number");
					if (!TextUtils.isEmpty(number) && !number.equals("0"))
					{
						((oStreet) obj).setNumber(number);
					}
					((oStreet) obj).setLength(jTripPoint.optInt("Length", -1));

					String sLatitude = jTripPoint.optString("Latitude");
					String sLongitude = jTripPoint.optString("Longitude");

					if (sLatitude.length() > 0)
					{
						((oStreet) obj).setLatitude(sLatitude);
					}
					if (sLongitude.length() > 0)
					{
						((oStreet) obj).setLongitude(sLongitude);
					}
				}
			}
			else if (type.equals("Place"))
			{
				return placeForCategory(id, jTripPoint.optInt("CategoryId"), jTripPoint);
			}
			else if (type.equals("LogicalStop"))
			{
				if(this.getResources().getBoolean(R.bool.externalTripPlanner))
				{
					tpType = 6;
					JSONObject jLocality = jTripPoint.optJSONObject("Locality");
					oExternalTripPoint externalTripPoint = new oExternalTripPoint();
					externalTripPoint.setId(id);
					externalTripPoint.setType(tpType);
					externalTripPoint.setName(jTripPoint.optString("Name",""));
					if(jLocality != null)
					{
						externalTripPoint.setCityName(jLocality.optString("Name",""));
					}
					else
					{
						externalTripPoint.setCityName("");
					}

					externalTripPoint.setLatitude(jTripPoint.optString("Latitude",""));
					externalTripPoint.setLongitude(jTripPoint.optString("Longitude", ""));
					externalTripPoint.setLocalityId(Integer.parseInt(jTripPoint.optString("LocalityId","0")));
					obj = externalTripPoint;
				}
				else
				{
					tpType = 6;
					obj = DB.getLogicalStop(id);
					if (obj != null)
					{
						String sLatitude = jTripPoint.optString("Latitude");
						String sLongitude = jTripPoint.optString("Longitude");

						if (sLatitude.length() > 0)
						{
							((oLogicalStop) obj).setLatitude(sLatitude);
						}
						if (sLongitude.length() > 0)
						{
							((oLogicalStop) obj).setLongitude(sLongitude);
						}
					}
				}
			}
			else if (type.equals("PhysicalStop"))
			{
				tpType = 1;
				obj = DB.getStop(id);
			}
			if (obj == null)
			{
				Logger.getLogger().e(TAG, "Object not found in db for id: " + id + " type: " + tpType, null);
			}
		}
		return obj != null ? new Pair<Integer, Object>(tpType, obj) : null;
	}

	private void pushTripPoints(List<Object> tripPoints)
	{
		// The list is copied because the caller clears it right after. arg2 1 keeps server order
		// in selectHandler.
		Message msg = Message.obtain();
		msg.obj = new ArrayList<Object>(tripPoints);
		msg.arg2 = 1;
		selectHandler.sendMessage(msg);
	}

	// To select a trip point category of place in local db
	private Pair<Integer, Object> placeForCategory(int id, int category, JSONObject jTripPoint) {
		
		// Bike station and parking categories are looked up in their own tables when searchType is
		// 0 or their own type, giving 8 or 9. Other places come from the place table, with unknown
		// intersections inserted, or become external trip points with an external planner. For
		// example, searchType 0 with the bike station category returns type 8.
		int tpType = 2;
		Object place = null;

		if ((searchType == 0 || searchType == 8) && category == getResources().getInteger(R.integer.category_place_bikestation)) {
			tpType = 8;
			place = DB.getBikeStation(id);

		} else if ((searchType == 0 || searchType == 9) && (category == getResources().getInteger(R.integer.category_place_parkandride) || category == getResources().getInteger(R.integer.category_place_parking))) {
			tpType = 9;
			place = DB.getParking(id);

		} else {
			if (!getResources().getBoolean(R.bool.externalTripPlanner)) {
				place = DB.getPlace(id);
	
				// For intersection, add in DB if not found
				if (category == getResources().getInteger(R.integer.category_place_intersection)) {

					if (place == null) {
						// insert intersection into DB
						place = insertIntersection(id, jTripPoint);
					} else {
						Logger.getLogger().d(TAG, "Found intersection: " + id + ", " + ((oPlace) place).getName());
					}
				}

			} else { // externalTripPlanner

				oExternalTripPoint externalTripPoint = new oExternalTripPoint();
				JSONObject jTripPointLocality = null;
				try {
					jTripPointLocality = jTripPoint.getJSONObject("Locality");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				externalTripPoint.setId(id);
				externalTripPoint.setType(tpType);
				externalTripPoint.setName(jTripPoint.optString("Name", ""));
				externalTripPoint.setCityName(jTripPointLocality != null ? jTripPointLocality.optString("Name", "CityName") : "CityName");
				externalTripPoint.setLatitude(jTripPoint.optString("Latitude", ""));
				externalTripPoint.setLongitude(jTripPoint.optString("Longitude", ""));
				externalTripPoint.setLocalityId(Integer.parseInt(jTripPoint.optString("LocalityId", "0")));

				place = externalTripPoint;
			}
		}

		if (place == null) {
			Logger.getLogger().e(TAG, "Place not found in db for id: " + id + " category: " + category, null);
		}

		return place != null ? new Pair<Integer, Object>(tpType, place) : null;
	}

	
	// Build pointTypes parameter depending on search type
	private String pointTypesParameter()
	{
		final String pointTypesStop = "Stop_Place";
		final String pointTypesStopDeparture = "Boarding_Position";
		final String pointTypesPlace = "Poi";
		final String pointTypesAddress = "Address";
		final String pointTypesAll = "Address|Poi";

		// searchType starts at 0, which maps to an empty filter.
		String pointTypes = "";

		switch (searchType) {
			case 0:
				pointTypes = "";
				break;
			case 1:
				pointTypes = pointTypesStopDeparture;
				break;
			case 2:
				pointTypes = pointTypesPlace;
				break;
			case 3:
			case 7:
				pointTypes = pointTypesAddress;
				break;
			case 6:
				pointTypes = pointTypesStop;
				break;
			case 8:
			case 9:
				pointTypes = pointTypesPlace;
				break;
			case 1000:
				pointTypes = pointTypesAll;
				break;
			default:
				break;
		}

		return pointTypes;
	}

	// Add categoryIds parameter if any
	private String categoryIdsParameter() {
		// Category filters apply only to the place, bike station and park-and-ride search types,
		// joined with "|".
		String categoryIds =  "";
		if (searchType == 2) {
			categoryIds = getCategoryIdsFor("place");
		} else if (searchType == 8) {
			categoryIds = getCategoryIdsFor("bikestation");
		} else if (searchType == 9) {
			categoryIds = getCategoryIdsFor("parkandride");
		}
		return categoryIds;
	}

	private String getCategoryIdsFor(String placeType) {
		return Tools.getCategoryIdsFor(context, placeType, "|");
	}

	// Insert intersection into DB
	private oPlace insertIntersection(int id, JSONObject jTripPoint) {

		// Stores the intersection as a place and as a category row, using LocalityId as its city
		// id, so later lookups find it locally.
		oPlace place = new oPlace();
		place.setId(id);
		place.setName(jTripPoint.optString("Name", ""));
		place.setCategoryType(getResources().getInteger(R.integer.category_place_intersection));
		place.setLatitude(jTripPoint.optString("Latitude", ""));
		place.setLongitude(jTripPoint.optString("Longitude", ""));
		place.setCityId(Integer.parseInt(jTripPoint.optString("LocalityId", "0")));
		DB.insertPlace(place);

		oCategoryPlace categoryPlace = new oCategoryPlace();
		categoryPlace.setId(id);
		categoryPlace.setType(getResources().getInteger(R.integer.category_place_intersection));
		DB.insertCategoryPlace(categoryPlace);

		Logger.getLogger().d(TAG, "Sucessfully added intersection: " + id + ", " + place.getName());

		return place;
	}

	// Keeps a street when its phonetic hits, counted in both the street name and the city name,
	// reach the number of phonetic search words. For example, with 2 words, one hit in the name
	// and one in the city gives 2 and the street is kept. The city id is read from column 2 and
	// the phonetic name from column 6.
	public void addStreetsInList(Cursor cStreets, ArrayList<ISortable<?, String>> list, String sortOrder, String originalSearch)
	{
		oStreet objStreet;
		oCity objCity;
		
		// In order to select the street which has the more occurrence of the searched word
		ArrayList<String> listPhoneticWords = Tools.getListPhoneticWordsPattern(originalSearch);	
		int sizePhoneticWords = listPhoneticWords.size();
		int countWordCommon;
		
		if (cStreets != null && cStreets.moveToFirst())
		{
			do
			{
				objStreet = new oStreet();			
				objStreet.setCityId(cStreets.getInt(2));
				objStreet.setNamePhonetic(cStreets.getString(6));
				objCity = objStreet.getCity();
				
				countWordCommon = 0;
				for (String phoneticW: listPhoneticWords)
				{
					if (objStreet.getNamePhonetic().contains(phoneticW))
						++countWordCommon;
					
					if (objCity.getNamePhonetic().contains(phoneticW))
						++countWordCommon;
				}
				
				if (countWordCommon >= sizePhoneticWords)
				{
					objStreet = DB.buildStreetFromCursor(cStreets);
					objStreet.setOrder(sortOrder);
					list.add(objStreet);
				}
				
			} while (cStreets.moveToNext());
		}	
		if (cStreets != null)
			cStreets.close();
	}

	
	// For a one-word query, names containing the text go to the front when they start with it and
	// to the end otherwise, and phonetic-only matches go to listPhonetic. For several words, hits
	// in name and city are counted. With words a and b: the first street with 2 hits goes to index
	// 0, making the best position 1. A later street with 2 hits is inserted at index 1, one with 1
	// hit goes to the end, and one with 0 goes to listPhonetic.
	@Override
	public void addStreetsInList(
			Cursor cStreets,
			ArrayList<ISortable<?, String>> list,
			ArrayList<ISortable<?, String>> listPhonetic,
			String sortOrder,
			String originalSearch, 
			StoppableRunnable sr)
	{
		oCity objCity;
		oStreet objStreet;
		String name, cityName;
		
		// In order to select the street which has the more occurrence of the searched word
		ArrayList<String> listPhoneticWords = Tools.getListPhoneticWordsPattern(originalSearch);	
		ArrayList<String> listWords = Tools.getListWordsPattern(originalSearch);
		int sizePhoneticWords = listPhoneticWords.size();
		int sizeWords = listWords.size();
		int countWordCommon;		
		int bestWordsPosition = 0; // List position where the first street with "bestWordsLevel" number of word(s) or more is added
		int bestWordsLevel = 0; // Level to declare a street a first one place
		
		// In order to select the street which begins with the searched word
		String s = originalSearch.toLowerCase();
		
		if (cStreets != null && cStreets.moveToFirst())
		{
			do
			{
				// Stops iterating as soon as the runnable is stopped. Items already added stay in both
				// lists.
				if (sr.isStopped())
					break;
				
				objStreet = new oStreet();
				objStreet.setCityId(cStreets.getInt(2));
				objStreet.setNamePhonetic(cStreets.getString(6));
				objCity = objStreet.getCity();

				countWordCommon = 0;
				for (String phoneticW: listPhoneticWords)
				{
					if (objStreet.getNamePhonetic() != null && objStreet.getNamePhonetic().contains(phoneticW))
						++countWordCommon;
					
					if (objCity != null && objCity.getNamePhonetic() != null && objCity.getNamePhonetic().contains(phoneticW))
						++countWordCommon;
				}
				
				if (countWordCommon > 0)
				{
					objStreet = DB.buildStreetFromCursor(cStreets);
					objStreet.setOrder(sortOrder);					
					
					name = objStreet.getName().toLowerCase();					
					cityName = (objCity != null && objCity.getName() != null) ? objCity.getName().toLowerCase() : "";
					
					// If keyword is one word
					if (sizePhoneticWords <= 1)
					{
						if (name.contains(s))
						{
							// if the first word in the name is identical, or begins with the keyword, added first
							if (name.startsWith(s) || name.startsWith(" " + s))
								list.add(0, objStreet);
							else
								// if normal phonetic word, added at the end of the list
								list.add(objStreet);
						}
						else
							listPhonetic.add(objStreet);
					}
					else
					{
						countWordCommon = 0;
						for (String word: listWords)
						{
							if (name.contains(word))
								++countWordCommon;
							
							if (cityName.contains(word))
								++countWordCommon;
						}
						
						if (countWordCommon >= sizeWords)
						{
							if (countWordCommon > bestWordsLevel)
							{
								list.add(0, objStreet);
								++bestWordsPosition;
								bestWordsLevel = countWordCommon;
							}
							else
								list.add(bestWordsPosition, objStreet);
						}
						else
							if (countWordCommon > 0)
								list.add(objStreet);
							else
								listPhonetic.add(objStreet);
					}
				}
				
			} while (cStreets.moveToNext());
		}
		if (cStreets != null)
			cStreets.close();
	}

	
	// Same ranking as the street version, reading the city id from column 1 and the phonetic name
	// from column 7.
	@Override
	public void addPlacesInList(
			Cursor cPlaces,
			ArrayList<ISortable<?, String>> list,
			ArrayList<ISortable<?, String>> listPhonetic,
			String sortOrder,
			String originalSearch, 
			StoppableRunnable sr)
	{
		oCity objCity;
		oPlace objPlace;
		String logicalName, cityName;
		
		// In order to select the place which has the more occurrence of the searched word
		ArrayList<String> listPhoneticWords = Tools.getListPhoneticWordsPattern(originalSearch);	
		ArrayList<String> listWords = Tools.getListWordsPattern(originalSearch);
		int sizePhoneticWords = listPhoneticWords.size();
		int sizeWords = listWords.size();
		int countWordCommon;
		int bestWordsPosition = 0; // List position where the first place with "bestWordsLevel" number of word(s) or more is added
		int bestWordsLevel = 0; // Level to declare a place a first one place
		
		// In order to select the place which begins with the searched word
		String s = originalSearch.toLowerCase();
		
		if (cPlaces != null && cPlaces.moveToFirst())
		{
			do
			{
				if (sr.isStopped())
					break;
				
				objPlace = new oPlace();
				objPlace.setCityId(cPlaces.getInt(1));
				objPlace.setNamePhonetic(cPlaces.getString(7));
				objCity = objPlace.getCity();
				countWordCommon = 0;

				for (String phoneticW: listPhoneticWords)
				{
					if (objPlace.getNamePhonetic() != null && objPlace.getNamePhonetic().contains(phoneticW))
						++countWordCommon;
					if (objCity != null && objCity.getNamePhonetic() != null && objCity.getNamePhonetic().contains(phoneticW))
						++countWordCommon;
				}
				
				if (countWordCommon > 0)
				{
					objPlace = DB.buildPlaceFromCursor(cPlaces);
					objPlace.setOrder(sortOrder);	
					
					logicalName = objPlace.getName().toLowerCase();
					cityName = (objCity != null && objCity.getName() != null) ? objCity.getName().toLowerCase() : "";
					
					// If keyword is one word
					if (sizePhoneticWords <= 1)
					{
						if (logicalName.contains(s))
						{
							// if the first word in the name is identical, or begins with the keyword, added first
							if (logicalName.startsWith(s) || logicalName.startsWith(" " + s))
								list.add(0, objPlace);
							else
								// if normal phonetic word, added at the end of the list
								list.add(objPlace);
						}
						else
							listPhonetic.add(objPlace);
					}
					else
					{
						countWordCommon = 0;
						for (String word: listWords)
						{
							if (logicalName.contains(word))
								++countWordCommon;
							
							if (cityName.contains(word))
								++countWordCommon;
						}
						
						if (countWordCommon >= sizeWords)
						{
							if (countWordCommon > bestWordsLevel)
							{
								list.add(0, objPlace);
								++bestWordsPosition;
								bestWordsLevel = countWordCommon;
							}
							else
								list.add(bestWordsPosition, objPlace);
						}
						else
							if (countWordCommon > 0)
								list.add(objPlace);
							else
								listPhonetic.add(objPlace);
					}
				}
			} while (cPlaces.moveToNext());
		}
		if (cPlaces != null)
			cPlaces.close();
	}

	
	// Same ranking as the street version, reading the city id from column 1 and the phonetic name
	// from column 10.
	@Override
	public void addBikeStationsInList(
			Cursor cBikeStations,
			ArrayList<ISortable<?, String>> list,
			ArrayList<ISortable<?, String>> listPhonetic,
			String sortOrder,
			String originalSearch, 
			StoppableRunnable sr)
	{
		oBikeStation objBikeStation;
		String name, cityName;
		oCity objCity;
		
		// In order to select the BikeStation which has the more occurrence of the searched word
		ArrayList<String> listPhoneticWords = Tools.getListPhoneticWordsPattern(originalSearch);	
		ArrayList<String> listWords = Tools.getListWordsPattern(originalSearch);
		int sizePhoneticWords = listPhoneticWords.size();
		int sizeWords = listWords.size();
		int countWordCommon;
		int bestWordsPosition = 0; // List position where the first BikeStation with "bestWordsLevel" number of word(s) or more is added
		int bestWordsLevel = 0; // Level to declare a BikeStation a first one BikeStation

		// In order to select the BikeStation which begins with the searched word
		String s = originalSearch.toLowerCase();

		if (cBikeStations != null && cBikeStations.moveToFirst())
		{
			do
			{
				if (sr.isStopped())
					break;

				objBikeStation = new oBikeStation();
				objBikeStation.setCityId(cBikeStations.getInt(1));
				objBikeStation.setNamePhonetic(cBikeStations.getString(10));
				objCity = objBikeStation.getCity();
				countWordCommon = 0;

				for (String phoneticW: listPhoneticWords)
				{
					if (objBikeStation.getNamePhonetic() != null && objBikeStation.getNamePhonetic().contains(phoneticW))
						++countWordCommon;
					if (objCity != null && objCity.getNamePhonetic() != null && objCity.getNamePhonetic().contains(phoneticW))
						++countWordCommon;
				}

				if (countWordCommon > 0)
				{
					objBikeStation = DB.buildBikeStationFromCursor(cBikeStations);
					objBikeStation.setOrder(sortOrder);

					name = objBikeStation.getName().toLowerCase();
					cityName = (objCity != null && objCity.getName() != null) ? objCity.getName().toLowerCase() : "";

					// If keyword is one word
					if (sizePhoneticWords <= 1)
					{
						if (name.contains(s))
						{
							// if the first word in the name is identical, or begins with the keyword, added first
							if (name.startsWith(s) || name.startsWith(" " + s))
								list.add(0, objBikeStation);
							else
								// if normal phonetic word, added at the end of the list
								list.add(objBikeStation);
						}
						else
							listPhonetic.add(objBikeStation);
					}
					else
					{
						countWordCommon = 0;
						for (String word: listWords)
						{
							if (name.contains(word))
								++countWordCommon;

							if (cityName.contains(word))
								++countWordCommon;
						}

						if (countWordCommon >= sizeWords)
						{
							// find a better matching
							if (countWordCommon > bestWordsLevel)
							{
								list.add(0, objBikeStation);
								++bestWordsPosition;
								bestWordsLevel = countWordCommon;
							}
							else
								list.add(bestWordsPosition, objBikeStation);
						}
						else
						{
							if (countWordCommon > 0)
								list.add(objBikeStation);
							else
								listPhonetic.add(objBikeStation);
						}
					}
				}
			} while (cBikeStations.moveToNext());
		}
		if (cBikeStations != null)
			cBikeStations.close();
	}

	// Same ranking as the street version, reading the city id from column 1 and the phonetic name
	// from column 12.
	@Override
	public void addParkingsInList(
			Cursor cParkings,
			ArrayList<ISortable<?, String>> list,
			ArrayList<ISortable<?, String>> listPhonetic,
			String sortOrder,
			String originalSearch, 
			StoppableRunnable sr)
	{
		oParking objParking;
		String name, cityName;
		oCity objCity;

		// In order to select the parking which has the more occurrence of the searched word
		ArrayList<String> listPhoneticWords = Tools.getListPhoneticWordsPattern(originalSearch);	
		ArrayList<String> listWords = Tools.getListWordsPattern(originalSearch);
		int sizePhoneticWords = listPhoneticWords.size();
		int sizeWords = listWords.size();
		int countWordCommon;
		int bestWordsPosition = 0; // List position where the first parking with "bestWordsLevel" number of word(s) or more is added
		int bestWordsLevel = 0; // Level to declare a parking a first one parking

		// In order to select the parking which begins with the searched word
		String s = originalSearch.toLowerCase();

		if (cParkings != null && cParkings.moveToFirst())
		{
			do
			{
				if (sr.isStopped())
					break;

				objParking = new oParking();
				objParking.setCityId(cParkings.getInt(1));
				objParking.setNamePhonetic(cParkings.getString(12));
				objCity = objParking.getCity();
				countWordCommon = 0;

				for (String phoneticW: listPhoneticWords)
				{
					if (objParking.getNamePhonetic() != null && objParking.getNamePhonetic().contains(phoneticW))
						++countWordCommon;
					if (objCity != null && objCity.getNamePhonetic() != null && objCity.getNamePhonetic().contains(phoneticW))
						++countWordCommon;
				}

				if (countWordCommon > 0)
				{
					objParking = DB.buildParkingFromCursor(cParkings);
					objParking.setOrder(sortOrder);

					name = objParking.getName().toLowerCase();
					cityName = (objCity != null && objCity.getName() != null) ? objCity.getName().toLowerCase() : "";

					// If keyword is one word
					if (sizePhoneticWords <= 1)
					{
						if (name.contains(s))
						{
							// if the first word in the name is identical, or begins with the keyword, added first
							if (name.startsWith(s) || name.startsWith(" " + s))
								list.add(0, objParking);
							else
								// if normal phonetic word, added at the end of the list
								list.add(objParking);
						}
						else
							listPhonetic.add(objParking);
					}
					else
					{
						countWordCommon = 0;
						for (String word: listWords)
						{
							if (name.contains(word))
								++countWordCommon;

							if (cityName.contains(word))
								++countWordCommon;
						}

						if (countWordCommon >= sizeWords)
						{
							// find a better matching
							if (countWordCommon > bestWordsLevel)
							{
								list.add(0, objParking);
								++bestWordsPosition;
								bestWordsLevel = countWordCommon;
							}
							else
								list.add(bestWordsPosition, objParking);
						}
						else
						{
							if (countWordCommon > 0)
								list.add(objParking);
							else
								listPhonetic.add(objParking);
						}
					}
				}
			} while (cParkings.moveToNext());
		}
		if (cParkings != null)
			cParkings.close();
	}

	public List<ProximityLayerType> getEnableLayers() {
		
		// The static list is filled only while empty, and from whatever layers this instance holds
		// at that moment. Later instances reuse it. If layers is still empty at the first call,
		// the list stays empty and the copy is tried again on the next call.
		if (enableLayers.isEmpty()) {
			for (ProximityLayerType layerType : layers) {
				final ProximityFamily family = layerType.getFamily();
	
				if (!disableFamilies.contains(family)) {
					if (layerType.getFamily() == ProximityFamily.PLACES && layerType.getTitle() == R.string.mapproximity_activity_map_display_public_places ) {
						// the public places layer is never enabled
					} else {
						enableLayers.add(layerType);
					}
				}
			}
		}
		return enableLayers;
	}

	
	public List<ProximityLayerType> getVisibleLayers() {
		
		List<ProximityLayerType> visibleLayers = new ArrayList<ProximityLayerType>();
		
		for (ProximityLayerType layerType : getEnableLayers()) {
			// Uses each layer's own default setting, where searchProximityByType treats a missing
			// setting as on.
			if (SettingsManager.getBoolean(context, layerType.getSettingKey(), layerType.getDefaultSetting())) {
				
				visibleLayers.add(layerType);
			}
		}
		return visibleLayers;
	}

    /** specific listener because we want specific actions on each family selection */
    private class MapProximityOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The markers from earlier picks are removed first, so only the latest pick stays on
            // the map.
            removeSearchedElements();

            final IMapProximityItem item = (IMapProximityItem) adapterView.getAdapter().getItem(i);
            itemToFocus = item.getId();
            selectedItem = item;
            boolean runSearch = false;

            int iType = 0;
            int iHistoryType = -1;
            int iHistoryItemId = -1;
            int iHistoryItemNumber = -1;
            String sHistoryLatitude = "";
            String sHistoryLongitude = "";

            switch (item.getProximityFamily()) {
                // Places, bike stations and parkings get their distance, a marker, a wider box and
                // an entry among the searched ids, and then trigger the camera move below.
                case PLACES:
                    SmartmovesMapActivity.setDistance(item);
                    createProximityMarkerItem(item, ProximityFamily.PLACES);
                    computeMinMaxLatLong(item.getLatitude(), item.getLongitude());
                    runSearch = true;
                    iType = 2;           // Place
                    listPointsIdsFromSearch.add(item.getId());
                    break;

                case BIKESTATIONS:
                    SmartmovesMapActivity.setDistance(item);
                    createBikeStationMarkerItem((oBikeStation) item);
                    computeMinMaxLatLong(item.getLatitude(), item.getLongitude());
                    runSearch = true;
                    iType = 8;           // Bike Station
                    listPointsIdsFromSearch.add(item.getId());
                    break;

                case PARKINGS:
                    SmartmovesMapActivity.setDistance(item);
                    createParkingMarkerItem((oParking) item);
                    computeMinMaxLatLong(item.getLatitude(), item.getLongitude());
                    runSearch = true;
                    iType = 9;           // Parking
                    listPointsIdsFromSearch.add(item.getId());
                    break;

                case STOPS:
                    oStop stop = (oStop) item;
                    if(item.getLatitude() == null)
                        item.setLatitude(stop.getLatitude());
                    if(item.getLongitude() == null)
                        item.setLongitude(stop.getLongitude());
                    SmartmovesMapActivity.setDistance(stop);
                    createProximityMarkerItem(stop, ProximityFamily.STOPS);
                    listPointsIdsFromSearch.add(stop.getId());
                    // The history entry uses the stop's logical id and type 6, and the search
                    // itself uses type 1.
                    iHistoryItemId = stop.getLogicalId();
                    iType = 1;
                    iHistoryType = 6;           // Stop
                    computeMinMaxLatLong(item.getLatitude(), item.getLongitude());
                    runSearch = true;
                    break;

                case STREET:
                    final oStreet street = (oStreet) item;
                    // Streets with the reserved placeholder id do nothing. Real streets record
                    // their coordinates and the number typed in the search text for the history. A
                    // number that cannot be parsed is logged.
                    if (street.getId() != -1454554){
                        iType = 3;           // Address
                        final oCity city = (oCity)DB.getCity(street.getCityId());
                        long parentId = street.getId();
                        String parentName = street.getName();
                        String latitude = street.getLatitude();
                        String longitude = street.getLongitude();
                        sHistoryLatitude = latitude;
                        sHistoryLongitude = longitude;
                        String sStreetNumber = Tools.getStreetNumberPattern(sSearchText);
                        if (sStreetNumber != null && sStreetNumber.length() > 0){

                            try {
                                iHistoryItemNumber = Integer.parseInt(sStreetNumber);
                            } catch (Exception e) {
                                Log.e(TAG, "exception StreetNumber", e);
                            }
                        }

                        // Street markers are placed only when this flag is on, after the address
                        // location lookup finishes.
                        if (G.app.getResources().getBoolean(R.bool.journey_select_use_ws_address_location)){
                            final GeocoderTool.GetAddressLocationAsyncTask searchLocationAsync = new GeocoderTool.GetAddressLocationAsyncTask(context);
                            searchLocationAsync.setListener(new GeocoderTool.GetAddressAsyncTaskListener<oStreet>() {
                                @Override
                                public void onPreExecute() {
                                }

                                @Override
                                public void onPostExecute(final oStreet result) {
                                    // Shared by the dialog's OK button and by direct calls with a
                                    // null dialog. It places the street marker, closes the search
                                    // and, after 100 ms, frames the street and the user with 40 dp
                                    // padding, or centres on the street alone.
                                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            if (dialogInterface != null) {
                                                dialogInterface.dismiss();
                                            }
                                            SmartmovesMapActivity.setDistance(result);
                                            createProximityMarkerItem(result, ProximityFamily.STREET);
                                            computeMinMaxLatLong(result.getLatitude(),result.getLongitude());
                                            listPointsIdsFromSearch.add(result.getId());

                                            mSearchView.onActionViewCollapsed();
                                            Tools.hideSoftKeyboard(MapProximityActivity.this,mSearchView);
                                            ll_search.setVisibility(View.GONE);
                                            mapView.postDelayed(new Runnable() {
                                                public void run() {
                                                    if (result.getLatitude() != null && result.getLongitude() != null) {
                                                        oPosition positionUser = SmartmovesMapActivity.getUserPosition();
                                                        LatLng searchPos = Tools.getPoint(result.getLatitude(), result.getLongitude());
                                                        if ((positionUser != null)) {
                                                            Logger.getLogger().d(getClass().getSimpleName(),"zoom on search result and user position");
                                                            LatLng geoPointUserPosition = Tools.getPoint(positionUser.getLatitude(), positionUser.getLongitude());
                                                            LatLngBounds bounds = null;
                                                            bounds = LatLngBounds.builder().include(searchPos).include(geoPointUserPosition).build();
                                                            gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds,Tools.convertDpToPixels(MapProximityActivity.this, 40)));
                                                        } else {
                                                            Logger.getLogger().d(getClass().getSimpleName(),"no user position, center on search");
                                                            gMap.animateCamera(CameraUpdateFactory.newLatLng(searchPos));
                                                        }
                                                    } else {
                                                        Logger.getLogger().d(getClass().getSimpleName(), "no coordinates, default zoom");
                                                        zoomAnimateToSpan(2);
                                                    }
                                                }
                                            }, 100);
                                            handler.sendEmptyMessage(0);
                                        }
                                    };
                                    // A street longer than 1000 asks for confirmation first, and
                                    // an unknown length (below 0) is fetched before the same
                                    // check. For example, 1500 shows the dialog, 800 places the
                                    // marker at once, and -1 sends a request.
                                    if (street.getLength() > 1000){
                                        DialogBox.buildAlertMessageWithTwoButtons(context, null, getResources().getString(R.string.journey_activity_street_test_case2), getResources().getString(R.string.dialog_ok_button), getResources().getString(R.string.dialog_change_button), 0, onClickListener, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        }, false);
                                    } else if (street.getLength() < 0){
                                        HttpAsync request = new HttpAsync() {

                                            @Override
                                            public void onSuccess() {
                                                try {
                                                    String json = new String(response);
                                                    if (json != null) {
                                                        try {
                                                            JSONObject jTripPoint = WSHelper.getCheckedData(context, json);
                                                            if (jTripPoint != null) {
                                                                if (jTripPoint.has("Length")) {
                                                                    street.setLength(Integer.parseInt(jTripPoint.optString("Length")));
                                                                    if (street.getLength() > 1000){
                                                                        DialogBox.buildAlertMessageWithTwoButtons(context, null, getResources().getString(R.string.journey_activity_street_test_case2), getResources().getString(R.string.dialog_ok_button), getResources().getString(R.string.dialog_change_button), 0, onClickListener, new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                                                dialogInterface.dismiss();
                                                                            }
                                                                        }, false);
                                                                    } else {
                                                                        onClickListener.onClick(null, -1);
                                                                    }
                                                                } else {
                                                                    onClickListener.onClick(null, -1);
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                            Logger.getLogger().e(TAG, "Error reading WS response", e);
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    Logger.getLogger().e(TAG, "Error reading WS response", e);
                                                }
                                            }

                                            @Override
                                            public void onError() {
                                                if (exception != null) {
                                                    Logger.getLogger().e(TAG, "Error waiting for WS response", exception);
                                                }
                                            }
                                        };

                                        String url = WsUrl.getTripPoint(street.getId() + "", "Address");
                                        // Start HTTP request
                                        Logger.getLogger().d(TAG, "Request url: " + url);
                                        request.request(url);
                                    } else {
                                        onClickListener.onClick(null, -1);
                                    }

                                }
                            });
                            searchLocationAsync.execute(new oStreet[]{street});
                        }
                    }
                    break;
            }
            // Registration runs right after the tap for every family but the placeholder rows, even
            // when a street is still being resolved or is never confirmed. For example, a stop with
            // logical id 42 is stored as (42, 6, 0, "", ""), and a street typed as "12 ..." with id 7
            // is stored as (7, 3, 12, lat, long).
            if (item.getId() != -1454554)
            historyManager.registerODnewUsage(iHistoryItemId != -1 ? iHistoryItemId : item.getId(), iHistoryType != -1 ? iHistoryType : iType, iHistoryItemNumber > 0 ?iHistoryItemNumber : 0, sHistoryLatitude,sHistoryLongitude);
            if (runSearch) {
                mSearchView.onActionViewCollapsed();
                Tools.hideSoftKeyboard(MapProximityActivity.this,mSearchView);
                ll_search.setVisibility(View.GONE);
                mapView.postDelayed(new Runnable() {
                    public void run() {
                        // Centres the camera on the picked item, or zooms out one step from the
                        // box when the item has no coordinates.
                        if (item.getLatitude() != null && item.getLongitude() != null) {
                            SmartmovesMapActivity.getUserPosition();
                            LatLng resultPos = Tools.getPoint(item.getLatitude(), item.getLongitude());
                            Logger.getLogger().d(getClass().getSimpleName(),"no user position, center on search");
                            gMap.animateCamera(CameraUpdateFactory.newLatLng(resultPos));
                        } else {
                            Logger.getLogger().d(getClass().getSimpleName(), "no coordinates, default zoom");
                            zoomAnimateToSpan(2);
                        }
                    }
                }, 100);
                handler.sendEmptyMessage(0);
            }
            // Reloads the history adapter so that the entry just registered is counted.
            mEmptyChoiceAdapter.clear();
            mEmptyChoiceAdapter.addAll(historyManager.getMostUsedODs());
        }
    }
}
