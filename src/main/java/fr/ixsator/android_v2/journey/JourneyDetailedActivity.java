package fr.ixsator.android_v2.journey;

import fr.ixsator.android_v2.app.AppActivity;

/**
 * Core detail screen of one planned journey. Core code names this class; the screen itself is the
 * flavour's journey.JourneyDetailedActivity, which extends it.
 */
public abstract class JourneyDetailedActivity extends AppActivity {

	/**
	 * Shows again the tracking state of the displayed journey (called by the tracking service
	 * after the hours of the tracked journey were updated).
	 */
	public abstract void refreshTracking();
}
