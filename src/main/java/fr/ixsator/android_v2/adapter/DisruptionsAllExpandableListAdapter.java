/*
 * Binds a list of disruptions to an expandable list in which each group row shows the disruption's
 * name, its validity span, the names of the networks of its disrupted lines (read from the
 * database) and an icon for its type. Each group has exactly one child, which shows the same
 * disruption's detail view built by the shared disruptions helper. When a layout is passed in,
 * binding a group row also resizes that layout's height depending on whether any group is
 * expanded.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.disruptions.DisruptionsHelper;
import fr.ixsator.android_v2.object.oDisruption;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Resizer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DisruptionsAllExpandableListAdapter extends BaseExpandableListAdapter{

	private List<oDisruption> groups = null;

	private SmartmovesDB DB=null;
	private String baseUrl="";

	private LinearLayout linearList = null;
	private boolean showDate = true;
	private boolean showNetworks = true;
	private boolean oneItemExpanded=false;

	/**
	 * Both formatters and the constructor read their settings from the global application context,
	 * so it must be set up before the adapter is created; the patterns come from string resources.
	 */
	SimpleDateFormat formater = new SimpleDateFormat(G.app.context.getString(R.string.datetime_display_format), Locale.getDefault());
	SimpleDateFormat formaterDate = new SimpleDateFormat(G.app.context.getString(R.string.date_format_alt), Locale.getDefault());
	public DisruptionsAllExpandableListAdapter(List<oDisruption> list) {
		this.groups = list;
		this.DB=G.app.getDB();
		this.baseUrl=G.app.context.getResources().getString(R.string.base_url);
		// The display flags are read once here, so later resource changes do not affect an
		// existing adapter.
		showDate = G.app.context.getResources().getBoolean(R.bool.specific_project_show_validity_date_on_disruption);
		showNetworks = G.app.context.getResources().getBoolean(R.bool.specific_project_show_network_name_on_disruption);
	}

	public DisruptionsAllExpandableListAdapter(List<oDisruption> list, LinearLayout linLayout) {
        this(list);
        linearList = linLayout;
    }

	/**
	 * Emptiness depends only on the disruption list, since every group always has one child.
	 */
	public boolean isEmpty() {
	    return groups.isEmpty();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		Context context = parent.getContext();

		// Take the item related to the group / position
		oDisruption disruption=(oDisruption)this.groups.get(groupPosition);

		// Recomputed on every group bind: for example, with three groups where group 1 is
		// expanded, binding collapsed group 0 loops, finds group 1 and sets the layout to
		// MATCH_PARENT height; with none expanded it wraps its content. The loop assumes the
		// parent is an ExpandableListView.
		if (linearList != null) {
			oneItemExpanded = false;
			if (isExpanded) {
				oneItemExpanded = true;
			} else {
				for (int i = 0; i < groups.size(); i++) {
					if (((ExpandableListView)parent).isGroupExpanded(i)) {
						oneItemExpanded = true;
					}
				}
			}
			if (oneItemExpanded) {
				linearList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
			} else {
				linearList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}

		// No view holder is used here, so the four child views are looked up again on every bind.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.disruption__all_expand_list_group_item, null);
		}

		TextView tv = (TextView)convertView.findViewById(R.id.disruption_all_activity_tv_line_name);
		ImageView ivIcon=(ImageView)convertView.findViewById(R.id.disruption_all_activity_iv_icon);
		TextView tvValidity = (TextView)convertView.findViewById(R.id.disruption_all_activity_tv_validity);
		TextView tvNetworks = (TextView)convertView.findViewById(R.id.disruption_all_activity_tv_networks);

		if(!showDate) {
			tvValidity.setVisibility(View.GONE);
		}
		if (!showNetworks) {
			tvNetworks.setVisibility(View.GONE);
		}

		tv.setText(disruption.getName());

		if ((disruption.getBeginValidityDateAsDate()!=null) && (disruption.getEndValidityDateAsDate()!=null))
		{
		    tvValidity.setText(context.getString(R.string.disruptions_alerts_activity_validity_span,
							 formater.format(disruption.getBeginValidityDateAsDate()),
							 formater.format(disruption.getEndValidityDateAsDate())));
		}
		else
		{
			tvValidity.setText("");
		}

		if (showNetworks) {
			// Cleared first because a recycled row may still show another disruption's networks;
			// it stays empty when no lines or no known networks are found.
			tvNetworks.setText("");
			List<oLine> disruptedLines = DB.getLinesForDisruptionAsList(disruption.getId());

			// Network ids are kept distinct in first-seen order, so lines on networks 4, 7, 4 give
			// ids [4, 7], and names are joined as "A - B". Ids with no network in the database are
			// skipped.
			ArrayList<Integer> networkIDs = new ArrayList<Integer>();
			if (!disruptedLines.isEmpty()) {
			  for (oLine l : disruptedLines) {
				if (!networkIDs.contains(l.getNetworkId())) {
					networkIDs.add(l.getNetworkId());
			    }
			  }
			  if (!networkIDs.isEmpty()) {
				ArrayList<oNetwork> networks = new ArrayList<oNetwork>();
			    for (Integer id : networkIDs) {
				  oNetwork network = (oNetwork) DB.getNetwork(id);
				  if (network != null) {
					networks.add(network);
			      }
			    }
				if (!networks.isEmpty()) {
				  tvNetworks.setVisibility(View.VISIBLE);
				  String networkString = "";
				  for (oNetwork n : networks) {
				    if (!networkString.isEmpty()) {
				      networkString += " - ";
				    }
				    networkString += n.getName();
				  }
				  tvNetworks.setText(networkString);
				}
			  }
			}
		}

        // Only a positive id is a usable drawable; otherwise the project flag decides between a
        // default drawable found by name and no icon at all.
        int picRes=Picture.getPictureByDisruption(context, disruption.getType());
		if(picRes>0){
			ivIcon.setImageResource(picRes);
			BitmapDrawable drawable = (BitmapDrawable) ivIcon.getDrawable();
			Bitmap bitmap = drawable.getBitmap();
			Resizer.resizeImageObject(ivIcon, bitmap, 0.1);
		}
		else{
		    if(context.getResources().getBoolean(R.bool.specific_project_disruptions_allow_display_default_icon))
			{
				int defaultDrawableID = context.getResources().getIdentifier("disruption__default", "drawable", context.getPackageName());
				ivIcon.setImageResource(defaultDrawableID);
				BitmapDrawable drawable = (BitmapDrawable) ivIcon.getDrawable();
				Bitmap bitmap = drawable.getBitmap();
				Resizer.resizeImageObject(ivIcon, bitmap, 0.1);
			}
		    else
		    {
		    	ivIcon.setImageDrawable(null);
			}
		}

		// Resets any background a recycled row may carry.
		convertView.setBackgroundResource(0);

		return convertView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.groups.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Take the item related to the group / position
		oDisruption disruption=(oDisruption)this.getChild(groupPosition, childPosition);

		// The recycled view is handed to the helper, which returns the view to display.
		return DisruptionsHelper.getSharedHelper().buildDisruptionDetailView(convertView,
				disruption,
				false);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Exactly one child per group, holding the detail of that group's disruption, which is why
		// getChild ignores childPosition.
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Detail rows cannot be selected.
		return false;
	}

	/**
	 * Only the reference is swapped and notifyDataSetChanged is not called, so the caller has to
	 * notify the adapter before the list shows the new data.
	 */
	public void updateDataList(List<oDisruption> list) {
	    this.groups=list;
	}
}
