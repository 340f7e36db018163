/*
 * Equality and hash come from the title resource id alone, so two signatures built from the same
 * resource are equal and share one map entry.
 */
package fr.ixsator.android_v2.applet.data.header;

import fr.ixsator.android_v2.applet.data.ISignature;

/**
 * A section title, by its string resource.
 */
public class HeaderSignature implements ISignature {

	private final int titleResId;

	public HeaderSignature(int titleResId) {
		this.titleResId = titleResId;
	}

	public int getTitleResId() {
		return titleResId;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof HeaderSignature && ((HeaderSignature) o).titleResId == titleResId;
	}

	@Override
	public int hashCode() {
		return titleResId;
	}

	@Override
	public String toString() {
		return "Header[" + titleResId + "]";
	}
}
