/*
 * Displays one stored detailed journey on a Google map, with a swipeable pager of its sections
 * below it, and keeps the map in step with live data. onCreate loads the journey from the local
 * database, builds the pager and indicator, and defers setupMap, which wraps the map view and
 * requests the map asynchronously. onMapReady configures the map, then a chain of 500 ms delays
 * draws every section through manageSectionsInMap, sets mapLoaded, overlays crowd-sourcing, asset
 * and road-traffic markers, and finally decides on user tracking. Most map work is gated by
 * mapLoaded and a non-null googleMap, and rebuildMap clears and redraws everything with a fresh
 * section manager. Receivers registered between onResume and onPause feed tracking notifications,
 * GPS guidance and marker refreshes, while touch, swipe and accessibility keys resize the split
 * between map and pager.
 */
package fr.ixsator.android_v2.itinisere.journey;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerDragListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationButtonClickListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.readystatesoftware.viewbadger.BadgeView;
import com.viewpagerindicator.TitlePageIndicator;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.accessibility.InputMethodHelper;
import fr.ixsator.android_v2.adapter.FavoritesJourneysDialogAdapter;
import fr.ixsator.android_v2.adapter.JourneyMapPagerAdapter;
import fr.ixsator.android_v2.api.ITitlePageListener;
import fr.ixsator.android_v2.api.events.OnMapLongTouchListener;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingCallback;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingController;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingControllerFactory;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingEvent;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingEventSavedListActivity;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingMenuFactory;
import fr.ixsator.android_v2.crowdsourcing.dialog.CrowdSourcingDialogBoxController;
import fr.ixsator.android_v2.disruptions.Diversion;
import fr.ixsator.android_v2.disruptions.DiversionTranslator;
import fr.ixsator.android_v2.favorites.FavoriteOnClickController;
import fr.ixsator.android_v2.favorites.OnFavoriteToggleListener;
import fr.ixsator.android_v2.geometry.Geometry;
import fr.ixsator.android_v2.geometry.GeometryTranslator;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.hour.HourStopPhysicalActivity;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.itinisere.disruptions.DisruptionEventActivity;
import fr.ixsator.android_v2.journey.JourneyDetailedPlannedActivity;
import fr.ixsator.android_v2.journey.JourneyMapODFragment;
import fr.ixsator.android_v2.journey.JourneyMapSectionHandler;
import fr.ixsator.android_v2.journey.JourneyMapSectionManager;
import fr.ixsator.android_v2.journey.crowdsourcing.JourneyMapCrowdSourcingHandler;
import fr.ixsator.android_v2.journey.mapsection.MarkerType;
import fr.ixsator.android_v2.journey.mapsection.SectionType;
import fr.ixsator.android_v2.journey.pois.JourneyMapPOIsProvider;
import fr.ixsator.android_v2.json.Journey;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroonManager;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.MapProximityActivity;
import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.map.SmartmovesMapActivity;
import fr.ixsator.android_v2.maptool.BalloonV2Factory;
import fr.ixsator.android_v2.maptool.CustomMarker;
import fr.ixsator.android_v2.maptool.EventAwareMapView;
import fr.ixsator.android_v2.maptool.MarkerItem;
import fr.ixsator.android_v2.maptool.actions.BalloonAction;
import fr.ixsator.android_v2.maptool.actions.BalloonFavoriteImageAction;
import fr.ixsator.android_v2.maptool.actions.BalloonImageAction;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oCrowdSourcingEvent;
import fr.ixsator.android_v2.object.oFavoriteJourney;
import fr.ixsator.android_v2.object.oFavoriteStop;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedObject;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oJourneyDetailedStep;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oRoadTrafficAsset;
import fr.ixsator.android_v2.object.oRoadTrafficEvent;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.object.oTrackingNotification;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.roadttraffic.RoadTrafficAsset;
import fr.ixsator.android_v2.roadttraffic.RoadTrafficAssetController;
import fr.ixsator.android_v2.roadttraffic.RoadTrafficControllerFactory;
import fr.ixsator.android_v2.roadttraffic.RoadTrafficEvent;
import fr.ixsator.android_v2.roadttraffic.RoadTrafficEventType;
import fr.ixsator.android_v2.settings.Settings;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.settings.SettingsJourneyActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.svc.ServiceMain;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.DataTool;
import fr.ixsator.android_v2.tool.DialogBox;
import fr.ixsator.android_v2.tool.GeocoderTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.PathSectionCalculator;
import fr.ixsator.android_v2.tool.RefreshHoursAsync;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.tracking.JourneyTracking;
import fr.ixsator.android_v2.tracking.manager.DirectionType;
import fr.ixsator.android_v2.tracking.manager.DisruptionEventMapManager;
import fr.ixsator.android_v2.tracking.manager.DisruptionEventReceiver;
import fr.ixsator.android_v2.tracking.manager.GpsInformationMapManager;
import fr.ixsator.android_v2.tracking.manager.GpsInformationReceiver;
import fr.ixsator.android_v2.tracking.manager.TrackingNotificationMapManager;
import fr.ixsator.android_v2.tracking.manager.TrackingNotificationReceiver;
import fr.ixsator.android_v2.webmode.WebModeHelper;
import fr.ixsator.android_v2.wrapper.TypedValueWrapper;
import fr.ixsator.android_v2.ws.WsUrl;

import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.jsoup.Jsoup;

/**
 * Manages the map for journey detailed.
 */
@SuppressLint("InflateParams")
public class JourneyMapActivity extends fr.ixsator.android_v2.journey.JourneyMapActivity implements OnMapReadyCallback, ITitlePageListener, JourneyMapODFragment.Container, TrackingNotificationMapManager, GpsInformationMapManager, DisruptionEventMapManager {

	/**
	 * Both are set to this activity in onCreate, but only when web mode is not switched on. The
	 * delayed runnables and timers test activity for null before touching the UI.
	 */
	private Activity activity;
	private Context context;
	
	/**
	 * Keys for the launching intent's extras. The detailed journey id is read unconditionally in
	 * onCreate and used to load the journey, so callers must always supply it; the section number
	 * picks the pager page shown first.
	 */
	public static final String INTENT_EXTRA_JOURNEYDETAILED_ID = "journeydetailed_id";
	public static final String INTENT_EXTRA_JOURNEY_SECTION_NUMBER = "journeysection_position";
	/**
	 * Bundle key under which onSaveInstanceState stores the current pager page; onCreate prefers
	 * it over the intent extra, so a recreated activity reopens on the page the user last had.
	 */
	public static final String SAVED_JOURNEY_SECTION_NUMBER = "saved_journey_section_number";
	public static final String INTENT_EXTRA_CLOSE_ODPANEL_ON_START = "close_odpanel_on_start";
	public static final String INTENT_EXTRA_OPEN_ODPANEL_ON_START = "open_odpanel_on_start";

	public static final String TAG = "JourneyMapActivity";

	/**
	 * Request codes for started activities. onActivityResult treats a code equal to
	 * REQUEST_ON_DEPARTURE as a departure result and any other code as an arrival result;
	 * showHoursAction also uses the departure code.
	 */
	public static final int REQUEST_ON_DEPARTURE = 0;
	public static final int REQUEST_ON_ARRIVAL = 1;

	private static final int TRAFIFC_COLOR_FREQUENCY = 1000;

	/**
	 * Stays null until onMapReady, which is why almost every map method checks it first.
	 */
	private GoogleMap googleMap;
	private EventAwareMapView mapView;
	private CrowdSourcingMenuFactory mFactory;
	private SmartmovesDB DB;
	private BadgeView crowdSourcingBadge;
	private ImageView imgMessagesIcon;

	private JourneyMapPagerAdapter journeyMapPagerAdapter;
	private ViewPager stepsPager;

	/**
	 * Pager page to select on start. manageSectionsInMap also compares it with its section counter
	 * to pick the highlight color, and it is passed to handlerForSectionNumber to choose the first
	 * selected section.
	 */
	private int journeySectionNr;//User selected section
	private LinearLayout llMap;
	private LinearLayout llPager;

	private FrameLayout flIndicator;
	
	private TitlePageIndicator mIndicator;

	private oJourneyDetailed journeyDetailed;
	private MenuItem savedEventItem;

	/**
	 * Handler of the section whose polylines are highlighted. titlePageChanged swaps it, and it is
	 * used for centering the camera and for routing departure and arrival selections and their
	 * results.
	 */
	private JourneyMapSectionHandler selectedSectionHandler;
	/**
	 * Read once from boolean resources in onCreate. When colorSectionsByMode is true, polylines
	 * take line colors and get a mode icon, and page changes no longer recolor them.
	 */
	private boolean colorSectionsByMode;
	private boolean showIntermediateStops;

	/**
	 * Filled while sections are drawn, from the first step's start and from the last section's
	 * end. They stay null if drawing fails, in which case zoomOnDeparture and zoomOnArrival do
	 * nothing.
	 */
	private LatLng latLngDeparture;
	private LatLng latLngArrival;

	private BroadcastReceiver crowdSourcingEventBroadcastReceiver = new CrowdSourcingEventBroadcastReceiver();
	
	/**
	 * mapViewLayoutDone is set in onMapReady once llMap exists and the default camera is set; the
	 * panel resizing methods do nothing before that. mapLoaded is set only after the sections have
	 * been drawn.
	 */
	private boolean mapViewLayoutDone = false;
	private boolean mapLoaded = false;
	private boolean googleMapAnimationInProgress = false;

	/**
	 * Set in onCreate when the stored journey is tracked. Tracking notifications and GPS guidance
	 * are displayed only while it is true.
	 */
	private boolean isShowedTrackedJouney = false;

	/**
	 * Timer that hides an info window opened by a tracking notification; onPause and each new
	 * showInfoWindow call cancel it.
	 */
	private Timer timerInfoWindow;

	/**
	 * Last step ids received with GPS information; they are only stored here.
	 */
	private int tempCurrentStepId = 0;
	private int tempCurrentStepStartId = 0;

	public static final int LATLNG_BOUNDS_PADDING = 75;
	public static final int NO_LATLNG_BOUNDS_PADDING = 0;
	/**
	 * Pager index last handled by zoomOnODSelection. It starts at -1 so that the first page change
	 * always counts as a change.
	 */
	private int lastStepPosition = -1;

	private boolean webModeOn = false;

	/**
	 * Every crowd-sourcing, asset and road-traffic marker added to the map. findMapRoadTrafficItem
	 * searches it for info windows and clicks, and rebuildMap empties it along with the map.
	 */
	protected List<CustomMarker> mapRoadTrafficItems = new ArrayList<CustomMarker>();

	/**
	 * Created only when the journey_map_show_disruptions resource is true; otherwise it stays null
	 * and the POI calls are skipped.
	 */
	private JourneyMapPOIsProvider poisProvider = null;
	
	/**
	 * Replaced only by fixes faster than 1.5 m/s, so the bearing is computed from a point the user
	 * actually moved away from.
	 */
	private Location lastAccurateUserPos = null; // Last accurate (speed>1.5) user position

	/**
	 * Zero means no bearing is known yet. The first computed bearing is then taken as is, and
	 * later slow fixes reuse the stored value.
	 */
	private float lastUserOrientation = 0;// last user bearing

	/* Receivers */

	private TrackingNotificationReceiver trackingNotificationReceiver;
	/**
	 * Created in onCreate, registered in onResume and unregistered in onPause. Through the map
	 * manager interfaces they call displayTrackingNotificationOnMap, displayGpsInformationOnMap
	 * and displayEventInformationOnMap.
	 */
	private GpsInformationReceiver gpsInformationReceiver;
	private DisruptionEventReceiver disruptionEventReceiver;
	private RefreshHoursAsync refreshHoursAsync;
	private TextView notificationReader;
	private TextView gpsDistance;
	private TextView gpsMessage;
	private ImageView gpsArrow;
	/**
	 * Favorite action for balloon action
	 */
	private final BalloonFavoriteImageAction favoriteAction = new BalloonFavoriteImageAction(R.layout.mapproximity_activity_action, new View.OnClickListener() {  
		
		// Reads the CustomMarker that the balloon stored in the clicked view's tag. A stop is
		// handled as a favorite stop keyed by its logical id when one of this journey's bus
		// sections passes through it; any other object, and a stop with no such section, go
		// through SmartmovesMapActivity.toggleFavorite. Every path updates the trigger image's
		// selected state and rebuilds the map, so favorite markers are redrawn.
		@Override  
		public void onClick(View v) {  
			FavoriteOnClickController favoriteOnClickController = new FavoriteOnClickController();
			// Nothing happens unless FavoriteOnClickController reports that favorites are
			// available in this context.
			if (favoriteOnClickController.isFavoriteAvailable(context)){CustomMarker cOverlayItem = (CustomMarker) v.getTag();
				if (cOverlayItem != null) { MarkerItem markerItem = cOverlayItem.getMarkerItem();
					if (markerItem != null) {
						int objectId =  markerItem.getObjectId();
						boolean isAdd = false;
						if (markerItem.getType()==ProximityFamily.STOPS){
							// The outcome of this lookup picks the branch: no matching section
							// means the generic toggle, a matching section means handling by
							// logical stop id.
							oJourneyDetailedSection section = (oJourneyDetailedSection)DB.getJourneyDetailedBusSectionPassingThrough(journeyDetailed.getId(), objectId);
							if (section==null){
								Logger.getLogger().d(getClass().getSimpleName(), "section not found");
								 isAdd = SmartmovesMapActivity.toggleFavorite(context, markerItem.getType(), markerItem.getObjectId(), new OnFavoriteToggleListener() {  
									 @Override  
									 public void favoriteChanged(boolean isAdd) {  
										 ImageView iv = (ImageView) v.findViewById(R.id.balloon_action_trigger);  
										 if (iv != null) { iv.setSelected(isAdd); }    
										// Rebuild the map.
										 rebuildMap();
									 }  
								 });
							}else{
								Logger.getLogger().d(getClass().getSimpleName(), "section found for "+objectId);
								oStop currentStop = (oStop) G.app.getDB().getStop(objectId);
								if (currentStop!=null){
									oFavoriteStop fs = new oFavoriteStop();
									fs.setFromStop(currentStop);
									// A favorite counts as present when any favorite stop shares
									// the stop's logical id, not only one with this physical id.
									// If none exists, the stop is inserted with a toast; otherwise
									// the removal must be confirmed.
									if (DB.getFavoriteStopByLogicalStopId(currentStop.getLogicalId())==null){
										isAdd=true;
									}else{
										isAdd=false;
									}
									if  (isAdd==true) {
										fs.insertFavoriteWithToast(context, DB);
									} else {
										// Propose to remove the favorite.
										final boolean finalIsAdd = isAdd;
										// isAdd is false on this branch, and the callback needs
										// its effectively final copy. Confirming the removal
										// therefore deselects the trigger image before the map is
										// rebuilt; cancelling (null listener) leaves everything
										// unchanged.
										DialogBox.buildAlertRemoveFavorite(context, fs, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												ImageView iv = (ImageView) v.findViewById(R.id.balloon_action_trigger);  
												if (iv != null) { iv.setSelected(finalIsAdd); }
												// Rebuild the map.
												rebuildMap();
											}
										},  null);
									}
								}
							}
						}else{
							isAdd = SmartmovesMapActivity.toggleFavorite(context, markerItem.getType(), markerItem.getObjectId(), new OnFavoriteToggleListener() {  
								@Override  
								public void favoriteChanged(boolean isAdd) { 
									ImageView iv = (ImageView) v.findViewById(R.id.balloon_action_trigger);  
									if (iv != null) { iv.setSelected(isAdd); }
									// Rebuild the map.
									rebuildMap();
								}
							});  
						}

					// Rebuild the map.
					ImageView iv = (ImageView) v.findViewById(R.id.balloon_action_trigger);  
					// Uses the value returned by the branch taken above. For the dialog branch
					// this runs before the user answers, so the map is rebuilt once immediately
					// and again on confirmation.
					if (iv != null) { iv.setSelected(isAdd); }
					rebuildMap();
				}  
			}
			
		}
	}   
}, R.drawable.image_button_favorite);   

/**
 * Info window adapter that will give map info when
 * The balloon information has to be displayed on the map
 */
private final InfoWindowAdapter infoWindowAdapter = new InfoWindowAdapter() {  

	// Builds the info window for any marker. The section manager's view is the default. A balloon
	// built from a CustomMarker replaces it when the marker is the long-touch marker, belongs to
	// the section manager, or is a road-traffic item. The long-touch marker takes precedence over
	// a section marker.
	@Override
	public View getInfoWindow(Marker arg0) {
		View infoView = sectionManager.getInfoWindow(arg0);
		CustomMarker cm = sectionManager.getCustomMarker(arg0);

		if (addedMarker!=null && arg0.equals(addedMarker.getMarkerObject())){
			cm = addedMarker;
		}
		if (cm==null){
			cm = findMapRoadTrafficItem(arg0);
		}

		// Only balloons built from a CustomMarker get the arrow and are registered with the map
		// view. When neither source knows the marker, the section manager's view, possibly null,
		// is returned unchanged.
		if (cm != null){
			cm.setShowArrow(true);
			infoView = BalloonV2Factory.getView(context, cm);
		}
		if ((infoView != null)&&(cm!=null)){
			mapView.setMarkerWithInfoWindow(cm, infoView);
		}
		return infoView;
	} 

	// With the Google Maps API this is consulted only when getInfoWindow returned null. It then
	// asks the section manager for contents inside the default frame.
	@Override
	public View getInfoContents(Marker arg0) { 
		View infoView = sectionManager.getInfoContents(arg0);
		return infoView;
	} 
};

/**
 * Empty drag callbacks. They are installed in onMapReady and again in rebuildMap.
 */
private OnMarkerDragListener onMarkerDragListener = new OnMarkerDragListener(){

	@Override
	public void onMarkerDragStart(Marker m) { 
	}

	@Override
	public void onMarkerDragEnd(Marker m)  {
	}

	@Override
	public void onMarkerDrag(Marker m) { 
	}   
};

/**
 * Static, so it cannot reach the activity's fields. It takes the context from the clicked view and
 * casts it to Activity, which assumes the balloon lives in an activity window. The result comes
 * back with REQUEST_ON_DEPARTURE.
 */
private static final BalloonImageAction showHoursAction = new BalloonImageAction(R.layout.mapproximity_activity_action, new View.OnClickListener() {

	@Override
	public void onClick(View v) {
		CustomMarker cOverlayItem = (CustomMarker) v.getTag();
		if (cOverlayItem != null) { MarkerItem markerItem = cOverlayItem.getMarkerItem();
		if (markerItem != null) {
			Context context = v.getContext();
			Intent intent = new Intent(context, HourStopPhysicalActivity.class);
			// The global "new_intent" entry is cleared before each launch, as the startActivity
			// helper below also does.
			G.set("new_intent", null);
			Bundle infobunble = new Bundle();
			infobunble.putInt("fr.ixsator.android_v2.hour.HourStopPhysicalActivity.EXTRA_STOP_PHYSICAL_ID", markerItem.getObjectId());
			intent.putExtras(infobunble);
			((Activity) context).startActivityForResult(intent, REQUEST_ON_DEPARTURE);
			AnimationTool.leftTransitionAnimation((Activity) context);
		}
		}
	}
}, R.drawable.misc_hour2);

/**
 * Must stay declared above sectionManager: instance field initializers run top to bottom, and
 * moving it below would pass null into newManager. The actions appear on stop balloons.
 */
public final BalloonAction[] stopsActions = new BalloonAction[] { showHoursAction, favoriteAction, MapProximityActivity.stopDetailsAction};

/**
 * Replaced by a new manager in rebuildMap and released by id in onBackPressed; all section
 * handlers and section markers are looked up through it.
 */
private JourneyMapSectionManager sectionManager = JourneyMapSectionManager.newManager(this, stopsActions);

private oUser user=null;
private ImageView ivRefresh = null;
private Animation rotationAnimation = null;

private OnMyLocationChangeListener myLocationChangeListener=null;
private float deltaRadius=100;
/**
 * Reset to null each time full tracking is switched on.
 */
private LatLng lastUserPosition = null;      
private Date lastUserPositionTime = null; // Date of the lastUserPosition
private float lastUserVelocity = 0; // Speed value on the lastUserPosition
private int pointeur=0;
/**
 * Current tracking state. onPause stores the state that enableUserTracking(false) returns, so that
 * onResume can restore it.
 */
private boolean userTrackingEnabled = false;
/**
 * Set while a traffic image request is pending and cleared on success, error or when a stale
 * response triggers a new load.
 */
private boolean loadTrafficInProgess = false;
private boolean interruptTrafficInProgess = false;

