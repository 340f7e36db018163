// Stand-in for com.github.mikephil.charting.data.LineData (MPAndroidChart, not served here).
// A stand-in written for this project: only the members the app uses.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The data sets of a line chart and the range of their values.
 */
public class LineData
{
	private final List<ILineDataSet> dataSets;

	public LineData(List<ILineDataSet> dataSets)
	{
		this.dataSets = dataSets != null ? dataSets : new ArrayList<ILineDataSet>();
	}

	public List<ILineDataSet> getDataSets()
	{
		return dataSets;
	}

	/** Entries in all data sets. */
	public int getEntryCount()
	{
		int count = 0;
		for (ILineDataSet set : dataSets)
			count += set.getEntryCount();
		return count;
	}

	public float getXMin()
	{
		float min = Float.MAX_VALUE;
		for (ILineDataSet set : dataSets)
			if (set.getEntryCount() > 0)
				min = Math.min(min, set.getXMin());
		return min;
	}

	public float getXMax()
	{
		float max = -Float.MAX_VALUE;
		for (ILineDataSet set : dataSets)
			if (set.getEntryCount() > 0)
				max = Math.max(max, set.getXMax());
		return max;
	}

	public float getYMin()
	{
		float min = Float.MAX_VALUE;
		for (ILineDataSet set : dataSets)
			if (set.getEntryCount() > 0)
				min = Math.min(min, set.getYMin());
		return min;
	}

	public float getYMax()
	{
		float max = -Float.MAX_VALUE;
		for (ILineDataSet set : dataSets)
			if (set.getEntryCount() > 0)
				max = Math.max(max, set.getYMax());
		return max;
	}
}
