package fr.ixsator.android_v2.widget;

import android.content.ClipData;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row that the user can drag with a long press (the drag's local state is the row itself), and
 * that tells a listener its position and size each time it is laid out.
 */
public class DraggableLinearLayout extends LinearLayout
{
	public interface DimensionsKnownListener
	{
		void onDimensionsKnownListener(DraggableLinearLayout dll);
	}

	private DimensionsKnownListener dimensionsKnownListener;

	public DraggableLinearLayout(Context context)
	{
		super(context);
		init();
	}

	public DraggableLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public DraggableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init()
	{
		setOnLongClickListener(new OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				return startDrag(ClipData.newPlainText("", ""), new DragShadowBuilder(v), v, 0);
			}
		});
	}

	public void setDimensionsKnownListener(DimensionsKnownListener listener)
	{
		dimensionsKnownListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		if (dimensionsKnownListener != null)
			dimensionsKnownListener.onDimensionsKnownListener(this);
	}
}