/**
 * Visible bounds captured when the traffic request was sent. trafficLoaded draws the image only if
 * the map still shows exactly these bounds.
 */
private LatLngBounds visibleRegionBoundsToRespect=null;
private HttpAsync httpRoadTraffic= null;
/**
 * Divisor applied to the map's pixel size when requesting the traffic image, so a value of 2 asks
 * for half the width and half the height. onCreate picks it by connection type.
 */
private int trafficWsScale=1;

/**
 * The single ground overlay holding the current traffic image, replaced on each successful load.
 */
private GroundOverlay trafficImageOverlay=null;
/**
 * Last known camera zoom level.
 */
protected  float mPreviousZoomLevel= -1;
private boolean trafficCheckbox=true;

private boolean autoZoomCheckbox=true;
/**
 * Camera zoom used while following a slow user; enableUserTracking subtracts up to 3 levels at
 * higher speeds. onCreate overrides these defaults from integer resources.
 */
private int autoZoomDefaultLevel=18;
/**
 * Radius in metres for prompting about crowd-sourcing events when the reported speed is zero;
 * crowdSourcingDistanceToEventMin is the lower bound for the speed-based radius.
 */
private float crowdSourcingDistanceToEvent=500;
private float crowdSourcingDistanceToEventMin=100;
private int crowdSourcingDistanceToEventCoeffConversion=22;

//Personnal car variable
private boolean personalCarActived=false;
/**
 * Check states of the two disruption menu items, flipped in onOptionsItemSelected.
 * onPrepareOptionsMenu forces them false when the matching project resource disables the feature.
 */
private boolean areDisruptionEventsEnabled=true;
private boolean areRoadWorksDisruptionEventsEnabled=false;

//Open Origin/Destination info window panel list.
private boolean openODPanel=true;

/**
 * To manage the display mode of disruption
 */
private boolean roadTrafficEventsEnabled=false;
private boolean roadTrafficAssetsEnabled=false;

/**
 * List to handle crowd sourcing and road traffic
 */
private Set<Integer> listCrowdsourcingEvents = new HashSet<Integer>();
/**
 * Ids of markers already on the map for each kind. The manage methods add markers only for ids
 * missing here and then replace the set with the ids just fetched; rebuildMap empties them so
 * everything is re-added.
 */
private Set<Integer> listRoadTrafficEvents = new HashSet<Integer>();
private Set<Integer> listRoadTrafficAssets = new HashSet<Integer>();

/**
 * Panel heights in pixels, -1 until updateLayoutConstraints runs after the first layout. The
 * resizing methods check openODPanelHeight >= 0 and stay inactive until then.
 */
private int openODPanelHeight = -1;
private int closedODPanelHeight = -1;
private int minOpenODPanelHeight = -1;
private int maxOpenODPanelHeight = -1;

/**
 * The container height divided by this gives the smallest map height a drag may leave; for example
 * 4 in portrait keeps a quarter for the map.
 */
private int minMapHeightRatio = -1;

/**
 * Picks the indicator gesture model: false means touching the indicator starts a direct drag and a
 * central tap toggles the panel; true means only a long press starts dragging and a vertical fling
 * opens or closes.
 */
private boolean openODusingSwipe = false;
/**
 * Start flags from the intent extras. Tracked journeys force the panel closed. Both are applied
 * after the first layout and again in onMapReady.
 */
private boolean openODPanelOnStart = false;
private boolean closeODPanelOnStart = true;

private boolean crowdSourcingEnabled = false;

private BroadcastReceiver crowdSourcingBadgeUpdateBroadcastReceiver = new CrowdSourcingUpdateBroadcastReceiver();

/**
 * Incremented for each deferred layout request, only so log lines can pair a request with its run.
 */
private int layoutMapContentCall = 0;

/**
 * Registered in onResume for BROADCAST_CROWD_SOURCING_BADGE_UPDATE when crowd sourcing is enabled.
 * It shows the count on the badge, defaulting to 99 when the extra is missing, and shows the
 * saved-items menu entry only for a count above zero.
 */
public class CrowdSourcingUpdateBroadcastReceiver extends BroadcastReceiver {

	/*
	 * (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Update badge.
		if(crowdSourcingBadge != null) {
			// Get the number of items.
			int nbItemsUserSourcing = intent.getIntExtra("nbBadgeUserSourcing", 99);
			// Update the badge visual content.
			crowdSourcingBadge.setText(String.valueOf(nbItemsUserSourcing));
			// Enable/disable saved user points menu item.
			MenuItem menuCrowdSourcingSaved = mainMenu.findItem(R.id.menu_mapjourney_crowdsourcing_saved);
			if(nbItemsUserSourcing > 0) {
				menuCrowdSourcingSaved.setEnabled(true);
				menuCrowdSourcingSaved.setVisible(true);
			}
			else {
				menuCrowdSourcingSaved.setEnabled(false);
				menuCrowdSourcingSaved.setVisible(false);
			}
		}
	}

}

/**
 * The single marker placed by a long touch and the street it was geocoded to.
 * PlaceStreetOnLongTouch removes the previous one before adding a new one.
 */
public CustomMarker addedMarker=null;
public oStreet addedStreet=null;

/**
 * Starts a journey search from the balloon's location. For the long-touch marker it reuses the
 * geocoded street; for other markers it builds a street from the marker's id and title. The
 * trailing true is the only difference from userPositionGoToAction, which passes false.
 */
protected final BalloonImageAction userPositionGoFromAction = new BalloonImageAction(R.layout.mapproximity_activity_action, new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		CustomMarker cOverlayItem = (CustomMarker) v.getTag();
		if (cOverlayItem != null) { MarkerItem markerItem = cOverlayItem.getMarkerItem();
		if (markerItem != null) {
			oStreet item=null;
			if (cOverlayItem==addedMarker){
				item = addedStreet;
			}else{
				item = new oStreet();
				item.setId(markerItem.getObjectId());
				item.setName(markerItem.title);
			}
			// The coordinates are always overwritten from the marker's position, as strings,
			// including on the stored long-touch street.
			item.setLatitude(String.valueOf(markerItem.geoPoint.latitude));
			item.setLongitude(String.valueOf(markerItem.geoPoint.longitude));
			SmartmovesMapActivity.sendJourneyFromMapAddress(v.getContext(), journeyDetailed.getJourneyId(), item, true);
		}
		}
	}
}, R.drawable.iti_from);

protected final BalloonImageAction userPositionGoToAction = new BalloonImageAction(R.layout.mapproximity_activity_action, new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		CustomMarker cOverlayItem = (CustomMarker) v.getTag();
		if (cOverlayItem != null) { MarkerItem markerItem = cOverlayItem.getMarkerItem();
		if (markerItem != null) {
			oStreet item=null;
			if (cOverlayItem==addedMarker){
				item = addedStreet;
			}else{
				item = new oStreet();
				item.setId(markerItem.getObjectId());
				item.setName(markerItem.title);
			}
			item.setLatitude(String.valueOf(markerItem.geoPoint.latitude));
			item.setLongitude(String.valueOf(markerItem.geoPoint.longitude));
			SmartmovesMapActivity.sendJourneyFromMapAddress(v.getContext(), journeyDetailed.getJourneyId(), item, false);
		}
		}
	}
}, R.drawable.iti_to);

/**
 * Balloon actions attached only to the long-touch street marker.
 */
protected BalloonAction[] userActions = new BalloonAction[] { userPositionGoFromAction, userPositionGoToAction };

/*
 * (non-Javadoc)
 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
 */
@Override
public void onCreate(Bundle savedInstanceState) {
	// Everything below the web-mode check runs only in native mode. When web mode takes over, the
	// receivers, pager, indicator, layout fields and map are never created, and the menu methods
	// test webModeOn.
	super.onCreate(savedInstanceState);

	setContentView(R.layout.journeymap_activity);
	setTitle(R.string.accessibility_title_journey_map); 
	
	if (WebModeHelper.switchToWebModeIfRequired(this, "journey_map")) {
		webModeOn = true;
	} else {
		getActionBar().setDisplayHomeAsUpEnabled(true);

		activity=this;
		context=this;


		// Publishes this instance in the global G store under its class name.
		G.set(this.getClass().getName(), this);

		
		// Receivers are only constructed here; onResume registers them.
		trackingNotificationReceiver = new TrackingNotificationReceiver();
		gpsInformationReceiver = new GpsInformationReceiver();
		disruptionEventReceiver = new DisruptionEventReceiver();
		colorSectionsByMode = getResources().getBoolean(R.bool.specific_project_journey_color_sections_by_mode);
		showIntermediateStops = getResources().getBoolean(R.bool.specific_project_journey_display_intermediate_stops);
		user=G.app.getUser_2();
		DB = G.app.getDB();

		// Integer resources override the field defaults before any tracking can start.
		autoZoomDefaultLevel = G.app.getResources().getInteger(R.integer.journey_map_auto_zoom_default_level);
		crowdSourcingDistanceToEvent = G.app.getResources().getInteger(R.integer.crowd_sourcing_distance_to_event);
		crowdSourcingDistanceToEventMin = G.app.getResources().getInteger(R.integer.crowd_sourcing_distance_to_event_min);
		crowdSourcingDistanceToEventCoeffConversion = G.app.getResources().getInteger(R.integer.crowd_sourcing_distance_to_event_coeff_conversion);

		crowdSourcingEnabled = getResources().getBoolean(R.bool.settings_crowd_sourcing_enable);
		// The menu factory is built here because onCreateOptionsMenu relies on it to create the
		// crowd-sourcing badge.
		mFactory = new CrowdSourcingMenuFactory(context, getMenuInflater(), getMenuLayoutResId(), R.id.menu_mapjourney_crowdsourcing_saved);

		// Manage traffic w/s scale
		trafficWsScale = DataTool.checkDataConnectionState(this) && DataTool.checkMobileConnectionState(this) ? getResources().getInteger(R.integer.traffic_ws_scale_data) : getResources().getInteger(R.integer.traffic_ws_scale_wifi);
		// On a mobile data connection the data scale is used, otherwise the wifi scale. A
		// non-positive resource value falls back to 2, so the later division of the map size by
		// this value cannot divide by zero.
		if(trafficWsScale <= 0){ trafficWsScale=2;}

		// Get data from previous activity
		Bundle infobunble = getIntent().getExtras();
		// The extras bundle is assumed present; the id selects the journey loaded from the
		// database below and the pager's data.
		int journeyDetailedId = infobunble.getInt(INTENT_EXTRA_JOURNEYDETAILED_ID);
		if (infobunble.getInt("fr.ixsator.android_v2.app.Define.REQUEST_CODE")==20){
			//Do nothing
		}
		// A saved page wins over the intent extra after recreation.
		journeySectionNr = (savedInstanceState != null) ? savedInstanceState.getInt(SAVED_JOURNEY_SECTION_NUMBER) : infobunble.getInt(INTENT_EXTRA_JOURNEY_SECTION_NUMBER);
		journeyDetailed = (oJourneyDetailed) DB.getJourneyDetailed(journeyDetailedId);

		stepsPager = (ViewPager) findViewById(R.id.journeymap_activity_pager);
		journeyMapPagerAdapter = new JourneyMapPagerAdapter(context, getSupportFragmentManager(), journeyDetailedId);
		stepsPager.setAdapter(journeyMapPagerAdapter);
		// The offscreen page limit equals the page count, so every section page stays alive while
		// the user pages through.
		stepsPager.setOffscreenPageLimit(journeyMapPagerAdapter.getCount());
		stepsPager.setCurrentItem(journeySectionNr);

		// Optional frame layout hosting the up/down resize marker.
		final int flIndicatorId = getResources().getIdentifier("journeymap_activity_fl_indicator", "id", context.getPackageName());
		if (flIndicatorId > 0)
			flIndicator = (FrameLayout)activity.findViewById(flIndicatorId); 
		

		mIndicator = (TitlePageIndicator) activity.findViewById(R.id.journeymap_activity_indicator);  
		mIndicator.setViewPager(stepsPager);
		// Each page selection recolors and recenters the map through titlePageChanged.
		mIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() { @Override public void onPageSelected(int position) { titlePageChanged(position); } });
		
		// The dynamic background and the key handler are installed only while an accessibility
		// input method runs.
		if (InputMethodHelper.accessibilityIMEisRunning(context)) {
			// show dynamic background for indicator ...
			enableIndicatorDynamicBackground();
			
			// When pressing on the indicator with accessibility softkeys
			mIndicator.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					return indicatorKeyHandler(v, keyCode, event);
				}
			});
		}

		boolean 	specificTabindicatorFooter = context.getResources().getBoolean(R.bool.specific_project_journey_map_indicator_footer_clor);
		if (specificTabindicatorFooter) {
			int footerColor = context.getResources().getColor(R.color.map_journey_indicator_footer_color);
			mIndicator.setFooterColor(footerColor);
		}

		llPager = (LinearLayout)findViewById(R.id.journeymap_activity_ll_pager);
		// The constructor inserts the new layout into the view tree in place of the indicator, so
		// no reference needs to be kept.
		new SwipeUpDownTrackerLayout(context, findViewById(R.id.journeymap_activity_indicator));

		closeODPanelOnStart = infobunble.getBoolean(INTENT_EXTRA_CLOSE_ODPANEL_ON_START, false);
		openODPanelOnStart = infobunble.getBoolean(INTENT_EXTRA_OPEN_ODPANEL_ON_START, false);

		// A tracked journey is flagged for the notification and GPS displays, and its panel starts
		// closed whatever the extras asked.
		if (journeyDetailed.isTracked()){
			isShowedTrackedJouney=true;
			closeODPanelOnStart = true;
			openODPanelOnStart = false;
		}

		// Panel heights can only be measured after the first layout pass. The listener removes
		// itself so it runs once, computes the constraints, then applies the start flags; those
		// resize calls have no effect until mapViewLayoutDone is set, which is why onMapReady
		// applies the flags again.
		llPager.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						llPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						updateLayoutConstraints();
						if (closeODPanelOnStart){
							closeODPanel();
						}
						if (openODPanelOnStart){
							openMaxODPanel();
						}
					}
				});

		// Setup the map.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Map setup waits 150 ms and is skipped if the activity is already finishing by
				// then; onDestroy copes with mapView staying null.
				if (activity != null && !activity.isFinishing()) {
					setupMap(savedInstanceState);
				}
			}
		}, 150);  
	}
}

/**
 * Sets the dynamic (accessibility) background on the indicator.<br> 
 * <br>
 * <i>invoked in: 'onCreate', resize marker key listener</i>
 */
@SuppressWarnings("deprecation")
private void enableIndicatorDynamicBackground() {
	// API levels below 16 lack setBackground, so the deprecated setter is used there.
	Drawable d = context.getResources().getDrawable(R.drawable.tab_indicator_map_accessibility_background); 
	if (Build.VERSION.SDK_INT < 16) {
		mIndicator.setBackgroundDrawable(d);
	} else {
		mIndicator.setBackground(d);
	}
}

/**
 * Replaces the indicator background with the static focused color.
 */
@SuppressWarnings("deprecation")
private void enableIndicatorStaticFocusedBackground() {
	// The drawable is removed before the flat focused color is applied, for the same API split as
	// above.
	if (Build.VERSION.SDK_INT < 16) {
		mIndicator.setBackgroundDrawable(null);
	} else {
		mIndicator.setBackground(null);
	}
	mIndicator.setBackgroundColor(getResources().getColor(R.color.tab_indicator_map_focused));	
}

/**
 * Manages layout contraints for the map open origin/destination panel.
 */
public void updateLayoutConstraints() {
	// Update pager size depending on the pager visibility
	closedODPanelHeight = mIndicator.getHeight()+1;
	// Get the available height for the pager.
	final int parentHeight = ((View)llPager.getParent()).getHeight();
	// Limits are fractions of the container height and depend on orientation. For a 1200 px
	// portrait container: at most 900 px, opened at 400 px, never reopened below 300 px, and a
	// drag keeps at least 1200/4 = 300 px of map. The closed height is the indicator height plus
	// 1, so only the title strip remains.
	final int orientation = getResources().getConfiguration().orientation;
	if (orientation==Configuration.ORIENTATION_PORTRAIT){
		maxOpenODPanelHeight = parentHeight*3/4;
		openODPanelHeight = parentHeight*1/3;
		minOpenODPanelHeight = parentHeight/4;
		minMapHeightRatio = 4;
	}else{
		maxOpenODPanelHeight = parentHeight*2/3;
		openODPanelHeight = parentHeight/2;
		minOpenODPanelHeight = parentHeight/4;
		minMapHeightRatio = 2;
	}
	Logger.getLogger().d(TAG, "Layout infos: "+ parentHeight +" "+openODPanelHeight+" "+minOpenODPanelHeight+" "+minMapHeightRatio);
}

/*
 * (non-Javadoc)
 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
 */
@SuppressWarnings("deprecation")
@Override
public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
	// After a rotation the sizes are recomputed once the new layout is done, and the panel is
	// closed again.
	llPager.getViewTreeObserver().addOnGlobalLayoutListener(
			new OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					llPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					updateLayoutConstraints();
					closeODPanel();
				}
			});
}


@Override
protected void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	// Stores the visible page so onCreate can restore it.
	outState.putInt(SAVED_JOURNEY_SECTION_NUMBER, stepsPager.getCurrentItem());
}

@Override  
public void onPause() {  
	// enableUserTracking returns the tracking state from before the call; storing it back lets
	// onResume restore it, while the map listener drops to position saving only.
	super.onPause();  

	// Stop tracking user location.
	userTrackingEnabled = enableUserTracking(false);
	
	// Unregistration pairs with the registration in onResume, so receivers never outlive the
	// visible activity.
	trackingNotificationReceiver.unregister();
	gpsInformationReceiver.unregister();
	disruptionEventReceiver.unregister();

	if(crowdSourcingEnabled) {
		// Stop to listen to crowd sourcing events.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(crowdSourcingEventBroadcastReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(crowdSourcingBadgeUpdateBroadcastReceiver);
	}
	// Cancelling prevents a pending hide task from running against a paused screen.
	if (timerInfoWindow != null) {
		timerInfoWindow.cancel();
	}

	// The GPS service is started when the screen is left; onResume stops it again after 250 ms.
	ServiceMain.startServiceGps();
}

@Override  
public void onResume() {  
	// Tracking is restored only when it was on at the last pause; enableUserTracking does nothing
	// before mapLoaded.
	super.onResume();  

	// Start tracking user location again if we need it.
	enableUserTracking(userTrackingEnabled);

	// Registration here and unregistration in onPause bound the tracking updates to the visible
	// activity.
	trackingNotificationReceiver.register(this);
	gpsInformationReceiver.register(this);
	disruptionEventReceiver.register(this);

	if(crowdSourcingEnabled) {
		// Start to listen to crowd sourcing events.
		LocalBroadcastManager.getInstance(this).registerReceiver(crowdSourcingEventBroadcastReceiver, new IntentFilter("BROADCAST_CROWD_SOURCING_EVENT_UPDATE"));
		LocalBroadcastManager.getInstance(this).registerReceiver(crowdSourcingBadgeUpdateBroadcastReceiver, new IntentFilter("BROADCAST_CROWD_SOURCING_BADGE_UPDATE"));
		// Crowd sourcing badge
		if(crowdSourcingBadge != null) {
			// Get the number of items.
			int nbItemsUserSourcing = DB.getAllUserSourcingEventsNotSubmitted().size();
			// Update the badge visual content.
			crowdSourcingBadge.setText(String.valueOf(nbItemsUserSourcing));
			// Enable/disable saved user points menu item.
			MenuItem menuCrowdSourcingSaved = mainMenu.findItem(R.id.menu_mapjourney_crowdsourcing_saved);
			// The menu may not be inflated yet on the first resume, hence the null check before
			// enabling the item.
			if(menuCrowdSourcingSaved != null) {
				if(nbItemsUserSourcing > 0) {
					menuCrowdSourcingSaved.setEnabled(true);
					menuCrowdSourcingSaved.setVisible(true);
				}
				else {
					menuCrowdSourcingSaved.setEnabled(false);
					menuCrowdSourcingSaved.setVisible(false);
				}
			}
		}
	}
	// Stop service
	new Handler().postDelayed(new Runnable() {
		@Override
		public void run() {
			// Runs 250 ms after resuming, mirroring the start in onPause.
			ServiceMain.stopServiceGps();
		}
	}, 250);  
}  

@Override
public void onDestroy() {
	// mapView is null when setupMap never ran, for example in web mode or when the activity
	// finished within the 150 ms delay.
	if (mapView != null) {
		mapView.onDestroy();
	}
	super.onDestroy();
}

/**
 * Registered for BROADCAST_CROWD_SOURCING_EVENT_UPDATE. Each broadcast resynchronizes all three
 * marker kinds, and only ids not yet shown get new markers.
 */
