package fr.ixsator.android_v2.maptool.actions;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.maptool.CustomMarker;

/**
 * A balloon button showing an image. The layout must hold an ImageView with id
 * balloon_action_trigger; the whole layout is the clickable button.
 */
public class BalloonImageAction extends BalloonAction
{
	private final int layoutResId;
	private final View.OnClickListener onClickListener;
	private final int drawableResId;

	public BalloonImageAction(int layoutResId, View.OnClickListener onClickListener, int drawableResId)
	{
		this.layoutResId = layoutResId;
		this.onClickListener = onClickListener;
		this.drawableResId = drawableResId;
	}

	@Override
	public View getView(LayoutInflater inflater, CustomMarker customMarker)
	{
		View view = inflater.inflate(layoutResId, null);
		ImageView trigger = (ImageView) view.findViewById(R.id.balloon_action_trigger);
		trigger.setImageResource(drawableResId);
		trigger.setTag(customMarker);
		view.setTag(customMarker);
		view.setOnClickListener(onClickListener);
		return view;
	}
}
