/*
 * SimpleXML turns each Vehicle child of the Data element into one Vehicle and ignores unknown
 * elements; VehicleJourneyId, Latitude and Longitude must be present in every vehicle.
 */
package fr.ixsator.android_v2.http.rest.response.xmlResponse;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * Answer to GetVehicleMonitoring: the vehicles running on a line in one direction.
 * &lt;Response&gt;&lt;StatusCode/&gt;&lt;Data&gt;&lt;Vehicle&gt;…&lt;/Vehicle&gt;…&lt;/Data&gt;&lt;/Response&gt;
 */
@Root(name = "Response", strict = false)
public class PositionBusResponse
{
	@Element(name = "StatusCode")
	public int statusCode;

	/**
	 * Without a Data element the list stays null, not empty.
	 */
	@ElementList(name = "Data", entry = "Vehicle", required = false)
	public List<Vehicle> vehicles;

	@Root(name = "Vehicle", strict = false)
	public static class Vehicle
	{
		@Element(name = "VehicleJourneyId")
		public int vehicleJourneyId;

		@Element(name = "Latitude")
		public double latitude;

		@Element(name = "Longitude")
		public double longitude;

		/**
		 * Optional: a vehicle sent without Bearing keeps 0.
		 */
		@Element(name = "Bearing", required = false)
		public double bearing;
	}
}
