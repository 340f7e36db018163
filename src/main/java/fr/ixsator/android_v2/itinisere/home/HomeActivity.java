/*
 * Builds the home screen: a circular mode picker (bus, plane, train, car) that swaps the
 * highlighted ring and the row of action tabs, a navigation drawer of screen shortcuts, a floating
 * button that starts adding a favorite, and a sliding panel of nearby applets. onCreate wires
 * views, drawer, applet manager, panel, POI builder and tabs in a fixed order, because later steps
 * read fields that earlier steps set. Nearby data flows from refreshPanel through the POI builder
 * to onPOIsAppletsReady, then through a background check in checkIApplets, and back to the panel
 * on the UI thread. While the activity is resumed, a handler loop repeats refreshPanel every
 * configured period, and onPause stops it.
 */
package fr.ixsator.android_v2.itinisere.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatCallback;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.LatLng;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.adapter.HeaderFooterRecyclerViewAdapter;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.applet.data.AppletsManager;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.data.IAppletDataProvider;
import fr.ixsator.android_v2.applet.data.bikestation.BikeStationDataProvider;
import fr.ixsator.android_v2.applet.data.header.HeaderDataProvider;
import fr.ixsator.android_v2.applet.data.journey.JourneyDataProvider;
import fr.ixsator.android_v2.applet.data.parking.ParkingDataProvider;
import fr.ixsator.android_v2.applet.data.pttransit.PTTransitApplet;
import fr.ixsator.android_v2.applet.data.pttransit.PTTransitDataProvider;
import fr.ixsator.android_v2.applet.geoloc.BikeStationAppletsBuilder;
import fr.ixsator.android_v2.applet.geoloc.NearPOIsAppletsBuilder;
import fr.ixsator.android_v2.applet.geoloc.PTTransitAppletsBuilder;
import fr.ixsator.android_v2.applet.geoloc.ParkingAppletsBuilder;
import fr.ixsator.android_v2.applet.panel.DefaultAppletsPanel;
import fr.ixsator.android_v2.applet.panel.clickprocessor.IAppletClickProcessor;
import fr.ixsator.android_v2.applet.panel.clickprocessor.JourneyFormOpenerClickProcessor;
import fr.ixsator.android_v2.applet.panel.clickprocessor.NextSchedulesMapOpenerClickProcessor;
import fr.ixsator.android_v2.applet.panel.viewholder.BikeStationViewHolder;
import fr.ixsator.android_v2.applet.panel.viewholder.HeaderViewHolder;
import fr.ixsator.android_v2.applet.panel.viewholder.JourneyViewHolder;
import fr.ixsator.android_v2.applet.panel.viewholder.PTTransitViewHolder;
import fr.ixsator.android_v2.around.airport.AirportHourActivity;
import fr.ixsator.android_v2.around.airport.AirportSelectionActivity;
import fr.ixsator.android_v2.dialog.DialogUpdate;
import fr.ixsator.android_v2.dialog.DialogYesNo;
import fr.ixsator.android_v2.disruptions.DisruptionsHomeActivity;
import fr.ixsator.android_v2.favorites.PinedFavoritePositionHelper;
import fr.ixsator.android_v2.favorites.PinedFavoritePositionHelperImpl;
import fr.ixsator.android_v2.hour.HourStationActivity;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.itinisere.adapter.NavigationDrawerAdapter;
import fr.ixsator.android_v2.itinisere.applet.panel.clickprocessor.BikeStationMapOpenerClickProcessor;
import fr.ixsator.android_v2.itinisere.applet.panel.clickprocessor.ParkingMapOpenerClickProcessor;
import fr.ixsator.android_v2.itinisere.applet.panel.viewholder.ParkingViewHolder;
import fr.ixsator.android_v2.itinisere.favorites.FavoritesHomeActivity;
import fr.ixsator.android_v2.itinisere.hour.HourStopLineActivity;
import fr.ixsator.android_v2.itinisere.hour.SelectionHoursActivity;
import fr.ixsator.android_v2.itinisere.journey.JourneyActivity;
import fr.ixsator.android_v2.itinisere.map.MapProximityTrActivity;
import fr.ixsator.android_v2.itinisere.map.MapRoadTrafficActivity;
import fr.ixsator.android_v2.itinisere.map.ParkingBikeMapActivity;
import fr.ixsator.android_v2.itinisere.widget.SlidingUpPanelHelper;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.member.MemberSyncHelper;
import fr.ixsator.android_v2.member.WizardController;
import fr.ixsator.android_v2.notificationPush.DeviceIdReceiver;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oState;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.settings.SettingsManager;
import fr.ixsator.android_v2.settings.SettingsMapsWithJSONActivity;
import fr.ixsator.android_v2.svc.ServiceDisruption;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.TabsManager;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import ru.biovamp.widget.CircleLayout;

/**
 * Extends the shared home activity and implements the callback interfaces so the tabs manager, the
 * POI builder, the AppCompat delegate, the panel footer and the device id receiver can all call
 * back into this one object.
 */
public class HomeActivity extends fr.ixsator.android_v2.home.HomeActivity implements TabsManager.OnLinkedViewClickListener, NearPOIsAppletsBuilder.Delegate, AppCompatCallback, HeaderFooterRecyclerViewAdapter.FooterDelegate, DeviceIdReceiver.OnDeviceIdListener {

    private static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Preference key read 500 ms after creation. The GPS prompt appears only while it holds true,
     * and it is set to false just before the prompt is shown.
     */
    private static final String SHOW_DIALOG_GPS_DISABLE = "SHOW_DIALOG_GPS_DISABLE";
    /**
     * Preference key whose stored value decides whether DialogUpdate appears in onCreate. onCreate
     * seeds it with false when it is absent.
     */
    private static final String DIALOG_WELCOME_SWITCH_KEY = "DIALOG_WELCOME_SWITCH_KEY";
    /**
     * Package name that launchOrInstallMTicketApp checks for, launches, or looks up in the store.
     */
    private static final String STAS_MTICKET_APP_PACKAGE = "fr.ixsator.mticketing.itinisere";

    /**
     * Holds the registered data providers. It is created in initAppletsManager and must exist
     * before initAppletsPanel and the favorite position helper take it.
     */
    private AppletsManager appletsManager;
    /**
     * Fetches nearby POIs around a center point and reports the ready applets through
     * onPOIsAppletsReady. The footer's see-more button raises its block count.
     */
    private NearPOIsAppletsBuilder nearPOIsAppletsBuilder;
    private DefaultAppletsPanel appletsPanel;
    /**
     * Reorders pinned favorites in the panel. onResume calls refreshAppletPosition before the
     * superclass resume.
     */
    PinedFavoritePositionHelper pinedFavoritePositionHelper;

    /**
     * Read from a boolean resource in onCreate. When it is false, initNotificationPush is not
     * called and deviceIdReceiver stays null.
     */
    private boolean isNotificationPushActivate = false;
    private DeviceIdReceiver deviceIdReceiver;

    private FloatingActionButton slidingPanelFab;
    private SlidingUpPanelLayout slidingPaneLayout;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter recyclerViewAdapter;

    /**
     * Future of the executor-based refresh started by startPanelPeriodicRefresh.
     * stopPanelPeriodicRefresh cancels it only when it is not null.
     */
    private ScheduledFuture<?> refreshTask;

