/*
 * Builds journey-planner request URLs and turns the planner's JSON answers into stored trips, each
 * made of a trip row, its section rows and each section's step rows. A request leaves through
 * launchJourneySynthesis, and its answer comes back through journeySynthesisJsonLoaded or one of
 * the save methods. Those methods read the Status block and hand each accepted Trip object to
 * handleJsonTrip. handleJsonTrip writes in two phases: first into a secondary database through
 * runInTx, where prices are computed and distance and duration filters may delete the whole trip,
 * then into the main database through writeInMainDB with the secondary attached. Rows are inserted
 * parent first so children can carry the new ids, and rejected trips are erased child first.
 * Callers get a status code paired with the saved trip or list, where a null second element means
 * nothing was kept.
 */
package fr.ixsator.android_v2.json;

import android.content.Context;
import android.location.Location;
import android.util.Pair;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.Define;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.journey.JourneyPreference;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oExternalTripPoint;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oJourneyDetailedStep;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oTransport;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.settings.Settings;
import fr.ixsator.android_v2.settings.SettingsManager;
import fr.ixsator.android_v2.sqlite.AttachedDB;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Tools;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All parsing and saving is static; an instance only holds the two listeners that the instance
 * form of launchJourneySynthesis notifies, so each caller needing callbacks uses its own instance.
 */
public class Journey {
	private final static String TAG = Journey.class.getSimpleName();
    /**
     * JSON keys read from every Leg or PTRide; the geometry and diversion values are copied as
     * text onto the section without being parsed here.
     */
    private static final String GEOMETRY_TAG = "TripGeometry";
    private static final String DIVERSION_TAG = "Diversion";

    /**
     * Forwards to G.log with the application context; saveJourney and handleJsonTrip use it for a
     * step-by-step trace alongside their Logger debug lines.
     */
    static public void log(String message) {
        G.log(G.app.getApplicationContext(), message);
    }

	/**
	 * Overload for callers without a request URL: filters stay on and an empty string is stored as
	 * the trip's request URL. The odd parameter name moddeId is passed on unchanged as the mode
	 * id.
	 */
	public static Pair<Integer,oJourneyDetailed> saveJourney(SmartmovesDB DB, oJourney journey, String json, int moddeId) {
		return saveJourney(DB, journey, json, moddeId, false, "");
	}

	/**
	 * Same as above but keeps the request URL; journeySynthesisJsonLoaded uses this form, so
	 * single-answer results always go through the filters.
	 */
	public static Pair<Integer,oJourneyDetailed> saveJourney(SmartmovesDB DB, oJourney journey, String json, int modeId, String requestUrl) {
		return saveJourney(DB, journey, json, modeId, false, requestUrl);
	}

	/**
	 * Merged-answer overload with filters on and an empty request URL.
	 */
	public static Pair<Integer,oJourneyDetailed> saveMergedJourney(SmartmovesDB DB, oJourney journey, String json, int moddeId) {
		return saveMergedJourney(DB, journey, json, moddeId, false, "");
	}

	/**
	 * Merged-answer overload with filters on, forwarding the request URL.
	 */
	public static Pair<Integer,oJourneyDetailed> saveMergedJourney(SmartmovesDB DB, oJourney journey, String json, int moddeId, String requestUrl) {
		return saveMergedJourney(DB, journey, json, moddeId, false, requestUrl);
	}

    /**
     * Reads a merged answer whose Data array holds one entry per planned trip type, each wrapping
     * its own response. Only the first Trip of each usable entry is saved. The returned trip is
     * whatever the last entry that reached handleJsonTrip produced, so an entry filtered out after
     * an earlier success leaves null.
     */
    public static Pair<Integer, oJourneyDetailed> saveMergedJourney(SmartmovesDB DB, oJourney journey, String json, int modeId, boolean ignoreFilters, String requestUrl) {
        oJourneyDetailed journeyDetailed = null;

        try {
            JSONObject jMain = new JSONObject(json);
            JSONArray jsonData = jMain.optJSONArray("Data");

            // If the answer has no Data array, jsonData is null and the loop throws; the catch
            // below absorbs it and the method still returns JOURNEY_SOLUTION_OK with a null trip.
            for (int i = 0; i < jsonData.length(); i++) {

                JSONObject jsonPlanTrip = jsonData.optJSONObject(i);
                JSONObject jsonResponse = jsonPlanTrip.optJSONObject("response");
                // -1 when the entry carries no PlanTripType; it is handed to handleJsonTrip as
                // given.
                int planTripType = jsonPlanTrip.optInt("PlanTripType", -1);

                /** Check result status */
                JSONObject jStatus = jsonResponse.optJSONObject("Status");
                // An entry without a Status block is skipped rather than failing the whole answer;
                // saveMergedJourneys instead uses getJSONObject and stops at such an entry.
                if (jStatus == null)
                    continue;

                String sCodeStatus = jStatus.optString("Code", "");
                String sCommentStatus = jStatus.optString("comment", "");

                // Failure codes here only skip this entry and are never reported to the caller, so
                // later entries of the same answer are still read. The code is matched ignoring
                // case.
                if (sCodeStatus.compareToIgnoreCase("NO_SOLUTION_FOR_REQUEST") == 0) {
                    if (sCommentStatus.startsWith("Tron")) {
                        /** journey_no_solution_no_position */
                    } else {
                        /** journey_no_solution */
                    }
                    continue;
                } else if (sCodeStatus.compareToIgnoreCase("INTERNAL_ERROR") == 0) {
                    /** journey_error */
                    continue;
                }

                // Entries without trips, or with an empty Trip array, are skipped and leave any
                // trip saved from an earlier entry in place.
                JSONObject jObjectList = jsonResponse.optJSONObject("trips");
                if (jObjectList == null)
                    continue;

                /** Read all journeys */
                JSONArray jArrayJourneySynthesis = jObjectList.optJSONArray("Trip");
                // Only index 0 is saved even when the entry lists several trips; trip number 1 and
                // the entry's status comment become the cache data if caching is enabled.
                if (jArrayJourneySynthesis != null && jArrayJourneySynthesis.length() > 0) {

                    /** Get the first entry */
                    journeyDetailed = handleJsonTrip(DB, jArrayJourneySynthesis.optJSONObject(0), journey, modeId, ignoreFilters, requestUrl, sCommentStatus, 1, planTripType);

                }
            }
        } catch (JSONException je) {
            // Every failure is printed and reported through G.app.err and the loop ends there; a
            // trip saved by an earlier entry is still returned.
            je.printStackTrace();
            G.app.err("JSONException");
        } catch (ParseException pe) {
            pe.printStackTrace();
            G.app.err("ParseException");
        } catch (Exception e) {
            e.printStackTrace();
            G.app.err("Exception");
        } finally {
        }

        if (journeyDetailed != null) {
            Logger.getLogger().d(TAG, "saveJourney return:journeyDetailed.getId() " + journeyDetailed.getId());
        } else {
            Logger.getLogger().d(TAG, "saveJourney return:journeyDetailed.getId() null");
        }

        // Every path that gets here reports JOURNEY_SOLUTION_OK, so callers learn that nothing was
        // kept only from the null second element.
        return new Pair<>(SmartmovesDB.JOURNEY_SOLUTION_OK, journeyDetailed);
    }

	/**
	 * Reads a single planner answer with a top-level Status and trips block. Failure codes return
	 * their matching status with a null trip; otherwise the first Trip is saved and returned with
	 * JOURNEY_SOLUTION_OK, null if filters rejected it or the Trip array was empty.
	 */
	public static Pair<Integer,oJourneyDetailed> saveJourney(SmartmovesDB DB, oJourney journey, String json, int modeId, boolean ignoreFilters, String requestUrl) {
		oJourneyDetailed journeyDetailed = null;
        log("Save journey launched");

        try {
            JSONObject jMain = new JSONObject(json);

            // A missing Status block counts as an internal error. A Status present but lacking
            // Code or comment makes getString throw, and that path ends in the catch below,
            // returning JOURNEY_SOLUTION_OK with null.
            JSONObject jStatus = jMain.optJSONObject("Status");

            if (jStatus == null) {
                return new Pair<>(SmartmovesDB.JOURNEY_INTERNAL_ERROR, null);
            }
            String sCodeStatus = jStatus.getString("Code");
            String sCommentStatus = jStatus.getString("comment");

            // Matched ignoring case, so "no_solution_for_request" also applies. A comment starting
            // with "Tron" maps to JOURNEY_NO_SOLUTION_NO_POSITION; any other comment to
            // JOURNEY_NO_SOLUTION.
            if (sCodeStatus.compareToIgnoreCase("NO_SOLUTION_FOR_REQUEST") == 0) {
                if (sCommentStatus.startsWith("Tron")) {
                    log("Save journey NO_SOLUTION_FOR_REQUEST Tron");
                    return new Pair<>(SmartmovesDB.JOURNEY_NO_SOLUTION_NO_POSITION, null);
                }
                log("Save journey NO_SOLUTION_FOR_REQUEST");
                return new Pair<>(SmartmovesDB.JOURNEY_NO_SOLUTION, null);
            } else if (sCodeStatus.compareToIgnoreCase("INTERNAL_ERROR") == 0) {
                log("Save journey INTERNAL_ERROR 1");
                return new Pair<>(SmartmovesDB.JOURNEY_INTERNAL_ERROR, null);
            }

            // A missing trips object or Trip array is an internal error, but an empty Trip array
            // is not: it skips the save and returns JOURNEY_SOLUTION_OK with null.
            JSONObject jObjectList = jMain.optJSONObject("trips");
            if (jObjectList == null) {
                log("Save journey INTERNAL_ERROR 2");
                return new Pair<>(SmartmovesDB.JOURNEY_INTERNAL_ERROR, null);
            }
            JSONArray jArrayJourneySynthesis = jObjectList.optJSONArray("Trip");
            if (jArrayJourneySynthesis == null) {
                log("Save journey INTERNAL_ERROR 2");
                return new Pair<>(SmartmovesDB.JOURNEY_INTERNAL_ERROR, null);
            }

			if (jArrayJourneySynthesis.length() > 0) {
                /** Get the first entry */
				journeyDetailed = handleJsonTrip(DB, jArrayJourneySynthesis.getJSONObject(0), journey, modeId, ignoreFilters, requestUrl, sCommentStatus, 1, -1);

			}

        } catch (JSONException je) {
			// Exceptions, including any rethrown by handleJsonTrip when a database phase fails,
			// are logged three ways and swallowed; execution continues to the OK return below.
			je.printStackTrace();
            log("Save journey JSONException " + je.getMessage());
			G.app.err("JSONException");
		} catch (ParseException pe) {
			pe.printStackTrace();
            log("Save journey ParseException " + pe.getMessage());
			G.app.err("ParseException");
		} catch (Exception e) {
			e.printStackTrace();
            log("Save journey Exception " + e.getMessage());
			G.app.err("Exception");
		} finally {
        }

        if (journeyDetailed != null) {
            log("saveJourney return:journeyDetailed.getId() " + journeyDetailed.getId());
            Logger.getLogger().d(TAG, "saveJourney return:journeyDetailed.getId() " + journeyDetailed.getId());
        } else {
            log("saveJourney return:journeyDetailed.getId() null");
            Logger.getLogger().d(TAG, "saveJourney return:journeyDetailed.getId() null");
        }
        log("save Journey JOURNEY_SOLUTION_OK");
        // Reached after the save attempt whether or not it succeeded, so the status is
        // JOURNEY_SOLUTION_OK even when an exception was caught above.
        return new Pair<>(SmartmovesDB.JOURNEY_SOLUTION_OK, journeyDetailed);
	}

