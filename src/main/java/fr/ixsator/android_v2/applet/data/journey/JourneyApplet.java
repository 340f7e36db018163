package fr.ixsator.android_v2.applet.data.journey;

import fr.ixsator.android_v2.applet.data.BaseApplet;

/**
 * A favourite journey, opened in the journey form when clicked.
 */
public class JourneyApplet extends BaseApplet {

	public JourneyApplet(int journeyId) {
		super(Type.JOURNEY, new JourneySignature(journeyId));
	}

	@Override
	public JourneySignature getSignature() {
		return (JourneySignature) super.getSignature();
	}
}
