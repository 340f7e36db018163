/*
 * Binds each section of a detailed journey to one row of a list. getView reads the section at the
 * row's position from Infos and resolves departure and arrival labels through DB lookups chosen by
 * endpoint type. It then fills line, mode, price, distance, duration, times, realtime icons, an
 * optional elevation chart and a progress column drawn from circles and lines. The progress column
 * follows elapsed time, or, in tracking mode, distance travelled against the summed distances of
 * the sections up to the row. Row state passes between methods through instance fields (the
 * realtime icon views and animations, linenum, transporterName), so the helpers that read them
 * must run inside the getView that set them. Row clicks open a popup menu or the journey map, and
 * menu items start an alarm, line schedules, stop details or the map from context, which the code
 * casts to Activity.
 */
package fr.ixsator.android_v2.itinisere.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.readystatesoftware.viewbadger.BadgeView;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.accessibility.AccessibilityHelper;
import fr.ixsator.android_v2.accessibility.InputMethodHelper;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.hour.HourLineSensActivity;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.itinisere.map.StopDetailsActivity;
import fr.ixsator.android_v2.itinisere.tool.XYMarkerView;
import fr.ixsator.android_v2.journey.JourneyMapActivity;
import fr.ixsator.android_v2.journey.JourneyTools;
import fr.ixsator.android_v2.journey.mapsection.SectionType;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroonManager;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oExternalTripPoint;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oJourneyDetailedStep;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Resizer;
import fr.ixsator.android_v2.tool.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.londatiga.android.ActionItem;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds a List<Object> but casts each element it reads to oJourneyDetailedSection. Results of one
 * bind, such as linenum, transporterName and the current realtime views, are kept in adapter
 * fields rather than in the row's holder.
 */
public class JourneyDetailedAdapter extends ArrayAdapter<Object> {

    private static final String TAG = JourneyDetailedAdapter.class.getSimpleName();

    /**
     * Field initializers run after the ArrayAdapter constructor returns, so getContext() already
     * holds the context here. When true, rows swap their realtime icons for the animated drawable
     * and the anim fields are cast from it. When false, those anim fields are never assigned, and
     * every start or stop call on them is guarded by this flag.
     */
    final boolean isRealtimeAnimated = getContext().getResources().getBoolean(R.bool.specific_project_realtime_animation_actived);

    /**
     * Read once from a project boolean in the constructor. It selects between a progress column
     * driven by time or distance and a column left wholly in the to-be-done state.
     */
    private boolean isThermometer = false;
    /**
     * Chooses how the progress column is filled. False measures elapsed time between the section's
     * start and end dates; true measures distance travelled from the last known position. It is
     * changed through setTracking and read on the next bind.
     */
    private boolean isTracking;

    /**
     * Network text for the current row. It is cleared at the start of each bind and set only when
     * the section resolves to a line. generateJourneyDetailsAccessibilityMessage reads it at the
     * end of the same bind.
     */
    private String transporterName = null;

    /**
     * Formats the displayed departure and arrival times with the time_format string in the device
     * locale. It also formats the times spoken by the accessibility message.
     */
    private final SimpleDateFormat dateFormat;

    /**
     * These views belong to whichever row getView bound most recently. They are looked up again on
     * every bind, and the show/hide helpers act on them, so those helpers only affect the intended
     * row while that bind is running.
     */
    private ImageView display_realtime_departure_time, display_realtime_arrival_time;
    private ImageView displayParkingRealTime;
    private ImageView displayBikeStationFreeBikeDepartureRealTime;
    private ImageView displayBikeStationFreePlaceArrivalRealTime;
    private ImageView displayBikeStationFreeBikeArrivalRealTime;
    private ImageView displayBikeStationFreePlaceDepartureRealTime;

    private ImageView ivActionMenu;

    /**
     * Sections shown by the adapter, read by position in getView, the popup menu listener and
     * callMap. ArrayAdapter keeps the list object passed to its constructor, so at first this
     * field and the adapter's own contents are the same list.
     */
    private List<Object> Infos;

    /**
     * Line label chosen for the current row, or null when the section has no line. It is reset on
     * every bind.
     */
    private String linenum;

    /**
     * Animations taken from the realtime icons of the row being bound. They are assigned only when
     * isRealtimeAnimated is true.
     */
    private AnimationDrawable anim_realtime_departure_time, anim_realtime_arrival_time;
    private AnimationDrawable animRealtimeParking;
    private AnimationDrawable animRealtimeFreeBikeBikeStationDeparture;
    private AnimationDrawable animRealtimeFreePlaceBikeStationDeparture;
    private AnimationDrawable animRealtimeFreeBikeBikeStationArrival;
    private AnimationDrawable animRealtimeFreePlaceBikeStationArrival;

    private ActionItem favoriteItem = null;
    private ActionItem saveItem = null;
    private ActionItem trackingItem = null;
    private ActionItem plannedItem = null;
    private ActionItem diagnosticMailItem = null;
    private ActionItem alertItem = null;

    private oUser user = null;
    private oJourney journey = null;
    private oJourneyDetailed journeyDetailed = null;

    private Context context;
    /**
     * Database handle used for every lookup during a bind: cities, stops, streets, places,
     * parkings, bike stations, lines, networks and journeys.
     */
    private SmartmovesDB DB;
    private final LayoutInflater inflator;
    /**
     * When true, endpoints are named from external trip points, with city id -1 and the point's
     * own city name. A section carrying a line name also gets a transient oLine built from that
     * name.
     */
    private boolean externalTripPlanner;

    /**
     * Loaded once and set as backgrounds on many rows. The done and to-be-done pairs color the
     * circles and line segments of the progress column.
     */
    private Drawable drawable_circle_thermometer_done,
            drawable_circle_thermometer_tobedone,
            drawable_line_thermometer_done,
            drawable_line_thermometer_tobedone;

    /**
     * Pixel sizes of the progress column. The circle margin is applied as a negative margin so
     * that circles overlap the neighbouring row, and it also offsets the current-position circle.
     */
    private int dim_tracking_circle_size,
            dim_tracking_circle_margin,
            dim_tracking_line_width,
            dim_tracking_line_marginleft;

    /**
     * Alternating row backgrounds: even positions get the light color and odd positions the dark
     * one, unless an accessibility input method is running.
     */
    private int background_color_light,
            background_color_dark;

    /**
     * Text colors for departure and arrival times, chosen by the section's date type: real for
     * type 1, passing for type 0, predicted for type 2.
     */
    private int color_text_hour_real,
            color_text_hour_passing,
            color_text_hour_predicted;

    private String string_currency;

    /**
     * Free places to show for a realtime departure parking. The value -1 means the parking's
     * current free places are shown instead.
     */
    private final int predictedParkingFreePlaces;

    /**
     * All resources are read once here so getView does not look them up per row. The layout id
     * goes to ArrayAdapter, while getView inflates its own row layout.
     */
    public JourneyDetailedAdapter(Context context, int textViewResourceId, List<Object> infos, boolean isTracking, int predictedParkingFreePlaces) {
        super(context, textViewResourceId, infos);

        Infos = infos;
        this.context = context;
        this.isTracking = isTracking;
        this.predictedParkingFreePlaces = predictedParkingFreePlaces;

        dateFormat = new SimpleDateFormat(context.getString(R.string.time_format), Locale.getDefault());

        DB = G.app.getDB();

        inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        isThermometer = context.getResources().getBoolean(R.bool.specific_project_thermometer);

        externalTripPlanner = context.getResources().getBoolean(R.bool.externalTripPlanner);

        drawable_circle_thermometer_done = context.getResources().getDrawable(R.drawable.circle_thermometer_done);
        drawable_circle_thermometer_tobedone = context.getResources().getDrawable(R.drawable.circle_thermometer_tobedone);
        drawable_line_thermometer_done = context.getResources().getDrawable(R.drawable.line_thermometer_done);
        drawable_line_thermometer_tobedone = context.getResources().getDrawable(R.drawable.line_thermometer_tobedone);

        dim_tracking_circle_size = (int) context.getResources().getDimension(R.dimen.tracking_circle_size);
        dim_tracking_circle_margin = (int) context.getResources().getDimension(R.dimen.tracking_circle_margin);
        dim_tracking_line_width = (int) context.getResources().getDimension(R.dimen.tracking_line_width);
        dim_tracking_line_marginleft = (int) context.getResources().getDimension(R.dimen.tracking_line_marginleft);

        background_color_light = context.getResources().getColor(R.color.background_line_adapter_light);
        background_color_dark = context.getResources().getColor(R.color.background_line_adapter_dark);

        color_text_hour_real = context.getResources().getColor(R.color.text_hour_real);
        color_text_hour_passing = context.getResources().getColor(R.color.text_hour_passing);
        color_text_hour_predicted = context.getResources().getColor(R.color.text_hour_predicted);

        string_currency = context.getResources().getString(R.string.currency);
    }

