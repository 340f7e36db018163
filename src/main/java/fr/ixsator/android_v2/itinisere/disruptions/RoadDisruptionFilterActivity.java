/*
 * Shows one checkbox per road-disruption category and keeps each box tied to a stored boolean
 * setting. onCreate runs three steps in order: bind the views, load each stored value into its
 * box, then attach a listener carrying the setting key for that box. Because listeners are
 * attached only after the values are loaded, loading does not pass through them. The winter-road
 * row is shown or hidden once, at creation. The options menu offers sharing a capture of the
 * screen, opening the settings screen, or returning to the home screen.
 */
package fr.ixsator.android_v2.itinisere.disruptions;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.settings.SettingsManager;
import fr.ixsator.android_v2.settings.listeners.OnSettingsCheckedChangeListener;
import fr.ixsator.android_v2.settings.widget.CheckBoxSetting;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;

public class RoadDisruptionFilterActivity extends AppActivity {

    /**
     * Used when a category has no stored value yet, so every category starts out shown, except the
     * winter-road one, which defaults to false in initValues.
     */
    public static final boolean CHECKED_DEFAULT_VALUE = true;

    private CheckBoxSetting cb_disruption_accident;
    private CheckBoxSetting cb_disruption_planned_event;
    private CheckBoxSetting cb_disruption_traffic;
    private CheckBoxSetting cb_disruption_disabledvehicle;
    private CheckBoxSetting cb_disruption_roadworks;
    private CheckBoxSetting cb_disruption_road_closed;
    private CheckBoxSetting cb_disruption_Miscellaneous;
    private CheckBoxSetting cb_disruption_mountain_pass;
    private CheckBoxSetting cb_disruption_mountain_pass_opened;
    private CheckBoxSetting cb_disruption_mountain_pass_special_equipment;
    private CheckBoxSetting cb_disruption_road_winter;
    /**
     * Row that holds the winter-road checkbox; it is hidden outside the winter road period.
     */
    private LinearLayout ll_road_winter;
    private ActionBar actionBar;
    private Context context;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filters_disruption_activity);
        context = this;

        //ActionBar
        actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        G.set(getClass().getName(), this);
        // Views must be bound before initValues and initCheckedListeners, which dereference these
        // fields.
        initCheckBox();
        initValues();
        initCheckedListeners();

    }

    private void initCheckBox() {
        cb_disruption_accident = (CheckBoxSetting) findViewById(R.id.filters_activity_cb_disruption_accident);
        cb_disruption_planned_event = (CheckBoxSetting) findViewById(R.id.filters_activity_cb_disruption_planned_event);
        cb_disruption_traffic = (CheckBoxSetting) findViewById(R.id.filters_activity_cb_disruption_traffic);
        cb_disruption_disabledvehicle = (CheckBoxSetting) findViewById(R.id.filters_activity_cb_disruption_disabledvehicle);
        cb_disruption_roadworks = (CheckBoxSetting) findViewById(R.id.filters_activity_cb_disruption_roadworks);
        cb_disruption_road_closed = (CheckBoxSetting) findViewById(R.id.filters_activity_cb_disruption_road_closed);
        cb_disruption_Miscellaneous = (CheckBoxSetting) findViewById(R.id.filters_activity_cb_disruption_miscellaneous);
        cb_disruption_mountain_pass = (CheckBoxSetting) findViewById(R.id.filters_activity_cb_disruption_mountainpass);
        cb_disruption_mountain_pass_opened = (CheckBoxSetting) findViewById(R.id.filters_activity_cb_disruption_mountainpass_opened);
        cb_disruption_mountain_pass_special_equipment = (CheckBoxSetting) findViewById(R.id.filters_activity_cb_disruption_mountainpass_special_equipment);
        cb_disruption_road_winter = (CheckBoxSetting) findViewById(R.id.filters_activity_cb_road_winter);
        ll_road_winter = (LinearLayout) findViewById(R.id.filters_activity_ll_road_winter);

        // Visibility is decided only here, so a screen left open across the start or end of the
        // period keeps its first state.
        if (!Tools.isWinterRoadPeriod()) {
            ll_road_winter.setVisibility(View.GONE);
        } else {
            ll_road_winter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each key read here must match the key given to the same box's listener, or a box would show
     * one setting and change another.
     */
    private void initValues() {
        cb_disruption_accident.setChecked(SettingsManager.getBoolean(this, "SETTINGS_KEY_ROAD_DISRUPTION_ACCIDENT", CHECKED_DEFAULT_VALUE));
        cb_disruption_planned_event.setChecked(SettingsManager.getBoolean(this, "SETTINGS_KEY_ROAD_DISRUPTION_PLANNED_EVENT", CHECKED_DEFAULT_VALUE));
        cb_disruption_traffic.setChecked(SettingsManager.getBoolean(this, "SETTINGS_KEY_ROAD_DISRUPTION_TRAFFIC", CHECKED_DEFAULT_VALUE));
        cb_disruption_disabledvehicle.setChecked(SettingsManager.getBoolean(this, "SETTINGS_KEY_ROAD_DISRUPTION_DISABLEDVEHICLE", CHECKED_DEFAULT_VALUE));
        cb_disruption_roadworks.setChecked(SettingsManager.getBoolean(this, "SETTINGS_KEY_ROAD_DISRUPTION_ROADWORKS", CHECKED_DEFAULT_VALUE));
        cb_disruption_road_closed.setChecked(SettingsManager.getBoolean(this, "SETTINGS_KEY_ROAD_DISRUPTION_ROAD_CLOSED", CHECKED_DEFAULT_VALUE));
        cb_disruption_Miscellaneous.setChecked(SettingsManager.getBoolean(this, "SETTINGS_KEY_ROAD_DISRUPTION_MISCELLANEOUS", CHECKED_DEFAULT_VALUE));
        cb_disruption_mountain_pass.setChecked(SettingsManager.getBoolean(this, "SETTINGS_KEY_ROAD_DISRUPTION_MOUNTAIN_PASS", CHECKED_DEFAULT_VALUE));
        cb_disruption_mountain_pass_opened.setChecked(SettingsManager.getBoolean(this, "SETTINGS_KEY_ROAD_DISRUPTION_MOUNTAIN_PASS_OPENED", CHECKED_DEFAULT_VALUE));
        cb_disruption_mountain_pass_special_equipment.setChecked(SettingsManager.getBoolean(this, "SETTINGS_KEY_ROAD_DISRUPTION_MOUNTAIN_PASS_SPECIAL_EQUIPMENT", CHECKED_DEFAULT_VALUE));
        // The winter-road box defaults to unchecked, unlike the others, which default to
        // CHECKED_DEFAULT_VALUE.
        cb_disruption_road_winter.setChecked(SettingsManager.getBoolean(this, "SETTINGS_KEY_ROAD_DISRUPTION_ROAD_WINTER", false));
    }


    /**
     * Each box gets its own OnSettingsCheckedChangeListener built with that box's setting key;
     * where a box is given a listener twice, the later call replaces the earlier one.
     */
    private void initCheckedListeners() {
        cb_disruption_accident.setOnCheckedChangeListener(new OnSettingsCheckedChangeListener("SETTINGS_KEY_ROAD_DISRUPTION_ACCIDENT"));
        cb_disruption_traffic.setOnCheckedChangeListener(new OnSettingsCheckedChangeListener("SETTINGS_KEY_ROAD_DISRUPTION_TRAFFIC"));
        cb_disruption_planned_event.setOnCheckedChangeListener(new OnSettingsCheckedChangeListener("SETTINGS_KEY_ROAD_DISRUPTION_PLANNED_EVENT"));
        cb_disruption_road_closed.setOnCheckedChangeListener(new OnSettingsCheckedChangeListener("SETTINGS_KEY_ROAD_DISRUPTION_PLANNED_EVENT"));
        cb_disruption_disabledvehicle.setOnCheckedChangeListener(new OnSettingsCheckedChangeListener("SETTINGS_KEY_ROAD_DISRUPTION_DISABLEDVEHICLE"));
        cb_disruption_roadworks.setOnCheckedChangeListener(new OnSettingsCheckedChangeListener("SETTINGS_KEY_ROAD_DISRUPTION_ROADWORKS"));
        cb_disruption_road_closed.setOnCheckedChangeListener(new OnSettingsCheckedChangeListener("SETTINGS_KEY_ROAD_DISRUPTION_ROAD_CLOSED"));
        cb_disruption_Miscellaneous.setOnCheckedChangeListener(new OnSettingsCheckedChangeListener("SETTINGS_KEY_ROAD_DISRUPTION_MISCELLANEOUS"));
        cb_disruption_mountain_pass.setOnCheckedChangeListener(new OnSettingsCheckedChangeListener("SETTINGS_KEY_ROAD_DISRUPTION_MOUNTAIN_PASS"));
        cb_disruption_mountain_pass_opened.setOnCheckedChangeListener(new OnSettingsCheckedChangeListener("SETTINGS_KEY_ROAD_DISRUPTION_MOUNTAIN_PASS_OPENED"));
        cb_disruption_mountain_pass_special_equipment.setOnCheckedChangeListener(new OnSettingsCheckedChangeListener("SETTINGS_KEY_ROAD_DISRUPTION_MOUNTAIN_PASS_SPECIAL_EQUIPMENT"));
        cb_disruption_road_winter.setOnCheckedChangeListener(new OnSettingsCheckedChangeListener("SETTINGS_KEY_ROAD_DISRUPTION_ROAD_WINTER"));
    }


    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        boolean handled = false;
        // The back key is routed to onBackPressed and reported as handled; every other key goes to
        // the base class.
        if (keycode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            handled = true;
        } else {
            handled = super.onKeyDown(keycode, event);
        }
        return handled;
    }


    @Override
    protected int getMenuLayoutResId() {
        return R.menu.menu_settings_activity;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean isDisplayed = super.onCreateOptionsMenu(menu);
        return isDisplayed;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean handled = false;
        // When the resource flag is set, the overflow item is hidden and false is returned without
        // calling the base class, which tells Android not to display the menu; otherwise the base
        // class decides.
        if (G.app.getResources().getBoolean(R.bool.hide_three_dots_settings)) {
            MenuItem settingsItem = menu.findItem(R.id.more_overflow_item);
            settingsItem.setVisible(false);
        }else{
            handled = super.onPrepareOptionsMenu(menu);
        }
        return handled;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true so each recognised item counts as handled; only unknown items fall
        // through to the base class.
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.share:
                // Captures the root of the content view as an image and shares it with the
                // standard subject and message strings.
                Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
                break;


            case R.id.settings:
                IntentUtils.callExplicitIntent(this, SettingsActivity.class);
                break;

            case R.id.welcome_screen:
                // All tracked activities are cleared before the home screen is started, so the
                // back stack does not lead back here.
                G.app.clearAllActivities();
                IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

}
