/*
 * Lists favourite stops and opens their departures when one is tapped. The title comes from the
 * favourite itself. The city and the icon come from looking up the favourite's id as a logical
 * stop id, falling back to "" and 0 when no stop matches. A tap opens one of two screens depending
 * on a boolean resource, and each receives the same logical id.
 */
package fr.ixsator.android_v2.favorites;

import android.content.Intent;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.hour.HourStopPhysicalActivity;
import fr.ixsator.android_v2.object.oFavoriteStop;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.tool.Tools;

import java.util.List;

/**
 * Favourite stops; a tap opens the next departures of the stop (the application's
 * hour.HourStopNextActivity when hourstopnext_enabled, else the lines of the stop).
 */
public class FavoritesStopsActivity extends AFavoritesListActivity<oFavoriteStop>
{
	@Override
	protected int getTitleResId()
	{
		return R.string.favorites_home_activity_stops;
	}

	@Override
	protected List<oFavoriteStop> loadFavorites()
	{
		return DB.getAllFavoritesStopsAsList();
	}

	@Override
	protected String getTitle(oFavoriteStop favorite)
	{
		return favorite.getName();
	}

	@Override
	protected String getSubtitle(oFavoriteStop favorite)
	{
		// The stop is looked up again for each row, once here and once in getIcon.
		oStop stop = DB.getStopByLogical(favorite.getId());
		return stop != null && stop.getCity() != null ? stop.getCity().getName() : "";
	}

	@Override
	protected int getIcon(oFavoriteStop favorite)
	{
		oStop stop = DB.getStopByLogical(favorite.getId());
		return stop != null ? stop.getIcon() : 0;
	}

	@Override
	protected void onFavoriteClicked(oFavoriteStop favorite)
	{
		Intent intent;
		// With the flag set, the next-departures screen is named by a string under the running
		// application's package name. Otherwise HourStopPhysicalActivity opens and lists the
		// physical stops of the logical stop.
		if (getResources().getBoolean(R.bool.hourstopnext_enabled))
		{
			intent = new Intent();
			intent.setClassName(this, getPackageName() + ".hour.HourStopNextActivity");
			intent.putExtra("stop_logical_id", favorite.getId());
		}
		else
		{
			intent = Tools.createIntentByPackage(this, HourStopPhysicalActivity.class);
			intent.putExtra(HourStopPhysicalActivity.EXTRA_STOP_LOGICAL_ID, favorite.getId());
		}
		open(intent);
	}
}
