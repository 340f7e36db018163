// Stand-in for com.github.mikephil.charting.charts.LineChart (MPAndroidChart, not served here).
// A stand-in written for this project: only the members the app uses.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.Locale;

/**
 * A plain line chart view: the data sets as lines (filled if asked), the left axis labels, grid and
 * axis lines, the legend and the description. A tap highlights the nearest value (a tap on it again
 * clears it) and draws the marker view there. No zooming or dragging.
 */
public class LineChart extends View
{
	private LineData data;
	private final Description description = new Description();
	private final Legend legend = new Legend();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();
	private final XAxis xAxis = new XAxis();
	private MarkerView marker;
	private boolean dragEnabled = true;
	private boolean scaleEnabled = true;
	private boolean pinchZoom;
	private boolean highlightPerTap = true;
	private Highlight highlight;
	private float phaseX = 1f;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;

	// Drawing area and value ranges of the last draw, used to find a tapped value.
	private float left;
	private float top;
	private float right;
	private float bottom;
	private float xMin;
	private float xMax;
	private float yMin;
	private float yMax;

	public LineChart(Context context)
	{
		this(context, null);
	}

	public LineChart(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public LineChart(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		density = getResources().getDisplayMetrics().density;
	}

	public void setData(LineData data)
	{
		this.data = data;
		highlight = null;
		invalidate();
	}

	public void setMarkerView(MarkerView marker)
	{
		this.marker = marker;
	}

	public Description getDescription()
	{
		return description;
	}

	public Legend getLegend()
	{
		return legend;
	}

	public YAxis getAxisLeft()
	{
		return axisLeft;
	}

	public YAxis getAxisRight()
	{
		return axisRight;
	}

	public XAxis getXAxis()
	{
		return xAxis;
	}

	/** Kept: this chart does not drag. */
	public void setDragEnabled(boolean enabled)
	{
		dragEnabled = enabled;
	}

	/** Kept: this chart does not zoom. */
	public void setScaleEnabled(boolean enabled)
	{
		scaleEnabled = enabled;
	}

	/** Kept: this chart does not zoom. */
	public void setPinchZoom(boolean enabled)
	{
		pinchZoom = enabled;
	}

	public void setHighlightPerTapEnabled(boolean enabled)
	{
		highlightPerTap = enabled;
	}

	/** Draws the lines from left to right over the given time. */
	public void animateX(int durationMillis)
	{
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(durationMillis);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				phaseX = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!highlightPerTap || data == null || data.getEntryCount() == 0)
			return super.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_UP)
		{
			Highlight h = highlightAt(event.getX(), event.getY());
			if (h != null && highlight != null && h.getX() == highlight.getX() && h.getDataSetIndex() == highlight.getDataSetIndex())
				h = null;
			highlight = h;
			invalidate();
			performClick();
		}
		return true;
	}

	@Override
	public boolean performClick()
	{
		return super.performClick();
	}

	/** The entry nearest to the tapped x, among data sets that can be highlighted. */
	private Highlight highlightAt(float px, float py)
	{
		if (right <= left)
			return null;
		// Only the x distance to the touch counts, and on a tie the earlier data set keeps the
		// highlight. The library instead picks among the data sets by pixel distance to the touch,
		// which takes y into account.
		float x = xMin + (px - left) / (right - left) * (xMax - xMin);
		Highlight best = null;
		float bestDistance = Float.MAX_VALUE;
		for (int s = 0; s < data.getDataSets().size(); s++)
		{
			ILineDataSet set = data.getDataSets().get(s);
			if (!set.isHighlightEnabled())
				continue;
			for (int i = 0; i < set.getEntryCount(); i++)
			{
				Entry e = set.getEntryForIndex(i);
				float distance = Math.abs(e.getX() - x);
				if (distance < bestDistance)
				{
					bestDistance = distance;
					best = new Highlight(e.getX(), e.getY(), s);
				}
			}
		}
		return best;
	}

	private float toPixelX(float x)
	{
		return xMax > xMin ? left + (x - xMin) / (xMax - xMin) * (right - left) : (left + right) / 2f;
	}

	private float toPixelY(float y)
	{
		return yMax > yMin ? bottom - (y - yMin) / (yMax - yMin) * (bottom - top) : (top + bottom) / 2f;
	}

	private static String label(float value)
	{
		return value == Math.round(value) ? Integer.toString(Math.round(value)) : String.format(Locale.US, "%.1f", value);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		float textSize = 10 * density;
		paint.setTextSize(textSize);
		if (data == null || data.getEntryCount() == 0)
		{
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.rgb(247, 189, 51));
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
			return;
		}

		xMin = data.getXMin();
		xMax = data.getXMax();
		yMin = axisLeft.isAxisMinCustom() ? axisLeft.getAxisMinimum() : data.getYMin();
		yMax = axisLeft.isAxisMaxCustom() ? axisLeft.getAxisMaximum() : data.getYMax();
		if (!axisLeft.isAxisMinCustom() && !axisLeft.isAxisMaxCustom() && yMax > yMin)
		{
			float space = (yMax - yMin) * 0.1f;
			yMin -= space;
			yMax += space;
		}

		int labelCount = axisLeft.getLabelCount();
		float[] labels = new float[labelCount];
		float labelWidth = 0;
		for (int i = 0; i < labelCount; i++)
		{
			// The labels are always evenly spaced from yMin to yMax, whether or not the count was
			// forced. Without forcing, the library rounds the step to a tidy interval.
			labels[i] = yMin + i * (yMax - yMin) / (labelCount - 1);
			labelWidth = Math.max(labelWidth, paint.measureText(label(labels[i])));
		}
		float margin = 5 * density;
		boolean leftLabels = axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled();
		boolean rightLabels = axisRight.isEnabled() && axisRight.isDrawLabelsEnabled();
		boolean legendShown = legend.isEnabled() && hasLegendLabels();
		left = getPaddingLeft() + margin + (leftLabels ? labelWidth + margin : 0);
		right = getWidth() - getPaddingRight() - margin - (rightLabels ? labelWidth + margin : 0);
		top = getPaddingTop() + margin + textSize / 2;
		bottom = getHeight() - getPaddingBottom() - margin - (legendShown ? textSize + margin : 0)
				- (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled() ? textSize + margin : 0);

		paint.setStrokeWidth(density);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.LTGRAY);
		for (int i = 0; i < labelCount; i++)
		{
			float y = toPixelY(labels[i]);
			if ((axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) || (axisRight.isEnabled() && axisRight.isDrawGridLinesEnabled()))
				canvas.drawLine(left, y, right, y, paint);
		}
		if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled())
		{
			// The vertical grid lines here, and the x labels below, take the left axis's label
			// count and spread evenly across the range. The library reads the XAxis's own label
			// settings for these.
			for (int i = 0; i < labelCount; i++)
			{
				float x = left + i * (right - left) / (labelCount - 1);
				canvas.drawLine(x, top, x, bottom, paint);
			}
		}
		paint.setColor(Color.GRAY);
		if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled())
			canvas.drawLine(left, top, left, bottom, paint);
		if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled())
			canvas.drawLine(right, top, right, bottom, paint);
		if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled())
			canvas.drawLine(left, bottom, right, bottom, paint);
		if (axisLeft.isEnabled() && axisLeft.isDrawZeroLineEnabled() && yMin <= 0 && 0 <= yMax)
		{
			paint.setColor(Color.GRAY);
			canvas.drawLine(left, toPixelY(0), right, toPixelY(0), paint);
		}

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		for (int i = 0; i < labelCount; i++)
		{
			float y = toPixelY(labels[i]) + textSize / 3;
			if (leftLabels)
			{
				paint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(label(labels[i]), left - margin, y, paint);
			}
			if (rightLabels)
			{
				paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(label(labels[i]), right + margin, y, paint);
			}
		}
		if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled())
		{
			paint.setTextAlign(Paint.Align.CENTER);
			for (int i = 0; i < labelCount; i++)
			{
				float value = xMin + i * (xMax - xMin) / (labelCount - 1);
				canvas.drawText(label(value), toPixelX(value), bottom + margin + textSize, paint);
			}
		}

		float shownX = xMin + phaseX * (xMax - xMin);
		for (ILineDataSet set : data.getDataSets())
			drawDataSet(canvas, set, shownX, textSize);

		if (legendShown)
		{
			float x = left;
			float y = getHeight() - getPaddingBottom() - margin;
			for (ILineDataSet set : data.getDataSets())
			{
				if (set.getLabel() == null || set.getLabel().length() == 0)
					continue;
				paint.setColor(set.getColor());
				canvas.drawRect(x, y - textSize * 0.8f, x + textSize * 0.8f, y, paint);
				x += textSize + margin / 2;
				paint.setColor(Color.BLACK);
				paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(set.getLabel(), x, y, paint);
				x += paint.measureText(set.getLabel()) + margin * 2;
			}
		}
		if (description.isEnabled())
		{
			paint.setColor(Color.BLACK);
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(description.getText(), getWidth() - getPaddingRight() - margin, getHeight() - getPaddingBottom() - margin, paint);
		}

		if (highlight != null)
			drawHighlight(canvas);
	}

	private boolean hasLegendLabels()
	{
		for (ILineDataSet set : data.getDataSets())
			if (set.getLabel() != null && set.getLabel().length() > 0)
				return true;
		return false;
	}

	/** The line (its entries up to shownX), its fill, circles and values. */
	private void drawDataSet(Canvas canvas, ILineDataSet set, float shownX, float textSize)
	{
		Path line = new Path();
		int drawn = 0;
		float prevX = 0;
		float prevY = 0;
		float firstX = 0;
		for (int i = 0; i < set.getEntryCount(); i++)
		{
			Entry e = set.getEntryForIndex(i);
			if (e.getX() > shownX)
				break;
			float x = toPixelX(e.getX());
			float y = toPixelY(e.getY());
			if (drawn == 0)
			{
				line.moveTo(x, y);
				firstX = x;
			}
			else if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER)
			{
				float mid = prevX + (x - prevX) / 2f;
				line.cubicTo(mid, prevY, mid, y, x, y);
			}
			else
				line.lineTo(x, y);
			prevX = x;
			prevY = y;
			drawn++;
		}
		if (drawn == 0)
			return;
		if (set.isDrawFilledEnabled() && drawn > 1)
		{
			Path fill = new Path(line);
			// The fill always reaches down to the bottom of the drawing area. The library's
			// default fill stops at zero when the data lies on both sides of it.
			fill.lineTo(prevX, bottom);
			fill.lineTo(firstX, bottom);
			fill.close();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(set.getFillColor());
			paint.setAlpha(set.getFillAlpha());
			canvas.drawPath(fill, paint);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(set.getLineWidth() * density);
		paint.setColor(set.getColor());
		canvas.drawPath(line, paint);
		paint.setStrokeWidth(density);

		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < drawn; i++)
		{
			Entry e = set.getEntryForIndex(i);
			float x = toPixelX(e.getX());
			float y = toPixelY(e.getY());
			if (set.isDrawCirclesEnabled())
			{
				paint.setColor(set.getColor());
				canvas.drawCircle(x, y, 4 * density, paint);
			}
			if (set.isDrawValuesEnabled())
			{
				paint.setColor(Color.BLACK);
				paint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(label(e.getY()), x, y - textSize / 2, paint);
			}
		}
	}

	/** Cross lines at the highlighted value, then the marker view. */
	private void drawHighlight(Canvas canvas)
	{
		if (highlight.getDataSetIndex() >= data.getDataSets().size())
			return;
		ILineDataSet set = data.getDataSets().get(highlight.getDataSetIndex());
		float x = toPixelX(highlight.getX());
		float y = toPixelY(highlight.getY());
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(set.getHighLightColor());
		canvas.drawLine(x, top, x, bottom, paint);
		canvas.drawLine(left, y, right, y, paint);
		if (marker == null)
			return;
		Entry entry = null;
		for (int i = 0; i < set.getEntryCount() && entry == null; i++)
			if (set.getEntryForIndex(i).getX() == highlight.getX())
				entry = set.getEntryForIndex(i);
		if (entry == null)
			return;
		marker.refreshContent(entry, highlight);
		marker.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
		MPPointF offset = marker.getOffset();
		int saved = canvas.save();
		canvas.translate(x + offset.x, y + offset.y);
		marker.draw(canvas);
		canvas.restoreToCount(saved);
	}
}
