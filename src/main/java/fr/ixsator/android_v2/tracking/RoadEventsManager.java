/*
 * Estimates whether a car trip is running late and raises alerts about it. The trip's remaining
 * steps in the current private-vehicle section are posted to a road-links web service. For each
 * returned link, a duration is computed from its real-time speed, or from its default speed when
 * there is none. The total is compared with the steps' planned durations, and the user is notified
 * when the trip is late. A further chain of methods turns disruption situation records into stored
 * events and notifications. The `cloneTypeEvent` field, kept across calls on one instance, stops
 * the same disruption type from popping a dialog twice in a row.
 */
package fr.ixsator.android_v2.tracking;

import android.content.Context;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.Define;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.http.Httppost;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oDisruptionEvent;
import fr.ixsator.android_v2.object.oDisruptionEventComment;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oJourneyDetailedStep;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.NotificationTool;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-instance state (the last dialog event type) and reads the database and context from
 * the global application object when it is constructed.
 */
public class RoadEventsManager {
	/** Constants **/
	private static final String EMPTY_STRING = "";
	/**
	 * Dividing a speed in km/h by this factor gives m/s, e.g. 36 km/h / 3.6 = 10 m/s. Durations
	 * computed with it come out in seconds when distances are in metres.
	 */
	private static final double CONVERT_METRE_SECOND = 3.6;
	/** Member **/
	private String	TAG = this.getClass().getSimpleName();
	/**
	 * Last disruption type shown in an alert dialog; starts empty so the first typed event always
	 * gets a dialog.
	 */
	private String	cloneTypeEvent = EMPTY_STRING;
	/**
	 * Both fields are set in the field initialisers, so the global application object must already
	 * hold its database and context when this class is instantiated.
	 */
	private final SmartmovesDB		DB = G.app.getDB();
	private final Context context = G.app.context;
	/**
	 * Text form of a JSON object carrying only an `i:nil` true member; `optString` results are
	 * compared against it to detect keys that are present but marked nil.
	 */
	private static final String INIL_TRUE = "{\"i:nil\":true}";
	
	
	/**
	 * This method is called from the JourneyTracking class. This method is used to get
	 * the current section in which the user is, and to transmit the information
	 * to another web services to collect the road events for the current
	 * section (in the parser).
	 * 
	 * @param journeyDetailedTracked
	 *            the journey detailed which is tracked by the road tracking
	 *            mode
	 */
	@SuppressWarnings("unchecked")
	public void startRoadEventsRequester(oJourneyDetailed journeyDetailedTracked) {
		/** Initialize nécessary variable **/
		List<oJourneyDetailedStep> listStep = null;
		oJourneyDetailedStep currentStep = null;
		oJourneyDetailedSection currentSection = null;
		// Stays 0 unless a private-vehicle section is found.
		int remainingDuration = 0;
		/** Start code **/
		currentStep = Tools.getCurrentStepV2(journeyDetailedTracked);
		// No current step (e.g. before the trip starts or after it ends) means no request is made
		// at all.
		if (currentStep!=null) {
			currentSection = (oJourneyDetailedSection) DB.getJourneyDetailedSection(currentStep.getJourneyDetailedSectionId());
			Logger.getLogger().d(TAG, "ROAD sectionstart  stepstart " +currentStep.getStartId());
			
			// Only private-vehicle sections are handled, compared case-insensitively; other
			// transport modes end the call silently.
			if (currentSection != null && currentSection.getTransportMode().compareToIgnoreCase("PRIVATE_VEHICLE") == 0) {
				// Fetches the steps of this section starting from the current step, so both the
				// planned duration and the request cover only what is still to be driven.
				listStep = DB.getJourneysDetailedStepFromCurrentStepAsList(currentSection.getId(), currentStep.getId());
				remainingDuration = getTheoricalRemainingDuration(listStep);
				/** Nothing to request when no step remains in the section **/
				if (listStep.size() != 0) {
					// The street section ids and directions of the remaining steps become the
					// request parameters; the raw response string is passed straight to the parser
					// along with the planned remaining duration.
					String listparams = getStepsList(listStep);
					String result = Httppost.getPostInformation(WsUrl.getRoadLinksDetails(),
							WsUrl.getRoadLinksDetailsParams(listparams));
					startRoadEventsParser(result, currentSection, journeyDetailedTracked, remainingDuration);
				}
			}
		}
	}

	/**
	 * This method is used to compute the theoretical remaining duration for the current section.
	 * 
	 * @param listStep the next step in the same section
	 * 
	 * @return the theoretical remaining duration for the current section
	 */
	private int getTheoricalRemainingDuration(List<oJourneyDetailedStep> listStep) {
		/** Initialize nécessary variable **/
		int remainingDuration = 0;
		/** Start code **/
		if (listStep.size() != 0) {
			// Step durations are treated as seconds, since the parser compares this total with
			// link durations in seconds and divides the difference by 60 to get minutes.
			for (oJourneyDetailedStep step : listStep) {
				remainingDuration += step.getDuration();
			}
		}
		// An empty list gives 0.
		return remainingDuration;
	}
	
