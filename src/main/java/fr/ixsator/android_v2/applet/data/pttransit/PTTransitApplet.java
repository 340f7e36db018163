package fr.ixsator.android_v2.applet.data.pttransit;

import fr.ixsator.android_v2.applet.data.BaseApplet;

/**
 * Next departures of one line direction at one stop.
 */
public class PTTransitApplet extends BaseApplet {

	public PTTransitApplet(int stopId, int lineId, int direction) {
		super(Type.PTTRANSIT, new PTTransitSignature(stopId, lineId, direction));
	}

	@Override
	public PTTransitSignature getSignature() {
		return (PTTransitSignature) super.getSignature();
	}
}
