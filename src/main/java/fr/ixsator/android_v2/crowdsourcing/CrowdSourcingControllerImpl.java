/*
 * Implements the controller on top of the app-wide database and a JSON web service. Reads go
 * straight to the database. Each network operation builds a JSON body with CrowdSourcingJsonMaker
 * and resolves its URL from a string resource through WsUrl. It then hands both to HttpAsyncJson
 * with a listener and calls request(). The listener parses the reply with CrowdSourcingDataParser,
 * records the outcome in the database and reports it through CrowdSourcingCallback. saveEvent
 * works only locally and shows a crouton instead.
 */
package fr.ixsator.android_v2.crowdsourcing;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.json.parser.CrowdSourcingDataParser;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.net.HttpAsyncJson;
import fr.ixsator.android_v2.net.HttpAsyncJsonResponseListener;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.svc.ServiceCrowdSourcing;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import java.util.List;

public class CrowdSourcingControllerImpl implements CrowdSourcingController {

    /**
     * Server id written for a submission that failed, stored together with status NOT_SUBMITTED so
     * the report is kept locally instead of lost.
     */
    private static final int ERROR_EVENT_SERVER_ID = 0;
    /**
     * Server id written for events saved locally without any request, paired with status SAVED.
     */
    private static final int SAVE_EVENT_ID = -1;


    /**
     * Taken from the global application when the instance is built; every read and write in this
     * class goes through this one handle.
     */
    private final SmartmovesDB database = G.app.getDB();

    private final Context context;
    private final CrowdSourcingCallback callback;
    private final CrowdSourcingJsonMaker crowdSourcingJsonMaker;
    private final CrowdSourcingDataParser crowdSourcingDataParser;

    /**
     * Protected, so instances are created from within this package; the context is also used for
     * service start, string resources and the user reference.
     */
    protected CrowdSourcingControllerImpl(Context context, final CrowdSourcingCallback callback,
                                          CrowdSourcingJsonMaker crowdSourcingJsonMaker,
                                          CrowdSourcingDataParser crowdSourcingDataParser)
    {
        this.context = context;
        this.callback = callback;
        this.crowdSourcingJsonMaker = crowdSourcingJsonMaker;
        this.crowdSourcingDataParser = crowdSourcingDataParser;
    }

    @Override
    public List<CrowdSourcingEvent> getAllEvents() {

        // Runs the same query as getEvents() with no arguments.
        return database.getAllCrowdSourcingEvents();
    }

    @Override
    public List<CrowdSourcingEvent> getAllEventsBetweenLocation(
            double minLatitude, double maxLatitude, double minLongitude, double maxLongitude)
    {
        return database.getAllCrowdSourcingEventsBetweenLocation(minLatitude, maxLatitude, minLongitude, maxLongitude);
    }

    @Override
    public List<CrowdSourcingEvent> getAllEventsOnRoadSection(long streetIdentifier)
    {
        return database.getAllCrowdSourcingEventsOnRoadSection(streetIdentifier);
    }

    @Override
    public List<CrowdSourcingEvent> getEvents(){
        return database.getAllCrowdSourcingEvents();
    }

    @Override
    public List<CrowdSourcingEvent> getEventListSection(int eventTypeId){
        return null;
    }

    @Override
    public List<UserSourcingEvent> getSavedEventList(){
        // Feeds the list of locally held user events that submitAndUpdateEvent can later send.
        return database.getAllUserSourcingEventsNotSubmitted();
    }


