/*
 * Shows a road traffic map. A traffic colour layer comes either from a web image service, laid
 * over the map as ground overlays, or from the map's built-in traffic layer. On top of it sit
 * markers for crowdsourcing events, road traffic assets and road traffic events, all read through
 * local controllers and filtered by saved settings. onCreate wires the views, the street search,
 * the floating report menu and a single-thread search executor. onMapReady stores gMap and, 250 ms
 * later, configures the map and starts the first loadTraffic. onResume schedules refreshData, in
 * which the manage methods rebuild listMarkerItems and one mHandler message turns every item into
 * a marker. The broadcast receivers registered in onResume trigger the same rebuild for one family
 * at a time.
 */
package fr.ixsator.android_v2.itinisere.map;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import android.animation.AnimatorSet;
import com.wangjie.androidbucket.utils.ABTextUtil;
import com.wangjie.androidbucket.utils.imageprocess.ABShape;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionButton;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionContent;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionHelper;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionLayout;
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RFACLabelItem;
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RapidFloatingActionContentLabelList;
import com.wangjie.rapidfloatingactionbutton.listener.OnRapidFloatingActionListener;
import com.wangjie.rapidfloatingactionbutton.listener.OnRapidFloatingButtonSeparateListener;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import fr.ixsator.android_v2.adapter.MapProximitySearchAdapter;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.api.events.OnTouchMapCenterChangedListener;
import fr.ixsator.android_v2.api.events.OnTouchZoomChangedListener;
import fr.ixsator.android_v2.app.Define;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingCallback;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingController;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingControllerFactory;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingEvent;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingEventType;
import fr.ixsator.android_v2.crowdsourcing.dialog.CrowdSourcingDialogBoxController;
import fr.ixsator.android_v2.disruptions.DisruptionEventListActivity;
import fr.ixsator.android_v2.favorites.OnFavoriteToggleListener;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.itinisere.crowdsourcing.dialog.CrowdSourcingDirectionDialogBox;
import fr.ixsator.android_v2.itinisere.disruptions.DisruptionEventActivity;
import fr.ixsator.android_v2.itinisere.disruptions.RoadDisruptionFilterActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.map.ProximityLayerType;
import fr.ixsator.android_v2.map.SmartmovesMapActivity;
import fr.ixsator.android_v2.maptool.BalloonV2Factory;
import fr.ixsator.android_v2.maptool.CustomItemizedOverlay;
import fr.ixsator.android_v2.maptool.CustomMarker;
import fr.ixsator.android_v2.maptool.CustomOverlayItem;
import fr.ixsator.android_v2.maptool.EventAwareMapView;
import fr.ixsator.android_v2.maptool.MarkerItem;
import fr.ixsator.android_v2.maptool.actions.BalloonAction;
import fr.ixsator.android_v2.maptool.actions.BalloonFavoriteImageAction;
import fr.ixsator.android_v2.maptool.actions.BalloonImageAction;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oCrowdSourcingEvent;
import fr.ixsator.android_v2.object.oDisruptionEvent;
import fr.ixsator.android_v2.object.oDisruptionEventComment;
import fr.ixsator.android_v2.object.oDisruptionEventType;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oRoadTrafficAsset;
import fr.ixsator.android_v2.object.oRoadTrafficEvent;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.roadttraffic.RoadTrafficAsset;
import fr.ixsator.android_v2.roadttraffic.RoadTrafficAssetController;
import fr.ixsator.android_v2.roadttraffic.RoadTrafficControllerFactory;
import fr.ixsator.android_v2.roadttraffic.RoadTrafficEvent;
import fr.ixsator.android_v2.roadttraffic.RoadTrafficEventController;
import fr.ixsator.android_v2.roadttraffic.RoadTrafficEventType;
import fr.ixsator.android_v2.settings.Settings;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.settings.SettingsManager;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.DataTool;
import fr.ixsator.android_v2.tool.GeocoderTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Legend;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.lang3.StringUtils;

/*

                          MapRoadTrafficActivity

 */

public class MapRoadTrafficActivity extends fr.ixsator.android_v2.map.MapRoadTrafficActivity implements OnMapReadyCallback {

    // CONSTANTS

    private static final String TAG = MapRoadTrafficActivity.class.getSimpleName();

    /**
     * Static handle on the running instance. onCreate sets it, and onDestroy clears it only while
     * it still points at this instance, so an instance that replaced it keeps the reference.
     */
    public static MapRoadTrafficActivity pointer;

    /**
     * Used as the starting value of trafficolorEnabled and as the fallback for every filter
     * setting read in manageExcludedEventType when nothing has been saved yet.
     */
    public static final boolean CHECKED_DEFAULT_VALUE = true;

    // FIELDS

    private Activity activity = null;
    private Context context = null;
    /**
     * Cached in onCreate and read for the integer and boolean resources that configure traffic
     * scale, feature flags and search limits.
     */
    private Resources mResources;
    private ActionBar actionBar = null;
    private ImageView ivCenterOnUser;
    private ImageView disruptionEventSettings;
    /**
     * Assigned in onCreate. The search runnable reads streets through it on the executor thread,
     * while every other use is on the UI thread.
     */
    private SmartmovesDB DB = null;
    /**
     * Stored by onCreateOptionsMenu; onKeyDown uses it to open or close the overflow entry when
     * the MENU key is pressed.
     */
    private Menu mainMenu;
    private int minZoomLevelToDisplay;
    /**
     * Holds the last marker item built, either by createStreetMarkerItem or by the loop in
     * manageDisruptionEventMarkers, which overwrites it once per event.
     */
    private MarkerItem selectedMarkerItem;
    /**
     * When it is set, a search result opens its first balloon. removeStreetMarkerItem hides that
     * balloon and resets the field to null.
     */
    private CustomItemizedOverlay<CustomOverlayItem> addressOverlay;
    private List<CustomItemizedOverlay<CustomOverlayItem>> listDisruptionEventsOverlays;

    // RAPID FLOATING ACTION BUTTON

    private RapidFloatingActionLayout rfaLayout;
    private RapidFloatingActionButton rfaBtn;
    private RapidFloatingActionContentLabelList rfaContent;
    /**
     * Three report entries with wrapper values 0, 1 and 2. onRFAListItemClicked picks the report
     * type from each entry's icon resource id, not from its position or wrapper.
     */
    private List<RFACLabelItem> rfaItems;
    private RapidFloatingActionHelper rfabHelper;

    // SEARCH

    private int mLimitTo;
    /**
     * Id given to the four placeholder streets. A tapped suggestion carrying this id starts no
     * geocoding, so the placeholder rows behave as inert labels.
     */
    private static final int INVALID_STREET_ID = -1454554;

    private static final oStreet mFakeAddressSearchingItem = new oStreet();
    private static final oStreet mFakeAddressNoResultIem = new oStreet();

    /**
     * The searching row fills the list while a query runs, and the no-result row stands in for an
     * empty result. Being static, they are shared by all instances, and setupSearchView renames
     * them each time the menu is created.
     */
    private static final oStreet mFakeSearchingItem = new oStreet();
    private static final oStreet mFakeNoResultIem = new oStreet();

