package fr.ixsator.android_v2.hour;

import android.app.Activity;
import android.os.Bundle;

import fr.ixsator.android_v2.app.AppActivity;

/**
 * Core name of the stop timetable; the flavour's fr.ixsator.android_v2.itinisere.hour.HourStopActivity,
 * which extends it, is the screen (Tools.createIntentByPackage opens it).
 */
public class HourStopActivity extends AppActivity
{
	/** The last stop timetable created; the map screens finish it before opening another one. */
	public static Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		activity = this;
	}
}
