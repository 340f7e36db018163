/*
 * Finds the parkings and park-and-rides nearest a centre and makes one applet for each. Places are
 * read from the database inside a latitude/longitude box sized by NearPOIsAppletsBuilder.spans.
 * Only those whose straight-line distance is within the radius are kept. They are then sorted
 * nearest first and cut to blocksNumber times PARKINGS_BY_BLOCK.
 */
package fr.ixsator.android_v2.applet.geoloc;

import android.content.Context;
import android.database.Cursor;

import com.google.android.gms.maps.model.LatLng;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.data.parking.ParkingApplet;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One applet per nearest parking or park-and-ride, PARKINGS_BY_BLOCK a block.
 */
public class ParkingAppletsBuilder implements IAppletsBuilder {

	public static final int PARKINGS_BY_BLOCK = 1;

	@Override
	public List<IApplet> buildApplets(Context context, LatLng center, int radius, int blocksNumber) {
		SmartmovesDB db = G.app.getDB();
		// Both category ids go to the query as one comma-separated list, so parking and
		// park-and-ride places come back from the same call.
		String categories = context.getResources().getInteger(R.integer.category_place_parking) + ","
				+ context.getResources().getInteger(R.integer.category_place_parkandride);
		double[] spans = NearPOIsAppletsBuilder.spans(center, radius);
		// The box only narrows the query: its corners lie up to about 1.41 times the radius away,
		// so each row is checked again below.
		Cursor cursor = db.getParkingAvailabilitiesAndPlaces(categories, null, center.latitude - spans[0], center.latitude + spans[0],
				center.longitude - spans[1], center.longitude + spans[1]);

		List<oParking> parkings = new ArrayList<oParking>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				oParking parking = db.buildParkingFromCursor(cursor);
				int distance = NearPOIsAppletsBuilder.distance(center, parking.getLatitude(), parking.getLongitude());
				// Places with missing coordinates get Integer.MAX_VALUE from distance and fail
				// this test, so every kept distance lies between 0 and the radius.
				if (distance <= radius) {
					parking.setDistance(distance);
					parkings.add(parking);
				}
			}
			cursor.close();
		}
		Collections.sort(parkings, new Comparator<oParking>() {
			@Override
			public int compare(oParking lhs, oParking rhs) {
				// Kept distances are at most the radius, so this difference orders the places
				// nearest first; equal distances keep their query order because the sort is
				// stable.
				return lhs.getDistance() - rhs.getDistance();
			}
		});

		List<IApplet> applets = new ArrayList<IApplet>();
		for (int i = 0; i < parkings.size() && i < blocksNumber * PARKINGS_BY_BLOCK; i++)
			applets.add(new ParkingApplet(parkings.get(i).getId()));
		return applets;
	}
}
