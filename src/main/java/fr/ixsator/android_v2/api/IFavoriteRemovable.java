package fr.ixsator.android_v2.api;

import fr.ixsator.android_v2.sqlite.SmartmovesDB;

/**
 * A favourite that knows how to delete itself (see oFavorite.removeFavoriteWithToast).
 */
public interface IFavoriteRemovable
{
	/**
	 * @return number of rows deleted
	 */
	int removeFavoriteFromDB(SmartmovesDB DB);

	/**
	 * String shown once the favourite is removed.
	 */
	int getFavoriteRemovedMessageResId();

	/**
	 * Code sent to the member account for the removal (6 stop, 7 place, 9 street, 15 journey…).
	 */
	int getRemoveCall();
}
