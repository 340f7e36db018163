/*
 * "Hours by line" step for a single network. It merges the lines of every returned network, orders
 * them with Tools.getSortedLines and shows them with LinesAdapter. The chosen line's id goes to
 * HourLineSensActivity together with a passthrough flag read from the
 * intra_panel_line_directions_choice resource.
 */
package fr.ixsator.android_v2.hour;

import android.os.Bundle;
import android.widget.ListAdapter;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.adapter.LinesAdapter;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * "Hours by line" for a single network: every line at once, in number order; picking one opens
 * its directions.
 */
public class HourLineSingleActivity extends AHourLineChoiceActivity
{
	private List<oLine> lines = new ArrayList<oLine>();

	@Override
	protected int getTitleResId()
	{
		return R.string.hourline_single_activity_title;
	}

	@Override
	protected ListAdapter buildAdapter()
	{
		List<oLine> all = new ArrayList<oLine>();
		// Lines from all networks are merged before sorting, so the list is not grouped by
		// network.
		for (oNetwork network : DB.getAllNetworksAsListPopulatedWithFilteredLines(null, null, null))
			all.addAll(network.getLines());
		// The sorted list replaces the field. The adapter and onItemChosen both use it, so
		// positions stay aligned.
		lines = Tools.getSortedLines(all);
		return new LinesAdapter(this, R.layout.line_display, lines);
	}

	@Override
	protected void onItemChosen(int position)
	{
		Bundle extras = new Bundle();
		extras.putInt(HourLineSensActivity.EXTRA_LINE_ID, lines.get(position).getId());
		// When this resource is true, HourLineSensActivity skips its own list and opens the stops
		// of the first direction.
		extras.putBoolean(HourLineSensActivity.EXTRA_PASSTHROUGH_MODE, getResources().getBoolean(R.bool.intra_panel_line_directions_choice));
		openNext(HourLineSensActivity.class, extras);
	}
}
