package fr.ixsator.android_v2.settings.listeners;

import android.widget.CompoundButton;

import fr.ixsator.android_v2.settings.SettingsManager;

/**
 * Saves a checkbox or switch state as a boolean setting under the given key.
 */
public class OnSettingsCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

	private final String settingKey;

	public OnSettingsCheckedChangeListener(String settingKey) {
		this.settingKey = settingKey;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SettingsManager.saveBoolean(buttonView.getContext(), settingKey, isChecked);
	}
}
