// Stand-in for com.tjerkw.slideexpandable.library.SlideExpandableListAdapter (Android-SlideExpandableListView,
// not served here). A stand-in written for this project: only the members the app uses.
package com.tjerkw.slideexpandable.library;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Wraps a ListAdapter: in each row, a click on the toggle view shows or hides the row's expandable
 * view. One row at a time is expanded: expanding a row collapses the one open before.
 */
public class SlideExpandableListAdapter implements WrapperListAdapter
{
	private final ListAdapter wrapped;
	private final int toggleButtonId;
	private final int expandableViewId;
	/** Position shown by each expandable view now on screen (rows are recycled). */
	private final Map<View, Integer> boundPositions = new WeakHashMap<View, Integer>();
	private int openPosition = -1;

	/**
	 * @param toggleButtonId id of the view, in each row, that expands or collapses it
	 * @param expandableViewId id of the view, in each row, that is shown when expanded
	 */
	public SlideExpandableListAdapter(ListAdapter wrapped, int toggleButtonId, int expandableViewId)
	{
		this.wrapped = wrapped;
		this.toggleButtonId = toggleButtonId;
		this.expandableViewId = expandableViewId;
	}

	@Override
	public ListAdapter getWrappedAdapter()
	{
		return wrapped;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View row = wrapped.getView(position, convertView, parent);
		View toggle = row.findViewById(toggleButtonId);
		final View expandable = row.findViewById(expandableViewId);
		if (toggle != null && expandable != null)
		{
			boundPositions.put(expandable, position);
			expandable.setVisibility(position == openPosition ? View.VISIBLE : View.GONE);
			toggle.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					toggle(expandable, position);
				}
			});
		}
		return row;
	}

	private void toggle(View expandable, int position)
	{
		if (expandable.getVisibility() == View.VISIBLE)
		{
			expandable.setVisibility(View.GONE);
			openPosition = -1;
			return;
		}
		for (Map.Entry<View, Integer> entry : boundPositions.entrySet())
			if (entry.getValue() == openPosition)
				entry.getKey().setVisibility(View.GONE);
		expandable.setVisibility(View.VISIBLE);
		openPosition = position;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return wrapped.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position)
	{
		return wrapped.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer)
	{
		wrapped.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer)
	{
		wrapped.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount()
	{
		return wrapped.getCount();
	}

	@Override
	public Object getItem(int position)
	{
		return wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position)
	{
		return wrapped.getItemId(position);
	}

	@Override
	public boolean hasStableIds()
	{
		return wrapped.hasStableIds();
	}

	@Override
	public int getItemViewType(int position)
	{
		return wrapped.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount()
	{
		return wrapped.getViewTypeCount();
	}

	@Override
	public boolean isEmpty()
	{
		return wrapped.isEmpty();
	}
}
