/*
 * Common base for expandable disruption lists grouped by a network element of type T; each
 * subclass supplies the children through getChild and getChildrenCount. Every constructor goes
 * through the one-list constructor, so the database handle and base URL are always loaded from
 * G.app before the optional layout or highlight flag is stored. Child rows are built by the shared
 * DisruptionsHelper, while this base serves group lookups by position.
 */
package fr.ixsator.android_v2.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.disruptions.DisruptionsHelper;
import fr.ixsator.android_v2.object.oDisruption;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public abstract class DisruptionNetworkElemExpandableListAdapter<T> extends BaseExpandableListAdapter {

	/**
	 * Stays false unless one of the constructors taking the flag sets it.
	 */
	protected boolean highlightUnviewed = false;
	protected List<T> groups;
	protected SmartmovesDB DB = null;
	protected String baseUrl = "";
	/* Set on true the value of a group item when it is expanded */
	protected boolean oneItemExpanded = false;
	/* set fixed list layout */
	protected LinearLayout linearList = null;
	private SimpleDateFormat formater = new SimpleDateFormat(G.app.context.getString(R.string.datetime_display_format), Locale.getDefault());

	public DisruptionNetworkElemExpandableListAdapter(List<T> groups) {
		this.groups = groups;
		DB = G.app.getDB();
		baseUrl = G.app.context.getResources().getString(R.string.base_url);
	}

	public DisruptionNetworkElemExpandableListAdapter(List<T> groups, LinearLayout linearList) {
		// Chaining here keeps DB and baseUrl loaded before the layout is stored.
		this(groups);
		this.linearList = linearList;
	}

	public DisruptionNetworkElemExpandableListAdapter(List<T> groups, boolean highlightUnviewed){
		this(groups);
		this.highlightUnviewed = highlightUnviewed;
	}

	public DisruptionNetworkElemExpandableListAdapter(List<T> groups, LinearLayout linearList, boolean highlightUnviewed){
		this(groups);
		this.linearList = linearList;
		this.highlightUnviewed = highlightUnviewed;
	}

	public boolean isEmpty(){
		return groups.isEmpty();
	}

	public abstract oDisruption getChild(int groupPosition, int childPosition);

	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public int getGroupCount() {
		return groups.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are never selectable, so detail rows are not treated as list selections.
		return false;
	}

	public void updateDataList(List<T> updateDataList) {
		groups = updateDataList;
	}

	public abstract int getChildrenCount(int groupPosition);

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final oDisruption disruption = (oDisruption) getChild(groupPosition, childPosition);

		// The recycled view is handed straight to the helper, which decides whether to reuse it;
		// the true argument is the same for every child.
		return DisruptionsHelper.getSharedHelper().buildDisruptionDetailView(convertView, disruption, true);
	}
}
