package fr.ixsator.android_v2.favorites;

/**
 * Keeps the favourites pinned on the home screen and their stored positions in step.
 */
public interface PinedFavoritePositionHelper {

	/**
	 * Renumbers the stored positions of the pins from 1, in their order.
	 */
	void updatePositionList();

	/**
	 * Puts the stored pins back in the favourites section of the panel.
	 */
	void refreshAppletPosition();
}