	/**
	 * This method is used to parse the JSON in order to calculate the real duration and the estimate
	 * duration for the sum of all the roadlinks. It permits to use the duration in order to display
	 * the alert if there is a delay.<br/>
	 * /!\ The disruptions for the "Disruptions" key in JSON are not completely implemented.
	 * 
	 * @param result the json as String returned by the webservice
	 * @param currentSection the current section the user is in when he starts this method
	 * @param journeyDetailedTracked the journey currently tracked
	 * @param theoricalRemainingDuration the theoretical remaining duration of the current section
	 */
	@SuppressWarnings("unchecked")
	public void startRoadEventsParser(String result, oJourneyDetailedSection currentSection, oJourneyDetailed journeyDetailedTracked, int theoricalRemainingDuration) {
		Logger.getLogger().d(TAG, "ROAD parser");
		/** Initialize nécessary variable **/
		JSONObject data = null;
		JSONArray roadLinkData = null;
		JSONObject disruption = null;
		JSONObject json = null;
		int sumDuration = 0;
		double sumDistance = 0;
		long streetSectionId = 0;
		int newDuration = 0;
		double realTimeSpeed = 0;

		/** Start code **/
		try {
			// A response that is not JSON, or has no `Data` object, throws `JSONException` here,
			// before the status check; the exception is caught at the bottom and only logged.
			json = new JSONObject(result);
			data = json.getJSONObject("Data");
			/** Display the result for debug**/
			Logger.getLogger().d(TAG,"ROAD parser after xmltojson");
			/** Start parsing **/
			if (json.optInt("StatusCode", -1) == context.getResources().getInteger(R.integer.webservices_success_status_code)) {
				if (data != null) {
					roadLinkData = data.optJSONArray("RoadLinksData");
					// With no `RoadLinksData` array, the call returns without any delay check.
					if(roadLinkData==null){
						return;
					}
					int dataSize = roadLinkData.length();
					for(int i=0;i<dataSize;i++){
						// Reset for each link so that a link with no direction data does not reuse
						// the previous link's speed.
						realTimeSpeed = 0;
						JSONObject step = roadLinkData.optJSONObject(i);
						if(step!=null){
							// `optDouble` yields NaN when the key is absent;
							// `calculateNewDuration` treats a NaN real-time speed as missing, but
							// not a NaN default speed.
							double defaultSpeed = step.optDouble("DefaultSpeed");
							streetSectionId = step.optLong("Id");
							double distance = step.optDouble("Distance");
							Logger.getLogger().d(TAG,"ROAD parser roadlinkdata");
							// `Direction` can arrive as an array or as a single object, and both
							// shapes are handled.
							JSONArray roadLinkDataDirectionList = step.optJSONArray("Direction");
							if (roadLinkDataDirectionList != null) {
								int directionSize = roadLinkDataDirectionList.length();
								for (int j = 0; j < directionSize; j++) {
									JSONObject stepDirection = roadLinkDataDirectionList.optJSONObject(j);
									// With several directions, only the speed of the last one is
									// kept.
									realTimeSpeed = getRoadLinkDataDirectionFrom(stepDirection, journeyDetailedTracked, streetSectionId);
								}
							} else {
								JSONObject stepDirection = step.optJSONObject("Direction");
								realTimeSpeed = getRoadLinkDataDirectionFrom(stepDirection, journeyDetailedTracked, streetSectionId);
							}
							Logger.getLogger().d(TAG,"ROAD parser new duration");
							// Each link contributes its own estimated seconds, accumulated across
							// all links of the response.
							newDuration = calculateNewDuration(realTimeSpeed,defaultSpeed,distance);
							sumDuration += newDuration;
							sumDistance += distance;
						}
					}

					// When the response carries a `Disruption` object, a generic disruption
					// notification is shown and the method returns, so no delay is computed in
					// that case.
					disruption = data.optJSONObject("Disruption");
					if (disruption!=null) {
						NotificationTool notificationTool = new NotificationTool(G.app.context);

						notificationTool.showNotificationDisruptionTrackingRoad(journeyDetailedTracked, G.app.context.getString(R.string.tracking_alert_roadlinksdetail_disruption));
						return;
					}
				}
			}
			// Example: summed link durations of 1500 s against 900 s planned give a difference of
			// 600 s, so the delay is 600/60 = 10 minutes and takes the non-blocking path. Integer
			// division means a 59 s difference yields a delay of 0.
			sumDuration=Math.abs(sumDuration);
			Logger.getLogger().d(TAG,"ROAD Duration sumduration / sumDistance "+ sumDuration +" / "+sumDistance + " theorical "+theoricalRemainingDuration);
			
			if (sumDuration>theoricalRemainingDuration) {
				int delay=Math.abs((sumDuration-theoricalRemainingDuration)/60);
				// `streetSectionId` holds the id of the last link processed, which the
				// non-blocking notifier later uses as a step id.
				startRoadEventsNotifier(delay,journeyDetailedTracked,streetSectionId);
			}
			
			// `currentSection` must be non-null here, which holds on the path through
			// `startRoadEventsRequester`.
			Logger.getLogger().d(TAG,"ROAD sectionDuration "+ currentSection.getDuration());
			
		} catch (JSONException e) {
			Logger.getLogger().e(TAG, "Error parsing JSON", e);
		} catch (ParseException e) {
			Logger.getLogger().e("ERROR", "An error occurs", e);
		}
	}
	
