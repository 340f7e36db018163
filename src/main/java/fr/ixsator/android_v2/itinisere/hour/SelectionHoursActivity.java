/*
 * Shows a menu screen with two rows, one for line hours and one for stop hours, and opens the
 * matching hours activity when a row is tapped. Both row taps and the maps menu entry go through
 * the private startActivity helper. It resets the shared "new_intent" value in G, launches for a
 * result with request code 0, then applies a left transition. onOptionsItemSelected handles
 * sharing a screenshot, settings, returning to the home screen and the map. It defers any other
 * item to AppActivity.
 */
package fr.ixsator.android_v2.itinisere.hour;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.itinisere.map.MapProximityTrActivity;
import fr.ixsator.android_v2.itinisere.settings.FiltersActivity;
import fr.ixsator.android_v2.settings.FilterType;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;

public class SelectionHoursActivity extends AppActivity {
    
	private LinearLayout ll_selectionlinehours;
	private LinearLayout ll_selectionstophours;
	
	private ActionBar actionBar;
    
	/**
	 * The name of this filter type is put in the bundle under FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE
	 * when the settings entry opens FiltersActivity.
	 */
	private static final FilterType FILTER_TYPE = FilterType.HOUR_LINE;

	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.selectionhours_activity);   

        actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        
        // These lookups only find the rows because setContentView has already inflated
        // selectionhours_activity just above.
        ll_selectionlinehours = (LinearLayout)findViewById(R.id.selectionlinehours_item_ll_next);
        ll_selectionstophours = (LinearLayout)findViewById(R.id.selectionstophours_item_ll_next);
        
        ll_selectionlinehours.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                startActivity(HourLineActivity.class);
			}
		});
        
        ll_selectionstophours.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	            startActivity(HourStopLineActivity.class);
			}
		});
        
    }

	@Override
	protected int getMenuLayoutResId() {
        return R.menu.menu_selectionhours_activity;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    return super.onCreateOptionsMenu(menu);	
	}

	// Trigger activity
	private void startActivity(Class activity) {
		Intent intent = new Intent(this, activity);
		// Each launch resets the global "new_intent" entry to null before the new activity starts.
		G.set("new_intent", null);
		startActivityForResult(intent, 0);

		// The transition is applied right after the launch call, so it animates the switch to the
		// activity just started.
		AnimationTool.leftTransitionAnimation(this);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b;

		switch (item.getItemId()) {

		case R.id.share:
			Sharer.shareViewAsImage(
					this,
					findViewById(android.R.id.content).getRootView(),
					getString(R.string.share_standard_subject),
					getString(R.string.share_standard_message));
			b = true;
			break;

		// Refresh is consumed by returning true without doing anything, so the base class never
		// receives it on this screen.
		case R.id.refresh:
			b = true;
			break;

		case R.id.settings:
			// A project boolean resource chooses the target. When it is true, FiltersActivity
			// opens with the filter type in its bundle; otherwise plain SettingsActivity opens.
			if (this.getResources().getBoolean(R.bool.specific_project_userprofile_settings_filters_activated)) {
				Bundle bundle = new Bundle();
				bundle.putString("FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE", FILTER_TYPE.getName());
				IntentUtils.callExplicitIntentWithExtraBundle(this, FiltersActivity.class, bundle);
			} else {
				IntentUtils.callExplicitIntent(this, SettingsActivity.class);
			}
			b = true;
			break;

		case R.id.welcome_screen:
			// All open activities are cleared before HomeActivity is opened, so home becomes the
			// only screen left.
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
			b = true;
			break;
			
		case R.id.settings_maps:
            startActivity(MapProximityTrActivity.class);
            b = true;
			break;

		default:
			b = super.onOptionsItemSelected(item);
			break;
		}
		return b;
	}
	
}
