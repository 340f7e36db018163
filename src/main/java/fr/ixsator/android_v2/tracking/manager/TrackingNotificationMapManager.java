package fr.ixsator.android_v2.tracking.manager;

import fr.ixsator.android_v2.object.oTrackingNotification;

/**
 * Screen that shows the tracking notifications of the followed journey (fed by
 * TrackingNotificationReceiver).
 */
public interface TrackingNotificationMapManager {

	void displayTrackingNotificationOnMap(oTrackingNotification trackingNotification);

	void displayErrorsDependingTrackingNotification();
}
