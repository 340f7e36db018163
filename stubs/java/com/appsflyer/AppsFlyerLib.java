// Stand-in for com.appsflyer.AppsFlyerLib (AppsFlyer SDK 4.x; only 6.x is served and it lacks
// this API). A stand-in written for this project: only the members the app uses. An attribution
// service without network: every install is organic.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Install attribution. startTracking counts the app launch (once per process) in the
 * "appsflyer-data" preferences, then gives the conversion data to the listener set by init, on the
 * main looper: af_status "Organic", install_time (GMT, first launch), is_first_launch.
 */
public class AppsFlyerLib
{
	private static final String TAG = "AppsFlyer";
	private static final String PREFS = "appsflyer-data";
	private static final AppsFlyerLib instance = new AppsFlyerLib();

	private String devKey;
	private AppsFlyerConversionListener conversionListener;
	private boolean tracking;

	private AppsFlyerLib()
	{
	}

	public static AppsFlyerLib getInstance()
	{
		return instance;
	}

	/** Keeps the dev key and the listener of the conversion data. */
	public AppsFlyerLib init(String key, AppsFlyerConversionListener conversionDataListener, Context context)
	{
		devKey = key;
		conversionListener = conversionDataListener;
		return this;
	}

	/** Counts this launch, once per process, and reports the install attribution. */
	public void startTracking(Application application, String key)
	{
		if (key != null)
			devKey = key;
		if (tracking)
			return;
		tracking = true;

		SharedPreferences prefs = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		int launches = prefs.getInt("appsFlyerCount", 0) + 1;
		long installTime = prefs.getLong("appsFlyerInstallTime", System.currentTimeMillis());
		prefs.edit().putInt("appsFlyerCount", launches).putLong("appsFlyerInstallTime", installTime).apply();
		Log.d(TAG, "launch " + launches + " tracked with dev key " + devKey);

		SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
		gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		final Map<String, String> conversionData = new HashMap<String, String>();
		conversionData.put("af_status", "Organic");
		conversionData.put("af_message", "organic install");
		conversionData.put("install_time", gmt.format(new Date(installTime)));
		conversionData.put("is_first_launch", Boolean.toString(launches == 1));

		final AppsFlyerConversionListener listener = conversionListener;
		if (listener != null)
		{
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					listener.onInstallConversionDataLoaded(conversionData);
				}
			});
		}
	}
}