    /**
     * Binds a section in this order: resolve the holder and realtime views, set the background,
     * hide endpoint extras, build the elevation chart, resolve start and end labels, then fill
     * line or mode details, icons and times, click listeners, the progress column and finally the
     * accessibility message. Every view a bind may change is reset or set explicitly, because
     * recycled rows carry the previous section's state. It returns early, without section data,
     * when position is outside Infos. In tracking mode it also returns early when the section's
     * parent journey is not found.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parentView) {

        // Checked on every bind. When an accessibility input method is running, row backgrounds
        // are made transparent instead of alternating.
        boolean accessibilityMode = InputMethodHelper.accessibilityIMEisRunning(context);
        final int transparentColor = context.getResources().getColor(android.R.color.transparent);

        final ViewHolder holder;
        // This is the standard ViewHolder pattern: views are looked up once per inflated row and
        // stored in the tag; the realtime icon fields are looked up again for recycled rows. The
        // realtime icons are only switched to the animated drawable when
        // the project flag is on. Otherwise their getDrawable is not an AnimationDrawable and the
        // anim fields stay unset.
        if (convertView == null) {
            // Inflated without a parent, so the root element's layout_ attributes from the XML are
            // not applied. The progress views get explicit layout params later in this method.
            convertView = inflator.inflate(R.layout.journeydetailed_display, null);

            if (accessibilityMode) convertView.setBackgroundColor(transparentColor);

            FrameLayout flGlobal = (FrameLayout) convertView.findViewById(R.id.journeydetailed_display_fl_global);
            ImageView IVoptionmenu = (ImageView) convertView.findViewById(R.id.journeydetailed_activity_item_action_menu);
            ImageView IVicon = (ImageView) convertView.findViewById(R.id.journeydetailed_display_iv_icon);
            ImageView IVnetworkicon = (ImageView) convertView.findViewById(R.id.journeydetailed_display_iv_network);
            ImageView IVeventicon = (ImageView) convertView.findViewById(R.id.journeydetailed_display_iv_event);
            TextView TVlinenum = (TextView) convertView.findViewById(R.id.journeydetailed_display_tv_line_number);
            TextView TVdeparturetime = (TextView) convertView.findViewById(R.id.journeydetailed_display_tv_departure_time);
            TextView TVlinenum2 = (TextView) convertView.findViewById(R.id.journeydetailed_display_tv_line_number_2);
            TextView TVlinename = (TextView) convertView.findViewById(R.id.journeydetailed_display_tv_line_name);
            TextView TVinfos = (TextView) convertView.findViewById(R.id.journeydetailed_display_tv_infos);
            TextView TVarrivaltime = (TextView) convertView.findViewById(R.id.journeydetailed_display_tv_arrival_time);
            TextView TVdeparture = (TextView) convertView.findViewById(R.id.journeydetailed_display_tv_departure);
            TextView TVarrival = (TextView) convertView.findViewById(R.id.journeydetailed_display_tv_arrival);
            LinearLayout LLleft = (LinearLayout) convertView.findViewById(R.id.journeydetailed_display_left_ll);
            LinearLayout LLdateextended = (LinearLayout) convertView.findViewById(R.id.journeydetailed_display_front_ll_date_extended);
            LinearLayout LLelevation = (LinearLayout) convertView.findViewById(R.id.journeydetailed_display_front_ll_elevation);
            LineChart lineChartElevation = (LineChart) convertView.findViewById(R.id.journeydetailed_display_front_linechart_elevation);
            RelativeLayout RLfront = (RelativeLayout) convertView.findViewById(R.id.journeydetailed_display_rl_front);
            RelativeLayout RLtracking = (RelativeLayout) convertView.findViewById(R.id.journeydetailed_display_rl_tracking);
            View Vcirclestart = (View) convertView.findViewById(R.id.journeydetailed_display_v_circlestart);
            View Vcircleend = (View) convertView.findViewById(R.id.journeydetailed_display_v_circleend);
            View Vcirclecurrent = (View) convertView.findViewById(R.id.journeydetailed_display_v_circlecurrent);
            View Vlinestart = (View) convertView.findViewById(R.id.journeydetailed_display_v_linestart);
            View Vlinetobedone = (View) convertView.findViewById(R.id.journeydetailed_display_v_line_tobedone);
            View Vwheelchair = (View) convertView.findViewById(R.id.journeydetailed_display_wheelchair_ll);
            View Vbikeonboard = (View) convertView.findViewById(R.id.journeydetailed_display_bikeonboard_ll);
            View VlineInfos = (View) convertView.findViewById(R.id.journeydetailed_display_front_ll_info_line);
            View Vinfos = (View) convertView.findViewById(R.id.journeydetailed_display_front_ll_info);
            View Vnext = (View) convertView.findViewById(R.id.journeydetailed_activity_item_action_next);
            ImageView arrivalParkingIcon = (ImageView) convertView.findViewById(R.id.journeydetailed_display_parking_icon);
            ImageView departureParkingIcon = (ImageView) convertView.findViewById(R.id.journeydetailed_display_departure_parking_icon);
            TextView parkingAvailbility = (TextView) convertView.findViewById(R.id.journeydetailed_display_parking_avaibility);
            LinearLayout parkingInfosLayout = (LinearLayout) convertView.findViewById(R.id.journeydetailed_display_parking_ll);
            TextView parkingPlacesNumber = (TextView) convertView.findViewById(R.id.journeydetailed_display_parking_free_places);

            LinearLayout bikeStationArrivalInfosLayout = (LinearLayout) convertView.findViewById(R.id.journey_detailed_bike_station_rt_infos);
            LinearLayout bikeStationDepartureInfosLayout = (LinearLayout) convertView.findViewById(R.id.journey_detailed_bike_station_departure_rt_infos);
            TextView bikeStationArrivalFreePlaceNumber = (TextView) convertView.findViewById(R.id.journeydetailed_display_bikestation_free_place);
            TextView bikeStationArrivalFreeBikeNumber = (TextView) convertView.findViewById(R.id.journeydetailed_display_bikestation_free_bike);

            TextView bikeStationDepartureFreePlaceNumber = (TextView) convertView.findViewById(R.id.journeydetailed_display_bikestation_departure_free_place);
            TextView bikeStationDepartureFreeBikeNumber = (TextView) convertView.findViewById(R.id.journeydetailed_display_bikestation_departure_free_bike);

            TextView TVduration = (TextView) convertView.findViewById(R.id.journeydetailed_display_tv_duration);
            ImageView IVbikeonboard = (ImageView) convertView.findViewById(R.id.journeydetailed_display_iv_bikeonboard);
            ImageView IVaccessibility = (ImageView) convertView.findViewById(R.id.journeydetailed_display_iv_accessibility);
            // Created once per inflated row and stored in the holder. Recycled rows retarget it to
            // their own icon.
            BadgeView badge = new BadgeView(context, IVicon);

            display_realtime_departure_time = (ImageView) convertView.findViewById(R.id.journeydetailed_display_realtime_departure_time);
            display_realtime_arrival_time = (ImageView) convertView.findViewById(R.id.journeydetailed_display_realtime_arrival_time);
            displayParkingRealTime = (ImageView) convertView.findViewById(R.id.journeydetailed_display_realtime_parking);
            displayBikeStationFreeBikeDepartureRealTime = (ImageView) convertView.findViewById(R.id.journeydetailed_display_realtime_bikestation_departure_free_bike);
            displayBikeStationFreeBikeArrivalRealTime = (ImageView) convertView.findViewById(R.id.journeydetailed_display_realtime_bikestation_free_bike);
            displayBikeStationFreePlaceDepartureRealTime = (ImageView) convertView.findViewById(R.id.journeydetailed_display_realtime_departure_bikestation_free_place);
            displayBikeStationFreePlaceArrivalRealTime = (ImageView) convertView.findViewById(R.id.journeydetailed_display_realtime_bikestation_free_place);

            // Setting the animated resource before reading getDrawable is what makes the casts
            // below valid. The same drawable stays on recycled rows, so the else branch only
            // re-reads it.
            if(isRealtimeAnimated) {
                display_realtime_departure_time.setImageResource(R.drawable.animate_real_time_broadcast);
                display_realtime_arrival_time.setImageResource(R.drawable.animate_real_time_broadcast);
                displayParkingRealTime.setImageResource(R.drawable.animate_real_time_broadcast);
                displayBikeStationFreeBikeDepartureRealTime.setImageResource(R.drawable.animate_real_time_broadcast);
                displayBikeStationFreeBikeArrivalRealTime.setImageResource(R.drawable.animate_real_time_broadcast);
                displayBikeStationFreePlaceDepartureRealTime.setImageResource(R.drawable.animate_real_time_broadcast);
                displayBikeStationFreePlaceArrivalRealTime.setImageResource(R.drawable.animate_real_time_broadcast);

                anim_realtime_departure_time = (AnimationDrawable) display_realtime_departure_time.getDrawable();
                anim_realtime_arrival_time = (AnimationDrawable) display_realtime_arrival_time.getDrawable();
                animRealtimeParking = (AnimationDrawable) displayParkingRealTime.getDrawable();
                animRealtimeFreeBikeBikeStationDeparture = (AnimationDrawable) displayBikeStationFreeBikeDepartureRealTime.getDrawable();
                animRealtimeFreeBikeBikeStationArrival = (AnimationDrawable) displayBikeStationFreeBikeArrivalRealTime.getDrawable();
                animRealtimeFreePlaceBikeStationDeparture = (AnimationDrawable) displayBikeStationFreePlaceDepartureRealTime.getDrawable();
                animRealtimeFreePlaceBikeStationArrival = (AnimationDrawable) displayBikeStationFreePlaceArrivalRealTime.getDrawable();

            }

            holder = new ViewHolder();

            holder.IVoptionmenu = IVoptionmenu;
            holder.flGlobal = flGlobal;
            holder.IVicon = IVicon;
            holder.IVnetworkicon = IVnetworkicon;
            holder.IVeventicon = IVeventicon;
            holder.TVlinenum = TVlinenum;
            holder.TVdeparturetime = TVdeparturetime;
            holder.TVlinenum2 = TVlinenum2;
            holder.TVlinename = TVlinename;
            holder.TVarrivaltime = TVarrivaltime;
            holder.TVdeparture = TVdeparture;
            holder.TVinfos = TVinfos;
            holder.TVarrival = TVarrival;
            holder.LLleft = LLleft;
            holder.LLdateextended = LLdateextended;
            holder.LLelevation = LLelevation;
            holder.lineChartElevation = lineChartElevation;
            holder.RLfront = RLfront;
            holder.RLtracking = RLtracking;
            holder.Vcirclestart = Vcirclestart;
            holder.Vcircleend = Vcircleend;
            holder.Vcirclecurrent = Vcirclecurrent;
            holder.Vlinestart = Vlinestart;
            holder.Vlinetobedone = Vlinetobedone;
            holder.Vwheelchair = Vwheelchair;
            holder.Vbikeonboard = Vbikeonboard;
            holder.VlineInfos = VlineInfos;
            holder.Vinfos = Vinfos;
            holder.badge = badge;
            holder.Vnext = Vnext;
            holder.parkingAvailbility = parkingAvailbility;
            holder.arrivalParkingIcon = arrivalParkingIcon;
            holder.departureParkingIcon = departureParkingIcon;
            holder.parkingInfosLayout = parkingInfosLayout;
            holder.parkingPlacesNumber = parkingPlacesNumber;
            holder.bikeStationArrivalFreeBikeNumber = bikeStationArrivalFreeBikeNumber;
            holder.bikeStationArrivalFreePlaceNumber = bikeStationArrivalFreePlaceNumber;
            holder.bikeStationArrivalInfosLayout = bikeStationArrivalInfosLayout;
            holder.bikeStationDepartureInfosLayout = bikeStationDepartureInfosLayout;
            holder.bikeStationDepartureFreeBikeNumber = bikeStationDepartureFreeBikeNumber;
            holder.bikeStationDepartureFreePlaceNumber = bikeStationDepartureFreePlaceNumber;
            holder.TVduration = TVduration;
            holder.IVbikeonboard = IVbikeonboard;
            holder.IVaccessibility = IVaccessibility;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Retargets the badge on reuse, before any disruption badge is applied further down.
            holder.badge.setTarget(holder.IVicon);

            // These reassign the adapter-wide fields, so they must run before the time switch and
            // the endpoint helpers further down, which read them.
            display_realtime_departure_time = (ImageView) convertView.findViewById(R.id.journeydetailed_display_realtime_departure_time);
            display_realtime_arrival_time = (ImageView) convertView.findViewById(R.id.journeydetailed_display_realtime_arrival_time);
            displayParkingRealTime = (ImageView) convertView.findViewById(R.id.journeydetailed_display_realtime_parking);
            displayBikeStationFreeBikeDepartureRealTime = (ImageView) convertView.findViewById(R.id.journeydetailed_display_realtime_bikestation_departure_free_bike);
            displayBikeStationFreeBikeArrivalRealTime = (ImageView) convertView.findViewById(R.id.journeydetailed_display_realtime_bikestation_free_bike);
            displayBikeStationFreePlaceDepartureRealTime = (ImageView) convertView.findViewById(R.id.journeydetailed_display_realtime_departure_bikestation_free_place);
            displayBikeStationFreePlaceArrivalRealTime = (ImageView) convertView.findViewById(R.id.journeydetailed_display_realtime_bikestation_free_place);

            if(isRealtimeAnimated) {
                anim_realtime_departure_time = (AnimationDrawable) display_realtime_departure_time.getDrawable();
                anim_realtime_arrival_time = (AnimationDrawable) display_realtime_arrival_time.getDrawable();
                animRealtimeParking = (AnimationDrawable) displayParkingRealTime.getDrawable();
                animRealtimeFreeBikeBikeStationDeparture = (AnimationDrawable) displayBikeStationFreeBikeDepartureRealTime.getDrawable();
                animRealtimeFreeBikeBikeStationArrival = (AnimationDrawable) displayBikeStationFreeBikeArrivalRealTime.getDrawable();
                animRealtimeFreePlaceBikeStationDeparture = (AnimationDrawable) displayBikeStationFreePlaceDepartureRealTime.getDrawable();
                animRealtimeFreePlaceBikeStationArrival = (AnimationDrawable) displayBikeStationFreePlaceArrivalRealTime.getDrawable();
            }
        }

        // Example: positions 0, 2 and 4 get background_color_light, while 1, 3 and 5 get
        // background_color_dark. The color is set before the range check below, so even a row left
        // without data has a defined background.
        if (!accessibilityMode) {
            if (position % 2 == 0)
                holder.RLfront.setBackgroundColor(background_color_light);
            else
                holder.RLfront.setBackgroundColor(background_color_dark);
        } else holder.RLfront.setBackgroundColor(transparentColor);

        // Returns the row with only its background set when the list is empty or the position is
        // past its end.
        if (Infos.size() == 0 || position >= Infos.size())
            return convertView;

        // Each element must be an oJourneyDetailedSection; any other type in the list throws
        // ClassCastException here.
        final oJourneyDetailedSection journeyDetailedSection = (oJourneyDetailedSection) Infos.get(position);

        String sEndExtra = "";
        String startLongitude = null;
        String startLatitude = null;
        String endLongitude = null;
        String endLatitude = null;

        final String trMode = journeyDetailedSection.getTransportMode();

        // Endpoint extras are hidden first because the start and end helpers below only switch
        // them on. Without this, a recycled row would keep the parking or bike station details of
        // its previous section.
        holder.parkingInfosLayout.setVisibility(View.GONE);
        holder.arrivalParkingIcon.setVisibility(View.GONE);

        holder.bikeStationArrivalInfosLayout.setVisibility(View.GONE);
        holder.bikeStationDepartureInfosLayout.setVisibility(View.GONE);
        holder.departureParkingIcon.setVisibility(View.GONE);

        // Elevation chart
        if (journeyDetailedSection.isElevated() && journeyDetailedSection.getSteps() != null && !journeyDetailedSection.getSteps().isEmpty()) {

            holder.LLelevation.setVisibility(View.VISIBLE);

            // A new marker is created on every bind, so the chart on a recycled row never keeps
            // the previous section's marker. Drag, scale and pinch zoom are turned off, leaving
            // tap highlighting as the only chart interaction.
            XYMarkerView marker = new XYMarkerView(context, R.layout.mpandroidchart_custom_marker);
            holder.lineChartElevation.setMarkerView(marker);
            holder.lineChartElevation.getDescription().setEnabled(false);
            holder.lineChartElevation.setDragEnabled(false);
            holder.lineChartElevation.setScaleEnabled(false);
            holder.lineChartElevation.setPinchZoom(false);

            // Points use cumulative distance as x and elevation as y. Example: steps (start 200,
            // end 250, distance 300) and (end 220, distance 500) give (0,200), (300,250),
            // (800,220). Only the first step contributes its start elevation.
            ArrayList<Entry> values = new ArrayList<>();
            List<oJourneyDetailedStep> steps = journeyDetailedSection.getSteps();
            int cumuledDistance = 0;
            int minY = Integer.MAX_VALUE;
            int maxY = Integer.MIN_VALUE;
            for (int iStep = 0; iStep < steps.size(); iStep++) {
                oJourneyDetailedStep step = steps.get(iStep);
                if (iStep == 0) {
                    values.add(new Entry(0, step.getElevationStart()));
                    if (step.getElevationStart() < minY)
                        minY = step.getElevationStart();
                    if (step.getElevationStart() > maxY)
                        maxY = step.getElevationStart();
                }
                cumuledDistance += step.getElevationDistance();
                values.add(new Entry(cumuledDistance, step.getElevationEnd()));
                if (step.getElevationEnd() < minY)
                    minY = step.getElevationEnd();
                if (step.getElevationEnd() > maxY)
                    maxY = step.getElevationEnd();
            }
            LineDataSet set = new LineDataSet(values, "");
            set.setDrawIcons(false);
            set.setLineWidth(3f);
            set.setColor(context.getResources().getColor(R.color.app));
            set.setHighLightColor(context.getResources().getColor(R.color.app));
            set.setHighlightEnabled(true);
            set.setFillColor(context.getResources().getColor(R.color.app));
            set.setFillAlpha(90);
            set.setDrawFilled(true);
            set.setDrawValues(false);
            set.setDrawCircles(false);
            set.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set);

            LineData data = new LineData(dataSets);
            holder.lineChartElevation.setData(data);

            Legend legend = holder.lineChartElevation.getLegend();
            legend.setEnabled(false);

            holder.lineChartElevation.getAxisLeft().setEnabled(true);
            holder.lineChartElevation.getAxisLeft().setDrawGridLines(false);
            holder.lineChartElevation.getAxisLeft().setDrawZeroLine(true);
            holder.lineChartElevation.getAxisLeft().setDrawLabels(true);
            // The top of the left axis is the highest elevation plus 30 percent, rounded: a
            // maximum of 250 gives 250 + 75 = 325. The bottom is fixed at 0, so the curve is drawn
            // against zero rather than against the lowest point.
            holder.lineChartElevation.getAxisLeft().setAxisMaximum(maxY + Math.round(maxY * 0.3));
            holder.lineChartElevation.getAxisLeft().setAxisMinimum(0f);
            // Forcing exactly two labels places them at the axis bottom and top.
            holder.lineChartElevation.getAxisLeft().setLabelCount(2, true);

            holder.lineChartElevation.getAxisRight().setEnabled(true);
            holder.lineChartElevation.getAxisRight().setDrawGridLines(false);
            holder.lineChartElevation.getAxisRight().setDrawLabels(false);

            holder.lineChartElevation.getXAxis().setEnabled(true);
            holder.lineChartElevation.getXAxis().setDrawGridLines(false);
            holder.lineChartElevation.getXAxis().setDrawAxisLine(true);
            holder.lineChartElevation.getXAxis().setDrawLabels(false);

            holder.lineChartElevation.setHighlightPerTapEnabled(true);
            // The x-axis animation replays on every bind of an elevated section, including
            // recycled rows.
            holder.lineChartElevation.animateX(1000);
        } else
            holder.LLelevation.setVisibility(View.GONE);

        // The step coordinates are only used to label an unnamed start or end. They stay null when
        // the section has no steps, and the label then falls back to the unknown-street text.
        if (journeyDetailedSection != null && journeyDetailedSection.getSteps() != null && !journeyDetailedSection.getSteps().isEmpty()) {
            // Coordinates come from the first step's start and the last step's end; a section with
            // one step uses that step for both.
            int lastStep = journeyDetailedSection.getSteps().size() - 1;
            startLatitude = journeyDetailedSection.getSteps().get(0).getStartLatitude();
            endLatitude = journeyDetailedSection.getSteps().get(lastStep).getEndLatitude();
            startLongitude = journeyDetailedSection.getSteps().get(0).getStartLongitude();
            endLongitude = journeyDetailedSection.getSteps().get(lastStep).getEndLongitude();
        }
        // Besides returning the start name data, this call may show the departure parking icon and
        // the bike station realtime layout and start their animations. It must therefore run after
        // those views were hidden above.
        StartNameObject startNameObject = getStartNameObjectAndSetUi(journeyDetailedSection, holder, trMode);

        int nStartCityId = startNameObject.cityId;
        String sStartCity = startNameObject.cityName;
        String sStartName = startNameObject.name;
        String sStartExtra = startNameObject.startExtra;
        // The city name carried by the name object is replaced whenever DB knows the city id.
        // Objects built from DB records carry an empty city name and rely on this lookup. External
        // trip points pass -1 and keep their own city name unless a city with that id is found.
        oCity oStartCi = (oCity) DB.getCity(nStartCityId);
        if (oStartCi != null)
            sStartCity = oStartCi.getName();
        // Turns an ARGB color into CSS hex by dropping the alpha byte: 0xFF808080 becomes
        // "ff808080" and then "#808080".
        String sColorGrey = "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.text_grey)).substring(2);
        String sStepStart;
        // Example: name Gare and city Nord give a bold Gare followed by " (Nord)" in grey, then
        // sStartExtra, which may hold parking free places on a new line. An empty name switches to
        // the coordinate or unknown-street label instead.
        if (sStartName != null && sStartName.length() > 0)
            sStepStart = "<b>" + sStartName + "</b><font color=\"" + sColorGrey + "\"> (" + sStartCity + ")</font>" + sStartExtra;
        else
            sStepStart = getNameForUnknowStreet(startLatitude, startLongitude, context);
        holder.TVdeparture.setText(Html.fromHtml(sStepStart));

        // set content description correctly
        int transportDescription = SectionType.fromName(trMode).getLabel();
        // A positive label id from SectionType is a string resource spoken before the label, so
        // screen readers hear the mode first. Zero or less falls back to the label text alone.
        if (transportDescription > 0) holder.TVdeparture.setContentDescription(context.getString(transportDescription) + " " + holder.TVdeparture.getText());
        else holder.TVdeparture.setContentDescription(holder.TVdeparture.getText());

        // Like the start call, this may show the arrival parking icon, the parking free places or
        // the bike station arrival counts.
        EndNameObject endNameObject = getEndNameObjectAndSetUi(journeyDetailedSection, holder, trMode);

        int nEndCityId = endNameObject.cityId;
        String sEndCity = endNameObject.cityName;
        String sEndName = endNameObject.name;

        // The end label follows the same city lookup and HTML format as the start, with sEndExtra
        // appended in the same place.
        oCity oEndCi = (oCity) DB.getCity(nEndCityId);
        if (oEndCi != null)
            sEndCity = oEndCi.getName();
        String sStepEnd;
        if (sEndName != null && sEndName.length() > 0)
            sStepEnd = "<b>" + sEndName + "</b><font color=\"" + sColorGrey + "\"> (" + sEndCity + ")</font>" + sEndExtra;
        else
            sStepEnd = getNameForUnknowStreet(endLatitude, endLongitude, context);
        holder.TVarrival.setText(Html.fromHtml(sStepEnd));

        // The line is looked up by the section's line id. A null result sends the section to the
        // mode branches below instead of the line branch.
        oLine oL = (oLine) DB.getLine(journeyDetailedSection.getLineId());
        // With the external planner flag on, a section carrying a line name replaces the DB line
        // with a transient one built from the section's name and number. That line has id 0, and
        // the disruption badge later receives that id.
        if (externalTripPlanner && journeyDetailedSection.getLineName() != null && journeyDetailedSection.getLineName().length() > 0) {
            oL = new oLine();
            oL.setId(0);
            oL.setName(journeyDetailedSection.getLineName());
            oL.setNumber(journeyDetailedSection.getLineNumber());
        }

        // Resets every optional line view before the branches below. The line branch and the TOD
        // and CAR_POOL branches each turn back on only what they use.
        holder.IVnetworkicon.setVisibility(View.GONE);
        holder.IVeventicon.setVisibility(View.GONE);
        holder.TVlinenum.setVisibility(View.GONE);
        holder.Vwheelchair.setVisibility(View.GONE);
        holder.Vbikeonboard.setVisibility(View.GONE);
        holder.VlineInfos.setVisibility(View.GONE);
        holder.TVlinenum2.setVisibility(View.VISIBLE);
        holder.TVduration.setVisibility(View.GONE);

        // Undoes the larger, bold, clickable name that a car pool section with a provider URL may
        // have left on this recycled row.
        holder.TVlinename.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        holder.TVlinename.setTypeface(null, Typeface.NORMAL);
        holder.TVlinename.setOnClickListener(null);
        holder.TVlinename.setClickable(false);

        // Infos: direction, price, network, distance
        String infos = "";
        // Both fields are cleared here so a row without a line never speaks the previous row's
        // line number or network in its accessibility message.
        linenum = null;
        transporterName = null;

        if (oL != null) {
            transporterName = null;
            // Network text has two sources. With the transporter flag on, it is the operated_by
            // string plus the network name, with an optional network icon. Otherwise, if the
            // applet flag is on, it is the bare network name. The second source applies only when
            // the first flag is off.
            oNetwork network = (oNetwork) DB.getNetwork(oL.getNetworkId());
            boolean hasNetworkIcon = context.getResources().getBoolean(R.bool.specific_project_journey_detailed_show_transporter);

            if(hasNetworkIcon && network != null) {
                transporterName = context.getString(R.string.journeydetailed_display_operated_by) + network.getName();
                int networkPic = Picture.getPictureByNetwork(context, oL.getNetworkId());
                if(networkPic > 0) {
                    holder.IVnetworkicon.setImageResource(networkPic);
                    holder.IVnetworkicon.setVisibility(View.VISIBLE);
                }
            }

            if (context.getResources().getBoolean(R.bool.specific_project_show_network_name_on_applet) && (!hasNetworkIcon)) {
                if (network != null && !TextUtils.isEmpty(network.getName())) {
                    transporterName = network.getName();
                }
            }

            // The event icon shows when either the line or the section is flagged as a city event.
            // The log line records which line triggered it.
            if (oL.isCityEventLine() || journeyDetailedSection.isCityEventSection()) {
                holder.IVeventicon.setVisibility(View.VISIBLE);
                Logger.getLogger().d(TAG, oL.getNumber() + "/" + oL.getName() + " is city event");
            }

            // Direction text starts with the up_to string and appends, in order of preference: the
            // last stop name when its id is positive, the section's destination when not empty, or
            // the name of the line direction found in DB. If none applies, only the prefix
            // remains.
            String lastStopName = context.getString(R.string.journeydetailed_activity_direction_up_to);
            if (journeyDetailedSection.getLastStopId() > 0) {
                lastStopName = lastStopName + journeyDetailedSection.getLastStopName();
            } else if (!StringUtils.isEmpty(journeyDetailedSection.getDestination())) {
                lastStopName = lastStopName + journeyDetailedSection.getDestination();
            } else {
                oLineSens lineSens = (oLineSens) DB.getLineSensBySens(journeyDetailedSection.getLineId(), journeyDetailedSection.getDirection());
                if (lineSens != null) {
                    lastStopName = lastStopName + lineSens.getName();
                }
            }

            // Line label choice: for a train line with the train flag on, the section's activity
            // code. Otherwise, with the general flag on, the activity code unless it is empty, in
            // which case the line number. Otherwise, the line number.
            boolean isTrainLine = JourneyTools.isTrainLine(DB, oL);
            if (context.getResources().getBoolean(R.bool.specific_project_journey_use_codeactivity_instead_of_line_number_for_train) && isTrainLine) {
                linenum = journeyDetailedSection.getCodeActivity();
            } else {
                if (context.getResources().getBoolean(R.bool.specific_project_journey_use_codeactivity_instead_of_line_number)) {
                    if (StringUtils.isEmpty(journeyDetailedSection.getCodeActivity())) {
                        linenum = oL.getNumber();
                    } else {
                        linenum = journeyDetailedSection.getCodeActivity();
                    }
                } else {
                    linenum = oL.getNumber();
                }
            }
            
            if (linenum.length() > 0) {
                if (context.getResources().getBoolean(R.bool.specific_project_line_macaroon_activated)) {
                    LineMacaroonManager.loadLineMacaroonOnView(holder.TVlinenum2, oL);
                }
                // Train lines show the label through the train format string, both as text and
                // spoken. Other lines show the raw label and speak it through the line format
                // string.
                if (isTrainLine) {
                    holder.TVlinenum2.setText(context.getString(R.string.journeysynthesis_activity_result_line_for_train, linenum));
                    holder.TVlinenum2.setContentDescription(context.getString(R.string.journeysynthesis_activity_result_line_for_train, linenum));
                } else {
                    holder.TVlinenum2.setText(linenum);
                    holder.TVlinenum2.setContentDescription(context.getString(R.string.journeysynthesis_activity_result_line, linenum));
                }
                if (context.getResources().getBoolean(R.bool.specific_project_journey_detailed_show_line_number)) {
                    if (context.getResources().getBoolean(R.bool.specific_project_line_macaroon_activated)) {
                        LineMacaroonManager.loadLineMacaroonOnView(holder.TVlinenum, oL);
                    }
                    holder.TVlinenum.setText(linenum);
                    holder.TVlinenum.setVisibility(View.VISIBLE);
                    //since the line number becomes visible, we don't want it to be repeated by soundtalkBack
                    holder.TVlinenum.setContentDescription("");
                }
            } else if (isTrainLine) {
                // An empty label on a train line falls back to the activity code in the train
                // format; any other line gets an empty second number.
                linenum = journeyDetailedSection.getCodeActivity();
                holder.TVlinenum2.setText(context.getString(R.string.journeysynthesis_activity_result_line_for_train, linenum));
                holder.TVlinenum2.setContentDescription(context.getString(R.string.journeysynthesis_activity_result_line_for_train, linenum));
            } else {
                holder.TVlinenum2.setText("");
                holder.TVlinenum2.setContentDescription("");
            }
            // The line name and the info block show whenever a line was resolved, whether or not
            // it has a label.
            holder.TVlinename.setText(oL.getName());
            holder.VlineInfos.setVisibility(View.VISIBLE);


            String sNetworkColor = "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.network_name_color)).substring(2);
            String s = "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.moovizy_journey_duration)).substring(2);

            // Info lines are HTML joined with <br>, and the first entry has no separator. The
            // order here is direction, price, network.
            if (!TextUtils.isEmpty(lastStopName)) {
                infos += (infos.isEmpty() ? "" : "<br>") + "<b><font color=\"" + sColorGrey + "\">" + lastStopName + "</font></b>";
            }

            // A price shows only when the app allows prices and the text parses to a positive
            // number. Example: "2.5" becomes 2.50 followed by the currency string, using the
            // decimal separator of the default locale.
            if (G.app.showPrice()) {
                if (journeyDetailedSection.getPrice() != null && Double.parseDouble(journeyDetailedSection.getPrice()) > 0) {
                    Double dPrice = Double.parseDouble(journeyDetailedSection.getPrice());
                    infos += (infos.isEmpty() ? "" : "<br>") + "<b>" + String.format("%.2f", dPrice) + string_currency + "</b>";
                }
            }

            if (!TextUtils.isEmpty(transporterName)) {
                infos += (infos.isEmpty() ? "" : "<br>") + "<b><font color=\"" + sNetworkColor + "\">" + transporterName + "</font></b>";
            }

            String sDuration = "";

            // A negative duration leaves the text empty; 12 gives the min-unit string formatted
            // with "12".
            int durationMin = journeyDetailedSection.getDuration();
            if (durationMin >= 0) {
                sDuration = context.getString(R.string.journeysynthesis_activity_result_span_unit_min, String.valueOf(durationMin));
            }
            if (!TextUtils.isEmpty(sDuration)) {
            }
            holder.TVduration.setText(sDuration);
            holder.TVduration.setVisibility(View.VISIBLE);

        } else if (trMode.compareTo("WALK") == 0 || trMode.compareTo("BICYCLE") == 0 || trMode.compareTo("PRIVATE_VEHICLE") == 0) {

            if (G.app.showPrice()) {
                if (journeyDetailedSection.getPrice() != null && Double.parseDouble(journeyDetailedSection.getPrice()) > 0) {
                    Double dPrice = Double.parseDouble(journeyDetailedSection.getPrice());
                    infos += (infos.isEmpty() ? "" : "<br>") + "<b>" + String.format("%.2f", dPrice) + string_currency + "</b>";
                }
            }

            // Distances of 1000 m or more are shown in km with one decimal, so 1530 becomes 1.5km.
            // Shorter distances are shown in whole metres, such as 800m. The description is never
            // empty, so the distance line is always added for these modes.
            int distance = journeyDetailedSection.getDistance();
            String sDescription = "";
            if (distance >= 1000) {
                double dDistance = distance;
                dDistance = dDistance / 1000;
                String sDistance = String.format("%.1f", dDistance);
                sDescription += sDistance + "km";
            } else {
                sDescription += Integer.toString(distance) + "m";
            }
            if (!TextUtils.isEmpty(sDescription))
                infos += (infos.isEmpty() ? "" : "<br>") + "<b><font color=\"" + sColorGrey + "\">" + sDescription + "</font></b>";

            String sDuration = "";

            int durationMin = journeyDetailedSection.getDuration();
            if (durationMin >= 0) {
                sDuration = context.getString(R.string.journeysynthesis_activity_result_span_unit_min, String.valueOf(durationMin));
            }
            if (!TextUtils.isEmpty(sDuration)) {
            }
            holder.TVduration.setText(sDuration);

        } else if (trMode.compareTo("TOD") == 0) {

            // TOD sections show their tad name in place of a line name, with the second number
            // hidden. Without a name, the line area stays hidden from the reset above.
            if (journeyDetailedSection.getTadName() != null && journeyDetailedSection.getTadName().length() > 0) {
                holder.TVlinename.setText(journeyDetailedSection.getTadName());
                holder.TVlinenum2.setText("");
                holder.TVlinenum2.setVisibility(View.GONE);
                holder.VlineInfos.setVisibility(View.VISIBLE);
            }

        } else if (trMode.compareTo("CAR_POOL") == 0) {

            // Car pool rows replace the DB-derived endpoint labels with the section's raw start
            // and end names as plain text, so no city or extras appear.
            holder.TVdeparture.setText(journeyDetailedSection.getStartName());
            holder.TVarrival.setText(journeyDetailedSection.getEndName());

            if (journeyDetailedSection.getCovpProviderName() != null && journeyDetailedSection.getCovpProviderName().length() > 0) {
                holder.TVlinename.setText(journeyDetailedSection.getCovpProviderName());
                holder.TVlinenum2.setText("");
                holder.TVlinenum2.setVisibility(View.GONE);
                holder.VlineInfos.setVisibility(View.VISIBLE);

                // With a provider URL the name becomes a larger bold link with a ">" suffix that
                // opens the provider. The listener is cleared again on every bind.
                if (journeyDetailedSection.getCovpUrl() != null && journeyDetailedSection.getCovpUrl().length() > 0) {
                    holder.TVlinename.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    holder.TVlinename.setTypeface(null, Typeface.BOLD);
                    String covpProviderName = journeyDetailedSection.getCovpProviderName() + " >";
                    holder.TVlinename.setText(covpProviderName);
                    holder.TVlinename.setOnClickListener(new  View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showExternalWebApp(journeyDetailedSection);
                        }
                    });
                }
            }

        }

        // Empty infos produce an empty text, so the info view on a recycled row is always
        // overwritten.
        holder.TVinfos.setText(Html.fromHtml(infos));

        //Other informations
        if (journeyDetailedSection.isBikesPermittedSection())
            holder.IVbikeonboard.setVisibility(View.VISIBLE);
        else
            holder.IVbikeonboard.setVisibility(View.GONE);

        if (journeyDetailedSection.isAccessibleSection())
            holder.IVaccessibility.setVisibility(View.VISIBLE);
        else
            holder.IVaccessibility.setVisibility(View.GONE);

        if (journeyDetailedSection.isDateExtended())
            holder.LLdateextended.setVisibility(View.VISIBLE);
        else
            holder.LLdateextended.setVisibility(View.GONE);

        //hours
        if (journeyDetailedSection.getStartDate().compareTo("null") != 0)
            holder.TVdeparturetime.setText(dateFormat.format(journeyDetailedSection.getStartDateAsDate()));
        else
            holder.TVdeparturetime.setText("");

        // As with the start time, an end date equal to the text "null" leaves the time blank; any
        // other value is formatted from getEndDateAsDate with dateFormat.
        if (journeyDetailedSection.getEndDate().compareTo("null") != 0)
            holder.TVarrivaltime.setText(dateFormat.format(journeyDetailedSection.getEndDateAsDate()));
        else
            holder.TVarrivaltime.setText("");

        // Date types choose both the time color and the realtime icon: 0 hides the icon and uses
        // the passing color, while 1 and 2 show it with the real or predicted color. Any other
        // value leaves the color at 0, which as ARGB is fully transparent.
        int startTimeColor = 0;
        switch (journeyDetailedSection.getStartDateType()) {
            case 0:
                startTimeColor = color_text_hour_passing;
                hideRealTimeIconDeparture();
                break;
            case 1:
                startTimeColor = color_text_hour_real;
                showRealTimeIconDeparture();
                break;
            case 2:
                startTimeColor = color_text_hour_predicted;
                showRealTimeIconDeparture();
                break;
        }
        holder.TVdeparturetime.setTextColor(startTimeColor);

        int endTimeColor = 0;
        switch (journeyDetailedSection.getEndDateType()) {
            case 0:
                endTimeColor = color_text_hour_passing;
                hideRealTimeIconArrival();
                break;
            case 1:
                endTimeColor = color_text_hour_real;
                showRealTimeIconArrival();
                break;
            case 2:
                endTimeColor = color_text_hour_predicted;
                showRealTimeIconArrival();
                break;
        }
        holder.TVarrivaltime.setTextColor(endTimeColor);

        //picture transport Mode
        int transportMode_PictureID = -1;
        // The parent journey, found by the section's journey id, gives the mode id used to choose
        // the icon and is needed later in tracking mode. This local hides the field of the same
        // name.
        oJourneyDetailed journeyDetailed = (oJourneyDetailed) DB.getJourneyDetailed(journeyDetailedSection.getJourneyDetailedId());
        if (journeyDetailed != null) {
            transportMode_PictureID = Picture.getPictureByTransportModeByName(context, Tools.getObjectDataMode(trMode, journeyDetailedSection, journeyDetailed.getModeId()));
        } else {
            transportMode_PictureID = Picture.getPictureByTransportModeByName(context, Tools.getObjectDataMode(trMode, journeyDetailedSection));
        }
        holder.badge.hide();
        holder.IVicon.setOnClickListener(null);

        if (transportMode_PictureID > 0) {
            // Boarding-time and parking-time sections show a watch icon instead of the mode
            // picture, but only when a mode picture was found.
            if (trMode != null && (trMode.equals("BOARDING_TIME") || trMode.equals("PARKING_TIME"))) {
                holder.IVicon.setImageResource(R.drawable.watch);
            } else {
                holder.IVicon.setImageResource(transportMode_PictureID);
            }
            // Requires the icon resource to load as a BitmapDrawable; a drawable of any other
            // class makes this cast throw.
            Resizer.resizeImageObject(holder.IVicon, ((BitmapDrawable) holder.IVicon.getDrawable()).getBitmap(), 0.1);

            // The disruption badge needs a line and both dates and is skipped for walking. The
            // badge was hidden just above, so a recycled row loses its previous badge first.
            if (oL != null && journeyDetailedSection.getStartDate().compareTo("null") != 0 && journeyDetailedSection.getEndDate().compareTo("null") != 0 && trMode.compareTo("WALK") != 0)
                Tools.setBadgeDisruption(context, oL.getId(), holder.IVicon, journeyDetailedSection.getStartDate(), journeyDetailedSection.getEndDate(), holder.badge);
        }

        if (transportDescription > 0) holder.IVicon.setContentDescription(context.getString(transportDescription));
        else holder.IVicon.setContentDescription("");

        // Listeners are recreated on every bind so they capture this row's position and mode
        // rather than those of the section the view showed before.
        holder.IVoptionmenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showPopupMenu(view, trMode, position);
            }

        });

        // Tapping the info area or the next arrow opens the map on this section with neither panel
        // flag set.
        holder.Vinfos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callMap(position, false);
            }

        });

        holder.Vnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callMap(position, false);
            }

        });

        // Private vehicle: badge for traffic problems
        if (trMode.compareTo("PRIVATE_VEHICLE") == 0 && journeyDetailedSection.isTrafficStateProblem())
            Tools.setBadgeDisruption(context, holder.IVicon, holder.badge);

        if (isThermometer) {

            if (journeyDetailed != null) {
                oJourney journey = (oJourney) DB.getJourney(journeyDetailed.getJourneyId());
            }

            // Default for the line below the row; it is set to done only when the whole section is
            // completed.
            holder.Vlinetobedone.setBackgroundDrawable(drawable_line_thermometer_tobedone);

            // Time-based progress: the section is done, in progress or not started, depending on
            // how its parsed dates compare with now.
            if (isTracking == false) {

                holder.RLtracking.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));

                RelativeLayout.LayoutParams paramsCircleStart = new RelativeLayout.LayoutParams(dim_tracking_circle_size, dim_tracking_circle_size);
                paramsCircleStart.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                RelativeLayout.LayoutParams paramsCircleEnd = new RelativeLayout.LayoutParams(dim_tracking_circle_size, dim_tracking_circle_size);
                paramsCircleEnd.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // Circles overlap neighbouring rows by the circle margin so the column looks
                // continuous. Example with a margin of 10: the first row pushes its end circle 10
                // px below its bottom, the last row pulls its start circle 10 px above its top,
                // middle rows do both, and a single row does neither.
                if (Infos.size() > 1) {
                    if (position == 0) {
                        paramsCircleStart.setMargins(0, 0, 0, 0);
                        paramsCircleEnd.setMargins(0, 0, 0, -1 * dim_tracking_circle_margin);
                    } else if (position == Infos.size() - 1) {
                        paramsCircleStart.setMargins(0, -1 * dim_tracking_circle_margin, 0, 0);
                        paramsCircleEnd.setMargins(0, 0, 0, 0);
                    } else {
                        paramsCircleStart.setMargins(0, -1 * dim_tracking_circle_margin, 0, 0);
                        paramsCircleEnd.setMargins(0, 0, 0, -1 * dim_tracking_circle_margin);
                    }
                } else {
                    paramsCircleStart.setMargins(0, 0, 0, 0);
                    paramsCircleEnd.setMargins(0, 0, 0, 0);
                }
                holder.Vcirclestart.setLayoutParams(paramsCircleStart);
                holder.Vcircleend.setLayoutParams(paramsCircleEnd);

                // Start and end dates are parsed with the datetimeall_format string. A parse
                // failure leaves the dates null, which sends the row to the not-started state
                // below.
                SimpleDateFormat datetimeFormat = new SimpleDateFormat(context.getString(R.string.datetimeall_format));
                Date dateStart = null;
                Date dateEnd = null;
                try {
                    dateStart = datetimeFormat.parse(journeyDetailedSection.getStartDate());
                    dateEnd = datetimeFormat.parse(journeyDetailedSection.getEndDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Date dateNow = new Date();

                // A section that ended before now is fully done. Every circle and line turns done,
                // the line takes full height, and the current-position circle gets zero height so
                // it disappears.
                if (dateEnd != null && dateEnd.before(dateNow)) {

                    holder.Vcircleend.setBackgroundDrawable(drawable_circle_thermometer_done);
                    holder.Vlinestart.setBackgroundDrawable(drawable_line_thermometer_done);
                    holder.Vcirclestart.setBackgroundDrawable(drawable_circle_thermometer_done);
                    holder.Vcirclecurrent.setBackgroundDrawable(drawable_circle_thermometer_done);

                    RelativeLayout.LayoutParams paramsLineStart = new RelativeLayout.LayoutParams(dim_tracking_line_width, RelativeLayout.LayoutParams.MATCH_PARENT);
                    paramsLineStart.setMargins(dim_tracking_line_marginleft, 0, 0, 0);
                    paramsLineStart.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    holder.Vlinestart.setLayoutParams(paramsLineStart);

                    holder.Vlinetobedone.setBackgroundDrawable(drawable_line_thermometer_done);
                    RelativeLayout.LayoutParams paramsCircleCurrent = new RelativeLayout.LayoutParams(dim_tracking_circle_size, 0);
                    paramsCircleCurrent.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    holder.Vcirclecurrent.setLayoutParams(paramsCircleCurrent);

                } else {

                    holder.Vcircleend.setBackgroundDrawable(drawable_circle_thermometer_tobedone);

                    // In progress means the section started before now but has not yet ended.
                    if (dateStart != null && dateEnd != null && dateStart.before(dateNow)) {

                        holder.Vcirclestart.setBackgroundDrawable(drawable_circle_thermometer_done);
                        holder.Vlinestart.setBackgroundDrawable(drawable_line_thermometer_done);
                        holder.Vcirclecurrent.setBackgroundDrawable(drawable_circle_thermometer_done);

                        // The row is measured with unspecified size because it may not have been
                        // laid out yet. The measured height is the scale for the progress line.
                        convertView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        int itemHeight = convertView.getMeasuredHeight();

                        // Example: start 10:00, end 10:20 and now 10:05 give 5/20 = 0.25, so on a
                        // 200 px row the done line is 50 px. The clamp below caps it at the row
                        // height.
                        long timeSection = dateEnd.getTime() - dateStart.getTime();
                        long timeCurrentSectionStart = dateNow.getTime() - dateStart.getTime();
                        float percentTimeStart = (float) timeCurrentSectionStart / (float) timeSection;
                        float percentHeightStart = itemHeight * percentTimeStart;
                        if ((int) percentHeightStart >= itemHeight)
                            percentHeightStart = itemHeight;

                        RelativeLayout.LayoutParams paramsLineStart = new RelativeLayout.LayoutParams(dim_tracking_line_width, (int) percentHeightStart);
                        paramsLineStart.setMargins(dim_tracking_line_marginleft, 0, 0, 0);
                        paramsLineStart.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        holder.Vlinestart.setLayoutParams(paramsLineStart);

                        RelativeLayout.LayoutParams paramsCircleCurrent = new RelativeLayout.LayoutParams(dim_tracking_circle_size, dim_tracking_circle_size);

                        // Positions the current circle so it sits at the end of the done line:
                        // with margin 10 and a 50 px line, the top margin is 40. When the line is
                        // no taller than the margin, the circle sits at the row top on the first
                        // row, and overlaps the previous row by the margin otherwise.
                        if ((int) percentHeightStart <= dim_tracking_circle_margin) {
                            if (position == 0)
                                paramsCircleCurrent.setMargins(0, 0, 0, 0);
                            else
                                paramsCircleCurrent.setMargins(0, -1 * dim_tracking_circle_margin, 0, 0);
                        } else
                            paramsCircleCurrent.setMargins(0, (int) percentHeightStart - dim_tracking_circle_margin, 0, 0);

                        // On the first row, a line no taller than one circle overrides the margin
                        // above and keeps the circle at the top.
                        if (position == 0 && (int) percentHeightStart <= (dim_tracking_circle_size))
                            paramsCircleCurrent.setMargins(0, 0, 0, 0);

                        if (((int) percentHeightStart + dim_tracking_circle_margin) >= itemHeight) {

                            if (position == Infos.size() - 1)
                                paramsCircleCurrent.setMargins(0, 0, 0, 0);
                            else {
                                int heightPaddingBottom = itemHeight - (int) percentHeightStart - dim_tracking_circle_margin;
                                paramsCircleCurrent.setMargins(0, 0, 0, heightPaddingBottom);
                            }
                            paramsCircleCurrent.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        } else
                            paramsCircleCurrent.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        holder.Vcirclecurrent.setLayoutParams(paramsCircleCurrent);

                    } else {

                        // Not started, or dates missing: the start circle, line and current circle
                        // stay to-be-done, and the line and current circle get zero height.
                        holder.Vlinestart.setBackgroundDrawable(drawable_line_thermometer_tobedone);
                        holder.Vcirclestart.setBackgroundDrawable(drawable_circle_thermometer_tobedone);
                        holder.Vcirclecurrent.setBackgroundDrawable(drawable_circle_thermometer_tobedone);

                        RelativeLayout.LayoutParams paramsLineStart = new RelativeLayout.LayoutParams(dim_tracking_line_width, 0);
                        paramsLineStart.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        paramsLineStart.setMargins(dim_tracking_line_marginleft, 0, 0, 0);
                        holder.Vlinestart.setLayoutParams(paramsLineStart);

                        RelativeLayout.LayoutParams paramsCircleCurrent = new RelativeLayout.LayoutParams(dim_tracking_circle_size, 0);
                        paramsCircleCurrent.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        holder.Vcirclecurrent.setLayoutParams(paramsCircleCurrent);

                    }

                }

            } else {

                // Tracking needs the parent journey for the travelled distance. Without it the row
                // returns here, before the progress views and the accessibility message are set.
                if (journeyDetailed == null)
                    return convertView;

                holder.RLtracking.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));

                RelativeLayout.LayoutParams paramsCircleStart = new RelativeLayout.LayoutParams(dim_tracking_circle_size, dim_tracking_circle_size);
                paramsCircleStart.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                RelativeLayout.LayoutParams paramsCircleEnd = new RelativeLayout.LayoutParams(dim_tracking_circle_size, dim_tracking_circle_size);
                paramsCircleEnd.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                if (Infos.size() > 1) {

                    if (position == 0) {

                        paramsCircleStart.setMargins(0, 0, 0, 0);
                        paramsCircleEnd.setMargins(0, 0, 0, -1 * dim_tracking_circle_margin);

                    } else if (position == Infos.size() - 1) {

                        paramsCircleStart.setMargins(0, -1 * dim_tracking_circle_margin, 0, 0);
                        paramsCircleEnd.setMargins(0, 0, 0, 0);

                    } else {

                        paramsCircleStart.setMargins(0, -1 * dim_tracking_circle_margin, 0, 0);
                        paramsCircleEnd.setMargins(0, 0, 0, -1 * dim_tracking_circle_margin);

                    }

                } else {

                    paramsCircleStart.setMargins(0, 0, 0, 0);
                    paramsCircleEnd.setMargins(0, 0, 0, 0);

                }

                holder.Vcirclestart.setLayoutParams(paramsCircleStart);
                holder.Vcircleend.setLayoutParams(paramsCircleEnd);

                SimpleDateFormat datetimeFormat = new SimpleDateFormat(context.getString(R.string.datetimeall_format));
                Date dateStart = null;
                Date dateEnd = null;
                try {
                    dateStart = datetimeFormat.parse(journeyDetailedSection.getStartDate());
                    dateEnd = datetimeFormat.parse(journeyDetailedSection.getEndDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Date dateNow = new Date();
                // The last position is wrapped in a Location with an empty provider name so it can
                // be passed to getTraveledDistance.
                oPosition positionUser = G.app.getLastPosition();
                Location userLocation = new Location("");
                userLocation.setLatitude(positionUser.getLatitude());
                userLocation.setLongitude(positionUser.getLongitude());

                float traveledDistance = journeyDetailed.getTraveledDistance(userLocation);
                float f = journeyDetailed.getDistance();
                int currentAndPreviousSectionsDistances = 0;
                // Sums the distances of sections 0 up to and including this one. Example:
                // distances 500, 1000 and 300 give 1500 for position 1, so travelling 1500 or more
                // marks that section done.
                for (int s = 0; s <= position; s++) {
                	currentAndPreviousSectionsDistances += ((oJourneyDetailedSection) Infos.get(s)).getDistance();
                }

                // A done section also requires a parsed start date; without one, the row falls to
                // the not-started state below.
                if (traveledDistance >= currentAndPreviousSectionsDistances && dateStart != null) {

                    holder.Vcircleend.setBackgroundDrawable(drawable_circle_thermometer_done);
                    holder.Vlinestart.setBackgroundDrawable(drawable_line_thermometer_done);
                    holder.Vcirclestart.setBackgroundDrawable(drawable_circle_thermometer_done);
                    holder.Vcirclecurrent.setBackgroundDrawable(drawable_circle_thermometer_done);

                    RelativeLayout.LayoutParams paramsLineStart = new RelativeLayout.LayoutParams(dim_tracking_line_width, RelativeLayout.LayoutParams.MATCH_PARENT);
                    paramsLineStart.setMargins(dim_tracking_line_marginleft, 0, 0, 0);
                    paramsLineStart.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    holder.Vlinestart.setLayoutParams(paramsLineStart);

                    holder.Vlinetobedone.setBackgroundDrawable(drawable_line_thermometer_done);
                    RelativeLayout.LayoutParams paramsCircleCurrent = new RelativeLayout.LayoutParams(dim_tracking_circle_size, 0);
                    paramsCircleCurrent.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    holder.Vcirclecurrent.setLayoutParams(paramsCircleCurrent);

                } else {

                    holder.Vcircleend.setBackgroundDrawable(drawable_circle_thermometer_tobedone);

                    // Partly done means some distance was travelled overall, though not past this
                    // section's end.
                    if (traveledDistance > 0 && dateStart != null) {

                        convertView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        int itemHeight = convertView.getMeasuredHeight();

                        long timeSection = journeyDetailedSection.getDistance();

                        // Finds how far into this section the user is, using the distance of all
                        // sections before it. Example: with 500 before it and 800 travelled, 300
                        // lies in a 1000 section, a ratio of 0.3, so a 200 px row gets a 60 px
                        // line. Travelled distance short of this section is clamped to 0, which
                        // leaves the row in to-be-done colors with a zero-height line.
                        int previousSectionsDistances = 0;
                        for (int s = 0; s < position; s++) {
                        	previousSectionsDistances += ((oJourneyDetailedSection) Infos.get(s)).getDistance();
                        }
                        long distanceTraveledInThisSection = (long) (traveledDistance - previousSectionsDistances);
                        if (distanceTraveledInThisSection < 0)
                            distanceTraveledInThisSection = 0;
                        if (distanceTraveledInThisSection > 0) {
                            holder.Vcirclestart.setBackgroundDrawable(drawable_circle_thermometer_done);
                            holder.Vlinestart.setBackgroundDrawable(drawable_line_thermometer_done);
                            holder.Vcirclecurrent.setBackgroundDrawable(drawable_circle_thermometer_done);
                        } else {
                            holder.Vlinestart.setBackgroundDrawable(drawable_line_thermometer_tobedone);
                            holder.Vcirclestart.setBackgroundDrawable(drawable_circle_thermometer_tobedone);
                            holder.Vcirclecurrent.setBackgroundDrawable(drawable_circle_thermometer_tobedone);
                        }

                        float percentTimeStart = (float) distanceTraveledInThisSection / (float) timeSection;
                        float percentHeightStart = itemHeight * percentTimeStart;
                        if ((int) percentHeightStart >= itemHeight)
                            percentHeightStart = itemHeight;

                        RelativeLayout.LayoutParams paramsLineStart = new RelativeLayout.LayoutParams(dim_tracking_line_width, (int) percentHeightStart);
                        paramsLineStart.setMargins(dim_tracking_line_marginleft, 0, 0, 0);
                        paramsLineStart.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        holder.Vlinestart.setLayoutParams(paramsLineStart);

                        RelativeLayout.LayoutParams paramsCircleCurrent = new RelativeLayout.LayoutParams(dim_tracking_circle_size, dim_tracking_circle_size);

                        // Same circle placement rules as the time-based branch, driven here by the
                        // distance ratio.
                        if ((int) percentHeightStart <= dim_tracking_circle_margin) {
                            if (position == 0)
                                paramsCircleCurrent.setMargins(0, 0, 0, 0);
                            else
                                paramsCircleCurrent.setMargins(0, -1 * dim_tracking_circle_margin, 0, 0);
                        } else
                            paramsCircleCurrent.setMargins(0, (int) percentHeightStart - dim_tracking_circle_margin, 0, 0);

                        if (position == 0 && (int) percentHeightStart <= (dim_tracking_circle_size))
                            paramsCircleCurrent.setMargins(0, 0, 0, 0);

                        if (((int) percentHeightStart + dim_tracking_circle_margin) >= itemHeight) {

                            if (position == Infos.size() - 1)
                                paramsCircleCurrent.setMargins(0, 0, 0, 0);
                            else {
                                int heightPaddingBottom = itemHeight - (int) percentHeightStart - dim_tracking_circle_margin;
                                paramsCircleCurrent.setMargins(0, 0, 0, heightPaddingBottom);
                            }
                            paramsCircleCurrent.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        } else
                            paramsCircleCurrent.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        holder.Vcirclecurrent.setLayoutParams(paramsCircleCurrent);

                    } else {

                        holder.Vlinestart.setBackgroundDrawable(drawable_line_thermometer_tobedone);
                        holder.Vcirclestart.setBackgroundDrawable(drawable_circle_thermometer_tobedone);
                        holder.Vcirclecurrent.setBackgroundDrawable(drawable_circle_thermometer_tobedone);

                        RelativeLayout.LayoutParams paramsLineStart = new RelativeLayout.LayoutParams(dim_tracking_line_width, 0);
                        paramsLineStart.setMargins(dim_tracking_line_marginleft, 0, 0, 0);
                        paramsLineStart.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        holder.Vlinestart.setLayoutParams(paramsLineStart);

                        RelativeLayout.LayoutParams paramsCircleCurrent = new RelativeLayout.LayoutParams(dim_tracking_circle_size, 0);
                        paramsCircleCurrent.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        holder.Vcirclecurrent.setLayoutParams(paramsCircleCurrent);

                    }

                }

            }

        } else {

            // With the thermometer off, the circles are still laid out with the same overlap
            // rules, but every part stays in the to-be-done state whatever the dates or tracking
            // mode.
            holder.RLtracking.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));

            RelativeLayout.LayoutParams paramsCircleStart = new RelativeLayout.LayoutParams(dim_tracking_circle_size, dim_tracking_circle_size);
            paramsCircleStart.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            RelativeLayout.LayoutParams paramsCircleEnd = new RelativeLayout.LayoutParams(dim_tracking_circle_size, dim_tracking_circle_size);
            paramsCircleEnd.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            if (Infos.size() > 1) {
                if (position == 0) {
                    paramsCircleStart.setMargins(0, 0, 0, 0);
                    paramsCircleEnd.setMargins(0, 0, 0, -1 * dim_tracking_circle_margin);
                } else if (position == Infos.size() - 1) {
                    paramsCircleStart.setMargins(0, -1 * dim_tracking_circle_margin, 0, 0);
                    paramsCircleEnd.setMargins(0, 0, 0, 0);
                } else {
                    paramsCircleStart.setMargins(0, -1 * dim_tracking_circle_margin, 0, 0);
                    paramsCircleEnd.setMargins(0, 0, 0, -1 * dim_tracking_circle_margin);
                }
            } else {
                paramsCircleStart.setMargins(0, 0, 0, 0);
                paramsCircleEnd.setMargins(0, 0, 0, 0);
            }

            holder.Vcirclestart.setLayoutParams(paramsCircleStart);
            holder.Vcircleend.setLayoutParams(paramsCircleEnd);

            holder.Vlinetobedone.setBackgroundDrawable(drawable_line_thermometer_tobedone);

            holder.Vcircleend.setBackgroundDrawable(drawable_circle_thermometer_tobedone);

            holder.Vlinestart.setBackgroundDrawable(drawable_line_thermometer_tobedone);
            holder.Vcirclestart.setBackgroundDrawable(drawable_circle_thermometer_tobedone);
            holder.Vcirclecurrent.setBackgroundDrawable(drawable_circle_thermometer_tobedone);

        }

        // Runs last so that linenum and transporterName hold this row's values when the spoken
        // message is built.
        generateJourneyDetailsAccessibilityMessage(journeyDetailedSection, holder.LLleft);
        
        return convertView;
    }

    /**
     * Fallback label for an endpoint without a name. Both coordinates are cut to 12 characters
     * only when both are at least that long, so 45.1885123456789 becomes 45.188512345. If either
     * coordinate is missing, the unknown_street string is used. The result is bold HTML.
     */
    private String getNameForUnknowStreet(String latitude, String longitude, Context context) {
        String stepStartTextWhenNoNameFound;
        if (!StringUtils.isEmpty(latitude) && !StringUtils.isEmpty(longitude)) {
            if (latitude.length() >= 12 && longitude.length() >= 12) {
                latitude = latitude.substring(0, 12);
                longitude = longitude.substring(0, 12);
            }
            stepStartTextWhenNoNameFound = latitude + " " + longitude;
        } else {
            stepStartTextWhenNoNameFound = context.getString(R.string.direction_unknown_street);
        }
        return "<b>" + stepStartTextWhenNoNameFound + "</b>";
    }