    /**
     * Owns the tab sets below and the layout_action container they are drawn in. It is built in
     * initTabsManager.
     */
    private TabsManager tm;
    private Activity activity;
    private Context context;
    private MemberSyncHelper memberSyncHelper;
    private LinearLayout circleLayoutMainContainer;
    private RelativeLayout circleLayoutNoModeSelectedContainer;
    private RelativeLayout circleLayoutModeBusSelectedContainer;
    private RelativeLayout circleLayoutModePlaneSelectedContainer;
    private RelativeLayout circleLayoutModeTrainSelectedContainer;
    private RelativeLayout circleLayoutModeCarSelectedContainer;
    private CircleLayout circleLayoutActionManager;
    private View modeBusViewAction;
    private View modePlaneViewAction;
    private View modeTrainViewAction;
    private View modeCarViewAction;
    /**
     * One TabsSet per mode, built in initTabsManager. updateCirlceLayout enables the one that
     * matches the circle item being pressed.
     */
    private TabsManager.TabsSet busTabSet;
    private TabsManager.TabsSet planeTabSet;
    private TabsManager.TabsSet trainTabSet;
    private TabsManager.TabsSet carTabSet;
    private CoordinatorLayout cl;
    private ImageView mTicket;
    private ImageView moovizyOnMenu;
    private Button launchPlanTrip;
    /**
     * Handler loop state. startRefreshPanelLoop sets refreshPanelInProgress to true before
     * posting. The runnable reposts itself only while the flag stays true, so clearing it in
     * stopRefreshPanelLoop ends the loop even if a run is already queued.
     */
    private Handler handlerRefreshPanel;
    private Runnable runnableRefreshPanel;
    private boolean refreshPanelInProgress = false;

    /**
     * Drawer rows in display order. The drawer touch handler indexes this array by adapter
     * position minus one, so reordering entries changes which screen a row opens. The six
     * one-argument entries carry no drawables; the other fourteen each carry a white and a blue
     * drawable id.
     */
    private final NavItem[] navItems = {

            new NavItem(R.string.nav_item_move),
            new NavItem(R.string.nav_item_move_trip_planner, R.drawable.menu_iti_to_white, R.drawable.menu_iti_to_blue),
            new NavItem(R.string.nav_item_move_favorites, R.drawable.menu_favourites_white, R.drawable.menu_favourites_blue),
            new NavItem(R.string.nav_item_public_transit),
            new NavItem(R.string.nav_item_public_transit_proximity, R.drawable.menu_nearby_white, R.drawable.menu_nearby_blue),
            new NavItem(R.string.nav_item_public_transit_schedules, R.drawable.menu_schedules_white, R.drawable.menu_schedules_blue),
            new NavItem(R.string.nav_item_public_transit_traffic, R.drawable.menu_serviceupdates_white, R.drawable.menu_serviceupdates_blue),
            new NavItem(R.string.nav_item_car),
            new NavItem(R.string.nav_item_car_road_events, R.drawable.menu_roadevents_white, R.drawable.menu_roadevents_blue),
            new NavItem(R.string.nav_item_car_parking, R.drawable.menu_parking_white, R.drawable.menu_parking_blue),
            new NavItem(R.string.nav_item_car_park_ride,  R.drawable.menu_park_and_ride_white, R.drawable.menu_park_and_ride_blue),
            new NavItem(R.string.nav_item_train),
            new NavItem(R.string.nav_item_train_departures,  R.drawable.menu_train_departure_white, R.drawable.menu_train_departure_blue),
            new NavItem(R.string.nav_item_train_arrivals,  R.drawable.menu_train_arrival_white, R.drawable.menu_train_arrival_blue),
            new NavItem(R.string.nav_item_plane),
            new NavItem(R.string.nav_item_plane_departures,  R.drawable.menu_plane_departure_white, R.drawable.menu_plane_departure_blue),
            new NavItem(R.string.nav_item_plane_arrivals,  R.drawable.menu_plane_arrival_white, R.drawable.menu_plane_arrival_blue),
            new NavItem(R.string.nav_item_general),
            new NavItem(R.string.nav_item_general_settings, R.drawable.menu_settings_white, R.drawable.menu_settings_blue),
            new NavItem(R.string.nav_item_general_contact, R.drawable.menu_contact_white, R.drawable.menu_contact_blue)
    };

    /**
     * Holds a string resource id and two drawable resource ids. NavigationDrawerAdapter and the
     * drawer touch handler read these values; the touch handler matches on the text id.
     */
    public class NavItem {

        int text;
        int icone;
        int iconeSelected;

        /**
         * Chains to the full constructor with both drawable ids set to 0.
         */
        public NavItem(int text) {
            this(text, 0, 0);
        }

        public NavItem(int text, int icone, int iconeSelected) {
            this.text = text;
            this.icone = icone;
            this.iconeSelected = iconeSelected;
        }

        public int getText() {
            return text;
        }

        public int getIcone() {
            return icone;
        }

        public int getIconeSelected() {
            return iconeSelected;
        }
    }

    // For NavigationDrawer animation
    ActionBarDrawerToggle mDrawerToggle;
    /**
     * Same DrawerLayout instance as Drawer, since onCreate assigns both in one statement.
     * animateDrawerMenu uses this field, while onBackPressed and the drawer tap handler use
     * Drawer.
     */
    private DrawerLayout drawerLayout;

    DrawerLayout Drawer;  // Declaring DrawerLayout
    /**
     * Same toggle object as mDrawerToggle. onPostCreate and onConfigurationChanged go through this
     * field.
     */
    private ActionBarDrawerToggle drawerToggle;  // Declaring Action Bar Drawer Toggle

    RecyclerView mRecyclerView;                           // Declaring RecyclerView
    RecyclerView.Adapter mAdapter;                        // Declaring RecyclerView Adapter
    RecyclerView.LayoutManager mLayoutManager;            // Declaring RecyclerView Layout Manager

    private Toolbar toolbar;

