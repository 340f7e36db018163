/*
 * Shows one direction of a transit line on a Google map, with a marker for each stop, a path
 * joining them and a balloon that opens on the chosen stop. onCreate copies the line, direction,
 * stop, journey ids and date from the intent extras into static fields. After a 250 ms delay,
 * onMapReady places the camera and calls searchLineStops, which reloads the header and the stop
 * items from the database and, 50 ms later, posts to MapLineStopHandler to add the markers, fit
 * the camera and draw the path. Once drawing is done, either synchronously from stop positions or
 * asynchronously from itinerary geometry, mapItemLoaded waits 500 ms and calls onMapItemLoaded,
 * which opens the current stop's balloon on the first load only. The balloon actions and the
 * direction-switch menu item call searchLineStops again, so every reload rebuilds all markers and
 * polylines from scratch.
 */
package fr.ixsator.android_v2.itinisere.map;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.api.events.OnTouchMapCenterChangedListener;
import fr.ixsator.android_v2.api.events.OnTouchZoomChangedListener;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.favorites.FavoriteclickListenerFactory;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.hour.HourLineActivity;
import fr.ixsator.android_v2.hour.HourLineSensActivity;
import fr.ixsator.android_v2.hour.HourStopActivity;
import fr.ixsator.android_v2.hour.HourStopLineActivity;
import fr.ixsator.android_v2.hour.HourStopPhysicalActivity;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.journey.mapsection.SectionType;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroonManager;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.OpenBalloonCallback;
import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.map.SmartmovesMapActivity;
import fr.ixsator.android_v2.maptool.BalloonV2Factory;
import fr.ixsator.android_v2.maptool.CustomMarker;
import fr.ixsator.android_v2.maptool.CustomOverlayItem;
import fr.ixsator.android_v2.maptool.EventAwareMapView;
import fr.ixsator.android_v2.maptool.MarkerItem;
import fr.ixsator.android_v2.maptool.actions.BalloonAction;
import fr.ixsator.android_v2.maptool.actions.BalloonFavoriteImageAction;
import fr.ixsator.android_v2.maptool.actions.BalloonImageAction;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oFavoriteLine;
import fr.ixsator.android_v2.object.oJourneyHour;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineItinerary;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oTransportMode;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.LineItineraryTool;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Resizer;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.webmode.WebModeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;

public class MapLineStopActivity extends fr.ixsator.android_v2.map.MapLineStopActivity implements OnMapReadyCallback, OpenBalloonCallback {
	public static final String TAG = "MapLineStopActivity";
	
	/**
	 * Static so that the static balloon listeners and the static finishAndResult can read them;
	 * the values stay in place across instances until a later onCreate that has extras overwrites
	 * them.
	 */
	private static int lineId = 0;
	private static int sensId = 0;
	private static int stopId = 0;
	/**
	 * When null or empty, every itinerary returned by the geometry task is drawn; otherwise only
	 * the itineraries whose id is in this list are drawn.
	 */
	private static ArrayList<Integer> journeyIds = null;
	private static String journeyDate = "";
	/**
	 * When equal to TAG, tapping the hours action on the stop this screen was opened for finishes
	 * this screen instead of stacking a new hours screen.
	 */
	private static String parentName = "";
	public static final String INTENT_KEY_LINE_ID = "line_id";
	public static final String INTENT_KEY_SENS_ID = "sens_id";
	public static final String INTENT_KEY_STOP_ID = "stop_id";
	public static final String INTENT_KEY_JOURNEY_ID = "journey_id";
	public static final String INTENT_KEY_JOURNEY_DATE = "journey_date";
	
	/**
	 * Both pointers are set to the newest instance in onCreate; finishAndResult always acts on
	 * activity.
	 */
	public static MapLineStopActivity pointer;
	private static Activity activity;
	private Context context;
	private Resources mResources;
	private ActionBar actionBar;
	
	private ImageView iv_icon;
	private TextView tv_lineNumber, tv_lineName, tv_sens;	
	private ImageButton imgbtn_favorite;
	/**
	 * Stop items in cursor order. The handler treats the first and last as terminus stops, and
	 * their geo points, in this order, form the fallback path.
	 */
	private ArrayList<MarkerItem> listMarkerItems = new ArrayList<>();
	/**
	 * Polylines currently on the map; clearMapOverlays removes them before each redraw so paths
	 * from an earlier direction do not stay behind.
	 */
	private List<Polyline> lastMapOverlays = new ArrayList<>();
	
	private oUser user = null;
	private oLine objLine = null;
	private oLineSens objLineSens = null;
	private static List<oLineSens> lineSenses;
	private SmartmovesDB DB = null;

	private boolean bPopupActived = false;

	private boolean bPopupCreated = false;
	/**
	 * Lazily built cache from transport mode id to SectionType, filled on the first call to
	 * getSectionTypeForLine.
	 */
	private Map<Integer, SectionType> trModeToSectionType = null;
	
