/*
 * Presents the journey-planning form: origin and destination fields, date and time buttons, a mode
 * row and four transport-family toggles, and it starts the search flows from them. onCreate
 * resolves the working oJourney, either loaded by id, built from arrival extras by createJourney,
 * or created fresh with the current position as start, and updateForJourney draws it into et_start
 * and et_end. Focusing a field opens JourneySelectActivity for a result, and onActivityResult
 * reloads the journey by id and redraws it. clickSearch checks the endpoints and then
 * reverse-geocodes a position endpoint through searchLocation, saves a favorite, or launches the
 * synthesis screen. The shared state is the journey field, the static isCalledByAddFavorite flag
 * that turns a search into a favorite-saving flow, the transport-family booleans written to
 * SettingsManager, and a geo intent that onResume consumes once; gpsReceiver is registered in
 * onResume and unregistered in onPause.
 */
package fr.ixsator.android_v2.itinisere.journey;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.adapter.FavoritesJourneysDialogAdapter;
import fr.ixsator.android_v2.api.IJourneySelector;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.AppNotifsInterceptor;
import fr.ixsator.android_v2.app.Define;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.dialog.DialogUpdate;
import fr.ixsator.android_v2.dialog.DialogYesNo;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.itinisere.map.MapProximityActivity;
import fr.ixsator.android_v2.journey.JourneyDetailedPlannedActivity;
import fr.ixsator.android_v2.journey.JourneySelectActivity;
import fr.ixsator.android_v2.journey.JourneyTools;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.map.SmartmovesMapActivity;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oFavorite;
import fr.ixsator.android_v2.object.oFavoriteJourney;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oLogicalStop;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oPinedFavorite;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oState;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.settings.Settings;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.settings.SettingsJourneyActivity;
import fr.ixsator.android_v2.settings.SettingsManager;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.DialogBox;
import fr.ixsator.android_v2.tool.DialogDate;
import fr.ixsator.android_v2.tool.GeocoderTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.widget.DraggableLinearLayout;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.text.StrSubstitutor;

/**
 * Subclass of the shared journey activity; the AppNotifsInterceptor side is the one-shot
 * mayShowAppNotifs() near the end, and every launched screen uses request code 0 so all results
 * come back through onActivityResult.
 */
public class JourneyActivity extends fr.ixsator.android_v2.journey.JourneyActivity implements IJourneySelector, AppNotifsInterceptor {

	@SuppressWarnings("unused")
    private static final String TAG = JourneyActivity.class.getSimpleName();

    static final int DATE_DIALOG_ID = 0;

    /**
     * Extras read in onCreate only when no positive journey id is supplied; together they describe
     * an arrival point that createJourney turns into a saved journey, with getInt giving 0 for any
     * that are absent.
     */
    private final static String EXTRA_ARRIVAL_ID = "arrival_id";
    private final static String EXTRA_ARRIVAL_TYPE = "arrival_type";
    private final static String EXTRA_ARRIVAL_STREET_NUMBER = "arrival_street_number";

    /**
     * Static, so its value carries across instances of this activity; onCreate sets it from the
     * launch extra or the saved bundle, clickSearch and searchLocation read it, and it is set back
     * to false once a favorite is inserted or found to exist already.
     */
    private static boolean isCalledByAddFavorite;
	
	// Context variable
    private Activity activity = null;
	private Context context = null;
    private ActionBar actionBar = null;

	// BDD
	private SmartmovesDB DB = null;
	/**
	 * Date shown on btn_date and btn_time; it starts as now, becomes now plus one hour for an
	 * arrival-type journey, and is replaced by the stored journey hour when that hour is later.
	 */
	private Date datetimeUser = new Date();
	private oUser user = null;
	/**
	 * Working journey edited by every handler; selection results, favorites, swaps and geocoding
	 * replace or mutate it, and most handlers call its methods without a null check, relying on
	 * onCreate to have set it.
	 */
	private oJourney journey = null;

	// Variables GUI
	private Button btn_date = null;
	private Button btn_time = null;
	private Button btn_option = null;
	private TextView tv_type = null;

    private LinearLayout ll_start_end = null;
    private LinearLayout ll_search = null;
	private Button btn_search = null;
	private EditText et_start = null;
	private EditText et_end = null;
    private DraggableLinearLayout dll_start = null;
	private DraggableLinearLayout dll_end = null;
    /**
     * Positions captured each time a field gains focus; after the end-field flow moves dll_end
     * into the start slot, onActivityResult uses dll_end_x and dll_end_y to move it back.
     */
    private float dll_start_x;
    private float dll_start_y;
    private float dll_end_x;
    private float dll_end_y;
    private LinearLayout ll_options = null;
	private LinearLayout ll_mode = null;
    private LinearLayout ll_choice_mode_transit;
    private LinearLayout ll_choice_mode_bike;
	private LinearLayout ll_choice_mode_car;
	private LinearLayout ll_choice_mode_carpooling;
	private RelativeLayout rl_mode = null;
	private RelativeLayout rl_preferences = null;
	private TextView tv_modes = null;

	private ImageView iv_choice_mode_transit;
	private ImageView iv_choice_mode_bike;
	private ImageView iv_choice_mode_car;
	private ImageView iv_choice_mode_carpooling;

	/**
	 * Armed on ACTION_DOWN over rl_mode and consumed on ACTION_UP, so the mode dialog opens only
	 * for a press that began on that row and was not cancelled.
	 */
	private boolean bItemModesTouched = false;
	private boolean bItemPreferencesTouched = false;
	/**
	 * Index into the filtered arrays from getDefaultModes and getDefaultModeIds, not a mode id; it
	 * is the preselected row of the mode dialog and the position used by its OK button.
	 */
	private int selectedMode = 0;
    /**
     * Cleared after a selection returns with result code 20 and read back once by
     * mayShowAppNotifs(), which restores it to true.
     */
    private boolean mayShowAppNotifs = true;

	// Flag (from configuration) separating start and end trip hours
	private boolean activateStartEndHourType = false;

