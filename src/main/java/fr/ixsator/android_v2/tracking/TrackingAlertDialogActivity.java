/*
 * Shows a tracking-problem screen for the journey currently tracked and lets the user recalculate
 * it, cancel tracking or pursue it. onCreate reads the problem from intent extras and loads the
 * tracked journey and its detailed journey from the database. Depending on the problem type it
 * shows the three buttons, starts a recalculation at once, or shows an end-of-tracking dialog. A
 * recalculation builds a journey-planner request from the last known position and the itinerary
 * settings and sends it through HttpAsync. journeyLoaded then replaces the stored detailed journey
 * with the response and reopens the journey screen. The instance registers itself in G under its
 * class name, and a global flag marks the dialog as displayed between onCreate and onStop.
 */
package fr.ixsator.android_v2.tracking;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.journey.JourneyDetailedActivity;
import fr.ixsator.android_v2.journey.JourneyMapActivity;
import fr.ixsator.android_v2.json.Journey;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oTracking;
import fr.ixsator.android_v2.object.oTransport;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.settings.Settings;
import fr.ixsator.android_v2.settings.SettingsManager;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.svc.ServiceMain;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.tool.TrackingStop;
import fr.ixsator.android_v2.tool.TrackingTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.text.StrSubstitutor;

/**
 * Fields below are filled in onCreate and shared by the button listeners, the dialogs and the
 * network callbacks; the journey fields change again after a successful recalculation.
 */
public class TrackingAlertDialogActivity extends AppActivity {

    /**
     * 
     * All about intent extras
     * 
     */
    public static final String INTENT_EXTRA_PROBLEM_TYPE = TrackingAlertDialogActivity.class.getName() + ".INTENT_EXTRA_PROBLEM_TYPE";
    /**
     * Each extra key is prefixed with this class's fully qualified name, so senders must use these
     * constants rather than bare names when filling the intent.
     */
    public static final String INTENT_EXTRA_PROBLEM_ID = TrackingAlertDialogActivity.class.getName() + ".INTENT_EXTRA_PROBLEM_ID";
    public static final String INTENT_EXTRA_LATE_MINUTES = TrackingAlertDialogActivity.class.getName() + ".INTENT_EXTRA_LATE_MINUTES";
    public static final String INTENT_EXTRA_JOURNEY_ID = TrackingAlertDialogActivity.class.getName() + ".INTENT_EXTRA_JOURNEY_ID";
    public static final String INTENT_EXTRA_PROBLEM_DESCRIPTION = TrackingAlertDialogActivity.class.getName() + ".INTENT_EXTRA_PROBLEM_DESCRIPTION";
    public static final String INTENT_EXTRA_PROBLEM_RECALCULATE_MODE = TrackingAlertDialogActivity.class.getName() + ".INTENT_EXTRA_PROBLEM_RECALCULATE_MODE";
    /**
     * Read in onCreate: 10 triggers a recalculation, 6 and 100 end tracking with a message, and
     * any other value leaves the layout with its three buttons visible; Integer.MIN_VALUE when the
     * extra is absent.
     */
    private int problemType;
    private int problemId;
    private int lateMinutes;
    private int journeyTrackedId;
    /**
     * Shown in the reason TextView; when null that view is hidden instead.
     */
    private String problemDescription;
    /**
     * 0 when the extra is absent; in journeyLoaded, modes 1 and 4 skip the success dialog and the
     * notification refresh.
     */
    private int recalculateMode;

    private Button mTracking_alert_dialog_activity_btn_recalculate;

    private Button mTracking_alert_dialog_activity_btn_cancel;

    private Button mTracking_alert_dialog_activity_btn_pursue;

    private TextView mTracking_alert_dialog_activity_tv_problem_reason;

    private LinearLayout mTracking_alert_dialog_activity_ll_root;

    private int itemChosenPosition = -1;

    /**
     * Loaded in onCreate from the database; supplies journey type and arrival data for the planner
     * request, and is passed to disableTracking when tracking ends.
     */
    private oJourney journeyTracked = null;
    /**
     * Replaced by the newly saved detailed journey after a successful recalculation; because the
     * old record is deleted before saving, a failed save leaves it null, which the end dialog and
     * the rating text both test for.
     */
    private oJourneyDetailed journeyDetailedTracked = null;

    /**
     * Both hold this instance; the anonymous listeners use them to finish the activity and to
     * theme dialogs.
     */
    private Activity activity = null;
    private Context context = null;

    /**
     * Why tracking ended, handed to Tools.evalAndGo: 1 finished normally, 4 no solution, 5 cancel
     * chosen, 6 pursue chosen; always set before showEndDialog runs.
     */
    private int trackingEndsType = 0;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
	// A window feature must be requested before any content view is added, otherwise the window
	// throws; here it precedes even super.onCreate.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	super.onCreate(savedInstanceState);
	activity = this;
	context = this;
	// Cleared again in onStop, so the flag is true only while this screen is between creation and
	// stop.
	G.app.setTrackingDialogDisplayed(true);
	Logger.getLogger().d("TrackingAlertDialogActivity", "onCreate");
	setContentView(R.layout.tracking_alert_dialog_activity);
	SmartmovesDB DB = G.app.getDB();
	Bundle bundle = getIntent().getExtras();
	// bundle must contain all info required by the activity
	if (bundle == null) {
	    // Without extras none of the problem fields can be read, so the pending new_intent entry
	    // in G is dropped and the screen closes.
	    G.del("new_intent");
	    finish();
	} else {
	    // Three of the integers default to Integer.MIN_VALUE when absent; the journey id and
	    // recalculate mode fall back to 0.
	    problemType = bundle.getInt(INTENT_EXTRA_PROBLEM_TYPE, Integer.MIN_VALUE);
	    problemId = bundle.getInt(INTENT_EXTRA_PROBLEM_ID, Integer.MIN_VALUE);
	    lateMinutes = bundle.getInt(INTENT_EXTRA_LATE_MINUTES, Integer.MIN_VALUE);
	    journeyTrackedId = bundle.getInt(INTENT_EXTRA_JOURNEY_ID);
	    problemDescription = bundle.getString(INTENT_EXTRA_PROBLEM_DESCRIPTION);
	    recalculateMode = bundle.getInt(INTENT_EXTRA_PROBLEM_RECALCULATE_MODE);
	    // try to retrieve journeyDetailed to apply modification
	    journeyTracked = DB.getJourneyCurrentlyTracked();
	    if (journeyTracked == null) {
		Logger.getLogger().d("TrackingAlertDialogActivity", "Tracking problem, no journeyTracked");
		G.del("new_intent");
		finish();
		return;
	    } else {
		journeyDetailedTracked = journeyTracked.getJourneyDetailedTracked();
	    }
	    // Without a detailed journey there is no route to recalculate or pursue, so the screen is
	    // closed the same way.
	    if (journeyDetailedTracked == null) {
		Logger.getLogger().d("TrackingAlertDialogActivity", "Tracking problem, no journeyDetailedTracked");
		G.del("new_intent");
		finish();
	    }
	}