private class CrowdSourcingEventBroadcastReceiver extends BroadcastReceiver {

	/*
	 * (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Update crowd sourcing events
		manageCrowdSourcingEventsInMap();

		// Update road traffic assets
		manageRoadTrafficAssetsInMap();

		// Update road traffic events
		manageRoadTrafficEventsInMap();
	}
}

/**
 * Returns false without changing anything until mapLoaded; otherwise it returns
 * userTrackingEnabled as it was before the call. Turning on installs a listener that saves each
 * fix, follows the user with a tilted, heading-aligned camera and prompts about nearby
 * crowd-sourcing events. Turning off installs a listener that only saves fixes, so positions are
 * still recorded.
 */
private boolean enableUserTracking(boolean on) {
	boolean result = false;
	if (!mapLoaded) {
		return result;
	}

	result = userTrackingEnabled;

	if(googleMap!=null){
		if (on){

			myLocationChangeListener=new OnMyLocationChangeListener(){

				@Override
				public void onMyLocationChange(final Location location) {
					// Updates position.
					if(location != null) {
						Logger.getLogger().d("TimerTracking", "onMyLocationChange start");

						savePosition(location);
						LatLng latlong = new LatLng(location.getLatitude(),location.getLongitude());

						// The reference point is the last fast fix or else the app's
						// second-to-last stored position. With neither, the fix is saved but the
						// camera is not moved.
						LatLng secondlatlong = null;
						Location secondLocation = new Location("");
						float velocity = location.getSpeed();		
						float orientation = location.getBearing();	
						float tilt =  67.5f;

						int zoom=autoZoomDefaultLevel;

						if (lastAccurateUserPos!=null){
							secondlatlong = new LatLng(lastAccurateUserPos.getLatitude(), lastAccurateUserPos.getLongitude());
							secondLocation = lastAccurateUserPos;
						}else if (G.app.getSecondLastPosition() !=  null){
							oPosition userSecondPosition = G.app.getSecondLastPosition();
							secondlatlong = new LatLng(userSecondPosition.getLatitude(), userSecondPosition.getLongitude());
							secondLocation.setLatitude(secondlatlong.latitude);
							secondLocation.setLongitude(secondlatlong.longitude);
						}

						// The heading comes from the reference point to the new fix. It is stored
						// only above 1.5 m/s; slower fixes reuse the last stored heading, so the
						// camera does not spin while the user is nearly still.
						if (secondlatlong!=null){
							orientation = secondLocation.bearingTo(location);
							if (lastUserOrientation==0) {
								lastUserOrientation = orientation;
							}

							if (velocity>1.5){
								lastAccurateUserPos = location;
								lastUserOrientation = orientation;
							}else if ((lastUserOrientation>0)||(lastUserOrientation<0)) {
								orientation = lastUserOrientation;
							}


							// getSpeed is in m/s. With a default zoom of 18: below 10 m/s gives
							// 18, 15 m/s gives 17, 25 m/s gives 16, and 35 m/s or more gives 15.
							if (velocity<10){
								zoom = autoZoomDefaultLevel;
							}else if ((velocity>=10)&&(velocity<20)){
								zoom = autoZoomDefaultLevel-1;
							}else if ((velocity>=20)&&(velocity<30)){
								zoom = autoZoomDefaultLevel-2;
							}else if (velocity>=30){
								zoom = autoZoomDefaultLevel-3;
							}

							// Tilt stays at 67.5 degrees so the map is viewed in perspective along
							// the heading.
							animateTo(latlong, zoom, orientation, tilt, 500);

							// Make a research on crowd sourcing events.
							float distanceToDelta = crowdSourcingDistanceToEvent;
							// When moving, the prompt radius is speed × 36 metres; for example 5
							// m/s gives 180 m and 1 m/s gives 36 m, raised to the minimum. At zero
							// speed the resource radius is used, also raised to the minimum if
							// smaller.
							if (velocity>0){
								distanceToDelta = velocity*36;
							}
							if (distanceToDelta<crowdSourcingDistanceToEventMin){
								distanceToDelta = crowdSourcingDistanceToEventMin;
							}

							//Manage crowdsourcing event to vote here.
							if(crowdSourcingEnabled) {
								List<CrowdSourcingEvent> oCrowdSourcingEvents = DB.getAllCrowdSourcingEventsForAsking();
								if(oCrowdSourcingEvents.size()>0){
									// Events whose coordinates do not parse are skipped. A
									// confirm-or-deny dialog is created for each event within the
									// radius, on every fix that qualifies.
									for(int pt=0 ; pt<oCrowdSourcingEvents.size() ; pt++) {
										CrowdSourcingEvent oCrowdSourcingEvent = oCrowdSourcingEvents.get(pt);
										Location locationCrowdSourcingEvent = new Location("");
										try {
											locationCrowdSourcingEvent.setLatitude(Double.parseDouble(oCrowdSourcingEvent.getLatitude()));
											locationCrowdSourcingEvent.setLongitude(Double.parseDouble(oCrowdSourcingEvent.getLongitude()));
										} catch(NumberFormatException e) {
											continue;
										}
										if(location.distanceTo(locationCrowdSourcingEvent) < distanceToDelta){
											if(activity != null) {
												new CrowdSourcingDialogBoxController(getFragmentManager()).createConfirmAndDenyDialog(oCrowdSourcingEvent);
											}
										}
									}
								}
							}
							Logger.getLogger().d("TimerTracking", "onMyLocationChange finish");
						}//end if

					}//end if location not null
				}   
			};
			// Each time tracking turns on, a fresh listener replaces the previous one.
			lastUserPosition = null;
			googleMap.setOnMyLocationChangeListener(myLocationChangeListener);
			userTrackingEnabled = true;
			Logger.getLogger().d(TAG, "User tracking enabled");
		}else{
			// The off branch still saves fixes, so the position history keeps growing while the
			// camera is left alone.
			if(googleMap!=null){
				myLocationChangeListener=new OnMyLocationChangeListener(){
					@Override
					public void onMyLocationChange(final Location location) {  
						// Updates position.
						if(location != null) {
							savePosition(location);
						}
					}
				};
				googleMap.setOnMyLocationChangeListener(myLocationChangeListener);
			}
			userTrackingEnabled = false;
			Logger.getLogger().d(TAG, "User tracking disabled");

		}
	}

	return result;
}

/**
 * @return True is journey is current tracked, false otherwise.
 */
private boolean isCurrentlyTracked() {
	// Reloads the journey from the database and replaces the field with the fresh copy, then marks
	// it tracked when it matches the journey currently followed by JourneyTracking. Returns false
	// when either load gives null.
	boolean tracked = false;
	if (journeyDetailed != null) {	
		// Update the journey (for isTracked active).
		journeyDetailed = (oJourneyDetailed) DB.getJourneyDetailed(journeyDetailed.getId());
		if (journeyDetailed != null) {
			// Get potential current tracked journey.
			final oJourney journeyTracked = JourneyTracking.getCurrentlyTrackedJourney();
			// Compare traveled steps to highlight it on the map if currently active.
			if(journeyTracked != null && journeyTracked.getJourneyDetailedTracked() != null && Tools.matchJourneysDetailed(journeyTracked.getJourneyDetailedTracked(), journeyDetailed))
				journeyDetailed.setIsTracked(true);
			tracked = journeyDetailed.isTracked();
		}
	}
	return tracked;
}

/*
 * (non-Javadoc)
 * @see com.google.android.gms.maps.OnMapReadyCallback#onMapReady(com.google.android.gms.maps.GoogleMap)
 */
@Override
public void onMapReady(GoogleMap arg0) {
	// MapsInitializer runs before any BitmapDescriptorFactory use later in drawing.
	googleMap = arg0;
	MapsInitializer.initialize(this);

	mapView.init(googleMap);
	/* Google map useful options */
	googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
	// The my-location layer is turned on only when the location check passes.
	if (canAccessLocation()) {
		googleMap.setMyLocationEnabled(true);
	}
	googleMap.getUiSettings().setCompassEnabled(true);
	googleMap.getUiSettings().setZoomGesturesEnabled(true);
	googleMap.getUiSettings().setMyLocationButtonEnabled(true);
	googleMap.getUiSettings().setRotateGesturesEnabled(true);
	googleMap.getUiSettings().setZoomControlsEnabled(false);
	googleMap.setBuildingsEnabled(true);
	googleMap.setIndoorEnabled(false);

	googleMap.setInfoWindowAdapter(infoWindowAdapter);
	googleMap.setOnMarkerDragListener(onMarkerDragListener);

	/* Manage a click on one icon */
	if (context.getResources().getBoolean(R.bool.mapproximity_use_selection_panel)) {
		// Info-window clicks open the disruption detail only when the selection-panel resource is
		// true; rebuildMap installs the same listener.
		googleMap.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(final Marker marker) {
				launchDialog(marker);
			}
		});
	}

	/*
	 * Set my Location button on Google Map and manage a click on it
	 */
	googleMap.setOnMyLocationButtonClickListener(new OnMyLocationButtonClickListener() {
		/*
         * (non-Javadoc)
         * @see com.google.android.gms.maps.GoogleMap.OnMyLocationButtonClickListener#onMyLocationButtonClick()
         */
@Override
public boolean onMyLocationButtonClick() {
	// Centers on the current fix when the map is loaded, then re-decides tracking from the
	// journey's tracked state. Returning true consumes the click, so the map's default my-location
	// move does not run as well.
	if ((googleMap != null)&&(mapLoaded)) {

		/* Manage if user location is available</b> */
		Location loc = googleMap.getMyLocation();
		if (loc != null) {
			/* Center the map on the user location */
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(loc.getLatitude(), loc
					.getLongitude()));
			googleMap.animateCamera(cameraUpdate);
		}
	}
	enableUserTracking(isCurrentlyTracked());
	return true;
}
});

/*
 * Keep track of the map zoom level
 */
googleMap.setOnCameraChangeListener(new OnCameraChangeListener() {

	private long previousTimestamp = System.currentTimeMillis();

	@Override
	public void onCameraChange(CameraPosition arg0) {
		// Records the latest zoom; traffic reloads compare it with the camera zoom to know whether
		// the zoom changed.
		mPreviousZoomLevel = arg0.zoom;
	}
});

//Manage user long press on map
mapView.setOnMapLongTouchListener(new PlaceStreetOnLongTouch());

// The first camera position comes from dimension resources, before the journey bounds are known.
TypedValueWrapper typedValueWrapper = new TypedValueWrapper(activity);

float defaultLatitude =typedValueWrapper.getFloatValue(R.dimen.default_latitude_for_map);
float defaultLongitude =typedValueWrapper.getFloatValue(R.dimen.default_longitude_for_map);
float zoom =typedValueWrapper.getFloatValue(R.dimen.default_zoom_for_map);

LatLng latLng = new LatLng(defaultLatitude, defaultLongitude);
CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(zoom).build();
googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
// From here the panel resizing methods work, since llMap exists; the start flags are applied again
// because their first attempt in onCreate may have been ignored.
mapViewLayoutDone=true;

if (closeODPanelOnStart){
	closeODPanel();
}
if (openODPanelOnStart){
	openMaxODPanel();
}

new Handler().postDelayed(new Runnable() {
	@Override
	public void run() {
		// The POI provider must exist before sections are drawn, because manageSectionsInMap hands
		// it each section's polylines.
		if (context.getResources().getBoolean(R.bool.journey_map_show_disruptions)){
			//Add POIs for disruptions
			poisProvider = new JourneyMapPOIsProvider(context, googleMap);
			poisProvider.addPOIfamilyForSectionType(ProximityFamily.DISRUPTIONS, SectionType.CAR);
		}

		// Draw journey.
		Cursor cSections = DB.getJourneysDetailedSectionByJourneyDetailed(journeyDetailed.getId());
		manageSectionsInMap(cSections,closeODPanelOnStart);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// mapLoaded is set only after drawing, so the methods it gates do not run on a
				// half-built map.
				mapLoaded = true;

				// Zoom on first section.
				centerOnSelectedSection(true);

				// Check for crowd sourcing events
				manageCrowdSourcingEventsInMap();

				// Check for disruption events

				manageRoadTrafficEventsInMap();

				// Check for Assets

				manageRoadTrafficAssetsInMap();

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {

						// Start tracking user location.
						enableUserTracking(isCurrentlyTracked());
					}
				}, 500);
			}
		}, 500);
	}
}, 500);
}

/**
 * Sets up the map view and requests the map asynchronously.
 */
private void setupMap(Bundle infobunble) {
	// Called through the delayed handler in onCreate, with the saved instance state.
	mapView = (EventAwareMapView)findViewById(R.id.journeymap_activity_mapview);

	// A MapView outside a fragment has to receive its lifecycle calls directly, so onCreate and
	// onResume are forwarded here, and onDestroy in onDestroy.
	mapView.onCreate(infobunble);
	mapView.onResume();
	wrapMapInDraggingTracker();
	mapView.getMapAsync(this);
}

/**
 * Only markers in mapRoadTrafficItems can open the detail screen, and only when their string id is
 * non-empty. Disruption items pass type 0 and assets type 1; crowd-sourcing items are sent without
 * a type.
 */
public void launchDialog(Marker marker) {

	CustomMarker pressedCustomMarker = findMapRoadTrafficItem(marker);

	// Ensure a valid item is selected.
	if (pressedCustomMarker != null) {
		final MarkerItem pressedMarkerItem = pressedCustomMarker.getMarkerItem();
		// Check if the item is selectable.
		if (pressedMarkerItem != null && pressedMarkerItem.getObjectStringId()!=null
				&& pressedMarkerItem.getObjectStringId().length() > 0) {
			// Create a bundle to communicate to the detail activity.
			Bundle infoBunble = new Bundle();
			infoBunble.putString(DisruptionEventActivity.EXTRA_DISRUPTION_EVENT_ID, pressedMarkerItem.getObjectStringId());
			if(pressedMarkerItem.getType() == ProximityFamily.DISRUPTIONS){
				infoBunble.putInt(DisruptionEventActivity.EXTRA_DISRUPTION_EVENT_TYPE, 0);
			}
			if(pressedMarkerItem.getType() == ProximityFamily.ASSET){
				infoBunble.putInt(DisruptionEventActivity.EXTRA_DISRUPTION_EVENT_TYPE, 1);
			}
			infoBunble.putBoolean(DisruptionEventActivity.EXTRA_DISRUPTION_EVENT_FROM_MAP,true);
			// Start the disruption event activity.
			IntentUtils.callExplicitIntentWithExtraBundle(this, DisruptionEventActivity.class, infoBunble);
		}
	}
}

/**
 * Rebuilds the map to update favorites.
 */
private void rebuildMap() {
	// Does nothing until the map is loaded. The pager adapter and section manager are recreated,
	// so pages and markers both reflect changed favorites or a refreshed journey.
	if ((mapLoaded) && (googleMap != null)) {
		// Update the journey pager adapter data.
		journeyMapPagerAdapter = new JourneyMapPagerAdapter(context, getSupportFragmentManager(), journeyDetailed.getId());
		stepsPager.setAdapter(journeyMapPagerAdapter);
		journeyMapPagerAdapter.notifyDataSetChanged();

		// googleMap.clear removes every marker, polyline and overlay, so the id sets and the
		// traffic item list are emptied too, letting every event be re-added as new.
		sectionManager = JourneyMapSectionManager.newManager(this, stopsActions);
		googleMap.clear();
		listCrowdsourcingEvents.clear();
		listRoadTrafficAssets.clear();
		listRoadTrafficEvents.clear();
		mapRoadTrafficItems.clear();

		// The adapter and listeners are set again exactly as in onMapReady.
		googleMap.setInfoWindowAdapter(infoWindowAdapter);
		googleMap.setOnMarkerDragListener(onMarkerDragListener);

		/* Manage a click on one icon */
		if (context.getResources().getBoolean(R.bool.mapproximity_use_selection_panel)) {
			googleMap.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(final Marker marker) {
					launchDialog(marker);
				}
			});
		}

		Cursor cSections = DB.getJourneysDetailedSectionByJourneyDetailed(journeyDetailed.getId());
		manageSectionsInMap(cSections, false);
		// Tracking is reapplied with its current state only for a tracked journey;
		// isCurrentlyTracked also reloads journeyDetailed from the database.
		if (isCurrentlyTracked()){	
			enableUserTracking(userTrackingEnabled);
		}

		// Ensure crowd sourcing events are displayed too.
		manageCrowdSourcingEventsInMap();
		// Check for Assets
		manageRoadTrafficAssetsInMap();
		// Check for disruption events
		manageRoadTrafficEventsInMap();
	}
}

private void moveLocationButton(MapView mapView) {
	if (mapView != null) {
		final View myLocationParent = (View) mapView.findViewById(1).getParent();
		if (myLocationParent != null){
			final View myLocationButton = myLocationParent.findViewById(2);
			if (myLocationButton != null) {
				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)myLocationButton.getLayoutParams();
				rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				rlp.setMargins(0, 0, 30, 30);
			}
		}
	}
}


/**
 * Displays sections in pager.
 * @param cSections
 */
