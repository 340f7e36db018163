package fr.ixsator.android_v2.hour;

import fr.ixsator.android_v2.app.AppActivity;

/**
 * Core name of the stop search; the flavour's fr.ixsator.android_v2.itinisere.hour.HourStopLineActivity,
 * which extends it, is the screen (Tools.createIntentByPackage opens it).
 */
public class HourStopLineActivity extends AppActivity
{
}
