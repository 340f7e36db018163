/*
 * Turns a JSON array text into a list of RoadTrafficEvent objects, reading each element leniently.
 * Elements that are not JSON objects are skipped, and missing fields become empty strings instead
 * of raising an error, so one bad entry does not lose the others. The startTime and endTime values
 * are reduced to their inner number before the object is built. Text that cannot be read as a JSON
 * array yields an empty list.
 */
package fr.ixsator.android_v2.json.parser;

import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.roadttraffic.RoadTrafficEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for crowd sourcing data
 */
public class RoadTrafficEventDataParser {

	public List<RoadTrafficEvent> parseEventList(String result) {
		List<RoadTrafficEvent> roadTrafficEventList = new ArrayList<RoadTrafficEvent>();

		try {
			JSONArray jsonArrayCrowdSourcing = new JSONArray(result);

			for (int i = 0; i < jsonArrayCrowdSourcing.length(); i++) {
				// optJSONObject gives null for an element such as a number or a string, and the
				// check below skips it.
				JSONObject jsonObjectCrowdSourcing = jsonArrayCrowdSourcing.optJSONObject(i);

				if (jsonObjectCrowdSourcing != null) {
					String id = jsonObjectCrowdSourcing.optString("id");
					String name = jsonObjectCrowdSourcing.optString("name");
					String latitude = jsonObjectCrowdSourcing.optString("latitude");
					String longitude = jsonObjectCrowdSourcing.optString("longitude");
					String description = jsonObjectCrowdSourcing.optString("description");
					String startTime = jsonObjectCrowdSourcing.optString("startTime");
					String endTime = jsonObjectCrowdSourcing.optString("endTime");
					String type = jsonObjectCrowdSourcing.optString("type");
					
					// Unwraps the /Date(...)/ form, so "/Date(123+0100)/" becomes "123"; an empty
					// value or text in another form stays as it is.
					if(startTime != null) startTime = startTime.replaceAll("/Date\\(([0-9].*)\\+[0-9]{4}\\)/", "$1");
					if(endTime != null) endTime = endTime.replaceAll("/Date\\(([0-9].*)\\+[0-9]{4}\\)/", "$1");

					RoadTrafficEvent roadTrafficEvent = new RoadTrafficEvent(id, latitude, longitude, startTime, endTime, type, name, description);
					roadTrafficEventList.add(roadTrafficEvent);
				}
				
			}

		} catch (JSONException e) {
			Logger.getLogger().d("|ROAD_TRAFFIC_EVENT|", "JSONException : An error occurs while parsing json for crowd sourcing");
			roadTrafficEventList.clear();
		}

		return roadTrafficEventList;
	}
}