private void manageSectionsInMap(Cursor cSections, boolean closeODPanel) {
	// Draws each section of the journey with its markers, paths and colors. A lookahead cursor
	// read gives each handler its previous and next section. A section counter starts at 0 for the
	// all-sections handler, so the k-th section gets k+1; with 3 sections the counters are 2, 3
	// and 4, and the last section is detected as counter == count + 1. Any RuntimeException stops
	// drawing and leaves what was drawn so far.
	boolean withTraffic = false; // if traffic is available.
	if (googleMap != null) {
		
		try{
			// Mode ids 1 and 4 mark the journey as traffic-aware, which only forces a width of 15
			// on every polyline below.
			if  (journeyDetailed.getModeId() == 1 ||
					journeyDetailed.getModeId() == 4){
				withTraffic = true;
			}
	
			int pathColor = context.getResources().getColor(R.color.color_draw_linestop);
			int pathColorSelected = context.getResources().getColor(R.color.color_draw_linestop_selected);
			int pathColorDiversion = context.getResources().getColor(R.color.color_draw_linestop_diversion);
			int iCountSection = 0;
	
			Logger.getLogger().d(TAG, "manageSectionsInMap: "+cSections.getCount());
			
			if (cSections!=null){
				if (cSections.getCount()>0){
					if(cSections.moveToFirst()){
						PathSectionCalculator pathSectionCalculator = null;
						oJourneyDetailedObject objJourneyDetailedObjectEnd = null;
						JourneyMapSectionHandler sectionHandler = null;
						JourneyMapCrowdSourcingHandler crowdSourcingHandler;
						boolean arrivalMarkerSet = false ;
	
						oJourneyDetailedSection currentSection = null;
						oJourneyDetailedSection previousSection = null;
						oJourneyDetailedSection nextSection = null;
						List<PathSectionCalculator> pathSectionCalculators = new ArrayList<PathSectionCalculator>();
						// Counter 0 goes to the handler shown for all sections, then the counter
						// becomes 1; the first step of the first section bumps it to 2.
						JourneyMapSectionHandler allSectionsHandler = sectionManager.handlerForAllSections(iCountSection++);
						do{
							pathSectionCalculators.clear();
							pathSectionCalculator = null;
							// The section read as "next" on the previous pass is reused, so each
							// cursor row is built only once.
							if (nextSection == null)
								currentSection = DB.buildJourneyDetailedSectionFromCursor(cSections);
							else
								currentSection = nextSection;
	
							// After moveToNext fails, nextSection is null, which both ends the
							// loop and marks the last section.
							if (cSections.moveToNext())
								nextSection = DB.buildJourneyDetailedSectionFromCursor(cSections);
							else
								nextSection = null;

							// A private-vehicle section keeps the screen on for the whole
							// activity.
							if (currentSection.getTransportMode().compareTo("PRIVATE_VEHICLE")==0){
								Tools.keepScreenOn(activity, true);
							}
							
							Geometry geometry = null;
							boolean hasSectionGeometry = false;
							// A section geometry counts only when the resource enables it and the
							// route it parses into is non-empty; it then suppresses step
							// geometries.
							if (getResources().getBoolean(R.bool.specific_project_journey_use_section_geometries)) {	
								if ((currentSection.getGeometry()!= null) && (!currentSection.getGeometry().isEmpty())){
									GeometryTranslator geometryTranslator = new GeometryTranslator();
									geometry = geometryTranslator.fromString(currentSection.getGeometry());
									if ((geometry!=null)&&(!geometry.getGeometryRoute().isEmpty())){
										hasSectionGeometry=true;
									}else{
										hasSectionGeometry=false;
									}	
								}
							}
	
							Diversion diversion = null;
							boolean hasSectionDiversion = false;
							// Check for diversion
							if (currentSection.getDiversion()!= null && currentSection.getDiversion().length() > 0){
								// A diversion counts only when its parsed route has points; its
								// path is drawn after the steps and colored with the diversion
								// color.
								DiversionTranslator diversionTranslator = new DiversionTranslator();
								diversion = diversionTranslator.fromString(currentSection.getDiversion());
								if (!diversion.getDiversionRoute().isEmpty()){
									hasSectionDiversion=true;
								}else{
									hasSectionDiversion=false;
								}
							}
	
							int iCountStep = 0 ;
	
							Cursor cSteps = DB.getJourneysDetailedStepByJourneyDetailedSection(currentSection.getId());
							// For the first section this is called before the first-step bump, so
							// its crowd-sourcing handler receives counter 1 while its section
							// handler receives 2.
							crowdSourcingHandler = sectionManager.crowdSourcingHandlerForSection(currentSection, iCountSection);
							String currentPathType = null;
							SectionType sectionTypeFromSection = SectionType.fromName(currentSection.getTransportMode());
	
							Logger.getLogger().d(TAG, "manageSectionsInMap: "+cSections.getPosition()+"/"+currentSection.getTransportMode()+": "+cSteps.getCount());
							
							
							//Traffic color management
							PolylineOptions privateVehiclePolylineOptions = null;
							List<PolylineOptions> privateVehiclePolylineOptionsList = new ArrayList<PolylineOptions>();
							// -1 never matches a resource color value here, so the first step
							// always opens a new traffic polyline.
							int previousColorTrafficState = -1; 
							int stepsCount = cSteps.getCount();
							if (cSteps!=null) {
								if (cSteps.getCount()>0){
								   	if(cSteps.moveToFirst()){
								   		sectionHandler = null;
								   		do{
											oJourneyDetailedStep objJourneyDetailedStep = DB.buildJourneyDetailedStepFromCursor(cSteps);
											Geometry geometryStep = null;
											boolean hasStepGeometry = false;
											// Step geometries are used only when the resource
											// allows them and the section has none.
											if (getResources().getBoolean(R.bool.specific_project_journey_use_step_geometries)) {	
												if (!hasSectionGeometry){
													if ((objJourneyDetailedStep.getGeometry()!= null) && (!objJourneyDetailedStep.getGeometry().isEmpty())){
														GeometryTranslator geometryTranslator = new GeometryTranslator();
														geometryStep = geometryTranslator.fromString(objJourneyDetailedStep.getGeometry());
														if ((geometryStep!=null)&&(!geometryStep.getGeometryRoute().isEmpty())){
															hasStepGeometry=true;
														}else{
															hasStepGeometry=false;
														}	
													}
												}
											}
											// drawLines is false whenever the section or the step
											// has a geometry, and it is passed to every marker
											// call for this step.
											boolean drawLines = true;
											if ((hasSectionGeometry)||(hasStepGeometry)){
												drawLines = false;
											}
			
											// Prepare section markers and polyline
											oJourneyDetailedObject objJourneyDetailedObjectStart = new oJourneyDetailedObject();
											// On the first step the start point is taken from the
											// section when the step's start type differs from the
											// section's; otherwise it comes from the step. The end
											// point below follows the same rule on the last step.
											if ((iCountStep==0)&&(objJourneyDetailedStep.getStartType()!=currentSection.getStartType())){
												objJourneyDetailedObjectStart.setId(currentSection.getStartId());
												objJourneyDetailedObjectStart.setType(currentSection.getStartType());
												objJourneyDetailedObjectStart.setDate(currentSection.getStartDate());
												objJourneyDetailedObjectStart.setDateType(currentSection.getStartDateType());
												objJourneyDetailedObjectStart.setLatitude(currentSection.getStartLatitude());
												objJourneyDetailedObjectStart.setLongitude(currentSection.getStartLongitude());
											}else{
												objJourneyDetailedObjectStart.setId(objJourneyDetailedStep.getStartId());
												objJourneyDetailedObjectStart.setType(objJourneyDetailedStep.getStartType());
												objJourneyDetailedObjectStart.setDate(objJourneyDetailedStep.getStartDate());
												objJourneyDetailedObjectStart.setDateType(objJourneyDetailedStep.getStartDateType());
												objJourneyDetailedObjectStart.setLatitude(objJourneyDetailedStep.getStartLatitude());
												objJourneyDetailedObjectStart.setLongitude(objJourneyDetailedStep.getStartLongitude());
											}
											// An object with id 0 gets a fixed fallback id before
											// being used for markers and favorite lookups.
											if(objJourneyDetailedObjectStart.getId() == 0) {
												objJourneyDetailedObjectStart.setId(25592);
											}
											objJourneyDetailedObjectEnd = new oJourneyDetailedObject();
											if ((iCountStep==cSteps.getCount()-1)&&(objJourneyDetailedStep.getEndType()!=currentSection.getEndType())){
												objJourneyDetailedObjectEnd.setId(currentSection.getEndId());
												objJourneyDetailedObjectEnd.setType(currentSection.getEndType());
												objJourneyDetailedObjectEnd.setDate(currentSection.getEndDate());
												objJourneyDetailedObjectEnd.setDateType(currentSection.getEndDateType());
												objJourneyDetailedObjectEnd.setLatitude(currentSection.getEndLatitude());
												objJourneyDetailedObjectEnd.setLongitude(currentSection.getEndLongitude());
											}else{
												objJourneyDetailedObjectEnd.setId(objJourneyDetailedStep.getEndId());
												objJourneyDetailedObjectEnd.setType(objJourneyDetailedStep.getEndType());
												objJourneyDetailedObjectEnd.setDate(objJourneyDetailedStep.getEndDate());
												objJourneyDetailedObjectEnd.setDateType(objJourneyDetailedStep.getEndDateType());
												objJourneyDetailedObjectEnd.setLatitude(objJourneyDetailedStep.getEndLatitude());
												objJourneyDetailedObjectEnd.setLongitude(objJourneyDetailedStep.getEndLongitude());
											}
											if(objJourneyDetailedObjectEnd.getId() == 0) {
												objJourneyDetailedObjectEnd.setId(22440);
											}
			
			
											// Runs once per drawing: the journey departure marker
											// goes on the all-sections handler, and
											// latLngDeparture is taken from the first step's
											// start.
											if (iCountSection==1){
												// Display the journey departure marker once, on the handler for all sections.
												iCountSection++;
												
												allSectionsHandler.addDepartureMarkerOnMap(googleMap, objJourneyDetailedObjectStart, MarkerType.DEPARTURE, true, drawLines);
												latLngDeparture = new LatLng(Double.parseDouble(objJourneyDetailedStep.getStartLatitude()), Double.parseDouble(objJourneyDetailedStep.getStartLongitude()));
											}
	
											// Obtain the handler for the current section.
											if (sectionHandler==null){
												// One handler per section, created on the first
												// step; it was reset to null before the step loop.
												sectionHandler = sectionManager.handlerForSection(currentSection, previousSection, nextSection, iCountSection);
											}
	
	
											// Path type from the section, overridden by a valid step path type
											String newPathType = currentSection.getTransportMode();
											// A step's path type overrides the section mode only
											// when SectionType recognizes it; otherwise the
											// section mode stays.
											SectionType sectionTypeFromStep = SectionType.fromName(objJourneyDetailedStep.getPathType());
											if (sectionTypeFromStep != SectionType.UNKNOWN) {
												// Override section type from step type only if valid otherwise keep section type as fallback
												newPathType = objJourneyDetailedStep.getPathType();
											}
	
											// As grouped, a new path starts on the first step of
											// the section, or when the differentiate-path-types
											// resource is on and the type changed. Each new path
											// gets its own PathSectionCalculator, which must line
											// up with the handler's polylines later.
											if ((getResources().getBoolean(R.bool.specific_project_journey_differenciate_path_types)) &&
													(!newPathType.equals(currentPathType)) || 
													(currentPathType == null)) 
											{
												currentPathType = newPathType;
	
												// Prepare handlerForSection for new path: add map objects etc...
												sectionHandler.startNewPath(newPathType);
												pathSectionCalculator = new PathSectionCalculator();
												pathSectionCalculators.add(pathSectionCalculator);											
											}
	
											// The first step places the section's start marker.
											// Only the first section (counter 2) uses the
											// departure type; later sections show a favorite or
											// default marker depending on whether the stop is a
											// favorite.
											if (iCountStep==0){
												// Draw section markers
												if (iCountSection==2){
													sectionHandler.addDepartureMarkerOnMap(googleMap, objJourneyDetailedObjectStart, MarkerType.DEPARTURE, true, drawLines);
												}else{
													//Favorites management on departure marker 
													
													MarkerType objectType;
													if (DB.doesFavoriteStopExists(objJourneyDetailedObjectStart.getId())) {
														objectType = MarkerType.FAVORITE;
													}else{
														objectType = MarkerType.DEFAULT;													
													}
													sectionHandler.addDepartureMarkerOnMap(googleMap, objJourneyDetailedObjectStart, objectType, true, drawLines);
													
												}	
												if ((objJourneyDetailedObjectStart.getLatitude()!=null)&&(objJourneyDetailedObjectStart.getLatitude().length()>0)&&(objJourneyDetailedObjectStart.getLongitude()!=null)&&(objJourneyDetailedObjectStart.getLongitude().length()>0)) {
													// The start point is added to the calculator only
													// when both coordinates are non-empty strings.
													pathSectionCalculator.addStep(Double.parseDouble(objJourneyDetailedObjectStart.getLatitude()),Double.parseDouble(objJourneyDetailedObjectStart.getLongitude()));
												}
											}
	
											// Draw section paths
											if (hasStepGeometry) {
												// Step has its own geometry


												if(sectionTypeFromSection == SectionType.CAR){
													//Traffic state management for private vehicule + color path updating
													int colorTrafficState;//0=unknown, 1=FreeFlow, 2=HeavyTraffic, 3=Congested, 4=Impossible
													// For car sections with step geometry, each step is
													// colored by its traffic state; unknown values use
													// the unknown color.
													switch (objJourneyDetailedStep.getTrafficState()) {
	
													case 0:
														colorTrafficState = getResources().getColor(R.color.moovizy_traffic_state_unknown);
														break;
													case 1:
														colorTrafficState =  getResources().getColor(R.color.moovizy_traffic_state_freeflow);
																break;
													case 2:
														colorTrafficState = getResources().getColor(R.color.moovizy_traffic_state_heavy);
														break;
													case 3:
														colorTrafficState = getResources().getColor(R.color.moovizy_traffic_state_congested);
														break;
													case 4:
														colorTrafficState = getResources().getColor(R.color.moovizy_traffic_state_impossible);
														break;
													default:
														colorTrafficState = getResources().getColor(R.color.moovizy_traffic_state_unknown);
														break;
													}
	
													// Consecutive steps of the same color share one
													// polyline, and a color change closes it. For states
													// 1, 1, 2 this gives two lines: steps one and two in
													// free-flow color, step three in heavy color.
													if (colorTrafficState!=previousColorTrafficState){
														if (privateVehiclePolylineOptions!=null){
															privateVehiclePolylineOptionsList.add(privateVehiclePolylineOptions);
														}
														privateVehiclePolylineOptions = new PolylineOptions();
													}
	
													// Add the points to the traffic PolylineOptions
													List<LatLng> route = geometryStep.getGeometryRoute();
													for (LatLng point : route) {
														privateVehiclePolylineOptions.add(point);
													}
	
													// Set color
													privateVehiclePolylineOptions.color(colorTrafficState);
	
													// The last step closes the open polyline, so the
													// final color run is not lost.
													if (iCountStep+1==stepsCount){
														privateVehiclePolylineOptionsList.add(privateVehiclePolylineOptions);
													}
													previousColorTrafficState = colorTrafficState;
												}
	
												// Step geometry is drawn by the handler and also fed
												// to the calculator used to place the mode icon.
												if (sectionHandler != null) {
													sectionHandler.addGeometryPath(googleMap, geometryStep);
													pathSectionCalculator.addGeometry(geometryStep);
												}
											} 
	
											// On the last step of the last section the end becomes
											// the journey arrival: latLngArrival is set and an
											// arrival marker is added for this section and for the
											// all-sections view. Other section ends get a step
											// marker on both handlers.
											if (iCountStep==cSteps.getCount()-1){
												//departure and arrival position is used to zoom the map at the beginning
												if (iCountSection==cSections.getCount()+1){
													latLngArrival = new LatLng(Double.parseDouble(objJourneyDetailedObjectEnd.getLatitude()), Double.parseDouble(objJourneyDetailedObjectEnd.getLongitude()));
													
													//Add arrival marker to current journey-detail map activity and to all journeys' map activity
													sectionHandler.addArrivalMarkerOnMap(googleMap, objJourneyDetailedObjectEnd, MarkerType.ARRIVAL, true, drawLines);
													arrivalMarkerSet = true;
													// A last section with a single step also gets a step
													// marker at its end, shown only when intermediate
													// stops are enabled.
													if (iCountStep==0){
														//Add only favorite marker to current journey-detail map activity. 
														//Already added to all journeys map activity if showIntermediateStops.
														
														MarkerType objectType;
														if (DB.doesFavoriteStopExists(objJourneyDetailedObjectEnd.getId())) {
															objectType = MarkerType.FAVORITE;
														}else{
															objectType = MarkerType.DEFAULT;													
														}
														sectionHandler.addStepMarkerOnMap(googleMap, objJourneyDetailedObjectEnd, objectType, showIntermediateStops, drawLines);
														
													}
													allSectionsHandler.addArrivalMarkerOnMap(googleMap, objJourneyDetailedObjectEnd, MarkerType.ARRIVAL, true, drawLines);
												}else{
													//Add marker to current journey-detail map activity. Favorite handled.
													
													MarkerType objectType;													
													if (DB.doesFavoriteStopExists(objJourneyDetailedObjectEnd.getId())) {
														objectType = MarkerType.FAVORITE;
													}else{
														objectType = MarkerType.DEFAULT;													
													}
													sectionHandler.addStepMarkerOnMap(googleMap, objJourneyDetailedObjectEnd, objectType, showIntermediateStops, drawLines);
													
													allSectionsHandler.addStepMarkerOnMap(googleMap, objJourneyDetailedObjectEnd, objectType, showIntermediateStops, drawLines);
												}
											}else{
												//Add step marker to current journey-detail map activity. Favorite handled.
												
												MarkerType objectType;
												if (DB.doesFavoriteStopExists(objJourneyDetailedObjectEnd.getId())) {
													objectType = MarkerType.FAVORITE;
												}else{
													objectType = MarkerType.DEFAULT;													
												}
												sectionHandler.addStepMarkerOnMap(googleMap, objJourneyDetailedObjectEnd, objectType, showIntermediateStops, drawLines);
												allSectionsHandler.addStepMarkerOnMap(googleMap, objJourneyDetailedObjectEnd, objectType, showIntermediateStops, drawLines);
											}
	
											// The end point is added to the calculator only when
											// both coordinates are non-empty strings.
											if ((objJourneyDetailedObjectEnd.getLatitude()!=null)&&(objJourneyDetailedObjectEnd.getLatitude().length()>0)&&(objJourneyDetailedObjectEnd.getLongitude()!=null)&&(objJourneyDetailedObjectEnd.getLongitude().length()>0)) {
												pathSectionCalculator.addStep(Double.parseDouble(objJourneyDetailedObjectEnd.getLatitude()),Double.parseDouble(objJourneyDetailedObjectEnd.getLongitude()));
											}
	
											// Every step goes through the crowd-sourcing handler,
											// whatever its geometry.
											crowdSourcingHandler.handleStep(googleMap, objJourneyDetailedStep);
	
											iCountStep++;
										}while(cSteps.moveToNext());
								   	}
	
									Logger.getLogger().d(TAG, "manageSectionsInMap: "+cSections.getPosition()+" - steps completed");
	
									// Draw section geometry, diversion and polylines.
									if (sectionHandler != null) {
										// Section-level geometry and diversion are drawn once,
										// after all steps.
										if (hasSectionGeometry) {
											sectionHandler.addGeometryPath(googleMap, geometry);
										}
										if (hasSectionDiversion) {
											sectionHandler.addDiversionPath(googleMap, diversion);
										}
	
										sectionHandler.drawPolylineOnMap(googleMap);
	
										Logger.getLogger().d(TAG, "manageSectionsInMap: "+cSections.getPosition()+" - geometry / diversion done");
	
										// Polylines and calculators are paired by index: the
										// handler creates one polyline per startNewPath call,
										// which is also when a calculator is added.
										List<Pair<Polyline, String>> polylines = sectionHandler.getPolylines();
										for (int i = 0; i < polylines.size(); i++) {
											Pair<Polyline, String> pair = polylines.get(i);
											PathSectionCalculator sectionCalculator = pathSectionCalculators.get(i);
											int color;
											Polyline currentPolyline = pair.first;
	
											if (currentPolyline != null) {
												SectionType sectionType = SectionType.fromName(pair.second);
	
												// Draw markers to color map
												if (colorSectionsByMode){
													// A positive color id means the mode has line color
													// data, and the line's macaroon background color is
													// used; otherwise the default path color applies.
													int colorId = sectionType.getColor();
													if (colorId > 0){
														// Specific configuration to get color data
														color = LineMacaroonManager.getTCLineMacaroonBackgroundColorByLineId(currentSection.getLineId());
													} else {
														Logger.getLogger().d(getClass().getSimpleName(),"No color data found for "+currentSection.getTransportMode());
														color = pathColor;
													}
	
													int pic;
													// The dark icon goes on light colors and the white
													// icon on dark ones, keeping the mode icon readable.
													if (Tools.isColorLight(color)){
														pic = sectionType.getPic();
													}else{
														pic = sectionType.getWhitePic();
													}
	
													if (pic > 0) {
														if (hasSectionGeometry) {
	
															sectionCalculator.setGeometry(geometry);
														}
														// Builds the mode icon as an oval of the line color,
														// larger than the pictogram by the padding resource,
														// with the pictogram drawn centered. For a 40×40
														// pictogram and padding 20 the oval is 60×60 and the
														// pictogram sits at (10, 10), before resizeDrawable
														// scales the result by the resize resource.
														ShapeDrawable bg = new ShapeDrawable(new OvalShape());
														bg.getPaint().setColor(color);
														Bitmap transportBitmap = BitmapFactory.decodeResource(getResources(), pic);
	
														bg.setIntrinsicHeight(transportBitmap.getHeight() + getResources().getInteger(R.integer.specific_project_modetransport_padding_map));
														bg.setIntrinsicWidth(transportBitmap.getWidth() + getResources().getInteger(R.integer.specific_project_modetransport_padding_map));
														Bitmap backgroundBitmap = drawableToBitmap(bg);
														Bitmap big = Bitmap.createBitmap(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), Config.ARGB_8888);
														Canvas canvas = new Canvas(big);
														canvas.drawBitmap(backgroundBitmap, 0, 0, null);
														canvas.drawBitmap(transportBitmap, getResources().getInteger(R.integer.specific_project_modetransport_padding_map) / 2, getResources().getInteger(R.integer.specific_project_modetransport_padding_map) / 2, null);
	
														// The icon is centered on the middle point computed
														// from the path's recorded steps or geometry.
														Location iconPosition = sectionCalculator.computeMiddle();
	
														MarkerOptions options = new MarkerOptions()
														.flat(false)
														.icon(resizeDrawable(big, getResources().getInteger(R.integer.specific_project_resize_modetransport_map)))
														.position(new LatLng(iconPosition.getLatitude(), iconPosition.getLongitude()))
														.anchor(0.5f, 0.5f);
														googleMap.addMarker(options);
													}
												}else{
													// Without mode colors, the section whose counter
													// equals journeySectionNr gets the selected color.
													if (iCountSection == journeySectionNr){
														color = pathColorSelected;
													}else{
														color = pathColor;
													}
												}
	
												// A car path is hidden behind its traffic-colored
												// polylines, each drawn at width 15; empty traffic
												// polylines are skipped.
												if (sectionType == SectionType.CAR ) {
													currentPolyline.setColor(Color.TRANSPARENT);
													// Add the points to the PolylineTraffic 
													for (int indexList=0 ; indexList<privateVehiclePolylineOptionsList.size(); indexList++ ){
														PolylineOptions polylineOptionsToDisplay = privateVehiclePolylineOptionsList.get(indexList);
														if (polylineOptionsToDisplay.getPoints().size()>0){
															Polyline lineTraffic = googleMap.addPolyline(polylineOptionsToDisplay);
															lineTraffic.setWidth(15);
														}
													}
												}else{
													currentPolyline.setColor(color);
													currentPolyline.setWidth(15);
												}
	
												if (withTraffic){
													currentPolyline.setWidth(15);
												}
											}
										}
	
										Logger.getLogger().d(TAG, "manageSectionsInMap: "+cSections.getPosition()+" - marker / color stuff done");
	
										// The POI provider receives this section's polylines and
										// their mode names before it draws.
										if (poisProvider!=null){
											poisProvider.setPlineSectiontypePairs(polylines);
											poisProvider.drawPOIs();
										}
	
										// The diversion polyline is recolored only when the
										// handler actually created one.
										if ((hasSectionDiversion)&&(sectionHandler.getPolylineDiversion()!=null)) //Diversion color
										{
											sectionHandler.getPolylineDiversion().setColor(pathColorDiversion);
										}
									}
								}
								// Steps are closed per section; the sections cursor is closed
								// after the loop and again in finally if still open.
								cSteps.close();
							}// End if steps exist.
	
							/*
							 * 	If nextSection == null means that we have processed the last section step.
							 * 	If the arrival marker is not defined, then add it. 
							 */
							if ((nextSection == null)&&(!arrivalMarkerSet)) {
								// Fallback for a last section whose arrival marker was not set
								// during its steps: the last end object seen becomes the arrival,
								// without connecting lines.
								if (objJourneyDetailedObjectEnd != null) {
									if (sectionHandler!=null){
										latLngArrival = new LatLng(Double.parseDouble(objJourneyDetailedObjectEnd.getLatitude()), Double.parseDouble(objJourneyDetailedObjectEnd.getLongitude()));
										//Add arrival marker to current journey-detail map activity
										sectionHandler.addArrivalMarkerOnMap(googleMap, objJourneyDetailedObjectEnd, MarkerType.ARRIVAL, true, false);	
									}
								}
							}
	
							// Counter and previous section move forward together, so the next
							// section's handler sees this one as previous.
							iCountSection++;
							previousSection = currentSection;
						}while(nextSection != null);
	
					}
				}
			}
	
	
			cSections.close();
	
			// The highlighted section is chosen from journeySectionNr once drawing is done.
			selectedSectionHandler = sectionManager.handlerForSectionNumber(journeySectionNr);
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
	
				@Override
				public void onGlobalLayout() {
					mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
		}catch (RuntimeException e) {
			// Errors are logged and swallowed; the map keeps whatever was drawn before the
			// failure.
			Logger.getLogger().e(TAG, "An error occurs", e);
		} finally {
			if (cSections != null && !cSections.isClosed()) {
				cSections.close();
			}
		}
	}
}

