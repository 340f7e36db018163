package fr.ixsator.android_v2.http.rest.response.jsonResponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Drawn path of lines: {"StatusCode":…, "Data":[{"LineId", "Direction", "Geometry"}, …]}, the
 * geometry being WKT ("LINESTRING (lon lat, …)", read by GeometryTranslator).
 */
public class ShapesResponse
{
	@SerializedName("StatusCode")
	public int statusCode;

	@SerializedName("Data")
	public List<Shape> shapes;

	public static class Shape
	{
		@SerializedName("LineId")
		public int lineId;
		@SerializedName("Direction")
		public int direction;
		@SerializedName("Geometry")
		public String geometry;
	}
}
