/*
 * Collects the markers and polyline points of one journey section, then draws them on a GoogleMap
 * and answers later questions about them (bounds, popups, info windows). Callers first call init
 * with the neighbouring sections, then open a path with startNewPath or the four-argument
 * addGeometryPath. Marker, line and geometry calls then append points to that current path while
 * every point also widens a shared bounds builder. drawPolylineOnMap turns each pending path into
 * Polylines, and it can be called again to draw only paths added since. The add*MarkerOnMap hooks
 * do nothing here, so subclasses supply the actual markers through addMarkerOnMap.
 */
package fr.ixsator.android_v2.journey.mapsection;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.disruptions.Diversion;
import fr.ixsator.android_v2.geometry.Geometry;
import fr.ixsator.android_v2.journey.JourneyMapSectionHandler;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.maptool.BalloonV2Factory;
import fr.ixsator.android_v2.maptool.CustomMarker;
import fr.ixsator.android_v2.maptool.MarkerItem;
import fr.ixsator.android_v2.maptool.actions.BalloonAction;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oJourneyDetailedObject;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class JourneyMapBaseSectionHandler implements JourneyMapSectionHandler {

    /**
     * Set only by init; all three stay null until it is called.
     */
    private oJourneyDetailedSection previousSection;
    private oJourneyDetailedSection currentSection;
    private oJourneyDetailedSection nextSection;

    /**
     * Receives every marker and line point. counter records how many were included, because
     * LatLngBounds.Builder.build throws when nothing was included.
     */
    private LatLngBounds.Builder llBoundsBuilder = new LatLngBounds.Builder();
    /**
     * Built once on the first getLatLngBounds call with points, then cached, so points added
     * afterwards do not change the returned bounds.
     */
    private LatLngBounds llBounds = null;
    /**
     * Kept in insertion order: showDeparturePopup uses the first entry and showArrivalPopup the
     * last.
     */
    private List<Marker> markers = new ArrayList<Marker>();
    private BalloonAction[] stopActions;
    private Map<Marker, CustomMarker> customMarkers = new HashMap<>();

    /**
     * One entry per opened path, paired with its path type; entries are never removed.
     */
    private List<Pair<PolylineOptions, String>> plOptionsList = new ArrayList<>();
    /**
     * Path that currently receives points. It is null until a path is opened, and points added
     * before that only affect the bounds.
     */
    private PolylineOptions plOptions = null;
    private PolylineOptions plOptionsDiversion = new PolylineOptions();
    /**
     * Index-aligned with plOptionsList. drawPolylineOnMap uses its size to skip paths already
     * drawn, so it must get exactly one entry per path.
     */
    private List<Pair<Polyline, String>> polyLineList = new ArrayList<>();
    /**
     * Secondary pieces of a split path; the Integer is the index in polyLineList of their main
     * line.
     */
    private List <Pair<Polyline, Integer>> polySubLineList = new ArrayList<>();
    private Polyline polyLineDiversion = null;
    private int counter = 0;

    protected SmartmovesDB DB;
    protected Context context;

    public JourneyMapBaseSectionHandler(Context context) {
        this.DB = G.app.getDB();
        this.context = context;
    }

    @Override
    public void init(oJourneyDetailedSection previous, oJourneyDetailedSection current, oJourneyDetailedSection next, BalloonAction[] stopActions) {
        this.previousSection = previous;
        this.currentSection = current;
        this.nextSection = next;
        this.stopActions = stopActions;
    }

    @Override
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    protected oJourneyDetailedSection getPreviousSection() {
        return previousSection;
    }

    protected oJourneyDetailedSection getCurrentSection() {
        return currentSection;
    }

    protected oJourneyDetailedSection getNextSection() {
        return nextSection;
    }

    /**
     * Registers a marker the handler owns, extends the bounds and, when drawLine is set and a path
     * is open, also makes the marker position a vertex of the current path.
     */
    protected void addMarker(Marker m, boolean drawLine) {
        markers.add(m);
        counter++;
        llBoundsBuilder = llBoundsBuilder.include(m.getPosition());
        if (drawLine && plOptions != null){
            plOptions.add(m.getPosition());
        }

    }

    @Override
    public void addDepartureMarkerOnMap(GoogleMap map, oJourneyDetailedObject departure, MarkerType markerType, boolean visible, boolean drawLine) {
        // do nothing
    }

    @Override
    public void addArrivalMarkerOnMap(GoogleMap map, oJourneyDetailedObject arrival, MarkerType aDefault, boolean visible, boolean drawLine) {
        // do nothing
    }

    @Override
    public void addStepMarkerOnMap(GoogleMap map, oJourneyDetailedObject step, MarkerType aDefault, boolean visible, boolean drawLine) {
        // do nothing
    }

    @Override
    public boolean manageMarker(Marker marker) {
        return markers.contains(marker);
    }

    @Override
    public void drawPolylineOnMap(GoogleMap map) {
        // Only indexes at or beyond polyLineList.size() are drawn. With 3 paths and 2 already
        // drawn, only index 2 is added.
        for (int i = 0; i < plOptionsList .size(); i++) {
            if (polyLineList.size() <= i) {
                PolylineOptions plOptions = plOptionsList.get(i).first;
                String pathType =  plOptionsList.get(i).second;
                if (plOptions.getPoints().size() > 0) {
                    // a (0,0) point splits the path into a main line and sub lines
                    LatLng zero = new LatLng(0.0, 0.0);
                    // Example: points A,B,(0,0),C,D,(0,0),E give a main line A-B in polyLineList
                    // and sub lines C-D and E in polySubLineList, both tagged with the main line's
                    // index. A leading (0,0) makes the main line empty.
                    if (plOptions.getPoints().contains(zero)){
                        List<PolylineOptions> listPolylineOptions = new ArrayList<>();
                        PolylineOptions plO = new PolylineOptions().color(plOptions.getColor());
                        for (int j = 0; j < plOptions.getPoints().size(); j++){
                            LatLng item = plOptions.getPoints().get(j);
                            if (item.equals(zero)){
                                listPolylineOptions.add(plO);
                                plO = new PolylineOptions().color(plOptions.getColor());
                            }
                            else{
                                plO.add(item);
                            }
                        }
                        listPolylineOptions.add(plO);
                        int count = 0;
                        int index = 0;
                        for (PolylineOptions plOpt : listPolylineOptions) {
                            if (count == 0) {
                                polyLineList.add(new Pair<Polyline, String>(map.addPolyline(plOpt), pathType));
                                // Recorded before the sub lines of the same path are added so they
                                // can point back to this main line.
                                index = polyLineList.size() - 1;
                            } else {
                                polySubLineList.add(new Pair<>(map.addPolyline(plOpt), index));
                            }
                            count++;
                        }
                    }
                    else{
                        polyLineList.add(new Pair<Polyline, String>(map.addPolyline(plOptions), pathType));
                        Logger.getLogger().d("drawPolylineOnMap", "i=" + i + " -> " + plOptions.getPoints().toString());
                    }
                }
                else {
                    //avoid IndexOutOfBounds
                    Logger.getLogger().d("JMBSH", "no points !");
                    // Null placeholder keeps polyLineList aligned with plOptionsList so the path
                    // is not retried on the next call.
                    polyLineList.add(new Pair<Polyline, String>(null, pathType));
                }
            }
        }
        // Diversion is drawn once. Points added to plOptionsDiversion after it exists are not
        // shown.
        if (polyLineDiversion == null) {
            if (plOptionsDiversion.getPoints().size() > 0) {
                polyLineDiversion = map.addPolyline(plOptionsDiversion);
            }
        }
    }

    @Override
    public void startNewPath(String pathType){
        // Later points go to this fresh path; the previous path keeps its points and stays queued
        // for drawing.
        plOptions = new PolylineOptions();
        plOptionsList.add(new Pair<PolylineOptions, String>(plOptions, pathType));
    }

    @Override
    public List<Pair<Polyline, String>> getPolylines() {
        return polyLineList;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Pair<Polyline, Integer>> getSubPolylines(){
        return polySubLineList;
    }

    @Override
    public List<Pair<Polyline, Integer>> getSubPolylines(int index){
        List <Pair<Polyline, Integer>> pSubLineList = new ArrayList<>();
        for(Pair<Polyline, Integer> subLine : polySubLineList){
            if (subLine.second == index){
                pSubLineList.add(subLine);
            }
        }
        return pSubLineList;
    }

    @Override
    public Polyline getPolylineDiversion() {
        return polyLineDiversion;
    }

    @Override
    public Map<Marker, CustomMarker> getCustomMarkers() {
        return customMarkers;
    }

    @Override
    public LatLngBounds getLatLngBounds() {
        if(llBounds == null && counter > 0) {
            llBounds = llBoundsBuilder.build();
        }
        return llBounds;
    }

    @Override
    public LatLng showDeparturePopup() {
        LatLng position;
        if(!markers.isEmpty()) {
            Marker m = markers.get(0);
            m.showInfoWindow();
            position = m.getPosition();
        } else {
            position = null;
        }
        return position;
    }

    @Override
    public LatLng showArrivalPopup() {
        LatLng position;
        if(!markers.isEmpty()) {
            Marker m = markers.get(markers.size() - 1);
            m.showInfoWindow();
            position = m.getPosition();
        } else {
            position = null;
        }
        return position;
    }

    @Override
    public Class<? extends AppActivity> onDepartureSelected(Bundle bundle) {
        return null;
    }

    @Override
    public Class<? extends AppActivity> onArrivalSelected(Bundle bundle) {
        return null;
    }

    @Override
    public boolean onDepartureActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onArrivalActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public View getInfoContents(Marker m) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker m) {
        CustomMarker cm = getCustomMarker(m);
        return cm == null ? null : BalloonV2Factory.getView(context, cm);
    }

    @Override
    public CustomMarker getCustomMarker(Marker m) {
        return customMarkers.get(m);
    }

    protected void addMarkerOnMap(GoogleMap map, oJourneyDetailedObject step, MarkerType markerType, boolean visible, boolean drawLine) {
        addMarkerOnMap(map, step, 1.0, markerType, visible, drawLine);
    }

    /**
     * Looks up name, city and icon through getODInfos, builds the marker, then registers it both
     * in markers and in customMarkers.
     */
    protected void addMarkerOnMap(GoogleMap map, oJourneyDetailedObject step, double scale, MarkerType markerType, boolean visible, boolean drawLine) {
        Logger.getLogger().d(getClass().getSimpleName(), "adding marker " + markerType + (visible ? " visible" : " invisible") + " stepId: " + step.getId());

        String[] infos = getODInfos(step, markerType);

        MarkerOptions options = new MarkerOptions()
                .position(Tools.getLatLng(step.getLatitude(), step.getLongitude()))
                .title(infos[0])
                .snippet(infos[1]);

        // infos[2] carries the icon resource id as text; -1 means no icon, so the map's default
        // marker is kept.
        int iconId = Integer.parseInt(infos[2]);
        if(iconId != -1) {
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), iconId);
            if (bmp != null && scale != 1.0) {
                // Example: a 48x40 bitmap at scale 0.5 becomes 24x20. Math.max keeps each side at
                // least 1 pixel for very small scales.
                bmp = Bitmap.createScaledBitmap(bmp, Math.max(1, (int) Math.round(bmp.getWidth() * scale)), Math.max(1, (int) Math.round(bmp.getHeight() * scale)), true);
            }
            options.icon(BitmapDescriptorFactory.fromBitmap(bmp));
        }

        options.visible(visible);

        BalloonAction[] actions = null;
        boolean isCentered = false;

        // These resource flags decide whether the icon is anchored at its centre instead of the
        // default bottom centre. isCentered passes that choice on to the balloon item.
        boolean flatStartStopMarker =  context.getResources().getBoolean(R.bool.specific_project_journey_flat_departure_and_arrival);
        boolean flatInterMarker = context.getResources().getBoolean(R.bool.specific_project_flat_stops);
        switch (markerType) {
            case DEFAULT:
            case FAVORITE:
                if (flatInterMarker) {
                    options.anchor(0.5f, 0.5f);
                    isCentered = true;
                }
                break;
            case DEPARTURE:
            case ARRIVAL:
                if (flatStartStopMarker){
                    options.anchor(0.5f, 0.5f);
                    isCentered = true;
                }
                break;
        }

        // type 1 is a stop
        if(step.getType() == 1) {
            actions = stopActions;
        } else if(markerType != MarkerType.DEPARTURE && markerType != MarkerType.ARRIVAL) {
        }

        Marker m = map.addMarker(options);
        // Every marker item is built with ProximityFamily.STOPS, whatever the object type.
        MarkerItem mItem = new MarkerItem(iconId, m.getPosition(), m.getTitle(), m.getSnippet(), ProximityFamily.STOPS, step.getId(), -1);
        mItem.setCentered(isCentered);
        CustomMarker cm = new CustomMarker(m, false, mItem, actions);
        addMarker(m, drawLine);
        customMarkers.put(m, cm);
    }

    @Override
    public void addGeometryPath(GoogleMap map, Geometry geometry) {
        if (geometry != null && plOptions != null) {
            List<LatLng> route = geometry.getGeometryRoute();
            for (LatLng point : route) {
                plOptions.add(point);
            }
        }

    }

    @Override
    public void addGeometryPath(GoogleMap map, Geometry geometry, int color, String pathType) {
        if (geometry != null) {
            plOptions = new PolylineOptions();
            plOptionsList.add(new Pair<PolylineOptions, String>(plOptions, pathType));

            List<LatLng> route = geometry.getGeometryRoute();
            for (LatLng point : route) {
                plOptions.add(point);
            }
            plOptions.color(color);
        }

    }

    @Override
    public void addDiversionPath(GoogleMap map, Diversion diversion) {
        if (diversion != null) {
            List<LatLng> route = diversion.getDiversionRoute();
            for (LatLng point : route) {
                plOptionsDiversion.add(point);
            }
        }
    }

    /**
     * Like addMarker but without a marker: the point counts for bounds and the path, yet popups
     * and manageMarker never see it.
     */
    protected void addLineOnMap(GoogleMap map, oJourneyDetailedObject step, boolean drawLine) {
        LatLng latLng = Tools.getLatLng(step.getLatitude(), step.getLongitude());
        counter++;
        llBoundsBuilder = llBoundsBuilder.include(latLng);
        if (drawLine && plOptions != null){
            plOptions.add(latLng);
        }

    }

    /**
     * Returns {name, city name, icon id as string} by looking the object up by its numeric type.
     * For an unhandled type or a failed lookup, name stays empty and the city is looked up with id
     * 0. The icon stays -1 unless DEPARTURE or ARRIVAL overrides it.
     */
    protected String[] getODInfos(oJourneyDetailedObject journeyDetailedObject, MarkerType markerType) {
        String sName = "";
        String sCity = "";
        int nCityId = 0;
        int iIcon = -1;

        switch (journeyDetailedObject.getType()) {
            case 1:
                oStop oSt = (oStop) DB.getStop(journeyDetailedObject.getId());
                if (oSt != null) {
                    nCityId = oSt.getCityId();
                    sName = oSt.getLogicalName();
                }
                // Stops take their icon from the marker type's colour value, used here as a
                // drawable id.
                iIcon = markerType.getColor();
                break;
            case 3:
            case 7:
                oStreet oStr = (oStreet) DB.getStreet(journeyDetailedObject.getId());
                if (oStr != null) {
                    nCityId = oStr.getCityId();
                    sName = oStr.getName();
                }

                iIcon = R.drawable.poi_stop_map;
                break;
            case 6:
                oStop oLo = (oStop) DB.getStopByLogical(journeyDetailedObject.getId());
                if (oLo != null) {
                    nCityId = oLo.getCityId();
                    sName = oLo.getLogicalName();
                }
                iIcon = R.drawable.poi_stop_map;
                break;
            case 2:
            case 8:
            case 9:
                // Tries parking, then bike station, then place with the same id. The first match
                // sets name, city and icon; if none match, the icon stays -1.
                oParking parking = DB.getParking(journeyDetailedObject.getId());
                if(parking != null) {
                    nCityId = parking.getCityId();
                    sName = parking.getName();
                    iIcon = R.drawable.poi_parking_map;
                }
                else {
                    oBikeStation bikeStation = DB.getBikeStation(journeyDetailedObject.getId());
                    if (bikeStation != null){
                        nCityId = bikeStation.getCityId();
                        sName = bikeStation.getName();
                        iIcon = R.drawable.poi_bike_station_map;
                    }
                    else {
                        oPlace oPl = (oPlace) DB.getPlace(journeyDetailedObject.getId());
                        if (oPl != null) {
                            nCityId = oPl.getCityId();
                            sName = oPl.getName();
                            iIcon = oPl.getMapIcon();
                        }
                    }
                }

                break;
        }

        // Departure and arrival always use the marker type's icon, even over parking or place
        // icons.
        if (markerType == MarkerType.DEPARTURE || markerType == MarkerType.ARRIVAL) {
            // override icone with a colored one
            iIcon = markerType.getColor();
        }

        oCity oCi = (oCity) DB.getCity(nCityId);
        if (oCi != null) {
            sCity = oCi.getName();
        }

        return new String[]{
                sName,
                sCity,
                String.valueOf(iIcon)
        };
    }
}
