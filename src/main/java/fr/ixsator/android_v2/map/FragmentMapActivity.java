/*
 * Hosts a map view and acts as the base activity for map screens, giving subclasses shared helpers
 * for the user's position, markers, journeys and favorites. Each lifecycle callback is forwarded
 * to the app-wide G.app registry, to the analytics helper and, when a subclass has assigned it, to
 * mapView. The user's position is read from G.app and drawn as a marker, with an optional accuracy
 * circle and heading arrow, while other items live in mapItems as CustomMarker wrappers that the
 * find and remove helpers search. Selecting an item, a long-touched address or the user's own
 * position saves an oJourney and opens JourneyActivity with that journey's id. Static helpers load
 * proximity items and favorites from the database by family and id, and they add favorites at once
 * but remove them only after the user confirms in a dialog.
 */
package fr.ixsator.android_v2.map;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.accessibility.InputMethodHelper;
import fr.ixsator.android_v2.analytics.GAHelper;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.api.events.OnMapLongTouchListener;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.Define;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.dialog.DialogYesNo;
import fr.ixsator.android_v2.favorites.OnFavoriteToggleListener;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.journey.JourneyActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.maptool.CustomMarker;
import fr.ixsator.android_v2.maptool.EventAwareMapView;
import fr.ixsator.android_v2.maptool.MarkerItem;
import fr.ixsator.android_v2.maptool.actions.BalloonAction;
import fr.ixsator.android_v2.maptool.actions.BalloonImageAction;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oFavoriteBikeStation;
import fr.ixsator.android_v2.object.oFavoriteParking;
import fr.ixsator.android_v2.object.oFavoritePlace;
import fr.ixsator.android_v2.object.oFavoriteStop;
import fr.ixsator.android_v2.object.oFavoriteStreet;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.synchronize.MemberJourneyTracking;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.DataTool;
import fr.ixsator.android_v2.tool.DialogBox;
import fr.ixsator.android_v2.tool.GeocoderTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Permission;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jsoup.Jsoup;

/**
 * Subclasses are expected to assign gMap and mapView and may override isRouteDisplayed,
 * getMapActivityType and the two center-button hooks, whose defaults here are false, -1 and empty
 * bodies.
 */
public class FragmentMapActivity extends FragmentActivity {

    private static final String TAG = FragmentMapActivity.class.getSimpleName();

    /**
     * The camera, marker and circle helpers below call this without a null check, apart from the
     * addMarker call in drawUserPosition, so it must be set before they run.
     */
    protected GoogleMap gMap;

    protected EventAwareMapView mapView;
    /**
     * The one marker for the user's position; drawUserPosition replaces it and findMapItem matches
     * against it by marker id.
     */
    protected Marker userMarker;
    protected Circle userCircle;
    /**
     * refreshUserPosition sets this after each redraw to the marker's new position, or to the new
     * fix when no marker could be added.
     */
    protected LatLng userLastGeoPoint;
    /**
     * refreshUserPosition sets this to the marker's previous position whenever the position
     * changes.
     */
    protected LatLng userSecondToLastGeoPoint;
    /**
     * Read from a boolean resource in onCreate.
     */
    protected boolean flatStopMarker;

    protected boolean isSatellite;

    /**
     * Markers placed on the map through this class; the removal helpers take a marker off the map
     * and out of this list together, so the two stay in step.
     */
    protected List<CustomMarker> mapItems = new ArrayList<CustomMarker>();

