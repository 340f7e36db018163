// Stand-in for com.github.mikephil.charting.data.Entry (MPAndroidChart, not served here).
// A stand-in written for this project: only the members the app uses.
package com.github.mikephil.charting.data;

/**
 * One point of a data set: x and y values.
 */
public class Entry
{
	private final float x;
	private final float y;

	public Entry(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	public float getX()
	{
		return x;
	}

	public float getY()
	{
		return y;
	}

	@Override
	public String toString()
	{
		return "Entry, x: " + x + " y: " + y;
	}
}
