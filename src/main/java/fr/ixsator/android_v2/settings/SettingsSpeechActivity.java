/*
 * Builds the speech settings screen: one CheckBoxSetting shows the stored next-departures reading
 * choice and is then bound to its key, so later changes are saved.
 */
package fr.ixsator.android_v2.settings;

import android.app.ActionBar;
import android.os.Bundle;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.settings.widget.CheckBoxSetting;

/**
 * Text-to-speech settings: whether the next departures are read aloud.
 */
public class SettingsSpeechActivity extends AppActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_speech_activity);
		setTitle(R.string.settings_speech_title);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		G.set(getClass().getName(), this);

		CheckBoxSetting cbNextHour = (CheckBoxSetting) findViewById(R.id.settings_speech_activity_cb_next_hour);
		// Shown before the key is set, so this call writes nothing back; only later changes are
		// saved under the key.
		cbNextHour.setChecked(Settings.isSpeechNextHourEnabled(this));
		cbNextHour.setSettingKey(Settings.SETTINGS_KEY_SPEECH_NEXT_HOUR_ENABLED);
	}
}
