/*
 * Manages the tracking of one journey at a time. enableTracking clears any earlier tracking, marks
 * the journey and its detailed variant as tracked, stores a tracking row and starts location
 * simulation. disableTracking undoes those steps for one journey. All state lives in the app
 * database reached through G.app.getDB(), so the tracked flags on the journey objects and the
 * tracking rows are always updated together. The enablePersistentNotification overloads all end in
 * one method that builds an ongoing or one-shot notification with stop and go-to actions, and
 * askKeepTrackingEnabled asks the user whether to keep the current tracking.
 */
package fr.ixsator.android_v2.tracking;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.dialog.DialogYesNo;
import fr.ixsator.android_v2.journey.JourneyDetailedActivity;
import fr.ixsator.android_v2.journey.JourneyMapActivity;
import fr.ixsator.android_v2.json.JsonJourney;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oTracking;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.svc.ServiceFakeGPS;
import fr.ixsator.android_v2.svc.ServiceMain;
import fr.ixsator.android_v2.tool.NotificationTool;
import fr.ixsator.android_v2.tool.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Entry point for the tracking
 */
public class JourneyTracking {

	/**
	 * Enable the tracking for a journey or a journey detailed
	 *
	 * @param j
	 * @param jd
	 * @param trackingSuccess
	 * @param trackingError
	 * @return true if the tracking was activated and the journey involves car mode
	 */
	public static boolean enableTracking(oJourney j, oJourneyDetailed jd, Runnable trackingSuccess, Runnable trackingError) {
		// Stays false unless the journey has an id above 0; the value returned also depends on the
		// car-mode test at the end.
		boolean isTrackingActivated = false;

		//Define the journey to track
		oJourney journeyToTrack = j;
		oJourneyDetailed journeyDetailedToTrack = jd;
		// Both objects are required; if either is null nothing is changed, the error callback runs
		// and false is returned.
		if (journeyToTrack != null && journeyDetailedToTrack != null) {

			// -1 is passed as the id to spare, so every tracked journey whose id differs from -1
			// is disabled before the new one is set up.
			disableAllTracking(-1);//Disable previously generated tracking

			SmartmovesDB DB = G.app.getDB();

			//Remove previous tracking
			DB.removeAllTrackings();
			// Both tables are emptied before the insert below, so the new tracking does not sit
			// beside rows left from earlier journeys.
			DB.removeAllTrackingNotifications();

			// A journey id of 0 or less takes the error path; the earlier tracking removed above
			// is not restored in that case.
			if (journeyToTrack != null && journeyToTrack.getId() > 0) {
				isTrackingActivated = true;

				journeyToTrack.setIsTracked(true);
				DB.updateJourney(journeyToTrack, journeyToTrack.getId());

				journeyDetailedToTrack.setIsTracked(true);
				DB.updateJourneyDetailed(journeyDetailedToTrack, journeyDetailedToTrack.getId());

				//Insert tracking
				oTracking tracking = new oTracking();
				tracking.setJourneyId(journeyToTrack.getId());
				tracking.setJourneyDetailedId(journeyDetailedToTrack.getId());
				// The initial dates copy the detailed journey's departure and arrival as they are
				// when tracking starts; the four Last...Date fields start as empty strings and the
				// ended and pursued flags start false.
				tracking.setInitialDepartureDate(journeyDetailedToTrack.getDepartureDate());
				tracking.setInitialArrivalDate(journeyDetailedToTrack.getArrivalDate());
				tracking.setLastDepartureTooLateDate("");
				tracking.setLastArrivalTooLateDate("");
				tracking.setLastMissedConnectionDate("");
				tracking.setLastTooFarDate("");
				tracking.setIsEnded(false);
				tracking.setIsPursued(false);

				DB.insertTracking(tracking);

				//Enable location simulation
				ServiceFakeGPS.startJourneySimulation(journeyDetailedToTrack.getId());

				// The success callback runs only after the database updates and the simulation
				// start.
				if (trackingSuccess != null) {
					trackingSuccess.run();
				}
			} else {
				if (trackingError != null) {
					trackingError.run();
				}
			}

			// This lookup runs on both the success path and the id-error path; only the first
			// section row of the cursor is read, and the cursor is closed before the section's
			// flags are computed.
			final Cursor cur = G.app.getDB().getJourneysDetailedSectionByJourneyDetailed(journeyDetailedToTrack.getId());
			cur.moveToFirst();
			oJourneyDetailedSection jds = G.app.getDB().buildJourneyDetailedSectionFromCursor(cur);
			cur.close();
			jds.computeBoolean();
			// Example: with isOnlyCarMode false, isMonoMode false and isIncludingCarMode true, the
			// result equals isTrackingActivated; with isMonoMode true and isOnlyCarMode false, it
			// is false whatever happened above.
			return isTrackingActivated && (jds.isOnlyCarMode || (!jds.isMonoMode && jds.isIncludingCarMode));

		} else {
			if (trackingError != null) {
				trackingError.run();
			}
			return false;
		}
	}

