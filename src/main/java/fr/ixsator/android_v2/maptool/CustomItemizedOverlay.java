package fr.ixsator.android_v2.maptool;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of markers shown together, of which at most one has its balloon open.
 */
public class CustomItemizedOverlay<T extends CustomOverlayItem>
{
	private final List<T> items = new ArrayList<T>();
	private T openItem;

	public void addItem(T item)
	{
		items.add(item);
	}

	public T getItem(int index)
	{
		return items.get(index);
	}

	public int size()
	{
		return items.size();
	}

	/**
	 * Opens the balloon of the item at index, closing the one open before.
	 */
	public void openBalloon(int index)
	{
		hideBalloon();
		openItem = items.get(index);
		openItem.getCustomMarker().getMarkerObject().showInfoWindow();
	}

	public void hideBalloon()
	{
		if (openItem != null)
		{
			Marker marker = openItem.getCustomMarker().getMarkerObject();
			marker.hideInfoWindow();
			openItem = null;
		}
	}
}
