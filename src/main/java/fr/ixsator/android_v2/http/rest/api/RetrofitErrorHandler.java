/*
 * Builds the KeepGoingError message from the failed URL, prefixed by "HTTP <status> " only when a
 * response arrived, so network failures carry the bare URL; it logs at debug level and keeps the
 * RetrofitError as cause.
 */
package fr.ixsator.android_v2.http.rest.api;

import fr.ixsator.android_v2.log.Logger;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Turns every Retrofit failure into the checked KeepGoingError that RetrofitRestApi declares.
 */
public class RetrofitErrorHandler implements ErrorHandler
{
	private static final String TAG = "RetrofitErrorHandler";

	@Override
	public Throwable handleError(RetrofitError cause)
	{
		Response r = cause.getResponse();
		String message = (r != null ? "HTTP " + r.getStatus() + " " : "") + cause.getUrl();
		Logger.getLogger().d(TAG, "Request failed: " + message);
		return new KeepGoingError(message, cause);
	}
}