    /**
     * Resolves the start endpoint by start type, each case using its own DB lookup. A missing
     * record or an unknown type falls back to the default object (city -1, empty names). For
     * parking and bike station starts it also updates the departure views in holder, so it relies
     * on getView having hidden them first.
     */
    private StartNameObject getStartNameObjectAndSetUi(oJourneyDetailedSection journeyDetailedSection, ViewHolder holder, String trMode) {
        StartNameObject object;
        switch (journeyDetailedSection.getStartType()) {
            case 1:
                // Cases 1, 3, 7 and 6 check the external planner flag first and then take the name
                // and city from the external trip point. Only their else branches differ.
                if (externalTripPlanner) {
                    oExternalTripPoint eTP = (oExternalTripPoint) DB.getExternalTripPointById(journeyDetailedSection.getStartId());
                    if (eTP != null) {
                        object = new StartNameObject(-1, eTP.getCityName(), eTP.getName(), "");
                    } else {
                        object = getDefaultStartNameObject();
                    }
                } else {
                    // Case 1 reads the id as a physical stop and shows its logical name. The empty
                    // city name is filled in by the caller from the city id.
                    oStop oStartSt = (oStop) DB.getStop(journeyDetailedSection.getStartId());
                    if (oStartSt != null) {
                        object = new StartNameObject(oStartSt.getCityId(), "", oStartSt.getLogicalName(), "");
                    } else {
                        object = getDefaultStartNameObject();
                    }
                }
                break;
            // Cases 2, 9 and 8 try the id in turn as a parking, a bike station and a place, and
            // the first record found wins.
            case 2:
            case 9:
            case 8: {
                String aStartExtra = "";
                oParking parking = DB.getParking(journeyDetailedSection.getStartId());
                if (parking != null) {
                    // A realtime parking not reached on foot adds a free places line to the start
                    // extra. Example with predictedParkingFreePlaces 40: the free places label,
                    // then 40 in the predicted color. With -1, the parking's current count is
                    // shown instead, in the color of its level.
                    if (parking.isRealtime(context) && trMode.compareTo("WALK") != 0) {
                        aStartExtra += "<br><b>" + context.getString(R.string.parking_activity_free_places) + ":";
                        if (predictedParkingFreePlaces != -1) {
                            aStartExtra += "<font color='" + parking.getPredictedPlacesColor(context) + "'> ";
                            aStartExtra += predictedParkingFreePlaces + "</font></b>";
                        } else {
                            aStartExtra += "<font color='" + parking.getFreePlacesLevelColor(context) + "'> ";
                            aStartExtra += Integer.toString(parking.getFreePlaces()) + "</font></b>";
                        }
                        holder.departureParkingIcon.setVisibility(View.VISIBLE);
                        holder.departureParkingIcon.setImageResource(parking.getIcon());
                    } else {
                        // The parking icon shows whether or not realtime data is available.
                        holder.departureParkingIcon.setVisibility(View.VISIBLE);
                        holder.departureParkingIcon.setImageResource(parking.getIcon());
                    }
                    object = new StartNameObject(parking.getCityId(), "", parking.getName(), aStartExtra);
                } else {
                    oBikeStation bikeStation = DB.getBikeStation(journeyDetailedSection.getStartId());
                    if (bikeStation != null) {
                        holder.departureParkingIcon.setVisibility(View.VISIBLE);
                        // Bike station animations are stopped first, then restarted only when
                        // realtime counts are shown. A recycled row therefore stops animating for
                        // a station without realtime data.
                        if (isRealtimeAnimated) {
                            animRealtimeFreeBikeBikeStationDeparture.stop();
                            animRealtimeFreePlaceBikeStationDeparture.stop();
                        }
                        // Counts of free bikes and free places show only for realtime stations not
                        // reached on foot.
                        if (bikeStation.isRealtime(context) && trMode.compareTo("WALK") != 0) {
                            holder.bikeStationDepartureInfosLayout.setVisibility(View.VISIBLE);
                            holder.bikeStationDepartureInfosLayout.setVisibility(View.VISIBLE);
                            holder.bikeStationDepartureFreeBikeNumber.setText(String.valueOf(bikeStation.getFreeBikes()));
                            holder.bikeStationDepartureFreePlaceNumber.setText(String.valueOf(bikeStation.getFreePlaces()));
                            if (isRealtimeAnimated) {
                                animRealtimeFreeBikeBikeStationDeparture.start();
                                animRealtimeFreePlaceBikeStationDeparture.start();
                            }
                        }
                        // The station icon is set whether or not counts are shown.
                        holder.departureParkingIcon.setImageDrawable(ContextCompat.getDrawable(context, bikeStation.getIcon()));
                        object = new StartNameObject(bikeStation.getCityId(), "", bikeStation.getName(), aStartExtra);
                    } else {
                        oPlace oStartPl = (oPlace) DB.getPlace(journeyDetailedSection.getStartId());
                        if (oStartPl != null) {
                            object = new StartNameObject(oStartPl.getCityId(), "", oStartPl.getName(), "");
                        } else {
                            object = getDefaultStartNameObject();
                        }
                    }
                }
                break;
            }
            // Cases 3 and 7 read the id as a street, prefixing the house number when present:
            // number 12 and name Main Street give 12 Main Street.
            case 3:
            case 7:
                if (externalTripPlanner) {
                    oExternalTripPoint eTP = (oExternalTripPoint) DB.getExternalTripPointById(journeyDetailedSection.getStartId());
                    if (eTP != null) {
                        object = new StartNameObject(-1, eTP.getCityName(), eTP.getName(), "");
                    } else {
                        object = getDefaultStartNameObject();
                    }
                } else {
                    oStreet oStartStr = (oStreet) DB.getStreet(journeyDetailedSection.getStartId());
                    if (oStartStr != null) {
                        if (oStartStr.getNumber() != null && !oStartStr.getNumber().isEmpty()) {
                            object = new StartNameObject(oStartStr.getCityId(), "", oStartStr.getNumber() + " " + oStartStr.getName(), "");
                        } else {
                            object = new StartNameObject(oStartStr.getCityId(), "", oStartStr.getName(), "");
                        }
                    } else {
                        object = getDefaultStartNameObject();
                    }
                }
                break;
            // Case 6 reads the id as a logical stop.
            case 6:
                if (externalTripPlanner) {
                    oExternalTripPoint eTP = (oExternalTripPoint) DB.getExternalTripPointById(journeyDetailedSection.getStartId());
                    if (eTP != null) {
                        object = new StartNameObject(-1, eTP.getCityName(), eTP.getName(), "");
                    } else {
                        object = getDefaultStartNameObject();
                    }
                } else {
                    oStop oStartLo = (oStop) DB.getStopByLogical(journeyDetailedSection.getStartId());
                    if (oStartLo != null) {
                        object = new StartNameObject(oStartLo.getCityId(), "", oStartLo.getLogicalName(), "");
                    } else {
                        object = getDefaultStartNameObject();
                    }
                }
                break;
            default:
                object = getDefaultStartNameObject();
                break;
        }
        return object;
    }

