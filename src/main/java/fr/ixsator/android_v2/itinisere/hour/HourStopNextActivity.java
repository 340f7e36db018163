/*
 * Shows the upcoming passing times of every line served at one logical stop as a sorted vertical
 * list of transit applets, and lets the user pin that stop as a favorite. onCreate resolves the
 * logical stop id from the intent, loads the stop, wires the favorite button, builds an
 * AppletsManager with a PTTransit data provider and adapter, then queues one applet per line and
 * direction. The manager reports back through onAllDataAppletsReady or
 * onAllDataAppletWithoutHours, which switch between the list and the empty message. While the
 * activity is resumed, a Handler loop refreshes and re-sorts the applets at a fixed period;
 * onPause stops that loop and onDestroy unregisters the data callback.
 */
package fr.ixsator.android_v2.itinisere.hour;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.applet.data.AppletDataReady;
import fr.ixsator.android_v2.applet.data.AppletsManager;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.data.IAppletDataProvider;
import fr.ixsator.android_v2.applet.data.pttransit.PTTransitApplet;
import fr.ixsator.android_v2.applet.data.pttransit.PTTransitData;
import fr.ixsator.android_v2.applet.data.pttransit.PTTransitDataProvider;
import fr.ixsator.android_v2.applet.panel.AppletClicksManager;
import fr.ixsator.android_v2.applet.panel.AppletsPanelAdapter;
import fr.ixsator.android_v2.applet.panel.VerticalSpaceItemDecoration;
import fr.ixsator.android_v2.applet.panel.clickprocessor.NextSchedulesMapOpenerClickProcessor;
import fr.ixsator.android_v2.applet.panel.viewholder.HourStopViewHolder;
import fr.ixsator.android_v2.favorites.FavoriteclickListenerFactory;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.hour.HourLineCityActivity;
import fr.ixsator.android_v2.hour.HourLineDepartmentActivity;
import fr.ixsator.android_v2.hour.HourLineSingleActivity;
import fr.ixsator.android_v2.hour.HourStopPhysicalActivity;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.object.oFavoriteStop;
import fr.ixsator.android_v2.object.oLineStop;
import fr.ixsator.android_v2.object.oLogicalStop;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStopHour;
import fr.ixsator.android_v2.settings.FilterType;
import fr.ixsator.android_v2.settings.FiltersActivity;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.DialogBox;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Legend;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.text.StrSubstitutor;

/**
 * Implements AppletDataReady so the applets manager can call back once the applet data have been
 * loaded.
 */
public class HourStopNextActivity extends AppActivity implements AppletDataReady {

    /**
     * Intent extra keys read in onCreate; the stop id under INTENT_EXTRA_STOP_LOGICAL_ID decides
     * whether the activity stays open.
     */
    public static final String INTENT_EXTRA_CITY_ID = "city_id";
    public static final String INTENT_EXTRA_STOP_LOGICAL_ID = "stop_logical_id";

    private static final String TAG = HourStopNextActivity.class.getSimpleName();
    /**
     * Taken from G.app in onCreate and used for every stop, line and favorite lookup below.
     */
    private SmartmovesDB DB = null;

    private Context context;
    private Activity activity;

    private ImageView ivRefresh = null;
    private Animation rotationAnimation = null;

    private TextView tv_empty_lines = null;

    //Data objects
    private oLogicalStop stop;
    private int cityId;
    private int stopLogicalId;

    //Utils to menage favorite
    private boolean currentFavoriteStatus;
    private ImageButton ibFavorite;
    private oFavoriteStop favoriteStop;
    private int count = 0;


    private RecyclerView recyclerView;

    /**
     * Guards the refresh runnable: it reposts itself only while this is true, so clearing it in
     * stopRefreshPanelLoop also stops a callback that is already running.
     */
    private boolean refreshPanelInProgress = false;
    private Handler handlerRefreshPanel;
    private Runnable runnableRefreshPanel;

    private AppletsManager appletsManager;
    private FrameLayout appletContainer;

