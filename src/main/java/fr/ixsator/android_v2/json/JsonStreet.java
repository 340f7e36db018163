package fr.ixsator.android_v2.json;

/**
 * Payload sent by MemberSynchronize to add (add = 1) or remove (add = 0) a favourite street on the
 * member's server account. Field names are the JSON keys.
 */
public class JsonStreet {

	private int roadId;
	private int roadServerId;
	private int add;
	private int number;
	private String latitude;
	private String longitude;

	public int getRoadId() {
		return roadId;
	}

	public void setRoadId(int roadId) {
		this.roadId = roadId;
	}

	public int getRoadServerId() {
		return roadServerId;
	}

	public void setRoadServerId(int roadServerId) {
		this.roadServerId = roadServerId;
	}

	public int getAdd() {
		return add;
	}

	public void setAdd(int add) {
		this.add = add;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
