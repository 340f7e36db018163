package fr.ixsator.android_v2.maptool.actions;

import android.view.LayoutInflater;
import android.view.View;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.map.SmartmovesMapActivity;
import fr.ixsator.android_v2.maptool.CustomMarker;

/**
 * An image button whose selected state shows whether the marker's object is a favorite, so a
 * selector drawable can show a filled or an empty star.
 */
public class BalloonFavoriteImageAction extends BalloonImageAction
{
	public BalloonFavoriteImageAction(int layoutResId, View.OnClickListener onClickListener, int drawableResId)
	{
		super(layoutResId, onClickListener, drawableResId);
	}

	@Override
	public View getView(LayoutInflater inflater, CustomMarker customMarker)
	{
		View view = super.getView(inflater, customMarker);
		view.findViewById(R.id.balloon_action_trigger).setSelected(
				SmartmovesMapActivity.isFavoriteExists(customMarker.getType(), customMarker.getObjectid()));
		return view;
	}
}
