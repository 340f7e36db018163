package fr.ixsator.android_v2.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A transparent layer on top of a FrameLayout that swallows every touch while enabled, so the
 * views underneath do not react (e.g. a list under a collapsed sliding panel).
 */
public class TouchEventsTrasher
{
	private final View shield;

	@SuppressLint("ClickableViewAccessibility")
	public TouchEventsTrasher(Context context, FrameLayout target)
	{
		shield = new View(context);
		shield.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});
		shield.setVisibility(View.GONE);
		target.addView(shield, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	public void enable()
	{
		shield.setVisibility(View.VISIBLE);
		shield.bringToFront();
	}

	public void disable()
	{
		shield.setVisibility(View.GONE);
	}
}
