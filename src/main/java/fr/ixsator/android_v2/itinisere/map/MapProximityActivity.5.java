package fr.ixsator.android_v2.itinisere.map;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.widget.ImageView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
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

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.api.events.OnTouchMapCenterChangedListener;
import fr.ixsator.android_v2.api.events.OnTouchZoomChangedListener;
import fr.ixsator.android_v2.api.services.IServiceGpsCallback;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.dialog.DialogUpdate;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.itinisere.map.selection.MapSelectionBikeStationActivity;
import fr.ixsator.android_v2.itinisere.map.selection.MapSelectionParkingActivity;
import fr.ixsator.android_v2.itinisere.map.selection.MapSelectionPlaceActivity;
import fr.ixsator.android_v2.itinisere.map.selection.MapSelectionStopActivity;
import fr.ixsator.android_v2.itinisere.map.selection.MapSelectionStreetActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.SmartmovesMapActivity;
import fr.ixsator.android_v2.map.selection.MapSelectionActionCategory;
import fr.ixsator.android_v2.map.selection.MapSelectionUserActivity;
import fr.ixsator.android_v2.maptool.CustomOverlayItem;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oUserPosition;
import fr.ixsator.android_v2.settings.SettingsManager;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Legend;
import fr.ixsator.android_v2.tool.ODSelectionWSHelper;
import fr.ixsator.android_v2.tool.StopDetails;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Map screen showing nearby items, the road traffic overlay and the info panels.
 */
