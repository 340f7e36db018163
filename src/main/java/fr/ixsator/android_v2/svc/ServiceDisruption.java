/*
 * Each start runs one PollTask, unless the stored disruption timestamp is still within its
 * interval. The task downloads and logs the disruption answer. When the parser accepts it, the
 * task stamps the disruption column of the shared recorded-time row and hands the parsed
 * disruptions, lines and stops to DisruptionsHelper. onPostExecute broadcasts and stops the
 * service on every path.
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
import fr.ixsator.android_v2.disruptions.DisruptionsHelper;
import fr.ixsator.android_v2.json.Http;
import fr.ixsator.android_v2.json.parser.DisruptionDataParser;
import fr.ixsator.android_v2.object.oRecordedTime;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Background service that fetches the public transport disruptions once per start, replaces the
 * stored disruptions (with their lines and stops) and broadcasts an update.
 */
public class ServiceDisruption extends AService {

	/**
	 * Local broadcast action sent after every poll.
	 */
	public final static String BROADCAST_DISRUPTION_UPDATE = "BROADCAST_DISRUPTION_UPDATE";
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
		// START_NOT_STICKY means no restart after a kill.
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
				// Only an existing disruption timestamp can skip the request, with 4 passed as the
				// interval. A NullPointerException during the check also ends the poll without a
				// request.
				oRecordedTime oRT = (oRecordedTime) DB.getRecordedTime();
				if (oRT != null && oRT.getDisruptionAvailability() != null
						&& !Tools.isIntervalTimeRespected(oRT.getDisruptionAvailability(), 4)) {
					return null;
				}
			} catch (NullPointerException e1) {
				return null;
			}

			SparseArray<Object> resMap = Http.getInformations(WsUrl.getServiceDisruptionUrl());
			// Key 0 holds the body and key 1 the downloaded byte count. Only a positive count is
			// logged.
			String result = (String) resMap.get(0);
			long contentLength = (Long) resMap.get(1);
			if (contentLength > 0)
				logDataConsumption(contentLength);

			if (result != null) {
				DisruptionDataParser parser = new DisruptionDataParser();
				// A readable answer with no disruption empties the tables: nothing is disrupted
				// any more.
				if (parser.parse(result)) {
					// The row is read again just before writing so the other services' timestamp
					// columns survive. A missing row is inserted instead.
					oRecordedTime oRTSaved = (oRecordedTime) DB.getRecordedTime();
					boolean bNoRecordedTimeInDB = (oRTSaved == null);
					if (bNoRecordedTimeInDB) {
						oRTSaved = new oRecordedTime();
					}
					SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.date_format)
							+ " : " + context.getString(R.string.timeall_format), Locale.getDefault());
					oRTSaved.setDisruptionAvailability(dateFormat.format(new Date()));
					if (bNoRecordedTimeInDB)
						DB.insertRecordedTime(oRTSaved);
					else
						DB.updateRecordedTime(oRTSaved);

					// The three lists all come from the same successful parse call above, so the
					// getters are used only after parse has returned true.
					DisruptionsHelper.getSharedHelper().updateDisruptions(context,
							parser.getDisruptions(), parser.getDisruptionLines(), parser.getDisruptionStops());
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// This runs on the main thread after every outcome, including a skipped poll, so
			// listeners are notified each time.
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BROADCAST_DISRUPTION_UPDATE));
			stopSelf();
		}
	}
}