    /**
     * Sends a new report at the given position. If the server accepts it, the event is stored as
     * SUBMITTED under the server's id and the crowd-sourcing service is started. On any failure
     * the event is stored as NOT_SUBMITTED with id 0. In each request exactly one of
     * onSubmitSuccess and onSubmitError is called.
     */
    @Override
    public void submitEvent(final CrowdSourcingEventType eventType, final LatLng eventPosition) {

        // The type's id is sent as RoadDisruptionTypeId, and the position is sent as plain
        // doubles.
        String jsonPost = crowdSourcingJsonMaker.createSubmitJson(
                Tools.getUserRequestRef(context),
                eventType.getId(),
                eventPosition.latitude,
                eventPosition.longitude
        );

        String submitUrl = WsUrl.getCrowdSourcingUrlPostString(context.getString(R.string.url_crowd_sourcing_submit));

        HttpAsyncJson submitHttp = new HttpAsyncJson(submitUrl, jsonPost, new HttpAsyncJsonResponseListener() {
            @Override
            public void onSuccess(String result) {

                //Get server id
                int eventServerId = crowdSourcingDataParser.parseEventSubmitResponse(result);

                // Coordinates are stored as text (for example 48.85 becomes "48.85");
                // submitAndUpdateEvent parses them back with Double.parseDouble.
                String latitude = String.valueOf(eventPosition.latitude);
                String longitude = String.valueOf(eventPosition.longitude);

                //Insertion database
                if(eventServerId != -1) {

                    database.insertUserSourcingEvents(
                            eventServerId,
                            latitude,
                            longitude,
                            eventType.getId(),
                            UserSourcingEventStatus.SUBMITTED.getId()
                    );

                    onDataReceivedWithSuccess();
                    callback.onSubmitSuccess();
                } else {
                    // Reuses the failure branch, so a rejected reply also writes the NOT_SUBMITTED
                    // snapshot and reports onSubmitError.
                    onError();
                }

            }
            @Override
            public void onError() {

                String latitude = String.valueOf(eventPosition.latitude);
                String longitude = String.valueOf(eventPosition.longitude);

                //Snapshot
                database.insertUserSourcingEvents(
                        ERROR_EVENT_SERVER_ID,
                        latitude,
                        longitude,
                        eventType.getId(),
                        UserSourcingEventStatus.NOT_SUBMITTED.getId()
                );

                callback.onSubmitError();
            }
        });
        // Logs the request body at info level before the request starts.
        Logger.getLogger().i("# CrowdSourcingControllerImpl.submitEvent", jsonPost + " ");

        submitHttp.request();
    }

    /**
     * Starts ServiceCrowdSourcing with an empty intent; only a successful submitEvent calls this.
     */
    private void onDataReceivedWithSuccess()
    {
        Intent intentCrowdSourcing = new Intent(context, ServiceCrowdSourcing.class);
        context.startService(intentCrowdSourcing);
    }

    /**
     * Re-sends a stored user event. Its text coordinates are parsed first, so a non-numeric
     * latitude or longitude throws NumberFormatException before any request is made. On success
     * the existing row is updated by its local event id and the badge is refreshed. On failure the
     * row is left as it was and only onSubmitError fires, with no new snapshot as in submitEvent.
     */
    @Override
    public void submitAndUpdateEvent(final UserSourcingEvent event) {

        String jsonPost = crowdSourcingJsonMaker.createSubmitJson(
                Tools.getUserRequestRef(context),
                event.getEventTypeId(),
                Double.parseDouble(event.getLatitude()),
                Double.parseDouble(event.getLongitude())
        );

        String submitUrl = WsUrl.getCrowdSourcingUrlPostString(context.getString(R.string.url_crowd_sourcing_submit));

        HttpAsyncJson submitHttp = new HttpAsyncJson(submitUrl, jsonPost, new HttpAsyncJsonResponseListener() {

            @Override
            public void onSuccess(String result) {

                //Update database
                int eventServerId = crowdSourcingDataParser.parseEventSubmitResponse(result);

                // The returned server id is only checked against -1; updateUserSourcingEvents
                // receives just the local event id.
                if(eventServerId != -1) {

                    database.updateUserSourcingEvents(event.getEventId());
                    callback.onSubmitSuccess();
                    CrowdSourcingMenuFactory.updateCrowdSourcingBadge();
                } else {
                    onError();
                }
            }

            @Override
            public void onError() {
                callback.onSubmitError();
            }
        });
        Logger.getLogger().i("# CrowdSourcingControllerImpl.submitAndUpdateEvent", jsonPost + " ");

        submitHttp.request();
    }