    /**
     * Hides the overflow entry on this screen. The menu must already contain more_overflow_item,
     * and returning true keeps the menu displayable.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.more_overflow_item).setVisible(false);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The AppCompatDelegate owns the content view and the support action bar here, so the
        // layout and the toolbar go through it instead of through the activity's own setters.
        // super.onCreate has to run first.
        delegate = AppCompatDelegate.create(this, this);
        delegate.onCreate(savedInstanceState);
        delegate.setContentView(R.layout.home_activity2);

        toolbar = (Toolbar) findViewById(R.id.home_activity2_toolbar);
        delegate.setSupportActionBar(toolbar);

        context = this;
        activity = this;
        // Built from the launch intent's extras. When it reports a fresh registration, a simple
        // wizard opens SettingsActivity with a path argument of myprofile.
        this.memberSyncHelper = MemberSyncHelper.helperFromBundle(this, getIntent().getExtras());
        if (memberSyncHelper.userHasJustRegistered()) {
            Bundle arguments = new Bundle();
            arguments.putString("path", "myprofile");
            WizardController wizardController = new WizardController();
            wizardController.displaySimpleWizard(this, this, SettingsActivity.class, arguments);
        }

        circleLayoutMainContainer = (LinearLayout) findViewById(R.id.ll_circle_layout_container);
        circleLayoutNoModeSelectedContainer = (RelativeLayout) findViewById(R.id.rl_circle_layout_no_mode_selected);
        circleLayoutModeBusSelectedContainer = (RelativeLayout) findViewById(R.id.rl_circle_layout_mode_bus_selected);
        circleLayoutModePlaneSelectedContainer = (RelativeLayout) findViewById(R.id.rl_circle_layout_mode_plane_selected);
        circleLayoutModeTrainSelectedContainer = (RelativeLayout) findViewById(R.id.rl_circle_layout_mode_train_selected);
        circleLayoutModeCarSelectedContainer = (RelativeLayout) findViewById(R.id.rl_circle_layout_mode_car_selected);
        circleLayoutActionManager = (CircleLayout) findViewById(R.id.home_activity_circle_layout_action);

        modeBusViewAction = (View) findViewById(R.id.mode_bus_view_action);
        modePlaneViewAction = (View) findViewById(R.id.mode_plane_view_action);
        modeTrainViewAction = (View) findViewById(R.id.mode_train_view_action);
        modeCarViewAction = (View) findViewById(R.id.mode_car_view_action);
        // All four circle items share one touch listener. On finger down it marks the selected
        // ring and enables the matching tabs set.
        modeBusViewAction.setOnTouchListener(onCircleItemTouch);
        modePlaneViewAction.setOnTouchListener(onCircleItemTouch);
        modeTrainViewAction.setOnTouchListener(onCircleItemTouch);
        modeCarViewAction.setOnTouchListener(onCircleItemTouch);

        // Set the size of circle layout (circleIMage : H et L = 2/3 screen minimun, and the circleAction H et L = 1/3)
        setCircleLayoutComponentSize();
        // Must run before the next two lines, because it assigns mRecyclerView, which
        // setLayoutManager then uses.
        initNavigationDrawer(); // setting initNavigationDrawer for navigation Drawer

        mLayoutManager = new LinearLayoutManager(this);                 // Creating a layout Manager
        mRecyclerView.setLayoutManager(mLayoutManager);                 // Setting the layout Manager
        // Both drawer fields end up pointing at the same view, as the chained assignment gives
        // each the found DrawerLayout.
        drawerLayout = Drawer = (DrawerLayout) findViewById(R.id.home_activity2_drawerlayout);        // Drawer object Assigned to the view

        // Creating a ActionBarDrawerToggle
        drawerToggle = mDrawerToggle = new ActionBarDrawerToggle(this, Drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            // Called when a slide has been opened
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

            }

            //Called when a slide has been clicked closed
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };

        // Setting the actionbarToggle to drawer layout
        Drawer.setDrawerListener(mDrawerToggle);

        // Calling sync state is necessary or else your hamburger icon wont show up
        mDrawerToggle.syncState();

        // Must precede initAppletsPanel and the favorite helper, which both take appletsManager as
        // an argument.
        initAppletsManager();

        // The floating button opens the add-favorite popup anchored on itself.
        this.slidingPanelFab = (FloatingActionButton) findViewById(R.id.fab);
        this.slidingPanelFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(v);
            }
        });
        // The sliding layout and the applet list must be found before initAppletsPanel and
        // initSlidingPanel read these fields.
        this.slidingPaneLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        this.recyclerView = (RecyclerView) this.findViewById(R.id.home_activty2_applets);
        initAppletsPanel();
        // Needs both the panel and the manager, so it comes after initAppletsPanel.
        pinedFavoritePositionHelper = new PinedFavoritePositionHelperImpl(appletsPanel, appletsManager);
        isNotificationPushActivate = this.getResources().getBoolean(R.bool.specific_project_notification_push_activated);
        if ( isNotificationPushActivate ) {
            initNotificationPush();
        }
        initSlidingPanel();
        // Reads appletsPanel to set the initial footer state, so it must follow initAppletsPanel.
        initNearPOIsAppletBuilder();
        // Needs the four mode views found above, because each tabs set is connected to one of
        // them. updateCirlceLayout uses tm and the tab sets, so these must be built before a touch
        // reaches a circle item.
        initTabsManager();
        initPlanTripButton();

        // Dialog Welcome to disable new application version message
        if (!SettingsManager.contains(this, DIALOG_WELCOME_SWITCH_KEY)) {
            // Seeding false means the update dialog below is not shown on a fresh install. It
            // appears only after something stores true under this key.
            SettingsManager.saveBoolean(this, DIALOG_WELCOME_SWITCH_KEY, false);
        }

        // The OK button stores the inverse of the checkbox. A checked box stores false, so the
        // dialog stops appearing; an unchecked box stores true, and the dialog shows again on the
        // next creation.
        if (SettingsManager.getBoolean(this, DIALOG_WELCOME_SWITCH_KEY)) {
            final DialogUpdate du = new DialogUpdate(context);
            du.setButtonOk(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    du.getDialog().dismiss();
                    SettingsManager.saveBoolean(context, DIALOG_WELCOME_SWITCH_KEY, !du.getCheckBox().isChecked());
                }
            });
            du.show();
        }

        // Runs 500 ms after creation. The prompt appears only when the stored state exists,
        // reports getGps() equal to 0, and SHOW_DIALOG_GPS_DISABLE is true. The flag is cleared
        // before the prompt is shown, so the prompt shows once for each time the flag is set.
        new Handler().postDelayed(new Runnable() {

            public void run() {
                oState state = (oState) G.app.getDB().getState();
                if (state != null) {
                    boolean show_dialog_gps_disable = SettingsManager.getBoolean(context, SHOW_DIALOG_GPS_DISABLE);
                    if (state.getGps() == 0 && show_dialog_gps_disable) {
                        SettingsManager.saveBoolean(context, SHOW_DIALOG_GPS_DISABLE, false);
                        // A resource flag chooses between the project's DialogYesNo and the
                        // accessibility AlertDialog builder. Both end by opening the system
                        // location settings.
                        if(context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)) {
                            final DialogYesNo dialogYesNo = new DialogYesNo(context, R.string.user_activate_gps_service_title, R.string.user_activate_gps_service_message, R.string.dialog_cancel_button, R.string.dialog_show_gps_settings);
                            dialogYesNo.setActionYes(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The dialog is closed before launching settings, so it is
                                    // already gone when the user comes back.
                                    if ( dialogYesNo.getDialog() != null) {
                                        dialogYesNo.getDialog().dismiss();
                                    }
                                    startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            });
                            // Touching outside the dialog does not close it, so the user has to
                            // choose one of its two buttons.
                            dialogYesNo.getDialog().setCanceledOnTouchOutside(false);
                            dialogYesNo.show();
                        } else {
                            // In this variant the positive button is the one that opens location
                            // settings. Cancel has no listener and only closes the dialog.
                            new AlertDialog.Builder(context)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setTitle(R.string.user_activate_gps_service_title)
                                    .setMessage(R.string.user_activate_gps_service_message)
                                    .setNegativeButton(R.string.dialog_cancel_button,null)
                                    .setPositiveButton(R.string.dialog_ok_button, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if ( dialog != null ) {
                                                dialog.dismiss();
                                            }
                                            startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                        }
                                    })
                                    .show();
                        }
                    }
                }
            }

        }, 500);
    }

    /**
     * Tints the button's compound drawables with the secondary blue. A press opens JourneyActivity
     * through the private startActivity helper, which also plays the left transition.
     */
    private void initPlanTripButton() {
        launchPlanTrip = (Button) findViewById(R.id.home_activity2_journey_search);
        tint(launchPlanTrip, R.color.scondary_action_blue);

        launchPlanTrip.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                startActivity(JourneyActivity.class);
            }
        });
    }

    /**
     * Applies one color to every non-null compound drawable in the left, top, right and bottom
     * slots. SRC_IN keeps each drawable's shape and alpha but replaces its colors with the given
     * color.
     */
    private void tint(final Button button, final @ColorRes int colorResource) {

        for (final Drawable drawable : button.getCompoundDrawables()) {
            if (drawable != null) {

                // Resolved inside the loop, so the color is looked up once for each drawable
                // found.
                final int color = ContextCompat.getColor(context, colorResource);
                PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
                drawable.setColorFilter(colorFilter);
            }
        }
    }

    /**
     * Asks for a device id only when the receiver reports that one is needed. The listener is
     * registered before the request, so onDeviceIdRegistred or onDeviceIdRegistrationError can
     * reach this activity, and both of those unregister it.
     */
    private void initNotificationPush() {
        deviceIdReceiver = new DeviceIdReceiver(context);
        boolean needToGetDeviceId = deviceIdReceiver.needToGetDeviceId(activity);
        if (needToGetDeviceId) {
            deviceIdReceiver.register(this);
            deviceIdReceiver.getDeviceId();
        }
    }

    /**
     * Gives the panel four click processors and a list pairing five applet types (HEADER,
     * PTTRANSIT, PARKING, BIKESTATION, JOURNEY) with their view holder classes. It also passes the
     * manager and the applet RecyclerView found in onCreate.
     */
    private void initAppletsPanel() {

        List<IAppletClickProcessor> baseAppletClickProcessorList = new ArrayList<IAppletClickProcessor>();
        baseAppletClickProcessorList.add(new JourneyFormOpenerClickProcessor());
        baseAppletClickProcessorList.add(new ParkingMapOpenerClickProcessor());
        baseAppletClickProcessorList.add(new BikeStationMapOpenerClickProcessor());
        baseAppletClickProcessorList.add(new NextSchedulesMapOpenerClickProcessor());

        List<Pair<IApplet.Type, Class>> listViewHolder = new ArrayList<Pair<IApplet.Type, Class>>();
        listViewHolder.add(new Pair<IApplet.Type, Class>(IApplet.Type.HEADER, HeaderViewHolder.class));
        listViewHolder.add(new Pair<IApplet.Type, Class>(IApplet.Type.PTTRANSIT, PTTransitViewHolder.class));
        listViewHolder.add(new Pair<IApplet.Type, Class>(IApplet.Type.PARKING, ParkingViewHolder.class));
        listViewHolder.add(new Pair<IApplet.Type, Class>(IApplet.Type.BIKESTATION, BikeStationViewHolder.class));
        listViewHolder.add(new Pair<IApplet.Type, Class>(IApplet.Type.JOURNEY, JourneyViewHolder.class));

        appletsPanel = new DefaultAppletsPanel(this,
                                               appletsManager,
                                               recyclerView,
                                               baseAppletClickProcessorList,
                                               listViewHolder);
        // Makes this activity the footer delegate, so the panel's adapter calls onCreateFooterView
        // to build the see-more footer.
        appletsPanel.getHeaderFooterAdapter().setFooterDelegate(this);
    }

    /**
     * Syncs the toggle again after state restoration, so the drawer icon matches the restored open
     * or closed state. Any exception from the sync is printed and ignored.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        try {
            if (drawerToggle != null)
                drawerToggle.syncState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Simulates a click on the bus item so bus is the starting mode. performClick fires the
        // view's click listener only, not onCircleItemTouch, so the starting selection comes from
        // whatever click listener the view carries.
        modeBusViewAction.performClick();

    }


    /**
     * Called by the tabs manager with a linked view. It compares the view by identity with the
     * four mode views and shows only the matching selected ring, hiding the other three. It does
     * not switch tab sets, and a view that matches none of the four leaves every ring as it was.
     */
    @Override
    public void onLinkedViewClickListener(View view) {
        if (view == modeBusViewAction) {
            circleLayoutModeBusSelectedContainer.setVisibility(View.VISIBLE);
            circleLayoutModePlaneSelectedContainer.setVisibility(View.INVISIBLE);
            circleLayoutModeTrainSelectedContainer.setVisibility(View.INVISIBLE);
            circleLayoutModeCarSelectedContainer.setVisibility(View.INVISIBLE);

        } else if (view == modePlaneViewAction) {
            circleLayoutModeBusSelectedContainer.setVisibility(View.INVISIBLE);
            circleLayoutModePlaneSelectedContainer.setVisibility(View.VISIBLE);
            circleLayoutModeTrainSelectedContainer.setVisibility(View.INVISIBLE);
            circleLayoutModeCarSelectedContainer.setVisibility(View.INVISIBLE);

        } else if (view == modeTrainViewAction) {
            circleLayoutModeBusSelectedContainer.setVisibility(View.INVISIBLE);
            circleLayoutModePlaneSelectedContainer.setVisibility(View.INVISIBLE);
            circleLayoutModeTrainSelectedContainer.setVisibility(View.VISIBLE);
            circleLayoutModeCarSelectedContainer.setVisibility(View.INVISIBLE);

        } else if (view == modeCarViewAction) {
            circleLayoutModeBusSelectedContainer.setVisibility(View.INVISIBLE);
            circleLayoutModePlaneSelectedContainer.setVisibility(View.INVISIBLE);
            circleLayoutModeTrainSelectedContainer.setVisibility(View.INVISIBLE);
            circleLayoutModeCarSelectedContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only on ACTION_DOWN, passing the touched view's id to updateCirlceLayout. Returning
     * false leaves the event unconsumed, so the view still gets the rest of the gesture and its
     * click.
     */
    private View.OnTouchListener onCircleItemTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, final MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    updateCirlceLayout(view.getId());
                    break;
            }
            return false;
        }
    };

    /**
     * Shows exactly one of the four selected rings and enables the matching tabs set. An id
     * outside the four cases changes nothing, and tm must already have been built by
     * initTabsManager.
     */
    private void updateCirlceLayout(int viewId) {

        switch (viewId) {
            case R.id.mode_car_view_action:
                circleLayoutModeBusSelectedContainer.setVisibility(View.INVISIBLE);
                circleLayoutModePlaneSelectedContainer.setVisibility(View.INVISIBLE);
                circleLayoutModeTrainSelectedContainer.setVisibility(View.INVISIBLE);
                circleLayoutModeCarSelectedContainer.setVisibility(View.VISIBLE);
                tm.enableTabsSet(carTabSet);
                break;

            case R.id.mode_train_view_action:
                circleLayoutModeBusSelectedContainer.setVisibility(View.INVISIBLE);
                circleLayoutModePlaneSelectedContainer.setVisibility(View.INVISIBLE);
                circleLayoutModeTrainSelectedContainer.setVisibility(View.VISIBLE);
                circleLayoutModeCarSelectedContainer.setVisibility(View.INVISIBLE);
                tm.enableTabsSet(trainTabSet);
                break;

            case R.id.mode_bus_view_action:
                circleLayoutModeBusSelectedContainer.setVisibility(View.VISIBLE);
                circleLayoutModePlaneSelectedContainer.setVisibility(View.INVISIBLE);
                circleLayoutModeTrainSelectedContainer.setVisibility(View.INVISIBLE);
                circleLayoutModeCarSelectedContainer.setVisibility(View.INVISIBLE);
                tm.enableTabsSet(busTabSet);
                break;

            case R.id.mode_plane_view_action:
                circleLayoutModeBusSelectedContainer.setVisibility(View.INVISIBLE);
                circleLayoutModePlaneSelectedContainer.setVisibility(View.VISIBLE);
                circleLayoutModeTrainSelectedContainer.setVisibility(View.INVISIBLE);
                circleLayoutModeCarSelectedContainer.setVisibility(View.INVISIBLE);
                tm.enableTabsSet(planeTabSet);
                break;

        }
    }

    /**
     * Sizes the circle container to two thirds of the shorter screen side and sets the action
     * circle's inner radius to one sixth of that size. For a shorter side of 1080 px, ratio = 2160
     * / 3 = 720 and radius = 720 * 1 / 6 = 120. Integer division drops remainders, so 1000 gives
     * 666 and 111.
     */
    private void setCircleLayoutComponentSize() {

        int screenWidth = G.app.getScreenSizeMin();
        int ratio = (screenWidth * 2) / 3;

        // Set new height and width of circle layout container
        ViewGroup.LayoutParams params = circleLayoutMainContainer.getLayoutParams();
        params.height = ratio;
        params.width = ratio;

        circleLayoutActionManager.setInnerRadius(ratio * 1 / 6);
    }

    /**
     * Fills the drawer list from navItems. Taps are handled by intercepting touches on the whole
     * list rather than by per-row click listeners.
     */
    private void initNavigationDrawer() {

        mRecyclerView = (RecyclerView) findViewById(R.id.RecyclerView);
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new NavigationDrawerAdapter(navItems, this);
        mRecyclerView.setAdapter(mAdapter);

        // onSingleTapUp returning true makes onTouchEvent report true only for the up event of a
        // single tap. Presses, scrolls and flings therefore pass through to the list.
        final GestureDetector mGestureDetector = new GestureDetector(HomeActivity.this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

                // Only a touch that lands on a row and completes as a single tap is handled.
                // Anything else returns false and stays with the RecyclerView.
                View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());

                if (child != null && mGestureDetector.onTouchEvent(motionEvent)) {

                    // Rows whose view type is not 1 are ignored, and the drawer stays open for
                    // them.
                    if (recyclerView.getChildViewHolder(child).getItemViewType() == 1) {

                        // Airport names and ids are two parallel resource arrays. Their lengths
                        // decide below whether a plane entry opens one airport directly or opens a
                        // selection screen.
                        final String[] tabAirportname = getResources().getStringArray(R.array.airport_name);
                        final int[] tabAirportId = getResources().getIntArray(R.array.airport_id);
                        int airportNameSize = tabAirportname.length;
                        int airportIdSize = tabAirportId.length;

                        // The adapter position is shifted down by one to index navItems. Position
                        // 1 maps to navItems[0], and position 20 maps to the last entry,
                        // navItems[19].
                        int currentItemPosition = recyclerView.getChildPosition(child)-1;
                        int currentItemTextId = navItems[currentItemPosition].getText();

                        // Dispatch uses the row's string resource id, so the shared id between
                        // navItems and a case label is what binds a row to its screen. An id with
                        // no case only closes the drawer.
                        switch (currentItemTextId) {
                            case R.string.nav_item_move_trip_planner:
                                startActivity(JourneyActivity.class);
                                break;
                            case R.string.nav_item_move_favorites:

                                startActivity(FavoritesHomeActivity.class);

                                break;
                            case R.string.nav_item_public_transit_proximity:
                                startActivity(MapProximityTrActivity.class);
                                break;

                            case R.string.nav_item_public_transit_schedules:
                                startActivity(SelectionHoursActivity.class);
                                break;

                            case R.string.nav_item_public_transit_traffic:
                                startActivity(DisruptionsHomeActivity.class);
                                break;

                            // Opens the JSON maps list only when the resource flag is true.
                            // Otherwise the tap only closes the drawer.
                            case R.string.nav_item_public_transit_maps:
                                if (getResources().getBoolean(R.bool.specific_project_url_network_maps_list_using_json)) {
                                    startActivity(SettingsMapsWithJSONActivity.class);
                                }
                                break;

                            case R.string.nav_item_car_road_events:
                                startActivity(MapRoadTrafficActivity.class);
                                break;

                            case R.string.nav_item_car_parking:
                                // The flag's ordinal is passed as the helper's Integer flags
                                // argument, which addFlags adds to the intent.
                                startActivity(ParkingBikeMapActivity.class, ParkingBikeMapActivity.Flags.PARKING.ordinal());
                                break;

                            case R.string.nav_item_car_park_ride:
                                startActivity(ParkingBikeMapActivity.class, ParkingBikeMapActivity.Flags.PARK_AND_RIDE.ordinal());
                                break;

                            case R.string.nav_item_train_departures:
                                startActivity(HourStationActivity.class);
                                break;

                            case R.string.nav_item_train_arrivals:
                                // Departures open HourStationActivity with no extras. Arrivals
                                // pass INTENT_KEY_SHOW_DEPARTURES as false.
                                Bundle trainBundle = new Bundle();
                                trainBundle.putBoolean(HourStationActivity.INTENT_KEY_SHOW_DEPARTURES, false);
                                startActivity(HourStationActivity.class, null, trainBundle);
                                break;

                            case R.string.nav_item_plane_departures:

                                // With matching arrays of length 1, the hour screen opens directly
                                // with that airport's id and name and departures set to true.
                                // Longer matching arrays open the selection screen, and different
                                // lengths or empty arrays only log. Example: three names and three
                                // ids go to AirportSelectionActivity, while two names and one id
                                // only log.
                                if (airportNameSize == airportIdSize && airportNameSize == 1) {

                                    Intent intent = new Intent(activity, AirportHourActivity.class);
                                    intent.putExtra("AIRPORT_ID", tabAirportId[0]);
                                    intent.putExtra("AIRPORT_NAME", tabAirportname[0]);
                                    intent.putExtra("SHOW_DEPARTURES", true);
                                    startActivity(intent);

                                } else if (airportNameSize == airportIdSize && airportNameSize > 0) {

                                    Bundle departurePlaneBundle = new Bundle();
                                    departurePlaneBundle.putBoolean(AirportSelectionActivity.INTENT_KEY_SHOW_DEPARTURES, true);
                                    startActivity(AirportSelectionActivity.class, null, departurePlaneBundle);

                                } else {
                                    Logger.getLogger().d(TAG, "an error has occurred about config file");
                                }

                                break;

                            case R.string.nav_item_plane_arrivals:

                                // Same three-way choice as for departures, with the departures
                                // value set to false.
                                if (airportNameSize == airportIdSize && airportNameSize == 1) {

                                    Intent intent = new Intent(activity, AirportHourActivity.class);
                                    intent.putExtra("AIRPORT_ID", tabAirportId[0]);
                                    intent.putExtra("AIRPORT_NAME", tabAirportname[0]);
                                    intent.putExtra("SHOW_DEPARTURES", false);
                                    startActivity(intent);

                                } else if (airportNameSize == airportIdSize && airportNameSize > 0) {
                                    Bundle arrivalPlaneBundle = new Bundle();
                                    arrivalPlaneBundle.putBoolean(AirportSelectionActivity.INTENT_KEY_SHOW_DEPARTURES, false);
                                    startActivity(AirportSelectionActivity.class, null, arrivalPlaneBundle);

                                } else {
                                    Logger.getLogger().d(TAG, "an error has occurred about config file");
                                }

                                break;

                            case R.string.nav_item_general_settings:
                                startActivity(SettingsActivity.class);
                                break;

                            case R.string.nav_item_general_contact:
                                // Builds a mailto URI from the contact address resource and a
                                // URI-encoded subject. It then shows a chooser titled from a
                                // string resource.
                                final Intent intent = new Intent(Intent.ACTION_SENDTO);
                                intent.setType("message/rfc822");
                                intent.setData(Uri.parse("mailto:"
                                        + getResources().getString(R.string.settings_contact_us_email) + "?subject="
                                        + Uri.encode(getResources().getString(R.string.settings_contact_us_subject))));
                                startActivity(Intent.createChooser(intent, getResources().getString(R.string.settings_feedback_activity_contact)));
                                break;

                        }

                        // Runs after every handled row tap, including a case that starts nothing.
                        // Returning true consumes the gesture so the list does not also react to
                        // it.
                        Drawer.closeDrawers(); // Closing drawer on item click

                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {

            }
        });
    }

    /**
     * Toggles the start-side drawer. The toolbar's home button calls it from
     * onOptionsItemSelected.
     */
    public void animateDrawerMenu() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Pass any configuration change to the drawer toggles
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can update its drawer indicator for the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home/up button toggles the drawer instead of navigating back. Any other item goes to
        // the superclass.
        switch (item.getItemId()) {

            case android.R.id.home:

                animateDrawerMenu();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Creates the manager and registers five data providers, each built with the manager and keyed
     * by the applet type it reports through targetAppletType. The single dp variable is reused for
     * each registration.
     */
    private void initAppletsManager() {

        appletsManager = new AppletsManager();

        IAppletDataProvider dp = new HeaderDataProvider(appletsManager);
        appletsManager.registerDataProvider(dp.targetAppletType(), dp);

        dp = new BikeStationDataProvider(appletsManager);
        appletsManager.registerDataProvider(dp.targetAppletType(), dp);

        dp = new ParkingDataProvider(appletsManager);
        appletsManager.registerDataProvider(dp.targetAppletType(), dp);

        dp = new PTTransitDataProvider(appletsManager);
        appletsManager.registerDataProvider(dp.targetAppletType(), dp);

        dp = new JourneyDataProvider(appletsManager);
        appletsManager.registerDataProvider(dp.targetAppletType(), dp);
    }

    /**
     * Registers public transit, bike station and parking builders on a POI builder whose context
     * and delegate are both this activity. The footer starts hidden if the block count has already
     * reached its maximum.
     */
    private void initNearPOIsAppletBuilder() {

        this.nearPOIsAppletsBuilder = new NearPOIsAppletsBuilder(this, this);
        this.nearPOIsAppletsBuilder.registerBuilder(new PTTransitAppletsBuilder());
        this.nearPOIsAppletsBuilder.registerBuilder(new BikeStationAppletsBuilder());
        this.nearPOIsAppletsBuilder.registerBuilder(new ParkingAppletsBuilder());

        // We initialize the footer visibility
        appletsPanel.getHeaderFooterAdapter().showFooter(!this.nearPOIsAppletsBuilder.isMaxBlocksNumberReached());
    }

    /**
     * Checks freshly built applets off the UI thread. Public transit applets go through
     * appletsPanel.checkPTTransitApplet, which receives the output list, and every other applet is
     * kept unchanged. onPostExecute then updates the panel on the UI thread.
     */
    class checkIApplets extends AsyncTask<List<IApplet>, Void, List<IApplet>> {

        @Override
        protected List<IApplet> doInBackground(List<IApplet>... params) {

            try {
                // Timeouts are reset before each batch of checks.
                appletsPanel.initTimeouts();
                List<IApplet> checkedApplets = new ArrayList<>();
                for (IApplet iApplet : params[0]) {
                    if (PTTransitApplet.class.isInstance(iApplet)) {
                        appletsPanel.checkPTTransitApplet(iApplet, checkedApplets);
                    } else {
                        checkedApplets.add(iApplet);
                    }
                }

                return checkedApplets;
            } catch (RuntimeException e) {
                e.printStackTrace();
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(List<IApplet> applets) {
            // Favorites are refreshed first, then the around-you section is refreshed with the
            // checked applets.
            appletsPanel.refreshMyFavoritesSection();
            appletsPanel.refreshAroundYouSection(applets);
        }
    }

    /**
     * Delegate callback from nearPOIsAppletsBuilder. Each call starts a new checkIApplets task
     * over the ready applets.
     */
    @Override
    public void onPOIsAppletsReady(NearPOIsAppletsBuilder builder, final List<IApplet> appletsReady) {
        // The panel is refreshed in onPostExecute once the background check has finished.
        new checkIApplets().execute(appletsReady);
    }

    /**
     * Back closes an open drawer first. With the drawer closed, back collapses an anchored or
     * expanded panel, and only when the panel is in any other state does it call finishApp.
     */
    @Override
    public void onBackPressed()
    {
        if (Drawer.isDrawerOpen(GravityCompat.START))
        {
            Drawer.closeDrawers();
        }
        else if (slidingPaneLayout.getPanelState() != SlidingUpPanelLayout.PanelState.ANCHORED && slidingPaneLayout.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED)
        {
            this.finishApp();
        } else {
            slidingPaneLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    @Override
    public void onResume()
    {
        // Favorite positions are refreshed before super.onResume, so the panel order is updated
        // before the rest of the resume work and the refresh posted below.
        this.pinedFavoritePositionHelper.refreshAppletPosition();
        super.onResume();
        // Clears the shared entry that the private startActivity helper sets before each launch.
        G.del("new_intent");

        // Posts an immediate refresh 10 ms after resume. The periodic loop started below waits a
        // full period before its first run.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                refreshPanel();
            }
        }, 10);

        // Reset on every return. The popup menu sets it to true just before opening a screen to
        // add a favorite.
        SettingsManager.saveBoolean(this, "SETTINGS_KEY_FAVORITE_BACK_HOME", false);
        startRefreshPanelLoop();
        startServiceDisruption();
        memberSyncHelper.synchronize();
        // Shows the no-data notice for 4000 ms only when a state exists and getData() returns 0. A
        // null state or any other value returns early.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                oState state = (oState) G.app.getDB().getState();
                if (state == null || state.getData() != 0) {
                    return;
                }
                Crouton.showText(activity, activity.getResources().getString(R.string.no_data) , Style.ALERT, R.id.home_activity2_crouton_handle , new de.keyboardsurfer.android.widget.crouton.Configuration.Builder().setDuration(4000).build());
            }
        }, 500);

        log("onResume");

        // Reset the user hour parameters before they are used
        G.app.resetUserHourParameters();
        // Posted to the main handler, so the server time delta update runs after onResume has
        // returned.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Tools.updateServerLocalTimeDelta();
            }
        }, 10);

        checkDatabaseUpdate(this);
    }

    /**
     * Starts ServiceDisruption with forcedRefreshKey set to true, once for each resume.
     */
    private void startServiceDisruption(){
        Intent intentDisruption = new Intent(G.app.context, ServiceDisruption.class);
        intentDisruption.putExtra("forcedRefreshKey", true);
        startService(intentDisruption);
    }

    /**
     * The resource gives the period in seconds, converted here to milliseconds. A value of 30
     * posts the runnable every 30000 ms, with the first run one period after resume. Each call
     * creates a new Handler and Runnable and replaces the earlier ones.
     */
    private void startRefreshPanelLoop() {

        final int refreshPeriod = getResources().getInteger(R.integer.applet_panel_refresh_period) * 1000;

        handlerRefreshPanel = new Handler();
        runnableRefreshPanel = new Runnable() {
            public void run() {

                if (refreshPanelInProgress) {

                    // Reposting before the refresh keeps the interval at one period from the start
                    // of each run.
                    handlerRefreshPanel.postDelayed(runnableRefreshPanel, refreshPeriod);
                    refreshPanel();
                }
            }
        };

        refreshPanelInProgress = true;
        handlerRefreshPanel.postDelayed(runnableRefreshPanel, refreshPeriod);
    }

    /**
     * Removes any queued run and clears the flag. When it is called before the loop ever started,
     * the null check skips the removal and only the flag is cleared.
     */
    private void stopRefreshPanelLoop() {

        if (handlerRefreshPanel != null) {
            handlerRefreshPanel.removeCallbacks(runnableRefreshPanel);
        }

        refreshPanelInProgress = false;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Stops the handler loop so no refresh runs while paused. onResume starts it again.
        stopRefreshPanelLoop();
        log("onPause");
    }

    private void initSlidingPanel() {
        // Hands the helper the panel layout, the applets container id, and a runnable that scrolls
        // the applet list back to its first row.
        SlidingUpPanelHelper.setupPanel(this, this.slidingPaneLayout, new Runnable() {
            @Override
            public void run() {
                HomeActivity.this.recyclerView.scrollToPosition(0);
            }
        }, null, R.id.home_activity2_applets_container);
    }

    // Contextual menu
    private void initTabsManager() {

        //Initialisation - Creating the tabs Manager
        LinearLayout ll = (LinearLayout) this.findViewById(R.id.layout_action);
        // Builds four tab sets on the layout_action container, each connected to one mode view.
        // Every tab takes two drawable ids, a label string and the Runnable to run when it is
        // pressed.
        this.tm = new TabsManager(this, this, ll);
        // Switches between Bus, Train, Car, Plane
        // Mode bus
        this.busTabSet = this.tm.newTabsSet().addTab(R.drawable.menu_nearby_blue, R.drawable.menu_nearby_white, R.string.pt_tabset_around, new Runnable() {
            @Override
            public void run() {
                startActivity(MapProximityTrActivity.class);
            }
        })
                .addTab(R.drawable.menu_schedules_blue, R.drawable.menu_schedules_white, R.string.pt_tabset_schedules, new Runnable() {
                    @Override
                    public void run() {
                        startActivity(SelectionHoursActivity.class);
                    }
                })
                .addTab(R.drawable.menu_serviceupdates_blue, R.drawable.menu_serviceupdates_white, R.string.pt_tabset_traffic, new Runnable() {
                    @Override
                    public void run() {
                        startActivity(DisruptionsHomeActivity.class);
                    }
                })
                .connectToClickOn(modeBusViewAction);

        // Mode plane
        final String[] tabAirportname = getResources().getStringArray(R.array.airport_name);
        // Read once here and captured by the plane runnables, so the airport choice uses the
        // resource values loaded at creation.
        final int[] tabAirportId = getResources().getIntArray(R.array.airport_id);
        final int airportNameSize = tabAirportname.length;
        final int airportIdSize = tabAirportId.length;
        this.planeTabSet = this.tm.newTabsSet().addTab(R.drawable.menu_plane_departure_blue, R.drawable.menu_plane_departure_white, R.string.plane_tabset_departures, new Runnable() {
            @Override
            public void run() {
                // Same rule as in the drawer. One airport opens its hour screen directly, several
                // open the selection screen with departures set to true, and mismatched or empty
                // arrays only log.
                if (airportNameSize == airportIdSize && airportNameSize == 1) {

                    Intent intent = new Intent(activity, AirportHourActivity.class);
                    intent.putExtra("AIRPORT_ID", tabAirportId[0]);
                    intent.putExtra("AIRPORT_NAME", tabAirportname[0]);
                    intent.putExtra("SHOW_DEPARTURES", true);
                    startActivity(intent);

                } else if (airportNameSize == airportIdSize && airportNameSize > 0) {
                    Bundle arrivalPlaneBundle = new Bundle();
                    arrivalPlaneBundle.putBoolean(AirportSelectionActivity.INTENT_KEY_SHOW_DEPARTURES, true);
                    startActivity(AirportSelectionActivity.class, null, arrivalPlaneBundle);

                } else {
                    Logger.getLogger().d(TAG, "an error has occurred about config file");
                }
            }
        })
                .addTab(R.drawable.menu_plane_arrival_blue, R.drawable.menu_plane_arrival_white, R.string.plane_tabset_arrivals, new Runnable() {
                    @Override
                    public void run() {
                        if (airportNameSize == airportIdSize && airportNameSize == 1) {

                            Intent intent = new Intent(activity, AirportHourActivity.class);
                            intent.putExtra("AIRPORT_ID", tabAirportId[0]);
                            intent.putExtra("AIRPORT_NAME", tabAirportname[0]);
                            intent.putExtra("SHOW_DEPARTURES", false);
                            startActivity(intent);

                        } else if (airportNameSize == airportIdSize && airportNameSize > 0) {
                            Bundle arrivalPlaneBundle = new Bundle();
                            arrivalPlaneBundle.putBoolean(AirportSelectionActivity.INTENT_KEY_SHOW_DEPARTURES, false);
                            startActivity(AirportSelectionActivity.class, null, arrivalPlaneBundle);
                        } else {
                            Logger.getLogger().d(TAG, "an error has occurred about config file");
                        }
                    }
                })
                .connectToClickOn(modePlaneViewAction);

        // Mode car
        this.carTabSet = this.tm.newTabsSet().addTab(R.drawable.menu_roadevents_blue, R.drawable.menu_roadevents_white, R.string.pt_tabset_traffic, new Runnable() {
            @Override
            public void run() {
                startActivity(MapRoadTrafficActivity.class);
            }
        })
                .addTab(R.drawable.menu_park_and_ride_blue, R.drawable.menu_park_and_ride_white, R.string.parking_tabset_linking_parks, new Runnable() {
                    @Override
                    public void run() {
                        // Park-and-ride and parking open the same map activity and differ only in
                        // the Flags ordinal passed to the helper.
                        startActivity(ParkingBikeMapActivity.class, ParkingBikeMapActivity.Flags.PARK_AND_RIDE.ordinal());
                    }
                })
                .addTab(R.drawable.menu_parking_blue, R.drawable.menu_parking_white, R.string.parking_tabset_parkings, new Runnable() {
                    @Override
                    public void run() {
                        startActivity(ParkingBikeMapActivity.class, ParkingBikeMapActivity.Flags.PARKING.ordinal());
                    }
                })
                .connectToClickOn(modeCarViewAction);

        // Mode train
        this.trainTabSet = this.tm.newTabsSet().addTab(R.drawable.menu_train_departure_blue, R.drawable.menu_train_departure_white, R.string.train_tabset_departures, new Runnable() {
            @Override
            public void run() {
                // Train tabs always pass an explicit INTENT_KEY_SHOW_DEPARTURES value, true for
                // departures here and false for arrivals.
                Bundle extras = new Bundle();
                extras.putBoolean(HourStationActivity.INTENT_KEY_SHOW_DEPARTURES, true);
                startActivity(HourStationActivity.class, null, extras);
            }
        })
                .addTab(R.drawable.menu_train_arrival_blue, R.drawable.menu_train_arrival_white, R.string.train_tabset_arrivals, new Runnable() {
                    @Override
                    public void run() {
                        Bundle extras = new Bundle();
                        extras.putBoolean(HourStationActivity.INTENT_KEY_SHOW_DEPARTURES, false);
                        startActivity(HourStationActivity.class, null, extras);
                    }
                })
                .connectToClickOn(modeTrainViewAction);
    }

    /**
     * Runs a one-thread scheduler that fires immediately and then at a fixed rate, reading the
     * resource directly as seconds. Each tick hops to the UI thread before calling refreshPanel,
     * and the future is kept so stopPanelPeriodicRefresh can cancel it.
     */
    private void startPanelPeriodicRefresh() {
        ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
        this.refreshTask = scheduler.scheduleAtFixedRate
                (new Runnable() {
                    @Override
                    public void run() {
                        HomeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshPanel();
                            }
                        });
                    }
                }, 0, getResources().getInteger(R.integer.applet_panel_refresh_period), TimeUnit.SECONDS);
        Logger.getLogger().d(TAG, "Panel periodic refresh enabled");
    }

    private void stopPanelPeriodicRefresh() {
        if (this.refreshTask != null) {
            // cancel(false) lets a run already in progress finish. The logged result is false when
            // the task could not be cancelled, for example when it was already cancelled.
            boolean ok = this.refreshTask.cancel(false);
            Logger.getLogger().d(TAG, "Panel periodic refresh disabled: "+ok);
        }
    }

    /**
     * Both shorter overloads reduce to the three-argument form, passing null for the missing flags
     * or extras.
     */
    private void startActivity(Class activityClass) {
        startActivity(activityClass, null, null);
    }

    private void startActivity(Class activityClass, Integer flags) {
        startActivity(activityClass, flags, null);
    }

    /**
     * Launches for result with request code 0 and plays the left transition afterwards. Null flags
     * or extras are skipped, and the shared new_intent entry is set first; onResume removes it.
     */
    private void startActivity(Class activityClass, Integer flags, Bundle extras) {

        Intent intent = new Intent(this, activityClass);
        if ( flags != null ) {
            intent.addFlags(flags);
        }
        if ( extras != null ) {
            intent.putExtras(extras);
        }

        G.set("new_intent", null);
        startActivityForResult(intent, 0);
        AnimationTool.leftTransitionAnimation(this);
    }

    /**
     * Centers the POI search on G.app's last known position and starts a fetch, whose results
     * arrive through onPOIsAppletsReady. getLastPosition must return a position, since its
     * coordinates are read directly.
     */
    private void refreshPanel() {
        oPosition pos = G.app.getLastPosition();
        LatLng ll = new LatLng(pos.getLatitude(), pos.getLongitude());
        this.nearPOIsAppletsBuilder.setFetchCenter(ll);
        this.nearPOIsAppletsBuilder.fetchPOIs();
        Logger.getLogger().d(TAG, "refreshPanel finished");
    }

    /**
     * Inflates the see-more footer without attaching it to the parent. Each press raises the
     * builder's block count, hides the footer once the maximum is reached, and fetches again with
     * the larger count.
     */
    @Override
    public View onCreateFooterView(final RecyclerView.Adapter ownerAdapter, final ViewGroup parent) {
        final LayoutInflater inflater =
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View footer = inflater.inflate(R.layout.home_activity_panel_see_more, parent, false);
        View showMoreBtn = footer.findViewById(R.id.home_activity_panel_see_more_button);
        showMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.this.nearPOIsAppletsBuilder.incAppletsBlocksNumber();
                HomeActivity.this.appletsPanel.getHeaderFooterAdapter().showFooter(
                    !HomeActivity.this.nearPOIsAppletsBuilder.isMaxBlocksNumberReached());
                HomeActivity.this.nearPOIsAppletsBuilder.fetchPOIs();
            }
        });

        return footer;
    }

    /**
     * Lists four kinds of favorite, all in group 1 with order 1. Each handled choice stores
     * SETTINGS_KEY_FAVORITE_BACK_HOME as true before opening the screen where the favorite is
     * picked, and onResume sets it back to false.
     */
    public void showPopupMenu(View view) {
        PopupMenu popup = new PopupMenu(context, view);
        popup.getMenuInflater();
        popup.getMenu().add(1, R.id.menu_home_activity_fab_stop, 1, context.getString(R.string.fab_add_favorite_stop));
        popup.getMenu().add(1, R.id.menu_home_activity_fab_parking, 1, context.getString(R.string.fab_add_favorite_parking));
        popup.getMenu().add(1, R.id.menu_home_activity_fab_park_and_ride, 1, context.getString(R.string.fab_add_favorite_park_and_ride));
        popup.getMenu().add(1, R.id.menu_home_activity_fab_journey, 1, context.getString(R.string.fab_add_favorite_journey));

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId() == R.id.menu_home_activity_fab_stop){
                    SettingsManager.saveBoolean(context, "SETTINGS_KEY_FAVORITE_BACK_HOME", true);
                    startActivity(HourStopLineActivity.class);
                }
                else if(item.getItemId() == R.id.menu_home_activity_fab_velivert){
                    SettingsManager.saveBoolean(context, "SETTINGS_KEY_FAVORITE_BACK_HOME", true);
                    startActivity(ParkingBikeMapActivity.class, ParkingBikeMapActivity.Flags.BIKESTATION.ordinal());
                }
                else if(item.getItemId() == R.id.menu_home_activity_fab_parking){
                    SettingsManager.saveBoolean(context, "SETTINGS_KEY_FAVORITE_BACK_HOME", true);
                    startActivity(ParkingBikeMapActivity.class, ParkingBikeMapActivity.Flags.PARKING.ordinal());
                }else if(item.getItemId() == R.id.menu_home_activity_fab_park_and_ride){
                    SettingsManager.saveBoolean(context, "SETTINGS_KEY_FAVORITE_BACK_HOME", true);
                    startActivity(ParkingBikeMapActivity.class, ParkingBikeMapActivity.Flags.PARK_AND_RIDE.ordinal());
                } else if(item.getItemId() == R.id.menu_home_activity_fab_journey) {
                    SettingsManager.saveBoolean(context, "SETTINGS_KEY_FAVORITE_BACK_HOME", true);
                    // The journey entry uses the plain Intent overload, so it skips the helper's
                    // result request, the shared entry and the transition. It marks the launch
                    // with isCalledByAddFavorite.
                    Intent intent = new Intent(HomeActivity.this,JourneyActivity.class);
                    intent.putExtra("isCalledByAddFavorite",true);
                    startActivity(intent);
                }
                // Every item click is reported as handled, including ids that match no branch.
                return true;
            }
        });

        popup.show();
    }

    /**
     * Opens the ticket app when it is installed. Otherwise it opens the app's store listing
     * through the market scheme, falling back to the store's web page when no activity handles
     * that scheme.
     */
    private void launchOrInstallMTicketApp() {
        if (isAppInstalled(this, STAS_MTICKET_APP_PACKAGE)) {
            startActivity(context.getPackageManager().getLaunchIntentForPackage(STAS_MTICKET_APP_PACKAGE));
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + STAS_MTICKET_APP_PACKAGE)));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + STAS_MTICKET_APP_PACKAGE)));
            }
        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed, which
     * leaves result false. A normal return sets result to true.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        boolean result = false;
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            result = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return result;
    }

    /**
     * Success and failure both unregister, so the receiver listens for a single outcome per
     * registration made in initNotificationPush.
     */
    @Override
    public void onDeviceIdRegistred() {
        deviceIdReceiver.unRegister();
    }

    @Override
    public void onDeviceIdRegistrationError() {
        deviceIdReceiver.unRegister();
    }

    /**
     * Created in onCreate and used there for the content view and the support action bar.
     */
    private AppCompatDelegate delegate;

    /**
     * AppCompatCallback methods the delegate requires. Action mode start and finish are ignored,
     * and returning null supplies no custom action mode.
     */
    @Override public void onSupportActionModeStarted(ActionMode mode) {}
    @Override public void onSupportActionModeFinished(ActionMode mode) {}
    @Override @Nullable
    public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback) { return null; }
}
