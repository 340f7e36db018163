/*
 * Feeds an Android expandable list in which each group row is a transport and each child row is
 * one of its lines. addAll splits the incoming transports into standard and event transports. An
 * event transport whose short id matches a transport already in groups is parked in
 * eventDuplicateGroups, and its lines are appended after that group's own lines, so
 * getChildrenCount and getChild must agree on that concatenated index space. When city_id is
 * positive, lines are filtered through getLines(city_id). Group rows show an optional history
 * icon; child rows show the line number, name, favorite star, mode picture and disruption badge.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.journey.mapsection.SectionType;
import fr.ixsator.android_v2.line.LinesHistoryManager;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroonManager;
import fr.ixsator.android_v2.object.oFavoriteLine;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oTransport;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Resizer;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HourLineExpandableListAdapter extends BaseExpandableListAdapter {

	/* _________________________________________________________________________
	 * Constants
	 */
	private static final Comparator<oTransport> transportSorter = new Comparator<oTransport>() {
		@Override
		public int compare(oTransport lhs, oTransport rhs) {
			return lhs.getName().compareToIgnoreCase(rhs.getName());
		}
	};
	
	/* _________________________________________________________________________
	 * Datas
	 */
	private ArrayList<oTransport> groups = new ArrayList<oTransport>();
	/**
	 * Keyed by short transport id, so at most one event transport is merged into each group, and a
	 * later put with the same key replaces the earlier one.
	 */
	private Map<String, oTransport> eventDuplicateGroups = new HashMap<String, oTransport>();
	/**
	 * Records, for every transport passed to addAll, whether it is an event transport, keyed by
	 * transport id.
	 */
	private Map<Integer, Boolean> transportsIsEvent = new HashMap<Integer, Boolean>();
	/**
	 * A positive value switches both child counting and child lookup to the city-filtered line
	 * lists; zero or negative uses every line of the transport.
	 */
	private int city_id;
	/**
	 * May be null, in which case no group row gets a history icon.
	 */
	private LinesHistoryManager historyManager;
	
	/* _________________________________________________________________________
	 * Constructor
	 */
	public HourLineExpandableListAdapter(List<oTransport> children, int city_id, LinesHistoryManager historyManager) {
		this.city_id = city_id;
		this.historyManager = historyManager;
		// Delegating to addAll gives the initial list the same split, merge and sort as any later
		// reload.
		addAll(children);
	}
	
	/* _________________________________________________________________________
	 * Groups
	 */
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
		// Ids are plain positions, and hasStableIds is false, because addAll re-sorts the groups
		// and a position may then point at a different transport.
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		oTransport transport = (oTransport) groups.get(groupPosition);
		
		ViewHolder holder;
		// A recycled row already carries its ViewHolder in its tag, so the views are only looked
		// up when inflating.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.hourline__network_expand_list_group_item, null);
			
			ImageView IVhistoryIcon = (ImageView) convertView.findViewById(R.id.hourline_activity_iv_history_icon);
			TextView TVtransport = (TextView) convertView.findViewById(R.id.hourline_activity_tv_network_name);
			
			holder = new ViewHolder();
			holder.TVtransport = TVtransport;
			holder.IVhistoryIcon = IVhistoryIcon;
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.TVtransport.setText(transport.getName());
		// Starting at -1 means a null history manager, like any non-positive picture id, leaves
		// the icon hidden.
		int iconId = -1;
		if(historyManager != null){
			iconId = historyManager.getPictureForUsedTransport(transport);
		}
		if(iconId > 0){
			holder.IVhistoryIcon.setImageResource(iconId);
			holder.IVhistoryIcon.setVisibility(View.VISIBLE);
		}else{
			holder.IVhistoryIcon.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/* _________________________________________________________________________
	 * Childs
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		oTransport transport = groups.get(groupPosition);
		oTransport eventTransport = eventDuplicateGroups.get(transport.getShortIdTransport());
		List<oLine> list;
		if(city_id > 0){
			list = transport.getLines(city_id);
			if(childPosition < list.size()){
				return list.get(childPosition);
			}else if(eventTransport != null){
				return eventTransport.getLines(city_id).get(childPosition-list.size());
			}
		}else{
			list = transport.getLines();
			if(childPosition < list.size()){
				return list.get(childPosition);
			}else if(eventTransport != null){
				return eventTransport.getLines().get(childPosition-list.size());
			}
		}
		// Reached when the position is past the group's own lines and no event transport was
		// merged into this group.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		// Depends on getChild using the same concatenated indexing as getChildrenCount.
		oLine line = (oLine) getChild(groupPosition, childPosition);

		ChildViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.hourline__network_expand_list_child_item, null);
			ImageView IVicon = (ImageView) convertView.findViewById(R.id.hourline_activity_iv_line_icon);
			TextView tvLineNumber = (TextView) convertView.findViewById(R.id.hourline_activity_tv_line_num);
			TextView TVlineName = (TextView) convertView.findViewById(R.id.hourline_activity_tv_line_name);

			ImageView IVevent = (ImageView) convertView.findViewById(R.id.hourline_activity_iv_event_icon);
			// Affichage des badges
			BadgeView badge = new BadgeView(context, IVicon);
			ImageView IVfavorite = (ImageView) convertView.findViewById(R.id.hourline_activity_iv_line_favorite);
			
			holder = new ChildViewHolder();
			holder.TVlineNumber = tvLineNumber;
			holder.TVlineName = TVlineName;
			holder.IVicon = IVicon;
			holder.IVevent = IVevent;
			holder.badge = badge;
			holder.IVfavorite = IVfavorite;
			holder.badge = new BadgeView(context, holder.IVicon);

			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
			// A recycled row's badge is pointed back at its icon before being hidden and possibly
			// shown again below.
			holder.badge.setTarget(holder.IVicon);
		}
		//Pour réinitiaiser le véritable feedback de la correspondance
		holder.badge.hide();
		
		//Pour cacher le numéro de ligne et n'afficher que le picto SNCF
		if (context.getResources().getBoolean(R.bool.specific_project_line_macaroon_sncf_activated)) {
			// Lines of the configured SNCF network show only the pictogram, so their number text
			// is hidden; this visibility is only touched when the SNCF macaroon flag is on.
			if (line.getTransportId() == context.getResources().getInteger(R.integer.specific_network_sncf_id)) {
				holder.TVlineNumber.setVisibility(View.GONE);
			}else{
				holder.TVlineNumber.setVisibility(View.VISIBLE);
			}
		}
		
		if(context.getResources().getBoolean(R.bool.specific_project_line_macaroon_activated)){
			// Styles the number view from the line before its text is set just below.
			LineMacaroonManager.loadLineMacaroonOnView(holder.TVlineNumber, line, false, true);
		}
		
		holder.TVlineNumber.setText(line.getNumber()); 
		holder.TVlineName.setText(line.getName()); 
		
		// Affichage des favoris
		if (holder.IVfavorite != null) {
			// Queries the app database on every bind; a non-null result marks the line as a
			// favorite.
			oFavoriteLine objFavoriteLine = (oFavoriteLine) G.app.getDB().getFavoriteLine(line.getId());
			if (objFavoriteLine != null) {
				holder.IVfavorite.setVisibility(View.VISIBLE);
				holder.IVfavorite.setImageResource(R.drawable.favoris1);
			} else {
				// INVISIBLE rather than GONE keeps the star's space, so rows stay aligned whether
				// or not they are favorites.
				holder.IVfavorite.setVisibility(View.INVISIBLE);
			}
		}
		boolean monochrome = context.getResources().getBoolean(R.bool.specific_project_use_white_mode_icons);
		// The white-mode flag picks a monochrome variant of the mode picture.
		int transportMode_PictureID = Picture.getPictureByTransportModeById(parent.getContext(), line.getTransportModeId(), monochrome);
		if (transportMode_PictureID > 0) {
			holder.IVicon.setImageResource(transportMode_PictureID);
			holder.IVicon.setContentDescription(context.getString(SectionType.fromTransportModePicture(transportMode_PictureID).getLabel()));
			// The cast assumes the resource set just above loads as a BitmapDrawable, whose bitmap
			// is then resized with factor 0.1.
			BitmapDrawable bitmap = (BitmapDrawable) holder.IVicon.getDrawable();
			Resizer.resizeImageObject(holder.IVicon, bitmap.getBitmap(), 0.1);
			// The disruption badge is looked up from the line id and attached to the mode icon.
			Tools.setBadgeDisruption(context, line.getId(), holder.IVicon, "", "", holder.badge);
		}
		// The event icon is hidden on every child row, including event lines merged into a group.
		holder.IVevent.setVisibility(View.GONE);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		oTransport transport = groups.get(groupPosition);
		oTransport eventTransport = eventDuplicateGroups.get(transport.getShortIdTransport());
		// Must produce exactly the total that getChild can index: own lines plus merged event
		// lines, with the same city filter.
		int res = 0;
		if(city_id > 0){
			res += transport.getLines(city_id).size();
			if(eventTransport != null){
				res += eventTransport.getLines(city_id).size();
			}
		}else{
			res += transport.getLines().size();
			if(eventTransport != null){
				res += eventTransport.getLines().size();
			}
		}
		return res;
	}
	
	/* _________________________________________________________________________
	 * Manage datas
	 */
	public void clear() {
		//Ejecter les references des lignes
		for(oTransport currTransport : groups){
			// Nulling the lines mutates the transport objects the caller handed in, including
			// merged event transports, before the maps are emptied.
			currTransport.setLines(null);
		}
		for(oTransport currTransport : eventDuplicateGroups.values()){
			currTransport.setLines(null);
		}
		groups.clear();
		eventDuplicateGroups.clear();
		transportsIsEvent.clear();
		notifyDataSetChanged();
	}
	
	public void addAll(List<oTransport> transports) {
		// Replaces the current content rather than appending to it, so every call rebuilds the
		// groups, the merge map and the event flags from scratch.
		groups.clear();
		eventDuplicateGroups.clear();
		transportsIsEvent.clear();
		
		//Separation des transporteurs evenements et des transporteurs standard
		List<oTransport> eventGroups = new ArrayList<oTransport>();
		for(oTransport currTransport : transports){
			//Verification si transporteur evenement
			if(currTransport.isCityEventTransport()){
				eventGroups.add(currTransport);
			}else{
				groups.add(currTransport);
			}
			// Recorded for standard and event transports alike.
			transportsIsEvent.put(currTransport.getId(), currTransport.isCityEventTransport());
		}
		
		//La liste des evenements contient tous les evenements
		for(oTransport currTransport : eventGroups){
			boolean existeMainTransport = false;
			//je parcours tous les transporteurs déjà enregistrés pour voir si il y a un correspondant
			for(oTransport mainTransport : groups){
				// By this point groups also holds event transports added earlier in this loop, so
				// a later event transport can be merged into an earlier unmatched event one.
				if(currTransport.getShortIdTransport().equals(mainTransport.getShortIdTransport())){
					existeMainTransport = true;
					break;
				}
			}
			
			// Si il y a un eventDuplicateGroup il va etre rajouté en plus dans le meme groupe d'affichage
			// L'integralité est gérée dans getChildrenCount et le getChild
			if(existeMainTransport){
				eventDuplicateGroups.put(currTransport.getShortIdTransport(), currTransport);
			}else{
				// Permettre de voir les transporteurs evenements non doublonnés
				groups.add(currTransport);
			}
		}
		// Sorting after the merge places unmatched event transports alphabetically among the
		// standard ones.
		Collections.sort(groups, transportSorter);
		notifyDataSetChanged();
	}
	
	/* _________________________________________________________________________
	 * Contains Objects
	 */
	private static class ViewHolder {
		public TextView TVtransport;
		public ImageView IVhistoryIcon;
	}
	
	/**
	 * Caches a child row's views and its badge; the badge stays with the row and is re-targeted on
	 * each reuse.
	 */
	private static class ChildViewHolder {
		public TextView TVlineNumber;
		public TextView tvLineNumber;
		public TextView TVlineName;
		public ImageView IVicon;
		public ImageView IVevent;
		public BadgeView badge;
		public ImageView IVfavorite;
	}
	
}
