package fr.ixsator.android_v2.settings;

import fr.ixsator.android_v2.R;

/**
 * Network maps listed at the project's picture maps address (R.string.picture_maps_list_url),
 * same JSON list as SettingsMapsWithJSONActivity.
 */
public class SettingsMapsActivity extends SettingsMapsWithJSONActivity {

	@Override
	protected String getMapsListUrl() {
		return getString(R.string.picture_maps_list_url);
	}
}
