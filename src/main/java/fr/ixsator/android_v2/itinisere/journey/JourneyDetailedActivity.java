/*
 * Shows one stored journey solution as a list of sections, with start and end fields, date, time
 * and departure/arrival controls, and a tracking switch. onCreate reads the "journeydetailed_id"
 * extra, loads the oJourneyDetailed and its oJourney from SmartmovesDB, fills ListSections through
 * addSectionsInList and binds a JourneyDetailedAdapter to the swipe list. A re-plan runs
 * refreshDate, then launchJourneyDetailed, which builds a planner URL from the journey and the
 * user's settings and sends it through HttpAsyncJourneyDetailed. The callbacks jsonLoaded and
 * jsonError store the result, refill ListSections and call updateAdapter. The fields journey,
 * journeyDetailed and ListSections are shared by all these paths, and isCurrentlyTracked reloads
 * journeyDetailed from the database on each call. The screen closes through finishAndResult, which
 * sets a result code on itself or its parent and starts HomeActivity first when none is found.
 */
package fr.ixsator.android_v2.itinisere.journey;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.GpsStatus;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.AlarmClock;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.android.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.android.swipelistview.SwipeListView;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.accessibility.ActionIconsDialog;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.accessibility.EditTextAsButton;
import fr.ixsator.android_v2.accessibility.InputMethodHelper;
import fr.ixsator.android_v2.adapter.FavoritesJourneysDialogAdapter;
import fr.ixsator.android_v2.api.services.IServiceGpsCallback;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.dialog.DialogUpdate;
import fr.ixsator.android_v2.dialog.DialogYesNo;
import fr.ixsator.android_v2.favorites.FavoriteOnClickController;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.itinisere.adapter.JourneyDetailedAdapter;
import fr.ixsator.android_v2.journey.JourneyAlarmReceiver;
import fr.ixsator.android_v2.journey.JourneyDetailedPlannedActivity;
import fr.ixsator.android_v2.journey.JourneyRequestHelper;
import fr.ixsator.android_v2.journey.JourneySelectActivity;
import fr.ixsator.android_v2.json.Journey;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oFavorite;
import fr.ixsator.android_v2.object.oFavoriteJourney;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oState;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.object.oTransport;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.settings.Settings;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.settings.SettingsJourneyActivity;
import fr.ixsator.android_v2.settings.SettingsManager;
import fr.ixsator.android_v2.settings.WebPageActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.svc.ServiceMain;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.DialogBox;
import fr.ixsator.android_v2.tool.DialogDate;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.RefreshHoursAsync;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.tracking.JourneyTracking;
import fr.ixsator.android_v2.ws.WsUrl;

import it.carlom.stikkyheader.core.StikkyHeaderBuilder;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import org.apache.commons.lang3.text.StrSubstitutor;

/**
 * Extends the base JourneyDetailedActivity, which supplies mainMenu and finishApp(boolean). It
 * implements the GPS callback interface so it can be passed to G.addServiceCallBack in onCreate
 * and removed again in finishApp.
 */
public class JourneyDetailedActivity extends fr.ixsator.android_v2.journey.JourneyDetailedActivity implements IServiceGpsCallback
{
	private static final String			TAG						= "JourneyDetailedActivity";

	// Views
	private Activity       activity;

	private ActionBar      actionBar      = null;
	private CompoundButton switchTracking = null;

	private SwipeListView   lv_results;

	private TextView        tv_type, tv_distance, tv_duration;
	private TextView        tv_message;
	private EditTextAsButton et_start, et_end;
	private LinearLayout    ll_message;
	private Button          btn_date, btn_time;
	private View            crouton_loading_view;
	private TextView        crouton_loading_tv;
	private TextView        tv_options;

	// Store
	private Context          context;

	/**
	 * Natural height of the message bar, measured in onCreate just before the bar is collapsed to
	 * zero height.
	 */
	private int              initialMessageHeight = 0;
	/**
	 * Guard shared by startMessage and stopMessage: the loading crouton is created at most once
	 * per request, and Crouton.hide only runs for a crouton that was actually shown.
	 */
	private boolean          bMessageDisplayed    = false;
	private SmartmovesDB     DB                   = null;
	private oUser            user                 = null;
	private oJourney         journey              = null;
	private oJourneyDetailed journeyDetailed      = null;
	/**
	 * Date sent to the planner. onCreate sets it to now, or to the user's saved journey hour when
	 * that is later; refreshDate parses the saved hour again before each re-plan.
	 */
	private Date             datetimeUser         = null;
	/**
	 * Set to true by refreshDate and returned as the "refreshed" extra by finishAndResult(), so
	 * the calling screen learns whether a new plan was requested here.
	 */
	private boolean          bRefreshed           = false;
	/**
	 * Sections shown in the list. The adapter is always given a new ArrayList copy, so any change
	 * to this list only reaches the screen through updateAdapter or a fresh adapter.
	 */
	private ArrayList<Object>    ListSections = new ArrayList<Object>();

	/**
	 * Reference sent as UserRequestRef. onCreate and refreshDate each generate a new one with
	 * Tools.getUserRequestRef before a request is built.
	 */
	private String           sUserRequestId         = "";
	/**
	 * Read from the "intent_key_user_request_id" extra; refreshData clears it to null before every
	 * refresh.
	 */
	private String           sPreviousUserRequestId = null;

	// Refresh icon animation in action bar
	private ImageView ivRefresh          = null;
	/**
	 * Loaded once by startRefreshItemAnimation with an infinite repeat count, then reused by every
	 * later start.
	 */
	private Animation rotationAnimation  = null;

	private ImageView ivActionMenu;
	/**
	 * Quick action items are kept in fields so JourneyDetailedQuickAction.preShow and the click
	 * handler can reach their views after manageActionMenu has created them.
	 */
	private ActionItem favoriteItem = null;
	private ActionItem saveItem = null;
	private ActionItem trackingItem = null;
	private ActionItem plannedItem = null;
	private ActionItem diagnosticMailItem = null;
	private ActionItem alertItem = null;
	/**
	 * Shown while a tracking change is in progress. Each of the four tracking runnables dismisses
	 * it, and commonPostTracking then sets it to null.
	 */
	private ProgressDialog trackingProgressDialog;
	/**
	 * Cancelled and set to null in onPause, so a new timer can be created on the next resume.
	 */
	private Timer timerUpdateAdapter = null;
	/**
	 * Read from the thermometer_ui_refresh_interval integer resource in onCreate; it stays 0 until
	 * then.
	 */
	private int thermometer_ui_refresh_interval = 0;
	private FrameLayout lv_header;
	/**
	 * Created by startMessage from crouton_loading_view and hidden by stopMessage.
	 */
	private Crouton crouton_loading = null;
	private ProgressBar crouton_loading_pb;
	private FrameLayout layout_container;
	/**
	 * Settings signature taken when the settings item is chosen; onActivityResult compares it with
	 * the current one on result 190. It stays -1 until then.
	 */
	private int signature = -1;
	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The superclass onCreate runs first so the inherited state is ready before the layout and
		// views are bound.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.journeydetailed_activity);

		this.setTitle(R.string.accessibility_title_journey_detailed);

		this.context = this;
		this.activity= this;

		// The same key, the class name, is passed to G.del in both finishAndResult methods.
		G.set(this.getClass().getName(), this);
		// Paired with G.removeServiceCallBack in finishApp.
		G.addServiceCallBack(this);


		// The action bar shows only the up arrow: title, logo and home icon are all turned off.
		this.actionBar = this.getActionBar();
		this.actionBar.setDisplayShowTitleEnabled(false);
		this.actionBar.setDisplayHomeAsUpEnabled(true);

		this.actionBar.setDisplayUseLogoEnabled(false);

		this.actionBar.setDisplayShowHomeEnabled(false);

