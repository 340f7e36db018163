package fr.ixsator.android_v2.settings;

import android.os.Bundle;

/**
 * Settings2 screen built entirely from its intent: the layout and title extras set by the
 * screen that opened it, and an optional path to follow.
 */
public class Settings2DefaultActivity extends Settings2BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity(true, 0, 0);
	}
}
