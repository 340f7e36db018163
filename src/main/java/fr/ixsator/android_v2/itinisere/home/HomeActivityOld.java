/*
 * Shows the home screen, whose tiles open journey planning, timetables, the proximity map,
 * favorites, disruptions and network screens. onCreate binds the tiles and gives each a touch
 * listener that swaps its background while pressed and launches the target on release. It also
 * schedules a delayed check of the stored data and GPS state, cleans detailed planned journeys,
 * triggers the rating prompt, optionally checks text-to-speech data and adds a geometry column to
 * a table. onPause and onResume use a "new_orientation" key in G to tell a rotation from a real
 * pause. Back, and a RESULT_OK from any launched screen, end the app through finishApp.
 */
package fr.ixsator.android_v2.itinisere.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.disruptions.DisruptionsHomeActivity;
import fr.ixsator.android_v2.favorites.FavoritesHomeActivity;
import fr.ixsator.android_v2.hour.HourLineActivity;
import fr.ixsator.android_v2.hour.HourLineCityActivity;
import fr.ixsator.android_v2.hour.HourLineDepartmentActivity;
import fr.ixsator.android_v2.hour.HourLineSingleActivity;
import fr.ixsator.android_v2.hour.HourStationActivity;
import fr.ixsator.android_v2.hour.HourStopLineActivity;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.journey.JourneyActivity;
import fr.ixsator.android_v2.map.MapProximityActivity;
import fr.ixsator.android_v2.object.oState;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.synchronize.MemberJourneyTracking;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Tools;

import org.codechimp.apprater.AppRater;

public class HomeActivityOld extends AppActivity {

	/**
	 * Captured in onCreate so that onPause can tell whether the activity is pausing because of a
	 * rotation.
	 */
	private int orientation = 0;

	/**
	 * Request code 1 keeps the text-to-speech check result apart from code 0, which all tile
	 * launches use.
	 */
	private static int TTS_DATA_CHECK = 1;
	private Context context;

