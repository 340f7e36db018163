/*
 * Lists disrupted lines in an expandable list and narrows them as the user types.
 * getDisruptedLines reads the disrupted lines from the database, passes them through
 * Tools.getSortedLines and removes the lines the project hides through DisruptionsLinesFilter.
 * initAdapter builds the adapter from that list once, in onCreate. onSearchAction builds the
 * matches from a fresh read on every text change and pushes them into the same adapter. When no
 * line is disrupted at creation, the adapter stays null, the search field is hidden and searching
 * does nothing.
 */
package fr.ixsator.android_v2.disruptions;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.adapter.DisruptionPublicTransportExpandableListAdapter;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Disrupted public transport lines, sorted by line number; each line opens on its disruptions. The
 * search field keeps the lines whose number or name contains the typed text.
 */
public class DisruptionsTransitActivity extends AppActivity {

	/**
	 * Kept for the life of the activity and never cleared here, so the hidden network and
	 * transport ids are read on the first filtering and reused by every later search.
	 */
	protected DisruptionsLinesFilter linesFilter;
	/**
	 * Left null by initAdapter when no line is disrupted.
	 */
	protected DisruptionPublicTransportExpandableListAdapter adapter;
	protected TextView tv_no_disruptions;
	protected EditText cet_line_search;
	protected ExpandableListView elv_disruptions_publictransport;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disruption__publictransport_activity);
		setTitle(R.string.disruptions_transit_title);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		G.set(getClass().getName(), this);

		linesFilter = new DisruptionsLinesFilter(this);
		tv_no_disruptions = (TextView) findViewById(R.id.disruptions_publictransport_activity_tv_no_disruptions);
		cet_line_search = (EditText) findViewById(R.id.disruptions_publictransport_activity_et_line_search);
		elv_disruptions_publictransport = (ExpandableListView) findViewById(R.id.disruptions_publictransport_activity_elv_disruptions);

		initAdapter();
		// With no disrupted line there is no adapter to set; onSearchAction checks for the same
		// null.
		if (adapter != null) {
			elv_disruptions_publictransport.setAdapter(adapter);
		}

		cet_line_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				onSearchAction(s);
			}
		});
	}

	/**
	 * Disrupted lines, filtered, sorted by number.
	 */
	protected ArrayList<oLine> getDisruptedLines() {
		// The database result may be null, so the filter runs only on a real list and the null is
		// handed on to the callers, which both check it.
		ArrayList<oLine> listLine = Tools.getSortedLines(G.app.getDB().getAllLinesWithDisruptionOrderedByLineNumberAsList());
		if (listLine != null) {
			linesFilter.filterLines(listLine);
		}
		return listLine;
	}

	protected void initAdapter() {
		ArrayList<oLine> listLine = getDisruptedLines();
		// An empty list after filtering also counts as no disruption, e.g. when every disrupted
		// line belongs to a hidden network or transport.
		if ((listLine != null) && (listLine.size() > 0)) {
			adapter = new DisruptionPublicTransportExpandableListAdapter(listLine);
		} else {
			tv_no_disruptions.setText(getString(R.string.disruptions_alerts_no_disruption));
			tv_no_disruptions.setVisibility(View.VISIBLE);
			cet_line_search.setVisibility(View.GONE);
		}
	}

	protected void onSearchAction(CharSequence s) {
		if (adapter == null) {
			return;
		}
		// Trimmed and lower-cased with the default locale, like the number and name below, so
		// matching ignores case and outer spaces: "  C1 " matches the number "c1".
		String text = s.toString().trim().toLowerCase(Locale.getDefault());
		ArrayList<oLine> foundLines = new ArrayList<oLine>();
		// Each search reads the database again instead of narrowing the current list, so deleting
		// characters brings lines back.
		ArrayList<oLine> listLine = getDisruptedLines();
		if (listLine != null) {
			for (oLine line : listLine) {
				// An empty text keeps every line; a null number or name only fails its own test
				// and does not stop the other.
				if (text.length() == 0
						|| (line.getNumber() != null && line.getNumber().toLowerCase(Locale.getDefault()).contains(text))
						|| (line.getName() != null && line.getName().toLowerCase(Locale.getDefault()).contains(text))) {
					foundLines.add(line);
				}
			}
		}
		adapter.updateDataList(foundLines);
		adapter.notifyDataSetChanged();
		// Back to the top, since the old scroll position may lie past the end of the new list.
		elv_disruptions_publictransport.setSelection(0);
	}
}
