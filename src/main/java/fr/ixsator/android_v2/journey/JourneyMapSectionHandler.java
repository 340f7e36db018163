/*
 * Contract for an object that draws one journey section, or all of them, on a GoogleMap and, as a
 * CustomInfoWindowAdapter, answers info-window requests for the markers it placed.
 * JourneyMapSectionManager constructs each implementation, calls init with the previous, current
 * and next sections and the stop actions, then stores it by section number. The manager later
 * reads getMarkers to build its marker-to-section cache and getCustomMarkers to find a stop marker
 * by object id.
 */
package fr.ixsator.android_v2.journey;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.disruptions.Diversion;
import fr.ixsator.android_v2.geometry.Geometry;
import fr.ixsator.android_v2.journey.mapsection.MarkerType;
import fr.ixsator.android_v2.maptool.CustomInfoWindowAdapter;
import fr.ixsator.android_v2.maptool.CustomMarker;
import fr.ixsator.android_v2.maptool.actions.BalloonAction;
import fr.ixsator.android_v2.object.oJourneyDetailedObject;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface JourneyMapSectionHandler extends CustomInfoWindowAdapter {

	/**
	 * Called by the manager right after construction; prev and next may be null, and for the
	 * all-sections handler all three sections are null.
	 */
	void init(oJourneyDetailedSection prev, oJourneyDetailedSection curr, oJourneyDetailedSection next, BalloonAction[] stopActions);
	
	void startNewPath(String transportMode);
	void addGeometryPath(GoogleMap googleMap, Geometry geometry);
	void addGeometryPath(GoogleMap googleMap, Geometry geometry, int color, String title);

	public void addDepartureMarkerOnMap(GoogleMap googleMap, oJourneyDetailedObject result, MarkerType type, boolean bFocus, boolean bShowWindow);
	public void addArrivalMarkerOnMap(GoogleMap googleMap, oJourneyDetailedObject result, MarkerType type, boolean bFocus, boolean bShowWindow);
	public void addStepMarkerOnMap(GoogleMap googleMap, oJourneyDetailedObject item, MarkerType type, boolean bFocus, boolean bShowWindow);

	/**
	 * Departure and arrival each have a pair: an activity-result hook returning a boolean, and a
	 * selection hook that returns the activity class to open for a given bundle.
	 */
	public boolean onDepartureActivityResult(int requestCode, int resultCode, Intent data);
	public Class<? extends AppActivity> onDepartureSelected(Bundle b);

	public boolean onArrivalActivityResult(int requestCode, int resultCode, Intent data);
	public Class<? extends AppActivity> onArrivalSelected(Bundle b);

	public LatLngBounds getLatLngBounds();
	public void drawPolylineOnMap(GoogleMap googleMap);
	
	public List<Pair<Polyline,String>> getPolylines();
	
	public void addDiversionPath(GoogleMap googleMap, Diversion d);
	public Polyline getPolylineDiversion();
	
	public LatLng showDeparturePopup();
	public LatLng showArrivalPopup();

	/**
	 * The manager builds its marker-id to section-number cache from this, so markers missing here
	 * are not routed back to this handler for info windows.
	 */
	Collection<Marker> getMarkers();

	/**
	 * Scanned by the manager's getMarker to find a stop marker by object id; the manager skips a
	 * handler whose map is null.
	 */
	Map<Marker, CustomMarker> getCustomMarkers();

	public boolean manageMarker(Marker marker);
	
	public List<Pair<Polyline,Integer>> getSubPolylines(int width);
	
}
