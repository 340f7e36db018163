/*
 * Binds each oHourStation of a list to one row of the next-hours layout. Each row shows the hour,
 * a bolded stop name from the local database with a departure or arrival prefix, the train number
 * and track, a transport-mode icon or text, a delay or advance line with a real-time indicator,
 * and a cancelled status. getView inflates a row once and keeps its child views in a ViewHolder
 * stored as the view's tag, so recycled rows skip the lookups. Because rows are reused, each
 * optional part is reset before it is filled from the current item, so nothing from an earlier
 * item stays visible.
 */
package fr.ixsator.android_v2.around.trainstation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oHourStation;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Picture;

import java.util.List;

public class StationAroundPageViewListAdapter extends ArrayAdapter<oHourStation>
{
	private final Context context;    
    private final Resources mRes;     
    private final LayoutInflater inflator;
    /**
     * Fetched once when the adapter is built; each row uses it to turn the item's request point
     * into a stop.
     */
    private final SmartmovesDB DB = G.app.getDB();
    private final int cityColor;
    
    public StationAroundPageViewListAdapter(Context context, int textViewResourceId, List<oHourStation> objects) 
	{ 
		super(context, textViewResourceId, objects); 
		
		this.context = context;
		this.mRes = context.getResources();
		this.inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.cityColor = mRes.getColor(R.color.text_grey);
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) 
	{
		ViewHolder holder = null;    
		// Read from resources on every call. When it is true, the holder gets an AnimationDrawable
		// that is later stopped and started. When it is false, anim_realtime stays null, and every
		// use of it is guarded by this same flag.
		boolean isRealtimeAnimated = getContext().getResources().getBoolean(R.bool.specific_project_realtime_animation_actived);
		
		oHourStation hourStation = getItem(position);    

		if(view == null) 
		{               
			// Inflated without a parent, so the row is not attached here; the list attaches the
			// returned view itself.
			view = inflator.inflate(R.layout.hourstationnext_activity_display, null); 
			
			ImageView iv_mode = null;
			// These three lookups are optional. If a lookup or cast throws, the reference stays
			// null, and later code checks the holder field for null before using it.
			try { iv_mode = (ImageView)view.findViewById(R.id.hourstationnext_activity_transport_mode); } catch (Exception e) {}
			
			TextView tv_status = null;
			try { tv_status = (TextView)view.findViewById(R.id.hourstationnext_activity_display_tv_status); } catch (Exception e) {}
			
			TextView tv_hour = (TextView)view.findViewById(R.id.hourstationnext_activity_display_tv_hour); 
			TextView tv_direction = (TextView)view.findViewById(R.id.hourstationnext_activity_display_tv_direction); 
			TextView tv_train_number = (TextView)view.findViewById(R.id.hourstationnext_activity_display_tv_train_number); 
			TextView tv_delayed = (TextView)view.findViewById(R.id.hourstationnext_activity_display_tv_delayed);
			ImageView iv_icon = (ImageView)view.findViewById(R.id.hourstationnext_activity_display_iv_icon);
			TextView tv_vehicle_type = (TextView)view.findViewById(R.id.hourstationnext_activity_display_tv_vehicle_type);
			ImageView iv_realtime = (ImageView)view.findViewById(R.id.stop_realTime_broadcast);
			
			TextView tv_path_title = null; 
			try { tv_path_title = (TextView)view.findViewById(R.id.hourstationnext_activity_display_tv_path_title); } catch (Exception e) {}
			TextView tv_path_number = (TextView)view.findViewById(R.id.hourstationnext_activity_display_tv_path_number); 
			
			LinearLayout ll_separator_bot = (LinearLayout)view.findViewById(R.id.hourstationnext_activity_display_ll_separator_bot);
			LinearLayout ll_delay = (LinearLayout)view.findViewById(R.id.hourstationnext_activity_display_ll_delay);
			            
			holder = new ViewHolder();  
			holder.iv_mode = iv_mode;
			holder.tv_status = tv_status;
			holder.tv_direction = tv_direction; 
			holder.tv_hour = tv_hour;
			holder.tv_train_number = tv_train_number;
			holder.iv_realtime = iv_realtime;
			
			if(isRealtimeAnimated)
			{
				// Swaps the real-time image for the animation resource and keeps its drawable, so
				// later start and stop calls reuse it. The cast requires that resource to be an
				// animation.
				holder.iv_realtime.setImageResource(R.drawable.animate_real_time_broadcast);
				holder.anim_realtime = (AnimationDrawable) holder.iv_realtime.getDrawable();
			}
			
			holder.tv_delayed = tv_delayed;
			holder.iv_icon = iv_icon;
			holder.tv_vehicle_type = tv_vehicle_type;
			holder.tv_path_title = tv_path_title;
			holder.tv_path_number = tv_path_number;
			holder.ll_separator_bot = ll_separator_bot;
			holder.ll_delay = ll_delay;

			// The tag carries the holder, so a recycled row takes the else branch and gets its
			// views without any lookups.
			view.setTag(holder);
		}
		else 
		{
			holder = (ViewHolder)view.getTag(); 
		} 
		
		holder.tv_hour.setText(hourStation.getFormattedHour(context, false));
		
		// A null result means the request point is not in the database. Then the row shows the raw
		// request reference, or the unknown-stop string when that reference is null or empty.
		oStop stop = (oStop) DB.getStop(hourStation.getRequestPoint());

		if(stop != null) 
	  	{ 
			String namePrefix = "";
			if(hourStation.getRequestType() == 1) //Departure
				namePrefix = context.getResources().getString(R.string.hour_station_next_details_activity_departure_prefix);
			else if(hourStation.getRequestType() == 2) //Arrival
				namePrefix = context.getResources().getString(R.string.hour_station_next_details_activity_arrival_prefix);
			
			// Gives "name, city", just the city, or just the name. If both are null the string
			// stays empty, and the row shows only the prefix and an empty bold span. Example:
			// request type 1, name "Gare", city "Lyon" gives the departure prefix followed by
			// <b>Gare, Lyon</b>.
			String nameDirection = "";
			 
	  		if(stop != null)
	  		{
	  			if (stop.getLogicalName() != null && stop.getCity() != null)
	  				nameDirection += stop.getLogicalName() + ", " + stop.getCity().getName();
	  			else if (stop.getLogicalName() == null && stop.getCity() != null)
	  				nameDirection += stop.getCity().getName();
	  			else if (stop.getCity() == null && stop.getLogicalName() != null)
	  				nameDirection += stop.getLogicalName();
			}

			holder.tv_direction.setText(Html.fromHtml(namePrefix + " <b>" + nameDirection + "</b>"));
	 	}
		else 
		{
			if(hourStation.getRequestRef() != null && hourStation.getRequestRef().length()>0)
			{
				holder.tv_direction.setText((hourStation.getRequestRef()));
			}
			else
			{
				String sUnknowRequestRef = mRes.getString(R.string.around_station_unknow_stop);
				holder.tv_direction.setText(sUnknowRequestRef);
			}
		}
		// The number is appended directly to the label string; no separator is added here.
		holder.tv_train_number.setText(context.getString(R.string.around_station_tv_number) + hourStation.getTrainNumber());
		
		
		// An empty track clears both the title and the number, so a recycled row cannot keep an
		// earlier item's track.
		if(hourStation.getPathNumber().length() > 0 )
		{      
			if (holder.tv_path_title != null)
			{
				String sTrack = mRes.getString(R.string.around_station_track);
				holder.tv_path_title.setText(sTrack);
			}
			
			holder.tv_path_number.setText(hourStation.getPathNumber());
		}
		else
		{
			if (holder.tv_path_title != null)
			{
			holder.tv_path_title.setText("");
			}
			
			holder.tv_path_number.setText("");
		}
		
		// The icon, vehicle-type text and mode image are cleared on every bind; only the branches
		// below refill them.
		holder.iv_icon.setVisibility(View.GONE);
		holder.tv_vehicle_type.setVisibility(View.GONE);
		
		holder.iv_icon.setImageDrawable(null); 
		holder.tv_vehicle_type.setText("");
		
		if(holder.iv_mode != null)
			holder.iv_mode.setImageDrawable(null);
		
		// The mode block is skipped only when the vehicle type equals "unknown", ignoring case. A
		// null vehicle type still enters and takes the transport-mode branch.
		if (hourStation.getVehicleType() == null || hourStation.getVehicleType().compareToIgnoreCase("unknown") != 0 ) 
		{	
			String vehicleType = hourStation.getVehicleType();
			
			
			// The vehicle type is used only when it is non-null, not "0" and not empty; otherwise
			// the else branch uses getTransportMode instead.
			if(	vehicleType != null && ("0").equals(vehicleType) == false && vehicleType.isEmpty() == false)
			{
				//RÉCUPÉRATION DE L'ICÔNE
				int transportMode_PictureID = Picture.getPictureByTransportModeByName(context, vehicleType, true);
				
				// A non-positive id means the lookup by mode name found no picture, so the
				// operator lookup is tried next. If both fail, the raw text is shown instead.
				// Example: "TER" with no matching picture puts "TER" in tv_vehicle_type.
				if (transportMode_PictureID <= 0)
				{
					transportMode_PictureID = Picture.getPictureByStationOperator(context, vehicleType);
				}
				
				if (transportMode_PictureID> 0) 
				{
					if (holder.iv_mode != null)
					{
						holder.iv_mode.setImageResource(transportMode_PictureID);
					}
				} 
				else
				{
					if (holder.tv_vehicle_type != null)
					{
						if (vehicleType != null)
						{
							holder.tv_vehicle_type.setText(vehicleType);
						}
						else
						{
							holder.tv_vehicle_type.setText("");
						}
					}
				}
			}
			else //Cas où le VehicleType est absent, vide ou marqué à 0
			{
				// Same resolution as above, now fed with the transport mode: mode-name picture,
				// then operator picture, then plain text.
				vehicleType = hourStation.getTransportMode();
				
				//RÉCUPÉRATION DE L'ICÔNE
				int transportMode_PictureID = Picture.getPictureByTransportModeByName(context, vehicleType, true);
				
				if (transportMode_PictureID <= 0)
				{
					transportMode_PictureID = Picture.getPictureByStationOperator(context, vehicleType);
				}
				
				if (transportMode_PictureID> 0) 
				{
					if (holder.iv_mode != null)
					{
						holder.iv_mode.setImageResource(transportMode_PictureID);
					}
				} 
				else
				{
					if (holder.tv_vehicle_type != null)
					{
						if (vehicleType != null)
						{
							holder.tv_vehicle_type.setText(vehicleType);
						}
						else
						{
							holder.tv_vehicle_type.setText("");
						}
					}
				}
			}
		}
		
		// Visibility follows the text, so the label appears only when the text fallback was used.
		// When an icon was found, the label stays hidden.
		if (holder.tv_vehicle_type.getText().length() > 0)
			holder.tv_vehicle_type.setVisibility(View.VISIBLE);
		
		// The delay area and the real-time indicator are hidden first, so rows with neither delay
		// nor advance show none of it.
		holder.tv_delayed.setVisibility(View.GONE);
		holder.tv_delayed.setText("");
		holder.ll_separator_bot.setVisibility(View.GONE);
		holder.ll_delay.setVisibility(View.GONE);
		holder.iv_realtime.setVisibility(View.GONE);
		
		// Stops an animation a recycled row may still be running; only the delay and advance
		// branches restart it.
		if(isRealtimeAnimated)
			holder.anim_realtime.stop();

		// A delay wins over an advance. Both show the same area and indicator: red text for a
		// delay, blue for an advance.
		if(hourStation.getDelay() > 0)
		{
			holder.tv_delayed.setText(hourStation.getDelaySentence());  
			holder.tv_delayed.setTextColor(mRes.getColor(R.color.text_red)); 
			holder.tv_delayed.setVisibility(View.VISIBLE);
			holder.ll_separator_bot.setVisibility(View.VISIBLE);
			holder.ll_delay.setVisibility(View.VISIBLE);
			holder.iv_realtime.setVisibility(View.VISIBLE);
			
			if(isRealtimeAnimated)
				holder.anim_realtime.start();
		} 
		else if(hourStation.getAdvance() > 0)
		{
			holder.tv_delayed.setText(hourStation.getAdvanceSentence());      
			holder.tv_delayed.setTextColor(mRes.getColor(R.color.text_blue));
			holder.tv_delayed.setVisibility(View.VISIBLE);
			holder.ll_separator_bot.setVisibility(View.VISIBLE);
			holder.ll_delay.setVisibility(View.VISIBLE);
			holder.iv_realtime.setVisibility(View.VISIBLE);
			if(isRealtimeAnimated)
				holder.anim_realtime.start();
		}
		
		
		// Status 3 shows the cancelled string in red; any other status empties the text.
		if(hourStation.getStatus()== 3)
		{
			if (holder.tv_status != null)
			{
				holder.tv_status.setText(mRes.getString(R.string.around_trainstation_status_cancelled));      
				holder.tv_status.setTextColor(ContextCompat.getColor(this.context,R.color.text_red));
			}               
		}
		else
		{
			if (holder.tv_status != null)
			{
				holder.tv_status.setText("");
			}
		}
		
		return view;
	}
	
	/**
	 * Per-row references to the child views. iv_mode, tv_status and tv_path_title may be null, and
	 * anim_realtime is set only when animation is enabled.
	 */
	private static class ViewHolder 
	{
		public ImageView iv_mode;
		public TextView tv_status;
		public TextView tv_direction; 
		public TextView tv_hour;
		public TextView tv_train_number;
		public ImageView iv_realtime;
		public AnimationDrawable anim_realtime;
		public TextView tv_delayed;
		public ImageView iv_icon;
		public TextView tv_vehicle_type;     
		public TextView tv_path_title;
		public TextView tv_path_number;
		public LinearLayout ll_separator_bot;
		public LinearLayout ll_delay;
	}
}
