package fr.ixsator.android_v2.tool;

import java.util.Comparator;

/**
 * Compares the text forms (toString) of two objects in natural order: runs of digits compare by
 * value, so "2" comes before "10" and "C2" before "C10". Other characters compare one by one,
 * ignoring case when asked. Null objects come first.
 */
public class NaturalOrderComparator<T> implements Comparator<T>
{
	private final boolean ignoreCase;

	public NaturalOrderComparator(boolean ignoreCase)
	{
		this.ignoreCase = ignoreCase;
	}

	@Override
	public int compare(T o1, T o2)
	{
		if (o1 == null || o2 == null)
		{
			return (o1 == null ? 0 : 1) - (o2 == null ? 0 : 1);
		}
		return compareStrings(o1.toString(), o2.toString());
	}

	int compareStrings(String a, String b)
	{
		int ia = 0;
		int ib = 0;
		while (ia < a.length() && ib < b.length())
		{
			char ca = a.charAt(ia);
			char cb = b.charAt(ib);
			if (Character.isDigit(ca) && Character.isDigit(cb))
			{
				int ea = endOfDigits(a, ia);
				int eb = endOfDigits(b, ib);
				int result = compareNumbers(a.substring(ia, ea), b.substring(ib, eb));
				if (result != 0)
				{
					return result;
				}
				ia = ea;
				ib = eb;
			}
			else
			{
				if (ignoreCase)
				{
					ca = Character.toLowerCase(ca);
					cb = Character.toLowerCase(cb);
				}
				if (ca != cb)
				{
					return ca - cb;
				}
				ia++;
				ib++;
			}
		}
		return (a.length() - ia) - (b.length() - ib);
	}

	private static int endOfDigits(String s, int start)
	{
		int end = start;
		while (end < s.length() && Character.isDigit(s.charAt(end)))
		{
			end++;
		}
		return end;
	}

	/** Compares two digit runs by value, then the one with fewer leading zeros first. */
	private static int compareNumbers(String a, String b)
	{
		String ta = stripZeros(a);
		String tb = stripZeros(b);
		if (ta.length() != tb.length())
		{
			return ta.length() - tb.length();
		}
		int result = ta.compareTo(tb);
		if (result != 0)
		{
			return result;
		}
		return a.length() - b.length();
	}

	private static String stripZeros(String s)
	{
		int i = 0;
		while (i < s.length() - 1 && s.charAt(i) == '0')
		{
			i++;
		}
		return s.substring(i);
	}
}