@Override
public void onBackPressed() {
	// Releases this activity's section manager from the shared registry before leaving.
	JourneyMapSectionManager.dropManagerForId(sectionManager.getId());
	super.onBackPressed();
}

/**
 * Scrolls the map so that the info window above the given position stays visible.
 * @param position
 */
private void makeWindowInfoVisible(LatLng position) {
	// If the point is higher than 150 px from the top of the map, the camera scrolls up by the
	// difference; a point at y = 60 scrolls by -90 px.
	final Projection projection = googleMap.getProjection();
	Point point = projection.toScreenLocation(position);
	int top = 150;
	if (point.y < top) {
		googleMap.animateCamera(CameraUpdateFactory.scrollBy(0, point.y - top));
	}
}


private void centerOnSelectedSection(boolean departure) {
	// Fits the selected section's bounds with 15% of the screen width as padding, for example 162
	// px on a 1080 px wide screen. An IllegalStateException from the padded update leads to a
	// retry with no padding. Centering always switches user tracking off.
	if ((mapLoaded)&&(selectedSectionHandler != null)) {
		LatLngBounds latLngBounds = selectedSectionHandler.getLatLngBounds();

		if ((latLngBounds!=null)&&(mapLoaded)&&(googleMap!=null)){
			int width = getResources().getDisplayMetrics().widthPixels;

			@SuppressWarnings("unused")
			int heightPixels = getResources().getDisplayMetrics().heightPixels;

			int padding=(int) (width*(0.15));
			try{
				googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, padding));
			}catch(IllegalStateException e){
				googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 0));
			}
		}
		enableUserTracking(false);
	}
}

@Override
public void titlePageChanged(int index) {
	// Uses the same traffic-aware rule as manageSectionsInMap, so widths match between first
	// drawing and page changes.
	boolean withTraffic = false; // if traffic is available.
	if  (journeyDetailed.getModeId() == 1 ||
			journeyDetailed.getModeId() == 4){
		withTraffic = true;
	}
	int pathColor = context.getResources().getColor(R.color.color_draw_linestop);
	int pathColorSelected = context.getResources().getColor(R.color.color_draw_linestop_selected);
	Polyline currentPolyline;

	// Undraw previous section
	if (selectedSectionHandler != null) {
		// The previous section goes back to the default color, unless colors come from the
		// transport modes.
		List<Pair<Polyline, String>> polylines = selectedSectionHandler.getPolylines();
		for (Pair<Polyline, String> pair : polylines) {
			currentPolyline = pair.first;
			if (currentPolyline != null) {
				if (!colorSectionsByMode) {
					// map color section
					currentPolyline.setColor(pathColor);
				}
				if (withTraffic){
					currentPolyline.setWidth(15);
				}
			}
		}
	}

	// The new page index is taken as the section number for the handler lookup.
	selectedSectionHandler = sectionManager.handlerForSectionNumber(index);
	if (selectedSectionHandler != null) {
		List<Pair<Polyline, String>> polylines = selectedSectionHandler.getPolylines();
		for (Pair<Polyline, String> pair : polylines) {
			currentPolyline = pair.first;
			if (currentPolyline != null) {
				if (!colorSectionsByMode) {
					// map color section
					currentPolyline.setColor(pathColorSelected);
				}
				if (withTraffic){
					currentPolyline.setWidth(15);
				}
			}
		}
		centerOnSelectedSection(true);
	}
	enableUserTracking(false);
	// Zooming on departure or arrival comes after the section centering, so it wins when both
	// apply.
	zoomOnODSelection(index);
}

private void zoomOnODSelection(int index) {
	// Acts only when the index changes. Page 1 zooms on the departure and the last page on the
	// arrival; with 5 pages, index 4 is the arrival.
	if (lastStepPosition!=index){
		lastStepPosition = index;

		if (lastStepPosition==1){
			zoomOnDeparture();
		}else if (lastStepPosition==(stepsPager.getAdapter().getCount()-1)){
			zoomOnArrival();
		}
	}
}

private void zoomOnArrival() {
	CameraUpdate cameraUpdateBounds;
	// Bounds built from a single point with no padding.
	LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
	if (latLngArrival!=null){
		latLngBoundsBuilder.include(latLngArrival);
		cameraUpdateBounds = CameraUpdateFactory.newLatLngBounds(latLngBoundsBuilder.build(), 0);
		googleMap.animateCamera(cameraUpdateBounds);
	}

}

private void zoomOnDeparture() {
	CameraUpdate cameraUpdateBounds;
	// Same single-point zoom as zoomOnArrival, applied to the departure.
	LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
	if (latLngDeparture!=null){
		latLngBoundsBuilder.include(latLngDeparture);
		cameraUpdateBounds = CameraUpdateFactory.newLatLngBounds(latLngBoundsBuilder.build(), 0);
		googleMap.animateCamera(cameraUpdateBounds);
	}
}

/* (non-Javadoc)
 * @see android.support.v4.app.FragmentActivity#onActivityResult(int, int, android.content.Intent)
 */
@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {

	// The original code only chooses between departure and arrival; the selected handler then
	// receives 0 as the request code.
	boolean departure = requestCode == REQUEST_ON_DEPARTURE;
	requestCode = 0;
	boolean managedBySectionHandler = false;

	if (selectedSectionHandler != null) {
		if (departure) {
			managedBySectionHandler = selectedSectionHandler.onDepartureActivityResult(requestCode, resultCode, data);
		} else {
			managedBySectionHandler = selectedSectionHandler.onArrivalActivityResult(requestCode, resultCode, data);
		}
	}

	if (!managedBySectionHandler) {
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {
				// A result the handler did not consume and that came back OK closes the app
				// through finishApp(false).
				finishApp(false);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}

private void startActivity(Class<? extends AppActivity> clazz, int appRequestCode, Bundle bundle) {
	// A null class from the handler means no screen to open. Otherwise the bundle the handler
	// filled is passed as extras, with the left transition.
	if (clazz != null) {
		Intent intentSelectStart = new Intent(this, clazz);
		intentSelectStart.putExtras(bundle);
		G.set("new_intent", null);
		startActivityForResult(intentSelectStart, appRequestCode);
		AnimationTool.leftTransitionAnimation(activity);
	}
}

@Override
public void onDepartureSelected() {
	// The section is recentered before the handler chooses the activity to open and fills the
	// bundle.
	centerOnSelectedSection(true);
	Bundle bundle = new Bundle();

	if (selectedSectionHandler != null) {
		startActivity(selectedSectionHandler.onDepartureSelected(bundle), REQUEST_ON_DEPARTURE, bundle);
	}

}

@Override
public void onArrivalSelected() {
	centerOnSelectedSection(false);
	Bundle bundle = new Bundle();

	if (selectedSectionHandler != null) {
		startActivity(selectedSectionHandler.onArrivalSelected(bundle), REQUEST_ON_ARRIVAL, bundle);
	}

}

/**
 * Notify the adapter of the change of journey, as some data may change its representation on application
 * 
 */
public void refreshTracking() {
	// Pager pages are redrawn by notifying the adapter; the map is not touched.
	journeyMapPagerAdapter.notifyDataSetChanged();
}

/**
 * Layout wrapping the map to detect when the user drags it.
 */
private class MapDraggingTrackerLayout extends LinearLayout {

	/**
	 * Camera target at ACTION_DOWN. A different target at ACTION_UP means the gesture moved the
	 * map, which turns tracking off; a tap leaves tracking on.
	 */
	private LatLng positionOnDragStart = null;

	public MapDraggingTrackerLayout(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			positionOnDragStart = mapView.getMap().getCameraPosition().target;
			break;
		case MotionEvent.ACTION_UP:
			if ((positionOnDragStart != null) && 
					(! positionOnDragStart.equals(mapView.getMap().getCameraPosition().target)) ) {
				mapHasBeenDragged();
			}
			break;
		}
		// The touch event is always passed on, so the map still handles the gesture.
		return super.dispatchTouchEvent(ev);
	}

}

/**
 * Wrap map layout with dragging tracker
 */
private void wrapMapInDraggingTracker() {
	//Get the map layout.
	ViewGroup parent = (ViewGroup) mapView.getParent();
	// Puts llMap in the map's place, at the same index and with the map's layout params, so the
	// panel resizing code can size llMap instead of the map view.
	int index = parent.indexOfChild(mapView);
	//Remove map layout.
	parent.removeView(mapView);
	//Create new layout.
	llMap = new MapDraggingTrackerLayout(context);
	llMap.setLayoutParams(mapView.getLayoutParams());
	llMap.addView(mapView);
	//Add new map dragging compatible layout.
	parent.addView(llMap, index);
}

/**
 * When map has been dragged
 */
private void mapHasBeenDragged() {
	// A manual drag stops the follow camera, so the user's view is not pulled back.
	Logger.getLogger().d(TAG,"Map has been dragged by user");
	//Disable current user tracking
	enableUserTracking(false);
}


/**
 * Load traffic image for the currently visible region of the map.
 */
private void loadTraffic(boolean zoomLevelHasChanged) {

	// Requests a traffic image for exactly the visible bounds once the map is loaded. An empty URL
	// resource turns the feature off.
	if ((mapLoaded)&&(googleMap!=null) ){
		String sUrlRoadTraffic = context.getString(R.string.url_road_traffic);
		if (sUrlRoadTraffic.length() > 0) {
			Projection projection = googleMap.getProjection();
			if (projection != null) {
				visibleRegionBoundsToRespect = projection.getVisibleRegion().latLngBounds;
			}

			if (visibleRegionBoundsToRespect!=null){
				httpRoadTraffic = new HttpAsync() {
					@Override
					public void onSuccess() {

						// The response bytes and tag come from the HttpAsync fields on success.
						trafficLoaded(tag, response, zoomLevelHasChanged);
						activity.setProgressBarIndeterminateVisibility(false);
					}

					@Override
					public void onError() {
						trafficLoadingError(tag, exception);
						if (activity != null) {
							activity.setProgressBarIndeterminateVisibility(false);
							// After an error with an interruption pending, a new load is started
							// if none is running, and the interrupt flag is cleared.
							if (interruptTrafficInProgess) {
								// Load again latest traffic if required.
								if (!loadTrafficInProgess) {
									loadTraffic(googleMap.getCameraPosition().zoom != mPreviousZoomLevel);
								}
								interruptTrafficInProgess = false;
							}
						}
					}
				};

				// display loading progress bar
				if (activity != null) {
					activity.setProgressBarIndeterminateVisibility(true);
				}

				//Process with traffic loading
				loadTrafficInProgess = true;
				// The image size is the map size divided by trafficWsScale; a 1080×1600 px map
				// with scale 2 asks for a 540×800 image of the bounds.
				httpRoadTraffic.request(WsUrl.getRoadTrafficImageServiceUrlString("" + visibleRegionBoundsToRespect.southwest.longitude, "" + visibleRegionBoundsToRespect.southwest.latitude, "" + visibleRegionBoundsToRespect.northeast.longitude, "" + visibleRegionBoundsToRespect.northeast.latitude, "" + mapView.getWidth() / trafficWsScale, "" + mapView.getHeight() / trafficWsScale,this.getResources().getString(R.string.traffic_url_realtime_word)));
			}
		}
	}
}
/**
 * 
 * @param tag
 * @param response Image to be displayed
 * @param zoomLevelHasChanged
 */
public void trafficLoaded(String[] tag, byte[] response, boolean zoomLevelHasChanged) {

	// Draws the image only if the map still shows the bounds it was requested for; otherwise, and
	// when either set of bounds is missing, it clears the in-progress flag and requests again for
	// the current view.
	if ((mapLoaded)&&(googleMap!=null) ){
		LatLngBounds visibleRegionBounds = null;
		Projection projection = googleMap.getProjection();
		if (projection != null) {
			visibleRegionBounds = projection.getVisibleRegion().latLngBounds;
		}

		if ((visibleRegionBounds != null) && (visibleRegionBoundsToRespect!= null)) {
			// The map moved while loading, so the image no longer fits.
			if (! visibleRegionBounds.equals(visibleRegionBoundsToRespect)) {
				/* Loaded traffic no longer match current map position, start new loading*/
				loadTrafficInProgess = false;
				loadTraffic(googleMap.getCameraPosition().zoom != mPreviousZoomLevel);
			} else {
				ByteArrayInputStream stream = new ByteArrayInputStream(response);
				Bitmap bmp = null;
				try {
					bmp = BitmapFactory.decodeStream(stream);
				} catch (Exception msg) {
					/* Image not available -> do nothing. */
					bmp = null;
				}
				if(bmp != null) {
					/* Ignore traffic images that are too small to be accepted. */
					int road_traffic_min_bytes_to_accept = getResources().getInteger(R.integer.map_road_traffic_min_bytes_to_accept);
					// Images not larger than the minimum byte count from the resources are treated
					// as empty and not drawn.
					if ((response != null) && (response.length > road_traffic_min_bytes_to_accept)) {

						// The overlay spans the visible region: its width is the distance from the
						// north-west to the north-east corner, and its height from the south-west
						// to the north-west corner, both in metres and centered on the bounds'
						// center.
						LatLngBounds mapBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
						// Computes ground overlay options from correct bounds but full area rendered by traffic service.
						Location northEast = new Location("");
						northEast.setLatitude(mapBounds.northeast.latitude);
						northEast.setLongitude(mapBounds.northeast.longitude);
						Location southWest = new Location("");
						southWest.setLatitude(mapBounds.southwest.latitude);
						southWest.setLongitude(mapBounds.southwest.longitude);
						Location northWest = new Location("");
						northWest.setLatitude(mapBounds.northeast.latitude);
						northWest.setLongitude(mapBounds.southwest.longitude);
						float width = northEast.distanceTo(northWest);
						float height = southWest.distanceTo(northWest);

						BitmapDescriptor fromBitmap = null;
						try {
							fromBitmap = BitmapDescriptorFactory.fromBitmap(bmp);
						} catch (Exception e) {
							Logger.getLogger().e(getClass().getSimpleName(), "An error occurs", e);
						}

						GroundOverlayOptions groundOverlayOptions = null;
						if (fromBitmap!=null){
							groundOverlayOptions = new GroundOverlayOptions().position(mapBounds.getCenter(), width, height).image(fromBitmap);
						}

						// Removes the previous ground overlay.
						if (trafficImageOverlay != null) {
							// A failed removal hides the old overlay instead, so two images are
							// never shown at once.
							try {
								trafficImageOverlay.remove();
							} catch (IllegalArgumentException e) {
								Logger.getLogger().e(TAG,"An error occured ", e);
								trafficImageOverlay.setVisible(false);
							}
						}
						// Creates a new ground overlay.
						if (groundOverlayOptions != null) {
							trafficImageOverlay = googleMap.addGroundOverlay(groundOverlayOptions);
						}
					}
				}
				/**
				 * Remove an existing crouton from current displaying activity.
				 */
				Crouton.clearCroutonsForActivity(this);


				// Reached only after the bounds matched, whether or not an image was drawn.
				loadTrafficInProgess = false;
			}
		} else {
			/* Current visibleRegion was not already defined, resynchronize system and start new loading*/
			loadTrafficInProgess = false;
			loadTraffic(googleMap.getCameraPosition().zoom != mPreviousZoomLevel);
		}

	}



}

/**
 * Clears any crouton and the in-progress flag; onError handles the retry.
 */
public void trafficLoadingError(String[] tag, Exception e) {
	/**
	 * Remove an existing crouton from current displaying activity.
	 */
	Crouton.clearCroutonsForActivity(this);	
	Logger.getLogger().i(TAG,"xmlError " + e.getMessage());
	Logger.getLogger().d("LoadTraffic", "trafficLoadingError");

	loadTrafficInProgess = false;
}

/*
 * (non-Javadoc)
 * @see fr.ixsator.android_v2.app.AppActivity#getMenuLayoutResId()
 */
@Override
protected int getMenuLayoutResId() {
	return R.menu.menu_mapjourney_activity;
}

@Override
public boolean onPrepareOptionsMenu(Menu menu) {
	// In web mode the menu is left to the superclass.
	if (webModeOn) {
		return super.onPrepareOptionsMenu(menu);
	} else {
		/* is personnal car activated ? */
		MenuItem menuJourneyEvent = menu.findItem(R.id.journey_disruption_events);
		MenuItem menuJourneyRoadWork = menu.findItem(R.id.journey_disrupts_road_work);
		// Without a personal car, both disruption items are hidden; otherwise their check marks
		// mirror the current flags.
		if(!personalCarActived)
		{
			menuJourneyEvent.setEnabled(false);
			menuJourneyEvent.setVisible(false);

			menuJourneyRoadWork.setEnabled(false);
			menuJourneyRoadWork.setVisible(false);
		} else {
			menuJourneyEvent.setChecked(areDisruptionEventsEnabled);
			menuJourneyRoadWork.setChecked(areRoadWorksDisruptionEventsEnabled);
		}

		// Project resources can hide each item whatever the car state and also force its flag
		// false.
		if (!G.app.context.getResources().getBoolean(R.bool.specific_project_disrupt_event_actived)) {
			menuJourneyEvent.setEnabled(false);
			menuJourneyEvent.setVisible(false);
			areDisruptionEventsEnabled=false;
		}
		if (!G.app.context.getResources().getBoolean(R.bool.specific_project_disrupt_road_work_actived)) {
			menuJourneyRoadWork.setEnabled(false);
			menuJourneyRoadWork.setVisible(false);
			areRoadWorksDisruptionEventsEnabled=false;
		}


		return super.onPrepareOptionsMenu(menu);
	}    
}

/*
 * (non-Javadoc)
 * @see fr.ixsator.android_v2.app.AppActivity#onCreateOptionsMenu(android.view.Menu)
 */
@Override
public boolean onCreateOptionsMenu(Menu menu) {
	// The menu factory creates the crowd-sourcing badge on the menu; the saved-items entry stays
	// hidden until onResume or the badge receiver finds saved items.
	if (!webModeOn) {
		if (mainMenu != null) { mainMenu.clear(); }
		crowdSourcingBadge = mFactory.createMenu(menu, imgMessagesIcon, crowdSourcingBadge, savedEventItem);

		this.mainMenu = menu;

		// Disable the save user points item.
		final MenuItem menuCrowdSourcingSubmit = menu.findItem(R.id.menu_mapjourney_crowdsourcing_submit);
		menuCrowdSourcingSubmit.setEnabled(false);
		menuCrowdSourcingSubmit.setVisible(false);

		final MenuItem menuCrowdSourcingSaved = menu.findItem(R.id.menu_mapjourney_crowdsourcing_saved);
		menuCrowdSourcingSaved.setEnabled(false);
		menuCrowdSourcingSaved.setVisible(false);

		// Visibility of the recent-journeys entry is delegated to JourneyActivity.
		fr.ixsator.android_v2.journey.JourneyActivity.manageRecentVisibility(menu);
	}
	return true;
}

@Override  
public boolean onOptionsItemSelected(final MenuItem item) {  
	// Dispatches menu clicks; unknown ids fall through to the superclass, whose result is
	// returned.
	boolean keepFlag = false;
	boolean handled = true;

	final int itemId = item.getItemId();
	if (itemId == R.id.menu_exit_application) {
		finishApp();
	} else if (itemId == R.id.menu_mapjourney_crowdsourcing_submit) {
		if (crowdSourcingEnabled) {
			// Create a dialog box to query the user to submit the points.
			final CrowdSourcingDialogBoxController dialog = new CrowdSourcingDialogBoxController(getFragmentManager());
			dialog.createSubmitDialog();
		}
	} else if (itemId == R.id.menu_mapjourney_crowdsourcing_saved) {
		if (crowdSourcingEnabled) {
			// Display the crowd sourcing event list activity.
			startActivity(new Intent(this, CrowdSourcingEventSavedListActivity.class));
		}
	} else if (itemId == R.id.menu_mapjourney_refresh) {
		refreshData();
	} else if (itemId == R.id.journey){
		// Go to journey detailed selection.
		if ((journeyDetailed!= null)&&(journeyDetailed.getJourney()!=null)){
			Bundle infoBundle = new Bundle();
			infoBundle.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", journeyDetailed.getJourney().getId());
			IntentUtils.callExplicitIntentWithExtraBundle(this, fr.ixsator.android_v2.journey.JourneyActivity.class, infoBundle);
		}else{
			IntentUtils.callExplicitIntent(this, fr.ixsator.android_v2.journey.JourneyActivity.class);
		}

	} else if (itemId == R.id.journey_planned){
		IntentUtils.callExplicitIntent(this, JourneyDetailedPlannedActivity.class);
	} else if (itemId == R.id.journey_recent){
		// When no history remains within the configured count and retention time, a short info
		// crouton replaces the dialog.
		if (DB.getJourneyHistoryCount(getResources().getInteger(R.integer.history_number_of_items), Settings.getHistoryRetainTimeValue(this)) == 0) {
			Tools.showCroutonInCurrentActivity(R.string.journey_activity_no_recent, Style.INFO, 4000);
		}else{
			showRecentsInDialog();
		}
	} else if (itemId == R.id.journey_favorite){
		if	(DB.getFavoriteJourneysCount()==0){
			Tools.showCroutonInCurrentActivity(R.string.journey_activity_no_favorite, Style.INFO, 4000);
		}else{
			showFavoritesInDialog();
		}
	} else if (itemId == R.id.share) {
		// Share the current view.
		// Send the sharing intent with the default layout.
		Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
	} else if (itemId == R.id.refresh) {
		refreshData();
	} else if (itemId == R.id.settings){
		if (G.app.context.getResources().getBoolean(R.bool.specific_project_journey_settings_on_journey)) {
			IntentUtils.callExplicitIntent(this, SettingsJourneyActivity.class);
		} else {
			IntentUtils.callExplicitIntent(this, SettingsActivity.class);
		}
	} else if (itemId == R.id.welcome_screen){
		// Clear activities and relaunch home activity
		G.app.clearAllActivities();
		IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
	} else if (itemId == R.id.journey_disruption_events){
		// Reverse the check
		areDisruptionEventsEnabled = !areDisruptionEventsEnabled ? true : keepFlag;
		// keepFlag is false, so the flag toggles: false becomes true and true becomes false. The
		// new state is shown on the item before the markers are updated.
		item.setChecked(areDisruptionEventsEnabled);
		manageDisruptionEventMarkers(areDisruptionEventsEnabled, areRoadWorksDisruptionEventsEnabled);
	} else if (itemId == R.id.journey_disrupts_road_work){
		// Reverse the check
		areRoadWorksDisruptionEventsEnabled = !areRoadWorksDisruptionEventsEnabled ? true : keepFlag;
		item.setChecked(areRoadWorksDisruptionEventsEnabled);
		manageDisruptionEventMarkers(areDisruptionEventsEnabled, areRoadWorksDisruptionEventsEnabled);
	} else {
		handled = super.onOptionsItemSelected(item);
	}
	return handled;
}
/**
 * Open a dialog box for recent journeys.
 */
private void showRecentsInDialog() {
	// Lists recent journeys in a dialog. History journeys are wrapped as favorite-journey entries
	// with a HISTORY source so the favorites adapter can show them; choosing one opens
	// JourneyActivity for that journey and dismisses the dialog.
	boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
	AlertDialog.Builder builder;
	if(isCustomDialogActivated){
		builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogTheme));
	}
	else{
		builder =new AlertDialog.Builder(context);
	}
	builder.setTitle(R.string.journey_activity_recent_dialog_title);
	// List of recent journeys.
	final ListView lv_favorites = new ListView(this);
	List<oFavoriteJourney> favoritesJourneys = new ArrayList<oFavoriteJourney>();
	List<oJourney> journeys = DB.getJourneyHistory(getResources().getInteger(R.integer.history_number_of_items), Settings.getHistoryRetainTimeValue(this));
	for (oJourney j : journeys){
		oFavoriteJourney fj = new oFavoriteJourney();
		fj.setId(j.getId());
		fj.setSource(oFavoriteJourney.SOURCE.HISTORY);
		favoritesJourneys.add(fj);
	}
	final FavoritesJourneysDialogAdapter fjdAdapter = new FavoritesJourneysDialogAdapter(this, -1, favoritesJourneys);
	builder.setView(lv_favorites);
	final AlertDialog dialog = builder.createAccessible();
	lv_favorites.setAdapter(fjdAdapter);

	lv_favorites.setOnItemClickListener(new OnItemClickListener() {
		/*
		 * (non-Javadoc)
		 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
		 */
		public void onItemClick(AdapterView<?> arg0, final View arg1, final int position, long arg3) {
			// Retrieve current selected item
			final oFavoriteJourney fj = (oFavoriteJourney)fjdAdapter.getItem(position);
			// Open journey activity for selected journey
			Bundle infoBundle = new Bundle();
			infoBundle.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", fj.getJourney().getId());
			// Open journey activity
			IntentUtils.callExplicitIntentWithExtraBundle(JourneyMapActivity.this, fr.ixsator.android_v2.journey.JourneyActivity.class, infoBundle);
			// Dismiss the dialog box
			if(dialog != null && dialog.isShowing())
				dialog.dismiss();
		}
	});
	dialog.show();
	if(isCustomDialogActivated){
		// With the custom theme, the platform's title divider is looked up by name and tinted
		// after show(), when the view exists.
		int titleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
		View titleDivider = dialog.findViewById(titleDividerId);
		if(titleDivider != null)
		{
			titleDivider.setBackgroundColor(getResources().getColor(R.color.dialog_accent));
		}
	}
}

