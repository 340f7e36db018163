package fr.ixsator.android_v2.itinisere.map;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import fr.ixsator.android_v2.accessibility.AccessibilityFocusManager;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.api.services.IServiceGpsCallback;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.itinisere.settings.SettingsMapProximityActivity;
import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.map.ProximityLayerType;
import fr.ixsator.android_v2.map.SmartmovesMapActivity;
import fr.ixsator.android_v2.maptool.EventAwareMapView;
import fr.ixsator.android_v2.maptool.MarkerItem;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.settings.Settings;
import fr.ixsator.android_v2.settings.SettingsManager;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.ODSelectionWSHelper;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.webmode.WebModeHelper;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@SuppressLint({ "InflateParams", "DefaultLocale", "HandlerLeak" })
public class MapProximityActivity extends SmartmovesMapActivity 
implements OnMapReadyCallback, ODSelectionWSHelper.Delegate,
ActionBar.OnNavigationListener,
SelectRunnableCallback,
IServiceGpsCallback{

	private static Activity activity;
	private Resources mResources;
	private ActionBar actionBar;
	
	private View crouton_loading_view; // vue du chargement s'affichant à tout moment sur la carte
	private LinearLayout ll_search;
	private ListView lv_search;
	private SeekBar sb_distance; 
	private TextView tv_distance; 
	private ArrayList<MarkerItem> listMarkerItems = new ArrayList<MarkerItem>();
	private ODSelectionWSHelper odSelectionWSHelper;
	private Crouton crouton_loading; // affichage du chargement
	private MarkerItem selectedMarkerItem ;  // marquer actuellement sélectionné
	private String streetSeparatorNumberName;
	private int minLatitude;
	private int maxLatitude;
	private int minLongitude;
	private int maxLongitude;
	private Set<Integer> listPlaces = new HashSet<Integer>();
	private Set<Integer> listBikeStations = new HashSet<Integer>();
	private Set<Integer> listParkings = new HashSet<Integer>();
	private SmartmovesDB DB = null;
	private IMapProximityItem selectedItem = null; //current selected item .
	// Built when the class is loaded, so G.app must already be set by then.
	public static final String INTENT_EXTRA_ITEM = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_ITEM";

	public static MapProximityActivity pointer;
	private AccessibilityFocusManager focusManager;
	private Context context;
	private Set<Integer> additionnalLayers = new HashSet<Integer>();
	private boolean stopDetailsEnabled;
	
	private Handler handler ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.accessibility_title_around_map);

		// The extra decides which web-mode target is checked; when switchToWebModeIfRequired
		// returns true, none of the native setup below runs and every field stays unset.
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
			
			// Sentinel extremes make the first real coordinate win every min/max comparison; the
			// checks before zooming test for these same values.
			this.minLatitude  = Integer.MAX_VALUE;
			this.maxLatitude  = Integer.MIN_VALUE;
			this.minLongitude = Integer.MAX_VALUE;
			this.maxLongitude = Integer.MIN_VALUE;
			// The static references point to the most recently created instance; a later creation
			// replaces them.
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
			// MapView needs the activity lifecycle forwarded to it, starting with onCreate, before
			// getMapAsync; the map itself arrives later through onMapReady.
			mapView.onCreate(savedInstanceState);
			mapView.getMapAsync(this);

			LinearLayout layout = (LinearLayout) activity.findViewById(R.id.mapproximity_activity_ll_distance);
			sb_distance = (SeekBar) activity.findViewById(R.id.mapproximity_activity_sb_distance);
			tv_distance = (TextView) activity.findViewById(R.id.mapproximity_activity_tv_distance);
			TextView tv_mapoverlay = (TextView) activity.findViewById(R.id.mapproximity_activity_tv_mapoverlay);
			TextView tv_listmarker = (TextView) activity.findViewById(R.id.mapproximity_activity_tv_listmarker);
			LinearLayout ll_message = (LinearLayout) findViewById(R.id.mapproximity_activity_ll_message);
			ImageView iv_settings = (ImageView)findViewById(R.id.mapproximity_activity_settings);
			// The measured height is not kept; the message bar starts collapsed at height 0.
			ll_message.measure(0, 0);
			ll_message.getMeasuredHeight();
			int height = 0;
			ll_message.setLayoutParams(
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height)
					);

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
	
	private void searchProximityByType(boolean bRefreshed){
		// The bounds are reset on every search, so the span covers only what this search draws.
		minLatitude  = Integer.MAX_VALUE;
		maxLatitude  = Integer.MIN_VALUE;
		minLongitude = Integer.MAX_VALUE;
		maxLongitude = Integer.MIN_VALUE;
		drawSeekCircle(true);
		
		Set<ProximityLayerType> placesSet = new HashSet<ProximityLayerType>();
		Set<ProximityLayerType> bikeStationsSet = new HashSet<ProximityLayerType>();
		Set<ProximityLayerType> parkingsSet = new HashSet<ProximityLayerType>();
		
		for (ProximityLayerType proximityType : getEnableLayers()) {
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
		
			manageBikeStationsInMap(bikeStationsSet);
			managePlacesInMap(placesSet);
			manageParkingsInMap(parkingsSet);
			
			// Uses a non-short-circuit OR; both operands are plain booleans, so the result is the
			// same as with ||.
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

					// distanceTo gives metres as a float; the cast truncates, so 1234.9 m is
					// stored as 1234.
					selectedItem.setDistance((int)locationPoint.distanceTo(locationUser));
				}
				
				switch (selectedItem.getProximityFamily()) {
				case PLACES:
					// The selected id goes into the set of its family; STREET items are drawn but
					// are not recorded in any set.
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
				case STREET:
					createProximityMarkerItem(selectedItem, ProximityFamily.STREET);
					break;
				default:
					break;
				}
				
				// Coordinates are stored as integer microdegrees, so 45.188529 becomes 45188529;
				// the int cast drops any digits past the sixth decimal place.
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
					// Pads the span by 1000 microdegrees (0.001 degree, roughly 111 m of latitude)
					// on each side, so markers on the edge stay visible after the zoom.
					minLatitude = minLatitude - 1000;
					maxLatitude = maxLatitude + 1000;
					minLongitude = minLongitude - 1000;
					maxLongitude = maxLongitude + 1000;
					// A refresh (GPS update or data reload) leaves the camera alone so that
					// panning by the user is not undone; only a non-refreshing search zooms to the
					// span.
					if (!bRefreshed){
						zoomAnimateToSpan();
					}
					
				}
			}else{
				// The bounds keep their sentinel values unless something widened them after the
				// reset at the top of this method; zoom only when all four were set.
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
			// The Handler binds to the looper of the calling thread; every caller shown here runs
			// on the UI thread. Message 0 is sent 100 ms later rather than at once.
			Handler waithandler = new Handler();
			waithandler.postDelayed(new Runnable() {				
				@Override
				public void run() {
						handler.sendEmptyMessage(0);
				}
			},100);
		}
	}

	// Marks a layer as shown or hidden, then invalidates the map so it redraws with the current
	// set.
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
		
		// The status stays -1 for every marker built here.
		int status = -1;

		// formatage des elements composant le info-bulle
		String sDescription = "";
		oCity oCi;
		
        if(bikestation.getCity() != null){
        	oCi = bikestation.getCity();
        }
        else{
        	// When the station carries no city object, the city is looked up by id; a null result
        	// only drops the city line.
        	oCi = (oCity) DB.getCity(bikestation.getCityId());
        }
		if(oCi != null){
			sDescription += oCi.getName()+"<br>";
		}
		// A negative distance is treated as unknown and left out of the description. Values of
		// 1000 and above show in km with one decimal, so 1534 gives "1.5km" and 850 gives "850m".
		// String.format uses the default locale, so the decimal separator may be a comma.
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
			double d = (double)sumBikesPlaces * Integer.parseInt(context.getString(R.string.level_low_bikestation)) / (double)100;
			String sColor = "<font color='" + mResources.getColor(noStatus ? R.color.text_grey : R.color.text_number_green) + "'><b> ";
			sDescription += context.getString(R.string.bikestation_activity_free_bikes) + ":";
			sDescription += sColor;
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
			// The threshold is a percentage of car capacity: with a capacity of 200 and a level of
			// 10 it is 20.0, so 21 or more free places show green and 20 or fewer show red. The
			// resource must hold an integer, or parseInt throws NumberFormatException.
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
		// The street number is put before the name unless it is null, empty or "0"; for example
		// "12" becomes "12" + separator + name.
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
		// Clears both the marker and the selected item, so the next search does not draw the
		// selection again.
		if(selectedMarkerItem != null) {			
			listMarkerItems.remove(selectedMarkerItem);
			removeMapItem(selectedMarkerItem);
			selectedMarkerItem = null;
			selectedItem = null;
		}
	}

	public void refreshData() {
		// Posted to the UI thread because this may be called from another thread, and the map and
		// views must be touched on the UI thread.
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
				// The search runs again, and the map follows the user, only when
				// refreshUserPosition returns true.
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

	 // Back goes through the same path as an explicit close, so the result code is set either way.
	 @Override
		public void onBackPressed() {
		 finishAndResult();
		}

	 public void finishAndResult(){
		 // Removes this activity's entry, keyed by class name, before finishing.
		 G.del(this.getClass().getName());
		 // A child activity has a parent, and the result must be set there to reach the caller;
		 // result code 40 is always sent with an empty Intent.
		 if (getParent()==null) {
		 		setResult(40, new Intent());
		 	}else{
		 		getParent().setResult(40, new Intent());
		 	}
	 	finish();
		// The transition is applied right after finish() so that it animates this activity's exit.
		AnimationTool.rightTransitionAnimation(activity);
	 }
}
