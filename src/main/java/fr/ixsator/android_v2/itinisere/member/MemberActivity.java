/*
 * Presents the member entry screen with three choices (register, log in, skip) and routes the user
 * onward to the home screen. onCreate wires each choice's view to a ButtonListener that reacts to
 * touch and to D-pad or Enter key releases, runs an optional preprocess hook, then starts the
 * target activity. Register and login start sub-activities with request code 0, and
 * onActivityResult turns their result codes into a home launch carrying a MemberSyncHelper state
 * bundle. Skip uses FinishingButtonListener, which first ensures a no-login user exists, then
 * starts home directly and finishes this screen.
 */
package fr.ixsator.android_v2.itinisere.member;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.itinisere.home.HomeActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.member.MemberLoginActivity;
import fr.ixsator.android_v2.member.MemberRegisterActivity;
import fr.ixsator.android_v2.member.MemberSyncHelper;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.settings.SettingsManager;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Tools;

/**
 * Member Activity where user chooses to register, login or skip login.
 * 
 *         Itinisere application
 *
 */
public class MemberActivity extends fr.ixsator.android_v2.member.MemberActivity {
    /** Activity tag for debug */
    private static final String TAG = MemberActivity.class.getSimpleName();
    /** Action Bar */
    private ActionBar actionBar;

    private Context context;

    private Activity activity;

    private PopupWindow changeStatusPopUp;
    
    // attaches the listener to a button-like view and sets its accessibility description
    private void setupButton(int id, int textViewID, ButtonListener l){
        // Both listener interfaces are attached so the same object handles finger taps and
        // hardware-key activation; the content description is built from the title text view's
        // current text.
        final View v = findViewById(id);
        v.setOnTouchListener(l);
        v.setOnKeyListener(l);
        String accessibility_text = context.getString(R.string.accessibility_template_button, ((TextView) findViewById(textViewID)).getText());
        v.setContentDescription(accessibility_text);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_activity);
        context = this;
        activity = this;
        
        // Written on every creation, so reaching this screen always resets the flag to true.
        SettingsManager.saveBoolean(context, "isFirstLogin", true);
        G.set(getClass().getName(), this);

