// Stand-in for com.github.mikephil.charting.components.Legend (MPAndroidChart, not served here).
// A stand-in written for this project: only the members the app uses.
package com.github.mikephil.charting.components;

/**
 * The colour key of the data sets, under the chart.
 */
public class Legend extends ComponentBase
{
}