	//Others
	private Uri dataIntentGeo = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.journey_activity);
		setTitle(R.string.accessibility_title_journey_home);

		// A fresh start reads the flag from the launch extras, a recreated activity reads it from
		// the saved bundle key, and a missing intent, extras bundle or saved value all give false.
		if (savedInstanceState == null) {
			if (getIntent() != null) {
				Bundle extras = getIntent().getExtras();
				if (extras == null) {
					JourneyActivity.isCalledByAddFavorite = false;
				} else {
					JourneyActivity.isCalledByAddFavorite = extras.getBoolean("isCalledByAddFavorite");
				}
			} else {
				JourneyActivity.isCalledByAddFavorite = false;
			}

		} else {
			Serializable serializable = savedInstanceState.getSerializable("isCalledByAddFavorite");
			if (serializable == null )
				JourneyActivity.isCalledByAddFavorite = false;
			else
				JourneyActivity.isCalledByAddFavorite = (Boolean) serializable;
		}

		context = this;
		activity = this;
		actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// Registered under this class name; onBackPressed removes the same key before finishing.
		G.set (this.getClass().getName(), this);

		// Identify widgets
		btn_date = (Button) findViewById(R.id.journey_activity_btn_date);
		btn_time = (Button) findViewById(R.id.journey_activity_btn_time);
		btn_option = (Button) findViewById(R.id.journey_button_option);
		tv_type = (TextView) findViewById(R.id.journey_activity_tv_type);
		ll_search = (LinearLayout) findViewById(R.id.journey_activity_ll_search);
		btn_search = (Button) findViewById(R.id.journey_activity_btn_search);
		et_start = (EditText) findViewById(R.id.journey_activity_et_start);
		et_end = (EditText) findViewById(R.id.journey_activity_et_end);
		// With no key listener the fields take no typed text but still take focus, and gaining
		// focus is what opens the selection screen below.
		et_start.setKeyListener(null);
		et_end.setKeyListener(null);
        dll_start = (DraggableLinearLayout) findViewById(R.id.journey_activity_ll_start);
        dll_end = (DraggableLinearLayout) findViewById(R.id.journey_activity_ll_end);
		ll_options = (LinearLayout) findViewById(R.id.journey_activity_ll_options);
		ll_mode = (LinearLayout) findViewById(R.id.journey_activity_ll_mode);
		rl_mode = (RelativeLayout) findViewById(R.id.journey_activity_rl_mode);
		rl_preferences = (RelativeLayout) findViewById(R.id.journey_activity_rl_preferences);
		tv_modes = (TextView) findViewById(R.id.journey_activity_tv_mode);

		activateStartEndHourType = getResources().getBoolean(R.bool.specific_project_active_module_to_separate_start_end_trip);

		ll_choice_mode_transit = (LinearLayout) findViewById(R.id.journey_activity_ll_choice_mode_transit);
		ll_choice_mode_bike = (LinearLayout) findViewById(R.id.journey_activity_ll_choice_mode_bike);
		ll_choice_mode_car = (LinearLayout) findViewById(R.id.journey_activity_ll_choice_mode_car);
		ll_choice_mode_carpooling = (LinearLayout) findViewById(R.id.journey_activity_ll_choice_mode_carpooling);

		iv_choice_mode_transit = (ImageView) findViewById(R.id.journey_activity_iv_choice_mode_transit);
		iv_choice_mode_bike = (ImageView) findViewById(R.id.journey_activity_iv_choice_mode_bike);
		iv_choice_mode_car = (ImageView) findViewById(R.id.journey_activity_iv_choice_mode_car);
		iv_choice_mode_carpooling = (ImageView) findViewById(R.id.journey_activity_iv_choice_mode_carpooling);

		// Define widget labels
		DB = G.app.getDB();
		user = G.app.getUser_2();
		String sTypeText = "";
		SimpleDateFormat datetimeFormat = new SimpleDateFormat(context.getString(R.string.time_format_dialog));
		SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.date_format));
		SimpleDateFormat timeFormat = new SimpleDateFormat(context.getString(R.string.time_format));
		// Now plus one hour, used as the default date when the stored journey type is arrival.
		Calendar calAddOneHour = Calendar.getInstance();
		calAddOneHour.setTime(new Date());
		calAddOneHour.add(Calendar.HOUR_OF_DAY, 1);
		calAddOneHour.getTime();

		if (user != null) {
            // When the project forces the type, the user's stored type is overwritten with the
            // configured default and persisted before the label and date are chosen from it.
            if(context.getResources().getBoolean(R.bool.specific_project_journey_departure_arrival_forced))
            {
                int type = context.getResources().getInteger(R.integer.specific_project_journey_departure_arrival_default);
                user.setJourneyType(type);
                G.app.updateUser(user);
                Logger.getLogger().d(TAG, "User journey type forced to " + type);
            }

			// Type 0 gives the departure label, type 1 gives the arrival label and the one-hour
			// shift; any other value leaves the label empty and the date at now.
			if (user.getJourneyType() == 0) {
				sTypeText = context.getString(R.string.journey_activity_departure_type);
			} else if (user.getJourneyType() == 1) {
				sTypeText = context.getString(R.string.journey_activity_arrival_type);
				datetimeUser = calAddOneHour.getTime();
			}
			// The stored hour is kept only if it is later than datetimeUser; otherwise
			// datetimeUser is written back as the new stored hour. Example: arrival type at 10:00
			// gives 11:00, so a stored 10:30 is replaced by 11:00 while a stored 12:00 is shown. A
			// parse failure leaves datetimeTmp null and changes nothing.
			if (user.getJourneyHour().length() > 0) {
				Date datetimeTmp = null;
				try {
					datetimeTmp = datetimeFormat.parse(user.getJourneyHour());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (datetimeTmp != null) {
					if (datetimeTmp.after(datetimeUser))
						datetimeUser = datetimeTmp;
					else {
						user.setJourneyHour(datetimeFormat.format(datetimeUser));
						G.app.updateUser(user);
					}
				}
			}
		} else {
			// If the user loose its data we put a default values
			sTypeText = context.getString(R.string.journey_activity_departure_type);
		}
		tv_type.setText(sTypeText);
		btn_date.setText(dateFormat.format(datetimeUser));
		btn_time.setText(timeFormat.format(datetimeUser));

		// Try to retrieve journey from bundle
		journey = null;
		// A positive journey id in the extras wins and the journey is loaded through DB; otherwise
		// the arrival extras go to createJourney, which can return null and leave the fallback
		// below to build a new journey. updateForJourney checks for null itself.
		Bundle infobunble = getIntent().getExtras();
		if (infobunble != null) {
			if (infobunble.getInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID") > 0) {
				journey = (oJourney) DB.getJourney(infobunble.getInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID"));
			} else {
				int arrivalId = infobunble.getInt(EXTRA_ARRIVAL_ID);
				int arrivalType = infobunble.getInt(EXTRA_ARRIVAL_TYPE);
				String arrivalStreetNumber =
						infobunble.getString(EXTRA_ARRIVAL_STREET_NUMBER);
				journey = createJourney(arrivalId, arrivalType, arrivalStreetNumber);
			}
			updateForJourney();
		}

		// If journey is null we create a new one
		if (journey == null) {
			journey = new oJourney();
			int myPositionActived = G.app.getResources().getInteger(R.integer.specific_project_myposition_actived);
			oPosition positionUser = G.app.getLastPosition();
			oState state = (oState) G.app.getDB().getState();
			if (state != null && state.isGpsEnabled() && positionUser != null && positionUser.getLatitude() != 0.0
					&& positionUser.getLongitude() != 0.0 && myPositionActived > 1) {
				oPosition positionDefault = new oPosition();
				positionDefault.setLatitude(Double.parseDouble(G.app.getResources().getString(R.string.default_latitude)));
				positionDefault.setLongitude(Double.parseDouble(G.app.getResources().getString(R.string.default_longitude)));
				if (positionUser.getLatitude() != positionDefault.getLatitude() || positionUser.getLongitude() != positionDefault.getLongitude()) {
					journey.setAsMyPosition(this, true,positionUser);
					updateForJourney();
				}
			}
			journey.save();
		}

		// The mode row is hidden entirely when the project turns mode options off.
		if (!G.app.context.getResources().getBoolean(R.bool.specific_project_journey_mode_options_actived))
			ll_mode.setVisibility(View.GONE);

		// Display the journey's transport mode
		updateMainMode();

		// Define actions
		btn_option.setOnClickListener (new View.OnClickListener() {
			public void onClick(View v) {
				Intent intentSettingsJourney = Tools.createIntentByPackage(JourneyActivity.this, SettingsJourneyActivity.class);
				G.set("new_intent", null);
				startActivityForResult (intentSettingsJourney,0);
				AnimationTool.leftTransitionAnimation(activity);
			}
		});

		// The original background is kept so it can be restored after the touch highlight.
		final Drawable rlModeBackground = rl_mode.getBackground();
		rl_mode.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// DOWN highlights and arms, UP restores and opens the dialog if armed, MOVE keeps
				// the highlight, and any other action such as CANCEL restores and disarms;
				// returning true keeps the rest of the gesture coming to this listener.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					rl_mode.setBackgroundColor(context.getResources().getColor(R.color.background_touch));
					bItemModesTouched = true;
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					rl_mode.setBackgroundDrawable(rlModeBackground);
					if(bItemModesTouched)
					{
						launchDialogMode ();
						bItemModesTouched = false;
					}
				}
				else if(event.getAction() != MotionEvent.ACTION_MOVE) {
					rl_mode.setBackgroundDrawable(rlModeBackground);
					bItemModesTouched = false;
				}
				return true;
			}

		});

		// Preferences are hidden for the ITINISERE project
		if(context.getString(R.string.url_uid).equals("ITINISERE"))
			rl_preferences.setVisibility(View.GONE);	

		et_start.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The three other blocks fade out first and the selector starts only after the
				// same duration, with no window transition because the fade already served as one;
				// clearing focus lets the next tap fire onFocusChange again. Type 0 asks the
				// selector for the start point.
				if (hasFocus) {
                    dll_start_x = dll_start.getX();
                    dll_start_y = dll_start.getY();
                    dll_end_x = dll_end.getX();
                    dll_end_y = dll_end.getY();
					long animationDuration = Long.parseLong(activity.getString(R.string.Animation_Hide_Duration));
					Tools.hideElementWithAnimation(ll_options, animationDuration);
					Tools.hideElementWithAnimation(ll_search, animationDuration);
					Tools.hideElementWithAnimation(dll_end, animationDuration);
					new Handler().postDelayed(new Runnable () {
						public void run()
						{
							Intent intentSelectStart = Tools.createIntentByPackage(JourneyActivity.this, JourneySelectActivity.class);
							G.set("new_intent", null);
							Bundle infobunbleSelectStart = new Bundle();
							infobunbleSelectStart.putInt("type", 0);
							infobunbleSelectStart.putInt("journey_id", journey.getId());
							intentSelectStart.putExtras(infobunbleSelectStart);
							startActivityForResult (intentSelectStart, 0);
							overridePendingTransition(0, 0);
                            et_start.clearFocus();
						}
					}, animationDuration);
				}
			}

		});
		et_end.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Besides fading the other views, dll_end slides into dll_start's place;
				// onActivityResult moves it back to the saved coordinates. Type 1 asks the
				// selector for the arrival, and a missing journey is created and saved first so
				// its id can be sent.
				if (hasFocus) {
                    dll_start_x = dll_start.getX();
                    dll_start_y = dll_start.getY();
                    dll_end_x = dll_end.getX();
                    dll_end_y = dll_end.getY();
                    long animationDuration = Long.parseLong(activity.getString(R.string.Animation_Hide_Duration));
					Tools.hideElementWithAnimation(ll_options, animationDuration);
					Tools.hideElementWithAnimation(ll_search, animationDuration);
					Tools.hideElementWithAnimation(dll_start, animationDuration);
                    Tools.moveElementWithAnimation(dll_end, dll_start, animationDuration);
					new Handler().postDelayed(new Runnable () {
						public void run()
						{
							if (journey == null) {
								journey = new oJourney();
								journey.save();
							}
							Intent intentSelectEnd = Tools.createIntentByPackage(JourneyActivity.this, JourneySelectActivity.class);
							G.set("new_intent", null);
							Bundle infobunbleSelectEnd = new Bundle();
							infobunbleSelectEnd.putInt("type", 1);
							infobunbleSelectEnd.putInt("journey_id", journey.getId());
							intentSelectEnd.putExtras(infobunbleSelectEnd);
							startActivityForResult (intentSelectEnd, 0);
							overridePendingTransition(0, 0);
                            et_end.clearFocus();
						}
					}, animationDuration);
				}
			}

		});
		
		
		btn_date.setOnClickListener (new View.OnClickListener() {
			public void onClick(View v) {
				// The date button passes false as the last argument and the time button true; the
				// third argument is true only when the start/end hour module is off.
				if(activateStartEndHourType)
				{
					DialogDate.buildDateChoice(activity,0,false, false);
				}
				else
				{
					DialogDate.buildDateChoice(activity,0,true, false);
				}
				
			}
		});
		
		btn_time.setOnClickListener (new View.OnClickListener() {
			public void onClick(View v) {
				if(activateStartEndHourType)
				{
					DialogDate.buildDateChoice(activity,0,false, true);
				}
				else
				{
					DialogDate.buildDateChoice(activity,0,true, true);
				}
			}
		});
		
		// The type label becomes clickable only when start and end hours are handled separately.
		if(activateStartEndHourType)
		{
			tv_type.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogDate.buildStartEndHourDialog(activity, 0, true);
				}
			});
		}
		
		
		
		btn_search.setOnClickListener (new View.OnClickListener() {
			public void onClick(View v) {
				clickSearch();
			}
		});

        ll_start_end = (LinearLayout) findViewById(R.id.journey_activity_ll_start_end);
        // The drag listener is given both rows; dropping one past the other swaps origin and
        // destination through swapOD.
        ll_start_end.setOnDragListener(new ODDragListener<>(dll_start, dll_end));

		// The stored mode is read before the calls because each clickChoiceModeItem overwrites all
		// four flags; running items 1 to 4 sets every row's look, and reapplying the remembered
		// item last makes its flag and highlight the final ones. Reading afterwards would give 4.
		int checkedMode = getCheckedTransportMode();
		clickChoiceModeItem(1);
		clickChoiceModeItem(2);
		clickChoiceModeItem(3);
		clickChoiceModeItem(4);
		clickChoiceModeItem(checkedMode);

        requestPermission(136);

        // Keep the intent data only for a "geo" view intent
        Intent intent = getIntent();
        // A VIEW intent keeps its data only when the scheme is geo; for any other action the data
        // it carries is kept and handled in onResume.
        if( intent != null )
        {
            String action = intent.getAction();
            dataIntentGeo = intent.getData();
            if( Intent.ACTION_VIEW.equals(action) && (dataIntentGeo == null || !"geo".equals(dataIntentGeo.getScheme())) )
                dataIntentGeo = null;
        }
	}

	/**
	 * Runs refreshDate on the UI thread, so the date and time selectors can trigger it from any
	 * thread.
	 */
	public void refreshData() {
		runOnUiThread(new Runnable() {
			public void run() {
				refreshDate();
			}
		});

	}

	public void comingFromDateSelector() {

	}

	/**
	 * Entry for the date selector: runs the hook, then reloads the labels from the stored user.
	 */
	public void refreshDataFromDateSelector() {
		comingFromDateSelector();
		refreshData();
	}

	public void comingFromTimeSelector() {

	}

	/**
	 * Entry for the time selector, same sequence as the date one.
	 */
	public void refreshDataFromTimeSelector() {
		comingFromTimeSelector();
		refreshData();
	}
	
	/**
	 * Entry for the start/end hour dialog; only the labels are reloaded.
	 */
	public void refreshDataFromStartEndSelector()
	{
		refreshData();
	}

	/**
	 * Reloads the user and rebuilds the labels from the stored type and hour; unlike onCreate it
	 * applies no one-hour shift and no comparison with now, and a parse failure leaves
	 * datetimeUser at the current time.
	 */
	private void refreshDate() {
		String sTypeText = "";
		datetimeUser = new Date();
		SimpleDateFormat datetimeFormat = new SimpleDateFormat(context.getString(R.string.time_format_dialog));
		SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.date_format));
		SimpleDateFormat timeFormat = new SimpleDateFormat(context.getString(R.string.time_format));
		user = G.app.getUser_2();
		if (user.getJourneyType() == 0) {
			sTypeText = context.getString(R.string.journey_activity_departure_type);
		} else if (user.getJourneyType() == 1) {
			sTypeText = context.getString(R.string.journey_activity_arrival_type);
		}
		try {
			datetimeUser = datetimeFormat.parse(user.getJourneyHour());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		tv_type.setText(sTypeText);
		btn_date.setText(dateFormat.format(datetimeUser));
		btn_time.setText(timeFormat.format(datetimeUser));
	}

	/**
	 * invalidateOptionsMenu makes onCreateOptionsMenu recompute the favorites icon from the
	 * current favorite and history counts.
	 */
	@Override
	public void onResume() {
		super.onResume();
		log ("onResume");
		G.del ("new_intent");
        invalidateOptionsMenu();

		// Runs 250 ms after resume. A start with id Integer.MIN_VALUE or type 5 is checked again:
		// with the GPS provider on, GPS enabled in the stored state, a non-zero fix, the
		// my-position resource above 1 and location access, the start is set to the fix; a fix
		// equal to the default coordinates or any failed condition clears it. The journey is saved
		// either way.
		new Handler().postDelayed(new Runnable () {
			public void run()
			{
				if (journey != null && (journey.getStartId() == Integer.MIN_VALUE || journey.getStartType() == 5)) {
					int myPositionActived = G.app.getResources().getInteger(R.integer.specific_project_myposition_actived);
					oPosition positionUser = G.app.getLastPosition();
					oState state = (oState) G.app.getDB().getState();
					LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
					boolean statusOfGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
					if (statusOfGPS && state != null && state.isGpsEnabled() && positionUser != null && positionUser.getLatitude() != 0.0
							&& positionUser.getLongitude() != 0.0 && myPositionActived > 1 && canAccessLocation()) {
						oPosition positionDefault = new oPosition();
						positionDefault.setLatitude(Double.parseDouble(G.app.getResources().getString(R.string.default_latitude)));
						positionDefault.setLongitude(Double.parseDouble(G.app.getResources().getString(R.string.default_longitude)));
						if (positionUser.getLatitude() == positionDefault.getLatitude() && positionUser.getLongitude() == positionDefault.getLongitude()) {
							journey.clearAsMyPosition();
							updateForJourney();
						} else {
							journey.setAsMyPosition(context, true,positionUser);
							updateForJourney();
						}
					} else {
						journey.clearAsMyPosition();
						updateForJourney();
					}
					journey.save();
				}

				// Use the external geo intent as the arrival point
				if( dataIntentGeo != null )
				{
					final String sQuery = dataIntentGeo.getQuery();
					if( sQuery != null && sQuery.length() > 0 && sQuery.contains("q=") )
					{
						String sInfo = sQuery.replace("q=", "").replace("\n", " ");
						if( sInfo.contains("(") )
						{
							sInfo = sInfo.substring(0, sInfo.indexOf('(')).trim();
						}

						if( sInfo.contains(",") )
						{
							final String sLat = sInfo.substring(0, sInfo.indexOf(',')).trim();
							final String sLon = sInfo.substring(sInfo.indexOf(',')+1).trim();
							if( sLat != null && sLat.length() > 0 && Tools.isNumeric(sLat) &&
								sLon != null && sLon.length() > 0 && Tools.isNumeric(sLon) )
							{
								searchExternalArrivalLocation(sLat, sLon);
							}
							else
							{
								launchArrivalTextSearch(sInfo);
							}
						}
						else
						{
							launchArrivalTextSearch(sInfo);
						}
					}
					else
					{
						// Without a usable query, the scheme-specific part is split at the first
						// comma; "geo:12.5,3.25" gives "12.5" and "3.25". Non-numeric halves are
						// ignored here, with no text search.
						final String sEncodedScheme = dataIntentGeo.getEncodedSchemeSpecificPart();
						if( sEncodedScheme != null && sEncodedScheme.length() > 0 && sEncodedScheme.contains(",") )
						{
							final String sLat = sEncodedScheme.substring(0, sEncodedScheme.indexOf(','));
							final String sLon = sEncodedScheme.substring(sEncodedScheme.indexOf(',')+1);
							if( sLat != null && sLat.length() > 0 && Tools.isNumeric(sLat) &&
								sLon != null && sLon.length() > 0 && Tools.isNumeric(sLon) )
							{
								searchExternalArrivalLocation(sLat, sLon);
							}
						}
					}
					// Cleared so the geo data is used once and not again on the next resume.
					dataIntentGeo = null;
				}
			}
		}, 250);
		// Paired with unregisterReceiver in onPause; registering again without that would leave
		// the receiver registered twice.
		registerReceiver(gpsReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

		// The stored flags are read again on each resume so changes made while paused show up, and
		// the row listeners bind item numbers 1 to 4.
		clickChoiceModeItem(getCheckedTransportMode());
		manageChoiceModeClickListener(ll_choice_mode_transit, 1);
		manageChoiceModeClickListener(ll_choice_mode_bike, 2);
		manageChoiceModeClickListener(ll_choice_mode_car, 3);
		manageChoiceModeClickListener(ll_choice_mode_carpooling, 4);
	}

	/**
	 * One of four readers of the stored transport-family flags, each falling back to a project
	 * default resource; getCheckedTransportMode checks them in a fixed order.
	 */
	private boolean isTransitChecked()
	{
		return SettingsManager.getBoolean(context, "SETTINGS_SWITCH_KEY_ITINERARY_TRANSPORTFAMILLY", context.getResources().getBoolean(R.bool.settings_default_itinerary_transport_family_checked));
	}

	private boolean isBikeChecked()
	{
		return SettingsManager.getBoolean(context, "SETTINGS_SWITCH_KEY_ITINERARY_BIKE_TRANSPORTFAMILLY", context.getResources().getBoolean(R.bool.settings_default_itinerary_bike_transport_family_checked));
	}

	private boolean isCarChecked()
	{
		return SettingsManager.getBoolean(context, "SETTINGS_SWITCH_KEY_ITINERARY_CAR_TRANSPORTFAMILLY", context.getResources().getBoolean(R.bool.settings_default_itinerary_car_transport_family_checked));
	}

	private boolean isCarpoolingChecked()
	{
		return SettingsManager.getBoolean(context, "SETTINGS_KEY_ITINERARY_CAR_POOLING", context.getResources().getBoolean(R.bool.settings_default_itinerary_car_pooling_checked));
	}


	/**
	 * Repeats the onResume position check whenever location providers change, so a my-position
	 * start is set or cleared as GPS is switched. The service is taken from JourneyActivity.this
	 * because the parameter context here belongs to the broadcast, and that parameter is what
	 * setAsMyPosition receives.
	 */
	private BroadcastReceiver gpsReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
				if (journey != null && (journey.getStartId() == Integer.MIN_VALUE || journey.getStartType() == 5)) {
					int myPositionActived = G.app.getResources().getInteger(R.integer.specific_project_myposition_actived);
					oPosition positionUser = G.app.getLastPosition();
					oState state = (oState) G.app.getDB().getState();
					LocationManager manager = (LocationManager) JourneyActivity.this.getSystemService(Context.LOCATION_SERVICE);
					boolean statusOfGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
					if (statusOfGPS && state != null && state.isGpsEnabled() && positionUser != null && positionUser.getLatitude() != 0.0
							&& positionUser.getLongitude() != 0.0 && myPositionActived > 1 && canAccessLocation()) {
						oPosition positionDefault = new oPosition();
						positionDefault.setLatitude(Double.parseDouble(G.app.getResources().getString(R.string.default_latitude)));
						positionDefault.setLongitude(Double.parseDouble(G.app.getResources().getString(R.string.default_longitude)));
						if (positionUser.getLatitude() == positionDefault.getLatitude() && positionUser.getLongitude() == positionDefault.getLongitude()) {
							journey.clearAsMyPosition();
							updateForJourney();
						} else {
							journey.setAsMyPosition(context,true,positionUser);
							updateForJourney();
						}
					} else {
						journey.clearAsMyPosition();
						updateForJourney();
					}
					journey.save();
				}
			}
		}

	};

	/**
	 * Unregisters the receiver added in onResume; the two calls must stay paired across the
	 * lifecycle.
	 */
	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(gpsReceiver);
	}

	/**
	 * Journeys missing an endpoint are purged before leaving, and the registration under the class
	 * name made in onCreate is removed.
	 */
	@Override
	public void onBackPressed() {
		cleanHazardJourneys();
		Tools.verifyHomeExist(activity);
        G.del(this.getClass().getName());
		finish();
		AnimationTool.rightTransitionAnimation(activity);
	}



	/**
	 * All launches use request code 0. RESULT_OK hands off to finishApp(false). Result codes 20,
	 * 70, 40 and 140 reload the journey, using the returned id when present and otherwise
	 * re-reading the current id so changes saved by the other screen are shown.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {
				finishApp(false);
			} else if (resultCode == 20 || resultCode == 70 || resultCode == 40 || resultCode == 140) {
				if (data != null && data.getIntExtra("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", Integer.MIN_VALUE) != Integer.MIN_VALUE) {
					journey = (oJourney) DB.getJourney(data.getIntExtra("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", Integer.MIN_VALUE));
				} else {
					journey = (oJourney) DB.getJourney(journey.getId());
				}
				updateForJourney();
				// Only code 20 undoes the focus animation: if dll_end is transparent the start
				// flow hid it, otherwise a transparent dll_start means the end flow ran, so the
				// start row returns and the end row slides back to its saved place. The selection
				// notes are shown and app notifications are held back once.
				if (resultCode == 20) {
					long animationDuration = Long.parseLong(activity.getString(R.string.Animation_Hide_Duration));
					Tools.showElementWithAnimation(ll_options, animationDuration);
					Tools.showElementWithAnimation(ll_search, animationDuration);
					if (dll_end.getAlpha() == 0.0f)
						Tools.showElementWithAnimation(dll_end, animationDuration);
					else if (dll_start.getAlpha() == 0.0f) {
						Tools.showElementWithAnimation(dll_start, animationDuration);
                        Tools.moveElementWithAnimation(dll_end, dll_end_x, dll_end_y, animationDuration);
					}
					handleSelectionExtraInfos(data.getLongExtra("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_SELECTION_EXTRA_INFOS", JourneySelectActivity.SelectionExtraInfo.NO_INFO));
					mayShowAppNotifs = false;
				}
			}
		}
	}


	/**
	 * The flags are bits tested with isSet. The title depends on DEPARTURE. NO_NUMBER gives text
	 * only together with LONG_STREET (case2 without DB data, otherwise case3); without NO_NUMBER,
	 * NO_DATA_IN_DB gives case4 or case5 and INVALID_NUMBER gives case7 or case6, by LONG_STREET.
	 * Example: NO_DATA_IN_DB plus LONG_STREET gives case4; NO_INFO gives no dialog.
	 */
	private void handleSelectionExtraInfos(long infos) {
		String title, text = null;
		if (JourneySelectActivity.SelectionExtraInfo.DEPARTURE.isSet(infos)) {
			title = getResources().getString(R.string.journey_activity_departure_street);
		} else {
			title = getResources().getString(R.string.journey_activity_arrival_street);
		}

		if (JourneySelectActivity.SelectionExtraInfo.NO_NUMBER.isSet(infos)) {
			if (JourneySelectActivity.SelectionExtraInfo.LONG_STREET.isSet(infos)) {
				if (JourneySelectActivity.SelectionExtraInfo.NO_DATA_IN_DB.isSet(infos)) {
					text = getResources().getString(R.string.journey_activity_street_test_case2);
				} else {
					text = getResources().getString(R.string.journey_activity_street_test_case3);
				}
			}
		} else if (JourneySelectActivity.SelectionExtraInfo.NO_DATA_IN_DB.isSet(infos)) {
			if (JourneySelectActivity.SelectionExtraInfo.LONG_STREET.isSet(infos)) {
				text = getResources().getString(R.string.journey_activity_street_test_case4);
			} else {
				text = getResources().getString(R.string.journey_activity_street_test_case5);
			}
		} else if (JourneySelectActivity.SelectionExtraInfo.INVALID_NUMBER.isSet(infos)) {
			if (JourneySelectActivity.SelectionExtraInfo.LONG_STREET.isSet(infos)) {
				text = getResources().getString(R.string.journey_activity_street_test_case7);
			} else {
				text = getResources().getString(R.string.journey_activity_street_test_case6);
			}
		}

		if (text != null && !text.isEmpty()) {
			// The project's custom dialog is used when enabled, with its default strings replaced
			// by the title and text; otherwise a standard alert with an OK button is built.
			if (getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)) {
				DialogUpdate dialog = new DialogUpdate(this, R.string.dialog_popup_switch_title, R.string.dialog_popup_switch_desc, 0, R.string.dialog_popup_ok);
				dialog.setTitleText(title);
				dialog.setDescText(text);
				dialog.show();
			} else {
				new AlertDialog.Builder(this)
						.setTitle(title)
						.setMessage(text)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (dialog != null)
									dialog.dismiss();
							}
						})
						.show();
			}
		}
	}

	/**
	 * Each endpoint is drawn as HTML: number and name in bold, then the city in grey. Example:
	 * number "12", name "Main St", city "Town" give "<b>12 Main St</b><font color=\"#...\">
	 * (Town)</font>". The grey is the ARGB int in hex, so opaque 0xFF888888 becomes "#ff888888". A
	 * null name clears the text and icon.
	 */
	private void updateForJourney() {
		if (journey != null) {
            int grey = ContextCompat.getColor(context, R.color.text_grey);
            String sColorGrey = "#" + Integer.toHexString(grey);

			Resources resources = activity.getResources();
			if (journey.getStartName() != null) {
				String sStart = "<b>";
                if (journey.getStartNumber() != null && journey.getStartNumber().length() > 0)
                    sStart += journey.getStartNumber() + " ";
                sStart += journey.getStartName() + "</b>";
                if (journey.getStartCityName() != null && journey.getStartCityName().length() > 0)
                    sStart += "<font color=\"" + sColorGrey + "\"> (" + journey.getStartCityName() + ")</font>";
                et_start.setText ( Html.fromHtml(sStart));
				int resStart = -1;
				// The icon comes from the record of the endpoint's type: 1 stop, 2 place, 3 and 7
				// street, 6 logical stop, 8 bike station, 9 parking, each looked up by id; type 5
				// uses the fixed geolocation drawable. Other types leave resStart at -1, so no
				// drawable is set and the field keeps its current one.
				switch (journey.getStartType()) {
                    case 1:
                        {
                            oStop stop = (oStop) DB.getStop(journey.getStartId());
                            resStart = stop.getIcon();
                        }
                        break;
                    case 2:
                        {
                            oPlace place = (oPlace) DB.getPlace(journey.getStartId());
                            resStart = place.getIcon();
                        }
                        break;
                    case 3:
                    case 7:
                        {
                            oStreet street = (oStreet) DB.getStreet(journey.getStartId());
                            resStart = street.getIcon();
                        }
                        break;
                    case 5:
                        resStart = R.drawable.map_geolocalisation;
                        break;

                    case 6:
                        {
                            oLogicalStop lStop = (oLogicalStop) DB.getLogicalStop(journey.getStartId());
                            resStart = lStop.getIcon();
                        }
                        break;

                    case 8:
                        {
                            oBikeStation bikestation = (oBikeStation) DB.getBikeStationAvailabilityAndPlaceById(journey.getStartId());
                            resStart = bikestation.getIcon();
                        }
                        break;

                    case 9:
                        {
                            oParking parking = (oParking) DB.getParkingAvailabilityAndPlaceById(journey.getStartId());
                            resStart = parking.getIcon();
                        }
                        break;
				}
                if (resStart > 0) {
                    Drawable drawableStart = resources.getDrawable(resStart);
                    // Square bounds using the single-line image height, so icons of any source
                    // size line up with the text.
                    drawableStart.setBounds(0, 0, (int) resources.getDimension(R.dimen.app_Single_Line_Image_Height), (int) resources.getDimension(R.dimen.app_Single_Line_Image_Height));
                    et_start.setCompoundDrawables(drawableStart, null, null, null);
                    et_start.setCompoundDrawablePadding(6);
                }
			} else {
				et_start.setText ("");
				et_start.setCompoundDrawables(null, null, null, null);
			}

			if (journey.getArrivalName() != null) {
                String sEnd = "<b>";
                if (journey.getArrivalNumber() != null && journey.getArrivalNumber().length() > 0)
                    sEnd += journey.getArrivalNumber() + " ";
                sEnd += journey.getArrivalName() + "</b>";
                if (journey.getArrivalCityName() != null && journey.getArrivalCityName().length() > 0)
                    sEnd += "<font color=\"" + sColorGrey + "\"> (" + journey.getArrivalCityName() + ")</font>";
                et_end.setText(Html.fromHtml(sEnd));

				int resEnd = -1;
				// Same type-to-icon mapping as the start field, but applied to the arrival id;
				// only the padding differs.
				switch (journey.getArrivalType()) {
                    case 1:
                        {
                            oStop stop = (oStop) DB.getStop(journey.getArrivalId());
                            resEnd = stop.getIcon();
                        }
                        break;
                    case 2:
                        {
                            oPlace place = (oPlace) DB.getPlace(journey.getArrivalId());
                            resEnd = place.getIcon();
                        }
                        break;
                    case 3:
                    case 7:
                        {
                            oStreet street = (oStreet) DB.getStreet(journey.getArrivalId());
                            resEnd = street.getIcon();
                        }
                        break;
                    case 5:
                        resEnd = R.drawable.map_geolocalisation;
                        break;

                    case 6:
                        {
                            oLogicalStop lStop = (oLogicalStop) DB.getLogicalStop(journey.getArrivalId());
                            resEnd = lStop.getIcon();
                        }
                        break;

                    case 8:
                        {
                            oBikeStation bikestation = (oBikeStation) DB.getBikeStationAvailabilityAndPlaceById(journey.getArrivalId());
                            resEnd = bikestation.getIcon();
                        }
                        break;

                    case 9:
                        {
                            oParking parking = (oParking) DB.getParkingAvailabilityAndPlaceById(journey.getArrivalId());
                            resEnd = parking.getIcon();
                        }
                        break;
				}
                if (resEnd > 0) {
                    Drawable drawableEnd = resources.getDrawable(resEnd);
                    drawableEnd.setBounds(0, 0, (int) resources.getDimension(R.dimen.app_Single_Line_Image_Height), (int) resources.getDimension(R.dimen.app_Single_Line_Image_Height));
                    et_end.setCompoundDrawables(drawableEnd, null, null, null);
                    et_end.setCompoundDrawablePadding(4);
                }
				
			} else {
				et_end.setText ("");
				et_end.setCompoundDrawables(null, null, null, null);
			}
		}
	}

	/**
	 * Reverse lookup in Define.proximityFamilyToPointType: the arrival type's index gives the key,
	 * which is used as a ProximityFamily ordinal to fetch the item by id. An unknown type, an
	 * out-of-range key or a missing item returns null, and onCreate then builds a fresh journey.
	 * An item with no city takes city 0. The journey is saved before it is returned.
	 */
	private oJourney createJourney(int arrivalId, int arrivalType, String arrivalStreetNumber) {
		oJourney journey = null;
		int index = Define.proximityFamilyToPointType.indexOfValue(arrivalType);

		if (index >= 0 & index < Define.proximityFamilyToPointType.size()) {
			int key = Define.proximityFamilyToPointType.keyAt(index);

			if (key >= 0 && key < ProximityFamily.values().length) {
				IMapProximityItem item = SmartmovesMapActivity.getIMapProximityItemFromTypeAndId(ProximityFamily.values()[key], arrivalId,
						null);
				if (item != null) {
					oCity city = item.getCity();
					if (city == null) {
						city = (oCity) G.app.getDB().getCity(0);
					}
					journey = new oJourney();
					journey.setArrivalId(item.getId());
					journey.setArrivalType(arrivalType);
                    journey.setArrivalName(item.getName());
					journey.setArrivalCityId(city.getId());
                    journey.setArrivalCityName(city.getName());
					journey.setArrivalNumber(arrivalStreetNumber);
					journey.setArrivalLatitude(item.getLatitude());
					journey.setArrivalLongitude(item.getLongitude());
					journey.save();
				}
			}
		}

		return journey;
	}

	/**
	 * Asks for confirmation before quitting; on yes it purges incomplete journeys, sends the
	 * background-state event and finishes the application, while no or dismissal leaves everything
	 * as it is.
	 */
	@Override
	public void finishApp () {
		
		if (getResources().getBoolean(R.bool.specific_project_custom_dialog_activated))
		{
			final DialogYesNo dialogYesNo = new DialogYesNo(context);
		    dialogYesNo.setActionYes(new View.OnClickListener() {
		        @Override
		        public void onClick(View view) {
		        dialogYesNo.getDialog().dismiss();
					cleanHazardJourneys();
					G.app.svc.launch("app_state_background", 1L);
					G.app.applicationFinish();
		        } });
		    dialogYesNo.show();
		}
		else
		{
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.quit)
			.setMessage(R.string.really_quit)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (dialog != null)
						dialog.dismiss();

					cleanHazardJourneys();
					G.app.svc.launch("app_state_background", 1L);
					G.app.applicationFinish();
				}})
			.setNegativeButton(R.string.no, null).show(); 
		}
	}

	/**
	 * The journey from getReturn() is saved before it replaces the current one, so later intents
	 * carry a persisted id, and the fields are redrawn from it.
	 */
	private void swapOD () {
		if (journey != null) {
			oJourney returnJourney = journey.getReturn();
            returnJourney.save();
            journey = returnJourney;
            updateForJourney();
		}
	}

    /**
     * Every handled item returns true. The map is opened only when a journey exists, although the
     * item is still consumed. The favorites item shows the empty notice only when there are no
     * favorites, recording is on and the history is empty; otherwise the dialog opens even if it
     * has nothing to list. refresh is consumed with no action.
     */
    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        boolean z = false;

        int itemId = item.getItemId();
        if (itemId == R.id.menu_exit_application) {
            finishApp();
            z = true;
        } else if (itemId == R.id.menu_journey_map) {
            Intent intentMapProximity = new Intent (this, MapProximityActivity.class);
            G.set("new_intent", null);
            Bundle infobunbleMapProximity = new Bundle();
            if (journey != null) {
                infobunbleMapProximity.putInt("journey_id", journey.getId());
                intentMapProximity.putExtras(infobunbleMapProximity);
                startActivityForResult (intentMapProximity,0);
                AnimationTool.leftTransitionAnimation(activity);
            }
            z = true;
        } else if (itemId == R.id.menu_journey_favorite) {
            if (DB.getFavoriteJourneysCount() == 0 && getResources().getBoolean(R.bool.specific_project_journey_settings_use_recording) &&
                    DB.getJourneyHistoryCount(getResources().getInteger(R.integer.history_number_of_items), Settings.getHistoryRetainTimeValue(this)) == 0) {
                Tools.showCroutonInCurrentActivity(R.string.journey_activity_no_favorite, Style.INFO, 1000);
            } else {
                showFavoritesAndRecentsInDialog();
            }
            z = true;
        } else if (itemId == R.id.swap_od) {
            swapODWithAnimation ();
            z = true;
        } else if (itemId == R.id.journey) {
            IntentUtils.callExplicitIntent(this, JourneyActivity.class);
            z = true;
        } else if (itemId == R.id.journey_planned) {
            IntentUtils.callExplicitIntent(this, JourneyDetailedPlannedActivity.class);
            z = true;
        } else if (itemId == R.id.journey_recent) {
            if (DB.getJourneyHistoryCount(getResources().getInteger(R.integer.history_number_of_items), Settings.getHistoryRetainTimeValue(this)) == 0)
                Tools.showCroutonInCurrentActivity(R.string.journey_activity_no_recent, Style.INFO, 1000);
            else
                showRecentsInDialog();
            z = true;
        } else if (itemId == R.id.journey_favorite) {
            if (DB.getFavoriteJourneysCount() == 0)
                Tools.showCroutonInCurrentActivity(R.string.journey_activity_no_favorite, Style.INFO, 1000);
            else
                showFavoritesInDialog();
            z = true;
        }else if (itemId == R.id.share) {
            Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject),
                    getString(R.string.share_standard_message));
            z = true;
        } else if (itemId == R.id.refresh) {
           z = true;
        }else if (itemId == R.id.settings) {
            if(G.app.context.getResources().getBoolean(R.bool.specific_project_journey_settings_on_journey))
                IntentUtils.callExplicitIntent(this, SettingsJourneyActivity.class);
            else
                IntentUtils.callExplicitIntent(this, SettingsActivity.class);
            z = true;
        } else if (itemId == R.id.welcome_screen) {
            G.app.clearAllActivities();
            IntentUtils.callExplicitIntent (this, HomeActivity.class, true);
            z = true;
        } else {
            z = super.onOptionsItemSelected(item);
        }

        return z;
    }

    /**
     * Favorites come first, then, when recording is on, each history journey wrapped as an
     * oFavoriteJourney with source HISTORY. The list view is set only when there are entries,
     * otherwise a message. Tapping an entry replaces the journey, redraws it, syncs the mode label
     * and dismisses the dialog. The title divider is looked up after show() because the dialog's
     * views exist only then.
     */
    private void showFavoritesAndRecentsInDialog () {

        final boolean showRecent = getResources().getBoolean(R.bool.specific_project_journey_settings_use_recording);
        final boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
        final AlertDialog.Builder builder;
        if (isCustomDialogActivated)
            builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogTheme));
        else
            builder = new AlertDialog.Builder(context);
        
        builder.setTitle(showRecent ? R.string.journey_activity_favorite_recent_dialog_title : R.string.journey_activity_favorite_dialog_title);
        ListView lv_favorites = new ListView (this);

        List<oFavoriteJourney> favoritesJourneys = new ArrayList<oFavoriteJourney>();
        favoritesJourneys.addAll(DB.getAllFavoritesJourneysAsList());

        if (showRecent) {
            List<oJourney> journeys = DB.getJourneyHistory(getResources().getInteger(R.integer.history_number_of_items), Settings.getHistoryRetainTimeValue(this));
            for (oJourney j : journeys) {
                oFavoriteJourney fj = new oFavoriteJourney();
                fj.setId(j.getId());
                fj.setSource(oFavoriteJourney.SOURCE.HISTORY);
                favoritesJourneys.add(fj);
            }
        }

        final FavoritesJourneysDialogAdapter fjdAdapter = new FavoritesJourneysDialogAdapter(this, -1, favoritesJourneys);

        if (favoritesJourneys.size() > 0) {
            builder.setView(lv_favorites);
        } else {
            builder.setMessage(showRecent ? R.string.journey_activity_no_recent : R.string.journey_activity_no_favorite);
        }

        final AlertDialog dialog = builder.createAccessible();

        lv_favorites.setAdapter(fjdAdapter);
        lv_favorites.setOnItemClickListener (new AdapterView.OnItemClickListener () {
           public void onItemClick (AdapterView<?> arg0, View arg1, int position, long arg3) {
               oFavoriteJourney fj = (oFavoriteJourney) fjdAdapter.getItem(position);
               journey = fj.getJourney();
               updateForJourney();
               updateMainMode ();
               if( dialog != null ) {
                   if( dialog.isShowing() )
                        dialog.dismiss();
               }
           }
        });

        dialog.show();

        if(isCustomDialogActivated)
        {
            int titleDividerId = context.getResources().getIdentifier("titleDivider", "id", "android");
			View titleDivider = dialog.findViewById(titleDividerId);
			if (titleDivider != null)
			    titleDivider.setBackgroundColor(context.getResources().getColor(R.color.dialog_accent));
        }

    }

    /**
     * Same dialog pattern as the combined one, listing history journeys only.
     */
    private void showRecentsInDialog () {
        final boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
        final AlertDialog.Builder builder;
        if (isCustomDialogActivated)
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme));
        else
            builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.journey_activity_recent_dialog_title);
        ListView lv_favorites = new ListView (this);

        List<oFavoriteJourney> favoritesJourneys = new ArrayList<oFavoriteJourney>();
        List<oJourney> journeys = DB.getJourneyHistory(getResources().getInteger(R.integer.history_number_of_items), Settings.getHistoryRetainTimeValue(this));
        for (oJourney j : journeys) {
            oFavoriteJourney fj = new oFavoriteJourney();
            fj.setId(j.getId());
            fj.setSource(oFavoriteJourney.SOURCE.HISTORY);
            favoritesJourneys.add(fj);
        }

        final FavoritesJourneysDialogAdapter fjdAdapter = new FavoritesJourneysDialogAdapter(this, -1, favoritesJourneys);

        if (favoritesJourneys.size() > 0) {
            builder.setView(lv_favorites);
        } else {
            builder.setMessage(R.string.journey_activity_no_recent);
        }

        final AlertDialog dialog = builder.createAccessible();

        lv_favorites.setAdapter(fjdAdapter);
        lv_favorites.setOnItemClickListener (new AdapterView.OnItemClickListener () {
            public void onItemClick (AdapterView<?> arg0, View arg1, int position, long arg3) {
                oFavoriteJourney fj = (oFavoriteJourney) fjdAdapter.getItem(position);
                journey = fj.getJourney();
                updateForJourney();
                updateMainMode ();
                if( dialog != null ) {
                    if( dialog.isShowing() )
                        dialog.dismiss();
                }
            }
        });

        dialog.show();

        if(isCustomDialogActivated)
        {
            int titleDividerId = context.getResources().getIdentifier("titleDivider", "id", "android");
            View titleDivider = dialog.findViewById(titleDividerId);
            if (titleDivider != null)
                titleDivider.setBackgroundColor(context.getResources().getColor(R.color.dialog_accent));
        }
    }

    /**
     * Same dialog pattern, listing saved favorite journeys only.
     */
    private void showFavoritesInDialog () {
        final boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
        final AlertDialog.Builder builder;
        if (isCustomDialogActivated)
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme));
        else
            builder = new AlertDialog.Builder(this);
        
        builder.setTitle(R.string.journey_activity_favorite_dialog_title);
        ListView lv_favorites = new ListView (this);

        List<oFavoriteJourney> favoritesJourneys = new ArrayList<oFavoriteJourney>();
        favoritesJourneys.addAll(DB.getAllFavoritesJourneysAsList());

        final FavoritesJourneysDialogAdapter fjdAdapter = new FavoritesJourneysDialogAdapter (this, -1, favoritesJourneys);

        if (favoritesJourneys.size() > 0) {
            builder.setView(lv_favorites);
        } else {
            builder.setMessage(R.string.journey_activity_no_favorite);
        }

        final AlertDialog dialog = builder.createAccessible();

        lv_favorites.setAdapter(fjdAdapter);
        lv_favorites.setOnItemClickListener (new AdapterView.OnItemClickListener () {
           public void onItemClick (AdapterView<?> arg0, View arg1, int position, long arg3) {
           	oFavoriteJourney fj = (oFavoriteJourney) fjdAdapter.getItem(position);
            journey = fj.getJourney();
            updateForJourney();
            updateMainMode ();
            if( dialog != null ) {
                if( dialog.isShowing() )
                    dialog.dismiss();
            }	
           }
        });

        dialog.show();

        if(isCustomDialogActivated)
        {
            int titleDividerId = context.getResources().getIdentifier("titleDivider", "id", "android");
			View titleDivider = dialog.findViewById(titleDividerId);
			if (titleDivider != null)
			    titleDivider.setBackgroundColor(context.getResources().getColor(R.color.dialog_accent));
        }
    }
 
    /**
     * The favorites icon is greyed when both the favorite and history counts are zero; the journey
     * item is hidden because this screen is that target, and the planned item follows a project
     * switch.
     */
    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        boolean isDisplayed = super.onCreateOptionsMenu(menu);

        menu.findItem(R.id.menu_journey_favorite).setIcon(DB.getFavoriteJourneysCount() == 0 &&
        		DB.getJourneyHistoryCount(getResources().getInteger(R.integer.history_number_of_items), Settings.getHistoryRetainTimeValue(this)) == 0 ?
        				R.drawable.favoris_icon_disabled : R.drawable.favoris_icon);

        MenuItem menuJourney = menu.findItem(R.id.journey);
        menuJourney.setEnabled(false);
        menuJourney.setVisible(false);

        if (!G.app.context.getResources().getBoolean(R.bool.specific_project_journey_planned_actived)) {
            MenuItem menuJourneyPlanned = menu.findItem(R.id.journey_planned);
            menuJourneyPlanned.setEnabled(false);
            menuJourneyPlanned.setVisible(false);
        }

        manageRecentVisibility(menu);

        return isDisplayed;
    }

    /**
     * Static so other screens can apply it to their own menus; a menu without the recent item is
     * left untouched.
     */
    public static void manageRecentVisibility(Menu menu) {
        if (!G.app.context.getResources().getBoolean(R.bool.specific_project_journey_settings_use_recording)) {
            MenuItem menuRecent = menu.findItem(R.id.journey_recent);
            if (menuRecent != null) {
                menuRecent.setEnabled(false);
                menuRecent.setVisible(false);
            }
        }
    }
	
	/**
	 * Back is routed to onBackPressed so the journey purge and the removal of the registration
	 * also run for the hardware key.
	 */
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		if (keycode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keycode, event);
    }
	
	/**
	 * Labels and ids come from the two filtered arrays, which share their order, so a chosen
	 * position maps to its mode id. A choice is saved to the journey when the row is tapped, so
	 * Cancel does not undo it. The car and bike labels also set their extra settings to true, and
	 * nothing here sets them back to false.
	 */
	private void launchDialogMode () {
		final boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
		final AlertDialog.Builder  builder;
		if(isCustomDialogActivated)
			builder = new AlertDialog.Builder (new ContextThemeWrapper(this, R.style.CustomDialogTheme));
        else
        	builder = new AlertDialog.Builder (this);
		
		final CharSequence[] modes = getDefaultModes ();
		final Integer[] modeIds = getDefaultModeIds();

        builder.setSingleChoiceItems(modes, selectedMode, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                CharSequence mode = modes[position];
                tv_modes.setText(mode);
                selectedMode = position;
                journey.setModeId(modeIds[position]);
                journey.save ();

                if( getString(R.string.journeysynthesis_activity_mode_personalvehicle).equalsIgnoreCase(mode.toString()) )
                    SettingsManager.saveBoolean(JourneyActivity.this.context, "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_CAR", true);
                else if( getString(R.string.journeysynthesis_activity_mode_bicycle).equalsIgnoreCase(mode.toString()) ||
                        getString(R.string.journeysynthesis_activity_mode_bikestation).equalsIgnoreCase(mode.toString()) ) {
                    SettingsManager.saveBoolean(JourneyActivity.this.context, "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_BIKE", true);
                    SettingsManager.saveBoolean(JourneyActivity.this.context, "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_VELOV", true);
                }
            }
        });

        builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK opens the car sub-dialog only when the car module is on and the selected
                // label is the personal-vehicle one.
                if(getResources().getBoolean(R.bool.specific_project_car_mode_activated) &&
                        getString(R.string.journeysynthesis_activity_mode_personalvehicle).equalsIgnoreCase(modes[selectedMode].toString()))
                    launchDialogSpecificCarMode ();
            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.setTitle(getString(R.string.journey_activity_mode_dialog));
        
        final AlertDialog dialog = builder.showAccessible ();
        
        if(isCustomDialogActivated)
        {
        	int titleDividerId = context.getResources().getIdentifier("titleDivider", "id", "android");
			View titleDivider = dialog.findViewById(titleDividerId);
			if (titleDivider != null) {
			    titleDivider.setBackgroundColor(context.getResources().getColor(R.color.dialog_accent));
			}
        }
	}

    /**
     * The initial row comes from the stored flags, checked in the order none, street, parking,
     * with 0 as the fallback.
     */
    private void launchDialogSpecificCarMode () {
        final boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
        final AlertDialog.Builder  builder;
        if(isCustomDialogActivated)
            builder = new AlertDialog.Builder (new ContextThemeWrapper(this, R.style.CustomDialogTheme));
        else
            builder = new AlertDialog.Builder (this);

        final CharSequence[] modes = getDefaultSpcificCarModes ();

        int selectedSpecificCarMode = 0;
        if( SettingsManager.getBoolean(JourneyActivity.this.context, "SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_NONE") )
            selectedSpecificCarMode = 0;
        else if( SettingsManager.getBoolean(JourneyActivity.this.context, "SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_STREET") )
            selectedSpecificCarMode = 1;
        else if( SettingsManager.getBoolean(JourneyActivity.this.context, "SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_PARKING") )
            selectedSpecificCarMode = 2;


        builder.setSingleChoiceItems(modes, selectedSpecificCarMode, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                CharSequence mode = modes[position];

                // Choices are matched by label, not by position; each writes all three flags so
                // exactly one stays true, and sets the car location index to 0 for none or street
                // and to 1 for parking. OK and Cancel add nothing, since the choice is stored on
                // tap.
                if( getString(R.string.journeysynthesis_activity_specific_car_mode_none).equalsIgnoreCase(mode.toString()) )
                {
                    SettingsManager.saveBoolean(JourneyActivity.this.context, "SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_NONE", true);
                    SettingsManager.saveBoolean(JourneyActivity.this.context, "SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_STREET", false);
                    SettingsManager.saveBoolean(JourneyActivity.this.context, "SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_PARKING", false);
                    SettingsManager.saveInt(JourneyActivity.this.context, "SETTINGS_KEY_ITINERARY_CAR_LOCATION_INDEX", 0);
                }

                if( getString(R.string.journeysynthesis_activity_specific_car_mode_street).equalsIgnoreCase(mode.toString()) )
                {
                    SettingsManager.saveBoolean(JourneyActivity.this.context, "SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_NONE", false);
                    SettingsManager.saveBoolean(JourneyActivity.this.context, "SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_STREET", true);
                    SettingsManager.saveBoolean(JourneyActivity.this.context, "SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_PARKING", false);
                    SettingsManager.saveInt(JourneyActivity.this.context, "SETTINGS_KEY_ITINERARY_CAR_LOCATION_INDEX", 0);
                }

                if( getString(R.string.journeysynthesis_activity_specific_car_mode_parking).equalsIgnoreCase(mode.toString()) )
                {
                    SettingsManager.saveBoolean(JourneyActivity.this.context, "SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_NONE", false);
                    SettingsManager.saveBoolean(JourneyActivity.this.context, "SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_STREET", false);
                    SettingsManager.saveBoolean(JourneyActivity.this.context, "SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_PARKING", true);
                    SettingsManager.saveInt(JourneyActivity.this.context, "SETTINGS_KEY_ITINERARY_CAR_LOCATION_INDEX", 1);
                }
            }
        });

        builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.setTitle(getString(R.string.journeysynthesis_activity_specific_car_mode_title));

        final AlertDialog dialog = builder.showAccessible ();

        if(isCustomDialogActivated)
        {
            int titleDividerId = context.getResources().getIdentifier("titleDivider", "id", "android");
            View titleDivider = dialog.findViewById(titleDividerId);
            if (titleDivider != null) {
                titleDivider.setBackgroundColor(context.getResources().getColor(R.color.dialog_accent));
            }
        }
    }

    @Override
	protected int getMenuLayoutResId() {
    	return R.menu.menu_journey_activity;
    }
    
    /**
     * Walks every stored journey and acts on those missing a start or arrival name. Their detailed
     * results that are neither planned nor tracked are deleted, steps and sections before the
     * result itself. The journey is then deleted unless some pinned favorite resolves to a
     * favorite journey with the same id. Both cursors are closed after use.
     */
    private void cleanHazardJourneys() {
        Cursor cJourneys = DB.getAllJourneys();
        if (cJourneys.moveToFirst()) {
        	do {
        		oJourney oJ = DB.buildJourneyFromCursor(cJourneys);
        		if (oJ.getStartName() == null || oJ.getArrivalName() == null) {
        			Cursor cJourneysDetailed = DB.getJourneysDetailedByJourneyId(oJ.getId());
        			if (cJourneysDetailed.moveToFirst()) {
        				do {
        					oJourneyDetailed oJD = DB.buildJourneyDetailedFromCursor(cJourneysDetailed);
        					if (!oJD.isPlanned() && !oJD.isTracked()) {
        						DB.removeJourneysDetailedStepByJourneyDetailed (oJD.getId());
        	            	 	DB.removeJourneysDetailedSectionByJourneyDetailed (oJD.getId());
        	            	 	DB.removeJourneyDetailed (oJD.getId());
        					}
        				} while(cJourneysDetailed.moveToNext());
        			}
        			cJourneysDetailed.close();
					boolean toRemove = true;
					List<oPinedFavorite> listJourneysPined =  DB.getAllJourneysPinedFavoriteAsList ();
					for  (oPinedFavorite journeyPined : listJourneysPined) {
						oFavoriteJourney favoriteJourney = DB.getFavoriteJourney(journeyPined.getPinedFavoriteTrippointid());
						if (favoriteJourney != null) {
							oJourney journey = favoriteJourney.getJourney();
							if (journey != null && journey.getId() == oJ.getId()) {
								toRemove = false;
							}
							
						}
						
					}
					if (toRemove)
        				DB.removeJourney(oJ.getId()); 	 	
        		}
    		} while(cJourneys.moveToNext());
        }
        cJourneys.close();
    }

	/**
	 * Finds the journey's mode id in the filtered id list and takes its position. Example: with
	 * car disabled the ids are [0, 2, 3], so mode 2 gives index 1. An id that is not listed leaves
	 * selectedMode and the label unchanged.
	 */
	private void updateMainMode() {
		final CharSequence[] modeList = getDefaultModes();
		final Integer[] modeListId = getDefaultModeIds();
		int modeId = journey.getModeId();
		for (int i=0;i<modeListId.length; i++) {
			if (modeListId[i] == modeId) {
				selectedMode = i;
				tv_modes.setText(modeList[i]);
				break;
			}
		}
	}

    /**
     * Selects the entry whose label matches the transit label, ignoring case, and shows it;
     * nothing changes if no entry matches.
     */
    private void setModeToTransit() {

        final CharSequence[] modeList = getDefaultModes();
        for (int i=0;i<modeList.length; i++) {
            CharSequence mode = modeList[i];
            if (getString(R.string.journeysynthesis_activity_mode_transit).equalsIgnoreCase(mode.toString())) {
                selectedMode = i;
                tv_modes.setText(modeList[selectedMode]);
                break;
            }
        }
    }

	/**
	 * Keeps transit always and the car, bicycle and bike-station labels only when their project
	 * switches are on; other labels are dropped. This filter must stay identical to
	 * getDefaultModeIds so positions line up.
	 */
	private CharSequence[] getDefaultModes()
	{
		final CharSequence[] modesDefault = getResources().getTextArray(R.array.mode);
		List<CharSequence> modesToKeep = new ArrayList<CharSequence>();

		for(int i = 0; i < modesDefault.length; i++)
		{
			if(getString(R.string.journeysynthesis_activity_mode_transit).equalsIgnoreCase(modesDefault[i].toString()))
				modesToKeep.add(modesDefault[i]);
			else if(getString(R.string.journeysynthesis_activity_mode_personalvehicle).equalsIgnoreCase(modesDefault[i].toString()))
			{
				if(getResources().getBoolean(R.bool.specific_project_journey_settings_car_actived))
					modesToKeep.add(modesDefault[i]);
			}
			else if(getString(R.string.journeysynthesis_activity_mode_bicycle).equalsIgnoreCase(modesDefault[i].toString()))
			{
				if(getResources().getBoolean(R.bool.specific_project_journey_settings_bike_actived))
					modesToKeep.add(modesDefault[i]);
			}
			else if(getString(R.string.journeysynthesis_activity_mode_bikestation).equalsIgnoreCase(modesDefault[i].toString()))
			{
				if(getResources().getBoolean(R.bool.specific_project_journey_settings_bikestation_actived))
					modesToKeep.add(modesDefault[i]);
			}
		}

		return modesToKeep.toArray(new CharSequence[modesToKeep.size()]);
	}

    /**
     * Mirror of getDefaultModes, giving ids 0 transit, 1 car, 2 bicycle and 3 bike station.
     * Example: an array of transit, personal vehicle and bicycle with car disabled gives labels
     * [transit, bicycle] and ids [0, 2].
     */
    private Integer[] getDefaultModeIds() {
        final CharSequence[] modesDefault = getResources().getTextArray(R.array.mode);
        List<Integer> modesToKeep = new ArrayList<Integer>();

        for(int i = 0; i < modesDefault.length; i++) {
            if(getString(R.string.journeysynthesis_activity_mode_transit).equalsIgnoreCase(modesDefault[i].toString()))
                modesToKeep.add(0);
            else if(getString(R.string.journeysynthesis_activity_mode_personalvehicle).equalsIgnoreCase(modesDefault[i].toString())) {
                if(getResources().getBoolean(R.bool.specific_project_journey_settings_car_actived))
                    modesToKeep.add(1);
            }
            else if(getString(R.string.journeysynthesis_activity_mode_bicycle).equalsIgnoreCase(modesDefault[i].toString())) {
                if(getResources().getBoolean(R.bool.specific_project_journey_settings_bike_actived))
                    modesToKeep.add(2);
            }
            else if(getString(R.string.journeysynthesis_activity_mode_bikestation).equalsIgnoreCase(modesDefault[i].toString())) {
                if(getResources().getBoolean(R.bool.specific_project_journey_settings_bikestation_actived))
                    modesToKeep.add(3);
            }
        }

        return modesToKeep.toArray(new Integer[modesToKeep.size()]);
    }

    /**
     * Copies the car sub-mode labels unfiltered, in resource order.
     */
    private CharSequence[] getDefaultSpcificCarModes()
    {
        final CharSequence[] modesDefault = getResources().getTextArray(R.array.specificcarmode);
        List<CharSequence> modesToKeep = new ArrayList<CharSequence>();

        for(int i = 0; i < modesDefault.length; i++)
            modesToKeep.add(modesDefault[i]);

        return modesToKeep.toArray(new CharSequence[modesToKeep.size()]);
    }

    /**
     * Both rows slide to each other's position over 500 ms. Only dll_start's end listener calls
     * swapOD, so the journey swaps once, and then both rows snap back; the redrawn content makes
     * the swap look permanent. Cancel snaps back without swapping. The pivot is (width+x)/2, so
     * width 600 at x 20 gives 310.
     */
    private void swapODWithAnimation() {

        final float dllStartX = dll_start.getX();
        final float dllStartY = dll_start.getY();
        int dllStartWidth = dll_start.getWidth();
        int dllStartHeight = dll_start.getHeight();
        final float dllEndX = dll_end.getX();
        final float dllEndY = dll_end.getY();

        dll_start.setPivotX((dllStartWidth+dllStartX)/2f);
        dll_start.setPivotY((dllStartHeight+dllStartY)/2f);
        dll_start.animate().scaleX(0.98f).x(dllEndX).y(dllEndY).setDuration(500).setListener(new Animator.AnimatorListener () {
            @Override
            public void onAnimationStart(Animator animation) {
                dll_start.setAlpha(0.4f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                swapOD ();
                dll_start.setX(dllStartX);
                dll_start.setY(dllStartY);
                dll_start.setScaleX(1f);
                dll_start.setAlpha(1f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                dll_start.setX(dllStartX);
                dll_start.setY(dllStartY);
                dll_start.setScaleX(1f);
                dll_start.setAlpha(1f);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();

        dll_end.animate().scaleX(1.02f).x(dllStartX).y(dllStartY).setDuration(500).setListener(new Animator.AnimatorListener (){
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dll_end.setX(dllEndX);
                dll_end.setY(dllEndY);
                dll_end.setScaleX(1f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                dll_end.setX(dllEndX);
                dll_end.setY(dllEndY);
                dll_end.setScaleX(1f);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
    }

    /**
     * One-shot: returns the current value and resets it to true, so the suppression set in
     * onActivityResult covers a single check.
     */
    @Override
    public boolean mayShowAppNotifs() {
        Logger.getLogger().d(TAG, "mayShowAppNotifs': " + mayShowAppNotifs);
        boolean may = mayShowAppNotifs;
        mayShowAppNotifs = true;
        return may;
    }

    /**
     * Drag handler for the two endpoint rows. Resting positions arrive through the dimension
     * callback, and mMoved records whether the other row has already slid into the dragged row's
     * slot. The drag's local state must be one of the two rows.
     */
    class ODDragListener<T extends DraggableLinearLayout> implements View.OnDragListener, DraggableLinearLayout.DimensionsKnownListener {

        private T mViewTop;
        private T mViewBottom;
        private float mViewTopX;
        private float mViewTopY;
        private int mViewTopHeight;
        private float mViewBottomX;
        private float mViewBottomY;
        private final int mAnimationTimeMs = 400;
        private boolean mMoved;

        public ODDragListener(T dll_start, T dll_end) {
            mViewTop = dll_start;
            mViewBottom = dll_end;
            mViewTop.setDimensionsKnownListener(this);
            mViewBottom.setDimensionsKnownListener(this);
        }

        @Override
        public boolean onDrag(View v, DragEvent event) {
            final int action = event.getAction();
            final T draggedView = (T) event.getLocalState();
            boolean result = false;

            switch(action) {

                // The dragged row is hidden while the drag shadow moves; returning true keeps drag
                // events coming to this listener.
                case DragEvent.ACTION_DRAG_STARTED:
                    if (draggedView.equals(mViewTop)) {
                        mViewTop.setVisibility(View.INVISIBLE);
                        result = true;
                    } else if (draggedView.equals(mViewBottom)) {
                        mViewBottom.setVisibility(View.INVISIBLE);
                        result = true;
                    }
                    break;

                case DragEvent.ACTION_DRAG_ENTERED: {
                    result = false;
                    break;
                }

                case DragEvent.ACTION_DRAG_EXITED: {
                    result = false;
                    break;
                }

                // Crossing the threshold slides the other row into the vacated slot, and crossing
                // back returns it. Example: top at y 0 and bottom at y 120; dragging the top past
                // y 130 moves the bottom to 0 and sets mMoved, and going back below 120 returns it
                // to 120.
                case DragEvent.ACTION_DRAG_LOCATION: {
                    if (mMoved) {
                        if (draggedView.equals(mViewTop) && event.getY() < mViewBottomY) {
                            ObjectAnimator mAnimationViewBottomUpToDown = ObjectAnimator.ofFloat(mViewBottom, "y", mViewBottomY);
                            mAnimationViewBottomUpToDown.setDuration(mAnimationTimeMs);
                            mAnimationViewBottomUpToDown.start();
                            mMoved = false;
                            result = true;
                        } else if (draggedView.equals(mViewBottom) && event.getY() > mViewTop.getBottom()) {
                            ObjectAnimator mAnimationViewTopDownToUp = ObjectAnimator.ofFloat(mViewTop, "y", mViewTopY);
                            mAnimationViewTopDownToUp.setDuration(mAnimationTimeMs);
                            mAnimationViewTopDownToUp.start();
                            mMoved = false;
                            result = true;
                        }
                    } else {
                        if (draggedView.equals(mViewTop) && event.getY() > mViewBottomY) {
                            ObjectAnimator mAnimationViewBottomDownToUp = ObjectAnimator.ofFloat(mViewBottom, "y", mViewTopY);
                            mAnimationViewBottomDownToUp.setDuration(mAnimationTimeMs);
                            mAnimationViewBottomDownToUp.start();
                            mMoved = true;
                            result = true;
                        } else if (draggedView.equals(mViewBottom) && event.getY() < mViewTop.getBottom()) {
                            ObjectAnimator mAnimationViewTopUpToDown = ObjectAnimator.ofFloat(mViewTop, "y", mViewBottomY);
                            mAnimationViewTopUpToDown.setDuration(mAnimationTimeMs);
                            mAnimationViewTopUpToDown.start();
                            mMoved = true;
                            result = true;
                        }
                    }
                    break;
                }

                // The drop swaps origin and destination only if the final y is past the same
                // threshold used for the slide.
                case DragEvent.ACTION_DROP: {
                    result = true;
                    if ((draggedView.equals(mViewTop) && event.getY() > mViewBottomY) || (draggedView.equals(mViewBottom) && event.getY() < mViewTop.getBottom())) {
                        swapOD();
                    }
                    mViewTop.clearAnimation();
                    mViewBottom.clearAnimation();

                    break;
                }

                // The row is shown again and both rows are reset at once and again 500 ms later,
                // after the 400 ms slide animators that may still be running, so they end at their
                // resting positions.
                case DragEvent.ACTION_DRAG_ENDED: {
                    if (draggedView.equals(mViewTop)) {
                        mViewTop.setVisibility(View.VISIBLE);
                        result = true;
                    } else if (draggedView.equals(mViewBottom)) {
                        mViewBottom.setVisibility(View.VISIBLE);
                        result = true;
                    }
                    mViewTop.setX(mViewTopX);
                    mViewTop.setY(mViewTopY);
                    mViewBottom.setX(mViewBottomX);
                    mViewBottom.setY(mViewBottomY);
                    final View vv = v;
                    new Handler().postDelayed(new Runnable () {
                        public void run()
                        {
                            mViewTop.setX(mViewTopX);
                            mViewTop.setY(mViewTopY);
                            mViewBottom.setX(mViewBottomX);
                            mViewBottom.setY(mViewBottomY);
                            mViewTop.invalidate();
                            mViewBottom.invalidate();
                            vv.invalidate();
                        }
                    }, 500);
                }
                    break;
                // An unknown action type was received.
                default:
                    break;
            }

            return result;
        }

        /**
         * Stores each row's resting position once its layout size is known; the thresholds in
         * onDrag rely on these values.
         */
        @Override
        public void onDimensionsKnownListener(DraggableLinearLayout dll) {
            if (dll != null) {
                if (dll.equals(mViewTop)) {
                    mViewTopX = dll.getX();
                    mViewTopY = dll.getY();
                    mViewTopHeight = dll.getHeight();
                } else if (dll.equals(mViewBottom)) {
                    mViewBottomX = dll.getX();
                    mViewBottomY = dll.getY();
                }
            }
        }
    }

	/**
	 * Opens the synthesis screen for the current journey id after the given delay; request code 0
	 * sends its result back through onActivityResult. Callers pass 2000 ms after a favorite prompt
	 * or notice.
	 */
	private void launchSynthesis (long delay) {
		new Handler().postDelayed(new Runnable () {
            public void run()
            {
                Intent intentSearch = Tools.createIntentByPackage(context, fr.ixsator.android_v2.journey.JourneySynthesisActivity.class);
                G.set("new_intent", null);
                Bundle infobunbleSearch = new Bundle();
                infobunbleSearch.putInt("journey_id", journey.getId());
                intentSearch.putExtras(infobunbleSearch);
                startActivityForResult (intentSearch, 0);
                AnimationTool.leftTransitionAnimation(activity);
            }
        }, delay);
	}
	
	/**
	 * Reverse-geocodes the type-5 endpoint, start first and then arrival. Unparsable coordinates
	 * start the synthesis unchanged. With a first street result, the endpoint becomes type 3 with
	 * the street's id, number, name and city, while the coordinates are kept from the requested
	 * location. The journey is saved, then either stored as a favorite in favorite mode or passed
	 * to the synthesis.
	 */
	private void searchLocation () {

        String latitudeStr = "";
        String longitudeStr = "";

        if (journey.getStartType() == 5) {
            latitudeStr = journey.getStartLatitude();
            longitudeStr = journey.getStartLongitude();
        } else if (journey.getArrivalType() == 5) {
            latitudeStr = journey.getArrivalLatitude();
            longitudeStr = journey.getArrivalLongitude();
        }

        if (latitudeStr != null && longitudeStr != null) {
            Double latitude;
            Double longitude;

            try {
                latitude = Double.parseDouble(latitudeStr);
                longitude = Double.parseDouble(longitudeStr);
            } catch (NumberFormatException e) {
                launchSynthesis(0);
                return;
            }

            final Location location = new Location("");
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            final Location locationToSave = new Location(location);

			GeocoderTool.GetAddressFromLocationAsyncTask getAddressTask = new GeocoderTool.GetAddressFromLocationAsyncTask(this);
			getAddressTask.setListener(new GeocoderTool.GetAddressAsyncTaskListener<List<oStreet>>() {

				@Override
				public void onPreExecute() {
				}

				@Override
				public void onPostExecute(List<oStreet> results) {
					if (results != null && results.size() > 0) {
						oStreet street = results.get(0);
						if (street != null) {

							if (journey.getStartType() == 5) {
								journey.setStartType(3);
								journey.setStartId(street.getId());
								journey.setStartNumber(street.getNumber());
								journey.setStartLatitude(Double.toString(locationToSave.getLatitude()));
								journey.setStartLongitude(Double.toString(locationToSave.getLongitude()));
								journey.setStartName(street.getName());
								if (street.getCity() != null)
									journey.setStartCityName(street.getCity().getName());
								else
									journey.setStartCityName("");
							} else if (journey.getArrivalType() == 5) {
								journey.setArrivalId(street.getId());
								journey.setArrivalType(3);
								journey.setArrivalNumber(street.getNumber());
								journey.setArrivalLatitude(Double.toString(locationToSave.getLatitude()));
								journey.setArrivalLongitude(Double.toString(locationToSave.getLongitude()));
								journey.setArrivalName(street.getName());
								if (street.getCity() != null)
									journey.setArrivalCityName(street.getCity().getName());
								else
									journey.setArrivalCityName("");
							}

							journey.save();

                            if (isCalledByAddFavorite) {
                                final oFavoriteJourney favoriteJourney = new oFavoriteJourney(journey, oFavoriteJourney.SOURCE.FAVORITE);
                                insertFavoriteJourney(favoriteJourney);
                                isCalledByAddFavorite = false;
                            } else
                                launchSynthesis(0);
						} else
                            launchSynthesis(0);

					} else
                        launchSynthesis(0);
				}
			});
			getAddressTask.execute(location);
		}
	}

    /**
     * Sets the arrival from a reverse-geocoded coordinate pair, then redraws and runs the normal
     * clickSearch checks. Unparsable coordinates or no street result show the no-arrival notice
     * and leave the journey as it was.
     */
    private void searchExternalArrivalLocation (String latitudeStr, String longitudeStr) {

        if( latitudeStr != null && longitudeStr != null )
        {
            Double latitude;
            Double longitude;

            try {
                latitude = Double.parseDouble(latitudeStr);
                longitude = Double.parseDouble(longitudeStr);
            } catch (NumberFormatException e) {
                Tools.showCroutonInCurrentActivity(R.string.journey_activity_no_arrival, Style.INFO, 1000);
                return;
            }

            final Location location = new Location("");
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            final Location locationToSave = new Location(location);

            GeocoderTool.GetAddressFromLocationAsyncTask getAddressTask = new GeocoderTool.GetAddressFromLocationAsyncTask(this);
            getAddressTask.setListener(new GeocoderTool.GetAddressAsyncTaskListener<List<oStreet>>() {

                @Override
                public void onPreExecute() {

                }

                @Override
                public void onPostExecute(List<oStreet> results) {
                    if (results != null && results.size() > 0) {
                        oStreet street = results.get(0);
                        if(street != null)
                        {
                            journey.setArrivalType(3);
                            journey.setArrivalId(street.getId());
                            journey.setArrivalNumber(street.getNumber());
                            journey.setArrivalLatitude(Double.toString(locationToSave.getLatitude()));
                            journey.setArrivalLongitude(Double.toString(locationToSave.getLongitude()));
                            journey.setArrivalName(street.getName());
                            if(street.getCity() != null)
                                journey.setArrivalCityName(street.getCity().getName());
                            else
                                journey.setArrivalCityName("");
							journey.save();
                            updateForJourney();
                            clickSearch();
                        }
                        else
                            Tools.showCroutonInCurrentActivity(R.string.journey_activity_no_arrival, Style.INFO, 1000);
                    } else
                        Tools.showCroutonInCurrentActivity(R.string.journey_activity_no_arrival, Style.INFO, 1000);
                }});
            getAddressTask.execute(location);
        }
    }
	
	/**
	 * The message template's ${favpineddeparturename} and ${favpinedarrivalname} placeholders are
	 * filled by StrSubstitutor. The favorite is inserted and synchronised with the id returned by
	 * the insert before the user is asked whether to pin it. Yes adds a pinned entry for the
	 * journey and a notice on success; either answer then returns home if that setting is on,
	 * otherwise opens the synthesis after 2000 ms.
	 */
	private void insertFavoriteJourney(oFavoriteJourney favoriteJourney) {
		String msg;
		msg = context.getResources().getString(R.string.favorite_pined_message_type_journey);
		HashMap<String, String> valuesMap = new HashMap<String, String>();
		valuesMap.put("favpineddeparturename", journey.getStartName());
		valuesMap.put("favpinedarrivalname", journey.getArrivalName());

		StrSubstitutor sub = new StrSubstitutor(valuesMap);
		msg = sub.replace(msg);

		favoriteJourney.synchronizeFavoriteToServer(14, (int) DB.insertFavoriteJourney(favoriteJourney), 0);
		DialogBox.buildAlertMessageWithTwoButtons(context, context.getString(R.string.favorite_pined), msg, context.getString(R.string.dialog_popup_yes), context.getString(R.string.dialog_popup_no), 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                oPinedFavorite pinedFavorite = new oPinedFavorite();
                pinedFavorite.setPinedFavoriteTrippointid(journey.getId());
                pinedFavorite.setPinedFavoriteType(1001);
                if (DB.insertPinedFavorite(pinedFavorite) > 0) {
                    Tools.showCroutonInCurrentActivity(R.string.favorite_pined_well_added, Style.INFO, 1000);
                }
                dialog.dismiss();
                if( SettingsManager.getBoolean(context, "SETTINGS_KEY_FAVORITE_BACK_HOME") )
                    oFavorite.backToHomeIfNeeded(context);
                else
                    launchSynthesis(2000);

            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if( SettingsManager.getBoolean(context, "SETTINGS_KEY_FAVORITE_BACK_HOME") )
                    oFavorite.backToHomeIfNeeded(context);
                else
                    launchSynthesis(2000);
            }
        }, false);
	}

    /**
     * Nothing happens unless a journey exists and allows a new synthesis. A missing name shows a
     * notice for the first missing endpoint, and identical endpoints show a warning. A delay of -1
     * marks the cases where searchLocation or the favorite dialog launches the synthesis later. In
     * favorite mode, an existing favorite gets a notice and the synthesis after 2000 ms, while a
     * new one is saved directly or after geocoding a type-5 endpoint.
     */
    private void clickSearch () {

        if (journey != null && journey.doesNewSynthesisAllowed(R.string.tracking_new_synthesis_forbidden)) {

            long delay = 0;

            if (journey.getStartName() == null || journey.getArrivalName() == null) {
                if (journey.getStartName() == null)
                    Tools.showCroutonInCurrentActivity(R.string.journey_activity_no_departure, Style.INFO, 1000);
                else if (journey.getArrivalName() == null)
                    Tools.showCroutonInCurrentActivity(R.string.journey_activity_no_arrival, Style.INFO, 1000);
                else if( journey.areStartArrivalTheSame() )
                    JourneyTools.warnSameStartEnd(context, journey);
            } else if( journey.areStartArrivalTheSame() ) {
                JourneyTools.warnSameStartEnd(context, journey);
            } else {
                if (JourneyActivity.isCalledByAddFavorite) {
                    final oFavoriteJourney favoriteJourney = DB.getFavoriteJourney(journey.getId());
                    if (favoriteJourney == null) {
                        if (journey.getStartType() == 5 || journey.getArrivalType() == 5) {
                            searchLocation();
                            delay = -1;
                        } else {
                            delay = -1;
                            oFavoriteJourney fj = new oFavoriteJourney(journey, oFavoriteJourney.SOURCE.FAVORITE);
                            insertFavoriteJourney(fj);
                            JourneyActivity.isCalledByAddFavorite = false;
                        }
                    } else {
                        delay = 2000;
                        Tools.showCroutonInCurrentActivity(R.string.favorite_already_pined, Style.INFO, 1000);
                        JourneyActivity.isCalledByAddFavorite = false;
                    }
                } else if (journey.getStartType() == 5 || journey.getArrivalType() == 5) {
                    searchLocation();
                    delay = -1;
                }
                if (delay >= 0)
                    launchSynthesis(delay);
            }
        }

    }

    /**
     * Opens the selector for the arrival (type 1) with the geo text prefilled as its search; the
     * result comes back through onActivityResult.
     */
    private void launchArrivalTextSearch (String name) {
        Intent intentSelectEnd = Tools.createIntentByPackage(this, JourneySelectActivity.class);
        G.set("new_intent", null);
        Bundle infobunbleSelectEnd = new Bundle();
        infobunbleSelectEnd.putInt("type", 1);
        infobunbleSelectEnd.putInt("journey_id", journey.getId());
        infobunbleSelectEnd.putString("search_this_text", name);
        intentSelectEnd.putExtras(infobunbleSelectEnd);
        startActivityForResult (intentSelectEnd, 0);
        overridePendingTransition(0, 0);
    }

    /**
     * Each row is bound to a fixed item number, 1 transit, 2 bike, 3 car and 4 carpooling.
     */
    private void manageChoiceModeClickListener(LinearLayout ll, final int item)
    {
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickChoiceModeItem(item);
            }
        });
    }

    /**
     * Writes the four stored flags so only the chosen family is true, and gives the chosen row the
     * highlighted background and white icon while the other three get the plain look. Values
     * outside 1 to 4 change nothing.
     */
    private void clickChoiceModeItem(int item)
    {
        switch(item)
        {
            case 1:
                SettingsManager.saveBoolean(context, "SETTINGS_SWITCH_KEY_ITINERARY_TRANSPORTFAMILLY", true);
                SettingsManager.saveBoolean(context, "SETTINGS_SWITCH_KEY_ITINERARY_BIKE_TRANSPORTFAMILLY", false);
                SettingsManager.saveBoolean(context, "SETTINGS_SWITCH_KEY_ITINERARY_CAR_TRANSPORTFAMILLY", false);
                SettingsManager.saveBoolean(context, "SETTINGS_KEY_ITINERARY_CAR_POOLING", false);

                ll_choice_mode_transit.setBackgroundResource(R.drawable.custom_color_app_background_layout_settings);
                iv_choice_mode_transit.setImageResource(R.drawable.mode_bus_white);

                ll_choice_mode_bike.setBackgroundResource(R.drawable.custom_second_color_app_background_layout);
                iv_choice_mode_bike.setImageResource(R.drawable.menu_bikenetwork);

                ll_choice_mode_car.setBackgroundResource(R.drawable.custom_second_color_app_background_layout);
                iv_choice_mode_car.setImageResource(R.drawable.mode_car);

                ll_choice_mode_carpooling.setBackgroundResource(R.drawable.custom_second_color_app_background_layout);
                iv_choice_mode_carpooling.setImageResource(R.drawable.mode_car_pool);

                break;

            case 2:
                SettingsManager.saveBoolean(context, "SETTINGS_SWITCH_KEY_ITINERARY_TRANSPORTFAMILLY", false);
                SettingsManager.saveBoolean(context, "SETTINGS_SWITCH_KEY_ITINERARY_BIKE_TRANSPORTFAMILLY", true);
                SettingsManager.saveBoolean(context, "SETTINGS_SWITCH_KEY_ITINERARY_CAR_TRANSPORTFAMILLY", false);
                SettingsManager.saveBoolean(context, "SETTINGS_KEY_ITINERARY_CAR_POOLING", false);

                ll_choice_mode_transit.setBackgroundResource(R.drawable.custom_second_color_app_background_layout);
                iv_choice_mode_transit.setImageResource(R.drawable.mode_bus);

                ll_choice_mode_bike.setBackgroundResource(R.drawable.custom_color_app_background_layout_settings);
                iv_choice_mode_bike.setImageResource(R.drawable.menu_bikenetwork_white);

                ll_choice_mode_car.setBackgroundResource(R.drawable.custom_second_color_app_background_layout);
                iv_choice_mode_car.setImageResource(R.drawable.mode_car);

                ll_choice_mode_carpooling.setBackgroundResource(R.drawable.custom_second_color_app_background_layout);
                iv_choice_mode_carpooling.setImageResource(R.drawable.mode_car_pool);

                break;

            case 3:
                SettingsManager.saveBoolean(context, "SETTINGS_SWITCH_KEY_ITINERARY_TRANSPORTFAMILLY", false);
                SettingsManager.saveBoolean(context, "SETTINGS_SWITCH_KEY_ITINERARY_BIKE_TRANSPORTFAMILLY", false);
                SettingsManager.saveBoolean(context, "SETTINGS_SWITCH_KEY_ITINERARY_CAR_TRANSPORTFAMILLY", true);
                SettingsManager.saveBoolean(context, "SETTINGS_KEY_ITINERARY_CAR_POOLING", false);

                ll_choice_mode_transit.setBackgroundResource(R.drawable.custom_second_color_app_background_layout);
                iv_choice_mode_transit.setImageResource(R.drawable.mode_bus);

                ll_choice_mode_bike.setBackgroundResource(R.drawable.custom_second_color_app_background_layout);
                iv_choice_mode_bike.setImageResource(R.drawable.menu_bikenetwork);

                ll_choice_mode_car.setBackgroundResource(R.drawable.custom_color_app_background_layout_settings);
                iv_choice_mode_car.setImageResource(R.drawable.mode_car_white);

                ll_choice_mode_carpooling.setBackgroundResource(R.drawable.custom_second_color_app_background_layout);
                iv_choice_mode_carpooling.setImageResource(R.drawable.mode_car_pool);

                break;

            case 4:
                SettingsManager.saveBoolean(context, "SETTINGS_SWITCH_KEY_ITINERARY_TRANSPORTFAMILLY", false);
                SettingsManager.saveBoolean(context, "SETTINGS_SWITCH_KEY_ITINERARY_BIKE_TRANSPORTFAMILLY", false);
                SettingsManager.saveBoolean(context, "SETTINGS_SWITCH_KEY_ITINERARY_CAR_TRANSPORTFAMILLY", false);
                SettingsManager.saveBoolean(context, "SETTINGS_KEY_ITINERARY_CAR_POOLING", true);

                ll_choice_mode_transit.setBackgroundResource(R.drawable.custom_second_color_app_background_layout);
                iv_choice_mode_transit.setImageResource(R.drawable.mode_bus);

                ll_choice_mode_bike.setBackgroundResource(R.drawable.custom_second_color_app_background_layout);
                iv_choice_mode_bike.setImageResource(R.drawable.menu_bikenetwork);

                ll_choice_mode_car.setBackgroundResource(R.drawable.custom_second_color_app_background_layout);
                iv_choice_mode_car.setImageResource(R.drawable.mode_car);

                ll_choice_mode_carpooling.setBackgroundResource(R.drawable.custom_color_app_background_layout_settings);
                iv_choice_mode_carpooling.setImageResource(R.drawable.mode_car_pool_white);

                break;
        }
    }

    /**
     * Priority is transit, bike, car, carpooling, and 1 when none is set. Example: transit off
     * with bike and car both on gives 2.
     */
    private int getCheckedTransportMode()
    {
        int itemChecked = 1;

        if(isTransitChecked())
            itemChecked = 1;
        else if(isBikeChecked())
            itemChecked = 2;
        else if(isCarChecked())
            itemChecked = 3;
        else if(isCarpoolingChecked())
            itemChecked = 4;

        return itemChecked;
    }
}
