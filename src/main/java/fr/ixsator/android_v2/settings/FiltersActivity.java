package fr.ixsator.android_v2.settings;

import fr.ixsator.android_v2.app.AppActivity;

/**
 * Base of the filters screen; the flavour's FiltersActivity is the screen opened for it. It is
 * started with the FilterType name in the extra FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE.
 */
public class FiltersActivity extends AppActivity {

	public final static String FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE = "FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE";
}
