package fr.ixsator.android_v2.applet.data.bikestation;

import fr.ixsator.android_v2.applet.data.BaseApplet;

/**
 * Free bikes and free places of one bike-sharing station.
 */
public class BikeStationApplet extends BaseApplet {

	public BikeStationApplet(int bikeStationId) {
		super(Type.BIKESTATION, new BikeStationSignature(bikeStationId));
	}

	@Override
	public BikeStationSignature getSignature() {
		return (BikeStationSignature) super.getSignature();
	}
}
