package fr.ixsator.android_v2.itinisere.map;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import fr.ixsator.android_v2.accessibility.AccessibilityFocusManager;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.accessibility.InputMethodHelper;
import fr.ixsator.android_v2.adapter.SelectAdapter2;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.api.services.IServiceGpsCallback;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.dialog.DialogUpdate;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.journey.JourneyODHistoryManager;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.SmartmovesMapActivity;
import fr.ixsator.android_v2.maptool.BalloonV2Factory;
import fr.ixsator.android_v2.maptool.CustomMarker;
import fr.ixsator.android_v2.maptool.MarkerItem;
import fr.ixsator.android_v2.maptool.actions.BalloonAction;
import fr.ixsator.android_v2.member.WizardController;
import fr.ixsator.android_v2.object.oFavoriteStreet;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.settings.SettingsManager;
import fr.ixsator.android_v2.tool.DataTool;
import fr.ixsator.android_v2.tool.ODSelectionWSHelper;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.wrapper.TypedValueWrapper;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A map of proximity items around the user or a tracked item, filtered by a seek-bar radius and a
 * set of item types. In journey mode, long touches offer departure or arrival actions.
 */
@SuppressLint({ "InflateParams", "DefaultLocale", "HandlerLeak" })
public class MapProximityActivity extends
								  SmartmovesMapActivity implements OnMapReadyCallback, ODSelectionWSHelper.Delegate, ActionBar.OnNavigationListener, SelectRunnableCallback, IServiceGpsCallback
{
	private static Activity activity;
	private static final String TAG = MapProximityActivity.class.getSimpleName();
	// The keys carry the package name so these extras cannot clash with those of other apps.
	public static final String INTENT_EXTRA_ITEM = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_ITEM";
	public static final String INTENT_EXTRA_CENTER_ON_ITEM = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_CENTER_ON_ITEM";
	public static final String INTENT_EXTRA_PROXIMITY_TYPE = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_PROXIMITY_TYPE";
	public static final String INTENT_EXTRA_PROXIMITY_TYPES = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_PROXIMITY_TYPES";
	public static final String INTENT_EXTRA_PROXIMITY_FAVORITE_ID = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_PROXIMITY_FAVORITE_ID";
	public static final String INTENT_EXTRA_PROXIMITY_FAVORITE_SERVER_ID = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_PROXIMITY_FAVORITE_SERVER_ID";
	public static final String SETTINGS_DISTANCE_PROXIMITY = G.app.getPackageName() + ".map.MapProximityActivity.SETTINGS_DISTANCE_PROXIMITY";
	private static final oStreet mFakeAddressSearchingItem = new oStreet();
	private static final oStreet mFakeAddressNoResultIem = new oStreet();
	private static final oStreet mFakeSearchingItem = new oStreet();
	private static final oStreet mFakeNoResultIem = new oStreet();
	private static boolean bTracked = false;
	private static int journeyId = 0;
	private static int selectType = -1;
	private static boolean bJourneyActived = false;
	private Context context;
	private AccessibilityFocusManager focusManager;
	JourneyODHistoryManager historyManager;
	private ImageView ivCenterOnUser;
	private ImageView ivInfoPanelAccess;
	private SelectAdapter2 mEmptyChoiceAdapter;
	private int mLimitTo;
	private int mOneLimitTo;
	private Resources mResources;
	private int mSeekBarProgress;
	private SeekBar sb_distance;
	private TextView tv_distance;
	private ArrayList<MarkerItem> listMarkerItems = new ArrayList<>();
	private int trafficWsScale = 1;
	private IMapProximityItem selectedItem = null;
	private ExecutorService threadPoolExecutor = null;
	private Set<Integer> additionnalLayers = new HashSet<>();
	private Boolean isSeekBarGoesUp = null;
	private IMapProximityItem trackedItem;
	private WizardController wizardController;
	private Marker selectedMarker;
	private final BalloonAction[] departureActions;
	private final BalloonAction[] arrivalActions;
	private SmartmovesMapActivity.PlaceStreetOnLongTouch placeStreetOnLongTouchListener;
	private Handler handler;
	private final Runnable scheduledProximityRefresh;

	@Override
	public void onMapReady(GoogleMap googleMap) {
		gMap = googleMap;
		// Map factory classes such as CameraUpdateFactory need the maps library initialised before
		// they are used.
		MapsInitializer.initialize(this);
		initializeAllTheUiComponent();
		// Camera placement, the info window adapter, the map listeners and the first proximity
		// search run 250 ms after the map is ready. The camera change listener below is attached
		// at once, so it can fire before these steps.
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

	private void refreshSelectedMarker(Collection<Integer> idsList){
		if(mapView.getSelectedCustomMarker() != null){
			MarkerItem markerItem = mapView.getSelectedCustomMarker().getMarkerItem();
			removeMapItem(markerItem);
			// ArrayList.remove drops only the first match, so it loops until no copy of the item
			// is left.
			while(listMarkerItems.remove(markerItem)){}
			if(idsList != null){
				// Removing the id lets the next data refresh fetch this object again.
				idsList.remove(markerItem.getObjectId());
			}
			refreshData();
			Logger.getLogger().d(TAG, "refreshSelectedMarker done''");
		}
	}

	// Coordinates are valid only when both are present and Tools.getPoint accepts them without
	// throwing.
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

	private void initializeAllTheUiComponent(){
		int distance_default = SettingsManager.getInt(this, SETTINGS_DISTANCE_PROXIMITY, getResources().getInteger(R.integer.distance_default_proximity));
		// The seek bar counts in steps of 10 m, so a stored 500 m becomes progress 50. The label
		// and mSeekBarProgress stay in metres.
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
			// The "type" extra is 1-based. A missing extra reads as 0 and becomes -1, which picks
			// neither departure nor arrival.
			selectType = infobunble.getInt("type")-1;

			int selectFavoriteId = infobunble.getInt(INTENT_EXTRA_PROXIMITY_FAVORITE_ID);
			int selectFavoriteServerId = infobunble.getInt(INTENT_EXTRA_PROXIMITY_FAVORITE_SERVER_ID);
			// A stored favourite's coordinates replace the item's only when both ids are positive,
			// the type is 7 and the stored values are non-empty.
			if(selectFavoriteId > 0 && selectFavoriteServerId > 0 && proximityType == 7) {
				oFavoriteStreet favoriteStreet = G.app.getDB().getFavoriteStreet(selectFavoriteId, selectFavoriteServerId);
				if(favoriteStreet != null){
					if(favoriteStreet.getLatitude() != null && favoriteStreet.getLongitude() != null && favoriteStreet.getLatitude().length()>0 && favoriteStreet.getLongitude().length()>0){
						selectedItem.setLatitude(favoriteStreet.getLatitude());
						selectedItem.setLongitude(favoriteStreet.getLongitude());
					}
				}
			}

			if (selectedItem != null){
				// Coordinates come from the POI extras only when both are missing and the POI id
				// matches the item.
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
					// Centring on the item turns off user tracking. The item then stays tracked
					// until the centre button is pressed.
					if(infobunble.getBoolean(INTENT_EXTRA_CENTER_ON_ITEM, false)){
						trackUserPosition = false;
						bTracked = true;
						trackedItem = selectedItem;
					}
				}
			}

			if(selectType == 0){
				placeStreetOnLongTouchListener = new PlaceStreetOnLongTouch(this.departureActions);
				userActions = new BalloonAction[]{userPositionGoFromAction};
			}else if(selectType == 1){
				placeStreetOnLongTouchListener = new PlaceStreetOnLongTouch(this.arrivalActions);
				userActions = new BalloonAction[]{userPositionGoToAction};
			}
			// Only a positive journey id sets the flag. These static fields are reset only when
			// the intent has no extras.
			if(journeyId > 0){
				bJourneyActived = true;
			}
			// A missing proximity type reads as 0 and defaults to 3.
			if(proximityType == 0){
				proximityType = 3;
			}
		} else {
			journeyId = 0;
			selectType = -1;
			bJourneyActived = false;
		}

		// An explicit type list replaces the single type, which is then ignored.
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
				// This drops every pending callback and message on this handler, not only the
				// refresh posted below.
				handler.removeCallbacksAndMessages(null);
				// The bar can go below the configured minimum, so the progress is clamped up to
				// it. A 100 m minimum gives progress 10.
				if(progress*10 < getResources().getInteger(R.integer.distance_min_proximity))
					progress = getResources().getInteger(R.integer.distance_min_proximity)/10;

				// This is computed before the threshold test, so it reflects every move, even one
				// that causes no refresh.
				isSeekBarGoesUp = mSeekBarProgress < (progress*10);

				// Only a jump of more than a fifth of the maximum distance redraws the circle and
				// schedules a refresh. With a 2000 m maximum the threshold is 2000*10*2/100 = 400
				// m. Smaller moves update only the label and the saved setting. They leave
				// mSeekBarProgress alone, so they add up until the threshold is crossed.
				if(Math.abs(mSeekBarProgress-(progress*10)) > (getResources().getInteger(R.integer.distance_max_proximity)*10*2/100)){
					mSeekBarProgress = progress * 10;
					tv_distance.setText(Integer.toString(mSeekBarProgress) + "m");
					SettingsManager.saveInt(context, MapProximityActivity.SETTINGS_DISTANCE_PROXIMITY, mSeekBarProgress);

					destroyStreetMarker();
					drawSeekCircle(false);					
					// Removing the pending refresh first means quick jumps leave a single refresh,
					// which runs 500 ms after the last one.
					mapView.removeCallbacks(scheduledProximityRefresh);
					mapView.postDelayed(scheduledProximityRefresh, 500);
				}else{
					tv_distance.setText(Integer.toString(progress*10) + "m");
					SettingsManager.saveInt(context, MapProximityActivity.SETTINGS_DISTANCE_PROXIMITY, progress*10);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Dragging clears the selected item, so the info panel button has nothing to open
				// until a marker is picked again.
				selectedItem = null;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Releasing the bar always runs a full search, whatever the threshold test decided
				// while dragging.
				handler.removeCallbacksAndMessages(null);
				destroyStreetMarker();
				searchProximityByType(false);
			}
		});

		mLimitTo = mResources.getInteger(R.integer.quick_search_limit_to);
		mOneLimitTo = mResources.getInteger(R.integer.quick_search_one_limit_to);

		mFakeAddressSearchingItem.setName(mResources.getString(R.string.mapproximity_activity_address_search_in_progress));
		mFakeAddressNoResultIem.setName(mResources.getString(R.string.mapproximity_activity_address_search_no_result));
		// All four placeholder items share this id. Being static, they are renamed by each
		// instance from its own resources.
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
				wizardController.displayLocationDialog(activity, context);
				ImageView iv = ((ImageView) v);


				// Leaving item tracking reruns the search around the user.
				if (bTracked) {
					bTracked = false;
					trackedItem = null;
					searchProximityByType();
				}
				centerOnUser(false);
				// Tracking becomes the opposite of the button's state before the click, and the
				// button shows the new value.
				trackUserPosition = !v.isSelected();
				iv.setSelected(trackUserPosition = (v.isSelected() ? false : true));
			}
		});

		// The scale depends on whether mobile data is in use. A non-positive configured value
		// falls back to 2.
		trafficWsScale = DataTool.checkDataConnectionState(MapProximityActivity.this) && DataTool.checkMobileConnectionState(MapProximityActivity.this) ? mResources.getInteger(R.integer.traffic_ws_scale_data) : mResources.getInteger(R.integer.traffic_ws_scale_wifi);
		if (trafficWsScale <= 0) {
			trafficWsScale = 2;
		}

		// Using a single thread makes submitted tasks run one after another.
		threadPoolExecutor = Executors.newSingleThreadExecutor();

		historyManager = new JourneyODHistoryManager(context, 0, 0, 0, null);
		historyManager.wantPhysicalStops(true);

		mEmptyChoiceAdapter = new SelectAdapter2(MapProximityActivity.activity, R.layout.journeyselect_display, historyManager, R.color.custom_sugestion_text_color);
		mEmptyChoiceAdapter.addAll( historyManager.getMostUsedODs() );

		G.set(getClass().getName(), this);
		G.addServiceCallBack(this);

		// getIdentifier returns 0 when a layout has no such view, so each optional frame is looked
		// up only when the id exists.
		int flListAccessId = context.getResources().getIdentifier("mapproximity_activity_fl_list_access", "id", context.getPackageName());
		if(flListAccessId > 0){
			FrameLayout flListAccess = (FrameLayout) this.findViewById(flListAccessId);
			if(flListAccess != null){
				// These list, info panel and back frames stay visible and focusable only while an
				// accessibility input method is running.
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
				// Unlike the other frames, this one is always registered, and a click on it just
				// forwards to the centre button.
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

}
