package fr.ixsator.android_v2.tracking.manager;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oJourneyDetailedStep;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.util.List;

/**
 * Builds the turn-by-turn guidance of a tracked car section: the next manoeuvre after the current
 * step, its text for the map banner and for speech, and the broadcast to the map screen.
 */
public class GPSInformationBuilder {

	private static final String TAG = GPSInformationBuilder.class.getSimpleName();

	private static GPSInformationBuilder instance = null;

	private GPSInformationBuilder() {
	}

	public static synchronized GPSInformationBuilder getInstance() {
		if (instance == null) {
			instance = new GPSInformationBuilder();
		}
		return instance;
	}

	/**
	 * Step that follows the given one: the next step of its section, else the first step of the
	 * next section of the same journey. Null after the last step.
	 */
	public oJourneyDetailedStep getNextStep(oJourneyDetailedStep step, SmartmovesDB db) {
		if (step == null || db == null) {
			return null;
		}
		oJourneyDetailedStep next = stepAfter(db, step.getJourneyDetailedSectionId(), step.getId());
		if (next != null) {
			return next;
		}

		oJourneyDetailedSection section = (oJourneyDetailedSection) db.getJourneyDetailedSection(step.getJourneyDetailedSectionId());
		if (section == null) {
			return null;
		}
		Cursor cSections = db.getJourneysDetailedSectionByJourneyDetailed(section.getJourneyDetailedId());
		int nextSectionId = -1;
		if (cSections != null) {
			boolean found = false;
			if (cSections.moveToFirst()) {
				do {
					oJourneyDetailedSection s = db.buildJourneyDetailedSectionFromCursor(cSections);
					if (found) {
						nextSectionId = s.getId();
						break;
					}
					found = s.getId() == section.getId();
				} while (cSections.moveToNext());
			}
			cSections.close();
		}
		return nextSectionId < 0 ? null : stepAfter(db, nextSectionId, -1);
	}

	/**
	 * First step of the section after the step with id afterStepId (-1: the first step).
	 */
	private oJourneyDetailedStep stepAfter(SmartmovesDB db, int sectionId, int afterStepId) {
		oJourneyDetailedStep result = null;
		Cursor cSteps = db.getJourneysDetailedStepByJourneyDetailedSection(sectionId);
		if (cSteps != null) {
			boolean found = afterStepId < 0;
			if (cSteps.moveToFirst()) {
				do {
					oJourneyDetailedStep s = db.buildJourneyDetailedStepFromCursor(cSteps);
					if (found) {
						result = s;
						break;
					}
					found = s.getId() == afterStepId;
				} while (cSteps.moveToNext());
			}
			cSteps.close();
		}
		return result;
	}

	/**
	 * Text of a relative direction id (see DirectionType), e.g. "Tournez à gauche".
	 */
	public String chooseDirection(int directionValue, Context context) {
		DirectionType type = DirectionType.fromId(directionValue);
		int res = R.string.gps_direction_unknown;
		if (type != null) {
			switch (type) {
				case HARD_LEFT:
				case SHARP_LEFT:
					res = R.string.gps_direction_hard_left;
					break;
				case HARD_RIGHT:
				case SHARP_RIGHT:
					res = R.string.gps_direction_hard_right;
					break;
				case LEFT:
					res = R.string.gps_direction_left;
					break;
				case RIGHT:
					res = R.string.gps_direction_right;
					break;
				case LIGHT_LEFT:
					res = R.string.gps_direction_light_left;
					break;
				case LIGHT_RIGHT:
					res = R.string.gps_direction_light_right;
					break;
				case CONTINUE:
					res = R.string.gps_direction_continue;
					break;
			}
		}
		return context.getString(res);
	}

	/**
	 * Banner text: the manoeuvre and the street it leads to, e.g. "Tournez à gauche vers Rue X".
	 * The distance is shown apart by the map screen.
	 */
	public String buildMessage(oJourneyDetailedStep currentStep, oJourneyDetailedStep nextStep, String direction, int distance) {
		String message = direction;
		String name = streetName(nextStep);
		if (name != null) {
			message += " " + G.app.context.getString(R.string.tracking_navigation_speech_to) + " " + name;
		}
		return message;
	}

	/**
	 * Spoken text, with the distance first, e.g. "Dans 300 mètres, tournez à gauche vers Rue X".
	 */
	public String buildMessageToSpeech(oJourneyDetailedStep currentStep, oJourneyDetailedStep nextStep, int directionValue, int distance) {
		Context context = G.app.context;
		String message = context.getString(R.string.gps_speech_distance, distance) + " " + chooseDirection(directionValue, context).toLowerCase();
		String name = streetName(nextStep);
		if (name != null) {
			message += " " + context.getString(R.string.tracking_navigation_speech_to) + " " + name;
		}
		return message;
	}

	private String streetName(oJourneyDetailedStep step) {
		if (step != null && step.getStartName() != null && step.getStartName().length() > 0) {
			return step.getStartName();
		}
		return null;
	}

	/**
	 * Appends to stepList the ids of the steps that follow currentStep in its section while they
	 * only go straight on, so that the next real manoeuvre comes after the last id of the list.
	 */
	public List<Integer> createListOfStep(List<Integer> stepList, oJourneyDetailedStep currentStep) {
		SmartmovesDB db = G.app.getDB();
		oJourneyDetailedStep next = getNextStep(currentStep, db);
		while (next != null && next.getJourneyDetailedSectionId() == currentStep.getJourneyDetailedSectionId()
				&& next.getRelativeDirection() == DirectionType.CONTINUE.getId()) {
			stepList.add(next.getId());
			next = getNextStep(next, db);
		}
		return stepList;
	}

	/**
	 * Sum of the distances (metres) of the given steps; unknown ids count for nothing.
	 */
	public int calculSommeDistance(List<Integer> stepIds, SmartmovesDB db) {
		int sum = 0;
		for (Integer id : stepIds) {
			oJourneyDetailedStep step = (oJourneyDetailedStep) db.getJourneyDetailedStep(id.intValue());
			if (step != null) {
				sum += step.getDistance();
			}
		}
		return sum;
	}

	/**
	 * Broadcasts the guidance to GpsInformationReceiver (the journey map screen).
	 */
	public void sendMessageToMapActivity(int distance, String message, Context context, int currentStepId, int direction, int currentStepStartId) {
		Logger.getLogger().d(TAG, "guidance " + distance + " m, direction " + direction + ": " + message);
		Intent intent = new Intent(GpsInformationReceiver.ACTION_GPS_INFORMATION);
		intent.putExtra(GpsInformationReceiver.EXTRA_DISTANCE, distance);
		intent.putExtra(GpsInformationReceiver.EXTRA_MESSAGE, message);
		intent.putExtra(GpsInformationReceiver.EXTRA_DIRECTION, direction);
		intent.putExtra(GpsInformationReceiver.EXTRA_STEP_ID, currentStepId);
		intent.putExtra(GpsInformationReceiver.EXTRA_STEP_START_ID, currentStepStartId);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
