package fr.ixsator.android_v2.applet.geoloc;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers, around a centre, the applets of the registered builders (in their registration
 * order) and hands them to its delegate. The number of blocks of points asked from each builder
 * starts at 1 and can be raised up to MAX_BLOCKS_NUMBER ("see more"). Runs on the calling thread.
 */
public class NearPOIsAppletsBuilder {

	private static final String TAG = NearPOIsAppletsBuilder.class.getSimpleName();

	/** Search radius around the centre, metres. */
	public static final int RADIUS = 1000;
	public static final int MAX_BLOCKS_NUMBER = 3;

	public interface Delegate {
		void onPOIsAppletsReady(NearPOIsAppletsBuilder builder, List<IApplet> applets);
	}

	private final Context context;
	private final Delegate delegate;
	private final List<IAppletsBuilder> builders = new ArrayList<IAppletsBuilder>();
	private LatLng fetchCenter;
	private int blocksNumber = 1;

	public NearPOIsAppletsBuilder(Context context, Delegate delegate) {
		this.context = context;
		this.delegate = delegate;
	}

	public void registerBuilder(IAppletsBuilder builder) {
		builders.add(builder);
	}

	public void setFetchCenter(LatLng center) {
		this.fetchCenter = center;
	}

	public void incAppletsBlocksNumber() {
		if (blocksNumber < MAX_BLOCKS_NUMBER)
			blocksNumber++;
	}

	public boolean isMaxBlocksNumberReached() {
		return blocksNumber >= MAX_BLOCKS_NUMBER;
	}

	/**
	 * Builds the applets around the fetch centre (none when no centre is set) and gives them to
	 * the delegate.
	 */
	public void fetchPOIs() {
		List<IApplet> applets = new ArrayList<IApplet>();
		if (fetchCenter != null) {
			for (IAppletsBuilder builder : builders) {
				applets.addAll(builder.buildApplets(context, fetchCenter, RADIUS, blocksNumber));
			}
		}
		Logger.getLogger().d(TAG, applets.size() + " applet(s) around " + fetchCenter + " (" + blocksNumber + " block(s))");
		delegate.onPOIsAppletsReady(this, applets);
	}

	/**
	 * Straight-line distance in metres from the centre to a point given as text coordinates;
	 * Integer.MAX_VALUE when they are missing.
	 */
	static int distance(LatLng center, String latitude, String longitude) {
		if (latitude == null || longitude == null || latitude.length() == 0 || longitude.length() == 0)
			return Integer.MAX_VALUE;
		float[] results = new float[1];
		Location.distanceBetween(center.latitude, center.longitude, Double.parseDouble(latitude), Double.parseDouble(longitude), results);
		return (int) results[0];
	}

	/**
	 * Degrees of latitude and longitude spanned by radius metres around the centre.
	 */
	static double[] spans(LatLng center, int radius) {
		double latSpan = radius / 111320.0;
		double longSpan = radius / (111320.0 * Math.cos(Math.toRadians(center.latitude)));
		return new double[] { latSpan, longSpan };
	}
}
