package fr.ixsator.android_v2.itinisere.map;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import fr.ixsator.android_v2.adapter.SelectAdapter2;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.api.services.IServiceGpsCallback;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.journey.JourneyODHistoryManager;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.map.SmartmovesMapActivity;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.DialogBox;
import fr.ixsator.android_v2.tool.GeocoderTool;
import fr.ixsator.android_v2.tool.ODSelectionWSHelper;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WSHelper;
import fr.ixsator.android_v2.ws.WsUrl;
import java.util.ArrayList;
import org.json.JSONObject;

@SuppressLint({"InflateParams", "DefaultLocale", "HandlerLeak"})
public class MapProximityActivity extends SmartmovesMapActivity implements OnMapReadyCallback, ODSelectionWSHelper.Delegate, ActionBar.OnNavigationListener, SelectRunnableCallback, IServiceGpsCallback {

    private static final String TAG = MapProximityActivity.class.getSimpleName();
    private Context context;

    /** ids of the points added from a search */
    private ArrayList<Integer> listPointsIdsFromSearch;
    private SearchView mSearchView;
    private LinearLayout ll_search;
    private SelectAdapter2 mEmptyChoiceAdapter;
    JourneyODHistoryManager historyManager;

    private SmartmovesDB DB = null;
    private IMapProximityItem selectedItem = null;

    private String sSearchText = "";
    private int itemToFocus;
    private Handler handler;

    /** specific listener because we want specific actions on each family selection */
    private class MapProximityOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Markers from the previous search are removed before this selection adds its own
            // marker and records its id in listPointsIdsFromSearch.
            removeSearchedElements();

            final IMapProximityItem item = (IMapProximityItem) adapterView.getAdapter().getItem(i);
            itemToFocus = item.getId();
            selectedItem = item;
            boolean runSearch = false;

            // The -1 and empty defaults mean "not set": at registration the item id, iType and a
            // street number of 0 are used instead.
            int iType = 0;
            int iHistoryType = -1;
            int iHistoryItemId = -1;
            int iHistoryItemNumber = -1;
            String sHistoryLatitude = "";
            String sHistoryLongitude = "";