/**
 * Open a dialog box for favorites journeys.
 */
private void showFavoritesInDialog() {
	// Same dialog as showRecentsInDialog, filled from every favorite journey instead of history.
	boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
	AlertDialog.Builder builder;
	if(isCustomDialogActivated){
		builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogTheme));
	}
	else{
		builder =new AlertDialog.Builder(context);
	}
	builder.setTitle(R.string.journey_activity_favorite_dialog_title);
	// List of favorite journeys.
	final ListView lv_favorites = new ListView(this);
	List<oFavoriteJourney> favoritesJourneys = new ArrayList<oFavoriteJourney>();
	favoritesJourneys.addAll(DB.getAllFavoritesJourneysAsList());
	final FavoritesJourneysDialogAdapter fjdAdapter = new FavoritesJourneysDialogAdapter(this, -1, favoritesJourneys);
	builder.setView(lv_favorites);
	final AlertDialog dialog = builder.createAccessible();
	lv_favorites.setAdapter(fjdAdapter);

	lv_favorites.setOnItemClickListener(new OnItemClickListener() {
		/* (non-Javadoc)
		 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
		 */
		public void onItemClick(AdapterView<?> arg0, final View arg1, final int position, long arg3) {
			// Retrieve current selected item
			final oFavoriteJourney fj = (oFavoriteJourney)fjdAdapter.getItem(position);
			// Open journey activity for selected journey
			Bundle infoBundle = new Bundle();
			infoBundle.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", fj.getJourney().getId());
			// Open journey activity
			IntentUtils.callExplicitIntentWithExtraBundle(JourneyMapActivity.this, fr.ixsator.android_v2.journey.JourneyActivity.class, infoBundle);
			// Dismiss the dialog box
			if(dialog != null && dialog.isShowing())
				dialog.dismiss();
		}
	});
	dialog.show();
	if(isCustomDialogActivated){
		int titleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
		View titleDivider = dialog.findViewById(titleDividerId);
		if(titleDivider != null)
		{
			titleDivider.setBackgroundColor(getResources().getColor(R.color.dialog_accent));
		}
	}
}

private void manageDisruptionEventMarkers(boolean enableDisruptionEvents, boolean enableRoadWorksEvents) {
}

/**
 * Synchronize and manage crowd sourcing events.
 */
private void manageCrowdSourcingEventsInMap() {
	// Fetches current crowd-sourcing events, computes each one's distance to the last known user
	// position, and adds a marker only for ids not already shown. The set of shown ids is then
	// replaced by the ids fetched now.
	Logger.getLogger().d(getClass().getSimpleName(), "manageCrowdsourcingEvents()");
	Logger.getLogger().d(getClass().getSimpleName(), "old listCrowdEvents contains " + listCrowdsourcingEvents.size() + " items");
	oCrowdSourcingEvent objCrowdEvent;
	int distance;
	// Initialize user's location and distance variables
	oPosition positionUser = G.app.getLastPosition();
	android.location.Location locationUser = new android.location.Location("");
	if(positionUser != null) {
		locationUser.setLatitude(positionUser.getLatitude());
		locationUser.setLongitude(positionUser.getLongitude());
	}
	// New list of crowd sourcing event ids
	ArrayList<Integer> listNewCrowdEvents = new ArrayList<Integer>();
	
	// The NO_OP callback means the controller reports nothing back; events are read synchronously.
	final CrowdSourcingController crowdSourcingController = new CrowdSourcingControllerFactory(this).createCrowdSourcingController(CrowdSourcingCallback.NO_OP);
	List<CrowdSourcingEvent> events = crowdSourcingController.getEvents();
	if (events==null){
		events = new ArrayList<CrowdSourcingEvent>();
	}
	// For each proximity object found.
	Logger.getLogger().d(getClass().getSimpleName(), "found "+events.size()+" events");
	for(CrowdSourcingEvent event : events) {
		// Build object.
		objCrowdEvent = new oCrowdSourcingEvent();
		// Set object data.
		Logger.getLogger().d(getClass().getSimpleName(), "elem at "+event.getLatitude()+":"+event.getLongitude()+" street="+event.getStreetId());
		objCrowdEvent.setId(event.getEventId());
		objCrowdEvent.setEventType(this, event.getEventTypeId());
		objCrowdEvent.setLatitude(event.getLatitude());
		objCrowdEvent.setLongitude(event.getLongitude());
		objCrowdEvent.setLastRecordedDate(event.getLastAskDate());
		// A known street supplies city and street name; otherwise the event's own road name is
		// used.
		oStreet oStr = (oStreet)DB.getStreet((int)event.getStreetId());
		if(oStr != null) {
			objCrowdEvent.setCityid(oStr.getCityId());
			objCrowdEvent.setCity(oStr.getCity());
			objCrowdEvent.setStreetName(oStr.getName());
		}
		else {
			objCrowdEvent.setStreetName(event.getRoadName());
		}
		// A distance of -1 means unknown, and the marker description then omits the distance.
		distance = -1;

		objCrowdEvent.setDistance(distance);
		if(positionUser != null) {
			// Compute current distance to object
			android.location.Location locationStopPoint = new android.location.Location("");
			locationStopPoint.setLatitude(Double.parseDouble(objCrowdEvent.getLatitude()));
			locationStopPoint.setLongitude(Double.parseDouble(objCrowdEvent.getLongitude()));
			distance = (int)locationStopPoint.distanceTo(locationUser);
			objCrowdEvent.setDistance(distance);
		}

		// Insert crowd sourcing id in the list.
		listNewCrowdEvents.add(objCrowdEvent.getId());
		// New ids get a marker. Ids that disappear from the fetch are only dropped from the set.
		if(!listCrowdsourcingEvents.contains(objCrowdEvent.getId())) {
			// Add object to list because it is a new one.
			listCrowdsourcingEvents.add(objCrowdEvent.getId());
			// Create an item for each crowd sourcing event object.
			createCrowdEventMarkerItem(objCrowdEvent);
		}
	}
	// Clear the previous action list and update it with new values.
	listCrowdsourcingEvents.clear();
	listCrowdsourcingEvents.addAll(listNewCrowdEvents);
	Logger.getLogger().d(getClass().getSimpleName(), "new listCrowdEvents contains " + listCrowdsourcingEvents.size() + " items");
}

/**
 * The description is HTML: street name, then distance, then the last recorded time, separated by
 * <br>. For example, 1534 m gives "1.5km" and 820 m gives "820m"; a distance of -1 adds nothing.
 */
private void createCrowdEventMarkerItem(oCrowdSourcingEvent event) {
	if ((event != null)&&(googleMap!=null)){
		int distance=event.getDistance();
		String sDescription = "";
		// Add street name for description
		if(event.getStreetName() != null && !event.getStreetName().isEmpty())
			sDescription = sDescription + event.getStreetName()+"<br>";

		// Add distance for description
		if (distance>= 0) {
			// Add distance to description
			if (distance >= 1000) {
				// Convert distance in kilometers.
				double dDistance = distance / 1000.0;
				// The decimal separator follows the default locale.
				String sDistance = String.format("%.1f", dDistance);
				sDescription = sDescription + sDistance + "km<br>";
			} else {
				// Use meters as unit.
				sDescription = sDescription + Integer.toString(distance) + "m<br>";
			}
		}
		sDescription = sDescription + context.getString(R.string.last_recorded_time,event.getLastRecordedTimeInMinute());
		if ((event.getLatitude() != null) && (event.getLongitude() != null)) {
			LatLng gp = Tools.getPoint(event.getLatitude(),event.getLongitude());
			MarkerItem item = new MarkerItem(event.getMapIcon(), gp, event.getName(), sDescription, ProximityFamily.CROWDSOURCING, event.getStringId(), -1);
			MarkerOptions options = new MarkerOptions();
			// Jsoup reduces the HTML description to plain text for the marker snippet.
			options = options.position(gp).title(item.title).snippet(Jsoup.parse(item.description).text());
			if(item.resIcon > 0) {
				options = options.icon(BitmapDescriptorFactory.fromResource(item.resIcon));
			}
			final Marker marker = googleMap.addMarker(options);
			// The icon is set again from a decoded bitmap after the marker is added.
			marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), item.resIcon)));
			// Registering the marker lets info windows and clicks find it.
			mapRoadTrafficItems.add(new CustomMarker(marker, false, item, null));
		}

	}
}

/**
 * Synchronize and manage Assets.
 */
private void manageRoadTrafficAssetsInMap() {
	// Like the crowd-sourcing sync, but assets are sorted by distance and, while the journey is
	// tracked, only the nearest few are kept, up to tracking_number_of_visible_assets.
	Logger.getLogger().d(getClass().getSimpleName(), "manageCrowdsourcingEvents()");
	Logger.getLogger().d(getClass().getSimpleName(), "old listCrowdEvents contains " + listRoadTrafficAssets.size() + " items");
	oRoadTrafficAsset objRoadTrafficAsset;
	List<oRoadTrafficAsset> oAssets = new ArrayList<oRoadTrafficAsset>();
	int distance;
	// Initialize user's location and distance variables
	oPosition positionUser = G.app.getLastPosition();
	android.location.Location locationUser = new android.location.Location("");
	if(positionUser != null) {
		locationUser.setLatitude(positionUser.getLatitude());
		locationUser.setLongitude(positionUser.getLongitude());
	}
	ArrayList<Integer> listNewRoadTrafficEvents = new ArrayList<Integer>();

	final RoadTrafficAssetController roadTrafficController = new RoadTrafficControllerFactory(this).createAssetController();
	List<RoadTrafficAsset> assets = roadTrafficController.getAssets();
	if (assets==null){
		assets = new ArrayList<RoadTrafficAsset>();
	}
	// For each proximity object found.
	Logger.getLogger().d(getClass().getSimpleName(), "found "+assets.size()+" assets");
	for(RoadTrafficAsset asset : assets) {
		// Build object.
		objRoadTrafficAsset = new oRoadTrafficAsset();
		// Set object data.
		Logger.getLogger().d(getClass().getSimpleName(), "elem at "+asset.getLatitude()+":"+asset.getLongitude()+" street="+asset.getAssetId());
		objRoadTrafficAsset.setId(asset.getAssetId());
		objRoadTrafficAsset.setLatitude(asset.getLatitude());
		objRoadTrafficAsset.setLongitude(asset.getLongitude());
		objRoadTrafficAsset.setStreetName(asset.getRoadName());
		objRoadTrafficAsset.setDescription(asset.getDescription());
		distance = -1;

		objRoadTrafficAsset.setDistance(distance);
		if(positionUser != null) {
			// Compute current distance to object
			android.location.Location locationStopPoint = new android.location.Location("");
			locationStopPoint.setLatitude(Double.parseDouble(objRoadTrafficAsset.getLatitude()));
			locationStopPoint.setLongitude(Double.parseDouble(objRoadTrafficAsset.getLongitude()));
			distance = (int)locationStopPoint.distanceTo(locationUser);
			objRoadTrafficAsset.setDistance(distance);
		}

		// Insert the asset in the list.
		oAssets.add(objRoadTrafficAsset);
	}
	// Sorts by ascending distance. Without a user position every distance is -1, so the order
	// stays as fetched.
	Collections.sort(oAssets, new Comparator<oRoadTrafficAsset>() {

		@Override
		public int compare(oRoadTrafficAsset lhs, oRoadTrafficAsset rhs) {
			return lhs.getDistance() < rhs.getDistance() ? -1 : (lhs.getDistance() > rhs.getDistance()) ? 1 : 0;
		}
	});

	//Show only the closest assets when tracked

	int numberOfVisibleAssets = oAssets.size();

	// isCurrentlyTracked also reloads journeyDetailed from the database.
	if (isCurrentlyTracked()){
		numberOfVisibleAssets = Math.min(numberOfVisibleAssets, context.getResources().getInteger(R.integer.tracking_number_of_visible_assets));
	}

	// Only the kept assets enter the new id set. An asset pushed out of the nearest group is
	// forgotten here and gets a new marker when it comes back into it.
	for (int i = 0; i < numberOfVisibleAssets; i++) {
		listNewRoadTrafficEvents.add(oAssets.get(i).getId());
		if (!listRoadTrafficAssets.contains(oAssets.get(i).getId())) {
			// Create an item for each asset.
			createRoadTrafficAssetMarkerItem(oAssets.get(i));
		}
	}

	// Clear the previous action list and update it with new values.
	listRoadTrafficAssets.clear();
	listRoadTrafficAssets.addAll(listNewRoadTrafficEvents);

	Logger.getLogger().d(getClass().getSimpleName(), "new listCrowdEvents contains " + listRoadTrafficAssets.size() + " items");
}

/**
 * Builds an asset marker whose description has the street name and distance, formatted as in
 * createCrowdEventMarkerItem.
 */
private void createRoadTrafficAssetMarkerItem(oRoadTrafficAsset asset) {
	if ((asset != null)&&(googleMap!=null)){
		int distance=asset.getDistance();
		String sDescription = "";
		// Add street name for description
		if(asset.getStreetName() != null && !asset.getStreetName().isEmpty())
			sDescription = sDescription + asset.getStreetName()+"<br>";

		// Add distance for description
		if (distance>= 0) {
			// Add distance to description
			if (distance >= 1000) {
				// Convert distance in kilometers.
				double dDistance = distance / 1000.0;
				String sDistance = String.format("%.1f", dDistance);
				sDescription = sDescription + sDistance + "km<br>";
			} else {
				// Use meters as unit.
				sDescription = sDescription + Integer.toString(distance) + "m<br>";
			}
		}

		if ((asset.getLatitude() != null) && (asset.getLongitude() != null)) {
			LatLng gp = Tools.getPoint(asset.getLatitude(),asset.getLongitude());
			MarkerItem item = new MarkerItem(asset.getMapIcon(), gp, asset.getName(), sDescription, ProximityFamily.ASSET, asset.getStringId(), -1);
			MarkerOptions options = new MarkerOptions();
			options = options.position(gp).title(item.title).snippet(Jsoup.parse(item.description).text());
			if(item.resIcon > 0) {
				options = options.icon(BitmapDescriptorFactory.fromResource(item.resIcon));
			}
			final Marker marker = googleMap.addMarker(options);
			marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), item.resIcon)));
			mapRoadTrafficItems.add(new CustomMarker(marker, false, item, null));
		}

	}
}

