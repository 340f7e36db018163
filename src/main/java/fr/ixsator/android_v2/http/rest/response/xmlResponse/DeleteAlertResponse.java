/*
 * SimpleXML maps the XML onto these fields and ignores elements it does not know, since strict is
 * false.
 */
package fr.ixsator.android_v2.http.rest.response.xmlResponse;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * Answer to DeleteFavorite: &lt;Response&gt;&lt;StatusCode/&gt;&lt;Data&gt;&lt;Result/&gt;&lt;/Data&gt;&lt;/Response&gt;, Result
 * being "true" or "false".
 */
@Root(name = "Response", strict = false)
public class DeleteAlertResponse
{
	/**
	 * Required by default, so an answer without StatusCode fails to deserialize.
	 */
	@Element(name = "StatusCode")
	public int statusCode;

	@Path("Data")
	@Element(name = "Result", required = false)
	public String result;

	public boolean isSuccess()
	{
		return "true".equalsIgnoreCase(result);
	}
}