	/**
	 * Reads the CustomMarker stored in the clicked view's tag and starts a journey from that item,
	 * passing true to sendJourney where goToAction passes false; a missing tag or item does
	 * nothing.
	 */
	private static final BalloonImageAction goFromAction = new BalloonImageAction(R.layout.mapproximity_activity_action, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CustomMarker cOverlayItem = (CustomMarker)v.getTag();

            if(cOverlayItem != null) {
                MarkerItem markerItem = cOverlayItem.getMarkerItem();

                if(markerItem != null) {
                	sendJourney(v.getContext(), SmartmovesMapActivity.getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(), markerItem.geoPoint), true);
                }
            }
        }
    }, R.drawable.iti_from);
	
	/**
	 * Not static because it needs this instance's context and searchLineStops. It toggles the
	 * item's favorite state, shows the returned state on the trigger image, then reloads all stops
	 * so every marker and balloon is rebuilt.
	 */
	private final BalloonFavoriteImageAction favoriteAction = new BalloonFavoriteImageAction(R.layout.mapproximity_activity_action, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CustomMarker cOverlayItem = (CustomMarker)v.getTag();

            if(cOverlayItem != null) {
                MarkerItem markerItem = cOverlayItem.getMarkerItem();

                if(markerItem != null) {
                    final boolean isAdd = toggleFavorite(MapLineStopActivity.this.context, markerItem.getType(), markerItem.getObjectId());

                    ImageView iv = (ImageView) v.findViewById(R.id.balloon_action_trigger);
                    if(iv != null)
                        iv.setSelected(isAdd);

                    searchLineStops();
                }
            }
        }
    }, R.drawable.image_button_favorite);

    private static final BalloonImageAction goToAction = new BalloonImageAction(R.layout.mapproximity_activity_action, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CustomMarker cOverlayItem = (CustomMarker)v.getTag();

            if(cOverlayItem != null) {
                MarkerItem markerItem = cOverlayItem.getMarkerItem();

                if(markerItem != null) {
                    sendJourney(v.getContext(), SmartmovesMapActivity.getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(), markerItem.geoPoint), false);
                }
            }
        }
    }, R.drawable.iti_to);
    
    /**
     * Decides between closing this screen and opening the hours screen. For example, with
     * parentName equal to TAG and stopId 12, tapping stop 12 calls finishAndResult, while tapping
     * stop 15 finishes any open HourStopActivity first and then opens a new one for stop 15. With
     * any other parentName, a new hours screen is always opened.
     */
    private static final BalloonImageAction showHourStopAction = new BalloonImageAction(R.layout.mapproximity_activity_action, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CustomMarker cOverlayItem = (CustomMarker)v.getTag();

            if(cOverlayItem != null) {
                MarkerItem markerItem = cOverlayItem.getMarkerItem();

                if(markerItem != null) {
                	boolean bNewIntentHourStop = false;
                	if(parentName != null && parentName.compareTo(TAG) == 0) {
                		if(stopId > 0 && stopId == markerItem.getObjectId()) {
                			G.del(getClass().getName());
                			finishAndResult();
                		} else {
                			if(HourStopActivity.activity != null){
	                		   	G.del(HourStopActivity.activity.getClass().getName());
	            				HourStopActivity.activity.finish();
                			}
                			bNewIntentHourStop = true;
                		}
                	} else {
                		bNewIntentHourStop = true;
                	}
                	
                	if(bNewIntentHourStop) {
	                	Context context = v.getContext();
                    	Intent intentHourStop = Tools.createIntentByPackage(context, HourStopActivity.class);
        
                    	// Clears the "new_intent" entry in G before launching; onResume deletes
                    	// the same key when this screen comes back.
                    	G.set("new_intent", null);
                    	Bundle infobunbleHourStop = new Bundle();
            			infobunbleHourStop.putInt(INTENT_KEY_LINE_ID, lineId);
            			infobunbleHourStop.putInt(INTENT_KEY_SENS_ID, sensId);
            			infobunbleHourStop.putInt(INTENT_KEY_STOP_ID, markerItem.getObjectId());
            			infobunbleHourStop.putInt("start_page_index", 1);
	                	infobunbleHourStop.putString("PARENT_NAME", TAG);
            			intentHourStop.putExtras(infobunbleHourStop);
            			((Activity)context).startActivityForResult(intentHourStop, 0);
            			AnimationTool.leftTransitionAnimation((Activity)context);
                	}
                }
            }
        }
    }, R.drawable.misc_hour2);

	
	/**
	 * Actions shown in each stop balloon, in this order; the same array is handed to every
	 * CustomMarker the handler creates.
	 */
	private final BalloonAction[] balloonActions = new BalloonAction[] { goFromAction, goToAction, showHourStopAction, favoriteAction, MapProximityActivity.stopDetailsAction };
	private ProgressDialog progressDialog;
	/**
	 * Receives the empty message that searchLineStops posts and holds this activity as the
	 * callback used once the path has been drawn.
	 */
	private Handler handler = new MapLineStopHandler(this);
	/**
	 * Lets the current stop's balloon open automatically only on the first load; later reloads
	 * leave balloons closed.
	 */
	private boolean firstOpen = true;
	private Crouton crouton_loading = null;
	private View crouton_loading_view;
	private ImageView ivCenterOnUser;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.accessibility_title_schedule_map);

		// When the web mode switch happens, the rest of onCreate is skipped, so the views, the map
		// and the static ids are not set up.
		if(WebModeHelper.switchToWebModeIfRequired(this, "line_map")){
			return;
		}

		setContentView(R.layout.maplinestop_activity);
		AppActivity.setActionBarHomeBackground(this);
		pointer = this;
		activity = this;
		context = this;
		mResources = getResources();
		
		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// Registers this instance in G under its class name; finishAndResult removes the same key.
		G.set(getClass().getName(), this);
		
	    
	    // Forwards the lifecycle call to the map view; getMapAsync later calls onMapReady, which
	    // starts the first load.
	    mapView = (EventAwareMapView)activity.findViewById(R.id.maplinestop_activity_map);
	    mapView.onCreate(savedInstanceState);
	    mapView.getMapAsync(this);
	    
	    iv_icon = (ImageView)findViewById(R.id.maplinestop_activity_iv_icon);	
		tv_lineNumber = (TextView)findViewById(R.id.maplinestop_activity_tv_line_number);
		tv_lineName= (TextView)findViewById(R.id.maplinestop_activity_tv_line_name);
		tv_sens = (TextView)findViewById(R.id.maplinestop_activity_tv_sens);	
		
		imgbtn_favorite = (ImageButton)findViewById(R.id.maplinestop_activity_imgbtn_iconfav);

        crouton_loading_view = activity.getLayoutInflater().inflate(R.layout.crouton_loading, null);
        TextView tv_loadingText = (TextView)crouton_loading_view.findViewById(R.id.crouton_loading_tv_text);
        tv_loadingText.setText("");
		
		Resizer.resizeObject(imgbtn_favorite, 0.15);

		// The map ignores focus and clicks until the handler has placed the markers; the handler
		// turns both back on.
		mapView.setFocusable(false);
		mapView.setClickable(false);
		
		DB = G.app.getDB();
		
		ivCenterOnUser = (ImageView)findViewById(R.id.centerOnUserButton);
		// The button's selected state mirrors trackUserPosition, which the zoom and pan listeners
		// also clear.
		ivCenterOnUser.setSelected(trackUserPosition);
		
		ivCenterOnUser.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImageView iv = (ImageView)v;
				
				// Tapping while unselected first centers on the user, then both the tracking flag
				// and the selection are flipped together, so they stay equal; tapping while
				// selected only turns tracking off.
				if(!iv.isSelected())
					centerOnUser(false);
				
				trackUserPosition = !v.isSelected();
				iv.setSelected(v.isSelected() ? false : true);
			}
		});
		
		Bundle infobunble = getIntent().getExtras();

		// Without extras, the static ids from an earlier instance are kept. Missing int keys read
		// as 0, and a missing PARENT_NAME leaves parentName null.
		if (infobunble != null) {
			lineId = infobunble.getInt(INTENT_KEY_LINE_ID);
			sensId = infobunble.getInt(INTENT_KEY_SENS_ID);
			stopId = infobunble.getInt(INTENT_KEY_STOP_ID);
			journeyDate = infobunble.getString(INTENT_KEY_JOURNEY_DATE, ""); 
			journeyIds = (ArrayList<Integer>)infobunble.getSerializable(INTENT_KEY_JOURNEY_ID);
			parentName = infobunble.getString("PARENT_NAME");
		}
		
		// Directions are loaded only for a nonzero line id; onCreateOptionsMenu and the direction
		// switch read this list.
		if(lineId != 0)
			lineSenses = DB.getLineSensAsList(lineId);

		G.app.getLastPosition();
		
		// The line object is stored as the button's tag for the listener built by
		// FavoriteclickListenerFactory.
		imgbtn_favorite.setTag(DB.getLine(lineId));
		imgbtn_favorite.setOnClickListener(FavoriteclickListenerFactory.createFavoriteClickListener(context, DB));
	}

	/**
	 * On the first call, maps each SectionType through Tools.getObjectDataMode to a mode name,
	 * looks it up as a transport mode and caches mode id to SectionType, skipping names with no
	 * mode. The line's transport mode id is then looked up in the cache. UNKNOWN is returned when
	 * the line is not found or its mode has no entry.
	 */
	private SectionType getSectionTypeForLine(int lineId) {
		if(trModeToSectionType == null) {
			trModeToSectionType = new HashMap<>();

			for(SectionType sType : SectionType.values()) {
				final String sMode = Tools.getObjectDataMode(sType.getId());

				final oTransportMode mode = (oTransportMode) G.app.getDB().getTransportModeByName(sMode);
				if(mode != null)
					trModeToSectionType.put(mode.getId(), sType);
			}
		}

		SectionType sType = SectionType.UNKNOWN;

		final oLine line = (oLine) DB.getLine(lineId);

		if(line != null) {
			final SectionType mappedSectionType = trModeToSectionType.get(line.getTransportModeId());

			if(mappedSectionType != null)
				sType = mappedSectionType;
		}

		Logger.getLogger().d(TAG, "Section type for Line " + lineId + ": " + sType.name());

		return sType;
	}
	
	/**
	 * Draws the line path in two ways. With geometry enabled and a direction loaded, an async task
	 * fetches itineraries and draws them later. In every case a path through the stop markers is
	 * drawn right away, replacing earlier overlays, and it stays visible until the async result
	 * clears it. Returns true only when geometry is off and there is at least one stop, which
	 * tells the handler to trigger mapItemLoaded itself; with geometry on, the async listener
	 * triggers it.
	 */
	private boolean drawPolyLine(final OpenBalloonCallback callback) {
		int pathColor = context.getResources().getColor(R.color.color_draw_linestop);

        boolean useGeometry = context.getResources().getBoolean(R.bool.specific_project_line_map_use_geometry);
        boolean colorSectionsByMode = getResources().getBoolean(R.bool.specific_project_line_map_color_sections_by_mode);
        int pathWidth = getResources().getInteger(R.integer.specific_project_line_map_path_width);
        
		if(useGeometry) {
			if(objLineSens != null) {
				LineItineraryTool.GetAddressFromLocationAsyncTask getItineraryAsync = new LineItineraryTool.GetAddressFromLocationAsyncTask(context);
	            final int defaultPathColor = pathColor;
	            
				getItineraryAsync.setListener(new LineItineraryTool.GetLineItineraryAsyncTaskListener<List<oLineItinerary>>() {

					@Override
					public void onPreExecute() {
					}

					@Override
					public void onPostExecute(List<oLineItinerary> lItineraries) {
						if(lItineraries != null) {
							// Check if a journey ID corresponds: clear map
							for (oLineItinerary itin : lItineraries) {
								if ((journeyIds == null || journeyIds.isEmpty()) || journeyIds.contains(itin.getId())) {
									clearMapOverlays();
									break;
								}
							}

							for (oLineItinerary itin : lItineraries) {
								if ((journeyIds == null || journeyIds.isEmpty()) || journeyIds.contains(itin.getId())) {
		                            List<LatLng> lPoints = new ArrayList<>();
		                            PolylineOptions lineOptions = new PolylineOptions();

		                            // A SectionType color of 0 or less means no color resource, so
		                            // the configured default path color is used instead.
		                            if (colorSectionsByMode) {
		                                final int color = getSectionTypeForLine(itin.getLineid()).getColor();
		                                lineOptions.color((color > 0 ? context.getResources().getColor(color) : defaultPathColor));
		                            } else {
		                                lineOptions.color(defaultPathColor);
		                            }

		                            lineOptions.width(pathWidth);

									for(LatLng pos : itin.getRoute()) {
										lineOptions.add(pos);
										lPoints.add(pos);
									}

		                            lastMapOverlays.add(gMap.addPolyline(lineOptions));
								}
							}

		                    Logger.getLogger().d(TAG, "mapItemLoaded call after async drawing");
		                    // Reached only for a non-null result; a null result means this path
		                    // never calls onMapItemLoaded.
		                    mapItemLoaded(callback);
						}
					}
				});
				
				
				getItineraryAsync.execute(objLineSens, journeyDate);
			}
		}

        // The fallback path follows the order of listMarkerItems, so it joins stops in the order
        // the cursor returned them, with straight segments.
        List<LatLng> lPoints = new ArrayList<>();
        PolylineOptions lineOptions = new PolylineOptions();
        if (colorSectionsByMode) {
            final int colorSectionType = getSectionTypeForLine(lineId).getColor();
            pathColor = (colorSectionType > 0 ? context.getResources().getColor(colorSectionType) : pathColor);
            lineOptions.color(pathColor);
        } else {
            lineOptions.color(pathColor);
        }
        lineOptions.width(pathWidth);

		for(MarkerItem mItem : listMarkerItems) {
			lineOptions.add(mItem.geoPoint);
			lPoints.add(mItem.geoPoint);
		}

        if(lPoints != null) {
            clearMapOverlays();

            lastMapOverlays.add(gMap.addPolyline(lineOptions));
        }

        // For example, geometry off with 10 stops gives true, and geometry off with no stops gives
        // false; geometry on always gives false.
        return !useGeometry && lPoints.size() > 0;
	}


	private void drawUserPosition() {
		drawUserPosition(1, true, false);
	}
	
	/**
	 * Performs a full reload: it removes the markers, items and polylines, rereads the line,
	 * direction and favorite state from the database, refreshes the header, rebuilds the stop
	 * items from the cursor and draws the user position. Markers and the path are added later by
	 * the handler, 50 ms after this call.
	 */
	private void searchLineStops() {
		removeMapItems();
		listMarkerItems.clear();
		clearMapOverlays();
		mapView.invalidate();

		objLine = (oLine) DB.getLine(lineId);
		objLineSens = (oLineSens) DB.getLineSensBySens(lineId, sensId);
		oFavoriteLine objFavoriteLine = (oFavoriteLine) DB.getFavoriteLine(lineId);
		
		if (objLine != null) {

            if(context.getResources().getBoolean(R.bool.specific_project_line_macaroon_activated)) {
                LineMacaroonManager.loadLineMacaroonOnView(tv_lineNumber, objLine);
            }

            // A line with an empty number hides the number view instead of showing a blank badge.
            if (objLine.getNumber().length() > 0) {  
                tv_lineNumber.setVisibility(View.VISIBLE);
            } else {
                tv_lineNumber.setVisibility(View.GONE);
            }

			tv_lineNumber.setText(objLine.getNumber());
			tv_lineName.setText(objLine.getName());

			boolean useWhiteIcon = context.getResources().getBoolean(R.bool.specific_project_line_map_use_white_mode_icons);

			int transportMode_PictureID = Picture.getPictureByTransportModeById(context, objLine.getTransportModeId(), useWhiteIcon);
			// The icon is replaced only when a picture is found for the transport mode; otherwise
			// the previous icon stays in place.
			if (transportMode_PictureID > 0) {
				iv_icon.setImageResource(transportMode_PictureID);
				Resizer.resizeImageObject(iv_icon,((BitmapDrawable) iv_icon.getDrawable()).getBitmap(), 0.1);
				Tools.setBadgeDisruption(context, objLine.getId(), iv_icon, "", "");
			}
		}

		if (objLineSens != null) 
			tv_sens.setText(Html.fromHtml(getString(R.string.hourlinestops_activity_sens) + " <b>" + objLineSens.getName() + "</b>"));
		
		// The favorite button's selection is set from the database on each reload, so it reflects
		// changes made through the balloon action.
		if (objFavoriteLine != null)
			imgbtn_favorite.setSelected(true);
		else
			imgbtn_favorite.setSelected(false);
		
		Cursor cLineStops = DB.getLineStopsBySensWithPosition(lineId, sensId);
		manageStopsInMap(cLineStops);
		
		drawUserPosition();
		// The delayed message carries no data; the handler reads listMarkerItems directly.
		Handler waithandler = new Handler();
		waithandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, 50);
	}
	
	/**
	 * Builds an HTML description made of the city name and then the distance. For example, 1534 m
	 * gives "1.5km<br>" (formatted with the default locale), 820 gives "820m<br>", and -1 adds no
	 * distance line. A stop that is not found or has no coordinates produces no item, so the list
	 * can be shorter than the cursor.
	 */
	private void createStopMarkerItem(oJourneyHour journeyhour) {
		int distance = journeyhour.getDistance();
		String sDescription = "";

		oStop stop = (oStop)DB.getStop(journeyhour.getStopId());
		double dDistance = 0;
		oCity city = null;

		if(stop != null) {
			city = (oCity)DB.getCity(stop.getCityId());
		}
		
		if(city!=null) {
			sDescription += city.getName()+"<br>";
		}

		if(distance >= 0){
			if(distance >= 1000){
				dDistance = distance / 1000.0;
				String sDistance = String.format("%.1f", dDistance);				
				sDescription += sDistance +"km<br>";
			} else {
				sDescription += Integer.toString(distance) + "m<br>";
			}
		}
		
		if(stop != null && stop.getLatitude() != null && stop.getLongitude() != null) {
			LatLng gp = Tools.getPoint(stop.getLatitude(), stop.getLongitude());
			listMarkerItems.add(new MarkerItem(stop.getMapIcon(), gp, Tools.removeMultipleWhiteSpaces(stop.getLogicalName()), sDescription, ProximityFamily.STOPS, stop.getId(), -1));
		}
	}
	
	/**
	 * Runs on the UI thread and refreshes only the user position; the stops are not reloaded.
	 */
	public void refreshData() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshUserPosition(0);
			}
		});
	}

	/**
	 * Recenters on the user only when the position refresh reports success and tracking is on.
	 */
	public void refreshPosition() {
		runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(refreshUserPosition(1, true, false) && trackUserPosition) {
						centerOnUser(false);
					}
				}
			});
	}
	
	@Override
	public void onBackPressed() {
		finishAndResult();
	}
	
	/**
	 * Static and acts on the last created instance. It removes the instance's entry from G, sets
	 * result code 50 on the parent activity when there is one or on this activity otherwise, then
	 * finishes with a right transition.
	 */
	public static void finishAndResult() {
		G.del(activity.getClass().getName());
	    if(activity.getParent() == null) {
	    	activity.setResult(50, new Intent());
	    } else {
	    	activity.getParent().setResult(50, new Intent());
	    }
	    activity.finish();
	    AnimationTool.rightTransitionAnimation(activity);	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0, used when launching the hours screen, is handled; any other result
		// is ignored.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				finishApp(false);
			}
		}

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_maplinestop_activity, menu);
		
		// A line with a single direction has nothing to switch to, so the switch item is hidden.
		if(lineSenses.size() == 1)
			menu.findItem(R.id.menu_maplinestop_return).setVisible(false);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
  	public boolean onOptionsItemSelected(MenuItem item) {
  		final int id = item.getItemId();
  		
  		if(id == R.id.menu_exit_application) {
  			finishApp();
  			return true;
  		}
		  	else if(id == R.id.menu_hourlinestops_refresh) {
  			refreshData();
  			  return true;
  		}
		  else if(id == R.id.hour_line) {
			  IntentUtils.callExplicitIntent(this, HourLineActivity.class);
			  return true;
		  }
		  else if(id == R.id.hour_stop) {
			  IntentUtils.callExplicitIntent(this, HourStopLineActivity.class);
			  return true;
		  }
		  else if(id == R.id.hour_line_favorite) {
			  // With no favorite lines, an info crouton is shown for 4000 ms instead of the
			  // dialog; the favorite stops item below works the same way.
			  if(DB.getFavoriteLinesCount() == 0)
				  Tools.showCroutonInCurrentActivity(R.string.hourline_activity_no_favorite, Style.INFO, 4000);
			  else
				  Tools.showFavoritesLinesInDialog(context, context.getResources().getString(R.string.hourline_activity_favorite_dialog_title), HourLineSensActivity.class, false);
			  return true;
		  }
		  else if(id == R.id.hour_stop_favorite) {
			  if(DB.getFavoriteStopsCount() == 0)
				  Tools.showCroutonInCurrentActivity(R.string.hourstopline_activity_no_favorite, Style.INFO, 4000);
			  else 
				  Tools.showFavoritesStopsInDialog(context, context.getResources().getString(R.string.hourstopline_activity_favorite_dialog_title), HourStopPhysicalActivity.class, false);
			  return true;
		  }
		  else if(id == R.id.share) {
			  Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
			  return true;
		  }
		  else if(id == R.id.refresh) {
			  refreshData();
			  return true;
		  }
		  else if(id == R.id.settings) {
			  IntentUtils.callExplicitIntent(this, SettingsActivity.class);
			  return true;
		  }
		  else if(id == R.id.welcome_screen) {

  			// All tracked activities are cleared before opening the home screen so that it starts
  			// a fresh stack.
  			G.app.clearAllActivities();

			  IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
			  return true;
		  }
  		else if(id == R.id.menu_maplinestop_return)
  		{
  			// Switch to the next direction of the line, wrapping around
  			for(int i=0; i<lineSenses.size(); i++)
  			{
  				oLineSens lineSens = lineSenses.get(i);
  				// For example, with directions [1, 2] and sensId 2, index 1 is the last one, so
  				// the first direction (1) is chosen. If sensId is not in the list, it stays
  				// unchanged and the same direction is reloaded.
  				if(lineSens.getSens() == sensId)
  				{
  					if(i < lineSenses.size() - 1)
  						sensId = lineSenses.get(i+1).getSens(); 
  					else
  						sensId = lineSenses.get(0).getSens();
  					break;
  				}
  			}
  			searchLineStops();
  			return true;
  		}
		
		return super.onOptionsItemSelected(item);
  	}
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		// The hardware menu key opens the overflow item with a simulated click, and back goes
		// through onBackPressed, so both paths end in finishAndResult.
		if (keycode == KeyEvent.KEYCODE_MENU) {
			View v = findViewById(R.id.more_overflow_item);
			v.callOnClick();
			return true;
		}
		else if (keycode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		// Keys other than menu and back get the default handling.
		return super.onKeyDown(keycode, event);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		G.del("new_intent");
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Shows a simple alert whose OK button does nothing beyond closing the dialog.
	 */
	public void activeAlertDialog(Activity act, String Message)
    {  
	    new AlertDialog.Builder(act)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setMessage(Message)
        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

		    @Override
		    public void onClick(DialogInterface dialog,int which) {
		    }
		
       }).show();
    }

	public void launchDialog(int indexOverlayItem, CustomOverlayItem item) {
		
	}
	
	/**
	 * Shows the map legend from a bundled HTML page in a dialog that can be cancelled by tapping
	 * outside. JavaScript is enabled so the page can call the "localizer" bridge.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void showMapLegend() {
		Dialog listDialog = new Dialog(this);
		listDialog.setTitle(R.string.mapproximity_activity_legend_title);

		LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = li.inflate(R.layout.legend_type_map, null, false);
		
		WebView webview = (WebView) v.findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		
		// Exposes string resources to the legend page
		class Localizer {
			private Resources res;
			public Localizer(Resources res) {
				this.res = res;
			}
			
			/**
			 * Resolves a string resource by name in this package; a key with no matching resource
			 * makes getIdentifier return 0, and getString then throws.
			 */
			public String get(String key) {
				int id = res.getIdentifier(key, "string", getPackageName());
				return res.getString(id);
			}
		}

		webview.addJavascriptInterface(new Localizer(getResources()), "localizer");
		webview.loadUrl("file:///android_asset/map_caption.html");
		
		listDialog.setContentView(v);
		listDialog.setCancelable(true);
		listDialog.setCanceledOnTouchOutside(true);
		listDialog.show();
	}
	
	/**
	 * Turns each cursor row into a stop item with its distance from the user. The reference point
	 * is the last known position or, when there is none, the default coordinates from the
	 * resources. The columns are read by index: line id, stop id, order, direction, first flag,
	 * then latitude and longitude as strings.
	 */
	private void manageStopsInMap(Cursor cLinesStops) {
		
		oPosition positionUser = G.app.getLastPosition();
		Location locationUser = new Location("");
		if (positionUser == null) {
			positionUser = new oPosition();
			positionUser.setLatitude(Double.parseDouble(activity.getString(R.string.default_latitude)));
			positionUser.setLongitude(Double.parseDouble(activity.getString(R.string.default_longitude)));
		}
		
		locationUser.setLatitude(positionUser.getLatitude());
		locationUser.setLongitude(positionUser.getLongitude());
		
		if(cLinesStops != null && cLinesStops.getCount() > 0 && cLinesStops.moveToFirst()) {
			do {
				oJourneyHour objJourneyHour = new oJourneyHour();
				int distance = -1;
				objJourneyHour.setLineId(cLinesStops.getInt(0));
				objJourneyHour.setStopId(cLinesStops.getInt(1));
				objJourneyHour.setOrder(cLinesStops.getInt(2));
				objJourneyHour.setDirection(cLinesStops.getInt(3));
				objJourneyHour.setFirst(cLinesStops.getInt(4));	
				objJourneyHour.setStopLatitude(cLinesStops.getString(5));
				objJourneyHour.setStopLongitude(cLinesStops.getString(6));
				objJourneyHour.setDistance(distance); 
				
				// A stop with no coordinates keeps distance -1, so its description shows no
				// distance.
				if (positionUser != null && objJourneyHour.getStopLatitude() != null && objJourneyHour.getStopLongitude() != null) {
					Location locationStop = new Location("");
					
					locationStop.setLatitude(Double.parseDouble(objJourneyHour.getStopLatitude()));
					locationStop.setLongitude(Double.parseDouble(objJourneyHour.getStopLongitude()));
					// Location.distanceTo returns meters as a float; the cast truncates it, for
					// example 820.9 becomes 820.
					distance = (int)locationStop.distanceTo(locationUser);
					objJourneyHour.setDistance(distance);
				}	
				createStopMarkerItem(objJourneyHour);
			} while (cLinesStops.moveToNext());
		}
		
		cLinesStops.close();
	}

	/**
	 * Any zoom or pan done by touch stops following the user and deselects the center button.
	 */
	private void setUpMapViewListeners() {
		mapView.setOnTouchZoomChangedListener(new OnTouchZoomChangedListener() {

			@Override
			public void onZoomChange(MapView map, float oldZoomLevel,
					float newZoomLevel) {
				
			}

			@Override
			public void onZoomChanged(MapView map, float oldZoomLevel,
					float newZoomLevel) {
				G.app.log("zoom level:" + newZoomLevel);
				trackUserPosition = false;
				ivCenterOnUser.setSelected(false);
			}
		});
		
		mapView.setOnMapCenterChangedListener(new OnTouchMapCenterChangedListener() {

			@Override
			public void onMapCenterChanged(MapView map, LatLng oldCenter,
					LatLng newCenter) {
				G.app.log("center changed");
				trackUserPosition = false;
				ivCenterOnUser.setSelected(false);
			}
		});
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// gMap must be set before the delayed runnable below, since searchLineStops and the
		// handler draw on it.
		gMap = googleMap;

		MapsInitializer.initialize(this);

		mapView.postDelayed(new Runnable() {

			@Override
			public void run() {
				oPosition positionUser = getUserPosition();

				// Starts at the user position at zoom 12; once markers exist, the handler moves
				// the camera to fit the stops.
				CameraPosition pos = new CameraPosition(Tools.getPoint(positionUser.getLatitude(), positionUser.getLongitude()), 12f, 0f, 0f);
				gMap.moveCamera(CameraUpdateFactory.newCameraPosition(pos));

				gMap.setMapType(isSatellite ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL);
				// Builds the balloon from the CustomMarker that matches the tapped marker. For an
				// unknown marker it returns null, which makes the map fall back to
				// getInfoContents, also null, and so use the default window.
				gMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
					@Override
					public View getInfoWindow(Marker marker) {
						CustomMarker selectedMarker = findMapItem(marker);

						View view = null;
						if(selectedMarker != null) {
							view = BalloonV2Factory.getView(context, selectedMarker);
							mapView.setMarkerWithInfoWindow(selectedMarker, view);
						}

						return view;
					}

					@Override
					public View getInfoContents(Marker marker) {
						return null;
					}
				});

				searchLineStops();

				// The touch listeners are registered after the first load is started.
				setUpMapViewListeners();
			}
		}, 250);
	}

	@Override
	public void onMapItemLoaded() {
		this.openCurrentStopBalloon();
	}

	/**
	 * Opens the balloon of the stop this screen was opened for, but only on the first call.
	 * firstOpen is cleared on every call, so if the stop is missing the first time, later reloads
	 * do not open it.
	 */
	private void openCurrentStopBalloon() {
		CustomMarker customMarker = findMapItemById(stopId, ProximityFamily.STOPS);
		if(customMarker != null && firstOpen) {
			customMarker.getMarkerObject().showInfoWindow();

			Logger.getLogger().d(TAG, "Show current stop balloon ok");
		} else {
			Logger.getLogger().d(TAG, "Show current stop balloon ko: " + firstOpen + " " + customMarker);
		}

		firstOpen = false;
	}

	/**
	 * Builds the marker options for a stop; terminus stops keep their full-size icon,
	 * the others get a half-size one.
	 */
	@SuppressWarnings("deprecation")
	protected MarkerOptions getNewMarker(
			int drawableResId,
			final int mapActivityType,
			LatLng point,
			final String title,
			String description, 
			boolean isTerminus) {
		
		// The snippet is the description with its HTML tags removed by Jsoup, because the map's
		// default info window shows plain text.
		MarkerOptions res = new MarkerOptions();

		// Set bubble content
		res = res.position(point).title(title).snippet(Jsoup.parse(description).text());

		if(drawableResId > 0) {
			res = res.icon(BitmapDescriptorFactory.fromResource(drawableResId));
		}

		// A drawableResId of 0 or less leaves the default map marker icon.
		if(drawableResId > 0){
			if(isTerminus){
				res = res.icon(BitmapDescriptorFactory.fromResource(drawableResId));
			}
			else{
				// Non-terminus icons are scaled to half their intrinsic size with truncation, so a
				// 48x48 icon becomes 24x24 and a 45-pixel side becomes 22.
				BitmapDrawable drawable = (BitmapDrawable) activity.getResources().getDrawable(drawableResId);
				Bitmap bitmap = ((BitmapDrawable)Resizer.resizeDrawable(drawable, Double.valueOf(drawable.getIntrinsicWidth() * 0.5).intValue(), Double.valueOf(drawable.getIntrinsicHeight() * 0.5).intValue())).getBitmap();	
				BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmap);
				res = res.icon(icon);
			}
		}
		
		return res;
	}
	
	/**
	 * Each call posts its own runnable, so every reload calls onMapItemLoaded again after 500 ms;
	 * openCurrentStopBalloon's firstOpen flag limits the automatic balloon to the first one.
	 */
	private void mapItemLoaded(final OpenBalloonCallback callback) {
		Handler waithandler = new Handler();
		waithandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                bPopupCreated = true;
                callback.onMapItemLoaded();
            }
        }, 500);
	}

	private void clearMapOverlays() {
		for(Polyline overlay : lastMapOverlays) {
			overlay.remove();
		}

		lastMapOverlays.clear();
	}
	
    /**
     * Places the markers for the current stop items, draws the path and adjusts the camera each
     * time searchLineStops posts a message.
     */
    private class MapLineStopHandler extends Handler {
        private final OpenBalloonCallback callback;

        private MapLineStopHandler(OpenBalloonCallback callback) {
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            LatLngBounds.Builder bounds = LatLngBounds.builder();
            boolean hasBound = false;
            int i = 0;
            for(MarkerItem mItem : listMarkerItems){
                // Any marker left from an earlier load is removed before the item gets a new one.
                removeMapItem(mItem);
                // The first and last items are flagged as terminus. For example, with 8 stops,
                // indexes 0 and 7 keep full-size icons and indexes 1 to 6 are shown at half size.
                MarkerOptions options = getNewMarker(mItem.resIcon, 1, mItem.geoPoint, mItem.title, mItem.description, (i == 0 || i == listMarkerItems.size() - 1));
                mItem.setCentered(false);
                // Flat stop markers are anchored at their center instead of the bottom middle, and
                // the item records that it is centered.
                if(flatStopMarker) {
                    options.anchor(0.5f, 0.5f);
                    mItem.setCentered(true);
                }
                
                Marker marker = gMap.addMarker(options);
                mapItems.add(new CustomMarker(marker, false, mItem, balloonActions));
                bounds.include(mItem.geoPoint);
                hasBound = true;
                i++;
            }

            // The path is drawn after the markers have been added, and the result decides below
            // who triggers the balloon.
            boolean drawingDone = drawPolyLine(callback);

            if(progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            // Fits all stops with 40 dp of padding. With no stops, the camera goes back to the
            // user position at zoom 12.
            if(hasBound) {
                gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), Tools.convertDpToPixels(MapLineStopActivity.this, 40)));
            } else {
                oPosition positionUser = SmartmovesMapActivity.getUserPosition();
                CameraPosition pos = new CameraPosition(Tools.getPoint(positionUser.getLatitude(),positionUser.getLongitude()), 12f, 0f, 0f);
                gMap.animateCamera(CameraUpdateFactory.newCameraPosition(pos));
            }

            mapView.setFocusable(true);
            mapView.setClickable(true);

            // When the geometry task is drawing, the balloon is opened later by its listener
            // instead of here.
            if(drawingDone) {
                Logger.getLogger().d(TAG, "mapItemLoaded call after sync drawing");
                mapItemLoaded(callback);
            } else {
                Logger.getLogger().d(TAG, "mapItemLoaded not called: drawing not (yet) done");
            }
        }
    }
}
