// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (play-services-analytics-impl is not
// served here). A stand-in written for this project: only the members the app uses. No network:
// trackers keep the hits they are sent.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

/**
 * The shared analytics instance: settings, trackers and the activity start/stop reports.
 */
public final class GoogleAnalytics
{
	static final String TAG = "GAv4";

	private static GoogleAnalytics instance;

	private final Context context;
	private final Logger logger = new Logger();
	private boolean dryRun;
	private int localDispatchPeriod = 1800;
	private int startedActivities;

	private GoogleAnalytics(Context context)
	{
		this.context = context;
	}

	public static synchronized GoogleAnalytics getInstance(Context context)
	{
		if (instance == null)
			instance = new GoogleAnalytics(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		return instance;
	}

	/** With dry run on, hits are still kept by the trackers but marked as not to be dispatched. */
	public void setDryRun(boolean dryRun)
	{
		this.dryRun = dryRun;
	}

	public boolean isDryRunEnabled()
	{
		return dryRun;
	}

	/** Seconds between dispatches (nothing is dispatched here). */
	public void setLocalDispatchPeriod(int dispatchPeriodInSeconds)
	{
		localDispatchPeriod = dispatchPeriodInSeconds;
		Log.v(TAG, "dispatch period " + localDispatchPeriod + " s");
	}

	public Logger getLogger()
	{
		return logger;
	}

	/**
	 * A tracker configured by an XML resource (&lt;string name="ga_trackingId"&gt;, read when
	 * present; 0 gives a tracker without tracking id).
	 */
	public Tracker newTracker(int configResId)
	{
		String trackingId = null;
		if (configResId != 0)
		{
			try
			{
				XmlResourceParser parser = context.getResources().getXml(configResId);
				String name = null;
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
				{
					if (event == XmlPullParser.START_TAG)
						name = parser.getAttributeValue(null, "name");
					else if (event == XmlPullParser.TEXT && "ga_trackingId".equals(name))
						trackingId = parser.getText().trim();
					else if (event == XmlPullParser.END_TAG)
						name = null;
				}
				parser.close();
			}
			catch (Exception e)
			{
				Log.w(TAG, "cannot read tracker configuration " + configResId, e);
			}
		}
		return new Tracker(this, trackingId);
	}

	/** Counts started activities (screen tracking). */
	public void reportActivityStart(Activity activity)
	{
		startedActivities++;
		logger.log(Logger.LogLevel.VERBOSE, "activity start " + activity.getClass().getName() + " (" + startedActivities + " started)");
	}

	public void reportActivityStop(Activity activity)
	{
		if (startedActivities > 0)
			startedActivities--;
		logger.log(Logger.LogLevel.VERBOSE, "activity stop " + activity.getClass().getName() + " (" + startedActivities + " started)");
	}
}
