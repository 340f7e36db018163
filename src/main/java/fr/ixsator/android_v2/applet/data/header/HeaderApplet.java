/*
 * A header applet is keyed by its title resource, so two headers built from the same resource have
 * equal signatures.
 */
package fr.ixsator.android_v2.applet.data.header;

import fr.ixsator.android_v2.applet.data.BaseApplet;

/**
 * Title row of an applets section.
 */
public class HeaderApplet extends BaseApplet {

	public HeaderApplet(int titleResId) {
		super(Type.HEADER, new HeaderSignature(titleResId));
	}

	@Override
	public HeaderSignature getSignature() {
		return (HeaderSignature) super.getSignature();
	}
}
