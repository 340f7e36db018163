/*
 * Looks up, for each step that lies on a known road section, the crowd-sourced events the
 * controller returns for that section, and adds one map marker per event that has coordinates.
 * Each marker is registered with the base class, which lists it in getMarkers and builds its info
 * window. The ids of events already marked are kept for the lifetime of the handler, across every
 * handleStep call.
 */
package fr.ixsator.android_v2.journey.crowdsourcing;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingCallback;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingController;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingControllerFactory;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingEvent;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.maptool.CustomMarker;
import fr.ixsator.android_v2.maptool.MarkerItem;
import fr.ixsator.android_v2.object.oCrowdSourcingEvent;
import fr.ixsator.android_v2.object.oJourneyDetailedStep;
import fr.ixsator.android_v2.tool.Tools;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Crowdsourcing handler of the sections the user travels on the road (walk, bicycle, private
 * vehicle): each step that follows a road section gets a marker for every crowd-sourced event
 * reported on that road section.
 */
public class JourneyMapPrivateTransportCrowdSourcingHandler extends JourneyMapDefaultCrowdSourcingHandler {

	private static final String TAG = JourneyMapPrivateTransportCrowdSourcingHandler.class.getSimpleName();

	private final CrowdSourcingController controller;
	/**
	 * Ids of events already handled; never cleared, so an event is handled at most once per
	 * handler instance.
	 */
	private final Set<Integer> shownEvents = new HashSet<Integer>();

	public JourneyMapPrivateTransportCrowdSourcingHandler(Context context) {
		super(context);
		// Events come from the list returned by getAllEventsOnRoadSection; the controller is given
		// the no-op callback.
		controller = new CrowdSourcingControllerFactory(context).createCrowdSourcingController(CrowdSourcingCallback.NO_OP);
	}

	@Override
	public void handleStep(GoogleMap googleMap, oJourneyDetailedStep step) {
		// A zero or negative street section id means the step lies on no known road section.
		if (googleMap == null || step == null || step.getStreetSectionId() <= 0) {
			return;
		}
		List<CrowdSourcingEvent> events = controller.getAllEventsOnRoadSection(step.getStreetSectionId());
		if (events == null) {
			return;
		}
		for (CrowdSourcingEvent event : events) {
			// An event on a road shared by several steps is shown once.
			if (event.getLatitude() == null || event.getLongitude() == null || !shownEvents.add(event.getEventId())) {
				continue;
			}
			// Built from the event data to get the map icon and the marker title.
			oCrowdSourcingEvent crowdEvent = new oCrowdSourcingEvent();
			crowdEvent.setId(event.getEventId());
			crowdEvent.setEventType(context, event.getEventTypeId());
			crowdEvent.setLatitude(event.getLatitude());
			crowdEvent.setLongitude(event.getLongitude());
			crowdEvent.setLastRecordedDate(event.getLastAskDate());
			crowdEvent.setStreetName(event.getRoadName());
			// A failure while building one marker only skips that event; its id is already in
			// shownEvents, so later steps do not retry it.
			try {
				LatLng position = Tools.getPoint(event.getLatitude(), event.getLongitude());
				String description = event.getRoadName() != null ? event.getRoadName() : "";
				MarkerItem item = new MarkerItem(crowdEvent.getMapIcon(), position, crowdEvent.getName(), description, ProximityFamily.CROWDSOURCING, crowdEvent.getStringId(), -1);
				MarkerOptions options = new MarkerOptions().position(position).title(item.title).snippet(description);
				// Without an icon resource the map's default marker is drawn.
				if (item.resIcon > 0) {
					options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), item.resIcon)));
				}
				Marker marker = googleMap.addMarker(options);
				// Registered so getMarkers and getInfoWindow find this marker.
				addCustomMarker(new CustomMarker(marker, false, item, null));
			} catch (RuntimeException e) {
				Logger.getLogger().e(TAG, "Event " + event.getEventId() + " not shown", e);
			}
		}
	}
}
