/*
 * Each start stores the database and app context in fields and runs one PollTask. The task skips
 * the request while the bike-station timestamp is still within its interval. Otherwise it
 * downloads and logs the availabilities, rewrites their table and the shared recorded-time row,
 * and refreshes the two screens. onPostExecute then stops the service.
 */
package fr.ixsator.android_v2.svc;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.SparseArray;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.bikestation.BikeStationActivity;
import fr.ixsator.android_v2.json.Http;
import fr.ixsator.android_v2.json.parser.AvailabilityHelper;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.ParkingBikeMapActivity;
import fr.ixsator.android_v2.object.oBikeStationAvailability;
import fr.ixsator.android_v2.object.oRecordedTime;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Background service that runs one bike-station availability poll per start, replaces the stored
 * availabilities, refreshes an open bike station list and parking and bike map and then stops
 * itself.
 */
public class ServiceBikeStationAvailibility extends AService {

	private final static String TAG = ServiceBikeStationAvailibility.class.getSimpleName();
	/**
	 * Set on every start, before the task that reads them is created.
	 */
	private SmartmovesDB DB;
	private Context context;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void handleIntent(Intent intent) {
		this.DB = G.app.getDB();
		this.context = G.app.context;
		new PollTask().execute();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		this.handleIntent(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		this.handleIntent(intent);
		// Because super is not called, the framework does not also deliver this start to onStart.
		// START_NOT_STICKY means the service is not recreated after a kill until the next explicit
		// start.
		return START_NOT_STICKY;
	}

	private class PollTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			if (DB == null || !DB.isExist()) {
				return null;
			}

			// if data was refreshed too recently we don't request WS
			oRecordedTime oRT;
			try {
				// A NullPointerException while reading the timestamp row is handled like an
				// unusable database, so no request is made.
				oRT = (oRecordedTime) DB.getRecordedTime();
			} catch (NullPointerException e1) {
				return null;
			}
			// Only an existing bike-station timestamp can block the poll, with 2 passed as the
			// interval. With no row or a null column, the request always goes out.
			if (oRT != null && oRT.getBikeStationAvailability() != null
					&& !Tools.isIntervalTimeRespected(oRT.getBikeStationAvailability(), 2)) {
				return null;
			}

			SparseArray<Object> resMap = Http.getInformations(WsUrl.getBikeStationAvailibilityUrlString());
			// Http.getInformations puts the body under key 0 and the downloaded byte count under
			// key 1. A zero count is not logged, and a null body ends the poll.
			String result = (String) resMap.get(0);
			long contentLength = (Long) resMap.get(1);
			if (contentLength > 0)
				logDataConsumption(contentLength);

			if (result != null) {
				List<oBikeStationAvailability> listBikeStation = AvailabilityHelper.parseJsonBikeStationResponse(result);
				// An empty answer keeps the previous data and timestamp.
				if (listBikeStation.size() > 0) {
					// Read again, other services may have written the row meanwhile.
					oRT = (oRecordedTime) DB.getRecordedTime();
					// The other services keep their own timestamp columns in this row, so it is
					// updated when it exists and inserted only when it is missing.
					boolean bNoRecordedTimeInDB = (oRT == null);
					if (bNoRecordedTimeInDB) {
						oRT = new oRecordedTime();
					}
					SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.date_format)
							+ " : " + context.getString(R.string.timeall_format), Locale.getDefault());
					oRT.setBikeStationAvailability(dateFormat.format(new Date()));
					if (bNoRecordedTimeInDB)
						DB.insertRecordedTime(oRT);
					else
						DB.updateRecordedTime(oRT);

					// Deleting before inserting makes the table hold only this answer's stations,
					// not a mix with the previous poll.
					DB.removeAllBikeStationAvailabilities();
					for (oBikeStationAvailability bikeStationAvailability : listBikeStation) {
						DB.insertBikeStationAvailability(bikeStationAvailability);
					}
					Logger.getLogger().d(TAG, listBikeStation.size() + " bike station availabilities saved");

					BikeStationActivity actBikeStation = (BikeStationActivity) G.get(BikeStationActivity.class.getName());
					// Each screen is refreshed only when it is registered in G and the app is in
					// the foreground. The list screen is looked up by its full class name, the map
					// screen by its simple name.
					if (actBikeStation != null && G.app.isForeground) {
						actBikeStation.refreshData();
					}

					ParkingBikeMapActivity actParkingBikeMap = (ParkingBikeMapActivity) G
							.getInsensitive(ParkingBikeMapActivity.class.getSimpleName());
					if (actParkingBikeMap != null && G.app.isForeground) {
						actParkingBikeMap.refreshData();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// This runs on the main thread after every path through doInBackground, early returns
			// included, so each start ends with the service stopped.
			stopSelf();
		}
	}
}
