/*
 * Lets the user pick a transit line to view its schedule, showing most-used transports from
 * history while the search field is empty and matching transports while it holds text. Typed text
 * is matched either through the web service helper, whose results come back through the delegate
 * callbacks and are posted to selectHandler, or through a synchronous database query using a
 * %text% pattern. Transporter and transport-mode filters are reread on each search, and cityId
 * from the launching intent switches every database query to its city-restricted variant. Tapping
 * a line records its usage in the history manager, then opens the stops screen directly when the
 * line has exactly one direction, or the direction-choice screen otherwise.
 */
package fr.ixsator.android_v2.hour;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ExpandableListView;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AccessibilityHintsRemapper;
import fr.ixsator.android_v2.adapter.HourLineExpandableListAdapter;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.filter.FilterHelper;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.line.LineSelectionWSHelper;
import fr.ixsator.android_v2.line.LinesHistoryManager;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oTransport;
import fr.ixsator.android_v2.settings.FilterType;
import fr.ixsator.android_v2.settings.FiltersActivity;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.ClearableEditText;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.List;

public class HourLineActivity extends AppActivity implements LineSelectionWSHelper.Delegate
{
	static final int DATE_DIALOG_ID = 0;
	private static final String TAG = HourLineActivity.class.getSimpleName();
	
	/**
	 * Used to read this screen's transporter and mode filters, and passed to FiltersActivity as
	 * the origin filter type.
	 */
	private static final FilterType FILTER_TYPE = FilterType.HOUR_LINE; 

	/**
	 * Adapter for search results. initList builds it with no history manager; it is cleared and
	 * refilled on each search.
	 */
	protected HourLineExpandableListAdapter mAdapter;
	/**
	 * Adapter for the empty-query state, filled from the history manager's most-used transports.
	 */
	private HourLineExpandableListAdapter mEmptyChoiceAdapter;
	
	protected ExpandableListView elv_line;
	
	private Context context;
	private Activity activity;
	private ActionBar actionBar;
	
	private TextView tv_empty_lines;
	private ClearableEditText et_line;
	
	private LineSelectionWSHelper wsHelper;
	private LinesHistoryManager historyManager;
	/**
	 * Taken from G.app in onCreate before the web service helper, initList and the click listener
	 * use it.
	 */
	private SmartmovesDB DB = null;
	/**
	 * Read from the "city_id" extra; any value above 0 makes the askDB methods call the
	 * city-restricted queries.
	 */
	protected int cityId = 0; // city filter, 0 when none
	
