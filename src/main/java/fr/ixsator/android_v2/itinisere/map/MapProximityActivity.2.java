package fr.ixsator.android_v2.itinisere.map;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import fr.ixsator.android_v2.adapter.MapProximitySearchAdapter;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.api.ISortable;
import fr.ixsator.android_v2.api.services.IServiceGpsCallback;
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
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oExternalTripPoint;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.settings.SettingsManager;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.ODSelectionWSHelper;
import fr.ixsator.android_v2.tool.Phonetic;
import fr.ixsator.android_v2.tool.StoppableRunnable;
import fr.ixsator.android_v2.tool.Tools;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.Future;

/**
 * Map screen that lists nearby items, runs searches and handles marker balloons.
 */
@SuppressLint({ "InflateParams", "DefaultLocale", "HandlerLeak" })
public class MapProximityActivity extends SmartmovesMapActivity implements OnMapReadyCallback,
        ODSelectionWSHelper.Delegate, ActionBar.OnNavigationListener, SelectRunnableCallback, IServiceGpsCallback {

    /*****************
     ** ATTRIBUTES **
     ****************/

    private final String BUNDLE_MAP_DISPLAY_TYPE = "MapDisplayType";

    private static final String TAG = MapProximityActivity.class.getSimpleName();

    private ListView lv_search;
    // Shared placeholder rows shown when the suggestion list is empty: one while searching, one
    // after a search found nothing.
    private static final oStreet mFakeSearchingItem = new oStreet();
    private static final oStreet mFakeNoResultIem = new oStreet();
    private MapProximitySearchAdapter mSearchAdapter;

    private Context context;

    JourneyODHistoryManager historyManager;

    private ImageView ivRefresh = null;
    private Animation rotationAnimation = null;

    // Static, so the values are shared by every instance of this screen. selectType is -1 for
    // normal mode, 0 for departure selection and 1 for arrival selection.
    private static int journeyId = 0;
    private static int selectType = -1;

    private Resources mResources;

    private ArrayList<MarkerItem> listMarkerItems = new ArrayList<MarkerItem>();
    // Object ids of places already loaded. The favorite toggle removes an id here together with
    // its MarkerItem.
    private Set<Integer> listPlaces = new HashSet<>();

    private List<ProximityLayerType> layers = new ArrayList<ProximityLayerType>();
    private int mLimitTo;
    private int mOneLimitTo;
    private SmartmovesDB DB = null;
    private IMapProximityItem selectedItem = null;
    private String sSearchText = "";
    private ArrayList<IMapProximityItem> suggestions = new ArrayList<IMapProximityItem>();
    private boolean bSearchActived = false;
    private ProgressDialog progressDialog;

    private boolean stopDetailsEnabled = false;
    private boolean bMessageDisplayed = false;
    private ArrayList<Integer> listPointsIdsFromSearch = new ArrayList<Integer>();
    private boolean showStopPointMenuItem = true;
    private boolean showPublicPlaceMenuItem = true;
    private IMapProximityItem trackedItem = null;
    private Crouton crouton_loading = null;
    private boolean trafficolorEnabled = false;

    private WizardController wizardController = new WizardController();

    // -1 means no marker is waiting to be focused.
    private int itemToFocus = -1;

    private Marker selectedMarker = null;

    private final BalloonFavoriteImageAction favoriteAction = new BalloonFavoriteImageAction(R.layout.mapproximity_activity_action, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.getLogger().d(getClass().getSimpleName(), "BalloonAction favorite");
            CustomMarker cOverlayItem = (CustomMarker) v.getTag();
            if (cOverlayItem != null) {
                MarkerItem markerItem = cOverlayItem.getMarkerItem();
                if (markerItem != null) {
                    // The favorite state is toggled first, and the returned value drives the
                    // selected state of the button.
                    boolean isAdd = SmartmovesMapActivity.toggleFavorite(MapProximityActivity.this.context, markerItem.getType(), markerItem.getObjectId());
                    IMapProximityItem proximityItem = getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(), markerItem.geoPoint);
                    if (proximityItem != null) {
                        ImageView iv = (ImageView) v.findViewById(R.id.balloon_action_trigger);
                        if (iv != null) {
                            iv.setSelected(isAdd);
                        }
                        // The marker and both caches are dropped before refreshData(), so this
                        // item is not skipped as already shown.
                        removeMapItem(markerItem);
                        listMarkerItems.remove(markerItem);
                        listPlaces.remove(markerItem.getObjectId());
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
                    // This action is only attached to street balloons, hence the cast. An unknown
                    // street is rebuilt from the marker title.
                    oStreet item = (oStreet) getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(),
                            markerItem.geoPoint);
                    if (item == null) {
                        item = new oStreet();
                        item.setName(markerItem.title);
                    }
                    // Coordinates always come from the marker, even for a street found in the DB.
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

    // Both sets are identical. The marker handler chooses between them based on whether the street
    // was added by the user.
    private final BalloonAction[] addressActions = new BalloonAction[] { streetGoFromAction, streetGoToAction, favoriteAction, positionAction };
    private final BalloonAction[] addressFromDbActions = new BalloonAction[] { streetGoFromAction, streetGoToAction, favoriteAction, positionAction };
    
    private final BalloonAction[] stopsActions = new BalloonAction[] { goFromAction, goToAction, showHoursAction, favoriteAction, positionAction };
    private final BalloonAction[] stopsActionsWithStopDetails = new BalloonAction[] { goFromAction, goToAction, showHoursAction, favoriteAction, stopDetailsAction, positionAction };
    private final BalloonAction[] bikeStationActions = new BalloonAction[] { goFromAction, goToAction, favoriteAction, bikeStationDetailsAction, positionAction };
    
    private final BalloonAction[] othersActions = new BalloonAction[] { goFromAction, goToAction, favoriteAction, positionAction };

    private final BalloonAction[] departureActions = new BalloonAction[] { goFromAction };
    private final BalloonAction[] arrivalActions = new BalloonAction[] { goToAction };


    // Long-touch places a street marker with the address actions.
    private SmartmovesMapActivity.PlaceStreetOnLongTouch placeStreetOnLongTouchListener = new SmartmovesMapActivity.PlaceStreetOnLongTouch(
            addressActions);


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

            // Iterates over a copy so that changes to listMarkerItems during the loop cannot break
            // the iteration.
            for (MarkerItem mItem : new ArrayList<MarkerItem>(listMarkerItems)) {
                // Only items without a marker on the map get one. Items already shown are logged
                // and left as they are.
                if (findMapItem(mItem) == null) {

                    MarkerOptions options = getNewMarker(mItem.resIcon, 0, mItem.geoPoint, mItem.title, mItem.description);
                    // Markers default to non-centered. Only flat stop markers are anchored at
                    // their middle (0.5, 0.5) and flagged as centered.
                    mItem.setCentered(false);

                    BalloonAction[] actions = null;
                    // selectType below 0 gives the full action set for the item's family. 0 offers
                    // only "go from" and 1 only "go to". Any other value leaves actions null.
                    if (selectType < 0) {

                        if (mItem.getType() == ProximityFamily.STOPS) {
                            actions = stopDetailsEnabled ? stopsActionsWithStopDetails : stopsActions; 
                            if (flatStopMarker) {									
                                options.anchor(0.5f, 0.5f);
                                mItem.setCentered(true);
                            }
                        }
                        else if (mItem.getType() == ProximityFamily.STREET) {
                        	oStreet street = (oStreet)getIMapProximityItemFromTypeAndId(mItem.getType(), mItem.getObjectId(), mItem.geoPoint);
                        	// Streets not added by the user get addressFromDbActions. Unknown
                        	// streets and user-added ones get addressActions.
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
                    // The pending focus target opens its balloon once and is then reset to -1, so
                    // later refreshes do not reopen or recenter it.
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


            // Reopens the selected item's info window after markers were rebuilt.
            if (selectedItem != null) {
                CustomMarker item = findMapItemById(selectedItem.getId(), selectedItem.getProximityFamily());
                if (item != null) {
                    item.getMarkerObject().showInfoWindow();
                }
            }

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }


            // The map becomes interactive again only after the markers have been placed.
            mapView.setFocusable(true);
            mapView.setClickable(true);
        }
    };

    private final Runnable scheduledProximityRefresh = new Runnable() {
        
        @Override
        public void run() {
            searchProximityByType(false);
        }
    };



    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {

            // Stays false while the query runs and is set to true just before posting.
            // searchHandler uses it to tell "no result" from "still searching" when the list is
            // empty.
            bSearchActived = false;

            List<IMapProximityItem> newFoundItems = new ArrayList<>();
            boolean hasNoLayer = true;

            for (ProximityLayerType proximityType : layers) {
                String catIn, catEx;
                // Exactly one of catIn and catEx receives the layer's target category: it is an
                // exclusion when the layer is target-exclusive and an inclusion otherwise.
                catIn = proximityType.isTargetCatExclusive()?null:proximityType.getTargetCat();
                catEx = proximityType.isTargetCatExclusive()?proximityType.getTargetCat():null;
                switch (proximityType.getFamily()) {
                case PLACES:				
					newFoundItems.addAll(DB.getPlacesByNameAsList(sSearchText, mLimitTo, catIn, catEx));
                	hasNoLayer = false;
					break;
				case STOPS:
					// When the settings switch is off, the layer is skipped and does not clear
					// hasNoLayer. The street search below then falls back to mOneLimitTo.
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
            // Minimum text length before streets are included in the search.
            int length = mResources.getInteger(R.integer.address_length_to_launch_search);
            if (sSearchText.length() >= length) {
            	// Streets are searched only once the text reaches the configured minimum length.
            	// If no layer contributed, mOneLimitTo is used instead of mLimitTo.
            	if (hasNoLayer) {
            		newFoundItems.addAll(DB.getStreetsByNameAsList(sSearchText, mOneLimitTo));
            	} else {
            		newFoundItems.addAll(DB.getStreetsByNameAsList(sSearchText, mLimitTo));
            	}
            }
            Logger.getLogger().d(getClass().getSimpleName(), "search has " + newFoundItems.size() + " items");
            // An empty result for a non-empty text keeps the previous suggestions on screen. Empty
            // text always replaces them, which clears the list.
            if (newFoundItems.size() > 0 || sSearchText.length() == 0) {
                suggestions.clear();
                suggestions.addAll(newFoundItems);
            }

            bSearchActived = true;
            // Results are handed to searchHandler, so the adapter is only touched on the thread
            // that owns that handler.
            searchHandler.sendEmptyMessage(0);
        }
    };

    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            @SuppressWarnings("unchecked")
            ArrayList<IMapProximityItem> clonedSuggestions = (ArrayList<IMapProximityItem>) suggestions.clone();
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
                    // Matches the exact class only. Subclasses and any other IMapProximityItem
                    // type are dropped from the shown list.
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
                // Phonetic ordering is applied only to local results. With web-service
                // autocompletion the order received is kept.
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
            // Reset here so the next empty list shows the searching placeholder until
            // searchRunnable completes again.
            bSearchActived = false;
            // The adapter is created on the first result and reused afterwards.
            if (mSearchAdapter == null) {
                mSearchAdapter = new MapProximitySearchAdapter(MapProximityActivity.this, 0, clonedSuggestions);
                lv_search.setAdapter(mSearchAdapter);
            } else {
                mSearchAdapter.clear();
                mSearchAdapter.addAll(clonedSuggestions);
            }
        }
    };


    /*********
     ** MAP **
     *********/

    private int waitMsTime = 250;

    private final Runnable scheduledZoomAnim = new Runnable() {
        @Override
        public void run() {
            zoomAnimateToSpan(0);
        }
    };

    ArrayList<Object> oldListStops = new ArrayList<Object>();
    ArrayList<Object> oldListBikeStations = new ArrayList<Object>();
    ArrayList<Object> oldListParkings = new ArrayList<Object>();
    ArrayList<Object> oldListPlaces = new ArrayList<Object>();
    ArrayList<Object> oldListStreets = new ArrayList<Object>();

    /*****************
     ** WS SEARCH **
     ****************/
    private HttpAsync wsRequest = null;
    private long wsLastRequestId = System.currentTimeMillis();
    private long wsLastResponseId = -1;
    private Future wsResponseProcessTask = null;
    private StoppableRunnable wsResponseProcessRunnable = null;
    private Timer wsSearchTimer = null;

    private int searchType = 0;

	private Handler selectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 2) {
                mSearchAdapter.clear();
                Logger.getLogger().d(TAG, "Adapter has been cleared");
            }
            // Ignores the message when it has no payload or the search text is only whitespace, so
            // the adapter keeps whatever arg1 left in it.
            if (msg.obj != null && Tools.removeMultipleWhiteSpaces(sSearchText).length() > 0) {
                String sStreet = Tools.getStreetNamePattern(sSearchText);
                ArrayList<ISortable<?, String>> listObj = new ArrayList<ISortable<?, String>>();
                @SuppressWarnings("unchecked")
                ArrayList<Object> listNewObj = (ArrayList<Object>) msg.obj;
                int sizeAdapter = mSearchAdapter.getCount();
                // Walks the current adapter items first, then the new ones. With 3 items already
                // shown and 2 in msg.obj, i runs 0..4: 0-2 come from the adapter and 3-4 from
                // listNewObj[0..1]. When arg1 was 2 the adapter was just cleared, so only the new
                // items are used.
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
                        // Objects of any other class are logged and left out of the merged list.
                        Logger.getLogger().d(TAG, "Ignoring object of class " + o.getClass().getName());
                    }
                }
                // arg2 == 0 requests the phonetic sort against the street-name pattern of the
                // text. History reordering is added only when the external trip planner is off.
                if (msg.arg2 == 0) {
                    Logger.getLogger().d(TAG, "Performing phonetic sort");
                    Phonetic.sortListByPhoneticMatch(listObj, sStreet);
                    if (!getResources().getBoolean(R.bool.externalTripPlanner)) {
						historyManager.reorderODListWithBestEntriesAtFirst(listObj);
					}
                }
                // Use an intermediate list to respect the type of passing arguments
                ArrayList<IMapProximityItem> iMapProximityItems = new ArrayList<IMapProximityItem>();
                for (ISortable<?, String> stringISortable : listObj) {
                    iMapProximityItems.add((IMapProximityItem) stringISortable);
                }
                // Appends to suggestions rather than replacing them. The adapter, by contrast, is
                // cleared and refilled with the full merged list.
                suggestions.addAll(iMapProximityItems);
                mSearchAdapter.clear();
                mSearchAdapter.addAll(iMapProximityItems);

                Logger.getLogger().d(TAG, "Adapter now have " + listObj.size() + " item(s)");
            }
        }

    };

    
}
