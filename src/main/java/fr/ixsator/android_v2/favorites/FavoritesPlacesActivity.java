/*
 * Lists favourites of several kinds in one list and opens, for each, a screen that suits its kind.
 * loadFavorites always takes the places and, depending on two boolean resources, adds addresses,
 * bike stations and parkings. titleOf, cityOf and iconOf each resolve the favourite to its
 * database item through itemOf, and fall back to an empty string or 0 when that item is not found.
 * The static helpers are package-visible, so FavoritesStreetsActivity reuses the same title, city,
 * icon and journey logic.
 */
package fr.ixsator.android_v2.favorites;

import android.content.Context;
import android.content.Intent;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.journey.JourneyActivity;
import fr.ixsator.android_v2.object.oFavorite;
import fr.ixsator.android_v2.object.oFavoriteBikeStation;
import fr.ixsator.android_v2.object.oFavoriteParking;
import fr.ixsator.android_v2.object.oFavoritePlace;
import fr.ixsator.android_v2.object.oFavoriteStreet;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Favourite places; with specific_project_favorites_places_stand_for_places_and_addresses also the
 * addresses, with ..._places_addresses_bikestations_parkings also the addresses, bike stations
 * and parkings. A place or an address opens the journey form towards it; a bike station or a
 * parking opens the map on it.
 */
public class FavoritesPlacesActivity extends AFavoritesListActivity<oFavorite>
{
	@Override
	protected int getTitleResId()
	{
		return R.string.favorites_home_activity_public_places;
	}

	@Override
	protected List<oFavorite> loadFavorites()
	{
		boolean withAddresses = getResources().getBoolean(R.bool.specific_project_favorites_places_stand_for_places_and_addresses);
		boolean withAll = getResources().getBoolean(R.bool.specific_project_favorites_places_stand_for_places_addresses_bikestations_parkings);
		// Copies the places into a list created here, so the addAll calls below add to this list
		// and not to the one the database returned.
		List<oFavorite> favorites = new ArrayList<oFavorite>(DB.getAllFavoritesPlacesAsList());
		// Either flag brings in the addresses, since the wider flag includes them. The final order
		// is places, then addresses, then bike stations, then parkings, each in the order the
		// database gives.
		if (withAddresses || withAll)
			favorites.addAll(DB.getAllFavoritesStreetsAsList());
		if (withAll)
		{
			favorites.addAll(DB.getAllFavoritesBikeStationsAsList());
			favorites.addAll(DB.getAllFavoritesParkingsAsList());
		}
		return favorites;
	}

	@Override
	protected String getTitle(oFavorite favorite)
	{
		return titleOf(DB, favorite);
	}

	@Override
	protected String getSubtitle(oFavorite favorite)
	{
		return cityOf(DB, favorite);
	}

	@Override
	protected int getIcon(oFavorite favorite)
	{
		return iconOf(DB, favorite);
	}

	@Override
	protected void onFavoriteClicked(oFavorite favorite)
	{
		// A parking opens the map on the parking item resolved by itemOf, and a bike station opens
		// it on the favourite's id. Anything else, a place or an address, opens the journey form.
		if (favorite instanceof oFavoriteParking)
			open(FavoritesParkingsActivity.mapOn(this, (oParking) itemOf(DB, favorite)));
		else if (favorite instanceof oFavoriteBikeStation)
			open(FavoritesBikeStationsActivity.mapOn(this, favorite.getId()));
		else
			open(journeyTowards(this, favorite));
	}

	/**
	 * The place, address, parking or bike station a favourite stands for; null when gone.
	 */
	static IMapProximityItem itemOf(SmartmovesDB db, oFavorite favorite)
	{
		// Each kind is looked up by the favourite's id in its own table. A favourite of any other
		// subclass falls through to null.
		if (favorite instanceof oFavoritePlace)
			return db.getPlace(favorite.getId());
		if (favorite instanceof oFavoriteStreet)
			return db.getStreet(favorite.getId());
		if (favorite instanceof oFavoriteParking)
			return db.getParking(favorite.getId());
		if (favorite instanceof oFavoriteBikeStation)
			return db.getBikeStation(favorite.getId());
		return null;
	}

	static String titleOf(SmartmovesDB db, oFavorite favorite)
	{
		IMapProximityItem item = itemOf(db, favorite);
		if (item == null)
			return "";
		String number = favorite instanceof oFavoriteStreet ? ((oFavoriteStreet) favorite).getNumber() : null;
		// The street number prefixes the name only when it is set, not empty and not "0". For
		// example, number "12" and name "Rue X" give "12 Rue X", while "0" gives just "Rue X".
		return number != null && number.length() > 0 && !"0".equals(number) ? number + " " + item.getName() : item.getName();
	}

	static String cityOf(SmartmovesDB db, oFavorite favorite)
	{
		IMapProximityItem item = itemOf(db, favorite);
		// Gives an empty string when either the item or its city is missing, so the subtitle is
		// never null.
		return item != null && item.getCity() != null ? item.getCity().getName() : "";
	}

	static int iconOf(SmartmovesDB db, oFavorite favorite)
	{
		IMapProximityItem item = itemOf(db, favorite);
		// 0 stands for "no icon" when the item is not found.
		return item != null ? item.getIcon() : 0;
	}

	/**
	 * The journey form with the favourite (point type = its favourite type) as destination.
	 */
	static Intent journeyTowards(Context context, oFavorite favorite)
	{
		Intent intent = Tools.createIntentByPackage(context, JourneyActivity.class);
		intent.putExtra("arrival_id", favorite.getId());
		// Only addresses add a street number below; other kinds send just the id and the type.
		intent.putExtra("arrival_type", favorite.getType());
		if (favorite instanceof oFavoriteStreet)
			intent.putExtra("arrival_street_number", ((oFavoriteStreet) favorite).getNumber());
		return intent;
	}
}
