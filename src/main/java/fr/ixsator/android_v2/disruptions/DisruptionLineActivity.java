/*
 * Shows the disruptions of a single line in the expandable list used for transit disruptions.
 * onCreate reads the line id from the intent and loads the line from the database, and it closes
 * the screen when no line is found. Otherwise it titles the screen with the line number and name
 * and expands the line's group. An empty-state text is shown when that group has no children.
 */
package fr.ixsator.android_v2.disruptions;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.adapter.DisruptionPublicTransportExpandableListAdapter;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oLine;

import java.util.ArrayList;

/**
 * Disruptions of one line, given by its id in the int extra "intent_disruption_line_id". The line
 * is shown expanded on its disruptions.
 */
public class DisruptionLineActivity extends AppActivity {

	public static final String INTENT_EXTRA_DISRUPTION_LINE_ID = "intent_disruption_line_id";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disruptions_list_activity);
		setTitle(R.string.disruption_line_title);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		G.set(getClass().getName(), this);

		int lineId = getIntent().getIntExtra(INTENT_EXTRA_DISRUPTION_LINE_ID, -1);
		oLine line = (oLine) G.app.getDB().getLine(lineId);
		// Without a known line there is nothing to show.
		if (line == null) {
			finish();
			return;
		}

		((TextView) findViewById(R.id.disruptions_list_activity_tv_title)).setText(getString(R.string.disruption_line_title) + " " + line.getNumber() + " - " + line.getName());

		// The adapter takes a list of lines. This list holds just the one line, so its group is at
		// index 0, the index used by expandGroup and getChildrenCount.
		ArrayList<oLine> lines = new ArrayList<oLine>();
		lines.add(line);
		DisruptionPublicTransportExpandableListAdapter adapter = new DisruptionPublicTransportExpandableListAdapter(lines);
		ExpandableListView elvDisruptions = (ExpandableListView) findViewById(R.id.disruptions_list_activity_elv_disruptions);
		elvDisruptions.setAdapter(adapter);
		elvDisruptions.expandGroup(0);

		TextView tvEmpty = (TextView) findViewById(R.id.disruptions_list_activity_tv_empty);
		tvEmpty.setText(R.string.disruptions_alerts_no_disruption);
		// The empty text follows the child count of group 0 instead of the list's own empty state,
		// because the single group is present even when it has no disruptions.
		tvEmpty.setVisibility(adapter.getChildrenCount(0) == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		G.del("new_intent");
	}
}
