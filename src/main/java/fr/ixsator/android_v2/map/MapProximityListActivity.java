/*
 * Lists, nearest first, the points of the visible layers that lie in the scope's box and within
 * its radius of the scope's centre. onCreate reads the scope and layers from the extras, sets up
 * the list and runs loadItems(). loadItems merges the layers of each family into include and
 * exclude category lists, queries each family once through addItems(), stores each point's
 * distance and sorts the result. The screen registers itself in G under its class name so the
 * parking availability service can call refreshData() until onDestroy removes it.
 */
package fr.ixsator.android_v2.map;

import android.app.ActionBar;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.adapter.MapProximitySearchAdapter;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The points of the proximity map as a list, nearest first: those of the visible layers
 * (extra MapProximityActivity.INTENT_EXTRA_VISIBLE_LAYERS) in the map's area (extra
 * MapProximityActivity.INTENT_EXTRA_MAP_PROXIMITY_ITEMS, a MapProximityListScope). A tap goes
 * back to the map with the point selected (result 160, extra MapProximityActivity.INTENT_EXTRA_ITEM).
 */
public class MapProximityListActivity extends AppActivity
{
	private SmartmovesDB DB;
	private MapProximityListScope scope;
	/**
	 * Stays empty when the extra is missing, and then no family is queried, so the list shows its
	 * empty view.
	 */
	private List<ProximityLayerType> layers = new ArrayList<ProximityLayerType>();
	private MapProximitySearchAdapter adapter;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapproximitylist_activity);
		setTitle(R.string.accessibility_title_around_map);
		ActionBar actionBar = getActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		DB = G.app.getDB();

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// Null when the extras are absent; loadItems() then shows an empty list.
			scope = (MapProximityListScope) extras.getSerializable(MapProximityActivity.INTENT_EXTRA_MAP_PROXIMITY_ITEMS);
			List<ProximityLayerType> visibleLayers = (List<ProximityLayerType>) extras.getSerializable(MapProximityActivity.INTENT_EXTRA_VISIBLE_LAYERS);
			if (visibleLayers != null)
			{
				layers = visibleLayers;
			}
		}

		ListView lvItems = (ListView) findViewById(R.id.mapproximitylist_activity_lv_items);
		lvItems.setEmptyView(findViewById(R.id.mapproximitylist_activity_tv_empty));
		adapter = new MapProximitySearchAdapter(this, 0, new ArrayList<IMapProximityItem>());
		lvItems.setAdapter(adapter);
		lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent result = new Intent();
				// The adapter's items are cast to Serializable here, so every item built in
				// addItems must be Serializable.
				result.putExtra(MapProximityActivity.INTENT_EXTRA_ITEM, (Serializable) adapter.getItem(position));
				setResult(160, result);
				finish();
				AnimationTool.rightTransitionAnimation(MapProximityListActivity.this);
			}
		});

		loadItems();
		// The parking availability service refreshes the list registered under this name.
		G.set(MapProximityListActivity.class.getName(), this);
	}

	@Override
	public void onDestroy()
	{
		// Removes the registration made in onCreate, so the service no longer refreshes a
		// destroyed screen.
		G.del(MapProximityListActivity.class.getName());
		super.onDestroy();
	}

	/**
	 * Reads the points again, e.g. after new availabilities arrived. May be called from any thread.
	 */
	public void refreshData()
	{
		// Callers may be on a background thread, and the adapter must only be changed on the UI
		// thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				loadItems();
			}
		});
	}

	private void loadItems()
	{
		List<IMapProximityItem> items = new ArrayList<IMapProximityItem>();
		if (scope != null)
		{
			Location center = scope.getCenter();
			// Without a centre in the scope, the last known position is used; if that is also
			// null, center stays null and addItems adds nothing.
			if (center == null)
			{
				oPosition position = G.app.getLastPosition();
				if (position != null)
				{
					center = new Location("");
					center.setLatitude(position.getLatitude());
					center.setLongitude(position.getLongitude());
				}
			}
			// Example: PLACES layers "2" incl, "3,7" incl and "5" excl give catIn "2,3,7" and
			// catEx "5". That makes one query for PLACES, and a family with no visible layer gets
			// no query at all.
			for (ProximityFamily family : ProximityFamily.values())
			{
				String catIn = "";
				String catEx = "";
				boolean hasLayer = false;
				for (ProximityLayerType layer : layers)
				{
					if (layer.getFamily() == family)
					{
						hasLayer = true;
						if (layer.isTargetCatExclusive())
						{
							catEx += (catEx.isEmpty() ? "" : ",") + layer.getTargetCat();
						}
						else
						{
							catIn += (catIn.isEmpty() ? "" : ",") + layer.getTargetCat();
						}
					}
				}
				if (hasLayer)
				{
					addItems(family, catIn, catEx, center, items);
				}
			}
			Collections.sort(items, new Comparator<IMapProximityItem>()
			{
				@Override
				public int compare(IMapProximityItem lhs, IMapProximityItem rhs)
				{
					// Ascending distance, so the nearest point comes first; distances are never
					// negative.
					return lhs.getDistance() - rhs.getDistance();
				}
			});
		}
		// Replaces the whole content, so a refresh never duplicates rows.
		adapter.clear();
		adapter.addAll(items);
	}

	/**
	 * Adds the points of one family found in the scope's box and within its radius of center.
	 */
	private void addItems(ProximityFamily family, String catIn, String catEx, Location center, List<IMapProximityItem> items)
	{
		double minLat = scope.getMinLatitude();
		double maxLat = scope.getMaxLatitude();
		double minLong = scope.getMinLongitude();
		double maxLong = scope.getMaxLongitude();
		Cursor cursor;
		// Only these four families have a query; any other family, e.g. CARSHARING, adds nothing.
		switch (family)
		{
			case STOPS:
				cursor = DB.getStopsBetweenLocation(catIn, catEx, minLat, maxLat, minLong, maxLong);
				break;
			case BIKESTATIONS:
				cursor = DB.getBikeStationAvailabilitiesAndPlaces(catIn, catEx, minLat, maxLat, minLong, maxLong);
				break;
			case PARKINGS:
				cursor = DB.getParkingAvailabilitiesAndPlaces(catIn, catEx, minLat, maxLat, minLong, maxLong);
				break;
			case PLACES:
				cursor = DB.getPlaces(catIn, catEx, minLat, maxLat, minLong, maxLong);
				break;
			default:
				return;
		}
		if (cursor == null)
		{
			return;
		}
		// Ids seen in this family's rows, so a point returned twice by the query is listed once.
		Set<Integer> ids = new HashSet<Integer>();
		if (cursor.moveToFirst())
		{
			do
			{
				IMapProximityItem item;
				switch (family)
				{
					case STOPS:
						item = DB.buildStopFromCursor(cursor);
						break;
					case BIKESTATIONS:
						item = DB.buildBikeStationFromCursor(cursor);
						break;
					case PARKINGS:
						item = DB.buildParkingFromCursor(cursor);
						break;
					// Only PLACES reaches this branch, since the other families returned before
					// the query.
					default:
						item = DB.buildPlaceFromCursor(cursor);
						break;
				}
				// The id is recorded only when coordinates and centre exist, and it is recorded
				// before the radius check, so a later row with the same id is skipped even if the
				// first was too far.
				if (item.getLatitude() != null && item.getLongitude() != null && center != null && ids.add(item.getId()))
				{
					Location location = new Location("");
					location.setLatitude(Double.parseDouble(item.getLatitude()));
					location.setLongitude(Double.parseDouble(item.getLongitude()));
					// Metres, truncated: 152.8 m becomes 152. A radius of Integer.MAX_VALUE keeps
					// every point of the box.
					int distance = (int) location.distanceTo(center);
					if (distance <= scope.getRadius())
					{
						item.setDistance(distance);
						items.add(item);
					}
				}
			}
			while (cursor.moveToNext());
		}
		// Closed only after the last row, once every item has been built from it.
		cursor.close();
	}

	@Override
	protected int getMenuLayoutResId()
	{
		return R.menu.menu_mapproximitylist_activity;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		if (itemId == R.id.refresh)
		{
			loadItems();
		}
		else if (itemId == R.id.share)
		{
			// Shares a capture of the whole window, not just the list.
			Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
		}
		else if (itemId == R.id.settings)
		{
			IntentUtils.callExplicitIntent(this, SettingsActivity.class);
		}
		else if (itemId == R.id.welcome_screen)
		{
			// Clears the activity stack before opening home, so back does not return here.
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
