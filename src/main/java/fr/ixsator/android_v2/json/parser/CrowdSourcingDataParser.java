package fr.ixsator.android_v2.json.parser;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingEvent;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingEventType;
import fr.ixsator.android_v2.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for the crowd sourcing web services. Submit, confirm and deny answer
 * {"StatusCode":200,"Data":{"Id":…}}; the event list is a JSON array of events.
 */
public class CrowdSourcingDataParser
{
	private static final String TAG = CrowdSourcingDataParser.class.getSimpleName();

	/**
	 * @return the server id of the submitted event (Data.Id), or -1 when the answer is not a
	 * success or cannot be read.
	 */
	public int parseEventSubmitResponse(String result)
	{
		try
		{
			JSONObject response = new JSONObject(result);
			int successCode = G.app.context.getResources().getInteger(R.integer.webservices_success_status_code);
			if (response.optInt("StatusCode") == successCode)
			{
				JSONObject data = response.optJSONObject("Data");
				if (data != null && data.has("Id"))
				{
					return data.getInt("Id");
				}
			}
		}
		catch (JSONException e)
		{
			Logger.getLogger().e(TAG, "Unreadable submit answer", e);
		}
		return -1;
	}

	/**
	 * @return the StatusCode of a confirm or deny answer, or -1 when it cannot be read.
	 */
	public int parseEventResponse(String result)
	{
		try
		{
			return new JSONObject(result).getInt("StatusCode");
		}
		catch (JSONException e)
		{
			Logger.getLogger().e(TAG, "Unreadable answer", e);
		}
		return -1;
	}

	/**
	 * Items: Id, StreetId, RoadName, Latitude, Longitude, EndValidityDate (milliseconds, or
	 * "/Date(ms+hhmm)/"), RoadDisruptionTypeId. Items that cannot be read are skipped; an answer
	 * that is not a JSON array gives an empty list.
	 */
	public List<CrowdSourcingEvent> parseEventList(String result)
	{
		List<CrowdSourcingEvent> events = new ArrayList<CrowdSourcingEvent>();
		try
		{
			JSONArray jsonArray = new JSONArray(result);
			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject jsonEvent = jsonArray.optJSONObject(i);
				if (jsonEvent != null)
				{
					// Events of a kind this app does not know are left out.
					if (CrowdSourcingEventType.fromId(jsonEvent.optInt("RoadDisruptionTypeId")) == null)
					{
						continue;
					}
					try
					{
						String endValidityDate = jsonEvent.optString("EndValidityDate", "0").replaceAll("/Date\\(([0-9]+).*\\)/", "$1");
						events.add(new CrowdSourcingEvent(
								jsonEvent.getInt("Id"),
								jsonEvent.optLong("StreetId"),
								jsonEvent.optString("Latitude"),
								jsonEvent.optString("Longitude"),
								endValidityDate,
								jsonEvent.optInt("RoadDisruptionTypeId"),
								jsonEvent.optString("RoadName"),
								"0"));
					}
					catch (JSONException | NumberFormatException e)
					{
						Logger.getLogger().e(TAG, "Crowd sourcing event skipped", e);
					}
				}
			}
		}
		catch (JSONException e)
		{
			Logger.getLogger().e(TAG, "Crowd sourcing answer is not a JSON array", e);
			events.clear();
		}
		return events;
	}
}
