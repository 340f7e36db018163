package fr.ixsator.android_v2.tool;

import java.io.UnsupportedEncodingException;

/**
 * Conversions between raw types.
 */
public class TypeTools
{
	/**
	 * Decodes UTF-8 bytes into a string.
	 */
	public static String byteArrayToString(byte[] bytes) throws UnsupportedEncodingException
	{
		return new String(bytes, "UTF-8");
	}
}
