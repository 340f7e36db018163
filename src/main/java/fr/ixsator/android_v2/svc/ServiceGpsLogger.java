package fr.ixsator.android_v2.svc;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import fr.ixsator.android_v2.api.services.IServiceCallback;
import fr.ixsator.android_v2.api.services.IServiceGpsCallback;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oState;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.util.ArrayList;
import java.util.List;

/**
 * GPS logger started by ServiceMain. It listens to the GPS and network providers at the interval
 * given in milliseconds (extra "minTime" or setMinTimeMillis), saves every fix through
 * G.app.savePosition and tells the registered IServiceGpsCallback screens. It keeps the gps field
 * of the State row (1 when the GPS provider is on, else 0), which the screens read.
 */
public class ServiceGpsLogger extends Service implements LocationListener
{
	private static final String TAG = ServiceGpsLogger.class.getSimpleName();

	public static final String EXTRA_MIN_TIME = "minTime";

	private static long minTimeMillis = 30000;

	private LocationManager locationManager = null;
	/**
	 * Interval the listener is registered with; -1 while not registered.
	 */
	private long registeredMinTime = -1;

	public static void setMinTimeMillis(long minTime)
	{
		minTimeMillis = minTime;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null && intent.hasExtra(EXTRA_MIN_TIME))
		{
			minTimeMillis = intent.getLongExtra(EXTRA_MIN_TIME, minTimeMillis);
		}

		if (locationManager == null)
		{
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}

		// A start with the same interval keeps the current registration.
		if (registeredMinTime != minTimeMillis)
		{
			boolean wasRegistered = registeredMinTime >= 0;
			requestUpdates();
			if (!wasRegistered && registeredMinTime >= 0)
			{
				notifyGpsStatus(true, GpsStatus.GPS_EVENT_STARTED);
			}
		}
		saveGpsState();

		return START_STICKY;
	}

	private void requestUpdates()
	{
		locationManager.removeUpdates(this);
		registeredMinTime = -1;
		try
		{
			List<String> providers = locationManager.getAllProviders();
			if (providers.contains(LocationManager.GPS_PROVIDER))
			{
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeMillis, 0, this);
				registeredMinTime = minTimeMillis;
			}
			if (providers.contains(LocationManager.NETWORK_PROVIDER))
			{
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTimeMillis, 0, this);
				registeredMinTime = minTimeMillis;
			}
			Logger.getLogger().d(TAG, "Location updates every " + minTimeMillis + " ms");
		}
		catch (SecurityException e)
		{
			Logger.getLogger().e(TAG, "Location permission not granted", e);
		}
	}

	@Override
	public void onDestroy()
	{
		if (locationManager != null)
		{
			locationManager.removeUpdates(this);
		}
		if (registeredMinTime >= 0)
		{
			registeredMinTime = -1;
			notifyGpsStatus(false, GpsStatus.GPS_EVENT_STOPPED);
		}
		super.onDestroy();
	}

	private void saveGpsState()
	{
		SmartmovesDB DB = G.app.getDB();
		oState state = DB != null && DB.isExist() ? (oState) DB.getState() : null;
		int gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? 1 : 0;
		if (state != null && state.getGps() != gps)
		{
			state.setGps(gps);
			DB.updateState(state);
		}
	}

	/**
	 * Copy of the registered GPS callbacks, so a screen may unregister itself while being called.
	 */
	private List<IServiceGpsCallback> getGpsCallbacks()
	{
		List<IServiceGpsCallback> gpsCallbacks = new ArrayList<IServiceGpsCallback>();
		for (IServiceCallback callback : new ArrayList<IServiceCallback>(G.getServicesCallbacks()))
		{
			if (callback instanceof IServiceGpsCallback)
			{
				gpsCallbacks.add((IServiceGpsCallback) callback);
			}
		}
		return gpsCallbacks;
	}

	private void notifyGpsStatus(boolean started, int event)
	{
		for (IServiceGpsCallback callback : getGpsCallbacks())
		{
			callback.onGpsStatusChanged(started, event);
		}
	}

	@Override
	public void onLocationChanged(Location location)
	{
		if (location == null)
		{
			return;
		}
		G.app.savePosition(location);
		for (IServiceGpsCallback callback : getGpsCallbacks())
		{
			callback.refreshPosition();
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
		for (IServiceGpsCallback callback : getGpsCallbacks())
		{
			callback.onStatusChanged(provider, status, extras);
		}
	}

	@Override
	public void onProviderEnabled(String provider)
	{
		saveGpsState();
		for (IServiceGpsCallback callback : getGpsCallbacks())
		{
			callback.onProviderEnabled(provider);
		}
	}

	@Override
	public void onProviderDisabled(String provider)
	{
		saveGpsState();
		for (IServiceGpsCallback callback : getGpsCallbacks())
		{
			callback.onProviderDisabled(provider);
		}
	}
}
