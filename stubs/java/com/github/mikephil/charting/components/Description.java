// Stand-in for com.github.mikephil.charting.components.Description (MPAndroidChart, not served
// here). A stand-in written for this project: only the members the app uses.
package com.github.mikephil.charting.components;

/**
 * The text written in the lower right corner of a chart.
 */
public class Description extends ComponentBase
{
	private final String text = "Description Label";

	public String getText()
	{
		return text;
	}
}
