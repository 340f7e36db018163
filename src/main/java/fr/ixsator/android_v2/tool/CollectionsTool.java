package fr.ixsator.android_v2.tool;

import java.util.Collection;
import java.util.Iterator;

/**
 * Small helpers on collections.
 */
public class CollectionsTool
{
	/**
	 * Joins the items with the delimiter, e.g. ["12", "30"] and " - " give "12 - 30". A null or
	 * empty collection gives "".
	 */
	public static String collectionToDelimitedString(Collection<String> collection, String delimiter)
	{
		StringBuilder sb = new StringBuilder();
		if (collection != null)
		{
			Iterator<String> it = collection.iterator();
			while (it.hasNext())
			{
				sb.append(it.next());
				if (it.hasNext())
				{
					sb.append(delimiter);
				}
			}
		}
		return sb.toString();
	}
}
