/*
 * Shows the details of one transit stop: it looks the stop up in the local database by physical
 * id, or else by logical id, fills the title and subtitle, lists the line directions serving it,
 * and asks a web service for accessibility and amenity data. onCreate binds the views, starts the
 * HTTP request and builds the routes list. The request's success callback, jsonLoaded, parses the
 * response into int fields and then adds icons to two layouts; a failure is only logged. Tapping a
 * route opens the hours screen for that line and direction, and the action bar menu offers
 * sharing, settings and the home screen.
 */
package fr.ixsator.android_v2.itinisere.map;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fr.ixsator.android_v2.adapter.LinesAdapter;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.hour.HourLineStopsActivity;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oTransport;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StopDetailsActivity extends AppActivity {

	// Specifics keys for static extras identification
	// =======================================================

	/**
	 * Extra key for the physical id of the stop to display
	 */
	public static final String EXTRA_STOP_PHYSICAL_ID = "fr.ixsator.android_v2.itinisere.map.StopDetailsActivity.EXTRA_STOP_PHYSICAL_ID";
	
	/**
	 * Extra key for the logical id of the stop to display, used when no physical id is given
	 */
	public static final String EXTRA_STOP_LOGICAL_ID = "fr.ixsator.android_v2.itinisere.map.StopDetailsActivity.EXTRA_STOP_LOGICAL_ID";

	// Constants
	// =======================================================
	private final String TAG = StopDetailsActivity.class.getSimpleName();

	// Interface components
	// =======================================================
	// Observer components
	private HttpAsync httpXml;
	/**
	 * Shows one row per line direction; a row's position is also its index in the list of line
	 * directions used by the click listener.
	 */
	private ListView lvRoutes;

	// Display components
	private ActionBar actionBar;
	private TextView tvDialogTitle;
	private TextView tvDialogSubtitle;
	private TextView tvRoutesListTitle;
	private TextView tvRoutesListEmpty;
	private LinearLayout llAccessibility;
	private LinearLayout llAmenities;
	private TextView tvAmenitiesTitle;


	// Endpoint variables
	// =======================================================
	private oStop stop;
	/**
	 * Looked up from the stop's transport id and used here only for the subtitle text.
	 */
	private oTransport transport;

	/**
	 * -1 means no value has been received. jsonLoaded shows an icon only for values above 0: a
	 * value of 1 picks the accompanied icon and any other positive value picks the plain one.
	 */
	private int blindAccess = -1;
	private int deafAccess = -1;
	private int mentalIllnessAccess = -1;
	private int wheelChairAccess = -1;

	/**
	 * Filled from the amenity "Value" strings; each one gets an icon only when its value is above
	 * 0.
	 */
	private int shelter = -1;
	private int washroom = -1;
	private int bikeRack = -1;
	private int bench = -1;

	// Management variables
	// =======================================================
	private boolean isDataPresent = false;
	/**
	 * Both flags are set in jsonLoaded and decide whether their layout is shown or hidden.
	 */
	private boolean isAccessibilityPresent = false;
	private boolean isAmenitiesPresent = false;

	/************************************************************************/
	/* LIFECYCLE */
	/************************************************************************/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		/**
		 * --------------------------------------------------------------------
		 * Apply layout creation model
		 * --------------------------------------------------------------------
		 **/
		super.onCreate(savedInstanceState);
		// Recover intent
		Bundle infobunble = getIntent().getExtras();

		// Integer.MIN_VALUE is the marker for an extra that was not supplied.
		final int physicalStopId = infobunble.getInt(EXTRA_STOP_PHYSICAL_ID, Integer.MIN_VALUE);
		final int logicalStopId = infobunble.getInt(EXTRA_STOP_LOGICAL_ID, Integer.MIN_VALUE);
		
		// The physical id wins when both extras are present; if neither is given, the logical
		// lookup runs with Integer.MIN_VALUE.
		if(physicalStopId != Integer.MIN_VALUE){
			stop = (oStop) G.app.getDB().getStop( physicalStopId );
		} else {
			stop = (oStop) G.app.getDB().getStopByLogical( logicalStopId );
		}
		// The stop lookup must return an object, because stop is dereferenced here and in the rest
		// of onCreate.
		transport = (oTransport) G.app.getDB().getTransport( stop.getTransportId() );

		/**
		 * Create view
		 **/
		setContentView(R.layout.stop_details);

		/**
		 * Apply theme
		 **/
		// Deco linear layout background color
		findViewById(R.id.stop_details_ll).setBackgroundColor( getResources().getColor( R.color.background_color_app) );
		// Padding is given as left, top, right and bottom in raw pixels, not scaled by density.
		findViewById(R.id.stop_details_ll).setPadding(20,40,40,60);

		/**
		 * Set interface components
		 **/
		// Bind title and subtitle
		tvDialogTitle = (TextView) findViewById(R.id.stop_details_tv_title);
		tvDialogTitle.setText(stop.getName());
		tvDialogSubtitle = (TextView) findViewById(R.id.stop_details_tv_subtitle);
		// Gives a subtitle of the form "<city name> - <transport name>".
		tvDialogSubtitle.setText(stop.getCity().getName() + " - " + transport.getName());
		
		// Bind LinearLayout
		llAccessibility = (LinearLayout) findViewById(R.id.stop_details_ll_accessibility);
		llAmenities = (LinearLayout) findViewById(R.id.stop_details_ll_amenities);
		
		// Bind amenities title
		tvAmenitiesTitle = (TextView) findViewById(R.id.stop_details_tv_amenities_title);
		
		// Bind routes components
		tvRoutesListTitle = (TextView) findViewById(R.id.stop_details_tv_routes_title);
		tvRoutesListEmpty = (TextView) findViewById(R.id.stop_details_tv_routes_empty);
		lvRoutes = (ListView) findViewById(R.id.stop_details_lv_routes);
		
		/**
		 * Request the stop accessibility and amenities details
		 **/
		httpXml = new HttpAsync() {
			@Override
			public void onSuccess() {
				// Passes the request's tag and raw response bytes, as held by HttpAsync, to the
				// parser.
				jsonLoaded(tag, response);
			}
			
			@Override
			public void onError() {
				// Hands the request's exception to jsonError, which only logs it.
				jsonError(tag, exception);
			}
		};
		// The details request is sent before the routes list is built; its result arrives later
		// through the callbacks above.
		httpXml.request(WsUrl.getStopDetails(stop.getId()));
		
		/**
		 * Create adapter for routes listview
		 * Implement item on click listener
		 **/
		final List<oLineSens> listLineSens = G.app.getDB().getAllLineSensForStopLogicalIdAsList(stop.getLogicalId());
		// Built in the same order as listLineSens, with one entry per direction, so both lists
		// share indexes.
		final List<oLine> listLine = new ArrayList<oLine>();
		
		for(oLineSens lineSens : listLineSens){
			oLine line = lineSens.getLine();
			// Angle brackets in the line name are escaped so they are not read as markup; for
			// example "A<B" becomes "A&lt;B".
			String lineName = lineSens.getLine().getName().replace("<", "&lt;").replace(">", "&gt;");
			// Overwrites the line's name with markup: the bold line name, a break, then the
			// localized "towards" word and the direction name.
			line.setName("<b>" + lineName + "</b> <br/>"+ getString(R.string.stop_details_Towards) +" " + lineSens.getName());
			listLine.add(line);
		}
		lvRoutes.setAdapter( new LinesAdapter(this, R.layout.line_display, listLine) );
		
		// With no directions, the title and list are hidden and the empty message is shown
		// instead.
		if(listLine.isEmpty()) {
			tvRoutesListTitle.setVisibility(View.GONE);
			lvRoutes.setVisibility(View.GONE);
			tvRoutesListEmpty.setVisibility(View.VISIBLE);
		}
		
		// The position maps straight into listLineSens because listLine was filled in the same
		// order.
		lvRoutes.setOnItemClickListener( new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				/**
				 * Show line hours
				 **/
				showLineHours( listLineSens.get(position) );
			}
		});
		
		/**
		 * Change theme
		 **/
		actionBar = getActionBar();
		// getActionBar returns null when the current theme has no action bar.
		if(actionBar != null){
			actionBar.setDisplayShowTitleEnabled(false); 	// Hide activity title
			actionBar.setDisplayHomeAsUpEnabled(true);		// Replace home with up button
		}
		
		
	}
	
	
	/************************************************************************/
	/* CALLBACKS */
	/************************************************************************/
	private void jsonLoaded(String[] tag, byte[] response){
		try{
			
			// Create JSONObject from result
			JSONObject jObject = new JSONObject(new String(response));
			
			// getInt throws a JSONException if "StatusCode" is missing or not a number; it is
			// caught below and no icons are drawn.
			int statusCode = jObject.getInt("StatusCode");
			
			// Check output status
			if( statusCode == 200
					&& !jObject.isNull("Data")) {
				
				/**
				 * ---------------------------------------------------------------
				 * Extract response data
				 * ---------------------------------------------------------------
				 **/
				isDataPresent = true;
				
				// Each element of "Data" is parsed in turn, so a later element overwrites the
				// values an earlier one set for the same keys.
				JSONArray jsonArrayData = jObject.getJSONArray("Data");
				for (int i = 0; i < jsonArrayData.length(); i++) {
					JSONObject data = jsonArrayData.getJSONObject(i);
					
					/**
					 * Manage accessibility data
					 **/
					if ( !data.isNull("AccessibilityStatus") ) {
						// Each accessibility key is read only when it is present and non-null, so
						// an absent key leaves that field at its previous value.
						JSONObject accessibilityStatus = data.getJSONObject("AccessibilityStatus");
						
						if ( !accessibilityStatus.isNull("BlindAccess") )
							blindAccess = accessibilityStatus.getInt("BlindAccess");
						if ( !accessibilityStatus.isNull("DeafAccess") )
							deafAccess = accessibilityStatus.getInt("DeafAccess");
						if ( !accessibilityStatus.isNull("MentalIllnessAccess") )
							mentalIllnessAccess = accessibilityStatus.getInt("MentalIllnessAccess");
						if ( !accessibilityStatus.isNull("WheelChairAccess") )
							wheelChairAccess = accessibilityStatus.getInt("WheelChairAccess");

						// Each of the four fields stays -1 when its key is null. The block shows
						// when at least one field is above 0, whatever the others hold.
						isAccessibilityPresent = blindAccess > 0 || deafAccess > 0 || mentalIllnessAccess > 0 || wheelChairAccess > 0;
					}
						
						/**
						 * Manage amenities data
						 **/
						if ( !data.isNull("Amenities") ) {
							JSONArray jsonObjectAmenities = data.getJSONArray("Amenities");
							for (int j = 0; j < jsonObjectAmenities.length(); j++) {
								JSONObject amenities = jsonObjectAmenities.getJSONObject(j);
								
								// "Value" arrives as a string and is parsed with Integer.parseInt;
								// entries with keys other than these four are ignored.
								if ( amenities.getString("Key").equals("shelter") )
									shelter = Integer.parseInt( amenities.getString("Value") );
								if ( amenities.getString("Key").equals("washroom") )
									washroom = Integer.parseInt( amenities.getString("Value") );
								if ( amenities.getString("Key").equals("bike_rack") )
									bikeRack = Integer.parseInt( amenities.getString("Value") );
								if ( amenities.getString("Key").equals("bench") )
									bench = Integer.parseInt( amenities.getString("Value") );
								
								// This is recomputed after every amenity entry, so only the value
								// after the last entry counts. It is true when at least one amenity
								// is above 0, as in the accessibility check.
								isAmenitiesPresent = shelter > 0 || washroom > 0 || bikeRack > 0 || bench > 0;
							}
						}
				}
				
			} else {
				// A status other than 200, or a null "Data", leaves isDataPresent false, so
				// neither layout is touched.
				Logger.getLogger().d(TAG, "Error " + statusCode + " from response");
			}
			
		} catch (JSONException exception) {
			// If parsing stops partway through, isDataPresent may already be true, and the values
			// gathered so far are still drawn below.
			Logger.getLogger().e(TAG,"JSONException : An error occurs while parsing json for stop details", exception);
		}
		
		// Icons are built only after "Data" was accepted; otherwise both layouts keep the state
		// set in the layout file.
		if(isDataPresent){
			// The same icon size and margin come from resources and are used for both the
			// accessibility and amenity rows.
			int size = getResources().getDimensionPixelSize(R.dimen.map_proximity_accessibility_icon_size);
			int margin = getResources().getDimensionPixelSize(R.dimen.map_proximity_accessibility_icon_margin);
			
			// Icons are square, size by size, with horizontal margins only.
			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(size, size);
			imageParams.setMargins(margin, 0, margin, 0);
			
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			textParams.setMargins(margin, 0, margin, 0);
			
			if( isAccessibilityPresent ){
				
				// The label is added first so that it sits before the icons in the row.
				TextView txtView = new TextView(this);
				txtView.setText(R.string.stop_details_accessibility);
				llAccessibility.addView(txtView, textParams);
				
				ImageView imgView;
				
				if(blindAccess > 0) {
					imgView = new ImageView(this);
					
					// For example, a blindAccess of 1 shows the accompanied icon, while 2 or any
					// higher value shows the plain icon; the three switches below follow the same
					// rule.
					switch (blindAccess) {
					case 1:
						imgView.setImageResource(R.drawable.access_accompanied_visually_challenged_user);
						break;

					default:
						imgView.setImageResource(R.drawable.access_visually_challenged_user);
						break;
					}

					llAccessibility.addView(imgView, imageParams);
				}
				
				if(deafAccess > 0) {
					imgView = new ImageView(this);
					
					switch (deafAccess) {
					case 1:
						imgView.setImageResource(R.drawable.access_accompanied_earing_impaired_user);
						break;

					default:
						imgView.setImageResource(R.drawable.access_hearing_impareid_user);
						break;
					}

					llAccessibility.addView(imgView, imageParams);
				}
				
				if(mentalIllnessAccess > 0) {
					imgView = new ImageView(this);
					
					switch (mentalIllnessAccess) {
					case 1:
						imgView.setImageResource(R.drawable.access_accompanied_learning_impaired_user);
						break;

					default:
						imgView.setImageResource(R.drawable.access_learning_impaired_user);
						break;
					}
					
					llAccessibility.addView(imgView, imageParams);
				}
				
				if(wheelChairAccess > 0) {
					imgView = new ImageView(this);
					
					switch (wheelChairAccess) {
					case 1:
						imgView.setImageResource(R.drawable.access_accompanied_wheelchair_user);
						break;

					default:
						imgView.setImageResource(R.drawable.access_whellchair_user);
						break;
					}
					
					llAccessibility.addView(imgView, imageParams);
				}
				
				// The row is shown only after at least one icon was added, which the
				// isAccessibilityPresent check guarantees.
				llAccessibility.setVisibility(LinearLayout.VISIBLE);
				
			} else {
				llAccessibility.setVisibility(LinearLayout.GONE);
			}
			
			// The amenities title is a separate view, so it is shown and hidden together with its
			// row.
			if( isAmenitiesPresent ) {
				
				if( shelter > 0 ) {
					ImageView imgView = new ImageView(this);
					imgView.setImageResource(R.drawable.amenities_bus_shelter);
					llAmenities.addView(imgView, imageParams);
				}

				if( washroom > 0 ) {
					ImageView imgView = new ImageView(this);
					imgView.setImageResource(R.drawable.amenities_toilets);
					llAmenities.addView(imgView, imageParams);
				}

				if( bikeRack > 0 ) {
					ImageView imgView = new ImageView(this);
					imgView.setImageResource(R.drawable.amenities_cycle_park);
					llAmenities.addView(imgView, imageParams);
				}

				if( bench > 0 ) {
					ImageView imgView = new ImageView(this);
					imgView.setImageResource(R.drawable.amenities_bench);
					llAmenities.addView(imgView, imageParams);
				}
				
				tvAmenitiesTitle.setVisibility(LinearLayout.VISIBLE);
				llAmenities.setVisibility(LinearLayout.VISIBLE);
				
			} else {
				tvAmenitiesTitle.setVisibility(LinearLayout.GONE);
				llAmenities.setVisibility(LinearLayout.GONE);
			}
			
		}
	}
	
	/**
	 * A failed request is only logged; the accessibility and amenity views keep the state set in
	 * the layout file.
	 */
	private void jsonError(String[] tag, Exception exception){
		Logger.getLogger().e(TAG,"An error occured when retrieving stop details data", exception);
	}
	
	/**
	 * Opens the hours screen for the given line and direction
	 * @param objLineSens	Line to consider for hours
	 **/
	private void showLineHours(oLineSens objLineSens){
		// Passes the line id and direction to the hours screen under the keys "line_id" and
		// "sens_id".
		Bundle infobunbleLineSens = new Bundle();
		infobunbleLineSens.putInt("line_id", objLineSens.getLineId());
		infobunbleLineSens.putInt("sens_id", objLineSens.getSens());
		
		Intent intentNext = Tools.createIntentByPackage(StopDetailsActivity.this, HourLineStopsActivity.class);
		intentNext.putExtras(infobunbleLineSens);
		G.set("new_intent", null);
		startActivityForResult(intentNext, 0);
		// Plays the left transition right after the new screen is started.
		AnimationTool.leftTransitionAnimation(StopDetailsActivity.this);
	}
	
	@Override
	protected int getMenuLayoutResId() {
		// Menu resource this screen hands to AppActivity.
		return R.menu.menu_stopdetails_activity;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu( menu );
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// When the hide flag is set, the overflow item is hidden and false is returned without
		// calling super; on Android, a false result means the menu is not shown.
		boolean result = false;
		if( G.app.getResources().getBoolean( R.bool.hide_three_dots_settings) ){
			MenuItem settingsItem = menu.findItem(R.id.more_overflow_item);
			settingsItem.setVisible(false);
		} else {
			result = super.onPrepareOptionsMenu(menu);
		}
		return result;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts as true for the three items handled here; any other item, such as the up button,
		// is passed to the parent class, which sets the result.
		boolean result = true;
		int menuId = item.getItemId();
		
		if (menuId == R.id.share) {
			// Shares an image of the whole root view with the standard subject and message
			// strings.
			Sharer.shareViewAsImage(this, findViewById( android.R.id.content ).getRootView(),
					getString(R.string.share_standard_subject),
					getString(R.string.share_standard_message));
		}
		else if (menuId == R.id.settings) {
			IntentUtils.callExplicitIntent(this, SettingsActivity.class);
		}
		else if (menuId == R.id.welcome_screen) {
			// All tracked activities are cleared before the home screen is opened.
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
		}
		else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

}
