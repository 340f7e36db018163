/*
 * Shows the timetable of one stop for one line and direction, and keeps the header, favourite
 * button, date label and optional spoken announcements in step with it. onCreate reads line,
 * direction and stop ids from the intent extras and may swap the direction. It loads line,
 * direction and stop from the database to fill the header, then passes the same bundle to an
 * HourStopPageView that renders the hours. The page view reports the next departure through
 * OnNextHourStopListener, which speaks it with TextToSpeech once speech is enabled.
 * onActivityResult applies direction (code 230) and stop (code 250) choices returned by child
 * screens by updating sensId and stopId, pushing them into the page view and refreshing.
 */
package fr.ixsator.android_v2.itinisere.hour;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.accessibility.AccessibilityHelper;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.accessibility.InputMethodHelper;
import fr.ixsator.android_v2.api.ITitlePageListener;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.dialog.DialogYesNo;
import fr.ixsator.android_v2.favorites.FavoriteclickListenerFactory;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.hour.HourLineCityActivity;
import fr.ixsator.android_v2.hour.HourLineDepartmentActivity;
import fr.ixsator.android_v2.hour.HourLineSingleActivity;
import fr.ixsator.android_v2.hour.HourStopPhysicalActivity;
import fr.ixsator.android_v2.hour.pages.HourStopPageView;
import fr.ixsator.android_v2.hour.pages.OnNextHourStopListener;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroonManager;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.MapLineStopActivity;
import fr.ixsator.android_v2.object.oFavoritePtTransit;
import fr.ixsator.android_v2.object.oFavoriteStop;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oLineStop;
import fr.ixsator.android_v2.object.oPinedFavorite;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.settings.FilterType;
import fr.ixsator.android_v2.settings.FiltersActivity;
import fr.ixsator.android_v2.settings.Settings;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.DialogBox;
import fr.ixsator.android_v2.tool.DialogDate;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Legend;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Resizer;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.text.StrSubstitutor;

/**
 * Builds on the base hour stop activity: the menu comes from getMenuLayoutResId, and the refresh
 * animation reads the inherited mainMenu field. titlePageChanged from ITitlePageListener does
 * nothing here.
 */
public class HourStopActivity extends fr.ixsator.android_v2.hour.HourStopActivity implements ITitlePageListener {
	
	/**
	 * Extra keys read in onCreate. The bundle holding them is handed whole to HourStopPageView,
	 * with EXTRA_SENS_ID possibly rewritten first.
	 */
	public static final String EXTRA_LINE_ID = "line_id";
	public static final String EXTRA_SENS_ID = "sens_id";
	public static final String EXTRA_STOP_ID = "stop_id";
	public static final String EXTRA_START_PAGE_INDEX = "start_page_index";
	public static final String EXTRA_IS_EVENT_ICON_VISIBLE = "is_event_icon_visible";
	
	private static final String TAG = HourStopActivity.class.getSimpleName();
	
	/**
	 * Static reference to the most recently created instance, replaced on each onCreate; used as
	 * the target of the left and right transition animations.
	 */
	public static Activity activity;

	private Context context;
	private ActionBar actionBar;

	private ImageView iv_icon, iv_eventIcon;
	private TextView tv_lineNumber, tv_lineName, tv_sens, tv_stop;
	private ImageView iv_sensNavIcon;
	private LinearLayout ll_sens;

	private HourStopPageView hourStopPageView;
	private LinearLayout hourStopViewLinearLayout;
	
	//Text to speech var
	private boolean tts_next_hour = false;
	/**
	 * Speech state: tts_next_hour decides whether next-departure reports are spoken.
	 * isTTSInitialized becomes true only in a successful onInit and is cleared in onDestroy.
	 * isTTSInitFailed marks a failed onInit. speakUserLocale speaks, retries or does nothing
	 * depending on these flags.
	 */
	private boolean isTTSInitialized = false;
	private boolean isTTSInitFailed = false;
	private TextToSpeech tts;
	
	// DATE WIDGET
	private RelativeLayout dateViewLayout;
	private TextView dateText;

	private ImageButton imgbtn_favorite;

	private SmartmovesDB DB = null;
	private oLine objLine = null;
	private oLineSens objLineSens = null;
	private oStop objStop = null;
	private oUser user;
	
	/**
	 * Ids stay 0 when the intent carries no extras; a line or direction of 0 sends onCreate to the
	 * physical stop screen. The swap in onCreate treats the direction as either 1 or 2.
	 */
	private int lineId = 0;
	private int sensId = 0;
	private int stopId = 0;
	private boolean isEventIconVisible = false;
	
	private String parentName = "";
	private boolean tabPageIndicatorAccessibilityFocusNeedPassSecondTitle = true;
	/**
	 * Refresh spinner view and its rotation, both created on the first refresh and reused
	 * afterwards.
	 */
	private ImageView ivRefresh = null;
	private Animation rotationAnimation = null;
	/**
	 * Chooses the physical name over the logical name in updateStopObject; checkTwinStops resets
	 * it to false, so the logical name is what gets shown.
	 */
	private boolean useStopPhysicalName = false;
	
