/*
 * Builds a settings hub screen whose rows and menu entries are shown or hidden by boolean project
 * resources, then routes each choice to a dedicated settings screen, a contact path, a store
 * review or a local HTML page. onCreate reads the flags once, stores most of them in fields and
 * wires one click listener per button. onCreateOptionsMenu mirrors the same visibility rules on
 * the action bar menu and relies on legalPoliciesEnabled and loginEnabled having already been set
 * by onCreate. Child screens opened from buttons use request code 0, so onActivityResult can react
 * when one of them reports RESULT_OK.
 */
package fr.ixsator.android_v2.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Legend;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import java.util.List;

/**
 * Child screens are started with request code 0 from the buttons, and "new_intent" is passed to G
 * as null before each launch and deleted again in onResume.
 */
public class SettingsOldActivity extends AppActivity {

    private static final String TAG = "SettingsActivity";

    private ActionBar actionBar;
    /**
     * Both fields hold this same instance; they exist so the anonymous click listeners can pass
     * the screen to helpers without writing SettingsOldActivity.this.
     */
    private Activity activity;
    private Context context;

    private Button btn_information;
    private Button btn_journey;
    private Button btn_notification;
    private Button btn_maps;
    private Button btn_user;
    private Button btn_legal_policies;
    private Button btn_contact;
    private Button btn_review;
    private Button btn_speech;
    private Button btn_price;

    private LinearLayout ll_journeys;
    private LinearLayout ll_legal_policies;
    private LinearLayout ll_maps;
    private LinearLayout ll_user;
    private LinearLayout ll_speech;
    private LinearLayout ll_price;

    /**
     * Each flag mirrors a boolean resource and defaults to false, so a row stays hidden unless its
     * resource is read as true.
     */
    private boolean journeysEnabled = false;
    private boolean legalPoliciesEnabled = false;
    private boolean mapsEnabled = false;
    private boolean priceEnabled = false;
    private boolean loginEnabled = false;
    private boolean speechEnabled = false;
    /**
     * Chooses between SettingsMapsActivity (true) and SettingsMaps2Activity (false) when the JSON
     * map list is not used; it is only recomputed when maps are enabled and otherwise keeps this
     * default.
     */
    private boolean oldMapTek = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialisation de la vue
        setContentView(R.layout.settings_activity);
        setTitle(R.string.accessibility_title_settings_home);

        context = this;
    	activity = this;
    	
        // getActionBar() is dereferenced without a check, so the theme in use must provide an
        // action bar or onCreate fails here.
        actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // on ajoute l'activité en cours dans la variable globale
        G.set(getClass().getName(), this);

        // récupération des boutons
        btn_journey = (Button) findViewById(R.id.settings_activity_btn_journey);
        btn_information = (Button) findViewById(R.id.settings_activity_btn_information);
        btn_notification = (Button) findViewById(R.id.settings_activity_btn_notification);
        btn_user = (Button) findViewById(R.id.settings_activity_btn_user);
        btn_price = (Button) findViewById(R.id.settings_activity_btn_price);
        btn_maps = (Button) findViewById(R.id.settings_activity_btn_maps);
        btn_legal_policies = (Button) findViewById(R.id.settings_activity_btn_legal_policies);
        btn_contact = (Button) findViewById(R.id.settings_activity_btn_contact);
        btn_review = (Button) findViewById(R.id.settings_activity_btn_review);
        btn_speech = (Button) findViewById(R.id.settings_activity_btn_speech);

        // récupération de layouts
        ll_journeys = (LinearLayout) findViewById(R.id.settings_activity_ll_journeys);
        ll_legal_policies = (LinearLayout) findViewById(R.id.settings_activity_ll_legal_policies);
        ll_maps = (LinearLayout) findViewById(R.id.settings_activity_ll_maps);
        ll_price = (LinearLayout) findViewById(R.id.settings_activity_ll_price);
        ll_user = (LinearLayout) findViewById(R.id.settings_activity_ll_user);
        ll_speech = (LinearLayout) findViewById(R.id.settings_activity_ll_speech);

        // on charge la variable si les journeys sont paramétrées ou non
        journeysEnabled = getResources().getBoolean(R.bool.specific_project_journey_settings_actived);
        // The journey, legal-policies and login flags are read without a try block, so those three
        // resources must exist in every project build; a missing one throws
        // Resources.NotFoundException out of onCreate.
        if(!journeysEnabled) {
            ll_journeys.setVisibility(View.GONE);
        }else {
        	ll_journeys.setVisibility(View.VISIBLE);
        }

