/*
 * Sends a JSON string by POST on a new background thread and posts the outcome to the listener on
 * the main thread. Each call to request starts its own thread and sends again, and nothing here
 * can cancel it.
 */
package fr.ixsator.android_v2.net;

import android.os.Handler;
import android.os.Looper;

import fr.ixsator.android_v2.log.Logger;

/**
 * Asynchronous POST of a JSON body. The answer, read as UTF-8 text, goes to the listener on the
 * main thread.
 */
public class HttpAsyncJson
{
	private static final String TAG = "HttpAsyncJson";

	private final String url;
	private final String json;
	private final HttpAsyncJsonResponseListener listener;

	public HttpAsyncJson(String url, String json, HttpAsyncJsonResponseListener listener)
	{
		this.url = url;
		this.json = json;
		this.listener = listener;
	}

	public void request()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String result = null;
				Exception error = null;
				try
				{
					// postJson throws on any status outside 2xx, so such answers reach onError,
					// not onSuccess.
					result = new String(HttpAsync.postJson(url, json), "UTF-8");
				}
				catch (Exception e)
				{
					error = e;
				}
				final String fResult = result;
				final Exception fError = error;
				// The result is handed back through the main looper so the listener may touch
				// views directly.
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						if (fError == null)
						{
							// An empty answer body arrives as an empty string, never null.
							listener.onSuccess(fResult);
						}
						else
						{
							Logger.getLogger().e(TAG, "POST failed: " + url, fError);
							listener.onError();
						}
					}
				});
			}
		}, TAG).start();
	}
}
