package fr.ixsator.android_v2.journey.pois;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.util.Pair;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.Define;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.journey.mapsection.SectionType;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.object.oDisruptionEvent;
import fr.ixsator.android_v2.object.oDisruptionEventType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Adds to the journey map the points of interest of some families that lie along the sections of
 * given types, e.g. the road disruption events along the car sections. A point is kept when it is
 * within R.integer.journey_map_pois_max_distance metres of a point of such a section path. Each
 * point is drawn once, however often drawPOIs runs.
 */
public class JourneyMapPOIsProvider {

	private static final String TAG = JourneyMapPOIsProvider.class.getSimpleName();

	private final Context context;
	private final GoogleMap googleMap;
	private final Map<ProximityFamily, Set<SectionType>> familiesBySectionType = new HashMap<ProximityFamily, Set<SectionType>>();
	private final List<Pair<Polyline, String>> polylines = new ArrayList<Pair<Polyline, String>>();
	private final Set<String> drawnPOIs = new HashSet<String>();
	private final List<Marker> markers = new ArrayList<Marker>();

	public JourneyMapPOIsProvider(Context context, GoogleMap googleMap) {
		this.context = context;
		this.googleMap = googleMap;
	}

	/**
	 * Shows the points of the family along the sections of the given type.
	 */
	public void addPOIfamilyForSectionType(ProximityFamily family, SectionType sectionType) {
		Set<SectionType> types = familiesBySectionType.get(family);
		if (types == null) {
			types = new HashSet<SectionType>();
			familiesBySectionType.put(family, types);
		}
		types.add(sectionType);
	}

	/**
	 * Adds the paths of one more section (each paired with its transport mode name); the paths
	 * given before are kept.
	 */
	public void setPlineSectiontypePairs(List<Pair<Polyline, String>> plineSectiontypePairs) {
		if (plineSectiontypePairs != null) {
			for (Pair<Polyline, String> pair : plineSectiontypePairs) {
				if (pair.first != null && !polylines.contains(pair)) {
					polylines.add(pair);
				}
			}
		}
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public void drawPOIs() {
		if (googleMap == null) {
			return;
		}
		for (Map.Entry<ProximityFamily, Set<SectionType>> entry : familiesBySectionType.entrySet()) {
			List<LatLng> path = getPathPoints(entry.getValue());
			if (path.isEmpty()) {
				continue;
			}
			if (entry.getKey() == ProximityFamily.DISRUPTIONS) {
				drawDisruptionEvents(path);
			} else {
				Logger.getLogger().d(TAG, "No point source for " + entry.getKey());
			}
		}
	}

	private List<LatLng> getPathPoints(Set<SectionType> sectionTypes) {
		List<LatLng> points = new ArrayList<LatLng>();
		for (Pair<Polyline, String> pair : polylines) {
			if (sectionTypes.contains(SectionType.fromName(pair.second))) {
				points.addAll(pair.first.getPoints());
			}
		}
		return points;
	}

	private boolean isAlongPath(double latitude, double longitude, List<LatLng> path) {
		int maxDistance = context.getResources().getInteger(R.integer.journey_map_pois_max_distance);
		float[] result = new float[1];
		for (LatLng point : path) {
			Location.distanceBetween(latitude, longitude, point.latitude, point.longitude, result);
			if (result[0] <= maxDistance) {
				return true;
			}
		}
		return false;
	}

	private void drawDisruptionEvents(List<LatLng> path) {
		for (oDisruptionEvent event : G.app.getDB().getAllDisruptionEventsAsList(null)) {
			String key = ProximityFamily.DISRUPTIONS + ":" + event.getId();
			if (drawnPOIs.contains(key)) {
				continue;
			}
			double latitude;
			double longitude;
			try {
				latitude = Double.parseDouble(event.getLatitude());
				longitude = Double.parseDouble(event.getLongitude());
			} catch (RuntimeException e) {
				continue;
			}
			if (!isAlongPath(latitude, longitude, path)) {
				continue;
			}
			// Type 0 gives the picture and label used when the event has no type.
			int picto = Define.DISRUPTION_EVENT_TYPE_ID_TO_DISRUPTION_DRAWABLE_MAP.get(0);
			int label = Define.DISRUPTION_EVENT_TYPE_ID_TO_STRING_MESSAGE.get(0);
			oDisruptionEventType type = event.getType();
			if (type != null) {
				picto = type.getPictoResId();
				label = Define.DISRUPTION_EVENT_TYPE_ID_TO_STRING_MESSAGE.get(type.getId());
			}
			MarkerOptions options = new MarkerOptions()
					.position(new LatLng(latitude, longitude))
					.title(context.getString(label))
					.snippet(event.getFormattedFullDate(context));
			if (picto > 0) {
				options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), picto)));
			}
			markers.add(googleMap.addMarker(options));
			drawnPOIs.add(key);
		}
	}
}
