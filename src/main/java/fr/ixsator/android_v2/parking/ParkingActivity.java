package fr.ixsator.android_v2.parking;

import android.app.ActionBar;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.adapter.ParkingAdapter;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.map.MapProximityListScope;
import fr.ixsator.android_v2.map.ParkingBikeMapActivity;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * List of the parkings, searched by name as the user types. Opened from the parking map, it lists
 * the parkings of the map's area (extra ParkingBikeMapActivity.INTENT_EXTRA_MAP_PROXIMITY_ITEMS),
 * nearest first, and a tap shows the parking on that map. The kind of parking (parking or park and
 * ride) travels in the intent flags as a ParkingBikeMapActivity.Flags ordinal, as for the map.
 */
public class ParkingActivity extends AppActivity
{
	protected SmartmovesDB DB;
	protected ParkingBikeMapActivity.Flags flagsParkingType;
	protected ArrayList<oParking> ListParkings = new ArrayList<oParking>();
	protected EditText et_parking;
	protected ListView lv_parking;
	/** The list adapter: the ParkingAdapter itself, as the rows have no part to slide open. */
	protected ListAdapter adapter;
	protected boolean isExpendableSlideUnactivated = true;
	/** Area of the map that opened the list, or null. */
	private MapProximityListScope scope;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parking_activity);
		DB = G.app.getDB();

		ParkingBikeMapActivity.Flags[] types = ParkingBikeMapActivity.Flags.values();
		int flags = getIntent().getFlags() & 3;
		flagsParkingType = flags < types.length ? types[flags] : ParkingBikeMapActivity.Flags.PARKING;
		setTitle(flagsParkingType == ParkingBikeMapActivity.Flags.PARK_AND_RIDE ? R.string.nav_item_car_park_ride : R.string.nav_item_car_parking);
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

		et_parking = (EditText) findViewById(R.id.parking_activity_et_search);
		lv_parking = (ListView) findViewById(R.id.parking_activity_lv_items);
		adapter = new ParkingAdapter(this, ListParkings);
		lv_parking.setAdapter(adapter);
		lv_parking.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				showOnMap((oParking) parent.getItemAtPosition(position));
			}
		});
		et_parking.addTextChangedListener(new TextWatcher()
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
		// The parking availability service refreshes the list registered under this name.
		G.set(ParkingActivity.class.getName(), this);
	}

	@Override
	public void onDestroy()
	{
		G.del(ParkingActivity.class.getName());
		super.onDestroy();
	}

	@Override
	protected int getMenuLayoutResId()
	{
		return R.menu.menu_parking_activity;
	}

	/**
	 * Fills the list with the parkings of the current kind whose name matches the search text, or
	 * all of them for an empty text.
	 */
	protected void onSearchAction()
	{
		ListParkings.clear();
		String catIn = "" + getResources().getInteger(flagsParkingType == ParkingBikeMapActivity.Flags.PARK_AND_RIDE
				? R.integer.category_place_parkandride : R.integer.category_place_parking);
		String text = et_parking.getText().toString().trim();
		Cursor cParkings = text.length() > 0
				? DB.getParkingAvailabilitiesAndPlacesByName(text, 0, true, catIn, "")
				: DB.getParkingAvailabilitiesAndPlaces(catIn, "");
		addParkingsInList(cParkings, ListParkings);
		((ParkingAdapter) adapter).updateDataList(ListParkings);
		((ParkingAdapter) adapter).notifyDataSetChanged();
	}

	/**
	 * Adds the parkings of the cursor to list, and closes the cursor. When the list was opened
	 * from a map, only the parkings of the map's area are kept, nearest first.
	 */
	protected void addParkingsInList(Cursor cParkings, ArrayList<oParking> list)
	{
		if (cParkings == null)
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
		if (cParkings.moveToFirst())
		{
			do
			{
				oParking parking = DB.buildParkingFromCursor(cParkings);
				if (parking.getLatitude() != null && parking.getLongitude() != null && center != null)
				{
					Location location = new Location("");
					location.setLatitude(Double.parseDouble(parking.getLatitude()));
					location.setLongitude(Double.parseDouble(parking.getLongitude()));
					parking.setDistance((int) location.distanceTo(center));
				}
				if (scope == null || isInScope(parking))
				{
					list.add(parking);
				}
			}
			while (cParkings.moveToNext());
		}
		cParkings.close();
		if (scope != null)
		{
			Collections.sort(list, new Comparator<oParking>()
			{
				@Override
				public int compare(oParking lhs, oParking rhs)
				{
					return lhs.getDistance() - rhs.getDistance();
				}
			});
		}
	}

	private boolean isInScope(oParking parking)
	{
		if (parking.getLatitude() == null || parking.getLongitude() == null)
		{
			return false;
		}
		double latitude = Double.parseDouble(parking.getLatitude());
		double longitude = Double.parseDouble(parking.getLongitude());
		return latitude >= scope.getMinLatitude() && latitude <= scope.getMaxLatitude()
				&& longitude >= scope.getMinLongitude() && longitude <= scope.getMaxLongitude()
				&& parking.getDistance() <= scope.getRadius();
	}

	/**
	 * Back to the map that opened the list, centred on the parking; or, when the list was opened
	 * on its own, a parking map showing it.
	 */
	private void showOnMap(oParking parking)
	{
		if (getCallingActivity() != null)
		{
			Intent result = new Intent();
			result.putExtra(ParkingBikeMapActivity.INTENT_EXTRA_ITEM, parking);
			setResult(160, result);
			finish();
			AnimationTool.rightTransitionAnimation(this);
		}
		else
		{
			Intent intent = Tools.createIntentByPackage(this, ParkingBikeMapActivity.class);
			intent.addFlags(flagsParkingType.ordinal());
			intent.putExtra(ParkingBikeMapActivity.INTENT_EXTRA_SELECTED_ITEM, parking.getId());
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
}
