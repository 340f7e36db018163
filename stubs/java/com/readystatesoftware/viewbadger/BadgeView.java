// Stand-in for com.readystatesoftware.viewbadger.BadgeView (android-viewbadger, not served here;
// the app uses a variant with setTarget). A stand-in written for this project: only the members
// the app uses.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small text badge shown over the top-right corner of a target view. The target is moved into
 * a FrameLayout that takes its place (same index and layout params) and also holds the badge.
 * The badge starts hidden.
 */
public class BadgeView extends TextView
{
	/** The frame that replaces a target in its parent; badges of the same target share it. */
	private static class BadgeContainer extends FrameLayout
	{
		BadgeContainer(Context context)
		{
			super(context);
		}
	}

	private View target;

	public BadgeView(Context context, View target)
	{
		super(context);
		float d = getResources().getDisplayMetrics().density;
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.parseColor("#CCFF0000"));
		background.setCornerRadius(8 * d);
		setBackgroundDrawable(background);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		int h = Math.round(5 * d);
		int v = Math.round(2 * d);
		setPadding(h, v, h, v);
		setVisibility(View.GONE);
		setTarget(target);
	}

	/** Puts the badge over another target (a recycled row's view); nothing changes for the same one. */
	public void setTarget(View target)
	{
		if (target == this.target)
			return;
		if (getParent() instanceof ViewGroup)
			((ViewGroup) getParent()).removeView(this);
		this.target = target;
		if (target == null)
			return;
		ViewParent parent = target.getParent();
		BadgeContainer container;
		if (parent instanceof BadgeContainer)
			container = (BadgeContainer) parent;
		else if (parent instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) parent;
			int index = group.indexOfChild(target);
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			group.removeView(target);
			container = new BadgeContainer(getContext());
			group.addView(container, index, lp);
			container.addView(target);
		}
		else
			return;
		container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public void show()
	{
		setVisibility(View.VISIBLE);
	}

	public void hide()
	{
		setVisibility(View.GONE);
	}

	public void toggle()
	{
		if (getVisibility() == View.VISIBLE)
			hide();
		else
			show();
	}
}
