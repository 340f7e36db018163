/*
 * Lists the airports a user can pick from. The list is built either from two parallel resource
 * arrays or from a web service response, chosen by a boolean resource. onCreate sets up the action
 * bar and calls getDataForAiport, which fills airportList and then calls initAirports to bind it
 * to a RecyclerView through AirportSelectAdapter. On the web-service path this happens
 * asynchronously: the HttpAsync callbacks go to jsonLoaded or jsonError. The activity finishes on
 * a config length mismatch, a parse exception or a request error.
 */
package fr.ixsator.android_v2.around.airport;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oAirport;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.ws.WSHelper;
import fr.ixsator.android_v2.ws.WsUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AirportSelectionActivity extends AppActivity {

	private static final String TAG = AirportSelectionActivity.class.getName();
	/**
	 * Intent extra read by initAirports and passed to the adapter; when the caller sets no extra,
	 * true is used.
	 */
	public static final String INTENT_KEY_SHOW_DEPARTURES = AirportSelectionActivity.class.getName() + ".showDepartures";

	private Context context;
	/**
	 * Filled once by either data source before initAirports runs; the adapter receives this same
	 * list instance.
	 */
	private List<oAirport> airportList = new ArrayList<oAirport>();
	private Activity activity;
	private RecyclerView airportListView;
	private ActionBar actionBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_airport_selection);
	    this.context = this;
	    this.activity = this;
	    this.actionBar = getActionBar();
		this.actionBar.setDisplayShowTitleEnabled(false);
		this.actionBar.setDisplayHomeAsUpEnabled(true);
		// Must come after setContentView, because initAirports looks up the RecyclerView in the
		// inflated layout.
		getDataForAiport();
	}

	@Override
	protected int getMenuLayoutResId() {
		return R.menu.menu_airport_activity;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean isDisplayed = super.onCreateOptionsMenu(menu);
		return isDisplayed;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// When the resource flag hides the overflow item, the superclass is never consulted and
		// false is returned; otherwise the refresh item is hidden and the superclass result is
		// returned.
		boolean result = false;
		
		if (G.app.getResources().getBoolean(R.bool.hide_three_dots_settings)) {
		MenuItem settingsItem = menu.findItem(R.id.more_overflow_item);
		settingsItem.setVisible(false);
        } else {
	    MenuItem refreshItem = menu.findItem(R.id.menu_airport_refresh);
		refreshItem.setVisible(false);
	    result = super.onPrepareOptionsMenu(menu);
        }
        
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Any item not matched below falls through to the superclass, and its answer is returned.
		boolean handled = true;
		final int itemId = item.getItemId();
		if (itemId == R.id.menu_exit_application) {
			finishApp();
		}  else if (itemId == R.id.share) {
			Sharer.shareViewAsImage(this,
					findViewById(android.R.id.content).getRootView(),
					getString(R.string.share_standard_subject),
					getString(R.string.share_standard_message));
		} else if (itemId == R.id.settings) {
			IntentUtils.callExplicitIntent(this, SettingsActivity.class);
		} else if (itemId == R.id.welcome_screen) {
            // Every tracked activity is cleared before the home screen is started.
            G.app.clearAllActivities();
            IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;

	}
	
	 private void getDataForAiport() {
		
		 boolean useWS = getResources().getBoolean(R.bool.specific_get_airports_by_ws);
		
		 if (!useWS) {
			 // Get data from config file
			 String [] tabAirportname = getResources().getStringArray(R.array.airport_name);
			 int [] tabAirportId = getResources().getIntArray(R.array.airport_id);
		        
		     int airportNameSize = tabAirportname.length;
		     int airportIdSize = tabAirportId.length;

		     // Names and ids are paired by index, so name[2] goes with id[2]; if the arrays differ
		     // in length nothing is loaded and the activity closes.
		     if (airportNameSize == airportIdSize) {
		    	 for (int i = 0; i < airportIdSize; i++) {
		    		 airportList.add(new oAirport(tabAirportId[i], tabAirportname[i]));
		    	 }
		    	 
		    	 initAirports();
		     }
		     else {
		    	 // An error has occured about config file...
		    	 Logger.getLogger().d(TAG, "an error has occurred about config file");
		    	 finish();
		     }
		 } else {
			 // Get data by WS
			 HttpAsync httpGetAirports = new HttpAsync() {
				 @Override
				 public void onSuccess() {

					 jsonLoaded(tag, response);

				 }

				 @Override
				 public void onError() {
					 jsonError(tag, exception);

				 }
			 };
			 // The request returns at once; the list is filled later in jsonLoaded on success.
			 httpGetAirports.request(WsUrl.getAirportsUrl());
		 }
		}
		
		/**
		 * Decodes the response with the platform default charset, gets the data array through
		 * WSHelper, and keeps only entries with a positive Id and a non-empty Name. Missing keys
		 * fall back to 0 and an empty string through optInt and optString, so an entry like
		 * {"Id":0,"Name":"X"} is dropped.
		 */
		public void jsonLoaded(String[] tag, byte[] response) {
			
			String json = new String(response);
			if (json != null) {
				try {
					
					JSONArray jData = WSHelper.getCheckedArrayData(context, json);

					for (int i = 0; i < jData.length(); i++) {
						JSONObject jAirport = jData.optJSONObject(i);
						
						if (jAirport != null) {
							
	    					int id = jAirport.optInt("Id");
	    					String name = jAirport.optString("Name");
	    					
	    					if ((id > 0) && (name != null) && (name.length() > 0)) {
	    						
	    						airportList.add(new oAirport(id, name));
	    						
	    					}
						}		
					}					
				}
				catch (Exception e) {
					
					Logger.getLogger().e(TAG,"Exception during json processing",e);
					finish();
				}
			}
			else {
				finish();
			}
			
			// Runs after the parse branch in every case and binds whatever airports were
			// collected.
			initAirports();
			
		}

		public void jsonError(String[] tag, Exception e) {

			G.app.log("jsonError " + e.getMessage());
			finish();
		}
		
		private void initAirports() {
			
		    boolean showDepartures = getIntent().getBooleanExtra(INTENT_KEY_SHOW_DEPARTURES, true);

			airportListView = (RecyclerView) findViewById(R.id.airport_list);
			// Declares that adapter changes do not change the RecyclerView's own size, so it can
			// skip relayout on updates.
			airportListView.setHasFixedSize(true);
			LinearLayoutManager llm = new LinearLayoutManager(this);
	        llm.setOrientation(LinearLayoutManager.VERTICAL);
	        airportListView.setLayoutManager(llm);

	        AirportSelectAdapter airportSelectAdapter = new AirportSelectAdapter(this, airportList, activity,
	        		showDepartures);
	        airportListView.setAdapter(airportSelectAdapter);
		}

}
