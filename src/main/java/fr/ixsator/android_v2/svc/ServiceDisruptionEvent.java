/*
 * Each start runs one PollTask, unless the stored event timestamp is still within its interval.
 * The task requests the events for the current date, logs the bytes and stamps the event column of
 * the shared recorded-time row. It then inserts the unseen events one by one. No events are
 * deleted here, so the table only grows across polls. onPostExecute stops the service without a
 * broadcast.
 */
package fr.ixsator.android_v2.svc;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.SparseArray;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.json.Http;
import fr.ixsator.android_v2.json.parser.DisruptionEventDataParser;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oDisruptionEvent;
import fr.ixsator.android_v2.object.oRecordedTime;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Background service that fetches the road disruption events once per start. Events not stored
 * yet (by record id) are inserted and each new one is sent to the map screen.
 */
public class ServiceDisruptionEvent extends AService {

	private final static String TAG = ServiceDisruptionEvent.class.getSimpleName();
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
		// Because super is not called, this start does not also reach onStart. START_NOT_STICKY
		// means no restart after a kill.
		return START_NOT_STICKY;
	}

	private void handleIntent(Intent intent) {
		this.DB = G.app.getDB();
		this.context = G.app.context;
		new PollTask().execute();
	}

	private class PollTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			if (DB == null || !DB.isExist()) {
				return null;
			}

			// if data was refreshed too recently we don't request WS
			try {
				oRecordedTime oRT = (oRecordedTime) DB.getRecordedTime();
				// The request is skipped only when an event timestamp exists and the check with 5
				// as the interval fails. A NullPointerException here also ends the poll.
				if (oRT != null && oRT.getDisruptionEventsAvailability() != null
						&& !Tools.isIntervalTimeRespected(oRT.getDisruptionEventsAvailability(), 5)) {
					return null;
				}
			} catch (NullPointerException e1) {
				return null;
			}

			// The URL is built from the moment of the poll. The body comes back under key 0 and
			// the byte count under key 1.
			SparseArray<Object> resMap = Http.getInformations(WsUrl.getServiceDisruptionEventsUrl(new Date()));
			String result = (String) resMap.get(0);
			long contentLength = (Long) resMap.get(1);
			if (contentLength > 0)
				logDataConsumption(contentLength);

			if (result != null) {
				List<oDisruptionEvent> events = new DisruptionEventDataParser().parseEventList(result);

				oRecordedTime oRTSaved = (oRecordedTime) DB.getRecordedTime();
				boolean bNoRecordedTimeInDB = (oRTSaved == null);
				if (bNoRecordedTimeInDB) {
					oRTSaved = new oRecordedTime();
				}
				SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.date_format)
						+ " : " + context.getString(R.string.timeall_format), Locale.getDefault());
				// The stamp moves on for every non-null answer, even one that brings no new event.
				oRTSaved.setDisruptionEventsAvailability(dateFormat.format(new Date()));
				if (bNoRecordedTimeInDB)
					DB.insertRecordedTime(oRTSaved);
				else
					DB.updateRecordedTime(oRTSaved);

				for (oDisruptionEvent event : events) {
					// Same record id as a stored event: already known, not inserted again.
					if (DB.getDisruptionEvent(event.getIdRecord()) == null) {
						// The map screen receives the database id returned by this insert, not the
						// record id.
						long insertedId = DB.insertDisruptionEvent(event);
						Logger.getLogger().d(TAG, "New disruption event " + event.getIdRecord() + " stored as " + insertedId);
						Tools.sendMessageToMapActivity(context, insertedId);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			stopSelf();
		}
	}
}
