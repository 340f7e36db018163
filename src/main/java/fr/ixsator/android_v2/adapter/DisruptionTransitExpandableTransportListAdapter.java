package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroonManager;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oTransport;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Resizer;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Expandable list with one group per transport; its children are the transport's disrupted lines,
 * followed by those of a city-event transport sharing its short id.
 */
public class DisruptionTransitExpandableTransportListAdapter extends BaseExpandableListAdapter {

	/**
	 * Kept by reference: clear, addAll and updateDataList empty and refill the caller's own list.
	 */
	private ArrayList<oTransport> groups=null;
	/**
	 * Short transport id to the event transport whose lines are appended after the matching
	 * group's lines. Such a transport is never a group itself.
	 */
	private Map<String, oTransport> eventDuplicateGroups=new HashMap<String, oTransport>();
	/**
	 * Transport id to whether it is a city-event transport. Filled only by addAll and
	 * updateDataList, and read in getChildView.
	 */
	private Map<Integer, Boolean> transportsIsEvent=new HashMap<Integer, Boolean>();
	/**
	 * An empty string means no text filter. It must not be null, because length() is called on it.
	 */
	private String filter=null;
	private String additionnalFilter=null;
	private boolean withFavorites =false;

	/**
	 * The list is used as given. Event transports are only split out by addAll or updateDataList.
	 */
	public DisruptionTransitExpandableTransportListAdapter(ArrayList<oTransport> list,String additionnalFilter) {
		this.groups = list;
		this.additionnalFilter=additionnalFilter;
		this.filter = "";
	}

	public DisruptionTransitExpandableTransportListAdapter(ArrayList<oTransport> list,String additionnalFilter, boolean withFavorites) {
		this.groups = list;
		this.additionnalFilter=additionnalFilter;
		this.filter = "";
		this.withFavorites =withFavorites;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		// Take the item related to the group / position
		oTransport transport=(oTransport)this.groups.get(groupPosition);

		// Declaration of all value in this item
		TextView	TVtransport=null;
		ImageView IVicon=null;


		// If the view is not instantiated, instantiate it; Else, get the instance
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.hourline__network_expand_list_group_item, null);

			TVtransport = (TextView)convertView.findViewById(R.id.hourline_activity_tv_network_name);
			IVicon = (ImageView)convertView.findViewById(R.id.hourline_activity_iv_history_icon);

