/*
 * Lists favourite bike stations and opens the parking and bike map on the tapped station. Each row
 * looks its station up by the favourite's id to get its name, icon and counts. mapOn is static and
 * package-visible.
 */
package fr.ixsator.android_v2.favorites;

import android.content.Context;
import android.content.Intent;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.map.ParkingBikeMapActivity;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oFavoriteBikeStation;
import fr.ixsator.android_v2.tool.Tools;

import java.util.List;

/**
 * Favourite bike-sharing stations, with their free bikes and places; a tap opens the map on the
 * station.
 */
public class FavoritesBikeStationsActivity extends AFavoritesListActivity<oFavoriteBikeStation>
{
	@Override
	protected int getTitleResId()
	{
		return R.string.favorites_home_activity_bikestations;
	}

	@Override
	protected List<oFavoriteBikeStation> loadFavorites()
	{
		return DB.getAllFavoritesBikeStationsAsList();
	}

	@Override
	protected String getTitle(oFavoriteBikeStation favorite)
	{
		// Title, subtitle and icon each do their own station lookup, so drawing a row costs three
		// lookups.
		oBikeStation station = DB.getBikeStation(favorite.getId());
		return station != null ? station.getName() : "";
	}

	@Override
	protected String getSubtitle(oFavoriteBikeStation favorite)
	{
		oBikeStation station = DB.getBikeStation(favorite.getId());
		// Without a recorded time the counts are not shown; a missing station also gives an empty
		// subtitle.
		if (station == null || station.getRecordedTime() == null || station.getRecordedTime().length() == 0)
			return "";
		// E.g. 4 bikes and 10 places give the free-bikes label, " 4 - ", then the free-places
		// label and " 10".
		return getString(R.string.bikestation_activity_free_bikes) + " " + station.getFreeBikes() + " - "
				+ getString(R.string.bikestation_activity_free_places) + " " + station.getFreePlaces();
	}

	@Override
	protected int getIcon(oFavoriteBikeStation favorite)
	{
		oBikeStation station = DB.getBikeStation(favorite.getId());
		return station != null ? station.getIcon() : 0;
	}

	@Override
	protected void onFavoriteClicked(oFavoriteBikeStation favorite)
	{
		open(mapOn(this, favorite.getId()));
	}

	/**
	 * The map in bike-station mode (given as intent flags, as the map reads it) with the station
	 * selected.
	 */
	static Intent mapOn(Context context, int bikeStationId)
	{
		Intent intent = Tools.createIntentByPackage(context, ParkingBikeMapActivity.class);
		intent.putExtra(ParkingBikeMapActivity.INTENT_EXTRA_SELECTED_ITEM, bikeStationId);
		// The mode travels as the enum's ordinal in the intent flags, so reordering Flags would
		// change the mode the map opens in.
		intent.addFlags(ParkingBikeMapActivity.Flags.BIKESTATION.ordinal());
		return intent;
	}
}
