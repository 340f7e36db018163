// Stand-in for com.github.mikephil.charting.utils.MPPointF (MPAndroidChart, not served here).
// A stand-in written for this project: only the members the app uses.
package com.github.mikephil.charting.utils;

/**
 * A point (or an offset) in pixels.
 */
public class MPPointF
{
	public float x;
	public float y;

	public MPPointF(float x, float y)
	{
		this.x = x;
		this.y = y;
	}
}