    /**
     * Created in a field initializer, so it binds to the looper of the thread constructing the
     * activity; web service results posted from onTransportsReady and onNetworksReady are handled
     * there, where views can be touched.
     */
    private Handler selectHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg)
    	{
    		super.handleMessage(msg);
    		// A null payload is ignored and the current list stays as it is.
    		if(msg.obj == null) return;
    		
    		mAdapter.clear();
		    // The payload is read as a transport list whichever callback posted it.
		    List<oTransport> transports = (List<oTransport>)msg.obj;
		    onNewTransportsList(transports);
    	}
    };
    
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.hourline_activity);
		setTitle(R.string.accessibility_title_schedule_by_line);
		this.activity = this;
		this.context = this;
		
	    // Must exist before initList, which sets its filters and reads its most-used transports.
	    historyManager = new LinesHistoryManager(context);

		this.actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Registers this activity in G under its class name; onBackPressed removes the entry.
		G.set(getClass().getName(), this);

		elv_line = (ExpandableListView) findViewById(R.id.hourline_elv_line);
		et_line =  (ClearableEditText) findViewById(R.id.hourline_et_line);
		et_line.setClickable(true);	
		// Drops the long-click accessibility action and relabels the click action as double-tap to
		// edit.
		et_line.setAccessibilityDelegate(new AccessibilityHintsRemapper(context)
				.removeActions(AccessibilityNodeInfo.ACTION_LONG_CLICK)
				.addAction(AccessibilityNodeInfo.ACTION_CLICK, R.string.accessibility_doubletap_to_edit));
		
		tv_empty_lines = (TextView) findViewById(R.id.hourline_tv_lines_empty);
		
		et_line.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
			    // Enter on key-down is consumed and hides the soft keyboard after a 300 ms delay;
			    // every other key returns false so the field handles it normally.
			    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)){
			        new Handler().postDelayed(new Runnable() {
			            public void run() { Tools.hideSoftKeyboard(activity, et_line); }
			        }, 300);
			        return true;
			    }
				return false;
			}
		});
		
		// CityId
		Bundle infobunble = getIntent().getExtras();
	    // With no extras, cityId stays 0 and queries cover all cities; Bundle.getInt also returns
	    // 0 when the key is absent.
	    if (infobunble != null){
	    	cityId = infobunble.getInt("city_id");
	    }
		DB = G.app.getDB();

		// get lines
    	this.wsHelper = new LineSelectionWSHelper(context, DB, this);
		// Relies on historyManager, DB, elv_line and tv_empty_lines being set above.
		initList();

	    // filter button
	    et_line.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count){
				// Every text change reruns the search, which first aborts any running web service
				// request.
				onSearchAction(s);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			@Override
			public void afterTextChanged(Editable s){}
		});
	    
	    // list view action
	    elv_line.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				Bundle infobunbleLineSens;
				// The child is an oLine from whichever adapter is currently set, history or
				// results.
				oLine objLine = (oLine)parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
				Intent intentNext;						
				// Recorded before navigating, so the history ranking counts this tap.
				historyManager.registerLineNewUsage(objLine.getId());
				
				infobunbleLineSens = new Bundle();
				 
				infobunbleLineSens.putInt("line_id", objLine.getId());
					
				Cursor cLineSens = DB.getLineSens(objLine.getId());
				// Exactly one direction row skips the direction choice and sends sens_id straight
				// to the stops screen. A null cursor, zero rows or several rows open
				// HourLineSensActivity with passthrough_mode from resources; a line with 2
				// direction rows takes that path.
				if(cLineSens != null && cLineSens.getCount() == 1)
				{
			        // If moving to the first row fails despite a count of 1, it falls back to the
			        // direction-choice screen.
			        if (cLineSens.moveToFirst())
			        {
						oLineSens objLineSens = new oLineSens();
						// Columns 0, 1 and 2 are read as line id, direction and name; only the
						// direction is sent onward.
						objLineSens.setLineId(cLineSens.getInt(0));
						objLineSens.setSens(cLineSens.getInt(1));
						objLineSens.setName(cLineSens.getString(2));
						
				    	infobunbleLineSens.putInt("sens_id", objLineSens.getSens());
				    	intentNext = Tools.createIntentByPackage(HourLineActivity.this, HourLineStopsActivity.class);					
					}
			        else
			        {				    
				    	infobunbleLineSens.putBoolean("passthrough_mode", getResources().getBoolean(R.bool.intra_panel_line_directions_choice));
				    	intentNext = Tools.createIntentByPackage(HourLineActivity.this, HourLineSensActivity.class);
			    	}
				}
				else
				{
					infobunbleLineSens.putBoolean("passthrough_mode", getResources().getBoolean(R.bool.intra_panel_line_directions_choice));
					intentNext = Tools.createIntentByPackage(HourLineActivity.this, HourLineSensActivity.class);
				}	
				// The cursor is closed on every path before the intent is sent.
				if(cLineSens != null) cLineSens.close();

				intentNext.putExtras(infobunbleLineSens);												
				
				// The "new_intent" entry is set to null before launching; onResume deletes it on
				// return.
				G.set("new_intent", null);
				// Request code 0 is the one onActivityResult checks; a RESULT_OK reply finishes
				// the app.
				startActivityForResult(intentNext, 0);				
				AnimationTool.leftTransitionAnimation(activity);
				return true;
			}
		});
	}
	
	/**
	 * Builds both adapters and shows the history one, since the search field starts empty.
	 */
	protected void initList()
	{ 
		List<oTransport> listTransport, historyListTransport;
		ArrayList<String> filteredTransportModes = FilterHelper.getFilteredTransportModes(context, FILTER_TYPE);
		int[] transportIdsArray = FilterHelper.getFilteredTransporters(this, FILTER_TYPE);
		
		// Uses the same %…% pattern shape as onSearchAction, here with no text, so no name
		// filtering is applied.
		listTransport = askDBForAllTransportPopulatedWithFilteredLines("%%", transportIdsArray, filteredTransportModes);
		// The history manager gets the same filters before listing most-used transports, so both
		// lists honour them.
		historyManager.setTransportIds(transportIdsArray);
		historyManager.setTransportModes(filteredTransportModes);
		historyListTransport = historyManager.getMostUsedTransports();

		mAdapter = new HourLineExpandableListAdapter(listTransport, cityId, null);
		mEmptyChoiceAdapter = new HourLineExpandableListAdapter(historyListTransport, cityId, historyManager);
		
		tv_empty_lines.setText(R.string.hourline_activity_empty_history_list);
		// The empty view starts with the empty-history text; searches switch it to the no-results
		// text.
		elv_line.setEmptyView(tv_empty_lines);
		
		elv_line.setAdapter(mEmptyChoiceAdapter);
	}

	// hide networks listed in R.array.networks_to_hide and networks without a name
	protected void checkNetworksToHide(List<oNetwork> listNetwork){
		int[] IdNetworks = context.getResources().getIntArray(R.array.networks_to_hide);
		ArrayList<Integer> networksToHide = new ArrayList<Integer>();
		for(int IdNetwork : IdNetworks){ networksToHide.add(IdNetwork); }
		
		// Iterates from the end so removing an element does not shift the indices still to be
		// visited.
		for(int i = listNetwork.size() - 1; i >= 0; i--)
		{
			oNetwork network = listNetwork.get(i);
			if(networksToHide.contains(network.getId()))
			{
				listNetwork.remove(network);
				// The matched id is removed from networksToHide after its first hit, so a later
				// network with the same id is removed only if its name is empty.
				networksToHide.remove((Integer)network.getId());
			}
			// Networks with an empty name are removed whether or not their id is listed.
			if(network.getName().length() == 0) {
				listNetwork.remove(network);
				networksToHide.remove((Integer)network.getId());
			}
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		log("onResume");
		// Clears the marker set before launching a child screen.
		G.del("new_intent");		    
		// Rebuilds the menu so the favorite icon reflects favorites changed on other screens.
		invalidateOptionsMenu();
	    // Reruns the current query so the list reflects filters changed while the activity was in
	    // the background.
	    onSearchAction(et_line.getText());
	}
	
	@Override
	public void onBackPressed()
	{
		G.del(getClass().getName());
		finish();
		AnimationTool.rightTransitionAnimation(activity);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a RESULT_OK from a child launched with request code 0 exits the app; any other
		// result just returns here.
		if(requestCode == 0
		&& resultCode == Activity.RESULT_OK)
		{
			finishApp(false);
		}
	}

	protected void onSearchAction(CharSequence s) {
		boolean useWS;
		ArrayList<String> filteredTransportModes;
		int[] transportIdsArray;
		List<oTransport> listTransport;
		
		// Filters are reread on each call, so changes made in FiltersActivity apply to the next
		// search.
		filteredTransportModes = FilterHelper.getFilteredTransportModes(context, FILTER_TYPE);
		transportIdsArray = FilterHelper.getFilteredTransporters(this, FILTER_TYPE);
		// Any running request is aborted before a new request, a local search or the history list
		// replaces the list.
		wsHelper.abortRunningRequest();
		
		if(s.length() > 0)
		{
			// The web service path is used only when the resource flag is on and the helper
			// reports data; its results arrive later through onTransportsReady.
			useWS = getResources().getBoolean(R.bool.line_select_use_ws);
			if(useWS == true && wsHelper.hasData())
			{
				wsHelper.setTransportIds(transportIdsArray);
				wsHelper.setTransportModes(filteredTransportModes);
				wsHelper.runNewRequest(s.toString());
			}
			else
			{
				Logger.getLogger().d(TAG, "Launching local search");
				// The local search is synchronous and wraps the text in wildcards: typing "12"
				// queries with "%12%".
				listTransport = askDBForAllTransportPopulatedWithFilteredLines("%" + s.toString() + "%", transportIdsArray, filteredTransportModes);
				onNewTransportsList(listTransport);
			}
		}
		else
		{
			// With empty text, the history list is rebuilt with the current filters.
			historyManager.setTransportIds(transportIdsArray);
			historyManager.setTransportModes(filteredTransportModes);
			listTransport = historyManager.getMostUsedTransports();
			tv_empty_lines.setText(R.string.hourline_activity_empty_history_list);
			// The history adapter is reused: cleared, refilled, set on the list again and
			// expanded.
			mEmptyChoiceAdapter.clear();
			mEmptyChoiceAdapter.addAll(listTransport);
			elv_line.setAdapter(mEmptyChoiceAdapter);
			expandAllGroups(mEmptyChoiceAdapter);
		}
	}
	
	/**
	 * Applies the hiding rules to the networks, switches the empty text to the no-results message,
	 * and redisplays the cleared results adapter with its groups expanded.
	 */
	private void onNewNetworksList(List<oNetwork> networks)
	{
		checkNetworksToHide(networks);
		tv_empty_lines.setText(R.string.hourline_activity_empty_list);
		mAdapter.clear();
		Logger.getLogger().d(TAG, "Added " + networks.size() + " item(s)");
		elv_line.setAdapter(mAdapter);
		expandAllGroups(mAdapter);
	}
	
	/**
	 * Shared by the local search and selectHandler.
	 */
	private void onNewTransportsList(List<oTransport> transports)
	{
		tv_empty_lines.setText(R.string.hourline_activity_empty_list);
		mAdapter.clear();
		mAdapter.addAll(transports);
		Logger.getLogger().d(TAG, "Added " + transports.size() + " item(s)");
		// The adapter is set again because the list may currently show the history adapter.
		elv_line.setAdapter(mAdapter);
		expandAllGroups(mAdapter);
	}

	protected ArrayList<oNetwork> askDBForAllNetworkPopulatedWithFilteredLines(String likeFilter, int[] networkIds, ArrayList<String> filteredTransportModes){
		ArrayList<oNetwork> listNetwork;
		// A cityId above 0 selects the city-restricted query; otherwise every network is queried
		// with the same filters.
		if(cityId > 0) listNetwork = (ArrayList<oNetwork>) DB.getAllNetworksByCityAsListPopulatedWithFilteredLines(cityId, likeFilter, networkIds, filteredTransportModes);
		else listNetwork = (ArrayList<oNetwork>) DB.getAllNetworksAsListPopulatedWithFilteredLines(likeFilter, networkIds, filteredTransportModes);
		return listNetwork;

	}
	
	protected ArrayList<oTransport> askDBForAllTransportPopulatedWithFilteredLines(String likeFilter, int[] transportIds, ArrayList<String> filteredTransportModes){
		ArrayList<oTransport> listTransport;
		// Same cityId switch as for networks, with transporter ids as the filter.
		if(cityId > 0) listTransport = (ArrayList<oTransport>) DB.getAllTransportsByCityAsListPopulatedWithFilteredLines(cityId, likeFilter, transportIds, filteredTransportModes);
		else listTransport = (ArrayList<oTransport>) DB.getAllTransportsAsListPopulatedWithFilteredLines(likeFilter, transportIds, filteredTransportModes);
		return listTransport;
	}

	
	protected ArrayList<oNetwork> askDBForAllNetworks(){
		ArrayList<oNetwork> listNetwork;
		// Unfiltered network list, restricted to the city when cityId is above 0.
		if(cityId > 0) listNetwork = (ArrayList<oNetwork>) DB.getAllNetworksByCityAsList(cityId);
		else listNetwork = (ArrayList<oNetwork>) DB.getAllNetworksAsList();
		return listNetwork;
	}

	@Override
	protected int getMenuLayoutResId() {
		return R.menu.menu_hourline_activity;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean isDisplayed = super.onCreateOptionsMenu(menu);

		MenuItem menuItemFavorite = null;
		// If the item id cannot be resolved, the lookup is skipped and the icon is left as
		// inflated.
		try {menuItemFavorite = menu.findItem(R.id.menu_hourline_favorite);} catch (NoSuchFieldError e) {}
		if(menuItemFavorite != null) { 
			// The disabled favorite icon is shown when no favorite lines are stored.
			menuItemFavorite.setIcon(DB.getFavoriteLinesCount() == 0 ? R.drawable.favoris_icon_disabled : R.drawable.favoris_icon); 
		}
		return isDisplayed;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isSelected = true;
		int itemId = item.getItemId();
		
		if (itemId == R.id.menu_hourline_favorite) {
			// With no favorite lines, an info crouton shows for 1000 ms; otherwise a favorites
			// dialog opens that leads to the direction screen with passthrough_mode.
			if(DB.getFavoriteLinesCount() == 0)
			{
				Tools.showCroutonInCurrentActivity(R.string.hourline_activity_no_favorite, Style.INFO, 1000);
			}
			else
			{
				Bundle bundle = new Bundle();
		    	bundle.putBoolean("passthrough_mode", getResources().getBoolean(R.bool.intra_panel_line_directions_choice));
				Tools.showFavoritesLinesInDialog(context, context.getResources().getString(R.string.hourline_activity_favorite_dialog_title), HourLineSensActivity.class, false, bundle);
			}
		} else if (itemId == R.id.menu_hourline_filters) {
			Bundle bundle = new Bundle();
			bundle.putString("FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE", FILTER_TYPE.getName());
			IntentUtils.callExplicitIntentWithExtraBundle(this, FiltersActivity.class, bundle);		
		} else if (itemId == R.id.hour_line) {	
			// Resource flags are checked in order: department, then city, then single network;
			// with none set, this activity is opened again.
			if (!G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_department_actived)){	
				if (!G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_city_actived)){	
					if (!G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_single_network_actived)){
						IntentUtils.callExplicitIntent(this, HourLineActivity.class);		
					}else{
						IntentUtils.callExplicitIntent(this, HourLineSingleActivity.class);							
			    	}				
				}else{
					IntentUtils.callExplicitIntent(this, HourLineCityActivity.class);							
		    	}				
			}else{
				IntentUtils.callExplicitIntent(this, HourLineDepartmentActivity.class);					
			}
		} else if (itemId == R.id.hour_stop) {
			Intent intentHourStopLine = new Intent(this, HourStopLineActivity.class);
			// Same launch pattern as the line click: marker reset and request code 0, so RESULT_OK
			// exits the app.
			G.set("new_intent", null);
			startActivityForResult(intentHourStopLine, 0);
			AnimationTool.leftTransitionAnimation(activity);
		} else if (itemId == R.id.menu_exit_application) {
			finishApp();
		} else if (itemId == R.id.hour_line_favorite) {
			// Same handling as the favorite action-bar item above.
			if(DB.getFavoriteLinesCount() == 0)
			{
				Tools.showCroutonInCurrentActivity(R.string.hourline_activity_no_favorite, Style.INFO, 1000);
			}
			else
			{
				Bundle bundle = new Bundle();
		    	bundle.putBoolean("passthrough_mode", getResources().getBoolean(R.bool.intra_panel_line_directions_choice));
				Tools.showFavoritesLinesInDialog(context, context.getResources().getString(R.string.hourline_activity_favorite_dialog_title), HourLineSensActivity.class, false, bundle);
			}
		} else if (itemId == R.id.hour_stop_favorite) {
			// Favorite stops open HourStopPhysicalActivity, or show an info crouton when none
			// exist.
			if(DB.getFavoriteStopsCount() == 0)
			{
				Tools.showCroutonInCurrentActivity(R.string.hourstopline_activity_no_favorite, Style.INFO, 1000);
			}
			else
			{
				// we don't need to propagate the passthrough mode here
				Tools.showFavoritesStopsInDialog(context, context.getResources().getString(R.string.hourstopline_activity_favorite_dialog_title), HourStopPhysicalActivity.class, false);
			}
		} else if (itemId == R.id.share) {
			// Shares an image of the root content view with the standard subject and message.
			Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
		} else if (itemId == R.id.refresh) {
			// nothing to do
		} else if (itemId == R.id.settings) {
			// projects with their own filters screen open it instead of the settings
			if(getResources().getBoolean(R.bool.specific_project_userprofile_settings_filters_activated)){
				Bundle bundle = new Bundle();
				bundle.putString("FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE", FILTER_TYPE.getName());
				IntentUtils.callExplicitIntentWithExtraBundle(this, FiltersActivity.class, bundle);	
			}else{
				IntentUtils.callExplicitIntent(this, SettingsActivity.class);
			}
		} else if (itemId == R.id.welcome_screen) {
			// Clears the tracked activities before opening the home screen.
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
		} else {
			// Any other item id is handled by AppActivity.
			isSelected = super.onOptionsItemSelected(item);
		}

		return isSelected;
	}
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean handled = false;
		// Back is consumed and routed to onBackPressed, so the G entry is removed and the right
		// transition plays.
		if(keycode == KeyEvent.KEYCODE_BACK){ handled = true; onBackPressed(); }
		else handled = super.onKeyDown(keycode, event);
		return handled;
	}
	
	protected void expandAllGroups(HourLineExpandableListAdapter adapter){
		if(elv_line != null){
			// Expands groups 0 to getGroupCount() - 1; nothing happens if the list view is not yet
			// bound.
			for(int i = 0; i < adapter.getGroupCount(); i++){ elv_line.expandGroup(i); }
		}
	}

	protected void collapseAllGroups(HourLineExpandableListAdapter adapter){
		if(elv_line != null){
			// Collapses each group of the given adapter, skipping the loop if the list view is not
			// bound.
			for(int i = 0; i < adapter.getGroupCount(); i++){ elv_line.collapseGroup(i); }
		}
	}

	// WS Callback
	@Override
	public void onRequestInterrupted() {}
	@Override
	public void onRequestError(Exception e) {}
	@Override
	public void onRequestCompleted() {}
	@Override
	public void onNewRequestStarting() {}
	
	@Override
	public void onLinesReady(List<oLine> lines) {}
	@Override
	public void onNetworksReady(List<oNetwork> networks) {
		// Message.obtain takes a pooled message; its obj carries the list to selectHandler's
		// thread.
		Message msg = Message.obtain();
		msg.obj = networks;
		selectHandler.sendMessage(msg);
	}
	@Override
	public void onTransportsReady(List<oTransport> transports) {
		// The transport list is posted rather than applied here, so the adapter is updated on the
		// handler's thread.
		Message msg = Message.obtain();
		msg.obj = transports;
		selectHandler.sendMessage(msg);		
	}
}