    /**
     * Mirror of the start resolution for the end endpoint, filling the arrival views instead. The
     * end object carries no extra HTML; parking free places go into the arrival parking layout.
     */
    private EndNameObject getEndNameObjectAndSetUi(oJourneyDetailedSection journeyDetailedSection, ViewHolder holder, String trMode) {
        EndNameObject object;
        switch (journeyDetailedSection.getEndType()) {
            case 1:
                if (externalTripPlanner) {
                    oExternalTripPoint eTP = (oExternalTripPoint) DB.getExternalTripPointById(journeyDetailedSection.getEndId());
                    if (eTP != null) {
                        object = new EndNameObject(-1, eTP.getCityName(), eTP.getName());
                    } else {
                        object = getDefaultEndNameObject();
                    }
                } else {
                    oStop oEndSt = (oStop) DB.getStop(journeyDetailedSection.getEndId());
                    if (oEndSt != null) {
                        object = new EndNameObject(oEndSt.getCityId(), "", oEndSt.getLogicalName());
                    } else {
                        object = getDefaultEndNameObject();
                    }
                }
                break;
            case 2:
            case 9:
            case 8: {
                oParking parking = DB.getParking(journeyDetailedSection.getEndId());
                if (parking != null) {
                    // A parking end reached on foot yields the default object, so the label falls
                    // back to coordinates or the unknown-street text and no parking icon shows.
                    // Otherwise the icon shows, with free places and the parking animation when
                    // the parking is realtime.
                    if (trMode.compareTo("WALK") != 0) {
                        if (parking.isRealtime(context)) {
                            holder.parkingInfosLayout.setVisibility(View.VISIBLE);
                            String parkingExtra = Integer.toString(parking.getFreePlaces());
                            holder.parkingPlacesNumber.setText(Html.fromHtml(parkingExtra));
                            if (isRealtimeAnimated) animRealtimeParking.start();
                        }
                        holder.arrivalParkingIcon.setVisibility(View.VISIBLE);
                        holder.arrivalParkingIcon.setImageDrawable(ContextCompat.getDrawable(context, parking.getIcon()));
                        object = new EndNameObject(parking.getCityId(), "", parking.getName());
                    } else {
                        object = getDefaultEndNameObject();
                    }
                } else {
                    oBikeStation bikeStation = DB.getBikeStation(journeyDetailedSection.getEndId());
                    if (bikeStation != null) {
                        holder.arrivalParkingIcon.setVisibility(View.VISIBLE);
                        if (isRealtimeAnimated) {
                            animRealtimeFreeBikeBikeStationArrival.stop();
                            animRealtimeFreePlaceBikeStationArrival.stop();
                        }
                        if (bikeStation.isRealtime(context) && trMode.compareTo("WALK") != 0) {
                            holder.bikeStationArrivalInfosLayout.setVisibility(View.VISIBLE);
                            holder.bikeStationArrivalFreeBikeNumber.setText(String.valueOf(bikeStation.getFreeBikes()));
                            holder.bikeStationArrivalFreePlaceNumber.setText(String.valueOf(bikeStation.getFreePlaces()));
                            if (isRealtimeAnimated) {
                                animRealtimeFreeBikeBikeStationArrival.start();
                                animRealtimeFreePlaceBikeStationArrival.start();
                            }
                        }
                        holder.arrivalParkingIcon.setImageDrawable(ContextCompat.getDrawable(context, bikeStation.getIcon()));
                        object = new EndNameObject(bikeStation.getCityId(), "", bikeStation.getName());
                    } else {
                        oPlace oEndPl = (oPlace) DB.getPlace(journeyDetailedSection.getEndId());
                        if (oEndPl != null) {
                            object = new EndNameObject(oEndPl.getCityId(), "", oEndPl.getName());
                        } else {
                            object = getDefaultEndNameObject();
                        }
                    }
                }
                break;
            }
            case 3:
            case 7:
                if (externalTripPlanner) {
                    oExternalTripPoint eTP = (oExternalTripPoint) DB.getExternalTripPointById(journeyDetailedSection.getEndId());
                    if (eTP != null) {
                        object = new EndNameObject(-1, eTP.getCityName(), eTP.getName());
                    } else {
                        object = getDefaultEndNameObject();
                    }
                } else {
                    oStreet oEndStr = (oStreet) DB.getStreet(journeyDetailedSection.getEndId());
                    if (oEndStr != null) {
                        if (oEndStr.getNumber() != null && !oEndStr.getNumber().isEmpty()) {
                            object = new EndNameObject(oEndStr.getCityId(), "", oEndStr.getNumber() + " " + oEndStr.getName());
                        } else {
                            object = new EndNameObject(oEndStr.getCityId(), "", oEndStr.getName());
                        }
                    } else {
                        object = getDefaultEndNameObject();
                    }
                }
                break;
            case 6:
                if (externalTripPlanner) {
                    oExternalTripPoint eTP = (oExternalTripPoint) DB.getExternalTripPointById(journeyDetailedSection.getEndId());
                    if (eTP != null) {
                        object = new EndNameObject(-1, eTP.getCityName(), eTP.getName());
                    } else {
                        object = getDefaultEndNameObject();
                    }
                } else {
                    oStop oEndLo = (oStop) DB.getStopByLogical(journeyDetailedSection.getEndId());
                    if (oEndLo != null) {
                        object = new EndNameObject(oEndLo.getCityId(), "", oEndLo.getName());
                    } else {
                        object = getDefaultEndNameObject();
                    }
                }
                break;
            default:
                object = getDefaultEndNameObject();
                break;
        }
        return object;
    }

