/*
 * Declares the operations for reading crowd-sourced road events and for submitting, saving,
 * confirming or denying them. Reads return lists directly, while the write operations return
 * nothing, so their outcome has to reach the caller some other way; the implementation uses a
 * callback for this.
 */
package fr.ixsator.android_v2.crowdsourcing;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public interface CrowdSourcingController {

    //GET METHODS
    List<CrowdSourcingEvent> getEvents();
    List<CrowdSourcingEvent> getAllEvents();
    /**
     * Filters by an included and an excluded category string, which the implementation passes
     * through unchanged.
     */
    List<CrowdSourcingEvent> getEvents(String inCategories, String exCategories);
    /**
     * Same filter as above, limited to a latitude/longitude bounding box given as min/max pairs.
     */
    List<CrowdSourcingEvent> getEvents(String inCategories, String exCategories,
                                       double zoneLatitudeMin,
                                       double zoneLatitudeMax,
                                       double zoneLongitudeMin,
                                       double zoneLongitudeMax);
    List<CrowdSourcingEvent> getAllEventsOnRoadSection(long streetIdentifier);
    List<CrowdSourcingEvent> getAllEventsBetweenLocation(double minLatitude,
                                                         double maxLatitude,
                                                         double minLongitude,
                                                         double maxLongitude);
    List<CrowdSourcingEvent> getEventListSection(int section);
    List<UserSourcingEvent> getSavedEventList();


    //SUBMIT AND SAVE METHODS
    void submitEvent(CrowdSourcingEventType eventTypeId, LatLng position);
    void saveEvent(CrowdSourcingEventType eventTypeId, LatLng position);
    /**
     * Re-sends an event already stored as a user event, rather than a new position.
     */
    void submitAndUpdateEvent(final UserSourcingEvent userEvent);

    //CONFIRM AND DENY EVENT
    void confirmEvent(CrowdSourcingEvent crowdSourcingEvent);
    void denyEvent(CrowdSourcingEvent crowdSourcingEvent);
}
