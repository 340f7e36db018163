package fr.ixsator.android_v2.settings;

/**
 * Transport modes offered in the filters. The mode name is the TransportMode name in the network
 * database ("CAR" is the coach, "VOITURE" the private car, "TAD" transport on demand) and makes
 * the filter settings keys.
 */
public enum TransportMode {

	MODE_BUS("BUS"),
	MODE_METRO("METRO"),
	MODE_TRAM("TRAM"),
	MODE_VELOV("VELOV"),
	MODE_TER("TER"),
	MODE_VELO("VELO"),
	MODE_CAR("VOITURE"),
	MODE_TGV("TGV"),
	MODE_BOAT("BOAT"),
	MODE_COACH("CAR"),
	MODE_TRAIN("TRAIN"),
	MODE_TOD("TAD"),
	MODE_FUNICULAIRE("FUNICULAIRE");

	private final String modeName;

	TransportMode(String modeName) {
		this.modeName = modeName;
	}

	public String getModeName() {
		return modeName;
	}
}