	/**
	 * Looks through the journey's sections for the one whose id is exactly the current section id
	 * plus one, so it depends on sections of a journey having consecutive ids.
	 */
	private void getTheNextSection(oJourneyDetailedSection currentSection, oJourneyDetailed journeyDetailedTracked) {
		List<oJourneyDetailedSection> listSections;
		listSections = DB.getJourneysDetailedSectionByJourneyDetailedAsList(journeyDetailedTracked.getId());
		int idSection;
		if(listSections != null || listSections.size() > 1){
			for(oJourneyDetailedSection section : listSections){
				idSection = section.getId();
				if (idSection == currentSection.getId() + 1){
					section.getTransportMode();
				}
			}
		}
	}

	/**
	 * Example: 1000 m at a real-time 36 km/h gives 10 m/s and 100 s. If the real-time speed is 0
	 * or NaN, the default is used instead, e.g. 50 km/h gives 1000 / 13.89 = 72 s. The result is
	 * truncated toward zero by the int cast.
	 */
	private int calculateNewDuration(double realTimeSpeed, double defaultSpeed,double distance) {
		Logger.getLogger().d(TAG, "ROAD Duration realTimeSpeed "+realTimeSpeed + " defaultSpeed "+defaultSpeed +" distance "+distance);
		int newDuration;
		if (!Double.isNaN(realTimeSpeed) && realTimeSpeed!=0) {
			realTimeSpeed = realTimeSpeed / CONVERT_METRE_SECOND;
			// `Math.abs` keeps negative distances or speeds from producing negative seconds.
			newDuration = (int)Math.abs(distance/realTimeSpeed);
			Logger.getLogger().d(TAG, "ROAD Duration realTimeSpeed "+realTimeSpeed + " newDuration "+newDuration);
		}else {
			defaultSpeed = defaultSpeed / CONVERT_METRE_SECOND;
			// A default speed of 0 divides to infinity, which the int cast turns into
			// `Integer.MAX_VALUE`; a NaN default speed casts to 0.
			newDuration = (int)Math.abs(distance/defaultSpeed);
			Logger.getLogger().d(TAG, "ROAD Duration defaultSpeed "+defaultSpeed + " newDuration "+newDuration);
		}
		return newDuration;
	}

	/**
	 * Returns the direction's `RealTimeSpeed` in km/h, 0 when the direction object is null, or NaN
	 * when the key is absent.
	 */
	private double getRoadLinkDataDirectionFrom(JSONObject stepDirection, oJourneyDetailed journeyDetailedTracked, long streetSectionId) throws JSONException,ParseException {
		/** Initialize nécessary variable **/
		Logger.getLogger().d(TAG,"ROAD parser roadlinkdatadirection");
		double realTimeSpeed = 0;
		/** Start code **/
		if (stepDirection != null) {
			stepDirection.optInt("DirectionId");
			realTimeSpeed = stepDirection.optDouble("RealTimeSpeed");

		}

		return realTimeSpeed;
	}
	
	/**
	 * Skips the whole disruption when its `Disruptions` value is the nil marker. `SituationRecord`
	 * may be an array or a single object, and each record is handed to `getDisruptionRecordFrom`.
	 */
	private void getDisruptionTypeFrom(JSONObject disruption, oJourneyDetailed journeyDetailedTracked, long streetSectionId) throws JSONException, ParseException{
		Logger.getLogger().d(TAG,"ROAD parser disruptionTypefrom");
		
		if (disruption != null && !disruption.optString("Disruptions").equals(INIL_TRUE)) {
			JSONArray disruptionsEventList = disruption.optJSONArray("SituationRecord");
			if (disruptionsEventList!=null) {
				int disruptionsEventListSize=disruptionsEventList.length();
				JSONObject jDisruptionEvent;
				for (int k=0;k<disruptionsEventListSize;k++) {
					jDisruptionEvent = disruptionsEventList.optJSONObject(k);
					getDisruptionRecordFrom(jDisruptionEvent,journeyDetailedTracked,streetSectionId);
				}
			}else {
				JSONObject jDisruptionEvent = disruption.optJSONObject("SituationRecord");
				getDisruptionRecordFrom(jDisruptionEvent,journeyDetailedTracked,streetSectionId);
			}
		}
	}

