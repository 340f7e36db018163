// Stand-in for com.google.android.gms.analytics.HitBuilders (play-services-analytics-impl is not
// served here). A stand-in written for this project: only the members the app uses.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders of hit parameter maps, keyed as the measurement protocol names them.
 */
public class HitBuilders
{
	/** An event hit: category, action, optional label and value. */
	public static class EventBuilder
	{
		private final Map<String, String> params = new HashMap<String, String>();

		public EventBuilder()
		{
			params.put("&t", "event");
		}

		public EventBuilder setCategory(String category)
		{
			params.put("&ec", category);
			return this;
		}

		public EventBuilder setAction(String action)
		{
			params.put("&ea", action);
			return this;
		}

		public EventBuilder setLabel(String label)
		{
			params.put("&el", label);
			return this;
		}

		public EventBuilder setValue(long value)
		{
			params.put("&ev", Long.toString(value));
			return this;
		}

		public Map<String, String> build()
		{
			return new HashMap<String, String>(params);
		}
	}
}
