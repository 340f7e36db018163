/*
 * Builds the notification settings screen: each CheckBoxSetting shows the value read from Settings
 * and is then bound to its key, so that later changes are saved under that key.
 */
package fr.ixsator.android_v2.settings;

import android.app.ActionBar;
import android.os.Bundle;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.settings.widget.CheckBoxSetting;

/**
 * Notification settings: notifications on or off, with or without sound.
 */
public class SettingsNotificationActivity extends AppActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_notification_activity);
		setTitle(R.string.settings_notification_title);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		G.set(getClass().getName(), this);

		CheckBoxSetting cbEnabled = (CheckBoxSetting) findViewById(R.id.settings_notification_activity_cb_enabled);
		// The key is still null at this point, so CheckBoxSetting.setChecked only shows the stored
		// value and writes nothing. After setSettingKey, a tap goes through CompoundButton's
		// toggle to setChecked and is saved.
		cbEnabled.setChecked(Settings.areNotificationsEnabled(this));
		cbEnabled.setSettingKey(Settings.SETTINGS_KEY_NOTIFICATIONS_ENABLED);

		CheckBoxSetting cbSound = (CheckBoxSetting) findViewById(R.id.settings_notification_activity_cb_sound);
		cbSound.setChecked(Settings.areNotificationsSoundsEnabled(this));
		cbSound.setSettingKey(Settings.SETTINGS_KEY_NOTIFICATIONS_SOUND_ENABLED);
	}
}
