/*
 * Expandable list adapter for public transport disruptions whose group list mixes network headers
 * with lines; only lines have children, one per disruption. updateDataList sorts the lines by
 * network id and puts each network's header before its lines. getGroupView draws either kind of
 * group. getChildView renders one disruption: its HTML description in a WebView, a severity badge
 * computed from the disruption's lines in the database, and the impacted stops as colored HTML.
 * The database handle must be set before updateDataList runs, because the headers are looked up
 * through it.
 */
package fr.ixsator.android_v2.itinisere.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oDisruption;
import fr.ixsator.android_v2.object.oDisruptionLine;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DisruptionPublicTransportExpandableListAdapter extends fr.ixsator.android_v2.adapter.DisruptionPublicTransportExpandableListAdapter {
	
	/**
	 * Mixed list of oNetwork headers and oLine entries; group positions index into it, so
	 * getGroup, getChild and getChildrenCount branch on the element type.
	 */
	private ArrayList<Object> groups = new ArrayList<Object>();
	private SmartmovesDB DB = null;
	/**
	 * Prefix substituted for a leading slash in quoted attribute values of disruption
	 * descriptions.
	 */
	private String baseUrl = "";

	public DisruptionPublicTransportExpandableListAdapter(ArrayList<oLine> groups) {
		super(groups);
		
		// Assigned before updateDataList runs because that method fetches each network header
		// through DB.
		DB = G.app.getDB();
		
		// The superclass also receives the list, but the group methods overridden here read this
		// class's own sorted copy.
		updateDataList(groups);
		
		baseUrl = G.app.context.getResources().getString(R.string.base_url);
	}
	
	public DisruptionPublicTransportExpandableListAdapter(ArrayList<oLine> groups, boolean highlightUnviewed) {
		this(groups);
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
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,ViewGroup parent) {
		Object group = this.getGroup(groupPosition);
		
		if(convertView==null){
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        convertView = inflater.inflate(R.layout.disruption__publictransport_expand_list_group_item,null);
		}
		
		TextView tv = (TextView) convertView.findViewById(R.id.disruption_publictransport_activity_tv_line_name);
		TextView tvNum = (TextView) convertView.findViewById(R.id.disruption_publictransport_activity_tv_line_num);
		ImageView iv = (ImageView) convertView.findViewById(R.id.disruption_publictransport_activity_iv_icon);
		
		// Both branches clear the icon first so a recycled row does not keep another group's
		// picture; only the line branch resets the background.
		if (group instanceof oLine){
			oLine line = (oLine) group;
			tvNum.setText(line.getNumber());
			tv.setText(line.getName());
			iv.setImageDrawable(null);
			convertView.setBackgroundResource(0);
		} else if (group instanceof oNetwork) {
			oNetwork network = (oNetwork) group;
	        iv.setImageDrawable(null);
	        try {
	        	tvNum.setText("");
	        	tv.setText(network.getName());
	        	// A null picture array throws before decoding and is caught below, leaving the
	        	// header without an icon.
	        	BitmapDrawable d = new BitmapDrawable(BitmapFactory.decodeByteArray(network.getPicture(), 0, network.getPicture().length));
	        	iv.setImageDrawable(d);
	        } catch (Exception e) {
				Logger.getLogger().d(this.getClass().getSimpleName(), "network image failure: "+e.getClass().getSimpleName());
	        } 			
		}
		return convertView;
	}
	
	@Override
	public oDisruption getChild(int groupPosition, int childPosition) {
		Object group = this.getGroup(groupPosition);
		
		if (group instanceof oLine){
			return (oDisruption) ((oLine) group).getDisruptionsForLine().get(childPosition);
		}
		
		// Network headers have no disruptions, so they yield null here and 0 in getChildrenCount.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		 final Context context = parent.getContext();
		 // The list asks for children only up to getChildrenCount, which is 0 for network headers,
		 // so this is always a line's disruption.
		 final oDisruption disruption = (oDisruption)this.getChild(groupPosition, childPosition);
		 
		 if(convertView == null) {
			 LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		     convertView = inflater.inflate(R.layout.disruption__publictransport_expand_list_child_item, null);
		 }
		 
		TextView tvEndValidity = (TextView) convertView.findViewById(R.id.disruption_publictransport_activity_tv_end_validity);
		WebView wvDescription = (WebView) convertView.findViewById(R.id.disruption_publictransport_activity_wv_description);
		 
		 tvEndValidity.setText(context.getString(R.string.disruptions_alerts_activity_valid_until)+disruption.getEndValidityDate());
		 String description = disruption.getDescription();
		 // Turns root-relative links into absolute ones: src="/img/a.png" becomes src=" followed
		 // by baseUrl and then img/a.png". The slash is dropped, so baseUrl must supply its own
		 // separator.
		 description = description.replace("=\"/", "=\"" + this.baseUrl);
		 // Screen readers get the plain-text form, since the WebView itself holds markup.
		 wvDescription.setContentDescription(Tools.html2text(description));		 
		 wvDescription.loadData(description, "text/html; charset=UTF-8", null);
		 
		 //set disruption type color
	     boolean bDisruptionAlert = false;
	     boolean bDisruptionWarning = false;
	     boolean bDisruptionInfo = false;
	     boolean bDisruptionDisrupt = false;
	     
	     TextView tvType = (TextView) convertView.findViewById(R.id.disruption_publictransport_activity_type);
	     
	     // Queried from the database each time a child row is bound.
	     List<oDisruptionLine> listDisruptionLine = G.app.getDB().getDisruptionLinesForDisruptionAsList(disruption.getId());
	     // Every line is looked at until the first Disrupt level, so the most severe level decides
	     // the badge. A null line or level sets info, and disruption type 2 then switches it to a
	     // disruption. Unknown level names leave the flags unchanged.
	     for(oDisruptionLine oDL: listDisruptionLine){
	    	 if(oDL == null || oDL.getServiceLevelName() == null) { // if no serviceLevel
	    		bDisruptionInfo = true;
		     	if(disruption.getType() == 1){
		    		 bDisruptionInfo = true;
		    	 }else if(disruption.getType() == 2){
		    		 bDisruptionInfo = false;
		    		 bDisruptionDisrupt = true;
		    	 }
	     	 }else if(oDL.getServiceLevelName().compareToIgnoreCase("Disrupt") == 0){
	    		 bDisruptionInfo = false;
		    	 bDisruptionAlert=true;
		    	 break;
		     }else if(oDL.getServiceLevelName().compareToIgnoreCase("Warning") == 0 && (!bDisruptionAlert)){
		    	 bDisruptionInfo = false;
		    	 bDisruptionWarning=true;
		     }else if(oDL.getServiceLevelName().compareToIgnoreCase("Information") == 0 && (!bDisruptionAlert && !bDisruptionWarning)){
		    	 bDisruptionInfo = true;
		     }
	     }
	     
	     // Height is restored to wrap content on every bind because the final else collapses it to
	     // 0, and a recycled row would otherwise keep its badge hidden.
	     tvType.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	     // The order of these checks settles ties. Lines [null level with type 2, Information] set
	     // disrupt and then info, so the Information badge wins. A Disrupt service level shows the
	     // alert badge; the disruption badge comes only from type 2 without a level.
	     if (bDisruptionAlert){
	    	 tvType.setBackgroundColor(context.getResources().getColor(R.color.background_disruption_alert));
				tvType.setText(context.getString(R.string.disruption__alert));
			 } else if (bDisruptionWarning){
					tvType.setBackgroundColor(context.getResources().getColor(R.color.background_disruption_warning));
					tvType.setText(context.getString(R.string.disruption__warning));
			 } else if (bDisruptionInfo){
					tvType.setBackgroundColor(context.getResources().getColor(R.color.background_disruption_information));
					tvType.setText(context.getString(R.string.disruption__information));
			 } else if (bDisruptionDisrupt){
					tvType.setBackgroundColor(context.getResources().getColor(R.color.background_disruption_warning));
					tvType.setText(context.getString(R.string.disruption__disruption));
			 }
			 else {
				// Reached when no flag is set, for example with an empty line list, and hides the
				// badge by giving it zero height.
				tvType.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
			}
			// The integer resource is a percentage: 80 gives an alpha of 0.8.
			tvType.setAlpha((float)Integer.valueOf(context.getResources().getInteger(R.integer.badge_alpha))/100f);
			
		 	//get all stops impacted by the disruption
			 List<oStop> stops = (List<oStop>) DB.getStopsForDisruptionAsList(disruption.getId());
			 // Both stop views are hidden first so a recycled row does not show a previous
			 // disruption's stops; they reappear only when this disruption has stops.
			 TextView tvStops = (TextView) convertView.findViewById(R.id.disruptions_publictransport_activity_tv_disrupted_stops);
			 tvStops.setVisibility(View.GONE);
			 
			 convertView.findViewById(R.id.disruption_publictransport_activity_impacted_stops_empty).setVisibility(View.GONE);
			 convertView.findViewById(R.id.disruption_publictransport_activity_impacted_stops).setVisibility(View.GONE);
			 
			 
			 if (stops.size() > 0) {
					convertView.findViewById(R.id.disruption_publictransport_activity_impacted_stops).setVisibility(View.VISIBLE);
					tvStops.setVisibility(View.VISIBLE);
			 }
			 
			String stopsAsStr = "";
			 Resources resources = convertView.getContext().getResources();
			 final int stopColor = resources.getColor(R.color.text);
			 final int cityColor = resources.getColor(R.color.text_grey);
			 
			 
			 // Color ints are written into the font tags as decimal numbers.
			 String stopFontColorBeg = "<font color=\""+ stopColor +"\">";
			 String cityFontColorBeg = "<font color=\""+ cityColor +"\">";
			 String fontColorEnd = "</font> ";
			 
			 for (oStop stop : stops) {
				// Names are HTML-escaped so characters such as & or < stay text. String.valueOf
				// turns a null name into the text null, and the city part is left out when the
				// stop has no city.
				stopsAsStr += stopFontColorBeg + TextUtils.htmlEncode(String.valueOf(stop.getLogicalName())) + fontColorEnd + (stop.getCity() != null ? cityFontColorBeg + TextUtils.htmlEncode(String.valueOf(stop.getCity().getName())) + fontColorEnd : "") + "<br>";
			 }
			 tvStops.setText(Html.fromHtml(stopsAsStr));
			 convertView.setBackgroundResource(0);
			 
		 return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		Object group = this.getGroup(groupPosition);
		
		if (group instanceof oLine){
			return ((oLine) group).getDisruptionsForLine().size();
		}
		
		return 0;
	}


	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	/**
	 * Rebuilds the groups from a copy of dList, so the caller's list is not reordered.
	 */
	@Override
	public void updateDataList(List<oLine> dList){
		groups.clear();

		ArrayList<oLine> workList = new ArrayList<oLine>(dList);

		// Orders by ascending network id only; Collections.sort is stable, so the lines of one
		// network keep their input order.
		Collections.sort(workList, new Comparator<oLine>() {

			@Override
			public int compare(oLine lhs, oLine rhs) {
				int networkComparator = lhs.getNetworkId() - rhs.getNetworkId();
				if (networkComparator == 0) {
					networkComparator = lhs.getNetworkId() - rhs.getNetworkId();
				}
				return networkComparator;
			}
		});
		
		// lines are sorted by network so each network header is added only once
		int currentNetwork = -1;
		// Example: lines with network ids 2, 1, 2 sort to 1, 2, 2 and give the groups [network 1,
		// line, network 2, line, line]. A network missing from the database still has its lines
		// added, with no header.
		for (oLine line : workList) {
			if (currentNetwork != line.getNetworkId()) {
				oNetwork lineNetwork = (oNetwork) DB.getNetwork(line.getNetworkId());
				if (lineNetwork != null) {
					this.groups.add(lineNetwork);
				}
				currentNetwork = line.getNetworkId();
			}
			this.groups.add(line);
		}
	}
}
