/*
 * Binds a public-transit stop applet to a card view: the constructor inflates the hourstop layout,
 * initWith looks up the child views, and update reads the applet's PTTransitData to fill in
 * transport mode, stop, network, line and direction. The first stop hour in the data drives the
 * large next-passing display through setNextPassingTime, and the second and third stop hours feed
 * two smaller slots through setNextPassingTimes. Both methods use getHoursMinutes to turn a stop
 * hour into a clock time when no minute delta is known. enableRefreshingMode shares the row's
 * width between the availability and refreshing panels according to the data status. Icon
 * visibilities in the schedule areas are set or cleared on each update, so values from an earlier
 * update do not linger.
 */
package fr.ixsator.android_v2.applet.panel.viewholder;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.data.pttransit.PTTransitData;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroonManager;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oStopHour;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Tools;

import java.util.List;

public class HourStopViewHolder extends BaseViewHolder {

    private static final String TAG = HourStopViewHolder.class.getSimpleName();
    
    private TextView stopName;
    private LinearLayout transportHeader;
    private LinearLayout networkContainer;
    private TextView networkName;
    private TextView lineNumber;
    private LinearLayout lineNumberPanel;
    private TextView direction;
    private TextView nextPassingTime;
    private TextView nextPassingTimeUnit;
    private ImageView trMode;
    private BadgeView badge;
    private LinearLayout availabilityPanel;
    private LinearLayout refreshingPanel;
    private ImageView realtimeIcon;
    private AnimationDrawable realtimeAnimation;
    private View nextSchedulesTitle;
    private View nextSchedulesSeparator;
    private ImageView accessibilityIcon;
    private ImageView bikeOnBoardIcon;
    private ImageView itlIcon;
    private TextView nextSchedules1;
    private TextView nextSchedules2;
    private TextView nextSchedulesSep;
    private ImageView nextSchedulesaccessibility1;
    private ImageView nextSchedulesaccessibility2;
    private ImageView nextSchedulesRealtime1;
    private ImageView nextSchedulesRealtime2;
    private ImageView nextSchedulesBikeOnBoard1;
    private ImageView nextSchedulesBikeOnBoard2;
    private ImageView nextSchedulesItl1;
    private ImageView nextSchedulesItl2;
    /**
     * Read from a boolean resource in the constructor; when false, the two secondary slots never
     * show their real-time icons, whatever the time type.
     */
    private boolean nextSchedulesRealtimeIcon = true;
    
    /**
     * The ViewGroup passed at construction; update invalidates it and requests its layout after
     * each bind, so size changes in the line number propagate upward.
     */
    private View vParent = null;
    
    public HourStopViewHolder(Context context, ViewGroup parent) {
        super(context, LayoutInflater.from(context).inflate(R.layout.hourstop_applet, parent, false));

        this.nextSchedulesRealtimeIcon = context.getResources().getBoolean(R.bool.specific_project_applet_second_and_third_next_schedules_realtime_icon);
        this.vParent = parent;
    }