    /**
     * Replaces the sections shown: the list this class reads and the one ArrayAdapter counts.
     */
    public void updateDataList(ArrayList<Object> Infos) {
        this.Infos = Infos;
        clear();
        addAll(Infos);
    }

    /**
     * Takes effect on the next bind; rows already on screen keep their progress column until they
     * are bound again.
     */
    public void setTracking(boolean isTracking) {
        this.isTracking = isTracking;
    }

    /**
     * Caches the views of one inflated row and is stored as the row's tag.
     */
    private static class ViewHolder {
        public ImageView IVoptionmenu;
        public FrameLayout flGlobal;
        public ImageView IVicon;
        public ImageView IVnetworkicon;
        public ImageView IVeventicon;
        public TextView TVlinenum;
        public TextView TVdeparturetime;
        public TextView TVlinenum2;
        public TextView TVlinename;
        public TextView TVinfos;
        public TextView TVarrivaltime;
        public TextView TVdeparture;
        public TextView TVarrival;
        public TextView TVduration;
        public TextView parkingAvailbility;
        public TextView parkingPlacesNumber;
        public TextView bikeStationArrivalFreePlaceNumber;
        public TextView bikeStationArrivalFreeBikeNumber;
        public TextView bikeStationDepartureFreePlaceNumber;
        public TextView bikeStationDepartureFreeBikeNumber;
        public LinearLayout LLleft;
        public LinearLayout LLdateextended;
        public LinearLayout LLelevation;
        public LineChart lineChartElevation;
        public RelativeLayout RLfront;
        public RelativeLayout RLtracking;
        public View Vcirclestart;
        public View Vcircleend;
        public View Vcirclecurrent;
        public View Vlinestart;
        public View Vwheelchair;
        public View Vbikeonboard;
        public View VlineInfos;
        public View Vinfos;
        public View Vlinetobedone;
        public View Vnext;
        public BadgeView badge;
        public ImageView IVbikeonboard;
        public ImageView IVaccessibility;
        public ImageView arrivalParkingIcon;
        public ImageView departureParkingIcon;
        public LinearLayout parkingInfosLayout;
        public LinearLayout bikeStationArrivalInfosLayout;
        public LinearLayout bikeStationDepartureInfosLayout;
    }

