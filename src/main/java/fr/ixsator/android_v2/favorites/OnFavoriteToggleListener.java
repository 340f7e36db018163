/*
 * Callback reporting the new favorite state after a toggle.
 */
package fr.ixsator.android_v2.favorites;

public abstract class OnFavoriteToggleListener {
	
	public abstract void favoriteChanged(boolean isChecked);

}
