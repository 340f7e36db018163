// Stand-in for com.github.mikephil.charting.data.LineDataSet (MPAndroidChart, not served here).
// A stand-in written for this project: only the members the app uses.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of one line and how it is drawn. Defaults as in the library: line 1 dp wide, light
 * blue, circles and values drawn, no fill.
 */
public class LineDataSet implements ILineDataSet
{
	/** How the points are joined. */
	public enum Mode
	{
		LINEAR,
		HORIZONTAL_BEZIER
	}

	private final List<Entry> entries;
	private final String label;
	private int color = 0xff8ceaff;
	private float lineWidth = 1f;
	private Mode mode = Mode.LINEAR;
	private boolean drawIcons = true;
	private boolean drawFilled;
	private int fillColor = 0xff8ceaff;
	private int fillAlpha = 85;
	private boolean drawCircles = true;
	private boolean drawValues = true;
	private boolean highlightEnabled = true;
	private int highLightColor = 0xffbbbbbb;
	private float xMin = Float.MAX_VALUE;
	private float xMax = -Float.MAX_VALUE;
	private float yMin = Float.MAX_VALUE;
	private float yMax = -Float.MAX_VALUE;

	public LineDataSet(List<Entry> yVals, String label)
	{
		entries = yVals != null ? yVals : new ArrayList<Entry>();
		this.label = label;
		for (Entry e : entries)
		{
			xMin = Math.min(xMin, e.getX());
			xMax = Math.max(xMax, e.getX());
			yMin = Math.min(yMin, e.getY());
			yMax = Math.max(yMax, e.getY());
		}
	}

	/** Entries carry no icons here, so the flag has nothing to draw. */
	public void setDrawIcons(boolean enabled)
	{
		drawIcons = enabled;
	}

	/** Width in dp (0.2 to 10). */
	public void setLineWidth(float width)
	{
		lineWidth = Math.max(0.2f, Math.min(10f, width));
	}

	public void setColor(int color)
	{
		this.color = color;
	}

	public void setHighLightColor(int color)
	{
		highLightColor = color;
	}

	public void setHighlightEnabled(boolean enabled)
	{
		highlightEnabled = enabled;
	}

	public void setFillColor(int color)
	{
		fillColor = color;
	}

	/** 0 to 255. */
	public void setFillAlpha(int alpha)
	{
		fillAlpha = alpha;
	}

	public void setDrawFilled(boolean filled)
	{
		drawFilled = filled;
	}

	public void setDrawValues(boolean enabled)
	{
		drawValues = enabled;
	}

	public void setDrawCircles(boolean enabled)
	{
		drawCircles = enabled;
	}

	public void setMode(Mode mode)
	{
		this.mode = mode;
	}

	@Override
	public String getLabel()
	{
		return label;
	}

	@Override
	public int getEntryCount()
	{
		return entries.size();
	}

	@Override
	public Entry getEntryForIndex(int index)
	{
		return entries.get(index);
	}

	@Override
	public float getXMin()
	{
		return xMin;
	}

	@Override
	public float getXMax()
	{
		return xMax;
	}

	@Override
	public float getYMin()
	{
		return yMin;
	}

	@Override
	public float getYMax()
	{
		return yMax;
	}

	@Override
	public int getColor()
	{
		return color;
	}

	@Override
	public float getLineWidth()
	{
		return lineWidth;
	}

	@Override
	public Mode getMode()
	{
		return mode;
	}

	@Override
	public boolean isDrawFilledEnabled()
	{
		return drawFilled;
	}

	@Override
	public int getFillColor()
	{
		return fillColor;
	}

	@Override
	public int getFillAlpha()
	{
		return fillAlpha;
	}

	@Override
	public boolean isDrawCirclesEnabled()
	{
		return drawCircles;
	}

	@Override
	public boolean isDrawValuesEnabled()
	{
		return drawValues;
	}

	@Override
	public boolean isHighlightEnabled()
	{
		return highlightEnabled;
	}

	@Override
	public int getHighLightColor()
	{
		return highLightColor;
	}
}
