/*
 * Keeps a lazily built, in-memory view of the lines the user has marked as favorites or has used,
 * drawn from the database's favorites and line history. buildHistoryCacheIfNeeded merges the
 * favorite lines and the best-rated history entries under the current scoping, transport and mode
 * filters. From them it derives a sorted list of lines and a list of transports, each holding its
 * own sorted lines. Every method that reads these results builds the cache first, while the filter
 * setters and registerLineNewUsage set historyCache to null so the next read rebuilds it.
 */
package fr.ixsator.android_v2.line;

import android.content.Context;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oFavoriteLine;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineHistoryEntry;
import fr.ixsator.android_v2.object.oTransport;
import fr.ixsator.android_v2.object.oTransportMode;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.NaturalOrderComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LinesHistoryManager {
	
	private static final String TAG = "LinesHistoryManager";
	
	
	private SmartmovesDB historyDao;
	
	/** Map of used line ids vs nbx usage */
	private Map<Integer, Integer> historyCache = null;
	private List<oLine> mostUsedLines = null;
	private List<oTransport> mostUsedTransports = null;
	
	/**
	 * Upper bound on the number of history entries fetched per build, read from a resource.
	 */
	private int maxEntries;
	
	/**
	 * These filters are applied to favorites in the build and passed to the history query; a null
	 * value turns a filter off.
	 */
	private Collection<Integer> scopingIds;
	private Collection<Integer> transportIds;
	private Collection<String> transportModes;
	
	public LinesHistoryManager(Context context) {
		maxEntries = G.app.context.getResources().getInteger(R.integer.line_history_max_entries);
		historyDao = G.app.getDB();
	}
	
	public void clearHistory() {
		historyDao.removeAllLineHistoryEntries();
		clearHistoryCache();
	}
	
	private void clearHistoryCache() {
		historyCache = null;
	}
	
	private void sortLinesList(List<oLine> lines) {
		// Sorts by usage count, highest first, then by natural order, so favorites
		// (Integer.MAX_VALUE) come before history lines (1). Every list sorted here holds only
		// lines that are in historyCache, so getLineUsageCount does not return null inside
		// compare.
		Collections.sort(lines, new NaturalOrderComparator<oLine>(true) {
			@Override
			public int compare(oLine l1, oLine l2) {
				int diff = -getLineUsageCount(l1).compareTo(getLineUsageCount(l2));
				if(diff == 0) {
					diff = super.compare(l1, l2);
				}
				return diff;
			}
		});
	}
	
	private void sortTransportsList(List<oTransport> transports) {
		Collections.sort(transports, new Comparator<oTransport>() {
			@Override
			public int compare(oTransport n1, oTransport n2) {
				// A null name compares as an empty string, so it sorts first.
				return ((n1.getName() != null ? n1.getName() : "")).compareTo(((n2.getName() != null ? n2.getName() : "")));
			}
		});
	}
	
	/**
	 * Records the line in the flat list, in the count map and in the group for its transport id,
	 * which later becomes that transport's lines.
	 */
	private void addLineInCache(oLine line, int count, Map<Integer, List<oLine>> transportsToLines) {
		mostUsedLines.add(line);
		historyCache.put(line.getId(), count);
		List<oLine> lines = transportsToLines.get(line.getTransportId());
		if(lines == null) {
			Integer transportId = line.getTransportId();
			lines = new ArrayList<oLine>();
			transportsToLines.put(transportId, lines);
		}
		lines.add(line);
	}
	
	private void buildHistoryCacheIfNeeded() {
		if(historyCache == null) {
			
			// historyCache is set before the sorts below, because those sorts call
			// getLineUsageCount, which would otherwise start a new build.
			historyCache = new HashMap<Integer, Integer>();
			mostUsedLines = new ArrayList<oLine>();
			mostUsedTransports = new ArrayList<oTransport>();
			Map<Integer, List<oLine>> transportsToLines = new HashMap<Integer, List<oLine>>();
			
			List<oLineHistoryEntry> bestRatedEntries =
					historyDao.getLineHistoryBestRatedEntries(maxEntries, scopingIds, transportIds, transportModes);
			
			// Mode names are turned into ids so that favorites can be matched on their mode id. A
			// name with no matching mode adds nothing, so if no name matches, the empty list
			// excludes every favorite.
			List<Integer> transportModesIds = null;
			if(transportModes != null) {
				transportModesIds = new ArrayList<Integer>();
                for(String transportMode : transportModes) {
					oTransportMode mode = (oTransportMode)historyDao.getTransportModeByName(transportMode);
                    if(mode != null)
					    transportModesIds.add(mode.getId());
                }
			}
			
			List<oFavoriteLine> favoriteLines = historyDao.getAllFavoritesLinesAsList();
			for(oFavoriteLine favoriteLine : favoriteLines) {
				oLine line = (oLine)historyDao.getLine(favoriteLine.getId());
				if(line != null) {
                        if((scopingIds == null || scopingIds.contains(line.getId())) &&
                                (transportIds == null || transportIds.contains(line.getTransportId())) &&
                                (transportModesIds == null || transportModesIds.contains(line.getTransportModeId()))) {
                            // Favorites get Integer.MAX_VALUE so that they sort ahead of any
                            // history line.
                            addLineInCache(line, Integer.MAX_VALUE, transportsToLines);
                        }
				}
			}
			
			for(oLineHistoryEntry entry : bestRatedEntries) {
				oLine line = (oLine)historyDao.getLine(entry.getLineId());
				// A favorite that is also in the history keeps its favorite count; history lines
				// are filtered by the query, not here.
				if(line != null && !historyCache.containsKey(line.getId())) {
					// Every history entry is stored with count 1, so lines from the history are
					// ordered among themselves only by natural order.
					addLineInCache(line, 1, transportsToLines);
				}
			}
			
			sortLinesList(mostUsedLines);
			
			// A transport that is not found in the database is left out together with its group of
			// lines.
			for(Map.Entry<Integer, List<oLine>> entry : transportsToLines.entrySet()) {
				oTransport transport = (oTransport) historyDao.getTransport(entry.getKey());
				if(transport != null) {
					transport.setLines(entry.getValue());
					sortLinesList((transport.getLines()));
					mostUsedTransports.add(transport);
				}
			}
			sortTransportsList(mostUsedTransports);
		}
	}
	
	public Integer getLineUsageCount(oLine line) {
		buildHistoryCacheIfNeeded();
		// Null means the line is neither a favorite nor in the fetched history under the current
		// filters.
		return historyCache.get(line.getId());
	}
	
	public int getPictureForUsedLine(oLine line) {
		// Returns the history drawable for a cached line, or -1 when the line has no count.
		if(getLineUsageCount(line) != null) {
			return R.drawable.misc_hour2;
		}
		
		return -1;
	}
			
	public int getPictureForUsedTransport(oTransport transport) {
		buildHistoryCacheIfNeeded();
		for(oTransport usedTransport : mostUsedTransports) {
			if(usedTransport.getId() == transport.getId()) {
				return R.drawable.misc_hour2;
			}
		}
		return -1;
	}
	
	public List<oLine> getMostUsedLines() {
		buildHistoryCacheIfNeeded();
		// Copies are returned so that callers cannot reorder or resize the cached lists.
		return new ArrayList<oLine>(mostUsedLines);
	}
	
	public List<oTransport> getMostUsedTransports() {
		buildHistoryCacheIfNeeded();
		return new ArrayList<oTransport>(mostUsedTransports);
	}
	
	/**
	 * Moves every line that has a usage count to the front, sorted as in sortLinesList, and keeps
	 * the others in their order. The loop walks a copy and removes from the original at index i,
	 * which grows only when an item stays: for [A, B, C] with only B used, A stays (i becomes 1),
	 * B is removed at index 1 and C stays, giving [B, A, C]. An item that is not an oLine throws,
	 * and the exception is logged and rethrown.
	 */
	@SuppressWarnings("unchecked")
	public void reorderLinesListWithBestEntriesAtFirst(List lines) {
		try {
			buildHistoryCacheIfNeeded();
			List<oLine> bestLines = new ArrayList<oLine>();
			int i = 0;
			for(Object item : new ArrayList<Object>(lines)) {
				oLine line = (oLine)item;
				Integer count = getLineUsageCount(line);
				if(count != null) {
					bestLines.add((oLine)lines.remove(i));
				} else {
					i++;
				}
			}
			if(!bestLines.isEmpty()) {
				sortLinesList(bestLines);
				lines.addAll(0, bestLines);
			}
		}
		catch(RuntimeException e) {
			Logger.getLogger().e(TAG, "Exception", e);
			throw e;
		}
	}
	
	/** Registers a new usage of the line with the given id. */
	public void registerLineNewUsage(int id) {
		// Adds one to the count and refreshes the timestamp of an existing entry, or inserts a new
		// entry with count 1. An update touching other than exactly one row, or an insert
		// returning -1, throws an exception that is logged and rethrown. The cache is cleared only
		// after a successful write.
		try {
			Date now = new Date();
			long test;
			oLineHistoryEntry entry = (oLineHistoryEntry)historyDao.getLineHistoryEntry(id);
			if(entry != null) {
				entry.setCount(entry.getCount() + 1);
				entry.setTimestamp(now.getTime());
				int updatedRows = historyDao.updateLineHistoryEntry(entry, entry.getId());
				
				if(updatedRows != 1) {
					throw new RuntimeException("Update failure ("+updatedRows+") for Line entry : "+entry);
				}
			} else {
				oLineHistoryEntry newEntry = new oLineHistoryEntry();
				newEntry.setLineId(id);
				newEntry.setCount(1);
				newEntry.setTimestamp(now.getTime());
				test = historyDao.insertLineHistoryEntry(newEntry);
				
				if(test == -1) {
					throw new RuntimeException("Insertion failure for Line entry : "+(newEntry));
				}
			}
			clearHistoryCache();
		}
		catch(RuntimeException e) {
			Logger.getLogger().e(TAG, "Exception", e);
			throw e;
		}
	}
	
	public void setTransportIds(int[] transportIds) {
		Collection<Integer> ids = new ArrayList<Integer>(transportIds.length);
		for (int transportId : transportIds)
			ids.add(transportId);
		setTransportIds(ids);
	}
	
	/**
	 * Each filter setter clears the cache so the next read rebuilds it under the new filter.
	 */
	public void setTransportIds(Collection<Integer> networkIds) {
		this.transportIds = networkIds;
		clearHistoryCache();
	}
	
	public void setScopingIds(Collection<Integer> scopingIds) {
		this.scopingIds = scopingIds;
		clearHistoryCache();
	}
	
	public void setTransportModes(Collection<String> transportModes) {
		this.transportModes = transportModes;
		clearHistoryCache();
	}
}