		this.et_start               = (EditTextAsButton) this.findViewById(R.id.journeydetailed_activity_et_start);
		this.et_end                 = (EditTextAsButton) this.findViewById(R.id.journeydetailed_activity_et_arrival);
		// From Lollipop on, the layout's switch is used; on older releases the checkbox is made
		// visible and the switch hidden. Both are held as CompoundButton, so the code below treats
		// them the same way.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
		    this.switchTracking      = (CompoundButton) this.findViewById(R.id.journey_detailed_switch_tracking_switch);
		}
		else
		{
		    this.switchTracking      = (CompoundButton) this.findViewById(R.id.journey_detailed_switch_tracking_checkbox);
		    this.switchTracking.setVisibility(View.VISIBLE);
		    this.findViewById(R.id.journey_detailed_switch_tracking_switch).setVisibility(View.GONE);
		}
		this.btn_date               = (Button) this.findViewById(R.id.journeydetailed_activity_btn_date);
		this.btn_time               = (Button) this.findViewById(R.id.journeydetailed_activity_btn_time);
		this.tv_type                = (TextView) this.findViewById(R.id.journeydetailed_activity_tv_type);
		this.tv_distance            = (TextView) this.findViewById(R.id.journeydetailed_activity_tv_distance);
		this.tv_duration            = (TextView) this.findViewById(R.id.journeydetailed_activity_tv_duration);
		this.tv_options             = (TextView) this.findViewById(R.id.journeydetailed_activity_options);
		this.layout_container       = (FrameLayout) this.findViewById(R.id.layout_container);
		this.lv_header              = (FrameLayout) this.findViewById(R.id.header);
		this.lv_results             = (SwipeListView) this.findViewById(R.id.journeydetailed_activity_lv_results);
		this.ll_message             = (LinearLayout) this.findViewById(R.id.journeydetailed_activity_ll_message);
		this.tv_message             = (TextView) this.findViewById(R.id.journeydetailed_activity_tv_message);
		ivActionMenu                = (ImageView) findViewById(R.id.journeydetailed_activity_iv_actionmenu);
		// Inflated without a parent; startMessage passes it to Crouton.make, and the text and
		// progress views are looked up once here.
		this.crouton_loading_view   = this.activity.getLayoutInflater().inflate(R.layout.crouton_loading, null);
		this.crouton_loading_tv     = (TextView) this.crouton_loading_view.findViewById(R.id.crouton_loading_tv_text);
		this.crouton_loading_pb     = (ProgressBar) this.crouton_loading_view.findViewById(R.id.crouton_loading_pb_load);

		// Chooses which form of the date dialog the date and time buttons open (see the buttons'
		// click handlers below).
		this.activateStartEndHourType = this.getResources().getBoolean(R.bool.specific_project_active_module_to_separate_start_end_trip);

		// Measuring with 0,0 (unspecified) gives the bar's natural height. The height is stored,
		// and the bar is then given zero height so it starts hidden.
		this.ll_message.measure(0, 0);
		this.initialMessageHeight = this.ll_message.getMeasuredHeight();
		this.ll_message.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));

		// Stays 0 when the intent has no extras. The database lookup for that id then decides
		// whether the screen can continue.
		int journeydetailed_id = 0;
		
        Bundle infobunble = this.getIntent().getExtras();
        if(infobunble != null)
        {
        	journeydetailed_id = infobunble.getInt("journeydetailed_id");

        	// Request reference of the screen that opened this one, or null when the extra is
        	// absent.
        	this.sPreviousUserRequestId = infobunble.getString("intent_key_user_request_id");
        }

        this.DB                     = G.app.getDB();
		this.user                   = G.app.getUser_2();
        // The journey solution to display; a null result ends the activity just below.
        this.journeyDetailed        = (oJourneyDetailed) this.DB.getJourneyDetailed(journeydetailed_id);

        // check if journey detailed exists
		if(this.journeyDetailed == null)
		{
			// finish() does not return from onCreate, so all the remaining setup sits in the else
			// branch to avoid using a null journeyDetailed.
			this.finish();
		}
		else
		{
			// The parent journey may be missing, and updateStartEnd reads journey without a null
			// check, so the labels are only filled when the journey exists.
			this.journey = (oJourney) this.DB.getJourney(journeyDetailed.getJourneyId());
			if (journey != null) {
				this.updateStartEnd();
				this.journey.refreshUserLocation(true);
			}

			// Opens JourneySelectActivity with type 0 from the start field (the end field sends
			// type 1) and the journey id. Request code 0 routes the answer to onActivityResult.
			this.et_start.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Intent intentSelectStart = Tools.createIntentByPackage(JourneyDetailedActivity.this, JourneySelectActivity.class);
					// The "new_intent" key set here is deleted again by G.del in onResume.
					G.set("new_intent", null);
					Bundle infobunbleSelectStart = new Bundle();
					infobunbleSelectStart.putInt("type", 0);
					infobunbleSelectStart.putInt("journey_id", journey.getId());
					intentSelectStart.putExtras(infobunbleSelectStart);
					startActivityForResult(intentSelectStart, 0);
					AnimationTool.leftTransitionAnimation(activity);
				}
			});
			
			
			
			// Opens the popup menu built by showPopupMenu, anchored on the options text.
			tv_options.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPopupMenu(v);
				}
			});

			// Kept in a field so switchWithoutListener can detach it and attach it again when the
			// switch only has to follow the stored tracking state.
			checkListener = new CompoundButton.OnCheckedChangeListener()
			{

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Checked means start tracking this solution; unchecked means stop it, but
					// only when this solution is the one being tracked.
					if(isChecked)
					{
						//Verify if none is already tracking
						oJourney currentlyTrackedJourney = JourneyTracking.getCurrentlyTrackedJourney();
						// Another solution is already tracked. Unchecking calls this listener
						// again with false; that branch only stops tracking when
						// isCurrentlyTracked is true for this solution, so the other tracking
						// continues.
						if(currentlyTrackedJourney != null
								&& JourneyDetailedActivity.this.journeyDetailed != null
								&& currentlyTrackedJourney.getJourneyDetailedTracked() != null
								&& !(currentlyTrackedJourney.getJourneyDetailedTracked().getId() == JourneyDetailedActivity.this.journeyDetailed.getId()))
						{

							Tools.showCroutonInCurrentActivity(R.string.journeydetailed_activity_already_tracking, Style.INFO, 1000);
							// Undoes the user's toggle so the switch does not claim tracking that
							// never started.
							switchTracking.setChecked(false);
							return ;
						}

						//START TRACKING
						oState state = (oState) G.app.getDB().getState();
						// GPS off in the stored state: the user is offered the location settings,
						// and the switch goes back off. A null state skips this check and goes on
						// to start tracking.
						if(state != null && state.getGps() == 0)
						{
							Context context = JourneyDetailedActivity.this.context;
							// The project flag picks the custom yes/no dialog; otherwise a
							// standard alert dialog with the same title, message and action is
							// used.
							if(context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated))
							{
								final DialogYesNo dialogYesNo = new DialogYesNo(context, R.string.user_activate_gps_service_title,	R.string.user_activate_gps_service_message, R.string.dialog_cancel_button, R.string.dialog_show_gps_settings);
								dialogYesNo.setActionYes(new View.OnClickListener()
								{

									@Override
									public void onClick(View v) {
										if(dialogYesNo.getDialog() != null)
										{
											dialogYesNo.getDialog().dismiss();
										}

										//This intent will help the user to start the GPS
										startActivity( new Intent( "android.settings.LOCATION_SOURCE_SETTINGS" ) ); 
									}
								});
								dialogYesNo.getDialog().setCanceledOnTouchOutside(false);
								dialogYesNo.show();
							}
							else
							{
								new AlertDialog.Builder(context).setIcon( android.R.drawable.ic_dialog_alert )	
								.setTitle( R.string.user_activate_gps_service_title )
								.setMessage( R.string.user_activate_gps_service_message )
								.setNegativeButton( R.string.dialog_cancel_button, null )
								.setPositiveButton( R.string.dialog_ok_button, new android.content.DialogInterface.OnClickListener()
								{
									public void onClick( DialogInterface dialog, int which ) 
									{
										if( dialog != null )
										{
											dialog.dismiss();
										}

										//This intent will help the user to start the GPS
										startActivity( new Intent( "android.settings.LOCATION_SOURCE_SETTINGS" ) ); 
									}
								} )
								.show();
							}

							// Reset whichever dialog was shown; tracking is never requested while
							// GPS is off.
							switchTracking.setChecked(false);

						}
						else
						{
							// This four-argument form makes the dialog non-cancelable, so it stays
							// until enableTrackingSuccess or enableTrackingError dismisses it.
							trackingProgressDialog = ProgressDialog.show(
									JourneyDetailedActivity.this.context, "",
									JourneyDetailedActivity.this.context
									.getString(R.string.journeydetailed_activity_tracking_activation),
									true);
							setModeIdForMergedJourney(journeyDetailed);
							// Both runnables end in commonPostTracking, which brings the switch in
							// line with the stored tracked flag whatever the outcome.
							journey.enableTracking(journeyDetailed,
									enableTrackingSuccess, enableTrackingError);

							// Compared in onGpsStatusChanged with the started flag of each GPS
							// event.
							mThermometerTracking = true;
						}

					}
					else
					{
						//STOP TRACKING
						if(JourneyDetailedActivity.this.isCurrentlyTracked())
						{
							// The stop dialog passes cancelable true, so unlike the start dialog
							// the user can dismiss it.
							trackingProgressDialog = ProgressDialog.show(
									JourneyDetailedActivity.this.context, "",
									JourneyDetailedActivity.this.context
									.getString(R.string.journeydetailed_activity_tracking_deactivation),
									true, true);
							// The disable runnables remove the persistent notification and stop
							// the member tracking service.
							journey.disableTracking(disableTrackingSuccess,
									disableTrackingError);
							mThermometerTracking = false;
						}
					}

				}
			};
			// Attached only after the listener exists; before this point, setting the switch from
			// code has no side effect.
			this.switchTracking.setOnCheckedChangeListener(checkListener);

			this.et_end.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Intent intentSelectEnd = Tools.createIntentByPackage(JourneyDetailedActivity.this, JourneySelectActivity.class);
					G.set("new_intent", null);
					Bundle infobunbleSelectEnd = new Bundle();
					infobunbleSelectEnd.putInt("type", 1);
					infobunbleSelectEnd.putInt("journey_id", journey.getId());
					intentSelectEnd.putExtras(infobunbleSelectEnd);
					startActivityForResult(intentSelectEnd, 0);
					AnimationTool.leftTransitionAnimation(activity);
				}
			});

			// Without the separate start/end flag the dialog's third argument is true; with it,
			// false. The date button passes false as the fourth argument and the time button
			// passes true.
			this.btn_date.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Build date requests pop up window 
					if(activateStartEndHourType)
					{
						// Start/end types are picked separately through tv_type, so the date
						// dialog does not offer that choice here.
						DialogDate.buildDateChoice(activity, 0, false, false);
					}
					else
					{
						DialogDate.buildDateChoice(activity, 0, true, false);
					}
				}
			});

			this.btn_time.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Build date requests pop up window 
					if(activateStartEndHourType)
					{
						DialogDate.buildDateChoice(activity, 0, false, true);
					}
					else
					{
						DialogDate.buildDateChoice(activity, 0, true, true);
					}
				}
			});

			// Opens the departure/arrival type dialog; the choice comes back through the user
			// settings that refreshDate reads.
			this.tv_type.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Open pop up window to choose departure/arrival type
					DialogDate.buildStartEndHourDialog(activity, 0, true);
				}
			});

			// Get date 
			this.datetimeUser = new Date();
			String sTypeText = "";

			// All three patterns come from string resources, so the displayed and parsed formats
			// depend on the app's configuration.
			SimpleDateFormat datetimeFormat   = new SimpleDateFormat(this.context.getString(R.string.time_format_dialog));
			SimpleDateFormat dateFormat       = new SimpleDateFormat(this.context.getString(R.string.date_format));
			SimpleDateFormat timeFormat       = new SimpleDateFormat(this.context.getString(R.string.time_format));


			// A saved journey hour that parses and is later than now becomes the request date. A
			// saved hour in the past is replaced by now and saved. If parsing fails, now is used
			// and nothing is written. Example: saved 07:00 while it is 09:00 gives 09:00, and
			// 09:00 is saved.
			if(this.user != null && this.user.getJourneyHour().length() > 0)
			{
				Date datetimeTmp   = null;
				try
				{
					datetimeTmp = datetimeFormat.parse(this.user.getJourneyHour());
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}

				if(datetimeTmp != null)
				{
					// Only a future hour is kept, so a stale saved time never shows a departure in
					// the past.
					if(datetimeTmp.after(this.datetimeUser))
					{
						this.datetimeUser = datetimeTmp;
					}
					else
					{
						// update user currenttime now
						this.user.setJourneyHour(datetimeFormat.format(this.datetimeUser));
						G.app.updateUser(this.user);
					}
				}

				// Journey type 0 shows the departure label and 1 the arrival label; any other
				// value leaves the label empty. Without a saved hour the departure label is used.
				if(this.user.getJourneyType() == 0)
					sTypeText = this.context.getString(R.string.journey_activity_departure_type);
				else if(this.user.getJourneyType() == 1)
					sTypeText = this.context.getString(R.string.journey_activity_arrival_type);
			}
			else
			{
				sTypeText = this.context.getString(R.string.journey_activity_departure_type);
			}

			this.tv_type.setText(sTypeText);

			// Distance and duration of the solution are turned into readable text by the Tools
			// helpers and shown after their labels.
			String sDistance = this.context.getString(R.string.journeydetailed_activity_distance)  + " "  + Tools.getHumanDistance(this.journeyDetailed.getDistance());
			String sDuration = this.context.getString(R.string.journeydetailed_activity_duration)  + " "  + Tools.getHumanDuration(this.context, this.journeyDetailed.getDuration());

			this.tv_distance.setText(sDistance);
			this.tv_duration.setText(sDuration);
			this.btn_date.setText(dateFormat.format(this.datetimeUser));
			this.btn_time.setText(timeFormat.format(this.datetimeUser));

			// The adapter gets the opposite of thermometerInHourMode as its tracking flag, so a
			// true GPS state keeps the thermometer in hour mode.
			gpsState = Tools.gpsStateForThermometer(activity, gpsState, false);

            if(gpsState == true)
            {
                thermometerInHourMode = true;
            }
            else
            {
                thermometerInHourMode = false;
            }

            // Each section row is turned into an oJourneyDetailedSection by addSectionsInList,
            // which also closes the cursor.
            Cursor cSections = null;

			// Update sections
			cSections = this.DB.getJourneysDetailedSectionByJourneyDetailed(this.journeyDetailed.getId());

			//Update list
			this.addSectionsInList(cSections, this.ListSections);

            // Drop zero-length walk sections returned by external planners
            if(context.getResources().getBoolean(R.bool.externalTripPlanner) && this.ListSections.size() > 0)
            {
                // Only runs for external planners and a non-empty list, because this do/while
                // reads index 0 before its first test. After remove(i--), the next element moves
                // into slot i and i++ brings the index back to it. Example: [WALK 0, BUS, WALK 0]
                // becomes [BUS].
                int i = 0;

                do
                {
                    oJourneyDetailedSection jDS2 = (oJourneyDetailedSection)this.ListSections.get(i);
                    if (jDS2.getTransportMode().equalsIgnoreCase("WALK"))
                    {
                        if(jDS2.getDistance()==0)
                        {
                            // Post-decrement removes at i and then steps back one, so the element
                            // that slides into this position is checked next.
                            this.ListSections.remove(i--);
                        }
                    }
                    i++;
                }
                while (i<this.ListSections.size());
            }

			// The list adapter is only created when there is at least one section; updateAdapter
			// copes with a list that has no adapter.
			if(this.ListSections.size() > 0)
			{
				// Receives a copy of ListSections and a tracking flag that is the opposite of
				// thermometerInHourMode.
				JourneyDetailedAdapter adapter = new JourneyDetailedAdapter(
			    		this,
			    	    R.layout.journeydetailed_display,
			    	    new ArrayList<Object>(this.ListSections),
			    	    !thermometerInHourMode,
			    	    -1);

			    // Swiping is only enabled when the accessibility input method is not running; in
			    // that case taps open the row's action icons instead (see below).
			    if(!InputMethodHelper.accessibilityIMEisRunning(context))
			    {
    			    // Most callbacks only write debug logs. A tap on the front view opens the map,
    			    // and onDismiss removes rows.
    			    this.lv_results.setSwipeListViewListener(new BaseSwipeListViewListener()
    			    {
    			    	public void onStartTouch()
    					{
    						Log.d("SwipeList_onStartTouch", "Start Touch");
    					}

    					public void onStopTouch()
    					{
    						Log.d("SwipeList_onStopTouch", "Stop Touch");
    					}

    					public void onOpened(int position, boolean toRight)
    					{
    						Log.d("SwipeList_onOpened", "Position "+position+" ; ToRight "+toRight);

    					}

    					public void onClosed(int position, boolean fromRight)
    					{
    						Log.d("SwipeList_onClosed", "Position "+position+" ; FromRight "+fromRight);

    					}

    					public void onListChanged()
    					{
    					}

    					public void onMove(int position, float x)
    					{
    						Log.d("SwipeList_onMove", "Position "+position+" ; X "+x);
    					}

    					public void onStartOpen(int position, int action, boolean right)
    					{
    						Log.d("SwipeList_onStartOpen", "Position "+position+" ; Action "+action+" ; Right "+right);
    					}

    					public void onStartClose(int position, boolean right)
    					{
    						Log.d("SwipeList_onStartClose", "Position "+position+" ; Right "+right);
    					}

    					public void onClickFrontView(int position)
    					{
    					    // The raw list position still counts the header rows; openMap
    					    // subtracts them.
    					    openMap(position);

    					}

    					public void onClickBackView(int position)
    					{
    					}

    					public void onDismiss(int[] reverseSortedPositions)
    					{
    						// The list's adapter is read back as a HeaderViewListAdapter, and the
    						// JourneyDetailedAdapter wrapped inside it is the one that gets
    						// notified.
    						JourneyDetailedAdapter adapterJourneyDetailed = (JourneyDetailedAdapter) ((HeaderViewListAdapter)lv_results.getAdapter()).getWrappedAdapter();

    						// The positions arrive sorted from highest to lowest, so each removal
    						// leaves the lower positions valid. Example: [3, 1] removes index 3
    						// first, then 1.
    						for (int position : reverseSortedPositions)
    						{
    							ListSections.remove(position);
    						}

    						adapterJourneyDetailed.notifyDataSetChanged();
    						lv_results.invalidateViews();
    					}

    				});

			    }

			    // Makes R.id.header inside layout_container stick to the list. A minimum height of
			    // 0 lets the header scroll out of view completely. It is set up before the
			    // adapter.
			    StikkyHeaderBuilder.stickTo(lv_results)
		           .setHeader(R.id.header, layout_container)
		           .minHeightHeader(0)
		           .build();
				this.lv_results.setAdapter(adapter);
				
				 // With the accessibility input method running, taps show the row's back-view
				 // icons in a dialog and swiping is turned off.
				 if(InputMethodHelper.accessibilityIMEisRunning(context))
				 {


					 this.lv_results.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) 
		                    {
		                    	// Selecting an icon clicks its parent view, which starts the same
		                    	// action as tapping it in the swiped row.
		                    	ActionIconsDialog dialog = new ActionIconsDialog(context, true)
		     			       {
		     					   
		     					   @Override
		     					   protected void onActionSelected(ImageView icon) {
		     						   ((View) icon.getParent()).callOnClick();
		     					   }
		     					   
								@Override
								protected boolean isValidIcon(ImageView icon)
								{
									// Icons whose parent view is GONE are not offered in the
									// dialog.
									return ((View) icon.getParent()).getVisibility() != View.GONE ;
								}
		     				    };
		     				    dialog.showDialog(view.findViewById(R.id.journeydetailed_display_ll_back));
		                    }
					 });

					 // Swipe gestures are disabled so the dialog is the only way to reach the row
					 // actions.
					 this.lv_results.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
				 }

			}			

			// Runs after addSectionsInList, because that method is what sets
			// hasSectionWithDateExtended.
			checkIfSectionHasDateExtended();

			// create reference for user request
			this.sUserRequestId = Tools.getUserRequestRef(this.context);

			// Built once here. The items' visible state is refreshed in
			// JourneyDetailedQuickAction.preShow each time it opens.
			manageActionMenu();
			// Both thermometer settings come from integer resources; the invalidation time is
			// stored in the field declared near the thermometer timer.
			thermometer_ui_refresh_interval = this.context.getResources().getInteger(R.integer.thermometer_ui_refresh_interval);
			thermometer_invalidation_time = this.context.getResources().getInteger(R.integer.thermometer_invalidation_time);

			if(journey != null && journeyDetailed != null)
			{
			}

			// When SETTINGS_KEY_AUTOMATIC_PLAN holds this journey's id and a planned solution id
			// is stored, the planned flag moves from that solution to this one. Example: keys 42
			// and 17 with journey id 42 unplan solution 17 and plan the current one.
			if (SettingsManager.getInt(context,
					"SETTINGS_KEY_AUTOMATIC_PLAN", -1) == journeyDetailed
					.getJourneyId()
					&& SettingsManager.getInt(
							context,
							"SETTINGS_JOURNEY_DETAILED_PLANNED_ID",
							-1) != -1) {
				int journeyDetailedPlannedId = SettingsManager
						.getInt(context,
								"SETTINGS_JOURNEY_DETAILED_PLANNED_ID");
				oJourneyDetailed jdPlanned = (oJourneyDetailed) DB
						.getJourneyDetailed(journeyDetailedPlannedId);
				jdPlanned.setIsPlanned(false);
				DB.updateJourneyDetailedPlanned(jdPlanned);
				journeyDetailed.setIsPlanned(true);
				DB.updateJourneyDetailedPlanned(journeyDetailed);
				Tools.showCroutonInCurrentActivity(
						R.string.journeydetailed_activity_journey_planned_added,
						Style.INFO, 1000);
			}
			// Both keys go back to -1 whether or not they matched, so the automatic plan is
			// applied at most once.
			SettingsManager.saveInt(context, "SETTINGS_KEY_AUTOMATIC_PLAN", -1);
			SettingsManager.saveInt(context, "SETTINGS_JOURNEY_DETAILED_PLANNED_ID", -1);

			if (InputMethodHelper.accessibilityIMEisRunning(context))
			{
				// With the accessibility input method running, the list is scrolled to the top
				// after one second, once the layout has settled.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run()
					{
						lv_results.smoothScrollToPosition(0);
						Logger.getLogger().d(TAG, "List scroll to 0 (5)");
					}
				}, 1000L);
			}
		}
	}
	
	private void setModeIdForMergedJourney(oJourneyDetailed journeyDetailed)
	{
		if(journeyDetailed != null)
		{
			journeyDetailed.getModeId();
		}
	}
	
	   /**
	    * The favorite item checks availability and inserts the journey only if it is not already a
	    * favorite. The return-trip item ends the screen with result 140 and the new journey's id.
	    * The alarm item calls setAlarm.
	    */
	   public void showPopupMenu(View v) {
	        PopupMenu popup = new PopupMenu(this.context, v);
	        MenuInflater inflater = popup.getMenuInflater();
	        inflater.inflate(R.menu.popupmenu_journeydetailed_activity, popup.getMenu());
	        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
	            public boolean onMenuItemClick(MenuItem item) {

	            	// Returning false when favorites are unavailable leaves the click unhandled;
	            	// every other path reports it as handled.
	            	if (item.getItemId() == R.id.item_favorite){
	            		FavoriteOnClickController favoriteOnClickController = new FavoriteOnClickController();
		    			if(!favoriteOnClickController.isFavoriteAvailable(context))
		    				return false;
		    			else {
		    				//Check if not a favorite else show alert
		    				oFavoriteJourney favoriteJourney = DB.getFavoriteJourney(journey.getId());

		    				// A FAVORITE-source wrapper is created and inserted only when no
		    				// favorite exists for this journey id; an existing one only gets an
		    				// info crouton.
		    				if (favoriteJourney == null) {
		    					favoriteJourney = new oFavoriteJourney(journey, oFavoriteJourney.SOURCE.FAVORITE);
		    					favoriteJourney.insertFavoriteWithToast(context,
		    							DB);
		    				} else
		    					Tools.showCroutonInCurrentActivity(
		    							R.string.journey_favorite_already_exist,
		    							Style.INFO, 1000);
		    	    	    return true;
		    			}
	            		
	            	}
	            	else if (item.getItemId() == R.id.item_returntrip) {
                    	Toast.makeText(context, "Action: "+item.getTitle(), Toast.LENGTH_SHORT).show();
                    	
                    	// save() runs before getId(), so the id put in the extras is the one the
                    	// return journey has after saving.
                    	oJourney returnJourney = journey.getReturn();
    		    	
    		    		returnJourney.save();

    			    	Bundle infoBunble = new Bundle();

    			    	infoBunble.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID",
    			    			returnJourney.getId());

    			    	Intent returnIntent = new Intent();
    			    	
    			    	returnIntent.putExtras(infoBunble);
    			    	// Result 140 goes to the caller along with the return journey id.
    			    	finishAndResult(140, returnIntent);
    	    	    	return true;
                    }
	            	else if(item.getItemId() == R.id.item_alarm){
                    	Toast.makeText(context, "Action: "+item.getTitle(), Toast.LENGTH_SHORT).show();
                    	// The toast only echoes the menu title; setAlarm does the actual work.
                    	setAlarm();
    					return true;
	            	}
	            	return true;
	            }
	        });

	        popup.show();
	    }
	/**
	 * The list position includes header rows, so the header count is subtracted before indexing
	 * ListSections. Example: one header and a tap on row 3 give index 2, and
	 * journeysection_position is sent as 4. Positions past the end of the list open nothing.
	 */
	private void openMap(int position)
    {
        Intent intentMapJourney = Tools.createIntentByPackage(JourneyDetailedActivity.this, fr.ixsator.android_v2.journey.JourneyMapActivity.class);
        Bundle infobunbleMapJourney = new Bundle();
        // Header rows come first in the list, so subtracting their count maps the row to its index
        // in ListSections.
        position = position - lv_results.getHeaderViewsCount() ;
        if (position < ListSections.size())
        {
            oJourneyDetailedSection thisSection = (oJourneyDetailedSection)ListSections.get(position);
            infobunbleMapJourney.putInt("journeydetailed_id", thisSection.getJourneyDetailedId());
            // The map screen receives the section index plus 2.
            infobunbleMapJourney.putInt("journeysection_position", position+2);
            intentMapJourney.putExtras(infobunbleMapJourney);
            G.set("new_intent", null);
            startActivityForResult(intentMapJourney, 0);
            AnimationTool.leftTransitionAnimation(activity);
        }

    }

    /**
     * Builds each endpoint label as HTML: the optional number and the name in bold, then the city
     * in grey parentheses. Example: number "12", name "Main", city "Town" gives "<b>12 Main</b>"
     * and then " (Town)" in grey. A null name clears both the text and the icon.
     */
    public void updateStartEnd()
	{
		// "#" plus the hex of the packed ARGB color int, which includes the alpha byte.
		String  sColorGrey = "#" + Integer.toHexString(ContextCompat.getColor(this.context, R.color.text_grey));
		Drawable drawableStart, drawableEnd;
		Resources resources = activity.getResources();

		// Start and end are handled by two parallel blocks that only differ in which getters they
		// read.
		if(journey.getStartName() != null)
		{
			// Set departure label
			String sStart = "<b>";
			// A null or empty number adds nothing; otherwise the number comes before the name,
			// separated by a space.
			if(journey.getStartNumber() != null && journey.getStartNumber().length() > 0)
				sStart+= journey.getStartNumber() + " ";
			sStart+= journey.getStartName() + "</b>";
			if(journey.getStartCityName() != null && journey.getStartCityName().length() > 0)
				sStart+="<font color=\"" + sColorGrey + "\"> (" + journey.getStartCityName() +")</font>";

			this.et_start.setText(Html.fromHtml(sStart));

			// The type icons need the first project flag; the second flag uses a single "from"
			// icon; otherwise the stop icon is used.
			if(getResources().getBoolean(R.bool.specific_project_journey_show_start_end_type_pics))
			{
				// Types 1 and 6 give the stop icon, 2 uses Tools.getPlaceIcon for the place id, 3
				// and 7 the road icon, 5 the geolocation icon, 9 the park-and-ride icon, and 8 the
				// bike-park icon. Any other value falls back to the stop icon.
				switch(journey.getStartType())
				{
				case 1:
				case 6:
					drawableStart = resources.getDrawable(R.drawable.poi_stop);
					break;
				case 2:
					drawableStart = resources.getDrawable(Tools.getPlaceIcon(journey.getStartId()));
					break;
				case 3:
				case 7:
					drawableStart = resources.getDrawable(R.drawable.poi_road);
					break;
				case 5:
					drawableStart = resources.getDrawable(R.drawable.map_geolocalisation);
					break;
				case 9:
					drawableStart = resources.getDrawable(R.drawable.poi_park_and_ride);
					break;
				case 8:
					drawableStart = resources.getDrawable(R.drawable.poi_bike_park);
					break;
				default:
					drawableStart = resources.getDrawable(R.drawable.poi_stop);
				}
			}
			else if(getResources().getBoolean(R.bool.specific_project_journey_show_start_end_type_stas_picts))
			{
				// A single "from" icon whatever the start type.
				drawableStart = resources.getDrawable(R.drawable.ic_from);
			}
			else
				drawableStart = resources.getDrawable(R.drawable.poi_stop);

			// setCompoundDrawables uses the drawable's own bounds, so a square of the single-line
			// image height is set first; without bounds the icon would not be drawn at a size.
			drawableStart.setBounds(0, 0, (int) resources.getDimension(R.dimen.app_Single_Line_Image_Height), (int) resources.getDimension(R.dimen.app_Single_Line_Image_Height));
			this.et_start.setCompoundDrawables(drawableStart, null, null, null);
			this.et_start.setCompoundDrawablePadding(4);
		}
		else
		{
			// Without a start name, both the text and the icon are cleared so no stale label
			// remains.
			this.et_start.setText("");
			this.et_start.setCompoundDrawables(null, null, null, null);
		}

		// Same rules as the start label, using the arrival getters and the "to" icon.
		if(journey.getArrivalName() != null)
		{
			// Set arrival label
			String sEnd = "<b>";
			if(journey.getArrivalNumber() != null && journey.getArrivalNumber().length() > 0)
				sEnd+= journey.getArrivalNumber() + " ";
			sEnd += journey.getArrivalName() + "</b>";
			if(journey.getArrivalCityName() != null && journey.getArrivalCityName().length() > 0)
				sEnd +="<font color=\"" + sColorGrey + "\"> (" + journey.getArrivalCityName() +")</font>";

			this.et_end.setText(Html.fromHtml(sEnd));

			// Type mapping identical to the start switch above, applied to getArrivalType and
			// getArrivalId.
			if(getResources().getBoolean(R.bool.specific_project_journey_show_start_end_type_pics))
			{
				switch(journey.getArrivalType())
				{
				case 1:
				case 6:
					drawableEnd = resources.getDrawable(R.drawable.poi_stop);
					break;
				case 2:
					drawableEnd = resources.getDrawable(Tools.getPlaceIcon(journey.getArrivalId()));
					break;
				case 3:
				case 7:
					drawableEnd = resources.getDrawable(R.drawable.poi_road);
					break;
				case 5:
					drawableEnd = resources.getDrawable(R.drawable.map_geolocalisation);
					break;
				case 9:
					drawableEnd = resources.getDrawable(R.drawable.poi_park_and_ride);
					break;
				case 8:
					drawableEnd = resources.getDrawable(R.drawable.poi_bike_park);
					break;
				default:
					drawableEnd = resources.getDrawable(R.drawable.poi_stop);
				}
			}
			else if(getResources().getBoolean(R.bool.specific_project_journey_show_start_end_type_stas_picts))
			{
				drawableEnd = resources.getDrawable(R.drawable.ic_to);
			}
			else
				drawableEnd = resources.getDrawable(R.drawable.poi_stop);

			// Bounds set for the same reason as for the start icon.
			drawableEnd.setBounds(0, 0, (int) resources.getDimension(R.dimen.app_Single_Line_Image_Height), (int) resources.getDimension(R.dimen.app_Single_Line_Image_Height));
			this.et_end.setCompoundDrawables(drawableEnd, null, null, null);
			this.et_end.setCompoundDrawablePadding(4);
		}
		else
		{
			// A missing arrival name clears the field and its icon.
			this.et_end.setText("");
			this.et_end.setCompoundDrawables(null, null, null, null);
		}
	}

	/**
	 * Pushes a fresh copy of ListSections into the wrapped adapter and notifies it. When onCreate
	 * found no sections, no adapter exists and only the redraw and date check run.
	 */
	private void updateAdapter()
	{
		HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter)lv_results.getAdapter();
		// getAdapter returns null when no adapter was ever set, hence the null check before
		// unwrapping.
		JourneyDetailedAdapter adapterJourneyDetailed = headerAdapter != null ? (JourneyDetailedAdapter) headerAdapter.getWrappedAdapter() : null;

		if(adapterJourneyDetailed != null)
		{
			// A copy is handed over, so later edits of ListSections stay invisible until the next
			// call.
			adapterJourneyDetailed.updateDataList(new ArrayList<Object>(this.ListSections));
		    adapterJourneyDetailed.notifyDataSetChanged();
		}
		
		this.lv_results.invalidateViews();

		// hasSectionWithDateExtended is set by addSectionsInList and not reset in this class, so
		// once it is true the warning appears on each later update.
		checkIfSectionHasDateExtended();
	}

	/**
	 * Shows a warning when any loaded section has its date extended; the custom-dialog flag
	 * chooses which dialog class shows it.
	 */
	private void checkIfSectionHasDateExtended()
	{
		// The flag comes from addSectionsInList, so this check must follow the list being filled.
		if(hasSectionWithDateExtended==true)
		{
			// Same warning in two forms: DialogUpdate when the custom dialog flag is set,
			// otherwise a standard alert with one OK button.
			if(getResources().getBoolean(R.bool.specific_project_custom_dialog_activated))
			{

		     final DialogUpdate dialog = new DialogUpdate(
		                            JourneyDetailedActivity.this,
		                            R.string.Warning,
		                            R.string.trips_date_extended,
		                            0,
		                            R.string.dialog_popup_ok);
		                dialog.show();
			}
			else
			{
				new AlertDialog.Builder(this).setIcon( android.R.drawable.ic_dialog_alert )
				.setTitle( R.string.Warning )
				.setMessage( R.string.trips_date_extended )
				.setPositiveButton( R.string.Ok, null )
				.show();
			}
		}

	}

	/**
	 * May be called from outside the UI thread, so the work is posted with runOnUiThread before
	 * any view is touched.
	 */
	public void refreshData()
	{
		this.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// The earlier request id is dropped so the new request is not tied to the screen
				// that opened this one.
				sPreviousUserRequestId = null;

				// A tracked solution is reloaded from the tracking state; otherwise a full re-plan
				// runs through refreshDate.
				if (isCurrentlyTracked())
			    {
			        refreshTracking();
			    }
			    else
			    {
			        refreshDate();
			    }

				// Re-enables or disables the controls to match the tracked flag after either path.
				manageUi();
			}
		});
	}

	/**
	 * Held in a field so refreshHoursLoaded and refreshHoursError can hide the crouton it owns.
	 */
	private RefreshHoursAsync refreshHoursAsync;
	/**
	 * Set in onCreate from the separate start/end project flag; read by the date and time buttons.
	 */
	private boolean activateStartEndHourType = false;
	/**
	 * Passed into Tools.gpsStateForThermometer and replaced by its result, both in onCreate and in
	 * UpdateJourneyDetailedTimeTask.
	 */
	private boolean gpsState = true;
	/**
	 * Always equal to gpsState after each update; the adapter receives its opposite as the
	 * tracking flag.
	 */
	private boolean thermometerInHourMode = true;
	/**
	 * Set to true by addSectionsInList for any section whose date-extended value is 1.
	 */
	private boolean hasSectionWithDateExtended = false;
	/**
	 * Created in onCreate; switchWithoutListener puts it back after a silent change.
	 */
	private CompoundButton.OnCheckedChangeListener checkListener;

	/**
	 * Refreshes the current solution's hours asynchronously; success reloads the sections from the
	 * database and error only hides the task's crouton.
	 */
	private void refreshHours()
	{

		refreshHoursAsync = new RefreshHoursAsync(this, journeyDetailed)
		{
				@Override
				public void onSuccess()
				{
					refreshHoursLoaded();
				}

				@Override
				public void onError()
				{
					refreshHoursError();
				}
		};
		// The task's callbacks reach back into this activity through the refreshHoursAsync field.
		refreshHoursAsync.execute();
	}

	/**
	 * Rebuilds the list from the section rows in the database for the same solution id, then
	 * pushes them to the adapter.
	 */
	public void refreshHoursLoaded()
	{
		//Remove all from the list
    	this.ListSections.clear();

    	//Refill
		Cursor cSections = this.DB.getJourneysDetailedSectionByJourneyDetailed(journeyDetailed.getId());
		// Refilling clears nothing, so the clear just above is what keeps old sections from being
		// duplicated.
		this.addSectionsInList(cSections, this.ListSections);
		updateAdapter();

		// Hides the progress crouton the async task owns before any confirmation is shown.
		Crouton.hide(refreshHoursAsync.crouton);

		// The confirmation is only shown while the app is in the foreground.
		if(G.app.isForeground)
			Tools.showCroutonInCurrentActivity(R.string.journeydetailedsection_activity_journey_refreshed, Style.INFO, 1000);
	}

	// Sets the switch state without triggering the tracking listener
	public void switchWithoutListener(boolean checked)
	{
		// Detaching the listener keeps a state sync from starting or stopping tracking; the
		// listener is attached again right after.
		this.switchTracking.setOnCheckedChangeListener(null);
		this.switchTracking.setChecked(checked);
		this.switchTracking.setOnCheckedChangeListener(this.checkListener);
	}

	public void refreshHoursError()
	{
		// Only the progress crouton is hidden; the list keeps its previous sections.
		Crouton.hide(refreshHoursAsync.crouton);
	}


    /**
     * Reloads journeyDetailed from the database on every call and replaces the field, so the field
     * becomes null if the row has been deleted. manageUi calls this five times in a row, one
     * database read each time.
     */
    private boolean isCurrentlyTracked()
    {
        boolean result = false;

        if(journeyDetailed != null)
        {
            // The field is replaced by a fresh copy so later reads see the stored tracked and
            // planned flags.
            journeyDetailed = (oJourneyDetailed) this.DB.getJourneyDetailed(journeyDetailed.getId());
            if(journeyDetailed != null)
            {
                result = journeyDetailed.isTracked();
            }
        }

        return result;

    }

    //cleanup local journeyDetailed
    // get current tracked journey
    // an reload it if it is tracked
	public void refreshDataIfRequired()
	{

	    //Remove local journeyDetailed in case we don't have one tracked anymore
	    journey.cleanJourneyDetailedTracked();

	    // Clears the journey's local tracked solution first; tracking data is reloaded only when
	    // some journey is tracked and this solution is the tracked one.
	    oJourney journeyTracked = JourneyTracking.getCurrentlyTrackedJourney();

	    // A null value means nothing is tracked, and then nothing is reloaded.
	    if(journeyTracked != null)
	    {
	        if(isCurrentlyTracked())
	        {
	            refreshTracking();
	        }
	    }

	}

	/**
	 * Switches both journey and journeyDetailed to the ones held by JourneyTracking, then rebuilds
	 * the list. Callers check that this solution is tracked first, because a null tracked journey
	 * would fail at the first line.
	 */
	public void refreshTracking()
	{
		oJourney journeyTracked = JourneyTracking.getCurrentlyTrackedJourney();
	    // The tracked solution replaces the shown one, so the list follows the tracking state
	    // rather than the last plan.
	    journeyDetailed = journeyTracked.getJourneyDetailedTracked();
	    journey = journeyTracked;
        Cursor cSections = null;

        // Cleared first because addSectionsInList only appends.
        this.ListSections.clear();

        // Update sections
        cSections = this.DB.getJourneysDetailedSectionByJourneyDetailed(this.journeyDetailed.getId());

        //Update list
        this.addSectionsInList(cSections, this.ListSections);

        updateAdapter();
        // The options menu is rebuilt so the favorite item matches the journey now displayed.
        invalidateOptionsMenu();
	}

	/**
	 * Replaces the refresh menu item's view with a rotating icon. The image and the animation are
	 * created once and reused.
	 */
	private void startRefreshItemAnimation()
	{
		if(this.mainMenu != null && this.mainMenu.findItem(R.id.menu_journeydetailed_refresh) != null)
		{
			MenuItem item = this.mainMenu.findItem(R.id.menu_journeydetailed_refresh);
			// The old action view is removed before the rotating image is attached.
			item.setActionView(null);

			// Inflated once without a parent and reused for every start.
			if(this.ivRefresh == null)
			{
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				this.ivRefresh = (ImageView) inflater.inflate(R.layout.icon_refresh, null);
			}

			// Loaded once; the infinite repeat keeps it turning until stopRefreshItemAnimation
			// clears it.
			if(this.rotationAnimation == null)
			{
				this.rotationAnimation = AnimationUtils.loadAnimation(this, R.anim.clockwise_rotation);
				// Repeats until stopRefreshItemAnimation clears it.
				this.rotationAnimation.setRepeatCount(Animation.INFINITE);
			}

			item.setActionView(this.ivRefresh);
			this.ivRefresh.startAnimation(this.rotationAnimation);
		}
	}

	/**
	 * Waits 500 ms before stopping so a short refresh still shows some rotation, then clears the
	 * animation and restores the plain menu icon.
	 */
	private void stopRefreshItemAnimation()
	{
		// The delay uses a Handler created on the current thread, so the stop runs on the thread
		// that called this method.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if(mainMenu != null && mainMenu.findItem(R.id.menu_journeydetailed_refresh) != null)
				{
					MenuItem item = mainMenu.findItem(R.id.menu_journeydetailed_refresh);
					if(item.getActionView() != null)
						item.getActionView().clearAnimation();
					// ivRefresh is the view that received startAnimation, so its own animation is
					// cleared as well.
					ivRefresh.clearAnimation();
					item.setActionView(null);
				}
			}
		}, 500L);
	}

	/**
	 * Ends the screen with result 240 and the journey id in the extras, so the previous screen can
	 * plan again itself.
	 */
	private void backToSynthesisForRefresh()
	{
		Logger.getLogger().d(TAG, "Back to synthesis for refresh");

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Without a journey the bundle goes back empty.
		if(this.journey != null)
			bundle.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", this.journey.getId());
		intent.putExtras(bundle);

		// Uses the common finish path, which also checks for a home activity.
		finishAndResult(240, intent);
	}

	//Refresh journey in journeyDetailed mode
	private void refreshDate()
	{

	    // In projects where any update must go back to the synthesis screen, no local re-plan is
	    // done.
	    if(this.context.getResources().getBoolean(R.bool.specific_project_journey_detailed_any_update_lead_back_to_synthesis))
	    {
			 backToSynthesisForRefresh();
	    }
	    else
	    {
		    // Get related journey
			if(journey != null)
			{
				// Refreshes the journey's stored user location before the new request is built.
				journey.refreshUserLocation(true);
			}

		    // Reported back to the caller as the "refreshed" extra.
		    this.bRefreshed = true;

			// create reference for user request
			this.sUserRequestId = Tools.getUserRequestRef(this.context);

			// The same three formats as in onCreate, again read from string resources.
			String sTypeText = "";
			SimpleDateFormat datetimeFormat   = new SimpleDateFormat(this.context.getString(R.string.time_format_dialog));
			SimpleDateFormat timeFormat   = new SimpleDateFormat(this.context.getString(R.string.time_format));
			SimpleDateFormat dateFormat   = new SimpleDateFormat(this.context.getString(R.string.date_format));
			
			
			// Now is the fallback used when the saved hour fails to parse.
			this.datetimeUser = new Date();

			// The user is read again so a departure/arrival or hour change made in the date
			// dialogs is used.
			this.user = G.app.getUser_2();
			try
			{
				// Unlike onCreate, a past saved hour is used as it is; only a ParseException
				// leaves datetimeUser at now.
				this.datetimeUser = datetimeFormat.parse(this.user.getJourneyHour());
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}

			// Type 0 shows departure, 1 shows arrival, anything else an empty label.
			if(this.user.getJourneyType() == 0)
				sTypeText = this.context.getString(R.string.journey_activity_departure_type);
			else if(this.user.getJourneyType() == 1)
				sTypeText = this.context.getString(R.string.journey_activity_arrival_type);

			this.tv_type.setText(sTypeText);
			this.btn_date.setText(dateFormat.format(this.datetimeUser));
			this.btn_time.setText(timeFormat.format(this.datetimeUser));

			// Remove the previous solution unless it is planned or tracked
			if(journeyDetailed != null)
			{
				// Reloaded so the planned and tracked flags checked next come from the database.
				journeyDetailed = (oJourneyDetailed) this.DB.getJourneyDetailed(journeyDetailed.getId());
				// A planned or tracked solution keeps its rows; any other one is removed before
				// the new plan is saved. Steps and sections are removed before the solution row
				// they belong to.
				if(!journeyDetailed.isPlanned() && !journeyDetailed.isTracked())
				{
					this.DB.removeJourneysDetailedStepByJourneyDetailed(journeyDetailed.getId());
					this.DB.removeJourneysDetailedSectionByJourneyDetailed(journeyDetailed.getId());
					this.DB.removeJourneyDetailed(journeyDetailed.getId());
				}
			}

			// Sends the new request with the date parsed above.
			this.launchJourneyDetailed(datetimeUser);
			}
	    }

	// Analyze Json content

	public void jsonLoaded(String[] tag, byte[] response, int modeId, String requestUrl)
	{
		// Decoded with the platform default charset; the saved result and the list follow from
		// this text.
		String json = new String(response);

		// Selects both the merged save format here and the unified URL format in
		// launchJourneyDetailed.
		boolean riUnifiedEnabled = this.context.getResources().getBoolean(R.bool.specific_project_ri_unified_enabled);

		if(json != null)
		{
			Pair<Integer, oJourneyDetailed> resultJourney;
			// When a solution is already shown, its mode id replaces the one carried by the
			// callback. refreshDate may have deleted that row by now, but the object in the field
			// still holds the mode id.
			if(journeyDetailed != null)
			{
			    modeId = journeyDetailed.getModeId();
			}
			
			
			
			// Both save helpers return a status and the saved solution; the request URL is passed
			// through with the JSON.
			if(riUnifiedEnabled)
				resultJourney        = Journey.saveMergedJourney(this.DB, this.journey, json, modeId, requestUrl);
			else
				resultJourney        = Journey.saveJourney(this.DB, this.journey, json, modeId, requestUrl);

			// May be null when the planner found no solution; the branches below handle that case.
			this.journeyDetailed = resultJourney.second;
			
			
			// The raw response is stored on the journey; an encoding failure is only logged and
			// the solution is still displayed.
			try {
				this.journey.setPlanTripResponse( json );
				this.journey.save();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// Old sections are dropped whether or not a new solution came back.
			this.ListSections.clear();

			// Status 2 shows the no-solution message for a missing position; any other status
			// shows the plain no-solution message.
			if(this.journeyDetailed == null)
			{
				if(resultJourney.first.intValue() == 2)
					Tools.showCroutonInCurrentActivity(R.string.journeysynthesis_activity_no_solution_no_position, Style.INFO, 4000);
				else 
					Tools.showCroutonInCurrentActivity(R.string.journeydetailed_activity_no_solution, Style.INFO, 4000);
			}
			else
			{
	            // The new solution's sections are read back from the database that the save helper
	            // wrote to.
	            Cursor cSections = null;

				// Update sections
				cSections = this.DB.getJourneysDetailedSectionByJourneyDetailed(this.journeyDetailed.getId());

				//Update list
                this.addSectionsInList(cSections, this.ListSections);

				String sDistance = this.context.getString(R.string.journeydetailed_activity_distance)  + " "  + Tools.getHumanDistance(this.journeyDetailed.getDistance());
				String sDuration = this.context.getString(R.string.journeydetailed_activity_duration)  + " "  + Tools.getHumanDuration(this.context, this.journeyDetailed.getDuration());

				this.tv_distance.setText(sDistance);
				this.tv_duration.setText(sDuration);
			}
		}

		// Runs for both outcomes, so an empty result clears the list on screen.
		updateAdapter();

		// Hides the loading crouton started in launchJourneyDetailed.
		this.stopMessage();
		
		// Rebuilds the menu so the favorite item matches the new state.
		invalidateOptionsMenu();
	}


	public void jsonError(String[] tag, Exception e, int modeId)
	{
		log("jsonError "+e.getMessage());
		// With no solution, menu actions that need one stop early, and the list is emptied.
		this.journeyDetailed = null;

    	// Cleared so the previous sections are not shown under a network error.
    	this.ListSections.clear();
		Tools.showCroutonInCurrentActivity(R.string.journeydetailed_activity_network_error, Style.INFO, 4000);
		// Same order as jsonLoaded: update the list, hide the loading message, rebuild the menu.
		updateAdapter();

		this.stopMessage();
		invalidateOptionsMenu();
	}


	/**
	 * Moves a time one minute away from the requested edge: type 1 subtracts 60000 ms and type 0
	 * adds 60000 ms, any other type leaves it as it is. Example: 08:00 with type 0 gives 08:01.
	 */
	private Date newDateForDetailed(long lNewDate)
	{
	    // Only types 0 and 1 move the time; other values fall through unchanged.
	    switch (journey.getType())
        {
        case 1 :
            lNewDate -= 60000L;
            break;
        case 0 :
            lNewDate += 60000L;
            break;
        }
	    return new Date(lNewDate);
	}


	@Override
	public void onResume()
	{
		// The superclass runs first so inherited resume work happens before the views are updated.
		super.onResume();

		log("onResume");

		// Removes the "new_intent" key set before each child screen was opened.
		G.del("new_intent");

		if (timerUpdateAdapter == null && thermometer_ui_refresh_interval > 0) {
		}

		// Clear the focus from the start/end fields in touch mode
		 View content = findViewById(android.R.id.content);
		 // Only in touch mode: a start or end field left with focus is cleared, so returning here
		 // does not show it focused.
		 if(content.isInTouchMode())
		 {
			View currentFocus = getCurrentFocus();
			
			if(currentFocus == et_start || currentFocus == et_end)
				currentFocus.clearFocus();
		}
		 
		 // Brings the controls and switch in line with the stored tracked flag, which may have
		 // changed while the screen was away.
		 manageUi();
	}

	@Override
	public void onPause()
	{
		super.onPause();

		log("onPause");

		// Stops the adapter refresh timer and drops it so a new one can be created later.
		if (timerUpdateAdapter != null) {
			timerUpdateAdapter.cancel();
			timerUpdateAdapter = null;
		}
		
		// The thermometer timer is cancelled but the field keeps the cancelled instance.
		if(mThermometerTrackingTimer!=null)
		{
			mThermometerTrackingTimer.cancel();
		}
	}


	/**
	 * Back always goes through finishAndResult(), so the caller receives result 90 with the
	 * "refreshed" flag and the solution id.
	 */
	@Override
	public void onBackPressed()
	{
		// Notify journey activity
		this.finishAndResult();
	}

	// Intent result
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every startActivityForResult call in this class uses request code 0, so all child
		// results come through this branch.
		if (requestCode == 0)
		{
			// -1 is RESULT_OK; codes 20 and 140 are passed on unchanged to this screen's caller.
			if     (resultCode == -1)
				this.finishApp(false);
			else if(resultCode == 20)
				this.finishAndResult(20, data);
			else if(resultCode == 150)
			{
    			// Result 150 carries a solution id. A tracked solution is reloaded from tracking
    			// with the switch set silently; an untracked one that differs from the shown one
    			// triggers a re-plan.
    			if(this.journeyDetailed != null)
    			{
    			    int journeyDetailedIdCurrent = this.journeyDetailed.getId();
    			    if(data != null)
    			    {
        			    // Integer.MIN_VALUE is the default and marks a missing extra, so only a
        			    // real id replaces the shown solution.
        			    if(data.getIntExtra("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEYDETAILED_ID", Integer.MIN_VALUE) != Integer.MIN_VALUE)
        			    {
        			        this.journeyDetailed = (oJourneyDetailed) this.DB.getJourneyDetailed(data.getIntExtra("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEYDETAILED_ID", Integer.MIN_VALUE));
        			        // This also reloads the field; when tracked, the switch is set without
        			        // running its listener.
        			        if(isCurrentlyTracked())
        			        {
        			        	refreshTracking();
        			        	switchWithoutListener(true);
        			        }
        			        else if(this.journeyDetailed != null)
        			        
        			        {
        			        	// The same id leaves the screen as it is; a different one is
        			        	// planned again with the current date.
        			        	if(this.journeyDetailed.getId() != journeyDetailedIdCurrent)
        			        	{
        			        		refreshDate();
        			        		invalidateOptionsMenu();
        			        	}
        			        }
        			        // Runs after the reload so the controls match the tracked flag of the
        			        // new solution.
        			        manageUi();
        			    }
    			    }
    			}
			}
			else if(resultCode == 170 && data != null)
			{
		        // A child that refreshed the solution itself: the solution and its sections are
		        // only reloaded from the database, with no new request.
		        if(data.getBooleanExtra("refreshed", false))
		        {
		            if(this.journeyDetailed != null)
		            {
		                // Reloaded before the sections are read so invalidateOptionsMenu works
		                // from fresh flags.
		                this.journeyDetailed = (oJourneyDetailed) this.DB.getJourneyDetailed(this.journeyDetailed.getId());
		                invalidateOptionsMenu();

		                this.ListSections.clear();

		                Cursor cSections = this.DB.getJourneysDetailedSectionByJourneyDetailed(this.journeyDetailed.getId());

		                this.addSectionsInList(cSections, this.ListSections);

		                updateAdapter();
		            }
		        }
		        else if (data.getBooleanExtra(fr.ixsator.android_v2.journey.JourneyDetailedSectionActivity.EXTRA_DELEGATE_REFRESH, false))
		    	{
		    		//If not currently tracked, refresh hours / else refresh dates and everything
		    		if(!isCurrentlyTracked()
		    				&& this.journeyDetailed != null
		    				&& (this.journeyDetailed == null || !this.journeyDetailed.isFinished())
		    				&& (this.journeyDetailed == null || this.journeyDetailed.getJourney().getStartType() != 5
		    						|| !this.journeyDetailed.isPureRI()))
		    		{
		    			// Same rule as the refresh menu item: only hours are refreshed when the
		    			// solution is untracked, exists, is not finished, and is not a pure-RI
		    			// plan starting at type 5. Example: start type 5 with isPureRI true takes
		    			// refreshData instead.
		    			refreshHours();
		    		}
		    		else
		    		{
		    			refreshData();
		    		}
		    	}
			}
			else if (resultCode == 140) // return to journey activity
				this.finishAndResult(140, data);
			else if (resultCode == 190){
				// A different settings signature from the one stored when settings were opened
				// sends the user back to synthesis to plan with the new settings.
				int newSignature = SettingsManager.getSignature(context);
				if (signature != newSignature)
					backToSynthesisForRefresh();
			}
			else
			{
				// Update journey data because date can have changed
				this.journey = (oJourney) this.DB.getJourney(this.journey.getId());
				// Any other result reloads the journey, since the start, end or date may have been
				// changed by the child screen, and redraws the endpoint labels.
				updateStartEnd();
			}
		}

		// After 250 ms any swiped-open row is closed, whatever the result.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				lv_results.closeOpenedItems(); 
			}
		}, 250L);
	}

	/**
	 * While the solution is tracked, date, time, start and end are locked; the switch is set to
	 * the same flag without running its listener.
	 */
	private void manageUi()
	{
		// Each call reloads the solution from the database, so the five checks always read the
		// stored state.
		this.btn_date.setEnabled(!isCurrentlyTracked());
		this.btn_time.setEnabled(!isCurrentlyTracked());
		this.et_start.setEnabled(!isCurrentlyTracked());
		this.et_end.setEnabled(!isCurrentlyTracked());
		// Silent so that syncing the switch never starts or stops tracking.
		switchWithoutListener(isCurrentlyTracked());
	}
	/**
	 * Asks for confirmation first. On yes, this activity is removed with G.removeServiceCallBack,
	 * "app_state_background" is launched with 1L, and applicationFinish runs.
	 */
	@Override
   	public void finishApp()
	{
		// The custom yes/no dialog and the standard alert perform the same three steps on yes.
		if(this.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated))
		{
			final DialogYesNo d = new DialogYesNo(context);
		    final JourneyDetailedActivity activity = this;
		    d.setActionYes(new View.OnClickListener()
		    {
				@Override
				public void onClick(View v)
				{
					d.getDialog().dismiss();
					// Pairs with G.addServiceCallBack in onCreate.
					G.removeServiceCallBack(activity);
					// Called before applicationFinish in both dialog forms.
					G.app.svc.launch("app_state_background", 1L);
					G.app.applicationFinish();
				}
			});


			d.show();
		}
		else
		{
			final JourneyDetailedActivity activity = this;
			new AlertDialog.Builder(this).setIcon( android.R.drawable.ic_dialog_alert )
			                                    .setTitle(R.string.quit)
			                                    .setMessage(R.string.really_quit)
			                                    .setPositiveButton( R.string.yes, new android.content.DialogInterface.OnClickListener(){
			                                        public void onClick( DialogInterface dialog, int which ) {
			                                            if( dialog != null ) dialog.dismiss();
			                                            G.removeServiceCallBack(activity);
			                                            G.app.svc.launch("app_state_background", 1L);
			                                            G.app.applicationFinish();
			                                        }
			                                    })
			                                    .setNegativeButton( R.string.no, null)
			                                    .show();
		}
	}

	/**
	 * The result goes to the parent when this screen is embedded in one, otherwise to this
	 * activity.
	 */
	public void finishAndResult()
	{
		// The same key that G.set used in onCreate.
		G.del(this.getClass().getName());

		Intent intentDetailed = new Intent();
		// The solution id is only added when a solution exists, so callers must handle a missing
		// extra.
		intentDetailed.putExtra("refreshed", this.bRefreshed);
		if(this.journeyDetailed != null)
			intentDetailed.putExtra("journeydetailed_id", this.journeyDetailed.getId());

		// An embedded activity's result belongs to its parent; otherwise this activity's own
		// result is set.
		if(getParent() == null)
			this.setResult(90, intentDetailed);
		else
			getParent().setResult(90, intentDetailed);

		
		 // Runs before finish so HomeActivity is started when none is found, leaving a screen
		 // behind.
		 verifyHome();
		
		this.finish();
		AnimationTool.rightTransitionAnimation(this.activity);
	}

	/**
	 * Passes a chosen result code and intent back through the same parent check, home check and
	 * transition as finishAndResult().
	 */
	private void finishAndResult(int _resultCode, Intent data)
	{
		G.del(this.getClass().getName());

		// Same choice as finishAndResult(): parent when embedded, else this activity.
		if(getParent() == null)
			this.setResult(_resultCode, data);
		else
			getParent().setResult(_resultCode, data);

		verifyHome();
		
		this.finish();
		AnimationTool.rightTransitionAnimation(this.activity);
	}

	/**
	 * Tells the superclass which menu resource to use for this screen.
	 */
	@Override
	protected int getMenuLayoutResId()
	{
		return R.menu.menu_journeydetailed_activity;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The superclass inflates the menu; mainMenu is kept for the refresh animation methods.
		boolean isDisplayed = super.onCreateOptionsMenu(menu);
		// Kept so startRefreshItemAnimation and stopRefreshItemAnimation can find the refresh item
		// later.
		this.mainMenu = menu;

	    // manage favorite menu item
	    MenuItem menu_menu_journeydetailed_favorite = menu.findItem(R.id.menu_journeydetailed_favorite);
		manageFavoriteMenuItem(menu_menu_journeydetailed_favorite);
		  //returntrip
	    menu.findItem(R.id.menu_journeydetailed_return).setVisible(true);
		
		  // Without the planned-journey feature, that item is both disabled and hidden.
		  if(!G.app.context.getResources().getBoolean(R.bool.specific_project_journey_planned_actived))
	        {
	            MenuItem menuJourneyPlanned = menu.findItem(R.id.journey_planned);
	            menuJourneyPlanned.setEnabled(false);
	            menuJourneyPlanned.setVisible(false);
	        }

		  //Remove recent if not necessary
	    fr.ixsator.android_v2.journey.JourneyActivity.manageRecentVisibility(menu);
		
		// Returns whatever the superclass decided about showing the menu.
		return isDisplayed;
	}

	/**
	 * The checked state doubles as the "is a favorite" flag that onOptionsItemSelected reads to
	 * choose between removing and adding.
	 */
	private void manageFavoriteMenuItem(MenuItem _menu_menu_journeydetailed_favorite)
	{
		// Manage favorite item  of the menu
		_menu_menu_journeydetailed_favorite.setVisible(true);
		// Starts from the "add" state, then switches to "remove" when a favorite is found.
		_menu_menu_journeydetailed_favorite.setTitle(R.string.favorites_home_activity_add);
		_menu_menu_journeydetailed_favorite.setChecked(false);

		if(this.journey != null)
		{
		    // Journeys that involve the user's position cannot be favorites, so the item is
		    // hidden.
		    if (this.journey.concernUserPosition())
		        _menu_menu_journeydetailed_favorite.setVisible(false);
		    else
		    {
		        oFavoriteJourney favoriteJourney = G.app.getDB().getFavoriteJourney(this.journey.getId());

				// An existing favorite for this journey id shows the remove title and the checked
				// state.
				if (favoriteJourney != null)
		        {
		        	_menu_menu_journeydetailed_favorite.setTitle(R.string.favorites_home_activity_remove);
		        	_menu_menu_journeydetailed_favorite.setChecked(true);
		        }
		    }
		}
	}

	/**
	 * Returns true for each handled item. The favorite item returns false when favorites are
	 * unavailable, and any other id goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		boolean isSelected = false;

		int itemId = item.getItemId();
		// The map needs a solution; without one the item is left unhandled.
		if (itemId == R.id.menu_journeydetailed_map) {
			// if no result yet, return...
			if (this.journeyDetailed == null)
				return isSelected;

			// Opens the full solution on the map with request code 0; the result comes back to
			// onActivityResult.
			Intent intentMapJourney = Tools.createIntentByPackage(
					JourneyDetailedActivity.this,
					fr.ixsator.android_v2.journey.JourneyMapActivity.class);
			Bundle infobunbleMapJourney = new Bundle();
			infobunbleMapJourney.putInt("journeydetailed_id",
					this.journeyDetailed.getId());
			intentMapJourney.putExtras(infobunbleMapJourney);
			G.set("new_intent", null);
			startActivityForResult(intentMapJourney, 0);
			AnimationTool.leftTransitionAnimation(this.activity);

			isSelected = true;
		} else if (itemId == R.id.menu_exit_application) {
			// Goes through the confirmation in finishApp.
			this.finishApp();
			isSelected = true;
		} else if (itemId == R.id.menu_journeydetailed_favorite) {
			// When favorites are unavailable the method returns false straight away.
			FavoriteOnClickController favoriteOnClickController = new FavoriteOnClickController();
			if (!favoriteOnClickController.isFavoriteAvailable(context))
				return false;

			if (this.journey != null) {
				// Checked means it is already a favorite: removal goes through a confirmation
				// dialog, and the item only changes when the user confirms.
				if (item.isChecked()) {
					DialogBox.buildAlertRemoveFavorite(context, journey,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									item.setTitle(R.string.favorites_home_activity_add);
									item.setChecked(false);
									// Code 15 is sent after a removal and 14 after an addition.
									G.app.TO_DELETE_synchronizeFavoriteToServer(15,JourneyDetailedActivity.this.journey.getId());
								}

							}, null);
				}  else {
					
					// A bare wrapper carrying only the journey id is inserted.
					oFavoriteJourney favoriteJourney = new oFavoriteJourney();
					favoriteJourney.setId(journey.getId());
					favoriteJourney.insertFavoriteWithToast(context, this.DB);
					item.setTitle(R.string.favorites_home_activity_remove);
					item.setChecked(true);
					// The item is flipped to the "remove" state right after the insert call.
					G.app.TO_DELETE_synchronizeFavoriteToServer(14,JourneyDetailedActivity.this.journey.getId());
				}
			}

			isSelected = true;
		} 

		else if (itemId == R.id.menu_journeydetailed_return) {
			// Without a journey the item is still reported as handled.
			if (journey != null) {
				oJourney journeyReturn = journey.getReturn();

				// Saved first so its id is set before it goes into the extras.
				journeyReturn.save();

				Bundle infoBunble = new Bundle();

				infoBunble.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID",
						journeyReturn.getId());

				Intent returnIntent = new Intent();

				returnIntent.putExtras(infoBunble);
				// Result 140 hands the return journey to the caller.
				finishAndResult(
						140,
						returnIntent);
			}

			isSelected = true;
		}
		else if (
				itemId == R.id.menu_journeydetailed_refresh
				|| itemId == R.id.refresh
				)
		{
		    //If not currently tracked, refresh hours / else refresh dates and everything
		    if (!isCurrentlyTracked()
		    		&& this.journeyDetailed != null 
					&& (this.journeyDetailed == null || !this.journeyDetailed.isFinished()) 
					&& (this.journeyDetailed == null || (this.journeyDetailed.getJourney().getStartType() != 5
															|| !this.journeyDetailed.isPureRI())))
		    {
				// Refreshes only the hours under the same condition as the delegated refresh in
				// onActivityResult; otherwise runs the full refreshData path.
				refreshHours();
		    }
		    else
		    {
		        refreshData();
		    }
			isSelected = true;
		} 
		else if (itemId == R.id.journey)
        {
				IntentUtils.callExplicitIntent(this, fr.ixsator.android_v2.journey.JourneyActivity.class);
                isSelected = true;
        }
        else if (itemId == R.id.journey_planned)
        {
				IntentUtils.callExplicitIntent(this, JourneyDetailedPlannedActivity.class);
                isSelected = true;
        }
        else if(itemId == R.id.journey_recent)
        {
				// History is counted with the same item limit and retention time that
				// showRecentsInDialog uses, so an empty count shows a message instead of an empty
				// dialog.
				if(DB.getJourneyHistoryCount(context.getResources().getInteger(R.integer.history_number_of_items), Settings.getHistoryRetainTimeValue(this)) == 0)
					Tools.showCroutonInCurrentActivity(R.string.journey_activity_no_recent, Style.INFO, 4000);
				else
					showRecentsInDialog();

                isSelected = true;
        }
        else if(itemId == R.id.journey_favorite)
        {
		        // No favorites shows a message instead of an empty dialog.
		        if (DB.getFavoriteJourneysCount() == 0)
                    Tools.showCroutonInCurrentActivity(R.string.journey_activity_no_favorite, Style.INFO, 4000);
                else
                    showFavoritesInDialog();

                isSelected = true;
        }
        else if (itemId == R.id.share)
        {
		        // Shares an image of the whole window's root view with the standard subject and
		        // message.
		        Sharer.shareViewAsImage(this, this.findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject), getString(R.string.share_standard_message));

                isSelected = true;
        }
        else if (itemId == R.id.settings)
        {
            //We build the signature before going to settings
            signature = SettingsManager.getSignature(context);
			// The signature is taken before the screen opens so result 190 can detect a change.
			// The project flag picks the journey settings screen or the general one.
			if(G.app.context.getResources().getBoolean(R.bool.specific_project_journey_settings_on_journey))
			{
				IntentUtils.callExplicitIntent(this, SettingsJourneyActivity.class );
			}
			else
			{
				IntentUtils.callExplicitIntent(this, SettingsActivity.class );
			}
				isSelected = true;
        }
        else if(itemId == R.id.welcome_screen)
        {
        	// All activities are cleared before HomeActivity is opened.
        	G.app.clearAllActivities();
            IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
            isSelected = true;
        }
        else if(item.getItemId() == R.id.item_returntrip) {
        	Toast.makeText(context, "Action: "+item.getTitle(), Toast.LENGTH_SHORT).show();
        	
        	// Same return-trip flow as the popup menu item; this branch handles the same id when
        	// it arrives as an options item.
        	oJourney journeyReturn = journey.getReturn();
        	
    		    	
        		journeyReturn.save();

	    	Bundle infoBundle = new Bundle();

	    	infoBundle.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID",
	    			journeyReturn.getId());

	    	Intent returnIntent = new Intent();
	    	
	    	returnIntent.putExtras(infoBundle);
	    	finishAndResult(140, returnIntent);
	    	isSelected = true;
	    }
		else if(item.getItemId() == R.id.item_alarm){
        	// Same alarm action as the popup menu item.
        	Toast.makeText(context, "Action: "+item.getTitle(), Toast.LENGTH_SHORT).show();
        	setAlarm();
			isSelected = true;
		}
		else
			isSelected = super.onOptionsItemSelected(item);

		return isSelected;
	}


  /**
   * Lists recent journeys in a dialog. Each history journey is wrapped in an oFavoriteJourney with
   * HISTORY as source, so the favorites dialog adapter can display them. Picking one makes it the
   * current journey and refreshes.
   */
  private void showRecentsInDialog()
  {
		boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);

		AlertDialog.Builder builder;
		if(isCustomDialogActivated) builder = new AlertDialog.Builder(new ContextThemeWrapper(this.context, R.style.CustomDialogTheme));
		else		                builder = new AlertDialog.Builder(this.context);

		builder.setTitle(R.string.journey_activity_recent_dialog_title);

		ListView lv_favorites = new ListView(this);
		List<oFavoriteJourney> favoritesJourneys = new ArrayList<oFavoriteJourney>();
		
		// Limited by history_number_of_items and the retention time from Settings.
		List<oJourney> journeys = this.DB.getJourneyHistory(this.getResources().getInteger(R.integer.history_number_of_items),Settings.getHistoryRetainTimeValue(this));
		
		// Each wrapper keeps only the journey id and the HISTORY source.
		for (oJourney j : journeys) {
			oFavoriteJourney fj = new oFavoriteJourney();
			fj.setId(j.getId());
			fj.setSource(oFavoriteJourney.SOURCE.HISTORY);
			favoritesJourneys.add(fj);
		}
		// The adapter receives -1 as its second argument, the same value the favorites dialog
		// passes.
		final FavoritesJourneysDialogAdapter fjdAdapter = new FavoritesJourneysDialogAdapter(this, -1, favoritesJourneys);

		builder.setView(lv_favorites);
		// The dialog is created before the item listener is set so the listener can dismiss it.
		final AlertDialog dialog = builder.createAccessible();

		lv_favorites.setAdapter(fjdAdapter);
		lv_favorites.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				oFavoriteJourney fj = (oFavoriteJourney) fjdAdapter.getItem(position);

				// Replacing journey before refreshData makes the re-plan use the picked endpoints.
				// If the shown solution is tracked, refreshTracking switches journey back to the
				// tracked one.
				journey = fj.getJourney();
				// Posted to the UI thread by refreshData; updateStartEnd then redraws the labels.
				refreshData();
				updateStartEnd();
				if(dialog != null && dialog.isShowing()) dialog.dismiss();
			}
		});

		dialog.show();
		if(isCustomDialogActivated)
		{
			// The framework's "titleDivider" id is looked up by name; when it is not found, the
			// divider keeps its default color.
			int titleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
			View titleDivider  = dialog.findViewById(titleDividerId);
			if (titleDivider != null) titleDivider.setBackgroundColor(getResources().getColor(R.color.dialog_accent));
		}
  }

	/**
	 * Same dialog flow as showRecentsInDialog, filled with every stored favorite journey.
	 */
	private void showFavoritesInDialog()
	{
		boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);

		AlertDialog.Builder builder;
		if(isCustomDialogActivated) builder = new AlertDialog.Builder(new ContextThemeWrapper(this.context, R.style.CustomDialogTheme));
		else		                builder = new AlertDialog.Builder(this.context);

		builder.setTitle(R.string.journey_activity_favorite_dialog_title);

		ListView lv_favorites = new ListView(this);
		
		List<oFavoriteJourney> favoritesJourneys = new ArrayList<oFavoriteJourney>();
		// All stored favorites, with no limit.
		favoritesJourneys.addAll(this.DB.getAllFavoritesJourneysAsList());
		
		final FavoritesJourneysDialogAdapter fjdAdapter = new FavoritesJourneysDialogAdapter(this, -1, favoritesJourneys);

		builder.setView(lv_favorites);
		final AlertDialog dialog = builder.createAccessible();

		lv_favorites.setAdapter(fjdAdapter);
		lv_favorites.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				oFavoriteJourney fj = (oFavoriteJourney) fjdAdapter.getItem(position);

				journey = fj.getJourney();
				refreshData();
				updateStartEnd();
				if(dialog != null && dialog.isShowing()) dialog.dismiss();
			}
		});

		dialog.show();
		if(isCustomDialogActivated)
		{
			int titleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
			View titleDivider  = dialog.findViewById(titleDividerId);
			if (titleDivider != null) titleDivider.setBackgroundColor(getResources().getColor(R.color.dialog_accent));
		}
	}


	@Override
	public boolean onKeyDown(int keycode, KeyEvent event)
	{
		boolean isKeyDown = false;

		// Back is routed to onBackPressed and consumed, so the caller always gets a result through
		// finishAndResult().
		if(keycode == KeyEvent.KEYCODE_BACK)
		{
			this.onBackPressed();
			isKeyDown = true;
		}
		else
			isKeyDown = super.onKeyDown(keycode, event);

		return isKeyDown;
	}

	/**
	 * Builds one planner request from the journey, the user's type and the settings, and sends it
	 * through HttpAsyncJourneyDetailed. Nothing is sent without a journey. The unified flag
	 * selects one URL for all modes; otherwise the mode id selects one of several URLs.
	 */
	private void launchJourneyDetailed(Date date)
	{
		// Appended as "&user_key=" plus the key; the second argument is true when the planner URL
		// contains "preprod.".
		String threeScaleKey    = "&user_key="+Tools.getThreeScaleKey(this.context, this.context.getString(R.string.url_journey_planner).contains("preprod."));

		// Date as yyyy-MM-dd and time with a hyphen, e.g. 08:05 becomes "08-05".
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String sDate = dateFormat.format(date);
		
		SimpleDateFormat dateFormatTime = new SimpleDateFormat("HH-mm");
		String sTime = dateFormatTime.format(date);

		String sStartType   = "";
		String sArrivalType = "";
		String sType        = "";
		String sStartRequest    = "";
		String sArrivalRequest  = "";
		
		boolean riUnifiedEnabled = this.context.getResources().getBoolean(R.bool.specific_project_ri_unified_enabled);

		// Without a journey nothing is sent and the loading message is never shown.
		if(this.journey != null)
		{
			// The user's departure/arrival choice is written to the journey and saved before the
			// request is built.
			this.journey.setType(this.user.getJourneyType());
			this.journey.save();
			// Shown until jsonLoaded or jsonError calls stopMessage.
			this.startMessage();
			
			//Modes for request
			String sModes                = "";

			// Type 0 maps to DEPARTURE or DepartureTime and 1 to ARRIVAL or ArrivalTime, depending
			// on the unified flag; any other type leaves sType empty.
			switch(this.journey.getType())
			{
			case 0: 
				
				if(riUnifiedEnabled)
					sType = "DEPARTURE";
				else
					sType = "DepartureTime";
				
				break;
				
			case 1: 
				
				if(riUnifiedEnabled)
					sType = "ARRIVAL";
				else
					sType = "ArrivalTime";
				
				break;
			}

			// Types 3 and 7 map to ADDRESS, 1 to BOARDING_POSITION, 2, 8 and 9 to POI, 5 to
			// COORDINATES, 6 to STOP_PLACE. Type 4 has no name and stays empty.
			switch (this.journey.getStartType())
			{
			case 3:
				sStartType = "ADDRESS";
				break;
			case 1:
				sStartType = "BOARDING_POSITION";
				break;
			case 2:
				sStartType = "POI";
				break;
			case 5:
				sStartType = "COORDINATES";
				break;
			case 6:
				sStartType = "STOP_PLACE";
				break;
			case 8:
				sStartType = "POI";
				break;
			case 9:
				sStartType = "POI";
				break;
			case 7:
				sStartType = "ADDRESS";
				break;
			}

			// Same mapping as the start type, applied to the arrival type.
			switch (this.journey.getArrivalType())
			{
			case 3:
				sArrivalType = "ADDRESS";
				break;
			case 1:
				sArrivalType = "BOARDING_POSITION";
				break;
			case 2:
				sArrivalType = "POI";
				break;
			case 5:
				sArrivalType = "COORDINATES";
				break;
			case 6:
				sArrivalType = "STOP_PLACE";
				break;
			case 8:
				sArrivalType = "POI";
				break;
			case 9:
				sArrivalType = "POI";
				break;
			case 7:	
				sArrivalType = "ADDRESS";
				break;
			}

			// Id-based types send an id, an optional number and the type name. The older format
			// appends the number after "$", e.g. id 123 with number 5 gives
			// "&DepId=123$5&DepType=ADDRESS". Types 4 and 5 send latitude and longitude instead.
			switch (this.journey.getStartType())
			{
			case 3:
			case 2:
			case 1:
			case 6:
			case 8:
			case 9:
			case 7:
				if(riUnifiedEnabled)
				{
					sStartRequest += "&DepartureId=" + this.journey.getStartId();
					if(this.journey.getStartNumber() != null && this.journey.getStartNumber().length() > 0)
						sStartRequest += "&DepartureNumber=" +  this.journey.getStartNumber();
					sStartRequest += "&DepartureType=" +  sStartType;
				}
				else
				{
					sStartRequest += "&DepId=" + this.journey.getStartId();
					if(this.journey.getStartNumber() != null && this.journey.getStartNumber().length() > 0)
						sStartRequest += "$" +  this.journey.getStartNumber();
					sStartRequest += "&DepType=" +  sStartType;
				}
				break;

			// The unified format still adds the type name, COORDINATES for type 5; the older
			// format sends only the two coordinates.
			case 5: // GPS
			case 4:
				
				if(riUnifiedEnabled)
				{
					sStartRequest += "&DepartureLatitude=" + this.journey.getStartLatitude();
					sStartRequest += "&DepartureLongitude=" +  this.journey.getStartLongitude();
					sStartRequest += "&DepartureType=" +  sStartType;
				}
				else
				{
					sStartRequest += "&DepLat=" + this.journey.getStartLatitude() + "&DepLon=" +  this.journey.getStartLongitude();
				}
				
				break;
			}
			
			//START => address => with coordinates
			if(this.journey.getStartType() == 3)
			{
				// With address conversion on, the whole start fragment becomes coordinates. The
				// unified form requires both values to be non-null; the older form replaces it
				// without that check.
				if(this.context.getResources().getBoolean(R.bool.journey_select_convert_addresses_into_latlon))
				{
					if(riUnifiedEnabled)
					{
						if(this.journey.getStartLatitude() != null && this.journey.getStartLongitude() != null)
							sStartRequest = "&DepartureLatitude=" + this.journey.getStartLatitude() + "&DepartureLongitude=" +  this.journey.getStartLongitude() + "&DepartureType=COORDINATES";
					}
					else
					{
						sStartRequest = "&DepLat=" + this.journey.getStartLatitude() + "&DepLon=" +  this.journey.getStartLongitude();
					}
				}
			}

			// Arrival fragment built like the start fragment, with Arrival/Arr parameter names.
			switch (this.journey.getArrivalType())
			{
			case 3:
			case 2:
			case 1:
			case 6:
			case 8:
			case 9:
			case 7:

				if(riUnifiedEnabled)
				{
					sArrivalRequest += "&ArrivalId=" + this.journey.getArrivalId();
					if(this.journey.getArrivalNumber() != null && this.journey.getArrivalNumber().length() > 0)
						sArrivalRequest += "&ArrivalNumber=" +  this.journey.getArrivalNumber();
					sArrivalRequest += "&ArrivalType=" +  sArrivalType;
				}
				else
				{
					sArrivalRequest += "&ArrId=" + this.journey.getArrivalId();
					if(this.journey.getArrivalNumber() != null && this.journey.getArrivalNumber().length() > 0)
						sArrivalRequest += "$" +  this.journey.getArrivalNumber();
					sArrivalRequest += "&ArrType=" +  sArrivalType;
				}
				
				break;

			case 5: // GPS
			case 4:
				
				if(riUnifiedEnabled)
				{
					sArrivalRequest += "&ArrivalLatitude=" + this.journey.getArrivalLatitude();
					sArrivalRequest += "&ArrivalLongitude=" +  this.journey.getArrivalLongitude();
					sArrivalRequest += "&ArrivalType=" +  sArrivalType;
				}
				else
				{
					sArrivalRequest += "&ArrLat=" + this.journey.getArrivalLatitude() + "&ArrLon=" +  this.journey.getArrivalLongitude();
				}
				
				break;
			}
			
			//END => address => with coordinates
			if(this.journey.getArrivalType() == 3)
			{
				// The same address-to-coordinates replacement as the start, applied to the
				// arrival.
				if(this.context.getResources().getBoolean(R.bool.journey_select_convert_addresses_into_latlon))
				{
					if(riUnifiedEnabled)
					{
						if(this.journey.getArrivalLatitude() != null && this.journey.getArrivalLongitude() != null)
							sArrivalRequest = "&ArrivalLatitude=" + this.journey.getArrivalLatitude() + "&ArrivalLongitude=" +  this.journey.getArrivalLongitude() + "&ArrivalType=COORDINATES";
					}
					else
					{
						sArrivalRequest = "&ArrLat=" + this.journey.getArrivalLatitude() + "&ArrLon=" +  this.journey.getArrivalLongitude();
					}
				}
			}

			// MINCHANGES unless the trip option setting matches the "fastest" resource value.
			String sAlgo       = "MINCHANGES";
			if(Settings.getTripOption(this.context).equals(this.context.getString(R.string.settings_value_itinerary_tripoptions_fastest)))
				sAlgo       = "FASTEST";

			// The walk distance goes out as read; only bike and car distances are converted for
			// the older format below.
			int MaxWalkDist    = Settings.getMaximumWalkDistance(this.context);
			int MaxBikeDist = Settings.getMaximumBikeDistance(this.context);
			int MaxRouteDist = Settings.getMaximumCarDistance(this.context);
			
			// The older format gets bike and car distances divided by 1000 with integer division,
			// e.g. 2500 becomes 2.
			if(!riUnifiedEnabled)
			{
				MaxBikeDist /= 1000;
				MaxRouteDist /= 1000;
			}
			
			int BikeSpeedValue = Settings.getBikeSpeedValue(this.context);
			int WalkSpeedValue = Settings.getWalkSpeedValue(this.context);
			int iBikeType = Settings.getBikeTypeSelectedIndex(this.context);
			// Bike type index 1 doubles the converted bike distance, e.g. 5 becomes 10.
			if(iBikeType == 1)
				MaxBikeDist *= 2;
			int iBikeLocation = Settings.getBikeLocationSelectedIndex(this.context);
			//flags
			String sParkType    = "CategoryTypes=";
			// The older format uses a "CategoryTypes=" parameter for car parking. The unified
			// format uses "&StopToPlaceCar=" and "&StopToPlaceBike=" with the raw location
			// indexes.
			String bikeParkType = "CategoryTypes=";
			int iCarLocation = Settings.getCarLocationSelectedIndex(this.context);
			
			// The unified prefixes carry their own "&", which matters because the unified URL
			// appends them directly.
			if(riUnifiedEnabled)
			{
				sParkType = "&StopToPlaceCar=";
				bikeParkType = "&StopToPlaceBike=";
			}
			
			// In the older format, car location 1 sends category 6.
			if(!riUnifiedEnabled && iCarLocation==1)
			{
				// Map the car location setting to the planner category types
				sParkType += "6";
			}
			else if(!riUnifiedEnabled && iCarLocation==2)
			{
				// Car location 2 sends category 11 and resets iCarLocation to 1, so the StopPark
				// value in the mode 4 URL becomes 1.
				sParkType += "11";
				iCarLocation = 1;
			}
			else
			{
				// In every other case, both indexes are appended as they are.
				sParkType += iCarLocation;
				bikeParkType += iBikeLocation;
			}

			String sSecureBikeLevel = Integer.toString(this.context.getResources().getInteger(R.integer.specific_project_journey_settings_securebikelevel_defaultvalue));
			// A selected bike path raises the level to "2"; otherwise the resource default is
			// used.
			if(Settings.isBikePathSelected(this.context)) sSecureBikeLevel = "2";

			String sSpecificOptions = "";
			
			// Car sharing sets "CARSHARING:1". In the unified format, car pooling then takes
			// priority ("CARPOOLING;1") over car sharing ("CARSHARING;1"); pooling is only checked
			// inside this branch.
			if(Settings.isCarSharingSelected(this.context) || SettingsManager.getBoolean(context, "SETTINGS_KEY_ITINERARY_CAR_SHARING"))
			{
				sSpecificOptions = "CARSHARING:1";
				
				if(riUnifiedEnabled)
				{
				
					// This call passes this activity as the context, while the surrounding checks
					// pass context.
					if(SettingsManager.getBoolean(this, "SETTINGS_KEY_ITINERARY_CAR_POOLING"))
						sSpecificOptions = "CARPOOLING;1";
					else if(SettingsManager.getBoolean(this, "SETTINGS_KEY_ITINERARY_CAR_SHARING"))
						sSpecificOptions = "CARSHARING;1";
				}
			}
					

			// The device language goes out as the Language parameter.
			String sLanguage   = Locale.getDefault().getLanguage();
			
			boolean ignoreFilters = false;
			
			// Each mode is followed by "|", e.g. BUS and TRAM give "BUS|TRAM|". The older format
			// then appends the default additional modes from resources.
			ArrayList<String> arrayModes = Settings.getTransportModes(this.context,true,ignoreFilters);
			
			for (String sMode : arrayModes) {
				sModes += sMode + "|";
			}

			// The default additional modes string is appended right after the trailing "|".
			if(!riUnifiedEnabled)
				sModes += this.context.getString(R.string.journey_default_additionnal_modes);
			
			// Providers whose setting is false (missing counts as true) are excluded. The first
			// one adds the parameter name and later ones add "|", e.g. ids 3 and 7 give
			// "&ForbiddenOperatorIds=3|7".
			String forbiddenOperators = "";
			List<oTransport> providers = G.app.getDB().getAllTransportsAsList();
			String suffix = this.context.getString(R.string.specific_project_cityevent_network_suffix);
			for(oTransport provider : providers)
			{
				String settingKey = "SETTINGS_KEY_ITINERARY_PROVIDER_"+provider.getShortIdTransport();
				// ignoreFilters is false here, so the per-provider settings always apply.
				if(!ignoreFilters && !SettingsManager.getBoolean(context, settingKey, true))
				{
					// The parameter name is only added once, before the first excluded provider.
					if(forbiddenOperators.isEmpty())
					{
						forbiddenOperators += "&ForbiddenOperatorIds=";
					}
					else
					{
						forbiddenOperators += "|";
					}
					forbiddenOperators += provider.getId();
				}
			}
			
			String vehicleJourneyAttribute = "";
			// Bike on board needs the key to exist and be true.
			boolean bikeOnBoard = false;
			if(SettingsManager.contains(context, "SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_ON_BOARD")
					&& SettingsManager.getBoolean(context, "SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_ON_BOARD"))
			{
				bikeOnBoard = true;
			}

			// The shown solution's mode wins, then the journey's mode, then 0.
			int modeid = 0;
			if(journeyDetailed != null){
				modeid = journeyDetailed.getModeId();
			}
			else if(journey != null){
				modeid = journey.getModeId();
			}
			
			// Bike on board is only requested for modes 0 and 5.
			if((modeid == 0 
					|| modeid == 5) 
					&& bikeOnBoard)
			{
				vehicleJourneyAttribute = "&VehicleJourneyAttribute=BikeOnBoard";
			}
			
			// Wheelchair adds "pmr", joined with "|" when bike on board is already present, e.g.
			// "&VehicleJourneyAttribute=BikeOnBoard|pmr".
			if(SettingsManager.contains(context, "SETTINGS_KEY_ITINERARY_TRIPOPTIONS_WHEELCHAIR") 
					&& SettingsManager.getBoolean(context, "SETTINGS_KEY_ITINERARY_TRIPOPTIONS_WHEELCHAIR"))
			{
				if(vehicleJourneyAttribute.isEmpty())
				{
					vehicleJourneyAttribute = "&VehicleJourneyAttribute=pmr";
				}
				else
				{
					vehicleJourneyAttribute += "|pmr";
				}
			}
			
			// Boarding and parking times come from resources and are only used in the car request
			// formats.
			int boardingTime = this.context.getResources().getInteger(R.integer.specific_project_cartrip_plantripwithcar_boarding_time);
			int parkTime = this.context.getResources().getInteger(R.integer.specific_project_cartrip_plantripwithcar_parking_time);

			// The "no car mode" setting sends zero for both times.
			if(SettingsManager.getBoolean(context, "SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_NONE"))
			{
				boardingTime = 0;
				parkTime = 0;
			}
			String goThrough = "";

			// GoThrough goes out as "true" for the parking car mode, and as an empty value
			// otherwise.
			if(SettingsManager.getBoolean(context, "SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_PARKING"))
			{
				goThrough = "true";
			}
			
			// When speed is decided server-side, the BikeVelocity parameter is omitted from every
			// bike request.
			boolean velocityServerside = this.context.getResources().getBoolean(R.bool.specific_project_journey_velocity_decided_serverside);
					
			// Asks the planner for a single solution.
			String maxTrips = "&MaxTrips=1";

			// The request carries the mode id so the callbacks can pass it to jsonLoaded and
			// jsonError; the stored URL is handed on as the request URL.
			HttpAsyncJourneyDetailed httpJourneyDetailed = new HttpAsyncJourneyDetailed(modeid)
			{

				@Override
				public void onSuccess()
				{
					// tag, response, mModeId and url are fields of the finished request.
					jsonLoaded(this.tag, this.response, this.mModeId, this.url);
				}

				@Override
				public void onError()
				{
					jsonError(this.tag, this.exception, this.mModeId);
				}
			};

			// Each mode id picks its own URL resource and parameter set. A mode id with no case
			// here sends nothing, so neither callback runs and the loading message stays shown.
			if(!riUnifiedEnabled)
			{

				// Every URL starts with its resource base, then url_uid, the start and arrival
				// fragments, the date and then the type=time pair.
				switch (modeid)
				{
				// Mode 0 uses the default planner URL with walking limits, modes, forbidden
				// operators, disruptions and vehicle attributes.
				case 0:
					httpJourneyDetailed.request(this.context.getString(R.string.url_journey_planner) + this.context.getString(R.string.url_uid) + sStartRequest + sArrivalRequest + "&Date=" + sDate + "&" + sType + "="+ sTime +  "&Algorithm=" + sAlgo + "&UserRequestRef=" + this.sUserRequestId + threeScaleKey + "&MaxWalkDist=" + MaxWalkDist + "&WalkSpeed=" + WalkSpeedValue + "&CalcMode=" + "REALTIME" + "&Language=" + sLanguage + "&Modes=" + sModes + forbiddenOperators + "&Disruptions=1" + vehicleJourneyAttribute + maxTrips);
					break;
				case 1:
					// Mode 1 carries the car parameters: boarding and parking time, specific
					// options, GoThrough and the park category.
					httpJourneyDetailed.request(this.context.getString(R.string.url_journey_planner_cartrip) + this.context.getString(R.string.url_uid) + sStartRequest + sArrivalRequest + "&Date=" + sDate + "&" + sType + "="+ sTime +  "&Algorithm=" + sAlgo + "&UserRequestRef=" + this.sUserRequestId + threeScaleKey + "&CalcMode=" + "REALTIME" + "&Language=" + sLanguage + "&BoardingTime="+boardingTime+"&ParkTime="+parkTime+ "&SpecificOptions" +  "="+ sSpecificOptions + "&GoThrough=" + goThrough + "&" + sParkType + maxTrips);
					break;
				case 2:
					// Mode 2 carries the bike distance and security level, plus BikeVelocity
					// unless speed is decided server-side.
					httpJourneyDetailed.request(this.context.getString(R.string.url_journey_planner_biketrip) + this.context.getString(R.string.url_uid) + sStartRequest + sArrivalRequest + "&Date=" + sDate + "&" + sType + "="+ sTime +  "&Algorithm=" + sAlgo + "&UserRequestRef=" + this.sUserRequestId + threeScaleKey + (velocityServerside ? "" : "&BikeVelocity=" + BikeSpeedValue) + "&MaxBikeDist=" + MaxBikeDist + "&secureBikeLevel=" + sSecureBikeLevel + "&CalcMode=" + "REALTIME" + "&Language=" + sLanguage + maxTrips);
					break;
				case 3:
					httpJourneyDetailed.request(this.context.getString(R.string.url_journey_planner_bikesharingtrip) + this.context.getString(R.string.url_uid) + sStartRequest + sArrivalRequest + "&Date=" + sDate + "&" + sType + "="+ sTime +  "&Algorithm=" + sAlgo + "&UserRequestRef=" + this.sUserRequestId + threeScaleKey + "&CalcMode=" + "REALTIME" + "&MaxWalkDist=" + MaxWalkDist  + (velocityServerside ? "" : "&BikeVelocity=" + BikeSpeedValue) + "&secureBikeLevel=" + sSecureBikeLevel + "&Language=" + sLanguage+ maxTrips);
					break;
				case 4:
					// Mode 4 sends MaxRouteDist and StopPark with the possibly remapped car
					// location, along with the walking and mode filters.
					httpJourneyDetailed.request(this.context.getString(R.string.url_journey_planner_plantripwithcar) + this.context.getString(R.string.url_uid) + sStartRequest + sArrivalRequest + "&Date=" + sDate + "&" + sType + "="+ sTime +  "&Algorithm=" + sAlgo + "&UserRequestRef=" + this.sUserRequestId + threeScaleKey + "&CalcMode=" + "REALTIME" + "&MaxWalkDist=" + MaxWalkDist  + "&MaxRouteDist="+MaxRouteDist+ "&WalkSpeed=" + WalkSpeedValue + "&StopPark="+iCarLocation+"&before=1&Language=" + sLanguage + "&Modes=" + sModes+"&BoardingTime="+boardingTime+"&ParkTime="+parkTime + "&" + sParkType + forbiddenOperators + "&Disruptions=1" + vehicleJourneyAttribute + maxTrips);
					break;
				case 5:
					httpJourneyDetailed.request(this.context.getString(R.string.url_journey_planner_plantripwithbike) + this.context.getString(R.string.url_uid) + sStartRequest + sArrivalRequest + "&Date=" + sDate + "&" + sType + "="+ sTime +  "&Algorithm=" + sAlgo + "&UserRequestRef=" + this.sUserRequestId + threeScaleKey + "&CalcMode=" + "REALTIME" + "&MaxWalkDist=" + MaxWalkDist + "&WalkSpeed=" + WalkSpeedValue + "&MaxBikeDist=" + MaxBikeDist + "&StopPark=" + iBikeLocation + "&before=1" + (velocityServerside ? "" : "&BikeVelocity=" + BikeSpeedValue) + "&secureBikeLevel=" + sSecureBikeLevel + "&Language=" + sLanguage + "&Modes=" + sModes + forbiddenOperators + "&Disruptions=1" + vehicleJourneyAttribute + maxTrips);
					break;
				case 6:
					// Modes 6 and 7 share one URL and differ in bikeorder (1 or 2); mode 7 also
					// sends WalkSpeed.
					httpJourneyDetailed.request(this.context.getString(R.string.url_journey_planner_plantripwithbikesharing) + this.context.getString(R.string.url_uid) + sStartRequest + sArrivalRequest + "&Date=" + sDate + "&" + sType + "="+ sTime +  "&Algorithm=" + sAlgo + "&UserRequestRef=" + this.sUserRequestId + threeScaleKey + "&CalcMode=" + "REALTIME" + "&MaxWalkDist=" + MaxWalkDist  + "&MaxBikeDist="+ MaxBikeDist + "&bikeorder=1" + (velocityServerside ? "" : "&BikeVelocity=" + BikeSpeedValue) + "&secureBikeLevel=" + sSecureBikeLevel+ "&Language=" + sLanguage + "&Modes=" + sModes + forbiddenOperators + "&Disruptions=1" + vehicleJourneyAttribute + maxTrips);
					break;
				case 7:
					// Same URL as mode 6, with bikeorder=2 and an added WalkSpeed.
					httpJourneyDetailed.request(this.context.getString(R.string.url_journey_planner_plantripwithbikesharing) + this.context.getString(R.string.url_uid) + sStartRequest + sArrivalRequest + "&Date=" + sDate + "&" + sType + "="+ sTime +  "&Algorithm=" + sAlgo + "&UserRequestRef=" + this.sUserRequestId + threeScaleKey + "&CalcMode=" + "REALTIME" + "&MaxWalkDist=" + MaxWalkDist  + "&MaxBikeDist="+ MaxBikeDist + "&bikeorder=2" + (velocityServerside ? "" : "&BikeVelocity=" + BikeSpeedValue) + "&WalkSpeed=" + WalkSpeedValue + "&secureBikeLevel=" + sSecureBikeLevel+ "&Language=" + sLanguage + "&Modes=" + sModes + forbiddenOperators + "&Disruptions=1" + vehicleJourneyAttribute + maxTrips);
					break;
				case 14:
					// Modes 14 and 13 send no user key and no MaxTrips.
					httpJourneyDetailed.request(this.context.getString(R.string.url_journey_planner_plantripwithtod) + this.context.getString(R.string.url_uid) + sStartRequest + sArrivalRequest + "&Date=" + sDate + "&" + sType + "="+ sTime +  "&Algorithm=" + sAlgo + "&UserRequestRef=" + this.sUserRequestId + "&MaxWalkDist=" + MaxWalkDist  + "&MaxBikeDist="+MaxBikeDist + "&CalcMode=" + "REALTIME" + "&before=1&Language=" + sLanguage + "&Modes=" + sModes);
					break;
				case 13:
					// Mode 13 sends the walk, bike and route distances, without MaxTrips or the
					// user key.
					httpJourneyDetailed.request(this.context.getString(R.string.url_journey_planner_todtrip) + this.context.getString(R.string.url_uid) + sStartRequest + sArrivalRequest + "&Date=" + sDate + "&" + sType + "="+ sTime +  "&Algorithm=" + sAlgo + "&UserRequestRef=" + this.sUserRequestId + "&MaxWalkDist=" + MaxWalkDist  + "&MaxBikeDist="+MaxBikeDist+ "&MaxRouteDist="+ MaxRouteDist+ "&CalcMode=" + "REALTIME" + "&Language=" + sLanguage);
					break;
				case 8: 
					// Mode 8 builds a walking-only URL in two steps, then sends it.
					String rqt = this.context.getString(R.string.url_journey_planner_walktrip);
					rqt += this.context.getString(R.string.url_uid) + sStartRequest + sArrivalRequest + "&Date=" + sDate + "&" + sType + "="+ sTime +  "&Algorithm=" + sAlgo + "&UserRequestRef=" + this.sUserRequestId + threeScaleKey + "&WalkSpeed=" + WalkSpeedValue + "&MaxWalkDist=" + MaxWalkDist + "&CalcMode=" + "REALTIME" + "&Language=" + sLanguage + maxTrips;
					httpJourneyDetailed.request(rqt);
					break;
				}
				
			}
			else
			{
				// A single unified URL serves every mode. Date and time are joined with "_" (e.g.
				// "..._08-05"), and the direction goes in DateType.
				String rqt = this.context.getString(R.string.url_journey_planner_unified_plantrip);
				
				// The unified format sends no user key.
				rqt += this.context.getString(R.string.url_uid) + sStartRequest + sArrivalRequest + "&Date=" + sDate + "_" + sTime + "&DateType=" + sType + "&Algorithm=" + sAlgo + "&UserRequestRef=" + this.sUserRequestId;
				
				// The distances go out as read from settings, without the division by 1000 used in
				// the older format.
				rqt += "&MaxWalkDistance=" + MaxWalkDist + "&MaxBikeDistance=" + MaxBikeDist + "&MaxCarDistance=" + MaxRouteDist;
				rqt += "&BikeSpeed=" + BikeSpeedValue + "&BikeSecurityLevel=" + sSecureBikeLevel;
				rqt += "&TripModes=" + sModes;
				rqt += forbiddenOperators;
				
				// The park prefixes already start with "&", so they are appended directly; Modes
				// is sent empty.
				rqt += sParkType + bikeParkType + "&Modes=&SpecificOptions=" + sSpecificOptions;
				httpJourneyDetailed.request(rqt);
			}
			
		}
	}

	/**
	 * Shows a loading crouton that never times out; the flag keeps repeated requests from stacking
	 * croutons.
	 */
	private void startMessage() {
		if (!this.bMessageDisplayed) {
			this.bMessageDisplayed = true;

			// Each call makes a new Crouton around the same inflated view.
			crouton_loading = Crouton.make(activity, crouton_loading_view);

			this.crouton_loading_tv.setText(this.context.getString(R.string.journeydetailed_activity_load_in_progress));

			// An infinite duration keeps the crouton shown until stopMessage hides it.
			crouton_loading.setConfiguration(new Configuration.Builder()
					.setDuration(Configuration.DURATION_INFINITE).build());

			crouton_loading.show();
		}
	}

	/**
	 * Hides the crouton only when startMessage showed one, then resets the flag for the next
	 * request.
	 */
	private void stopMessage() {
		if (this.bMessageDisplayed) {
			Crouton.hide(crouton_loading);
			this.bMessageDisplayed = false;
		}
	}


	   /**
	    * Appends one section per cursor row to the given list and closes the cursor. As side
	    * effects it keeps the screen on for private-vehicle sections and sets
	    * hasSectionWithDateExtended.
	    */
	   private void addSectionsInList(Cursor cSections, ArrayList<Object> list)
	   {
			// An empty cursor adds nothing, but the cursor is still closed after the check.
			if(cSections != null && cSections.getCount() > 0)
			{
				if(cSections.moveToFirst())
				{
			        do
			        {
						oJourneyDetailedSection objJourneyDetailedSection = this.DB
								.buildJourneyDetailedSectionFromCursor(cSections);
						// A PRIVATE_VEHICLE section keeps the screen on; nothing here turns that
						// off again.
						if (objJourneyDetailedSection.getTransportMode()
								.compareTo("PRIVATE_VEHICLE") == 0)
							Tools.keepScreenOn(activity, true);
						// A value of 1 marks the section as date-extended, which leads to the
						// warning dialog.
						if (objJourneyDetailedSection.getIsDateExtended() == 1)
							hasSectionWithDateExtended = true;

						list.add(objJourneyDetailedSection);
			        }while (cSections.moveToNext());
				}
			}
            // The cursor is closed here, so callers must not use it afterwards.
            cSections.close();
	    }
	   
	   
	   /**
	    * Resolves user-position endpoints from the sections; returns whether the journey has a usable solution
	    */
	   private boolean resolveMyLocation()
	   {
	       // Stays false when the journey involves the user's position but neither end can be
	       // resolved.
	       boolean ok = false;
	       // Only one end is resolved per call: a start of type 5 is checked first, then an
	       // arrival of type 5. The journey is then saved and the labels redrawn whether or not
	       // the lookup succeeded.
	       if(this.journey.concernUserPosition() && ListSections.size() > 0)
	       {
	           //1 - compute departure location if necessary (from geoloc)
	           //2- Compute arrival (from geoloc)
	           if(this.journey.getStartType() == 5)
	           {


	               // The first section's start point replaces the user's position at the start.
	               oJourneyDetailedSection oJDS = (oJourneyDetailedSection)this.ListSections.get(0);
	               // The section's type and id are copied before the lookup; a failed lookup sets
	               // the type back to 5 but keeps the copied id.
	               this.journey.setStartType(oJDS.getStartType());
	               this.journey.setStartId(oJDS.getStartId());
	               int nStartCityId = 0;
	               String sStartCity = "";
	               String sStartName = "";

	               // Each type is looked up in its own table; when nothing is found, the type goes
	               // back to 5.
	               switch (oJDS.getStartType())
	               {
	               // Type 1 reads a stop and uses its logical name.
	               case 1:
	                   oStop oStartSt = (oStop) this.DB.getStop(oJDS.getStartId());
	                   if(oStartSt != null)
	                   {
	                       nStartCityId = oStartSt.getCityId();
	                       sStartName = oStartSt.getLogicalName();
	                   }
	                   else
	                   {
	                       this.journey.setStartType(5);
	                   }
	                   break;
	               // Types 2, 8 and 9 try a parking, then a bike station, then a place, and use
	               // the first match.
	               case 2:
	               case 9:
	               case 8:
	                   //Parking ?

	                   oParking parking = (oParking) this.DB.getParking(oJDS.getStartId());
	                   // A matching parking supplies both city and name.
	                   if(parking != null)
	                   {
	                       nStartCityId = parking.getCityId();
	                       sStartName = parking.getName();

	                   }
	                   else
	                   {
	                       // A bike station is only tried when no parking matched.
	                       oBikeStation bikeStation = (oBikeStation) this.DB.getBikeStation(oJDS.getStartId());

	                       if(bikeStation != null)
	                       {
	                           nStartCityId = bikeStation.getCityId();
	                           sStartName = bikeStation.getName();
	                       }
	                       else
	                       {
	                           //Place ?
	                           oPlace oStartPl = (oPlace) this.DB.getPlace(oJDS.getStartId());

	                           // Last fallback: a place; when that is missing too, the type goes
	                           // back to 5.
	                           if(oStartPl != null)
	                           {
	                               nStartCityId = oStartPl.getCityId();
	                               sStartName = oStartPl.getName();
	                           }
	                           else
	                               this.journey.setStartType(5);
	                       }
	                   }
	                   break;
	               // Streets put their number in front of the name, e.g. number "12" and name
	               // "Main" give "12 Main".
	               case 3:
	               case 7:
	                   oStreet oStartStr = (oStreet) this.DB.getStreet(oJDS.getStartId());
	                   if(oStartStr != null)
	                   {
	                       nStartCityId = oStartStr.getCityId();
	                       sStartName = oStartStr.getName();
	                       // A null or empty number leaves the street name on its own.
	                       if(oStartStr.getNumber() != null && !oStartStr.getNumber().isEmpty())
	                           sStartName = oStartStr.getNumber() + " " + sStartName;
	                   }
	                   else
	                       this.journey.setStartType(5);
	                   break;
	               // Type 6 reads the stop by its logical id.
	               case 6:
	                   oStop oStartLo = (oStop) this.DB.getStopByLogical(oJDS.getStartId());
	                   if(oStartLo != null)
	                   {
	                       nStartCityId = oStartLo.getCityId();
	                       sStartName = oStartLo.getLogicalName();
	                   }
	                   else
	                       this.journey.setStartType(5);
	                   break;
	               // Any other type cannot be resolved and goes back to 5.
	               default:
	                   this.journey.setStartType(5);
	               }
	               {
	                   // The city is looked up even when the id is still 0; a missing city leaves
	                   // the city name empty.
	                   oCity oStartCi = (oCity) this.DB.getCity(nStartCityId);
	                   if(oStartCi != null)
	                       sStartCity = oStartCi.getName();
	               }

	               // Name and city are only written, and success only reported, when the lookup
	               // kept the resolved type.
	               if(this.journey.getStartType() != 5)
	               {
	                   this.journey.setStartCityId(nStartCityId);
	                   this.journey.setStartCityName(sStartCity);
	                   this.journey.setStartName(sStartName);

	                   ok = true;
	               }

	           }
	           else if(this.journey.getArrivalType() == 5)
	           {
	               // Take the last section
	               oJourneyDetailedSection oJDS = (oJourneyDetailedSection)this.ListSections.get(this.ListSections.size() - 1);
	               // The last section's end point replaces the user's position at the arrival,
	               // with the same lookups as the start.
	               this.journey.setArrivalType(oJDS.getEndType());
	               this.journey.setArrivalId(oJDS.getEndId());
	               int nArrivalCityId = 0;
	               String sArrivalCity = "";
	               String sArrivalName = "";

	               switch (oJDS.getEndType())
	               {
	               case 1:
	                   oStop oArrivalSt = (oStop) this.DB.getStop(oJDS.getEndId());
	                   if(oArrivalSt != null)
	                   {
	                       nArrivalCityId = oArrivalSt.getCityId();
	                       sArrivalName = oArrivalSt.getLogicalName();
	                   }
	                   else
	                   {
	                       this.journey.setArrivalType(5);
	                   }
	                   break;
	               case 2:
	               case 9:
	               case 8:
	                   //Parking ?

	                   oParking parking = (oParking) this.DB.getParking(oJDS.getEndId());
	                   if(parking != null)
	                   {
	                       nArrivalCityId = parking.getCityId();
	                       sArrivalName = parking.getName();

	                   }
	                   else
	                   {
	                       oBikeStation bikeStation = (oBikeStation) this.DB.getBikeStation(oJDS.getEndId());

	                       if(bikeStation != null)
	                       {
	                           nArrivalCityId = bikeStation.getCityId();
	                           sArrivalName = bikeStation.getName();
	                       }
	                       else
	                       {
	                           //Place ?
	                           oPlace oArrivalPl = (oPlace) this.DB.getPlace(oJDS.getEndId());

	                           if(oArrivalPl != null)
	                           {
	                               nArrivalCityId = oArrivalPl.getCityId();
	                               sArrivalName = oArrivalPl.getName();
	                           }
	                           else
	                               this.journey.setArrivalType(5);
	                       }
	                   }
	                   break;
	               case 3:
	               case 7:
	                   oStreet oArrivalStr = (oStreet) this.DB.getStreet(oJDS.getEndId());
	                   if(oArrivalStr != null)
	                   {
	                       nArrivalCityId = oArrivalStr.getCityId();
	                       sArrivalName = oArrivalStr.getName();
	                       if(oArrivalStr.getNumber() != null && !oArrivalStr.getNumber().isEmpty())
	                           sArrivalName = oArrivalStr.getNumber() + " " + sArrivalName;
	                   }
	                   else
	                       this.journey.setArrivalType(5);
	                   break;
	               case 6:
	                   oStop oArrivalLo = (oStop) this.DB.getStopByLogical(oJDS.getEndId());
	                   if(oArrivalLo != null)
	                   {
	                       nArrivalCityId = oArrivalLo.getCityId();
	                       sArrivalName = oArrivalLo.getLogicalName();
	                   }
	                   else
	                       this.journey.setArrivalType(5);
	                   break;
	               default:
	                   this.journey.setArrivalType(5);
	               }
	               {
	                   oCity oArrivalCi = (oCity) this.DB.getCity(nArrivalCityId);

	                   if(oArrivalCi != null)
	                       sArrivalCity = oArrivalCi.getName();
	               }

	               // As for the start, only a kept type writes the names and reports success.
	               if(this.journey.getArrivalType() != 5)
	               {
	                   this.journey.setArrivalCityId(nArrivalCityId);
	                   this.journey.setArrivalCityName(sArrivalCity);
	                   this.journey.setArrivalName(sArrivalName);
	                   ok = true;

	               }
	           }

	           // Saved and redrawn even when nothing was resolved, so a type reset to 5 is also
	           // stored.
	           G.app.getDB().updateJourney(this.journey, this.journey.getId());

	           // The labels show the names that were just resolved.
	           this.updateStartEnd();
	       }
	       else if(ListSections.size() > 0)
	       {
	           // Journeys that do not involve the user's position only need at least one section.
	           ok = true; //Not a user position trip
	       }
	       return ok;
	   }



    /**
     * Builds the quick action menu. Favorite and return are always added; save depends on
     * automatic recording, and the other items on project flags. The ActionItem ids match the
     * JourneyDetailedQuickAction constants that the click switch compares against.
     */
    private void manageActionMenu()
    {
        // The instance is final so the icon's click listener below can show it.
        final JourneyDetailedQuickAction mQuickAction = new JourneyDetailedQuickAction(this);

        Resources resources = this.getResources();
        // Items kept in fields are created once and reused; return and feedback are created anew
        // on each call.
        if(favoriteItem == null)
            favoriteItem = new ActionItem(1, getString(R.string.favorites_home_activity_title), getResources().getDrawable(R.drawable.favoris2));
        mQuickAction.addActionItem(favoriteItem);

        // The save item is only offered when journeys are not recorded automatically.
        if(!Settings.areJourneysAutomaticalyRecorded(this))
        {
            if(saveItem==null)
                saveItem =  new ActionItem(2, getString(R.string.save), resources.getDrawable(R.drawable.toolbar_save));
            mQuickAction.addActionItem(saveItem);
        }


        // The return item is always added and is not kept in a field.
        ActionItem returnItem =  new ActionItem(3, getString(R.string.journeydetailed_activity_return_journey), resources.getDrawable(R.drawable.iti_return_trip));
        mQuickAction.addActionItem(returnItem);


        // Each optional item below depends on its own project flag.
        if (G.app.context.getResources().getBoolean(R.bool.specific_project_feedback_actived))
        {
            ActionItem feedback =  new ActionItem(4, getString(R.string.settings_activity_opinion), resources.getDrawable(R.drawable.social_comment));
            mQuickAction.addActionItem(feedback);
        }

        // Tracking, planned, diagnostic mail and alarm are only added when their flags are on.
        if (G.app.context.getResources().getBoolean(R.bool.specific_project_tracking_actived))
        {
            if(trackingItem == null)
                trackingItem =  new ActionItem(5, getString(R.string.journeydetailed_activity_tracking), getResources().getDrawable(R.drawable.iti_smart_assistant));
            mQuickAction.addActionItem(trackingItem);
        }

        if (G.app.context.getResources().getBoolean(R.bool.specific_project_journey_planned_actived))
        {
            if(plannedItem==null)
                plannedItem =  new ActionItem(6, getString(R.string.journeydetailed_activity_plan_journey), getResources().getDrawable(R.drawable.iti_plan));
            mQuickAction.addActionItem(plannedItem);
        }


        if( G.app.context.getResources().getBoolean( R.bool.specific_project_journey_diagnostic_mail_actived ) )
        {
            if (diagnosticMailItem == null)
                diagnosticMailItem = new ActionItem(7, getString(R.string.journeydetailed_activity_diagnostic_mail), getResources().getDrawable(R.drawable.social_mail));
            mQuickAction.addActionItem( diagnosticMailItem );
            Logger.getLogger().d(TAG, "Succesfully added diag mail item");
        }
        
        if( G.app.context.getResources().getBoolean( R.bool.specific_project_journey_arrival_alarm_actived ) )
        {
            if (alertItem == null)
            	alertItem = new ActionItem(8, getString(R.string.journeydetailed_activity_alarm), getResources().getDrawable(R.drawable.misc_alarm));
            mQuickAction.addActionItem( alertItem );
            Logger.getLogger().d(TAG, "Succesfully added arrival alarm item");
        }
        
        // The switch compares actionId against the constants that were used as the item ids.
        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener()
        {
            @Override
            public void onItemClick(QuickAction quickAction, int pos, int actionId)
            {
                // The item is looked up by position, though the cases use only the action id.
                final ActionItem actionItem = quickAction.getActionItem(pos);

                switch(actionId)
                {
                    // Returns the journey together with its return trip through result 140.
                    case JourneyDetailedQuickAction.ACTION_ITEM_RETURN_JOURNEY :
                        if(journey != null)
                        {
                        	oJourney returnJourney;
                        	// When the journey has a tracking parent id, the return trip is built
                        	// from that parent.
                        	if(journey.getTrackingParentJourneyId() > 0){
                        		try{
                        			oJourney parentJourney = (oJourney) DB.getJourney(journey.getTrackingParentJourneyId());                    		
                        			returnJourney = parentJourney.getReturn();
                        		}
                        		catch(NullPointerException ne){
                        			// A missing parent is logged and the return trip is built from
                        			// this journey instead.
                        			G.app.err("La trajet parent d'id="+journey.getTrackingParentJourneyId()+" pour le trajet d'id="+journey.getId()+" ne semble pas exister c'est bizarre");
                        			returnJourney = journey.getReturn();
                        		}
                        	}
                        	else
	                        	returnJourney = journey.getReturn();
	                        	
	                        // Saved so that getId returns the stored id.
	                        returnJourney.save();
	
	                        Bundle infoBunble = new Bundle();
	
	                        infoBunble.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", returnJourney.getId());
	                        Intent intent = new Intent();
	                        intent.putExtras(infoBunble);
	
	                        finishAndResult(140, intent);
                        }
                        break;

                    // Toggles the favorite state of the current journey and updates the icon and
                    // its accessibility description.
                    case JourneyDetailedQuickAction.ACTION_ITEM_FAVORITE :
                        if(journey != null)
                        {
                            View favoriteView = favoriteItem.getView();

                            // User-position endpoints are resolved to named places first; if that
                            // fails, the favorite is not changed.
                            if(resolveMyLocation())
                            {
                                FavoriteOnClickController favoriteOnClickController = new FavoriteOnClickController();
                                if(favoriteOnClickController.isFavoriteAvailable(context))
                                {
                                    // An existing favorite is removed; otherwise one is added.
                                    if(G.app.getDB().getFavoriteJourney(journey.getId()) != null)
                                    {
                                        // Remove favorite
                                        int nItemRemoved = oFavorite.removeFavoriteWithToast(JourneyDetailedActivity.this.context, JourneyDetailedActivity.this.DB, journey);

                                        // Only a removal that deleted at least one row updates the
                                        // icon and sends code 15; otherwise the case ends here.
                                        if(nItemRemoved > 0)
                                        {
                                        	
                                            if(favoriteView != null && favoriteView.findViewById(R.id.iv_icon) != null)
                                                ((ImageView) favoriteView.findViewById(R.id.iv_icon)).setImageResource(R.drawable.favoris2);
                                            
                                            // Code 15 after a removal, 14 after an addition, as in
                                            // onOptionsItemSelected.
                                            G.app.TO_DELETE_synchronizeFavoriteToServer(15,JourneyDetailedActivity.this.journey.getId());
                                            if(favoriteView != null)
                                                favoriteView.setContentDescription(getString(R.string.favorites_add_accessibility));
                                        }
                                        else
                                            break;
                                    }
                                    else
                                    {
                                        // A bare wrapper with the journey id is inserted, as in
                                        // the options menu.
                                        oFavoriteJourney favoriteJourney = new oFavoriteJourney();
                                        favoriteJourney.setId(journey.getId());
                                        favoriteJourney.insertFavoriteWithToast(JourneyDetailedActivity.this.context, JourneyDetailedActivity.this.DB);

                                        if(favoriteView != null  && favoriteView.findViewById(R.id.iv_icon) != null)
                                            ((ImageView) favoriteView.findViewById(R.id.iv_icon)).setImageResource(R.drawable.favoris1);

                                        
                                        
                                        G.app.TO_DELETE_synchronizeFavoriteToServer(14,JourneyDetailedActivity.this.journey.getId());
                                        if(favoriteView != null)
                                            favoriteView.setContentDescription(getString(R.string.favorites_remove_accessibility));
                                    }

                                    // Rebuilds the action bar so its favorite item shows the new
                                    // state.
                                    invalidateOptionsMenu(); //for ActionBar regeneration
                                }
                            }
                        }
                        break;
                    // Marks the journey as saved by the user and hides the item so it cannot be
                    // saved twice.
                    case JourneyDetailedQuickAction.ACTION_ITEM_SAVE :
                        if(journey != null)
                        {
                            journey.setSavedByUser(true);
                            journey.save();
                            // Hidden right away; manageSave keeps it hidden on later opens because
                            // the journey is now saved.
                            saveItem.getView().setVisibility(View.GONE);
                        }
                        break;
                    // The popup is dismissed before the rating dialog opens.
                    case JourneyDetailedQuickAction.ACTION_ITEM_FEEDBACK :
                    	if(quickAction != null) quickAction.dismiss();
                        showJourneyRating();
                        break;
                    // Same toggle as the tracking switch, but without the GPS check; it stops
                    // tracking when this solution is tracked, and starts it otherwise.
                    case JourneyDetailedQuickAction.ACTION_ITEM_TRACKING :
                    {
                        //Verify if none is already tracking
                    	oJourney currentlyTrackedJourney = JourneyTracking.getCurrentlyTrackedJourney();
                        // Another solution already tracked blocks the action with an info message.
                        if(currentlyTrackedJourney != null
                                && JourneyDetailedActivity.this.journeyDetailed != null
                                && currentlyTrackedJourney.getJourneyDetailedTracked() != null
                                && !(currentlyTrackedJourney.getJourneyDetailedTracked().getId() == JourneyDetailedActivity.this.journeyDetailed.getId()))
                        {
                            Tools.showCroutonInCurrentActivity(R.string.journeydetailed_activity_already_tracking, Style.INFO, 1000);
                            return ;
                        }

                        // The stop dialog is cancelable, the start dialog is not, as with the
                        // switch.
                        if(isCurrentlyTracked())
                        {
                            trackingProgressDialog = ProgressDialog.show(JourneyDetailedActivity.this.context, "",JourneyDetailedActivity.this.context.getString(R.string.journeydetailed_activity_tracking_deactivation), true, true);
                            journey.disableTracking(disableTrackingSuccess, disableTrackingError);
                            mThermometerTracking = false;
                        }
                        else
                        {
                            trackingProgressDialog = ProgressDialog.show(JourneyDetailedActivity.this.context, "", JourneyDetailedActivity.this.context.getString(R.string.journeydetailed_activity_tracking_activation),true);
                            journey.enableTracking(journeyDetailed, enableTrackingSuccess, enableTrackingError);
                            mThermometerTracking = true;
                        }

                        break;
                    }
                    // Toggles the planned flag of the current solution; a finished solution cannot
                    // be planned.
                    case JourneyDetailedQuickAction.ACTION_ITEM_PLANNED :
                    {
                        View plannedView = plannedItem.getView();
                        if(journeyDetailed == null)
                            break;
                        // Only an alert is shown; the flag is not touched.
                        if(journeyDetailed.isFinished())
                        {
                            Tools.showCroutonInCurrentActivity(R.string.journeydetailed_activity_journey_planned_finished, Style.ALERT, 4000);
                        }
                        else
                        {
                            // The item's title always shows what the next tap will do.
                            if(journeyDetailed.isPlanned())
                            {

                                ((TextView) plannedView.findViewById(R.id.tv_title)).setText(R.string.journeydetailed_activity_plan_journey);
                                journeyDetailed.setIsPlanned(false);
                                DB.updateJourneyDetailedPlanned(journeyDetailed);

                                Tools.showCroutonInCurrentActivity(R.string.journeydetailed_activity_journey_planned_removed, Style.INFO, 1000);
                               

                            }
                            else
                            {
                                ((TextView) plannedView.findViewById(R.id.tv_title)).setText(R.string.journeydetailed_activity_journey_planned);
                                // User-position endpoints are resolved first so the planned
                                // journey stores named places; its result is not checked.
                                resolveMyLocation();
                                
                                journeyDetailed.setIsPlanned(true);
                                DB.updateJourneyDetailedPlanned(journeyDetailed);

                                Tools.showCroutonInCurrentActivity(R.string.journeydetailed_activity_journey_planned_added, Style.INFO, 1000);

                            }
                        }
                        break;
                    }
                    // Opens the feedback page or a diagnostic email, depending on the project
                    // flag.
                    case JourneyDetailedQuickAction.ACTION_ITEM_DIAGNOSTIC_MAIL:
                    	openDiagnosticMail();
                    	break;
                    // Uses the same alarm path as the menu items.
                    case JourneyDetailedQuickAction.ACTION_ITEM_ALARM:
                    	setAlarm();
                    	break;
                }
            }
        });

        // The quick action opens anchored to the icon that was tapped.
        ivActionMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mQuickAction.show(v);
            }
         });

        ivActionMenu.setContentDescription(getString(R.string.journeydetailed_activity_show_quick_action_title_help));

    }


    	/**
    	 * Dismisses the progress dialog, shows the persistent notification, starts the member
    	 * tracking service and restarts the GPS service.
    	 */
    	private Runnable enableTrackingSuccess = new Runnable()
	    {
	        @Override
	        public void run()
	        {
	            if(trackingProgressDialog != null && trackingProgressDialog.isShowing())
	                trackingProgressDialog.dismiss();

	            // The notification is given the solution that is now tracked.
	            JourneyTracking.enablePersistentNotification(G.app.context, journeyDetailed);

	            // Stopping the GPS service before starting it again makes it restart rather than
	            // keep its earlier state.
	            ServiceMain.startServiceMemberTracking();
	            ServiceMain.stopServiceGps();
	            ServiceMain.startServiceGps();


	            Tools.showCroutonInCurrentActivity(R.string.journeydetailed_activity_tracking_success, Style.INFO, 4000);

	            commonPostTracking();
	        }
	    };

	    /**
	     * Dismisses the dialog and shows an alert; the switch is reset through commonPostTracking.
	     */
	    private Runnable enableTrackingError = new Runnable()
	    {

	        @Override
	        public void run()
	        {
	        	

	            if(trackingProgressDialog != null && trackingProgressDialog.isShowing())
	                trackingProgressDialog.dismiss();

	            // Alert style so the failure stands out from the info messages.
	            Tools.showCroutonInCurrentActivity(R.string.journeydetailed_activity_tracking_fail, Style.ALERT, 4000);

	            commonPostTracking();
	        }
	    };

	    /**
	     * Dismisses the dialog, removes the persistent notification, stops member tracking, and
	     * confirms with a message.
	     */
	    private Runnable disableTrackingSuccess = new Runnable()
	    {

	        @Override
	        public void run()
	        {
	        	

	            if(trackingProgressDialog != null && trackingProgressDialog.isShowing())
	                trackingProgressDialog.dismiss();

	            // Removed before the service stops.
	            JourneyTracking.disablePersistentNotification(JourneyDetailedActivity.this);

	            ServiceMain.stopServiceMemberTracking();

	            Tools.showCroutonInCurrentActivity(R.string.journeydetailed_activity_tracking_disabled, Style.INFO, 4000);

	            commonPostTracking();
	        }
	    };

	    /**
	     * Even when the disable call fails, the member tracking service and the notification are
	     * stopped locally.
	     */
	    private Runnable disableTrackingError = new Runnable()
	    {

	        @Override
	        public void run()
	        {
	        	
	            if(trackingProgressDialog != null && trackingProgressDialog.isShowing())
	                trackingProgressDialog.dismiss();

	            // Stopped here just as in the success case, but without the confirmation message.
	            ServiceMain.stopServiceMemberTracking();

	            JourneyTracking.disablePersistentNotification(JourneyDetailedActivity.this);

	            commonPostTracking();
	        }
	    };

	    /**
	     * Shared tail of all four tracking runnables: syncs the controls with the stored tracked
	     * flag and drops the finished dialog.
	     */
	    private void commonPostTracking()
	    {
	        // The switch follows the database, so it ends up checked only if the solution is now
	        // stored as tracked.
	        manageUi();
	        trackingProgressDialog = null;
	    }


    /**
     * Shows a five-star rating dialog. Each star view sends an email whose body describes this
     * journey and the chosen star count.
     */
    private void showJourneyRating()
    {
        boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);

        AlertDialog.Builder builder;
        if(isCustomDialogActivated)	builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogTheme));
        else						builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.journeydetailed_activity_rating_dialog_title);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.journeydetailed_activity_rating, null);

        // One listener serves all five star views; it reads the star count from the tapped view's
        // tag.
        RatingOnClickListener ratingOnClickListener = new RatingOnClickListener();
        view.findViewById(R.id.journeydetailed_activity_rating_five_stars).setOnClickListener(ratingOnClickListener);
        view.findViewById(R.id.journeydetailed_activity_rating_four_stars).setOnClickListener(ratingOnClickListener);
        view.findViewById(R.id.journeydetailed_activity_rating_three_stars).setOnClickListener(ratingOnClickListener);
        view.findViewById(R.id.journeydetailed_activity_rating_two_stars).setOnClickListener(ratingOnClickListener);
        view.findViewById(R.id.journeydetailed_activity_rating_one_star).setOnClickListener(ratingOnClickListener);

        builder.setView(view);
        final AlertDialog dialog = builder.createAccessible();

        // The listener receives the dialog after creation so it can dismiss it after a tap.
        ratingOnClickListener.setDialog(dialog);
        dialog.show();
        if(isCustomDialogActivated)
        {
            int titleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
            View titleDivider  = dialog.findViewById(titleDividerId);
            if (titleDivider != null) titleDivider.setBackgroundColor(getResources().getColor(R.color.dialog_accent));
        }
    }

    /**
     * Builds and sends the rating email for the tapped star count, then closes the dialog.
     */
    private class RatingOnClickListener implements View.OnClickListener
    {
        /**
         * Template with ${...} placeholders, built once from string resources when the listener is
         * created; getMailMessage fills it on each tap.
         */
        private final String mailMessage = getString(R.string.rating_dialog_user_id) + "${abo_id} \n"
                                           + getString(R.string.rating_dialog_departure_id) + "${id_start} \n"
                                           + getString(R.string.rating_dialog_departure_type) +"${type_start} \n"
                                           + getString(R.string.rating_dialog_arrival_id) +"${id_end} \n"
                                           + getString(R.string.rating_dialog_arrival_type) +"${type_end} \n"
                                           + getString(R.string.rating_dialog_date_and_time) +"${date_time} \n"
                                           + getString(R.string.rating_dialog_departure_time) +"${hour_start} \n"
                                           + getString(R.string.rating_dialog_arrival_time) +"${hour_end} \n"
                                           + getString(R.string.rating_dialog_comment) +"${nb_stars} " + getString(R.string.rating_dialog_stars);
        private AlertDialog dialog;

        public void setDialog(AlertDialog dialog)
        {
            this.dialog = dialog;
        }

        public AlertDialog getDialog()
        {
            return dialog;
        }

        @Override
        public void onClick(View v)
        {
            // Falls back to G.app.getUser_2() when the field is null; without any user, no email
            // is sent but the dialog still closes.
            oUser user;
            if(JourneyDetailedActivity.this.user != null)
                user = JourneyDetailedActivity.this.user;
            else
                user = G.app.getUser_2();

            if(user != null)
            {
                Context vcontext = v.getContext();
                // The star count comes from the tapped view's tag, which must be a String or the
                // cast fails.
                String msg = getMailMessage(user.getAbnId(), (String) v.getTag());
                String email = vcontext.getString(R.string.settings_contact_us_email);
                String subject = vcontext.getString(R.string.journeydetailed_activity_rating_subject);

                // Sent to the contact address from resources, with the rating subject.
                Tools.sendMail(vcontext, email, subject, msg, "Envoyez votre avis");
            }

            // Closes the dialog whether or not an email was sent.
            if(dialog != null) dialog.dismiss();
        }

        /**
         * Fills a map with the user id, endpoint ids and types, date and hours, and the star
         * count, then substitutes them into mailMessage.
         */
        private String getMailMessage(int abnId, String stars)
        {
            HashMap<String, String> valuesMap = new HashMap<String,String>();
            valuesMap.put("abo_id", String.valueOf(abnId));
            // A missing journey fills the four endpoint values with empty strings so the
            // placeholders still get replaced.
            if(JourneyDetailedActivity.this.journey != null)
            {
                valuesMap.put("id_start", String.valueOf(JourneyDetailedActivity.this.journey.getStartId()));
                valuesMap.put("type_start", String.valueOf(JourneyDetailedActivity.this.journey.getStartType()));
                valuesMap.put("id_end", String.valueOf(JourneyDetailedActivity.this.journey.getArrivalId()));
                valuesMap.put("type_end", String.valueOf(JourneyDetailedActivity.this.journey.getArrivalType()));
            }
            else
            {
                valuesMap.put("id_start", "");
                valuesMap.put("type_start", "");
                valuesMap.put("id_end", "");
                valuesMap.put("type_end", "");
            }
            if(JourneyDetailedActivity.this.journeyDetailed != null)
                valuesMap.put("date_time", String.valueOf(JourneyDetailedActivity.this.journeyDetailed.getDateTime()));
            else
                valuesMap.put("date_time", "");
            // Without a solution, both hours get a fixed text instead of a date.
            valuesMap.put("hour_start", JourneyDetailedActivity.this.journeyDetailed != null ? JourneyDetailedActivity.this.journeyDetailed.getDepartureDate() : "inconnue (trajet sans solution)");
            valuesMap.put("hour_end", JourneyDetailedActivity.this.journeyDetailed != null ? JourneyDetailedActivity.this.journeyDetailed.getArrivalDate() : "inconnue (trajet sans solution)");
            valuesMap.put("nb_stars", stars);

            // StrSubstitutor replaces each ${key} found in the map.
            StrSubstitutor sub = new StrSubstitutor(valuesMap);

            return sub.replace(mailMessage);
        }
    }


    /**
     * The project flag chooses between a web feedback page for the request URL and an email built
     * from that URL. Both read journeyDetailed.
     */
    private void openDiagnosticMail()
    {
        // The web variant opens WebPageActivity with a feedback URL derived from the solution's
        // request URL.
        if(this.getResources().getBoolean(R.bool.specific_project_use_web_feedback_page))
        {
        	String url = WsUrl.getFeedback(journeyDetailed.getRequestUrl());
        	
        	Intent browserIntent = Tools.createIntentByPackage(this, WebPageActivity.class);
        	browserIntent.putExtra("WebPageActivity.EXTRA_WEB_URL", url);
            startActivity(browserIntent);
        	
            AnimationTool.leftTransitionAnimation(this);
        }
        else
        {
            // The support address and copy address come from the solution.
            Pair<String,String> contact = Tools.getSupportEmailAddress( journeyDetailed );
            String address = contact.first;
            String cc = contact.second;
			String subject = getString( R.string.journey_diag_mail_subject );
			// The helper parses the stored request URL and builds the message body from it and the
			// solution.
			JourneyRequestHelper helper = new JourneyRequestHelper( context, journeyDetailed.getRequestUrl() );
            try {
                helper.parse();
                String msg = helper.generateMessageBody( journeyDetailed );
                Tools.sendMail( context, address, cc, subject, msg, subject );
            } catch ( Exception e ) {
                // Any failure while parsing or sending is logged and no email is sent.
                Logger.getLogger().e( TAG, "Error attempting to send diagnostic mail", e );
            }
        }
    }
    
	/**
	 * The remaining GPS callbacks from the interface have empty bodies here.
	 */
	@Override
	public void refreshPosition() 
	{
	}

	@Override
	public void onProviderDisabled(String provider) 
	{
		
	}

	@Override
	public void onProviderEnabled(String provider) 
	{
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) 
	{
		
	}

	/**
	 * Logs a change unless it is a satellite-status event whose started flag matches
	 * mThermometerTracking. While mThermometerTracking is null, equals always fails, so every
	 * event is logged.
	 */
	@Override
	public void onGpsStatusChanged(boolean started, int event)
	{
		// Boolean.valueOf(started).equals(null) returns false, so a null tracking flag counts as
		// different.
		if(GpsStatus.GPS_EVENT_SATELLITE_STATUS!=event || !Boolean.valueOf(started).equals(mThermometerTracking))
		{
		    G.log(this, "Nouveau status gps: started=" + started);
		}
	}

	private Timer mThermometerTrackingTimer = null;
	private int thermometer_invalidation_time = 0;
	/**
	 * Boolean rather than boolean so "not set yet" (null) differs from true and false; the
	 * tracking switch and quick action set it.
	 */
	private Boolean mThermometerTracking = null;
	/**
	 * Only cancels the current thermometer timer if one exists.
	 */
	private void scheduleThemometerMethodUpdate(boolean started)
	{
		if(this.mThermometerTrackingTimer != null)
		{
			// Always cancel previous trigger
			this.mThermometerTrackingTimer.cancel();
		}
	}
	
	/**
	 * Timer task that switches the thermometer between position and hour and tells the user,
	 * unless mock settings are on or the app is in the background.
	 */
	class UpdateThermometerStatus extends TimerTask 
	{
		private boolean newStatus;
		public UpdateThermometerStatus(boolean status)
		{
			super();
			this.newStatus = status;
		}
		
		@Override
		public void run() 
		{
			G.log(this,"On base maintenant le thermometre sur:"+(newStatus?"position":"heure"));
			// Written from the timer thread; onGpsStatusChanged reads it later.
			mThermometerTracking = newStatus;
			int idMessage = mThermometerTracking?R.string.tracking_thermometer_gps_found:R.string.tracking_thermometer_gps_lost;	
			// No message while mock settings are on or the app is in the background.
			if (!Tools.isMockSettingsON(G.app.context) && G.app.isForeground)
				Tools.showCroutonInCurrentActivity(idMessage, Style.ALERT, 4000);
		}
	}

	/**
	 * Timer task that recomputes the GPS state and passes the resulting tracking flag to the list
	 * adapter.
	 */
	class UpdateJourneyDetailedTimeTask extends TimerTask
	{
	    public void run()
	    {
	        // Timer tasks run on their own thread, so the adapter work is posted to the UI thread.
	        runOnUiThread(new Runnable()
	        {
	            public void run()
	            {
	            	//We just update adapter for new tracking status
	            	JourneyDetailedAdapter adapterJourneyDetailed = (JourneyDetailedAdapter) ((HeaderViewListAdapter)lv_results.getAdapter()).getWrappedAdapter();
					
					// The third argument is true here, while onCreate passes false.
					gpsState = Tools.gpsStateForThermometer(activity, gpsState, true);

					if(gpsState == true)
					{
						thermometerInHourMode = true;
					}
					else
					{
						thermometerInHourMode = false;
					}
					
					//Update
					adapterJourneyDetailed.setTracking(!thermometerInHourMode);
					// The new tracking flag only shows after the adapter is notified.
					adapterJourneyDetailed.notifyDataSetChanged();
	            }
	        });
	    }
	}

    /**
     * The constants mirror the ActionItem ids given in manageActionMenu. preShow updates the
     * favorite, save, tracking and planned items from the current state each time the menu opens.
     */
    private class JourneyDetailedQuickAction extends QuickAction
    {
        /**
         * Each value must equal the id passed to the matching ActionItem, or the click switch will
         * not match.
         */
        public static final int ACTION_ITEM_ALARM = 8;
        public static final int ACTION_ITEM_DIAGNOSTIC_MAIL = 7;
        public static final int ACTION_ITEM_FAVORITE = 1;
        public static final int ACTION_ITEM_FEEDBACK = 4;
        public static final int ACTION_ITEM_PLANNED = 6;
        public static final int ACTION_ITEM_RETURN_JOURNEY = 3;
        public static final int ACTION_ITEM_SAVE = 2;
        public static final int ACTION_ITEM_TRACKING = 5;

        public JourneyDetailedQuickAction(Context context)
        {
            super(context);
        }

        /**
         * The planned item is only updated when the feature flag is on, matching the check under
         * which manageActionMenu creates it.
         */
        @Override
        protected void preShow()
        {
            super.preShow();
            manageFavorite();
            manageSave();
            manageTracking();
            if(G.app.context.getResources().getBoolean(R.bool.specific_project_journey_planned_actived))
                managePlanned();
        }

        /**
         * The favorite item is hidden for a journey that matches tracking and whenever there is no
         * solution. Otherwise its icon shows whether the journey is already a favorite.
         */
        private void manageFavorite()
        {
            View favoriteView = favoriteItem.getView();
            if(favoriteView != null)
            {
                favoriteView.setVisibility(View.VISIBLE);
                if(journey != null)
                {
                    // matchTracking hides the favorite item before any favorite lookup is done.
                    if(journey.matchTracking())
                    {
                        favoriteView.setVisibility(View.GONE);
                    }
                    else if(G.app.getDB().getFavoriteJourney(journey.getId()) != null)
                    {
                        ((ImageView) favoriteView.findViewById(R.id.iv_icon)).setImageResource(R.drawable.favoris1);
                        favoriteView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        ((ImageView) favoriteView.findViewById(R.id.iv_icon)).setImageResource(R.drawable.favoris2);
                        favoriteView.setVisibility(View.VISIBLE);
                    }
                }
                // Applied last, so a missing solution hides the item whatever was decided above.
                if(journeyDetailed == null)
                    favoriteView.setVisibility(View.GONE);
            }
        }

        /**
         * Visible only while the journey exists and has not been saved by the user.
         */
        private void manageSave()
        {
            if(saveItem != null && journey != null && !journey.isSavedByUser())
                saveItem.getView().setVisibility(View.VISIBLE);
            else if(saveItem != null)
                saveItem.getView().setVisibility(View.GONE);
        }

        /**
         * The icon switches to its disabled version while this solution is tracked.
         */
        private void manageTracking()
        {
            if(trackingItem != null)
            {
                View trackingView = trackingItem.getView();
                if(trackingView != null)
                {
                    // Each call reloads the solution from the database, as isCurrentlyTracked
                    // always does.
                    if(trackingItem != null && isCurrentlyTracked())
                        ((ImageView) trackingView.findViewById(R.id.iv_icon)).setImageResource(R.drawable.iti_smart_assistant_disabled);
                    else if(trackingItem != null)
                        ((ImageView) trackingView.findViewById(R.id.iv_icon)).setImageResource(R.drawable.iti_smart_assistant);
                }
            }
        }

        /**
         * The title reads "planned" for a planned solution, and the "plan" action otherwise.
         */
        private void managePlanned()
        {
            View plannedView = plannedItem.getView();
            if(plannedView != null)
            {
                if(journeyDetailed != null && journeyDetailed.isPlanned())
                    ((TextView) plannedView.findViewById(R.id.tv_title)).setText(R.string.journeydetailed_activity_journey_planned);
                else
                    ((TextView) plannedView.findViewById(R.id.tv_title)).setText(R.string.journeydetailed_activity_plan_journey);
            }
        }
    }

    /**
     * Keeps the mode id a request was sent with, so the callbacks in launchJourneyDetailed can
     * pass it on.
     */
    private class HttpAsyncJourneyDetailed extends HttpAsync
    {
        protected int mModeId;
        public HttpAsyncJourneyDetailed(int modeId)
        {
            this.mModeId = modeId;
        }
    }

		/**
		 * Only delegates to the superclass; the layout is not rebuilt here.
		 */
		@Override
		public void onConfigurationChanged(android.content.res.Configuration newConfig)
		{
			super.onConfigurationChanged(newConfig);
		}
		
		   /**
		    * Looks for the home activity by package name plus sub-name, then by class name, and
		    * starts HomeActivity when neither is found.
		    */
		   private void verifyHome()
		    {
		        // The first lookup key joins the package name with the class's sub-name and simple
		        // name.
		        Activity activity = G.app.getActivityByName(G.app.context.getPackageName() + Tools.getSubNameAndSimpleNameForClass(HomeActivity.class));

		        if (activity == null)
		        {
		            activity = G.app.getActivityByName(HomeActivity.class.getName());
		        }

		        // With no home activity found, one is started before this screen finishes.
		        if (activity == null)
		        {
		            G.set("new_intent", null);

		            Intent intentHome = Tools.createIntentByPackage(this.activity, HomeActivity.class);
		            startActivity(intentHome);
		        }
		    }
    
    /**
     * Asks the system clock app for an alarm set delayMin minutes before the solution's arrival.
     * Example: arrival 09:00 and a delay of 10 give 08:50 (hour 8, minute 50). Nothing is set
     * without a solution.
     */
    @SuppressWarnings("deprecation")
	private void setAlarm(){
    	
    	
    	// The delay in minutes comes from an integer resource.
    	int delayMin = getResources().getInteger(R.integer.specific_project_journey_arrival_alarm_default_time);
    	
    	String message = getString( R.string.journeydetailed_activity_alarm_message, String.valueOf(delayMin));
    	
    	
    	Intent alarming = new Intent(G.app.context, JourneyAlarmReceiver.class);
    	alarming.putExtra("JourneyAlarmReceiver.EXTRA_ALARM_MESSAGE", message);
    	
        AlarmManager am =( AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        
    	// Without a solution there is no arrival time, so nothing is scheduled.
    	if(journeyDetailed == null)
    		return;
    	Date arrival = journeyDetailed.getArrivalDateAsDate();
    	
    	// 60L makes the product a long, so a large minute count cannot overflow int.
    	long delay = delayMin * 60L * 1000L;
    	
    	// Subtracting the delay from the arrival time gives the time the alarm should ring.
    	long fireTime = arrival.getTime() - delay;
    	
    	 
    	
    	// The alarm label names the arrival place.
    	message = getString( R.string.journeydetailed_activity_alarm_message_alt, journey.getArrivalName());
    	
        Calendar fireDate = Calendar.getInstance();
        fireDate.setTimeInMillis(fireTime);
        // Only hour and minute go into the alarm intent, so the clock app picks the next
        // occurrence of that time.
        Intent i = new Intent(AlarmClock.ACTION_SET_ALARM);
        i.putExtra(AlarmClock.EXTRA_HOUR, fireDate.get(Calendar.HOUR_OF_DAY));
        i.putExtra(AlarmClock.EXTRA_MINUTES, fireDate.get(Calendar.MINUTE));
        i.putExtra(AlarmClock.EXTRA_MESSAGE, message);
        
        
        //Try native calling
        try
        {
            // Without an app that handles ACTION_SET_ALARM, the ActivityNotFoundException is
            // caught and no success message is shown.
            startActivity(i);
            String successMessage = getString(R.string.journeydetailed_activity_alarm_set_success, String.valueOf(delayMin));
            
			 Tools.showCroutonInCurrentActivity(successMessage, Style.INFO, 4000);
        } 
        catch (ActivityNotFoundException e)
        {
        }
    }

}
