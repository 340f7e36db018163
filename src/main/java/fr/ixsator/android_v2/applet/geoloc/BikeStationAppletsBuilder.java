/*
 * Finds the bike-sharing stations nearest a centre and makes one applet for each. Stations are
 * read from the database inside a latitude/longitude box sized by NearPOIsAppletsBuilder.spans.
 * Only those whose straight-line distance is within the radius are kept. They are then sorted
 * nearest first and cut to blocksNumber times STATIONS_BY_BLOCK.
 */
package fr.ixsator.android_v2.applet.geoloc;

import android.content.Context;
import android.database.Cursor;

import com.google.android.gms.maps.model.LatLng;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.data.bikestation.BikeStationApplet;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One applet per nearest bike-sharing station, STATIONS_BY_BLOCK a block.
 */
public class BikeStationAppletsBuilder implements IAppletsBuilder {

	public static final int STATIONS_BY_BLOCK = 1;

	@Override
	public List<IApplet> buildApplets(Context context, LatLng center, int radius, int blocksNumber) {
		SmartmovesDB db = G.app.getDB();
		String categories = String.valueOf(context.getResources().getInteger(R.integer.category_place_bikestation));
		double[] spans = NearPOIsAppletsBuilder.spans(center, radius);
		// The box only narrows the query: its corners lie up to about 1.41 times the radius from
		// the centre, so the exact distance test below is still needed.
		Cursor cursor = db.getBikeStationAvailabilitiesAndPlaces(categories, null, center.latitude - spans[0], center.latitude + spans[0],
				center.longitude - spans[1], center.longitude + spans[1]);

		List<oBikeStation> stations = new ArrayList<oBikeStation>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				oBikeStation station = db.buildBikeStationFromCursor(cursor);
				int distance = NearPOIsAppletsBuilder.distance(center, station.getLatitude(), station.getLongitude());
				// Stations with missing coordinates get Integer.MAX_VALUE from distance and are
				// dropped here, so every kept distance is at most the radius.
				if (distance <= radius) {
					station.setDistance(distance);
					stations.add(station);
				}
			}
			cursor.close();
		}
		Collections.sort(stations, new Comparator<oBikeStation>() {
			@Override
			public int compare(oBikeStation lhs, oBikeStation rhs) {
				return lhs.getDistance() - rhs.getDistance();
			}
		});

		List<IApplet> applets = new ArrayList<IApplet>();
		// With one station a block, blocksNumber 3 gives at most the three nearest stations, and
		// fewer when fewer lie within the radius.
		for (int i = 0; i < stations.size() && i < blocksNumber * STATIONS_BY_BLOCK; i++)
			applets.add(new BikeStationApplet(stations.get(i).getId()));
		return applets;
	}
}
