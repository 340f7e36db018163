package fr.ixsator.android_v2.map.selection.action;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.map.selection.MapSelectionActionCategory;

/**
 * "Go there": the point becomes the arrival of the journey.
 */
public class GoToAction extends JourneyPointAction
{
	public GoToAction()
	{
		super(false, ACTION_GO_TO, R.string.mapselection_action_go_to);
	}

	@Override
	public boolean belongsToCategory(MapSelectionActionCategory category)
	{
		return category == MapSelectionActionCategory.JOURNEY_ARRIVAL;
	}
}
