// Stand-in for com.google.android.gms.analytics.Tracker (play-services-analytics-impl is not served
// here). A stand-in written for this project: only the members the app uses. No network: the
// tracker keeps every hit it is sent.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends hits (maps of parameters, as built by HitBuilders) for one tracking id.
 */
public class Tracker
{
	private final GoogleAnalytics analytics;
	private final String trackingId;
	private boolean advertisingIdCollection;
	private final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();

	Tracker(GoogleAnalytics analytics, String trackingId)
	{
		this.analytics = analytics;
		this.trackingId = trackingId;
	}

	public void enableAdvertisingIdCollection(boolean enabled)
	{
		advertisingIdCollection = enabled;
	}

	/** Keeps the hit with the tracking id ("&tid") and, when collected, the advertising flag ("&ate"). */
	public void send(Map<String, String> params)
	{
		Map<String, String> hit = new HashMap<String, String>(params);
		if (trackingId != null)
			hit.put("&tid", trackingId);
		if (advertisingIdCollection)
			hit.put("&ate", "1");
		synchronized (sentHits)
		{
			sentHits.add(hit);
		}
		analytics.getLogger().log(Logger.LogLevel.VERBOSE, (analytics.isDryRunEnabled() ? "dry run, " : "") + "hit " + hit);
	}

	/** Stand-in only: the hits sent so far, oldest first. */
	public List<Map<String, String>> getSentHits()
	{
		synchronized (sentHits)
		{
			return Collections.unmodifiableList(new ArrayList<Map<String, String>>(sentHits));
		}
	}
}
