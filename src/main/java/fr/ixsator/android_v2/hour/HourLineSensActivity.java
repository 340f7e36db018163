/*
 * Shows the directions of one line and handles three paths. In passthrough mode, unless
 * finish_on_selection is set or the line has no direction, it forwards at once to the stops of the
 * first direction and finishes without a layout. With finish_on_selection, a tap returns the
 * chosen direction to the caller. Otherwise a tap opens the stops screen for result with request
 * code 0, and a RESULT_OK from there quits the application. stopsIntent builds the stops intent
 * for both the passthrough and the tap paths.
 */
package fr.ixsator.android_v2.hour;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroonManager;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Directions of a line (extra "line_id"). Picking one opens the stops of the line in that
 * direction, or, with "finish_on_selection", ends with RESULT_SENS_SELECTED and the direction in
 * "sens_id". With "passthrough_mode" (the stops screen has its own direction choice) the stops of
 * the first direction open at once.
 */
public class HourLineSensActivity extends AppActivity
{
	public static final String EXTRA_LINE_ID = "line_id";
	public static final String EXTRA_SENS_ID = "sens_id";
	public static final String EXTRA_PASSTHROUGH_MODE = "passthrough_mode";
	public static final String EXTRA_FINISH_ON_SELECTION = "finish_on_selection";
	public static final int RESULT_SENS_SELECTED = 230;

	private int lineId;
	private boolean finishOnSelection;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		G.set(getClass().getName(), this);
		SmartmovesDB DB = G.app.getDB();

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// Without extras, lineId stays 0 and finishOnSelection stays false.
			lineId = extras.getInt(EXTRA_LINE_ID);
			finishOnSelection = extras.getBoolean(EXTRA_FINISH_ON_SELECTION);
		}
		// The list is final so the click listener can index it by the same positions as the
		// labels.
		final List<oLineSens> directions = DB.getLineSensAsList(lineId);

		// If finishOnSelection is set or there is no direction, passthrough is ignored and the
		// normal list is shown.
		if (extras != null && extras.getBoolean(EXTRA_PASSTHROUGH_MODE) && !finishOnSelection && !directions.isEmpty())
		{
			Intent intent = stopsIntent(directions.get(0));
			// The stops screen answers the screen that opened this one.
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			startActivity(intent);
			AnimationTool.leftTransitionAnimation(this);
			// Removes its G entry and finishes before any layout is set, so this screen never
			// appears.
			G.del(getClass().getName());
			finish();
			return;
		}

		setContentView(R.layout.hourlinesens_activity);
		if (getActionBar() != null)
			getActionBar().setDisplayHomeAsUpEnabled(true);

		// The header is filled only when the line is found; the direction list is built either
		// way.
		oLine line = DB.getLine(lineId);
		if (line != null)
		{
			((ImageView) findViewById(R.id.hourlinesens_activity_iv_icon)).setImageResource(Picture.getPictureByTransportModeById(this, line.getTransportModeId()));
			TextView tvNumber = (TextView) findViewById(R.id.hourlinesens_activity_tv_line_number);
			// A resource flag chooses between macaroon rendering and the plain line number.
			if (getResources().getBoolean(R.bool.specific_project_line_macaroon_activated))
				LineMacaroonManager.loadLineMacaroonOnView(tvNumber, line);
			else
				tvNumber.setText(line.getNumber());
			((TextView) findViewById(R.id.hourlinesens_activity_tv_line_name)).setText(line.getName());
		}

		List<CharSequence> labels = new ArrayList<CharSequence>();
		for (oLineSens direction : directions)
			labels.add(Html.fromHtml(getString(R.string.hourlinestops_activity_sens) + " <b>" + direction.getName() + "</b>"));
		ListView listView = (ListView) findViewById(R.id.hourlinesens_activity_lv_sens);
		listView.setAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1, labels));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				oLineSens direction = directions.get(position);
				if (finishOnSelection)
				{
					// The result carries the direction's sens value, not its list position.
					setResult(RESULT_SENS_SELECTED, new Intent().putExtra(EXTRA_SENS_ID, direction.getSens()));
					G.del(HourLineSensActivity.this.getClass().getName());
					finish();
					AnimationTool.rightTransitionAnimation(HourLineSensActivity.this);
				}
				else
				{
					// Sets the "new_intent" entry just before starting the stops screen; onResume
					// removes it when this screen comes back.
					G.set("new_intent", null);
					// Request code 0 is the one onActivityResult checks.
					startActivityForResult(stopsIntent(direction), 0);
					AnimationTool.leftTransitionAnimation(HourLineSensActivity.this);
				}
			}
		});
	}

	private Intent stopsIntent(oLineSens direction)
	{
		// Uses the same "line_id" and "sens_id" keys this screen reads, with the direction's sens
		// value.
		Intent intent = Tools.createIntentByPackage(this, HourLineStopsActivity.class);
		intent.putExtra(EXTRA_LINE_ID, lineId);
		intent.putExtra(EXTRA_SENS_ID, direction.getSens());
		return intent;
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
