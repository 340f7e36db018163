package fr.ixsator.android_v2.applet.data;

import java.util.Map;

/**
 * One card of an applets panel: a type, the signature its data is fetched by, the data last
 * received and the state of that data.
 */
public interface IApplet {

	/**
	 * Applet kinds. The ids of the favourite kinds are the favourite type codes of the pinned
	 * favourites (oFavorite.getType): 8 bike station, 9 parking, 1001 journey, 1003 stop + line +
	 * direction.
	 */
	enum Type {
		HEADER(0), PTTRANSIT(1003), PARKING(9), BIKESTATION(8), JOURNEY(1001);

		private final int id;

		Type(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}

		/**
		 * The type of the given id, or null.
		 */
		public static Type fromId(int id) {
			for (Type type : values()) {
				if (type.id == id)
					return type;
			}
			return null;
		}
	}

	/**
	 * READY: data received; INVALID: the last fetch failed; REFRESHING: a fetch is running.
	 */
	enum DataStatus {
		READY, INVALID, REFRESHING
	}

	Type getType();

	ISignature getSignature();

	/**
	 * The data last received, null before the first answer.
	 */
	IAppletData getData();

	DataStatus getDataStatus();

	/**
	 * The position of the applet in its AppletsManager.
	 */
	int getPosition();

	/**
	 * Values attached by the panels (e.g. "panelSectionId", "panelSituation", "actionsSetKey").
	 */
	Map<String, Object> getCustomData();
}
