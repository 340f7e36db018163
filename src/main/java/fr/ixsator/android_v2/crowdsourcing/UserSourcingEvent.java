package fr.ixsator.android_v2.crowdsourcing;

/**
 * Report made on this device (row of UserSourcing): its local id, the server id once accepted
 * (0 after a failed send, -1 when only saved), position, type and status.
 */
public class UserSourcingEvent {

	private final int eventId;
	private final int serverId;
	private final String latitude;
	private final String longitude;
	private final int eventTypeId;
	private final String creationDate;
	private final int statusId;

	public UserSourcingEvent(int eventId, int serverId, String latitude, String longitude, int eventTypeId, String creationDate, int statusId) {
		this.eventId = eventId;
		this.serverId = serverId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.eventTypeId = eventTypeId;
		this.creationDate = creationDate;
		this.statusId = statusId;
	}

	public int getEventId() {
		return eventId;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public int getEventTypeId() {
		return eventTypeId;
	}

	public CrowdSourcingEventType getEventType() {
		return CrowdSourcingEventType.fromId(eventTypeId);
	}

	public String getCreationDate() {
		return creationDate;
	}

	@Override
	public String toString() {
		return "UserSourcingEvent [eventId=" + eventId + ", serverId=" + serverId + ", latitude=" + latitude + ", longitude=" + longitude
				+ ", eventTypeId=" + eventTypeId + ", creationDate=" + creationDate + ", statusId=" + statusId + "]";
	}
}
