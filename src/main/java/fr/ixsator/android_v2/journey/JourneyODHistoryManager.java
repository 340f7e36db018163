package fr.ixsator.android_v2.journey;

import android.content.Context;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oODHistoryEntry;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Origins and destinations the user chose before (table ODHistory), offered first when a point
 * is searched. Entries are keyed by trip point type and id (stops by logical id, type 6; streets
 * also by number). The user's home and work, when set, come before them. The list is cached and
 * rebuilt after each new usage.
 */
public class JourneyODHistoryManager {

	private static final String TAG = "JourneyODHistoryManager";

	private static final int TYPE_STOP = 1;
	private static final int TYPE_STREET = 3;
	private static final int TYPE_LOGICAL_STOP = 6;

	private final SmartmovesDB historyDao;
	private final int maxEntries;
	private final int preferredType;
	private final int excludedId;
	private final int excludedType;
	private final Collection<Integer> scopingCityIds;
	private boolean physicalStops = false;

	/** Usage rank by point key (0 = most used), null until built. */
	private Map<String, Integer> historyCache = null;
	private List<ITripPoint> mostUsedODs = null;

	/**
	 * @param preferredType  trip point type whose entries come first (stops: 1 or 6; 0 for none);
	 *                       with 1 (physical stops) stops are offered as physical stops (oStop)
	 * @param excludedId     id of a point never offered, e.g. the other end of the journey (0 for
	 *                       none)
	 * @param excludedType   type of that point
	 * @param scopingCityIds cities the offered points must lie in, null for all
	 */
	public JourneyODHistoryManager(Context context, int preferredType, int excludedId, int excludedType, Collection<Integer> scopingCityIds) {
		this.historyDao = G.app.getDB();
		this.maxEntries = context.getResources().getInteger(R.integer.od_history_max_entries);
		this.preferredType = preferredType;
		this.excludedId = excludedId;
		this.excludedType = excludedType;
		this.scopingCityIds = scopingCityIds;
		this.physicalStops = preferredType == TYPE_STOP;
	}

	/**
	 * With true, stops recorded by logical id are offered as one of their physical stops (oStop)
	 * instead of the logical stop.
	 */
	public void wantPhysicalStops(boolean physicalStops) {
		this.physicalStops = physicalStops;
		clearHistoryCache();
	}

	private void clearHistoryCache() {
		historyCache = null;
		mostUsedODs = null;
	}

	private static boolean isStopType(int type) {
		return type == TYPE_STOP || type == TYPE_LOGICAL_STOP;
	}

	/**
	 * Key of a point; physical stops are keyed by their logical stop, as the history records them.
	 */
	private static String getKey(ITripPoint point) {
		if (point instanceof oStop) {
			return TYPE_LOGICAL_STOP + ":" + ((oStop) point).getLogicalId();
		}
		return getKey(point.getType(), point.getId());
	}

	private static String getKey(int type, int id) {
		return type + ":" + id;
	}

	private boolean isExcluded(ITripPoint point) {
		if (excludedId == 0 && excludedType == 0) {
			return false;
		}
		if (point.getId() == excludedId && point.getType() == excludedType) {
			return true;
		}
		return point instanceof oStop && excludedType == TYPE_LOGICAL_STOP && ((oStop) point).getLogicalId() == excludedId;
	}

	private boolean isInScope(ITripPoint point) {
		return scopingCityIds == null || !(point instanceof IMapProximityItem) || scopingCityIds.contains(((IMapProximityItem) point).getCityId());
	}

	private ITripPoint buildPoint(oODHistoryEntry entry) {
		Object item;
		if (entry.getOdType() == TYPE_LOGICAL_STOP && physicalStops) {
			item = historyDao.getStopByLogical(entry.getOdId());
		} else {
			item = historyDao.getITripPoint(entry.getOdType(), entry.getOdId());
		}
		if (item instanceof oStreet) {
			oStreet street = (oStreet) item;
			if (entry.getStreetNumber() > 0) {
				street.setNumber(String.valueOf(entry.getStreetNumber()));
			}
			if (entry.getLatitude() != null && entry.getLongitude() != null) {
				street.setLatitude(entry.getLatitude());
				street.setLongitude(entry.getLongitude());
			}
		}
		return item instanceof ITripPoint ? (ITripPoint) item : null;
	}

	private ITripPoint buildUserPlace(int type, int id, int number, String latitude, String longitude) {
		if (id <= 0) {
			return null;
		}
		oODHistoryEntry entry = new oODHistoryEntry();
		entry.setOdType(type > 0 ? type : TYPE_STREET);
		entry.setOdId(id);
		entry.setStreetNumber(number);
		entry.setLatitude(latitude);
		entry.setLongitude(longitude);
		return buildPoint(entry);
	}

	private void addInCache(ITripPoint point) {
		String key = getKey(point);
		// Two numbers of one street are offered each; the street's rank is its first entry.
		String offeredKey = point instanceof oStreet ? key + ":" + ((oStreet) point).getNumber() : key;
		if (!historyCache.containsKey(offeredKey) && !isExcluded(point) && isInScope(point)) {
			if (!historyCache.containsKey(key)) {
				historyCache.put(key, historyCache.size());
			}
			historyCache.put(offeredKey, historyCache.get(key));
			mostUsedODs.add(point);
		}
	}

