/*
 * Shows the timetable of one line, direction and stop as a two-column table, with one row per hour
 * and its minutes beside it. The constructor and refreshDate pick a date from the user's saved
 * hour or the current time and pass it to launchStopHour, which shows a loading crouton and sends
 * an HTTP request. The request's success and error callbacks run jsonLoaded or jsonError, and both
 * end by hiding the crouton. jsonLoaded rebuilds the shared fields (direction groups and colours,
 * cancelled journeys, train numbers, journey ids) from the response, builds and sorts oStopHour
 * entries, fills the tables and highlights the next departure, reporting it to an optional
 * listener and, when it has a train number, through a local broadcast. refreshDate must reset the
 * direction fields before a new load, because jsonLoaded reuses any group still held in
 * journeyPatternInfoSet.
 */
package fr.ixsator.android_v2.hour.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.dialog.DialogUpdate;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.VehicleJourney;
import fr.ixsator.android_v2.object.oStopHour;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.tool.DialogDate;
import fr.ixsator.android_v2.tool.DialogDirectionColor;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page view built from a Bundle holding line_id, sens_id and stop_id. The direction and stop ids
 * can be changed later through setSens and setPhysicalStop, which only take effect at the next
 * request.
 */
public class HourStopPageView extends AbstractHourStopPageView {

    private static final String TAG = HourStopPageView.class.getSimpleName();
    
    /**
     * Action of the local broadcast sent after a successful load when the highlighted next
     * departure has a train number; the number travels in the "number" extra.
     */
    public static final String ACTION_BROADCAST_OVERRIDE_LINE_NUMBER = "ACTION_BROADCAST_OVERRIDE_LINE_NUMBER";

    private Context context;

    private View root;

    private TableLayout tl_hour, tl_minute;
    private Button btn_datetime, btn_direction;
    private TextView tv_hour;
    private LinearLayout ll_special;
    private TextView tv_special;
    private LinearLayout ll_message;
    private TextView tv_message;
    /**
     * Loading layout inflated once in the constructor and reused for every loading crouton; its
     * text and progress bar belong to this view, not to root.
     */
    private View crouton_loading_view;
    private TextView crouton_loading_tv;
    private ProgressBar crouton_loading_pb;

    /**
     * Optional callback that jsonLoaded passes the hour and minute of each departure it highlights
     * as the next one. The hour is not wrapped at 24, so a time of 1505 minutes arrives as 25 and
     * 5.
     */
    private OnNextHourStopListener onNextHourStopListener = null;

    /**
     * Groups journey patterns that share a destination: one colour and direction label for a set
     * of pattern ids, handed to the direction caption dialog and used to tint minute cells.
     */
    public class JourneyPatternInfo {
        private Set<String> id;
        private String direction;
        private int color;
        /**
         * Starts true; jsonLoaded clears it for the group holding the most departures, so those
         * minutes keep the default background unless the avoid-white resource applies.
         */
        private boolean overrideColor;
        
        public JourneyPatternInfo(Set<String> id, String direction, int color) {
            this.id = id;
            this.direction = direction;
            this.color = color;
            overrideColor = true;
        }
        
        public Set<String> getId() {
            return this.id;
        }
        
        public String getDirection() {
            return this.direction;
        }
        
        public int getColor() {
            return this.color;
        }
        
        public void setOverrideColor(boolean status) {
            overrideColor = status;
        }
        
        public boolean getOverrideColor() {
            return overrideColor;
        }
        
        /**
         * Two groups are equal when their direction strings compare equal and both refer to the
         * same id set object; groups built from separate sets are not equal even when the contents
         * match.
         */
        @Override
        public boolean equals(Object other) {
            boolean result = false;
            if(other != null) {
                if(other == this) {
                    result = true;
                } else if(other instanceof JourneyPatternInfo) {
                    JourneyPatternInfo otherJourneyPatternInfo = (JourneyPatternInfo)other;
                    result = direction.compareTo(otherJourneyPatternInfo.direction) == 0 && id == otherJourneyPatternInfo.id;
                }
            }
            return result;
        }
    }
    
    /**
     * One group per destination for the current load. The direction button reads this field at
     * click time, so replacing it in refreshDate also changes what the caption dialog shows.
     */
    private Set<JourneyPatternInfo> journeyPatternInfoSet = new HashSet<JourneyPatternInfo>();
    /**
     * Keyed by journey pattern id string; each value is a one-entry map from that pattern's group
     * to the vehicle journey ids of its departures. Patterns sharing a destination share the group
     * object but keep separate lists, so departures are counted per pattern id.
     */
    private Map<String, Map<JourneyPatternInfo, List<String>>> directionList = new HashMap<String, Map<JourneyPatternInfo, List<String>>>();
    /**
     * Maps the "Id" of each pattern entry to its "TrainNumber"; read when a departure is
     * highlighted, to fill vehicleNumber.
     */
    private Map<Integer, String> trainNumberList = new HashMap<Integer, String>();
    /**
     * Vehicle journey ids whose minute cells are struck through and show the alert image; rebuilt
     * from the version 2 cancelled list on each load.
     */
    private List<Integer> cancelledList = new ArrayList<Integer>();
    /**
     * Natural height of the message block, measured in the constructor before the block is
     * collapsed to zero height.
     */
    private int initialMessageHeight = 0;
    /**
     * True while the loading crouton is shown; guards startMessage and stopMessage so a second
     * request does not stack another crouton and a second stop does not hide again.
     */
    private boolean bMessageDisplayed = false;

    private int lineId = 0;
    private int sensId = 0;
    private int stopId = 0;
    
    private oUser user = null;
    /**
     * Date passed to the latest request and returned by getLastCallDate; it is set before the
     * response arrives.
     */
    private Date dLastCallStopHour = null;
    /**
     * Distinct non-negative "JourneyId" values from the last load; getJourneyIds hands out a copy.
     */
    private List<Integer> journeyIds = new ArrayList<Integer>();
    
    /**
     * Filled only from version 0 "VehicleJourneyList" entries; jsonLoaded matches stop entries
     * against it by vehicle journey id and pattern id to find a transport mode.
     */
    private List<VehicleJourney> vehicleJourneyList = new ArrayList<VehicleJourney>();

    private Crouton crouton_loading = null;
    /**
     * Overwritten by every pattern entry in jsonLoaded, so the last entry decides whether
     * checkDateExtendedForPopUp shows its message.
     */
    private boolean isDateExtended = false;
    
