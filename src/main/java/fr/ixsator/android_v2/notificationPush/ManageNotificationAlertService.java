/*
 * Runs on the IntentService worker thread. It reads the action and line id from the intent and
 * checks that the stored user has a device id and that the line id is positive. It then sends one
 * add or delete request per direction row the database lists for that line, through the
 * push-notification REST API. Each direction is sent in its own try block, so a failing request is
 * logged and the remaining directions are still tried.
 */
package fr.ixsator.android_v2.notificationPush;

import android.app.IntentService;
import android.content.Intent;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.http.rest.api.RetrofitRestApi;
import fr.ixsator.android_v2.http.rest.request.AddAlertBodyRequest;
import fr.ixsator.android_v2.http.rest.request.DeleteAlertBodyRequest;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oUser;

/**
 * Adds (extra "AlertHelper" = 1) or removes (2) the push alerts of a line (extra
 * "intentLineId"), in every direction of the line, for this device.
 */
public class ManageNotificationAlertService extends IntentService
{
	private static final String TAG = ManageNotificationAlertService.class.getSimpleName();

	public static final int ADD_ALERT = 1;
	public static final int DELETE_ALERT = 2;

	public ManageNotificationAlertService()
	{
		// TAG is also the name the IntentService gives its worker thread.
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent == null)
			return;
		int action = intent.getIntExtra("AlertHelper", 0);
		int lineId = intent.getIntExtra("intentLineId", 0);
		oUser user = G.app.getUser_2();
		// A missing extra reads as 0, so an intent without a line id stops here; the action value
		// itself is not checked here.
		if (user == null || user.getDeviceId() == null || user.getDeviceId().length() == 0 || lineId <= 0)
		{
			Logger.getLogger().d(TAG, "No device id or line, alert " + action + " not sent");
			return;
		}

		RetrofitRestApi api = G.getNotificationPushRestApiXML();
		// For a line with two direction rows, an add sends two requests that differ only by
		// direction; a line with no rows sends nothing. An action other than 1 or 2 walks the rows
		// without sending anything.
		for (oLineSens sens : G.app.getDB().getLineSensAsList(lineId))
		{
			try
			{
				if (action == ADD_ALERT)
				{
					AddAlertBodyRequest request = new AddAlertBodyRequest();
					request.setDeviceId(user.getDeviceId());
					request.setLineId(lineId);
					request.setDirection(sens.getSens());
					api.addAlerts(request);
				}
				else if (action == DELETE_ALERT)
				{
					DeleteAlertBodyRequest request = new DeleteAlertBodyRequest();
					request.setDeviceId(user.getDeviceId());
					request.setLineId(lineId);
					request.setDirection(sens.getSens());
					api.deleteAlert(request);
				}
			}
			catch (Exception e)
			{
				Logger.getLogger().e(TAG, "Alert " + action + " failed for line " + lineId + " direction " + sens.getSens(), e);
			}
		}
	}
}
