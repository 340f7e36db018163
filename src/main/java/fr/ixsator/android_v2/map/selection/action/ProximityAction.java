package fr.ixsator.android_v2.map.selection.action;

import android.content.Intent;
import android.os.Bundle;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.map.MapProximityActivity;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Tools;

import java.io.Serializable;

/**
 * "Around this point": opens the proximity map centred on the point, showing what is near it.
 */
public class ProximityAction extends BaseAction
{
	public ProximityAction()
	{
		setTitle(R.string.mapselection_action_proximity);
	}

	@Override
	public int run()
	{
		ITripPoint point = delegate.getPoint();
		if (point == null)
		{
			return ACTION_NONE;
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable(MapProximityActivity.INTENT_EXTRA_ITEM, (Serializable) point);
		bundle.putBoolean(MapProximityActivity.INTENT_EXTRA_CENTER_ON_ITEM, true);
		// A point without coordinates (an address) takes the position given to the panel.
		bundle.putInt(EXTRA_POI_ID, point.getId());
		if (extras != null && extras.containsKey(EXTRA_POI_POSITION))
		{
			bundle.putParcelable(EXTRA_POI_POSITION, extras.getParcelable(EXTRA_POI_POSITION));
		}
		Intent intent = Tools.createIntentByPackage(activity, MapProximityActivity.class);
		G.set("new_intent", null);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, 0);
		AnimationTool.leftTransitionAnimation(activity);
		return ACTION_NONE;
	}
}
