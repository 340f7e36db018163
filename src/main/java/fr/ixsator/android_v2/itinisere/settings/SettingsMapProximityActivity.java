/*
 * Shows the proximity-map settings screen: a traffic toggle stored through SettingsManager and a
 * vertical list of the layers enabled on the proximity map. onCreate sets the layout and title,
 * records whether the device runs Lollipop or later, then builds the toolbar, the traffic toggle
 * and the list in that order, because choosing the toggle view reads that SDK flag. The toggle
 * writes its state under IS_SETTINGS_TRAFFIC_SWITCH_ON on every change, and the list adapter is
 * given MapProximityActivity.enableLayers directly rather than a list built here. The options menu
 * offers share-as-image, the general settings screen and a return to the home screen.
 */
package fr.ixsator.android_v2.itinisere.settings;

import android.app.ActionBar;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;

import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.itinisere.adapter.SettingsMapProximityAdapter;
import fr.ixsator.android_v2.itinisere.home.HomeActivity;
import fr.ixsator.android_v2.itinisere.map.MapProximityActivity;
import fr.ixsator.android_v2.map.ProximityLayerType;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.settings.SettingsManager;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;

import java.util.List;

public class SettingsMapProximityActivity extends AppActivity {

    // ............................... Constants .................................
    public static final String IS_SETTINGS_TRAFFIC_SWITCH_ON = G.app.getPackageName() + ".SettingsMapProximityActivity.IS_SETTINGS_TRAFFIC_SWITCH_ON";



    // ............................... Properties ................................
    private Context context;
    /**
     * Set in onCreate to whether SDK_INT is at least LOLLIPOP; initSettingsTraffic uses it to pick
     * the Switch or the CheckBox, so it has to be set before that call. Being static, it holds the
     * value written by the last created instance.
     */
    public static boolean isRecentSDKVersion = false;



    // ............................... Lifecycle .................................
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings__map_proximity_activity);

        setTitle(R.string.accessibility_title_settings_proximity);

        // Kept in a field so the anonymous listener in initSettingsTraffic can pass the activity
        // to SettingsManager.
        context = this;

        isRecentSDKVersion = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

        // Runs after the SDK check above, since initSettingsTraffic reads isRecentSDKVersion.
        initUiComponent();
    }



    // ................................. Init ...................................
    private void initUiComponent() {
        initToolbar();
        initSettingsTraffic();
        initSettingsAdapterList();
    }

    private void initToolbar() {
        // This is the framework ActionBar; when the activity has none (null), the title and
        // up-button setup is skipped.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initSettingsAdapterList() {

        // Enabled layers
        List<ProximityLayerType> itemList = MapProximityActivity.enableLayers;

        // The rows come from the static MapProximityActivity.enableLayers list, so this screen
        // shows whatever layers that list holds.
        SettingsMapProximityAdapter adapter = new SettingsMapProximityAdapter(this, itemList);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.RecyclerView);

        recyclerView.setAdapter(adapter);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        // A RecyclerView without a layout manager lays out no rows, so this step is required for
        // the list to appear.
        recyclerView.setLayoutManager(mLayoutManager);
    }

    public void initSettingsTraffic() {

        // Defaults to off when nothing has been saved under the key yet.
        boolean isSettingsTrafficOn = SettingsManager.getBoolean(this.context, IS_SETTINGS_TRAFFIC_SWITCH_ON, false);

        CompoundButton button;
        // Lollipop and later use the Switch view, older versions the CheckBox; both are
        // CompoundButton, so the code below treats them alike and makes the chosen one visible.
        if (isRecentSDKVersion) {
            button = (Switch) findViewById(R.id.setting_map_proximity_traffic_switch);
        }
        else {
            button = (CheckBox) findViewById(R.id.setting_map_proximity_traffic_checkbox);
        }

        button.setVisibility(View.VISIBLE);

        // The saved state is applied before the listener is attached, so restoring it does not
        // trigger a save.
        button.setChecked(isSettingsTrafficOn);

        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Each change is written straight to storage; nothing else in this activity reacts
                // to it.
                SettingsManager.saveBoolean(context, IS_SETTINGS_TRAFFIC_SWITCH_ON, isChecked);
            }
        });
    }

    // ......................... Menus management ..............................
    @Override
    protected int getMenuLayoutResId() {
        return R.menu.menu_mapproximity_settings_activity;
    }

    // ......................... click management ..............................
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret;

        switch (item.getItemId()) {
            case R.id.share:
                // Captures the root view of the whole window and hands it to Sharer with the
                // standard share subject and message.
                Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
                ret = true;
                break;

            case R.id.settings:
                IntentUtils.callExplicitIntent(this, SettingsActivity.class);
                ret = true;
                break;

            case R.id.welcome_screen:
                G.app.clearAllActivities();
                IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
                ret = true;
                break;

            default:
                // Items not handled here, including the up button enabled in initToolbar, go to
                // AppActivity.
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }


}
