/*
 * Runs one tracking tick for a detailed journey. proximityTracking takes the latest user position,
 * matches it against the journey's stored sections and steps, and turns the match into guidance,
 * notifications, end-of-journey handling or a recalculation prompt. Matching goes through
 * findBestTrackingStop, and findRelativeBestTrackingStop is the fallback when no stop id was
 * found. The helpers return little and instead write into shared mutable holders (TrackingStop,
 * TrackingNotification, TrackingProblem), so call order matters: names are loaded before the
 * handle* message builders read them, and fillTrackingProblem sets the flags that
 * handleTrackingProblem acts on. Notifications are stored in the tracking notification table,
 * checked against it to avoid repeats, spoken through TextToSpeechManager and broadcast locally to
 * the map screen.
 */
package fr.ixsator.android_v2.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.geometry.Geometry;
import fr.ixsator.android_v2.geometry.GeometryTranslator;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oJourneyDetailedStep;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oRecordedTime;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.object.oTracking;
import fr.ixsator.android_v2.object.oTrackingNotification;
import fr.ixsator.android_v2.settings.Settings;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.svc.ServiceMain;
import fr.ixsator.android_v2.tracking.JourneyTracking;
import fr.ixsator.android_v2.tracking.TrackingAlertDialogActivity;
import fr.ixsator.android_v2.tracking.manager.GPSInformationBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.text.StrSubstitutor;

/**
 * Holds only static methods and one constant, so all state moves through parameters, the holder
 * objects passed in, and the database reached through getDB().
 */
public class TrackingTools {

    // Constants
    public static final String TAG = TrackingTools.class.getSimpleName();

    /**
     * Fills its output arguments in place instead of returning them: userLocation receives the
     * current fix's coordinates, and the two lists receive recent stored positions as oPosition
     * and as Location. If userPosition is null, userLocation keeps its existing coordinates, which
     * are 0,0 for the freshly built Location that proximityTracking passes. In proximityTracking,
     * the only thing that reads the lists afterwards is the size check that decides whether
     * matching runs.
     */
    static void fetchUserPositions(oPosition userPosition, Location userLocation, List<oPosition> userPreviousPositions, List<Location> userPreviousLocations){

        // Get the last points from the GPS
        int numberOfPreviousPoints = G.app.context.getResources().getInteger( R.integer.tracking_proximity_previous_positions);
        // Asks for one row more than the configured count because the first returned row is
        // dropped just below. With a configured value of 5, the request is for "6" rows (the count
        // is passed as a String), and at most 5 remain.
        userPreviousPositions.addAll( G.app.getDB().getLastPositions( String.valueOf( numberOfPreviousPoints + 1)));
        // Needed because remove(0) on an empty list throws IndexOutOfBoundsException; with no
        // stored positions, the list simply stays empty.
        if( userPreviousPositions.size() > 0)
        {
            // Remove last point based on network
            userPreviousPositions.remove( 0);
        }

        // Get current GPS position
        if( userPosition != null)
        {
            // Copies only latitude and longitude. The fix's accuracy is read later straight from
            // the oPosition when distances are corrected.
            userLocation.setLatitude( userPosition.getLatitude());
            userLocation.setLongitude( userPosition.getLongitude());
        }

        // Get previous points from database
        for( oPosition userPreviousPosition : userPreviousPositions)
        {
            // Builds one Location per stored position, in the same order, so the two output lists
            // stay index-aligned.
            Location userPreviousLocation = new Location( "");
            userPreviousLocation.setLatitude( userPreviousPosition.getLatitude());
            userPreviousLocation.setLongitude( userPreviousPosition.getLongitude());
            userPreviousLocations.add( userPreviousLocation);
        }
    }


    /**
     *
     * @param journeyDetailedId
     * @param bestTrackingStop
     * @param sectionIds
     * @param userLocation
     */
    public static void findBestTrackingStop(int journeyDetailedId, TrackingStop bestTrackingStop, ArrayList<Integer> sectionIds, Location userLocation) {

        // The first step is to find the closest section
        int bestDistanceTooFar=Integer.MAX_VALUE;
        // Scans every section and step of the journey and keeps in bestTrackingStop the best
        // candidate found so far. A candidate is accepted only when the user lies "between" two
        // consecutive points, meaning the user is closer to each of them than they are to each
        // other. Steps with a route geometry of three or more points are tested on that geometry
        // and ranked by distanceToGeometry. The other steps are tested on their stop points plus
        // the next step's end and ranked by distance. The caller's starting values in
        // bestTrackingStop act as the first thresholds. proximityTracking treats an id of 0 as
        // "nothing found".
        Cursor cSections = G.app.getDB().getJourneysDetailedSectionByJourneyDetailed( journeyDetailedId);

        if (cSections != null && cSections.getCount() > 0 && cSections.moveToFirst())
        {
            // Singleton used in the stop-based path to fetch the step that follows the current
            // one.
            GPSInformationBuilder gpsInformation = GPSInformationBuilder.getInstance();
            do
            {
                oJourneyDetailedSection oSection = G.app.getDB().buildJourneyDetailedSectionFromCursor( cSections);
                // Collects every section id in cursor order, including sections without steps.
                // handleNearStop later finds the section after the matched one with indexOf(id)+1
                // on this list.
                sectionIds.add(oSection.getId());
                // Opens one step cursor per section; it is closed at the end of each section
                // iteration.
                Cursor cSteps = G.app.getDB().getJourneysDetailedStepByJourneyDetailedSection( oSection.getId());

                if (cSteps != null && cSteps.getCount() > 0 && cSteps.moveToFirst())
                {
                    do
                    {


                        // Each step has a start and an end point stored as text coordinates.
                        // Double.parseDouble throws on a null or malformed value, and nothing in
                        // this method catches it.
                        oJourneyDetailedStep step = G.app.getDB().buildJourneyDetailedStepFromCursor( cSteps);
                        Location oLocation1 = new Location( "");
                        oLocation1.setLatitude( Double.parseDouble( step.getStartLatitude()));
                        oLocation1.setLongitude( Double.parseDouble( step.getStartLongitude()));
                        Location oLocation2 = new Location( "");
                        oLocation2.setLatitude( Double.parseDouble( step.getEndLatitude()));
                        oLocation2.setLongitude( Double.parseDouble( step.getEndLongitude()));


                        // The float metres returned by distanceTo are truncated toward zero, so
                        // 12.9 m becomes 12. All later comparisons in this method use whole
                        // metres.
                        int distancePositionTo1 = (int)oLocation1.distanceTo(userLocation);
                        int distancePositionTo2 = (int)oLocation2.distanceTo(userLocation);

                        // Picks the geometry path when the step carries an encoded route string.
                        // Otherwise control falls through to the stop-based test further down.
                        if (step.getGeometry() != null && step.getGeometry().length() > 0) {
                            GeometryTranslator geometryTranslator = new GeometryTranslator();
                            Geometry geometry;
                            // fromString may yield null, which is checked right below before the
                            // route list is used.
                            geometry = geometryTranslator.fromString(step.getGeometry());
                            // The sliding window below needs three points, so a route of exactly
                            // two points is treated like a step without geometry and goes to the
                            // stop-based test.
                            if (geometry != null && !geometry.getGeometryRoute().isEmpty() && geometry.getGeometryRoute().size()>2)
                            {


                                //Calcul entre 3 par 3 les points
                                List<LatLng> points = geometry.getGeometryRoute();
                                // Slides a three-point window along the route: a route of 5 points
                                // gives windows starting at z = 0, 1 and 2. Consecutive windows
                                // overlap, so inner points are tested several times.
                                for (int z = 0; z < points.size()-2; ++z) {
                                    LatLng point1 = points.get(z);
                                    LatLng point2 = points.get(z+1);
                                    LatLng point3 = points.get(z+2);

                                    Location locationGeo1 = new Location("");
                                    locationGeo1.setLatitude(point1.latitude);
                                    locationGeo1.setLongitude(point1.longitude);

                                    Location locationGeo2 = new Location("");
                                    locationGeo2.setLatitude(point2.latitude);
                                    locationGeo2.setLongitude(point2.longitude);

                                    Location locationGeo3 = new Location("");
                                    locationGeo3.setLatitude(point3.latitude);
                                    locationGeo3.setLongitude(point3.longitude);

                                    int distancePositionGeoTo1=-1;
                                    int distancePositionGeoTo2=-1;
                                    int distancePositionGeoTo3=-1;
                                    int distance1To2=-1;
                                    int distance2To3=-1;

                                    distancePositionGeoTo1 = (int)locationGeo1.distanceTo(userLocation);
                                    distancePositionGeoTo2 = (int)locationGeo2.distanceTo(userLocation);
                                    distancePositionGeoTo3 = (int)locationGeo3.distanceTo(userLocation);

                                    distance1To2 = (int)locationGeo1.distanceTo(locationGeo2);
                                    distance2To3 = (int)locationGeo2.distanceTo(locationGeo3);


                                    // Keeps the smallest distance from the user to any geometry
                                    // point seen so far. The candidate choice below does not
                                    // depend on it.
                                    if(bestDistanceTooFar>distancePositionGeoTo1){
                                        bestDistanceTooFar=distancePositionGeoTo1;
                                    }
                                    if(bestDistanceTooFar>distancePositionGeoTo2){
                                        bestDistanceTooFar=distancePositionGeoTo2;
                                    }
                                    if(bestDistanceTooFar>distancePositionGeoTo3){
                                        bestDistanceTooFar=distancePositionGeoTo3;
                                    }


                                    // The "between" test for the first pair: both points must be
                                    // nearer to the user than to each other. With points 100 m
                                    // apart and the user 60 m from the first and 50 m from the
                                    // second, the test passes. At 150 m from the first point it
                                    // fails, and the window falls back to the second pair.
                                    if(distancePositionGeoTo1<distance1To2 && distancePositionGeoTo2<distance1To2){

                                        // Geometry point 1
                                        int distanceToGeometry = (int) locationGeo1.distanceTo(userLocation);
                                        // A strict comparison, so on equal distances the candidate
                                        // recorded earlier in the scan is kept.
                                        if (distanceToGeometry < bestTrackingStop.distanceToGeometry) {
                                            bestTrackingStop.distanceToGeometry = distanceToGeometry;
                                            bestTrackingStop.startId = step.getStartId();
                                            bestTrackingStop.endId = step.getEndId();
                                            bestTrackingStop.startType = step.getStartType();
                                            bestTrackingStop.endType = step.getEndType();
                                            // A match on the first point of the pair carries the
                                            // step's start date. proximityTracking later turns
                                            // this date into the delay.
                                            bestTrackingStop.date = step.getStartDateAsDate();
                                            bestTrackingStop.sectionId = oSection.getId();
                                            // The zero-based position of the section in the
                                            // cursor, not its id. handleTrackingProblem compares
                                            // it with the number of sections to detect the last
                                            // section.
                                            bestTrackingStop.sectionIndex = cSections.getPosition();
                                            bestTrackingStop.stepId = step.getId();
                                            bestTrackingStop.sectionTransportMode = oSection.getTransportMode();


                                            //Calcul entre position 1 et position2
                                            if(distancePositionTo1<distancePositionTo2){
                                                // The reported stop is whichever step endpoint is
                                                // closer to the user, whichever geometry point
                                                // matched. On a tie, the else branch picks the end
                                                // point, and distance records the distance to that
                                                // endpoint.
                                                bestTrackingStop.id = step.getStartId();
                                                bestTrackingStop.type = step.getStartType();
                                                bestTrackingStop.distance = (int)distancePositionTo1;
                                            }
                                            else {
                                                bestTrackingStop.id = step.getEndId();
                                                bestTrackingStop.type = step.getEndType();
                                                bestTrackingStop.distance = (int)distancePositionTo2;
                                            }
                                        }



                                        //#######  Calcul entre geometry point2
                                        distanceToGeometry = (int) locationGeo2.distanceTo(userLocation);
                                        // The second point is tested right after the first.
                                        // Because distanceToGeometry may have just dropped to the
                                        // first point's value, the second point replaces it only
                                        // when strictly closer. It carries the step's end date.
                                        if (distanceToGeometry < bestTrackingStop.distanceToGeometry) {
                                            bestTrackingStop.distanceToGeometry = distanceToGeometry;
                                            bestTrackingStop.startId = step.getStartId();
                                            bestTrackingStop.endId = step.getEndId();
                                            bestTrackingStop.startType = step.getStartType();
                                            bestTrackingStop.endType = step.getEndType();
                                            bestTrackingStop.date = step.getEndDateAsDate();
                                            bestTrackingStop.sectionId = oSection.getId();
                                            bestTrackingStop.sectionIndex = cSections.getPosition();
                                            bestTrackingStop.stepId = step.getId();
                                            bestTrackingStop.sectionTransportMode = oSection.getTransportMode();


                                            //Calcul entre position 1 et position2
                                            if(distancePositionTo1<distancePositionTo2){
                                                bestTrackingStop.id = step.getStartId();
                                                bestTrackingStop.type = step.getStartType();
                                                bestTrackingStop.distance = (int)distancePositionTo1;
                                            }
                                            else {
                                                bestTrackingStop.id = step.getEndId();
                                                bestTrackingStop.type = step.getEndType();
                                                bestTrackingStop.distance = (int)distancePositionTo2;
                                            }

                                        }


                                    }
                                    else if(distancePositionGeoTo2<distance2To3 && distancePositionGeoTo3<distance2To3){
                                        //########### geometry point2
                                        int distanceToGeometry = (int) locationGeo2.distanceTo(userLocation);
                                        // Reached only when the first pair failed the "between"
                                        // test. Here the window's middle point is matched with the
                                        // step's start date.
                                        if (distanceToGeometry < bestTrackingStop.distanceToGeometry) {
                                            bestTrackingStop.distanceToGeometry = distanceToGeometry;
                                            bestTrackingStop.startId = step.getStartId();
                                            bestTrackingStop.endId = step.getEndId();
                                            bestTrackingStop.startType = step.getStartType();
                                            bestTrackingStop.endType = step.getEndType();
                                            bestTrackingStop.date = step.getStartDateAsDate();
                                            bestTrackingStop.sectionId = oSection.getId();
                                            bestTrackingStop.sectionIndex = cSections.getPosition();
                                            bestTrackingStop.stepId = step.getId();
                                            bestTrackingStop.sectionTransportMode = oSection.getTransportMode();

                                            //Calcul entre position 1 et position2
                                            if(distancePositionTo1<distancePositionTo2){
                                                bestTrackingStop.id = step.getStartId();
                                                bestTrackingStop.type = step.getStartType();
                                                bestTrackingStop.distance = (int)distancePositionTo1;
                                            }
                                            else {
                                                bestTrackingStop.id = step.getEndId();
                                                bestTrackingStop.type = step.getEndType();
                                                bestTrackingStop.distance = (int)distancePositionTo2;
                                            }
                                        }

                                        //########### geometry point3
                                        distanceToGeometry = (int) locationGeo3.distanceTo(userLocation);
                                        // The last point of the window carries the step's end
                                        // date, like the second point in the first branch.
                                        if (distanceToGeometry < bestTrackingStop.distanceToGeometry) {
                                            bestTrackingStop.distanceToGeometry = distanceToGeometry;
                                            bestTrackingStop.startId = step.getStartId();
                                            bestTrackingStop.endId = step.getEndId();
                                            bestTrackingStop.startType = step.getStartType();
                                            bestTrackingStop.endType = step.getEndType();
                                            bestTrackingStop.date = step.getEndDateAsDate();
                                            bestTrackingStop.sectionId = oSection.getId();
                                            bestTrackingStop.sectionIndex = cSections.getPosition();
                                            bestTrackingStop.stepId = step.getId();
                                            bestTrackingStop.sectionTransportMode = oSection.getTransportMode();

                                            //Calcul entre position 1 et position2
                                            if(distancePositionTo1<distancePositionTo2){
                                                bestTrackingStop.id = step.getStartId();
                                                bestTrackingStop.type = step.getStartType();
                                                bestTrackingStop.distance = (int)distancePositionTo1;
                                            }
                                            else {
                                                bestTrackingStop.id = step.getEndId();
                                                bestTrackingStop.type = step.getEndType();
                                                bestTrackingStop.distance = (int)distancePositionTo2;
                                            }
                                        }


                                    }

                                }

                                // Skips the stop-based test for any step whose geometry was
                                // usable, even when no window passed the test. Such a step can
                                // only contribute through its geometry points.
                                continue;

                            }
                        }


                        // The second step is to find the closest stop
                        oJourneyDetailedStep nextStep= gpsInformation.getNextStep(step, G.app.getDB());

                        // Reached only for steps without a usable geometry. The test needs the
                        // following step, so when getNextStep returns null the step contributes
                        // nothing.
                        if(nextStep!=null ) {
                            // Limits the three-point test to consecutive steps in the same
                            // section. The last step of a section is paired with nothing and is
                            // skipped here.
                            if(nextStep.getJourneyDetailedSectionId()==step.getJourneyDetailedSectionId()) {
                                Location oLocation3 = new Location("");
                                oLocation3.setLatitude(Double.parseDouble(nextStep.getEndLatitude()));
                                oLocation3.setLongitude(Double.parseDouble(nextStep.getEndLongitude()));

                                // The next step's end is the third point. With the current step's
                                // two points, it forms two consecutive pairs, like the geometry
                                // window.
                                int distancePositionTo3 = (int) oLocation3.distanceTo(userLocation);

                                int distance1To2 = (int) oLocation1.distanceTo(oLocation2);
                                int distance2To3 = (int) oLocation2.distanceTo(oLocation3);

                                // Same running minimum as in the geometry path, now over stop
                                // points.
                                if (bestDistanceTooFar > distancePositionTo1) {
                                    bestDistanceTooFar = distancePositionTo1;
                                }
                                if (bestDistanceTooFar > distancePositionTo2) {
                                    bestDistanceTooFar = distancePositionTo2;
                                }
                                if (bestDistanceTooFar > distancePositionTo3) {
                                    bestDistanceTooFar = distancePositionTo3;
                                }

                                // The same "between" test on the current step's start and end.
                                // This path compares and updates distance only and leaves
                                // distanceToGeometry as a geometry match set it, so the two paths
                                // rank candidates by different fields.
                                if (distancePositionTo1 < distance1To2 && distancePositionTo2 < distance1To2) {
                                    // Start point of the step
                                    int distance = (int) oLocation1.distanceTo(userLocation);
                                    // Replaces the candidate only when strictly closer than any
                                    // distance recorded so far, including the distance set by a
                                    // geometry match.
                                    if (distance < bestTrackingStop.distance) {
                                        bestTrackingStop.distance = distance;
                                        bestTrackingStop.id = step.getStartId();
                                        bestTrackingStop.startId = step.getStartId();
                                        bestTrackingStop.endId = step.getEndId();
                                        bestTrackingStop.type = step.getStartType();
                                        bestTrackingStop.startType = step.getStartType();
                                        bestTrackingStop.endType = step.getEndType();
                                        bestTrackingStop.date = step.getStartDateAsDate();
                                        bestTrackingStop.sectionId = oSection.getId();
                                        bestTrackingStop.sectionIndex = cSections.getPosition();
                                        bestTrackingStop.stepId = step.getId();
                                        bestTrackingStop.sectionTransportMode = oSection.getTransportMode();
                                    }


                                    // End point of the step
                                    distance = (int) oLocation2.distanceTo(userLocation);
                                    // The end point is tested right after the start point against
                                    // the possibly lowered distance, and it carries the step's end
                                    // date.
                                    if (distance < bestTrackingStop.distance) {
                                        bestTrackingStop.distance = distance;
                                        bestTrackingStop.id = step.getEndId();
                                        bestTrackingStop.startId = step.getStartId();
                                        bestTrackingStop.endId = step.getEndId();
                                        bestTrackingStop.type = step.getEndType();
                                        bestTrackingStop.startType = step.getStartType();
                                        bestTrackingStop.endType = step.getEndType();
                                        bestTrackingStop.date = step.getEndDateAsDate();
                                        bestTrackingStop.sectionId = oSection.getId();
                                        bestTrackingStop.sectionIndex = cSections.getPosition();
                                        bestTrackingStop.stepId = step.getId();
                                        bestTrackingStop.sectionTransportMode = oSection.getTransportMode();
                                    }
                                }
                                else if (distancePositionTo2 < distance2To3 && distancePositionTo3 < distance2To3) {
                                    // Start point of the next step
                                    int distance = (int) oLocation2.distanceTo(userLocation);
                                    // The distance is measured to oLocation2, this step's end, but
                                    // the candidate takes the next step's ids, types, date and
                                    // stepId. The section fields stay those of the current
                                    // section, which the next step shares, as checked above.
                                    if (distance < bestTrackingStop.distance) {
                                        bestTrackingStop.distance = distance;
                                        bestTrackingStop.id = nextStep.getStartId();
                                        bestTrackingStop.startId = nextStep.getStartId();
                                        bestTrackingStop.endId = nextStep.getEndId();
                                        bestTrackingStop.type = nextStep.getStartType();
                                        bestTrackingStop.startType = nextStep.getStartType();
                                        bestTrackingStop.endType = nextStep.getEndType();
                                        bestTrackingStop.date = nextStep.getStartDateAsDate();
                                        bestTrackingStop.sectionId = oSection.getId();
                                        bestTrackingStop.sectionIndex = cSections.getPosition();
                                        bestTrackingStop.stepId = nextStep.getId();
                                        bestTrackingStop.sectionTransportMode = oSection.getTransportMode();
                                    }

                                    // End point of the next step
                                    distance = (int) oLocation3.distanceTo(userLocation);
                                    // The next step's end point, recorded with the next step's end
                                    // date.
                                    if (distance < bestTrackingStop.distance) {
                                        bestTrackingStop.distance = distance;
                                        bestTrackingStop.id = nextStep.getEndId();
                                        bestTrackingStop.startId = nextStep.getStartId();
                                        bestTrackingStop.endId = nextStep.getEndId();
                                        bestTrackingStop.type = nextStep.getEndType();
                                        bestTrackingStop.startType = nextStep.getStartType();
                                        bestTrackingStop.endType = nextStep.getEndType();
                                        bestTrackingStop.date = nextStep.getEndDateAsDate();
                                        bestTrackingStop.sectionId = oSection.getId();
                                        bestTrackingStop.sectionIndex = cSections.getPosition();
                                        bestTrackingStop.stepId = nextStep.getId();
                                        bestTrackingStop.sectionTransportMode = oSection.getTransportMode();
                                    }
                                }
                            }
                        }

                    }
                    while (cSteps.moveToNext());
                }
                // Closes each step cursor before the next section is read, so only one step cursor
                // is open at a time.
                cSteps.close();
            }
            while (cSections.moveToNext());
        }
        // Closes the section cursor once all sections have been scanned.
        cSections.close();
    }



