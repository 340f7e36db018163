// Stand-in for com.fortysevendeg.android.swipelistview.SwipeListViewListener (android-swipelistview,
// not served here). A stand-in written for this project: only the members the app uses.
package com.fortysevendeg.android.swipelistview;

/**
 * Told what happens to the rows of a {@link SwipeListView}. Positions are list positions
 * (header views included).
 */
public interface SwipeListViewListener
{
	void onOpened(int position, boolean toRight);

	void onClosed(int position, boolean fromRight);

	void onListChanged();

	void onMove(int position, float x);

	void onStartOpen(int position, int action, boolean right);

	void onStartClose(int position, boolean right);

	void onClickFrontView(int position);

	void onClickBackView(int position);

	void onDismiss(int[] reverseSortedPositions);
}