        // Register and login keep this activity alive underneath, since ButtonListener uses
        // startActivityForResult with request code 0 and their outcome comes back through
        // onActivityResult.
        setupButton(R.id.member_activity_rl_register, R.id.member_activity_tv_register_title, new ButtonListener(MemberRegisterActivity.class, R.id.member_activity_rl_register, null));
        setupButton(R.id.member_activity_rl_login, R.id.member_activity_tv_login_title, new ButtonListener(MemberLoginActivity.class, R.id.member_activity_rl_login, null));
        // The extras bundle is built once here from a LOGGED_OUT state, so every skip press passes
        // the same bundle to the home screen.
        setupButton(R.id.member_activity_rl_skip, R.id.member_activity_tv_skip_title, new FinishingButtonListener(HomeActivity.class, R.id.member_activity_rl_skip,
                new MemberSyncHelper(this, MemberSyncHelper.ConnectionState.LOGGED_OUT)
                .saveStateInBundle(null)) {
                    @Override
                    protected void preprocess() {
                        // Only when getUser_2 returns null is a no-login user inserted, so
                        // repeated skips do not create duplicates as long as that call finds the
                        // earlier one.
                        final oUser u = G.app.getUser_2();
                        if (u == null) {
                            G.app.insertUserNoLogin();
                            Logger.getLogger().d(TAG, "No login user created");
                        }
                    }
                });
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        log("onResume");
        // Clears the key that each launch path sets just before starting another activity.
        G.del("new_intent");
    }

    /**
     * Custom Button Listener
     */
    private class ButtonListener implements View.OnTouchListener, View.OnKeyListener {
        /** boolean which manage the event Touch of buttons (if the item was touched) */
        private boolean bItemTouched;
        /** Activity to launch */
        protected Class<? extends Activity> launchedActivityClass;
        /** Event view */
        private View view;
        /** Bundle containing information passed on to the activity started from 'this' */
        Bundle extras;
        
        /**
         * The view is looked up by id here rather than taken from the event, so it must already
         * exist in the inflated layout when the listener is built.
         */
        ButtonListener(Class<? extends Activity> launchedActivityClass, int id, Bundle extras) {
            this.launchedActivityClass = launchedActivityClass;
            this.view = findViewById(id);
            bItemTouched = false;
            this.extras = extras;
        };
        
        /**
         * Hook run just before startActivity on both touch and key activation; empty by default.
         */
        protected void preprocess() {
            
        }
        
        /**
         *  Method to launch the next Activity
         */
        protected void startActivity() {
            Intent intent = new Intent(MemberActivity.this, launchedActivityClass);
            if (extras != null) {
                intent.putExtras(extras);
            }
            // The same key is set before every launch in this class, including
            // FinishingButtonListener and onActivityResult.
            G.set("new_intent", null);
            startActivityForResult(intent, 0);
            AnimationTool.leftTransitionAnimation(activity);
        };

        /* (non-Javadoc)
         * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
         */
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Touch down highlights the row and arms the press; only a later ACTION_UP with
                // the flag still set launches.
                view.setBackgroundColor(context.getResources().getColor(R.color.background_touch));
                bItemTouched = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                view.setBackgroundColor(Color.TRANSPARENT);
                if (bItemTouched) {
                    preprocess();
                    startActivity();
                    bItemTouched = false;
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // A move keeps both the highlight and the armed flag, so a finger that drifts
                // before lifting still counts as a tap.
                ;
            } else {
                // Any other action, such as ACTION_CANCEL, drops the highlight and disarms the
                // press so nothing launches.
                view.setBackgroundColor(Color.TRANSPARENT);
                bItemTouched = false;
            }
            // Returning true for every action, ACTION_DOWN included, keeps the rest of the gesture
            // coming to this listener.
            return true;
        }

        /* (non-Javadoc)
         * @see android.view.View.OnKeyListener#onKey(android.view.View, int, android.view.KeyEvent)
         */
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean consumed = true;
            // Only the key release of D-pad center or Enter activates; presses and other keys
            // return false so default handling such as focus navigation still runs.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    preprocess();
                    startActivity();
                } else {
                    consumed = false;
                }
            } else {
                consumed = false;
            }

            return consumed;
        }
    }
    
    private class FinishingButtonListener extends ButtonListener {

        FinishingButtonListener(Class<? extends Activity> launchedActivityClass, int id, Bundle extras) {
            super(launchedActivityClass, id, extras);
        }
        
        @Override
        protected void startActivity() {
            // Unlike the base class, this path does not wait for a result: it starts home, removes
            // this activity's entry under its class name, and finishes.
            final Intent intent = Tools.createIntentByPackage(context, launchedActivityClass);
            if (extras != null) {
                intent.putExtras(extras);
            }
            G.set("new_intent", null);
            MemberActivity.this.startActivity(intent);
            AnimationTool.leftTransitionAnimation(activity);
            G.del(MemberActivity.this.getClass().getName());
            finish();
        }
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is shared by the register and login launches, so the result code alone
        // tells them apart.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                // RESULT_OK closes the whole app through finishApp(false).
                finishApp(false);
            } else {
                // 120 maps to JUST_REGISTERED and 130 to LOGGED_IN; any other non-OK code, such as
                // a cancel, leaves the user on this screen.
                if (resultCode == 120 || resultCode == 130) {
                    Intent i = Tools.createIntentByPackage(context, HomeActivity.class);
                    i.putExtras(new MemberSyncHelper(this,
                            resultCode == 120
                                    ? MemberSyncHelper.ConnectionState.JUST_REGISTERED
                                    : MemberSyncHelper.ConnectionState.LOGGED_IN).saveStateInBundle(null));
                    G.set("new_intent", null);
                    startActivity(i);
                    AnimationTool.leftTransitionAnimation(activity);
                    G.del(getClass().getName());
                    finish();
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        finishApp();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = true;

        switch (keyCode) {
            // Menu is consumed with no action, so no options menu is shown from this screen.
            case KeyEvent.KEYCODE_MENU:
                break;
            // Back is routed to onBackPressed, which calls finishApp instead of returning to a
            // previous screen.
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                break;
            default:
                consumed = super.onKeyDown(keyCode, event);
                break;
        }
        return consumed;
    }
    
    
    
    
    /**
     * Dismisses the status popup before taking the normal back path.
     */
    public void onBackPressed(View v) {
        changeStatusPopUp.dismiss();
        onBackPressed();
    }
}
