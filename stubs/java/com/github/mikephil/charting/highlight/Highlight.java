// Stand-in for com.github.mikephil.charting.highlight.Highlight (MPAndroidChart, not served here).
// A stand-in written for this project: only the members the app uses.
package com.github.mikephil.charting.highlight;

/**
 * The highlighted value of a chart: its x and y and the index of its data set.
 */
public class Highlight
{
	private final float x;
	private final float y;
	private final int dataSetIndex;

	public Highlight(float x, float y, int dataSetIndex)
	{
		this.x = x;
		this.y = y;
		this.dataSetIndex = dataSetIndex;
	}

	public float getX()
	{
		return x;
	}

	public float getY()
	{
		return y;
	}

	public int getDataSetIndex()
	{
		return dataSetIndex;
	}
}