			holder = new ViewHolder();
			holder.TVtransport = TVtransport;
			holder.IVicon = IVicon;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
			TVtransport = holder.TVtransport;
			IVicon = holder.IVicon;
		}

		//Set layout with all information's
		TVtransport.setText(transport.getName());

		IVicon.setImageResource(R.drawable.servicenews2);
        // The group icon is always hidden in this list.
        IVicon.setVisibility(View.GONE);

		return convertView;
	}

	/**
	 * Positions below n (the transport's own line count) index its own lines. Later positions
	 * index the duplicate's lines at childPosition - n. With 3 own lines and 2 duplicate lines,
	 * positions 3 and 4 map to duplicate indices 0 and 1.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		//Take the transport in the group
		oTransport transport=(oTransport)this.groups.get(groupPosition);
		//Take the duplicate transport if exist in the group
		oTransport eventNetwork=eventDuplicateGroups.get(transport.getShortIdTransport());

		List<oLine> listLine;
		// This branch choice must match getChildrenCount exactly, or positions and counts
		// disagree.
		if(filter.length()>0){
			//Take all disrupted and/or filtered lines in the transport depending on the fact that only favorites must be displayed or not
			if(withFavorites){
				listLine = transport.getFavoriteDisruptedAndFilteredLines(filter,additionnalFilter);
			}
			else{
				listLine = transport.getDisruptedAndFilteredLines(filter,additionnalFilter);
			}
			//return the line at this position in the filtered list
			if(childPosition < listLine.size()){
				return listLine.get(childPosition);
			}
			//Take all disrupted and/or filtered lines in the duplicate transport if exist depending on the fact that only favorites must be displayed or not
			else if(( eventNetwork!= null)){
				if(withFavorites){
					return eventNetwork.getFavoriteDisruptedAndFilteredLines(filter, additionnalFilter).get(childPosition-listLine.size());
				}
				else{
					return eventNetwork.getDisruptedAndFilteredLines(filter,additionnalFilter).get(childPosition-listLine.size());
				}
			}
		}else{
			//Take all disrupted or not lines in the transport depending on the fact that only favorites must be displayed or not
			if(withFavorites){
				listLine=transport.getFavoriteDisruptedLines(additionnalFilter);
			}
			else{
			    listLine = transport.getDisruptedLines(additionnalFilter);
			}
			//return the line at this position in the list
			if(childPosition<listLine.size()){
			    return (oLine)listLine.get(childPosition);
			}
			//Take all disrupted or not lines in the duplicate transport if exist depending on the fact that only favorites must be displayed or not
			else if (( eventNetwork!= null)){
				if(withFavorites){
					return eventNetwork.getFavoriteDisruptedLines(additionnalFilter).get(childPosition-listLine.size());
				}
				else{
					return eventNetwork.getDisruptedLines(additionnalFilter).get(childPosition-listLine.size());
				}
			}
		}

		// Reached when the position is past the transport's own lines and it has no duplicate.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		Context context = parent.getContext();

		// Take the item related to the group / position
		oLine line=(oLine)getChild(groupPosition, childPosition);

		//Declaration of all value in this item
		TextView	TVlineNumber	= null;
		TextView	TVlineName		= null;
		ImageView	IVicon			= null;
		ImageView	IVevent 		= null;
		BadgeView 	badge			= null;

		// If the view is not instantiated, instantiate it; Else, get the instance
		ChildViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.hourline__network_expand_list_child_item, null);
			TVlineNumber=(TextView)convertView.findViewById(R.id.hourline_activity_tv_line_num);
			TVlineName=(TextView)convertView.findViewById(R.id.hourline_activity_tv_line_name);
			IVicon=(ImageView)convertView.findViewById(R.id.hourline_activity_iv_line_icon);
			IVevent = (ImageView)convertView.findViewById(R.id.hourline_activity_iv_event_icon);
			badge=new BadgeView(context,IVicon);
			holder=new ChildViewHolder();
			holder.TVlineNumber=TVlineNumber;
			holder.TVlineName=TVlineName;
			holder.IVicon=IVicon;
			holder.IVevent=IVevent;
			holder.badge=badge;
			convertView.setTag(holder);
		}
		else{
			holder = (ChildViewHolder)convertView.getTag();
			TVlineNumber=holder.TVlineNumber;
			TVlineName=holder.TVlineName;
			IVicon=holder.IVicon;
			IVevent=holder.IVevent;
			badge=holder.badge;
			// Keeps the reused badge attached to this holder's icon.
			badge.setTarget(IVicon);
		}

		// Load the line macaroon when the project enables it
		if(context.getResources().getBoolean(R.bool.specific_project_line_macaroon_activated)){
			LineMacaroonManager.loadLineMacaroonOnView(TVlineNumber, line, false,true);
		}

		//Whether the white mode icons must be used
		boolean onlyIcon=context.getResources().getBoolean(R.bool.specific_project_use_white_mode_icons);
		//Take the path of the icon corresponding to the mode of transport regarding its id
		int transportMode_PictureID=Picture.getPictureByTransportModeById(parent.getContext(), line.getTransportModeId(), onlyIcon);

		// Put all information's on the element
		TVlineNumber.setText(line.getNumber());
		TVlineName.setText(line.getName());
		// Only a positive id is a usable resource. With 0, the icon is cleared and the badge hidden.
		if(transportMode_PictureID>0){
			IVicon.setImageResource(transportMode_PictureID);
			// The cast needs the mode picture to be a bitmap resource. It must come after
			// setImageResource, because the bitmap is read back from the drawable just set.
			BitmapDrawable drawable=(BitmapDrawable)IVicon.getDrawable();
			Bitmap bitmap=drawable.getBitmap();
			Resizer.resizeImageObject(IVicon, bitmap, 0.1);
			Tools.setBadgeDisruption(context,line.getId(), IVicon,"", "", badge);
		}
		else{
			IVicon.setImageDrawable(null);
			badge.hide();
		}

		// Shown when the line's transport was flagged as an event transport during regrouping, or
		// when the line itself is an event line. A transport never regrouped counts as not flagged.
		if(Boolean.TRUE.equals(transportsIsEvent.get(line.getTransportId())) ||line.isCityEventLine()){
			IVevent.setVisibility(View.VISIBLE);
			BitmapDrawable drawable=(BitmapDrawable)IVevent.getDrawable();
			Bitmap bitmap=drawable.getBitmap();
			Resizer.resizeImageObject(IVevent, bitmap, 0.1);
		}
		else{
			IVevent.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Adds the transport's count and the duplicate's count, using the same getter choice as
	 * getChild. Example: 3 own lines + 2 duplicate lines = 5.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		//Take the transport in the group
		oTransport transport = (oTransport)this.groups.get(groupPosition);
		//Take the duplicate transport if exist in the group
		oTransport eventTransport = eventDuplicateGroups.get(transport.getShortIdTransport());
		//declare a res variable to return the final result
		int res = 0;

		//If a filter is defined
		if(filter.length() > 0){
			//If it is the list of favorites
			if(withFavorites){
				res += transport.getFavoriteDisruptedAndFilteredLines(filter, additionnalFilter).size();
			}else{
				//We take all the filtered and disrupted lines in the current transport
				res += transport.getDisruptedAndFilteredLines(filter, additionnalFilter).size();
			}
			//If a duplicate transport exists
			if(eventTransport != null){
				if(withFavorites){
					//Favorites and filtered disrupted lines of the duplicate transport if exist
					res += eventTransport.getFavoriteDisruptedAndFilteredLines(filter, additionnalFilter).size();
				}else{
					//All filtered disrupted lines of the duplicate transport if exist
					res += eventTransport.getDisruptedAndFilteredLines(filter, additionnalFilter).size();
				}
			}
		//If no filter defined
		}else{
			//Count the favorite disrupted lines if only favorites must be displayed, else all disrupted lines of the transport
			if(withFavorites){
				res += transport.getFavoriteDisruptedLines(additionnalFilter).size();
			}else{
				res += transport.getDisruptedLines(additionnalFilter).size();
			}
			//Add all disrupted lines of the duplicate transport if exist to res value
			if(eventTransport != null){
				if(withFavorites){
					res += eventTransport.getFavoriteDisruptedLines(additionnalFilter).size();
				}else{
					res += eventTransport.getDisruptedLines(additionnalFilter).size();
				}
			}
		}

		return res;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void clear(){
		this.groups.clear();
		this.eventDuplicateGroups.clear();
		this.transportsIsEvent.clear();
		notifyDataSetChanged();
	}

	/**
	 * Rebuilds the groups in two passes. Non-event transports are added first, so every event
	 * transport is compared against all of them whatever the input order.
	 */
	public void addAll(ArrayList<oTransport> groupList){
		this.groups.clear();
		this.eventDuplicateGroups.clear();
		this.transportsIsEvent.clear();
		List<oTransport> eventGroups = new ArrayList<oTransport>();
		for(oTransport node : groupList){
			if(node.isCityEventTransport()){
				eventGroups.add(node);
			}
			else{
				// Resulting order: non-event transports in input order, then unmatched event
				// transports in input order.
				this.groups.add(node);
			}
			transportsIsEvent.put(node.getId(), node.isCityEventTransport());
		}
		for (oTransport eventGroup : eventGroups){
			boolean found=false;
			// This list also holds unmatched event transports appended by earlier passes of this
			// loop. A later event transport with the same short id is then merged into that one.
			for (oTransport group : this.groups){
				if(eventGroup.getShortIdTransport().equals(group.getShortIdTransport())){
					found=true;
					break;
				}
			}
			if(found){
				// If several event transports match the same short id, the last one replaces the
				// earlier ones.
				eventDuplicateGroups.put(eventGroup.getShortIdTransport(), eventGroup);
			}
			else{
				this.groups.add(eventGroup);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Same regrouping as addAll, but it does not call notifyDataSetChanged. The caller must do
	 * that. The filter must not be null; pass "" for no text filter.
	 */
	public void updateDataList(ArrayList<oTransport> list,
			String filter,
			String additionnalFilter) {
	    this.groups.clear();
	    this.eventDuplicateGroups.clear();
	    this.transportsIsEvent.clear();
		List<oTransport> eventGroups = new ArrayList<oTransport>();
		for(oTransport node : list){
			if(node.isCityEventTransport()){
				eventGroups.add(node);
			}
			else{
				this.groups.add(node);
			}
			transportsIsEvent.put(node.getId(), node.isCityEventTransport());
		}
		for (oTransport eventGroup : eventGroups){
			boolean found=false;
			for (oTransport group : this.groups){
				if(eventGroup.getShortIdTransport().equals(group.getShortIdTransport())){
					found=true;
					break;
				}
			}
			if(found){
				eventDuplicateGroups.put(eventGroup.getShortIdTransport(), eventGroup);
			}
			else{
				this.groups.add(eventGroup);
			}
		}
	    this.filter=filter;
	    this.additionnalFilter=additionnalFilter;
	}

	private static class ViewHolder {
		public TextView TVtransport;
		public ImageView IVicon;
	}

	private static class ChildViewHolder {
		public TextView TVlineNumber;
		public TextView TVlineName;
		public ImageView IVicon;
		public ImageView IVevent;
		public BadgeView badge;
	}
}
