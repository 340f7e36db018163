package fr.ixsator.android_v2.http.rest.api;

/**
 * Checked exception thrown by RetrofitRestApi calls when the request fails (network error or an
 * HTTP error status); the caller is expected to carry on without the data.
 */
public class KeepGoingError extends Exception
{
	private static final long serialVersionUID = 1L;

	public KeepGoingError(String message, Throwable cause)
	{
		super(message, cause);
	}
}
