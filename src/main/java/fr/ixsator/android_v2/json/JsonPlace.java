package fr.ixsator.android_v2.json;

/**
 * Payload sent by MemberSynchronize to add (add = 1) or remove (add = 0) a favourite place (also parkings and bike stations) on the
 * member's server account. Field names are the JSON keys.
 */
public class JsonPlace {

	private int placeId;
	private int placeServerId;
	private int add;

	public int getPlaceId() {
		return placeId;
	}

	public void setPlaceId(int placeId) {
		this.placeId = placeId;
	}

	public int getPlaceServerId() {
		return placeServerId;
	}

	public void setPlaceServerId(int placeServerId) {
		this.placeServerId = placeServerId;
	}

	public int getAdd() {
		return add;
	}

	public void setAdd(int add) {
		this.add = add;
	}
}
