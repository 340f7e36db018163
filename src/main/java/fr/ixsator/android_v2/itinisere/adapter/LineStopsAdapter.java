/*
 * Lists the stops of one trip with a time for each stop, drawn as a coloured vertical line with a
 * circle on every row. Each item is an oJourneyHour, and the stop name is looked up in the app
 * database by stop id. The displayed time prefers the real-time actual time, then the expected
 * time, then the scheduled passing time, all counted in minutes. When isTripCanceled is set, row 0
 * becomes a cancellation banner, every stop moves down one row and times are struck through.
 * Configuration flags are read once, in the constructor.
 */
package fr.ixsator.android_v2.itinisere.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.ixsator.android_v2.accessibility.InputMethodHelper;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oJourneyHour;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.List;

public class LineStopsAdapter extends ArrayAdapter<Object> {
			
	private Context context;
	/**
	 * Holds oJourneyHour items; getCount and getView read this reference directly.
	 */
	private List<Object> Infos;
	private SmartmovesDB DB;
	private final LayoutInflater inflator;
	/**
	 * The line colour, applied to the connectors above and below each circle and to the circle
	 * itself.
	 */
	private final int color;
	private boolean hideTimelessStops = false;
	private boolean bNearestStopHighlight = false;
	/**
	 * The caller sets this before the list is drawn; it changes both the row count and the mapping
	 * from row to stop.
	 */
	public boolean isTripCanceled = false;
	/**
	 * When true, every holder gets an AnimationDrawable that runs while a real-time or expected
	 * time is shown.
	 */
	private boolean isRealtimeAnimated;
	public LineStopsAdapter(Context context, int textViewResourceId,
			List<Object> objects, int color) {
		//set the adapter
		super(context, textViewResourceId, objects);
		
		//Initialize value
		Infos = objects;
		this.context = context;
		this.color = color;
		DB = G.app.getDB();
		// These project flags are read once, so this instance never sees later changes to them.
		hideTimelessStops = G.app.context.getResources().getBoolean(R.bool.specific_project_hour_hide_timeless_stops);
		bNearestStopHighlight = G.app.getResources().getBoolean(R.bool.specific_project_line_stops_nearest_stop_highlight);
		isRealtimeAnimated = getContext().getResources().getBoolean(R.bool.specific_project_realtime_animation_actived);
		//Initialize inflater
		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// The cancelled-trip banner is one row more than the stops.
		return Infos.size() + (isTripCanceled ? 1 : 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		
		ViewHolder holder;
		// The banner is inflated fresh each time and has no tag, so the tag check below
		// re-inflates a stop row if it is handed a recycled banner view.
		if(isTripCanceled && position == 0) {
			// Returns cancelled row view for line stops adapter
			convertView = inflator.inflate(R.layout.line_cancelled_display, null);
			
		}else {
			// With a banner, list row 1 maps to stop 0, and so on.
			if(isTripCanceled)
				position--;
			
			// View Holder Init
			if ((convertView == null) || (convertView.getTag() == null)) {
				
				convertView = inflator.inflate(R.layout.hourlinestops_display, null);
				
				LinearLayout llGlobal = (LinearLayout)convertView.findViewById(R.id.hourlinestops_display_ll_global);
				TextView TVlinestop = (TextView)convertView.findViewById(R.id.hourlinestops_display_tv_text);
				TextView TVhour = (TextView)convertView.findViewById(R.id.hourlinestops_display_tv_hour);
				LinearLayout llBottom = (LinearLayout) convertView.findViewById(R.id.llStopBottomLine);
				LinearLayout  llTop =(LinearLayout)convertView.findViewById(R.id.llStopTopLine);
				LinearLayout llCircle = (LinearLayout)convertView.findViewById(R.id.llStopCircle);
				ImageView ivRealtime = (ImageView)convertView.findViewById(R.id.hourlinestops_display_iv_realtime);
				ImageView ivRestriction = (ImageView)convertView.findViewById(R.id.hourlinestops_display_iv_restriction);
				holder = new ViewHolder();
				holder.llGlobal = llGlobal;
				holder.TVlinestop = TVlinestop;
				holder.llBottom = llBottom;
				holder.llTop = llTop;
				holder.llCircle = llCircle;
				holder.TVhour = TVhour;
				holder.iv_realtime = ivRealtime;
				holder.iv_restriction = ivRestriction;
				// The animation drawable is fetched once per holder and reused on every bind.
				if (isRealtimeAnimated) {
					holder.iv_realtime.setImageResource(R.drawable.animate_real_time_broadcast);
					holder.anim_realtime = (AnimationDrawable)holder.iv_realtime.getDrawable();
				}
				convertView.setTag(holder);
			}
			else
				holder = (ViewHolder)convertView.getTag();
			
			// Binding is skipped for an empty list or a position past its end.
			if(Infos.size() != 0 && position < Infos.size())
			{
				/*
				 * LOGIC: - The color of the circle, the top and the
				 * 			bottom part depends of the item;
				 * 		  - When the Top or the Bottom of the line isn't
				 * 		  needed, I put it NOT visible but not GONE!
				*/
				//top and bottom part changed here
				
				if(position==0) {
					// The first stop has nothing above its circle, and the last stop has nothing
					// below it.
					holder.llTop.setVisibility(View.INVISIBLE);
				}else{
					holder.llTop.setVisibility(View.VISIBLE);
					holder.llTop.setBackgroundColor(color);
				}
					
				if(position==(Infos.size()-1)){
					holder.llBottom.setVisibility(View.INVISIBLE);
				}else{
					holder.llBottom.setVisibility(View.VISIBLE);
					holder.llBottom.setBackgroundColor(color);
				}
				
				{
					//set circle color
					GradientDrawable bgShape = (GradientDrawable)holder.llCircle.getBackground();
					// The circle's background must be a GradientDrawable for this cast and
					// recolouring to work.
					bgShape.setColor(color);
				}
				
				oJourneyHour journeyhour = (oJourneyHour) Infos.get(position);
				
				//set stop name from ID
				oStop oSt = (oStop)DB.getStop(journeyhour.getStopId());
				
				if(oSt != null)
				{
					oCity city = (oCity)DB.getCity(oSt.getCityId());
				}

				if(oSt != null )
					holder.TVlinestop.setText(Tools.removeMultipleWhiteSpaces(oSt.getLogicalName()));
				
				//Get the hour and change textview
				int passingTime = journeyhour.getPassingTime();
				int actualTime = journeyhour.getActualTime();
				int expectedTime = journeyhour.getExpectedTime();
				int restriction = journeyhour.getRestriction();
				
				// The real-time icon and its animation are reset on every bind, so recycled rows
				// do not keep the previous stop's state.
				holder.iv_realtime.setVisibility(View.INVISIBLE);
				if (isRealtimeAnimated)
					holder.anim_realtime.stop();
				
				holder.iv_restriction.setVisibility(View.INVISIBLE);
				// A restriction of 1 shows the drop-off icon and 2 shows the boarding icon; any
				// other value leaves the icon hidden.
				if(restriction == 1) {
					holder.iv_restriction.setImageResource(R.drawable.ic_drop_off);
					holder.iv_restriction.setVisibility(View.VISIBLE);
				}else if(restriction == 2) {
					holder.iv_restriction.setImageResource(R.drawable.ic_boarding);
					holder.iv_restriction.setVisibility(View.VISIBLE);
				}

				// Precedence example: actual 485 and expected 490 shows 485 in the real-time
				// colour; actual -1 and expected 490 shows 490 in the predicted colour.
				int time = passingTime;
				if(actualTime >= 0)
				{
					time = actualTime;	
					holder.TVhour.setTextColor(context.getResources().getColor(R.color.text_hour_real));
					holder.iv_realtime.setVisibility(View.VISIBLE);
					if (isRealtimeAnimated)
						holder.anim_realtime.start();
					
				} else if(expectedTime >= 0) {
					time = expectedTime;	
					holder.TVhour.setTextColor(context.getResources().getColor(R.color.text_hour_predicted));
					holder.iv_realtime.setVisibility(View.VISIBLE);
					if (isRealtimeAnimated)
						holder.anim_realtime.start();
					
				}else
					holder.TVhour.setTextColor(context.getResources().getColor(R.color.text_hour_passing));
				
				//Display time if >= 0min otherwise display arrow
				holder.TVhour.setContentDescription(null);
				// A negative time means the trip does not stop here, and an arrow or a blank is
				// shown instead.
				if(time >= 0 ){
					// Minutes past midnight wrap around: 1450 becomes 10, which is formatted as
					// hour 0, minute 10, while 485 gives hour 8, minute 5.
					if(time>=1440){
						time = time-1440;
					}
					
					String sTime = Tools.getFormattedTime(R.string.time_format, time /60, time%60 );
					holder.TVhour.setText(sTime);
					// The typeface is reset to normal because a recycled row may have been bolded
					// by the no-stop branch.
					holder.TVhour.setTypeface(null, Typeface.NORMAL);
					
					//Set that service it's cancelled
					if(isTripCanceled)
						holder.TVhour.setPaintFlags(holder.TVhour.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					else
						//Turn off the line in the middle of the text if it's not necessary
						holder.TVhour.setPaintFlags(holder.TVhour.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);	
				}
				else{		
					// Hide time if setting to hide timeless stops is true
					if(hideTimelessStops)
						holder.TVhour.setText("");
					else
						holder.TVhour.setText(Html.fromHtml("&darr;"));
					
					// The arrow is bold, and its spoken description combines the "does not stop"
					// text with the stop name.
					holder.TVhour.setTypeface(null, Typeface.BOLD);
					if(oSt != null)
						holder.TVhour.setContentDescription(context.getString(R.string.hourlinestops_activity_trip_does_not_stop) + Tools.removeMultipleWhiteSpaces(oSt.getLogicalName()));			
				}
				
				Boolean isNearestStop = journeyhour.isNearestStop();
				
				
				// The red border applies only when this stop is the nearest one and the highlight
				// flag is on.
				if(isNearestStop && bNearestStopHighlight)
					holder.llGlobal.setBackgroundResource(R.drawable.border_red);		
				else {
					if(!InputMethodHelper.accessibilityIMEisRunning(context)) {
					}
				}

				//color background, except on the highlighted nearest stop, which keeps its border
				int colorPos = position % 2;
				// Uses the shifted stop index, so stop 0 is always dark whether or not a banner
				// row is present.
				if(isNearestStop && bNearestStopHighlight){
				}else if(colorPos == 0){
					holder.llGlobal.setBackgroundColor(ContextCompat.getColor(context, R.color.background_line_adapter_dark));
				}else{
					holder.llGlobal.setBackgroundColor(ContextCompat.getColor(context, R.color.background_line_adapter_light));
				}	
			}
		}
			
		return convertView;
	}
	
	/**
	 * This only swaps the list reference read by getCount and getView; it does not call
	 * notifyDataSetChanged itself.
	 */
	public void updateDataList(ArrayList<Object> Infos)
	{
		this.Infos = Infos;
	}
	
	/**
	 * Caches the views of one stop row, plus the real-time animation when it is enabled.
	 */
	private static class ViewHolder {
		public TextView TVlinestop;
		public TextView TVlinecity;
		public TextView TVlinelast;
		public TextView TVdistance;
		public TextView TVhour;
		public ImageView iv_realtime;
		public ImageView iv_restriction;
		public LinearLayout llTop;
		public LinearLayout llBottom;
		public LinearLayout llCircle;
		public LinearLayout llGlobal;
		public AnimationDrawable anim_realtime;
	}
	
}
