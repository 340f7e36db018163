/*
 * Shows one transit line's route for a single direction on a Google map, with a marker per stop,
 * action balloons on those markers, and the current stop's balloon opened. The constructor starts
 * the map, and onMapReady centres it on the user, installs the info window adapter and calls
 * drawPolyLine. When the geometry resource is on, an async task returns itineraries: their
 * polylines are drawn, optionally filtered by journey id, then createStopMarkerItem builds the
 * stop markers and zoomToSpan frames them. Markers share state through listMarkerItems, the
 * inherited mapItems, stopMap and the first and last stops, which refreshSelectedMarker relies on
 * after a favorite toggle.
 */
package fr.ixsator.android_v2.itinisere.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;

import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.favorites.OnFavoriteToggleListener;
import fr.ixsator.android_v2.hour.HourStopActivity;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.itinisere.map.selection.MapSelectionStopActivity;
import fr.ixsator.android_v2.journey.mapsection.SectionType;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.FragmentMapActivity;
import fr.ixsator.android_v2.map.MapProximityActivity;
import fr.ixsator.android_v2.map.OpenBalloonCallback;
import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.map.SmartmovesMapActivity;
import fr.ixsator.android_v2.map.selection.MapSelectionActionCategory;
import fr.ixsator.android_v2.maptool.BalloonV2Factory;
import fr.ixsator.android_v2.maptool.CustomMarker;
import fr.ixsator.android_v2.maptool.EventAwareMapView;
import fr.ixsator.android_v2.maptool.MarkerItem;
import fr.ixsator.android_v2.maptool.actions.BalloonAction;
import fr.ixsator.android_v2.maptool.actions.BalloonFavoriteImageAction;
import fr.ixsator.android_v2.maptool.actions.BalloonImageAction;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineItinerary;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oTransportMode;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.LineItineraryTool;
import fr.ixsator.android_v2.tool.Resizer;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.wrapper.TypedValueWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the map-ready callback for the view it is given and as the balloon callback, so the base
 * class can report when map items are loaded.
 */
public class MapNextSchedulesMap extends FragmentMapActivity implements OnMapReadyCallback, OpenBalloonCallback {
    public final static String TAG = MapNextSchedulesMap.class.getSimpleName();

    /**
     * Padding in degrees added around the marker bounds in zoomToSpan; the bottom gets more room
     * than the top, so the markers sit higher in the framed area.
     */
    public final static double longPadding = 0.01;
    public final static double latTopPadding = 0.01;
    public final static double latBottomPadding = 0.05;

