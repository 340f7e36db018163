/*
 * Specialises the base disruption network list adapter so that it draws its rows. Group rows show
 * a network's name and, when one exists, its icon. Child rows show a line's number and name, its
 * transport-mode icon with a disruption badge, and a favourite star read from the database.
 * Tapping a child row opens the disruption screen for that line, passing the line id. Both kinds
 * of row cache their inflated child views in a holder kept as the view tag, so recycled rows skip
 * the lookups.
 */
package fr.ixsator.android_v2.itinisere.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.disruptions.DisruptionLineActivity;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.journey.mapsection.SectionType;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroonManager;
import fr.ixsator.android_v2.object.oFavoriteLine;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Resizer;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;

public class DisruptionTransitExpandableNetworkListAdapter extends fr.ixsator.android_v2.adapter.DisruptionTransitExpandableNetworkListAdapter {

	/**
	 * The networks and the filter go straight to the base adapter, which supplies the getGroup and
	 * getChild data used below.
	 */
	public DisruptionTransitExpandableNetworkListAdapter(ArrayList<oNetwork> pNetworks, String pAdditionnalFilter) {
		super(pNetworks, pAdditionnalFilter);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		// The cast assumes every group the base adapter returns is an oNetwork.
		oNetwork network = (oNetwork)getGroup(groupPosition);
		
		ViewHolder holder;
        // Inflate only when the list has no recycled view; the holder is stored as the tag so a
        // later reuse skips findViewById.
        if (convertView == null) 
        {
        	LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			convertView = (View)inflater.inflate(R.layout.hourline__network_expand_list_group_item, null);
			
			TextView TVnetwork = (TextView)convertView.findViewById(R.id.hourline_activity_tv_network_name);
			ImageView IVnetwork = (ImageView)convertView.findViewById(R.id.hourline_activity_iv_network_icon);
			
			holder = new ViewHolder();
			holder.TVnetwork = TVnetwork;
			holder.IVnetwork = IVnetwork;
			convertView.setTag(holder);
        }
        else
        {
        	// A recycled view always carries the ViewHolder set in the branch above.
        	holder = (ViewHolder) convertView.getTag();
        }
		
		 //Set network name
        holder.TVnetwork.setText(network.getName());
        //Set network picture
		int network_PictureID = Picture.getPictureByNetwork(parent.getContext(), network.getId());
		// A positive resource id is shown; otherwise the icon is set to GONE, so a recycled row
		// never keeps another network's icon.
		if (network_PictureID > 0) 
		{
			holder.IVnetwork.setImageResource(network_PictureID);
			holder.IVnetwork.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.IVnetwork.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		// Setting up the View's
		final Context context = parent.getContext();
		// This is final because the click listener created at the end of this method captures it.
		final oLine line = (oLine)getChild( groupPosition, childPosition);
		
		ChildViewHolder holder;
		
		if (convertView == null) 
		{
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			convertView = (View)inflater.inflate(R.layout.hourline__network_expand_list_child_item, null);
			
			ImageView IVicon = (ImageView)convertView.findViewById(R.id.hourline_activity_iv_line_icon);
			TextView tvLineNumber = (TextView)convertView.findViewById(R.id.hourline_activity_tv_line_num);
			LinearLayout llLineNumberPanel = (LinearLayout)convertView.findViewById(R.id.hourline_activity_line_num_panel);
			TextView TVlineName = (TextView)convertView.findViewById(R.id.hourline_activity_tv_line_name);
			ImageView IVevent =  (ImageView)convertView.findViewById(R.id.hourline_activity_iv_event_icon);
			BadgeView badge = new BadgeView(context, IVicon);
			ImageView IVfavorite = (ImageView)convertView.findViewById(R.id.hourline_activity_iv_line_favorite);
							
			holder = new ChildViewHolder();
			
			holder.TVlineNumber = tvLineNumber;
			holder.lineNumberPanel = llLineNumberPanel;
			holder.TVlineName = TVlineName;
			holder.IVicon = IVicon;
			holder.IVevent = IVevent;
			holder.badge = badge;
			holder.IVfavorite = IVfavorite;
			holder.badge = new BadgeView(context,holder.IVicon);
			
			// The tag lets a recycled child row reuse these views and its badge.
			convertView.setTag(holder);
		}
		else
		{
			holder = (ChildViewHolder)convertView.getTag();
			// On reuse, the stored badge is re-attached to this row's icon before
			// setBadgeDisruption updates it further down.
			holder.badge.setTarget(holder.IVicon);
		}
	    
		//Set line number and name
		holder.TVlineNumber.setText(line.getNumber());
		holder.TVlineName.setText(line.getName());
		
		// modify texview style line_num 
		if (context.getResources().getBoolean(R.bool.specific_project_line_macaroon_activated)) {
			// Macaroon styling only applies when the project flag is true; it restyles the number
			// text and colours its panel by line id.
			LineMacaroonManager.loadLineMacaroonOnView(holder.TVlineNumber, line);
		    holder.lineNumberPanel.setBackgroundColor(LineMacaroonManager.getTCLineMacaroonBackgroundColorByLineId(line.getId()));
			
		}
		
		//Set favorite
		if(holder.IVfavorite != null) {
			//look in BDD if the current line is in favorite
			oFavoriteLine objFavoriteLine = (oFavoriteLine)G.app.getDB().getFavoriteLine(line.getId());
			// A non-null favourite record marks the line; otherwise the star is INVISIBLE, so it
			// keeps its space and the row does not shift.
			if(objFavoriteLine != null)
			{
				holder.IVfavorite.setVisibility(View.VISIBLE);
				holder.IVfavorite.setImageResource(R.drawable.favoris1);
			}else		
				holder.IVfavorite.setVisibility(View.INVISIBLE);
		}
		
		//Set TransportMode icon
		boolean isTransportModeIconWhite = context.getResources().getBoolean(R.bool.specific_project_use_white_mode_icons);
		// The white-icon flag selects which variant of the mode picture is returned.
		int transportMode_PictureID = Picture.getPictureByTransportModeById(parent.getContext(), line.getTransportModeId(), isTransportModeIconWhite);
		if (transportMode_PictureID > 0) 
		{
			holder.IVicon.setImageResource(transportMode_PictureID);		
			// The accessibility label is derived from the chosen picture id through SectionType.
			holder.IVicon.setContentDescription(context.getString(SectionType.fromTransportModePicture(transportMode_PictureID).getLabel()));
			
			//Resize the icon
			Resizer.resizeImageObject(holder.IVicon, ((BitmapDrawable)holder.IVicon.getDrawable()).getBitmap(), 0.1);
			
			// The badge is only refreshed for lines that have a mode icon, since the badge is
			// anchored to that icon.
			Tools.setBadgeDisruption(context, line.getId(), holder.IVicon, "","", holder.badge);				
		}
		else
		{
			// With no icon, the image, label and badge are all cleared, so a recycled row shows
			// nothing left over from the line it last displayed.
			holder.IVicon.setImageDrawable(null);
			holder.IVicon.setContentDescription(null);
			holder.badge.hide();
		}
		
		if (holder.tvLineNumber != null) {
			holder.tvLineNumber.invalidate();
			holder.tvLineNumber.requestLayout();
		}
		
		// Forces a redraw and relayout of the number panel after its text and background may have
		// changed size or colour.
		if (holder.lineNumberPanel != null) {
			holder.lineNumberPanel.invalidate();
			holder.lineNumberPanel.requestLayout();
		}
		
				
		// The event icon is hidden on every row.
		holder.IVevent.setVisibility(View.GONE);
		
		// A new listener is set on each bind, capturing this row's line and context.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intentJourneyDetailed = Tools.createIntentByPackage(context, (Class<?>)DisruptionLineActivity.class);
				Bundle infobunbleJourneyDetailed = new Bundle();
				// Only the line id travels to DisruptionLineActivity, under the key
				// "intent_disruption_line_id".
				infobunbleJourneyDetailed.putInt("intent_disruption_line_id", line.getId());
				intentJourneyDetailed.putExtras(infobunbleJourneyDetailed);
				// Clears the global "new_intent" value before launching.
				G.set("new_intent", null);
				((Activity)context).startActivityForResult(intentJourneyDetailed, 0);
				// Both casts require the list's context to be an Activity; any other context
				// throws ClassCastException on tap.
				AnimationTool.leftTransitionAnimation((Activity)context);
			}
		});
	
		return convertView;
	}

	/**
	 * Caches the views of one child row so they are found once per inflated layout.
	 */
	private static class ChildViewHolder
	{
		public  TextView TVlineNumber;
		public  LinearLayout lineNumberPanel;
		public  TextView TVlineName;
		public  ImageView IVevent;
		public  ImageView IVicon;
		public  ImageView IVfavorite;
		public 	BadgeView badge;
		public  TextView tvLineNumber;
	}

	/**
	 * Caches the name and icon views of one network group row.
	 */
	private static class ViewHolder 
	{
		public TextView TVnetwork;
		public ImageView IVnetwork;
	}
}
