package fr.ixsator.android_v2.bikestation;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.map.MapProximityListScope;
import fr.ixsator.android_v2.map.ParkingBikeMapActivity;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * List of the bike stations with their free bikes and free places, searched by name as the user
 * types. Opened from the bike station map, it lists the stations of the map's area (extra
 * ParkingBikeMapActivity.INTENT_EXTRA_MAP_PROXIMITY_ITEMS), nearest first, and a tap shows the
 * station on that map.
 */
public class BikeStationActivity extends AppActivity
{
	protected SmartmovesDB DB;
	protected List<oBikeStation> ListBikeStations = new ArrayList<oBikeStation>();
	protected EditText et_bikestation;
	protected ListView lv_bikestation;
	private BikeStationAdapter adapter;
	/** Area of the map that opened the list, or null. */
	private MapProximityListScope scope;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bikestation_activity);
		DB = G.app.getDB();
		ActionBar actionBar = getActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			scope = (MapProximityListScope) extras.getSerializable(ParkingBikeMapActivity.INTENT_EXTRA_MAP_PROXIMITY_ITEMS);
		}

		et_bikestation = (EditText) findViewById(R.id.bikestation_activity_et_search);
		lv_bikestation = (ListView) findViewById(R.id.bikestation_activity_lv_items);
		adapter = new BikeStationAdapter(this);
		lv_bikestation.setAdapter(adapter);
		lv_bikestation.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				showOnMap(adapter.getItem(position));
			}
		});
		et_bikestation.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				onSearchAction();
			}
		});

		onSearchAction();
		// The bike station availability service refreshes the list registered under this name.
		G.set(BikeStationActivity.class.getName(), this);
	}

	@Override
	public void onDestroy()
	{
		G.del(BikeStationActivity.class.getName());
		super.onDestroy();
	}

	@Override
	protected int getMenuLayoutResId()
	{
		return R.menu.menu_bikestation_activity;
	}

	/**
	 * Fills the list with the stations whose name matches the search text, or all of them for an
	 * empty text.
	 */
	protected void onSearchAction()
	{
		ListBikeStations.clear();
		String text = et_bikestation.getText().toString().trim();
		Cursor cBikeStations = text.length() > 0
				? DB.getBikeStationAvailabilitiesAndPlacesByName(text, -1, true)
				: DB.getBikeStationAvailabilitiesAndPlaces("" + getResources().getInteger(R.integer.category_place_bikestation), "");
		addBikeStationsInList(cBikeStations, ListBikeStations);
		adapter.clear();
		adapter.addAll(ListBikeStations);
	}

	/**
	 * Adds the stations of the cursor to list, and closes the cursor. When the list was opened
	 * from a map, only the stations of the map's area are kept, nearest first.
	 */
	protected void addBikeStationsInList(Cursor cBikeStations, List<oBikeStation> list)
	{
		if (cBikeStations == null)
		{
			return;
		}
		Location center = scope != null ? scope.getCenter() : null;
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
		if (cBikeStations.moveToFirst())
		{
			do
			{
				oBikeStation bikeStation = DB.buildBikeStationFromCursor(cBikeStations);
				if (bikeStation.getLatitude() != null && bikeStation.getLongitude() != null && center != null)
				{
					Location location = new Location("");
					location.setLatitude(Double.parseDouble(bikeStation.getLatitude()));
					location.setLongitude(Double.parseDouble(bikeStation.getLongitude()));
					bikeStation.setDistance((int) location.distanceTo(center));
				}
				if (scope == null || isInScope(bikeStation))
				{
					list.add(bikeStation);
				}
			}
			while (cBikeStations.moveToNext());
		}
		cBikeStations.close();
		if (scope != null)
		{
			Collections.sort(list, new Comparator<oBikeStation>()
			{
				@Override
				public int compare(oBikeStation lhs, oBikeStation rhs)
				{
					return lhs.getDistance() - rhs.getDistance();
				}
			});
		}
	}

	private boolean isInScope(oBikeStation bikeStation)
	{
		if (bikeStation.getLatitude() == null || bikeStation.getLongitude() == null)
		{
			return false;
		}
		double latitude = Double.parseDouble(bikeStation.getLatitude());
		double longitude = Double.parseDouble(bikeStation.getLongitude());
		return latitude >= scope.getMinLatitude() && latitude <= scope.getMaxLatitude()
				&& longitude >= scope.getMinLongitude() && longitude <= scope.getMaxLongitude()
				&& bikeStation.getDistance() <= scope.getRadius();
	}

	/**
	 * Back to the map that opened the list, centred on the station; or, when the list was opened
	 * on its own, a bike station map showing it.
	 */
	private void showOnMap(oBikeStation bikeStation)
	{
		if (getCallingActivity() != null)
		{
			Intent result = new Intent();
			result.putExtra(ParkingBikeMapActivity.INTENT_EXTRA_ITEM, bikeStation);
			setResult(160, result);
			finish();
			AnimationTool.rightTransitionAnimation(this);
		}
		else
		{
			Intent intent = Tools.createIntentByPackage(this, ParkingBikeMapActivity.class);
			intent.addFlags(ParkingBikeMapActivity.Flags.BIKESTATION.ordinal());
			intent.putExtra(ParkingBikeMapActivity.INTENT_EXTRA_SELECTED_ITEM, bikeStation.getId());
			G.set("new_intent", null);
			startActivityForResult(intent, 0);
			AnimationTool.leftTransitionAnimation(this);
		}
	}

	/**
	 * Reads the list again, e.g. after new availabilities arrived. May be called from any thread.
	 */
	public void refreshData()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				onSearchAction();
			}
		});
	}

	/**
	 * Rows: icon, name, city, free bikes and free places (grey when the data is not real time).
	 */
	private static class BikeStationAdapter extends ArrayAdapter<oBikeStation>
	{
		private final LayoutInflater inflater;

		BikeStationAdapter(Context context)
		{
			super(context, R.layout.bikestation_item);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView != null ? convertView : inflater.inflate(R.layout.bikestation_item, parent, false);
			Context context = getContext();
			oBikeStation bikeStation = getItem(position);
			((ImageView) view.findViewById(R.id.bikestation_item_iv_icon)).setImageResource(bikeStation.getIcon());
			((TextView) view.findViewById(R.id.bikestation_item_tv_name)).setText(bikeStation.getName());
			oCity city = bikeStation.getCity();
			((TextView) view.findViewById(R.id.bikestation_item_tv_city)).setText(city != null ? city.getName() : "");

			boolean known = bikeStation.getStatus() != null;
			int color = context.getResources().getColor(bikeStation.isRealtime(context) ? R.color.text_number_green : R.color.text_grey);
			TextView tvBikes = (TextView) view.findViewById(R.id.bikestation_item_tv_bikes);
			TextView tvPlaces = (TextView) view.findViewById(R.id.bikestation_item_tv_places);
			tvBikes.setText(context.getString(R.string.bikestation_activity_free_bikes) + " "
					+ (known ? Integer.toString(bikeStation.getFreeBikes()) : context.getString(R.string.parking_activity_no_availability_data)));
			tvPlaces.setText(context.getString(R.string.bikestation_activity_free_places) + " "
					+ (known ? Integer.toString(bikeStation.getFreePlaces()) : context.getString(R.string.parking_activity_no_availability_data)));
			tvBikes.setTextColor(color);
			tvPlaces.setTextColor(color);
			return view;
		}
	}
}
