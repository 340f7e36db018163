package fr.ixsator.android_v2.map;

/**
 * Told when the markers of a map are all placed, so a balloon can then be opened on one of them.
 */
public interface OpenBalloonCallback
{
	void onMapItemLoaded();
}
