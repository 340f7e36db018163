// Stand-in for com.fortysevendeg.android.swipelistview.SwipeListView (android-swipelistview, not
// served here). A stand-in written for this project: only the members the app uses.
package com.fortysevendeg.android.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

/**
 * A ListView whose rows can be swiped sideways to uncover a back view. In each row the front view
 * is the view with id "swipelist_frontview" (the row itself when there is none). A row opens when
 * dragged past half its width and stays open until closeOpenedItems. A tap on a row is a front
 * view click, or a back view click when the row is open; the ListView's own item click follows.
 */
public class SwipeListView extends ListView
{
	public static final int SWIPE_MODE_NONE = 0;
	public static final int SWIPE_MODE_BOTH = 1;
	public static final int SWIPE_MODE_RIGHT = 2;
	public static final int SWIPE_MODE_LEFT = 3;

	public static final int SWIPE_ACTION_REVEAL = 0;

	private static final long ANIMATION_MS = 200L;

	private int swipeMode = SWIPE_MODE_BOTH;
	private SwipeListViewListener listener;
	/** Open rows: list position → opened towards the right. */
	private final Map<Integer, Boolean> opened = new HashMap<Integer, Boolean>();
	private final int frontViewId;
	private final int touchSlop;

	private float downX;
	private float downY;
	private int downPosition = INVALID_POSITION;
	private View swipedFront;
	private float swipeStart;
	private boolean swiping;

	private final DataSetObserver observer = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			resetItems();
			if (listener != null)
				listener.onListChanged();
		}
	};
	private ListAdapter observedAdapter;

	public SwipeListView(Context context, AttributeSet attrs)
	{
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		frontViewId = context.getResources().getIdentifier("swipelist_frontview", "id", context.getPackageName());
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeListViewListener(SwipeListViewListener listener)
	{
		this.listener = listener;
	}

	/** SWIPE_MODE_NONE turns swiping off (open rows close); LEFT or RIGHT allow one direction. */
	public void setSwipeMode(int swipeMode)
	{
		this.swipeMode = swipeMode;
		if (this.swipeMode == SWIPE_MODE_NONE)
			closeOpenedItems();
	}

	/** Closes every open row. */
	public void closeOpenedItems()
	{
		for (Map.Entry<Integer, Boolean> entry : new HashMap<Integer, Boolean>(opened).entrySet())
		{
			int position = entry.getKey();
			opened.remove(position);
			View front = frontViewAt(position);
			if (front != null)
				front.animate().translationX(0f).setDuration(ANIMATION_MS);
			if (listener != null)
				listener.onClosed(position, entry.getValue());
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		if (observedAdapter != null)
			observedAdapter.unregisterDataSetObserver(observer);
		super.setAdapter(adapter);
		observedAdapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		resetItems();
	}

	@Override
	public boolean performItemClick(View view, int position, long id)
	{
		if (listener != null)
		{
			if (opened.containsKey(position))
				listener.onClickBackView(position);
			else
				listener.onClickFrontView(position);
		}
		return super.performItemClick(view, position, id);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (swipeMode != SWIPE_MODE_NONE)
		{
			switch (ev.getActionMasked())
			{
				case MotionEvent.ACTION_DOWN:
					downX = ev.getX();
					downY = ev.getY();
					downPosition = pointToPosition((int) downX, (int) downY);
					swiping = false;
					break;
				case MotionEvent.ACTION_MOVE:
					if (startSwipe(ev))
						return true;
					break;
				default:
					break;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (swipeMode != SWIPE_MODE_NONE)
		{
			switch (ev.getActionMasked())
			{
				case MotionEvent.ACTION_DOWN:
					downX = ev.getX();
					downY = ev.getY();
					downPosition = pointToPosition((int) downX, (int) downY);
					swiping = false;
					break;
				case MotionEvent.ACTION_MOVE:
					if (swiping || startSwipe(ev))
					{
						float x = allowed(swipeStart + ev.getX() - downX);
						swipedFront.setTranslationX(x);
						if (listener != null)
							listener.onMove(downPosition, x);
						return true;
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (swiping)
					{
						endSwipe();
						return true;
					}
					break;
				default:
					break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void layoutChildren()
	{
		super.layoutChildren();
		// Recycled rows take the state of the position they now show.
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++)
		{
			int position = first + i;
			if (swiping && position == downPosition)
				continue;
			View front = frontView(getChildAt(i));
			Boolean toRight = opened.get(position);
			front.setTranslationX(toRight == null ? 0f : (toRight ? front.getWidth() : -front.getWidth()));
		}
	}

	/** Starts a swipe once the finger went sideways further than the touch slop. */
	private boolean startSwipe(MotionEvent ev)
	{
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (downPosition == INVALID_POSITION || downPosition < getHeaderViewsCount()
				|| downPosition >= getCount() - getFooterViewsCount()
				|| Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy))
			return false;
		swipedFront = frontViewAt(downPosition);
		if (swipedFront == null)
			return false;
		swiping = true;
		swipeStart = swipedFront.getTranslationX();
		getParent().requestDisallowInterceptTouchEvent(true);
		if (listener != null)
		{
			if (opened.containsKey(downPosition))
				listener.onStartClose(downPosition, opened.get(downPosition));
			else
				listener.onStartOpen(downPosition, SWIPE_ACTION_REVEAL, dx > 0);
		}
		return true;
	}

	/** Open past half the width, else closed. */
	private void endSwipe()
	{
		swiping = false;
		float x = swipedFront.getTranslationX();
		int width = swipedFront.getWidth();
		boolean wasOpen = opened.containsKey(downPosition);
		if (Math.abs(x) > width / 2f)
		{
			boolean toRight = x > 0;
			swipedFront.animate().translationX(toRight ? width : -width).setDuration(ANIMATION_MS);
			opened.put(downPosition, toRight);
			if (listener != null)
				listener.onOpened(downPosition, toRight);
		}
		else
		{
			swipedFront.animate().translationX(0f).setDuration(ANIMATION_MS);
			Boolean fromRight = opened.remove(downPosition);
			if (wasOpen && listener != null)
				listener.onClosed(downPosition, fromRight);
		}
		swipedFront = null;
	}

	/** Keeps a drag within the allowed direction and the row width. */
	private float allowed(float x)
	{
		int width = swipedFront.getWidth();
		if (swipeMode == SWIPE_MODE_RIGHT)
			x = Math.max(0f, x);
		else if (swipeMode == SWIPE_MODE_LEFT)
			x = Math.min(0f, x);
		return Math.max(-width, Math.min(width, x));
	}

	private void resetItems()
	{
		opened.clear();
		for (int i = 0; i < getChildCount(); i++)
			frontView(getChildAt(i)).setTranslationX(0f);
	}

	private View frontViewAt(int position)
	{
		int index = position - getFirstVisiblePosition();
		if (index < 0 || index >= getChildCount())
			return null;
		return frontView(getChildAt(index));
	}

	private View frontView(View row)
	{
		View front = frontViewId != 0 ? row.findViewById(frontViewId) : null;
		return front != null ? front : row;
	}
}
