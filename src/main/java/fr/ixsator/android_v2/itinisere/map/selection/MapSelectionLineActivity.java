/*
 * Screen of actions for one transit line, opened with a line id and an action-category id in its
 * extras. onCreate loads the line from the app database and finishes at once when the id is 0 or
 * no line is found. Otherwise it fills the header, builds the action list, then adds the actions
 * to it; the list adapter must exist before any action is added. Tapping an action runs it, and a
 * positive return code closes the screen through finishAndResult, which packs the action code and
 * the line id into the result; back closes it with ACTION_NONE.
 */
package fr.ixsator.android_v2.itinisere.map.selection;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;

import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.hour.HourLineSensActivity;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.itinisere.home.HomeActivity;
import fr.ixsator.android_v2.itinisere.map.MapLineStopActivity;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroonManager;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.selection.MapSelectionActionCategory;
import fr.ixsator.android_v2.map.selection.action.BaseAction;
import fr.ixsator.android_v2.map.selection.action.SimpleAction;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;

import java.util.HashMap;
import java.util.Map;

public class MapSelectionLineActivity extends AppActivity implements BaseAction.Delegate {

	public static final String INTENT_EXTRA_ACTION_CATEGORY = "action_category";
	
	public static final String INTENT_EXTRA_LINE_ID = "line_id";

	/**
	 * Result extras written by finishAndResult: the chosen action code, the line id as the point
	 * id, and the fixed point type 1002.
	 */
	public static final String INTENT_RESULT_ACTION = "action";
	public static final String INTENT_RESULT_POINT_ID = "point_id";
	public static final String INTENT_RESULT_POINT_TYPE = "point_type";

	/**
	 * Action code sent on back press; item taps close the screen only for codes above this value.
	 */
	public static final int ACTION_NONE = 0;

	public static final String TAG = MapSelectionLineActivity.class.getSimpleName();

	/**
	 * Filter applied by addAction; NONE lets every action through.
	 */
	private MapSelectionActionCategory actionCategory;

	private int lineId;
	private oLine line;
	
	private TextView tvTitle;
	private TextView tvSubtitle;
	private ImageView imagefavorite;

	/**
	 * Actions registered under an id; this is filled even when the category filter keeps an action
	 * off the list, so getAction can return an action that is not shown.
	 */
	private Map<String, BaseAction> actions = new HashMap<String, BaseAction>();
	private ListView lvActions;
	private ActionsListAdapter actionsListAdapter;
	private LinearLayout llInfos;
	private MapView mvMap;
	private LinearLayout dividerTopList;
	private TextView lineNumberTv;

	/**
	 * The key of the map is the line id<br>
	 * The value is the network name
	 */
	private Map<Integer, String> lineIdToNetworkName = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(R.string.mapselection_activity_title);
		ActionBar actionBar = this.getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		Bundle bundle = getIntent().getExtras();
		// Bundle.getInt gives 0 for a missing extra, and the next check treats 0 as no line.
		lineId = bundle.getInt(INTENT_EXTRA_LINE_ID);
		this.actionCategory = MapSelectionActionCategory.fromId(bundle.getInt(INTENT_EXTRA_ACTION_CATEGORY));

		line = lineId != 0 ? getLine() : null;

