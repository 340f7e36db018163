// Stand-in for com.github.mikephil.charting.interfaces.datasets.ILineDataSet (MPAndroidChart, not
// served here). A stand-in written for this project: only the members the app uses.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * What a line chart reads from a data set to draw it.
 */
public interface ILineDataSet
{
	String getLabel();

	int getEntryCount();

	Entry getEntryForIndex(int index);

	float getXMin();

	float getXMax();

	float getYMin();

	float getYMax();

	int getColor();

	float getLineWidth();

	LineDataSet.Mode getMode();

	boolean isDrawFilledEnabled();

	int getFillColor();

	int getFillAlpha();

	boolean isDrawCirclesEnabled();

	boolean isDrawValuesEnabled();

	boolean isHighlightEnabled();

	int getHighLightColor();
}