    /**
     * Balloon button that takes the CustomMarker stored as the clicked view's tag, resolves the
     * proximity item from the marker's type, id and point, and passes it to sendJourney with true.
     * goToAction below is identical except that it passes false and uses another icon.
     */
    private static final BalloonImageAction goFromAction = new BalloonImageAction(R.layout.mapproximity_activity_action, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            @SuppressWarnings("unchecked")
            CustomMarker cOverlayItem = (CustomMarker) v.getTag();
            if (cOverlayItem != null) {
                MarkerItem markerItem = cOverlayItem.getMarkerItem();
                if (markerItem != null) {
                    SmartmovesMapActivity.sendJourney(v.getContext(),SmartmovesMapActivity.getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(), markerItem.geoPoint),true);
                }
            }
        }
    }, R.drawable.iti_from);

    private static final BalloonImageAction goToAction = new BalloonImageAction(R.layout.mapproximity_activity_action, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            @SuppressWarnings("unchecked")
            CustomMarker cOverlayItem = (CustomMarker) v.getTag();
            if (cOverlayItem != null) {
                MarkerItem markerItem = cOverlayItem.getMarkerItem();
                if (markerItem != null) {
                    SmartmovesMapActivity.sendJourney(v.getContext(),SmartmovesMapActivity.getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(), markerItem.geoPoint),false);
                }
            }
        }
    }, R.drawable.iti_to);

    /**
     * Toggles the favourite state of the marker's object. The trigger image's selected state is
     * set at once from the returned value, and again when the listener reports a change.
     */
    private static final BalloonFavoriteImageAction favoriteAction = new BalloonFavoriteImageAction(R.layout.mapproximity_activity_action, new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            @SuppressWarnings("unchecked")
            CustomMarker cOverlayItem = (CustomMarker) v.getTag();
            if (cOverlayItem != null) {
                MarkerItem markerItem = cOverlayItem.getMarkerItem();
                if (markerItem != null) {
                    boolean isAdd = SmartmovesMapActivity.toggleFavorite(G.app.context, markerItem.getType(), markerItem.getObjectId(), new OnFavoriteToggleListener() {
                        @Override
                        public void favoriteChanged(boolean isAdd) {
                            ImageView iv = (ImageView) v.findViewById(R.id.balloon_action_trigger);
                            if(iv != null) {
                                iv.setSelected(isAdd);
                            }
                        }
                    });
                    ImageView iv = (ImageView) v.findViewById(R.id.balloon_action_trigger);
                    if(iv != null) {
                        iv.setSelected(isAdd);
                    }
                }
            }
        }
    }, R.drawable.image_button_favorite);

    // ROAD TRAFFIC & CROWD SOURCING

    private boolean bPopupActived = false;
    /**
     * Recomputed by every loadTraffic call: false while the winter road setting is on during the
     * winter period, true otherwise. loadGoogleMapTraffic passes it to setTrafficEnabled.
     */
    private boolean trafficolorEnabled = CHECKED_DEFAULT_VALUE;
    /**
     * Set just before an image request is sent and cleared by trafficLoaded or
     * trafficLoadingError. The camera listener skips new loads while it is true, so at most one
     * image request runs at a time.
     */
    private boolean loadTrafficInProgess = false;
    private boolean interruptTrafficInProgess = false;
    /**
     * Visible bounds captured when the image request was sent. trafficLoaded compares them with
     * the bounds at arrival and drops the image if the camera moved in between.
     */
    private LatLngBounds visibleRegionBoundsToRespect = null;
    /**
     * The most recent image request. onSaveInstanceState interrupts it and drops the reference.
     */
    private HttpAsync httpRoadTraffic = null;
    /**
     * Zoom seen on the previous camera change, starting at -1 as an unset marker. The camera
     * listener, the seek bar and the retry paths compare the current zoom with it to decide
     * whether old overlays must be cleared.
     */
    protected float mPreviousZoomLevel = -1f;
    /**
     * Divisor applied to the map view size when asking for a traffic image. For example, a 1080 x
     * 1920 view with scale 2 requests a 540 x 960 image, which is then stretched over the visible
     * region.
     */
    private int trafficWsScale = 1;
    private GroundOverlay trafficImageOverlay = null;
    /**
     * Ground overlays currently drawn. They are cleared when the zoom changes, when mode 3 leaves
     * winter view, and in onSaveInstanceState; otherwise each new image is added on top of the
     * earlier ones.
     */
    private ArrayList<GroundOverlay> listTrafficImageOverlay = new ArrayList<GroundOverlay>();
    /**
     * Marker items filled by the manage and create methods. mHandler turns each one into a marker,
     * and the ProximityFamily of an item tells which manager removes and rebuilds it.
     */
    private ArrayList<MarkerItem> listMarkerItems = new ArrayList<MarkerItem>();

    // SEARCH

    private String sSearchText = "";
    /**
     * Shared with the executor thread. Both searchRunnable and searchHandler lock on the list
     * itself before touching it.
     */
    private ArrayList<IMapProximityItem> suggestions = new ArrayList<IMapProximityItem>();
    /**
     * A single-thread executor, so street queries run one after another. onDestroy shuts it down
     * with shutdownNow.
     */
    private ExecutorService threadPoolExecutor = null;
    /**
     * Future of the latest search. onSearchAction cancels it with interruption before submitting
     * the next one.
     */
    private Future<?> runningTaskFurure = null;
    /**
     * False while a query is running and true once it has finished. searchHandler uses it to
     * choose between the searching row and the no-result row, then resets it to false.
     */
    private boolean bSearchActived = false;
    /**
     * Metres travelled by the user, summed in refreshPosition. It is reset after the redraw it
     * triggers and whenever a touch moves or zooms the map.
     */
    private int movedRefreshDistance = 0;

    // CROUTON LOADING

    private View crouton_loading_view;
    private TextView crouton_loading_tv;
    private ProgressBar crouton_loading_pb;
    /**
     * Created anew by each showLoading call; bMessageDisplayed prevents a second banner from being
     * made while one is shown.
     */
    private Crouton crouton_loading = null;
    /**
     * When true, the crowdsourcing, asset and road event managers query without a bounding box and
     * skip the 5000 m distance filter.
     */
    private boolean showAllCrowdsourcingItems = false;
    /**
     * These feature flags are read once from boolean resources in onCreate. They decide which
     * broadcast receivers onResume and onPause handle, and whether the floating report button is
     * shown.
     */
    private boolean crowdSourcingEnabled = false;
    private boolean roadTrafficEventsEnabled = false;
    private boolean roadTrafficAssetsEnabled = false;
    /**
     * Ids of the crowdsourcing events shown in the last pass. manageCrowdSourcingEventsInMap uses
     * them to create markers only for new ids and to remove markers whose id disappeared.
     */
    private Set<Integer> listCrowdsourcing = new HashSet<>();
    private Set<Integer> listRoadTrafficEvents = new HashSet<>();
    private Set<Integer> listRoadTrafficAssets = new HashSet<>();

    // BROADCASTRECEIVER

    private BroadcastReceiver crowdSourcingEventBroadcastReceiver = new CrowdSourcingEventBroadcastReceiver();
    private BroadcastReceiver roadTrafficEventBroadcastReceiver = new RoadTrafficEventBroadcastReceiver();
    private BroadcastReceiver roadTrafficAssetBroadcastReceiver = new RoadTrafficAssetBroadcastReceiver();

    // CONTROLS

    private int trafficolorActived = 0;
    /**
     * Set once zoomAllEvents has fitted the camera, so the automatic fit happens at most once per
     * activity instance.
     */
    private boolean zoomAllEventsFirstTime = false;
    /**
     * Both distances are in metres and are overwritten from resources in onCreate. The location
     * listener uses the first as the default prompt radius and the second as its floor.
     */
    private float crowdSourcingDistanceToEvent = 500f; // meters
    private float crowdSourcingDistanceToEventMin = 100f; // meters
    /**
     * onCreate measures this layout and then collapses it to zero height; initialMessageHeight
     * keeps the measured height.
     */
    private LinearLayout ll_message;
    /**
     * Progress 0 selects real time. Progress n selects a forecast n times intervalPredicted
     * minutes ahead, applied when the thumb is released.
     */
    private SeekBar sb_predicted;
    private TextView tv_predicted;

    // BALLOON

    private final BalloonImageAction streetGoFromAction = new BalloonImageAction(R.layout.mapproximity_activity_action, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            @SuppressWarnings("unchecked")
            CustomMarker cOverlayItem = (CustomMarker) v.getTag();
            if (cOverlayItem != null) {
                MarkerItem markerItem = cOverlayItem.getMarkerItem();
                if (markerItem != null) {
                    oStreet item = (oStreet) SmartmovesMapActivity.getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(), markerItem.geoPoint);
                    if(item == null) {
                        item = new oStreet();
                        item.setName(markerItem.title);
                    }
                    item.setLatitude(String.valueOf(markerItem.geoPoint.latitude));
                    item.setLongitude(String.valueOf(markerItem.geoPoint.longitude));
                    SmartmovesMapActivity.sendJourneyFromMapAddress(v.getContext(),item,true);
                }
            }
        }
    }, R.drawable.iti_from);

    private final BalloonImageAction streetGoToAction = new BalloonImageAction(R.layout.mapproximity_activity_action, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            @SuppressWarnings("unchecked")
            CustomMarker cOverlayItem = (CustomMarker) v.getTag();
            if (cOverlayItem != null) {
                MarkerItem markerItem = cOverlayItem.getMarkerItem();
                if (markerItem != null) {
                    oStreet item = (oStreet) SmartmovesMapActivity.getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(), markerItem.geoPoint);
                    if(item == null) {
                        item = new oStreet();
                        item.setName(markerItem.title);
                    }
                    item.setLatitude(String.valueOf(markerItem.geoPoint.latitude));
                    item.setLongitude(String.valueOf(markerItem.geoPoint.longitude));
                    SmartmovesMapActivity.sendJourneyFromMapAddress(v.getContext(),item,false);
                }
            }
        }
    }, R.drawable.iti_to);

    /**
     * mHandler gives addressFromDbActions, which adds the favourite button, to streets whose
     * getUserAdd is false. All other streets get addressActions.
     */
    private final BalloonAction[] addressActions = new BalloonAction[]{streetGoFromAction, streetGoToAction};
    private final BalloonAction[] addressFromDbActions = new BalloonAction[]{streetGoFromAction, streetGoToAction, favoriteAction};

    private final PlaceStreetOnLongTouch placeStreetOnLongTouchListener = new PlaceStreetOnLongTouch(addressActions);

    /**
     * Natural height of ll_message measured in onCreate before the layout is collapsed to zero.
     */
    private int initialMessageHeight = 0;
    private SearchView mSearchView;
    private MapProximitySearchAdapter mSearchAdapter;
    private LinearLayout ll_search;
    private ListView lv_search;
    private boolean bMessageDisplayed = false;

    /**
     * Micro-degree margins that zoomAnimateToItem adds on each side of its bounding box; 1000
     * equals 0.001 degrees.
     */
    private static final int latPadding = 1000;
    private static final int longPadding = 1000;

    private final int latitudeNbtitles = 1;
    private final int longitudeNbtitles = 1;
    private final int numberOfTiles = 1;

    /**
     * Last argument of the normal traffic image URL. It starts as the real-time word; with an
     * interval of 15 and progress 2 it becomes the predicted word followed by 30.
     */
    private String typePredicted = "";
    private int intervalPredicted = 0;

    int originalLatitudeSpan = 0;
    int originalLongitudeSpan = 0;

    /**
     * These integer bounds are set by refreshData from the visible region, in micro-degrees: a
     * southwest latitude of 45.18 is stored as 45180000. The managers divide by 1E6 and apply min
     * and max, so swapped values still give a valid box.
     */
    int minLatitude = 0;
    int minLongitude = 0;
    int maxLatitude = 0;
    int maxLongitude = 0;

    /**
     * Delay in milliseconds before the marker redraw that follows a chosen search result; onCreate
     * overwrites it from resources.
     */
    private int waitMsTime = 250;
    private int countWait = 0;
    private boolean areDisruptionEventsEnabled = true;

    // REFRESHLIST

    CustomItemizedOverlay<CustomOverlayItem> extraItemizedOverlay = null;
    private oDisruptionEvent extraDisruptionEvent;
    /**
     * Extra key built from the application package name. The same key is read from the launching
     * intent in onCreate and from result data in onActivityResult.
     */
    public static final String INTENT_EXTRA_DISRUPTION_EVENT = G.app.getPackageName() + ".map.MapRoadTrafficActivity.INTENT_EXTRA_DISRUPTION_EVENT";
    /**
     * Counter handed to marker items without a positive object id. It is incremented on each use,
     * so every such item gets a distinct id that it keeps on later redraws.
     */
    private int indexItem = 10000000;

    // HANDLERS

    // Rebuilds every map marker from listMarkerItems
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every item's old marker is removed before a new one is added, so repeated messages
            // rebuild the map rather than stacking duplicate markers; all families are redrawn
            // even when only one list changed.
            for (MarkerItem mItem : listMarkerItems) {
                removeMapItem(mItem);
                MarkerOptions options = getNewMarker(mItem.resIcon, 0, mItem.geoPoint, mItem.title, mItem.description);
                BalloonAction[] actions;
                // Only STREET items get balloon buttons. Streets found in the database with
                // getUserAdd false also get the favourite button; every other family gets null
                // actions.
                switch (mItem.getType()) {
                    case STREET: {
                        oStreet street = (oStreet) SmartmovesMapActivity.getIMapProximityItemFromTypeAndId(mItem.getType(), mItem.getObjectId(), mItem.geoPoint);
                        if (street != null && !street.getUserAdd()) {
                            actions = addressFromDbActions;
                        } else {
                            actions = addressActions;
                        }
                        break;
                    }
                    default:
                        actions = null;
                        break;
                }
                Marker marker = gMap.addMarker(options);
                // Items with a positive icon resource get that bitmap set on the marker after it
                // is added. Items without one keep the icon chosen by getNewMarker.
                if (mItem != null && mItem.resIcon > 0) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), mItem.resIcon);
                    if (bitmap != null) {
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                    }
                }
                // The id is written back into the item, so the next redraw reuses it instead of
                // drawing a new number.
                if (mItem.getObjectId() <= 0) {
                    mItem.setObjectId(indexItem++);
                }
                // CustomMarker ties the marker to its item and actions; findMapItem later maps a
                // tapped marker back to this entry for info windows and detail screens.
                mapItems.add(new CustomMarker(marker, false, mItem, actions));
                Logger.getLogger().d(getClass().getSimpleName(), "add marker " + mItem.getObjectId() + " " + mItem.title + " to mapItems at " + mItem.geoPoint.latitude + ":" + mItem.geoPoint.longitude + ", " + mapItems.size() + " elems");
            }
            mapView.invalidate();
        }
    };

    /**
     * Floating menu listener. Expanding paints the button icon white on dark red, and collapsing
     * paints it dark red on white. The direct callbacks and the animator callbacks apply the same
     * colours, so the look matches however the state changed.
     */
    private OnRapidFloatingActionListener onRapidFloatingActionListener = new OnRapidFloatingActionListener() {
        @Override
        public void onRFABClick() {
            rfaLayout.toggleContent();
        }

        @Override
        public void toggleContent() {
            rfaLayout.toggleContent();
        }

        @Override
        public void expandContent() {
            rfaLayout.expandContent();
            Drawable drawable = context.getResources().getDrawable(R.drawable.disruption_event_float_button);
            drawable.setColorFilter(context.getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
            rfaBtn.setButtonDrawable(drawable);
            rfaBtn.setNormalColor(context.getResources().getColor(android.R.color.holo_red_dark));
            rfaBtn.build();
        }

        @Override
        public void collapseContent() {
            rfaLayout.collapseContent();
            Drawable drawable = context.getResources().getDrawable(R.drawable.disruption_event_float_button);
            drawable.setColorFilter(context.getResources().getColor(android.R.color.holo_red_dark), PorterDuff.Mode.SRC_ATOP);
            rfaBtn.setButtonDrawable(drawable);
            rfaBtn.setNormalColor(context.getResources().getColor(android.R.color.white));
            rfaBtn.build();
        }

        @Override
        public RapidFloatingActionLayout obtainRFALayout() {
            return rfaLayout;
        }

        @Override
        public RapidFloatingActionButton obtainRFAButton() {
            return rfaBtn;
        }

        @Override
        public RapidFloatingActionContent obtainRFAContent() {
            return rfaContent;
        }

        @Override
        public void onExpandAnimator(AnimatorSet animatorSet) {
            rfaContent.onExpandAnimator(animatorSet);
            rfaBtn.onExpandAnimator(animatorSet);
            Drawable drawable = context.getResources().getDrawable(R.drawable.disruption_event_float_button);
            drawable.setColorFilter(context.getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
            rfaBtn.setButtonDrawable(drawable);
            rfaBtn.setNormalColor(context.getResources().getColor(android.R.color.holo_red_dark));
            rfaBtn.build();
        }

        @Override
        public void onCollapseAnimator(AnimatorSet animatorSet) {
            rfaContent.onCollapseAnimator(animatorSet);
            rfaBtn.onCollapseAnimator(animatorSet);
            Drawable drawable = context.getResources().getDrawable(R.drawable.disruption_event_float_button);
            drawable.setColorFilter(context.getResources().getColor(android.R.color.holo_red_dark), PorterDuff.Mode.SRC_ATOP);
            rfaBtn.setButtonDrawable(drawable);
            rfaBtn.setNormalColor(context.getResources().getColor(android.R.color.white));
            rfaBtn.build();
        }
    };

    // Street search, run on the thread pool
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared first so that any handler message posted during the query still shows the
            // searching row.
            bSearchActived = false;
            List<oStreet> newFoundStreets = DB.getStreetsByNameAsList(sSearchText, mLimitTo);
            // An empty result for a non-empty query keeps the previous suggestions. If "rue d"
            // found 5 streets and "rue dx" finds none, the list still holds the 5. Only an empty
            // query may clear the list.
            if (newFoundStreets.size() > 0 || sSearchText.length() == 0) {
                synchronized (suggestions) {
                    suggestions.clear();
                    suggestions.addAll(newFoundStreets);
                }
            }
            bSearchActived = true;
            searchHandler.sendEmptyMessage(0);
        }
    };

    // Publishes the search suggestions on the UI thread
    private Handler searchHandler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ArrayList<IMapProximityItem> clonedSuggestions;
            synchronized (suggestions) {
                // The copy is taken under the lock, so the adapter works on a snapshot while the
                // executor thread may be replacing the list.
                clonedSuggestions = (ArrayList<IMapProximityItem>) suggestions.clone();
            }
            // An empty snapshot shows exactly one placeholder row: the no-result row if a query
            // has finished, the searching row otherwise.
            if (clonedSuggestions.size() == 0) {
                if (bSearchActived) {
                    clonedSuggestions.add(mFakeNoResultIem);
                } else {
                    clonedSuggestions.add(mFakeSearchingItem);
                }
            }
            // Reset after use, so a later message that no finished query produced shows the
            // searching row again.
            bSearchActived = false;
            // The adapter is created on the first call that needs it, here or in onSearchAction,
            // and later calls only clear and refill it.
            if (mSearchAdapter == null) {
                mSearchAdapter = new MapProximitySearchAdapter(MapRoadTrafficActivity.this, 0, clonedSuggestions);
                lv_search.setAdapter(mSearchAdapter);
            } else {
                mSearchAdapter.clear();
                mSearchAdapter.addAll(clonedSuggestions);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maproadtraffic_activity);

        pointer = this;
        activity = this;
        context = this;
        mResources = getResources();

        // MAP

        mapView = (EventAwareMapView)findViewById(R.id.maproadtraffic_activity_map);
        // The map view must receive onCreate before getMapAsync. The rest of the map setup waits
        // for onMapReady, so gMap is not usable anywhere in onCreate.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        ll_message = (LinearLayout)findViewById(R.id.maproadtraffic_activity_ll_message);
        sb_predicted = (SeekBar)activity.findViewById(R.id.maproadtraffic_activity_sb_predicted);
        tv_predicted = (TextView)activity.findViewById(R.id.maproadtraffic_activity_tv_predicted);

        // CROUTON LOADING

        crouton_loading_view = activity.getLayoutInflater().inflate(R.layout.crouton_loading , null);
        crouton_loading_tv = (TextView)crouton_loading_view.findViewById(R.id.crouton_loading_tv_text);
        crouton_loading_pb = (ProgressBar)crouton_loading_view.findViewById(R.id.crouton_loading_pb_load);

        // DISRUPTION EVENT SETTINGS

        disruptionEventSettings = (ImageView)findViewById(R.id.maproadtraffic_activity_disrupt_settings);

        // MESSAGE

        ll_message.measure (0,0);
        initialMessageHeight = ll_message.getMeasuredHeight();
        ll_message.setLayoutParams (new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,0));

        // INIT DATABASE

        DB = G.app.getDB();

        // SATELLITE

        isSatellite = Settings.isSatellitePreferredMapType(this);

        // ADD PARENT TO G

        G.set(this.getClass().getName(), this);

        // DEFAULT MIN ZOOM LEVEL TO DISPLAY EVENTS

        minZoomLevelToDisplay = this.getResources().getInteger(R.integer.map_road_traffic_min_zoom_level_to_display);

        // CROWDSOURCING EVENT

        crowdSourcingDistanceToEvent = G.app.getResources().getInteger(R.integer.crowd_sourcing_distance_to_event);
        crowdSourcingDistanceToEventMin = G.app.getResources().getInteger(R.integer.crowd_sourcing_distance_to_event_min);

        // CREATE ACTION BAR

        actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // CUSTOMIZE ACTION BAR

        actionBar.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{ContextCompat.getColor(context, R.color.background_actionbar_gradient_start),
                        ContextCompat.getColor(context, R.color.background_actionbar_gradient_end)}));

        // DISPLAY REALTIME TRAFFIC

        tv_predicted.setText(context.getString(R.string.maproadtraffic_activity_seek_realtime));
        // Starts in real-time mode to match the seek bar's initial position of 0.
        typePredicted = context.getString(R.string.traffic_url_realtime_word);
        intervalPredicted = context.getResources().getInteger(R.integer.traffic_predicted_interval);

        // WAIT TIME MS

        waitMsTime = this.getResources().getInteger(R.integer.map_wait_time);

        // ACTIVATE TRAFFIC COLOR LAYER

        trafficolorActived = G.app.context.getResources().getInteger(R.integer.specific_project_trafficolor_actived);

        // DISRUPTION SETTINGS & SEEKBAR LISTENERS

        disruptionEventSettings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                IntentUtils.callExplicitIntent(activity, RoadDisruptionFilterActivity.class);
            }
        });

        // Moving the thumb only updates the label and typePredicted. The traffic reload happens on
        // release, with the same zoom-changed test the camera listener uses.
        sb_predicted.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar arg0) {
                loadTraffic(gMap.getCameraPosition().zoom != mPreviousZoomLevel);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Example: with an interval of 15 and progress 3, the label reads 45 followed by the
            // minute word, and the URL type becomes the predicted word followed by 45.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(progress > 0) {
                    tv_predicted.setText(Integer.toString(intervalPredicted * progress) + " " + context.getString(R.string.maproadtraffic_activity_seek_minute));
                    typePredicted = context.getString(R.string.traffic_url_predicted_word) + Integer.toString(intervalPredicted * progress);
                }
                else {
                    tv_predicted.setText(context.getString(R.string.maproadtraffic_activity_seek_realtime));
                    typePredicted = context.getString(R.string.traffic_url_realtime_word);
                }
            }
        });

        // ENABLE MAP

        enableMap();

        // LISTENER FOR CENTER ON USER

        ivCenterOnUser = (ImageView) findViewById(R.id.centerOnUserButton);
        // The button's selected state mirrors trackUserPosition.
        ivCenterOnUser.setSelected(trackUserPosition);
        ivCenterOnUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView iv = (ImageView) v;
                // Tapping while tracking is off centres on the user and redraws the markers. Each
                // tap then flips tracking, since the new value is computed from the selection
                // before it is toggled.
                if (!iv.isSelected()) {
                    centerOnUser(false);
                    mHandler.sendEmptyMessage(0); // Refresh towards user
                }
                // Toggle user tracking
                trackUserPosition = !v.isSelected();
                iv.setSelected(!v.isSelected());
            }
        });

        ivCenterOnUser.setVisibility(View.INVISIBLE);


        // GET EXTRA BUNDLE

        final Bundle infoBundle = getIntent().getExtras();
        // The disruption event extra is optional; without one, extraDisruptionEvent stays null.
        if (infoBundle != null) {
            extraDisruptionEvent = (oDisruptionEvent) infoBundle.getSerializable(INTENT_EXTRA_DISRUPTION_EVENT);
        }


        // CREATE THREAD POOL

        threadPoolExecutor = Executors.newSingleThreadExecutor();

        // CROWDSOURCING & ROADTRAFFIC & CONFIGURATION

        roadTrafficEventsEnabled = mResources.getBoolean(R.bool.settings_road_traffic_events_enable);
        roadTrafficAssetsEnabled = mResources.getBoolean(R.bool.settings_road_traffic_assets_enable);
        showAllCrowdsourcingItems = mResources.getBoolean(R.bool.display_crowdsourcing_outside_search_circle);
        crowdSourcingEnabled = mResources.getBoolean(R.bool.settings_crowd_sourcing_enable);

        // RAPID FLOATING LIBRARY
        rfaLayout = (RapidFloatingActionLayout)findViewById(R.id.maproadtraffic_activity_rfa_layout);
        rfaBtn = (RapidFloatingActionButton)findViewById(R.id.maproadtraffic_activity_rfa_btn);
        // Only the floating layout is hidden when crowdsourcing is off; the menu items and
        // listeners are still built below.
        if(!crowdSourcingEnabled) {
            rfaLayout.setVisibility(View.GONE);
        }

        rfaContent = new RapidFloatingActionContentLabelList(context);

        rfaContent.setOnRapidFloatingActionContentLabelListListener(new RapidFloatingActionContentLabelList.OnRapidFloatingActionContentLabelListListener() {
            @Override
            public void onRFACItemLabelClick(int position, RFACLabelItem rfacLabelItem) {
                onRFAListItemClicked(position, rfacLabelItem);
            }

            @Override
            public void onRFACItemIconClick(int position, RFACLabelItem rfacLabelItem) {
                onRFAListItemClicked(position, rfacLabelItem);
            }
        });

        // Each label item uses the same white icon colours, opaque red label text and a white 5 dp
        // rounded background. The icon resource id is what onRFAListItemClicked maps to a report
        // type.
        rfaItems = new ArrayList<>();
        rfaItems.add(new RFACLabelItem().setLabel("Travaux").setResId(R.drawable.disruption__road_works).setIconNormalColor(0xffffffff).setIconPressedColor(0xffffffff).setLabelColor(0xffff0000).setLabelSizeSp(14).setLabelBackgroundDrawable(ABShape.generateCornerShapeDrawable(0xffffffff, ABTextUtil.dip2px(context, 5))).setWrapper(0));
        rfaItems.add(new RFACLabelItem().setLabel("Accident").setResId(R.drawable.disruption__accident).setIconNormalColor(0xffffffff).setIconPressedColor(0xffffffff).setLabelColor(0xffff0000).setLabelSizeSp(14).setLabelBackgroundDrawable(ABShape.generateCornerShapeDrawable(0xffffffff, ABTextUtil.dip2px(context, 5))).setWrapper(1));
        rfaItems.add(new RFACLabelItem().setLabel("Bouchon").setResId(R.drawable.disruption__queueing_traffic).setIconNormalColor(0xffffffff).setIconPressedColor(0xffffffff).setLabelColor(0xffff0000).setLabelSizeSp(14).setLabelBackgroundDrawable(ABShape.generateCornerShapeDrawable(0xffffffff, ABTextUtil.dip2px(context, 5))).setWrapper(2));

        rfaBtn.setOnRapidFloatingButtonSeparateListener(new OnRapidFloatingButtonSeparateListener() {
            @Override
            public void onRFABClick() {
                if(rfaLayout.isExpanded()) {
                    Drawable drawable = context.getResources().getDrawable(R.drawable.disruption_event_float_button);
                    drawable.setColorFilter(context.getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
                    rfaBtn.setButtonDrawable(drawable);
                    rfaBtn.setNormalColor(context.getResources().getColor(android.R.color.holo_red_dark));
                } else {
                    Drawable drawable = context.getResources().getDrawable(R.drawable.disruption_event_float_button);
                    drawable.setColorFilter(context.getResources().getColor(android.R.color.holo_red_dark), PorterDuff.Mode.SRC_ATOP);
                    rfaBtn.setButtonDrawable(drawable);
                    rfaBtn.setNormalColor(context.getResources().getColor(android.R.color.white));
                }

                rfaBtn.build();
            }
        });

        rfaContent.setItems(rfaItems).setIconShadowRadius(ABTextUtil.dip2px(context, 5)).setIconShadowColor(context.getResources().getColor(R.color.grey3)).setIconShadowDy(ABTextUtil.dip2px(context, 3));

        // The helper is built after the items and the shadow settings are set on the content, so
        // the menu opens with all three entries.
        rfabHelper = new RapidFloatingActionHelper(
                context,
                rfaLayout,
                rfaBtn,
                rfaContent
        ).build();

        // CALCULATE THE TRAFFIC WS SCALE

        trafficWsScale = (DataTool.checkDataConnectionState(this) && DataTool.checkMobileConnectionState(this)) ? mResources.getInteger(R.integer.traffic_ws_scale_data) : mResources.getInteger(R.integer.traffic_ws_scale_wifi);
        if(trafficWsScale <= 0) {
            trafficWsScale = mResources.getInteger(R.integer.traffic_ws_scale_wifi);
        }

        rfaLayout.setOnRapidFloatingActionListener(onRapidFloatingActionListener);

        requestPermission(136);

    }

    // RFA LIBRARY

    private void onRFAListItemClicked(int position, RFACLabelItem rfacLabelItem) {

        // Collapsing and repainting the button here matches collapseContent, so the button looks
        // closed before the dialog appears.
        rfaLayout.collapseContent();

        Drawable drawable = context.getResources().getDrawable(R.drawable.disruption_event_float_button);
        drawable.setColorFilter(context.getResources().getColor(android.R.color.holo_red_dark), PorterDuff.Mode.SRC_ATOP);
        rfaBtn.setButtonDrawable(drawable);
        rfaBtn.setNormalColor(context.getResources().getColor(android.R.color.white));

        rfaBtn.build();

        String newTitle = rfacLabelItem.getLabel();
        CrowdSourcingEventType type;
        // The report type comes from the icon resource. An unknown icon returns after the menu has
        // collapsed, and no dialog opens.
        switch(rfacLabelItem.getResId()) {
            case R.drawable.disruption__road_works:
                type = CrowdSourcingEventType.ROAD;
                break;
            case R.drawable.disruption__accident:
                type = CrowdSourcingEventType.ACCIDENT;
                break;
            case R.drawable.disruption__queueing_traffic:
                type = CrowdSourcingEventType.TRAFFIC;
                break;
            default:
                return;
        }

        // The label is lower-cased and then its first letter capitalised: "Travaux" stays
        // "Travaux", and a label "ACCIDENT" would become "Accident".
        newTitle = StringUtils.capitalize(newTitle.toLowerCase(Locale.getDefault()));

        final Bundle bundleArguments = new Bundle();
        CrowdSourcingDirectionDialogBox dialog = new CrowdSourcingDirectionDialogBox();
        // The dialog receives the type id and the title under these two argument keys.
        bundleArguments.putInt("CROWD_SOURCING_EVENT_TYPE_ID_TO_SUBMIT", type.getId());
        bundleArguments.putString("CROWD_SOURCING_EVENT_TYPE_TITLE", newTitle);
        dialog.setArguments(bundleArguments);
        dialog.show(this.getFragmentManager(), null);

    }

    // USER POSITION IS NOT DRAWN

    protected void drawUserPosition() {

    }

    // SETUP MAPVIEW LISTENERS

    private void setUpMapViewListeners() {

        // Zooming by touch drops every pending mHandler message, including delayed redraws posted
        // by search results, turns off user tracking and resets the moved distance.
        mapView.setOnTouchZoomChangedListener(new OnTouchZoomChangedListener() {
            public void onZoomChanged(MapView map, float oldZoomLevel, float newZoomLevel) {
                G.app.log("zoom level:" + newZoomLevel);
                mHandler.removeCallbacksAndMessages(null);
                trackUserPosition = false;
                ivCenterOnUser.setSelected(false);
                movedRefreshDistance = 0;
            }

            public void onZoomChange(MapView map, float oldZoomLevel, float newZoomLevel) {

            }

        });

        // Tapping an info window opens the detail screen only when the selection panel resource
        // flag is on.
        if(context.getResources().getBoolean(R.bool.mapproximity_use_selection_panel)) {
            // WHEN MARKERINFOWINDOW IS CLICK OPEN ITEM DETAIL ACTIVITY
            gMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(final Marker marker) {
                    launchDialog(marker);
                }
            });
        }

        // A touch move of the map centre has the same effect as a touch zoom: pending redraws are
        // dropped, tracking is turned off and the moved distance is reset.
        mapView.setOnMapCenterChangedListener(new OnTouchMapCenterChangedListener() {
            public void onMapCenterChanged(MapView map, LatLng oldCenter, LatLng newCenter) {
                G.app.log("center changed");
                mHandler.removeCallbacksAndMessages(null);
                ivCenterOnUser.setSelected(false);
                trackUserPosition = false;
                movedRefreshDistance = 0;
            }
        });

    }

    // LOADTRAFFIC

    private void loadTraffic(boolean zoomLevelHasChanged) {

        // The winter setting counts only inside the winter period, so outside it
        // trafficolorEnabled always ends up true.
        boolean isRoadWinterChecked = SettingsManager.getBoolean(this, "SETTINGS_KEY_ROAD_DISRUPTION_ROAD_WINTER", false);

        if (!Tools.isWinterRoadPeriod()) {
            isRoadWinterChecked = false;
        }

        if(isRoadWinterChecked) {
            trafficolorEnabled = false;
        }
        else {
            trafficolorEnabled = true;
        }

        // Mode 2 always requests the normal image and ignores the winter setting. In mode 3 with
        // winter on, the winter image is requested and the built-in layer is turned off; with
        // winter off, the overlays are removed and the built-in layer is turned on.
        if(trafficolorActived == 2) {
            loadGeoServerData(TRAFFIC_SOURCE.NORMAL, zoomLevelHasChanged);
        }

        else if(trafficolorActived == 3) {

            if(isRoadWinterChecked) {
                loadGeoServerData(TRAFFIC_SOURCE.WINTER, zoomLevelHasChanged);
            } else {
                for (GroundOverlay groundOverlay : listTrafficImageOverlay) {
                    if (groundOverlay != null) {
                        groundOverlay.remove();
                    }
                }
                listTrafficImageOverlay.clear();
            }
            loadGoogleMapTraffic();

        }
    }

    private void loadGoogleMapTraffic() {
        gMap.setTrafficEnabled(trafficolorEnabled);
    }

    private void loadGeoServerData(final TRAFFIC_SOURCE traffic_source, final boolean zoomLevelHasChanged) {

        // With no projection the previous bounds are reused. The request is skipped only while no
        // bounds have ever been captured.
        Projection projection = gMap.getProjection();

        if(projection != null) {
            visibleRegionBoundsToRespect = projection.getVisibleRegion().latLngBounds;
        }

        if(visibleRegionBoundsToRespect != null) {

            // onSuccess passes the request's tag and response to trafficLoaded. onError logs
            // through trafficLoadingError, and when interruptTrafficInProgess is set it starts a
            // fresh load once none is in progress.
            httpRoadTraffic = new HttpAsync() {
                public void onSuccess() {
                    if(activity != null) {
                        trafficLoaded(tag, response, zoomLevelHasChanged);
                        activity.setProgressBarIndeterminateVisibility(false);
                    }
                }
                public void onError() {
                    trafficLoadingError(tag, exception);
                    if(activity != null) {
                        activity.setProgressBarIndeterminateVisibility(false);
                        if (interruptTrafficInProgess) {
                            if (!loadTrafficInProgess) {
                                loadTraffic(gMap.getCameraPosition().zoom != mPreviousZoomLevel);
                            }
                            interruptTrafficInProgess = false;
                        }
                    }
                }
            };

            if(activity != null) {
                activity.setProgressBarIndeterminateVisibility(true);
            }
            // Set before the request is sent, so camera changes made while it runs do not start
            // overlapping loads.
            loadTrafficInProgess = true;

            if(traffic_source == TRAFFIC_SOURCE.NORMAL) {

                // The URL arguments are west longitude, south latitude, east longitude, north
                // latitude, the scaled width and height, then typePredicted. The winter request
                // below has no type argument.
                httpRoadTraffic.request(WsUrl.getRoadTrafficImageServiceUrlString("" + visibleRegionBoundsToRespect.southwest.longitude, "" + visibleRegionBoundsToRespect.southwest.latitude, "" + visibleRegionBoundsToRespect.northeast.longitude, "" + visibleRegionBoundsToRespect.northeast.latitude, "" + mapView.getWidth() / trafficWsScale, "" + mapView.getHeight() / trafficWsScale, typePredicted));

            } else if(traffic_source == TRAFFIC_SOURCE.WINTER) {

                httpRoadTraffic.request(WsUrl.getRoadWinterTrafficImageServiceUrlString("" + visibleRegionBoundsToRespect.southwest.longitude, "" + visibleRegionBoundsToRespect.southwest.latitude, "" + visibleRegionBoundsToRespect.northeast.longitude, "" + visibleRegionBoundsToRespect.northeast.latitude, "" + mapView.getWidth() / trafficWsScale, "" + mapView.getHeight() / trafficWsScale));

            }
        }

    }

    private enum TRAFFIC_SOURCE {
        NORMAL,
        WINTER
    }

    public void trafficLoaded(String[] tag, byte[] response, boolean zoomLevelHasChanged) {

        LatLngBounds visibleRegionBounds = null;
        Projection projection = gMap.getProjection();
        if(projection != null) {
            visibleRegionBounds = projection.getVisibleRegion().latLngBounds;
        }

        // Compares the bounds at arrival with those at request time. If either is missing or they
        // differ, the image is dropped, the in-progress flag is cleared and a new load is started
        // for the current view.
        if(visibleRegionBounds == null || visibleRegionBoundsToRespect == null ) {
            loadTrafficInProgess = false;
            loadTraffic(gMap.getCameraPosition().zoom != mPreviousZoomLevel);
        }
        else {
            if(!visibleRegionBounds.equals(visibleRegionBoundsToRespect)) {
                loadTrafficInProgess = false;
                loadTraffic(gMap.getCameraPosition().zoom != mPreviousZoomLevel);
            }
            else {

                // Decoding failures are swallowed and leave bmp null, which the size check below
                // treats as no image.
                InputStream is = new ByteArrayInputStream(response);

                Bitmap bmp = null;
                try {
                    bmp = BitmapFactory.decodeStream(is);
                } catch (Exception e) {
                }

                // Responses at or below the byte threshold from resources are ignored, even when
                // they decode to a bitmap.
                if(bmp != null && response != null && response.length > mResources.getInteger(R.integer.map_road_traffic_min_bytes_to_accept)) {

                    // The overlay size is measured in metres: the width is the length of the north
                    // edge (northeast to northwest) and the height is the length of the east edge
                    // (northeast to southeast), centred on the visible region. North and east
                    // edges of 5000 m and 9000 m give a 5000 x 9000 m image.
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
                    try {
                        fromBitmap = BitmapDescriptorFactory.fromBitmap(bmp);
                    } catch (Exception e) {
                        Logger.getLogger().e(this.getClass().getSimpleName(), "An error occurs", e);
                    }

                    GroundOverlayOptions groundOverlayOptions = null;
                    if(fromBitmap != null) {
                        groundOverlayOptions = new GroundOverlayOptions().position(mapBounds.getCenter(), northEast.distanceTo(northWest), northEast.distanceTo(southEast)).image(fromBitmap);
                    }


                    // Old overlays are removed only when the zoom changed. A pan at the same zoom
                    // keeps earlier images and lays the new one on top.
                    if (zoomLevelHasChanged) {
                        for (GroundOverlay groundOverlay : listTrafficImageOverlay) {
                            if (groundOverlay != null) {
                                groundOverlay.remove();
                            }
                        }
                        listTrafficImageOverlay.clear();
                    }

                    if(groundOverlayOptions != null) {
                        GroundOverlay tempOverlay = gMap.addGroundOverlay(groundOverlayOptions);
                        listTrafficImageOverlay.add(tempOverlay);
                    }

                }
                // The flag is cleared only on this path; the branches above clear it before
                // starting a reload.
                loadTrafficInProgess = false;

            }
        }

    }

    public void trafficLoadingError(String[] tag, Exception e) {
        Logger.getLogger().d("LoadTraffic", "trafficLoadingError");
        // Clearing the flag lets the next camera change or retry start a new image request.
        loadTrafficInProgess = false;
    }

    // MANAGE CROWDSOURCING EVENT IN MAP

    private void manageCrowdSourcingEventsInMap(Set<ProximityLayerType> crowdsourcingLayers) {

        Logger.getLogger().d(this.getClass().getSimpleName(), "manageCrowdsourcingEvents()");
        Logger.getLogger().d(this.getClass().getSimpleName(), "old listCrowdEvents contains " + listCrowdsourcing.size() + " items");

        List<CrowdSourcingEvent> events = null;
        String catIn = "";
        String catEx = "";

        // Layer categories are joined into comma lists, split by exclusivity. Inclusive layers "A"
        // and "B" with exclusive "C" give catIn "A,B" and catEx "C".
        for(ProximityLayerType layerType : crowdsourcingLayers) {
            if(layerType.isTargetCatExclusive()) {
                catEx = catEx + (catEx.isEmpty() ? "" : ",") + layerType.getTargetCat();
            } else {
                catIn = catIn + (catIn.isEmpty() ? "" : ",") + layerType.getTargetCat();
            }
        }

        // FIND USER LOCATION

        final oPosition positionUser = getUserPosition();
        final Location locationUser = new Location("");
        locationUser.setLatitude(positionUser.getLatitude());
        locationUser.setLongitude(positionUser.getLongitude());

        // load crowd source events

        ArrayList<Integer> listNewCrowdEvents = new ArrayList<>();

        // The controller is created with a no-op callback; the events are read synchronously from
        // it.
        final CrowdSourcingControllerFactory factory = new CrowdSourcingControllerFactory(this);
        final CrowdSourcingController crowdSourcingController = factory.createCrowdSourcingController(CrowdSourcingCallback.NO_OP);
        // With no layers, events stays null and becomes an empty list, so the removal loop below
        // takes every crowdsourcing marker off the map.
        if (crowdsourcingLayers.size() > 0) {
            if(showAllCrowdsourcingItems) {
                events = crowdSourcingController.getEvents(catIn, catEx);
            } else {
                // Micro-degree fields are turned back into degrees, for example 45180000 becomes
                // 45.18. min and max make the box valid whatever order the fields hold.
                double minLat = Math.min(minLatitude, maxLatitude) / 1E6;
                double maxLat = Math.max(minLatitude, maxLatitude) / 1E6;
                double minLong = Math.min(minLongitude, maxLongitude) / 1E6;
                double maxLong = Math.max(minLongitude, maxLongitude) / 1E6;
                events = crowdSourcingController.getEvents(catIn, catEx, minLat, maxLat, minLong, maxLong);
            }
        }
        if (events == null) {
            events = new ArrayList<>();
        }

        // Radius in metres around the user, applied only when showAllCrowdsourcingItems is false.
        int selectedDistance = 5000;

        Logger.getLogger().d(this.getClass().getSimpleName(), "found " + events.size() + " events");
        for (CrowdSourcingEvent event : events) {
            oCrowdSourcingEvent objCrowdEvent = new oCrowdSourcingEvent();

            Logger.getLogger().d(this.getClass().getSimpleName(), "elem at " + event.getLatitude() + ":" + event.getLongitude() + " street=" + event.getStreetId());

            objCrowdEvent.setId(event.getEventId());
            objCrowdEvent.setEventType(this, event.getEventTypeId());
            objCrowdEvent.setLatitude(event.getLatitude());
            objCrowdEvent.setLongitude(event.getLongitude());
            objCrowdEvent.setLastRecordedDate(event.getLastAskDate());

            // GET STREET

            oStreet oStr = (oStreet) DB.getStreet((int) event.getStreetId());
            if(oStr != null) {
                objCrowdEvent.setCityid(oStr.getCityId());
                objCrowdEvent.setCity(oStr.getCity());
                objCrowdEvent.setStreetName(oStr.getName());
            } else {
                objCrowdEvent.setStreetName(event.getRoadName());
            }

            // GET DISTANCE

            int distance = -1;
            objCrowdEvent.setDistance(distance);

            if (positionUser != null) {
                Location locationStopPoint = new Location("");
                locationStopPoint.setLatitude(Double.parseDouble(objCrowdEvent.getLatitude()));
                locationStopPoint.setLongitude(Double.parseDouble(objCrowdEvent.getLongitude()));
                distance = (int) locationStopPoint.distanceTo(locationUser);
                objCrowdEvent.setDistance(distance);
            }

            // COMPARE DISTANCE

            if(!showAllCrowdsourcingItems) {
                // Skipped events are not added to listNewCrowdEvents, so a marker already on the
                // map for them is removed below.
                if (distance < 0 || distance > selectedDistance) {
                    Logger.getLogger().d(this.getClass().getSimpleName(), "event " + objCrowdEvent.getName() + " is outside range");
                    continue;
                }
            }

            // ADD TO LIST

            listNewCrowdEvents.add(objCrowdEvent.getId());
            // Only ids not seen in the previous pass get a marker item; existing items keep their
            // original description, including the distance computed when they were created.
            if (!listCrowdsourcing.contains(objCrowdEvent.getId())) {
                listCrowdsourcing.add(objCrowdEvent.getId());
                createCrowdEventMarkerItem(objCrowdEvent);
            }

        }

        // IF EVENT DOESN'T EXIST ANYMORE --> REMOVE IT !

        for (int idCrowdEvent : listCrowdsourcing) {
            // if old event doesn't exist anymore --> remove it !
            if (!listNewCrowdEvents.contains(idCrowdEvent)) {

                // The loop breaks right after removing from listMarkerItems, so the for-each
                // iterator is never advanced over the changed list. Only the first matching item
                // is removed.
                for (MarkerItem mItem : listMarkerItems) {
                    if(mItem.getObjectId() == idCrowdEvent && mItem.getType() == ProximityFamily.CROWDSOURCING) {
                        listMarkerItems.remove(mItem);
                        removeMapItem(mItem);
                        break;
                    }
                }
            }
        }

        // The id set is replaced by the ids kept in this pass, which the next pass compares
        // against.
        listCrowdsourcing.clear();
        listCrowdsourcing.addAll(listNewCrowdEvents);

        Logger.getLogger().d(this.getClass().getSimpleName(), "new listCrowdEvents contains " + listCrowdsourcing.size() + " items");
    }

    private void createCrowdEventMarkerItem(oCrowdSourcingEvent event) {
        if(event != null) {
            // The description is HTML lines: street name, distance, then last recorded time. 1234
            // m shows as 1.2km, formatted with the default locale so a comma may appear; 999 m
            // shows as 999m; a negative distance adds no line.
            int distance = event.getDistance();
            String sDistance;
            String sDescription = "";
            if(event.getStreetName() != null && !event.getStreetName().isEmpty()) {
                sDescription += event.getStreetName() + "<br>";
            }

            if(distance >= 0) {
                if(distance >= 1000) {
                    double dDistance = (double)distance / 1000;
                    sDistance = String.format("%.1f",dDistance);
                    sDescription +=  sDistance + "km<br>";
                } else {
                    sDescription += Integer.toString(distance) + "m<br>";
                }
            }

            sDescription += context.getString(R.string.last_recorded_time, event.getLastRecordedTimeInMinute());

            // Events without coordinates get no marker item, but their id was already recorded in
            // listCrowdsourcing.
            if (event.getLatitude() != null && event.getLongitude() != null) {
                LatLng gp = Tools.getPoint(event.getLatitude(), event.getLongitude());
                listMarkerItems.add(new MarkerItem(event.getMapIcon(), gp, event.getName(), sDescription, ProximityFamily.CROWDSOURCING, event.getId(), -1));
            }
        }
    }

    // MANAGE ROAD TRAFFIC ASSETS IN MAP

    private void manageRoadTrafficAssetsInMap() {

        Logger.getLogger().d(this.getClass().getSimpleName(), "manageRoadTrafficAssetsInMap()");
        Logger.getLogger().d(this.getClass().getSimpleName(), "old listAssets contains " + listRoadTrafficAssets.size() + " items");

        // Every asset item is removed from the map and from the list through the iterator before
        // reloading, so each pass rebuilds all asset markers from scratch.
        for(Iterator<MarkerItem> iteratorMarkerItems = listMarkerItems.iterator(); iteratorMarkerItems.hasNext(); ) {
            MarkerItem mItem = iteratorMarkerItems.next();
            if(mItem.getType() == ProximityFamily.ASSET) {
                removeMapItem(mItem);
                iteratorMarkerItems.remove();
            }
        }

        List<RoadTrafficAsset> assets = null;

        // FIND USER LOCATION

        final oPosition positionUser = getUserPosition();
        final Location locationUser = new Location("");
        locationUser.setLatitude(positionUser.getLatitude());
        locationUser.setLongitude(positionUser.getLongitude());

        // load road traffic assets
        ArrayList<Integer> listNewRoadTrafficEvents = new ArrayList<>();
        // Three mountain pass filters, each true by default, add one state name apiece. With all
        // three off, no query is made, the list is empty and no asset markers remain.
        boolean isMountainPassClosedChecked = SettingsManager.getBoolean(this, "SETTINGS_KEY_ROAD_DISRUPTION_MOUNTAIN_PASS", true);
        boolean isMountainPassOpenedChecked = SettingsManager.getBoolean(this, "SETTINGS_KEY_ROAD_DISRUPTION_MOUNTAIN_PASS_OPENED", true);
        boolean isMountainPassSpecialChecked = SettingsManager.getBoolean(this, "SETTINGS_KEY_ROAD_DISRUPTION_MOUNTAIN_PASS_SPECIAL_EQUIPMENT", true);
        if(isMountainPassClosedChecked || isMountainPassOpenedChecked || isMountainPassSpecialChecked) {
            RoadTrafficAssetController roadTrafficController = new RoadTrafficControllerFactory(this).createAssetController();
            List<String> stateList = new ArrayList<>();
            if(isMountainPassClosedChecked) {
                stateList.add("Closed");
            }
            if(isMountainPassOpenedChecked) {
                stateList.add("Opened");
            }
            if(isMountainPassSpecialChecked) {
                stateList.add("NeedSpecialEquipement");
            }
            // The same showAllCrowdsourcingItems flag that controls crowdsourcing also decides
            // between querying all assets and querying the visible bounding box.
            if(showAllCrowdsourcingItems) {
                assets = roadTrafficController.getAssetsByStates(stateList);
            } else {
                double minLat = Math.min(minLatitude, maxLatitude) / 1E6;
                double maxLat = Math.max(minLatitude, maxLatitude) / 1E6;
                double minLong = Math.min(minLongitude, maxLongitude) / 1E6;
                double maxLong = Math.max(minLongitude, maxLongitude) / 1E6;
                assets = roadTrafficController.getAssetsBetweenLocation(minLat, maxLat, minLong, maxLong, stateList);
            }
        }
        if (assets == null) {
            assets = new ArrayList<>();
        }

        int selectedDistance = 5000;

        Logger.getLogger().d(this.getClass().getSimpleName(), "found " + assets.size() + " assets");
        for (RoadTrafficAsset asset : assets) {
            oRoadTrafficAsset objRoadTrafficAsset = new oRoadTrafficAsset();

            Logger.getLogger().d(this.getClass().getSimpleName(), "elem at " + asset.getLatitude() + ":" + asset.getLongitude() + " street=" + asset.getAssetId());

            objRoadTrafficAsset.setId(asset.getAssetId());
            objRoadTrafficAsset.setLatitude(asset.getLatitude());
            objRoadTrafficAsset.setLongitude(asset.getLongitude());
            objRoadTrafficAsset.setStreetName(asset.getRoadName());
            objRoadTrafficAsset.setDescription(asset.getDescription());
            objRoadTrafficAsset.setState(asset.getState());

            // GET DISTANCE

            int distance = -1;
            objRoadTrafficAsset.setDistance(distance);

            if (positionUser != null) {
                Location locationStopPoint = new Location("");
                locationStopPoint.setLatitude(Double.parseDouble(objRoadTrafficAsset.getLatitude()));
                locationStopPoint.setLongitude(Double.parseDouble(objRoadTrafficAsset.getLongitude()));
                distance = (int) locationStopPoint.distanceTo(locationUser);
                objRoadTrafficAsset.setDistance(distance);
            }

            // COMPARE DISTANCE

            if(!showAllCrowdsourcingItems) {
                if (distance < 0 || distance > selectedDistance) {
                    Logger.getLogger().d(this.getClass().getSimpleName(), "asset " + objRoadTrafficAsset.getName() + " is outside range");
                    continue;
                }
            }

            // ADD TO MAP

            createRoadTrafficAssetMarkerItem(objRoadTrafficAsset);

        }

        listRoadTrafficAssets.clear();
        listRoadTrafficAssets.addAll(listNewRoadTrafficEvents);

        Logger.getLogger().d(this.getClass().getSimpleName(), "new listAssets contains " + listRoadTrafficAssets.size() + " items");
    }

    /**
     * Builds an asset marker item whose description holds the street name and the distance, using
     * the same km and m formatting as the crowdsourcing items but with no time line.
     */
    private void createRoadTrafficAssetMarkerItem(oRoadTrafficAsset asset) {
        if(asset != null) {
            int distance = asset.getDistance();
            String sDistance;
            String sDescription = "";
            if(asset.getStreetName() != null && !asset.getStreetName().isEmpty()) {
                sDescription += asset.getStreetName() + "<br>";
            }

            if(distance >= 0) {
                if(distance >= 1000) {
                    double dDistance = (double)distance / 1000;
                    sDistance = String.format("%.1f",dDistance);
                    sDescription +=  sDistance + "km<br>";
                } else {
                    sDescription += Integer.toString(distance) + "m<br>";
                }
            }

            if (asset.getLatitude() != null && asset.getLongitude() != null) {
                LatLng gp = Tools.getPoint(asset.getLatitude(), asset.getLongitude());
                // The item carries the asset's string id, which launchDialog requires to be
                // non-empty before it opens the detail screen.
                listMarkerItems.add(new MarkerItem(asset.getMapIcon(), gp, asset.getName(), sDescription, ProximityFamily.ASSET, asset.getStringId(), -1));
            }
        }
    }

    // MANAGE ROAD TRAFFIC EVENTS IN MAP

    private void manageRoadTrafficEventsInMap() {

        Logger.getLogger().d(this.getClass().getSimpleName(), "manageRoadTrafficEvents()");
        Logger.getLogger().d(this.getClass().getSimpleName(), "old listRoadTrafficEvents contains " + listRoadTrafficEvents.size() + " items");

        // Every road event item is removed before reloading, so each pass redraws the whole
        // family.
        for(Iterator<MarkerItem> iteratorMarkerItems = listMarkerItems.iterator(); iteratorMarkerItems.hasNext(); ) {
            MarkerItem mItem = iteratorMarkerItems.next();
            if(mItem.getType() == ProximityFamily.DISRUPTIONS) {
                removeMapItem(mItem);
                iteratorMarkerItems.remove();
            }
        }

        // FIND USER LOCATION

        final oPosition positionUser = getUserPosition();
        final Location locationUser = new Location("");
        locationUser.setLatitude(positionUser.getLatitude());
        locationUser.setLongitude(positionUser.getLongitude());

        // load road traffic events
        ArrayList<Integer> listNewRoadTrafficEvents = new ArrayList<>();
        final RoadTrafficControllerFactory factory =
                new RoadTrafficControllerFactory(this);
        final RoadTrafficEventController roadTrafficController = factory.createEventController();
        List<RoadTrafficEvent> events;
        if(showAllCrowdsourcingItems) {
            events = roadTrafficController.getEvents();
        } else {
            double minLat = Math.min(minLatitude, maxLatitude) / 1E6;
            double maxLat = Math.max(minLatitude, maxLatitude) / 1E6;
            double minLong = Math.min(minLongitude, maxLongitude) / 1E6;
            double maxLong = Math.max(minLongitude, maxLongitude) / 1E6;
            events = roadTrafficController.getEventsBetweenLocation(minLat, maxLat, minLong, maxLong);
        }
        if (events == null) {
            events = new ArrayList<>();
        }

        int selectedDistance = 5000;

        Logger.getLogger().d(this.getClass().getSimpleName(), "found " + events.size() + " events");
        // Each filter is true by default, and turning one off drops its types: road closed drops
        // ROADHAZARD and OBSTRUCTION, traffic drops TRAFFIC and MASSTRANSIT, miscellaneous drops
        // UNKNOWN and MISCELLANEOUS, and each of the others drops a single type.
        boolean accident = SettingsManager.getBoolean(this, "SETTINGS_KEY_ROAD_DISRUPTION_ACCIDENT", true);
        boolean traffic = SettingsManager.getBoolean(this, "SETTINGS_KEY_ROAD_DISRUPTION_TRAFFIC", true);
        boolean weather = SettingsManager.getBoolean(this, "SETTINGS_KEY_ROAD_DISRUPTION_WEATHER", true);
        boolean disabledVehicle = SettingsManager.getBoolean(this, "SETTINGS_KEY_ROAD_DISRUPTION_DISABLEDVEHICLE", true);
        boolean roadworks = SettingsManager.getBoolean(this, "SETTINGS_KEY_ROAD_DISRUPTION_ROADWORKS", true);
        boolean miscellaneous = SettingsManager.getBoolean(this, "SETTINGS_KEY_ROAD_DISRUPTION_MISCELLANEOUS", true);
        boolean roadclosed = SettingsManager.getBoolean(this, "SETTINGS_KEY_ROAD_DISRUPTION_ROAD_CLOSED", true);
        boolean plannedevent = SettingsManager.getBoolean(this, "SETTINGS_KEY_ROAD_DISRUPTION_PLANNED_EVENT", true);
        for (RoadTrafficEvent event : events) {
            if(!accident && RoadTrafficEventType.fromName(event.getType()) == RoadTrafficEventType.ACCIDENT) {
                continue;
            }
            if(!plannedevent && RoadTrafficEventType.fromName(event.getType()) == RoadTrafficEventType.PLANNEDEVENT) {
                continue;
            }
            if(!roadclosed && (RoadTrafficEventType.fromName(event.getType()) == RoadTrafficEventType.ROADHAZARD || RoadTrafficEventType.fromName(event.getType()) == RoadTrafficEventType.OBSTRUCTION)) {
                continue;
            }
            if(!traffic && (RoadTrafficEventType.fromName(event.getType()) == RoadTrafficEventType.TRAFFIC || RoadTrafficEventType.fromName(event.getType()) == RoadTrafficEventType.MASSTRANSIT)) {
                continue;
            }
            if(!weather && RoadTrafficEventType.fromName(event.getType()) == RoadTrafficEventType.WEATHER) {
                continue;
            }
            if(!disabledVehicle && RoadTrafficEventType.fromName(event.getType()) == RoadTrafficEventType.DISABLEDVEHICLE) {
                continue;
            }
            if(!roadworks && RoadTrafficEventType.fromName(event.getType()) == RoadTrafficEventType.CONSTRUCTION) {
                continue;
            }
            if(!miscellaneous && (RoadTrafficEventType.fromName(event.getType()) == RoadTrafficEventType.UNKNOWN || RoadTrafficEventType.fromName(event.getType()) == RoadTrafficEventType.MISCELLANEOUS)) {
                continue;
            }
            oRoadTrafficEvent objRoadTrafficEvent = new oRoadTrafficEvent();

            Logger.getLogger().d(this.getClass().getSimpleName(), "elem at " + event.getLatitude() + ":" + event.getLongitude() + " street=" + event.getEventId());

            objRoadTrafficEvent.setId(event.getEventId());
            objRoadTrafficEvent.setLatitude(event.getLatitude());
            objRoadTrafficEvent.setLongitude(event.getLongitude());
            objRoadTrafficEvent.setType(event.getType());
            objRoadTrafficEvent.setStreetName(event.getRoadName());

            SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.datetimecomplete_format), Locale.getDefault());
            Date eventStartDate = null;
            Date eventEndDate = null;
            try {
                // The stored times are milliseconds (the parser unwraps "/Date(ms+hhmm)/").
                // If the start fails to parse, the end is not attempted. If only the end fails,
                // the start is kept.
                eventStartDate = new Date(Long.parseLong(event.getStartTime()));
                eventEndDate = new Date(Long.parseLong(event.getEndTime()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // The formatter is created with one pattern and then switched to this one, so only
            // this pattern is used to format the dates.
            dateFormat.applyPattern(context.getString(R.string.datetimeall_format));

            // With both dates the description is the from label and start, a line break, then the
            // to label and end. With only one date, only that part appears. With neither, it stays
            // empty.
            String description = "";
            if (eventStartDate != null) {
                description += context.getString(R.string.event_display_from) + dateFormat.format(eventStartDate);
            }
            if (eventStartDate != null && eventEndDate != null) {
                description += "<br>";
            }
            if (eventEndDate != null) {
                description += context.getString(R.string.event_display_to) + dateFormat.format(eventEndDate);
            }

            objRoadTrafficEvent.setDescription(description);

            // GET DISTANCE

            int distance = -1;
            objRoadTrafficEvent.setDistance(distance);

            if (positionUser != null) {
                Location locationStopPoint = new Location("");
                locationStopPoint.setLatitude(Double.parseDouble(objRoadTrafficEvent.getLatitude()));
                locationStopPoint.setLongitude(Double.parseDouble(objRoadTrafficEvent.getLongitude()));
                distance = (int) locationStopPoint.distanceTo(locationUser);
                objRoadTrafficEvent.setDistance(distance);
            }

            // COMPARE DISTANCE

            if(!showAllCrowdsourcingItems) {
                if (distance < 0 || distance > selectedDistance) {
                    Logger.getLogger().d(this.getClass().getSimpleName(), "event " + objRoadTrafficEvent.getName() + " is outside range");
                    continue;
                }
            }

            // ADD TO MAP

            createRoadTrafficEventMarkerItem(objRoadTrafficEvent);

        }

        listRoadTrafficEvents.clear();
        listRoadTrafficEvents.addAll(listNewRoadTrafficEvents);

        Logger.getLogger().d(this.getClass().getSimpleName(), "new listRoadTrafficEvents contains " + listRoadTrafficEvents.size() + " items");
    }

    private void createRoadTrafficEventMarkerItem(oRoadTrafficEvent event) {
        if(event != null) {
            String sDescription = "";

            // A bold type heading is added only for known types, followed by the date text built
            // by manageRoadTrafficEventsInMap.
            if(event.getType() != null && !event.getType().isEmpty() && RoadTrafficEventType.fromName(event.getType()) != RoadTrafficEventType.UNKNOWN) {
                sDescription += "<b>" + context.getString(RoadTrafficEventType.fromName(event.getType()).getNameID()) + "</b><br>";
            }
            if(event.getDescription() != null && !event.getDescription().isEmpty()) {
                sDescription += event.getDescription();
            }

            if (event.getLatitude() != null && event.getLongitude() != null) {
                LatLng gp = Tools.getPoint(event.getLatitude(), event.getLongitude());
                listMarkerItems.add(new MarkerItem(event.getMapIcon(), gp, event.getName(), sDescription, ProximityFamily.DISRUPTIONS, event.getStringId(), -1));
            }
        }
    }

    @Override
    public void onBackPressed() {
        finishAndResult();
    }

    public void finishAndResult() {
        G.del(this.getClass().getName());
        // When the activity is embedded, the result code goes to its parent; otherwise it is set
        // on this activity. The transition animation is applied after finish.
        if(getParent() == null) {
            setResult(100, new Intent());
        } else {
            getParent().setResult(100, new Intent());
        }
        finish();
        AnimationTool.rightTransitionAnimation(activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 0 is handled. RESULT_OK ends the app. Result code 180 with an event
        // extra stores that event, drops the extra overlay and refreshes all markers.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                finishApp(false);
            } else if (resultCode == 180 && data != null && data.getSerializableExtra(INTENT_EXTRA_DISRUPTION_EVENT) != null) {
                hideAllBalloons();
                extraDisruptionEvent = (oDisruptionEvent) data.getSerializableExtra(INTENT_EXTRA_DISRUPTION_EVENT);
                extraItemizedOverlay = null;
                refreshData();

            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        G.del("new_intent");

        // The refresh waits 500 ms. loadTraffic runs only if onMapReady has already set gMap,
        // while refreshData and zoomAllEvents check gMap themselves. zoomAllEvents sees the
        // rebuilt items because runOnUiThread, called from the UI thread, runs its action at once.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if(gMap != null) {
                    loadTraffic(false);
                }
                refreshData();
                zoomAllEvents();
            }
        }, 500);

        // Receivers are registered only for enabled features. onPause unregisters under the same
        // flags, which onCreate sets once, so every registration is matched.
        if(crowdSourcingEnabled) {
            LocalBroadcastManager.getInstance(this).registerReceiver(crowdSourcingEventBroadcastReceiver,
                    new IntentFilter("BROADCAST_CROWD_SOURCING_EVENT_UPDATE"));
        }

        if(roadTrafficAssetsEnabled) {
            LocalBroadcastManager.getInstance(this).registerReceiver(roadTrafficAssetBroadcastReceiver,
                    new IntentFilter("BROADCAST_ASSET_EVENT_UPDATE"));
        }

        if(roadTrafficEventsEnabled) {
            LocalBroadcastManager.getInstance(this).registerReceiver(roadTrafficEventBroadcastReceiver,
                    new IntentFilter("BROADCAST_ROAD_TRAFFIC_EVENT_UPDATE"));
        }
    }

    @Override
    public void onPause() {
        // Receivers are removed before super.onPause, so no refresh broadcast reaches a paused
        // activity.
        if(crowdSourcingEnabled) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(crowdSourcingEventBroadcastReceiver);
        }
        if(roadTrafficAssetsEnabled) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(roadTrafficAssetBroadcastReceiver);
        }
        if(roadTrafficEventsEnabled) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(roadTrafficEventBroadcastReceiver);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (pointer == this) {
            pointer = null;
        }
        // shutdownNow interrupts a running street query and drops any queued one.
        if (threadPoolExecutor != null) {
            threadPoolExecutor.shutdownNow();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        // An in-flight image request is interrupted and every traffic overlay is removed; the next
        // loadTraffic after returning draws them again.
        if(httpRoadTraffic != null) {
            httpRoadTraffic.interrupt();
            httpRoadTraffic = null;
        }
        for (GroundOverlay groundOverlay : listTrafficImageOverlay) {
            if (groundOverlay != null) {
                groundOverlay.remove();
            }
        }
        listTrafficImageOverlay.clear();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mainMenu = menu;

        getMenuInflater().inflate(R.menu.menu_maproadtraffic_activity, menu);

        // Satellite

        MenuItem typeSatellite = menu.findItem(R.id.map_type_satellite);
        typeSatellite.setChecked(isSatellite);

        // Search wiring lives here, so the suggestion list views and placeholder names exist only
        // once the options menu has been created.
        setupSearchView(menu.findItem(R.id.menu_maproadtraffic_search));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bHandeled = true;

        // Act by Id

        if (item.getItemId() == R.id.menu_exit_application) {
            finishApp();
        } else {
            if (item.getItemId() == R.id.map_type_satellite) {
                // The new map type is applied at once and saved, so onCreate restores it next
                // time.
                isSatellite = isSatellite ? false : true;
                item.setChecked(isSatellite);
                gMap.setMapType(isSatellite ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL);
                Settings.saveSatellitePreferredMapType(this, isSatellite);
            } else if (item.getItemId() == R.id.caption) {
                Legend.show(this, R.string.disruption__caption, "file:///android_asset/map_roadtraffic_activity_legend.html");
            } else if (item.getItemId() == R.id.menu_maproadtraffic_view_as_list) {
                // The list screen receives the disruption flag for the other event types, and
                // false for road works.
                Bundle infoBundle = new Bundle();
                infoBundle.putBoolean(DisruptionEventListActivity.INTENT_EXTRA_DISRUPTION_EVENT_TYPES_OTHERS, areDisruptionEventsEnabled);
                infoBundle.putBoolean(DisruptionEventListActivity.INTENT_EXTRA_DISRUPTION_EVENT_TYPES_ROAD_WORKS, false);
                IntentUtils.callExplicitIntentWithExtraBundle(this, DisruptionEventListActivity.class, infoBundle);
            } else if (item.getItemId() == R.id.share) {
                // The snapshot arrives asynchronously; sharing happens in the callback. If no map
                // is available, nothing is shared but the item still counts as handled.
                GoogleMap map = mapView.getMap();
                if(map != null) {
                    map.snapshot(new GoogleMap.SnapshotReadyCallback() {
                        @Override
                        public void onSnapshotReady(Bitmap bmp) {
                            Sharer.shareViewAsImage(context, bmp, getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
                        }
                    });
                }
                return true;
            } else if (item.getItemId() == R.id.settings) {
                IntentUtils.callExplicitIntent(this, SettingsActivity.class);
                return true;
            } else if (item.getItemId() == R.id.welcome_screen) {
                G.app.clearAllActivities();
                IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
                return true;
            }
            // Satellite, caption and view-as-list fall through to here, so their return value is
            // whatever the parent's handler returns.
            bHandeled = super.onOptionsItemSelected(item);
        }

        // Bubble event if applicable

        return bHandeled;
    }

    // HIDE DISRUPTION EVENT MARKERS

    private void hideDisruptionEventMarkers() {
        if (listDisruptionEventsOverlays != null) {
            mapView.invalidate();
        }
    }

    // SHOW DISRUPTION EVENT MARKERS

    private void showDisruptionEventMarkers() {
        if (listDisruptionEventsOverlays != null) {
            mapView.invalidate();
        }
    }

    // MANAGE DISRUPTION EVENTS IN MAP

    private void manageDisruptionEventMarkers(boolean enableDisruptionEvents) {
        // When enabled, every marker item of every family is removed and replaced by disruption
        // events from the database; when disabled, nothing changes.
        if (enableDisruptionEvents) {
            final oPosition positionUser = getUserPosition();
            final Location locationUser = new Location("");
            locationUser.setLatitude(positionUser.getLatitude());
            locationUser.setLongitude(positionUser.getLongitude());

            final Location locationMarker = new Location("");

            // Null when every filter is on, otherwise the type codes to leave out of the query.
            final String[] excludedEventTypes = manageExcludedEventType();

            if (listMarkerItems != null && !listMarkerItems.isEmpty()) {
                for (MarkerItem mItem : listMarkerItems) {
                    removeMapItem(mItem);
                }
                listMarkerItems.clear();
            }

            for (oDisruptionEvent event : DB.getAllDisruptionEventsAsList(excludedEventTypes)) {
                Double eventLatitude;
                Double eventLongitude;

                // Events whose coordinates do not parse as doubles are skipped without a marker.
                try {
                    eventLatitude = Double.parseDouble(event.getLatitude());
                    eventLongitude = Double.parseDouble(event.getLongitude());

                } catch (Exception e) {
                    continue;
                }

                // selectedMarkerItem is overwritten for each event, so afterwards it holds the
                // last event's item.
                selectedMarkerItem = createDisruptionEventMarker(event, locationMarker, locationUser, eventLatitude, eventLongitude);
                if (eventLatitude != null && eventLongitude != null && selectedMarkerItem != null) {
                    listMarkerItems.add(selectedMarkerItem);
                }
            }
            if (extraItemizedOverlay != null) {
                extraItemizedOverlay.openBalloon(0);
            }
        }
    }

    private MarkerItem createDisruptionEventMarker(oDisruptionEvent disruptionEvent, Location locationMarker, Location locationUser, Double eventLatitude, Double eventLongitude) {

        MarkerItem itemizedOverlayItem = null;
        // The caller's Location object is reused and overwritten on each call, so one instance
        // serves the whole loop.
        locationMarker.setLatitude(eventLatitude);
        locationMarker.setLongitude(eventLongitude);
        int distance = (int) locationMarker.distanceTo(locationUser);
        String sDescription = "";

        // A non-empty date is followed by a blank line before the comment text.
        String fullDate = disruptionEvent.getFormattedFullDate(this);
        if (!"".equals(fullDate)) {
            sDescription += fullDate;
            sDescription += "<br><br>";
        }
        // At most one comment is fetched, matched to the default locale's country code, and only
        // the first is used.
        List<oDisruptionEventComment> comments = DB.getDisruptionEventCommentForDisruptionEventId(disruptionEvent.getId(), 1, Locale.getDefault().getCountry());
        if (comments.size() > 0) {
            oDisruptionEventComment comment = comments.get(0);
            if (comment != null) {
                sDescription += comment.getComment();
                sDescription += "<br>";
            }
        }
        String sDistance;
        if (distance >= 0) {
            if(distance >= 1000) {
                double dDistance = (double) distance / 1000;
                sDistance = String.format("%.1f", dDistance);
                sDescription += sDistance + "km<br>";
            } else {
                sDescription += Integer.toString(distance) + "m<br>";
            }
        }

        // Defaults come from entry 0 of both maps. When the event has a type, the icon comes from
        // the type and the text from the map entry for its id.
        int pictoResId = Define.DISRUPTION_EVENT_TYPE_ID_TO_DISRUPTION_DRAWABLE_MAP
                .get(0);
        String verboseType = getString(Define.DISRUPTION_EVENT_TYPE_ID_TO_STRING_MESSAGE
                .get(0));

        oDisruptionEventType disruptionEventType = disruptionEvent.getType();
        if (disruptionEventType != null) {
            pictoResId = disruptionEventType.getPictoResId();
            verboseType = getString(Define.DISRUPTION_EVENT_TYPE_ID_TO_STRING_MESSAGE
                    .get(disruptionEventType.getId()));
        }

        LatLng gp = Tools.getPoint(eventLatitude.doubleValue(), eventLongitude.doubleValue());
        // Family NONE means mHandler gives these markers no balloon buttons. The id is narrowed to
        // int.
        itemizedOverlayItem = new MarkerItem(pictoResId, gp, verboseType,
                sDescription, ProximityFamily.NONE, (int) disruptionEvent.getId(), -1);
        return itemizedOverlayItem;

    }

    /**
     * MENU toggles the overflow menu and BACK goes through onBackPressed; both return true. Every
     * other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {

        if (keycode == KeyEvent.KEYCODE_MENU) {
            // bPopupActived alternates on every MENU press, so presses alternate between opening
            // the overflow entry and closing the menu.
            if(!bPopupActived) {
                mainMenu.performIdentifierAction(R.id.more_overflow_item, 0);
                bPopupActived = true;
            }

            else {
                mainMenu.close();
                bPopupActived = false;
            }
            return true;
        }

        if (keycode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keycode, event);
    }

    /**
     * Each receiver only calls a refresh method, which posts the work to the UI thread and ends
     * with a full marker redraw.
     */
    private class RoadTrafficEventBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshRoadTrafficEvents();
        }
    }

    private class RoadTrafficAssetBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshRoadTrafficAssets();
        }
    }

    private class CrowdSourcingEventBroadcastReceiver extends BroadcastReceiver {

        /**
         * This method is called when the BroadcastReceiver is receiving an Intent broadcast.
         * During this time you can use the other methods on BroadcastReceiver to view/modify the current result values.
         *
         * @param context The Context in which the receiver is running.
         * @param intent  The Intent being received.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshCrowdSourcing();
        }
    }

    private void setupSearchView(MenuItem searchItem) {
        // The limit caps how many streets a query returns. The placeholders get their names and
        // the invalid id here, before any search can run.
        mLimitTo = mResources.getInteger(R.integer.quick_search_one_limit_to);
        mFakeAddressSearchingItem.setName(mResources.getString(R.string.maproadtraffic_activity_address_search_in_progress));
        mFakeAddressNoResultIem.setName(mResources.getString(R.string.maproadtraffic_activity_address_search_no_result));
        mFakeAddressSearchingItem.setId(INVALID_STREET_ID);
        mFakeAddressNoResultIem.setId(INVALID_STREET_ID);
        mFakeSearchingItem.setName(mResources.getString(R.string.mapproximity_activity_search_in_progress));
        mFakeNoResultIem.setName(mResources.getString(R.string.mapproximity_activity_search_no_result));
        mFakeSearchingItem.setId(INVALID_STREET_ID);
        mFakeNoResultIem.setId(INVALID_STREET_ID);
        ll_search = (LinearLayout) findViewById(R.id.maproadtraffic_activity_search_suggestions_ll);
        lv_search = (ListView) findViewById(R.id.maproadtraffic_activity_search_suggestions_lv);
        lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                // Any tap, even on a placeholder row, first removes the current street marker.
                removeStreetMarkerItem();
                IMapProximityItem item = (IMapProximityItem) mSearchAdapter.getItem(position);
                boolean matched = false;
                switch (item.getProximityFamily()) {
                    case STREET:
                        oStreet street = (oStreet) item;
                        // Placeholder rows carry the invalid id and are ignored. A real street is
                        // geocoded asynchronously; its marker is added, the search closes and the
                        // camera animates to it.
                        if (street.getId() != INVALID_STREET_ID) {
                            GeocoderTool.GetAddressLocationAsyncTask searchLocationAsync = new GeocoderTool.GetAddressLocationAsyncTask(context);
                            searchLocationAsync.setListener(new GeocoderTool.GetAddressAsyncTaskListener<oStreet>() {
                                @Override
                                public void onPreExecute() {}
                                @Override
                                public void onPostExecute(oStreet result) {
                                    setDistance(result);
                                    createStreetMarkerItem(result);
                                    if(addressOverlay != null) {
                                        addressOverlay.openBalloon(0);
                                    }
                                    mSearchView.onActionViewCollapsed();
                                    Tools.hideSoftKeyboard(MapRoadTrafficActivity.this, mSearchView);
                                    ll_search.setVisibility(View.GONE);
                                    zoomAnimateToItem(result);
                                    // The redraw is delayed by waitMsTime, so the new street
                                    // marker appears after the camera animation has started.
                                    mHandler.sendEmptyMessageDelayed(0, waitMsTime);
                                }
                            });
                            searchLocationAsync.execute(street);
                        }
                        break;
                    default:
                        break;
                }
                if (matched) {
                    mSearchView.onActionViewCollapsed();
                    Tools.hideSoftKeyboard(MapRoadTrafficActivity.this, mSearchView);
                    ll_search.setVisibility(View.GONE);
                    zoomAnimateToItem(item);
                    mHandler.sendEmptyMessageAtTime(0, waitMsTime);
                }
            }
        });
        mSearchView = (SearchView) searchItem.getActionView();
        mSearchView.setQueryHint(getString(R.string.maproadtraffic_activity_search_hint));
        // Reflection swaps the search button icon. If the field is not found, the exception is
        // swallowed and the default icon stays.
        try {
            Field searchField = SearchView.class.getDeclaredField("mSearchButton");
            searchField.setAccessible(true);
            ImageView search_btn = (ImageView) searchField.get(mSearchView);
            search_btn.setImageResource(R.drawable.loupe_icon);
            Field plateField = SearchView.class.getDeclaredField("mSearchPlate");
            plateField.setAccessible(true);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }

        // Submitting only hides the keyboard after 300 ms; suggestions are driven by text changes
        // alone.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Tools.hideSoftKeyboard(activity, mSearchView);
                    }
                }, 300);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Non-empty text has repeated spaces collapsed before the search starts; empty
                // text just hides the suggestion panel. Returning false leaves default handling in
                // place.
                if (newText.length() > 0) {
                    sSearchText = Tools.removeMultipleWhiteSpaces(newText);
                    onSearchAction();
                } else {
                    ll_search.setVisibility(View.GONE);
                }
                return false;
            }
        });
        // Closing hides and empties the suggestions and removes any street marker shown for a
        // result.
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                ll_search.setVisibility(View.GONE);
                if (mSearchAdapter != null) {
                    mSearchAdapter.clear();
                }
                removeStreetMarkerItem();
                return false;
            }
        });
    }

    private void onSearchAction() {
        bSearchActived = false;
        // The previous query is cancelled with interruption, so only the newest text produces a
        // result.
        if (runningTaskFurure != null) {
            runningTaskFurure.cancel(true);
        }
        if (searchRunnable != null) {
            searchHandler.removeCallbacks(searchRunnable);
        }
        // A non-empty query shows the searching row at once and runs the database lookup on the
        // executor. An empty one asks the handler to show the current suggestions.
        if (sSearchText.length() > 0) {

            ArrayList<IMapProximityItem> waitingSuggestions = new ArrayList<IMapProximityItem>();
            waitingSuggestions.add(mFakeSearchingItem);

            if (mSearchAdapter == null) {
                mSearchAdapter = new MapProximitySearchAdapter(this, 0, waitingSuggestions);
                lv_search.setAdapter(mSearchAdapter);
            } else {
                mSearchAdapter.clear();
                mSearchAdapter.addAll(waitingSuggestions);
            }
            ll_search.setVisibility(View.VISIBLE);
            runningTaskFurure = threadPoolExecutor.submit(searchRunnable);
        } else {
            searchHandler.sendEmptyMessage(0);
        }
    }

    private void zoomAnimateToItem(IMapProximityItem item) {

        oPosition positionUser = getUserPosition();

        int minLatitude = (int) Math.min(Double.parseDouble(item.getLatitude()) * 1E6, positionUser.getLatitude() * 1E6);
        int maxLatitude =  (int) Math.max(Double.parseDouble(item.getLatitude()) * 1E6, positionUser.getLatitude() * 1E6);

        int minLongitude = (int) Math.min(Double.parseDouble(item.getLongitude()) * 1E6, positionUser.getLongitude() * 1E6);
        int maxLongitude = (int) Math.max(Double.parseDouble(item.getLongitude()) * 1E6, positionUser.getLongitude() * 1E6);

        minLatitude = Math.min(minLatitude, maxLatitude);
        maxLatitude = Math.max(maxLatitude, minLatitude);
        minLongitude = Math.min(minLongitude, maxLongitude);
        maxLongitude = Math.max(minLongitude, maxLongitude);

        // add some padding to lat / long
        minLatitude = minLatitude - latPadding;
        maxLatitude = maxLatitude + latPadding;
        minLongitude = minLongitude - longPadding;
        maxLongitude = maxLongitude + longPadding;

        // The box covers the item and the user, padded by 1000 micro-degrees per side. An item at
        // 45.19 and a user at 45.17 give latitudes 45169000 to 45191000, that is 45.169 to 45.191
        // degrees.
        LatLngBounds.Builder bounds = LatLngBounds.builder()
                .include(new LatLng(minLatitude / 1E6, minLongitude / 1E6))
                .include(new LatLng(maxLatitude / 1E6, maxLongitude / 1E6))
                .include(new LatLng(minLatitude / 1E6, maxLongitude / 1E6))
                .include(new LatLng(maxLatitude / 1E6, minLongitude / 1E6));

        // Padding 0: the padded box itself is the only margin around the two points.
        gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 0));

    }

    private void createStreetMarkerItem(oStreet street) {
        if(street != null) {
            int distance = street.getDistance();
            String sDistance;
            String sDescription = "";

            oCity oCi = null;
            // The city name heads the description when the database knows the street's city id.
            if(street != null) {
                oCi = (oCity) DB.getCity(street.getCityId());
            }

            if(oCi != null) {
                sDescription += oCi.getName() + "<br>";
            }

            if(distance >= 0) {
                if(distance >= 1000) {
                    double dDistance = (double)distance / 1000;
                    sDistance = String.format("%.1f",dDistance);
                    sDescription +=  sDistance + "km<br>";
                } else {
                    sDescription += Integer.toString(distance) + "m<br>";
                }
            }

            if (street.getLatitude() != null && street.getLongitude() != null) {
                LatLng gp = Tools.getPoint(street.getLatitude(), street.getLongitude());
                // selectedMarkerItem points at this item, and listMarkerItems holds it until
                // removeStreetMarkerItem runs.
                selectedMarkerItem = new MarkerItem(street.getMapIcon(), gp, street.getName(), sDescription, ProximityFamily.STREET, street.getId(), -1);
                listMarkerItems.add(selectedMarkerItem);
            }

        }
    }

    private void removeStreetMarkerItem() {
        // Only STREET items are removed, through the iterator so the list can change while it is
        // walked.
        for(Iterator<MarkerItem> iteratorMarkerItems = listMarkerItems.iterator(); iteratorMarkerItems.hasNext(); ) {
            MarkerItem mItem = iteratorMarkerItems.next();
            if(mItem.getType() == ProximityFamily.STREET) {
                removeMapItem(mItem);
                iteratorMarkerItems.remove();
            }
        }
        if(addressOverlay != null) {
            addressOverlay.hideBalloon();
            addressOverlay = null;
        }
    }

    private void toggleStreetMarkerItem() {
    }

    // SHOW LOADING MESSAGE BANNER

    private void showLoading() {
        if(!bMessageDisplayed) {

            // The flag keeps at most one banner alive; hideLoading hides the banner made here and
            // clears the flag.
            bMessageDisplayed = true;

            crouton_loading = Crouton.make(activity, crouton_loading_view);
            crouton_loading_tv.setText(context.getString(R.string.maproadtraffic_activity_load_in_progress));
            crouton_loading.setConfiguration(new Configuration.Builder().setDuration(-1).build());
            crouton_loading.show();
        }
    }

    // HIDE LOADING MESSAGE BANNER

    private void hideLoading() {
        if(bMessageDisplayed) {

            Crouton.hide(crouton_loading);
            bMessageDisplayed = false;
        }
    }

    // IS LOADING MESSAGE BANNER

    private boolean isLoading() {
        return bMessageDisplayed;
    }

    // REFRESHDATA

    public void refreshData() {
        runOnUiThread(new Runnable() {
            public void run() {
                // Everything here runs on the UI thread. The three managers update
                // listMarkerItems, then a single handler message redraws all markers once.
                // The bounds fields (micro-degrees) follow the visible map, for the bbox queries.
                if (gMap != null) {
                    LatLngBounds visibleBounds = gMap.getProjection().getVisibleRegion().latLngBounds;
                    minLatitude = (int) (visibleBounds.southwest.latitude * 1E6);
                    maxLatitude = (int) (visibleBounds.northeast.latitude * 1E6);
                    minLongitude = (int) (visibleBounds.southwest.longitude * 1E6);
                    maxLongitude = (int) (visibleBounds.northeast.longitude * 1E6);
                }
                // With disruption events disabled nothing is reloaded, although the bounds above
                // are still updated.
                if(areDisruptionEventsEnabled) {
                    manageCrowdSourcing();
                    manageRoadTrafficAssetsInMap();
                    manageRoadTrafficEventsInMap();
                    mHandler.sendEmptyMessage(0);

                }
            }
        });
    }

    // REFRESH CROWDSOURCING

    public void refreshCrowdSourcing() {

        runOnUiThread(new Runnable() {
            public void run() {

                // The partial refreshes reuse the bounds stored by the last refreshData and still
                // redraw every marker family.
                manageCrowdSourcing();
                mHandler.sendEmptyMessage(0);
            }
        });
    }

    // REFRESH ROADTRAFFIC ASSETS

    public void refreshRoadTrafficAssets() {

        runOnUiThread(new Runnable() {
            public void run() {

                manageRoadTrafficAssetsInMap();
                mHandler.sendEmptyMessage(0);
            }
        });
    }

    // REFRESH ROADTRAFFIC EVENTS

    public void refreshRoadTrafficEvents() {

        runOnUiThread(new Runnable() {
            public void run() {

                manageRoadTrafficEventsInMap();
                mHandler.sendEmptyMessage(0);
            }
        });
    }

    // REFRESH POSITION

    public void refreshPosition() {
        runOnUiThread(new Runnable() {
            public void run() {
                //Update user position
                centerOnUser(false);
                // Needs two recorded fixes. The distance between the last two is added on each
                // call, and once the total passes the zoom-scaled threshold, markers are redrawn
                // without reloading data.
                if(userSecondToLastGeoPoint != null && userLastGeoPoint != null) {
                    Location previousLocation = Tools.getLocation(userSecondToLastGeoPoint);
                    Location currentLocation = Tools.getLocation(userLastGeoPoint);
                    movedRefreshDistance += currentLocation.distanceTo(previousLocation);

                    int referenceZoomLevel = mResources.getInteger(R.integer.traffic_reload_when_user_move_more_than_zoom_level);
                    int calculatedRefDistance = mResources.getInteger(R.integer.traffic_reload_when_user_move_more_than_in_meters);
                    int currentZoomLevel = (int) gMap.getCameraPosition().zoom;

                    // The reload distance halves per zoom level above the reference and doubles
                    // per level below it, once per level of difference. Reference 10 with 1000 m
                    // gives 125 m at zoom 13 and 4000 m at zoom 8. Halving is integer division.
                    if(currentZoomLevel > referenceZoomLevel) {
                        for(int step = 0; step < (currentZoomLevel - referenceZoomLevel); step++) {
                            calculatedRefDistance /= 2;
                        }
                    } else if(currentZoomLevel < referenceZoomLevel) {
                        for(int step = 0; step < (referenceZoomLevel - currentZoomLevel); step++) {
                            calculatedRefDistance *= 2;
                        }
                    }
                    // Only a marker redraw is sent here, then the sum restarts from zero.
                    if(movedRefreshDistance > calculatedRefDistance) {
                        mHandler.sendEmptyMessage(0);
                        movedRefreshDistance = 0;
                    }
                }
            }
        });
    }

    // LAUNCH DIALOG

    public void launchDialog(final Marker marker) {
        CustomMarker pressedCustomMarker = findMapItem(marker);
        if(pressedCustomMarker != null) {
            MarkerItem item = pressedCustomMarker.getMarkerItem();
            // Items without a non-empty string id open nothing. DISRUPTIONS items add type 0,
            // ASSET items add type 1, and any other family adds no type.
            if (item != null && item.getObjectStringId() != null && item.getObjectStringId().length() > 0) {
                hideAllBalloons();

                Bundle infoBunble = new Bundle();
                infoBunble.putString(DisruptionEventActivity.EXTRA_DISRUPTION_EVENT_ID, item.getObjectStringId());

                if (item.getType() == ProximityFamily.DISRUPTIONS) {
                    infoBunble.putInt(DisruptionEventActivity.EXTRA_DISRUPTION_EVENT_TYPE, 0);
                }
                if(item.getType() == ProximityFamily.ASSET) {
                    infoBunble.putInt(DisruptionEventActivity.EXTRA_DISRUPTION_EVENT_TYPE, 1);
                }

                infoBunble.putBoolean(DisruptionEventActivity.EXTRA_DISRUPTION_EVENT_FROM_MAP, true);

                IntentUtils.callExplicitIntentWithExtraBundle(this, DisruptionEventActivity.class, infoBunble);
            }
        }
    }

    private void hideAllBalloons() {
    }

    // MAP CALLBACK

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // gMap is set at once, but configuration runs 250 ms later, so code reaching gMap in
        // between sees a map with default settings and no listeners.
        gMap = googleMap;
        MapsInitializer.initialize(this);

        mapView.postDelayed(new Runnable() {
            @Override
            public void run() {

                initialiseCameraPosition();
                gMap.setMapType(isSatellite ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL);
                // The balloon view comes from BalloonV2Factory and is registered with the map
                // view. If no CustomMarker matches the marker, both methods return null and the
                // map shows its default window.
                gMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoWindow(Marker marker) {
                        View v = null;
                        CustomMarker selectedMarker = findMapItem(marker);
                        if(selectedMarker != null) {
                            selectedMarker.setShowArrow(true);
                            v = BalloonV2Factory.getView(context, selectedMarker);
                            mapView.setMarkerWithInfoWindow(selectedMarker, v);
                        }
                        return v;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {
                        return null;
                    }
                });
                // Rotation is turned off so the map stays north-up, matching the north-aligned
                // traffic image overlays.
                gMap.getUiSettings().setRotateGesturesEnabled(false);

                gMap.setOnCameraChangeListener(getCameraChangeListener());

                // The location layer is enabled only when location access is available; the
                // listener below is installed either way.
                if(canAccessLocation()) {
                    gMap.setMyLocationEnabled(true);
                }

                gMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                    @Override
                    public void onMyLocationChange(Location location) {
                        if (location != null) {

                            final float velocity = location.getSpeed();
                            float distanceToDelta = crowdSourcingDistanceToEvent;

                            // When moving, the prompt radius is the speed in metres per second
                            // times 36: 20 m/s gives 720 m. The floor then applies, so 2 m/s gives
                            // 72 m, which is raised to the minimum, for example 100 m.
                            if (velocity > 0) {
                                Logger.getLogger().d("TR - DISTANCE", "speed = " + velocity);
                                distanceToDelta = velocity * 36F;
                                Logger.getLogger().d("TR - DISTANCE", "distanceToDelta = " + distanceToDelta);
                            }

                            if (distanceToDelta < crowdSourcingDistanceToEventMin) {
                                distanceToDelta = crowdSourcingDistanceToEventMin;
                            }

                            // Runs on every location update. Each stored event within the radius
                            // opens its own confirm-or-deny dialog, and events with unparsable
                            // coordinates are skipped.
                            final List<CrowdSourcingEvent> crwdSourcing = DB.getAllCrowdSourcingEventsForAsking();
                            if (crwdSourcing.size() > 0) {
                                for (int pt = 0; pt < crwdSourcing.size(); pt++) {
                                    final CrowdSourcingEvent crowdSourcingEvent = crwdSourcing.get(pt);
                                    Location locationCrowdSourcingEvent = new Location("");
                                    try {
                                        locationCrowdSourcingEvent.setLatitude(Double.parseDouble(crowdSourcingEvent.getLatitude()));
                                        locationCrowdSourcingEvent.setLongitude(Double.parseDouble(crowdSourcingEvent.getLongitude()));
                                    } catch (NumberFormatException e) {
                                        continue;
                                    }
                                    if (location.distanceTo(locationCrowdSourcingEvent) < distanceToDelta && activity != null) {
                                        CrowdSourcingDialogBoxController crowdSourcingDialogBoxController = new CrowdSourcingDialogBoxController(getFragmentManager());
                                        crowdSourcingDialogBoxController.createConfirmAndDenyDialog(crowdSourcingEvent);
                                    }
                                }
                            }
                        }
                    }
                });

                drawUserPosition();
                // trafficolorEnabled is passed as the zoom-changed flag, so with its default true
                // the first image load clears any existing overlays.
                loadTraffic(trafficolorEnabled);
                setUpMapViewListeners();

                // Checked after the first load, so that request still used the earlier scale. For
                // example, a 1080 px wide view with scale 2 gives 540, under 720, and later
                // requests use scale 1.
                if(mapView.getWidth() / trafficWsScale < 720) {
                    trafficWsScale = 1;
                }
            }
        }, 250);
    }

    private void initialiseCameraPosition() {

        // Uses the project's bounds when they are defined, otherwise centres on the user.
        LatLngBounds.Builder builder = Tools.getLatLngBoundsForProject(this);

        if(builder != null) {
            gMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0));
        }
        else {
            centerOnUser();
        }

    }

    // MANAGE FILTERS

    private String[] manageExcludedEventType() {
        String[] excludedEventTypes = null;

        final List<String> disruptionEventListToExclude = new ArrayList<>();

        boolean otherPerturbationChecked = SettingsManager.getBoolean(this, "SETTINGS_KEY_ROAD_DISRUPTION_OTHER", CHECKED_DEFAULT_VALUE);
        boolean accidentPerturbationChecked = SettingsManager.getBoolean(this, "SETTINGS_KEY_ROAD_DISRUPTION_ACCIDENT", CHECKED_DEFAULT_VALUE);
        boolean trafficPerturbationChecked = SettingsManager.getBoolean(this, "SETTINGS_KEY_ROAD_DISRUPTION_TRAFFIC", CHECKED_DEFAULT_VALUE);
        boolean roadMaintenancePerturbationChecked = SettingsManager.getBoolean(this, "SETTINGS_KEY_ROAD_DISRUPTION_ROAD_WORKS", CHECKED_DEFAULT_VALUE);
        boolean roadClosedPerturbationChecked = SettingsManager.getBoolean(this, "SETTINGS_KEY_ROAD_DISRUPTION_ROAD_CLOSED", CHECKED_DEFAULT_VALUE);

        // Codes added per disabled filter: other adds 0, 6 and 7; accident adds 1; traffic adds 3;
        // road works adds 2; road closed adds 5 and 4. Accident and traffic off give ["1","3"].
        if (!otherPerturbationChecked) {
            disruptionEventListToExclude.add(String.valueOf(0));
            disruptionEventListToExclude.add(String.valueOf(6));
            disruptionEventListToExclude.add(String.valueOf(7));
        }
        if (!accidentPerturbationChecked) {
            disruptionEventListToExclude.add(String.valueOf(1));
        }
        if (!trafficPerturbationChecked) {
            disruptionEventListToExclude.add(String.valueOf(3));
        }
        if (!roadMaintenancePerturbationChecked) {
            disruptionEventListToExclude.add(String.valueOf(2));
        }
        if (!roadClosedPerturbationChecked) {
            disruptionEventListToExclude.add(String.valueOf(5));
            disruptionEventListToExclude.add(String.valueOf(4));
        }
        // Returns null rather than an empty array when no filter is off.
        if (!disruptionEventListToExclude.isEmpty()) {
            excludedEventTypes = new String[disruptionEventListToExclude.size()];
            for (int i = 0; i < disruptionEventListToExclude.size(); i++) {
                excludedEventTypes[i] = disruptionEventListToExclude.get(i);
            }
        }

        return excludedEventTypes;
    }

    private void manageCrowdSourcing() {

        Set<ProximityLayerType> crowdsourcingSet = new HashSet<>();

        // Layers come from the mapproximity_layers resource array; only DISRUPTIONS and
        // CROWDSOURCING layers reach the crowdsourcing query, and the others are ignored.
        final String[] layerSeeds = getResources().getStringArray(R.array.mapproximity_layers);

        for(String layerSeed : layerSeeds) {
            final ProximityLayerType layerType = ProximityLayerType.fromStringSeed(context, layerSeed);
            switch (layerType.getFamily()) {
                case DISRUPTIONS: {
                    crowdsourcingSet.add(layerType);
                    break;
                }
                case CROWDSOURCING: {
                    crowdsourcingSet.add(layerType);
                    break;
                }
                default:
                    break;
            }

        }

        manageCrowdSourcingEventsInMap(crowdsourcingSet);
    }

    public GoogleMap.OnCameraChangeListener getCameraChangeListener() {
        return new GoogleMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition arg0) {

                // The first callback seeds the previous zoom with the current one, so the first
                // load treats the zoom as unchanged.
                if(mPreviousZoomLevel == -1) {
                    mPreviousZoomLevel = arg0.zoom;
                }

                // Changes made while an image request runs are not loaded here; trafficLoaded
                // notices the moved bounds when the image arrives and starts a new load.
                if (!loadTrafficInProgess) {
                    loadTraffic(gMap.getCameraPosition().zoom != mPreviousZoomLevel);
                }
                mPreviousZoomLevel = arg0.zoom;
            }
        };
    }

    // ZOOM ALL EVENTS

    private void zoomAllEvents() {

        if(gMap != null && listMarkerItems != null && !listMarkerItems.isEmpty() && !zoomAllEventsFirstTime) {

            // Fits the camera once to the points of every marker item present at that moment,
            // whatever their family.
            LatLngBounds.Builder latLngBounds = LatLngBounds.builder();

            for(MarkerItem mItem : listMarkerItems) {
                if(mItem != null && mItem.geoPoint != null) {
                    latLngBounds.include(mItem.geoPoint);
                }
            }

            int width = this.getResources().getDisplayMetrics().widthPixels;
            int height = this.getResources().getDisplayMetrics().heightPixels;
            // The padding is 15% of the screen width in pixels: 162 px on a 1080 px wide screen.
            // Screen size, not map view size, defines the target area.
            int padding = (int) (width * 0.15);

            gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds.build(), width, height, padding));

            zoomAllEventsFirstTime = true;
        }

    }
}
