/*
 * fetch runs one background task that calls the next passing times service once per stop id, in
 * iteration order. It gathers the JSON objects of every answer's data array into one list and
 * hands that list to the listener on the main thread. toHourStation and toHourFlight each turn one
 * gathered item into a station or flight passing. In both, missing numbers read as 0 and missing
 * texts or dates read as null.
 */
package fr.ixsator.android_v2.around;

import android.content.Context;
import android.os.AsyncTask;

import fr.ixsator.android_v2.json.Http;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oHourFlight;
import fr.ixsator.android_v2.object.oHourStation;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WSHelper;
import fr.ixsator.android_v2.ws.WsUrl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Next passing times at train stations or airports (WsUrl.getNextStationPassingTimes), asked in
 * the background for a set of stop points and handed to the listener on the main thread (null on
 * failure). Answer: {"StatusCode", "Data": [{"StopId", "AimedTime", "RealTime", "PredictedTime"
 * (yyyy-MM-dd'T'HH:mm:ss, null when unknown), "LineId", "Direction", "OriginId", "DestinationId",
 * "OriginName", "DestinationName", "Type" (1 departure, 2 arrival), "Number" (train or flight),
 * "VehicleJourneyId", "TransportMode", "VehicleType", "Track", "Terminal", "BoardingPoint",
 * "Airline", "Status"}]}.
 */
public class NextPassingTimesRequest
{
	private static final String TAG = NextPassingTimesRequest.class.getSimpleName();
	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	/** Passing times asked for each stop point. */
	public static final int MAX_ITEMS = 20;

	/**
	 * Receives every gathered item, or null when the fetch was aborted.
	 */
	public interface Listener
	{
		void onPassingTimes(List<JSONObject> items);
	}

	/**
	 * Each id is unboxed in the loop, so the collection must not contain null.
	 */
	public static void fetch(final Context context, final Collection<Integer> stopIds, final Listener listener)
	{
		// The thread pool executor lets several fetches run side by side instead of queuing on
		// AsyncTask's serial default.
		new AsyncTask<Void, Void, List<JSONObject>>()
		{
			@Override
			protected List<JSONObject> doInBackground(Void... params)
			{
				List<JSONObject> items = new ArrayList<JSONObject>();
				// One reference time is taken before the loop, so every stop is queried from the
				// same moment.
				Date now = Tools.getNowDateWithDelta();
				for (int stopId : stopIds)
				{
					String json = (String) Http.getInformations(WsUrl.getNextStationPassingTimes(stopId, MAX_ITEMS, now)).get(0);
					JSONArray data = json != null ? WSHelper.getCheckedArrayData(context, json) : null;
					// When there is no data array, an answer recognised as empty skips the stop. A
					// null or otherwise unusable answer aborts everything with null. For example,
					// with stops [A, B], if A returns items and B fails, the listener gets null
					// and A's items are dropped.
					if (data == null)
					{
						if (json == null || !WSHelper.isEmptyAnswer(context, json))
							return null;
						continue;
					}
					for (int i = 0; i < data.length(); i++)
					{
						// Entries of the data array that are not JSON objects are skipped.
						if (data.optJSONObject(i) != null)
							items.add(data.optJSONObject(i));
					}
				}
				return items;
			}

			@Override
			protected void onPostExecute(List<JSONObject> items)
			{
				// Runs on the main thread, so the listener may touch views.
				listener.onPassingTimes(items);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Returns null for a missing or JSON-null key, or for text that does not match DATE_FORMAT,
	 * such as "08:15"; that last case is logged at debug level. A fresh formatter is built on each
	 * call, so no SimpleDateFormat instance is shared between threads.
	 */
	private static Date date(JSONObject item, String key)
	{
		if (item.isNull(key))
			return null;
		try
		{
			return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(item.optString(key));
		}
		catch (ParseException e)
		{
			Logger.getLogger().d(TAG, "Unreadable " + key + ": " + item.optString(key));
			return null;
		}
	}

	/**
	 * isNull is true for both a missing key and JSON null, and both give null rather than a
	 * placeholder text.
	 */
	private static String text(JSONObject item, String key)
	{
		return item.isNull(key) ? null : item.optString(key);
	}

	/**
	 * Station passing: this one reads TransportMode and Track, where toHourFlight reads Terminal,
	 * BoardingPoint and Airline instead. Missing numbers come out as 0 through optInt.
	 */
	public static oHourStation toHourStation(JSONObject item)
	{
		return new oHourStation(item.optInt("StopId"), date(item, "AimedTime"), item.optInt("LineId"), item.optInt("OriginId"),
				item.optInt("DestinationId"), item.optInt("Type"), text(item, "Number"), date(item, "RealTime"),
				date(item, "PredictedTime"), item.optInt("Direction"), item.optInt("VehicleJourneyId"), text(item, "TransportMode"),
				text(item, "VehicleType"), text(item, "OriginName"), text(item, "DestinationName"), text(item, "Track"), item.optInt("Status"));
	}

	/**
	 * Flight passing. It shares the common fields with toHourStation and uses the same null and 0
	 * defaults.
	 */
	public static oHourFlight toHourFlight(JSONObject item)
	{
		return new oHourFlight(item.optInt("StopId"), date(item, "AimedTime"), item.optInt("LineId"), item.optInt("OriginId"),
				item.optInt("DestinationId"), item.optInt("Type"), text(item, "Number"), date(item, "RealTime"),
				date(item, "PredictedTime"), item.optInt("Direction"), item.optInt("VehicleJourneyId"), text(item, "VehicleType"),
				text(item, "OriginName"), text(item, "DestinationName"), text(item, "Terminal"), text(item, "BoardingPoint"),
				text(item, "Airline"), item.optInt("Status"));
	}
}
