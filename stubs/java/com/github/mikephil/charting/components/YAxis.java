// Stand-in for com.github.mikephil.charting.components.YAxis (MPAndroidChart, not served here).
// A stand-in written for this project: only the members the app uses.
package com.github.mikephil.charting.components;

/**
 * A vertical axis (left or right of the chart).
 */
public class YAxis extends AxisBase
{
	private boolean drawZeroLine;

	/** Draws a line at y = 0. */
	public void setDrawZeroLine(boolean enabled)
	{
		drawZeroLine = enabled;
	}

	public boolean isDrawZeroLineEnabled()
	{
		return drawZeroLine;
	}
}
