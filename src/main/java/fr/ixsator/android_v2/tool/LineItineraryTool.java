/*
 * Loads the journey patterns of one line direction from the web service in the background. Each
 * pattern becomes an itinerary holding its id, its line, its route geometry and its stops, which
 * are read from the local database. The list goes to an optional listener on the main thread. Set
 * the listener before execute, or its onPreExecute is missed.
 */
package fr.ixsator.android_v2.tool;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.geometry.GeometryTranslator;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oLineItinerary;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.ws.WsUrl;

/**
 * Routes of a line direction, in the background.
 */
public class LineItineraryTool
{
	private static final String TAG = LineItineraryTool.class.getSimpleName();

	public interface GetLineItineraryAsyncTaskListener<T>
	{
		void onPreExecute();

		void onPostExecute(T result);
	}

	/**
	 * Itineraries (journey patterns) of a line direction on a date: execute(oLineSens, String
	 * date). Web service url_line_itinerary, answer {"StatusCode":…, "Data":[{"Id":…, "LineId":…,
	 * "Geometry":"LINESTRING (lon lat, …)", "Stops":[{"Id":…}, …]}, …]}; stops are taken from the
	 * database in the order given. The result is null when the service fails.
	 */
	public static class GetAddressFromLocationAsyncTask extends AsyncTask<Object, Void, List<oLineItinerary>>
	{
		/**
		 * The application context is stored instead of the one passed in, so the task keeps no
		 * reference to a screen.
		 */
		private final Context context;
		/**
		 * May stay null, in which case both callbacks are skipped.
		 */
		private GetLineItineraryAsyncTaskListener<List<oLineItinerary>> listener;

		public GetAddressFromLocationAsyncTask(Context context)
		{
			this.context = context.getApplicationContext();
		}

		public void setListener(GetLineItineraryAsyncTaskListener<List<oLineItinerary>> listener)
		{
			this.listener = listener;
		}

		@Override
		protected void onPreExecute()
		{
			if (listener != null)
			{
				listener.onPreExecute();
			}
		}

		@Override
		protected List<oLineItinerary> doInBackground(Object... params)
		{
			// This cast runs before the try, so a first parameter that is not an oLineSens is not
			// caught here.
			oLineSens lineSens = (oLineSens) params[0];
			// The date is optional: a missing or null second parameter puts "" in the url, and any
			// other object is used through toString.
			String date = (params.length > 1 && params[1] != null) ? params[1].toString() : "";
			try
			{
				JSONObject answer = new JSONObject(DataTool.getUrlContent(WsUrl.getLineItinerary(lineSens.getLineId(), lineSens.getSens(), date)));
				// A non-success status gives null, which is distinct from an empty list.
				if (answer.optInt("StatusCode") != context.getResources().getInteger(R.integer.webservices_success_status_code))
				{
					Logger.getLogger().d(TAG, "Line itinerary: status " + answer.optInt("StatusCode"));
					return null;
				}
				List<oLineItinerary> itineraries = new ArrayList<oLineItinerary>();
				JSONArray data = answer.optJSONArray("Data");
				GeometryTranslator translator = new GeometryTranslator();
				// A missing or non-array Data skips the loop and returns an empty list, not null.
				for (int i = 0; data != null && i < data.length(); i++)
				{
					JSONObject jItinerary = data.getJSONObject(i);
					oLineItinerary itinerary = new oLineItinerary();
					itinerary.setId(jItinerary.optInt("Id"));
					// When LineId is absent, the requested line id is used.
					itinerary.setLineid(jItinerary.optInt("LineId", lineSens.getLineId()));
					// An exception from the translator, for example on an empty or malformed
					// geometry, ends the whole task with null rather than skipping this itinerary.
					itinerary.setRoute(translator.fromString(jItinerary.optString("Geometry", "")).getGeometryRoute());
					List<oStop> stops = new ArrayList<oStop>();
					JSONArray jStops = jItinerary.optJSONArray("Stops");
					for (int j = 0; jStops != null && j < jStops.length(); j++)
					{
						// Stops keep the order of the answer. An id not found in the database is
						// skipped, so the list can be shorter than Stops, and a missing Id is
						// looked up as 0.
						oStop stop = G.app.getDB().getStop(jStops.getJSONObject(j).optInt("Id"));
						if (stop != null)
						{
							stops.add(stop);
						}
					}
					itinerary.setStops(stops);
					itineraries.add(itinerary);
				}
				return itineraries;
			}
			catch (Exception e)
			{
				// Any failure in the request, JSON or geometry steps is logged, and the listener
				// receives null.
				Logger.getLogger().e(TAG, "Line itinerary not available for line " + lineSens.getLineId(), e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<oLineItinerary> itineraries)
		{
			// Without a listener the result is dropped.
			if (listener != null)
			{
				listener.onPostExecute(itineraries);
			}
		}
	}
}
