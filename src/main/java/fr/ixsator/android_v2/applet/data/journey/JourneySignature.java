/*
 * Equality and hash come from the journey id alone, so two signatures for journey 5 are equal and
 * hash to 5. Only another JourneySignature can be equal to one.
 */
package fr.ixsator.android_v2.applet.data.journey;

import fr.ixsator.android_v2.applet.data.ISignature;

/**
 * A saved journey (origin and destination), by its id.
 */
public class JourneySignature implements ISignature {

	private final int journeyId;

	public JourneySignature(int journeyId) {
		this.journeyId = journeyId;
	}

	public int getJourneyId() {
		return journeyId;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof JourneySignature && ((JourneySignature) o).journeyId == journeyId;
	}

	@Override
	public int hashCode() {
		return journeyId;
	}

	@Override
	public String toString() {
		return "Journey[" + journeyId + "]";
	}
}
