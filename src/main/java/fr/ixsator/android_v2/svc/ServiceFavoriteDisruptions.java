/*
 * Polls the member's favourite-line disruptions in the background, once for each start. A start
 * stores the database and app context in fields, then launches a PollTask. The task stops early
 * when there is no database or no member, or when the last saved poll stamp fails the interval
 * check. Otherwise it fetches and parses the disruptions, saves a new stamp and notifies each
 * disruption id not yet in the history. When the task ends, the service stops itself.
 */
package fr.ixsator.android_v2.svc;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.SparseArray;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.disruptions.DisruptionsMyAlertsActivity;
import fr.ixsator.android_v2.json.Http;
import fr.ixsator.android_v2.json.parser.DisruptionDataParser;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oDisruption;
import fr.ixsator.android_v2.object.oRecordedTime;
import fr.ixsator.android_v2.settings.Settings;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.NotificationTool;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Background service that asks, once per start, for the disruptions on the member's favourite
 * lines. Each disruption not notified before raises a notification opening the member's alerts,
 * and is then recorded in the NotificationDisruptionHistory table.
 */
public class ServiceFavoriteDisruptions extends AService {

	private final static String TAG = ServiceFavoriteDisruptions.class.getSimpleName();
	/**
	 * Notification id and PendingIntent request code, apart from the tracking ones (30, 40 / 20).
	 */
	private final static int NOTIFICATION_ID = 50;
	private final static int NOTIFICATION_REQUEST_CODE = 21;

	/**
	 * Set by handleIntent before the task is launched, then read by the task on its worker thread
	 * and by notifyDisruption.
	 */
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
		// With START_NOT_STICKY the system does not recreate the service after killing it, so the
		// next poll waits for a new start.
		return START_NOT_STICKY;
	}

	/**
	 * Each start launches its own PollTask, with no check for one that is already running.
	 */
	private void handleIntent(Intent intent) {
		this.DB = G.app.getDB();
		this.context = G.app.context;
		new PollTask().execute();
	}

	private class PollTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Favourites are kept per member: nothing to ask without an account.
			if (DB == null || !DB.isExist() || G.app.getUser_2() == null) {
				return null;
			}

			// if data was refreshed too recently we don't request WS
			try {
				// The first poll has no row or no stamp, so it always reaches the request. Any
				// NullPointerException in this check ends the poll without a request.
				oRecordedTime oRT = (oRecordedTime) DB.getRecordedTime();
				if (oRT != null && oRT.getFavoriteDisruptionAvailability() != null
						&& !Tools.isIntervalTimeRespected(oRT.getFavoriteDisruptionAvailability(), 6)) {
					return null;
				}
			} catch (NullPointerException e1) {
				return null;
			}

			// Slot 0 of the result holds the body text, which may be null. Slot 1 holds the byte
			// count as a Long, which is logged only when it is positive.
			SparseArray<Object> resMap = Http.getInformations(WsUrl.getServiceFavoriteDisruptionUrl());
			String result = (String) resMap.get(0);
			long contentLength = (Long) resMap.get(1);
			if (contentLength > 0)
				logDataConsumption(contentLength);

			DisruptionDataParser parser = new DisruptionDataParser();
			// The stamp and the notifications change only when a body arrived and the parser
			// accepted it. After a failure the old stamp stays, so the next start asks again.
			if (result != null && parser.parse(result)) {
				oRecordedTime oRTSaved = (oRecordedTime) DB.getRecordedTime();
				boolean bNoRecordedTimeInDB = (oRTSaved == null);
				if (bNoRecordedTimeInDB) {
					oRTSaved = new oRecordedTime();
				}
				// The string built here is the one the interval check above reads back on the next
				// start.
				SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.date_format)
						+ " : " + context.getString(R.string.timeall_format), Locale.getDefault());
				oRTSaved.setFavoriteDisruptionAvailability(dateFormat.format(new Date()));
				if (bNoRecordedTimeInDB)
					DB.insertRecordedTime(oRTSaved);
				else
					DB.updateRecordedTime(oRTSaved);

				for (oDisruption disruption : parser.getDisruptions()) {
					// The id is recorded before the notification is sent. An id already seen in an
					// earlier poll is skipped, and so is a second copy of an id within the same
					// response.
					if (!DB.existsNotificationDisruptionHistory(disruption.getId())) {
						DB.insertNotificationDisruptionHistory(disruption.getId());
						notifyDisruption(disruption);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread once the poll ends, whatever its outcome.
			stopSelf();
		}
	}

	/**
	 * Nothing is shown when notifications are turned off in the settings; the disruption still
	 * counts as notified.
	 */
	private void notifyDisruption(oDisruption disruption) {
		if (!Settings.areNotificationsEnabled(context)) {
			return;
		}
		Logger.getLogger().d(TAG, "Notify disruption " + disruption.getId());

		// The intent is raised from a service rather than an activity, so the alerts screen is
		// opened in a new task.
		Intent intent = Tools.createIntentByPackage(context, DisruptionsMyAlertsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String title = context.getString(R.string.disruption__alert);
		// Uses the same drawable for the large and small icons. The description is turned from
		// HTML into plain text, and sound follows the user's setting.
		new NotificationTool(context).launchNotificationLargeAndSmallIconAndReceiver(intent, NOTIFICATION_REQUEST_CODE, NOTIFICATION_ID,
				R.drawable.settings_default_notifications_drawable, R.drawable.settings_default_notifications_drawable,
				title, disruption.getName(), Tools.html2text(disruption.getDescription()), System.currentTimeMillis(),
				Settings.areNotificationsSoundsEnabled(context));
	}
}