    /**
     *
     * @param journeyDetailedId
     * @param bestTrackingStop
     * @param userLocation
     */
    public static void findRelativeBestTrackingStop(int journeyDetailedId, TrackingStop bestTrackingStop, Location userLocation) {

        // The first step is to find the closest section
        int bestDistanceTooFar=Integer.MAX_VALUE;
        // The fallback search run when findBestTrackingStop set no id. It drops the "between" test
        // and simply takes the nearest geometry point or step endpoint anywhere in the journey.
        // Its own running minimum starts at Integer.MAX_VALUE, so it overwrites bestTrackingStop
        // whatever the earlier search left there. Geometry points and stop points share that one
        // minimum. Unlike the main search, it does not fill sectionIds.
        Cursor cSections = G.app.getDB().getJourneysDetailedSectionByJourneyDetailed( journeyDetailedId);
        if (cSections != null && cSections.getCount() > 0 && cSections.moveToFirst())
        {
            // The singleton is fetched but not used further in this method.
            GPSInformationBuilder.getInstance();
            do
            {
                oJourneyDetailedSection oSection = G.app.getDB().buildJourneyDetailedSectionFromCursor( cSections);
                Cursor cSteps = G.app.getDB().getJourneysDetailedStepByJourneyDetailedSection( oSection.getId());


                // Same step cursor loop as the main search, one cursor per section, closed after
                // the section.
                if (cSteps != null && cSteps.getCount() > 0 && cSteps.moveToFirst())
                {
                    do
                    {


                        // Coordinates are parsed as in the main search; a malformed value throws
                        // from here.
                        oJourneyDetailedStep step = G.app.getDB().buildJourneyDetailedStepFromCursor( cSteps);
                        Location oLocation1 = new Location( "");
                        oLocation1.setLatitude( Double.parseDouble( step.getStartLatitude()));
                        oLocation1.setLongitude( Double.parseDouble( step.getStartLongitude()));
                        Location oLocation2 = new Location( "");
                        oLocation2.setLatitude( Double.parseDouble( step.getEndLatitude()));
                        oLocation2.setLongitude( Double.parseDouble( step.getEndLongitude()));


                        // Endpoint distances are computed for every step because the geometry path
                        // also uses them to choose the reported stop.
                        int distancePositionTo1 = (int)oLocation1.distanceTo(userLocation);
                        int distancePositionTo2 = (int)oLocation2.distanceTo(userLocation);



                        // The geometry path here needs only two points, because it compares single
                        // points and not pairs.
                        if (step.getGeometry() != null && step.getGeometry().length() > 0)
                        {
                            GeometryTranslator geometryTranslator = new GeometryTranslator();
                            Geometry geometry;
                            geometry = geometryTranslator.fromString(step.getGeometry());
                            // At least two points are required for the pairwise loop below. A
                            // one-point route falls through to the stop-based comparison.
                            if (geometry != null && !geometry.getGeometryRoute().isEmpty() && geometry.getGeometryRoute().size()>1)
                            {



                                // Compare the points two by two
                                List<LatLng> points = geometry.getGeometryRoute();
                                // Walks consecutive pairs: a route of 4 points gives pairs
                                // starting at z = 0, 1 and 2. Each inner point is therefore
                                // compared twice, and because the test is strict, the second
                                // comparison never replaces the first.
                                for (int z = 0; z < points.size()-1; ++z) {

                                    LatLng point1 = points.get(z);
                                    LatLng point2 = points.get(z+1);

                                    Location locationGeo1 = new Location("");
                                    locationGeo1.setLatitude(point1.latitude);
                                    locationGeo1.setLongitude(point1.longitude);

                                    Location locationGeo2 = new Location("");
                                    locationGeo2.setLatitude(point2.latitude);
                                    locationGeo2.setLongitude(point2.longitude);

                                    int distancePositionGeoTo1=-1;
                                    int distancePositionGeoTo2=-1;

                                    distancePositionGeoTo1 = (int)locationGeo1.distanceTo(userLocation);
                                    distancePositionGeoTo2 = (int)locationGeo2.distanceTo(userLocation);

                                    //###################### Calcul entre position 1
                                    if(bestDistanceTooFar>distancePositionGeoTo1){
                                        // A closer geometry point updates distanceToGeometry and
                                        // the step fields, with the step's start date for the
                                        // first point of the pair.
                                        bestDistanceTooFar=distancePositionGeoTo1;
                                        bestTrackingStop.distanceToGeometry = distancePositionGeoTo1;
                                        bestTrackingStop.startId = step.getStartId();
                                        bestTrackingStop.endId = step.getEndId();
                                        bestTrackingStop.startType = step.getStartType();
                                        bestTrackingStop.endType = step.getEndType();
                                        bestTrackingStop.date = step.getStartDateAsDate();
                                        bestTrackingStop.sectionId = oSection.getId();
                                        bestTrackingStop.sectionIndex = cSections.getPosition();
                                        bestTrackingStop.stepId = step.getId();
                                        bestTrackingStop.sectionTransportMode = oSection.getTransportMode();

                                        //Calcul entre position 1 et position2
                                        if(distancePositionTo1<distancePositionTo2){
                                            // As in the main search, the reported stop is the step
                                            // endpoint nearer to the user, and distance is set to
                                            // match it.
                                            bestTrackingStop.id = step.getStartId();
                                            bestTrackingStop.type = step.getStartType();
                                            bestTrackingStop.distance = (int)distancePositionTo1;
                                        }
                                        else {
                                            bestTrackingStop.id = step.getEndId();
                                            bestTrackingStop.type = step.getEndType();
                                            bestTrackingStop.distance = (int)distancePositionTo2;
                                        }
                                    }


                                    //###################### Calcul entre position 2
                                    if(bestDistanceTooFar>distancePositionGeoTo2){
                                        // The second point of the pair carries the step's end
                                        // date.
                                        bestDistanceTooFar=distancePositionGeoTo2;
                                        bestTrackingStop.distanceToGeometry = distancePositionGeoTo2;
                                        bestTrackingStop.startId = step.getStartId();
                                        bestTrackingStop.endId = step.getEndId();
                                        bestTrackingStop.startType = step.getStartType();
                                        bestTrackingStop.endType = step.getEndType();
                                        bestTrackingStop.date = step.getEndDateAsDate();
                                        bestTrackingStop.sectionId = oSection.getId();
                                        bestTrackingStop.sectionIndex = cSections.getPosition();
                                        bestTrackingStop.stepId = step.getId();
                                        bestTrackingStop.sectionTransportMode = oSection.getTransportMode();

                                        //Calcul entre position 1 et position2
                                        if(distancePositionTo1<distancePositionTo2){
                                            bestTrackingStop.id = step.getStartId();
                                            bestTrackingStop.type = step.getStartType();
                                            bestTrackingStop.distance = (int)distancePositionTo1;
                                        }
                                        else {
                                            bestTrackingStop.id = step.getEndId();
                                            bestTrackingStop.type = step.getEndType();
                                            bestTrackingStop.distance = (int)distancePositionTo2;
                                        }

                                    }

                                }

                                // Steps with usable geometry never reach the endpoint comparison
                                // below, even if none of their points became the nearest.
                                continue;

                            }
                        }



                        //###################### Calcul entre position 1
                        if(bestDistanceTooFar>distancePositionTo1){
                            // Steps without usable geometry compete with their raw start point.
                            // Because the minimum is shared, a stop point replaces a geometry
                            // match only when it is strictly closer.
                            bestDistanceTooFar=distancePositionTo1;
                            bestTrackingStop.distance = (int)distancePositionTo1;
                            bestTrackingStop.id = step.getStartId();
                            bestTrackingStop.startId = step.getStartId();
                            bestTrackingStop.endId = step.getEndId();
                            bestTrackingStop.type = step.getStartType();
                            bestTrackingStop.startType = step.getStartType();
                            bestTrackingStop.endType = step.getEndType();
                            bestTrackingStop.date = step.getStartDateAsDate();
                            bestTrackingStop.sectionId = oSection.getId();
                            bestTrackingStop.sectionIndex = cSections.getPosition();
                            bestTrackingStop.stepId = step.getId();
                            bestTrackingStop.sectionTransportMode = oSection.getTransportMode();
                        }


                        //###################### Calcul entre position 2
                        if(bestDistanceTooFar>distancePositionTo2){
                            // The end point is compared right after the start point and carries
                            // the step's end date.
                            bestDistanceTooFar=distancePositionTo2;
                            bestTrackingStop.distance = (int)distancePositionTo2;
                            bestTrackingStop.id = step.getEndId();
                            bestTrackingStop.startId = step.getStartId();
                            bestTrackingStop.endId = step.getEndId();
                            bestTrackingStop.type = step.getEndType();
                            bestTrackingStop.startType = step.getStartType();
                            bestTrackingStop.endType = step.getEndType();
                            bestTrackingStop.date = step.getEndDateAsDate();
                            bestTrackingStop.sectionId = oSection.getId();
                            bestTrackingStop.sectionIndex = cSections.getPosition();
                            bestTrackingStop.stepId = step.getId();
                            bestTrackingStop.sectionTransportMode = oSection.getTransportMode();
                        }


                    }
                    while (cSteps.moveToNext());
                }
                // Closes the step cursor for this section before moving to the next one.
                cSteps.close();
            }
            while (cSections.moveToNext());
        }
        // Closes the section cursor once every section has been compared.
        cSections.close();

    }





    //////////////////////////////////////////////////////////////////////////////