	/**
	 * Disable the tracking for a journey
	 *
	 * @param j
	 * @param trackingSuccess
	 * @param trackingError
	 */
	public static void disableTracking(oJourney j, Runnable trackingSuccess, Runnable trackingError) {
		//Define the journey to track
		oJourney journeyToTrack = j;
		// A null journey only triggers the error callback; the database is left untouched.
		if (journeyToTrack == null) {
			if (trackingError != null) {
				trackingError.run();
			}
		} else {
			SmartmovesDB DB = G.app.getDB();
			if (journeyToTrack != null && journeyToTrack.getId() > 0) {
				//Desactivate previous journey detailed track
				final oJourneyDetailed previousJD = journeyToTrack.getJourneyDetailedTracked();
				if (previousJD != null) {
					previousJD.setIsTracked(false);
					DB.updateJourneyDetailed(previousJD, previousJD.getId());
					journeyToTrack.cleanJourneyDetailedTracked();
				}
				journeyToTrack.setIsTracked(false);
				journeyToTrack.cleanJourneyDetailedTracked();
				DB.updateJourney(journeyToTrack, journeyToTrack.getId());

				// Tracking rows are removed for this journey id only, unlike enableTracking, which
				// empties the whole table.
				DB.removeTrackingByJourneyId(journeyToTrack.getId());

				//Stop location simulation
				ServiceFakeGPS.stopJourneySimulation();

				if (trackingSuccess != null) {
					trackingSuccess.run();
				}
			} else {
				if (trackingError != null) {
					trackingError.run();
				}
			}
		}
	}

	/**
	 * Indicates if a journey is being tracked
	 *
	 * @param j
	 * @return
	 */
	@Deprecated
	public static boolean isTracked(oJourney j) {
		// Reads the flag from the stored favourite copy rather than from the object, and a missing
		// copy counts as not tracked; j must not be null.
		JsonJourney jj = G.app.getDB().getSynchronizeFavoritesJourney(j.getId(), 1);
		return jj != null && jj.isIsTracked();
	}

	/**
	 * Indicates if a journey detailed is being tracked
	 *
	 * @param jd
	 * @return
	 */
	public static boolean isTracked(oJourneyDetailed jd) {
		// Reads the flag held by the object itself, with no database access.
		return jd.isTracked();
	}

	/**
	 * Remove all tracking except for one journey
	 *
	 * @param exceptJourneyId
	 */
	public static void disableAllTracking(int exceptJourneyId) {
		//Remove all tracking
		for (final oJourney journeyToDisable : G.app.getDB().getAllJourneysTrackedAsList()) {
			// Null entries in the list are skipped.
			if (journeyToDisable != null) {
				if (journeyToDisable.getId() != exceptJourneyId) {
					// Each journey's own disableTracking is called with no callbacks, so failures
					// go unreported.
					journeyToDisable.disableTracking(null, null);
				}
			}
		}
	}

