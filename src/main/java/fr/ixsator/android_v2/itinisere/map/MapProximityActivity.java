package fr.ixsator.android_v2.itinisere.map;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import fr.ixsator.android_v2.accessibility.AccessibilityFocusManager;
import fr.ixsator.android_v2.adapter.MapProximitySearchAdapter;
import fr.ixsator.android_v2.adapter.SelectAdapter2;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.api.services.IServiceGpsCallback;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.hour.HourStopPhysicalActivity;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.journey.JourneyODHistoryManager;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.map.ProximityLayerType;
import fr.ixsator.android_v2.map.SmartmovesMapActivity;
import fr.ixsator.android_v2.maptool.CustomMarker;
import fr.ixsator.android_v2.maptool.MarkerItem;
import fr.ixsator.android_v2.maptool.actions.BalloonAction;
import fr.ixsator.android_v2.maptool.actions.BalloonFavoriteImageAction;
import fr.ixsator.android_v2.maptool.actions.BalloonImageAction;
import fr.ixsator.android_v2.member.WizardController;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.ODSelectionWSHelper;
import fr.ixsator.android_v2.tool.StoppableRunnable;
import fr.ixsator.android_v2.tool.Tools;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

@SuppressLint({ "InflateParams", "DefaultLocale", "HandlerLeak" })
public class MapProximityActivity extends SmartmovesMapActivity implements OnMapReadyCallback, ODSelectionWSHelper.Delegate, ActionBar.OnNavigationListener, SelectRunnableCallback, IServiceGpsCallback {

	public static final String CTX_LOCATION = "location";
	public static final String CTX_TRIPOINT = "trippoint";
	private static final int INVALID_STREET_ID = -1454554;

	// actual activity context
	private static Activity activity = null;
	// Static, so one slot is shared by all instances; it refers to whichever instance assigned it
	// last.
	public static MapProximityActivity pointer = null;
	public static final int latPadding = 1000;
	public static final int longPadding = 1000;
	private static final String TAG = MapProximityActivity.class.getSimpleName();

	/** List of enable layers */
	public static List<ProximityLayerType> enableLayers = new ArrayList<>();

	// Computed while the class initializes, so G.app must already be set when this class first
	// loads; a null G.app there fails class loading, not just this field. The same holds for every
	// package-prefixed key below.
	public static final String INTENT_EXTRA_ITEM = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_ITEM";

	public static final String INTENT_EXTRA_ENABLE_LAYERS = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_ENABLE_LAYERS";

	public static final String INTENT_EXTRA_VISIBLE_LAYERS = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_VISIBLE_LAYERS";

	public static final String INTENT_EXTRA_CENTER_ON_ITEM = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_CENTER_ON_ITEM";

	public static final String INTENT_EXTRA_PROXIMITY_TYPE = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_PROXIMITY_TYPE";

	public static final String INTENT_EXTRA_PROXIMITY_TYPES = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_PROXIMITY_TYPES";

	public static final String INTENT_EXTRA_MAP_PROXIMITY_ITEMS = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_MAP_PROXIMITY_ITEMS";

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

	// These are static because the balloon listeners below are static anonymous classes with no
	// outer instance, so static fields are all they can read. The values are shared by every
	// instance of this activity.
	private static boolean bTracked = false;
	private static int journeyId = 0;
	private static int selectType = -1;
	private static boolean bJourneyActived = false;

	/** Uses the tapped marker as the journey departure */
	private static final BalloonImageAction goFromAction = new BalloonImageAction(R.layout.mapproximity_activity_action,
			new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Being static, this listener has no activity instance of its own; it takes the
			// context from the tapped view and the journey state from static fields.
			Logger.getLogger().d(getClass().getSimpleName(), "BalloonAction go from");
			// The view's tag must be a CustomMarker, or this cast throws ClassCastException. A
			// null tag, or a marker without a MarkerItem, makes the tap do nothing.
			CustomMarker cOverlayItem = (CustomMarker) v.getTag();
			if (cOverlayItem != null) {
				MarkerItem markerItem = cOverlayItem.getMarkerItem();
				if (markerItem != null) {							
					if (bJourneyActived) {
						// With a journey active, the existing journey journeyId is updated.
						// Otherwise a new one is sent. The true argument marks the item as the
						// departure.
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
					if (bJourneyActived) {
						// False marks the item as the arrival; otherwise this mirrors
						// goFromAction.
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
					G.set("new_intent", null);
					Bundle infobunble = new Bundle();
					// The extra key is written out in full, so it has to match, character for
					// character, the key the hours screen reads.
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
			// Unlike the other actions, this one reaches the activity through the static field
			// rather than the view's context. That field must hold a MapProximityActivity when the
			// balloon is tapped, or the cast throws ClassCastException.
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
					// The stop is read from the local database by the marker's object id. When no
					// stop is found, nothing opens.
					oStop stop = (oStop) G.app.getDB().getStop((markerItem.getObjectId()));
					if (stop != null) {
						Intent intent = Tools.createIntentByPackage(v.getContext(), StopDetailsActivity.class);
						// Both the physical and the logical id are passed. These literal keys have
						// to match the ones StopDetailsActivity reads.
						intent.putExtra("fr.ixsator.android_v2.itinisere.map.StopDetailsActivity.EXTRA_STOP_PHYSICAL_ID", stop.getId());
						intent.putExtra("fr.ixsator.android_v2.itinisere.map.StopDetailsActivity.EXTRA_STOP_LOGICAL_ID", stop.getLogicalId());
						((Activity)v.getContext()).startActivityForResult(intent, 0);
						AnimationTool.leftTransitionAnimation((Activity)v.getContext());
					}
				}
			}
		}
	}, R.drawable.informations);

