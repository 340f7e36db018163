/*
 * Feeds an expandable list in which each group is one disruption shown by its name, and each group
 * has one child: a detail panel for the same disruption. The detail panel combines the disruption
 * object with queries through G.app.getDB(). The disruption's lines decide the severity badge, and
 * the lines and stops it affects fill two nested lists. The base URL, the date-display flag and
 * the date format are read from app resources when the adapter is created, so G.app must be ready
 * by then. Tapping an affected line starts HourLineSensActivity with that line's id.
 */
package fr.ixsator.android_v2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.hour.HourLineSensActivity;
import fr.ixsator.android_v2.object.oDisruption;
import fr.ixsator.android_v2.object.oDisruptionLine;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DisruptionAlertsExpandableListAdapter extends BaseExpandableListAdapter {
	private ArrayList<oDisruption> groups;
	private boolean showDate = true;
	private String baseUrl = "";

	/**
	 * Built once per adapter from the app-wide context, so the display pattern comes from the
	 * resource as it was when the adapter was created, not from the parent view's context.
	 */
	SimpleDateFormat formater = new SimpleDateFormat(G.app.context.getString(R.string.datetime_display_format), Locale.getDefault());

	public DisruptionAlertsExpandableListAdapter(ArrayList<oDisruption> groups) {
		this.groups = groups;
		baseUrl = G.app.context.getResources().getString(R.string.base_url);
		showDate = G.app.context.getResources().getBoolean(R.bool.specific_project_show_validity_date_on_disruption);
	}

	public Object getChild(int groupPosition, int childPosition) {
		// childPosition is ignored because getChildrenCount always reports one child, so the only
		// child of group N is the disruption of group N itself.
		return groups.get(groupPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final oDisruption disruption = (oDisruption) getChild(groupPosition, childPosition);
		final Context context = parent.getContext();
		final int[] serviceLevelId = context.getResources().getIntArray(R.array.disruption_service_level_id);
		View view = null;

		// A recycled row still carries the previous disruption's values, so every field below is
		// set again on each call whether the row is reused or newly inflated.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.disruption__alerts_expand_list_child_item, null);
		} else {
			view = convertView;
		}

		/* End validity */
		TextView tvEndValidity = (TextView)view.findViewById(R.id.disruption_alerts_activity_end_validity);
		// The label and formatted end date are set even when the date is hidden on the next line,
		// so a recycled row never keeps text from another disruption.
		tvEndValidity.setText(context.getString(R.string.disruptions_alerts_activity_valid_until) + formater.format(disruption.getEndValidityDateAsDate()));
		if(!showDate)
			tvEndValidity.setVisibility(View.GONE);

		/* Type */
		final TextView tvType = (TextView)view.findViewById(R.id.disruption_alerts_activity_type);

		/* current line for serviceLevel */
		boolean bDisruptionAlert = false; // highest
		boolean bDisruptionWarning = false;
		boolean bDisruptionInfo = false;
		boolean bDisruptionDisrupt = false; // lowest

		List<oDisruptionLine> listDisruptionLine = G.app.getDB().getDisruptionLinesForDisruptionAsList(disruption.getId());
		// Each line whose mapped level is 1, 2 or 3 sets its flag, and the first alert (3) ends
		// the loop, so the most severe level decides the badge. Ids past the end of the array and
		// mapped levels outside 1 to 3 are skipped.
		for (oDisruptionLine oDL : listDisruptionLine) {
			/* cas ServiceLevelId = null */
			if(null == oDL)
			{
				// A null entry forces the information level and clears any warning seen so far; a
				// later line mapped to 2 can still set the warning again.
				bDisruptionInfo = true;
				bDisruptionWarning = bDisruptionAlert = false;
				continue;
			}
			else
			{
				if (oDL.getServiceLevelId() >= serviceLevelId.length)
					continue;

				// The line's service level id is an index into the disruption_service_level_id
				// resource array. For example, id 0 with array value 3 turns the badge into an
				// alert and stops the loop.
				int serviceLevel = serviceLevelId[oDL.getServiceLevelId()];
				if (serviceLevel == 3) {
					bDisruptionAlert = true;
					break;
				} else if (serviceLevel == 2 && bDisruptionAlert == false) {
					bDisruptionWarning = true;
				} else if (serviceLevel == 1 && bDisruptionAlert == false && bDisruptionWarning == false) {
					bDisruptionInfo = true;
				}
			}
		}

		// Flags are checked from most to least severe, so only the highest one found picks the
		// colour and label. When no flag is set, the disruption still gets the information badge.
		if (bDisruptionAlert) {
			tvType.setBackgroundColor(context.getResources().getColor(R.color.background_disruption_alert));
			tvType.setText(context.getString(R.string.disruption__alert));
		} else if (bDisruptionWarning) {
			tvType.setBackgroundColor(context.getResources().getColor(R.color.background_disruption_warning));
			tvType.setText(context.getString(R.string.disruption__warning));
		} else if (bDisruptionInfo) {
			tvType.setBackgroundColor(context.getResources().getColor(R.color.background_disruption_information));
			tvType.setText(context.getString(R.string.disruption__information));
		} else if (bDisruptionDisrupt) {
			tvType.setBackgroundColor(context.getResources().getColor(R.color.background_disruption_warning));
			tvType.setText(context.getString(R.string.disruption__disruption));
		} else { // A disruption has to be displayed, by default as information
			tvType.setBackgroundColor(context.getResources().getColor(R.color.background_disruption_information));
			tvType.setText(context.getString(R.string.disruption__information));
		}
		// badge_alpha is a percentage, so a resource value of 80 gives an alpha of 0.8.
		tvType.setAlpha(context.getResources().getInteger(R.integer.badge_alpha)/100f);

		/* Description */
		WebView wvDescription = (WebView) view.findViewById(R.id.disruption_alerts_activity_description);
		String description = disruption.getDescription();
		// Relative links are made absolute by replacing each =\"/ with =\" plus baseUrl. For
		// example, src=\"/img/a.png\" becomes src=\" followed by baseUrl and then img/a.png. The
		// leading slash is dropped, so baseUrl has to end with one when the path needs it.
		description = description.replace("=\"/", "=\"" + baseUrl);
		wvDescription.loadData(description, "text/html", "utf-8");

		/* Lines list */
		ListView lvLines = (ListView) view.findViewById(R.id.disruptions_alerts_activity_lv_disrupted_lines);
		/* no lines */
		lvLines.setEmptyView(view.findViewById(R.id.disruption_alerts_activity_impacted_lines_empty));
		final int disruptionid = disruption.getId();
		// The sorted list is both the adapter's data and the list the click handler indexes, so a
		// tapped position maps to the same line that was drawn there.
		final List<oLine> lines = Tools.getSortedLines(G.app.getDB().getLinesForDisruptionAsList(disruptionid));
		lvLines.setAdapter(new LinesAdapter(context, R.layout.line_display, lines));
		lvLines.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final oLine line = (oLine) lines.get(position);
				Intent intent = Tools.createIntentByPackage(context, HourLineSensActivity.class);
				G.set("new_intent", null);
				Bundle infobunble = new Bundle();
				infobunble.putInt("line_id", line.getId());
				intent.putExtras(infobunble);
				((Activity) context).startActivityForResult(intent, 0);
				AnimationTool.leftTransitionAnimation((Activity)context);
			}
		});

		// A null or empty result hides the ListView itself, in addition to the empty view set
		// above.
		if (lines == null || lines.size() <= 0)
			lvLines.setVisibility(View.GONE);

		/* Stops list */
		ListView lvStops = (ListView) view.findViewById(R.id.disruptions_alerts_activity_lv_disrupted_stops);
		/* no stops */
		lvStops.setEmptyView(view.findViewById(R.id.disruption_alerts_activity_impacted_stops_empty));
		final List<oStop> stops = G.app.getDB().getStopsForDisruptionAsList(disruptionid);
		lvStops.setAdapter(new StopsAdapter(context, R.layout.disruption__alerts_stop_display, stops));

		// Stops follow the same rule as lines: a null or empty result hides the stops list.
		if (stops == null || stops.size() <= 0)
			lvStops.setVisibility(View.GONE);

		return view;
	}

	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public int getGroupCount() {
		return groups.size();
	}

	public long getGroupId(int groupPosition) {
		// Ids are only positions, which matches hasStableIds returning false, so an id no longer
		// refers to the same disruption once the list is replaced.
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final oDisruption disruption = (oDisruption) getGroup(groupPosition);
		View view = null;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.simple_expand_list_group_item_1, null);
		} else {
			view = convertView;
		}

		/* line name */
		final TextView tv= (TextView) view.findViewById(R.id.simple_expand_list_group_item_tv);
		tv.setText(disruption.getName());

		return view;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Only swaps the list reference. Nothing here notifies observers, so the caller must call
	 * notifyDataSetChanged for the view to refresh.
	 */
	public void updateDataList(ArrayList<oDisruption> updateDataList) {
		groups = updateDataList;
	}

}
