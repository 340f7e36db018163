/*
 * Turns a JSON array text into a list of RoadTrafficAsset objects, one per array element, reading
 * id, latitude, longitude, state, updateDate, name and description as strings. The updateDate
 * value is reduced to its inner number before the object is built. Any JSON error, including a
 * missing key or an element that is not an object, makes the method return an empty list instead
 * of a partial one.
 */
package fr.ixsator.android_v2.json.parser;

import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.roadttraffic.RoadTrafficAsset;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for crowd sourcing data
 */
public class RoadTrafficAssetDataParser {

	public List<RoadTrafficAsset> parseAssetList(String result) {

		List<RoadTrafficAsset> roadTrafficAssetList = new ArrayList<RoadTrafficAsset>();

		try {
			JSONArray jsonArrayCrowdSourcing = new JSONArray(result);

			for (int i = 0; i < jsonArrayCrowdSourcing.length(); i++) {

				JSONObject jsonObjectCrowdSourcing = jsonArrayCrowdSourcing.getJSONObject(i);

				String assetId = jsonObjectCrowdSourcing.getString("id");
				String latitude = jsonObjectCrowdSourcing.getString("latitude");
				String longitude = jsonObjectCrowdSourcing.getString("longitude");
				String state = jsonObjectCrowdSourcing.getString("state");
				String updateDate = jsonObjectCrowdSourcing.getString("updateDate");
				String roadName = jsonObjectCrowdSourcing.getString("name");
				String description = jsonObjectCrowdSourcing.getString("description");
				
				// Unwraps the /Date(...)/ form, so "/Date(123+0100)/" becomes "123" and the
				// four-digit offset is dropped; text not in this form is left unchanged.
				updateDate = updateDate.replaceAll("/Date\\(([0-9].*)\\+[0-9]{4}\\)/", "$1");

				RoadTrafficAsset roadTrafficAsset = new RoadTrafficAsset(assetId, latitude, longitude, updateDate, state, roadName, description);
				roadTrafficAssetList.add(roadTrafficAsset);
			}

		} catch (JSONException e) {
			Logger.getLogger().d("|ROAT_TRAFFIC_ASSET|", "JSONException : An error occurs while parsing json for crowd sourcing");
			// Clearing discards the elements already parsed, so a caller gets either every asset
			// or none.
			roadTrafficAssetList.clear();
		}

		return roadTrafficAssetList;
	}
}
