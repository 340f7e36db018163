/*
 * Builds one list row per oHourFlight for an ArrayAdapter list of airport flights, reusing row
 * views through a ViewHolder stored in the view tag. getView first clears each recycled field,
 * then fills in the destination from the stop database or the raw request reference, plus the
 * status, flight number and terminal. It also shows boarding and checking points parsed from one
 * hyphen-separated string, an airline logo with CSV and name fallbacks, and a delay or advance
 * badge. The realtime animation flag is read once in the constructor. It decides whether rows get
 * an AnimationDrawable and whether getView starts or stops it.
 */
package fr.ixsator.android_v2.around.airport;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.csv.CSVFileManager;
import fr.ixsator.android_v2.object.oHourFlight;
import fr.ixsator.android_v2.object.oPlaneLogo;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Picture;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FlightAroundPageViewListAdapter extends ArrayAdapter<oHourFlight> {

    /**
     * Database handle taken when the adapter is created; getView queries it for the stop of every
     * row it binds.
     */
    private final SmartmovesDB DB = G.app.getDB();

    private final Context context;
    private final Resources mRes;
    private final LayoutInflater inflator;
    /**
     * Fixed for the adapter's lifetime; while it is true every inflated row carries an
     * anim_realtime, which getView relies on when it calls start and stop.
     */
    private boolean isRealtimeAnimated;

    private final int cityColor;

    public FlightAroundPageViewListAdapter(Context context, int textViewResourceId,
                                       List<oHourFlight> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.mRes = context.getResources();
		this.inflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isRealtimeAnimated = getContext().getResources().getBoolean(R.bool.specific_project_realtime_animation_actived);
        //colors
        cityColor = mRes.getColor(R.color.text_grey);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        oHourFlight hourFlight = getItem(position);

        ViewHolder holder;// ViewHolder pattern improves scroll performance
        // A new row is inflated only when no recycled view is offered; otherwise the holder saved
        // with setTag is reused, which skips the findViewById lookups.
        if(convertView == null){
            convertView = inflator.inflate(R.layout.hourflight_activity_display,null);

            TextView tvStatus = (TextView) convertView.findViewById(R.id.hourairport_activity_display_tv_status);
            TextView tvHour = (TextView) convertView.findViewById(R.id.hourflight_activity_display_tv_hour);
            TextView tvDestination = (TextView) convertView.findViewById(R.id.hourflight_activity_display_tv_destination);
            TextView tvFlightRef = (TextView) convertView.findViewById(R.id.hourflight_activity_display_tv_flight_ref);
            TextView tvDelayed = (TextView) convertView.findViewById(R.id.hourflight_activity_display_tv_delayed);
            ImageView ivIcon = (ImageView) convertView.findViewById(R.id.hourflight_activity_display_iv_icon);
            ImageView ivRealtime = (ImageView) convertView.findViewById(R.id.airport_realTime_broadcast);
            TextView tvVehicleType = (TextView) convertView.findViewById(R.id.hourflight_activity_display_tv_vehicle_type);
		    TextView tvTerminalTitle = (TextView) convertView.findViewById(R.id.hourflight_activity_display_tv_terminal_title);
            TextView tvTerminal = (TextView) convertView.findViewById(R.id.hourflight_activity_display_tv_terminal);
		    TextView tvBoardingPoint = (TextView) convertView.findViewById(R.id.hourairport_activity_display_tv_boarding_point);
		    TextView tvCheckingPoint = (TextView) convertView.findViewById(R.id.hourairport_activity_display_tv_checking_point);
            LinearLayout llSeparatorBot = (LinearLayout) convertView.findViewById(R.id.hourairport_activity_display_separator_bot);
            LinearLayout lvBoardingPOint= (LinearLayout) convertView.findViewById(R.id.hourairport_activity_display_boarding_point);
            holder = new ViewHolder();

            holder.tv_destination = tvDestination;
			holder.tv_hour = tvHour;
			holder.tv_flightref = tvFlightRef;
			holder.tv_delayed = tvDelayed;
            holder.tv_status = tvStatus;
			holder.iv_icon = ivIcon;
            holder.tv_vehicle_type = tvVehicleType;
		    holder.ll_separator_bot = llSeparatorBot;
		    holder.tv_terminal_title = tvTerminalTitle;
            holder.tv_terminal = tvTerminal;
		    holder.tv_boarding_point = tvBoardingPoint;
		    // Stores the layout's text size in pixels, so a later row can restore it after a
		    // convoyer row has shrunk the text to 10sp.
		    holder.boarding_point_text_size = tvBoardingPoint.getTextSize();
            holder.tv_checking_point = tvCheckingPoint;
            holder.ll_boarding_point = lvBoardingPOint;
            holder.iv_realtime = ivRealtime;
            if (isRealtimeAnimated) {
               // The animated drawable replaces the static image, and its AnimationDrawable is
               // kept so getView can start or stop it for each row.
               holder.iv_realtime.setImageResource(R.drawable.animate_real_time_broadcast);
               holder.anim_realtime = (AnimationDrawable) holder.iv_realtime.getDrawable();
            }
			convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }



    	holder.tv_hour.setText(hourFlight.getFormattedHour(context, false));
        // Cleared first so a recycled row does not show the previous flight's boarding or checking
        // point if this one sets none.
        holder.tv_boarding_point.setText("");
        holder.tv_checking_point.setText("");

		/** get informations about stop**/
        oStop stop = (oStop) DB.getStop(hourFlight.getRequestPoint());
        /** set textview value **/
        if (stop != null && hourFlight.getRequestPoint() > 0) {
        	// The stop name is shown in bold only when the database returns a stop and the request
        	// point is positive. Otherwise the raw request reference is used, or the unknown-stop
        	// text when that reference is null or empty.
        	holder.tv_destination.setText(Html.fromHtml("<b>" + stop.getName() + "</b>"));
        } else if (hourFlight.getRequestRef() != null && hourFlight.getRequestRef().length() > 0 ) {
            	holder.tv_destination.setText(hourFlight.getRequestRef());
            } else {
            	holder.tv_destination.setText(mRes.getString(R.string.around_station_unknow_stop));//set unknown stop
		}

		/** status flight **/

		if (hourFlight.getStatus() == 3) {//if flight cancelled
			// Status 3 shows the cancelled text in red, 6 and 7 show the departure or arrival text
			// in the header colour, and any other value clears the text.
			holder.tv_status.setText(mRes.getString(R.string.around_airport_status_cancelled));
			holder.tv_status.setTextColor(ContextCompat.getColor(context, R.color.text_red));
		} else if (hourFlight.getStatus() == 6 || hourFlight.getStatus() == 7) { //if flight departure or arrival
			if (hourFlight.getStatus() == 6) {
				holder.tv_status.setText(mRes.getString(R.string.around_airport_status_departure));
			}else {
				holder.tv_status.setText(mRes.getString(R.string.around_airport_status_arrival));
			}
			holder.tv_status.setTextColor(ContextCompat.getColor(context, R.color.header_text_color));

		} else { //else other informations
			holder.tv_status.setText("");
		}

		/** reference flight  **/
		String refFlight = hourFlight.getFlight();
		// The literal string "null" counts as a missing value; INVISIBLE rather than GONE keeps
		// the row layout from shifting.
		if (refFlight != null && !"null".equals(refFlight)) {
            holder.tv_flightref.setText(context.getString(R.string.around_airport_tv_number) + refFlight);
            holder.tv_flightref.setVisibility(View.VISIBLE);
		} else {
            holder.tv_flightref.setVisibility(View.INVISIBLE);
		}

		/** terminal transport departure or arrival **/
        if (hourFlight.getTerminal().length() > 0) {
        	holder.tv_terminal_title.setText(context.getString(R.string.around_flight_terminal));
        	holder.tv_terminal.setText(hourFlight.getTerminal());
        } else {
        	// Title and value are both cleared, so a recycled row shows no terminal label when
        	// this flight has none.
        	holder.tv_terminal_title.setText("");
            holder.tv_terminal.setText("" );
        }

		/** boarding or checking or convoyer informations **/
		if (hourFlight.getBoardingPoint().length() > 0) {
            holder.ll_separator_bot.setVisibility(View.VISIBLE);
            holder.ll_boarding_point.setVisibility(View.VISIBLE);
			String informations = hourFlight.getBoardingPoint();
            informations = informations.replace(" ", "");  // If someone writes Porte 35b - Poste 5 instead of Porte 35b-Poste 5
			// With "Porte35b-Poste5", infos[0]="Porte35b" is the boarding point and
			// infos[1]="Poste5" the checking point; with no hyphen there is one element, and both
			// fields stay cleared from above.
			String[] infos = informations.split("-");
			if (infos.length > 1) {
				String boardingPoint = infos[0];
				String checkingPoint = infos[1];

				// unavailable if it contains none or null
				if (boardingPoint.toLowerCase(Locale.getDefault()).contains("none") || boardingPoint.toLowerCase(Locale.getDefault()).contains("null")) {
					// The test is a substring match in any case, so values such as "NONE" or
					// "nullx" are blanked too.
					boardingPoint = "";
				}
				if (checkingPoint.toLowerCase(Locale.getDefault()).contains("none") || checkingPoint.toLowerCase(Locale.getDefault()).contains("null")) {
					checkingPoint = "";
				}
				// For departures only the digits before the first dot are kept, so "A12.3" becomes
				// "12"; without a dot every non-digit is removed, so "Porte35b" becomes "35". A
				// value with no digits ends up empty and gets no boarding prefix.
				if (hourFlight.isDeparture()) {

					//check if the boarding point contain a point
					if (boardingPoint.contains(".")) {
							String[] splitStringBP = boardingPoint.split("\\.");
							if (splitStringBP.length >= 1) {
								boardingPoint = splitStringBP[0].replaceAll("\\D+", "");
							}
						} else {
							boardingPoint = boardingPoint.replaceAll("\\D+", "");
						}
						if (!boardingPoint.equals("")) {
							boardingPoint = mRes.getString(R.string.around_airport_boarding) + boardingPoint;
						}
					if (!checkingPoint.equals("")) {
						checkingPoint = mRes.getString(R.string.around_airport_checking) + checkingPoint;
					}
				} else {
					//check if the checking point contain a point
					if (checkingPoint.contains(".")) {
						// For arrivals, a checking value with exactly one dot, such as "x.y",
						// keeps only "y"; after that, a non-empty checking point replaces the
						// boarding text with the convoyer label.
						String[] splitStringCP = checkingPoint.split("\\.");
						if (splitStringCP.length == 2) {
							checkingPoint = splitStringCP[1];
						}
					}
					if (!checkingPoint.equals("")) {
						boardingPoint = mRes.getString(R.string.around_airport_convoyer);
					}
				}
		    	holder.tv_boarding_point.setText(boardingPoint);
                // Convoyer rows use a fixed 10sp size; every other row gets back the pixel size
                // stored at inflation, since the recycled view may still be set to 10sp.
                if(boardingPoint.equals(mRes.getString(R.string.around_airport_convoyer))){
                    holder.tv_boarding_point.setTextSize(TypedValue.COMPLEX_UNIT_SP,10.0F);
                } else {
                    holder.tv_boarding_point.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.boarding_point_text_size);
                }
		    	holder.tv_checking_point.setText(checkingPoint);
			}
        } else {
		    // Without a boarding point the whole boarding area is hidden, although a delay or
		    // advance below makes it visible again.
		    holder.ll_separator_bot.setVisibility(View.GONE);
		    holder.ll_boarding_point.setVisibility(View.GONE);
		    holder.tv_boarding_point.setText("");
		    holder.tv_checking_point.setText("" );
        }
		/** Vehicle transport **/
	    holder.iv_icon.setImageDrawable(null);
	    // Icon and vehicle text are reset before every bind so nothing carries over from a
	    // recycled row: the icon is visible and empty, and the text is empty, in the default
	    // colour and invisible.
	    holder.tv_vehicle_type.setText("");
	    holder.tv_vehicle_type.setTextColor(context.getResources().getColor(R.color.text));
	    holder.tv_vehicle_type.setVisibility(View.INVISIBLE);
	    holder.iv_icon.setVisibility(View.VISIBLE);
	    //get drawable logo by default

		if ((hourFlight.getVehicleType() != null && hourFlight.getVehicleType().compareToIgnoreCase("unknown") == 0)) {
			// A vehicle type equal to "unknown", ignoring case, skips the logo lookup; its text is
			// set while the view stays invisible from the reset above.
			holder.tv_vehicle_type.setText(hourFlight.getVehicleType());
		} else {
				int pictureID = -1;

				// A positive id means a drawable was found for the airline picture name; zero or
				// below starts the CSV lookup.
				int airline_PictureID = Picture.getPictureByPlaneOperator(context, hourFlight.getPictureNameAirline());

				if (airline_PictureID <= 0) {

					// Try to find if it's reference in Csv File
					List<oPlaneLogo> planeLogos;
					planeLogos = new ArrayList<oPlaneLogo>();

					CSVFileManager csvFileManager = new CSVFileManager();
					// A new CSVFileManager is created for each row that reaches this branch. The
					// first entry whose name matches the airline picture name, ignoring case,
					// gives the logo name to resolve.
					planeLogos.addAll(csvFileManager.getPlaneLogoFromCsvFile());

					for (oPlaneLogo planeLogo : planeLogos) {

						if (planeLogo.getName().compareToIgnoreCase(hourFlight.getPictureNameAirline()) == 0) {

							airline_PictureID = Picture.getPictureByPlaneOperator(context, planeLogo.getLogoName());
							break;
						}
					}
				}

				if (airline_PictureID > 0)
					pictureID = airline_PictureID;

				// When no logo is found and a vehicle type is present, the airline name is shown
				// in place of the icon, which is removed from the layout with GONE.
				if (pictureID > 0) {
					holder.iv_icon.setImageResource(pictureID);
				} else if (holder.tv_vehicle_type != null) {
					if (hourFlight.getVehicleType() != null) {
						// no logo found: display the airline name instead
						holder.tv_vehicle_type.setText(hourFlight.getAirline());
						holder.tv_vehicle_type.setVisibility(View.VISIBLE);
						holder.iv_icon.setVisibility(View.GONE);
					} else {
						holder.tv_vehicle_type.setText("");
					}
				}
		}

		/** Delayed / advance **/
		holder.tv_delayed.setVisibility(View.GONE);
    	holder.tv_delayed.setText("");
    	// Delay info is hidden and the animation stopped before each bind, so a recycled row that
    	// was animating does not keep running for an on-time flight.
    	holder.iv_realtime.setVisibility(View.GONE);
        if (isRealtimeAnimated) {
            holder.anim_realtime.stop();
        }
    	// A positive delay takes precedence over an advance: a delay shows red text, an advance
    	// blue. Either one shows the realtime icon and forces the separator and boarding area
    	// visible, even when the boarding point string was empty.
    	if (hourFlight.getDelay() > 0) {
    		holder.tv_delayed.setText(hourFlight.getDelaySentence());
    		holder.tv_delayed.setTextColor(mRes.getColor(R.color.text_red));
    		holder.tv_delayed.setVisibility(View.VISIBLE);
    		holder.iv_realtime.setVisibility(View.VISIBLE);
            if (isRealtimeAnimated) {
                holder.anim_realtime.start();
            }
            holder.ll_separator_bot.setVisibility(View.VISIBLE);
            holder.ll_boarding_point.setVisibility(View.VISIBLE);
        } else if (hourFlight.getAdvance() > 0) {
    		holder.tv_delayed.setText(hourFlight.getAdvanceSentence());
    		holder.tv_delayed.setTextColor(mRes.getColor(R.color.text_blue));
    		holder.tv_delayed.setVisibility(View.VISIBLE);
    		holder.iv_realtime.setVisibility(View.VISIBLE);
            if (isRealtimeAnimated) {
                holder.anim_realtime.start();
            }
            holder.ll_separator_bot.setVisibility(View.VISIBLE);
            holder.ll_boarding_point.setVisibility(View.VISIBLE);
        }



        return convertView;
    }

    /**
     * Holds a row's child views plus the layout's original boarding text size; one is created per
     * inflated row and stored in its tag.
     */
    private static class ViewHolder{
		public TextView tv_hour;
		public TextView tv_flightref;
		public TextView tv_delayed;
		public TextView tv_destination;
		public ImageView iv_icon;
	    public TextView tv_vehicle_type;
	    public TextView tv_terminal;
	    public TextView tv_status;
	    public TextView tv_boarding_point;
	    public float boarding_point_text_size;
        public TextView tv_checking_point;
        public TextView tv_terminal_title;
	    public LinearLayout ll_separator_bot;
	    public LinearLayout ll_boarding_point;
        public ImageView iv_realtime;
        public AnimationDrawable anim_realtime;
	}
}
