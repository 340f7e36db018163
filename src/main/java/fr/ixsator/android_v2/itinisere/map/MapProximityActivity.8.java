package fr.ixsator.android_v2.itinisere.map;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.ImageView;
import android.widget.ListView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import fr.ixsator.android_v2.adapter.ActionBarNavigationAdapter;
import fr.ixsator.android_v2.adapter.MapProximitySearchAdapter;
import fr.ixsator.android_v2.adapter.SelectAdapter2;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.api.services.IServiceGpsCallback;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.SmartmovesMapActivity;
import fr.ixsator.android_v2.maptool.CustomMarker;
import fr.ixsator.android_v2.maptool.MarkerItem;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oExternalTripPoint;
import fr.ixsator.android_v2.object.oLogicalStop;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oState;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.ODSelectionWSHelper;
import fr.ixsator.android_v2.tool.SpinnerNavItem;
import fr.ixsator.android_v2.tool.StoppableRunnable;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WSHelper;
import fr.ixsator.android_v2.ws.WsUrl;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({"InflateParams", "DefaultLocale", "HandlerLeak"})
public class MapProximityActivity extends SmartmovesMapActivity implements OnMapReadyCallback,
		ODSelectionWSHelper.Delegate, ActionBar.OnNavigationListener, SelectRunnableCallback, IServiceGpsCallback {

	private static Activity activity;
	private static final String TAG = MapProximityActivity.class.getSimpleName();
	private static final oStreet mFakeSearchingItem = new oStreet(); // Remplacement conditionel de la liste lors d'une recherche WS
	private static boolean bTracked = false;

	private ImageView ivCenterOnUser;
	private int mSeekBarProgress; // store the current Seekbar value (to pass to "searchProximityByType" function)
	private int maxLatitude;
	private int maxLongitude;
	private int minLatitude;
	private int minLongitude;
	private Circle mUserSearchCircle = null; // store the current seek circle if already revealed
	private IMapProximityItem selectedItem = null;
	private String sSearchText = "";
	private ArrayList<IMapProximityItem> suggestions = new ArrayList<IMapProximityItem>();
	private ExecutorService threadPoolExecutor = null;
	private Future runningTaskFurure = null;
	private boolean bSearchActived = false;

	private IMapProximityItem trackedItem;

	private Handler searchHandler;

	ArrayList<Object> oldListStops;
	ArrayList<Object> oldListBikeStations;
	ArrayList<Object> oldListParkings;
	ArrayList<Object> oldListPlaces;
	ArrayList<Object> oldListStreets;

	private HttpAsync wsRequest;
	private long wsLastRequestId, wsLastResponseId;
	private Future wsResponseProcessTask;
	private StoppableRunnable wsResponseProcessRunnable;
	private Timer wsSearchTimer;
	private int searchType;

	private class WSSearchLaunch extends TimerTask
	{
		private String keyword;

		WSSearchLaunch(String keyword)
		{
			super();
			this.keyword = keyword;
		}

		@Override
		public void run()
		{
			// TimerTask runs on the timer's own thread, so the launch is posted back to the UI
			// thread, where the request ids and adapters are used.
			runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					wsSearchLaunch(keyword);
				}
			});
		}
	}
	private void computeMinMaxLatLong(String latitude, String longitude)
	{
		this.computeMinMaxLatLong(latitude, longitude,true);
	}
	private void computeMinMaxLatLong(String latitude, String longitude, boolean addSpace)
	{
		if (latitude != null && longitude != null)
		{
			// Coordinates are kept as integer microdegrees: 45.188529 becomes 45188529. The min
			// and max fields only grow the box, so they must be set before the first call.
			minLatitude  = Math.min((int) (Double.parseDouble(latitude) * 1E6), minLatitude);
			maxLatitude  = Math.max((int) (Double.parseDouble(latitude) * 1E6), maxLatitude);
			minLongitude = Math.min((int) (Double.parseDouble(longitude) * 1E6), minLongitude);
			maxLongitude = Math.max((int) (Double.parseDouble(longitude) * 1E6), maxLongitude);
			// 1000 microdegrees is a margin of 0.001 degree on every side.
			if(addSpace)
			{
				minLatitude -= 1000;
				maxLatitude += 1000;
				minLongitude -= 1000;
				maxLongitude += 1000;
			}
		}
	}

	private void drawSeekCircle(boolean bUnspanTarget)
	{
		oPosition positionUser = getUserPosition();
		LatLng geoPointUserPosition = Tools.getPoint(positionUser.getLatitude(), positionUser.getLongitude());
		// A tracked marker replaces the user's position as the circle centre.
		if(bTracked && trackedItem != null)
		{
			geoPointUserPosition =  Tools.getPoint(trackedItem.getLatitude(), trackedItem.getLongitude());
		}
		if ((mSeekBarProgress >= 0))
		{
			if (mUserSearchCircle == null)
			{
				// The seek bar value is used directly as the radius, in metres for a Maps Circle.
				// The circle is created once and then only moved and resized.
				mUserSearchCircle = gMap.addCircle(new CircleOptions().center(geoPointUserPosition).radius(mSeekBarProgress).fillColor(getResources().getColor(R.color.circle_user_position_fill)).strokeColor(getResources().getColor(R.color.circle_user_position_stroke)));
			}
			else
			{
				mUserSearchCircle.setCenter(geoPointUserPosition);
				mUserSearchCircle.setRadius(mSeekBarProgress);
			}
			// The circle's bounding Rect replaces the box: bottom is the minimum latitude, top the
			// maximum, left and right the longitudes.
			Rect coords = Tools.getCircleMinMaxCoord(mUserSearchCircle, gMap);
			this.minLatitude = coords.bottom;
			this.maxLatitude = coords.top;
			this.minLongitude = coords.left;
			this.maxLongitude = coords.right;

			if (!bUnspanTarget)
			{
				zoomAnimateToSpan(); // Animation de la camera vers la cible
			}
		}
	}

	@Override
	protected int getMapActivityType()
	{
		return 0;
	}

	@Override
	public void onTripPointsReady()
	{
	}
	
	/**
	 * Remplace les suggestions par les points recus et previent le searchHandler.
	 */
	@Override
	public void newTripPointsSegment(List<Object> tripPoints)
	{
		// Every element must implement IMapProximityItem, otherwise the cast throws before the
		// suggestions are replaced.
		List<IMapProximityItem> _suggestions = new ArrayList<IMapProximityItem>(tripPoints.size());
		for(Object tripPoint: tripPoints)
		{
			_suggestions.add((IMapProximityItem)tripPoint);
		}
		suggestions.clear();
		suggestions.addAll(_suggestions);
		bSearchActived = true;
		searchHandler.sendEmptyMessage(0);
	}

	@Override
	public void onNewRequestStarting()
	{
	}

	@Override
	public void onRequestCompleted()
	{
	}

	@Override
	public void onRequestError(Exception exception)
	{
	}

	@Override
	public void onRequestInterrupted()
	{
	}
	private void displayAroundPosition(CustomMarker cOverlayItem)
	{
		this.displayAroundPosition(cOverlayItem,false);
	}
	private void displayAroundPosition(CustomMarker cOverlayItem, boolean silent)
	{
		if(cOverlayItem != null)
		{
			MarkerItem markerItem = cOverlayItem.getMarkerItem();
			if(markerItem != null)
			{
				IMapProximityItem proximityItem = getIMapProximityItemFromTypeAndId(markerItem.getType(),markerItem.getObjectId(),markerItem.geoPoint);
				if(proximityItem!=null)
				{
					// Tracking a marker stops following the user. A silent call keeps the current
					// selection, otherwise it is cleared.
					bTracked = true;
					((MapProximityActivity) activity).trackUserPosition = false;
					((MapProximityActivity) activity).ivCenterOnUser.setSelected(false);
					((MapProximityActivity) activity).trackedItem = proximityItem;
					((MapProximityActivity) activity).trackedItem.setLatitude(String.valueOf(markerItem.geoPoint.latitude));
					((MapProximityActivity) activity).trackedItem.setLongitude(String.valueOf(markerItem.geoPoint.longitude));
					if(!silent)
					{
						((MapProximityActivity) activity).selectedItem	= null;
					}
					
					((MapProximityActivity) activity).searchProximityByType(true);
					((MapProximityActivity) activity).zoomAnimateToSpan(); // Zoom pour afficher les nouveaux resultats de la cible
				}
			}
		}
	}
	