            // A family with no case here only gets its history registration, with iType 0, and the
            // search view stays open.
            switch (item.getProximityFamily()) {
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
                    // Stops are recorded in the history under their logical id and type 6, not
                    // under getId() and iType.
                    iHistoryItemId = stop.getLogicalId();
                    iType = 1;
                    iHistoryType = 6;           // Stop
                    computeMinMaxLatLong(item.getLatitude(), item.getLongitude());
                    runSearch = true;
                    break;

                case STREET:
                    final oStreet street = (oStreet) item;
                    // A street with this id gets no marker and no camera move, and is registered
                    // with iType 0.
                    if (street.getId() != -1454554){
                        iType = 3;           // Address
                        final oCity city = (oCity)DB.getCity(street.getCityId());
                        long parentId = street.getId();
                        String parentName = street.getName();
                        String latitude = street.getLatitude();
                        String longitude = street.getLongitude();
                        sHistoryLatitude = latitude;
                        sHistoryLongitude = longitude;
                        // The street number comes from the typed search text. If it fails to
                        // parse, the error is logged and the history keeps number 0.
                        String sStreetNumber = Tools.getStreetNumberPattern(sSearchText);
                        if (sStreetNumber != null && sStreetNumber.length() > 0){

                            try {
                                iHistoryItemNumber = Integer.parseInt(sStreetNumber);
                            } catch (Exception e) {
                                Log.e(TAG, "exception StreetNumber", e);
                            }
                        }

                        // When this flag is false, a street selection only updates the history and
                        // the search view stays open.
                        if (G.app.getResources().getBoolean(R.bool.journey_select_use_ws_address_location)){
                            final GeocoderTool.GetAddressLocationAsyncTask searchLocationAsync = new GeocoderTool.GetAddressLocationAsyncTask(context);
                            searchLocationAsync.setListener(new GeocoderTool.GetAddressAsyncTaskListener<oStreet>() {
                                @Override
                                public void onPreExecute() {
                                }

                                @Override
                                public void onPostExecute(final oStreet result) {
                                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // The dialog is null when this listener is called
                                            // directly with (null, -1) instead of from a button.
                                            if (dialogInterface != null) {
                                                dialogInterface.dismiss();
                                            }
                                            SmartmovesMapActivity.setDistance(result);
                                            createProximityMarkerItem(item, ProximityFamily.STREET);
                                            computeMinMaxLatLong(result.getLatitude(),result.getLongitude());
                                            listPointsIdsFromSearch.add(result.getId());

                                            mSearchView.onActionViewCollapsed();
                                            Tools.hideSoftKeyboard(MapProximityActivity.this,mSearchView);
                                            ll_search.setVisibility(View.GONE);
                                            // The camera moves 100 ms after the search bar is
                                            // hidden, not in the same pass.
                                            mapView.postDelayed(new Runnable() {
                                                public void run() {
                                                    if (result.getLatitude() != null && result.getLongitude() != null) {
                                                        oPosition positionUser = SmartmovesMapActivity.getUserPosition();
                                                        LatLng searchPos = Tools.getPoint(result.getLatitude(), result.getLongitude());
                                                        if ((positionUser != null)) {
                                                            Logger.getLogger().d(getClass().getSimpleName(),"zoom on search result and user position");
                                                            LatLng geoPointUserPosition = Tools.getPoint(positionUser.getLatitude(), positionUser.getLongitude());
                                                            LatLngBounds bounds = null;
                                                            // The bounds span both the search result and the
                                                            // user, with 40 dp of padding, so both stay on
                                                            // screen.
                                                            bounds = LatLngBounds.builder().include(searchPos).include(geoPointUserPosition).build();
                                                            gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds,Tools.convertDpToPixels(MapProximityActivity.this, 40)));
                                                        } else {
                                                            Logger.getLogger().d(getClass().getSimpleName(),"no user position, center on search");
                                                            gMap.animateCamera(CameraUpdateFactory.newLatLng(searchPos));
                                                        }
                                                    } else {
                                                        Logger.getLogger().d(getClass().getSimpleName(), "no coordinates, default zoom");
                                                        // Without coordinates for the result, the map falls
                                                        // back to a fixed span instead of centring.
                                                        zoomAnimateToSpan(2);
                                                    }
                                                }
                                            }, 100);
                                            handler.sendEmptyMessage(0);
                                        }
                                    };
                                    // A street longer than 1000 needs confirmation: the OK button
                                    // runs onClickListener and the change button only closes the
                                    // dialog. A negative length means it is not yet known and is
                                    // fetched first. A length from 0 to 1000 goes straight on.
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
                                                            // If the checked data is null, no dialog and no
                                                            // marker follow.
                                                            JSONObject jTripPoint = WSHelper.getCheckedData(context, json);
                                                            if (jTripPoint != null) {
                                                                if (jTripPoint.has("Length")) {
                                                                    // A non-numeric Length throws. The error is caught
                                                                    // below and only logged, so no marker is placed.
                                                                    street.setLength(Integer.parseInt(jTripPoint.optString("Length")));
                                                                    // The fetched length gets the same 1000 threshold as
                                                                    // a known length. For example, 1500 asks for
                                                                    // confirmation and 800 goes straight on.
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
                                                                    // A response without Length is treated as a short
                                                                    // street.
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
                                                // A failed request is only logged, so the street
                                                // gets no marker.
                                                if (exception != null) {
                                                    Logger.getLogger().e(TAG, "Error waiting for WS response", exception);
                                                }
                                            }
                                        };

                                        // The trip point is requested by the street id as text,
                                        // with the type "Address".
                                        String url = WsUrl.getTripPoint(street.getId() + "", "Address");
                                        // Start HTTP request
                                        Logger.getLogger().d(TAG, "Request url: " + url);
                                        request.request(url);
                                    } else {
                                        onClickListener.onClick(null, -1);
                                    }

                                }
                            });
                            // The task receives the selected street, and onPostExecute takes the
                            // distance and bounds from its result rather than from the selected
                            // street.
                            searchLocationAsync.execute(new oStreet[]{street});
                        }
                    }
                    break;
            }
            // Registration runs right after the tap for every family, even when a street is still
            // being resolved or is never confirmed. For example, a stop with logical id 42 is
            // stored as (42, 6, 0, "", ""), and a street typed as "12 ..." with id 7 is stored as
            // (7, 3, 12, lat, long).
            historyManager.registerODnewUsage(iHistoryItemId != -1 ? iHistoryItemId : item.getId(), iHistoryType != -1 ? iHistoryType : iType, iHistoryItemNumber > 0 ?iHistoryItemNumber : 0, sHistoryLatitude,sHistoryLongitude);
            // Only the synchronous families set runSearch. Streets do their own collapse and
            // camera move once resolved.
            if (runSearch) {
                mSearchView.onActionViewCollapsed();
                Tools.hideSoftKeyboard(MapProximityActivity.this,mSearchView);
                ll_search.setVisibility(View.GONE);
                mapView.postDelayed(new Runnable() {
                    public void run() {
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
            // The adapter is refilled after registration so the most-used list already includes
            // this selection.
            mEmptyChoiceAdapter.clear();
            mEmptyChoiceAdapter.addAll(historyManager.getMostUsedODs());
        }
    }

}