    static int findMaxDistanceToTrack(Context context, TrackingStop bestTrackingStop){

        // Find max distance
        oJourneyDetailedSection currentsection = ((oJourneyDetailedSection)G.app.getDB().getJourneyDetailedSection(bestTrackingStop.sectionId));
        // Derives the radius beyond which proximityTracking treats the user as too far. For
        // train-like public transport modes, it is the current step's length plus one neighbouring
        // step's length, with tracking_minimum_user_distance as the floor. Other public transport
        // modes use that minimum directly, other modes use the user's leg distance tolerance
        // setting, and a missing step also falls back to the minimum. Example: a current step of
        // 800 m followed by a single 1200 m step gives 2000 m.
        oJourneyDetailedStep currentStep= ((oJourneyDetailedStep)G.app.getDB().getJourneyDetailedStep(bestTrackingStop.stepId));
        int maxDistanceToTrack=0;

        if(currentStep!=null) {
            int distanceOfCurrentStep = currentStep.getDistance();
            if( Tools.isPublicTransport (currentsection)) {
                // TC
                int endIdcurrentStep = currentStep.getEndId();
                // Returns the ids of steps in the same section that start where the current step
                // ends. Depending on the count, either the following step or the preceding step
                // supplies the extra distance below.
                int[] tabOfAfterStep = G.app.getDB().getJourneysDetailedStepByJourneyDetailedSectionAndStartId(bestTrackingStop.sectionId, endIdcurrentStep);//On peut avoir plusieurs etapes

                // The mode strings are compared case-insensitively, so "train" and "TRAIN" both
                // select the step-length rule.
                if( (currentsection.getTransportMode().compareToIgnoreCase("TRAIN")==0)||
                        (currentsection.getTransportMode().compareToIgnoreCase("RAPID_TRANSIT")==0)||
                        (currentsection.getTransportMode().compareToIgnoreCase("LOCAL_TRAIN")==0)||
                        (currentsection.getTransportMode().compareToIgnoreCase("HST")==0)||
                        (currentsection.getTransportMode().compareToIgnoreCase("LONG_DISTANCE_TRAIN")==0)){

                    // Exactly one successor: its length is added. With several successors, the
                    // current step's length is used alone, since no single successor can be
                    // picked.
                    if (tabOfAfterStep.length==1) {
                        oJourneyDetailedStep nextStep = ((oJourneyDetailedStep)G.app.getDB().getJourneyDetailedStep(tabOfAfterStep[0]));
                        int distanceOfNextStep = nextStep.getDistance();
                        maxDistanceToTrack = distanceOfCurrentStep + distanceOfNextStep;

                    }
                    else if( tabOfAfterStep.length==0 ){ // no step after the current one
                        // With no successor, this looks for a step whose end matches, passing
                        // bestTrackingStop.stepId as the end id. Exactly one match adds that
                        // step's length.
                        int[] tabOfBeforeStep = G.app.getDB().getJourneysDetailedStepByJourneyDetailedSectionAndEndId(bestTrackingStop.sectionId, bestTrackingStop.stepId);
                        if (tabOfBeforeStep.length == 1) {
                            oJourneyDetailedStep stepBefore = ((oJourneyDetailedStep) G.app.getDB().getJourneyDetailedStep(tabOfBeforeStep[0]));
                            int distanceOfBeforeStep = stepBefore.getDistance();
                            maxDistanceToTrack = distanceOfCurrentStep + distanceOfBeforeStep;
                        }
                        else{

                            // No single preceding step found, so only the current step's length
                            // counts.
                            maxDistanceToTrack = distanceOfCurrentStep;
                        }
                    }
                    else{

                        maxDistanceToTrack = distanceOfCurrentStep;
                    }

                    // Short steps are raised to the configured minimum. A 150 m step with a
                    // minimum of 300 m gives 300 m.
                    if( maxDistanceToTrack < context.getResources().getInteger(R.integer.tracking_minimum_user_distance ))
                        maxDistanceToTrack = context.getResources().getInteger( R.integer.tracking_minimum_user_distance);
                }
                else{

                    // Public transport that is not train-like ignores step lengths and always uses
                    // the configured minimum.
                    maxDistanceToTrack = context.getResources().getInteger(R.integer.tracking_minimum_user_distance );
                }

            }
            else {

                // Non-public-transport sections take the tolerance from Settings instead of a
                // resource value.
                maxDistanceToTrack= Settings.getTripLEGOptionsDistanceTolerance(context);
            }


        }
        else
            maxDistanceToTrack = context.getResources().getInteger(R.integer.tracking_minimum_user_distance );

        // Returns 0 only if every branch above were skipped; in practice every path assigns a
        // value.
        return maxDistanceToTrack;
    }



    //Load Notification object name and type
    static void loadNotificationDataObjectNameAndType(Context context, TrackingStop trackingStop, TrackingNotification notificationData){

        // A stop is found
        notificationData.sTitle = context.getResources().getString(R.string.journeydetailed_activity_tracking);
        // Resolves display names for two points of the matched step: the chosen point (id, type)
        // and the step's end (endId, endType). The case labels give the type codes, and codes 3
        // and 7 both resolve through the street table. An unlisted type leaves the fields
        // unchanged. If a lookup returns null, sObjectName keeps its earlier value, yet the
        // combined label is still built from it.
        switch(trackingStop.type)
        {
            case 1: // Stop
                oStop stop = (oStop) G.app.getDB().getStop( trackingStop.id);
                if( stop != null)
                    notificationData.sObjectName = stop.getLogicalName();
                // Type 1 gets no localized prefix, only ": " and the name, unlike the other types.
                notificationData.sObjectTypeAndName = ": " + notificationData.sObjectName;
                break;

            case 2: // Place
                oPlace place = (oPlace) G.app.getDB().getPlace( trackingStop.id);
                if( place != null)
                    notificationData.sObjectName = place.getName();
                notificationData.sObjectTypeAndName = context.getResources().getString(R.string.tracking_proximity_place) + " : " + notificationData.sObjectName;
                break;

            case 3:
            case 7:
                oStreet street = (oStreet) G.app.getDB().getStreet( trackingStop.id);
                if( street != null)
                    notificationData.sObjectName = street.getName();
                notificationData.sObjectTypeAndName = context.getResources().getString( R.string.tracking_proximity_street) + " : " + notificationData.sObjectName;
                break;

            case 6: // Logical stop
                // Type 6 is looked up through getStopByLogical and not getStop, although both
                // produce an oStop whose logical name is shown.
                oStop stop2 = (oStop) G.app.getDB().getStopByLogical( trackingStop.id);
                if( stop2 != null)
                    notificationData.sObjectName = stop2.getLogicalName();
                notificationData.sObjectTypeAndName = context.getResources().getString( R.string.tracking_proximity_stop) + " : " + notificationData.sObjectName;
                break;

            case 8: // Bikestation
                oPlace bikestation = (oPlace) G.app.getDB().getPlace( trackingStop.id);
                if( bikestation != null)
                    notificationData.sObjectName = bikestation.getName();
                notificationData.sObjectTypeAndName = context.getResources().getString(R.string.tracking_proximity_bikestation) + " : " + notificationData.sObjectName;
                break;

            case 9: // Parking
                oPlace parking = (oPlace) G.app.getDB().getPlace( trackingStop.id);
                if( parking != null)
                    notificationData.sObjectName = parking.getName();
                notificationData.sObjectTypeAndName = context.getResources().getString( R.string.tracking_proximity_parking) + " : " + notificationData.sObjectName;
                break;

            default:

                break;
        }
        // Mirrors the first switch for the end point. handleNextStop reads these end fields to
        // announce the next stop or the journey's end.
        switch(trackingStop.endType)
        {
            case 1: // Stop
                oStop stop = (oStop) G.app.getDB().getStop( trackingStop.endId);
                if( stop != null)
                    notificationData.sEndObjectName = stop.getLogicalName();
                notificationData.sEndObjectTypeAndName = ": " + notificationData.sEndObjectName;
                break;

            case 2: // Place
                oPlace place = (oPlace) G.app.getDB().getPlace( trackingStop.endId);
                if( place != null)
                    notificationData.sEndObjectName = place.getName();
                notificationData.sEndObjectTypeAndName = context.getResources().getString( R.string.tracking_proximity_place) + " : " + notificationData.sEndObjectName;
                break;

            case 3:
            case 7:
                oStreet street = (oStreet) G.app.getDB().getStreet( trackingStop.endId);
                if( street != null)
                    notificationData.sEndObjectName = street.getName();
                notificationData.sEndObjectTypeAndName = context.getResources().getString( R.string.tracking_proximity_street) + " : " + notificationData.sEndObjectName;
                break;

            case 6: // Logical stop
                oStop stop2 = (oStop) G.app.getDB().getStopByLogical( trackingStop.endId);
                if( stop2 != null)
                    notificationData.sEndObjectName = stop2.getLogicalName();
                notificationData.sEndObjectTypeAndName = context.getResources().getString( R.string.tracking_proximity_stop) + " : " + notificationData.sEndObjectName;
                break;

            case 8: // Bikestation
                oPlace bikestation = (oPlace) G.app.getDB().getPlace( trackingStop.endId);
                if( bikestation != null)
                    notificationData.sEndObjectName = bikestation.getName();
                notificationData.sEndObjectTypeAndName = context.getResources().getString( R.string.tracking_proximity_bikestation) + " : " + notificationData.sEndObjectName;
                break;

            case 9: // Parking
                oPlace parking = (oPlace) G.app.getDB().getPlace( trackingStop.endId);
                if( parking != null)
                    notificationData.sEndObjectName = parking.getName();
                notificationData.sEndObjectTypeAndName = context.getResources().getString( R.string.tracking_proximity_parking) + " : " + notificationData.sEndObjectName;
                break;

            default:

                break;
        }
    }

    /**
     * Builds turn-by-turn guidance, and runs only when the user is not too far and the matched
     * section is PRIVATE_VEHICLE. It measures the distance to the next manoeuvre, sends it to the
     * map screen, and stores a SpeechDirection notification unless one with the same text exists.
     * The Boolean parameters are unboxed, so passing null for isUserTooFar throws a
     * NullPointerException. proximityTracking passes its userLocation as userPosition.
     */
    static void loadGPSInformations(Context context, TrackingStop trackingStop, TrackingNotification notificationData, Location userPosition, oTracking tracking, TextToSpeechManager ttsManager, Boolean isUserTooFar, Boolean isPersonnalCar){

        Logger.getLogger().d("TimerTracking", "proximityTracking 4");
        oJourneyDetailedStep nextStep = null;
        // Calcul and display the distance to the next maneuver
        GPSInformationBuilder gpsInformation = GPSInformationBuilder.getInstance();
        String message="";
        String messageToSpeech="";
        int distanceToNextStep = 0;
        if(!isUserTooFar) {

            Logger.getLogger().d("tools", "Track gps information stepId " + trackingStop.stepId + " objectName " + notificationData.sObjectTypeAndName);
            // equals is called on the section mode, so a null mode here throws a
            // NullPointerException.
            if (trackingStop.sectionTransportMode.equals("PRIVATE_VEHICLE")) {
                oJourneyDetailedStep currentStep = ((oJourneyDetailedStep) G.app.getDB().getJourneyDetailedStep(trackingStop.stepId));
                // Starts from the current step's direction; each branch below replaces it with the
                // next manoeuvre's direction.
                int directionValue = currentStep.getRelativeDirection();
                List<Integer> stepList = new ArrayList<Integer>();
                stepList.add(trackingStop.stepId);
                // The list is seeded with the current step id, and createListOfStep extends it
                // with steps that follow. The first entry is therefore always the current step,
                // which the multi-step branch removes before summing.
                stepList = gpsInformation.createListOfStep(stepList, currentStep);
                if (stepList.size() == 1) {
                    nextStep = gpsInformation.getNextStep(currentStep, G.app.getDB());
                    if (nextStep != null) {
                        directionValue = nextStep.getRelativeDirection();
                        String direction = gpsInformation.chooseDirection(directionValue, context);
                        // With no extra steps, the distance is the straight line from the user to
                        // the current step's end.
                        distanceToNextStep = (int) Tools.distanceBetween(
                                userPosition.getLatitude(), userPosition.getLongitude(),
                                Double.parseDouble(currentStep.getEndLatitude()), Double.parseDouble(currentStep.getEndLongitude()));
                        message = gpsInformation.buildMessage(currentStep, nextStep, direction, distanceToNextStep);
                        messageToSpeech = gpsInformation.buildMessageToSpeech(currentStep, nextStep, directionValue, distanceToNextStep);
                    }
                } else if (stepList.size() > 1) {
                    List<Integer> stepListWithoutFirst = new ArrayList<Integer>(stepList);
                    stepListWithoutFirst.remove(0);
                    // With several steps, the distance is the remaining steps' total length plus
                    // the straight line to the current step's end. Example: steps 11 and 12
                    // summing to 350 m, and the end of step 10 120 m away, give 470 m.
                    int distanceToNextStep1 = gpsInformation.calculSommeDistance(stepListWithoutFirst, G.app.getDB());
                    Logger.getLogger().d("Tools", "Track gps information distanceToNextStep 1 " + distanceToNextStep1);
                    int distanceBetween = (int) Tools.distanceBetween(
                            userPosition.getLatitude(), userPosition.getLongitude(), Double.parseDouble(currentStep.getEndLatitude()), Double.parseDouble(currentStep.getEndLongitude()));
                    Logger.getLogger().d("Tools", "Track gps information distanceToNextStep 2 " + distanceBetween);
                    Logger.getLogger().d("TimerTracking", "Gps 2 lat/lon " + userPosition.getLatitude() + " / " + userPosition.getLongitude() + " distance " + distanceToNextStep1 + " + " + distanceBetween);
                    distanceToNextStep = distanceToNextStep1 + distanceBetween;
                    // The manoeuvre announced is the one after the last step of the list, not
                    // after the current step.
                    int nextStepId = stepList.get(stepList.size() - 1);
                    nextStep = gpsInformation.getNextStep(((oJourneyDetailedStep) G.app.getDB()
                            .getJourneyDetailedStep(nextStepId)), G.app.getDB());
                    if (nextStep != null) {
                        directionValue = nextStep.getRelativeDirection();
                        String direction = gpsInformation.chooseDirection(directionValue, context);

                        message = gpsInformation.buildMessage(currentStep, nextStep, direction, distanceToNextStep);
                        messageToSpeech = gpsInformation.buildMessageToSpeech(currentStep, nextStep, directionValue, distanceToNextStep);
                    }
                }

                // When no next step was found, nothing is sent and nothing is stored.
                if (nextStep != null) {

                    Logger.getLogger().d("Tools", "Track gps information distanceToNextStep final " + distanceToNextStep);
                    Logger.getLogger().d("Tools", "Track gps information user " +
                            userPosition.getLatitude() + " " + userPosition.getLongitude());
                    Logger.getLogger().d("Tools", "Track gps information currentStep Start " +
                            currentStep.getStartId() + " " + currentStep.getStartName() + " " + currentStep.getStartLatitude() + " " + currentStep.getStartLongitude());
                    Logger.getLogger().d("Tools", "Track gps information currentStep End " +
                            currentStep.getEndId() + " " + currentStep.getEndName() + " " + currentStep.getEndLatitude() + " " + currentStep.getEndLongitude());
                    Logger.getLogger().d("Tools", "Track gps information nextStep " +
                            nextStep.getStartId() + " " + nextStep.getStartName() + " " + nextStep.getStartLatitude() + " " + nextStep.getStartLongitude());
                    Logger.getLogger().d("Tools", "Track gps information messageToSpeech " + messageToSpeech);
                    Logger.getLogger().d("TimerTracking", "proximityTracking 4");
                    // The map screen gets the distance and direction every time this runs, whether
                    // or not a spoken notification follows.
                    gpsInformation.sendMessageToMapActivity(distanceToNextStep, message, G.app.context, trackingStop.stepId, directionValue, trackingStop.id);
                    // Checks for an earlier notification with the same tracking id, title, type
                    // and spoken text. Any change in the spoken text counts as new and is stored
                    // again.
                    if (nextStep != null &&
                            (!isTrackingAlreadyNotified(tracking.getId(), nextStep.getStartName(), "SpeechDirection", messageToSpeech))) {
                        notificationData.sTitle = nextStep.getStartName();
                        notificationData.sMessage = messageToSpeech;
                        // Set to "0" because saveTrackingNotification parses sDelay with
                        // Long.parseLong, which throws on non-numeric text.
                        notificationData.sDelay = "0";
                        notificationData.sType = "SpeechDirection";
                        notificationData.sNotifType = "SpeechDirection";
                        // Saving also triggers text-to-speech when enabled. The map broadcast is
                        // skipped there for the SpeechDirection type.
                        saveTrackingNotification(tracking.getId(), notificationData, isPersonnalCar, ttsManager, trackingStop.id, trackingStop.type, trackingStop.showInfoWindow);

                    }
                }
            }
        }
    }

    /**
     * Formats the schedule gap as localized text in sDelay. delay is in seconds: positive means
     * the stop time is still ahead (advance), negative means it has passed (delay), and zero
     * leaves sDelay unchanged. The largest whole unit is chosen: 45 gives seconds, 150 gives 2
     * minutes, 7200 gives 2 hours. The "time" and "timetype" values are filled into the resource
     * template through StrSubstitutor, which replaces ${name} placeholders.
     */
    static void loadTrackingDelay(Context context, TrackingStop trackingStop, TrackingNotification notificationData, Date now, long delay){

        // The absolute value picks the unit, and the sign of delay then picks the advance or delay
        // template.
        long delayAbs = Math.abs(delay);
        // Delay units to show in the title
        if( delayAbs > 86400)
        {
            // More than 24 hours of delay/advance is not plausible: do not print anything
        }else{
            // Holds the two template values; a template that lacks either placeholder simply does
            // not show it.
            HashMap< String, String> valuesMap;
            valuesMap = new HashMap< String, String>();
            if( delayAbs < 60)
            {
                // It is in seconds
                valuesMap.put( "time", Long.toString(delayAbs));
                // A value of 0 or 1 takes the singular word. 0 happens only for delays under a
                // second.
                if( delayAbs <= 1)
                    valuesMap.put( "timetype", context.getResources().getString(R.string.second));
                else
                    valuesMap.put( "timetype", context.getResources().getString(R.string.seconds));
            }
            else if( delayAbs < 3600)
            {
                // It is in minutes
                long value = delayAbs/60;
                // Integer division rounds down, so 119 s shows as 1 minute and 3599 s as 59
                // minutes.
                valuesMap.put( "time", Long.toString(value));
                if( value <= 1)
                    valuesMap.put( "timetype", context.getResources().getString(R.string.minute));
                else
                    valuesMap.put( "timetype", context.getResources().getString(R.string.minutes));
            }
            else
            {
                // It is in hours
                long value = delayAbs/3600;
                // Hours are also rounded down: 5400 s shows as 1 hour.
                valuesMap.put( "time", Long.toString(value));
                if( value <= 1)
                    valuesMap.put( "timetype", context.getResources().getString(R.string.hour));
                else
                    valuesMap.put( "timetype", context.getResources().getString(R.string.hours));
            }
            // Create the unique string
            if( delay > 0)
                notificationData.sDelay = new StrSubstitutor(valuesMap).replace(context.getResources().getString(R.string.tracking_proximity_advance));
            else if( delay < 0)
                notificationData.sDelay = new StrSubstitutor(valuesMap).replace(context.getResources().getString(R.string.tracking_proximity_delay));
        }
    }

