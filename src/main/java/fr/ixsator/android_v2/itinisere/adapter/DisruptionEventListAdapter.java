/*
 * Binds disruption list rows to a row layout showing a description, a distance and an icon. Each
 * row is a map holding a road traffic event under key 1 and/or a road traffic asset under key 2.
 * getView reuses recycled rows through a ViewHolder, takes the text, distance and icon from
 * whichever object is present, then formats the distance. getDistance measures in metres from the
 * user position captured at construction.
 */
package fr.ixsator.android_v2.itinisere.adapter;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.roadttraffic.RoadTrafficAsset;
import fr.ixsator.android_v2.roadttraffic.RoadTrafficEvent;
import fr.ixsator.android_v2.roadttraffic.RoadTrafficEventType;

import java.util.HashMap;
import java.util.List;

public class DisruptionEventListAdapter extends ArrayAdapter<HashMap<Integer, Object>> {
	/**
	 * Read once in the constructor, so every row's distance stays relative to that position until
	 * a new adapter is built.
	 */
	private oPosition positionUser;
	private final LayoutInflater inflator;
		
	public DisruptionEventListAdapter( final Context context, final int textViewResourceId,final List<HashMap<Integer, Object>> items) {
		super(context, textViewResourceId, items);
        inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        positionUser = G.app.getLastPosition();
	}
	
	/**
	 * Caches the row's child views in the row tag so recycled rows skip the findViewById lookups.
	 */
	private static class ViewHolder {
		public TextView tv_title;
		public TextView tv_subline_1;
		public TextView tv_distance;
		public ImageView iv_picto;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		
		if (v == null)
		{
			v = inflator.inflate(R.layout.disruptioneventlist_display, null);
			
			TextView tv_title = (TextView)v.findViewById(R.id.disruptionevenlist_display_tv_name);
			TextView tv_subline_1 = (TextView)v.findViewById(R.id.disruptionevenlist_display_tv_subline_1);
			TextView tv_distance = (TextView)v.findViewById(R.id.disruptionevenlist_display_tv_distance);
			ImageView iv_picto = (ImageView)v.findViewById(R.id.disruptionevenlist_display_iv_picto);
			holder = new ViewHolder();
			holder.tv_title = tv_title;
			holder.tv_subline_1 = tv_subline_1;
			holder.tv_distance = tv_distance;
			holder.iv_picto = iv_picto;
			v.setTag(holder);
		}
		else {
			holder = (ViewHolder)v.getTag();
		}
		
		HashMap<Integer, Object> disruptionEventAsset = (HashMap<Integer, Object>) getItem(position);
		Object ObjectEvent = disruptionEventAsset.get(1);
		Object ObjectAsset = disruptionEventAsset.get(2);
		
		String sDescription = "";		
		int distance = 0;
		int icon = 0;
		RoadTrafficEvent event = (RoadTrafficEvent)ObjectEvent;
		if (event != null){
			sDescription = event.getDescription();
			distance = getDistance(positionUser,  event.getLatitude(), event.getLongitude());
			icon = RoadTrafficEventType.fromName(event.getType()).getImage();
		}
		// When both objects are present, the asset is applied second and overwrites the event's
		// description, distance and icon.
		RoadTrafficAsset asset = (RoadTrafficAsset)ObjectAsset;
		if (asset != null){
			sDescription = asset.getDescription();
			distance = getDistance(positionUser,  asset.getLatitude(), asset.getLongitude());
			// State is matched case-insensitively: exactly CLOSED first, then any value containing
			// NEEDSPECIAL; a null or other state shows the opened icon.
			if(asset.getState() != null && asset.getState().toUpperCase().contentEquals("CLOSED")){
				icon = R.drawable.disruption__mountainpass_closed;
			} else if (asset.getState() != null && asset.getState().toUpperCase().contains("NEEDSPECIAL")){
				icon = R.drawable.disruption__mountainpass_special_equipment;
			} else {
				icon = R.drawable.disruption__mountainpass_opened;
			}
		}
		
		if (sDescription.length() > 0) {
			holder.tv_subline_1.setText(sDescription);
			holder.tv_subline_1.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the line's space in the layout instead of collapsing it.
			holder.tv_subline_1.setVisibility(View.INVISIBLE);
		}

		String sDistance = "";
		
		// getDistance returns Integer.MIN_VALUE when it cannot compute, which leaves the text
		// empty; a row with neither object keeps 0 and shows 0m. For example 1234 becomes 1.2km,
		// with the decimal separator taken from the default locale, and 999 becomes 999m.
		if(distance >= 0)
		{
			if (distance >= 1000){ // Convert to Km
				double dDistance = (double)distance / 1000;
				sDistance = String.format("%.1f", dDistance)+"km";
			}else{
				sDistance += Integer.toString(distance)+"m";
			}
			
		}

		holder.tv_distance.setText(sDistance);
		holder.iv_picto.setImageResource(icon);
		
		return v;
	}
	
	/**
	 * Returns the straight-line distance in metres, truncated to int, between the given position
	 * and the parsed coordinates. It yields Integer.MIN_VALUE if either coordinate string is null
	 * or empty, if the position is null, or if parsing fails.
	 */
	public int getDistance(oPosition ItiInfo, String latitude, String longitude) {
		int distanceInt = Integer.MIN_VALUE;
        if (latitude != null && latitude.length() > 0 && longitude != null && longitude.length() > 0) {
            Location departure = new Location("");
            if (ItiInfo != null) {
                departure.setLatitude(ItiInfo.getLatitude());
                departure.setLongitude(ItiInfo.getLongitude());

                Location destination = new Location("");
                try {
                    destination.setLatitude(Double.parseDouble(latitude));
                    destination.setLongitude(Double.parseDouble(longitude));
                    distanceInt = (int)destination.distanceTo(departure);
                } catch (NumberFormatException e) {}
            }
        }
        return  distanceInt;
    }
	
}
