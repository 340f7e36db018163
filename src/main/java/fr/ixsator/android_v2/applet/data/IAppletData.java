package fr.ixsator.android_v2.applet.data;

/**
 * Data fetched for a signature.
 */
public interface IAppletData {

	ISignature getSignature();

	/**
	 * Time (ms) of the request this data answers, compared with the applets' last request time so
	 * that an obsolete answer is dropped.
	 */
	long getRequestTimesamp();
}