    /**
     * Stores the event locally with SAVE_EVENT_ID and status SAVED, synchronously and without any
     * request or callback.
     */
    @Override
    public void saveEvent(final CrowdSourcingEventType eventType, final LatLng eventPosition) {

        String latitude = String.valueOf(eventPosition.latitude);
        String longitude = String.valueOf(eventPosition.longitude);

        //Insertion database
        long result = database.insertUserSourcingEvents(
                SAVE_EVENT_ID,
                latitude,
                longitude,
                eventType.getId(),
                UserSourcingEventStatus.SAVED.getId()
        );

        // A result of -1 is treated as a failed insert. Both outcomes show an INFO crouton with
        // duration 1000, and only success refreshes the badge.
        if(result != -1) {
            Tools.showCroutonInCurrentActivity(R.string.crowd_sourcing_event_saved_on_database, Style.INFO, 1000);
            CrowdSourcingMenuFactory.updateCrowdSourcingBadge();
        } else {
            Tools.showCroutonInCurrentActivity(R.string.crowd_sourcing_error_during_event_saving, Style.INFO, 1000);
        }
    }




    /**
     * Confirms an existing event by sending its id and its stored coordinate strings. Only a
     * parsed reply of exactly 200 counts as success; any other value goes to onError and
     * onConfirmError.
     */
    @Override
    public void confirmEvent(final CrowdSourcingEvent crowdSourcingEvent) {
        String jsonPost = crowdSourcingJsonMaker.createConfirmJson(
                Tools.getUserRequestRef(context),
                crowdSourcingEvent.getEventId(),
                crowdSourcingEvent.getLatitude(),
                crowdSourcingEvent.getLongitude()
        );

        String confirmUrl = WsUrl.getCrowdSourcingUrlPostString(context.getString(R.string.url_crowd_sourcing_confirm));

        HttpAsyncJson confirmHttp = new HttpAsyncJson(confirmUrl, jsonPost, new HttpAsyncJsonResponseListener() {
            @Override
            public void onSuccess(String result) {

                int stepResult = crowdSourcingDataParser.parseEventResponse(result);
                if(stepResult == 200){
                    // The event is first copied into the user events as SUBMITTED, then its
                    // crowd-sourcing row is updated by id; denyEvent records its result in the
                    // same two steps and with the same status.
                    database.insertUserSourcingEvents(crowdSourcingEvent, UserSourcingEventStatus.SUBMITTED.getId());
                    database.updateCrowdSourcingEvent(crowdSourcingEvent.getEventId());
                    callback.onConfirmSuccess();
                }else{
                    onError();
                }

            }

            @Override
            public void onError() {
                callback.onConfirmError();
            }
        });

        confirmHttp.request();
    }

    /**
     * Works the same way as confirmEvent, but the body carries only the user reference and the
     * event id, without coordinates. The result reaches onDenySuccess or onDenyError.
     */
    @Override
    public void denyEvent(final CrowdSourcingEvent crowdSourcingEvent) {
        String jsonPost = crowdSourcingJsonMaker.createDenyJson(
                Tools.getUserRequestRef(context),
                crowdSourcingEvent.getEventId()
        );

        String denyUrl = WsUrl.getCrowdSourcingUrlPostString(context.getString(R.string.url_crowd_sourcing_deny));

        HttpAsyncJson denyHttp = new HttpAsyncJson(denyUrl, jsonPost, new HttpAsyncJsonResponseListener() {
            @Override
            public void onSuccess(String result) {

                int denyResult = crowdSourcingDataParser.parseEventResponse(result);
                if(denyResult == 200){
                    database.insertUserSourcingEvents(crowdSourcingEvent, UserSourcingEventStatus.SUBMITTED.getId());
                    database.updateCrowdSourcingEvent(crowdSourcingEvent.getEventId());
                    callback.onDenySuccess();
                }else{
                    onError();
                }

            }

            @Override
            public void onError() {
                callback.onDenyError();
            }
        });
        denyHttp.request();
    }

    @Override
    public List<CrowdSourcingEvent> getEvents(String inCategories, String exCategories) {
        // Category strings go to the database query as given.
        return database.getCrowdSourcingEvents(inCategories, exCategories);
    }

    @Override
    public List<CrowdSourcingEvent> getEvents(String inCategories, String exCategories,
                                              double zoneLatitudeMin,
                                              double zoneLatitudeMax,
                                              double zoneLongitudeMin,
                                              double zoneLongitudeMax) {
        // Forwards the category filters and the bounding box in the order min/max latitude, then
        // min/max longitude.
        return database.getCrowdSourcingEventsBetweenLocation(inCategories, exCategories,
                zoneLatitudeMin, zoneLatitudeMax, zoneLongitudeMin, zoneLongitudeMax);
    }

}
