/*
 * Shows the next departures or arrivals at a train station picked from a spinner. loadStations
 * walks every direction of every line of the train network. It keeps one representative stop per
 * logical id in stations and collects the physical stop ids of that logical id in stationStops.
 * The stations are sorted by display name, and the spinner starts on the one nearest the last
 * known position. Each selection calls showStation, which requests passing times for all physical
 * stops of the station, keeps only the wanted kind, sorts them and fills the list. When no station
 * is found, only a message is shown.
 */
package fr.ixsator.android_v2.hour;

import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.around.NextPassingTimesRequest;
import fr.ixsator.android_v2.around.trainstation.StationAroundPageViewListAdapter;
import fr.ixsator.android_v2.object.oHourStation;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Next train departures (or arrivals, boolean extra INTENT_KEY_SHOW_DEPARTURES, default true) at a
 * train station: the stations are the stops of the lines of the train network
 * (R.integer.specific_network_sncf_id), the nearest to the user chosen first.
 */
public class HourStationActivity extends AppActivity
{
	/**
	 * The key is prefixed with the class name.
	 */
	public static final String INTENT_KEY_SHOW_DEPARTURES = HourStationActivity.class.getName() + ".showDepartures";

	private SmartmovesDB DB;
	private boolean showDepartures;
	/** Physical stops of each station, by logical stop id. */
	private final Map<Integer, List<Integer>> stationStops = new LinkedHashMap<Integer, List<Integer>>();
	/**
	 * Holds the first stop met for each logical id. Its indexes match the spinner positions after
	 * sorting.
	 */
	private final List<oStop> stations = new ArrayList<oStop>();
	private TextView tvTitle;
	private TextView tvEmpty;
	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hourstation_activity);
		if (getActionBar() != null)
			getActionBar().setDisplayHomeAsUpEnabled(true);
		G.set(getClass().getName(), this);
		DB = G.app.getDB();
		// Shows departures unless the caller explicitly passes false.
		showDepartures = getIntent().getBooleanExtra(INTENT_KEY_SHOW_DEPARTURES, true);

		tvTitle = (TextView) findViewById(R.id.hourstation_activity_tv_title);
		tvEmpty = (TextView) findViewById(R.id.hourstation_activity_tv_empty);
		listView = (ListView) findViewById(R.id.hourstation_activity_lv_hours);

		loadStations();
		// Returns before the spinner gets an adapter, so showStation never runs and only the
		// message shows.
		if (stations.isEmpty())
		{
			tvEmpty.setText(R.string.hour_station_no_station);
			return;
		}

		List<String> names = new ArrayList<String>();
		for (oStop station : stations)
			names.add(stationName(station));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinner = (Spinner) findViewById(R.id.hourstation_activity_sp_station);
		spinner.setAdapter(adapter);
		// The spinner reports its initial selection to the listener once it is laid out, so the
		// nearest station's times load without a tap.
		spinner.setSelection(nearestStation());
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				showStation(stations.get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
	}

	private static String stationName(oStop stop)
	{
		// Prefers the logical name and falls back to the stop name when the logical name is null
		// or empty.
		return stop.getLogicalName() != null && stop.getLogicalName().length() > 0 ? stop.getLogicalName() : stop.getName();
	}

	private void loadStations()
	{
		// Passes the train network's id, read from a resource, as a one-element filter.
		int trainNetworkId = getResources().getInteger(R.integer.specific_network_sncf_id);
		for (oNetwork network : DB.getAllNetworksAsListPopulatedWithFilteredLines(null, new int[] { trainNetworkId }, null))
		{
			for (oLine line : network.getLines())
			{
				for (oLineSens sens : DB.getLineSensAsList(line.getId()))
				{
					// Each direction's cursor is closed in finally, even if reading a stop throws.
					Cursor cursor = DB.getLineStopsBySens(line.getId(), sens.getSens());
					try
					{
						while (cursor.moveToNext())
							addStop(DB.getStop(cursor.getInt(cursor.getColumnIndex("linestopstopid"))));
					}
					finally
					{
						cursor.close();
					}
				}
			}
		}
		// Sorts case-insensitively by the displayed name. stationStops is keyed by logical id, so
		// this reordering does not affect lookups.
		Collections.sort(stations, new Comparator<oStop>()
		{
			@Override
			public int compare(oStop lhs, oStop rhs)
			{
				return stationName(lhs).compareToIgnoreCase(stationName(rhs));
			}
		});
	}

	private void addStop(oStop stop)
	{
		// Ids with no matching stop are skipped.
		if (stop == null)
			return;
		List<Integer> stops = stationStops.get(stop.getLogicalId());
		if (stops == null)
		{
			stops = new ArrayList<Integer>();
			stationStops.put(stop.getLogicalId(), stops);
			stations.add(stop);
		}
		// The same physical stop appears on many lines and directions; this check keeps each id
		// once. For example, stop 17 reached on two directions is still stored as [17].
		if (!stops.contains(stop.getId()))
			stops.add(stop.getId());
	}

	/**
	 * Index of the station nearest to the last known position (0 without one).
	 */
	private int nearestStation()
	{
		oPosition position = G.app.getLastPosition();
		int nearest = 0;
		float best = Float.MAX_VALUE;
		// With no position the loop does not run and index 0 is returned. Stations without
		// coordinates are skipped.
		for (int i = 0; position != null && i < stations.size(); i++)
		{
			oStop station = stations.get(i);
			if (station.getLatitude() == null || station.getLongitude() == null)
				continue;
			float[] distance = new float[1];
			// The stored coordinates are strings and are parsed here; distanceBetween writes the
			// metres into distance[0].
			Location.distanceBetween(position.getLatitude(), position.getLongitude(), Double.parseDouble(station.getLatitude()),
					Double.parseDouble(station.getLongitude()), distance);
			// The comparison is strict, so on a tie the earlier station wins. For example,
			// distances of 1200 m and 300 m select the second station.
			if (distance[0] < best)
			{
				best = distance[0];
				nearest = i;
			}
		}
		return nearest;
	}

	private void showStation(oStop station)
	{
		tvTitle.setText(getString(showDepartures ? R.string.hour_station_departures_title : R.string.hour_station_arrivals_title, stationName(station)));
		tvEmpty.setVisibility(View.GONE);
		// Requests the times for every physical stop of the station at once.
		NextPassingTimesRequest.fetch(this, stationStops.get(station.getLogicalId()), new NextPassingTimesRequest.Listener()
		{
			@Override
			public void onPassingTimes(List<JSONObject> items)
			{
				// A null answer shows the no-data alert for 2000 ms and is then treated as an
				// empty list, so the old rows are replaced and the empty view shows.
				if (items == null)
				{
					Tools.showCroutonInCurrentActivity(R.string.no_data, Style.ALERT, 2000);
					items = new ArrayList<JSONObject>();
				}
				List<oHourStation> hours = new ArrayList<oHourStation>();
				for (JSONObject item : items)
				{
					oHourStation hour = NextPassingTimesRequest.toHourStation(item);
					// Keeps departures or arrivals only, as set by showDepartures.
					if (hour.isDeparture() == showDepartures)
						hours.add(hour);
				}
				Collections.sort(hours, new oHourStation.HourComparator());
				listView.setAdapter(new StationAroundPageViewListAdapter(HourStationActivity.this, R.layout.hourstationnext_activity_display, hours));
				// The empty view shows when the filter left no hour.
				tvEmpty.setVisibility(hours.isEmpty() ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		G.del("new_intent");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A screen ended with RESULT_OK asks to quit the application.
		if (requestCode == 0 && resultCode == RESULT_OK)
			finishApp(false);
	}
}