    /**
     * Shared by all instances; the click casts the clicked view's context to Activity, so the
     * balloon must be inflated in an Activity, and it starts a new journey with the user's
     * position as the departure.
     */
    protected static final BalloonImageAction userPositionGoFromAction = new BalloonImageAction(R.layout.mapproximity_activity_action, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendJourneyFromUserPosition((Activity) v.getContext(), true);
        }
    }, R.drawable.iti_from);

    /**
     * Same as the departure action, but passes false so the user's position becomes the journey's
     * arrival.
     */
    protected static final BalloonImageAction userPositionGoToAction = new BalloonImageAction(R.layout.mapproximity_activity_action, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendJourneyFromUserPosition((Activity) v.getContext(), false);
        }
    }, R.drawable.iti_to);

    /**
     * Attached to the temporary CustomMarker that findMapItem builds for the user's marker.
     */
    protected static BalloonAction[] userActions = new BalloonAction[]{userPositionGoFromAction, userPositionGoToAction};

    protected boolean trackUserPosition = false;

    private GAHelper gaHelper = null;

    /**
     * Creates the helper on first use, so onCreate, onStart and onStop all report through one
     * instance.
     */
    public GAHelper getGAHelper() {
        if (gaHelper == null) {
            gaHelper = new GAHelper(this);
        }
        return gaHelper;
    }

    /**
     * With the home-as-up resource flag set, the Up button clears every activity G.app tracks and
     * launches HomeActivity; otherwise it acts as Back. Returns true for the Up button and the
     * superclass result for any other item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean onOptionsItemSelectedResult = true;

        if (item.getItemId() == android.R.id.home) {
            // action boutton logo
            if (this.getResources().getBoolean(R.bool.specific_project_back_home_with_home_as_up_indicator_button)) {
                G.app.clearAllActivities();
                IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
            } else {
                onBackPressed();
            }
        } else
            onOptionsItemSelectedResult = super.onOptionsItemSelected(item);


        return onOptionsItemSelectedResult;
    }

    @Override
    protected void onCreate(Bundle arg0) {
        // Registration with G.app follows super.onCreate, and analytics is initialised last, after
        // the map view receives its saved state.
        super.onCreate(arg0);
        G.app.activityCreate(this);
        AppActivity.setActionBarHomeBackground(this);
        flatStopMarker = getResources().getBoolean(R.bool.specific_project_flat_stops);
        // mapView is only forwarded its creation state if a subclass assigned it before calling
        // this method; a MapView needs every lifecycle call forwarded, so the same null check
        // guards each callback below.
        if (mapView != null) {
            mapView.onCreate(arg0);
        }
        getGAHelper().init();
    }

    protected boolean isRouteDisplayed(){
        return false;
    }

    @Override
    public void onResume() {
        // Touch mode is refreshed before the map resumes, and G.app is told about the resume last.
        super.onResume();
        InputMethodHelper.updateTouchModeStatus(this);

        if (mapView != null) {
            mapView.onResume();
        }

        G.app.activityResume(this);
    }

    @Override
    public void onPause() {
        // The map is paused before G.app records the pause.
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
        G.app.activityPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Saves the map view's camera and state into the same bundle that onCreate later hands
        // back to mapView.onCreate.
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so analytics sees each visible session.
        getGAHelper().reportActivityStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        G.app.activityStop(this);
        getGAHelper().reportActivityStop();
    }

    @Override
    public void onDestroy() {
        // The map view is destroyed before the activity is unregistered from G.app.
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
        G.app.activityDestroy(this);
    }

    // UTILS MAP

    public static oPosition getUserPosition() {

        oPosition positionUser = null;

        positionUser = G.app.getLastPosition();
        return positionUser;
    }

    /**
     * The previous distinct position held by G.app; drawUserPosition uses it with the latest
     * position to orient the navigation icon.
     */
    public static oPosition getUserSecondPosition() {

        oPosition secondPositionUser = null;
        secondPositionUser = G.app.getSecondLastDifferentPosition();
        return secondPositionUser;
    }

    /**
     * Centres on the item at the default zoom of 14.
     */
    protected void centerOnItem(IMapProximityItem item) {
        centerOnItem(14, item);
    }


    /**
     * true animates to zoom 14; false passes -1, which moves the camera and keeps the current
     * zoom.
     */
    protected void centerOnItem(boolean hasToZoomAsWell, IMapProximityItem item) {
        if (hasToZoomAsWell) {
            centerOnItem(item);
        } else {
            centerOnItem(-1, item);
        }
    }

    /**
     * A zoom of 0 or more animates both position and zoom; a negative zoom only pans, so callers
     * use -1 to keep the zoom the user chose.
     */
    protected void centerOnItem(float zoom, IMapProximityItem item) {
        if (zoom >= 0) {
            gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(Tools.getPoint(item.getLatitude(), item.getLongitude()), zoom));
        } else {
            gMap.animateCamera(CameraUpdateFactory.newLatLng(Tools.getPoint(item.getLatitude(), item.getLongitude())));
        }
    }

    /**
     * Centres on the user at the default zoom of 14.
     */
    protected void centerOnUser() {
        centerOnUser(14);
    }

    /**
     * true zooms to 14, and false passes -1 to pan without changing the zoom.
     */
    protected void centerOnUser(boolean hasToZoomAsWell) {
        if (hasToZoomAsWell) {
            centerOnUser();
        } else {
            centerOnUser(-1);
        }
    }

    /**
     * Same zoom rule as centerOnItem; needs getUserPosition to return a position and gMap to be
     * set.
     */
    protected void centerOnUser(int zoom) {
        oPosition positionUser = getUserPosition();

        if (zoom >= 0) {
            gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(Tools.getPoint(positionUser.getLatitude(), positionUser.getLongitude()), zoom));
        } else {
            gMap.animateCamera(CameraUpdateFactory.newLatLng(Tools.getPoint(positionUser.getLatitude(), positionUser.getLongitude())));
        }
    }

    /**
     * The radius is in metres: the fix accuracy cut to an int, or 200 when the accuracy is 0 or
     * below. An accuracy of 35.7 gives a 35 m circle. The new circle is stored in userCircle
     * without removing any earlier one, so callers clear the old circle first.
     */
    protected void drawUserCircle(oPosition positionUser) {

        userCircle = gMap.addCircle(new CircleOptions()
                .center(Tools.getPoint(positionUser.getLatitude(), positionUser.getLongitude()))
                .radius(positionUser.getAccuracy() > 0 ? (int) positionUser.getAccuracy() : 200)
                .fillColor(getResources().getColor(R.color.circle_user_position_fill))
                .strokeColor(getResources().getColor(R.color.circle_user_position_stroke)));
    }

    /**
     * Setting the field to null after removal makes repeated calls no-ops.
     */
    protected void removeUserCircle() {
        if (userCircle != null) {
            userCircle.remove();
            userCircle = null;
        }
    }

    /**
     * Draws the plain user icon, with no accuracy circle and no heading.
     */
    protected void drawUserPosition(final int mapActivityType) {
        drawUserPosition(mapActivityType, false, false);
    }

    /**
     * The work runs through runOnUiThread because map objects must be changed on the main thread.
     * Called from the main thread, the marker is replaced before this returns; called from another
     * thread, the work is posted and userMarker still holds the old marker until it runs.
     */
    protected void drawUserPosition(final int mapActivityType, final boolean drawCircleAsWell, final boolean useNavigation) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removing first keeps at most one user marker on the map, and removes the circle
                // that belonged to it.
                removeUserPosition();
                // On récupère la position de l'utilisateur pour dessiner un
                // marqueur à cet endroit
                oPosition positionUser = getUserPosition();
                // With no known position, the old marker is already gone and nothing new is drawn.
                if (positionUser == null) {
                    return;
                }

                LatLng geoPointUserPosition = null;

                if (positionUser != null) {
                    geoPointUserPosition = Tools.getPoint(positionUser.getLatitude(), positionUser.getLongitude());
                }

                oPosition secondPositionUser = getUserSecondPosition();
                LatLng geoPointUserSecondPosition = null;

                if (secondPositionUser != null) {
                    geoPointUserSecondPosition = Tools.getPoint(secondPositionUser.getLatitude(), secondPositionUser.getLongitude());
                }

                // Anchoring at 0.5, 0.5 centres the icon on the fix, and a flat marker lies on the
                // map surface, so its rotation follows the map's bearing.
                MarkerOptions markerOptions = new MarkerOptions().position(geoPointUserPosition).anchor(0.5f, 0.5f).flat(true).title(getString(R.string.user_position));

                // Both fixes are projected to screen pixels, and the angle from the previous point
                // to the latest one rotates the navigation icon. Without a previous fix, or with
                // navigation off, the plain icon is used unrotated.
                if (useNavigation && geoPointUserPosition != null && geoPointUserSecondPosition != null) {

                    Point userSecondToLastPoint = gMap.getProjection().toScreenLocation(geoPointUserSecondPosition);
                    Point userLastPoint = gMap.getProjection().toScreenLocation(geoPointUserPosition);

                    markerOptions = markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_navigation)).rotation(Tools.getDegreeAngleFromPoints(userSecondToLastPoint, userLastPoint).floatValue());
                } else {
                    markerOptions = markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map));
                }

                // Ajout du marqueur sur la carte
                if (gMap != null) {
                    userMarker = gMap.addMarker(markerOptions);
                }

                if (drawCircleAsWell) {
                    drawUserCircle(positionUser);
                }
            }
        });
    }

    /**
     * The circle is removed only when a marker existed, because the circle is drawn only after the
     * marker.
     */
    protected void removeUserPosition() {
        if (userMarker != null) {
            userMarker.remove();
            userMarker = null;
            removeUserCircle();
        }
    }

    /**
     * Redraws without a circle or heading arrow.
     */
    protected boolean refreshUserPosition(final int mapActivityType) {
        return refreshUserPosition(mapActivityType, false, false);
    }

    /**
     * Returns false when there is no fix or the fix equals the marker's current position, compared
     * as exact doubles. For example, a marker at 48.85, 2.35 and a fix at 48.85, 2.35 cause no
     * redraw. Without a marker yet, a redraw always happens. On a change, the old marker position
     * is kept as the second-to-last point before the marker is redrawn.
     */
    protected boolean refreshUserPosition(final int mapActivityType, final boolean drawCircleAsWell, final boolean useNavigation) {

        oPosition positionUser = getUserPosition();
        if (positionUser == null) {
            return false;
        }
        boolean refreshRequired = true;
        LatLng newGeoPoint = Tools.getPoint(positionUser.getLatitude(), positionUser.getLongitude());

        if (userMarker != null) {

            LatLng oldGeoPoint = userMarker.getPosition();

            if (newGeoPoint.latitude == oldGeoPoint.latitude && newGeoPoint.longitude == oldGeoPoint.longitude) {
                refreshRequired = false;
            } else {
                refreshRequired = true;
            }

            if (refreshRequired) {
                userSecondToLastGeoPoint = oldGeoPoint;
            }

        }

        if (refreshRequired) {
            // On a eu une/des mise à jour de position, le marqueur doit être
            // replacé
            drawUserPosition(mapActivityType, drawCircleAsWell, useNavigation);
            // userMarker is read right after drawUserPosition, so the posted-work case described
            // there decides which marker is seen here; the new fix is used when no marker is
            // present.
            if (userMarker != null) {
                userLastGeoPoint = userMarker.getPosition();
            } else {
                userLastGeoPoint = newGeoPoint;
            }
        }

        return refreshRequired;
    }

    /**
     * The description is parsed as HTML and only its text goes into the snippet, so markup such as
     * the <br> tags added for long-touch markers does not appear. A resource id of 0 or below
     * keeps the default marker icon.
     */
    protected MarkerOptions getNewMarker(int drawableResId, int mapActivityType, LatLng point, String title, String description) {

        MarkerOptions res = new MarkerOptions();
        res = res.position(point).title(title).snippet(Jsoup.parse(description).text());
        if (drawableResId > 0) {
            res = res.icon(BitmapDescriptorFactory.fromResource(drawableResId));
        }
        return res;
    }

    /**
     * Lets the map view take focus and clicks again after disableMap.
     */
    protected void enableMap() {
        mapView.setFocusable(true);
        mapView.setClickable(true);
    }

    protected void disableMap() {
        mapView.setFocusable(false);
        mapView.setClickable(false);
    }

    /**
     * The item's family ordinal is mapped to a journey point type, and Integer.MIN_VALUE as the
     * default marks families with no mapping, for which nothing happens. The item's city is used,
     * or the database city with id 0 when the item has none. A new journey with only the departure
     * or only the arrival filled is saved, and its id is sent to JourneyActivity. The context must
     * be an Activity, because of the casts.
     */
    public static void sendJourney(Context context, IMapProximityItem item, boolean isStart) {

        int journeyStartOrArrivalType = Define.proximityFamilyToPointType.get(item.getProximityFamily().ordinal(), Integer.MIN_VALUE);

        if (journeyStartOrArrivalType != Integer.MIN_VALUE) {

            oCity city = item.getCity();
            if (city == null) {
                city = (oCity) G.app.getDB().getCity(0);
            }

            // Add new journey to DB before jump
            oJourney journey = new oJourney();

            if (isStart) {
                journey.setStartId(item.getId());
                journey.setStartType(journeyStartOrArrivalType);
                journey.setStartName(item.getName());
                journey.setStartCityId(city.getId());
                journey.setStartCityName(city.getName());
            } else {
                journey.setArrivalId(item.getId());
                journey.setArrivalType(journeyStartOrArrivalType);
                journey.setArrivalName(item.getName());
                journey.setArrivalCityId(city.getId());
                journey.setArrivalCityName(city.getName());
            }
            // Saved before its id is read for the extras, so JourneyActivity receives the stored
            // journey.
            journey.save();

            // Call activity

            Intent intentSelectStart = Tools.createIntentByPackage(context, JourneyActivity.class);
            // Clears the shared "new_intent" value held by G before the new screen starts.
            G.set("new_intent", null);
            Bundle infobunbleSelectStart = new Bundle();
            infobunbleSelectStart.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", journey.getId());
            intentSelectStart.putExtras(infobunbleSelectStart);
            ((Activity) context).startActivityForResult(intentSelectStart, 0);
            AnimationTool.leftTransitionAnimation(((Activity) context));
        }
    }

    /**
     * Uses the same family-to-type mapping as sendJourney, but edits the stored journey with this
     * id, also writing coordinates and clearing the street number. It then returns result code 40
     * with the journey id and finishes. When the activity is embedded in a parent activity, the
     * result is set on the parent. If no journey has this id, nothing is changed and the activity
     * stays open.
     */
    protected static void updateAndSendJourney(Context context, IMapProximityItem item, boolean isStart, int journeyId) {

        int journeyStartOrArrivalType = Define.proximityFamilyToPointType.get(item.getProximityFamily().ordinal(), Integer.MIN_VALUE);

        if (journeyStartOrArrivalType != Integer.MIN_VALUE) {

            oCity city = item.getCity();
            if (city == null) {
                city = (oCity) G.app.getDB().getCity(0);
            }

            oJourney journey = (oJourney) G.app.getDB().getJourney(journeyId);

            if (journey != null) {
                if (isStart) {
                    journey.setStartId(item.getId());
                    journey.setStartType(journeyStartOrArrivalType);
                    journey.setStartName(item.getName());
                    journey.setStartCityId(city.getId());
                    journey.setStartCityName(city.getName());
                    journey.setStartLatitude(item.getLatitude());
                    journey.setStartLongitude(item.getLongitude());
                    journey.setStartNumber(null);

                } else {
                    if (journey.isDepartureExist()) {
                    } else {
                    }
                    journey.setArrivalId(item.getId());
                    journey.setArrivalType(journeyStartOrArrivalType);
                    journey.setArrivalName(item.getName());
                    journey.setArrivalCityId(city.getId());
                    journey.setArrivalCityName(city.getName());
                    journey.setArrivalLatitude(item.getLatitude());
                    journey.setArrivalLongitude(item.getLongitude());
                    journey.setArrivalNumber(null);
                }
                G.app.getDB().updateJourney(journey, journeyId);

                Intent intent = new Intent();
                intent.putExtra("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", journey.getId());

                // An embedded child activity's own result would not reach the caller, so the
                // parent's result is set.
                if (((Activity) context).getParent() == null)
                    ((Activity) context).setResult(40, intent);
                else
                    ((Activity) context).getParent().setResult(40, intent);
                ((Activity) context).finish();
                AnimationTool.rightTransitionAnimation(((Activity) context));
            }
        }

    }

    // return IMapProximityItem object must be cast to oStop, oBikeStation, oParking, oStreet, oPlace
    public static IMapProximityItem getIMapProximityItemFromTypeAndId(ProximityFamily proximityType, int objectId, LatLng geoPoint) {

        IMapProximityItem result;
        SmartmovesDB DB = G.app.getDB();
        switch (proximityType) {
            case BIKESTATIONS:
                result = DB.getBikeStation(objectId);
                break;
            case PARKINGS:
                result = DB.getParking(objectId);
                break;
            case STOPS:
                result = (oStop) DB.getStop(objectId);
                break;
            case STREET:
                oStreet street = (oStreet) DB.getStreet(objectId);
                if(geoPoint != null) {
                    street.setLongitude(String.valueOf(geoPoint.longitude));
                    street.setLatitude(String.valueOf(geoPoint.latitude));
                }
                result = street;
                break;
            case PLACES:
            case CARSHARING: {
                result = (oPlace) DB.getPlace(objectId);
                break;
            }
            default:
                result = null;
                break;
        }

        return result;
    }

    // return bool mean add, else mean removed

    @Deprecated
    public static boolean toggleFavorite(ProximityFamily proximityType, int objectId) {
        // Uses the application context held by G.app instead of a caller-supplied one.
        return toggleFavorite(G.app.context, proximityType, objectId, null);
    }

    /**
     * Inverse le statut favori/non-favori
     *
     * @param proximityType
     * @param objectId
     * @param onToggleFavorite Appelé lorsque le statut est inversé
     * @return false si le nouveau statut est non-favori, else true.
     */

    @Deprecated
    public static boolean toggleFavorite(ProximityFamily proximityType, int objectId, final OnFavoriteToggleListener onToggleFavorite) {
        // Uses the application context with the caller's listener, and leaves the coordinates
        // null.
        return toggleFavorite(G.app.context, proximityType, objectId, onToggleFavorite);
    }

    /**
     * Inverse le statut favori/non-favori
     *
     * @param context
     * @param proximityType
     * @param objectId
     * @return false si le nouveau statut est non-favori, else true.
     */

    public static boolean toggleFavorite(Context context, ProximityFamily proximityType, int objectId) {
        // No listener and no coordinates; see the full overload for the add and remove behaviour.
        return toggleFavorite(context, proximityType, objectId, null, null, null);
    }


    /**
     * Inverse le statut favori/non-favori
     *
     * @param context
     * @param proximityType
     * @param objectId
     * @param latitude
     * @param longitude
     * @return false si le nouveau statut est non-favori, else true.
     */

    public static boolean toggleFavorite(Context context, ProximityFamily proximityType, int objectId, String latitude, String longitude) {
        // Coordinates only matter for STREET favorites, where they are copied onto the new
        // favorite.
        return toggleFavorite(context, proximityType, objectId, null, latitude, longitude);
    }

    /**
     * Inverse le statut favori/non-favori
     *
     * @param context
     * @param proximityType
     * @param objectId
     * @param onToggleFavorite Appelé lorsque le statut est inversé
     * @return false si le nouveau statut est non-favori, else true.
     */

    public static boolean toggleFavorite(Context context, ProximityFamily proximityType, int objectId, final OnFavoriteToggleListener onToggleFavorite) {
        // Passes null coordinates, so street favorites keep whatever the favorite object holds by
        // default.
        return toggleFavorite(context, proximityType, objectId, onToggleFavorite, null, null);
    }

    /**
     * The desired status is the opposite of the current one. Adding happens at once: the favorite
     * is inserted with a toast, G.app is asked to synchronise with a per-family code, and the
     * listener gets true before this returns true. Removing only opens a confirmation dialog and
     * returns false at once; the sync call and the listener's false run later, in the dialog's
     * click handler. A family with no case does nothing but still returns true, because
     * isFavoriteExists reports false for it.
     */
    public static boolean toggleFavorite(Context context, ProximityFamily proximityType, int objectId, final OnFavoriteToggleListener onToggleFavorite, String latitude, String longitude) {
        SmartmovesDB DB = G.app.getDB();
        boolean isAdd;
        isAdd = !isFavoriteExists(proximityType, objectId);

        // Without a data connection, an info crouton shows for 1000 ms, nothing changes, and the
        // return value is the current status. For an existing favorite it returns true, so callers
        // cannot tell this apart from a successful add.
        if(!DataTool.checkDataConnectionState(context)){
            Tools.showCroutonInCurrentActivity(R.string.favorite_internet_connection_required, de.keyboardsurfer.android.widget.crouton.Style.INFO, 1000);
            isAdd = isFavoriteExists(proximityType, objectId);
        }else{
            switch (proximityType) {
                case BIKESTATIONS:
                    if (isAdd) {
                        // add to favorites
                        oFavoriteBikeStation fbs = new oFavoriteBikeStation();
                        fbs.setId(objectId);
                        fbs.insertFavoriteWithToast(context, DB);
                        
                        G.app.TO_DELETE_synchronizeFavoriteToServer(2, objectId);
    
                        if (onToggleFavorite != null) {
                            onToggleFavorite.favoriteChanged(true);
                        }
                    } else {
                        // remove from favorites
                        oBikeStation bs = new oBikeStation();
                        bs.setId(objectId);
    
                        final int finalObjectId1 = objectId;
                        DialogBox.buildAlertRemoveFavorite(context, bs, new DialogInterface.OnClickListener() {
    
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                G.app.TO_DELETE_synchronizeFavoriteToServer(7, finalObjectId1);
                                if (onToggleFavorite != null) {
                                    onToggleFavorite.favoriteChanged(false);
                                }
                            }
                        }, null);
                    }
    
                    break;
                case PARKINGS:
                    if (isAdd) {
                        // add to favorites
                        oFavoriteParking fp = new oFavoriteParking();
                        fp.setId(objectId);
                        fp.insertFavoriteWithToast(context, DB);
                        
                        G.app.TO_DELETE_synchronizeFavoriteToServer(2, objectId);
    
                        if (onToggleFavorite != null) {
                            onToggleFavorite.favoriteChanged(true);
                        }
                    } else {
                        // remove from favorites
    
                        oParking p = new oParking();
                        p.setId(objectId);
    
                        final int finalObjectId = objectId;
                        DialogBox.buildAlertRemoveFavorite(context, p, new DialogInterface.OnClickListener() {
    
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                G.app.TO_DELETE_synchronizeFavoriteToServer(7, finalObjectId);
                                if (onToggleFavorite != null) {
                                    onToggleFavorite.favoriteChanged(false);
                                }
                            }
                        }, null);
                    }
                    break;
                case STOPS:
    
                    if (isAdd) {
                        // add to favorites
                        oFavoriteStop fs = new oFavoriteStop();
                        // A stop favorite is built from the full stop row loaded from the
                        // database, not just from the id.
                        fs.setFromStop((oStop) getIMapProximityItemFromTypeAndId(proximityType, objectId, null));
    
                        fs.insertFavoriteWithToast(context, DB);
                        if (onToggleFavorite != null) {
                            onToggleFavorite.favoriteChanged(true);
                        }
                        Logger.getLogger().d(TAG, "toggleFavorite: stop addition ok");
                        
                        G.app.TO_DELETE_synchronizeFavoriteToServer(1, objectId);
    
                    } else {
                        // remove from favorites
    
                        oStop stop = (oStop) DB.getStop(objectId);
                        if (stop != null) {
                            objectId = stop.getLogicalId();
                            final int finalObjectId1 = objectId;
    
                            oFavoriteStop objFavoriteStop = DB.getFavoriteStopByLogicalStopId(objectId);
                            if (objFavoriteStop != null) {
                                DialogBox.buildAlertRemoveFavorite(context, objFavoriteStop, new DialogInterface.OnClickListener() {
    
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        G.app.TO_DELETE_synchronizeFavoriteToServer(6, finalObjectId1);
                                        Logger.getLogger().d(TAG, "toggleFavorite: stop removal ok");
                                        if (onToggleFavorite != null) {
                                            onToggleFavorite.favoriteChanged(false);
                                        }
                                    }
                                }, null);
                            }
                        }
                    }
                    break;
                case CARSHARING:
                case PLACES:
                    if (isAdd) {
                        // add to favorites
                        oFavoritePlace fpl = new oFavoritePlace();
                        fpl.setId(objectId);
                        fpl.insertFavoriteWithToast(context, DB);
                        if (onToggleFavorite != null) {
                            onToggleFavorite.favoriteChanged(true);
                        }
                        
                        G.app.TO_DELETE_synchronizeFavoriteToServer(2, objectId);
    
                    } else {
                        // remove from favorites
    
                        oPlace place = new oPlace();
                        place.setId(objectId);
    
                        final int finalObjectId1 = objectId;
                        DialogBox.buildAlertRemoveFavorite(context, place, new DialogInterface.OnClickListener() {
    
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                G.app.TO_DELETE_synchronizeFavoriteToServer(7, finalObjectId1);
                                if (onToggleFavorite != null) {
                                    onToggleFavorite.favoriteChanged(false);
                                }
                            }
                        }, null);
    
                    }
                    break;
                case STREET:
                    if (isAdd) {
                        // add to favorites
                        oFavoriteStreet fst = new oFavoriteStreet();
                        fst.setId(objectId);
                        // Coordinates are copied only when given, so the two-argument overloads
                        // leave the favorite's own values in place.
                        if(latitude != null)
                            fst.setLatitude(latitude);
                        if(longitude != null)
                            fst.setLongitude(longitude);
                        fst.insertFavoriteWithToast(context, DB);
                        if (onToggleFavorite != null) {
                            onToggleFavorite.favoriteChanged(true);
                        }
                        
                        G.app.TO_DELETE_synchronizeFavoriteToServer(4, objectId);
    
                    } else {
                        // remove from favorites
    
                        oStreet street = new oStreet();
                        street.setId(objectId);
    
                        final int finalObjectId1 = objectId;
                        DialogBox.buildAlertRemoveFavorite(context, street, new DialogInterface.OnClickListener() {
    
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                G.app.TO_DELETE_synchronizeFavoriteToServer(9, finalObjectId1);
                                if (onToggleFavorite != null) {
                                    onToggleFavorite.favoriteChanged(false);
                                }
                            }
                        }, null);
                    }
                    break;
                default:
                    break;
            }
        }

        return isAdd;
    }

    // return true if exists already
    public static boolean isFavoriteExists(ProximityFamily proximityType, int objectId) {

        boolean isAdd = true;
        SmartmovesDB DB = G.app.getDB();
        switch (proximityType) {
            case BIKESTATIONS:
                isAdd = (DB.getFavoriteBikeStation(objectId) == null);
                break;
            case PARKINGS:
                isAdd = (DB.getFavoriteParking(objectId) == null);
                break;
            case STOPS:
                // Stop ids are turned into logical ids when the stop is known; an unknown stop is
                // looked up with the raw id as given.
                oStop stop = (oStop) DB.getStop(objectId);
                if (stop != null) {
                    objectId = stop.getLogicalId();
                    Logger.getLogger().d(TAG, "isFavoriteExists: using logical id: " + objectId);
                } else {
                    Logger.getLogger().d(TAG, "isFavoriteExists: unknown stop: " + objectId);
                }
                isAdd = (DB.getFavoriteStopByItemId(objectId) == null);
                break;
            case CARSHARING:
            case PLACES:
                isAdd = (DB.getFavoritePlace(objectId) == null);
                break;
            case STREET:
                isAdd = (DB.getFavoriteStreet(objectId) == null);
                break;

            // Families without a case count as not favorited.
            default:
                isAdd = true;
                break;
        }

        return !isAdd;
    }

    /**
     * Empty hook for subclasses that show a centre-on-user button.
     */
    protected void addCenterOnUserButton() {
    }

    protected void removeCenterOnUserButton() {
    }

    /**
     * Sets the item's straight-line distance to the user in metres, cut to an int. The item is
     * left unchanged when there is no user fix or either coordinate is null. Item coordinates are
     * strings parsed with Double.parseDouble, so a non-numeric value throws NumberFormatException.
     */
    public static void setDistance(IMapProximityItem item) {
        // Position de l'utilisateur
        oPosition positionUser = null;
        positionUser = getUserPosition();
        Location locationUser = new Location("");

        // Si la position de l'utilisateur est utilisable
        if (positionUser != null && item.getLatitude() != null && item.getLongitude() != null) {
            locationUser.setLatitude(positionUser.getLatitude());
            locationUser.setLongitude(positionUser.getLongitude());

            // Position de l'élément
            Location locationItem = new Location("");
            locationItem.setLatitude(Double.parseDouble(item.getLatitude()));
            locationItem.setLongitude(Double.parseDouble(item.getLongitude()));

            // Distance
            item.setDistance((int) locationItem.distanceTo(locationUser));
        }
    }

    /**
     * Adds a marker for the address found at a long-touched point
     */

    public class PlaceStreetOnLongTouch implements OnMapLongTouchListener {

        private BalloonAction[] balloonActions;
        public CustomMarker addedMarker = null;

        /**
         * The actions are attached to each marker this listener creates.
         */
        public PlaceStreetOnLongTouch(BalloonAction[] balloonActions) {
            this.balloonActions = balloonActions;
        }

        /**
         * Starts a reverse-geocoding task for the touched point and returns false at once; the
         * marker is created later in onPostExecute. Because this is an inner class, the callback
         * works on the enclosing activity's mapItems and gMap.
         */
        @Override
        public boolean onLongTouch(MapView view, final LatLng point) {
            Location location = new Location("");
            location.setLatitude(point.latitude);
            location.setLongitude(point.longitude);

            final SmartmovesDB DB = G.app.getDB();
            GeocoderTool.GetAddressFromLocationAsyncTask getAddressTask = new GeocoderTool.GetAddressFromLocationAsyncTask(view.getContext());

            getAddressTask.setListener(new GeocoderTool.GetAddressAsyncTaskListener<List<oStreet>>() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void onPostExecute(List<oStreet> results) {

                    // Only the first geocoded street is used.
                    if (results != null && results.size() > 0) {

                        oStreet street = results.get(0);

                        // Only one long-touch street marker is kept on the map
                        if(!mapItems.isEmpty()){
                            // The loop breaks right after mapItems.remove, so the iterator never
                            // advances over the changed list, which would throw
                            // ConcurrentModificationException.
                            Iterator<CustomMarker> it = mapItems.iterator();
                            while(it.hasNext()){

                                CustomMarker  item = it.next();
                                if(item != null){
                                    Marker marker = item.getMarkerObject();
                                    if( marker != null && item.getType() == ProximityFamily.STREET && item.isFromLongTouch()){
                                        marker.remove();
                                        mapItems.remove(item);
                                        break;
                                    }
                                }
                            }
                        }

                        // The earlier long-touch marker is already removed at this point, so a
                        // null first result leaves no street marker on the map.
                        if (street == null)
                            Tools.showCroutonInCurrentActivity(R.string.position_outside_perimeter, de.keyboardsurfer.android.widget.crouton.Style.INFO, 1000);
                        else {

                            setDistance(street);

                            // Holds the value setDistance just wrote; when the user position was
                            // unknown, it is whatever the street already carried, and a negative
                            // value leaves the distance line out.
                            int distance = street.getDistance();
                            String sDescription = "";
                            oCity oCi = street.getCity();
                            if (oCi == null)
                                oCi = (oCity) DB.getCity(street.getCityId());

                            if (oCi != null)
                                sDescription += oCi.getName() + "<br>";

                            // 1000 m or more are shown as kilometres with one decimal, and shorter
                            // distances as whole metres: 1234 gives "1.2km<br>", and 850 gives
                            // "850m<br>". String.format uses the default locale, so the decimal
                            // separator can be a comma.
                            if (distance >= 0) {

                                if (distance >= 1000) {
                                    double dDistance = ((double) distance) / 1000;
                                    String sDistance = String.format("%.1f", dDistance);
                                    sDescription += sDistance + "km<br>";
                                } else {
                                    sDescription += Integer.toString(distance) + "m<br>";
                                }
                            }

                            MarkerItem item = new MarkerItem(R.drawable.poi_road_map, point, street.getName(),sDescription, ProximityFamily.STREET, street.getId(), -1);
                            // The marker is added to the map and to mapItems, and it is also
                            // exposed through addedMarker for callers that need the newest
                            // long-touch marker.
                            CustomMarker marker = new CustomMarker(gMap.addMarker(getNewMarker(item.resIcon, getMapActivityType(), item.geoPoint, item.title, item.description)), true, item, balloonActions);
                            mapItems.add(marker);
                            addedMarker = marker;

                            // The info window opens before the camera pans, and the pan keeps the
                            // current zoom.
                            marker.getMarkerObject().showInfoWindow();

                            getUserPosition();

                            gMap.animateCamera(CameraUpdateFactory.newLatLng(item.geoPoint));
                        }
                    }
                    else {
                        Tools.showCroutonInCurrentActivity(R.string.position_outside_perimeter, de.keyboardsurfer.android.widget.crouton.Style.INFO, 1000);
                    }
                }
            });
            getAddressTask.execute(location);
            return false;
        }
    }

    /**
     * A journey id of 0 makes the full overload create and save a new journey.
     */
    public static void sendJourneyFromMapAddress(Context context, oStreet street, boolean isStart) {

        sendJourneyFromMapAddress(context, 0, street, isStart);
    }

    /**
     * Address points always use journey point type 3 and carry the street's coordinates. A
     * positive journeyId edits that stored journey through updateJourney, and otherwise a new
     * journey is saved. JourneyActivity is then opened with the journey id, as sendJourney does.
     * When the street has no city, the database city with id 0 is used.
     */
    public static void sendJourneyFromMapAddress(Context context, int journeyId, oStreet street, boolean isStart) {

        int journeyStartOrArrivalType = 3;

        oCity city = street.getCity();
        if (city == null) {
            city = (oCity) G.app.getDB().getCity(0);
        }

        oJourney journey = null;

        // An existing journey is updated, otherwise a new one is created
        if(journeyId > 0) {
            journey= (oJourney) G.app.getDB().getJourney(journeyId);
        } else {
           journey = new oJourney();
        }

        if (isStart) {

            journey.setStartId(street.getId());
            journey.setStartType(journeyStartOrArrivalType);
            journey.setStartName(street.getName());
            journey.setStartCityId(city.getId());
            journey.setStartCityName(city.getName());

            journey.setStartLongitude(street.getLongitude());
            journey.setStartLatitude(street.getLatitude());

        } else {

            journey.setArrivalId(street.getId());
            journey.setArrivalType(journeyStartOrArrivalType);
            journey.setArrivalName(street.getName());
            journey.setArrivalCityId(city.getId());
            journey.setArrivalCityName(city.getName());

            journey.setArrivalLongitude(street.getLongitude());
            journey.setArrivalLatitude(street.getLatitude());

        }

        if (journeyId > 0) {
            G.app.getDB().updateJourney(journey, journeyId);

        } else
            journey.save();

        // Call activity
        Intent intentSelectStart = Tools.createIntentByPackage(context, JourneyActivity.class);
        G.set("new_intent", null);
        Bundle infobunbleSelectStart = new Bundle();
        infobunbleSelectStart.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", journey.getId());
        intentSelectStart.putExtras(infobunbleSelectStart);
        ((Activity) context).startActivityForResult(intentSelectStart, 0);
        AnimationTool.leftTransitionAnimation(((Activity) context));
    }

    /**
     * Always saves a new journey and opens JourneyActivity. The user's position is set as
     * departure or arrival only when a fix exists, both coordinates are non-zero and the resource
     * integer is above 1; otherwise the journey is saved with neither end set. A fix at latitude 0
     * therefore leaves both ends empty.
     */
    public static void sendJourneyFromUserPosition(Activity act, boolean isStart) {

        oJourney journey = new oJourney();

        int myPositionActived = G.app.getResources().getInteger(R.integer.specific_project_myposition_actived);

        oPosition positionUser = getUserPosition();
        if (positionUser != null && positionUser.getLatitude() != 0 && positionUser.getLongitude() != 0 && myPositionActived > 1)
            journey.setAsMyPosition(act, isStart, positionUser);

        journey.save();
        Intent intentSelectStart = Tools.createIntentByPackage(act, JourneyActivity.class);
        G.set("new_intent", null);
        Bundle infobunbleSelectStart = new Bundle();
        infobunbleSelectStart.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", journey.getId());
        intentSelectStart.putExtras(infobunbleSelectStart);
        act.startActivityForResult(intentSelectStart, 0);
        AnimationTool.leftTransitionAnimation(act);
    }

    public Circle getUserCircle() {
        return userCircle;
    }

    /**
     * Quits after a confirmation dialog.
     */
    public void finishApp() {
        finishApp(true);
    }

    /**
     * endActivityRunnable holds the quit logic. With a dialog, a custom yes/no dialog or a
     * standard alert is shown, depending on a resource flag, and only "yes" quits; "no" just
     * closes the dialog. Without a dialog, it quits at once. Quitting launches the
     * "app_state_background" service entry with 1L before the application finishes.
     */
    public void finishApp(final boolean withAlertDialog) {

        final FragmentMapActivity activity = this;
        final Runnable endActivityRunnable = new Runnable() {

            @Override
            public void run() {
                if (withAlertDialog) {
                    if (getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)) {
                        final DialogYesNo d = new DialogYesNo(activity);
                        d.setActionYes(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                d.getDialog().dismiss();
                                G.app.svc.launch("app_state_background", 1L);
                                G.app.applicationFinish();
                            }
                        });
                        d.show();
                    } else {
                        new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.quit).setMessage(R.string.really_quit)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        G.app.svc.launch("app_state_background", 1L);
                                        G.app.applicationFinish();
                                    }

                                }).setNegativeButton(R.string.no, null).show();
                    }
                } else {
                    G.app.svc.launch("app_state_background", 1L);
                    G.app.applicationFinish();
                }
            }
        };
        // MemberJourneyTracking receives the same runnable for both of its callbacks. When it
        // returns false, it asked nothing, so the runnable runs here straight away.
        boolean isAskingForKeepingTracking = MemberJourneyTracking.askKeepTrackingEnabled(FragmentMapActivity.this, endActivityRunnable, endActivityRunnable);
        if (!isAskingForKeepingTracking) {
            endActivityRunnable.run();
        }
    }

    /**
     * Each CustomMarker is expected to hold a map marker, since getMarkerObject is called without
     * a null check; the list is cleared after all markers leave the map.
     */
    protected void removeMapItems() {
        if (mapItems != null) {
            for (CustomMarker marker : mapItems) {
                marker.getMarkerObject().remove();
            }
            mapItems.clear();
        }
    }

    /**
     * Only the first item with the same object id and type is removed, and the loop breaks at once
     * so the for-each iterator does not continue over the changed list.
     */
    protected void removeMapItem(MarkerItem markerItem) {
        if (mapItems != null) {
            for (CustomMarker mapItem : mapItems) {
                if (mapItem.getObjectid() == markerItem.getObjectId() && (mapItem.getType() == markerItem.getType())) {
                    mapItem.getMarkerObject().remove();
                    mapItems.remove(mapItem);
                    break;
                }
            }
        }
    }

    /**
     * The user's marker is not kept in mapItems, so a new CustomMarker wrapping it with the USER
     * family, ids of -1 and userActions is built on every call; two calls never return the same
     * object. Other markers are matched by the map's marker id string, and null means no match.
     */
    protected CustomMarker findMapItem(Marker marker) {
        if (userMarker != null && userMarker.getId().equals(marker.getId())) {
            return new CustomMarker(userMarker, false, new MarkerItem(-1, userMarker.getPosition(), userMarker.getTitle(), userMarker.getSnippet(), ProximityFamily.USER, -1, -1), userActions);
        } else {
            for (CustomMarker mapItem : mapItems) {
                if (((Marker)mapItem.getMarkerObject()).getId().equals(marker.getId())) {
                    return mapItem;
                }
            }
        }

        return null;
    }

    /**
     * Matches on object id and family, and returns the first hit or null.
     */
    protected CustomMarker findMapItem(MarkerItem markerItem) {
        for (CustomMarker mapItem : mapItems) {
            if (mapItem.getObjectid() == markerItem.getObjectId() && (mapItem.getType() == markerItem.getType())) {
                return mapItem;
            }
        }

        return null;
    }

    /**
     * Logs the searched id and each id checked, then returns the first item matching both id and
     * family, or null.
     */
    protected CustomMarker findMapItemById(int objectId, ProximityFamily markerType) {
        Logger.getLogger().d("||TR||", "Looking for items id : " + objectId);
        for (CustomMarker mapItem : mapItems) {
            Logger.getLogger().d("||TR||", "Marker items id : " + mapItem.getObjectid());
            if (mapItem.getObjectid() == objectId && (mapItem.getType() == markerType)) {
                return mapItem;
            }
        }
        return null;
    }

    /**
     * Default type passed by the long-touch listener to getNewMarker; subclasses may override it.
     */
    protected int getMapActivityType() {
        return -1;
    }

    /**
     * Hands the request code to a new Permission helper bound to this activity.
     */
    public void requestPermission(int permissionRequest){
       Permission permission = new Permission(this);
       permission.requestPermission(permissionRequest);
    }
}
