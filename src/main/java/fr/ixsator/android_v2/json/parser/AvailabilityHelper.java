package fr.ixsator.android_v2.json.parser;

import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oBikeStationAvailability;
import fr.ixsator.android_v2.object.oParkingAvailability;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the realtime availability answers of parkings and bike stations. Both are JSON arrays
 * with one object per place; "time" is kept as sent ("dd/MM/yyyy HH:mm").
 */
public class AvailabilityHelper
{
	private static final String TAG = AvailabilityHelper.class.getSimpleName();

	/**
	 * Items: id, time, reference, status, freePlaces, bikeCapacity, carCapacity,
	 * motorbikeCapacity, placeId. An answer that is not a JSON array gives an empty list.
	 */
	public static List<oParkingAvailability> parseJsonParkingResponse(String result)
	{
		List<oParkingAvailability> list = new ArrayList<oParkingAvailability>();
		try
		{
			JSONArray jsonArray = new JSONArray(result);
			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				if (jsonObject != null)
				{
					oParkingAvailability parkingAvailability = new oParkingAvailability();
					parkingAvailability.setId(jsonObject.optInt("id"));
					parkingAvailability.setTime(jsonObject.optString("time"));
					parkingAvailability.setReference(jsonObject.optInt("reference"));
					parkingAvailability.setStatus(jsonObject.optString("status"));
					parkingAvailability.setFreePlaces(jsonObject.optInt("freePlaces"));
					parkingAvailability.setBikeCapacity(jsonObject.optInt("bikeCapacity"));
					parkingAvailability.setCarCapacity(jsonObject.optInt("carCapacity"));
					parkingAvailability.setMotorbikeCapacity(jsonObject.optInt("motorbikeCapacity"));
					parkingAvailability.setPlaceId(jsonObject.optInt("placeId"));
					list.add(parkingAvailability);
				}
			}
		}
		catch (JSONException e)
		{
			Logger.getLogger().e(TAG, "Parking availability answer is not a JSON array", e);
			list.clear();
		}
		return list;
	}

	/**
	 * Items: id, time, reference, status, freeBikes, freePlaces, placeId. An answer that is not a
	 * JSON array gives an empty list.
	 */
	public static List<oBikeStationAvailability> parseJsonBikeStationResponse(String result)
	{
		List<oBikeStationAvailability> list = new ArrayList<oBikeStationAvailability>();
		try
		{
			JSONArray jsonArray = new JSONArray(result);
			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				if (jsonObject != null)
				{
					oBikeStationAvailability bikeStationAvailability = new oBikeStationAvailability();
					bikeStationAvailability.setId(jsonObject.optInt("id"));
					bikeStationAvailability.setTime(jsonObject.optString("time"));
					bikeStationAvailability.setReference(jsonObject.optInt("reference"));
					bikeStationAvailability.setStatus(jsonObject.optString("status"));
					bikeStationAvailability.setFreeBikes(jsonObject.optInt("freeBikes"));
					bikeStationAvailability.setFreePlaces(jsonObject.optInt("freePlaces"));
					bikeStationAvailability.setPlaceId(jsonObject.optInt("placeId"));
					list.add(bikeStationAvailability);
				}
			}
		}
		catch (JSONException e)
		{
			Logger.getLogger().e(TAG, "Bike station availability answer is not a JSON array", e);
			list.clear();
		}
		return list;
	}
}
