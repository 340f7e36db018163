/*
 * Builds an expandable list whose groups are the networks passed in and whose children are each
 * network's disrupted lines. getLines reads the lines from G.app.getDB() the first time a group is
 * asked for, sorts them with Tools.getSortedLines, and caches the list in linesByNetwork under the
 * group position. getChildrenCount, getChild and getChildView all go through getLines, so the
 * query runs at most once per group for the adapter's life. Ids are plain positions, and
 * hasStableIds reports false.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Expandable list with one group per network; its children are the network's disrupted lines,
 * limited by the additional SQL condition given at construction.
 */
public class DisruptionTransitExpandableNetworkListAdapter extends BaseExpandableListAdapter {

	private final ArrayList<oNetwork> networks;
	private final String additionnalFilter;
	/**
	 * Network position to its disrupted lines, read from the DB on first use.
	 */
	private final SparseArray<List<oLine>> linesByNetwork = new SparseArray<List<oLine>>();

	public DisruptionTransitExpandableNetworkListAdapter(ArrayList<oNetwork> networks, String additionnalFilter) {
		this.networks = networks;
		this.additionnalFilter = additionnalFilter;
	}

	/**
	 * The first call for a group queries the DB on the calling thread, usually during list layout;
	 * later calls return the cached list. Because the cache is keyed by position, it matches only
	 * while the networks list keeps its order.
	 */
	private List<oLine> getLines(int groupPosition) {
		List<oLine> lines = linesByNetwork.get(groupPosition);
		if (lines == null) {
			// The same additionnalFilter is passed unchanged to the query for every network.
			lines = Tools.getSortedLines(G.app.getDB().getAllDisruptedLinesForNetworkAsList(networks.get(groupPosition).getId(), additionnalFilter));
			linesByNetwork.put(groupPosition, lines);
		}
		return lines;
	}

	@Override
	public int getGroupCount() {
		return networks.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return getLines(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return networks.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getLines(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group and child ids are their positions, which is consistent with hasStableIds returning
		// false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the layout attributes on the XML root are not applied
			// and the list supplies default layout params.
			convertView = inflater.inflate(R.layout.hourline__network_expand_list_group_item, null);
		}
		((TextView) convertView.findViewById(R.id.hourline_activity_tv_network_name)).setText(((oNetwork) getGroup(groupPosition)).getName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.hourline__network_expand_list_child_item, null);
		}
		// The cast holds because getChild returns an element of the oLine list built by getLines.
		oLine line = (oLine) getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(R.id.hourline_activity_tv_line_num)).setText(line.getNumber());
		((TextView) convertView.findViewById(R.id.hourline_activity_tv_line_name)).setText(line.getName());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child is selectable, so the list reports child clicks for all lines.
		return true;
	}
}
