/*
 * Implements the controller without any database or network work: every list method returns null
 * and every submit, save, confirm and deny method does nothing. The callback passed in is kept but
 * never called, so a caller waiting for onSubmitSuccess, onConfirmError or similar never gets a
 * reply. Code using this class must cope with null lists.
 */
package fr.ixsator.android_v2.crowdsourcing;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class CrowdSourcingControllerMock implements CrowdSourcingController {

    /**
     * Held only to match the real controller's constructor shape; no method here calls it.
     */
    private final CrowdSourcingCallback callback;

    /**
     * Protected, so instances are created from within this package.
     */
    protected CrowdSourcingControllerMock(final CrowdSourcingCallback callback) {
        this.callback = callback;
    }

    @Override
    public List<CrowdSourcingEvent> getAllEvents() {
        return null;
    }

    @Override
    public List<CrowdSourcingEvent> getEventListSection(int eventTypeId) {
        return null;
    }

    @Override
    public List<UserSourcingEvent> getSavedEventList() {
        return null;
    }

    @Override
    public void submitEvent(CrowdSourcingEventType eventTypeId, LatLng position) {

    }

    @Override
    public void saveEvent(CrowdSourcingEventType eventTypeId, LatLng position) {

    }

    @Override
    public void submitAndUpdateEvent(UserSourcingEvent userEvent) {

    }

    @Override
    public void confirmEvent(CrowdSourcingEvent crowdSourcingEvent) { }

    @Override
    public void denyEvent(CrowdSourcingEvent crowdSourcingEvent) { }

    @Override
    public List<CrowdSourcingEvent> getAllEventsBetweenLocation(double minLatitude, double maxLatitude, double minLongitude, double maxLongitude) {
        return null;
    }

    @Override
    public List<CrowdSourcingEvent> getAllEventsOnRoadSection(long streetIdentifier) {
        return null;
    }

    @Override
    public List<CrowdSourcingEvent> getEvents() {
        return null;
    }

    @Override
    public List<CrowdSourcingEvent> getEvents(String inCategories, String exCategories) {
        return null;
    }

    @Override
    public List<CrowdSourcingEvent> getEvents(String inCategories, String exCategories, double latitudeMin, double latitudeMax, double longitudeMin, double longitudeMax) {
        return null;
    }
}
