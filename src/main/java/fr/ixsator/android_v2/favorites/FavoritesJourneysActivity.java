/*
 * Lists favourite journeys from the database, with the same icon on every row. Each row shows its
 * start and arrival names as the title and their cities as the subtitle. A tap opens
 * JourneyActivity with the favourite's id as the journey id.
 */
package fr.ixsator.android_v2.favorites;

import android.content.Intent;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IJourneySelector;
import fr.ixsator.android_v2.journey.JourneyActivity;
import fr.ixsator.android_v2.object.oFavoriteJourney;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.tool.Tools;

import java.util.List;

/**
 * Favourite journeys (origin - destination); a tap opens the journey form filled with it.
 */
public class FavoritesJourneysActivity extends AFavoritesListActivity<oFavoriteJourney>
{
	@Override
	protected int getTitleResId()
	{
		return R.string.favorites_home_activity_journeys;
	}

	@Override
	protected List<oFavoriteJourney> loadFavorites()
	{
		return DB.getAllFavoritesJourneysAsList();
	}

	@Override
	protected String getTitle(oFavoriteJourney favorite)
	{
		oJourney journey = favorite.getJourney();
		// A favourite without a journey gets an empty title; a start "Gare" and an arrival
		// "Mairie" give "Gare - Mairie".
		return journey != null ? journey.getStartName() + " - " + journey.getArrivalName() : "";
	}

	@Override
	protected String getSubtitle(oFavoriteJourney favorite)
	{
		oJourney journey = favorite.getJourney();
		// The subtitle needs both city names; if either is null it stays empty instead of printing
		// "null".
		return journey != null && journey.getStartCityName() != null && journey.getArrivalCityName() != null
				? journey.getStartCityName() + " - " + journey.getArrivalCityName() : "";
	}

	@Override
	protected int getIcon(oFavoriteJourney favorite)
	{
		return R.drawable.menu_iti_to_blue;
	}

	@Override
	protected void onFavoriteClicked(oFavoriteJourney favorite)
	{
		Intent intent = Tools.createIntentByPackage(this, JourneyActivity.class);
		// The favourite's own id is passed as the journey id, under the key from IJourneySelector.
		intent.putExtra(IJourneySelector.EXTRA_JOURNEY_ID, favorite.getId());
		open(intent);
	}
}
