/*
 * Lets the user pick a transit line to see its timetable, from a search field above an expandable
 * list of lines grouped by transport. While the field is empty the list shows the most-used
 * transports from LinesHistoryManager. Typed text either starts a web request through
 * LineSelectionWSHelper or runs a local SQL LIKE query. Web results come back through the Delegate
 * callbacks and are passed through selectHandler before the list changes. Tapping a line records
 * the use and opens the stops screen when the line has exactly one direction, or the direction
 * chooser otherwise; the action-bar spinner switches to the stop-based search.
 */
package fr.ixsator.android_v2.itinisere.hour;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.accessibility.AccessibilityHintsRemapper;
import fr.ixsator.android_v2.adapter.ActionBarNavigationAdapter;
import fr.ixsator.android_v2.adapter.HourLineExpandableListAdapter;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.filter.FilterHelper;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.hour.HourLineSensActivity;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.itinisere.map.MapProximityActivity;
import fr.ixsator.android_v2.itinisere.settings.FiltersActivity;
import fr.ixsator.android_v2.line.LineSelectionWSHelper;
import fr.ixsator.android_v2.line.LinesHistoryManager;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oTransport;
import fr.ixsator.android_v2.settings.FilterType;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.ClearableEditText;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.SpinnerNavItem;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HourLineActivity extends AppActivity implements LineSelectionWSHelper.Delegate, AdapterView.OnItemSelectedListener, ActionBar.OnNavigationListener {

    private static final String TAG = HourLineActivity.class.getSimpleName();
    private static final FilterType FILTER_TYPE = FilterType.HOUR_LINE;
    private Activity activity;
    private Context context;
    /**
     * Set in onCreate from the application's shared database before initList runs; every list
     * query and the line-click cursor use it.
     */
    private SmartmovesDB DB = null;
    /**
     * Read from the "city_id" extra; 0, the default when the extra is absent, makes every query
     * span all cities instead of one city.
     */
    protected int cityId = 0;
    static final int DATE_DIALOG_ID = 0;
    protected ExpandableListView elv_line;
    /**
     * Holds search results; it is built without a history manager, unlike mEmptyChoiceAdapter,
     * which shows the most-used lines while the field is empty.
     */
    protected HourLineExpandableListAdapter mAdapter;
    private HourLineExpandableListAdapter mEmptyChoiceAdapter;
    private ClearableEditText et_line;
    private TextView tv_empty_lines;
    private LineSelectionWSHelper wsHelper;
    private LinesHistoryManager historyManager;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, so
     * transport lists sent from onTransportsReady are shown on that thread.
     */
    private Handler selectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages with a null obj are ignored, so an empty send leaves the current list on
            // screen.
            if (msg.obj != null) {
                mAdapter.clear();
                //noinspection unchecked
                List<oTransport> transports = (List<oTransport>) msg.obj;
                onNewTransportsList(transports);
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hourline_activity);
        setTitle(R.string.accessibility_title_schedule_by_line);

        activity = this;
        context = this;

        historyManager = new LinesHistoryManager(context);

        ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }

        // List navigation mode turns the action bar into the two-entry spinner built below, whose
        // callbacks go to onNavigationItemSelected.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        ArrayList<SpinnerNavItem> navSpinner = new ArrayList<>();

        navSpinner.add(new SpinnerNavItem(context.getString(R.string.selectionhour_activity_line_search)));
        navSpinner.add(new SpinnerNavItem(context.getString(R.string.selectionhour_activity_stop_search)));

        ActionBarNavigationAdapter adapter = new ActionBarNavigationAdapter(getApplicationContext(), navSpinner);

        actionBar.setListNavigationCallbacks(adapter, this);

        // Registers this instance under its class name; onBackPressed removes the same key.
        G.set(this.getClass().getName(), this);

        elv_line = (ExpandableListView) findViewById(R.id.hourline_elv_line);
        et_line = (ClearableEditText) findViewById(R.id.hourline_et_line);
        et_line.setClickable(true);

        // Drops the long-click action and relabels the click action for accessibility services, so
        // a double tap is announced as editing the field.
        et_line.setAccessibilityDelegate(new AccessibilityHintsRemapper(context)
                .removeActions(AccessibilityNodeInfo.ACTION_LONG_CLICK)
                .addAction(AccessibilityNodeInfo.ACTION_CLICK, R.string.accessibility_doubletap_to_edit));

        tv_empty_lines = (TextView) findViewById(R.id.hourline_tv_lines_empty);

        et_line.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;

                // Only the down event of Enter is consumed, which stops Enter from acting on the
                // field. Its key-up and every other key fall through to default handling.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Hide keyboard
                    Handler handler = new Handler();
                    // Hiding the keyboard is delayed by 300 ms rather than done inside the key
                    // callback.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Tools.hideSoftKeyboard(activity, et_line);
                        }
                    }, 300);
                    ret = true;
                }

                return ret;
            }
        });

        Bundle infobunble = getIntent().getExtras();

        if (infobunble != null) {
            cityId = infobunble.getInt("city_id");
        }

        DB = G.app.getDB();
        wsHelper = new LineSelectionWSHelper(context, DB, this);

        // initList needs DB, historyManager and the views to be assigned first, so it must stay
        // after them.
        initList();

        et_line.addTextChangedListener(new TextWatcher() {

            // Every edit, including clearing the field, re-runs the search, so the list follows
            // the text one keystroke at a time.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onSearchAction(s);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // Click sur une ligne
        elv_line.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            public boolean onChildClick(ExpandableListView parent,
                                        View v, int groupPosition, int childPosition, long id) {

                Intent intentNext;

                oLine objLine = (oLine) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
                // The use is recorded before navigating, so the line moves up in the most-used
                // list the next time the field is empty.
                historyManager.registerLineNewUsage(objLine.getId());

                Bundle infobunbleLineSens = new Bundle();
                infobunbleLineSens.putInt("line_id", objLine.getId());

                Cursor cLineSens = DB.getLineSens(objLine.getId());

                // Exactly one direction lets the user skip the direction choice; zero, several or
                // a null cursor all go to the direction chooser instead.
                if (cLineSens != null && cLineSens.getCount() == 1 && cLineSens.moveToFirst()) {
                    oLineSens objLineSens = new oLineSens();
                    // Cursor columns are read by position: 0 line id, 1 direction, 2 name; only
                    // the direction is forwarded, as "sens_id".
                    objLineSens.setLineId(cLineSens.getInt(0));
                    objLineSens.setSens(cLineSens.getInt(1));
                    objLineSens.setName(cLineSens.getString(2));

                    infobunbleLineSens.putInt("sens_id", objLineSens.getSens());

                    intentNext = Tools.createIntentByPackage(HourLineActivity.this,
                            HourLineStopsActivity.class);
                } else {
                    // passthrough_mode comes from a boolean resource and is passed on to the
                    // direction chooser.
                    infobunbleLineSens.putBoolean("passthrough_mode",
                            getResources().getBoolean(R.bool.intra_panel_line_directions_choice));

                    intentNext = Tools.createIntentByPackage(HourLineActivity.this,
                            HourLineSensActivity.class);
                }

                // Closed on both branches, after the single-row check has read what it needs.
                if (cLineSens != null) cLineSens.close();

                intentNext.putExtras(infobunbleLineSens);

                G.set("new_intent", null);
                // Request code 0 ties into onActivityResult: a RESULT_OK from the opened screen
                // ends the app.
                startActivityForResult(intentNext, 0);
                AnimationTool.leftTransitionAnimation(activity);

                return true;
            }
        });
    }

    /**
     * Loads two lists: every filtered line, using "%%", which matches any name in SQL LIKE, and
     * the history list. It shows the history list first, so the screen opens in its empty-field
     * state.
     */
    protected void initList() {

        ArrayList<String> filteredTransportModes = FilterHelper.getFilteredTransportModes(context, FILTER_TYPE);
        int[] transportIdsArray = FilterHelper.getFilteredTransporters(this, FILTER_TYPE);

        ArrayList<oTransport> listTransport = askDBForAllTransportPopulatedWithFilteredLines("%%", transportIdsArray, filteredTransportModes);

        // The history manager gets the same transporter and mode filters as the full query, so
        // both lists hide the same lines.
        historyManager.setTransportIds(transportIdsArray);
        historyManager.setTransportModes(filteredTransportModes);
        List<oTransport> historyListTransport = historyManager.getMostUsedTransports();

        mAdapter = new HourLineExpandableListAdapter(listTransport, cityId, null);
        mEmptyChoiceAdapter = new HourLineExpandableListAdapter(historyListTransport, cityId, historyManager);

        tv_empty_lines.setText(R.string.hourline_activity_empty_history_list);
        elv_line.setEmptyView(tv_empty_lines);
        elv_line.setAdapter(mEmptyChoiceAdapter);
    }

    /**
     * Edits listNetwork in place: it drops hidden or unnamed networks, then every line lacking a
     * direction with stops, then networks left with no lines.
     */
    protected void checkNetworksToHide(List<oNetwork> listNetwork) {

        int[] IdNetworks = context.getResources().getIntArray(R.array.networks_to_hide);

        ArrayList<Integer> networksToHide = new ArrayList<>();

        for (int IdNetwork : IdNetworks) {
            networksToHide.add(IdNetwork);
        }

        Iterator<oNetwork> networkIterator = listNetwork.iterator();

        while (networkIterator.hasNext()) {

            oNetwork network = networkIterator.next();

            // Each id in networks_to_hide hides one network only, because the id is removed from
            // the list once it matches. With ids {3} and networks 3, 3, 5, the first 3 is removed
            // and the second 3 is kept.
            if (networksToHide.contains(network.getId())) {
                networkIterator.remove();
                // The cast to Integer selects List.remove(Object); a plain int would call
                // remove(int index) and remove by position.
                networksToHide.remove((Integer) network.getId());
            } else if (network.getName().length() == 0) {
                networkIterator.remove();
                networksToHide.remove((Integer) network.getId());
            } else {

                Iterator<oLine> lineIterator = network.getLines().iterator();

                while (lineIterator.hasNext()) {
                    oLine line = lineIterator.next();
                    List<oLineSens> sens = G.app.getDB().getLineSensAsList(line.getId());

                    // A line with no directions at all is removed without any stop query.
                    if (sens == null || sens.isEmpty()) {
                        lineIterator.remove();
                    } else {

                        for (oLineSens lineSens : sens) {

                            Cursor cLineStop = G.app.getDB().getLineStopsBySens(line.getId(), lineSens.getSens());

                            // One direction with no stops is enough to drop the whole line.
                            if (cLineStop == null || cLineStop.getCount() < 1) {
                                lineIterator.remove();

                                if (cLineStop != null)
                                    cLineStop.close();

                                // The break stops the loop after lineIterator.remove(); calling
                                // remove a second time for the same line would throw
                                // IllegalStateException.
                                break;
                            }

                            if (cLineStop != null)
                                cLineStop.close();
                        }

                    }
                }

                // Runs after line pruning, so a network whose lines were all removed disappears
                // too.
                if (network.getLines().isEmpty()) networkIterator.remove();
            }
        }

    }

    public void onResume() {
        super.onResume();

        log("onResume");

        G.del("new_intent");

        invalidateOptionsMenu();

        // Re-running the search with the current text applies filter changes made in
        // FiltersActivity and refreshes the history ordering after a line was opened.
        onSearchAction(et_line.getText());
    }

    public void onBackPressed() {
        // Removing the registration made in onCreate before finishing stops the shared map from
        // holding a finished activity.
        G.del(this.getClass().getName());
        this.finish();
        AnimationTool.rightTransitionAnimation(activity);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                finishApp(false);
            }
        }
    }

    /**
     * The filter settings are read again on every call, so a change made elsewhere takes effect on
     * the next keystroke or resume.
     */
    protected void onSearchAction(CharSequence s) {

        ArrayList<String> filteredTransportModes = FilterHelper.getFilteredTransportModes(context, FILTER_TYPE);
        int[] transportIdsArray = FilterHelper.getFilteredTransporters(this, FILTER_TYPE);

        // Called on every branch, including the empty-field branch, before any new result is
        // requested.
        wsHelper.abortRunningRequest();

        if (s.length() > 0) {

            boolean useWS = getResources().getBoolean(R.bool.line_select_use_ws);

            // The web search is used only when the resource flag is on and the helper reports
            // data. Otherwise a local substring search runs, for example "C1" becomes "%C1%".
            if (useWS && wsHelper.hasData()) {
                wsHelper.setTransportIds(transportIdsArray);
                wsHelper.setTransportModes(filteredTransportModes);
                wsHelper.runNewRequest(s.toString());
            } else {
                Logger.getLogger().d(TAG, "Launching local search");

                List<oTransport> listTransport = askDBForAllTransportPopulatedWithFilteredLines("%" + s.toString() + "%", transportIdsArray, filteredTransportModes);
                onNewTransportsList(listTransport);
            }

        } else {


            historyManager.setTransportIds(transportIdsArray);
            historyManager.setTransportModes(filteredTransportModes);
            List<oTransport> listTransport = historyManager.getMostUsedTransports();

            // The empty-view text is switched back to the history message, since a search replaces
            // it with the no-results text.
            tv_empty_lines.setText(R.string.hourline_activity_empty_history_list);
            mEmptyChoiceAdapter.clear();
            mEmptyChoiceAdapter.addAll(listTransport);

            // The adapter is set again even though it is the same object, so the list rebinds
            // before expandAllGroups runs.
            elv_line.setAdapter(mEmptyChoiceAdapter);
            expandAllGroups(mEmptyChoiceAdapter);
        }
    }

    /**
     * Reached only through the Runnable posted by onNetworksReady. It prunes the networks with
     * checkNetworksToHide, then clears and rebinds mAdapter.
     */
    private void onNewNetworksList(List<oNetwork> networks) {
        checkNetworksToHide(networks);
        tv_empty_lines.setText(R.string.hourline_activity_empty_list);
        mAdapter.clear();
        Logger.getLogger().d(TAG, "Added " + networks.size() + " item(s)");
        elv_line.setAdapter(mAdapter);
        expandAllGroups(mAdapter);
    }

    /**
     * Replaces the search results entirely and shows them fully expanded; a null list would fail
     * at addAll.
     */
    private void onNewTransportsList(List<oTransport> transports) {
        tv_empty_lines.setText(R.string.hourline_activity_empty_list);
        mAdapter.clear();
        mAdapter.addAll(transports);
        Logger.getLogger().d(TAG, "Added " + transports.size() + " item(s)");
        elv_line.setAdapter(mAdapter);
        expandAllGroups(mAdapter);
    }

    protected ArrayList<oNetwork> askDBForAllNetworkPopulatedWithFilteredLines(String likeFilter, int[] networkIds, ArrayList<String> filteredTransportModes) {

        ArrayList<oNetwork> listNetwork;

        // The same cityId > 0 rule as askDBForAllTransportPopulatedWithFilteredLines decides
        // between the per-city query and the all-cities query.
        if (cityId > 0) {
            listNetwork = (ArrayList<oNetwork>) DB.getAllNetworksByCityAsListPopulatedWithFilteredLines(cityId, likeFilter, networkIds, filteredTransportModes);
        } else
            listNetwork = (ArrayList<oNetwork>) DB.getAllNetworksAsListPopulatedWithFilteredLines(likeFilter, networkIds, filteredTransportModes);

        return listNetwork;
    }

    /**
     * likeFilter is used as an SQL LIKE pattern, so callers pass "%%" for everything or "%text%"
     * for a substring.
     */
    protected ArrayList<oTransport> askDBForAllTransportPopulatedWithFilteredLines(String likeFilter, int[] transportIds, ArrayList<String> filteredTransportModes) {

        ArrayList<oTransport> listTransport;

        if (cityId > 0) {
            listTransport = (ArrayList<oTransport>) DB.getAllTransportsByCityAsListPopulatedWithFilteredLines(cityId, likeFilter, transportIds, filteredTransportModes);
        } else
            listTransport = (ArrayList<oTransport>) DB.getAllTransportsAsListPopulatedWithFilteredLines(likeFilter, transportIds, filteredTransportModes);

        return listTransport;
    }

    protected ArrayList<oNetwork> askDBForAllNetworks() {

        ArrayList<oNetwork> listNetwork;

        if (cityId > 0) {
            listNetwork = (ArrayList<oNetwork>) DB.getAllNetworksByCityAsList(cityId);
        } else
            listNetwork = (ArrayList<oNetwork>) DB.getAllNetworksAsList();

        return listNetwork;
    }

    @Override
    protected int getMenuLayoutResId() {
        return R.menu.menu_hourline_activity;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        boolean isDisplayed = super.onCreateOptionsMenu(menu);

        return isDisplayed;
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;

        final int itemId = item.getItemId();
        // The filter item opens FiltersActivity with this screen's filter type, so the filters
        // edited there are the ones onSearchAction reads again.
        if (itemId == R.id.menu_hourline_filters) {
            Bundle bundle = new Bundle();
            bundle.putString("FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE", FILTER_TYPE.getName());
            IntentUtils.callExplicitIntentWithExtraBundle(this, FiltersActivity.class, bundle);
        } else if (itemId == R.id.menu_hourline_favorite) {
            // When there are no favorite lines, a short info banner is shown instead of an empty
            // dialog.
            if (DB.getFavoriteLinesCount() == 0)
                Tools.showCroutonInCurrentActivity(R.string.hourline_activity_no_favorite, Style.INFO, 1000);
            else {
                Bundle bundle = new Bundle();
                bundle.putBoolean("passthrough_mode", getResources().getBoolean(R.bool.intra_panel_line_directions_choice));

                Tools.showFavoritesLinesInDialog(
                        context,
                        context.getResources().getString(R.string.hourline_activity_favorite_dialog_title),
                        HourLineSensActivity.class,
                        false,
                        bundle);
            }
        } else if (itemId == R.id.share) {
            Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(),
                    getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
        } else if (itemId != R.id.refresh) {
            if (itemId == R.id.settings) {

                // A boolean resource decides whether Settings opens the filter screen or the
                // general settings screen.
                if (getResources().getBoolean(R.bool.specific_project_userprofile_settings_filters_activated)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE", FILTER_TYPE.getName());
                    IntentUtils.callExplicitIntentWithExtraBundle(this, FiltersActivity.class, bundle);
                } else
                    IntentUtils.callExplicitIntent(this, SettingsActivity.class);
            } else if (itemId == R.id.welcome_screen) {
                // Other activities are cleared before the home screen is opened.
                G.app.clearAllActivities();
                IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
            } else if (itemId == R.id.settings_maps) {
                startActivity(MapProximityActivity.class);
            } else {
                handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;
    }

    public boolean onKeyDown(int keycode, KeyEvent event) {

        boolean handled;

        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is routed through onBackPressed so the registration in G is removed and the
                // right-side transition plays.
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keycode, event);
                break;
        }

        return handled;
    }

    /**
     * Expands as many groups as the given adapter reports, so callers must pass the adapter that
     * was just set on elv_line.
     */
    protected void expandAllGroups(HourLineExpandableListAdapter adapter) {

        if (elv_line != null) {

            for (int i = 0; i < adapter.getGroupCount(); i++) {
                elv_line.expandGroup(i);
            }
        }
    }

    protected void collapseAllGroups(HourLineExpandableListAdapter adapter) {

        if (elv_line != null) {

            for (int i = 0; i < adapter.getGroupCount(); i++) {
                elv_line.collapseGroup(i);
            }
        }
    }

    /**
     * Line-level results are not used; this screen reacts only to network and transport results.
     */
    @Override
    public void onLinesReady(List<oLine> lines) {

    }

    /**
     * Network results are posted through selectHandler to the main thread and shown as networks.
     */
    public void onNetworksReady(List<oNetwork> networks) {

        final List<oNetwork> networkList = networks;
        // A message built with a Runnable has a callback, and Handler.dispatchMessage runs that
        // callback instead of handleMessage. The network list therefore never reaches the
        // transport path, and obj goes unread.
        Message msg = Message.obtain(selectHandler, new Runnable() {
            @Override
            public void run() {
                onNewNetworksList(networkList);
            }
        });
        msg.obj = networks;
        selectHandler.sendMessage(msg);
    }

    public void onTransportsReady(List<oTransport> transports) {

        // No callback here, so selectHandler.handleMessage receives the list through obj and shows
        // it as transports.
        Message msg = Message.obtain();
        msg.obj = transports;
        selectHandler.sendMessage(msg);
    }

    public void onNewRequestStarting() {

    }

    public void onRequestCompleted() {

    }

    public void onRequestError(Exception e) {

    }

    public void onRequestInterrupted() {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Navigation spinner
        if (position == 1)
            startActivity(HourStopLineActivity.class);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Uses the same new_intent reset and request code 0 as a line tap, so a RESULT_OK from the
     * stop search also ends the app.
     */
    private void startActivity(Class activityClass) {
        Intent intentNext = new Intent(this, activityClass);
        G.set("new_intent", null);
        startActivityForResult(intentNext, 0);
        AnimationTool.leftTransitionAnimation(this);
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // Navigation spinner
        if (itemPosition == 1)
            startActivity(HourStopLineActivity.class);
        // Returning false leaves the navigation event unconsumed, even when it has just opened the
        // stop search screen.
        return false;
    }
}
