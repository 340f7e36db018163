/*
 * Refreshes the locally stored parking availability list from a web service and then tells open
 * screens to reload. Each start request runs a PollTask in the background. The task skips the
 * fetch if the recorded-time row says the last refresh was too recent. Otherwise it picks the
 * occupancy or plain availability URL from a boolean resource, parses the JSON, stamps the
 * recorded time, writes the rows to a staging database inside a transaction, then copies them into
 * the main database in attached mode. When the task ends on the main thread the service stops
 * itself.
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
import fr.ixsator.android_v2.json.parser.AvailabilityHelper;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.MapProximityActivity;
import fr.ixsator.android_v2.map.MapProximityListActivity;
import fr.ixsator.android_v2.map.ParkingBikeMapActivity;
import fr.ixsator.android_v2.object.oParkingAvailability;
import fr.ixsator.android_v2.object.oRecordedTime;
import fr.ixsator.android_v2.parking.ParkingActivity;
import fr.ixsator.android_v2.sqlite.AttachedDB;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ServiceParkingAvailibility extends AService {

	private final static String TAG = ServiceParkingAvailibility.class
			.getSimpleName();
	/**
	 * The database and context are taken from the application object on each start and read by
	 * PollTask on its background thread.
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

		// Each start creates a new task. With AsyncTask's default serial executor, overlapping
		// starts run one after another, and each rechecks the interval.
		new PollTask().execute();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		this.handleIntent(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand is overridden without calling super, so the framework does not also call
		// onStart for the same request. START_NOT_STICKY means a killed service is not recreated
		// just to rerun the poll.
		this.handleIntent(intent);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private class PollTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			// if data was refreshed too recently we don't request WS
			if (ServiceParkingAvailibility.this.DB != null && ServiceParkingAvailibility.this.DB.isExist()) {
				oRecordedTime oRT = null;
				// A NullPointerException while reading the recorded time ends the poll without a
				// network request. A missing row or a missing parking timestamp lets the fetch go
				// ahead.
				try{
					oRT = (oRecordedTime) ServiceParkingAvailibility.this.DB.getRecordedTime();
				} catch (NullPointerException e1){
					return null;
				}
				if (oRT != null && oRT.getParkingAvailability() != null){
					// When Tools.isIntervalTimeRespected returns false for the stored parking
					// timestamp, called with 3 as its interval argument, the poll ends here.
					if (!Tools.isIntervalTimeRespected(oRT.getParkingAvailability(), 3)){
						return null;
					}
				}
			}

			// This point is also reached when the database is null or missing. In that case the
			// fetch still runs and its size is logged, but the store step below needs the
			// database.
			SparseArray<Object> resMap = null;
			if (G.app.getResources().getBoolean (R.bool.specific_project_occupancy_parking_activated)) {
				resMap = Http.getInformations(WsUrl
						.getOccupancyParkingAvailibilityUrlString());
			}else{
				resMap = Http.getInformations(WsUrl
						.getParkingAvailibilityUrlString());
			}
			// Http.getInformations returns the body at key 0 and its content length at key 1. Only
			// a positive length is added to the data consumption log.
			String result = (String) resMap.get(0);
			long contentLength = (Long) resMap.get(1);
			if (contentLength > 0)
				logDataConsumption(contentLength);

			if (result != null) {
				final List<oParkingAvailability> listParking = AvailabilityHelper
						.parseJsonParkingResponse(result);
				// An empty parsed list leaves the stored rows, the timestamp and the screens
				// untouched.
				if (ServiceParkingAvailibility.this.DB != null
						&& ServiceParkingAvailibility.this.DB.isExist()
						&& listParking.size() > 0) {

					// test if there is recorded time in DB
					boolean bNoRecordedTimeInDB = false;
					// The row is read again because the earlier one is scoped to the interval
					// check. A null result means the row is inserted rather than updated.
					oRecordedTime oRT = (oRecordedTime) ServiceParkingAvailibility.this.DB
							.getRecordedTime();
					if (oRT == null) {
						oRT = new oRecordedTime();
						bNoRecordedTimeInDB = true;
					}

					Date dNow = new Date();
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							ServiceParkingAvailibility.this.context
									.getString(R.string.date_format)
									+ " : "
									+ ServiceParkingAvailibility.this.context
											.getString(R.string.timeall_format),
							Locale.getDefault());
					// The stamp is formatted as date_format, a literal " : ", then timeall_format.
					// It is stored before either database write, so it advances even if a later
					// phase fails.
					oRT.setParkingAvailability(dateFormat.format(dNow));

					if (bNoRecordedTimeInDB)
						ServiceParkingAvailibility.this.DB
								.insertRecordedTime(oRT);
					else
						ServiceParkingAvailibility.this.DB
								.updateRecordedTime(oRT);

					// The timing covers both the staging write and the copy into the main
					// database.
					long start = System.currentTimeMillis();
					AttachedDB dbSec = new AttachedDB(ServiceParkingAvailibility.this.context, DB,
							ServiceParkingAvailibility.this.context.getString(R.string.db_parking_availability_name));

					// Insert data into a staging database
					AttachedDB.RunStatus rs = dbSec.runInTx(new AttachedDB.TxRunner() {
						@Override
						public Object run(SmartmovesDB mainDB,
								SmartmovesDB secondaryDB) throws Exception {
							// Every parsed row goes into the secondary database inside runInTx. An
							// exception here reaches onError, and the copy below runs only when
							// rs.success is set.
							for (oParkingAvailability oParkingAvailability : listParking) {
								secondaryDB.insertParkingAvailability(oParkingAvailability);
							}
							return null;
						}

						@Override
						public void onError(Exception originalE) {
							Logger.getLogger().e(TAG,
									"Failure writing parking availabilites",
									originalE);
						}
					});

					// Then write these changes back to the main DB.
					if (rs.success) {
						// rs is reassigned, so the timing log below appears only when both phases
						// report success.
						rs = dbSec.runInAttachedMode(new AttachedDB.AttachedModeRunner() {
							@Override
							public Object run(SmartmovesDB mainDB,
									SmartmovesDB secondaryDB,
									String secondaryDBid) throws Exception {
								// The main table is emptied and then refilled from the database
								// identified by secondaryDBid, so the main copy is replaced rather
								// than merged.
								mainDB.removeAllParkingAvailabilities();
								mainDB.insertParkingAvailabilitiesFromAnotherDatabase(secondaryDBid);
								return null;
							}

							@Override
							public void onError(Exception originalE) {
								Logger.getLogger()
										.e(TAG,
												"Failure writing parking availabilites back to main db",
												originalE);
							}
						});
					}

					if (rs.success) {
						long stop = System.currentTimeMillis();
						Logger.getLogger().d(TAG, "Parkings availabilities saved'' in " + (stop - start) + " ms");
					}

					// Each screen registered in G is refreshed only while the app is in the
					// foreground. This runs for any non-empty list, whether or not the database
					// phases succeeded.
					ParkingActivity actParking = (ParkingActivity) G
							.get(ParkingActivity.class.getName());
					if (actParking != null && G.app.isForeground) {
						actParking.refreshData();
					}

					MapProximityActivity actMapProximity = (MapProximityActivity) G
							.get(MapProximityActivity.class.getName());
					if (actMapProximity != null && G.app.isForeground) {
						actMapProximity.refreshData();
					}

					MapProximityListActivity actMapProximityList = (MapProximityListActivity) G
							.get(MapProximityListActivity.class.getName());
					if (actMapProximityList != null && G.app.isForeground) {
						actMapProximityList.refreshData();
					}

					// This screen is looked up with G.getInsensitive by simple class name; the
					// others use the full class name with G.get.
					ParkingBikeMapActivity actParkingBikeMap = (ParkingBikeMapActivity) G
							.getInsensitive(ParkingBikeMapActivity.class
									.getSimpleName());
					if (actParkingBikeMap != null && G.app.isForeground) {
						actParkingBikeMap.refreshData();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread after every return from doInBackground, early returns
			// included. stopSelf without a start id stops the service whichever start launched
			// this task.
			stopSelf();
		}
	}

}
