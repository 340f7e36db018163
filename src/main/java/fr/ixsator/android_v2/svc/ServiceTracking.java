/*
 * Runs one tracking pass each time the service is started. It reads the recorded-time row from the
 * app database. When no tracking timestamp is stored, or the interval check with 8 passes, it runs
 * proximity tracking for the tracked detailed journey, may launch a road-event check, writes the
 * road-event and tracking timestamps back to the database, and posts a restart of the member
 * tracking service one second later. When the interval has not passed, it only posts that restart.
 * When nothing is tracked, it stops the service. The static isChecking and isComputing flags are
 * shared by every instance and can block most of a pass; the plan-trip callbacks below clear them.
 */
package fr.ixsator.android_v2.svc;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.journey.JourneyDetailedActivity;
import fr.ixsator.android_v2.journey.JourneyMapActivity;
import fr.ixsator.android_v2.json.JsonPlanTripComputer;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oRecordedTime;
import fr.ixsator.android_v2.settings.Settings;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.CheckRoadEventsAsync;
import fr.ixsator.android_v2.tool.LocalDebug;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.tool.TrackingTools;
import fr.ixsator.android_v2.tracking.JourneyTracking;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ServiceTracking extends AService {

	private static final String EMPTY_STRING = "";
	/**
	 * Static, so every instance of this service sees the same value; it is read and written only
	 * through the synchronized accessors, which lock on the class.
	 */
	private static boolean isChecking = false;
	/**
	 * Shares the same class lock as isChecking through its synchronized accessors.
	 */
	private static boolean isComputing = false;
	/**
	 * Fetched again from the application at the start of each pass in handleIntent.
	 */
	private SmartmovesDB DB = null;

	public static synchronized boolean isChecking() {
		return isChecking;
	}

	public static synchronized boolean isComputing() {
		return isComputing;
	}

	/**
	 * Cleared by checkPlanTripSuccess and checkPlanTripError. While it is true, handleIntent skips
	 * the road-event check, the timestamp update and the scheduled restart.
	 */
	public static synchronized void setChecking(boolean isChecking) {
		ServiceTracking.isChecking = isChecking;
	}
	
	/**
	 * Cleared by the computePlanTrip callbacks. While it is true, it blocks the same steps of
	 * handleIntent as the checking flag.
	 */
	public static synchronized void setComputing(boolean isComputing) {
		ServiceTracking.isComputing = isComputing;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused, so the service is driven only by start requests.
		return null;
	}

	/**
	 * The intent argument is not read; each pass works from the database and the application's
	 * last known position.
	 */
	private void handleIntent(Intent intent){
		
		DB = G.app.getDB();
		// Stays empty when no road-event timestamp is stored, and that value is what the
		// road-tracking interval check receives.
		String lastTimeSvcRoadEvent = EMPTY_STRING;
	
		Logger.getLogger().d("TimerTracking", "ServiceTracking 1");
		// With no database, only a log line is written and no restart is posted.
		if(DB != null && DB.isExist()){

			oRecordedTime oRT = null;
			try {
				oRT = (oRecordedTime) DB.getRecordedTime();
			} catch (NullPointerException e) {
				Logger.getLogger().d("TimerTracking", "Problem 1");
				return;
			}
			
			// If no recorded time or if it is time to check
			if(oRT == null || oRT.getTrackingAvailability() == null || Tools.isIntervalTimeRespected(oRT.getTrackingAvailability(), 8)){
				// Captured before the row is rewritten below, so the road-event interval check
				// compares against the previous stamp.
				if(oRT != null && oRT.getRoadEventsAvailability() != null){
					lastTimeSvcRoadEvent = oRT.getRoadEventsAvailability();
				}
				
				LocalDebug.logToFile("tracking", "isChecking() :" + isChecking());
				LocalDebug.logToFile("tracking", "isComputing() :" + isComputing());

				// The journey must also carry a tracked detailed journey, because its id drives
				// proximity tracking.
				oJourney journeyTracked = JourneyTracking.getCurrentlyTrackedJourney();
				if(journeyTracked != null && journeyTracked.getJourneyDetailedTracked() != null){
					Logger.getLogger().d("TimerTracking", "ServiceTracking 2");
					// Proximity
	                oPosition userPosition = G.app.getLastPosition();
	                // With a known position, proximity tracking runs here. Without one, it runs
	                // further down, but only if the flags let the pass continue.
	                if (userPosition != null) {
	                	TrackingTools.proximityTracking(journeyTracked.getJourneyDetailedTracked().getId());
	                }
	                
	                // While a plan-trip check or computation is flagged, the rest of the pass,
	                // including the restart, is skipped.
	                if (!isChecking() && !isComputing() && journeyTracked != null){
	                	Logger.getLogger().d("RoadEvents", "ROAD lastTimeSvcRoadEvent " + lastTimeSvcRoadEvent);
	                	// Road Event : interval 
	                	if(Tools.isIntervalTimeRespectedSpecificRoadTracking(lastTimeSvcRoadEvent)){
	                		Logger.getLogger().d("RoadEvents", "ROAD checkRoad");
	                		// The anonymous subclass routes the task's success and error back to
	                		// this service's hooks.
	                		CheckRoadEventsAsync checkRoadEventAsync = new CheckRoadEventsAsync(journeyTracked){
	                			public void onSuccess(){
	                				ServiceTracking.this.checkRoadEventsSuccess(this.journeyTracked);
	                    		}
	                			
	                			public void onError(){
	                				ServiceTracking.this.checkRoadEventsError();
	                    		}
	                		};
	                		checkRoadEventAsync.execute();
	                		
	                		// The row is read again rather than reusing the earlier oRT. A fresh
	                		// object is inserted when no row exists; otherwise the existing row is
	                		// updated.
	                		boolean bNoRecordedTimeInDB = false;
	                		oRT = (oRecordedTime) DB.getRecordedTime();
	                		if (oRT == null) {
	                			oRT = new oRecordedTime();
	                			bNoRecordedTimeInDB = true;
	                		}
	                		Date dNow = new Date();
	                		// The stamp joins the date and time format resources with " : " and
	                		// uses the default locale. It is written whatever the outcome of the
	                		// road-event check.
	                		SimpleDateFormat dateFormat = new SimpleDateFormat(G.app.context.getString(R.string.date_format) + " : " + G.app.context.getString(R.string.timeall_format), Locale.getDefault());
	                		oRT.setRoadEventsAvailability(dateFormat.format(dNow));
	                		if (bNoRecordedTimeInDB){
	                			DB.insertRecordedTime(oRT);
	                		}else {
	                			DB.updateRecordedTime(oRT);
	                		}
	                    }
	                	
	                	// Covers the case skipped above when no position was known, so proximity
	                	// tracking still runs once in this pass.
	                	if(userPosition == null){
	                		// Proximity
		                	TrackingTools.proximityTracking(journeyTracked.getJourneyDetailedTracked().getId());
	                	}
	                	
	                	boolean bNoRecordedTimeInDB = false;
                		oRT = (oRecordedTime) DB.getRecordedTime();
                		if (oRT == null) {
                			oRT = new oRecordedTime();
                			bNoRecordedTimeInDB = true;
                		}
                		Date dNow = new Date();
                		SimpleDateFormat dateFormat = new SimpleDateFormat(G.app.context.getString(R.string.date_format) + " : " + G.app.context.getString(R.string.timeall_format), Locale.getDefault());
                		// The interval check with 8 at the next pass compares against this stamp,
                		// so writing it here limits how often the full pass runs.
                		oRT.setTrackingAvailability(dateFormat.format(dNow));
                		if (bNoRecordedTimeInDB){
                			DB.insertRecordedTime(oRT);
                		}else {
                			DB.updateRecordedTime(oRT);
                		}
                		
						if(journeyTracked != null) {
							// The Handler is bound to the calling thread's looper. Posting the
							// restart after 1000 ms keeps the tracking loop going.
							new Handler().postDelayed(new Runnable() {
								public void run() {
									// Restart tracking after 1s
									ServiceMain.startServiceMemberTracking();
								}
							}, 1000);	
						}else{
							ServiceMain.stopServiceMemberTracking();
						}
                	}
				}else{
					// Reached when there is no tracked journey, or it has no tracked detailed
					// journey; the member tracking service is stopped.
					ServiceMain.stopServiceMemberTracking();
				}
			}else{
				// The interval has not elapsed yet, so only a one-second restart is posted and the
				// service polls until the check passes.
				new Handler().postDelayed(new Runnable() {
			        public void run() {
			            ServiceMain.startServiceMemberTracking();
			        }
			    }, 1000); 
				Logger.getLogger().d("TimerTracking", "Problem 2 : " + oRT.getTrackingAvailability());
			}
		}else{
			Logger.getLogger().d("TimerTracking", "Problem 3");
		}
	}
	/**
	 * Hook called from the road-event task's onSuccess with the journey it checked.
	 */
	protected void checkRoadEventsSuccess(oJourney journeyTracked){
		
	}
	
	/**
	 * Hook called from the road-event task's onError.
	 */
	protected void checkRoadEventsError(){
		
	}
	
	/**
	 * Callback CheckPlanTrip SUCCESS
	 * 
	 * @param journeyTracked
	 * @param refreshedHours
	 **/
	public void checkPlanTripSuccess(oJourney journeyTracked, boolean refreshedHours){

		// The notification and the open journey screens are refreshed only when hours were
		// refreshed and a journey is given. The checking flag is cleared in every case.
		if(refreshedHours && journeyTracked != null){
			Context context = G.app.context;
			journeyTracked.cleanJourneyDetailedTracked();
			JourneyTracking.enablePersistentNotification(context, journeyTracked.getJourneyDetailedTracked(), context.getString(R.string.tracking_hours_updated), false, false);
			
			// Activities are looked up in the G registry by package name plus a key derived from
			// the class. Each is refreshed only if it is registered and the app is in the
			// foreground.
			JourneyDetailedActivity actJourneyDetailedActivity = (JourneyDetailedActivity) G.get(context.getPackageName() + Tools.getSubNameAndSimpleNameForClass(JourneyDetailedActivity.class));
            if(actJourneyDetailedActivity != null && G.app.isForeground){ 
            	actJourneyDetailedActivity.refreshTracking();
            }
            JourneyMapActivity actJourneyMapActivity = (JourneyMapActivity) G.get(context.getPackageName() + Tools.getSubNameAndSimpleNameForClass(JourneyMapActivity.class));
            if(actJourneyMapActivity != null && G.app.isForeground){ 
            	actJourneyMapActivity.refreshTracking();
            }
		}
		setChecking(false);
	}
	
	/**
	 * Thread CheckPlanTrip ERROR
	 **/
	public void checkPlanTripError(){
		// Clears the flag so the next tracking pass is no longer blocked.
		setChecking(false);
	}
	
	/**
	 * Test if the arrival date of the parent journey (plus tolerance) is before the arrival date of the child journey (plus delay)
	 * @param context
	 * @param parentJourneyDetailed
	 * @param childJourneyDetailed
	 * @param wsDelayInMinutes
	 * @return
	 */
	private static boolean journeyStillDoable(Context context, oJourneyDetailed parentJourneyDetailed, oJourneyDetailed childJourneyDetailed, int wsDelayInMinutes) {
		//by default, message displayed -> problem with date system, but at least we prevent the case to appear
		SimpleDateFormat storedDateFormat = new SimpleDateFormat(context.getString(R.string.datetime_format));
		
		Date parentArrivalDate;
		Date childArrivalDate;
		try {
			parentArrivalDate = storedDateFormat.parse(parentJourneyDetailed.getArrivalDate());
			// Returns true when the parent arrival plus the tolerance setting is strictly before
			// the child arrival plus the delay. For example, parent 10:00 with tolerance 5 gives
			// 10:05, and child 10:02 with delay 4 gives 10:06, so the result is true.
			parentArrivalDate.setTime(parentArrivalDate.getTime() + Settings.getTripOptionsTolerance(context) * 60 * 1000);
			
			childArrivalDate = storedDateFormat.parse(childJourneyDetailed.getArrivalDate());
			childArrivalDate.setTime(childArrivalDate.getTime() + wsDelayInMinutes * 60 * 1000);
			
			return parentArrivalDate.before(childArrivalDate);
		} catch (ParseException e) {
			return true;
		}
	}
	
	/**
	 * Returns the tolerance setting minus the whole minutes from parent arrival to child arrival.
	 * For example, tolerance 5, parent 10:00 and child 10:03 give 5 - 3 = 2, while a child
	 * arriving at 10:07 gives -2. An unparsable date gives 0.
	 */
	public static int getLatency(Context context, oJourneyDetailed parentJourneyDetailed, oJourneyDetailed childJourneyDetailed){
		//by default, message displayed -> problem with date system, but at least we prevent the case to appear
		SimpleDateFormat storedDateFormat = new SimpleDateFormat(context.getString(R.string.datetime_format));
		
		Date parentArrivalDate;
		Date childArrivalDate;
		try {
			parentArrivalDate = storedDateFormat.parse(parentJourneyDetailed.getArrivalDate());
			childArrivalDate = storedDateFormat.parse(childJourneyDetailed.getArrivalDate());
			
			return (int) (Settings.getTripOptionsTolerance(context) - ((childArrivalDate.getTime() - parentArrivalDate.getTime()) / 1000 / 60));
		} catch (ParseException e) {
			return 0;
		}
	}
	
	/**
	 * Thread ComputePlanTrip
	 * 
	 * @param jsonPlanTripComputer
	 **/
	private void computePlanTrip(JsonPlanTripComputer jsonPlanTripComputer){
		setComputing(true);
		
		setComputing(false);
	}
	
	/**
	 * Callback ComputePlanTrip SUCCESS
	 * 
	 * @param tag if tag != null -> next service
	 * @param output output JSON stream
	 **/
	public static void computePlanTripSuccess(String[] tag, String output){
		// The flag is cleared before anything else, so later tracking passes are unblocked
		// whatever the output.
		setComputing(false);
		
		LocalDebug.logToFile("tracking", "computePlanTripSuccess :" + output);
		
		if(output!= null && tag != null && tag.length < 1){
		}
	}
	
	/**
	 * Callback ComputePlanTrip ERROR
	 * 
	 * @param params
	 * @param e
	 **/
	public static void computePlanTripError(String[] params, Exception e) {
		// Clears the flag so the next tracking pass can proceed.
		setComputing(false);
	}
	
	
	/**
	 * Function to start the service
	 */
	@Override
	public void onStart(Intent intent, int startid) {
		// Runs the same single pass as onStartCommand.
		handleIntent(intent);
	}

	/**
	 * Tells the system to not restart the service if killed
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleIntent(intent);
		// If the process is killed, the service is not recreated until an explicit start, so the
		// one-second restart chain ends there.
		return START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
}