        // on charge la variable si les conditions légales sont paramétrées ou non
        legalPoliciesEnabled = getResources().getBoolean(R.bool.specific_project_legal_policies_actived);
        if(!legalPoliciesEnabled) {
            ll_legal_policies.setVisibility(View.GONE);
        }else {
        	ll_legal_policies.setVisibility(View.VISIBLE);
        }

        // The reset before the try keeps the flag false when the resource is absent, because the
        // empty catch swallows NotFoundException and leaves the assignment undone.
        mapsEnabled = false;
        try{
        	mapsEnabled = getResources().getBoolean(R.bool.specific_project_picture_maps_actived);
        }catch(Resources.NotFoundException e) {}
        if(!mapsEnabled) {
            ll_maps.setVisibility(View.GONE);
        } else {
        	// A non-empty picture_maps_list_url selects the older map screen; for example an empty
        	// string gives length 0, so oldMapTek becomes false and SettingsMaps2Activity is used.
        	if(getString(R.string.picture_maps_list_url)!=null &
        			getString(R.string.picture_maps_list_url).length()>0) {
        		oldMapTek = true;
        	}else {
        		oldMapTek = false;
        	}
        	ll_maps.setVisibility(View.VISIBLE);
        }

        // Same pattern as the maps flag: a missing price resource leaves priceEnabled false and
        // the row GONE.
        priceEnabled = false;
        try{
        	priceEnabled = getResources().getBoolean(R.bool.specific_project_price_actived);
        }catch(Resources.NotFoundException e) {}
        if(!priceEnabled) {
            ll_price.setVisibility(View.GONE);
        } else {
        	ll_price.setVisibility(View.VISIBLE);
        }

        // A missing text-to-speech resource likewise leaves speechEnabled false and hides the
        // speech row.
        speechEnabled = false;
        try{
        	speechEnabled = getResources().getBoolean(R.bool.specific_project_text_to_speech_actived);
        }catch(Resources.NotFoundException e) {}
        if(!speechEnabled) {
        	ll_speech.setVisibility(View.GONE);
        } else {
        	ll_speech.setVisibility(View.VISIBLE);
        }

        loginEnabled = getResources().getBoolean(R.bool.specific_project_login_actived);
        if(!loginEnabled) {
        	ll_user.setVisibility(View.GONE);
        } else {
        	ll_user.setVisibility(View.VISIBLE);
        }
        
        // quand on clique sur le bouton d'options des trajets
        btn_journey.setOnClickListener(new View.OnClickListener() {
            // Every navigation button follows the same three steps: build the intent, pass null
            // for "new_intent" to G, then start for result with code 0 and play the left
            // transition, so onActivityResult sees each of these children.
            public void onClick(View view) {
            	Intent intentSettingsJourney = Tools.createIntentByPackage(SettingsOldActivity.this, SettingsJourneyActivity.class);
                //on réinitialise le nouvel intent en variable globale
                G.set("new_intent", null);
                // Request code 0 is the value onActivityResult tests, so any child launched here
                // that returns RESULT_OK triggers finishApp(false).
                startActivityForResult(intentSettingsJourney, 0);
                AnimationTool.leftTransitionAnimation(activity);
            }
        });
        
