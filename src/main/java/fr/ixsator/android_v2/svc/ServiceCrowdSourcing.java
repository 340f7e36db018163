/*
 * Each start stores the database and app context in fields and runs one PollTask. The task
 * downloads the event list, logs its size in bytes, stamps the crowd-sourcing column of the shared
 * recorded-time row and rewrites the event table. onPostExecute then broadcasts the update and
 * stops the service.
 */
package fr.ixsator.android_v2.svc;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingEvent;
import fr.ixsator.android_v2.json.Http;
import fr.ixsator.android_v2.json.parser.CrowdSourcingDataParser;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oRecordedTime;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.ws.WsUrl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Background service that fetches the crowd-sourced road events once per start, replaces the
 * stored ones and broadcasts an update. It is started by its alarm and right after a report was
 * accepted, so it polls at every start without an interval check.
 */
public class ServiceCrowdSourcing extends AService {

	private final static String TAG = ServiceCrowdSourcing.class.getSimpleName();
	/**
	 * Local broadcast action sent after every poll; the road traffic and journey maps listen to
	 * it.
	 */
	public final static String BROADCAST_CROWD_SOURCING_EVENT_UPDATE = "BROADCAST_CROWD_SOURCING_EVENT_UPDATE";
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
		// Because super is not called, this start is not also delivered to onStart.
		// START_NOT_STICKY means there is no restart after a kill.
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

			SparseArray<Object> resMap = Http.getInformations(WsUrl.getCrowdSourcingUrlString());
			String result = (String) resMap.get(0);
			long contentLength = (Long) resMap.get(1);
			if (contentLength > 0)
				logDataConsumption(contentLength);

			if (result != null) {
				// Unlike the bike-station poll, an empty list is not skipped. The timestamp still
				// moves on, and the table below is emptied.
				List<CrowdSourcingEvent> events = new CrowdSourcingDataParser().parseEventList(result);

				// The row is read just before writing so the other services' columns in it are
				// kept. When no row exists yet, one is inserted instead of updated.
				oRecordedTime oRTSaved = (oRecordedTime) DB.getRecordedTime();
				boolean bNoRecordedTimeInDB = (oRTSaved == null);
				if (bNoRecordedTimeInDB) {
					oRTSaved = new oRecordedTime();
				}
				SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.date_format)
						+ " : " + context.getString(R.string.timeall_format), Locale.getDefault());
				oRTSaved.setCrowdSourcingAvailability(dateFormat.format(new Date()));
				if (bNoRecordedTimeInDB)
					DB.insertRecordedTime(oRTSaved);
				else
					DB.updateRecordedTime(oRTSaved);

				// All stored events are removed first, so the table mirrors only this answer.
				DB.removeAllCrowdSourcingEvents();
				for (CrowdSourcingEvent event : events) {
					DB.insertCrowdSourcingEvent(event);
				}
				Logger.getLogger().d(TAG, events.size() + " crowd sourcing events saved");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// This is sent on every path, including a missing database or a null body, so
			// listeners reload even when nothing was stored.
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BROADCAST_CROWD_SOURCING_EVENT_UPDATE));
			stopSelf();
		}
	}
}
