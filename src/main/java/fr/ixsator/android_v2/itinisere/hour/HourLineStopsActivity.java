/*
 * Shows the stops of one line in one direction with their passing times for a chosen date, and
 * marks the stop nearest the user. onCreate reads the line and direction ids from the intent,
 * loads that direction's stops from the local database into ListLinesStops and binds them to a
 * LineStopsAdapter under a sticky header. onResume, refreshData and a direction change lead to
 * launchJourneyHour, which rebuilds the list from the database and sends one HTTP request;
 * jsonLoaded copies the returned times onto the matching stops, filters and sorts the list,
 * recomputes distances and refreshes the adapter, while jsonError empties it. ListLinesStops, the
 * sort flags, the loading-crouton flag and the journey flags are shared by all of these steps.
 */
package fr.ixsator.android_v2.itinisere.hour;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.accessibility.AccessibilityHelper;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.accessibility.InputMethodHelper;
import fr.ixsator.android_v2.accessibility.muter.AccessibilityEventsAbsListViewMuter;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.dialog.DialogUpdate;
import fr.ixsator.android_v2.favorites.FavoriteclickListenerFactory;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.hour.HourLineCityActivity;
import fr.ixsator.android_v2.hour.HourLineDepartmentActivity;
import fr.ixsator.android_v2.hour.HourLineSingleActivity;
import fr.ixsator.android_v2.hour.HourStopPhysicalActivity;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.itinisere.adapter.LineStopsAdapter;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroonManager;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.MapLineStopActivity;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oFavoriteLine;
import fr.ixsator.android_v2.object.oJourneyHour;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.settings.FilterType;
import fr.ixsator.android_v2.settings.FiltersActivity;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.DialogDate;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Resizer;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import it.carlom.stikkyheader.core.StikkyHeaderBuilder;
import it.carlom.stikkyheader.core.StikkyHeaderListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends fr.ixsator.android_v2.hour.HourLineStopsActivity under the same simple name, so
 * HourLineStopsActivity inside this file refers to this subclass; mainMenu, log and finishApp come
 * from its superclass chain.
 */
public class HourLineStopsActivity extends fr.ixsator.android_v2.hour.HourLineStopsActivity {

	/* Layout */
	private View crouton_loading_view;
	private ListView lv_linestops;
	/**
	 * Built with the list and the sticky header; updateAdapter calls mute() before every redraw of
	 * the list rows.
	 */
	private AccessibilityEventsAbsListViewMuter lv_linestopsAccessibilityMuter;
	private LinearLayout ll_sort;
	private LinearLayout ll_name;
	private LinearLayout ll_hour;
	private LinearLayout lv_header;
	private ImageView iv_icon;
	private ImageView iv_eventIcon;
	private TextView tv_lineNumber;
	private TextView tv_lineName;
	private TextView tv_sens;
	private ImageButton imgbtn_favorite;
	private ImageView iv_name;
	private ImageView iv_distance;
	private ImageView iv_hour;
	private LinearLayout ll_message;
	private Button btn_date;
	private Button btn_time;
	private TextView tv_name;
	private TextView tv_hour;
	private TextView tv_message;
	private TextView tv_empty;
	private LinearLayout ll_sens;
	private LinearLayout ll_distance;
	private LinearLayout ll_empty;
	private ImageView iv_sensNavIcon;
	private ProgressBar crouton_loading_pb;
	private TextView crouton_loading_tv;
	/**
	 * Natural height of the message panel, measured in onCreate before the panel is forced to zero
	 * height.
	 */
	private int initialMessageHeight = 0;
	/**
	 * True while the infinite loading crouton is up; startMessage and stopMessage check it so one
	 * crouton is made per request and stopMessage does nothing when none is shown.
	 */
	private boolean bMessageDisplayed = false;
	private FrameLayout layout_container;
	private ActionBar actionBar;

	private Context context;
	private Activity activity;

	/* Data */
	public static final String INTENT_EXTRA_LINE_ID = "line_id";
	/**
	 * Rows of the list, each an oJourneyHour; rebuilt from the database before each request, and
	 * handed to the adapter as this same list object through updateDataList.
	 */
	private ArrayList<Object> ListLinesStops = new ArrayList<Object>();
	private SmartmovesDB DB = null;
	private oUser user = null;
	private oLine objLine = null;
	private oLineSens objLineSens = null;
	/**
	 * lineId and sensId come from the intent extras and stay 0 without extras; sensId changes only
	 * through a direction result in onActivityResult.
	 */
	private int lineId = 0;
	private int sensId = 0;
	/**
	 * Index of the row flagged nearest by updateDistances; keeps its previous value when no row is
	 * flagged.
	 */
	private int index_nearset = 0;
	/**
	 * Stop id nearest the user, or the first row's stop id when no distance could be computed; -1
	 * only when the list is empty. API version 0 requests are sent only when it is 0 or more.
	 */
	private int stopid_min = -1;
	/**
	 * Date passed to the last request; launchJourneyHour skips a request whose date is within 30 s
	 * of it, and setting it to null forces the next one through.
	 */
	private Date dLastCallJourneyHour = null;
	/**
	 * Sort direction flags; sortList reads a flag and then inverts it, so each flag holds the
	 * direction the next sort of that kind will use.
	 */
	private boolean bSortDistance = true;
	private boolean bSortName = true;
	private boolean bSortHour = false;
	/**
	 * Active sort: 0 distance, 1 name, 2 line order. Starting at 2 means responses are ordered
	 * along the line until another sort is chosen.
	 */
	private int sort = 2;

	private ImageView ivRefresh = null;
	private Animation rotationAnimation = null;
	private Crouton crouton_loading = null;

	/**
	 * When true, jsonLoaded drops one of two neighbouring rows that share coordinates, name and
	 * city.
	 */
	private boolean duplicatedStopsRemoved = false; // Project specific
	/**
	 * When true, jsonLoaded removes rows that received no passing, actual or expected time.
	 */
	private boolean hideTimelessStops = false; // Project specific
	// Spécif maquette : permet de mettre en évidence l'arrêt le plus proche
	private boolean bNearestStopHighlight = false; 
	/**
	 * Set when a vehicle journey carries an attribute whose Key is PANAM; nothing in this class
	 * sets it back to false. Forwarded to HourStopActivity and read by updateEventIconVisibility.
	 */
	private boolean isEventIconVisible = false;
	/**
	 * Reflects the last non-null vehicle journey of the latest response: true when its Id is in
	 * CanceledVehicleJourneyList. Copied to the adapter by updateAdapter and used by onItemClick
	 * to shift the clicked position by one.
	 */
	private boolean isJourneyCanceled = false;
	/**
	 * Parsed from the IsDateExtended text of the last vehicle journey; a missing key gives an
	 * empty string, which parses as false.
	 */
	private boolean isDateExtended = false;
	/**
	 * Set by onResume so the next response or error moves accessibility focus to the line name
	 * once, through resetAccessbilityFocus.
	 */
	private boolean bLaunchingOnResume;

	/**
	 * JourneyId of the last vehicle journey in the latest response, -1 when absent; the map menu
	 * item forwards it only when it is 0 or more.
	 */
	private int journeyId = -1;

	/*
	 * ACTIVITY LIFE CYCLE
	 * ===================
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hourlinestops_activity);
		
		// Setting the accessibility screen name
		setTitle(R.string.accessibility_title_schedule_line);		

		/* INIT ACTIVITY */
		context = this;
		activity = this;
		// Registers this instance under its class name; onBackPressed removes the same key.
		G.set(getClass().getName(), this);

		// -------------------------
		// RECUPERATION DES OBJETS GRAPHIQUES
		// -------------------------
		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		layout_container = (FrameLayout) findViewById(R.id.layout_container);
		lv_header = (LinearLayout) findViewById(R.id.header);
		lv_linestops = (ListView) findViewById(R.id.hourlinestops_activity_lv_stops);
		iv_icon = (ImageView) findViewById(R.id.hourlinestops_activity_iv_icon);

		iv_eventIcon = (ImageView) findViewById(R.id.hourlinestops_activity_iv_event_icon);

