/*
 * Detail screen for a stop point, built on MapSelectionBaseActivity. After the base onCreate it
 * adds five actions in list order: next schedules, start from, go to, more details and proximity.
 * The schedules action picks its target screen from the hourstopnext_enabled boolean resource, and
 * the details action passes both the physical and the logical id of the point.
 */
package fr.ixsator.android_v2.itinisere.map.selection;

import android.content.Intent;
import android.os.Bundle;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.hour.HourStopPhysicalActivity;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.itinisere.hour.HourStopNextActivity;
import fr.ixsator.android_v2.itinisere.map.StopDetailsActivity;
import fr.ixsator.android_v2.map.selection.action.GoToAction;
import fr.ixsator.android_v2.map.selection.action.ProximityAction;
import fr.ixsator.android_v2.map.selection.action.SimpleAction;
import fr.ixsator.android_v2.map.selection.action.StartFromAction;
import fr.ixsator.android_v2.object.oFavorite;
import fr.ixsator.android_v2.object.oFavoriteStop;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Tools;

public class MapSelectionStopActivity extends MapSelectionBaseActivity<oStop> {

	@Override
	public void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   initActions();
	}

	@Override
	protected int getPointType() {
		return 1;
	}

	@Override
	protected int getResultCode() {
		return 270;
	}

	@Override
	public oFavorite getFavorite() {
		oFavoriteStop favoriteStop = new oFavoriteStop();
		// Unlike the place and parking favorites, this one is built from the whole stop rather
		// than from its id alone.
		favoriteStop.setFromStop(getPoint());
		return favoriteStop;
	}

	private void initActions() {
		addAction(new SimpleAction().setTask(new Runnable() {
			@Override
			public void run() {
				G.set("new_intent", null);
				Bundle infobunble = new Bundle();
				Intent intent;
				// With the flag off, the point's physical stop id is sent; with it on, the stop is
				// reread from the database for its logical id, and when no stop is found
				// HourStopNextActivity opens with an empty bundle.
				if(!getResources().getBoolean(R.bool.hourstopnext_enabled)){   
				  intent = new Intent(MapSelectionStopActivity.this, HourStopPhysicalActivity.class);
				  infobunble.putInt("fr.ixsator.android_v2.hour.HourStopPhysicalActivity.EXTRA_STOP_PHYSICAL_ID", getPoint().getId());
				}
				else {
				  oStop stop = (oStop)G.app.getDB().getStop(getPoint().getId());   
				  if (stop != null){
				      infobunble.putInt("stop_logical_id", stop.getLogicalId());
				  } 
				  intent = Tools.createIntentByPackage(MapSelectionStopActivity.this, HourStopNextActivity.class);
				}
				intent.putExtras(infobunble);
				startActivityForResult(intent, 0);
				AnimationTool.leftTransitionAnimation(MapSelectionStopActivity.this);
			}
		}).setTitle(R.string.mapselection_stop_activity_next_schedules));
		
		addAction(new StartFromAction());
		addAction(new GoToAction());
		final MapSelectionStopActivity activity = this;
		addAction(new SimpleAction().setTask(new Runnable() {
			@Override
			public void run() {
				Intent intent = Tools.createIntentByPackage(activity, StopDetailsActivity.class);
				// Both ids come straight from the loaded point, without the database lookup that
				// the schedules action does.
				intent.putExtra("fr.ixsator.android_v2.itinisere.map.StopDetailsActivity.EXTRA_STOP_PHYSICAL_ID", getPoint().getId());
				intent.putExtra("fr.ixsator.android_v2.itinisere.map.StopDetailsActivity.EXTRA_STOP_LOGICAL_ID", getPoint().getLogicalId());
				startActivityForResult(intent, 0);
				AnimationTool.leftTransitionAnimation(MapSelectionStopActivity.this);
			}
		}).setTitle(R.string.mapselection_stop_activity_more_info));
		
		addAction(new ProximityAction());
		
	}
}
