/*
 * Settings home screen built on Settings2BaseActivity. onCreate loads the home layout and hides
 * items whose project boolean resource is false. The two overridden hooks split the item ids:
 * handleActionForId performs the ids that act directly and returns false for the rest, and
 * getActivityClassForId maps the remaining ids to the screen class to open.
 */
package fr.ixsator.android_v2.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Legend;
import fr.ixsator.android_v2.tool.Tools;

/**
 * Settings home: one item per settings screen (journeys, information, notifications, account,
 * prices, maps, speech) plus contact, review and legal policies. Items of features the project
 * does not have are hidden.
 */
public class SettingsActivity extends Settings2BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hiding runs after initActivity, which is given the home layout, so the item views looked
		// up below can be found.
		initActivity(true, R.string.accessibility_title_settings_home, R.layout.settings2_home_activity);

		hideItemIfDisabled(R.id.settings2_item_journey, R.bool.specific_project_journey_settings_actived);
		hideItemIfDisabled(R.id.settings2_item_myprofile, R.bool.specific_project_login_actived);
		hideItemIfDisabled(R.id.settings2_item_price, R.bool.specific_project_price_actived);
		hideItemIfDisabled(R.id.settings2_item_maps, R.bool.specific_project_picture_maps_actived);
		hideItemIfDisabled(R.id.settings2_item_speech, R.bool.specific_project_text_to_speech_actived);
		hideItemIfDisabled(R.id.settings2_item_legal_policies, R.bool.specific_project_legal_policies_actived);
	}

	/**
	 * GONE also frees the item's space in the layout. This method only hides and never shows, so
	 * an enabled item keeps the visibility set in the layout.
	 */
	private void hideItemIfDisabled(int itemId, int enabledBoolId) {
		if (!getResources().getBoolean(enabledBoolId)) {
			findViewById(itemId).setVisibility(View.GONE);
		}
	}

	@Override
	protected boolean handleActionForId(String id) {
		// handled starts true and only the final else clears it, so each matched id reports true.
		boolean handled = true;
		if ("journey".equals(id)) {
			// Opens the flavour's journey settings when there is one.
			Intent intent = Tools.createIntentByPackage(this, SettingsJourneyActivity.class);
			// This key is cleared again by SettingsJourneyActivity.onResume through G.del.
			G.set("new_intent", null);
			startActivityForResult(intent, 0);
			AnimationTool.leftTransitionAnimation(this);
		} else if ("contact".equals(id)) {
			contactUs(this);
		} else if ("opinion".equals(id)) {
			reviewUs(this);
		} else if ("legal_policies".equals(id)) {
			// The legal text comes from a bundled asset HTML page, shown under the legal policies
			// title.
			Legend.show(this, R.string.settings_activity_legal_policies, "file:///android_asset/settings_legal_policies.html");
		} else {
			handled = false;
		}
		return handled;
	}

	@Override
	protected Class<?> getActivityClassForId(String id) {
		Class<?> activityClass = null;
		if ("information".equals(id)) {
			activityClass = SettingsInformationActivity.class;
		} else if ("notification".equals(id)) {
			activityClass = SettingsNotificationActivity.class;
		} else if ("myprofile".equals(id)) {
			activityClass = SettingsUserProfileActivity.class;
		} else if ("price".equals(id)) {
			activityClass = SettingsPriceActivity.class;
		} else if ("maps".equals(id)) {
			// Both choices show the same JSON list format. A true flag lists maps from the web
			// service address, and false lists them from the picture maps address that
			// SettingsMapsActivity supplies.
			activityClass = getResources().getBoolean(R.bool.specific_project_url_network_maps_list_using_json)
					? SettingsMapsWithJSONActivity.class : SettingsMapsActivity.class;
		} else if ("speech".equals(id)) {
			activityClass = SettingsSpeechActivity.class;
		}
		// Null for any other id, including journey, contact, opinion and legal_policies, which
		// handleActionForId covers.
		return activityClass;
	}
}