    /**
     * Asks an alarm app for an alarm a fixed number of minutes before the section's arrival.
     * Example: a delay of 5 gives 300000 ms, so an 18:40 arrival fires at 18:35. Nothing happens
     * when that time has already passed.
     */
    private void setAlarm(oJourneyDetailedSection journeyDetailedSection) {
        int delayMin = G.app.getResources().getInteger(R.integer.specific_project_journey_arrival_alarm_default_time);
        String message = G.app.getString(R.string.journeydetailed_activity_alarm_message, String.valueOf(delayMin));

        Date arrival = journeyDetailedSection.getEndDateAsDate();

        long delay = (long) delayMin * 60 * 1000;

        long fireTime = arrival.getTime() - delay;

        if (fireTime > System.currentTimeMillis()) {

            String arrivalName = "";

            // The alarm message names the end id looked up as a stop; when no stop matches, the
            // name is empty.
            oStop stop = (oStop) DB.getStop(journeyDetailedSection.getEndId());
            if (stop != null)
                arrivalName = stop.getLogicalName();

            String message2 = G.app.getString(R.string.journeydetailed_activity_alarm_message_alt, arrivalName);

            Calendar fireDate = Calendar.getInstance();
            fireDate.setTimeInMillis(fireTime);

            // Only hour and minute go into the intent, taken from the device calendar at the fire
            // time.
            Intent alarmIntent = new Intent(AlarmClock.ACTION_SET_ALARM);
            alarmIntent.putExtra(AlarmClock.EXTRA_HOUR, fireDate.get(Calendar.HOUR_OF_DAY));
            alarmIntent.putExtra(AlarmClock.EXTRA_MINUTES, fireDate.get(Calendar.MINUTE));
            alarmIntent.putExtra(AlarmClock.EXTRA_MESSAGE, message2);

            // If no activity handles the intent, the exception is caught and no confirmation is
            // shown.
            try {
                ((Activity) context).startActivity(alarmIntent);

                String successMessage = G.app.getString(R.string.journeydetailed_activity_alarm_set_success, String.valueOf(delayMin));
                Tools.showCroutonInCurrentActivity(successMessage, Style.INFO, 4000);
            } catch (ActivityNotFoundException e) {
            }

        }
    }

