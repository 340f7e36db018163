/*
 * Lists favourite lines by number and name, each with the transport mode picture of the stored
 * line. A tap opens the line's directions screen.
 */
package fr.ixsator.android_v2.favorites;

import android.content.Intent;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.hour.HourLineSensActivity;
import fr.ixsator.android_v2.object.oFavoriteLine;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Tools;

import java.util.List;

/**
 * Favourite lines; a tap opens the directions of the line.
 */
public class FavoritesLinesActivity extends AFavoritesListActivity<oFavoriteLine>
{
	@Override
	protected int getTitleResId()
	{
		return R.string.favorites_home_activity_lines;
	}

	@Override
	protected List<oFavoriteLine> loadFavorites()
	{
		return DB.getAllFavoritesLinesAsList();
	}

	@Override
	protected String getTitle(oFavoriteLine favorite)
	{
		// A number gives "12 - Name"; a null or empty number leaves just the name.
		return favorite.getNumber() != null && favorite.getNumber().length() > 0 ? favorite.getNumber() + " - " + favorite.getName() : favorite.getName();
	}

	@Override
	protected int getIcon(oFavoriteLine favorite)
	{
		// Only the icon needs the line itself, for its transport mode; a favourite with no
		// matching line gets no icon.
		oLine line = DB.getLine(favorite.getId());
		return line != null ? Picture.getPictureByTransportModeById(this, line.getTransportModeId()) : 0;
	}

	@Override
	protected void onFavoriteClicked(oFavoriteLine favorite)
	{
		Intent intent = Tools.createIntentByPackage(this, HourLineSensActivity.class);
		intent.putExtra(HourLineSensActivity.EXTRA_LINE_ID, favorite.getId());
		// Whether the directions screen runs in passthrough mode comes from a per-project boolean
		// resource, read on each tap.
		intent.putExtra(HourLineSensActivity.EXTRA_PASSTHROUGH_MODE, getResources().getBoolean(R.bool.intra_panel_line_directions_choice));
		open(intent);
	}
}
