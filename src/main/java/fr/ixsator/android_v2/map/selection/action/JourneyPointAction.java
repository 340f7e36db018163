package fr.ixsator.android_v2.map.selection.action;

import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.map.SmartmovesMapActivity;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.object.oUserPosition;

/**
 * Uses the point of the panel as the start or the arrival of a journey.
 * <p>
 * When the panel was opened to edit a journey (extra journey_id), the action only closes the
 * panel with its code: the map that opened it updates that journey. Otherwise a new journey is
 * made and the journey screen opens, the panel staying below it.
 */
abstract class JourneyPointAction extends BaseAction
{
	private final boolean isStart;
	private final int resultCode;

	JourneyPointAction(boolean isStart, int resultCode, int title)
	{
		this.isStart = isStart;
		this.resultCode = resultCode;
		setTitle(title);
	}

	@Override
	public int run()
	{
		ITripPoint point = delegate.getPoint();
		if (point == null)
		{
			return ACTION_NONE;
		}
		// The user's position has no stored row: its journey is built from the last fix, as the
		// balloon of the user marker does.
		if (point instanceof oUserPosition)
		{
			SmartmovesMapActivity.sendJourneyFromUserPosition(activity, isStart);
			return ACTION_NONE;
		}
		if (getJourneyId() > 0)
		{
			return resultCode;
		}
		if (point instanceof oStreet)
		{
			SmartmovesMapActivity.sendJourneyFromMapAddress(activity, (oStreet) point, isStart);
		}
		else
		{
			SmartmovesMapActivity.sendJourney(activity, (IMapProximityItem) point, isStart);
		}
		return ACTION_NONE;
	}
}