    /**
     * Gives every child of the left column except the departure time a non-breaking-space
     * announcement. The departure time view gets one message for the whole section.
     */
    public void generateJourneyDetailsAccessibilityMessage(oJourneyDetailedSection journeyDetailedSection, LinearLayout parentDetailView) {
        int count = parentDetailView.getChildCount();
        for (int i = 0; i < count; i++) {

            View v = parentDetailView.getChildAt(i);

            if(v.getId() != R.id.journeydetailed_display_tv_departure_time) {
                AccessibilityHelper.changeAccessibilityAnnounceForView(v, "\u00A0");
            } else {
                String transportMode = journeyDetailedSection.getTransportMode();
                int transportModeId = SectionType.fromName(transportMode).getLabel();

                // The message is the mode label, then the from and to times for walking, cycling
                // and private vehicle. TRAIN, TGV, TER, METRO and BUS also get the line number and
                // transporter before the times. Example: label, 12, network text, from 08:05 to
                // 08:20. Other modes get the label alone. Modes are compared ignoring case, and a
                // missing time is spoken as a non-breaking space.
                StringBuffer messageBuff = new StringBuffer(context.getString(transportModeId));
                messageBuff.append(" ");

                if (transportMode.compareToIgnoreCase("WALK") == 0 ||
                        transportMode.compareToIgnoreCase("BICYCLE") == 0 ||
                        transportMode.compareToIgnoreCase("PRIVATE_VEHICLE") == 0) {
                    if (journeyDetailedSection.getStartDate().compareTo("null") != 0) {
                        messageBuff.append(getContext().getString(R.string.journeydetailed_display_from));
                        messageBuff.append(" ");
                        messageBuff.append(dateFormat.format(journeyDetailedSection.getStartDateAsDate()));
                        messageBuff.append(" ");
                    } else {
                        messageBuff.append("\u00A0");
                    }

                    messageBuff.append(getContext().getString(R.string.journeydetailed_display_to));
                    messageBuff.append(" ");

                    if (journeyDetailedSection.getEndDate().compareTo("null") != 0) {
                        messageBuff.append(dateFormat.format(journeyDetailedSection.getEndDateAsDate()));
                        messageBuff.append(" ");
                    } else {
                        messageBuff.append("\u00A0");
                    }

                } else if (transportMode.compareToIgnoreCase("TRAIN") == 0 ||
                        transportMode.compareToIgnoreCase("TGV") == 0 ||
                        transportMode.compareToIgnoreCase("TER") == 0 ||
                        transportMode.compareToIgnoreCase("METRO") == 0 ||
                        transportMode.compareToIgnoreCase("BUS") == 0) {

                    // The line number and transporter name come from the fields set during this
                    // bind. Either may be null and is then read out as empty.
                    messageBuff.append(StringUtils.defaultString(linenum) + " " + StringUtils.defaultString(transporterName));
                    messageBuff.append(" ");

                    if (journeyDetailedSection.getStartDate().compareTo("null") != 0) {
                        messageBuff.append(getContext().getString(R.string.journeydetailed_display_from));
                        messageBuff.append(" ");
                        messageBuff.append(dateFormat.format(journeyDetailedSection.getStartDateAsDate()));
                        messageBuff.append(" ");
                    } else {
                        messageBuff.append("\u00A0");
                    }

                    messageBuff.append(getContext().getString(R.string.journeydetailed_display_to));
                    messageBuff.append(" ");

                    if (journeyDetailedSection.getEndDate().compareTo("null") != 0) {
                        messageBuff.append(dateFormat.format(journeyDetailedSection.getEndDateAsDate()));
                        messageBuff.append(" ");
                    } else {
                        messageBuff.append("\u00A0");
                    }

                }

                AccessibilityHelper.changeAccessibilityAnnounceForView(v, messageBuff.toString());
            }
        }
    }

