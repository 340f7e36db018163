package fr.ixsator.android_v2.itinisere.map;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.api.services.IServiceGpsCallback;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.map.ProximityLayerType;
import fr.ixsator.android_v2.map.SmartmovesMapActivity;
import fr.ixsator.android_v2.maptool.CustomMarker;
import fr.ixsator.android_v2.maptool.MarkerItem;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.settings.SettingsManager;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.ODSelectionWSHelper;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

@SuppressLint({ "InflateParams", "DefaultLocale", "HandlerLeak" })
public class MapProximityActivity extends SmartmovesMapActivity implements OnMapReadyCallback, ODSelectionWSHelper.Delegate, ActionBar.OnNavigationListener, SelectRunnableCallback,
		IServiceGpsCallback {

	private final static String TAG = MapProximityActivity.class.getSimpleName();

	private PlaceStreetOnLongTouch placeStreetOnLongTouchListener;
	private SeekBar sb_distance;
	// -1 turns off the distance filter in the manage methods.
	private int mSeekBarProgress;
	private static Activity activity;
	// Static, so the tracking flag is shared by every instance of this activity.
	private static boolean bTracked = false;

	// Region de l'écran
	private int maxLatitude;
	private int maxLongitude;
	private int minLatitude;
	private int minLongitude;

	// Animation de zoom différée
	private final Runnable scheduledZoomAnim;

	// Liste des marqueurs affichés sur la map
	private ArrayList<MarkerItem> listMarkerItems = new ArrayList<MarkerItem>();

	// Liste des points
	private Set<Integer> listStopPoints = new HashSet<Integer>();

	// Liste des places
	private Set<Integer> listPlaces = new HashSet<Integer>();

	// Liste des bikeStations
	private Set<Integer> listBikeStations = new HashSet<Integer>();

	// Liste des parkings
	private Set<Integer> listParkings = new HashSet<Integer>();

	// Base de données de l'application
	private SmartmovesDB DB = null;

	private Context context;

	// Repository to retrieve images, etc ...
	private Resources mResources;

	private IMapProximityItem selectedItem = null;

	private boolean bMessageDisplayed;
	private Crouton crouton_loading;
	private View crouton_loading_view;

	// Used as the distance origin only while bTracked is set.
	private IMapProximityItem trackedItem;

	private void manageBikeStationsInMap(Set<ProximityLayerType> bikeLayers) {

		Logger.getLogger().d(this.getClass().getSimpleName(), "manageBikeStationsInMap()");

		// get new bikeStations
		Cursor cBikeStations = null;
		// With no bike layers no query is made, the new list stays empty, and every bike station
		// marker is removed.
		if (bikeLayers.size() > 0) {
			// Bounds are kept as integer microdegrees, so dividing by 1e6 gives degrees (45188000
			// becomes 45.188). Sorting with min and max keeps the query valid even if the two
			// corners were stored swapped.
			double minLat = Math.min(minLatitude, maxLatitude) / 1e6;
			double maxLat = Math.max(minLatitude, maxLatitude) / 1e6;
			double minLong = Math.min(minLongitude, maxLongitude) / 1e6;
			double maxLong = Math.max(minLongitude, maxLongitude) / 1e6;
			String catIn = "";
			String catEx = "";
			for (ProximityLayerType layerType : bikeLayers) {
				if (layerType.isTargetCatExclusive()) {
					// Categories are joined into a comma list: layers with target cats 3 and 7
					// give "3,7". Exclusive layers go to catEx, the others to catIn.
					catEx += (catEx.isEmpty() ? "" : ",") + layerType.getTargetCat();
				} else {
					catIn += (catIn.isEmpty() ? "" : ",") + layerType.getTargetCat();
				}
			}
			cBikeStations = DB.getBikeStationAvailabilitiesAndPlaces(catIn, catEx, minLat, maxLat, minLong, maxLong);
		}

		ArrayList<Integer> listNewBikeStations = new ArrayList<Integer>();

		oPosition positionUser = getUserPosition();
		Location locationUser = new Location("");

		// While tracking an item that has coordinates, distances are measured from that item
		// instead of from the user position.
		if (bTracked && trackedItem != null && trackedItem.getLatitude() != null && trackedItem.getLongitude() != null) {
			locationUser.setLatitude(Double.parseDouble(trackedItem.getLatitude()));
			locationUser.setLongitude(Double.parseDouble(trackedItem.getLongitude()));
		} else if (positionUser != null) {
			locationUser.setLatitude(positionUser.getLatitude());
			locationUser.setLongitude(positionUser.getLongitude());
		}

		if (cBikeStations != null && cBikeStations.moveToFirst()) {
			// get distance for filtering
			int selectedDistance = sb_distance.getProgress() * 10;

			// to fix bug on disabled seekbar
			if (this.mSeekBarProgress == -1) {
				// A stored progress of -1 means the distance filter is off, so every item in the
				// visible bounds passes.
				selectedDistance = Integer.MAX_VALUE;
			}

			do {
				oBikeStation objBikeStation = DB.buildBikeStationFromCursor(cBikeStations);

				// -1 marks an unknown distance, and the distance check below rejects it, so
				// without a user position no station is kept.
				int distance = -1;
				objBikeStation.setDistance(distance);
				if (positionUser != null && objBikeStation.getLatitude() != null && objBikeStation.getLongitude() != null) {
					Location locationBikeStation = new Location("");
					locationBikeStation.setLatitude(Double.parseDouble(objBikeStation.getLatitude()));
					locationBikeStation.setLongitude(Double.parseDouble(objBikeStation.getLongitude()));
					distance = (int) locationBikeStation.distanceTo(locationUser);
					objBikeStation.setDistance(distance);
				}

				try {
					// getColumnIndexOrThrow throws IllegalArgumentException when the column is
					// missing. The station is then logged and kept without a city.
					oCity city = (oCity) DB.getCity(cBikeStations.getInt(cBikeStations.getColumnIndexOrThrow("placecityid")));

					objBikeStation.setCity(city);
				} catch (IllegalArgumentException e) {
					Log.e(TAG, "exception", e);
				}

				if (distance >= 0 && distance <= selectedDistance) {
					listNewBikeStations.add(objBikeStation.getId());
					computeMinMaxLatLong(objBikeStation.getLatitude(), objBikeStation.getLongitude(), false);

					// Markers are only created for ids not already shown, so a refresh does not
					// stack duplicate markers on the map.
					if (!listBikeStations.contains(objBikeStation.getId())) {
						listBikeStations.add(objBikeStation.getId());
						createBikeStationMarkerItem(objBikeStation);
					}
				}

			} while (cBikeStations.moveToNext());
			cBikeStations.close();
		}

		// This must run before updateCollection, because it needs the old id set to find which
		// markers are no longer in range.
		removeAllMarkerOutSideCircle(listBikeStations, listNewBikeStations, ProximityFamily.BIKESTATIONS);

		updateCollection(listBikeStations, listNewBikeStations);

		Logger.getLogger().d(this.getClass().getSimpleName(), "listBikeStations contains " + listBikeStations.size() + " items");
	}

	private void manageParkingsInMap(Set<ProximityLayerType> parkingLayers) {

		Logger.getLogger().d(this.getClass().getSimpleName(), "manageParkingsInMap()");

		// get new parkings
		Cursor cParkings = null;
		if (parkingLayers.size() > 0) {
			double minLat = Math.min(minLatitude, maxLatitude) / 1e6;
			double maxLat = Math.max(minLatitude, maxLatitude) / 1e6;
			double minLong = Math.min(minLongitude, maxLongitude) / 1e6;
			double maxLong = Math.max(minLongitude, maxLongitude) / 1e6;
			String catIn = "";
			String catEx = "";

			// Both switches default to on. When both are off no query is made and all parking
			// markers are removed.
			if (SettingsManager.getBoolean(context, "SETTINGS_SWITCH_KEY_MAP_PROXIMITY_PARKING", true)) {
				catIn += (catIn.isEmpty() ? "" : ",") + mResources.getInteger(R.integer.category_place_parking);
			}
			if (SettingsManager.getBoolean(context, "SETTINGS_SWITCH_KEY_MAP_PROXIMITY_PARK_AND_RIDE", true)) {
				catIn += (catIn.isEmpty() ? "" : ",") + mResources.getInteger(R.integer.category_place_parkandride);
			}

			if (!catIn.isEmpty())
				cParkings = DB.getParkingAvailabilitiesAndPlaces(catIn, catEx, minLat, maxLat, minLong, maxLong);
		}

		ArrayList<Integer> listNewParkings = new ArrayList<Integer>();

		oPosition positionUser = getUserPosition();
		Location locationUser = new Location("");

		if (bTracked && trackedItem != null && trackedItem.getLatitude() != null && trackedItem.getLongitude() != null) {
			locationUser.setLatitude(Double.parseDouble(trackedItem.getLatitude()));
			locationUser.setLongitude(Double.parseDouble(trackedItem.getLongitude()));
		} else if (positionUser != null) {
			locationUser.setLatitude(positionUser.getLatitude());
			locationUser.setLongitude(positionUser.getLongitude());
		}

		if (cParkings != null) {
			if (cParkings.moveToFirst()) {
				// get distance for filtering
				int selectedDistance = sb_distance.getProgress() * 10;

				// to fix bug on disabled seekbar
				if (this.mSeekBarProgress == -1) {
					selectedDistance = Integer.MAX_VALUE;
				}

				do {
					oParking objParking = DB.buildParkingFromCursor(cParkings);

					if (positionUser != null && objParking.getLatitude() != null && objParking.getLongitude() != null) {
						Location locationParking = new Location("");
						locationParking.setLatitude(Double.parseDouble(objParking.getLatitude()));
						locationParking.setLongitude(Double.parseDouble(objParking.getLongitude()));
						int distance = (int) locationParking.distanceTo(locationUser);
						objParking.setDistance(distance);
					} else {
						objParking.setDistance(-1);
					}

					if (objParking.getDistance() >= 0 && objParking.getDistance() <= selectedDistance) {
						listNewParkings.add(objParking.getId());
						computeMinMaxLatLong(objParking.getLatitude(), objParking.getLongitude(), false);
						if (!listParkings.contains(objParking.getId())) {
							listParkings.add(objParking.getId());
							createParkingMarkerItem(objParking);
						}
					}

				} while (cParkings.moveToNext());
			}
			// The parking cursor is closed whether or not it returned rows.
			cParkings.close();
		}

		removeAllMarkerOutSideCircle(listParkings, listNewParkings, ProximityFamily.PARKINGS);

		updateCollection(listParkings, listNewParkings);

		Logger.getLogger().d(this.getClass().getSimpleName(), "listParkings contains " + listParkings.size() + " items");
	}

	private void managePlacesInMap(Set<ProximityLayerType> placeLayers) {

		Logger.getLogger().d(this.getClass().getSimpleName(), "managePlacesInMap()");

		// get new places
		Cursor cPlaces = null;
		if (placeLayers.size() > 0) {
			double minLat = Math.min(minLatitude, maxLatitude) / 1e6;
			double maxLat = Math.max(minLatitude, maxLatitude) / 1e6;
			double minLong = Math.min(minLongitude, maxLongitude) / 1e6;
			double maxLong = Math.max(minLongitude, maxLongitude) / 1e6;
			String catIn = "";
			String catEx = "";
			for (ProximityLayerType layerType : placeLayers) {

				// A layer may carry several categories as a comma list. Each part must be a
				// number, or Integer.valueOf throws NumberFormatException.
				String[] targetCats = layerType.getTargetCat().split(",");
				for (String targetCat : targetCats) {

					int cat = Integer.valueOf(targetCat);

					// The layer setting defaults to on, so a key that was never saved still shows
					// its categories.
					if (SettingsManager.getBoolean(context, layerType.getSettingKey(), true)) {
						catIn += (catIn.isEmpty() ? "" : ",") + cat;
					}
				}
			}
			// The airport category is added on its own switch, apart from the place layers.
			if (SettingsManager.getBoolean(context, "SETTINGS_SWITCH_KEY_MAP_PROXIMITY_AIRPORT", true)) {
				catIn += (catIn.isEmpty() ? "" : ",") + mResources.getInteger(R.integer.category_place_airport);
			}
			if (!catIn.isEmpty())
				cPlaces = DB.getPlaces(catIn, catEx, minLat, maxLat, minLong, maxLong);
		}

		ArrayList<Integer> listNewPlaces = new ArrayList<Integer>();

		oPosition positionUser = getUserPosition();
		Location locationUser = new Location("");

		if (bTracked && trackedItem != null && trackedItem.getLatitude() != null && trackedItem.getLongitude() != null) {
			locationUser.setLatitude(Double.parseDouble(trackedItem.getLatitude()));
			locationUser.setLongitude(Double.parseDouble(trackedItem.getLongitude()));
		} else if (positionUser != null) {
			locationUser.setLatitude(positionUser.getLatitude());
			locationUser.setLongitude(positionUser.getLongitude());
		}

		if (cPlaces != null && cPlaces.moveToFirst()) {
			// get distance for filtering
			int selectedDistance = sb_distance.getProgress() * 10;

			// to fix bug on disabled seekbar
			if (this.mSeekBarProgress == -1) {
				selectedDistance = Integer.MAX_VALUE;
			}

			do {
				oPlace objPlace = DB.buildPlaceFromCursor(cPlaces);

				if (positionUser != null && objPlace.getLatitude() != null && objPlace.getLongitude() != null) {
					Location locationPlace = new Location("");
					locationPlace.setLatitude(Double.parseDouble(objPlace.getLatitude()));
					locationPlace.setLongitude(Double.parseDouble(objPlace.getLongitude()));
					int distance = (int) locationPlace.distanceTo(locationUser);
					objPlace.setDistance(distance);
				} else {
					objPlace.setDistance(-1);
				}

				if (objPlace.getDistance() >= 0 && objPlace.getDistance() <= selectedDistance) {
					listNewPlaces.add(objPlace.getId());
					computeMinMaxLatLong(objPlace.getLatitude(), objPlace.getLongitude(), false);
					if (!listPlaces.contains(objPlace.getId())) {
						listPlaces.add(objPlace.getId());
						createProximityMarkerItem(objPlace, ProximityFamily.PLACES);
					}
				}

			} while (cPlaces.moveToNext());
			cPlaces.close();
		}

		removeAllMarkerOutSideCircle(listPlaces, listNewPlaces, ProximityFamily.PLACES);

		updateCollection(listPlaces, listNewPlaces);
	}

	/**
	 * Remove markers that are outside the proximity circle
	 * 
	 * @param listGeoPoints A set of geopoints ids (stop, parking, etc.)
	 * @param listNewGeoPoints A list of geopoints ids (stop, parking, etc.)
	 * @param proximityFamily The family of geopoints (e.g. ProximityFamily.STOPS)
	 */
	private void removeAllMarkerOutSideCircle(Collection<Integer> listGeoPoints, ArrayList<Integer> listNewGeoPoints, ProximityFamily proximityFamily) {
		// For each id that was shown but is not in range any more, the matching marker of the same
		// family is removed.
		for (int idGeoPoint : listGeoPoints) {
			// remove all points that are in the old list but not in
			// the new list
			if (!listNewGeoPoints.contains(idGeoPoint)) {
				for (MarkerItem mItem : listMarkerItems) {
					if (mItem.getObjectId() == idGeoPoint && mItem.getType() == proximityFamily) {
						listMarkerItems.remove(mItem);
						removeMapItem(mItem);
						// The break leaves the loop right after removing from listMarkerItems, so
						// iteration does not go on over the changed list. Only the first matching
						// marker is removed.
						break;
					}
				}
			}
		}
	}

	// The contents are replaced in place, so the field keeps the same set instance.
	private void updateCollection(Collection<Integer> list, ArrayList<Integer> newList) {
		list.clear();
		list.addAll(newList);
	}

	/**
	 * Checks the place category against the user settings
	 * 
	 * @param category the category of the place
	 * @param code the code for the place category
	 * @param settingsKey the settings key in case of a visible place
	 * @return false only if the place has this category and its setting is switched off
	 */
	private boolean isHidden(int category, int code, String settingsKey) {
		// The result is true when the category is not the one given by code, or when its setting
		// is on. Settings that were never saved count as on.
		return mResources.getInteger(code) != category || SettingsManager.getBoolean(context, settingsKey, true);
	}

	private void manageStopsInMap(Set<ProximityLayerType> stopsLayers) {

		Logger.getLogger().d(this.getClass().getSimpleName(), "manageStopPointsInMap()");

		Logger.getLogger().d(this.getClass().getSimpleName(), "old listStopPoints contains " + listStopPoints.size() + " items");

		// get new stopPoints
		Cursor cStopPoints = null;
		if (stopsLayers.size() > 0) {
			double minLat = Math.min(minLatitude, maxLatitude) / 1e6;
			double maxLat = Math.max(minLatitude, maxLatitude) / 1e6;
			double minLong = Math.min(minLongitude, maxLongitude) / 1e6;
			double maxLong = Math.max(minLongitude, maxLongitude) / 1e6;
			String catIn = "";
			String catEx = "";
			for (ProximityLayerType layerType : stopsLayers) {
				if (layerType.isTargetCatExclusive()) {
					catEx += (catEx.isEmpty() ? "" : ",") + layerType.getTargetCat();
				} else {
					catIn += (catIn.isEmpty() ? "" : ",") + layerType.getTargetCat();
				}
			}
			cStopPoints = DB.getStopsBetweenLocation(catIn, catEx, minLat, maxLat, minLong, maxLong);
		}

		ArrayList<Integer> listNewStopPoints = new ArrayList<Integer>();

		oPosition positionUser = getUserPosition();
		Location locationUser = new Location("");

		if (bTracked && trackedItem != null && trackedItem.getLatitude() != null && trackedItem.getLongitude() != null) {
			locationUser.setLatitude(Double.parseDouble(trackedItem.getLatitude()));
			locationUser.setLongitude(Double.parseDouble(trackedItem.getLongitude()));
		} else if (positionUser != null) {
			locationUser.setLatitude(positionUser.getLatitude());
			locationUser.setLongitude(positionUser.getLongitude());
		}

		if (cStopPoints != null && cStopPoints.moveToFirst()) {
			// get distance for filtering
			int selectedDistance = sb_distance.getProgress() * 10;

			// to fix bug on disabled seekbar
			if (this.mSeekBarProgress == -1) {
				selectedDistance = Integer.MAX_VALUE;
			}

			do {
				oStop objStopPoint = DB.buildStopFromCursor(cStopPoints);

				int distance = -1;
				objStopPoint.setDistance(distance);
				// Stop coordinates are parsed without a null check, so every stop from the cursor
				// is expected to have latitude and longitude.
				if (positionUser != null) {
					Location locationStopPoint = new Location("");
					locationStopPoint.setLatitude(Double.parseDouble(objStopPoint.getLatitude()));
					locationStopPoint.setLongitude(Double.parseDouble(objStopPoint.getLongitude()));
					distance = (int) locationStopPoint.distanceTo(locationUser);
					objStopPoint.setDistance(distance);
				}

				if (distance >= 0 && distance <= selectedDistance) {
					listNewStopPoints.add(objStopPoint.getId());
					computeMinMaxLatLong(objStopPoint.getLatitude(), objStopPoint.getLongitude(), false);
					if (!listStopPoints.contains(objStopPoint.getId())) {
						listStopPoints.add(objStopPoint.getId());
						createProximityMarkerItem(objStopPoint, ProximityFamily.STOPS);
					}
				} else {
					Logger.getLogger().d(this.getClass().getSimpleName(), "point " + objStopPoint.getName() + " is outside range");
				}

			} while (cStopPoints.moveToNext());
			cStopPoints.close();
		}
		removeAllMarkerOutSideCircle(listStopPoints, listNewStopPoints, ProximityFamily.STOPS);

		updateCollection(listStopPoints, listNewStopPoints);

		Logger.getLogger().d(this.getClass().getSimpleName(), "new listStopPoints contains " + listStopPoints.size() + " items");
	}

	private void zoomAnimateToSpan() {
		// Any pending zoom is cancelled before a new one is posted. Several calls within 250 ms
		// give a single animation.
		this.mapView.removeCallbacks(this.scheduledZoomAnim);
		this.mapView.postDelayed(this.scheduledZoomAnim, 250);
	}

	private void zoomAnimateToSpan(final int zoom) {
		Logger.getLogger().d(this.getClass().getSimpleName(), "zoomAnimateToSpan(" + zoom + ")");

		// All four corners of the stored region are included, so the bounds cover the whole area
		// whichever corners are min and max.
		LatLngBounds.Builder builder = LatLngBounds.builder().include(new LatLng(this.minLatitude / 1E6, this.minLongitude / 1E6))
				.include(new LatLng(this.maxLatitude / 1E6, this.maxLongitude / 1E6)).include(new LatLng(this.minLatitude / 1E6, this.maxLongitude / 1E6))
				.include(new LatLng(this.maxLatitude / 1E6, this.minLongitude / 1E6));

		// The selected item's marker is added to the bounds so the camera keeps it in view.
		if (selectedItem != null) {
			for (CustomMarker item : mapItems) {
				if (selectedItem.getId() == item.getObjectid()) {
					builder.include(item.getMarkerObject().getPosition());
					break;
				}
			}
		}
		// Padding 0 fits the bounds to the edges of the map. A zoom of 1 adds one zoom-in step
		// after the fit, 2 adds one zoom-out step, and any other value adds nothing.
		gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0), new GoogleMap.CancelableCallback() {
			@Override
			public void onFinish() {
				if (zoom == 1) {
					gMap.animateCamera(CameraUpdateFactory.zoomIn());
				} else if (zoom == 2) {
					gMap.animateCamera(CameraUpdateFactory.zoomOut());
				}
			}

			@Override
			public void onCancel() {
			}
		});
	}

	private void showLoading() {
		// The flag keeps a second loading message from being shown over the first.
		if (!bMessageDisplayed) {
			bMessageDisplayed = true;
			crouton_loading = Crouton.make(MapProximityActivity.activity, crouton_loading_view);
			// The duration is infinite, so the message stays until hideLoading is called.
			crouton_loading.setConfiguration(new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE).build());
			crouton_loading.show();
		}
	}

	private void hideLoading() {
		if (bMessageDisplayed) {
			Crouton.hide(crouton_loading);
			bMessageDisplayed = false;
		}
	}

	private boolean isLoading() {
		return bMessageDisplayed;
	}

	private void unbindLongTouchListener() {
		// Passing null detaches the long touch listener. bindLongTouchListener puts the same
		// listener back.
		this.mapView.setOnMapLongTouchListener(null);
	}

	private void bindLongTouchListener() {
		this.mapView.setOnMapLongTouchListener(this.placeStreetOnLongTouchListener);
	}

}
