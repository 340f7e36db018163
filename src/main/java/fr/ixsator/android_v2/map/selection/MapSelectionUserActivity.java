/*
 * Shows the user's last known position as a point info panel: a map preview with one marker, and a
 * list of journey actions. onCreate reads the position from G.app and finishes at once when there
 * is none. The action_category extra filters the actions in addAction. A tap on an action runs it;
 * a positive code, or Back, closes the panel through finishAndResult. That method returns
 * RESULT_CODE with the action code, the point id and type, and whatever each action adds in
 * onFinishing. The MapView lifecycle calls are forwarded only once the view exists.
 */
package fr.ixsator.android_v2.map.selection;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.map.selection.action.BaseAction;
import fr.ixsator.android_v2.map.selection.action.GoToAction;
import fr.ixsator.android_v2.map.selection.action.StartFromAction;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oUserPosition;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;

/**
 * Info panel of the user's own position, opened from the user marker of a map: a map preview
 * and the journey actions (start from here, go there). Extra action_category limits the actions
 * to the start or the arrival.
 */
public class MapSelectionUserActivity extends AppActivity implements BaseAction.Delegate
{
	/** Result code of this panel; the result carries "action", "point_id" and "point_type". */
	public static final int RESULT_CODE = 310;

	/**
	 * Built from G.app.getLastPosition(); stays null when onCreate finished for lack of a
	 * position.
	 */
	private oUserPosition userPosition;
	/**
	 * NONE keeps every action; any other category keeps only the actions whose belongsToCategory
	 * returns true.
	 */
	private MapSelectionActionCategory actionCategory;
	private ArrayAdapter<BaseAction> actionsAdapter;
	private MapView mvMap;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.mapselection_activity_title);
		ActionBar actionBar = getActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// Without a known position there is nothing to show.
		oPosition position = G.app.getLastPosition();
		if (position == null)
		{
			finish();
			return;
		}
		userPosition = new oUserPosition(position);
		Bundle extras = getIntent().getExtras();
		// A missing key reads as 0 and an unknown value such as 5 is not matched, so both give
		// NONE.
		actionCategory = MapSelectionActionCategory.fromId(extras != null ? extras.getInt("action_category") : 0);

		setContentView(R.layout.mapselection_activity);
		((TextView) findViewById(R.id.mapselection_activity_tv_title)).setText(userPosition.getDisplayName());
		((TextView) findViewById(R.id.mapselection_activity_tv_subtitle)).setText("");
		// The user's position has no favourite state and no info block to show.
		findViewById(R.id.mapselection_activity_ib_favorite).setVisibility(View.GONE);
		findViewById(R.id.mapselection_activity_ll_info).setVisibility(View.GONE);

		// Must follow the actionCategory assignment, since addAction filters on it.
		initActions((ListView) findViewById(R.id.mapselection_lv_actions));

		mvMap = (MapView) findViewById(R.id.mapselection_activity_map);
		// The MapView needs onCreate with the saved state before getMapAsync and before the
		// lifecycle calls forwarded below.
		mvMap.onCreate(savedInstanceState);
		mvMap.getMapAsync(new OnMapReadyCallback()
		{
			@Override
			public void onMapReady(GoogleMap googleMap)
			{
				// The position keeps its coordinates as strings, so they are parsed here; zoom 15
				// frames the surrounding streets.
				LatLng point = new LatLng(Double.parseDouble(userPosition.getLatitude()), Double.parseDouble(userPosition.getLongitude()));
				googleMap.addMarker(new MarkerOptions().position(point)
						.icon(BitmapDescriptorFactory.fromResource(userPosition.getRawMapIcon())));
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
				// Gestures are off, so the preview cannot be moved away from the marker.
				googleMap.getUiSettings().setAllGesturesEnabled(false);
				googleMap.getUiSettings().setMapToolbarEnabled(false);
			}
		});
	}

	private void initActions(ListView lvActions)
	{
		// getView is overridden because the items are BaseAction objects: the label comes from the
		// title string resource rather than from toString().
		actionsAdapter = new ArrayAdapter<BaseAction>(this, R.layout.mapselection_list_default_item, R.id.mapselection_list_default_item_tv_text)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View view = super.getView(position, convertView, parent);
				((TextView) view.findViewById(R.id.mapselection_list_default_item_tv_text)).setText(getItem(position).getTitle());
				return view;
			}
		};
		lvActions.setAdapter(actionsAdapter);
		lvActions.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// A positive code closes the panel. StartFromAction and GoToAction, given an
				// oUserPosition, send the journey themselves and return ACTION_NONE, so the panel
				// stays open.
				int code = actionsAdapter.getItem(position).run();
				if (code > 0)
				{
					finishAndResult(code);
				}
			}
		});
		addAction(new StartFromAction());
		addAction(new GoToAction());
	}

	private void addAction(BaseAction action)
	{
		// With category JOURNEY_START, StartFromAction is added and GoToAction is dropped.
		if (actionCategory == MapSelectionActionCategory.NONE || action.belongsToCategory(actionCategory))
		{
			// init gives the action its delegate, so a later setTitle call reaches
			// onActionTitleUpdate and refreshes the list.
			action.init(this, this, getIntent().getExtras());
			actionsAdapter.add(action);
		}
	}

	private void finishAndResult(int actionCode)
	{
		Bundle result = new Bundle();
		result.putInt("action", actionCode);
		result.putInt("point_id", userPosition.getId());
		result.putInt("point_type", userPosition.getType());
		// Each shown action may add its own extras, such as backing_class, after the common keys
		// are set.
		for (int i = 0; i < actionsAdapter.getCount(); i++)
		{
			actionsAdapter.getItem(i).onFinishing(result);
		}
		Intent intent = new Intent();
		intent.putExtras(result);
		// When this activity is embedded in a parent, the result is set on the parent so that it
		// reaches the caller.
		if (getParent() == null)
		{
			setResult(RESULT_CODE, intent);
		}
		else
		{
			getParent().setResult(RESULT_CODE, intent);
		}
		finish();
		AnimationTool.rightTransitionAnimation(this);
	}

	@Override
	public void onBackPressed()
	{
		// With no position there is no point to report, so Back behaves as usual.
		if (userPosition == null)
		{
			super.onBackPressed();
		}
		else
		{
			// Back still returns the point id and type, with action code ACTION_NONE.
			finishAndResult(BaseAction.ACTION_NONE);
		}
	}

	@Override
	public ITripPoint getPoint()
	{
		return userPosition;
	}

	@Override
	public void onActionTitleUpdate(BaseAction action)
	{
		// A changed title only needs the list drawn again; the items stay the same.
		actionsAdapter.notifyDataSetChanged();
	}

	@Override
	protected int getMenuLayoutResId()
	{
		return R.menu.menu_mapselection_activity;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		if (itemId == R.id.share)
		{
			Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
		}
		else if (itemId == R.id.settings)
		{
			IntentUtils.callExplicitIntent(this, SettingsActivity.class);
		}
		else if (itemId == R.id.welcome_screen)
		{
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
		}
		else if (itemId == R.id.menu_exit_application)
		{
			finishApp();
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// mvMap is null when onCreate finished before the layout was set, so each lifecycle
		// forward checks it.
		if (mvMap != null)
		{
			mvMap.onResume();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (mvMap != null)
		{
			mvMap.onPause();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (mvMap != null)
		{
			mvMap.onDestroy();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (mvMap != null)
		{
			mvMap.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		if (mvMap != null)
		{
			mvMap.onLowMemory();
		}
	}
}