    /**
     * Builds the row menu by mode. Walking, cycling and private vehicle get street details; other
     * modes get alarm, schedules, stop information and stop details. The map entry is added for
     * every mode.
     */
    public void showPopupMenu(View view, String trMode, int position) {
        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        if (trMode.equals("WALK") || trMode.equals("BICYCLE") || trMode.equals("PRIVATE_VEHICLE")) {
            popup.getMenu().add(Menu.FIRST, R.id.item_streetdetails, Menu.FIRST, getContext().getString(R.string.journeydetailedsection_activity_popupmenu_streetdetails));
        } else {
            popup.getMenu().add(Menu.FIRST, R.id.item_alarm, Menu.FIRST, getContext().getString(R.string.journeydetailedsection_activity_popupmenu_alarm));
            popup.getMenu().add(Menu.FIRST, R.id.item_linehours, Menu.FIRST, getContext().getString(R.string.journeydetailedsection_activity_popupmenu_schedulesroute));
            popup.getMenu().add(Menu.FIRST, R.id.item_information, Menu.FIRST, getContext().getString(R.string.journeydetailedsection_activity_popupmenu_stopinformation));
            popup.getMenu().add(Menu.FIRST, R.id.item_stopdetails, Menu.FIRST, getContext().getString(R.string.journeydetailedsection_activity_popupmenu_stopdetails));
        }
        popup.getMenu().add(Menu.FIRST, R.id.item_map, Menu.FIRST, getContext().getString(R.string.journeydetailedsection_activity_popupmenu_map));

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The section is read from Infos when the item is clicked, by the position
                // captured at bind time.
                oJourneyDetailedSection journeyDetailedSection = (oJourneyDetailedSection) Infos.get(position);
                if (item.getItemId() == R.id.item_alarm) {
                    setAlarm(journeyDetailedSection);
                } else if (item.getItemId() == R.id.item_linehours) {

                    // Opens the schedules screen for the section's line; passthrough_mode comes
                    // from a project boolean.
                    Intent intent = Tools.createIntentByPackage(context, HourLineSensActivity.class);
                    G.set("new_intent", null);

                    Bundle infobunble = new Bundle();
                    infobunble.putInt("line_id", journeyDetailedSection.getLineId());
                    infobunble.putBoolean("passthrough_mode", context.getResources().getBoolean(R.bool.intra_panel_line_directions_choice));
                    intent.putExtras(infobunble);
                    ((Activity) context).startActivityForResult(intent, 0);
                    AnimationTool.leftTransitionAnimation((Activity) context);
                } else if (item.getItemId() == R.id.item_information) {

                    // Stop information opens the provider for a section with a provider URL.
                    // Otherwise the start id is read as a stop and its physical and logical ids
                    // are passed to StopDetailsActivity. If no stop matches, nothing opens.
                    if (journeyDetailedSection.getCovpUrl() != null && journeyDetailedSection.getCovpUrl().length() > 0) {
                        showExternalWebApp(journeyDetailedSection);
                    } else {
                        oStop stop = (oStop) DB.getStop(journeyDetailedSection.getStartId());
                        if (stop != null) {
                            Intent intent = Tools.createIntentByPackage(context, StopDetailsActivity.class);
                            intent.putExtra("fr.ixsator.android_v2.itinisere.map.StopDetailsActivity.EXTRA_STOP_PHYSICAL_ID", stop.getId());
                            intent.putExtra("fr.ixsator.android_v2.itinisere.map.StopDetailsActivity.EXTRA_STOP_LOGICAL_ID", stop.getLogicalId());
                            ((Activity) context).startActivity(intent);
                        }
                    }
                } else if (item.getItemId() == R.id.item_stopdetails) {
                    // Stop details and street details both open the map with the panel open; the
                    // map entry opens it with the panel closed.
                    callMap(position, false, true);
                } else if (item.getItemId() == R.id.item_map) {
                    callMap(position, true);
                } else if (item.getItemId() == R.id.item_streetdetails) {
                    callMap(position, false, true);
                }
                return true;
            }
        });

        popup.show();

    }

    /**
     * Shortcut that never asks the map to open its panel.
     */
    private void callMap(int position, boolean closePanel) {
        callMap(position, closePanel, false);
    }

    private void callMap(int position, boolean closePanel, boolean openPanel) {
        oJourneyDetailedSection journeyDetailedSection = (oJourneyDetailedSection) Infos.get(position);
        Intent intentMapJourney = Tools.createIntentByPackage(context, JourneyMapActivity.class);
        Bundle infobunbleMapJourney = new Bundle();
        infobunbleMapJourney.putInt("journeydetailed_id", journeyDetailedSection.getJourneyDetailedId());
        // The map receives the row position plus two, so row 0 is sent as 2.
        infobunbleMapJourney.putInt("journeysection_position", position + 2);
        infobunbleMapJourney.putBoolean("close_odpanel_on_start", closePanel);
        infobunbleMapJourney.putBoolean("open_odpanel_on_start", openPanel);
        intentMapJourney.putExtras(infobunbleMapJourney);
        G.set("new_intent", null);
        ((Activity) context).startActivityForResult(intentMapJourney, 0);
        AnimationTool.leftTransitionAnimation((Activity) context);
    }

    /**
     * Show and hide act on the realtime views of the row bound last, so they are called from
     * getView after those fields were reassigned. Hiding uses INVISIBLE, which keeps the icon's
     * space in the layout.
     */
    private void showRealTimeIconDeparture() {
        display_realtime_departure_time.setVisibility(View.VISIBLE);
        if (isRealtimeAnimated) anim_realtime_departure_time.start();
    }

    private void showRealTimeIconArrival() {
        display_realtime_arrival_time.setVisibility(View.VISIBLE);
        if (isRealtimeAnimated) anim_realtime_arrival_time.start();
    }

    private void hideRealTimeIconDeparture() {
        display_realtime_departure_time.setVisibility(View.INVISIBLE);
        if (isRealtimeAnimated) anim_realtime_departure_time.stop();
    }

    private void hideRealTimeIconArrival() {
        display_realtime_arrival_time.setVisibility(View.INVISIBLE);
        if (isRealtimeAnimated) anim_realtime_arrival_time.stop();
    }

    /**
     * A Tools helper is tried first with the section. When it returns false, the provider URL is
     * opened with ACTION_VIEW.
     */
    private void showExternalWebApp(final oJourneyDetailedSection journeyDetailedSection) {
        if (!Tools.launchBlablacarApp(context, journeyDetailedSection)) {

            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(journeyDetailedSection.getCovpUrl()));
            context.startActivity(intent);
        }
    }

    /**
     * Start label data: cityId for the DB lookup, a fallback city name, the display name and the
     * HTML appended after the city.
     */
    private class StartNameObject {
        final int cityId;
        final String cityName;
        final String name;
        final String startExtra;

        private StartNameObject(int cityId, String cityName, String name, String startExtra) {
            this.cityId = cityId;
            this.cityName = cityName;
            this.name = name;
            this.startExtra = startExtra;
        }
    }

    /**
     * End label data, like the start object but without the extra HTML.
     */
    private class EndNameObject {
        final int cityId;
        final String cityName;
        final String name;

        private EndNameObject(int cityId, String cityName, String name) {
            this.cityId = cityId;
            this.cityName = cityName;
            this.name = name;
        }
    }

    /**
     * City id -1 and empty names; the empty name makes getView use the coordinate or
     * unknown-street label.
     */
    private EndNameObject getDefaultEndNameObject() {
        return new EndNameObject(-1, "", "");
    }

    private StartNameObject getDefaultStartNameObject() {
        return new StartNameObject(-1, "", "", "");
    }
}
