/*
 * Journey helpers: a warning dialog for journeys whose start and arrival are the same place, and a
 * test of whether a line is a train. Which dialog class is used depends on a project boolean
 * resource, and the train test reads the section's transport mode when one is given, otherwise the
 * line's mode from the database.
 */
package fr.ixsator.android_v2.journey;

import android.content.Context;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.dialog.DialogUpdate;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oTransportMode;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

public class JourneyTools {

    public static void warnSameStartEndIfNeeded(final Context context, oJourney journey) {

        if (journey.areStartArrivalTheSame()) {
            warnSameStartEnd(context, journey);
        }
    }

    public static void warnSameStartEnd(final Context context, oJourney journey) {

        if (context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)) {
            DialogUpdate du = new DialogUpdate(context, R.string.journey_same_start_end_dialog_title, R.string.journey_same_start_end_dialog_text, 0, R.string.dialog_popup_ok);
            du.show();
        } else {

            // The OK button is given a null listener, so no code runs when it is tapped.
            new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.journey_same_start_end_dialog_title).setMessage(R.string.journey_same_start_end_dialog_text)
                    .setPositiveButton(R.string.Ok, null).show();
        }
    }

    public static boolean isTrainLine(SmartmovesDB db, oLine line) {
        // With no section given, the decision falls back to the line's transport mode read from
        // the database.
        return isTrainLine(db, line, null);
    }

    public static boolean isTrainLine(SmartmovesDB db, oLine line, final oJourneyDetailedSection section) {

        boolean isTrain = false;

        // A null line is never a train, even when the section's mode is TRAIN.
        if (line != null) {
            // When the section has a mode, that mode alone decides, ignoring case: TRAIN,
            // RAPID_TRANSIT, LOCAL_TRAIN, HST or LONG_DISTANCE_TRAIN. Example: a section with mode
            // "local_train" returns true without reading the database.
            if (section != null && section.getTransportMode() != null) {
                if (section.getTransportMode().compareToIgnoreCase("TRAIN") == 0 || section.getTransportMode().compareToIgnoreCase("RAPID_TRANSIT") == 0 || section.getTransportMode().compareToIgnoreCase(
                        "LOCAL_TRAIN") == 0 || section.getTransportMode().compareToIgnoreCase("HST") == 0 || section.getTransportMode().compareToIgnoreCase("LONG_DISTANCE_TRAIN") == 0) {
                    isTrain = true;
                }
            } else {
                // The database mode name is checked against a different list, TRAIN, TGV or TER,
                // ignoring case; the mode returned for the line's id must not be null.
                oTransportMode trmode = (oTransportMode) db.getTransportMode(line.getTransportModeId());
                if (trmode.getName().compareToIgnoreCase("TRAIN") == 0 || trmode.getName().compareToIgnoreCase("TGV") == 0 || trmode.getName().compareToIgnoreCase("TER") == 0) {
                    isTrain = true;
                }
            }
        }

        return isTrain;
    }
}
