package fr.ixsator.android_v2.journey;

import android.view.Menu;
import android.view.MenuItem;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;

/**
 * Core journey form. Core code names this class; Tools.createIntentByPackage opens the flavour's
 * journey.JourneyActivity, which extends it.
 */
public class JourneyActivity extends AppActivity {

	/**
	 * Hides the "recent journeys" menu item when journeys are not recorded. Menus without that item
	 * are left as they are.
	 */
	public static void manageRecentVisibility(Menu menu) {
		if (!G.app.context.getResources().getBoolean(R.bool.specific_project_journey_settings_use_recording)) {
			MenuItem menuRecent = menu.findItem(R.id.journey_recent);
			if (menuRecent != null) {
				menuRecent.setEnabled(false);
				menuRecent.setVisible(false);
			}
		}
	}
}
