/*
 * Handles clicks on journey applets by starting JourneyActivity with the applet's journey id and
 * then playing the left slide transition. The clicking activity is the one that gets the result,
 * under request code 0.
 */
package fr.ixsator.android_v2.applet.panel.clickprocessor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.api.IJourneySelector;
import fr.ixsator.android_v2.applet.data.journey.JourneyApplet;
import fr.ixsator.android_v2.journey.JourneyActivity;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Tools;

/**
 * Opens the journey form filled with the clicked favourite journey.
 */
public class JourneyFormOpenerClickProcessor extends BaseAppletClickProcessor<JourneyApplet> {

	public JourneyFormOpenerClickProcessor() {
		super(JourneyApplet.class);
	}

	@Override
	protected void onClickedApplet(Context context, JourneyApplet applet) {
		Intent intent = Tools.createIntentByPackage(context, JourneyActivity.class);
		intent.putExtra(IJourneySelector.EXTRA_JOURNEY_ID, applet.getSignature().getJourneyId());
		// Sets the "new_intent" marker in the shared G store before the screen starts, and
		// AirportHourActivity clears this key in onResume. The next line casts the context to
		// Activity, so the click must come from an activity context or a ClassCastException is
		// thrown.
		G.set("new_intent", null);
		((Activity) context).startActivityForResult(intent, 0);
		AnimationTool.leftTransitionAnimation((Activity) context);
	}
}
