/*
 * Turns each outcome of a crowd sourcing request into a crouton on the current screen. A success
 * uses the confirm style, with a message for a sent, confirmed or denied report, and a failure
 * uses the alert style. Confirm and deny failures share one error message, and every message is
 * shown for the same duration.
 */
package fr.ixsator.android_v2.crowdsourcing;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.tool.Tools;

/**
 * Tells the user the outcome of a report, a confirmation or a denial with a crouton on the screen
 * in front.
 */
public class CrowdSourcingDisplayCroutonCallback implements CrowdSourcingCallback {

	/**
	 * Duration passed to Tools with every message; 2000 keeps each crouton up for two seconds.
	 */
	private static final int CROUTON_DURATION = 2000;

	@Override
	public void onSubmitSuccess() {
		Tools.showCroutonInCurrentActivity(R.string.crowd_sourcing_event_sent, Style.CONFIRM, CROUTON_DURATION);
	}

	@Override
	public void onSubmitError() {
		Tools.showCroutonInCurrentActivity(R.string.crowd_sourcing_error_during_event_sending, Style.ALERT, CROUTON_DURATION);
	}

	@Override
	public void onConfirmSuccess() {
		Tools.showCroutonInCurrentActivity(R.string.crowd_sourcing_event_confirmed, Style.CONFIRM, CROUTON_DURATION);
	}

	@Override
	public void onConfirmError() {
		Tools.showCroutonInCurrentActivity(R.string.crowd_sourcing_error_during_answer, Style.ALERT, CROUTON_DURATION);
	}

	@Override
	public void onDenySuccess() {
		Tools.showCroutonInCurrentActivity(R.string.crowd_sourcing_event_denied, Style.CONFIRM, CROUTON_DURATION);
	}

	@Override
	public void onDenyError() {
		Tools.showCroutonInCurrentActivity(R.string.crowd_sourcing_error_during_answer, Style.ALERT, CROUTON_DURATION);
	}
}
