package fr.ixsator.android_v2.tracking.manager;

/**
 * Screen that shows the turn-by-turn guidance of a tracked car section (fed by
 * GpsInformationReceiver).
 */
public interface GpsInformationMapManager {

	/**
	 * @param distance  metres to the next manoeuvre
	 * @param direction relative direction id of the next manoeuvre (see DirectionType)
	 */
	void displayGpsInformationOnMap(int distance, String message, int direction, int currentStepId, int currentStepStartId);
}
