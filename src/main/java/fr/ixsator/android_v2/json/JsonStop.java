package fr.ixsator.android_v2.json;

/**
 * Payload sent by MemberSynchronize to add (add = 1) or remove (add = 0) a favourite stop on the
 * member's server account. Field names are the JSON keys.
 */
public class JsonStop {

	private int stopId;
	private int stopServerId;
	private int add;

	public int getStopId() {
		return stopId;
	}

	public void setStopId(int stopId) {
		this.stopId = stopId;
	}

	public int getStopServerId() {
		return stopServerId;
	}

	public void setStopServerId(int stopServerId) {
		this.stopServerId = stopServerId;
	}

	public int getAdd() {
		return add;
	}

	public void setAdd(int add) {
		this.add = add;
	}
}
