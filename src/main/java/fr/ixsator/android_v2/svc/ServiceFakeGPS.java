/*
 * A start carrying a detailed journey id loads that journey's points from the database, and a
 * main-thread Handler replays them. moveRunnable publishes one point and reposts itself after
 * intervalMs, then stops the service once the list is used up. A new start cancels the pending
 * replay and begins again at the first point. onDestroy removes any pending post. Each point
 * reaches the app as a synthetic Location plus calls to the GPS callbacks.
 */
package fr.ixsator.android_v2.svc;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;

import com.google.android.gms.maps.model.LatLng;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.services.IServiceCallback;
import fr.ixsator.android_v2.api.services.IServiceGpsCallback;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.geometry.GeometryTranslator;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oJourneyDetailedStep;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Journey simulation for testing the tracking: while a journey is tracked, it walks the points of
 * its steps (start, geometry, end) and feeds one every R.integer.tracking_fake_gps_interval
 * seconds to the app as if the GPS had reported it (G.app.savePosition and the registered GPS
 * callbacks). It only runs when R.bool.tracking_fake_gps_enabled is set.
 */
public class ServiceFakeGPS extends Service {

	private static final String TAG = ServiceFakeGPS.class.getSimpleName();

	public static final String EXTRA_JOURNEY_DETAILED_ID = "journeydetailed_id";

	/**
	 * The Handler is created when the service is instantiated on the main thread, so moveRunnable
	 * and publish run there.
	 */
	private final Handler handler = new Handler();
	private final List<LatLng> points = new ArrayList<LatLng>();
	private int nextPoint = 0;
	/**
	 * This is overwritten from the resource on each start, before the first post.
	 */
	private long intervalMs = 5000;

	private final Runnable moveRunnable = new Runnable() {
		@Override
		public void run() {
			// With three points, the runnable publishes them at 0, intervalMs and twice
			// intervalMs. On its fourth run it stops the service.
			if (nextPoint < points.size()) {
				publish(points.get(nextPoint++));
				handler.postDelayed(this, intervalMs);
			} else {
				Logger.getLogger().d(TAG, "End of the simulated journey");
				stopSelf();
			}
		}
	};

	/**
	 * Starts the simulation of the given detailed journey (replacing any running one), when the
	 * simulation is enabled.
	 */
	public static void startJourneySimulation(int journeyDetailedId) {
		if (!G.app.context.getResources().getBoolean(R.bool.tracking_fake_gps_enabled)) {
			return;
		}
		Intent intent = new Intent(G.app.context, ServiceFakeGPS.class);
		intent.putExtra(EXTRA_JOURNEY_DETAILED_ID, journeyDetailedId);
		// If the service is already running, this delivers a new onStartCommand, which replaces
		// the current replay.
		G.app.context.startService(intent);
	}

	public static void stopJourneySimulation() {
		G.app.context.stopService(new Intent(G.app.context, ServiceFakeGPS.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancelling and resetting before loading ensures two starts never leave two chains of
		// posts running.
		handler.removeCallbacks(moveRunnable);
		points.clear();
		nextPoint = 0;
		// The resource is in seconds, so a value of 5 gives 5000 ms.
		intervalMs = 1000L * getResources().getInteger(R.integer.tracking_fake_gps_interval);
		// A missing extra gives journey id 0. A null intent leaves the list empty, so the first
		// run stops the service at once.
		if (intent != null) {
			loadPoints(intent.getIntExtra(EXTRA_JOURNEY_DETAILED_ID, 0));
		}
		Logger.getLogger().d(TAG, "Simulating " + points.size() + " positions");
		handler.post(moveRunnable);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(moveRunnable);
		super.onDestroy();
	}

	private void loadPoints(int journeyDetailedId) {
		SmartmovesDB DB = G.app.getDB();
		GeometryTranslator geometryTranslator = new GeometryTranslator();
		Cursor cSections = DB.getJourneysDetailedSectionByJourneyDetailed(journeyDetailedId);
		if (cSections == null) {
			return;
		}
		if (cSections.moveToFirst()) {
			do {
				oJourneyDetailedSection section = DB.buildJourneyDetailedSectionFromCursor(cSections);
				Cursor cSteps = DB.getJourneysDetailedStepByJourneyDetailedSection(section.getId());
				if (cSteps != null) {
					if (cSteps.moveToFirst()) {
						do {
							oJourneyDetailedStep step = DB.buildJourneyDetailedStepFromCursor(cSteps);
							addPoint(step.getStartLatitude(), step.getStartLongitude());
							// Each step adds its start, every point of its geometry route, then
							// its end, in the cursor order of sections and steps.
							points.addAll(geometryTranslator.fromString(step.getGeometry()).getGeometryRoute());
							addPoint(step.getEndLatitude(), step.getEndLongitude());
						} while (cSteps.moveToNext());
					}
					cSteps.close();
				}
			} while (cSections.moveToNext());
		}
		cSections.close();
	}

	private void addPoint(String latitude, String longitude) {
		if (latitude != null && longitude != null && latitude.length() > 0 && longitude.length() > 0) {
			try {
				// A point that fails to convert is logged and skipped, so the rest of the journey
				// still loads.
				points.add(Tools.getLatLng(latitude, longitude));
			} catch (RuntimeException e) {
				Logger.getLogger().d(TAG, "Ignoring point " + latitude + "," + longitude);
			}
		}
	}

	private void publish(LatLng point) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(point.latitude);
		location.setLongitude(point.longitude);
		// Each point is reported as a GPS fix with 5 m accuracy and the current time.
		location.setAccuracy(5f);
		location.setTime(System.currentTimeMillis());
		G.app.savePosition(location);
		// The loop iterates over a copy, so a callback added or removed during refreshPosition
		// does not disturb it.
		for (IServiceCallback callback : new ArrayList<IServiceCallback>(G.getServicesCallbacks())) {
			if (callback instanceof IServiceGpsCallback) {
				((IServiceGpsCallback) callback).refreshPosition();
			}
		}
	}
}
