/*
 * Lists favourite addresses only. It reuses FavoritesPlacesActivity's static helpers, so an
 * address gets the same title (street number first when set and not "0"), city, icon and journey
 * form as in the mixed places list.
 */
package fr.ixsator.android_v2.favorites;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.object.oFavoriteStreet;

import java.util.List;

/**
 * Favourite addresses; a tap opens the journey form towards the address.
 */
public class FavoritesStreetsActivity extends AFavoritesListActivity<oFavoriteStreet>
{
	@Override
	protected int getTitleResId()
	{
		return R.string.favorites_home_activity_addresses;
	}

	@Override
	protected List<oFavoriteStreet> loadFavorites()
	{
		return DB.getAllFavoritesStreetsAsList();
	}

	@Override
	protected String getTitle(oFavoriteStreet favorite)
	{
		// Because the favourite is an oFavoriteStreet, itemOf resolves it through getStreet.
		return FavoritesPlacesActivity.titleOf(DB, favorite);
	}

	@Override
	protected String getSubtitle(oFavoriteStreet favorite)
	{
		return FavoritesPlacesActivity.cityOf(DB, favorite);
	}

	@Override
	protected int getIcon(oFavoriteStreet favorite)
	{
		return FavoritesPlacesActivity.iconOf(DB, favorite);
	}

	@Override
	protected void onFavoriteClicked(oFavoriteStreet favorite)
	{
		open(FavoritesPlacesActivity.journeyTowards(this, favorite));
	}
}
