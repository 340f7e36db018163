package fr.ixsator.android_v2.maptool;

import com.google.android.gms.maps.model.Marker;

import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.maptool.actions.BalloonAction;

/**
 * A marker on the map together with the item it shows and the actions offered in its balloon.
 */
public class CustomMarker
{
	private final Marker markerObject;
	private final boolean fromLongTouch;
	private final MarkerItem markerItem;
	private final BalloonAction[] extraActions;
	private boolean showArrow;

	/**
	 * @param fromLongTouch true for a marker placed by a long touch on the map
	 * @param extraActions actions shown in the balloon, in this order; may be null
	 */
	public CustomMarker(Marker markerObject, boolean fromLongTouch, MarkerItem markerItem, BalloonAction[] extraActions)
	{
		this.markerObject = markerObject;
		this.fromLongTouch = fromLongTouch;
		this.markerItem = markerItem;
		this.extraActions = extraActions;
	}

	public Marker getMarkerObject()
	{
		return markerObject;
	}

	public MarkerItem getMarkerItem()
	{
		return markerItem;
	}

	/** Id of the object the marker stands for. */
	public int getObjectid()
	{
		return markerItem.getObjectId();
	}

	public ProximityFamily getType()
	{
		return markerItem.getType();
	}

	public boolean isFromLongTouch()
	{
		return fromLongTouch;
	}

	public BalloonAction[] getExtraActions()
	{
		return extraActions;
	}

	/** An arrow in the balloon tells that tapping it opens more details. */
	public void setShowArrow(boolean showArrow)
	{
		this.showArrow = showArrow;
	}

	public boolean isShowArrow()
	{
		return showArrow;
	}
}