	/**
	 * Enable presistent notification for allow to have possibility to go to stop for member
	 *
	 * @param context
	 * @param journeyDetailed
	 */
	public static void enablePersistentNotification(Context context, oJourneyDetailed journeyDetailed) {
		// Defaults: the standard description, no sound, no vibration, not one-shot and the default
		// title.
		enablePersistentNotification(context, journeyDetailed,
				context.getString(R.string.journeydetailed_activity_tracking_enabled_description), false, false);
	}

	/**
	 * Vibration is requested but force is false, so the extra 500 ms vibration at the end never
	 * fires from this overload.
	 */
	public static void enablePersistentNotification(Context context, oJourneyDetailed journeyDetailed, boolean isOneShot) {
		enablePersistentNotification(context, journeyDetailed,
				context.getString(R.string.journeydetailed_activity_tracking_enabled_description), false, true, false, null, isOneShot, null);
	}

	/**
	 * The only overload that passes a caller-chosen force flag; with isOneShot and forceVibrate
	 * both true, the device also vibrates for 500 ms.
	 */
	public static void enablePersistentNotification(Context context, oJourneyDetailed journeyDetailed, boolean isOneShot, boolean forceVibrate, String name, String description) {
		enablePersistentNotification(context, journeyDetailed,
				description, false, true, forceVibrate, null, isOneShot, name);
	}

	public static void enablePersistentNotification(Context context, oJourneyDetailed journeyDetailed, boolean isOneShot, String name, String description) {
		enablePersistentNotification(context, journeyDetailed,
				description, false, true, false, null, isOneShot, name);
	}

	public static void enablePersistentNotification(Context context, oJourneyDetailed journeyDetailed, String message, boolean sound, boolean vibrate) {
		enablePersistentNotification(context, journeyDetailed, message, sound, vibrate, null);
	}

	public static void enablePersistentNotification(Context context, oJourneyDetailed journeyDetailed, String name, String description, boolean sound, boolean vibrate, Intent intentGoGo) {
		enablePersistentNotification(context, journeyDetailed, description, sound, vibrate, false, intentGoGo, false, name);
	}

	/**
	 * Enable presistent notification for allow to have possibility to go to stop for member
	 *
	 * @param context
	 * @param journeyDetailed
	 * @param message
	 * @param sound
	 * @param vibrate
	 */
    public static void enablePersistentNotification(Context context, oJourneyDetailed journeyDetailed, String message, boolean sound, boolean vibrate, Intent intentDetail) {
        enablePersistentNotification(context, journeyDetailed, message, sound, vibrate, false, intentDetail, false, null);
    }

