/*
 * Journey settings screen. onCreate sets the layout, then builds the transport mode checkboxes,
 * the walking speed spinner and the bike speed and type spinners in turn. Each control is first
 * loaded with the stored value and then bound to the key it saves under: checkboxes through
 * CheckBoxSetting.setSettingKey, spinners through OnIndexSelectedListener, which saves the chosen
 * position. Spinner values are stored as indexes into resource arrays, so reordering an array
 * changes what an already stored index means.
 */
package fr.ixsator.android_v2.settings;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.settings.widget.CheckBoxSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * Journey settings screen (layout settings__journey_activity): one checkbox per public transport
 * mode, saved under the SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_* keys read by
 * Settings.getTransportModes, and the walking and cycling speeds and bike type. The flavour adds
 * the mode family switches and the panels' behaviour.
 */
public class SettingsJourneyActivity extends AppActivity {

	/**
	 * Prefix plus mode suffix forms each preference key, for example
	 * SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_BUS.
	 */
	private static final String TRANSPORT_MODE_KEY_PREFIX = "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_";

	/**
	 * Public transport modes offered: key suffix and label.
	 */
	private static final String[] TRANSPORT_MODE_KEYS = { "BUS", "SUBWAY", "TRAMWAY", "TER", "TGV", "COACH", "TRAIN", "TOD", "BOAT" };
	/**
	 * Must keep the length and order of TRANSPORT_MODE_KEYS, because label i belongs to key i. A
	 * shorter array throws ArrayIndexOutOfBoundsException in initTransportModes.
	 */
	private static final int[] TRANSPORT_MODE_LABELS = {
			R.string.settingsjourney_activity_transportmode_option_bus,
			R.string.settingsjourney_activity_transportmode_option_subway,
			R.string.settingsjourney_activity_transportmode_option_tramway,
			R.string.settingsjourney_activity_transportmode_option_ter,
			R.string.settingsjourney_activity_transportmode_option_tgv,
			R.string.settingsjourney_activity_transportmode_option_coach,
			R.string.settingsjourney_activity_transportmode_option_train,
			R.string.settingsjourney_activity_transportmode_option_tod,
			R.string.settingsjourney_activity_transportmode_option_boat };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings__journey_activity);
		setTitle(R.string.settingsjourney_activity_title);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		G.set(getClass().getName(), this);

		initTransportModes();
		initWalkSpeed();
		initBikeOptions();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Deletes the "new_intent" entry that SettingsActivity sets before opening this screen.
		// This runs on every resume, not only the first.
		G.del("new_intent");
	}

	private void initTransportModes() {
		LinearLayout llTransportModes = (LinearLayout) findViewById(R.id.settingsjourney_activity_ll_transportmode_options);
		// TGV has its own default resource and every other mode shares this one. Both defaults
		// apply only while a mode's key has never been saved.
		boolean defaultChecked = getResources().getBoolean(R.bool.settings_default_itinerary_transport_mode_checked);
		boolean defaultTgvChecked = getResources().getBoolean(R.bool.settings_default_itinerary_transport_mode_tgv_checked);
		for (int i = 0; i < TRANSPORT_MODE_KEYS.length; i++) {
			String key = TRANSPORT_MODE_KEY_PREFIX + TRANSPORT_MODE_KEYS[i];
			CheckBoxSetting cbMode = new CheckBoxSetting(this);
			cbMode.setText(TRANSPORT_MODE_LABELS[i]);
			// The checked state is set before the key is attached so that loading the stored value
			// is not saved back as a change. Swapping these two calls could store the default.
			cbMode.setChecked(SettingsManager.getBoolean(this, key, "TGV".equals(TRANSPORT_MODE_KEYS[i]) ? defaultTgvChecked : defaultChecked));
			cbMode.setSettingKey(key);
			llTransportModes.addView(cbMode);
		}
	}

	private void initWalkSpeed() {
		Spinner spWalkSpeed = (Spinner) findViewById(R.id.settingsjourney_activity_sp_walk_speed);
		// Labels are formatted from the walk_speed_value numbers, so spinner position i shows
		// value i.
		spWalkSpeed.setAdapter(buildSpeedAdapter(getResources().getIntArray(R.array.walk_speed_value)));
		// An out-of-range stored index is ignored, so a stored 5 with four entries leaves the
		// spinner at its first item.
		selectIfInRange(spWalkSpeed, Settings.getWalkSpeedSelectedIndex(this));
		spWalkSpeed.setOnItemSelectedListener(new OnIndexSelectedListener() {
			@Override
			void onIndexSelected(int index) {
				Settings.saveWalkSpeedSelectedIndex(SettingsJourneyActivity.this, index);
			}
		});
	}

	private void initBikeOptions() {
		Spinner spBikeSpeed = (Spinner) findViewById(R.id.settingsjourney_activity_sp_bike_speed);
		// Bike speed labels come straight from a text array, unlike walking speeds, which are
		// formatted from numbers.
		spBikeSpeed.setAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_dropdown_item, getResources().getTextArray(R.array.bike_speed)));
		selectIfInRange(spBikeSpeed, Settings.getBikeSpeedSelectedIndex(this));
		spBikeSpeed.setOnItemSelectedListener(new OnIndexSelectedListener() {
			@Override
			void onIndexSelected(int index) {
				Settings.saveBikeSpeedSelectedIndex(SettingsJourneyActivity.this, index);
			}
		});

		Spinner spBikeType = (Spinner) findViewById(R.id.settingsjourney_activity_sp_bike_type);
		spBikeType.setAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_dropdown_item, getResources().getTextArray(R.array.bike_type)));
		selectIfInRange(spBikeType, Settings.getBikeTypeSelectedIndex(this));
		spBikeType.setOnItemSelectedListener(new OnIndexSelectedListener() {
			@Override
			void onIndexSelected(int index) {
				// Bike type is saved directly through SettingsManager under its key, while both
				// speeds go through Settings helpers.
				SettingsManager.saveInt(SettingsJourneyActivity.this, Settings.SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_TYPE_INDEX, index);
			}
		});
	}

	/**
	 * Order is kept, so speeds {3, 4, 5} give three labels with speeds[i] at position i.
	 */
	private ArrayAdapter<String> buildSpeedAdapter(int[] speeds) {
		List<String> labels = new ArrayList<String>();
		for (int speed : speeds) {
			labels.add(getString(R.string.settingsjourney_activity_speed_value, speed));
		}
		return new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, labels);
	}

	/**
	 * Negative or too-large indexes are skipped, and so is every index when the adapter is empty.
	 */
	private static void selectIfInRange(Spinner spinner, int index) {
		if (index >= 0 && index < spinner.getCount()) {
			spinner.setSelection(index);
		}
	}

	/**
	 * Saves the chosen index; the selection made while the screen opens saves the value already
	 * stored.
	 */
	private abstract static class OnIndexSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Only the position is passed on; the view and the row id are ignored.
			onIndexSelected(position);
		}

		/**
		 * Having nothing selected leaves the stored value as it is.
		 */
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

		abstract void onIndexSelected(int index);
	}
}
