package fr.ixsator.android_v2.api.services;

import android.os.Bundle;

/**
 * Told by the GPS service (ServiceGpsLogger) of new positions and of GPS state changes.
 */
public interface IServiceGpsCallback extends IServiceCallback
{
	/**
	 * A new position was stored (read it with G.app.getLastPosition()).
	 */
	void refreshPosition();

	void onProviderDisabled(String provider);

	void onProviderEnabled(String provider);

	void onStatusChanged(String provider, int status, Bundle extras);

	/**
	 * @param started true when the GPS listens
	 * @param event   GpsStatus event
	 */
	void onGpsStatusChanged(boolean started, int event);
}
