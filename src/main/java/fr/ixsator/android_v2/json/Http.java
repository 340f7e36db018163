package fr.ixsator.android_v2.json;

import android.util.SparseArray;

import fr.ixsator.android_v2.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Synchronous HTTP GET for the background services (never call it on the main thread).
 */
public class Http
{
	private static final String TAG = "Http";
	private static final int TIMEOUT_MS = 30000;

	/**
	 * @return index 0: the body as UTF-8 text (null when the request failed); index 1: the number
	 *         of bytes received, as a Long (0 when it failed)
	 */
	public static SparseArray<Object> getInformations(String url)
	{
		SparseArray<Object> result = new SparseArray<Object>();
		String body = null;
		long length = 0;
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			int status = connection.getResponseCode();
			if (status >= 200 && status < 300)
			{
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1)
					out.write(buffer, 0, n);
				in.close();
				byte[] bytes = out.toByteArray();
				body = new String(bytes, "UTF-8");
				length = bytes.length;
			}
			else
			{
				Logger.getLogger().d(TAG, "HTTP " + status + " for " + url);
			}
		}
		catch (IOException e)
		{
			Logger.getLogger().e(TAG, "GET failed: " + url, e);
		}
		finally
		{
			if (connection != null)
				connection.disconnect();
		}
		result.put(0, body);
		result.put(1, Long.valueOf(length));
		return result;
	}
}
