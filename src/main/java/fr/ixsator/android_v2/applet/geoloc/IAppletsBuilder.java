package fr.ixsator.android_v2.applet.geoloc;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import fr.ixsator.android_v2.applet.data.IApplet;

import java.util.List;

/**
 * Builds the applets of one kind of point around a centre, nearest first.
 */
public interface IAppletsBuilder {

	/**
	 * @param radius       search radius, metres
	 * @param blocksNumber how many blocks of points to give (each builder knows its block size)
	 */
	List<IApplet> buildApplets(Context context, LatLng center, int radius, int blocksNumber);
}
