package fr.ixsator.android_v2.map;

/**
 * Base of the map of the stops of one line in one direction. The screen itself is the class of
 * the same name in the application package, opened through Tools.createIntentByPackage.
 */
public abstract class MapLineStopActivity extends SmartmovesMapActivity
{
}
