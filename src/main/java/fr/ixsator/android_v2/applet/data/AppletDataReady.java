package fr.ixsator.android_v2.applet.data;

/**
 * Told by AppletsManager once a full data answer has been applied.
 */
public interface AppletDataReady {

	void onAllDataAppletsReady();

	/**
	 * Every applet was removed for lack of passing times.
	 */
	void onAllDataAppletWithoutHours();
}
