/*
 * Handles clicks on public transit applets by starting the next-schedules map activity with the
 * line, stop and direction ids from the applet's signature as extras. It then plays the left slide
 * transition and gets the result under request code 0.
 */
package fr.ixsator.android_v2.applet.panel.clickprocessor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.applet.data.pttransit.PTTransitApplet;
import fr.ixsator.android_v2.applet.data.pttransit.PTTransitSignature;
import fr.ixsator.android_v2.tool.AnimationTool;

/**
 * Opens the next-schedules map (the application's map.MapNextSchedulesActivity) on the stop,
 * line and direction of the clicked applet.
 */
public class NextSchedulesMapOpenerClickProcessor extends BaseAppletClickProcessor<PTTransitApplet> {

	/**
	 * This name is relative and is appended to the package name, so package "a.b" gives
	 * "a.b.map.MapNextSchedulesActivity".
	 */
	private static final String MAP_ACTIVITY = ".map.MapNextSchedulesActivity";

	public NextSchedulesMapOpenerClickProcessor() {
		super(PTTransitApplet.class);
	}

	@Override
	protected void onClickedApplet(Context context, PTTransitApplet applet) {
		PTTransitSignature signature = applet.getSignature();
		Intent intent = new Intent();
		// The class is resolved by name at run time, so a wrong name only fails when
		// startActivityForResult runs.
		intent.setClassName(context, context.getPackageName() + MAP_ACTIVITY);
		intent.putExtra("INTENT_EXTRA_LINE_ID", signature.getLineId());
		intent.putExtra("INTENT_EXTRA_STOP_ID", signature.getStopId());
		intent.putExtra("INTENT_EXTRA_DIRECTION", signature.getDirectionId());
		// Sets the "new_intent" marker before starting the screen. The cast on the next line
		// requires an activity context.
		G.set("new_intent", null);
		((Activity) context).startActivityForResult(intent, 0);
		AnimationTool.leftTransitionAnimation((Activity) context);
	}
}