    /**
     * Train number of the highlighted next departure; the success callback in launchStopHour
     * broadcasts it when it is not empty.
     */
    private String vehicleNumber = "";

    /**
     * Inflates the page, reads the ids, wires the two buttons, picks the start date and starts the
     * first request at once. The context is cast to Activity here and in the listeners, so it must
     * be one.
     */
    public HourStopPageView (Context _context, Bundle infobundle) {
        super(_context, infobundle);

        context = _context;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; getView hands this root to the caller for attaching.
        root = layoutInflater.inflate(R.layout.hourstop_activity_page_hour, null);

        tl_hour = (TableLayout) root.findViewById(R.id.hourstop_activity_tl_hour);
        tl_minute = (TableLayout) root.findViewById(R.id.hourstop_activity_tl_minute);
        btn_datetime = (Button) root.findViewById(R.id.hourstop_activity_btn_datetime);
        btn_direction = (Button) root.findViewById(R.id.hourstop_activity_btn_direction);
        tv_hour = (TextView) root.findViewById(R.id.hourstop_activity_tv_hour);
        ll_special = (LinearLayout) root.findViewById(R.id.hourstop_activity_ll_special);
        tv_special = (TextView) root.findViewById(R.id.hourstop_activity_tv_special2);
        ll_message = (LinearLayout) root.findViewById(R.id.hourstop_activity_ll_message);
        tv_message = (TextView) root.findViewById(R.id.hourstop_activity_tv_message);
        // The loading layout is inflated through the Activity's own inflater; the cast throws if
        // the context is not an Activity.
        crouton_loading_view = ((Activity)context).getLayoutInflater().inflate(R.layout.crouton_loading, null);
        crouton_loading_tv = (TextView) crouton_loading_view.findViewById(R.id.crouton_loading_tv_text);
        crouton_loading_pb = (ProgressBar) crouton_loading_view.findViewById(R.id.crouton_loading_pb_load);

        // Measuring with 0, 0 (unspecified specs) records the block's natural height; the block is
        // then given zero height, so it is hidden while initialMessageHeight keeps the full value.
        ll_message.measure(0, 0);
        initialMessageHeight = ll_message.getMeasuredHeight();
        ll_message.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));

        user = G.app.getUser_2();
        tv_special.setText(context.getString(R.string.hourstop_activity_special_tod));

        // Without a bundle all three ids stay 0; Bundle.getInt also gives 0 for an absent key.
        if (infobundle != null) {
            lineId = infobundle.getInt("line_id");
            sensId = infobundle.getInt("sens_id");
            stopId = infobundle.getInt("stop_id");
        }
        
        btn_datetime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the date choice dialog on the hosting activity with the fixed arguments 1,
                // false, false.
                DialogDate.buildDateChoice((Activity) context, 1, false, false);
            }
        });

        btn_direction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads journeyPatternInfoSet when clicked, so the dialog lists the groups from
                // the latest load, not those present when the listener was set.
                DialogDirectionColor.buildDirectionCaption((Activity) context, R.string.direction, journeyPatternInfoSet);
            }
        });

        // Initial visibility from the several-colour resource only; jsonLoaded sets the final
        // visibility after each load from this resource and the number of groups.
        if(!G.app.getResources().getBoolean(R.bool.journey_pattern_several_color)) {
            btn_direction.setVisibility(View.GONE);
        } else {
            btn_direction.setVisibility(View.VISIBLE);
        }

        // Defaults to now and stays so unless the user holds a later saved hour.
        Date datetimeUser = new Date();

        // Button text is a leading space followed by the date formatted with date_format.
        String sButtonDateTimeText = "";

        SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.time_format_dialog));

        /* Date courante ou date en cours */
        if (user != null && user.getHourHour().length() > 0) {
            // A saved hour that fails to parse leaves datetimeTmp null, so the current time is
            // used and the saved value is left unchanged.
            Date datetimeTmp = null;
            try {
                datetimeTmp = dateFormat.parse(user.getHourHour());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            //on positionne la date courante par défaut, si la date trouvée est inférieure par rapport à la date courante
            if(datetimeTmp != null) {
                // A saved time later than now is kept; one at or before now is replaced in the
                // user by the current time, so this first request never uses an earlier time. With
                // now at 10:00, a saved 14:00 is used while a saved 09:00 becomes 10:00.
                if(datetimeTmp.after(datetimeUser)) {
                    datetimeUser = datetimeTmp;
                } else {
                    user.setHourHour(dateFormat.format(datetimeUser));
                }
            }
        }

        sButtonDateTimeText += " " +
                new SimpleDateFormat(context.getString(R.string.date_format))
                        .format(datetimeUser);

        btn_datetime.setText(sButtonDateTimeText);

        // The first request starts during construction; its results arrive later through the
        // HttpAsync callbacks.
        launchStopHour(datetimeUser);
    }


    @Override
    public View getView() {
        return root;
    }

    @Override
    public String getPageTitle() {
        // The page supplies no title of its own.
        return null;
    }

    @Override
    public void refreshData() {
        // Reloads using the hour currently stored in the user.
        refreshDate();
    }

    @Override
    public void refreshData(Object obj) {
    }

    @Override
    public void destroy() {

    }

    @Override
    public void onResume() {
    }

    /**
     * Unlike the constructor, uses the user's saved hour as is, even when it is in the past, and
     * falls back to the current time only when parsing fails. The user is fetched from G.app again
     * and dereferenced directly, so one must exist here.
     */
    public void refreshDate() {
        // A fresh set and map are needed: jsonLoaded clears directionList but not
        // journeyPatternInfoSet, and journeyPatternIfAlreadyCreated searches that set, so without
        // this reset the groups, ids and cleared colour flags of the previous load would be
        // reused.
        journeyPatternInfoSet = new HashSet<JourneyPatternInfo>();
        directionList = new HashMap<String, Map<JourneyPatternInfo, List<String>>>();

        String sButtonDateTimeText = "";
        Date datetimeUser = new Date();

        SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.time_format_dialog));

		/* Date courante ou date en cours */
        user = G.app.getUser_2();
        try {
            datetimeUser = dateFormat.parse(user.getHourHour());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        sButtonDateTimeText += " " +
                new SimpleDateFormat(context.getString(R.string.date_format))
                        .format(datetimeUser);

        btn_datetime.setText(sButtonDateTimeText);

        launchStopHour(datetimeUser);
    }

	/**
	 * Runs on success with the raw response bytes, decoded with the platform default charset. It
	 * parses "Data" in two passes over the stop entries, first counting departures per pattern and
	 * then building oStopHour entries, sorts them and lays them out into the hour and minute
	 * tables.
	 */
	public void jsonLoaded(String[] tag, byte[] response) {
        String json = new String(response);
		ArrayList<oStopHour> stopHours = new ArrayList<oStopHour>();

        if(json != null) {
            ArrayList<View> rowListHour = new ArrayList<View>();
            ArrayList<View> rowListMinute = new ArrayList<View>();

            TableRow rowHour = null;
            TableRow rowMinute = null;

            // Track the last rendered departure; starting at -1 makes the first departure open a
            // new hour row and lets it be highlighted when now is earlier than it.
            Integer tmpHour = -1;
            Integer tmpMinute = -1;
            Integer tmpTotalMinute = -1;

            // Current time of day in minutes, compared with each departure's minute count to find
            // the next one; 08:10 gives 490.
            Date DateTimeCurrent = new Date();
            Integer HourCurrent = DateTimeCurrent.getHours();
            Integer MinuteCurrent = DateTimeCurrent.getMinutes();
            Integer TotalMinuteCurrent = HourCurrent * 60 + MinuteCurrent;

            Map<oStopHour, TextView> specialList = new HashMap<oStopHour, TextView> ();

            // Flips at each new hour row so minute rows alternate light and dark backgrounds,
            // starting with light.
            boolean bColorOnceEveryTwo = true;
            // Set when any rendered departure has transport mode 7; it decides whether the
            // ll_special legend is shown.
            boolean specialTod = false;

            // Tables are emptied before parsing, so a response that fails to parse leaves them
            // empty and the no-hour text is shown further down.
            tl_hour.removeAllViews();
            tl_minute.removeAllViews();

            /* Liste des IDs de trajets */
            journeyIds.clear();
            // Only the map is cleared here; journeyPatternInfoSet keeps its groups until
            // refreshDate replaces it.
            directionList.clear();

            Context context = getContext();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            try {
                JSONObject jMain = new JSONObject(json);
                JSONObject jObjectList = jMain.optJSONObject("Data");

                if (jObjectList != null) {
                    JSONArray jArrayStopHour = null;

                    // The hour API version selects the key names: version 0 reads
                    // "StopPassingTimeList", version 2 reads "Hours"; any other version leaves the
                    // stop array null.
                    if(G.app.getApiVersionHour() == 0) {
                        jArrayStopHour = jObjectList.optJSONArray("StopPassingTimeList");
                    } else if(G.app.getApiVersionHour() == 2) {
                        jArrayStopHour = jObjectList.optJSONArray("Hours");
                    }

                    JSONArray jArrayJourneyPattern = null;
                    JSONArray jArrayCanceledVehicleJourney = null;

                    // getJSONArray throws when the key is absent, which skips the rest of parsing
                    // through the catch below and leaves the timetable empty.
                    if(G.app.getApiVersionHour() == 0) {
                        jArrayJourneyPattern = jObjectList.getJSONArray("JourneyPatternList");
                    } else if(G.app.getApiVersionHour() == 2) {
                        jArrayJourneyPattern = jObjectList.getJSONArray("VehicleJourneys");
                        jArrayCanceledVehicleJourney = jObjectList.optJSONArray("CanceledVehicleJourneyList");
                    }

                    //si on a plus de 1 direction différente on affiche le bouton pour filtrer
                    if (jArrayJourneyPattern.length() > 1) {
                        // Provisional visibility from the raw pattern count; it is replaced at the
                        // end of jsonLoaded by the rule based on destination groups.
                        this.btn_direction.setVisibility(View.VISIBLE);
                    } else {
                        this.btn_direction.setVisibility(View.GONE);
                    }

                    JSONArray jArrayVehicleJourney = null;

                    if(G.app.getApiVersionHour() == 0) {
                        jArrayVehicleJourney = jObjectList.optJSONArray("VehicleJourneyList");
                    } else if(G.app.getApiVersionHour() == 2) {

                    }

                    // Version 0 only: each vehicle journey becomes a VehicleJourney appended to
                    // vehicleJourneyList for its transport mode; absent numeric fields default to
                    // -1.
                    if(jArrayVehicleJourney != null) {
                        for (int k=0; k<jArrayVehicleJourney.length(); k++) {
                            JSONObject jVehicleJourney = jArrayVehicleJourney.optJSONObject(k);

                            if (jVehicleJourney != null) {
                                if(G.app.getApiVersionHour() == 0) {
                                    int jVehicleJourneyId = jVehicleJourney.optInt("Id", -1);
                                    String jVehicleJourneyCode = jVehicleJourney.optString("Code");
                                    int jVehicleJourneyPatternId = jVehicleJourney.optInt("JourneyPatternId", -1);
                                    String jVehicleJourneyOperatorJourneyId = jVehicleJourney.optString("OperatorJourneyId");
                                    int jVehicleJourneyTransportMode = jVehicleJourney.optInt("TransportMode", -1);
                                    VehicleJourney vehicleJourney = new VehicleJourney(jVehicleJourneyId, jVehicleJourneyCode, jVehicleJourneyPatternId, jVehicleJourneyOperatorJourneyId, jVehicleJourneyTransportMode);
                                    vehicleJourneyList.add(vehicleJourney);
                                } else if(G.app.getApiVersionHour() == 2) {

                                }
                            }
                        }
                    }

                    if(jArrayJourneyPattern != null) {
                        // cancelledList is emptied only when a pattern array is present, just
                        // before the loop that refills it.
                        cancelledList.clear();
                    }

                    // Each pattern entry adds its group to journeyPatternInfoSet, a fresh empty
                    // departure list to directionList, its JourneyId to journeyIds, its train
                    // number to trainNumberList, and its Id to cancelledList when it is listed as
                    // cancelled.
                    for (int j=0; j<jArrayJourneyPattern.length(); j++) {
                        JSONObject jJourneyPattern = jArrayJourneyPattern.optJSONObject(j);

                        if (jJourneyPattern != null) {
                            int jJourneyId = jJourneyPattern.optInt("Id", 0);
                            JSONObject jJourneyPatternDirection = jJourneyPattern.optJSONObject("Direction");
                            String jJourneyPatternId = jJourneyPattern.optString("JourneyPatternId");

                            if (jJourneyPatternDirection != null && jJourneyPatternId != null) {
                                String jJourneyPatternDestination = jJourneyPatternDirection.optString("Destination");
                                String[] sColors = context.getResources().getStringArray(R.array.journeyhour_direction_colors);

                                // Patterns with the same destination share one JourneyPatternInfo.
                                // The lookup adds this pattern id to the existing entry's id set
                                // as a side effect. A new entry takes its colour from the
                                // direction colour array at index j, wrapping round the array.
                                JourneyPatternInfo journeyPatternInfo = journeyPatternIfAlreadyCreated(jJourneyPatternDestination, jJourneyPatternId);
                                if(journeyPatternInfo == null) {
                                    Set<String> ids = new HashSet<String>();
                                    ids.add(jJourneyPatternId);
                                    // The colour index follows the pattern's position, not the
                                    // number of groups: with three colours, a group first created
                                    // by the fifth pattern (j = 4) takes index 1, so two groups
                                    // can share a colour.
                                    journeyPatternInfo = new JourneyPatternInfo(ids, jJourneyPatternDestination, Color.parseColor(sColors[j % sColors.length]));
                                }

                                // Adding a group that is already present changes nothing, since
                                // the set holds that same object.
                                journeyPatternInfoSet.add(journeyPatternInfo);

                                Map<JourneyPatternInfo, List<String>> jJourneyPatternMap = new HashMap<JourneyPatternInfo, List<String>>();
                                jJourneyPatternMap.put(journeyPatternInfo, new ArrayList<String>());

                                // A repeated pattern id replaces the earlier map along with its
                                // departure list.
                                directionList.put(jJourneyPatternId, jJourneyPatternMap);
                            }

                            // optString gives an empty string for an absent key, which parses as
                            // false, so a pattern without the key resets the flag.
                            String strIsDateExtended = jJourneyPattern.optString("IsDateExtended");
                            if(strIsDateExtended != null) {
                                this.isDateExtended = Boolean.parseBoolean(strIsDateExtended);
                            }

                            // Negative or absent JourneyId values (default -1) are skipped, and
                            // each id is kept once.
                            int journeyId = jJourneyPattern.optInt("JourneyId",-1);
                            if (journeyId >=0 && !journeyIds.contains(journeyId)) {
                                journeyIds.add(journeyId);
                            }

                            // The same "Id" is read again with a -1 default, so an entry without
                            // an Id records no train number; an absent TrainNumber is stored as an
                            // empty string.
                            int jJourneyVehicleId = jJourneyPattern.optInt("Id", -1);
                            String jTrainNumber = jJourneyPattern.optString("TrainNumber");
                            if (jJourneyVehicleId >=0 && jTrainNumber != null) {
                                trainNumberList.put(jJourneyVehicleId, jTrainNumber);
                            }

                            // For each positive id in the version 2 cancelled list that equals
                            // this entry's Id, the Id is recorded once in cancelledList; minute
                            // cells later compare it with each departure's vehicle journey id.
                            if(jArrayCanceledVehicleJourney != null) {
                                for(int p=0; p<jArrayCanceledVehicleJourney.length(); p++) {
                                    int canceledVehicleJourneyID = jArrayCanceledVehicleJourney.optInt(p, 0);
                                    if(canceledVehicleJourneyID > 0) {
                                        if(canceledVehicleJourneyID == jJourneyId) {
                                            if(!cancelledList.contains(jJourneyVehicleId)) {
                                                cancelledList.add(jJourneyVehicleId);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }


                    if (jArrayStopHour != null) {
                        /** VERSION 0 et 2 */
                        for (int i=0; i<jArrayStopHour.length(); i++) {
                            // First pass: appends each stop entry's vehicle journey id to the list
                            // of its pattern in directionList, skipping entries with an empty
                            // pattern id or one not among the patterns; both versions read the
                            // same keys.
                            JSONObject jStopHour = jArrayStopHour.optJSONObject(i);
                            if(jStopHour != null) {
                                if (G.app.getApiVersionHour() == 0) {
                                    String jJourneyPatternId = jStopHour.optString("JourneyPatternId");
                                    String jVehiclePatternId = jStopHour.optString("VehicleJourneyId");
                                    if ("".compareTo(jJourneyPatternId) != 0 &&
                                            jJourneyPatternId != null && jVehiclePatternId != null && directionList.containsKey(jJourneyPatternId)) {

                                        Map<JourneyPatternInfo, List<String>> directionListMap = directionList.get(jJourneyPatternId);
                                        for (JourneyPatternInfo journeyPatternInfo : directionListMap.keySet()) {
                                            List<String> list = directionListMap.get(journeyPatternInfo);
                                            list.add(jVehiclePatternId);
                                        }
                                    }
                                } else if (G.app.getApiVersionHour() == 2) {

                                    String jJourneyPatternId = jStopHour.optString("JourneyPatternId");
                                    String jVehiclePatternId = jStopHour.optString("VehicleJourneyId");
                                    if ("".compareTo(jJourneyPatternId) != 0 &&
                                            jJourneyPatternId != null && jVehiclePatternId != null && directionList.containsKey(jJourneyPatternId)) {

                                        Map<JourneyPatternInfo, List<String>> directionListMap = directionList.get(jJourneyPatternId);
                                        for (JourneyPatternInfo journeyPatternInfo : directionListMap.keySet()) {
                                            List<String> list = directionListMap.get(journeyPatternInfo);
                                            list.add(jVehiclePatternId);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    /* on cherche le journeyPattern ayant le plus de passages */
                    int greaterCounter = 0;
                    // Picks the pattern id with the longest departure list; on a tie the first one
                    // met in HashMap order wins, and with no departures greaterId stays empty.
                    String greaterId = "";
                    for (String key : directionList.keySet()) {
                        Map<JourneyPatternInfo, List<String>> directionListMap = directionList.get(key);
                        for (JourneyPatternInfo journeyPatternInfo : directionListMap.keySet()) {
                            List<String> list = directionListMap.get(journeyPatternInfo);

                            if(list.size() > greaterCounter) {
                                greaterCounter = list.size();
                                greaterId = key;
                            }
                        }
                    }

                    // Group of the busiest pattern; because groups are shared by destination,
                    // clearing its flag affects every pattern heading to that destination.
                    Map<JourneyPatternInfo, List<String>> directionListMap = directionList.get(greaterId);

                    //si on a la possibilité de passer la couleur en blanc alors je ne l'autorise que s'il y a plusieurs journeyPatterns
                    if(!(journeyPatternInfoSet.size() >= 2 && context.getResources().getBoolean(R.bool.specific_project_avoid_white_direction_in_timetable)) &&
                        directionListMap != null) {
                        // The busiest direction loses its override colour, so its minutes keep the
                        // transparent default, except when at least two groups exist and
                        // specific_project_avoid_white_direction_in_timetable is set, where every
                        // group keeps its colour. With 40 departures to one destination and 5 to
                        // another, only the 5 are tinted.
                        for (JourneyPatternInfo jJourneyPatternInfo : directionListMap.keySet()) {
                            jJourneyPatternInfo.setOverrideColor(false);
                        }
                    }

                    // Second pass: builds one oStopHour per stop entry, recording the time under
                    // its kind and timeType 1 (real), 2 (predicted) or 0 (passing), or -1 when no
                    // usable time is found.
                    for (int i=0; jArrayStopHour != null && i<jArrayStopHour.length(); i++) {
                        oStopHour stopHour = new oStopHour();
                        JSONObject jStopHour = jArrayStopHour.optJSONObject(i);
                        if(jStopHour != null) {
                            String jJourneyPatternId = "";
                            int journeyPatternId = -1;
                            int vehicleJourneyId = -1;
                            int timeType = -1;
                            int time = 0;

                            if(G.app.getApiVersionHour() == 0) {
                                jJourneyPatternId = jStopHour.optString("JourneyPatternId");
                                // Version 0 also reads the pattern id as an integer for matching
                                // against vehicleJourneyList; version 2 leaves it at -1.
                                journeyPatternId = jStopHour.optInt("JourneyPatternId", -1);
                                vehicleJourneyId = jStopHour.optInt("VehicleJourneyId", -1);
                                stopHour.setVehicleJourneyId(vehicleJourneyId);

                                // Version 0 uses only the first of RealTime, PredictedTime and
                                // PassingTime that is present; if that one holds null the entry
                                // keeps timeType -1 and is not drawn, so RealTime null with
                                // PassingTime 600 shows nothing.
                                if (jStopHour.has("RealTime")) {
                                    if (!jStopHour.getString("RealTime").contains("null")) {
                                        time = jStopHour.getInt("RealTime");
                                        timeType = 1;
                                        stopHour.setRealTime(time);
                                    }
                                } else if (jStopHour.has("PredictedTime")) {
                                    if (!jStopHour.getString("PredictedTime").contains("null")) {
                                        time = jStopHour.getInt("PredictedTime");
                                        timeType = 2;
                                        stopHour.setPredictedTime(time);
                                    }

                                } else if (jStopHour.has("PassingTime")) {
                                    if (!jStopHour.getString("PassingTime").contains("null")) {
                                        time = jStopHour.getInt("PassingTime");
                                        timeType = 0;
                                        stopHour.setPassingTime(time);
                                    }
                                }
                            } else if(G.app.getApiVersionHour() == 2) {
                                jJourneyPatternId = jStopHour.optString("JourneyPatternId");
                                vehicleJourneyId = jStopHour.optInt("VehicleJourneyId", -1);
                                stopHour.setVehicleJourneyId(vehicleJourneyId);

                                // Version 2 checks real, then predicted, then aimed/theoric times;
                                // each group stores its time and the first group found gives
                                // timeType, so RealDepartureTime 605 with AimedDepartureTime 600
                                // is shown as 605 with the real-time colour.
                                if(jStopHour.has("RealArrivalTime") || jStopHour.has("RealDepartureTime")) {
                                    if (jStopHour.has("RealDepartureTime") && !jStopHour.optString("RealDepartureTime").contains("null")) {
                                        time = jStopHour.optInt("RealDepartureTime");
                                        timeType = 1;
                                    } else if (jStopHour.has("RealArrivalTime") && !jStopHour.optString("RealArrivalTime").contains("null")) {
                                        time = jStopHour.optInt("RealArrivalTime");
                                        timeType = 1;
                                    }

                                    stopHour.setRealTime(time);
                                }

                                if(jStopHour.has("PredictedArrivalTime") || jStopHour.has("PredictedDepartureTime")) {
                                    if (jStopHour.has("PredictedDepartureTime") && !jStopHour.optString("PredictedDepartureTime").contains("null")) {
                                        time = jStopHour.optInt("PredictedDepartureTime");
                                        if (timeType == -1) timeType = 2;
                                    } else if (jStopHour.has("PredictedArrivalTime") && !jStopHour.optString("PredictedArrivalTime").contains("null")) {
                                        time = jStopHour.optInt("PredictedArrivalTime");
                                        if (timeType == -1) timeType = 2;
                                    }

                                    stopHour.setPredictedTime(time);
                                }

                                if(jStopHour.has("AimedArrivalTime") || jStopHour.has("AimedDepartureTime") ||
                                        jStopHour.has("TheoricArrivalTime") || jStopHour.has("TheoricDepartureTime")) {
                                    if (jStopHour.has("AimedDepartureTime") && !jStopHour.optString("AimedDepartureTime").contains("null")) {
                                        time = jStopHour.optInt("AimedDepartureTime");
                                        if (timeType == -1) timeType = 0;
                                    } else if (jStopHour.has("AimedArrivalTime") && !jStopHour.optString("AimedArrivalTime").contains("null")) {
                                        time = jStopHour.optInt("AimedArrivalTime");
                                        if (timeType == -1) timeType = 0;
                                    } else if (jStopHour.has("TheoricDepartureTime") && !jStopHour.optString("TheoricDepartureTime").contains("null")) {
                                        time = jStopHour.optInt("TheoricDepartureTime");
                                        if (timeType == -1) timeType = 0;
                                    } else if (jStopHour.has("TheoricArrivalTime") && !jStopHour.optString("TheoricArrivalTime").contains("null")) {
                                        time = jStopHour.optInt("TheoricArrivalTime");
                                        if (timeType == -1) timeType = 0;
                                    }

                                    stopHour.setPassingTime(time);
                                }
                            }

                            // timeType decides which stored time is sorted on and drawn, and which
                            // text colour is used.
                            stopHour.setTimeType(timeType);

                            // Default minute background is transparent; a group colour replaces it
                            // only when the several-colour resource is on and the group's override
                            // flag is still set.
                            int color = Color.parseColor("#00000000");
                            directionListMap = directionList.get(jJourneyPatternId);
                            if(directionListMap != null && G.app.getResources().getBoolean(R.bool.journey_pattern_several_color)) {
                                for (JourneyPatternInfo jJourneyPatternInfo : directionListMap.keySet()) {
                                    if(jJourneyPatternInfo.getOverrideColor()) {
                                        color = jJourneyPatternInfo.getColor();
                                    }
                                }
                            }

                            // Transport mode comes from the first vehicle journey matching both
                            // ids; when none matches, the entry keeps oStopHour's own value.
                            for(VehicleJourney vehicleJourney : vehicleJourneyList) {
                                if(vehicleJourney.getId() == vehicleJourneyId && vehicleJourney.getJourneyPatternId() == journeyPatternId) {
                                    stopHour.setTransportMode(vehicleJourney.getTransportMode());
                                    break;
                                }
                            }
                            stopHour.setColor(color);

                            stopHours.add(stopHour);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Sorting is skipped for zero or one entries.
            if (stopHours != null && stopHours.size() > 1) {
                sortHour(stopHours);
            }

            // Rendering visits entries in time order: a change of hour closes the open hour and
            // minute rows and starts new ones, otherwise the minute cell joins the open row.
            // Entries with timeType -1 are skipped.
            for(int i=0; i<stopHours.size(); i++) {
                oStopHour stopHour = stopHours.get(i);

                int timeType = stopHour.getTimeType();
                int time = -1;
                int color = stopHour.getColor();
                int transportMode = stopHour.getTransportMode();

                switch (timeType) {
                    case 0:
                        time = stopHour.getPassingTime();
                        break;
                    case 1:
                        time = stopHour.getRealTime();
                        break;
                    case 2:
                        time = stopHour.getPredictedTime();
                        break;
                }

                if (timeType >= 0) {
                    // Times are minute counts: 1505 gives hour 25 and minute 5. A time of 0 or
                    // less shows as 0:00 but keeps its raw value for the next-departure test.
                    Integer hourHours = (time > 0) ? time / 60 : 0;
                    Integer hourMinutes = (time > 0) ? time % 60 : 0;
                    Integer hourTotalMinutes = time;
                    // Passing, real and predicted times each take their own text colour from
                    // resources.
                    int timeColor = 0;

                    /*
                     * Détermination de la couleur de l'horaire
                     */
                    switch (timeType) {
                        case 0:
                            timeColor = context.getResources().getColor(R.color.text_hour_passing);
                            break;
                        case 1:
                            timeColor = context.getResources().getColor(R.color.text_hour_real);
                            break;
                        case 2:
                            timeColor = context.getResources().getColor(R.color.text_hour_predicted);
                            break;
                    }

                    /*
                     * Création des objets views
                     */

                    /* Colonne 1 : heures */
                    if (hourHours != tmpHour) {
                        // Rows are collected in lists and only added to the tables after the loop;
                        // each finished hour row is hidden from accessibility services on API 16
                        // and later.
                        if (rowHour != null) {
                            rowListHour.add(rowHour);
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                rowHour.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                            }
                        }

                        if (rowMinute != null) {
                            rowListMinute.add(rowMinute);
                        }

                        rowHour = new TableRow(context);
                        rowMinute = new TableRow(context);

                        rowHour.setBackgroundColor(context.getResources().getColor(R.color.hourstop_hour_bg));

                        // The alternation flips only here, once per hour, so all minutes of an
                        // hour share one background.
                        if (bColorOnceEveryTwo) {
                            rowMinute.setBackgroundColor(context.getResources().getColor(R.color.background_line_adapter_light));
                            bColorOnceEveryTwo = false;
                        } else {
                            rowMinute.setBackgroundColor(context.getResources().getColor(R.color.background_line_adapter_dark));
                            bColorOnceEveryTwo = true;
                        }

                        // Both rows share one params object; the weight of 19 passed to the
                        // constructor is replaced by 1 before use.
                        TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.MATCH_PARENT, 19);
                        params.setMargins(0, 1, 0, 1);
                        params.weight = 1;

                        rowHour.setLayoutParams(params);
                        rowMinute.setLayoutParams(params);

                        /* On ajoute l'heure courrante */
                        TextView text = (TextView) inflater.inflate(R.layout.hourstop_houritem, rowHour, false);
                        // The hour label uses hour % 24, so hour 25 shows as 1.
                        text.setText(Tools.getFormattedTime(R.string.standalone_hour_format, hourHours % 24, hourMinutes));
                        rowHour.addView(text);

                        /* Colonne 1 : minutes décoratives, pour séparer les lignes de minutes */
                        text = (TextView) inflater.inflate(R.layout.hourstop_houritem, rowMinute, false);
                        // Placeholder first cell of the minute row holding a single space on a
                        // transparent background; it is hidden from accessibility on API 16 and
                        // later.
                        text.setText(" ");
                        text.setBackgroundColor(Color.parseColor("#00000000"));
                        rowMinute.addView(text);
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            text.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                        }

                        /* Colonne 2 : minutes */
                        View view = inflater.inflate(R.layout.hourstop_minuteitem, rowMinute, false);
                        text = (TextView) view.findViewById(R.id.hourstop_minute_item_text);
                        ImageView alertImage = (ImageView) view.findViewById(R.id.hourstop_minute_item_alert);
                        
                        String spacing = "\u00a0";
                        // This branch sets or clears the strike-through flag and shows or hides
                        // the alert image explicitly; the branch for later minutes of the same
                        // hour only turns them on.
                        if (cancelledList.contains(stopHour.getVehicleJourneyId())) {
                            text.setPaintFlags(text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            alertImage.setVisibility(View.VISIBLE);
                        } else {
                            text.setPaintFlags(text.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                            alertImage.setVisibility(View.INVISIBLE);
                        }
                        
                        String specialTodText = "";
                        // Transport mode 7 adds a superscript "(r)" marker rendered through
                        // Html.fromHtml and sets specialTod so the legend is shown; other modes
                        // add nothing.
                        if (transportMode >= 0) {
                            switch (transportMode) {
                                case 7 :
                                    specialTodText = "<sup><small>(r)</small></sup>";
                                    specialTod = true;
                                    break;
                            }
                        }

                        if(specialTodText.length() > 0) {
                            text.setText(Html.fromHtml(Tools.getFormattedTime(R.string.standalone_min_format, hourHours % 24, hourMinutes)+" "+specialTodText));
                        } else {
                            // Without a marker, the first minute of an hour is followed by one
                            // non-breaking space, while later minutes of the same hour get four.
                            text.setText(Tools.getFormattedTime(R.string.standalone_min_format, hourHours % 24, hourMinutes)+spacing);
                        }

                        // Next-departure test: highlighted when now lies from the previous
                        // departure's minute count up to, but not including, this one. With the
                        // previous at 485 (08:05), this at 495 (08:15) and now 490, 08:15 gets the
                        // red border and bold text; with tmpTotalMinute at -1 the first departure
                        // is highlighted when now is before it.
                        if (TotalMinuteCurrent >= tmpTotalMinute && TotalMinuteCurrent < hourTotalMinutes) {
                            text.setBackgroundResource(R.drawable.border_red);
                            text.setTypeface(null, Typeface.BOLD);

                            int vehicleJourneyId = stopHour.getVehicleJourneyId();
                            if (trainNumberList.containsKey(vehicleJourneyId)) {
                                // The highlighted departure's train number, when known, replaces
                                // vehicleNumber for the broadcast sent after jsonLoaded returns.
                                vehicleNumber = trainNumberList.get(vehicleJourneyId);
                            }

                            if(onNextHourStopListener != null) {
                                onNextHourStopListener.receive(hourHours, hourMinutes);
                            }
                        } else {
                            // Cells not highlighted take the group colour or the transparent
                            // default.
                            text.setBackgroundColor(color);
                        }

                        text.setTextColor(timeColor);
                        rowMinute.addView(view);

                        // Tracking values move to this departure so the next one is compared
                        // against it.
                        tmpHour = hourHours;
                        tmpMinute = hourMinutes;
                        tmpTotalMinute = tmpHour * 60 + tmpMinute;
                    } else {
                        /* Colonne 2 : minutes */
                        View view = inflater.inflate(R.layout.hourstop_minuteitem, rowMinute, false);
                        // Same cell building for a further minute of the open hour; here
                        // strike-through and the alert image are only turned on, never off.
                        TextView text = (TextView) view.findViewById(R.id.hourstop_minute_item_text);
                        if (cancelledList.contains(stopHour.getVehicleJourneyId())) {
                            text.setPaintFlags(text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            view.findViewById(R.id.hourstop_minute_item_alert).setVisibility(View.VISIBLE);
                        }

                        String specialTodText = "";
                        if (transportMode >= 0) {
                            switch (transportMode) {
                                case 7 :
                                    specialTodText = "<sup><small>(r)</small></sup>";
                                    specialTod = true;
                                    break;
                            }
                        }

                        if(specialTodText.length() > 0) {
                            text.setText(Html.fromHtml(Tools.getFormattedTime(R.string.standalone_min_format, hourHours % 24, hourMinutes)+" "+specialTodText));
                        } else {
                            text.setText(Tools.getFormattedTime(R.string.standalone_min_format, hourHours % 24, hourMinutes) + "\u00a0\u00a0\u00a0\u00a0");
                        }

                        // Same next-departure test as for the first minute of an hour.
                        if (TotalMinuteCurrent >= tmpTotalMinute && TotalMinuteCurrent < hourTotalMinutes) {
                            text.setBackgroundResource(R.drawable.border_red);
                            text.setTypeface(null, Typeface.BOLD);

                            int vehicleJourneyId = stopHour.getVehicleJourneyId();
                            if (trainNumberList.containsKey(vehicleJourneyId)) {
                                vehicleNumber = trainNumberList.get(vehicleJourneyId);
                            }

                            if(onNextHourStopListener != null) {
                                onNextHourStopListener.receive(hourHours, hourMinutes);
                            }
                        } else {
                            text.setBackgroundColor(color);
                        }

                        text.setTextColor(timeColor);
                        rowMinute.addView(view);

                        // tmpHour is unchanged inside an hour, so the total is rebuilt from it and
                        // the new minute.
                        tmpMinute = hourMinutes;
                        tmpTotalMinute = tmpHour * 60 + tmpMinute;
                    }
                }
            }

            // The last open rows are never closed by an hour change, so they are added here.
            if (rowHour != null) {
                rowListHour.add(rowHour);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    rowHour.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                }
            }

            if (rowMinute != null) {
                rowListMinute.add(rowMinute);
            }

            // Rows reach the tables only once all of them are built.
            for (View rowH : rowListHour) {
                tl_hour.addView(rowH);
            }

            for (View rowM : rowListMinute) {
                tl_minute.addView(rowM);
            }

            // Runs after the tables are filled and uses the flag left by the last pattern entry.
            checkDateExtendedForPopUp();

            if (specialTod) {
                ll_special.setVisibility(View.VISIBLE);
            } else {
                ll_special.setVisibility(View.GONE);
            }
        }

        // Reached even when parsing threw, so an empty or unreadable response shows the no-hour
        // text.
        if (tl_hour.getChildCount() <= 0 && tl_minute.getChildCount() <= 0) {
            tv_hour.setText(getResources().getString(R.string.hourstop_activity_no_hour));
            tv_hour.setVisibility(View.VISIBLE);
        }

        // Hides the loading crouton started by launchStopHour.
        stopMessage();

        // Final direction button rule, overriding the earlier settings: visible only with at least
        // two destination groups and the several-colour resource on.
        if(journeyPatternInfoSet.size() >= 2 && G.app.getResources().getBoolean(R.bool.journey_pattern_several_color)) {
            btn_direction.setVisibility(View.VISIBLE);
        } else {
            btn_direction.setVisibility(View.GONE);
        }
    }

    /**
     * Linear search of journeyPatternInfoSet by destination: the first group with an equal
     * direction string gets the id added to its id set and is returned; otherwise null, and the
     * caller creates a new group.
     */
    private JourneyPatternInfo journeyPatternIfAlreadyCreated(String jJourneyPatternDestination, String id) {
        JourneyPatternInfo journeyPatternInfo = null;
        Iterator<JourneyPatternInfo> iterator = journeyPatternInfoSet.iterator();
        while(iterator.hasNext()) {
            JourneyPatternInfo current = iterator.next();

            if(current.getDirection().compareTo(jJourneyPatternDestination) == 0) {
                journeyPatternInfo = current;
                journeyPatternInfo.getId().add(id);
                break;
            }
        }

        return journeyPatternInfo;
    }

	/**
	 * Logs the exception message, shows the no-hour text, empties both tables and journeyIds and
	 * hides the loading crouton; the direction fields keep the values of the previous load.
	 */
	public void jsonError(String[] tag, Exception e) {
        G.app.log("xmlError " + e.getMessage());

        tv_hour.setText(getResources().getString(R.string.hourstop_activity_no_hour));
        tv_hour.setVisibility(View.VISIBLE);

        tl_hour.removeAllViews();
        tl_minute.removeAllViews();

        /* Liste des IDs de trajets */
        journeyIds.clear();

        stopMessage();
    }

    /**
     * Only the calendar day of date is sent, as yyyy-MM-dd, with the line, direction and stop ids;
     * the time of day is not sent, and the next-departure highlight always uses the device clock
     * rather than this date.
     */
    private void launchStopHour(Date date) {
        final Context context = getContext();

        dLastCallStopHour = date;

        HttpAsync httpStopHour = new HttpAsync() {
            @Override
            public void onSuccess() {
                // Parsing runs first, so vehicleNumber holds the train number of this response's
                // highlighted departure, when it has one, before the broadcast.
                HourStopPageView.this.jsonLoaded(tag, response);

                if(!HourStopPageView.this.vehicleNumber.isEmpty()) {
                    Bundle extras = new Bundle();
                    extras.putString("number", HourStopPageView.this.vehicleNumber);

                    Intent localBroadcastIntent = new Intent(ACTION_BROADCAST_OVERRIDE_LINE_NUMBER);
                    localBroadcastIntent.putExtras(extras);

                    // Sent only when vehicleNumber is not empty, with the number in the "number"
                    // extra.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(localBroadcastIntent);
                }
            }

            @Override
            public void onError() {
                HourStopPageView.this.jsonError(tag, exception);
            }
        };

        String sDateNow = new SimpleDateFormat("yyyy-MM-dd").format(date);

        httpStopHour.request(WsUrl.getStopHourUrlString(sDateNow, lineId, sensId, stopId));

        // The no-hour text is hidden while the request runs; jsonLoaded or jsonError shows it
        // again when needed.
        tv_hour.setVisibility(View.GONE);

        startMessage();
    }

    /**
     * Shows the loading view as a crouton of infinite duration, so it stays until stopMessage
     * hides it; does nothing while one is already showing.
     */
    private void startMessage() {
        if(bMessageDisplayed == false) {
            final Context context = getContext();
            bMessageDisplayed = true;

            crouton_loading = Crouton.make((Activity) context, crouton_loading_view);
            crouton_loading_tv.setText(context.getString(R.string.hourstop_activity_load_in_progress));
            crouton_loading.setConfiguration(new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE).build());
            crouton_loading.show();
        }
    }


    /**
     * Hides the crouton at once and again 2500 ms later through a Handler on the calling thread's
     * looper, then clears the flag; does nothing when no crouton was started.
     */
    private void stopMessage() {
        if(bMessageDisplayed == true) {

            Crouton.hide(crouton_loading);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(crouton_loading != null) {
                        Crouton.hide(crouton_loading);
                    }
                }
            },2500);
            bMessageDisplayed = false;
        }
    }

    /** Tri par insertion des horaires selon le temps correspondant à leur type */
    private void sortHour(ArrayList<oStopHour> arrayHour) {
        // Insertion sort on each entry's effective time: real for type 1, predicted for type 2,
        // passing otherwise (including -1). The inner loop stops only on a strictly smaller time,
        // so an entry moves ahead of earlier equal times: [600a, 605, 600b] becomes [600b, 600a,
        // 605].
        for(int i=1; i<arrayHour.size(); i++) {
            oStopHour current = arrayHour.get(i);
            int currentTime;
            if(current.getTimeType() == 1) {
                currentTime = current.getRealTime();
            } else if(current.getTimeType() == 2) {
                currentTime = current.getPredictedTime();
            } else {
                currentTime = current.getPassingTime();
            }
            int j;
            for(j=i; j > 0; j--) {
                oStopHour stophour = arrayHour.get(j - 1);

                int time;

                if(stophour.getTimeType() == 1) {
                    time = stophour.getRealTime();
                } else if(stophour.getTimeType() == 2) {
                    time = stophour.getPredictedTime();
                } else {
                    time = stophour.getPassingTime();
                }

                if(time < currentTime) {
                    break;
                }

                // Shifts the larger or equal neighbour one place right to open a slot for current.
                arrayHour.set(j, arrayHour.get(j-1));
            }
            arrayHour.set(j, current);
        }
    }

    /**
     * Shows the schedules_date_extended message when the last load set isDateExtended and the
     * activity is not finishing; a resource flag picks the project's DialogUpdate or a standard
     * alert with a single OK button.
     */
    private void checkDateExtendedForPopUp()  {
        if(isDateExtended && (context != null) && !(((Activity)context).isFinishing())) {
            if (getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)) {
                DialogUpdate d = new DialogUpdate(context,
                        R.string.Warning,
                        R.string.schedules_date_extended,
                        0,
                        R.string.dialog_popup_ok);
                d.show();
            } else {
                new AlertDialog.Builder(context)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.Warning)
                        .setMessage(R.string.schedules_date_extended)
                        .setPositiveButton(R.string.Ok, null)
                        .show();
            }
        }
    }

    @Override
	public Date getLastCallDate() {
		// Set by every launchStopHour, including the one in the constructor, so it is not null
		// once the page exists.
		return this.dLastCallStopHour;
	}

    @Override
	public ArrayList<Integer> getJourneyIds() {
		// Returns a copy, so callers cannot change the list that jsonLoaded and jsonError clear.
		return new ArrayList<Integer>(this.journeyIds);
	}

    @Override
    public void setSens(int sensId) {
        // Only stores the id; the new direction is used by the next request.
        this.sensId = sensId;
    }

    @Override
    public void setPhysicalStop(int stopId) {
        // Only stores the id; the new stop is used by the next request.
        this.stopId = stopId;
    }

    public void hideButtonDate() {
        // Hides the date button; nothing in this class shows it again.
        this.btn_datetime.setVisibility(View.GONE);
    }

    public void setOnNextHourStopListener(OnNextHourStopListener onNextHourStopListener) {
        // Replaces any previous listener; passing null turns the next-departure notifications off.
        this.onNextHourStopListener = onNextHourStopListener;
    }
}