	/**
	 * Created once per instance. It is registered in onResume and unregistered in onPause, so it
	 * acts only while the screen is in the foreground.
	 */
	private BroadcastReceiver overrideLineNumberBroadcastReceiver = new OverrideLineNumberBroadcastReceiver();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hourstop_activity);
		setTitle(R.string.accessibility_title_schedule_stop);

		context = this;
		activity = this;

		G.set(getClass().getName(), this);

		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		iv_icon = (ImageView) findViewById(R.id.hourstop_activity_iv_icon);
		iv_eventIcon = (ImageView) findViewById(R.id.hourstop_activity_iv_event_icon);
		tv_lineNumber = (TextView) findViewById(R.id.hourstop_activity_tv_line_number);
		tv_lineName = (TextView) findViewById(R.id.hourstop_activity_tv_line_name);
		tv_sens = (TextView) findViewById(R.id.hourstop_activity_tv_sens);
		tv_stop = (TextView) findViewById(R.id.hourstop_activity_tv_stop);
		imgbtn_favorite = (ImageButton) findViewById(R.id.hourstop_activity_imgbtn_iconfav);
		ll_sens = (LinearLayout) findViewById(R.id.hourstop_activity_ll_sens);
		iv_sensNavIcon = (ImageView) findViewById(R.id.hourstop_activity_iv_sens);
		View ivArrowNav = findViewById(R.id.hourstop_activity_imgbtn_iconpull);

		// Resize pictures
		Resizer.resizeObject(imgbtn_favorite, 0.13);
		Resizer.resizeObject(ivArrowNav, 0.05);
		
		// The pull-down arrow is hidden when the accessibility input method is running.
		if (InputMethodHelper.accessibilityIMEisRunning(context)) {
			ivArrowNav.setVisibility(View.GONE);
		}

		// Retrieve the object which are fill
		Bundle infobundle = getIntent().getExtras();

		// With no extras, all ids stay 0 and infobundle stays null; the redirect check below then
		// fires and the page view receives null.
		if (infobundle != null) {
			lineId = infobundle.getInt(EXTRA_LINE_ID);
			sensId = infobundle.getInt(EXTRA_SENS_ID);
			stopId = infobundle.getInt(EXTRA_STOP_ID);
			
			List<oLineStop> lineStops = G.app.getDB().getLineStopsForStop(stopId);
			for(oLineStop lineStop: lineStops){
				if(lineId == lineStop.getLineId() && sensId == lineStop.getDirection() && lineStop.getFirst() > 1 ){
					sensId = sensId==1 ? 2 : 1;
					infobundle.putInt(EXTRA_SENS_ID, sensId);
					break;
				}
			}
			isEventIconVisible = infobundle.getBoolean(EXTRA_IS_EVENT_ICON_VISIBLE);
			infobundle.getInt(EXTRA_START_PAGE_INDEX);

			parentName = infobundle.getString("PARENT_NAME");
		}
		
		// Try to redirect the user to the physical stop view in case of problem with data
		if (lineId <= 0 || sensId <= 0) {
			
			Bundle infoBunble = new Bundle();
			// The extra key is spelled out as a literal string here rather than taken from a
			// constant.
			infoBunble.putInt("fr.ixsator.android_v2.hour.HourStopPhysicalActivity.EXTRA_STOP_PHYSICAL_ID", stopId);
			
			IntentUtils.callExplicitIntentWithExtraBundle(this, HourStopPhysicalActivity.class, infoBunble);
			finish();
		}

		DB = G.app.getDB();

		// Must follow the DB assignment above, because checkTwinStops queries DB.
		checkTwinStops();
		
		hourStopPageView = new HourStopPageView(context, infobundle);
		hourStopViewLinearLayout = (LinearLayout) findViewById(R.id.hour_stop__container);
		hourStopViewLinearLayout.addView(hourStopPageView.getView());
		
		dateViewLayout = (RelativeLayout) findViewById(R.id.date_view__layout);
		dateText = (TextView) findViewById(R.id.date__button);
		
		// Project flag: without the date picker, the page view's date button is hidden. The date
		// row below still gets its click listener.
		if(!getResources().getBoolean(R.bool.specific_project_show_date_picker_in_stop_hour)) {
			hourStopPageView.hideButtonDate();
		}

		// Tapping the date row opens the DialogDate choice with arguments 1, false, false; the new
		// date is shown again through refreshDate.
		dateViewLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Creation and launch dialog dial/time list selection
				DialogDate.buildDateChoice((Activity) context, 1, false, false);
			}
		});

		// initialization of dial date time button
		initDate();

		// The page view reports the next departure as hours and minutes. It is spoken only when
		// tts_next_hour is set, after a 200 ms delay on the UI thread's handler.
		hourStopPageView.setOnNextHourStopListener(new OnNextHourStopListener() {
			
			@Override
			public void receive(final Integer hours, final Integer minutes) {
				
				String s1 = "A " + hours + ":" + minutes;

				if (tts_next_hour) {
					final Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run()
						{
							speakUserLocale(hours, minutes);
						}
					}, 200);
				}
			}
		});
		

		// Either lookup may return null; every header block below checks for that on its own.
		objLine = (oLine) DB.getLine(lineId);
		objLineSens = (oLineSens) DB.getLineSensBySens(lineId, sensId);

		if (objLine != null) {
			String s = "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.header_text_color));
			
			// Line Macaroon Condition
			if (context.getResources().getBoolean(R.bool.specific_project_line_macaroon_activated)) {
				LineMacaroonManager.loadLineMacaroonOnView(tv_lineNumber, objLine);
			}

			// An empty line number hides its view. The view can still be hidden later by the
			// name-only flag, or shown again by the override broadcast.
			if (objLine.getNumber().length() > 0) {
				tv_lineNumber.setVisibility(View.VISIBLE);
			} else {
				tv_lineNumber.setVisibility(View.GONE);
			}
			
			tv_lineNumber.setText(objLine.getNumber());
			tv_lineName.setText(objLine.getName());
			
			boolean useWhiteIcon = context.getResources().getBoolean(R.bool.specific_project_use_white_mode_icons);
			int transportMode_PictureID = Picture.getPictureByTransportModeById(context,
					objLine.getTransportModeId(), useWhiteIcon);

			// A picture id of 0 or less means there is no icon for this transport mode. The cast
			// assumes the resource is a BitmapDrawable, which is resized to 0.1 of the reference
			// size before the disruption badge is drawn on it.
			if (transportMode_PictureID > 0) {
				iv_icon.setImageResource(transportMode_PictureID);
				Resizer.resizeImageObject(iv_icon,
						((BitmapDrawable) iv_icon.getDrawable()).getBitmap(),
						0.1);
				Tools.setBadgeDisruption(context, objLine.getId(), iv_icon, "", "");
			}
			
			// The event icon view may be missing from the layout. The line-based visibility set
			// here is later replaced by updateEventIconVisibility, which follows the
			// EXTRA_IS_EVENT_ICON_VISIBLE extra instead.
			if (iv_eventIcon != null) {
				if(objLine.isCityEventLine()){
					iv_eventIcon.setVisibility(View.VISIBLE);
					Resizer.resizeImageObject(iv_eventIcon,
							((BitmapDrawable) iv_eventIcon.getDrawable()).getBitmap(),
							0.1);
				}else{
					iv_eventIcon.setVisibility(View.GONE);
				}
				
			}
		}
		
		if (objLineSens != null) {
			// Direction label: the localized prefix followed by the direction name in bold,
			// rendered through Html.fromHtml.
			tv_sens.setText(Html.fromHtml(getString(R.string.hourstop_activity_sens)
					+ " " + "<b>" + objLineSens.getName() + "</b>"));
		}

		// updateStopObject must run before isOStopInFavorite, which reads objStop to set the
		// favourite button state.
		updateStopObject();
		
		isOStopInFavorite();

		// With pinned favourites enabled, the button tag set by updateStopObject (the oStop) is
		// replaced by an oFavoritePtTransit built from stop, line and direction.
		if(context.getResources().getBoolean(R.bool.specific_project_add_favorites_to_pined_favourites)) {
			oFavoritePtTransit favoritePtTransit = new oFavoritePtTransit(stopId, lineId, sensId);
			imgbtn_favorite.setTag(favoritePtTransit);
		}
		
		imgbtn_favorite.setOnClickListener(FavoriteclickListenerFactory.createFavoriteClickListener(context, DB));
		
		if (objLine != null) {
			// The cursor is closed whether or not the count check passes. A line with exactly one
			// direction gets a one-second info crouton.
			Cursor cLineSens = DB.getLineSens(objLine.getId());
			if (cLineSens != null) {
				if (cLineSens.getCount() == 1 && cLineSens.moveToFirst()) {
					
					// Display a message if there is only one sens
					Tools.showCroutonInCurrentActivity(R.string.hourline_activity_one_sens, Style.INFO, 1000);
				}
			}
			if(cLineSens!= null){
				cLineSens.close();
			}
		}
		
		// SENS PANEL CONDITION
		boolean intraPanelLineDirectionsChoice = getResources().getBoolean(R.bool.intra_panel_line_directions_choice);
		// With in-panel direction choice, tapping the direction row opens HourLineSensActivity for
		// result with request code 0 and finish_on_selection. A result code 230 carrying sens_id
		// is then handled in onActivityResult. Without it, the row's navigation icon is hidden.
		if (intraPanelLineDirectionsChoice) {		
			ll_sens.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(HourStopActivity.this, fr.ixsator.android_v2.hour.HourLineSensActivity.class);
					G.set("new_intent", null);
					Bundle bundle = new Bundle();
					bundle.putInt("line_id", objLineSens != null ? objLineSens.getLineId() : lineId);
					bundle.putBoolean("finish_on_selection", true);
					intent.putExtras(bundle);

					startActivityForResult(intent, 0);
					AnimationTool.leftTransitionAnimation(activity);
				}
			});
		}else {
			iv_sensNavIcon.setVisibility(View.GONE);
		}
		

		// Intent icon
		updateEventIconVisibility();

		// NAME ONLY SHOWED CONDITION
		if(getResources().getBoolean(R.bool.specific_project_name_line_only))
        {
        	// Name-only projects hide the number whatever the length check above decided.
        	tv_lineNumber.setVisibility(View.GONE);
        }
		
        // If the first-time prompt was already shown and the user enabled speech, the engine
        // starts right away. Otherwise, on the first visit only, the user is asked with a custom
        // yes/no dialog or an AlertDialog, depending on a project flag.
        if(getResources().getBoolean(R.bool.specific_project_text_to_speech_next_hour_actived))
        {
        	//Check isSpeechNextHourFirstTime
        	if(!Settings.isSpeechNextHourFirstTimeEnabled(context) && Settings.isSpeechNextHourEnabled(context))
        	{
        		tts_next_hour = true;
        		initializeTTS();
        	}
    		//Dialog show
    		if(Settings.isSpeechNextHourFirstTimeEnabled(context))
    		{
    			// The first-time flag is cleared before the dialog opens, so the question is asked
    			// at most once, even if it is dismissed without an answer.
    			Settings.saveSpeechNextHourFirstTime(context, false);
    			if(getResources().getBoolean(R.bool.specific_project_custom_dialog_activated))
            	{
    				// DialogYesNo takes the "no" label before the "yes" label.
    				final DialogYesNo d = new DialogYesNo(context, R.string.hourstop_realtime_activity_voice_announcement_title, R.string.hourstop_realtime_activity_voice_announcement_text, R.string.dialog_popup_no, R.string.dialog_popup_yes);
    	        	d.setActionYes(new View.OnClickListener()
					{
						
						@Override
						public void onClick(View v)
						{
							if(d.getDialog()!=null)
							{
								d.getDialog().dismiss();
							}
							// "Yes" stores the preference, turns speech on, creates the engine and
							// redraws the date label. "No" only stores false, so tts stays null
							// and nothing is spoken.
							Settings.saveSpeechNextHour(context, true);
							tts_next_hour = true;
    	        			initializeTTS();
    	        			refreshDate();
						}
					});
    	        	d.setActionNo(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							if(d.getDialog()!=null)
							{
								d.getDialog().dismiss();
							}
							Settings.saveSpeechNextHour(context, false);
						}
					});
    	        	d.show();
            	} else 
            	{
            		new AlertDialog.Builder(context)
					.setTitle(R.string.hourstop_realtime_activity_voice_announcement_title)
					.setMessage(R.string.hourstop_realtime_activity_voice_announcement_text)
					 
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) { 
					    	if(dialog!=null)
					    		dialog.dismiss();
					    	Settings.saveSpeechNextHour(context, true);
					    	tts_next_hour = true;
	    	        			initializeTTS();
	    	        			refreshDate();
					    }
					 })
					.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) { 
					    	if(dialog!=null)
					    		dialog.dismiss();
					    	Settings.saveSpeechNextHour(context, false);
					    }
					 })
					.show();
            	}	
    		}	
        	
        }

	}
	
	/**
	 * Places the given hour and minute on today's date with seconds at 0, then takes the absolute
	 * gap to now in whole minutes. Returns the gap only when it is under an hour and within the
	 * project threshold; otherwise returns -1. Example: now 14:03:30 and departure 14:10 give 6
	 * min 30 s, truncated to 6, returned if the threshold is at least 6. A departure of 00:05 seen
	 * at 23:58 is measured against today's 00:05, so it is about 23 hours away and gives -1.
	 */
	private int checkDiffMin(int inHour, int inMin)
	{
		int result = -1;
		Date now = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(now);
		calendar.set(Calendar.HOUR_OF_DAY, inHour);
		calendar.set(Calendar.MINUTE, inMin);
		calendar.set(Calendar.SECOND, 0);

		Date next = calendar.getTime();
		// Integer division drops the partial minute, and Math.abs makes a time just past count the
		// same as one just ahead.
		long diffMin = Math.abs(next.getTime() - now.getTime()) / (60 * 1000);

		int deltaMin = (int) (diffMin % 60);
		int deltaHour = (int) (diffMin / 60);
		
		if(deltaHour==0 && deltaMin <= G.app.getResources().getInteger(R.integer.specific_project_hour_stop_true_hour_min_diff))
		{
			result = deltaMin;
		}
		
		return result;
	}
	
	/**
	 * Picks the clock-time template when the project forces it or checkDiffMin returns -1, and the
	 * minutes-from-now template otherwise. It fills the ${...} placeholders with StrSubstitutor,
	 * using the unknown string for missing line, stop or direction. The message is lowercased and
	 * queued with QUEUE_ADD on the music stream, so back-to-back announcements play in turn rather
	 * than cutting each other off.
	 */
	private void speakUserLocale(final int hours, final int minutes)
	{
		if (isTTSInitialized) {
			
			int deltaMin = checkDiffMin(hours, minutes);
			
			String unknown = getResources().getString(R.string.unknown);

			String templateString;

			HashMap<String, String> valuesMap = new HashMap<String, String>();
			
			boolean replaceHour = true;
			
			if(getResources().getBoolean(R.bool.specific_project_hour_stop_true_hour_format) || deltaMin == -1)
			{
				templateString = getString(R.string.text_to_speech_next_hour_sentence);
			}
			else
			{
				templateString = getString(R.string.text_to_speech_next_hour_minute_sentence);
				replaceHour = false;
			}
			
			if (objLine != null)
			{
				valuesMap.put("linenumber", objLine.getNumber());
			}
			else
			{
				valuesMap.put("linenumber", unknown);
			}

			if (objStop != null)
			{
				valuesMap.put("stopname", objStop.getLogicalName());
			}
			else
			{
				valuesMap.put("stopname", unknown);
			}

			if (objLineSens != null && objLineSens.getName() != null && objLineSens.getName().length() > 0)
			{
				valuesMap.put("terminalname", objLineSens.getName());
			}
			else
			{
				valuesMap.put("terminalname", unknown);
			}
			
			if (replaceHour)
			{
				// A value of exactly 1 becomes the singular word resource; any other value is
				// spoken as digits. Example: hours 1 gives the single-hour word, hours 14 gives
				// "14".
				String sHours = hours == 1 ? getString(R.string.text_to_speech_single_hour) : Integer.toString(hours);
				valuesMap.put("hours", sHours);
				
				String sMinutes = minutes == 1 ? getString(R.string.text_to_speech_single_minute) : Integer.toString(minutes);
				valuesMap.put("minutes", sMinutes);
			}
			else
			{
				
				// Only "minutes" is set in this branch, using the gap from checkDiffMin. Example:
				// deltaMin 1 gives the single-minute word.
				String sMinutes = deltaMin == 1 ? getString(R.string.text_to_speech_single_minute) : Integer.toString(deltaMin);
				valuesMap.put("minutes", sMinutes);
			}
			// Display theoricaltime if real time is activated (hours to be precise)
			if (getResources().getBoolean(R.bool.specific_project_realtime_actived))
			{
				valuesMap.put("type", getString(R.string.text_to_speech_next_hour_sentence_type_theoricaltime));
			}
			else
			{
				valuesMap.put("type", ""); // Reset so that previous texts are not remaining
			}
			
			StrSubstitutor sub = new StrSubstitutor(valuesMap);
			String message = sub.replace(templateString);

			// Make some checks on the message
			// To avoid some problems replace - by spaces
			message = message.toLowerCase().replace('-', ' ');

			HashMap<String, String> hash = new HashMap<String, String>();
			hash.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
			tts.speak(message, TextToSpeech.QUEUE_ADD, hash);
		}
		else if (!isTTSInitialized && tts != null && !isTTSInitFailed) {
			// Retry once the engine is ready
			final Handler handler = new Handler();
			// Reschedules itself every 200 ms until isTTSInitialized becomes true in onInit, and
			// stops once init fails or the engine is released.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run()
				{
					speakUserLocale(hours, minutes);
				}
			}, 200);
			
		}

	}

	//Initialize the tts class
	private void initializeTTS()
	{
		// Clears the failure flag and creates a new engine. onInit runs later, sets the flags, and
		// applies the app's configured locale only when isLanguageAvailable returns a non-negative
		// code; otherwise the engine keeps its default language.
		isTTSInitFailed = false;
		tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			
			@Override
			public void onInit(int status) {
				try {
					if (status == TextToSpeech.SUCCESS) {
						isTTSInitialized = true;

						Locale locale = context.getResources().getConfiguration().locale;

						if (tts.isLanguageAvailable(locale) >= 0) {
							tts.setLanguage(locale);
						}

					} else {
						isTTSInitialized = false;
						isTTSInitFailed = true;
					}
				} catch (Exception ex) {
					// In case of failure ignore silently
				}
			}
		});
	}

    /**************************************************************/
	/* PRIVATE                                                    */
	/**************************************************************/
	
	private void updateStopObject()
	{
		// If the stop is not found, the stop text keeps its previous value and the favourite
		// button tag becomes null.
		objStop = (oStop) DB.getStop(stopId);

		if (objStop != null)
		{
			String s = useStopPhysicalName ? objStop.getName() : objStop.getLogicalName();
			tv_stop.setText(s);
		}
		imgbtn_favorite.setTag(objStop);
	}
	
	
	/**************************************************************/
	/* PUBLIC                                                     */
	/**************************************************************/
	
	public void refreshData()
	{
		// Posted to the UI thread so it can be called from any thread. The spinner starts, the
		// page view and date label are refreshed, and the spinner stop is scheduled after a delay.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				startRefreshItemAnimation();
				hourStopPageView.refreshData();
				refreshDate();
				stopRefreshItemAnimation();
			}
		});
		
	}
	
	/**
	 * The twin-stop query result is not read here; the method always leaves useStopPhysicalName
	 * false, so updateStopObject shows the logical name.
	 */
	private void checkTwinStops()
    {
        DB.getTwinStopsAsListFromSameLogicalSameLineSameDirection(stopId, lineId, sensId);
        Logger.getLogger().d(TAG, "No twin stops");
        useStopPhysicalName = false;
    }

	@Override
	public void onResume(){
		// Accessibility focus goes to the line name, and the page view resumes before the base
		// class does.
		AccessibilityHelper.setFocusOn(tv_lineName);
		hourStopPageView.onResume();
		
		super.onResume();
		log("onResume");
		
		G.del("new_intent");
		// The action string must match the one the receiver checks in onReceive.
		LocalBroadcastManager.getInstance(this).registerReceiver(overrideLineNumberBroadcastReceiver, new IntentFilter("ACTION_BROADCAST_OVERRIDE_LINE_NUMBER"));


	}
	
	@Override
	public void onPause(){
		// Unregistered before super.onPause, pairing with the registration in onResume.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(overrideLineNumberBroadcastReceiver);
		super.onPause();
	}
	
	@Override
	public void onDestroy()
	{
		// Clearing isTTSInitialized and nulling tts means a pending retry in speakUserLocale falls
		// through both branches and stops, instead of calling a shut-down engine.
		if (tts != null) {
			isTTSInitialized = false;
			tts.shutdown();
			tts = null;
		}
		hourStopPageView.destroy();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed()
	{
		// Does not call super; it finishes through finishAndResult so result 60 and the
		// right-slide animation always apply.
		Tools.verifyHomeExist(activity);
		G.del(getClass().getName());
		finishAndResult();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 0 is used both by the direction picker and by the map screen. RESULT_OK
		// closes the app, 50 re-checks the favourite state, 230 changes the direction and 250
		// changes the stop.
		if (requestCode == 0)
		{
			if(resultCode == RESULT_OK)
			{
				finishApp(false);
			}
			else if(resultCode == 50)
			{
				isOStopInFavorite();
			}
			else if ( resultCode == 230 )
			{
				int _sensId = data.getIntExtra("sens_id", -1);
				if (_sensId != -1)
				{
					// Choosing the current direction again only re-checks the favourite. A new
					// direction updates the label and the page view, then looks for a stop on the
					// same logical stop in that direction.
					if (_sensId != sensId)
					{
						sensId = _sensId;
						objLineSens = (oLineSens) DB.getLineSensBySens(lineId, sensId);

						if (objLineSens != null)
						{
							tv_sens.setText(Html.fromHtml(getString(R.string.hourstop_activity_sens) + " " + "<b>" + objLineSens.getName() + "</b>"));
						}
						// Display a message if there is no stop available for the
						// new sens
						
						hourStopPageView.setSens(sensId);
						
						// -1 is passed as the logical id when the current stop cannot be loaded.
						int stopLogicalId = -1;
						oStop stop = (oStop) DB.getStop(stopId);
						if(stop != null) {
							 stopLogicalId = stop.getLogicalId();
						}
						
						int newStopId = DB.getStopIdFromLineIdInOtherDirection(lineId, sensId, stopLogicalId);
						if (newStopId != -1)
						{
							stopId = newStopId;
							hourStopPageView.setPhysicalStop(stopId);
							updateStopObject();
						}
						else {
							if (G.app.context.getResources().getBoolean(R.bool.specific_project_hour_stop_alert_no_stop_activated)) {
								// The alert appears only when the project enables it and the line
								// does not share its stands between both directions. stopId is
								// kept either way.
								if (!DB.sameStopStandsForBothDirections(lineId, stopId)) {
									DialogBox.buildAlertMessage(this, getString(R.string.hourstop_activity_alert_no_stop_for_this_direction_title),
											getString(R.string.hourstop_activity_alert_no_stop_for_this_direction_message),
											getString(R.string.Ok),0, null, true);
								}
							}
						}
						
						// Runs after stopId may have changed so the twin check and refresh use the
						// final ids.
						checkTwinStops();
						refreshData();						
					}
				}
				
				isOStopInFavorite();

			}
			else if ( resultCode == 250 )
			{
				// A stop id of 0 means going back, so the activity finishes and return skips the
				// favourite check. -1 or the current stop changes nothing.
				int _stopId = data.getIntExtra("INTENT_EXTRA_STOP_ID", -1);
				if(_stopId != -1)
				{
					if(_stopId != stopId)
					{
						if(_stopId == 0){
							//Back to home
							finishAndResult();
							return;
						}else{
							stopId = _stopId;
							hourStopPageView.setPhysicalStop(stopId);
							updateStopObject();
							refreshData();
						}
					}
				}
				
				isOStopInFavorite();
			}
		}
	}
	
	/**
	 * Result 60 goes to the parent activity when this one is embedded, and to this activity
	 * otherwise.
	 */
	public void finishAndResult(){
		G.del(getClass().getName());

		if( this.getParent() == null ){
			this.setResult(60, new Intent());
		}
		else{
			this.getParent().setResult(60, new Intent());
		}
		finish();
		AnimationTool.rightTransitionAnimation(activity);
	}

	@Override
	protected int getMenuLayoutResId(){
		return R.menu.menu_hourstop_activity;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The base class inflates the menu; the legend item is hidden and disabled when real time
		// is off.
		boolean isDisplayed = super.onCreateOptionsMenu(menu);
		
		//Remove if disabled by project
		if (!G.app.context.getResources().getBoolean(R.bool.specific_project_realtime_actived))
		{
			//Remove real time legend
			MenuItem menuLegend = menu.findItem(R.id.caption);
			menuLegend.setEnabled(false);
			menuLegend.setVisible(false);
		}
		
		return isDisplayed;
	} 

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;
		int itemId = item.getItemId();
		if( itemId == R.id.menu_hourstop_map )
		{
			// When this screen was opened from the map, PARENT_NAME is MapLineStopActivity, and
			// closing returns to it instead of stacking another map.
			if(parentName != null && parentName.compareTo("MapLineStopActivity") == 0){
				finishAndResult();
			}
			else{
				Intent intentMapLineStops = Tools.createIntentByPackage(this, MapLineStopActivity.class);
			
				G.set("new_intent", null);
		
				Bundle infobunbleMapLineStops = new Bundle();
				// Line and direction come from objLineSens when loaded, otherwise from the fields.
				// PARENT_NAME lets the map screen recognize its caller, and request code 0 routes
				// its result back to onActivityResult.
				infobunbleMapLineStops.putInt("line_id", objLineSens != null ? objLineSens.getLineId() : lineId);
				infobunbleMapLineStops.putInt("sens_id", objLineSens != null ? objLineSens.getSens() : sensId);
				infobunbleMapLineStops.putInt("stop_id", stopId);
				Date date = hourStopPageView.getLastCallDate();
				if(date != null) {
					// The journey date is added only when the page view has a last call date,
					// formatted with the date_format_alt pattern.
					infobunbleMapLineStops.putString("journey_date", (new SimpleDateFormat(context.getString(R.string.date_format_alt))).format(date));
				}
				infobunbleMapLineStops.putSerializable("journey_id", hourStopPageView.getJourneyIds());
				infobunbleMapLineStops.putString("PARENT_NAME", "MapLineStopActivity");
	
				intentMapLineStops.putExtras(infobunbleMapLineStops);
	
				startActivityForResult(intentMapLineStops, 0);
	
				AnimationTool.leftTransitionAnimation(activity);
			}
		} 
		else if( itemId == R.id.menu_exit_application){
			finishApp();
		}
		else if( itemId == R.id.caption)
		{
			Legend.show(this, R.string.caption, "file:///android_asset/hour_stop_activity_legend.html");
		}
		else if( itemId == R.id.menu_hourstop_refresh ){
			refreshData();
		}
		else if( itemId == R.id.hour_line_favorite )
		{
			// With no favourite lines, a one-second info crouton replaces the dialog; the stop
			// favourites item below works the same way.
			if( DB.getFavoriteLinesCount() == 0 ){
				// Display a message if there is no favorite
				Tools.showCroutonInCurrentActivity(R.string.hourline_activity_no_favorite, Style.INFO, 1000);
			}
			else {
				Tools.showFavoritesLinesInDialog(context,
						context.getResources().getString(R.string.hourline_activity_favorite_dialog_title), fr.ixsator.android_v2.hour.HourLineSensActivity.class, false);
			}
		}
		else if( itemId == R.id.hour_stop_favorite )
		{
			if( DB.getFavoriteStopsCount() == 0 ){
				// Display a message if there is no favorite
				Tools.showCroutonInCurrentActivity(R.string.hourstopline_activity_no_favorite, Style.INFO, 1000);
			} else {
				Tools.showFavoritesStopsInDialog(context,
						context.getResources().getString(R.string.hourstopline_activity_favorite_dialog_title), HourStopPhysicalActivity.class, false);
			}
		}
		else if( itemId == R.id.hour_line )
		{
			//Apply specific project condition
			
			if (!G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_department_actived))
			{
				if (!G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_city_actived))
				{
					if (!G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_single_network_actived)) {
						IntentUtils.callExplicitIntent(this, fr.ixsator.android_v2.hour.HourLineActivity.class);
					} else {
						IntentUtils.callExplicitIntent(this, HourLineSingleActivity.class);
					}
				} else {
					IntentUtils.callExplicitIntent(this, HourLineCityActivity.class);
				}
			} else {
				IntentUtils.callExplicitIntent(this, HourLineDepartmentActivity.class);
			}
		}
		else if( itemId == R.id.hour_stop )
		{
			IntentUtils.callExplicitIntent(this, fr.ixsator.android_v2.hour.HourStopLineActivity.class);
		}
		else if( itemId == R.id.share )
		{
			Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(),
					getString(R.string.share_standard_subject),
					getString(R.string.share_standard_message));
		}
		else if( itemId == R.id.refresh )
		{
			refreshData();
		}
		else if( itemId == R.id.settings )
		{
			// With profile filters enabled, the filters screen opens for the HOUR_LINE type;
			// otherwise the general settings screen opens.
			if(getResources().getBoolean(R.bool.specific_project_userprofile_settings_filters_activated))
			{
				Bundle bundle = new Bundle();
				bundle.putString("FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE", FilterType.HOUR_LINE.getName());
				IntentUtils.callExplicitIntentWithExtraBundle(this, FiltersActivity.class, bundle);
			}
			else
			{
				IntentUtils.callExplicitIntent(this, SettingsActivity.class);
			}
		}
		else if( itemId == R.id.welcome_screen )
		{
			// Clears every activity before opening the home screen.
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
		}
		else
		{
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event){
		boolean handled = true;

		// The back key goes to onBackPressed and reports itself handled; all other keys go to the
		// base class.
		if(keycode == KeyEvent.KEYCODE_BACK){
			onBackPressed(); // Bubble up to our hierarchy
		}else{ // Not handled
			handled = super.onKeyDown(keycode, event);
		}

		return handled;
	}

	/**
	 * Animate icon in action bar
	 */
	private void startRefreshItemAnimation()
	{
		// Acts only once the base menu exists and contains the refresh item. The spinner image and
		// its infinitely repeating rotation are created once, then set as the item's action view
		// in place of its icon.
		if(mainMenu != null && mainMenu.findItem(R.id.menu_hourstop_refresh) != null)
		{
			MenuItem item = mainMenu.findItem(R.id.menu_hourstop_refresh);
			if (ivRefresh == null) {
				 ivRefresh = (ImageView) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.icon_refresh, null);	
			}
			 
			if (rotationAnimation == null) {
				rotationAnimation = AnimationUtils.loadAnimation(this, R.anim.clockwise_rotation);
				rotationAnimation.setRepeatCount(Animation.INFINITE);
			}
			 
			ivRefresh.startAnimation(rotationAnimation);
			item.setActionView(ivRefresh);
		}
	}

	/**
	 * Stop animation of icon in action bar
	 */
	private void stopRefreshItemAnimation()
	{
		// Add a small delay to make sure the user sees the refresh
		final Handler handler = new Handler();
		// The 500 ms delay is the minimum time the spinner stays visible after refreshData's steps
		// return. Setting the action view to null restores the item's normal icon.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(mainMenu != null && mainMenu.findItem(R.id.menu_hourstop_refresh) != null)
				{
					MenuItem item = mainMenu.findItem(R.id.menu_hourstop_refresh);
					if(item.getActionView() != null)
					{
						item.getActionView().clearAnimation();
					}
	               
					item.setActionView(null);
				}
			}
		}, 500);
	}

	@Override
	public void titlePageChanged(int position) {

	}


	/**************************************************************/
	/* PRIVATE                                                    */
	/**************************************************************/

	// Update visibility of the event icon
	private void updateEventIconVisibility() {
		// Driven by the EXTRA_IS_EVENT_ICON_VISIBLE extra; it overrides the line-based visibility
		// set earlier in onCreate.
		if (isEventIconVisible) {
			iv_eventIcon.setVisibility(View.VISIBLE);
		} else {
			iv_eventIcon.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sets the favourite button's selected state. With pinned favourites enabled, it is selected
	 * when the favourite on this logical stop points at this stop, line and direction, or when a
	 * pinned favourite of type 1003 points at this stop. Otherwise objStop.isFavorite() decides.
	 * With no stop loaded, the button keeps its current state.
	 */
	private void isOStopInFavorite()
	{
		if (objStop != null) {

			oFavoriteStop objFavoriteStop = DB.getFavoriteStopByLogicalStopId(objStop.getLogicalId());
			oPinedFavorite pinedFavorite = DB.getPinedFavoriteByType(objStop.getId(), 1003);
			// -1 marks a stop with no line-stop entry, which makes the line and direction
			// comparison fail.
			int lineid = -1;
			int linesens = -1;
			oLineStop lineStop = (oLineStop) G.app.getDB().getLineStopForStop(objStop.getId());
			if(lineStop != null) {
				lineid = lineStop.getLineId();
				linesens = lineStop.getDirection();
			}

			// Favorite pined condition (add or not external favorites to pined favorites)
			if(context.getResources().getBoolean(R.bool.specific_project_add_favorites_to_pined_favourites))
			{
				if((objFavoriteStop != null
					&& objFavoriteStop.getStopid() == objStop.getId()
					&& lineid != -1
					&& objFavoriteStop.getLineid() == lineid
					&& linesens != -1
					&& objFavoriteStop.getLinesens() == linesens)
					|| (pinedFavorite != null
							&& pinedFavorite.getPinedFavoriteTrippointid() == objStop.getId()))
				{
					imgbtn_favorite.setSelected(true);
				} else 
					imgbtn_favorite.setSelected(false);
			}
			else
			{
				if(objStop.isFavorite()){
					imgbtn_favorite.setSelected(true);
				}else{
					imgbtn_favorite.setSelected(false);
				}
			}


		}
	}
	
	/**
	 * Starts from now and parses the user's saved time with the time_format_dialog pattern. A
	 * later saved time is shown as is; an earlier one is overwritten with now. An empty value, a
	 * parse failure or no user all leave now. The label is a leading space plus the date_format
	 * rendering.
	 */
	private void initDate()
	{
		Date datetimeUser = new Date();
		String sButtonDateTimeText = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.time_format_dialog));

		user = G.app.getUser_2();
		if (user != null && user.getHourHour().length() > 0)
		{
			Date datetimeTmp = null;
			try
			{
				datetimeTmp = dateFormat.parse(user.getHourHour());
			} catch (ParseException e)
			{
				e.printStackTrace();
			}
			if(datetimeTmp != null)
			{
				if (datetimeTmp.after(datetimeUser))
				{
					datetimeUser = datetimeTmp;
				}
				else
				{
					//User and now are the same, set up the fields
					user.setHourHour(dateFormat.format(datetimeUser));
				}
			}
		}

		sButtonDateTimeText += " " + (new SimpleDateFormat(context.getString(R.string.date_format))).format(datetimeUser);
		dateText.setText(sButtonDateTimeText);
	}
	
	/**
	 * Unlike initDate, it shows the parsed saved time even when it is in the past and writes
	 * nothing back. An empty or unparsable saved value throws ParseException, so the label falls
	 * back to now.
	 */
	private void refreshDate()
	{
		String sButtonDateTimeText = "";
		Date datetimeUser = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.time_format_dialog));

		user = G.app.getUser_2();
		try
		{
			if (user != null)
			{
				datetimeUser = dateFormat.parse(user.getHourHour());
			}
		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		sButtonDateTimeText += " " + (new SimpleDateFormat(context.getString(R.string.date_format))).format(datetimeUser);
		dateText.setText(sButtonDateTimeText);
	}

	/**
	 * Acts only when the action matches, extras exist and the project allows the override. A
	 * number that is null, empty or the literal text "null" is ignored; any other value is shown,
	 * even when earlier code hid the number view.
	 */
	private class OverrideLineNumberBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("ACTION_BROADCAST_OVERRIDE_LINE_NUMBER") && intent.getExtras() != null && G.app.context.getResources().getBoolean(R.bool.specific_project_override_line_number_in_timetable)) {
				String number = intent.getExtras().getString("number");
				if(number != null && number.length() > 0 && number.compareTo("null") != 0) {
					HourStopActivity.this.tv_lineNumber.setVisibility(View.VISIBLE);
					HourStopActivity.this.tv_lineNumber.setText(number);
				}
			}
		}
	}
}