	/**
	 * When intent is null, a default target is built: the map screen or the detailed screen,
	 * chosen by a resource flag. It carries a request-code extra and, when present, the detailed
	 * journey id. Both actions use PendingIntent.FLAG_CANCEL_CURRENT, so any matching pending
	 * intent already issued is replaced and picks up the current extras.
	 */
	@SuppressLint("NewApi")
	public static void enablePersistentNotification(Context context, oJourneyDetailed journeyDetailed, String description, boolean sound, boolean vibrate, boolean force, Intent intent, boolean isOneShot, String name) {
		NotificationTool notification = new NotificationTool(context);
		Intent gotoIntent = intent;
		if (gotoIntent == null) {
			if (context.getResources().getBoolean(R.bool.specific_project_tracking_notification_action_see_to_map)) {
				gotoIntent = Tools.createIntentByPackage(context, JourneyMapActivity.class);
			} else {
				gotoIntent = Tools.createIntentByPackage(context, JourneyDetailedActivity.class);
			}
			Bundle bundle = new Bundle();
			bundle.putInt("fr.ixsator.android_v2.app.Define.REQUEST_CODE", 20);

			if (journeyDetailed != null) {
				bundle.putInt("journeydetailed_id", journeyDetailed.getId());
			}
			gotoIntent.putExtras(bundle);
		}

		// A null name falls back to the standard "tracking enabled" string, used as both title and
		// ticker.
		if (name == null) {
			name = context.getString(R.string.journeydetailed_activity_tracking_enabled);
		}

		//Create intent
		final Intent dialogIntent = new Intent(context, TrackingDialogActivity.class);

		// The stop action opens TrackingDialogActivity, which asks the user to confirm before
		// anything is stopped.
		final NotificationTool.NotificationAction stopTracking = new NotificationTool.NotificationAction(R.drawable.tracking_stop, context.getString(R.string.tracking_stop), PendingIntent.getActivity(context, -1, dialogIntent, PendingIntent.FLAG_CANCEL_CURRENT));
		final NotificationTool.NotificationAction goTo = new NotificationTool.NotificationAction(R.drawable.tracking_go_to, context.getString(R.string.tracking_go_to), PendingIntent.getActivity(context, -1, gotoIntent, PendingIntent.FLAG_CANCEL_CURRENT));
		// Notification.InboxStyle needs API 16 or later, so older devices, and journeys with no
		// parent journey, get the notification without the expanded lines.
		if (Build.VERSION.SDK_INT > 15 && journeyDetailed != null && journeyDetailed.getJourney() != null) {
			final Notification.InboxStyle style = new Notification.InboxStyle();

			final oJourney journey = journeyDetailed.getJourney();
			final SimpleDateFormat sdfDateTime = new SimpleDateFormat(context.getString(R.string.datetime_format), Locale.getDefault());
			final SimpleDateFormat sdfTime = new SimpleDateFormat(context.getString(R.string.time_format), Locale.getDefault());
			final SimpleDateFormat sdfDate = new SimpleDateFormat(context.getString(R.string.date_format), Locale.getDefault());

			style.addLine(context.getString(R.string.datetime_layout_start) + ": " + journey.getStartName() + " " + journey.getStartCityName());
			style.addLine(context.getString(R.string.datetime_layout_end) + ": " + journey.getArrivalName() + " " + journey.getArrivalCityName());
			// Both dates are parsed before any date line is added, so if either parse fails the
			// exception is swallowed, no date line is added and only the two place lines remain.
			try {
				final Date startDateObj = sdfDateTime.parse(journeyDetailed.getDepartureDate());
				final Date endDateObj = sdfDateTime.parse(journeyDetailed.getArrivalDate());

				style.addLine(context.getString(R.string.tracking_datetime_layout_start_date) + sdfDate.format(startDateObj) + context.getString(R.string.tracking_datetime_layout_at) + sdfTime.format(startDateObj));
				style.addLine(context.getString(R.string.tracking_datetime_layout_end_date) + sdfDate.format(endDateObj) + context.getString(R.string.tracking_datetime_layout_at) + sdfTime.format(endDateObj));
			} catch (final ParseException e) {
			}

			//The resIcon is the largeIcon and the resIconSmall is the smallIcon
			notification.launchNotificationLargeAndSmallIconAndReceiver(gotoIntent, 20, 30,
					R.drawable.settings_default_notifications_drawable, R.drawable.settings_default_notifications_drawable, name, name, description, System.currentTimeMillis(),
					sound, vibrate, (isOneShot ? Notification.FLAG_ONLY_ALERT_ONCE : Notification.FLAG_ONGOING_EVENT) | Notification.FLAG_NO_CLEAR, new NotificationTool.NotificationAction[]{stopTracking, goTo}, style);
		} else {
			//The resIcon is the largeIcon and the resIconSmall is the smallIcon
			notification.launchNotificationLargeAndSmallIconAndReceiver(gotoIntent, 20, 30,
					R.drawable.settings_default_notifications_drawable, R.drawable.settings_default_notifications_drawable, name, name, description, System.currentTimeMillis(),
					sound, vibrate, (isOneShot ? Notification.FLAG_ONLY_ALERT_ONCE : Notification.FLAG_ONGOING_EVENT) | Notification.FLAG_NO_CLEAR, new NotificationTool.NotificationAction[]{stopTracking, goTo});

		}

		//Force vibration for one-shot notifications
		if (isOneShot && vibrate && force) {
			// The vibration is 500 ms.
			final Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(500);
		}

		// The screen is woken after every notification, whether or not it is one-shot.
		Tools.turnScreenOn(2, context);
	}

