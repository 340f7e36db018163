package fr.ixsator.android_v2.settings;

import android.app.ActionBar;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.settings.widget.CheckBoxSetting;

/**
 * Information settings: whether searched journeys are recorded, and how long the history is kept
 * (one choice per R.array.history_retain value, in days).
 */
public class SettingsInformationActivity extends AppActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_information_activity);
		setTitle(R.string.settings_information_title);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		G.set(getClass().getName(), this);

		// The current value is read (and seeded) before the key is set, so reading does not save.
		CheckBoxSetting cbRecording = (CheckBoxSetting) findViewById(R.id.settings_information_activity_cb_recording);
		cbRecording.setChecked(Settings.areJourneysAutomaticalyRecorded(this));
		cbRecording.setSettingKey(Settings.SETTINGS_KEY_ITINERARY_RECORDING);

		RadioGroup rgHistoryRetain = (RadioGroup) findViewById(R.id.settings_information_activity_rg_history_retain);
		int[] historyRetain = getResources().getIntArray(R.array.history_retain);
		int selectedIndex = Settings.getHistoryRetainTimeIndex(this);
		for (int i = 0; i < historyRetain.length; i++) {
			RadioButton rbChoice = new RadioButton(this);
			// The index is the button id, and the saved value.
			rbChoice.setId(i + 1);
			rbChoice.setText(getString(R.string.settings_information_history_retain_value, historyRetain[i]));
			rgHistoryRetain.addView(rbChoice);
		}
		rgHistoryRetain.check(selectedIndex + 1);
		rgHistoryRetain.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				SettingsManager.saveInt(SettingsInformationActivity.this, Settings.SETTINGS_KEY_INFORMATION_HISTORY_RETAIN_INDEX, checkedId - 1);
			}
		});
	}
}