		tv_lineNumber = (TextView) findViewById(R.id.hourlinestops_activity_tv_line_number);
		tv_lineName = (TextView) findViewById(R.id.hourlinestops_activity_tv_line_name);
		tv_sens = (TextView) findViewById(R.id.hourlinestops_activity_tv_sens);
		imgbtn_favorite = (ImageButton) findViewById(R.id.hourlinestops_activity_imgbtn_iconfav);
		ll_sort = (LinearLayout) findViewById(R.id.hourlinestops_activity_ll_sort);
		ll_name = (LinearLayout) findViewById(R.id.hourlinestops_activity_ll_name);

		tv_name = (TextView) findViewById(R.id.hourlinestops_activity_tv_name);
		tv_hour = (TextView) findViewById(R.id.hourlinestops_activity_tv_hour);

		btn_date = (Button) findViewById(R.id.hourlinestops_activity_btn_date);
		btn_time = (Button) findViewById(R.id.hourlinestops_activity_btn_time);
		ll_message = (LinearLayout) findViewById(R.id.hourlinestops_activity_ll_message);
		tv_message = (TextView) findViewById(R.id.hourlinestops_activity_tv_message);
		ll_sens = (LinearLayout) findViewById(R.id.hourlinestops_activity_ll_sens);
		iv_sensNavIcon = (ImageView) findViewById(R.id.hourlinestops_activity_iv_sens);

		// Inflated once with no parent and reused by every loading crouton that startMessage
		// builds.
		crouton_loading_view = activity.getLayoutInflater().inflate(R.layout.crouton_loading, null);
		crouton_loading_tv = (TextView) crouton_loading_view.findViewById(R.id.crouton_loading_tv_text);
		crouton_loading_pb = (ProgressBar) crouton_loading_view.findViewById(R.id.crouton_loading_pb_load);
		ll_empty = (LinearLayout) findViewById(R.id.hourlinestops_activity_ll_stops_empty);
		tv_empty = (TextView) findViewById(R.id.hourlinestops_activity_tv_stops_empty);

