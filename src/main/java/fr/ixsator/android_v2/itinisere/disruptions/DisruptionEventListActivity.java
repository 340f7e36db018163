/*
 * Shows road traffic events and road assets from the local database in one sortable list, and
 * opens the detail screen for a tapped row. Intent extras set the starting state of two on/off
 * flags: one for road works and one for all other events. The options menu toggles those flags,
 * and refreshData then rebuilds listItems through getAllData. Tapping a column header sorts the
 * adapter with one of three comparators. Each comparator reads a direction flag that the sort then
 * flips, and the header icons are redrawn from the new flag value.
 */
package fr.ixsator.android_v2.itinisere.disruptions;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.disruptions.DisruptionsMyAlertsActivity;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.itinisere.adapter.DisruptionEventListAdapter;
import fr.ixsator.android_v2.roadttraffic.RoadTrafficAsset;
import fr.ixsator.android_v2.roadttraffic.RoadTrafficEvent;
import fr.ixsator.android_v2.roadttraffic.RoadTrafficEventType;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.DropDownAnim;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class DisruptionEventListActivity extends fr.ixsator.android_v2.disruptions.DisruptionEventListActivity {

	public static final String INTENT_EXTRA_DISRUPTION_EVENT_TYPES_OTHERS = G.app.getPackageName() + ".disruptions."
			+ DisruptionEventListActivity.class.getSimpleName() + ".INTENT_EXTRA_DISRUPTION_EVENT_TYPES_OTHERS";
	public static final String INTENT_EXTRA_DISRUPTION_EVENT_TYPES_ROAD_WORKS = G.app.getPackageName()
			+ ".disruptions." + DisruptionEventListActivity.class.getSimpleName()
			+ ".INTENT_EXTRA_DISRUPTION_EVENT_TYPES_ROAD_WORKS";

	/**
	 * Used only by getExcludedEventTypes, which returns this single-entry array, otherEventTypes,
	 * or both joined, depending on which event kinds are disabled.
	 */
	private static final String[] roadWorkEventType = new String[] { "17" };
	private static final String[] otherEventTypes = new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
			"10", "11", "12", "13", "14", "15", "16", "18", "19", "20", "21" };

	private ActionBar actionBar;

	private Activity activity;
	private Context context;

	private SmartmovesDB DB = null;

	private ListView lv_items;
	private LinearLayout ll_type;
	private LinearLayout ll_name;
	private LinearLayout ll_distance;
	private LinearLayout ll_message;
	private TextView tv_type;
	private TextView tv_name;
	private TextView tv_distance;
	private TextView tv_message;
	private ImageView iv_sort_type;
	private ImageView iv_sort_name;
	private ImageView iv_sort_distance;

	private DisruptionEventListAdapter mAdapter;

	/**
	 * Backing rows shared with mAdapter. getAllData puts exactly one entry in each map: key 1
	 * holds a RoadTrafficEvent and key 2 holds a RoadTrafficAsset.
	 */
	private ArrayList<HashMap<Integer, Object>> listItems = new ArrayList<>();

	/**
	 * Natural height of the message bar, measured in onCreate before the bar is collapsed to 0.
	 * startMessage and stopMessage animate between 0 and this height.
	 */
	private int initialMessageHeight = 0;

	private boolean bMessageDisplayed = false;

	/**
	 * Direction flags read by the comparators: true sorts ascending, false descending. Each
	 * sortByX call flips its own flag after sorting, so repeated taps alternate direction.
	 */
	private boolean bSortDistance = true;
	private boolean bSortName = true;
	private boolean bSortType = true;
	/**
	 * Active sort column: 0 distance, 1 name, 2 type. It is reused by refreshData and
	 * updateSortIcons.
	 */
	private int sort = 0;

	/**
	 * By default other events are shown and road works are hidden, unless the launching intent
	 * says otherwise.
	 */
	private boolean areDisruptionEventsEnabled = true;
	private boolean areRoadWorksDisruptionEventsEnabled = false;

	private boolean isSpecialItinisereEnabled = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.disruptioneventlist_activity);

		this.context = this;
		this.activity = this;
		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		G.set(this.getClass().getName(), this);

		DB = G.app.getDB();

		this.lv_items = (ListView) findViewById(R.id.disruptioneventlist_activity_lv_items);
		this.ll_type = (LinearLayout) findViewById(R.id.disruptioneventlist_activity_ll_type);
		this.iv_sort_type = (ImageView) findViewById(R.id.disruptioneventlist_activity_iv_sort_type);
		this.tv_type = (TextView) findViewById(R.id.disruptioneventlist_activity_tv_type);
		this.ll_name = (LinearLayout) findViewById(R.id.disruptioneventlist_activity_ll_name);
		this.iv_sort_name = (ImageView) findViewById(R.id.disruptioneventlist_activity_iv_sort_name);
		this.tv_name = (TextView) findViewById(R.id.disruptioneventlist_activity_tv_name);
		this.ll_distance = (LinearLayout) findViewById(R.id.disruptioneventlist_activity_ll_distance);
		this.iv_sort_distance = (ImageView) findViewById(R.id.disruptioneventlist_activity_iv_sort_distance);
		this.tv_distance = (TextView) findViewById(R.id.disruptioneventlist_activity_tv_distance);
		this.ll_message = (LinearLayout) findViewById(R.id.disruptioneventlist_activity_ll_message);
		this.tv_message = (TextView) findViewById(R.id.disruptioneventlist_activity_tv_message);

		// Initialisation du message de chargement...
		this.ll_message.measure(0, 0);
		this.initialMessageHeight = ll_message.getMeasuredHeight();
		this.ll_message.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));

		this.lv_items.setEmptyView(findViewById(R.id.disruptioneventlist_activity_lv_items_empty));

		final Bundle infoBunble = this.getIntent().getExtras();

		// Each flag falls back to its current field value when the extra is absent.
		if (infoBunble != null) {
			areDisruptionEventsEnabled = infoBunble.getBoolean(INTENT_EXTRA_DISRUPTION_EVENT_TYPES_OTHERS,
					areDisruptionEventsEnabled);
			areRoadWorksDisruptionEventsEnabled = infoBunble.getBoolean(INTENT_EXTRA_DISRUPTION_EVENT_TYPES_ROAD_WORKS,
					areRoadWorksDisruptionEventsEnabled);
		}

		// listItems must be filled before the adapter is built on it. The initial sortList at the
		// end of onCreate relies on mAdapter already existing.
		getAllData();
		mAdapter = new DisruptionEventListAdapter(this, R.layout.disruptioneventlist_display, listItems);
		lv_items.setAdapter(mAdapter);

		lv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Bundle infoBunble = new Bundle();

				Object eventObject = ((HashMap<Integer, Object>) mAdapter.getItem(position)).get(1);
				Object assetObject = ((HashMap<Integer, Object>) mAdapter.getItem(position)).get(2);

				// Type 0 : road traffic event, type 1 : road traffic asset
				RoadTrafficEvent event = (RoadTrafficEvent) eventObject;
				// Only one of the two keys is set per row. If both were present, the asset would
				// win, because its id and type 1 are written last.
				if (event != null) {
					infoBunble.putString(DisruptionEventActivity.EXTRA_DISRUPTION_EVENT_ID, event.getEventId());
					infoBunble.putInt(DisruptionEventActivity.EXTRA_DISRUPTION_EVENT_TYPE, 0);
				}

				RoadTrafficAsset asset = (RoadTrafficAsset) assetObject;
				if (asset != null) {
					infoBunble.putString(DisruptionEventActivity.EXTRA_DISRUPTION_EVENT_ID, asset.getAssetId());
					infoBunble.putInt(DisruptionEventActivity.EXTRA_DISRUPTION_EVENT_TYPE, 1);
				}

				IntentUtils.callExplicitIntentWithExtraBundle(DisruptionEventListActivity.this,
						DisruptionEventActivity.class, infoBunble);
			}
		});

		ll_type.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// sortList runs before sort is updated, so sortByType reads bSortType, sorts, then
				// flips it. updateSortTypeIcons then draws the icon from the flipped value.
				sortList(2);
				sort = 2;
				updateSortTypeIcons();
			}
		});
		ll_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sortList(1);
				sort = 1;
				updateSortNameIcons();
			}
		});
		ll_distance.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sortList(0);
				sort = 0;
				updateSortDistanceIcons();
			}
		});
		// Sorts by distance ascending and leaves bSortDistance false. The matching tri_b_color
		// icon is set directly because no click handler runs here.
		DisruptionEventListActivity.this.sortList(DisruptionEventListActivity.this.sort);
		iv_sort_distance.setImageResource(R.drawable.tri_b_color);
	}

	@Override
	public void onResume() {
		super.onResume();

		log("onResume");

		G.del("new_intent");
	}

	@Override
	public void onBackPressed() {
		// Removes the registration made by G.set in onCreate before finishing.
		G.del(activity.getClass().getName());
		activity.finish();
		AnimationTool.rightTransitionAnimation(activity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 0:
			// A result of RESULT_OK for request code 0 closes the whole app through
			// finishApp(false).
			if (resultCode == Activity.RESULT_OK) {
				finishApp(false);
			}
			break;
		}
	}

	@Override
	protected int getMenuLayoutResId() {
		return R.menu.menu_disruption_event_list_activity;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean value = super.onCreateOptionsMenu(menu);

		// Checkbox states mirror the flags, which may have come from intent extras.
		menu.findItem(R.id.disrupts_road_events).setChecked(areDisruptionEventsEnabled);
		menu.findItem(R.id.disrupts_road_work).setChecked(areRoadWorksDisruptionEventsEnabled);

		return value;
	}

	/**
	 * Returns the event type ids to leave out for the current flags. With only other events on, it
	 * returns roadWorkEventType. With only road works on, it returns otherEventTypes. With both
	 * off, it returns the two arrays joined. With both on, it returns null, meaning nothing is
	 * excluded.
	 */
	private String[] getExcludedEventTypes() {
		if (areDisruptionEventsEnabled && !areRoadWorksDisruptionEventsEnabled) {
			return roadWorkEventType;
		}
		if (!areDisruptionEventsEnabled && areRoadWorksDisruptionEventsEnabled) {
			return otherEventTypes;
		}
		if (!areDisruptionEventsEnabled && !areRoadWorksDisruptionEventsEnabled) {
			return ArrayUtils.addAll(roadWorkEventType, otherEventTypes);
		}
		return null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean value = true;
		int itemId = item.getItemId();
		if (itemId == R.id.menu_exit_application) {
			finishApp();
		} else if (itemId == R.id.disrupts_transit) {
			if (G.app.context.getResources().getBoolean(R.bool.specific_project_disruptions_transit_by_network_actived))
				IntentUtils.callExplicitIntent(this,
						fr.ixsator.android_v2.disruptions.DisruptionsTransitNetworkActivity.class);
			else
				IntentUtils.callExplicitIntent(this, fr.ixsator.android_v2.disruptions.DisruptionsTransitActivity.class);
		} else if (itemId == R.id.disrupts_favorites_lines) {
			IntentUtils.callExplicitIntent(this, DisruptionsMyAlertsActivity.class);
		} else if (itemId == R.id.disrupts_road_events) {
			// Toggling a kind flips its flag and checkbox, then rebuilds the list so getAllData
			// applies the new filter.
			areDisruptionEventsEnabled = !areDisruptionEventsEnabled;
			item.setChecked(areDisruptionEventsEnabled);
			refreshData();
		} else if (itemId == R.id.disrupts_road_work) {
			areRoadWorksDisruptionEventsEnabled = !areRoadWorksDisruptionEventsEnabled;
			item.setChecked(areRoadWorksDisruptionEventsEnabled);
			refreshData();
		} else if (itemId == R.id.share) {
			Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(),
					getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
		} else if (itemId == R.id.refresh) {
			refreshData();
		} else if (itemId == R.id.settings) {
			IntentUtils.callExplicitIntent(this, SettingsActivity.class);
		} else if (itemId == R.id.welcome_screen) {
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
		} else {
			value = super.onOptionsItemSelected(item);
		}

		return value;
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean value = true;

		// The back key is routed to onBackPressed so the G cleanup and transition animation also
		// run. Returning true consumes the key.
		if (keycode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		} else {
			value = super.onKeyDown(keycode, event);
		}

		return value;
	}

	private void sortList(int type) {
		switch (type) {
		case 0: // Distance
			sortByDistance();
			break;
		case 1: // Nom
			sortByName();
			break;
		case 2: // Type
			sortByType();
			break;
		}
		// Scrolls back to the top after every sort. An unknown type skips sorting but still resets
		// the position.
		this.lv_items.setSelection(0);
	}

	private void sortByType() {
		// Before onCreate creates the adapter, nothing is sorted and the flag is not flipped.
		if (mAdapter != null) {
			mAdapter.sort(typeComparator);
			bSortType = !bSortType;
		}
	}

	private void sortByDistance() {
		if (mAdapter != null) {
			mAdapter.sort(distanceComparator);
			bSortDistance = !bSortDistance;
		}
	}

	private void sortByName() {
		if (mAdapter != null) {
			mAdapter.sort(nameComparator);
			bSortName = !bSortName;
		}
	}

	public void refreshData() {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mAdapter != null) {
					// Remise à jour de la liste des perturbations
					mAdapter.clear();
					listItems.clear();
					getAllData();
					mAdapter.notifyDataSetChanged();
					// All three flags are flipped first, so the sortList call flips the active one
					// back. For example, after an ascending distance sort bSortDistance is false;
					// it becomes true here, the list is re-sorted ascending, and the flag ends
					// false again. The column keeps its direction across a refresh.
					bSortDistance = !bSortDistance;
					bSortName = !bSortName;
					bSortType = !bSortType;
					sortList(DisruptionEventListActivity.this.sort);
					updateSortIcons();
				}
			}
		});
	}

	private void startMessage() {
		// The bMessageDisplayed guard stops a second slide-down from restarting while the bar is
		// already shown. stopMessage checks the opposite state.
		if (!bMessageDisplayed) {
			bMessageDisplayed = true;
			// The slide duration comes from a string resource, so parseInt throws
			// NumberFormatException if that resource is not numeric.
			int slideDuration = Integer.parseInt(getString(R.string.Animation_Slide_Duration));
			tv_message.setText(getString(R.string.disruption_event_activity_message));

			ll_message.clearAnimation();
			DropDownAnim animVisible = new DropDownAnim(ll_message, initialMessageHeight, true);
			animVisible.setDuration(slideDuration);
			ll_message.startAnimation(animVisible);
		}
	}

	private void stopMessage() {
		if (bMessageDisplayed) {
			int slideDuration = Integer.parseInt(getString(R.string.Animation_Slide_Duration));

			ll_message.clearAnimation();
			DropDownAnim animGone = new DropDownAnim(ll_message, initialMessageHeight, false);
			animGone.setDuration(slideDuration);
			ll_message.startAnimation(animGone);

			bMessageDisplayed = false;
		}
	}

	private void updateSortNameIcons() {
		// After an ascending sort the flag is false and tri_b_color is shown. After a descending
		// sort it shows tri_c_color. The other two columns are greyed.
		if (!bSortName) {
			iv_sort_name.setImageResource(R.drawable.tri_b_color);
		} else {
			iv_sort_name.setImageResource(R.drawable.tri_c_color);
		}
		iv_sort_distance.setImageResource(R.drawable.tri_a_grey);
		iv_sort_type.setImageResource(R.drawable.tri_a_grey);
	}

	private void updateSortDistanceIcons() {
		if (!bSortDistance) {
			iv_sort_distance.setImageResource(R.drawable.tri_b_color);
		} else {
			iv_sort_distance.setImageResource(R.drawable.tri_c_color);
		}
		iv_sort_name.setImageResource(R.drawable.tri_a_grey);
		iv_sort_type.setImageResource(R.drawable.tri_a_grey);
	}

	private void updateSortTypeIcons() {
		if (!bSortType) {
			iv_sort_type.setImageResource(R.drawable.tri_b_color);
		} else {
			iv_sort_type.setImageResource(R.drawable.tri_c_color);
		}
		iv_sort_name.setImageResource(R.drawable.tri_a_grey);
		iv_sort_distance.setImageResource(R.drawable.tri_a_grey);

	}

	/**
	 * Redraws only the active column's icon from its current flag. An unknown sort value leaves
	 * the icons unchanged.
	 */
	private void updateSortIcons() {
		switch (sort) {
		case 0: // Distance
			updateSortDistanceIcons();
			break;
		case 1: // Nom
			updateSortNameIcons();
			break;
		case 2: // Type
			updateSortTypeIcons();
			break;
		}
	}

	private final Comparator<HashMap<Integer, Object>> distanceComparator = new Comparator<HashMap<Integer, Object>>() {

		@Override
		public int compare(HashMap<Integer, Object> item1, HashMap<Integer, Object> item2) {
			// iDesc inverts the sign of the result when descending. For example, distances 120 and
			// 450 give -1 ascending and 1 descending. A row with neither key keeps distance 0.
			int iDesc = 1;
			if (!bSortDistance)
				iDesc = -1;
			int res = 0;

			Object eventObject1 = item1.get(1);
			Object assetObject1 = item1.get(2);

			Object eventObject2 = item2.get(1);
			Object assetObject2 = item2.get(2);

			int distance1 = 0;
			int distance2 = 0;

			if (eventObject1 != null) {
				RoadTrafficEvent event = (RoadTrafficEvent) eventObject1;
				distance1 = event.getDistance();
			}

			if (assetObject1 != null) {
				RoadTrafficAsset asset = (RoadTrafficAsset) assetObject1;
				distance1 = asset.getDistance();
			}

			if (eventObject2 != null) {
				RoadTrafficEvent event = (RoadTrafficEvent) eventObject2;
				distance2 = event.getDistance();
			}

			if (assetObject2 != null) {
				RoadTrafficAsset asset = (RoadTrafficAsset) assetObject2;
				distance2 = asset.getDistance();
			}

			if (distance1 > distance2) {
				res = iDesc * 1;
			} else if (distance1 == distance2) {
				res = 0;
			} else {
				res = iDesc * -1;
			}

			return res;
		}
	};

	private final Comparator<HashMap<Integer, Object>> nameComparator = new Comparator<HashMap<Integer, Object>>() {
		@Override
		public int compare(HashMap<Integer, Object> item1, HashMap<Integer, Object> item2) {
			String scrTemp1 = "";
			String scrTemp2 = "";

			Object eventObject1 = item1.get(1);
			Object assetObject1 = item1.get(2);

			Object eventObject2 = item2.get(1);
			Object assetObject2 = item2.get(2);

			if (eventObject1 != null) {
				RoadTrafficEvent event = (RoadTrafficEvent) eventObject1;
				scrTemp1 = event.getDescription();
			}

			if (assetObject1 != null) {
				RoadTrafficAsset asset = (RoadTrafficAsset) assetObject1;
				scrTemp1 = asset.getDescription();
			}

			if (eventObject2 != null) {
				RoadTrafficEvent event = (RoadTrafficEvent) eventObject2;
				scrTemp2 = event.getDescription();
			}

			if (assetObject2 != null) {
				RoadTrafficAsset asset = (RoadTrafficAsset) assetObject2;
				scrTemp2 = asset.getDescription();
			}

			// Descriptions are compared case-insensitively, and the direction is set by swapping
			// the operands. A row with neither key compares as an empty string.
			if (bSortName) {
				return scrTemp1.compareToIgnoreCase(scrTemp2);
			} else {
				return scrTemp2.compareToIgnoreCase(scrTemp1);
			}
		}
	};

	private final Comparator<HashMap<Integer, Object>> typeComparator = new Comparator<HashMap<Integer, Object>>() {

		@Override
		public int compare(HashMap<Integer, Object> item1, HashMap<Integer, Object> item2) {
			int iDesc = 1;
			if (!bSortType)
				iDesc = -1;
			int res = 0;

			int type1 = 0;
			int type2 = 0;

			RoadTrafficEvent event1 = (RoadTrafficEvent) item1.get(1);
			RoadTrafficAsset asset1 = (RoadTrafficAsset) item1.get(2);

			RoadTrafficEvent event2 = (RoadTrafficEvent) item2.get(1);
			RoadTrafficAsset asset2 = (RoadTrafficAsset) item2.get(2);

			if (event1 != null) {
				// Events rank at 100 plus their type's name id. Assets rank at 200 plus 1 for a
				// CLOSED state, 2 for a state containing NEEDSPECIAL, or 3 for any other or null
				// state. For example, a closed asset (201) sorts ahead of an ordinary one (203)
				// when ascending.
				type1 = 100 + RoadTrafficEventType.fromName(event1.getType()).getNameID();
			}

			if (asset1 != null) {
				type1 = 200;
				// toUpperCase makes the state checks case-insensitive. CLOSED must match the whole
				// string, while NEEDSPECIAL may appear anywhere in it.
				if (asset1.getState() != null && asset1.getState().toUpperCase().contentEquals("CLOSED")) {
					type1 += 1;
				} else {
					if (asset1.getState() != null && asset1.getState().toUpperCase().contains("NEEDSPECIAL")) {
						type1 += 2;
					} else {
						type1 += 3;
					}
				}

			}

			if (event2 != null) {
				type2 = 100 + RoadTrafficEventType.fromName(event2.getType()).getNameID();
			}

			if (asset2 != null) {
				type2 = 200;
				if (asset2.getState() != null && asset2.getState().toUpperCase().contentEquals("CLOSED")) {
					type2 += 1;
				} else {
					if (asset2.getState() != null && asset2.getState().toUpperCase().contains("NEEDSPECIAL")) {
						type2 += 2;
					} else {
						type2 += 3;
					}
				}

			}

			if (type1 > type2) {
				res = iDesc * 1;
			} else if (type1 == type2) {
				res = 0;
			} else {
				res = iDesc * -1;
			}

			return res;
		}
	};

	/**
	 * Events of the enabled kinds are added before assets, so the raw order is all events followed
	 * by all assets until a sort runs.
	 */
	private void getAllData() {
		// Both lists are read fresh from the database on each call. Callers clear listItems first
		// so rows are not duplicated.
		List<RoadTrafficEvent> listRoadTrafficEvents = DB.getAllRoadTrafficEvents();
		List<RoadTrafficAsset> listRoadTrafficAssets = DB.getAllRoadTrafficAssets();

		for (RoadTrafficEvent roadTrafficEvent : listRoadTrafficEvents) {
			// Road works and the other events are each shown only while their kind is enabled.
			boolean isRoadWork = RoadTrafficEventType.fromName(roadTrafficEvent.getType()) == RoadTrafficEventType.CONSTRUCTION;
			if (isRoadWork ? !areRoadWorksDisruptionEventsEnabled : !areDisruptionEventsEnabled) {
				continue;
			}
			HashMap<Integer, Object> mapRoadTrafficEvent = new HashMap<>();
			mapRoadTrafficEvent.put(1, roadTrafficEvent);
			listItems.add(mapRoadTrafficEvent);
		}

		// Assets are not filtered by either flag.
		for (RoadTrafficAsset roadTrafficAsset : listRoadTrafficAssets) {
			HashMap<Integer, Object> mapRoadTrafficAsset = new HashMap<>();
			mapRoadTrafficAsset.put(2, roadTrafficAsset);
			listItems.add(mapRoadTrafficAsset);
		}
	}

}
