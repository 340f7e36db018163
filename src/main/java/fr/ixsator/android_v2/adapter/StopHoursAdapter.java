/*
 * Binds a list of stop-hour records to list rows, each showing a departure either as a wait in
 * minutes or as a clock time, plus direction text and wheelchair and bike icons. The constructor
 * resolves colors and project boolean flags from resources once. getView reuses a ViewHolder kept
 * in the row tag and resets state a recycled row may carry. It then picks real, predicted or
 * passing time and formats the text and its spoken description. updateDataList swaps the list that
 * getView and getCount read, and setReferenceDate enables the direction line.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.InputMethodHelper;
import fr.ixsator.android_v2.object.oStopHour;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StopHoursAdapter<Item extends oStopHour> extends ArrayAdapter<Item> {

	private final LayoutInflater inflator;
	/**
	 * Kept apart from the superclass list: getView and getCount read only this field, so a list
	 * set through updateDataList is what gets shown and counted.
	 */
	private List<Item> Infos;
	private int layoutResId;
	private Context context;
	/**
	 * Resolved once in the constructor so binding a row never looks colors up again.
	 */
	private int realColor, greenColor, redColor, basicColor, passingTimeColor, greyColor ;
	/**
	 * When true, rows that are not real time always show a clock time instead of a wait in
	 * minutes.
	 */
	private boolean bTrueHourFormat = false;
    /**
     * When true, real-time rows show minutes whenever a wait is known, even if bTrueHourFormat is
     * set.
     */
    private boolean bRealtimeFormatOnly = false;
    private boolean bRealtimeAnimation = false;
    /**
     * When true, waits under ten minutes lose their leading zero, so 7 shows as "7 min" instead of
     * "07 min".
     */
    private boolean bRemoveZeroForDozen = false;
	/**
	 * Stays null until setReferenceDate is called; while null, the direction text of a row is
	 * never written.
	 */
	private Date referenceDate;

	public StopHoursAdapter(Context context, int layoutResId, List<Item> list) {
		super(context, layoutResId, list);
		this.Infos = list;
		this.context = context;
		this.layoutResId = layoutResId;
		this.inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Resources res = context.getResources();
		this.realColor = res.getColor(R.color.text_hour_real);
		this.greenColor = res.getColor(R.color.text_number_green);
		this.redColor = res.getColor(R.color.text_number_red);
		this.basicColor = res.getColor(R.color.text);
		this.passingTimeColor = res.getColor(R.color.text_hour_passing);
		this.greyColor = res.getColor(R.color.text_grey);
		this.bTrueHourFormat = context.getResources().getBoolean(R.bool.specific_project_hour_stop_true_hour_format);
		this.bRealtimeFormatOnly  = context.getResources().getBoolean(R.bool.specific_project_hour_stop_minute_format_realtime_only);
        this.bRealtimeAnimation  = context.getResources().getBoolean(R.bool.specific_project_realtime_animation_actived);
        this.bRemoveZeroForDozen  = context.getResources().getBoolean(R.bool.specific_project_hour_stop_remove_zero_for_dozen);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ViewHolder holder;


		if (view == null) {

			view = inflator.inflate(layoutResId, null);

            LinearLayout LLStopHour = (LinearLayout) view.findViewById(R.id.stop_ll_hour);

            ImageView realTimeFlag = (ImageView) view.findViewById(R.id.real_time_flag);

			TextView TVStopHour = (TextView) view
					.findViewById(R.id.stop_tv_hour);
			TextView TVStopHourDelta = (TextView) view
					.findViewById(R.id.stop_tv_hour_delta);
			ImageView wheelChairImageView = (ImageView) view
					.findViewById(R.id.stop_wheel_chair);
			ImageView bikeOnBoardImageView = (ImageView) view
					.findViewById(R.id.stop_bikeonboard);

			holder = new ViewHolder();
            holder.LLStopHour = LLStopHour;
			holder.realTimeFlag = realTimeFlag;
			holder.TVStopHourDelta = TVStopHourDelta;
			holder.TVStopHour = TVStopHour;
			holder.wheelChairImageView = wheelChairImageView;
			holder.bikeOnBoardImageView = bikeOnBoardImageView;
            // The animated drawable is installed only on freshly inflated rows when the flag is
            // on; otherwise realTimeAnimation stays null, which is why every start and stop is
            // guarded by the same flag.
            if(bRealtimeAnimation)
            {
                holder.realTimeFlag.setImageResource(R.drawable.animate_real_time_broadcast);
                holder.realTimeAnimation = (AnimationDrawable) realTimeFlag.getDrawable();
            }

			// The holder travels with the view, so a recycled convertView skips the findViewById
			// lookups.
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// Resets the color because a recycled row may still carry the real-time or passing-time
		// color.
		holder.TVStopHour.setTextColor(basicColor);
		// a recycled row may still be struck through from a cancelled hour
		holder.TVStopHour.setPaintFlags(holder.TVStopHour.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
	    if(context.getResources().getBoolean( R.bool.hourstop_realtime_grey_directiontext))
		   holder.TVStopHourDelta.setTextColor(greyColor);

		if (Infos.size() != 0) 
		{
			if (position < Infos.size()) {

				oStopHour element = (oStopHour) Infos.get(position);
				// These stay -1 when a non-real-time record has no positive passing time.
				int iHours = -1, iMinutes = -1;			

				int transportMode = element.getTransportMode();
				String lowFloor = "";
				// Records with transport mode 7 get a small superscript "(r)" after the time.
				if( transportMode == 7)
					lowFloor = "<sup><small>(r)</small></sup>";

				boolean isRealTime = false;
                // A record counts as real time when either time is positive; real time wins over
                // predicted when both are set.
                if(element.getRealTime() > 0 || element.getPredictedTime() > 0)
                    isRealTime = true;

                String passingTimeIndicatorContentDescription = "";
				String passingTimeIndicator = "";

				if (isRealTime ==  true) // is real time or predicted time
				{
					// real traffic
					if(element.getRealTime() > 0)
					{
						iHours = element.getRealTimeHours();
						iMinutes = element.getRealTimeMinutes();
						holder.TVStopHour.setTextColor(realColor);
						holder.realTimeFlag.setVisibility(View.VISIBLE);
                        if(bRealtimeAnimation)
                            holder.realTimeAnimation.start();
                        passingTimeIndicatorContentDescription = this.getContext().getResources().getString(R.string.hourstop_realtime_activity_legend);
                    }
					else if(element.getPredictedTime() > 0) // predicted hours
					{
						iHours = element.getPredictedTimeHours();
						iMinutes = element.getPredictedTimeMinutes();
						holder.TVStopHour.setTextColor(realColor);
						holder.realTimeFlag.setVisibility(View.VISIBLE);
                        if(bRealtimeAnimation)
                            holder.realTimeAnimation.start();
                        passingTimeIndicatorContentDescription = this.getContext().getResources().getString(R.string.hourstop_realtime_activity_legend);
                    }					
				}	
				else // not real time, passing time
				{
					// Hides the flag and stops any animation left running on a recycled row.
					holder.realTimeFlag.setVisibility(View.GONE);
                    if(bRealtimeAnimation)
                        holder.realTimeAnimation.stop();
                    if(element.getPassingTime() > 0) {

						iHours = element.getPassingTimeHours();
						iMinutes = element.getPassingTimeMinutes();  
						
	                    holder.TVStopHour.setTextColor(passingTimeColor);
	                    passingTimeIndicator = "";
	                    passingTimeIndicatorContentDescription = "";
					}
				}


				
				// write text
				boolean bMinutes = false;
				// -1 means no wait is known, and then minutes format is never chosen.
				int iDiffMinTime = element.getDiffMinTime();				
				if(isRealTime)
				{
                    // With bTrueHourFormat and bRealtimeFormatOnly both true and a wait of 5, a
                    // real-time row shows "05 min" while a scheduled row shows its clock time.
                    if(bRealtimeFormatOnly && iDiffMinTime != -1)
                        bMinutes = true;
                    else if (bTrueHourFormat == false)
                        if( iDiffMinTime != -1)
                            bMinutes = true;

				}
				else
				{
                    if (bTrueHourFormat == false)
                        if( iDiffMinTime != -1)
                            bMinutes = true;

				}

                if (bMinutes == true)
                {
                    // A wait of 0 is shown as "<1 min"; the less-than sign is escaped because the
                    // text passes through Html.fromHtml.
                    if(iDiffMinTime == 0)
                    {
                        holder.TVStopHour.setText(Html.fromHtml("&lt;1 min"+passingTimeIndicator+" "+ lowFloor));
                        holder.TVStopHour.setContentDescription("< 1 minute, "+passingTimeIndicatorContentDescription);
                    }
                    else
                    {
                        if(bRemoveZeroForDozen)
                        {
                            holder.TVStopHour.setText(Html.fromHtml("" + iDiffMinTime +((iDiffMinTime> 1)?" min":" min")+passingTimeIndicator+" "+ lowFloor));
                        }
                        else
                        {
                            // Pads single digits: 7 becomes "07 min", while 12 stays "12 min".
                            holder.TVStopHour.setText(Html.fromHtml("" + ((iDiffMinTime < 10)?"0":"") + iDiffMinTime +((iDiffMinTime> 1)?" min":" min")+passingTimeIndicator+" "+ lowFloor));
                        }
                        // The spoken text uses the unpadded number, e.g. "7 minute, ".
                        holder.TVStopHour.setContentDescription(iDiffMinTime + " minute, " + passingTimeIndicatorContentDescription);
                    }

				}
				else
				{
                    // Clock time built from the hours and minutes chosen above with the
                    // time_format resource.
                    String sTime = Tools.getFormattedTime(R.string.time_format, iHours, iMinutes);

                    // add star for not real time traffic
                    if(isRealTime == false && context.getResources().getBoolean(R.bool.specific_project_hour_asterisk))
                            sTime = "*"+sTime;

					holder.TVStopHour.setText(Html.fromHtml(sTime + passingTimeIndicator +" "+lowFloor));
					// Times that end in AM or PM are read as displayed; otherwise the description
					// is rebuilt, e.g. hours 9 and minutes 5 give "9h05 min, ".
					String upperTime = sTime.trim().toUpperCase();
					if(upperTime.endsWith("AM") || upperTime.endsWith("PM"))
						holder.TVStopHour.setContentDescription(sTime + passingTimeIndicator);
					else
						holder.TVStopHour.setContentDescription(""+iHours+ "h" + ((iMinutes < 10)?"0":"") + iMinutes + " min, "+passingTimeIndicatorContentDescription);
					
					// is cancelled
					if (element.getBoardingStatusRef() != null) {
						if (element.getBoardingStatusRef().compareToIgnoreCase("cancelled") == 0)
							holder.TVStopHour.setPaintFlags(holder.TVStopHour.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					}						
				}

				// delta hours with referenceDate
				if (referenceDate != null) {
                    Date nextArrival = new Date();
                    nextArrival.setHours(iHours);
                    nextArrival.setMinutes(iMinutes);

					Date delta = new Date(nextArrival.getTime()
							- referenceDate.getTime());
					long lDeltaMinutes = delta.getTime() / 1000 / 60;

					// Direction text uses the last stop name when it is non-null and its id is
					// positive, otherwise the direction name when non-empty, otherwise it is
					// cleared.
					String lastStopName = Tools.removeMultipleWhiteSpaces(element.getLastStopName(false));

					if (lastStopName != null && element.getLastStopId() > 0) {

						holder.TVStopHourDelta.setText(" "
								+ context.getString(R.string.journeydetailed_activity_direction_up_to) + lastStopName);
						holder.TVStopHourDelta.setContentDescription(" "
								+ context.getString(R.string.journeydetailed_activity_direction_up_to) + lastStopName);

					} else if (element.getDirectionName() != null && element.getDirectionName().length() > 0) {
                        holder.TVStopHourDelta.setText(" "
                            + context.getString(R.string.journeydetailed_activity_direction_up_to)
                            + element.getDirectionName());
                        holder.TVStopHourDelta
                            .setContentDescription(" "
                                + context.getString(R.string.journeydetailed_activity_direction_up_to)
                                + element.getDirectionName());
                    } else {
                        holder.TVStopHourDelta.setText("");
                        holder.TVStopHourDelta.setContentDescription("");
                    }
                }

				// Icon visibility is set both ways so a recycled row never keeps the previous
				// record's icons.
				if (element.isWheelChairAccess()) {
					holder.wheelChairImageView.setVisibility(View.VISIBLE);
				} else {
					holder.wheelChairImageView.setVisibility(View.GONE);
				}

				if (element.isBikeOnBoard()) {
					holder.bikeOnBoardImageView.setVisibility(View.VISIBLE);
				} else {
					holder.bikeOnBoardImageView.setVisibility(View.GONE);
				}

                // The row's description joins the time and direction descriptions so screen
                // readers announce them together; a null direction description adds nothing.
                CharSequence deltaDescription = holder.TVStopHourDelta.getContentDescription();
                holder.LLStopHour.setContentDescription(""+holder.TVStopHour.getContentDescription()+(deltaDescription != null ? deltaDescription : ""));

				// Alternating light and dark backgrounds by even or odd position, applied only
				// when the accessibility input method is not running.
				if(InputMethodHelper.accessibilityIMEisRunning(context) == false) {
					if (position % 2 == 0) {
						view.setBackgroundColor(context.getResources()
								.getColor(
										R.color.background_line_adapter_light));
					} else {
						view.setBackgroundColor(context.getResources()
								.getColor(R.color.background_line_adapter_dark));
					}
				}
			}
		}

		return view;
	}

	@Override
	public int getCount() {
		// Counts the Infos field, not the superclass list.
		return Infos.size();
	}

	/**
	 * Replaces the list that getView reads from and getCount counts.
	 */
	public void updateDataList(ArrayList<Item> data) {
		// getView is not triggered here; the caller must refresh the list for the new data to
		// appear.
		this.Infos = data;
	}
	
	/**
	 * Any non-null date turns on the direction text for rows bound afterwards; the Date object is
	 * kept as passed.
	 */
	public void setReferenceDate(Date dateTimeCurrent)
	{
		referenceDate = dateTimeCurrent;
	}
	
	/**
	 * Child views of one row, looked up once at inflation; realTimeAnimation is set only when the
	 * animation flag is on.
	 */
	private static class ViewHolder {
        public LinearLayout LLStopHour;
		public AnimationDrawable realTimeAnimation;
		public ImageView realTimeFlag;
		public TextView TVStopHourDelta;
		public TextView TVStopHour;
		public ImageView wheelChairImageView;
		public ImageView bikeOnBoardImageView;
	}
}
