/*
 * Fetches live passing hours for a set of stop/line/direction signatures and reports them through
 * a Delegate. launch() gathers the distinct stop ids and sends one HTTP request. The answer goes
 * to jsonLoaded or jsonError. jsonLoaded hands the JSON to AnswerProcessor, which parses it on a
 * background thread into one hour list per requested signature. Its onPostExecute then calls one
 * of the two delegate methods. Parsing branches on G.app.getApiVersionHour() (0 or 2), which picks
 * the JSON field names throughout, and checkDiffMin is a static helper turning a clock time into
 * minutes away from now.
 */
package fr.ixsator.android_v2.applet.data.pttransit;

import android.os.AsyncTask;
import android.util.Pair;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oJourneyPattern;
import fr.ixsator.android_v2.object.oStopHour;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PTTRansitRequest {
	
	private static final String TAG = PTTRansitRequest.class.getSimpleName();
	
	/**
	 * Receives the outcome of one request: on success a map keyed by every requested signature, on
	 * failure the signatures concerned plus the exception.
	 */
	interface Delegate {
		void onHoursAvailable(PTTRansitRequest rq, Map<PTTransitSignature, List<oStopHour>> stopHours);
		void onHoursFetchFailure(PTTRansitRequest rq, Collection<PTTransitSignature> signatures, Exception e);
	}
	
	/**
	 * These signatures are both the query and the keys of the result map, so hours for any other
	 * stop/line/direction combination in the answer are discarded.
	 */
	private Collection<PTTransitSignature> signatures;
	private final Delegate delegate;
	
	PTTRansitRequest(Collection<PTTransitSignature> signatures, Delegate delegate) {
		this.signatures = signatures;
		this.delegate = delegate;
	}
	
	void launch() {
		// A set, so a stop shared by several line/direction signatures is sent once; for example
		// three signatures at stop 12 yield the single id 12.
		Collection<Integer> stopIds = new HashSet<Integer>();
		for(PTTransitSignature signature : signatures)
			stopIds.add(signature.getStopId());
		// The callbacks forward the HttpAsync fields tag, response and exception to this request's
		// handlers.
		HttpAsync httpStopHour = new HttpAsync() {
			@Override public void onSuccess() { jsonLoaded(tag, response); }
			@Override public void onError() { jsonError(tag, exception); }
		};
		// The request time comes from the same Tools.getNowDateWithDelta() clock that
		// AnswerProcessor later uses to drop past hours.
		httpStopHour.request(WsUrl.getStopHourRealTimeUrlString(Tools.getNowDateWithDelta(), stopIds));
	}
	
	/**
	 * A transport error reports failure for all requested signatures at once; no partial hours are
	 * delivered.
	 */
	public void jsonError(String[] tag, Exception e) {
		G.app.log("xmlError " + e.getMessage()); //$NON-NLS-1$
		delegate.onHoursFetchFailure(this, signatures, e);
	}
	
	/**
	 * Decodes the bytes with the platform default charset and moves parsing off the calling
	 * thread; the delegate is only called later, from AnswerProcessor.onPostExecute.
	 */
	public void jsonLoaded(String[] tag, byte[] response) {
		final String json = new String(response);
		if (json != null) {
			new AnswerProcessor().execute(json);
		}
		else {
			delegate.onHoursFetchFailure(this, signatures, new Exception("Null json")); //$NON-NLS-1$
		}
	}
	
	/**
	 * Builds today's date at inHour:inMin:00 and "now" with seconds zeroed, and returns the
	 * absolute gap in minutes, or -1 when it exceeds a configured limit. Both calendars keep now's
	 * milliseconds, so these cancel in the difference. Because the gap is absolute, past times
	 * also give positive values. Example: now 14:05 and 14:20 give 900 s, which is 15 min; 13:50
	 * also gives 15. A time after midnight such as 00:10 seen at 23:50 is placed earlier the same
	 * day, so the gap is 1420 min.
	 */
	public static int checkDiffMin(int inHour, int inMin) {
		Date now = Tools.getNowDateWithDelta();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(now);
		calendar.set(Calendar.HOUR_OF_DAY, inHour);
		calendar.set(Calendar.MINUTE, inMin);
		calendar.set(Calendar.SECOND, 0);
		Date next = calendar.getTime();
		
		Calendar calendarServer = Calendar.getInstance();
	    calendarServer.setTime(now);
	    calendarServer.set(Calendar.SECOND, 0);
	    Date dateServer = calendarServer.getTime();
	    
	    long diffSeconds = Math.abs(next.getTime() - dateServer.getTime()) / 1000;
	    
	    long diffMinutes = 0;
	    // With the truncate flag set, minutes are floored. Otherwise a remainder over 30 s rounds
	    // up: 155 s gives 3 min, while 150 s gives 2 because 30 is not over 30.
	    if(G.app.getResources().getBoolean(R.bool.specific_project_hour_stop_troncate_minutes)) {
	    	diffMinutes = diffSeconds / 60;
	    }else if ((diffSeconds % 60) > 30) {
	    	diffMinutes =  diffSeconds / 60 + 1;
		} else {
			diffMinutes = diffSeconds / 60;
		}
		
	    // Any gap above this resource limit returns -1 instead of a minute count; with a limit of
	    // 30, a 15 min gap returns 15 and a 55 min gap returns -1.
	    long hour_min_diff = G.app.getResources().getInteger(R.integer.specific_project_hour_stop_true_hour_min_diff);
	    return diffMinutes <= hour_min_diff ? (int)diffMinutes : -1;
	}
	
	/**
	 * Parses the answer in doInBackground and returns the hour map paired with an exception, or
	 * null on success. onPostExecute then turns that pair into a single delegate call.
	 */
	private class AnswerProcessor extends AsyncTask<String, Void, Pair<Map<PTTransitSignature, List<oStopHour>>, Exception>> {
		
		@Override
		protected Pair<Map<PTTransitSignature, List<oStopHour>>, Exception> doInBackground(String... params) {
			String json = params[0];
			long start = System.currentTimeMillis();
			Logger.getLogger().d(TAG, "Processing answer");
			
			// Seeded with an empty list per requested signature, so every signature appears in the
			// result even without hours, and later hours are only ever added to these existing
			// keys.
			Map<PTTransitSignature, List<oStopHour>> stopHours = new HashMap<PTTransitSignature, List<oStopHour>>();
			for(PTTransitSignature signature : signatures)
				stopHours.put(signature, new ArrayList<oStopHour>());
			
			// Journey patterns by pattern id; the second loop joins each stop hour to its pattern
			// here to get direction, last stop and cancellation.
			Map<Integer, oJourneyPattern> journeyPatterns = new HashMap<Integer, oJourneyPattern>();
			Date DateTimeCurrent = Tools.getNowDateWithDelta();
			
			Integer HourCurrent = DateTimeCurrent.getHours();
			Integer MinuteCurrent = DateTimeCurrent.getMinutes();
			// Minutes since midnight, the unit the JSON times are compared in; 14:05 gives 845.
			Integer TotalMinuteCurrent = HourCurrent * 60 + MinuteCurrent;
			
			int i,j,p;
			
			try {
				JSONObject jMain = new JSONObject(json);
				// A missing or null Data object is not an error: the result is success with every
				// list empty.
				if (jMain.isNull("Data")) { //$NON-NLS-1$
					return new Pair<Map<PTTransitSignature,List<oStopHour>>, Exception>(stopHours, null);
				}
				JSONObject jObjectList = jMain.getJSONObject("Data"); //$NON-NLS-1$

				JSONArray jArrayJourneyPattern = null;
				JSONArray jArrayCanceledVehicleJourney = null;
				// Only versions 0 and 2 set the array; for any other version it stays null, the
				// loop below throws, and the catch reports failure.
				if (G.app.getApiVersionHour() == 0) {
					jArrayJourneyPattern = jObjectList.getJSONArray("JourneyPatternList"); //$NON-NLS-1$
				} else if (G.app.getApiVersionHour() == 2) {
					jArrayJourneyPattern = jObjectList.getJSONArray("VehicleJourneys");  //$NON-NLS-1$
					jArrayCanceledVehicleJourney = jObjectList.optJSONArray("CanceledVehicleJourneyList"); //$NON-NLS-1$
				}
				for (j = 0; j < jArrayJourneyPattern.length(); j++) {
					oJourneyPattern journeyPattern = new oJourneyPattern();
					JSONObject jJourneyPattern = jArrayJourneyPattern.getJSONObject(j);
					
					if (G.app.getApiVersionHour() == 0) {
						// In version 0, a field is copied only when present and its string form
						// does not contain "null"; otherwise the oJourneyPattern keeps whatever
						// value it was created with.
						if (jJourneyPattern.has("JourneyPatternId") && !jJourneyPattern.getString("JourneyPatternId").contains("null")) { //$NON-NLS-1$ //$NON-NLS-2$
							int journeyPatternId = jJourneyPattern.getInt("JourneyPatternId"); //$NON-NLS-1$
							journeyPattern.setPatternId(journeyPatternId);
						}
						if (jJourneyPattern.has("Direction")) { //$NON-NLS-1$
							JSONObject jJourneyPatternDirection = jJourneyPattern.getJSONObject("Direction"); //$NON-NLS-1$
							if (jJourneyPatternDirection.has("Destination") && !jJourneyPatternDirection.getString("Destination").contains("null")) { //$NON-NLS-1$ //$NON-NLS-2$
								String journeyDirectionName = jJourneyPatternDirection.getString("Destination"); //$NON-NLS-1$
								journeyPattern.setDirectionName(journeyDirectionName);
							}
							if (jJourneyPatternDirection.has("Direction") && !jJourneyPatternDirection.getString("Direction").contains("null")) { //$NON-NLS-1$ //$NON-NLS-2$
								int journeyDirectionId = jJourneyPatternDirection.getInt("Direction"); //$NON-NLS-1$
								journeyPattern.setDirectionId(journeyDirectionId);
							}
						}
					}else if (G.app.getApiVersionHour() == 2) {
						// Version 2 uses opt getters, so missing numbers become 0 and a missing
						// destination becomes an empty string.
						journeyPattern.setPatternId(jJourneyPattern.optInt("Id")); //$NON-NLS-1$
						journeyPattern.setDirectionName(jJourneyPattern.optString("JourneyDestination","")); //$NON-NLS-1$ //$NON-NLS-2$
						journeyPattern.setDirectionId(jJourneyPattern.optInt("JourneyDirection")); //$NON-NLS-1$
						journeyPattern.setLastStopId(jJourneyPattern.optInt("LastStopId")); //$NON-NLS-1$
					}
					
					// Id is read again for matching cancellations; version 0 objects without Id
					// give 0, which never matches because only positive cancelled ids count.
					int jJourneyId = jJourneyPattern.optInt("Id", 0); //$NON-NLS-1$
					// The cancelled list is only fetched in version 2; each journey scans it
					// linearly and is flagged if its id appears.
					if (jArrayCanceledVehicleJourney != null) {
						for (p = 0; p < jArrayCanceledVehicleJourney.length(); p++) {
							int canceledVehicleJourneyID = jArrayCanceledVehicleJourney.optInt(p, 0);
							if (canceledVehicleJourneyID > 0 && canceledVehicleJourneyID == jJourneyId) {
								journeyPattern.setIsCancelled(true);
							}
						}
					}
					
					// Keyed by pattern id, so a duplicate id overwrites the earlier pattern and
					// the last one wins.
					journeyPatterns.put(journeyPattern.getPatternId(), journeyPattern);
				}
				
				JSONArray jArrayStopHour = null;
				if (G.app.getApiVersionHour() == 0) {
					jArrayStopHour = jObjectList.getJSONArray("StopPassingTimeList");  //$NON-NLS-1$
				}else if (G.app.getApiVersionHour() == 2) {
					jArrayStopHour = jObjectList.getJSONArray("Hours");  //$NON-NLS-1$
				}

				// Each stop hour is checked in the order real, predicted, scheduled. The first
				// block that finds its field, while getTimeType() is still -1, sets the type (1, 2
				// or 0) and the minutes-to-go. So the type follows that priority.
				for (i = 0; i < jArrayStopHour.length(); i++) {
					oStopHour stopHour = new oStopHour();
					JSONObject jStopHour = jArrayStopHour.getJSONObject(i);

					// hours already passed today (in minutes since midnight) are skipped
					if (G.app.getApiVersionHour() == 0) {
						if (jStopHour.has("RealTime") && !jStopHour.isNull("RealTime")) { //$NON-NLS-1$ //$NON-NLS-2$

							int realTime = jStopHour.getInt("RealTime"); //$NON-NLS-1$

							// A positive real time already behind now drops the whole entry;
							// continue skips the remaining blocks. For example 840 is dropped at
							// 845, while 0 or a negative value is kept.
							if (realTime > 0 && realTime < TotalMinuteCurrent) {
								continue;
							}
							stopHour.setRealTime(realTime);
							if (stopHour.getTimeType() == -1) {
								stopHour.setTimeType(1);
								stopHour.setDiffMinTime((int)checkDiffMin(stopHour.getRealTimeHours(),stopHour.getRealTimeMinutes()));
							}
						}

						if (jStopHour.has("PredictedTime") && !jStopHour.isNull("PredictedTime")) { //$NON-NLS-1$ //$NON-NLS-2$

							int predictedTime = jStopHour.getInt("PredictedTime"); //$NON-NLS-1$

							if (predictedTime > 0 && predictedTime < TotalMinuteCurrent) {
								continue;
							}
							stopHour.setPredictedTime(predictedTime);
							if (stopHour.getTimeType() == -1) {
								stopHour.setTimeType(2);
								stopHour.setDiffMinTime((int)checkDiffMin(stopHour.getPredictedTimeHours(),stopHour.getPredictedTimeMinutes()));
							}
						}

						if (jStopHour.has("PassingTime") && !jStopHour.isNull("PassingTime")) { //$NON-NLS-1$ //$NON-NLS-2$

							int passingTime = jStopHour.getInt("PassingTime"); //$NON-NLS-1$

							// A past scheduled time drops the entry only when neither a positive
							// real nor a predicted time was kept. With scheduled 840, predicted
							// 850 and now 845, the entry stays as a late vehicle.
							if (passingTime > 0 && passingTime < TotalMinuteCurrent && stopHour.getRealTime() <= 0 && stopHour.getPredictedTime() <= 0) {
								continue;
							}
							stopHour.setPassingTime(passingTime);
							if (stopHour.getTimeType() == -1) {
								stopHour.setTimeType(0);
								stopHour.setDiffMinTime(checkDiffMin(stopHour.getPassingTimeHours(),stopHour.getPassingTimeMinutes()));
							}
						}
					}else if (G.app.getApiVersionHour() == 2) {
						stopHour.setRestriction(jStopHour.optInt("Restriction")); //$NON-NLS-1$
						// Version 2 prefers the arrival time over the departure time. org.json's
						// isNull is also true for an absent key, so a missing arrival falls
						// through to departure.
						if ((jStopHour.has("RealArrivalTime") && !jStopHour.isNull("RealArrivalTime")) || (jStopHour.has("RealDepartureTime") && !jStopHour.isNull("RealDepartureTime"))) {  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

							int realTime = 0;
							if(!jStopHour.isNull("RealArrivalTime")) { //$NON-NLS-1$
								realTime = jStopHour.optInt("RealArrivalTime"); //$NON-NLS-1$
							} else if(!jStopHour.isNull("RealDepartureTime"))  { //$NON-NLS-1$
								realTime = jStopHour.optInt("RealDepartureTime"); //$NON-NLS-1$
							}

							if (realTime > 0 && realTime < TotalMinuteCurrent) {
								continue;
							}
							stopHour.setRealTime(realTime);
							if (stopHour.getTimeType() == -1) {
								stopHour.setTimeType(1);
								stopHour.setDiffMinTime((int)checkDiffMin(stopHour.getRealTimeHours(),stopHour.getRealTimeMinutes()));
							}
						}

						if ((jStopHour.has("PredictedArrivalTime") && !jStopHour.isNull("PredictedArrivalTime")) || (jStopHour.has("PredictedDepartureTime") && !jStopHour.isNull("PredictedDepartureTime"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

							int predictedTime = 0;

							if(!jStopHour.isNull("PredictedArrivalTime")) { //$NON-NLS-1$
								predictedTime = jStopHour.optInt("PredictedArrivalTime"); //$NON-NLS-1$
							} else if(!jStopHour.isNull("PredictedDepartureTime")) { //$NON-NLS-1$
								predictedTime = jStopHour.optInt("PredictedDepartureTime"); //$NON-NLS-1$
							}

							// As for real times, a positive predicted time already behind now
							// discards the whole entry before the scheduled time is read.
							if (predictedTime > 0 && predictedTime < TotalMinuteCurrent) {
								continue;
							}
							stopHour.setPredictedTime(predictedTime);
							if (stopHour.getTimeType() == -1) {
								stopHour.setTimeType(2);
								stopHour.setDiffMinTime(checkDiffMin(stopHour.getPredictedTimeHours(),stopHour.getPredictedTimeMinutes()));
							}
						}

						// Scheduled time sources in priority order: aimed arrival, aimed
						// departure, theoretical arrival, theoretical departure; the first
						// non-null one is used.
						if ((jStopHour.has("AimedArrivalTime") && !jStopHour.isNull("AimedArrivalTime")) || (jStopHour.has("AimedDepartureTime") && !jStopHour.isNull("AimedDepartureTime")) || (jStopHour.has("TheoricArrivalTime") && !jStopHour.isNull("TheoricArrivalTime")) || (jStopHour.has("TheoricDepartureTime") && !jStopHour.isNull("TheoricDepartureTime"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
							int passingTime = 0;

							if(!jStopHour.isNull("AimedArrivalTime")) { //$NON-NLS-1$
								passingTime = jStopHour.optInt("AimedArrivalTime"); //$NON-NLS-1$
							} else if(!jStopHour.isNull("AimedDepartureTime")) { //$NON-NLS-1$
								passingTime = jStopHour.optInt("AimedDepartureTime"); //$NON-NLS-1$
							} else if(!jStopHour.isNull("TheoricArrivalTime")) { //$NON-NLS-1$
								passingTime = jStopHour.optInt("TheoricArrivalTime"); //$NON-NLS-1$
							} else if(!jStopHour.isNull("TheoricDepartureTime")) { //$NON-NLS-1$
								passingTime = jStopHour.optInt("TheoricDepartureTime"); //$NON-NLS-1$
							}

							if (passingTime > 0 && passingTime < TotalMinuteCurrent && stopHour.getRealTime() <= 0 && stopHour.getPredictedTime() <= 0) {
								continue;
							}
							stopHour.setPassingTime(passingTime);
							if (stopHour.getTimeType() == -1) {
								stopHour.setTimeType(0);
								stopHour.setDiffMinTime(checkDiffMin(stopHour.getPassingTimeHours(),stopHour.getPassingTimeMinutes()));
							}
						}
					}
					
					// Join key to the first loop's map; version 2 links to the VehicleJourneys Id
					// through VehicleJourneyId.
					int journeyPatternId = 0;
					if (G.app.getApiVersionHour() == 0) {
						journeyPatternId = jStopHour.optInt("JourneyPatternId"); //$NON-NLS-1$
					}else if (G.app.getApiVersionHour() == 2) {
						journeyPatternId = jStopHour.optInt("VehicleJourneyId"); //$NON-NLS-1$
					}
					oJourneyPattern journeyPattern = null;
					// An id of 0, or one with no matching pattern, leaves journeyPattern null, and
					// such an entry is never added to the result below.
					if (journeyPatternId > 0) {
						journeyPattern = journeyPatterns.get(journeyPatternId);
						if (journeyPattern != null) {
							stopHour.setDirectionId(journeyPattern.getDirectionId());
						}
						stopHour.setVehicleJourneyId(journeyPatternId);
					}

					if (G.app.getApiVersionHour() == 0) {
						// Version 0 reads the last stop from the stop hour itself and defaults to
						// Integer.MIN_VALUE when absent, so the <= 0 test below treats it as
						// unknown.
						stopHour.setLastStopId(jStopHour.optInt("LastStopId", Integer.MIN_VALUE)); //$NON-NLS-1$
					}
					// The pattern's direction name is copied only when no positive last stop id is
					// known; version 2 also fills the last stop from the pattern when the pattern
					// has one.
					if (stopHour.getLastStopId() <= 0 && journeyPattern != null) {
						if (G.app.getApiVersionHour() == 0) {
							stopHour.setDirectionName(journeyPattern.getDirectionName());
						}else if (G.app.getApiVersionHour() == 2) {
							if (journeyPattern.getLastStopId() > 0) {
								stopHour.setLastStopId(journeyPattern.getLastStopId());
							}
							stopHour.setDirectionName(journeyPattern.getDirectionName());
						}
					}
					
					// An hour is kept only if it has useful information, is joined to a pattern
					// that is not cancelled, and has positive line, stop and direction ids. Its
					// signature must also be one of the requested keys. That lookup uses a newly
					// built PTTransitSignature, so it relies on that class comparing by value.
					if (stopHour.hasUsefulInformation() && journeyPattern != null && !journeyPattern.getIsCancelled()) {
						if(jStopHour.has("LineId") && jStopHour.has("StopId")) { //$NON-NLS-1$ //$NON-NLS-2$
							int lineId = jStopHour.getInt("LineId"); //$NON-NLS-1$
							int stopId = jStopHour.getInt("StopId"); //$NON-NLS-1$
							int directionId = stopHour.getDirectionId();
							if (lineId > 0 && stopId > 0 && directionId > 0) {
								PTTransitSignature signature = new PTTransitSignature(stopId, lineId, directionId);
								List<oStopHour> _stopHours = stopHours.get(signature);
								if (_stopHours != null)
									_stopHours.add(stopHour);
							}
						}
					}
				}
				
				// Second pass over VehicleJourneys: collects the ids whose attributes mark PMR or
				// BIKEONBOARD with a value of at least 1. A non-numeric Value throws
				// NumberFormatException, which the catch turns into a failure of the whole
				// request.
				Set<Integer> pmrVehicleJourneys = new HashSet<Integer>();
				Set<Integer> bikeOnBoardVehicleJourneys = new HashSet<Integer>();
				// optJSONArray, so an answer without VehicleJourneys or Lines simply skips the
				// attribute and line-access steps.
				JSONArray jArrayVehicleJourney = jObjectList.optJSONArray("VehicleJourneys"); //$NON-NLS-1$
				JSONArray jArrayLines = jObjectList.optJSONArray("Lines"); //$NON-NLS-1$
				if (jArrayVehicleJourney != null ) {	
					for (i = 0; i < jArrayVehicleJourney.length(); i++) {
						JSONObject jStopHour = jArrayStopHour.optJSONObject(i);
						JSONObject jVehicleJourney = jArrayVehicleJourney.optJSONObject(i);
						if (jVehicleJourney != null ) {
							JSONArray jArrayVehicleJourneyAttribute = jVehicleJourney.optJSONArray("VehicleJourneyAttributes");		 //$NON-NLS-1$
							if (jArrayVehicleJourneyAttribute != null) {			
								for ( j = 0; j < jArrayVehicleJourneyAttribute.length(); j++) {
									JSONObject  jVehiculeJourneyAttribute = jArrayVehicleJourneyAttribute.optJSONObject(j);
									if (jVehiculeJourneyAttribute != null) {
										String vehicleJourneyAttributeKey = jVehiculeJourneyAttribute.optString("Key"); //$NON-NLS-1$
										if ("PMR".equalsIgnoreCase(vehicleJourneyAttributeKey) && new Integer(jVehiculeJourneyAttribute.optString("Value","0")) >= 1) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
											int stopHourId = jVehicleJourney.optInt("Id", -1); //$NON-NLS-1$
											if (stopHourId >= 0) {
												pmrVehicleJourneys.add(stopHourId);
											}
										}
										if ("BIKEONBOARD".equalsIgnoreCase(vehicleJourneyAttributeKey) && new Integer(jVehiculeJourneyAttribute.optString("Value","0")) >= 1) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
											int stopHourId = jVehicleJourney.optInt("Id", -1); //$NON-NLS-1$
											if (stopHourId >= 0) {
												bikeOnBoardVehicleJourneys.add(stopHourId);
											}
										}
									}
								}					
							}
						}
					}					
				}
				
			
				
				// For each signature, the line counts as wheelchair-accessible when a Lines entry
				// with the same Id has WheelChairAccess above 1. For example a value of 2 sets the
				// flag and 1 does not.
				for (PTTransitSignature signature : stopHours.keySet()) {
					boolean wheelChairLineAccess = false;
					for (j = 0; jArrayLines != null && j < jArrayLines.length(); j++) {
						JSONObject jLine =  jArrayLines.optJSONObject(j);
						if ( jLine.has("Id") && jLine.optInt("Id") == signature.getLineId() &&  jLine.has("AccessibilityStatus")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							JSONObject jAccessibilityStatus = jLine.optJSONObject("AccessibilityStatus"); //$NON-NLS-1$
							if( jAccessibilityStatus.has("WheelChairAccess") && jAccessibilityStatus.optInt("WheelChairAccess",0) > 1) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								wheelChairLineAccess = true;
								break;
							}
						}
					}
					// on positionne communément à tous les horaires les options PMR ET ou vélo à bord 
					for (oStopHour stopHour : stopHours.get(signature)) {
						stopHour.setWheelChairAccess(pmrVehicleJourneys.contains(stopHour.getVehicleJourneyId()) || wheelChairLineAccess);
						stopHour.setBikeOnBoard(bikeOnBoardVehicleJourneys.contains(stopHour.getVehicleJourneyId()));
					}
				}
				
				
				
			}
			
			catch(Exception e) {		
				// Any parsing exception returns the partly filled map together with the error, and
				// onPostExecute then treats the whole request as failed.
				Logger.getLogger().d(TAG, "Failure parsing json, e"); //$NON-NLS-1$
				
				return new Pair<Map<PTTransitSignature,List<oStopHour>>, Exception>(stopHours, e);
			}
			
			Logger.getLogger().d(TAG, "Answer processed in " + (System.currentTimeMillis() - start) + " ms"); //$NON-NLS-1$ //$NON-NLS-2$
			return new Pair<Map<PTTransitSignature,List<oStopHour>>, Exception>(stopHours, null);
		}
		
		@Override
		protected void onPostExecute(Pair<Map<PTTransitSignature, List<oStopHour>>, Exception> mapExceptionPair) {
			Logger.getLogger().d(TAG, "AnswerProcessor.onPostExecute: " + mapExceptionPair.second); //$NON-NLS-1$
			if (mapExceptionPair.second != null) {
				// Because the map was seeded, its key set is exactly the requested signatures, so
				// failure is reported for all of them and any hours parsed so far are dropped.
				delegate.onHoursFetchFailure(PTTRansitRequest.this, mapExceptionPair.first.keySet(), mapExceptionPair.second);
			}
			else {
				// On success every requested signature is present, with an empty list when no hour
				// survived the filters.
				delegate.onHoursAvailable(PTTRansitRequest.this, mapExceptionPair.first);	
			}
		}
	}
}
