// Stand-in for com.fortysevendeg.android.swipelistview.BaseSwipeListViewListener (android-swipelistview,
// not served here). A stand-in written for this project: only the members the app uses.
package com.fortysevendeg.android.swipelistview;

/**
 * A {@link SwipeListViewListener} that does nothing: override what you need.
 */
public class BaseSwipeListViewListener implements SwipeListViewListener
{
	@Override
	public void onOpened(int position, boolean toRight)
	{
	}

	@Override
	public void onClosed(int position, boolean fromRight)
	{
	}

	@Override
	public void onListChanged()
	{
	}

	@Override
	public void onMove(int position, float x)
	{
	}

	@Override
	public void onStartOpen(int position, int action, boolean right)
	{
	}

	@Override
	public void onStartClose(int position, boolean right)
	{
	}

	@Override
	public void onClickFrontView(int position)
	{
	}

	@Override
	public void onClickBackView(int position)
	{
	}

	@Override
	public void onDismiss(int[] reverseSortedPositions)
	{
	}
}
