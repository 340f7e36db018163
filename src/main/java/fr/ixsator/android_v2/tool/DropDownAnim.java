package fr.ixsator.android_v2.tool;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows a view's height from 0 to targetHeight (expand) or shrinks it from targetHeight to 0.
 * The caller sets the duration and starts it on the view.
 */
public class DropDownAnim extends Animation
{
	private final View view;
	private final int targetHeight;
	private final boolean expand;

	public DropDownAnim(View view, int targetHeight, boolean expand)
	{
		this.view = view;
		this.targetHeight = targetHeight;
		this.expand = expand;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		int height = expand ? (int) (targetHeight * interpolatedTime) : (int) (targetHeight * (1 - interpolatedTime));
		view.getLayoutParams().height = height;
		view.requestLayout();
	}

	@Override
	public boolean willChangeBounds()
	{
		return true;
	}
}
