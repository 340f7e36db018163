/*
 * Posts Android status-bar notifications through the system NotificationManager taken from the
 * context given to the constructor, and raises road-tracking alerts. Several overloads of
 * launchNotificationLargeAndSmallIconAndReceiver that take an Intent fill in defaults and pass
 * through to the fourteen-argument version, which does all the building. The other launch methods
 * post under fixed ids 0, 1 and 2 or under a caller id, so a second post with the same id replaces
 * the first. The tracking methods fill one Bundle, open TrackingAlertDialogActivity at once when
 * the app has a current activity, and hand an Intent carrying the same Bundle to JourneyTracking
 * for a persistent notification.
 */
package fr.ixsator.android_v2.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oTracking;
import fr.ixsator.android_v2.object.oTrackingNotification;
import fr.ixsator.android_v2.tracking.JourneyTracking;
import fr.ixsator.android_v2.tracking.RoadTrackingEventType;
import fr.ixsator.android_v2.tracking.TrackingAlertDialogActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NotificationTool {
	
	/**
	 * Both fields are set once in the constructor, and every instance method depends on them.
	 */
	private NotificationManager notificationManager;
	private Context context;
	
	private static final String INIL_TRUE = "{\"i:nil\":true}";
	
	public NotificationTool(Context pContext) {
		context = pContext;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	@SuppressWarnings("deprecation")
	public void launchSimpleNotification(int iconId, String tickerText, String contentTitle, String contentText, long when) {
		Intent intent = new Intent();
		
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
		
		Notification.Builder builder = (Notification.Builder) new Notification.Builder(context)
										.setWhen(when)
										.setTicker(tickerText)
										.setContentTitle(contentTitle)
										.setContentText(contentText)
										.setSmallIcon(iconId)
										.setContentIntent(pIntent);
		
		Notification n = (Notification) builder.getNotification();
		
		// Assigning rather than OR-ing leaves auto-cancel as the only flag, so a tap dismisses the
		// notification.
		n.flags = Notification.FLAG_AUTO_CANCEL;
		
		notificationManager.notify(0, n);
	}
	
	@SuppressWarnings("deprecation")
	public void launchNotificationLargeAndSmallIcon(int iconId,
			int informationIconId, String tickerText, String contentTitle,
			String contentText, long when) {
		Intent intent = new Intent();
		
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
		
		// The cast requires the resource to be a BitmapDrawable; any other drawable type throws
		// ClassCastException before anything is posted.
		Bitmap bm = ((BitmapDrawable) context.getResources().getDrawable(informationIconId)).getBitmap();
		
		Notification.Builder builder = (Notification.Builder) new Notification.Builder(context)
										.setWhen(when)
										.setTicker(tickerText)
										.setContentTitle(contentTitle)
										.setContentText(contentText)
										.setSmallIcon(iconId)
										.setLargeIcon(bm)
										.setContentIntent(pIntent);
		
		Notification n = (Notification) builder.getNotification();
		
		n.flags = Notification.FLAG_AUTO_CANCEL;
		
		// Id 1 keeps this notification apart from the one posted under id 0.
		notificationManager.notify(1, n);
	}
	
	@SuppressWarnings("deprecation")
	public void launchNotificationLargeAndSmallIconAndReceiver(int iconId,
			int informationIconId, String tickerText, String contentTitle,
			String contentText, long when) {
		// The tap opens HomeActivity, and the post uses id 2.
		Intent intent = Tools.createIntentByPackage(context, HomeActivity.class);
		
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
		
		Bitmap bitmap = ((BitmapDrawable) context.getResources().getDrawable(informationIconId)).getBitmap();
		
		Notification.Builder builder = (Notification.Builder) new Notification.Builder(context)
										.setWhen(when)
										.setTicker(tickerText)
										.setContentTitle(contentTitle)
										.setContentText(contentText)
										.setSmallIcon(iconId)
										.setLargeIcon(bitmap)
										.setContentIntent(pIntent);
		
		Notification n = (Notification) builder.getNotification();
		
		n.flags = Notification.FLAG_AUTO_CANCEL;
		
		notificationManager.notify(2, n);
	}
	
	@SuppressWarnings("deprecation")
	public void launchNotificationLargeAndSmallIconAndReceiver(int iconId,
			int informationIconId, String tickerText, String contentTitle,
			String contentText, long when, int id, boolean emptybefore, boolean sound, boolean vibrate) {
		Bitmap bitmap = null;
		NotificationCompat.Builder builder;
		Notification n;
		
		bitmap = ((BitmapDrawable) context.getResources().getDrawable(informationIconId)).getBitmap();
		
		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.setBigContentTitle(contentTitle);
		bigTextStyle.bigText(contentText);
		
		builder = new NotificationCompat.Builder(context)
										.setWhen(when)
										.setTicker(tickerText)
										.setContentTitle(contentTitle)
										.setContentText(contentText)
										.setStyle(bigTextStyle)
										.setSmallIcon(iconId)
										.setLargeIcon(bitmap);
		
		n = (Notification) builder.getNotification();
		
		// Both flags combine the sound and vibration defaults, and one flag alone selects just
		// that default. With neither flag, defaults keeps whatever the builder produced.
		if(sound && vibrate){
			n.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		}
		else if(sound && !vibrate) {
			n.defaults = Notification.DEFAULT_SOUND;
		}
		else if(!sound && vibrate) {
			n.defaults = Notification.DEFAULT_VIBRATE;
		}
		
		n.flags = Notification.FLAG_AUTO_CANCEL;
		
		if(emptybefore) {
			notificationManager.cancel(id);
		}
		notificationManager.notify(id, n);
	}
	
	/**
	 * Passes through with auto-cancel as the flag, no vibration, no actions and no inbox style.
	 */
	public void launchNotificationLargeAndSmallIconAndReceiver(Intent intent, int requestCode, int id, int iconId, int informationIconId, String tickerText, String contentTitle, String contentText, long when, boolean sound) {
		this.launchNotificationLargeAndSmallIconAndReceiver(intent, requestCode, id, iconId, informationIconId, tickerText, contentTitle, contentText, when, sound, Notification.FLAG_AUTO_CANCEL);
	}
	
	public void launchNotificationLargeAndSmallIconAndReceiver(Intent intent, int requestCode, int id, int iconId, int informationIconId, String tickerText, String contentTitle, String contentText, long when, boolean sound, int notificationFlag) {
		// Same pass-through, but with the caller's flag kept.
		this.launchNotificationLargeAndSmallIconAndReceiver(intent, requestCode, id, iconId, informationIconId, tickerText, contentTitle, contentText, when, sound, false, notificationFlag, null, null);
	}
	
	/**
	 * Holds the three arguments for Notification.Builder.addAction. The main overload accepts at
	 * most three of them.
	 */
	public static class NotificationAction {
		public int icon;
		public CharSequence title;
		public PendingIntent intent;
		
		public NotificationAction () {}
		
		public NotificationAction (int pIcon, CharSequence pTitle, PendingIntent pIntent) {
			icon = pIcon;
			title = pTitle;
			intent = pIntent;
		}
	}
	
	public void launchNotificationLargeAndSmallIconAndReceiver(Intent intent, int requestCode, int id, int iconId, int informationIconId, String tickerText, String contentTitle, String contentText, long when, boolean sound, boolean vibrate, int notificationFlag, NotificationAction[] actions) {
		// Passes through without an inbox style.
		this.launchNotificationLargeAndSmallIconAndReceiver(intent, requestCode, id, iconId, informationIconId, tickerText, contentTitle, contentText, when, sound, vibrate, notificationFlag, actions, null);
	}
	
	@SuppressLint("NewApi")
	public void launchNotificationLargeAndSmallIconAndReceiver(Intent intent, int requestCode, int id, int iconId, int informationIconId, String tickerText, String contentTitle, String contentText, long when, boolean sound, int notificationFlag, Notification.InboxStyle inboxStyle) {
		// Passes through with an inbox style but without vibration or actions.
		this.launchNotificationLargeAndSmallIconAndReceiver(intent, requestCode, id, iconId, informationIconId, tickerText, contentTitle, contentText, when, sound, false, notificationFlag, null, inboxStyle);
	}
	
	@SuppressLint("NewApi")
	public void launchNotificationLargeAndSmallIconAndReceiver(Intent intent, int requestCode, int id, int iconId, int informationIconId, String tickerText, String contentTitle, String contentText, long when, boolean sound, boolean vibrate, int notificationFlag, NotificationAction[] actions, Notification.InboxStyle inboxStyle) {
		PendingIntent pIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Bitmap bitmap = null;
		Notification.Builder builder;
		Notification notification;
		
		bitmap = ((BitmapDrawable) context.getResources().getDrawable(informationIconId)).getBitmap();
		
		if(Build.VERSION.SDK_INT > 15) {
			builder = new Notification.Builder(context)
					.setWhen(when)
					.setTicker(tickerText)
					.setContentTitle(contentTitle)
					.setContentText(contentText)
					.setSmallIcon(iconId)
					.setLargeIcon(bitmap)
					.setContentIntent(pIntent);
		}
		else {
			builder = new Notification.Builder(context)
					.setWhen(when)
					.setTicker(tickerText)
					.setContentTitle(contentTitle)
					.setContentText(contentText)
					.setSmallIcon(iconId)
					.setLargeIcon(bitmap)
					.setContentIntent(pIntent);
		}	
		
		// Actions and the inbox style are applied only on API levels above 15. More than three
		// actions throw IllegalArgumentException before anything is posted.
		if(Build.VERSION.SDK_INT > 15) {
			if(actions != null) {
				if(actions.length > 3) {
					throw new IllegalArgumentException("A notification displays up to 3 actions not more");
				}
				else {
					for(NotificationAction action : actions) {
						builder.addAction(action.icon, action.title, action.intent);
					}
				}
			}
			
			if(inboxStyle != null) {
				builder.setStyle(inboxStyle);
			}
		}
		
		if(sound) {
			// Points the sound at the app's own raw resource, addressed by package name and
			// resource id.
			builder.setSound(Uri.parse("android.resource://" + context.getPackageName()+"/" + R.raw.notification_sound));
		}
		
		if(vibrate) {
			// The pattern waits 0 ms and then vibrates for 1000 ms.
			builder.setVibrate(new long[] {0, 1000});
		}
		
		if(Build.VERSION.SDK_INT > 15) {
			// The LED uses the app colour, 3000 ms on and 3000 ms off. FLAG_SHOW_LIGHTS is OR-ed
			// onto the caller's flag so the lights actually run. Defaults of 0 stop system
			// defaults from adding to the explicit sound and vibration, and the high priority is
			// set as well.
			builder.setLights(context.getResources().getColor(R.color.app), 3000, 3000);
			Notification.BigTextStyle style = new Notification.BigTextStyle(builder).bigText(contentText);
			notification = style.build();
			notification.flags = notificationFlag;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.defaults = 0;
			notification.priority = Notification.PRIORITY_HIGH;
			notificationManager.notify(id, notification);
		}
		else {
			// On older API levels, vibration comes from the system default pattern, and the flags
			// are exactly the caller's.
			notification = builder.getNotification();
			
			notification.defaults = vibrate ? Notification.DEFAULT_VIBRATE : 0;
			notification.flags = notificationFlag;
			
			notificationManager.notify(id, notification);
		}
	}
	
	public void cancel(int id) {
		notificationManager.cancel(id);
	}
	
	
	/**
	 * The description joins the event message, the delay and the word for minutes, giving for
	 * example "<message> 12 minutes". The Bundle carries the problem type, the description and the
	 * journey's mode id.
	 */
	public void showNotificationTrackingRoad(RoadTrackingEventType roadTrackingEventType, int delay, oJourneyDetailed journeyDetailed) {
		Intent intent = new Intent(context, TrackingAlertDialogActivity.class);
		Bundle b = new Bundle();
		
		int problemType = roadTrackingEventType.getProblemTypeRoadTrackingEvent();
		String problemDescription = context.getString(roadTrackingEventType.getMessageRoadTrackingEvent()) + " " + delay + " " + context.getString(R.string.minutes);
		int recalculateMode = journeyDetailed.getModeId();
		Activity a = G.app.getCurrentActivity();
		
		b.putInt(TrackingAlertDialogActivity.INTENT_EXTRA_PROBLEM_TYPE, problemType);
		b.putString(TrackingAlertDialogActivity.INTENT_EXTRA_PROBLEM_DESCRIPTION, problemDescription);
		b.putInt(TrackingAlertDialogActivity.INTENT_EXTRA_PROBLEM_RECALCULATE_MODE, recalculateMode);
		
		// With no current activity, only the persistent notification is raised, and tapping it
		// later opens the dialog with the same Bundle.
		if(a != null){
			IntentUtils.callExplicitIntentWithExtraBundle(a, TrackingAlertDialogActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK, b);
		}
		
		intent.putExtras(b);
		
		JourneyTracking.enablePersistentNotification(context, journeyDetailed, problemDescription, true, true, intent);
	}
	
	public void showNotificationDisruptionTrackingRoad(String qualification, oJourneyDetailed journeyDetailed) {
		// A null qualification leaves the description empty, and the notification is still raised.
		String problemDescription = "";
		Intent intent = new Intent(context, TrackingAlertDialogActivity.class);
		Bundle b = new Bundle();
		
		int problemType = 13;
		if(qualification != null) {
			problemDescription = context.getString(R.string.tracking_road_disruption_detected_message) + " " + qualification;
		}
		int recalculateMode = journeyDetailed.getModeId();
		Activity a = G.app.getCurrentActivity();
		
		b.putInt(TrackingAlertDialogActivity.INTENT_EXTRA_PROBLEM_TYPE, problemType);
		b.putString(TrackingAlertDialogActivity.INTENT_EXTRA_PROBLEM_DESCRIPTION, problemDescription);
		b.putInt(TrackingAlertDialogActivity.INTENT_EXTRA_PROBLEM_RECALCULATE_MODE, recalculateMode);
		
		if(a != null){
			IntentUtils.callExplicitIntentWithExtraBundle(a, TrackingAlertDialogActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK, b);
		}
		
		intent.putExtras(b);
		
		JourneyTracking.enablePersistentNotification(context, journeyDetailed, problemDescription, true, true, intent);
	}
	
	public void showNotificationDisruptionTrackingRoad(oJourneyDetailed journeyDetailed, String disruptionDescription) {
		// Takes a ready-made description, titles the persistent notification with the Alert
		// string, and uses the application context instead of the field.
		Intent intent = new Intent(context, TrackingAlertDialogActivity.class);
		Bundle b = new Bundle();
		
		int problemType = 13;
		int recalculateMode = journeyDetailed.getModeId();
		Activity a = G.app.getCurrentActivity();
		
		b.putInt(TrackingAlertDialogActivity.INTENT_EXTRA_PROBLEM_TYPE, problemType);
		b.putString(TrackingAlertDialogActivity.INTENT_EXTRA_PROBLEM_DESCRIPTION, disruptionDescription);
		b.putInt(TrackingAlertDialogActivity.INTENT_EXTRA_PROBLEM_RECALCULATE_MODE, recalculateMode);
		
		if(a != null){
			IntentUtils.callExplicitIntentWithExtraBundle(a, TrackingAlertDialogActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK, b);
		}
		
		intent.putExtras(b);
		
		JourneyTracking.enablePersistentNotification(G.app.context, journeyDetailed, G.app.context.getResources().getString(R.string.Alert), disruptionDescription, true, true, intent);
		
		// Records the alert only when a tracking row exists for this journey; if there is none,
		// nothing is stored.
		oTracking tracking = (oTracking) G.app.getDB().getTrackingByJourneyId(journeyDetailed.getJourneyId());
		
		if(tracking != null) saveTrackingNotification(tracking.getId(), G.app.context.getResources().getString(R.string.Alert), disruptionDescription, "Alert");
	}
	
	private static void saveTrackingNotification(int trackingId, String title, String message, String type){
		// Timestamps the record with the app's date-time format in the default locale. Delay, trip
		// point id and trip point type are stored as zero.
		Date nowDatetime = new Date();
		String dateTime = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format), Locale.getDefault()).format(nowDatetime);
		
		oTrackingNotification tracknot = new oTrackingNotification();
		tracknot.setTrackingId(trackingId);
		tracknot.setDateTime(dateTime);
		tracknot.setTitle(title);
		tracknot.setMessage(message);
		tracknot.setDelay(0L);
		tracknot.setNotificationType(type);
		tracknot.setTripPointId(0);
		tracknot.setTripPointType(0);
		
		if(type != "Hidden") G.app.getDB().insertTrackingNotification(tracknot);
	}
}
