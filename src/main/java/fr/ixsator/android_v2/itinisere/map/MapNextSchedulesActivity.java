/*
 * Shows the next schedules for one line, stop and direction on a map, with a sliding panel that
 * lists them. All three ids must be non-zero Intent extras, or the activity finishes at once. The
 * ids go to MapNextSchedulesMap, which drives the map view, and to MapNextSchedulesPanel, which
 * holds the schedule list. On each resume the panel refreshes once and a main-thread Handler loop
 * starts that refreshes it again every configured period. The loop is stopped in onPause through a
 * shared flag and by removing the pending callback. A list-navigation spinner in the action bar
 * switches to MapProximityActivity, and the options menu offers share, settings and home.
 */
package fr.ixsator.android_v2.itinisere.map;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import fr.ixsator.android_v2.adapter.ActionBarNavigationAdapter;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.itinisere.home.HomeActivity;
import fr.ixsator.android_v2.itinisere.widget.SlidingUpPanelHelper;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.maptool.EventAwareMapView;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.SpinnerNavItem;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MapNextSchedulesActivity extends AppActivity implements ActionBar.OnNavigationListener {

    private static final String TAG = MapNextSchedulesActivity.class.getSimpleName();
    
    /**
     * onCreate reads all three extras as ints; a missing key yields 0, and any 0 closes the
     * activity.
     */
    public static final String INTENT_EXTRA_LINE_ID = "INTENT_EXTRA_LINE_ID";
    public static final String INTENT_EXTRA_STOP_ID = "INTENT_EXTRA_STOP_ID";
    public static final String INTENT_EXTRA_DIRECTION = "INTENT_EXTRA_DIRECTION";
    
    private EventAwareMapView mapView;
    private MapNextSchedulesMap map;
    private MapNextSchedulesPanel panel;
    
    private ScheduledFuture<?> refreshTask;
    private Handler handlerRefreshPanel;
    private Runnable runnableRefreshPanel;

    private Context context;
    private ActionBar actionBar;
    private ActionBarNavigationAdapter adapterSpinner;
    private ArrayList<SpinnerNavItem> navSpinner;

	/**
	 * This flag is shared by the start and stop methods and the refresh runnable. It lets a
	 * runnable that is already queued or running stop reposting itself after the loop is stopped.
	 */
	private boolean refreshPanelInProgress = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.map_nextschedules_activity);
        context = (Context) this;

    	Bundle bundle = getIntent().getExtras();
    	// Bundle.getInt returns 0 when the key is absent, so a missing extra looks like an invalid
    	// id to the check below.
    	int lineId = bundle.getInt(INTENT_EXTRA_LINE_ID);
        int stopId = bundle.getInt(INTENT_EXTRA_STOP_ID);
        int direction = bundle.getInt(INTENT_EXTRA_DIRECTION);

        if(lineId == 0 || stopId == 0 || direction == 0){
        	finish();
        } else {
            mapView = (EventAwareMapView) findViewById(R.id.map_nextschedules_activity_map);
            // mapView is passed the activity's lifecycle calls here and in onResume, onPause and onDestroy.
            mapView.onCreate(savedInstanceState);
            // The map and the panel receive the same three ids, so both describe the same line,
            // stop and direction.
            map = new MapNextSchedulesMap(mapView, this, lineId, stopId, direction, context);
            panel = new MapNextSchedulesPanel(this, lineId, stopId, direction);
            
            // Drawable actionBarBackgroundColor for ActionBar background
            int colorStart = getResources().getColor(R.color.background_actionbar_gradient_start);
            int colorEnd = getResources().getColor(R.color.background_actionbar_gradient_end);
            // The two colour resources form a vertical gradient, start colour at the top and end
            // colour at the bottom, used as the action bar background.
            GradientDrawable actionBarBackgroundColor = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{colorStart, colorEnd});
            
            // ActionBar
            actionBar = getActionBar();
            if(actionBar != null) {
            	actionBar.setDisplayShowTitleEnabled(false);
            	actionBar.setDisplayHomeAsUpEnabled(true);
            	actionBar.setDisplayUseLogoEnabled(false);
            	actionBar.setDisplayShowHomeEnabled(false);
            	actionBar.setBackgroundDrawable(actionBarBackgroundColor);
            	// List navigation mode makes the action bar show the spinner; initSpinner sets it
            	// again and attaches the adapter on every resume.
            	actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            }

            initSlidingPanel();
            requestPermission(136);
        }
	}
    
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // The spinner adapter and its two items are rebuilt on every resume, and this activity is
        // re-registered as the navigation listener.
        initSpinner();

        // Refresh panel
        if (panel != null) {
            // One refresh happens now; the loop's first scheduled refresh comes a full period
            // later.
            panel.refresh();
            startRefreshPanelLoop();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Stopping here means the panel is not refreshed while the activity is in the background;
        // onResume starts a fresh loop.
        stopRefreshPanelLoop();
    }

    @Override
    public void onDestroy() {
        // mapView is only assigned when onCreate got valid ids, hence the null check before
        // forwarding onDestroy.
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    private void startRefreshPanelLoop() {
        // The resource is in seconds and postDelayed takes milliseconds; a value of 30 gives 30000
        // ms.
        final int refreshPeriod = getResources().getInteger(R.integer.applet_panel_refresh_period) * 1000;

        // A Handler created here is bound to the main thread's looper, so panel.refresh runs on
        // the UI thread.
        handlerRefreshPanel = new Handler();
        runnableRefreshPanel = new Runnable() {
            @Override
            public void run() {
                // Reposting before refreshing keeps the period steady. Once the flag is false the
                // chain ends, because nothing is posted again.
                if (refreshPanelInProgress) {
                    handlerRefreshPanel.postDelayed(runnableRefreshPanel, refreshPeriod);
                    panel.refresh();
                }
            }
        };
        
        // The flag must be true before the first post, or the first run would skip both the
        // refresh and the repost.
        refreshPanelInProgress = true;
        handlerRefreshPanel.postDelayed(runnableRefreshPanel, refreshPeriod);
    }

    private void stopRefreshPanelLoop() {
        if (handlerRefreshPanel != null) {
            // removeCallbacks drops the pending post, and clearing the flag stops a run that is
            // already executing from posting another.
            handlerRefreshPanel.removeCallbacks(runnableRefreshPanel);
        }
        refreshPanelInProgress = false;
    }
    
    // ---------------------------------------------------------------------------
    // Navigation Spinner
    // ---------------------------------------------------------------------------
    /**
     * On each action bar navigation item selected
     */
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        boolean b;
        
        // Only item id 1 opens MapProximityActivity; any other id returns false, leaving this
        // screen as it is.
        if (itemId == 1L) {
            startActivity(MapProximityActivity.class);
            b = true;
        } else {
            b = false;
        }

        return b;
    }
    
    // Trigger activity
    private void startActivity(Class activity) {
        Intent intent = new Intent(this, activity);
        G.set("new_intent", null);
        startActivityForResult(intent, 0);

        AnimationTool.leftTransitionAnimation(this);
    }

    private void initSlidingPanel() {
        SlidingUpPanelLayout slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        // The panel is only set up when the layout contains a sliding_layout view.
        if(slidingUpPanelLayout != null) {
            SlidingUpPanelHelper.setupPanel(context, slidingUpPanelLayout, null, null, 0);
        }
    }

    private void initSpinner() {
        // Spinner items
        navSpinner = new ArrayList<SpinnerNavItem>();
        navSpinner.add(new SpinnerNavItem(context.getString(R.string.menu_stop)));
        navSpinner.add(new SpinnerNavItem(context.getString(R.string.menu_poi)));

        // title drop down adapter
        adapterSpinner = new ActionBarNavigationAdapter(getApplicationContext(), navSpinner);

        // assigning the spinner adapter
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        // Registering this activity as the callback routes spinner selections to
        // onNavigationItemSelected.
        actionBar.setListNavigationCallbacks(adapterSpinner, this);
    }

    // Next Schedule
    private void startPanelPeriodicRefresh() {
        ScheduledExecutorService refreshExecService = Executors.newScheduledThreadPool(1);
        long initialDelay = refreshTask == null ? getResources().getInteger(R.integer.applet_panel_refresh_period) : 0;
        long delay = getResources().getInteger(R.integer.applet_panel_refresh_period);
        refreshTask = refreshExecService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                MapNextSchedulesActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        panel.refresh();
                    }
                });
            }
        }, initialDelay, delay, TimeUnit.SECONDS);

        Logger.getLogger().d(TAG, "Panel periodic refresh enabled");
    }

    private void stopPanelPeriodicRefresh() {
        if (refreshTask != null) {
            boolean b = refreshTask.cancel(false);
            Logger.getLogger().d(TAG, "Panel periodic refresh disabled: " + b);
        }
    }

    @Override
    protected int getMenuLayoutResId() {
        // The menu resource is shared with the hours selection screen; this class handles share,
        // settings and welcome_screen, and everything else goes to the base class.
        return R.menu.menu_selectionhours_activity;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean b;

        // When the project resource asks to hide the overflow, the item is hidden and false is
        // returned, and Android then does not display the menu.
        if(G.app.getResources().getBoolean(R.bool.hide_three_dots_settings)) {
            // Hide the three dots settings
            MenuItem settingsItem = menu.findItem(R.id.more_overflow_item);
            settingsItem.setVisible(false);
            b = false;
        } else {
            b = super.onPrepareOptionsMenu(menu);
        }

        return b;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b;

        switch (item.getItemId()) {
            case R.id.share:
                Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
                b = true;
                break;

            case R.id.settings:
                // Unlike the hours selection screen, settings here always open SettingsActivity,
                // with no filters option.
                IntentUtils.callExplicitIntent(this, SettingsActivity.class);
                b = true;
                break;

            case R.id.welcome_screen:
                // All open activities are cleared before HomeActivity is opened, so home becomes
                // the only screen left.
                G.app.clearAllActivities();
                IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
                b = true;
                break;

            default:
                b = super.onOptionsItemSelected(item);
                break;
        }
        return b;
    }
}
