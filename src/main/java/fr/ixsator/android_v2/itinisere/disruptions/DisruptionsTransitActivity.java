/*
 * Builds the expandable list of disrupted transit lines from the database, ordered by
 * Tools.getSortedLines and narrowed by linesFilter. When there are none, it shows the
 * no-disruption message and hides the line search field instead.
 */
package fr.ixsator.android_v2.itinisere.disruptions;

import android.view.View;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.itinisere.adapter.DisruptionPublicTransportExpandableListAdapter;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;

public class DisruptionsTransitActivity extends fr.ixsator.android_v2.disruptions.DisruptionsTransitActivity {
	// Lists the disrupted lines sorted by line number

	@Override
	protected void initAdapter() {
		ArrayList<oLine> listLine = Tools.getSortedLines(G.app.getDB().getAllLinesWithDisruptionOrderedByLineNumberAsList());

		// A null or empty result leaves adapter unassigned by this method.
		if ((listLine != null) && (listLine.size() > 0)) {
			linesFilter.filterLines(listLine);
			adapter = new DisruptionPublicTransportExpandableListAdapter(listLine);
		} else {
			tv_no_disruptions.setText(getString(R.string.disruptions_alerts_no_disruption));
			tv_no_disruptions.setVisibility(View.VISIBLE);
			cet_line_search.setVisibility(View.GONE);
		}
	}
}
