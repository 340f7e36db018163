package fr.ixsator.android_v2.http.rest.response.jsonResponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Passing times of one vehicle journey, in stop order:
 * {"StatusCode":…, "Data":{"Hours":[…]}}.
 */
public class VehicleJourneyHoursResponse
{
	@SerializedName("StatusCode")
	public int statusCode;

	@SerializedName("Data")
	public DataVehicleJourneyHours dataVehicleJourneyHours;

	public static class DataVehicleJourneyHours
	{
		@SerializedName("Hours")
		public List<HoursResponse> listHours;
	}
}