	// Opens the details of the tapped bike station, building the item from the marker's type,
	// object id and position.
	public static final BalloonImageAction bikeStationDetailsAction = new BalloonImageAction(R.layout.mapproximity_activity_action,
			new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Logger.getLogger().d(getClass().getSimpleName(), "BalloonAction bike station details");
			CustomMarker cOverlayItem = (CustomMarker) v.getTag();
			if (cOverlayItem != null) {
				MarkerItem markerItem = cOverlayItem.getMarkerItem();
				if (markerItem != null) {
					IMapProximityItem proximityItem = SmartmovesMapActivity.getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(), markerItem.geoPoint);
					MapProximityActivity.showBikeStationDetails(v.getContext(), proximityItem);
				}
			}
		}
	}, R.drawable.informations);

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
	private int maxLatitude, minLatitude, maxLongitude, minLongitude;
	private int count = 0;
	private LinearLayout ll_search;
	private MapProximitySearchAdapter mSearchAdapter;
	private MarkerItem selectedMarkerItem;
	private ArrayList<MarkerItem> listMarkerItems = new ArrayList<MarkerItem>();
	private LatLng geoPointMarker;
	private int mOneLimitTo, mLimitTo, mSeekBarProgress;
	private AccessibilityFocusManager focusManager;

	// Sets of ids, so an id added more than once is kept only once.
	private Set<Integer> listStopPoints = new HashSet<Integer>();
	private Set<Integer> listPlaces = new HashSet<Integer>();
	private Set<Integer> listBikeStations = new HashSet<Integer>();
	private Set<Integer> listParkings = new HashSet<Integer>();
	private List<ProximityLayerType> layers = new ArrayList<>();
	// Copied into a new ArrayList because Arrays.asList returns a fixed-size list, where add or
	// remove would throw UnsupportedOperationException. STOPS and DISRUPTIONS start out in the
	// list.
	private final List<ProximityFamily> disableFamilies = new ArrayList<ProximityFamily>(Arrays.asList(ProximityFamily.STOPS, ProximityFamily.DISRUPTIONS));
	private SelectAdapter2 mEmptyChoiceAdapter;
	private boolean loadTrafficInProgess = false;
	private boolean interruptTrafficInProgess = false;
	private LatLngBounds visibleRegionBoundsToRespect = null;
	private HttpAsync httpRoadTraffic = null;
	private int trafficWsScale = 1;
	private GroundOverlay trafficImageOverlay = null;
	
	// -1 is not a valid map zoom level, so it marks that no zoom has been recorded yet.
	protected float mPreviousZoomLevel = -1;
	private SmartmovesDB DB = null;
	private Circle mUserSearchCircle = null;
	private IMapProximityItem selectedItem = null;
	List<Address> geocoder_addresses = null;
	private boolean bProgressResult = false;

	private String sAddressChoosen = "";
	private String sSearchText = "";
	private ArrayList<IMapProximityItem> suggestions = new ArrayList<IMapProximityItem> ();

	private ExecutorService threadPoolExecutor = null;
	private Future runningTaskFurure = null;

	private boolean bSearchActived = false;
	private Set<Integer> additionnalLayers = new HashSet<Integer>();
	// Boxed, so it has a third state, null, besides true and false. Unboxing it while it is null
	// throws NullPointerException.
	private Boolean isSeekBarGoesUp = null;
	// Blank final: every constructor has to assign it exactly once.
	private final String BUNDLE_MAP_DISPLAY_TYPE;
	private ImageView ivRefresh;
	private Animation rotationAnimation;
	private boolean stopDetailsEnabled;
	private boolean bMessageDisplayed;
	private ArrayList<Integer> listPointsIdsFromSearch;
	private boolean showStopPointMenuItem;
	private boolean showPublicPlaceMenuItem;
	private ActionBar actionBar;
	private IMapProximityItem trackedItem;
	private Crouton crouton_loading;
	private boolean trafficolorEnabled;
	private WizardController wizardController;
	private int itemToFocus;

	private Marker selectedMarker;

	// Balloon actions
	private final BalloonFavoriteImageAction favoriteAction;
	// Unlike the static actions above, these are per-instance blank finals, so every constructor
	// has to build them.
	private final BalloonImageAction streetGoFromAction;
	private final BalloonImageAction streetGoToAction;
	private final BalloonAction[] addressActions;
	private final BalloonAction[] addressFromDbActions;
	private final BalloonAction[] stopsActions;
	private final BalloonAction[] stopsActionsWithStopDetails;
	private final BalloonAction[] bikeStationActions;
	private final BalloonAction[] othersActions;
	private final BalloonAction[] departureActions;
	private final BalloonAction[] arrivalActions;

	// event on map view
	private SmartmovesMapActivity.PlaceStreetOnLongTouch placeStreetOnLongTouchListener;

	private Handler handler;
	private final Runnable scheduledProximityRefresh;

	private Runnable searchRunnable;
	private Handler searchHandler;
	private int waitMsTime;
	private final Runnable scheduledZoomAnim;

	ArrayList<Object> oldListStops;
	ArrayList<Object> oldListBikeStations;
	ArrayList<Object> oldListParkings;
	ArrayList<Object> oldListPlaces;
	ArrayList<Object> oldListStreets;

	/* Part for async search */
	private HttpAsync wsRequest;
	// Both counters start at 0, so before the first request they are equal.
	private long wsLastRequestId = 0;
	private long wsLastResponseId = 0;
	private Future wsResponseProcessTask;
	private StoppableRunnable wsResponseProcessRunnable;
	private Timer wsSearchTimer;
	private int searchType;
	private Handler selectHandler;
}