@SuppressLint({ "InflateParams", "DefaultLocale", "HandlerLeak" })
public class MapProximityActivity extends SmartmovesMapActivity implements OnMapReadyCallback, ODSelectionWSHelper.Delegate,
		ActionBar.OnNavigationListener, SelectRunnableCallback, IServiceGpsCallback {

	private final static String TAG = MapProximityActivity.class.getSimpleName();

    // Set while a traffic request is in flight; every completion path must clear it, or camera
    // changes stop triggering reloads.
    private boolean loadTrafficInProgess = false;
	private boolean interruptTrafficInProgess = false;
	private LatLngBounds visibleRegionBoundsToRespect = null;
	private HttpAsync httpRoadTraffic = null;
	private int trafficWsScale = 1;
	private GroundOverlay trafficImageOverlay = null;
	// Holds -1 until the first camera change reports a zoom.
	protected float mPreviousZoomLevel=-1;
	
	private SmartmovesDB DB = null;
	private IMapProximityItem selectedItem = null;

    private static int journeyId = 0;
	private static Activity activity;

    private boolean trafficolorEnabled;
    private static int selectType = -1;

    private Resources mResources;
	private Context context;
	private ImageView ivCenterOnUser;
	private ImageView ivInfoPanelAccess;
	private Marker selectedMarker;
	
	public GoogleMap.OnCameraChangeListener getCameraChangeListener()
	{
		return new GoogleMap.OnCameraChangeListener()
		{
			@Override
			public void onCameraChange(CameraPosition position)
			{
				mPreviousZoomLevel = position.zoom;
				
				// Traffic is refreshed on every camera move while the setting is on (it defaults
				// to true), but never while a load is still marked in progress.
				if(SettingsManager.getBoolean(context, "SETTINGS_SWITCH_KEY_MAP_PROXIMITY_TRAFFIC",true) && !loadTrafficInProgess)
					loadTraffic(gMap.getCameraPosition().zoom != mPreviousZoomLevel);
			}
		};
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
        super.onSaveInstanceState(savedInstanceState);

		// The pending traffic request is interrupted and dropped so its response does not arrive
		// after the state is saved.
		if(httpRoadTraffic!=null)
		{
			httpRoadTraffic.interrupt();
			httpRoadTraffic = null;
		}
			
		// Only the reference is cleared, not the overlay, so a later trafficLoaded will not call
		// remove() on the old overlay.
		trafficImageOverlay = null;
	}

	private void loadTraffic(boolean zoomLevelHasChanged)
	{
		loadGoogleMapTraffic();
	}

	private void loadGoogleMapTraffic() {
		gMap.setTrafficEnabled(trafficolorEnabled);
	}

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
	
	public void trafficLoaded(String[] tag, byte[] response, boolean zoomLevelHasChanged)
	{
		Projection projection = gMap.getProjection();
		LatLngBounds visibleRegionBounds = null;
		if(projection!=null) visibleRegionBounds = projection.getVisibleRegion().latLngBounds;

		// Without both bounds the image cannot be placed. The flag is cleared first because
		// loadTraffic callers skip reloading while it is set.
		if(visibleRegionBounds == null || visibleRegionBoundsToRespect == null)
		{
			loadTrafficInProgess = false;
			loadTraffic(gMap.getCameraPosition().zoom != mPreviousZoomLevel);
			return;
		}
		
		// The image was rendered for the bounds captured at request time. If the camera moved
		// since then it would be misplaced, so it is dropped and another load is started.
		if(visibleRegionBounds.equals(visibleRegionBoundsToRespect))
		{
			InputStream is = new ByteArrayInputStream(response);
			Bitmap bmp = null;
			try {
				bmp = BitmapFactory.decodeStream(is);
			} catch (Exception e) {bmp = null;}
			
			// Responses no longer than the configured byte count are rejected, and the current
			// overlay stays on the map.
			if(bmp != null && response!=null && response.length > mResources.getInteger(R.integer.map_road_traffic_min_bytes_to_accept))
			{
				LatLngBounds mapBounds = gMap.getProjection().getVisibleRegion().latLngBounds;
				
				// The three corners give the overlay size in metres. The width is measured along
				// the north edge and the height along the east edge. For example, a 0.01° latitude
				// span is about 1.11 km high, and at 45°N a 0.01° longitude span is about 0.79 km
				// wide.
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
						
				// The previous image is removed so only one traffic layer is drawn. If the
				// descriptor could not be built, the map is left with no traffic image.
				if(trafficImageOverlay != null)
					trafficImageOverlay.remove();
				
				if(groundOverlayOptions != null)
					trafficImageOverlay = gMap.addGroundOverlay(groundOverlayOptions);
			}
			
			// Clears the loading message whether or not the image was accepted.
			Crouton.clearCroutonsForActivity(this);
			
			loadTrafficInProgess = false;
		}
		else
		{
			loadTrafficInProgess = false;
			loadTraffic(gMap.getCameraPosition().zoom != mPreviousZoomLevel);
		}
	}
	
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
		
		// Clearing the flag lets the next camera change start a new load.
		loadTrafficInProgess = false;
	}

	public void activeAlertDialog(Activity act, String Message){
		// The resource flag chooses the project dialog over the standard alert. In that case the
		// act argument is not used.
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
						// The button listener is empty and does nothing else.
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
				// Places and car-sharing items are routed by their stored category. A place
				// missing from the database falls through to the generic place screen.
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
                // Only street items pass a position, and only when a marker is selected. Otherwise
                // poi_position is absent from the bundle.
                if(selectedMarker!=null) {
                    position = selectedMarker.getPosition();
                }
				break;
			// Unknown families get no class, and nothing is opened.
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
			// selectType is static and shared by all instances. 0 maps to journey start and 1 to
			// arrival. Any other value leaves action_category out of the bundle.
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

    private void openUserInfoPanel()
    {
        final Intent intent = new Intent(context, MapSelectionUserActivity.class);
        Bundle bundle = new Bundle();
        // The user position has no stored item, so the id is -1 and the distance is 0.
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

	// context must be an Activity because it is cast to start the screen. No action_category is
	// passed here.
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

	private void setUpMapViewListeners()
	{
		mapView.setOnTouchZoomChangedListener(new OnTouchZoomChangedListener()
		{
			@Override
			public void onZoomChanged(MapView view, float oldZoom, float newZoom)
			{
				// Tracking stays on only while the camera target equals the user marker position.
				// The centre button's selected state mirrors it.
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
				// Tapping the map drops the current selection. When the selection panel is
				// enabled, the info button is also shown as disabled.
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
					// A selected proximity item takes precedence. The user panel opens only when
					// the selected marker is the user marker, compared by marker id.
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

}
