/*
 * Holds, in final fields, a header signature, the request time it answers and the title text that
 * HeaderDataProvider resolved from the title resource.
 */
package fr.ixsator.android_v2.applet.data.header;

import fr.ixsator.android_v2.applet.data.IAppletData;

/**
 * The text of a section title.
 */
public class HeaderData implements IAppletData {

	private final HeaderSignature signature;
	private final long requestTimestamp;
	private final String title;

	public HeaderData(HeaderSignature signature, long requestTimestamp, String title) {
		this.signature = signature;
		this.requestTimestamp = requestTimestamp;
		this.title = title;
	}

	@Override
	public HeaderSignature getSignature() {
		return signature;
	}

	@Override
	public long getRequestTimesamp() {
		return requestTimestamp;
	}

	public String getTitle() {
		return title;
	}
}