    @Override
    protected void initWith(Context context) {
        super.initWith(context);
        stopName = (TextView) itemView.findViewById(R.id.hourstop_applet_stop_name);
        transportHeader = (LinearLayout) itemView.findViewById(R.id.hourstop_applet_header);
        // A NoSuchFieldError here means the R.id constants are absent at runtime; catching it
        // leaves networkName and networkContainer null, and update checks both before use.
        try {
            networkName = (TextView) itemView.findViewById(R.id.hourstop_applet_network_name);
            networkContainer = (LinearLayout) itemView.findViewById(R.id.hourstop_applet_network_name_container);
        } catch (java.lang.NoSuchFieldError nsfe) {
            // the network name views are optional in this layout
        }
        lineNumber = (TextView) itemView.findViewById(R.id.hourstop_applet_line_number);
        lineNumberPanel = (LinearLayout) itemView.findViewById(R.id.hourstop_applet_line_number_panel);
        direction = (TextView) itemView.findViewById(R.id.hourstop_applet_direction);
        nextPassingTime = (TextView) itemView.findViewById(R.id.hourstop_applet_next_passing_time);
        nextPassingTimeUnit = (TextView) itemView.findViewById(R.id.hourstop_applet_next_passing_time_unit);
        trMode = (ImageView) itemView.findViewById(R.id.hourstop_applet_transport_mode);
        // The badge is anchored on the transport mode icon; update fills it through
        // Tools.setBadgeDisruption only when a mode picture was found.
        badge = new BadgeView(context, trMode);
        availabilityPanel = (LinearLayout) itemView.findViewById(R.id.hourstop_applet_availability_panel);
        refreshingPanel = (LinearLayout) itemView.findViewById(R.id.hourstop_applet_refreshing_panel);
        realtimeIcon = (ImageView) itemView.findViewById(R.id.ptTransit_realTime_broadcast);
        // The cast requires the real-time icon's drawable to be an AnimationDrawable; it starts
        // running at once, and the show and hide methods below start and stop it together with the
        // icon's visibility.
        realtimeAnimation = (AnimationDrawable)realtimeIcon.getDrawable();
        realtimeAnimation.start();
        nextSchedulesTitle = itemView.findViewById(R.id.hourstop_applet_next_schedules_title);
        nextSchedulesSeparator = itemView.findViewById(R.id.hourstop_applet_next_schedules_separator);
        accessibilityIcon = (ImageView) itemView.findViewById(R.id.hourstop_display_iv_accessibility_icon);
        bikeOnBoardIcon = (ImageView) itemView.findViewById(R.id.hourstop_display_iv_bikeonboard_icon);
        itlIcon = (ImageView) itemView.findViewById(R.id.hourstop_display_iv_itl_icon);
        nextSchedules1 = (TextView) itemView.findViewById(R.id.hourstop_applet_next_schedules_1);
        nextSchedules2 = (TextView) itemView.findViewById(R.id.hourstop_applet_next_schedules_2);
        nextSchedulesSep = (TextView) itemView.findViewById(R.id.hourstop_applet_next_schedules_sep);
        nextSchedulesaccessibility1 = (ImageView) itemView.findViewById(R.id.hourstop_applet_next_schedules_accessibility_icon_1);
        nextSchedulesaccessibility2 = (ImageView) itemView.findViewById(R.id.hourstop_applet_next_schedules_accessibility_icon_2);
        nextSchedulesRealtime1 = (ImageView) itemView.findViewById(R.id.hourstop_applet_next_schedules_realTime_broadcast_1);
        nextSchedulesRealtime2 = (ImageView) itemView.findViewById(R.id.hourstop_applet_next_schedules_realTime_broadcast_2);
        nextSchedulesBikeOnBoard1 = (ImageView) itemView.findViewById(R.id.hourstop_applet_next_schedules_bikeonboard_icon_1);
        nextSchedulesBikeOnBoard2 = (ImageView) itemView.findViewById(R.id.hourstop_applet_next_schedules_bikeonboard_icon_2);
        nextSchedulesItl1 = (ImageView) itemView.findViewById(R.id.hourstop_applet_next_schedules_itl_icon_1);
        nextSchedulesItl2 = (ImageView) itemView.findViewById(R.id.hourstop_applet_next_schedules_itl_icon_2);
    }
    
    /**
     * Keeps the animation running only while the icon is visible; hideRealTimeIcon is the
     * counterpart and stops it, so a hidden animation does not keep running.
     */
    private void showRealTimeIcon() {
        this.realtimeIcon.setVisibility(View.VISIBLE);
        this.realtimeAnimation.start();
    }

    private void hideRealTimeIcon() {
        this.realtimeIcon.setVisibility(View.GONE);
        this.realtimeAnimation.stop();
    }
    
    // time type: 1 = real time, 2 = predicted, 0 = theoretical passing time
    private Pair<Integer, Integer> getHoursMinutes(oStopHour stopHour) {
        // -1 stays when the time type is none of 1, 2 or 0, and callers check first >= 0 to fall
        // back to the not-available text; e.g. time type 2 with predicted hours 7 and minutes 5
        // gives (7, 5), which is formatted as 07:05.
        int hours = -1, minutes = -1;

        if (stopHour.getTimeType() == 1) {
            hours = stopHour.getRealTimeHours();
            minutes = stopHour.getRealTimeMinutes();
        } else if (stopHour.getTimeType() == 2) {
            hours = stopHour.getPredictedTimeHours();
            minutes = stopHour.getPredictedTimeMinutes();
        } else if (stopHour.getTimeType() == 0) {
            hours = stopHour.getPassingTimeHours();
            minutes = stopHour.getPassingTimeMinutes();
        }
        return new Pair<Integer, Integer>(Integer.valueOf(hours), Integer.valueOf(minutes));
    }
    
