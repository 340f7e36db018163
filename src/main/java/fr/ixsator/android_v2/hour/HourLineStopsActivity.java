package fr.ixsator.android_v2.hour;

import fr.ixsator.android_v2.app.AppActivity;

/**
 * Core name of the stops of a line direction; the flavour's
 * fr.ixsator.android_v2.itinisere.hour.HourLineStopsActivity, which extends it, is the screen
 * (Tools.createIntentByPackage opens it).
 */
public class HourLineStopsActivity extends AppActivity
{
}