    /**
     * Builds the whole info window for a marker; getInfoContents returning null means an unknown
     * marker falls back to the map's default window.
     */
    private final GoogleMap.InfoWindowAdapter infoWindowAdapter = new GoogleMap.InfoWindowAdapter() {
        @Override
        public View getInfoWindow(Marker marker) {

            View view = null;

            // A null result means the marker is not one of this map's custom markers.
            CustomMarker item = findMapItem(marker);
            if (item == null) {
                return null;
            }

            // Records the item behind the balloon being built, so a later info window click can
            // open the selection panel for it.
            selectedItem = getIMapProximityItemFromTypeAndId(item.getMarkerItem().getType(), item.getMarkerItem().getObjectId(), item.getMarkerItem().geoPoint);

            // The resource flag tells the balloon factory whether the selection panel is used,
            // which also decides in onMapReady whether a window click is handled.
            view = BalloonV2Factory.getView(context, item, context.getResources().getBoolean(R.bool.mapproximity_use_selection_panel));

            if (view != null) {
                // Registers the built view against the marker on the map view, so it knows which
                // marker currently shows which balloon.
                mapView.setMarkerWithInfoWindow(item, view);
            }

            return view;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    };

    private oLineSens objLineSens = null;
    private int lineId;
    private int stopId;
    private int direction;

    /**
     * Polylines currently on the map; clearMapOverlays removes them from the map and empties the
     * list before new ones are drawn.
     */
    private List<Polyline> lastMapOverlays = new ArrayList<Polyline>();
    /**
     * Journey ids used to filter the itineraries; null or empty means every itinerary is drawn.
     */
    private static ArrayList<Integer> journeyIds = null;
    private static String parentName = "";
    /**
     * Date passed with the line and direction to the itinerary task.
     */
    private static String journeyDate = "";

    /**
     * Transport mode id to section type, built lazily on the first call to getSectionTypeForLine.
     */
    private Map<Integer, SectionType> trModeToSectionType = null;
    private oStop firstStop;

    private oStop lastStop;
    /**
     * Marker items in the order they were created; drawPolyLine traces its synchronous polyline
     * through their points.
     */
    private ArrayList<MarkerItem> listMarkerItems = new ArrayList<MarkerItem>();
    private final Activity activity;
    private SmartmovesDB DB = null;
    private Context context;

    /**
     * Set each time a custom info window is built; read by the info window click listener.
     */
    private IMapProximityItem selectedItem = null;
    /**
     * Stops with coordinates from the latest itinerary result, keyed by id, so
     * refreshSelectedMarker can re-create a marker from its stop.
     */
    private Map<Integer, oStop> stopMap = new HashMap<Integer, oStop>();

    /**
     * The database is taken from the global application object, and setUpMap runs last so that
     * every field it relies on is already assigned.
     */
    public MapNextSchedulesMap(EventAwareMapView mapView, Activity activity, int lineId, int stopId, int direction, Context context) {
        this.activity = activity;
        this.mapView = mapView;
        this.lineId = lineId;
        this.stopId = stopId;
        this.direction = direction;
        this.DB = (SmartmovesDB) G.app.getDB();
        this.context = context;
        setUpMap();
    }

    /**
     * Resumes the map view, takes its map, initialises the view with it and then requests the
     * asynchronous map; onMapReady later replaces gMap with the map it receives.
     */
    private void setUpMap() {
        mapView.onResume();
        gMap = mapView.getMap();
        mapView.init(gMap);
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Initialises the Maps library before any camera or bitmap descriptor is created.
        MapsInitializer.initialize(activity);
        this.gMap = map;
        // Starts with the camera on the user position at the zoom read from resources, with no
        // bearing or tilt; zoomToSpan later reframes on the stops.
        oPosition positionUser = getUserPosition();
        float zoom = new TypedValueWrapper(activity).getFloatValue(R.dimen.default_zoom_for_map);
        CameraPosition pos = new CameraPosition(Tools.getPoint(positionUser.getLatitude(), positionUser.getLongitude()), zoom, 0, 0);
        gMap.moveCamera(CameraUpdateFactory.newCameraPosition(pos));
        // Installed before drawing, so any marker shown afterwards goes through the custom balloon
        // builder.
        gMap.setInfoWindowAdapter(infoWindowAdapter);

        // The boolean returned by drawPolyLine is not used here.
        drawPolyLine(lineId, direction);

        // Clicks on an info window are handled only when the selection panel is enabled, and only
        // after a balloon has set selectedItem.
        if(context.getResources().getBoolean(R.bool.mapproximity_use_selection_panel)){
            gMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {

                    if(selectedItem != null) {
                        openInfoPanel(selectedItem);
                    }
                }
            });
        }
    }

    /**
     * Opens the stop selection activity for the item, passing its id, computed distance, backing
     * class name and a NONE action category in the bundle.
     */
    private void openInfoPanel(IMapProximityItem selectedItem) {
        Logger.getLogger().d(TAG, "openInfoPanel'': " + selectedItem);
        LatLng where =
	null;

        Intent infoIntent;
        Class<? extends Activity> infoActivityClass;

		infoActivityClass = MapSelectionStopActivity.class;

        infoIntent = new Intent(this.activity, infoActivityClass);
        Bundle bundle = new Bundle();

        // id
        bundle.putInt("poi_id", selectedItem.getId());
        // distance
        setDistance(selectedItem);
        // setDistance runs first so that getDistance returns a value computed for this item.
        bundle.putInt("poi_distance", selectedItem.getDistance());
        // position
        if (where != null)
            bundle.putParcelable("poi_position", where);

        // backing class
        bundle.putString("backing_class", selectedItem.getClass().getName());

        bundle.putInt("action_category", MapSelectionActionCategory.NONE.getId());

        infoIntent.putExtras(bundle);
        // Request code 0; any result goes to the hosting activity.
        activity.startActivityForResult(infoIntent, 0);
    }

    /**
     * Dessine le tracé de la ligne pour le sens donné
     */
    private boolean drawPolyLine(int lineId, int direction) {
        // Returns false when geometry is used or no marker points exist, true only when the
        // synchronous path drew a line through at least one point.
        boolean itineraryDrawn = true;

        // Line and direction are wrapped so the itinerary task can be run with them.
        objLineSens = new oLineSens();
        objLineSens.setLineId(lineId);
        objLineSens.setSens(direction);

        final int pathColor = context.getResources().getColor(R.color.color_draw_linestop);
        boolean useGeometry = context.getResources().getBoolean(R.bool.specific_project_line_map_use_geometry);
        boolean colorSectionsByMode = context.getResources().getBoolean(R.bool.specific_project_line_map_color_sections_by_mode);
        final int pathWidth = context.getResources().getInteger(R.integer.specific_project_line_map_path_width);

        // With geometry on, the drawing of route polylines and stop markers happens in the task
        // callback, not in this method.
        if (useGeometry && objLineSens != null) {
            LineItineraryTool.GetAddressFromLocationAsyncTask getItineraryAsync = new LineItineraryTool.GetAddressFromLocationAsyncTask(context);
            final int lineColor = pathColor;
            getItineraryAsync.setListener(new LineItineraryTool.GetLineItineraryAsyncTaskListener<List<oLineItinerary>>() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void onPostExecute(List<oLineItinerary> result) {
                    // A null result leaves the map unchanged; otherwise every polyline recorded in
                    // lastMapOverlays so far is removed first, including the one drawn
                    // synchronously below.
                    if (result != null) {
                        clearMapOverlays();
                        for (oLineItinerary itin : result) {
                            // An itinerary is skipped only when a non-empty journey filter does
                            // not contain its id.
                            if (journeyIds != null && !journeyIds.isEmpty()) {
                                int ft = itin.getId();
                                if (!journeyIds.contains(ft))
                                    continue;
                            }
                            List<LatLng> lPoints = new ArrayList<LatLng>();
                            com.google.android.gms.maps.model.PolylineOptions lineOptions = new com.google.android.gms.maps.model.PolylineOptions();

                            // Each itinerary is coloured by the transport mode of its own line; a
                            // section colour id of 0 or less falls back to the configured path
                            // colour.
                            if (colorSectionsByMode) {
                                int colorId = getSectionTypeForLine(itin.getLineid()).getColor();
                                lineOptions.color((colorId > 0) ? context.getResources().getColor(colorId) : lineColor);
                            } else
                                lineOptions.color(lineColor);

                            lineOptions.width(pathWidth);

                            for (com.google.android.gms.maps.model.LatLng pos : itin.getRoute()) {
                                lineOptions.add(pos);
                                lPoints.add(pos);
                            }

                            // Each added polyline is kept so the next draw can remove it.
                            lastMapOverlays.add(gMap.addPolyline(lineOptions));
                        }

                        Logger.getLogger().d(TAG, "mapItemLoaded call after async drawing");
                        stopMap.clear();
                        // Stops and terminals come from the first itinerary of the result, whether
                        // or not it passed the journey filter. An empty result stops here, and
                        // an empty stop list throws here.
                        if (result.isEmpty())
                            return;
                        List<oStop> listStops = result.get(0).getStops();
                        // With stops A, B, C, the first and last are A and C; only their markers
                        // keep the full-size icon.
                        firstStop = listStops.get(0);
                        lastStop = listStops.get(listStops.size() - 1);
                        for (oStop stop : listStops) {
                            if (stop.getLatitude() == null || stop.getLongitude() == null)
                                continue; // Stops without coordinates are not displayed

                            stopMap.put(stop.getId(), stop);
                            createStopMarkerItem(stop, stop.getId() == firstStop.getId() || stop.getId() == lastStop.getId());
                        }

                        // Center the map
                        zoomToSpan();
                    }
                }
            });

            // The itinerary task is started here and its callback draws when the result is
            // delivered.
            getItineraryAsync.execute(objLineSens, journeyDate);
        }

        // The synchronous line is traced through listMarkerItems as they are when this runs,
        // coloured by the mode of this map's line.
        List<com.google.android.gms.maps.model.LatLng> lPoints = new ArrayList<com.google.android.gms.maps.model.LatLng>();
        com.google.android.gms.maps.model.PolylineOptions lineOptions = new com.google.android.gms.maps.model.PolylineOptions();

        if (colorSectionsByMode) {
            int colorId = getSectionTypeForLine(lineId).getColor();
            lineOptions.color((colorId > 0) ? context.getResources().getColor(colorId) : pathColor);
        } else
            lineOptions.color(pathColor);

        lineOptions.width(pathWidth);

        for (MarkerItem mItem : listMarkerItems) {
            lineOptions.add(mItem.geoPoint);
            lPoints.add(mItem.geoPoint);
        }
        if (lPoints != null) {

            clearMapOverlays();
            lastMapOverlays.add(gMap.addPolyline(lineOptions));
        }

        // In geometry mode the return is false even if the synchronous line was drawn.
        if (useGeometry || lPoints.size() <= 0)
            itineraryDrawn = false;

        return itineraryDrawn;
    }

    /**
     * Crée le marker correspondant à l'arrêt et l'ajoute à la map
     */
    private void createStopMarkerItem(oStop stop, boolean isTerminal) {
        // The description is the city name of the stop, or empty when no city is found.
        String sDescription = "";
        oCity city = null;
        if (stop != null) {
            // The city is taken from the stop read back from the database by id, and from the
            // given stop's own city id only when that lookup returns null.
            oStop logicalStop = DB.getStop(stop.getId());
            if (logicalStop != null)
                city = DB.getCity(logicalStop.getCityId());
            else
                city = DB.getCity(stop.getCityId());
        }

        if (city != null) {
            sDescription += city.getName();
        }

        // Stops without coordinates get no marker and no marker item.
        if (stop.getLatitude() == null || stop.getLongitude() == null)
            return;

        com.google.android.gms.maps.model.LatLng gp = fr.ixsator.android_v2.tool.Tools.getPoint(stop.getLatitude(), stop.getLongitude());

        // insert marker item
        MarkerItem markerItem = new MarkerItem(stop.getMapIcon(), gp, Tools.removeMultipleWhiteSpaces(stop.getLogicalName()), sDescription, ProximityFamily.STOPS, stop.getId(), -1);
        // The marker item is recorded before the map marker is created, so both lists grow
        // together.
        listMarkerItems.add(markerItem);
        // set custom markerArray for action balloon
        CustomMarker customMarker = new CustomMarker(gMap.addMarker(getNewMarker(markerItem.resIcon, this.getMapActivityType(), markerItem.geoPoint, stop.getName(), stop.getDisplayName(), isTerminal)), true, markerItem, balloonActions);
        this.mapItems.add(customMarker);
    }

    /**
     * Re-creates the selected marker: it is removed from the map and from every occurrence in
     * listMarkerItems, stopId becomes its object id, and a new marker is built from the cached
     * stop.
     */
    private void refreshSelectedMarker() {
        if (this.mapView.getSelectedCustomMarker() != null) {
            MarkerItem markerItem = this.mapView.getSelectedCustomMarker().getMarkerItem();
            removeMapItem(markerItem);
            while (this.listMarkerItems.remove(markerItem)) ;
            // Changing stopId here makes the following openCurrentStopBalloon call open this
            // marker's balloon.
            stopId = markerItem.getObjectId();
            // The terminal test uses firstStop and lastStop, which are set when an itinerary
            // result provides stops.
            createStopMarkerItem(stopMap.get(stopId), stopId == firstStop.getId() || stopId == lastStop.getId());
            Logger.getLogger().d(TAG, "refreshSelectedMarker done''");
        }
    }

    @SuppressWarnings("deprecation")
    protected MarkerOptions getNewMarker(int drawable, int type, LatLng geoPoint, String name, String description, boolean isTerminal) {
        MarkerOptions marker = new MarkerOptions();
        // Jsoup turns the description into plain text for the snippet, and the anchor puts the
        // icon's centre on the stop position.
        marker = marker.position(geoPoint).title(name).snippet(org.jsoup.Jsoup.parse(description).text());
        marker.anchor(0.5f, 0.5f);

        // A drawable id of 0 or less leaves the marker with the map's default icon.
        if (drawable > 0) {
            if (isTerminal) {
                marker = marker.icon(BitmapDescriptorFactory.fromResource(drawable));
            } else {
                android.graphics.drawable.BitmapDrawable balloonDrawable = (android.graphics.drawable.BitmapDrawable) activity.getResources().getDrawable(drawable);
                // Non-terminal icons are halved: a 40 by 60 pixel drawable becomes 20 by 30, so
                // terminals stand out at full size.
                double width = balloonDrawable.getIntrinsicWidth() * 0.5;
                double height = balloonDrawable.getIntrinsicHeight() * 0.5;

                android.graphics.drawable.BitmapDrawable resized = (android.graphics.drawable.BitmapDrawable) Resizer.resizeDrawable(balloonDrawable, new Double(width).intValue(), new Double(height).intValue());
                android.graphics.Bitmap b = resized.getBitmap();
                com.google.android.gms.maps.model.BitmapDescriptor bd = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(b);

                marker = marker.icon(bd);
            }
        }

        return marker;
    }

    /**
     * Passed to getNewMarker as the marker type for every stop marker.
     */
    @Override
    protected int getMapActivityType() {
        return -1;
    }

    private void clearMapOverlays() {
        // Remove old map overlays
        for (Polyline o : lastMapOverlays) {
            o.remove();
        }

        lastMapOverlays.clear();
    }

    /**
     * Finds a line's section type from its transport mode, returning UNKNOWN when the line or its
     * mode has no match.
     */
    private SectionType getSectionTypeForLine(int lineId) {
        if (trModeToSectionType == null) {
            trModeToSectionType = new HashMap<Integer, SectionType>();

            // Each section type is mapped through its mode name to the database transport mode id;
            // modes missing from the database are skipped, and a later section type with the same
            // mode id overwrites an earlier one.
            for (SectionType sectionType : SectionType.values()) {
                String sMode = Tools.getObjectDataMode(sectionType.getId());
                oTransportMode mode = G.app.getDB().getTransportModeByName(sMode);

                if (mode != null)
                    trModeToSectionType.put(mode.getId(), sectionType);
            }
        }

        SectionType sectionType = SectionType.UNKNOWN;

        oLine line = DB.getLine(lineId);
        if (line != null) {
            SectionType _sectionType = trModeToSectionType.get(line.getTransportModeId());
            if (_sectionType != null)
                sectionType = _sectionType;
        }

        Logger.getLogger().d(TAG, "Section type for Line " + lineId + ": " + sectionType.name());
        return sectionType;
    }

    /**
     * Removes the activity's global entry, sets result code 50 on the parent when the activity is
     * embedded or on itself otherwise, then finishes with a right transition.
     */
    public void finishAndResult() {
        G.del(activity.getClass().getName());

        if (activity.getParent() == null)
            activity.setResult(50, new Intent());
        else
            activity.getParent().setResult(50, new Intent());

        activity.finish();
        AnimationTool.rightTransitionAnimation(activity);
    }

    /**
     * Static actions use only the view's context and the CustomMarker in its tag; the boolean
     * passed to sendJourney is true for starting from the stop and false for going to it.
     */
    private static final BalloonImageAction goFromAction = new BalloonImageAction(R.layout.mapproximity_activity_action, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CustomMarker selectedCustomMarker = (CustomMarker) v.getTag();
            if (selectedCustomMarker != null) {
                MarkerItem markerItem = selectedCustomMarker.getMarkerItem();
                if (markerItem != null)
                    SmartmovesMapActivity.sendJourney(v.getContext(), SmartmovesMapActivity.getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(), markerItem.geoPoint), true);
            }
        }
    }, R.drawable.iti_from);

    private static final BalloonImageAction goToAction = new BalloonImageAction(R.layout.mapproximity_activity_action, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CustomMarker selectedCustomMarker = (CustomMarker) v.getTag();
            if (selectedCustomMarker != null) {
                MarkerItem markerItem = selectedCustomMarker.getMarkerItem();
                if (markerItem != null)
                    SmartmovesMapActivity.sendJourney(v.getContext(), SmartmovesMapActivity.getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(), markerItem.geoPoint), false);
            }
        }
    }, R.drawable.iti_to);

    /**
     * An instance action, since it needs this map's line, direction and stopId.
     */
    private final BalloonImageAction showHourStopAction = new BalloonImageAction(R.layout.mapproximity_activity_action, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CustomMarker selectedCustomMarker = (CustomMarker) v.getTag();
            if (selectedCustomMarker != null) {
                MarkerItem markerItem = selectedCustomMarker.getMarkerItem();
                if (markerItem != null) {
                    boolean bNewIntentHourStop = false;

                    // When the caller is the line stop screen, tapping the current stop returns to
                    // it with a result instead of opening another schedule screen.
                    if (parentName != null && parentName.compareTo("MapLineStopActivity") == 0) {
                        if (stopId > 0 && stopId == markerItem.getObjectId()) {
                            G.del(getClass().getName());

                            finishAndResult();
                        } else {
                            // Another stop was tapped: an open schedule screen is finished first,
                            // so only the new one stays on the stack.
                            if (HourStopActivity.activity != null) {
                                G.del(HourStopActivity.activity.getClass().getName());
                                HourStopActivity.activity.finish();
                            }
                            bNewIntentHourStop = true;
                        }
                    } else
                        bNewIntentHourStop = true;

                    if (bNewIntentHourStop) {
                        Context mContext = v.getContext();

                        // The new schedule screen gets this line and direction, the tapped stop,
                        // start page 1 and this screen's parent name.
                        Intent intentHourStop = fr.ixsator.android_v2.tool.Tools.createIntentByPackage(mContext, HourStopActivity.class);
                        G.set("new_intent", null);

                        Bundle infobunbleHourStop = new Bundle();
                        infobunbleHourStop.putInt("line_id", lineId);
                        infobunbleHourStop.putInt("sens_id", direction);
                        infobunbleHourStop.putInt("stop_id", markerItem.getObjectId());
                        infobunbleHourStop.putInt("start_page_index", 1);
                        infobunbleHourStop.putString("PARENT_NAME", "MapLineStopActivity");
                        intentHourStop.putExtras(infobunbleHourStop);

                        ((Activity) mContext).startActivityForResult(intentHourStop, 0);
                        AnimationTool.leftTransitionAnimation((Activity) mContext);
                    }
                }
            }
        }
    }, R.drawable.misc_hour2);

    /**
     * Toggles the stop as a favorite, updates the trigger's selected state, then rebuilds the
     * selected marker and reopens the current stop balloon, both on the direct result and when the
     * listener reports a change.
     */
    private final BalloonFavoriteImageAction favoriteAction = new BalloonFavoriteImageAction(R.layout.mapproximity_activity_action, new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CustomMarker selectedCustomMarker = (CustomMarker) view.getTag();
            if (selectedCustomMarker != null) {
                MarkerItem markerItem = selectedCustomMarker.getMarkerItem();
                if (markerItem != null) {
                    final View v = view;
                    // The returned flag is the state shown right away; the listener applies a
                    // later reported state the same way.
                    boolean isAdd = SmartmovesMapActivity.toggleFavorite(context, markerItem.getType(), markerItem.getObjectId(), new OnFavoriteToggleListener() {
                        @Override
                        public void favoriteChanged(boolean isFavorite) {
                            ImageView trigger = (ImageView) v.findViewById(R.id.balloon_action_trigger);
                            if (trigger != null)
                                trigger.setSelected(isFavorite);

                            // Recreate the selected marker and reopen the current stop balloon
                            refreshSelectedMarker();
                            openCurrentStopBalloon();
                        }

                    });

                    ImageView trigger = (ImageView) view.findViewById(R.id.balloon_action_trigger);
                    if (trigger != null)
                        trigger.setSelected(isAdd);

                    // Recreate the selected marker and reopen the current stop balloon
                    refreshSelectedMarker();
                    openCurrentStopBalloon();
                }
            }
        }
    }, R.drawable.image_button_favorite);

    /**
     * Must stay declared after the action fields it lists, since instance initialisers run in
     * order and earlier placement would store nulls.
     */
    private final BalloonAction[] balloonActions = {
            goFromAction,
            goToAction,
            showHourStopAction,
            favoriteAction,
            MapProximityActivity.stopDetailsAction
    };

    /**
     * Opens the current stop's balloon once the map items are reported as loaded.
     */
    @Override
    public void onMapItemLoaded() {
        openCurrentStopBalloon();
    }

    /**
     * Does nothing when no stop marker has the current stopId; showing the window goes through the
     * custom info window adapter.
     */
    private void openCurrentStopBalloon() {
        CustomMarker currentMarker = findMapItemById(this.stopId, ProximityFamily.STOPS);

        if (currentMarker != null) {
            currentMarker.getMarkerObject().showInfoWindow();
            Logger.getLogger().d(TAG, "Show current stop balloon ok");
        }
    }

    /**
     * Does nothing without markers; otherwise frames all markers plus padding and opens the
     * current stop's balloon.
     */
    private void zoomToSpan() {
        if (mapItems == null || mapItems.size() <= 0)
            return;

        com.google.android.gms.maps.model.LatLng geoPoint = mapItems.get(0).getMarkerItem().geoPoint;

        double minLat = geoPoint.latitude;
        double maxLat = geoPoint.latitude;
        double minLong = geoPoint.longitude;
        double maxLong = geoPoint.longitude;

        for (CustomMarker markerItem : mapItems) {

            // Min and max both start at the first point, so a value cannot be below the minimum
            // and above the maximum at once, and else-if is enough.
            if (markerItem.getMarkerItem().geoPoint.latitude < minLat)
                minLat = markerItem.getMarkerItem().geoPoint.latitude;
            else if (markerItem.getMarkerItem().geoPoint.latitude > maxLat)
                maxLat = markerItem.getMarkerItem().geoPoint.latitude;

            if (markerItem.getMarkerItem().geoPoint.longitude < minLong)
                minLong = markerItem.getMarkerItem().geoPoint.longitude;
            else if (markerItem.getMarkerItem().geoPoint.longitude > maxLong)
                maxLong = markerItem.getMarkerItem().geoPoint.longitude;
        }

        // Stops spanning latitude 45.10 to 45.20 and longitude 5.70 to 5.80 give bounds of 45.05
        // to 45.21 and 5.69 to 5.81.
        minLat -= latBottomPadding;
        maxLat += latTopPadding;
        minLong -= longPadding;
        maxLong += longPadding;

        // The four corners of the padded box define the bounds passed to the camera.
        com.google.android.gms.maps.model.LatLngBounds.Builder builder = com.google.android.gms.maps.model.LatLngBounds.builder()
                .include(new LatLng(minLat, minLong))
                .include(new LatLng(maxLat, maxLong))
                .include(new LatLng(minLat, maxLong))
                .include(new LatLng(maxLat, minLong));

        // Only the first marker whose object id equals stopId has its balloon shown.
        for (CustomMarker mItem : mapItems) {
            if (stopId == mItem.getObjectid()) {
                mItem.getMarkerObject().showInfoWindow();
                break;
            }
        }

        // Zero padding, since the margin is already added in degrees above.
        gMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(builder.build(), 0));
    }

}
