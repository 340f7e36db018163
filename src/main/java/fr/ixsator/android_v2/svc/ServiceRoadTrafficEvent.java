/*
 * Refreshes the stored road traffic event list from a web service and sends a local broadcast
 * after every poll. A start request sets the shared database and context fields and runs a
 * PollTask. The task does nothing when the database is null or missing, and skips the fetch while
 * the recorded event timestamp is too recent. Otherwise it parses the response, clears the table,
 * reinserts every event and then stores the new timestamp. onPostExecute sends
 * BROADCAST_ROAD_TRAFFIC_EVENT_UPDATE and stops the service even when nothing was fetched.
 */
package fr.ixsator.android_v2.svc;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.SparseArray;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.json.Http;
import fr.ixsator.android_v2.json.parser.RoadTrafficEventDataParser;
import fr.ixsator.android_v2.object.oRecordedTime;
import fr.ixsator.android_v2.roadttraffic.RoadTrafficEvent;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ServiceRoadTrafficEvent extends AService {

	/**
	 * This is the action of the local broadcast sent after each poll; receivers register with
	 * LocalBroadcastManager under this string.
	 */
	public final static String BROADCAST_ROAD_TRAFFIC_EVENT_UPDATE = "BROADCAST_ROAD_TRAFFIC_EVENT_UPDATE";
	private SmartmovesDB DB;
	private Context context;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		this.handleIntent(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		this.handleIntent(intent);
		// START_NOT_STICKY keeps a killed service from being recreated just to rerun the poll.
		// Because super is not called, onStart is not also invoked for the same request.
		return START_NOT_STICKY;
	}

	private void handleIntent(Intent intent) {
		this.DB = G.app.getDB();
		this.context = G.app.context;
		new PollTask().execute();
	}

	private void cleanUserSourcingData(){
		this.DB.removeOldUserSourcingEventSaved();
	}
	
	private void notifyEventUpdate(){
		Intent intent = new Intent(BROADCAST_ROAD_TRAFFIC_EVENT_UPDATE);
		LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
	}

	/**
	 * Chooses insert or update by whether the row was missing when the task read it.
	 */
	private void insertOrUpdateEventRecordedTime(boolean bNoRecordedTimeInDB, oRecordedTime oRT){
		if (bNoRecordedTimeInDB)
			this.DB.insertRecordedTime(oRT);
		else
			this.DB.updateRecordedTime(oRT);
	}
	
	private class PollTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			if (ServiceRoadTrafficEvent.this.DB != null && ServiceRoadTrafficEvent.this.DB.isExist()) {
				// if data was refreshed too recently we don't request WS
				oRecordedTime oRT = null;
				// A NullPointerException while reading the timestamp or checking it, with 10 as
				// the interval argument, ends the poll without fetching.
				try{
					oRT = (oRecordedTime) ServiceRoadTrafficEvent.this.DB.getRecordedTime();
					if (oRT != null && oRT.getRoadTrafficEventAvailability() != null){
						if (!Tools.isIntervalTimeRespected(oRT.getRoadTrafficEventAvailability(), 10)){
							return null;
						}
					}
				} catch (NullPointerException e1){
					return null;
				}
			
				// The returned map holds the body at key 0 and its content length at key 1. Only
				// positive lengths are logged as data consumption.
				SparseArray<Object> resMap = Http.getInformations(WsUrl.getRoadTrafficEventsUrlString());
				String result = (String) resMap.get(0);
				long contentLength = (Long) resMap.get(1);
				if (contentLength > 0)
					logDataConsumption(contentLength);

				if (result != null) {
					RoadTrafficEventDataParser roadTrafficEventDataParser = new RoadTrafficEventDataParser();
					List<RoadTrafficEvent> roadTrafficEventList = roadTrafficEventDataParser.parseEventList(result);
					
					// An empty list leaves the old events and the old timestamp in place.
					if (ServiceRoadTrafficEvent.this.DB != null && ServiceRoadTrafficEvent.this.DB.isExist() && roadTrafficEventList.size() > 0) {				
						// test if there is recorded time in DB
						boolean bNoRecordedTimeInDB = false;
						oRecordedTime oRTSaved = (oRecordedTime) ServiceRoadTrafficEvent.this.DB.getRecordedTime();
						if (oRTSaved == null){
							oRTSaved = new oRecordedTime();
							bNoRecordedTimeInDB = true;
						}

						Date dNow = new Date();
						SimpleDateFormat dateFormat = new SimpleDateFormat(ServiceRoadTrafficEvent.this.context.getString(R.string.date_format) + " : " + ServiceRoadTrafficEvent.this.context.getString(R.string.timeall_format), Locale.getDefault());
						oRTSaved.setRoadTrafficEventAvailability(dateFormat.format(dNow));
						// The timestamp is saved only after all rows are inserted, so a failed
						// insert lets the next poll fetch again.
		
						ServiceRoadTrafficEvent.this.DB.removeRoadTrafficEvents();
						
						// The old rows were removed before this loop. If an insert throws, the
						// table keeps only the events inserted before the failure, and the error
						// is only logged.
						try {
							for (RoadTrafficEvent roadTrafficEvent : roadTrafficEventList) {
								ServiceRoadTrafficEvent.this.DB
										.insertRoadTrafficEvents(roadTrafficEvent);
							}
							insertOrUpdateEventRecordedTime(bNoRecordedTimeInDB, oRTSaved);
						} catch (Exception e) {
							Log.e("ServiceRoadTrafficEvent", "Road traffic event insert failed", e);
							
						}
					}				
					else if (roadTrafficEventList.size() == 0) {
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs after every return from doInBackground, so receivers are notified even when the
			// poll was skipped or the insert failed.
			notifyEventUpdate();
			stopSelf();
		}
	}
}
