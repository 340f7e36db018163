// Stand-in for it.carlom.stikkyheader.core.StikkyHeaderListView (StikkyHeader library, not served
// here). A stand-in written for this project: only the members the app uses.
package it.carlom.stikkyheader.core;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A header kept over a ListView (built by {@link StikkyHeaderBuilder}). The list gets a blank
 * header view as tall as the header; as the list scrolls, the header moves up with it until only
 * its minimum height shows.
 */
public class StikkyHeaderListView
{
	private final ListView listView;
	private final View placeholder;
	private View header;
	private int minHeight;
	private int headerHeight;

	StikkyHeaderListView(ListView listView, View header, int minHeight)
	{
		this.listView = listView;
		this.header = header;
		this.minHeight = minHeight;
		placeholder = new View(listView.getContext());
		placeholder.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		listView.addHeaderView(placeholder, null, false);
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				follow();
			}
		});
		listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				measureHeader();
			}
		});
		setHeader(header, minHeight);
	}

	void setHeader(View header, int minHeight)
	{
		if (this.header != null && this.header != header)
			this.header.setTranslationY(0f);
		this.header = header;
		this.minHeight = minHeight;
		measureHeader();
	}

	/** Makes the blank list header as tall as the header. */
	private void measureHeader()
	{
		int height = header.getHeight();
		if (height == 0)
		{
			header.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, listView.getWidth()), listView.getWidth() > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height = header.getMeasuredHeight();
		}
		if (height != headerHeight)
		{
			headerHeight = height;
			AbsListView.LayoutParams lp = (AbsListView.LayoutParams) placeholder.getLayoutParams();
			lp.height = height;
			placeholder.setLayoutParams(lp);
		}
		follow();
	}

	/** Moves the header up by the list's scroll, down to its minimum height. */
	private void follow()
	{
		int scrolled;
		if (listView.getFirstVisiblePosition() == 0 && listView.getChildCount() > 0)
			scrolled = -listView.getChildAt(0).getTop();
		else if (listView.getChildCount() > 0)
			scrolled = Integer.MAX_VALUE;
		else
			scrolled = 0;
		int maxShift = Math.max(0, headerHeight - minHeight);
		header.setTranslationY(-Math.min(scrolled, maxShift));
	}
}
