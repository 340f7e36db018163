package fr.ixsator.android_v2.map;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.maptool.CustomMarker;
import fr.ixsator.android_v2.maptool.MarkerItem;
import fr.ixsator.android_v2.maptool.actions.BalloonImageAction;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.tool.AnimationTool;

/**
 * Base of the "around me" map of the application package (opened through
 * Tools.createIntentByPackage). It holds what other screens share with that map: the extra keys,
 * the stop details balloon action and the data refresh called by the parking availability service.
 */
public abstract class MapProximityActivity extends SmartmovesMapActivity
{
	public static final String INTENT_EXTRA_ITEM = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_ITEM";
	public static final String INTENT_EXTRA_CENTER_ON_ITEM = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_CENTER_ON_ITEM";
	public static final String INTENT_EXTRA_PROXIMITY_TYPE = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_PROXIMITY_TYPE";
	public static final String INTENT_EXTRA_PROXIMITY_TYPES = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_PROXIMITY_TYPES";
	public static final String INTENT_EXTRA_MAP_PROXIMITY_ITEMS = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_MAP_PROXIMITY_ITEMS";
	public static final String INTENT_EXTRA_ENABLE_LAYERS = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_ENABLE_LAYERS";
	public static final String INTENT_EXTRA_VISIBLE_LAYERS = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_VISIBLE_LAYERS";

	/**
	 * Opens the details of the tapped stop: the stop details screen of the application package,
	 * with the physical and logical ids of the stop.
	 */
	public static final BalloonImageAction stopDetailsAction = new BalloonImageAction(R.layout.mapproximity_activity_action,
			new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Logger.getLogger().d(MapProximityActivity.class.getSimpleName(), "BalloonAction stop details");
			CustomMarker customMarker = (CustomMarker) v.getTag();
			MarkerItem markerItem = customMarker != null ? customMarker.getMarkerItem() : null;
			if (markerItem != null)
			{
				oStop stop = (oStop) G.app.getDB().getStop(markerItem.getObjectId());
				if (stop != null)
				{
					Activity activity = (Activity) v.getContext();
					String screen = G.app.getPackageName() + ".map.StopDetailsActivity";
					Intent intent = new Intent().setClassName(activity, screen);
					intent.putExtra(screen + ".EXTRA_STOP_PHYSICAL_ID", stop.getId());
					intent.putExtra(screen + ".EXTRA_STOP_LOGICAL_ID", stop.getLogicalId());
					activity.startActivityForResult(intent, 0);
					AnimationTool.leftTransitionAnimation(activity);
				}
			}
		}
	}, R.drawable.informations);

	/**
	 * Reloads the points shown, e.g. after new parking availabilities arrived. May be called
	 * from any thread.
	 */
	public abstract void refreshData();
}
