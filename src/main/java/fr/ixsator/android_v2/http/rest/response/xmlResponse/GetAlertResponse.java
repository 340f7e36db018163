/*
 * SimpleXML reads Data as a wrapping element whose Alert children each become one Alert; extra
 * elements are skipped because neither root is strict.
 */
package fr.ixsator.android_v2.http.rest.response.xmlResponse;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * Answer to GetAlerts: the lines and directions this device gets alerts for.
 * &lt;Response&gt;&lt;StatusCode/&gt;&lt;Data&gt;&lt;Alert&gt;&lt;LineId/&gt;&lt;Direction/&gt;&lt;/Alert&gt;…&lt;/Data&gt;&lt;/Response&gt;
 */
@Root(name = "Response", strict = false)
public class GetAlertResponse
{
	@Element(name = "StatusCode")
	public int statusCode;

	/**
	 * Optional, so an answer without Data leaves alerts null rather than an empty list.
	 */
	@ElementList(name = "Data", entry = "Alert", required = false)
	public List<Alert> alerts;

	@Root(name = "Alert", strict = false)
	public static class Alert
	{
		@Element(name = "LineId")
		public int lineId;

		@Element(name = "Direction")
		public int direction;
	}
}
