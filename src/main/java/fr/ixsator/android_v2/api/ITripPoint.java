package fr.ixsator.android_v2.api;

/**
 * A place a journey can start or end at (stop, logical stop, place, address, parking, bike
 * station, user position).
 */
public interface ITripPoint extends IMapProximityItem
{
	/**
	 * Journey point type: 1 stop, 2 place, 3 address, 5 position, 6 logical stop, 8 bike station,
	 * 9 parking.
	 */
	int getType();

	/**
	 * Name shown in lists (may differ from getName(), e.g. with the street number).
	 */
	String getDisplayName();

	void setDisplayName(String displayName);

	boolean isFavorite();

	/** List icon, without the favourite or state variants. */
	int getRawIcon();

	/** Map marker icon, without the favourite or state variants. */
	int getRawMapIcon();
}
