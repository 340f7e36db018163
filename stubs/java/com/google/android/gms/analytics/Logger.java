// Stand-in for com.google.android.gms.analytics.Logger (play-services-analytics-impl is not served
// here). A stand-in written for this project: only the members the app uses.
package com.google.android.gms.analytics;

import android.util.Log;

/**
 * The analytics log, to logcat under "GAv4", filtered by level.
 */
public final class Logger
{
	public static final class LogLevel
	{
		public static final int VERBOSE = 0;
		public static final int INFO = 1;
		public static final int WARNING = 2;
		public static final int ERROR = 3;

		private LogLevel()
		{
		}
	}

	private int logLevel = LogLevel.WARNING;

	Logger()
	{
	}

	public void setLogLevel(int level)
	{
		logLevel = level;
	}

	void log(int level, String message)
	{
		if (level < logLevel)
			return;
		if (level >= LogLevel.ERROR)
			Log.e(GoogleAnalytics.TAG, message);
		else if (level == LogLevel.WARNING)
			Log.w(GoogleAnalytics.TAG, message);
		else if (level == LogLevel.INFO)
			Log.i(GoogleAnalytics.TAG, message);
		else
			Log.v(GoogleAnalytics.TAG, message);
	}
}
