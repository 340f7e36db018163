// Stand-in for com.github.mikephil.charting.components.XAxis (MPAndroidChart, not served here).
// A stand-in written for this project: only the members the app uses.
package com.github.mikephil.charting.components;

/**
 * The horizontal axis, under the chart.
 */
public class XAxis extends AxisBase
{
}