//Navigation 
	private Context context;
	private ActionBar actionBar;
	private void initSpinner()
    {
        ArrayList<SpinnerNavItem> navSpinner = new ArrayList<SpinnerNavItem>();
        navSpinner.add(new SpinnerNavItem(context.getString(R.string.menu_poi)));
        navSpinner.add(new SpinnerNavItem(context.getString(R.string.menu_stop)));
         
        ActionBarNavigationAdapter adapterSpinner = new ActionBarNavigationAdapter(getApplicationContext(), navSpinner);
         
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
         
        actionBar.setListNavigationCallbacks(adapterSpinner, this);
    }
     
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId)
	{
		boolean bChange = false;
		// Only item id 1 switches to MapProximityTrActivity. Any other selection returns false and
		// stays here.
		if (itemId == 1)
		{
			startActivity( MapProximityTrActivity.class );
			bChange = true;
		}
		return bChange;
	}

    private void startActivity(Class activity)
    {
		Intent intent = new Intent(this, activity );
		// The shared "new_intent" value is cleared before the next activity starts.
		G.set("new_intent",null);
		startActivityForResult(intent,0);
		AnimationTool.leftTransitionAnimation(this);
    }
	private MapProximitySearchAdapter mSearchAdapter;
	private SelectAdapter2 mEmptyChoiceAdapter;
	private ListView lv_search;
	private SmartmovesDB DB = null;
	/**
	 * Lance la recherche locale ou Web Service sur le texte saisi
	 */
	private void onWebServiceSearchAction()
	{
		String[] accepteds = {this.getString(R.integer.category_place_bikestation), this.getString(R.integer.category_place_parkandride), this.getString(R.integer.category_place_parking)};

		ArrayList<IMapProximityItem> waitingSuggestions = new ArrayList<IMapProximityItem>();
		// A single placeholder row is shown while the search runs.
		waitingSuggestions.add(mFakeSearchingItem);

		if (mSearchAdapter == null)
		{
			mSearchAdapter = new MapProximitySearchAdapter(this, 0, waitingSuggestions);
		}
		else
		{
			mSearchAdapter.clear();
			mSearchAdapter.addAll(waitingSuggestions);
		}
		lv_search.setAdapter(mSearchAdapter);

		SelectRunnable selectRunnable = new SelectRunnable(this, selectHandler, sSearchText, searchType, accepteds);

		// Any request or local task still in flight is cancelled before a new search starts.
		if (wsRequest != null) {
			wsRequest.interrupt();
			wsRequest = null;
		}
		if(runningTaskFurure != null)
		{
			runningTaskFurure.cancel(true);
			runningTaskFurure = null;
		}
		if(selectRunnable!= null)
		{
			selectRunnable.stop();
			selectHandler.removeCallbacks(selectRunnable);
		}
		// Repeated spaces are collapsed. Text that is empty after this clears the results and
		// shows the history adapter.
		String keyword= Tools.removeMultipleWhiteSpaces(sSearchText);
		if (keyword.length() > 0)
		{
			switchToChoiceAdapter();
            // The local database search runs only when a state exists and its getData() is 0; a
            // missing state or any other value sends the text to the web service.
            if(!hasData())
            {
                Logger.getLogger().d(TAG, "Launching local search");
                runningTaskFurure = threadPoolExecutor.submit(selectRunnable);
			}
			else
			{
				if(wsSearchTimer != null)
				{
					wsSearchTimer.cancel();
				}
				// Debounce: each new text cancels the pending timer, so only the last keyword
				// inside the delay is sent. A delay of zero or less launches at once.
				long ms = getResources().getInteger(R.integer.journey_select_ws_launch_timeout_ms);
				if(ms > 0)
				{
					wsSearchTimer = new Timer();
					wsSearchTimer.schedule(new WSSearchLaunch(keyword), ms);
					Logger.getLogger().d(TAG,  "WS search launch rescheduled in " + ms + " ms");
				}
				else
				{
					wsSearchLaunch(keyword);
					Logger.getLogger().d(TAG, "WS search directly launched");
				}
			}
		} else 
		{
			clearAdapter();
			endProgress();
			switchToHistoryAdapter();
		}
	}
	
	private void wsSearchLaunch(String keyword)
	{
		// Each remote search gets a higher id, so a response for an older keyword can be
		// recognised and dropped in jsonLoaded, and only the latest request ends the progress.
		final long requestId = ++wsLastRequestId;
		String pointTypes = pointTypesParameter();
        String categoryIds = categoryIdsParameter();
        Logger.getLogger().d(TAG, "Launching remote search " + requestId + " / " + pointTypes);
		wsRequest = new HttpAsync()
		{

			@Override
			public void onSuccess()
			{
				jsonLoaded(tag, response, requestId);
			}

			@Override
			public void onError()
			{
				jsonError(tag, exception, requestId);
			}

		};
		try
		{
			String url = WsUrl.getTripPoints(URLEncoder.encode(keyword,"utf-8"), pointTypes, categoryIds,"");
			Logger.getLogger().d(TAG,"Request url: "+url);
			wsRequest.request(url);
		}
		catch (UnsupportedEncodingException e)
		{
			Logger.getLogger().e(this.getClass().getSimpleName(), "An error occurs", e);
		}
	}
	
	private void switchToChoiceAdapter() {
		mSearchAdapter.clear();
		lv_search.setAdapter(mSearchAdapter);
	}
	
	private void switchToHistoryAdapter() {
		lv_search.setAdapter(mEmptyChoiceAdapter);
	}

	private Handler selectHandler;

	@Override
	public void clearAdapter()
	{
		// Codes read by selectHandler: arg1 2 clears the list, arg1 1 ends the progress, and arg2
		// 1 carries a batch of trip points in obj.
		Message msg = Message.obtain();
		msg.arg1 = 2;
		selectHandler.sendMessage(msg);
	}

	@Override
	public void endProgress()
	{
		Message msg = Message.obtain();
		msg.arg1 = 1;
		selectHandler.sendMessage(msg);
	}

	@Override
	public ArrayList<Object> getOldList(PointType pointType)
	{
		switch (pointType)
		{
			case PLACE:
			{
				return oldListPlaces;
			}
			case STREET:
			{
				return oldListStreets;
			}
			case STOP:
			{
				return oldListStops;
			}
			case PARKING:
			{
				return oldListParkings;
			}
			case BIKE:
			{
				return oldListBikeStations;
			}

		}
		// Point types without a stored list give null.
		return null;
	}
	/**
	 * La glace miroir que nous presente notre ami le type ArrayList<Object>
	 * @param objectArrayList
	 * @param pointType
	 */
	@Override
	public void setOldList(ArrayList<Object> objectArrayList, PointType pointType)
	{
		switch (pointType) {
			case STOP:
				oldListStops = objectArrayList;
				break;
			case PLACE:
				oldListPlaces = objectArrayList;
				break;
			case STREET:
				oldListStreets = objectArrayList;
				break;
			case BIKE:
				oldListBikeStations = objectArrayList;
				break;
			case PARKING:
				oldListParkings = objectArrayList;
				break;
			default:
				break;
		}
	}

	private boolean hasData()
	{
		oState state = (oState) G.app.getDB().getState();
        return state == null || state.getData() != 0;
    }

    private void jsonLoaded(final String[] tag, final byte[] response, final long requestId)
	{
		// A response whose id is not above the last processed one is ignored, so a slow earlier
		// request cannot overwrite newer results.
		if (requestId <= wsLastResponseId)
		{
			Logger.getLogger().d(TAG, "Aborting process of reposne of request " + requestId + " (last: " + wsLastResponseId  + ")");
		}
		else
		{
			this.wsLastResponseId = requestId;
			// Only one response is processed at a time: the previous task is cancelled and its
			// runnable stopped before the new one starts.
			if(wsResponseProcessTask != null)
			{
				wsResponseProcessTask.cancel(true);
			}
			if(wsResponseProcessRunnable != null)
			{
				wsResponseProcessRunnable.stop();
			}
			wsResponseProcessRunnable = new StoppableRunnable()
			{
				@Override
				public void stoppableRun()
				{
					try
					{
						String s = new String(response);
						if (s != null)
						{
							try
							{
								JSONArray jArrayData = WSHelper.getCheckedArrayData(context, s);
								if (jArrayData != null)
								{
									Logger.getLogger().d(TAG, "Processing WS reponse: " + jArrayData.length() + " item(s): " + requestId);
									clearAdapter();
									List<Object> tripPoints	= new ArrayList<Object>();
									for (int i = 0; i < jArrayData.length(); i++)
									{
										// Checked once per item, so a newer response stopping this
										// runnable ends the loop without pushing the rest.
										if(isStopped())
										{
											Logger.getLogger().d(TAG, "WS reponse process interrupted: " + requestId);
											break;
										}
										JSONObject jTripPoint = jArrayData.getJSONObject(i);
										Pair<Integer, Object> obj = getTripPoint(jTripPoint);
										if (obj != null)
										{
											tripPoints.add(obj.second);
											// Results are pushed in batches of three, and any
											// remainder after the loop goes too; 7 items give
											// pushes of 3, 3 and 1.
											if (tripPoints.size() == 3)
											{
												pushTripPoints(tripPoints);
												tripPoints.clear();
											}
										}
									}
									if (!tripPoints.isEmpty())
									{
										pushTripPoints(tripPoints);
									}
								}
								else if(WSHelper.isEmptyAnswer(context, s))
								{
									clearAdapter();
									Logger.getLogger().d(TAG, "WS empty reponse " + requestId);
								}
							}
							catch (Exception e)
							{
								Logger.getLogger().e(TAG, "Error reading WS response", e);
							}
						}
					}
					finally
					{
						// In finally, so progress ends even when parsing throws, but only if no
						// newer request was launched meanwhile.
						if (requestId == wsLastRequestId)
						{
							endProgress();
						}
					}
				}
			};
			wsResponseProcessTask = threadPoolExecutor.submit(wsResponseProcessRunnable);
		}
	}

	private void jsonError(final String[] tag, final Exception e, final long requestId)
	{
		if(e != null)
		{
			Logger.getLogger().e(TAG, "Error waiting for WS response", e);
		}
		else
		{
			Logger.getLogger().d(TAG, "Aborted WS request: " + requestId);
		}

		// Same rule as a successful response: an older request failing or being aborted must not
		// end the progress of the current one.
		if (requestId == wsLastRequestId)
		{
			endProgress();
		}
	}

	private Pair<Integer, Object> getTripPoint(JSONObject jTripPoint)
	{
		Object obj = null;
		int tpType = -1;
		int id = jTripPoint.optInt("Id");
		String type = jTripPoint.optString("__type");
		// optInt gives 0 for a missing Id, so entries without a positive id are skipped.
		if (id > 0 && type != null)
		{
			if (type.equals("Road"))
			{
				tpType = 3;
				obj = DB.getStreet(id);
				if (obj != null)
				{
					String number = jTripPoint.optString("Number");
					// A number of "0" is treated as no house number.
					if (!TextUtils.isEmpty(number) && !number.equals("0"))
					{
						((oStreet) obj).setNumber(number);
					}
					((oStreet) obj).setLength(jTripPoint.optInt("Length", -1));

					String sLatitude = jTripPoint.optString("Latitude");
					String sLongitude = jTripPoint.optString("Longitude");

					// Coordinates from the response override the database values only when
					// present.
					if (sLatitude.length() > 0)
					{
						((oStreet) obj).setLatitude(sLatitude);
					}
					if (sLongitude.length() > 0)
					{
						((oStreet) obj).setLongitude(sLongitude);
					}
				}
			}
			else if (type.equals("Place"))
			{
				return placeForCategory(id, jTripPoint.optInt("CategoryId"), jTripPoint);
			}
			else if (type.equals("LogicalStop"))
			{
				// With an external trip planner the stop is built from the JSON instead of the
				// database. tpType is 3 for streets, 6 for logical stops and 1 for physical stops.
				if(this.getResources().getBoolean(R.bool.externalTripPlanner))
				{
					tpType = 6;
					JSONObject jLocality = jTripPoint.optJSONObject("Locality");
					oExternalTripPoint externalTripPoint = new oExternalTripPoint();
					externalTripPoint.setId(id);
					externalTripPoint.setType(tpType);
					externalTripPoint.setName(jTripPoint.optString("Name",""));
					if(jLocality != null)
					{
						externalTripPoint.setCityName(jLocality.optString("Name",""));
					}
					else
					{
						externalTripPoint.setCityName("");
					}

					externalTripPoint.setLatitude(jTripPoint.optString("Latitude",""));
					externalTripPoint.setLongitude(jTripPoint.optString("Longitude", ""));
					// A non-numeric LocalityId throws here, and the whole response is then
					// abandoned by the catch in jsonLoaded.
					externalTripPoint.setLocalityId(Integer.parseInt(jTripPoint.optString("LocalityId","0")));
					obj = externalTripPoint;
				}
				else
				{
					tpType = 6;
					obj = DB.getLogicalStop(id);
					if (obj != null)
					{
						String sLatitude = jTripPoint.optString("Latitude");
						String sLongitude = jTripPoint.optString("Longitude");

						if (sLatitude.length() > 0)
						{
							((oLogicalStop) obj).setLatitude(sLatitude);
						}
						if (sLongitude.length() > 0)
						{
							((oLogicalStop) obj).setLongitude(sLongitude);
						}
					}
				}
			}
			else if (type.equals("PhysicalStop"))
			{
				tpType = 1;
				obj = DB.getStop(id);
			}
			if (obj == null)
			{
				Logger.getLogger().e(TAG, "Object not found in db for id: " + id + " type: " + tpType, null);
			}
		}
		// Unknown types and ids missing from the database give null, which the caller skips.
		return obj != null ? new Pair<Integer, Object>(tpType, obj) : null;
	}

	private void pushTripPoints(List<Object> tripPoints)
	{
		Message msg = Message.obtain();
		// A copy is posted because the caller clears its list right after this call, while the
		// handler reads the message later on another thread.
		msg.obj = new ArrayList<Object>(tripPoints);
		msg.arg2 = 1;
		selectHandler.sendMessage(msg);
	}
}