    /**
     * The order of steps matters: the window feature is requested first, the layout is set before
     * any findViewById, and recyclerView must exist before initAppletsManager, which must run
     * before loadStopHours.
     */
    public void onCreate(Bundle savedInstanceState) {

        // Android requires window features to be requested before content is set, so this comes
        // ahead of setContentView.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);
        this.context = this;
        this.activity = this;

        // The indeterminate spinner stays visible until onAllDataAppletsReady hides it.
        setProgressBarIndeterminateVisibility(true);

        setContentView(R.layout.hourstopnext_flat_activity);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        //init G class
        G.set(this.getClass().getName(), this);
        //Connexion DB
        this.DB = G.app.getDB();

        //recupération des infos de l'actvity précedente
        Bundle infobunble = this.getIntent().getExtras();
        // With no extras, stopLogicalId keeps its default 0 and the activity finishes below.
        if (infobunble != null) {
            this.cityId = infobunble.getInt(INTENT_EXTRA_CITY_ID);
            this.stopLogicalId = infobunble.getInt(INTENT_EXTRA_STOP_LOGICAL_ID);
            // Bundle.getInt returns 0 for a missing key, so 0 means no logical id was passed; the
            // physical stop id extra is then mapped to its logical id through the database.
            if (this.stopLogicalId == 0) {
                int stopPhysicalId = infobunble.getInt("fr.ixsator.android_v2.hour.HourStopPhysicalActivity.EXTRA_STOP_PHYSICAL_ID");
                if (stopPhysicalId > 0) {
                    oStop stopTmp = (oStop) DB.getStop(stopPhysicalId);
                    if (stopTmp != null)
                        this.stopLogicalId = stopTmp.getLogicalId();
                }
            }
        }

        // finish() here skips all remaining setup, so appletsManager stays null; onDestroy checks
        // for that.
        if (stopLogicalId == 0) {
            this.finish();
        } else {
            stop = (oLogicalStop) DB.getLogicalStop(stopLogicalId);
            if (stop == null) {
                this.finish();
            } else {
                // Only the id is set on this favorite object; it is handed to the removal dialog
                // in initFavorite.
                favoriteStop = new oFavoriteStop();
                favoriteStop.setId(stop.getId());

                ibFavorite = (ImageButton) this.findViewById(R.id.hourstopnext_activity_imgbtn_iconfav);

                tv_empty_lines = (TextView) findViewById(R.id.hourstopnext_activity_tv_passingtimes_empty);
                tv_empty_lines.setText(R.string.hourstopnext_activity_empty_list);

                TextView stopName = (TextView) this.findViewById(R.id.hourstopnext_activity_tv_stop_name);
                stopName.setText(stop.getName() != null ? stop.getName() : "");

                TextView stopCity = (TextView) this.findViewById(R.id.hourstopnext_activity_tv_stop_city);
                stopCity.setText(stop.getCity() != null && stop.getCity() != null ? stop.getCity().getName() : "");

                recyclerView = (RecyclerView) this.findViewById(R.id.hourstopline_activity_applets);
                appletContainer = (FrameLayout) findViewById(R.id.hourstopline_activity_applets_container);
                // Kept invisible until the manager reports that data are ready, so a half-filled
                // list is not shown.
                appletContainer.setVisibility(View.INVISIBLE);

                // initFavorite needs both stop and ibFavorite, which are set just above.
                this.initFavorite();

                this.initAppletsManager();
                this.loadStopHours();

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Favorite status is re-read on every resume, since another screen may have changed it,
        // and the refresh loop started here is stopped again in onPause, so it only runs while the
        // activity is in the foreground.
        checkFavoriteStatus();
        refreshFavoriteIcon();

        startRefreshPanelLoop();
    }


    @Override
    public void onPause() {
        super.onPause();

        stopRefreshPanelLoop();

    }

    /**
     * Connects the data side and the view side: the PTTransit provider fills applet data for the
     * manager, this activity receives the ready callbacks, the click manager handles taps on
     * items, and the adapter renders the manager's applets in recyclerView.
     */
    private void initAppletsManager() {

        // bootstraping applets subsystem
        appletsManager = new AppletsManager();
        IAppletDataProvider dp = new PTTransitDataProvider(appletsManager);
        // The provider is registered under the applet type it declares as its target, so the
        // manager can route each applet to it.
        appletsManager.registerDataProvider(dp.targetAppletType(), dp);
        appletsManager.registerDataReady(this);

        AppletClicksManager clikManager = new AppletClicksManager(context);
        clikManager.registerClickProcessor(new NextSchedulesMapOpenerClickProcessor());

        //Initialise adapter
        AppletsPanelAdapter recyclerViewAdapter = new AppletsPanelAdapter(context, appletsManager, clikManager);
        // PTTRANSIT applets are bound to HourStopViewHolder; that is the only type created by
        // loadStopHours.
        recyclerViewAdapter.registerHolderImplementation(IApplet.Type.PTTRANSIT, HourStopViewHolder.class);

        // Layout management
        LinearLayoutManager layoutManager = new NpaLinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(20));
    }

    /**
     * Rebuilds the whole applet list inside one bulk insertion: it clears existing applets, then
     * for each physical stop of the logical stop adds one PTTransitApplet per line stop kept by
     * the filter, and commits once at the end; data loading then ends in one of the
     * AppletDataReady callbacks.
     */
    private void loadStopHours() {

        appletsManager.clearApplets();
        appletsManager.startBulkInsertions();

        List<oStop> stops = DB.getAllStopsForLogicalIdAsList(stopLogicalId);
        List<Integer> stopIds = new ArrayList<>();
        for (oStop stop : stops) {
            stopIds.add(stop.getId());

            List<IApplet> applets = new ArrayList<>();
            List<oLineStop> linesStops = DB.getLineStopsForStop(stop.getId());
            // Only line stops whose getFirst() value is below 2 become applets; for example values
            // 0 and 1 are kept and 2 is skipped.
            for (oLineStop lineStop : linesStops)
                if (lineStop.getFirst() < 2)
                    applets.add(new PTTransitApplet(stop.getId(), lineStop.getLineId(), lineStop.getDirection()));
            // Applets are added one physical stop at a time, each batch from that stop's own line
            // stops.
            appletsManager.addApplets(applets, false);
        }

        appletsManager.commitBulkInsertions(true);

    }

    /**
     * Picks the hour and minute fields that match the stop hour's time type: 1 takes the real-time
     * fields, 2 the predicted fields and 0 the passing-time fields. Any other type leaves both at
     * -1, which callers treat as unknown, and a null stop hour gives null. For example type 2 with
     * a predicted time of 14:05 gives (14, 5), and type 3 gives (-1, -1).
     */
    private Pair<Integer, Integer> getHoursMinutes(oStopHour stopHour) {
        Pair<Integer, Integer> res;
        int hours = -1;
        int minutes = -1;
        if (stopHour == null)
            res = null;
        else {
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
            res = new Pair<>(hours, minutes);
        }
        return res;
    }

    /**
     * Returns 0 when the first stop hour has a known time, 1 otherwise.
     */
    private int getUnknownTimeRank(List<oStopHour> stopHours) {
        // A null or empty list ranks as unknown, so an applet with no stop hours sorts after one
        // with a known time.
        if (stopHours == null || stopHours.isEmpty()) return 1;
        Pair<Integer, Integer> hourMinutes = getHoursMinutes(stopHours.get(0));
        // Only the hour is checked for -1, because getHoursMinutes always sets both fields
        // together.
        return hourMinutes != null && hourMinutes.first != -1 ? 0 : 1;
    }


    /***
     * Méthodes pour gerer le favori
     */
    private void initFavorite() {
        // Sets the initial icon from the stop's state before the click listener can change it.
        checkFavoriteStatus();
        refreshFavoriteIcon();

        ibFavorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the stop is already a favorite, the removal dialog's positive button only
                // flips the local flag; ibFavorite and favoriteStop are passed to the dialog
                // builder along with it.
                if (currentFavoriteStatus)
                    DialogBox.buildAlertRemoveFavorite(context, ibFavorite, favoriteStop, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            currentFavoriteStatus = !currentFavoriteStatus;
                        }
                    }, null);
                else {
                    // StrSubstitutor replaces the ${favpinedname} placeholder in the resource text
                    // with the stop name.
                    String tmp = context.getString(R.string.favorite_pined_message_type_stop);
                    HashMap<String, String> valuesMap = new HashMap<String, String>();
                    valuesMap.put("favpinedname", stop.getName());
                    StrSubstitutor sub = new StrSubstitutor(valuesMap);
                    String msg = sub.replace(tmp);

                    // The flag and icon switch to favorite at once, before the user answers the
                    // dialog that follows.
                    currentFavoriteStatus = !currentFavoriteStatus;
                    refreshFavoriteIcon();
                    DialogBox.buildAlertMessageWithTwoButtons(context, context.getString(R.string.favorite_pined), msg,
                            context.getString(R.string.dialog_popup_yes), context.getString(R.string.dialog_popup_no), 0, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens the physical stop screen for this logical stop,
                                    // flagged as being for a favorite; the other button uses a
                                    // listener from FavoriteclickListenerFactory built with this
                                    // stop and the favorite button.
                                    Bundle infoBundle = new Bundle();
                                    infoBundle.putInt("fr.ixsator.android_v2.hour.HourStopPhysicalActivity.EXTRA_STOP_LOGICAL_ID", stop.getLogicalId());
                                    infoBundle.putBoolean("fr.ixsator.android_v2.hour.HourStopPhysicalActivity.EXTRA_FLAG_IS_FOR_FAVORITE", true);
                                    IntentUtils.callExplicitIntentWithExtraBundle((Activity) context, HourStopPhysicalActivity.class, infoBundle);
                                    dialog.dismiss();

                                }
                            }, FavoriteclickListenerFactory.createDialogFavoriteClickListener(context, DB, DB.getStopByLogical(stopLogicalId), ibFavorite), false);
                }
            }
        });
    }

    /**
     * Reads the state from the stop object loaded in onCreate.
     */
    private void checkFavoriteStatus() {
        currentFavoriteStatus = stop.isFavorite();
    }

    /**
     * favoris1 is shown for a favorite stop and favoris2 otherwise.
     */
    private void refreshFavoriteIcon() {
        if (currentFavoriteStatus)
            ibFavorite.setBackgroundResource(R.drawable.favoris1);
        else
            ibFavorite.setBackgroundResource(R.drawable.favoris2);
    }


    @Override
    protected int getMenuLayoutResId() {
        return R.menu.menu_hourstopnext_activity;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean isDisplayed = super.onCreateOptionsMenu(menu);
        // The legend menu item is hidden and disabled when the real-time feature flag is off.
        if (!G.app.context.getResources().getBoolean(R.bool.specific_project_realtime_actived)) {
            MenuItem menuLegend = menu.findItem(R.id.caption);
            menuLegend.setEnabled(false);
            menuLegend.setVisible(false);
        }
        return isDisplayed;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean onOptionItemSeleted = true;
        int itemID = item.getItemId();
        if (itemID == R.id.menu_exit_application) {
            finishApp();
        } else if (itemID == R.id.caption) {
            Legend.show(this, R.string.caption, "file:///android_asset/hour_stop_activity_legend.html");
        } else if (item.getItemId() == R.id.hour_line_favorite) {
            // With no favorite lines a crouton message is shown instead of an empty dialog;
            // favorite stops are handled the same way below.
            if (DB.getFavoriteLinesCount() == 0)
                Tools.showCroutonInCurrentActivity(R.string.hourline_activity_no_favorite, Style.INFO, 1000);
            else
                Tools.showFavoritesLinesInDialog(context, context.getResources().getString(R.string.hourline_activity_favorite_dialog_title), fr.ixsator.android_v2.hour.HourLineSensActivity.class, false);
        } else if (item.getItemId() == R.id.hour_stop_favorite) {
            if (DB.getFavoriteStopsCount() == 0)
                Tools.showCroutonInCurrentActivity(R.string.hourstopline_activity_no_favorite, Style.INFO, 1000);
            else
                Tools.showFavoritesStopsInDialog(context, context.getResources().getString(R.string.hourstopline_activity_favorite_dialog_title), HourStopPhysicalActivity.class, false);
        } else if (itemID == R.id.hour_line) {
            // Picks the line-hours screen from project flags in priority order: department first,
            // then city, then single network, else the default HourLineActivity. For example
            // department off and city on opens HourLineCityActivity whatever the single-network
            // flag says.
            if (!G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_department_actived))
                if (!G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_city_actived))
                    if (!G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_single_network_actived))
                        IntentUtils.callExplicitIntent(this, fr.ixsator.android_v2.hour.HourLineActivity.class);
                    else
                        IntentUtils.callExplicitIntent(this, HourLineSingleActivity.class);
                else
                    IntentUtils.callExplicitIntent(this, HourLineCityActivity.class);
            else
                IntentUtils.callExplicitIntent(this, HourLineDepartmentActivity.class);
        } else if (itemID == R.id.hour_stop) {
            IntentUtils.callExplicitIntent(this, fr.ixsator.android_v2.hour.HourStopLineActivity.class);
        } else if (itemID == R.id.share) {
            // Shares the whole window's root view as an image with the standard subject and
            // message.
            Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
        } else if (itemID == R.id.refresh) {
            refreshData();
        } else if (itemID == R.id.settings) {
            // When user-profile filters are enabled, settings opens the filters screen with the
            // HOUR_LINE filter type; otherwise the plain settings screen.
            if (getResources().getBoolean(R.bool.specific_project_userprofile_settings_filters_activated)) {
                Bundle bundle = new Bundle();
                bundle.putString("FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE", FilterType.HOUR_LINE.getName());
                IntentUtils.callExplicitIntentWithExtraBundle(this, FiltersActivity.class, bundle);
            } else {
                IntentUtils.callExplicitIntent(this, SettingsActivity.class);
            }
        } else if (itemID == R.id.welcome_screen) {
            // Clears the app's activities before opening the home screen.
            G.app.clearAllActivities();
            G.app.clearAllActivities();
            IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
        } else
            onOptionItemSeleted = super.onOptionsItemSelected(item);
        return onOptionItemSeleted;
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // Only request code 0 with result code 400 is handled; the favorite state is re-read and a
        // confirmation crouton is posted 150 ms later on the main thread.
        if (requestCode == 0 && resultCode == 400) {
            checkFavoriteStatus();
            refreshFavoriteIcon();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Crouton.makeText(HourStopNextActivity.this, R.string.favorite_pined_well_added, Style.INFO, 1000).show();
                }
            }, 150);
        }
    }

    private void startRefreshItemAnimation() {

    }


    private void stopRefreshItemAnimation() {
    }

    /**
     * Update the stop hours manually
     */
    public void refreshData() {
        // Posting to the UI thread keeps the manager refresh and the re-sort on the main thread
        // whichever thread calls this public method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appletsManager.refreshData();
                // Re-sorting right after the refresh keeps the order in step with the new times.
                sortApplets();
            }
        });


    }

    private void startRefreshPanelLoop() {
        //Init refreshHandler
        final int refreshPeriod = getResources().getInteger(R.integer.applet_panel_refresh_period) * 1000;
        handlerRefreshPanel = new Handler();
        runnableRefreshPanel = new Runnable() {
            @Override
            public void run() {
                // The next run is posted before refreshing, so periods are counted from the start
                // of each run.
                if (refreshPanelInProgress) {
                    handlerRefreshPanel.postDelayed(runnableRefreshPanel, refreshPeriod);
                    refreshData();
                }
            }
        };
        //Launch refresh
        refreshPanelInProgress = true;
        // The first refresh comes after one full period, not at once, since onCreate has just
        // loaded the data.
        handlerRefreshPanel.postDelayed(runnableRefreshPanel, refreshPeriod);
    }

    private void stopRefreshPanelLoop() {
        // The handler is null if the loop was never started; removeCallbacks drops a pending run
        // and the flag stops one already executing from reposting.
        if (handlerRefreshPanel != null) {
            handlerRefreshPanel.removeCallbacks(runnableRefreshPanel);
        }
        refreshPanelInProgress = false;
    }

    @Override
    public void onAllDataAppletsReady() {
        // Shows the list, hides the empty message and the spinner, then sorts the freshly loaded
        // applets.
        appletContainer.setVisibility(View.VISIBLE);
        tv_empty_lines.setVisibility(View.GONE);
        setProgressBarIndeterminateVisibility(false);
        sortApplets();
    }

    @Override
    public void onAllDataAppletWithoutHours() {
        appletContainer.setVisibility(View.GONE);
        tv_empty_lines.setVisibility(View.VISIBLE);
    }

    /**
     * Sorts applets by their first upcoming time. Pairs whose data are not both PTTransitData
     * compare as equal (0). When both have a first stop hour with a known hour, the result is the
     * hour difference, or the minute difference within the same hour. Otherwise applets with a
     * known first time sort before those without, and two without compare as equal.
     */
    private void sortApplets() {
        appletsManager.sortApplets(new Comparator<IApplet>() {
            @Override
            public int compare(IApplet lhs, IApplet rhs) {
                int diff = 0;
                // Both sides must hold PTTransitData; any other pair keeps diff at 0.
                if (lhs.getData() instanceof PTTransitData && rhs.getData() instanceof PTTransitData) {

                    PTTransitData lsData = (PTTransitData) lhs.getData();
                    PTTransitData rhsData = (PTTransitData) rhs.getData();


                    List<oStopHour> lsDataStopHours = new ArrayList<>();
                    List<oStopHour> rhsDataStopHours = new ArrayList<>();

                    if (lsData != null) lsDataStopHours = lsData.getStopHours();
                    if (rhsData != null) rhsDataStopHours = rhsData.getStopHours();


                    if (lsDataStopHours != null && !lsDataStopHours.isEmpty() && rhsDataStopHours != null && !rhsDataStopHours.isEmpty()) {
                        oStopHour lsStopHour = lsDataStopHours.get(0);
                        oStopHour rhsStopHour = rhsDataStopHours.get(0);

                        Pair<Integer, Integer> lsHourMinutes = getHoursMinutes(lsStopHour);
                        Pair<Integer, Integer> rhsHourMinutes = getHoursMinutes(rhsStopHour);

                        if (lsHourMinutes != null && rhsHourMinutes != null) {

                            // A -1 hour marks an unknown time from getHoursMinutes, so the time
                            // comparison runs only when both first times are known.
                            if (lsHourMinutes.first != -1 && rhsHourMinutes.first != -1) {
                                // Hours are compared first and minutes only on equal hours; for
                                // example 14:05 against 14:20 gives -15.
                                if (lsHourMinutes.first != rhsHourMinutes.first) diff = lsHourMinutes.first - rhsHourMinutes.first;
                                else diff = lsHourMinutes.second - rhsHourMinutes.second;

                                // The difference is clamped to the range -1 to 1, so -15 becomes
                                // -1 and 13:50 against 12:10 gives 1.
                                if (diff > 1) diff = 1;
                                else if (diff < -1) diff = -1;
                            } else diff = getUnknownTimeRank(lsDataStopHours) - getUnknownTimeRank(rhsDataStopHours);
                        } else diff = getUnknownTimeRank(lsDataStopHours) - getUnknownTimeRank(rhsDataStopHours);
                    } else diff = getUnknownTimeRank(lsDataStopHours) - getUnknownTimeRank(rhsDataStopHours);
                }
                return diff;
            }
        });
    }

    /**
     * appletsManager is null when onCreate finished early, hence the check before unregistering
     * the callback.
     */
    public void onDestroy() {
        super.onDestroy();
        if (appletsManager != null) {
            appletsManager.unRegisterDataReady();
        }
    }

    /**
     * Linear layout manager with predictive item animations disabled.
     */
    private static class NpaLinearLayoutManager extends LinearLayoutManager {

        /**
         * Always reports no support for predictive item animations, so RecyclerView does not run
         * them for this list.
         */
        @Override public boolean supportsPredictiveItemAnimations() {
            return false;
        }

        public NpaLinearLayoutManager(Context context) {
            super(context);
        }

        public NpaLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public NpaLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

    }

}
