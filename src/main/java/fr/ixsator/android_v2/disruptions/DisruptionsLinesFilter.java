package fr.ixsator.android_v2.disruptions;

import android.content.Context;

import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.tool.Tools;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps out of the disruption screens the lines whose network or transport the project hides.
 * The hidden ids are read once and kept until clearCache.
 */
public class DisruptionsLinesFilter {

	private static final String TAG = DisruptionsLinesFilter.class.getSimpleName();

	private final Context context;
	private Collection<Integer> hiddenNetworksIds = null;
	private Collection<Integer> hiddenTransportsIds = null;

	public DisruptionsLinesFilter(Context context) {
		this.context = context;
	}

	public void clearCache() {
		hiddenNetworksIds = null;
		hiddenTransportsIds = null;
	}

	/**
	 * Removes the hidden lines from the given list itself.
	 */
	public void filterLines(List<oLine> lines) {
		if (lines == null) {
			return;
		}
		if (hiddenNetworksIds == null) {
			hiddenNetworksIds = Tools.getHiddenNetworksIds(context);
		}
		if (hiddenTransportsIds == null) {
			hiddenTransportsIds = Tools.getHiddenTransportsIds(context);
		}

		Iterator<oLine> iterator = lines.iterator();
		while (iterator.hasNext()) {
			oLine line = iterator.next();
			if (hiddenNetworksIds.contains(line.getNetworkId()) || hiddenTransportsIds.contains(line.getTransportId())) {
				Logger.getLogger().d(TAG, "Filtering line: " + line.getId());
				iterator.remove();
			}
		}
	}
}