	/**
	 * Delete presistent notification for allow to have possibility to go to stop for member
	 *
	 * @param context
	 */
    public static void disablePersistentNotification(Context context) {
        // Cancels two notification ids, 40 and 30.
        NotificationTool nt = new NotificationTool(context);
        //Cancel notification
        nt.cancel(40);
        nt.cancel(30);
    }

    /**
     * Return the journey currently tracked
     *
     * @return oJourney
     */
    public static oJourney getCurrentlyTrackedJourney() {
        return G.app.getDB().getJourneyCurrentlyTracked();
    }

	/**
	 * Return tracked scheduled journey
	 * @return
	 */
	public static oJourney getJourneyScheduledTracked() {
		oJourney j = null;
		// No scheduled tracking row gives null; otherwise the journey is loaded by the row's
		// journey id.
		oTracking t = G.app.getDB().getJourneyScheduledTracked();
		if (t != null) {
			j = (oJourney) G.app.getDB().getJourney(t.getJourneyId());
		}
		return j;
	}


	/**
	 * Returns at once. True means a dialog was shown and one of the runnables will run when the
	 * user answers. False means no journey is tracked and neither runnable will run, so the caller
	 * must go on by itself.
	 */
	public static boolean askKeepTrackingEnabled(final Context context, final Runnable runnableYes, final Runnable runnableNo) {
		final oJourney trackedJourney = getCurrentlyTrackedJourney();
		if (trackedJourney != null) {
			final boolean isCustomDialogActivated = context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);

			// A resource flag chooses between the project's own yes/no dialog and the
			// accessibility AlertDialog; both branches behave the same.
			if (isCustomDialogActivated) {
				final DialogYesNo dialogYesNo = new DialogYesNo(context, R.string.quit, R.string.tracking_keep_enabled, R.string.dialog_popup_no, R.string.dialog_popup_yes);
				dialogYesNo.setActionYes(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Yes keeps the tracking: the dialog is only dismissed before runnableYes
						// runs.
						if (dialogYesNo.getDialog() != null) {
							dialogYesNo.getDialog().dismiss();
						}
						if (runnableYes != null) {
							runnableYes.run();
						}
					}
				});
				dialogYesNo.setActionNo(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// No disables the journey's tracking, cancels the notification and stops
						// the member-tracking service, in that order, before runnableNo runs.
						if (trackedJourney != null) {
							trackedJourney.disableTracking(null, null);
							JourneyTracking.disablePersistentNotification(context);
						}
						ServiceMain.stopServiceMemberTracking();

						if (runnableNo != null) {
							runnableNo.run();
						}
					}
				});
				dialogYesNo.show();
			} else {
				new AlertDialog.Builder(context)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.quit)
						.setMessage(R.string.tracking_keep_enabled)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Only the positive button dismisses explicitly; nothing here
								// checks whether dialog is null on the negative side.
								if (dialog != null) {
									dialog.dismiss();
								}

								if (runnableYes != null) {
									runnableYes.run();
								}
							}
						})
						.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Same steps as the custom dialog's No button.
								if (trackedJourney != null) {
									trackedJourney.disableTracking(null, null);
									JourneyTracking.disablePersistentNotification(context);
								}
								ServiceMain.stopServiceMemberTracking();

								if (runnableNo != null) {
									runnableNo.run();
								}
							}
						})
						.show();
			}
			return true;
		} else {
			return false;
		}
	}
}
