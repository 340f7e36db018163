package fr.ixsator.android_v2.itinisere.map;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SeekBar;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import fr.ixsator.android_v2.adapter.MapProximitySearchAdapter;
import fr.ixsator.android_v2.adapter.SelectAdapter2;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.api.services.IServiceGpsCallback;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.itinisere.home.HomeActivity;
import fr.ixsator.android_v2.itinisere.settings.SettingsMapProximityActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.MapProximityListActivity;
import fr.ixsator.android_v2.map.MapProximityListScope;
import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.map.ProximityLayerType;
import fr.ixsator.android_v2.map.SmartmovesMapActivity;
import fr.ixsator.android_v2.maptool.MarkerItem;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.settings.Settings;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.settings.SettingsManager;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.ODSelectionWSHelper;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/*
 * Activité affichant les éléments de proximité sur la carte.
 */
 
@SuppressLint({ "InflateParams", "DefaultLocale", "HandlerLeak" })
public class MapProximityActivity extends SmartmovesMapActivity 
	implements OnMapReadyCallback, ODSelectionWSHelper.Delegate, ActionBar.OnNavigationListener, SelectRunnableCallback, IServiceGpsCallback {
	
	private static final String TAG = MapProximityActivity.class.getSimpleName();
	
	private Context context;

	// Extra keys carry the package name so they do not clash with other applications' keys.
	public static final String INTENT_EXTRA_ITEM = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_ITEM";
	public static final String INTENT_EXTRA_ENABLE_LAYERS = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_ENABLE_LAYERS";
	public static final String INTENT_EXTRA_VISIBLE_LAYERS = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_VISIBLE_LAYERS";
	public static final String INTENT_EXTRA_PROXIMITY_TYPES = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_PROXIMITY_TYPES";
	
	public static final String INTENT_EXTRA_MAP_PROXIMITY_ITEMS = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_MAP_PROXIMITY_ITEMS";
	
	// Static reference used when hiding the keyboard from a delayed runnable.
	private  static Activity activity;
	
	// Placeholder row shown in the search list while a search is running.
	private static final oStreet mFakeSearchingItem = new oStreet();
	
	/**
	 * used to track item
	 */
	private static boolean bTracked = false;
	private IMapProximityItem trackedItem;
	/**
	 * used to define the journey id from where this point play a selection role
	 */
	private static int journeyId = 0;
	
	private Handler handler;
	private SeekBar sb_distance;
	private int mSeekBarProgress;
	private Menu mainMenu;

	private ArrayList<MarkerItem> listMarkerItems = new ArrayList<MarkerItem>();
	private Set<Integer> listStopPoints = new HashSet<Integer>();
	private Set<Integer> listPlaces = new HashSet<Integer>(); 
	private Set<Integer> listBikeStations = new HashSet<Integer>();
	private Set<Integer> listParkings = new HashSet<Integer>();
	private List<ProximityLayerType> layers = new ArrayList<ProximityLayerType>();
	
	private SmartmovesDB DB = null;
	private Circle mUserSearchCircle = null;
	
	private IMapProximityItem selectedItem = null;
	private int maxLatitude, minLatitude, maxLongitude, minLongitude;
	
	private SelectAdapter2 mEmptyChoiceAdapter;
	private String sSearchText = "";
	private ArrayList<IMapProximityItem> suggestions = new ArrayList<IMapProximityItem>();
	
	/** Search zone */
	private ODSelectionWSHelper odSelectionWSHelper;
	private ExecutorService threadPoolExecutor = null;
	private Future runningTaskFurure = null;
	private Runnable searchRunnable;
	private boolean bSearchActived = false;
	
	/** Search management */
	private SearchView mSearchView;
	private ListView lv_search;
	private LinearLayout ll_search;
	private MapProximitySearchAdapter mSearchAdapter;
	private ArrayList<Integer> listPointsIdsFromSearch;
	private Handler searchHandler;

	private Marker selectedMarker;
	private MarkerItem selectedMarkerItem;
	
	private boolean trafficolorEnabled;
	
	/******* ActivityMethodes ***********/
	
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			if(requestCode== 0){
				if(resultCode == Activity.RESULT_OK){
					this.finishApp(false);
				}else if (resultCode == 160) {
					if (data != null) {
	    				Bundle infobunble = data.getExtras();
	    				if (infobunble != null) {
	    					int[] extraProximityTypes = infobunble.getIntArray(INTENT_EXTRA_PROXIMITY_TYPES);
	    					if(extraProximityTypes != null){
	    						// Only when the settings screen returns proximity types are the
	    						// layers, the id sets and the map items reset. The selected item
	    						// is read and the search rerun in both cases.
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
								// Action 1 adds the point to the journey and action 2 removes it.
								boolean isAddAction = (action == 1) ? true : false;
								updateAndSendJourney(context, item, isAddAction, journeyId );
							}
						}
						
						// Favourite changes on a place always refresh listPlaces. Otherwise the
						// result code picks the set; 270 and 300 leave it null.
						if(backingClass != null){
						
							Collection<Integer> idsList = null;
							if(backingClass.equals(oPlace.class.getName())){
								idsList = this.listPlaces;
							}else {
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
							
							// The selected marker is redrawn only when the favourite status
							// actually changed.
							if(bundle.getBoolean("favote_status_did_change")){
								this.refreshSelectedMarker(idsList);
							}
						}
					}
				}
			}
			
			// Relayout of the map after any result, whatever its code.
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
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) 
		{
			// Clears the previously inflated menu before inflating again, so items are not added
			// twice.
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
			
			// Layers are rebuilt every time the menu is created, so invalidateOptionsMenu in
			// onActivityResult also refreshes them.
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
			
			// Items that do not set result, such as list, satellite and search, are still passed
			// to the superclass.
			return result || super.onOptionsItemSelected(item);
						
		}
		
		/**
		 * Open the list of POIs
		 * Use the min/max coordinates of the search circle if it exists
		 */
		private void openPOIsList() {
			Bundle infoBundle = new Bundle();
			
			// The bounds come from the search circle when one exists. Otherwise the last stored
			// bounds are reused, which are 0 until a circle has been drawn. The Rect maps
			// bottom/top to min/max latitude and left/right to min/max longitude.
			if(this.mUserSearchCircle != null){
				Rect coords = Tools.getCircleMinMaxCoord(this.mUserSearchCircle, this.gMap);
					this.minLatitude = coords.bottom;
					this.maxLatitude = coords.top;
					this.minLongitude = coords.left;
	    			this.maxLongitude = coords.right;
			}
			
			// Coordinates are kept as integer microdegrees and scaled to degrees here; for example
			// 45188000 becomes 45.188. Min and max are taken again so that a swapped pair still
			// gives a valid range.
			final double minLatInDouble =  (Math.min(this.minLatitude, this.maxLatitude)) / 1E6;
			final double maxLatInDouble = (Math.max(this.minLatitude, this.maxLatitude)) / 1E6;
			final double minLongInDouble =  (Math.min(this.minLongitude, this.maxLongitude)) / 1E6;
			final double maxLongInDouble =  (Math.max(this.minLongitude, this.maxLongitude)) / 1E6;
			
			// The tracked item is the centre only while tracking is on and both coordinates are
			// present. They must be parseable numbers, otherwise parseDouble throws.
			if(MapProximityActivity.bTracked && this.trackedItem !=null && this.trackedItem.getLatitude() != null && this.trackedItem.getLongitude() != null){
					Location locationTracked = new Location("");
					locationTracked.setLatitude(Double.parseDouble(this.trackedItem.getLatitude()));
			        locationTracked.setLongitude(Double.parseDouble(this.trackedItem.getLongitude()));
			        
			        // A non-negative progress limits the list to a radius of ten times the seek
			        // bar progress, so progress 50 gives 500. A negative progress sends
			        // Integer.MAX_VALUE, which means no radius limit.
			        if(this.mSeekBarProgress >= 0)
			        	infoBundle.putSerializable(INTENT_EXTRA_MAP_PROXIMITY_ITEMS, new MapProximityListScope(this.sb_distance.getProgress()*10, locationTracked, minLatInDouble, maxLatInDouble, minLongInDouble, maxLongInDouble ));
					else
						infoBundle.putSerializable(INTENT_EXTRA_MAP_PROXIMITY_ITEMS, new MapProximityListScope(Integer.MAX_VALUE, locationTracked, minLatInDouble, maxLatInDouble, minLongInDouble, maxLongInDouble ));					
			}else if(this.mSeekBarProgress >= 0){
				infoBundle.putSerializable(INTENT_EXTRA_MAP_PROXIMITY_ITEMS, new MapProximityListScope(this.sb_distance.getProgress()*10, null, minLatInDouble, maxLatInDouble, minLongInDouble, maxLongInDouble ));
			}else{
				infoBundle.putSerializable(INTENT_EXTRA_MAP_PROXIMITY_ITEMS, new MapProximityListScope(Integer.MAX_VALUE, null, minLatInDouble, maxLatInDouble, minLongInDouble, maxLongInDouble ));
			}
			
			// No layer is enabled for switching in the list; only the visible layers are passed.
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
				// With no map there is no snapshot, and nothing is shared.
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
			// Every key is reported as handled, so no key reaches the default handling. Back and
			// Escape go through onBackPressed.
			if (keycode == KeyEvent.KEYCODE_BACK ||
					keycode == KeyEvent.KEYCODE_ESCAPE ) {
				this.onBackPressed();
				return true;
			}		
			return true;
		}
		@Override
		public void onResume(){
			super.onResume();
			G.del("new_intent");
			// A selected marker is redrawn on resume with no id set, since favourite status may
			// have changed elsewhere.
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
		
		@SuppressLint("NewApi") 
		private void setupSearchView(MenuItem searchItem) {
			String sHint = "";

			mSearchView.setQueryHint(sHint);
			
			try {
		        // Reaches private SearchView fields by reflection to change the search icon. If
		        // the fields are missing or blocked, the exceptions are ignored and the default
		        // icon stays.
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

					// Hiding the keyboard is delayed by 300 ms after submit. It goes through the
					// static activity reference.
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
					
					if(newText.length() > 0){
						sSearchText = newText;

						// Filler words are removed only when surrounded by spaces, so a word at
						// the start or end of the text is kept. For example, if "x" is in the
						// list, "a x b" becomes "a b".
						if(sSearchText.length() > 1){
						    CharSequence[] words = G.app.context.getResources().getTextArray(R.array.words_to_remove);
						    for(CharSequence word : words){
						        if(sSearchText.contains(" " + word + " ")){
						            sSearchText = sSearchText.replace(" "+ word+ " ", " ");
						        }
						    }
						}
						
						// Collapses the double spaces that removal can leave.
						sSearchText = Tools.removeMultipleWhiteSpaces(sSearchText);
						  
						Tools.getStreetNamePattern(sSearchText);
						Tools.getStreetNumberPattern(sSearchText);
						
						onSearchAction(getResources().getBoolean(R.bool.journey_select_use_ws));
						
					}else{
						// Empty text resets the list to the empty-choice adapter instead of
						// searching.
						lv_search.setAdapter(mEmptyChoiceAdapter);
					}
					// Returning false lets the SearchView keep its default handling of the change.
					return false;
				}		
			});
			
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
			
			mSearchView.setOnSearchClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
				    // The search panel is shown either way. Without suggestions the list is reset
				    // to the empty choice.
				    if(mSearchAdapter != null && suggestions.size()>0){
				    	ll_search.setVisibility(View.VISIBLE);
				    }else{
				    	ll_search.setVisibility(View.VISIBLE);
				    	lv_search.setAdapter(mEmptyChoiceAdapter);			    	
				    }
				}
			});

		}
		
		private boolean useWSAutocompeletion(){
			// Web-service autocompletion needs both the resource flag and data already loaded in
			// the helper.
			return  this.getResources().getBoolean(R.bool.map_proximity_search_use_ws) && this.odSelectionWSHelper.hasData() ;
		}

		private void onSearchAction(boolean hasToUseWebSerice) {
			if(hasToUseWebSerice){
				
				this.onWebServiceSearchAction();
				
			}else{			
			
				bSearchActived = false;
		    	this.ll_search.setVisibility(View.VISIBLE); 
		
				// Any running local task, pending search runnable and web-service request is
				// stopped before a new search starts. This keeps results for older text from
				// replacing newer ones.
				if(this.runningTaskFurure != null){
					this.runningTaskFurure.cancel(true);
				}
				
				if(this.searchRunnable != null){
					searchHandler.removeCallbacks(searchRunnable);
				}
				
				
				odSelectionWSHelper.abortRunningRequest();
			    if(sSearchText.length() > 0 ) {
			    	ArrayList<IMapProximityItem> waitingSuggestions = new ArrayList<IMapProximityItem>();
			    	// While the search runs, the list shows the placeholder street as its only
			    	// row.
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

		// Maps each layer family to a web-service point type: stops 1, places 2, streets 3, bike
		// stations 8, parkings 9. Stops and bike stations are left out when their switch is off;
		// both default to on.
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
					// An inclusive layer needs a numeric target category, otherwise parseInt
					// throws NumberFormatException.
					categories.add(Integer.parseInt(proximityType.getTargetCat()));
				}
			}
			// Returns false when no layer yields a type, and then no network request is sent.
			return (types.isEmpty()) ? false : true;
		}
		
		private void removeSearchedElements(){
			Logger.getLogger().d(getClass().getSimpleName(), "removeSearchedElements()");
			
			// Any street marker from the search is destroyed first.
			if( selectedMarkerItem != null){
				destroyStreetMarker();
			}
			
			if(listPointsIdsFromSearch.size() > 0){
		    	for(int objectIdToRemove : listPointsIdsFromSearch){
		    		// Iterates over a copy so that removing from listMarkerItems inside the loop
		    		// cannot throw ConcurrentModificationException. Every marker with a matching
		    		// object id is removed, not only the first.
		    		for(MarkerItem markerItem : new ArrayList<MarkerItem>(this.listMarkerItems)){
		   	    		if(markerItem.getObjectId() == objectIdToRemove){		 
		    	    		listMarkerItems.remove(markerItem);
		    	    		
		    	    		this.removeMapItem(markerItem);    	    		
		    	    	}
		   	    	}
		    	}
			
		    	listPointsIdsFromSearch.clear();
		    	// The map is redrawn only when search markers were removed.
		    	this.mapView.invalidate();
			}
		}
		
		@Override
		protected boolean isRouteDisplayed() {
			return false;
		}

}
