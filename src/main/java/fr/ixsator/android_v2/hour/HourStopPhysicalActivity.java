/*
 * Lists the line directions served at one physical stop, or at all physical stops of a logical
 * stop, and acts on the chosen one. onCreate collects the stops and shows the first one's name and
 * city. buildRows turns their line-stops into rows, each holding a stop, a line and a direction,
 * and sorts them. A tap either pins the row as a favourite and ends with RESULT_FAVORITE_PINED, or
 * opens the stop timetable for result with request code 0. A RESULT_OK from that timetable quits
 * the application.
 */
package fr.ixsator.android_v2.hour;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.favorites.PtTransitFavoriteClickListener;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oLineStop;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.NaturalOrderComparator;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The line directions leaving a physical stop (EXTRA_STOP_PHYSICAL_ID) or the physical stops of
 * a logical stop (EXTRA_STOP_LOGICAL_ID); the last stop of a direction is left out. Picking one
 * opens its timetable at the stop. With EXTRA_FLAG_IS_FOR_FAVORITE, picking one saves it as a
 * favourite pinned on the home screen and ends with RESULT_FAVORITE_PINED.
 */
public class HourStopPhysicalActivity extends AppActivity
{
	public static final String EXTRA_STOP_PHYSICAL_ID = "fr.ixsator.android_v2.hour.HourStopPhysicalActivity.EXTRA_STOP_PHYSICAL_ID";
	public static final String EXTRA_STOP_LOGICAL_ID = "fr.ixsator.android_v2.hour.HourStopPhysicalActivity.EXTRA_STOP_LOGICAL_ID";
	public static final String EXTRA_FLAG_IS_FOR_FAVORITE = "fr.ixsator.android_v2.hour.HourStopPhysicalActivity.EXTRA_FLAG_IS_FOR_FAVORITE";
	public static final int RESULT_FAVORITE_PINED = 400;

	/** A line direction at a stop. */
	private static class Row
	{
		/**
		 * The row keeps its physical stop, so rows from a logical stop open or pin the right
		 * physical stop.
		 */
		final oStop stop;
		final oLine line;
		final oLineSens direction;

		Row(oStop stop, oLine line, oLineSens direction)
		{
			this.stop = stop;
			this.line = line;
			this.direction = direction;
		}
	}

	private SmartmovesDB DB;
	private boolean forFavorite;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hourstopphysical_activity);
		if (getActionBar() != null)
			getActionBar().setDisplayHomeAsUpEnabled(true);
		G.set(getClass().getName(), this);
		DB = G.app.getDB();

		List<oStop> stops = new ArrayList<oStop>();
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// Defaults to false when the extra is absent.
			forFavorite = extras.getBoolean(EXTRA_FLAG_IS_FOR_FAVORITE);
			int physicalId = extras.getInt(EXTRA_STOP_PHYSICAL_ID);
			// The physical id wins. getInt returns 0 for a missing extra, so the logical branch
			// runs only without a positive physical id. With neither id, the list stays empty and
			// the empty view shows.
			if (physicalId > 0)
			{
				oStop stop = DB.getStop(physicalId);
				if (stop != null)
					stops.add(stop);
			}
			else if (extras.getInt(EXTRA_STOP_LOGICAL_ID) > 0)
			{
				stops.addAll(DB.getAllStopsForLogicalIdAsList(extras.getInt(EXTRA_STOP_LOGICAL_ID)));
			}
		}

		if (!stops.isEmpty())
		{
			// The header uses only the first stop and prefers its logical name when that is not
			// null.
			oStop first = stops.get(0);
			((TextView) findViewById(R.id.hourstopphysical_activity_tv_stop_name)).setText(first.getLogicalName() != null ? first.getLogicalName() : first.getName());
			((TextView) findViewById(R.id.hourstopphysical_activity_tv_stop_city)).setText(first.getCity() != null ? first.getCity().getName() : "");
		}

		// The same list backs the adapter and the click listener, so a position indexes both.
		final List<Row> rows = buildRows(stops);
		ListView listView = (ListView) findViewById(R.id.hourstopphysical_activity_lv_lines);
		listView.setEmptyView(findViewById(R.id.hourstopphysical_activity_tv_empty));
		// The base adapter writes toString into text1, but getView below overwrites both texts.
		listView.setAdapter(new ArrayAdapter<Row>(this, android.R.layout.simple_list_item_2, android.R.id.text1, rows)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View view = super.getView(position, convertView, parent);
				Row row = getItem(position);
				// A missing line number shows as an empty string before the " - " separator.
				String number = row.line.getNumber() != null ? row.line.getNumber() : "";
				((TextView) view.findViewById(android.R.id.text1)).setText(number + " - " + row.line.getName());
				((TextView) view.findViewById(android.R.id.text2)).setText(Html.fromHtml(getString(R.string.hourstop_activity_sens) + " <b>" + row.direction.getName() + "</b>"));
				return view;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				onRowClicked(view, rows.get(position));
			}
		});
	}

	private List<Row> buildRows(List<oStop> stops)
	{
		List<Row> rows = new ArrayList<Row>();
		for (oStop stop : stops)
		{
			for (oLineStop lineStop : DB.getLineStopsForStop(stop.getId()))
			{
				// Line-stops whose getFirst value is 2 or more get no row.
				if (lineStop.getFirst() >= 2)
					continue;
				oLine line = DB.getLine(lineStop.getLineId());
				oLineSens direction = (oLineSens) DB.getLineSensBySens(lineStop.getLineId(), lineStop.getDirection());
				// A row is added only when both the line and its direction are found.
				if (line != null && direction != null)
					rows.add(new Row(stop, line, direction));
			}
		}
		final NaturalOrderComparator<String> numbers = new NaturalOrderComparator<String>(true);
		Collections.sort(rows, new Comparator<Row>()
		{
			@Override
			public int compare(Row lhs, Row rhs)
			{
				// Orders rows by line number with NaturalOrderComparator, treating a null number
				// as "", and then by ascending sens value.
				int diff = numbers.compare(lhs.line.getNumber() != null ? lhs.line.getNumber() : "", rhs.line.getNumber() != null ? rhs.line.getNumber() : "");
				return diff != 0 ? diff : lhs.direction.getSens() - rhs.direction.getSens();
			}
		});
		return rows;
	}

	private void onRowClicked(View view, Row row)
	{
		if (forFavorite)
		{
			// Saves the favourite through the listener directly with the tapped view, then returns
			// RESULT_FAVORITE_PINED and closes the screen.
			new PtTransitFavoriteClickListener(this, DB, row.stop.getId(), row.line.getId(), row.direction.getSens(), false).onClick(view);
			setResult(RESULT_FAVORITE_PINED);
			G.del(getClass().getName());
			finish();
			AnimationTool.rightTransitionAnimation(this);
			return;
		}
		Intent intent = Tools.createIntentByPackage(this, HourStopActivity.class);
		intent.putExtra("line_id", row.line.getId());
		intent.putExtra("sens_id", row.direction.getSens());
		intent.putExtra("stop_id", row.stop.getId());
		intent.putExtra("start_page_index", 1);
		// Sets the "new_intent" entry before the timetable starts; onResume removes it when this
		// screen returns.
		G.set("new_intent", null);
		// Request code 0 is the one onActivityResult checks.
		startActivityForResult(intent, 0);
		AnimationTool.leftTransitionAnimation(this);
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
