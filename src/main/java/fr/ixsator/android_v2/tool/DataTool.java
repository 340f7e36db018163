package fr.ixsator.android_v2.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network state, and a plain blocking download for tools that already run off the UI thread.
 */
public class DataTool
{
	/**
	 * True when a network connection is up (Wi-Fi or mobile).
	 */
	public static boolean checkDataConnectionState(Context context)
	{
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * True when the active connection goes through the mobile network.
	 */
	public static boolean checkMobileConnectionState(Context context)
	{
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	/**
	 * GETs the URL and returns the body as UTF-8 text. Blocks: call it from a worker thread.
	 *
	 * @throws IOException on a network error or an HTTP status other than 2xx
	 */
	static String getUrlContent(String url) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		try
		{
			int code = connection.getResponseCode();
			if (code < 200 || code >= 300)
			{
				throw new IOException("HTTP " + code + " for " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, count);
			}
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		}
		finally
		{
			connection.disconnect();
		}
	}
}
