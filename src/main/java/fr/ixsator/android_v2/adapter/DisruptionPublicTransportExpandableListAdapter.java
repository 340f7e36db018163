/*
 * Shows each transit line as a group with its number, name, transport-mode icon and an optional
 * city-event icon, and the line's own disruptions as its children. Child lookup and child count
 * both read getDisruptionsForLine on the group's line, so they agree with each other. When the
 * adapter is built with a LinearLayout, every group redraw also resizes that layout: it fills its
 * parent while any group is open and wraps its content otherwise. Resource flags decide whether
 * the line macaroon is applied and whether the line number is hidden.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroonManager;
import fr.ixsator.android_v2.object.oDisruption;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Resizer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class DisruptionPublicTransportExpandableListAdapter extends DisruptionNetworkElemExpandableListAdapter<oLine> {

	SimpleDateFormat formater = new SimpleDateFormat(G.app.context.getString(R.string.datetime_display_format), Locale.getDefault());
	public DisruptionPublicTransportExpandableListAdapter(ArrayList<oLine> groups, LinearLayout linearList, boolean highlightUnviewed) {
		super(groups, linearList, highlightUnviewed);
	}

	public DisruptionPublicTransportExpandableListAdapter(ArrayList<oLine> groups, LinearLayout linearList) {
		super(groups, linearList);
	}

	public DisruptionPublicTransportExpandableListAdapter(ArrayList<oLine> groups) {
		super(groups);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = null;
		final Context context = parent.getContext();
		final oLine line = (oLine) groups.get(groupPosition);

		// The layout's height depends on the state of the whole list, not only on the row being
		// drawn.
		if(linearList != null){
			/*calculate height of linear*/
			oneItemExpanded = false;
			if(isExpanded){
				oneItemExpanded = true;
			}
			else{
				// When this group is collapsed another group may still be open, so every group is
				// checked. For example, drawing collapsed group 2 while group 0 is open still
				// gives MATCH_PARENT. This needs the parent to be an ExpandableListView for the
				// cast.
				for(int i = 0; i < groups.size(); i++){
					if(((ExpandableListView)parent).isGroupExpanded(i)){
						oneItemExpanded = true;
					}
				}
			}

			if(oneItemExpanded)
				linearList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
			else
				linearList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.disruption__publictransport_expand_list_group_item, null);
		} else {
			view = convertView;
		}

		/* line number */
		final TextView tvLineNumber = (TextView) view.findViewById(R.id.disruption_publictransport_activity_tv_line_num);
		/* line name */
		final TextView tvLineName = (TextView) view.findViewById(R.id.disruption_publictransport_activity_tv_line_name);

		/* icon */
		final ImageView ivIcon = (ImageView) view.findViewById(R.id.disruption_publictransport_activity_iv_icon);

		/* event icon */
		final ImageView ivEventIcon = (ImageView) view.findViewById(R.id.disruption_publictransport_activity_iv_event_icon);

		/* Line macaroon */
		if(context.getResources().getBoolean(R.bool.specific_project_line_macaroon_activated))
		{
			// The macaroon is applied before the number text is set. The number view is hidden
			// further down only when the name-only flag is on.
			LineMacaroonManager.loadLineMacaroonOnView(tvLineNumber, line);
		}

		/* set line number and name */
		tvLineNumber.setText(line.getNumber());
		tvLineName.setText(line.getName());

		boolean useWhiteIcon = context.getResources().getBoolean(R.bool.specific_project_use_white_mode_icons);
		int transportMode_PictureID = Picture.getPictureByTransportModeById(parent.getContext(), line.getTransportModeId(), useWhiteIcon);

		// When no picture exists for the mode, the id is not positive and the icon is
		// cleared.
		if (transportMode_PictureID > 0) {
			// The cast that follows assumes the mode picture is a bitmap resource; the event icon
			// below is scaled by the same factor.
			ivIcon.setImageResource(transportMode_PictureID);
			// Resize image
			Resizer.resizeImageObject(ivIcon, ((BitmapDrawable) ivIcon.getDrawable()).getBitmap(), 0.1);
		} else {
			ivIcon.setImageDrawable(null);
		}

		/* background */
		view.setBackgroundResource(0);

		/* City event */
		if(null != ivEventIcon){
			if (line.isCityEventLine()) {
				ivEventIcon.setVisibility(View.VISIBLE);
				// Resize image
				Resizer.resizeImageObject(ivEventIcon, ((BitmapDrawable) ivEventIcon.getDrawable()).getBitmap(), 0.1);
			}
			else{
				ivEventIcon.setVisibility(View.GONE);
			}
		}

		/* line name only: hide the line number */
		if(context.getResources().getBoolean(R.bool.specific_project_name_line_only))
			tvLineNumber.setVisibility(View.GONE);

		return view;
	}

	@Override
	public oDisruption getChild(int groupPosition, int childPosition) {
		// childPosition has to be below getChildrenCount for the same group; the entry is cast to
		// the child type the list expects.
		return (oDisruption) groups.get(groupPosition).getDisruptionsForLine().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getDisruptionsForLine().size();
	}

}
