package fr.ixsator.android_v2.net;

import android.os.Handler;
import android.os.Looper;

import fr.ixsator.android_v2.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asynchronous HTTP GET. request() downloads the body on a background thread; onSuccess() or
 * onError() then runs on the main thread, with the fields below filled in. Subclasses override
 * the two callbacks (both do nothing by default).
 */
public abstract class HttpAsync
{
	private static final String TAG = "HttpAsync";
	static final int TIMEOUT_MS = 30000;

	/** Tags given to request(), handed back unchanged. */
	public String[] tag;
	/** URL of the last request. */
	public String url;
	/** Body of the answer (onSuccess). */
	public byte[] response;
	/** Cause of the failure (onError). */
	public Exception exception;

	private volatile boolean interrupted = false;
	private Thread thread;

	public void onSuccess()
	{
	}

	public void onError()
	{
	}

	/**
	 * Starts the request. An answer with an HTTP status other than 2xx is an error.
	 */
	public void request(final String url, final String... tag)
	{
		this.url = url;
		this.tag = tag;
		this.response = null;
		this.exception = null;
		this.interrupted = false;
		thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				byte[] body = null;
				Exception error = null;
				try
				{
					body = get(url);
				}
				catch (Exception e)
				{
					error = e;
				}
				deliver(body, error);
			}
		}, TAG);
		thread.start();
	}

	/**
	 * Cancels the request: no callback will run for it.
	 */
	public void interrupt()
	{
		interrupted = true;
		if (thread != null)
			thread.interrupt();
	}

	private void deliver(final byte[] body, final Exception error)
	{
		final Thread source = Thread.currentThread();
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (interrupted || thread != source)
					return;
				if (error == null)
				{
					response = body;
					onSuccess();
				}
				else
				{
					Logger.getLogger().e(TAG, "Request failed: " + url, error);
					exception = error;
					onError();
				}
			}
		});
	}

	/**
	 * Synchronous GET; returns the body.
	 */
	static byte[] get(String url) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try
		{
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			return readResponse(connection);
		}
		finally
		{
			connection.disconnect();
		}
	}

	/**
	 * Reads the body of an opened connection; a status other than 2xx throws IOException.
	 */
	static byte[] readResponse(HttpURLConnection connection) throws IOException
	{
		int status = connection.getResponseCode();
		if (status < 200 || status >= 300)
			throw new IOException("HTTP " + status + " for " + connection.getURL());
		InputStream in = connection.getInputStream();
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			return out.toByteArray();
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Synchronous POST of a JSON body; returns the answer body.
	 */
	static byte[] postJson(String url, String json) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try
		{
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			byte[] data = json.getBytes("UTF-8");
			connection.setFixedLengthStreamingMode(data.length);
			connection.getOutputStream().write(data);
			connection.getOutputStream().close();
			return readResponse(connection);
		}
		finally
		{
			connection.disconnect();
		}
	}
}
