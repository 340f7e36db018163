package fr.ixsator.android_v2.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oLogicalStop;
import fr.ixsator.android_v2.object.oState;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.ws.WSHelper;
import fr.ixsator.android_v2.ws.WsUrl;

/**
 * Search of trip points (stops, places, addresses...) against the web service, for the origin /
 * destination and stop search screens. Keystrokes are debounced
 * (journey_select_ws_launch_timeout_ms) and each request carries an id, so that only the newest
 * answer is delivered. The points found are the database objects (oStop, oLogicalStop, oStreet,
 * oPlace, oParking, oBikeStation); the delegate gets them on a worker thread, all at once or, in
 * segment mode, by groups of SEGMENT_SIZE as they are read.
 */
public class ODSelectionWSHelper
{
	private static final String TAG = ODSelectionWSHelper.class.getSimpleName();
	private static final int SEGMENT_SIZE = 3;

	public interface Delegate
	{
		void onNewRequestStarting();

		/** An answer arrived: the points of the last search will follow. */
		void onTripPointsReady();

		void newTripPointsSegment(List<Object> tripPoints);

		void onRequestCompleted();

		void onRequestError(Exception exception);

		void onRequestInterrupted();
	}

	private final Context context;
	private final SmartmovesDB DB;
	private final Delegate delegate;
	/** Same codes as the search screens: 0 all, 1 stops (boarding positions), 2 places, 3/7 addresses, 6 stop areas, 8 bike stations, 9 parkings, 1000 addresses and places. */
	private final int searchType;

	private boolean segmentMode = true;
	private String networkIds = "";

