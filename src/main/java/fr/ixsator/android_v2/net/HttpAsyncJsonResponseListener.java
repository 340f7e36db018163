package fr.ixsator.android_v2.net;

/**
 * Result of an HttpAsyncJson request, called on the main thread.
 */
public interface HttpAsyncJsonResponseListener
{
	void onSuccess(String result);

	void onError();
}
