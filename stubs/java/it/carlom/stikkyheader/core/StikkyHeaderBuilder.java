// Stand-in for it.carlom.stikkyheader.core.StikkyHeaderBuilder (StikkyHeader library, not served
// here). A stand-in written for this project: only the members the app uses.
package it.carlom.stikkyheader.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Sticks a header view over the top of a ListView: the header lies over the list (in the same
 * container), a blank list header of its height makes room for it, and it scrolls up with the
 * list but never below its minimum height.
 */
public class StikkyHeaderBuilder
{
	/** One sticky header per list: building again for the same list reuses its blank header. */
	private static final Map<ListView, StikkyHeaderListView> stuck = new WeakHashMap<ListView, StikkyHeaderListView>();

	private final ListView listView;
	private View header;
	private int minHeight;

	private StikkyHeaderBuilder(ListView listView)
	{
		this.listView = listView;
	}

	public static StikkyHeaderBuilder stickTo(ListView listView)
	{
		return new StikkyHeaderBuilder(listView);
	}

	/** The header is the view with this id in the container. */
	public StikkyHeaderBuilder setHeader(int resId, ViewGroup container)
	{
		header = container.findViewById(resId);
		return this;
	}

	/** Height (pixels) the header keeps when the list is scrolled up. */
	public StikkyHeaderBuilder minHeightHeader(int minHeight)
	{
		this.minHeight = minHeight;
		return this;
	}

	public StikkyHeaderListView build()
	{
		if (header == null)
			throw new IllegalStateException("You have to set the header");
		StikkyHeaderListView sticky = stuck.get(listView);
		if (sticky == null)
		{
			sticky = new StikkyHeaderListView(listView, header, minHeight);
			stuck.put(listView, sticky);
		}
		else
			sticky.setHeader(header, minHeight);
		return sticky;
	}
}