	private HttpAsync request = null;
	private long lastRequestId = System.currentTimeMillis();
	private long lastResponseId = -1;
	private Timer searchTimer = null;
	private final ExecutorService threadPoolExecutor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS,
			new LinkedBlockingQueue<Runnable>());
	private Future<?> responseProcessTask = null;
	private StoppableRunnable responseProcessRunnable = null;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public ODSelectionWSHelper(Context context, SmartmovesDB db, Delegate delegate)
	{
		this(context, db, delegate, 0);
	}

	public ODSelectionWSHelper(Context context, SmartmovesDB db, Delegate delegate, int searchType)
	{
		this.context = context;
		this.DB = db;
		this.delegate = delegate;
		this.searchType = searchType;
	}

	/**
	 * @param segmentMode deliver the points by small groups (true) or in one list (false)
	 */
	public void setSegmentMode(boolean segmentMode)
	{
		this.segmentMode = segmentMode;
	}

	/**
	 * Networks the search is limited to (none = all).
	 */
	public void setSearchNetworks(int[] networkIds)
	{
		StringBuilder sb = new StringBuilder();
		if (networkIds != null)
		{
			for (int id : networkIds)
			{
				if (sb.length() > 0)
				{
					sb.append('|');
				}
				sb.append(id);
			}
		}
		this.networkIds = sb.toString();
	}

	/**
	 * True when there is no state row or its data flag is non-zero (the web service has the
	 * data).
	 */
	public boolean hasData()
	{
		oState state = (oState) G.app.getDB().getState();
		return state == null || state.getData() != 0;
	}

	/**
	 * Cancels the pending and the running request; the delegate is told it was interrupted.
	 */
	public void abortRunningRequest()
	{
		if (searchTimer != null)
		{
			searchTimer.cancel();
			searchTimer = null;
		}
		if (request != null)
		{
			request.interrupt();
			request = null;
			if (responseProcessTask != null)
			{
				responseProcessTask.cancel(true);
			}
			if (responseProcessRunnable != null)
			{
				responseProcessRunnable.stop();
			}
			delegate.onRequestInterrupted();
		}
	}

	/**
	 * Searches the keyword after the debounce delay, replacing any search not launched yet.
	 */
	public void runNewRequest(final String keyword)
	{
		if (searchTimer != null)
		{
			searchTimer.cancel();
		}
		long ms = context.getResources().getInteger(R.integer.journey_select_ws_launch_timeout_ms);
		if (ms > 0)
		{
			searchTimer = new Timer();
			searchTimer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					mainHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							wsSearchLaunch(keyword);
						}
					});
				}
			}, ms);
		}
		else
		{
			wsSearchLaunch(keyword);
		}
	}

	private void wsSearchLaunch(String keyword)
	{
		final long requestId = ++lastRequestId;
		request = new HttpAsync()
		{
			@Override
			public void onSuccess()
			{
				jsonLoaded(response, requestId);
			}

			@Override
			public void onError()
			{
				jsonError(exception, requestId);
			}
		};
		try
		{
			String url = WsUrl.getTripPoints(URLEncoder.encode(keyword, "utf-8"), getPointTypes(), getCategoryIds(), networkIds);
			Logger.getLogger().d(TAG, "Launching remote search " + requestId + ": " + url);
			delegate.onNewRequestStarting();
			request.request(url);
		}
		catch (UnsupportedEncodingException e)
		{
			Logger.getLogger().e(TAG, "Cannot encode " + keyword, e);
		}
	}

	private void jsonLoaded(final byte[] response, final long requestId)
	{
		if (requestId <= lastResponseId)
		{
			Logger.getLogger().d(TAG, "Answer of request " + requestId + " dropped (last: " + lastResponseId + ")");
			return;
		}
		lastResponseId = requestId;
		if (responseProcessTask != null)
		{
			responseProcessTask.cancel(true);
		}
		if (responseProcessRunnable != null)
		{
			responseProcessRunnable.stop();
		}
		responseProcessRunnable = new StoppableRunnable()
		{
			@Override
			public void stoppableRun()
			{
				try
				{
					String json = new String(response);
					JSONArray data = WSHelper.getCheckedArrayData(context, json);
					delegate.onTripPointsReady();
					if (data == null)
					{
						if (WSHelper.isEmptyAnswer(context, json))
						{
							Logger.getLogger().d(TAG, "Empty answer " + requestId);
						}
						return;
					}
					List<Object> tripPoints = new ArrayList<Object>();
					for (int i = 0; i < data.length(); i++)
					{
						if (isStopped())
						{
							Logger.getLogger().d(TAG, "Answer processing interrupted: " + requestId);
							return;
						}
						Object point = getTripPoint(data.getJSONObject(i));
						if (point != null)
						{
							tripPoints.add(point);
							if (segmentMode && tripPoints.size() == SEGMENT_SIZE && !isStopped())
							{
								delegate.newTripPointsSegment(tripPoints);
								tripPoints = new ArrayList<Object>();
							}
						}
					}
					if ((!tripPoints.isEmpty() || !segmentMode) && !isStopped())
					{
						delegate.newTripPointsSegment(tripPoints);
					}
				}
				catch (Exception e)
				{
					Logger.getLogger().e(TAG, "Error reading answer " + requestId, e);
				}
				finally
				{
					if (requestId == lastRequestId && !isStopped())
					{
						delegate.onRequestCompleted();
					}
				}
			}
		};
		responseProcessTask = threadPoolExecutor.submit(responseProcessRunnable);
	}

	private void jsonError(Exception e, long requestId)
	{
		Logger.getLogger().e(TAG, "Error of request " + requestId, e);
		if (requestId == lastRequestId)
		{
			delegate.onRequestError(e);
		}
	}

	/**
	 * Database object of a web service trip point ({"Id", "__type": Road | Place | LogicalStop |
	 * PhysicalStop, "Number", "Length", "Latitude", "Longitude", "CategoryId"}), or null when it
	 * is unknown.
	 */
	private Object getTripPoint(JSONObject jTripPoint)
	{
		Object obj = null;
		int id = jTripPoint.optInt("Id");
		String type = jTripPoint.optString("__type");
		String latitude = jTripPoint.optString("Latitude");
		String longitude = jTripPoint.optString("Longitude");
		if (id <= 0)
		{
			return null;
		}
		if ("Road".equals(type))
		{
			oStreet street = DB.getStreet(id);
			if (street != null)
			{
				String number = jTripPoint.optString("Number");
				if (!TextUtils.isEmpty(number) && !number.equals("0"))
				{
					street.setNumber(number);
				}
				street.setLength(jTripPoint.optInt("Length", -1));
				if (latitude.length() > 0 && longitude.length() > 0)
				{
					street.setLatitude(latitude);
					street.setLongitude(longitude);
				}
			}
			obj = street;
		}
		else if ("Place".equals(type))
		{
			int category = jTripPoint.optInt("CategoryId");
			if (category == context.getResources().getInteger(R.integer.category_place_bikestation))
			{
				obj = DB.getBikeStation(id);
			}
			else if (category == context.getResources().getInteger(R.integer.category_place_parkandride)
					|| category == context.getResources().getInteger(R.integer.category_place_parking))
			{
				obj = DB.getParking(id);
			}
			else
			{
				obj = DB.getPlace(id);
			}
		}
		else if ("LogicalStop".equals(type))
		{
			oLogicalStop stop = DB.getLogicalStop(id);
			if (stop != null && latitude.length() > 0 && longitude.length() > 0)
			{
				stop.setLatitude(latitude);
				stop.setLongitude(longitude);
			}
			obj = stop;
		}
		else if ("PhysicalStop".equals(type))
		{
			obj = DB.getStop(id);
		}
		if (obj == null)
		{
			Logger.getLogger().d(TAG, "Trip point not in the database: " + type + " " + id);
		}
		return obj;
	}

	private String getPointTypes()
	{
		switch (searchType)
		{
			case 1:
				return "Boarding_Position";
			case 2:
			case 8:
			case 9:
				return "Poi";
			case 3:
			case 7:
				return "Address";
			case 6:
				return "Stop_Place";
			case 1000:
				return "Address|Poi";
			default:
				return "";
		}
	}

	private String getCategoryIds()
	{
		switch (searchType)
		{
			case 2:
				return Tools.getCategoryIdsFor(context, "place", "|");
			case 8:
				return Tools.getCategoryIdsFor(context, "bikestation", "|");
			case 9:
				return Tools.getCategoryIdsFor(context, "parkandride", "|");
			default:
				return "";
		}
	}
}
