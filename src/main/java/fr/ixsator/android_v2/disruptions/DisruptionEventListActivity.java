package fr.ixsator.android_v2.disruptions;

import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;

/**
 * Base of the road events list screen; the flavour's DisruptionEventListActivity is the screen
 * opened for it. The extras select the kinds of events shown.
 */
public class DisruptionEventListActivity extends AppActivity {

	public static final String INTENT_EXTRA_DISRUPTION_EVENT_TYPES_OTHERS = G.app.getPackageName() + ".disruptions."
			+ DisruptionEventListActivity.class.getSimpleName() + ".INTENT_EXTRA_DISRUPTION_EVENT_TYPES_OTHERS";
	public static final String INTENT_EXTRA_DISRUPTION_EVENT_TYPES_ROAD_WORKS = G.app.getPackageName() + ".disruptions."
			+ DisruptionEventListActivity.class.getSimpleName() + ".INTENT_EXTRA_DISRUPTION_EVENT_TYPES_ROAD_WORKS";
}