	/**
	 * Saves every Trip of a single planner answer and returns them as a list. Each saved trip is
	 * stamped with num + 1 and synthesisNum and saved again. An empty result of any cause, failure
	 * codes aside, becomes JOURNEY_NO_SOLUTION with a null list.
	 */
	public static Pair<Integer,List<oJourneyDetailed>> saveJourneys(SmartmovesDB DB, oJourney journey, String json, int modeId, boolean ignoreFilters, String requestUrl, int num, int synthesisNum) {
		List<oJourneyDetailed> journeyDetailedList = new ArrayList<oJourneyDetailed>();
		try {
			JSONObject jMain = new JSONObject(json);

			// Unlike saveJourney, a missing Status, Code or comment throws; the catch leaves the
			// list empty, so the method ends with JOURNEY_NO_SOLUTION.
			JSONObject jStatus = jMain.getJSONObject("Status");

			String sCodeStatus = jStatus.getString("Code");
			String sCommentStatus = jStatus.getString("comment");

			if (sCodeStatus.compareToIgnoreCase("NO_SOLUTION_FOR_REQUEST") == 0)
			{
				if (sCommentStatus.startsWith("Tron"))
				{
					Logger.getLogger().d(TAG,"saveJourneys return:null JOURNEY_NO_SOLUTION_NO_POSITION");
					return new Pair<Integer, List<oJourneyDetailed>>(SmartmovesDB.JOURNEY_NO_SOLUTION_NO_POSITION, null);
				}
				Logger.getLogger().d(TAG,"saveJourneys return:null JOURNEY_NO_SOLUTION");
				return new Pair<Integer, List<oJourneyDetailed>>(SmartmovesDB.JOURNEY_NO_SOLUTION, null);
			}
			else if (sCodeStatus.compareToIgnoreCase("INTERNAL_ERROR") == 0)
			{
				Logger.getLogger().d(TAG,"saveJourneys return:null JOURNEY_INTERNAL_ERROR");
				return new Pair<Integer, List<oJourneyDetailed>>(SmartmovesDB.JOURNEY_INTERNAL_ERROR, null);
			}


			// A missing trips object or Trip array also throws here and yields JOURNEY_NO_SOLUTION
			// through the empty list.
			JSONArray jArrayJourneySynthesis = jMain.getJSONObject("trips").getJSONArray("Trip");

			for (int i=0; i<jArrayJourneySynthesis.length(); i++) {
				Logger.getLogger().d(TAG, "saveJourneys handle trip " + i);
			    // tripNr is 1-based, so with caching on the third Trip is stored with trip number
			    // 3 and the status comment as its cache key.
			    oJourneyDetailed journeyDetailed = handleJsonTrip(DB, jArrayJourneySynthesis.getJSONObject(i), journey, modeId, ignoreFilters, requestUrl, sCommentStatus, i + 1, -1);
                // Trips rejected by the filters in handleJsonTrip come back null and are left out
                // without stopping the remaining trips.
                if (journeyDetailed == null) {
                    Logger.getLogger().d(TAG, "saveJourneys don't add:journeyDetailed.getId() null");
			    	continue;
			    }
                Logger.getLogger().d(TAG, "saveJourneys add:journeyDetailed.getId() " + journeyDetailed.getId());

			    // Departure-type journeys keep the planner's order; any other type inserts at the
			    // front, reversing it: trips A, B, C come back as C, B, A.
			    if (journey.getType() == SmartmovesDB.JOURNEY_TYPE_DEPARTURE) {
                    journeyDetailedList.add(journeyDetailed);
			    } else {
			    	journeyDetailedList.add(0, journeyDetailed);
			    }

                // Clears the stored planner response, numbers the trip as num + 1 with the given
                // synthesis number and saves it. An UnsupportedEncodingException here only skips
                // that save; the trip is already in the list.
                try {
                    journeyDetailed.setPlanTripResponse("");
                    journeyDetailed.setNum(num + 1);
                    journeyDetailed.setSynthesisNum(synthesisNum);
                    journeyDetailed.save();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

		} catch (JSONException je) {
			// Any exception ends the loop; trips added before it are still returned with
			// JOURNEY_SOLUTION_OK.
			je.printStackTrace();
			G.app.err("JSONException");
		} catch (ParseException pe) {
			pe.printStackTrace();
			G.app.err("ParseException");
		} catch (Exception e) {
			e.printStackTrace();
			G.app.err("Exception");
		} finally {
        }

		// An empty list, whether from no trips, all trips filtered or an early exception, is
		// returned as JOURNEY_NO_SOLUTION with null rather than an empty list.
		if (journeyDetailedList.size() > 0) {
            Logger.getLogger().d(TAG, "saveJourneys return:journeyDetailedList.size() " + journeyDetailedList.size());
			return new Pair<Integer,List<oJourneyDetailed>>(SmartmovesDB.JOURNEY_SOLUTION_OK, journeyDetailedList);
        }
		else {
            Logger.getLogger().d(TAG,"saveJourneys return:null JOURNEY_NO_SOLUTION (empty detailed list");
            return new Pair<Integer,List<oJourneyDetailed>>(SmartmovesDB.JOURNEY_NO_SOLUTION, null);
        }
	}

	/**
	 * Saves every Trip of every entry in a merged answer's Data array, in planner order. It also
	 * fills ignoredPreferences with the preferences the planner reports as differing. Each saved
	 * trip gets the mode mapped from its entry's PlanTripType.
	 */
	public static Pair<Integer,List<oJourneyDetailed>> saveMergedJourneys(SmartmovesDB DB, oJourney journey, String json, int modeId, boolean ignoreFilters, String requestUrl, int num, int synthesisNum, Collection<JourneyPreference> ignoredPreferences) {
		List<oJourneyDetailed> journeyDetailedList = new ArrayList<oJourneyDetailed>();

        try {
            // ignoredPreferences is an output: it is cleared first so it only reflects this
            // answer, and a null collection turns off collecting.
            if (ignoredPreferences != null) {
                ignoredPreferences.clear();
            }

            JSONObject jMain = new JSONObject(json);
            JSONArray jsonData = jMain.optJSONArray("Data");

            for (int i=0; i<jsonData.length(); i++) {

                JSONObject jsonPlanTrip = jsonData.optJSONObject(i);

                if (ignoredPreferences != null) {
                    // Each difference is a numeric id string; a non-numeric one makes parseInt
                    // throw and the outer catch then ends all remaining entries. The contains
                    // check keeps each preference once: ids 3 and 5 in one entry and 5 in the next
                    // give two preferences.
                    JSONArray jDifferences = jsonPlanTrip.optJSONArray("PlanTripDifferenceList");
                    if (jDifferences != null) {
                        for (int j = 0; j < jDifferences.length(); j++) {
                            String diff = jDifferences.optString(j);
                            if (diff != null) {
                                JourneyPreference pref = JourneyPreference.fromId(Integer.parseInt(diff));
                                if (!ignoredPreferences.contains(pref)) {
                                    ignoredPreferences.add(pref);
                                }
                            }
                        }
                    }
                }

                JSONObject jsonResponse = jsonPlanTrip.optJSONObject("response");
                int planTripType = jsonPlanTrip.optInt("PlanTripType", -1);

                // getJSONObject and getString throw when Status, Code or comment is missing, which
                // ends the loop for every later entry too.
                JSONObject jStatus = jsonResponse.getJSONObject("Status");
                String sCodeStatus = jStatus.getString("Code");
                String sCommentStatus = jStatus.getString("comment");

                // Failure codes are only logged; the entry is skipped and later entries are still
                // read.
                if (sCodeStatus.compareToIgnoreCase("NO_SOLUTION_FOR_REQUEST") == 0) {
                    if (sCommentStatus.startsWith("Tron")) {
                        /** journey_no_solution_no_position */
                        Logger.getLogger().d(TAG, "saveMergedJourneys return:null JOURNEY_NO_SOLUTION_NO_POSITION");
                    } else {
                        /** journey_no_solution */
                        Logger.getLogger().d(TAG, "saveMergedJourneys return:null JOURNEY_NO_SOLUTION");
                    }
                    continue;
                } else if (sCodeStatus.compareToIgnoreCase("INTERNAL_ERROR") == 0) {
                    /** journey_error */
                    Logger.getLogger().d(TAG, "saveMergedJourneys return:null JOURNEY_INTERNAL_ERROR");
                    continue;
                }

                // An entry that passed the status check must have trips.Trip, or the exception
                // ends the loop.
                JSONObject jObjectList = jsonResponse.getJSONObject("trips");
                JSONArray jArrayJourneySynthesis = jObjectList.getJSONArray("Trip");

                for (int j = 0; j < jArrayJourneySynthesis.length(); j++) {
                    Logger.getLogger().d(TAG, "saveMergedJourneys handle trip " + j);
                    // Filters run against the caller's modeId; the mode derived from PlanTripType
                    // only replaces it after the trip has been written.
                    oJourneyDetailed journeyDetailed = handleJsonTrip(DB, jArrayJourneySynthesis.getJSONObject(j), journey, modeId, ignoreFilters, requestUrl, sCommentStatus, j + 1, planTripType);
                    if (journeyDetailed == null) {
                        Logger.getLogger().d(TAG, "saveMergedJourneys don't add:journeyDetailed.getId() null");
                        continue;
                    }
                    Logger.getLogger().d(TAG, "saveMergedJourneys add:journeyDetailed.getId() " + journeyDetailed.getId());

                    // Merged results keep planner order for every journey type, unlike
                    // saveJourneys, which reverses them for non-departure journeys.
                    journeyDetailedList.add(journeyDetailed);

                    try {
                        journeyDetailed.setPlanTripResponse("");
                        journeyDetailed.setNum(num + 1);
                        journeyDetailed.setSynthesisNum(synthesisNum);
                        // Define maps this entry's PlanTripType to a transport mode id, so each
                        // trip records the mode its entry was planned for.
                        journeyDetailed.setModeId(Define.PLAN_TRIP_TYPE_ID_TO_TRANSPORT_MODE_ID.get(planTripType));
                        journeyDetailed.save();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

            }

        } catch (JSONException e) {
            // Any failure stops both loops; trips already collected are still returned with
            // JOURNEY_SOLUTION_OK.
            e.printStackTrace();
            G.app.err("JSONException");
        } catch (ParseException e) {
            e.printStackTrace();
            G.app.err("ParseException");
        } catch (Exception e) {
            e.printStackTrace();
            G.app.err("Exception");
        } finally {
        }

        // As in saveJourneys, an empty list is reported as JOURNEY_NO_SOLUTION with null.
        if (journeyDetailedList.size() > 0) {
            Logger.getLogger().d(TAG, "saveMergedJourneys return:journeyDetailedList.size() " + journeyDetailedList.size());
            return new Pair<Integer,List<oJourneyDetailed>>(SmartmovesDB.JOURNEY_SOLUTION_OK, journeyDetailedList);
        }
        else {
            Logger.getLogger().d(TAG, "saveMergedJourneys return:null JOURNEY_NO_SOLUTION (empty detailed list");
            return new Pair<Integer,List<oJourneyDetailed>>(SmartmovesDB.JOURNEY_NO_SOLUTION, null);
        }
    }

    /**
     * Maps the two failure codes to a status pair with a null list, with the same "Tron" prefix
     * rule as the save methods. Returns null when the response is usable. Throws JSONException if
     * Status, Code or comment is absent; its log lines use the saveJourneys prefix.
     */
    private static Pair<Integer, List<oJourneyDetailed>> checkStatusResponse(JSONObject jsonResponse) throws JSONException {
        JSONObject jStatus = jsonResponse.getJSONObject("Status");
        String sCodeStatus = jStatus.getString("Code");
        String sCommentStatus = jStatus.getString("comment");

        if (sCodeStatus.compareToIgnoreCase("NO_SOLUTION_FOR_REQUEST") == 0) {
            if (sCommentStatus.startsWith("Tron")) {
                /** journey_no_solution_no_position */
                Logger.getLogger().d(TAG, "saveJourneys return:null JOURNEY_NO_SOLUTION_NO_POSITION");
                return new Pair<>(SmartmovesDB.JOURNEY_NO_SOLUTION_NO_POSITION, null);
            } else {
                /** journey_no_solution */
                Logger.getLogger().d(TAG, "saveJourneys return:null JOURNEY_NO_SOLUTION");
                return new Pair<>(SmartmovesDB.JOURNEY_NO_SOLUTION, null);
            }
        } else if (sCodeStatus.compareToIgnoreCase("INTERNAL_ERROR") == 0) {
            /** journey_error */
            Logger.getLogger().d(TAG, "saveJourneys return:null JOURNEY_INTERNAL_ERROR");
            return new Pair<>(SmartmovesDB.JOURNEY_INTERNAL_ERROR, null);
        }

        return null;
    }

    /**
     * Deletes steps, then sections, then the trip row for id, so child rows go before their
     * parents. Any exception is logged and swallowed, so writeInMainDB can still clean the other
     * database afterwards.
     */
    private static void eraseJourneyDetailed(SmartmovesDB db, int id) {
        try {
            db.removeJourneysDetailedStepByJourneyDetailed(id);
            db.removeJourneysDetailedSectionByJourneyDetailed(id);
            db.removeJourneyDetailed(id);
        } catch (Exception e) {
            Logger.getLogger().e(TAG, "Failure erasing journeyDetailed " + id, e);
        }
    }

    /**
     * Second phase of handleJsonTrip, run with the secondary database attached under
     * secondaryDatabaseName. It copies the trip, then its sections, then its steps into the main
     * database, fixing foreign ids between copies. On any failure it erases the trip from both
     * databases and returns null; on success it returns the same object carrying the main id.
     */
    private static oJourneyDetailed writeInMainDB(SmartmovesDB DB, SmartmovesDB dbSec, String secondaryDatabaseName, oJourneyDetailed journeyDetailed) {
        // The secondary id is kept before setId replaces it with the main id, because cleanup in
        // the secondary database still needs it.
        int secondaryId = journeyDetailed != null ? journeyDetailed.getId() : 0;
        int mainId = 0;
        try {

            // The main id is not returned by the copy; it is recovered by matching journey id,
            // dates, duration, distance and creation time. A null trip from a filtered first phase
            // makes this lookup throw, and the catch returns null.
            DB.insertDetailedJourneysFromAnotherDatabase(secondaryDatabaseName);

            int journeyDetailedId = DB.getJourneyDetailedIdByInfos(journeyDetailed.getJourneyId(), journeyDetailed.getDepartureDate(), journeyDetailed.getArrivalDate(), journeyDetailed.getDuration(), journeyDetailed.getDistance(), journeyDetailed.getDateTime());
            mainId = journeyDetailedId;
            journeyDetailed.setId(journeyDetailedId);

            // Secondary sections are re-pointed to the main trip id before they are copied, so the
            // copied sections reference the main row.
            dbSec.updateJourneyDetailedSectionsWithJourneyDetailedId(journeyDetailedId);

            // mainId is positive only once the lookup above has run, so the main database is
            // cleaned only when a main row can exist.
            if (!DB.insertDetailedSectionsFromAnotherDatabase(secondaryDatabaseName)) {
                if (journeyDetailed != null)
                    eraseJourneyDetailed(dbSec, secondaryId);
                if (mainId > 0)
                    eraseJourneyDetailed(DB, mainId);
                journeyDetailed = null;
            } else {

                // Point the secondary steps at the section ids of the main database
                List<oJourneyDetailedSection> listSections = DB.getJourneysDetailedSectionByJourneyDetailedAsList(journeyDetailedId);
                List<oJourneyDetailedSection> listSectionsSec = dbSec.getJourneysDetailedSectionByJourneyDetailedAsList(journeyDetailedId);
                // Sections are paired by list position, so both queries must return them in the
                // same order. Example: main sections 41, 42 and secondary 7, 8 make steps under 7
                // point to 41 and under 8 to 42. If the counts differ, no step is re-pointed.
                if (listSections.size() == listSectionsSec.size()) {
                    for (int i = 0; i < listSections.size(); i++) {
                        dbSec.updateJourneyDetailedStepWithJourneyDetailedSectionId(listSectionsSec.get(i).getId(), listSections.get(i).getId());
                    }
                }

                // Steps are copied last, after they point at main section ids; a failed copy
                // undoes the trip in both databases.
                if (!DB.insertDetailedStepsFromAnotherDatabase(secondaryDatabaseName)) {
                    if (journeyDetailed != null)
                        eraseJourneyDetailed(dbSec, secondaryId);
                    if (mainId > 0)
                        eraseJourneyDetailed(DB, mainId);
                    journeyDetailed = null;
                }
            }
        } catch (Exception e) {
            // Any exception, including the null trip case, erases what exists and returns null;
            // nothing is rethrown from here.
            Logger.getLogger().e(TAG, "Journey Detailed error : " + e.toString(), e);
            if (journeyDetailed != null)
                eraseJourneyDetailed(dbSec, secondaryId);
            if (mainId > 0)
                eraseJourneyDetailed(DB, mainId);
            journeyDetailed = null;
        }
        return journeyDetailed;
    }

    /**
     * Saves one Trip object in two phases through an AttachedDB: runInTx parses and writes into
     * the secondary database, then runInAttachedMode copies the result into the main one. Returns
     * the saved trip with its main id, or null when filters rejected it or the copy failed. A
     * failure reported by either phase is rethrown to the save methods.
     */
    private static oJourneyDetailed handleJsonTrip(final SmartmovesDB DB,
                                                   final JSONObject jJourneySynthesis,
                                                   final oJourney journey,
                                                   final int modeId,
                                                   final boolean ignoreFilters,
                                                   final String requestUrl,
                                                   final String cacheKey,
                                                   final int tripNr,
                                                   final int planTripType) throws Exception {

        long start = System.currentTimeMillis();

        oJourneyDetailed journeyDetailed = null;
        Context context = G.app.getApplicationContext();
        // A new AttachedDB per trip, linking the main database to the secondary one named by the
        // db_journey_detailed_name resource.
        AttachedDB dbSec = new AttachedDB(context, DB, context.getString(R.string.db_journey_detailed_name));


        log("handleJsonTrip launched");
        // Phase one: the inner handleJsonTrip runs against the secondary database; its result is
        // the trip, or null when a filter deleted it.
        AttachedDB.RunStatus rs = dbSec.runInTx(new AttachedDB.TxRunner() {
            @Override
            public Object run(SmartmovesDB mainDB, SmartmovesDB secondaryDB) throws Exception {
                log("handleJsonTrip handleJsonTrip launched");
                return handleJsonTrip(mainDB, secondaryDB, jJourneySynthesis, journey, modeId, ignoreFilters, requestUrl, cacheKey, tripNr, planTripType);
            }

            @Override
            public void onError(Exception e) {
                log("handleJsonTrip Failure writing journey in secondary db" + e.getMessage());
                Logger.getLogger().e(TAG, "Failure writing journey in secondary db", e);

            }
        });

        // Phase two runs only after phase one succeeded; the phase-one result goes into a final
        // local so the anonymous runner can read it.
        if (rs.success) {
            final oJourneyDetailed _journeyDetailed = (oJourneyDetailed) rs.result;

            rs = dbSec.runInAttachedMode(new AttachedDB.AttachedModeRunner() {
                @Override
                public Object run(SmartmovesDB mainDB, SmartmovesDB secondaryDB, String secondaryDBid) {
                    log("handleJsonTrip writeInMainDB launched");
                    return writeInMainDB(mainDB, secondaryDB, secondaryDBid, _journeyDetailed);
                }

                @Override
                public void onError(Exception e) {
                    log("handleJsonTrip Failure writing journey back in main db" + e.getMessage());
                    Logger.getLogger().e(TAG, "Failure writing journey back in main db", e);
                }
            });
            if (rs.success)
                journeyDetailed = (oJourneyDetailed) rs.result;
        }
        // rs holds the second phase's status when the first succeeded, else the first's; either
        // failure's exception propagates to the catch blocks of the save methods.
        if (!rs.success){
            log("handleJsonTrip no success");
            throw rs.exception;
        }
        long stop = System.currentTimeMillis();
        // Elapsed time covers both phases; nothing is logged for a null trip.
        if (journeyDetailed != null) {
            log("handleJsonTrip journeyDetailed " + journeyDetailed.getId() + " saved in " + (stop - start) + " ms");
            Logger.getLogger().d(TAG, "journeyDetailed " + journeyDetailed.getId() + " saved in " + (stop - start) + " ms");
        }
        return journeyDetailed;
    }

    /**
     * Parses one Trip into a trip row, its section rows and step rows in dbSec, prices each
     * section and totals the price, then applies the mode filters. Returns the trip with its
     * secondary id, or null after deleting its rows when a filter rejects it. ParseException and
     * JSONException from malformed input propagate, as do parse errors on numeric fields.
     */
    private static oJourneyDetailed handleJsonTrip(final SmartmovesDB DB, SmartmovesDB dbSec,
                                                   final JSONObject jJourneySynthesis,
                                                   final oJourney journey,
                                                   final int modeId,
                                                   final boolean ignoreFilters,
                                                   final String requestUrl,
                                                   final String cacheKey,
                                                   final int tripNr,
                                                   int planTripType) throws ParseException, JSONException {

        log("handleJsonTrip start");
        Logger.getLogger().d(TAG, "handleJsonTrip start");
        long start = System.currentTimeMillis();

		/** Settings */
        SimpleDateFormat dateFormat = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format));
        // Resource limits read on every call: combined-journey distance limits are compared with
        // leg distances, and transit-time limits with transit minutes × 60, that is, seconds.
        int bike_limit_distance_for_combined_journey = G.app.getResources().getInteger(R.integer.bike_limit_distance_for_combined_journey);
        int car_limit_distance_for_combined_journey = G.app.getResources().getInteger(R.integer.car_limit_distance_for_combined_journey);
        int bikestation_limit_distance_for_combined_journey = G.app.getResources().getInteger(R.integer.bikestation_limit_distance_for_combined_journey);
        int bike_limit_transit_time_for_combined_journey = G.app.getResources().getInteger(R.integer.bike_limit_transit_time_for_combined_journey);
        int car_limit_transit_time_for_combined_journey = G.app.getResources().getInteger(R.integer.car_limit_transit_time_for_combined_journey);
        int bikestation_limit_transit_time_for_combined_journey = G.app.getResources().getInteger(R.integer.bikestation_limit_transit_time_for_combined_journey);
        // Maximum walk, bike and car distances come from user settings, minimums from resources;
        // only the filters at the end use them.
        int maxWalkDistance   = Settings.getMaximumWalkDistance(G.app.context);
        int minBikeDistance   = G.app.getResources().getInteger(R.integer.settings_distance_min_bike_filter);
        int maxBikeDistance   = Settings.getMaximumBikeDistance(G.app.context);
        int minCarDistance    = G.app.getResources().getInteger(R.integer.settings_distance_min_car_filter);
        int maxCarDistance    = Settings.getMaximumCarDistance(G.app.context);
        int minTransitDistance = G.app.getResources().getInteger(R.integer.settings_distance_min_no_tc);
        int minMultiModeDistance = G.app.getResources().getInteger(R.integer.settings_distance_min_only_monomode);

        // When set, section endpoints carry positions, which are required for departures, and both
        // endpoints are also written as external trip points.
        Boolean externalTripPlanner = G.app.getResources().getBoolean(R.bool.externalTripPlanner);

        // One entry per computed price, pairing it with its transport mode in section order. Leg
        // sections add two entries, one from the section's Distance field and one from the step
        // sum. The total at the end walks this list.
        ArrayList<Pair<Double, String>> listPrice = new ArrayList<>();

        oJourneyDetailed journeyDetailed = new oJourneyDetailed();
        // The trip starts with the caller's mode and the current time; distance, interchanges and
        // dates come from the Trip object.
        journeyDetailed.setJourneyId(journey.getId());
        journeyDetailed.setModeId(modeId);
        journeyDetailed.setDateTime(new Date());

        String sArrivalTimeGlobal = jJourneySynthesis.optString("ArrivalTime", "");
        String sDepartureTimeGlobal = jJourneySynthesis.optString("DepartureTime", "");
        String sDistanceGlobal = jJourneySynthesis.optString("Distance", "");
        String sDurationGlobal = jJourneySynthesis.optString("Duration", "");
        String sInterchangeGlobal = jJourneySynthesis.optString("InterchangeNumber", "");

        // A missing Distance or InterchangeNumber reads as empty text, so parseInt throws
        // NumberFormatException and the whole trip fails back to the caller.
        journeyDetailed.setDistance(Integer.parseInt(sDistanceGlobal));
        journeyDetailed.setDepartureDate(sDepartureTimeGlobal);
        journeyDetailed.setArrivalDate(sArrivalTimeGlobal);
        journeyDetailed.setChange(Integer.parseInt(sInterchangeGlobal));

        // Cache data is set only when the journey_cache_enabled resource is true; callers pass the
        // Status comment as the cache key.
        if (G.app.getResources().getBoolean(R.bool.journey_cache_enabled)) {
            journeyDetailed.setCacheData(cacheKey, tripNr);
            Logger.getLogger().d(TAG, "cacheKey/tripNr: " + journeyDetailed.getCacheKey() + "/" + journeyDetailed.getTripNumber());
        }
        else {
            Logger.getLogger().d(TAG, "cacheKey/tripNr not set");
        }

        Double dTotalPrice = 0.0;
        /**  Compute total duration */
        Date datetimeDeparture = dateFormat.parse(sDepartureTimeGlobal);
        Date datetimeArrival = dateFormat.parse(sArrivalTimeGlobal);
        int nDuration = ((int) (datetimeArrival.getTime() / 60000)) - ((int) (datetimeDeparture.getTime() / 60000));
        journeyDetailed.setDuration(nDuration);
        // Sum of minutes spent in PTRide sections, compared with the combined-mode transit-time
        // limits.
        int nDurationTransitOnly = 0;

        // Distance of the last bike or car leg for the listed modes; it is assigned, not summed,
        // so with two bike legs only the second counts.
        int nDistanceLegWithoutWalk = 0;
        int nDistanceLegWalk = 0;
        // Walking leg distances, collected only for modeId 0 and summed in the filters.
        List<Integer> li = new ArrayList<Integer>();

        journeyDetailed.setRequestUrl(requestUrl);
        // The trip row goes in first so sections can carry its id; its price is written later by
        // updateJourneyDetailed once every section has been priced.
        long lJourneyDetailedId = dbSec.insertJourneyDetailed(journeyDetailed);
        journeyDetailed.setId((int) (lJourneyDetailedId));
        Logger.getLogger().d(TAG, "saveJourney:lJourneyDetailedId " + lJourneyDetailedId);
        Logger.getLogger().d(TAG, "saveJourney:journeyDetailed.getId() " + journeyDetailed.getId());

		// sections.Section must be present, or getJSONObject and getJSONArray throw and the trip
		// fails.
		JSONObject jSections   = jJourneySynthesis.getJSONObject("sections");

        JSONArray jSectionList = jSections.getJSONArray("Section");

        for (int j = 0; j < jSectionList.length(); j++) {
            JSONObject jPTRideOrLeg = null;
            JSONObject jPTRide = null;
            JSONObject jLine = null;
            JSONObject jSection = jSectionList.getJSONObject(j);
            JSONObject jLeg = null;
            JSONObject jPTNetwork = null;
            int nSectionType = 0;
            //0 : Leg, pathLinks, PathLink, StreetStep
            //1 : PTRide, steps, Step, PtStep

            if (jSection.has("Leg") && !jSection.isNull("Leg"))	{
                jLeg = jSection.getJSONObject("Leg");
                if (jLeg.has("pathLinks") && !jLeg.isNull("pathLinks")) {
                    jPTRideOrLeg = jSection.getJSONObject("Leg");
                    nSectionType = 0;
                }
            }

            if (jSection.has("PTRide") && !jSection.isNull("PTRide")) {
                jPTRide = jSection.getJSONObject("PTRide");
                if (jPTRide.has("steps") && !jPTRide.isNull("steps")) {
                    jPTRideOrLeg = jSection.getJSONObject("PTRide");
                    // Line is required for a PTRide with steps; PTNetwork is optional and only
                    // drives the fare.
                    jLine = jPTRideOrLeg.getJSONObject("Line");
                    jPTNetwork = jPTRideOrLeg.optJSONObject("PTNetwork");
                    nSectionType = 1;
                }
            }

            if (jPTRideOrLeg != null) {
                oJourneyDetailedSection journeyDetailedSection = new oJourneyDetailedSection();
                journeyDetailedSection.setJourneyDetailedId(journeyDetailed.getId());

                // Name/Value pairs become a map, and a later duplicate Name overwrites an earlier
                // one. A pair missing Name or Value is kept with empty text, since optString
                // without a default returns empty text rather than null.
                JSONArray jAttributes = jPTRideOrLeg.optJSONArray("Attribute");
                if (jAttributes != null) {
                    Map<String, String> attributes = new HashMap<>();
                    for (int i = 0; i < jAttributes.length(); i++) {
                        JSONObject jNameValue = jAttributes.optJSONObject(i);
                        if (jNameValue != null) {
                            final String jName = jNameValue.optString("Name");
                            final String jValue = jNameValue.optString("Value");
                            if (jName != null && jValue != null) {
                                attributes.put(jName, jValue);
                            }
                        }
                    }

                    journeyDetailedSection.setAttributes(attributes);
                    Logger.getLogger().d(TAG, "Found journey section attributes: " + attributes);
                } else {
                    Logger.getLogger().d(TAG, "Journey section attributes not found");
                }

                String sTransportMode = jPTRideOrLeg.optString("TransportMode");
                final String diversionString = jPTRideOrLeg.optString(Journey.DIVERSION_TAG);
                final String geometryString = jPTRideOrLeg.optString(Journey.GEOMETRY_TAG);

                journeyDetailedSection.setTransportMode(sTransportMode);
                journeyDetailedSection.setDiversion(diversionString);
                journeyDetailedSection.setGeometry(geometryString);

                // Set by a BICYCLE section in modes 6 or 7; it triggers the straight-line distance
                // check after the steps.
                boolean bikestation_too_light = false;

                // Stays "0" when the key is absent or null, so the later parseInt yields 0.
                String sVehicleJourneyRef = "0";
                if (jPTRideOrLeg.has("vehicleJourneyRef") && !jPTRideOrLeg.isNull("vehicleJourneyRef")) {
                    sVehicleJourneyRef = jPTRideOrLeg.optString("vehicleJourneyRef");
                }

                int isLastVehicleJourney = 0;
                // Read as text and treated as last whenever it contains true, so a boolean true
                // and the string "true" both give 1.
                if (jPTRideOrLeg.has("IsLastCourse") && !jPTRideOrLeg.isNull("IsLastCourse")) {
                    String sIsLastVehicleJourney = jPTRideOrLeg.optString("IsLastCourse", "");
                    if (sIsLastVehicleJourney.contains("true")) {
                        isLastVehicleJourney = 1;
                    }
                }

                // getInt throws if LastStopId is present but not numeric.
                int lastStopId = 0;
                if (jPTRideOrLeg.has("LastStopId") && !jPTRideOrLeg.isNull("LastStopId")) {
                    lastStopId = jPTRideOrLeg.getInt("LastStopId");
                }

                // TAD fields are copied as text; any missing key stores empty text.
                JSONObject jTADInformationSection = jPTRideOrLeg.optJSONObject("TADInformation");
                if (jTADInformationSection != null) {
                    String sTadComment = jTADInformationSection.optString("TadComment");
                    String sTadMail = jTADInformationSection.optString("TadMail");
                    String sTadName = jTADInformationSection.optString("TadName");
                    String sTadTel = jTADInformationSection.optString("TadTel");
                    String sTadUrl = jTADInformationSection.optString("TadUrl");

                    journeyDetailedSection.setTadComment(sTadComment);
                    journeyDetailedSection.setTadMail(sTadMail);
                    journeyDetailedSection.setTadName(sTadName);
                    journeyDetailedSection.setTadTel(sTadTel);
                    journeyDetailedSection.setTadUrl(sTadUrl);
                }

                // Car-pooling fields are copied; FreePlaces and TripPrice fall back to -1 when
                // missing or not numeric.
                JSONObject jCOVPInformationSection = jPTRideOrLeg.optJSONObject("CoVPInformation");
                if (jCOVPInformationSection != null) {
                    String sDetailedTripUrl = jCOVPInformationSection.optString("DetailedTripUrl");
                    String sDriverImage = jCOVPInformationSection.optString("DriverImage");
                    String sDriverName = jCOVPInformationSection.optString("DriverName");
                    int iFreePlaces = jCOVPInformationSection.optInt("FreePlaces", -1);
                    String sOperatingDayImage = jCOVPInformationSection.optString("OperatingDayImage");
                    String sOperatingDayText = jCOVPInformationSection.optString("OperatingDayText");
                    String sProviderName = jCOVPInformationSection.optString("ProviderName");
                    String sRoundTrip = jCOVPInformationSection.optString("RoundTrip");
                    int iTripPrice = jCOVPInformationSection.optInt("TripPrice", -1);
                    String sType = jCOVPInformationSection.optString("Type");

                    journeyDetailedSection.setCovpUrl(sDetailedTripUrl);
                    journeyDetailedSection.setCovpDriverImage(sDriverImage);
                    journeyDetailedSection.setCovpDriverName(sDriverName);
                    journeyDetailedSection.setCovpFreePlaces(iFreePlaces);
                    journeyDetailedSection.setCovpOperatingDayImage(sOperatingDayImage);
                    journeyDetailedSection.setCovpOperatingDayText(sOperatingDayText);
                    journeyDetailedSection.setCovpProviderName(sProviderName);
                    journeyDetailedSection.setCovpRoundTrip(sRoundTrip);
                    journeyDetailedSection.setCovpTripPrice(iTripPrice);
                    journeyDetailedSection.setCovpType(sType);
                }


                /** Departure section */
                JSONObject jDepartureSection = jPTRideOrLeg.getJSONObject("Departure");

                /** Arrival section */
                JSONObject jArrivalSection   = jPTRideOrLeg.getJSONObject("Arrival");

                /** get Direction Name */
                JSONObject jDirection = null;
                // Direction is required for PTRide sections; getJSONObject throws without it.
                if (nSectionType == 1)
                    jDirection = jPTRideOrLeg.getJSONObject("Direction");

                /** get Section distance */
                String sDistanceSection = "0";
                // Defaults to "0" when the key is absent, so parseInt below gives 0 for sections
                // without a distance.
                if (jPTRideOrLeg.has("Distance")) {
                    sDistanceSection = jPTRideOrLeg.optString("Distance", "");
                }

                JSONObject jDepartureSectionPosition = null;
                JSONObject jArrivalSectionPosition = null;
                JSONObject jDepartureSectionObject;
                // StopPlace
                if (nSectionType == 0) {
                    jDepartureSectionObject = jDepartureSection.getJSONObject("Site");
                }
                else {
                    jDepartureSectionObject = jDepartureSection.getJSONObject("StopPlace");
                }
                String sDepartureSectionId = jDepartureSectionObject.optString("id");
                String sDepartureSectionName = jDepartureSectionObject.optString("Name");
                String sDepartureSectionCityName = jDepartureSectionObject.optString("CityName");
                String sDepartureSectionLatitude = "";
                String sDepartureSectionLongitude = "";
                String sDepartureSectionType = jDepartureSectionObject.optString("Type", "");

                String sDepartureSectionTimeType = "";
                // With externalTripPlanner on, a departure without Position throws and fails the
                // trip; with it off, coordinates stay empty.
                if (externalTripPlanner) {
                    jDepartureSectionPosition = jDepartureSectionObject.getJSONObject("Position");}
                if (jDepartureSectionPosition != null) {
                    sDepartureSectionLatitude = jDepartureSectionPosition.optString("Lat");
                    sDepartureSectionLongitude = jDepartureSectionPosition.optString("Long");
                }
                // A TimeSourceType that is JSON null reads back as the text null and is treated as
                // absent, leaving the type at 0.
                if (!jDepartureSectionObject.optString("TimeSourceType", "").contains("null")) {
                    sDepartureSectionTimeType = jDepartureSectionObject.optString("TimeSourceType", "");
                }

                String sDepartureSectionTime = jDepartureSection.optString("Time", "");
                JSONObject jArrivalSectionObject;
                if (nSectionType == 0)
                {
                    // Without an arrival Site or StopPlace the whole section is dropped: no row,
                    // no price and no transit minutes.
                    jArrivalSectionObject = jArrivalSection.optJSONObject("Site");
                }
                else
                {
                    jArrivalSectionObject = jArrivalSection.optJSONObject("StopPlace");
                }

                if (jArrivalSectionObject != null) {

                    String sArrivalSectionId = jArrivalSectionObject.optString("id", "");
                    String sArrivalSectionName = jArrivalSectionObject.optString("Name", "");
                    String sArrivalSectionType = jArrivalSectionObject.optString("Type", "");
                    String sArrivalSectionCityName = jArrivalSectionObject.optString("CityName", "");

                    String sArrivalSectionLatitude = "";
                    String sArrivalSectionLongitude = "";
                    String sArrivalSectionTimeType = "";
                    if (externalTripPlanner) {
                        jArrivalSectionPosition = jArrivalSectionObject.optJSONObject("Position");
                    }
                    if (jArrivalSectionPosition != null) {
                        sArrivalSectionLatitude = jArrivalSectionPosition.optString("Lat", "");
                        sArrivalSectionLongitude = jArrivalSectionPosition.optString("Long", "");
                    }
                    if (!jArrivalSectionObject.optString("TimeSourceType", "").contains("null")) {
                        sArrivalSectionTimeType = jArrivalSectionObject.optString("TimeSourceType", "");
                    }

                    String sArrivalSectionTime = jArrivalSection.optString("Time", "");

                    // Section times are parsed only to get the duration; the original strings are
                    // what get stored.
                    Date datetimeDepartureSection = dateFormat.parse(sDepartureSectionTime);
                    Date datetimeArrivalSection = dateFormat.parse(sArrivalSectionTime);
                    String sDirection = "0";
                    if (nSectionType == 1 && jDirection != null) {
                        sDirection = jDirection.optString("Id");
                    }
                    // The cast applies to the millisecond difference before dividing: 08:10 to
                    // 08:25 gives 900000 ms, then 15 minutes. Partial minutes are truncated toward
                    // zero.
                    int nDurationSection = (int) (datetimeArrivalSection.getTime() - datetimeDepartureSection.getTime()) / 60000;


                    // THEORICAL maps to 0, REALTIME to 1 and PREDICTED to 2, compared
                    // case-sensitively; any other or empty text stays 0.
                    int departureSectionTimeType = 0;
                    if (sDepartureSectionTimeType.compareTo("THEORICAL") == 0) {
                        departureSectionTimeType = 0;
                    } else if (sDepartureSectionTimeType.compareTo("REALTIME") == 0) {
                        departureSectionTimeType = 1;
                    } else if (sDepartureSectionTimeType.compareTo("PREDICTED") == 0) {
                        departureSectionTimeType = 2;

                    }

                    int arrivalSectionTimeType = 0;
                    if (sArrivalSectionTimeType.compareTo("THEORICAL") == 0) {
                        arrivalSectionTimeType = 0;
                    } else if (sArrivalSectionTimeType.compareTo("REALTIME") == 0) {
                        arrivalSectionTimeType = 1;
                    } else if (sArrivalSectionTimeType.compareTo("PREDICTED") == 0) {
                        arrivalSectionTimeType = 2;

                    }
					// The "0" default applies only when Distance is absent; any value present must
					// be numeric.
					int iDistanceSection = Integer.parseInt(sDistanceSection);
                    journeyDetailedSection.setDistance(iDistanceSection);
                    journeyDetailedSection.setDuration(nDurationSection);
                    oExternalTripPoint externalTripPoint;
                    // One oExternalTripPoint is inserted twice, first filled with departure data,
                    // then overwritten with arrival data. The intersection category set once
                    // applies to both. Both ids must be numeric here, even the text null would
                    // throw.
                    if (externalTripPlanner) {
                        externalTripPoint = new oExternalTripPoint();

                        externalTripPoint.setId(Integer.parseInt(sDepartureSectionId));
                        externalTripPoint.setType(Tools.getObjectDataType(sDepartureSectionType));
                        externalTripPoint.setName(sDepartureSectionName);
                        externalTripPoint.setCategoryType(G.app.getResources().getInteger(R.integer.category_place_intersection));
                        externalTripPoint.setLatitude(sDepartureSectionLatitude);
                        externalTripPoint.setLongitude(sDepartureSectionLongitude);
                        externalTripPoint.setCityName(sDepartureSectionCityName);
                        DB.insertExternalTripPoint(externalTripPoint);

                        externalTripPoint.setId(Integer.parseInt(sArrivalSectionId));
                        externalTripPoint.setType(Tools.getObjectDataType(sArrivalSectionType));
                        externalTripPoint.setName(sArrivalSectionName);
                        externalTripPoint.setLatitude(sArrivalSectionLatitude);
                        externalTripPoint.setLongitude(sArrivalSectionLongitude);
                        externalTripPoint.setCityName(sArrivalSectionCityName);
                        DB.insertExternalTripPoint(externalTripPoint);
                    }
                    // Ids that are JSON null arrive as the text null and are left unset rather
                    // than parsed.
                    if (sDepartureSectionId != null && sDepartureSectionId.compareTo("null") != 0) {
                        journeyDetailedSection.setStartId(Integer.parseInt(sDepartureSectionId));
                    }
                    journeyDetailedSection.setStartType(Tools.getObjectDataType(sDepartureSectionType));
                    journeyDetailedSection.setStartDate(sDepartureSectionTime);
                    journeyDetailedSection.setStartDateType(departureSectionTimeType);
                    journeyDetailedSection.setStartName(sDepartureSectionName);
                    journeyDetailedSection.setStartCityName(sDepartureSectionCityName);
                    journeyDetailedSection.setStartLatitude(sDepartureSectionLatitude);
                    journeyDetailedSection.setStartLongitude(sDepartureSectionLongitude);

                    if (sArrivalSectionId != null && sArrivalSectionId.compareTo("null") != 0) {
                        journeyDetailedSection.setEndId(Integer.parseInt(sArrivalSectionId));
                    }
                    journeyDetailedSection.setEndType(Tools.getObjectDataType(sArrivalSectionType));
                    journeyDetailedSection.setEndDate(sArrivalSectionTime);
                    journeyDetailedSection.setEndDateType(arrivalSectionTimeType);
                    journeyDetailedSection.setEndName(sArrivalSectionName);
                    journeyDetailedSection.setEndCityName(sArrivalSectionCityName);
                    journeyDetailedSection.setEndLatitude(sArrivalSectionLatitude);
                    journeyDetailedSection.setEndLongitude(sArrivalSectionLongitude);

                    // Same null-text guard for the vehicle journey reference and direction; a
                    // present non-numeric value would still throw.
                    if (sVehicleJourneyRef != null && sVehicleJourneyRef.compareTo("null") != 0) {
                        journeyDetailedSection.setVehicleJourneyRef(Integer.parseInt(sVehicleJourneyRef));
                    }
                    journeyDetailedSection.setIsLastVehicleJourney(isLastVehicleJourney);
                    if (sDirection != null && sDirection.compareTo("null") != 0) {
                        journeyDetailedSection.setDirection(Integer.parseInt(sDirection));
                    }
                    journeyDetailedSection.setLastStopId(lastStopId);

                    // The course code stays null when absent, because null is the default passed
                    // in.
                    journeyDetailedSection.setCourseCode(jPTRideOrLeg.optString("Code", null));

                    // isNull is true both for a missing key and for JSON null, so Destination and
                    // CodeActivity are stored as empty text in either case, never as the text
                    // null.
                    if(jPTRideOrLeg.isNull("Destination")) {
                        journeyDetailedSection.setDestination("");
                    }
                    else {
                        journeyDetailedSection.setDestination(jPTRideOrLeg.optString("Destination", ""));
                    }

                    if(jPTRideOrLeg.isNull("CodeActivity")) {
                        journeyDetailedSection.setCodeActivity("");
                    }
                    else {
                        journeyDetailedSection.setCodeActivity(jPTRideOrLeg.optString("CodeActivity", ""));
                    }

                    // Only PTRide minutes count toward transit time; legs of any mode don't.
                    if (nSectionType == 1) {
                        nDurationTransitOnly = nDurationTransitOnly + nDurationSection;
                    }

                    // First pricing pass, from the section Distance. Walking is charged per
                    // distance: 500 at a price_walk of 0.2 gives 100, then 0.1 after the division
                    // by 1000 below.
                    Double dPrice = 0.0;
                    if (journeyDetailedSection.getTransportMode().compareTo("WALK") == 0) {
                        dPrice = iDistanceSection * (Double.parseDouble(G.app.getResources().getString(R.string.price_walk)));
                    } else if (journeyDetailedSection.getTransportMode().compareTo("BICYCLE") == 0) {
                        // Bicycles are priced 0 in this pass; modes 6 and 7 flag the straight-line
                        // check instead.
                        if ((modeId == 6) || (modeId == 7)) {
                            bikestation_too_light = true;
                        }
                    } else if (journeyDetailedSection.getTransportMode().compareTo("PRIVATE_VEHICLE") != 0) { // TRANSIT
                        // Without PTNetwork the id stays 0 and the OTHER price applies. A positive
                        // id looks up the network, whose upper-cased name is matched against two
                        // network resource strings; the first match wins, else OTHER.
                        String sPTNetworkId = "0";
                        if (jPTNetwork != null)
                            sPTNetworkId = jPTNetwork.optString("id", "");
                        int iPTNetworkId = Integer.parseInt(sPTNetworkId);
                        if (iPTNetworkId > 0) {
                            oNetwork network = (oNetwork) DB.getNetwork(iPTNetworkId);
                            if (network != null) {
                                if (network.getName().toUpperCase().contains(G.app.getResources().getString(R.string.specific_network_master))) {
                                    // Transit prices are multiplied by 1000 so the shared division
                                    // below returns them unchanged, while per-distance prices are
                                    // scaled down by it.
                                    dPrice = Double.parseDouble(G.app.getResources().getString(R.string.price_transit_TCL)) * 1000;
                                } else if (network.getName().toUpperCase().contains(G.app.getResources().getString(R.string.specific_network_sncf))) {
                                    dPrice = Double.parseDouble(G.app.getResources().getString(R.string.price_transit_SNCF)) * 1000;
                                } else {
                                    dPrice = Double.parseDouble(G.app.getResources().getString(R.string.price_transit_OTHER)) * 1000;
                                }
                            } else {
                                dPrice = Double.parseDouble(G.app.getResources().getString(R.string.price_transit_OTHER)) * 1000;
                            }
                        } else {
                            dPrice = Double.parseDouble(G.app.getResources().getString(R.string.price_transit_OTHER)) * 1000;
                        }
                    }

                    dPrice = dPrice / 1000;
                    // Kept in section order; the total at the end relies on this order to charge
                    // only the first transit fare.
                    listPrice.add(new Pair<>(dPrice, journeyDetailedSection.getTransportMode()));

                    String sSectionPrice = Double.toString(dPrice);
                    journeyDetailedSection.setPrice(sSectionPrice);

                    // Legs have no Line, so they store id 0 with empty name and number; a Line
                    // without Name or Number stores "0".
                    String sLineId = "0";
                    String sLineName = "";
                    String sLineNumber = "";
                    if (jLine != null) {
                        sLineId = jLine.optString("id", "0");
                        sLineName = jLine.optString("Name", "0");
                        sLineNumber = jLine.optString("Number", "0");
                    }
                    journeyDetailedSection.setLineId(Integer.parseInt(sLineId));
                    journeyDetailedSection.setLineName(sLineName);
                    journeyDetailedSection.setLineNumber(sLineNumber);
                    // The section is inserted before its steps so each step carries its row id;
                    // flags set during the step loop are saved by the update after it.
                    long lIdSection = dbSec.insertJourneyDetailedSection(journeyDetailedSection);

                    int nDistanceSection = 0;

                    JSONArray jStepList = null;
                    // Steps come from pathLinks.PathLink for legs and steps.Step for rides; a
                    // missing container throws.
                    if (nSectionType == 0) {
                        JSONObject jSteps = jPTRideOrLeg.getJSONObject("pathLinks");
                        jStepList = jSteps.getJSONArray("PathLink");
                    } else {
                        JSONObject jSteps = jPTRideOrLeg.getJSONObject("steps");
                        jStepList = jSteps.getJSONArray("Step");
                    }

                    // First and last step positions, kept for the bike-station straight-line
                    // check.
                    String sDepartureFirstStepLat ="";
                    String sDepartureFirstStepLong ="";
                    String sArrivalLastStepLat ="";
                    String sArrivalLastStepLong ="";

                    for (int k = 0; k < jStepList.length(); k++) {
                        JSONObject jStep = jStepList.getJSONObject(k);

                        String sDistanceStep = jStep.optString("Distance", "");
                        String sDurationStep = jStep.optString("Duration", "");

                        int direction = jStep.optInt("direction", 0);

                        // Leg step distances are summed before any step is skipped below, so
                        // skipped steps still count; the sum later replaces the section distance.
                        // Ride steps aren't summed. A step without Distance yields empty text, and
                        // parseInt throws.
                        if (nSectionType == 0) {
                            nDistanceSection = nDistanceSection + Integer.parseInt(sDistanceStep);
                        }

                        // The first Altitude becomes the start and the last the end, with the
                        // distance taken from the last element: altitudes 120, 130, 125 give start
                        // 120 and end 125. A single-element array leaves end and distance at 0;
                        // values are truncated by intValue.
                        JSONArray jElevationArray = jStep.optJSONArray("Elevations");
                        Double dElevationAltitude, dElevationDistance, dElevationAltitudeStart, dElevationAltitudeEnd;
                        dElevationAltitudeStart = 0.0;
                        dElevationAltitudeEnd = 0.0;
                        dElevationDistance = 0.0;
                        if (jElevationArray != null) {
                            for (int ie = 0; ie < jElevationArray.length(); ie++) {
                                JSONObject jElevation = jElevationArray.optJSONObject(ie);
                                dElevationAltitude = jElevation.optDouble("Altitude", 0.0);
                                if (ie == 0)
                                    dElevationAltitudeStart = dElevationAltitude;
                                else {
                                    dElevationAltitudeEnd = dElevationAltitude;
                                    dElevationDistance = jElevation.optDouble("Distance", 0.0);
                                }
                            }
                            // Any Elevations array, even an empty one, marks the section elevated.
                            journeyDetailedSection.setIsElevated(1);
                        }

                        JSONObject jArrival = jStep.optJSONObject("Arrival");
                        JSONObject jDeparture = jStep.optJSONObject("Departure");

                        // A step missing Arrival, Departure or their Site or StopPlace is not
                        // stored.
                        if (jArrival == null || jDeparture == null)
                            continue;

                        JSONObject jDepartureObject;
                        if (nSectionType == 0) {
                            /** Street */
                            jDepartureObject = jDeparture.optJSONObject("Site");
                        } else {
                            /** Network */
                            jDepartureObject = jDeparture.optJSONObject("StopPlace");
                        }
                        if (jDepartureObject == null)
                            continue;

                        String sDepartureStepId = jDepartureObject.optString("id", "");
                        String sDepartureStepType = jDepartureObject.optString("Type", "");
                        String sDepartureStepName = jDepartureObject.optString("Name", "");
                        String sDepartureStepCityName = jDepartureObject.optString("CityName", "");
                        String sDepartureStepTimeType = "";
                        if (!jDepartureObject.optString("TimeSourceType", "").contains("null")) {
                            sDepartureStepTimeType = jDepartureObject.optString("TimeSourceType", "");
                        }
                        String sDepartureStepTime = jDeparture.optString("Time", "");

                        String sDepartureStepLat = "";
                        String sDepartureStepLong = "";
                        JSONObject jDepartureObjectPosition = jDepartureObject.optJSONObject("Position");
                        if (jDepartureObjectPosition != null) {
                            sDepartureStepLat = jDepartureObjectPosition.optString("Lat", "");
                            sDepartureStepLong = jDepartureObjectPosition.optString("Long", "");
                            // Only step 0's departure position counts as the section start, and
                            // only if step 0 has a Position.
                            if (k == 0) {
                                sDepartureFirstStepLat = sDepartureStepLat;
                                sDepartureFirstStepLong = sDepartureStepLong;
                            }
                        }

                        JSONObject jArrivalObject;
                        if (nSectionType == 0)
                        {
                            jArrivalObject = jArrival.optJSONObject("Site");
                        }
                        else
                        {
                            jArrivalObject = jArrival.optJSONObject("StopPlace");
                        }
                        if (jArrivalObject == null)
                            continue;

                        String sArrivalStepId = jArrivalObject.optString("id", "");
                        String sArrivalStepType = jArrivalObject.optString("Type", "");
                        String sArrivalStepName = jArrivalObject.optString("Name", "");
                        String sArrivalStepCityName = jArrivalObject.optString("CityName", "");
                        String sArrivalStepTimeType = "";
                        if (!jArrivalObject.optString("TimeSourceType", "").contains("null")) {
                            sArrivalStepTimeType = jArrivalObject.optString("TimeSourceType", "");
                        }
                        String sArrivalStepTime = jArrival.optString("Time", "");

                        String sArrivalStepLat = "";
                        String sArrivalStepLong = "";
                        JSONObject jArrivalObjectPosition = jArrivalObject.optJSONObject("Position");
                        if (jArrivalObjectPosition != null) {
                            sArrivalStepLat = jArrivalObjectPosition.optString("Lat", "");
                            sArrivalStepLong = jArrivalObjectPosition.optString("Long", "");
                            // The last arrival is kept only when the section has two or more
                            // steps; a single-step section leaves it empty, so the parse below
                            // fails and the straight-line check is skipped.
                            if (k > 0 && k == (jStepList.length() -1)) {
                                sArrivalLastStepLat = sArrivalStepLat;
                                sArrivalLastStepLong = sArrivalStepLong;
                            }
                        }

                        int departureStepTimeType = 0;
                        if (sDepartureStepTimeType.compareTo("THEORICAL") == 0) {
                            departureStepTimeType = 0;
                        } else if (sDepartureStepTimeType.compareTo("REALTIME") == 0) {
                            departureStepTimeType = 1;
                        } else if (sDepartureStepTimeType.compareTo("PREDICTED") == 0) {
                            departureStepTimeType = 2;
                        }

                        int arrivalStepTimeType = 0;
                        if (sArrivalStepTimeType.compareTo("THEORICAL") == 0) {
                            arrivalStepTimeType = 0;
                        } else if (sArrivalStepTimeType.compareTo("REALTIME") == 0) {
                            arrivalStepTimeType = 1;
                        } else if (sArrivalStepTimeType.compareTo("PREDICTED") == 0) {
                            arrivalStepTimeType = 2;
                        }

                        // Step id defaults to 0; Geometry, Type and SubType are stored as text,
                        // empty when absent.
                        long lStreedSectionId = jStep.optLong("id", 0);
                        String stepGeometryString = jStep.optString("Geometry");
                        String pathType       = jStep.optString("Type");
                        String pathSubType       = jStep.optString("SubType");
                        // A missing key looks up "UNKNOWN" (or "Unknown" for traffic); any text
                        // absent from the Define maps ends as 0.
                        Integer IMagneticDirection = Define.JOURNEY_MAGNETIC_DIRECTIONS.get(jStep.optString("MagneticDirection", "UNKNOWN"));
                        int iMagneticDirection = IMagneticDirection==null?0:IMagneticDirection.intValue();
                        Integer IRelativeDirection = Define.JOURNEY_RELATIVE_DIRECTIONS.get(jStep.optString("RelativeDirection", "UNKNOWN"));
                        int iRelativeDirection = IRelativeDirection==null?0:IRelativeDirection.intValue();
                        Integer ITrafficState = Define.JOURNEY_TRAFFIC_STATES.get(jStep.optString("TrafficState", "Unknown"));
                        int iTrafficState = ITrafficState==null?0:ITrafficState.intValue();

                        oJourneyDetailedStep journeyDetailedStep = new oJourneyDetailedStep();
                        journeyDetailedStep.setJourneyDetailedSectionId((int) (lIdSection));
                        journeyDetailedStep.setDistance(Integer.parseInt(sDistanceStep));
                        journeyDetailedStep.setElevationStart(dElevationAltitudeStart.intValue());
                        journeyDetailedStep.setElevationEnd(dElevationAltitudeEnd.intValue());
                        journeyDetailedStep.setElevationDistance(dElevationDistance.intValue());

                        // The step Duration text goes through Tools.convertDurationSpecificFormat,
                        // cast to int.
                        int nDurationStep = (int) Tools.convertDurationSpecificFormat(sDurationStep);

						// Times are parsed unless they are the text null, so a malformed time
						// throws ParseException and fails the trip; the stored dates are the
						// original strings.
						Date datetimeDepartureStep = null;
						if (sDepartureStepTime.compareTo("null") != 0)
							datetimeDepartureStep = dateFormat.parse(sDepartureStepTime);
						Date datetimeArrivalStep = null;
						if (sArrivalStepTime.compareTo("null") != 0)
							datetimeArrivalStep = dateFormat.parse(sArrivalStepTime);

                        journeyDetailedStep.setGeometry(stepGeometryString);
                        journeyDetailedStep.setMagneticDirection(iMagneticDirection);
                        journeyDetailedStep.setRelativeDirection(iRelativeDirection);
                        journeyDetailedStep.setTrafficState(iTrafficState);
                        journeyDetailedStep.setPathType(pathType);
                        journeyDetailedStep.setPathSubType(pathSubType);
                        journeyDetailedStep.setDuration(nDurationStep);
                        if (sDepartureStepId != null && sDepartureStepId.compareTo("null") != 0) {
                            journeyDetailedStep.setStartId(Integer.parseInt(sDepartureStepId));
                        }
                        journeyDetailedStep.setStartType(Tools.getObjectDataType(sDepartureStepType));
                        journeyDetailedStep.setStartName(sDepartureStepName);
                        journeyDetailedStep.setStartCityName(sDepartureStepCityName);
                        journeyDetailedStep.setStartDate(sDepartureStepTime);
                        journeyDetailedStep.setStartLatitude(sDepartureStepLat);
                        journeyDetailedStep.setStartLongitude(sDepartureStepLong);
                        journeyDetailedStep.setStartDateType(departureStepTimeType);
                        if (sArrivalStepId != null && sArrivalStepId.compareTo("null") != 0) {
                            journeyDetailedStep.setEndId(Integer.parseInt(sArrivalStepId));
                        }
                        journeyDetailedStep.setEndType(Tools.getObjectDataType(sArrivalStepType));
                        journeyDetailedStep.setEndName(sArrivalStepName);
                        journeyDetailedStep.setEndCityName(sArrivalStepCityName);
                        journeyDetailedStep.setEndDate(sArrivalStepTime);
                        journeyDetailedStep.setEndLatitude(sArrivalStepLat);
                        journeyDetailedStep.setEndLongitude(sArrivalStepLong);
                        journeyDetailedStep.setEndDateType(arrivalStepTimeType);
                        journeyDetailedStep.setStreetSectionId(lStreedSectionId);
                        journeyDetailedStep.setDirection(direction);
                        dbSec.insertJourneyDetailedStep(journeyDetailedStep);
                    }

                    // optString returns empty text when the key is missing, so both flags are
                    // always set: 1 only when the text contains true, else 0.
                    int isDateExtented = 0;
                    String strIsDateExtended = jPTRideOrLeg.optString("IsDateExtended");
                    if (strIsDateExtended != null) {
                        if (strIsDateExtended.contains("true")) {
                            isDateExtented = 1;
                        }
                        journeyDetailedSection.setIsDateExtended(isDateExtented);
                    }
                    int isDisrupted = 0;
                    String strIsDisrupted = jPTRideOrLeg.optString("Disruption");
                    if (strIsDisrupted != null) {
                        if (strIsDisrupted.contains("true")) {
                            isDisrupted = 1;
                        }
                        journeyDetailedSection.setIsDisrupted(isDisrupted);
                    }
                    // Saves the flags set during the step loop, elevation, date extension and
                    // disruption, onto the section row inserted earlier.
                    dbSec.updateJourneyDetailedSection(journeyDetailedSection, (int) lIdSection);
                    // Compares the straight-line distance in metres from Location.distanceTo with
                    // the bike-station distance limit: endpoints 250 m apart against a limit of
                    // 500 delete the whole trip from the secondary database and return null. This
                    // check runs even when ignoreFilters is true.
                    if (bikestation_too_light) {
                        boolean parseDone = true;

                        // A missing or non-numeric coordinate on either end clears parseDone and
                        // skips the check.
                        Location firstStepLocation = new Location("");
                        try{
                            firstStepLocation.setLatitude(Double.parseDouble(sDepartureFirstStepLat));
                            firstStepLocation.setLongitude(Double.parseDouble(sDepartureFirstStepLong));
                        }
                        catch (Exception e) {
                            parseDone = false;
                        }

                        Location lastStepLocation = new Location("");
                        try{
                            lastStepLocation.setLatitude(Double.parseDouble(sArrivalLastStepLat));
                            lastStepLocation.setLongitude(Double.parseDouble(sArrivalLastStepLong));
                        }
                        catch (Exception e) {
                            parseDone = false;
                        }

                        if (parseDone) {

                            int firstStepDistanceToLastStep = (int) firstStepLocation.distanceTo(lastStepLocation);
                            if (firstStepDistanceToLastStep < bikestation_limit_distance_for_combined_journey) {
                                dbSec.removeJourneysDetailedStepByJourneyDetailed(journeyDetailed.getId());
                                dbSec.removeJourneysDetailedSectionByJourneyDetailed(journeyDetailed.getId());
                                dbSec.removeJourneyDetailed(journeyDetailed.getId());
                                Logger.getLogger().d(TAG, "handleJsonTrip return:null bike distance too short for combined");
                                return null;
                            }
                        }
                    }
                    // Leg sections get their step-sum distance and a second price computed from
                    // it, which replaces the stored section price.
                    if (nSectionType == 0) {
                        journeyDetailedSection.setDistance(nDistanceSection);
                        // The last bike or car leg in modes 0, 2, 4, 5, 6 or 7 sets the distance
                        // used by the combined-mode filters.
                        if (((modeId == 5) || (modeId == 4) || (modeId == 6) || (modeId == 7) || (modeId == 2) || (modeId == 0))
                                && ((journeyDetailedSection.getTransportMode().compareTo("BICYCLE") == 0)
                                || (journeyDetailedSection.getTransportMode().compareTo("PRIVATE_VEHICLE") == 0))) {
                            nDistanceLegWithoutWalk = nDistanceSection;
                        }
                        if ((modeId == 0) && (journeyDetailedSection.getTransportMode().compareTo("WALK") == 0)) {
                            li.add(nDistanceSection);
                        }
                        // Walk and car are charged per distance. Bike: per-distance
                        // price_electric_bike when the bike type index is 1 in mode 2 or 5; a flat
                        // price_bikestation in modes 3, 6 or 7 (×1000 then ÷1000, so unchanged);
                        // else per-distance price_bike. A 2000 leg at price_bike 0.05 gives 0.1.
                        Double dPrice1 = 0.0;
                        if (journeyDetailedSection.getTransportMode().compareTo("WALK") == 0) {
                            dPrice1 = nDistanceSection * (Double.parseDouble(G.app.getResources().getString(R.string.price_walk)));
                        } else if (journeyDetailedSection.getTransportMode().compareTo("BICYCLE") == 0) {
                            int iBikeType = Settings.getBikeTypeSelectedIndex(G.app.context);
                            if (iBikeType == 1 && ((modeId == 2) || (modeId == 5)))
                                dPrice1 = nDistanceSection * (Double.parseDouble(G.app.getResources().getString(R.string.price_electric_bike)));
                            else if ((modeId == 3) || (modeId == 7) || (modeId == 6))
                                dPrice1 = Double.parseDouble(G.app.getResources().getString(R.string.price_bikestation)) * 1000.0;
                            else
                                dPrice1 = nDistanceSection * (Double.parseDouble(G.app.getResources().getString(R.string.price_bike)));
                        } else if (journeyDetailedSection.getTransportMode().compareTo("PRIVATE_VEHICLE") == 0) {
                            dPrice1 = nDistanceSection * (Double.parseDouble(G.app.getResources().getString(R.string.price_personal_car)));
                        }
                        dPrice1 /= 1000;
                        // A second list entry for this leg; both entries stay in listPrice and are
                        // summed below.
                        listPrice.add(new Pair<>(dPrice1, journeyDetailedSection.getTransportMode()));

                        sSectionPrice = Double.toString(dPrice1);
                        journeyDetailedSection.setPrice(sSectionPrice);
                        dbSec.updateJourneyDetailedSection(journeyDetailedSection, (int) lIdSection);
                    }
                }
            }
        }

        // The first entry always counts. Later walk, bike and car entries always count, and a
        // transit entry counts only if no transit entry precedes it. Example: walk 0.1, transit
        // 1.9, walk 0.05, transit 1.9 give 0.1 + 1.9 + 0.05 = 2.05.
        for (int p = 0; p < listPrice.size(); p++) {
            if (p == 0) {
                dTotalPrice = dTotalPrice + listPrice.get(p).first;
            } else {
                if ((listPrice.get(p).second.compareTo("WALK") == 0) || (listPrice.get(p).second.compareTo("BICYCLE") == 0) || (listPrice.get(p).second.compareTo("PRIVATE_VEHICLE") == 0)) {
                    dTotalPrice = dTotalPrice + listPrice.get(p).first;
                } else {
                    boolean anotherTCexist = false;
                    for (int q = 0; q < p; q++) {
                        if ((listPrice.get(q).second.compareTo("WALK") != 0) && (listPrice.get(q).second.compareTo("BICYCLE") != 0) && (listPrice.get(q).second.compareTo("PRIVATE_VEHICLE") != 0)) {
                            anotherTCexist = true;
                        }
                    }
                    if (anotherTCexist == false) {
                        dTotalPrice = dTotalPrice + listPrice.get(p).first;
                    }
                }
            }
        }

        // Mode 20 always stores a total price of 0.
        if (modeId == 20)
            dTotalPrice = 0.0;

        String sJourneyPrice = Double.toString(dTotalPrice);
        journeyDetailed.setPrice(sJourneyPrice);
        dbSec.updateJourneyDetailed(journeyDetailed, journeyDetailed.getId());

        // Sorted ascending; the walk sum below gives the same result in any order.
        if(!li.isEmpty()){
            Collections.sort(li);

        }

        boolean bEraseJourney = false;
        // The mode filters below run only without ignoreFilters; the bike-station straight-line
        // check above runs regardless.
        if (!ignoreFilters) {


            // Combined bike mode: transit minutes × 60 are compared with a limit in seconds, so 8
            // transit minutes (480) against 600 erase the trip. A last bike leg shorter than its
            // limit also erases it.
            if (modeId == 5) {
                if (bike_limit_transit_time_for_combined_journey > (nDurationTransitOnly * 60)) {
                    Logger.getLogger().d(TAG, "handleJsonTrip return:null transit duration too short for combined");
                    bEraseJourney = true;
                    G.app.err("--- Erase Journey Bike Transit Time " +  nDurationTransitOnly + "s --- ");
                }
                if (bike_limit_distance_for_combined_journey > nDistanceLegWithoutWalk) {
                    Logger.getLogger().d(TAG, "handleJsonTrip return:null bike distance too short for combined");
                    bEraseJourney = true;
                    G.app.err("--- Erase Journey Bike Transit Distance " + nDistanceLegWithoutWalk + "m --- ");
                }
            }
            else if (modeId == 4) {
                // Combined car mode uses the car limits in the same way.
                if (car_limit_transit_time_for_combined_journey > (nDurationTransitOnly * 60)) {
                    Logger.getLogger().d(TAG, "handleJsonTrip return:null transit duration too short for combined");
                    bEraseJourney = true;
                    G.app.err("--- Erase Journey Car Transit Time " +  nDurationTransitOnly + "s --- ");
                }
                if (car_limit_distance_for_combined_journey > nDistanceLegWithoutWalk) {
                    Logger.getLogger().d(TAG, "handleJsonTrip return:null car distance too short for combined");
                    bEraseJourney = true;
                    G.app.err("--- Erase Journey Car Transit Distance " + nDistanceLegWithoutWalk + "m --- ");
                }
            }
            else if ((modeId == 6) || (modeId == 7)) {
                // Bike-station modes use the bike-station limits in the same way.
                if (bikestation_limit_transit_time_for_combined_journey > (nDurationTransitOnly * 60)) {
                    Logger.getLogger().d(TAG, "handleJsonTrip return:null transit duration too short for combined");
                    bEraseJourney = true;
                    G.app.err("--- Erase Journey BikeStation Transit Time " +  nDurationTransitOnly + "s --- ");
                }
                if (bikestation_limit_distance_for_combined_journey > nDistanceLegWithoutWalk) {
                    Logger.getLogger().d(TAG, "handleJsonTrip return:null bike distance too short for combined");
                    bEraseJourney = true;
                    G.app.err("--- Erase Journey BikeStation Transit Distance " + nDistanceLegWithoutWalk + "m --- ");
                }
            }

            // For modes other than 0 the list is empty, so the walk total stays 0.
            for (int dist : li)
            {
                nDistanceLegWalk = nDistanceLegWalk + dist;
            }

            // The filters use the planner's global Distance, not the section sums.
            int distance = journeyDetailed.getDistance();
            switch (modeId) {

                // Transit only: walks of 300 and 400 on a 2000 trip leave 1300, which is erased if
                // the minimum is 1500.
                case 0 :
                    if ((distance - nDistanceLegWalk) < minTransitDistance) {
                        Logger.getLogger().d(TAG, "handleJsonTrip return:null transit distance too short for transit only");
                        bEraseJourney = true;
                    }
                    break;

                // Bounds are exclusive: with a minimum of 1000 a 1000 trip is erased; a trip equal
                // to the maximum is erased too.
                case 1 :
                    if ((minCarDistance >= distance) || (distance >= maxCarDistance)) {
                        Logger.getLogger().d(TAG, "handleJsonTrip return:null car distance too short or too long for car only");
                        bEraseJourney = true;
                    }
                    break;

                case 2 :
                    if ((minBikeDistance >= distance) || (distance >= maxBikeDistance)) {
                        Logger.getLogger().d(TAG, "handleJsonTrip return:null bike distance too short or too long for bike only");
                        bEraseJourney = true;
                    }
                    break;

                case 3 :
                    if ((minBikeDistance >= distance) || (distance >= maxBikeDistance)) {
                        Logger.getLogger().d(TAG, "handleJsonTrip return:null bike distance too short or too long for bikestation only");
                        bEraseJourney = true;
                    }
                    break;

                // Car plus transit is erased if the trip is too short overall, if the non-car part
                // is too short, or if the car leg is outside (minCarDistance, maxCarDistance).
                // Example: 10000 with a 4000 car leg leaves 6000 to compare with
                // minTransitDistance.
                case 4 :

                    if ((minMultiModeDistance >= distance) ||
                            (minTransitDistance >= (distance - nDistanceLegWithoutWalk - nDistanceLegWalk)) ||
                            (minCarDistance >= nDistanceLegWithoutWalk) || (nDistanceLegWithoutWalk >= maxCarDistance)) {
                        Logger.getLogger().d(TAG, "handleJsonTrip return:null bad distance for car+TC");
                        bEraseJourney = true;
                    }
                    break;

                // Bike plus transit applies the same three tests with the bike bounds.
                case 5 :

                    if ((minMultiModeDistance >= distance) ||
                            (minTransitDistance >= (distance - nDistanceLegWithoutWalk - nDistanceLegWalk)) ||
                            (minBikeDistance >= nDistanceLegWithoutWalk) || (nDistanceLegWithoutWalk >= maxBikeDistance)) {
                        Logger.getLogger().d(TAG, "handleJsonTrip return:null bad distance for bike+TC");
                        bEraseJourney = true;
                    }
                    break;

                // Bike-station modes 6 and 7 apply the same tests with the bike bounds.
                case 6 :

                    if ((minMultiModeDistance >= distance) ||
                            (minTransitDistance >= (distance - nDistanceLegWithoutWalk - nDistanceLegWalk)) || (minBikeDistance >= nDistanceLegWithoutWalk) || (nDistanceLegWithoutWalk >= maxBikeDistance)) {
                        Logger.getLogger().d(TAG, "handleJsonTrip return:null bad distance for bikestation+TC");
                        bEraseJourney = true;
                    }
                    break;

                case 7 :

                    if ((minMultiModeDistance >= distance) ||
                            (minTransitDistance >= (distance - nDistanceLegWithoutWalk - nDistanceLegWalk)) || (minBikeDistance >= nDistanceLegWithoutWalk) || (nDistanceLegWithoutWalk >= maxBikeDistance)) {
                        Logger.getLogger().d(TAG, "handleJsonTrip return:null bad distance for TC+bikestation");
                        bEraseJourney = true;
                    }
                    break;

                // Walk only: only an upper bound from the walk-distance setting.
                case 8 :
                    if (distance > maxWalkDistance) {
                        Logger.getLogger().d(TAG, "handleJsonTrip return:null walk distance too long for walk only");
                        bEraseJourney = true;
                    }
                    break;

                default :
                    break;
            }

            // Applies to every mode with filters on; the limit is compared with the trip duration
            // in minutes.
            int durationMaxLimit = G.app.getResources().getInteger(R.integer.settings_journey_duration_max_limit);
            if (nDuration > durationMaxLimit) {
                Logger.getLogger().d(TAG, "handleJsonTrip return:null duration too big : " + nDuration);
                bEraseJourney = true;
            }
        }

        // Rejected trips lose their secondary rows child first and return null, so the save
        // methods leave them out.
        if (bEraseJourney) {
            dbSec.removeJourneysDetailedStepByJourneyDetailed(journeyDetailed.getId());
            dbSec.removeJourneysDetailedSectionByJourneyDetailed(journeyDetailed.getId());
            dbSec.removeJourneyDetailed(journeyDetailed.getId());
            journeyDetailed = null;
        }
        else {
            long stop = System.currentTimeMillis();
            Logger.getLogger().d(TAG, "handleJsonTrip return:journeydetailed " + journeyDetailed.getId() + " in " + (stop - start) + " ms");
        }
        return journeyDetailed;
    }

	/**
	 * Read when an HTTP callback fires, not when the request starts, so a listener set after
	 * launch still applies if the answer hasn't arrived; null means no notification.
	 */
	private Journey.OnPostJourneySynthesisJsonLoaded onPostJourneySynthesisJsonLoadedSuccessListener = null;
	private Journey.OnPostJourneySynthesisJsonLoaded onPostJourneySynthesisJsonLoadedErrorListener = null;

	public void setOnPostJourneySynthesisJsonLoadedSuccessListener(Journey.OnPostJourneySynthesisJsonLoaded listener) {
		this.onPostJourneySynthesisJsonLoadedSuccessListener = listener;
	}

	public void setOnPostJourneySynthesisJsonLoadedErrorListener(Journey.OnPostJourneySynthesisJsonLoaded listener) {
		this.onPostJourneySynthesisJsonLoadedErrorListener = listener;
	}

	/**
	 * Wraps the static builder with an HttpAsync whose success handler saves the answer through
	 * saveJourney and whose error handler reports it. It then notifies the matching listener.
	 */
	public void launchJourneySynthesis(final Context context, final oJourney journey, oUser user, Date selectedDate, final int modeId) {
		HttpAsync httpJourneySynthesis = new HttpAsync()
		{
			@Override
			public void onSuccess() {
				// tag, response and url are HttpAsync fields filled when the request completes;
				// the saved trip, possibly null, goes to the success listener.
				oJourneyDetailed journeyDetailed = journeySynthesisJsonLoaded(context, journey, modeId, tag, response, url);
				if (onPostJourneySynthesisJsonLoadedSuccessListener != null) {
					onPostJourneySynthesisJsonLoadedSuccessListener.onPostJourneySynthesisJsonLoaded(journeyDetailed);
				}
			}

			@Override
			public void onError() {
				// The error listener always receives null.
				journeySynthesisJsonError(tag, exception);
				if (onPostJourneySynthesisJsonLoadedErrorListener != null) {
					onPostJourneySynthesisJsonLoadedErrorListener.onPostJourneySynthesisJsonLoaded(null);
				}
			}
		};	
		// Builds and sends the request; results come back through the HttpAsync created above.
		launchJourneySynthesis(context, journey, user, selectedDate, modeId, httpJourneySynthesis);
	}

	/**
	 * Sends the planner request built for modeId through the given HttpAsync, which receives the
	 * answer. Used by the synthesis screen, which saves every trip of the answer.
	 */
	public static void launchJourneySynthesis(Context context, oJourney journey, oUser user, Date selectedDate, int modeId, HttpAsync httpJourneySynthesis) {
		// Uses the default locale for the date and the hour-minute time.
		SimpleDateFormat simpleDate =  new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String sDate = simpleDate.format(selectedDate); // YYYY-MM-DD

		// Parse time
		simpleDate =  new SimpleDateFormat("HH-mm", Locale.getDefault());
		String sTime = simpleDate.format(selectedDate); //HH-mm

		// Start Location
		String sStartType = "";
		String sArrivalType = "";
		String sType = "";
        String sStartRequest = "";
        String sArrivalRequest = "";
		// The key variant is chosen by whether the planner URL contains "preprod."; it is appended
		// to every request.
		String threeScaleKey = "&user_key=" + Tools.getThreeScaleKey(context, context.getString(R.string.url_journey_planner).contains("preprod."));
        // Selects one of two request dialects: unified sends a single plantrip URL with long
        // parameter names, otherwise one URL per modeId with short names.
        final boolean riUnifiedEnabled = context.getResources().getBoolean(R.bool.specific_project_ri_unified_enabled);

		// The journey type comes from the user and is saved before any request, so it persists
		// even if the request fails.
		journey.setType(user.getJourneyType());
		journey.save();

        // Legacy requests use this text as the parameter name, as in "&DepartureTime=14-30";
        // unified sends it as DateType. Other journey types leave it empty.
        switch(journey.getType()) {
            case SmartmovesDB.JOURNEY_TYPE_DEPARTURE :
                sType = !riUnifiedEnabled ? "DepartureTime" : "DEPARTURE";
                break;
            case SmartmovesDB.JOURNEY_TYPE_ARRIVAL :
                sType = !riUnifiedEnabled ? "ArrivalTime" : "ARRIVAL";
                break;
        }

        // Place type codes: 1 boarding position; 2, 8, 9 POI; 3, 7 address; 6 stop place; 5
        // coordinates. Code 4 and unknown codes leave it empty.
        switch(journey.getStartType()) {
            case 1 :
                sStartType = "BOARDING_POSITION";
                break;
            case 2 :
            case 8 :
            case 9 :
                sStartType = "POI";
                break;
            case 3 :
            case 7 :
                sStartType = "ADDRESS";
                break;
            case 6 :
                sStartType = "STOP_PLACE";
                break;
            case 5 :
                sStartType = "COORDINATES";
                break;
        }

        switch(journey.getArrivalType()) {
            case 1 :
                sArrivalType = "BOARDING_POSITION";
                break;
            case 2 :
            case 8 :
            case 9 :
                sArrivalType = "POI";
                break;
            case 3 :
            case 7 :
                sArrivalType = "ADDRESS";
                break;
            case 6 :
                sArrivalType = "STOP_PLACE";
                break;
            case 5 :
                sArrivalType = "COORDINATES";
                break;
        }

        // Place codes send their stored id; legacy appends the street number after "$", so id 1234
        // with number 12 gives "&DepId=1234$12&DepType=ADDRESS". Codes 4 and 5 send coordinates,
        // and code 4 in unified sends an empty DepartureType.
        switch(journey.getStartType()) {
            case 1 :
            case 2 :
            case 3 :
            case 6 :
            case 7 :
            case 8 :
            case 9 :
                if (!riUnifiedEnabled) {
                    sStartRequest = "&DepId=" + journey.getStartId();
                    if ((journey.getStartNumber() != null) && (journey.getStartNumber().length() > 0))
                        sStartRequest += "$" + journey.getStartNumber();
                    sStartRequest += "&DepType=" + sStartType;
                }
                else {
                    sStartRequest = "&DepartureId=" + journey.getStartId();
                    if ((journey.getStartNumber() != null) && (journey.getStartNumber().length() > 0))
                        sStartRequest += "&DepartureNumber=" + journey.getStartNumber();
                    sStartRequest += "&DepartureType=" + sStartType;
                }
                break;
            case 4 :
            case 5 :
                if (!riUnifiedEnabled) {
                    sStartRequest = "&DepLat=" + journey.getStartLatitude() + "&DepLon=" + journey.getStartLongitude();
                }
                else {
                    sStartRequest = "&DepartureLatitude=" + journey.getStartLatitude()
                            + "&DepartureLongitude=" + journey.getStartLongitude()
                            + "&DepartureType=" + sStartType;
                }
                break;
        }

		// Send addresses as coordinates when configured
        if (journey.getStartType() == 3 &&
                context.getResources().getBoolean(R.bool.journey_select_convert_addresses_into_latlon)) {
            // An address start (code 3) is replaced by coordinates when the resource flag is set:
            // always in legacy, and in unified only when both coordinates are non-null.
            if (!riUnifiedEnabled) {
                sStartRequest = "&DepLat=" + journey.getStartLatitude() + "&DepLon=" + journey.getStartLongitude();
            }
            else {
                if(journey.getStartLatitude() != null && journey.getStartLongitude() != null) {
                    sStartRequest = "&DepartureLatitude=" + journey.getStartLatitude()
                            + "&DepartureLongitude=" + journey.getStartLongitude()
                            + "&DepartureType=COORDINATES";

                }
            }
        }

        // Arrival parameters follow the same code rules as the departure ones.
        switch(journey.getArrivalType()) {
            case 1 :
            case 2 :
            case 3 :
            case 6 :
            case 7 :
            case 8 :
            case 9 :
                if (!riUnifiedEnabled) {
                    sArrivalRequest = "&ArrId=" + journey.getArrivalId();
                    if ((journey.getArrivalNumber() != null) && (journey.getArrivalNumber().length() > 0))
                        sArrivalRequest += "$" + journey.getArrivalNumber();
                    sArrivalRequest += "&ArrType=" + sArrivalType;
                }
                else {
                    sArrivalRequest = "&ArrivalId=" + journey.getArrivalId();
                    if ((journey.getArrivalNumber() != null) && (journey.getArrivalNumber().length() > 0))
                        sArrivalRequest += "&ArrivalNumber=" + journey.getArrivalNumber();
                    sArrivalRequest += "&ArrivalType=" + sArrivalType;
                }
                break;
            case 4 :
            case 5 :
                if (!riUnifiedEnabled) {
                    sArrivalRequest = "&ArrLat=" + journey.getArrivalLatitude() + "&ArrLon=" + journey.getArrivalLongitude();
                }
                else {
                    sArrivalRequest = "&ArrivalLatitude=" + journey.getArrivalLatitude()
                            + "&ArrivalLongitude=" + journey.getArrivalLongitude()
                            + "&ArrivalType=" + sArrivalType;
                }
                break;
        }

        // Send addresses as coordinates when configured
        if (journey.getArrivalType() == 3 && context.getResources().getBoolean(R.bool.journey_select_convert_addresses_into_latlon)) {
            // Same address-to-coordinates replacement for the arrival.
            if (!riUnifiedEnabled) {
                sArrivalRequest = "&ArrLat=" + journey.getArrivalLatitude() + "&ArrLon=" + journey.getArrivalLongitude();
            }
            else {
                if(journey.getArrivalLatitude() != null && journey.getArrivalLongitude() != null) {
                    sArrivalRequest = "&ArrivalLatitude=" + journey.getArrivalLatitude()
                            + "&ArrivalLongitude=" + journey.getArrivalLongitude()
                            + "&ArrivalType=COORDINATES";

                }
            }
        }

		// Any trip option other than the fastest setting value sends MINCHANGES.
		String sAlgo = "FASTEST";
		if (!Settings.getTripOption(context).equals(context.getString(R.string.settings_value_itinerary_tripoptions_fastest))) {
			sAlgo = "MINCHANGES";
		}

		int MaxWalkDist = Settings.getMaximumWalkDistance(context);	
		int MaxBikeDist = Settings.getMaximumBikeDistance(context);
        int MaxRouteDist = Settings.getMaximumCarDistance(context);

        // Legacy divides bike and car maxima by 1000 with integer division: 7500 becomes 7. The
        // walk maximum is sent as set.
        if (!riUnifiedEnabled) {
            MaxBikeDist /= 1000;
            MaxRouteDist /= 1000;
        }

        int BikeSpeedValue = Settings.getBikeSpeedValue(context);
        int WalkSpeedValue = Settings.getWalkSpeedValue(context);
        int iBikeType = Settings.getBikeTypeSelectedIndex(context);

		// An electric bike doubles the maximum after any division: legacy 7500 → 7 → 14, unified
		// 7500 → 15000.
		if (iBikeType == 1) {
			MaxBikeDist = MaxBikeDist * 2;
		}
		int iBikeLocation = Settings.getBikeLocationSelectedIndex(context);
		String sParkType = "CategoryTypes=";
        String bikeParkType = "CategoryTypes=";
		int iCarLocation = Settings.getCarLocationSelectedIndex(context);

        // Unified sends car and bike parking as their own "&"-prefixed parameters; legacy uses one
        // CategoryTypes value without a leading "&".
        if (riUnifiedEnabled) {
            sParkType = "&StopToPlaceCar=";
            bikeParkType = "&StopToPlaceBike=";
        }

        // Legacy car location 1 sends CategoryTypes=6; location 2 sends CategoryTypes=11 and
        // becomes StopPark 1. Other values, and every unified request, send the location index
        // itself.
        if (!riUnifiedEnabled && iCarLocation == 1) {
			sParkType += "6";
		} else if (!riUnifiedEnabled && iCarLocation == 2) {
			iCarLocation = 1;
			sParkType += "11";
		} else {
			sParkType += iCarLocation;
			bikeParkType += iBikeLocation;
		}

		// The resource default applies unless the bike-path setting is on, which forces level 2.
		String sSecureBikeLevel = Integer.toString(	context.getResources().getInteger(R.integer.specific_project_journey_settings_securebikelevel_defaultvalue));
		if (Settings.isBikePathSelected(context)) {
			sSecureBikeLevel = "2";
		}

		boolean bikeOnBoard;
		// Bike on board only when the setting exists and is true.
		if(SettingsManager.contains(context, "SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_ON_BOARD") &&
                (SettingsManager.getBoolean(context, "SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_ON_BOARD"))) {
			bikeOnBoard = true;
		}
		else {
			bikeOnBoard = false;
		}

        String sAccessibility = "";
        // Wheelchair access is sent only by unified requests.
        if(riUnifiedEnabled && SettingsManager.contains(context, "SETTINGS_KEY_ITINERARY_TRIPOPTIONS_WHEELCHAIR") && (SettingsManager.getBoolean(context, "SETTINGS_KEY_ITINERARY_TRIPOPTIONS_WHEELCHAIR"))) {
            sAccessibility = "&Accessibility=WheelChair";
        }

        String sBikeOnBoard = "";
        if (bikeOnBoard) {
            sBikeOnBoard = "&BikeOnBoard=1";
        }

        boolean carPoolingEnabled = false;
        // Car pooling needs unified mode, the project resource and the setting, whose default
        // comes from another resource.
        if(riUnifiedEnabled && context.getResources().getBoolean(R.bool.specific_project_car_pooling_transport_mode_select) &&
                SettingsManager.getBoolean(context, "SETTINGS_KEY_ITINERARY_CAR_POOLING", context.getResources().getBoolean(R.bool.settings_default_itinerary_car_pooling_checked))) {
            carPoolingEnabled = true;
        }
        boolean carSharingEnabled = false;
        if(riUnifiedEnabled && SettingsManager.getBoolean(context, "SETTINGS_KEY_ITINERARY_CAR_SHARING")) {
            carSharingEnabled = true;
        }

        String specificOptions = "";
        // Both options give "CARPOOLING;1;CARSHARING;1"; one alone gives no separator, none gives
        // empty text.
        if(riUnifiedEnabled) {
            if(carPoolingEnabled) {
                specificOptions += "CARPOOLING;1";
            }
            if(carSharingEnabled) {
                if(specificOptions.length() > 0) {
                    specificOptions += ";";
                }
                specificOptions += "CARSHARING;1";
            }
        }

		String sLanguage = Locale.getDefault().getLanguage();

        // Each enabled mode is followed by "|", then the default additional modes resource is
        // appended; sTripModes comes from a different settings query and keeps its trailing "|".
        String sModes = "";
		Collection<String> modes = Settings.getTransportModes(context, true, false, false);
        for(String sMode : modes) {
			sModes += sMode + "|";
		}
		sModes += context.getString(R.string.journey_default_additionnal_modes);
        String sTripModes = "";
		modes = Settings.getTransportModes(context, true, false);
        for(String sMode : modes) {
            sTripModes += sMode + "|";
        }

		// Providers
		String forbiddenOperators = "";

		// Every provider whose setting is false (missing counts as true) adds its id: ids 3 and 7
		// give "&ForbiddenOperatorIds=3|7".
		List<oTransport> providers = G.app.getDB().getAllTransportsAsList();
		String cityEventPrefix = context.getString(R.string.specific_project_cityevent_network_suffix);
		for(oTransport provider : providers) {
			String settingKey = "SETTINGS_KEY_ITINERARY_PROVIDER_" + provider.getShortIdTransport();
			if (!SettingsManager.getBoolean(context, settingKey, true)) {

				if(forbiddenOperators.isEmpty()) {
					forbiddenOperators += "&ForbiddenOperatorIds=";
				} else {
					forbiddenOperators += "|";
				}

				forbiddenOperators += provider.getId();
			}
		}

		// Boarding and parking times come from resources, and both become 0 when the no-car-mode
		// setting is on.
		int boardingTime = context.getResources().getInteger(R.integer.specific_project_cartrip_plantripwithcar_boarding_time);
		int parkTime = context.getResources().getInteger(R.integer.specific_project_cartrip_plantripwithcar_parking_time);
		if (SettingsManager.getBoolean(context, "SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_NONE")) {
			boardingTime = 0;
			parkTime = 0;
		}
		// GoThrough is "true" with the parking setting, else sent empty.
		String goThrough = "";
		if (SettingsManager.getBoolean(context, "SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_PARKING")) {
			goThrough = "true";
		}


        // Legacy requests exist for modes 0 to 8, 13 and 14; any other modeId sends no request
        // from here.
        if (!riUnifiedEnabled) {
            switch (modeId) {
                case 0:

                    // Transit only: walk distance, forbidden operators and the mode list.
                    httpJourneySynthesis.request(context.getString(R.string.url_journey_planner) + context.getString(R.string.url_uid)
                            + sStartRequest + sArrivalRequest
                            + "&Date=" + sDate
                            + "&" + sType + "=" + sTime
                            + "&Algorithm=" + sAlgo
                            + "&UserRequestRef=" + Tools.getUserRequestRef(context)
                            + threeScaleKey
                            + "&MaxWalkDist=" + MaxWalkDist
                            + "&CalcMode=" + "REALTIME"
                            + "&Language=" + sLanguage
                            + forbiddenOperators
                            + "&Modes=" + sModes
                    );
                    break;

                case 1:

                    // Car only: boarding, parking and go-through options, with "&" added before
                    // the park type.
                    httpJourneySynthesis.request(context.getString(R.string.url_journey_planner_cartrip) + context.getString(R.string.url_uid)
                            + sStartRequest + sArrivalRequest
                            + "&Date=" + sDate
                            + "&" + sType + "=" + sTime
                            + "&Algorithm=" + sAlgo
                            + "&UserRequestRef=" + Tools.getUserRequestRef(context)
                            + threeScaleKey
                            + "&CalcMode=" + "REALTIME"
                            + "&Language=" + sLanguage
                            + "&BoardingTime=" + boardingTime
                            + "&ParkTime=" + parkTime
                            + "&GoThrough=" + goThrough
                            + "&" + sParkType
                    );
                    break;

                case 2:

                    // Bike only: just the common parameters.
                    httpJourneySynthesis.request(context.getString(R.string.url_journey_planner_biketrip) + context.getString(R.string.url_uid)
                            + sStartRequest + sArrivalRequest
                            + "&Date=" + sDate
                            + "&" + sType + "=" + sTime
                            + "&Algorithm=" + sAlgo
                            + "&UserRequestRef=" + Tools.getUserRequestRef(context)
                            + threeScaleKey
                            + "&CalcMode=" + "REALTIME"
                            + "&Language=" + sLanguage
                    );
                    break;

                case 3:

                    // Bike sharing only: walk distance, speed and security level.
                    httpJourneySynthesis.request(context.getString(R.string.url_journey_planner_bikesharingtrip) + context.getString(R.string.url_uid)
                            + sStartRequest + sArrivalRequest
                            + "&Date=" + sDate
                            + "&" + sType + "=" + sTime
                            + "&Algorithm=" + sAlgo
                            + "&UserRequestRef=" + Tools.getUserRequestRef(context)
                            + threeScaleKey
                            + "&CalcMode=" + "REALTIME"
                            + "&MaxWalkDist=" + MaxWalkDist
                            + "&BikeVelocity=" + BikeSpeedValue
                            + "&secureBikeLevel=" + sSecureBikeLevel
                            + "&Language=" + sLanguage
                    );
                    break;

                case 4:

                    // Car plus transit: route distance, car park location and type, before=1,
                    // times, operators and modes.
                    httpJourneySynthesis.request(context.getString(R.string.url_journey_planner_plantripwithcar) + context.getString(R.string.url_uid)
                            + sStartRequest + sArrivalRequest
                            + "&Date=" + sDate
                            + "&" + sType + "=" + sTime
                            + "&Algorithm=" + sAlgo
                            + "&UserRequestRef=" + Tools.getUserRequestRef(context)
                            + threeScaleKey
                            + "&CalcMode=" + "REALTIME"
                            + "&MaxWalkDist=" + MaxWalkDist
                            + "&MaxRouteDist=" + MaxRouteDist
                            + "&StopPark=" + iCarLocation
                            + "&" + sParkType
                            + "&before=1" // COMBINE_WITH_CAR
                            + "&BoardingTime=" + boardingTime
                            + "&ParkTime=" + parkTime
                            + "&Language=" + sLanguage
                            + forbiddenOperators
                            + "&Modes=" + sModes);
                    break;

                case 5:
                    // Bike plus transit: StopPark carries the bike location here.
                    httpJourneySynthesis.request(context.getString(R.string.url_journey_planner_plantripwithbike) + context.getString(R.string.url_uid)
                            + sStartRequest + sArrivalRequest
                            + "&Date=" + sDate
                            + "&" + sType + "=" + sTime
                            + "&Algorithm=" + sAlgo
                            + "&UserRequestRef=" + Tools.getUserRequestRef(context)
                            + threeScaleKey
                            + "&CalcMode=" + "REALTIME"
                            + "&MaxWalkDist=" + MaxWalkDist
                            + "&MaxBikeDist=" + MaxBikeDist
                            + "&StopPark=" + iBikeLocation
                            + "&before=1" // COMBINE_WITH_BIKE
                            + "&BikeVelocity=" + BikeSpeedValue
                            + "&secureBikeLevel=" + sSecureBikeLevel
                            + "&Language=" + sLanguage
                            + forbiddenOperators
                            + "&Modes=" + sModes
                    );
                    break;
                case 6:

                    // Modes 6 and 7 share one URL and differ only in bikeorder, 1 here and 2
                    // below.
                    httpJourneySynthesis.request(context.getString(R.string.url_journey_planner_plantripwithbikesharing) + context.getString(R.string.url_uid)
                            + sStartRequest + sArrivalRequest
                            + "&Date=" + sDate
                            + "&" + sType + "=" + sTime
                            + "&Algorithm=" + sAlgo
                            + "&UserRequestRef=" + Tools.getUserRequestRef(context)
                            + threeScaleKey
                            + "&CalcMode=" + "REALTIME"
                            + "&MaxWalkDist=" + MaxWalkDist
                            + "&MaxBikeDist=" + MaxBikeDist
                            + "&bikeorder=1"
                            + "&BikeVelocity=" + BikeSpeedValue
                            + "&secureBikeLevel=" + sSecureBikeLevel
                            + "&Language=" + sLanguage
                            + forbiddenOperators
                            + "&Modes=" + sModes
                    );
                    break;

                case 7:

                    httpJourneySynthesis.request(context.getString(R.string.url_journey_planner_plantripwithbikesharing) + context.getString(R.string.url_uid)
                            + sStartRequest + sArrivalRequest
                            + "&Date=" + sDate
                            + "&" + sType + "=" + sTime
                            + "&Algorithm=" + sAlgo
                            + "&UserRequestRef=" + Tools.getUserRequestRef(context)
                            + threeScaleKey
                            + "&CalcMode=" + "REALTIME"
                            + "&MaxWalkDist=" + MaxWalkDist
                            + "&MaxBikeDist=" + MaxBikeDist
                            + "&bikeorder=2"
                            + "&BikeVelocity=" + BikeSpeedValue
                            + "&secureBikeLevel=" + sSecureBikeLevel
                            + "&Language=" + sLanguage
                            + forbiddenOperators
                            + "&Modes=" + sModes
                    );
                    break;

                case 8:
                    // Walk only: just the common parameters.
                    httpJourneySynthesis.request(context.getString(R.string.url_journey_planner_walktrip) + context.getString(R.string.url_uid)
                            + sStartRequest + sArrivalRequest
                            + "&Date=" + sDate
                            + "&" + sType + "=" + sTime
                            + "&Algorithm=" + sAlgo
                            + "&UserRequestRef=" + Tools.getUserRequestRef(context)
                            + threeScaleKey
                            + "&CalcMode=" + "REALTIME"
                            + "&Language=" + sLanguage
                    );
                    break;

                case 13:
                    // Mode 13 sends walk, bike and route limits without operators or modes.
                    httpJourneySynthesis.request(context.getString(R.string.url_journey_planner_todtrip) + context.getString(R.string.url_uid)
                            + sStartRequest + sArrivalRequest
                            + "&Date=" + sDate
                            + "&" + sType + "=" + sTime
                            + "&Algorithm=" + sAlgo
                            + "&UserRequestRef=" + Tools.getUserRequestRef(context)
                            + threeScaleKey
                            + "&MaxWalkDist=" + MaxWalkDist
                            + "&MaxBikeDist=" + MaxBikeDist
                            + "&MaxRouteDist=" + MaxRouteDist
                            + "&CalcMode=" + "REALTIME"
                            + "&Language=" + sLanguage
                    );
                    break;

                case 14:
                    // Mode 14 adds before=1 with operators and modes.
                    httpJourneySynthesis.request(context.getString(R.string.url_journey_planner_plantripwithtod) + context.getString(R.string.url_uid)
                            + sStartRequest + sArrivalRequest
                            + "&Date=" + sDate
                            + "&" + sType + "=" + sTime
                            + "&Algorithm=" + sAlgo
                            + "&UserRequestRef=" + Tools.getUserRequestRef(context)
                            + threeScaleKey
                            + "&MaxWalkDist=" + MaxWalkDist
                            + "&MaxBikeDist=" + MaxBikeDist
                            + "&CalcMode=" + "REALTIME"
                            + "&before=1"
                            + "&Language=" + sLanguage
                            + forbiddenOperators
                            + "&Modes=" + sModes
                    );
                    break;
            }
        } else {
            // Date and time are joined by "_", as in "..._14-30"; sParkType and bikeParkType
            // already start with "&". Every option is sent regardless of modeId.
            httpJourneySynthesis.request(context.getString(R.string.url_journey_planner_unified_plantrip) + context.getString(R.string.url_uid)
                            + sStartRequest + sArrivalRequest
                            + "&Date=" + sDate + "_" + sTime
                            + "&DateType=" + sType
                            + "&Algorithm=" + sAlgo
                            + threeScaleKey
                            + "&UserRequestRef=" + Tools.getUserRequestRef(context)
                            + "&MaxWalkDistance=" + MaxWalkDist
                            + "&WalkSpeed=" + WalkSpeedValue
                            + "&MaxBikeDistance=" + MaxBikeDist
                            + "&MaxCarDistance=" + MaxRouteDist
                            + "&BikeSpeed=" + BikeSpeedValue
                            + "&BikeSecurityLevel=" + sSecureBikeLevel
                            + "&TripModes=" + sTripModes
                            + forbiddenOperators
                            + sParkType
                            + bikeParkType
                            + sAccessibility
			                + sBikeOnBoard
                            + "&Modes=" + sModes
                            + "&SpecificOptions=" + specificOptions
            );
        }
    }

	
	/**
	 * Decodes the response with the platform default charset, then saves the first trip with
	 * filters on. Returns the saved trip, or null when the body is empty or nothing was kept.
	 */
	private oJourneyDetailed journeySynthesisJsonLoaded(Context context, oJourney journey, int modeId, String[] tag, byte[] response, String requestUrl) {
		// Construct the data string
		String json = new String(response);
		SmartmovesDB DB = G.app.getDB();

		// new String never yields null, so in practice only an empty body returns null here.
		if ((json == null) || (json.length() <= 0))
			return null;

		Pair<Integer,oJourneyDetailed> resultJourney = saveJourney(DB, journey, json, modeId, requestUrl);
		oJourneyDetailed journeyDetailed = resultJourney.second;

        try
        {
        	// Only the in-memory trip's planner response is cleared; journey.save() stores the
        	// journey, and the catch covers both calls.
        	if (journeyDetailed != null)
        		journeyDetailed.setPlanTripResponse("");
        	journey.save();
        } catch (UnsupportedEncodingException e) {
        	e.printStackTrace();
        }

		if (journeyDetailed != null)
			return journeyDetailed;

		return null;
	}
	
	/**
	 * Reports the exception message through G.app.err; tag is not read.
	 */
	private void journeySynthesisJsonError(String[] tag, Exception e) {
		G.app.err("journeySynthesisJsonError jsonError " + e.getMessage());
	}

	/** Listener interface for journey synthesis results */
	public interface OnPostJourneySynthesisJsonLoaded {
		/**
		 * Success listeners receive the saved trip or null; error listeners always receive null.
		 */
		void onPostJourneySynthesisJsonLoaded(oJourneyDetailed journeyDetailed);	
	}

}