		if (line == null) {
			this.finish();
		} else {
			this.setContentView(R.layout.mapselection_activity);

			this.tvTitle = (TextView) findViewById(R.id.mapselection_activity_tv_title);
			this.tvSubtitle = (TextView) findViewById(R.id.mapselection_activity_tv_subtitle);
			this.lvActions = (ListView) findViewById(R.id.mapselection_lv_actions);
			this.llInfos = (LinearLayout) findViewById(R.id.mapselection_activity_ll_info);
			this.mvMap = (MapView) findViewById(R.id.mapselection_activity_map);
			this.imagefavorite = (ImageView) findViewById(R.id.mapselection_activity_ib_favorite);
			this.dividerTopList = (LinearLayout) findViewById(R.id.mapselectionActivity_divider_list_top);
			this.lineNumberTv =  (TextView) findViewById(R.id.mapselection_activity_tv_line_number);

			// initActionsList must run before initActions, because addAction adds to
			// actionsListAdapter, which is null until then.
			this.initHeader();
			this.initActionsList();
			this.initActions();
			// Only the header and the action list are used here: the info panel, map, favorite
			// button and top divider from the shared layout are hidden, and the line number view
			// is shown.
			llInfos.setVisibility(View.GONE);
			mvMap.setVisibility(View.GONE);
			this.imagefavorite.setVisibility(View.GONE);
			dividerTopList.setVisibility(View.GONE);
			this.lineNumberTv.setVisibility(View.VISIBLE);
			
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	public oLine getLine() {
		return getLine(false);
	}

	/**
	 * Get the line using the app database.
	 * @param refresh : If true, parse the database, otherwise use the cached object.
	 * @return the line
	 */
	protected oLine getLine(boolean refresh) {
		// Reloads only when nothing is cached or a refresh is asked for; a failed load leaves line
		// null, so the next call queries the database again.
		if (line == null || refresh) {
			line = (oLine) G.app.getDB().getLine(lineId);
			Logger.getLogger().d(TAG, "Point fetched: " + (line != null));
		}
		return line;
	}

	private void initHeader() {
		// The subtitle is set only when a network name was found, otherwise it is left untouched.
		setMainTitle(this.line, line.getName());

		String networkName = this.getNetworkName(line.getId());
		if (networkName != null) {
			setSubtitle(networkName);
		}
	}

	protected void setSubtitle(String subtitle) {
		this.tvSubtitle.setText(subtitle);
	}

	protected void setMainTitle(oLine currentLine, String lineName) {
	    // loadLineMacaroonOnView runs only when the specific_project_line_macaroon_activated
	    // resource is true; the number text is set in both cases.
	    if(getResources().getBoolean(R.bool.specific_project_line_macaroon_activated)){
		LineMacaroonManager.loadLineMacaroonOnView(lineNumberTv, currentLine);
	    }
	    lineNumberTv.setText(line.getNumber());
	    tvTitle.setText(" " + lineName);
	}

	private String getNetworkName(int lineId) {
		// Per-activity cache from line id to network name, created on first use.
		if (this.lineIdToNetworkName == null) {
			lineIdToNetworkName = new HashMap<Integer, String>();
		}

		String networkName = lineIdToNetworkName.get(lineId);

		// On a miss the line and then its network are read from the database; a failure at either
		// step stores an empty string, so the first call returns null but later calls for the same
		// id return "" without another query.
		if (networkName == null) {
			oLine line = (oLine) G.app.getDB().getLine(lineId);

			if (line != null) {
				oNetwork network = (oNetwork) G.app.getDB().getNetwork(line.getNetworkId());

				if (network != null) {
					networkName = network.getName();
				}
			}

			lineIdToNetworkName.put(lineId, networkName != null ? networkName : "");
		}

		return networkName;
	}

	private void initActionsList() {
		this.actionsListAdapter = new ActionsListAdapter(this, android.R.layout.simple_list_item_1);
		this.lvActions.setAdapter(actionsListAdapter);
		this.lvActions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// run() gives the action's return code; a positive code closes the screen with
				// that code as the result action, while 0 or below keeps the screen open.
				int retCode = ((ActionsListAdapter) parent.getAdapter()).getItem(position).run();
				if (retCode > 0) {
					finishAndResult(retCode, null);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back goes through the normal result path instead of the default cancel, so the caller
		// still gets the line id and point type.
		finishAndResult(ACTION_NONE, null);
	}

	/**
	 * Add an action
	 *
	 * @param id
	 * @param action
	 */
	protected void addAction(String id, BaseAction action) {
		// Goes through the category filter first; the id is recorded either way.
		this.addAction(action);

		this.actions.put(id, action);
	}

	/**
	 * Get BaseAction by action id
	 * @param id
	 * @return
	 */
	protected BaseAction getAction(String id) {
		return this.actions.get(id);
	}

	/**
	 * Add an action
	 *
	 * @param action
	 */
	protected void addAction(BaseAction action) {
		// Each accepted action is initialised with this activity as both context and delegate,
		// plus the launching extras; list order follows call order.
		if (this.actionCategory == MapSelectionActionCategory.NONE || action.belongsToCategory(this.actionCategory)) {
			action.init(this, this, getIntent().getExtras());
			actionsListAdapter.add(action);
		}
	}

	/**
	 * Initialize actions
	 */
	private void initActions() {
		final MapSelectionLineActivity activity = this;

		addAction(new SimpleAction().setTask(new Runnable() {
			@Override
			public void run() {
				G.set("new_intent", null);
				Bundle infobunble = new Bundle();
				Intent intent;
				if (line != null) {
				  intent = Tools.createIntentByPackage(MapSelectionLineActivity.this, HourLineSensActivity.class);
				  // passthrough_mode comes from the intra_panel_line_directions_choice boolean
				  // resource.
				  infobunble.putBoolean("passthrough_mode", activity.getResources().getBoolean(R.bool.intra_panel_line_directions_choice));
				  infobunble.putInt("line_id", line.getId());
				  intent.putExtras(infobunble);
				  startActivityForResult(intent, 0);
				  AnimationTool.leftTransitionAnimation(MapSelectionLineActivity.this);
				}
			}
		}).setTitle(R.string.mapselection_stop_activity_next_schedules));
		
		addAction(new SimpleAction().setTask(new Runnable() {
			@Override
			public void run() {
				G.set("new_intent", null);
				Bundle infobunbleMapLineStops = new Bundle();
				Intent intentMapLineStops;
				if (line != null) {
				  intentMapLineStops = Tools.createIntentByPackage(MapSelectionLineActivity.this, MapLineStopActivity.class);
				  infobunbleMapLineStops.putInt("line_id", line.getId());
				  // The stop map always opens on direction id 1.
				  infobunbleMapLineStops.putInt("sens_id", 1);
				  intentMapLineStops.putExtras(infobunbleMapLineStops);
				  startActivityForResult(intentMapLineStops, 0);
				  AnimationTool.leftTransitionAnimation(MapSelectionLineActivity.this);

				}
			}
		}).setTitle(R.string.mapselection_line_activity_see_map));
   
	}

	protected int getResultCode() {
		// Result code passed to setResult in finishAndResult, whatever action was chosen.
		return 320;
	}

	/**
	 * Close with selected actionCode
	 *
	 * @param resultBundle to add to the result
	 *
	 * @param actionCode
	 */
	protected void finishAndResult(int actionCode, Bundle resultBundle) {
		// G.del is keyed on the concrete class name, so a subclass uses its own key.
		G.del(this.getClass().getName());
		Intent intent = new Intent();
		// A caller's bundle is extended in place, not copied.
		Bundle bundle = resultBundle == null ? new Bundle() : resultBundle;
		bundle.putInt(INTENT_RESULT_ACTION, actionCode);
		bundle.putInt(INTENT_RESULT_POINT_ID, getLine().getId());
		bundle.putInt(INTENT_RESULT_POINT_TYPE, 1002);
		// Every listed action, not just the chosen one, gets onFinishing and may add its own
		// extras before the bundle goes into the intent.
		for (int i = 0; i < actionsListAdapter.getCount(); i++) {
			actionsListAdapter.getItem(i).onFinishing(bundle);
		}
		intent.putExtras(bundle);

		// When this activity is embedded in a parent activity, the result is set on the parent
		// instead.
		if (this.getParent() == null) {
			this.setResult(getResultCode(), intent);
		} else {
			this.getParent().setResult(getResultCode(), intent);
		}
		this.finish();
		AnimationTool.rightTransitionAnimation(this);
	}

	// ----------------------------------------------------------------------------------------------------
	// BaseActionsDelegate

	@Override
	public void onActionTitleUpdate(BaseAction action) {
		// Refreshes the list so getView redraws the changed title.
		this.actionsListAdapter.notifyDataSetChanged();
	}

	@Override
	public ITripPoint getPoint() {
		// A line is not a trip point, so actions asking this delegate for one get null.
		return null;
	}

	// ----------------------------------------------------------------------------------------------------
	// BaseActionsListAdapter

	private class ActionsListAdapter extends ArrayAdapter<BaseAction> {

		/**
		 * getView is overridden, so rows come from mapselection_list_default_item and the layout
		 * id given to super is not used for them.
		 */
		private LayoutInflater inflator;
		@SuppressWarnings("unused") private Context context;

		public ActionsListAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Rows are recycled: a view is inflated and given a holder only when none is offered;
			// otherwise the holder stored in its tag is reused.
			if (convertView == null) {
				convertView = inflator.inflate(R.layout.mapselection_list_default_item, null);
				holder = new ViewHolder();
				holder.label = (TextView) convertView.findViewById(R.id.mapselection_list_default_item_tv_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.label.setText(((BaseAction)this.getItem(position)).getTitle());

			return convertView;
		}

		private class ViewHolder {
			TextView label;
		}
	}

	@Override
	protected int getMenuLayoutResId() {
		return R.menu.menu_mapselection_activity;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;

		final int itemId = item.getItemId();
		// Share captures the root view of the whole window as an image.
		if (itemId == R.id.share) {
			Sharer.shareViewAsImage(this,
					findViewById(android.R.id.content).getRootView(),
					getString(R.string.share_standard_subject),
					getString(R.string.share_standard_message));
		} else if (itemId == R.id.settings) {
			IntentUtils.callExplicitIntent(this, SettingsActivity.class);
		} else if (itemId == R.id.welcome_screen) {
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
		} else if (itemId == R.id.menu_exit_application) {

			finishApp();

		} else {
			// Unhandled ids go to AppActivity, and its return value is passed on.
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

}
