/*
 * Parses an XML string into an in-memory DOM Document, logging the cause and returning null when
 * configuration, parsing or reading fails. Each call makes a new factory and builder, so instances
 * share no state.
 */
package fr.ixsator.android_v2.xml;

import fr.ixsator.android_v2.log.Logger;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * DOM parsing of an XML text.
 */
public class SimpleParsing
{
	private static final String TAG = "SimpleParsing";

	/**
	 * @return the parsed document, or null when the text is not well-formed XML
	 */
	public Document getDomElement(String xml)
	{
		try
		{
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			return builder.parse(new InputSource(new StringReader(xml)));
		}
		catch (ParserConfigurationException e)
		{
			Logger.getLogger().e(TAG, "Parser configuration", e);
		}
		catch (SAXException e)
		{
			Logger.getLogger().e(TAG, "Malformed XML", e);
		}
		catch (IOException e)
		{
			Logger.getLogger().e(TAG, "Cannot read XML", e);
		}
		// Reached only after one of the logged failures, so callers must check for null before
		// walking the tree.
		return null;
	}
}
