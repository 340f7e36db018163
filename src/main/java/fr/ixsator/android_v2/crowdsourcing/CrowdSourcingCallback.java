package fr.ixsator.android_v2.crowdsourcing;

/**
 * Outcome of the crowd sourcing requests sent by a CrowdSourcingController.
 */
public interface CrowdSourcingCallback {

	/**
	 * Callback for callers that do not act on the outcome.
	 */
	CrowdSourcingCallback NO_OP = new CrowdSourcingCallback() {
		@Override
		public void onSubmitSuccess() {
		}

		@Override
		public void onSubmitError() {
		}

		@Override
		public void onConfirmSuccess() {
		}

		@Override
		public void onConfirmError() {
		}

		@Override
		public void onDenySuccess() {
		}

		@Override
		public void onDenyError() {
		}
	};

	void onSubmitSuccess();

	void onSubmitError();

	void onConfirmSuccess();

	void onConfirmError();

	void onDenySuccess();

	void onDenyError();
}
