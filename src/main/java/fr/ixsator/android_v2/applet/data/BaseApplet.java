/*
 * Holds the per-applet state behind the IApplet getters. The type and signature are fixed at
 * construction, while the data, status, position and last request time change through public
 * setters. A new applet reads as INVALID with position -1, no data and a request time of 0 until
 * those setters are called.
 */
package fr.ixsator.android_v2.applet.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Common state of the applets; AppletsManager sets the status, data, position and request time.
 */
public abstract class BaseApplet implements IApplet {

	private final Type type;
	private final ISignature signature;
	private IAppletData data;
	/**
	 * Starts as INVALID, so an applet that has never been fetched reads the same as one whose
	 * fetch failed.
	 */
	private DataStatus dataStatus = DataStatus.INVALID;
	private int position = -1;
	private long lastRequestTimestamp;
	/**
	 * getCustomData returns this same map instance, so entries that callers put in stay on the
	 * applet.
	 */
	private final Map<String, Object> customData = new HashMap<String, Object>();

	protected BaseApplet(Type type, ISignature signature) {
		this.type = type;
		this.signature = signature;
	}

	@Override
	public Type getType() {
		return type;
	}

	@Override
	public ISignature getSignature() {
		return signature;
	}

	@Override
	public IAppletData getData() {
		return data;
	}

	public void setData(IAppletData data) {
		this.data = data;
	}

	@Override
	public DataStatus getDataStatus() {
		return dataStatus;
	}

	public void setDataStatus(DataStatus dataStatus) {
		this.dataStatus = dataStatus;
	}

	@Override
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public long getLastRequestTimestamp() {
		return lastRequestTimestamp;
	}

	public void updateLastRequestTimesamp() {
		lastRequestTimestamp = System.currentTimeMillis();
	}

	@Override
	public Map<String, Object> getCustomData() {
		return customData;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + signature + ")";
	}
}