    /**
     * Looks for two blocking problems and records them in trackingProblem. First, on the last
     * section it compares now with the journey's planned arrival; more than the tolerance (in
     * minutes) late sets problem type 5. Second, it checks for a missed connection, which sets
     * type 4. It returns the number of sections, which handleTrackingProblem uses to choose a
     * recalculation mode.
     */
    static int fillTrackingProblem(Context context, int journeyDetailedId, TrackingStop trackingStop, TrackingProblem trackingProblem, TrackingNotification notificationData, oTracking tracking, long delay, long delayAbs){

        int numberOfSections=0;

        //************* check if last section has arrived *******************
        long tolerance = Settings.getTripOptionsTolerance(context);
        Settings.getTripOptionsToleranceCorrespondence(context);
        // This distance tolerance is compared later with the corrected distance between the user
        // and the first stop of a later public transport section.
        long toleranceDistanceTC = Settings.getTripTCOptionsDistanceTolerance(context);
        Settings.getTripLEGOptionsDistanceTolerance(context);

        // A fresh cursor over all sections of the journey, in stored order.
        Cursor cSections = G.app.getDB().getJourneysDetailedSectionByJourneyDetailed( journeyDetailedId);
        // Read before the null check, so a null cursor throws here.
        numberOfSections = cSections.getCount();
        if (cSections != null && cSections.getCount() > 0 && cSections.moveToFirst())
        {
            do
            {
                // Built for every section, although only the last one is examined below.
                oJourneyDetailedSection oSection = G.app.getDB().buildJourneyDetailedSectionFromCursor( cSections);

                // Last section
                if( cSections.getPosition() == (cSections.getCount() - 1))
                {
                    // The section's end date is used only to require that both dates exist. The
                    // comparison itself uses the journey's planned arrival.
                    Date endDate = oSection.getEndDateAsDate();
                    oJourneyDetailed journeyDetailed = (oJourneyDetailed)G.app.getDB().getJourneyDetailed(journeyDetailedId);
                    // A missing journey ends the scan without setting any problem.
                    if( journeyDetailed==null)
                        break;
                    Date endInitialDate = journeyDetailed.getArrivalDateAsDate();
                    Date nowDate= new Date();


                    if( endDate != null && endInitialDate != null)
                    {
                        // Check if it will arrive late to the destination
                        long intervalBetweenEndDateAndNow = (nowDate.getTime() - endInitialDate.getTime()) / 1000; // Delay between now date and the end

                        // Both sides are in seconds. With a tolerance of 5, the limit is 300 s: 6
                        // minutes after the planned arrival (360 s) flags the problem, 4 minutes
                        // does not.
                        if (intervalBetweenEndDateAndNow > (60 * tolerance)) // If it will arrive later that there is an issue
                        {
                            // This section will arrive too late
                            trackingProblem.bigProblemFound = true;
                            trackingProblem.problemDescriptionTicker = context.getResources().getString(R.string.tracking_delay_arrival_too_late_last_section_ticker);
                            trackingProblem.problemDescription = context.getResources().getString(R.string.tracking_delay_arrival_too_late_last_section);
                            trackingProblem.problemType = 5;
                            // Stops the loop at once. Since this is the last section anyway, it
                            // only skips the final moveToNext.
                            break;
                        }
                        // If there is no late, do nothing
                    }
                }

            }
            while (cSections.moveToNext());
        }
        // Closed before the second check opens its own cursor.
        cSections.close();



        //******* problem correspondence

        // Test the position
        oPosition userPosition = G.app.getLastPosition();
        // The connection check runs only if the arrival check found nothing and a position is
        // known.
        if( !trackingProblem.bigProblemFound && userPosition != null)
        {
            Date now = new Date();
            // Construct the user's location
            Location locationUser = new Location( "");
            // Only coordinates are copied; the fix's accuracy is applied separately below.
            locationUser.setLatitude( userPosition.getLatitude());
            locationUser.setLongitude( userPosition.getLongitude());

            // Step 1 : Finding the first real public transport section after the current section
            // Step 2 : check whether the first point of this section is farther from the user than the tolerance


            Cursor cSectionsForCorresp = G.app.getDB().getJourneysDetailedSectionByJourneyDetailed( journeyDetailedId);
            // A second pass over the sections, tracking the two sections seen before the current
            // one.
            if (cSectionsForCorresp != null && cSectionsForCorresp.getCount() > 0 && cSectionsForCorresp.moveToFirst()) {

                oJourneyDetailedSection prevSectionForCorresp=null;
                oJourneyDetailedSection prevSectionForCorresp2=null;

                do {
                    // Take the public transport sections
                    oJourneyDetailedSection sectionForCorresp = G.app.getDB().buildJourneyDetailedSectionFromCursor(cSectionsForCorresp);

                    // A larger section id counts as later in the journey than the matched section.
                    // Only public transport sections are examined.
                    if (sectionForCorresp !=null && (sectionForCorresp.getId() > trackingStop.sectionId) && Tools.isPublicTransport(sectionForCorresp)) {
                        // A positive value means the section's planned start is already in the
                        // past.
                        long sectionDelay = (now.getTime() - sectionForCorresp.getStartDateAsDate().getTime()) / 1000;

                        if( sectionDelay > 0)
                        {
                            List<oJourneyDetailedStep> listStepsForCorresp = sectionForCorresp.getSteps();
                            if (listStepsForCorresp != null) {
                                // Takes the first step as the boarding point; an empty step list
                                // would make get(0) throw.
                                oJourneyDetailedStep stepForCorresp = listStepsForCorresp.get(0);

                                if (stepForCorresp != null) {
                                    Location locationStepForCorresp = new Location("");
                                    locationStepForCorresp.setLatitude(Double.parseDouble(stepForCorresp.getStartLatitude()));
                                    locationStepForCorresp.setLongitude(Double.parseDouble(stepForCorresp.getStartLongitude()));

                                    // Straight-line distance in metres from the user to the
                                    // boarding stop.
                                    float distanceToStepForCorresp = locationUser.distanceTo(locationStepForCorresp);

                                    // Subtracts half the GPS accuracy, with a floor of 1 m. At 250
                                    // m with 100 m accuracy, the distance becomes 200 m. At 40 m
                                    // with 100 m accuracy, half the accuracy (50) exceeds the
                                    // distance, so it becomes 1.
                                    if (userPosition.getAccuracy() / 2.0 > distanceToStepForCorresp && distanceToStepForCorresp >= 0) {
                                        distanceToStepForCorresp = 1;
                                    } else {
                                        distanceToStepForCorresp = (float) (distanceToStepForCorresp - userPosition.getAccuracy() / 2.0);
                                    }

                                    // The problem is raised only if one of the two preceding
                                    // sections is also public transport. A walker heading to a
                                    // first bus is therefore not flagged as having missed a
                                    // connection.
                                    if (distanceToStepForCorresp > toleranceDistanceTC) {
                                        // prevSectionForCorresp2 extends the check back to two
                                        // sections before the current one.
                                        if (prevSectionForCorresp != null && (Tools.isPublicTransport(prevSectionForCorresp) || (prevSectionForCorresp2 != null && Tools.isPublicTransport(prevSectionForCorresp2)))) {
                                            // The user has probably missed the connection
                                            trackingProblem.bigProblemFound = true;
                                            trackingProblem.problemDescriptionTicker = "";
                                            trackingProblem.problemDescription = context.getResources().getString(R.string.tracking_journey_problem_type_blocking_delay_transfer);
                                            trackingProblem.problemType = 4;
                                            // Stops at the first missed connection found; later
                                            // sections are not examined.
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Shifts the history by one at the end of each iteration, including for
                    // sections that failed the tests above.
                    prevSectionForCorresp2=prevSectionForCorresp;
                    prevSectionForCorresp = sectionForCorresp;
                }
                while (cSectionsForCorresp.moveToNext());
            }
            // Closed inside the branch, so it runs only when the second check ran.
            cSectionsForCorresp.close();
        }

        // Returns the cursor count from the first pass, 0 for a journey with no sections.
        return numberOfSections;
    }

    /**
     * Fills notificationData for a user close to the matched point and returns whether a
     * notification should be raised. Street points (types 3 and 7) return false. Types other than
     * 1 get a generic "near" message. For type 1, the message depends on whether the point is the
     * start or end of the current or next public transport section. Even when false is returned,
     * the message fields may still have been written.
     */
    static boolean handleNearStop(Context context, TrackingStop trackingStop, TrackingNotification notificationData, ArrayList<Integer> sectionIds, int lastId){

        Logger.getLogger().d(TAG, "TrackingGps Near Distance Best " + trackingStop.type + " Best Id : " + trackingStop.id);
        boolean notify;
        if( trackingStop.type != 7 && trackingStop.type != 3)
        {
            notify = true;
            // Only type 1 gets the get-on and get-off handling below; the other non-street types
            // get the plain "near" text.
            if( trackingStop.type != 1 )
            {
                // Normal case
                notificationData.sTicker =context.getResources().getString(R.string.tracking_proximity_near_distance_ticker)+" "+ notificationData.sObjectTypeAndName;
                notificationData.sMessage = context.getResources().getString(R.string.tracking_proximity_near_stop) + " " + notificationData.sObjectTypeAndName;
                notificationData.sType = "Information";
                notificationData.sNotifType = "Information";
                Logger.getLogger().d(TAG, "TrackingGps 6 NEAR 1 - best distance " + trackingStop.distance	+ "m");
            }
            else
            {
                // unless if this section is a public transport, in this case display a special type of notification
                // but if there is a future stop so the user is in a section just before public transport

                int currentIndex = sectionIds.indexOf(trackingStop.sectionId);
                oJourneyDetailedSection journeyDetailedNextSection = null;
                // Bounds check, so the last section has no next section and
                // journeyDetailedNextSection stays null.
                if ((currentIndex+1) < sectionIds.size()) {
                    int nextSectionId = sectionIds.get(currentIndex+1);
                    journeyDetailedNextSection = ((oJourneyDetailedSection) G.app.getDB().getJourneyDetailedSection(nextSectionId));
                    Logger.getLogger().d(TAG, "TrackingGps Near Distance journey NEXT" + journeyDetailedNextSection.getEndType() + " journey NEXT Id : " + journeyDetailedNextSection.getEndId() );
                }
                // The matched section is read again from the database so its start and end ids and
                // types can be compared with the matched point.
                oJourneyDetailedSection journeyDetailedSection = ((oJourneyDetailedSection)G.app.getDB().getJourneyDetailedSection( trackingStop.sectionId));
                Logger.getLogger().d(TAG, "TrackingGps Near Distance EndType " + journeyDetailedSection.getEndType() + " EndId : " + journeyDetailedSection.getEndId() + " bestSectionId : " +trackingStop.sectionId);
                if( Tools.isPublicTransport( journeyDetailedSection))
                {
                    // The point must match the section end on both id and type, since ids from
                    // different tables can coincide.
                    if( journeyDetailedSection.getEndId() == trackingStop.id && journeyDetailedSection.getEndType() == trackingStop.type)
                    {
                        // The last stop of the journey is not notified as an alert
                        if( trackingStop.id == lastId ) {
                            // The final stop of the journey is not raised here; the fields are
                            // still filled below, and end-of-journey handling in proximityTracking
                            // covers that stop.
                            notify = false;
                        }
                        // Get off
                        notificationData.sTitle = context.getResources().getString(R.string.tracking_proximity_get_off_ticker);
                        notificationData.sMessage = context.getResources().getString(R.string.tracking_proximity_get_off) + " " + notificationData.sObjectName;
                        notificationData.sTicker = context.getResources().getString(R.string.tracking_proximity_get_off) + " " + notificationData.sObjectName;
                        notificationData.sType = "Alert";
                        notificationData.sNotifType = "Alert";
                        Logger.getLogger().d(TAG, "TrackingGps 6 GetOFF - best distance " + trackingStop.distance + "m");
                    }
                    else if( journeyDetailedSection.getStartId() == trackingStop.id && journeyDetailedSection.getStartType() == trackingStop.type)
                    {
                        // Get on
                        notificationData.sTitle = context.getResources().getString(R.string.tracking_proximity_get_on_ticker);
                        notificationData.sTicker = context.getResources().getString(R.string.tracking_proximity_get_on) + " " + notificationData.sObjectName;
                        notificationData.sMessage = context.getResources().getString(R.string.tracking_proximity_get_on) + " " + notificationData.sObjectName;
                        notificationData.sType = "Alert";
                        notificationData.sNotifType = "Alert";
                        Logger.getLogger().d(TAG, "TrackingGps 6 GetON - best distance " + trackingStop.distance + "m");
                    }
                    else{
                        // The user is on an intermediate stop of the public transport section
                        notificationData.sTitle = context.getResources().getString(R.string.tracking_proximity_near_distance_ticker);

                        // lastSectionStopId is set by proximityTracking just before calling this
                        // for a public transport section. The message names that section's final
                        // stop so the user knows where to get off.
                        oStop stop = ((oStop) G.app.getDB().getStop(trackingStop.lastSectionStopId));
                        notificationData.sMessage = context.getResources().getString(R.string.tracking_proximity_last_stop) + " " + stop.getDisplayName();

                        notificationData.sTicker = context.getResources().getString(R.string.tracking_proximity_near_stop) + " " + notificationData.sObjectTypeAndName;
                        notificationData.sType = "Alert";
                        notificationData.sNotifType = "Information";
                        // Intermediate stops are announced without vibration.
                        notificationData.sVibrate = false;
                        Logger.getLogger().d(TAG, "TrackingGps 6 NEAR 2 - best distance " + trackingStop.distance + "m");
                    }
                }
                else
                {
                    // Previous was not public transport
                    if( journeyDetailedSection.getEndId() == trackingStop.id && journeyDetailedSection.getEndType() == trackingStop.type)
                    {
                        // There is an incoming public transport, check if the next section is well it
                        if( journeyDetailedNextSection != null && Tools.isPublicTransport( journeyDetailedNextSection))
                        {
                            // As above, the journey's final stop does not produce a notification.
                            if( trackingStop.id == lastId ) {
                                notify = false;
                            }
                            // Get on
                            notificationData.sTitle = context.getResources().getString(R.string.tracking_proximity_get_on_ticker);
                            notificationData.sMessage = context.getResources().getString(R.string.tracking_proximity_get_on) + " " + notificationData.sObjectName;
                            notificationData.sTicker = context.getResources().getString(R.string.tracking_proximity_get_on) + " " + notificationData.sObjectName;
                            notificationData.sType = "Alert";
                            notificationData.sNotifType = "Alert";
                            Logger.getLogger().d(TAG, "TrackingGps 7 GetON - best distance " + trackingStop.distance + "m");
                        }
                        else
                        {
                            // Nothing special :)
                            notificationData.sTitle = context.getResources().getString(R.string.tracking_proximity_near_distance_ticker);
                            notificationData.sMessage = context.getResources().getString(R.string.tracking_proximity_near_stop) + " " + notificationData.sObjectTypeAndName;
                            notificationData.sTicker = context.getResources().getString(R.string.tracking_proximity_near_stop) + " " + notificationData.sObjectTypeAndName;
                            notificationData.sType = "Information";
                            notificationData.sNotifType = "Information";
                            Logger.getLogger().d(TAG, "TrackingGps 7 NEAR 1 - best distance " + trackingStop.distance + "m");
                        }
                    }
                    else
                    {
                        // No public transport
                        notify = false;
                        // Points in the middle of a non-public-transport section produce text but
                        // return false.
                        notificationData.sTitle = context.getResources().getString(R.string.tracking_proximity_near_distance_ticker);
                        notificationData.sMessage = context.getResources().getString(R.string.tracking_proximity_near_distance) + " " + notificationData.sObjectTypeAndName;
                        notificationData.sTicker = context.getResources().getString(R.string.tracking_proximity_near_distance) + " " + notificationData.sObjectTypeAndName;
                        notificationData.sType = "Information";
                        notificationData.sNotifType = "Information";
                        Logger.getLogger().d(TAG, "TrackingGps 7 NEAR 2 - best distance " + trackingStop.distance + "m");

                    }
                }
            }
        }
        else
        {
            // Street points are not notified
            notify = false;
        }
        return notify;


    }

    /**
     * Announces the upcoming stop for a user who is still outside the stop radius, and returns
     * false only for street points (types 3 and 7). It reads the end-point fields filled by
     * loadNotificationDataObjectNameAndType. sTitle is set only in the journey-end case; otherwise
     * it keeps the value proximityTracking gave it before the call.
     */
    static boolean handleNextStop(Context context, TrackingStop trackingStop, TrackingNotification notificationData, ArrayList<Integer> sectionIds, int lastId){

        boolean notify = true;
        if( trackingStop.type != 7 && trackingStop.type != 3 )
        {
            // If the step's end is not the matched point but is the journey's final stop, the user
            // is told the journey is about to finish.
            if( trackingStop.endId != trackingStop.id && trackingStop.endId==lastId){ // The next stop is the end of the journey
                // Switches the displayed name to the end point's name for this announcement.
                notificationData.sObjectName = notificationData.sEndObjectName;
                notificationData.sTitle = context.getResources().getString(R.string.tracking_next_stop_finished_normally);
                notificationData.sTicker = context.getResources().getString(R.string.tracking_next_stop_finished_normally_description) + " " + notificationData.sObjectName;
                notificationData.sMessage =context.getResources().getString(R.string.tracking_next_stop_finished_normally_description) + " " + notificationData.sObjectName;
                notificationData.sType = "Alert";
                notificationData.sNotifType = "Alert";
                Logger.getLogger().d(TAG, "TrackingGps 6 NEAR 2 - best distance " + trackingStop.distance + "m");
            }
            else
            {
                // Normal case
                notificationData.sObjectName = notificationData.sEndObjectName;
                // The normal case names the step's end point with its type label.
                notificationData.sTicker = context.getResources().getString(R.string.tracking_proximity_next_stop_ticker) + " " + notificationData.sEndObjectTypeAndName;

                notificationData.sType = "Information";
                notificationData.sNotifType = "Information";
                notificationData.sVibrate = false;

                // Needs lastSectionStopId to be set; proximityTracking sets it before calling this
                // from the public transport branch.
                oStop stop = ((oStop) G.app.getDB().getStop(trackingStop.lastSectionStopId));
                notificationData.sMessage = context.getResources().getString(R.string.tracking_proximity_last_stop)+ " " + stop.getDisplayName();
                Logger.getLogger().d(TAG, "TrackingGps 6 NEAR 2 - best distance " + trackingStop.distance + "m");
            }
        }
        else
        {
            // Street points are not notified
            notify = false;
        }
        return notify;


    }

    /**
     * The far-distance counterpart of handleNearStop. It only writes text and has no return value,
     * so the caller decides whether to notify. All branches use the Information type, and types 3
     * and 7 are not excluded here. For type 1 it uses the same tests as handleNearStop: start or
     * end of the current section, or a boarding point before a public transport section.
     */
    static void handleHighStop(Context context, TrackingStop trackingStop, TrackingNotification notificationData, ArrayList<Integer> sectionIds, int lastId){


        if( trackingStop.type != 1)
        {
            // Normal case
            notificationData.sTicker = context.getResources().getString(R.string.tracking_proximity_high_distance_ticker) + " " + notificationData.sObjectTypeAndName;
            notificationData.sMessage = context.getResources().getString(R.string.tracking_proximity_high_distance) + " " + notificationData.sObjectTypeAndName;
            notificationData.sType = "Information";
            notificationData.sNotifType = "Information";
            Logger.getLogger().d(TAG, "TrackingGps 6 HIGH 1 - best distance " + trackingStop.distance + "m");
        }
        else
        {
            // unless if this section is a public transport, in this case display a special type of notification
            // but if there is a future stop so the user is in a section just before public transport

            int currentIndex = sectionIds.indexOf(trackingStop.sectionId);
            oJourneyDetailedSection journeyDetailedNextSection = null;
            if ((currentIndex+1) < sectionIds.size()) {
                int nextSectionId = sectionIds.get(currentIndex+1);
                journeyDetailedNextSection = ((oJourneyDetailedSection) G.app.getDB().getJourneyDetailedSection(nextSectionId));
                Logger.getLogger().d(TAG, "TrackingGps High Distance journey NEXT" + journeyDetailedNextSection.getEndType() + " journey NEXT Id : " + journeyDetailedNextSection.getEndId() );
            }



            oJourneyDetailedSection journeyDetailedSection = ((oJourneyDetailedSection)G.app.getDB().getJourneyDetailedSection( trackingStop.sectionId));
            Logger.getLogger().d(TAG, "TrackingGps High Distance EndType " + journeyDetailedSection.getEndType() + " EndId : " + journeyDetailedSection.getEndId() + " bestSectionId : " +trackingStop.sectionId);
            if( Tools.isPublicTransport( journeyDetailedSection))
            {
                if( journeyDetailedSection.getEndId() == trackingStop.id && journeyDetailedSection.getEndType() == trackingStop.type)
                {
                    // Get off
                    notificationData.sTicker = context.getResources().getString(R.string.tracking_proximity_high_get_off_ticker) ;
                    // getString with an extra argument formats the resource string with the object
                    // name as its argument, instead of appending the name.
                    notificationData.sMessage = context.getResources().getString(R.string.tracking_proximity_high_get_off, notificationData.sObjectName );
                    notificationData.sType = "Information";
                    notificationData.sNotifType = "Information";
                    Logger.getLogger().d(TAG, "TrackingGps 6 GetOFF - best distance " + trackingStop.distance + "m");
                }
                else if( journeyDetailedSection.getStartId() == trackingStop.id && journeyDetailedSection.getStartType() == trackingStop.type)
                {
                    // Get on
                    notificationData.sTicker = context.getResources().getString(R.string.tracking_proximity_high_get_on_ticker) ;
                    notificationData.sMessage = context.getResources().getString(R.string.tracking_proximity_high_get_on, notificationData.sObjectName );
                    notificationData.sType = "Information";
                    notificationData.sNotifType = "Information";
                    Logger.getLogger().d(TAG, "TrackingGps 6 GetON - best distance " + trackingStop.distance + "m");
                }
                else
                {
                    // Nothing special :)
                    notificationData.sTicker = context.getResources().getString(R.string.tracking_proximity_high_distance_ticker) ;
                    notificationData.sMessage = context.getResources().getString(R.string.tracking_proximity_high_distance) + " " + notificationData.sObjectTypeAndName;
                    notificationData.sType = "Information";
                    notificationData.sNotifType = "Information";
                    Logger.getLogger().d(TAG, "TrackingGps 6 HIGH 2 - best distance " + trackingStop.distance + "m");
                }
            }
            else
            {
                // Previous was not public transport
                if( journeyDetailedSection.getEndId() == trackingStop.id && journeyDetailedSection.getEndType() == trackingStop.type)
                {
                    // There is an incoming public transport, check if the next section is well it
                    if( journeyDetailedNextSection != null && Tools.isPublicTransport( journeyDetailedNextSection))
                    {
                        // Get on
                        notificationData.sTicker = context.getResources().getString(R.string.tracking_proximity_high_get_on_ticker) ;
                        notificationData.sMessage = context.getResources().getString(R.string.tracking_proximity_high_get_on, notificationData.sObjectName );
                        notificationData.sType = "Information";
                        notificationData.sNotifType = "Information";
                        Logger.getLogger().d(TAG, "TrackingGps 7 GetON - best distance " + trackingStop.distance + "m");
                    }
                    else
                    {
                        // Nothing special :)
                        notificationData.sTicker = context.getResources().getString(R.string.tracking_proximity_high_distance_ticker) ;
                        notificationData.sMessage = context.getResources().getString(R.string.tracking_proximity_high_distance) + " " + notificationData.sObjectTypeAndName;
                        notificationData.sType = "Information";
                        notificationData.sNotifType = "Information";
                        Logger.getLogger().d(TAG, "TrackingGps 7 HIGH 1 - best distance " + trackingStop.distance + "m");
                    }
                }
                else
                {
                    // No public transport
                    notificationData.sTicker = context.getResources().getString(R.string.tracking_proximity_high_distance_ticker) ;
                    notificationData.sMessage = context.getResources().getString(R.string.tracking_proximity_high_distance) + " " + notificationData.sObjectTypeAndName;
                    notificationData.sType = "Information";
                    notificationData.sNotifType = "Information";
                    Logger.getLogger().d(TAG, "TrackingGps 7 HIGH 2 - best distance " + trackingStop.distance + "m");

                }
            }
        }


    }

    /**
     * Finishes the journey once. If tracking is not yet marked ended, it shows the end dialog when
     * an activity is in the foreground; otherwise it stops tracking and the member tracking
     * service directly. It then replaces the persistent notification with a "finished" message,
     * marks the tracking ended in the database and stores the notification. The message depends on
     * whether the matched distance is under the near threshold.
     */
    static void handleEndJourney(Context context, oTracking tracking, TrackingStop trackingStop, TrackingNotification notificationData, TrackingProblem trackingProblem, long delay, boolean isPersonnalCar, TextToSpeechManager ttsManager){
        Activity activityCurrent =G.app.getCurrentActivity();
        // The persisted ended flag makes later ticks skip this block, so the end is announced
        // once.
        if( !tracking.isEnded())
        {
            if(activityCurrent!=null)
            {
                Bundle bundle = new Bundle();
                // The dialog receives problem type 6 with an empty description.
                bundle.putInt(TrackingAlertDialogActivity.INTENT_EXTRA_PROBLEM_TYPE, 6);
                bundle.putString( TrackingAlertDialogActivity.INTENT_EXTRA_PROBLEM_DESCRIPTION,"");
                IntentUtils.callExplicitIntentWithExtraBundle( activityCurrent, TrackingAlertDialogActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK, bundle);
            }
            else
            {
                // Without a foreground activity no dialog can be shown, so tracking is disabled
                // here instead.
                JourneyTracking.disableTracking(JourneyTracking.getCurrentlyTrackedJourney(), null,null);
                ServiceMain.stopServiceMemberTracking();
            }
            // The old persistent notification is removed before the new one with the final message
            // is posted below.
            JourneyTracking.disablePersistentNotification(context);
            // Tracking ended
            if( trackingStop.distance < context.getResources().getInteger( R.integer.tracking_proximity_near_distance))
            {
                // The destination is reached
                notificationData.sTitle = context.getResources().getString(R.string.tracking_finished_normally);
                // The near branch uses the Alert type; the far branch below uses Information.
                notificationData.sTicker = context.getResources().getString(R.string.tracking_finished_normally_description);
                notificationData.sMessage =context.getResources().getString(R.string.tracking_finished_normally_description);
                notificationData.sType = "Alert";
                notificationData.sNotifType = "Alert";
            }
            else
            {
                // The journey is ended but the user is still far from the destination
                notificationData.sTitle = context.getResources().getString(R.string.tracking_high_distance_finished_normally);
                notificationData.sTicker = context.getResources().getString(R.string.tracking_high_distance_finished_normally_description);
                notificationData.sMessage = context.getResources().getString(R.string.tracking_high_distance_finished_normally_description);
                notificationData.sType = "Information";
                notificationData.sNotifType = "Information";
            }
            // The journey for the new notification is read through the tracking's journey id, not
            // taken from the caller.
            JourneyTracking.enablePersistentNotification(G.app.context,(oJourneyDetailed) G.app.getDB().getJourneyDetailed(tracking.getJourneyDetailedId()),true,notificationData.sVibrate, notificationData.sTitle,notificationData.sMessage );
            // Saving the flag right away makes the guard above hold on the next tick.
            tracking.setIsEnded( true);
            G.app.getDB().updateTracking( tracking);

            // The final title is copied into the problem description so the exit log shows how the
            // journey ended.
            trackingProblem.problemDescription = notificationData.sTitle;
            // The stored notification is always of type Alert, even in the far-distance case set
            // to Information above.
            notificationData.sType = "Alert";
            // Send notification
            saveTrackingNotification(tracking.getId(), notificationData, isPersonnalCar, ttsManager, trackingStop.id, trackingStop.type, trackingStop.showInfoWindow);


        }

    }

    /**
     * Acts on the problem stored in trackingProblem, with a timestamp per kind of problem on the
     * tracking row. Types 8 and 9 count as small problems and only notify. Types 5, 4 and 10 count
     * as big problems and also stop pursuit. Types 9 and 5 share the arrival-too-late timestamp,
     * so one can hold back the other. For a big problem, it picks a recalculation mode and either
     * opens the recalculation dialog or, when the journey cannot change mode, shows a blocking
     * notification and returns true.
     */
    static boolean handleTrackingProblem(Context context, TrackingStop trackingStop, TrackingProblem trackingProblem, TrackingNotification notificationData, oTracking tracking, long delay, long delayAbs, int numberOfSections, oJourneyDetailed journeyDetailed, boolean isPersonnalCar, TextToSpeechManager ttsManager){

        // Each kind of problem is notified at most once per minute
        boolean littleProblem = false;
        boolean bigProblem = false;
        if( trackingProblem.problemType == 8)
        {
            // A null timestamp means this kind of problem was not notified before.
            if( tracking.getLastDepartureTooLateDateAsDate() == null || Tools.isGreatherThanDuration( tracking.getLastDepartureTooLateDateAsDate(), 60))
            {
                littleProblem = true; // One notification per minute for that small delay
                // Stores the current time as text in the SmartmovesDB.specificLanguageDateFormat
                // format, and it is persisted at once so the next tick sees it.
                tracking.setLastDepartureTooLateDate( SmartmovesDB.specificLanguageDateFormat.format( new Date()));
                G.app.getDB().updateTracking(tracking);
            }
        }
        else if( trackingProblem.problemType == 9)
        {
            // Small problem
            if( tracking.getLastArrivalTooLateDateAsDate() == null || Tools.isGreatherThanDuration( tracking.getLastArrivalTooLateDateAsDate(), 60))
            {
                littleProblem = true; // One notification per minute for that small delay
                tracking.setLastArrivalTooLateDate( SmartmovesDB.specificLanguageDateFormat.format( new Date()));
                G.app.getDB().updateTracking(tracking);
            }
        }
        else if( trackingProblem.problemType == 5)
        {
            // Big problem
            if( tracking.getLastArrivalTooLateDateAsDate() == null || Tools.isGreatherThanDuration( tracking.getLastArrivalTooLateDateAsDate(), 60))
            {
                bigProblem = true;
                tracking.setLastArrivalTooLateDate( SmartmovesDB.specificLanguageDateFormat.format( new Date()));
                // Setting pursued to false is what lets the big-problem block below run for this
                // call.
                tracking.setIsPursued(false); // stop tracking
                G.app.getDB().updateTracking(tracking);
            }
        }
        else if( trackingProblem.problemType == 4)
        {
            // Big problem
            if( tracking.getLastMissedConnectionDateAsDate() == null || Tools.isGreatherThanDuration( tracking.getLastMissedConnectionDateAsDate(), 60))
            {
                bigProblem = true;
                tracking.setLastMissedConnectionDate( SmartmovesDB.specificLanguageDateFormat.format( new Date()));
                tracking.setIsPursued(false); // stop tracking
                G.app.getDB().updateTracking(tracking);
            }
        }
        else if(trackingProblem.problemType== 10){
            if( tracking.getLastTooFarDateAsDate() == null || Tools.isGreatherThanDuration( tracking.getLastTooFarDateAsDate(), 60))
            {
                bigProblem = true;
                tracking.setLastTooFarDate( SmartmovesDB.specificLanguageDateFormat.format( new Date()));
                // Problem type 10 replaces any description with the "too far from trip" text.
                trackingProblem.problemDescription = context.getResources().getString(R.string.tracking_user_too_far_from_trip);
                tracking.setIsPursued(false); // stop tracking
                G.app.getDB().updateTracking(tracking);

            }
        }
        // Small problems notify once per tracked title and message, and refresh the persistent
        // notification in any case.
        if( littleProblem)
        {
            // Inform user once per minute
            notificationData.sTicker = trackingProblem.problemDescriptionTicker;
            notificationData.sMessage = trackingProblem.problemDescription;
            // The check uses the object name as the title and the Alert type, the same key the
            // save below writes.
            if( !isTrackingAlreadyNotified( tracking.getId(), notificationData.sObjectName, "Alert", notificationData.sMessage))
            {
                NotificationTool not = new NotificationTool(context);
                not.launchNotificationLargeAndSmallIconAndReceiver( R.drawable.ic_launcher, R.drawable.ic_launcher, notificationData.sTicker, notificationData.sTitle, notificationData.sMessage, System.currentTimeMillis(), 40, true, false, true);
                notificationData.sType = "Alert";
                saveTrackingNotification(tracking.getId(), notificationData, isPersonnalCar, ttsManager, trackingStop.id, trackingStop.type, trackingStop.showInfoWindow);

            }
            // The persistent notification is refreshed even when the alert itself was a repeat.
            JourneyTracking.enablePersistentNotification(context, journeyDetailed, trackingProblem.problemDescription, false, notificationData.sVibrate);

        }
        // Within this call, bigProblem becomes true only in a branch that also sets pursued to
        // false, so the two conditions hold together.
        if( !tracking.isPursued() && bigProblem) // The user is not pursued: big problem found
        {
            // Default value
            trackingProblem.recalculateMode = journeyDetailed.getModeId();
            // Mode mapping: a single PRIVATE_VEHICLE section gives 4. On the last of several
            // sections, WALK gives 8, BICYCLE 2, VELOV 3, PRIVATE_VEHICLE and TAXI 1, and any
            // other mode 0. Before the last section, the decision below also depends on the next
            // section's mode.
            if( numberOfSections == 1)
            {
                if( trackingStop.sectionTransportMode.compareTo( "PRIVATE_VEHICLE") == 0)
                    trackingProblem.recalculateMode = 4;
            }
            else if( numberOfSections > 1)
            {
                // In case if there is more than one section
                // Check if it is the blocking problem
                if( trackingStop.sectionIndex == (numberOfSections - 1))
                {
                    // We are on the last section but the time is too late: recalculate with a mode matching this section
                    if( trackingStop.sectionTransportMode.compareTo( "WALK") == 0)
                        trackingProblem.recalculateMode = 8;
                    else if( trackingStop.sectionTransportMode.compareTo( "BICYCLE") == 0)
                        trackingProblem.recalculateMode = 2;
                    else if( trackingStop.sectionTransportMode.compareTo( "VELOV") == 0)
                        trackingProblem.recalculateMode = 3;
                    else if( trackingStop.sectionTransportMode.compareTo( "PRIVATE_VEHICLE") == 0)
                        trackingProblem.recalculateMode = 1;
                    else if( trackingStop.sectionTransportMode.compareTo( "TAXI") == 0)
                        trackingProblem.recalculateMode = 1;
                    else
                        trackingProblem.recalculateMode = 0;
                }
                else
                {
                    // We are not in the last section
                    // Check the next section
                    String nextSectionType = "";
                    // A new cursor is used to read the mode of the section right after the matched
                    // one.
                    Cursor cSections = G.app.getDB().getJourneysDetailedSectionByJourneyDetailed( journeyDetailed.getId());
                    if (cSections != null && cSections.getCount() > 0 && cSections.moveToFirst())
                    {
                        do
                        {
                            // sectionIndex is a cursor position, so it is compared with positions
                            // here and not with section ids.
                            if( cSections.getPosition() > trackingStop.sectionIndex)
                            {
                                oJourneyDetailedSection sectionForCorresp = G.app.getDB().buildJourneyDetailedSectionFromCursor( cSections);
                                nextSectionType = sectionForCorresp.getTransportMode();
                                // Only the first later section matters, so the loop stops once it
                                // is read.
                                break;
                            }

                        }
                        while (cSections.moveToNext());
                    }
                    // Closed before the decision below; nextSectionType stays "" if no later
                    // section exists.
                    cSections.close();
                    // We have the section type. The second step is to provide the good recalculate mode
                    if( trackingStop.sectionTransportMode.compareTo( "BICYCLE") == 0 || trackingStop.sectionTransportMode.compareTo( "VELOV") == 0 || trackingStop.sectionTransportMode.compareTo( "PRIVATE_VEHICLE") == 0 || trackingStop.sectionTransportMode.compareTo( "TAXI") == 0)
                    {
                        // It is impossible to change his behavior, it is not allowed to bring a car nor a bicycle
                        if( trackingStop.sectionTransportMode.compareTo( "BICYCLE") == 0 || trackingStop.sectionTransportMode.compareTo( "VELOV") == 0)
                        {
                            // Inform the user that it is automatically blocked on the section
                            notificationData.sTicker = trackingProblem.problemDescriptionTicker;
                            // A user on a bicycle section cannot switch modes, so no recalculation
                            // is offered. The user is told the journey is blocked, and true tells
                            // the caller the tick is done.
                            notificationData.sMessage = trackingProblem.problemDescription;
                            // Send notification
                            NotificationTool not = new NotificationTool(context);
                            not.launchNotificationLargeAndSmallIconAndReceiver( R.drawable.ic_launcher, R.drawable.ic_launcher, notificationData.sTicker, notificationData.sTitle, notificationData.sMessage, System.currentTimeMillis(), 40, true, true, true);
                            notificationData.sType = "Alert";
                            saveTrackingNotification(tracking.getId(), notificationData, isPersonnalCar, ttsManager, trackingStop.id, trackingStop.type, trackingStop.showInfoWindow);
                            JourneyTracking.enablePersistentNotification(context, journeyDetailed, trackingProblem.problemDescription, true, notificationData.sVibrate);
                            return true;
                        }
                        else
                        {
                            if( nextSectionType != "BICYCLE" && nextSectionType != "VELOV" && nextSectionType != "PRIVATE_VEHICLE" && nextSectionType != "TAXI")
                            {
                                // Car and taxi sections recalculate with mode 4 whatever the next
                                // section is.
                                trackingProblem.recalculateMode = 4;
                            }
                            else
                            {
                                trackingProblem.recalculateMode = 4;
                            }
                        }
                    }
                    else if( trackingStop.sectionTransportMode.compareTo( "WALK") == 0)
                    {
                        // Walking: it is possible to change mind
                        // If the next section is bicycle/bicycle from LMB, so it is impossible to change mind to search the bicycle, show the message that it will never take the bicycle
                        if( nextSectionType.compareTo("BICYCLE") == 0 || nextSectionType.compareTo("VELOV") == 0)
                        {
                            // Inform the user that the next section is blocked
                            notificationData.sTicker = trackingProblem.problemDescriptionTicker;
                            // A walker whose next section is a bicycle cannot be rerouted onto it,
                            // so the blocking message is shown instead of the dialog.
                            notificationData.sMessage = trackingProblem.problemDescription;
                            // Send notification
                            NotificationTool not = new NotificationTool(context);
                            not.launchNotificationLargeAndSmallIconAndReceiver( R.drawable.ic_launcher, R.drawable.ic_launcher, notificationData.sTicker, notificationData.sTitle, notificationData.sMessage, System.currentTimeMillis(), 40, true, true, true);
                            notificationData.sType = "Alert";
                            saveTrackingNotification(tracking.getId(), notificationData, isPersonnalCar, ttsManager, trackingStop.id, trackingStop.type, trackingStop.showInfoWindow);
                            JourneyTracking.enablePersistentNotification(context, journeyDetailed, trackingProblem.problemDescription, true, notificationData.sVibrate);
                            return true;
                        }
                        else if( nextSectionType.compareTo("PRIVATE_VEHICLE") == 0 || nextSectionType.compareTo("TAXI") == 0)
                        {
                            // A walker heading to a car or taxi section recalculates with mode 4.
                            trackingProblem.recalculateMode = 4;
                        }
                        else
                        {
                            // A walker heading to any other section recalculates with mode 0.
                            trackingProblem.recalculateMode = 0;
                        }
                    }
                    else	// Public transport or something else
                    {
                        // A public transport or other section followed by a bicycle section is
                        // also blocked, and this notification is sent without the same
                        // persistent-notification flag.
                        if( nextSectionType.compareTo("BICYCLE") == 0 || nextSectionType.compareTo("VELOV") == 0)
                        {
                            // Inform the user that the next section is blocked
                            notificationData.sTicker = trackingProblem.problemDescriptionTicker;
                            notificationData.sMessage = trackingProblem.problemDescription;
                            // Send notification
                            NotificationTool not = new NotificationTool(context);
                            not.launchNotificationLargeAndSmallIconAndReceiver( R.drawable.ic_launcher, R.drawable.ic_launcher, notificationData.sTicker, notificationData.sTitle, notificationData.sMessage, System.currentTimeMillis(), 40, true, false, false);
                            notificationData.sType = "Alert";
                            saveTrackingNotification(tracking.getId(), notificationData, isPersonnalCar, ttsManager, trackingStop.id, trackingStop.type, trackingStop.showInfoWindow);
                            JourneyTracking.enablePersistentNotification(context, journeyDetailed, trackingProblem.problemDescription, false, notificationData.sVibrate);
                            return true;
                        }
                        // A following car or taxi section is handled the same way, as a blocking
                        // notification.
                        if( nextSectionType.compareTo("PRIVATE_VEHICLE") == 0 || nextSectionType.compareTo("TAXI") == 0)
                        {
                            // Inform the user that the next section is blocked
                            notificationData.sTicker = trackingProblem.problemDescriptionTicker;
                            notificationData.sMessage = trackingProblem.problemDescription;
                            // Send notification
                            NotificationTool not = new NotificationTool(context);
                            not.launchNotificationLargeAndSmallIconAndReceiver( R.drawable.ic_launcher, R.drawable.ic_launcher, notificationData.sTicker, notificationData.sTitle, notificationData.sMessage, System.currentTimeMillis(), 40, true, false, false);
                            notificationData.sType = "Alert";
                            saveTrackingNotification(tracking.getId(), notificationData, isPersonnalCar, ttsManager, trackingStop.id, trackingStop.type, trackingStop.showInfoWindow);
                            JourneyTracking.enablePersistentNotification(context, journeyDetailed, trackingProblem.problemDescription, false, notificationData.sVibrate);
                            return true;
                        }
                        // Any other following section allows recalculation with mode 0.
                        trackingProblem.recalculateMode = 0;
                    }
                }
            }
            // Display the popup to recalculate
            Intent intent = new Intent(context, TrackingAlertDialogActivity.class);
            // The same bundle feeds the immediate dialog and the intent attached to the persistent
            // notification, so both open the dialog with the same problem type, description and
            // mode.
            Bundle bundle = new Bundle();
            bundle.putInt( TrackingAlertDialogActivity.INTENT_EXTRA_PROBLEM_TYPE, trackingProblem.problemType);
            bundle.putString( TrackingAlertDialogActivity.INTENT_EXTRA_PROBLEM_DESCRIPTION, trackingProblem.problemDescription);
            bundle.putInt(TrackingAlertDialogActivity.INTENT_EXTRA_PROBLEM_RECALCULATE_MODE, trackingProblem.recalculateMode);
            Activity activityCurrent = G.app.getCurrentActivity();
            // The dialog opens at once only if an activity is in the foreground; the intent below
            // still reaches it from the notification.
            if(activityCurrent!=null) {
                IntentUtils.callExplicitIntentWithExtraBundle(activityCurrent, TrackingAlertDialogActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK, bundle);
            }
            // The bundle extras are copied onto the intent that the persistent notification will
            // fire.
            intent.putExtras(bundle);

            // Runs only if tracking is still pursued at this point.
            if( tracking.isPursued())
            {
                // Apply the big problem only if the tracking is not in pause
                notificationData.sTitle = notificationData.sObjectName;
                notificationData.sMessage = trackingProblem.problemDescription;
                notificationData.sType = "Warning";
                saveTrackingNotification(tracking.getId(), notificationData, isPersonnalCar, ttsManager, trackingStop.id, trackingStop.type, trackingStop.showInfoWindow);
                JourneyTracking.enablePersistentNotification(context, journeyDetailed, context.getResources().getString(R.string.Alert), trackingProblem.problemDescription, true, false, intent);
            }

        }
        // false means no blocking notification ended the handling, and the caller continues to its
        // normal exit.
        return false;

    }
    ///////////////////////////////////////////////////////////////////



    public static void proximityTracking(int journeyDetailedId) {
        // The tracking tick. Its stages run in order: read the position, match the journey, detect
        // a user before the start or after the end, find the final stop, compute the radius and
        // correct for GPS accuracy, decide too-far, build the notification text, detect problems,
        // announce the stop or end the journey, then handle problems. Each exit calls
        // logTrackingData with a number from 1 to 12 that identifies the exit taken. Nothing runs
        // without a context and resources.
        if (G.app.context!=null && G.app.context.getResources()!=null) {
            // End id of the journey's final step, used to recognise the destination. It stays 0
            // when no stop was matched.
            int lastId = 0;
            int numberOfSections = 0;
            long timeStart = System.currentTimeMillis();
            long timeResult;
            int maxDistanceToTrack = 0;
            boolean isUserTooFar = false;
            // Logged with each exit, and the next-stop branch requires it to be false.
            boolean maybeMissNotification = false;
            boolean isUserBeforeStart = false;
            boolean isUserAfterEnd = false;
            boolean isRelativeUsed = false;
            // Passed to saveTrackingNotification, where it must be true for text-to-speech to run.
            boolean isPersonnalCar = false;


            // Filled by findBestTrackingStop in section order and used by the near-stop handlers
            // to find the next section.
            ArrayList<Integer> sectionIds = new ArrayList<Integer>();
            TextToSpeechManager ttsManager = TextToSpeechManager.getInstance();
            Date now = new Date();
            Context context = G.app.context;
            Location userLocation = new Location("");
            // May be null when no fix exists yet; that case ends at exit 1.
            oPosition userPosition = G.app.getLastPosition();
            // Its starting id and distances are the "not found" values that the searches and the
            // checks below rely on.
            TrackingStop bestTrackingStop = new TrackingStop();
            TrackingProblem trackingProblem = new TrackingProblem();



            // Add all points from the GPS
            List<Location> userPreviousLocations = new ArrayList<Location>();
            List<oPosition> userPreviousPositions = new ArrayList<oPosition>();
            TrackingNotification notificationData = new TrackingNotification();


            // Needed later for the tracking lookup and for recalculation; a null result there
            // throws a NullPointerException.
            oJourneyDetailed journeyDetailed = (oJourneyDetailed) G.app.getDB().getJourneyDetailed(journeyDetailedId);


            Logger.getLogger().d("TimerTracking", "proximityTracking 3");

            oRecordedTime recordedTime;

            // A NullPointerException from getRecordedTime ends the tick silently, before any
            // matching.
            try {
                recordedTime = (oRecordedTime) G.app.getDB().getRecordedTime();
            } catch( NullPointerException e){
                return;
            }

            // Fills userLocation and the position history used in the check below.
            fetchUserPositions( userPosition, userLocation, userPreviousPositions, userPreviousLocations);

            // Matching runs only with a position history. A current fix with no stored history
            // skips matching, leaves the id at 0, and relies on the start/end check below.
            if( userPreviousLocations.size() > 0 || userPosition == null){

                // **** Quitter si la position est nulle
                if( userPosition== null )
                {
                    // Exit 1: no current fix, so nothing can be matched.
                    timeResult=System.currentTimeMillis()-timeStart;
                    Logger.getLogger().d( TAG, "TrackingGps 1 TIME : " + timeResult +" ms");
                    logTrackingData(1,timeResult,userPosition,bestTrackingStop,isRelativeUsed,isUserBeforeStart,isUserAfterEnd,maxDistanceToTrack,maybeMissNotification,trackingProblem);
                    return;
                }

                // Search the best position in the whole list
                findBestTrackingStop(journeyDetailedId,bestTrackingStop,sectionIds,userLocation);

                // An id of 0 means no point passed the "between" test, so the nearest point is
                // taken instead and the match is marked relative.
                if( bestTrackingStop.id == 0)
                {
                    // For situations where there are more than one stop nearby, and the user is in the middle of both.
                    // Prefer a relative calculus, rather than a real one
                    findRelativeBestTrackingStop( journeyDetailedId, bestTrackingStop, userLocation);
                    isRelativeUsed = true;
                }
            }

            // Special problem: the user may be before the start or after the end of the journey
            if( (bestTrackingStop.id == 0 || isRelativeUsed) && userPosition != null )
            {
                // Find the first point
                oJourneyDetailedSection startJourneySection = null;
                oJourneyDetailedStep startJourneyStep = null;
                oJourneyDetailedSection endJourneySection = null;
                oJourneyDetailedStep endJourneyStep = null;

                Location locationFirstStepStart = new Location( "");
                Location locationFirstStepEnd = new Location( "");
                Location locationLastStepStart = new Location( "");
                Location locationLastStepEnd = new Location( "");

                Cursor cSections = G.app.getDB().getJourneysDetailedSectionByJourneyDetailed( journeyDetailedId);
                // Both the first and the last section must be read, so the cursor is moved
                // explicitly to each end.
                if (cSections != null && cSections.getCount() > 0)
                {

                    // Find the first section and the first step
                    if( cSections.moveToFirst() )
                    {
                        oJourneyDetailedSection section = G.app.getDB().buildJourneyDetailedSectionFromCursor( cSections);
                        if( section != null)
                        {
                            List<oJourneyDetailedStep> listSteps = section.getSteps();
                            if (listSteps != null)
                            {
                                // The first section's first step gives the journey's start; an
                                // empty step list makes get(0) throw here.
                                oJourneyDetailedStep step = listSteps.get( 0);
                                if( step != null)
                                {
                                    startJourneyStep = step;
                                    startJourneySection = section;

                                    locationFirstStepStart.setLatitude( Double.parseDouble( step.getStartLatitude()));
                                    locationFirstStepStart.setLongitude( Double.parseDouble( step.getStartLongitude()));
                                    locationFirstStepEnd.setLatitude( Double.parseDouble( step.getEndLatitude()));
                                    locationFirstStepEnd.setLongitude( Double.parseDouble( step.getEndLongitude()));
                                }
                            }
                        }
                    }
                    // Find the last section and the last step
                    if( cSections.moveToLast() )
                    {
                        oJourneyDetailedSection section = G.app.getDB().buildJourneyDetailedSectionFromCursor( cSections);
                        if( section != null)
                        {
                            List<oJourneyDetailedStep> listSteps = section.getSteps();
                            if (listSteps != null && listSteps.size() > 0)
                            {
                                // The last section's last step gives the journey's end point.
                                oJourneyDetailedStep step = listSteps.get( listSteps.size() - 1);
                                if( step != null)
                                {
                                    endJourneyStep = step;
                                    endJourneySection = section;

                                    locationLastStepStart.setLatitude( Double.parseDouble( step.getStartLatitude()));
                                    locationLastStepStart.setLongitude( Double.parseDouble( step.getStartLongitude()));
                                    locationLastStepEnd.setLatitude( Double.parseDouble( step.getEndLatitude()));
                                    locationLastStepEnd.setLongitude( Double.parseDouble( step.getEndLongitude()));
                                }
                            }
                        }
                    }
                    // Compare
                    if( startJourneyStep != null && endJourneyStep != null)
                    {
                        // Three straight-line distances in metres: user to start, user to end,
                        // start to end.
                        int distanceToFirstStepStart = (int) userLocation.distanceTo( locationFirstStepStart);
                        int distanceToLastStepEnd = (int) userLocation.distanceTo( locationLastStepEnd);
                        int distanceBetweenStartEnd = (int) locationFirstStepStart.distanceTo( locationLastStepEnd);

                        // Start or the end of the journey, or still in the middle
                        if( distanceToFirstStepStart > distanceBetweenStartEnd || distanceToLastStepEnd > distanceBetweenStartEnd)
                        {
                            // A relative match on a non-street point is kept. It marks the user
                            // before the start or after the end only if it is the journey's first
                            // start or last end.
                            if( bestTrackingStop.id > 0 && bestTrackingStop.type != 7)
                            {
                                // Take the same stop as relative
                                if( bestTrackingStop.id == startJourneyStep.getStartId())
                                    isUserBeforeStart = true;
                                else if( bestTrackingStop.id == endJourneyStep.getEndId())
                                    isUserAfterEnd = true;
                            }
                            else
                            {
                                // Switch the best stop
                                if( distanceToFirstStepStart < distanceToLastStepEnd)
                                {
                                    // Without a usable match, the nearer of the two ends becomes
                                    // the matched point, with that step's data and date.
                                    bestTrackingStop.distance = distanceToFirstStepStart;
                                    bestTrackingStop.id = startJourneyStep.getStartId();
                                    bestTrackingStop.startId = startJourneyStep.getStartId();
                                    bestTrackingStop.endId = startJourneyStep.getEndId();
                                    bestTrackingStop.type = startJourneyStep.getStartType();
                                    bestTrackingStop.startType = startJourneyStep.getStartType();
                                    bestTrackingStop.endType = startJourneyStep.getEndType();
                                    bestTrackingStop.date = startJourneyStep.getStartDateAsDate();
                                    bestTrackingStop.sectionId = startJourneySection.getId();
                                    bestTrackingStop.stepId = startJourneyStep.getId();
                                    // The first section is at cursor position 0.
                                    bestTrackingStop.sectionIndex = 0;
                                    bestTrackingStop.sectionTransportMode = startJourneySection.getTransportMode();
                                    isUserBeforeStart = true;
                                }
                                else
                                {
                                    bestTrackingStop.distance = distanceToLastStepEnd;
                                    bestTrackingStop.id = endJourneyStep.getEndId();
                                    bestTrackingStop.startId = endJourneyStep.getStartId();
                                    bestTrackingStop.endId = endJourneyStep.getEndId();
                                    bestTrackingStop.type = endJourneyStep.getEndType();
                                    bestTrackingStop.startType = endJourneyStep.getStartType();
                                    bestTrackingStop.endType = endJourneyStep.getEndType();
                                    bestTrackingStop.date = endJourneyStep.getEndDateAsDate();
                                    bestTrackingStop.sectionId = endJourneySection.getId();
                                    // The cursor still points at the last section, so this gives
                                    // count minus one.
                                    bestTrackingStop.sectionIndex = cSections.getPosition();
                                    bestTrackingStop.stepId = endJourneyStep.getId();
                                    bestTrackingStop.sectionTransportMode = endJourneySection.getTransportMode();
                                    isUserAfterEnd = true;
                                }
                            }
                        }
                    }
                }
                cSections.close();
            }

            // Take the last stop point of last step
            if( bestTrackingStop.id != 0 && bestTrackingStop.date != null)
            {
                // A stop was matched and has a date, so the journey's final end id is fetched to
                // recognise the destination later.
                Cursor cSections = G.app.getDB().getJourneysDetailedSectionByJourneyDetailed( journeyDetailedId);

                if (cSections != null && cSections.getCount() > 0)
                {
                    // Find the last section and the last step
                    if( cSections.moveToLast() )
                    {
                        oJourneyDetailedSection section = G.app.getDB().buildJourneyDetailedSectionFromCursor( cSections);
                        if( section != null)
                        {
                            List<oJourneyDetailedStep> listSteps = section.getSteps();
                            if (listSteps != null && listSteps.size() > 0)
                            {
                                oJourneyDetailedStep step = listSteps.get( listSteps.size() - 1);
                                if( step != null)
                                {
                                    // The end id of the last step is the journey's final stop; it
                                    // is compared with matched ids by value alone.
                                    lastId = step.getEndId();

                                }
                            }
                        }
                    }
                }
                // Closes the cursor opened for the final-stop lookup, if one was returned.
                if( cSections != null)
                    cSections.close();
            }
            else
            {
                // Too far away: the user will have nothing to take for now
                isUserTooFar = true;
                // Without a match the user is too far. Giving the date a value of now makes the
                // delay 0 instead of leaving the date null.
                if( bestTrackingStop.date == null)
                    bestTrackingStop.date = now;
            }
            Logger.getLogger().d(TAG, "TrackingGps bestId lastId : " + bestTrackingStop.id  + " " + lastId);
            context.getResources().getInteger( R.integer.tracking_proximity_high_distance);
            // Threshold for being near a stop and for ending the journey.
            int tracking_proximity_near_distance = context.getResources().getInteger( R.integer.tracking_proximity_near_distance);
            // Radius that divides near-stop from next-stop handling for public transport.
            int tracking_proximity_stop_radius = context.getResources().getInteger( R.integer.tracking_proximity_stop_radius);
            context.getResources().getInteger( R.integer.tracking_proximity_next_stop_radius);

            // Computed from the matched section and step; with no match, the step lookup fails and
            // the configured minimum is used.
            maxDistanceToTrack=findMaxDistanceToTrack(context,bestTrackingStop);

            // Remove half of the GPS accuracy from the distances
            if (userPosition.getAccuracy() / 2.0 > bestTrackingStop.distance && bestTrackingStop.distance >= 0) {
                // userPosition is non-null here because a null fix always exits earlier. Half the
                // accuracy is subtracted with a floor of 1 m: 30 m at 80 m accuracy becomes 1, and
                // 100 m at 40 m accuracy becomes 80. A distance still at Integer.MAX_VALUE is left
                // unchanged.
                bestTrackingStop.distance = 1;
            } else if (bestTrackingStop.distance < Integer.MAX_VALUE) {
                bestTrackingStop.distance = (int) (bestTrackingStop.distance - userPosition.getAccuracy() / 2.0);
            }
            // The geometry distance gets the same correction, but only when a geometry match set
            // it.
            if (bestTrackingStop.distanceToGeometry < Integer.MAX_VALUE) {
                if (userPosition.getAccuracy() / 2.0 > bestTrackingStop.distanceToGeometry && bestTrackingStop.distanceToGeometry >= 0) {
                    bestTrackingStop.distanceToGeometry = 1;
                } else if (bestTrackingStop.distanceToGeometry < Integer.MAX_VALUE) {
                    bestTrackingStop.distanceToGeometry = (int) (bestTrackingStop.distanceToGeometry - userPosition.getAccuracy() / 2.0);
                }
            }

            // Too-far rule: with a geometry distance, the user is too far only if it is at least
            // the radius and the stop distance is unset or also at least the radius. Without one,
            // only the stop distance counts. With a 300 m radius, a geometry distance of 120 m and
            // a stop distance of 900 m, the user is not too far.
            if (bestTrackingStop.distanceToGeometry < Integer.MAX_VALUE) {
                if (bestTrackingStop.distanceToGeometry >= maxDistanceToTrack) {
                    if (bestTrackingStop.distance < Integer.MAX_VALUE) {
                        if (bestTrackingStop.distance >= maxDistanceToTrack)
                            isUserTooFar = true;
                    } else
                        isUserTooFar = true;
                }
            } else if (bestTrackingStop.distance >= maxDistanceToTrack)
                isUserTooFar = true;


            // A stop is found
            loadNotificationDataObjectNameAndType( context, bestTrackingStop, notificationData);
            // Uses the journey id of the detailed journey to find the tracking row.
            oTracking tracking = (oTracking) G.app.getDB().getTrackingByJourneyId(journeyDetailed.getJourneyId());
            // Exit 2: no tracking row, so there is nothing to notify against.
            if( tracking == null)
            {
                // No tracking was found in database
                timeResult=System.currentTimeMillis()-timeStart;
                Logger.getLogger().d(TAG, "TrackingGps 2 TIME : " + timeResult + " ms");

                logTrackingData(2,timeResult,userPosition,bestTrackingStop,isRelativeUsed,isUserBeforeStart,isUserAfterEnd,maxDistanceToTrack,maybeMissNotification,trackingProblem);


            }
            else
            {


                // Turn-by-turn guidance runs only when the project resource flag enables it,
                // before the stop notifications.
                if(context.getResources().getBoolean(R.bool.specific_project_tracking_with_gps)){
                    loadGPSInformations(context, bestTrackingStop,notificationData, userLocation, tracking, ttsManager, isUserTooFar, isPersonnalCar);
                }


                // User found
                if( bestTrackingStop.date == null)
                {
                    // Exit 3: no date to compute a delay from.
                    timeResult=System.currentTimeMillis()-timeStart;
                    Logger.getLogger().d(TAG, "TrackingGps 3 TIME : " + timeResult + " ms");
                    logTrackingData(3,timeResult,userPosition,bestTrackingStop,isRelativeUsed,isUserBeforeStart,isUserAfterEnd,maxDistanceToTrack,maybeMissNotification,trackingProblem);

                }
                else
                {
                    // Seconds until the matched point's scheduled time. A stop at 10:05:00 seen at
                    // 10:02:30 gives 150 (advance); at 10:06:00 it gives -60 (delay).
                    long delay = (bestTrackingStop.date.getTime() - now.getTime()) / 1000;
                    long delayAbs = Math.abs(delay);

                    //Add Delay to notification
                    loadTrackingDelay(context, bestTrackingStop, notificationData, now, delay);


                    if (isUserTooFar) {
                        // Too far takes priority and is recorded as problem type 10. Otherwise
                        // fillTrackingProblem runs only when the stop time has passed and a real
                        // section and step were matched. When it does not run, numberOfSections
                        // stays 0.
                        trackingProblem.problemType = 10;
                        trackingProblem.bigProblemFound = true;
                    } else if (delay < 0 && bestTrackingStop.sectionId > 0 && bestTrackingStop.stepId > 0) {
                        //************* check if train or coaches has arrived *******************
                        numberOfSections = fillTrackingProblem(context, journeyDetailedId, bestTrackingStop, trackingProblem, notificationData, tracking, delay, delayAbs);
                    }

                    G.app.getCurrentActivity();
                    Logger.getLogger().d(TAG, "TrackingGps Best Type " + bestTrackingStop.type + " Best Id : " + bestTrackingStop.id + " bestSectionId : " + bestTrackingStop.sectionId + " bestDistance : " + bestTrackingStop.distance + " bestDistanceToGeo : " + bestTrackingStop.distanceToGeometry + " maxDistanceToTrack : " + maxDistanceToTrack);
                    // The matched section decides between the public transport branch and the
                    // near-distance branch.
                    oJourneyDetailedSection journeyDetailedSection = ((oJourneyDetailedSection)G.app.getDB().getJourneyDetailedSection( bestTrackingStop.sectionId));
                    if( bestTrackingStop.id == bestTrackingStop.startId && bestTrackingStop.type == bestTrackingStop.startType && !isUserBeforeStart)
                    {
                    }
                    // Resets the title to the object name, which handleNextStop keeps in its
                    // normal case.
                    notificationData.sTitle = notificationData.sObjectName;
                    // Overwrites the formatted delay text from loadTrackingDelay with the raw
                    // seconds, because saveTrackingNotification parses sDelay with Long.parseLong.
                    notificationData.sDelay = "" + delay;

                    //################################## ARRIVEE D'UN arret a destination ou next stop ##################################
                    if( !isUserAfterEnd && !isUserTooFar)
                    {
                        // Public transport sections use the stop radius and can announce the next
                        // stop. Other sections only get near-stop notifications.
                        if( journeyDetailedSection != null && Tools.isPublicTransport( journeyDetailedSection))
                        {
                            // The section's final stop, which the handlers name in the "last stop"
                            // message.
                            bestTrackingStop.lastSectionStopId = journeyDetailedSection.getEndId();
                            // Beyond the stop radius, the user is told about the next stop. Within
                            // it, the near-stop handling runs.
                            if( bestTrackingStop.distance > tracking_proximity_stop_radius	&& !maybeMissNotification)
                            {
                                // No information near the start, to avoid spamming the user when reaching the second section

                                //--------------------------------next stop-----------------------------------------//
                                if( bestTrackingStop.distance > tracking_proximity_stop_radius && !isUserBeforeStart)
                                {
                                    // Exit 6: the next-stop announcement was built and sent.
                                    if( handleNextStop(context,bestTrackingStop,notificationData, sectionIds,lastId)) {
                                        createTrackingAlertMessage(context,notificationData,tracking,isPersonnalCar,ttsManager,bestTrackingStop);
                                        timeResult=System.currentTimeMillis()-timeStart;
                                        Logger.getLogger().d(TAG, "TrackingGps 6 TIME : " + timeResult + " ms");
                                        logTrackingData(6,timeResult,userPosition,bestTrackingStop,isRelativeUsed,isUserBeforeStart,isUserAfterEnd,maxDistanceToTrack,maybeMissNotification,trackingProblem);
                                        return;
                                    }
                                }
                            }

                            else
                            {
                                //--------------------------------near -----------------------------------------//

                                if (handleNearStop(context,bestTrackingStop,notificationData, sectionIds,lastId))
                                {

                                    // Speech-only types are not broadcast here; other near-stop
                                    // messages are broadcast on every tick, even if already
                                    // notified.
                                    if( notificationData.sType != "SpeechInfo" && notificationData.sType != "SpeechDirection" ) {

                                        Date dateNow = new Date();
                                        String datetime = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format), Locale.getDefault()).format(dateNow);
                                        sendNotificationToMapActivity(tracking.getId(),notificationData,datetime, bestTrackingStop.id, bestTrackingStop.type, bestTrackingStop.showInfoWindow );
                                    }
                                    // Only a new combination of name, type and message raises the
                                    // alert. A repeat falls through to the check below.
                                    if( !(isTrackingAlreadyNotified( tracking.getId(), notificationData.sObjectName, notificationData.sType ,notificationData.sMessage)))
                                    {
                                        // The map screen is asked to open the info window for this
                                        // first alert.
                                        bestTrackingStop.showInfoWindow=true;
                                        createTrackingAlertMessage(context,notificationData,tracking,isPersonnalCar,ttsManager,bestTrackingStop);
                                        timeResult=System.currentTimeMillis()-timeStart;
                                        Logger.getLogger().d(TAG, "TrackingGps 4 TIME : " + timeResult + " ms");
                                        logTrackingData(4,timeResult,userPosition,bestTrackingStop,isRelativeUsed,isUserBeforeStart,isUserAfterEnd,maxDistanceToTrack,maybeMissNotification,trackingProblem);
                                        // Exit 4: the first near-stop alert for this point.
                                        return;
                                    }
                                    else {
                                        // After a repeated near-stop alert, the next-stop
                                        // announcement is tried if the user is beyond the radius.
                                        if (bestTrackingStop.distance > tracking_proximity_stop_radius) {
                                            //--------------------------------next stop-----------------------------------------//

                                            if (handleNextStop(context, bestTrackingStop, notificationData, sectionIds, lastId)) {
                                                createTrackingAlertMessage(context, notificationData, tracking, isPersonnalCar, ttsManager, bestTrackingStop);
                                                timeResult = System.currentTimeMillis() - timeStart;
                                                Logger.getLogger().d(TAG, "TrackingGps 5 TIME : " + timeResult + " ms");
                                                logTrackingData(5, timeResult, userPosition, bestTrackingStop, isRelativeUsed, isUserBeforeStart, isUserAfterEnd, maxDistanceToTrack, maybeMissNotification, trackingProblem);
                                                // Exit 5: next-stop announcement after a repeated
                                                // near alert.
                                                return;
                                            }
                                        }
                                    }


                                }
                            }

                        }
                        else
                        {

                            // Outside public transport, only points within the near distance are
                            // announced.
                            if( bestTrackingStop.distance < tracking_proximity_near_distance)
                            {
                                if (handleNearStop(context,bestTrackingStop,notificationData, sectionIds,lastId)){
                                    bestTrackingStop.showInfoWindow=true;
                                    createTrackingAlertMessage(context,notificationData,tracking,isPersonnalCar,ttsManager,bestTrackingStop);
                                    timeResult=System.currentTimeMillis()-timeStart;
                                    Logger.getLogger().d(TAG, "TrackingGps 7 TIME : " + timeResult + " ms");
                                    logTrackingData(7,timeResult,userPosition,bestTrackingStop,isRelativeUsed,isUserBeforeStart,isUserAfterEnd,maxDistanceToTrack,maybeMissNotification,trackingProblem);
                                    // Exit 7: near-stop alert on a non-public-transport section.
                                    return;
                                }
                            }
                        }
                    }

                    //################################## Sortie de la zone d'interet | fin de trajet ##################################
                    // If the destination has been reached, end the journey
                    if( !isUserTooFar && bestTrackingStop.distance>=0 && ( isUserAfterEnd || bestTrackingStop.distance < tracking_proximity_near_distance) )
                    {

                        // The journey ends only when the matched point is the final stop, and only
                        // if the user is past the end or within the near distance.
                        if(lastId==bestTrackingStop.id) {

                            // For type 7 the real distance to the last step's end is measured,
                            // instead of relying on the matched distance.
                            if (bestTrackingStop.type == 7 && !isUserAfterEnd) {
                                float distanceToEnd = -1;
                                Cursor cSections = G.app.getDB().getJourneysDetailedSectionByJourneyDetailed(journeyDetailedId);
                                // Find the last section and the last step
                                if (cSections != null && cSections.getCount() > 0 && cSections.moveToLast()) {
                                    oJourneyDetailedSection section = G.app.getDB().buildJourneyDetailedSectionFromCursor(cSections);
                                    if (section != null) {
                                        List<oJourneyDetailedStep> listSteps = section.getSteps();
                                        if (listSteps != null && listSteps.size() > 0) {
                                            oJourneyDetailedStep lastStep = listSteps.get(listSteps.size() - 1);
                                            if (lastStep != null) {
                                                Location locationEnd = new Location("");
                                                locationEnd.setLatitude(Double.parseDouble(lastStep.getEndLatitude()));
                                                locationEnd.setLongitude(Double.parseDouble(lastStep.getEndLongitude()));
                                                // distanceToEnd stays -1 when the last step cannot
                                                // be read, and then the journey does not end here.
                                                distanceToEnd = locationEnd.distanceTo(userLocation);
                                            }
                                        }
                                    }
                                }
                                cSections.close();
                                // Exit 8: the user is within the near distance of the final point.
                                if (distanceToEnd >= 0 && distanceToEnd < tracking_proximity_near_distance) {

                                    handleEndJourney(context, tracking, bestTrackingStop, notificationData, trackingProblem, delay, isPersonnalCar, ttsManager);
                                    timeResult = System.currentTimeMillis() - timeStart;
                                    Logger.getLogger().d(TAG, "TrackingGps 8 TIME : " + timeResult + " ms");
                                    logTrackingData(8, timeResult, userPosition, bestTrackingStop, isRelativeUsed, isUserBeforeStart, isUserAfterEnd, maxDistanceToTrack, maybeMissNotification, trackingProblem);
                                    return;
                                }
                            } else {
                                // Disable tracking
                                if (bestTrackingStop.distance < tracking_proximity_near_distance) {
                                    // Exit 9: the final stop is within the near distance. A user
                                    // past the end but farther away does not end the journey here.
                                    handleEndJourney(context, tracking, bestTrackingStop, notificationData, trackingProblem, delay, isPersonnalCar, ttsManager);
                                    timeResult = System.currentTimeMillis() - timeStart;
                                    Logger.getLogger().d(TAG, "TrackingGps 9 TIME : " + timeResult + " ms");
                                    logTrackingData(9, timeResult, userPosition, bestTrackingStop, isRelativeUsed, isUserBeforeStart, isUserAfterEnd, maxDistanceToTrack, maybeMissNotification, trackingProblem);

                                    return;
                                }
                            }
                        }

                    }

                    // Problems are handled only if no earlier exit returned.
                    if( trackingProblem.littleProblemFound || trackingProblem.bigProblemFound ){
                        if( tracking!=null )
                        {
                            // Exit 11 is taken only when a blocking notification replaced the
                            // recalculation dialog.
                            if(handleTrackingProblem( context, bestTrackingStop, trackingProblem, notificationData, tracking, delay, delayAbs, numberOfSections, journeyDetailed, isPersonnalCar, ttsManager)){
                                timeResult=System.currentTimeMillis()-timeStart;
                                Logger.getLogger().d( TAG, "TrackingGps 11 TIME : " + timeResult +" ms");
                                logTrackingData(11,timeResult,userPosition,bestTrackingStop,isRelativeUsed,isUserBeforeStart,isUserAfterEnd,maxDistanceToTrack,maybeMissNotification,trackingProblem);



                                return;
                            }
                        }
                    }
                    // Exit 12: the normal end of the tick.
                    timeResult=System.currentTimeMillis()-timeStart;
                    Logger.getLogger().d( TAG, "TrackingGps 12 TIME : " + timeResult +" ms");
                    logTrackingData(12,timeResult,userPosition,bestTrackingStop,isRelativeUsed,isUserBeforeStart,isUserAfterEnd,maxDistanceToTrack,maybeMissNotification,trackingProblem);


                }

            }
        }


    }

    /**
     * Three-part lookup on tracking id, title and type; any stored row counts as already notified.
     */
    private static boolean isTrackingAlreadyNotified( int trackingId, String title, String type)
    {
        return G.app.getDB().getTrackingNotificationByTitle(trackingId, title, type) != null;
    }

    /**
     * Also requires the same message, so the same title with new text counts as new.
     */
    private static boolean isTrackingAlreadyNotified( int trackingId, String title, String type, String message)
    {
        return G.app.getDB().getTrackingNotificationByTitleAndMessage( trackingId, title, type, message) != null;
    }

    /**
     * Stores the notification and fans it out. It writes a row unless the type is Hidden, speaks
     * the message when the project flag, the personal-car flag, an available TTS engine and the
     * user's sound preference all allow it, and broadcasts to the map screen unless the type is
     * speech-only. The datetime stamp uses the localized datetimeall_format resource.
     */
    private static void saveTrackingNotification( int trackingId, TrackingNotification trackingNotificationData, boolean isPersonnalCar, TextToSpeechManager ttsManager, int tripPointId, int tripPointType, boolean showInfoWindow )
    {
        Date dateNow = new Date();
        String datetime = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format), Locale.getDefault()).format(dateNow);
        Logger.getLogger().d("tools","TTSispersonnalcar "+isPersonnalCar);




        oTrackingNotification trackingNotification = new oTrackingNotification();
        trackingNotification.setTrackingId( trackingId);
        trackingNotification.setDateTime(datetime);
        trackingNotification.setTitle(trackingNotificationData.sTitle);
        trackingNotification.setMessage(trackingNotificationData.sMessage);
        // Long.parseLong throws a NumberFormatException if sDelay is not a plain number. That is
        // why callers put seconds or "0" into it before saving.
        trackingNotification.setDelay(Long.parseLong( trackingNotificationData.sDelay));
        trackingNotification.setNotificationType(trackingNotificationData.sType);
        trackingNotification.setTripPointId(tripPointId);
        trackingNotification.setTripPointType(tripPointType);

        // Hidden notifications skip the database but can still be spoken and broadcast.
        if( trackingNotificationData.sType != "Hidden"){
            G.app.getDB().insertTrackingNotification(trackingNotification);
        }

        if ((G.app.context.getResources().getBoolean( R.bool.specific_project_text_to_speech_actived))) {
            boolean isTtsexist = Tools.isTtsExist();
            if (isPersonnalCar && isTtsexist ) {

                // The sound preference defaults to true when never saved, so speech is on by
                // default.
                SharedPreferences all_settings_saved = G.app.context.getSharedPreferences("Active_sound_preferences", Context.MODE_PRIVATE);
                boolean isSoundActivated = all_settings_saved.getBoolean("Active_sound_checkbox", true);
                if (isSoundActivated) {

                    Logger.getLogger().d("TrackingTTS", "saveTrackingNotification message " + trackingNotificationData.sMessage);
                    Tools.startTtsManager(ttsManager, trackingNotificationData.sMessage);
                }
            }
        }

        // Speech-only types are spoken but not shown on the map.
        if (trackingNotificationData.sType != "SpeechInfo" && trackingNotificationData.sType != "SpeechDirection" ) {

               sendNotificationToMapActivity(trackingId,trackingNotificationData,datetime,tripPointId, tripPointType, showInfoWindow );
        }


    }

    /**
     * Sends the notification as a local broadcast with the action "receive_tracking_notification".
     * The "message" extra carries sTicker, not sMessage.
     */
    private static void sendNotificationToMapActivity(int trackingId, TrackingNotification trackingNotificationData, String datetime, int tripPointId, int trippointType, boolean showInfoWindow ){

        Intent intentToMapActivity = new Intent("receive_tracking_notification");

        intentToMapActivity.putExtra("TrackingId", trackingId);
        intentToMapActivity.putExtra("title", trackingNotificationData.sTitle);
        intentToMapActivity.putExtra("message", trackingNotificationData.sTicker);
        intentToMapActivity.putExtra("datetime", datetime);
        intentToMapActivity.putExtra("delay", trackingNotificationData.sDelay);
        intentToMapActivity.putExtra("notificationType", trackingNotificationData.sType);
        intentToMapActivity.putExtra("tripPointId", tripPointId);
        intentToMapActivity.putExtra("tripPointType", trippointType);

        intentToMapActivity.putExtra("showInfoWindow", showInfoWindow);

        // LocalBroadcastManager delivers only to receivers registered inside this app's process.
        LocalBroadcastManager.getInstance(G.app.context).sendBroadcast(intentToMapActivity);
    }



    /**
     * Refreshes the persistent notification when the title, type and message are new. Its heading
     * is Info for the Information type and anything unknown, and Alert for the Warning and Alert
     * types. The notification is saved afterwards whether or not it was new, so repeats still
     * reach storage, speech and the map.
     */
    private static void createTrackingAlertMessage(Context context,TrackingNotification trackingNotification,oTracking tracking,boolean isPersonnalCar,TextToSpeechManager ttsManager,TrackingStop trackingStop) {


        // Do not send too much notifications
        if( !( isTrackingAlreadyNotified( tracking.getId(), trackingNotification.sTitle, trackingNotification.sType,trackingNotification.sMessage)))
        {

            Logger.getLogger().d("Tracking alert", trackingNotification.sMessage);
            if (trackingNotification.sNotifType.compareToIgnoreCase("Information") == 0) {
                // The current tracked journey is dereferenced here, so this needs a journey being
                // tracked.
                JourneyTracking.enablePersistentNotification(G.app.context, JourneyTracking.getCurrentlyTrackedJourney().getJourneyDetailedTracked(), true, trackingNotification.sVibrate, context.getResources().getString(R.string.Info), trackingNotification.sMessage);

            } else if (trackingNotification.sNotifType.compareToIgnoreCase("Warning") == 0) {
                JourneyTracking.enablePersistentNotification(G.app.context, JourneyTracking.getCurrentlyTrackedJourney().getJourneyDetailedTracked(), true, trackingNotification.sVibrate, context.getResources().getString(R.string.Alert), trackingNotification.sMessage);

            } else if (trackingNotification.sNotifType.compareToIgnoreCase("Alert") == 0) {
                JourneyTracking.enablePersistentNotification(G.app.context, JourneyTracking.getCurrentlyTrackedJourney().getJourneyDetailedTracked(), true, trackingNotification.sVibrate, context.getResources().getString(R.string.Alert), trackingNotification.sMessage);
            } else {
                JourneyTracking.enablePersistentNotification(G.app.context, JourneyTracking.getCurrentlyTrackedJourney().getJourneyDetailedTracked(), true, trackingNotification.sVibrate, context.getResources().getString(R.string.Info), trackingNotification.sMessage);
            }
        }



        // Runs after the check above, so a repeated alert is still stored and broadcast.
        saveTrackingNotification(tracking.getId(), trackingNotification, isPersonnalCar, ttsManager, trackingStop.id, trackingStop.type, trackingStop.showInfoWindow);

    }

    /**
     * Builds a multi-line summary of one tick: the exit number, elapsed time, position, matched
     * stop, before/after flags, radius and problem. It writes the summary to the debug log and the
     * file logger. Sections whose object is null are left out.
     */
    private static void logTrackingData(int returnID, long timeResult, oPosition userPosition, TrackingStop trackingStop, boolean isTrackingStopRelative
    , boolean isUserBeforeStart, boolean isUserAfterEnd, long maxDistanceToTrack, boolean maybeMissNotification, TrackingProblem trackingProblem){
        String logString="TrackingGps " + returnID+" in "+ timeResult + "ms\n\n";

        if(userPosition!=null){
            logString+="User location:\n\t";
            logString+="Longitude: "+userPosition.getLongitude()+"\n\t";
            logString+="Latitude: "+userPosition.getLatitude()+"\n\t";
            logString+="Accuracy: "+userPosition.getAccuracy()+"\n\n";
        }


        if(trackingStop!=null) {
            logString += "Best stop:\n\t";
            // RELATIVE marks a match that came from the nearest-point fallback.
            logString +="State: "+((isTrackingStopRelative)?"RELATIVE":"REAL")+"\n\t";
            logString +="ID: "+trackingStop.id+"\n\t";
            logString +="Distance: "+trackingStop.distance+"\n\t";
            logString +="Distance to geometry: "+trackingStop.distanceToGeometry+"\n\n";
        }




        logString+="Tracking infos:\n\t";
        logString+="isUserBeforeStart: "+((isUserBeforeStart)?"TRUE":"FALSE")  +"\n\t";
        logString+="isUserAfterEnd: "+((isUserAfterEnd)?"TRUE":"FALSE")  +"\n\t";
        logString+="maxDistanceToTrack: "+maxDistanceToTrack+"\n\n";




        if(trackingProblem!=null){
            logString+="Tracking problem:\n\t";
            logString+="bigProblemFound: "+((trackingProblem.bigProblemFound)?"TRUE":"FALSE")+"\n\t";
            logString+="littleProblemFound: "+((trackingProblem.littleProblemFound)?"TRUE":"FALSE")+"\n\t";
            logString+="problemType: "+trackingProblem.problemType+"\n\t";
            logString+="problemDescription: "+trackingProblem.problemDescription+"\n\n";
        }

        logString+="====================================\n\n";

        Logger.getLogger().d(TAG, "TrackingGps global : " + logString);
        Logger.getFileLogger().d(TAG, logString);
    }


    /**
     * Returns the stop matched for the current position on the tracked journey, using the same two
     * searches as proximityTracking but without the start/end check or the accuracy correction.
     * With no fix, the search starts from coordinates 0,0. A journey must be tracked, since it is
     * dereferenced directly.
     */
    public static TrackingStop getCurrentJourneyClosestStop(){


        Location userLocation = new Location( "");
        oPosition userPosition = G.app.getLastPosition();
        TrackingStop bestTrackingStop = new TrackingStop();
        oJourney journeyTracked = JourneyTracking.getCurrentlyTrackedJourney();
        // Reloads the detailed journey by id instead of using the tracked object directly.
        oJourneyDetailed journeyDetailed = (oJourneyDetailed)G.app.getDB().getJourneyDetailed(journeyTracked.getJourneyDetailedTracked().getId());
        if( userPosition != null) {
            userLocation.setLatitude(userPosition.getLatitude());
            userLocation.setLongitude(userPosition.getLongitude());
        }
        // Search the best position in the whole list
        findBestTrackingStop(journeyDetailed.getId(), bestTrackingStop, new ArrayList<Integer>() ,userLocation);

        // Same fallback rule as the tracking tick: an id of 0 means the nearest-point search runs.
        if( bestTrackingStop.id == 0)
        {
            findRelativeBestTrackingStop( journeyDetailed.getId(), bestTrackingStop, userLocation);
        }

        return bestTrackingStop;

    }


}
