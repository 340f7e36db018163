/*
 * Sends one JSON body by POST, with 30-second connect and read timeouts, and reads the whole
 * answer into a UTF-8 string. A status outside 200–299 or an IOException is logged and turned into
 * an empty string, and the finally block disconnects the connection on both the success and the
 * failure paths.
 */
package fr.ixsator.android_v2.http;

import fr.ixsator.android_v2.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Synchronous HTTP POST of a JSON body (never call it on the main thread).
 */
public class Httppost
{
	private static final String TAG = "Httppost";
	private static final int TIMEOUT_MS = 30000;

	/**
	 * @return the answer as UTF-8 text, or an empty string when the request failed
	 */
	public static String getPostInformation(String url, String jsonBody)
	{
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			byte[] data = jsonBody.getBytes("UTF-8");
			// Fixed-length mode takes the byte count, not the character count, so a body with
			// multi-byte UTF-8 characters is announced with its real length and sent without
			// chunking.
			connection.setFixedLengthStreamingMode(data.length);
			OutputStream os = connection.getOutputStream();
			os.write(data);
			os.close();

			int status = connection.getResponseCode();
			// Example: a 204 passes and its empty body gives an empty string, while a 301 or a 500
			// stops here without the body being read.
			if (status < 200 || status >= 300)
			{
				Logger.getLogger().d(TAG, "HTTP " + status + " for " + url);
				return "";
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		}
		catch (IOException e)
		{
			Logger.getLogger().e(TAG, "POST failed: " + url, e);
			return "";
		}
		finally
		{
			if (connection != null)
				connection.disconnect();
		}
	}
}
