package fr.ixsator.android_v2.itinisere.bikestation;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.map.MapProximityActivity;
import fr.ixsator.android_v2.map.ParkingBikeMapActivity;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;

/**
 * Bike-station screen that adds its own handling of the options menu. The map item opens the
 * parking/bike map in bike-station mode, passing the mode through intent flags and a
 * proximity-type extra. The other items exit the app, share a screenshot of the screen, refresh
 * the data, open settings, or return to the home screen. Items it does not know go to the parent
 * activity. Handled items return true.
 */
public class BikeStationActivity extends fr.ixsator.android_v2.bikestation.BikeStationActivity
{
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Stays true for every item handled here; only the fallback branch replaces it with the
        // parent's answer.
        boolean ret = true;
        int id = item.getItemId();
        if (id == R.id.menu_bikestation_map)
        {
        	// MapActivity
        	Intent intentMapProximity = Tools.createIntentByPackage(this, ParkingBikeMapActivity.class);
        	// As in the click processors, the map mode is passed as the ordinal of a Flags
        	// constant added to the intent flags.
        	intentMapProximity.addFlags(ParkingBikeMapActivity.Flags.BIKESTATION.ordinal());        	
        	// The shared "new_intent" value is cleared before the map opens, as openMap also does.
        	G.set("new_intent", null);
        	
        	Bundle infobunbleMapProximity = new Bundle();
        	infobunbleMapProximity.putInt(MapProximityActivity.INTENT_EXTRA_PROXIMITY_TYPE, 1); 
        	intentMapProximity.putExtras(infobunbleMapProximity);
        	startActivityForResult(intentMapProximity,0);
        	AnimationTool.leftTransitionAnimation(this);
        }
        else if (id == R.id.menu_exit_application)
        {
        	finishApp();
        }
        else if (id == R.id.share)
        {
        	// The whole window's root view is captured as an image and shared with the standard
        	// subject and message strings.
        	Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
        }
        else if (id == R.id.refresh)
        {
        	refreshData();
        }
        else if (id == R.id.settings)
        {
        	IntentUtils.callExplicitIntent(this, SettingsActivity.class);
        }
		else if (id == R.id.welcome_screen)
		{
			// All tracked activities are cleared before the home activity is started, so the home
			// screen opens without the current screens beneath it.
			G.app.clearAllActivities();

			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
		}
        else
        {
            // Unhandled items, such as the home button, are handled by the parent class.
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }
}