	// Registers this instance in the G registry under its class name; the back key, the end
	// dialog's local exit, the recalculation outcomes and the rating listener remove it with G.del
	// before finishing.
	G.set(getClass().getName(), this);
	bindViews();
	bindListeners();
	String problemReason = problemDescription;
	if (problemReason != null) {
	    mTracking_alert_dialog_activity_tv_problem_reason.setText(problemReason);
	} else {

	    mTracking_alert_dialog_activity_tv_problem_reason.setVisibility(View.GONE);
	}

	// Types 10, 6 and 100 hide the layout and go straight to a dialog or a recalculation; for any
	// other type the layout stays visible and the user picks a button.
	if (problemType == 10) {
	    hideLayout();
	    // gestion si mode de déplacement en voiture
	    manageRecalculate();
	} else if (problemType == 6) { // TRACKING FINISHED, SHOW DIALOG
	    hideLayout();
	    trackingEndsType = 1;
	    showEndDialog(R.string.tracking_finished_normally);
	} else if (problemType == 100) { // TRACKING FINISHED, SHOW DIALOG
	    hideLayout();
	    trackingEndsType = 4;
	    showEndDialog(R.string.tracking_no_solution_tracking_stopped);
	}
    }

    /**
     * Permet de masquer l'interface le temps que l'utilisateur se rende compte du problem tracking
     */
    private void hideLayout() {
	// INVISIBLE rather than GONE keeps the root's space in the layout while its content disappears
	// behind the dialog that follows.
	mTracking_alert_dialog_activity_ll_root.setVisibility(View.INVISIBLE);
    }

    /**
     * Must run after bindViews, which sets the button fields dereferenced here.
     */
    private void bindListeners() {
	mTracking_alert_dialog_activity_btn_recalculate.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	// Same path as problem type 10 in onCreate: hide, then recalculate or ask first
	    	// depending on the closest section's mode.
	    	hideLayout();
	    	manageRecalculate();
	    }
	});

	mTracking_alert_dialog_activity_btn_cancel.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		hideLayout();
		// Code 5 tells evalAndGo that the user cancelled.
		trackingEndsType = 5;
		// The Handler is created on the UI thread, so the end dialog is built there, 250 ms after
		// the layout is hidden.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
		    @Override
		    public void run() {
			showEndDialog(R.string.tracking_cancel_chosen);
		    }
		}, 250);
	    }
	});

	mTracking_alert_dialog_activity_btn_pursue.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// remember pursue tracking choice
		oTracking tracking = (oTracking) G.app.getDB().getTrackingByJourneyId(journeyDetailedTracked.getJourneyId());
		tracking.setIsPursued(true);
		G.app.getDB().updateTracking(tracking);

		// hide layout
		hideLayout();
		// Code 6 tells evalAndGo that tracking is pursued; showEndDialog then runs as for the
		// other end reasons.
		trackingEndsType = 6;
		showEndDialog(R.string.tracking_pursue_chosen);
	    }
	});
    }
    
    /**
     * Create a dialog to disconnect tracking and lost service.
     *
     * @param messageResourceId
     */
    private void showEndDialog(int messageResourceId) {
    	// Whether dialogs use CustomDialogTheme is a per-project resource flag; every dialog in
    	// this class repeats the same choice and the same title-divider recolor.
    	boolean isCustomDialogActivated = context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
    	AlertDialog.Builder builder = null;
    	if (isCustomDialogActivated) {
    		builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme));
    	} else {
    		builder = new AlertDialog.Builder(this);
    	}
    	builder.setTitle(R.string.tracking_stopped)
				.setMessage(messageResourceId).setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
					if (dialog != null) {
					    dialog.dismiss();
					}
					// The complement of the teardown test at the end of this method: with
					// eval-and-go on and a detailed journey present, Tools.evalAndGo takes over
					// with trackingEndsType; otherwise the home screen is checked, the slide
					// animation runs and this activity unregisters and finishes.
					if (G.app.context.getResources().getBoolean(R.bool.specific_project_eval_and_go_activated) && journeyDetailedTracked != null) {
					    Tools.evalAndGo(TrackingAlertDialogActivity.this, trackingEndsType, journeyDetailedTracked);
					} else {
						Tools.verifyHomeExist(activity);
						AnimationTool.leftTransitionAnimation(activity);
					    G.del(TrackingAlertDialogActivity.this.getClass().getName());
					    activity.finish();
					}
				    }
				});
    	AlertDialog dialog = null;		
		 if (activity != null) {
	       	 // No dialog is shown on an activity that is already finishing; dialog stays null
	       	 // then, which is why the divider recolor sits inside this guard.
	       	 if (!activity.isFinishing()) {
	       		dialog = builder.showAccessible();
	       		if (isCustomDialogActivated) {
    				// Looks up the platform's internal titleDivider id by name; getIdentifier
    				// returns 0 when the platform has none, and the null check covers a missing
    				// view.
    				int iTitleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
    				View titleDivider = dialog.findViewById(iTitleDividerId);
    				if (titleDivider != null) {
    					titleDivider.setBackgroundColor(getResources().getColor(R.color.dialog_accent));
    				}
    			}
	       	 }
		 }
		 
		 // Tracking is torn down as soon as the dialog is shown, not when OK is pressed: the
		 // persistent notification, the tracking state and the member tracking service are stopped
		 // whenever eval-and-go will not run.
		 if (journeyDetailedTracked == null || !G.app.context.getResources().getBoolean(R.bool.specific_project_eval_and_go_activated)) {
	         JourneyTracking.disablePersistentNotification(this);
	         JourneyTracking.disableTracking(journeyTracked, null, null);
	         ServiceMain.stopServiceMemberTracking();
		 }
    }

    private void bindViews() {
	// Each lookup must match an id in tracking_alert_dialog_activity; a missing id leaves the
	// field null and the listener binding fails.
	mTracking_alert_dialog_activity_btn_recalculate = (Button) findViewById(R.id.tracking_alert_dialog_activity_btn_recalculate);
	mTracking_alert_dialog_activity_btn_cancel = (Button) findViewById(R.id.tracking_alert_dialog_activity_btn_cancel);
	mTracking_alert_dialog_activity_btn_pursue = (Button) findViewById(R.id.tracking_alert_dialog_activity_btn_pursue);
	mTracking_alert_dialog_activity_tv_problem_reason = (TextView) findViewById(R.id.tracking_alert_dialog_activity_tv_problem_reason);
	mTracking_alert_dialog_activity_ll_root = (LinearLayout) findViewById(R.id.tracking_alert_dialog_activity_ll_root);
    }

    @Override
    public void onStop() {
	super.onStop();
	// Pairs with the flag set in onCreate, so other code sees the dialog as hidden once this
	// activity stops.
	G.app.setTrackingDialogDisplayed(false);
    }

    /**
     * Builds a non-cancelable rating dialog whose five star views share one RatingOnClickListener;
     * back and outside touches do not dismiss it, so leaving goes through a star click that sends
     * the mail and finishes this activity.
     */
    private void showJourneyRating() {
	boolean isCustomDialogActivated = context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
	AlertDialog.Builder builder = null;
	if(isCustomDialogActivated) {
		builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogTheme));
	} else {
		builder = new AlertDialog.Builder(context);
	}
	builder.setTitle(R.string.journeydetailed_activity_rating_dialog_title);
	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	View view = inflater.inflate(R.layout.journeydetailed_activity_rating, null);
	// One listener instance serves all five stars; it tells them apart by each view's tag.
	RatingOnClickListener ratingOnClickListener = new RatingOnClickListener();
	view.findViewById(R.id.journeydetailed_activity_rating_five_stars).setOnClickListener(ratingOnClickListener);
	view.findViewById(R.id.journeydetailed_activity_rating_four_stars).setOnClickListener(ratingOnClickListener);
	view.findViewById(R.id.journeydetailed_activity_rating_three_stars).setOnClickListener(ratingOnClickListener);
	view.findViewById(R.id.journeydetailed_activity_rating_two_stars).setOnClickListener(ratingOnClickListener);
	view.findViewById(R.id.journeydetailed_activity_rating_one_star).setOnClickListener(ratingOnClickListener);
	builder.setView(view);
	builder.setCancelable(false);
	AlertDialog dialog = builder.createAccessible();
	dialog.show();
	if (isCustomDialogActivated) {
	    int iTitleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
	    View titleDivider = dialog.findViewById(iTitleDividerId);
	    if (titleDivider != null) {
		titleDivider.setBackgroundColor(getResources().getColor(R.color.dialog_accent));
	    }
	}
    }

    private void manageRecalculate() {
    	// Finds the closest stop on the tracked journey; the transport mode of its section decides
    	// between an automatic recalculation and a confirmation dialog.
    	TrackingStop currentJourneyClosestStop = TrackingTools.getCurrentJourneyClosestStop();
    	// Section en mode voiture
    	if (currentJourneyClosestStop.sectionTransportMode.contentEquals("PRIVATE_VEHICLE") && context.getResources().getBoolean(R.bool.specific_project_journey_recalculate_auto)) {
    		hideLayout();
    		// The map activity is found in the G registry under the package name plus its
    		// sub-name; the Crouton message appears on it only when it is registered.
    		String journeyMapClassName = context.getPackageName() + Tools.getSubNameAndSimpleNameForClass(JourneyMapActivity.class);
    		Activity actJourneyMapActivity = (Activity) G.get(journeyMapClassName);
    		if (actJourneyMapActivity != null) {
    			Crouton.showText(actJourneyMapActivity, R.string.tracking_recalculate_from_your_position, Style.CONFIRM);
    		}
    		// Lancement du recalculate
    		oPosition userPosition = G.app.getLastPosition();
    		TrackingAlertDialogActivity.this.recalculate(userPosition.getLatitude(), userPosition.getLongitude());
    	} else {
    		boolean isCustomDialogActivated = context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
    		AlertDialog.Builder builder = null;
    		if (isCustomDialogActivated) {
    			builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme));
    		} else {
    			builder = new AlertDialog.Builder(this);
    		}
    		// The only button is OK, which recalculates from the last position and then dismisses
    		// the dialog.
    		builder.setTitle(R.string.tracking_recalculate).setMessage(R.string.tracking_recalculate_from_your_position)
    		.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				oPosition userPosition = G.app.getLastPosition();
    				TrackingAlertDialogActivity.this.recalculate(userPosition.getLatitude(), userPosition.getLongitude());
    				if (dialog != null) {
    					dialog.dismiss();
    				}
    			}
    		});
    		AlertDialog dialog = builder.showAccessible();
    		if (isCustomDialogActivated) {
    			int iTitleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
    			View titleDivider = dialog.findViewById(iTitleDividerId);
    			if (titleDivider != null) {
    				titleDivider.setBackgroundColor(getResources().getColor(R.color.dialog_accent));
    			}
    		}
    	}
    }

    private void recalculate(double latitude, double longitude) {
	// The new trip always departs now; callJourney formats this instant into the date and time
	// parameters.
	Date departureDate = new Date();
	callJourney(latitude, longitude, departureDate);
    }

    @Override
    public boolean onKeyDown(int keyCoder, KeyEvent event) {
	boolean ret = false;
	// Back unregisters and finishes without touching tracking state, and consumes the event so the
	// default handling does not run.
	if (keyCoder == KeyEvent.KEYCODE_BACK) {
	    G.del(getClass().getName());
	    finish();
	    ret = true;
	} else {
	    ret = super.onKeyDown(keyCoder, event);
	}

	return ret;
    }

    /**
     * Carries the journey mode id into the success and error callbacks, where it is passed on to
     * journeyLoaded and journeyError.
     */
    private class HttpAsyncCallJourney extends HttpAsync {

	protected int mModeId;

	public HttpAsyncCallJourney(int modeId) {
	    mModeId = modeId;
	}

    }

    private void callJourney(double latitude, double longitude, Date date) {
    	// The user key appended to every request depends on whether the planner URL contains
    	// preprod..
    	String threeScaleKey = "&user_key=" + Tools.getThreeScaleKey(context, context.getString(R.string.url_journey_planner).contains("preprod."));
    	// The time uses a hyphen, so 9:05 gives 09-05; both strings are formatted with the device
    	// locale.
    	String sDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    	String sTime = new SimpleDateFormat("HH-mm", Locale.getDefault()).format(date);
    	String sArrivalType = "";
    	String sType = "";
    	String sStartRequest = "";
    	String sArrivalRequest = "";
    	// A constant false here, so the legacy parameter names and the per-mode endpoint switch
    	// are used; the unified branch builds one request with renamed parameters instead.
    	final boolean riUnifiedEnabled = false;
    	// Journey type 0 dates the request by departure and 1 by arrival; any other type leaves
    	// sType empty, and the request then carries a bare &= before the time.
    	switch (journeyTracked.getType()) {
	    case 0:
	    	if (riUnifiedEnabled) {
	    		sType = "DEPARTURE";
	    	} else {
	    		sType = "DepartureTime";
	    	}
	    	break;
	    case 1:
	    	if (riUnifiedEnabled) {
	    		sType = "ARRIVAL";
	    	} else {
	    		sType = "ArrivalTime";
	    	}
	    	break;
    	}
    	// Maps the stored arrival type to the planner's place type: 3 and 7 address, 2, 8 and 9
    	// POI, 6 stop place, 1 boarding position; 4 and 5 get none because they are sent as
    	// coordinates.
    	switch (journeyTracked.getArrivalType()) {
    	case 3:
    	case 7:
    		sArrivalType = "ADDRESS";
    		break;
    	case 2:
    		sArrivalType = "POI";
    		break;
    	case 6:
    		sArrivalType = "STOP_PLACE";
    		break;
    	case 1:
    		sArrivalType = "BOARDING_POSITION";
    		break;
    	case 8:
    		sArrivalType = "POI";
    		break;
    	case 9:
    		sArrivalType = "POI";
    		break;
    	}
	    // The start is always the given coordinates, written in Java's default double text.
	    sStartRequest = "&DepLat=" + latitude + "&DepLon=" + longitude;
	    
	    
	    // Place-type arrivals send an id, with the arrival number joined by $ when present: id
	    // 123, number 4B and type 3 give &ArrId=123$4B&ArrType=ADDRESS. Types 4 and 5 send
	    // latitude and longitude, and any other type sends no arrival.
	    switch (journeyTracked.getArrivalType()) {
	    case 1:
	    case 2:
	    case 3:
	    case 6:
	    case 7:
	    case 8:
	    case 9:
	    	if (riUnifiedEnabled) {
	    		sArrivalRequest = "&ArrivalId=" + journeyTracked.getArrivalId();
	    		if (journeyTracked.getArrivalNumber() != null && journeyTracked.getArrivalNumber().length() > 0) {
	    			sArrivalRequest += "$" + journeyTracked.getArrivalNumber();
	    		}
	    		sArrivalRequest += "&ArrivalType=" + sArrivalType;
	    	} else {
	    		sArrivalRequest = "&ArrId=" + journeyTracked.getArrivalId();
	    		if (journeyTracked.getArrivalNumber() != null && journeyTracked.getArrivalNumber().length() > 0) {
	    			sArrivalRequest += "$" + journeyTracked.getArrivalNumber();
	    		}
	    		sArrivalRequest += "&ArrType=" + sArrivalType;
	    	}
	    	break;
	    case 4:
	    case 5:
	    	if (riUnifiedEnabled) {
	    		sArrivalRequest = "&ArrivalLatitude=" + journeyTracked.getArrivalLatitude() + "&ArrivalLongitude=" + journeyTracked.getArrivalLongitude();
	    	} else {
	    		sArrivalRequest = "&ArrLat=" + journeyTracked.getArrivalLatitude() + "&ArrLon=" + journeyTracked.getArrivalLongitude();
	    	}
	    	break;
	    }
	    
	    // Any trip option other than the fastest setting value selects MINCHANGES.
	    String sAlgo = "FASTEST";
	    // From here on context is the application context from G, shadowing the field of the same
	    // name.
	    Context context = G.app.context;
	    if (!Settings.getTripOption(context).equals(context.getString(R.string.settings_value_itinerary_tripoptions_fastest))) {
	    	sAlgo = "MINCHANGES";
	    }
	    
	    final int MaxWalkDist			= Settings.getMaximumWalkDistance(context);
	    // Bike and car distances go through integer division by 1000: a setting of 2500 becomes 2,
	    // and an electric bike (index 1) doubles the bike value to 4.
	    int MaxBikeDist			= Settings.getMaximumBikeDistance(context) / 1000; // en kilomètre
	    final int MaxRouteDist			= Settings.getMaximumCarDistance(context) / 1000; // en kilomètre
	    final int BikeSpeedValue		= Settings.getBikeSpeedValue(context);
	    final int WalkSpeedValue		= Settings.getWalkSpeedValue(context);
	    final int iBikeType				= Settings.getBikeTypeSelectedIndex(context);
	    if (iBikeType == 1) { // Electric
	    	MaxBikeDist = MaxBikeDist * 2;
	    }
	    final int iBikeLocation			= Settings.getBikeLocationSelectedIndex(context) 	;
	    String sParkType = "CategoryTypes=";
	    String bikeParkType = "CategoryTypes=";
	    int iCarLocation			= Settings.getCarLocationSelectedIndex(context);
	    if (riUnifiedEnabled) {
	    	sParkType = "&StopToPlaceCar=";
	    	bikeParkType = "&StopToPlaceBike=";
	    }
	    // Legacy park type: car location 1 sends CategoryTypes=6, location 2 sends
	    // CategoryTypes=11 and is rewritten to 1 for StopPark, and other values are sent
	    // unchanged, so 0 gives CategoryTypes=0. The legacy string has no leading &, which the
	    // requests add; bikeParkType is only extended in the last branch.
	    if (!riUnifiedEnabled && iCarLocation == 1) {
	    	sParkType += "6";
	    	
	    } else if (!riUnifiedEnabled && iCarLocation == 2) {
	    	iCarLocation = 1;
	    	sParkType += "11";
	    } else {
	    	sParkType += iCarLocation;
	    	bikeParkType += iBikeLocation;
	    }
	    // The bike security level comes from a project resource and is forced to 2 when the
	    // bike-path setting is on.
	    String sSecureBikeLevel = Integer.toString(context.getResources().getInteger(R.integer.specific_project_journey_settings_securebikelevel_defaultvalue));
	    if (Settings.isBikePathSelected(context)) {
	    	sSecureBikeLevel = "2";
	    }
	    boolean bikeOnBoard = false;
	    // BikeOnBoard is sent only when the setting both exists and is true.
	    if (SettingsManager.contains(context, "SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_ON_BOARD")) {
	    	if (SettingsManager.getBoolean(context, "SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_ON_BOARD")) {
	    		bikeOnBoard = true;
	    	}
	    }
	    
	    String sAccessibility = "";
	    // Wheelchair accessibility is only requested in unified mode and only when its setting
	    // exists and is on.
	    if (riUnifiedEnabled && SettingsManager.contains(context, "SETTINGS_KEY_ITINERARY_TRIPOPTIONS_WHEELCHAIR")) {
	    	if (SettingsManager.getBoolean(context, "SETTINGS_KEY_ITINERARY_TRIPOPTIONS_WHEELCHAIR")) {
	    		sAccessibility = "&Accessibility=WheelChair";
	    	}
	    }
	    
	    String sBikeOnBoard = "";
	    if (bikeOnBoard) {
	    	sBikeOnBoard = "&BikeOnBoard=1";
	    }
	    
	    String specificOptions = "";
	    // Unified mode only: car pooling is used when the project offers it as a mode and its
	    // setting, defaulting to a resource, is on; otherwise car sharing follows its own setting.
	    if(riUnifiedEnabled) {
	    	if(getResources().getBoolean(R.bool.specific_project_car_pooling_transport_mode_select)){
	    		if (SettingsManager.getBoolean(this, "SETTINGS_KEY_ITINERARY_CAR_POOLING", getResources().getBoolean(R.bool.settings_default_itinerary_car_pooling_checked))) {
	    			specificOptions += "CARPOOLING;1";
	    		}
	    	} else {
		    	if (SettingsManager.getBoolean(this, "SETTINGS_KEY_ITINERARY_CAR_SHARING")) {
		    		if (specificOptions.length() > 0) {
		    			specificOptions += ";";
		    		}
		    		specificOptions += "CARSHARING;1";
	    		}
	    	}
	    }
	    
	    String sLanguage = Locale.getDefault().getLanguage();
	    boolean ignoreFilters = false;
	    String forbiddenOperators = "";
	    List<oTransport> providers = G.app.getDB().getAllTransportsAsList();
	    context.getString(R.string.specific_project_cityevent_network_suffix);
	    // Each provider whose SETTINGS_KEY_ITINERARY_PROVIDER_ setting is false, with a missing
	    // setting counting as true, is excluded; ids are joined with |, so disabled ids 4 and 7
	    // give &ForbiddenOperatorIds=4|7.
	    for(oTransport provider : providers) {
	    	String settingKey = "SETTINGS_KEY_ITINERARY_PROVIDER_" + provider.getShortIdTransport();
	    	if(!ignoreFilters) {
	    		if(!SettingsManager.getBoolean(context, settingKey, true)) {
	    			if(forbiddenOperators.isEmpty()) {
	    				forbiddenOperators += "&ForbiddenOperatorIds=";
	    			} else {
	    				forbiddenOperators += "|";
	    			}
	    			forbiddenOperators += provider.getId();
	    		}
	    	}
	    }
	    
	    String sModes = "";
	    String sTripModes = "";
		// Each mode is followed by |, then the project's additional-modes string is appended:
		// modes A and B with extra X give A|B|X. Trip modes use the three-argument overload and
		// keep their trailing |.
		ArrayList<String> arrayModes = Settings.getTransportModes(context, true, ignoreFilters, false);
		for(String sMode : arrayModes) {
			sModes += sMode + "|";
		}
		sModes += context.getString(R.string.journey_default_additionnal_modes);
		ArrayList<String> arrayTripModes = Settings.getTransportModes(context, true, ignoreFilters);
		for(String sTripMode : arrayTripModes) {
			sTripModes += sTripMode + "|";
		}
		// Boarding and parking times come from project resources and are zeroed when the
		// no-specific-car-mode setting is on; GoThrough is true only with the parking car mode and
		// is otherwise sent empty.
		int boardingTime = context.getResources().getInteger(R.integer.specific_project_cartrip_plantripwithcar_boarding_time);
    	int parkTime = context.getResources().getInteger(R.integer.specific_project_cartrip_plantripwithcar_parking_time);
    	if (SettingsManager.getBoolean(context, "SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_NONE")) {
    		boardingTime = 0;
    		parkTime = 0;
    	}
    	String goThrough = "";
    	if (SettingsManager.getBoolean(context, "SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_PARKING")) {
    		goThrough = "true";
    	}
    	// The mode id comes from the detailed journey, else the journey, else 0, and selects the
    	// endpoint and parameter set below.
    	int modeid = 0;
    	 if (journeyDetailedTracked != null) { 
    		 modeid = journeyDetailedTracked.getModeId();
    	 } else if (journeyTracked != null) { 
    		 modeid = journeyTracked.getModeId();
    	 }
	    
	    String sUserRequestId = Tools.getUserRequestRef(context);
	    
	    // tag, response, url and exception are fields inherited from HttpAsync; both callbacks
	    // hand them, with the captured mode id, to this activity.
	    HttpAsyncCallJourney httpJourneyDetailed = new HttpAsyncCallJourney(modeid) {
		@Override
		public void onSuccess() {
		    journeyLoaded(tag, response, mModeId, url);
		}

		@Override
		public void onError() {
		    journeyError(tag, exception, mModeId);
		}
	    };
	    
	    // A project-specific parameter suffix added to most legacy requests.
	    String disruptionsParams = context.getString(R.string.url_journey_planner_disruptions_params);
	    
	    if (!riUnifiedEnabled) {
		    // Mode ids 0 to 8, 13 and 14 each have an endpoint; for any other id no request is
		    // sent, so neither callback runs and nothing further happens.
		    switch (modeid) {
		    // Mode 0: general planner, restricted by the mode list and the forbidden operators.
		    case 0:
		        httpJourneyDetailed.request(context.getString(R.string.url_journey_planner) +
		        		context.getString(R.string.url_uid) +
		        		sStartRequest +
		        		sArrivalRequest +
		        		"&Date=" + sDate +
		        		"&" + sType +
		        		"=" + sTime + 
		        		"&Algorithm=" + sAlgo +
		        		"&UserRequestRef=" + sUserRequestId +
		        		threeScaleKey +  
		        		"&MaxWalkDist=" + MaxWalkDist +
		        		"&CalcMode=" + "REALTIME" +
		        		"&Language=" + sLanguage + 
		        		"&Modes=" + sModes + 
		        		forbiddenOperators +
		        		disruptionsParams);
		        break;
		    // Mode 1: car trip with boarding, parking and GoThrough values; the & before sParkType
		    // completes the legacy park parameter.
		    case 1:
		    	httpJourneyDetailed.request(context.getString(R.string.url_journey_planner_cartrip) +
		        		context.getString(R.string.url_uid) +
		        		sStartRequest +
		        		sArrivalRequest + 
		        		"&Date=" + sDate +
		        		"&" + sType +
		        		"=" + sTime + 
		        		"&Algorithm=" + sAlgo +
		        		"&UserRequestRef=" + sUserRequestId +
		        		threeScaleKey + 
		        		"&CalcMode=" + "REALTIME" + 
		        		"&Language=" + sLanguage + 
		        		"&BoardingTime=" + boardingTime +
		        		"&ParkTime=" + parkTime +
		        		"&GoThrough=" + goThrough +
		        		"&" + sParkType +
		        		disruptionsParams);
		        break;
		    // Mode 2: bike trip with speed and security level, no walking limit.
		    case 2:
		    	httpJourneyDetailed.request(context.getString(R.string.url_journey_planner_biketrip) +
		        		context.getString(R.string.url_uid) +
		        		sStartRequest +
		        		sArrivalRequest +
		        		"&Date=" + sDate +
		        		"&" + sType +
		        		"=" + sTime + 
		        		"&Algorithm=" + sAlgo +
		        		"&UserRequestRef=" + sUserRequestId + 
		        		threeScaleKey +  
		        		"&BikeVelocity=" + BikeSpeedValue + 
		        		"&secureBikeLevel=" + sSecureBikeLevel + 
		        		"&CalcMode=" + "REALTIME" +
		        		"&Language=" + sLanguage + disruptionsParams);
		        break;
		    // Mode 3: bike-sharing trip, adding the walking limit to the bike values.
		    case 3:
		    	httpJourneyDetailed.request(context.getString(R.string.url_journey_planner_bikesharingtrip) +
		        		context.getString(R.string.url_uid) +
		        		sStartRequest +
		        		sArrivalRequest + 
		        		"&Date=" + sDate +
		        		"&" + sType +
		        		"=" + sTime + 
		        		"&Algorithm=" + sAlgo +
		        		"&UserRequestRef=" + sUserRequestId +
		        		threeScaleKey +
		        		"&CalcMode=" + "REALTIME" +
		        		"&MaxWalkDist=" + MaxWalkDist +
		        		"&BikeVelocity=" + BikeSpeedValue + 
		        		"&secureBikeLevel=" + sSecureBikeLevel + 
		        		"&Language=" + sLanguage + disruptionsParams);
		        break;
		    // Mode 4: car combined with other modes; StopPark carries the possibly rewritten car
		    // location.
		    case 4:
		    	httpJourneyDetailed.request(context.getString(R.string.url_journey_planner_plantripwithcar) +
		        		context.getString(R.string.url_uid) +
		        		sStartRequest +
		        		sArrivalRequest + 
		        		"&Date=" + sDate +
		        		"&" + sType +
		        		"=" + sTime + 
		        		"&Algorithm=" + sAlgo +
		        		"&UserRequestRef=" + sUserRequestId +
		        		threeScaleKey +
		        		"&CalcMode=" + "REALTIME" +
		        		"&MaxWalkDist=" + MaxWalkDist +
		        		"&MaxRouteDist=" + MaxRouteDist + 
		        		"&StopPark=" + iCarLocation + 
		        		"&" + sParkType +
		        		"&before=1" + 
		        		"&Language=" + sLanguage + 
		        		"&Modes=" + sModes + 
		        		"&CategoryTypes=6" +
		        		"&BoardingTime=" + boardingTime +
		        		"&ParkTime=" + parkTime +
		        		forbiddenOperators +
		        		disruptionsParams);
		        break;
		    // Mode 5: bike combined with other modes, with the bike location as StopPark and the
		    // bike distance possibly doubled for electric bikes.
		    case 5:
		    	httpJourneyDetailed.request(context.getString(R.string.url_journey_planner_plantripwithbike) +
		        		context.getString(R.string.url_uid) +
		        		sStartRequest +
		        		sArrivalRequest + 
		        		"&Date=" + sDate +
		        		"&" + sType +
		        		"=" + sTime + 
		        		"&Algorithm=" + sAlgo +
		        		"&UserRequestRef=" + sUserRequestId +
		        		threeScaleKey +  
		        		"&CalcMode=" + "REALTIME" +
		        		"&MaxWalkDist=" + MaxWalkDist +
		        		"&MaxBikeDist=" + MaxBikeDist +
		        		"&StopPark=" + iBikeLocation + 
		        		"&before=1&BikeVelocity=" + BikeSpeedValue + 
		        		"&secureBikeLevel=" + sSecureBikeLevel + 
		        		"&Language=" + sLanguage + "&Modes=" + sModes + forbiddenOperators + 
		        		disruptionsParams);
		        break;
		    // Modes 6 and 7 share the bike-sharing combined endpoint and differ only in bikeorder,
		    // 1 or 2.
		    case 6:
		    	httpJourneyDetailed.request(context.getString(R.string.url_journey_planner_plantripwithbikesharing) +
		        		context.getString(R.string.url_uid) +
		        		sStartRequest +
		        		sArrivalRequest + 
		        		"&Date=" + sDate +
		        		"&" + sType +
		        		"=" + sTime + 
		        		"&Algorithm=" + sAlgo +
		        		"&UserRequestRef=" + sUserRequestId +
		        		threeScaleKey + 
		        		"&CalcMode=" + "REALTIME" +
		        		"&MaxWalkDist=" + MaxWalkDist +
		        		"&MaxBikeDist=" + MaxBikeDist +
		        		"&bikeorder=1" +
		        		"&BikeVelocity=" + BikeSpeedValue + 
		        		"&secureBikeLevel=" + sSecureBikeLevel +
		        		"&Language=" + sLanguage + 
		        		"&Modes="+ sModes +
		        		forbiddenOperators +
		        		disruptionsParams);
		        break;
		    case 7:
		    	httpJourneyDetailed.request(context.getString(R.string.url_journey_planner_plantripwithbikesharing) +
		    			context.getString(R.string.url_uid) +
		        		sStartRequest +
		        		sArrivalRequest + 
		        		"&Date=" + sDate +
		        		"&" + sType +
		        		"=" + sTime + 
		        		"&Algorithm=" + sAlgo +
		        		"&UserRequestRef=" + sUserRequestId +
		        		threeScaleKey + 
		        		"&CalcMode=" + "REALTIME" +
		        		"&MaxWalkDist=" + MaxWalkDist +
		        		"&MaxBikeDist=" + MaxBikeDist +
		        		"&bikeorder=2" +
		        		"&BikeVelocity=" + BikeSpeedValue + 
		        		"&secureBikeLevel=" + sSecureBikeLevel +
		        		"&Language=" + sLanguage + 
		        		"&Modes="+ sModes +
		        		forbiddenOperators +
		        		disruptionsParams);
		        break;
		    // Mode 8: walking trip, the only legacy request carrying WalkSpeed.
		    case 8:
		    	httpJourneyDetailed.request(context.getString(R.string.url_journey_planner_walktrip) +
		        		context.getString(R.string.url_uid) +
		        		sStartRequest +
		        		sArrivalRequest + 
		        		"&Date=" + sDate +
		        		"&" + sType +
		        		"=" + sTime +
		        		"&Algorithm=" + sAlgo +
		        		"&UserRequestRef=" + sUserRequestId + 
		        		threeScaleKey + 
		        		"&WalkSpeed=" + WalkSpeedValue +
		        		"&MaxWalkDist=" + MaxWalkDist + 
		        		"&CalcMode=" + "REALTIME" +
		        		"&Language=" + sLanguage + 
		        		disruptionsParams);
		        break;
	 
		    // Modes 13 and 14 use the todtrip and plantripwithtod endpoints with walking, bike
		    // and, for 13, car distance limits.
		    case 13:
		    	httpJourneyDetailed.request(context.getString(R.string.url_journey_planner_todtrip) +
		        		context.getString(R.string.url_uid) +
		        		sStartRequest +
		        		sArrivalRequest + 
		        		"&Date=" + sDate +
		        		"&" + sType +
		        		"=" + sTime + 
		        		"&Algorithm=" + sAlgo +
		        		"&UserRequestRef=" + sUserRequestId +
		        		threeScaleKey + 
		        		"&MaxWalkDist=" + MaxWalkDist +
		        		"&MaxBikeDist=" + MaxBikeDist +
		        		"&MaxRouteDist=" + MaxRouteDist + 
		        		"&CalcMode=" + "REALTIME" +
		        		"&Language=" + sLanguage);
		        break;
		    case 14:
		    	httpJourneyDetailed.request(context.getString(R.string.url_journey_planner_plantripwithtod) +
		        		context.getString(R.string.url_uid) +
		        		sStartRequest +
		        		sArrivalRequest + 
		        		"&Date=" + sDate +
		        		"&" + sType +
		        		"=" + sTime + 
		        		"&Algorithm=" + sAlgo +
		        		"&UserRequestRef=" + sUserRequestId +
		        		threeScaleKey +
		        		"&MaxWalkDist=" + MaxWalkDist +
		        		"&MaxBikeDist=" + MaxBikeDist +
		        		"&CalcMode=" + "REALTIME" +
		        		"&before=1&Language=" + sLanguage + "&Modes=" + sModes);
		        	
		        break;
		        
		    }
	    } else {
	    	// New unified call
	    	httpJourneyDetailed.request(context.getString(R.string.url_journey_planner_unified_plantrip) +
		    		context.getString(R.string.url_uid) +
		    		sStartRequest +
		    		sArrivalRequest +
		    		"&Date=" + sDate + "_" + sTime +
		    		"&DateType=" + sType +
		    		"&Algorithm=" + sAlgo +
		    		threeScaleKey + 
		    		"&UserRequestRef=" + sUserRequestId +
		    		"&MaxWalkDistance=" + MaxWalkDist +
		    		"&WalkSpeed=" + WalkSpeedValue + 
		    		"&MaxBikeDistance=" + MaxBikeDist + 
		            "&MaxCarDistance=" + MaxRouteDist + 
		            "&BikeSpeed=" + BikeSpeedValue + 
		            "&BikeSecurityLevel=" + sSecureBikeLevel +
		            "&TripModes=" + sTripModes + 
		            forbiddenOperators + 
		            sParkType + bikeParkType + sAccessibility +  sBikeOnBoard + "&Modes=" + sModes +
		            "&SpecificOptions=" + specificOptions);
	    }
    }

    /**
     * Success callback with the raw body. A null body or a journey that cannot be saved leads to
     * the retry dialog; otherwise the new detailed journey replaces the old one in the database
     * and the journey screen is reopened.
     */
    public void journeyLoaded(String[] tag, byte[] response, int modeId, String requestUrl) {
	boolean errorDetected = false;
	final boolean riUnifiedEnabled = false;
	if (response != null) {
	    // Decoded with the platform default charset.
	    String json = new String(response);
	    Pair<Integer, oJourneyDetailed> resultJourney = null;
	    SmartmovesDB DB = G.app.getDB();

	    // The stored detailed journey's mode takes precedence over the one carried by the request.
	    int iModeId = modeId;
	    // The old detailed journey is deleted and detached before the response is saved, so if
	    // saving yields nothing, journeyDetailedTracked ends up null and the old route is gone.
	    if (journeyDetailedTracked != null) {
	    	iModeId = journeyDetailedTracked.getModeId();
	    	// delete old journeyDetailed in db
		    DB.removeJourneyDetailed(journeyDetailedTracked.getId());
		    journeyTracked.cleanJourneyDetailedTracked();
	    }
	    if (riUnifiedEnabled) {
	    	resultJourney = Journey.saveMergedJourney(DB, journeyTracked, json, iModeId, requestUrl);
	    } else {
	    	resultJourney = Journey.saveJourney(DB, journeyTracked, json, iModeId, requestUrl);
	    }
	    // The second value of the pair is the new detailed journey; null is treated as an error.
	    journeyDetailedTracked = resultJourney.second;
	    if (journeyDetailedTracked == null) {
		errorDetected = true;
	    } else {
		// Marked as tracked and written back so the database holds it as the route now followed.
		journeyDetailedTracked.setIsTracked(true);
		DB.updateJourneyDetailed(journeyDetailedTracked, journeyDetailedTracked.getId());
		// remove last registered problem
		oTracking tracking = (oTracking) G.app.getDB().getTrackingByJourneyId(journeyDetailedTracked.getJourneyId());
		if (tracking != null) {
		    tracking.setLastDepartureTooLateDate("");
		    tracking.setLastArrivalTooLateDate("");
		    tracking.setLastMissedConnectionDate("");
		    tracking.setLastTooFarDate("");
		    G.app.getDB().updateTracking(tracking);
		}

		// Recalculate modes 1 and 4 skip the notification refresh and the success dialog and go
		// straight to the journey screen; every other mode shows the success dialog first.
		if (recalculateMode != 4 && recalculateMode != 1) {
			// reset notification
			JourneyTracking.enablePersistentNotification(
			    context,
			    journeyTracked.getJourneyDetailedTracked(),
			    context.getString(R.string.tracking_recalculate_success),
			    false,
			    false);

			boolean isCustomDialogActivated = context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
			AlertDialog.Builder builder = null;
			if (isCustomDialogActivated) {
				builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme));
			} else {
				builder = new AlertDialog.Builder(this);
			}
			builder.setTitle(R.string.tracking_recalculate).setMessage(R.string.tracking_recalculate_success)
				.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {

					// Any registered detailed or map activity is closed and unregistered before
					// one fresh screen is opened.
					String journeyDetailedClassName = context.getPackageName()
						+ Tools.getSubNameAndSimpleNameForClass(JourneyDetailedActivity.class);
					Activity actJourneyDetailedActivity = (Activity) G.get(journeyDetailedClassName);
					if (actJourneyDetailedActivity != null) {
					    G.del(journeyDetailedClassName);
					    actJourneyDetailedActivity.finish();
					}

					String journeyMapClassName = context.getPackageName() + Tools.getSubNameAndSimpleNameForClass(JourneyMapActivity.class);
					Activity actJourneyMapActivity = (Activity) G.get(journeyMapClassName);
					if (actJourneyMapActivity != null) {
					    G.del(journeyMapClassName);
					    actJourneyMapActivity.finish();
					}
					if (dialog != null) {
					    dialog.dismiss();
					}

					Intent intentJourneyDetailed;
					// A resource flag picks the map or the detailed view as the target screen.
					if (getResources().getBoolean(R.bool.specific_project_tracking_notification_action_see_to_map)) {
					    intentJourneyDetailed = Tools
						    .createIntentByPackage(TrackingAlertDialogActivity.this, JourneyMapActivity.class);
					} else {
					    intentJourneyDetailed = Tools.createIntentByPackage(TrackingAlertDialogActivity.this, JourneyDetailedActivity.class);
					}
					Bundle infobunbleJourneyDetailed = new Bundle();
					// Request code 20 and the new detailed id travel as extras; the id is left out
					// when no detailed journey is present.
					infobunbleJourneyDetailed.putInt("fr.ixsator.android_v2.app.Define.REQUEST_CODE", 20);
					if (journeyDetailedTracked != null) {
					    infobunbleJourneyDetailed.putInt("journeydetailed_id", journeyDetailedTracked.getId());
					}
					intentJourneyDetailed.putExtras(infobunbleJourneyDetailed);

					// new_intent is put in G, with a null value, before the launch; onCreate's
					// early exits delete the same key.
					G.set("new_intent", null);
					activity.startActivityForResult(intentJourneyDetailed, 0);
					AnimationTool.leftTransitionAnimation(activity);
					G.del(TrackingAlertDialogActivity.this.getClass().getName());
					activity.finish();
				    }
				});
			AlertDialog dialog = builder.showAccessible();
			if (isCustomDialogActivated) {
				int iTitleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
				View titleDivider = dialog.findViewById(iTitleDividerId);
				if (titleDivider != null) {
					titleDivider.setBackgroundColor(getResources().getColor(R.color.dialog_accent));
				}
			}
		} else {
		    // Same reopening steps as the success dialog's OK button, run without confirmation.
		    String journeyDetailedClassName = context.getPackageName()
			    + Tools.getSubNameAndSimpleNameForClass(JourneyDetailedActivity.class);
		    Activity actJourneyDetailedActivity = (Activity) G.get(journeyDetailedClassName);
		    if (actJourneyDetailedActivity != null) {
			G.del(journeyDetailedClassName);
			actJourneyDetailedActivity.finish();
		    }

		    String journeyMapClassName = context.getPackageName() + Tools.getSubNameAndSimpleNameForClass(JourneyMapActivity.class);
		    Activity actJourneyMapActivity = (Activity) G.get(journeyMapClassName);
		    if (actJourneyMapActivity != null) {
			G.del(journeyMapClassName);
			actJourneyMapActivity.finish();
		    }
		    Intent intentJourneyDetailed;
		    if (getResources().getBoolean(R.bool.specific_project_tracking_notification_action_see_to_map)) {
			intentJourneyDetailed = Tools.createIntentByPackage(context, JourneyMapActivity.class);
		    } else {
			intentJourneyDetailed = Tools.createIntentByPackage(context, JourneyDetailedActivity.class);
		    }
		    Bundle infobunbleJourneyDetailed = new Bundle();
		    infobunbleJourneyDetailed.putInt("fr.ixsator.android_v2.app.Define.REQUEST_CODE", 20);
		    if (journeyDetailedTracked != null) {
			infobunbleJourneyDetailed.putInt("journeydetailed_id", journeyDetailedTracked.getId());
		    }
		    intentJourneyDetailed.putExtras(infobunbleJourneyDetailed);

		    G.set("new_intent", null);
		    activity.startActivityForResult(intentJourneyDetailed, 0);
		    AnimationTool.leftTransitionAnimation(activity);
		    G.del(getClass().getName());
		    activity.finish();
		}

	    }
	} else {
	    errorDetected = true;
	}
	// Both a null body and a failed save end here: yes retries from the last position, no
	// unregisters and finishes without touching tracking.
	if (errorDetected) {
		boolean isCustomDialogActivated = context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
		AlertDialog.Builder builder = null;
		if (isCustomDialogActivated) {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme));
		} else {
			builder = new AlertDialog.Builder(this);
		}
		builder.setTitle(R.string.tracking_recalculate).setMessage(R.string.tracking_recalculate_error)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			oPosition userPosition = G.app.getLastPosition();
			TrackingAlertDialogActivity.this.recalculate(userPosition.getLatitude(), userPosition.getLongitude());
			if (dialog != null) {
			    dialog.dismiss();
			}
		    }
		}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			if (dialog != null) {
			    dialog.dismiss();
			}
			G.del(TrackingAlertDialogActivity.this.getClass().getName());
			activity.finish();
		    }
		});
		AlertDialog dialog = builder.showAccessible();
		if (isCustomDialogActivated) {
			int iTitleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
			View titleDivider = dialog.findViewById(iTitleDividerId);
			if (titleDivider != null) {
				titleDivider.setBackgroundColor(getResources().getColor(R.color.dialog_accent));
			}
		}
	    }
    }

    /**
     * Request failure; offers the same retry or quit choice as a failed save in journeyLoaded.
     */
    public void journeyError(String[] tag, Exception e, int modeId) {
	boolean isCustomDialogActivated = context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
	AlertDialog.Builder builder = null;
	if (isCustomDialogActivated) {
		builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme));
	} else {
		builder = new AlertDialog.Builder(this);
	}
	builder.setTitle(R.string.tracking_recalculate).setMessage(R.string.tracking_recalculate_error)
	.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		oPosition userPosition = G.app.getLastPosition();
		TrackingAlertDialogActivity.this.recalculate(userPosition.getLatitude(), userPosition.getLongitude());
		if (dialog != null) {
		    dialog.dismiss();
		}
	    }
	}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		if (dialog != null) {
		    dialog.dismiss();
		}
		G.del(TrackingAlertDialogActivity.this.getClass().getName());
		activity.finish();
	    }
	});
	AlertDialog dialog = builder.showAccessible();
	if (isCustomDialogActivated) {
		int iTitleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
		View titleDivider = dialog.findViewById(iTitleDividerId);
		if (titleDivider != null) {
			titleDivider.setBackgroundColor(getResources().getColor(R.color.dialog_accent));
		}
	}
    }
    
    /**
     * Turns a star click in the rating dialog into a feedback mail about the tracked journey.
     */
    private class RatingOnClickListener implements View.OnClickListener {

	/**
	 * The ${name} placeholders are filled by StrSubstitutor in getMailMessage; nb_stars 4 renders
	 * as Avis : 4etoiles.
	 */
	private static final String mailMessage = "Utilisateur d'identifiant d'abonnement : ${abo_id}" 
												+ "\nIdentifiant Depart : ${id_start}"
												+ "\nType Depart : ${type_start}"
												+ "\nIdentifiant Arrivee : ${id_end}"
												+ "\nType Arrivee : ${type_end}"
												+ "\nDate Heure : ${date_time}"
												+ "\nHeure de depart: ${hour_start}"
												+ "\nHeure d'arrivee: ${hour_end}"
												+ "\nAvis : ${nb_stars}etoiles";
	
	@Override
	public void onClick(View v) {
	    // Nothing happens without a current user; the clicked view's tag supplies the star text.
	    oUser currentUser = G.app.getUser_2();
	    if(currentUser != null) {
	    Context vcontext = v.getContext();
	    String msg = getMailMessage(currentUser.getAbnId(), (String) v.getTag());
	    
	    String email = vcontext.getString(R.string.settings_contact_us_email);
	    String subject = vcontext.getString(R.string.journeydetailed_activity_rating_subject);
	    // Hands the mail to Tools.sendMail with the contact address and subject from resources,
	    // then unregisters and finishes this activity.
	    Tools.sendMail(vcontext, email, subject, msg, "Envoyez votre avis");
	    G.del(TrackingAlertDialogActivity.this.getClass().getName());
		activity.finish();
	    }
	}
	
	/**
	 * Journey fields fall back to empty strings, and the departure and arrival hours to a fixed
	 * text, when the journey or its detailed journey is missing.
	 */
	private String getMailMessage(int abnId, String stars) {
	    HashMap<String, String> valuesMap = new HashMap<String, String>();
	    valuesMap.put("abo_id",String.valueOf(abnId));
	    if (journeyTracked != null) {
	        valuesMap.put("id_start", String.valueOf(journeyTracked.getStartId()));
	        valuesMap.put("type_start", String.valueOf(journeyTracked.getStartType()));
	        valuesMap.put("id_end", String.valueOf(journeyTracked.getArrivalId()));
	        valuesMap.put("type_end", String.valueOf(journeyTracked.getArrivalType()));
	    } else {
	        valuesMap.put("id_start", "");
	        valuesMap.put("type_start", "");
	        valuesMap.put("id_end", "");
	        valuesMap.put("type_end", "");
	    }
	    if (journeyDetailedTracked != null) {
	        valuesMap.put("date_time", String.valueOf(journeyDetailedTracked.getDateTime()));
	    } else {
	        valuesMap.put("date_time", "");
	    }
	    valuesMap.put("hour_start", journeyDetailedTracked != null ? journeyDetailedTracked.getDepartureDate() : "inconnue (trajet sans solution)");
	    valuesMap.put("hour_end", journeyDetailedTracked != null ? journeyDetailedTracked.getArrivalDate() : "inconnue (trajet sans solution)");
	    valuesMap.put("nb_stars", stars);
	    StrSubstitutor sub = new StrSubstitutor(valuesMap);
	    return sub.replace(mailMessage);
	}

    }
}