/**
 * Synchronize and manage road traffic events.
 */
private void manageRoadTrafficEventsInMap() {
	// Same sync as for assets, with road-traffic events capped by
	// tracking_number_of_visible_events while the journey is tracked. Each event's description
	// gives its start and end times.
	Logger.getLogger().d(getClass().getSimpleName(), "manageRoadTrafficEvents()");
	Logger.getLogger().d(getClass().getSimpleName(), "old listRoadTrafficEvents contains " + listRoadTrafficEvents.size() + " items");
	oRoadTrafficEvent objRoadTrafficEvent;
	List<oRoadTrafficEvent> oEvents = new ArrayList<oRoadTrafficEvent>();
	int distance;
	// Initialize user's location and distance variables
	oPosition positionUser = G.app.getLastPosition();
	android.location.Location locationUser = new android.location.Location("");
	if(positionUser != null) {
		locationUser.setLatitude(positionUser.getLatitude());
		locationUser.setLongitude(positionUser.getLongitude());
	}
	ArrayList<Integer> listNewRoadTrafficEvents = new ArrayList<Integer>();

	List<RoadTrafficEvent> events = new RoadTrafficControllerFactory(this).createEventController().getEvents();
	if (events==null){
		events = new ArrayList<RoadTrafficEvent>();
	}
	// For each proximity object found.
	Logger.getLogger().d(getClass().getSimpleName(), "found "+events.size()+" events");
	for(RoadTrafficEvent event : events) {
		// Build object.
		objRoadTrafficEvent = new oRoadTrafficEvent();
		// Set object data.
		Logger.getLogger().d(getClass().getSimpleName(), "elem at "+event.getLatitude()+":"+event.getLongitude()+" street="+event.getEventId());

		objRoadTrafficEvent.setId(event.getEventId());
		objRoadTrafficEvent.setLatitude(event.getLatitude());
		objRoadTrafficEvent.setLongitude(event.getLongitude());
		objRoadTrafficEvent.setType(event.getType());
		objRoadTrafficEvent.setStreetName(event.getRoadName());


		// Times are parsed after replacing "T" with a space. A parse failure leaves the date null,
		// shown as "(null)", and the later date is not parsed.
		SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.datetimecomplete_format), Locale.getDefault());
		Date eventStartDate = null ;
		Date eventEndDate = null ;
		try {
			eventStartDate = dateFormat.parse(event.getStartTime().replace("T", " "));
			eventEndDate = dateFormat.parse(event.getEndTime().replace("T", " "));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The same formatter is reused with the display pattern.
		dateFormat.applyPattern(context.getString(R.string.datetimeall_format));
		String description = context.getString(R.string.event_display_from) + (eventStartDate== null ? "(null)" : dateFormat.format(eventStartDate)) + "<br>" +
				context.getString(R.string.event_display_to) + (eventEndDate== null ? "(null)" : dateFormat.format(eventEndDate));

		objRoadTrafficEvent.setDescription(description);
		distance = -1;

		objRoadTrafficEvent.setDistance(distance);
		if(positionUser != null) {
			// Compute current distance to object
			android.location.Location locationStopPoint = new android.location.Location("");
			locationStopPoint.setLatitude(Double.parseDouble(objRoadTrafficEvent.getLatitude()));
			locationStopPoint.setLongitude(Double.parseDouble(objRoadTrafficEvent.getLongitude()));
			distance = (int)locationStopPoint.distanceTo(locationUser);
			objRoadTrafficEvent.setDistance(distance);
		}

		oEvents.add(objRoadTrafficEvent);
	}
	Collections.sort(oEvents, new Comparator<oRoadTrafficEvent>() {

		@Override
		public int compare(oRoadTrafficEvent lhs, oRoadTrafficEvent rhs) {
			return lhs.getDistance() < rhs.getDistance() ? -1 : (lhs.getDistance() > rhs.getDistance()) ? 1 : 0;
		}
	});

	//Show only the closest events when tracked
	int numberOfVisibleEvents = oEvents.size();
	if (isCurrentlyTracked()){
		numberOfVisibleEvents = Math.min(numberOfVisibleEvents, context.getResources().getInteger(R.integer.tracking_number_of_visible_events));
	}
	for (int i = 0; i < numberOfVisibleEvents; i++) {
		listNewRoadTrafficEvents.add(oEvents.get(i).getId());
		if (!listRoadTrafficEvents.contains(oEvents.get(i).getId())) {
			// Create an item for each road traffic event.
			createRoadTrafficEventMarkerItem(oEvents.get(i));
		}
	}
	// Clear the previous action list and update it with new values.
	listRoadTrafficEvents.clear();
	listRoadTrafficEvents.addAll(listNewRoadTrafficEvents);

	Logger.getLogger().d(getClass().getSimpleName(), "new listRoadTrafficEvents contains " + listRoadTrafficEvents.size() + " items");
}

/**
 * The description is the event type name in bold when SectionType-style lookup knows it, followed
 * by the event description. Unlike the other marker kinds, an event is added only when it has a
 * positive icon resource.
 */
private void createRoadTrafficEventMarkerItem(oRoadTrafficEvent event) {
	if ((event != null)&&(googleMap!=null)){
		int distance=event.getDistance();
		String sDescription = "";
		// Add event type for description
		if(event.getType() != null && !event.getType().isEmpty() && RoadTrafficEventType.fromName(event.getType()) != RoadTrafficEventType.UNKNOWN )
			sDescription = sDescription +"<b>"+ context.getString(RoadTrafficEventType.fromName(event.getType()).getNameID()) +"</b><br>";

		if(event.getDescription() != null && !event.getDescription().isEmpty())
			sDescription = sDescription + event.getDescription();

		if ((event.getLatitude() != null) && (event.getLongitude() != null)) {
			LatLng gp = Tools.getPoint(event.getLatitude(),event.getLongitude());
			MarkerItem item = new MarkerItem(event.getMapIcon(), gp, event.getName(), sDescription, ProximityFamily.DISRUPTIONS, event.getStringId(), -1);

			MarkerOptions options = new MarkerOptions();
			options = options.position(gp).title(item.title).snippet(Jsoup.parse(item.description).text());
			if(item.resIcon > 0) {
				options = options.icon(BitmapDescriptorFactory.fromResource(item.resIcon));
				final Marker marker = googleMap.addMarker(options);
				marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), item.resIcon)));
				mapRoadTrafficItems.add(new CustomMarker(marker, false, item, null));
			}
		}

	}
}

/**
 * Builds marker options with the plain text of the HTML description as snippet; the icon is set
 * only for a positive resource id.
 */
protected MarkerOptions getNewMarker(int drawableResId, int mapActivityType, LatLng point, String title, String description) {
	MarkerOptions res = new MarkerOptions();
	res = res.position(point)
			.title(title)
			.snippet(Jsoup.parse(description).text())
			;
	if (drawableResId > 0) {
		res = res.icon(BitmapDescriptorFactory.fromResource(drawableResId));
	}
	return res;
}

/**
 * Linear search comparing Google marker ids; returns null for markers that are not crowd-sourcing,
 * asset or traffic items.
 */
protected CustomMarker findMapRoadTrafficItem(Marker marker) {
	for (CustomMarker marker1 : mapRoadTrafficItems) {
		if (marker1.getMarkerObject().getId().contentEquals(marker.getId())) {
			return marker1;
		}
	}
	return null;
}

/**
 * Recenters on the selected section after the panel changes size. With now set it recenters at
 * once; otherwise it waits for the next layout pass, when the new map size applies, and skips this
 * while tracking, so the follow camera is not disturbed. It does nothing before the panel
 * constraints and map layout are known.
 */
private void layoutMapContent(boolean now) {
	if ((openODPanelHeight >= 0)&&(mapViewLayoutDone)) {
		if (now) {
			centerOnSelectedSection(true);
		} else if ( ! userTrackingEnabled ) {
			final int call = ++layoutMapContentCall;
			Logger.getLogger().d(TAG, "Map layout recorded "+call);
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					centerOnSelectedSection(true);
					Logger.getLogger().d(TAG, "Map layout launched "+call);
				};
			});
		}
	}
}

/**
 * Transforms a drawable into a bitmap.
 * @param drawable
 * @return the bitmap of the drawable.
 */
public static Bitmap drawableToBitmap (Drawable drawable){
	// A BitmapDrawable's own bitmap is returned directly. Other drawables are drawn into a new
	// ARGB bitmap of their intrinsic size, or a 1×1 bitmap when that size is not positive.
	Bitmap bitmap = null;

	if (drawable instanceof BitmapDrawable) {
		BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
		if(bitmapDrawable.getBitmap() != null) {
			return bitmapDrawable.getBitmap();
		}
	}
	if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
		bitmap = Bitmap.createBitmap(1, 1, Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
	} else {
		bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Config.ARGB_8888);
	}
	Canvas canvas = new Canvas(bitmap);
	drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	drawable.draw(canvas);
	return bitmap;
}

/**
 * coef is a percentage: 80 turns a 60×60 bitmap into 48×48.
 */
private BitmapDescriptor resizeDrawable(Bitmap bmp, int coef){
	float coefFloat = coef/100f;

	if (bmp!=null){
		bmp =  Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth()*coefFloat), (int) (bmp.getHeight()*coefFloat), true);
	}
	BitmapDescriptor bmpResize =null;
	if (bmp!=null){
		bmpResize = BitmapDescriptorFactory.fromBitmap(bmp);
	}else{
		bmpResize = BitmapDescriptorFactory.fromBitmap(bmp);	
	}

	return bmpResize;
}

/**
 * Moves the boundary between map and pager to screen coordinate y. For a 1200 px container at y =
 * 100 with a 60 px indicator and y = 1000, the limit is 1000 - 100 - 31 = 869, so the map gets
 * max(1200/4, 869) = 869 px and the pager 331 px. When the pager would fall below its closed
 * height, it snaps to exactly that height.
 */
private void putMapLimitAt(int y) {
	if ((openODPanelHeight >= 0)&&(mapViewLayoutDone)) {
		final View containgView = (View) llPager.getParent();
		int[] xy = new int[2];
		containgView.getLocationOnScreen(xy);
		final int limit = y - xy[1] - (mIndicator.getHeight()/2+1); // remove half indicator height as the swipe was on bottom...
		final int mapLimit;
		if ( containgView.getHeight() - limit < closedODPanelHeight) {
			// Panel has reach minimal size: set oD panel position to close it
			mapLimit = containgView.getHeight() - closedODPanelHeight;
		} else {
			mapLimit = Math.max(containgView.getHeight()/minMapHeightRatio, limit);
		}
		Logger.getLogger().d(TAG, "putMapLimitAt: "+mapLimit+"/"+containgView.getHeight());
		LinearLayout.LayoutParams flParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, containgView.getHeight() - mapLimit);
		llPager.setLayoutParams(flParams);
		LinearLayout.LayoutParams flParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mapLimit);
		llMap.setLayoutParams(flParams1);
	}
}

/**
 * Rebuilds the screen y that putMapLimitAt maps back to the current map height, then adds the
 * offset; a -100 offset shrinks the map by 100 px, within the same limits.
 */
private void moveMapLimitBy(int offset) {
	Logger.getLogger().d(TAG, "moveMapLimitBy''': "+llMap.getHeight()+"/"+offset);
	final View containgView = (View) llPager.getParent();
	int[] xy = new int[2];
	containgView.getLocationOnScreen(xy);
	putMapLimitAt(xy[1] + llMap.getHeight() + mIndicator.getHeight()/2 + 1 + offset);
}

/**
 * The pager gets the given height and the map everything else in the container. Inactive until
 * constraints and map layout exist.
 */
private void setPagerHeight(int height) {
	if ((openODPanelHeight >= 0)&&(mapViewLayoutDone)) {
		final View containgView = (View) llPager.getParent();
				Logger.getLogger().d(TAG, "setPagerHeight: "+height+"/"+containgView.getHeight());
		LinearLayout.LayoutParams flParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		llPager.setLayoutParams(flParams);
		LinearLayout.LayoutParams flParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, containgView.getHeight() - height);
		llMap.setLayoutParams(flParams1);
	}
}

/**
 * The panel counts as closed at or below the height of the indicator strip.
 */
private boolean isODPanelClosed() {
	return llPager.getHeight() <= closedODPanelHeight;
}

/**
 * Each of the three panel sizes is followed by a deferred recenter of the selected section.
 */
private void openODPanel() {
	setPagerHeight(openODPanelHeight);
	layoutMapContent(false);
}

private void openMaxODPanel() {
	setPagerHeight(maxOpenODPanelHeight);
	layoutMapContent(false);
}

private void closeODPanel() {
	setPagerHeight(closedODPanelHeight);
	layoutMapContent(false);
}

/**
 * Closed goes to the regular open height, and any open size goes to closed.
 */
private void panelFlipFlop() {
	if (isODPanelClosed()) {
		openODPanel();
	} else {
		closeODPanel();
	}
}

/**
 * Wraps the page indicator so touches on it can drag the split between map and pager, toggle the
 * panel with a central tap, or, in swipe mode, open and close it with a fling. The constructor
 * swaps itself into the view tree at the indicator's position.
 */
private class SwipeUpDownTrackerLayout extends LinearLayout  implements OnGestureListener {

	public static final int SWIPE_UP = 1;
	public static final int SWIPE_DOWN = 2;

	/**
	 * Pixel and velocity thresholds for onFling: vertical travel must exceed 5 px at more than 10
	 * px/s, and horizontal travel over 50 px cancels the fling.
	 */
	private int yswipe_Min_Distance = 5;
	private int xswipe_Max_Distance = 50;
	private int yswipe_Min_Velocity = 10;

	private GestureDetector detector;

	@SuppressWarnings("deprecation")
	public SwipeUpDownTrackerLayout(Context context, View wrappedView) {
		super(context);
		//Get the viewpager (wrapped view) layout.
		ViewGroup parent = (ViewGroup) wrappedView.getParent();
		int index = parent.indexOfChild(wrappedView);
		//Remove pager layout.
		parent.removeView(wrappedView);
		setLayoutParams(wrappedView.getLayoutParams());
		wrappedView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(wrappedView);
		//Add new "swipable" view layout.
		parent.addView(this, index);
		detector = new GestureDetector(context, this); //Create a gesture detector inside this event aware layout
	}

	@SuppressWarnings("deprecation")
	private void scrollModeOn(boolean highlightTabbar) {
		if (highlightTabbar && !InputMethodHelper.accessibilityIMEisRunning(context)) {
			mIndicator.setBackgroundColor(getResources().getColor(R.color.tab_indicator_pressed));
		}
		scrollMode = true;
	}

	private boolean scrollMode = false;

	@SuppressWarnings("deprecation")
	private void scrollModeOff() {
		if (!InputMethodHelper.accessibilityIMEisRunning(context)) {
			mIndicator.setBackgroundColor(getResources().getColor(R.color.tab_indicator_map_background));		
		}
		scrollMode = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every event first, so taps and flings are recognized even while
		// dragging.
		detector.onTouchEvent(ev);
		Logger.getLogger().d(TAG, "TOUCH event: "+ev);

		if (ev.getAction() == MotionEvent.ACTION_UP) {
			if (scrollMode) {
				//Set the bottom panel height for journey step markers.
				openODPanelHeight = Math.max(minOpenODPanelHeight, llPager.getHeight());
				layoutMapContent(true);
				scrollModeOff();
			}
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			if (scrollMode) {
				// During a drag the boundary follows the finger's raw screen y.
				putMapLimitAt((int)ev.getRawY());
			}
		} else if ((ev.getAction() == MotionEvent.ACTION_DOWN) && ( ! openODusingSwipe)) {
			scrollModeOn(false);
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true for down is needed for the detector to report taps, flings and long
		// presses afterwards.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		boolean handled = false;
		Logger.getLogger().d(TAG, "onSingleTapUp'");
		if ( ! openODusingSwipe) {
			final int[] xy = new int[2];
			mIndicator.getLocationOnScreen(xy);
			final int x = (int) e.getRawX() - xy[0];
			// Only taps in the middle of the indicator toggle; on a 600 px wide indicator that is
			// between 100 and 400 px from its left edge.
			if ((x > mIndicator.getWidth()/6) && (x < mIndicator.getWidth()*2/3)) {
				panelFlipFlop();
				handled = true;
			}
		}
		return handled;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Handled in custom dispatch touch event
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		Logger.getLogger().d(TAG, "onLongPress");
		// In swipe mode, a long press is what starts a drag, with the indicator highlighted.
		if (openODusingSwipe) {
			scrollModeOn(true);
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean handled = false;
		if (openODusingSwipe) {
			// A fling counts only when mostly vertical. Upward movement opens the panel and
			// downward closes it, and scroll mode ends either way.
			float xDistance = Math.abs(e1.getX() - e2.getX());
			float yDistance = Math.abs(e1.getY() - e2.getY());
			if (xDistance > this.xswipe_Max_Distance) {
				Logger.getLogger().d(TAG, "Cancel fling event as X delta is too high");
			} else if (Math.abs(velocityY) > this.yswipe_Min_Velocity && yDistance > this.yswipe_Min_Distance) {

				if(e1.getY() > e2.getY()) {
					onODPanelSwipe(SwipeUpDownTrackerLayout.SWIPE_UP);
				} else {
					onODPanelSwipe(SwipeUpDownTrackerLayout.SWIPE_DOWN);
				}
				handled = true;
				scrollModeOff();
			}
		}
		return handled;
	}
}

private void onODPanelSwipe(int code) {
	Logger.getLogger().d(TAG, "SWIPE: "+code);
	switch (code) {
	case SwipeUpDownTrackerLayout.SWIPE_UP:
		openODPanel();
		break;
	case SwipeUpDownTrackerLayout.SWIPE_DOWN:
		closeODPanel();
		break;
	}
}

/**
 * 
 * @param v          view that fired the event (e.g. 'journeymap_activity_indicator')
 * @param keyCode    The code of the physical or virtual keyboard key that was pressed
 * @param event      Description of the key event
 * @return always false: the event is not consumed
 */
private boolean indicatorKeyHandler(View v, int keyCode, KeyEvent event) {
	// Handles left and right keys to page through sections and Enter or Center to toggle the panel
	// or, when the indicator frame exists, to enter resize mode. Always returns false, so other
	// listeners still see the key.
	if (event.getAction() == KeyEvent.ACTION_UP) { // event sent twice: "down" and "up"
		switch (keyCode) {
		case 21: // left pad -> previous
			if (stepsPager.getCurrentItem() > 0 )
				stepsPager.setCurrentItem(stepsPager.getCurrentItem() -1);
			break;
		case 22: // right pad -> next
			if (stepsPager.getCurrentItem() < stepsPager.getAdapter().getCount() - 1)
				stepsPager.setCurrentItem(stepsPager.getCurrentItem() + 1);
			break;
		case 23: // [Enter] / [Center]
		case 66: // [Enter] / [Center] (device independent code)

			// Without the optional frame there is nowhere to place the resize marker, so Enter
			// just toggles the panel.
			if (flIndicator == null) {
				panelFlipFlop();
			} else { 
				resizeMode();
			}
			break;
		default:
			break;
		}
	}
	return false; // let the event propagate
}

/** 
 *  seq of actions in this UpDown Resize Marker Mode (accessibility)
 *  <li>inflate and show the up-down marker "ball" in the indicator.
 *  <li>change indicator-regarded background to 'static focused background' (no more dynamic background)
 *  <li>request the focus for this up-down marker (for next keyboard keys redirection toward this marker)
 *  <li>listen key_event from hardware keyboard attached to device, or because of a soft accessibility keyboard.
 *  <li>reset indicator-regarded background
 *
 */
@SuppressWarnings("deprecation")
private void resizeMode() {
	// Resize mode for keyboard users. A focusable marker is inflated into the indicator frame at
	// 20% of the indicator width and takes the focus, so later keys reach its listener instead of
	// the indicator.
	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	final View marker = inflater.inflate(R.layout.updown_navigation_marker, null);
	marker.setX((float)mIndicator.getWidth() * 0.2f);
	marker.setY(0);
	flIndicator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, mIndicator.getHeight()));
	flIndicator.addView(marker);

