/*
 * Manages tracking of one detailed journey at a time. Enabling asks every listed tracked journey
 * to disable itself, clears all tracking rows and tracking notifications, then flags the journey
 * and the detailed journey in the database and inserts one tracking row. Disabling clears those
 * flags and removes the journey's tracking rows. The optional success and error Runnables run on
 * the calling thread before each method returns. The class also builds the ongoing notification,
 * with actions to open the detailed journey or stop tracking, and asks the user whether to keep
 * tracking, stopping the service and the notification on refusal.
 */
package fr.ixsator.android_v2.synchronize;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.dialog.DialogYesNo;
import fr.ixsator.android_v2.journey.JourneyDetailedActivity;
import fr.ixsator.android_v2.json.JsonJourney;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oTracking;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.svc.ServiceMain;
import fr.ixsator.android_v2.tool.NotificationTool;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.tracking.TrackingDialogActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MemberJourneyTracking {

	/**
	 * Attach Tracking to JourneyDetailed (not Journey) 
	 * @param journey journey owning the journeydetailed
	 * @param journeyDetailed journeydetailed to track
	 */
	public static void enableTracking(oJourney journey, oJourneyDetailed journeyDetailed, Runnable trackingSuccess, Runnable trackingError) {
		// Either argument being null runs only the error callback; the database is left unchanged.
		if (journey == null || journeyDetailed == null) {
			if(trackingError != null) trackingError.run();
			return;
		}
		
		//on d?sactive les autres trackings actifs
		disableAllTracking(-1);
		
		SmartmovesDB smartmovesDB = G.app.getDB();
		
		//on d?truit les variables
		smartmovesDB.removeAllTrackings();
		smartmovesDB.removeAllTrackingNotifications();
		
		//TRACKING_FEATURE : fonctionnalit? de tracking en utilisant la position du smartphone
		int journeyId = journey.getId();
		// An id of zero or less runs the error callback instead of writing the flags and the
		// tracking row.
		if (journeyId > 0) {
			journey.setIsTracked(true);
			smartmovesDB.updateJourney(journey, journey.getId());
			journeyDetailed.setIsTracked(true);
			smartmovesDB.updateJourneyDetailed(journeyDetailed, journeyDetailed.getId());
						
			// The row copies the detailed journey's departure and arrival dates as the initial
			// dates. The four last-event dates start as empty strings and both state flags start
			// false.
			oTracking tracking = new oTracking();
			tracking.setJourneyId(journey.getId());
			tracking.setJourneyDetailedId(journeyDetailed.getId());
			tracking.setInitialDepartureDate(journeyDetailed.getDepartureDate());
			tracking.setInitialArrivalDate(journeyDetailed.getArrivalDate());
			tracking.setLastDepartureTooLateDate("");
			tracking.setLastArrivalTooLateDate("");
			tracking.setLastMissedConnectionDate("");
			tracking.setLastTooFarDate("");
			tracking.setIsEnded(false);
			tracking.setIsPursued(false);
			
			smartmovesDB.insertTracking(tracking);
			
			if(trackingSuccess != null) trackingSuccess.run();
		} else {
			if(trackingError != null) trackingError.run();
		}
	}
	
	/**
	 * Detach Tracking from JourneyDetailed
	 * @param journey journey without journeydetailed
	 */
	public static void disableTracking(oJourney journey, Runnable trackingSuccess, Runnable trackingError) {
		// A null journey runs only the error callback.
		if (journey == null) {
			if(trackingError != null) trackingError.run();
			return;
		}
		
		//TRACKING_FEATURE : fonctionnalit? de tracking en utilisant la position du smartphone
		SmartmovesDB smartmovesDB = G.app.getDB();
		

		int journeyId = journey.getId();
		if (journeyId > 0) {
			//TODO on peut normalement faire une update de tous les journeys detailed
			oJourneyDetailed journeyDetailed;
			// Each pass un-flags the current tracked detailed journey in the database, then cleans
			// it. The loop ends only once the getter returns null after a clean.
			while((journeyDetailed = journey.getJourneyDetailedTracked()) != null) {
				journeyDetailed.setIsTracked(false);
				smartmovesDB.updateJourneyDetailed(journeyDetailed, journeyDetailed.getId());
				journey.cleanJourneyDetailedTracked();
			}
			
			// The journey's own flag is cleared and saved after its detailed journeys, and its
			// tracking rows are removed last, before the success callback.
			journey.setIsTracked(false);
			journey.cleanJourneyDetailedTracked();
			smartmovesDB.updateJourney(journey, journey.getId());
			
			smartmovesDB.removeTrackingByJourneyId(journey.getId());
			
			if(trackingSuccess != null) trackingSuccess.run();
		} else {
			if(trackingError != null) trackingError.run();
		}
	}
	
	/**
	 * Test if any of the journeysdetailed of the journey has tracking, warning, if no common detailedjourney, this method is useless
	 * @param journey
	 * @return
	 */
	@Deprecated
	public static boolean isTracked(oJourney journey) {
		// Reads the journey's synchronized-favorite record and reports its tracked flag; a missing
		// record counts as not tracked.
		JsonJourney jj = G.app.getDB().getSynchronizeFavoritesJourney(journey.getId(), 1);
		return (jj != null) && jj.isIsTracked();
	}
	
	/**
	 * Test if journeydetailed is tracked
	 * @param journeyDetailed
	 * @return
	 */
	public static boolean isTracked(oJourneyDetailed journeyDetailed) {
		// Reads the flag held on the object, with no database query.
		return journeyDetailed.isTracked();
	}
	
	/**
	 * DisableAllTracking but do not disable same journey as the given id
	 * @param journeyId to exclude from tracking disabled
	 */
	public static void disableAllTracking(int journeyId) {
		SmartmovesDB smartmovesDB = G.app.getDB();
		
		List<oJourney> listJourneyTrack = smartmovesDB.getAllJourneysTrackedAsList();
		for(oJourney journeyToDisable : listJourneyTrack) {
			// Null entries and the excluded id are skipped. Each remaining journey disables itself
			// with no callbacks.
			if((journeyToDisable != null) && (journeyToDisable.getId() != journeyId)){
				journeyToDisable.disableTracking(null, null);
			}
		}
	}
	
	/**
	 * Display a persistent notification stating that tracking was enabled along selected journeydetailed
	 */
	public static void enablePersistentNotification(Context context, oJourneyDetailed journeyDetailed) {
		// Uses the standard tracking-enabled description as the notification text.
		enablePersistentNotification(context, journeyDetailed, context.getString(R.string.journeydetailed_activity_tracking_enabled_description));
	}
	
	/**
	 * Display a persistent notification stating that tracking was enabled with custom infos
	 * @param notificationDescription - desc
	 */
	@SuppressLint("NewApi")
	public static void enablePersistentNotification(Context context, oJourneyDetailed journeyDetailed, String notificationDescription) {
		NotificationTool notificationTool = new NotificationTool(context);
		
		Intent jMapAct = Tools.createIntentByPackage(context, JourneyDetailedActivity.class);
		Bundle reActivity = new Bundle();
		// The extras carry request code 20 and, when a detailed journey is given, its id, for the
		// screen opened from the notification.
		reActivity.putInt("fr.ixsator.android_v2.app.Define.REQUEST_CODE", 20);
		if(journeyDetailed != null) {
			reActivity.putInt("journeydetailed_id", journeyDetailed.getId());
		}
		jMapAct.putExtras(reActivity);

		//Title
		String notificationTitle = context.getString(R.string.journeydetailed_activity_tracking_enabled);
		
		//custom action to stop tracking
		Intent stopTrackingIntent = Tools.createIntentByPackage(context, TrackingDialogActivity.class);
		// FLAG_CANCEL_CURRENT replaces any matching pending intent, so each new notification
		// carries fresh extras. The two actions target different activities, so they do not
		// collide despite sharing code -1.
		PendingIntent stopTrackingPendingIntent = PendingIntent.getActivity(context, -1 /*rq*/, stopTrackingIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		NotificationTool.NotificationAction[] notificationActions = new NotificationTool.NotificationAction[]{
				new NotificationTool.NotificationAction(R.drawable.iti_smart_assistant_disabled, context.getString(R.string.tracking_stop), stopTrackingPendingIntent),
				new NotificationTool.NotificationAction(R.drawable.iti_smart_assistant, context.getString(R.string.tracking_go_to), PendingIntent.getActivity(context, -1 /*rq*/, jMapAct, PendingIntent.FLAG_CANCEL_CURRENT))
		};
		
		// Notification.InboxStyle exists from API 16, so the expanded layout is built only there,
		// and only when the detailed journey has a parent journey. Otherwise the plain form below
		// is used.
		if(Build.VERSION.SDK_INT > 15 && journeyDetailed != null && journeyDetailed.getJourney() != null) {
			Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
			
			oJourney journey = journeyDetailed.getJourney();
			SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.datetime_format));
			SimpleDateFormat sdfTime = new SimpleDateFormat(context.getString(R.string.time_format));
			SimpleDateFormat sdfDay = new SimpleDateFormat(context.getString(R.string.date_format));
			
			inboxStyle.addLine(context.getString(R.string.datetime_layout_start) + ": " + journey.getStartName() + " " + journey.getStartCityName());
			inboxStyle.addLine(context.getString(R.string.datetime_layout_end) + ": " + journey.getArrivalName() + " " + journey.getArrivalCityName());
			
			// If either date fails to parse, neither date line is added; the start and end lines
			// stay.
			try {
				Date departureDate = sdf.parse(journeyDetailed.getDepartureDate());
				Date arrivalDate = sdf.parse(journeyDetailed.getArrivalDate());
				
				inboxStyle.addLine(context.getString(R.string.tracking_datetime_layout_start_date) + sdfDay.format(departureDate) + context.getString(R.string.tracking_datetime_layout_at) + sdfTime.format(departureDate));
				inboxStyle.addLine(context.getString(R.string.tracking_datetime_layout_end_date) + sdfDay.format(arrivalDate) + context.getString(R.string.tracking_datetime_layout_at) + sdfTime.format(arrivalDate));
			} catch (ParseException e) {
				//nothing to do
			}
			
			// Notification id 30 is the one disablePersistentNotification cancels. The ongoing and
			// no-clear flags keep the user from dismissing it by swiping.
			notificationTool.launchNotificationLargeAndSmallIconAndReceiver(jMapAct, 
					20, 
					30, 
					R.drawable.ic_launcher, 
					R.drawable.ic_launcher, 
					// on ajoute le titre de l'appli dans l'ent?te 
					context.getString(R.string.app_title) + ": " + notificationTitle, 
					notificationTitle, 
					notificationDescription, 
					System.currentTimeMillis(), 
					false, 
					false, 
					Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR,
					notificationActions,
					inboxStyle); 
		} else {
			// Same notification without the expanded inbox lines.
			notificationTool.launchNotificationLargeAndSmallIconAndReceiver(jMapAct, 
					20, 
					30, 
					R.drawable.ic_launcher, 
					R.drawable.ic_launcher, 
					// on ajoute le titre de l'appli dans l'ent?te 
					context.getString(R.string.app_title) + ": " + notificationTitle, 
					notificationTitle, 
					notificationDescription, 
					System.currentTimeMillis(), 
					false, 
					false, 
					Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR,
					notificationActions);
		}
	}
	
	/**
	 * Remove the persistent notification
	 */
	public static void disablePersistentNotification(Context context) {
		NotificationTool ntf = new NotificationTool(context);
		// Cancels id 30, the id used when the persistent notification is shown.
		ntf.cancel(30);
	}
	
	/**
	 * Get the currently tracked JourneyMember
	 * @return
	 */
	public static oJourney getCurrentlyTrackedJourney() {
		return G.app.getDB().getJourneyCurrentlyTracked();
	}
	
	/**
	 * Ask user if if he wants to keep tracking running
	 */
	public static boolean askKeepTrackingEnabled(final Context context, final Runnable negativeRunnable, final Runnable positiveRunnable) {
		// Returns false without showing anything when no journey is tracked. Otherwise it shows a
		// dialog and returns true at once, before the user answers, so any follow-up must go in
		// the runnables.
		final oJourney trackedJourney = getCurrentlyTrackedJourney();
		if(trackedJourney != null) {
			// A boolean resource chooses between the project's DialogYesNo and the AlertDialog
			// builder; both wire the same yes and no actions.
			if (context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)) {
				final DialogYesNo d = new DialogYesNo(
						context, 
						R.string.quit, 
						R.string.tracking_keep_enabled, 
						R.string.dialog_popup_no, 
						R.string.dialog_popup_yes);
				// Yes keeps tracking: the dialog is dismissed and only the positive runnable runs.
				d.setActionYes(new View.OnClickListener() {
					public void onClick(View v) {
						if(d.getDialog() != null)
							d.getDialog().dismiss();
						if(positiveRunnable != null)
							positiveRunnable.run();
	            	}
				});
				// No disables the journey's tracking, removes the notification, stops the member
				// tracking service, dismisses the dialog, then runs the negative runnable.
				d.setActionNo(new View.OnClickListener() {
					public void onClick(View v) {
						if(trackedJourney != null) {
							trackedJourney.disableTracking(null, null);
							disablePersistentNotification(context);
						}
						ServiceMain.stopServiceMemberTracking();
						if(d.getDialog() != null)
							d.getDialog().dismiss();
						if(negativeRunnable != null)
							negativeRunnable.run();
	            	}
				});
				d.show();
			} else {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
				alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
				alertDialog.setTitle(R.string.quit);
				alertDialog.setMessage(R.string.tracking_keep_enabled);
				// Same yes behavior as the custom dialog branch.
				alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	                	public void onClick(DialogInterface dialog, int which) {
	                		if(dialog != null)
	                			dialog.dismiss();
	                		if(positiveRunnable != null)
	                			positiveRunnable.run();
	                }});
				// Same no behavior as the custom dialog branch, in the same order.
				alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	                	public void onClick(DialogInterface dialog, int which) {
	                		if(trackedJourney != null) {
								trackedJourney.disableTracking(null, null);
								disablePersistentNotification(context);
							}
	                		ServiceMain.stopServiceMemberTracking();
	                		if(dialog != null)
	                			dialog.dismiss();
	                		if(negativeRunnable != null)
	                			negativeRunnable.run();
                }});
				alertDialog.show();
			}
			return true;
		}
		return false;
	}
}
