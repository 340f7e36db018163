package fr.ixsator.android_v2.map.selection.action;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.map.selection.MapSelectionActionCategory;

/**
 * "Start from here": the point becomes the start of the journey.
 */
public class StartFromAction extends JourneyPointAction
{
	public StartFromAction()
	{
		super(true, ACTION_START_FROM, R.string.mapselection_action_start_from);
	}

	@Override
	public boolean belongsToCategory(MapSelectionActionCategory category)
	{
		return category == MapSelectionActionCategory.JOURNEY_START;
	}
}