		// Measure specs of 0 are UNSPECIFIED, so this yields the panel's natural height, saved
		// before the height is forced to 0 so the panel starts collapsed.
		ll_message.measure(0, 0);
		initialMessageHeight = ll_message.getMeasuredHeight();
		ll_message.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));

		Resizer.resizeObject(imgbtn_favorite, 0.15);

		/* RECUPERATION DES INFOS UTILES */
		Bundle infobunble = getIntent().getExtras();
		if (infobunble != null) {
			lineId = infobunble.getInt(INTENT_EXTRA_LINE_ID);
			sensId = infobunble.getInt("sens_id");
		}

		bNearestStopHighlight = G.app.getResources().getBoolean(R.bool.specific_project_line_stops_nearest_stop_highlight);
		// RECUPERATION DES OBJETS
		DB = G.app.getDB();
		user = G.app.getUser_2();

		duplicatedStopsRemoved = G.app.context.getResources().getBoolean(R.bool.specific_project_hour_duplicated_stops_removed);
		hideTimelessStops = G.app.context.getResources().getBoolean(R.bool.specific_project_hour_hide_timeless_stops);
		
		// Either lookup may return null when the ids are not in the database; the header fields
		// guarded below then keep their layout defaults.
		objLine = (oLine) DB.getLine(lineId);
		objLineSens = (oLineSens) DB.getLineSensBySens(lineId, sensId);

		oFavoriteLine objFavoriteLine = (oFavoriteLine) DB.getFavoriteLine(lineId);
		// RECUPERATION DES ARRETS ASSOCIES
		Cursor cLineStops = DB.getLineStopsBySensWithPosition(lineId, sensId);
		// Preloads the stops so the list shows them before any times arrive; addLinesStopsInList
		// closes the cursor.
		addLinesStopsInList(cLineStops, ListLinesStops);

		// MISE A JOUR DES CHAMPS
		if (objLine != null) {
			String s = "#"+Integer.toHexString(ContextCompat.getColor(context, R.color.header_text_color));
            //Line macaroon
            if( context.getResources().getBoolean(R.bool.specific_project_line_macaroon_activated) ){
                LineMacaroonManager.loadLineMacaroonOnView(tv_lineNumber, objLine);
            }
            // An empty line number hides the number view instead of showing an empty text view.
            if (objLine.getNumber().length() > 0){
            	tv_lineNumber.setVisibility(View.VISIBLE);
            }else{
            	tv_lineNumber.setVisibility(View.GONE);
            }
			
			tv_lineNumber.setText(objLine.getNumber());
			tv_lineName.setText(objLine.getName());
            
            //Transport mode picture
            boolean useWhiteIcon = context.getResources().getBoolean(R.bool.specific_project_line_map_use_white_mode_icons);
            int transportMode_PictureID = Picture.getPictureByTransportModeById(context, objLine.getTransportModeId(), useWhiteIcon);
            // A picture id of 0 or less means no icon for this transport mode, so the icon, its
            // resize and the disruption badge are all skipped.
            if (transportMode_PictureID > 0){
                iv_icon.setImageResource(transportMode_PictureID);
                Resizer.resizeImageObject(iv_icon, ((BitmapDrawable) iv_icon.getDrawable()).getBitmap(), 0.1);
                Tools.setBadgeDisruption(context, objLine.getId(), iv_icon, "", "");
            }

			// The event icon view is looked up by id and may be absent from this layout, hence the
			// null check.
			if (iv_eventIcon != null) {
				if (objLine.isCityEventLine() == true) {
					iv_eventIcon.setVisibility(View.VISIBLE);
					Resizer.resizeImageObject(iv_eventIcon, ((BitmapDrawable) iv_eventIcon.getDrawable()).getBitmap(), 0.1);
				} else {
					iv_eventIcon.setVisibility(View.GONE);
				}
			}

		}
		if (objLineSens != null) {
			tv_sens.setText(Html.fromHtml(getString(R.string.hourlinestops_activity_sens) + " <b>" + objLineSens.getName() + "</b>"));
		}
		setFavoriteSelected(objFavoriteLine != null);

		// Stays null when there are no stops and is passed as is to the accessibility muter. When
		// built, the header collapses no lower than the tv_hour text size plus 12 dp in pixels,
		// e.g. 14 px + 24 px = 38 px at density 2.
		StikkyHeaderListView stikkyHeaderListView = null;
		// The sticky header and adapter are set up only when the database returned stops;
		// otherwise the empty panel shows and no adapter is attached, so later updateAdapter calls
		// find no adapter to update.
		if (ListLinesStops.size() > 0){
			// In case there is generally stops
			 stikkyHeaderListView = (StikkyHeaderListView) StikkyHeaderBuilder.stickTo(lv_linestops).setHeader(R.id.header, layout_container)
					.minHeightHeader((int) (tv_hour.getTextSize() + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,12,getResources().getDisplayMetrics())))
					.build();
			
			// Gets ListLinesStops itself plus this line's macaroon background colour; later data
			// reaches it through updateAdapter.
			LineStopsAdapter adapter = new LineStopsAdapter(this, R.layout.hourlinestops_display, ListLinesStops, 
					LineMacaroonManager.getTCLineMacaroonBackgroundColorByLineId(lineId));
			lv_linestops.setAdapter(adapter);
		} else {
			manageLinearLayoutData(false);
			tv_empty.setText(getString(R.string.hourstop_realtime_activity_empty_stops));
		}
		lv_linestops.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
				// position counts the header views added to the ListView and the cancelled-trip
				// banner, so they are subtracted before indexing ListLinesStops.
				final int i = position - ((ListView) parent).getHeaderViewsCount() - (isJourneyCanceled ? 1 : 0);
				// Clicks on a header view or on the cancelled-trip row give a negative index and
				// are ignored.
				if (i < 0) return;

				oJourneyHour objJourneyHour = (oJourneyHour) ListLinesStops.get(i);

				Intent intentHourStop = Tools.createIntentByPackage(context, HourStopActivity.class);
				G.set("new_intent", null);
				Bundle infobunbleHourStop = new Bundle();
				// Line and direction come from objLineSens when it was found, falling back to the
				// ids from the intent.
				infobunbleHourStop.putInt(HourLineStopsActivity.INTENT_EXTRA_LINE_ID, objLineSens != null ? objLineSens.getLineId() : lineId);
				infobunbleHourStop.putInt("sens_id", objLineSens != null ? objLineSens.getSens() : sensId);
				infobunbleHourStop.putInt("stop_id", objJourneyHour.getStopId());
				infobunbleHourStop.putBoolean("is_event_icon_visible", isEventIconVisible);				
                //Tab page index
				infobunbleHourStop.putInt("start_page_index", 1);
				
				intentHourStop.putExtras(infobunbleHourStop);
				// Request code 0 routes the stop screen's result to onActivityResult, where -1
				// closes the app and 50 rereads the favourite state.
				startActivityForResult(intentHourStop, 0);
				AnimationTool.leftTransitionAnimation(activity);
			}
		});
		
		lv_linestopsAccessibilityMuter = new AccessibilityEventsAbsListViewMuter(activity, lv_linestops, 1000, true, true, stikkyHeaderListView);
		
		// The favourite listener reads the line from the view tag; objLine may be null here.
		imgbtn_favorite.setTag(objLine);
		imgbtn_favorite.setOnClickListener(FavoriteclickListenerFactory.createFavoriteClickListener(context, DB));

		btn_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogDate.buildDateChoice(activity, 1, false, false);
			}
		});
		btn_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogDate.buildDateChoice(activity, 1, false, true);
			}
		});

		// DATE/HEURE UTILISATEUR
		datetimeUser = new Date();
		SimpleDateFormat datetimeFormat = new SimpleDateFormat(context.getString(R.string.time_format_dialog), Locale.getDefault());
		SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.date_format), Locale.getDefault());
		SimpleDateFormat timeFormat = new SimpleDateFormat(context.getString(R.string.time_format), Locale.getDefault());
		// A saved user hour later than now becomes the displayed date; an earlier one is
		// overwritten in the user object with now in the dialog format. Example: at 17:30, a saved
		// 18:00 the same day is kept and a saved 09:00 becomes 17:30. An unparsable value is only
		// printed and now is used.
		if (user != null) {
			if (user.getHourHour().equals("") == false) {
				Date datetimeTmp = null;
				try {
					datetimeTmp = datetimeFormat.parse(user.getHourHour());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (datetimeTmp != null) {
					if (datetimeTmp.after(datetimeUser) == true) {
						datetimeUser = datetimeTmp;
					} else {
						user.setHourHour(datetimeFormat.format(datetimeUser));
					}
				}
			}
		}

		btn_date.setText(dateFormat.format(datetimeUser));
		btn_time.setText(timeFormat.format(datetimeUser));

		Cursor cLineSens = objLine != null ? DB.getLineSens(objLine.getId()) : null;
		// Exactly one direction for this line triggers an info crouton; the cursor is only counted
		// and then closed.
		if (cLineSens != null && cLineSens.getCount() == 1 && cLineSens.moveToFirst()) {
			Tools.showCroutonInCurrentActivity(R.string.hourline_activity_one_sens, Style.INFO, 1000);
		}
		
		if (cLineSens != null) {
			cLineSens.close();
		}

		// With the resource flag on, tapping the direction row opens HourLineSensActivity with
		// finish_on_selection, and its 230 result brings the new sens_id back to onActivityResult.
		// With it off the arrow is hidden and the row gets no listener.
		if (getResources().getBoolean(R.bool.intra_panel_line_directions_choice)){
			ll_sens.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HourLineStopsActivity.this, fr.ixsator.android_v2.hour.HourLineSensActivity.class);
					G.set("new_intent", null);
					Bundle bundle = new Bundle();
					bundle.putInt(HourLineStopsActivity.INTENT_EXTRA_LINE_ID, objLineSens != null ? objLineSens.getLineId() : lineId);
					bundle.putBoolean("finish_on_selection", true);
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
					AnimationTool.leftTransitionAnimation(activity);
				}
			});
		}else{
			iv_sensNavIcon.setVisibility(View.GONE);
		}

		// Without nearest-stop highlighting, updateAdapter never scrolls, so when an accessibility
		// input method runs the list is scrolled to the top after 1000 ms.
		if (!bNearestStopHighlight){
			// Scroll to position 0 if accessibility service is running
			if (InputMethodHelper.accessibilityIMEisRunning(context) == true){
				Handler handler = new Handler(); 
				handler.postDelayed(new Runnable() { 
				     public void run() { 
				    	//Scroll the listView to the position 0
				    	lv_linestops.smoothScrollToPosition(0);
				    	Logger.getLogger().d("Stikky", "List scroll to 0 (4)");
				     } 
				}, 1000);
			}
		}
	}
	
    /**
     * Returns false only when the list is non-empty and every row has passing, actual and expected
     * time all at -1; an empty list returns true. Example: three rows, two timeless and one with
     * passing time 480, give count 2 of 3 and true.
     */
    private boolean checkIfLineStopInPerimeter() {
        int count = 0;
        boolean isLineStopInTrainStationPerimeter = true;
        for (int i = 0; i < ListLinesStops.size(); i++) {
            oJourneyHour journeyhour = (oJourneyHour) ListLinesStops.get(i);

            int passingTime = journeyhour.getPassingTime();
            int actualTime = journeyhour.getActualTime();
            int expectedTime = journeyhour.getExpectedTime();

            if (passingTime == -1 && actualTime == -1 && expectedTime == -1) {
                count++;
                if (count == ListLinesStops.size()) {
                    isLineStopInTrainStationPerimeter = false;
                }
            }
        }
        return isLineStopInTrainStationPerimeter;
    }
	
	/**
	 * Keeps the selected look and the spoken add or remove label in step; called from onCreate and
	 * after results 50 and 230.
	 */
	private void setFavoriteSelected(boolean selected) {
		imgbtn_favorite.setSelected(selected);
		imgbtn_favorite.setContentDescription(getString(selected ? R.string.favorites_remove_accessibility : R.string.favorites_add_accessibility));
	}

	/**
	 * sortList inverts bSortName before the arrow is chosen, so tri_b follows a sort made with the
	 * flag true (names A to Z) and tri_c one made with it false; the other two arrows turn grey.
	 */
	private void sortByName() {
		sortList(1);
		sort = 1;
		if (bSortName == false) {
			iv_name.setImageResource(R.drawable.tri_b_color);
		} else {
			iv_name.setImageResource(R.drawable.tri_c_color);
		}
		iv_distance.setImageResource(R.drawable.tri_a_grey);
		iv_hour.setImageResource(R.drawable.tri_a_grey);
	}

	/**
	 * With the distance column hidden, sort is never set to 0, so jsonLoaded never re-sorts by
	 * distance in that configuration.
	 */
	private void sortByDistance() {
		// If distance column isn't displayed, sort by hour instead
		if (getResources().getBoolean(R.bool.specific_project_hour_show_distance_column)) {
			sortList(0);
			sort = 0;
			if (bSortDistance == false) {
				iv_distance.setImageResource(R.drawable.tri_b_color);
			} else {
				iv_distance.setImageResource(R.drawable.tri_c_color);
			}
			iv_name.setImageResource(R.drawable.tri_a_grey);
			iv_hour.setImageResource(R.drawable.tri_a_grey);

		} else {
			sortByHour();
		}
	}

	/**
	 * Same arrow rule as the name sort: tri_b follows a sort by ascending line order, tri_c a
	 * descending one.
	 */
	private void sortByHour() {
		sortList(2);
		sort = 2;
		if (bSortHour == false) {
			iv_hour.setImageResource(R.drawable.tri_b_color);
		} else {
			iv_hour.setImageResource(R.drawable.tri_c_color);
		}
		iv_distance.setImageResource(R.drawable.tri_a_grey);
		iv_name.setImageResource(R.drawable.tri_a_grey);
	}

	/**
	 * On the UI thread it shows the spinning refresh icon, rereads the user date and asks for
	 * times, then removes the spinner 500 ms later; the removal is timed and not tied to the
	 * response.
	 */
	public void refreshData() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				startRefreshItemAnimation();
				refreshDate();
				stopRefreshItemAnimation();
			}
		});

	}

	/**
	 * Recomputes distances from the last known position and refreshes the list, scrolling to the
	 * nearest row when highlighting is on; no request is sent.
	 */
	public void refreshPosition() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateDistances();
				updateAdapter(index_nearset);
			}
		});
	}

	/**
	 * Unlike onCreate, the saved user hour is used even when it is in the past; a parse failure
	 * keeps now. The buttons change before launchJourneyHour, so they update even when the 30 s
	 * rule skips the request.
	 */
	private void refreshDate() {
		Date datetimeUser = new Date();
		SimpleDateFormat datetimeFormat = new SimpleDateFormat(context.getString(R.string.time_format_dialog), Locale.getDefault());
		SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.date_format), Locale.getDefault());
		SimpleDateFormat timeFormat = new SimpleDateFormat(context.getString(R.string.time_format), Locale.getDefault());

		user = G.app.getUser_2();
		if (user != null) {
			if (user.getHourHour().equals("") == false) {
				try {
					datetimeUser = datetimeFormat.parse(user.getHourHour());
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}

		btn_date.setText(dateFormat.format(datetimeUser));
		btn_time.setText(timeFormat.format(datetimeUser));

		launchJourneyHour(datetimeUser);
	}
	
	/**
	 * Moves focus to the line name only for the first result after onResume, then clears the flag
	 * so later refreshes leave focus alone.
	 */
	private void resetAccessbilityFocus() {
		if (bLaunchingOnResume){
			bLaunchingOnResume = false;
			AccessibilityHelper.setFocusOn(tv_lineName);
		}
	}
	
	/*
	 * JSON HTTP
	 * =========
	 */
	public void jsonLoaded(String[] tag, byte[] response) {
		// Decodes the body with the platform default charset.
		String json = new String(response);

		if (json != null) {
			try {
				// A body that is not a JSON object, or has no Data object, throws JSONException;
				// the catch empties the list and the code after it shows the data-error text.
				JSONObject jMain = new JSONObject(json);
				
				int lastStopId = 0;
				
				JSONObject jObjectList = jMain.getJSONObject("Data");
				JSONArray jArrayJourneyHour = null;
				
				//Only for Api V2
				ArrayList<oJourneyHour> arrayLineStops = new ArrayList<oJourneyHour>(); //use for lighter stops list formatting
				
				// StatusCode is used only for API version 2 to tell an empty schedule (200 or 300)
				// from an error; it is 0 when missing.
				int iStatusCode = 0;
				iStatusCode = jMain.optInt("StatusCode", 0);
				
				if (jObjectList == null) { 
					ListLinesStops.clear();
					updateAdapter(-1);
					stopMessage();
					
					resetAccessbilityFocus();
					
					manageLinearLayoutData(false);
					tv_empty.setText(getString(R.string.hourstop_realtime_activity_empty_error_data));
					return;
				}else{
						// Version 0 expects StopPassingTimeList; when it is null or missing, the
						// list is emptied and the data-error text shown.
						if(G.app.getApiVersionHour() == 0){
							if(jObjectList.isNull("StopPassingTimeList")){	
								ListLinesStops.clear();
								updateAdapter(-1);
								stopMessage();
								
								resetAccessbilityFocus();
								
								manageLinearLayoutData(false);
								tv_empty.setText(getString(R.string.hourstop_realtime_activity_empty_error_data));
								return;
							}else {
								jArrayJourneyHour = jObjectList.optJSONArray("StopPassingTimeList");
							}					
						} else if(G.app.getApiVersionHour() == 2){
							// Version 2 expects Hours. Without Hours, status 200 or 300 shows the
							// no-passing-time text and any other status the data-error text; the
							// method ends in both cases.
							if(jObjectList.isNull("Hours")){
								ListLinesStops.clear();
								updateAdapter(-1);
								stopMessage();
								
								resetAccessbilityFocus();
								
								if(iStatusCode == 200 || iStatusCode == 300){
									if(!jObjectList.isNull("TotalVehicleJourneys")){								
										manageLinearLayoutData(false);
										tv_empty.setText(getString(R.string.hourstop_realtime_activity_empty_passing_time));
										return;
									} else{
										manageLinearLayoutData(false);
										tv_empty.setText(getString(R.string.hourstop_realtime_activity_empty_passing_time));
										return;
									}
								} else {
									manageLinearLayoutData(false);
									tv_empty.setText(getString(R.string.hourstop_realtime_activity_empty_error_data));
									return;
								}
								
							} else {						
								// Version 2 also sends LineStops, the stop, line, order and
								// direction of each stop served; they are kept in arrayLineStops
								// to filter the rows further down.
								jArrayJourneyHour = jObjectList.optJSONArray("Hours");							
								JSONArray jArrayLineStops = jObjectList.optJSONArray("LineStops");
								for (int m=0; m < jArrayLineStops.length(); ++m) {
									JSONObject jLineStops = jArrayLineStops.getJSONObject(m);
									int stopid = jLineStops.optInt("StopId");
									int lineid = jLineStops.optInt("LineId");
									int order = jLineStops.optInt("Order");
									int direction = jLineStops.optInt("Direction");
									
									oJourneyHour oJH = new oJourneyHour();
									
									oJH.setStopId(stopid);
									oJH.setLineId(lineid);
									oJH.setOrder(order);
									oJH.setDirection(direction);
									
									arrayLineStops.add(oJH);
									
								}
							}
						}
												
					// Also reached when the API version is neither 0 nor 2, since no array was
					// read.
					if(jArrayJourneyHour == null){
						ListLinesStops.clear();
						updateAdapter(-1);
						stopMessage();
						
						resetAccessbilityFocus();
						
						manageLinearLayoutData(false);
						tv_empty.setText(getString(R.string.hourstop_realtime_activity_empty_error_data));
						return;
					}
					else{
							// Conserver arrêts du point d'arrêt
							Cursor cLineStops = DB.getLineStopsBySensWithPosition(lineId, sensId);
							// Rebuilds the rows from the database so times from an earlier
							// response do not linger; the new times are then written onto these
							// fresh objects.
							addLinesStopsInList(cLineStops, ListLinesStops);
							
							JSONArray jArrayVehicleJourney = jObjectList.optJSONArray("VehicleJourneys");
							JSONArray jArrayCanceledVehicleJourney = jObjectList.optJSONArray("CanceledVehicleJourneyList");
							
							// Each hour entry is matched by StopId to the first row with that id
							// and its times are written onto that row. An entry whose stop is not
							// listed fills a throwaway object that is never stored, but its StopId
							// still becomes lastStopId.
							for (int i = 0; i < jArrayJourneyHour.length(); i++) {
									boolean bFindStop = false;
									int index = -1;
									JSONObject jJourneyHour = jArrayJourneyHour.getJSONObject(i);
									oJourneyHour oJH = new oJourneyHour();
									
									int stopid = jJourneyHour.optInt("StopId");
									// Find the current line stop in the list
									for (int j = 0; j < ListLinesStops.size(); j++) {
										oJourneyHour oJHinList = (oJourneyHour) ListLinesStops.get(j);
										
										if (oJHinList.getStopId() == stopid) {
											oJH = oJHinList;
											index = j;
											bFindStop = true;
											break;
										}
									}
									
									// Version 0: a field is used only if present and its text does
									// not contain null; RealTime is also ignored when it is -1.
									// Unset fields keep whatever the row already held.
									if(G.app.getApiVersionHour() == 0){
									
										// if the PassingTime field exists and is different than "null"
										if(jJourneyHour.has("PassingTime") && !jJourneyHour.getString("PassingTime").contains("null"))
											oJH.setPassingTime(jJourneyHour.getInt("PassingTime"));
								
										// if the RealTime field exists and is different than "null" or "-1"
										if(jJourneyHour.has("RealTime") && !jJourneyHour.getString("RealTime").contains("null") && jJourneyHour.getInt("RealTime") != -1)
											oJH.setActualTime(jJourneyHour.getInt("RealTime"));
									
										// if the ExpectedTime field exists and is different than "null"
										if(jJourneyHour.has("ExpectedTime") && !jJourneyHour.getString("ExpectedTime").contains("null"))
											oJH.setExpectedTime(jJourneyHour.getInt("ExpectedTime"));
										
									} else if(G.app.getApiVersionHour() == 2){
										
										// Prise en compte des horaires théoriques
										if((jJourneyHour.has("AimedArrivalTime") || jJourneyHour.has("AimedDepartureTime") || jJourneyHour.has("TheoricArrivalTime") || jJourneyHour.has("TheoricDepartureTime"))){
											// The passing time comes from the first of
											// AimedArrival, AimedDeparture, TheoricArrival and
											// TheoricDeparture that is present and whose text
											// does not contain "null".
											// Real and predicted times below follow the same
											// arrival-before-departure order.
											if(jJourneyHour.has("AimedArrivalTime") && !jJourneyHour.optString("AimedArrivalTime").contains("null")){
												oJH.setPassingTime(jJourneyHour.optInt("AimedArrivalTime"));
											} else if(jJourneyHour.has("AimedDepartureTime") && !jJourneyHour.optString("AimedDepartureTime").contains("null")){
												oJH.setPassingTime(jJourneyHour.optInt("AimedDepartureTime"));
											} else if(jJourneyHour.has("TheoricArrivalTime") && !jJourneyHour.optString("TheoricArrivalTime").contains("null")){ 
												oJH.setPassingTime(jJourneyHour.optInt("TheoricArrivalTime"));
											} else if(jJourneyHour.has("TheoricDepartureTime") && !jJourneyHour.optString("TheoricDepartureTime").contains("null")){
												oJH.setPassingTime(jJourneyHour.optInt("TheoricDepartureTime"));
											}
										}
										
										if((jJourneyHour.has("RealArrivalTime") || jJourneyHour.has("RealDepartureTime"))){
											if(jJourneyHour.has("RealArrivalTime") && !jJourneyHour.optString("RealArrivalTime").contains("null")){
												oJH.setActualTime(jJourneyHour.optInt("RealArrivalTime"));
											} else if(jJourneyHour.has("RealDepartureTime") && !jJourneyHour.optString("RealDepartureTime").contains("null")){
												oJH.setActualTime(jJourneyHour.optInt("RealDepartureTime"));
											}
										}
										
										if((jJourneyHour.has("PredictedArrivalTime") || jJourneyHour.has("PredictedDepartureTime"))){
											if(jJourneyHour.has("PredictedArrivalTime") && !jJourneyHour.optString("PredictedArrivalTime").contains("null")){
												oJH.setExpectedTime(jJourneyHour.optInt("PredictedArrivalTime"));
											} else if(jJourneyHour.has("PredictedDepartureTime") && !jJourneyHour.optString("PredictedDepartureTime").contains("null")){
												oJH.setExpectedTime(jJourneyHour.optInt("PredictedDepartureTime"));
											}
										}
									}
									
									if (bFindStop) {
										ListLinesStops.set(index, oJH);
									}
									// Ends as the StopId of the final hour entry, whether or not
									// that stop matched a row.
									lastStopId = stopid;		
							}
							
							
							// Every row gets the same value, e.g. hours for stops 11, 12 and 13
							// give lastStopId 13 on all rows.
							for(int j = 0; j < ListLinesStops.size(); j++){
								oJourneyHour oJH = (oJourneyHour) ListLinesStops.get(j);
								oJH.setLastStopId(lastStopId);
								ListLinesStops.set(j, oJH);
							}
							
							// Some project versions hide the stops without passing time (infos not received)
							for (int k = ListLinesStops.size() - 1; k >= 0; k--) {
								// Walking from the end means removing index k never shifts an
								// index still to visit; after remove(k - 1) the kept row slides to
								// k - 1 and is compared again with its new neighbour on the next
								// pass.
								boolean bRemoved = false;
								oJourneyHour oJH = (oJourneyHour) ListLinesStops.get(k);
								
								// Timeless means all three times below zero; this check comes
								// first, so such a row is removed without being compared to its
								// neighbour.
								if (hideTimelessStops == true && oJH.getPassingTime() < 0 && oJH.getActualTime() < 0 && oJH.getExpectedTime() < 0) {									
										ListLinesStops.remove(k);
										bRemoved = true;
									
								} else if(duplicatedStopsRemoved == true && k > 0){	
								
									  // Two neighbours count as duplicates only when both stops
									  // have latitude, longitude, name and city set and all four
									  // match.
									  oJourneyHour oJHprevious =  (oJourneyHour) ListLinesStops.get(k - 1); 
									  
									  if(oJH != null && oJH.getStop() != null && oJH.getStop().getLatitude() != null && oJH.getStop().getLongitude() != null 
									     && oJHprevious != null && oJHprevious.getStop() != null && oJHprevious.getStop().getLatitude() != null
									     && oJHprevious.getStop().getLongitude() != null
									     && oJH.getStop().getName() != null && oJHprevious.getStop().getName() != null
										 && oJH.getStop().getCity() != null && oJHprevious.getStop().getCity() != null
									     && oJH.getStop().getLatitude().compareTo(oJHprevious.getStop().getLatitude()) == 0
									     && oJH.getStop().getLongitude().compareTo(oJHprevious.getStop().getLongitude()) == 0
									     && oJH.getStop().getName().compareTo(oJHprevious.getStop().getName()) == 0
									     && oJH.getStop().getCity().getId() == oJHprevious.getStop().getCity().getId()){
										  
										  //Remove the one having timeless data
										  if (oJH.getPassingTime() < 0 && (oJHprevious.getPassingTime() >= 0)){
											  // Reached when the current row has no passing time
											  // and the previous has one: the current row is
											  // dropped.
											  if (oJHprevious.getPassingTime() >= 0){
												  ListLinesStops.remove(k);
												  bRemoved = true;
											  }
										  } else {
											  // In every other case the previous row is dropped,
											  // e.g. 480 then 490 keeps 490, and -1 then -1 keeps
											  // the later row.
											  ListLinesStops.remove(k-1);
											  bRemoved = true;
										  }  
									   }

								}
								
								// For API version 2, a row that survived the filters above is also
								// removed when its stop, line, order and direction are not among
								// the response's LineStops.
								if(bRemoved == false){ 
									if(G.app.getApiVersionHour() == 2){
										oJourneyHour oJHLightToCompare = new oJourneyHour();
										oJHLightToCompare.setStopId(oJH.getStopId());
										oJHLightToCompare.setLineId(oJH.getLineId());
										oJHLightToCompare.setOrder(oJH.getOrder());
										oJHLightToCompare.setDirection(oJH.getDirection());
										if(contains(arrayLineStops, oJHLightToCompare) == false){
											ListLinesStops.remove(k);
										}
									}
								}
							}
							
							// The journey flags are overwritten per journey, so the values kept
							// are those of the last non-null VehicleJourneys entry;
							// isEventIconVisible is the exception, as any journey can set it.
							if (jArrayVehicleJourney != null) {
					            for (int l = 0; l < jArrayVehicleJourney.length(); l++) {
					            	JSONObject jVehicleJourney = jArrayVehicleJourney.optJSONObject(l);
					            	if (jVehicleJourney != null) {
					            		isJourneyCanceled = false;

					                    //Add line number for sncf
					                    if (context.getResources().getBoolean(R.bool.specific_project_line_macaroon_sncf_activated)) {
					                        if (objLine.getNetworkId() == context.getResources().getInteger(R.integer.specific_network_sncf_id)) {
					                            String strTrainNumber = jVehicleJourney.optString("TrainNumber");
					                            if (!TextUtils.isEmpty(strTrainNumber)) {
					                                tv_lineNumber.setText(strTrainNumber);
					                                tv_lineNumber.setVisibility(View.VISIBLE);
					                            }

					                        }
					                    }

					                    String strIsDateExtended = jVehicleJourney.optString("IsDateExtended");
					                    if (strIsDateExtended != null) {
					                        isDateExtended = Boolean.parseBoolean(strIsDateExtended);
					                    }

					                    journeyId = jVehicleJourney.optInt("JourneyId", -1);
					                            
					                    // Check if the journey carries the event attribute
										JSONArray jArrayVehicleJourneyAttributes = jVehicleJourney.optJSONArray("VehicleJourneyAttributes");
										if (jArrayVehicleJourneyAttributes != null) {
											for (int m = 0; m < jArrayVehicleJourneyAttributes.length(); m++) {
												JSONObject jVehicleJourneyAttribute = jArrayVehicleJourneyAttributes.optJSONObject(m);
												if (jVehicleJourneyAttribute != null) {
													String attrName = jVehicleJourneyAttribute.optString("Key");
													if ( attrName != null && TextUtils.equals(attrName, "PANAM")) {
								                        isEventIconVisible = true;
								                    }	
												}	
											}
										}
										
										// Cancelled ids of 0 or less are skipped; a match with
										// this journey's Id marks it cancelled.
										if (jArrayCanceledVehicleJourney != null) {
					                            for( int p = 0; p < jArrayCanceledVehicleJourney.length(); p++ ){
					                                int canceledVehicleJourneyID = jArrayCanceledVehicleJourney.optInt(p, 0);
					                                if( canceledVehicleJourneyID > 0 ){
					                                    if( canceledVehicleJourneyID == jVehicleJourney.optInt("Id", 0) ){
					                                    	isJourneyCanceled = true;
					                                    }
					                                }
					                            }
					                        }
										
					            	}
					            }
					        }
							
							
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				ListLinesStops.clear();
			}
			
			// Inverting the active flag here cancels the inversion sortList makes, so a response
			// re-sorts in the opposite direction of the last sort and the flag ends as it was.
			// Example: sort 2 with bSortHour false sets it true, orders rows by ascending line
			// order, and sortList sets it back to false.
			if(sort == 1){
				bSortName = !bSortName;
			} else if (sort == 0){
				bSortDistance = !bSortDistance;
			} else if (sort == 2) {
				bSortHour = !bSortHour;
			}
			// Sorting before updateDistances makes index_nearset refer to the sorted positions the
			// adapter then scrolls to.
			sortList(sort);	
			updateDistances();
			updateAdapter(index_nearset);
			updateEventIconVisibility();
			checkDateExtendedForPopUp();
		}

		// Runs after the catch too, so the loading crouton is hidden and focus reset for malformed
		// responses as well.
		stopMessage();
		
		resetAccessbilityFocus();
		
		// A list emptied by parsing, filtering or the catch shows the data-error text and hides
		// the sort row.
		if (ListLinesStops != null && ListLinesStops.size() > 0) {
			manageLinearLayoutData(true);
		} else {
			ListLinesStops.clear();
			updateAdapter(-1);
			manageLinearLayoutData(false);
			tv_empty.setText(getString(R.string.hourstop_realtime_activity_empty_error_data));

		}
	}

	/**
	 * A failed request ends like an empty response: rows cleared, loading hidden, data-error text
	 * shown.
	 */
	public void jsonError(String[] tag, Exception e) {
		log("xmlError " + e.getMessage());

		ListLinesStops.clear();
		updateAdapter(-1);
		stopMessage();
		
		resetAccessbilityFocus();
		
		manageLinearLayoutData(false);
		tv_empty.setText(getString(R.string.hourstop_realtime_activity_empty_error_data));
	}

	/* ***************** */
	/* ACTIVITY OVERIDES */
	/* ***************** */

	@Override
	public void onResume() {
		// Runs after onCreate and on each return to this screen, so the first request is sent from
		// here; repeats with the same date fall under the 30 s rule in launchJourneyHour.
		super.onResume();
		log("onResume");

		// Removes the new_intent key set before each activity launched from this screen.
		G.del("new_intent");

		Date datetimeUser = new Date();

		SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.time_format_dialog), Locale.getDefault());
		user = G.app.getUser_2();
		if (user != null) {
			if (user.getHourHour().equals("") == false) {
				try {
					datetimeUser = dateFormat.parse(user.getHourHour());
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Set before the request so its result moves focus to the line name once.
		bLaunchingOnResume = true;
		
		launchJourneyHour(datetimeUser);

	}

	@Override
	public void onBackPressed() {
		G.del(getClass().getName());

		finishAndResult();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 is used for launches from this screen. -1, the value of RESULT_OK,
		// closes the app; 50 rereads the favourite state; 230 carries a direction choice.
		if (requestCode == 0) { // Request from intent
			if (resultCode == -1) {
				finishApp(false);
			} else if (resultCode == 50) {
				oFavoriteLine objFavoriteLine = (oFavoriteLine) DB.getFavoriteLine(lineId);
				setFavoriteSelected(objFavoriteLine != null);
			} else if (resultCode == 230) {
				// A missing sens_id gives 1. A new direction updates the header text and clears
				// dLastCallJourneyHour, so the request from the onResume that follows is not
				// skipped by the 30 s rule and reloads the new direction's stops.
				int _sensId = data.getIntExtra("sens_id", 1);
				if (_sensId != -1 && _sensId != sensId) {
					sensId = _sensId;
					objLineSens = (oLineSens) DB.getLineSensBySens(lineId, sensId);
					if (objLineSens != null) {
						tv_sens.setText(Html.fromHtml(getString(R.string.hourlinestops_activity_sens) + " <b>" + objLineSens.getName() + "</b>"));
					}
					dLastCallJourneyHour = null;
				}
				
				oFavoriteLine objFavoriteLine = (oFavoriteLine) DB.getFavoriteLine(lineId);
				setFavoriteSelected(objFavoriteLine != null);
			}
		}
	}

	/**
	 * Result code 10 goes to the parent when this activity is embedded in one, otherwise to this
	 * activity; it then closes with a right transition.
	 */
	public void finishAndResult() {
		if (getParent() == null) {
			setResult(10, new Intent());
		} else {
			getParent().setResult(10, new Intent());
		}

		finish();
		AnimationTool.rightTransitionAnimation(activity);
	}

	/**
	 * Clears the list first, so a null or empty cursor leaves it empty. Columns are read by
	 * position: line id, stop id, order, direction, first flag, latitude and longitude text. A
	 * non-null cursor is closed here, so callers must not reuse it.
	 */
	private void addLinesStopsInList(Cursor cLinesStops, ArrayList<Object> list) {
		list.clear();
		if (cLinesStops != null) {
			if (cLinesStops.getCount() > 0) {
				if (cLinesStops.moveToFirst()) {
					do {
						oJourneyHour objJourneyHour = new oJourneyHour();
						objJourneyHour.setLineId(cLinesStops.getInt(0));
						objJourneyHour.setStopId(cLinesStops.getInt(1));
						objJourneyHour.setOrder(cLinesStops.getInt(2));
						objJourneyHour.setDirection(cLinesStops.getInt(3));
						objJourneyHour.setFirst(cLinesStops.getInt(4));
						objJourneyHour.setStopLatitude(cLinesStops.getString(5));
						objJourneyHour.setStopLongitude(cLinesStops.getString(6));						
						list.add(objJourneyHour);
					} while (cLinesStops.moveToNext());
				}
			}
		}
		if (cLinesStops != null) {
			cLinesStops.close();
		}
	}

	/* ************************* */
	/* OPTIONS MENUS OVERRIDES */
	/* ******************** */

	@Override
	protected int getMenuLayoutResId() {
		return R.menu.menu_hourlinestops_activity;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();
		// The map gets the line and direction, the date of the last request in date_format_alt
		// when one was sent, and a list holding journeyId, empty when no journey id was received.
		if (itemId == R.id.menu_hourlinestops_map) {
			Intent intentMapLineStops = Tools.createIntentByPackage(this, MapLineStopActivity.class);
			G.set("new_intent", null);
			
			Bundle infobunbleMapLineStops = new Bundle();
			infobunbleMapLineStops.putInt(INTENT_EXTRA_LINE_ID, objLineSens != null ? objLineSens.getLineId() : lineId);
			infobunbleMapLineStops.putInt("sens_id", objLineSens != null ? objLineSens.getSens() : sensId);
			if(dLastCallJourneyHour != null){
				SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.date_format_alt));
				infobunbleMapLineStops.putString("journey_date", dateFormat.format(dLastCallJourneyHour));
			}
			ArrayList<Integer> journeyIds = new ArrayList<Integer>();
			if (journeyId >= 0) {
                journeyIds.add(journeyId);
            }
			infobunbleMapLineStops.putSerializable("journey_id", journeyIds);
			
			intentMapLineStops.putExtras(infobunbleMapLineStops);
			
			startActivityForResult(intentMapLineStops, 0);
			AnimationTool.leftTransitionAnimation(activity);

		} else if (itemId == R.id.menu_exit_application) {
			finishApp();

		} else if (itemId == R.id.menu_hourlinestops_refresh) {
			// Refresh the hour line stops activity itself
			refreshData();
			
		} else if (itemId == R.id.hour_line_favorite) {
			// With no favourite lines only a crouton is shown; otherwise a dialog lists them with
			// HourLineSensActivity as the target.
			if (DB.getFavoriteLinesCount() == 0) {
				Tools.showCroutonInCurrentActivity(R.string.hourline_activity_no_favorite, Style.INFO, 1000);
			} else {
				Tools.showFavoritesLinesInDialog(context, context.getResources().getString(R.string.hourline_activity_favorite_dialog_title), fr.ixsator.android_v2.hour.HourLineSensActivity.class,
						false);
			}
		} else if (itemId == R.id.hour_stop_favorite) {
			if (DB.getFavoriteStopsCount() == 0) {
				Tools.showCroutonInCurrentActivity(R.string.hourstopline_activity_no_favorite, Style.INFO, 1000);
			} else {
				Tools.showFavoritesStopsInDialog(context, context.getResources().getString(R.string.hourstopline_activity_favorite_dialog_title),
						HourStopPhysicalActivity.class, false);
			}
		} else if (itemId == R.id.hour_line) {
			// Flags are checked in order: by department, then by city, then single network, and
			// the general line screen when all three are off.
			if (G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_department_actived) == false) {
				if (G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_city_actived) == false) {
					if (G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_single_network_actived) == false)
						IntentUtils.callExplicitIntent(this, fr.ixsator.android_v2.hour.HourLineActivity.class);
					else
						IntentUtils.callExplicitIntent(this, HourLineSingleActivity.class);
					
				} else {
					IntentUtils.callExplicitIntent(this, HourLineCityActivity.class);
				}
			} else {
				IntentUtils.callExplicitIntent(this, HourLineDepartmentActivity.class);
			}
		} else if (itemId == R.id.hour_stop) {
			IntentUtils.callExplicitIntent(this, fr.ixsator.android_v2.hour.HourStopLineActivity.class);
		} else if (itemId == R.id.share) {
			
			Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
		} else if (itemId == R.id.refresh) {
			refreshData();
		} else if (itemId == R.id.settings) {

			if (getResources().getBoolean(R.bool.specific_project_userprofile_settings_filters_activated)) {
				Bundle bundle = new Bundle();
				bundle.putString("FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE", FilterType.HOUR_LINE.getName());

				IntentUtils.callExplicitIntentWithExtraBundle(this, FiltersActivity.class, bundle);

			} else {
				IntentUtils.callExplicitIntent(this, SettingsActivity.class);
			}

		} else if (itemId == R.id.welcome_screen) {
			// Clears all activities before opening the home screen.
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
		} else {
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		// The back key goes through onBackPressed so it also ends with result 10.
		if (keycode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		} else {
			return super.onKeyDown(keycode, event);
		}
	}

	/* ************************* */
	/* PRIVATE METHODS OVERIDES */
	/* ************************ */

	private void launchJourneyHour(Date date) {
		// The window compares requested dates, not when calls happen: two onResume calls for the
		// same saved future hour are 0 ms apart, so the second is skipped however much later it
		// occurs.
		if (dLastCallJourneyHour == null || (dLastCallJourneyHour != null && Math.abs(date.getTime() -  dLastCallJourneyHour.getTime()) > 30000)) { // Skip calls less than 30 s apart
			dLastCallJourneyHour = date;

			// The callbacks pass the request's tag and response or exception fields to jsonLoaded
			// or jsonError.
			HttpAsync httpJourneyHour = new HttpAsync() {
				@Override
				public void onSuccess() {
					jsonLoaded(tag, response);
				}

				@Override
				public void onError() {
					jsonError(tag, exception);
				}
			};
			// Runs first because API version 0 puts stopid_min, the nearest stop, in its request
			// URL.
			updateDistances();
			if (stopid_min >= 0 || G.app.getApiVersionHour() == 2) { // Reload data only if a near stop was found or with API v2
				// Keep line stops in ListLinesStops
				Cursor cLineStops = DB.getLineStopsBySensWithPosition(lineId, sensId);
				// The rows are reset from the database and shown without times while the request
				// is pending.
				addLinesStopsInList(cLineStops, ListLinesStops);
				
				updateAdapter(-1);
			
				if (G.app.getApiVersionHour() == 0){
					// Version 0 sends the line, direction, nearest stop and date; version 2 sends
					// the line, date and direction only.
					httpJourneyHour.request(WsUrl.getJourneyHourUrlString(lineId, sensId, stopid_min, date));
				} else if (G.app.getApiVersionHour() == 2){
					httpJourneyHour.request(WsUrl.getLineHours(lineId, date, sensId));
				}
				ll_empty.setVisibility(View.GONE);
				startMessage();
			}
		}
	}

	private void startMessage() {
		if (bMessageDisplayed == false) {
			bMessageDisplayed = true;
			crouton_loading = Crouton.make(activity, crouton_loading_view);
			crouton_loading_tv.setText(context.getString(R.string.hourlinestops_activity_load_in_progress));
			// DURATION_INFINITE keeps the crouton up until stopMessage hides it.
			crouton_loading.setConfiguration(new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE).build());
			crouton_loading.show();
		}
	}

	private void stopMessage() {
		if (bMessageDisplayed == true) {
			// Hides now and again 2500 ms later; the delayed hide uses crouton_loading as it is at
			// that moment, which a new startMessage may have replaced.
			Crouton.hide(crouton_loading);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					if (crouton_loading != null)
						Crouton.hide(crouton_loading);
				}
			}, 2500);
			
			bMessageDisplayed = false;
		}
	}

	private void updateDistances() {
		// Starting at Integer.MAX_VALUE makes the first measured stop the nearest so far.
		int distance_min = Integer.MAX_VALUE;
		stopid_min = -1;
		oPosition positionUser = G.app.getLastPosition();
		// The empty provider name does not affect distanceTo; without a position this location is
		// not used, since the loop below is skipped.
		Location locationUser = new Location("");
		if (positionUser != null) {
			locationUser.setLatitude(positionUser.getLatitude());
			locationUser.setLongitude(positionUser.getLongitude());
		}
		
		if (positionUser != null) {
			for (int k = 0; k < ListLinesStops.size(); k++) {
				oJourneyHour oJH = (oJourneyHour) ListLinesStops.get(k);
				Location locationStop = new Location("");
				// Rows with missing or empty coordinate text keep their old distance and are never
				// chosen as nearest; non-numeric text makes parseDouble throw
				// NumberFormatException.
				if (oJH != null && oJH.getStopLatitude() != null && oJH.getStopLongitude() != null && oJH.getStopLatitude().length() > 0
						&& oJH.getStopLongitude().length() > 0) {
					locationStop.setLatitude(Double.parseDouble(oJH.getStopLatitude()));
					locationStop.setLongitude(Double.parseDouble(oJH.getStopLongitude()));
					
					// distanceTo returns metres as a float and the cast truncates, e.g. 120.9 m
					// becomes 120; a later stop at an equal distance does not replace the first.
					int distance = (int)locationStop.distanceTo(locationUser);
					if (distance < distance_min) {
						distance_min = distance;
						stopid_min = oJH.getStopId();
					}
					oJH.setDistance(distance);
					
					ListLinesStops.set(k, oJH);
				}
			}
		}
		
		//save nearest stop id
		for(int l = 0; l < ListLinesStops.size(); l++){
			oJourneyHour oJH = (oJourneyHour) ListLinesStops.get(l);
			// Flags each row whose stop id equals stopid_min; if a stop id appears on two rows,
			// index_nearset ends on the later one.
			if(oJH.getStopId() == stopid_min) {
				oJH.setNearestStop(true);
				ListLinesStops.set(l, oJH);
				index_nearset = l;
			} else {
				oJH.setNearestStop(false);
			}
		}
		
		//By default assign the fist nearest stop of the order list
		if (stopid_min == -1 && ListLinesStops.size() > 0 ){
			oJourneyHour oJH = (oJourneyHour) ListLinesStops.get(0);
			// This fallback only sets stopid_min for the request; no row is flagged nearest and
			// index_nearset is unchanged.
			stopid_min = oJH.getStopId();
			
		}
	}

	/**
	 * The cast relies on ListView wrapping its adapter in a HeaderViewListAdapter, which it does
	 * once header views are present. With no adapter only the muting and redraw run.
	 */
	private void updateAdapter(int selection) {
		LineStopsAdapter adapterLineStops = lv_linestops.getAdapter() == null ? null : (LineStopsAdapter) ((HeaderViewListAdapter) lv_linestops.getAdapter()).getWrappedAdapter();
		if (adapterLineStops != null) {
			adapterLineStops.updateDataList(ListLinesStops);
			adapterLineStops.isTripCanceled = isJourneyCanceled;
			adapterLineStops.notifyDataSetChanged();

		}
		lv_linestopsAccessibilityMuter.mute();
		
		lv_linestops.invalidateViews();
		// -1 means refresh only; a real index scrolls that row to the top, and only when
		// nearest-stop highlighting is configured.
		if (selection >= 0) {
			if (bNearestStopHighlight){
				lv_linestops.smoothScrollToPositionFromTop(selection, 0);
			}
		}

	}
	
	private void updateEventIconVisibility(){
		if (isEventIconVisible == true) {
			iv_eventIcon.setVisibility(View.VISIBLE);
		} else {
			iv_eventIcon.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shown after each response whose last journey was marked date-extended, unless the activity
	 * is finishing; the resource flag picks the custom dialog or the accessibility AlertDialog.
	 */
	private void checkDateExtendedForPopUp() {
		if (isDateExtended == true && !isFinishing()) {
			if (context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)) {
				DialogUpdate d = new DialogUpdate(context, R.string.dialog_popup_warning,
						R.string.schedules_date_extended, 0, R.string.dialog_popup_ok);
				d.show();
			} else {
				new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.Warning).setMessage(R.string.schedules_date_extended)
				.setPositiveButton(R.string.Ok, null)
				.show();
			}
		}
	}

	/* *********************** */
	/* UTILS/DIVERS */
	/* ********** */

	private Date datetimeUser;

	/**
	 * Sorts with the current flag for the chosen type, then inverts that flag so the next call of
	 * that type reverses the order; other flags are untouched. Any other value leaves the order
	 * but still refreshes the adapter.
	 */
	private void sortList(int type) {
		switch (type) {
		case 0:
			sortListByDistance(ListLinesStops, bSortDistance);
			bSortDistance = !bSortDistance;
		break;
		case 1:
			sortListByName(ListLinesStops, bSortName);
			bSortName = !bSortName;
		break;
		case 2:
			sortListByHour(ListLinesStops, bSortHour);
			bSortHour = !bSortHour;
		break;
		default:
		break;
		}
		updateAdapter(-1);
	}

	/**
	 * With desc true a larger distance compares greater, giving nearest first; with false,
	 * farthest first. Example: 300, 80, 120 becomes 80, 120, 300 when true.
	 */
	private void sortListByDistance(ArrayList<Object> list, final boolean desc) {
		if (list.size() > 0) {
			Collections.sort(list, new Comparator<Object>() {
				@Override
				public int compare(Object o1, Object o2) {
					int res;
					int iDesc = 1;
					if (desc == false)
						iDesc = -1;

					oJourneyHour b1 = (oJourneyHour) o1;
					oJourneyHour b2 = (oJourneyHour) o2;

					if (b1.getDistance() > b2.getDistance())
						res = iDesc * 1;
					else if (b1.getDistance() == b2.getDistance())
						res = 0;
					else
						res = iDesc * -1;

					return res;
				}
			});
		}
	}

	/**
	 * Looks up both stops in the database on every comparison; with desc true, logical names run A
	 * to Z ignoring case, with false Z to A.
	 */
	private void sortListByName(ArrayList<Object> list, final boolean desc) {
		if (list.size() > 0) {
			Collections.sort(list, new Comparator<Object>() {
				@Override
				public int compare(Object o1, Object o2) {
					oJourneyHour j1 = (oJourneyHour) o1;
					oJourneyHour j2 = (oJourneyHour) o2;

					oStop b1 = (oStop) DB.getStop(j1.getStopId());
					oStop b2 = (oStop) DB.getStop(j2.getStopId());

					if (desc)
						return b1.getLogicalName().compareToIgnoreCase(b2.getLogicalName());
					else
						return b2.getLogicalName().compareToIgnoreCase(b1.getLogicalName());
				}
			});
		}
	}
	
	// Sort according to the line stops order
	private void sortListByHour(ArrayList<Object> list, final boolean desc) {
		// desc true puts lower order values first, e.g. orders 3, 1, 2 become 1, 2, 3; equal
		// orders keep their relative position because Collections.sort is stable.
		if (list.size() > 0) {
			Collections.sort(list, new Comparator<Object>() {
				@Override
				public int compare(Object o1, Object o2) {
					int res;
					int iDesc = 1;
					if (desc == false)
						iDesc = -1;

					oJourneyHour b1 = (oJourneyHour) o1;
					oJourneyHour b2 = (oJourneyHour) o2;

					if (b1.getOrder() > b2.getOrder())
						res = iDesc * 1;
					else if (b1.getOrder() == b2.getOrder())
						res = 0;
					else
						res = iDesc * -1;

					return res;
				}
			});
		}
	}

	/**
	 * Replaces the refresh item's action view with a spinning icon; the view and the infinite
	 * animation are created once and reused. Nothing happens before the options menu exists.
	 */
	private void startRefreshItemAnimation() {
		if (!(mainMenu == null)) {
			if (!(mainMenu.findItem(R.id.menu_hourlinestops_refresh) == null)) {
				MenuItem item = mainMenu.findItem(R.id.menu_hourlinestops_refresh);
				if (ivRefresh == null)
					ivRefresh = (ImageView) ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.icon_refresh, null);
				if (rotationAnimation == null) {
					rotationAnimation = AnimationUtils.loadAnimation(this, R.anim.clockwise_rotation);
					rotationAnimation.setRepeatCount(Animation.INFINITE);
				}
				ivRefresh.startAnimation(rotationAnimation);
				item.setActionView(ivRefresh);
			}
		}
	}

	/**
	 * Runs 500 ms later; setting the action view to null brings back the item's ordinary icon.
	 */
	private void stopRefreshItemAnimation() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!(mainMenu == null) && !(mainMenu.findItem(R.id.menu_hourlinestops_refresh) == null)) {
					MenuItem item = mainMenu.findItem(R.id.menu_hourlinestops_refresh);
					if (item.getActionView() != null)
						item.getActionView().clearAnimation();
					item.setActionView(null);
				}
			}
		}, 500);

	}
	
/**
 * Matches on stop id, line id, order and direction only, ignoring times; a null probe matches a
 * null element.
 */
private <T> boolean contains(final ArrayList<oJourneyHour> arrayLineStops, final oJourneyHour oJH) {
    if(oJH == null)
    {
        for (final oJourneyHour e : arrayLineStops)
            if (e == null)
                return true;
    }else {
        for (final oJourneyHour e : arrayLineStops)
            if (e.getStopId() == oJH.getStopId() && e.getLineId() == oJH.getLineId() && e.getOrder() == oJH.getOrder() && e.getDirection() == oJH.getDirection())
                return true;
    }

    return false;
}
	
	/**
	 * With data the header wraps its content and the sort row shows; without, the header fills the
	 * container, the empty panel shows and the sort row is hidden.
	 */
	private void manageLinearLayoutData(boolean data) {
		if (data) {
			lv_header.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			ll_empty.setVisibility(View.GONE);
			ll_sort.setVisibility(View.VISIBLE);
		} else {
			lv_header.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			ll_empty.setVisibility(View.VISIBLE);
			ll_sort.setVisibility(View.GONE);
		}
	}

}