	private LinearLayout ll_favoris, ll_trajet, ll_aProximite, ll_horaires, ll_perturbation, ll_circulation, ll_parking,
			ll_bikestation, ll_network;
	private Activity activity;
	private PopupWindow changeStatusPopUp;
	private ImageView img_logo;
	private ImageView iv_logo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);
		activity = this;
		context = this;

		G.set(getClass().getName(), this);

		iv_logo = (ImageView) findViewById(R.id.home_iv_logofille);

		// If an id field is absent from the generated R class, the remaining assignments are
		// skipped and those fields stay null; the null checks below then leave those tiles without
		// listeners.
		try {
			ll_favoris = (LinearLayout) findViewById(R.id.home_ll_favoris);
			ll_trajet = (LinearLayout) findViewById(R.id.home_ll_trajet);
			ll_aProximite = (LinearLayout) findViewById(R.id.home_ll_aProximite);
			ll_horaires = (LinearLayout) findViewById(R.id.home_ll_horaires);
			ll_circulation = (LinearLayout) findViewById(R.id.home_ll_circulation);
			ll_perturbation = (LinearLayout) findViewById(R.id.home_ll_disruptions);
			ll_parking = (LinearLayout) findViewById(R.id.home_ll_parking);
			ll_bikestation = (LinearLayout) findViewById(R.id.home_ll_bicycle);
			ll_network = (LinearLayout) findViewById(R.id.home_ll_network);
		} catch (NoSuchFieldError e) {
		}

		orientation = G.app.getOrientation(activity);
		if (orientation == 0) {
		}

		if (ll_trajet != null) {
			manageLinearLayoutTouchListener(ll_trajet, JourneyActivity.class, context.getResources().getDrawable(
					R.drawable.home_button_journey_touched_background), context.getResources().getDrawable(R.drawable.home_button_journey_background));
		}
		if (ll_horaires != null) {
            int typeHour = G.app.context.getResources().getInteger(R.integer.specific_project_hour_home);
            // A value of 0 picks the timetable screen by flag, in the order department, city,
            // single network, then generic; 1 opens timetables by stop. Any other value leaves the
            // timetable tile without a listener.
            switch (typeHour){
                case 0: //Depends on local configuration
                    if(G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_department_actived)){
                        manageLinearLayoutTouchListener(ll_horaires, HourLineDepartmentActivity.class, context.getResources().getDrawable(R.drawable.home_button_hour_touched_background), context.getResources().getDrawable(R.drawable.home_button_hour_background));
                    } else if(G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_city_actived)) {
                        manageLinearLayoutTouchListener(ll_horaires, HourLineCityActivity.class, context.getResources().getDrawable(R.drawable.home_button_hour_touched_background), context.getResources().getDrawable(R.drawable.home_button_hour_background));
                    } else if(G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_single_network_actived)) {
                        manageLinearLayoutTouchListener(ll_horaires, HourLineSingleActivity.class, context.getResources().getDrawable(R.drawable.home_button_hour_touched_background), context.getResources().getDrawable(R.drawable.home_button_hour_background));
                    } else {
                        manageLinearLayoutTouchListener(ll_horaires, HourLineActivity.class, context.getResources().getDrawable(R.drawable.home_button_hour_touched_background), context.getResources().getDrawable(R.drawable.home_button_hour_background));
                    }
                    break;
                case 1: //By stop
                    manageLinearLayoutTouchListener(ll_horaires, HourStopLineActivity.class, context.getResources().getDrawable(R.drawable.home_button_hour_touched_background), context.getResources().getDrawable(R.drawable.home_button_hour_background));
                    break;
                default:
					break;
			}
        }
        if (ll_aProximite != null) {
            manageLinearLayoutTouchListener(ll_aProximite, MapProximityActivity.class, context.getResources().getDrawable(
                    R.drawable.home_button_around_touched_background), context.getResources().getDrawable(R.drawable.home_button_around_background));
        }
        if (ll_favoris != null) {
            manageLinearLayoutTouchListener(ll_favoris, FavoritesHomeActivity.class, context.getResources().getDrawable(
                    R.drawable.home_button_favorite_touched_background), context.getResources().getDrawable(R.drawable.home_button_favorite_background));
        }
		if (ll_perturbation != null) {
			manageLinearLayoutTouchListener(ll_perturbation, DisruptionsHomeActivity.class, context.getResources()
					.getDrawable(R.drawable.home_button_disruption_touched_background), context.getResources()
					.getDrawable(R.drawable.home_button_disruption_background));
		}
		if (ll_network != null) {
			manageLinearLayoutTouchListener(ll_network, HourStationActivity.class, context.getResources().getDrawable(
					R.drawable.home_button_network_touched_background), context.getResources().getDrawable(R.drawable.home_button_network_background));
		}

		// Veille qui verifie les ressources necessaires...
		if (!G.exist("new_orientation")) {
			// Runs 500 ms later on the handler of the thread that called onCreate, and a state of
			// 0 for data or GPS shows a 4-second alert for each. It is skipped when the activity
			// is recreated after a rotation, so the alerts appear once per launch.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					oState state = (oState) G.app.getDB().getState();

					if (state != null) {
						if (state.getData() == 0) {
							Crouton.showText(activity, activity.getResources().getString(R.string.no_data), Style.ALERT, -1, new Configuration.Builder().setDuration(4000).build());
						}

						if (state.getGps() == 0) {
							Crouton.showText(activity, activity.getResources().getString(R.string.no_gps), Style.ALERT, -1, new Configuration.Builder().setDuration(4000).build());
						}
					}
				}
			}, 500);
		}

		// Clean detailed planned
		G.app.getDB().cleanJourneysDetailedPlanned();

		// Ask to rate app
		AppRater.app_launched(this);

		// Check if TTS is actived on application or not...
		if (getResources().getBoolean(R.bool.specific_project_text_to_speech_actived))
			confirmTTSData();
		
		try {
			// This runs on every creation; when the column already exists, SQLite throws and the
			// exception is swallowed, so repeated runs leave the table unchanged.
			G.app.getDB().execSQL("ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiongeometry TEXT NULL;");
		} catch (SQLiteException e) {
			// column probably already exists
		}
	}

	@SuppressWarnings("rawtypes")
	private void manageBtnClickListener(ImageButton imgBtn, final Class targetIntent) {
		imgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivityOld.this, targetIntent);
				G.set("new_intent", null);
				startActivityForResult(intent, 0);
                AnimationTool.leftTransitionAnimation(activity);
			}
		});
	}

	@SuppressWarnings({ "rawtypes", "deprecation" })
	private void manageLinearLayoutTouchListener(final LinearLayout ll, final Class targetIntent, final Drawable dUp,
			final Drawable dDown) {
		// The third argument (the pressed background) is shown on ACTION_DOWN, and the fourth is
		// restored on ACTION_UP or any other action, such as a move or cancel. Returning true
		// consumes every event, so the launch happens only on release, through this listener.
		ll.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ll.setBackgroundDrawable(dUp);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					ll.setBackgroundDrawable(dDown);

					Intent intent = Tools.createIntentByPackage(HomeActivityOld.this, targetIntent);
					// The same key is deleted in onResume when this screen comes back through a
					// normal resume.
					G.set("new_intent", null);
					startActivityForResult(intent, 0);
					AnimationTool.leftTransitionAnimation(activity);
				} else {
					ll.setBackgroundDrawable(dDown);
				}
				return true;
			}
		});
	}

	@Override
	public void onResume() {
        // After a rotation, the flag set in onPause is consumed and the superclass resume runs
        // with false; otherwise a normal resume runs and the "new_intent" key is dropped.
        if(G.exist("new_orientation")) {
            super.onResume(false);
            G.del("new_orientation");
        } else {
            super.onResume();
            G.del("new_intent");
        }
		log("onResume");
	}

	@Override
	public void onPause() {
		// Compared with the orientation captured in onCreate. On a change, alerts are cleared and
		// "new_orientation" is set, so the recreated activity skips its state check and takes the
		// rotation branch of onResume.
		int orientationCurrent = G.app.getOrientation(activity);
		if (orientationCurrent == orientation) {
			super.onPause();
		} else {
			Crouton.clearCroutonsForActivity(activity);
			G.set("new_orientation", null);
			super.onPause(false);
		}
		log("onPause");

	}

	/**
	 * The popup is placed at p plus the offsets; from onKeyDown, p is (screen width, 0), so its
	 * origin lands at (width - 20, 24).
	 */
	private void showStatusPopup(final Activity context, Point p) {

		// Inflate the popup menu layout
		View viewGroup = ((LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.home_popup_menu, null);

		// Creating the PopupWindow
		changeStatusPopUp = new PopupWindow(context);
		changeStatusPopUp.setContentView(viewGroup);
		changeStatusPopUp.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		changeStatusPopUp.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		changeStatusPopUp.setFocusable(true);

		changeStatusPopUp.getContentView().setFocusableInTouchMode(true);
		changeStatusPopUp.getContentView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// While the popup is focusable it receives key events, so a second menu press
				// closes it here instead of reaching onKeyDown.
				if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
					changeStatusPopUp.dismiss();
					return true;
				}
				return false;
			}
		});

		int OFFSET_X = -20;
		int OFFSET_Y = 24;

		// Clear the default translucent background
		changeStatusPopUp.setBackgroundDrawable(new BitmapDrawable());

		// Displaying the popup at the specified location + offsets
		changeStatusPopUp.showAtLocation(viewGroup, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y + OFFSET_Y);
	}

	/**
	 * changeStatusPopUp is assigned only in showStatusPopup, so this handler assumes the popup has
	 * been shown.
	 */
	public void clickSettingsMenu(View v) {
		changeStatusPopUp.dismiss();
		Intent intentSettings = new Intent(this, SettingsActivity.class);
		G.set("new_intent", null);
		startActivityForResult(intentSettings, 0);
        AnimationTool.leftTransitionAnimation(activity);
	}

	/**
	 * Like clickSettingsMenu, this dereferences changeStatusPopUp and so relies on the popup
	 * having been created; it then runs the normal back path, which ends the app.
	 */
	public void onBackPressed(View v) {
		changeStatusPopUp.dismiss();
		this.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean bResult = false;

		if (keycode == KeyEvent.KEYCODE_MENU) {
			// The popup opens only once the superclass marks the activity as created, but the menu
			// key is consumed either way.
			if (bActivityCreated == true) {

				Point p = new Point();
				Display display = getWindowManager().getDefaultDisplay();
				Point point = new Point();
				display.getSize(point);
				p.x = point.x;
				p.y = 0;

				showStatusPopup(this, p);
			}
			bResult = true;
		} else if (keycode == KeyEvent.KEYCODE_BACK) {
			bResult = true;
			this.onBackPressed();
		} else

			bResult = super.onKeyDown(keycode, event);

		return bResult;

	}

	public void refreshData() {
		// displayData is posted to the UI thread, so refreshData can be called from any thread.
		runOnUiThread(new Runnable() {
			public void run() {
				displayData();
			}
		});
	}

	public void displayData() {
	}

	@Override
	public void onBackPressed() {

		finishApp();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK from any screen launched with code 0 ends the app. A text-to-speech check
		// that does not pass starts the system flow that installs voice data.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				finishApp();
			}
		} else if (requestCode == TTS_DATA_CHECK) {
			if (resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				Intent installIntent = new Intent();
				installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installIntent);
			}
		}
	}

	@Override
	public void finishApp() {
		// Reports the app as backgrounded to the service with 1L, then ends the application.
		Runnable endActivityRunnable = new Runnable() {
			@Override
			public void run() {
				G.app.svc.launch("app_state_background", 1L);
				G.app.applicationFinish();
			}
		};
		// When askKeepTrackingEnabled returns false, the runnable runs here directly; otherwise it
		// is handed over as both callbacks, so either answer ends the app.
		if (!MemberJourneyTracking.askKeepTrackingEnabled(this, endActivityRunnable, endActivityRunnable))
			endActivityRunnable.run();
	}

	// Check if TTS is actived on application or not...
	private void confirmTTSData() {
		Intent intent = new Intent();
		intent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		// The answer comes back in onActivityResult under TTS_DATA_CHECK.
		startActivityForResult(intent, TTS_DATA_CHECK);
	}

}
