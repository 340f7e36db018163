/*
 * Creates and caches Google Analytics trackers that are configured by XML resources named
 * "ga_<id>_tracker", and sends events through them. getDefaultTrackers probes numbered resources
 * to fill the cache at startup. getTracker is the single place where trackers are built, so every
 * event sent by sendEvent goes through it. Activity start and stop are reported straight to the
 * shared GoogleAnalytics instance.
 */
package fr.ixsator.android_v2.analytics;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import fr.ixsator.android_v2.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * GATrackersManager
 * Manage default trackers properties: trackID, dispatchPeriod, logger etc.
 */
public class GATrackersManager {
	
	public static final String DEFAULT_TRACKER_ID = "default";
	public static final String TAG = "GATrackersManager";
	
	private Context context;
	private Map<String, Tracker> mTrackers;

	{	
		mTrackers = new HashMap<String, Tracker>();
	};
	
	public GATrackersManager(Context context) {
		this.context = context;
	}
	
	public void getDefaultTrackers() {
		boolean existOtherTracker = false;
		int i = 0;
		do {
			// getIdentifier returns 0 when no such resource exists, which ends the probe. If
			// ga_0_tracker and ga_1_tracker exist but ga_2_tracker does not, trackers "0" and "1"
			// are created and i ends at 2. Numbering must be contiguous from 0, because a gap
			// stops the scan.
			if(context.getResources().getIdentifier("ga_" + i + "_tracker", "xml", context.getPackageName()) != 0) {
				getTracker(Integer.toString(i));
				i++;
			} else {
				existOtherTracker = true;
			}
		} while (!existOtherTracker);

		// Create only default tracker if no tracker exist in the config
		if(i == 0) {
			// The "default" tracker is built from ga_default_tracker.
			getTracker(DEFAULT_TRACKER_ID);
		}
	}

	/**
	 * Synchronized so that concurrent callers share one cached Tracker per id instead of each
	 * creating one.
	 */
	synchronized Tracker getTracker(String trackerId) {
		Logger.getLogger().d(TAG, "getTracker : " + trackerId);

		// The shared GoogleAnalytics settings are reapplied each time a new tracker is cached, and
		// are left unchanged on cache hits.
		if (!mTrackers.containsKey(trackerId)) {
			// default dry run false, and dispatch period 1 minute
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
			analytics.setDryRun(false);
			analytics.setLocalDispatchPeriod(60);

			// Log Level 0 : verbose
			analytics.getLogger().setLogLevel(0);

			int confId = context.getResources().getIdentifier("ga_"+trackerId+"_tracker", "xml", context.getPackageName());
			Tracker t = analytics.newTracker(confId);

			// Google Advertising
			// Collect Advertiser ID
			t.enableAdvertisingIdCollection(true);

			mTrackers.put(trackerId, t);

			Logger.getLogger().d(TAG, "getTracker -  newTracker : " + "ga_"+trackerId+"_tracker");
		}
		return mTrackers.get(trackerId);
	}
	
	/**
	 * Manually control activity tracking 
	 */
	void reportActivityStart(Activity activity) {
	   GoogleAnalytics ga = GoogleAnalytics.getInstance(context);
	   ga.reportActivityStart(activity);
	}
	 
	void reportActivityStop(Activity activity) {
	   GoogleAnalytics ga = GoogleAnalytics.getInstance(context);
	   ga.reportActivityStop(activity);
	}
	
	/**
	 * Label and value are set only when non-null, while category and action are always set. A null
	 * trackerId resolves to the "default" key, and that tracker is created on demand if it is not
	 * cached yet.
	 */
	void sendEvent(String trackerId, String category, String action, String label, Long value) {
		HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder().setCategory(category).setAction(action);
		if(label != null) {
			eventBuilder.setLabel(label);
		}
		if(value != null) {
			eventBuilder.setValue(value);
		}

		if(trackerId == null) {
			trackerId = DEFAULT_TRACKER_ID;
		}

		Tracker t = getTracker(trackerId);

		// send builder event
		t.send(eventBuilder.build());
	}
}