	/**
	 * Builds one disruption event from a situation record and inserts it only when no event with
	 * the same `IdRecord` is already stored. Each newly inserted event triggers a notification and
	 * a message to the map screen.
	 */
	private void getDisruptionRecordFrom(JSONObject jDisruptionEvent, oJourneyDetailed journeyDetailedTracked, long streetSectionId) throws JSONException, ParseException{
		Logger.getLogger().d(TAG,"ROAD parser disruptionTyperecordfrom");

		if (jDisruptionEvent != null) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			SimpleDateFormat jsonReceivedDateFormat = new SimpleDateFormat(G.app.context.getString(R.string.datetime_format), Locale.getDefault());			
			ArrayList<oDisruptionEventComment> disruptionEventComments = new ArrayList<oDisruptionEventComment>();

			oDisruptionEvent disruptionEvent = new oDisruptionEvent();
			JSONObject jLocationPoints;
			JSONArray jLocationPointsArray;
			JSONObject jLocationPoint;
			String record = EMPTY_STRING;
			String situation = EMPTY_STRING;
			String valueSituationValidityPeriods = EMPTY_STRING;

			// `getInt` throws `JSONException` when `Id` is missing, which aborts this record and
			// propagates to the caller.
			disruptionEvent.setId(jDisruptionEvent.getInt("Id"));
			if (!jDisruptionEvent.isNull("IdRecord")) {
				record = jDisruptionEvent.getString("IdRecord");
				disruptionEvent.setIdRecord(record);
			}
			// The situation id is kept only for that one specific value and is otherwise blank. It
			// later prefixes the key used to look up the event type.
			if (!jDisruptionEvent.isNull("IdSituation")) {
				if (jDisruptionEvent.getString("IdSituation").equals("pcrd_itinisere_etat_cols")) {
					situation = jDisruptionEvent.getString("IdSituation");
				}else {
					situation = EMPTY_STRING;
				}
			}
			String descriptorKindLocationPointDescriptor = EMPTY_STRING;
			String valueLocationPointDescriptor = EMPTY_STRING;
			String attributKind=EMPTY_STRING;
			JSONArray jLocationPointsDescriptor;
			JSONObject jLocationPointDescriptor;
			// An empty-array `LocationPoints` is skipped, as is a null one; a single
			// `LocationPoint` object is wrapped in an array so one loop handles both shapes.
			if (!jDisruptionEvent.isNull("LocationPoints") && !jDisruptionEvent.optString("LocationPoints").equals("[]")) {
				jLocationPoints = jDisruptionEvent.optJSONObject("LocationPoints");
				if (jLocationPoints != null) {
					jLocationPointsArray = jLocationPoints.optJSONArray("LocationPoint");
					if(jLocationPointsArray==null){
						jLocationPoint = jLocationPoints.optJSONObject("LocationPoint");
						if(jLocationPoint!=null){
							jLocationPointsArray = new JSONArray();
							jLocationPointsArray.put(jLocationPoint);
						}
					}
					if (jLocationPointsArray != null) {
						for (int j = 0; j < jLocationPointsArray.length(); j++) {
							// Coordinates are overwritten point by point, so the event ends up
							// with those of the last point that has them.
							if (!jLocationPointsArray.getJSONObject(j).isNull("Coordinates")) {
								JSONObject jCoordinates = jLocationPointsArray.getJSONObject(j).optJSONObject("Coordinates");
								if (jCoordinates != null) {
									disruptionEvent.setLatitude(jCoordinates.getString("a:Latitude"));
									disruptionEvent.setLongitude(jCoordinates.getString("a:Longitude"));
								}
							}
							// Descriptors, like points, may be an array or a single object. After
							// the loops, the kind and value of the last descriptor read are the
							// ones used for comments.
							if (!jLocationPointsArray.getJSONObject(j).isNull("LocationPointDescriptorList")) {
								jLocationPointsDescriptor = jLocationPointsArray.getJSONObject(j).optJSONArray("LocationPointDescriptorList");
								if(jLocationPointsDescriptor==null){
									jLocationPointDescriptor = jLocationPointsArray.getJSONObject(j).optJSONObject("LocationPointDescriptorList");
									if(jLocationPointDescriptor!=null){
										jLocationPointsDescriptor = new JSONArray();
										jLocationPointsDescriptor.put(jLocationPointDescriptor);
									}
								}
								JSONObject jLocationPointDescriptorItem;
								for (int k=0;k<jLocationPointsDescriptor.length();k++) {	
									jLocationPointDescriptorItem = jLocationPointsDescriptor.optJSONObject(k);
									if (jLocationPointDescriptorItem != null) {
										jLocationPointDescriptor = jLocationPointDescriptorItem.optJSONObject("LocationPointDescriptor");
										if (jLocationPointDescriptor != null) {
											descriptorKindLocationPointDescriptor = jLocationPointDescriptor.optString("DescriptorKind");
											valueLocationPointDescriptor = jLocationPointDescriptor.optString("Value");
										}
									}
								}
							}

						}
					}
				}

			}

			// Every validity period may set start and end dates, so the last one wins. The
			// returned suffix is threaded through each call, so the last period that carries a
			// `Value` decides it.
			if (!jDisruptionEvent.isNull("SituationValidityPeriods")) {
				JSONObject situationValidityPeriod = jDisruptionEvent.optJSONObject("SituationValidityPeriods");
				String ssituationValidityPeriod = jDisruptionEvent.optString("SituationValidityPeriods");

				if (situationValidityPeriod != null && !ssituationValidityPeriod.equals("{\"i:nil\":true}")) {
					JSONArray jSituationValidityPeriodList = situationValidityPeriod.optJSONArray("SituationValidityPeriod");
					JSONObject jSituationValidityPeriod;
					if(jSituationValidityPeriodList!=null){
						for(int k=0;k<jSituationValidityPeriodList.length();k++){
							jSituationValidityPeriod = jSituationValidityPeriodList.optJSONObject(k);
							valueSituationValidityPeriods = getDateEventFrom(jSituationValidityPeriod,disruptionEvent,situation, valueSituationValidityPeriods, jsonReceivedDateFormat);
						}
					} else {
						jSituationValidityPeriod = situationValidityPeriod.optJSONObject("SituationValidityPeriod");
						valueSituationValidityPeriods = getDateEventFrom(jSituationValidityPeriod,disruptionEvent,situation, valueSituationValidityPeriods, jsonReceivedDateFormat);
					}
				}
			}
			int disruptionEventTypeId = 0;
			oDisruptionEventComment disruptionEventComment = new oDisruptionEventComment();
			oDisruptionEventComment disruptionEventCommentSecond = new oDisruptionEventComment();
			String qualification = EMPTY_STRING;
			String subQualification = EMPTY_STRING;
			String valueSituationAttributes = EMPTY_STRING;

			// For an attribute array, the first attribute whose situation, qualification and
			// sub-qualification resolve to a known type id sets the type and ends the loop;
			// `Integer.MIN_VALUE` from the lookup means no match.
			if (!jDisruptionEvent.isNull("SituationAttributes")) {
				Logger.getLogger().d(TAG,"ROAD parser situationattribut");
				JSONObject jSituationAttributes = jDisruptionEvent.optJSONObject("SituationAttributes");
				if (jSituationAttributes != null) {
					JSONArray jSituationAttributList = jSituationAttributes.optJSONArray("SituationAttribut");
					if (jSituationAttributList!=null) {
						for (int l=0; l < jSituationAttributList.length(); l++) {
							JSONObject jSituationAttribut = jSituationAttributList.getJSONObject(l);
							jSituationAttribut.optLong("Id");
							attributKind = jSituationAttribut.optString("AttributKind");
							qualification = jSituationAttribut.optString("Qualification");
							subQualification = jSituationAttribut.optString("SubQualification");
							// A nil sub-qualification is looked up under the literal text "NULL"
							// rather than under the marker.
							if(subQualification.contains("i:nil")){
								subQualification="NULL";
							}
							valueSituationAttributes = jSituationAttribut.optString("Value");
							// The situation key is the kept situation id plus the validity suffix,
							// e.g. the kept id followed by `_active`; for other records both parts
							// are blank.
							disruptionEventTypeId = DB.getDisruptionEventTypeIdBySituationQualificationAndSubqualification(situation+valueSituationValidityPeriods,qualification,subQualification);
							if(disruptionEventTypeId!=Integer.MIN_VALUE){
								disruptionEvent.setDisruptionEventTypeId(disruptionEventTypeId);
								break;
							}	
						}
					} else {
						JSONObject jSituationAttribut = jSituationAttributes.optJSONObject("SituationAttribut");
						jSituationAttribut.optLong("Id");
						attributKind = jSituationAttribut.optString("AttributKind");
						qualification = jSituationAttribut.optString("Qualification");
						subQualification = jSituationAttribut.optString("SubQualification");
						if(subQualification.contains("i:nil")){
							subQualification="NULL";
						}
						valueSituationAttributes = jSituationAttribut.optString("Value");
						disruptionEventTypeId = DB.getDisruptionEventTypeIdBySituationQualificationAndSubqualification(situation+valueSituationValidityPeriods,qualification,subQualification);
						if(disruptionEventTypeId!=Integer.MIN_VALUE){
							disruptionEvent.setDisruptionEventTypeId(disruptionEventTypeId);
						}	
					}
				}
				// Roadworks use the attribute value as comment text. The special situation records
				// the descriptor kind and descriptor value as two comments and keeps the attribute
				// value on the event. Every other record uses only the descriptor kind.
				if(qualification.equals("MaintenanceWorks")&& subQualification.equals("roadworks")){
					if(valueSituationAttributes!=null&&!valueSituationAttributes.isEmpty()){
						disruptionEventComment.setComment(valueSituationAttributes);
						disruptionEventComment.setLang("fr");
					}	
				}else if(situation.equals("pcrd_itinisere_etat_cols")){
					if(descriptorKindLocationPointDescriptor!=null&&!descriptorKindLocationPointDescriptor.isEmpty()){
						disruptionEventComment.setComment(descriptorKindLocationPointDescriptor);
						disruptionEventComment.setLang("fr");
					}
					if(valueLocationPointDescriptor!=null&&!valueLocationPointDescriptor.isEmpty()){
						disruptionEventCommentSecond.setComment(valueLocationPointDescriptor);
						disruptionEventCommentSecond.setLang("fr");
					}
					if(valueSituationAttributes!=null&&!valueSituationAttributes.isEmpty()){
						disruptionEvent.setValueSituationAttribut(valueSituationAttributes);
					}
				}else {
					if(descriptorKindLocationPointDescriptor!=null&&!descriptorKindLocationPointDescriptor.isEmpty()){
					disruptionEventComment.setComment(descriptorKindLocationPointDescriptor);
					disruptionEventComment.setLang("fr");
					}
				}
				
			}
			
			// Situation descriptions are applied after the attribute-based text, so a description
			// comment replaces it, and the last description processed wins.
			if (!jDisruptionEvent.isNull("SituationDescriptions")) {
				
				JSONObject situationDescriptions = jDisruptionEvent.optJSONObject("SituationDescriptions");
				String ssituationDescriptions = jDisruptionEvent.optString("SituationDescriptions");

				if (!ssituationDescriptions.equals("{\"i:nil\":true}")) {
					JSONArray jSituationDescriptionList = situationDescriptions.optJSONArray("SituationDescription");
					JSONObject jSituationDescription;
					if (jSituationDescriptionList != null) {
						for (int l=0; l < jSituationDescriptionList.length(); l++) {
							jSituationDescription = jSituationDescriptionList.optJSONObject(l);
							getSituationdescriptionFrom(jSituationDescription,disruptionEventComment);
						}
					}else {
						jSituationDescription = situationDescriptions.optJSONObject("SituationDescription");
						getSituationdescriptionFrom(jSituationDescription,disruptionEventComment);
					}
				}
			}

			// A comment is kept only when its text is non-null, non-empty and not the literal
			// "null"; the second comment is also dropped when it repeats the first.
			if(disruptionEventComment.getComment()!=null && !disruptionEventComment.getComment().equals("null") && !disruptionEventComment.getComment().isEmpty()){
				disruptionEventComments.add(disruptionEventComment);
			}
			
			if(disruptionEventCommentSecond.getComment()!=null && !disruptionEventCommentSecond.getComment().equals("null") && !disruptionEventCommentSecond.getComment().isEmpty()){
				if(!disruptionEventCommentSecond.getComment().equals(disruptionEventComment.getComment())){
					disruptionEventComments.add(disruptionEventCommentSecond);
				}
			}
			if(disruptionEventComments!=null && disruptionEventComments.size()>0){
				disruptionEvent.setComments(disruptionEventComments);
			}
			
			// Looks up an existing event by `IdRecord`; when one is found, nothing is inserted and
			// no notification is raised, so repeated polling does not re-alert for the same
			// record.
			oDisruptionEvent  currentDisruptionEvent = DB.getDisruptionEvent(record);
			Logger.getLogger().d(TAG, "ROAD end parse event " +disruptionEvent.getIdRecord());
			if (currentDisruptionEvent==null) {
				long insertedId = DB.insertDisruptionEvent(disruptionEvent);				
				Logger.getLogger().d(TAG, "ROAD end parse event insert ID event "+insertedId);
				Logger.getLogger().d(TAG, "ROAD end parse event insert event "+disruptionEvent);
				Logger.getLogger().d(TAG, " ROAD end parse event disruptioneventid "+ disruptionEventTypeId);
				
				// Uses the qualification, attribute kind and type id of the last attribute read,
				// then tells the map screen the new row id.
				startRoadDisruptionNotification(qualification,attributKind,disruptionEventTypeId,journeyDetailedTracked,streetSectionId);
				Tools.sendMessageToMapActivity(context,insertedId);
			}else {
				Logger.getLogger().d(TAG, "ROAD end parse event BAD");
			}
		}
	}
	
	/**
	 * Copies a description's comment and language into the shared comment object; a nil-marked
	 * comment is ignored, while `Lang` is copied whenever it is not null.
	 */
	private void getSituationdescriptionFrom(JSONObject jSituationDescription,oDisruptionEventComment disruptionEventComment) throws JSONException{
		Logger.getLogger().d(TAG,"ROAD parser situationdescription");
		if(jSituationDescription!=null){
			if (!jSituationDescription.isNull("Comment") && !jSituationDescription.optString("Comment").equals("{\"i:nil\":true}")) {
				disruptionEventComment.setComment(jSituationDescription.getString("Comment"));
			}
			if (!jSituationDescription.isNull("Lang")) {
				disruptionEventComment.setLang(jSituationDescription.getString("Lang"));
			}
		}
	}
	
	/**
	 * Sets start and end dates when they are present and not nil-marked. Returns the type-lookup
	 * suffix: `_active` or `_suspended` for the special situation, blank for other values there,
	 * and the input unchanged for all other situations.
	 */
	private String getDateEventFrom(JSONObject jSituationValidityPeriod,oDisruptionEvent disruptionEvent,String situation,String valueSituationValidityPeriods, SimpleDateFormat jsonReceivedDateFormat) throws JSONException, ParseException{
		Logger.getLogger().d(TAG,"ROAD parser dataeventfrom");
		if (!jSituationValidityPeriod.isNull("StartTime")) {
			String startDateStr = jSituationValidityPeriod.optString("StartTime");
			if (startDateStr != null && !startDateStr.equals("{\"i:nil\":true}")) {
				Date startDate = Tools.convertTypeDateWithT(startDateStr);
				if (startDate != null) {
					disruptionEvent.setStartDate(startDate);
				}
			}
		}
		
		if (!jSituationValidityPeriod.isNull("EndTime")) {
			String endDateStr = jSituationValidityPeriod.optString("EndTime");
			if (endDateStr != null && !endDateStr.equals("{\"i:nil\":true}")) {
				Date endDate = Tools.convertTypeDateWithT(endDateStr);
				if (endDate != null) {
					disruptionEvent.setEndDate(endDate);
				}
			}
		}
		// `getString("Value")` is read up to three times; it must be a value JSON can render as a
		// string, or a `JSONException` is thrown.
		if (situation.equals("pcrd_itinisere_etat_cols") && !jSituationValidityPeriod.isNull("Value")) {
			if (jSituationValidityPeriod.getString("Value").equals("active") || jSituationValidityPeriod.getString("Value").equals("suspended") ) {
				valueSituationValidityPeriods="_"+jSituationValidityPeriod.getString("Value");
			}else{
				valueSituationValidityPeriods=EMPTY_STRING;
			} 
		}
		return valueSituationValidityPeriods;
	}

	public void startRoadEventsSaver() {
	}
	
	/**
	 * Notifies the user of a delay: a blocking notification from 20 minutes,
	 * a non-blocking one from 5 minutes.
	 */
	private void startRoadEventsNotifier(int delay,oJourneyDetailed journeyDetailedTracked, long streetSectionId) {
		// Example: a delay of 12 minutes is below 20 and at least 5, so it only updates the
		// persistent notification with a message ending in "12" and the minutes label; delays
		// under 5 minutes are ignored.
		if (delay>=20) {
			NotificationTool notificationTool = new NotificationTool(context);
			notificationTool.showNotificationTrackingRoad(RoadTrackingEventType.CAR_TRIP_IN_LATE_NOTIFICATION, delay,journeyDetailedTracked);
		}else if (delay>=5) {
			showNonBlockingNotification(RoadTrackingEventType.CAR_TRIP_IN_LATE_NOTIFICATION,null,delay,streetSectionId);
		}
	}
	
	private void startRoadDisruptionNotification(String qualification,String attribut,int disruptionEventTypeId,oJourneyDetailed journeyDetailedTracked,long streetSectionId) {
		// Unknown type ids fall back to the default type
		if(!isValidDisruptionEventTypeId(disruptionEventTypeId)){
			disruptionEventTypeId = 0;
		}
		
		// The blocking test runs first; since `isNonBlockingDisruption` returns true for any
		// input, every other disruption takes the non-blocking branch.
		if (isBlockingDisruption(qualification,attribut)) {
			// The type id selects a string resource through `Define`'s map, which is why unknown
			// ids are first replaced by 0 above.
			String typeEvent = context.getString(Define.DISRUPTION_EVENT_TYPE_ID_TO_STRING_RESID.get(disruptionEventTypeId));
			NotificationTool notificationTool = new NotificationTool(context);
			notificationTool.showNotificationDisruptionTrackingRoad(typeEvent,journeyDetailedTracked);
		}else if(isNonBlockingDisruption(qualification,attribut)){
			String typeEvent = context.getString(Define.DISRUPTION_EVENT_TYPE_ID_TO_STRING_RESID.get(disruptionEventTypeId));
			showNonBlockingNotification(RoadTrackingEventType.DISRUPTION_ON_TRIP_NOTIFICATION,typeEvent,0,streetSectionId);
		}
	}
	
	/**
	 * A dialog is shown only for a typed event with a positive section id whose type differs from
	 * the last one shown. Otherwise the message is built from the delay, so a repeated disruption
	 * type ends up reported with a delay of 0. In both cases the persistent notification of the
	 * currently tracked journey is updated.
	 */
	private void showNonBlockingNotification(RoadTrackingEventType roadTrackingEventType,String typeEvent,int delay, long streetSectionId) {
		/** Initialize nécessary variable **/
		String tickerMessage = context.getString(roadTrackingEventType.getTickerRoadTrackingEvent());
		String tickerTitle = context.getString(roadTrackingEventType.getTitleRoadTrackingEvent());
		String message;
		if(typeEvent!=null && streetSectionId>0 && typeEvent.compareTo(cloneTypeEvent)!=0){
			// The street section id is used here as a step id for the database lookup, and the
			// step's end name closes the spoken message.
			oJourneyDetailedStep currentStep = (oJourneyDetailedStep) DB.getJourneyDetailedStep(streetSectionId);
			message = context.getString(roadTrackingEventType.getMessageRoadTrackingEvent())+" "+typeEvent+" "+context.getString(R.string.tracking_navigation_speech_to)+" "+currentStep.getEndName();
			Tools.showAlertDialogInCurrentActivity(context.getString(R.string.Alert),message,context.getResources().getInteger(R.integer.tracking_alertdialog_timeout));
			// Remembering the type suppresses a second dialog for the same type until a different
			// one is shown.
			cloneTypeEvent = typeEvent;
		}else {
			message = context.getString(roadTrackingEventType.getMessageRoadTrackingEvent())+" "+delay+" "+context.getString(R.string.minutes);
		}
		
		// Requires a journey to be currently tracked, because its detailed journey is fetched
		// here.
		JourneyTracking.enablePersistentNotification(
				G.app.context,
				JourneyTracking.getCurrentlyTrackedJourney().getJourneyDetailedTracked(),
				true,
				true,
				context.getResources().getString(R.string.Info),
				message);
	}
	
	/**
	 * Returns true for any arguments.
	 */
	private boolean isNonBlockingDisruption(String qualification, String attribut) {
		boolean nonBlockingDisruption = true;
		return nonBlockingDisruption;
	}

	/**
	 * `indexOfKey` returns a negative index for a key that is not in the map, so only type ids
	 * that have a string resource count as valid.
	 */
	private boolean isValidDisruptionEventTypeId(int disruptionEventTypeId){
		boolean validTypeId = false;
		int realTypeId = Define.DISRUPTION_EVENT_TYPE_ID_TO_STRING_RESID.indexOfKey(disruptionEventTypeId);
		if(realTypeId>=0){
			validTypeId = true;
		}
		
		return validTypeId;
	}
	
	/**
	 * Blocking means a road closure, or an attribute kind of accident, environmental obstruction
	 * or infrastructure damage; both strings must be non-null.
	 */
	private boolean isBlockingDisruption(String qualification, String attribut) {
		boolean blockingDisruption = false;
		if (qualification.equals("roadClosed") || attribut.equals("Accident") || attribut.equals("EnvironmentalObstruction")||attribut.equals("InfrastructureDamageObstruction")) {
			blockingDisruption=true;
		}
		return blockingDisruption;
	}

	/**
	 * Example: steps with street section ids 12 and 34 and directions 1 and 2 give
	 * `{"Id":12,"Direction":1},{"Id":34,"Direction":2}`. The countdown puts a comma after every
	 * object but the last, and no brackets are added here.
	 */
	private String getStepsList(List<oJourneyDetailedStep> listStep) {
		StringBuffer stringToURL = new StringBuffer();
		int listStepSize = listStep.size();
		if (listStepSize!=0) {
			for (oJourneyDetailedStep privateVehiculeStep : listStep) {
				stringToURL.append("{\"Id\":");
				stringToURL.append(privateVehiculeStep.getStreetSectionId());
				stringToURL.append(",\"Direction\":");
				stringToURL.append(privateVehiculeStep.getDirection());
				stringToURL.append("}");
				if(!(listStepSize==1)) {
					stringToURL.append(",");
				}
				listStepSize--;
			}
		}
		Logger.getLogger().d("RoadEvents", "ROAD url "+stringToURL.toString());
		return stringToURL.toString();
	}
}
