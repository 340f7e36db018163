package fr.ixsator.android_v2.json;

/**
 * Payload sent by MemberSynchronize to add (add = 1) or remove (add = 0) a favourite line on the
 * member's server account. Field names are the JSON keys.
 */
public class JsonLine {

	private int lineId;
	private int lineServerId;
	private int add;

	public int getLineId() {
		return lineId;
	}

	public void setLineId(int lineId) {
		this.lineId = lineId;
	}

	public int getLineServerId() {
		return lineServerId;
	}

	public void setLineServerId(int lineServerId) {
		this.lineServerId = lineServerId;
	}

	public int getAdd() {
		return add;
	}

	public void setAdd(int add) {
		this.add = add;
	}
}
