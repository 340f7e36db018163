package fr.ixsator.android_v2.api;

/**
 * An item of a search result list, sorted by its order then by its value.
 *
 * @param <K> type of the sort order
 * @param <V> type of the value compared with the search text
 */
public interface ISortable<K, V>
{
	void setOrder(K order);

	K getOrder();

	V getOrderValue();
}
