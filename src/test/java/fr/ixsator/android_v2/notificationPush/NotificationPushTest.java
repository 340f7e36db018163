/*
 * Robolectric tests for push-notification subscription, run against the push server. Each test
 * opens the home screen through AppRunner and waits until the stored user has a device id. It then
 * asks the server for the alerts registered under that id. Changing a favourite does not update
 * the server by itself: the test first runs the alert service the app started, and only then reads
 * the alerts back.
 */
package fr.ixsator.android_v2.notificationPush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import fr.ixsator.android_v2.AppRunner;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.http.rest.request.GetAlertBodyRequest;
import fr.ixsator.android_v2.http.rest.response.xmlResponse.GetAlertResponse;
import fr.ixsator.android_v2.object.oFavoriteLine;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oUser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationPushTest
{
	/** The home screen once it has subscribed the device: the device id is stored when the server accepted it. */
	private static Activity subscribedHome() throws Exception
	{
		Activity home = AppRunner.home();
		// Polls until the id is set, because the subscription finishes asynchronously; without
		// this wait, serverAlerts could send a null device id.
		AppRunner.waitFor(() -> G.app.getUser_2().getDeviceId() != null);
		return home;
	}

	/** The alerts the push server holds for this device, as "line/direction". */
	private static List<String> serverAlerts() throws Exception
	{
		GetAlertBodyRequest request = new GetAlertBodyRequest();
		request.setDeviceId(G.app.getUser_2().getDeviceId());
		GetAlertResponse response = G.getNotificationPushRestApiXML().getAlerts(request);
		List<String> alerts = new ArrayList<String>();
		// A null alert list gives an empty result, so a device with no alerts reads as [] either
		// way.
		if (response.alerts != null)
			for (GetAlertResponse.Alert alert : response.alerts)
				alerts.add(alert.lineId + "/" + alert.direction);
		return alerts;
	}

	/** Runs the alert service the app started, as Android does: until it stops itself, then destroys it. */
	private static void runAlertService() throws Exception
	{
		ManageNotificationAlertService service = AppRunner.runService(ManageNotificationAlertService.class);
		AppRunner.waitFor(() -> shadowOf(service).isStoppedBySelf());
		service.onDestroy();
	}

	@Test
	public void homeSubscribesTheDeviceToPushNotifications() throws Exception
	{
		subscribedHome();
		assertTrue(G.app.getUser_2().getDeviceId().length() > 0);
		assertEquals(0, serverAlerts().size());
	}

	@Test
	public void aFavouriteLineOfAMemberGetsAlertsInBothDirections() throws Exception
	{
		Activity home = subscribedHome();
		oUser user = G.app.getUser_2();
		// Gives the user member details and saves them through updateUser, so the favourite added
		// next belongs to a member, as the test name states.
		user.setMail("membre@itinisere.test");
		user.setAbnId(1001);
		user.setAdd(1);
		G.app.updateUser(user);

		oFavoriteLine favorite = new oFavoriteLine((oLine) G.app.getDB().getLine(1));
		favorite.insertFavoriteWithToast(home, G.app.getDB());
		runAlertService();
		assertEquals("[1/1, 1/2]", serverAlerts().toString());

		favorite.removeFavoriteWithToast(home, G.app.getDB());
		runAlertService();
		// Removing the favourite and running the service again leaves the server with no alert for
		// this device.
		assertEquals("[]", serverAlerts().toString());
	}
}