	private void buildHistoryCacheIfNeeded() {
		if (historyCache != null) {
			return;
		}
		historyCache = new HashMap<String, Integer>();
		mostUsedODs = new ArrayList<ITripPoint>();

		oUser user = G.app.getUser_2();
		if (user != null) {
			ITripPoint home = buildUserPlace(user.getHomeType(), user.getStreetId(), user.getStreetNumber(), user.getHomeLat(), user.getHomeLng());
			if (home != null) {
				addInCache(home);
			}
			ITripPoint work = buildUserPlace(user.getWorkType(), user.getWorkStreetId(), user.getWorkStreetNumber(), user.getWorkLat(), user.getWorkLng());
			if (work != null) {
				addInCache(work);
			}
		}

		List<ITripPoint> preferred = new ArrayList<ITripPoint>();
		List<ITripPoint> others = new ArrayList<ITripPoint>();
		for (oODHistoryEntry entry : historyDao.getODHistoryBestRatedEntries(maxEntries)) {
			ITripPoint point = buildPoint(entry);
			if (point == null) {
				continue;
			}
			boolean isPreferred = preferredType > 0 && (entry.getOdType() == preferredType || (isStopType(preferredType) && isStopType(entry.getOdType())));
			(isPreferred ? preferred : others).add(point);
		}
		for (ITripPoint point : preferred) {
			addInCache(point);
		}
		for (ITripPoint point : others) {
			addInCache(point);
		}
	}

	/**
	 * Home, work, then the most used points (preferred type first), most used first.
	 */
	public List<ITripPoint> getMostUsedODs() {
		buildHistoryCacheIfNeeded();
		return new ArrayList<ITripPoint>(mostUsedODs);
	}

	private boolean isUserPlace(ITripPoint point, int type, int id) {
		return point != null && id > 0 && point.getId() == id && point.getType() == (type > 0 ? type : TYPE_STREET);
	}

	public boolean isHome(ITripPoint point) {
		oUser user = G.app.getUser_2();
		return user != null && isUserPlace(point, user.getHomeType(), user.getStreetId());
	}

	public boolean isWork(ITripPoint point) {
		oUser user = G.app.getUser_2();
		return user != null && isUserPlace(point, user.getWorkType(), user.getWorkStreetId());
	}

	/**
	 * Icon of a point offered by the history: its own icon for home and work, the history icon
	 * for a used point, -1 for a point never used.
	 */
	public int getPictureForUsedOD(ITripPoint point) {
		if (point == null) {
			return -1;
		}
		if (isHome(point) || isWork(point)) {
			return point.getRawIcon();
		}
		buildHistoryCacheIfNeeded();
		return historyCache.containsKey(getKey(point)) ? R.drawable.misc_hour2 : -1;
	}

	/**
	 * Moves the points found in the history to the head of the list, most used first; the others
	 * keep their order.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public void reorderODListWithBestEntriesAtFirst(List list) {
		buildHistoryCacheIfNeeded();
		List<Object> best = new ArrayList<Object>();
		List<Integer> ranks = new ArrayList<Integer>();
		int i = 0;
		while (i < list.size()) {
			Object item = list.get(i);
			Integer rank = item instanceof ITripPoint ? historyCache.get(getKey((ITripPoint) item)) : null;
			if (rank != null) {
				// Insert by rank so the head ends up sorted by usage.
				int pos = 0;
				while (pos < ranks.size() && ranks.get(pos) <= rank) {
					pos++;
				}
				ranks.add(pos, rank);
				best.add(pos, list.remove(i));
			} else {
				i++;
			}
		}
		list.addAll(0, best);
	}

	public void registerODnewUsage(int id, int type) {
		registerODnewUsage(id, type, 0, null, null);
	}

	/**
	 * Counts one more use of the point; a street is told apart by its number, and its position is
	 * kept.
	 */
	public void registerODnewUsage(int id, int type, int streetNumber, String latitude, String longitude) {
		try {
			long now = new Date().getTime();
			oODHistoryEntry entry = (oODHistoryEntry) historyDao.getODHistoryEntry(id, type, streetNumber);
			if (entry != null) {
				entry.setCount(entry.getCount() + 1);
				entry.setTimestamp(now);
				if (latitude != null && longitude != null) {
					entry.setLatitude(latitude);
					entry.setLongitude(longitude);
				}
				int updatedRows = historyDao.updateODHistoryEntry(entry, entry.getId());
				if (updatedRows != 1) {
					throw new RuntimeException("Update failure (" + updatedRows + ") for OD entry " + id + "/" + type);
				}
			} else {
				oODHistoryEntry newEntry = new oODHistoryEntry();
				newEntry.setOdId(id);
				newEntry.setOdType(type);
				newEntry.setStreetNumber(streetNumber);
				newEntry.setLatitude(latitude);
				newEntry.setLongitude(longitude);
				newEntry.setCount(1);
				newEntry.setTimestamp(now);
				if (historyDao.insertODHistoryEntry(newEntry) == -1) {
					throw new RuntimeException("Insertion failure for OD entry " + id + "/" + type);
				}
			}
			clearHistoryCache();
		} catch (RuntimeException e) {
			Logger.getLogger().e(TAG, "Exception", e);
			throw e;
		}
	}
}