        // quand on clique sur le bouton d'options des informations
        btn_information.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	Intent intentSettingsInformation = new Intent(SettingsOldActivity.this, SettingsInformationActivity.class);
                //on réinitialise le nouvel intent en variable globale
                G.set("new_intent", null);
                startActivityForResult(intentSettingsInformation, 0);
                AnimationTool.leftTransitionAnimation(activity);
            }
        });

        // quand on clique sur le bouton d'options des notifications
        btn_notification.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	Intent intentSettingsNotifications = new Intent(SettingsOldActivity.this, SettingsNotificationActivity.class);
                //on réinitialise le nouvel intent en variable globale
                G.set("new_intent", null);
                startActivityForResult(intentSettingsNotifications, 0);
                AnimationTool.leftTransitionAnimation(activity);
            }
        });

        // quand on clique sur le bouton d'options du profil utilisateur
        btn_user.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	Intent intentSettingsUser = new Intent(SettingsOldActivity.this, SettingsUserProfileActivity.class);
                //on réinitialise le nouvel intent en variable globale
                G.set("new_intent", null);
                startActivityForResult(intentSettingsUser, 0);
                AnimationTool.leftTransitionAnimation(activity);
            }
        });

        // quand on clique sur le bouton d'options des tarifs
        btn_price.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	Intent intentSettingsPrice = new Intent(SettingsOldActivity.this, SettingsPriceActivity.class);
                //on réinitialise le nouvel intent en variable globale
                G.set("new_intent", null);
                startActivityForResult(intentSettingsPrice, 0);
                AnimationTool.leftTransitionAnimation(activity);
            }
        });

        // quand on clique sur le bouton d'options des plans
        btn_maps.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	// The JSON resource is read at click time with no try block, so it must exist;
            	// when it is true the screen is opened through IntentUtils instead of
            	// startActivityForResult, and that branch does not pass null for "new_intent" to
            	// G.
            	if(getResources().getBoolean(R.bool.specific_project_url_network_maps_list_using_json)) { // utilisation moderne avec le fichier json
            		IntentUtils.callExplicitIntent(SettingsOldActivity.this, SettingsMapsWithJSONActivity.class);
            	}else {
	            	Intent intentSettingsMaps = null;	
					// oldMapTek was fixed in onCreate from the URL string, so this branch does not
					// re-read resources.
					if(oldMapTek) // utilisation précédente des maps 
						intentSettingsMaps = new Intent(SettingsOldActivity.this, SettingsMapsActivity.class);
					else // utilisation moderne des maps 
						intentSettingsMaps = new Intent(SettingsOldActivity.this, SettingsMaps2Activity.class);
	
	                //on réinitialise le nouvel intent en variable globale
	                G.set("new_intent", null);
	                startActivityForResult(intentSettingsMaps, 0);
	                AnimationTool.leftTransitionAnimation(activity);
            	}
            }
        });

        // quand on clique sur le bouton d'options de la synthèse vocale
        btn_speech.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	Intent intentSettingsSpeech = new Intent(SettingsOldActivity.this, SettingsSpeechActivity.class);
                //on réinitialise le nouvel intent en variable globale
                G.set("new_intent", null);
                startActivityForResult(intentSettingsSpeech, 0);
                AnimationTool.leftTransitionAnimation(activity);
            }
        });

        // quand on clique sur le bouton d'options conditions générales d'utilisation
        btn_legal_policies.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Shows the bundled asset page under the legal-policies title; no activity is
                // started, so onActivityResult is not involved.
                Legend.show(context, R.string.settings_activity_legal_policies, "file:///android_asset/settings_legal_policies.html");
            }
        });

        // quand on clique sur le contact
        btn_contact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The shared static helper picks among web page, e-mail and in-app contact; see
                // contactUs.
                contactUs(activity);
            }
        });

        // quand on clique sur evaluer l'appli
        btn_review.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The view's own context is enough here because reviewUs only needs resource
                // strings, the package manager and startActivity.
                reviewUs(view.getContext());
            }
        });

    }


    /**
     * Intent to feedback via your favorite email
     */
    public static void contactUs(Activity settingsActivity) {
    	// Three exclusive branches, checked in order: the web contact page flag wins, then e-mail
    	// when listen is off, and otherwise the in-app contact screen; the last case is reached
    	// only when both flags are true.
    	if(G.app.getResources().getBoolean(R.bool.specific_project_use_web_contact_page)) {
    		String url = WsUrl.getContact();
			Intent browserIntent = Tools.createIntentByPackage(settingsActivity, WebPageActivity.class);
        	// The extra key is the literal string "WebPageActivity.EXTRA_WEB_URL", so the
        	// receiving screen must read exactly this text.
        	browserIntent.putExtra("WebPageActivity.EXTRA_WEB_URL", url);
        	settingsActivity.startActivity(browserIntent);
    		AnimationTool.leftTransitionAnimation(settingsActivity);
    	}
    	else if(!G.app.getResources().getBoolean(R.bool.specific_project_listen_actived)) {
    		// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto links;
    		// calling setData after setType also clears the type, so only the URI takes part in
    		// resolution.
    		Intent intent = new Intent(Intent.ACTION_SENDTO);
    	    intent.setType("message/rfc822");
    	    // Uri.encode escapes the subject so spaces and reserved characters survive inside the
    	    // query; for example a subject "Hello app" becomes "Hello%20app" after "?subject=".
    	    intent.setData(Uri.parse("mailto:" + settingsActivity.getString(R.string.settings_contact_us_email) +  "?subject=" + Uri.encode(settingsActivity.getString(R.string.settings_contact_us_subject))));
    	    settingsActivity.startActivity(Intent.createChooser(intent, settingsActivity.getString(R.string.settings_feedback_activity_contact)));
    	}else {
    		IntentUtils.callExplicitIntent(settingsActivity, SettingsContactActivity.class);
    	}
    }


    /**
     * Intent to Google Play to review your application
     */
    public static void reviewUs(Context ctx) {
        // The store address comes from a string resource and is opened with ACTION_VIEW, so any
        // app that handles that URI can answer.
        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(ctx.getString(R.string.evaluate_application)));
        List<ResolveInfo> infos = ctx.getPackageManager().queryIntentActivities(goToMarket, 0);
        // Checking queryIntentActivities first avoids ActivityNotFoundException on devices with no
        // handler; in that case nothing opens and only a debug log line is written.
        if(infos.size() > 0)
            ctx.startActivity(goToMarket);
        else
            Logger.getLogger().d(TAG, "No activity handling URL: " + ctx.getString(R.string.evaluate_application));
    }



    //----------------------------------------------------------
    //
    //  Extends for AppActivity
    //
    //----------------------------------------------------------

    /**
     * Quand on revient de l'activité
     */
    public void onResume() {
		super.onResume();
		log("onResume");
		// Clearing "new_intent" on return works with the null passed to G before each button
		// launch, so the key does not survive once this screen is back in front.
		G.del("new_intent");
	}

    /**
     * Gestion du bouton back de l'appareil android (ANCIEN EVENEMENT)
     */
    @Override
	public void onBackPressed() {
    	//on retire l'activité en cours en variable globale
    	G.del(getClass().getName());
    	// super.onBackPressed() is not called; finish() followed by the right transition replaces
    	// it, after this screen's class name has been deleted from G.
    	finish();
    	AnimationTool.rightTransitionAnimation(activity);
    }

    /**
     * SAV on enlève la page si on a cliqué sur le bouton menu principal de l'appli
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // si on peut fermer l'activité parente
        if ((requestCode == 0)) {
            // Only RESULT_OK from a request-code-0 child is handled; RESULT_CANCELED and any other
            // code leave this screen open.
            switch (resultCode) {
                // fermture de la tache parente
                case Activity.RESULT_OK:
                    // A child that finishes with RESULT_OK makes this screen call finishApp(false)
                    // as well.
                    finishApp(false);
                    break;
            }
        }
    }
    
    /**
     * MENU
     */
    @Override
	protected int getMenuLayoutResId() {
		// The base class presumably inflates the menu from this id, so the settings_* item ids
		// looked up in onCreateOptionsMenu must exist in this menu resource.
		return R.menu.menu_settings_activity; // on affiche le menu spécifique aux paramètres
	}
    @Override
	public boolean onCreateOptionsMenu(Menu pMenu) {
        // The parent call is made first so the items exist before findItem is used below.
        boolean b = super.onCreateOptionsMenu(pMenu);
        
        // Maps, speech and price flags are re-read here with the same missing-resource fallback,
        // while legal policies and login reuse the values stored by onCreate.
        try{
        	mapsEnabled = getResources().getBoolean(R.bool.specific_project_picture_maps_actived);
        }catch(Resources.NotFoundException e) {}
        
        // A hidden feature is both disabled and made invisible, matching the GONE rows on the
        // screen.
        if(!legalPoliciesEnabled) {
        	MenuItem menuItem = pMenu.findItem(R.id.settings_legal_policies);
        	menuItem.setEnabled(false);
        	menuItem.setVisible(false);
        }
        if(!mapsEnabled) {
        	MenuItem menuItem = pMenu.findItem(R.id.settings_maps);
        	menuItem.setEnabled(false);
        	menuItem.setVisible(false);
        }
        try{
        	speechEnabled = getResources().getBoolean(R.bool.specific_project_text_to_speech_actived);
        }catch(Resources.NotFoundException e) {}
    	if(!speechEnabled) {
        	MenuItem menuItem = pMenu.findItem(R.id.settings_speech);
        	menuItem.setEnabled(false);
        	menuItem.setVisible(false);
        }
    	if(!loginEnabled) {
        	MenuItem menuItem = pMenu.findItem(R.id.settings_user);
        	menuItem.setEnabled(false);
        	menuItem.setVisible(false);
        }
        try{
        	priceEnabled = getResources().getBoolean(R.bool.specific_project_price_actived);
        }catch(Resources.NotFoundException e) {}
        if(!priceEnabled) {
        	MenuItem menuItem = pMenu.findItem(R.id.settings_price);
        	menuItem.setEnabled(false);
        	menuItem.setVisible(false);
        }
		return b;
	}
    /**
     * Each handled id sets b to true; an id not listed here, b being false, goes to the parent
     * implementation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem pItem) {
    	boolean b = false;
        switch (pItem.getItemId()) {
        // quitter la page
        case R.id.menu_exit_application:
        	// The no-argument finishApp is used here, unlike the finishApp(false) call in
        	// onActivityResult.
        	finishApp();
        	b = true;
            break;
        case R.id.settings_journey:
        	// Menu navigation uses IntentUtils rather than startActivityForResult, so these
        	// launches do not skip this screen's "new_intent" step or pass through request code 0
        	// unless the helper does so itself.
        	IntentUtils.callExplicitIntent(this, SettingsJourneyActivity.class);
	    	b = true;
		    break;
        case R.id.settings_information:
        	IntentUtils.callExplicitIntent(this, SettingsInformationActivity.class);
	    	b = true;
		    break;
        case R.id.settings_notification:
        	IntentUtils.callExplicitIntent(this, SettingsNotificationActivity.class);
	    	b = true;
		    break;
        case R.id.settings_user:
        	IntentUtils.callExplicitIntent(this, SettingsUserProfileActivity.class);
	    	b = true;
		    break;
        case R.id.settings_price:
        	IntentUtils.callExplicitIntent(this, SettingsPriceActivity.class);
	    	b = true;
		    break;
        case R.id.settings_opinion:
        	reviewUs(this);
	    	b = true;
		    break;
        case R.id.settings_contact:
        	contactUs(this);
	    	b = true;
		    break;
        case R.id.settings_maps:
        	// Same choice as the maps button: the JSON resource first, then oldMapTek from
        	// onCreate.
        	if(this.getResources().getBoolean(R.bool.specific_project_url_network_maps_list_using_json)) // utilisation moderne avec le fichier json
        		IntentUtils.callExplicitIntent(this, SettingsMapsWithJSONActivity.class);
        	else {
	    		if(oldMapTek) // utilisation précédente des maps 
	    			IntentUtils.callExplicitIntent(this, SettingsMapsActivity.class);
	    		else // utilisation moderne des maps 
	    			IntentUtils.callExplicitIntent(this, SettingsMaps2Activity.class);
        	}
	    	b = true;
		    break;
        case R.id.settings_speech:
        	IntentUtils.callExplicitIntent(this, SettingsSpeechActivity.class);
	    	b = true;
		    break;
        case R.id.settings_legal_policies:
        	Legend.show(context, R.string.settings_activity_legal_policies, "file:///android_asset/settings_legal_policies.html");
	    	b = true;
		    break;
        case R.id.share:
        	// The root view of the content frame is passed, so the shared image covers the whole
        	// window with the standard subject and message strings.
        	Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
	    	b = true;
		    break;
        case R.id.refresh:
	    	// The refresh item is consumed without any action, which keeps it from reaching the
	    	// parent handler.
	    	b = true;
		    break;
        case R.id.settings:
    		// Opens SettingsActivity, a different class from this one, through the same helper.
    		IntentUtils.callExplicitIntent(this, SettingsActivity.class);
	    	b = true;
		    break;
        case R.id.welcome_screen:
    		// All activities are cleared first, then HomeActivity is opened through the helper
    		// overload that takes true.
    		G.app.clearAllActivities();
    		IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
	    	b = true;
		    break;
        }
        if(!b)
        	b = super.onOptionsItemSelected(pItem); 
        return b;
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// The hardware back key is routed through onBackPressed so both paths run the same removal
		// from G, finish and transition; other keys fall through to the parent.
		if(keyCode==KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			b = true;
		}
		return b?b:super.onKeyDown(keyCode, event);
	}

}
