/*
 * Lists favourite parkings, each looked up by the favourite's id. A row shows the parking's name,
 * its icon and either its free places or its capacity. A tap opens ParkingBikeMapActivity. mapOn
 * picks the map mode: parking by default, or park and ride when the place with the parking's id
 * has the park-and-ride category.
 */
package fr.ixsator.android_v2.favorites;

import android.content.Context;
import android.content.Intent;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.map.ParkingBikeMapActivity;
import fr.ixsator.android_v2.object.oFavoriteParking;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.tool.Tools;

import java.util.List;

/**
 * Favourite parkings, with their free places; a tap opens the parking map on the parking (park
 * and ride mode for a park-and-ride).
 */
public class FavoritesParkingsActivity extends AFavoritesListActivity<oFavoriteParking>
{
	@Override
	protected int getTitleResId()
	{
		return R.string.favorites_home_activity_parkings;
	}

	@Override
	protected List<oFavoriteParking> loadFavorites()
	{
		return DB.getAllFavoritesParkingsAsList();
	}

	@Override
	protected String getTitle(oFavoriteParking favorite)
	{
		oParking parking = DB.getParking(favorite.getId());
		return parking != null ? parking.getName() : "";
	}

	@Override
	protected String getSubtitle(oFavoriteParking favorite)
	{
		oParking parking = DB.getParking(favorite.getId());
		if (parking == null)
			return "";
		// Known availability shows the free places, e.g. the label then " 42"; otherwise the
		// parking's verbose capacity text is shown.
		return parking.isAvailabilityKnown()
				? getString(R.string.parking_activity_free_places) + " " + parking.getFreePlaces()
				: parking.getVerboseCapacity(this);
	}

	@Override
	protected int getIcon(oFavoriteParking favorite)
	{
		oParking parking = DB.getParking(favorite.getId());
		return parking != null ? parking.getIcon() : 0;
	}

	@Override
	protected void onFavoriteClicked(oFavoriteParking favorite)
	{
		// The parking is looked up again here; if it is missing the map still opens, in parking
		// mode with nothing selected.
		open(mapOn(this, DB.getParking(favorite.getId())));
	}

	/**
	 * The parking map (mode given as intent flags, as the map reads it) with the parking selected.
	 */
	static Intent mapOn(Context context, oParking parking)
	{
		Intent intent = Tools.createIntentByPackage(context, ParkingBikeMapActivity.class);
		// Parking mode unless the place check below finds a park-and-ride.
		ParkingBikeMapActivity.Flags mode = ParkingBikeMapActivity.Flags.PARKING;
		if (parking != null)
		{
			// The category is read from the place that shares the parking's id; a missing place
			// keeps parking mode.
			oPlace place = (oPlace) fr.ixsator.android_v2.app.G.app.getDB().getPlace(parking.getId());
			if (place != null && place.getCategoryType() == context.getResources().getInteger(R.integer.category_place_parkandride))
				mode = ParkingBikeMapActivity.Flags.PARK_AND_RIDE;
			intent.putExtra(ParkingBikeMapActivity.INTENT_EXTRA_SELECTED_ITEM, parking.getId());
		}
		// As on the bike map, the mode travels as the enum's ordinal in the intent flags.
		intent.addFlags(mode.ordinal());
		return intent;
	}
}
