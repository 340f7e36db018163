/*
 * Gson fills these public fields by their @SerializedName keys: the Data array becomes tripPoints,
 * with one TripPoint per entry.
 */
package fr.ixsator.android_v2.http.rest.response.jsonResponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Trip points around a position: {"StatusCode":…, "Data":[{"Id", "Name", "Type", "Latitude",
 * "Longitude"}, …]}.
 */
public class GetTripPointsResponse
{
	@SerializedName("StatusCode")
	public int statusCode;

	@SerializedName("Data")
	public List<TripPoint> tripPoints;

	/**
	 * Keys missing from an entry leave numbers at 0 and strings null; a missing Data array leaves
	 * tripPoints null.
	 */
	public static class TripPoint
	{
		@SerializedName("Id")
		public int id;
		@SerializedName("Name")
		public String name;
		@SerializedName("Type")
		public String type;
		@SerializedName("Latitude")
		public double latitude;
		@SerializedName("Longitude")
		public double longitude;
	}
}
