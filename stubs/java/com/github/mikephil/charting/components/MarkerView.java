// Stand-in for com.github.mikephil.charting.components.MarkerView (MPAndroidChart, not served
// here). A stand-in written for this project: only the members the app uses.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * A view drawn by the chart at the highlighted value, made from a layout. The chart calls
 * refreshContent, lays the view out at its natural size and draws it at the value's point moved by
 * getOffset.
 */
public class MarkerView extends RelativeLayout
{
	public MarkerView(Context context, int layoutResource)
	{
		super(context);
		LayoutInflater.from(context).inflate(layoutResource, this, true);
	}

	/** Fills the view for the highlighted entry. */
	public void refreshContent(Entry e, Highlight highlight)
	{
	}

	/** Where the view's top left corner goes, relative to the value's point. */
	public MPPointF getOffset()
	{
		return new MPPointF(0f, 0f);
	}
}
