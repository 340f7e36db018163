package fr.ixsator.android_v2.map;

/**
 * Base of the road traffic map (road events, crowd-sourced reports, traffic). The screen itself
 * is the class of the same name in the application package, opened through
 * Tools.createIntentByPackage.
 */
public abstract class MapRoadTrafficActivity extends SmartmovesMapActivity
{
}
