package fr.ixsator.android_v2.tracking;

import fr.ixsator.android_v2.R;

/**
 * Road events met while a car journey is tracked, with the texts of their notification and the
 * problem type handed to TrackingAlertDialogActivity.
 */
public enum RoadTrackingEventType {

	CAR_TRIP_IN_LATE_NOTIFICATION(12, R.string.tracking_road_late_title, R.string.tracking_road_late_ticker, R.string.tracking_road_late_message),
	DISRUPTION_ON_TRIP_NOTIFICATION(13, R.string.tracking_road_disruption_title, R.string.tracking_road_disruption_ticker, R.string.tracking_road_disruption_detected_message);

	private final int problemType;
	private final int title;
	private final int ticker;
	private final int message;

	RoadTrackingEventType(int problemType, int title, int ticker, int message) {
		this.problemType = problemType;
		this.title = title;
		this.ticker = ticker;
		this.message = message;
	}

	public int getProblemTypeRoadTrackingEvent() {
		return problemType;
	}

	public int getTitleRoadTrackingEvent() {
		return title;
	}

	public int getTickerRoadTrackingEvent() {
		return ticker;
	}

	public int getMessageRoadTrackingEvent() {
		return message;
	}
}
