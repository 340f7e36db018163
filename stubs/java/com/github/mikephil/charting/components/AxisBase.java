// Stand-in for com.github.mikephil.charting.components.AxisBase (MPAndroidChart, not served here).
// A stand-in written for this project: only the members the app uses.
package com.github.mikephil.charting.components;

/**
 * What an axis draws (line, grid, labels) and its range when fixed.
 */
public abstract class AxisBase extends ComponentBase
{
	private boolean drawGridLines = true;
	private boolean drawAxisLine = true;
	private boolean drawLabels = true;
	private float axisMinimum;
	private float axisMaximum;
	private boolean customAxisMin;
	private boolean customAxisMax;
	private int labelCount = 6;
	private boolean forceLabels;

	public void setDrawGridLines(boolean enabled)
	{
		drawGridLines = enabled;
	}

	public boolean isDrawGridLinesEnabled()
	{
		return drawGridLines;
	}

	public void setDrawAxisLine(boolean enabled)
	{
		drawAxisLine = enabled;
	}

	public boolean isDrawAxisLineEnabled()
	{
		return drawAxisLine;
	}

	public void setDrawLabels(boolean enabled)
	{
		drawLabels = enabled;
	}

	public boolean isDrawLabelsEnabled()
	{
		return drawLabels;
	}

	public void setAxisMinimum(float min)
	{
		customAxisMin = true;
		axisMinimum = min;
	}

	public void setAxisMaximum(float max)
	{
		customAxisMax = true;
		axisMaximum = max;
	}

	public boolean isAxisMinCustom()
	{
		return customAxisMin;
	}

	public boolean isAxisMaxCustom()
	{
		return customAxisMax;
	}

	public float getAxisMinimum()
	{
		return axisMinimum;
	}

	public float getAxisMaximum()
	{
		return axisMaximum;
	}

	/**
	 * Number of labels (2 to 25). When forced, exactly that many, evenly spaced from the minimum
	 * to the maximum.
	 */
	public void setLabelCount(int count, boolean force)
	{
		labelCount = Math.max(2, Math.min(25, count));
		forceLabels = force;
	}

	public int getLabelCount()
	{
		return labelCount;
	}

	public boolean isForceLabelsEnabled()
	{
		return forceLabels;
	}
}
