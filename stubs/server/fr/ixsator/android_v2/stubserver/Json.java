// Stand-in for the app's web services (part of the stub server): a tiny JSON writer and reader.
package fr.ixsator.android_v2.stubserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON values are plain Java objects: Map (object, keys kept in insertion order), Collection
 * (array), String, Number, Boolean and null. {@link #obj} builds an object from key/value pairs,
 * {@link #write} serialises, {@link #parse} reads a request body back into the same shapes.
 */
public final class Json
{
	private Json()
	{
	}

	/**
	 * An object from alternating keys and values, e.g. obj("Id", 3, "Name", "Gares").
	 */
	public static Map<String, Object> obj(Object... keysAndValues)
	{
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2)
		{
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	public static List<Object> list()
	{
		return new ArrayList<Object>();
	}

	/**
	 * The usual answer of the services: {"StatusCode": 200, "Data": data}.
	 */
	public static String answer(int statusCode, Object data)
	{
		return write(obj("StatusCode", statusCode, "Data", data));
	}

	public static String write(Object value)
	{
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(StringBuilder sb, Object value)
	{
		if (value == null)
		{
			sb.append("null");
		}
		else if (value instanceof String)
		{
			quote(sb, (String) value);
		}
		else if (value instanceof Double || value instanceof Float)
		{
			double d = ((Number) value).doubleValue();
			if (d == Math.rint(d) && Math.abs(d) < 1e15)
				sb.append((long) d);
			else
				sb.append(d);
		}
		else if (value instanceof Number || value instanceof Boolean)
		{
			sb.append(value);
		}
		else if (value instanceof Map)
		{
			sb.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet())
			{
				if (!first)
					sb.append(',');
				first = false;
				quote(sb, e.getKey());
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		}
		else if (value instanceof Collection)
		{
			sb.append('[');
			boolean first = true;
			for (Object item : (Collection<Object>) value)
			{
				if (!first)
					sb.append(',');
				first = false;
				write(sb, item);
			}
			sb.append(']');
		}
		else
		{
			quote(sb, value.toString());
		}
	}

	private static void quote(StringBuilder sb, String s)
	{
		sb.append('"');
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '"':
					sb.append("\\\"");
					break;
				case '\\':
					sb.append("\\\\");
					break;
				case '\n':
					sb.append("\\n");
					break;
				case '\r':
					sb.append("\\r");
					break;
				case '\t':
					sb.append("\\t");
					break;
				default:
					if (c < 0x20)
						sb.append(String.format("\\u%04x", (int) c));
					else
						sb.append(c);
			}
		}
		sb.append('"');
	}

	/**
	 * Reads a JSON text (objects as LinkedHashMap, arrays as ArrayList, numbers as Long or
	 * Double). Throws IllegalArgumentException on malformed text.
	 */
	public static Object parse(String text)
	{
		Reader reader = new Reader(text);
		reader.skipSpaces();
		Object value = reader.value();
		reader.skipSpaces();
		if (reader.pos != text.length())
			throw new IllegalArgumentException("Trailing characters at " + reader.pos);
		return value;
	}

	/** String value of a member of a parsed object, or null. */
	public static String str(Object object, String key)
	{
		Object value = object instanceof Map ? ((Map<?, ?>) object).get(key) : null;
		return value == null ? null : value.toString();
	}

	/** Integer value of a member of a parsed object, or the default. */
	public static int integer(Object object, String key, int defaultValue)
	{
		String value = str(object, key);
		if (value == null)
			return defaultValue;
		try
		{
			return (int) Double.parseDouble(value);
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	private static final class Reader
	{
		private final String s;
		private int pos;

		Reader(String s)
		{
			this.s = s;
		}

		void skipSpaces()
		{
			while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
				pos++;
		}

		Object value()
		{
			if (pos >= s.length())
				throw new IllegalArgumentException("Unexpected end");
			char c = s.charAt(pos);
			if (c == '{')
				return object();
			if (c == '[')
				return array();
			if (c == '"')
				return string();
			if (s.startsWith("true", pos))
			{
				pos += 4;
				return Boolean.TRUE;
			}
			if (s.startsWith("false", pos))
			{
				pos += 5;
				return Boolean.FALSE;
			}
			if (s.startsWith("null", pos))
			{
				pos += 4;
				return null;
			}
			return number();
		}

		Map<String, Object> object()
		{
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			pos++;
			skipSpaces();
			if (s.charAt(pos) == '}')
			{
				pos++;
				return map;
			}
			while (true)
			{
				skipSpaces();
				String key = string();
				skipSpaces();
				expect(':');
				skipSpaces();
				map.put(key, value());
				skipSpaces();
				if (s.charAt(pos) == ',')
				{
					pos++;
					continue;
				}
				expect('}');
				return map;
			}
		}

		List<Object> array()
		{
			List<Object> list = new ArrayList<Object>();
			pos++;
			skipSpaces();
			if (s.charAt(pos) == ']')
			{
				pos++;
				return list;
			}
			while (true)
			{
				skipSpaces();
				list.add(value());
				skipSpaces();
				if (s.charAt(pos) == ',')
				{
					pos++;
					continue;
				}
				expect(']');
				return list;
			}
		}

		String string()
		{
			expect('"');
			StringBuilder sb = new StringBuilder();
			while (true)
			{
				char c = s.charAt(pos++);
				if (c == '"')
					return sb.toString();
				if (c == '\\')
				{
					char e = s.charAt(pos++);
					switch (e)
					{
						case 'n':
							sb.append('\n');
							break;
						case 'r':
							sb.append('\r');
							break;
						case 't':
							sb.append('\t');
							break;
						case 'b':
							sb.append('\b');
							break;
						case 'f':
							sb.append('\f');
							break;
						case 'u':
							sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
							pos += 4;
							break;
						default:
							sb.append(e);
					}
				}
				else
				{
					sb.append(c);
				}
			}
		}

		Object number()
		{
			int start = pos;
			while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0)
				pos++;
			String text = s.substring(start, pos);
			if (text.length() == 0)
				throw new IllegalArgumentException("Unexpected character at " + start);
			if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0)
				return Long.valueOf(text);
			return Double.valueOf(text);
		}

		void expect(char c)
		{
			if (pos >= s.length() || s.charAt(pos) != c)
				throw new IllegalArgumentException("Expected '" + c + "' at " + pos);
			pos++;
		}
	}
}
