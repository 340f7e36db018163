/*
 * Builds departures applets for stops near a centre. A StopDbFetcher hands the stops it finds
 * within the radius to a listener that collects them. Then each of the first blocksNumber times
 * STOPS_BY_BLOCK stops yields one applet per line stop the database lists for it.
 */
package fr.ixsator.android_v2.applet.geoloc;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.data.pttransit.PTTransitApplet;
import fr.ixsator.android_v2.map.geoloc.IPOIsFetcher;
import fr.ixsator.android_v2.map.geoloc.StopDbFetcher;
import fr.ixsator.android_v2.object.oLineStop;
import fr.ixsator.android_v2.object.oStop;

import java.util.ArrayList;
import java.util.List;

/**
 * One applet per line direction serving each of the nearest stops, STOPS_BY_BLOCK stops a block.
 */
public class PTTransitAppletsBuilder implements IAppletsBuilder {

	public static final int STOPS_BY_BLOCK = 2;

	@Override
	public List<IApplet> buildApplets(Context context, LatLng center, int radius, int blocksNumber) {
		final List<oStop> stops = new ArrayList<oStop>();
		StopDbFetcher fetcher = new StopDbFetcher(context);
		fetcher.addListener(new IPOIsFetcher.Listener<oStop>() {
			@Override
			public void onFetchedPOIs(List<oStop> pois) {
				stops.addAll(pois);
			}
		});
		// The loop below reads the list right after fetch returns, so only stops delivered to the
		// listener during fetch are used.
		fetcher.fetch(center, radius);

		List<IApplet> applets = new ArrayList<IApplet>();
		// The cut counts stops, not applets: with 2 blocks, up to 4 stops are used, and each adds
		// as many applets as it has line directions.
		for (int i = 0; i < stops.size() && i < blocksNumber * STOPS_BY_BLOCK; i++) {
			oStop stop = stops.get(i);
			for (oLineStop lineStop : G.app.getDB().getLineStopsForStop(stop.getId()))
				applets.add(new PTTransitApplet(stop.getId(), lineStop.getLineId(), lineStop.getDirection()));
		}
		return applets;
	}
}