	marker.setFocusable(true); // for redirect key events with (back ...) arrow to this marker

	/* the background's indicator is "static focused" now ... */
	enableIndicatorStaticFocusedBackground();

	// now marker has the focus */
	marker.requestFocus();

	marker.setOnKeyListener(new OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			Logger.getLogger().d(TAG, "updn marker (4): "+keyCode+" "+event.getAction());
			// Back or Escape leaves resize mode; up and down move the boundary by 100 px; Enter
			// toggles the panel. Only key-up events act.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				boolean layoutChanged = false;
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
				case KeyEvent.KEYCODE_ESCAPE:
					flIndicator.removeView(marker); // remove ball
					mIndicator.requestFocus(); // default focus on indicator
					enableIndicatorDynamicBackground(); // reset indicator's background
					break;
				case KeyEvent.KEYCODE_DPAD_UP:
					moveMapLimitBy(-100);
					layoutChanged = true;
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					moveMapLimitBy(+100);
					layoutChanged = true;
					break;
				case 23: // [Enter] / [Center]
				case 66: // [Enter] / [Center] (device independent code)
					panelFlipFlop();
					break;
				}
				if (layoutChanged) {
					//Set the bottom panel height for journey step markers.
					openODPanelHeight = Math.max(minOpenODPanelHeight, llPager.getHeight());
					layoutMapContent(true);
				}
			}
			// Both key-down and key-up are consumed, so the focused marker keeps all keys while in
			// resize mode.
			return true; // consumes need UP and DOWN actions
		}
	});
}

public void refreshData() {
	// The work is posted to the UI thread, so this may be called from any thread. A tracked
	// journey is only redrawn; some journeys are recomputed through refreshJourney; the rest get
	// their next hours refreshed, and rebuildMap runs on success.
	runOnUiThread(new Runnable() {
		@Override
		public void run() {
			// Display animation icon on menu item.
			startRefreshItemAnimation();

			if (journeyDetailed!=null){
				if (journeyDetailed.isTracked()){
					rebuildMap();
					stopRefreshItemAnimation();
				}else{
					// Recomputation applies only to journeys with one of these start types whose
					// isPureRI check is true.
					if(journeyDetailed.getJourney() != null && (journeyDetailed.getJourney().getStartType() == 5 || journeyDetailed.getJourney().getStartType() == 7)  && journeyDetailed.isPureRI()) {
						refreshJourney();
					}
					else{
						// Refresh next hours.
						refreshHoursAsync = new RefreshHoursAsync(JourneyMapActivity.this, journeyDetailed) {

							@Override
							public void onSuccess() {
								refreshHoursLoaded();
							}

							@Override
							public void onError() {
								refreshHoursError();
							}
						};
						refreshHoursAsync.execute();
					}
				}

			}
		}
	});
}

private void refreshJourney() {
	// Recomputes the journey and, on success, swaps in the new detailed journey and rebuilds the
	// map. The spinner stops on success and on error.
	final oJourney journey = journeyDetailed.getJourney();
	if (journey != null) {
		// The user location is refreshed before the journey is computed again.
		journey.refreshUserLocation(true);
		Journey j = new Journey();
		j.setOnPostJourneySynthesisJsonLoadedSuccessListener(new Journey.OnPostJourneySynthesisJsonLoaded() {	
			@Override
			public void onPostJourneySynthesisJsonLoaded(
					oJourneyDetailed receivedJourneyDetailed) {
				// On success the stored copy is reloaded first. If it is neither planned nor
				// tracked, its steps, sections and itself are deleted, then the received journey
				// replaces it.
				if ((journeyDetailed!=null)&&(null!=receivedJourneyDetailed)){
					journeyDetailed = (oJourneyDetailed) DB.getJourneyDetailed(journeyDetailed.getId());
					if (journeyDetailed!=null){
						// Remove not used journey detailed.
						if (!journeyDetailed.isPlanned() && !journeyDetailed.isTracked()) {
							DB.removeJourneysDetailedStepByJourneyDetailed(journeyDetailed.getId());
							DB.removeJourneysDetailedSectionByJourneyDetailed(journeyDetailed.getId());
							DB.removeJourneyDetailed(journeyDetailed.getId());
						}
						journeyDetailed = receivedJourneyDetailed;
						rebuildMap();
						stopRefreshItemAnimation();
					}
				}
			}
		});
		j.setOnPostJourneySynthesisJsonLoadedErrorListener(new Journey.OnPostJourneySynthesisJsonLoaded() {	
			@Override
			public void onPostJourneySynthesisJsonLoaded(
					oJourneyDetailed journeyDetailed) {
				stopRefreshItemAnimation();
			}
		});

		// The search uses the user's chosen journey time, or now when none is set, with the
		// current journey's mode.
		Date datetimeUser = user.getJourneyHourAsDate();
		if (datetimeUser==null){
			datetimeUser = new Date();
		}
		j.launchJourneySynthesis(JourneyMapActivity.this, journey, user, datetimeUser, journeyDetailed.getModeId());
	}
}

/**
 *  Start refresh animation icon to <b>Refresh Menu item</b>
 */
private void startRefreshItemAnimation() {
	// The spinning view is created once and reused. It replaces the refresh item's icon until
	// stopRefreshItemAnimation restores it.
	if(mainMenu != null && mainMenu.findItem(R.id.menu_mapjourney_refresh)!= null) {
		final MenuItem item = mainMenu.findItem(R.id.menu_mapjourney_refresh);
		if(ivRefresh == null) {
			// Set the refresh icon.
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ivRefresh = (ImageView) inflater.inflate(R.layout.icon_refresh, null);
		}

		if(rotationAnimation == null) {
			rotationAnimation = AnimationUtils.loadAnimation(this, R.anim.clockwise_rotation);
			rotationAnimation.setRepeatCount(Animation.INFINITE);
		}
		ivRefresh.startAnimation(rotationAnimation);
		item.setActionView(ivRefresh);
	}
}
/**
 * Stops the refresh menu icon animation.
 */
private void stopRefreshItemAnimation() {
	// Add a delay in order to keep a minimum visualization of the rotating icon. 
	new Handler().postDelayed(new Runnable() {

		// Runs 500 ms later, so even a fast refresh shows the spinner briefly.
		@Override
		public void run() {
			if(mainMenu != null && mainMenu.findItem(R.id.menu_mapjourney_refresh)!= null) {
				final MenuItem item = mainMenu.findItem(R.id.menu_mapjourney_refresh);
				if(item.getActionView() != null) {
					item.getActionView().clearAnimation();
				}
				item.setActionView(null);
			}
		}
	}, 500);
}
/**
 * After the hours are refreshed the map is rebuilt and the refresh crouton hidden; the
 * confirmation is shown only while the app is in the foreground.
 */
public void refreshHoursLoaded() {
	rebuildMap();
	stopRefreshItemAnimation();
	Crouton.hide(refreshHoursAsync.crouton);
	if (G.app.isForeground){
		Tools.showCroutonInCurrentActivity(R.string.journeydetailedsection_activity_journey_refreshed, Style.INFO, 1000);
	}
}
public void refreshHoursError() {
	Crouton.hide(refreshHoursAsync.crouton);
}

@Override
public void displayTrackingNotificationOnMap(oTrackingNotification currentTrackingNotification) {
	// The views are looked up on every call, but a notification is displayed only for the tracked
	// journey shown here and only when it is not null.
	View notificationDisplayer = (View) findViewById(R.id.notification_displayer);
	notificationReader  = (TextView) notificationDisplayer.findViewById(R.id.display_tracking_notification);
	/* Only when the displayed journey is tracked */
	if (isShowedTrackedJouney){
		if (currentTrackingNotification != null){
			setupTrackingNotificationTextView(currentTrackingNotification, notificationReader, notificationDisplayer);
		}
	}
}

private void setupTrackingNotificationTextView(final oTrackingNotification currentTrackingNotification, TextView notificationReader, View notificationDisplayer) {
	// The banner color depends on the notification type: Information and Warning have fixed
	// colors, and Alert is colored only when its delay is not negative. Any type other than Hidden
	// shows the message; Hidden removes the banner.
	String message = currentTrackingNotification.getMessage();
	String notificationType = currentTrackingNotification.getNotificationType();
	long delay = currentTrackingNotification.getDelay();
	/* take the color based on the message type  */
	int limitNotifInfos = 0; // New limit of notifications for each ranking level of delay.
	if (notificationType.equals("Information")){
		if (limitNotifInfos==0){
			notificationDisplayer.setBackgroundColor(getResources().getColor(R.color.background_disruption_information));
		}
	}
	else if (notificationType.equals("Warning")){
		notificationDisplayer.setBackgroundColor(getResources().getColor(R.color.disruption__traffic_thick));
	}
	else if (notificationType.equals("Alert")){
		if (delay>=0){
			notificationDisplayer.setBackgroundColor(getResources().getColor(R.color.disruption__traffic_flowing));
		}else{
			limitNotifInfos++;
		}
	}

	if (!notificationType.equals("Hidden")){
		notificationReader.setText(message);
		notificationDisplayer.setVisibility(View.VISIBLE);
	}else{
		notificationDisplayer.setVisibility(View.GONE);
	}
	/* Show the info window of the trip point if requested by the notification */
	if (currentTrackingNotification.isShowInfoWindow()){
		showInfoWindow(currentTrackingNotification.getTripPointId(), currentTrackingNotification.getTripPointType());
	}
}

/**
 * Opens the info window of the marker known to the section manager for this id and type, and hides
 * it 10 s later. A new call cancels the previous timer, so only the latest window is closed on
 * schedule.
 */
private void showInfoWindow(int id, int type) {
	final Marker m = sectionManager.getMarker(id,type);
	if (m != null) {
		m.showInfoWindow();
		
		if (timerInfoWindow != null) {
			timerInfoWindow.cancel();
		}
		timerInfoWindow = new Timer();
		timerInfoWindow.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// The Timer thread cannot touch the map, so hiding is posted to the UI thread.
				if (m != null && activity != null) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							m.hideInfoWindow();
						}
					});
				}
			}
		}, 10000);
	}
}

@Override
public void displayErrorsDependingTrackingNotification() {
}

@Override
public void displayEventInformationOnMap(long disruptionEventId) {

	if (poisProvider!=null){
		poisProvider.drawPOIs();
	}
}

@Override
public void displayGpsInformationOnMap(int distance, String message, int direction, int currentStepId, int currentStepStartId) {
	// The guidance views are looked up on every call. They are filled only for the tracked journey
	// shown here and only when a message is present; the step ids are then stored.
	View gpsDisplayer = (View) findViewById(R.id.gps_informations_displayer);
	gpsArrow = (ImageView)gpsDisplayer.findViewById(R.id.gps_icon);
	gpsDistance = (TextView)gpsDisplayer.findViewById(R.id.display_gps_distance);
	gpsMessage = (TextView)gpsDisplayer.findViewById(R.id.display_gps_message);

	Logger.getLogger().d("TimerTracking", "JourneyMapActivity 5");
	if (isShowedTrackedJouney){
		if (message!=null){
			setupTrackingNotificationTextViewForGps(distance, message, gpsDistance, gpsMessage, gpsDisplayer, gpsArrow, direction);
			tempCurrentStepId = currentStepId;
			tempCurrentStepStartId = currentStepStartId;
		}
	}
}

@SuppressWarnings("unused")
private boolean checkIfTheLastDirectionIsContinue(int currentStepId, int currentStepStartId) {
	boolean isTheLastStepIsDirectionContinu = false;
	oJourneyDetailedStep stepJustBefore =(oJourneyDetailedStep) DB.getJourneyDetailedStep(currentStepId-1);
	if (stepJustBefore.getRelativeDirection()==8) {
		if (stepJustBefore.getStartId()==currentStepStartId){
			isTheLastStepIsDirectionContinu = true;
		}
	}
	return isTheLastStepIsDirectionContinu;
}

/**
 * A direction of 0 or one DirectionType does not know leaves the banner unchanged. Otherwise it
 * shows the distance, the message and the arrow; 2345 m shows as "2.3 km" with a locale-dependent
 * separator, and 650 m as "650 m".
 */
private void setupTrackingNotificationTextViewForGps(int distance, String message, TextView gpsDistance, TextView gpsMessage, View gpsDisplayer, ImageView gpsArrow, int directionValue) {
	DirectionType directionType = null;
	Logger.getLogger().d("TimerTracking", "JourneyMapActivity 6 : distance "+distance+" direction "+directionValue);
	if (directionValue != 0){ 
		directionType = DirectionType.fromId(directionValue);
	}

	if (directionType!=null){
		gpsDisplayer.setBackgroundColor(getResources().getColor(R.color.background_disruption_information));
		if (distance>=1000){
			float fDistance = distance/1000f;
			gpsDistance.setText(String.format("%.1f",fDistance)+" km");
		}else{
			gpsDistance.setText(distance+" m");
		}
		gpsMessage.setText(message);
		gpsArrow.setImageResource(directionType.getDirectionDrawable());
		gpsDisplayer.setVisibility(View.VISIBLE);
		gpsArrow.setVisibility(View.VISIBLE);
	}
}

/**
 * Builds a camera with target, bearing, tilt and zoom and animates to it over 500 ms. Nothing
 * happens without a map or activity.
 */
private void animateTo(LatLng position, float zoom, float orientation, float tilt, int milliseconds) {
	if ((googleMap != null)&&(activity != null)) {


		CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder();

		cameraPositionBuilder.target(position);
		cameraPositionBuilder.bearing(orientation);
		cameraPositionBuilder.tilt(tilt);
		cameraPositionBuilder.zoom(zoom);

		CameraPosition cameraPosition = cameraPositionBuilder.build();

		CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
		if (activity!=null){ // Check again before animating
			if (googleMap!=null){
				googleMap.animateCamera(cameraUpdate,500,null);
			}
		}

	}
}

/**
 * Save tracked user position
 * @param loc
 */
private void savePosition(Location loc) {
	/*
	 * Build TimeStamp.
	 */
	float noBearing = -1f; 
	// Stores each fix with a formatted timestamp, using -1 for missing altitude, accuracy, speed
	// and bearing. The table is kept near 100 rows: once it holds 100 or more, the oldest position
	// the app reports is removed before each insert.
	if(loc != null) {
		GregorianCalendar greg = new GregorianCalendar();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(G.app.context.getString(R.string.date_format) + " : " + G.app.context.getString(R.string.timeall_format));
		oPosition oPos = new oPosition();
		oPos.setGmtTimeStamp(simpleDateFormat.format(greg.getTime()));
		oPos.setLatitude(loc.getLatitude());
		oPos.setLongitude(loc.getLongitude());
		oPos.setAltitude(loc.hasAltitude() ? loc.getAltitude() : -1);
		oPos.setAccuracy(loc.hasAccuracy() ? loc.getAccuracy() : -1);
		oPos.setSpeed(loc.hasSpeed() ? loc.getSpeed() : -1);
		oPos.setBearing(loc.hasBearing() ? loc.getBearing() : noBearing);
		// Add the new position to local database.
		if(DB != null && DB.isExist()) {
			int countPositions = 0;
			// Select the oldest position.
			Cursor cCountPositions = DB.getPositions("ASC");
			if (cCountPositions != null){
				countPositions=cCountPositions.getCount();
			}
			cCountPositions.close();
			// Check the number of entries in the database (100 positions max).
			if(countPositions == 0) {
				// Database is empty, we can insert.
				DB.insertPosition(oPos);
			}
			else if(countPositions < 100) {
				// Insert the new position after those already existing.
				DB.insertPosition(oPos);
			}
			else { // The number of positions record is limited to 100 items in database.

				// Database is full. We remove the oldest position and insert the newest position.
				final oPosition oldestPosition = (oPosition)G.app.getOldestPosition();
				if(oldestPosition != null)
					DB.removePosition(oldestPosition.getId());
				// Add the new position in database.
				DB.insertPosition(oPos);
			}
		}
	}
}


/**
 * Places a street marker where the user long touches the map.
 */
public  class PlaceStreetOnLongTouch implements OnMapLongTouchListener {
	/**
	 * Reverse-geocodes the long-touched point in the background, puts a single street marker with
	 * go-from and go-to actions there, and opens its balloon. Returns false, so the touch is not
	 * consumed.
	 */
	@Override
	public boolean onLongTouch(MapView mv, LatLng point) {
		final Location location = new Location("");
		location.setLatitude(point.latitude);
		location.setLongitude(point.longitude);

		final SmartmovesDB DB = G.app.getDB();
		final GeocoderTool.GetAddressFromLocationAsyncTask getAddressTask = new GeocoderTool.GetAddressFromLocationAsyncTask(mv.getContext());
		getAddressTask.setListener(new GeocoderTool.GetAddressAsyncTaskListener<List<oStreet>>() {
			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(List<oStreet> results) {

				// Only the first geocoder result is used; no result means the point is treated as
				// outside the served area.
				if ((results!=null)&&(results.size()>0)){
					oStreet street = results.get(0);

					// Any earlier long-touch marker is removed first, so at most one exists.
					if (addedMarker!=null){
						addedMarker.getMarkerObject().remove();
						addedMarker = null;
						addedStreet = null;
					}
					if(street == null) {
						Tools.showCroutonInCurrentActivity(R.string.position_outside_perimeter,Style.INFO,1000);
					} else {
						// Calculate the distance between the current points and the result point.
						SmartmovesMapActivity.setDistance(street);
						int distance = street.getDistance();
						String sDescription ="";
						oCity oCi = (oCity)street.getCity();
						if (oCi==null){
							oCi = (oCity)DB.getCity(street.getCityId());
						}
						if (oCi != null) {
							sDescription = sDescription + oCi.getName()+"<br>";
						}
						// Add distance for description
						if (distance>= 0) {
							// Add distance to description
							if (distance >= 1000) {
								// Convert distance in kilometers.
								double dDistance = distance / 1000.0;
								String sDistance = String.format("%.1f", dDistance);
								sDescription = sDescription + sDistance + "km<br>";
							} else {
								// Use meters as unit.
								sDescription = sDescription + Integer.toString(distance) + "m<br>";
							}
						}

						MarkerItem item = new MarkerItem(R.drawable.poi_road_map, point, street.getName(), sDescription, ProximityFamily.STREET, street.getId(), -1);
						MarkerOptions opt = new MarkerOptions();
						opt = opt.position(item.geoPoint).title(item.title).snippet(Jsoup.parse(item.description).text());
						if(item.resIcon > 0) {
							opt = opt.icon(BitmapDescriptorFactory.fromResource(item.resIcon));
						}
						CustomMarker marker = new CustomMarker(googleMap.addMarker(opt), true, item, userActions);
						addedMarker = marker;
						addedStreet = street;
						marker.getMarkerObject().showInfoWindow();

						//Zoom or move the google map according to the user position.	
						oPosition positionUser = (oPosition)SmartmovesMapActivity.getUserPosition();

						// With a known user position the camera fits the point, the user, and two
						// points 100 dp to each side and 200 dp above the marker on screen, so the
						// balloon stays visible; the padding is 40 dp. Otherwise the camera only
						// moves to the point.
						if (positionUser!=null){
							LatLng geoPointUserPosition = Tools.getPoint(positionUser.getLatitude(), positionUser.getLongitude());
							Projection proj = googleMap.getProjection();

							int deltaX = Tools.convertDpToPixels(JourneyMapActivity.this, 100); // reduce this to reduce lateral zoom / increase to reduce lateral focus
							int deltaY = Tools.convertDpToPixels(JourneyMapActivity.this, 200); // reduce this  to reduce zoom on top / increase it to reduce zoom on bottom 
							// so it will include the top left point and the top right point above the marker to keep the info window visible
							Point topLeftPoint= proj.toScreenLocation(point);
							topLeftPoint.offset(-deltaX, -deltaY);
							Point topRightPoint = new Point(topLeftPoint);
							topRightPoint.offset(2*deltaX, 0);
							LatLng topLeft = proj.fromScreenLocation(topLeftPoint);
							LatLng topRight = proj.fromScreenLocation(topRightPoint);

							LatLngBounds bounds = LatLngBounds.builder()
									.include(point)
									.include(topLeft)
									.include(topRight)
									.include(geoPointUserPosition)
									.build();
							googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, Tools.convertDpToPixels(JourneyMapActivity.this, 40)));
						}else{
							googleMap.animateCamera(CameraUpdateFactory.newLatLng(item.geoPoint));
						}
					}
				}else{
					Tools.showCroutonInCurrentActivity(R.string.position_outside_perimeter,Style.INFO,1000);
				}
			}
		});
		getAddressTask.execute(location);

		return false;
	}
}
}
