package fr.ixsator.android_v2.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import fr.ixsator.android_v2.log.Logger;

/**
 * Asynchronous POST to the member web services: the given object is sent as JSON (Gson) and the
 * answer is kept as text. onSuccess() or onError() then runs on the main thread. Subclasses
 * override the two callbacks (both do nothing by default).
 */
public abstract class HttpsAsyncJson
{
	private static final String TAG = "HttpsAsyncJson";

	/** The request code given to request(), as text. */
	public String[] tag;
	public String url;
	/** Body of the answer, UTF-8 (onSuccess). */
	public String response;
	/** Cause of the failure (onError). */
	public Exception exception;

	public void onSuccess()
	{
	}

	public void onError()
	{
	}

	/**
	 * @param requestCode code of the member request, handed back in tag[0]
	 * @param body        object sent as the JSON body
	 */
	public void request(final String url, int requestCode, Object body)
	{
		this.url = url;
		this.tag = new String[] { String.valueOf(requestCode) };
		this.response = null;
		this.exception = null;
		final String json = new Gson().toJson(body);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String result = null;
				Exception error = null;
				try
				{
					result = new String(HttpAsync.postJson(url, json), "UTF-8");
				}
				catch (Exception e)
				{
					error = e;
				}
				final String fResult = result;
				final Exception fError = error;
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						if (fError == null)
						{
							response = fResult;
							onSuccess();
						}
						else
						{
							Logger.getLogger().e(TAG, "Request failed: " + url, fError);
							exception = fError;
							onError();
						}
					}
				});
			}
		}, TAG).start();
	}
}
