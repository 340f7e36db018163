// Stand-in for org.json.XML of the json.org library (artifact org.json:json). Android's own
// org.json has no XML class, and the json.org jar would bring a second org.json.JSONObject that
// clashes with the platform's at run time. A stand-in written for this project: only
// toJSONObject(String), building the platform's JSONObject with json.org's conversion rules.
package org.json;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * XML to JSON conversion.
 */
public class XML
{
	/**
	 * Converts an XML text into a JSONObject. The root element becomes the only key of the
	 * result. Each element becomes a key of its parent's object; elements repeated under one
	 * parent become a JSONArray. Attributes are keys too. An element with only text gets that text
	 * as its value; text next to child elements or attributes goes under "content". Texts are
	 * turned into Boolean, Integer, Long, Double or JSONObject.NULL when they read as such.
	 * Example: {@code <Response><StatusCode>200</StatusCode></Response>} gives
	 * {@code {"Response":{"StatusCode":200}}}.
	 *
	 * @throws JSONException when the text is not well-formed XML
	 */
	public static JSONObject toJSONObject(String string) throws JSONException
	{
		Document document;
		try
		{
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(string)));
		}
		catch (Exception e)
		{
			throw new JSONException("Malformed XML: " + e.getMessage());
		}
		JSONObject result = new JSONObject();
		Element root = document.getDocumentElement();
		result.accumulate(root.getTagName(), convert(root));
		return result;
	}

	private static Object convert(Element element) throws JSONException
	{
		JSONObject object = new JSONObject();
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
		{
			Node attribute = attributes.item(i);
			object.accumulate(attribute.getNodeName(), stringToValue(attribute.getNodeValue()));
		}

		StringBuilder text = new StringBuilder();
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE)
				object.accumulate(child.getNodeName(), convert((Element) child));
			else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
				text.append(child.getNodeValue());
		}

		String content = text.toString().trim();
		if (object.length() == 0)
			return content.length() == 0 ? "" : stringToValue(content);
		if (content.length() > 0)
			object.accumulate("content", stringToValue(content));
		return object;
	}

	/**
	 * "true"/"false" (any case), "null", and plain numbers become values; anything else, and
	 * numbers with a leading zero such as "0123", stays text.
	 */
	static Object stringToValue(String string)
	{
		if (string.equalsIgnoreCase("true"))
			return Boolean.TRUE;
		if (string.equalsIgnoreCase("false"))
			return Boolean.FALSE;
		if (string.equalsIgnoreCase("null"))
			return JSONObject.NULL;
		if (string.matches("-?(0|[1-9][0-9]*)"))
		{
			try
			{
				long value = Long.parseLong(string);
				if (value == (int) value)
					return Integer.valueOf((int) value);
				return Long.valueOf(value);
			}
			catch (NumberFormatException e)
			{
				return string;
			}
		}
		if (string.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][-+]?[0-9]+)?"))
		{
			try
			{
				return Double.valueOf(string);
			}
			catch (NumberFormatException e)
			{
				return string;
			}
		}
		return string;
	}
}
