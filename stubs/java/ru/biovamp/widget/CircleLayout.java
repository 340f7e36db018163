// Stand-in for ru.biovamp.widget.CircleLayout (CircleLayout library, not served here). A stand-in
// written for this project: only the members the app uses.
package ru.biovamp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its visible children on a circle, evenly spaced, the first at the top, going clockwise. The
 * circle runs midway between the inner radius and the edge of the layout (a single child goes in
 * the centre).
 */
public class CircleLayout extends ViewGroup
{
	private int innerRadius;

	public CircleLayout(Context context)
	{
		super(context);
	}

	public CircleLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CircleLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/** Radius (pixels) of the empty middle of the circle. */
	public void setInnerRadius(int innerRadius)
	{
		this.innerRadius = innerRadius;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childSpec = MeasureSpec.makeMeasureSpec(Math.min(width, height), MeasureSpec.AT_MOST);
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child.getVisibility() != GONE)
				measureChild(child, childSpec, childSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int width = r - l;
		int height = b - t;
		int count = 0;
		for (int i = 0; i < getChildCount(); i++)
			if (getChildAt(i).getVisibility() != GONE)
				count++;
		float radius = (innerRadius + Math.min(width, height) / 2f) / 2f;
		double step = 2 * Math.PI / Math.max(1, count);
		int n = 0;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			double angle = -Math.PI / 2 + n * step;
			int cx = width / 2;
			int cy = height / 2;
			if (count > 1)
			{
				cx += Math.round(radius * Math.cos(angle));
				cy += Math.round(radius * Math.sin(angle));
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			child.layout(cx - w / 2, cy - h / 2, cx - w / 2 + w, cy - h / 2 + h);
			n++;
		}
	}
}
