package fr.ixsator.android_v2.tracking.manager;

/**
 * Screen told when a road disruption event was recorded for the tracked journey (fed by
 * DisruptionEventReceiver).
 */
public interface DisruptionEventMapManager {

	void displayEventInformationOnMap(long disruptionEventId);
}