    private void setNextPassingTime(oStopHour stopHour, String na) {
        // Each call restores the large text size first, because the approaching case below shrinks
        // it and the view would otherwise keep the small size on the next update.
        nextPassingTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.applet_next_passing_time_large));
        accessibilityIcon.setVisibility(View.GONE);
        bikeOnBoardIcon.setVisibility(View.GONE);
        itlIcon.setVisibility(View.GONE);
            
        // A null stop hour means no passing time is known: the not-available text shows alone,
        // without unit or real-time icon, and the three icons stay hidden from the reset above.
        if (stopHour == null) {
            nextPassingTime.setText(na);
            hideRealTimeIcon();
            nextPassingTimeUnit.setVisibility(View.GONE);
        } else {
            int deltaMin = stopHour.getDiffMinTime();
            // -1 marks a missing minute delta. With a delta under 1, e.g. 0, the approaching text
            // replaces the number at normal size; with a delta of 12 the view shows 12 followed by
            // the minutes unit.
            if (deltaMin != -1) {
                if (deltaMin < 1) {
                    nextPassingTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.applet_next_passing_time_normal));
                    nextPassingTime.setText(context.getString(R.string.pttransit_applet_approaching));
                    nextPassingTimeUnit.setVisibility(View.GONE);
                } else {
                    nextPassingTime.setText(deltaMin+"");
                    nextPassingTimeUnit.setVisibility(View.VISIBLE);
                    nextPassingTimeUnit.setText(context.getString(R.string.pttransit_applet_min));
                }
            } else {
                // Without a delta, the clock time is shown with no unit, e.g. 08:30, or the
                // not-available text when getHoursMinutes returned -1.
                nextPassingTimeUnit.setVisibility(View.GONE);
                Pair<Integer, Integer> hm = getHoursMinutes(stopHour);
                nextPassingTime
                        .setText(hm.first >= 0 ? String.format("%02d:%02d", hm.first, hm.second)
                                : na);
            }

            // The real-time icon needs both a displayed value and a real or predicted time type;
            // comparing the text with na covers the case where the clock time could not be read.
            if (!nextPassingTime.getText().toString().equals(na)
                    && (stopHour.getTimeType() == 1 || stopHour.getTimeType() == 2)) {
                showRealTimeIcon();
            } else {
                hideRealTimeIcon();
            }
            if (stopHour.isWheelChairAccess()) {
                accessibilityIcon.setVisibility(View.VISIBLE);
            } else {
                accessibilityIcon.setVisibility(View.GONE);
            }
            if (stopHour.isBikeOnBoard()) {
                bikeOnBoardIcon.setVisibility(View.VISIBLE);
            } else {
                bikeOnBoardIcon.setVisibility(View.GONE);
            }

            // restriction: 1 = drop off only, 2 = boarding only
            if (stopHour.getRestriction() == 1) {
                itlIcon.setVisibility(View.VISIBLE);
                itlIcon.setImageResource(R.drawable.ic_drop_off);
            } else if (stopHour.getRestriction() == 2) {
                itlIcon.setVisibility(View.VISIBLE);
                itlIcon.setImageResource(R.drawable.ic_boarding);
            } else {
                itlIcon.setVisibility(View.GONE);
            }
                
        }
    }
    
    private void setNextPassingTimes(List<oStopHour> stopsHours) {
        // Index 0 is already shown as the main passing time, so the secondary slots only appear
        // when the list has at least two entries; a null or single-entry list also hides the title
        // and separator.
        boolean hasNextPassingTimes = (stopsHours != null && stopsHours.size() > 1);
        int visibility = hasNextPassingTimes ? View.VISIBLE : View.GONE;
        
        // All slot views are hidden before filling, so a slot whose entry is missing, or whose
        // icon flag is false, ends up hidden rather than keeping an earlier state; the branches
        // below only ever turn views on.
        nextSchedules1.setVisibility(View.GONE);
        nextSchedules2.setVisibility(View.GONE);
        nextSchedulesSep.setVisibility(View.GONE);
        nextSchedulesaccessibility1.setVisibility(View.GONE);
        nextSchedulesaccessibility2.setVisibility(View.GONE);
        nextSchedulesRealtime1.setVisibility(View.GONE);
        nextSchedulesRealtime2.setVisibility(View.GONE);
        nextSchedulesBikeOnBoard1.setVisibility(View.GONE);
        nextSchedulesBikeOnBoard2.setVisibility(View.GONE);
        nextSchedulesItl1.setVisibility(View.GONE);
        nextSchedulesItl2.setVisibility(View.GONE);
        
        nextSchedulesTitle.setVisibility(visibility);
        nextSchedulesSeparator.setVisibility(visibility);
        if (hasNextPassingTimes) {
            StringBuilder sbNextPassingTimes = new StringBuilder();;
            // At most indices 1 and 2 are read: with 2 entries only slot 1 fills, and with 5
            // entries slots 1 and 2 fill while the rest are ignored.
            for(int i = 1; i < Math.min(3, stopsHours.size()); i++) {
                oStopHour stopHour = stopsHours.get(i);
                int deltaMin = stopHour.getDiffMinTime();
                // Unlike the main display, a delta of 0 is shown as 0 plus the unit, and an
                // unreadable clock time leaves the slot text empty instead of showing na.
                String sText = "";
                if (deltaMin != -1) {
                    sText = deltaMin+" "+context.getString(R.string.pttransit_applet_min);
                } else {
                    Pair<Integer, Integer> hm = getHoursMinutes(stopHour);
                    if (hm.first >= 0) {
                        sText = String.format("%02d:%02d", hm.first, hm.second);
                    }
                }
                if (i == 1) {
                    nextSchedules1.setText(sText);
                    nextSchedules1.setVisibility(View.VISIBLE);
                    if (stopHour.isWheelChairAccess()) {
                        nextSchedulesaccessibility1.setVisibility(View.VISIBLE);
                    }
                    if (stopHour.isBikeOnBoard()) {
                        nextSchedulesBikeOnBoard1.setVisibility(View.VISIBLE);
                    }
                    if (stopHour.getRestriction() == 1) {
                        nextSchedulesItl1.setVisibility(View.VISIBLE);
                        nextSchedulesItl1.setImageResource(R.drawable.ic_drop_off);
                    } else if (stopHour.getRestriction() == 2) {
                        nextSchedulesItl1.setVisibility(View.VISIBLE);
                        nextSchedulesItl1.setImageResource(R.drawable.ic_boarding);
                    }
                    
                    // Real or predicted time types mark the slot as real time, but only when the
                    // resource flag read in the constructor allows it.
                    if (nextSchedulesRealtimeIcon && ( stopHour.getTimeType() == 1 ||
                    		stopHour.getTimeType() == 2) )
                        nextSchedulesRealtime1.setVisibility(View.VISIBLE);                       
                } else if (i == 2) {
                    nextSchedules2.setText(sText);
                    nextSchedules2.setVisibility(View.VISIBLE);
                    // The separator between the two slots appears only once the second slot has a
                    // value.
                    nextSchedulesSep.setVisibility(View.VISIBLE);
                    if (stopHour.isWheelChairAccess()) {
                        nextSchedulesaccessibility2.setVisibility(View.VISIBLE);
                    }
                    if (stopHour.isBikeOnBoard()) {
                        nextSchedulesBikeOnBoard2.setVisibility(View.VISIBLE);
                    }
                    if (stopHour.getRestriction() == 1) {
                        nextSchedulesItl2.setVisibility(View.VISIBLE);
                        nextSchedulesItl2.setImageResource(R.drawable.ic_drop_off);
                    } else if (stopHour.getRestriction() == 2) {
                        nextSchedulesItl2.setVisibility(View.VISIBLE);
                        nextSchedulesItl2.setImageResource(R.drawable.ic_boarding);
                    }
                    if (nextSchedulesRealtimeIcon && ( stopHour.getTimeType() == 1 ||
                    		stopHour.getTimeType() == 2) )
                        nextSchedulesRealtime2.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    
    /**
     * The two panels share the row by weight. Refreshing gives 0.7 to availability and 0.3 to the
     * refreshing panel; otherwise they get 1 and 0, so the refreshing panel takes no width.
     * Setting the params again is what makes each view pick up its new weight.
     */
    void enableRefreshingMode(boolean enable) {
        LinearLayout.LayoutParams availabilityParams = (LinearLayout.LayoutParams) this.availabilityPanel
                .getLayoutParams();
        availabilityParams.weight = enable ? 0.7f : 1f;
        this.availabilityPanel.setLayoutParams(availabilityParams);

        LinearLayout.LayoutParams refreshingParams = (LinearLayout.LayoutParams) this.refreshingPanel
                .getLayoutParams();
        refreshingParams.weight = enable ? 0.3f : 0;
        this.refreshingPanel.setLayoutParams(refreshingParams);
        
        // INVISIBLE rather than GONE keeps the time's space in the layout while refreshing, so the
        // row does not shift.
        this.nextPassingTime.setVisibility(enable ? View.INVISIBLE : View.VISIBLE);
    }
    
    @Override
    public void update(IApplet applet) {
        super.update(applet);
        // Any other data type skips all binding and only triggers the invalidation at the end.
        if (applet.getData() instanceof PTTransitData) {
            PTTransitData remoteData = (PTTransitData) applet.getData();
            final String na = context.getString(R.string.applet_data_notavailable);
            // A line without a mode picture, or no line at all, gives 0, which clears the mode
            // icon; the disruption badge is only set when a picture exists, and it reads the line
            // id.
            int resId = remoteData.getLine() != null ? Picture.getPictureByTransportModeById(context, remoteData.getLine().getTransportModeId(), true) : 0;
            
            if (resId > 0) {
                trMode.setImageResource(resId);
                Tools.setBadgeDisruption(context, remoteData.getLine().getId(), trMode, "", "", badge);
            } else {
                trMode.setImageDrawable(null);
            }
            
            // A missing stop or an empty stop name falls back to the not-available text.
            stopName.setText(
                    (remoteData.getStop() != null && !TextUtils.isEmpty(remoteData.getStop().getName())) ?
                    remoteData.getStop().getName() : na);

            // Both the project flag and a line are needed; otherwise the line number keeps its
            // layout styling and the panel background is left unchanged.
            if (context.getResources().getBoolean(R.bool.specific_project_line_macaroon_activated)
                    && remoteData.getLine() != null) {
                LineMacaroonManager.loadLineMacaroonOnView(lineNumber, remoteData.getLine());
                lineNumberPanel.setBackgroundColor(LineMacaroonManager.getTCLineMacaroonBackgroundColorByLineId(remoteData.getLine().getId()));
            }

            // montrer le nom du réseau
            if (context.getResources().getBoolean(
                    R.bool.specific_project_show_network_name_on_applet)) {
                // The header background follows the optional network container: the flat-bottom
                // variant when the container exists, the regular one when it was not found.
                if (networkContainer != null) {
                    networkContainer.setVisibility(View.VISIBLE);
                    transportHeader.setBackground(context.getResources().getDrawable(R.drawable.custom_grey_background_flat_bottom_layout));
                }
                else {
                    transportHeader.setBackground(context.getResources().getDrawable(R.drawable.custom_grey_background_layout));
                }

                if (networkName != null) {
                    networkName.setText((remoteData.getNetwork() != null && !TextUtils
                            .isEmpty(remoteData.getNetwork().getName())) ? remoteData.getNetwork().getName() : na);
                }
            }

            // The line number panel hides when there is no line or the number is empty; e.g. a
            // line numbered 42 keeps it visible, unless the network rule below hides it.
            int visibility = (remoteData == null || remoteData.getLine() == null
                    || remoteData.getLine().getNumber() == null || remoteData.getLine().getNumber().length() == 0) ? View.GONE
                    : View.VISIBLE;
            // cacher pour le réseau sncf
            if (context.getResources().getBoolean(
                    R.bool.specific_project_line_macaroon_sncf_activated)
                    && remoteData != null	
                    && remoteData.getLine() != null
                    && remoteData.getLine().getNetworkId() == context.getResources().getInteger(R.integer.specific_network_sncf_id))
                visibility = View.GONE;

            // The not-available text is set first and replaced only by a non-empty line number, so
            // even a hidden panel holds a defined text.
            lineNumberPanel.setVisibility(visibility);
            lineNumber.setVisibility(visibility);
            lineNumber.setText(na);
            if (remoteData != null && remoteData.getLine() != null
                    && remoteData.getLine().getNumber() != null
                    && !TextUtils.isEmpty(remoteData.getLine().getNumber())) {
                lineNumber.setText(remoteData.getLine().getNumber());
            }
            
            // Only READY fills direction and times; every other status, including ones not listed,
            // reaches the reset block after the switch.
            switch (applet.getDataStatus()) {
            case READY:
                enableRefreshingMode(false);

                String _direction = null;
                // Direction comes from the first stop hour by priority: its last stop name when
                // the last stop id is positive, then its direction name, then the direction object
                // of the data.
                if (!remoteData.getStopHours().isEmpty()) {
                    oStopHour stopHour = remoteData.getStopHours().get(0);
                    if (stopHour.getLastStopId() > 0 && !TextUtils.isEmpty(stopHour.getLastStopName())) {
                        _direction = stopHour.getLastStopName();
                    } else if (!TextUtils.isEmpty(stopHour.getDirectionName())) {
                        _direction = stopHour.getDirectionName();
                    } else if (remoteData.getDirection() != null
                            && !TextUtils.isEmpty(remoteData.getDirection().getName())) {
                        _direction = remoteData.getDirection().getName();
                    }

                    setNextPassingTime(stopHour, na);
                    setNextPassingTimes(remoteData.getStopHours());
                } else {
                    setNextPassingTime(null, na);
                    setNextPassingTimes(null);
                    Logger.getLogger().d(TAG, "No passing times for: "+applet.getSignature());
                }

                // Direction is still null when the list is empty or no source above had a name;
                // the data's direction is tried, otherwise na is shown and the miss is logged.
                if (_direction == null) {
                    if (remoteData.getDirection() != null
                            && !TextUtils.isEmpty(remoteData.getDirection().getName())) {
                        _direction = remoteData.getDirection().getName();
                    } else {
                        _direction = na;
                        Logger.getLogger().d(TAG, "Direction not found for: "+applet.getSignature());
                    }
                }
                direction.setText(_direction);
                break;

            case INVALID:
                enableRefreshingMode(false);
                // INVALID also leaves refreshing mode, so the time view becomes visible again and
                // shows the na set in the reset block.
                break;

            case REFRESHING:
                enableRefreshingMode(true);
                break;

            default:
                break;
            }
            
            // Non-READY statuses blank the card to na and hide the real-time, accessibility, bike
            // and itl icons and the schedule separator, whatever was shown before.
            if (applet.getDataStatus() != IApplet.DataStatus.READY) {
                direction.setText(na);
                nextPassingTime.setText(na);
                nextPassingTimeUnit.setVisibility(View.GONE);
                hideRealTimeIcon();
                nextSchedules1.setText(null);
                nextSchedules2.setText(null);
                nextSchedulesSep.setVisibility(View.GONE);
                nextSchedulesaccessibility1.setVisibility(View.GONE);
                nextSchedulesaccessibility2.setVisibility(View.GONE);
                nextSchedulesRealtime1.setVisibility(View.GONE);
                nextSchedulesRealtime2.setVisibility(View.GONE);
                accessibilityIcon.setVisibility(View.GONE);
                nextSchedulesBikeOnBoard1.setVisibility(View.GONE);
                nextSchedulesBikeOnBoard2.setVisibility(View.GONE);
                bikeOnBoardIcon.setVisibility(View.GONE);
                itlIcon.setVisibility(View.GONE);
                nextSchedulesItl1.setVisibility(View.GONE);
                nextSchedulesItl2.setVisibility(View.GONE);
            }
        }
        
        // Invalidating and requesting layout on the line number, its panel and the parent lets
        // size changes from the new text or macaroon resize the row; this runs for every data
        // type.
        if (lineNumber != null) {
	        lineNumber.invalidate();
	        lineNumber.requestLayout();
        }
        
        if (lineNumberPanel != null) {
	        lineNumberPanel.invalidate();
	        lineNumberPanel.requestLayout();
        }
        
        if (vParent != null) {
        	vParent.invalidate();
        	vParent.requestLayout();
        }
    }
}
