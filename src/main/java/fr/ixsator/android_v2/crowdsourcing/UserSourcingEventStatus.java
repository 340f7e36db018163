package fr.ixsator.android_v2.crowdsourcing;

/**
 * State of a report made on this device, stored as usersourcingstatusid: sent and accepted,
 * sending failed, or only saved for a later send.
 */
public enum UserSourcingEventStatus {

	SUBMITTED(1),
	NOT_SUBMITTED(2),
	SAVED(3);

	private final int id;

	UserSourcingEventStatus(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
